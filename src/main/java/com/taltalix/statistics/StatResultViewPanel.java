package com.taltalix.statistics;

import com.taltalix.resources.MessageKey;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.SierraJSplitPane;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.login;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * Report tab panel that shows one results file at a time. The file with focus is kept in a static
 * field so the static checkForInProcessFormat can reach it. The model and child panels are built
 * on the first gainFocus call.
 */
public class StatResultViewPanel extends iiipanel implements iiieventlistener
{

	//==================================
  	//   Data Members
  	//==================================

	private JButton m_jButtonBudget;		//"Budget Planning" Button
	private JButton m_jButtonCollect;		//"Collection Development" Button
	private JButton jButtonExtract;			//"Extract this Strategy Button
	private JSplitPane m_jSplitPaneHoriz = null;	//Horizontal scrolling pane

	//Identifies result file that has focus in the sys dependent display.
	private static StatResultFile m_StatResultFile = null;

	private StatResultModel m_StatResultModel;
	private StatResultSelectPanel m_StatResultSelectPanel;
	private StatResultReportPanel m_StatResultReportPanel;
	private StatResultDescPanel m_StatResultDescPanel;
	/**
	 * Stays false until the first gainFocus. Until then the model and child panels are null, so no
	 * other method may run before gainFocus.
	 */
	private boolean m_bFirstFocus = false;
	private static milstring m_String = milstring.getInstance();
	private iiipanel m_iiipanel = this;	//Allow inner classes to get this panel as their parent

	//==================================
  	//   Public Methods
  	//==================================

	public StatResultViewPanel()
	{
		// Temp export files are cleared each time a panel is constructed, but only when the user
		// option is set.
		loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
		boolean bDel = userOpt.getBooleanValue(OptionKey.STAT_DELETE_TEMP_ON_START);
		if (bDel == true) ExportPanel.cleanUpTempFiles();
	}

	//"Re-display" tab when tab is selected or a different results file is exported.
	public void gainFocus(StatResultFile oStatResultFile)
	{
		// This must be set first, because the record count update, the model and the button state
		// all read this field.
		m_StatResultFile = oStatResultFile;
		m_StatResultFile.addiiieventlistener(this);

		//If description has filenr of records, then update it with on-the-fly count.
		onTheFlyRecordCountUpdate();

		//"Instantiate" data model and Report Panel when first display of report is requested.
		if (m_bFirstFocus  == false)
		{
			// The flag is set before the build. The model must exist before the three child
			// panels, which are all constructed on it, and pack then lays them out.
			m_bFirstFocus = true;

			m_StatResultModel = new StatResultModel();
			m_StatResultModel.addiiieventlistener(this);
			m_StatResultModel.newResultFile(m_StatResultFile);
			m_StatResultSelectPanel = new StatResultSelectPanel(m_StatResultModel);
			m_StatResultReportPanel = new StatResultReportPanel(m_StatResultModel);
			m_StatResultDescPanel = new StatResultDescPanel(m_StatResultModel);
			pack();
		}
		else
		{
			// This is a proportional location: 0.25 of the pane's size, e.g. 200 pixels on an
			// 800-pixel-wide pane.
			m_jSplitPaneHoriz.setDividerLocation(.25);		//should be 25% for initial loading.
			m_StatResultModel.newResultFile(m_StatResultFile);
			m_StatResultReportPanel.dataModelUpdated(true);	//Must force re-calc of hidden row count.
			m_StatResultDescPanel.updateDescription();
			m_StatResultSelectPanel.selectInitialRow();
			invalidate();
		}
		// This runs on both branches because a newly focused file can differ in record type or
		// saved query.
		enableDerivedButtons();

		//Display status bar message that record count may be incomplete.
		int eStatus = m_StatResultFile.get_eStatus();
		// Status 3 or 7 is the state the messages call 'in progress' or 'resumed'. The file is
		// still accumulating, so its counts may be short.
		if (eStatus == 3 || eStatus == 7)
			statusbar.getStatusBar(this).setMessageTray( " ****  " + m_String.getString("This report was 'In Progress' or 'Resumed' when it was loaded!")+ "  **** ");
	}

