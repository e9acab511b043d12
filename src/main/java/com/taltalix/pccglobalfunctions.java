/*
 * Static helpers for an offline circulation client. They check typed or scanned input (barcodes,
 * dates, hours, yes/no answers, statistics groups and patron fields); a rejected value raises a
 * localized warning dialog and makes the method return false or an empty string. They upload
 * stored circulation and patron data to the server after refreshing its data-port settings. They
 * keep a 32-slot patron registration table in pcctempstorage and move it to and from
 * "tag|prompt|default" lines through the stateful strtok. They also print checkout slips on a
 * background thread. Shared static state covers the last three accepted barcodes of each kind, the
 * strtok cursor and the upload error texts, which upload_init must load before upload can show a
 * server error.
 */
package com.taltalix;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerInfo;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.attribute.JobCompletion;
import com.taltalix.util.iiithread;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;

/**
 * Every member except the constructor and prepareForGc is static, so all state kept here is
 * process-wide and shared by every caller.
 */
public abstract class pccglobalfunctions
{

	public pccglobalfunctions()
	{
	}

    /**
     * Cursor for strtok: the string being split and the offset where the next field starts.
     * Because it is static, only one tokenization can be in progress at a time; starting a new one
     * abandons the old one.
     */
    private static String lastline;
    private static int index;
    private static milmsgbox msgbox;

    /**
     * The last three accepted patron barcodes, newest in slot 1; an empty string marks an unused
     * slot. validPatronID shifts them and clearLastBarcodeHolders empties them.
     */
    private static String last_patron_barcode1 = "";
    private static String last_patron_barcode2 = "";
    private static String last_patron_barcode3 = "";
    /**
     * The same three-slot history as above, kept separately for item barcodes by validItemID.
     */
    private static String last_item_barcode1 = "";
	private static String last_item_barcode2 = "";
    private static String last_item_barcode3 = "";
	/**
	 * Registration field panels, kept in insertion order and reached by index through the
	 * accessors below.
	 */
	private static Vector patronRegFields = new Vector();
	/**
	 * Maps the message code of a failed upload to localized text. It stays null until upload_init
	 * runs.
	 */
	private static Hashtable	m_UploadErrs;
    
    		
	/**
	 * Keys are the codes the server may send in the "message" field of an error response; upload
	 * looks the code up here to choose the warning it shows.
	 */
	static void upload_init()
		{
		m_UploadErrs = new Hashtable(7);
		m_UploadErrs.put("upload_err1", pccirc.m_String.getString("Sierra is not configured to receive " +
											"Offline Circulation files."));
		m_UploadErrs.put("upload_err2", pccirc.m_String.getString("The server couldn't read the upload " +
											"data."));
		m_UploadErrs.put("upload_err3", pccirc.m_String.getString("Server cannot create circ.dat file " +
											"from upload."));
		m_UploadErrs.put("upload_err4", pccirc.m_String.getString("Circ.dat file is locked.  Please try " +
											"again later."));
		m_UploadErrs.put("upload_err5", pccirc.m_String.getString("Could not open circ.dat file."));
		m_UploadErrs.put("upload_err6", pccirc.m_String.getString("Could not open patron.dat file."));
		m_UploadErrs.put("upload_err7", pccirc.m_String.getString("Could not upload the circ.dat file."));
		}
				
	public static void addToPatronRegFields(pccpatronregfieldjpanel panel)
	{
		patronRegFields.add(panel);
	}

	public static void clearPatronRegFieldVector()
	{
		patronRegFields.clear();
	}

	/**
	 * Removing a panel shifts every later panel down one index, so indexes held by callers go
	 * stale.
	 */
	public static void removeOnePatronRegField(int i)
	{
		patronRegFields.remove(i);
	}

	public static int getPatronRegFieldsSize()
	{
		return patronRegFields.size();
	}

	public static pccpatronregfieldjpanel getOnePatronRegField(int i)
	{
		return (pccpatronregfieldjpanel)patronRegFields.get(i);
	}

    /**
     * Empties both histories, so the next scan of any barcode is not rejected as one of the last
     * three.
     */
    public static void clearLastBarcodeHolders()
    {
        last_patron_barcode1 = "";
        last_patron_barcode2 = "";
        last_patron_barcode3 = "";
		last_item_barcode1 = "";
        last_item_barcode2 = "";
        last_item_barcode3 = "";
    }

	/**
	 * Sends a non-persistent init request to the configured server and copies the data-port
	 * settings from the reply into AppContext. Returns 0 when the reply status is error and 1
	 * otherwise, even if none of the optional keys was present.
	 */
	public static int getMildataInfo()
		{
		AppContext appContext = AppContext.getAppContext();
        ServerInfo info = new ServerInfo();
        info.setHost(appContext.getServerIP());
        info.setPort(appContext.getServerPort());
        info.setPersistent(false);
        Response response = MilAppConnection.sendInit(info);

        // A reply with no status is read as "error", so it also yields 0.
        String status = response.getString("status", "error");
        if (status.equals("error")) {
        	return 0;
        }

        try {
        	// The data port first comes from the port of the appletdir URL; URL.getPort gives -1
        	// when the URL names no port. A malformed URL is ignored and leaves the port as it
        	// was.
        	URL url = new URL((String)response.get("appletdir"));
			int dataPort = url.getPort();
			appContext.setDataPort(dataPort);
        }
        catch (MalformedURLException e) {
        }

		// This runs after the appletdir step, so an explicit mildata_port overrides the port taken
		// from the URL.
		String s = (String)response.get("mildata_port");
		if (s != null) {
		    appContext.setDataPort(Integer.parseInt(s));
		}
		
		s = (String)response.get("mildata_context");
		if (s != null) {
		    appContext.setDataUrlContext(s);
		}
		
		
		// The secure port is read only when mildata_secure is exactly the string "true". A
		// non-numeric value is logged and the earlier secure port is kept.
		if ("true".equals(response.get("mildata_secure"))) {
		    String mildataSecurePort = (String)response.get("mildata_secure_port");
		    if (mildataSecurePort != null) {
		        try {
		            appContext.setSecureDataPort(Integer.parseInt(mildataSecurePort));
		        }
		        catch (NumberFormatException e) {
		            System.err.println("invalid secure data port: '" + mildataSecurePort + "'");
		        }
		    }
		}
		return 1;
		}

