package com.taltalix.metafind;

import com.taltalix.AppContext;
import com.taltalix.webapps.MilWSFileProto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *  Summary of class functionality required to create Java Web Form
 */

public class MFCreateUtil {

    private static Logger mLog = Logger.getLogger( MFCreateUtil.class.getName() );

    /**
     * Line terminator for every generated file: a bare newline, not CR LF.
     */
    private static final String mCRLF = "\n";

    private static final String IIIDB      = "IIIDB";
    private static final String ICE_HOME   = "ICE_HOME";
    private static final String MUSE_HOME  = "MUSE_HOME";
    private static final String DAPPURL    = "DAPPURL";

    /**
     * This state is static and is set by initialize(). Every other method reads it, so
     * initialize() must run first.
     */
    private static String sMilDataHost     = null;
    private static String sURLPath;
    private static String sHtmlDir         = null;
    private static String siiiDB           = null;

    private static String sAccountID       = null;

    private static int iMilDataPort        =   -1;

    private static boolean bRemoteHost     = false;


    /** Method to get the current version
     *
     */

    public static String getVersion() {
        return "320.4";
    }


    /**
     * Positional arguments are account ID, ICE_HOME and MUSE_HOME, then optional IIIDB (default
     * "/iiidb"), html directory (default "/http"), data host and data port. Fewer than three
     * arguments throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
     * NumberFormatException. Returns false only when the remote AppContext setup fails.
     */
    public static boolean initialize( String appName, String[] args ) {

        boolean rtn;

        rtn = true;

        sAccountID = args[0];

        // A blank value leaves the property unset; the false result is not checked here.
        setSystemProperty( "ICE_HOME="+args[1]  );
        setSystemProperty( "MUSE_HOME="+args[2] );

        if ( args.length < 4 ) {
            siiiDB = "/iiidb";
        }
        else {
            siiiDB = args[3];
        }

        setSystemProperty( "IIIDB="+siiiDB );

        if ( args.length < 5 ) {
            sHtmlDir= "/http";
        }
        else {
            sHtmlDir = args[4];
        }

        // create sHtmlDir relative to iiidb/,  not ICE_HOME/
        if ( sHtmlDir.charAt( 0  ) != '/' ) {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append( "/" );
            sBuffer.append( sHtmlDir );
            sHtmlDir = sBuffer.toString();
        }


        if ( args.length < 6 ) {
            sMilDataHost = "";
        }
        else {
            sMilDataHost = args[5];
        }

        // Port 0 by default, which keeps all writes local.
        if ( args.length < 7 ) {
            iMilDataPort = 0;
        }
        else {
            iMilDataPort = Integer.parseInt( args[6], 10 );
        }

        // Remote mode needs a host of at least two characters and a positive port. Otherwise files
        // go to the local file system.
        if ( sMilDataHost != null  &&
             sMilDataHost.length() > 1  &&
             iMilDataPort > 0 ) {

            bRemoteHost = true;
            try {

                AppContext.initialize( appName, appName );
                AppContext appContext = AppContext.getAppContext();

                // The same port serves as both server port and data port.
                appContext.setServerIP( sMilDataHost );
                appContext.setServerPort( iMilDataPort );
                appContext.setDataPort( iMilDataPort );

                mLog.debug( " MilDataHost = '" + sMilDataHost + "', MilDataPort = " + iMilDataPort );
            }
            catch ( Exception e) {
                mLog.fatal( "Failed to get or set the AppContext: " + e );
                rtn = false;
            }
        }

        return rtn;
    }


    /** debug dump of important parameters
     *
     */
    public static void dump() {

        mLog.debug( "mildatahost " + getMilDataHost() );
        mLog.debug( "mildataport " + getMilDataPort() );
        mLog.debug( "account " + getAccountID() );
        mLog.debug( "screens " + getScreensDirectory() );
        mLog.debug( "config " + getConfigDirectory() );
    }


    /** Get the MilDataHost
     *
     * @return MilDataHost
     */
    public static String getMilDataHost() {
        return sMilDataHost;
    }


