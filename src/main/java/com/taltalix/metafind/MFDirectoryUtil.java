package com.taltalix.metafind;

import org.apache.log4j.Logger;

/**
 *  Summary of class functionality required to assign proper directory paths for MetaFind artifacts
 *
 */

public class MFDirectoryUtil {


    public static final String IIIDB = "IIIDB";
    /** The DIRECTORY constant */
    public static final String SCREENS_DIR  = "screens/";

    /** The DIRECTORY constant */
    public static final String METAFIND_DIR = "mfrpro/";

    /** The CONFIG constant */
    public static final String CONFIG_DIR = "config/";


    private static Logger mLog = Logger.getLogger( MFDirectoryUtil.class.getName() );


    /** Method to get the current version
     *
     */

    public static String getVersion() {
        return "320.7";
    }


    /** Get screens directory; eg, "screens/"
     *
     * @return screens directory
     */
    public static String getScreensDirectory() {
        return SCREENS_DIR;
    }


    /** Get metafind screens directory; eg, "screens/mfrpro/"
     *
     * @return metafind screens directory
     */
    public static String getMetaFindScreensDirectory() {
        return getScreensDirectory() +  METAFIND_DIR;
    }


    /** Get metafind screens directory of an account; eg, "screens/mfrpro/mfr/"
     *
     **/
    public static String getMetaFindScreensDirectory( String sAccountID ) {
        // Every result ends in "/" so callers can append a file name directly; MFCreateUtil builds
        // full paths this way.
        return getMetaFindScreensDirectory() + sAccountID + "/";
    }


    /** Get config directory; eg, "config/" */
    public static String getConfigDirectory() {
        return  CONFIG_DIR;
    }


    /** Get metafind config directory of an account; eg, "config/mfrpro/mfr/"
     *
     * @param sAccountID eg, mfr
     *
     **/
    public static String getMetaFindDirectory( String sAccountID ) {
        // Same layout as the screens path but under "config/". A null account ID yields
        // "config/mfrpro/null/".
        return  getConfigDirectory() + METAFIND_DIR + sAccountID + "/";
    }








}
