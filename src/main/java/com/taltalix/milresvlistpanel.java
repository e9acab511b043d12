/*
 * Lists course reserve records chosen by range, activation status and a date window, and lets the
 * user flip the activation status of selected rows. A search runs loadTable, which fetches the
 * list on a background thread through milresvprotocol and then hands the resulting Hashtable to
 * the Swing event thread to rebuild the table model. The Change Status button is enabled only
 * while every selected row still holds a Calendar in its "calendar1" column. doChangeStatus sends
 * one request per selected row and writes the outcome text into that column. The status used by
 * the last load is kept in lastActivationSetting and decides which direction the status dialog
 * offers, and the table can be printed in forty or eighty column layouts.
 */
package com.taltalix;

import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.security.authfunc;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;

public class milresvlistpanel extends milcirctablepanel
									 implements milprintable,
								  			    ListSelectionListener
{
	public milresvlistpanel()
	{
		m_sPanelName = "ResvListPanel";

		// Calendar cells are shown through datefield.format with the flag true; a null value
		// renders as empty text and any other non-Calendar value as its toString.
		m_Table.setDefaultRenderer(Calendar.class,
			new BasicTable.ToolTipCellRenderer() {
				public void setValue(Object aValue) {
					if (aValue == null)
						setText("");
					else if (aValue instanceof Calendar )
						setText(datefield.format( (Calendar)aValue, true));
					else
						setText( aValue.toString());
				}
			});

		initColumnWeights();

		//start with the standard printer
		setDefaultPrinter( milprinter.getStandardPrinter() );
	}
	/**
	 * The result is cached in static fields, so the "bibresv" setting is read once and shared by
	 * every instance, and a later change to it is not seen. A null or empty string counts as not
	 * set.
	 */
	private boolean hasBibResvEOSet()
	{
		if( !bibResvLoaded)
		{
			String s = EOFactory.getEOString("bibresv", "");
			hasBibResvEOSet = ( s!=null && s.length()>0 );
			bibResvLoaded = true;
		}

		return hasBibResvEOSet;
	}
	/**
	 * Weights are stored on the current model, so they must be reapplied whenever the model is
	 * replaced, as clearTable does. Both branches sum to one: 0.05 + 0.20 + 0.15 + 0.10 + 0.10,
	 * plus either 0.10 + 0.3 with a record number column or 0.4 for the title alone.
	 */
	private void initColumnWeights()
	{
		miltablemodel tm = m_Table.getTableModel();
		//set the relative width of each column
		tm.setColumnTypeWeight( "checkbox", (float)0.05);
		tm.setColumnTypeWeight( "course", (float)0.20);
		tm.setColumnTypeWeight( "calendar1", (float)0.15);
		tm.setColumnTypeWeight( "callnum", (float)0.10 );
		tm.setColumnTypeWeight( "location",  (float)0.10 );

		if( hasBibResvEOSet())
		{
			tm.setColumnTypeWeight( "recnum",  (float)0.10 );
			tm.setColumnTypeWeight( "title", (float)0.3 );
		}
		else
		{
			tm.setColumnTypeWeight( "title", (float)0.4);
		}
	}
	/**
	 * Installs an empty model, restores the column weights on it and recomputes button and action
	 * states for the now empty table; enableActions uses the Change Status button, so pack must
	 * have run first.
	 */
	public void clearTable()
	{
		m_Table.setModel(new miltablemodel());
		initColumnWeights();
		enableActions();
	}
	/**
	 * Builds the query form, buttons and scrolling table on the first call only; m_bPacked makes
	 * later calls do nothing. m_ListSettingPanel and both buttons exist only after this, so
	 * resetPanel, requestFocus, enableActions and valueChanged depend on it having run.
	 */
	public void pack()
	{
      	if(m_bPacked)
			return;
		m_bPacked = true;

		m_SearchButton = computil.getJButton("&Search");
		m_ChangeStatusButton = computil.getJButton("&Change Status"); 

		JPanel buttonsPanel = new JPanel(new FlowLayout());
		buttonsPanel.add(m_SearchButton);
		buttonsPanel.add(m_ChangeStatusButton);

		JPanel queryPanel = new iiipanel(new BorderLayout());
		m_ListSettingPanel = new milresvlistform();

		queryPanel.add( m_ListSettingPanel, BorderLayout.CENTER);
		queryPanel.add( buttonsPanel, BorderLayout.SOUTH);
		queryPanel.setBorder( BorderFactory.createEtchedBorder());

		m_Scrollpane = new JScrollPane( m_Table);
		m_Scrollpane.setBackground( getBackground());

		setLayout( new BorderLayout() );
		add( queryPanel, BorderLayout.NORTH );
		add( m_Scrollpane, BorderLayout.CENTER );

		m_SearchButton.addActionListener(m_SearchAction);
		m_ChangeStatusButton.addActionListener(m_ChangeStatusAction);
		m_Table.getSelectionModel().addListSelectionListener( this );
		getTableModel().addTableModelListener(this);
		initializePopupMenu();
	}
	public void resetPanel()
	{
		m_ListSettingPanel.reset();
		clearTable();
	}
	public void requestFocus()
	{
		m_ListSettingPanel.requestFocus();
	}
	/**
	 * Show a dialog reporting the number of successful and unsuccessful operations.
	 */
	private void showResultDialog(int okCnt, int errCnt,  Object[] errmsgs )
	{
		// A null array is treated as no messages, so the list overload never receives null from
		// here.
		if( errmsgs == null)
		{
			showResultDialog(okCnt, errCnt, Collections.EMPTY_LIST);
		}
		else
		{
			showResultDialog(okCnt, errCnt, Arrays.asList(errmsgs) );
		}
	}
	/**
	 * Show a dialog reporting the number of successful and unsuccessful operations.
	 */
	private void showResultDialog(int okCnt, int errCnt, List errmsgs)
	{
		milmsgbox d;
		// When both counts are zero nothing was attempted, so the user is told to select rows
		// instead. doChangeStatus returns before calling this on an empty selection, so that
		// branch is not reached from there.
		if ((okCnt + errCnt) > 0)
		{
			d = new milmsgbox("Result", milmsgbox.WARNING_DIALOG);
			d.addMessage(m_String.getString("Operation complete"));
			d.addMessage("  " + m_String.getString("Successful:") +"  "
							+ (new Integer(okCnt)).toString());
			d.addMessage("  " + m_String.getString("Errors:") +"  "
							+ (new Integer(errCnt)).toString());

			if( errCnt > 0)
			{
				int panelsize = 0;
				JPanel errPanel = new JPanel(new GridBagLayout());
				// Each element is cast to String, so the list must hold only strings or nulls;
				// null and empty entries are skipped and take no grid row.
				for( int i=0; i < errmsgs.size(); i++ )
				{
					String errmsg = (String)errmsgs.get(i);
					if( errmsg != null && errmsg.length() > 0 )
					{
						errPanel.add(new JLabel(errmsg),
									 new iiigbc(0, panelsize));
						panelsize++;
					}
				}
				if( panelsize > 0 )
				{
					errPanel.setDoubleBuffered(false);
					// More than two message rows go inside a scroll pane, and one or two are shown
					// directly with a lowered bevel border. For example, three non-empty messages
					// give panelsize 3 and a scrolling list.
					if( panelsize > 2 )
					{
						JScrollPane scrPanel =
							new JScrollPane(errPanel,
											JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
											JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
						d.addObjElement(scrPanel);
					}
					else
					{
						errPanel.setBorder(
								BorderFactory.createBevelBorder(
									BevelBorder.LOWERED));
						d.addObjElement(errPanel);
					}
				}
			}
		}
		else
		{
			d = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
			d.addObjElement(m_String.getString("You should select one or more rows before pressing this button."));
		}
		d.showDialog(this);
	}
	//====================  milPrintable  ============================
	/**
	 * Send this table to the printer.
	 */
	synchronized public void printTable()
	{
	 	// printTable shares this panel's lock with loadTable and loadTablePrivate, so printing
	 	// waits while a background load holds it.
	 	milprinter printer = getDefaultPrinter();
		printer.print( this );
	}
	/**
	 * Add data to the provided print data structure.
	 */
	public void addPrintData( List prtData )       
	{
		// If the default printer is local and its select call returns true, that local printer is
		// saved as the current printer for its logical type before any data is built.
		milprinter printer = getDefaultPrinter();
		if( printer.isLocalPrinter() &&
		    printer.getPrinter().select(printer, null, true) )
		{
			PrinterPrefs.saveCurrentPrinter(
				printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
		}

		// Decides whether to format to 40 or 80 columns.
		boolean isFortyColumnPrinting = printer.isFortyColumnPrinting();
      miltablemodel model = null;
	 
	 	// Header lines go into prtData first. The forty column layout splits the status text, date
	 	// range and record range over separate centered lines, while the eighty column layout fits
	 	// each on one line. A list status of "a" prints the active wording, and any other status
	 	// prints the inactive wording.
	 	milprinter.addCenteredLine(m_String.getString("Records whose status should change"), prtData);

		if (isFortyColumnPrinting)
		{
			String statusLine;
			if ( m_ListSettingPanel.getStatus().equals( "a" ) )
				statusLine = m_String.getString("Reserve items active between");
			else
				statusLine = m_String.getString("Reserve items inactive between");
			milprinter.addCenteredLine(statusLine, prtData);	
			milprinter.addCenteredLine( m_String.format("%0 and %1",
															new Object[] {
																	m_ListSettingPanel.getAfterDateFmtString(),
															   	m_ListSettingPanel.getBeforeDateFmtString()} ),
													 prtData);	
			milprinter.addCenteredLine( m_String.getString("Selected record range:"), prtData );
			milprinter.addCenteredLine(
				m_ListSettingPanel.getRange(), prtData);
		}
		else //is 80 column
		{
			Object [ ] dates = {
				m_ListSettingPanel.getAfterDateFmtString(),
				m_ListSettingPanel.getBeforeDateFmtString() };
			String statusLine;
			if ( m_ListSettingPanel.getStatus().equals( "a" ) )
				statusLine = m_String.format( "Reserve items active between %0 and %1",
																dates);
			else
				statusLine = m_String.format( "Reserve items inactive between %0 and %1",
																dates);
			milprinter.addCenteredLine( statusLine, prtData);	
				  milprinter.addCenteredLine( 
				  		m_String.format( "Selected record range: %0", 
		  										 m_ListSettingPanel.getRange()),
					prtData);	
		}

		// We now add the contents of the table.
		model = getTableModel();
		int columnCount = model.getColumnCount();
		int rowCount = model.getRowCount();
		String [ ] columnName = null;

		// Column 0 is never printed, and neither is any column whose type starts with '_'. For
		// forty columns each printed cell is prefixed with its upper-cased column name, so a
		// column named "Title" holding "Dune" prints as "TITLE: Dune". Slots for skipped columns
		// stay null but are never read, because the same filter applies below.
		if ( isFortyColumnPrinting )
		{
			columnName = new String[columnCount];
			for( int col = 1; col < columnCount; col++ )
			{
				if( model.getColumnType(col).charAt(0) != '_' )
				{   
					columnName[col] = model.getColumnName(col).toUpperCase() + ": ";
				}   
			}   
		}
		else
		{
			// For eighty columns one header row of column names is added as its own Vector,
			// followed by one Vector per table row.
			Vector v = new Vector(model.getColumnCount());

			// make row for prtData which gives the column names
			for( int col = 1; col < columnCount; col++ )
				if( model.getColumnType(col).charAt(0) != '_' )
					v.add(model.getColumnName(col));

			// then add this row to the prtData
			prtData.add(v);
		}

		for( int row=0; row < rowCount; row++ )
		{
			Vector v = new Vector(model.getColumnCount());
			for( int col = 1; col < columnCount; col++ )
				if( model.getColumnType(col).charAt(0) != '_' )
				{
					Object value = model.getValueAt( row, col );
					// Dates print through datefield.format with the flag false, unlike the true
					// used by the on-screen renderer.
					if ( value instanceof Calendar )
						value = datefield.format( (Calendar)value, false );
					if ( isFortyColumnPrinting )
						v.add( columnName[col] + value );
					else
						v.add( value );
				}

			// add rows
			prtData.add(v);
		}

	}
	//====================  milPrintable  ============================

	public void setupActions(iiiactionmanager actionMgr)
	{
		// The manager is kept so enableActions can toggle the "PrintTable" action later. The edit
		// action is created only once and reused across repeated setups, and it is always added
		// disabled.
		m_ActionMgr = actionMgr;
		super.setupActions( actionMgr );

		// Removes the Full Record view from the View menu.
		actionMgr.removeMenu("&Full Record");

		m_ViewBibAction = new ViewBibAction();
		actionMgr.add(iiiactionmanager.VIEW_MENU,  m_ViewBibAction, false);
		if( m_EditItemAction == null )
			m_EditItemAction = new EditItemAction();
		actionMgr.add(iiiactionmanager.EDIT_MENU, m_EditItemAction, true);
		m_EditItemAction.setEnabled(false);

		// enableActions reads the Change Status button, which pack creates.
		if (m_Table != null)
			enableActions();
	}
	public void removeActions(iiiactionmanager actionMgr)
	{
		// Removes the two actions this class adds, after the superclass removes its own.
		super.removeActions( actionMgr );
		actionMgr.remove(m_EditItemAction);
		actionMgr.remove(m_ViewBibAction);
	}
	protected void initializePopupMenu()
	{
		// The View Bib item must exist before addItemsToPopupMenu adds it to the popup.
		m_ViewBibMenuItem = new iiimenuitem(m_String.getString("View This Bib"),
														popupevent.VIEW_BIB);
		super.initializePopupMenu();
	}
	protected void addItemsToPopupMenu()
	{
		// Builds the popup on demand if it does not exist yet, then appends the view item, View
		// Bib and print entries after a separator.
		if(m_PopupMenu == null)
		{
			initializePopupMenu();
		}
		m_PopupMenu.addSeparator();
		m_PopupMenu.addMenuItem( m_ViewItem ); 
		m_PopupMenu.addMenuItem( m_ViewBibMenuItem );
		m_PopupMenu.addMenuItem( m_PrintTable ); 
	}
	protected void enableActionsForRow( int row )
	{
		// The superclass sets up the view item action for this row first. Its record number is
		// then copied into the View Bib action, so both act on the same record. View Item stays
		// enabled only for item records, and a row without "_recnum" leaves the states as the
		// superclass set them.
		super.enableActionsForRow(row);

		if( m_ViewBibAction != null )
			m_ViewBibAction.im_sRecnum = m_ViewItemActn.im_sRecnum;
		String recnum = (String)getTableModel().getValueAt(row, "_recnum");
		if(recnum == null)
			return;

		RecordID recid = RecordID.getRecordID(recnum);
		m_ViewItemActn.setEnabled( recid.getRecordType() == RecordType.ITEM );
	}
	private Hashtable getListData( final milprogressdlg progressDlg )
	{
		// Runs on the loading thread, not the event thread, so every dialog change is posted
		// through invokeLater. A null protocol result is a silent failure, a String is an error
		// message to show, and anything else is taken as the result table; the progress dialog is
		// stopped and hidden in all three cases. The requested status goes into
		// lastActivationSetting before the fetch, even when the fetch fails.
		if( m_ListSettingPanel == null )
			return null;

		String range = m_ListSettingPanel.getRange();
		String status = m_ListSettingPanel.getStatus();
		String afterdate = m_ListSettingPanel.getAfterDate();
		String beforedate = m_ListSettingPanel.getBeforeDate();

		lastActivationSetting = status;

		final milresvprotocol p = new milresvprotocol();
		Object oVal = p.getResvList(range, status, afterdate, beforedate);

		if( oVal == null )
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					progressDlg.interrupt();
					progressDlg.setVisible(false);
				}
			};
			SwingUtilities.invokeLater(r);
			return null;
		}
		else if( oVal instanceof String )
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					progressDlg.interrupt();
					progressDlg.setVisible(false);
					milmsgbox mb;
					mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
					mb.addMessage((String)oVal);
					mb.showDialog(milresvlistpanel.this);
				}
			};
			SwingUtilities.invokeLater(r);
			return null;
		}
		else
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					progressDlg.interrupt();
					progressDlg.setVisible(false);
				}
			};
			SwingUtilities.invokeLater(r);
			return (Hashtable)oVal;
		}
	}

	/**
	 * Provides the implementation wrapped in the synchronization
	 * to prevent multiple loads from running at one time.
	 */
	synchronized private void loadTablePrivate( final milprogressdlg progressDlg)
	{
		// A null result means any failure was already reported, so the table is left unchanged.
		// The table update itself runs later on the event thread.
		final Hashtable ht = getListData( progressDlg);
		if( ht == null )
			return;
		Runnable r = new Runnable()
		{
			public void run()
			{
				// A missing or non-numeric "rows" value counts as zero and shows the no-results
				// message. The table is still rebuilt whenever "names" and "coltypes" are both
				// present, so rows "0" with column data gives the message and then the rebuilt
				// table.
				String data = (String)ht.get("rows");
				int rows = 0;

				if(data != null)
				{
					try
					{
						rows = Integer.parseInt(data);
					}
					catch (NumberFormatException e)
					{
						rows = 0;
					}
				}

				if(rows <= 0)
				{
					milmsgbox mb;
					mb = new milmsgbox("Message", milmsgbox.WARNING_DIALOG);
					mb.addMessage(m_String.getString("No results found that match your search criteria."));
					mb.showDialog(milresvlistpanel.this);
				}

				// Without column names or types the existing table is kept as it is; either way
				// enableActions then refreshes the controls.
				if(ht.get("names")==null || ht.get("coltypes")==null)
				{
				}
				else
				{
					clearTable();
					m_Table.updateModel(ht);
				}
				enableActions();
			}
		};
		SwingUtilities.invokeLater(r);
	}
	/**
	 * Loads this table in a background task.  Only one thread
	 * can run at a time.
	 */
	synchronized public void loadTable()
	{
		// Sets up and starts the progress dialog on the calling thread, then runs the fetch on a
		// new thread so the caller returns at once. Because loadTablePrivate is synchronized on
		// this panel, a second search started during a load waits there until the first fetch has
		// finished.
		final milprogressdlg progressDlg;
		progressDlg = new milprogressdlg();
		progressDlg.showCancel(false);

		// Language: "Loading..."
		progressDlg.setText(m_String.getString("Loading..."));

		// Increment the thread value every half-second.  Will reach
		// maximum value after about 25 seconds.
		progressDlg.setThreadTimeIncrement(500);
		progressDlg.setMaximum(50);

		progressDlg.pack();

		progressDlg.incrementValue();
		progressDlg.startThread();

		Thread thread = new Thread()
		{
			public void run()
			{
				loadTablePrivate(progressDlg);
			}
		};
		thread.start();
	}
	private void doChangeStatus()
	{
		// Does nothing without a selection or if any of the five needed columns is missing. The
		// selected indexes are saved here because the loop below changes the selection.
		int[] selectedRows = m_Table.getSelectedRows();

		if ( selectedRows == null || selectedRows.length == 0 )
			return;

		miltablemodel tm = m_Table.getTableModel();

		int irecnumCol = tm.findColumn("_recnum");
		if( irecnumCol < 0 )
			return;

		int crecnumCol = tm.findColumn("_crecnum");
		if( crecnumCol < 0 )
			return;

		int untilCol = tm.findColumn("calendar1");
		if( untilCol < 0 )
			return;

		int statusCol = tm.findColumn("_status");
		if( statusCol < 0 )
			return;

		int courseEndsCol = tm.findColumn("_calendar2");
		if( courseEndsCol < 0 )
			return;

		String location = "";
		String itemType = "";
		String changeCallNo = "";

		CourseReservesSettingsPanel.Mode mode;

		// Requires a prior load, since lastActivationSetting is set there. A list loaded with
		// status "a" can only be inactivated, and any other list can only be activated.
		if ( lastActivationSetting.equals( "a" ))
			mode = CourseReservesSettingsPanel.INACTIVATE_ONLY;
		else
			mode = CourseReservesSettingsPanel.ACTIVATE_ONLY;

		CourseReservesSettingsPanel settingPanel =
				new CourseReservesSettingsPanel( mode );
		milmsgbox mb = new milmsgbox("Course Reserve Setting", milmsgbox.PLAIN_DIALOG);
		mb.addObjElement( settingPanel );
		mb.addOptButton("&OK");
		mb.addOptButton("&Cancel");

		// Option index 0 is OK; Cancel or any other result ends without changes.
		Integer retval = (Integer)mb.showDialog(getTopLevelFrame());
      if(retval.intValue() != 0)
			return;

 		// Location, item type and call number change apply only when the list was loaded with
 		// status "i", which means the rows are being activated.
 		if ( "i".equals( lastActivationSetting ) )
 		{
 			location = settingPanel.getItemLoc();
 			itemType = settingPanel.getIType();
 			changeCallNo = (settingPanel.changeCallNum() ? "y" : "n");
 		}

		// Three cases set the date each row is sent with. "Use current" takes each row's own
		// "calendar1" Calendar. A selected end date leaves untilDate null, so each row falls back
		// to its "_calendar2" course end string. Otherwise the one date from the dialog is used
		// for every row.
		MilDenseTimestamp untilDate = null;
		boolean useCurrentUntilDate;

		if ( settingPanel.useCurrentUntilDate() )
  			useCurrentUntilDate = true;
		else
		{ 
  			useCurrentUntilDate = false;
  			if ( settingPanel.isEndDateSelected() )
				untilDate = null;
  			else
     			untilDate = new MilDenseTimestamp( settingPanel.getUntilDate() );
 		}

 		m_Table.clearSelection();

 		milresvprotocol mp = new milresvprotocol();
		List messages = new ArrayList();
		int okCount = 0;
 		int errorCount = 0;
 		for( int i = 0; i < selectedRows.length; i++ )
		{
			// Each row is selected on its own while its request is sent, and the original
			// selection is restored after the loop.
			m_Table.setRowSelectionInterval(selectedRows[i], selectedRows[i]);
			
			RecordID irecid = RecordID.getRecordID(
				(String)tm.getValueAt(selectedRows[i], irecnumCol));
			RecordID crecid = RecordID.getRecordID(
				(String)tm.getValueAt(selectedRows[i], crecnumCol));
			Object value = tm.getValueAt(selectedRows[i], untilCol); 

			if( useCurrentUntilDate )
				untilDate = new MilDenseTimestamp( (Calendar)value );

			String status = (String)tm.getValueAt(selectedRows[i], statusCol);

			String newStatus;
			// Only "a" maps to "i"; any other status becomes "a".
			if ( status.equals( "a" ) )
				newStatus = "i"; 
			else
				newStatus = "a";

			// True only for the last selected row; with three rows only i == 2 sends true.
			boolean unbusyImmediately = (i == (selectedRows.length-1));

			// without a chosen date, each row uses its own course end date
			MilDenseTimestamp rowUntilDate = untilDate;
			if ( rowUntilDate == null )
			{
				String courseEnds = (String)tm.getValueAt(selectedRows[i],
																			 courseEndsCol);
				rowUntilDate = new MilDenseTimestamp( courseEnds );
			}
			Map ht = mp.changeStatus(crecid, irecid.toString(), location, itemType, changeCallNo, 
										   		newStatus, rowUntilDate.toString(), unbusyImmediately);
			
			// A reply whose "status" is not "ok" counts as an error. Its messages come from the
			// first element of "mesglist", which is cast to mesglist and expanded for the result
			// dialog.
			if ( !((String)ht.get("status")).equals("ok") )
			{
				errorCount++;
				List l = (List)ht.get("mesglist");
				if(l != null && l instanceof List)
				{
					mesglist mesgList = (mesglist)l.get(0);
					l = mesgList.getMessages();
					messages.addAll(l);
				}
			}
			else 
			{
				okCount++;
				String statusString; 
				if ( newStatus == "a" )
					statusString = "Activated"; 
				else
					statusString = "Inactivated"; 
				// The outcome text replaces the row's date in "calendar1". That cell then no
				// longer holds a Calendar, so valueChanged disables Change Status while this row
				// is selected, and the row cannot be changed again without a new search.
				tm.setValueAt( statusString, selectedRows[i], untilCol );
			}				
		}

 		m_Table.clearSelection();

		for( int i = 0; i < selectedRows.length; i++ )
			m_Table.addRowSelectionInterval(selectedRows[i], selectedRows[i]);
 
		showResultDialog(okCount, errorCount, messages);

	}
	protected void enableActions()
	{
      // Printing is enabled only when the table has rows. Here the Change Status button follows
      // the selection alone, without the Calendar check that valueChanged adds.
      boolean bEnable = m_Table.getRowCount() > 0; 
		
      if(m_ActionMgr != null)
   	   m_ActionMgr.setEnabled( "PrintTable", bEnable );

		int [ ] selectedRows = m_Table.getSelectedRows();

		m_ChangeStatusButton.setEnabled(
			selectedRows != null && selectedRows.length > 0 );

		// With no selection getSelectedRow returns -1, which is passed on unchanged.
		enableActionsForRow(m_Table.getSelectedRow());

	} 
	public void addChangeListener(ChangeListener l)
	{
		// Listeners go into the inherited Swing listenerList under ChangeListener; nothing in this
		// class fires them.
		listenerList.add(ChangeListener.class, l);
	}
	public void removeChangeListener(ChangeListener l)
	{
		listenerList.remove(ChangeListener.class, l);
	}
	public void valueChanged(ListSelectionEvent e)
	{
		// Skips intermediate events while a selection is still being adjusted. If there is no
		// "calendar1" column, the button just follows whether anything is selected.
		if ( e.getValueIsAdjusting() ) return;

		int [ ] selectedRows = m_Table.getSelectedRows();
		boolean enabled = (selectedRows != null && selectedRows.length > 0);

		if (selectedRows != null && enabled)
		{ 
			miltablemodel tm = m_Table.getTableModel();

			int untilCol = tm.findColumn("calendar1");
			if( untilCol >= 0 )
			{
				for( int i = 0; i < selectedRows.length; i++ )
				{
					Object value = tm.getValueAt(selectedRows[i], untilCol); 
					if ( !(value instanceof Calendar ) )
					{
						enabled = false;
						break;
					}
				}
			}
		}

		m_ChangeStatusButton.setEnabled( enabled );

	}
	public void popupMenuWillBecomeVisible( PopupMenuEvent e )
	{
		Point p = m_PopupMenu.getPointInvokedAt();
		Component[] c = m_PopupMenu.getComponents();
		// Every iiimenuitem is enabled or disabled together, depending on whether the click hit a
		// valid row; the later steps refine this only for valid rows.
		boolean bEnable = validRow( p );
		for(int i=0; i< c.length; i++)
		{
			if(c[i] instanceof iiimenuitem)
			{
				iiimenuitem menuItem = (iiimenuitem)c[i];
				menuItem.setEnabled( bEnable );
			}
		}

		if( !bEnable )
			return;

		// Cell copy is only enabled for text values
		Object value = m_Table.getValueAt(m_Table.rowAtPoint(p), m_Table.columnAtPoint(p)); 

		m_CopyTableCell.setEnabled( value != null &&
											 value instanceof String );

		// Bib records hide the view item and item records show it. A blank or missing record id
		// disables it instead, and other record types leave it unchanged.
		if( m_ViewItem != null )
		{
			String sRecId = getRecIDAtPoint(p);
			String sMenuText = null;

			if( sRecId != null && sRecId.length() > 0 )
			{
				RecordID recID = RecordID.getRecordID(sRecId);
				if(recID.getRecordType() == RecordType.BIB)
				{
					m_ViewItem.setVisible(false);
				}
				else if(recID.getRecordType() == RecordType.ITEM)
				{
					m_ViewItem.setVisible(true);
				}
			}
			else
			{
				m_ViewItem.setEnabled(false);
			}
		}
	}
	public void popupAction(popupevent e)
	{
		// VIEW_BIB is the id given to the View Bib menu item in initializePopupMenu; the event is still
		// passed to the superclass.
		if(e.getID() == popupevent.VIEW_BIB)
			m_ViewBibAction.actionPerformed(null);
		super.popupAction(e);
	}
	
	private class ViewBibAction extends authorizedaction
	{
		protected String im_sRecnum;
		private Set functions;

		private ViewBibAction()
	   {
			//language: View Bib Record
			super("ViewBibRecord", "&Bibliographic", "View", "View Bib Record");
		}
		protected Set getAuthorizedFunctions()
		{
			// The required function set is built on the first request and cached; the two codes
			// are passed to authfunc.getFunction as they stand.
			if( functions == null )
			{	
				functions = new HashSet(2);
				functions.add(authfunc.getFunction(101));
				functions.add(authfunc.getFunction(121));
			}
			return functions;
		}
		public void doAction(ActionEvent e)
		{
			// Shows the record summary only after enableActionsForRow has copied in a record
			// number; otherwise it does nothing.
			if(im_sRecnum != null)
			{
				doViewItem(im_sRecnum, tabpanel.RECORD_SUMMARY);
			}
		}
	}
	private class EditItemAction extends iiiaction
	{
		public EditItemAction()
	   {
			//language: Edit Item Record
			super("EditBib", "&Item", "Edit", "Edit Item Record",
					"edit.png");
	   }
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
		}
	}

	/**
	 * This inner class runs the search when the "Search"
	 * button is pressed.
	 */
	private class SearchAction extends iiiaction
	{
		public SearchAction()
		{
			// Language: "Search"
		   super( "", "&Search", "Search", "Search" );
		}
		public void actionPerformed( java.awt.event.ActionEvent e )
		{
			// Starts the background load with the form's current settings.
			loadTable();
		}
	}
	/**
	 * This inner class changes the activation status of the selected rows of 
	 * the reserve list.
	 * It is run when the "Change Status" button is pressed.
	 */
	private class ChangeStatusAction extends iiiaction
	{
		public ChangeStatusAction()
		{
			// Language: "Change Status"
		   super( "", "&Change Status", "Change Status", "Change Status" );
		}
		public void actionPerformed( java.awt.event.ActionEvent e )
		{
			// Runs the full change flow: the settings dialog, one request per selected row, then
			// the result dialog.
			doChangeStatus();
		}
	}
	/**
	 * The language-specific strings.
	 */
	public static final milstring m_String = milstring.getInstance();
	public static final iiiimageloader m_ImageLoader = new iiiimageloader();

	/**
	 * Shared by all instances: the first flag records that the "bibresv" lookup has run, and the
	 * second caches its outcome.
	 */
	private static boolean bibResvLoaded = false;
	private static boolean hasBibResvEOSet = false;

	private JButton m_SearchButton;
	private JButton m_ChangeStatusButton;
	/**
	 * Created during field initialization, before the constructor body and pack run, so pack can
	 * attach them to the buttons.
	 */
	private iiiaction m_SearchAction = new SearchAction();
	private iiiaction m_ChangeStatusAction = new ChangeStatusAction();

	private EditItemAction m_EditItemAction;
	private ViewBibAction m_ViewBibAction;
	private iiimenuitem m_ViewBibMenuItem;

	private milresvlistform m_ListSettingPanel;
	private iiiactionmanager m_ActionMgr;
	/**
	 * Holds the status requested by the most recent load and is null until one runs.
	 * doChangeStatus reads it to pick the dialog mode and to decide whether location, item type
	 * and call number apply.
	 */
	private String lastActivationSetting;
}
//------------- EOF ----------------
