/*
 * Holds the self-checkout station's display settings as fields of one shared instance: prompt,
 * status and tooltip texts, image file names, colours, screen size, timeouts, font size and a
 * barcode-only flag. The first getInstance call runs the private constructor, which fetches the
 * options file from the server as a Vector of lines. convertVectorToHashTable turns those lines
 * into a key-to-value table, and loadPreferencesValues overwrites each field whose key is present,
 * so a missing key keeps the field's initial value. lockFile, unlockFile and saveFileToServer each
 * send one request naming the same options file, and each counts as successful only when the
 * response status is exactly "ok".
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Most fields are package-private and mutable, so other classes read them directly from the
 * instance returned by getInstance rather than through getters.
 */
public class SCOPreferences
{
	/**
	 * Each String field from here down to ICON_STARTOVER is a default that loadPreferencesValues
	 * replaces when the server table has a key spelled exactly like the field name.
	 */
	String APP_TITLE = "Millennium Self Check Out Station";
	/**
	 * The concatenation runs once, at construction, with the default APP_TITLE, so a
	 * server-supplied APP_TITLE does not change this question unless APP_EXIT_QUESTION is also
	 * supplied.
	 */
	String APP_EXIT_QUESTION	= "Are you sure you want to exit " +
								  APP_TITLE + "?";
	String APP_NOT_SETUP = "Product has not been properly setup or " +
						   "purchased, Exiting ...";
	String SCAN_PATRON			= "Please Scan Your Library Card";
	String SCAN_RETRY_PATRON	= "Please Re-Scan Your Library Card";
	String KEY_PIN				= "Please enter your PIN";
	String NEW_PIN				= "Please enter your new PIN";
	String NEW_PIN_AGAIN		= "Please enter your new PIN again";
	String NO_PIN_MATCH			= "The PINs do not match.  Please enter your new PIN " +
								  "again";
	String SCAN_ITEM			= "Please Scan Your Item";
	String SCAN_RETRY_ITEM		= "Please Re-Scan Your Item";
	String SCAN_RETRY_NEXTITEM	= "Please Re-Scan Your Item";
	String SCAN_NEXTITEM		= "Please Scan Your Next Item";
	String SCAN_ERROR			= "Scan Error, Please Start Over Again";
	String SCAN_DONE			= "Thank you for your visit";
	String STATUS_PATRON				= "Welcome to Millennium Self Check Out. Please Scan Your Library Card";
	String STATUS_PATRONOK				= "Library Card Scanned OK";
	String STATUS_PIN					= "Card Scanned OK.  Please enter your PIN";
	String STATUS_NEWPIN				= "Card Scanned OK.  A PIN needs to be attached to your record.  Please enter the PIN you want to use";
	String STATUS_NEWPINAGAIN			= "Please enter your new PIN again";
	String STATUS_NOPINMATCH			= "The PINs do not match.  Please enter your new PIN again";
	String STATUS_ITEM					= "Card Scanned OK. Please Scan Your Item Now";
	String STATUS_NEXTITEM				= "Item Scanned OK. Please Scan the Next Book's bar code Now or Click on the Done button to Complete your Check Out";
	String STATUS_ITEMOK				= "Item Scanned OK";
	String STATUS_RETRY_PATRON			= "Error: A problem has occured scanning your libary Card.  Please retry or see a librarian";
	String STATUS_RETRY_ITEM			= "Error: A problem has occured scanning your item, please retry or see a librarian";
	String STATUS_RETRY_NEXTITEM		= "Unable To Read Item, Please Retry or press Done to Complete your Checkout";
	String STATUS_ERROR					= "Error, Please Start Over Again";
	String STATUS_DONE					= "item(s) checked out.";
	String STATUS_TIME_OUT				= "Timing out in: ";
	String STATUS_TIMINGOUT_PATRON		= "Please see a librarian if you are having continued problems with scanning your card.";
	String STATUS_TIMINGOUT_PIN			= "Please see a librarian if you are having continued problems with entering your PIN.";
	String STATUS_TIMINGOUT_NEWPIN		= "Please see a librarian if you are having continued problems with entering your new PIN.";
	String STATUS_TIMINGOUT_NEWPINAGAIN = "Please see a librarian if you are having continued problems with entering your new PIN.";
	String STATUS_TIMINGOUT_NOPINMATCH	= "Please see a librarian if you are having continued problems with entering your PIN.";
	String STATUS_TIMINGOUT_ITEM		= "Please Scan In Your Selection Immediately. If " +
										  "your item is not available,Click on the Start " +
										  "Over button or let the time expire.";
	String STATUS_TIMINGOUT_NEXTITEM	= "Please Scan In Your Next Item or Click Done. If " +
										  "time expires, your currently selected items " +
										  "will be automatically checked out to you.";
	String TOOLTIP_WELCOME = "Welcome to Millennium Self Check Out";
	String TOOLTIP_PATRON = "Please Swipe or Scan Your Library Card";
	String TOOLTIP_PIN = "Please enter your PIN";
	String TOOLTIP_NEWPIN = "Please enter your new PIN";
	String TOOLTIP_NEWPINAGAIN = "Please enter your new PIN again";
	String TOOLTIP_NOPINMATCH = "Please enter your new PIN";
	String TOOLTIP_ITEM = "Please Scan or Swipe The Material You wish To Borrow";
	String TOOLTIP_NEXTITEM = "Please Scan the Next Item You Wish to CheckOut or Press DONE";
	String TOOLTIP_RETRY_PATRON = "Problem with Scanner or Bar Code. Please Try Again";
	String TOOLTIP_RETRY_ITEM = "Problem with Scanner or Bar Code. Please Try Again";
	String TOOLTIP_RETRY_NEXTITEM = "Problem with Scanner or Bar Code. Please Try Again";
	String TOOLTIP_TIMING_OUT = "Timing out. Click Done or Scan another item";
	String TOOLTIP_DONE = "You have successfully Checked out your items.";
	String TOOLTIP_STARTOVER = "Click here to start over ...";
	String COPYRIGHT_INFO = "Copyright 2000-2002 Example Library Systems Corp.";
	String ICON_SCAN_PATRON				= "scoscanpatron.gif";
	String ICON_SCAN_ITEM				= "scoscanitem.gif";
	String ICON_KEY_PIN					= "scokeypinicon.gif";
	String ICON_NEW_PIN					= "sconewpin.gif";
	String ICON_NEW_PIN_AGAIN			= "sconewpinagain.gif";
	String ICON_NO_PIN_MATCH			= "sconopinmatch.gif";
	String ICON_STATUS_SCANPATRON		= "scogreenlight.jpg";
	String ICON_STATUS_RETRY			= "scoredlight.jpg";
	String ICON_STATUS_COMPLETED		= "happyfacesquare.jpg";
	String ICON_STATUS_SCANNEXTITEM		= "scogreenlight.jpg";
	String ICON_STATUS_TIMINGOUT		= "scogreenlight.gif";
	String ICON_WELCOME					= "scomillogo.jpg";
	String ICON_MILLENNIUM				= "millennium.gif";
	String ICON_DONE					= "scofinished.gif";
	String ICON_STARTOVER				= "scostartover.gif";
	// Colours are loaded using RGB values.
	public Color BACKGROUNDCOLOR = Color.darkGray;
	public Color FOREGROUNDCOLOR = Color.white;
	/**
	 * The scan colours start as dark gray on white here, but the fallback in loadPreferencesValues
	 * sets them to white and black, so after a load with bad or missing scan colour keys they
	 * differ from these initial values.
	 */
	public Color BACKGROUNDCOLOR_SCAN = Color.darkGray;
	public Color FOREGROUNDCOLOR_SCAN = Color.white;
	public Color TIMERCOLOR = Color.yellow;
	/**
	 * loadPreferencesValues always reassigns this, even when no SCREEN_SIZE key exists, so 800x600
	 * only lasts until a load succeeds.
	 */
	public Dimension SCREEN_SIZE = new Dimension(800,600);
	/**
	 * Loading can only turn this off: only the exact value "false" changes it, and no key sets it
	 * back to true.
	 */
	public boolean IS_BARCODE_ONLY = true;
	/**
	 * These labels are final and are not read from the server table, so they cannot be changed
	 * through the options file.
	 */
	final String LABEL_DONE = "Done";
	final String LABEL_RETRY = "Retry";
	final String LABEL_STARTOVER = "Start Over";
	/**
	 * MAX_TIMEOUT is not among the keys loadPreferencesValues reads, unlike the four timeouts
	 * below it.
	 */
	int MAX_TIMEOUT = 600000;
	int FIRST_WARNING_TIMEOUT = 60000;
	int SECOND_FINAL_TIMEOUT = 30000;
	int DONE_TIMEOUT = 3000;
	int EXIT_TIMEOUT = 10000;
	int FONT_SIZE = 14;
	/**
	 * Stays null until the first getInstance call or a non-null setInstance argument fills it.
	 */
	private static SCOPreferences m_TheOneInstance;
	static
	{
		m_TheOneInstance = null;
	}
	/**
	 * A value containing LISTBEGIN starts a list whose following lines are collected until a line
	 * equal to LISTEND.
	 */
	public static String LISTBEGIN = "__listbegin__";
	public static String LISTEND = "__listend__";
	/**
	 * Lines between these markers are each wrapped in a mesglist before being stored.
	 */
	public static String MESGLISTBEGIN = "__mesglistbegin__";
	public static String MESGLISTEND = "__mesglistend__";

