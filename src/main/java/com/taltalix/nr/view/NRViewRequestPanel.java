package com.taltalix.nr.view;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.MilNRProtocol;
import com.taltalix.NamedAction;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.combobox;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiilog;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.nr.NRAbstractPanel;
import com.taltalix.nr.NRShared;
import com.taltalix.nr.NRSystemConfigInfo;
import com.taltalix.optionscache;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;
import com.taltalix.uipropertychangelistener;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

public class NRViewRequestPanel extends NRAbstractPanel implements ActionListener, KeyListener, milprintable, popuplistener, FocusListener
{	
	//--- member variables

	private final transient JLabel m_PatronBarcode;
	private final transient JLabel m_PatronEmail;
	private final transient JLabel m_PatronName;
	private final transient NRRequestDetailPanel m_NRRequestDetailPanel;  

	private final transient BasicTable    m_Table;
	private final transient JButton     m_Cancel;
	private final transient JButton     m_Search;
	private final transient JButton     m_Select;

	private final transient  NRViewTableModel m_TableModel;
	private final transient combobox           m_SearchCriteria;
	private final transient iiitextfield         m_SearchField;

	private final transient iiipopupmenu  m_PopupMenu;
	private transient NamedAction m_CloseActn;
	private transient NamedAction m_PrintActn;
	private transient NamedAction m_ViewActn;

	private transient String m_sRequesterID;
	private transient String m_sSearchString;

	private transient static String m_sAgency = optionscache.getInstance().getValue(OptionKey.NR_PATRON_INST);

	//--- local variables
	private static final String DATEFMT = (new envvariables()).getDateFmt();
	private static final milstring m_string = milstring.getInstance();
	//--- action map keys
	private static final String AMPS_CANCEL = "&Cancel Request";
	private static final String AMPS_OK = "&OK";
	private static final String AMPS_SEARCH = "&Search";
	private static final String AMPS_VIEW = "View &Request";
	//--- string resources
	private static final String ARTICLE_REQUESTS_FOR =  m_string.getString("Article requests for %s");
	private static final String CANCEL_ERROR = m_string.getString("An error occurred when cancelling request(s).");
	private static final String CANCEL_REQUESTS = "Cancel requests";
	private static final String CTRL_B = "\u0002";
	private static final String MULTIPLE_PATRONS = m_string.getString("Multiple patrons found");
	private static final String NOT_FOUND = m_string.getString("%s %s not found.");
	private static final String PATRON_BARCODE = m_string.getString("Patron Barcode");
	private static final String PATRON_BARCODE_LABEL = m_string.getString("Barcode");
	private static final String PATRON_EMAIL = m_string.getString("Patron Email");
	private static final String PATRON_EMAIL_LABEL = m_string.getString("Email");
	private static final String PATRON_NAME = m_string.getString("Patron Name");
	private static final String PATRON_NAME_LABEL = m_string.getString("Name");
	private static final String PROCESS_ERROR = m_string.getString("Invalid request.");
	private static final String REQUEST_DETAILS = m_string.getString("Request Details");
	private static final String REQUEST_ID_STR = m_string.getString("Request ID");
	private static final String REQUESTID = "requestid";
	private static final String SEARCH_LABEL = m_string.getString("Please enter search criteria");
	private static final String TOTAL_REQUESTS = m_string.getString("Total requests:");
	private static final String VIEW_REQUESTS = "View requests";
	//--- integer constants
	private static final int ENTRY_DETAILS = 0;
	private static final int REQID_CLM = TABLE_COLUMN.REQID_COL.ordinal();

	private static final int MAX_ID_LEN = 255;

	protected static String getDatefmt()
	{
		return DATEFMT;
	}

