package com.taltalix;

import java.util.HashSet;

import javax.swing.Action;

/**
 * Base class for circulation modes. It swaps the current user for an authorized one on enter() and
 * restores the earlier user on exit().
 */
public  abstract class circmode extends mode
{
    /**
     * Mode type codes passed to circmodefactory.createMode. They are not contiguous, and each must
     * have a matching case there.
     */
    public static final int CHECKOUT = 1;
    public static final int RENEW    = 2;
    public static final int CHECKIN  = 3;
    public static final int PATRONCHECKIN = 4;
    public static final int TITLEHOLDS = 5;
    public static final int ILLCHECKOUT = 6;
    public static final int VISITINGPATRON = 7;
    public static final int USECOUNT = 8;
    public static final int RESERVE = 9;
    public static final int CLEARHOLDS  = 10;
    public static final int OUTSTDHOLDS = 11;
    public static final int HOMEBND_RPT = 12;
    public static final int MERGE_PATRONS = 13;
    public static final int UNWANTED = 14;
    public static final int SHIPSHELF = 15;
    public static final int HRNOTICES = 16;
    public static final int NOTICES = 17;
    public static final int CREATELISTS = 18;
    public static final int MILSTAT = 19;
    public static final int DISTLEARN = 20;
    public static final int ASRS_2 = 21;
    public static final int MOBILE_COLLECTION = 29;
    public static final int BOOKINGS_MAINT = 30;
    public static final int BOOKINGS_EVENT = 31;
    public static final int DOUBLE_CHECK = 32;
    public static final int TRANS_PAGE = 33;
    public static final int COLLECTAGENCY = 34;
    public static final int JLOAD = 35;
    public static final int DCB_REAL_CHECKIN = 36;
    public static final int DCB_VIRTUAL_CHECKIN = 37;
    public static final int TOO_LONG_REPORTS = 38;
    public static final int RAPID_UPDATE = 39;
    public static final int MILFINESPAIDMODE = 40;
    public static final int TASK_BUILDER = 41;
    public static final int DELETE_RECS = 42;

    public static milstring m_String = milstring.getInstance();

    protected milcircpanel m_MainPanel;

    /**
     * user credentials that are saved from previous circmode
     * at a point where the current credentials have not been verified
     */
    private user m_SavedInitials;

    /**
     * user credentials that are verified via getAuthorization()
     * when entering the circmode and compared to the
     * current user credentials when exiting
     */
    private user m_AuthorizedInitials;

    /**
     * the user from the last completed enter() call
     */
    private user m_PreviousInitials;

    /**
     * indicates the status of the last enter() call
     */
    private static boolean m_bPreviousEnterFailed = false;

    /**
     * Null means no authorization is required: enter() then succeeds without prompting.
     */
    public HashSet getPermissionsList() {
        return null;
    }

    /**
     * enables the ClearInitials action according to whether
     * the current user has initials
     */
    private void updateClearInitialsAction() {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
        Action action = actionMgr.getAction("ClearInitials");
        if (action != null) {
            // enable the action only if the current user's initials
            // have a non-zero length
            boolean enable = user.getCurrentUser().getInitials().length() != 0;
            action.setEnabled(enable);
        }
    }

    /**
     * called when entering the mode
     */
    public boolean enter() {
        // The flag is static, so a failed enter in one mode affects the next enter of any mode. If
        // a user other than nobody is current, this instance's previous user is restored and
        // authorization is still checked when permissions are required.
        if (m_bPreviousEnterFailed) {
            // recover from the failure
            m_bPreviousEnterFailed = false;
            m_SavedInitials = (user) user.getCurrentUser().clone();
            if (!m_SavedInitials.isNobody() && m_PreviousInitials != null) {
                user.setCurrentUser(m_PreviousInitials);
                updateClearInitialsAction();
                if (getPermissionsList() == null) {
                    return true;
                }
            }
        }

        user theUser = user.getCurrentUser();
        m_PreviousInitials = theUser;

        HashSet list = getPermissionsList();
        if (list == null) {
            m_bPreviousEnterFailed = false;
            updateClearInitialsAction();
            return true;
        }

        // A copy is kept so a change of user can be detected. It becomes m_SavedInitials only when
        // authorization returns a different user.
        user savedUser = (user) theUser.clone();
        theUser = theUser.getAuthorization(list, m_MainPanel);
        if (theUser != null && !theUser.equals(savedUser)) {
            m_SavedInitials = savedUser;
            user.setCurrentUser(theUser);
        }
        // A null from getAuthorization means access was refused.
        boolean success = theUser != null;
        if (success) {
            m_AuthorizedInitials = theUser;
            updateClearInitialsAction();
        }
        m_bPreviousEnterFailed = !success;
        return success;
    }

    /**
     * called when exiting this mode
     */
    public boolean exit() {
        // The saved user is restored only if the user authorized on entry is still current; anyone
        // who signed in since stays current.
        if (m_SavedInitials != null &&
            user.getCurrentUser().equals(m_AuthorizedInitials)) {
            // reconstruct the saved user from prior circmode
            m_PreviousInitials =
                (user) user.getCurrentUser().clone();
            user.setCurrentUser(m_SavedInitials);
            m_SavedInitials = null;
        }
        return super.exit();
    }
}