	/**
	 * Builds the layout from the child panels that gainFocus created, so it must only run after
	 * them. Any exception is printed and swallowed, which can leave the panel partly built.
	 */
	public void pack()
	{
		try
		{
			setBorder			(new TitledBorder(BorderFactory.createEtchedBorder(),m_String.getString("Report View")));
			setLayout			(new BorderLayout());
			m_StatResultSelectPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(),m_String.getString("Select Report")));

			//Make three way split
			JSplitPane p1 = new JSplitPane ( JSplitPane.VERTICAL_SPLIT, true,
				m_StatResultDescPanel, m_StatResultReportPanel);

			m_jSplitPaneHoriz = new SierraJSplitPane( JSplitPane.HORIZONTAL_SPLIT, true,
				m_StatResultSelectPanel, p1);

		//Build button panel
			JButton jButtonQuery=computil.getJButton("View &Query");
			jButtonQuery.addActionListener ( new ActionListener()
				{  public void actionPerformed (final ActionEvent e)
					{  jButtonQuery_actionPerformed (e);
					}
				});

			m_jButtonBudget =computil.getJButton("&Budget Planning");
			m_jButtonBudget.addActionListener ( new ActionListener()
				{  public void actionPerformed (final ActionEvent e)
					{  jButtonBudget_actionPerformed (e);
					}
				});

			m_jButtonCollect =computil.getJButton("&Collection Development");
			m_jButtonCollect.addActionListener ( new ActionListener()
				{  public void actionPerformed (final ActionEvent e)
					{  int eStatus = m_StatResultFile.get_eStatus();
					if (eStatus == 3 || eStatus == 7)
					{
						milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
						mb.addMessage( m_String.getString(
							"Derived columns can not be defined while the Results File is in progress or resumed!")	);
						mb.showDialog(m_iiipanel);
						return;
					}
					new StatDerivedColDlg
						(getTopLevelFrame(), m_StatResultFile, m_StatResultModel.getNumberOfCols(), true,
						milstring.getInstance().getString("Add a collection development report"));
					// After the dialog closes, gainFocus reloads the same file so that any added
					// columns appear.
					StatDerivedColDlg.showDialog(m_iiipanel);
					gainFocus(m_StatResultFile);
					}
				});

			jButtonExtract=computil.getJButton("E&xtract Query");
			jButtonExtract.addActionListener ( new ActionListener()
				{  public void actionPerformed (final ActionEvent e)
					{  jButtonExtract_actionPerformed (e);
					}
				});



			JPanel p2 = new JPanel();
			p2.add(jButtonQuery);
			p2.add(m_jButtonBudget);
			p2.add(m_jButtonCollect);
			p2.add(jButtonExtract);

			add(m_jSplitPaneHoriz, BorderLayout.CENTER);
			add(p2, BorderLayout.NORTH);

			//Need to set Default split position for right to left case

			if (computil.getDefaultComponentOrientation().isLeftToRight())
			{
				// Left-to-right layout gets a fixed 125-pixel divider position.
				m_jSplitPaneHoriz.setDividerLocation(125);
			}
			else
			{
			    Rectangle rt = AppContext.getAppContext().getMainPanel().getBounds();
				// The divider goes 150 pixels short of the main panel's width, never below 125.
				// For example, width 900 gives 750 and width 200 gives 125.
				m_jSplitPaneHoriz.setDividerLocation(Math.max(125,rt.width - 150));
			}


