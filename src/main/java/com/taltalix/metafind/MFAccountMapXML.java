package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class assists in the processing of the XML password file.
 * 
 * This abstracts the tag names which are currently USER_RECORD, ID, PWD,
 * NAME, HOME, GROUP and EXPIRY.
 */
public class MFAccountMapXML extends MFBaseXML { 

    // The following constants are required tags. Keep it that way.
    private static final String USER_ELEM    = "USER_RECORD";
    private static final String ID_ELEM      = "ID";
    private static final String PWD_ELEM     = "PWD";
    private static final String NAME_ELEM    = "NAME";
    private static final String HOME_ELEM    = "HOME";
    private static final String GROUP_ELEM   = "GROUP";
    private static final String EXPIRE_ELEM  = "EXPIRY";

    

    /**
     * The list containing MFAccount objects
     */
    protected List mAccounts = new ArrayList();

    /**
     * contains the raw XML
     */
    private String theXML;   

	/**
	 * Returns the version of this class.
	 */
	  public static String getVersion() {
	    return "320.5";
	  }


    /**
     * The following constructor will not build the maps. The parseXML routine
     * must be called prior to using the object
     *  
     */
    protected MFAccountMapXML() {
        super();
    }


    
    /**
     * Populates the account lists passed
     *  
     */
    protected boolean populateLists(List accountList) {
        // parseXML must have run first. Returns false when there is no document or its root is not
        // ICE-PASSWORD, and true otherwise, even if no account was added.
        Document theDocument;
        Element root;

        boolean rtn = false;
        theDocument = getDocument();
        if (theDocument != null) {
            if (validate()) {
                root = theDocument.getRootElement();
                // This will recursively parse the sub trees
                populateLists(root.getChildren(), accountList);
                rtn = true;
            } else {
                mLog.error("populate lists root is not valid");
            }
        }
        return rtn;
    }

    /**
     * This will recursively parse the tree
     * 
     * @param children
     *            the children list
     */
    private void populateLists(List children, List accountList) {

        MFAccount account;
        try {
            String sAccountID;
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Element child = (Element) iterator.next();
                if (child.getName().equals(USER_ELEM)) {
                    populateLists(child.getChildren(), accountList);
                } else if (child.getName().equals(ID_ELEM)) {  // For now, fetch ID before all other tags, to allow us to check validity
                    int nItemCount = 0;
                    boolean addAccount = true;

                    if (accountList != null)
                        nItemCount = accountList.size();
                    sAccountID = child.getText().trim();
                    // Membership is an exact, case-sensitive match against the trimmed ID. An
                    // empty or null list admits every ID.
                    if (nItemCount > 0) {  // If there is an account list, account must be in list to be added
                        addAccount = false;
                        Iterator iterList = accountList.iterator();
                        String checkAccount;

                        while (iterList.hasNext()) {
                            checkAccount = (String) iterList.next();
                            if (sAccountID.equals(checkAccount)) {
                                addAccount = true;
                                break;
                            }
                        }
                    }

                    if (addAccount) {   // Now get rest of tags, and add account to list
                        account = new MFAccount(sAccountID);
                        processAccount(iterator, account);
                        mAccounts.add(account);
                    }
                }
            }
        } catch (JDOMException jdome) {
            mLog.fatal("populateLists " + jdome);

        } catch (Exception e) {
            mLog.fatal("populateLists " + e);
        }
    }
    
    /**
     * This will process the remaining elements of a user record
     * 
     * @param iterator
     *            the children list iterator
     * @param account
     *            the account object
     */
    private void processAccount(Iterator iterator, MFAccount account)
            	throws org.jdom.JDOMException, Exception {
        String name;
        
        while (iterator.hasNext()) {
            org.jdom.Element child = (org.jdom.Element) iterator.next();
            name = child.getName().trim();
            if (name.equals(NAME_ELEM)) {
                account.setName(child.getText());
            } else if (name.equals(HOME_ELEM)) {
                account.setHome(child.getText());
            } else if (name.equals(GROUP_ELEM)) {
                account.setGroup(child.getText());
            } else if (name.equals(PWD_ELEM)) {
                account.setPwd(child.getText());
            } else if (name.equals(EXPIRE_ELEM)) {
                account.setExpire(child.getText());
            } 
        }
    }
    
    /**
     * This will validate the top level root of the tree
     *  
     */
    private boolean validate() {
        // The root element must be named exactly ICE-PASSWORD.
        String root = getRootName();
        if (root != null) {
            if (root.equals("ICE-PASSWORD")) {
                return true;
            }
        }
        mLog.error("invalid account map ");
        return false;
    }

}
