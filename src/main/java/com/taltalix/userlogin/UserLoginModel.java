package com.taltalix.userlogin;

import com.taltalix.LoginPwdExpire;
import com.taltalix.milstdprotocol;
import com.taltalix.usertab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Data model for user login.
 * Makes the protocol independent of the GUI
 */
public class UserLoginModel 
{
    /**
     * Raised when the host returns an error message on commit or delete. It carries the model that
     * was being saved.
     */
    public static class UserLoginException extends Exception
    {
        private final UserLoginModel model;

        public UserLoginException( UserLoginModel model, String message )
        {
            super( message );

            this.model = model;
        }
    }

    private Vector          m_vGroups;
    private Vector          m_vIGroups;
    private Vector          m_vUsers;

    private HashMap         m_hPrograms;
    private HashMap         m_hScopes;
    private HashMap         m_hEOGroups;
    private HashMap         m_hPortLocations;
    private HashMap         m_hLanguages;
    private HashMap         m_hPrinters;    // maps printer id to printer description

    private String          m_sGroup;
    private String          m_sUser = null;
    private String          m_sProgram;
    private String          m_sPassword;
    private String          m_sFullName;

    private boolean         m_bCreate;
    private boolean         m_bPasswordSet;
    private boolean         m_bPasswordChanged;

    private boolean         m_bCurrentUserUnlimited;    
    private boolean         m_bMonthlyPasswd = false;
    private boolean         m_bMonthlyPasswdEnabled = false;

    private String          m_sScope;
    private String          m_sEOGroup;
    private String          m_sPortLocation;
    private String          m_sStatGroup;
    private String          m_sLanguage = null;
    private String          m_sChosenPrinters = null; // represents range of ints, e.g. "1,2,5-9"

    private int             m_iKBDTO1;
    private int             m_iKBDTO2;

    private boolean         m_bNewAcct = false;
    private int             m_nLastPwChgTstamp = 0;

    private boolean         bInfoInitialized = false;

    private boolean         m_bLocked = false;
    private String          m_sLockMessage = null;

    // CTOR
    public UserLoginModel( boolean bCurrentUserUnlimited )
    {
        m_bCurrentUserUnlimited = bCurrentUserUnlimited;
        // The create constructor does not load lists. The first getter does, using whatever user
        // name is set at that time.
        m_bCreate = true;
    }

    // CTOR
    public UserLoginModel( String sUser, boolean bCurrentUserUnlimited )
    {
        m_bCurrentUserUnlimited = bCurrentUserUnlimited;
        m_sUser = sUser;
        m_bCreate = false;
        // Loads immediately, so a malformed numeric field throws NumberFormatException out of this
        // constructor.
        init();
    }

    /**
     * Specifies if the model has been explicitly initialized before calling a getter.
     *
     * @return  true if the model has been explicitly initialized, false otherwise
     */
    public boolean isInitialized()
    {
        return bInfoInitialized;
    }

    // lock/unlock keep multiple clients from saving concurrently
    
    /**
     * ascertain whether or not an editor lock has been obtained.
     * 
     * @return  <code>true</code> if a lock is owned, <code>false</code> if not
     */
    public boolean isLocked()
    {
        return m_bLocked;
    }

    /**
     * obtain editor lock prior to committing any edits
     * 
     * @return  <code>true</code> if lock obtained, <code>false</code> if operation failed
     */
    public boolean lock()
    {
        if ( m_bLocked ) {
            // Repeated lock calls do not ask the host again.
            return true;    // ensure no-op if this editor already has lock
        }
        StringBuffer message = new StringBuffer();
        boolean bResult = milstdprotocol.lockFile("uoptions", message);
        // The host's message is kept whether or not the lock was granted, so a refusal can be
        // shown.
        m_sLockMessage = message.toString();
        return (m_bLocked = bResult);
    }

    /**
     * release editor lock after committing any edits or before exiting editor
     * @return  <code>true</code> if no lock is held afterwards, <code>false</code> if release failed
     */
    public boolean unlock()
    {
        if ( !m_bLocked ) {
            return true;    // ensure no-op if this editor doesn't have lock permissions
        }
        boolean bResult = milstdprotocol.unlockFile("uoptions");
        // If release fails, the lock is still considered held and the message is kept, so unlock
        // can be retried.
        if ( bResult ) {
            m_bLocked = false;
            m_sLockMessage = null;
        }
        return bResult;
    }

