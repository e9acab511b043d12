/*
 * Loads an account's profile.xml from MUSE_HOME/home/<account>/profile.xml and parses it through
 * the inherited XML support. It resolves the application home once and caches it. Each `create`
 * call builds a new instance, and nothing is shared between accounts.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;

public class MFProfileMap extends MFProfileXML {

    private static Logger mLog = Logger.getLogger( MFProfileMap.class.getName() );
    private String mAccountID = null;
    private String mApplicationHome = null;

    private MFProfileMap(String sAccountID) {
        this(sAccountID, true);
    }

    private MFProfileMap(String sAccountID, boolean fromDisk) {
        mAccountID = sAccountID;
        mFromDisk  = fromDisk;
        mFullFileName = new StringBuffer().
                            append(System.getProperty("MUSE_HOME")).
                            append("/home/").
                            append(mAccountID).
                            append("/").
                            append("profile.xml").
                            toString();
        String xml;
        if (fromDisk) {
            // `fromDisk` only selects which `MFFileUtil` reader fetches the file.
            xml = MFFileUtil.getFileContentsAsStringFromDisk(mFullFileName, false);
        }
        else {
            xml = MFFileUtil.getFileContentsAsString(mFullFileName, false);
        }
        // A missing file leaves the object without parsed XML, so `getApplicationHome` returns
        // null.
        if (xml != null) {
            setXML(xml);
            parseXML();
            // Called here to fill the cache while the document is fresh.
            getApplicationHome();
        }
    }

    public static synchronized MFProfileMap create(String sAccountID) {
        return create(sAccountID, true);
    }

    public static synchronized MFProfileMap create(String sAccountID, boolean fromDisk) {
        MFProfileMap profileMap = new MFProfileMap(sAccountID, fromDisk);
        return profileMap;
    }

    public static String getVersion() {
        return "320.6";
    }

    public String getContents() {
        return getXML();
    }

    public String getApplicationHome() {
        // Only a null value is recomputed, so a profile without a home retries the lookup on each
        // call.
        if (mApplicationHome == null) {
            int start = -1;
            mApplicationHome = getRawApplicationHome();
            // expand a leading ${property} reference from the system properties
            if (mApplicationHome != null && (start = mApplicationHome.indexOf("${")) > -1) {
                int end = -1;
                // Uses the first '}' in the value. Text before "${" is dropped:
                // "${MUSE_HOME}/apps" with MUSE_HOME=/opt/m becomes "/opt/m/apps". An unset
                // property appends the text "null".
                if ((end = mApplicationHome.indexOf("}")) > -1) {
                    mApplicationHome = new StringBuffer().
                        append(System.getProperty(mApplicationHome.substring(start + 2, end))).
                        append(mApplicationHome.substring(end + 1)).
                        toString();
                    mApplicationHome = replace(mApplicationHome, mAccountID);
                }
            }
        }
        return mApplicationHome;
    }
}