    /** Get the MilDataPort
     *
     * @return MilDataPort
     */
    public static int getMilDataPort() {
        return iMilDataPort;
    }


    /** Get the Account ID
     *
     * @return AccountID
     */
    public static String getAccountID() {
        return sAccountID;
    }


    /** Get screens directory; eg, "/iiidb/http/screens/mfrpro/mfr/"
     *
     * @return screens directory
     */
    public static String getScreensDirectory() {
        return siiiDB  + sHtmlDir + "/" + MFDirectoryUtil.getMetaFindScreensDirectory( sAccountID );
    }


    /** Get config directory; eg, "/iiidb/http/config/mfrpro/mfr/"
     *
     * @return config directory
     */
    public static String getConfigDirectory() {
        return siiiDB  + sHtmlDir + "/" + MFDirectoryUtil.getMetaFindDirectory( sAccountID );
    }



    /** Determine whether working with remote host
     *
     * @return true if files are written on a remote host
     *
     */
    public static boolean isRemoteHost() {
        return bRemoteHost;
    }


    /** Write web form
     *
     * @param sContents - contents of web form
     * @param sFormName - name of the webform
     * @param sDirName - directory to place webform
     * @return true if write successful; false if error in writing the webform.
     */
    public static boolean writeWebForm( String sContents, String sFormName, String sDirName ) {

        boolean rtn;

        rtn = true;

        // Every form starts with an HTML comment naming it, e.g. "<!-- Generated MFError-->" for
        // form name MFError.
        String titleMsg = "<!-- Generated " + sFormName  +  "-->" + mCRLF;

        // Remotely the full path is sDirName + sFormName with no separator, so sDirName must end
        // in "/". Locally a "/" is inserted between them.
        if ( bRemoteHost ) {
            List contents = new ArrayList();
            contents.add( titleMsg );
            contents.add( sContents );
            rtn = writeFileOnServer( contents, sFormName, sDirName );
        }
        else {

            FileOutputStream outStream = null;
            try {

                // Bytes use the platform default charset. Any failure, including a null sContents,
                // is logged and returned as false rather than thrown.
                File outputFile = new File( sDirName + "/" + sFormName );
                outStream = new FileOutputStream( outputFile );

                outStream.write( titleMsg.getBytes() );
                outStream.write( sContents.getBytes() );
                outStream.write( mCRLF.getBytes() );
                outStream.flush();
                outStream.close();
            }
            catch (Exception e) {
                System.out.println( sDirName + "/" + sFormName +  " Exception:  " + e );
                mLog.error( sDirName + "/" + sFormName + " Exception:  " + e );
                rtn = false;
                if ( outStream != null ) {
                    try { outStream.close(); } catch ( Exception ce ) { }
                }
            }
        }

        if ( rtn ) {
            mLog.info( "Generation of " + sDirName + sFormName + " Complete" );
        }

        return rtn;
    }


    /** write the contents of a line out to file
     *
     * @param sContents - line contents
     * @param sName - name of file
     * @param sDirName - directory name
     * @return boolean - true for success
     */
    public static boolean write( String sContents, String sName, String sDirName ) throws Exception {

        // Unlike writeWebForm, exceptions from the local write reach the caller. Null contents
        // return false locally but are still sent when remote.
        boolean rtn = true;

        if ( bRemoteHost ) {
            List contents = new ArrayList();
            contents.add( sContents );
            rtn = writeFileOnServer( contents, sName, sDirName );
        }
        else if ( sContents != null ) {

                File outputFile = new File( sDirName + "/" + sName );

                FileOutputStream outStream = new FileOutputStream( outputFile );

                try {
                    outStream.write( sContents.getBytes() );
                    outStream.write( mCRLF.getBytes() );
                    outStream.flush();
                }
                finally {
                    outStream.close();
                }
        }
        else {
            rtn = false;
        }

        return rtn;
    }


