package com.taltalix.acq.apprev;

import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiisplitpane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;

// Panel that display a list of appget reports and allow user to view report text.
// This is a tab in the side card

public class AppgetReportTab extends com.taltalix.iiipanel implements javax.swing.event.ListSelectionListener
{
	// index into JTabbedPane
	public static final int SUMMARY_TAB = 0;
	/**
	 * These indices must match the addTab order in the constructor: summary, error log, report,
	 * Marc log.
	 */
	public static final int ERRLOG_TAB = 1;
	public static final int REPORT_TAB = 2;
	public static final int M2BLOG_TAB = 3;

	// AppgetPanel table
	private JTable m_AppTable;
	// tabpane to select which report to display
	private JTabbedPane m_TabPane;
	// list of reports
	private JTextArea m_Summary;
	private JTextArea m_ErrLog;
	private JTextArea m_Report;
	private JTextArea m_M2BLog;
	// current reports
	private java.util.Map m_curReports;
	// list of report file names
	private java.util.List m_AppFiles;

	private ProcessVendorDataTab.AppgetParam m_AppParam;
	/**
	 * -1 means no row's reports are loaded. valueChanged uses this value to skip reloading the row
	 * already shown.
	 */
	private int m_nSelectedRow = -1;
	
	// Panel Actions
	private iiiaction m_PrintAction;
	private iiiaction m_DeleteAction;
	
	private com.taltalix.milstring m_String = com.taltalix.milstring.getInstance();
	
	// iiiactionmanager menu options
	public final static String ACTN_PRINT = "&Print";
	public final static String ACTN_DELETE = "&Delete";

	/**
	 * Constructs panel with a JTabbedPane with an initial state of 4 tab items.
	 */
	public AppgetReportTab()
	{
		// A JTable built with no arguments has a DefaultTableModel, which loadAppTable casts to.
		m_AppTable = new JTable();

		// add best tab pane per skin
		if (!com.taltalix.AppContext.isWebSkin())
		{
			m_TabPane = new JTabbedPane();
		} else
		{
			m_TabPane = new com.taltalix.sierraweb.ui.SWJTabbedPane();
		}

		m_Summary = createTextArea();
		m_ErrLog = createTextArea();
		m_Report = createTextArea();
		m_M2BLog = createTextArea();

		// selection tabs, each report in a scroll pane
		m_TabPane.addTab("Summary", null, new JScrollPane(m_Summary));
		m_TabPane.addTab("Duplicates/Error Log", null, new JScrollPane(m_ErrLog));
		m_TabPane.addTab("Report", null, new JScrollPane(m_Report));
		m_TabPane.addTab("Marc Log", null, new JScrollPane(m_M2BLog));

	}

	/**
	 * Implementation of pack method
	 */
	public void pack()
	{
		this.setContentTitle("Reports");

		this.setLayout(new BorderLayout());

		// AppgetReport tab
		JScrollPane sp = new JScrollPane(m_AppTable);
		JPanel p = new JPanel(new BorderLayout());

		JPanel p1 = new JPanel();
		p.add(p1, BorderLayout.NORTH);
		p.add(m_TabPane, BorderLayout.CENTER);

		iiisplitpane splp = new iiisplitpane(javax.swing.JSplitPane.VERTICAL_SPLIT, false, sp, p);

		// set the size of appget list to be relatively small
		Dimension d = sp.getPreferredSize();
		d.height = 300;
		sp.setPreferredSize(d);
		// The list gets a 300 pixel preferred height and 30% of any extra space. The report tabs
		// take the other 70%.
		splp.setResizeWeight(.30);

		this.add(splp, BorderLayout.CENTER);
	}

	private JTextArea createTextArea()
	{
		JTextArea textArea = new JTextArea();

		// this JTextArea does not allow change
		textArea.setEditable(false);
		// use monospaced font for report
		java.awt.Font f = textArea.getFont();
		// A monospaced font keeps report columns aligned. The current style and size are kept.
		textArea.setFont(new java.awt.Font("monospaced", f.getStyle(), f.getSize()));
		// add an empty boarder
		javax.swing.border.EmptyBorder e = new javax.swing.border.EmptyBorder(5, 5, 5, 5);
		textArea.setBorder(e);
		return textArea;
	}