	public static String HEXBEGIN = "__hexbegin__";
	public static String HEXEND = "__hexend__";

	public static String POSTPROTOCOLSEPERATOR = "\n";
	/**
	 * convertVectorToHashTable skips a line exactly equal to POSTBEGIN and stops at a line exactly
	 * equal to POSTEND, so neither is stored as a key.
	 */
	public static String POSTBEGIN = "begin=";
	public static String POSTEND = "end=";


	public static String GETPROTOCOLSEPERATOR = "&";
	public static String GETBEGIN = "?";
	public static String GETEND = "";

	/**
	 * Splits key from value at its first occurrence in a line; in a list header it also separates
	 * the marker from the element count.
	 */
	private static final String FIELD_DELIMITER = "=";
	
	/**
	 * Sent as the file name in the lock, unlock, load and save requests, so all four act on the
	 * same server file.
	 */
	private static final String SCO_OPTIONS_FILE = "milsco_options";
	//Vector of icons
	Vector icons;
	/**
	 * Private so instances come only from getInstance; the server fetch happens inside
	 * construction, so the first getInstance call waits on the network.
	 */
	private SCOPreferences()
	{
		// Load the options from the server
		loadFileFromServer();
	}

	/**
	* Gets the singleton for this class.
	*
	* @return SCOPreferences
	*/
	public static SCOPreferences getInstance()
	{
		// Creates and loads the instance only on the first call; later calls return that same
		// object, including one installed through setInstance.
		if(m_TheOneInstance==null)
		{
			m_TheOneInstance = new SCOPreferences();
		}
		return m_TheOneInstance;
	}

