/*
 * Parses colon-separated usertab lines into user entries, then lazily loads, saves, copies and
 * deletes each user's manager and personal option files. The createEntry factories filter and
 * split a line. The option getters first call initializeOptions, then cache either a per-user
 * options object or, when the user has none, the system entry's options. The system entry is a
 * lazily created singleton whose flags the private setters never change, so it always supplies its
 * own option objects.
 */
package com.taltalix;

import java.util.List;

public class usertabentry implements Cloneable {
	public final static int MILMANAGER = 0;
	public final static int MILUSER = 1;
	/**
	 * USERTAB_ENTRIES is the fewest fields the four-argument factory accepts. From
	 * USERTAB_ENTRIES_NEW fields upward, that factory also reads fields 16 and 17 as the
	 * new-account flag and password expiry.
	 */
	public final static int USERTAB_ENTRIES = 16;
	public final static int USERTAB_ENTRIES_NEW = 18;
	/**
	 * Created on the first getSystemEntry call; isSystemEntry tests identity against this
	 * instance.
	 */
	private static usertabentry SystemEntry = null;
	private String m_sUsername;
	private boolean m_bHasUserOpt, m_bHasManagerOpt;
	/**
	 * Filled by getManagerOpt and getUserOpt, where null means not loaded yet. When the user has
	 * no own options, these hold the system entry's object.
	 */
	private iiioptfile m_MilManagerOpt = null;
	private iiioptfile m_MilUserOpt = null;
	private String m_sStatGroup;
	private String m_sGroup;
	private String m_sCommand;

	private boolean m_bNewAcct = false; 	// security column
	/**
	 * Set only from a positive field 17 on a line starting with "-"; otherwise it stays 0.
	 */
	private int m_nPwExpireTstamp = 0;

	private usertabentry() {
	} // private so that the static create method MUST be used

	public static usertabentry createEntry(String sUsertabLine) {
		return createEntry(sUsertabLine, false);
	}

	/**
	 * Returns null for a null line, a line containing any reserved marker, a line with fewer than
	 * 18 fields, or, unless bAll, a command without "mil" in any case. Lines starting with "-"
	 * need 20 fields and read new-account, expiry and option flags from fields 16 to 19. Other
	 * lines read only the option flags, from fields 16 and 17. For example, a "-" line with 19
	 * fields passes the first size check but returns null here.
	 */
	public static usertabentry createEntry(String sUsertabLine, boolean bAll) {
		if ( sUsertabLine == null || 
			 sUsertabLine.indexOf("DIALOUTSEM") > -1 ||
			 sUsertabLine.indexOf("MAXMAILID") > -1 ||
			 sUsertabLine.indexOf("GROUP") > -1 ||
			 sUsertabLine.indexOf("IGROUP") > -1)
			return null;

		List vFields = iiitok.split(sUsertabLine, ":");
		String sCheckNewUsertabFile = (String) vFields.get(0); 
		/**
		 *  lines with too few fields are ignored instead of failing
		 */
		if (vFields.size() < usertabentry.USERTAB_ENTRIES_NEW) return null;
		if (sCheckNewUsertabFile != null && sUsertabLine.startsWith("-") && (vFields.size() < 20))  
		{   
			return null;		
		}
		usertabentry entry = new usertabentry();
		entry.m_sUsername = (String) vFields.get(1);
		entry.m_sStatGroup = (String) vFields.get(2);
		entry.m_sGroup = (String) vFields.get(9);
		entry.m_sCommand = (String) vFields.get(11);
		// only interested in MIL users for now
		if (entry.m_sCommand == null || (!bAll && entry.m_sCommand.toLowerCase().indexOf("mil") < 0))
			return null;
        if (sCheckNewUsertabFile != null && sUsertabLine.startsWith("-")) 
        {	
		  String str; 
		  str =(String)vFields.get(16);
		  if (str  != null  &&  str.compareToIgnoreCase("1")==0) entry.m_bNewAcct =  true; 	
		  str =(String)vFields.get(17);
		  if (str  != null) 
		  {
		      // A non-numeric field 17 makes parseInt throw NumberFormatException out of
		      // createEntry.
		      int nVal = Integer.parseInt(str);   
		      if (nVal > 0) entry.m_nPwExpireTstamp = nVal; 
		  }	
		  str = (String) vFields.get(18);
		  entry.m_bHasUserOpt = (str!=null&&str.equals("true"));
		  str = (String) vFields.get(19);
		  entry.m_bHasManagerOpt = (str!=null&&str.equals("true")); 
        }	
        else {
		  String str = (String) vFields.get(USERTAB_ENTRIES);
		  entry.m_bHasUserOpt = (str!=null&&str.equals("true"));
		  str = (String) vFields.get(USERTAB_ENTRIES + 1);
		  entry.m_bHasManagerOpt = (str!=null&&str.equals("true")); 
        }	  
		return entry;
	}

