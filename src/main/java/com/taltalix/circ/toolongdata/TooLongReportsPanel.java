package com.taltalix.circ.toolongdata;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJComboBox;
import com.taltalix.circ.LocationPanel;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiigbc;
import com.taltalix.iiimenuitem;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiisplitpane;
import com.taltalix.milcircmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.portloca;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.statusbar;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class TooLongReportsPanel extends iiipanel 
implements ActionListener
{
	private final ReportCriteriaPanel	m_ReportCriteriaPanel;	
	private final ResultsPanel			m_ResultsPanel;
	private iiisplitpane				m_SplitPane;

	private int				m_nSplitPaneDividerLocation;
	private boolean			im_bPrepared	= false;

	public static milstring m_String	= milstring.getInstance();

	private iiiaction		m_CloseAction;
	private iiiaction		m_PrintAction;
	private iiiaction		m_PrepareAction;
	private iiiaction		m_RemoveAction;
	private final statusbar m_StatusBar;

	public TooLongReportsPanel()
	{
		setName("TooLongReportsPanel");
		m_ReportCriteriaPanel	= new ReportCriteriaPanel(this);
		m_ResultsPanel			= new ResultsPanel(this);
		m_ResultsPanel.resetPanel();
		m_StatusBar				= AppContext.getAppContext().getMainPanel().m_Frame.getStatusBar();
	}
	
	public void pack()
	{		
		Border outerBorder	= BorderFactory.createEmptyBorder(0, 3, 0, 0);
		Border innerBorder	= BorderFactory.createEtchedBorder();

		setBorder(BorderFactory.createCompoundBorder(innerBorder,
																 outerBorder));
		setLayout(new BorderLayout());

		m_ReportCriteriaPanel.pack();
		
		m_ResultsPanel.pack();

		JPanel toppanel = new JPanel(new GridBagLayout());
		toppanel.add(m_ReportCriteriaPanel, new iiigbc(0,0,1,1,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL));

		m_SplitPane	= new iiisplitpane(JSplitPane.VERTICAL_SPLIT, false, toppanel, m_ResultsPanel);	
		
		m_SplitPane.setResizeWeight(0.0d);
		m_nSplitPaneDividerLocation	= m_SplitPane.getDividerLocation();

		add(m_SplitPane,BorderLayout.CENTER);
	}

	public void setEnabled(boolean bEnable)
	{
		m_CloseAction.setEnabled(!bEnable);
		m_PrintAction.setEnabled(!bEnable);
		m_RemoveAction.setEnabled(!bEnable);
		
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);		
		actionMgr.enableMenu("Selec&t Printer", bEnable);
		
		m_ReportCriteriaPanel.setEnabled(bEnable);
		
		if (m_PrepareAction != null)
			m_PrepareAction.setEnabled(bEnable);
	}	

	public void doClose() 
	{
		if (im_bPrepared)
		{
			milolpagelistprotocol.closeReport();			
			m_ResultsPanel.resetPanel();
			setEnabled(true);
			im_bPrepared = false;
			m_StatusBar.setResultsTray("");
		}
	}
	
	
	
	public void prepareReport()
	{
		m_ReportCriteriaPanel.setEnabled(false);
		
		ProgressDialog d = new ProgressDialog(getTopLevelFrame(), m_String.getString("Report"), false, true);
		PrepareReportTask task = new PrepareReportTask();
		d.setTask(task);
		d.setIndeterminate(true);
		d.pack();
		d.getValue();
		
		if (task.getTotal() <= 0)
		{
			milmsgbox msgbox = new milmsgbox("Report", milmsgbox.WARNING_DIALOG);
			msgbox.addMessage(m_String.getString("No entries found."));
			msgbox.showDialog(m_ResultsPanel);
			m_ReportCriteriaPanel.setEnabled(true);
		}
		else
		{
			m_CloseAction.setEnabled(true);		
			m_PrintAction.setEnabled(true);
			m_PrepareAction.setEnabled(false);			
		}

		im_bPrepared = true;
	}

	public boolean preparedReport()
	{
		return im_bPrepared;
	}

	public void printTable()
	{
		m_ResultsPanel.printTable();
	}
	
	public void removeItems()
	{
		m_ResultsPanel.removeItems();
	}
	
	public void setupActions(iiiactionmanager actionMgr)
	{
		if (m_CloseAction == null)
		{
			m_CloseAction=
				new iiiaction("Clear",
						 "&Close",
						 "Close",
						 "Close",
						 "close_file.png")
				{
					public void actionPerformed(ActionEvent e)
					{
						doClose();
					}
				};
		}
		
		
		
		if (m_PrintAction == null)
		{
			m_PrintAction=
				new iiiaction("PrintTable",
							  "&Print (Standard Printer)",
							  "Print",
							  "Print (Standard Printer)",
							  "print.png")
				{
					public void actionPerformed(ActionEvent e)
					{						
						printTable();						
					}
				};
		}
		if (m_PrepareAction == null)
		{
			m_PrepareAction = new iiiaction("PrepareNotices", 
									      "&1 Prepare", 
									      "Prepare", 
									      "Prepare",
									      "prepare_file.png") 
			{
				public void actionPerformed(ActionEvent e)
				{
					prepareReport();
				}
			};
		}		
		if (m_RemoveAction == null)
		{
			m_RemoveAction =
				new iiiaction("RemoveRecord",
							  "&Remove",
							  "Remove",
							  "Remove",
							  "delete.png")
				{
					public void actionPerformed(ActionEvent e)
					{
						removeItems();
					}
				};
		}

		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrepareAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_RemoveAction, true);
		m_CloseAction.setEnabled(false);
		m_PrintAction.setEnabled(false);
		m_RemoveAction.setEnabled(false);

		super.setupActions(actionMgr);
	}	

	public void removeActions(iiiactionmanager actionMgr) {
		super.removeActions(actionMgr);
	}
	
	public void removeCriteriaPanelActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		
		if (m_CloseAction != null)
			actionMgr.remove("Clear");
		
		if (m_PrintAction != null)
			actionMgr.remove("PrintTable");
		
		if (m_PrepareAction != null)
			actionMgr.remove("PrepareNotices");		

		if (m_RemoveAction != null)
			actionMgr.remove("RemoveRecord");		

		removeActions(actionMgr);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source	= e.getSource();
		e.getActionCommand();
		if (m_ReportCriteriaPanel != null && preparedReport() && source == m_ReportCriteriaPanel.getSortComboBox()) {
			m_ResultsPanel.sortTable(m_ReportCriteriaPanel.getSort());
		}
	}
	  
	private class GenericElement
	{
		public String m_sFullname;
		public String m_sProtostring;

		public GenericElement(String fullname, String protostring)
		{
			m_sFullname		= m_String.getString(fullname);
			m_sProtostring	= protostring;			
		}

		public String getProtoString()
		{
			return m_sProtostring;
		}

		public String toString()
		{
			return m_sFullname;
		}
	}

	private class ReportCriteriaPanel extends JPanel implements ActionListener 
	{
		private final JComboBox					im_ReportTypeComboBox;
		private final JComboBox					im_SortComboBox;
		private final iiinumberfield			im_MinimumDays;
		private final iiinumberfield			im_MaximumDays;
		private final JLabel					im_MinDaysLabel;
		private JLabel							im_MaxDaysLabel;
		private LocationPanel					im_LocationPanel;
		private boolean							im_bPacked	= false;

		private static final String				OVERDUE		= "overdues";
		private static final String				PAGED		= "paged";
		private static final String				RETURNED	= "returned";
		private static final String				REQUESTED	= "requested";	
		private static final String				INTRANSIT	= "intransit";
		private static final String				RECEIVED	= "received";	

		private boolean							bSuppressPname = false;
		
		private boolean							im_bDCBMode = false;

		public ReportCriteriaPanel(ActionListener parent) 
		{		
			im_ReportTypeComboBox			= new SierraJComboBox();		
			im_SortComboBox					= new SierraJComboBox();
			im_SortComboBox.addActionListener(parent);
			
			bSuppressPname					= EOFactory.getEOBoolean("ir_suppress_pname", false);
			addComboBoxItems();
			addComboBoxSortColumns();
			im_ReportTypeComboBox.addActionListener(this);			
			
			im_MinimumDays					= new iiinumberfield(false, 9999L, "1", 5);
			im_MaximumDays				= new iiinumberfield(false, 9999L, "9999", 5);

			im_bDCBMode = ApplicationContext.Utils.systemIsDCB();
			
			portloca im_portLoca = new portloca(milcircmainpanel.getMilcircProto());
			
			if(im_bDCBMode) im_LocationPanel		= new LocationPanel(getAgencyModel(), 363);
			else im_LocationPanel		= new LocationPanel(im_portLoca.getDesc(), 363);
			
			im_MinDaysLabel	= computil.getJLabel("M&inimum days:");
			im_MaxDaysLabel	= computil.getJLabel("Ma&ximum days:");
		}

		public void pack()
		{
			if (im_bPacked)
				return;

			im_bPacked	= true;

			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

			JLabel ReportTypeLabel = computil.getJLabel("&Report Type");
			ReportTypeLabel.setHorizontalAlignment(JLabel.LEFT);
			ReportTypeLabel.setLabelFor(im_ReportTypeComboBox);
			ReportTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));			
			add(ReportTypeLabel, 			new iiigbc(0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			add(im_ReportTypeComboBox, 		new iiigbc(1, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

			 			
			im_MinDaysLabel.setHorizontalAlignment(JLabel.LEFT);
			im_MinDaysLabel.setLabelFor(im_MinimumDays);

			im_MaxDaysLabel	= computil.getJLabel("M&aximum");
			im_MaxDaysLabel.setHorizontalAlignment(JLabel.LEFT);
			im_MaxDaysLabel.setLabelFor(im_MaximumDays);
			 
			add(im_MinDaysLabel, 			new iiigbc(0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			add(im_MinimumDays, 			new iiigbc(1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			add(im_MaxDaysLabel, 			new iiigbc(0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			add(im_MaximumDays, 			new iiigbc(1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			JLabel sortLabel = computil.getJLabel("&Sort by");
			sortLabel.setHorizontalAlignment(JLabel.LEFT);
			sortLabel.setLabelFor(im_SortComboBox);
			add(sortLabel, 					new iiigbc(0, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			add(im_SortComboBox, 			new iiigbc(1, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			 
			im_LocationPanel.setBorderText("Location");
			im_LocationPanel.pack();
			add(im_LocationPanel,			new iiigbc(3, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			add(Box.createHorizontalStrut(300),new iiigbc(3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		}
		
		private DefaultPopModel getAgencyModel(){
    		DefaultPopModel model = new DefaultPopModel();
    		Hashtable ht = milolpagelistprotocol.requestDCBAgencies();
    		
    		if(ht != null){
    			Vector locations = (Vector)ht.get("agency_login_locations");
    			
    			if(locations != null){
    				int i = 0;
    				
    				// each entry holds two tokens separated by \u0002
    				for(i=0;i<locations.size();i++){
    					iiitok t = new iiitok((String)locations.get(i),"\u0002");
    					model.add(new DefaultPopModel.Entry(t.nextToken(), t.nextToken()));
    				}
    			}
    		}
    		return model;
    	}

		public void addComboBoxItems() 
		{
			im_ReportTypeComboBox.removeAllItems();
			im_ReportTypeComboBox.addItem(new GenericElement("Institutional Overdues", ReportCriteriaPanel.OVERDUE));
			im_ReportTypeComboBox.addItem(new GenericElement("Paged too long", ReportCriteriaPanel.PAGED));
			im_ReportTypeComboBox.addItem(new GenericElement("Returned too long", ReportCriteriaPanel.RETURNED));
			im_ReportTypeComboBox.addItem(new GenericElement("Requested too long", ReportCriteriaPanel.REQUESTED));
			im_ReportTypeComboBox.addItem(new GenericElement("In transit too long", ReportCriteriaPanel.INTRANSIT));
			im_ReportTypeComboBox.addItem(new GenericElement("Received too long", ReportCriteriaPanel.RECEIVED));
		}
		
		public void addComboBoxSortColumns()
		{
			im_SortComboBox.removeAllItems();
			if (isOverdueReport())
			{
				
				if(!bSuppressPname) {
					im_SortComboBox.addItem(new GenericElement
					("Patron Home Library && Name", "home_library_and_pname"));
				}
				
				im_SortComboBox.addItem(new GenericElement
						("Item Location && Call Number", "location_and_call_number"));				
				
				im_SortComboBox.addItem(new GenericElement("Patron #", "record_id"));
				im_SortComboBox.addItem(new GenericElement("Patron Home Library", "home_library"));
				im_SortComboBox.addItem(new GenericElement("Barcode", "barcode"));
				im_SortComboBox.addItem(new GenericElement("Call #", "call_number"));
				im_SortComboBox.addItem(new GenericElement("Title", "title"));				
				im_SortComboBox.addItem(new GenericElement("Item Location", "item_location"));
				im_SortComboBox.addItem(new GenericElement("Due Date", "due_date"));
			}
			else if (isPagedReport())
			{
				im_SortComboBox.addItem(new GenericElement("Item #", "record_id"));
				im_SortComboBox.addItem(new GenericElement("Item Location", "item_location"));
				im_SortComboBox.addItem(new GenericElement("Barcode", "barcode"));
				im_SortComboBox.addItem(new GenericElement("Call #", "call_number"));
				im_SortComboBox.addItem(new GenericElement("Title", "title"));				
				im_SortComboBox.addItem(new GenericElement("Patron Home Library", "home_library"));
				im_SortComboBox.addItem(new GenericElement("Paged Date", "due_date"));
			}
			else
			{
				im_SortComboBox.addItem(new GenericElement("Item Location", "item_location"));
				im_SortComboBox.addItem(new GenericElement("Barcode", "barcode"));
				im_SortComboBox.addItem(new GenericElement("Call #", "call_number"));
				im_SortComboBox.addItem(new GenericElement("Title", "title"));
				im_SortComboBox.addItem(new GenericElement("Patron Home Library", "home_library"));
				im_SortComboBox.addItem(new GenericElement("Patron #", "record_id"));				
				if (isReturnedReport())
					im_SortComboBox.addItem(new GenericElement("Returned Date", "due_date"));
				else if (isRequestedReport())
					im_SortComboBox.addItem(new GenericElement("Requested Date", "due_date"));
				
				else if (isIntransitReport()){
					im_SortComboBox.addItem(new GenericElement("In Transit Date", "due_date"));
				}
				else if (isReceivedReport()){
					im_SortComboBox.addItem(new GenericElement("Received Date", "due_date"));
				}
				
			}
			im_SortComboBox.setSelectedIndex(0);
		}

		public String getReportType() 
		{
			return ((GenericElement)im_ReportTypeComboBox.getSelectedItem()).getProtoString();
		}

		public boolean isOverdueReport()
		{ 
			return (getReportType() == ReportCriteriaPanel.OVERDUE); 
		}

		public boolean isPagedReport() 
		{
			return (getReportType() == ReportCriteriaPanel.PAGED); 
		}
		
		public boolean isReturnedReport() 
		{
			return (getReportType() == ReportCriteriaPanel.RETURNED); 
		}
		
		public boolean isRequestedReport() {
			return (getReportType() == ReportCriteriaPanel.REQUESTED); 
		}
		
		public boolean isIntransitReport() {
			return (getReportType() == ReportCriteriaPanel.INTRANSIT); 
		}
		
		public boolean isReceivedReport() {
			return (getReportType() == ReportCriteriaPanel.RECEIVED); 
		}

		public JComboBox getReportTypeComboBox()
		{			
			return im_ReportTypeComboBox;
		}

		public JComboBox getSortComboBox()
		{			
			return im_SortComboBox;
		}

		public String getSort()
		{
			if (im_SortComboBox.getSelectedItem() != null) 
			{
				return ((GenericElement)im_SortComboBox.getSelectedItem()).getProtoString();
			} 
			else 
			{
				return "";
			}
		}

		public String getMinDays()
		{
			return im_MinimumDays.getText();
		}

		public String getMaxDays()
		{
			return im_MaximumDays.getText();
		}

		public String getAgency()
		{
			return im_LocationPanel.getProtoString();
		}

		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();	
			if(source == im_ReportTypeComboBox)
			{			
				if(isOverdueReport()){
					//overdue panel					
					im_MaxDaysLabel.setVisible(true);
					im_MaximumDays.setVisible(true);
					im_LocationPanel.setVisible(true);
					addComboBoxSortColumns();
				}else{
					// other panels
					im_MaxDaysLabel.setVisible(false);
					im_MaximumDays.setVisible(false);
					im_LocationPanel.setVisible(false);
					addComboBoxSortColumns();
				}
			}		
		}

		public void setEnabled(boolean bEnable)
		{
			im_ReportTypeComboBox.setEnabled(bEnable);
			im_MinimumDays.setEnabled(bEnable);
			im_MaximumDays.setEnabled(bEnable);
			im_LocationPanel.setEnabled(bEnable);
		}
	}

	private class ResultsPanel extends JPanel implements PopupMenuListener, popuplistener
	{
		private JScrollPane						im_ScrollPane;
		private iiipopupmenu					im_PopupMenu;
		private iiimenuitem						im_ViewItem;
		private iiimenuitem						im_RemoveItem;
		private TooLongTable					im_Table;
		private TooLongTableModel				im_TableModel		= new TooLongTableModel();
		private int								im_CurrentMode;
		private static final int				RETURNED_MODE		= 2;
		private boolean							im_bSuppressPname;
		private iiipanel						im_Parent;
		
		public ResultsPanel(iiipanel parent)
		{
			im_Table		= new TooLongTable(im_TableModel);
			im_ScrollPane	= new JScrollPane(im_Table);
			im_Table.getSelectionModel().addListSelectionListener
			(
				new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e) 
					{
						if (e.getValueIsAdjusting()) 
							return;

						invalidate();
						validate();
						repaint();
						
						if (im_CurrentMode == 2 && im_Table.getSelectedRowCount() > 0)
							m_RemoveAction.setEnabled(true);
						else
							m_RemoveAction.setEnabled(false);						
					}
				}
			);
	
			im_Parent						= parent;		
			im_PopupMenu					= new iiipopupmenu();
			im_PopupMenu.addPopupComponent(im_Table);
			im_PopupMenu.addPopupListener(this);
			im_PopupMenu.addPopupMenuListener(this);
			im_ViewItem						= new iiimenuitem(m_String.getString("View Detail"), popupevent.VIEW_ITEM);
			im_RemoveItem				= new iiimenuitem(m_String.getString("Remove Item"), 23);
			im_PopupMenu.addMenuItem(im_ViewItem);			
			im_PopupMenu.addMenuItem(im_RemoveItem);
			im_bSuppressPname				= EOFactory.getEOBoolean("ir_suppress_pname", false);
		}

		public void pack()
		{
			setLayout(new BorderLayout());
			add(im_ScrollPane, BorderLayout.CENTER);
		}

		public void resetPanel()
		{
			im_TableModel.clear();
			im_TableModel.fireTableDataChanged();
		}
		

		public void refreshPageSize(int nMode, int nTotal)
		{			
			im_TableModel.clear();
			im_CurrentMode = nMode;
			im_TableModel.setMode(nMode);
			im_TableModel.setSize(nTotal);
			
			// overdue and paged reports show the record id column where the location column was
			if (im_CurrentMode== 0 || im_CurrentMode== 1){
				int recordIdCol	= im_Table.mapModelColumnToTableColumn(7);
				int locationCol	= im_Table.mapModelColumnToTableColumn(2);
				im_Table.getColumnModel().moveColumn(recordIdCol, locationCol);
			}
		}

		public void sortTable(String sSort)
		{			
			if (sSort.compareTo("record_id") == 0)
			{
				im_Table.sortTable(7);
			}
			else if (sSort.compareTo("barcode") == 0)
			{
				im_Table.sortTable(4);
			}
			else if (sSort.compareTo("home_library") == 0)
			{
				im_TableModel.setSubSort(false);
				im_Table.sortTable(6);
			}
			else if (sSort.compareTo("call_number") == 0)
			{
				im_Table.sortTable(3);
			}
			else if (sSort.compareTo("title") == 0)
			{
				im_Table.sortTable(5);
			}					
			else if (sSort.compareTo("item_location") == 0)
			{
				im_TableModel.setSubSort(false);
				im_Table.sortTable(2);
			}			
			else if (sSort.compareTo("due_date") == 0)
			{
				im_Table.sortTable(8);
			}
			else if (sSort.compareTo("home_library_and_pname") == 0)
			{
				im_TableModel.setSubSort(true);
				im_Table.sortTable(6);
			}
			else if (sSort.compareTo("location_and_call_number") == 0)
			{
				im_TableModel.setSubSort(true);
				im_Table.sortTable(2);
			}
		}

		public boolean printTable()
		{
			milprinter.getStandardPrinter().selectForDocument(new ServerPrintDoc(), true, false);
			ProgressDialog d = new ProgressDialog(getTopLevelFrame(), m_String.getString("Printing Report"), false, true);
			PrintReportTask task = new PrintReportTask();
			d.setTask(task);
			d.setIndeterminate(true);
			d.pack();
			d.getValue();

			if (milprinter.getStandardPrinter().isLocalPrinter()) {
				ServerPrintDoc doc = new ServerPrintDoc();
				LocalPrinter lp = (LocalPrinter)milprinter.getStandardPrinter().getPrinter();
				lp.setServerPrintDocUnset(false);
				milprinter.getStandardPrinter().print(doc);
				lp.setServerPrintDocUnset(true);
			}
			
			return true;
		}

		public Object getDataAtPoint(int column)
		{
			Point p		= im_PopupMenu.getPointInvokedAt();
			int row		= im_Table.rowAtPoint(p);
			Object value	= im_TableModel.getValueAt(row, column);
			return (value != null) ? value : "";
		}
		
		public boolean validRow(Point p)
		{
			int row		= im_Table.rowAtPoint(p);
			return (row > -1 && row < im_Table.getRowCount());
		}

		private void doViewItem()
		{
			Point p		= im_PopupMenu.getPointInvokedAt();
			int row		= im_Table.rowAtPoint(p);
			im_TableModel.updateDetails(row);		
			milmsgbox msgbox	= new milmsgbox(m_String.getString("Details"), milmsgbox.PLAIN_DIALOG);
			JTextArea textarea	= new JTextArea();
			textarea.setEditable(false);
			if (im_CurrentMode == 0 || im_CurrentMode == 1)
			{
				textarea.append(m_String.format("Virtual Patron Number: %0", getDataAtPoint(-1)) + "\n");
			}
			else
			{
				textarea.append(m_String.format("Patron Number: %0", getDataAtPoint(7)) + "\n");
			}
			
			if(!im_bSuppressPname)
			{
				textarea.append(m_String.format("Patron Name: %0", getDataAtPoint(9)) + "\n");
			}
			
			if (im_CurrentMode == 0 || im_CurrentMode == 1)
			{
				textarea.append(m_String.format("Item Number: %0", getDataAtPoint(10)) + "\n");
			}
			else
			{
				textarea.append(m_String.format("Virtual Item Number: %0", getDataAtPoint(10)) + "\n");
			}

			textarea.append(m_String.format("Barcode: %0", getDataAtPoint(4)) + "\n");
			
			
			textarea.append(m_String.format("Home Library: %0", getDataAtPoint(6)) + "\n");
			textarea.append(m_String.format("Item Location: %0", getDataAtPoint(2)) + "\n");
			textarea.append(m_String.format("Title: %0", getDataAtPoint(5)) + "\n");
			textarea.append(m_String.format("Call Number: %0", getDataAtPoint(3)) + "\n");
			if (im_CurrentMode == 0)
			{
				textarea.append(m_String.format("Due Date: %0", getDataAtPoint(16)) + "\n");
				textarea.append(m_String.format("Out Date: %0", getDataAtPoint(18)) + "\n");
			}
			else if (im_CurrentMode == RETURNED_MODE)
			{
				textarea.append(m_String.format("Returned Date: %0", getDataAtPoint(17)) + "\n");
			}
			else if (im_CurrentMode == 1)
			{
				textarea.append(m_String.format("Paged Date: %0", getDataAtPoint(17)) + "\n");
			}

			
			else if (im_CurrentMode == 3)
			{
				textarea.append(m_String.format("Requested Date: %0", getDataAtPoint(17)) + "\n");
			}
			else if (im_CurrentMode == 4)
			{
				textarea.append(m_String.format("In Transit Date: %0", getDataAtPoint(17)) + "\n");
			}
			
			else if (im_CurrentMode == 5){
				textarea.append(m_String.format("Received Date: %0", getDataAtPoint(17)) + "\n");
			}
			
			if (im_CurrentMode != 0 && im_CurrentMode != 1)
			{
				textarea.append(m_String.format("Central Machine Name: %0", getDataAtPoint(11)) + "\n");
				textarea.append(m_String.format("Central Item Status: %0", getDataAtPoint(12)) + "\n");
				textarea.append(m_String.format("Central Item Level Holds: %0", getDataAtPoint(13)) + "\n");
				textarea.append(m_String.format("Central Due Date: %0", getDataAtPoint(14)) + "\n");				
			}
			
			if (!"".equals(getDataAtPoint(15)))
			{
				textarea.append(m_String.format("Assigned Record Number: %0", getDataAtPoint(15)) + "\n");
			}
			
			textarea.append(getDataAtPoint(19) + "\n");
			
			msgbox.addObjElement(textarea);
			msgbox.addOptButton("&OK");
			msgbox.showDialog(im_Parent);
		}
		
		public void removeItems()
		{
			milmsgbox msgbox	= new milmsgbox(m_String.getString("Warning"), milmsgbox.YESORNO_DIALOG);
			msgbox.addMessage(m_String.getString("Confirm remove?"));
			Object value		= msgbox.showDialog(this);
			if (((Integer)value).intValue() == 0)
			{
				int index = 0;
				int [] selectedRows = im_Table.getSelectedRows();
				Vector itemVector = new Vector(); // Vector of Integers
				for (int row : selectedRows) {
					itemVector.add(new Integer(row));
				}
				
				Hashtable ht = milolpagelistprotocol.removeItems(itemVector);				
				if (ht != null)
				{
					Vector problemList = (Vector)ht.get("removal_status");
				
					if (problemList != null)
					{
						milmsgbox problemMsgbox	= new milmsgbox(m_String.getString("Warning"), milmsgbox.WARNING_DIALOG);
						TextArea resultArea	= new TextArea();
						resultArea.setEditable(false);
						for (index = 0; index < problemList.size(); index++)
							resultArea.append(problemList.get(index) + "\n");						
						problemMsgbox.addObjElement(resultArea);
						problemMsgbox.showDialog(this);
					}

					String sTotal = (String)ht.get("total");
					if (sTotal != null)
					{
						im_TableModel.clear();
						int nTotal = Integer.parseInt(sTotal);
						im_TableModel.setSize(nTotal);
						im_TableModel.fireTableDataChanged();		
					}
				}				
			}
		}

		public void popupAction(popupevent e)
		{
			int nPopupeventID = e.getID();

			switch (nPopupeventID)
			{
				case popupevent.VIEW_ITEM :
				{
					doViewItem();
					break;
				}
				
				case 23 :
				{
					removeItems();					
					break;
				}
				
				default :
				{
					break;
				}

			}
		}

		public void popupMenuCanceled(PopupMenuEvent e)
		{
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			Point p		= im_PopupMenu.getPointInvokedAt();
			Component[] ca	= im_PopupMenu.getComponents();
			boolean bEnable	= validRow(p);

			for (Component element : ca)
			{
				if (element instanceof iiimenuitem)
				{
					((iiimenuitem)element).setEnabled(bEnable);
				}
			}

			if (!bEnable)
				return;

			if (im_ViewItem == null || im_RemoveItem == null) return;
				
				String sRecId = getDataAtPoint(7).toString();
			
				if (sRecId == null || sRecId.isEmpty()){
					im_ViewItem.setEnabled(false);
					im_RemoveItem.setEnabled(false);
					
				}else{
					im_ViewItem.setEnabled(true);
					im_RemoveItem.setEnabled(true);									
				}
				if(im_CurrentMode != RETURNED_MODE)
					im_RemoveItem.setEnabled(false);
			
		}
	}

	public static void suspendTimeOut(boolean suspend)
	{
		AppContext.getAppContext().getMainPanel().suspendTimeout(suspend);		
	}
	
	private class PrepareReportTask extends ProgressDialog.Task
	{
		private int im_Total;

		
		public PrepareReportTask()
		{
		}
		
		public Component getComponent()
		{
			return computil.getJLabel(m_String.getString("Preparing report"));
		}

		public int getMaximumValue()
		{
			return 0;
		}

		public int getTotal()
		{
			return im_Total;
		}

		public void doTask()
		{
			suspendTimeOut(true);
						 
			Hashtable ht = new Hashtable();
		if(m_ReportCriteriaPanel.isOverdueReport()){
			
			ht = milolpagelistprotocol.compileOverdueReport("", m_ReportCriteriaPanel.getMinDays(), m_ReportCriteriaPanel.getMaxDays(), m_ReportCriteriaPanel.getAgency());
		
		} else if (m_ReportCriteriaPanel.isPagedReport())
		{
			ht = milolpagelistprotocol.compilePagedReport("", m_ReportCriteriaPanel.getMinDays());
		}
		else if (m_ReportCriteriaPanel.isReturnedReport()) 
		{			
			ht = milolpagelistprotocol.compileReturnedReport("", m_ReportCriteriaPanel.getMinDays());
		}
		else if (m_ReportCriteriaPanel.isRequestedReport()) 
		{			
			ht = milolpagelistprotocol.compileRequestedReport("", m_ReportCriteriaPanel.getMinDays());
		}
		else if (m_ReportCriteriaPanel.isIntransitReport()) 
		{			
			ht = milolpagelistprotocol.compileIntransitReport("", m_ReportCriteriaPanel.getMinDays());
		}
		else if (m_ReportCriteriaPanel.isReceivedReport()) 
		{			
			ht = milolpagelistprotocol.compileReceivedReport("", m_ReportCriteriaPanel.getMinDays());
		}
				
			if (ht != null)
			{
				String sTotals = (String)ht.get("totals");
				
				if (sTotals != null)
				{
					int nTotal = Integer.parseInt(sTotals);					
					im_Total = nTotal;
					
					if (nTotal > 0)
					{	
						m_ResultsPanel.refreshPageSize(m_ReportCriteriaPanel.getReportTypeComboBox().getSelectedIndex(), nTotal);				
						
						if (nTotal == 1)
							m_StatusBar.setResultsTray(m_String.format("%0 entry", im_Total + ""));
						else
							m_StatusBar.setResultsTray(m_String.format("%0 entries", im_Total + ""));

						m_ResultsPanel.sortTable(m_ReportCriteriaPanel.getSort());						
						
						m_ResultsPanel.im_Table.invalidate();
						m_ResultsPanel.im_Table.validate();
						m_ResultsPanel.im_Table.repaint();						
					}
				}
				else
				{
					im_Total = 0;
					m_StatusBar.setResultsTray("");
				}
			}

			suspendTimeOut(false);
		}
	}

	private class PrintReportTask extends ProgressDialog.Task
	{
		public PrintReportTask()
		{
		}

		public Component getComponent()
		{
			return computil.getJLabel(m_String.getString("Printing report"));
		}

		public int getMaximumValue()
		{
			return 0;
		}

		public void doTask()
		{
			suspendTimeOut(true);
			Hashtable ht = new Hashtable();			
			milolpagelistprotocol.requestPrint();
			suspendTimeOut(false);
		}
	}

}