    /** write the contents of a line out to file
     *
     * @param outStream - open writer stream
     * @param buffer - line contents to be written
     */
    public static void write( OutputStreamWriter outStream, String buffer ) throws Exception {


        if ( bRemoteHost ) {
        }

        // A null buffer still produces an empty line, since the newline is always written.
        if ( buffer != null ) {
            outStream.write( buffer, 0, buffer.length() );
        }

        outStream.write( mCRLF, 0, mCRLF.length() );
    }


    /** Create a system property
     *
     * @param sFullValue A variable and value ( A=B )
     * @return true if success
     */
    public static boolean setSystemProperty( String  sFullValue ) {

        boolean rtn = false;
        int     index = -1;

        // Splits at the first '=', so the value may itself contain '='. For example, " A = b=c "
        // sets A to "b=c". A missing '=' or a blank key or value changes nothing and returns
        // false. Null input throws NullPointerException.
        if ( (index = sFullValue.indexOf( "=" )) > -1 ) {

            // parse name, and get value
            String kkey  = sFullValue.substring( 0, index ).trim();
            String value = sFullValue.substring( index + 1 ).trim();
            if ( kkey != null && ! kkey.equals( "" )  && value != null && ! value.equals( "" ) ) {

                System.setProperty( kkey, value );
                rtn = true;
            }
        }

        return rtn;
    }


    /** Check if specified directory exists, and if it doesn't, then create it.
     *
     * @param sDirName Name of the directory
     * @return boolean Returns true if the directory exists or the creation of a non-existent directory was successful.
     */

    public static boolean checkDirExists( String sDirName ) {

        boolean rtn = true;

        File outputDir = new File( sDirName );

        // exists() is also true for a plain file, which then counts as success. mkdirs() creates
        // missing parent directories as well.
        if ( ! outputDir.exists() ) {

            System.out.println( "Creating " + sDirName );
            mLog.info( "Creating " + sDirName );

            boolean success = ( new File( sDirName )).mkdirs();

            if  ( ! success  ) {
                System.out.println( "Directory creation failed " + sDirName );
                mLog.error( "Directory creation failed " + sDirName );
                rtn = false;
            }
        }

        return rtn;
    }



    /** Method to get the port; ie, 8006 from   DAPPURL=http://host.example:8006/cgi-bin/digital
     *
     *   or
     *
     *           http://host.example/cgi-bin/digital
     *
     * @return port number
     * */
    public static String getPort() {

        String rtn = null;

        String dappURL = System.getProperty( DAPPURL );
        if ( dappURL != null ) {
            // steal port
            mLog.debug( "DAPPURL is " + dappURL );

            int first  = dappURL.indexOf( ':' );
            int second = dappURL.indexOf( ':', first + 1 );

            int third  = -1;
            if ( second > -1 ) {
                third = dappURL.indexOf( '/', second + 1 );
            }
            else if ( !dappURL.startsWith( "//", first + 1 ) ) {
                second = first;
                third = dappURL.indexOf( '/', first + 1 );
            }

            if ( second < 0 ) {
                rtn = null;
            }
            else if ( third > -1 ) {
                rtn = dappURL.substring( second + 1, third );
            }
            else {
                rtn = dappURL.substring( second + 1 );
            }

        }
        else {
            mLog.error( "Could not find DAPPURL" );
        }

        return rtn;
    }


    /** Method to send a line of text to be written out to a file on the remote server.
     *
     *
     * @param contents - line(s) to be written out to a file
     * @param sFormName - name of the webform
     * @param sDirName - directory to place the file
     */
    private static boolean writeFileOnServer( List contents, String sFormName, String sDirName ) {

        boolean rtn = true;

        // A null or empty message means success; any other text is logged as the error.
        String sMessage = new MilWSFileProto(AppContext.getAppContext()::sendDataRequest).writeFileOnServer( sDirName, sFormName, sDirName + sFormName, contents );
        if ( sMessage != null && sMessage.length() > 0 ) {
            mLog.error( sMessage );
            rtn = false;
        }

        return rtn;
    }


}