    public String getLockMessage()
    {
        return m_sLockMessage;
    }

    /**
     * Builds a map from a flat key/value list in the protocol response
     */
    private HashMap createHashMapFromProto(Map protoMap, String listName)
    {
        Vector v = (Vector )protoMap.get(listName);
        
        // A missing list yields null, and the matching getter then returns null.
        if (v == null)
            return null;
        
        HashMap hash = new HashMap();
        
        // Even positions are keys and odd positions are values. A trailing unpaired key is
        // dropped, and a repeated key keeps its first value. For example ["1","A","2","B","1","C"]
        // gives {1=A, 2=B}.
        for (int i = 0; i < (v.size() - 1); i += 2)
            if (!hash.containsKey(v.elementAt(i)))
                hash.put(v.elementAt(i), v.elementAt(i + 1));
        
        return hash;
    }

    /**
     * Initialize all data with calls to protocol
     */ 
    public void init()
    {
        // The service is queried only once per model. Later getters reuse the loaded data.
        if ( bInfoInitialized ) {
            return;
        }

        // Loaded data does not count as a password change; only setPassword sets this flag.
        m_bPasswordChanged = false;

        Map map = milstdprotocol.retrieveAddUserInfo(m_sUser);

        if (!milstdprotocol.isStatusOK( map )) {
            bInfoInitialized = false;
            return;
        }

        // HashMap/Vector initialization
        m_vGroups = (Vector )map.get("groups");
        m_vIGroups = (Vector )map.get("igroups");
        // UNLIMITED is put first in the list. Independent groups are removed only for limited
        // users.
        if ( m_bCurrentUserUnlimited ) {
            //Insert the unlimited groups
            m_vGroups.add( 0, LoginPwdExpire.UNLIMITED );
        } else {
            if ( m_vIGroups != null ) {
                removeIndependentGroups( m_vGroups, m_vIGroups );
            }
        }

        m_vUsers = (Vector )map.get("users");
        m_hPrograms = createHashMapFromProto(map, "programs");
        m_hScopes = createHashMapFromProto(map, "scopes");
        m_hEOGroups = createHashMapFromProto(map, "eogroups");
        m_hPortLocations = createHashMapFromProto(map, "portloca");
        m_hLanguages = createHashMapFromProto(map, "languages");
        m_hPrinters = createHashMapFromProto(map, "printers");

        String passSet = (String )map.get("passwordSet");
        // Exact, case-sensitive match, unlike the monthly flags, which accept any case of "true".
        if ( passSet != null && passSet.equals("true") ) {
            m_bPasswordSet = true;
        } else {
            m_bPasswordSet = false;
        }
        String sMonthlyEnabled = (String )map.get("monthlyenabled");
        if ( sMonthlyEnabled != null && sMonthlyEnabled.compareToIgnoreCase("true") == 0 ) {
            m_bMonthlyPasswdEnabled = true;
        }
        // Reset first so that an absent or non-"true" "monthly" value leaves the monthly password
        // off.
        setMonthlyPassword(false); // Monthly password defaults turned off
        String sMonthlyPasswd = (String )map.get("monthly");
        if ( sMonthlyPasswd != null && sMonthlyPasswd.compareToIgnoreCase("true") == 0 ) {
            // Turn on monthly password
            setMonthlyPassword( true );
        }

        setGroup( (String )map.get("group") );
        setProgram( (String )map.get("program") );
        setFullName( (String )map.get("fullName") );
        setScope( (String )map.get("scope") );
        setEOGroup( (String )map.get("eoGroup") );
        setPortLocation( (String )map.get("portLocation") );
        setStatGroup( (String )map.get("statGroup") );
        setLanguage( (String )map.get("language") );

        m_sChosenPrinters = (String )map.get("printer");

        // An absent value means 0. A non-numeric value throws out of init before the initialized
        // flag is set, so the next getter queries again.
        String s = (String )map.get("kbdto1");
        if ( s != null )
            m_iKBDTO1 = Integer.parseInt( s );
        else
            m_iKBDTO1 = 0;

        s = (String )map.get("kbdto2");
        if ( s != null )
            m_iKBDTO2 = Integer.parseInt( s );
        else
            m_iKBDTO2 = 0;

        // Only "1" marks a new account. Other values leave the flag as it was.
        s = (String )map.get("new_acct");
        if ( s != null  &&  s.compareToIgnoreCase("1") == 0 ) {
            // New Account
            m_bNewAcct = true;
        }

        // Only a positive stamp replaces the current value, so 0 or a negative value keeps the
        // previous one.
        s = (String )map.get("pw_chg_tstamp");
        if ( s != null ) {
            int nTstamp = Integer.parseInt( s );
            if ( nTstamp > 0 ) {
                m_nLastPwChgTstamp = nTstamp;
            }
        }

        bInfoInitialized = true;
    }

