package com.taltalix;

import com.taltalix.branch.Location;
import com.taltalix.branch.client.ClientBranchManager;
import com.taltalix.collectionagency.CollectionAgencyManager;
import com.taltalix.common.security.UserPolicy;
import com.taltalix.connect.UserInfo;
import com.taltalix.eoservice.client.EOServiceClientManager;
import com.taltalix.fine.FineManager;
import com.taltalix.fund.Fund;
import com.taltalix.fund.FundType;
import com.taltalix.fund.client.ClientFundManager;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserRoleConstant;
import com.taltalix.iiiuser.client.ClientIIIUserManager;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.myselfcheck.MySelfCheckApp;
import com.taltalix.scope.client.ClientScopeManager;
import com.taltalix.security.IIIPrincipal;
import com.taltalix.security.MagicInitials;
import com.taltalix.security.authfunc;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.client.ClientSuite2Manager;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.EventListenerList;

/**
 * The user class represents a Sierra user.
 */
public class user implements Cloneable, IIIPrincipal, UserPolicy {
    // Keep track of the current user
    private static user currentUser = null;

    private static final String SECRET_PASSWORD = "";
    // Cache of verified users, keyed by login name.
    private static Hashtable userCache = new Hashtable();

    // Listeners notified when the current user changes
    private static EventListenerList listenerList = new EventListenerList();

    // allows initials override (used for web)
    private static boolean allowsOverride = false;

    private String loginName; // login name
    private String fullname; // full name

    private String password; // password
    private String passwordDate; // when the password was last changed, a dense mil timestamp
    private int acctunit; // which acctunit this initial belongs to
    private Set authorizations;
    // whether the initials prompt is shown as part of an override
    private boolean isForcingOverride = false;
    private boolean makeCurrent = false; // the prompt's checkbox: made current once verified

    private Vector m_vLocations; // preferred locations
    private Vector m_vLocationsDesc; // locations description
    private Vector m_vFunds; // preferred funds
    private Vector m_vFundsDesc; // funds description
    private int focusLocation = NO_FOCUS; // location for auth prompt dialog

    private int m_nPortLoca = 0; // location group

    /**
     * Passed to <code>setPromptForcusLoc</code> to keep the dialog's default
     * focus.
     */
    public static final int DEFAULT_FOCUS = -1;
    /**
     * Passed to <code>setPromptForcusLoc</code> to indicate no button should
     * be the default button.
     */
    public static final int NO_FOCUS = -2;

    private boolean getAuthorizationWasCancelled = false;

    private static ClientIIIUserManager m_iiiUserManager;
    private static ClientFundManager m_FundManager;
    private static ClientBranchManager m_BranchManager;
    private static ClientScopeManager m_ScopeManager;
    private static EOServiceClientManager m_EOManager;
    private static ClientSuite2Manager m_Suite2Manager;
    private static FineManager m_FineManager;
    private static CollectionAgencyManager m_CollectionAgencyManager;
    private static RetrieveMillenniumWSBean beanFinder;
    private static boolean isOneTimeIIIUserCache = true;

    private static final String INVALID_LOGIN_PASSWORD = "Invalid login/password.";
    private static final String SDA_CONTEXT_USER_IS_NOT_ALLOWED = "Cannot use an SDA Context User to set permissions.";
    private static final String SIERRA_DESKTOP_IS_NOT_ENABLED = "Sierra access not enabled for Sierra Desktop";
    private static final String SIERRA_WEB_IS_NOT_ENABLED = "Sierra access not enabled for Sierra Web";

    /**
     * Constructs a basic user object with no authorizations.
     */
    public user() {
        loginName = "";
        password = "";
        authorizations = new HashSet();
    }

    /**
     * Constructs a user object that is authenticated against the server.
     *
     * @param login Sierra user name.
     * @param password optional parameter for use when the caller knows the
     *            password is valid. Normally should be null.
     * @exception IllegalArgumentException if the login does not correspond to a
     *                valid Sierra user.
     */
    public user(String login, String password) throws IllegalArgumentException {
        this(login, password, true);
    }

