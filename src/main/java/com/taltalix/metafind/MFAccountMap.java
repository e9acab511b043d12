package com.taltalix.metafind;

import com.taltalix.eo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class manages the password file.
 */
public class MFAccountMap extends MFAccountMapXML {
    private static Logger mLog = Logger.getLogger(MFAccountMap.class.getName());

    private static MFAccountMap mInstance = null; //singleton

    /**
     * When this list is empty, every account in the file is loaded; otherwise only the IDs listed
     * here are loaded.
     */
    private List mfrproAccountList = new ArrayList(); // The valid accounts for MF, in list form. Populated from the mfrpro_account_list option


    /**
     * Reads and parses the default password file from disk.
     */
    private MFAccountMap() {
        // The default file is ICE_HOME/profiles/passwords.xml; getInstance falls back to
        // ICE_HOME/passwords.xml.
        this(System.getProperty("ICE_HOME") + "/profiles/" + "passwords.xml", true);
    }

    private MFAccountMap(boolean fromDisk) {
        this(System.getProperty("ICE_HOME") + "/profiles/" + "passwords.xml", fromDisk);
    }

    /**
     * Reads and parses the given password file from disk.
     * 
     * @param filename
     *            the full path and filename of the map (i.e. passwords.xml)
     */
    private MFAccountMap(String filename) {
        this(filename, true);
    }

    /**
     * Reads and parses the given password file and fills the account list.
     * 
     * @param filename
     *            the full path and filename of the map (i.e. passwords.xml)
     */
    private MFAccountMap(String filename, boolean fromDisk) {
        super();

        // This call is made before the option below is read.
        eo.usePerm(false);   // do not use perm

        String sAccountID;
        try {

            // The value is comma-separated; empty tokens are skipped. Entries are not trimmed,
            // while IDs read from the file are, so entries must be written without spaces.
            String sAccountList = eo.getEOString("mfrpro_account_list", "");			// Determine valid accounts
            if (sAccountList != null && sAccountList.length() > 0) {
                mLog.debug("valid accounts are: " + sAccountList);

                // Account list is in the format nnnnn,nnnnn,nnnnn
                StringTokenizer tokens = new StringTokenizer(sAccountList, ",");
                
                while (tokens.hasMoreTokens()) {
                    sAccountID = tokens.nextToken();
                    mfrproAccountList.add(sAccountID);
                }
            }
        }
        catch (Exception e) {
            mLog.debug ("The connection to milwsdata failed!");
        }


        mFullFileName = filename;
        mFromDisk = fromDisk;


        if (fromDisk) {
            setXML(MFFileUtil.getFileContentsAsStringFromDisk(mFullFileName, false));
        } else {
            setXML(MFFileUtil.getFileContentsAsString(mFullFileName, false));
        }
        // Accounts are filled in only when the file parsed; otherwise mAccounts stays empty.
        if (parseXML() != null) 
            populateLists(mfrproAccountList);		// Populate accounts, starting with only ones from valid list (above)

    }

    /**
     * Retrieves the singleton MFAccountMap instance, or instantiates a new one
     * and parses it if it hasn't been read before
     * 
     * @return the singleton MFAccountMap instance
     */
    public static synchronized MFAccountMap getInstance() {
        return getInstance(true);
    }