	/************************************************************************************/
	/**
	 * 
	 * <p>Creates a new <code>NRViewRequestPanel</code></p>
	 */
	/************************************************************************************/
	public NRViewRequestPanel()
	{
		super();

		//-- look up the campus name when it is not cached in the options
		if(m_sAgency == null || m_sAgency.isEmpty())
		{
			Map<String, String> response = milproto.getDataConnection().sendGet(new milproto.Request("getcampusname"));
			m_sAgency = response.get("value");
		}
		
		m_SearchField = new iiitextfield(15);
		m_SearchField.setMaxLength(MAX_ID_LEN);
		m_SearchField.addKeyListener(this);
		//-- create search button
		m_Search = computil.getJButton(AMPS_SEARCH);
		m_Search.addActionListener(this);
		m_Search.addFocusListener(this);
		//-- create search comboBox
		m_SearchCriteria  = new combobox();
		Vector<String>  v = new Vector<String>();
		//-- add search criteria
		v.add(PATRON_NAME);
		v.add(PATRON_BARCODE);
		v.add(PATRON_EMAIL);
		v.add(REQUEST_ID_STR);
		Vector<String>  c = new Vector<String>();
		c.add("pname");
		c.add("patronid");
		c.add("email");
		c.add("requestid");
		m_SearchCriteria.setDescVector(v);
		m_SearchCriteria.setCodeVector(c, false);
		m_SearchCriteria.setSelectedIndex(0);
		m_SearchCriteria.addActionListener(this);
		//-- create patron information labels
		m_PatronName  = new JLabel();
		m_PatronEmail = new JLabel();
		m_PatronBarcode = new JLabel();
		//-- create cancel button
		m_Cancel = computil.getJButton(AMPS_CANCEL);
		m_Cancel.addActionListener(this);	
		m_Cancel.setEnabled(false);
		//-- create view button
		m_Select = computil.getJButton(AMPS_VIEW);
		m_Select.setEnabled(false);
		m_Select.addActionListener(this);
		m_Select.addFocusListener(this);
		//-- create table viewer
		m_TableModel = new NRViewTableModel(); 
		m_Table      = new NRViewRequestsTable(m_TableModel);
		m_Table.setRowHeightResizable(false);
		m_Table.setRowSelectionAllowed(true);
		//-- create mouse listener
		m_Table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if(e.getClickCount() >= 2)
				{
					showDetails();
				}
			}
		});
		m_Table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent      e)
			{
				if(e.getValueIsAdjusting())
				{
					return;
				}
				invalidate();
				validate();
				repaint();
				boolean bRowsSelected = getTable().getRowCount() > 0 && getTable().getSelectedRowCount() > 0;
				getSelect().setEnabled(bRowsSelected);
				getViewActn().setEnabled(bRowsSelected);
				if(bRowsSelected)
				{
					int[] selected = getTable().getSelectedRows();
					boolean bCancelable = true;
					for(int index: selected)
					{
						if(!getTableModel().isCancelable(index))
						{
							bCancelable = false;
							break;
						}
					}
					getCancel().setEnabled(bCancelable);
				}
				else
				{
					getViewActn().setEnabled(false);
					getCancel().setEnabled(false);
				}
			}
		});
		//-- create pop-up menu
		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addMenuItem(new iiimenuitem(REQUEST_DETAILS, ENTRY_DETAILS));
		m_PopupMenu.addPopupComponent(m_Table);
		m_PopupMenu.addPopupListener(this); 
		UIManager.addPropertyChangeListener(new uipropertychangelistener(m_PopupMenu));

		m_NRRequestDetailPanel = new NRRequestDetailPanel();
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new ViewRequestFocusTraversalPolicy());

	}/*-------------------------------------------------------------------------------*/

	/**
	 * 
	 * @param e                ActionEvent
	 * 
	 */
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		Object source = e.getSource();
		if(source.equals(m_Search))
		{
			searchRequest();
			requestFocus();
		}
		else if(source.equals(m_Select))
		{
			showDetails();
		}
		else if(source.equals(m_Cancel))
		{
			cancelRequests();
		}
		else if(source.equals(m_SearchCriteria))
		{
			m_SearchField.setText("");
			m_SearchField.setNumericInputOnlyMode(m_SearchCriteria.getCode().equals(REQUESTID));
			requestFocus();
		}		

	}/*-------------------------------------------------------------------------------*/


	/**
	 * 
	 * @param prtData          List 
	 * 
	 */
	@Override
	public void addPrintData(List prtData)
	{
		List<String>    columnNames = new ArrayList<String>();
		int                 nbrRows = m_Table.getRowCount();
		int                 nbrCols = m_Table.getColumnCount();
		//-- add print header
		prtData.add(String.format(ARTICLE_REQUESTS_FOR, m_sSearchString));
		//-- add column headings
		for(TABLE_COLUMN tc: TABLE_COLUMN.m_eTcAry)
		{
			if(tc != TABLE_COLUMN.CHECKBOX_COL)
			{
				columnNames.add(tc.columnName());
			}
		}
		prtData.add(columnNames);
		//-- add data
		for(int row = 0; row < nbrRows; ++ row)
		{
			List<String> rowData = new ArrayList<String>();
			for(int col = 1; col < nbrCols; ++ col)
			{
				rowData.add(m_TableModel.getValueAt(row, col).toString());
			}
			prtData.add(rowData);
		}

	}/*-------------------------------------------------------------------------------*/


	public void cancelRequests()
	{
		if(m_Table.getSelectedRowCount()     >  0)
		{
			List<String>    requestIDs = new ArrayList<String>();
			int[]         nSelectRows  = m_Table.getSelectedRows();
			//--- get cancel reason
			NRSystemConfigInfo.Reason pReason  = NRShared.getReason(NRShared.NR_ACTION.NR_CANCEL, this);
			if(pReason == null)
			{
				return;
			}
			//-- get request ids
			for(int  i: nSelectRows)
			{
				requestIDs.add((String) m_TableModel.getValueAt(i, REQID_CLM));
			}
			ViewRequestsTask    task = new ViewRequestsTask(requestIDs, m_sRequesterID, pReason, VIEW_TASK.VIEW_REQUEST_CANCEL);
			NRShared.setDialogTask(getTopLevelFrame(), task);
			if(task.getStatus() == true)
			{	
				setRequestInfo(task);
			}
			else
			{
				milmsgbox   mb = new milmsgbox(CANCEL_REQUESTS, milmsgbox.WARNING_DIALOG);
				mb.addMessage(CANCEL_ERROR);
				mb.addOptButton(AMPS_OK);
				mb.showDialog(this);
			}
		}		

	}/*-------------------------------------------------------------------------------*/

	public void clearDetails()
	{
		//-- clear search
		m_SearchField.setText("");
		//-- clear status bar
		statusbar.getStatusBar(this).setMessageTray(null);	  
		requestFocus();
	}/*-------------------------------------------------------------------------------*/


	public void clearPanel()
	{
		//-- member variables
		m_sRequesterID = "";
		m_sSearchString = "";

		m_TableModel.clear();
		m_PatronName.setText("");
		m_PatronEmail.setText("");
		m_PatronBarcode.setText("");
		m_ViewActn.setEnabled(false);
		m_PrintActn.setEnabled(false);
		m_CloseActn.setEnabled(false);
		m_Cancel.setEnabled(false);
		m_Select.setEnabled(false);
		//-- clear status bar
		statusbar.getStatusBar(this).setMessageTray(null);
		statusbar.getStatusBar(this).setResultsTray(null);		
		requestFocus();
	}/*-------------------------------------------------------------------------------*/


	/**
	 * 
	 * @param f       FocusEvent 
	 * 
	 */
	@Override
	public void focusGained(FocusEvent      f)
	{
	}


	/**
	 * 
	 * @param f       FocusEvent 
	 * 
	 */
	@Override
	public void focusLost(FocusEvent        f)
	{
		if(f.getSource().equals(m_Search))
		{
			if(!m_Cancel.isEnabled() && !m_Select.isEnabled())
			{
				m_Table.changeSelection(0, 0, false, false);
			}
		}
	}


	/************************************************************************************/
	/**
	 * 
	 * @return               JButton
	 * 
	 */
	/************************************************************************************/

	protected JButton getCancel()
	{
		return m_Cancel;

	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @param sbRequestText  StringBuilder
	 * 
	 */
	/************************************************************************************/

	public void getRequestInformation(StringBuilder sbRequestText)
	{
		int[] nRows = m_Table.getSelectedRows();
		//-- remove request details
		m_NRRequestDetailPanel.removePrintText();
		//-- get data
		for(int i: nRows)
		{
			String sID = (String) m_TableModel.getValueAt(i, REQID_CLM);
			if(sID != null && !sID.isEmpty())
			{	
				EnumMap<MilNRProtocol.PAGE_INDEX, String> vData = MilNRProtocol.viewRequest(sID);
				if(vData != null && vData.size() >= 1)
				{
					if("0".equals(vData.get(MilNRProtocol.PAGE_INDEX.STATUSID)))
					{
						m_NRRequestDetailPanel.addData(sbRequestText,  vData);
					}
					else if("1".equals(vData.get(MilNRProtocol.PAGE_INDEX.STATUSID)))
					{
						milmsgbox mb = new milmsgbox(REQUEST_DETAILS, milmsgbox.WARNING_DIALOG);
						mb.addMessage(PROCESS_ERROR);
						mb.addOptButton(AMPS_OK);
						mb.showDialog(this);
					}
				}
			}
		}		
	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @return               JButton
	 * 
	 */
	/************************************************************************************/

	protected JButton getSearch()
	{
		return m_Search;

	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @return               combobox
	 * 
	 */
	/************************************************************************************/

	protected combobox getSearchCriteria()
	{
		return m_SearchCriteria;

	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @return               iiitextfield
	 * 
	 */
	/************************************************************************************/

	protected iiitextfield getSearchField()
	{
		return m_SearchField;

	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @return               JButton
	 * 
	 */
	/************************************************************************************/

	protected JButton getSelect()
	{
		return m_Select;

	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @return                BasicTable
	 * 
	 */
	/************************************************************************************/

	protected BasicTable getTable()
	{
		return m_Table;

	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @return      NRViewTableModel
	 * 
	 */
	/************************************************************************************/

	protected NRViewTableModel getTableModel()
	{
		return m_TableModel;

	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @return          NamedAction
	 * 
	 */
	/************************************************************************************/

	protected NamedAction   getViewActn()
	{
		return m_ViewActn;

	}/*-------------------------------------------------------------------------------*/



	/**
	 * 
	 * @param e     KeyEvent
	 * 
	 */
	@Override
	public void keyPressed(KeyEvent       e)
	{
		if(e.getSource().equals(m_SearchField) && e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			e.consume();
			searchRequest();
		}
	}

	/**
	 * 
	 * @param e    KeyEvent
	 * 
	 */
	@Override
	public void keyReleased(KeyEvent        e)
	{
	}


	/**
	 * 
	 * @param e    KeyEvent
	 * 
	 */
	@Override
	public void keyTyped(KeyEvent         e)
	{
	}


	@Override
	public void pack()
	{
		EmptyBorder emptyBorder0000 = new EmptyBorder(0, 0, 0, 0);
		EmptyBorder emptyBorder0500 = new EmptyBorder(0, 5, 0, 0);

		JPanel searchPanel = new JPanel(new BorderLayout());
		JLabel reqLabel = new JLabel(SEARCH_LABEL);
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p2.add(reqLabel);
		searchPanel.add(p2, BorderLayout.NORTH);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(m_SearchCriteria);
		p.add(m_SearchField);
		searchPanel.add(p, BorderLayout.CENTER);

		JPanel p3 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p3.add(m_Search);
		searchPanel.add(p3, BorderLayout.SOUTH);

		searchPanel.setBorder(emptyBorder0000);

		JPanel patronPanel = new JPanel(new GridBagLayout());
		patronPanel.setBorder(emptyBorder0000);
		JLabel patronNameLabel = new JLabel(PATRON_NAME_LABEL);
		patronNameLabel.setLabelFor(m_PatronName);
		patronNameLabel.setBorder(emptyBorder0500);
		patronPanel.add(patronNameLabel, new iiigbc(0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		patronPanel.add(m_PatronName,    new iiigbc(1, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		JLabel patronEmailLabel = new JLabel(PATRON_EMAIL_LABEL);
		patronEmailLabel.setLabelFor(m_PatronEmail);
		patronEmailLabel.setBorder(emptyBorder0500);
		patronPanel.add(patronEmailLabel, new iiigbc(0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		patronPanel.add(m_PatronEmail,    new iiigbc(1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		JLabel patronBarcodeLabel = new JLabel(PATRON_BARCODE_LABEL);
		patronBarcodeLabel.setLabelFor(m_PatronBarcode);
		patronBarcodeLabel.setBorder(emptyBorder0500);
		patronPanel.add(patronBarcodeLabel, new iiigbc(0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		patronPanel.add(m_PatronBarcode,    new iiigbc(1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		//-- add some vertical space below the patron labels
		patronPanel.add(Box.createVerticalStrut(40),  new iiigbc(0, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL)); 

		//-- Split pane horizontal for search and patron panel's
		iiisplitpane horizSplitPane = new iiisplitpane(JSplitPane.HORIZONTAL_SPLIT, true, searchPanel, patronPanel);
		horizSplitPane.setResizeWeight(0.0);

		//-- Buttons panel for cancel request and view request button
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(m_Cancel);
		buttonPanel.add(m_Select);

		//-- Bottom panel will have buttons panel and scrollpane for table

		JPanel bottomPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(m_Table);
		bottomPanel.add(buttonPanel, BorderLayout.NORTH);
		bottomPanel.add(scrollPane, BorderLayout.CENTER);

		//-- Add horizontal split panel and buttons panel in split panel for vertical and add to actual panel

		iiisplitpane vertSplitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, true, horizSplitPane, bottomPanel);

		setLayout(new BorderLayout());
		add(vertSplitPane, BorderLayout.CENTER);

	}/*-------------------------------------------------------------------------------*/


	/**
	 * 
	 * @param e     popupevent 
	 * 
	 */
	@Override
	public void popupAction(popupevent       e)
	{
		if(e.getSource().equals(m_PopupMenu))
		{
			if(e.getID() == ENTRY_DETAILS)
			{
				showDetails();
			}
		}
	} /*-------------------------------------------------------------------------------*/


	public void printTable()
	{
		milprinter mpr = milprinter.getStandardPrinter();
		mpr.setPrinter(mpr.getPrinter());
		mpr.print(new PrintDoc(this));
	}/*-------------------------------------------------------------------------------*/


	/************************************************************************************/
	/**
	 * 
	 * @return                 boolean
	 * 
	 */
	/************************************************************************************/

	@Override
	public boolean quit()
	{
		clearPanel();
		return true;

	}/*-------------------------------------------------------------------------------*/


	/**
	 * 
	 * @param actionMgr         iiiactionmanager
	 * 
	 */
	@Override
	public void removeActions(iiiactionmanager actionMgr)
	{
		clearDetails();
		//--- remove actions from mgr
		actionMgr.remove(m_PrintActn);
		actionMgr.remove(m_ViewActn);
		actionMgr.remove(m_CloseActn);

	}/*-------------------------------------------------------------------------------*/

	@Override
	public void requestFocus()
	{
		m_SearchField.requestFocus();
	}

	private void searchRequest()
	{
		//-- get data
		String sSearchText   = m_SearchField.getText();
		m_SearchField.setText("");
		if(sSearchText == null || sSearchText.isEmpty())
		{
			requestFocus();
			return;
		}
		m_sSearchString = sSearchText;
		ViewRequestsTask task =  new ViewRequestsTask(m_SearchCriteria.getCode(), sSearchText, VIEW_TASK.VIEW_REQUEST_LIST);
		NRShared.setDialogTask(getTopLevelFrame(), task);
		List<String> vData = task.getData();
		NRPatronInfo patronInfo = new NRPatronInfo();
		List<NRPatronInfo> PatronsList = null;
		try
		{
			PatronsList = patronInfo.getPatronsFromProto(vData);
		}
		catch(DataFormatException e)
		{
			e.getMessage();
		}

		int nIndex = 0;
		combobox patronCombobox = new combobox();
		//-- multiple patrons found
		if(PatronsList != null && PatronsList.size() > 1)
		{
			Vector<String>  descVector = new Vector<String>();
			for(NRPatronInfo nrpi : PatronsList)
			{
				descVector.add(nrpi.toString());
			}
			patronCombobox.setDescVector(descVector);
			patronCombobox.setSelectedIndex(0);				
			milmsgbox mb = new milmsgbox(VIEW_REQUESTS, milmsgbox.OKORCANCEL_DIALOG);
			mb.addMessage(MULTIPLE_PATRONS);
			mb.addObjElement(patronCombobox);
			if(((Integer) mb.showDialog(this)).intValue() != 0)
			{	
				return;
			}
			nIndex = patronCombobox.getSelectedIndex();
		}
		//--- check if patron found
		if(PatronsList != null && !PatronsList.isEmpty())
		{
			//-- get requester id
			m_sRequesterID = PatronsList.get(nIndex).getRequesterID();
			//-- get requests
			task = new ViewRequestsTask(null, m_sRequesterID, null, VIEW_TASK.VIEW_PATRONS_REQUESTS);
			NRShared.setDialogTask(getTopLevelFrame(), task);
			List<String> requestList = task.getData();
			if(requestList != null)
			{
				setRequestInfo(task);
				NRPatronInfo npi = PatronsList.get(nIndex);
				//-- add patron information
				if(m_sAgency.equals(npi.getInstitution()))
				{
					m_PatronName.setText(npi.getPatronName());
					m_PatronBarcode.setText(npi.getPatronID());
					m_PatronEmail.setText(npi.getEmail());
				}
				else
				{
					m_PatronName.setText("");
					m_PatronBarcode.setText("");
					m_PatronEmail.setText("");
				}
				m_ViewActn.setEnabled(false);
				m_PrintActn.setEnabled(true);
				m_CloseActn.setEnabled(true);	
				//-- clear or set the results tray
				if(m_SearchCriteria.getCode().equals(REQUESTID))
				{			
					statusbar.getStatusBar(this).setResultsTray(null);
				}
				else
				{
					statusbar.getStatusBar(this).setResultsTray(TOTAL_REQUESTS + " " + requestList.size());					
				}			
			}
		}
		else
		{
			milmsgbox   mb = new milmsgbox(VIEW_REQUESTS, milmsgbox.WARNING_DIALOG);
			mb.addMessage(String.format(NOT_FOUND, m_SearchCriteria.getDescVector().elementAt(m_SearchCriteria.getSelectedIndex()), m_sSearchString));
			mb.showDialog(this);			
		}
		requestFocus();
	}/*-------------------------------------------------------------------------------*/


	/**
	 * 
	 * @param task      ViewRequestsTask 
	 * 
	 */
	public void setRequestInfo(ViewRequestsTask task)
	{
		List<String> requestList = task.getData();
		if(requestList != null)
		{	
			NRRequestInfo requestInfo = new NRRequestInfo();
			try
			{
				List<NRRequestInfo> nri = requestInfo.getRequestsFromProto(requestList, m_SearchCriteria.getCode().equals(REQUESTID), m_sSearchString);
				m_TableModel.setData(nri);
			}
			catch(DataFormatException e)
			{
				iiilog.sysprint(e.getMessage());
				m_TableModel.clear();
				milmsgbox mb = new milmsgbox(VIEW_REQUESTS, milmsgbox.WARNING_DIALOG);
				mb.addMessage(PROCESS_ERROR);
				mb.addOptButton(AMPS_OK);
				mb.showDialog(this);
			}
		}
	}/*-------------------------------------------------------------------------------*/

	/**
	 * 
	 * @param  actionMgr         iiiactionmanager
	 * 
	 */
	@Override
	public void setupActions(iiiactionmanager actionMgr)
	{

		m_ViewActn = new iiiaction("NRViewRequestDetails", "&View Request Details", "View", "View Request Details", "view_record.png")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showDetails();
			}
		};
		
		m_PrintActn = new iiiaction("NRPrint", "&Print", "Print", "Print", "print.png")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				printTable();
			}
		};

		m_CloseActn = new iiiaction("NRClear", "&Clear", "Clear", "Clear", "clear.png")
		{
			@ Override
			public void actionPerformed(ActionEvent e)
			{
				clearPanel();
			}
		};

		//-- make certain actions are disabled
		m_ViewActn.setEnabled(false); 
		m_PrintActn.setEnabled(false); 
		m_CloseActn.setEnabled(false);

		//-- add to toolbar and menu bar
		actionMgr.add("&Tools",  m_ViewActn,  true); 
		actionMgr.add("&Tools",  m_CloseActn, true);
		actionMgr.add("&Tools",  m_PrintActn, true);
		//--- clear status bar
		statusbar.getStatusBar(this).setResultsTray(null);	  

	}/*-------------------------------------------------------------------------------*/

	
	public void showDetails()
	{
		ViewRequestsTask task = new ViewRequestsTask(VIEW_TASK.VIEW_REQUEST_DETAILS);
		NRShared.setDialogTask(getTopLevelFrame(), task);
		m_NRRequestDetailPanel.showDialog(task.getString(), getMainPanel().getParent(), m_Table.getSelectedRows().length);

	}/*-------------------------------------------------------------------------------*/


	private class NRPatronInfo 
	{
		//--- member variables
		private transient String m_sRequesterId;
		private transient String m_sPatronID; 	  
		private transient String m_sInstitution;
		private transient String m_sEmail; 	
		private transient String m_sPatronName;

		private static final String FORMAT_EXCEPTION = "getPatronsFromProto: Failed to parse patron data %s";


		/************************************************************************************/
		/**
		 * 
		 * <p>Create a new <code>NRPatronInfo</code> object</p>
		 *
		 *
		 */
		/************************************************************************************/

		public NRPatronInfo()
		{
			//-- member variables
			m_sRequesterId = "";				
			m_sPatronID = "";		
			m_sInstitution = "";
			m_sEmail = "";				
			m_sPatronName = "";				
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return         String
		 * 
		 */
		/************************************************************************************/

		public String getEmail()
		{
			return m_sEmail;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return          String
		 * 
		 */
		/************************************************************************************/

		public String getInstitution()
		{
			return m_sInstitution;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return      String
		 * 
		 */
		/************************************************************************************/

		public String getPatronID()
		{
			return m_sPatronID;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return              String
		 * 
		 */
		/************************************************************************************/

		public String getPatronName()
		{
			return m_sPatronName;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param vData          List
		 * @return               List
		 * 
		 */
		/************************************************************************************/

		protected List<NRPatronInfo> getPatronsFromProto(List<String> vData) throws DataFormatException
		{
			List<NRPatronInfo> PatronsList = new ArrayList<NRPatronInfo>();
			if(vData != null && !vData.isEmpty())
			{
				for(String s: vData)
				{
					String[] sPData = s.split(CTRL_B, -1);
					//-- each line must hold every PATRON_DATA field
					if(sPData.length !=  PATRON_DATA.m_ePdAry.length)
					{
						throw new DataFormatException(String.format(FORMAT_EXCEPTION, s));					
					}
					NRPatronInfo    patronInfo  = new NRPatronInfo();
					patronInfo.setRequesterID(PATRON_DATA.REQUESTER_ID.getData(sPData));
					patronInfo.setInstitution(PATRON_DATA.PINST.getData(sPData));
					patronInfo.setEmail(PATRON_DATA.PEMAIL.getData(sPData));
					patronInfo.setPatronName(PATRON_DATA.PNAME.getData(sPData));
					patronInfo.setPatronID(PATRON_DATA.PID.getData(sPData));
					//-- add new patron to list
					PatronsList.add(patronInfo);
				}
			}
			return PatronsList;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return          String
		 * 
		 */
		/************************************************************************************/

		public String getRequesterID()
		{
			return m_sRequesterId;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param sEmail       String 
		 * 
		 */
		/************************************************************************************/

		public void setEmail(String sEmail)
		{
			m_sEmail = sEmail;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param sInstitution     String
		 * 
		 */
		/************************************************************************************/

		public void setInstitution(String sInstitution)
		{
			m_sInstitution = sInstitution;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param sPatronID       String 
		 * 
		 */
		/************************************************************************************/

		public void setPatronID(String sPatronID)
		{
			m_sPatronID = sPatronID;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param sPatronName         String
		 * 
		 */
		/************************************************************************************/

		public void setPatronName(String sPatronName)
		{
			m_sPatronName = sPatronName;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param requestID         String
		 * 
		 */
		/************************************************************************************/

		public void setRequesterID(String requestID)
		{
			m_sRequesterId = requestID;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return    String
		 * 
		 */
		/************************************************************************************/

		@Override
		public String toString()
		{
			return getPatronName() + " (" + getPatronID() + ")" ;
		}/*-------------------------------------------------------------------------------*/
	}


	private class NRRequestInfo
	{
		//--- member variables 
		private transient boolean m_bCancelable;
		private transient boolean m_bChecked;
		private transient String m_sRequestID; 	  
		private transient String m_sArticleTitle;
		private transient String m_sDateRequested; 	
		private transient String m_sJournalTitle;
		private transient String m_sStatus;

		private static final String COLUMN_OUT_OF_RANGE = "Column %d out of range";
		private static final String FAILED_TO_PARSE = "getRequestsFromProto: failed to parse request info %s";


		/************************************************************************************/
		/**
		 * 
		 * <p>Create a <code>NRRequestInfo</code> object</p>
		 *
		 *
		 */
		/************************************************************************************/

		protected NRRequestInfo()
		{
			//-- member variables
			m_sRequestID = "";				
			m_sArticleTitle = "";		
			m_sDateRequested = "";
			m_sJournalTitle = "";				
			m_sStatus = "";				
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return          boolean
		 * 
		 */
		/************************************************************************************/

		public boolean getCancelable()
		{
			return m_bCancelable;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return          boolean
		 * 
		 */
		/************************************************************************************/

		public boolean getChecked()
		{
			return m_bChecked;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return          String
		 * 
		 */
		/************************************************************************************/

		public String getDateRequested()
		{
			return m_sDateRequested;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return             String
		 * 
		 */
		/************************************************************************************/

		public String getDisplayTitle()
		{
			return m_sJournalTitle + " / " + m_sArticleTitle;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return          String
		 * 
		 */
		/************************************************************************************/

		public String getRequestID()
		{
			return m_sRequestID;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param requestList        List
		 * @return                   List
		 * @throws DataFormatException       
		 * 
		 */
		/************************************************************************************/

		protected List<NRRequestInfo> getRequestsFromProto(List<String> requestList, boolean bFilter, String requestID) throws DataFormatException
		{
			List<NRRequestInfo> requestsList = new ArrayList<NRRequestInfo>();
			if(requestList != null && !requestList.isEmpty())
			{
				for(String sLine: requestList)
				{
					String[] sAry = sLine.split(CTRL_B, -1);
					if(sAry.length != REQUEST_DATA.m_eRdAry.length)
					{
						throw new DataFormatException(String.format(FAILED_TO_PARSE, sLine));
					}
					NRRequestInfo request = new NRRequestInfo();
					request.setRequestID(REQUEST_DATA.REQUEST_ID.getData(sAry));
					if(!bFilter || (bFilter && requestID.equals(request.getRequestID())))
					{
						//-- add column data
						request.setStatus(REQUEST_DATA.STAFF_DESC.getData(sAry));
						request.setDateRequested(REQUEST_DATA.REQUEST_DATE.getData(sAry));
						request.setArticleTitle(REQUEST_DATA.ARTICLE_TITLE.getData(sAry));
						request.setJournalTitle(REQUEST_DATA.JOURNAL_TITLE.getData(sAry));
						request.setCancelable(REQUEST_DATA.IS_CANCELLABLE.getData(sAry).equals("1"));
						//-- append to request list
						requestsList.add(request);
					}
				}	
			}
			return requestsList;

		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return              String
		 * 
		 */
		/************************************************************************************/

		public String getStatus()
		{
			return m_sStatus;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param column               int
		 * @return                     String
		 * 
		 */
		/************************************************************************************/

		public String getValue(int column)
		{
			if(column >= 0 && column < TABLE_COLUMN.m_eTcAry.length)
			{
				return TABLE_COLUMN.m_eTcAry[column].getValue(this);
			}
			iiilog.sysprint(String.format(COLUMN_OUT_OF_RANGE, column));
			return "";

		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param sTitle     String
		 * 
		 */
		/************************************************************************************/

		public void setArticleTitle(String  sTitle)
		{
			m_sArticleTitle = sTitle;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param cancelable    boolean
		 * 
		 */
		/************************************************************************************/

		public void setCancelable(boolean cancelable)
		{
			m_bCancelable = cancelable;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param bChecked        boolean
		 * 
		 */
		/************************************************************************************/

		public void setChecked(boolean bChecked)
		{
			m_bChecked = bChecked;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param sDate       String 
		 * 
		 */
		/************************************************************************************/

		public void setDateRequested(String sDate)
		{
			m_sDateRequested = sDate;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param sTitle     String
		 * 
		 */
		/************************************************************************************/

		public void setJournalTitle(String  sTitle)
		{
			m_sJournalTitle = sTitle;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param requestID
		 * 
		 */
		/************************************************************************************/

		public void setRequestID(String requestID)
		{
			m_sRequestID = requestID;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param sStatus         String
		 * 
		 */
		/************************************************************************************/

		public void setStatus(String sStatus)
		{
			m_sStatus = sStatus;
		}/*-------------------------------------------------------------------------------*/
	}


	private class NRTimeStamp extends MilDenseTimestamp
	{

		/************************************************************************************/
		/**
		 * 
		 * <p>Create a new <code>NRTimeStamp</code> object</p>
		 *
		 * @param sDate
		 *
		 */
		/************************************************************************************/

		public NRTimeStamp(String sDate)
		{
			super(sDate);

		}/*-------------------------------------------------------------------------------*/
	
		
		/************************************************************************************/
		/**
		 * 
		 * @return         String
		 * 
		 */
		/************************************************************************************/

		@Override
		public String toString()
		{
			return super.toIIIFormat(DATEFMT);	
			
		}/*-------------------------------------------------------------------------------*/
	}


	/**
	 * table that refits its columns whenever its bounds change
	 */
	public static class NRViewRequestsTable extends BasicTable
	{
		protected NRViewRequestsTable()
		{
		}

		public NRViewRequestsTable(BasicTableModel model)
		{
			super(model);
		}

		@Override
		public void setBounds(int x, int y, int width, int height)
		{
			super.setBounds(x, y, width, height);
			sizeColumnsToFit(-1);
		}
	}




	////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////// Private Enum Classes /////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * private enum class Request Info
	 *
	 *
	 */
	private enum REQUEST_DATA
	{
		REQUEST_ID,
		STAFF_DESC,
		REQUEST_DATE,
		ARTICLE_TITLE,
		JOURNAL_TITLE,
		IS_CANCELLABLE;

		static final REQUEST_DATA[] m_eRdAry = REQUEST_DATA.values();

		/************************************************************************************/
		/**
		 * 
		 * @param sAry          String[]
		 * @return              String
		 * 
		 */
		/************************************************************************************/

		protected final String getData(String[]      sAry)
		{
			return sAry[ordinal()];
		}/*-------------------------------------------------------------------------------*/

	}

	/**
	 * private enum class Patron Request Info
	 *
	 *
	 */
	private enum PATRON_DATA
	{
		REQUESTER_ID,
		PREC_NUM,
		PINST,
		PLANG,
		PEMAIL,
		PNAME,
		PID,
		PILL_ID,
		CPTYPE;

		static final PATRON_DATA[] m_ePdAry = PATRON_DATA.values();

		/************************************************************************************/
		/**
		 * 
		 * @param sAry          String[]
		 * @return              String
		 * 
		 */
		/************************************************************************************/

		protected final String getData(String[]      sAry)
		{
			return sAry[ordinal()];
		}/*-------------------------------------------------------------------------------*/
	}

	private enum TABLE_COLUMN
	{
		CHECKBOX_COL("All", 0.05F, Boolean.class) 
		{
			@Override
			protected final Object   getObject(NRRequestInfo nr)
			{
				return nr.getChecked();

			}/*-------------------------------------------------------------------------------*/
		}, 

		NUMBER_COL("#", 0.07F, Integer.class) 
		{
			@Override
			protected final Object   getObject(NRRequestInfo nr)
			{
				return null;

			}/*-------------------------------------------------------------------------------*/
		}, 

		REQID_COL("Request ID", 0.15F, String.class) 
		{
			@Override
			protected final String   getValue(NRRequestInfo nr)
			{
				return nr.getRequestID();
			}
		}, 

		TITLE_COL("Journal/Article Title", 0.55F, String.class) 
		{
			@Override
			protected final String   getValue(NRRequestInfo nr)
			{
				return nr.getDisplayTitle();

			}/*-------------------------------------------------------------------------------*/
		}, 

		REQUESTED_COL("Date Requested", 0.40F, NRTimeStamp.class) 
		{
			@Override
			protected final Object   getObject(NRRequestInfo nr)
			{
				return null;
			}

			@Override
			protected final String   getValue(NRRequestInfo nr)
			{
				return nr.getDateRequested();

			}/*-------------------------------------------------------------------------------*/
		}, 

		STATUS_COL("Status", 0.30F, String.class) 
		{
			@Override
			protected final String   getValue(NRRequestInfo nr)
			{
				return nr.getStatus();

			}/*-------------------------------------------------------------------------------*/
		};

		private final float   m_fColumnWeight;
		private final Class<?>         m_cClass;
		private final String       m_sColumnName;
		static final TABLE_COLUMN[] m_eTcAry = TABLE_COLUMN.values();

		/************************************************************************************/
		/**
		 * 
		 * <p>Create a new <code>TABLE_COLUMN</code> object</p>
		 *
		 * @param sColumnName
		 * @param fColumnWeight
		 * @param cClass
		 *
		 */
		/************************************************************************************/

		TABLE_COLUMN(String      sColumnName, float       fColumnWeight, Class<?>              cClass)
		{
			m_sColumnName  = sColumnName;
			m_fColumnWeight = fColumnWeight;
			m_cClass   = cClass;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return              Class<?>
		 * 
		 */
		/************************************************************************************/

		protected final Class<?> columnClass()
		{
			return m_cClass;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return          String
		 * 
		 */
		/************************************************************************************/

		protected final String columnName()
		{
			return computil.m_String.getString(m_sColumnName);
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return           float
		 * 
		 */
		/************************************************************************************/

		protected final float columnWeight()
		{
			return m_fColumnWeight;
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param rowAccess            int
		 * @return                     Object
		 * 
		 */
		/************************************************************************************/

		protected final Object getObject(int rowAccess)
		{
			return rowAccess + 1;
		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param nr     NRRequestInfo
		 * @return       Object
		 * 
		 */
		protected Object getObject(NRRequestInfo        nr)
		{
			return getValue(nr);
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param nrv                  NRViewRequestPanel
		 * @param nr                   NRRequestInfo
		 * @return                     Object
		 * 
		 */
		/************************************************************************************/

		protected final Object getObject(NRViewRequestPanel   nrv, NRRequestInfo         nr)
		{
			return nrv.new NRTimeStamp(nr.getDateRequested());  
		}/*-------------------------------------------------------------------------------*/

		protected String getValue(NRRequestInfo        nr)
		{
			return "";

		}/*-------------------------------------------------------------------------------*/
	}


	private enum VIEW_TASK
	{
		VIEW_REQUEST_CANCEL         
		{

			@ Override
			protected final Component getComponent()
			{
				return computil.getJLabel("Cancelling requests...");
			}/*-------------------------------------------------------------------------------*/
		},

		VIEW_REQUEST_DETAILS 
		{
			@Override
			protected final Component getComponent()
			{
				return computil.getJLabel("Getting request details...");
			}/*-------------------------------------------------------------------------------*/
		},

		VIEW_REQUEST_LIST
		{
			@ Override
			protected final Component getComponent(combobox c)
			{
				return computil.getJLabel(c.getCode().equals(REQUESTID) ? FINDING_REQUEST : FINDING_PATRON);
			}/*-------------------------------------------------------------------------------*/
		},

		VIEW_PATRONS_REQUESTS
		{

			@ Override
			protected final Component getComponent(combobox c)
			{
				return computil.getJLabel(c.getCode().equals(REQUESTID) ? GETTING_REQUEST : GETTING_REQUESTS);
			}/*-------------------------------------------------------------------------------*/
		};

		private  static final String FINDING_PATRON = "Finding patron...";
		private  static final String FINDING_REQUEST = "Finding request...";
		private  static final String GETTING_REQUEST = "Getting request...";
		private  static final String GETTING_REQUESTS = "Getting requests...";
		protected  static final EnumSet<VIEW_TASK> ES =  EnumSet.of(VIEW_REQUEST_LIST, VIEW_PATRONS_REQUESTS);


		/************************************************************************************/
		/**
		 * 
		 * @return                    Component
		 * 
		 */
		/************************************************************************************/

		protected Component getComponent()
		{
			return null;	

		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param c               combobox
		 * @return                Component
		 * 
		 */
		/************************************************************************************/

		protected Component getComponent(combobox        c)
		{
			return null;	

		}/*-------------------------------------------------------------------------------*/
	}


	////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// Panel Table Model //////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////

	public class NRViewTableModel extends BasicTableModel
	{
		private transient List<NRRequestInfo> m_vData;

		private class RowStringComparator implements Comparator<NRRequestInfo>
		{
			private final transient   int       sortColumn;
			private final transient boolean m_ascending;

			public RowStringComparator(int col, boolean ascending)
			{
				sortColumn = col;
				m_ascending = ascending;
			}

			@Override
			public int compare(NRRequestInfo a, NRRequestInfo b)
			{
				if (m_ascending) 
				{
					return a.getValue(sortColumn).compareTo(b.getValue(sortColumn));
				} 
				else 
				{
					return b.getValue(sortColumn).compareTo(a.getValue(sortColumn));
				}
			}
		}
		//--- public methods

		public NRViewTableModel()
		{
			super();	  
			BasicTableUI.setSelectRowOnRightClick(true);
		}/*-------------------------------------------------------------------------------*/


		public void clear()
		{
			if(m_vData != null)
			{
				m_vData.clear();
			}
			xfireTableDataChanged();  
		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param col       int
		 * @return          Class<?>
		 * 
		 */
		@Override
		public Class<?> getColumnClass(int col)
		{
			return TABLE_COLUMN.m_eTcAry[col].columnClass();

		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @return          int
		 * 
		 */
		@Override
		public int getColumnCount()
		{
			return TABLE_COLUMN.m_eTcAry.length;

		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @return          String
		 * 
		 */
		@Override
		public String getColumnName(int col)
		{
			return TABLE_COLUMN.m_eTcAry[col].columnName();

		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @return          float
		 * 
		 */
		@Override
		public float getColumnWeight(int col)
		{
			return TABLE_COLUMN.m_eTcAry[col].columnWeight();

		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @return                 Object
		 * 
		 */
		@Override
		public Object getColumnWeightKey()
		{
			return tabpanel.BOOKINGS;

		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @return                 int
		 * 
		 */
		@Override
		public int getActualRowCount()
		{
			return (m_vData == null) ? 0 : m_vData.size();

		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param row           int
		 * @param col           int
		 * @return              Object
		 * 
		 */
		@Override
		public Object getActualValueAt(int row, int col)
		{
			TABLE_COLUMN tc = TABLE_COLUMN.m_eTcAry[col];
			switch (tc) 
			{
			case NUMBER_COL: 
				return tc.getObject(row);
			case REQUESTED_COL: 
				return tc.getObject(NRViewRequestPanel.this, m_vData.get(row));
			default: 
				return tc.getObject(m_vData.get(row));
			}
		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param row           int
		 * @return              boolean
		 * 
		 */
		/************************************************************************************/

		public boolean isCancelable(int row)
		{
			return m_vData == null ? false : m_vData.get(row).getCancelable();

		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @param v       List
		 * 
		 */
		/************************************************************************************/

		public void setData(List<NRRequestInfo> v)
		{
			m_vData = v;
			xfireTableDataChanged();

		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param value             Object
		 * @param row               int
		 * @param col               int
		 * 
		 */
		@Override
		public void setValueAtActualCell(Object value, int row,  int col)
		{
			if(m_vData != null)
			{
				List<NRRequestInfo>  v = m_vData;
				if(col == TABLE_COLUMN.CHECKBOX_COL.ordinal())
				{
					v.get(row).setChecked((Boolean) value);
					fireTableChanged(new TableModelEvent(this, row, row, col));	
				}
			}
		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param  sortColumn         int
		 * @param  ascending          boolean
		 * @return                    boolean
		 * 
		 */
		@Override
		public boolean sortModel(int sortColumn, boolean ascending)
		{    
			if(getRowCount() == 0)
			{
				return false;
			}
			if(sortColumn != TABLE_COLUMN.NUMBER_COL.ordinal())
			{
				Comparator<NRRequestInfo> c = new RowStringComparator(sortColumn, ascending);
				Collections.sort(m_vData, c);
			}
			return true;

		}/*-------------------------------------------------------------------------------*/


		/**
		 * fires the data-changed event on the event dispatch thread
		 * 
		 */
		protected void xfireTableDataChanged()
		{
			if(EventQueue.isDispatchThread())
			{
				fireTableDataChanged();
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run() 
					{
						fireTableDataChanged();
					}
				});
			}
		}
	}


	////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// Private View Requests Task //////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////

	private class ViewRequestsTask extends ProgressDialog.Task
	{
		//--- member variables
		private transient List<String>  m_vData;
		private transient StringBuilder m_sbRequestText;
		//--- local variables
		private final transient VIEW_TASK      m_eViewTask;
		private final transient NRSystemConfigInfo.Reason      m_pReason;
		private final transient String          m_sID;
		private final transient String        m_sText;
		private transient boolean         m_bStatus;


		/**
		 * used to cancel requests
		 * 
		 * 
		 */
		public ViewRequestsTask(List<String> vList, String sID, NRSystemConfigInfo.Reason pReason,  VIEW_TASK eViewTask)
		{
			m_sText = "";
			m_vData = vList;
			m_sID = sID;
			m_eViewTask = eViewTask;
			m_pReason = pReason;

		}/*-------------------------------------------------------------------------------*/


		/**
		 * used to get patron/requests
		 * 
		 * @param sCriterion
		 * @param sSearchText
		 * @param eViewTask
		 * 
		 */
		public ViewRequestsTask(String sCriterion, String sSearchText,   VIEW_TASK eViewTask)
		{
			m_sID = sCriterion;
			m_sText = sSearchText;
			m_eViewTask = eViewTask;
			m_pReason = null;

		}/*-------------------------------------------------------------------------------*/


		/**
		 * used to get request information
		 * 
		 * 
		 */
		public ViewRequestsTask(VIEW_TASK eViewTask)
		{
			m_sID = null;
			m_sText = "";
			m_eViewTask = eViewTask;
			m_pReason = null;

		}/*-------------------------------------------------------------------------------*/


		/**
		 * start thread task
		 * 
		 * 
		 */
		@Override
		public void doTask()
		{
			switch(m_eViewTask)
			{
			case VIEW_REQUEST_LIST:
				m_vData =  MilNRProtocol.findPatrons(m_sID, m_sText);
				break;
			case VIEW_PATRONS_REQUESTS:
				m_vData =  MilNRProtocol.getPatronRequests(m_sID);
				break;
			case VIEW_REQUEST_DETAILS:
				m_sbRequestText = new StringBuilder("<html><body style=\"font-weight:500\">");
				getRequestInformation(m_sbRequestText);
				m_sbRequestText.append("</body></html>");
				break;
			case VIEW_REQUEST_CANCEL:
				if(MilNRProtocol.cancelRequestsForPatron(m_vData, m_pReason) != -1)
				{
					m_vData =  MilNRProtocol.getPatronRequests(m_sID);
					m_bStatus = true;
				}
				break;
			}

		}/*-------------------------------------------------------------------------------*/


		@Override
		public Component getComponent()
		{
			return VIEW_TASK.ES.contains(m_eViewTask) ? m_eViewTask.getComponent(getSearchCriteria()) : m_eViewTask.getComponent();

		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return           List
		 * 
		 */
		/************************************************************************************/

		public List<String>  getData() 
		{
			return m_vData;

		}/*-------------------------------------------------------------------------------*/


		@Override
		public int getMaximumValue()
		{
			return 1;

		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return    boolean
		 * 
		 */
		/************************************************************************************/

		public boolean getStatus()
		{
			return m_bStatus;

		}/*-------------------------------------------------------------------------------*/


		/************************************************************************************/
		/**
		 * 
		 * @return      String
		 * 
		 */
		/************************************************************************************/

		public String getString()
		{			
			return m_sbRequestText.toString();	  			
		}/*-------------------------------------------------------------------------------*/		
	}


	////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// Focus Traversal Policy Class ////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////

	protected class ViewRequestFocusTraversalPolicy extends FocusTraversalPolicy
	{
		/**
		 * 
		 * @param nsp            Container
		 * @param c              Component 
		 * 
		 */
		public Component getComponentAfter(Container nsp, Component c)
		{
			//-- order ( (searchCriteria, searchField, search,  [select, cancel,]table)
			if(c.equals(getSearchCriteria()))
			{
				return getSearchField();
			}
			else if(c.equals(getSearchField()))
			{
				return getSearch();
			}
			else if(c.equals(getSearch()))
			{
				if(getTable().getRowCount() > 0)
				{
					if(getSelect().isEnabled())
					{
						return getCancel().isEnabled() ? getCancel() : getSelect();						
					}
					else
					{
						//-- set first row selected 
						getTable().changeSelection(0, 0, false, false);
						return getTable();
					}
				}
				else
				{
					return getSearchCriteria();
				}
			}
			else if(c.equals(getCancel()))
			{
				return getSelect();
			}
			//-- set first row selected 
			getTable().changeSelection(0, 0, false, false);
			return getTable();
		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param nsp           Container
		 * @param c             Component
		 * @return              Component
		 * 
		 */
		@Override
		public Component getComponentBefore(Container nsp, Component c)
		{
			//-- order ( (searchCriteria, searchField, search, select [cancel,] table)
			if(c.equals(getSearchCriteria()))
			{
				return getTable().getRowCount() > 0 ? getSelect() : getSearch();
			}
			else if(c.equals(getSelect()))
			{
				return getCancel().isEnabled() ? getCancel() : getSearch();
			}
			else if(c.equals(getCancel()))
			{
				return getSearch();
			}
			else if(c.equals(getSearch()))
			{
				return getSearchField();
			}
			else if(c.equals(getSearchField()))
			{
				return getSearchCriteria();				
			}
			return getSearchField();
		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param nsp          Container 
		 * @return             Component
		 * 
		 */
		@Override
		public Component getDefaultComponent(Container nsp)
		{
			return getSearchField();
		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param nsp         Container
		 * @return            Component
		 * 
		 */
		@Override
		public Component getFirstComponent(Container nsp)
		{
			return getSearchField();
		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param win         Window
		 * @return            Component
		 * 
		 */
		@Override
		public Component getInitialComponent(Window win)
		{
			return getSearchField();
		}/*-------------------------------------------------------------------------------*/


		/**
		 * 
		 * @param nsp       Container
		 * @return          Component
		 * 
		 */
		@Override
		public Component getLastComponent(Container nsp)
		{
			return getTable().getRowCount() > 0 ? getTable() : getSearch();
		}/*-------------------------------------------------------------------------------*/
	}
}
