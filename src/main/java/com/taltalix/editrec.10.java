package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordOp;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.AuthorityRecord;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class editrec extends tabpanel 
	implements ActionListener, recordlistener, ChangeListener, editorlistener, WindowListener, KeyListener, RecordVerifier.Handler, PropertyChangeListener, iiieventlistener, UndoableEditListener, SpiffySpineLabelDataProvider
{
	private boolean m_bNoUseThisButton=false;
	private boolean m_bFromToolbar=false;
	public static milstring m_String = milstring.getInstance();
	private iiiaction m_SaveAction = new SaveRecordAction();
	private DeleteRecordAction m_DeleteAction;
	private RecordAction m_linkItemsToHoldingActn, m_createItemsActn, m_linkItemsToVolumeActn;
	ILSModel m_ILSModel = new ILSModel();
	
	//----------------------------------- editor
	private static editrecpanel m_PrintingPanel;
	private iiiaction m_UndoActn, m_RedoActn;
	public JCheckBox m_printPOCheckBox;
	private editrecpanel m_EditRecPanel;
	private JButton m_ClaimBtn, m_CancelOrderBtn, m_UpdateClaimFieldBtn;
	private boolean m_bOrderCancelled=false;
	boolean m_bSave=true;
	private int m_nMode;
	
	private int m_nState;
	
	private newrecwizard m_Wizard;								
	private UndoManager m_UndoManager;
	private boolean m_bShowPrintActn=true;
	private user m_savedUser;
	private boolean m_bOverlayPerformed = false;	
	private DefaultNavigationFilter m_NavigationFilter;
	private boolean m_bCancelRecordCreation=false;

	public void setShowPrintActn(boolean bVal) {m_bShowPrintActn = bVal;}
	public void setSelectModeNoUseThisBtn(boolean bVal){m_bNoUseThisButton=bVal;}

	public void setBackToReadOnly()
	{
		WorkRec rec = getRecord();
		// With no record, or one that no longer exists, the saved user is not restored.
		if (rec == null || !RecordUtils.recordExists(rec)) {return;}
		
		// Only modes 0 and 1 free the record and drop back to read-only.
		if (m_nMode==1 || m_nMode==0)
		{
			m_nState = 0;
			
			RecordUtils.freeRecord(rec);
			m_EditRecPanel.setEditable(false);
			setTitle();
			setToolbar();
		}		
		restoreSavedUser();
	}
	// for order records, disable print PO when the status is "1", else enable it
 	private void enabledPrintPO()
	{
		WorkRec rec = getRecord();
		if (rec==null)
			return;
			
		if (rec.getRecordType()==RecordType.ORDER && m_printPOCheckBox.isVisible())
		{
			String sStatus = FieldUtils.getContent(rec, "20");
			if (sStatus.equals("1"))
			{
				// Unchecked as well as disabled so a status 1 order cannot keep print PO selected.
				m_printPOCheckBox.setSelected(false);
				m_printPOCheckBox.setEnabled(false);
			}
			else
				m_printPOCheckBox.setEnabled(true);
		}
	}
	
	private void refreshUndoRedo()
	{
		if( m_UndoActn != null )	m_UndoActn.setEnabled(m_UndoManager.canUndo());
		if( m_RedoActn != null )	m_RedoActn.setEnabled(m_UndoManager.canRedo());
			
		RecordID recID = getRecordID();
		
		// The save button is also enabled for a new record, even without an edit.
		boolean enable = (m_nMode == 3) || m_UndoManager.canUndo() || m_UndoManager.canRedo()
		                 || (recID != null && RecordUtils.isNewRecord(recID)) || m_bOverlayPerformed;
		m_SaveAction.setEnabled(enable);
	}

	public boolean browseSaveRec()
	{
		WorkRec rec = getRecord();	
		if (rec instanceof OrderRecord && recordsHaveChanged())
		{
			int result = getOrderSaveConfirmation((OrderRecord)rec, true);
			// Result 1 reports success but leaves the undo history and Save state untouched; any
			// result other than 1 or 2 falls through to discard the edits.
			if (result == 1)
				return true;
			else if (result == 2)
				return false;
		}
			
		m_UndoManager.discardAllEdits();
		m_SaveAction.setEnabled(false);
		setLastUpdatedDate();
		m_printPOCheckBox.setSelected(false);
		updateDefaultWorkrec();
		fireRecordEvent(new recordevent(this, 0));	
		return true;
	}
	
	private boolean isValidRoutPriority()
	{
		final WorkRec rec = getRecord();
		final String sPriority = FieldUtils.getContent(rec, 'p');
		int nPriority;
		try {
			nPriority = Integer.parseInt(sPriority);
		} catch (NumberFormatException e) {
			nPriority = -1;
		}
		// Accepts 0 through 255 inclusive: "255" passes, while "256", "-3" and non-numeric text,
		// which becomes -1, fail.
		return (nPriority >= 0 && nPriority <= 255);
	}

	private void showInvalidRoutPriorityDialog()
	{
		final milmsgbox mb = new milmsgbox("Error Creating Record");
		mb.addMessage(m_String.getString("Invalid priority.  Priority must be a number between 0 and 255."));
		mb.addMessage(m_String.getString("Please try again."));
		mb.showDialog(this);
	}	

	/**
	*  Process a SAVE RECORD event.
	*/
	public void doSave()
	{
		doSave(true);
	}
	
	public void doSave(boolean bPromptForOrderRec)
	{
		m_EditRecPanel.stopEditing();	
		WorkRec rec = getRecord();
		m_bSave = true;
		if (rec.getRecordType() == RecordType.VOLUME) {
			boolean isHasNotEmptyVarField = false;
			
			final List varFields = FieldSelector.getVarFields().getVarFields(rec);
			for (final Iterator field = varFields.iterator(); field.hasNext();) {
				final VarField varField = (VarField) field.next();
				// Only a v field with more than two characters of text counts, so "ab" is treated
				// as empty; without one the volume is refused and m_bSave is false.
				if (String.valueOf(varField.getTag()).equals("v") && varField.getText().length() > 2) {
					isHasNotEmptyVarField = true;
					break;
				}
			}
			if (!isHasNotEmptyVarField) {
				m_bSave = false;
				final milmsgbox mb = new milmsgbox("Error Saving Record");
				mb.addMessage(milstring.getInstance().getString("The record cannot be saved."));
				mb.showDialog(this);
				return;
			}
		}
		// Record these document properties so they can be restored after the save
		final boolean tempUpdateType;
		final boolean tempRetrievalMode;
		final boolean tempInnauthMode;
		final String tempServerName;
		// Captured before sorting, saving and reloading touch the document. A missing property
		// counts as false, or "" for the server name.
		tempUpdateType=rec.getDocument().getProperty("update_type")==null?false:(Boolean)rec.getDocument().getProperty("update_type");
		tempRetrievalMode=rec.getDocument().getProperty("remote_mode")==null?false:(Boolean)rec.getDocument().getProperty("remote_mode");
		tempInnauthMode=rec.getDocument().getProperty("innauth_mode")==null?false:(Boolean)rec.getDocument().getProperty("innauth_mode");
		tempServerName=rec.getDocument().getProperty("server_name")==null?"":(String)rec.getDocument().getProperty("server_name");
		System.out.println("updateType = " + tempUpdateType);
		System.out.println("remoteMode = " + tempRetrievalMode);
		System.out.println("innauth_mode = " + tempInnauthMode);
		System.out.println("serverName = " + tempServerName);
		m_ILSModel.setRemoteMode(tempRetrievalMode);
		if (rec instanceof OrderRecord && recordsHaveChanged() && bPromptForOrderRec)
		{
			// Any answer other than 0 abandons the save before editing is stopped.
			if (getOrderSaveConfirmation((OrderRecord)rec, false) != 0)
				return;
		}
		
		doSaveStopEditing();

		if (m_nMode == 4) {
			// In preview mode "Save" only stops editing
			fireRecordEvent(new recordevent(this, 0));	
			return;
		}
		
		// This check comes before sorting, so an invalid priority leaves the record unsorted and
		// still being edited.
		if (rec.getRecordType() == RecordType.ROUTING && !isValidRoutPriority())
		{
			showInvalidRoutPriorityDialog();
			return;
		}	
		
		boolean savedNewRecord = false;
		
		// Sorting reorders the fields, so the caret is saved here and put back only if it still
		// falls inside the sorted document.
		int caretPosition = m_EditRecPanel.getCaretPosition();
		m_EditRecPanel.setSorting(true);
		RecordUtils.sortRecord(rec);
		m_EditRecPanel.setSorting(false);    
		if (caretPosition < rec.getDocument().getLength()){
			m_EditRecPanel.setCaretPosition(caretPosition);
		}
		
		m_NavigationFilter.refreshWorkRecInfo(rec);		
		
		updateFrameTitle();

		if ((tempRetrievalMode || tempInnauthMode) && rec.getRecordType() == RecordType.AUTHORITY && RecordUtils.isNewRecord(rec))
		{
			if (!(((AuthorityRecord)rec).setAuthorityType(this)))
			{
				fireRecordEvent(new recordevent(this, 15));
				return;
			}
		}

		// Mode 3 never writes the record here; it validates and hands the record on with event 7.
		if (m_nMode == 3) 
		{
			if (validateRecord(rec))
				fireRecordEvent(new recordevent(this, 7, getRecord()));
			return;
		}
		
		if (RecordUtils.isNewRecord(rec))		// have never been saved to disk
		{
			// The mode is set to 1 before the write when this user cannot edit the record.
			if (!pwrec.canEditRecord(rec))
				setMode(1);
				
			if( updateRecords() )
			{
				if (rec instanceof WorkRec.Parent)
				{				
					updateTitle();					
					WindowUtils.updateWindowMenus(ShowRecord.getFrames());
				}
				else if (rec instanceof WorkRec.Child)
				{
					if (m_ILSModel != null)
					{				
						m_ILSModel.fireLinkedStateChanged();					
						WindowUtils.updateWindowMenus(ShowRecord.getFrames());
					}
				}
				if (m_ILSModel != null)
				{
					m_ILSModel.fireParentStateChanged();					
				}	
				fireRecordEvent(new recordevent(this,(m_ILSModel != null && m_ILSModel.isOnFly() ?
					13 :
					0), getRecord()));
				savedNewRecord = true;
			}
			else if (m_bCancelRecordCreation)
				return;
		}
		else
		{	
			if (updateRecords())
			{
				m_bSave = true;
				// The saved record is reloaded before the order and checkin steps, which then act
				// on the stored copy.
				rec.load(true);  

				if (rec instanceof OrderRecord) {
					orderCancelBibSuppress();
				}

				if (rec instanceof CheckinRecord)
					rec.prepareForEditor();

				setBackToReadOnly();
				if (m_ILSModel != null)
				{				
					m_ILSModel.fireLinkedStateChanged();					
				}

				setLastUpdatedDate();
				fireRecordEvent(new recordevent(this, 0, getRecord()));
			}
			else
			{
				m_bSave = false;
				fireRecordEvent(new recordevent(this, 15));
			}
		}
			
		// This runs after a failed save too, so the editor keeps its caret and focus.
		if(caretPosition <= rec.getDocument().getLength()){
			m_EditRecPanel.setCaretPosition(caretPosition);
		}
		
		m_EditRecPanel.requestFocus();

		m_printPOCheckBox.setSelected(false);
		
		// restore the document properties recorded before the save
		if (!savedNewRecord) {
			getRecord().getDocument().putProperty("update_type", new Boolean(tempUpdateType));
			getRecord().getDocument().putProperty("remote_mode", new Boolean(tempRetrievalMode));
			getRecord().getDocument().putProperty("innauth_mode", new Boolean(tempInnauthMode));
			getRecord().getDocument().putProperty("server_name", new String(tempServerName));
		}
		updateActions();
		if (savedNewRecord) {
			setLastUpdatedDate();
			// after a new record is saved, start the follow-up action for it if one is enabled
			if (rec instanceof CheckinRecord && CheckinRecord.supportsMonoHoldings()){
				// If the link action is enabled but CREATE_CARD is set, nothing runs: the create
				// items action is tried only when the link action is missing or disabled.
				if (m_linkItemsToHoldingActn != null && m_linkItemsToHoldingActn.isEnabled()){
					loginOptions opts = optionscache.getInstance();
					if (!opts.getBooleanValue(OptionKey.CREATE_CARD))	
						//fire off a link items to holdings
						m_linkItemsToHoldingActn.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,""));
				} else if (m_createItemsActn != null && m_createItemsActn.isEnabled()){
					m_createItemsActn.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,""));
				} 
			} else if (rec instanceof VolumeRecord){
				if (m_linkItemsToVolumeActn != null && m_linkItemsToVolumeActn.isEnabled()){
					m_linkItemsToVolumeActn.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,""));
				}
			}
		}
	}
	
	
	/**
	*  Set the delete record flag on the delete action
	*/
	public void setDeleteRecord(boolean b)
	{
		if( m_DeleteAction != null )
			m_DeleteAction.setDeleteRecord(b);
	}

	/**
	*  Process a CANCEL event.   Cancels an update.
	*/
	public boolean doCancel()
	{
		int result = -1;
		
		// Mode 3 or an open wizard asks to quit instead of going through quitRecords; 0 means
		// quit.
		if (m_nMode == 3 || m_Wizard != null)
		{
			if (getQuitConfirmation() == 0)
			{	
				disposeWizard();
				System.out.println("fire wizard cancel");
				fireRecordEvent(new recordevent(this, 27, getRecord()));

				return true;
			}
			else
				return false;
		}
		
		result = quitRecords(this);
		if (result != -1)
		{
			if (result == 0)
			{
				setBackToReadOnly();
				if (getRecord() != null )
				{
					// A fresh READ copy is loaded so the unsaved edits are dropped from the
					// display.
					WorkRec rec = WorkRec.getRecord(this, getRecord().getRecordID(), RecordOp.READ);
					rec.load();
					setRecord(rec);
				}
				else
					setRecord((WorkRec)null);
			}
			else
			{
				setBackToReadOnly();
			}
			
			return true;
		}
		else
		{
			m_EditRecPanel.requestFocus();
			return false;
		}					
	}
	
	private boolean getEditAuthorization()
	{
		Record rec = getRecord();
		RecordType rectype = rec != null ? rec.getRecordType() : null;
		
		Set funcs = authfunc.buildEditRecordAuthorizationsList(rectype);
		
		user theUser = user.getCurrentUser();
		user validUser = theUser.getAuthorization(funcs, this);
		
		if (validUser == null)
		{
		    return false;
		}

		// The caller is cloned so that, when the authorization dialog returns a different user,
		// the original can be put back by restoreSavedUser. If it returns the same user, nothing
		// is kept.
		m_savedUser = (user)theUser.clone();
		
		if (m_savedUser.equals(validUser))
		    m_savedUser = null;
		else
		    user.setCurrentUser(validUser); // make sure the user is changed...
		
		return true;
	}
	
	private void restoreSavedUser()
	{
		if (m_savedUser != null )
		{
		    user.setCurrentUser(m_savedUser);
		    m_savedUser = null;
		}
	}
	
	public void doEdit()
	{
		if (!getEditAuthorization())
		    return;
		
		WorkRec rec = getRecord();		
		// If the record cannot be marked busy, the editor stays in view state and only the message
		// is shown.
		if( !RecordUtils.busyRecord(rec) )
		{
			milmsgbox mb = new milmsgbox("Record In Use By The System");
			mb.addMessage(m_String.format("The record %0 is in use by the system.", rec.getRecordName()));
			mb.showDialog(this);
		}
		else
		{
			m_nState = 1;
			setEditorRecord(rec);
			setDispFlds();
			m_EditRecPanel.setEditable(true);	
			setToolbar();
			setTitle();
			updateStatusBar();
			
			// Save is enabled at once when the record already carries changes, since no undoable
			// edit may follow.
			if (AppContext.getAppContext().getProgramName().equals("milprog") && rec.hasBeenChanged())
			{
				m_SaveAction.setEnabled(true);				
			}
			
			fireRecordEvent(new recordevent(this, 5));
		}
		m_EditRecPanel.requestFocus();
	}
		
	private void doViewRecord()
	{
		WorkRec rec = getRecord();
		m_nState = 0;
		setEditorRecord(rec);
		setDispFlds(true);
		m_EditRecPanel.setEditable(false);
		setToolbar();
		setTitle();
		m_EditRecPanel.requestFocus();
	}
			
	private void doUndo()
	{
		m_UndoManager.undo();
		refreshUndoRedo();
	}
		
	private void doRedo()
	{
		m_UndoManager.redo();
		refreshUndoRedo();
	}
		
	private void doFinancialPanel()
	{ 
		WorkRec rec = getRecord();
		if( !(rec instanceof OrderRecord) )
			return; 
			
		OrderRecord orec = (OrderRecord)rec;
		milmsgbox m = new milmsgbox("Financial Report", 5 );
		m.addOptButton("&OK");
		orderfinancialpanel ofp = new orderfinancialpanel(orec, m_printPOCheckBox.isSelected());
		m.setInitFocusButton( 0 );
		m.addObjElement(ofp);
		m.showDialog(this);
	}
		
		
		
		
		//----------------------------------------------- printing
		
	public milprintable getPrintable()
	{
	    return m_EditRecPanel.getPrintable();
	}
                        
		/**
		*  Prints the record. A child record with a parent is printed
		*  together with its parent record.
		*/
	@Override
	public boolean print()
	{
		boolean result = false;
		RecordID recID = getRecordID();
		WorkRec rec = getRecord();

		if (recID == null)
			return false;

		if (rec == null)
			return false;

		// See if this record has a parent
		if( rec instanceof WorkRec.Child)
		{
			RecordID parentID = ((WorkRec.Child)rec).getParentID();
			
			// If the parent ID is null, then just print this record.
			if( parentID == null)
			{
				result = m_EditRecPanel.print();
			}
			else
			{
				WorkRec parentRec = WorkRec.getRecord(this,parentID, RecordOp.READ);
				parentRec.load();
				
				// The parent panel is one static instance shared by every editor, created once and
				// reused, so setting its record and printing are done under one lock.
				synchronized( getClass() )
				{
					if( m_PrintingPanel == null)
					{
						m_PrintingPanel = new editrecpanel();
						m_PrintingPanel.pack();
					}
					
					m_PrintingPanel.setRecord(parentRec);
					result = m_EditRecPanel.printAttach(m_PrintingPanel);
				}
			}
			
		}
		else
		{
			result = m_EditRecPanel.print();
		}
		
		m_EditRecPanel.requestFocus();
		return result;
	}
		
	private void doSelect(boolean force)
	{
		// && binds tighter than ||, so the record is selected at once when not in edit state, or
		// when not forced and the mode is not 0. Only a forced or mode 0 select in edit state asks
		// to quit first.
		if (!force && m_nMode != 0 || m_nState != 1) // not in edit state: select current record
			fireRecordEvent(new recordevent(this, 13, getRecord()));
		else  
		{
			m_UndoManager.discardAllEdits();
			int result = quitRecords(this);
			if (result != -1) {
				fireRecordEvent(new recordevent(this, 13, getRecord()));
			}
		}
	}