	/**
	* Sets the "singleton" instance of the
	* SCOPreferences. This replaces the SCOPreferences
	* instance that was created.
	*
	* @param options The new instance about to become the current instance
	* @return The current SCOPreferences object
	*/
	public static SCOPreferences setInstance(SCOPreferences options)
	{
		// Sanity check
		if(options != null)
			m_TheOneInstance = options;
		// A null argument is ignored, so the existing instance, possibly still null, is returned
		// unchanged.
		return m_TheOneInstance;
	}


	/**
	 * Locks the file for editing on the server. An error
	 * message is displayed if the file cannot be locked
	 * because another user is editing the file
	 * @return true if the lock was obtained
	 */
	public synchronized boolean lockFile(Component parent)
	{
		milstring mStrings = milstring.getInstance();

		milproto mp = new milproto(1);
		milproto.Request req = new milproto.Request("lockfile");

		req.put("filename",SCO_OPTIONS_FILE);
		Map response = mp.sendPost(req);

		String status = (String)response.get("status");

		// Only the exact status "ok" counts; a missing status or any other value shows an error
		// dialog over parent and returns false.
		if(status!=null&&status.equals("ok"))
		{
			return true; // ok to edit
		}
		else
		{
			milmsgbox errorDlg = new milmsgbox("Error");
			errorDlg.addMessage(
				mStrings.format("Another user is modifying the %0 file.",
				"Self Checkout options"));
			errorDlg.showDialog(parent);
			return false; // Fail
		}
	}
	/**
	* Removes the lock on the file on the server. An error
	* message is displayed if the lock cannot be removed.
	* @return true if the lock was removed
	*/
	public synchronized boolean unlockFile(Component parent)
	{
		milstring mStrings = milstring.getInstance();

		milproto mp = new milproto(1);
		milproto.Request req = new milproto.Request("unlockfile");

		req.put("filename",SCO_OPTIONS_FILE);
		Map response = mp.sendPost(req);

		String status = (String)response.get("status");

		// Same status rule as lockFile: anything but "ok" reports the lock as not removed and
		// returns false.
		if(status!=null&&status.equals("ok"))
		{
			return true; // unlocked
		}
		else
		{
			milmsgbox errorDlg = new milmsgbox("Error");
			errorDlg.addMessage(
				mStrings.format("Could not remove lock on the %0 file.",
				"Self Checkout options"));
			errorDlg.showDialog(parent);
			return false; // Fail
		}
	}
	/**
	 * Loads file from server
	 */
	private synchronized void loadFileFromServer()
	{
		milproto mp = new milproto();
		milproto.Request req = new milproto.Request("getmilscooptions");
		// The options are fetched with sendGet, while lockFile, unlockFile and saveFileToServer
		// use sendPost.
		Map response = mp.sendGet(req);

		String status = (String)response.get("status");

		if(status!=null&&status.equals("ok"))
		{
			// The server reply is expected to hold the options under "file" as a Vector of String
			// lines.
			Vector lines = (Vector)response.get("file");
			if(lines==null)
			{
				System.err.println("SCOPreferences:No 'file' in server response");
				return;
			}
			Hashtable htPreferences = new Hashtable();
			htPreferences = convertVectorToHashTable(lines);
			if ( htPreferences == null )
			{
				System.err.println("SCOPreferences:Converting Vector to Hashtable returned null");
				return;
			}
			// Reached only after the status check and the null check pass; on either early return
			// every field keeps its initial value.
			loadPreferencesValues(htPreferences);
			return;
		}
		else
		{
			// A failed load only prints to stderr, so the instance is still created and used with
			// its defaults.
			System.err.println("SCOPreferences:Couldn't load file " + SCO_OPTIONS_FILE +
				" from server with status " + (status==null?"null":status));
		}
	}// End of Method
	/**
	 * Applies a table from convertVectorToHashTable to the fields, and is public so callers can
	 * apply other tables too. Each text key is read as a String, so it must hold a plain value,
	 * not a list. A key that is absent leaves its field as it was.
	 */
	public void loadPreferencesValues(Hashtable htPref)
	{
		// Load all the strings
		if ( htPref.get("APP_TITLE") != null )
			APP_TITLE = (String)htPref.get("APP_TITLE");
		if ( htPref.get("APP_EXIT_QUESTION") != null )
			APP_EXIT_QUESTION = (String)htPref.get("APP_EXIT_QUESTION");
		if ( htPref.get("APP_NOT_SETUP") != null )
			APP_NOT_SETUP = (String)htPref.get("APP_NOT_SETUP");
		// Icon names
		if ( htPref.get("ICON_SCAN_PATRON") != null )
			ICON_SCAN_PATRON = (String)htPref.get("ICON_SCAN_PATRON");
		if ( htPref.get("ICON_KEY_PIN") != null )
			ICON_KEY_PIN = (String)htPref.get("ICON_KEY_PIN");
		if ( htPref.get("ICON_NEW_PIN") != null )
			ICON_NEW_PIN = (String)htPref.get("ICON_NEW_PIN");
		if ( htPref.get("ICON_NEW_PIN_AGAIN") != null)
			ICON_NEW_PIN_AGAIN = (String)htPref.get("ICON_NEW_PIN_AGAIN");
		if ( htPref.get("ICON_NO_PIN_MATCH") != null )
			ICON_NO_PIN_MATCH = (String)htPref.get("ICON_NO_PIN_MATCH");
		if ( htPref.get("ICON_MILLENNIUM") != null )
			ICON_MILLENNIUM = (String)htPref.get("ICON_MILLENNIUM");
		if ( htPref.get("ICON_SCAN_ITEM") != null )
			ICON_SCAN_ITEM = (String)htPref.get("ICON_SCAN_ITEM");
		if ( htPref.get("ICON_STATUS_SCANPATRON") != null )
			ICON_STATUS_SCANPATRON = (String)htPref.get("ICON_STATUS_SCANPATRON");
		if ( htPref.get("ICON_STATUS_RETRY") != null )
			ICON_STATUS_RETRY = (String)htPref.get("ICON_STATUS_RETRY");
		if ( htPref.get("ICON_STATUS_COMPLETED") != null )
			ICON_STATUS_COMPLETED = (String)htPref.get("ICON_STATUS_COMPLETED");
		if ( htPref.get("ICON_STATUS_SCANNEXTITEM") != null )
			ICON_STATUS_SCANNEXTITEM = (String)htPref.get("ICON_STATUS_SCANNEXTITEM");
		if ( htPref.get("ICON_STATUS_TIMINGOUT") != null )
			ICON_STATUS_TIMINGOUT = (String)htPref.get("ICON_STATUS_TIMINGOUT");
		if ( htPref.get("ICON_WELCOME") != null )
			ICON_WELCOME = (String)htPref.get("ICON_WELCOME");
		if ( htPref.get("ICON_DONE") != null )
			ICON_DONE = (String)htPref.get("ICON_DONE");
		if ( htPref.get("ICON_STARTOVER") != null )
			ICON_STARTOVER = (String)htPref.get("ICON_STARTOVER");
		if ( htPref.get("SCAN_PATRON") != null )
			SCAN_PATRON = (String)htPref.get("SCAN_PATRON");
		if ( htPref.get("SCAN_RETRY_PATRON") != null )
			SCAN_RETRY_PATRON = (String)htPref.get("SCAN_RETRY_PATRON");
		if ( htPref.get("KEY_PIN") != null )
			KEY_PIN = (String)htPref.get("KEY_PIN");
		if ( htPref.get("NEW_PIN") != null )
			NEW_PIN = (String)htPref.get("NEW_PIN");
		if ( htPref.get("NEW_PIN_AGAIN") != null )
			NEW_PIN_AGAIN = (String)htPref.get("NEW_PIN_AGAIN");
		if ( htPref.get("NO_PIN_MATCH") != null )
			NO_PIN_MATCH = (String)htPref.get("NO_PIN_MATCH");
		if ( htPref.get("SCAN_ITEM") != null )
			SCAN_ITEM = (String)htPref.get("SCAN_ITEM");
		if ( htPref.get("SCAN_RETRY_ITEM") != null )
			SCAN_RETRY_ITEM = (String)htPref.get("SCAN_RETRY_ITEM");
		if ( htPref.get("SCAN_RETRY_NEXTITEM") != null )
			SCAN_RETRY_NEXTITEM = (String)htPref.get("SCAN_RETRY_NEXTITEM");
		if ( htPref.get("SCAN_NEXTITEM") != null )
			SCAN_NEXTITEM = (String)htPref.get("SCAN_NEXTITEM");
		if ( htPref.get("SCAN_ERROR") != null )
			SCAN_ERROR = (String)htPref.get("SCAN_ERROR");
		if ( htPref.get("SCAN_DONE") != null )
			SCAN_DONE = (String)htPref.get("SCAN_DONE");
		if ( htPref.get("STATUS_PATRON") != null )
			STATUS_PATRON = (String)htPref.get("STATUS_PATRON");
		if ( htPref.get("STATUS_PATRONOK") != null )
			STATUS_PATRONOK = (String)htPref.get("STATUS_PATRONOK");
		if ( htPref.get("STATUS_PIN") != null )
			STATUS_PIN = (String)htPref.get("STATUS_PIN");
		if ( htPref.get("STATUS_NEWPIN") != null )
			STATUS_NEWPIN = (String)htPref.get("STATUS_NEWPIN");
		if ( htPref.get("STATUS_NEWPINAGAIN") != null )
			STATUS_NEWPINAGAIN = (String)htPref.get("STATUS_NEWPINAGAIN");
		if ( htPref.get("STATUS_NOPINMATCH") != null )
			STATUS_NOPINMATCH = (String)htPref.get("STATUS_NOPINMATCH");
		if ( htPref.get("STATUS_ITEM") != null )
			STATUS_ITEM = (String)htPref.get("STATUS_ITEM");
		if ( htPref.get("STATUS_NEXTITEM") != null )
			STATUS_NEXTITEM = (String)htPref.get("STATUS_NEXTITEM");
		if ( htPref.get("STATUS_ITEMOK") != null )
			STATUS_ITEMOK = (String)htPref.get("STATUS_ITEMOK");
		if ( htPref.get("STATUS_RETRY_PATRON") != null )
			STATUS_RETRY_PATRON = (String)htPref.get("STATUS_RETRY_PATRON");
		if ( htPref.get("STATUS_RETRY_ITEM") != null )
			STATUS_RETRY_ITEM = (String)htPref.get("STATUS_RETRY_ITEM");
		if ( htPref.get("STATUS_RETRY_NEXTITEM") != null )
			STATUS_RETRY_NEXTITEM	= (String)htPref.get("STATUS_RETRY_NEXTITEM");
		if ( htPref.get("STATUS_ERROR") != null )
			STATUS_ERROR = (String)htPref.get("STATUS_ERROR");
		if ( htPref.get("STATUS_DONE") != null )
			STATUS_DONE	= (String)htPref.get("STATUS_DONE");
		if ( htPref.get("STATUS_TIME_OUT") != null )
			STATUS_TIME_OUT	= (String)htPref.get("STATUS_TIME_OUT");
		if ( htPref.get("STATUS_TIMINGOUT_PATRON") != null )
			STATUS_TIMINGOUT_PATRON	= (String)htPref.get("STATUS_TIMINGOUT_PATRON");
		if ( htPref.get("STATUS_TIMINGOUT_PIN") != null )
			STATUS_TIMINGOUT_PIN = (String)htPref.get("STATUS_TIMINGOUT_PIN");
		if ( htPref.get("STATUS_TIMINGOUT_NEWPIN") != null )
			STATUS_TIMINGOUT_NEWPIN	= (String)htPref.get("STATUS_TIMINGOUT_NEWPIN");
		if ( htPref.get("STATUS_TIMINGOUT_NEWPINAGAIN") != null )
			STATUS_TIMINGOUT_NEWPINAGAIN	= (String)htPref.get("STATUS_TIMINGOUT_NEWPINAGAIN");
		if ( htPref.get("STATUS_TIMINGOUT_NOPINMATCH") != null )
			STATUS_TIMINGOUT_NOPINMATCH	 = (String)htPref.get("STATUS_TIMINGOUT_NOPINMATCH");
		if ( htPref.get("STATUS_TIMINGOUT_ITEM") != null )
			STATUS_TIMINGOUT_ITEM = (String)htPref.get("STATUS_TIMINGOUT_ITEM");
		if ( htPref.get("STATUS_TIMINGOUT_NEXTITEM") != null )
			STATUS_TIMINGOUT_NEXTITEM = (String)htPref.get("STATUS_TIMINGOUT_NEXTITEM");
		if ( htPref.get("TOOLTIP_WELCOME") != null )
			TOOLTIP_WELCOME = (String)htPref.get("TOOLTIP_WELCOME");
		if ( htPref.get("TOOLTIP_PATRON") != null )
			TOOLTIP_PATRON = (String)htPref.get("TOOLTIP_PATRON");
		if ( htPref.get("TOOLTIP_PIN") != null )
			TOOLTIP_PIN = (String)htPref.get("TOOLTIP_PIN");
		if ( htPref.get("TOOLTIP_NEWPIN") != null )
			TOOLTIP_NEWPIN = (String)htPref.get("TOOLTIP_NEWPIN");
		if ( htPref.get("TOOLTIP_NEWPINAGAIN") != null )
			TOOLTIP_NEWPINAGAIN = (String)htPref.get("TOOLTIP_NEWPINAGAIN");
		if ( htPref.get("TOOLTIP_NOPINMATCH") != null )
			TOOLTIP_NOPINMATCH = (String)htPref.get("TOOLTIP_NOPINMATCH");
		if ( htPref.get("TOOLTIP_ITEM") != null )
			TOOLTIP_ITEM = (String)htPref.get("TOOLTIP_ITEM");
		if ( htPref.get("TOOLTIP_NEXTITEM") != null )
			TOOLTIP_NEXTITEM = (String)htPref.get("TOOLTIP_NEXTITEM");
		if ( htPref.get("TOOLTIP_RETRY_PATRON") != null )
			TOOLTIP_RETRY_PATRON = (String)htPref.get("TOOLTIP_RETRY_PATRON");
		if ( htPref.get("TOOLTIP_RETRY_ITEM") != null )
			TOOLTIP_RETRY_ITEM = (String)htPref.get("TOOLTIP_RETRY_ITEM");
		if ( htPref.get("TOOLTIP_RETRY_NEXTITEM") != null )
			TOOLTIP_RETRY_NEXTITEM = (String)htPref.get("TOOLTIP_RETRY_NEXTITEM");
		if ( htPref.get("TOOLTIP_TIMING_OUT") != null )
			TOOLTIP_TIMING_OUT = (String)htPref.get("TOOLTIP_TIMING_OUT");
		if ( htPref.get("TOOLTIP_DONE") != null )
			TOOLTIP_DONE = (String)htPref.get("TOOLTIP_DONE");
		if ( htPref.get("TOOLTIP_STARTOVER") != null )
			TOOLTIP_STARTOVER = (String)htPref.get("TOOLTIP_STARTOVER");
		if ( htPref.get("COPYRIGHT_INFO") != null )
			COPYRIGHT_INFO = (String)htPref.get("COPYRIGHT_INFO");


		// String values of integers

		if ( htPref.get("FIRST_WARNING_TIMEOUT") != null )
			FIRST_WARNING_TIMEOUT = Integer.parseInt((String)htPref.get("FIRST_WARNING_TIMEOUT"));
		// These timeouts, like FIRST_WARNING_TIMEOUT above, must parse as decimal ints; a
		// non-numeric value throws NumberFormatException out of this method, and the fields after
		// it stay unloaded.
		if ( htPref.get("SECOND_FINAL_TIMEOUT") != null )
			SECOND_FINAL_TIMEOUT = Integer.parseInt((String)htPref.get("SECOND_FINAL_TIMEOUT"));
		if ( htPref.get("DONE_TIMEOUT") != null )
			DONE_TIMEOUT = Integer.parseInt((String)htPref.get("DONE_TIMEOUT"));
		if ( htPref.get("EXIT_TIMEOUT") != null )
			EXIT_TIMEOUT = Integer.parseInt((String)htPref.get("EXIT_TIMEOUT"));
		// Screen Size
		String screenSize = (String)htPref.get("SCREEN_SIZE");
		// Starts from the real screen size, then only the three known names override it: "XVGA"
		// gives 1024x768, while "HD" or any other unknown name falls back to the screen size.
		SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
		if ( screenSize != null )
		{
			if ( screenSize.equals("VGA") )
				SCREEN_SIZE = new Dimension(640,480);
			else if ( screenSize.equals("SVGA") )
				SCREEN_SIZE = new Dimension(800,600);
			else if ( screenSize.equals("XVGA") )
				SCREEN_SIZE = new Dimension(1024,768);
			else
				SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
		}
		//COLORS Need to be handled as Ints
		try
		{
			// A missing key makes Integer.parseInt(null) throw NumberFormatException, so one
			// absent or bad component resets all three colours to the fallback. A number outside
			// 0..255 instead makes the Color constructor throw IllegalArgumentException, which
			// this catch does not handle.
			int clr_red = Integer.parseInt((String)htPref.get("BACKGROUNDCOLOR_RED"));
			int clr_green = Integer.parseInt((String)htPref.get("BACKGROUNDCOLOR_GREEN"));
			int clr_blue = Integer.parseInt((String)htPref.get("BACKGROUNDCOLOR_BLUE"));
			this.BACKGROUNDCOLOR = new Color(clr_red, clr_green,clr_blue);
			clr_red = Integer.parseInt((String)htPref.get("FOREGROUNDCOLOR_RED"));
			clr_green = Integer.parseInt((String)htPref.get("FOREGROUNDCOLOR_GREEN"));
			clr_blue = Integer.parseInt((String)htPref.get("FOREGROUNDCOLOR_BLUE"));
			this.FOREGROUNDCOLOR = new Color(clr_red,clr_green,clr_blue);
			clr_red = Integer.parseInt((String)htPref.get("TIMERCOLOR_RED"));
			clr_green = Integer.parseInt((String)htPref.get("TIMERCOLOR_GREEN"));
			clr_blue = Integer.parseInt((String)htPref.get("TIMERCOLOR_BLUE"));
			this.TIMERCOLOR	= new Color(clr_red,clr_green,clr_blue);
			}
		catch (NumberFormatException e)
		{
			// All three colours are reset here, including any already built before the failing
			// key.
			System.out.println("Using Default values for screen colors ...");
			this.BACKGROUNDCOLOR = Color.darkGray;
			this.FOREGROUNDCOLOR = Color.white;
			this.TIMERCOLOR = Color.yellow;
		}

		// SCAN TAB Colors
		//Need to be handled as Ints
		try
		{
			// Handled separately from the main colours, so a bad scan colour key does not reset
			// the background, foreground or timer colours.
			int clr_red = Integer.parseInt((String)htPref.get("BACKGROUNDCOLOR_SCAN_RED"));
			int clr_green = Integer.parseInt((String)htPref.get("BACKGROUNDCOLOR_SCAN_GREEN"));
			int clr_blue = Integer.parseInt((String)htPref.get("BACKGROUNDCOLOR_SCAN_BLUE"));
			this.BACKGROUNDCOLOR_SCAN = new Color(clr_red, clr_green,clr_blue);
			clr_red = Integer.parseInt((String)htPref.get("FOREGROUNDCOLOR_SCAN_RED"));
			clr_green = Integer.parseInt((String)htPref.get("FOREGROUNDCOLOR_SCAN_GREEN"));
			clr_blue = Integer.parseInt((String)htPref.get("FOREGROUNDCOLOR_SCAN_BLUE"));
			this.FOREGROUNDCOLOR_SCAN = new Color(clr_red,clr_green,clr_blue);
			}
		catch (NumberFormatException nfe)
		{
			System.out.println("Using Default values for scan colors ...");
			this.BACKGROUNDCOLOR_SCAN = Color.white;
			this.FOREGROUNDCOLOR_SCAN = Color.black;
		}
		// Font
		if ( htPref.get("FONT_SIZE") != null )
			this.FONT_SIZE = Integer.parseInt((String)htPref.get("FONT_SIZE"));
		// Barcode
		if ( htPref.get("IS_BARCODE_ONLY") != null )
		{
			String barCodeOnly = (String)htPref.get("IS_BARCODE_ONLY");
			// Compared case-sensitively, so "False" or "no" leave the flag unchanged.
			if ( barCodeOnly.equals("false") )
				this.IS_BARCODE_ONLY = false;
		}
	}// End method
	/**
	 * Saves file to server.
	 * @return true if the server accepted the file
	 */
	public synchronized boolean saveFileToServer()
	{
		milproto mp = new milproto();
		milproto.Request req = new milproto.Request("saveoptionfile");

		// The file name goes under "value" here, whereas lockFile and unlockFile send it under
		// "filename".
		req.put("value",SCO_OPTIONS_FILE);
		req.put("file",toVector());
		Map response = mp.sendPost(req);


		String status = (String)response.get("status");

		return status!=null&&status.equals("ok");
	}

