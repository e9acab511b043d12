package com.taltalix.server.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/*******************************************************************************
 * This class is used to lookup the configuration filenames for unix
 * programs.  The environment variables used are 
 * 		"$IIIDB" - points to the home database directory
 * 		"$ACCTUNIT" - for accounting unit substitution
 *
 * All file lookups are done with the "Lookup.lookupName(tag)" call.
 * The "semaphore" value, which is used to manage shared access of the
 * file, is returned by "Lookup.lookupSemaphore(tag)".  Each filename
 * can have one "semaphore" value.  If two filenames have the same value,
 * only one of them can be accessed at a time.
 *
 * All file tags and filenames are specified in the "$FILEINFO" file,
 * and can be modified by setting a custom FILEINFO environment.
 ******************************************************************************/
public class Lookup
{
	public static final String EPS_DTD_DIR = "datadir";
	public static final String DATADIR = "datadir";
	private static final String sVersion = "170" +
			"@(#) Lookup.java 320.1@(#) 12/5/05 09:43:32";
	
	/**
	 * Set on the first lookup and never cleared, so the FILEINFO file and the IIIDB and ACCTUNIT
	 * values are read once per loaded class.
	 */
	private static boolean m_bInitialized = false;
	private static String m_sFileName = null;
	private static final char cDelimiter = '|';
	private static String m_sDatabaseDirectory;
	private static String m_sAccountUnit;
	private static Hashtable<String, String> m_shName = null;
	private static Hashtable<String, Integer> m_nhSemaphore = null;

	/***************************************************************************
	   s= Lookup.lookupName(sToken)
	   lookup the config file for a tag
	   	NOTE: This does NOT return the semaphore value.
	 **************************************************************************/
	public static String lookupName(String sToken)
	{
		// Returns null for a tag that no parsed line defined.
		readFile();
		return m_shName.get(sToken);
	}
	
	/***************************************************************************
	   s= Lookup.lookupSemaphore(sToken)
	   This method just returns the semaphore value
	 **************************************************************************/
	public static int lookupSemaphore(String sToken)
	{
		// A tag with no entry reports -1, the same value stored for an unparsable semaphore field.
		readFile();
		Integer n = m_nhSemaphore.get(sToken);
		if (n == null)
			n = new Integer(-1);
		return n.intValue();
	}

	/**************************************************************************
	  Lookup.readFile()
	 **************************************************************************/
	private static synchronized void readFile()
	{
		BufferedReader oBuf = null;
		
		// The flag is set before any check; every failure below ends the JVM with status 1, so no
		// caller goes on with partly filled tables.
		if (m_bInitialized)
			return;
		/* mark as initialized, the file is only read once */
		m_bInitialized = true;

		/* prepare the various lookup tables */
		if (m_shName == null)
			m_shName = new Hashtable<String, String>();
		if (m_nhSemaphore == null)
			m_nhSemaphore = new Hashtable<String, Integer>();

		/* setup all of the environment variables */   
		m_sDatabaseDirectory = Env.getEnv("IIIDB");
		m_sAccountUnit = Env.getEnv("ACCTUNIT");

		/* setup the parameter filename  */
		m_sFileName = Env.getEnv("FILEINFO");
		
		if (m_sFileName == null) {
			System.err.println("FATAL ERROR:FILEINFO environment variable not set");
			System.exit(1);
			return;
		}
		
		if (m_sDatabaseDirectory == null) {
			System.err.println("FATAL ERROR:IIIDB environment variable not set");
			System.exit(1);
			return;
		}


		/* okay, finally lets read the file  */
		try {
			oBuf = new BufferedReader(new FileReader(m_sFileName));
		}
		catch(FileNotFoundException oError) {
			System.err.println("FATAL ERROR:Can't open $FILEINFO='"+m_sFileName+"'");
			System.exit(1);
			return;
		}

		try {
			String sLine;	
			// Lines are independent; a tag repeated later in the file replaces the earlier name
			// and semaphore.
			while((sLine = oBuf.readLine()) != null)
				parseLine(sLine);
		}
		catch(IOException oError) {
			System.err.println("LOOKUP:Bad read of file='"+m_sFileName+"'");
			System.exit(1);
		}
		finally {
			if (oBuf != null)
			{
				try{	
					oBuf.close();
				}
				catch(Exception oError) {
				}
			}
		}
	}


	/**************************************************************************
	   Lookup.parseLine(sLine)
	   this routine parses any line in the file
	 **************************************************************************/
	private static	void parseLine(String sLine)
	{
		String sToken, sName, sSemaphore;
		int nSemaphore;

		if (sLine == null || sLine.length() < 2)
			return;
		
		int nIndex1, nIndex2;
		if ((nIndex1 = sLine.indexOf(cDelimiter)) < 0 || nIndex1 >= sLine.length() -1)
			return;
		if ((nIndex2 = sLine.indexOf(cDelimiter, nIndex1 + 1)) < 0 || nIndex2 >= sLine.length() -1)
			return;
		sToken = sLine.substring(0,nIndex1);
		sName = sLine.substring(nIndex1 + 1,nIndex2);
		sSemaphore = sLine.substring(nIndex2 + 1);

		/* relative names are under the database directory; substitute the accounting unit */
		if (sName.length() > 0 && sName.charAt(0) != '.' && sName.charAt(0) != '/')
		{
			// Names starting with '.' or '/' are kept as given; all others become relative to
			// IIIDB.
			sName = new String(m_sDatabaseDirectory + "/" + sName);
		}
		// Only the first $ACCTUNIT is replaced.
		if ((nIndex1 = sName.indexOf("$ACCTUNIT")) >= 0)
		{
			sName = new String(sName.substring(0,nIndex1) + 
				m_sAccountUnit + sName.substring(nIndex1 + "$ACCTUNIT".length()));
		}

		/* process the semaphore */
		try {
			nSemaphore = Integer.parseInt(sSemaphore);
		}
		catch (NumberFormatException oError) {
			nSemaphore = -1;
		}
		m_shName.put(sToken,sName);
		m_nhSemaphore.put(sToken, new Integer(nSemaphore));
	}

	/**************************************************************************
	   Lookup.usage()
	   This method outputs the usage of the application
	 **************************************************************************/
	private static void usage()
	{
		System.out.println("Usage:  java Lookup [options] filetoken");
		System.out.println("             -t  dumb canned test");
		System.out.println("             -s  include semaphore in return");
		System.out.println("             -V  be verbose in output");
		System.out.println("             -v  show version");
	}
}