    /**
     * Constructs a user object that is authenticated against the server.
     *
     * @param sLogin Sierra user name.
     * @param password optional parameter for use when the caller knows the
     *            password is valid. Normally should be null.
     * @param bVerifyPassword If the password is provided, whether to verify the
     *            password with the server.
     * @exception IllegalArgumentException if the login does not correspond to a
     *                valid Sierra user.
     */
    public user(String sLogin, String password, boolean bVerifyPassword)
            throws IllegalArgumentException {
        loginName = sLogin;
        if (password == null || password.length() <= 0) {
            this.password = SECRET_PASSWORD;
        } else {
            this.password = password;
        }
        authorizations = new HashSet();
        Vector errors = new Vector(1);
        if (verifyUser(errors, bVerifyPassword) == false) {
            String errorMsg = "user:Could not create user:\n"; //$NON-NLS-1$
            if (errors.isEmpty() == false) {
                for (int i = 0; i < errors.size(); i++) {
                    errorMsg += errors.elementAt(i);
                }
            }
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * Promts the user for a Sierra login. If the user enters a valid login, a
     * user object is constructed and returned. A null value is returned if the
     * user does not enter a login.
     *
     * @param parent Component for the dialog to be parented to. Can be null if
     *            called outside the GUI context..
     */
    public static user getUser(Component parent) {
        return getUser(parent, null);
    }

    /**
     * Promts the user for a Sierra login. If the user enters a valid login, a
     * user object is constructed and returned. A null value is returned if the
     * user does not enter a login.
     *
     * @param parent Component for the dialog to be parented to. Can be null if
     *            called outside the GUI context.
     * @param messages A Vector to be messages for the dialog. Typically used to
     *            provide explanatory text on why a login is required.
     */
    public static user getUser(Component parent, List messages) {
        return getUser(parent, messages, true, false);
    }

    private static user getUser(Component parent, List messages, boolean retry,
            boolean showOverrideButtons) {
        milstring mStrings = milstring.getInstance();
        user aUser = new user();
        aUser.isForcingOverride = showOverrideButtons;
        Vector errors = new Vector(1);
        while (aUser.getInitials().length() == 0 && aUser.promptForInitials(parent, messages)) {
            if (aUser.verifyUser(errors)) {
                if (aUser.makeCurrent) {
                    setCurrentUser(aUser);
                }
                return aUser;
            }
            if (retry == false) {
                milmsgbox dlg = new milmsgbox("Error"); //$NON-NLS-1$
                for (int i = 0; i < errors.size(); i++) {
                    dlg.addMessage((String) errors.elementAt(i));
                }
                dlg.showDialog(parent);
                break;
            } else {
                milmsgbox dlg = new milmsgbox("Error", milmsgbox.YESORNO_DIALOG); //$NON-NLS-1$
                for (int i = 0; i < errors.size(); i++) {
                    dlg.addMessage((String) errors.elementAt(i));
                }
                dlg.addMessage(mStrings.getString("Try again?"));
                Integer response = (Integer) dlg.showDialog(parent);
                if (response.intValue() == -1) {
                    break;
                }
            }
        }
        // The user cannot proceed
        return null;
    }

    /**
     * Returns the current Sierra user. This is thread-safe.
     */
    public static synchronized user getCurrentUser() {
        if (currentUser == null) {
            currentUser = new user();
        }
        return currentUser;
    }

    /**
     * Sets the current Sierra user. This is thread-safe. Contacts server if
     * aUser is appropriate.
     */
    public static synchronized void setCurrentUser(user aUser) {
        setCurrentUser(aUser, true);
    }

    /**
     * Sets the current Sierra user. This is thread-safe.
     */
    public static synchronized void setCurrentUser(user aUser, boolean setInitials) {
        currentUser = getCurrentUser();
        if (aUser == null) {
            currentUser.loginName = "";
            currentUser.fullname = "";
            currentUser.password = "";
            currentUser.acctunit = 0;
            currentUser.authorizations = new HashSet();
            currentUser.setPreferredLocations(null);
            currentUser.setPreferredLocationsDesc(null);
            currentUser.setPreferredFunds(null);
            currentUser.setPreferredFundsDesc(null);
            currentUser.m_nPortLoca = 0;
            clearCache();
        } else {
            currentUser.loginName = aUser.loginName;
            currentUser.password = aUser.password;
            currentUser.fullname = aUser.fullname;
            currentUser.acctunit = aUser.acctunit;
            currentUser.authorizations = aUser.authorizations;
            currentUser.setPreferredLocations(aUser.getPreferredLocations());
            currentUser.setPreferredFunds(aUser.getPreferredFunds());
            currentUser.setPreferredLocationsDesc(aUser.getPreferredLocationsDesc());
            currentUser.setPreferredFundsDesc(aUser.getPreferredFundsDesc());
            currentUser.m_nPortLoca = aUser.m_nPortLoca;
        }
        if (setInitials) {
            currentUser.setInitialsOnServer();
        }
        fireChange(currentUser);
    }

    /**
     * Converts initials to a String suitable for display to a user.
     */
    public static String toDisplay(String sInitials) {
        return MagicInitials.isMagicUserForDisplayTest(sInitials) ? getMagicInitialsName()
                : sInitials;
    }

    public static void setSuperuser(UserInfo userInfo) {
        userInfo.setInitials(";12"); //$NON-NLS-1$
        userInfo.setInitPass(""); //$NON-NLS-1$
    }

    public static void allowsOverride(boolean b) {
        allowsOverride = b;
    }

    public static boolean allowsOverride() {
        return allowsOverride;
    }

    /**
     * Redefines Object.equals to compare based on initials.
     */
    public boolean equals(Object o) {
        if (o != null && o instanceof user) {
            return loginName.equals(((user) o).loginName);
        } else {
            return false;
        }
    }

    /**
     * Returns the Sierra login name.
     */
    public String getInitials() {
        return loginName;
    }

    /**
     * Sets the Sierra login name.
     */
    public void setInitials(String sInitials) {
        loginName = sInitials;
    }

    /**
     * Returns the Sierra login password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the Sierra login password.
     */
    public void setPassword(String sPassword) {
        password = sPassword;
    }

    /**
     * Return the m_nPortLoca
     *
     * @return the m_nPortLoca
     */
    public int getPortloca() {
        return m_nPortLoca;
    }

    /**
     * Set the m_nPortLoca to portloca
     *
     * @param portloca the m_nPortLoca to set
     */
    public void setPortloca(int portloca) {
        this.m_nPortLoca = portloca;
    }

    /**
     * Returns the Sierra user's accounting unit.
     */
    public int getAcctunit() {
        return acctunit;
    }

    /**
     * Sets the Sierra user's accounting unit.
     */
    public void setAcctunit(int i) {
        acctunit = i;
    }

    /**
     * Returns when the password was last changed (a dense mil timestamp), or null if not known.
     */
    public String getPasswordDate() {
        return passwordDate;
    }

    public void setPasswordDate(String sDate) {
        passwordDate = sDate;
    }

    /**
     * Takes every authorization away from this user.
     */
    public void clearAuthorizations() {
        authorizations.clear();
    }

    /**
     * Returns the Sierra user's full name.
     */
    public String getFullname() {
        return fullname;
    }

    /**
     * Sets the Sierra user's full name.
     */
    public void setFullname(String sFullname) {
        fullname = sFullname;
    }

    /**
     * Returns the user's authorizations
     */
    public Set getAuthorizations() {
        return authorizations;
    }

    /**
     * Sets the user's authorizations
     */
    public void setAuthorizations(Set authorizations) {
        this.authorizations = authorizations;
    }

    /**
     * Returns the user's preferred locations.
     */
    public Vector getPreferredLocations() {
        return m_vLocations;
    }

    /**
     * Returns the user's preferred locations description.
     */
    public Vector getPreferredLocationsDesc() {
        return m_vLocationsDesc;
    }

    /**
     * Sets the user's preferred locations. Discards previous locations.
     */
    public void setPreferredLocations(Vector locations) {
        m_vLocations = locations;
    }

    /**
     * Sets the user's preferred locations Desc. Discards previous locations.
     */
    public void setPreferredLocationsDesc(Vector DescLoc) {
        m_vLocationsDesc = DescLoc;
    }

    /**
     * Returns the user's preferred funds.
     */
    public Vector getPreferredFunds() {
        return m_vFunds;
    }

    /**
     * Returns the user's preferred funds description.
     */
    public Vector getPreferredFundsDesc() {
        return m_vFundsDesc;
    }

    /**
     * Sets the user's preferred funds. Discards previous funds.
     */
    public void setPreferredFunds(Vector funds) {
        m_vFunds = funds;
    }

    /**
     * Sets the user's preferred funds Desc. Discards previous funds.
     */
    public void setPreferredFundsDesc(Vector FundDesc) {
        m_vFundsDesc = FundDesc;
    }

    /**
     * Checks whether the location is permitted for this user.
     */
    public boolean containsLocation(String sLocation) {
        if (m_vLocations == null || m_vLocations.isEmpty() || "none ".equals(sLocation)
                || !EOFactory.getEOBoolean("init_scope_to_locs", false)) {
            return true; // An empty vector "means" all locations.
        }
        if (m_vLocations.contains(sLocation)) {
            return true;
        }
        return m_vLocations.contains(sLocation.trim());
    }

    /**
     * Checks whether the fund is permitted for this user.
     */
    public boolean containsFund(String sFund) {

        if (m_vFunds == null || m_vFunds.isEmpty() || "none ".equals(sFund)
                || !EOFactory.getEOBoolean("init_scope_to_funds", false)) {

            return true; // An empty vector "means" all Funds.
        }
        if (m_vFunds.contains(sFund)) {
            return true;
        }
        return m_vFunds.contains(sFund.trim());
    }

    /**
     * Return the default string for Magic Initials, must check what's in the
     * dictionary.
     */
    public static String getMagicInitialsName() {
        if (MagicInitials.getDisplayNameForMagicInitials() == "") {
            String name = milstring.getInstance().getString("System");
            MagicInitials.setDisplayNameForMagicInitials(name);
        }
        return MagicInitials.getDisplayNameForMagicInitials();
    }

    public boolean isNobody() {
        return loginName.length() == 0;
    }

    public boolean hasAuthorization(int id) {
        return hasAuthorization(authfunc.getFunction(id));
    }

    public boolean hasAuthorization(authfunc function) {

        if (function == null) {
            return true;
        }

        int level = function.getLevel();
        if (level == 0) { // anyone can do it
            return true;
        } else if (level < 0) { // no one can do it
            return false;
        } // else has special authorization
        return authorizations.contains(new Integer(level));
    }

    /**
     * Determine the grouping of functions to be used for "hasAuthorization"
     */
    private authfunc.Grouping findGrouping(Set functions) {
        authfunc.Grouping grouping = authfunc.Grouping.ALL;
        Iterator iterator = functions.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof authfunc.Grouping) {
                grouping = (authfunc.Grouping) obj;
                break;
            }
        }
        return grouping;
    }