	/**
	 * Filters like the two-argument factory but needs only 16 fields, and takes the option flags
	 * from the caller instead of the line.
	 */
	public static usertabentry createEntry(String sUsertabLine, boolean bAll,
			boolean bHasUserOpt, boolean bHasManagerOpt) {
		if (sUsertabLine == null || sUsertabLine.indexOf("DIALOUTSEM") > -1
				|| sUsertabLine.indexOf("MAXMAILID") > -1
				|| sUsertabLine.indexOf("GROUP") > -1
				|| sUsertabLine.indexOf("IGROUP") > -1)
			return null;

		List vFields = iiitok.split(sUsertabLine, ":");
		if (vFields.size() < USERTAB_ENTRIES)
			return null;

		usertabentry entry = new usertabentry();
		entry.m_sUsername = (String) vFields.get(1);
		entry.m_sStatGroup = (String) vFields.get(2);
		entry.m_sGroup = (String) vFields.get(9);
		entry.m_sCommand = (String) vFields.get(11);
		if (entry.m_sCommand == null
				|| (!bAll && entry.m_sCommand.toLowerCase().indexOf("mil") < 0))
			return null;
	    String str; 
		if (vFields.size() >=USERTAB_ENTRIES_NEW) 
	    { 
		    str =(String)vFields.get(16);
		    if (str  != null  &&  str.compareToIgnoreCase("1")==0) entry.m_bNewAcct =  true; 	
		    str =(String)vFields.get(17);
		    if (str  != null) 
		    {
		      int nVal = Integer.parseInt(str);   
		      if (nVal > 0) entry.m_nPwExpireTstamp = nVal; 
		    }	
	    }
	    entry.m_bHasUserOpt = bHasUserOpt;
	    entry.m_bHasManagerOpt = bHasManagerOpt;
		return entry;
	}

	/**
	 * Synchronized so that concurrent first calls create just one instance.
	 */
	public static synchronized usertabentry getSystemEntry() {
		if (SystemEntry == null) {
			SystemEntry = new usertabentry();
			SystemEntry.m_sUsername = "System";
			SystemEntry.m_bHasManagerOpt = true;
			SystemEntry.m_bHasUserOpt = true;
		}
		return SystemEntry;
	}

	/**
	 * Compares by identity, so a clone of the system entry does not count as the system entry.
	 */
	public static boolean isSystemEntry(usertabentry entry) {
		return entry == usertabentry.getSystemEntry();
	}

	/**
	 * returns User_name field in usertab
	 */
	public String getUserName() {
		return m_sUsername;
	}

	/**
	 * Returns the string representation of this entry.
	 * 
	 */
	public String toString() {
		return m_sUsername;
	}

	/**
	 * returns Group_name_to_stat field in usertab
	 */
	public String getStatGroup() {
		return m_sStatGroup;
	}

	/**
	 * returns Group_name field in usertab
	 */
	public String getGroup() {
		return m_sGroup;
	}

	/**
	 * returns Initial_command field in usertab
	 */
	public String getCommand() {
		return m_sCommand;
	}

