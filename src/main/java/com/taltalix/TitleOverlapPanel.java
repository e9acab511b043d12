/*
 * A Swing tab that lets the user tick resources loaded from the server, asks the server to compute
 * which titles overlap among the ticked ones, and shows the result in a table that can be exported
 * to CSV. enter fetches the resource list and builds one checkbox per resource, with a parallel
 * vector of record numbers. Ticking two or more boxes enables Run Report. runReport opens a
 * progress dialog whose ReportTask starts the server search, polls until it has started, then
 * fetches the filtered report and installs a new table model. m_bSearchInitted, m_vNames and
 * m_sErrorMesg carry state between the task and the panel, and exit clears the server search and
 * resets them.
 */
package com.taltalix;

import com.taltalix.paging.PagingPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 *	A panel to perform a title overlap report. This report shows which titles 
 *	from different resources overlap.
 */

public class TitleOverlapPanel extends tabpanel {

	/**
	 * These labels are shown through m_String.getString, and getDuplicity compares the combo
	 * selection against the same translated strings, so each label stays tied to its server
	 * keyword only through these fields.
	 */
	private String ANY_OVERLAP = "Appears in more than one"; 
	private String UNIQUE = "Appears in one resource";
	private String FULL_OVERLAP = "Appears in all resources";
	private String ALL_TITLES = "All titles";

	/**
	 * When true, the resource-list and start-search requests add an "affil" value read from the
	 * options cache.
	 */
	private boolean m_bHasErmConsort; 

	private milstring m_String;
	private milproto m_Milproto;
	private boolean m_bHasAuthorization;
	private JComboBox m_FilterCombo;

	private BasicTable m_ReportTable;
	private ReportTableModel m_ReportTableModel;
	
	private PagingPanel pagingPanel;
	
	private iiiframe m_ParentWindow;
	/**
	 * Set once start_overlap_search succeeds. ReportTask skips starting and polling while it is
	 * set, so a rerun with another filter reuses the server search. Any checkbox change calls
	 * quit, which drops that search.
	 */
	private boolean m_bSearchInitted;
	/**
	 * Checkboxes in the order the server listed them; m_ResRecNumVector holds each box's record
	 * number at the same index, and startOverlap relies on that pairing.
	 */
	private java.util.Vector m_ResourceVector;
	private java.util.Vector m_ResRecNumVector;
	private JPanel m_ResourcePanel;

	private static final String HAS_ERMCONSORT = "has_ermconsort";
	private JButton m_clearButton;
	private JButton m_reportButton;
	private JButton m_exportButton;
	/**
	 * Error text stored by the task's helpers; runReport shows it and clears it after the dialog
	 * returns.
	 */
	private String m_sErrorMesg = null;
	/**
	 * Names of the resources ticked when the search started; they become the resource column
	 * headers and the resource count sent with report_overlap.
	 */
	private Vector m_vNames;
	/**
	 * Looked up in runReport; exit blanks its results tray and drops the reference.
	 */
	private statusbar m_Statusbar;

	/**
	 * Create a new title report panel
	 * @param window the parent frame
	 */

	public TitleOverlapPanel(iiiframe window) {
		m_ParentWindow = window;
		m_bHasErmConsort = EOFactory.getEOBoolean(HAS_ERMCONSORT, false);
		m_String = milstring.getInstance();;
		// One permanent connection carries every request this panel sends.
		m_Milproto = milproto.getPermanentConnection();
		m_bHasErmConsort = EOFactory.getEOBoolean(HAS_ERMCONSORT, false);
		
		initializeGui();
	}		

	public tabpanel.Name getTabName() {
		return tabpanel.TITLE_OVERLAP;
	}

	/**
	 * Create the GUI for this panel
	 */

	private void initializeGui() {
		setLayout(new BorderLayout());

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setOneTouchExpandable(true);

 		JPanel treePanel = createResourceTablePanel();
 		JPanel rightPanel = createRightPanel();
 
 		split.setLeftComponent(treePanel);
 		split.setRightComponent(rightPanel);
 		split.setDividerLocation(200);

		add(split, BorderLayout.CENTER);
	}

