/*
 * Resolves symbolic tokens to file paths and semaphore numbers read from the file named by the
 * FILEINFO environment variable. The first call to either lookup method triggers readFile, which
 * reads IIIDB and ACCTUNIT, then feeds each line to parseLine, which fills two static tables keyed
 * by token. Relative names are placed under the database directory and the first $ACCTUNIT is
 * replaced by the account unit. A failure to open or read the file ends the process with exit code
 * 1.
 */
package com.taltalix.local;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class Lookup
{
  //------------------------------------------------------------------------
  // constants
  //------------------------------------------------------------------------

  public final static String EPS_DTD_DIR = "datadir";
  public final static String DATADIR = "datadir";
  private final static String sVersion = "170%A% %G% %U%";

  //------------------------------------------------------------------------
  // data
  //------------------------------------------------------------------------

  private static boolean m_bInitialized = false;
  /**
   * Set from FILEINFO on first load unless already assigned.
   */
  private static String m_sFileName = null;
  private final static char cDelimiter = '|';

  private static String m_sDatabaseDirectory;
  private static String m_sAccountUnit;

  /**
   * Token to resolved path here, and token to semaphore number below; both are created by readFile
   * and filled by parseLine.
   */
  private static Hashtable m_shName = null;
  private static Hashtable m_nhSemaphore = null;


  //------------------------------------------------------------------------
  // public method definitions
  //------------------------------------------------------------------------

  /**
   * Lookup the filename given the token.
   *
   * @param sToken String - token
   * @return String - filename, or null if the token is unknown
   */
  public static String lookupName(String sToken)
  {
    if (!m_bInitialized)
    {
      readFile();
    }
    return (String)m_shName.get(sToken);
  } // lookupName(String)

  /**
   * Lookup the semaphore value given the token.
   *
   * @param sToken String - token
   * @return int - semaphore value
   */
  public static int lookupSemaphore(String sToken)
  {
    if (!m_bInitialized)
    {
      readFile();
    }
    // Unknown tokens, like entries whose semaphore field was not a number, report -1.
    Integer n = (Integer)m_nhSemaphore.get(sToken);
    if (n == null)
    {
      n = new Integer(-1);
    }

    return n.intValue();
  } // lookupSemaphore(String)

  //------------------------------------------------------------------------
  // private method definitions
  //------------------------------------------------------------------------

  private static void readFile()
  {
    // Set first so the file is read only once per process; later lookups use the tables as filled
    // here.
    m_bInitialized = true;
    m_shName = new Hashtable();
    m_nhSemaphore = new Hashtable();

    m_sDatabaseDirectory = Env.getEnv("IIIDB");
    m_sAccountUnit = Env.getEnv("ACCTUNIT");
    if (m_sFileName == null)
    {
      m_sFileName = Env.getEnv("FILEINFO");
    }

    if (m_sFileName == null)
    {
      System.err.println("FATAL ERROR:FILEINFO environment variable not set");
      System.exit(1);
      return;
    }

    if (m_sDatabaseDirectory == null)
    {
      System.err.println("FATAL ERROR:IIIDB environment variable not set");
      System.exit(1);
      return;
    }

    BufferedReader reader;
    try
    {
      reader = new BufferedReader(new FileReader(m_sFileName));
    }
    catch (FileNotFoundException e)
    {
      System.err.println(
          "FATAL ERROR:Can't open $FILEINFO=\'" + m_sFileName + "\'");
      System.exit(1);
      return;
    }

    String sLine;
    try
    {
      while ((sLine = reader.readLine()) != null)
      {
        parseLine(sLine);
      }
    }
    catch (IOException e)
    {
      System.err.println("LOOKUP:Bad read of file=\'" + m_sFileName + "\'");
      System.exit(1);
    }
    finally
    {
      if (reader != null) {
          try {
              reader.close();
          } catch (Exception ignore) {

          }
      }
    }
  } // readFile()

  /**
   * Parse a "token|name|semaphore" line and store its name and semaphore.
   *
   * @param sLine String
   */
  public static void parseLine(String sLine)
  {
    // Needs the tables and directory values set by readFile; lines shorter than two characters are
    // ignored.
    if (sLine == null || sLine.length() < 2)
    {
      return;
    }

    int nIndex1;
    // Each delimiter must exist and not be the last character, so "tok|name|" with no semaphore is
    // skipped; a leading '|' gives an empty token.
    if ((nIndex1 = sLine.indexOf(cDelimiter)) < 0 ||
        nIndex1 >= (sLine.length() - 1))
    {
      return;
    }

    int nIndex2;
    if ((nIndex2 = sLine.indexOf(cDelimiter, nIndex1 + 1)) < 0 ||
        nIndex2 >= (sLine.length() - 1))
    {
      return;
    }

    String sToken = sLine.substring(0, nIndex1);
    String sName = sLine.substring(nIndex1 + 1, nIndex2);
    // Everything after the second '|' is the semaphore, so "a|b|3|x" yields "3|x", which then
    // parses to -1.
    String sSemaphore = sLine.substring(nIndex2 + 1);

    // E.g. with IIIDB=/data, "opt/sysopt" becomes "/data/opt/sysopt", while "./x" and "/abs/x"
    // stay as written.
    if (sName.length() > 0 &&
        sName.charAt(0) != '.' &&
        sName.charAt(0) != '/')
    {
      sName = new String(m_sDatabaseDirectory + "/" + sName);
    }

    // Only the first $ACCTUNIT is replaced: with ACCTUNIT=07, "/data/$ACCTUNIT/log" becomes
    // "/data/07/log".
    if ((nIndex1 = sName.indexOf("$ACCTUNIT")) >= 0)
    {
      sName = new String(
          sName.substring(0, nIndex1) +
              m_sAccountUnit +
              sName.substring(nIndex1 + "$ACCTUNIT".length()));
    }

    int nSemaphore;
    try
    {
      nSemaphore = Integer.parseInt(sSemaphore);
    }
    catch (NumberFormatException e)
    {
      nSemaphore = -1;
    }

    // A repeated token overwrites the earlier path and semaphore.
    m_shName.put(sToken, sName);
    m_nhSemaphore.put(sToken, new Integer(nSemaphore));

  } // parseLine(String)

  //------------------------------------------------------------------------
  // test methods
  //------------------------------------------------------------------------

  private static void usage()
  {
    // Prints the supported command-line options to standard output.
    System.out.println("Usage:  java Lookup [options] filetoken");
    System.out.println("             -t  dumb canned test");
    System.out.println("             -s  include semaphore in return");
    System.out.println("             -V  be verbose in output");
    System.out.println("             -v  show version");
  } // usage()

} // Lookup
