/*
 * Runs a count-use mode that reads barcode files from a portable reader and scans each barcode as
 * an in-library use. performSpecialOperation builds the table and status cards once, then calls
 * setStartingMode, which shows the status card and its Process File button. The button runs
 * transferFromPortableReader: each chosen file is parsed line by line into {count type, barcode}
 * pairs, sorted by count type, and handed to processBarcodeList, which switches the use-count
 * field whenever the type changes and scans each barcode through the check panel. The
 * m_bFromPortableReader flag stays set during that batch so updateProperty skips per-item table
 * reloads, and doQuit restores normal scanning.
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

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * m_MainPanel, m_ClearActn, m_CardPanel, m_LabelPanel, m_ItemsScannedLbl and m_IndexLabelFilter
 * are assigned here but declared in the base class.
 */
public class useCountPortableReaderMode extends useCountModeImpl
{
	/**
	 * The shared scanpanel instance, set by buildPanel or setPanel; every card this mode shows is
	 * added to it.
	 */
	private scanpanel m_ModePanel;

	private usecountpanel m_UseCountPanel;
	private iiipanel m_PortableStatusPanel;

	/**
	 * Stays null until createLoader runs, so getLoader returns null before that.
	 */
	private SwingWorker m_PortableReaderLoader;

	private JButton m_ProcessFileBtn;
	private JLabel m_PortableStatusLbl;
	private JLabel m_PortableStatusLbl2;
	private JLabel m_PortableTopLbl;
	private JLabel m_PortableTopLbl2;

	/**
	 * Number of files picked in the current transfer, shown in the status label; the loop resets
	 * it to 0 once every file has been processed.
	 */
	private int m_nTotalFiles = 0;
	/**
	 * Running transaction count within one file, reset at the start of each processBarcodeList
	 * call.
	 */
	private int m_nTransactions = 0;

	/**
	 * True only while one file's barcodes are being scanned; updateProperty reads it to skip
	 * reloading the table on each scanned item.
	 */
	private boolean m_bFromPortableReader = false;

	private iiiaction m_TransferAction;

	public static final String XFER_TEXT = "P&rocess File";
	public static final String PANEL = "scan_panel";
	private static final String NAME =
		"Count Use - Portable Reader";
	public static final String ACTN_XFER = "xfer";
	/**
	 * Separator between the count-type field and the barcode on each line of a reader file.
	 */
	public static final String DELIM = ":";

	public useCountPortableReaderMode()
	{
		super(OptionKey.USECOUNT_PORTABLE_READER_MODE, "Count Use - Portable &Reader","Count Use - Portable Reader","Count Use - Portable Reader");
	}

	/**
	 * Must run before performSpecialOperation, because that method uses both m_ModePanel and
	 * m_MainPanel cached here.
	 */
	public Object buildPanel() 
	{
		m_ModePanel = scanpanel.getInstance();
		m_ModePanel.setAuthorization();       

		m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		return m_ModePanel;
	}

	public void createLoader()
	{
		m_PortableReaderLoader = new SwingWorker()
		{
			public Object construct() { return buildPanel(); }
		};
	}
	public SwingWorker getLoader() { return m_PortableReaderLoader; }

	public String getName() { return NAME; }

	public void setPanel(Object panel) { m_ModePanel = (scanpanel)panel; }
	public scanpanel getPanel() { return m_ModePanel; }
	public String getPanelName() { return PANEL; }

	public String toString() { return milstring.getInstance().getString(NAME); }

	public boolean availableInReadOnlyMode() { return false; }