	private JPanel createResourceTablePanel() {
		// A single column whose rows grow with each added checkbox; nesting it at NORTH keeps the
		// boxes at their natural height instead of stretching them over the scroll area.
		m_ResourcePanel = new JPanel(new GridLayout(0, 1));
		JPanel p = new JPanel(new BorderLayout());
		p.add(m_ResourcePanel, BorderLayout.NORTH);

		JScrollPane pane = new JScrollPane(p);
		m_ResourceVector = new Vector(100);
		m_ResRecNumVector = new Vector(100);
		
		JPanel panel = new JPanel(new BorderLayout());
		m_clearButton = computil.getJButton("Clear All");
		// Clear unticks every resource, then quit tells the server to clear the search and empties
		// the table. setSelected does not fire ActionEvents, so checkboxSelected is not run here.
		m_clearButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				clearTreeSelection();
				quit();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(m_clearButton);
		
		panel.add(pane, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
	
		return panel;
	}


	private JPanel createRightPanel() {
		JPanel rightPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel = createButtonPanel();
		JScrollPane tablePane = createTablePane();

		rightPanel.add(buttonPanel, BorderLayout.NORTH);
		rightPanel.add(tablePane, BorderLayout.CENTER);
		
		// Only the web skin gets a paging panel; processReport rebinds it to each new model.
		if (AppContext.isWebSkin()) {
			pagingPanel = new PagingPanel(m_ReportTableModel);
			rightPanel.add(pagingPanel, BorderLayout.SOUTH);			
		}
		
		return rightPanel;
	}


	private JPanel createButtonPanel() {
		
			 
		// Item order here sets the combo's default: the first item, any overlap, is selected
		// initially.
		m_FilterCombo = new SierraJComboBox();
		m_FilterCombo.addItem(m_String.getString(ANY_OVERLAP));
		m_FilterCombo.addItem(m_String.getString(FULL_OVERLAP));
		m_FilterCombo.addItem(m_String.getString(UNIQUE));
		m_FilterCombo.addItem(m_String.getString(ALL_TITLES));
		
		m_reportButton = computil.getJButton("Run Report");
		m_reportButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				runReport();				
			}
		});

		m_exportButton = computil.getJButton("Export"); 
		m_exportButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				export();
			}
		});

		JPanel panel = new JPanel();
		panel.add(m_FilterCombo);
		panel.add(m_reportButton);
		panel.add(m_exportButton);

		return panel;
	}

		
	private JScrollPane createTablePane() {
		// An empty model with just the "#" and "Title" columns until a report runs.
		m_ReportTableModel =  new ReportTableModel(null);
		m_ReportTable = new BasicTable(m_ReportTableModel);

		m_ReportTable.setRowSelectionAllowed(false);
		m_ReportTable.setColumnSelectionAllowed(false);
		m_ReportTable.setCellSelectionEnabled(false);
		m_ReportTable.enableThisTooltips(true);
		
		// ReportTableModel reports column 0 as Integer, so the row-number column is drawn by this
		// renderer.
		ToggleButtonCellRenderer toggleRenderer = new ToggleButtonCellRenderer();
		m_ReportTable.setDefaultRenderer(Integer.class, toggleRenderer);

		JScrollPane pane = new JScrollPane(m_ReportTable);

		return pane;
	}

	public void setAuthorization() {
		user m_CurrentUser = user.getCurrentUser();

		// Every button and checkbox is gated on this flag. The enable helpers below read it too,
		// so later state changes cannot switch on a control for a user without authorization.
		m_bHasAuthorization = m_CurrentUser.hasAuthorization(227);

		m_clearButton.setEnabled(m_bHasAuthorization);
		m_reportButton.setEnabled(m_bHasAuthorization);
		m_exportButton.setEnabled(m_bHasAuthorization);

		for (int i = 0; i < m_ResourceVector.size(); i++) {
			( (JCheckBox) m_ResourceVector.elementAt(i)).setEnabled(m_bHasAuthorization);
		}
	}

	/**
	 * Enables only when the caller asks and the user is authorized; for example, bEnable true with
	 * no authorization still leaves the button off.
	 */
	private void enableReportButton(boolean bEnable) {
		if (!m_bHasAuthorization)
			m_reportButton.setEnabled(false);
		else m_reportButton.setEnabled(bEnable);
	}

	private void enableExportButton(boolean bEnable) {
		if (!m_bHasAuthorization)
			m_exportButton.setEnabled(false);
		else m_exportButton.setEnabled(bEnable);
	}

	/**
	 * Rebuilds the resource checkboxes from the server just as enter does, and disables both
	 * buttons.
	 */
	public void requestFocus() {
		
		String db = null;
		milproto.Request req = new milproto.Request("get_resource_list");
		if (m_bHasErmConsort) {
			loginOptions managerOpts = optionscache.getInstance() ;
			db = managerOpts.getValue(OptionKey.ERM_DB) ;
			req.put("affil",db);
		}

		// Both vectors and the panel are emptied together so the new boxes and record numbers
		// start at matching indices.
		m_ResourceVector.removeAllElements();
		m_ResRecNumVector.removeAllElements();
		m_ResourcePanel.removeAll();

		// Each affil_list entry has the form "recnum|name"; for example "12|Journal A" gives
		// record number "12" and a checkbox labelled "Journal A". An error status or a missing
		// list leaves the panel empty.
		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);

		String sStatus = (String) ht.get("status");
		Vector affil = new Vector();
		if (sStatus != null && !sStatus.equals("error")
				&& (affil = (Vector)ht.get("affil_list")) != null) {
			for (int i = 0; i < affil.size(); i++) {
				StringTokenizer st = new StringTokenizer((String)affil.elementAt(i),"|");
				String sRecnum = st.nextToken();
				JCheckBox cbox = new SierraJCheckBox(st.nextToken());
				cbox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						checkboxSelected();
					}
				});

				m_ResourcePanel.add(cbox);
				m_ResourceVector.add(cbox);
				m_ResRecNumVector.add(sRecnum);
			}

			affil.clear();
		}

		// Both buttons start off; checkboxSelected enables the report button and processReport
		// enables export.
		enableReportButton(false);
		enableExportButton(false);
	}

	public boolean enter() {

		String db = null;
		milproto.Request req = new milproto.Request("get_resource_list");
		if (m_bHasErmConsort) {
			loginOptions managerOpts = optionscache.getInstance() ;
		 	db = managerOpts.getValue(OptionKey.ERM_DB) ;
			req.put("affil",db);
		}

		// Emptied together so the checkbox at index i always pairs with the record number at index
		// i.
		m_ResourceVector.removeAllElements();
		m_ResRecNumVector.removeAllElements();
		m_ResourcePanel.removeAll();

		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);

		String sStatus = (String) ht.get("status");
		Vector affil = new Vector();
		if (sStatus != null && !sStatus.equals("error")
				&& (affil = (Vector)ht.get("affil_list")) != null) {
			for (int i = 0; i < affil.size(); i++) {
				StringTokenizer st = new StringTokenizer((String)affil.elementAt(i),"|");
				String sRecnum = st.nextToken();
				JCheckBox cbox = new SierraJCheckBox(st.nextToken());
				cbox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						checkboxSelected();
					}
				});

				m_ResourcePanel.add(cbox);
				m_ResourceVector.add(cbox);
				m_ResRecNumVector.add(sRecnum);
			}

			affil.clear();
		}

		// Nothing is selected after a reload, so running or exporting a report must wait for new
		// ticks.
		enableReportButton(false);
		enableExportButton(false);

		return true;
	}

	public boolean quit() {
		return exit();
	}

	public boolean exit() {
		// Clearing the flag makes the next run start a fresh server search instead of reusing the
		// old one.
		m_bSearchInitted = false;
		m_vNames = null;
		m_sErrorMesg = null;
		milproto.Request req = new milproto.Request("clear_overlap_search");
		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);
		
		enableReportButton(false);
		enableExportButton(false);
		
		// A fresh empty model replaces the old results so stale rows cannot be exported.
		m_ReportTableModel =  new ReportTableModel(null);
		m_ReportTable.setModel(m_ReportTableModel);
		
		if (m_Statusbar != null)
			m_Statusbar.setResultsTray(null);
		m_Statusbar = null;
		
		return true;
	}
	
	private void showError(String error_message) {
		milmsgbox msgbox = new milmsgbox("Error");
		msgbox.addMessage(error_message);
		msgbox.showDialog(m_ParentWindow);
		return;
	}

	/**
	 * A server search is built for the old selection, so any change first discards it through
	 * quit. The report button is on only with at least two boxes ticked: one ticked box leaves it
	 * off, two turn it on.
	 */
	private void checkboxSelected() {
		if (m_bSearchInitted)
			quit();

		int nSelectedCount = 0;

		for (int i = 0; i < m_ResourceVector.size(); i++) {
			JCheckBox cb = (JCheckBox) m_ResourceVector.elementAt(i);
			if (cb.isSelected())
				nSelectedCount++;
		}

		if (nSelectedCount >= 2)
			enableReportButton(true);
		else enableReportButton(false);
	}





	/**
	 * Builds CSV lines, writes them to a temp file and opens it. If writing fails the path is
	 * null, and the error message names that path.
	 */
	private void export() {

		Vector v = makeExportVector();
		
		String sFile = writeTempExcelFile(v);
		if (!openExcelFile(sFile))
			showError(m_String.getString("The operating system was unable to open") + 
					" " + sFile);

		return; 
	}

	/**
	 * Starts at column 1, so the "#" row-number column is left out. Each value is wrapped in
	 * double quotes unless it already starts or ends with one, and is followed by a comma; a
	 * header "Title" becomes "Title", with quotes, so every line ends in a comma.
	 */
	private Vector makeExportVector() {
		Vector data = new Vector(m_ReportTableModel.getActualRowCount()+1);
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < m_ReportTableModel.getColumnCount(); i++) {
			String header = m_ReportTableModel.getColumnName(i);
			if (header.charAt(0) != '"') sb.append("\"");
			sb.append(header);
			if (header.charAt(header.length()-1) != '"') sb.append("\"");
			sb.append(",");
		}

		data.add(sb.toString());
		
		for (int i = 0; i < m_ReportTableModel.getActualRowCount(); i++) {
			sb = new StringBuffer();
			for (int j = 1; j < m_ReportTableModel.getColumnCount(); j++) {
				String value = (String) m_ReportTableModel.getActualValueAt(i,j);
				if (value.charAt(0) != '"') sb.append("\"");				
				sb.append(value);
				if (value.charAt(value.length()-1) != '"') sb.append("\"");
				sb.append(",");
			}
			
			data.add(sb.toString());
		}
		
		return data;	
	}




	/**
	 * Creates a temp file named titleover…csv and writes one vector element per line. The
	 * canonical path is read before closing, and any exception returns null.
	 */
	private String writeTempExcelFile(Vector vOut) {
		try {
			File file = null;
			File emptyFile = file;
			
			file = File.createTempFile("titleover",".csv");
			if (file == null)
				return null;
			
			FileWriter fWriter = new FileWriter(file);
			BufferedWriter writer = new BufferedWriter(fWriter);
			String sOut;
			
			Enumeration enumer = vOut.elements();
			while (enumer.hasMoreElements()) {
				sOut = (String) enumer.nextElement();
				writer.write(sOut);
				writer.newLine();
			}
			
			String sRet = file.getCanonicalPath();
			writer.flush();
			writer.close();
			
			file = null;
					
			return sRet;
			
		} catch (Exception e) {
			return null;
		}
	}
  

	/**
	 * In the web skin the file is handed to the download handler and success is reported without
	 * launching anything. Otherwise os.name picks the launcher: "start" on Windows 95/98/ME,
	 * "open" on Mac, "soffice" on Linux, and "cmd /C" with the quoted path elsewhere. Only an
	 * exception from exec gives false.
	 */
	private boolean openExcelFile(String sFile) {
		
		String sOsName = System.getProperty("os.name");
		
		if (AppContext.isWebSkin()) {
			AppContext.getDownloadHandler().promptToDownload(this, "Exporting Reports", 
					"titleover", "csv", ",", new File(sFile));
			return true;
		}
		
		String sExec;

		if (sOsName.equals("Windows 98") || sOsName.equals("Windows95") ||
			sOsName.equals("Windows ME")) 
			sExec = "start " + "\"" + sFile +  "\"" + "  /e";
		else if (sOsName.indexOf("Mac OS") > -1) 
			sExec = "open " + "\"" + sFile + "\"";
		else if (sOsName.indexOf("Linux") > -1)
			sExec = "soffice " + "\"" + sFile + "\"";
		else sExec = "cmd /C \"" + sFile + "\"";
				
		try {
			// On Mac and Linux the array form is used so a path containing spaces stays one argument.
			if (sOsName.indexOf("Mac OS") > -1) { 
				String[] macCommand = {"open", sFile};
				Runtime.getRuntime().exec(macCommand);
			} else if (sOsName.indexOf("Linux") > -1)
				Runtime.getRuntime().exec(new String[] {"soffice", sFile});
			else
				Runtime.getRuntime().exec(sExec);
		} catch (Exception e) {
			return false;
		}

		return true;
	}
 
	/**
	 * A failure is only printed to standard output; the caller goes on to quit either way.
	 */
	private void cancelOverlapReport() {
		milproto.Request req = new milproto.Request("cancel_overlap_search");
		Hashtable ht = (Hashtable) m_Milproto.sendPost(req);

		String sStatus = (String) ht.get("status");
		if (sStatus == null || sStatus.equals("error")) {
			System.out.println("Failed to stop overlap search...");
		}
	}

	/**
	 * Any error the task stored in m_sErrorMesg is checked after getValue returns, shown once in a
	 * dialog, and cleared so it is not shown again.
	 */
	private void runReport() {
		m_Statusbar = statusbar.getStatusBar(this);
		
		ReportTask task = new ReportTask();
		ProgressDialog d = new ProgressDialog(
			(java.awt.Frame)SwingUtilities.getWindowAncestor(this), 
			"Running report...", true);
		d.setIndeterminate(true);
		d.setTask(task);
		d.pack();
		d.getValue();
		if (m_sErrorMesg != null) {
			showError(m_sErrorMesg);
			m_sErrorMesg = null;
		}
	}	
	
	/**
	 * Maps the combo's translated label to the server keyword; a selection matching no label falls
	 * back to "any_overlap".
	 */
	private String getDuplicity() {
		String dup = (String) m_FilterCombo.getSelectedItem();

		if (dup.equals(m_String.getString(ANY_OVERLAP)))
			return "any_overlap"; 
		else if (dup.equals(m_String.getString(UNIQUE))) 
			return "unique";
		else if (dup.equals(m_String.getString(FULL_OVERLAP)))
			return "full_overlap";
		else if (dup.equals(m_String.getString(ALL_TITLES))) 
			return "all_titles";
		else return "any_overlap";
	}

	private void clearTreeSelection() {
		for (int i = 0; i < m_ResourceVector.size(); i++) {
			JCheckBox cb = (JCheckBox) m_ResourceVector.elementAt(i);
			cb.setSelected(false);
		}
	}

	/**
	 * Column 0 is "#", column 1 "Title", then one column per resource name; two resources give
	 * four columns. Each row is a Vector whose element 0 is the Integer row number.
	 */
	public class ReportTableModel extends BasicTableModel {

		private Vector i_ColumnNames;
		private Vector i_Data;
		private float [] i_ColumnWeights;

		public ReportTableModel(Vector vResources) {
			this(vResources, null);
		}

		public ReportTableModel(Vector vResources, Vector data) {
			if (data == null)
				i_Data = new Vector();
			else i_Data = data;

			int columnCount = (vResources == null ? 0 : vResources.size()) + 2;

			i_ColumnNames = new Vector(columnCount);
			i_ColumnNames.add(m_String.getString("#"));
			i_ColumnNames.add(m_String.getString("Title"));

			if (vResources != null)
				for (int i = 0; i < vResources.size(); i++) {
					i_ColumnNames.add(vResources.elementAt(i));
				}

			
			// Weights cover only the row-number and title columns, at 3% and 20%.
			float [] weights = {.03f, .20f};
			i_ColumnWeights = weights;
		}

		public String getColumnName(int num) {
			if (num > i_ColumnNames.size())
				return " ";
			else return (String) i_ColumnNames.elementAt(num);
		}

		/**
		 * x is the row index into i_Data and y the column index into that row's Vector.
		 */
		public Object getActualValueAt(int x, int y) {
			Vector v = (Vector) i_Data.elementAt(x);
			return v.elementAt(y);
		}

		public Class getColumnClass(int col) {
			if (col == 0) 
				return Integer.class;
			else return String.class;
		}

		public int getColumnCount() {
			return i_ColumnNames.size();
		}

		public int getActualRowCount() {
			return i_Data.size();
		}

		public float [] getDefaultColumnWeights() {
			return i_ColumnWeights;
		}
	}

	/**
	 * A two-column model with a Boolean column 0, a String column 1 and blank headers, over a
	 * Vector of row Vectors.
	 */
	public class ResourceTableModel extends BasicTableModel {

		private Vector i_Data;

		public ResourceTableModel() {
			this(null);
		}

		public ResourceTableModel(Vector data) {
			if (data == null) 
				i_Data = new Vector();
			else i_Data = data;
		}

		public Object getActualValueAt(int x, int y) {
			Vector v = (Vector) i_Data.elementAt(x);
			return v.elementAt(y);
		}

		public int getColumnCount() {
			return 2;
		}

		public Class getColumnClass(int col) {
			if (col == 0) 
				return Boolean.class; 
			else return String.class;
		}

		public String getColumnName(int col) {
			return "";
		}

		public int getActualRowCount() {
			return i_Data.size();
		}
	}


	/**
	 * Runs the whole search-and-report sequence under the progress dialog.
	 */
	private class ReportTask extends ProgressDialog.Task {

		public int getMaximumValue() {
			return 10;
		}

		public Component getComponent() {
			return computil.getJLabel("Running report...");
		}

		/**
		 * If no search exists yet, it starts one and polls check_overlap_started every 500 ms. An
		 * interruption cancels the server search and resets the panel. checkIfOverlapStarted also
		 * ends the loop on error but clears m_bSearchInitted, so the second check stops before
		 * processReport.
		 */
		public void doTask() {
			if (!m_bSearchInitted) {
				if (!startOverlap())
					return;

				while (true) {
					if (isInterrupted()) {
						cancelOverlapReport();
						quit();
						return;
					} else if (checkIfOverlapStarted())
						break;
					else try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
				}

				if (!m_bSearchInitted)
					return;
			}

			processReport();
		}

		/**
		 * Collects names and record numbers of the ticked boxes in display order. "affil" is sent
		 * only when the option value is not "none". On failure the server's message, or a default
		 * text, is stored for runReport to show.
		 */
		private boolean startOverlap() {

			m_vNames = new Vector(m_ResourceVector.size());
			Vector recnums = new Vector(m_ResourceVector.size());

			for (int i = 0; i < m_ResourceVector.size(); i++) {
				JCheckBox cb = (JCheckBox) m_ResourceVector.elementAt(i);
				if (cb.isSelected()) {
					m_vNames.add(cb.getText());
					recnums.add((String)m_ResRecNumVector.elementAt(i));
				}
			}

			milproto.Request req = new milproto.Request("start_overlap_search");
			req.put("resource_names",m_vNames);
			req.put("resource_nums",recnums);

			if (m_bHasErmConsort) {
				loginOptions managerOpts = optionscache.getInstance() ;
				String db = managerOpts.getValue(OptionKey.ERM_DB) ;
				if (!db.equals("none")) {
					req.put("affil",db);
				}
			}			
		
			Hashtable ht = (Hashtable) m_Milproto.sendPost(req);

			String sStatus = (String) ht.get("status");
			if (sStatus == null || sStatus.equals("error")) {
				m_sErrorMesg = (String)ht.get("message");
				if (m_sErrorMesg == null) 
					m_sErrorMesg = m_String.getString("Failed to start overlap search");
				m_bSearchInitted = false;
				return false;
			}

			m_bSearchInitted = true;
			return true;
		}


		/**
		 * Returns true both when the server says done and on an error, so the polling loop ends
		 * either way; the caller tells the cases apart by m_bSearchInitted.
		 */
		private boolean checkIfOverlapStarted() {
			milproto.Request req = new milproto.Request("check_overlap_started");
			Hashtable ht = (Hashtable) m_Milproto.sendPost(req);
			
			String sStatus = (String) ht.get("status");
			if (sStatus == null || sStatus.equals("error")) {
				m_sErrorMesg = (String)ht.get("message");
				if (m_sErrorMesg == null) 
					m_sErrorMesg = m_String.getString("Failed to start overlap search");
				m_bSearchInitted = false;
				return true;
			}
			
			String sDone = (String) ht.get("done");
			return sDone.equals("true");

		}


		/**
		 * Sends the filter keyword and the number of searched resources. A missing or error status
		 * stores a message and leaves the table unchanged.
		 */
		private void processReport() {
			milproto.Request req = new milproto.Request("report_overlap");
			
			req.put("duplicity",getDuplicity());
			req.put("resource_num",m_vNames.size());
			
			Hashtable ht = (Hashtable) m_Milproto.sendPost(req);
			
			String sStatus = (String) ht.get("status");
			if (sStatus == null || sStatus.equals("error")) {
				m_sErrorMesg = (String)ht.get("message");
				if (m_sErrorMesg == null) 
					m_sErrorMesg = m_String.getString("Failed to start overlap search");
				return;
			}
			
			Vector vOverlaps = (Vector) ht.get("overlaps"); 
			
			// The status text follows the row count: 0 gives "No titles to report.", 1 gives "1
			// title found.", 5 gives "5 titles found.".
			if (vOverlaps.size() == 0)
				m_Statusbar.setResultsTray(m_String.getString("No titles to report."));
			else if (vOverlaps.size() == 1)
				m_Statusbar.setResultsTray(m_String.getString("1 title found."));
			else m_Statusbar.setResultsTray(vOverlaps.size() + " " + 
					m_String.getString("titles found."));
			
			// The table, and in the web skin the paging panel, switch to the new model before
			// export is enabled.
			m_ReportTableModel = makeTableModel(vOverlaps);
			m_ReportTable.setModel(m_ReportTableModel);

			if (AppContext.isWebSkin())
				pagingPanel.setModel(m_ReportTableModel);

			if (m_ReportTableModel != null)
				enableExportButton(true);

		}	

		/**
		 * Each "|"-separated line becomes a row, with the Integer i+1 put before the first token;
		 * line "T|a|b" at index 0 becomes [1, "T", "a", "b"]. An interruption midway calls quit
		 * and returns an empty model.
		 */
		private ReportTableModel makeTableModel(Vector vData) {

			Vector vModel = new Vector(vData.size());

			for (int i = 0; i < vData.size(); i++) {
				if (isInterrupted()) {
					quit();
					return new ReportTableModel(null);
				}

				String line = (String) vData.elementAt(i);
				StringTokenizer st = new StringTokenizer(line,"|");
				int count = st.countTokens();
				Vector v = new Vector(count + 2);

				for (int j = 0; j < count; j++) {
					// the first column holds the row number
					if (j == 0) v.add(new Integer(i+1));
					
					String elem = st.nextToken();
					v.add(elem);
				}

				vModel.add(v);
			}

			// m_vNames supplies the resource headers, so the tokens after the title line up with
			// the ticked resources in the order they were sent.
			ReportTableModel tm = new ReportTableModel(m_vNames, vModel);			
			return tm;	
		}
	}
}