	/**
	 * Creates and returns a shallow copy of this usertabentry, or null if
	 * copying fails.
	 */
	public Object clone() {
		try {
			usertabentry entry = (usertabentry) super.clone();
			return entry;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Called prior to garbage collection.
	 */
	public void prepareForGc() {
	}

	/**
	 * Returns true if this usertabentry has manager options (saved separately
	 * from the rest of the usertab entry.)
	 * 
	 */
	public boolean hasManagerOpt() {
		return m_bHasManagerOpt;
	}

	/**
	 * Returns true if this usertabentry has personal options saved separately
	 * from the rest of the usertab entry.
	 * 
	 */
	public boolean hasUserOpt() {
		return m_bHasUserOpt;
	}

	/**
	 * Ignored for the system entry, so both of its flags stay true.
	 */
	private void setHasManagerOpt(boolean bHasManagerOpt) {
		if (isSystemEntry(this))
			return;
		m_bHasManagerOpt = bHasManagerOpt;
	}

	private void setHasUserOpt(boolean bHasUserOpt) {
		if (isSystemEntry(this))
			return;
		m_bHasUserOpt = bHasUserOpt;
	}

	/**
	 * Returns the options of this usertab entry.
	 * 
	 */
	public iiioptfile getManagerOpt() {
		initializeOptions();
		iiioptfile opts = m_MilManagerOpt;
		// Without own manager options, the system entry's object is cached and returned, so
		// changes made through this entry act on that shared object.
		if (opts == null) {
			if (hasManagerOpt()) {
				final String sUsername = getUserName();
				opts = new milmanageropt(sUsername);
			} else
				opts = usertabentry.getSystemEntry().getManagerOpt();
			m_MilManagerOpt = opts;
		}
		return opts;
	}

	public iiioptfile getUserOpt() {
		initializeOptions();
		iiioptfile opts = m_MilUserOpt;
		if (opts == null) {
			if (hasUserOpt()) {
				final String sUsername = getUserName();
				opts = new miluseropt(sUsername);
			} else
				opts = usertabentry.getSystemEntry().getUserOpt();
			m_MilUserOpt = opts;
		}
		return opts;
	}

	/**
	 * Runs whenever both caches are empty, including after both have been unloaded. A true result
	 * from moveMacros marks the user as having personal options.
	 */
	private void initializeOptions() {
		// only runs while no options are loaded yet
		if (m_MilManagerOpt == null && m_MilUserOpt == null) {
			final String sUsername = getUserName();
			if (iiioptfile.moveMacros(sUsername, hasManagerOpt(), hasUserOpt()))
				setHasUserOpt(true);
		}
	}

	/**
	 * Marks the user as having personal options, except for the system entry, and caches the given
	 * object without saving it.
	 */
	public void setUserOpt(iiioptfile userOpt) {
		setHasUserOpt(true);
		m_MilUserOpt = userOpt;
	}

	/**
	 * Unloads the manager options associated with this usertab entry if they
	 * were previously loaded.
	 * 
	 */
	public void unloadManagerOpt() {
		m_MilManagerOpt = null;
	}

	/**
	 * Unloads the user options associated with this usertab entry if they were
	 * previously loaded.
	 * 
	 */
	public void unloadUserOpt() {
		m_MilUserOpt = null;
	}

	/**
	 * Copies srcOpts into whatever getManagerOpt returns, which is the system entry's options when
	 * this user has none, and returns the result of the server save.
	 */
	public boolean saveManagerOpt(iiioptfile srcOpts) {
		boolean bSave = false;
		iiioptfile opts = getManagerOpt();
		if (opts != null) {
			opts.replace(srcOpts);
			bSave = opts.saveDataToServer();
		}
		return bSave;
	}

	public boolean saveUserOpt(iiioptfile srcOpts) {
		boolean bSave = false;
		iiioptfile opts = getUserOpt();
		if (opts != null) {
			opts.replace(srcOpts);
			bSave = opts.saveDataToServer();
		}
		return bSave;
	}

	/**
	 * Fetching the options first runs initializeOptions. For an entry without own manager options
	 * this returns false, so the shared system options are left alone. On success, the flag and
	 * cache are cleared, so the next get falls back to the system entry.
	 */
	public boolean deleteManagerOpt() {
		boolean bDelete = false;
		iiioptfile opts = getManagerOpt();
		if (!hasManagerOpt())
			return bDelete;
		if (opts != null)
			if (bDelete = opts.deleteData()) {
				setHasManagerOpt(false);
				unloadManagerOpt();
			}
		return bDelete;
	}

	public boolean deleteUserOpt() {
		boolean bDelete = false;
		iiioptfile opts = getUserOpt();
		if (!hasUserOpt())
			return bDelete;
		if (opts != null)
			if (bDelete = opts.deleteData()) {
				setHasUserOpt(false);
				unloadUserOpt();
			}
		return bDelete;
	}

	/**
	 * Replaces this entry's manager options with a copy of src's and saves them; the system entry
	 * also gets default macros before the save. The earlier flag is captured before
	 * setHasManagerOpt so it can be restored.
	 */
	public boolean copyManagerOpt(usertabentry src) {
		boolean bCopy = false;
		iiioptfile srcOpts = src.getManagerOpt();
		if (srcOpts == null)
			return bCopy;

		final boolean bHadManagerOpt = hasManagerOpt();
		m_MilManagerOpt = new milmanageropt(getUserName(), srcOpts);
		setHasManagerOpt(true);
		if (isSystemEntry(this))
			((milmanageropt) m_MilManagerOpt).putDefaultMacros();

		// On a failed save, the cache is unloaded and the flag is restored to its earlier value.
		if (!(bCopy = m_MilManagerOpt.saveDataToServer())) {
			unloadManagerOpt();
			setHasManagerOpt(bHadManagerOpt);
		}

		return bCopy;
	}

	/**
	 * Works like copyManagerOpt but for personal options, and adds no default macros.
	 */
	public boolean copyUserOpt(usertabentry src) {
		boolean bCopy = false;
		iiioptfile srcOpts = src.getUserOpt();
		if (srcOpts == null)
			return bCopy;

		final boolean bHadUserOpt = hasUserOpt();
		m_MilUserOpt = new miluseropt(getUserName(), srcOpts);
		setHasUserOpt(true);

		if (!(bCopy = m_MilUserOpt.saveDataToServer())) {
			unloadUserOpt();
			setHasUserOpt(bHadUserOpt);
		}

		return bCopy;
	}
	
	public boolean isNewAccount() { return m_bNewAcct; }

	public int getPwExpireTstamp() { return m_nPwExpireTstamp; }
}
