package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.util.ErrorHandler;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

class recsummarypanel extends tabpanel
	implements ActionListener, enableable, KeyListener, ListSelectionListener, milprintable, iiieventlistener, popuplistener, ErrorHandler, SpiffySpineLabelDataProvider
{


	private PagingPanel pagingPanel;
	private HoldItemSummary m_HoldSummary;
	private ERMLinkSummary m_ERMLinkSummary;
	private PRSummary m_PRSummary;
	protected sumtablemodel m_DataModel;
	protected BasicTable m_Table;
	

	protected JButton m_SelectBtn;

	protected JButton m_UseBtn;
	protected JButton m_UseBibBtn;
	protected JButton m_CancelNewRecordBtn;
	protected JButton m_AddRelatedResourceBtn;
	protected JButton m_RemoveRelatedResourceBtn;
	
	protected JButton m_DeleteBtn;
	protected JButton m_CreateBtn;
	protected JButton m_MoveBtn;
	private SummaryChooser m_summaryChooser;
	protected boolean m_bInitTraverse = false;
	protected String m_CurrentCard;	

	private iiiaction m_ModifyGroup;
	private iiiaction m_ExportRecord;
	private iiiaction m_DownloadExportedRecords;
	private AddRelatedResourceAction addRelatedResourceAction;
	private iiiaction m_SaveAllActn;
		
	private boolean m_bShowUseBtn = true;

	protected ILSModel m_ILSModel;
	private ILSListener m_ILSListener;

	private boolean m_bStaleParent = false;
	private boolean m_bStaleLink = false;
	
	private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

	/**
	 * Deferred with invokeLater so it runs after the current event has been handled. It does
	 * nothing if a row is already selected; otherwise it tries the linked record, then row 0.
	 */
	private void highlightRow()
	{
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{	
					int row = m_Table.getSelectedRow();							

					//if nothing has been selected (i.e. we didn't come from auto-selecting), highlight the linked record
					if (row < 0)
					{						
						if( getLinkedRecord() != null ){ 
							RecordID linkID = getLinkedRecord().getRecordID();
							highlightRecordID( linkID );
						}
						//if nothing still selected, select first row
						if( m_Table.getSelectedRow() < 0 ){ 
							highlightRow( 0 );
						}
					}

				}
			}
		);
	}

	// accepts array of recordIDs and highlights them, if present in the summary
	public void highlightRecordIDs( RecordID[] recordIDs )
	{
		m_Table.clearSelection();
		for( int i = 0; i < recordIDs.length; i++ )
		{
			// getRow gives the row across all pages; getRelativeRow maps it to a row of the shown
			// table. An ID with no row there is skipped instead of failing
			// addRowSelectionInterval.
			int nRow = m_DataModel.getRow( recordIDs[i] );
			int tableRow = m_DataModel.getRelativeRow(nRow);
			// skip records whose row is not in the table
			if( tableRow < 0 || tableRow >=  m_Table.getRowCount()) continue;
			// In the web skin the page is switched to each matched record's page before that
			// record is selected.
			if (AppContext.isWebSkin())
			{
				pagingPanel.setPage(m_DataModel.getPageNumberForActualRow(nRow));
			}
			m_Table.addRowSelectionInterval( tableRow, tableRow );
		}
	}

	// just highlight the given record
	public void highlightRecordID( RecordID id )
	{
		// Which summary is shown is decided by which model the table holds. The checks run in
		// order, so a later match overrides an earlier one. Type 0 is the plain record summary in
		// m_DataModel.
		TableModel tm = m_Table.getModel();
		int summaryType = 0;
		if (m_HoldSummary != null && m_HoldSummary.getModel().equals(tm))
			summaryType = 1;
		if (m_ERMLinkSummary != null && m_ERMLinkSummary.getModel().equals(tm))
			summaryType = 2;
		if (m_PRSummary != null && m_PRSummary.getDataModel().equals(tm))
			summaryType = 3;

		int nRow = -1;
		switch (summaryType)
		{
			case 1:
				nRow = m_HoldSummary.findRecord( id );
				break;
			case 2:
				nRow = m_ERMLinkSummary.getRow( id );
				break;
			case 3:
				nRow = m_PRSummary.getRow( id );
				break;
			default:
				nRow = m_DataModel.getRow( id );
				break;
		}
		
		// A record with a negative number that no summary row holds cannot be highlighted.
		if( (id.getRecordNumber() < 0) &&  (nRow < 0) )
		{
			return;
		}

		if (m_Table.getSelectedRow() >= 0)
		{
			RecordID[] selectedIDs;
			switch (summaryType)
			{
				case 1:
					selectedIDs = new RecordID[1];
					selectedIDs[0] = m_HoldSummary.getRecordAt(m_Table.getSelectedRow());
					break;
				case 2:
					selectedIDs = new RecordID[1];
					selectedIDs[0] = m_ERMLinkSummary.getRecordIDAt(m_Table.getSelectedRow());
					break;
				case 3:
					selectedIDs = new RecordID[1];
					selectedIDs[0] = m_PRSummary.getRecordIDAt(m_Table.getSelectedRow());
					break;
				default:
					{
					int[] selectedRows =m_Table.getSelectedRows();
					selectedIDs = m_DataModel.getRecordIDs(selectedRows);
					break;
					}
			}
			// If exactly this record is already the only selection, the selection is left
			// untouched.
			if (selectedIDs.length == 1 && selectedIDs[0].equals(id))
			{
				return;
			}
		}

		m_Table.clearSelection();

		// The table model must be a PaginatedTableModel here; a ClassCastException follows
		// otherwise.
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int tableRow = model.getRelativeRow(nRow);
		if (AppContext.isWebSkin())
		{
			pagingPanel.setPage(model.getPageNumberForActualRow(nRow));
		}

		if (tableRow >= 0 && tableRow < m_Table.getRowCount())
			m_Table.addRowSelectionInterval(tableRow, tableRow);
	}


	/**
     * hasNextSummaryRecord -- tells you whether there's a possible record to select
	 * @return true if there's a record to next select.  The definition of this is that there
	 * is another in-scope record after the selected one in the summary.  The current record may
	 * be in-scope, but one after it must also be in scope.
     **/
	public boolean hasNextSummaryRecord( )
	{
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int nRows = model.getActualRowCount();
		int nRow = m_Table.getSelectedRow();

		// No selection or a single row means nothing can follow. For example, with 5 rows and row
		// 2 selected, rows 3 and 4 are tested.
		if (nRows == 1 || nRow < 0)
			return false;
		
		while (++nRow < nRows && nRow >= 0)
		{
			RecordID recID = getRecordID( nRow );
			// The scan stops at the first row without a RecordID; later rows are not looked at.
			if (recID == null)
				return false;
			if (recID.isWithinAcctUnit())
				return true;
		}

		return false;
	}

	/**
	 * submitNextSummaryRecord -- go to next in-scope record in this summary (following in the
	 * list).  If no one is selected, we'll just select the first in-scope record.
	 * @return true if an in-scope record was selected.
	 */
	public boolean submitNextSummaryRecord( )
	{
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int nRows = model.getActualRowCount();
		int nRow = m_Table.getSelectedRow();
		
		// With no selection getSelectedRow is -1, so the scan starts at row 0 and picks the first
		// in-scope record.
		while (++nRow < nRows && nRow >= 0)
		{
			RecordID recID = getRecordID( nRow );
			if (recID == null)
				return false;
			if (recID.isWithinAcctUnit())
			{
				highlightRow( nRow );
				return true;
			}
		}

		return false;
	}

	/**
	 * hasPrevSummaryRecord -- tells you whether there's a possible record to select
	 * @return true if there's a record to previous select.  The definition of this is that there
	 * is another in-scope record before this one in the summary.  The current record may
	 * be in-scope, but one before it must also be in scope.
	 */
	public boolean hasPrevSummaryRecord( )
	{
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int nRows = model.getActualRowCount();
		int nRow = m_Table.getSelectedRow();

		if (nRows == 1)
			return false;
		
		// No separate no-selection test is needed: -1 becomes -2 and fails nRow >= 0. With row 3
		// selected, rows 2, 1 and 0 are tested.
		while (--nRow < nRows && nRow >= 0)
		{
			RecordID recID = getRecordID( nRow );
			if (recID == null)
				return false;
			if (recID.isWithinAcctUnit())
				return true;
		}

		return false;
	}

	/**
	 * submitPrevSummaryRecord -- go to previous in-scope record in this summary (before in the
	 * list).
	 * @return true if an in-scope record was selected.
	 */
	public boolean submitPrevSummaryRecord( )
	{
		PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
		int nRows = model.getActualRowCount();
		int nRow = m_Table.getSelectedRow();
		
		// With no selection the start index is -2, so nothing is selected and false is returned.
		while (--nRow < nRows && nRow >= 0)
		{
			RecordID recID = getRecordID( nRow );
			if (recID == null)
				return false;
			if (recID.isWithinAcctUnit())
			{
				highlightRow( nRow );
				return true;
			}
		}

		return false;
	}

	/**
	 * fireAutoSelectEvents
	 * Automatically select this record, if appropriate.  Tests for multiple
	 * records (eg. call numbers), and no records.
	 * If there is one record then we select that one.
	 *
	 * Note: for checkin cards, when the DEFAULT_TO_CHECKIN_CARD_TAB option is on,
	 * only current cards are considered.
	 *
	 * @return true if we got the record, false otherwise
	 */
	private boolean fireAutoSelectEvents()
	{
		// The model is rebuilt before scanning, so rows reflect the current parent and link.
		initDataModel(true);

		int nStatus = m_DataModel.getCheckinStatusColumn();
		// The checkin rules apply only when the model has a status column past column 0.
		if (getLinkType() == RecordType.CHECKIN && nStatus > 0)
		{
			RecordID id = null;
			loginOptions opts = optionscache.getInstance();
			boolean default_to_checkin_card_tab =
				opts.getBooleanValue(OptionKey.DEFAULT_TO_CHECKIN_CARD_TAB, true);

			for (int i = 0; i < m_DataModel.getVector().size(); i++)
			{
				if (m_DataModel.rowIsWithinAcctUnit( i ) && m_DataModel.rowIsWithinScope( i ))
				{
					String sStatus = (String) m_DataModel.getActualValueAt( i, nStatus);
					if (default_to_checkin_card_tab && sStatus.compareTo(milserconst.CARD_STATUS_CURRENT_STR) != 0)
						continue;
					// Auto-select needs exactly one qualifying record; a second one cancels it.
					if (id != null)
						return false;
					id = m_DataModel.getRecordID( i );

					// in claims mode the first matching card is taken
					if (id != null && m_ILSModel.getDefaultProgramMode().equals("milclaim"))
					{
						break;
					}
				}
			}
			if (id != null)
			{
				submitRecordID(id);
				return true;
			}
			return false;
		}
		else
		{
			// stop looking if we find another record, within scope
			RecordID id = null;

			for (int i = 0; i < m_DataModel.getVector().size(); i++)
			{
				if (m_DataModel.rowIsWithinAcctUnit( i ) && m_DataModel.rowIsWithinScope( i ))
				{
					// A second in-scope record means the choice is ambiguous, so nothing is
					// submitted.
					if (id != null)
						return false;
					id = m_DataModel.getRecordID( i );
				}
			}

			if (id != null)
			{
				submitRecordID(id);
				return true;
			}
			return false;
		}
	}

	/**
	 * ilsModel must not be null: the listener is added to it below. The listener from an earlier
	 * call is removed from the old model first, so it is not left on both.
	 */
	public void setModel( ILSModel ilsModel )
	{
		if (ilsModel != null)
		{
			if (m_ILSListener != null)
				m_ILSModel.removeILSListener(m_ILSListener);
		}

		m_ILSModel = ilsModel;
		if (m_ILSListener == null)
		{
			// Created once and reused for every model this panel is given.
			m_ILSListener = new ILSListener()
			{
				public void ILSAction( ILSEvent e )
				{
					switch (e.getId())
					{
						case 10:

							doParentRecordChanged();
							break;

						case 31:

							doCurrentLinkChanged( e );
							break;
						case 11:

							doParentRecordDataChanged();
							break;
						case 20:

							doChildRecordChanged();
							break;
						case 21:

							doChildRecordDataChanged(e);
							break;
						default:
							break;
					}
				}
			};
		}
		m_ILSModel.addILSListener(m_ILSListener);
		if (m_HoldSummary != null)
			m_HoldSummary.setModel( m_ILSModel );
		
		if (m_ERMLinkSummary != null)
			m_ERMLinkSummary.setModel( m_ILSModel );
		
		if (m_PRSummary != null)
			m_PRSummary.setModel( m_ILSModel );

		if (addRelatedResourceAction != null) {
			addRelatedResourceAction.setModel( m_ILSModel );
		}

		// Both flags are set so initDataModel reloads parent and link data from the new model.
		m_bStaleParent = true;
		m_bStaleLink = true;
		initDataModel();
	}


	// the way the link is set.  First the record is gotten, then
	// it is set.

	/**
	 *  Set the linked record for the specified id.  New records have
	 *  temporary record-ids, so they are looked up among the parent's
	 *  new links instead of being read.
	 *
	 */
	private void setLinkedRecordID( RecordID id )
	{
		if( id == null ){ 
			setLinkedRecord( null );
			return;
		}

		// On the ERM links card the linked record is always cleared, whatever the id.
		if (m_CurrentCard.equals("erm_links_table"))
		{
			setLinkedRecord( null );
			return;
		}

        System.out.println("recsummarypanel: setLinkedRecordID " + id );
	
		// in the case in which the record hasn't changed, don't fire an event
        if( !isSameRecord( getLinkedRecord(), id ) ){ 

            // If no new link of the parent matches the temporary id, the linked record is left as
            // it was.
            if( RecordUtils.isNewRecord( id ) )
            {
				RecordLink[] newLinks = LinkUtils.getNewLinks(getParentRecord());
				int len = newLinks.length;
				for (int i=0; i<len; i++)
				{
					if (id.equals(newLinks[i].getRecordID()))
					{
						setLinkedRecord( (WorkRec.Child) newLinks[i].getRecord() );
						return;
					}
				}
			}
			else
			{
				// A record already in use is reused when it is a WorkRec.Child; otherwise it is
				// read. Either way it is loaded before it becomes the linked record.
				WorkRec rec = m_ILSModel.getRecordInUse( id );

				// the record in use may not be a WorkRec.Child; in that case
				// read the record instead of casting it
				WorkRec.Child lrec =  rec instanceof WorkRec.Child ? (WorkRec.Child)rec :
													(WorkRec.Child)WorkRec.getRecord( this, id, RecordOp.READ);

				(lrec).load();
				setLinkedRecord( lrec );
			}
		}
	}



	// pass the record to the model only if it differs from the current linked record
	public void setLinkedRecord( WorkRec.Child linkedRec )
	{

		boolean isSame = isSameRecord( getLinkedRecord(), linkedRec );

		if( !isSame )
			m_ILSModel.setLinkedRecord( linkedRec );
	}

	/*
	 * Reload the hold summary, or reload the record summary when a volume record changed.
	 */
	private void doChildRecordDataChanged(ILSEvent e)
	{
		System.out.println("recsummarypanel:doChildRecordDataChanged");

		// The hold summary is reloaded on any child data change. The record summary is reloaded
		// only for volume records, and never in a DCB system.
		if (m_CurrentCard.equals("hold_table"))
		{
			reloadHoldSummary();
		}

		if (!m_bIsDCB && m_CurrentCard.equals("record_table") )
		{
			if (e.getRecord() != null && e.getRecord().getRecordType() == RecordType.VOLUME)
				reloadSummary();
		}

	}

	private void doChildRecordChanged()
	{
		System.out.println("recsummarypanel:doChildRecordChanged");

		m_bStaleLink = true;
		// The cache entry of the old linked record is cleared before the rebuild, so its stale
		// data is not shown.
		clearRecordCache( getLinkedRecord() );
		initDataModel();
	}

	private void doParentRecordDataChanged()
	{
		System.out.println("recsummarypanel:doParentRecordDataChanged");
		// Only marks the parent stale; the reload waits for the next initDataModel.
		m_bStaleParent = true;
	}

	private void doParentRecordChanged()
	{
		System.out.println("recsummarypanel:doParentRecordChanged");

		if (getParentRecord() != null)
		{
			// The summary types offered depend on the parent's record type.
			resetAvailableSummaryTypes(getParentRecord().getRecordType());

			if (getParentRecord().getStatusType() == RecordStatus.BUSY)
			{
				// disable "use bib" if the bib is busy
				m_bShowUseBtn = false;
			}
		}

		// The sort column is dropped before reloading for the new parent.
		m_DataModel.setSortedColumn(-1);

		m_bStaleParent = true;
		initDataModel(true);
	}

	// causes a passive selection, usually when navigating in to a different
	// screen, as if by pressing the 'submit' button.
	public boolean autoSelect()
	{
		if (getRowCount() == 0)
		{
			// nothing loaded yet, repack the table first
			repackTable();
		}

		// When no single record qualifies, the initial-traverse flag is set and row 0 is
		// highlighted instead.
		if (fireAutoSelectEvents())
			return true;

		// No single record could be auto-selected: mark the initial traverse
		// and highlight the first row instead.
		m_bInitTraverse = true;

		highlightRow( 0 );
		return false;
	}

	public RecordType getLinkType()
	{
		return m_ILSModel.getSummaryType().getRecordType();
	}

	public void setLinkType(RecordType rectype)
	{
		m_ILSModel.setCurrentLinkType(rectype);
	}


	public void submitRecordID( RecordID id )
	{
		RecordType linkType = m_ILSModel.getCurrentLinkType();
		// ERM record types open in a separate record dialog, with orders and checkin records
		// defaulting to the edit tab. The record is closed after the dialog returns, and this
		// panel's linked record is not changed.
		if (linkType == RecordType.ERM_ORDER || linkType == RecordType.ERM_HOLDING || linkType == RecordType.ERM)
		{
			if (id != null)
			{
				WorkRec rec = WorkRec.getRecord(this,id, RecordOp.READ);
				ShowRecord sr = new ShowRecord();
				ILSModel model = sr.getILSModel();
				model.setDefaultTab(RecordType.ORDER, tabpanel.EDIT_RECORD);
				model.setDefaultTab(RecordType.CHECKIN, tabpanel.EDIT_RECORD);
				sr.showDialog(this,rec);
				rec.close();
			}
		}
		else if (m_ILSModel.getParentRecord().getRecordID().getRecordType().equals(RecordType.ERM)
			&& SoftLink.isSoftLinkedToParent(id, m_ILSModel))
		{
			if (id != null)
			{
				WorkRec rec = WorkRec.getRecord(this,id, RecordOp.READ);
				ShowRecord sr = new ShowRecord();
				ILSModel model = sr.getILSModel();
				model.setDefaultTab(RecordType.ORDER, tabpanel.EDIT_RECORD);
				model.setDefaultTab(RecordType.CHECKIN, tabpanel.EDIT_RECORD);
				sr.showDialog(this,rec);
				rec.close();
			}
		}
		else
		{
			// Only records within the account unit are submitted. The linked record is set before
			// selectRecord and the event, so both see the new record.
			if (id != null && id.isWithinAcctUnit())
			{
				setLinkedRecordID( id );
				selectRecord( getLinkedRecord() );
				fireRecordEvent( new recordevent( this,0,getLinkedRecord() ) );
			}
		}

	}

	public void submitRecordID( RecordID id, Vector topics )
	{
		if (id != null && id.isWithinAcctUnit())
		{

			// The event carries the id and topics, not the linked record.
			selectRecordID( id );
			fireRecordEvent( new recordevent( this,0,id,topics ) );
		}
	}



	int getNumSelectedRows()
	{
		int[] rows = m_Table.getSelectedRows();
		return rows.length;
	}

	public void enableRelatedResourceBtns() {
		int selRowCnt = getNumSelectedRows();
		boolean hasSoftLink = false;
		WorkRec rec = getLinkedRecord();
		if (rec instanceof CheckinRecord) {
			// A checkin record with any ERM soft link can only have it removed; without one it can
			// only have one added.
			hasSoftLink = SoftLink.getLinkIDs(rec, RecordType.ERM).size()>0;
		}
		// Both buttons need exactly one selected row.
		m_AddRelatedResourceBtn.setEnabled(!hasSoftLink && selRowCnt == 1);
		m_RemoveRelatedResourceBtn.setEnabled(hasSoftLink && selRowCnt == 1);
	}

	// enable the buttons according to the selection and permissions
	private void setButtonsEnabled(boolean bEnabled)
	{
		user theUser = user.getCurrentUser();
		boolean bAcctUnit = true;

		RecordID id = getRecordID();
		RecordType rectype = m_summaryChooser.getSelectedType();
		// bAcctUnit is false when nothing is selected or any selected row is not usable.
		if (id == null) bAcctUnit = false;
		else if (m_DataModel.anyNotUsable(m_Table.getSelectedRows())) bAcctUnit = false;
		// The type of the selected record overrides the type chosen in the chooser.
		if (id != null) rectype = id.getRecordType();

		boolean bNotAllRecs = getLinkType() != RecordType.ALL;
		boolean bNewRecs = false;

		if (getParentRecord() != null)
		{
			bNewRecs = LinkUtils.getNewLinks(getParentRecord()).length > 0;
		}

		boolean bNewOrderInProgress = false;
		if (getParentRecord() != null)
		{
			RecordLink[] newOrders = LinkUtils.getNewLinks(getParentRecord(), RecordType.ORDER);
			if (newOrders.length > 0)
			{
				bNewOrderInProgress = true;
			}
		}

		updateCreateButtonText(rectype);

		m_summaryChooser.setEnabled(bEnabled && getParentRecord() != null);

		updateUseButton(rectype);
		m_UseBtn.setEnabled(bEnabled && canEnableUse(rectype));
		if (m_AddRelatedResourceBtn != null) enableRelatedResourceBtns();
		computil.changeJButton(m_UseBibBtn, getUseBibBtnText());

		/*
		 See if this summary really will allow you to use a bib on the parent
		*/
		boolean useERMEnabled = (bEnabled && m_bShowUseBtn
			&& m_ILSModel.isAllowSelectRectype(RecordType.ERM)
			&& getParentRecordType() == RecordType.ERM);

		boolean useBibEnabled = false;
		// The ERM use button takes precedence: use-bib is considered only when ERM use is off.
		if (!useERMEnabled)
			useBibEnabled = (bEnabled && m_bShowUseBtn
				&& m_ILSModel.isAllowSelectRectype(RecordType.BIB));


	  WorkRec.Parent parent = m_ILSModel.getParentRecord();

		/*
		Disable "use bib" when no record of the wanted rectype is attached
		to the parent.
		*/
		if (useBibEnabled
			&& m_ILSModel.getDisableUseBibOnAllSumWhenRecTypeNotAttachedToBibRecType() != null)
		{
			RecordType wantedRecType = m_ILSModel.getDisableUseBibOnAllSumWhenRecTypeNotAttachedToBibRecType();

			int nbrAttachedLinks = 0;

			if (parent != null)
			{
				if (RecordType.isStandard(wantedRecType))
				{
					nbrAttachedLinks = LinkUtils.getLinkCount(parent, wantedRecType);
				}
			}

			// A non-standard wanted type, or no parent, counts as zero links and disables use-bib.
			useBibEnabled = nbrAttachedLinks > 0;
		}


		/*
		See if we have to look and see if we should disable based on the number
		of items that are attached.
		*/
		if (useBibEnabled
			&& parent != null
			&& m_ILSModel.getDisableUseBibButtonWhenOnlyOneLinkRecType()
				== RecordType.ITEM
			&& m_UseBibBtn.isVisible())
		{
			int nbrAttachedLinks
				= LinkUtils.getLinkCount(parent, RecordType.ITEM);
			// Use-bib needs at least two item links, for example it is disabled when only one item
			// is attached. The rule applies only while the button is visible.
			useBibEnabled = nbrAttachedLinks > 1;
		}


		m_UseBibBtn.setEnabled(useBibEnabled || useERMEnabled);
		m_CancelNewRecordBtn.setEnabled((useBibEnabled || useERMEnabled) && m_CancelNewRecordBtn.isVisible());

		if (!m_bIsDCB)
		{
			RecordType selectedType = m_summaryChooser.getSelectedType();
			// Moving needs a specific summary type, no unsaved new links and more than one row.
			m_MoveBtn.setEnabled(bEnabled && !bNewRecs && bAcctUnit &&
								theUser.hasAuthorization(152) && selectedType != RecordType.ALL &&
								getRowCount() > 1);
		}

		m_ModifyGroup.setEnabled(bEnabled && rectype != null && pwrec.canEditRectype(rectype) &&
								getRowCount() > 0 && !isProgramParent() && m_Table.getSelectedRowCount() > 0);


		boolean enableExport = bEnabled && user.getCurrentUser().hasAuthorization( 273 );

		m_ExportRecord.setEnabled( enableExport );

		if (AppContext.isWebSkin()) {
			m_DownloadExportedRecords.setEnabled( enableExport && ExportRecord.getInstance( this ).isAnyRecordExported() );
		}

		// Without a record type, select and delete are off, Create uses the link type, and Modify
		// Group is turned off again after being set above.
		if (rectype == null)
		{
			m_SelectBtn.setEnabled(false);
			m_DeleteBtn.setEnabled(false);

			m_CreateBtn.setEnabled(bEnabled &&
							bNotAllRecs &&
							pwrec.canCreateRectype(getLinkType()) &&
							m_ILSModel.isAllowCreateRectype(getLinkType()));

			m_SaveAllActn.setEnabled(bEnabled && bNewRecs);
			m_ModifyGroup.setEnabled(false);
		}
		else if (rectype == RecordType.ORDER && bNewOrderInProgress)
		{
			m_SelectBtn.setEnabled(bEnabled && bAcctUnit & pwrec.canViewRectype(rectype));

			// Must set this in every branch of the if/else, so that no stale value
			// set elsewhere remains
			m_CreateBtn.setEnabled(false);

			m_DeleteBtn.setEnabled(bEnabled &&
							bAcctUnit &&
							pwrec.canDeleteRectype(rectype) &&
							m_ILSModel.isAllowDeleteRectype(getLinkType()));

			m_SaveAllActn.setEnabled((bEnabled && bNewRecs));
		}
		else
		{
			m_SelectBtn.setEnabled(bEnabled && bAcctUnit & pwrec.canViewRectype(rectype));

			m_CreateBtn.setEnabled(getParentRecord() != null &&
								bEnabled && bNotAllRecs && pwrec.canCreateRectype(rectype) &&
								m_ILSModel.isAllowCreateRectype(getLinkType()));

			m_DeleteBtn.setEnabled(bEnabled && bAcctUnit &&
							pwrec.canDeleteRectype(rectype) &&
							m_ILSModel.isAllowDeleteRectype(getLinkType()));

			m_SaveAllActn.setEnabled(bEnabled && bNewRecs);
		}
	}

	private void updateCreateButtonText(RecordType rectype)
	{
		String display = rectype != null ? rectype.getTitleDisplay() : null;
		String label = milstring.getInstance().format("Attach &New %0", display);
		computil.changeJButton(m_CreateBtn, label);
	}

    public void selectRecordID( RecordID id )
	{
		setLinkedRecordID( id );
		setButtonsEnabled(true);
		fireRecordEvent( new recordevent( this,3,getLinkedRecord() ) );
	}


	protected WorkRec getRecord(int row)
	{
		return getRecord(row, RecordOp.READ);
	}

	protected WorkRec getRecord(int row, RecordOp op)
	{
		WorkRec rec = null;

		if (m_CurrentCard.equals("record_table"))
		{
			// Row is an index into the sorted vector, counted across all pages.
			List records = m_DataModel.getSortedVector();
			if (row >= 0 && row < m_DataModel.getActualRowCount())
			{
				Object o = records.get(row);
				// Stored records are passed through RecordUtils.cloneRecord instead of being
				// returned directly. Stored IDs are read with the given op.
				if (o instanceof WorkRec)
					rec = RecordUtils.cloneRecord((WorkRec)o, this);
				else if (o instanceof RecordID)
					rec = WorkRec.getRecord(this, (RecordID)o, op);
				else
					System.err.println("getRecord(): unknown object " + o);
			}
		}
		else if (m_CurrentCard.equals("hold_table")
			|| m_CurrentCard.equals("program_reg_table"))
		{
			RecordID id = getRecordID(row);
			if (id != null)
				rec = WorkRec.getRecord(this, id, op);
			else
				System.err.println("getRecord(): no recid at " + row);
		}
		else
		{
			System.err.println("getRecord(): unknown card " + m_CurrentCard);
		}
		// Null for a row out of range, a missing id or an unknown card.
		return rec;
	}

}