	private synchronized Vector toVector()
	{
		Vector lines = new Vector(icons.size());

		return lines;

	}

	/**
	 * Parses server lines into a Hashtable of String values or Vector lists. For example, the
	 * lines "begin=", "TITLE= Kiosk", "names=__listbegin__=2", "a", "b", "__listend__", "end="
	 * give TITLE mapped to "Kiosk" and names mapped to a Vector of "a" and "b".
	 */
	private Hashtable convertVectorToHashTable(Vector v)
	{
		Hashtable h = new Hashtable();
		// Declared outside the loop because the list branches advance the same counter, so the
		// lines they consume are not read again as key lines.
		int i = 0;
		int nSize = v.size();

		for(i = 0; i < nSize; i++)
		{
			String sElement = (String) v.elementAt(i);

			// Checked before the delimiter search, because "begin=" contains the delimiter and
			// would otherwise be stored as the key "begin" with an empty value.
			if ( sElement.equals(POSTBEGIN) )
				continue;

			// Any lines after the end marker are ignored.
			if ( sElement.equals(POSTEND) )
				break;

			// A line with no delimiter is skipped silently.
			int nIndex = sElement.indexOf(FIELD_DELIMITER);
			if ( nIndex >= 0 )
			{
				// Key and value are both trimmed, so "TITLE = Kiosk" stores "TITLE" mapped to
				// "Kiosk".
				String sKey = sElement.substring(0, nIndex).trim();
				String sValue = sElement.substring(nIndex + 1).trim();
				//Check for vector list or mesglist
				if ( sValue.indexOf(SCOPreferences.LISTBEGIN) >= 0 )
				{
					// For "__listbegin__=2" the count is 2 and only presizes the Vector; the
					// elements actually stored are whatever lines appear before LISTEND. A count
					// that is not a number throws NumberFormatException out of the method.
					int nCount = -1;
					Vector list = null;
					nIndex = sValue.indexOf(FIELD_DELIMITER);
					if ( nIndex >= 0 )
						nCount = Integer.parseInt(sValue.substring(nIndex + 1));
					if ( nCount >= 0)
						list = new Vector(nCount);
					else
						list = new Vector();

					// Stops on the end marker without storing it, and the outer loop's increment
					// then steps past it; if no end marker appears, every remaining line becomes a
					// list element and the outer loop ends.
					for(i++; i < nSize; i++)
					{
						sElement = (String) v.elementAt(i);
						if ( sElement .compareTo(SCOPreferences.LISTEND) == 0 )
							break;
						list.addElement(sElement);
					}
					h.put(sKey, list);
				}
				else if ( sValue.indexOf(SCOPreferences.MESGLISTBEGIN) >= 0 )
				{
					// Same header handling as the plain list. MESGLISTBEGIN does not contain
					// LISTBEGIN, so the earlier branch never takes these headers.
					int nCount = -1;
					Vector list = null;
					nIndex = sValue.indexOf(FIELD_DELIMITER);
					if ( nIndex >= 0 )
						nCount = Integer.parseInt(sValue.substring(nIndex + 1));
					if ( nCount >= 0)
						list = new Vector(nCount);
					else
						list = new Vector();

					for(i++; i < nSize; i++)
					{
						sElement = (String) v.elementAt(i);
						if ( sElement .compareTo(SCOPreferences.MESGLISTEND) == 0 )
							break;
						list.addElement(new mesglist(sElement));
					}
					h.put(sKey, list);
				}
				else
				{

					// A repeated key overwrites the earlier value, so the last occurrence wins.
					h.put(sKey, sValue);
				}
			}
		}
		return h;
	}// End method

}// End of Class