	/**
	 * build mode panel where we will switch carded panels
	 */
	public void performSpecialOperation() 
	{
		milcircstates.m_Patron = null;
		
		// Same scan mode that clear and setInLibraryUse set; doQuit switches to 1 instead.
		m_MainPanel.getCheckPanel().setScanMode(5);
		m_MainPanel.setCreateRecordAllowed(false); 	
		m_MainPanel.setEditRecordAllowed(false); 
		
		// initialize
 		m_ModePanel.hideBriefPatron();
 		milcircmainpanel.m_Protocol.setUseCountMode();
		mccheckpanel cp = m_MainPanel.getCheckPanel();
		cp.validateRecnum(false);
		m_MainPanel.getCheckPanel().enablePane(false);

		// Actions and panels are built once behind null checks, so re-entering the mode reuses
		// them; the transfer action must exist before the status panel, whose button takes it as a
		// listener.
		if (m_TransferAction == null)
		{
			m_TransferAction = new iiiaction(ACTN_XFER, XFER_TEXT, XFER_TEXT) 
			{ 
				public void actionPerformed(ActionEvent e)
				{
					transferFromPortableReader();
					useCountPortableReaderMode.this.requestFocus();
				}
			};
		}
		
		// Close resets the mode to its starting state and is enabled only while the table has
		// rows.
		if (m_ClearActn == null)
		{
			new iiiimageloader();
			m_ClearActn = new iiiaction( "Clear", "&Close", "Close", "Close", "close_file.png" ) 
			{
				public void actionPerformed( ActionEvent e )
				{
					setStartingMode();
				}
				public boolean isEnabled()
				{
					return m_UseCountPanel.getRowCount() > 0;
				}
			};
			m_ClearActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.ALT_MASK));			
		}

		// The mode listens to the panel's reload events and to its table model, which drive
		// stateChanged and tableChanged.
		if (m_UseCountPanel == null)
		{
			m_UseCountPanel = new usecountpanel();
			m_UseCountPanel.setName("CountInUsePanelPortableReader");
			m_UseCountPanel.addChangeListener(this);
			m_UseCountPanel.getTableModel().addTableModelListener(this);
			m_UseCountPanel.enablePopupMenu();

			m_UseCountPanel.startPanel();

			m_ItemsScannedLbl = new JLabel();
			m_LabelPanel = new iiipanel(new BorderLayout());
			m_LabelPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			m_LabelPanel.add(m_ItemsScannedLbl, BorderLayout.EAST);
		}
		
		// The table stays view-only while in this mode; doQuit clears the flag.
		m_UseCountPanel.setForceViewOnly(true);
		
		m_UseCountPanel.loadTable();
			
		// Status card: two heading lines, two progress lines and the Process File button.
		if (m_PortableStatusPanel == null)
		{
			m_PortableTopLbl = new JLabel("",SwingConstants.CENTER);
			m_PortableTopLbl2 = new JLabel("",SwingConstants.CENTER);
			m_PortableTopLbl.setText(milstring.getInstance().getString("UPDATING IN-HOUSE USE STATISTICS IN ITEM RECORDS"));
			m_PortableTopLbl2.setText(milstring.getInstance().getString("WITH DATA TRANSFERRED FROM PORTABLE READER"));
			m_PortableStatusLbl = new JLabel("",SwingConstants.CENTER);
			m_PortableStatusLbl2 = new JLabel("",SwingConstants.CENTER);

			m_ProcessFileBtn = computil.getJButton(XFER_TEXT);
			m_ProcessFileBtn.addActionListener(m_TransferAction);

			iiipanel p1 = new iiipanel(new GridBagLayout());
			p1.add(m_PortableTopLbl, new iiigbc(0,0));
			p1.add(m_PortableTopLbl2, new iiigbc(0,1));

			iiipanel p2 = new iiipanel(new GridBagLayout());

			p2.add(m_PortableStatusLbl, new iiigbc(0,0));
			p2.add(m_PortableStatusLbl2, new iiigbc(0,1));

			m_PortableStatusPanel = new iiipanel(new GridBagLayout());
			m_PortableStatusPanel.setBorder(BorderFactory.createEtchedBorder());
			m_PortableStatusPanel.setName("PortablePanel");
			m_PortableStatusPanel.add(p1, new iiigbc(0,0,1,1,.001,.001,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(50,0,5,0),0,0));
			m_PortableStatusPanel.add(p2, new iiigbc(0,1,1,1,.001,.001,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,0,5,0),0,0));			
			m_PortableStatusPanel.add(m_ProcessFileBtn,new iiigbc(0,2,1,1,.001,.001,GridBagConstraints.CENTER,GridBagConstraints.NONE));
			
			// Fills the progress labels with zero counts before the card is first shown.
			updateTransactionCount(0,0);
		}

		// The card panel holds the table card and the status card under their panel names; the
		// container adds the items-scanned label below and hands action setup to the table panel.
		if (m_CardPanel == null)
		{
			m_CardPanel = new iiipanel(new iiicardlayout());
			m_CardPanel.setName("UseCountCardPanelPortableReader");
			m_CardPanel.add(m_UseCountPanel, m_UseCountPanel.getName());
			m_CardPanel.add(m_PortableStatusPanel,m_PortableStatusPanel.getName());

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
			containerPanel.add(m_CardPanel, BorderLayout.CENTER);
			containerPanel.add(m_LabelPanel, BorderLayout.SOUTH);
			m_ModePanel.addCard(containerPanel, m_CardPanel.getName());
		}
		
		m_ModePanel.showCard(m_CardPanel.getName());
		m_ModePanel.hideScanPanel();

		// The filter holds "b" and "."; it is set again in setInLibraryUse and cleared in doQuit.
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
			
		setStartingMode();
	}
	
	public void clear()
	{
		if (m_UseCountPanel != null)
			m_UseCountPanel.clearTable();
		m_MainPanel.getCheckPanel().setScanMode(5);
	}

	/**
	 * react to property changes sent to this mode
	 */
	public void updateProperty(String propName,Object value)
	{
		// "item_record" reloads the table only outside a file transfer; "show_card" with a null
		// value shows this mode's card panel, otherwise the named card.
		if (propName.equals("item_record"))
		{
			if (!m_bFromPortableReader)
			{
				m_UseCountPanel.loadTable();
				requestFocus();
			}
		}
		else if (propName.equals("show_card"))
		{
			if (value == null)
				m_ModePanel.showCard(m_CardPanel.getName());
			else
				m_ModePanel.showCard((String)value);
		}
		else if (propName.equals("enable_all_pbtns"))
		{
			// Enable printing the table
			iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
			actionMgr.setEnabled("PrintTable",true);
		}
	}

	private void setStartingMode()
	{
		// Strips the patron actions and the Close action, which setupTransferFromPortableReader
		// then adds back to the File menu.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.remove("ViewPatron");
		actionMgr.remove("EditPatron");				
		actionMgr.remove("CloseRecord");				
		actionMgr.remove("BackToPatronBrowse");
		actionMgr.removeSubMenu(iiiactionmanager.FILE_MENU,"&Recent Patrons");
		actionMgr.remove(m_ClearActn);

		changeUseCountFld();			
		setupTransferFromPortableReader();
		requestFocus();
	}

	public void requestFocus()
	{
		// Needs performSpecialOperation to have created the button first.
		m_ProcessFileBtn.requestFocus();
	}

	private void setupTransferFromPortableReader()
	{
		// Puts the mode into transfer state: Close in the File menu, View Item hidden, counters at
		// zero, the check pane disabled, the status card shown and the protocol set for transfer.
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.add(iiiactionmanager.FILE_MENU,m_ClearActn,true);
		m_UseCountPanel.setShowViewItemButton(false);
			
		scanpanel.getInstance().showCard(m_CardPanel.getName());
		
		updateTransactionCount(0,0);
		m_MainPanel.getCheckPanel().enablePane(false);

		showCard(m_PortableStatusPanel.getName());
		
		setDefaultButton(m_ProcessFileBtn);
		scanpanel scanPanel = scanpanel.getInstance();	
		scanPanel.hideBriefPatron();
    	scanPanel.hideScanPanel();
		milcircmainpanel.m_Protocol.setUseCountXferMode();
	}

	public void updateTransactionCount(int nTransaction,int nTotal)
	{
		String sTransaction = String.valueOf(nTransaction);
		String sTotalTransactions = String.valueOf(nTotal);
		String sTotalFiles = String.valueOf(m_nTotalFiles);
		// The params array is reused: the files line fills only %0, then both slots are
		// overwritten for the transactions line; e.g. 2 files and a call with (3, 10) give "2
		// File(s) to Process" and "Processing Transaction 3 of 10".
		Object[] params = new Object[]{sTotalFiles,""};

		String sFilesText = milstring.getInstance().format("%0 File(s) to Process",	params);
		params[0] = sTransaction;
		params[1] = sTotalTransactions;
		String sTransactionsText = milstring.getInstance().format("Processing Transaction %0 of %1",params);
		if (m_ItemsScannedLbl == null)
			m_ItemsScannedLbl.setText("     ");
		
		m_ItemsScannedLbl.setText("     ");

		if (m_PortableStatusPanel == null)
			setupTransferFromPortableReader();
		m_PortableStatusLbl.setText(sFilesText);
		m_PortableStatusLbl2.setText(sTransactionsText);
	}

	private void processBarcodeList(List list)
	{
		m_MainPanel.busyCursor();
		// Entries are {count type, barcode} arrays from parseLine, already sorted by type.
		int nTotalTransactions = list.size();
		String sCurrentCountType = "";
		int i = 0;

		m_nTransactions = 0;

		try
		{
		for (i = 0; i < list.size(); i++)
		{
			Object[] data = (Object[])list.get(i);
			if (data.length == 2)
			{
				String sCountType = (String)data[0];
				String sBarcode = (String)data[1];

				// Because the list is sorted, each count type triggers one field switch; types
				// "1","1","2" switch the field twice.
				if (!sCurrentCountType.equals(sCountType))
				{
					sCurrentCountType = sCountType;
					changeUseCountFld();
	
					// A non-numeric type throws here, which ends the loop; the finally block still
					// restores the cursor and the exception reaches the catch in
					// transferFromPortableReader.
					int nCountType = Integer.parseInt(sCountType);			
					setInLibraryUseCountFld(getIndexFromCountType(nCountType));
				}

				// Each barcode is scanned silently as if entered at the check panel, and the
				// progress label is updated after each one.
				m_MainPanel.getCheckPanel().doScanBarcodeNoBeep(sBarcode);
				updateTransactionCount(++m_nTransactions, nTotalTransactions);
			}
		}
		}
		finally
		{
			m_MainPanel.unbusyCursor();
		}
		requestFocus();
	}

	/**
	 * Let the user pick portable reader files and process the barcodes in them.
	 */
	private void transferFromPortableReader()
	{
		JFileChooser c = new SierraJFileChooser();
		c.setMultiSelectionEnabled(true);
		c.setFileSelectionMode(JFileChooser.FILES_ONLY);
		c.setDialogTitle(milstring.getInstance().getString("Select file(s) to process"));

		int returnVal = c.showOpenDialog(m_MainPanel);

		// A cancelled dialog changes nothing.
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;

		LineNumberReader reader = null;

		try
		{
			File[] files = c.getSelectedFiles();
			m_nTotalFiles = files.length;
			String sLine;

			// Each file is read, parsed, sorted and processed on its own, so barcode type groups
			// never span files.
			for (int i = 0; i < files.length; i++)
			{
				FileReader fr = new FileReader(files[i]);
				reader = new LineNumberReader(fr);

				Object[] data = null;
				ArrayList list = new ArrayList();
		
				// Lines that parseLine rejects are dropped without notice.
				while ((sLine = reader.readLine()) != null)
				{
					data = parseLine(sLine);
					if (data != null)
						list.add(data);
				}

				// Collections.sort is stable, so barcodes of one count type keep their file order.
				Collections.sort(list, new PortableBarcodeReaderSort());
		
				// The flag is cleared right after processing, so item-record updates reload the
				// table again between files.
				m_bFromPortableReader = true;
				processBarcodeList(list);
				m_bFromPortableReader = false;
				reader.close();
			}
			m_nTotalFiles = 0;
		}
		catch (Exception e)
		{
			// Any failure in opening, reading or scanning stops the remaining files after one
			// warning; barcodes already scanned stay counted.
			m_bFromPortableReader = false;
			milmsgbox mb = new milmsgbox("Warning");
			mb.addMessage(milstring.getInstance().getString("Unable to process file"));
    			mb.showDialog(m_MainPanel);
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (IOException ioe)
			{
			}
		}
	}

	/**
	 * A line is accepted only when it splits into exactly two tokens and getCountType returns
	 * non-null for the first; "2:31234567" yields {getCountType("2"), "31234567"}, while a barcode
	 * holding ':' gives three tokens and is rejected.
	 */
	private Object[] parseLine(String sLine)
	{
		if (sLine != null)
		{
			// StringTokenizer merges adjacent delimiters, so "2::X" still splits into two tokens.
			StringTokenizer st = new StringTokenizer(sLine,DELIM);

			if (st.countTokens() == 2)
			{
				String sCountType = getCountType((String)st.nextElement());

				if (sCountType != null)
				{
					Object[] data = {sCountType,st.nextElement()};
				
					return data;
				}
			}
		}

		return null;
	}
	
	/**
	 * leave portable reader mode and restore the in-library use settings
	 */
	public boolean doQuit()
	{
		// Undoes the transfer setup: protocol state, Close action, record-number checks, brief
		// patron, scan mode, patron notifications and view-only table; it always returns true.
		milcircmainpanel.m_Protocol.setUseCountModeDone();
	    iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.remove(m_ClearActn);
		mccheckpanel cp = m_MainPanel.getCheckPanel();
		cp.validateRecnum(true);
		
		m_MainPanel.getBriefPatron().setRecord(null);
		// setInLibraryUse sets the index label filter, but the next line clears it, so the filter
		// ends up null.
		setInLibraryUse();
		m_MainPanel.setIndexLabelFilter(null);
		m_MainPanel.getCheckPanel().setScanMode(1);
		m_MainPanel.setPatronRecordNotify(true);		
		m_UseCountPanel.setForceViewOnly(false);
		setDefaultButton(null);
		m_MainPanel.revalidate();
		m_MainPanel.repaint();
		return true;
	}

	/**
	 * switch back to scanning items for in-library use
	 */
        public void setInLibraryUse()
        {			
		updateItemsScannedCount(0);
		m_MainPanel.getCheckPanel().enablePane(true);
		showCard(m_ModePanel.getName());
		m_ModePanel.showScanPanel();
		m_ModePanel.hideBriefPatron();
        m_MainPanel.setIndexLabelFilter(m_IndexLabelFilter);
		m_MainPanel.getCheckPanel().setScanMode(5);
		milcircmainpanel.m_Protocol.setUseCountMode();
        }

	/**
	 * Reload events from the table panel are received but ignored.
	 */
	public void stateChanged(ChangeEvent e) {}

	/**
	 * enable the print and close actions only while the table has rows
	 *
	 * @param e the table model event
	 */
	public void tableChanged(TableModelEvent e)
	{
		// With no rows, both PrintTable and Close are disabled; any rows enable both.
		TableModel tm = (TableModel)e.getSource();
		boolean b = tm.getRowCount() > 0;
		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		actionMgr.setEnabled("PrintTable",b);
		if (m_ClearActn != null)
			m_ClearActn.setEnabled(b);		
	}

	/**
	 * Orders {count type, barcode} arrays by count-type string, so "10" sorts before "9"; equal
	 * types still end up next to each other, which is what the grouping needs.
	 */
	static class PortableBarcodeReaderSort implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			String sCountType1 = null;
			String sCountType2 = null;

			try
			{
				Object[] data1 = (Object[])obj1;
				Object[] data2 = (Object[])obj2;

				sCountType1 =	(String)data1[0];
				sCountType2 = (String)data2[0];
			}
			catch (ClassCastException cce)
			{
				// Entries that are not object arrays compare as equal.
				return 0;
			}
			return sCountType1.compareTo(sCountType2);	// ascending order
		}
	}
}