	/**
	 * protected - do not call this method since the proper values will not be set
	 * for operation. Clears the appget table, gets a list from ILS, and calls
	 * 'loadAppTable( List )'
	 */
	protected void loadAppTable()
	{
		java.util.Map resp = com.taltalix.milpayprotocol.getInstance().appgetReports();

		java.util.List list = (java.util.List) resp.get("ap_files");
		loadAppTable(list);
	}

	/**
	 * protected - do not call this method since the proper values will not be set
	 * for operation. Clears the appget table and loads in the list provided.
	 * 
	 * @param l
	 *            list of string appget report file names to load in into table
	 */
	protected void loadAppTable(java.util.List l)
	{
		java.util.Vector rows = new java.util.Vector();
		java.util.Vector header = new java.util.Vector();

		header.add(" ");
		header.add(m_String.getString("Shipments"));

		// populate rows
		java.util.Vector v;
		// The first column shows a 1-based row number, so file 0 is shown as 1.
		for (int i = 0; i < l.size(); i++)
		{
			v = new java.util.Vector();
			v.add(new Integer(i + 1));
			v.add(l.get(i));
			rows.add(v);
		}

		// The selection listener is detached while the model is replaced, so resetting the rows
		// does not trigger a report load.
		m_AppTable.getSelectionModel().removeListSelectionListener(this);
		javax.swing.table.DefaultTableModel dtm = (javax.swing.table.DefaultTableModel) m_AppTable.getModel();
		dtm.setDataVector(rows, header);

		// resize
		m_AppTable.getColumnModel().getColumn(0).setPreferredWidth(20);
		m_AppTable.getColumnModel().getColumn(0).setMaxWidth(20);
		m_AppTable.getSelectionModel().addListSelectionListener(this);

		m_AppFiles = l;
		// This is reset so that the next selection loads, even if it lands on the same row index
		// as before.
		m_nSelectedRow = -1;
	}

	// implement ListSelectionListener - used to respond to user selecting a table
	// cell
	public void valueChanged(ListSelectionEvent e)
	{
		// get the reports for a single report and update the tabpane
		// be extra careful to prevent multiple calls. Make sure the tabpanes have the
		// right data,
		// index -1 is not a valid data
		if (e.getValueIsAdjusting() == false && m_AppTable.getSelectedRow() >= 0
				&& m_nSelectedRow != m_AppTable.getSelectedRow())
		{
			// The load happens only once the selection has settled, a real row is selected, and
			// that row differs from the one last loaded.
			m_nSelectedRow = m_AppTable.getSelectedRow();
			String apFile = (String) m_AppTable.getValueAt(m_nSelectedRow, 1);

			java.util.Map resp = com.taltalix.milpayprotocol.getInstance().appgetLoadReports(apFile);

			// save current reports
			m_curReports = resp;

			java.util.List l = (java.util.List) resp.get("summary");
			setFileTextArea(m_Summary, l);
			// A tab is enabled only when its report exists and has at least one line.
			m_TabPane.setEnabledAt(AppgetReportTab.SUMMARY_TAB, (l != null && l.size() > 0));

			l = (java.util.List) resp.get("errlog");
			setFileTextArea(m_ErrLog, l);
			m_TabPane.setEnabledAt(AppgetReportTab.ERRLOG_TAB, (l != null && l.size() > 0));

			l = (java.util.List) resp.get("report");
			setFileTextArea(m_Report, l);
			m_TabPane.setEnabledAt(AppgetReportTab.REPORT_TAB, (l != null && l.size() > 0));

			l = (java.util.List) resp.get("m2blog");
			setFileTextArea(m_M2BLog, l);
			// The Marc log tab is never selected automatically. When the summary and error log are
			// both empty, the report tab is selected even if it is disabled too.
			m_TabPane.setEnabledAt(AppgetReportTab.M2BLOG_TAB, (l != null && l.size() > 0));

			// select a tab: summary if available, else error log if available,
			// else the report
			if (!m_TabPane.isEnabledAt(AppgetReportTab.SUMMARY_TAB) && m_TabPane.isEnabledAt(AppgetReportTab.ERRLOG_TAB))
				m_TabPane.setSelectedIndex(AppgetReportTab.ERRLOG_TAB); // error log
			else if (m_TabPane.isEnabledAt(AppgetReportTab.SUMMARY_TAB))
				m_TabPane.setSelectedIndex(AppgetReportTab.SUMMARY_TAB); // summary log
			else
				m_TabPane.setSelectedIndex(AppgetReportTab.REPORT_TAB); // report log
		}
	}

