/*
 * Runs a circulation mode that records item use in one of three ways: scanning items against one
 * of three in-library use count fields, scanning items per patron, or processing barcode files
 * from a portable reader. setStartingMode picks the way, and each setup method sets the
 * m_bCountByPatron and m_bTransfer flags. Those flags then steer clear, requestFocus and
 * updateItemsScannedCount. getPanel lazily builds the shared card panel, the status panel and the
 * actions, and must run (through enter) before the setup methods, which read those fields.
 * Portable files are parsed into count-type/barcode pairs, sorted, and fed one by one to the check
 * panel's scanner.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class usecountmode
	extends circmode
	implements ChangeListener, TableModelListener
{
	/** Use Count
	 **/
	private static usecountmode m_Instance;
	/**
	 * Splits each portable reader line into a count letter and a barcode, e.g. "a:12345" gives the
	 * tokens "a" and "12345".
	 */
	public static final String DELIM = ":";
	/**
	 * getCountType maps the letters a, b and c to IUSE1, IUSE2 and IUSE3 in that order.
	 */
	public static final String COUNT_TYPE_A = "a";
	public static final String COUNT_TYPE_B = "b";
	public static final String COUNT_TYPE_C = "c";
	
	/**
	 * The first three indexes select a count field in setInLibraryUseCountFld and are returned by
	 * getIndexFromCountType.
	 */
	public static final int IUSE1_INDX = 0;
	public static final int IUSE2_INDX = 1;
	public static final int IUSE3_INDX = 2;
	public static final int PORTABLE_INDX = 3;
	public static final int BYPATRON_INDX = 4;
	
	public static final String SELECT_COUNT = "select_count";
	public static final String ACTN_XFER = "xfer";
	
	/**
	 * Field codes passed to setUseCountIncrementField; getIndexFromCountType parses them with
	 * Integer.parseInt, so they must stay numeric strings.
	 */
	public static String IUSE1 = "93";
	public static String IUSE2 = "94";
	public static String IUSE3 = "74";
	public static String CLOSE_PATRON_RECORD = "closepatronrecord";
	
	/**
	 * Resolved once at class load from the codes above; setStartingMode uses them as the title
	 * suffix for the three field modes.
	 */
	public static final String IUSE1_TEXT = fixflds.getName(IUSE1);
	public static final String IUSE2_TEXT = fixflds.getName(IUSE2);
	public static final String IUSE3_TEXT = fixflds.getName(IUSE3);
	public static final String PORTABLE_TEXT = "Portable Reader";
	public static final String BY_PATRON_TEXT = "Photocopies by Patron";
	public static final String XFER_TEXT = "P&rocess File";
	/**
	 * Last mode string given to setStartingMode, such as "PortableCount", "ByPatronCount" or
	 * "IUSE2Count"; refresh and the Close action reapply it.
	 */
	String m_sMode;
	/**
	 * The setup methods set at most one of these two flags to true, and setInLibraryUse clears
	 * both.
	 */
	private boolean m_bCountByPatron = false;
	private boolean m_bTransfer = false;
	private boolean m_bMenuCreated = false;
	/**
	 * True only while processBarcodeList runs for one file, so updateProperty skips its table
	 * reload for item_record updates during that time.
	 */
	private boolean m_bFromPortableReader = false;
	usecountpanel m_UseCountPanel;
	private iiipanel m_PortableStatusPanel;
	private iiipanel m_CardPanel;
	private iiipanel m_LabelPanel;
    private JLabel          m_ItemsScannedLbl;
	private JLabel m_PortableStatusLbl;
	private JLabel m_PortableStatusLbl2;
	private JLabel m_PortableTopLbl;
	private JLabel m_PortableTopLbl2;
	private JButton         m_ProcessFileBtn;
    /**
     * Built in enter with "b" and "."; handed to the main panel for in-library scanning and after
     * a patron is loaded, and cleared for by-patron scanning and on exit.
     */
    private ArrayList        m_IndexLabelFilter;
	/**
	 * Number of files picked in the chooser; processBarcodeList lowers it after each file, and the
	 * status label shows it.
	 */
	private	int	m_nTotalFiles = 0;
	/**
	 * Running count of barcodes scanned from the current file, reset at the start of each file.
	 */
	private	int	m_nTransactions = 0;
	private	int m_nTotalTransactions = 0;
	private iiiaction m_TransferAction;
	private iiiaction m_ClearActn;

	/**
	 * Creates the single instance on first call and rebinds it to whichever main panel is passed
	 * later, so the mode always works against the latest panel.
	 */
	public static usecountmode getInstance(milcircpanel mainPanel)
	{
		if (m_Instance == null)
		{
			m_Instance = new usecountmode();
		}
		if (m_Instance.m_MainPanel != mainPanel)
		{
			m_Instance.m_MainPanel = mainPanel;
		}
		return m_Instance;
	} // getInstance

	private void setDefaultButton(JButton button)
	{
		// The root pane is null while the panel is not in a window, in which case no default
		// button is set.
		if (m_MainPanel.getRootPane() != null)
		{
			m_MainPanel.getRootPane().setDefaultButton(button);
		}
	} // setDefaultButton

    private void changeUseCountFld()
    {
        // Clears the table and tells the protocol the current field is done; called before every
        // field switch in setStartingMode and processBarcodeList.
        clear();
        milcircpanel.m_Protocol.setUseCountModeDone();
    } // changeUseCountFld

	private void updateItemsScannedCount(int nCount)
	{
		// In transfer mode this label is blanked by updateTransactionCount, so the count is not
		// written.
		if (m_bTransfer)
		{
			return;
		}
		String sCount = String.valueOf(nCount);
		Object objs[] = {sCount};
		String sItemsScanned = m_String.format("ITEMS SCANNED: %0", objs);
		// Created lazily because getPanel calls this before it builds the label panel that holds
		// the label.
		if (m_ItemsScannedLbl == null)
		{
			m_ItemsScannedLbl = new JLabel();
		}
		m_ItemsScannedLbl.setText(sItemsScanned);
	} // updateItemsScannedCount

	public void updateTransactionCount(int nTransaction,
									   int nTotal)
	{
		// Fills two status lines: the file count from m_nTotalFiles, and the transaction and total
		// passed in as %0 and %1, e.g. (2, 10) for the second of ten barcodes.
		String sTransaction = String.valueOf(nTransaction);
		String sTotalTransactions = String.valueOf(nTotal);
		String sTotalFiles = String.valueOf(m_nTotalFiles);
		Object objs[] = {sTotalFiles, ""};
		String sFilesText = m_String.format("%0 File(s) to Process", objs);
		objs[0] = sTransaction;
		objs[1] = sTotalTransactions;
		String sTransactionsText = m_String.format("Processing Transaction %0 of %1", objs);
		if (m_ItemsScannedLbl == null)
		{
			m_ItemsScannedLbl = new JLabel();
		}
		m_ItemsScannedLbl.setText("     ");
		if (m_PortableStatusPanel == null)
		{
			setupTransferFromPortableReader();
		}
		m_PortableStatusLbl.setText(sFilesText);
		m_PortableStatusLbl2.setText(sTransactionsText);
	} // updateTransactionCount

	/**
	 * Indexes other than 0 to 2, such as -1 from getIndexFromCountType, fall through the switch
	 * and leave the field unchanged.
	 */
	private void setInLibraryUseCountFld(int nIndex)
	{
		switch (nIndex)
		{
			case IUSE1_INDX:
			{
				milcircpanel.m_Protocol.
					setUseCountIncrementField(IUSE1);
				break;
			}
			case IUSE2_INDX:
			{
				milcircpanel.m_Protocol.
					setUseCountIncrementField(IUSE2);
				break;
			}
			case IUSE3_INDX:
			{
				milcircpanel.m_Protocol.
					setUseCountIncrementField(IUSE3);
				break;
			}
		} // switch
	} // setInLibraryUseCountFld

	private int getIndexFromCountType(int nCountType)
	{
		// Compares numerically with each field code, e.g. 94 matches IUSE2 and returns 1; a value
		// matching none returns -1.
		if (nCountType == Integer.parseInt(IUSE1))
		{
			return IUSE1_INDX;
		}
		else if (nCountType == Integer.parseInt(IUSE2))
		{
			return IUSE2_INDX;
		}
		else if (nCountType == Integer.parseInt(IUSE3))
		{
			return IUSE3_INDX;
		}
		return -1;
	} // getIndexFromCountType

    /**
     * Resets both flags, then returns the UI to item scanning: table card, scan panel without the
     * brief patron, index filter, scan mode 5 and the protocol's use count mode.
     */
    private void setInLibraryUse()
    {
        m_bCountByPatron = false;
		m_bTransfer = false;
        updateItemsScannedCount(0);
        m_MainPanel.getCheckPanel().enablePane(true);
        showCard(m_UseCountPanel.getName());
        scanpanel scanPanel = scanpanel.getInstance();
        scanPanel.showScanPanel();
        scanPanel.hideBriefPatron();
        m_MainPanel.setIndexLabelFilter(m_IndexLabelFilter);
        m_MainPanel.getCheckPanel().setScanMode(5);
        milcircpanel.m_Protocol.setUseCountMode();
    } // setInLibraryUse

    private void setupCountsByPatron()
    {
		m_bTransfer = false;
        m_bCountByPatron = true;
		// Adds back the patron actions that setStartingMode removed; the Recent Patrons submenu is
		// enabled only when the main panel has recent patrons.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.restore("ViewPatron");
		actionMgr.restore("EditPatron");
		actionMgr.restore("CloseRecord");
		actionMgr.restore("BackToPatronBrowse");
		actionMgr.createSubMenu("&File",
								"&Recent Patrons");
		actionMgr.enableMenu("&Recent Patrons",
							 m_MainPanel.getRecentPatronsCount() > 0);
		m_UseCountPanel.setShowViewItemButton(false);
		scanpanel.getInstance().showCard(m_CardPanel.getName());
		m_MainPanel.setViewRecordAllowed(true);
		m_MainPanel.setEditRecordAllowed(true);
        updateItemsScannedCount(0);
        m_MainPanel.getCheckPanel().enablePane(true);
        // Clears the brief patron and shows it with the scan panel; the index filter is dropped
        // and scan mode 1 is used until a patron is loaded.
        m_MainPanel.doBriefPatron(null);
        showCard(m_UseCountPanel.getName());
        scanpanel scanPanel = scanpanel.getInstance();
        scanPanel.showBriefPatron();
        scanPanel.showScanPanel();
        m_MainPanel.setIndexLabelFilter(null);
        m_MainPanel.getCheckPanel().setScanMode(1);
        milcircpanel.m_Protocol.setUseCountPatronMode();
    } // setupCountsByPatron

	private void setupTransferFromPortableReader()
	{
		// Set first so updateItemsScannedCount is skipped and requestFocus targets the process
		// button rather than the scan panel.
		m_bTransfer = true;
		m_bCountByPatron = false;
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.add("&File", m_ClearActn, true);
		m_UseCountPanel.setShowViewItemButton(false);
		scanpanel.getInstance().showCard(m_CardPanel.getName());
		updateTransactionCount(0, 0);
		m_MainPanel.getCheckPanel().enablePane(false);
		showCard(m_PortableStatusPanel.getName());
	 	// Must follow showCard, because showCard resets the default button to null.
	 	setDefaultButton(m_ProcessFileBtn);
		scanpanel scanPanel = scanpanel.getInstance();
		scanPanel.hideBriefPatron();
		scanPanel.hideScanPanel();
		milcircpanel.m_Protocol.setUseCountXferMode();
	} // setupTransferFromPortableReader

	private void setSelectedTitle(String sText)
	{
		// Null or empty text gives just the display name; otherwise e.g. "Count Use - Portable
		// Reader".
		if (sText != null && sText.length() > 0)
		{
			m_MainPanel.getModeLabel().setText(getDisplayName() +
			                                   " - " + sText);
		}
		else
		{
			m_MainPanel.getModeLabel().setText(getDisplayName());
		}
	} // setSelectedTitle

    final void transferFromPortableReader()
    {
		// Lets the user pick several files; any result other than approve, such as cancel, returns
		// without processing.
		JFileChooser c = new JFileChooser();
		c.setMultiSelectionEnabled(true);
		c.setFileSelectionMode(JFileChooser.FILES_ONLY);
		c.setDialogTitle(m_String.getString("Select file(s) to process"));
		int returnVal = c.showOpenDialog(m_MainPanel);
		if(returnVal != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		LineNumberReader reader = null;
		try
		{
			File[] files = c.getSelectedFiles();
			m_nTotalFiles = files.length;
			// Each file is processed in turn, and any exception stops the remaining files and
			// shows a single warning.
			for (int i = 0; i < files.length; i++)
			{
				FileReader fr = new FileReader(files[i]);
				reader = new LineNumberReader(fr);
				String sLine = null;
				Object data[] = null;
				ArrayList list = new ArrayList();
				while ((sLine = reader.readLine()) != null)
				{
					data = parseLine(sLine);
					if (data != null)
					{
						list.add(data);
					}
				}
				// Groups entries by count code so processBarcodeList switches fields once per
				// group; types "94","93","94" become "93","94","94", two switches instead of
				// three. Collections.sort is stable, so barcodes of one type keep their file
				// order.
				Collections.sort(list, new PortableBarcodeReaderSort());
				// Held true only around the scan loop, so item_record updates during processing
				// skip the table reload.
				m_bFromPortableReader = true;
				processBarcodeList(list);
				m_bFromPortableReader = false;
				reader.close();
			}
		}
		catch (Exception e)
		{
			milmsgbox mb = new milmsgbox("Warning");
			mb.addMessage(m_String.getString("Unable to process file"));
			mb.showDialog(m_MainPanel);
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException ioe)
			{
			}
		}
    } // transferFromPortableReader

	private Object[] parseLine(String sLine)
	{
		if (sLine != null)
		{
			// StringTokenizer skips empty tokens, so "a::123" still yields two tokens, while
			// "a:1:2" has three and is dropped; e.g. "b:12345" returns {"94", "12345"}.
			StringTokenizer st = new StringTokenizer(sLine, DELIM);
			if (st.countTokens() == 2)
			{
				String sCountType = getCountType((String)st.nextElement());
				if (sCountType != null)
				{
					Object data[] = {sCountType, st.nextElement()};
					return data;
				}
			}
		}
		return null;
	} // parseLine

	private void processBarcodeList(List list)
	{
		// sCurrentCountType starts empty, so the first entry always triggers a field switch.
		m_MainPanel.busyCursor();
		int nTotalTransactions = list.size();
		String sCurrentCountType = "";
		int i = 0;
		m_nTransactions = 0;
		for (i = 0; i < list.size(); i++)
		{
			Object data[] = (Object[])list.get(i);
			if (data.length == 2)
			{
				String sCountType = (String)data[0];
				String sBarcode = (String)data[1];
				// See if we're processing a new count type
				if (!sCurrentCountType.equals(sCountType))
				{
					sCurrentCountType = sCountType;
					changeUseCountFld();
					// parseInt succeeds here because parseLine only stores the codes returned by
					// getCountType.
					int nCountType = Integer.parseInt(sCountType);
					setInLibraryUseCountFld(getIndexFromCountType(nCountType));
				}
				// Each barcode goes through the check panel's scan path without a beep, and the
				// status label then shows progress within this file.
				m_MainPanel.getCheckPanel().doScanBarcodeNoBeep(sBarcode);
				updateTransactionCount(++m_nTransactions, nTotalTransactions);
			}
		}
		m_MainPanel.unbusyCursor();
		// Counts the finished file down, so the next status update shows the files still left.
		m_nTotalFiles--;
		requestFocus();
	} // processBarcodeList

	private String getCountType(String sPortableCountType)
	{
		// Matching is exact and case-sensitive: "A" returns null, and parseLine drops that line.
		if (sPortableCountType.equals(COUNT_TYPE_A))
		{
			return IUSE1;
		}
		else if (sPortableCountType.equals(COUNT_TYPE_B))
		{
			return IUSE2;
		}
		else if (sPortableCountType.equals(COUNT_TYPE_C))
		{
			return IUSE3;
		}
		else return null;
	} // getCountType

	public String getMode()
	{
		return m_sMode;
	}

	// Determines which selection is to be made
	final void setStartingMode(String sMode)
	{
		// Removes every action any mode may have added, so each switch starts clean; the by-patron
		// and field branches add back only their own.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.remove("ViewPatron");
		actionMgr.remove("EditPatron");
		actionMgr.remove("CloseRecord");
		actionMgr.remove("BackToPatronBrowse");
		actionMgr.removeSubMenu("&File", "&Recent Patrons");
		actionMgr.remove(m_ClearActn);
		if (sMode != null)
		{
			m_sMode = sMode;
			if (sMode.equals("PortableCount"))
			{
				changeUseCountFld();
				setupTransferFromPortableReader();
				setSelectedTitle(PORTABLE_TEXT);
				requestFocus();
			}
			else if (sMode.equals("ByPatronCount"))
			{
				changeUseCountFld();
                setupCountsByPatron();
				m_MainPanel.getCheckPanel().enablePane(true);
				setSelectedTitle(BY_PATRON_TEXT);
				requestFocus();
			}
			else
			{
				// Field modes add the Close action and show the view-item button. An unknown mode
				// string returns after that, with m_sMode already stored and the field unchanged.
				int nIndx = -1;
				String sText = null;
				actionMgr.add("&File", m_ClearActn, true);
				m_UseCountPanel.setShowViewItemButton(true);
				scanpanel.getInstance().showCard(m_CardPanel.getName());
				if (sMode.equals("IUSE1Count"))
				{
					nIndx = IUSE1_INDX;
					sText = IUSE1_TEXT;
				}
				else if (sMode.equals("IUSE2Count"))
				{
					nIndx = IUSE2_INDX;
					sText = IUSE2_TEXT;
				}
				else if (sMode.equals("IUSE3Count"))
				{
					nIndx = IUSE3_INDX;
					sText = IUSE3_TEXT;
				}
				if (nIndx == -1 ||
				    sText == null)
				{
					return;
				}
				changeUseCountFld();
				// Coming from the by-patron or portable layout, the in-library UI is rebuilt
				// first; when already scanning items, only the count field changes.
				if (m_bCountByPatron ||
					m_bTransfer)
				{
					setInLibraryUse();
				}
				setInLibraryUseCountFld(nIndx);
				m_MainPanel.getCheckPanel().enablePane(true);
				setSelectedTitle(sText);
				requestFocus();
			}
		}
	} // setStartingMode

	public String getDisplayName()
	{
		return m_String.getString("Count Use");
	}

	public boolean enter()
	{
		if (!super.enter())
		{
			return false;
		}
		// Clears the current patron and shows the panel from getPanel, which creates
		// m_UseCountPanel before loadTable uses it.
		milcircstates.m_Patron = null;
		m_MainPanel.getCheckPanel().setScanMode(5);
		m_MainPanel.getModeLabel().setText(getDisplayName());
		m_MainPanel.setCreateRecordAllowed(false);
		m_MainPanel.setEditRecordAllowed(false);
		iiipanel panel = getPanel();
		m_MainPanel.showCard(panel.getName());
		milcircpanel.m_Protocol.setUseCountMode();
		if (m_UseCountPanel != null)
		{
			showCard(m_UseCountPanel.getName());
		}
		// The check pane stays disabled until a count is chosen through setStartingMode.
		m_MainPanel.getCheckPanel().enablePane(false);
		setSelectedTitle("");
		m_UseCountPanel.loadTable();
        if (m_IndexLabelFilter == null)
        {
            m_IndexLabelFilter = new ArrayList();
            m_IndexLabelFilter.add("b");
            m_IndexLabelFilter.add(".");
        }
        m_MainPanel.setIndexLabelFilter(m_IndexLabelFilter);
		m_MainPanel.setPatronRecordNotify(false);
		m_MainPanel.revalidate();
		m_MainPanel.repaint();
		return true;
	}

	public boolean exit()
	{
		super.exit();
		milcircpanel.m_Protocol.setUseCountModeDone();
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		// Removes the actions the last mode added: the patron actions for by-patron counting,
		// otherwise the Close action.
		if (m_sMode != null &&
		    m_sMode.equals("ByPatronCount"))
		{
			actionMgr.remove("ViewPatron");
			actionMgr.remove("EditPatron");
			actionMgr.remove("CloseRecord");
			actionMgr.remove("BackToPatronBrowse");
			actionMgr.removeSubMenu("&File", "&Recent Patrons");
		}
		else
		{
			actionMgr.remove(m_ClearActn);
		}
		mccheckpanel cp = m_MainPanel.getCheckPanel();
		// Turns record-number validation back on after getPanel turned it off, and lifts the
		// view-only state that getPanel forced.
		cp.validateRecnum(true);
		m_MainPanel.getBriefPatron().setRecord(null);
        m_MainPanel.setIndexLabelFilter(null);
		m_MainPanel.setPatronRecordNotify(true);
		m_UseCountPanel.setForceViewOnly(false);
		setDefaultButton(null);
		m_MainPanel.revalidate();
		m_MainPanel.repaint();
		return true;
	}

	public void clear()
	{
		if (m_UseCountPanel != null)
		{
			m_UseCountPanel.clearTable();
		}
        // By-patron counting also clears the brief patron and returns to scan mode 1; the other
        // modes use scan mode 5.
        if (m_bCountByPatron)
        {
            m_MainPanel.doBriefPatron(null);
            m_MainPanel.getCheckPanel().setScanMode(1);
        }
        else
        {
            m_MainPanel.getCheckPanel().setScanMode(5);
        }
		updateItemsScannedCount(0);
	}

    // Marks the use count mode done, then re-enters the mode and
    // restores the current selection.
    public void refresh()
    {
		milcircpanel.m_Protocol.setUseCountModeDone();
        enter();
		setStartingMode(m_sMode);
        // enter reloads the table, so it is cleared last to leave the refreshed mode empty.
        m_UseCountPanel.clearTable();
    }

	public void updateProperty(String propName,
	                           Object   value)
	{
		if (propName.equals("item_record"))
		{
			// Skipped while a portable file is processed; otherwise the table is reloaded and
			// focus is requested for each update.
			if (!m_bFromPortableReader)
			{
	            m_UseCountPanel.loadTable();
		        requestFocus();
			}
		}
        else if (propName.equals("patron_record"))
        {
            // A new patron in by-patron mode starts an empty table and count, and the index filter
            // is applied again.
            if (m_bCountByPatron)
            {
                m_MainPanel.setIndexLabelFilter(m_IndexLabelFilter);
                m_MainPanel.setBrowseVisible(false);
                m_UseCountPanel.clearTable();
                updateItemsScannedCount(0);
            }
        }
		else if (propName.equals(CLOSE_PATRON_RECORD))
		{
			// Closing the patron rebuilds the mode and then returns to by-patron counting.
			refresh();
			setStartingMode("ByPatronCount");
		}
		else if (propName.equals("show_card"))
		{
			scanpanel scanPanel = scanpanel.getInstance();
			// A null value selects this mode's own card; otherwise the value is taken as a card
			// name.
			if (value == null)
			{
				scanPanel.showCard(m_CardPanel.getName());
			}
			else
			{
				scanPanel.showCard((String)value);
			}
		}
        else if (propName.equals(SELECT_COUNT))
        {
            setStartingMode((String)value);
        }
		else if (propName.equals("enable_all_pbtns"))
		{
			iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
			actionMgr.setEnabled("PrintTable", true);
		}
	} // updateProperty

	public iiipanel getPanel()
	{
		scanpanel scanPanel = scanpanel.getInstance();
		scanPanel.hideBriefPatron();
		// Record-number validation stays off while this mode's panel is in use; exit turns it back
		// on.
		mccheckpanel cp = m_MainPanel.getCheckPanel();
		cp.validateRecnum(false);
		if (m_TransferAction == null)
		{
			// Runs the file transfer and then returns focus, which lands on the process button in
			// transfer mode.
			m_TransferAction = new iiiaction(ACTN_XFER,
			                                 XFER_TEXT,
			                                 XFER_TEXT)
			{
				public void actionPerformed(ActionEvent e)
				{
					usecountmode.this.transferFromPortableReader();
					usecountmode.this.requestFocus();
				}
			};
		}
		if (m_ClearActn == null)
		{
			iiiimageloader imgLoader = new iiiimageloader();
			m_ClearActn = new iiiaction("Clear",
			                            "&Close",
			                            "Close",
			                            "Close",
			                            imgLoader.getDefaultImage("tbclosefolder.gif"))
			{
				public void actionPerformed(ActionEvent e)
				{
					// In by-patron mode it first refreshes the whole mode, then reapplies the
					// current mode, which clears the table through changeUseCountFld.
					if (m_sMode != null &&
					    m_sMode.equals("ByPatronCount"))
					{
						usecountmode.this.refresh();
					}
					usecountmode.this.setStartingMode(m_sMode);
				} // actionPerformed

				public boolean isEnabled()
				{
					// The Close action is enabled only while the table has rows; Alt+Q triggers
					// it.
					return m_UseCountPanel.getRowCount() > 0;
				}
			};
			m_ClearActn.putValue("AcceleratorKey",
			                     KeyStroke.getKeyStroke(KeyEvent.VK_Q,
			                                            ActionEvent.ALT_MASK));
		}
		if (m_UseCountPanel == null)
		{
			m_UseCountPanel = new usecountpanel();
			m_UseCountPanel.setName("CountInUsePanel");
			m_UseCountPanel.addChangeListener(this);
			m_UseCountPanel.getTableModel().addTableModelListener(this);
			m_UseCountPanel.enablePopupMenu();
			m_UseCountPanel.startPanel();
			setSelectedTitle("");
			// Creates m_ItemsScannedLbl, which the label panel below adds, so it must run first.
			updateItemsScannedCount(0);
			m_LabelPanel = new iiipanel(new BorderLayout());
            m_LabelPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder
			                                         .LOWERED));
            m_LabelPanel.add(m_ItemsScannedLbl, BorderLayout.EAST);
		}
		// The table stays view-only while this mode is active, until exit lifts it.
		m_UseCountPanel.setForceViewOnly(true);
		// Builds the portable status card: two heading labels, two status labels and the process
		// button, stacked in rows 0 to 2, with the button wired to the transfer action.
		if (m_PortableStatusPanel == null)
		{
			m_PortableTopLbl = new JLabel("", SwingConstants.CENTER);
			m_PortableTopLbl2 = new JLabel("", SwingConstants.CENTER);
			m_PortableTopLbl.setText(m_String.getString("UPDATING IN-HOUSE USE STATISTICS IN ITEM RECORDS"));
			m_PortableTopLbl2.setText(m_String.getString("WITH DATA TRANSFERRED FROM PORTABLE READER"));
			m_PortableStatusLbl = new JLabel("", SwingConstants.CENTER);
			m_PortableStatusLbl2 = new JLabel("", SwingConstants.CENTER);
			m_ProcessFileBtn = computil.getJButton("P&rocess File");
			m_ProcessFileBtn.addActionListener(m_TransferAction);
			iiipanel p1 = new iiipanel(new GridBagLayout());
			p1.add(m_PortableTopLbl,
			       new iiigbc(0, 0));
			p1.add(m_PortableTopLbl2,
			       new iiigbc(0, 1));
			iiipanel p2 = new iiipanel(new GridBagLayout());
			p2.add(m_PortableStatusLbl,
			       new iiigbc(0, 0));
			p2.add(m_PortableStatusLbl2,
			       new iiigbc(0, 1));
			m_PortableStatusPanel = new iiipanel(new GridBagLayout());
			m_PortableStatusPanel.setBorder(BorderFactory.createEtchedBorder());
			m_PortableStatusPanel.setName("PortablePanel");
			m_PortableStatusPanel.add(p1,
			                          new iiigbc(0, 0,
			                                   1, 1,
			                                   0.001, 0.001,
			                                   GridBagConstraints.CENTER,
			                                   GridBagConstraints.HORIZONTAL,
			                                   new Insets(50, 0, 5, 0),
			                                   0, 0));
			m_PortableStatusPanel.add(p2,
			                          new iiigbc(0, 1,
			                                   1, 1,
			                                   0.001, 0.001,
			                                   GridBagConstraints.CENTER,
			                                   GridBagConstraints.HORIZONTAL,
			                                   new Insets(0, 0, 5, 0),
			                                   0, 0));
			m_PortableStatusPanel.add(m_ProcessFileBtn,
			                          new iiigbc(0, 2,
			                          1, 1,
			                          0.001, 0.001,
			                          GridBagConstraints.CENTER,
			                          GridBagConstraints.NONE));
			updateTransactionCount(0, 0);
		}
		if (m_CardPanel == null)
		{
			// Both cards are keyed by their component names, which showCard uses; the container
			// passes action setup to the use count panel and is added to the shared scan panel
			// once.
			m_CardPanel = new iiipanel(new iiicardlayout());
			m_CardPanel.setName("UseCountCardPanel");
			m_CardPanel.add(m_UseCountPanel,
			                m_UseCountPanel.getName());
			m_CardPanel.add(m_PortableStatusPanel,
			m_PortableStatusPanel.getName());
			iiipanel containerPanel = new iiipanel(new BorderLayout())
			{
				public void setupActions(iiiactionmanager actionMgr)
				{
					m_UseCountPanel.setupActions(actionMgr);
				}

				public void removeActions(iiiactionmanager actionMgr)
				{
					m_UseCountPanel.removeActions(actionMgr);
				}
			};
			containerPanel.add(m_CardPanel,
			                   BorderLayout.CENTER);
			containerPanel.add(m_LabelPanel,
			BorderLayout.SOUTH);
			scanPanel.addCard(containerPanel,
			                  m_CardPanel.getName());
		}
		scanPanel.showCard(m_CardPanel.getName());
		// Portable mode hides the scan input, since barcodes come from files.
		if (m_sMode != null &&
		    m_sMode.equals("PortableCount"))
		{
			scanPanel.hideScanPanel();
		}
		else
		{
			scanPanel.showScanPanel();
			scanPanel.hideBriefPatron();
			scanPanel.setEnabled(true);
		}
		return scanPanel;
	} // getPanel

	private void showCard(String sPanelName)
	{
		// Every card change clears the default button, and callers that want one set it
		// afterwards; a missing card panel makes this a no-op.
		setDefaultButton(null);
		if (m_CardPanel != null)
		{
			iiicardlayout layout = (iiicardlayout)m_CardPanel.getLayout();
			layout.show(m_CardPanel, sPanelName);
		}
	} // showCard

    public void requestFocus()
    {
		// Transfer mode focuses the process button; the other modes focus the scan panel.
		if (!m_bTransfer)
		{
        	scanpanel.getInstance().requestFocus();
		}
		else
		{
			m_ProcessFileBtn.requestFocus();
		}
    } // requestFocus

	public void stateChanged(ChangeEvent e)
	{
		// The use count panel's row count is shown as the number of items scanned.
		updateItemsScannedCount(m_UseCountPanel.getRowCount());
	} // stateChanged

	public void tableChanged(TableModelEvent e)
	{
		TableModel tm = (TableModel)e.getSource();
		// Printing and the Close action are enabled only while the table has rows.
		boolean	b = tm.getRowCount() > 0;
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.setEnabled("PrintTable", b);
		if (m_ClearActn != null)
		{
			m_ClearActn.setEnabled(b);
		}
	} // tableChanged

	static class PortableBarcodeReaderSort
		implements Comparator
	{
		/**
		 * Orders entries by their count code string, e.g. "74" before "93" before "94"; entries
		 * that are not arrays compare as equal.
		 */
		public int compare(Object obj1, Object obj2)
		{
			String sCountType1 = null;
			String sCountType2 = null;
	
			try
			{
				Object data1[] = (Object[])obj1;
				Object data2[] = (Object[])obj2;
				sCountType1 = (String)data1[0];
				sCountType2= (String)data2[0];
			}
			catch (ClassCastException cce)
			{
				return 0;
			}
			return sCountType1.compareTo(sCountType2);
		} // compare
	} // PortableBarcodeReaderSort
} // usecountmode