// ---------------------------------------------ONFLY
	      private void doCancelNewRecordCreation() 
		  {
			   // Only edit state in mode 0 asks to quit first; otherwise event 40 fires directly.
			   if (m_nMode == 0 && m_nState == 1)
			{
			    m_UndoManager.discardAllEdits();
			    int result = quitRecords(this);
				
			    if (result != -1)
			    {
					fireRecordEvent(new recordevent(this, 40, getRecord()));
			    }
			}
			else
			{
				fireRecordEvent(new recordevent(this, 40, getRecord()));
			}
			}
//-----------------------------------------------				   
	
	private void doPrintMonoLabel()
	{
		WorkRec rec, brec;
		
		rec = getRecord();
		brec = m_ILSModel.getParentRecord();
		
		// A label is printed only for an item whose parent is a bib record.
		if (brec == null || rec == null)
		{
			return;
		}
		
		if (rec instanceof ItemRecord && brec instanceof BibRecord) 
		{
			Vector irec = new Vector();
			irec.add(rec);
			new monolabel().editIRec(this, (BibRecord)brec, irec, "cont");
		}
	}
	
	private void doQueueMonoLabel()
	{
		WorkRec rec;
		
		rec = getRecord();
		if (rec instanceof ItemRecord) 
		{
			new monolabel().queue(this, (ItemRecord)rec);
		}
	}
	
	public void doExitEdit()
	{
		m_UndoManager.discardAllEdits();
		// The record is freed before asking to quit, and then shown again read-only.
		RecordUtils.freeRecord(getRecord());
		int result = quitRecords(this);
		
		if (result != -1)
		{
			// Pass in the same record again
			setBackToReadOnly();
			setRecord(getRecord());
		}
		
		m_EditRecPanel.requestFocus();
	}

	private void doClaim(boolean updateClaimField)
	{
    		boolean claimable = false;
    		String function = "claim";
    		milproto.Request req = new milproto.Request();
    		
    		WorkRec rec = getRecord();
            if( !rec.isLocked() )	
        	{
    			milmsgbox mb = new milmsgbox("Warning");
    			mb.addMessage(m_String.format("The record %0 is in use by the system.", rec.getRecordID()));
    			mb.showDialog(this);
    			return;
    		}
    		int recordNumber = rec.getRecordNumber();
    		String record_number = rec.getRecordID().toString();
    		req.put("ordernumber", record_number);
    		req.put("function", function);
    		claimable = processClaimCancelToolbarFunction(req);
			if (!claimable)
				return;
    		String oldClaimCode = FieldUtils.getContent(rec, "04");
    		String orderNote = FieldUtils.getContent(rec, "14");
    		Map map = milstdprotocol.getNewClaimCode(orderNote,oldClaimCode);
    		String nc = (String) map.get("newclaimcode");
    		// When no new claim code comes back, 'a' is used; a missing note becomes "1", giving
    		// "claim1 was sent ".
    		char newClaimCode = (nc==null)?'a':nc.charAt(0);
    		String claimNote = (String)map.get("newclaimnote");
    		if (claimNote == null)
    		{
    			claimNote="1";
    		}   
    		System.out.println(map.toString());
    		String claimNoteToAdd = "claim" + claimNote + " was sent ";
    		// The first request only asks whether the order can be claimed; this second one writes
    		// the claim.
    		req = new milproto.Request();
    		req.put("ordernumber",record_number);
    		req.put("status", String.valueOf(newClaimCode));
    		req.put("claimnote", claimNoteToAdd);
    		// A plain claim writes the print file and clears the busy state on success; updating
    		// the claim field goes through updateClaim and leaves the busy state as is.
    		if (!updateClaimField)
    		map = milstdprotocol.writePrintFile(req);
    		else 
    		{
					
					map = milpayprotocol.getInstance().updateClaim(req);
						
    		}		
    		// Print PO is cleared whether or not the claim succeeded.
    		RecordUtils.setPrintPO(rec, false);
    		String status = (String)map.get("status");
    		System.out.println("%%%"+status);
    		if (status.equals("ok"))
    		{
			if (!updateClaimField)
			    rec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
			ILSModel ilsModel = getILSModel();
			// When browsing is not allowed the editor is closed with event 23 instead of disabling
			// the button.
			if ( ilsModel != null && !ilsModel.isAllowBrowse() )
			{
			    fireRecordEvent(new recordevent(this, 23));
			}
			else 
			{
			if (updateClaimField)
				m_UpdateClaimFieldBtn.setEnabled(false);
			else 										 
				m_ClaimBtn.setEnabled(false);
			}
    		}
	    	else 
    		{
    			showClaimMessageBox(status, "claim", null);
    		}
    		// Reached only past the claimable check; the early returns leave this flag unchanged.
    		m_bFromToolbar = false;
    	
	}
	private void doUpdateClaimField()
	{
		doClaim(true);
	}
 
    private void doClaimCancel()
    {
		   boolean canCancel = false;
    		String status;
    		String function = "cancel";
    		WorkRec rec = getRecord();
			if( !rec.isLocked() )	
        	{
    			milmsgbox mb = new milmsgbox("Warning");
    			mb.addMessage(m_String.format("The record %0 is in use by the system.", rec.getRecordID()));
    			mb.showDialog(this);
    			return;
    		}
    		milproto.Request req = new milproto.Request();
    		int recordNumber = rec.getRecordNumber();
    		String record_number = rec.getRecordID().toString();
    		req.put("ordernumber", record_number);
    		req.put("function", function);
			
    		canCancel = processClaimCancelToolbarFunction(req);
			if (!canCancel)
				return;
    		req = new milproto.Request();
    		String cancellationNote = "Cancelled on";
    		req.put("ordernumber", record_number );
    		req.put("status", "z");
    		req.put("claimnote", cancellationNote);
			
			Map map = milstdprotocol.writePrintFile(req);
    		
    		status = (String)map.get("status");
    		System.out.println("%%%"+status);
    		RecordUtils.setPrintPO(rec, false);
    		if (status.equals("ok"))
    		{		
				// Set before orderCancelBibSuppress so it runs with the order already marked
				// cancelled.
				m_bOrderCancelled = true;
				orderCancelBibSuppress();
    			rec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
    			ILSModel ilsModel = getILSModel();
    			if ( ilsModel != null && !ilsModel.isAllowBrowse() )
    			{
    			    fireRecordEvent(new recordevent(this, 23));
    			}
    			else 
    			{
					m_CancelOrderBtn.setEnabled(false);
    			}
    		}
			else 
    		{
				showClaimMessageBox(status, "cancel", null);
			}
			
			m_bFromToolbar = false;
    }
}