    /**
     * Retrieves the singleton MFAccountMap instance, or instantiates a new one
     * and parses it if it hasn't been read before
     * 
     * @return the singleton MFAccountMap instance
     */
    public static synchronized MFAccountMap getInstance(boolean fromDisk) {
        // Only the first successful call builds the instance; later calls return it and ignore
        // fromDisk. A null result is not cached, so the next call tries again.
        if (mInstance == null) {
            mInstance = new MFAccountMap(fromDisk);
            // If the profiles file does not exist, the fallback file is tried. If that fallback
            // does not parse either, null is returned.
            if (mInstance == null || !mInstance.exists()) {
                mInstance = new MFAccountMap(System.getProperty("ICE_HOME") + "/" + "passwords.xml", fromDisk);
                if (mInstance == null || !mInstance.isDocParsed()) {
                    mInstance = null;
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the singleton MFAccountMap instance, or returns null if does not
     * exist
     * 
     * This routine will not force the creation of an instance with the default
     * map file.
     * 
     * @param fileName
     *            - the path and file name of the map file.
     * @return the singleton MFAccountMap instance, or null
     */
    public static synchronized MFAccountMap getInstance(String fileName) {
        // The file name counts only on the first call; once an instance exists it is returned
        // whatever name is passed.
        if (mInstance == null) {
            mInstance = new MFAccountMap(fileName);
            if (mInstance == null || !mInstance.exists()) {
                mInstance = null;
            }
        }
        return mInstance;
    }

    /**
     * Returns the singleton MFAccountMap instance, or returns null if does not exist
     *  
     * This routine will not force the creation of an instance with the default map file.
     *
     * @param  fileName  the path and filename of the map file
     * @param  fromDisk  <code>true</code> if reading the file from disk
     * @return           the singleton MFAccountMap instance, or null
     */
    public static synchronized MFAccountMap getInstance(String fileName, boolean fromDisk) {
        if (mInstance == null) {
            mInstance = new MFAccountMap(fileName, fromDisk);
            if (mInstance == null || !mInstance.exists()) {
                mInstance = null;
            }
        }
        return mInstance;
    }

    /**
     * Returns the version of this class.
     */
    public static String getVersion() {
        return "320.8";
    }

    /**
     * Validates if an account id/password pair combination is found in this
     * file
     * 
     * @param sAccountID
     *            the account id
     * @param sAccountPassword
     *            the password for that account
     * @return <code>true</code> if the id/password pair is found in this file
     *         , <code>false</code> otherwise
     */
    public boolean isValidAccount(String sAccountID, String sAccountPassword) {
        // The ID and password given are trimmed before comparing, and the match is exact and
        // case-sensitive. Every record is tried until one matches both, so duplicate IDs with
        // different passwords are each checked.
        boolean bValidAccount = false;
        MFAccount account;

        if (sAccountID != null && sAccountPassword != null && mAccounts != null) {
            // See if this account exists
            ListIterator iter = mAccounts.listIterator();
            while (iter.hasNext()) {
                account = (MFAccount) iter.next();
                if ((account.getID().equals(sAccountID.trim())) && account.getPwd().equals(sAccountPassword.trim())) {
                    bValidAccount = true;
                    break;
                }
            }
        }
        return (bValidAccount);
    }

    /**
     * Returns a string containing the XML contents
     * 
     * @return a string containing the XML content
     */
    public String getContents() {
        return getXML();
    }

    /**
     * Returns the number of accounts that exist in this password file
     * 
     * @return the number of accounts that exist in this password file
     */
    public int getNumberAccounts() {
        if (mAccounts != null) {
            return mAccounts.size();
        }
        return 0;
    }

    /**
     * Returns all of the accounts that exist in this password file
     * 
     * @return the List object that contains all of the accounts in this
     *         password file
     */
    public List getAllAccounts() {
        // This is the internal list itself, not a copy; changes made by the caller change this
        // map.
        return mAccounts;
    }

    /**
     * Returns a list object containing only the account IDs from this password
     * file
     * 
     * @return a list object containing only the account IDs from this password
     *         file
     */
    public List getAccountsByID() {
        List accounts = new ArrayList();
        MFAccount account;
        if (mAccounts != null) {
            ListIterator iter = mAccounts.listIterator();
            while (iter.hasNext()) {
                account = (MFAccount) iter.next();
                accounts.add(account.getID());
            }
        }
        return accounts;
    }

    /**
     * Returns the data for the requested account
     * 
     * @param sAccountID
     *            the ID of the account such as "webadm"
     * @return an MFAccount object associated with that account, or null if it
     *         does not exist
     */

    public MFAccount getAccountByID(String sAccountID) {
        if ((mAccounts != null) & (sAccountID != null)) {
            ListIterator iter = mAccounts.listIterator();
            MFAccount account;
            while (iter.hasNext()) {
                account = (MFAccount) iter.next();
                // With duplicate IDs, the first record in file order is returned.
                if (account.getID().equals(sAccountID.trim())) {
                    return (account);
                }
            }
        }
        return null;
    }

    /**
     * Writes out all the accounts in this password file to the log
     *  
     */
    public void outputMap() {
        mLog.debug(MFAccountMap.class.getName() + "outputMap number of accounts " + getNumberAccounts());
        if (mAccounts != null) {
            MFAccount account;
            ListIterator iter = mAccounts.listIterator();
            while (iter.hasNext()) {
                account = (MFAccount) iter.next();
                // Only name and home are logged; passwords are kept out of the log.
                mLog.debug("Name: \"" + account.getName() + "\" Home: \"" + account.getHome());
            }
        } else {
            mLog.debug(MFAccountMap.class.getName() + " outputMap account are null");
        }
    }


}
