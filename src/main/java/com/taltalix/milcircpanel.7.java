package com.taltalix;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 *
 * milcircpanel has the functionality for a $SYSTEM_TYPE Circulation screen.  This
 * includes the sub panels for patron display, checking items in and out,
 * and related user interface information.
 *
 */

@SuppressWarnings("serial")
public class milcircpanel extends milmainpanel implements milcameralistener, milcirclistener, recordlistener
{
    public static milcircprotocol m_Protocol;

    mode m_CurrentMode;
    mccheckpanel m_CheckPanel;
    briefpatron m_BriefPatron;
    browse m_PatronBrowse;
    
    private iiidialog m_EditDlg;
    private iiidialog m_CameraOptionsDlg;
    private editrec m_Editrec = null;
     private RecordID m_CurrentPatronRecID = null;
    private RecordID m_LastBrowseItemSelected = null;
    
    private boolean m_bIsPatronRecordNotify = true;
    public boolean m_bIsIllMode = false;

    iiipanel m_ActiveBottomPanel = null;
    
     private int m_nMaxRecentPatrons = 0;
    private Vector m_RecentPatrons;
    
    private int m_nMaxRecentCheckins = 0;
    private Vector m_RecentCheckins;
    		
    /**
     * doViewRecord.  This method shows the EditRec dialog box.
     *
     *
     * @return void
     */
    final void doViewRecord()
    {
        // When patron record notification is on and the patron is editable,
        // refresh the brief display and picture from the edit response.

        if ( m_bIsPatronRecordNotify && !isPatronViewOnly() )
        {
            // A null response ends the method before any dialog opens, and this panel stays
            // enabled.
            Hashtable ht = m_Protocol.editRecord();

            if ( ht == null )
            {
                iiilog.sysprint(this, "Hashtable is null: doViewRecord");

                return;
            }
            else if ( ht.get("milrec_fldlist") != null )
            {
                Vector v = (Vector)ht.get("milrec_fldlist");
                doBriefPatronList(v);
            }

            // check pictypes for null, empty strings.  send null if invalid.
            String sPicture = (String)ht.get("url");
            String sPictype = (String)ht.get("pictype");

            // With no url the picture is left unchanged. With a url but no type, the picture is
            // updated with null.
            if ( (sPicture != null ) && (!sPicture.equals("")) )
            {
                if ( (sPictype != null) && (!sPictype.equals("")) )
                {
                    // Picture info is passed as "type|url", so a type "jpg" and a url "p.jpg" give
                    // "jpg|p.jpg".
                    String sPicinfo = sPictype + "|" + sPicture;
                    doUpdatePicture(sPicinfo);
                }
                else
                    doUpdatePicture(null);
            }
        }

        initializeBriefPatron();
        PatronRecord prec = (PatronRecord)m_BriefPatron.getRecord();

        // disable this object
        setEnabled(false);

        // The editrec is created once, with this panel as its record listener. Later calls clear
        // it and reset its mode instead, so the listener is not registered twice.
        if ( m_Editrec == null )
        {
            m_Editrec = new editrec(1);
            m_Editrec.addRecordListener(this);
        }
        else
        {
            m_Editrec.clear();
            m_Editrec.setMode(1);
        }

        m_Editrec.setShowTitle(true);
        m_Editrec.setShowPanelTitle(false);
        m_Editrec.setShowCloseOnToolBar(true);
        m_Editrec.setAllowCopy(false);
        prec.setBusyState(WorkRec.BusyState.LEAVEBUSY);
        m_Editrec.setRecord(prec, false);
        m_Editrec.startPanel();

        initializeEditDialog();

        statusbar s = m_EditDlg.getStatusBar();
        s.setStateTray("");
        s.setMessageTray("");
        s.setResultsTray(m_Editrec.getModeName());
        m_EditDlg.setStatusBar(s);
        m_EditDlg.setWorkPanel(m_Editrec);

        // Actions from an earlier use are removed first, so the reused editrec does not register
        // them twice with its manager.
        if ( iiiactionmanager.hasManager(m_Editrec) )
            m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
        m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));

        m_EditDlg.setSize(750, 550);
        m_EditDlg.setTitle(m_String.getString("View Patron Record"));
        m_EditDlg.setVisible(true);
        // Runs once setVisible returns. The record is then detached, so the reused editrec does
        // not hold it until its next use.
        closeEditrecDialog();

        m_Editrec.setRecord((WorkRec)null);
    }
    
    /**
     * keyPatron.  This method shows the EditRec dialog box.
     *
     *
     * @return void
     */
    public void keyPatron ()
    {
        // Post the previous patron before clearing the check panel.
        if (m_BriefPatron != null && m_BriefPatron.getRecord() != null)
        {
        	// Posts the checkout for the patron currently shown before the mode is cleared. This
        	// is skipped when no patron is shown.
        	m_Protocol.checkoutDonePost();
        }
        m_CurrentMode.clear();       
        
        disableBrowseNavigationMenuItems();

        // disable this object
        setEnabled(false);

        if ( m_Editrec == null )
        {
            m_Editrec = new editrec(3);
            m_Editrec.addRecordListener(this);
        }
        else
        {
            m_Editrec.clear();
            m_Editrec.setMode(3);
        }
        m_Editrec.setSaveCloseActionName(true);
        m_Editrec.setShowCloseOnToolBar(false);
        m_Editrec.setShowUndoRedo(true);
        m_Editrec.setIsOnFly(false);
        m_Editrec.startPanel();

        AutomaticRecordPopulator recordPopulator = AutomaticRecordPopulator.createInstance(m_Editrec);
        // When automatic population applies to patron records, a lookup key is obtained first.
        // Otherwise the populator state is reset.
        if ( recordPopulator != null && recordPopulator.isRecordPopulationRequired(RecordType.PATRON) )
        {
            recordPopulator.obtainLookupKey();
        }
        else
        {
            AutomaticRecordPopulator.reset();
        }
        
        ILSModel ilsModel = new ILSModel();
        NewRecordModel newRecordModel = new NewRecordModel(RecordType.PATRON, ilsModel);
        
        // If the user ended record creation during the lookup, the editor is cleared and this
        // panel is re-enabled before returning, so no dialog opens.
        if( recordPopulator != null && recordPopulator.getUserTerminatedRecordCreation() )
        {
            m_Editrec.clear();

            // enable this object
            setEnabled(true);
            requestFocus();
            return;
        }
        m_Editrec.createNewRecord(newRecordModel);
        
        initializeEditDialog();

        statusbar s = m_EditDlg.getStatusBar();
        s.setStateTray("");
        s.setMessageTray(m_String.getString("New PATRON Record"));
        s.setResultsTray(m_String.getString("Record Creation Mode"));
        m_EditDlg.setStatusBar(s);
        m_EditDlg.setWorkPanel(m_Editrec);

        if ( iiiactionmanager.hasManager(m_Editrec) )
            m_Editrec.removeActions(iiiactionmanager.getManager(m_Editrec));
        m_Editrec.setupActions(iiiactionmanager.getManager(m_Editrec));

        m_EditDlg.setSize(750, 550);
        m_EditDlg.setTitle(m_String.getString("Insert Patron Record"));

        m_EditDlg.requestFocus();

        m_EditDlg.setVisible(true);
        // Runs once setVisible returns.
        closeEditrecDialog();
    }
    
    
    /**
     * doDeletePatron.  Deletes the current patron record after checking the
     * user's authority and asking the user for confirmation.
     *
     */
    private void doDeletePatron()
    {
        if ( canDeletePatronRecord() )                       // First Check if User has Authority to Delete Patron Record
        {
            if ( getPatronDeleteConfirmation() )             // Get Confirmation from User first
            {
                initializeCheckPanel();
                initializeBriefPatron();

                PatronRecord prec = (PatronRecord)m_BriefPatron.getRecord();
                if ( prec != null )
                {
                    // The record is fetched again for writing. Only a load that reports OK_BUSIED
                    // lets the delete go on.
                    prec = (PatronRecord)WorkRec.getRecord(this, prec.getRecordID(), RecordOp.WRITE);
                    RecordStatus status = prec.load();

                    if ( status.getType() == RecordStatus.OK_BUSIED )
                    {
                        if ( RecordUtils.deleteRecord(prec, this) == true )
                        {
                            doCheckPanelDone();
                            m_CheckPanel.doDone();
                            m_CheckPanel.requestFocus();
                        }
                    }
                    else
                    {
                        // Any other load status shows a busy message and frees the record that was
                        // obtained for writing.
                        milmsgbox mb = new milmsgbox("Error", 0);
                        mb.addMessage(m_String.getString("Unabled to delete this record."));
                        mb.addMessage(m_String.getString("The record you are trying to delete is currently busy."));
                        mb.addMessage(m_String.getString("Please try this operation again later."));
                        mb.showDialog(this);
                        RecordUtils.freeRecord(prec);
                        m_CheckPanel.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * getPatronDeleteConfirmation.      Before user deletes the patron record,
     *                                          a confirmation is needed to proceed.
     *
     * @return boolean                  True, if user decides to delete record.
     *                                  False, if user cancels operation.
     */
    public boolean getPatronDeleteConfirmation()
    {
        boolean bDeleteRecord = false;

        milmsgbox mb = new milmsgbox("Delete?", 1);
        mb.addMessage(m_String.getString("Are you sure you want to delete PATRON record?"));
        int nDelete = ((Integer)mb.showDialog(this)).intValue();
        // Button 0 confirms. Any other result counts as cancel.
        if ( nDelete == 0 )
            bDeleteRecord = true;

        return bDeleteRecord;
    }

    /**
     * canDeletePatronRecord.      This function checks if the user is authorized
     *                                      to delete patron records by calling getAuthorization().
     *
     * @return boolean              True, if user is authorized.
     *                              False, if user doesnt have the authority to delete patron records.
     */
    private boolean canDeletePatronRecord()
    {
        user theUser = user.getCurrentUser();

        // A non-null authorization means the user may delete patron records.
        return (theUser.getAuthorization(165, this) != null);
    }

    
    
    /**
     * doBrowseAction.  This method is called when a record is chosen, for
     * example from the patron browse.  A patron record is loaded into the
     * check panel; any other record type gives a warning and ends the browse.
     *
     * @param e milcircevent - the event object
     * @return void
     */
    public void doBrowseAction(milcircevent e)
    {
        boolean bSourceIsBrowse = e.getSource() instanceof browse;

        initializeCheckPanel();

        // Retrieve the record id from the event.
        RecordID recID = e.getRecordID();
        Object data = e.getData();
        
        // Re-register this panel as the check panel's milcirclistener.
        if( data != null && data instanceof RecordID ){
        	// Removing before adding keeps this panel registered as a listener only once.
        	m_CheckPanel.removemilCircListener(this);
            m_CheckPanel.addMilcircListener(this);
        }

        if ( recID.getRecordType() == RecordType.PATRON )
        {
            // Before we scan the barcode, be sure to set the Barcode selected row of the browse pannel
            // so that when we go back, we can go back to the row we selected.
            if ( bSourceIsBrowse )
            {
            	String barcode = ((browse)e.getSource()).getBarcodeSelected();

                if (barcode != null)
                {
                    m_CheckPanel.setBrSelectedBarcode(barcode);
                }

                // Cleared so that doBrowseQuit does not rescan the patron shown before the browse.
                m_CurrentPatronRecID = null;
                m_CurrentMode.updateProperty("show_card", null);
            }

            // Scan the patron by its record number with a leading period.
            m_CheckPanel.doScanBarcode("." + recID.getName(), bSourceIsBrowse);
            m_CheckPanel.enableObject();
            m_BriefPatron.enableObject();
            m_ActiveBottomPanel.startPanel();
            m_CurrentMode.updateProperty("show_card", null);
        }
        else
        {
            // message dialog, and make it go away when they click the ok button
            milmsgbox dlg = new milmsgbox("Warning");
            dlg.addMessage(m_String.format(".%0 is not a Patron record.", new Object[] {recID.getName()} ));
            dlg.showDialog(this);
            // A record that is not a patron clears the browse and ends it.
            m_PatronBrowse.clearData();
            doBrowseQuit();
        }
    }
    
    /*
     * Indicate which patron record was selected by the user from
     * the patron browse window.
     *
     * @param the record ID selected.
     */
     private void doBrowseItemSelected(RecordID recID)
     {
         // A null selection removes the brief patron and forgets the last selection, so the next
         // selection is always scanned.
         if ( recID == null )
         {
             // Remove the brief patron record from the screen.

             initializeBriefPatron();
             m_BriefPatron.setRecord(null);
             m_LastBrowseItemSelected = null;

             // Enable the Close Record menu item so it can be used to close
             // the browse.

             iiiactionmanager am = iiiactionmanager.getManager(this);
             am.setEnabled("CloseRecord", true);

             return;
         }

         // Make sure that the check panel is processing the data.

         initializeCheckPanel();

         // Indicate that this record was the last one selected by the user.
         // If the same record is selected twice, do not notify the check panel.

         if ( m_LastBrowseItemSelected == null )
         {
             // The first selection is scanned, and the method returns without moving focus to the
             // browse.
             m_LastBrowseItemSelected = recID;
             m_CheckPanel.doScanBrowseBarcode(recID.toString());
             return;
         }
         else
         {
             // Selecting the same record again does not rescan it.
             if ( !recID.equals(m_LastBrowseItemSelected) )
                 m_CheckPanel.doScanBrowseBarcode(recID.toString());

             m_LastBrowseItemSelected = recID;
         }

         // Place focus on the patron browse.

         initializePatronBrowse();
         m_PatronBrowse.requestFocus();
    }
     
	
    /**
     * setBrowseVisible.  This method prepares the patron browse when a browse
     * starts, and restores the status bar when the browse completes.
     *
     * @param b boolean - true if the browse is starting, false otherwise
     * @return void
     */
    public void setBrowseVisible(boolean b)
    { 
    		
        if ( b )
        {
        	initializeBriefPatron();
        	WorkRec briefPatronRec = m_BriefPatron.getRecord();
            // The patron on screen is remembered so doBrowseQuit can bring it back.
            if (briefPatronRec == null)
                m_CurrentPatronRecID = null;
            else
            m_CurrentPatronRecID = briefPatronRec.getRecordID();
            // set up the browse and its status bar
            initializePatronBrowse();
            m_PatronBrowse.startPanel();
            m_PatronBrowse.updateStatusBar(true, false);
        }
        else
        {
            setupStatusbar();
        }
    }
    
    /**
     * Disables the Next and Previous menu items.  These are disabled initially
     * when the browse screen appears.
     */
     final void disableBrowseNavigationMenuItems()
    {
        iiiactionmanager am = iiiactionmanager.getManager(this);

        // With no action manager, nothing is changed.
        if ( am != null )
        {
            am.setEnabled("NextRecord", false);
            am.setEnabled("PreviousRecord", false);
        }
    }

    /**
     * doBrowseStart.  This method is called to perform a patron browse.
     *
     * @param e milcircevent - the event whose data is the browse target
     * @return void
     */
     public void doBrowseStart(milcircevent e)
    {
        String sTarget = (String)e.getData();
        m_CheckPanel.disableObject();
        m_BriefPatron.disableObject();
        
        setBrowseVisible(true);
        disableAllPatronButtons();
        setPatronMessage(0);
        
        // Show the patron browse window as a card of the scan panel.
        initializePatronBrowse();
        scanpanel scanPanel = scanpanel.getInstance();
        scanPanel.addCard(m_PatronBrowse, m_PatronBrowse.getName());
        scanPanel.showCard(m_PatronBrowse.getName());
        
        // While a test script is running, the browse executes the current script command instead
        // of browsing for the target.
        if ( testscript.isRunning() )
        {
            testcommand cmd = testscript.getCurrentCommand();
            m_PatronBrowse.runCommand(cmd);
        }
        else
            m_PatronBrowse.doBrowse(sTarget);

        iiiactionmanager am = iiiactionmanager.getManager(this);
        if ( am != null )
            am.setEnabled("CloseRecord", true);

        m_PatronBrowse.requestFocus();
    }
    
     /**
     * doBrowseQuit.  This method is called when a patron browse is terminated.
     *
     * @return void
     */
    public void doBrowseQuit()
    {
        setBrowseVisible(false);
        m_CheckPanel.enableObject();
        m_BriefPatron.enableObject();
        m_CurrentMode.updateProperty("show_card", null);
        // The brief display is cleared first. The remembered patron is then scanned again without
        // a beep or messages.
        doBriefPatron(null);
        
        // Restore the patron record that was being viewed before the browse.
        if (m_CurrentPatronRecID != null) {
            m_CheckPanel.doScanBarcodeNoBeepNoMessages("." + m_CurrentPatronRecID.getName());
        }
        
        // Reset so a later quit does not rescan the same patron.
        m_CurrentPatronRecID = null;
        enablePatronButtons(true);
        doCheckPanelFocus();
        setupStatusbar();
    }

	private void initializeRecentPatron() {
		int recentPatronCount;
		try
        {
            // A value that is not a number is treated as zero, which turns recent patrons off.
            recentPatronCount = Integer.parseInt(getManagerOptions().getValue(OptionKey.RECENT_PATRON_COUNT));
        } catch (NumberFormatException e) {
            System.out.println("Could not parse RECENT_PATRON_COUNT. Set to Zero");
            recentPatronCount = 0;
        }
		
		// The list changes only when the option value differs from the stored maximum. Zero turns
		// the list off by setting it to null. A smaller value drops the oldest entries from the
		// front. A first nonzero value creates an empty list.
		if (recentPatronCount != m_nMaxRecentPatrons) {
			
			if (recentPatronCount == 0)
		    	   m_RecentPatrons = null;
		       else if (m_RecentPatrons != null)
		       {
		    	   // Remove the too many entries,
		    	   while (m_RecentPatrons.size() > recentPatronCount)
		    	   {
		    		   m_RecentPatrons.remove(0);
		    	   }
		       }
		       else
		    	   m_RecentPatrons = new Vector(m_nMaxRecentPatrons);
			
			m_nMaxRecentPatrons =  recentPatronCount;
		}
	}

    /**
     * getRecentPatronsCount.  This method returns the current number of
     * patrons in the recent patron list.
     *
     * @return  int    count of patrons in the list.
     */
    public int getRecentPatronsCount()
    {
        if (m_RecentPatrons != null)
            return m_RecentPatrons.size();
        else
            return 0;
    }

	/**
     * getMaxRecentCheckinsCount.  This method returns the current value of
     * max recent checkins.
     *
     * @return  int    
     */
    public int getMaxRecentCheckinsCount()
    {
         return m_nMaxRecentCheckins;
    }
    
    /**
     * addLastPatron.  This method is to add patron to the recent patron list
     *
     * @return void
     */
    private void addLastPatron(RecordID precid, String patronName)
    {
        if (m_RecentPatrons == null)
            return;
        
 		// A patron already in the list is not added again and keeps its place. This check runs
 		// before the maximum is reread from the options.
 		int count = m_RecentPatrons.size();
 		for (int i = 0; i < count; i++) {
 			RecentPatronAction action = (RecentPatronAction) m_RecentPatrons.get(i);
 			if ( action != null  && action.getRecordID().equals(precid)) 			
                return;
 		}			

        iiiactionmanager am = iiiactionmanager.getManager(this);
 		if ( am == null )
 			return;
        
		// Rereads the maximum from the options, so a changed setting takes effect on the next add.
		// A zero or unparsable value sets the list to null, and nothing is added.
		initializeRecentPatron();		

		if (m_RecentPatrons == null)
			return;

		// The list is full, so every entry is taken off the menu, the oldest one at index 0 is
		// dropped, and the rest are renumbered from 0 and added back. This keeps menu order the
		// same as list order. Example: with a maximum of 5 and 5 entries, entries 1 to 4 become 0
		// to 3, and the new patron gets 4.
		if ( count >= m_nMaxRecentPatrons )
		{
			int len = m_RecentPatrons.size();
			RecentPatronAction first = null;
			for (int i = 0; i < len; i++) {
				RecentPatronAction action = (RecentPatronAction)m_RecentPatrons.get(i);
				if (i == 0)
					first = action;
		
				am.removeNoRestore(action);
			}
		    			
			m_RecentPatrons.remove(first);
			
			for (int i = 0; i < len - 1; i++) {
				RecentPatronAction action = (RecentPatronAction)m_RecentPatrons.get(i);

				action.setSequenceNbr(i);

				am.add("&Recent Patrons", action);
			}
		}
        
		// A new entry's sequence number is its index at the end of the list.
		RecentPatronAction action = new RecentPatronAction(this, precid, patronName, m_RecentPatrons.size());
        m_RecentPatrons.add(action);
        
        am.add("&Recent Patrons", action);
        
        am.enableMenu("&Recent Patrons", m_RecentPatrons.size() > 0);
    }
    
    /**
     * clearRecentPatronList.  This method is to clear recent patron list
     * from the menu bar.
     *
     * @return void
     */
    private void clearRecentPatronList()
    {
        if (m_RecentPatrons == null)
            return;
        
        // The list is emptied even when there is no action manager to clear the menu.
        m_RecentPatrons.removeAllElements();
        
        iiiactionmanager am = iiiactionmanager.getManager(this);
        if ( am == null )
            return;

        am.clearSubMenu("&File", "&Recent Patrons");
    }
    
    /**
     * doAddRecentPatron.
     */
    public void doAddRecentPatron()
    {
    	//Determine if patron is present and display, if not there, do not add patron
    	initializeBriefPatron();
        PatronRecord prec = (PatronRecord)m_BriefPatron.getRecord();

        if (prec == null)
            return;
    	
        RecordID pRecID = prec.getRecordID();
        
        // Virtual record ids are never added to the list.
        if (pRecID.isVirtual())
            return;
        
        String sName = PatronRecord.getName(pRecID);
        addLastPatron(pRecID, sName);
    }
 
	private void initializeRecentCheckins() {
		int recentCheckinCount;
		try
        {
            recentCheckinCount = Integer.parseInt(getManagerOptions().getValue(OptionKey.RECENT_CHECKINS_COUNT));
        } catch (NumberFormatException e) {
            System.out.println("Could not parse RECENT_CHECKINS_COUNT. Set to Zero");
            recentCheckinCount = 0;
        }
		
		// Unlike recent patrons, a zero maximum keeps an empty list rather than null. Entries
		// beyond the new maximum are removed from both the menu and the list, oldest first, but
		// only when an action manager exists. The new maximum is recorded either way.
		if (recentCheckinCount != m_nMaxRecentCheckins) {
			if ( m_RecentCheckins == null )
	            m_RecentCheckins = new Vector(recentCheckinCount);
	        
			if ( m_RecentCheckins != null )
			{
		        iiiactionmanager am = iiiactionmanager.getManager(this);
		        if ( am != null )
		        {
		            // Remove the excess recent checkin entries from the menu.
		            while ( m_RecentCheckins.size() > recentCheckinCount )
		            {
		                RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(0);
		                am.removeNoRestore(action);
		                m_RecentCheckins.remove(0);
		            }
		        }
		    }
			
			m_nMaxRecentCheckins = recentCheckinCount;
		}
	}

	/**
     * getRecentCheckinsCount.  This method returns the current number of
     * patrons in the recent checkins list.
     *
     * @return  int    count of patrons in the list.
     */
    public int getRecentCheckinsCount()
    {
        if (m_RecentCheckins != null)
            return m_RecentCheckins.size();
        else
            return 0;
    }
    
    /**
     * addLastCheckin.  This method is to add checkins to the recent checkin list
     *
     * @return void
     */
    private void addLastCheckin(RecordID precid, String patronName)
    {
        iiiactionmanager am = iiiactionmanager.getManager(this);
        
        if ( am == null )
            return;
        
        initializeRecentCheckins();
        
        if (m_RecentCheckins == null)
        	return;
        
        // No duplicate check is made here, so one patron may appear in several entries, each with
        // its own time.
        int count = m_RecentCheckins.size();
        // Same rotation as for recent patrons: all entries leave the menu, the oldest is dropped,
        // and the rest are renumbered from 0 and added back.
        if ( count >= m_nMaxRecentCheckins )
        {
			int len = m_RecentCheckins.size();
			RecentCheckinsAction first = null;
			for (int i = 0; i < len; i++) {
				RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(i);
				if (i == 0)
					first = action;
		
				am.removeNoRestore(action);
			}
		    			
			m_RecentCheckins.remove(first);
			
			for (int i = 0; i < len - 1; i++) {
				RecentCheckinsAction action = (RecentCheckinsAction)m_RecentCheckins.get(i);

				action.setSequenceNbr(i);

				am.add("Recent Chec&k-Ins", action);
			}
		}
            
        // The entry records the current time in milliseconds since the epoch.
        RecentCheckinsAction action = new RecentCheckinsAction(this, precid, patronName, m_RecentCheckins.size(),
                new Date().getTime());	
        m_RecentCheckins.add(action);
        
        am.add("Recent Chec&k-Ins", action);
    }
    
    /**
     * clearRecentCheckinsList.  This method is to clear last checkin list
     * from the menu bar.
     *
     * @return void
     */
    private void clearRecentCheckinsList()
    {
    	if (m_RecentCheckins == null)
    		return;

    	m_RecentCheckins.removeAllElements();

    	iiiactionmanager am = iiiactionmanager.getManager(this);
		if ( am == null )
			return;

		am.clearSubMenu("&File", "Recent Chec&k-Ins");

		am.enableMenu("Recent Chec&k-Ins", false);
    }
    
    /**
     * doAddRecentCheckinPatronPresent.
     */
    public void doAddRecentCheckinPatronPresent()
    {
    	//Determine if patron is present and display, if not there, do not add patron
    	initializeBriefPatron();
    	PatronRecord prec = (PatronRecord)m_BriefPatron.getRecord();
    	if (prec == null)
    		return;
    	
    	RecordID pRecID = prec.getRecordID();
        if (pRecID.isVirtual())
            return;
    	
    	String sName = PatronRecord.getName(pRecID);
    	addLastCheckin(pRecID, sName);
    }

    /**
     * doAddRecentCheckin.  This method is for adding recent checkins to the menu bar.
     *
     */
    public void doAddRecentCheckin()
    {
    	String sPrecID = getCheckInPanel().getLastPatronRecID();

        // A missing or empty record id or name adds nothing.
        if ( sPrecID == null || sPrecID.compareTo("") == 0 )
            return;
        
        RecordID pRecID = RecordID.getRecordID(sPrecID);
        if (pRecID.isVirtual())
            return;

        String sName = getCheckInPanel().getLastPatronName();
        if ( sName == null || sName.compareTo("") == 0 )
            return;

        addLastCheckin(pRecID, sName);
    }

      /**
     * checkinByTitle.  This method is to process a checkin request
     * based on a string passed in from the bibbrowse.
     *
     */
    public void checkinByTitle(String sTarget)
    {
        hideBibPanelDialog();
        initializeCheckPanel();
        m_CheckPanel.doScanBarcode(sTarget);
    }

    /**
     * doAbout.  This method displays version/about information.
     *
     * @return void
     */
    public void doAbout()
    {
        milaboutpanel aboutDialog = null;

        if ( m_bIsIllMode )
            aboutDialog = new milaboutpanel("$SYSTEM_TYPE ILL", version.MILILLVERSION);
        else
            aboutDialog = new milaboutpanel("$SYSTEM_TYPE Circulation", version.MILCIRCVERSION);

          if ( m_bIsIllMode )
            aboutDialog.show(getTopLevelFrame(), "About $SYSTEM_TYPE ILL");
        else
            aboutDialog.show(getTopLevelFrame(), "About $SYSTEM_TYPE Circulation");

        aboutDialog = null;
    }

   

     /**
     * doCameraOptions.  This method shows the options dialog box for the camera.
     *
     * @return void
     */
    public void doCameraOptions()
    {
        // Edits go to a clone. The shared options instance is replaced only after OK and a
        // successful save. If the file cannot be locked, no dialog is shown.
        milcameraopt options   = (milcameraopt)milcameraopt.getInstance().clone();
        if(!options.lockFile(this))
        {
            return;
        }
        
        final milcameraoptpanel optionsPanel = new milcameraoptpanel(options);

        optionsPanel.startPanel();

        m_CameraOptionsDlg = new iiidialog(getTopLevelFrame(), m_String.getString("Camera Options"), true);
        m_CameraOptionsDlg.setWorkPanel(optionsPanel);
        m_CameraOptionsDlg.pack();

        ActionListener listener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The listener removes itself so it acts only once.
                optionsPanel.removeActionListener(this);
                String command = e.getActionCommand();
                // saveFileToServer is called only for the ok command, because of the short-circuit
                // test.
                if(command != null && command.equals("ok") && options.saveFileToServer())
                {
                    milcameraopt.setInstance(options);
                    System.out.println("milcameraopt file successfully updated.");
                }
                else
                {
                    System.err.println("Error occurred while updating milcameraopt file");
                }
                m_CameraOptionsDlg.setVisible(false);
                m_CameraOptionsDlg.dispose();
                m_CameraOptionsDlg = null;
            }
        };

        optionsPanel.addActionListener(listener);


        m_CameraOptionsDlg.setSize(640, 480);
        m_CameraOptionsDlg.show();
       
        // Runs once show returns.
        options.unlockFile(this);
    }
    public void doIllUnlockOld()
    {
        milillprotocol p = (milillprotocol) milillprotocol.getInstance();
        // The map returned by the unlock call is passed to the ILL message handler for processing.
        Map t = p.unlockOldLocks();
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.processMessage(t, this);

    }
}
