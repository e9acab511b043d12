/*
 * Lists the claim or purchase-order entries a server holds, lets the user pick rows, and prints,
 * sends or transfers those rows by FTP before asking the server to delete what was processed. load
 * opens a server session and its output formats; row counts and cell lookups then pull pages of
 * ENTRIES rows on demand into m_ClaimHash, which maps row-index strings to row tables plus a
 * "total" key. print picks template printing, blanket-PO printing or handler-based legacy printing
 * by mode and settings, while send and ftp each follow an init, per-entry, finish and quit
 * sequence of server requests. Long loops run on worker threads behind a blocking dialog and
 * report back through shared fields such as m_bPrinted, m_bError, m_Dialog and m_bDoPrintEntries.
 * quit ends the session and marks the model unloaded.
 */
package com.taltalix;

import com.google.common.collect.Lists;
import com.taltalix.acq.BlanketPO;
import com.taltalix.acq.BlanketPOList;
import com.taltalix.acq.BlanketPOPrinting;
import com.taltalix.acq.PurchaseOrderData;
import com.taltalix.acq.PurchaseOrderDoc;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.date.DateParser;
import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPClient;
import com.taltalix.ftp.FTPClientModel;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;
import com.taltalix.util.iiithread;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.DocPrintJob;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.mutable.MutableInt;

/**
 * Mode 1 is acquisition claims, 2 serial claims and 3 purchase orders; the mode picks the server's
 * session name, the row token layout, the column set and the print path. Table rows are mapped to
 * server indexes through each cached row's ENTRY_ID before any per-entry request.
 */
public class printclaimtablemodel extends BasicTableModel 
{
	/**
	 * Keys of the row Hashtable that parseEntry builds from one server line; getColumnContent
	 * reads them back per column, and "selection" is added separately for the checkbox.
	 */
	private static final String ENTRY_ID = "id";
	private static final String ENTRY_TITLE = "title";
	private static final String ENTRY_VENDOR = "vendor";
	private static final String ENTRY_LOCATION = "location";
	private static final String ENTRY_RECID = "recid";
	private static final String ENTRY_ISSUE = "issue"; 
	private static final String ENTRY_CLAIMNUM = "claimnum";
	private static final String ENTRY_COPIES = "copies";
	private static final String ENTRY_ORDERNUM = "ordernum";
	private static final String ENTRY_COVER = "cover";
	private static final String ENTRY_NOTE = "note";
	private static final String ENTRY_ORDERDATE = "orderdate";
	private static final String ENTRY_ORDERTYPE = "ordertype";
	private static final String ENTRY_CLAIM_OR_CANCEL = "claim/cancel";
	private static final String ENTRY_BLANKET_PO = "blanketpo";
	
	/**
	 * Keys of the format Hashtable that parseFormatEntry fills from one "|"-separated format line.
	 */
	private static final String FORMAT_ID = "id";
	private static final String FORMAT_CODE2 = "code2";
	private static final String FORMAT_PROMPT = "prompt";
	private static final String FORMAT_METHOD = "method";
	private static final String FORMAT_TAGFLAG = "tagflag";
	private static final String FORMAT_TOTAL = "total";
	
	/**
	 * Column indexes for the standard layout; SELECTED holds the checkbox Boolean, NUMBER shows
	 * row + 1, and the rest index into getColumnContent. In mode 1 an extra column 8 carries claim
	 * or cancel.
	 */
	public static final int SELECTED = 0;
	public static final int NUMBER = 1;
	public static final int RECID = 2;
	public static final int TITLE = 3;
	public static final int COVER = 4;
	public static final int ISSUE = 5;	
	public static final int LOCATION = 6;
	public static final int VENDOR = 7;
	
	/**
	 * Column indexes used only while hasBlanketPO() is true and the format is PRINT_FORMAT;
	 * getColumnName, getColumnContent and getColumnWeight switch to them as a set, so they must
	 * stay in step with getColumnCount.
	 */
	public static final int BLANKETPO_SELECTED = 0;
	public static final int BLANKETPO_NUMBER = 1;
	public static final int BLANKETPO_BLANKETNUM = 2;
	public static final int BLANKETPO_RECID = 3;//PO number for po printing
	public static final int BLANKETPO_TITLE = 4;
	public static final int BLANKETPO_ORDERDATE = 5;
	public static final int BLANKETPO_ORDERTYPE = 6;
	public static final int BLANKETPO_LOCATION = 7;
	public static final int BLANKETPO_VENDOR = 8;
	public static final int BLANKETPO_CLAIM = 9;
	
	// other constants
	public static final int CLAIM_OR_CANCEL = 8;
	public static final int MAX_COLUMNS = 10;
	/**
	 * Cached answer of hasBlanketPO; null until first computed, and setMode forces a fresh check
	 * because the answer depends on the mode.
	 */
	private Boolean BLANKETPO;
	
	// paging size for entries fetched from the server
	public static int ENTRIES = 600;
	/**
	 * Format codes sent as "code2" with fetch and send requests; PRINT_FORMAT also turns on the
	 * blanket-PO column layout when blanket POs apply.
	 */
	public static char PRINT_FORMAT = 'P';
	public static char FTP_FORMAT = 'D';
	/**
	 * Static cache shared by every instance; isClientFormatted fills it on its first call with
	 * that call's mode, and later calls reuse it whatever mode they pass.
	 */
	private static Boolean CLIENT_FORMATTED;
	
	/**
	 * Current output format; changing it through setFormat clears the cache so rows are fetched
	 * again with the new code2.
	 */
	private char m_cFormat = PRINT_FORMAT;
	/**
	 * Vendor and location filters passed with every getentries request; setVendorLimit and
	 * setLocationLimit clear the cache when they change.
	 */
	private String m_sVendors = "";
	private String m_sLocations = "";
	private iiipanel m_Parent;
	/**
	 * Row cache. Keys "0", "1", ... map to row Hashtables and the key "total" maps to the server's
	 * row count as an Integer. getEntries files each row under its ENTRY_ID, and sortModel later
	 * refiles rows under their sorted position, so a key names the table row while ENTRY_ID keeps
	 * the server index.
	 */
	private Hashtable m_ClaimHash = new Hashtable(); // Hashtable of Hashtable
	/**
	 * Formats kept by parseFormats after filtering by method; getFormatPrompt and getFormatCode2
	 * index into this filtered list.
	 */
	private Vector m_vFormat = new Vector(); // Vector of Hashtable

	/**
	 * One static connection used for every server request of every instance.
	 */
	private static milproto m_Milproto = milproto.getPermanentConnection();

	public static milstring m_String = milstring.getInstance();

	protected Vector listeners = new Vector();
	
	/**
	 * While false, getActualRowCount returns 0 and getActualValueAt returns "", so no page is
	 * fetched before load succeeds or after quit.
	 */
	private boolean m_bLoaded = false; // True when load()
	private boolean m_bPrinted; // Something was print
	private boolean m_bError; // Error occurred
	private transient ActionEvent actionEvent = null;
	private milmsgbox m_Dialog;
	private JProgressBar m_ProgressBar;

	private Vector m_vMessage;
	private Vector m_vErrMsg;
	private iiidialog m_Message;
    private List<Integer> m_sortedColumns = Lists.newArrayList();   // sorted columns, re-applied in the order they were added

	public String m_sMode = null; // acquisition, serials or purchase orders
	public int m_nMode;
	/**
	 * Checked by the print worker before each entry; printQuit clears it, which ends the worker's
	 * loop early and skips its final print call.
	 */
	private boolean m_bDoPrintEntries = true;
	
	/**
	 * Sent as "payfile" with the server print init and, in mode 1, with the delete request after a
	 * good printout.
	 */
	private String m_sPayfile = ".0prtclaim";
	
	/**
	 * Spinner dialog shown while ftpInitVendor's worker writes entries; the worker closes it.
	 */
	private DancingBearDialog m_Dbd;
	// Note for FTP Initialization
	private int m_nXftpRetVal = -1;
	
	/**
	 * Package-private; the mode must be set before load because load sends the mode name.
	 */
	printclaimtablemodel(int mode)
	{
		setMode(mode);
	}

	/**
	 * Keeps m_nMode and m_sMode in step and recomputes the blanket-PO flag, which depends on the
	 * mode.
	 */
	public void setMode(int mode) 
	{
		m_nMode = mode;
		m_sMode = modeToStr(mode);
		hasBlanketPO(true);
	}	
	
	/**
	 * The mode as the server names it. 2 means serial claims and 1 means acquisition claims.
	 * Anything else is sent as purchase order printing, while other methods test for mode 3 to
	 * select purchase order behavior.
	 */
	public static String modeToStr(int mode)
	{
		if (mode == 2)
			return "SERIALSCLAIMPRINTING";
		else if (mode == 1)
			return "ACQUISITIONCLAIMPRINTING";
		else 
			return "PRINTPOS";
	}

	/**
	 * Title text for the print progress dialog: mode 3 reads as purchase orders, every other mode
	 * as claims.
	 */
	private String getModeString()
	{
		if (m_nMode == 3)
			return new String("Purchase Orders");
		return new String("Claims");
	}
	
	/**
	 * Starts a server session for the current mode and returns 0, or -1 after showing the server's
	 * error. On success the formats are parsed and m_bLoaded is set; the "total" key is still
	 * missing, so the next getActualRowCount fetches page 0. parent must be an iiipanel, because
	 * this cast is later used for the busy cursor during page fetches.
	 */
	public int load(Container parent) 
	{
		// Cleared first so no rows from an earlier session survive a reload.
		m_ClaimHash.clear();

		milproto.Request req = new milproto.Request("milstd_claimpr_init");
		req.put("mode", m_sMode);
		Map response = m_Milproto.sendPost(req);
		m_Parent = (iiipanel) parent;
		String sStatus = (String) response.get("status");

		if (sStatus == null || sStatus.compareTo("ok") != 0) 
		{
			String m_sErrMsg = m_nMode == 3 ? m_String.getString("Failed to load purchase orders to print.")
					: m_String.getString("Failed to load claims to print.");
			
			// Mode 2 gets the serials title; modes 1 and 3 both get the acquisitions title.
			milmsgbox msgbox = new milmsgbox(m_nMode == 2 ? "$SYSTEM_TYPE Serials Error" : "$SYSTEM_TYPE Acquisitions Error", 0);
			msgbox.addMessage(m_sErrMsg);
			String sMessage = (String) response.get("message");
			if (sMessage != null)
				msgbox.addMessage(m_String.getString(sMessage));
			msgbox.showDialog(parent);
			return -1;
		}
		
		parseFormats((Vector) response.get("formats"));
		fireTableStructureChanged();
		m_bLoaded = true;
		return 0;
	}	

	// TODO we need to find a better way to find the sorted column
	public void addSortColumnFromTableHeader(int nCol){
		this.m_sortedColumns.add(nCol);
	}
	
	/**
	 * Splits one format line on "|" into id, code2, prompt, tagflag (skipped in mode 3), method
	 * and total, in that order. When tokens run out it returns what it has so far, so later keys
	 * may be absent.
	 */
	protected Hashtable parseFormatEntry(String sFormat) 
	{
		Hashtable hashEntry = new Hashtable();
		iiitok tokens = new iiitok(sFormat, "|");
		if (!tokens.hasMoreTokens())
			return hashEntry;
		hashEntry.put(FORMAT_ID, tokens.nextToken());

		if (!tokens.hasMoreTokens())
			return hashEntry;
		hashEntry.put(FORMAT_CODE2, tokens.nextToken());

		if (!tokens.hasMoreTokens())
			return hashEntry;
		String sFormatPrompt = tokens.nextToken();
		int idxOfSpace = sFormatPrompt.indexOf(' ');
		
		// The prompt token must contain a space: its first word becomes the argument and the rest
		// is appended to "%0" as the pattern. For "12 copies" the call is format("%0 copies",
		// "12"). Without a space indexOf gives -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		hashEntry.put(FORMAT_PROMPT, m_String.format("%0" + sFormatPrompt.substring(idxOfSpace), sFormatPrompt.substring(0, idxOfSpace)));

		// Mode 3 format lines carry no tagflag, so the method is the fourth token there and the
		// fifth otherwise.
		if (m_nMode != 3)
		{
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(FORMAT_TAGFLAG, tokens.nextToken());
		}
		
		if (!tokens.hasMoreTokens())
			return hashEntry;
		hashEntry.put(FORMAT_METHOD, tokens.nextToken());

		if (!tokens.hasMoreTokens())
			return hashEntry;
		hashEntry.put(FORMAT_TOTAL, tokens.nextToken());

		return hashEntry;
	}	
	
	// Parse format to an array of Hashtables
	protected void parseFormats(Vector v) 
	{
		m_vFormat.setSize(0);
		
		String sCode2 = null;
		boolean bEdifactEO = EOFactory.getEOBoolean("has_edifact", false);

		for (int i = 0; i < v.size(); i++) 
		{
			String sFormat = (String) v.elementAt(i);
			Hashtable h = parseFormatEntry(sFormat);
            String sMethod = (String) h.get(FORMAT_METHOD);

            // Entries with no method token are dropped as well, since sMethod is null.
            if (sMethod != null && (sMethod.compareTo("PRINT") == 0 || sMethod.compareTo("INTERNET") == 0 ||
            		(sMethod.compareTo("FTP") == 0 && bEdifactEO)))
				m_vFormat.addElement(h);	
		}
	}
	
	public int getFormatCount() 
	{
		return m_vFormat.size();
	}
	
	/**
	 * An index outside the list, or a format without a prompt, yields the placeholder text rather
	 * than null.
	 */
	public String getFormatPrompt(int nIndex) 
	{
		String s = null;
		if (nIndex >= 0 && nIndex < m_vFormat.size()) 
		{
			Hashtable h = (Hashtable) m_vFormat.elementAt(nIndex);
			s = (String) h.get(FORMAT_PROMPT);
		}

		if (s == null)
			s = "unknown prompt";

		return s;
	}
	
