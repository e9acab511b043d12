package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/***
	This class extends milmainpanel.NavModeImpl and specializes its
	functionality to provide the necessary abilities to control the
	ARTEmail Requests screen.
***/

public class milillartemailmode extends milmainpanel.NavModeImpl
	implements milprintable {
	//
	// Class Data Members
	private static milcircmainpanel m_MainPanel = null;
	private static milillartemailmode m_Instance = null;
	private static milillprotocol m_Protocol = milillprotocol.getInstance();
	private static milstring m_String = milstring.getInstance();

	// Instance Data Members
	private iiipanel m_ViewPanel = new iiipanel();
	private iiidialog m_ViewDlg = null;
	private BasicTable m_Table = null;
	private BasicTableModel m_Model = null;
	private DefaultSortTableModel m_SortModel = null;
	private java.util.Vector m_Rows = new java.util.Vector();
	private iiiaction m_ViewAction = null;
	private iiiaction m_ResendAction = null;
	private JTextArea m_Textbox = null;
	private boolean m_bViewPanelSet, m_bActionsAdded = false;
	private iiipanel m_ModePanel;
	private static final String NAME = "ARTEmail Requests";
	public static final String PANEL = "ill artemail panel";
	private SwingWorker m_ILLArtemailLoader;

	public static final String VIEW_ARTEMAIL = "view_artemail";
	public static final String RESEND_ARTEMAIL = "resend_artemail";
	//
	/***
		Constructor for this class.
	***/
	public milillartemailmode() {
		super(OptionKey.ILL_ARTEMAIL_MODE, "&ARTEmail Requests", "ARTEmail", "ARTEMAIL REQUESTS");
	}


	/**
	 * Runs on the loader's worker thread when created through createLoader. It also fills the
	 * static m_MainPanel, which getPanel and doQuit need before they can reach the action manager.
	 */
	public Object buildPanel( )	{
		System.out.println("buildPanel");
		m_ModePanel = new iiipanel(new BorderLayout());
		m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();

		init();

		return m_ModePanel;
	}

	public void createLoader( ) 	{
		m_ILLArtemailLoader = new SwingWorker( )	{
			public Object construct( )	{
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader( ) {
		return m_ILLArtemailLoader;
	}
	
	/***
		This method returns the name of this mode.
		@return A string referencing this panel name.
	***/
	public String getName() {
		return NAME;
	}
	
	public iiipanel getPanel( )	{
		System.out.println("milillartemailmode.getPanel()... m_ModePanel=" + m_ModePanel);
		System.out.println("milillartemailmode.getPanel()... m_bActionsAdded=" + m_bActionsAdded);
		// Actions are added at most once per activation, and only after buildPanel has set
		// m_MainPanel. removeActions clears the flag, so the next call adds them again.
		if (!m_bActionsAdded && m_MainPanel != null) {
			iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
			setupActions(actionMgr);
		}
		return m_ModePanel;
	}

	public void setPanel(Object panel) {
		m_ModePanel = (iiipanel)panel;
	}
	
	/***
		This method returns the name of this GUI panel.
		@return A string referencing the name of this GUI object.
	***/
	public String getPanelName() {
		return PANEL;
	}
	/***
		This method identifies this object by returning its name.
		@return A string referencing this panel name.
	***/
	public String toString() {
		return milstring.getInstance().getString(NAME);
	}
	/***
		This method is used to determine if this menu item should be 
		available.
		@return true if the ARTEmail item is available,
		false	otherwise.
	***/
	public boolean isAvailable() {
		return milillacqitems.getInstance().isAvailable(1);
	}

	//
	/*** 
		Local Initialization routine.
	***/
	private void init()
	{
		System.out.println("init...");
		
		// Three columns, in this order: display index, voucher, and original send date. Column 0
		// reports Number so it gets the NumberRenderer set below.
		m_Model = new BasicTableModel()
		{
			public int getColumnCount() 
			{
				return 3;
			}
			
			public int getActualRowCount() 
			{
				return m_Rows.size();
			}

			public Object getActualValueAt(int row, int col) 
			{
				artemailrow arterow = (artemailrow)m_Rows.elementAt(row);

				switch(col) 
				{
					case 0: //Index
					{
						return arterow.getDisplayIndex();
					}
					case 1: //Voucher
					{
						return arterow.getVoucher();
					}
					case 2: //Date
					{
						return arterow.getDate();
					}
					default:
						return "";
				}
			}

			public String getColumnName(int index)
			{
				switch (index) 
				{
					case 0:
						return "#";
					case 1:
						return m_String.getString("Voucher Numbers");
					case 2:
						return m_String.getString("Original Send Date");
					default:
						return "";
				}
			}

			public Class getColumnClass(int index)
			{
				switch (index) 
				{
					case 0:
						return Number.class;
					case 1:
						return String.class;
					case 2:
						return String.class;
					default:
						return String.class;
				}
			}

			public float getColumnWeight(int index)
			{
				switch(index) 
				{
					case 0:
						// The "#" column takes almost no share of the width. The other two split
						// the rest evenly.
						return 0.01f;
					case 1:
						return .50f;
					case 2:
						return .50f;
					default:
						return 0;
				}
			}
		};
		
		m_SortModel = new DefaultSortTableModel(m_Model);
		m_Table = new BasicTable(m_SortModel);
		m_Table.getColumnModel().getColumn(0).setCellRenderer(new NumberRenderer());
		m_Table.setRowHeightResizable(false);
		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	
		
		// The model and the sort model must exist before loading, so the load below can fire a
		// change on them.
		loadTable();

		JScrollPane scrollPane = new JScrollPane(m_Table);
		m_ModePanel.add(scrollPane,BorderLayout.CENTER);
	}

	public void loadTable()
	{
		Map map = m_Protocol.getArtemailData();
		List data = (List) map.get("data");

		//If data is null return and don't add anything to m_Rows
		if(data == null)
			return;

		artemailrow arterow = null;

		String voucher = null;
		String date = null;
		String formatedDate = null;
		Calendar cal = null;
		Object index = null;

		// Rows are cleared only after the null check. A reply without "data" leaves the earlier
		// rows on screen.
		m_Rows.clear();

		// The data list holds index, voucher and date for each row in turn.
		for(int i=0; i < data.size(); i++)
		{
			// The body also advances i twice, so each pass uses three entries. A list whose size
			// is not a multiple of three fails on the last get. The index entry must be a numeric
			// String, or the Integer conversion throws.
			index = data.get(i);
			arterow = new artemailrow();
			arterow.setIndex(new Integer((String)index));
			voucher = (String)(data.get(++i));
			arterow.setVoucher(voucher);
			cal = Calendar.getInstance();
			date = (String)(data.get(++i));
			formatedDate = datefield.format(date, true);
			arterow.setDate(formatedDate);
			m_Rows.add(arterow);
		}

		// Skipped when the model has not been built yet, for example when this runs before init.
		if(m_Model != null)
			m_Model.fireTableDataChanged();
	}
	/***
		Clears the invalid request set.
	***/
	public void clear()
	{	
		reqstatusmanager.getInstance().clearInvalidSet();
	}
	
	/***
		This method indicates to the caller whether this screen can be
		accessed when running in Read Only mode.
		@return true	If this panel can be available in Read Only mode.
						false	This panel cannot be accessed in ReadOnly mode.
	***/
	public boolean availableInReadOnlyMode() {
		return false;
	}
	/***
		This method performs the operations needed to put us into
		this mode.
	***/
	public void performSpecialOperation() {
		// A failed removal is only logged. Entering the mode goes on regardless.
		Map m = m_Protocol.removeOldArtemail();
		
		String sStatus = (String)(m.get("status"));
		
		if(sStatus == null || !sStatus.equals("ok"))
			System.out.println("Old ARTEmail requests not removed.");

		if (m_ModePanel == null)
			m_MainPanel.addCard(getPanel(), "illartemailpanel");

		iiiactionmanager actionMgr = iiiactionmanager.getManager(getPanel());
		if (!m_bActionsAdded)
			setupActions(actionMgr);
		m_MainPanel.showCard("illartemailpanel");

		loadTable();
		setStatusBar();
	}

	/***
		Called when the user is navigating away from this results
		panel.
		@return true	if ready to move on to a different (or same)
						results screen.
	***/
	public boolean doQuit( )
	{
		clear();
		// A cleanup failure is only logged. doQuit always returns true, so leaving the screen is
		// never blocked.
		Map m = m_Protocol.cleanupArtemailMem();

		String sStatus = (String)(m.get("status"));

		if(sStatus == null || !sStatus.equals("ok"))
			System.out.println("Could not clean up server-side ARTEmail memory.");

		iiiactionmanager actionMgr = iiiactionmanager.getManager(m_MainPanel);
		removeActions(actionMgr);

		return true;
	}

	public void requestFocus( )
	{
		m_Table.requestFocus();
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		if(m_ViewAction != null)
			actionMgr.remove(m_ViewAction);
		if(m_ResendAction != null)
			actionMgr.remove(m_ResendAction);

		// Lets getPanel add the actions again the next time the mode is shown.
		m_bActionsAdded = false;
	}

	public void setupActions(iiiactionmanager actionMgr) 
	{
		System.out.println("setupActions");
		m_ViewAction = new iiiaction(
				VIEW_ARTEMAIL,
				"&View ARTEmail",
				"View",
				"View ARTEmail",
				"view_record.png"
			)
		{
			public void actionPerformed(ActionEvent e)
			{
				viewRequest();
			}
		};
		actionMgr.add("&Tools",m_ViewAction, true);
		m_ViewAction.setEnabled(true);

		m_ResendAction = new iiiaction(
				RESEND_ARTEMAIL,
				"&Resend ARTEmail",
				"Resend",
				"Resend ARTEmail",
				"insert.png"
			)
		{
			public void actionPerformed(ActionEvent e)
			{
				resendRequest();
			}
		};
		actionMgr.add("&Tools",m_ResendAction, true);
		m_ResendAction.setEnabled(true);

		m_bActionsAdded = true;
	}

	private void viewRequest()
	{
		int selection = m_Table.getSelectedRow();

		if(selection < 0)
			return;

		// The view may be sorted, so the selected view row is mapped back to its position in
		// m_Rows.
		int row = m_SortModel.translate(selection);

		artemailrow arterow = (artemailrow)m_Rows.elementAt(row);
		Map m = m_Protocol.reviewArtemailData(arterow.getIndex());

		List data = (List)(m.get("data"));

		if(data == null)
			return;

		String sDialogTitle = arterow.getVoucher();
		// The dialog and text area are built on the first view only. Later views reuse them and
		// change only the title.
		if(!m_bViewPanelSet)
		{
			m_Textbox = new JTextArea();
			m_Textbox.setEditable(false);

			m_ViewDlg = new iiidialog(m_ViewPanel, m_ModePanel.getTopLevelFrame(), sDialogTitle, true);

			JScrollPane scrollPane = new JScrollPane(m_Textbox);
			scrollPane.setPreferredSize(new Dimension(350,425));

			JButton printButton = computil.getJButton("&Print");
			printButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					milprinter printer = milprinter.getStandardPrinter();
					printer.print(milillartemailmode.this, true);
				}
			});

			JButton cancelButton = computil.getJButton("&Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					m_ViewDlg.setVisible(false);
					m_Textbox.setText("");
				}
			});

			m_ViewPanel.setLayout(new BorderLayout());
			m_ViewPanel.add(BorderLayout.CENTER, scrollPane);

			JPanel buttonPanel = new JPanel();
			buttonPanel.add(printButton);
			buttonPanel.add(cancelButton);

			m_ViewPanel.add(BorderLayout.SOUTH, buttonPanel);

			m_ViewDlg.setSize(new Dimension(400,495));

			m_bViewPanelSet = true;
		}
		else
			m_ViewDlg.setTitle(sDialogTitle);

		String line = null;

		// The text area is emptied first, then the lines are appended.
		m_Textbox.setText("");
		for(int i=0; i<data.size(); i++)
		{
			line = (String)(data.get(i));
			m_Textbox.append(line);
			m_Textbox.append("\n");
		}

		// Moves the caret to the start so the text opens scrolled to the top.
		m_Textbox.setCaretPosition(0);
		m_ViewDlg.show();
	}

	private void resendRequest()
	{
		int selection = m_Table.getSelectedRow();

		if(selection < 0)
			return;

		int row = m_SortModel.translate(selection);

		artemailrow arterow = (artemailrow)m_Rows.elementAt(row);

		milmsgbox msgbox;

		// After a successful resend, the date cell is replaced with the "ARTEmail resent" text.
		// That text then marks the row, so a second resend of the same row is refused.
		if(!arterow.getDate().equals(m_String.getString("ARTEmail resent")))
		{
			Map m = m_Protocol.resendArtemailData(arterow.getIndex());

			String s = (String)(m.get("status"));

			if(s != null && s.equals("ok"))
			{
				arterow.setDate(m_String.getString("ARTEmail resent"));
			}
			else
			{
				msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);
				msgbox.addMessage(m_String.format("There was a problem resending request %0.", arterow.getDisplayIndex()));
				msgbox.showDialog(m_ModePanel);
			}
		}
		else
		{
			msgbox = new milmsgbox(m_String.getString("WARNING"), milmsgbox.WARNING_DIALOG);
			msgbox.addMessage(m_String.getString("Request already resent.  Not resent again."));
			msgbox.showDialog(m_ModePanel);
			return;
		}

		// Redraws the table so the replaced date shows. The refused-resend path returns before
		// reaching this.
		m_Model.fireTableDataChanged();
	}

	private void setStatusBar()
	{
		if (m_ModePanel != null)
		{
			statusbar.getStatusBar(m_ModePanel).setStateTray(null);
			statusbar.getStatusBar(m_ModePanel).setResultsTray(null);
		}
	}
		
	//------------------------------------------------------------------
	// Inner Class Implementations
	private class artemailrow
	{
		private String im_voucher = null;
		private String im_date = null;
		private Integer im_index = null;
		private Integer im_display_index;
		private boolean im_removed = false;

		public void setVoucher(String number)
		{
			im_voucher = number;
		}

		public void setDate(String date)
		{
			im_date = date;
		}

		public void setIndex(Integer i)
		{
			im_index = i;
			// The shown number is one more than the index the protocol uses. Index 0 is displayed
			// as 1.
			im_display_index = new Integer(i.intValue() + 1);
		}

		public void setRemoved(boolean b)
		{
			im_removed = b;
		}

		public String getVoucher()
		{
			return im_voucher;
		}

		public String getDate()
		{
			return im_date;
		}

		public Integer getIndex()
		{
			return im_index;
		}

		public Integer getDisplayIndex()
		{
			return im_display_index;
		}

		public boolean getRemoved()
		{
			return im_removed;
		}
	}

	/***
		This callback method is called when the user initiates a
		print operation.  This method composes the lines to print
		and inserts them into the passed List.
		@param prtData	The List receiving the print data.
	***/
	public void addPrintData(List prtData)
	{
		// Reached from the view dialog's Print button, which only opens for a selected row. It
		// prints the text area's current contents under the voucher title.
		int selection = m_Table.getSelectedRow();
		int row = m_SortModel.translate(selection);
		artemailrow arterow = (artemailrow)m_Rows.elementAt(row);

		String title = m_String.getString("ARTEmail Requests: " + arterow.getVoucher());
		milprinter.addCenteredLine(title, prtData);
		milprinter.addCenteredLine("\n", prtData);
		milprinter.addLeftJustifiedLine(m_Textbox.getText(), prtData);
	}
}
