package com.taltalix;

import java.awt.event.ActionEvent;

/***
	This class extends milillmode and specializes its
	functionality to provide the necessary abilities to control 
	Canceled Requests screen.
***/
public class milillcanceledmode extends milillmode {
    private iiipanel m_ModePanel;
	private static final String NAME = "Cancelled Requests";
	public static final String PANEL = "ill cancelled panel";
	private SwingWorker m_ILLCancelledLoader;

	public static final String CANCELED = "3";
	public static final String TOTALS = "totals_actn";
	//
	/***
		Constructor for this class.
	***/
	public milillcanceledmode()
	{
		super(OptionKey.CANCELED_MODE, 
			"Cancelled Re&quests", "Cancelled", "CANCELLED REQUESTS");

		// Limits the query to requests whose illtype equals CANCELED and sorts them ascending by
		// cancel date.
		m_Query.addFieldRule("65",0,0,"illtype","0",CANCELED);
		m_Query.addSortRule("date_can", "a");
		setSortCriteria();
		
		// Sets the query name operator.
		m_Query.setQueryNameOp("0");

		// Setup columns to use in return set.
		// The placement of the following statements setup the
		// mandatory fields in the return set.

		boolean bIncrementToggleColumns = false;
		// When this option is available, req_msg becomes the first returned column. Every toggle
		// column below then shifts one place to the right.
		if (milillacqitems.getInstance().isAvailable(6))
		{
			m_Query.selectField("req_msg");
			bIncrementToggleColumns = true;
		}
		
		m_Query.selectField("mtype");
		m_Query.selectField("fld_title");
		m_Query.selectField("patron_name");
		m_Query.selectField("date_can");
		m_Query.selectField("illtype");
		m_Query.selectField("key");
		m_Query.selectField("edit_status");
		m_Query.selectField("note");

		// Load first set of records.
		m_Query.getRange(0, 30);

		// Here we add fields to the toggle column list.
		int nStartCol = 0;

		if (bIncrementToggleColumns)
			nStartCol++;
			
		// Each post-increment closes a group. Starting at 0, the groups land on columns 0
		// (mtype/fld_sname), 1 (title/author/journal title), 2 (patron name/record number) and 3
		// (cancel/request date). With req_msg they land on 1 to 4.
		m_Query.addToggleField( nStartCol, "mtype", true );
		m_Query.addToggleField( nStartCol++, "fld_sname", false );
		m_Query.addToggleField( nStartCol, "fld_title", true);
		m_Query.addToggleField( nStartCol, "fld_author", false);
		m_Query.addToggleField( nStartCol++, "fld_journal_title", false);
		m_Query.addToggleField( nStartCol, "patron_name", true);
		m_Query.addToggleField( nStartCol++, "patron_recnum", false);
		m_Query.addToggleField( nStartCol, "date_can", true);
		m_Query.addToggleField( nStartCol++, "date_req", false);
		
		m_Query.setHiddenField("illtype");
		m_Query.setHiddenField("key");
		m_Query.setHiddenField("edit_status");
		m_Query.setHiddenField("note");
	}

	public Object buildPanel( )	{
		m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
		m_ModePanel = m_MainPanel.getMainRequestPanel( );

		m_ModePanel.setAuthorization();

		return m_ModePanel;
	}

	public void createLoader( )	{
		m_ILLCancelledLoader = new SwingWorker( )		{
			public Object construct( )			{
				return buildPanel();
			}
		};
	}

	public SwingWorker getLoader( ) {
		return m_ILLCancelledLoader;
	}
	
	/**
	 * This method returns the name of this mode.
	 * @return The name of this mode.
	 */
	public String getName() {
		return NAME;
	}
	
	/**
	 * Returns null until buildPanel has set m_MainPanel. requestFocus depends on that having
	 * happened.
	 */
	public milillreqpanel getPanel( )
	{
		if (m_MainPanel != null)
			return m_MainPanel.getMainRequestPanel( );
		else
			return null;
	}

	public void setPanel( Object panel ) {
		m_ModePanel = (iiipanel)panel;
	}
	
	public boolean availableInReadOnlyMode( ) {
		return false;
	}

	public String getPanelName( )	{
		return PANEL;
	}
	
	/**
	 * This method identifies this object by returning its name.
	 * @return This ModePanel's name.
	 */
	public String toString() {
		return milstring.getInstance().getString(NAME);
	}

	public void performSpecialOperation()
	{
		super.performSpecialOperation();

		// Put the request panel into delete mode.
		m_MainPanel.getMainRequestPanel().setDeleteMode(true);
	}

	public void requestFocus( ) {
		getPanel().requestFocus();
	}

	public void setupActions(iiiactionmanager actionMgr) {
		super.setupActions(actionMgr);

		actionMgr.add(iiiactionmanager.FILE_MENU,
			new iiiaction(
							TOTALS,
							"Totals",
							"Totals",
							"Totals",
							"view_totals.png"
					)
		{
			public void actionPerformed(ActionEvent e) {
				m_MainPanel.busyCursor();
				m_MainPanel.showStats(0);
				m_MainPanel.unbusyCursor();
			}
		}, true);

		// Totals starts disabled when no requests are loaded.
		if (m_MainPanel.getMainRequestPanel().getRequestCount() == 0)
			actionMgr.setEnabled(TOTALS, false);
	}

	public void removeActions(iiiactionmanager actionMgr) {
		// Removes this mode's own action before the parent removes the shared ones.
		actionMgr.remove(TOTALS);
		super.removeActions(actionMgr);
	}
}