    /**
     * Delete the user through the protocol
     */
    public void delete() throws UserLoginException
    {
        Map map = milstdprotocol.deleteUser(m_sUser);

        // Any error message aborts before the user table refresh. Only a successful delete
        // refreshes it.
        String error = (String )map.get("errorMessage");
        if ( error != null ) {
            throw new UserLoginException( this, error );
        }

        usertab.refresh();
    }

    /**
     * Commit changes through the protocol
     */
    public void commit() throws UserLoginException
    {
        if (isCreateLogin()) {

            Map map;

            map = milstdprotocol.addUser(
                                  m_sUser,
                                  m_sGroup,
                                  m_sPassword,
                                  m_sFullName,
                                  m_sProgram,
                                  m_sScope,
                                  m_sEOGroup,
                                  m_sPortLocation,
                                  m_sStatGroup,
                                  m_sLanguage,
                                  m_sChosenPrinters,
                                  m_iKBDTO1,
                                  m_iKBDTO2,
                                  m_bMonthlyPasswd,
                                  m_bNewAcct,
                                  m_nLastPwChgTstamp
                                 );

            String error = (String )map.get( "errorMessage" );
            if ( error != null ) {
                throw new UserLoginException( this, error );
            }
        } else {
            // On edit the password is sent only after setPassword was called, otherwise null goes
            // to the host. On create it is always sent.
            String pass = m_sPassword;
            if ( !m_bPasswordChanged ) {
                pass = null;
            }

            Map map =  milstdprotocol.editUser(
                                  m_sUser,
                                  m_sGroup,
                                  pass,
                                  m_sFullName,
                                  m_sProgram,
                                  m_sScope,
                                  m_sEOGroup,
                                  m_sPortLocation,
                                  m_sStatGroup,
                                  m_sLanguage,
                                  m_sChosenPrinters,
                                  m_iKBDTO1,
                                  m_iKBDTO2,
                                  m_bMonthlyPasswd,
                                  m_bNewAcct,
                                  m_nLastPwChgTstamp
                                 );

            String error = (String )map.get( "errorMessage" );
            if ( error != null ) {

                System.out.println( "********** UserLoginException(error): " + error );

                throw new UserLoginException( this, error );
            }
        }
        // Reached only when the host reported no error, so the user table is refreshed after a
        // successful create or edit.
        usertab.refresh();
    }

    /**
     * Call protocol's oldpwdmatch
     */
    public boolean isOldPasswordMatch( String sOldPass )
    {
        return milstdprotocol.isOldPwdMatch(m_sUser, sOldPass);
    }

    /**
     * Remove independent groups from the normal groups list
     */
    private void removeIndependentGroups(Vector vGroups, Vector vIGroups)
    {
        // Vector.remove drops only the first occurrence of each independent group.
        Iterator it = vIGroups.iterator();
        while ( it.hasNext() )
            vGroups.remove( it.next() );
    }

    /**
     * Get Independent Group list
     */
    public Vector getIGroups()
    {
        // Loads lazily, and the returned Vector is the model's own list.
        init();
        return m_vIGroups;
    }

    /**
     * Get Group list
     */
    public Vector getGroups()
    {
        init();
        return m_vGroups;
    }

    /**
     * Get program list
     */
    public HashMap getPrograms()
    {
        init();
        return m_hPrograms;
    }

    /**
     * Get Scope list
     */
    public HashMap getScopes()
    {
        init();
        return m_hScopes;
    }

    /**
     * Get EOGroup list
     */
    public HashMap getEOGroups()
    {
        init();
        return m_hEOGroups;
    }

    /**
     * Get port location list
     */
    public HashMap getPortLocations()
    {
        init();
        return m_hPortLocations;
    }

    /**
     * Get Language list
     */
    public HashMap getLanguages()
    {
        init();
        return m_hLanguages;
    }

    /**
     * Get Printer list
     */
    public HashMap getPrinters() {
        init();
        return m_hPrinters;
    }