	/**
	 * Same lookup as getFormatPrompt, for code2.
	 */
	public String getFormatCode2(int nIndex) 
	{
		String s = null;
		if (nIndex >= 0 && nIndex < m_vFormat.size()) 
		{
			Hashtable h = (Hashtable) m_vFormat.elementAt(nIndex);
			s = (String) h.get(FORMAT_CODE2);
		}

		if (s == null)
			s = "unknown code2";

		return s;
	}
	
	/**
	 * Opens a send session for the current mode and format code; returns 0 on "ok", or -1 after a
	 * warning that includes the server message when one is given.
	 */
	private int sendInit(Container parent) 
	{
		milproto.Request req = new milproto.Request("milstd_milpay_send_po_init");
		req.put("mode", m_sMode);
		req.put("code2", String.valueOf(m_cFormat));
		Map response = m_Milproto.sendPost(req);
		String sStatus = (String) response.get("status");
		if (sStatus != null && sStatus.compareTo("ok") == 0)
			return 0;

		milmsgbox msgbox = new milmsgbox("WARNING: Failed to initialize sending", milmsgbox.WARNING_DIALOG);
		msgbox.addMessage("Warning: Failed to initialize sending ");
		String sMessage = (String) response.get("message");
		if (sMessage != null)
			msgbox.addMessage(sMessage);
		msgbox.showDialog(parent);
		return -1;
	}
	
	/**
	 * Opens an FTP session on the server for the current mode and format code; same return
	 * convention as sendInit.
	 */
	private int ftpInit(Container parent)
	{
		milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_init");
		req.put("mode", m_sMode);
		req.put("code2", String.valueOf(m_cFormat));
		Map response = m_Milproto.sendPost(req);
		String sStatus = (String) response.get("status");
		if (sStatus != null && sStatus.compareTo("ok") == 0)
			return 0;

		milmsgbox msgbox = new milmsgbox("WARNING: Failed to initialize ftp session", milmsgbox.WARNING_DIALOG);
		msgbox.addMessage("Warning: Failed to initialize ftp session ");
		String sMessage = (String) response.get("message");
		if (sMessage != null)
			msgbox.addMessage(sMessage);
		msgbox.showDialog(parent);
		return -1;		
	}
	
	/**
	 * Returns true once the user accepts the alignment, false if they give up. bLoop true skips
	 * printer selection, which the recursive calls use after the printer has already been chosen.
	 */
	public boolean alignPaper(Container parent, boolean bLoop) 
	{
		boolean bRetVal = true;
		
		// bLoop is when alignment fails on printer and printer has changed.
		if (bLoop || alignPaperInit(parent, false)) 
		{
			// Each accepted server response shows the question; -1 runs another round, -2 stops
			// with false, and any other answer keeps true. Rounds continue for as long as the user
			// answers -1, each adding a stack frame.
			milproto.Request req = new milproto.Request("milstd_claimpr_align_paper");
			Map response = m_Milproto.sendGet(req);
			String sStatus = (String) response.get("status");
			if (sStatus != null && sStatus.compareTo("ok") == 0) 
			{
				// show a dialog allowing the user to confirm
				// the paper position on the printer; if this
				// was rejected, align again.

				milmsgbox msg = new milmsgbox(milmsgbox.YESNOCL_DIALOG);
				msg.addMessage(m_String.getString("Is the paper aligned?"));
				int result = ((Integer) msg.showDialog(parent)).intValue();
				if (result == -1) 
				{
					// recursive call
                    bRetVal = alignPaper(parent, true);
				}
				else if (result == -2)
                {
					bRetVal = false;
                }
            }
			else 
			{ 
				// Failed to align paper
				
				milmsgbox msg = new milmsgbox(milmsgbox.YESORNO_DIALOG);

				msg.addMessage((m_String.getString("Failed to align paper on current printer.")));
				msg.addMessage(m_String.getString("Select another printer?"));

				int result = ((Integer) msg.showDialog(parent)).intValue();
				// 0 selects a new printer, ignoring the saved choice, and retries alignment with
				// it; any other answer ends with false.
				if (result == 0) 
				{
					if (alignPaperInit(parent, true))
						bRetVal = alignPaper(parent, true);
					else
						bRetVal = false;
				}
				else
					bRetVal = false;
			}
		}
		
		return bRetVal;
	}
	
	/**
	 * Client formatting applies only to a local printer. Mode 3 needs po_multi_format equal to 4;
	 * other modes need prt_client_po and po_legal_format on and po_vert_format off. Synchronized
	 * so the static cache is filled by one thread.
	 */
	private static synchronized boolean isClientFormatted(milprinter pr, int mode) 
	{
		if (CLIENT_FORMATTED == null) 
		{
			boolean value = EOFactory.getEOInt("po_multi_format", 1) == 4;

			CLIENT_FORMATTED = new Boolean((mode == 3 && value)
					|| (mode != 3
							&& EOFactory.getEOBoolean("prt_client_po", false)
							&& EOFactory.getEOBoolean("po_legal_format", false)
							&& !EOFactory.getEOBoolean("po_vert_format", false)));
		}

		boolean isLocal = pr.isLocalPrinter();
		return isLocal && CLIENT_FORMATTED.booleanValue();
	}	
	
	private boolean hasBlanketPO()
	{
		return hasBlanketPO(false);
	}	
	
	/**
	 * Blanket POs apply only in modes 1 and 3, with has_blanket_po on and po_multi_format equal to
	 * 1. The answer drives the column layout, so a forced check is needed whenever the mode
	 * changes.
	 */
	private boolean hasBlanketPO(boolean forceCheck)
	{
		if (BLANKETPO == null || forceCheck) 
		{
			boolean value = ((m_nMode == 3 || m_nMode == 1)
					&& EOFactory.getEOBoolean("has_blanket_po", false) 
					&& EOFactory.getEOInt("po_multi_format", 1) == 1);
			BLANKETPO = value;
		}
		return BLANKETPO;
	}	
	
	/**
	 * Chooses how to select the form printer, client-side or for a server document, passing ignore
	 * on; the result of the selection is not checked and true is returned.
	 */
	private boolean alignPaperInit(Container parent, boolean ignore) 
	{
		milprinter printer = milprinter.getFormPrinter();
		
		if (isClientFormatted(printer, m_nMode))
			printer.select(ignore);
		else
			printer.selectForDocument(new ServerPrintDoc(), ignore, false);
		
		// really, before trying to align, a RPT/FORMS printer
		// must be selected.
		return true;
	}
	
	/**
	 * Chooses the client handler, which builds documents from entry data, or the server handler,
	 * which prints what the server renders. Returns null when start fails, and start reports its
	 * own error.
	 */
	private PrintHandler printInit(Container parent, int nCopies, boolean bClaimNote) 
	{
		PrintHandler printHandler = null;
		milprinter printer = milprinter.getFormPrinter();

		if (isClientFormatted(printer, m_nMode))
			printHandler = new DefaultClientPrintHandler(parent);
		else
			printHandler = new DefaultServerPrintHandler(parent);

		if (!printHandler.start(printer, bClaimNote, nCopies))
			return null;

		return printHandler;
	}
	
	/**
	 * Clearing the flag first also stops a running print worker at its next loop check; the result
	 * is that of the handler's end.
	 */
	private boolean printQuit(PrintHandler printHandler) 
	{
		m_bDoPrintEntries = false;
		return printHandler.end();
	}	
	
	/**
	 * Runs on the print worker. Advances the progress bar without passing its maximum, maps table
	 * row i to the server index, and passes the response to the handler. On failure it hides the
	 * progress dialog, which releases the blocked showDialog in doLegacyPrint, then warns and
	 * returns false.
	 */
	boolean printEntry(PrintHandler printHandler, Container parent, int i) 
	{
		if (m_ProgressBar.getValue() < m_ProgressBar.getMaximum()) // set the progress bar
			m_ProgressBar.setValue(m_ProgressBar.getValue() + 1);

		milproto.Request req = printHandler.getRequest();
		// A cached row supplies the server index from its ENTRY_ID; after a sort, table row 0 may
		// hold the entry whose ENTRY_ID is "5", and 5 is sent. An uncached row sends i itself.
		int row = i;
		Hashtable theRow = ((Hashtable) m_ClaimHash.get(String.valueOf(i)));
		if (theRow != null) 
		{
			row  = Integer.parseInt((String)theRow.get(ENTRY_ID));
		}
		req.put("start_index", String.valueOf(row));	

		Map response = m_Milproto.sendPost(req);
		String sStatus = (String) response.get("status");
		if (sStatus != null && sStatus.equals("ok")) 
		{
			printHandler.handle(response);
			return true;
		}
	
		if (m_Dialog != null) 
		{
			m_Dialog.setVisible(false);
			m_Dialog = null;
		}
	
		milmsgbox dlg = new milmsgbox("WARNING: Failed to print");
		// The number shown here is the zero-based table row.
		dlg.addMessage("Warning: Failed print entry number " + i);
		String sMessage = (String) response.get("message");
		if (sMessage != null)
			dlg.addMessage(sMessage);

		dlg.showDialog(parent);
		return false;
	}		
	
	/**
	 * Sends one table row for the FTP session, mapped to its server index as in printEntry, and
	 * returns 0 or -1. The warning numbers rows from 1.
	 */
	private int ftpEntry(Container parent, int nEntry) 
	{
		milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_entry");
		req.put("mode", m_sMode);
	
		int row = nEntry;
		Hashtable theRow = ((Hashtable) m_ClaimHash.get("" + nEntry));
		if (theRow != null) 
		{
			row  = Integer.parseInt((String)theRow.get(ENTRY_ID));
		}
		req.put("curr_index", String.valueOf(row));
		
		Map response = m_Milproto.sendPost(req);
		
		String sStatus = (String) response.get("status");
		if (sStatus != null && sStatus.compareTo("ok") == 0)
			return 0;
		else if (m_Dialog != null) 
		{
			m_Dialog.setVisible(false);
			m_Dialog = null;
		}
		milmsgbox msgbox = new milmsgbox("WARNING: Failed to send", milmsgbox.WARNING_DIALOG);
	
		msgbox.addMessage("Warning: Failed ftp entry number " + (nEntry + 1));
		String sMessage = (String) response.get("message");
		if (sMessage != null)
			msgbox.addMessage(sMessage);
	
		msgbox.showDialog(parent);
		return -1;
	}	
	
	/**
	 * Returns 1 when the server accepted the call but reports this entry as failed, 0 on success
	 * and -1 on error. The "failed" value is compared with the table row nEntry, not the mapped
	 * server index: with nEntry 4, "4" gives 1 and "7" gives 0. A non-numeric value throws
	 * NumberFormatException.
	 */
	private int sendEntry(Container parent, int nEntry) 
	{
		if (m_ProgressBar.getValue() < m_ProgressBar.getMaximum()) // set progress bar
			m_ProgressBar.setValue(m_ProgressBar.getValue() + 1);
	
		int row = nEntry;
		Hashtable theRow = ((Hashtable) m_ClaimHash.get("" + nEntry));
		if (theRow != null) 
		{
			row  = Integer.parseInt((String)theRow.get(ENTRY_ID));
		}
		milproto.Request req = new milproto.Request("milstd_milpay_send_po_entry");
		req.put("curr_index", String.valueOf(row));
		req.put("mode", m_sMode);
		Map response = m_Milproto.sendPost(req);
		String sStatus = (String) response.get("status");
	
		if (sStatus != null && sStatus.compareTo("ok") == 0) 
		{	
			String entryFailed = (String) response.get("failed");
	
			if (entryFailed != null)
			{
				if (Integer.parseInt(entryFailed) == nEntry)
					return 1;
				return 0;
			}
			else
				return 0;
		}
		else if (m_Dialog != null) 
		{
			m_Dialog.setVisible(false);
			m_Dialog = null;
		}
		
		milmsgbox msgbox = new milmsgbox("WARNING: Failed to send", milmsgbox.WARNING_DIALOG);

		msgbox.addMessage("Warning: Failed send entry number " + nEntry);
		String sMessage = (String) response.get("message");
		if (sMessage != null)
			msgbox.addMessage(sMessage);

		msgbox.showDialog(parent);
		return -1;
	}	
	
	private void ftpMsgBox(Container parent, String msg)
	{
		milmsgbox msgbox = new milmsgbox("WARNING: Failed to ftp", milmsgbox.WARNING_DIALOG);
		msgbox.addMessage(msg);		
		msgbox.showDialog(parent);
	}
	
	/**
	 * Asks the server how many vendors and line items the FTP session holds and returns the vendor
	 * count. Missing or non-numeric counts reach the catch, since Integer.parseInt(null) also
	 * throws NumberFormatException; a count below 1 or a failed status also gives -1 after a
	 * warning.
	 */
	private int ftpInitVOs(Container parent)
	{
		int nTotalVendors = 0;
		int nTotalOrders_LineItems = 0;
		
		milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_entries");
		req.put("mode", m_sMode);
	
		Map response = m_Milproto.sendPost(req);
		
		String sStatus = (String) response.get("status");
	
		if (sStatus != null && sStatus.compareTo("ok") == 0)
		{
	        try
	        {
				nTotalVendors = Integer.parseInt((String) response.get("vcount"));
				nTotalOrders_LineItems = Integer.parseInt((String) response.get("lcount"));	        	
	        }
	        catch (java.lang.NumberFormatException e)
	        {
				ftpMsgBox(parent, "Warning: Failed to initialize vendor data for ftp session");
	        	return -1;
	        }
	
			if (nTotalVendors < 1 || nTotalOrders_LineItems < 1)
			{
				ftpMsgBox(parent, "Warning: Failed to initialize vendor data for ftp session");
				return -1;
			}
			
			return nTotalVendors;
		}
	
		ftpMsgBox(parent, "Warning: Failed to initialize vendor data for ftp session");
		return -1;
	}
	
