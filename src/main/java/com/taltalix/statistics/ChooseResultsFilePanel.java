/*
 * Shows the results files in a table backed by ChooseResultsFileModel and lets the user open a
 * report view, view a query, rename or delete a file, and resume, stop or suspend accumulation.
 * enter() builds the layout the first time it runs. On every entry it appends any new results file
 * handed over through StatTopModel, stops the refresh and loading threads, rebuilds the model and
 * selects the last row. exit() marks the panel hidden and stops the threads. A StatEventListener
 * on the model repaints the table and sets or clears the status-bar loading message. Model column
 * 4 holds each row's results-file id and column 1 its status.
 */
package com.taltalix.statistics;

import com.taltalix.BasicTable;
import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.statusbar;
import com.taltalix.traversable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class ChooseResultsFilePanel extends iiipanel implements MouseListener, traversable {
	/**
	 * Owns the rows; every id, status and delete lookup goes through this model, not the table.
	 */
	private ChooseResultsFileModel  m_ChooseRFModel;
	private BasicTable m_ChooseRFTable;

	private javax.swing.JScrollPane m_scrollPane;

	public static final String RESULTFILENAME 	= "resultfilename";
	public static final String STATUS 			= "status";
	public static final String INITIALS 		= "initials";
	public static final String LASTRUN 			= "date";
	public static final String IDRESULTFILE 	= "count";
	private static final int BLD_TABLE_FROM_SQL = 1;
	private static final int BLD_TABLE_FROM_VECTOR = 2;
	private static final int BLD_EMPTY_TABLE = 3;
	/**
	 * Becomes true after jbInit's first attempt, so later calls to enter() reuse the components
	 * already built.
	 */
	private boolean m_bPacked = false;
	/**
	 * Registered on the model by setChooseRFModel and reused, so one panel has one listener.
	 */
	private StatEventListener m_StatListener;
	private static milstring m_String = milstring.getInstance();
	/**
	 * Translated once, when the class loads.
	 */
	private static final String REPORT_MSTR = m_String.getString("Report");

	/**
	 * Creates only the model and table here; the layout, buttons, key handling and model listener
	 * are added later by jbInit on the first enter().
	 */
	public ChooseResultsFilePanel()
	{
		super();
				
		setContentTitle("Results Files");
		m_ChooseRFModel = new ChooseResultsFileModel();
		m_ChooseRFTable = new BasicTable(m_ChooseRFModel);
		m_ChooseRFTable.setRowHeightResizable(false);
		// whole rows only are selectable
		m_ChooseRFTable.setCellSelectionEnabled(false);
		m_ChooseRFTable.setColumnSelectionAllowed(false);
		m_ChooseRFTable.setRowSelectionAllowed(true);
		
		// This panel's mouseClicked opens the selected file's view on a double-click.
		m_ChooseRFTable.addMouseListener(this);
	}
	
	public boolean enter()
	{
		computil.applyComponentOrientation(m_ChooseRFTable);
		// Lets a loading-started event show the status message only while the panel is on screen.
		m_ChooseRFModel.setPanelDisplayed(true);
		clearLoadingResultsMessage();

		// build the panel's components on the first entry only
		if(!m_bPacked)
		{
			// If jbInit fails, the trace is printed and m_bPacked is still set, so the build is
			// not tried again.
			try {
				jbInit();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			m_bPacked = true;
		}

		// A file created elsewhere is handed over through StatTopModel. A clone of it is appended,
		// and the slot is then cleared so the next entry does not add the same file again.
		StatResultFile oSRFNew = StatTopModel.getInstance().get_NewStatResultFile();
		if(oSRFNew != null)
		{
			try {
				m_ChooseRFModel.addRowToEnd((StatResultFile)oSRFNew.clone());
			} catch (CloneNotSupportedException e) {
				System.out.println("CloneNotSupportedException RF");
			}
			m_ChooseRFModel.fireTableDataChanged();
			StatTopModel.getInstance().set_NewStatResultFile(null);
		}
		// The refresh and loading threads are stopped before the model is rebuilt.
		stopAllResultsThreads();
		m_ChooseRFModel.buildDataModel();
		
		// scroll to and select the last row
		int iRow = m_ChooseRFTable.getRowCount()-1;
		Rectangle rect = m_ChooseRFTable.getCellRect(iRow, 0, true);
		m_ChooseRFTable.scrollRectToVisible(rect);
		if(iRow >= 0)
			m_ChooseRFTable.setRowSelectionInterval(iRow, iRow);
		return true;
	}
	
	public boolean exit()
	{
		m_ChooseRFModel.setPanelDisplayed(false);
		clearLoadingResultsMessage(); 
		stopAllResultsThreads();
		return true;
	}

	private void jbInit() throws Exception
	{
		setLayout(new BorderLayout());
		setContentTitle("Results Files");
		JPanel jPanel = new JPanel();
		jPanel.setLayout(new GridBagLayout());

		// the Report buttons are placed in reverse order in RTL
		boolean bLtr = computil.getDefaultComponentOrientation().isLeftToRight();

		JButton jBViewReport = computil.getJButton("View &Report");
		jBViewReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBViewReport_actionPerformed(e);
			}
		});

		JButton jBViewQuery = computil.getJButton("View &Query");
		jBViewQuery.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jBViewQuery_actionPerformed(e);
			}
		});

		if(bLtr)
		{
			// In left-to-right order, View Report sits at gridx 1 with a 50-pixel right inset and
			// View Query at gridx 2. The else branch swaps the two and right-justifies the title.
			jPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), REPORT_MSTR));
			jPanel.add(jBViewReport, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 50), 0, 0));
			jPanel.add(jBViewQuery, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		}
		else
		{
			TitledBorder bdr = new TitledBorder(BorderFactory.createEtchedBorder(), REPORT_MSTR);
			bdr.setTitleJustification(TitledBorder.RIGHT);
			jPanel.setBorder(bdr);

			jPanel.add(jBViewQuery, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 50), 0, 0));
			jPanel.add(jBViewReport, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		}

		add(jPanel, BorderLayout.NORTH);
		
		m_ChooseRFTable.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
					doDelete();
				// Ctrl + Shift + I opens the results view with the meta columns shown
				else if ((e.getKeyCode() == KeyEvent.VK_I) && (KeyEvent.getKeyModifiersText(e.getModifiers()).equals("Ctrl+Shift")) && (m_ChooseRFTable.getSelectedRowCount() == 1))  {
					openSelectedResultsView(true);
				}
			}});

		m_scrollPane = new JScrollPane(m_ChooseRFTable);
		m_scrollPane.getViewport().add(m_ChooseRFTable, null);
		add(m_scrollPane, BorderLayout.CENTER);

		// The listener is added only here, so model events reach the panel only after jbInit has
		// run.
		setChooseRFModel();
	}

	public void doDelete()
	{
		// Once the user answers All, bAll stays true and the remaining selected files are deleted
		// without asking again.
		boolean bAll = false;
		Integer iResult = new Integer(0);
		// Deleting is refused while the cached model is still loading rows.
		if(m_ChooseRFModel.isBasicCachedTableModelLoading())
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("Can't delete while loading the table!"));
			mb.showDialog(this);
			return;
		}
	
		int iaSelRows[] = m_ChooseRFTable.getSelectedRows();
		int iSelectedRowCnt = m_ChooseRFTable.getSelectedRowCount();
		if(iSelectedRowCnt < 1)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("No lines are selected for deletion!"));
			mb.showDialog(this);
			return;
		}

		// The ids are captured before anything is deleted because deleteOneRow shifts row indexes.
		// For example, if rows 2 and 5 hold ids 17 and 40, then after row 2 is removed id 40 sits
		// at row 4, and the search below finds it there.
		int iaSelRFIds[] = iaSelRows.clone();
		// find the Results File idResultsFile for each selected row
		for (int i=0; i<iSelectedRowCnt; i++)
		{
			// look for the selected row's idResultsFile in case the sort order changes
			Object o1 = m_ChooseRFModel.getValueAt(iaSelRows[i], 4);
			String sidRFSrc;
			if(o1 == null)
			{
				iaSelRFIds[i] = -1;
			}
			else
			{
				sidRFSrc = o1.toString();
				iaSelRFIds[i] = new Integer(sidRFSrc);
			}
		}
	
		int iRowToDelete;
		int idResultsFile;
		for (int i=0; i<iSelectedRowCnt; i++)
		{
			// find the row holding the idResultsFile of this selected line
			int iRows = m_ChooseRFModel.getRowCount();
			iRowToDelete = -1;
			String sidRFSrc = "";
			idResultsFile = -1;
			for(int j=0; j<iRows; j++)
			{
				Object o1 = m_ChooseRFModel.getValueAt(j, 4);
				if(o1 == null)
				{
					continue;
				}
				sidRFSrc = o1.toString();
				idResultsFile = new Integer(sidRFSrc);
				if(iaSelRFIds[i] == idResultsFile)
				{
					iRowToDelete = j;
					break;
				}		
			}
		
			if(iRowToDelete == -1)
			{
				continue;
			}
	
			// A row that is skipped, protected or declined is toggled out of the selection. This
			// lowers the count that deleteConfirmation uses to decide whether to offer All.
			Object oStatus = m_ChooseRFModel.getValueAt(iRowToDelete, 1);
			if (oStatus == null)
			{
				m_ChooseRFTable.changeSelection(iRowToDelete, 0, true, false);
				continue;
			}
			String sStatus = oStatus.toString();
	
			// Files whose status is in progress or resumed are never deleted here; the user must
			// stop accumulation first.
			if (sStatus.equals(StatResultFile.IN_PROGRESS) || sStatus.equals(StatResultFile.RESUMED))
			{
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.getString("Results File") + " " + sidRFSrc + " " + m_String.getString("was not deleted since it is 'in progress' or 'resumed'.  Please stop accumulations before deleting them!"));
				mb.showDialog(this);
				m_ChooseRFTable.changeSelection(iRowToDelete, 0, true, false);
				continue;
			}
	
			if(!bAll)
			{
				iResult = deleteConfirmation(idResultsFile, m_ChooseRFTable.getSelectedRowCount());
				if(iResult == milmsgbox.ALL_INT)
					bAll = true;
			}	
			if (bAll || (iResult == milmsgbox.YES_INT))
			{
				// If the database delete fails, the table row stays, so the table and the database
				// keep matching.
				if(!deleteResultsFileAndChildren(idResultsFile))
					continue;
				m_ChooseRFModel.deleteOneRow(iRowToDelete);		
				System.out.println(m_String.getString("Statistics: idResultsFile # ") + idResultsFile + "  " + m_String.getString("has been deleted."));
			}
			else
			{
				m_ChooseRFTable.changeSelection(iRowToDelete, 0, true, false);
			}
		}	
	}

	/**
	 * Runs when the model reports that its data changed (event 16).
	 */
	public void dataModelUpdated()
	{
		m_ChooseRFTable.revalidate();
		m_ChooseRFTable.repaint();
	}	

	public void doRename()
	{
		// Rename needs exactly one selected row; with any other count the warning shows that
		// count.
		if(m_ChooseRFTable.getSelectedRowCount() != 1)
		{
			String s = m_String.getString(" lines are selected: A single line must be selected for a Rename!");
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_ChooseRFTable.getSelectedRowCount() + s);
			mb.showDialog(this);
			return;
		}

		int iRow = m_ChooseRFTable.getSelectedRow();

		// get this row's StatResultFile object
		StatResultFile oSRF = (StatResultFile)m_ChooseRFModel.getDataAtRow(iRow);
		
		// The dialog opens filled with the current name. A null result means no new name was
		// given, so the file is left alone.
		TextCopyDialog tcd = new TextCopyDialog(m_String.getString("Rename the Results File"), oSRF.get_sResultsFileName(), getTopLevelFrame());
		TextCopyDialog.showDialog(this);
		String sInput = tcd.getString();
		if(sInput != null)
		{
			m_ChooseRFModel.renameResultsFile(iRow, sInput);
		}
		System.out.println("Statistics: idResultsFile # " + oSRF.get_idResultsFile() + "  has been renamed as '" + oSRF.get_sResultsFileName() + "'");
	}

	/**
	 * view the query for this results file 
	 */
	void jBViewQuery_actionPerformed(ActionEvent e) {
		// The id comes from column 4 of the selected row. The query dialog opens only if
		// loadResultFile succeeds.
		if(m_ChooseRFTable.getSelectedRowCount() != 1)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("A single Results File must be selected!"));
			mb.showDialog(this);
			return;
		}

		int iSelected = m_ChooseRFTable.getSelectedRow();
		String sidResultsFile = m_ChooseRFModel.getValueAt(iSelected, 4).toString();
		// open this results file
		StatResultFile oSRF = new StatResultFile();
		if(oSRF.loadResultFile(new Integer(sidResultsFile)))
		{
			new ViewStrategyDlg(oSRF, this);
			ViewStrategyDlg.showDialog(this);			
		}
		return;
	}
	
	/* open a view for a ResultsFile */
	void jBViewReport_actionPerformed(ActionEvent e) {
		if(m_ChooseRFTable.getSelectedRowCount() != 1)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("A single Results File must be selected!"));
			mb.showDialog(this);
			return;
		}
		// Background threads are stopped before the view is opened.
		stopAllResultsThreads();
		openSelectedResultsView(false);
	}
	
	/**
	 * The loaded file is stored in StatTopModel, and the top card change is then requested. A load
	 * failure only logs and restores the cursor, so the panel stays where it is.
	 */
	private void openSelectedResultsView(boolean bShowMetaCols)
	{
		busyCursor();
		StatResultFile oSRF = getSelectedResultsFile();
		if(oSRF == null)
		{
			System.out.println(m_String.getString("Statistics") + ", openSelectedResultsView(): " + m_String.getString("open of results file failed."));
			unbusyCursor();
			return;
		}
		// show or hide the meta columns in the results view
		oSRF.showMetaColumns(bShowMetaCols);

		StatTopModel.getInstance().setStatResultFileForView(oSRF);
		unbusyCursor();
		StatTopModel.getInstance().fireRequestTopCardChange(23);
	}
	
	/**
	 * Loads a fresh StatResultFile from the selected row's id. It returns null if the selected
	 * index is not below the model's row count or if the load fails.
	 */
	private StatResultFile getSelectedResultsFile()
	{
		int iSelected = m_ChooseRFTable.getSelectedRow();
		if(iSelected >= m_ChooseRFModel.getRowCount())
			return null;
		String sidResultsFile = m_ChooseRFModel.getValueAt(iSelected, 4).toString();
		int idResultsFile = new Integer(sidResultsFile); 
		// open this results file
		StatResultFile oSRF = new StatResultFile();
		if(!oSRF.loadResultFile(idResultsFile))
		{
			return null;
		}
		return(oSRF);
	}
	
	//------------------------------------------------------------
	private Integer deleteConfirmation(int idResultsFile, int iCnt)
	{
		// With more than one selected row the dialog also offers All. The Integer returned is
		// compared with YES_INT and ALL_INT in doDelete.
		String sMsg = m_String.getString("Delete Results File #") + " " + idResultsFile + "?";
		milmsgbox mb;
		if(iCnt > 1)
			mb = new milmsgbox(milmsgbox.YESORNOORALL_DIALOG);
		else
			mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
		mb.addMessage(sMsg);
		return(Integer) mb.showDialog(this);
	}

	public void mouseClicked(MouseEvent e) 
	{
		// Only a left-button double-click with exactly one row selected opens a view.
		if( ( ( e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && (e.getClickCount() == 2) )
		{
			if(m_ChooseRFTable.getSelectedRowCount() != 1)
				return;
			openSelectedResultsView(false);
		}
	}	
	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}

	/**
	 * Each of doResume, doStop and doSuspend needs one selected row, loads that file and passes
	 * this panel to the StatResultFile action.
	 */
	public void doResume()
	{
		if(m_ChooseRFTable.getSelectedRowCount() != 1)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("A single Results File must be selected!"));
			mb.showDialog(this);
			return;
		}
		StatResultFile oSRF = getSelectedResultsFile();
		if(oSRF != null)
		{
			// For record type 'o', the derived column is deleted before accumulation resumes.
			if(oSRF.get_cRecordType() == 'o')
			{
				StatReportColumn.deleteDerivedColumn(oSRF);
			}
			oSRF.resumeAccumulation(this);
		}
		return;		
	}

	public void doStop()
	{
		if(m_ChooseRFTable.getSelectedRowCount() != 1)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("A single Results File must be selected!"));
			mb.showDialog(this);
			return;
		}
		StatResultFile oSRF = getSelectedResultsFile();
		if(oSRF != null)
		{
			oSRF.stopAccumulation(this);
		}
		return;
	}

	public void doSuspend()
	{
		if(m_ChooseRFTable.getSelectedRowCount() != 1)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("A single Results File must be selected!"));
			mb.showDialog(this);
			return;
		}
		StatResultFile oSRF = getSelectedResultsFile();
		if(oSRF != null)
		{
			oSRF.suspendAccumulation(this);
		}
		return;
	}

	public void startRefreshThread()
	{
		m_ChooseRFModel.startRefreshThread(true);
	}
	
	/**
	 * Turns off both the model's refresh thread and its background loading. enter(), exit() and
	 * the report button call this before they change what is shown.
	 */
	public void stopAllResultsThreads()
	{
		m_ChooseRFModel.startRefreshThread(false);
		m_ChooseRFModel.enableBackgroundLoading(false);
	}
	
	private void setChooseRFModel()
	{
		// The listener built below is created only while m_StatListener is null.
		if(m_StatListener != null)
		{
			m_ChooseRFModel.removeStatEventListener(m_StatListener);
		}
		if(m_StatListener == null)
		{
			m_StatListener = new StatEventListener() {
				public void StatAction(StatEvent statEvent) 
				{
					switch(statEvent.getId())
					{
						case 16:		// model data updated
						{
							dataModelUpdated();
							break;
						}
						case 27:		// loading task starting
						{
							// The loading message appears only while the panel is displayed, but
							// it is cleared on completion either way.
							if(m_ChooseRFModel.isPanelDisplayed())
								setLoadingResultsMessage();
							break;
						}
						case 28:		// loading task completed
						{
							clearLoadingResultsMessage();
							break;
						}
					}
				}
			};
			m_ChooseRFModel.addStatEventListener(m_StatListener);
		}
	}

	private void setLoadingResultsMessage()
	{
		statusbar.getStatusBar(this).setResultsTray(m_String.getString("Loading results files..."));
	}

	public void clearLoadingResultsMessage()
	{
		// Passing null empties the results tray of the status bar.
		statusbar.getStatusBar(this).setResultsTray(null);
	}

	/* suspend or resume the loading background thread  */
	public void suspendLoadThread(boolean bSuspend)
	{
		m_ChooseRFModel.suspendLoadThread(bSuspend);
	}

	/*
	 * print the list of results files
	 */
	public void printRFList()
	{
		// The title row is added just before the first data row, so an empty model prints only the
		// two centered headings. Each cell is cast to String as it is printed.
		PrintDoc doc = new PrintDoc(new milprintable() {
			public void addPrintData(List prtData)
			{
				milprinter.addCenteredLine(m_String.getString("$SYSTEM_TYPE Statistics"), prtData);
				milprinter.addCenteredLine(m_String.getString("Results Files"), prtData);
				for(int i=0; i<m_ChooseRFModel.getRowCount(); i++)
				{
					Vector vLine = new Vector();
					if(i == 0)
					{
						Vector vTitle = new Vector();
						vTitle.addElement(m_String.getString("Results File Name"));
						vTitle.addElement(m_String.getString("Status"));
						vTitle.addElement("   ");
						vTitle.addElement(m_String.getString("Date Run"));
						vTitle.addElement(m_String.getString("ID"));
						prtData.add(vTitle);
					}
					for(int j=0; j<m_ChooseRFModel.getColumnCount(); j++)
					{
						vLine.addElement((String)m_ChooseRFModel.getValueAt(i, j));
					}
					prtData.add(vLine);
				}
			}
		});
		milprinter.getStandardPrinter().print(doc);
	}

	/**
	* delete the resultsFile #idResultsFile and all the items it contains
	*/
	public boolean deleteResultsFileAndChildren(int idResultsFile)
	{
		String sSQL = "";
		Connection conMySQL = StatDatabase.getInstance().getConnection();

		// get the ID of the hidden saved query of this results file
		int idSavedQuery = get_hiddenSavedQueryID(idResultsFile);

	    Statement stmt = null;
	    try {
			sSQL = "delete from RESULTS_FILE where idResultsFile=" + idResultsFile;
			stmt = conMySQL.createStatement();
			stmt.executeUpdate(sSQL);
			sSQL = "delete from VIEW_ROW where idResultsFile=" + idResultsFile;
			stmt.executeUpdate(sSQL);
			sSQL = "delete from VIEW_COL where idResultsFile=" + idResultsFile;
			stmt.executeUpdate(sSQL);
			sSQL = "delete from CELL_INT where idResultsFile=" + idResultsFile;
			stmt.executeUpdate(sSQL);
	
			// delete the hidden Saved Query
			sSQL = "delete from SAVED_QUERY where idSavedQuery=" + idSavedQuery + " and bIsDisplayableSavedQuery=0";
			stmt.executeUpdate(sSQL);
	    }
	    catch(SQLException E) {
			// Connection errors are not logged; other SQL errors are logged along with the
			// statement that failed.
			if(StatTopModel.getInstance().dbConnectionError())
				return(false);
			StatDatabase.getInstance().logSQLException("ChooseResultsFilePanel, deleteItemFromList: " + sSQL, E);
			return(false);
		}
	    finally {
    	// The statement is closed on both paths. A failure to close only prints a trace and does
    	// not change the result.
    	if(stmt != null) {
    		try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}    	
    }
		
		return(true);
	}


	/**
	* return the hidden SavedQuery ID associated with the received resultsFile ID or -1 if not found
	*/
	private int get_hiddenSavedQueryID(int idResultsFile)
	{
		ResultSet rSet = null;
		String sSQL = "select idSavedQuery from RESULTS_FILE where idResultsFile='" + idResultsFile + "'";
		Connection conMySQL = StatDatabase.getInstance().getConnection();
		Statement stmt = null;
		
		try {		
			stmt = conMySQL.createStatement();
			stmt.executeQuery(sSQL);
			rSet = stmt.getResultSet();
			// first() moves to the single expected row. A false result means the id has no
			// RESULTS_FILE row.
			boolean bFirst = rSet.first();
			if(!bFirst)
			{
				System.out.println("StatResutlFilePanel, get_hiddenSavedQueryID: no hidden idSaved query in Results File " + idResultsFile);
				return(-1);
			}
			return(rSet.getInt("idSavedQuery"));
		}
		catch(SQLException E) {
			if(StatTopModel.getInstance().dbConnectionError())
				return(-1);
			StatDatabase.getInstance().logSQLException("ChooseResultsFilePanel, get_hiddenSavedQueryID: " + sSQL, E);
			return(-1);
		}
		finally {
	    	// The result set is closed before its statement, whichever path leaves the try block.
	    	if(rSet != null) {
	    		try {
					rSet.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
	    	}		
	    	if(stmt != null) {
	    		try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
	    	}
		}
	}
}
