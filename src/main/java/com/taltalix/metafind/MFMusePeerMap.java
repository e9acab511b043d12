/*
 * Keeps one shared, lazily built copy of the Muse peer configuration: the first getInstance call
 * reads the XML text through MFFileUtil, from disk or by the other loader, and passes it to the
 * inherited setXML and parseXML. Every later call returns that same object and ignores its
 * arguments.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;

public class MFMusePeerMap extends MFMusePeerMapXML {

    /**
     * The only instance of this class
     */
    private static MFMusePeerMap mInstance = null;

    /**
     * Provides logging and debugging support
     */
    private static Logger mLog = Logger.getLogger(MFMusePeerMap.class);


    /**
     * Minus one marks the timeout as not yet read; any value of zero or more is cached.
     */
    private int mTimeout = -1;

    private MFMusePeerMap() {
        this (
            System.getProperty ("MUSE_HOME") + "/web/"
                    + "MusePeer.xml",
                    true);
    }

    private MFMusePeerMap (String filename) {
        this (filename, true);
    }

    private MFMusePeerMap (String filename, boolean fromDisk) {
        mFromDisk = fromDisk;
        mFullFileName = filename;
        String xml;
        if (fromDisk) {
            xml = MFFileUtil.getFileContentsAsStringFromDisk (mFullFileName, false);
        } else {
            xml = MFFileUtil.getFileContentsAsString (mFullFileName, false);
        }
        if (xml != null) {
            setXML (xml);
            parseXML ();
        } else {
            // Only logged; the object is still built and getInstance still stores it as the shared
            // instance.
            mLog.error(mFullFileName +  " not found");
        }
    }

    /**
     * Returns an instance of this object.
     * @return an instance of this object
     */
    public static synchronized MFMusePeerMap getInstance () {
        return getInstance (
        		System.getProperty ("MUSE_HOME") + "/web/"
        				+ "MusePeer.xml",
        				true);
    }

    public static synchronized MFMusePeerMap getInstance (String fileName) {
        return getInstance (fileName, true);
    }

    public static synchronized MFMusePeerMap getInstance (String fileName, boolean fromDisk) {
        // The file name and flag take effect only on the first call; the synchronized methods keep
        // two threads from building two instances.
        if (mInstance == null) {
            mInstance = new MFMusePeerMap (fileName, fromDisk);
        }
        return mInstance;
    }

    public static String getVersion() { return "320.5"; }

    public String getContents() {
        return getXML ();
    }

    public int getTimeoutInterval() {
        // Reads MAX_INACTIVE_INTERVAL once through getInactiveInterval and keeps it; a result of
        // 0, as for a missing element, is kept too, since 0 is not below zero.
        if (mTimeout < 0) {
            mTimeout = getInactiveInterval();
        }
        return mTimeout;
    }

}