	/**
	 * Information dialog with the FTP results title.
	 */
	private void ftpResultPane(Container parent, String sMsg) 
	{
		JOptionPane.showMessageDialog(parent, sMsg, 	
				m_String.getString("FTP Results"), JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Final step of a send after all entries. Sets m_bPrinted first and resets it when the server
	 * reports a total of 0 or less, so the caller only asks about deletion when something went
	 * out. m_vErrMsg and m_vMessage must already exist, as send creates them before starting the
	 * worker.
	 */
	private int sendEntries(Container parent) 
	{
		// This is the extra step send reserves by setting the maximum to the count + 1.
		if (m_ProgressBar.getValue() < m_ProgressBar.getMaximum()) // set progress bar
			m_ProgressBar.setValue(m_ProgressBar.getValue() + 1);
	
		m_bPrinted = true; // Something has been send
		milproto.Request req = new milproto.Request("milstd_milpay_send_po_entries");
		req.put("mode", m_sMode);
		
		Map response = m_Milproto.sendPost(req);	
		String sStatus = (String) response.get("status");
		
		if (sStatus != null && sStatus.compareTo("ok") == 0) 
		{		
			Vector errMsg = (Vector) response.get("errmsg");
			if (errMsg != null) 
			{
				int size = errMsg.size();
				for (int i = 0; i < size; i++)
					m_vErrMsg.add(errMsg.elementAt(i));
			}
	
			// save message.
			Vector messages = (Vector) response.get("message");
			if (messages != null) 
			{
				int size = messages.size();
				for (int i = 0; i < size; i++)
					m_vMessage.add(messages.elementAt(i));
			}
	
			// A missing total leaves m_bPrinted true.
			String sTotal = (String) response.get("total");
			
			if (sTotal != null && Integer.parseInt(sTotal) <= 0) 
			{
				// No entries sent
				m_bPrinted = false;
			}
			
			return 0;
		}
	
		milmsgbox msgbox = new milmsgbox("WARNING: Failed to send", milmsgbox.WARNING_DIALOG);	
		msgbox.addMessage("Warning: Failed to send");	
		
		String sMessage = (String) response.get("message");
		if (sMessage != null)
			msgbox.addMessage(sMessage);	
		
		msgbox.showDialog(parent);
		return -1;
	}
	
	/**
	 * Ends the server send session; the response is not checked.
	 */
	private void sendQuit() 
	{
		milproto.Request req = new milproto.Request("milstd_milpay_send_po_quit");
		req.put("mode", m_sMode);
		m_Milproto.sendPost(req);
	}
	
	/**
	 * Ends the server FTP session; the response is not checked. Called from several exits in ftp
	 * and from the login dialog's cleanup.
	 */
	private void ftpQuit() 
	{
		milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_quit");
		req.put("mode", m_sMode);
		m_Milproto.sendPost(req);
	}
	
	/**
	 * Only answer 0 counts as yes. bSend picks the send wording, which asks about deletion, over
	 * the print wording.
	 */
	private boolean confirmPrint(Container parent, boolean bSend) 
	{  
		milmsgbox msgbox;
		if (bSend) 
		{
			msgbox = new milmsgbox("Send Status", milmsgbox.YESORNO_DIALOG);
			msgbox.addMessage("Send completed. Delete the sent entries?");
		}
		else 
		{
			msgbox = new milmsgbox("Print Status", milmsgbox.YESORNO_DIALOG);
			msgbox.addMessage("Was the printout okay?");
		}
	
		Integer result = (Integer) msgbox.showDialog(parent);
		if (result.intValue() == 0)
			return true;
		else
			return false;
	}	
	
	/**
	 * Turns table rows into a comma list of server indexes taken from ENTRY_ID, walking the vector
	 * from its end. Rows [2, 0] with ids "7" and "3" give "3,7". An empty vector gives "", and
	 * every row must be in the cache, as a missing row throws NullPointerException.
	 */
	public String printEntriesToIndexlist(Vector vEntries)
	{
		String sRows = "";
		// turn the entries into an index list 
		// delete the last rows first
		String sIndexlist = "";
		
		for (int i = vEntries.size() - 1; i >= 0; i--) 
		{
			Integer entry = (Integer) vEntries.elementAt(i);
	
			Hashtable theRow = ((Hashtable) m_ClaimHash.get("" + entry));
			int realRow = Integer.parseInt((String)theRow.get(ENTRY_ID));
			
			if (sIndexlist.length() > 0)
				sIndexlist += ",";
			sIndexlist += "" + realRow;
		}
		
		return sIndexlist;
	}
	
	/**
	 * True only in mode 3 with po_multi_format equal to 1.
	 */
	private boolean useCustomPO()
	{
		//TODO: do we really need this?  shouldn't be used for serial claims or acquisition claims that don't have blanketPO
		
		boolean value = false;
		
		if (m_nMode == 3 && EOFactory.getEOInt("po_multi_format", 1) == 1)
			value = true;
		
		return value;
	}	
	
	/**
	 * Template printing needs both template settings on, a mode that matches the output type, and
	 * PrintTemplatesGuiUtils reporting templates in use for that type; mode 1 accepts either the
	 * cancel or the claim type.
	 */
	private boolean useSpiffyPrint(OutputType ot)
	{
		if (!PrintTemplatesUtils.getPtEnableEOValue() || !PrintTemplatesUtils.getDp3HasPtEOValue())
			return false;
		
		if ((m_nMode == 3 && ot == OutputType.PURCHASE_ORDER) 
			|| (m_nMode == 2 && ot == OutputType.SERIAL_CLAIM)
			|| (m_nMode == 1 && 
			(ot == OutputType.ORDER_CANCEL || ot == OutputType.ORDER_CLAIM)))
			 return PrintTemplatesGuiUtils.isUsingPrintTemplates(ot);
		return false;
	}

	/**
	 * Adds one serial claim row to the group for its vendor and rloc. The record is opened by
	 * prefixing "." to the RECID value; a vendor shown as "none" is replaced by the record's 'q'
	 * variable field, or "" when absent, and rloc comes from fixed field "41". The stored value
	 * joins the RECID without its first and last characters, the issue and the cover with "|", so
	 * RECID "xABCy" gives "ABC|issue|cover".
	 */
	private void addSerialClaimToContainer
		(Map<String, List<String>> container, int row)
	{
		String sVendor = (String)getActualValueAt(row, VENDOR);
		String sId = "." + getActualValueAt(row, RECID);
		RecordID rId = RecordID.Utils.createID(null, sId, true, true);
		WorkRec cRec = (WorkRec) RecordManager.Utils.openRecord
			(this, rId, RecordOp.READ);
		// trim lets padded values such as "none  " match.
		if (sVendor.trim().equals("none")) {
			sVendor = "";
			VarField v = FieldUtils.getVarField(cRec, 'q');
			if (v != null)
				sVendor = v.getContent();
		}
		
		FixField f = FieldUtils.getFixField(cRec, FieldSpecFactory.getFix("41"));
		String sRloc = "";
		if (f != null)
			sRloc = f.getContent();
		
		String sIndex = sVendor + "|" + sRloc;
		List<String> scnums = container.get(sIndex);
		if (scnums == null) {
			scnums = new ArrayList<String>();
			container.put(sIndex, scnums);
		}
		
		sId = (String)getActualValueAt(row, RECID);
		scnums.add(new String(sId.substring(1, sId.length()-1) + "|" + 
				getActualValueAt(row, ISSUE) + "|" + 
				getActualValueAt(row, COVER)));
	}		
	
    // group the serial claims by vendor and rloc
	private Map<String, List<String>> getSerialClaimContainer(Vector vEntries)
	{
		// A null vEntries groups every row; otherwise only the listed rows, in list order. HashMap
		// order decides the order in which groups are later printed.
		Map<String, List<String>> container = new HashMap<String, List<String>>();
		if (vEntries != null)
		{
			for (int i = 0; i < vEntries.size(); i++)
			{
				int j = (Integer)vEntries.get(i);
				addSerialClaimToContainer(container, j);
			}
		}
		else
		{
			for (int i = 0; i < getActualRowCount(); i++)
			{
				addSerialClaimToContainer(container, i);
			}			
		}
		
		return container;
	}	
	
	/**
	 * Prints through print templates: for each group (a vendor/rloc list of serial claims, or a
	 * blanket PO) it fetches XML from the server, wraps it in a DataSource and prints it with the
	 * template for ot. A failed group marks the run as failed but later groups still print. After
	 * the user confirms the printout, it tells the server which entries to mark processed and
	 * returns 0; any failure or a "no" returns -1.
	 */
	private int doSpiffyPrint(Container parent, int nCopies, boolean bClaimNote, Vector vEntries, OutputType ot)
	{
        BlanketPOPrinting blanketPrt = null;
        // collections of XML
        BlanketPOList blanketPOList = null ;
        Iterator itr = null;
        Collection scVendorList = null;
        boolean ok = true;
        
        if (ot == OutputType.SERIAL_CLAIM)
        {
        	Map<String, List<String>> container = getSerialClaimContainer(vEntries);
			Set<String> keys = container.keySet();
			// TODO not sure if still need this... 
			System.out.println("Keys: " + keys);
			scVendorList = container.values();
        	itr = scVendorList.iterator();
        }
        else
        {        	      	
	        blanketPrt = new BlanketPOPrinting(parent, this, hasBlanketPO(), nCopies, vEntries);
	        blanketPOList = blanketPrt.getBlankets();
	        itr = blanketPOList.iterator();
        }
	    
		String sFile = m_String.getString("to file");
		int xml_type;
		String sPrint;
		// retrieve po xml data
		switch(m_nMode)
		{
		    // The XML type depends on the mode: 1 asks for type 2, 3 for type 1 and 2 for type 3.
		    // Any other mode returns -1 before anything is printed.
		    case 1:
		        xml_type = 2;
		        sPrint = m_String.getString("Print Order Claims and Cancels for");
		        break;
		    case 3:
		        xml_type = 1;
		        sPrint = m_String.getString("Print PO's for");
		        break;
		    case 2:
		        xml_type = 3;
		        sPrint = m_String.getString("Print Serial Claims for");
		        break;
		    default:
		    	return -1;
		}
		
		// No groups, for example an empty selection, returns -1.
		if (itr == null || !itr.hasNext())
			return -1;
		
		while (itr.hasNext())
		{     	
			BlanketPO blanketPO = null;
			String blanketnum = null;
			List ponums = null;
			String sVendor = null;
			// Serial groups carry record numbers only, so the vendor text is empty for them.
			if (ot == OutputType.SERIAL_CLAIM)
			{
				ponums = (List)itr.next(); 
				sVendor = "";
			}
			else
			{
				blanketPO = (BlanketPO)itr.next();  
				blanketnum = blanketPO.getBlanketNum();
				ponums = blanketPO.getPOList();	
				sVendor = blanketPO.getVendor();
				System.out.println("spiffy blanketnum: " + blanketnum);
			}
			
			System.out.println("spiffy recnums: " + ponums); 
			Map response = milstdprotocol.getPOXML(ponums, xml_type);
		
			// A missing "poxml" list gives an empty buffer, which is still handed to the data
			// source.
			List poxmllist = (List) response.get("poxml");
			int size = (poxmllist == null) ? 0 : poxmllist.size();
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<size;i++)
			{
				sb.append((String) poxmllist.get(i));
				sb.append("\n");
			}
			Map params = new HashMap();
			try 
			{
				// The joined XML lines are encoded as UTF-8 for the data source;
				// UnsupportedEncodingException is caught below and marks the run as failed.
				ByteArrayInputStream bais = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
				DataSourceFactory dsf = DataSourceFactory.getImplementation();
				DataSource ds = dsf.getDataSource(bais, null, params);
				StringBuffer dialogTitle = new StringBuffer();
				dialogTitle.append(sPrint); 
				dialogTitle.append(" ");
				dialogTitle.append(sVendor.trim());
				dialogTitle.append(" ");
				dialogTitle.append(sFile);
				// print the entity.
                ok = PrintTemplatesGuiUtils.print(parent, ot, ds, null, null, null) && ok;
			}
			catch (UnsupportedEncodingException usee)
			{
				ok = false;
			}
		}
		
		// The user is asked only when every group printed.
		if (!ok || !confirmPrint(parent, false))
			return -1;
		
		Vector vNewEntries = new Vector(); // new entries will not be marked
        int column;
		// The claim/cancel column sits at 9 in the blanket layout and at 8 otherwise.
		if (hasBlanketPO())
        {
            column = BLANKETPO_CLAIM;
        }
        else
        {
            column = CLAIM_OR_CANCEL;
        }
        String sType;
        // sType is "claim" when claim templates are in use and "cancel" otherwise.
        if(PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CLAIM))
        {
            sType = "claim";
        }
        else
        {
            sType = "cancel";
        }

		// With no selection, rows whose column equals sType are collected; with a selection, the
		// selected rows whose column differs from sType are collected.
		if (vEntries == null) 
		{
			// all were claimed
            for (int i = 0; i < getActualRowCount(); i++) 
			{
				if(getActualValueAt(i, column).equals(sType))
				{
					vNewEntries.add(new Integer(i));
				}
			}
		}
		else 
		{
			// get the ones not marked
			for (int i = 0; i < vEntries.size(); i++) 
			{
				if(!getActualValueAt((Integer)vEntries.get(i), column).equals(sType))
				{
					vNewEntries.add(vEntries.get(i)); 
				}
			}
		}
		
		String sIndexlist ="ALL", sMarkList = "ALL";
				
		if (vEntries != null) 
			sIndexlist = printEntriesToIndexlist(vEntries);
		if (vNewEntries != null) 
			sMarkList = printEntriesToIndexlist(vNewEntries);
		
		// mark processed entries the same order as MILPAY
		milstdprotocol.markProcessedEntries(sMarkList.equals("ALL") ? "0-" + (getActualRowCount() - 1) : sMarkList); // we'll mark MILPRO sequential id

		return 0;
	}
	
	private int doLegacyPrint(Container parent, int nCopies, boolean bClaimNote, 
			Vector vEntries)
	{
		return doLegacyPrint(parent, nCopies, bClaimNote, vEntries, null);
	}
	