	/**
	 * Allows pre selection of the appget report
	 */
	public void setSelectedReport(String name)
	{
		for (int i = 0; i < m_AppTable.getRowCount(); i++)
		{
			if (name.equals(m_AppTable.getValueAt(i, 1)))
			{
				// Each match replaces the selection, so the last matching row wins. Selecting it
				// loads its reports through valueChanged.
				m_AppTable.setRowSelectionInterval(i, i);
			}
		}
	}

	public void setAppParam(ProcessVendorDataTab.AppgetParam param)
	{
		m_AppParam = param;
		// reload table
		loadAppTable(m_AppParam.ApFiles);
		if (m_AppFiles != null && m_AppFiles.size() > 0)
		{
			m_AppTable.setRowSelectionInterval(0, 0);
			// Selecting row 0 loads its reports through valueChanged, which also sets
			// m_nSelectedRow to 0.
			m_nSelectedRow = 0;
		}
	}

	void doPrint()
	{
		// the user wants to access the current report
		int row = m_AppTable.getSelectedRow();
		if (row < 0 || row >= m_AppTable.getRowCount())
		{
			// no selected row - do nothing
			return;
		}
		// get the combined text
		com.taltalix.milprintable mp = new com.taltalix.milprintable()
		{
			public void addPrintData(java.util.List prtData)
			{
				// The row is checked again because the selection can change between the menu
				// action and building the print data.
				int row = m_AppTable.getSelectedRow();
				if (row < 0 || row >= m_AppTable.getRowCount())
				{
					// no selected row - do nothing
					return;
				}
				String shipment = (String) m_AppTable.getValueAt(row, 1);
				com.taltalix.milprinter.addLeftJustifiedLine(shipment, prtData);
				prtData.add("\n");

				java.util.List file = null;
				int selectedTab = m_TabPane.getSelectedIndex();
				if (selectedTab == SUMMARY_TAB)
					file = (java.util.List) m_curReports.get("summary");
				else if (selectedTab == ERRLOG_TAB)
					file = (java.util.List) m_curReports.get("errlog");
				else if (selectedTab == REPORT_TAB)
					file = (java.util.List) m_curReports.get("report");
				else if (selectedTab == M2BLOG_TAB)
					file = (java.util.List) m_curReports.get("m2blog");
				if (file == null)
					return;
				for (int i = 0; i < file.size(); i++)
				{
					com.taltalix.milprinter.addLeftJustifiedLine((String) file.get(i), prtData);
					prtData.add("\n");
				}
			}
		};
		// do the print stuff
		com.taltalix.print.PrintDoc doc = new com.taltalix.print.PrintDoc(mp);

		// Long report lines wrap instead of being cut off at the page edge.
		doc.setForceWrap(true);
		com.taltalix.milprinter.getStandardPrinter().print(doc, true);
	}

	private void clearAllTextAreas()
	{
		m_Summary.setText("");
		m_ErrLog.setText("");
		m_Report.setText("");
		m_M2BLog.setText("");
	}