			// Listeners are told about the file before the first row is selected.
			m_StatResultModel.fireResultFileSelectionChanged();
			m_StatResultSelectPanel.selectInitialRow();

		}
		catch(Exception e)  {
			e.printStackTrace();

		}
	}

	//==================================
  	//   Private Methods
  	//==================================

	//Do this formatting only when switching between files, or switching to a non-view tab.
	private void saveFormatting()
	{
		// Nothing is saved while the file is accumulating. Otherwise the description is copied
		// into the file before writeToSQL so the write includes it, and column and row formatting
		// are saved after.
		int eStatus = m_StatResultFile.get_eStatus();
		if(eStatus == 3 || eStatus == 7)
		{
			//do nothing.
		}
		else
		{
			m_StatResultDescPanel.descriptionToResultsFile(m_StatResultFile);
			m_StatResultFile.writeToSQL();
			m_StatResultReportPanel.saveColumnAndRowFormatting();
		}

	}

	private void onTheFlyRecordCountUpdate()
	{
		//If description has filenr of records, then update if larger num
		//than the record count stored in the description.
		int iRecs = m_StatResultFile.get_iRecordsCompleted();

		// Must not be null; the call below runs outside the try.
		String sDesc = m_StatResultFile.get_sDescription3();

		if (sDesc.endsWith(StatResultFile.RECORDS_WERE_PROCESSED))
		{
			try
			{
			// Expects "<count> <marker>": the count is the text before the space that precedes the
			// marker. For example, "1200 " + marker gives 1200. A non-numeric count, or a marker
			// at index 0 (substring end -1), throws and is silently ignored.
			String sInt = sDesc.substring(0, sDesc.indexOf(StatResultFile.RECORDS_WERE_PROCESSED)-1);
			int iFromString = (new Integer(sInt)).intValue();
			// The stored count is only ever raised, never lowered.
			if (iRecs > iFromString)
				m_StatResultFile.set_sDescription3(""+iRecs+" "+StatResultFile.RECORDS_WERE_PROCESSED);
			}
			catch (Exception e) {}
		}
	}

	private void enableDerivedButtons()
	{
		//Disallow analytics on recordtypes that are not orders, and on derived results files.
		int				idSavedQuery	= m_StatResultFile.get_idSavedQuery();
		StatSavedQuery	oSSQ			= new StatSavedQuery(idSavedQuery, true);
		// Budget and collection buttons are enabled only for record type 'o' files whose saved
		// query type is not 3. The saved query is loaded anew on every call.
		boolean bEnabled = m_StatResultFile.get_cRecordType() == 'o' && oSSQ.get_eQueryType() != 3;
		m_jButtonBudget.setEnabled(bEnabled);
		m_jButtonCollect.setEnabled(bEnabled);
	}

	/**
	 * Needs a file to have had focus, since saveFormatting reads it.
	 */
	public void closePanel()
	{
		statusbar.getStatusBar(this).setMessageTray( null);
		saveFormatting();
	}

	public void resetFormat()
	{
		if (checkForInProcessFormat(this)) return;

		//Unhide all, and restore original colorder.

		//Prompt to see if the user really wants to do this
		String sMsg  = m_String.getString(
										  "Unhide all rows and columns?  Reset all column widths and ordering?");
		milmsgbox mb = new milmsgbox( m_String.getString("Unformat"), milmsgbox.YESORNO_DIALOG );
		mb.addMessage( sMsg );
		// Option 0 of the dialog is taken as confirmation.
		if (((Integer)mb.showDialog(this)).intValue() == 0)
		{
			// A false result means nothing changed, so the table is not redrawn.
			if (m_StatResultModel.unhideAll() == true)
			{
				m_StatResultReportPanel.dataModelUpdated(false);
				m_StatResultReportPanel.restoreToInitialColOrder();
			}
		}
	}

	public void hideReportRow()
	{
		if (checkForInProcessFormat(this)) return;

		int iRow = m_StatResultReportPanel.getSelectedReportRow();
		// -1 means no row is selected.
		if (iRow == -1)
		{
			milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG);
			mb.addMessage( m_String.getString("No row is selected!") );
			mb.showDialog(this);
			return;
		}

		// The table is redrawn only when the model reports that the row was hidden.
		if (m_StatResultModel.hideRow(iRow) == true)
		{
			m_StatResultReportPanel.dataModelUpdated(false);
		}
	}

	public void hideReportCol()
	{
		if (checkForInProcessFormat(this)) return;

		int iCol = m_StatResultReportPanel.getSelectedReportCol();
		if (iCol == -1)
		{
			milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG);
			mb.addMessage( m_String.getString("A cell needs to be selected to show which column to hide!"));
			mb.showDialog(this);
			return;
		}

		if (m_StatResultModel.hideCol(iCol) == true)
			m_StatResultReportPanel.dataModelUpdated(false);
	}

	//Disallow changes to formatting if reports are being filled.
	public static boolean checkForInProcessFormat(Component parent)
	{
		// Reads the static file field, so gainFocus must have run at least once. Returns true
		// after telling the user, and callers then return without formatting.
		int eStatus = m_StatResultFile.get_eStatus();
		if(eStatus == 3 || eStatus == 7) {}
		else return false;

		milmsgbox mb = new milmsgbox( m_String.getString(
			"This Results File is 'in progress' or 'resumed'"), milmsgbox.WARNING_DIALOG);
		mb.addMessage( m_String.getString(
			"Formatting is not possible while a Results File is accumulating!")	);
		mb.showDialog(parent);
		return true;
	}


	//==================================
  	//   Event Handlers
  	//==================================


	public void jButtonBudget_actionPerformed(ActionEvent e)
	{
		//Disallow analytics on recordtypes that are not orders, and on derived results files.

		int				idSavedQuery	= m_StatResultFile.get_idSavedQuery();
		StatSavedQuery	oSSQ			= new StatSavedQuery(idSavedQuery, true);

		int eStatus = m_StatResultFile.get_eStatus();
		// The accumulating check comes before the record type check.
		if(eStatus == 3 || eStatus == 7)
		{
			//get out!
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage( m_String.getString(
				"Derived columns can not be defined while the Results File is in progress or resumed!")	);
			mb.showDialog(this);
			return;
		}
		// This reads the record type from the saved query, while enableDerivedButtons reads it
		// from the results file.
		if (oSSQ.get_cRecordType() != 'o')
		{
			milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG);
			mb.addMessage( m_String.getString(
				"Derived columns can only be defined for orders at this time!") );
			mb.showDialog(this);
		}
		else
		{
			new StatDerivedColDlg
				(getTopLevelFrame(), m_StatResultFile, m_StatResultModel.getNumberOfCols(), false,
				milstring.getInstance().getString("Add a derived budget planning column"));
				StatDerivedColDlg.showDialog(this);
				// Reloads the file so that a newly defined column appears.
				gainFocus(m_StatResultFile);
		}
		oSSQ = null;
	}

	//Re-display a single selected query.
	public void jButtonQuery_actionPerformed(ActionEvent e)
	{
		new ViewStrategyDlg( m_StatResultFile, this);
		ViewStrategyDlg.showDialog(this);
	}

	//Copy the attached saved query into a new, displayable saved query.
	void jButtonExtract_actionPerformed(ActionEvent e)
	{
		// Returns at once when okToAddVisSavedQuery(false) refuses.
		if (StatTopModel.getInstance().okToAddVisSavedQuery(false) == false) return;

		//Get saved query which is to be extracted and modified.
		StatSavedQuery oSSQ = new StatSavedQuery(m_StatResultFile.get_idSavedQuery(), true);

		// A negative id means the attached saved query did not load. The user gets a message and
		// the details go to standard output.
		if (oSSQ.get_idSavedQuery() < 0)
		{
			milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG);
			mb.addMessage( m_String.getString("The Saved Query can not be extracted") );
			mb.showDialog(this);
			System.out.println (
				m_String.getString("Results file") + " " + m_StatResultFile.get_idResultsFile() + " " +
				m_String.getString("attempted to open attached Saved Query") + " " +
				m_StatResultFile.get_idSavedQuery() + " " +
				m_String.getString("and failed.") );
			return;
		}

		//Get a writable copy of the saved query.
		StatSavedQuery oSQCopy = oSSQ.doCopy(false);
		oSQCopy.set_bIsDisplayableSavedQuery(true);

		//Get a name for the copy, then adjust its fields.
		TextCopyDialog tcd = new TextCopyDialog (
			m_String.getString("What should this extracted query be named?"),
			oSQCopy.get_sSavedQueryName(),
			getTopLevelFrame() );
		TextCopyDialog.showDialog(this);
		String sInput = tcd.getString();
		// Null means the naming dialog was cancelled; nothing is written.
		if (sInput == null) return;

		oSQCopy.set_sSavedQueryName( sInput );
		oSQCopy.setCreatedDateTime();
		oSQCopy.set_bIsDisplayableSavedQuery(true);
		// The copy is written before it is added to the top model and listeners are notified.
		oSQCopy.writeToSQL();

		StatTopModel.getInstance().addSavedQuery(oSQCopy);
		statusbar.getStatusBar(this).setMessageTray( null);
		statusbar.getStatusBar(this).setStateTray( null);
		StatTopModel.getInstance().fireQueryListModelChanged();
		StatTopModel.getInstance().fireRequestFileTabChange(20);
		StatTopModel.getInstance().fireRequestFileTabChange(21);
	}

	//Export button from view panel.
	public void doExport()
	{
		String sTitle = m_String.getString("Select an export method");
		StatExportModel sem = new StatExportModel(m_StatResultModel);
		ExportDialog ed = new ExportDialog(new MessageKey(sTitle), sem);
		ed.showDialog(this);

	}
	//Print button from view panel.
	public void printReport()
	{
		loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
		boolean bTitles = userOpt.getBooleanValue(OptionKey.STAT_SHOW_COL_TITLES_EACH_PG);

		// Row 0 is the header with fixed column names, then data column names. Every later row has
		// the same iFixedCols + iDataCols cells, e.g. 2 fixed and 5 data give 7 per row.
		Vector vSplitLines			= new Vector();
		int iFixedCols					= m_StatResultModel.getNumberOfFixedCols();
		int iRows						= m_StatResultModel.getNumberOfRows();
		int iDataCols					= m_StatResultModel.getNumberOfCols();
		Vector vTitleLines				= m_StatResultFile.getDescriptionNoBlanks();

		//Get column names at beginning of spilt vector
		Vector v = new Vector();
		for(int i=0; i < iFixedCols; i++)
			v.add(m_StatResultReportPanel.getColumnName(i, true));
		for(int i=0; i < iDataCols; i++)
			v.add(m_StatResultReportPanel.getColumnName(i, false));
		vSplitLines.add(v);

		//Get remaining data lines into the 'splitter' vector.
		for (int iRow=0; iRow < iRows; iRow++)
		{
			v = new Vector();
			for (int j=0; j < iFixedCols; j++) v.add(m_StatResultModel.getFixedReportCellValue(iRow, j));
			for (int k=0; k < iDataCols; k++) v.add(m_StatResultReportPanel.getDataValueAt(iRow,k));
			vSplitLines.add(v);
		}

		new PrintPageSplitter(vSplitLines, iFixedCols, bTitles, vTitleLines);
	}

	public void processiiievent(iiievent e)
	{
		// Only these ids are handled; any other event is ignored. 40 and 41 set and clear the busy
		// cursor as a pair.
		switch(e.getId())
		{
		case 26:
			m_StatResultDescPanel.updateDescription1();
			break;
		case 40:
				busyCursor();
			break;
		case 41:
				unbusyCursor();
			break;
		case 50:
			statusbar.getStatusBar(this).setStateTray( null);
			m_StatResultSelectPanel.listModelChanged();
			//Until Programmed to update better, need to call data model updated anyway, to re-calc rows to hide.
			m_StatResultReportPanel.dataModelUpdated(false);
			m_StatResultDescPanel.updateDescription();
			invalidate();
			break;
		case 51:
			statusbar.getStatusBar(this).setStateTray( " " + m_String.getString("Loading Report") + " ... ");
			break;
		case 52:
			m_StatResultSelectPanel.setSelectionNumber(0);
			break;
		}
	}
}