	/**
	 * Prints row by row through a PrintHandler on a worker thread while a modal progress dialog
	 * blocks this thread. The worker stops at the first failed entry, calls the handler's print
	 * unless stopped by printQuit, and hides the dialog on the event thread. Once the dialog
	 * returns, the shared m_bPrinted and m_bError decide the outcome; 0 means the user confirmed
	 * the printout and the handler completed.
	 */
	private int doLegacyPrint(Container parent, int nCopies, boolean bClaimNote, 
			Vector vEntries, OutputType ot)
	{
		PrintHandler printHandler = printInit(parent, nCopies, bClaimNote);

		// if initialization failed, it should report, just
		// return the error code because we can't continue.
		
		if (printHandler == null) // problem printing
			return -1;

		// A fixed preferred width of 300 pixels keeps the dialog a steady size.
		m_ProgressBar = new JProgressBar() 
		{
			public Dimension getPreferredSize() 
			{
				return new Dimension(300, super.getPreferredSize().height);
			}
		};
		m_ProgressBar.getAccessibleContext().setAccessibleName("Text loading progress");
		m_ProgressBar.setValue(0);
		m_ProgressBar.setMinimum(0);

		// The maximum equals the number of entries to print, one step each in printEntry.
		if (vEntries == null)
        {
            // get all entries.
            m_ProgressBar.setMaximum(getActualRowCount());
        }
		else
        {
            // only get the selected entries
            m_ProgressBar.setMaximum(vEntries.size());
        }

		m_Dialog = new milmsgbox(m_String.getString("Printing " + getModeString()), 4);
		m_Dialog.addObjElement(m_ProgressBar);
		m_Dialog.addMessage(m_String.getString("Printing " + getModeString()));
		m_Dialog.addMessage(m_String.getString("Press Cancel to stop printing."));
		m_bError = false;
		m_bPrinted = false;

		// Set before the worker starts so a flag left false by an earlier printQuit does not skip
		// every entry.
		m_bDoPrintEntries = true;	
        
		new iiithread("print entries") 
		{
			@Override
			public void run() 
			{
				if (vEntries == null) 
				{
					// get all entries.

                    int cnt = getActualRowCount();
                    for (int i = 0; m_bDoPrintEntries && i < cnt; i++)
					{
                        if (!printEntry(printHandler, parent, i))
						{
                            m_bError = true;
                            break;
                        }
                    }
				}
				else 
				{
					// only get the selected entries
                    int cnt = vEntries.size();
                    for (int i = 0; m_bDoPrintEntries && i < cnt; i++)
					{
                        Integer entry = (Integer)vEntries.get(i);

						if (!printEntry(printHandler, parent, entry))
						{
							m_bError = true;
							break;
						}
					}
				}

                // Still true after an entry error too, so the handler prints whatever it gathered;
                // only printQuit from the calling thread skips this.
                if (m_bDoPrintEntries)
				{
					m_bPrinted = true; // Something has been print
					printHandler.print();
                }
				
				// Hiding runs on the event thread; the dialog may already be null if printEntry
				// hid it after a failure.
				if (m_Dialog != null) 
				{
					try 
					{
						SwingUtilities.invokeLater(new Runnable() 
						{
							public void run() 
							{
								m_Dialog.setVisible(false);
								m_Dialog = null;
							}
						});
					}
					catch (Exception e) {}
				}
			}
		}.start();
		
		// null here means the worker already failed and hid the dialog, so nothing blocks.
		if (m_Dialog != null)
			m_Dialog.showDialog(parent);

        // If the dialog closes, for example by Cancel, before the worker has set m_bPrinted, the
        // cancel notice is shown and printQuit below clears m_bDoPrintEntries, which stops the
        // worker at its next entry.
        if (m_bPrinted)
		{
            if (!m_bError)
			{
				// For a selection, an empty index list ends without asking; otherwise end is
				// called before the user is asked, and complete runs only after a yes.
				String sIndexlist = "ALL";
                if (vEntries != null)
                {
                	sIndexlist = printEntriesToIndexlist(vEntries);
    				if (sIndexlist.length() <= 0)
    				{
                		printQuit(printHandler);
    					return -1;
    				}
	            }
	            printQuit(printHandler);
	            
				if (confirmPrint(parent, false))
				{
					printHandler.complete();
					return 0;
				}
	            else
	            	return -1;
			}
        }
		else
			showQuitDialog(parent, false);

		// Reached after an error, a cancel or a stop; the handler's session is closed either way.
		printQuit(printHandler);
		
		return -1;
	}
	
	/**
	 * Prints blanket POs on the client; the form printer must be local, so a non-local choice gets
	 * one more selection before giving up with -1. Returns 0 only when printing reported no error
	 * and the user confirmed.
	 */
	private int doCustomPrintPO(Container parent, int nCopies, boolean bClaimNote, Vector vEntries)
	{
		milprinter printer = milprinter.getFormPrinter();
		if(!printer.isLocalPrinter()) 
		{
            printer.select(false); // I have to re-select the printer
            if(!printer.isLocalPrinter())
            {
                System.out.println("\n\n blanket po printing with a non local pritner, simply return");
                return -1;
            }
		}
		
		BlanketPOPrinting blanketPrt = new BlanketPOPrinting(parent, this, hasBlanketPO(), nCopies, vEntries);
		blanketPrt.doPrint(printer);
        if(blanketPrt.hasErrorOccured())
            return -1;
		
		if(confirmPrint(parent, false))
			return 0;
		else
			return -1;		
	}
	
	/**
	 * Splits the rows into claims at index 0 and everything else at index 1 by the claim/cancel
	 * column of the current layout. A null vEntries splits every row. A row whose value is "", for
	 * instance one whose line lacked the flag, lands among the cancels. Rows [0, 1, 2] holding
	 * claim, cancel, claim give [[0, 2], [1]].
	 */
	public Vector[] splitEntries(Vector vEntries)
    {
        int column;

    	if(hasBlanketPO())
        {
            column = BLANKETPO_CLAIM;
        }
        else
        {
            column = CLAIM_OR_CANCEL;
        }
        Vector[] vSplitEntries = new Vector[2];
        vSplitEntries[0] = new Vector(); //claims
        vSplitEntries[1] = new Vector(); //cancels
        if (vEntries == null)
        {
            for (int i = 0; i < getActualRowCount();i++)
            {
                if(getActualValueAt(i, column).equals("claim"))
                {
                    vSplitEntries[0].add(new Integer(i)); 
                }
                else
                {
                    vSplitEntries[1].add(new Integer(i));
                }
            }
        }
        else
        {
            for (int i = 0; i < vEntries.size(); i++)
            {
                int j = ((Integer)vEntries.get(i)).intValue();
                if(getActualValueAt(j, column).equals("claim"))
                {
                    vSplitEntries[0].add(new Integer(j)); 
                }
                else
                {
                    vSplitEntries[1].add(new Integer(j));
                }
            }
        }
        return vSplitEntries;
    }
	
	/**
	 * Single-type print: mode 1 with templates in use for ot goes to template printing, everything
	 * else to legacy printing. Unlike print, it deletes nothing.
	 */
	public int uglyPrint(Container parent, int nCopies, boolean bClaimNote, 
			Vector vEntries, OutputType ot)
	{
        if(m_nMode == 1 
                && PrintTemplatesUtils.hasPrintTemplates()
                && PrintTemplatesGuiUtils.isUsingPrintTemplates(ot))
        {
        	// TODO: switch 3, serials, and po
			return doSpiffyPrint(parent, nCopies, bClaimNote, vEntries, ot);
        }
        else
        {
			return doLegacyPrint(parent, nCopies, bClaimNote, vEntries, ot);
        }
	}
	
	/**
	 * Deletes the given rows, or all with a null vector, as a good printout, so the server appends
	 * notes.
	 */
	public void uglyDeleteRows(Container parent, Vector vEntries)
	{
		String sIndexlist = "ALL"; 
		if (vEntries != null)
			sIndexlist = printEntriesToIndexlist(vEntries);		
		deleteRows(parent, sIndexlist, true);
	}