    /**
     * Whether or not the model represents a create user
     */
    public boolean isCreateLogin() {
        return m_bCreate;
    }

    /**
     * Set user's assigned group
     */
    public void setGroup( String group )
    {
        m_sGroup = group;
    }

    /**
     * Get's user's assigned group
     */
    public String getGroup()
    {
        return m_sGroup;
    }

    /**
     * Set user
     */
    public void setUser( String user )
    {
        m_sUser = user;
    }

    /**
     * Get user name
     */
    public String getUser()
    {
        return m_sUser;
    }

    /**
     * Set user's full name
     */
    public void setFullName( String fullName )
    {
        m_sFullName = fullName;
    }

    /**
     * Get user's full name
     */
    public String getFullName()
    {
        return m_sFullName;
    }

    /**
     * Set user password.
     * Note any time the password is set it counts as changed and
     * will be sent on the next commit.
     */
    public void setPassword( String password )
    {
        m_sPassword = password;
        m_bPasswordChanged = true;
        // Setting an empty or null password still marks it changed, so the next edit commit sends
        // it.
        if ( m_sPassword == null || m_sPassword.length() == 0 ) {
            m_bPasswordSet = false;
        } else {
            m_bPasswordSet = true;
        }
    }

    /**
     * Get user's password
     */
    public String getPassword()
    {
        return m_sPassword;
    }

    /**
     * Get whether or not the user's password is set
     */
    public boolean isPasswordSet()
    {
        return m_bPasswordSet;
    }

    /**
     * Set monthly password
     */
    public void setMonthlyPassword( boolean b )
    {
        m_bMonthlyPasswd = b;
    }

    /**
     * Get whether or not this is a monthly password
     */
    public boolean isMonthlyPassword()
    {
        return m_bMonthlyPasswd;
    }

    /**
     * Get whether or not monthly passwords are activated
     */
    public boolean isMonthlyPasswordEnabled()
    {
        return m_bMonthlyPasswdEnabled;
    }

    /**
     * Set user's default program
     */
    public void setProgram( String program )
    {
        m_sProgram = program;
    }

    /**
     * Get user's default program
     */
    public String getProgram()
    {
        return m_sProgram;
    }

    /**
     * Set user's default Scope
     */
    public void setScope( String scope )
    {
        m_sScope = scope;
    }

    /**
     * Get user's default scope
     */
    public String getScope()
    {
        return m_sScope;
    }

    /**
     * Set user's default EOGroup
     */
    public void setEOGroup( String eogroup )
    {
        m_sEOGroup = eogroup;
    }

    /**
     * Get user's default EOGroup
     */
    public String getEOGroup()
    {
        return m_sEOGroup;
    }

    /**
     * Set user's port location
     */
    public void setPortLocation( String portLocation )
    {
        m_sPortLocation = portLocation;
    }

    /**
     * Get user's port location
     */
    public String getPortLocation()
    {
        return m_sPortLocation;
    }

    /**
     * Set user's stat group
     */
    public void setStatGroup( String statGroup )
    {
        m_sStatGroup = statGroup;
    }

    /**
     * Get user's stat group
     */
    public String getStatGroup()
    {
        return m_sStatGroup;
    }

    /**
     * Set user's language
     */
    public void setLanguage( String language )
    {
        m_sLanguage = language;
    }

    /**
     * Get user's language
     */
    public String getLanguage()
    {
        return m_sLanguage;
    }

    /**
     * Set user's kbdto1
     */
    public void setKBDTO1( int kbdto1 )
    {
        m_iKBDTO1 = kbdto1;
    }

    /**
     * Get user's kbdto1
     */
    public int getKBDTO1()
    {
        return m_iKBDTO1;
    }

    /**
     * Set user's kbdto2
     */
    public void setKBDTO2( int kbdto2 )
    {
        m_iKBDTO2 = kbdto2;
    }

    /**
     * Get user's kbdto2
     */
    public int getKBDTO2()
    {
        return m_iKBDTO2;
    }

    /**
     * Tells whether this is a new account
     */
    public boolean isNewAccount()
    {
        return m_bNewAcct;
    }

    /**
     * Set whether this is a new account
     */
    public void setNewAccount( boolean bNew )
    {
        m_bNewAcct = bNew;
    }

    /**
     * Get timestamp of the last password change
     */
    public int getLastPwChgTimestamp()
    {
        return m_nLastPwChgTstamp;
    }