    public boolean hasAuthorization(Set functions) {
        if (functions == null || functions.isEmpty()) {
            return true;
        }

        authfunc.Grouping grouping = findGrouping(functions);

        if (grouping == authfunc.Grouping.ALL) {
            for (Iterator iterator = functions.iterator(); iterator.hasNext();) {
                Object obj = iterator.next();
                if (obj instanceof authfunc) {
                    if (!hasAuthorization((authfunc) obj)) {
                        return false;
                    }
                }
            }
            return true;
        } // end of ALL

        if (grouping == authfunc.Grouping.ONE) {
            for (Iterator iterator = functions.iterator(); iterator.hasNext();) {
                Object obj = iterator.next();
                if (obj instanceof authfunc) {
                    if (hasAuthorization((authfunc) obj)) {
                        return true;
                    }
                }
            }
            return false;
        } // end of ONE
        return false;
    }

    public Set getFailedAuthorizations(Set functions) {
        HashSet failedAuths = new HashSet(5);

        if (functions == null || functions.isEmpty()) {
            return failedAuths;
        }

        for (Iterator iterator = functions.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (obj instanceof authfunc) {
                authfunc aFunction = (authfunc) obj;
                if (hasAuthorization(aFunction)) {
                    continue;
                }
                failedAuths.add(aFunction); // store only failed auths
            }
        }
        return failedAuths;

    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(int id, Component parent) {
        return getAuthorization(id, null, parent, true);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(int id, Vector msgs, Component parent) {
        return getAuthorization(id, msgs, parent, true);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(int id, Component parent, boolean retry) {
        Set functions = Collections.singleton(authfunc.getFunction(id));
        return getAuthorization(functions, null, parent, retry);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(int id, Vector msgs, Component parent,
            boolean retry) {
        Set functions = Collections.singleton(authfunc.getFunction(id));
        return getAuthorization(functions, msgs, parent, retry);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(authfunc function, Component parent) {
        return getAuthorization(function, null, parent, true);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(authfunc function, Vector msgs, Component parent) {
        return getAuthorization(function, msgs, parent, true);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(Set functions, Component parent) {
        return getAuthorization(functions, null, parent, true);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(Set functions, Vector msgs, Component parent) {
        return getAuthorization(functions, msgs, parent, true);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(authfunc function, Component parent,
            boolean retry) {
        Set functions = Collections.singleton(function);
        return getAuthorization(functions, null, parent, retry);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned.
     */
    public user getAuthorization(authfunc function, Vector msgs,
            Component parent, boolean retry) {
        Set functions = Collections.singleton(function);
        return getAuthorization(functions, msgs, parent, retry);
    }

    private Set buildAuthFuncsOnlyList(Set functions) {
        Set set = new HashSet();
        Iterator list = functions.iterator();
        while (list.hasNext()) {
            Object obj = list.next();
            if (obj instanceof authfunc) {
                set.add(obj);
            }
        }
        return set;
    }

    public boolean getAuthorizationWasCancelled() {
        return getAuthorizationWasCancelled;
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned. retry can be set to false to indicate that the user should not
     * be allowed to retry their initials upon an entry of in invalid
     * user/initials, or lack of authorization. This argument is ignored when
     * not needed.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     * @param retry boolean indicating whether a user should be allowed to
     *            re-enter their initials and/or password and try again.
     */
    public user getAuthorization(Set functions, Vector msgs, Component parent,
            boolean retry) {
        getAuthorizationWasCancelled = false;
        if (hasAuthorization(functions)) { // no Initials needed, authorized
            System.out.println("the user" + " " + this.loginName + " " + "has authorization"); //$NON-NLS-1$
            return this;
        }

        if (parent == null) { // Can not prompt user for initials
            return null;
        }

        milstring mStrings = milstring.getInstance();

        Vector messages = new Vector();

        if ((msgs != null && !msgs.isEmpty())) {
            messages.addAll(msgs);
        } else {
            // no message was passed so put together a descriptive message
            // built from the strings for each auth function; only authfunc
            // entries are used, so grouping markers are left out
            Object[] funcs = buildAuthFuncsOnlyList(functions).toArray();
            if (funcs.length == 1) {
                String name = ((authfunc) funcs[0]).getName();
                messages.add(mStrings
                        .format("Authorization required to %0.", name)); //$NON-NLS-1$
            } else {
                authfunc.Grouping grouping = findGrouping(functions);
                if (grouping == authfunc.Grouping.ALL) {
                    messages.add(mStrings
                            .getString("Authorization required to perform the following functions:")); //$NON-NLS-1$

                } else if (grouping == authfunc.Grouping.ONE) {
                    messages.add(mStrings
                            .getString("Authorization to perform one of the following functions is required:")); //$NON-NLS-1$
                }

                for (int i = 0; i < funcs.length; i++) {
                    messages.add("    " + mStrings.getString(((authfunc) funcs[i]).getName())); //$NON-NLS-1$
                }
            }
        }

        user tmpUser;

        while ((tmpUser = getUser(parent, messages, retry, isForcingOverride)) != null) {
            if (tmpUser.hasAuthorization(functions)) {
                return tmpUser;
            }
            if (retry == false) {
                break;
            } else {
                // Alert the user that they don't have
                // authorization
                milmsgbox dlg = new milmsgbox("Error", milmsgbox.YESORNO_DIALOG); //$NON-NLS-1$
                if ((msgs != null) && !msgs.isEmpty()) {

                    for (int i = 0; i < msgs.size(); i++) {
                        dlg.addMessage((String) msgs.elementAt(i));
                    }
                } else {
                    Set failed = tmpUser.getFailedAuthorizations(functions);
                    Object[] failedFuncs = failed.toArray();
                    if (failedFuncs.length == 1) {
                        String s = ((authfunc) failedFuncs[0]).getName();
                        dlg.addMessage(mStrings.format("Sorry. You are not authorized to %0.", s)); //$NON-NLS-1$
                    } else {
                        dlg.addMessage(mStrings.getString("Sorry. You are not authorized to perform the following functions:")); //$NON-NLS-1$

                        for (int i = 0; i < failedFuncs.length; i++) {
                            dlg.addMessage("    " + mStrings.getString(((authfunc) failedFuncs[i]).getName())); //$NON-NLS-1$
                        }
                    }
                }

                dlg.addMessage(mStrings.getString("Try again?")); //$NON-NLS-1$
                Integer response = (Integer) dlg.showDialog(parent);
                if (response.intValue() != 0) {
                    break;
                }
            }
        }
        getAuthorizationWasCancelled = true;
        return null;
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned. retry can be set to false to indicate that the user should not
     * be allowed to retry their initials upon an entry of in invalid
     * user/initials, or lack of authorization. This argument is ignored when
     * not needed.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param retryMsgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the error message output. Must
     *            not be null.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user getAuthorization(int id, Vector msgs, Vector retryMsgs,
            Component parent) {
        Set functions = Collections.singleton(authfunc.getFunction(id));
        return getAuthorization(functions, msgs, retryMsgs, parent);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned. retry can be set to false to indicate that the user should not
     * be allowed to retry their initials upon an entry of in invalid
     * user/initials, or lack of authorization. This argument is ignored when
     * not needed.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param retryMsgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the error message output. Must
     *            not be null.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user getAuthorization(authfunc function, Vector msgs,
            Vector retryMsgs, Component parent) {
        Set functions = Collections.singleton(function);
        return getAuthorization(functions, msgs, retryMsgs, parent);
    }

    /**
     * Returns a user that was modified based on the user's input. If no
     * user/initials or an invalid user/initials is entered <code>null</code> is
     * returned. retry can be set to false to indicate that the user should not
     * be allowed to retry their initials upon an entry of in invalid
     * user/initials, or lack of authorization. This argument is ignored when
     * not needed.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param retryMsgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the error message output. Must
     *            not be null.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user getAuthorization(Set functions, Vector msgs, Vector retryMsgs,
            Component parent) {
        getAuthorizationWasCancelled = false;
        if (hasAuthorization(functions)) { // no Initials needed, authorized
            System.out.println("the user" + " " + this.loginName + " " + "has authorization"); //$NON-NLS-1$
            return this;
        }
        if (parent == null) { // Can not prompt user for initials
            return null;
        }

        milstring mStrings = milstring.getInstance();
        Vector messages;

        messages = new Vector();

        if ((msgs != null && !msgs.isEmpty())) {
            messages.addAll(msgs);
        } else {
            // no message was passed so put together a descriptive message
            // built from the strings for each auth function; only authfunc
            // entries are used, so grouping markers are left out
            Object[] funcs = buildAuthFuncsOnlyList(functions).toArray();
            if (funcs.length == 1) {
                String name = ((authfunc) funcs[0]).getName();
                messages.add(mStrings
                        .format("Authorization required to %0.", name)); //$NON-NLS-1$
            } else {
                authfunc.Grouping grouping = findGrouping(functions);
                if (grouping == authfunc.Grouping.ALL) {
                    messages.add(mStrings.getString("Authorization required to perform the following functions:")); //$NON-NLS-1$
                } else if (grouping == authfunc.Grouping.ONE) {
                    messages
                            .add(mStrings.getString("Authorization to perform one of the following functions is required:")); //$NON-NLS-1$
                }

                for (int i = 0; i < funcs.length; i++) {
                    messages.add("    " + mStrings.getString(((authfunc) funcs[i]).getName())); //$NON-NLS-1$
                }
            }
        }

        user tmpUser;
        boolean retry = retryMsgs != null;
        while ((tmpUser = getUser(parent, messages, retry, isForcingOverride)) != null) {

            if (tmpUser.hasAuthorization(functions)) {

                return tmpUser;
            }

            if (retry == false) {
                break;
            } else {
                // Alert the user that they don't have authorization
                milmsgbox dlg = new milmsgbox("Error", milmsgbox.YESORNO_DIALOG); //$NON-NLS-1$
                for (int i = 0; i < retryMsgs.size(); i++) {
                    dlg.addMessage((String) retryMsgs.elementAt(i));
                }
                dlg.addMessage(mStrings.getString("Try again?")); //$NON-NLS-1$
                Integer response = (Integer) dlg.showDialog(parent);
                if (response.intValue() != 0) {
                    break;
                }
            }
        }
        getAuthorizationWasCancelled = true;
        return null;
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(int id, Component parent) {
        return forceOverride(id, null, parent, true);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(int id, Vector msgs, Component parent) {
        return forceOverride(id, msgs, parent, true);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(int id, Component parent, boolean retry) {
        return forceOverride(id, null, parent, retry);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(int id, Vector msgs, Component parent,
            boolean retry) {
        Set functions = Collections.singleton(authfunc.getFunction(id));
        return forceOverride(functions, msgs, parent, retry);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(authfunc function, Component parent) {
        return forceOverride(function, null, parent, true);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(authfunc function, Component parent, boolean retry) {
        return forceOverride(function, null, parent, retry);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(authfunc function, Vector msgs, Component parent) {
        return forceOverride(function, msgs, parent, true);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(authfunc function, Vector msgs, Component parent,
            boolean retry) {
        Set functions = Collections.singleton(function);
        return forceOverride(functions, msgs, parent, retry);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(Set functions, Component parent) {
        return forceOverride(functions, null, parent, true);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(Set functions, Vector msgs, Component parent) {
        return forceOverride(functions, msgs, parent, true);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(Set functions, Vector msgs, Component parent,
            boolean retry) {

        if (parent == null) { // Can not prompt user for initials
            return null;
        }

        if (hasAuthorization(functions)) { // the user is authorized, so only
            // confirm the override
            milstring mStrings = milstring.getInstance();
            milmsgbox dlg = new milmsgbox("Authorization Required", milmsgbox.YESORNO_DIALOG); //$NON-NLS-1$
            Vector messages;

            messages = new Vector();
            if ((msgs != null && !msgs.isEmpty())) {
                messages.addAll(msgs);
            } else {
                // no message was passed so put together a descriptive message
                Object[] funcs = buildAuthFuncsOnlyList(functions).toArray();
                if (funcs.length == 1) {
                    String name = ((authfunc) funcs[0]).getName();
                    messages.add(mStrings
                            .format("Authorization required to %0.", name)); //$NON-NLS-1$
                } else {
                    authfunc.Grouping grouping = findGrouping(functions);
                    if (grouping == authfunc.Grouping.ALL) {
                        messages.add(mStrings.getString("Authorization required to perform the following functions:")); //$NON-NLS-1$
                    }

                    else if (grouping == authfunc.Grouping.ONE) {
                        messages.add(mStrings.getString("Authorization to perform one of the following functions is required:")); //$NON-NLS-1$
                    }

                    for (int i = 0; i < funcs.length; i++) {
                        messages.add("    " + mStrings.getString(((authfunc) funcs[i]).getName())); //$NON-NLS-1$
                    }
                }
            }

            // iterate through override messages and add to dialog
            Iterator iterator = messages.iterator();
            while (iterator.hasNext()) {
                dlg.addMessage((String) iterator.next());
            }

            // focus rules for the prompt dialog
            if (focusLocation == NO_FOCUS) {
                dlg.setDefaultButton(null);
            } else if (focusLocation != DEFAULT_FOCUS) {
                dlg.setInitFocusButton(focusLocation);
            }

            // change button label to something more intuitive for validating
            // the override
            dlg.changeOptButton("OVERRIDE", 0); //$NON-NLS-1$
            dlg.changeOptButton("Do Not Override", 1);

            Integer response = (Integer) dlg.showDialog(parent);
            if (response.intValue() == 0) {
                return this;
            } else {
                return null;
            } // returns null on cancel
        } else {// the user has failed the authorization
            isForcingOverride = true;
            user tmpUser = getAuthorization(functions, msgs, parent, retry);
            isForcingOverride = false;
            return tmpUser;
        }
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(int id, Vector msgs, Vector retryMsgs,
            Component parent) {
        Set functions = Collections.singleton(authfunc.getFunction(id));
        return forceOverride(functions, msgs, retryMsgs, parent);
    }

    /**
     * Prompts the user to override the current user's functional authorization.
     * If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. retry can be set to false to indicate that
     * the user should not be allowed to retry their initials upon an entry of
     * in invalid user/initials, or lack of authorization.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(authfunc function, Vector msgs, Vector retryMsgs,
            Component parent) {
        Set functions = Collections.singleton(function);
        return forceOverride(functions, msgs, retryMsgs, parent);
    }

    /**
     * Prompts the user to override the current user's functional
     * authorization. If no user/initials or an invalid user/initials is entered
     * <code>null</code> is returned. Retrying is allowed only when retryMsgs
     * is not null.
     *
     * @param functions The functions the user must be authorized for. If null
     *            then success is assumed.
     * @param msgs A Vector of <code>String</code>s, one for each line of
     *            message text to be displayed in the initials prompt when it's
     *            presented. Can be null. If provided the caller should provide
     *            the method by which each message must be fully localized. If
     *            null, a default message will be used.
     * @param parent Component for the dialog to be parented to. The
     *            authentication dialog will only be displayed if authorization
     *            is required.
     */
    public user forceOverride(Set functions, Vector msgs, Vector retryMsgs,
            Component parent) {

        if (parent == null) { // Can not prompt user for initials
            return null;
        }

        if (hasAuthorization(functions)) { // the user is authorized, so only
            // confirm the override

            milstring mStrings = milstring.getInstance();
            milmsgbox dlg = new milmsgbox("Authorization Required", milmsgbox.YESORNO_DIALOG); //$NON-NLS-1$
            Vector messages;

            messages = new Vector();
            if ((msgs != null && !msgs.isEmpty())) {
                messages.addAll(msgs);
            } else {
                // no message was passed so put together a descriptive message

                Object[] funcs = buildAuthFuncsOnlyList(functions).toArray();
                if (funcs.length == 1) {
                    String name = ((authfunc) funcs[0]).getName();
                    messages.add(mStrings.format("Authorization required to %0.", name)); //$NON-NLS-1$
                } else {
                    authfunc.Grouping grouping = findGrouping(functions);

                    if (grouping == authfunc.Grouping.ALL) {
                        messages.add(mStrings.getString("Authorization required to perform the following functions:")); //$NON-NLS-1$
                    } else if (grouping == authfunc.Grouping.ONE) {

                        messages.add(mStrings.getString("Authorization to perform one of the following functions is required:")); //$NON-NLS-1$

                    }

                    for (int i = 0; i < funcs.length; i++) {
                        messages.add("    " + mStrings.getString(((authfunc) funcs[i]).getName())); //$NON-NLS-1$
                    }
                }
            }

            // iterate through override messages and add to dialog
            Iterator iterator = messages.iterator();
            while (iterator.hasNext()) {
                dlg.addMessage((String) iterator.next());
            }

            // focus rules for the prompt dialog
            if (focusLocation == NO_FOCUS) {
                dlg.setDefaultButton(null);
            } else if (focusLocation != DEFAULT_FOCUS) {
                dlg.setInitFocusButton(focusLocation);
            }

            // change button label to something more intuitive for validating
            // the override

            dlg.changeOptButton("OVERRIDE", 0); //$NON-NLS-1$

            dlg.changeOptButton("Do Not Override", 1);

            Integer response = (Integer) dlg.showDialog(parent);
            if (response.intValue() == 0) {
                return this;
            } else {
                return null;
            } // returns null on cancel
        } else {// the user has failed the authorization
            isForcingOverride = true;
            user tmpUser = getAuthorization(functions, msgs, retryMsgs, parent);
            isForcingOverride = false;
            return tmpUser;
        }
    }

    private void addAuthorizationRange(String sRange) {
        iiitok tok = new iiitok(sRange, "-"); //$NON-NLS-1$
        int nStart = Integer.parseInt(tok.nextToken());
        int nEnd = Integer.parseInt(tok.nextToken());

        for (int i = nStart; i < nEnd + 1; i++) {
            addAuthorization(new Integer(i));
        }
    }

    public void rangeToAuthorizations(String sRange) {
        String sToken = null;
        iiitok tok = new iiitok(sRange, ",");
        while (tok.hasMoreTokens()) {
            sToken = tok.nextToken();
            if (sToken.indexOf("-") != -1) { //$NON-NLS-1$
                addAuthorizationRange(sToken);
            } else {
                try {
                    addAuthorization(new Integer(sToken));
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    private boolean promptForInitials(Component parent, List messages) {
        milstring.getInstance();
        milmsgbox dlg = new milmsgbox("Set Permissions", milmsgbox.OVERRIDE_DIALOG, false); //$NON-NLS-1$
        dlg.setPreventNewlineOnEnter(true);

        if (messages != null) {
            int size = messages.size();
            int max_size = 11;

            // 11 lines per dialog box max
            if (size < max_size) {
                for (int i = 0; i < size; i++) {
                    dlg.addMessage((String) messages.get(i));
                }
            } else { // too many lines: show them in a scrollable text area

                JTextArea jt = new JTextArea();
                jt.setColumns(71); // legacy for short display of dialog
                jt.setLineWrap(true);
                jt.setWrapStyleWord(true);
                JScrollPane sp = new JScrollPane();
                for (int i = 0; i < size; i++) {
                    jt.append((String) messages.get(i));

                    if (((size - 1) - i) != 0) {
                        jt.append("\n");
                    } // don't append a newline if last line
                }
                jt.setEditable(false);
                jt.setCaretPosition(0);
                // initial view start at top of display area

                Dimension d = jt.getPreferredSize();
                FontMetrics metrics = jt.getFontMetrics(jt.getFont());
                double h = ((metrics.getHeight() + 3) * max_size);
                // the lines dialog can display

                sp.getViewport().add(jt);
                jt.setBackground(sp.getViewport().getBackground());

                d = new Dimension((int) d.getWidth(), (int) h);
                sp.setPreferredSize(d);
                sp.setMinimumSize(d);
                dlg.addObjElement(sp);
            }
        } // end of "if (messages != null)"
        if (!isForcingOverride) {// changing button messaging for the dialog box
            // only need for normal auth tests
            dlg.changeOptButton("", 0); //$NON-NLS-1$
            dlg.changeOptButton("&Cancel", 1); //$NON-NLS-1$
        }

        Object response = dlg.showDialog(parent);
        if (response != null && response instanceof String) {
            String initpass = (String) response;
            int index = initpass.indexOf((char) 1);
            if (index < 0) {
                password = "";
                loginName = "";
                return false;
            }
            loginName = initpass.substring(0, index);
            password = initpass.substring(index + 1);
            makeCurrent = messages != null && (dlg.checkBox_Checked() == true);
            return loginName.length() > 0;
        } else {
            password = "";
            loginName = "";
            return false;
        }
    }

    private void addAuthorization(Integer func) {
        // Edit levels also grant the matching base level
        switch (func.intValue()) {
        case 102:
        case 104:
            authorizations.add(new Integer(101));
            if (func.intValue() == 104)
                authorizations.add(new Integer(109));
            break;
        case 112:
        case 114:
            authorizations.add(new Integer(111));
            break;
        case 122:
        case 124:
            authorizations.add(new Integer(121));
            break;
        case 132:
        case 134:
            authorizations.add(new Integer(131));
            break;
        case 142:
        case 144:
            authorizations.add(new Integer(141));
            break;
        case 162:
        case 164:
            authorizations.add(new Integer(161));
            break;
        case 172:
        case 174:
            authorizations.add(new Integer(171));
            break;
        }// switch

        authorizations.add(func);
    }

    private boolean verifyUser(List errors) {
        return verifyUser(errors, true); // verifyPassword by default
    }

    private boolean verifyUser(List errors, boolean checkPassword) {

        if (MagicInitials.isMagicInitials(loginName, password)) {

            authorizations = new HashSet() {
                public boolean contains(Object object) {
                    return true;
                }
            };
            return true;
        }

        milstring mStrings = milstring.getInstance();

        if (userCache.containsKey(loginName)) { // loginName
            user cachedUser = (user) userCache.get(loginName);

            // Compare passwords only if they haven't been deleted.
            if (cachedUser.password.equals(SECRET_PASSWORD) == false) {
                if (password.equals(cachedUser.password) == false) {
                    // Since the password is invalid, erase the password
                    // and initials locally.
                    loginName = "";
                    password = "";
                    fullname = "";
                    setPreferredLocationsDesc(null);
                    setPreferredFundsDesc(null);
                    setPreferredLocations(null);
                    setPreferredFunds(null);
                    errors.add(mStrings.getString("Invalid password!")); //$NON-NLS-1$
                    return false;
                }
                password = cachedUser.password;
                // Save the name
                // even if it's
                // empty
                fullname = cachedUser.fullname;
                authorizations = cachedUser.authorizations;
                setPreferredLocationsDesc(cachedUser.getPreferredLocationsDesc());
                setPreferredFundsDesc(cachedUser.getPreferredFundsDesc());
                setPreferredLocations(cachedUser.getPreferredLocations());
                setPreferredFunds(cachedUser.getPreferredFunds());
                return true;
            }
            userCache.remove(loginName);
        }

        errors.clear();

        boolean validUser = false;
        boolean validPassword = true; // Tentatively validate the password

        IIIUser newUser = null;
        if (loginName != null && loginName.length() > 0) {
            try {
                if (isOneTimeIIIUserCache && login.instance().getUsername().equals(loginName)) {
                    isOneTimeIIIUserCache = false;
                    newUser = login.instance().getIIIUser();
                } else {
                    newUser = getIIIUserManager().getIIIUserNoOption(loginName);
                }

            } catch (Exception e) {

            }

            validUser = newUser != null;
            if (validUser && checkPassword) {
                if (password != null && password.length() > 0) {
                    validPassword = getIIIUserManager().verifyPassword(loginName, password);
                } else {
                    validPassword = false;
                }
            }
        }
        if (validUser && validPassword) {
            if (newUser.isContextOnly() != null && newUser.isContextOnly()) {
                errors.add(mStrings.getString(SDA_CONTEXT_USER_IS_NOT_ALLOWED));
            } else {
                if (!(AppContext.getAppContext().getApp() instanceof MySelfCheckApp)) {
                    int mainAcctunit = AppContext.getAppContext().getAcctunit();
                    if (mainAcctunit > 0) {
                        acctunit = newUser.getAccountingUnitCode();
                        if (acctunit != mainAcctunit) {
                            errors.add(mStrings.format("The login %0 belong to a different accounting/serials unit.", loginName)); //$NON-NLS-1$
                        } else {
                            acctunit = newUser.getAccountingUnitCode();
                        }
                    }
                }
            }
        } else {
            errors.add(mStrings.getString(INVALID_LOGIN_PASSWORD));
        }

        // Check that Sierra access is enabled for this kind of client.
        if (errors.isEmpty()) {
            loginOptions loginOptions = new loginOptions(loginName);
            if (AppContext.isWebSkin()) {
                if (!loginOptions.getBooleanValue(OptionKey.SAM_SIERRA_WEB)) {
                    errors.add(mStrings.getString(SIERRA_WEB_IS_NOT_ENABLED));
                }
            } else if (!loginOptions.getBooleanValue(OptionKey.SAM_SIERRA_DESKTOP)) {
                errors.add(mStrings.getString(SIERRA_DESKTOP_IS_NOT_ENABLED));
            }
        }

        if (errors.isEmpty()) {

            if (newUser.getFullName() != null) {
                fullname = newUser.getFullName();
            }
            java.util.Set<IIIUserRoleConstant> candidate_roles = newUser.getRoleSet();

            Vector<IIIUserRoleConstant> roles = new Vector<IIIUserRoleConstant>();

            boolean read_only = AppContext.getAppContext().isReadOnly();

            for (Iterator<IIIUserRoleConstant> role_iter = candidate_roles.iterator(); role_iter.hasNext();) {
                IIIUserRoleConstant role = role_iter.next();
                if (read_only) {
                    if (!role.isDisabledDuringReadOnlyAccess()) {
                        roles.add(role);
                    }
                } else {
                    roles.add(role);
                }
            }
            if (roles != null && (roles.isEmpty() == false)) {
                Iterator<IIIUserRoleConstant> iter = roles.iterator();
                while (iter.hasNext()) {
                    IIIUserRoleConstant role = iter.next();
                    addAuthorization(role.getId());
                }
            }

            if (!EOFactory.getEOBoolean("allow_record_modify", true)) { // withdraw
                                                                        // all
                                                                        // modify
                                                                        // authorizations
                authorizations.remove(new Integer(102));
                authorizations.remove(new Integer(104));
                authorizations.remove(new Integer(109));
                authorizations.remove(new Integer(105));
                authorizations.remove(new Integer(106));
                authorizations.remove(new Integer(108));

                authorizations.remove(new Integer(132));
                authorizations.remove(new Integer(134));
                authorizations.remove(new Integer(135));

                authorizations.remove(new Integer(142));
                authorizations.remove(new Integer(144));
                authorizations.remove(new Integer(145));

                authorizations.remove(new Integer(112));
                authorizations.remove(new Integer(114));
                authorizations.remove(new Integer(115));
                authorizations.remove(new Integer(122));
                authorizations.remove(new Integer(124));
                authorizations.remove(new Integer(125));

                authorizations.remove(new Integer(162));
                authorizations.remove(new Integer(164));
                authorizations.remove(new Integer(165));

                authorizations.remove(new Integer(172));
                authorizations.remove(new Integer(174));
                authorizations.remove(new Integer(175));
            }

            // Location group port
            if (newUser.getLocationGroupPortNumber() != null) {

                m_nPortLoca = newUser.getLocationGroupPortNumber();
            }
            // Initializing the locations
            if (newUser.getLocationCodes() != null) {

                List<String> list = (List<String>) newUser.getLocationCodes();
                m_vLocations = new Vector<String>(list);
                // Sort them
                Collections.sort(m_vLocations);
            }
            // Initializing the description of locations
            String lang = AppContext.getAppContext().getLanguage();
            if (m_vLocations != null && !m_vLocations.isEmpty()) {
                for (Iterator iter = m_vLocations.iterator(); iter.hasNext();) {
                    String branchStr = (String) iter.next();
                    Location loc = getBranchManager().findLocationByCode(branchStr);
                    Map map = loc.getNames();
                    String branchName = "";
                    if (map.get(lang) != null) {
                        branchName = (String) map.get(lang);
                    } else if (!lang.equals("") && map.get("") != null) {
                        branchName = (String) map.get("");
                    }
                    if (m_vLocationsDesc == null) {
                        m_vLocationsDesc = new Vector();
                    }
                    m_vLocationsDesc.add(branchName);
                }

            }
            // Initializing the funds
            if (newUser.getFundCodes() != null) {
                List<String> list = (List<String>) newUser.getFundCodes();
                m_vFunds = new Vector<String>(list);
            }
            // Initializing the description of funds
            if (m_vFunds != null && !m_vFunds.isEmpty()) {
                List<Fund> allFunds = getFundManager().getFunds(acctunit, FundType.FBAL);
                for (Iterator iter = m_vFunds.iterator(); iter.hasNext();) {
                    String fundStr = (String) iter.next();
                    String fundName = "";

                    Fund fundToCheck = null;
                    for (Fund fund : allFunds) {
                        if (fund.getCode().equals(fundStr)) {
                            fundToCheck = fund;
                            break;
                        }
                    }
                    if (fundToCheck != null) {
                        Map map = fundToCheck.getNames();
                        if (map.get(lang) != null) {
                            fundName = (String) map.get(lang);
                        } else if (!lang.equals("") && map.get("") != null) {
                            fundName = (String) map.get("");
                        }
                    }
                    if (m_vFundsDesc == null) {
                        m_vFundsDesc = new Vector();
                    }
                    m_vFundsDesc.add(fundName);
                }

            }
        } else {
            password = "";
            loginName = "";
            authorizations.clear();
            return false;
        }
        userCache.put(loginName, clone());
        return true;
    }

    private synchronized void setInitialsOnServer() {
        milproto mp = milproto.getPermanentConnection();
        milproto.Request req = new milproto.Request("set_initials"); //$NON-NLS-1$
        req.put("initials", loginName); //$NON-NLS-1$
        mp.sendGet(req);
    }

    private synchronized void getInitialsFromServer() {
        milproto mp = milproto.getPermanentConnection();
        milproto.Request req = new milproto.Request("get_initials"); //$NON-NLS-1$
        Map response = mp.sendGet(req);
        Vector errors = null;
        String status = (String) response.get("status"); //$NON-NLS-1$
        if (status != null && status.equals("" //$NON-NLS-1$
        )) {
            String initials = (String) response.get("initials"); //$NON-NLS-1$
            if (initials != null) {
                loginName = initials;
                password = SECRET_PASSWORD;
                errors = new Vector(1);
                if (verifyUser(errors) == true) {
                    return;
                }
            }
        }

        if (loginName != null && loginName.length() != 0) {
            System.err.println("Unable to retrieve user login '" + loginName + "' (get_initials) from server"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            System.err.println("initializing user, returned" + (loginName == null ? "null" : " ") + "."); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Support multiple error messages.
        if (errors != null && (errors.isEmpty() == false)) {
            for (int i = 0; i < errors.size(); i++) {
                System.err.println("\t" + (String) errors.elementAt(i)); //$NON-NLS-1$
            }
        }
    }

    public static void clearCache() {
        userCache.clear();
    }

    public static com.taltalix.iiiuser.client.ClientIIIUserManager getIIIUserManager() {
        if (m_iiiUserManager == null) {
            if (beanFinder == null) {
                beanFinder = new RetrieveMillenniumWSBean();
            }
            m_iiiUserManager = (ClientIIIUserManager) beanFinder.findBeanByName("iiiUserManager"); //$NON-NLS-1$
        }
        return m_iiiUserManager;
    }

    public static com.taltalix.fund.client.ClientFundManager getFundManager() {
        if (m_FundManager == null) {
            if (beanFinder == null) {
                beanFinder = new RetrieveMillenniumWSBean();
            }
            m_FundManager = (ClientFundManager) beanFinder.findBeanByName("iiiFundManager"); //$NON-NLS-1$
        }
        return m_FundManager;
    }

    public static com.taltalix.branch.client.ClientBranchManager getBranchManager() {
        if (m_BranchManager == null) {
            if (beanFinder == null) {
                beanFinder = new RetrieveMillenniumWSBean();
            }
            m_BranchManager = (ClientBranchManager) beanFinder.findBeanByName("iiiBranchManager"); //$NON-NLS-1$
        }
        return m_BranchManager;
    }

    public static com.taltalix.scope.client.ClientScopeManager getScopeManager() {
        if (m_ScopeManager == null) {
            if (beanFinder == null) {
                beanFinder = new RetrieveMillenniumWSBean();
            }
            m_ScopeManager = (ClientScopeManager) beanFinder.findBeanByName("iiiScopeManager"); //$NON-NLS-1$
        }
        return m_ScopeManager;
    }

    public static com.taltalix.eoservice.client.EOServiceClientManager getEOManager() {
        if (m_EOManager == null) {
            if (beanFinder == null) {
                beanFinder = new RetrieveMillenniumWSBean();
            }
            m_EOManager = (EOServiceClientManager) beanFinder.findBeanByName("eoserviceManager"); //$NON-NLS-1$
        }
        return m_EOManager;
    }

    public static com.taltalix.suite2.client.ClientSuite2Manager getSuite2Manager() {
        if (m_Suite2Manager == null) {
            if (beanFinder == null) {
                beanFinder = new RetrieveMillenniumWSBean();
            }
            m_Suite2Manager = (ClientSuite2Manager) beanFinder.findBeanByName("suite2Manager"); //$NON-NLS-1$
        }
        return m_Suite2Manager;
    }

    public static com.taltalix.fine.FineManager getFineManager() {
        if (m_FineManager == null) {
            if (beanFinder == null) {
                beanFinder = new RetrieveMillenniumWSBean();
            }
            m_FineManager = (FineManager) beanFinder.findBeanByName("fineManager"); //$NON-NLS-1$
        }
        return m_FineManager;
    }

    public static com.taltalix.collectionagency.CollectionAgencyManager getCollectionAgencyManager() {
        if (m_CollectionAgencyManager == null) {
            if (beanFinder == null) {
                beanFinder = new RetrieveMillenniumWSBean();
            }
            m_CollectionAgencyManager = (CollectionAgencyManager) beanFinder.findBeanByName("collectionAgencyManager");
        }
        return m_CollectionAgencyManager;
    }

    /**
     * Returns whether the given behavior key is enabled.
     */
    public static boolean isConfigurable(BehaviorKeyConstant behaviorKeyConstant) {
        List<BehaviorKey> listWrappedKey = new ArrayList<BehaviorKey>();
        listWrappedKey.add(behaviorKeyConstant);
        Map<BehaviorKey, Boolean> responseMap = areConfigurable(listWrappedKey);
        return responseMap.get(behaviorKeyConstant).booleanValue();
    }

    public static Map<BehaviorKey, Boolean> areConfigurable(List<? extends BehaviorKey> behaviorKeys) {
        List<String> suiteCodes = new ArrayList<String>();
        getSuite2Manager();
        suiteCodes.add(""); // a single empty suite code
        Collection<String> keyStrings = getSuite2Manager().getBehaviorStrings((List<BehaviorKey>) behaviorKeys,
                suiteCodes);

        HashMap<BehaviorKey, Boolean> responseMap = new HashMap<BehaviorKey, Boolean>();
        if (keyStrings != null && behaviorKeys.size() == keyStrings.size()) {
            Iterator<? extends BehaviorKey> ikeys = behaviorKeys.iterator();
            Iterator<String> ikeyStrings = keyStrings.iterator();
            for (; ikeys.hasNext() && ikeyStrings.hasNext();) {
                responseMap.put(ikeys.next(), Boolean.valueOf(ikeyStrings.next()));
            }
        } else {
            for (BehaviorKey key : behaviorKeys) {
                // Use the key's own boolean value if it has one, otherwise
                // false
                if (key instanceof BehaviorKeyConstant && ((BehaviorKeyConstant) key).getBooleanValue() != null) {
                    responseMap.put(key, ((BehaviorKeyConstant) key).getBooleanValue());
                } else {
                    responseMap.put(key, Boolean.FALSE);
                }
            }
        }
        return responseMap;
    }

    public Object clone() {
        user newUser = new user();
        newUser.loginName = loginName;
        newUser.password = password;
        newUser.fullname = fullname;
        newUser.passwordDate = passwordDate;
        if (MagicInitials.isMagicInitials(loginName, password)) {
            newUser.authorizations = new HashSet() {
                public boolean contains(Object object) {
                    return true;
                }
            };
        } else {
            newUser.authorizations.addAll(authorizations);
        }
        newUser.setPreferredLocations(getPreferredLocations());
        newUser.setPreferredFunds(getPreferredFunds());
        newUser.setPreferredLocationsDesc(getPreferredLocationsDesc());
        newUser.setPreferredFundsDesc(getPreferredFundsDesc());
        newUser.m_nPortLoca = m_nPortLoca;
        newUser.acctunit = acctunit;
        return newUser;
    }

    public void setPromptForcusLoc(int location) {
        focusLocation = location;
    }

    public void resetPromptForcusLoc() {
        focusLocation = DEFAULT_FOCUS;
    }

    /**
     * Will only check if the user has at least one password level not null
     * authorization
     */
    public final static authfunc.Grouping ONE_PASSWORD_LEVEL_REQUIRED = authfunc.Grouping.ONE;
    /**
     * Will check if the user has all password level not null authorization
     */
    public final static authfunc.Grouping ALL_PASSWORD_LEVELS_REQUIRED = authfunc.Grouping.ALL;

    public interface ChangeListener extends EventListener {
        public void userChanged(user theUser);
    }

    /***************************************************************************
     * Add the specified listener to the set of objects which will be notified
     * each time a change occurs.
     */
    public static void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
        l.userChanged(getCurrentUser());
    }

    /***************************************************************************
     * Remove the specified listener from the change listener list.
     */
    public static void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    private static void fireChange(user theUser) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).userChanged(theUser);
            }
        }
    }
}