	/**
	 * Prints the rows, or every row when vEntries is null, by the first path that applies: split
	 * claim/cancel templates in mode 1, PO templates in mode 3, serial claim templates in mode 2,
	 * blanket PO printing, then legacy printing. On success the printed rows are deleted on the
	 * server and 0 is returned; a failure returns -1 and deletes nothing.
	 */
	public int print(Container parent, int nCopies, boolean bClaimNote, Vector vEntries) 
	{
		boolean spCC = false;
        if(m_nMode == 1 
            && PrintTemplatesUtils.hasPrintTemplates())
        {
            spCC = PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CLAIM)
                    && PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.ORDER_CANCEL);
        }
        // Claims and cancels print separately. If only one half succeeds, deletion is limited to
        // that half: selection [0, 1, 2] with claims 0 and 2, where the cancel run fails, deletes
        // only [0, 2]. Both succeeding leave vEntries as it was, null meaning all.
        if (spCC)
        {
            Vector[] vSplitEntries = splitEntries(vEntries);
            boolean claimOK = false;
            boolean cancelOK = false;

            if (!vSplitEntries[0].isEmpty() && doSpiffyPrint(parent, nCopies, bClaimNote, 
                    vSplitEntries[0], OutputType.ORDER_CLAIM) == 0)
            {
                claimOK = true;
            }
            if (!vSplitEntries[1].isEmpty() && doSpiffyPrint(parent, nCopies, bClaimNote,
                    vSplitEntries[1], OutputType.ORDER_CANCEL) == 0)
            {
                cancelOK = true;
            }
            if (claimOK && !cancelOK)
			{
				vEntries = vSplitEntries[0];
			}
            else if (!claimOK && cancelOK)
			{
				vEntries = vSplitEntries[1];
			}
            else if (!claimOK && !cancelOK)
            {
                return -1;
            }
        }
        else if (m_nMode == 3 && useSpiffyPrint(OutputType.PURCHASE_ORDER))
		{
			if (doSpiffyPrint(parent, nCopies, bClaimNote, vEntries, OutputType.PURCHASE_ORDER) != 0)
				return -1;
		}
		else if (m_nMode == 2 && useSpiffyPrint(OutputType.SERIAL_CLAIM))
		{
			if (doSpiffyPrint(parent, nCopies, bClaimNote, vEntries, OutputType.SERIAL_CLAIM) != 0)
				return -1;
		}
		else if (useCustomPO()) 
		{
			if (doCustomPrintPO(parent, nCopies, bClaimNote, vEntries) != 0)
				return -1;
		}
		else if (doLegacyPrint(parent, nCopies, bClaimNote, vEntries) != 0)
		{
			return -1;
		}
		
		// TODO: handle serials here!
		uglyDeleteRows(parent, vEntries);
		return 0;
	}
	
	/**
	 * One label per message line in a one-column grid; fewer than 10 lines return the bare panel,
	 * otherwise it is wrapped in a 500 by 100 scroll pane with vertical scrolling only.
	 */
	private JPanel constructScrollPane(Vector v, String sLastLine) 
	{
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(v.size(), 1));	
		for (int i = 0; i < v.size(); i++) 
		{
			String s = (String) v.elementAt(i);
			p.add(new JLabel(s));
		}
	
		if (v.size() < 10)
			return p;
	
		JScrollPane pane = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
		Dimension d = pane.getSize();
		d.width = 500;
		d.height = 100;
	
		pane.setSize(d);
		pane.setPreferredSize(d);
		pane.invalidate();
		pane.validate();
		pane.repaint();
	
		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		p1.add(pane, BorderLayout.CENTER);
	
		return p1;		
	}
	
	/**
	 * Sends each selected row to the FTP session in order; a null or empty list returns -1 and the
	 * first failure stops the loop with -1.
	 */
	public int ftpWriteOrders(Container parent, Vector vEntries) 
	{
		if (vEntries == null || vEntries.size() == 0)
			return -1;

		for (int i = 0; i < vEntries.size(); i++) 
		{
			Integer entry = (Integer) vEntries.elementAt(i);
			int rt = ftpEntry(parent, entry);
			if (rt < 0)
				return -1;
		}
		
		return 0;
	}

	/**
	 * Writes the entries on a plain thread while the spinner dialog blocks here; the thread stores
	 * its result in m_nXftpRetVal, which ftp reads once showDialog returns, and closes the dialog.
	 */
	private void ftpInitVendor(Container ftpParent, final Vector vFtpEntries)
	{
		String [] text = {m_String.getString("Initialize Ftp...")};
		m_Dbd = new DancingBearDialog((JComponent) ftpParent, new javax.swing.ImageIcon(SierraImage
				.getInstance().getImage(0,
						"sierra_spinning.gif")), text, m_String.getString("FTP"), false);
		
		new Thread() 
		{
            public void run() 
            {
				m_nXftpRetVal = ftpWriteOrders(ftpParent, vFtpEntries);
				m_Dbd.closeDialog();
            }
		}.start();
		m_Dbd.showDialog();
		m_Dbd = null;
		
	}
	
	private void ftpDeleteVendorEntries(Vector vEntriesSuccess, Container parent)
	{
	
		int result = JOptionPane.showConfirmDialog(parent,
				m_String.getString("Ftp completed. Delete processed ftp entries?"),
				m_String.getString("Ftp Status"),
				JOptionPane.YES_NO_OPTION);
		if (result == JOptionPane.YES_OPTION)
		{
			String sIndexlist = printEntriesToIndexlist(vEntriesSuccess);			
			if (sIndexlist.length() == 0)
				deleteRows(parent, "ALL", true);
			else
				deleteRows(parent, sIndexlist, true);
		}	
	}
	
	/**
	 * Mode 3 only. Opens the FTP session, writes the entries, asks for the vendor count and then
	 * runs the login dialog, which transfers one file per vendor. Any failure before the dialog
	 * shows the cancel notice, quits the session and returns -1; the dialog's own outcome is not
	 * reflected in the 0 returned.
	 */
	public int ftp(Container parent, Vector vEntries)
	{
		if ((m_nMode != 3) || (ftpInit(parent) < 0))
			return -1;
		// A null selection becomes an explicit list of every row so the vendor grouping can read
		// each row's vendor.
		if (vEntries == null)
		{
			vEntries = new Vector();
			for (int i = 0; i < getActualRowCount(); i++) 
				vEntries.add(new Integer(i));
		}
				
		ftpInitVendor(parent, vEntries);
		if (m_nXftpRetVal < 0)
		{
			showFtpQuitDialog(parent);
			ftpQuit();
			return -1;
		}
		int nTotalVendors = ftpInitVOs(parent);
		if (nTotalVendors < 0)
		{
			showFtpQuitDialog(parent);
			ftpQuit();
			return -1;
		}	
		
		FtpLoginDialog ftpDialog = new FtpLoginDialog(vEntries, nTotalVendors, parent);
		ftpDialog.ftpFiles();
		
		return 0;
	}	
	
	/**
	 * Sends the rows, or all rows for a null or empty vector, through a worker thread behind a
	 * modal progress dialog, then shows server errors and messages, and on confirmation deletes
	 * the rows sent. sendQuit runs before returning whenever init succeeded, and 0 is returned
	 * after a cancel or error too.
	 */
	public int send(Container parent, Vector vEntries) 
	{
		if (sendInit(parent) < 0) // send initialization error
			return -1;
	
		m_bPrinted = false;
		m_bError = false;
		if (m_vMessage == null)
			m_vMessage = new Vector();
		if (m_vErrMsg == null)
			m_vErrMsg = new Vector();
		m_vErrMsg.clear();
		m_vMessage.clear();
	
		String type = null;
		m_ProgressBar = new JProgressBar() {
			public Dimension getPreferredSize() {
				return new Dimension(300, super.getPreferredSize().height);
			}
		};
		m_ProgressBar.getAccessibleContext().setAccessibleName("Text loading progress");
		m_ProgressBar.setValue(0);
		m_ProgressBar.setMinimum(0);
	
		// One extra step for the final sendEntries call.
		if (vEntries == null || vEntries.size() == 0)
			m_ProgressBar.setMaximum(getActualRowCount() + 1);
		else
			m_ProgressBar.setMaximum(vEntries.size() + 1);
	
		if (m_nMode == 3)
			type = "Purchase Orders";
		else 
			type = "Claims";
			
		m_Dialog = new milmsgbox(m_String.getString("Sending " + type), 4);
		m_Dialog.addObjElement(m_ProgressBar);
		m_Dialog.addMessage(m_String.getString("Sending " + type));
		m_Dialog.addMessage(m_String.getString("Press Cancel to stop sending."));
	
		// Rows the server reported as failed; only filled for an explicit selection.
		final Vector vEntriesFailed = new Vector();
		
		new iiithread("send entries") 
		{
			public void run() 
			{
				if (vEntries == null || vEntries.size() == 0) 
				{
					// get all entries.
					for (int i = 0; i < getActualRowCount(); i++)
						if (sendEntry(parent, i) < 0) 
						{
							m_bError = true;
							break;
						}
				}
				else 
				{
					// only get the selected entries
					for (int i = 0; i < vEntries.size(); i++) {
						Integer entry = (Integer) vEntries.elementAt(i);
						int rt = sendEntry(parent, entry);
						if (rt < 0)
						{
							m_bError = true;
							break;
						}
						// Failed rows stay in the table; they are left out of the deletion below.
						if (rt == 1)
							vEntriesFailed.add(entry);
					}
				}
			
				if (sendEntries(parent) < 0)
				{
					m_bError = true;
				}
			
				if (m_Dialog != null) 
				{
					// Hidden on the event thread, as the print worker does, so a send that ends
					// before the dialog shows still closes it.
					SwingUtilities.invokeLater(new Runnable() 
					{
						public void run() 
						{
							m_Dialog.setVisible(false);
							m_Dialog = null;
						}
					});
				}
			}
		}.start();
		
		// A failed entry may already have cleared m_Dialog in the worker.
		if (m_Dialog != null) 		
			m_Dialog.showDialog(parent);
	
		// Read after the dialog closes; an error or a cancel before the worker finished shows the
		// cancel notice instead.
		if (!m_bError) 
		{	
			if (m_vErrMsg != null && m_vErrMsg.size() > 0)
				messagebox(parent, "WARNING: Errors reported", 
						constructScrollPane(m_vErrMsg, null), "Error Encountered");
	
			// message box, only if something was printed.
			if (m_bPrinted && m_vMessage != null && m_vMessage.size() > 0)
				messagebox(parent, "", 
						constructScrollPane(m_vMessage, null), m_nMode == 3 ? "Purchase Orders Sent" : "Claims Sent");

			// if something was printed, ask about deletion.
			if (m_bPrinted && confirmPrint(parent, true)) 
			{
				// keep the entries the server reported as failed
				if (vEntriesFailed.size() != 0) 
				{
					int size = vEntriesFailed.size();
					for (int i = 0; i < size; i++) 
					{
						// entry is an Integer, so remove(Object) runs and drops the matching row
						// number rather than the element at that position. This changes the
						// caller's vector.
						Integer entry = (Integer) vEntriesFailed.elementAt(i);
						vEntries.remove(entry);
					}
				}
				
				// turn the entries into an index list; no entries means all rows
				String sIndexlist = vEntries == null ? "" : printEntriesToIndexlist(vEntries); 
				// An empty list with no failures means every row went out, so all are deleted;
				// when some failed and none are left, nothing is deleted. A null vEntries with
				// failures cannot occur, since failures are only tracked for a selection.
				if (sIndexlist.length() == 0 && vEntriesFailed.size() == 0)
					deleteRows(parent, "ALL", true); 
				else if (sIndexlist.length() > 0)
					deleteRows(parent, sIndexlist, true);
			}
		}
		else	
			showQuitDialog(parent, true);
	
		sendQuit();
		return 0;
	}	
	
	/**
	 * Asks the server to move entries into the print list, then drops the cache and reloads
	 * formats so the table refetches; returns -1 after a warning on failure.
	 */
	public int moveToPrint(Container parent)
	{
		milproto.Request req = new milproto.Request("milstd_claimpr_movetoprint");
		Map response = m_Milproto.sendGet(req);
		String sStatus = (String) response.get("status");
		
		if (sStatus != null && sStatus.compareTo("ok") == 0) 
		{
			m_ClaimHash.clear();
			parseFormats((Vector) response.get("formats"));
			tableChanged();
			return 0;
		}
	
		milmsgbox msgbox = new milmsgbox("WARNING: Failed to move entries", milmsgbox.WARNING_DIALOG);	
		msgbox.addMessage("Warning: Failed to move entries");	
		
		String sMessage = (String) response.get("message");
		if (sMessage != null)
			msgbox.addMessage(sMessage);	
		
		msgbox.showDialog(parent);
		return -1;
	}
    
	/**
	 * Ends the server session; with m_bLoaded false the refresh that follows leaves an empty table
	 * without fetching.
	 */
	public void quit() 
	{
		milproto.Request req = new milproto.Request("milstd_claimpr_quit");
		req.put("mode", m_sMode);
		m_Milproto.sendGet(req);
		m_bLoaded = false;
        m_sortedColumns.clear();
		refresh();
	}

    /**
     * Converts a comma list of table rows to server indexes and deletes them without the
     * good-printout note. Rows not cached are fetched by page; rows still missing are skipped with
     * a console message. Rows "0,3" holding ENTRY_IDs "0" and "8" send "0,8".
     */
    public void deleteRows(Container parent, String sRows) 
	{
		
		StringTokenizer tokens = new StringTokenizer(sRows, ",");
		String sIndexlist = "";
		
		while (tokens.hasMoreTokens()) 
		{
			int rowNum = Integer.parseInt(tokens.nextToken());
	
			// fetch the row from the server if it isn't in the client yet
			Hashtable theRow = ((Hashtable) m_ClaimHash.get("" + rowNum));
			if (theRow == null) 
			{
                getEntries(rowNum);
                theRow = ((Hashtable) m_ClaimHash.get("" + rowNum));
                if(theRow == null)
                {
                	System.out.println("Cannot get data for row# " + rowNum);
                	continue;
                }
            }
			int realRow = Integer.parseInt((String)theRow.get(ENTRY_ID));
			
			if (sIndexlist.length() > 0)
				sIndexlist += ",";
			sIndexlist += "" + realRow;
		}
		
		deleteRows(parent, sIndexlist, false);
	}
	 
	/**
	 * sRows is a comma list of server indexes or "ALL". After a good printout the server is asked
	 * to append a note, with the pay file in mode 1. On success the cache is cleared and formats
	 * reloaded; with rows left and sort columns recorded the sorts are replayed, otherwise the
	 * table is told its data changed.
	 */
	public void deleteRows(Container parent, String sRows, boolean bPrintWasOkay) 
	{
		milproto.Request req = new milproto.Request("milstd_claimpr_delentries");
		req.put("indexlist", sRows);

		if (bPrintWasOkay) 
		{
			req.put("appendnote", "true");
			
			if(m_nMode == 1)
				req.put("payfile", m_sPayfile);
		}
		
		Map response = m_Milproto.sendPost(req);
		String sStatus = (String) response.get("status");
		if (sStatus != null && 	sStatus.compareTo("ok") == 0) 
		{
			m_ClaimHash.clear();
	
			parseFormats((Vector) response.get("formats"));
	
			// getActualRowCount refetches page 0 here because the cache was just cleared; the
			// sorts then reorder that fresh page.
			if (getActualRowCount() > 0 && !m_sortedColumns.isEmpty()) 
			{
                if(!m_sortedColumns.isEmpty())
                {
                    for (int sortedColumn : m_sortedColumns)
                    {
                        if (sortedColumn > -1)
                            sortModel(sortedColumn);
                    }
                }
			}
			else
				tableChanged();
		}
		else 
		{
			milmsgbox msgbox = new milmsgbox("WARNING: Entries not deleted", milmsgbox.WARNING_DIALOG);
			msgbox.addMessage("Warning: Your selected entries ");
			msgbox.addMessage("could not be deleted.");
			msgbox.addMessage(" \n");
			msgbox.addMessage((String) response.get("message"));
			msgbox.showDialog(parent);
		}
	}
	
	/**
	 * Tells the user the FTP run was cancelled.
	 */
	private void showFtpQuitDialog(Container parent) 
	{
		String m_sMessage = "WARNING: Ftp Cancelled";
	
		milmsgbox msgbox = new milmsgbox(m_sMessage, milmsgbox.WARNING_DIALOG);
		msgbox.addMessage(m_sMessage + "!");
	
		msgbox.showDialog(parent);
	}
	
	/**
	 * Tells the user the send or print run was cancelled, by m_bSend.
	 */
	private void showQuitDialog(Container parent, boolean m_bSend) 
	{
		String m_sMessage;
	
		if (m_bSend)
			m_sMessage = "WARNING: Send Cancelled";
		else
			m_sMessage = "WARNING: Print Cancelled";
	
		milmsgbox msgbox = new milmsgbox(m_sMessage, milmsgbox.WARNING_DIALOG);
		msgbox.addMessage(m_sMessage + "!");
	
		msgbox.showDialog(parent);
	}
		
	/**
	 * Setting the same format does nothing. With blanket POs, moving to or from PRINT_FORMAT
	 * switches between the blanket and standard column sets, so the structure event is fired; any
	 * other change keeps the columns. Sorts are dropped because column meanings may change.
	 */
	public void setFormat(char cFormat) 
	{
		if (m_cFormat == cFormat)
			return;
		char oldFormat = m_cFormat;
		m_cFormat = cFormat; // change the format to the new format
		if(hasBlanketPO() && ((oldFormat == PRINT_FORMAT) || (cFormat == PRINT_FORMAT)))
		{
			fireTableStructureChanged();
		}
        m_sortedColumns.clear();
		refresh();
	}
	
	public void refresh() 
	{
		refresh(false);
	}

	/**
	 * Drops the cached rows; since "total" goes too, the getActualRowCount below fetches page 0
	 * again when loaded. bKeepSorted replays the recorded sorts on that page; otherwise they are
	 * forgotten and a data-changed event is fired.
	 */
	public void refresh(boolean bKeepSorted) 
	{
		m_ClaimHash.clear();
		
		if (getActualRowCount() <= 0)
		{
            m_sortedColumns.clear();
		}
        

		if (bKeepSorted) 
		{
			if (getActualRowCount() > 0) 
			{	
                // if there are rows then sort it again.
                if(!m_sortedColumns.isEmpty())
                {
                    sortModel(-1); // update meta data
                    for (int sortedColumn : m_sortedColumns)
                    {
                        if (sortedColumn > -1)
                            sortModel(sortedColumn);
                    }
                }
			}
		} 
		else 
		{
            m_sortedColumns.clear();
			tableChanged();
		}
	}
	
	public char getFormat() 
	{
		return m_cFormat;
	}
	
	/**
	 * The column holding the record or PO number for the current layout.
	 */
	public int getRecIdColumn()
	{
		if(hasBlanketPO() && m_cFormat == PRINT_FORMAT)
		{
			return BLANKETPO_RECID;
		}
		else
		{
			return RECID;
		}
	}
	
	/**
	 * Relative column widths. In the blanket layout, a column not listed there, such as the claim
	 * column 9, falls through to the standard switch and gets its default of 1.0.
	 */
	public float getColumnWeight(int nColumn) 
	{
		if(hasBlanketPO() && m_cFormat == PRINT_FORMAT)
		{
            // Gap -> # -> Blanket PO -> Record -> Title -> Order Date -> Order Type -> Location -> Vendor
			switch (nColumn) 
			{
                case 0 : // Gap
                case 1 : // #
                    return (float) 0.5;
                case 2: // Blanket PO
                case 3: // Record
                    return (float) 2.0;
                case 4 : // Title
                    return (float) 6.0;
                case BLANKETPO_ORDERDATE: // Order Date
                    return (float) 2.0;
                case BLANKETPO_ORDERTYPE: // Order type
                    return (float) 1.0;
                case BLANKETPO_LOCATION : // Location
                case BLANKETPO_VENDOR: // Vendor
                    return (float) 1.5;
                default:
            }
		}
		switch (nColumn) 
		{
			case 0:
				return (float) 0.5;
			case 1:
				return (float) 0.5;
			case (RECID):
				return (float) 2.0;
			case (TITLE):
				return (float) 6.0;
			case (COVER):
				return (float) 2.0;
			case (ISSUE):
				return (float) 1.5;
			default:
				return (float) 1.0;
		}
	}
	
	/**
	 * An unchanged filter is ignored; a new one clears the cache so the next fetch sends it.
	 */
	public void setVendorLimit(String sVendors) 
	{
		if (m_sVendors.compareTo(sVendors) == 0)
			return;
		m_sVendors = sVendors;
		refresh();
	}
	
	public String getVendors() 
	{
		return m_sVendors;
	}
	
	/**
	 * Same handling as setVendorLimit, for the location filter.
	 */
	public void setLocationLimit(String sLocations) 
	{
		if (m_sLocations.compareTo(sLocations) == 0)
			return;
		m_sLocations = sLocations;
		refresh();
	}
	
	public String getLocations() 
	{
		return m_sLocations;
	}
	
	// Parse a line a formation to Hashtable
	private Hashtable parseEntry(String sEntry) 
	{
		// Splits one server line on "|". Mode 2 reads id, title, vendor, location, record id, one
		// ignored token, issue, claim number, copies, order number, cover and note. Other modes
		// read id, title, vendor, location, order date, order type and order number, then an
		// optional blanket PO number and a trailing flag. A short line yields a partial table, and
		// a table is returned in every case.
		Hashtable hashEntry = new Hashtable();
		iiitok tokens = new iiitok(sEntry, "|");
	
		if (m_nMode == 2) 
		{
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_ID, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_TITLE, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_VENDOR, tokens.nextToken());
	
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_LOCATION, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_RECID, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			tokens.nextToken();
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_ISSUE, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_CLAIMNUM, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_COPIES, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_ORDERNUM, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_COVER, tokens.nextToken());	
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_NOTE, tokens.nextToken());
		}
		else 
		{
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_ID, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_TITLE, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_VENDOR, tokens.nextToken());
	
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_LOCATION, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_ORDERDATE, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_ORDERTYPE, tokens.nextToken());
			if (!tokens.hasMoreTokens())
				return hashEntry;
			hashEntry.put(ENTRY_ORDERNUM, tokens.nextToken());	
			if (!tokens.hasMoreTokens())
				return hashEntry;
			// Blanket PO
			String token = tokens.nextToken();
			// The blanket token is present only in this layout; otherwise the same position holds
			// the flag.
			if(hasBlanketPO() && m_cFormat == PRINT_FORMAT)
			{
				hashEntry.put(ENTRY_BLANKET_PO, token);		
				if (!tokens.hasMoreTokens())
					return hashEntry;	
				token = tokens.nextToken();// following the token field
			}
			// Mode 1 flag "1" means claim; any other value, including an empty one, means cancel.
			// A line that ends before the flag gets no claim/cancel value at all.
			if (m_nMode == 1)
			{
				if("1".equals(token))
				{
					hashEntry.put(ENTRY_CLAIM_OR_CANCEL, "claim");
				}
				else
				{
					hashEntry.put(ENTRY_CLAIM_OR_CANCEL, "cancel");		
				}
			}
			else if (m_nMode == 3 && m_cFormat == PRINT_FORMAT && useSpiffyPrint(OutputType.PURCHASE_ORDER))
			{
				// With PO templates in mode 3, a non-empty trailing token is shown after the
				// vendor: vendor "V1" and token "abc" give "V1  (abc)".
				if (token != null && !token.isEmpty())
				{
					String s = (String)hashEntry.get(ENTRY_VENDOR);
					hashEntry.put(ENTRY_VENDOR, s + "  (" + token + ")");
				}
			}
			
		}
	
		return hashEntry;
	}	

	// For one entry got from server
	public int getAnEntry(int rowInTableModel, int indexAtServer) 
	{
		// Fetches the single entry at server index indexAtServer, stores it at rowInTableModel
		// marked selected, and returns the row where it ends up after the recorded sorts are
		// replayed. On any failure the original row is returned. The server total is updated from
		// the reply.
		m_Parent.busyCursor();
		milproto.Request req = new milproto.Request("milstd_claimpr_getentries");
		req.put("vendors", m_sVendors);
		req.put("locations", m_sLocations);
		req.put("code2", String.valueOf(m_cFormat));
		req.put("start_index", String.valueOf(indexAtServer));
		req.put("end_index", String.valueOf(indexAtServer + 1));
		Map response = m_Milproto.sendPost(req);
		String sStatus = (String) response.get("status");
		if (sStatus == null || sStatus.compareTo("ok") != 0) 
		{
			m_Parent.unbusyCursor();
			return rowInTableModel;
		}
		parseFormats((Vector) response.get("formats"));
		String sTotal = (String) response.get("total");

		m_ClaimHash.put("total", new Integer(milserconst.parseInt(sTotal)));

		Vector entries = (Vector) response.get("entries");
		if (entries == null)
		{
			m_Parent.unbusyCursor();
			return rowInTableModel;
		}
		int newIndexInTableModel = rowInTableModel;

		Hashtable hashEntry = parseEntry((String) entries.elementAt(0));
		if (hashEntry != null) 
		{
			hashEntry.put("selection", new Boolean(true));
			m_ClaimHash.put("" + rowInTableModel, hashEntry);

			if (getActualRowCount() > 0)	
            {
                if(!m_sortedColumns.isEmpty())
                {
                    sortModel(-1); // update meta data
                    for (int sortedColumn : m_sortedColumns)
                    {
                        if (sortedColumn > -1)
                            sortModel(sortedColumn);
                    }
                    // Finds the new position by identity; the loop bound uses the cache size,
                    // which counts the "total" key as well.
                    for (int i = m_ClaimHash.size() - 1; i >= 0; i--) 
                    {
                        Hashtable theRow = ((Hashtable) m_ClaimHash.get("" + i));
                        if (hashEntry == theRow) 
                        {
                            newIndexInTableModel = i;
                        }
                    }
                }
			}
		}

		m_Parent.unbusyCursor();
		return newIndexInTableModel;
	}

	private void getEntries(int nIndex) 
	{
		m_Parent.busyCursor();
		// compute nStart, nEnd
		int nStart = (nIndex / ENTRIES) * ENTRIES;
		// Fetches the page that contains nIndex and caches its rows. For nIndex 1234 with ENTRIES
		// 600, nStart is 1200 and nEnd 1800.
		int nEnd = nStart + ENTRIES;

		milproto.Request req = new milproto.Request("milstd_claimpr_getentries");
		req.put("vendors", m_sVendors);
		req.put("locations", m_sLocations);
		req.put("code2", String.valueOf(m_cFormat));
		req.put("start_index", String.valueOf(nStart));
		req.put("end_index", String.valueOf(nEnd));

		Map response = m_Milproto.sendPost(req);
		String sStatus = (String) response.get("status");
		if (sStatus == null || sStatus.compareTo("ok") != 0) {
			m_Parent.unbusyCursor();
			return;
		}

		parseFormats((Vector) response.get("formats"));
		String sTotal = (String) response.get("total");

		m_ClaimHash.put("total", new Integer(milserconst.parseInt(sTotal)));

		Vector entries = (Vector) response.get("entries");
		if (entries == null) {
			m_Parent.unbusyCursor();
			return;
		}
		for (int i = 0; i < entries.size(); i++) {
			Hashtable hashEntry = parseEntry((String) entries.elementAt(i));
			if (hashEntry != null) {
				hashEntry.put("selection", new Boolean(false));
				// Rows are filed by ENTRY_ID and unselected, so a fresh page fills keys matching
				// server indexes; the recorded sorts below then reorder them.
				m_ClaimHash.put(hashEntry.get(ENTRY_ID), hashEntry);
			}
		}
		if (getActualRowCount() > 0)	
        {
            if(!m_sortedColumns.isEmpty())
            {
                sortModel(-1); // update meta data
                for (int sortedColumn : m_sortedColumns)
                {
                    if (sortedColumn > -1)
                        sortModel(sortedColumn);
                }
            }
		}
		m_Parent.unbusyCursor();
	}
	
	/**
	 * Fetches page 0 when the total is unknown; a failed fetch reports 0. Because the cache is
	 * cleared often, this call may trigger a server request.
	 */
	public int getActualRowCount() 
	{
		if (!m_bLoaded)
			return 0;
		Integer total = (Integer) m_ClaimHash.get("total");
		if (total == null) {
			getEntries(0);
			total = (Integer) m_ClaimHash.get("total");
			if (total == null)
				return 0;
		}
		return total.intValue();
	}
	
	/**
	 * Mode 1 adds the claim/cancel column: 10 in the blanket layout, 9 otherwise. Other modes have
	 * 9 with blanket POs and 8 without.
	 */
	public int getColumnCount() 
	{
		if (m_nMode == 1)
		{
			if(hasBlanketPO() && m_cFormat == PRINT_FORMAT)
			{
				return 10;
			}
			return 9;
		}
		else if(hasBlanketPO() && m_cFormat == PRINT_FORMAT)
		{
			return 9;
		}
		return 8;
	}
	
	public void tableChanged() 
	{
		fireTableDataChanged();
	}
	
	/**
	 * Returns the cell for a table row, fetching the row's page when it is not cached; rows still
	 * missing and unloaded models give "". Column 0 gives the selection Boolean and column 1 the
	 * one-based row number as a String.
	 */
	public Object getActualValueAt(int row, int column) 
	{
		if (!m_bLoaded)
			return "";
	
		Hashtable hashEntry = ((Hashtable) m_ClaimHash.get("" + row));
		if (hashEntry == null) 
		{		
			getEntries(row);
	
			hashEntry = ((Hashtable) m_ClaimHash.get("" + row));
			if (hashEntry == null) 
			{	
				return "";
			}
		}
		
		if (column == SELECTED)
			return (Boolean) hashEntry.get("selection");
		else if (column == NUMBER)
			return String.valueOf(row + 1);
		
		String sData = getColumnContent(hashEntry, column);
		if(sData == null)
		{
			return "";
		}
		return sData;
	}
	
	/**
	 * Maps a column to a row-table key for the current layout; sortModel's comparisons use this
	 * same mapping, so rows sort by what is displayed. In the blanket layout BLANKETPO_RECID shows
	 * the PO number; in the standard layout mode 2 reads serial keys and other modes reuse the
	 * same columns for order data.
	 */
	private String getColumnContent(Hashtable hashEntry, int column)
	{
		String sData = null;
		
		if(hasBlanketPO() && m_cFormat == PRINT_FORMAT)
		{
			switch (column) 
			{
				// Blanket PO
				case BLANKETPO_BLANKETNUM:
					sData = (String) hashEntry.get(ENTRY_BLANKET_PO);
					break;
				case BLANKETPO_RECID: // po# only available for blanketPO
					sData = (String) hashEntry.get(ENTRY_ORDERNUM);
					break;
				case BLANKETPO_TITLE:
					sData = (String) hashEntry.get(ENTRY_TITLE);
					break;
				case BLANKETPO_ORDERDATE:
					sData = (String) hashEntry.get(ENTRY_ORDERDATE);
					break;
				case BLANKETPO_ORDERTYPE:
					sData = (String) hashEntry.get(ENTRY_ORDERTYPE);
					break;
				case BLANKETPO_LOCATION:
					sData = (String) hashEntry.get(ENTRY_LOCATION);
					break;
				case BLANKETPO_VENDOR:
					sData = (String) hashEntry.get(ENTRY_VENDOR);
					break;
				case BLANKETPO_CLAIM:
					if (m_nMode == 1)
						sData = (String) hashEntry.get(ENTRY_CLAIM_OR_CANCEL);
					break;
				default:
			}
			// getActualValueAt also turns a null from the standard branch into "".
			if(sData == null)
			{
				return "";
			}
			return sData;
		}

		switch (column) 
		{
			case (RECID):
				if (m_nMode == 2) 
					sData = (String) hashEntry.get(ENTRY_RECID);
				else // Acquisitions
					sData = (String) hashEntry.get(ENTRY_ORDERNUM);
				break;
			case (TITLE):
				sData = (String) hashEntry.get(ENTRY_TITLE);
				break;
			case (COVER):
				if (m_nMode == 2) 
					sData = (String) hashEntry.get(ENTRY_COVER);
				else
					sData = (String) hashEntry.get(ENTRY_ORDERDATE);
				break;
			case (ISSUE):
				if (m_nMode == 2)
					sData = (String) hashEntry.get(ENTRY_ISSUE);
				else // Acquisitions
					sData = (String) hashEntry.get(ENTRY_ORDERTYPE);
				break;
			case (LOCATION):
				sData = (String) hashEntry.get(ENTRY_LOCATION);
				break;
			case (VENDOR):
				sData = (String) hashEntry.get(ENTRY_VENDOR);
				break;
				
			case 8: // claim
				if (m_nMode == 1)
					sData = (String) hashEntry.get(ENTRY_CLAIM_OR_CANCEL);
				break;
				
			default:
				break;
		}
	
		return sData;
	}
	
	/**
	 * Headers for the same two layouts as getColumnContent; mode 2 labels columns 4 and 5 as cover
	 * date and issue, other modes as order date and order type.
	 */
	public String getColumnName(int column) 
	{
		if(hasBlanketPO() && m_cFormat == PRINT_FORMAT)
		{
			switch (column) 
			{
				case (0):
					return " ";
				case (1):
					return "#";
				case BLANKETPO_BLANKETNUM:
					return m_String.getString("Blanket PO");
				case BLANKETPO_RECID:
					return m_String.getString("Record");
				case BLANKETPO_TITLE:
					return m_String.getString("Title");
				case BLANKETPO_ORDERDATE:
					return m_String.getString("Order Date ");
				case BLANKETPO_ORDERTYPE:
					return m_String.getString("Order Type");					
				case BLANKETPO_LOCATION:
					return m_String.getString("Location");
				case BLANKETPO_VENDOR:
					return m_String.getString("Vendor");
                case BLANKETPO_CLAIM:
                    return (m_nMode == 1 ? m_String.getString("Claim/Cancel")
                        : "");
				default:
			}
			return "";
		}

		switch (column) 
		{
			case (0):
				return " ";
			case (1):
				return "#";
			case (RECID):
				return m_String.getString("Record");
			case (TITLE):
				return m_String.getString("Title");
			case (COVER):
				return (m_nMode == 2 ? m_String.getString("Cover Date")
						: m_String.getString("Order Date "));
			case (ISSUE):
				return (m_nMode == 2 ? m_String.getString("Issue")
						: m_String.getString("Order Type"));
			case (LOCATION):
				return m_String.getString("Location");
			case (VENDOR):
				return m_String.getString("Vendor");
                
            case 8: // claim
                return (m_nMode == 1 ? m_String.getString("Claim/Cancel")
                    : "");
			
			default:
				return "";
		}	
	}
	
	/**
	 * Column 1 is declared Number.class. Other columns take the class of row 0's value, which may
	 * fetch page 0; with nothing loaded that value is "", so String.
	 */
	public Class getColumnClass(int columnIndex) 
	{
		if (columnIndex == 1)
			return Number.class;
		return getActualValueAt(0, columnIndex).getClass();
	}
	
	/**
	 * Only the selection checkbox in column 0 can be edited.
	 */
	public boolean isCellEditable(int row, int col) 
	{
		// Note that the data/cell address is constant,
		// no matter where the cell appears onscreen.
		if (col == 0) 
			return true;
		else
			return false;
	}
	
	/**
	 * Stores the new selection for a cached row; uncached rows and other columns are ignored.
	 * value must be a Boolean.
	 */
	public void setValueAtActualCell(Object value, int row, int col) 
	{
		if (col == 0) 
		{
			Hashtable hashEntry = ((Hashtable) m_ClaimHash.get(""+ row));
			if (hashEntry == null)
				return;
			
			hashEntry.put("selection", new Boolean(((Boolean) value).booleanValue()));
		} 
	}
	
	/**
	 * Plain dialog with the given panel and a single OK button; an empty label is left out.
	 */
	private void messagebox(Container parent, String sLabel, JPanel message, String sTitle) 
	{
		milmsgbox mb = new milmsgbox(sTitle, milmsgbox.PLAIN_DIALOG);
	
		if (sLabel.length() > 0)
			mb.addObjElement(new JLabel(sLabel));
		mb.addObjElement(message);
		mb.addOptButton("&OK");
		mb.showDialog(parent);
	}

	/**
	 * The row-number column cannot be sorted.
	 */
	public boolean isColumnSortable(int col)
	{
		if (col == NUMBER)
        {
            //can not sort on the index column
			return false;
        }
		return true;
	}
    /**
     * Sorts the rows of the current page by the given column.
     * Rows are kept in m_ClaimHash under their row index ("0", "1", ...);
     * after sorting, each row Hashtable is put back under its new index.
     */
    protected boolean sortModel(int column, boolean ascending)
    {
        // Columns 0 and 1, selection and row number, are rejected.
        if (column < 2)
           return false;

        Integer total = (Integer) m_ClaimHash.get("total");
		if(total == null)
		{
			return false;
		}
        int numOfRows = total.intValue();

        // Sorting is done page by page, so numOfRows won't be more than paging size.
		if(numOfRows > 0 && numOfRows <= ENTRIES)	
		{
            //1. prepare data
            compareType[] rows = new compareType[numOfRows];
            // Sorts only when the whole list fits in one page; every row from "0" to total - 1
            // must be cached, as a missing row has no content to compare.
            for(int i=0; i<numOfRows; i++)
            {
                Hashtable oneRow = ((Hashtable) m_ClaimHash.get("" + i));
                rows[i] = new compareType(oneRow, column, ascending);
            }

            //2. sorting it
            Arrays.sort(rows);

            //3. update back to orignal places
            for(int j = 0; j < rows.length; j++)
            {
                // Arrays.sort on objects is stable, so rows with equal values keep their earlier
                // order; replaying m_sortedColumns in order therefore makes the last column the
                // primary key.
                Hashtable aRow = rows[j].getEntry();
                String anInt = (String)aRow.get(ENTRY_ID);
                m_ClaimHash.put(""+j, aRow);
            }
            return true;
        }
        // Lists longer than a page stay unsorted and false is returned.
        if(numOfRows > ENTRIES)
        {
            //print error message to console
            System.err.println( ">>>> numOfRows greater than paging size.");
        }
        return false;
    }

    /**
     * Replaces the whole cache; the table given must use the same keys, row-index strings plus
     * "total".
     */
    void setClaimHash(Hashtable testTable){
    	this.m_ClaimHash = testTable;
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////////

	private class FtpLoginDialog implements WindowListener 
	{
		
		/**
		 * Status text such as "Vendor : V (2 of 5)", shown in the status tray and as dialog
		 * titles.
		 */
		private String im_sVendorStatus = null;
		private String im_sCurrentVendor = null;
	
		private String im_sFileSuffix ="." + "edifact";
		private boolean im_bCurrentFileSent = false;
	
		private int im_nTotalVendors = 0;
		/**
		 * 1-based position in im_vCodeList of the vendor being sent. 0 marks a session that cannot
		 * continue, and a value past im_nTotalVendors means every vendor was handled.
		 */
		private int im_nCurrentVendor = 1; // a safety check, number at 1
		private int im_nCurrentLineItemCount = 0;
	
		/**
		 * One Vector per vendor: the vendor code first, then the table rows of its entries.
		 */
		private Vector im_vCodeList = null;
		/**
		 * Table rows whose vendor file the server confirmed; offered for deletion when the session
		 * ends.
		 */
		private Vector im_vVendorsSent = null;
	
		private FTPClient im_FTPclient = null;
		private String im_sFilepath = null;
		private String im_sFileDirectory = null;
	
		private iiidialog im_Dialog = null;
		private Container im_dialogParent = null;
	
		/**
		 * Accepts only a file whose whole name matches, ignoring case, so the local list shows
		 * just the current vendor's file.
		 */
		private class SuffixFilter implements FTP.File.Filter
		{
			private String suffix;
			SuffixFilter(String suffix) { this.suffix = suffix; }
			public boolean accept(FTP.File file) 
			{
				if (file.getName().equalsIgnoreCase(suffix))
					return true;
				return false;
			}
		}
	
		/**
		 * Drives the vendor sequence from FTP client events: a confirmed upload advances the
		 * vendor, and the next connection close prepares the following file.
		 */
		private class FTPListener implements FTPClientModel.Listener 
		{ 
			public void connectionOpened(FTPClientModel model) { }
			/**
			 * Acts only after the current file was confirmed; the next vendor's file becomes the
			 * only one shown and the forced upload name.
			 */
			public void connectionClosed(FTPClientModel model)
			{
				// perform if right after connectionClosed
				if (im_bCurrentFileSent)
				{
					if (getNextFile(im_FTPclient))
					{
						im_Dialog.getStatusBar().setMessageTray(im_sVendorStatus);
                        String filename = im_sFilepath.substring(im_sFilepath.lastIndexOf('/') + 1);
                        model.setLocalFileFilter(new SuffixFilter(filename));
					    model.setForcedLocalFilename(new FTP.File(filename));
					}
					else
					{
						im_Dialog.getStatusBar().setMessageTray(m_String.getString("Vendor: NONE.  All processed"));
					}
				}
			}
	
			public void localDirChanged(FTPClientModel model, String sDir) { }
			public void remoteDirChanged(FTPClientModel model, String sDir) { }
	
			/**
			 * Checks that the uploaded file is the current vendor's, reports it to the server with
			 * its line-item count, then records the vendor's rows and advances. A non-ok reply
			 * before the last vendor sets the position to 0, which ends the sequence; for the last
			 * vendor a non-ok reply is still handled as success. An empty message updates the
			 * status tray; any other is shown as an error.
			 */
			public void filesTransferred(FTPClientModel model, FTP.Direction direction, FTP.FilePair[] files) 
			{
				String sRetMsg = null;
	
				// safety check, if on wrong vendor, or current wasn't even sent
				if (im_nCurrentVendor > 0  && im_nCurrentVendor <= im_nTotalVendors)
				{					
					// A second upload of the same file before the next one is prepared is refused
					// with a message.
					if (!im_bCurrentFileSent)
					{
						for (int i = 0; i < files.length; i++) 
						{
							String sFilename = files[i].getLocalFile().getName();
							String filename = im_sFilepath.substring(im_sFilepath.lastIndexOf('/') + 1);
							
							if (sFilename.equalsIgnoreCase(filename))
							{
								milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_filedone");
								req.put("vendor", im_sCurrentVendor.trim());
								req.put("pathname", im_sFilepath);
								req.put("line_item_count", im_nCurrentLineItemCount);
		
								Map response = m_Milproto.sendPost(req);
								
								sRetMsg = "";
								if (!response.get("status").equals("ok") && (im_nCurrentVendor != im_nTotalVendors))
								{
		                            sRetMsg = m_String.getString("File transferred, but cannot continue ftp session for next vendor.");
		                            im_nCurrentVendor = 0;
								}
								else
								{
									// record the vendor orders we just sent.. place it in the vendor's successful send vector
									Vector vIndexes = ((Vector)im_vCodeList.get(im_nCurrentVendor-1));
									// Starts at 1 because element 0 is the vendor code.
									for (int j = 1; j < vIndexes.size(); j++)
										im_vVendorsSent.add(vIndexes.get(j));
									
									im_bCurrentFileSent = true;
									im_nCurrentVendor++;
								}
								break;
							}
						}
						if (sRetMsg == null)
							sRetMsg = m_String.getString("Invalid vendor file sent");
					}
					else
						sRetMsg = m_String.getString("Order for this vendor already sent");
				}
				else
					sRetMsg = m_String.getString("All valid vendor files processed");
					
				if (sRetMsg.length() > 0)
					JOptionPane.showMessageDialog(im_Dialog, sRetMsg, im_sVendorStatus, JOptionPane.ERROR_MESSAGE);		
				else
				{
					im_Dialog.getStatusBar().setMessageTray(im_sVendorStatus);
				}
			}
		}
	
		/**
		 * Groups the rows by vendor at once; nTotalVendors is the server's count, and ftpFiles
		 * refuses to start when the two differ.
		 */
		public FtpLoginDialog(Vector vEntries, int nTotalVendors, Container parent) 
		{
			im_nTotalVendors = nTotalVendors;
			makeVectorCodeList(vEntries);
			im_dialogParent = parent;
		}
	
		// relies on im_nCurrentVendor before calling
		private boolean setupFtpFile()
		{
			// Asks the server to create the current vendor's file and records its path, directory
			// and line-item count. Returns false for a stopped session, a non-ok reply, a
			// non-numeric count or a missing path. For a path "/x/y/f" the directory is "/x/y" and
			// the file name "f".
			int nLineItems = 0;
			if (im_nCurrentVendor < 1)	
				return false;
			
			im_sCurrentVendor = (String) ((Vector) im_vCodeList.get(im_nCurrentVendor-1)).get(0);
			milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_createvendorfile");// open client
			req.put("vendor", im_sCurrentVendor);		
			
			im_sVendorStatus = m_String.getString("Vendor") + " : " + im_sCurrentVendor + " " +
									"(" + im_nCurrentVendor + " " + m_String.getString("of") + " " + im_nTotalVendors + ")"; 
	
			Map response = m_Milproto.sendPost(req);
			
			if (response.get("status").equals("ok"))
			{	
		        try
		        {
		        	nLineItems = Integer.parseInt((String) response.get("lineitems"));
		        }
		        catch (java.lang.NumberFormatException e)
		        {
		        	return false;
		        }
				im_sFilepath = (String) response.get("pathname");
				if (im_sFilepath != null)
				{
					im_sFileDirectory = im_sFilepath.substring(0, im_sFilepath.lastIndexOf('/'));	
					im_bCurrentFileSent = false;
					im_nCurrentLineItemCount = nLineItems;
				}
				else
					return false;
			}
			else
				return false;
			
			return true;
		}
	
		/**
		 * Prepares the current vendor's file; on failure the server's vendor session is closed
		 * and, if vendors remain, the user may skip to the next, which is tried in turn. Returns
		 * false when the user declines, the last vendor fails, or the position is out of range.
		 */
		private boolean getNextFile(Container parent)
		{
			// a safety boundary check
			if (im_nCurrentVendor > 0  && im_nCurrentVendor <= im_nTotalVendors)
			{
				int result = -1;
				String sErrorMsg = m_String.getString("Cannot create edifact file for vendor.");
				
				if (setupFtpFile())
					return true;
	
				// advance, made the attempt, it failed
				{
					milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_vendorquit");// close client as well
					m_Milproto.sendPost(req);
						
					if (im_nCurrentVendor < im_nTotalVendors)
					{
						sErrorMsg = sErrorMsg + " " + m_String.getString("Continue with next vendor?");
						result = JOptionPane.showConfirmDialog(parent,
								sErrorMsg,
								im_sVendorStatus,
								JOptionPane.YES_NO_OPTION);
						if (result == JOptionPane.YES_OPTION)
						{
							im_nCurrentVendor++;
							return getNextFile(parent);
						}
					}
					else
						JOptionPane.showMessageDialog(parent, sErrorMsg, im_sVendorStatus, JOptionPane.ERROR_MESSAGE);
				}
			}
			return false;
		}
		
		/**
		 * Runs the interactive transfer: prepares the first file, builds an upload-only FTP client
		 * limited to that file, and shows it. When show returns, ftpDeleteEntries finishes the
		 * session. A mismatch between the grouped vendors and the server count, or no usable first
		 * file, only quits the server session.
		 */
		public void ftpFiles()
		{
			// safety check
			if ((im_vCodeList.size() != im_nTotalVendors) || !getNextFile(im_dialogParent))
			{
				ftpQuit();
				return;
			}
	
	        if (im_vVendorsSent == null)
	        	im_vVendorsSent = new Vector();
	        else
	        	im_vVendorsSent.clear();
			
			FTPClientModel model = new FTPClientModel();
	        model.setStartLocalDir(im_sFileDirectory);
			String filename = im_sFilepath.substring(im_sFilepath.lastIndexOf('/') + 1);
			model.setLocalFileFilter( new SuffixFilter(filename) );
		    model.setForcedLocalFilename(new FTP.File(filename));
		    // Downloads are disabled, local navigation is off and one transfer is allowed at a
		    // time, so only the prepared file can be uploaded.
		    model.setTransferAllowed(FTP.GET, false);
		    model.setLocalNavigable(false);
		    model.setMultiTransfer(false);
			model.addListener(new FTPListener());
		    im_FTPclient = new FTPClient(m_String.getString("FTP Client"), model);
	        im_FTPclient.startPanel();
		    im_Dialog = im_FTPclient.createDialog(im_dialogParent);
			im_Dialog.getStatusBar().setMessageTray(im_sVendorStatus);
	        im_Dialog.setSize(im_Dialog.getPreferredSize());	
	        im_Dialog.show();
	        
	        ftpDeleteEntries();
		}
	
		/**
		 * Closes the client dialog, offers to delete the rows of confirmed vendors, and, if the
		 * sequence stopped partway, asks the server to close the current vendor and delete its
		 * file. State is then cleared and the FTP session on the server ends.
		 */
		private void ftpDeleteEntries()
		{
				// make sure close out is completed first.
				if (im_Dialog != null)
				{
					im_Dialog.dispose();
					im_Dialog = null;
				}
				im_FTPclient = null;
				
				// upon exit or closing the client, delete the entries sent
				if (im_vVendorsSent.size() > 0)
				{
					ftpDeleteVendorEntries(im_vVendorsSent, im_dialogParent);	 
				}
	
				if (im_nCurrentVendor > 0  && im_nCurrentVendor <= im_nTotalVendors)
				{
					milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_vendorquit");// close client as well
					req.put("filepath", im_sFilepath); // must delete the current file
					m_Milproto.sendPost(req);
			        
				}

				im_dialogParent = null;
				im_sFilepath = null;
				im_sFileDirectory = null;
				im_vCodeList = null;
				im_vVendorsSent = null;
				
				ftpQuit(); // close puller
		}
	
		public void windowActivated(WindowEvent e) { }
		public void windowClosed(WindowEvent e) { }
		/**
		 * Same cleanup as ftpDeleteEntries, and also detaches this listener and the work panel
		 * before disposing.
		 */
		public void windowClosing(WindowEvent e) 
		{
			im_Dialog.removeWindowListener(this);
			// Must remove the iiistatusbar as well
			im_Dialog.removeWorkPanel();
			im_Dialog.dispose();	
			im_Dialog = null;
			im_FTPclient = null;
			
			// upon exit or closing the client, delete the entries sent
			if (im_vVendorsSent.size() > 0)
			{
				ftpDeleteVendorEntries(im_vVendorsSent, im_dialogParent);	 
			}
	
			if (im_nCurrentVendor > 0  && im_nCurrentVendor <= im_nTotalVendors)
			{
				milproto.Request req = new milproto.Request("milstd_milpay_xftp_po_vendorquit");// close client as well
				req.put("filepath", im_sFilepath); // must delete the current file
				m_Milproto.sendPost(req);
		        
			}
	
			im_dialogParent = null;
			im_sFilepath = null;
			im_sFileDirectory = null;
			im_vCodeList = null;
			im_vVendorsSent = null;
			
			ftpQuit(); // close puller		
		}
		public void windowDeactivated(WindowEvent e) { }
		public void windowDeiconified(WindowEvent e) { }
		public void windowIconified(WindowEvent e) { }
		public void windowOpened(WindowEvent e) 
		{  	
		
		}
		
		/**
		 * Builds one [vendor, row] pair per selected row, sorts the pairs by vendor ignoring case,
		 * and merges neighbours with equal vendors. Rows 0 "B", 1 "a", 2 "A" give [["a", 1, 2],
		 * ["B", 0]]; the stable sort keeps rows 1 and 2 in selection order, and the first pair's
		 * spelling of the vendor is kept.
		 */
		private void makeVectorCodeList(Vector vEntries)
		{
			// if not created, create, if created, clear
			if (im_vCodeList == null)	
				im_vCodeList = new Vector();
			else
				im_vCodeList.clear();
			Vector v;
			int i;
			
			// build a vector of [vendor code, entry index] pairs, one per selected entry,
			// to keep track of what orders were sent to the appropriate vendor
	
			for (i=0; i < vEntries.size(); i++)
			{
				v = new Vector();
				v.add(getActualValueAt(((Integer) vEntries.get(i)).intValue(), VENDOR));
	
				v.add(vEntries.get(i));	// add the index, later we can delete it!
				im_vCodeList.add(v);
			}
	                   
			Object[] aVendorCodes = im_vCodeList.toArray(); 
			Arrays.sort(aVendorCodes, new VendorCodeComparator());
			
			// want to combine the duplicate vendor codes together, if they exist
			im_vCodeList.clear();
			Vector vInfo1 = null;
			Vector vInfo2 = null;
	
	        if (aVendorCodes.length > 0)
	        {
		        im_vCodeList.add(aVendorCodes[0]);
		        
				for (i=1; i < aVendorCodes.length; i++)
				{
					vInfo1 = (Vector) im_vCodeList.lastElement();
					vInfo2 = (Vector) aVendorCodes[i];
					if (((String)vInfo1.get(0)).compareToIgnoreCase((String)vInfo2.get(0)) == 0)
						vInfo1.add(vInfo2.get(1));
					else
						im_vCodeList.add(aVendorCodes[i]);
				}
	        }
			
		}
			
		/**
		 * Orders the pairs by vendor code, ignoring case.
		 */
		class VendorCodeComparator implements Comparator
		{
			public VendorCodeComparator(){}
			public int compare(Object o1, Object o2) 
			{		
				Vector vVendorInfo1 = ((Vector) o1);
				Vector vVendorInfo2 = ((Vector) o2);
				String s1 = (String)vVendorInfo1.get(0);
				return s1.compareToIgnoreCase((String)vVendorInfo2.get(0));
			}
		}
	}	

	/**
	 * Wraps a row so Arrays.sort can order it by one column; values that both parse as dates
	 * compare as calendars, others as strings ignoring case.
	 */
	private class compareType implements Comparable
    {
        Hashtable entry;
        boolean isAscending;
        int column;
        compareType(Hashtable aRow, int col, boolean bAscending)
        {
            entry = aRow;
            column = col;
            isAscending = bAscending;
        }

        /**
         * Returns true and stores the calendar comparison in rval only when both values parse; a
         * null calendar or ParseException leaves rval untouched and returns false.
         */
        private boolean isDateValid(String stringHere, String stringToCompare, MutableInt rval)
        {
            try
            {
                Calendar c1 = new DateParser().parse(stringHere);
                Calendar c2 = new DateParser().parse(stringToCompare);
                if(c1 == null || c2 == null)
                    return false;
                rval.setValue(c1.compareTo(c2));

                return true;
            }
            catch (ParseException e){
                return false;
            }
        }
        public int compareTo(Object o)
        {
            String stringHere = getColumnContent(entry, column);
            String stringToCompare = getColumnContent(((compareType) o).getEntry(), column);
            MutableInt rval = new MutableInt();
            if(!isDateValid(stringHere, stringToCompare, rval)){
                rval.setValue(stringHere.compareToIgnoreCase(stringToCompare));
            }
            if (isAscending)
            {
                return rval.intValue();
            } else{
                // Descending order flips the sign to -1, 0 or 1: "abc" against "ABD" compares
                // negative, so descending gives 1.
                return rval.intValue() < 0 ? 1 : rval.intValue() > 0 ? -1 : 0;
            }
        }
        public Hashtable getEntry()
        {
            return entry;
        }
    }

    /**
     * Builds the printed documents on the client: each entry response becomes a PurchaseOrderData,
     * added once per copy, and print sends them to a local form printer as one document. end and
     * complete have nothing to close.
     */
    private class DefaultClientPrintHandler implements PrintHandler 
    {
        final Collection purchaseOrders = new Vector();
        Component Parent = null;
        int copies = 0;
        boolean bPrintClaimCancel;
        
        public DefaultClientPrintHandler(Component parent) 
        { 
        	Parent = parent; 
        }
        
        /**
         * Selects the printer with true; a failed selection aborts printing.
         */
        public boolean start(milprinter p, boolean bClaimNote, int numCopies) 
        {
            copies = numCopies;
            if (!p.select(true))
                return false;
            bPrintClaimCancel = bClaimNote;
            return true;
        }
        
        public milproto.Request getRequest()
        { 
        	return new milproto.Request("milstd_claimpr_get_entry"); 
        }
        
        /**
         * Address lists are copied into arrays; a missing list leaves that address unset.
         */
        public void handle(Map response) 
        {
            PurchaseOrderData po = new PurchaseOrderData();
            po.setPONumber((String) response.get("po_number"));
            po.setDate((String) response.get("date"));
            po.setSection1((String) response.get("section1"));
            po.setSection2((String) response.get("section2"));
            po.setSection3((String) response.get("section3"));
            po.setVendMesg((String) response.get("vendmesg"));
            po.setClaimNote((String) response.get("claim_note"));
            po.setLocations((String) response.get("locations"));
            po.setISBN((String) response.get("isbn"));
            po.setListPrice((String) response.get("price"));
            po.setFund((String) response.get("fund"));
            po.setVendor((String) response.get("vendor"));
            po.setRLoc((String) response.get("rloc"));
            po.setOCLC((String) response.get("oclc"));
            po.setClaimCancel((String) response.get("claim_cancel"));
            
            po.setIsPrintClaimCancel(bPrintClaimCancel);
            
            List list = (List) response.get("rloc_address");
            if (list != null) 
            {
                String[] address = new String [list.size()];
                for (int j = 0; j < address.length; j++)
                    address[j] = (String) list.get(j);
                po.setRLocAddress(address);
            }
            list = (List) response.get("vendor_address");
            if (list != null) 
            {
                String[] address = new String [list.size()];
                for (int j = 0; j < address.length; j++)
                    address[j] = (String) list.get(j);
                po.setVendorAddress(address);
            }
            list = (List) response.get("bloc_address");
            if (list != null) 
            {
                String[] address = new String [list.size()];
                for (int j = 0; j < address.length; j++)
                    address[j] = (String) list.get(j);
                po.setBLocAddress(address);
            }
            
            // The same object is added once per copy, so 0 copies print nothing for the entry.
            for (int i = 0; i < copies; i++)
                purchaseOrders.add(po);
        }
        
        /**
         * A form printer that is no longer local receives nothing.
         */
        public void print() 
        {
        	if (milprinter.getFormPrinter().isLocalPrinter())
        		milprinter.getFormPrinter().print(PurchaseOrderDoc.createDoc((List)purchaseOrders));
        }
        
        public boolean end() { return true; }    	

        public void complete() { }
        
    }
    
    /**
     * Lets the server render the pages: start sets up a server print job with copies, claim note
     * and pay file, each entry request asks the server to print it, and a local printer then
     * prints the server document. complete deletes that document after the user confirms.
     */
    private class DefaultServerPrintHandler implements PrintHandler 
    {
        ServerPrintDoc doc = null;
        Component Parent = null;
        
        public DefaultServerPrintHandler(Component parent) 
        { 
        	Parent = parent; 
        }

        public boolean start(milprinter p, boolean bClaimNote, int nCopies) 
        {
            if (!p.selectForDocument(new ServerPrintDoc(), true, false))
                return false;
            
            milproto.Request req = new milproto.Request("milstd_claimpr_print_init");
            req.put("num_copies", String.valueOf(nCopies));
            // The claim note travels as "1" or "0".
            req.put("claim_note", bClaimNote ? "1" : "0");
            req.put("payfile", m_sPayfile);
            
            Map response = m_Milproto.sendPost(req);
            String sStatus = (String) response.get("status");
    
            if (sStatus != null && sStatus.compareTo("ok") == 0) 
            	return true;
    
            milmsgbox msgbox = new milmsgbox("WARNING: Failed to initialize printing", milmsgbox.WARNING_DIALOG);
            msgbox.addMessage("Warning: Failed to initialize printing ");
            String sMessage = (String) response.get("message");
            if (sMessage != null)
                msgbox.addMessage(sMessage);
            msgbox.showDialog(Parent);
            return false;
        }
        
        public milproto.Request getRequest()
        { 
        	return new milproto.Request("milstd_claimpr_print");
        }
        
        public void handle(Map response) { }

        public void print() 
        {
    		if (milprinter.getFormPrinter().isLocalPrinter())
    		{
    			LocalPrinter local_printer = (LocalPrinter) milprinter.getFormPrinter().getPrinter();
        		// The monitor runs the print thread directly in the calling thread, so the print
        		// finishes before the monitor is removed below.
        		local_printer.setPrintMonitor(new LocalPrinter.Monitor()
        		{
                	public void monitorPrint(LocalPrinter printer, Runnable thread, DocPrintJob job)
                	{
                		thread.run();
                	}
        		});
                doc = new ServerPrintDoc();
            	milprinter.getFormPrinter().print(doc);
        		local_printer.setPrintMonitor(null);
    		}       	
        }
        
        /**
         * Ends the server print job; a failed status shows a warning and returns false.
         */
        public boolean end() 
        {
            milproto.Request req = new milproto.Request("milstd_claimpr_print_quit");
            Map response = m_Milproto.sendGet(req);
    
            String sStatus = (String) response.get("status");
    
            if (sStatus != null && sStatus.compareTo("ok") == 0)
            	return true;
    
            milmsgbox msgbox = new milmsgbox("WARNING: Failed to close print", milmsgbox.WARNING_DIALOG);
            msgbox.addMessage("Warning: Failed to close print");
            String sMessage = (String) response.get("message");
            if (sMessage != null)
            	msgbox.addMessage(sMessage);
            msgbox.showDialog(Parent);
            return false;   	
        }    	

        /**
         * Deletes the server document printed locally, if any; called only after the user confirms
         * the printout.
         */
        public void complete()
        { 
        	if (doc != null)
        	{
        		doc.delete();
        		doc = null;
        	}
        }
        
    }

	/**
	 * Call order in doLegacyPrint: start through printInit, then getRequest and handle once per
	 * entry, print after the last entry, end through printQuit, and complete only after the user
	 * confirms.
	 */
	private interface PrintHandler 
	{
		public boolean start(milprinter printer, boolean claimNote, int numCopies);
		public boolean end();
		public milproto.Request getRequest();
		public void handle(Map response);
		public void print();
        public void complete();
	}

}