    /**
     * Set timestamp of the last password change
     */
    public void setLastPwChgTimestamp( int nTstamp )
    {
        m_nLastPwChgTstamp =  nTstamp;
    }

	
    /**
     * Processes chosen printer list to produce the actual printer id
     * string to be used when sending to the host
     */
    public void setChosenPrinters(ArrayList printers)
    {
        /* ids are sorted and separated by ':'; a run of consecutive ids
            is written as "lo-hi", e.g. 1,2,3,4,5,6,8,9,10,12 becomes 1-6:8-10:12
        */

        StringBuffer sb = new StringBuffer();

        // A non-numeric entry throws NumberFormatException out of this method and leaves the
        // stored printer string unchanged.
        ArrayList a = new ArrayList();
        for (int i = 0; i < printers.size(); i++)
            a.add(new Integer((String)printers.get(i)));
        Collections.sort(a);

        Integer previous = null;
        boolean setRange = false;
        // Ids are sorted, consecutive runs collapse to "lo-hi" and runs are joined by ':'. For
        // example "9","1","2","3","5" becomes "1-3:5:9". Duplicates are not merged, so "2","2"
        // becomes "2:2", and an empty list gives "".
        for (int i = 0; i < a.size(); i++) {
            Integer integer = (Integer)a.get(i);
            if (previous != null  &&  (previous.intValue() + 1 == integer.intValue())) {
                if (!setRange) {
                    // start of run
                    setRange = true;
                    // Only the dash is written when a run starts; its upper end is appended once
                    // the run breaks or the list ends.
                    sb.append("-");
                }
                previous = integer;
            } else {
                if (setRange) {
                    sb.append(previous);
                    setRange = false;
                }
                previous = integer;
                if (i != 0) sb.append(":");
                sb.append(a.get(i));
            }
        }
        // Closes a run that reaches the end of the list, as in 1,2,3 giving "1-3".
        if (setRange) sb.append(previous);

        m_sChosenPrinters = sb.toString();
    }

    /**
     * private helper
     */
    private void addPrinterIDs(ArrayList printers, int a, int b)
    {
        // look up IDs in m_hPrinters and add IDs within [a, b] to printers list

        Iterator iter = m_hPrinters.keySet().iterator();
        while (iter.hasNext()) {
            String k = (String)iter.next();
            try {
                // Non-numeric keys are skipped. Bounds are inclusive and the id is added in plain
                // decimal form, so key "07" is added as "7".
                int i = Integer.parseInt(k);
                if ((i >= a) && (i <= b)) printers.add(Integer.toString(i));
            }
            catch (NumberFormatException e) {
                // throw it away
            }
        }
    }
	
    /**
     * Gets user's array of chosen printer ids
     */
    public ArrayList getChosenPrinters()
    {
        if (m_sChosenPrinters == null) return new ArrayList();

        // parse chosen printer string

        StringTokenizer st = new StringTokenizer(m_sChosenPrinters, ", :");
        // Tokens are split on commas, colons and spaces only. A token that fails to parse is skipped
        // without affecting the others.
        ArrayList printers = new ArrayList();

        while (st.hasMoreElements()) {
            try {
                String t = st.nextToken();
                int i = t.indexOf("-");

                if (i == -1) {
                    // Parsing normalises the id, so "03" is looked up as "3". Ids missing from the
                    // printer map are dropped.
                    Integer it = new Integer(t);
                    if (m_hPrinters.containsKey(it.toString())) printers.add(it.toString());
                } else {
                    int a = 0;          // lo printer id
                    int b = Integer.MAX_VALUE;  // hi printer id (default to open range)
                    // "-5" selects every known id of 5 or more, "5-" selects 0 through 5, and a
                    // lone "-" fails to parse and is skipped.
                    if (i == 0 /*minus sign is first character*/) {
                        a = Integer.parseInt(t.substring(1));
                    }
                    else if (i == t.length() - 1 /*minus sign is last character*/) {
                        b = Integer.parseInt(t.substring(0, i));
                    }
                    else {
                        a = Integer.parseInt(t.substring(0, i));
                        b = Integer.parseInt(t.substring(i+1));
                    }
                    // Range members follow the printer map's iteration order, not numeric order,
                    // and ids already added by another token are not removed.
                    addPrinterIDs(printers, a, b);
                }
            }
            catch (NumberFormatException e) {
                // throw it away
            }
        }
        return printers;
    }
}
