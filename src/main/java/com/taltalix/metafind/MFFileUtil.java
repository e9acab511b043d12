package com.taltalix.metafind;

import com.taltalix.AppContext;
import com.taltalix.milproto;
import com.taltalix.webapps.MilWSFileProto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class MFFileUtil
{
    private static Logger mLog =
        Logger.getLogger( MFFileUtil.class );
	    
    private static boolean mFromDisk = false;

    private static HashMap m_hashMapFileCache = new HashMap();
    private static int m_iCacheHits;
    private static int m_iCacheMisses;
      
    static {
      m_iCacheHits=0;
      m_iCacheMisses=0;
    } // end static block

    /**
     * Return class/package version as a string.  Useful for debugging.
     * @return String The "version" of this mission. Main version # . Minor #.
     */
    public static String getVersion() { return (mVersion); }
    private static final String mVersion="320.12";

    /**
     * setFromDisk sets mFromDisk. If true, doesFileExist checks
     * the local disk instead of asking the server.
     * @param boolean fromDisk whether to use local disk files
     */
    public static void setFromDisk ( boolean fromDisk )
    {
        mFromDisk = fromDisk;

    } // end setFromDisk

    /**
     * getFromDisk indicates whether doesFileExist checks
     * the local disk instead of asking the server.
     *
     * @return boolean whether only using local disk files
     */
    public static boolean getFromDisk ( )
    {
        return ( mFromDisk );

    } // end getFromDisk

    /**
     * Read from a file in the screens directory.
     * Do not need the full path.  The directory is linked to /http/screens.
     * Lines are appended with a newline character.
     *
     * @see getFileContentsAsString( String sFileName, boolean bAddCR )
     * @param String fileName The name of the file.
     * @return String The file contents.
     */
    public static String getFileContentsFromScreens( String fileName )
        {
        return (getFileContentsAsString(
                    "/http/screens/" + fileName, true) );
        } // end getFileContentsFromScreens

    /**
     * Get the file contents.  Lines are appended with a newline character
     * if bAddCR is set to true.
     *
     * @param String sFileName The name of the file.
     * @param boolean bAddCR Add a newline character to the file line.
     * @return String   A String of the file contents.
     *                  If the file cannot be read, returns null.
     */
    public static String getFileContentsAsString( String sFileName,
            boolean bAddCR )
        {
        List list = getFile( sFileName );
        StringBuffer sbContents;

        if (list != null) {
            sbContents = new StringBuffer();
            Iterator iter = list.iterator();

            while (iter.hasNext()) {
                sbContents.append( (String)iter.next() );

                if (bAddCR)
                    sbContents.append( "\n" );
            } // end while

            return sbContents.toString();
        }
        else
            return null;            
        } // end getFileContentsAsString

    /**
     * Get the file contents.  Lines are appended with a newline character
     * if bAddCR is set to true.  Use of the ListIterator means that it
     * traverses the list only once.
     *
     * @param String sFileName The name of the file.
     * @param boolean bAddCR Add a newline character to the file line.
     * @return List A list of the file contents.
     */
    public static List getFileContents( String sFileName, boolean bAddCR )
    {
        List list = getFile( sFileName );

        if (list != null) {
            list = new ArrayList( list );
            ListIterator iter = list.listIterator();
            String sLine;

            while (iter.hasNext()) {
                sLine = (String )iter.next();

                // Does the file line have a newline char anywhere?
                if (sLine.indexOf( "\n" ) > -1)
                    continue;

                if (bAddCR)
                    iter.set( sLine + "\n" );
            }

            return list;
        }
        else
            return null;
    } // end getFileContents

    /**
     * Get the file contents.  Lines are not appended with a newline character.
     *
     * @param String sFileName The name of the file.
     * @return List A list of the file contents.
     */
    public static List getFileContents( String sFileName )
    {
        return getFileContents( sFileName, false );
    } // end getFileContents

    /**
     * Get the file contents, from the cache if possible.
     *
     * @param String sFileName The name of the file.
     * @return List The file's lines, or null if the file cannot be found.
     */
    public static List getFile( String sFileName )
        {
        String sPath = null;
        List lstFileContents = null;
        StringBuffer sbRawFile = new StringBuffer().append( sFileName );
        int i;

        // Truncate the name at the first character above '~'.

        for (i = 0; i < sbRawFile.length(); i++) {
            if (sbRawFile.charAt( i ) > '~') {
                sbRawFile.setLength( i );
                break;
            }
        }

        sFileName = sbRawFile.toString();

        // Look in the cache under the name and under the screens path.
        lstFileContents = (List)m_hashMapFileCache.get( sFileName );
        
        if (lstFileContents == null) 
        {
            lstFileContents =
              (List)m_hashMapFileCache.get(
                      MFDirectoryUtil.getScreensDirectory() + sFileName);
        } // end if
                    
        if(lstFileContents != null)
        {
          m_iCacheHits++;
          return( lstFileContents );
        } // end if

        if (doesFileExist( sFileName, null ))
            sPath = sFileName;
        else {
          if (!doesFileExist( MFDirectoryUtil.getScreensDirectory() +
                  sFileName, null ))
            return( null );

          sPath = MFDirectoryUtil.getScreensDirectory() + sFileName;
        } // end else

        m_iCacheMisses++;
        lstFileContents =
          new MilWSFileProto(AppContext.getAppContext()::sendDataRequest).getFileFromServer(
              null, null, sPath);
        m_hashMapFileCache.put(sPath, lstFileContents);
        return( lstFileContents );
    } // end getFile

    /**
     * log file cache statistics to the log
     */
    public static void logCacheStats()
    {
      mLog.info(
        "Cumulative file cache stats -- hits " + m_iCacheHits +
        ", misses " + m_iCacheMisses);
    } // end logCacheStats
    
    /**
     * DoesFileExist
     *
     * @param String sFileName
     * @param String sServerFileNameLookup
     * @return boolean whether the file exists and is not empty
     */
    public static boolean doesFileExist( String sFileName,
            String sServerFileNameLookup )
        {
        if (sFileName == null) {
            // weird: just bail
            mLog.error(
                "doesFileExist: received a null sFileName." );
            return( false );
        } // end if

        if (mFromDisk) {
            File file = new File( sFileName );

            if (file != null &&
                    (file == null || file.exists()))
                return( true );
            else
                return( false );
        }
        else {
            milproto milprotoCon = milproto.getDataConnection();

            // really weird: just bail
            if (milprotoCon == null) {
                mLog.error(
                    "doesFileExist: unable to get data connection." );
                return( false );
            } // end if

            milproto.Request request =
                new milproto.Request( "get_file_size" );

            // really weird: just bail
            if (request == null) {
                mLog.error(
                    "doesFileExist: unable to get request." );
                return( false );
            } // end if

            request.put( "filepath", sFileName );

            Map mbResponse = milprotoCon.sendPost( request );

            // really weird: just bail
            if (mbResponse == null) {
                mLog.error(
                    "doesFileExist: unable to communicate with server." );
                return( false );
            } // end if

            String sStatus = (String )mbResponse.get( "status" );

            if (sStatus == null) {
                mLog.error(
                    "doesFileExist: no status return for '" + sFileName + "'" );
                return( false );
            } // end if

            if (sStatus.equals( "fail" )) {
                mLog.error(
                    "doesFileExist: 'fail' status return for '" + sFileName + "'" );
                return( false );
            } // end if

            String sSize = (String )mbResponse.get( "size" );

            if (sSize == null) {
                mLog.error(
                    "doesFileExist: no size return for '" + sFileName + "'" );
                return( false );
            } // end if

            int iSize = new Integer( sSize ).intValue();

            if (iSize > 0)
                return( true );
            else
                return( false );
        }
        } // end doesFileExist
    
        /**
         * Get the file contents
         *
         * @param String fileName file to retrieve 
         * @param boolean addCR whether to add a newline to each line
         * @return String contents
         */
        public static String getFileContentsAsStringFromDisk (String fileName, boolean addCR)
        {
          if (fileName != null)
          {
            File theFile = getFileFromDisk( fileName );

            if (theFile != null && theFile.exists())
            {
                StringBuffer contents = new StringBuffer();
                BufferedReader buffer = null;
                try
                {
                    buffer = new BufferedReader (new FileReader(theFile));
                    String line;
                    while((line = buffer.readLine()) !=null) 
                    {
                      contents.append(line);
                      if (addCR)
                        contents.append("\n");
                    } // end while
                    
                } catch (IOException ioe) {
                  mLog.error(
                      "getFileContentsAsStringFromDisk IO exception" + ioe);  
                } finally {
                  if (buffer != null) {
                  try {
                    buffer.close();
                  } catch (IOException e) {
                    mLog.error(
                        "getFileContentsAsStringFromDisk IO exception" + e);
                  } // end catch
                } // end if
                } // end finally

                return (contents.toString() );
            }
          }
          return null;
        }
        
        /**
         * Get the file contents from the disk.  Lines are appended with a
         * newline character if addCR is set to true.
         *
         * @param String fileName The name of the file.
         * @param boolean addCR Add a newline character to the file line.
         * @return List A list of the file contents.
         */
        public static List getFileContentsFromDisk( String fileName, boolean addCR )
        {
            List contents = new ArrayList();
            
            File theFile = getFileFromDisk( fileName );
            
            if (theFile != null && theFile.exists()) 
            {
              BufferedReader buffer = null;
              try
              {
                  buffer = new BufferedReader (new FileReader(theFile));
                  String line;
                  while((line = buffer.readLine()) !=null) 
                  {
                    if (addCR) 
                      contents.add(line + "\n");
                    else
                      contents.add(line);
                  } // end while
               } catch (IOException ioe) {
                  mLog.error("getFileContentsFromDisk IO exception"); 
               } finally {
                 if (buffer != null) {
                  try {
                    buffer.close();
                  } catch (IOException ioe) {
                    mLog.error("getFileContentsFromDisk IO exception");
                  } // end catch
                } // end if
              } // end finally
            }
            else
              mLog.error( "getFileContentsFromDisk could not read " + fileName);

            return( contents );
        } // end getFileContentsFromDisk
        
        /**
         * Get the file contents
         *
         * @param String fileName file to retrieve 
         * @return List List of lines
         */
        public static List getFileContentsFromDisk (String fileName)
        {
            List contents = new ArrayList();
          
            File theFile = getFileFromDisk( fileName );

            if (theFile != null && theFile.exists())
            {
                BufferedReader buffer = null;
                try
                {
                    buffer = new BufferedReader (new FileReader(theFile));
                    String line;
                    while((line = buffer.readLine()) !=null) 
                    {
                      contents.add(line);
                    } // end while
                    
                    mLog.info( "getFileContentsFromDisk read " + fileName);
                    
                } catch (IOException ioe) {
                    mLog.error(
                        "getFileContentsFromDisk IO exception"); 
                } finally {
                  if (buffer != null) {
                  try {
                    buffer.close();
                  } catch (IOException ioe) {
                    mLog.error(
                        "getFileContentsFromDisk IO exception");
                  } // end catch
                } // end if
              } // end finally
            }
            else
              mLog.error( "getFileContentsFromDisk could not read " + fileName);

            return( contents );
        } // end getFileContentsFromDisk
        
        /**
         * getFileFromDisk
         *
         * @param String fileName Requested file as presented from script.
         * @return File The file on disk.
         */
        public static File getFileFromDisk(String fileName)
        {
            String fullFileName;

            fullFileName = fileName;
            
            File theFile = new File ( fullFileName );
            
            return theFile;
        } // end getFileFromDisk
 
} // end class MFFileUtil
