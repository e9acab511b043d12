package com.taltalix.erm;

/**
 * Arbitrary object to store useful constants for ERM.
 */
public class ERMConstants {

    /**
     * This is the name of the application-context xml file needed for this
     * program to work.
     */
    public static final String AppContextFile = "applicationContext-erm.xml";

    /**
     * Name of the client ERM service manager.
     */
    public static final String clientErmserviceManager =
        "clientErmserviceManager";
}