	/**
	 * Posts the stored circulation and patron lines in one pcc_putfiles request. Returns 3 when
	 * both sets were sent, 2 for patron only, 1 for circulation only, 0 when neither was sent or
	 * the status is unrecognized, and -1 after showing a warning for a missing reply, a missing
	 * status or an error status. The connection is closed on every path.
	 */
	public static int upload()
		{
		boolean circ = false;
		boolean patron = false;
		int return_value = 0;

		// The storage is initialized before the two vectors are read, and a set that is empty is
		// left out of the request.
		pcctempstorage.init();
		Vector circ_dataVector = pcctempstorage.gets_circ();
		Vector patron_dataVector = pcctempstorage.gets_patron();
		
		// This refreshes the data-port settings before the connection is opened. Its return value
		// does not change what follows.
		getMildataInfo();

		milproto uploadmilproto = new milproto(0);
		milproto.Request req = new milproto.Request("pcc_putfiles");
		
		// The client's default time-zone ID goes into the request only together with the
		// circulation data.
		if (circ_dataVector.isEmpty()== false)
			{
			TimeZone timeZone = TimeZone.getDefault();
			req.put("CLIENT_TZ", timeZone.getID());
			req.put("circname", "circ.dat");
			req.put("circdat", circ_dataVector);
			circ = true;
			}

		if (patron_dataVector.isEmpty()== false)
			{
			req.put("patname", "patron.dat");
			req.put("patrondat", patron_dataVector);
			patron = true;
			}

		// The request is posted even when both vectors are empty; in that case it carries no file
		// entries and a success yields 0.
		Map response = uploadmilproto.sendPost(req);
		
		if (response == null)
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("An error during upload. Please contact Innovative."));
			uploadmilproto.close();
			return -1;
			}

		String status = (String)response.get("status");
		
		if (status == null)
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("An error during upload. Please contact Innovative."));
			uploadmilproto.close();
			return -1;
			}

		if (status.equals("error"))
			{
			// The server's message is a code, which is turned into localized text through
			// m_UploadErrs; with no message a generic warning is shown.
			String message = (String)response.get("message");
			if (message != null)
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, (String)m_UploadErrs.get(message));
			else
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("An error during upload. Please contact Innovative."));
				
			uploadmilproto.close();
			return -1;
			}

		// On success the flags set above choose the return code, for example 3 when both circ and
		// patron were true.
		if (status.equals("ok"))
			{
			uploadmilproto.close();
			if (circ == true && patron == true)
				return 3;
			if (patron == true)
				return 2;
			if (circ == true)
				return 1;
			else
				return 0;
			}
		// Any status other than error or ok closes the connection and returns 0, the same value as
		// a success that sent nothing.
		uploadmilproto.close();
		return 0;
		}

	/**
	 * Splits a line into delimiter-separated fields, one field per call. Pass the line to start
	 * and null to get each following field. Two adjacent delimiters give an empty field, and once
	 * the line is used up every call returns an empty string. Example: strtok("a||b",'|') gives
	 * "a", then three calls with null give "", "b" and "". The first call must pass a non-null
	 * line.
	 */
	public static String strtok(String line, char token)
		{
		int start_pos;
		int end_pos;

		if (line != null)
			{
			index = 0;
			// Starting a new line resets the shared cursor, which abandons any tokenization still
			// in progress.
			lastline = line;
			}
		else
			line = lastline;

		start_pos = index;

		if (line.length() <= start_pos)
			//empty string
			return "";

		// A delimiter at the cursor means an empty field; moving one past it puts the cursor at
		// the start of the next field.
		if (line.charAt(start_pos) == token)
			{
			//blank field (the field starts with a token (delimiter))
			index++;
			return "";
			}

		end_pos = start_pos + 1;

		// Scans ahead for the next delimiter and moves the cursor past it, so the following call
		// starts on the next field.
		while (line.length() > end_pos)
			{

			if (line.charAt(end_pos) == token)
				//found token - return
				{
				index = end_pos + 1;
				return line.substring(start_pos, end_pos);
				}
			end_pos++;
			}

		// No delimiter was left, so the rest of the line is the last field and the cursor now sits
		// at the end of the line.
		index = end_pos;
		return line.substring(start_pos, end_pos);

		}

	/**
	 * Checks the digits typed after a barcode header. An empty string passes, and every check is
	 * skipped when barcode_validity is "0". Otherwise the value must be all digits, exactly
	 * barcode_length long and longer than 13. Its first 14 digits must then pass good_checkdigit
	 * with a "b" in front, so that the digits land on indexes 1 to 14.
	 */
	public static boolean validBarcode(String barcode)
		{
		if (barcode.length() == 0)
			return true;

		if (pcctempstorage.get_value("barcode_validity").equals("0"))
			return true;

		//check for a colon
		for(int i = 0; i<barcode.length(); i++)
			{
			// The colon test runs before the digit test so that a colon gets its own warning,
			// although a colon would also fail the digit test.
			if (barcode.charAt(i) == ':')
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Barcode cannot contain the character ':'."));
				return false;
				}
			}

		//check digits
		for(int i = 0; i<barcode.length(); i++)
			if (! Character.isDigit(barcode.charAt(i)))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Barcode must be all digits after initial characters."));
				return false;
				}

		//check if wrong number of digits
		if(barcode.length() != Integer.parseInt(pcctempstorage.get_value("barcode_length")))
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Barcode length does not match value in file pccirc.cfg."));
			return false;
			}

		//check the barcode length
		if (barcode.length() > 13)
			{
			return (good_checkdigit("b"+barcode));
			}
		else
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Barcode length must be at least 14 after the initial characters."));
   			return false;
			}

		}

	/**
	 * Cleans and checks a patron barcode. Returns the cleaned barcode when it is accepted and an
	 * empty string when a warning was shown. When barcode_validity is "0" the input is recorded in
	 * the history and returned untouched. Otherwise, after cleaning, it must be longer than 14
	 * characters, start with 'b', have the configured patron_start digit second, differ from the
	 * last three accepted patron barcodes and pass the check-digit test.
	 */
	public static String validPatronID (String patronid)
		{
		int pos = 0;
		StringBuffer patBuf = new StringBuffer(patronid);

		if (pcctempstorage.get_value("barcode_validity").equals("0"))
			{
			last_patron_barcode3 = last_patron_barcode2;
			last_patron_barcode2 = last_patron_barcode1;
			last_patron_barcode1 = patronid;
			return patronid;
			}

		//remove blanks and other non-digits after the first character
		for(int i = 1; i<patronid.length(); i++)
			if((patronid.charAt(i)==' ') || (! Character.isDigit(patronid.charAt(i))))
				{
				// Each deletion shifts the buffer left, so i-pos is where the original character i
				// now sits. For "b2 1" the blank at i=2 is deleted at index 2, and the '1' is then
				// at index 2 as well.
				patBuf.deleteCharAt(i-pos);
				pos++;
				}
		patronid = patBuf.toString();

		//check the barcode length
		if (patronid.length() <= 14)
			{
   			// The warning shows the larger of 13 and barcode_length, while the test just above
   			// needs at least 15 characters including the 'b'.
   			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
   				pccirc.m_String.format("Barcode must contain %0 digits.", new Integer(Math.max(13, Integer.parseInt(pcctempstorage.get_value("barcode_length"))))));
   			return "";
			}

		//check for a 'b'
		if (patronid.charAt(0) != 'b')
   			{
   			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Barcode must start with the character 'b'."));
   			return "";
   			}

		//check patron digit
		if (!(String.valueOf(patronid.charAt(1)).equals(pcctempstorage.get_value("patron_start"))))
   			{
   			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,pccirc.m_String.getString("Barcode's first digit should be a") + " " + pcctempstorage.get_value("patron_start") + ".");
   			return "";
   			}

		// A repeat of any of the last three accepted barcodes is refused. Refused input never
		// enters the history, so the check compares only against accepted barcodes.
		if ((patronid.compareTo(last_patron_barcode1) == 0)
			|| (patronid.compareTo(last_patron_barcode2) == 0)
			|| (patronid.compareTo(last_patron_barcode3) == 0))
				{
   				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("The same barcode was entered in one of the last three scans."));
     			return "";
				}

		// The history shifts only on success, dropping the oldest entry.
		if (good_checkdigit(patronid) == true)
			{
			last_patron_barcode3 = last_patron_barcode2;
			last_patron_barcode2 = last_patron_barcode1;
			last_patron_barcode1 = patronid;
            return patronid;
			}
		else
			return "";
		}

	/**
	 * Does the same as validPatronID for item barcodes: item_start is checked instead of
	 * patron_start and the separate item history is used. The length warning shows barcode_length
	 * minus one, but no less than 13.
	 */
	public static String validItemID (String itemid)
		{
		int pos = 0;
		StringBuffer itemBuf = new StringBuffer(itemid);

		if (pcctempstorage.get_value("barcode_validity").equals("0"))
			{
			last_item_barcode3 = last_item_barcode2;
			last_item_barcode2 = last_item_barcode1;
			last_item_barcode1 = itemid;
			return itemid;
			}

		//remove blanks and other non-digits after the first character
		for(int i = 1; i<itemid.length(); i++)
			if((itemid.charAt(i)==' ') || (! Character.isDigit(itemid.charAt(i))))
				{
				itemBuf.deleteCharAt(i-pos);
				pos++;
				}
		itemid = itemBuf.toString();

		//check the barcode length
		if (itemid.length() <= 14)
			{
   			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
                                        pccirc.m_String.format("Barcode must contain %0 digits.", Math.max(13,(Integer.parseInt(pcctempstorage.get_value("barcode_length"))-1))));
   			return "";
			}

		//check for a 'b'
		if (itemid.charAt(0) != 'b')
   			{
   			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Barcode must start with the character 'b'."));
   			return "";
   			}

		//check for item digit
		if (!(String.valueOf(itemid.charAt(1)).equals(pcctempstorage.get_value("item_start"))))
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Barcode's first digit should be a") + " " +pcctempstorage.get_value("item_start") + ".");
			return "";
			}

		if ((itemid.compareTo(last_item_barcode1) == 0)
			|| (itemid.compareTo(last_item_barcode2) == 0)
			|| (itemid.compareTo(last_item_barcode3) == 0))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("The same barcode was entered in one of the last three scans."));
     			return "";
				}


		if (good_checkdigit(itemid) == true)
			{
			last_item_barcode3 = last_item_barcode2;
			last_item_barcode2 = last_item_barcode1;
			last_item_barcode1 = itemid;
            return itemid;
			}
		else
			return "";
		}


	/**
	 * Computes a mod-10 check digit over indexes 1 to 13 and compares it with the digit at index
	 * 14. Digits at even indexes are added as they are, and digits at odd indexes are doubled
	 * through two. The barcode must have at least 15 characters with digits at indexes 1 to 14, or
	 * parsing throws; anything after index 14 is ignored. Example: "b21000000000005" gives stepa 1
	 * (index 2) and stepb 4 (two of 2), so the sum is 5 and the check digit (10-5)%10 = 5, which
	 * matches.
	 */
	private static boolean good_checkdigit(String barcode)
		{
		int checkdigit;
		char reslt[] = new char[17];
		int stepa,stepb,stepc;

		stepa = Integer.valueOf(String.valueOf(barcode.charAt(2))).intValue()
		  + Integer.valueOf(String.valueOf(barcode.charAt(4))).intValue()
		  + Integer.valueOf(String.valueOf(barcode.charAt(6))).intValue()
		  + Integer.valueOf(String.valueOf(barcode.charAt(8))).intValue()
		  + Integer.valueOf(String.valueOf(barcode.charAt(10))).intValue()
		  + Integer.valueOf(String.valueOf(barcode.charAt(12))).intValue();
		stepb = two(Integer.valueOf(String.valueOf(barcode.charAt(1))).intValue())
		  + two(Integer.valueOf(String.valueOf(barcode.charAt(3))).intValue())
		  + two(Integer.valueOf(String.valueOf(barcode.charAt(5))).intValue())
		  + two(Integer.valueOf(String.valueOf(barcode.charAt(7))).intValue())
		  + two(Integer.valueOf(String.valueOf(barcode.charAt(9))).intValue())
		  + two(Integer.valueOf(String.valueOf(barcode.charAt(11))).intValue())
		  + two(Integer.valueOf(String.valueOf(barcode.charAt(13))).intValue());

		stepc = stepa + stepb;

		// The outer %10 maps a sum ending in 0 to a check digit of 0 rather than 10.
		checkdigit = (10-(stepc % 10)) % 10;

		if ( checkdigit != Integer.valueOf(String.valueOf(barcode.charAt(14))).intValue())
			{
            pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Barcode has invalid check digit."));
			return false;
			}
		return true;
		}


	/**
	 * Doubles a digit and adds the digits of the product, so 7 becomes 14 and then 1+4 = 5. Input
	 * from good_checkdigit is 0 to 9, which keeps the product at two digits or fewer.
	 */
	private static int two(int x)
		{
		if (x < 0)
			x = x * -1;

		x = x*2;
		String xstring = String.valueOf(x);

		if (x > 9)
			x = Integer.valueOf(String.valueOf(xstring.charAt(0))).intValue()
			  + Integer.valueOf(String.valueOf(xstring.charAt(1))).intValue();

			return x;

		}

    /**
     * Accepts only the six lowercase orderings of y, m and d, matched exactly.
     */
    public static boolean validDateFormat(String date)
		{
		if ((date.equals("ymd"))
			|| (date.equals("ydm"))
			|| (date.equals("dmy"))
			|| (date.equals("dym"))
			|| (date.equals("myd"))
			|| (date.equals("mdy")) )
			{
			return true;
			}
		else
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Invalid date format.  Please enter one of the six possibilities: ymd, ydm, dmy, dym, myd, mdy."));
			return false;
			}
		}

    public static boolean validDate(String date)
		{
		int day = 1;
		int month = 1;
		int year = 1900;
		String dateformat = pcctempstorage.get_value("@DATEFMT");

		if (dateformat.equals("ymd"))
			{
			if (date.length() != 10
				|| !Character.isDigit(date.charAt(0))
				|| !Character.isDigit(date.charAt(1))
				|| !Character.isDigit(date.charAt(2))
				|| !Character.isDigit(date.charAt(3))
				|| date.charAt(4) != '-'
				|| !Character.isDigit(date.charAt(5))
				|| !Character.isDigit(date.charAt(6))
				|| date.charAt(7) != '-'
				|| !Character.isDigit(date.charAt(8))
				|| !Character.isDigit(date.charAt(9)))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Invalid date format.  Please use YYYY-MM-DD format."));
				return false;
				}
			else
				{
				// Fields are taken by fixed position, for example day from 8-10, month from 5-7
				// and year from 0-4 in YYYY-MM-DD.
				day = Integer.valueOf(date.substring(8,10));
				month = Integer.valueOf(date.substring(5,7));
				year = Integer.valueOf(date.substring(0,4));
				}
			}
		else if (dateformat.equals("ydm"))
			{
		 	if (date.length() != 10
				|| !Character.isDigit(date.charAt(0))
				|| !Character.isDigit(date.charAt(1))
				|| !Character.isDigit(date.charAt(2))
				|| !Character.isDigit(date.charAt(3))
				|| date.charAt(4) != '-'
				|| !Character.isDigit(date.charAt(5))
				|| !Character.isDigit(date.charAt(6))
				|| date.charAt(7) != '-'
				|| !Character.isDigit(date.charAt(8))
				|| !Character.isDigit(date.charAt(9)))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Invalid date format.  Please use YYYY-DD-MM format."));
				return false;
				}
			else
				{
				day = Integer.valueOf(date.substring(5,7));
				month = Integer.valueOf(date.substring(8,10));
				year = Integer.valueOf(date.substring(0,4));
				}
			}
		else if (dateformat.equals("dmy"))
			{
		 	if (date.length() != 10
				|| !Character.isDigit(date.charAt(0))
				|| !Character.isDigit(date.charAt(1))
				|| date.charAt(2) != '-'
				|| !Character.isDigit(date.charAt(3))
				|| !Character.isDigit(date.charAt(4))
				|| date.charAt(5) != '-'
				|| !Character.isDigit(date.charAt(6))
				|| !Character.isDigit(date.charAt(7))
				|| !Character.isDigit(date.charAt(8))
				|| !Character.isDigit(date.charAt(9)))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Invalid date format.  Please use DD-MM-YYYY format."));
				return false;
				}
			else
				{
				day = Integer.valueOf(date.substring(0,2));
				month = Integer.valueOf(date.substring(3,5));
				year = Integer.valueOf(date.substring(6,10));
				}
			}
		else if (dateformat.equals("dym"))
			{
		 	if (date.length() != 10
				|| !Character.isDigit(date.charAt(0))
				|| !Character.isDigit(date.charAt(1))
				|| date.charAt(2) != '-'
				|| !Character.isDigit(date.charAt(3))
				|| !Character.isDigit(date.charAt(4))
				|| !Character.isDigit(date.charAt(5))
				|| !Character.isDigit(date.charAt(6))
				|| date.charAt(7) != '-'
				|| !Character.isDigit(date.charAt(8))
				|| !Character.isDigit(date.charAt(9)))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Invalid date format.  Please use DD-YYYY-MM format."));
				return false;
				}
			else
				{
				day = Integer.valueOf(date.substring(0,2));
				month = Integer.valueOf(date.substring(8,10));
				year = Integer.valueOf(date.substring(3,7));
				}
			}
		else if (dateformat.equals("myd"))
			{
		 	if (date.length() != 10
				|| !Character.isDigit(date.charAt(0))
				|| !Character.isDigit(date.charAt(1))
				|| date.charAt(2) != '-'
				|| !Character.isDigit(date.charAt(3))
				|| !Character.isDigit(date.charAt(4))
				|| !Character.isDigit(date.charAt(5))
				|| !Character.isDigit(date.charAt(6))
				|| date.charAt(7) != '-'
				|| !Character.isDigit(date.charAt(8))
				|| !Character.isDigit(date.charAt(9)))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Invalid date format.  Please use MM-YYYY-DD format."));
				return false;
				}
			else
				{
				day = Integer.valueOf(date.substring(8,10));
				month = Integer.valueOf(date.substring(0,2));
				year = Integer.valueOf(date.substring(3,7));
				}
			}
		else if (dateformat.equals("mdy"))
			{
		 	if (date.length() != 10
				|| !Character.isDigit(date.charAt(0))
				|| !Character.isDigit(date.charAt(1))
				|| date.charAt(2) != '-'
				|| !Character.isDigit(date.charAt(3))
				|| !Character.isDigit(date.charAt(4))
				|| date.charAt(5) != '-'
				|| !Character.isDigit(date.charAt(6))
				|| !Character.isDigit(date.charAt(7))
				|| !Character.isDigit(date.charAt(8))
				|| !Character.isDigit(date.charAt(9)))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Invalid date format.  Please use MM-DD-YYYY format."));
				return false;
				}
			else
				{
				day = Integer.valueOf(date.substring(3,5));
				month = Integer.valueOf(date.substring(0,2));
				year = Integer.valueOf(date.substring(6,10));
				}
		}

		// The ranges are checked in order month, day, year, and only the first failure is
		// reported. The day is checked only against 1 to 31, with no regard to the month.
		if (month < 1 || month > 12)
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Month must be between 1 and 12 (inclusive)."));
			return false;
			}

		if (day < 1 || day > 31)
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Day must be between 1 and 31 (inclusive)."));
			return false;
			}

		if (year < 1900 || year > 2099)
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Year must be between 1900 and 2099 (inclusive)."));
			return false;
			}
		return true;
		}

    /**
     * Accepts only digits, then a value from 0 to 4999. An empty string passes as 0.
     */
    public static boolean validStatGroup(String statgroup)
		{
		int i;
		for(i=0; i<statgroup.length(); i++)
			if (! Character.isDigit(statgroup.charAt(i)))
				{
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Statistics group must be a valid number."));
				return false;
				}

		if (statgroup.length() != 0)
			{
			try
				{
				i = (Integer.valueOf(statgroup)).intValue();
				}
			catch (NumberFormatException e)
				{
				// A digit string too big for an int becomes Integer.MAX_VALUE, so it fails the
				// range check with the normal warning instead of throwing.
				i = Integer.MAX_VALUE;
				}
			}
		else
			i = 0;

		if (i < 0 || i > 4999)
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Statistics group must be between 0 and 4999 (inclusive)."));
			return false;
			}
		return true;
		}

    /**
     * Matches Y, N, YES or NO in any case, after upper-casing a copy of the characters; anything
     * else shows a warning.
     */
    public static boolean validYOrN(String yorn)
		{
		char[] upper = yorn.toCharArray();
		for (int i = 0; i<upper.length; i++)
			upper[i] = Character.toUpperCase(upper[i]);

		if (upper.length ==1)
			{
			if (upper[0] == 'Y')
				return true;
			if (upper[0] == 'N')
				return true;
		}

		else if (upper.length ==3)
			{
			if (upper[0] == 'Y')
				if (upper[1] == 'E')
					if (upper[2] == 'S')
					return true;
			}

		else if (upper.length ==2)
			{
			if (upper[0] == 'N')
				if (upper[1] == 'O')
					return true;
			}
		pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Please enter either a Y, N, yes or no."));
		return false;
		}

    /**
     * Accepts a one- or two-digit hour from 0 to 23. The checks run in order (empty, non-digit,
     * wrong length, range), so "ab" gets the non-digit warning, "123" the length warning and "24"
     * the range warning.
     */
    public static boolean validHour(String hour)
		{
		if (hour.length() ==0)
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("No hour entered."));
			return false;
			}
	 	if (hour.length() == 1 && !Character.isDigit(hour.charAt(0)))
		 	{
	    	pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Please enter a positive number."));
	    	return false;
	 		}
		if (hour.length() == 2 && (!Character.isDigit(hour.charAt(0)) || !Character.isDigit(hour.charAt(1))))
		 	{
	    	pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Please enter a positive number."));
	    	return false;
	 		}
	 	if (hour.length() != 1 && hour.length() != 2)
		 	{
	    	pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Please enter a number between 0 and 23 (inclusive)."));
	    	return false;
	 		}


	 	//check if the hour is valid
		int i = Integer.valueOf(hour);

		if (i < 0 || i > 23)
			{
			pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Please enter a number between 0 and 23 (inclusive)."));
			return false;
			}
		else
			return true;
		}

    /**
     * Accepts every prompt and ignores both arguments.
     */
    public static boolean validPrompt(String prompt, String tag)
		{
		return true;
		}

    /**
     * Only the first character counts, so "yellow" is read as yes. An empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean isYes(String input)
    {
	    if (input.charAt(0) == 'Y'
        	|| input.charAt(0) == 'y')
			{
        	return true;
			}
        return false;
    }

	public static String getCurrentDateAndTime()
	{
		SimpleDateFormat df;
		String dateandtime;

		// The result is 10 characters in the default time zone with a 24-hour clock, the same
		// yyMMddHHmm layout that getEnteredDateAndHour builds.
		df = new SimpleDateFormat("yyMMddHHmm");
		Date todaysDate = new Date();
		dateandtime = df.format(todaysDate);

        return dateandtime;
    }

	public static String getFormattedCurrentDateAndTime()
        {
		SimpleDateFormat df;
		String dateandtime;
                String dateformat = pcctempstorage.get_value("@DATEFMT");

                if (dateformat.equals("ymd"))
                    df = new SimpleDateFormat("yyyy-MM-dd, h:mm a");
                else if (dateformat.equals("ydm"))
                    df = new SimpleDateFormat("yyyy-dd-MM, h:mm a");
                else if (dateformat.equals("dmy"))
                    df = new SimpleDateFormat("dd-MM-yyyy, h:mm a");
                else if (dateformat.equals("dym"))
                    df = new SimpleDateFormat("dd-yyyy-MM, h:mm a");
                else if (dateformat.equals("myd"))
                    df = new SimpleDateFormat("MM-yyyy-dd, h:mm a");
                else
                    df = new SimpleDateFormat("MM-dd-yyyy, h:mm a");

		Date todaysDate = new Date();
		dateandtime = df.format(todaysDate);

            return dateandtime;
        }

         public static String getEnteredDateAndHour(String date, String hour)
             {
         	String entereddateandhour = "";
         	String dateformat = pcctempstorage.get_value("@DATEFMT");
         	String year = "";
         	String month = "";
         	String day = "";

         	if (dateformat.equals("ymd"))
         		{
         		year = date.substring(0,4);
         		month = date.substring(5,7);
         		day = date.substring(8,10);
         		}
         	else if (dateformat.equals("ydm"))
         		{
         		year = date.substring(0,4);
         		month = date.substring(8,10);
         		day = date.substring(5,7);
         		}
         	else if (dateformat.equals("dmy"))
         		{
         		year = date.substring(6,10);
         		month = date.substring(3,5);
         		day = date.substring(0,2);
         		}
         	else if (dateformat.equals("mdy"))
         		{
         		year = date.substring(6,10);
         		month = date.substring(0,2);
         		day = date.substring(3,5);
         		}
         	else if (dateformat.equals("dym"))
         		{
         		year = date.substring(3,7);
         		month = date.substring(8,10);
         		day = date.substring(0,2);
         		}
         	else   /* assume 'myd' */
         		{
         		year = date.substring(3,7);
         		month = date.substring(0,2);
         		day = date.substring(8,10);
         		}

             	// The "-1" test compares references, not content. A one-digit hour is zero-padded,
             	// so "9" becomes "0900", and two digits are used as given, so "14" becomes "1400".
             	if (hour == "-1")
             		hour = "0400";
             	else if (hour.length() == 1)
             		hour = "0" + hour + "00";
             	else
             		hour = hour + "00";

             	// Only the last two digits of the four-digit year are kept.
             	entereddateandhour = year.substring(2,4) + month + day + hour;

             	return entereddateandhour;
            }

	/**
	 * Rewrites the prompt storage from the registration table, one "tag|prompt|default" line for
	 * each slot whose tag is not empty, scanning all 32 slots. Returns the number of lines
	 * written.
	 */
	public static int copyregrecToprompts()
		{
		int i = 0;
		int num_recs_transfered = 0;

		pcctempstorage.clear_prompts();

		while (i < 32)
			{

			// The empty test compares references, so it matches the "" literal that clearregrec
			// stores.
			if (pcctempstorage.regrec_tag[i] != "")
				{
				num_recs_transfered++;
				pcctempstorage.puts_prompts(pcctempstorage.regrec_tag[i] + "|" + pcctempstorage.regrec_prompt[i] + "|" + pcctempstorage.regrec_deflt[i]);
				}
			i++;
			}

		return num_recs_transfered;
		}

	/**
	 * Reloads the registration table from the stored prompt lines, filling slots in order until
	 * the "EOF" marker. Lines past the 32nd are ignored. Returns the number of slots filled.
	 */
	public static int copypromptsToregrec()
		{
		int i = 0;
		String currline;
		int num_fields = 0;

		clearregrec();

		pcctempstorage.reset_prompts();
		currline = pcctempstorage.gets_prompts();

		while (i < 32)
			{

			// The EOF test compares references with the literal, so the sentinel must be the
			// identical string object that gets_prompts returns.
			if (currline == "EOF")
				{
				pcctempstorage.regrec_tag[i] = "";
				}
			else
				{
				// These three calls must stay in this order: the first starts strtok's shared
				// cursor on the line and the two null calls continue it. A line with fewer fields
				// leaves the missing ones empty.
				pcctempstorage.regrec_tag[i] = strtok(currline, '|');
				pcctempstorage.regrec_prompt[i] = strtok(null, '|');
				pcctempstorage.regrec_deflt[i] = strtok(null, '|');
				num_fields++;
				}

			currline = pcctempstorage.gets_prompts();
			i++;
			}

		return num_fields;
		}

	/**
	 * Empties all 32 slots of the three parallel arrays, which must each hold at least 32 entries.
	 */
	public static void clearregrec()
		{
			for (int i = 0; i < 32; i++)
			{
				pcctempstorage.regrec_tag[i] = "";
				pcctempstorage.regrec_prompt[i] = "";
				pcctempstorage.regrec_deflt[i] = "";
			}
		}

	/**
	 * Counts the filled slots up to the first empty tag, so any filled slots after a gap are not
	 * counted.
	 */
	public static int getregrecLength()
		{
		int i = 0;

		while (i < 32 && pcctempstorage.regrec_tag[i] != "")
			{
			i++;
			}
		return i;
		}

	/**
	 * Matches the 32 used by every loop over the registration arrays.
	 */
	public static int getmaxregrecLength()
		{
		return 32;
		}

	/**
	 * Checks a registration field value according to its one-character tag; an empty tag throws.
	 * Digit tags 0 to 8 and the letters b, n, t, a, h and p have rules of their own. Any other
	 * letter or digit is accepted, and '9' or a non-alphanumeric tag is refused.
	 */
	public static boolean validPatronField(String tag, String field, String deflt)
		{
		char chartag;
		int i;
		chartag = tag.charAt(0);

		switch (chartag)
		{
			case 'b': //barcode
				//must begin with default barcode header
				//before validating the added digits
				if (field.length() < deflt.length()
					|| field.substring(0, deflt.length()).compareTo(deflt) != 0)
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("You cannot change the default barcode header. You may only add to the end of it."));
					return false;
					}
				// Only the part typed after the fixed header goes to validBarcode, so a field
				// equal to its default passes as an empty barcode.
				field = field.substring(deflt.length());
				return validBarcode(field);
			case 'n': return true;
			case 't': return true;
			case 'a': return true;
			case 'h': return true;
			case 'p': return true;

			// An empty field is allowed; otherwise the value must be digits from 0 to 1999.
			// Overflow becomes Integer.MAX_VALUE and fails the range check.
			case '0':
				//check for only digits in the range 0-1999
                if (field.length() == 0)
                    return true;
         		for(i = 0; i<field.length(); i++)
    				if(! Character.isDigit(field.charAt(i)))
    					{
    					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "P TYPE " + pccirc.m_String.getString("must be a number."));
						return false;
						}
         		try { i = Integer.valueOf(field); } catch (NumberFormatException e) { i = Integer.MAX_VALUE; }
         		if (i < 0 || i > 1999)
         			{
     				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "P TYPE " + pccirc.m_String.getString("must be between 0 and 1999 (inclusive)."));
						return false;
						}

        		 return true;


			case '1':
				if (field.length() > 1)
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "PCODE1 " + pccirc.m_String.getString("should not be longer than one character."));
					return false;
				}
				return true;

			case '2':
				if (field.length() > 1)
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "PCODE2 " + pccirc.m_String.getString("should not be longer than one character."));
					return false;
				}
				return true;

            // The same check as tag '0', with a range of 0 to 255.
            case '3':
          		//check for only digits and use only three digits (0-255)
                if (field.length() == 0)
                    return true;
         		for(i = 0; i<field.length(); i++)
    				if(! Character.isDigit(field.charAt(i)))
    					{
    					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "PCODE3 " + pccirc.m_String.getString("must be a number."));
						return false;
						}
         		try { i = Integer.valueOf(field); } catch (NumberFormatException e) { i = Integer.MAX_VALUE; }
         		if (i < 0 || i > 255)
         			{
     				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "PCODE3 " + pccirc.m_String.getString("must be between 0 and 255."));
						return false;
						}

        		 return true;

			// Only the length is limited, to five characters; the content is not checked.
			case '4':
				if (field.length() > 5)
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "HOME LIBR " + pccirc.m_String.getString("should not be longer than five characters."));
					return false;
				}
				return true;

			case '5':
				if (field.length() > 1)
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "PMESSAGE " + pccirc.m_String.getString("should not be longer than one character."));
					return false;
				}
				return true;

			case '6':
				if (field.length() > 1)
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "MBLOCK " + pccirc.m_String.getString("should not be longer than one character."));
					return false;
				}
				return true;

			// Only a value of exactly 10 characters is checked as a date; values of any other
			// length are accepted unchecked.
			case '7':
				//if the length is ten, check for validity
				if (field.length() == 10)
					return validDate(field);
                return true;

			// An empty field passes, but a typed 0 is refused, since the lower bound here is 1.
			case '8':
          		//check for only digits in the range 1-99999
                if (field.length() == 0)
                    return true;
         		for(i = 0; i<field.length(); i++)
    				if(! Character.isDigit(field.charAt(i)))
    					{
    					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "PCODE4 " + pccirc.m_String.getString("must be a number."));
						return false;
						}
         		try { i = Integer.valueOf(field); } catch (NumberFormatException e) { i = Integer.MAX_VALUE; }
         		if (i < 1 || i > 99999)
         			{
     				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, "PCODE4 " + pccirc.m_String.getString("must be between 1 and 99999."));
						return false;
						}

        		 return true;

			// Reaching this branch means the tag has no case of its own. '9' is excluded here to
			// match the tag rule that isValidParameterState applies.
			default: //make sure there no 9's return true if valid
				if ((Character.isLetterOrDigit(chartag)) && chartag != '9')
					return true;
				//otherwise the tag is invalid
				pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,pccirc.m_String.getString("Invalid tag for patron parameter field."));
            	return false;
		}//end switch
	}//end validPatronField

	/**
	 * Checks a new cell value in the registration table editor. Column 0 is the tag; columns 1 and
	 * 2 are checked through the tag already stored in that row, and val is ignored for them. row
	 * may equal getregrecLength, which is the first empty slot where a new row can be added.
	 */
	public static boolean isValidParameterState(String val, int row, int col)
		{
		if (row > getregrecLength() || row < 0)
			return false;
		if (col < 0 || col > 2)
			return false;
		switch (col)
			{
			case 0: //check if the tag is valid
				if (val.length() != 1)
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Tag must be one character long."));
					return false;
   					}

				if ( (!Character.isLetterOrDigit(val.charAt(0))) || val.charAt(0) == '9')
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("Tag must be a letter or a digit, and cannot be 9."));
					return false;
   					}
				break;

			// For an empty slot the stored tag is "", so editing a prompt or default there is
			// refused until a tag has been entered.
			case 1:
			case 2:
				if (pcctempstorage.regrec_tag[row].length() != 1)
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("The tag in this row must be one character long."));
					return false;
   					}
				if ( (!Character.isLetterOrDigit(pcctempstorage.regrec_tag[row].charAt(0))) || pcctempstorage.regrec_tag[row].equals("9"))
					{
					pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE, pccirc.m_String.getString("The tag in this row must be a letter or a digit, and cannot be 9."));
					return false;
   					}
				break;
			default: break;
			} //end switch
		return true;
		}//end isValidParameterState

	/**
	 * Decides which registration table cells may be edited; rows must already be filled. Tags are
	 * always editable. The prompt text is fixed for every tag that getDefaultValueParameterState
	 * gives a label, and the default value is fixed for tags n, p and t.
	 */
	public static boolean isEditableParameterState(int row, int col)
		{
		char tag;

		if (row >= getregrecLength() || row < 0)
			return false;
		if (col < 0 || col > 2)
			return false;

		tag = pcctempstorage.regrec_tag[row].charAt(0);

		switch (col)
			{
			case 0: return true;
			// The tags listed here are exactly those with a fixed label in
			// getDefaultValueParameterState, so those two methods must be changed together.
			case 1:
				switch (tag)
				{
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case 'a':
				case 'b':
				case 'h':
				case 'n':
				case 'p':
				case 't':
				return false;

				default:
				return true;
			}
			case 2: switch (tag)
				{
				case 'n':
				case 'p':
				case 't':
				return false;

				default:
				return true;
			}

			default: break;
		} //end switch
		return false;
		} //end isEditableParameterState

	/**
	 * Gives the fixed text for cells that isEditableParameterState locks: a label for built-in
	 * prompts and an empty default for n, p and t. It returns null for cells with no fixed value,
	 * including every tag cell and any out-of-range row or column.
	 */
	public static String getDefaultValueParameterState(int row, int col)
		{
		char tag;

		if (row >= getregrecLength() || row < 0)
			return null;
		if (col < 0 || col > 2)
			return null;

		tag = pcctempstorage.regrec_tag[row].charAt(0);

		switch (col)
			{
			case 0: return null;
			case 1: switch (tag)
				{
				case '0': return "P TYPE (0 to 1999)";
				case '1': return "PCODE1 (1 character)";
				case '2': return "PCODE2 (1 character)";
				case '3': return "PCODE3 (0 to 255)";
				case '4': return "HOME LIBR (5 characters)";
				case '5': return "PMESSAGE (1 character)";
				case '6': return "MBLOCK (1 character)";
				case '7': return "EXP DATE";
				case '8': return "PCODE4 (1 to 99999)";
				case 'a': return "ADDRESS";
				case 'b': return "BARCODE";
				case 'h': return "ADDRESS2";
				case 'n': return "NAME";
				case 'p': return "PHONE 2";
				case 't': return "PHONE";
				default: return null;
			}
			case 2: switch (tag)
					{
					case 'n':
					case 'p':
					case 't':
					return "";

					default:
					return null;
					}

			default: break;
		} //end switch
		return null;
		}//end getDefaultValueParameterState

	/**
	 * Builds an eight-line slip for one checked-out item and hands it to sendDataToPrinter. Each
	 * line is a Vector of column strings. rowData index 0 is printed after "checked out to", 1 and
	 * 2 fill the barcode and due-date columns, and 3 follows the statistics group in the heading.
	 */
	public static void printOneSlipPerItem(Vector rowData)
      {
		Vector[] lines = new Vector[8];
		StringBuffer buf;
		String lineOne = pcctempstorage.get_value("line_one");
		String lineTwo = pcctempstorage.get_value("line_two");
		String statgroup = pcctempstorage.get_value("statgroup");

		for (int k = 0; k < lines.length; k++)
			{
			lines[k] = new Vector();
			}

		buf = new StringBuffer();
		buf.append("#");
		buf.append(statgroup);
		buf.append(" ");
		buf.append((String)rowData.elementAt(3));
		lines[0].add(buf.toString());

		buf = new StringBuffer();
		buf.append(pccirc.m_String.getString("checked out to"));
		buf.append(" ");
		buf.append((String)rowData.elementAt(0));
		lines[1].add(buf.toString());

		lines[2].add("");

		lines[3].add(pccirc.m_String.getString("BARCODE"));
		lines[3].add(pccirc.m_String.getString("DUEDATE"));

		lines[4].add(rowData.elementAt(1));
		lines[4].add(rowData.elementAt(2));

		// The blank separator line is printed only when at least one footer line exists. The first
		// column "delete" marks a line that sendDataToPrinter leaves out.
		if (lineOne.length() == 0 && lineTwo.length() == 0)
			lines[5].add("delete");
		else
			lines[5].add("");

		//add the line if there is one
		if (lineOne.length() != 0)
			lines[6].add(lineOne);
		else
			lines[6].add("delete");

		if (lineTwo.length() != 0)
			lines[7].add(lineTwo);
		else
			lines[7].add("delete");

		sendDataToPrinter(lines);
      }

	/**
	 * Prints one slip listing numOfRows consecutive table rows. The heading and patron name come
	 * from startingRow only, so the rows are expected to belong to the same patron. Only
	 * startingRow is checked against the row count.
	 */
	public static void printOneSlipPerPatron(pccbasictablemodel pccTable, int startingRow, int numOfRows)
      {
		StringBuffer buf;
		String itemBarcode;
		String lineOne = pcctempstorage.get_value("line_one");
		String lineTwo = pcctempstorage.get_value("line_two");
		String statgroup = pcctempstorage.get_value("statgroup");
		int j = 0;

		//make sure the starting row is inside the table
		if (startingRow >= pccTable.getRowCount())
			return;

		// The slip has 4 heading lines, one line per item and 3 footer lines. With numOfRows = 2
		// there are 9 lines: items at 4 and 5 and the footer at 6, 7 and 8.
		Vector[] lines = new Vector[7+numOfRows];

		for (int k = 0; k < lines.length; k++)
			{
			lines[k] = new Vector();
			}

		buf = new StringBuffer();
		buf.append("#");
		buf.append(statgroup);
		buf.append(" ");
		buf.append((String)pccTable.getValueAt(startingRow, 3));
		lines[0].add(buf.toString());

		buf = new StringBuffer();
		buf.append(pccirc.m_String.getString("checked out to"));
		buf.append(" ");
		buf.append((String)pccTable.getValueAt(startingRow, 0));
		lines[1].add(buf.toString());

		lines[2].add("");

		lines[3].add(pccirc.m_String.getString("BARCODE"));
		lines[3].add(pccirc.m_String.getString("DUEDATE"));

		// The loop runs from index 4 up to, but not including, the first footer line, which gives
		// exactly numOfRows items read in order from startingRow.
		for (int i = 4; i < lines.length-3; i++)
			{
			itemBarcode = (String)pccTable.getValueAt(startingRow+j, 1);
			lines[i].add(itemBarcode);
			lines[i].add(pccTable.getValueAt(startingRow+j, 2));
			j++;
			}

		if (lineOne.length() == 0 && lineTwo.length() == 0)
			lines[lines.length-3].add("delete");
		else
			lines[lines.length-3].add("");

		//add the lines if there are any
		if (lineOne.length() != 0)
			lines[lines.length-2].add(lineOne);
		else
			lines[lines.length-2].add("delete");

		if (lineTwo.length() != 0)
			lines[lines.length-1].add(lineTwo);
		else
			lines[lines.length-1].add("delete");

		sendDataToPrinter(lines);
      }

	/**
	 * Prints the slip lines on a daemon thread, so the caller returns before printing ends. Lines
	 * whose first column is "delete" are left out. The stored PrinterJob is used when there is
	 * one; otherwise a new job is pointed at the printer named by printer_id.
	 */
	private static void sendDataToPrinter(final Vector[] data)
	{
		PrinterJob pj = pcctempstorage.getPrinterJob();
		String printServiceName = pcctempstorage.get_value("printer_id");

		// The new job is not stored back, so this printer lookup runs again on every print. If no
		// service has the configured name, the job keeps its default print service.
		if ( pj == null)
		{
			// get a PrinterJob
			pj = PrinterJob.getPrinterJob();
			PrinterJob job = pj;

			// lookup available printers
            PrintService  ps[] = PrinterJob.lookupPrintServices();
	    	for (int i = 0; i < ps.length; i++)
		    {
				if (ps[i].getName().equals(printServiceName))
				{
					try{pj.setPrintService(ps[i]);}
					catch(PrinterException ex){System.out.println(ex.getMessage());}
				}
		    }
		}

		PrintService  ps = pj.getPrintService();
		DocPrintJob   dpj  = ps.createPrintJob();

		//create the slip
		milprintable mp = new milprintable() {
		// Adds each kept line, then adds lines_to_eject empty lines to feed paper. A non-numeric
		// setting counts as 0, and a zero or negative count adds no lines.
		public void addPrintData(List prtData)
		{
			int i;
			for (i = 0; i < data.length; i++)
			{
			Vector v = data[i];
			String s = (String)v.elementAt(0);
			// Each line must have at least one column, since the first column is read to test for
			// the "delete" marker.
			if (!s.equals("delete"))
				prtData.add(data[i]);
			}

			// eject some lines
			String eject = pcctempstorage.get_value("lines_to_eject");
			int count = 0;
			try
			{
				count = Integer.parseInt(eject);
			}
			catch (NumberFormatException ex)
			{
				count = 0;
			}

			for(;count > 0; count--)
			{
				prtData.add(new Vector());
			}
		}
		};
		PrintDoc pd = new PrintDoc(mp, true);

		// cut the slip automatically when the job completes
		pd.getAttributes().add(JobCompletion.AUTO_CUT);
		// The slip is printed as preformatted text, and the job asks for an automatic cut when it
		// completes.
		pd.setTextFormatted(true);

		HashPrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
		// Only the printer's own default orientation is requested, and only when the service
		// reports one of the expected type.
		Object value = ps.getDefaultAttributeValue(OrientationRequested.class);
		if (value instanceof OrientationRequested)
		{
			attr.add((OrientationRequested)value);
		}

		//print the slip
		PrintRunnable pr = new PrintRunnable(pd,dpj,attr);

		Thread t = new iiithread(pr, "print-thread");
		// As a daemon, the print thread does not keep the JVM running, so exiting the application
		// can cut off a print still in progress.
		t.setDaemon(true);
		t.start();
	}
	/**
	 * Holds everything one print job needs so the job can run off the calling thread.
	 */
	private static class PrintRunnable implements Runnable
	{
		private PrintDoc im_doc;
		private DocPrintJob im_printJob;
		private HashPrintRequestAttributeSet im_attr;

		private PrintRunnable(PrintDoc doc, DocPrintJob pj,HashPrintRequestAttributeSet attr)
		{
			im_doc = doc;
			im_printJob = pj;
			im_attr = attr;
		}

		/**
		 * A print failure is written to standard error only; the user is not told, and the caller
		 * has already returned.
		 */
		public void run()
		{
		try
		{
			im_printJob.print(im_doc, im_attr);
		}
		catch (PrintException e)
		{
			System.err.println("print exception: "+e.getMessage());
			e.printStackTrace();
		}
}
	}

	public void prepareForGc()
	{
	}
}
