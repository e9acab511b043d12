package com.taltalix;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads the FILEINFO dictionary and looks up file names and
 * semaphores by token.
 */
public class Lookup
{

    // Constants:
    public static final String EPS_DTD_DIR = "datadir";
    /**
     * Alias of EPS_DTD_DIR; both names hold the same value.
     */
    public static final String DATADIR = EPS_DTD_DIR;
    private static final String sVersion = "170@(#) Lookup.java 320.1@(#) 12/5/05 09:43:32";

    // Fields:
    private static boolean m_bInitialized = false;
    /**
     * Read from FILEINFO only while null, so a later readFile keeps the first file name.
     */
    private static String m_sFileName = null;
    private static final char cDelimiter = '|';

    private static String m_sDatabaseDirectory;
    private static String m_sAccountUnit;
    private static Hashtable m_shName = null;
    private static Hashtable m_nhSemaphore = null;

    // Access Methods:
    public static String lookupName(String sToken) {if (!m_bInitialized) readFile(); return (String)m_shName.get(sToken); }

    /** Returns semaphore value, or -1 if none. */
    public static int lookupSemaphore(String sToken)
    {
        // The first lookup loads the file. readFile exits the process if the environment or the
        // file is missing.
        if (!m_bInitialized) readFile();
        Integer n = (Integer)m_nhSemaphore.get(sToken);

        // Unknown tokens and unparsable semaphore fields both yield -1.
        if (n == null) n = new Integer(-1);
        return n.intValue();
    }

    /**
     *  Reads the dictionary file pointed to by FILEINFO env variable...
     *
     * <br>m_sDatabaseDirectory   ; Uses IIIDB env
     * <br>m_sFileName            ; Uses FILEINFO env
     * <br>m_sAccountUnit         ; Uses ACCTUNIT env
     */
    public static void readFile()
    {

        // Each call builds new tables, so calling readFile again drops entries from the earlier
        // read.
        m_bInitialized = true;

        m_shName = new Hashtable();
        m_nhSemaphore = new Hashtable();

        m_sDatabaseDirectory = Env.getEnv("IIIDB");
        m_sAccountUnit = Env.getEnv("ACCTUNIT");

        if (m_sFileName == null) m_sFileName = Env.getEnv("FILEINFO");

        // Each fatal condition exits with status 1.
        if (m_sFileName == null) { System.err.println("FATAL ERROR:FILEINFO environment variable not set"); System.exit(1); return; }
        if (m_sDatabaseDirectory == null) { System.err.println("FATAL ERROR:IIIDB environment variable not set"); System.exit(1); return; }

        BufferedReader reader;

        try { reader = new BufferedReader(new FileReader(m_sFileName)); }
        catch(FileNotFoundException e) { System.err.println("FATAL ERROR:Can't open $FILEINFO='" + m_sFileName + "'"); System.exit(1); return; }

        try {
 		    String sLine;

 		    // Scan dictionary file ...
 		    while ( (sLine = reader.readLine()) != null )
 		    {
 			    // parseLine skips malformed lines without any message.
 			    parseLine(sLine);
 		    }
        }
        catch(IOException e) { System.err.println("LOOKUP:Bad read of file='" + m_sFileName + "'"); System.exit(1); }
        finally { try { reader.close(); } catch(IOException e2) { } }
    }

    /**
     *  Reads a FILEINFO dictionary line of the form
     *  token|name|semaphore into the hash tables.
     *  Relative names are prefixed with the IIIDB directory and
     *  $ACCTUNIT is replaced with the ACCTUNIT env value.
     */
    public static void parseLine( String sLine )
    {
        if (sLine == null) return;
        if (sLine.length() < 2) return;

        int nIndex1;
        // A line needs two delimiters with text after each. "a|b|" is rejected, while "a||3" is
        // accepted with an empty name.
        if ((nIndex1 = sLine.indexOf(cDelimiter)) < 0) return; // bad
        if (nIndex1 >= sLine.length() - 1 ) return; // bad

        int nIndex2;
        if ((nIndex2 = sLine.indexOf(cDelimiter, nIndex1 + 1 )) < 0) return; // bad
        if (nIndex2 >= sLine.length() - 1 ) return; // bad

        // Extract the 3 fields: Token, Name, Semaphore using the 2 delimiters
        String sToken     = sLine.substring( 0, nIndex1 );
        // Names starting with '/' or '.' stay as given. Others get the IIIDB prefix, so "x/y" with
        // IIIDB "/d" becomes "/d/x/y".
        String sName      = sLine.substring( nIndex1 + 1, nIndex2 );
        // Everything after the second delimiter is the semaphore, so a third '|' makes it
        // unparsable and it becomes -1.
        String sSemaphore = sLine.substring( nIndex2 + 1 );

        // Relative name: prefix with the IIIDB directory
        if (sName.length() > 0 && sName.charAt(0) != '.' && sName.charAt(0) != '/')
        {  sName = new String( m_sDatabaseDirectory + "/" + sName ); }

        // Modify SubString=$ACCTUNIT to match Env var
        if ((nIndex1 = sName.indexOf("$ACCTUNIT")) >= 0)
        {
            // 9 is the length of "$ACCTUNIT", and only the first occurrence is replaced.
            sName = new String( sName.substring(0, nIndex1) + m_sAccountUnit + sName.substring( nIndex1 + 9 ) );
        }

        int nSemaphore;
        try { nSemaphore = Integer.parseInt(sSemaphore); }
        catch (NumberFormatException e) { nSemaphore = -1; }

        // A repeated token overwrites the earlier line's name and semaphore.
        m_shName.put(sToken, sName);
        m_nhSemaphore.put(sToken, new Integer(nSemaphore));
    }

    /** Prints the command line usage. */
    private static void usage()
    {
        System.out.println("Usage:  java Lookup [options] filetoken");
    	System.out.println("             -t  dumb canned test"                                             );
    	System.out.println("             -s  include semaphore in return"                                  );
    	System.out.println("             -V  be verbose in output"                                         );
    	System.out.println("             -v  show version"                                                 );
    }
}