	void doDelete()
	{
		// the user wants to delete the selected reports
		int[] rows = m_AppTable.getSelectedRows();
		int length = rows.length;
		int row = -1;
		if (length == 0)
		{
			// no selected row - do nothing
			return;
		}
		for (int i = 0; i < length; i++)
		{
			row = rows[i];
			if (row < 0 || row >= m_AppTable.getRowCount())
			{
				// no selected row - do nothing
				return;
			}
		}
		// prompt user for deletion
		String nums = "" + (rows[0] + 1);
		// The names shown to the user are 1-based. For example, selected rows 0 and 2 give "1, 3".
		for (int j = 1; j < length; j++)
		{
			nums += ", " + (rows[j] + 1);
		}
		com.taltalix.milmsgbox mb = new com.taltalix.milmsgbox(1);
		mb.addMessage( com.taltalix.milstring.getInstance().getString("Delete shipment(s) NO. " + nums + " and the associated reports.?" ) );
		// Only a dialog result of 0 goes on to delete. Any other result cancels.
		int result = (Integer) mb.showDialog( this );
		if (result != 0)
			return;

		// user decided to delete
		// get list of shipments to delete
		java.util.ArrayList shipments = new java.util.ArrayList(length);
		for (int n = 0; n < length; n++)
		{
			// Shipment names are read before the table is reloaded, while the row indices still
			// match.
			shipments.add( (String) m_AppTable.getValueAt(rows[n], 1));
		}
		java.util.Map response = com.taltalix.milpayprotocol.getInstance().apprevDeleteAppReports(shipments);
		// only a status of ok is handled
		String status = (String) response.get("status");
		// Any status other than "ok" leaves the table, the list and the text areas unchanged.
		if (status != null && status.equals("ok"))
		{
			// remove all the shipments
			m_AppFiles.removeAll(shipments);
			// reload table
			loadAppTable(m_AppFiles);
			( (javax.swing.table.AbstractTableModel) m_AppTable.getModel()).fireTableDataChanged();
			// The shown reports belonged to a deleted shipment, so all tabs are emptied and no row
			// counts as loaded.
			clearAllTextAreas();
			m_nSelectedRow = -1;
		}
	}

	/**
	 * iiiactionmanager integration.
	 */
	public void setupActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		actionMgr.createMenu("&Tools");
		// print action
		if (m_PrintAction == null)
		{
			m_PrintAction = new iiiaction(ACTN_PRINT, "&Print", "&Print", "Print", "print.png")
			{
				public void actionPerformed(ActionEvent event)
				{
					doPrint();
				}
			};
		}
		actionMgr.add("&Tools", m_PrintAction, true);
		// delete action
		if (m_DeleteAction == null)
		{
			m_DeleteAction = new iiiaction(ACTN_DELETE, "&Delete", "&Delete", "Delete", "delete.png")
			{
				public void actionPerformed(ActionEvent event)
				{
					doDelete();
				}
			};
		}
		actionMgr.add("&Tools", m_DeleteAction, true);
	}

	public void removeActions()
	{
		// remove the menu
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		actionMgr.removeMenu("&Tools");
		actionMgr.remove(ACTN_PRINT);
		actionMgr.remove(ACTN_DELETE);
	}

	private void setFileTextArea(JTextArea textArea, java.util.List file)
	{
		// A null report gives empty text. Otherwise every line, the last included, ends with a
		// newline.
		if (file == null)
			textArea.setText("");
		else
		{
			// set report strings into text area
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < file.size(); i++)
			{
				sb.append( (String) file.get(i));
				sb.append("\n");
			}
			textArea.setText(sb.toString());
			// Moving the caret to 0 scrolls the area back to the first line.
			textArea.setCaretPosition(0); // display first line
		}
	}

	public void addActionListener( ActionListener l )
	{
		listenerList.add( ActionListener.class, l );
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove( ActionListener.class, l );
	}

	protected void fireActionEvent( String sAction )
	{
		ActionEvent actionEvent = null;

		actionEvent = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, sAction );

		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for ( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			// The array alternates class and listener. Only ActionListener entries are notified,
			// last registered first.
			if ( listeners[ i ] == ActionListener.class )
			{
				((ActionListener)listeners[ i + 1 ] ).actionPerformed( actionEvent );
			}
		}
	}
}
