package com.taltalix;
import com.taltalix.acq.invoice.milpaypost;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueue;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.AuthorityRecord;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWRecordEditor;
import com.taltalix.templt.MilTemplate;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordVerifier;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class editrec extends tabpanel implements ActionListener,
												 recordlistener,
												 ChangeListener,
												 editorlistener,
												 WindowListener,
												 KeyListener,
												 RecordVerifier.Handler,
												 PropertyChangeListener,
												 iiieventlistener,
												 UndoableEditListener,
												 SpiffySpineLabelDataProvider{
	public static milstring m_String = milstring.getInstance();
	
	private iiiaction m_SaveAction = new SaveRecordAction();
	private DeleteRecordAction m_DeleteAction;
    private iiiaction viewSpiffyLabelQueuesAction = null;
	
	ILSModel m_ILSModel = new ILSModel();
	public JCheckBox m_printPOCheckBox;
	private editrecpanel m_EditRecPanel;
	private TitleDisplay m_titleDisplay;
	private JButton m_CancelNewRecordCreationBtn;
	private JButton m_SelectBtn;
	private datefield m_CancellationDateField;
	private payfile m_Payfile = new payfile();
	private boolean m_bUseWizard = true;
	private boolean m_bIsOnFly = false;
	private boolean m_bTemplateCancelled = false;
	private boolean m_bOrderCancelled = false;
	private int m_nMode;
	private int m_nState;
	private RecordBusyState m_Busystate = RecordBusyState.UNBUSY;
	private NewRecordModel m_NewRecordModel;
	private newrecwizard m_Wizard;
	private UndoManager m_UndoManager;
	private uipropertychangelistener m_PropChange;
	private String m_sOrderFund = null;
	private String m_sOrderLocation = null;
	private Vector m_DefaultVarFlds = null;
	private boolean m_bActionsSetup = false;
	private DefaultNavigationFilter m_NavigationFilter;

	/**
	 * After an order is cancelled, offers to suppress its bib record.
	 * The suppress field and value come from the EO setting cancel_suppress_fld.
	 * This applies only when the bib record is linked to this one order.
	 */
	protected void orderCancelBibSuppress() {
		// The flag is cleared before any other step, so each cancellation offers suppression at
		// most once, even when a later step returns early.
		if(!m_bOrderCancelled) return;
		m_bOrderCancelled = false;
		WorkRec orderrec = getRecord();
		// get the bib record id
		RecordID bibID = ((WorkRec.Child) orderrec).getParentID();
		WorkRec bibrec = WorkRec.getRecord(this,bibID,RecordOp.WRITE);
		bibrec.load();
		//Bib linked with only One order check
		if(LinkUtils.getLinkCount(bibrec) == 1) {
			if(LinkUtils.containsLink(bibrec,orderrec.getRecordID())){
				String cancelSupFld = EOFactory.getEOString("cancel_suppress_fld","");
				if(cancelSupFld.length() == 0) {
					bibrec.close();
					return;
				}
				// The setting is read as "field,value". The first part must parse as a field
				// number and a second part must exist, or nothing is changed.
				String[] values = cancelSupFld.split(",");
				int fnum = -1;
				try {
					fnum = Integer.parseInt(values[0]);
				} catch(NumberFormatException e) {
					fnum = -1;
				}
				// A non-empty string always splits into at least one element, so values[0] exists.
				// Only the value part can be missing here.
				if(values.length < 2 || fnum == -1){
					// this is misconfigured; report it and give up
					System.out.println("EO cancel_suppress_fld is not properly set.");
					bibrec.close();
					return;
				}
				String content = FieldUtils.getContent(bibrec,values[0]);
				// The dialog is shown only when the field does not already hold the suppress
				// value.
				if(values[1].compareTo(content) != 0) {
					milmsgbox dlg = new milmsgbox(m_String.getString("Suppress bibliographic record"),
							                      															1);
					dlg.addMessage(m_String.getString("Do you want to suppress the bibliographic record?"));
					Integer response = (Integer)(dlg.showDialog(this));
					// A response of 0 is taken as the user agreeing to suppress.
					if(response.intValue() == 0) {
						RecordStatus.Type statusType = bibrec.getStatusType();					
						// A record that is busy elsewhere is not written. The user gets a warning
						// instead.
						if(statusType == RecordStatus.BUSY)
							milmsgbox.doWarning(this,
									                "Warning",
																	m_String.format("Record %0 is already in use by the system.",
																										bibrec.getRecordID()));
						else {
							FieldSpec.Fix supfld = FieldSpecFactory.getFix(fnum, values[1]);
							FieldUtils.setFixField(bibrec, supfld);
							RecordUtils.updateRecord(bibrec, this);
						}
					}
				}
			} else
				System.out.println("\nBib Suppression(): Something wrong!");
		}
		// Every path that reaches here, and every early return above, closes the bib record opened
		// for writing.
		bibrec.close();
	}

	public boolean doCancelUponVendorNotification() {
		// get the payfile name
		String payfileSuffix = m_Payfile.getClaimCancelPayfileSuffix(this);
		// A null suffix means no claim/cancel payfile was chosen, so no cancellation is sent.
		if(payfileSuffix == null) return false;
		WorkRec rec = getRecord();
	
		new Integer(rec.getRecordNumber());
		String recordNumber = rec.getRecordID().toString();

		// bring up the note dialog box
		String noteAdded = showNoteField();
		// bail if no note was entered
		if(noteAdded == null) return false;
		// issue the cancellation 
		milproto.Request req = new milproto.Request();
		req.put("ordernumber", recordNumber);
		req.put("note",noteAdded);
		req.put("cancellationdate",m_CancellationDateField.getText());
		Map response = milpayprotocol.getInstance().cancelUponVendorNotification(req);
		String sStatus = (String)(response.get("status"));
		showClaimMessageBox(sStatus,"cancelbyvendor",(String)(response.get("message")));
		if(sStatus.equals("ok")) {
			// This must be set before the call below, which returns immediately when the flag is
			// false.
			m_bOrderCancelled = true;
			// offer to suppress the bib if this order is its only link
			orderCancelBibSuppress();
			// release the record
			rec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
			RecordUtils.unloadRecord(rec,this);
			if(milpaypost.doAutoPost()) {
				milpaypost posting = new milpaypost();
				posting.doPosting(payfileSuffix,this);
			}
			// re-load record
			RecordUtils.reloadRecord(rec);
		}
		return sStatus.equals("ok");
	}
	
	/**
	 * An open wizard forces the new-record branch whatever m_nMode holds. Results of -1 (cancel)
	 * and 2 leave the editor state unchanged and fire no event 4.
	 */
	public int doQuit(boolean bFiredEvent,boolean bFromWizard) { // returns -1 if cancel is chosen
		// Undo history is dropped first, so it is lost even when the user then cancels the quit.
		m_UndoManager.discardAllEdits();
		int result = 0;
		switch (m_Wizard != null ? 3 : m_nMode) {
			case 3:	
				if(bFromWizard || isDocChanged()) {
					if(getQuitConfirmation() == 0) {
						disposeWizard();
						fireRecordEvent(new recordevent(this, 27, getRecord()));
						// In new-record mode a confirmed quit ends here and resets the mode to 0.
						// Otherwise it falls through to the usual check for modified records.
						if (m_nMode == 3) {
							m_nMode = 0;
							statusbar.getStatusBar(this).clearAll();
							return result;
						}
					} else {
						result = -1;
						statusbar.getStatusBar(this).clearAll();
						return result;
					}
				} else {
			    	 disposeWizard();
			    	 if (m_nMode == 3) {
						m_nMode = 0;
						statusbar.getStatusBar(this).clearAll();
						return result;
					} 
				}

		}
		// check for modified records
		result = quitRecords(this);
		if(result != -1 && result != 2) {
			setBackToReadOnly();
		}
		if(result != -1 && result != 2 && bFiredEvent) fireRecordEvent(new recordevent(this,4));		
		statusbar.getStatusBar(this).clearAll();
		return result;
	}

	public int doQuit(boolean bFiredEvent) {
		return doQuit (bFiredEvent, false);
	}

	public int doQuit() {
		return doQuit(true);
	}
	
	public int doQuitFromWizard() {
		return doQuit(true,true);
	}	
	
	  private void doQuitForNoTempl() { 
		     disposeWizard(); 
		     m_UndoManager.discardAllEdits(); 
		     System.out.println("fire wizard cancel"); 
		     fireRecordEvent(new recordevent(this, 
		     27, getRecord())); 
		 } 
		
	protected UpdateHandler getUpdateHandler() {
		if(m_ILSModel != null && m_ILSModel.getWorkrecUpdateHandler() != null) {
			return m_ILSModel.getWorkrecUpdateHandler();
		}
		return new RecordUtils.DefaultUpdateHandler(this);
	}
	
	private int getQuitConfirmation() {	    
		// if the session has timed out just quit
		if(TimedOut.sessionHasTimedOut()) {
			// reset the timeout indicator
			TimedOut.setSessionHasTimedOut(false);
			return 0;
		}	
		milmsgbox dlg = new milmsgbox("Cancel New Record?",1);		
		WorkRec rec = getRecord();
		// While the editor is still loading, the parent record supplies the type shown in the
		// message.
		if (rec == null && m_ILSModel != null) {
			// when editor is still loading
			rec = m_ILSModel.getParentRecord();
		}
		RecordType rectype = (rec != null ? rec.getRecordType() : null);
		if (rectype != null) {
			dlg.addMessage(m_String.format("Are you sure you want to cancel creating this %0 record?",
	 																			 rectype.getTitleDisplay()));
		}
		else {
			dlg.addMessage(m_String.getString("Are you sure you want to cancel creating this record?"));			
		}
		Integer response = (Integer)(dlg.showDialog(this));
		dlg.cleanUp();
		return response.intValue();
	}
	private int getQuitConfirmationForNoTempl() {
		milmsgbox mb = new milmsgbox("No Templates are Found");
		mb.addMessage(m_String.getString("No Templates are Found"));
		mb.addMessage(m_String.getString("Please, Check Templates and"));
		mb.addMessage(m_String.getString("Try Again"));
		int result = ((Integer)mb.showDialog(this)).intValue();
		return result;
	}
	
	public boolean isEditing() {
		// State 1 is the only state reported as editing.
		return m_nState == 1;
	}
	
	public ILSModel getILSModel() {
		return m_ILSModel;
	}
	
	public NewRecordModel getNewRecordModel() {
		return m_NewRecordModel;
	}
	
	public void setILSModel(ILSModel ilsModel) {
		m_ILSModel = ilsModel;
		m_EditRecPanel.setILSModel(ilsModel);
	}
	
	public void setIsOnFly(boolean bIsOnFly) {
		m_bIsOnFly = bIsOnFly;
	}
	
	public boolean isOnFly() {
		// A true on-the-fly flag in the model overrides the local flag.
		if(m_ILSModel != null && m_ILSModel.isOnFly()) {
			return true;
		}
		return m_bIsOnFly;
	}
	
	public void setTemplateCancelled(boolean b) {m_bTemplateCancelled = b;}
	
	public boolean isTemplateCancelled() {return m_bTemplateCancelled;}
	
	public void setBusystate(RecordBusyState busystate) {
		m_Busystate = busystate;
	}		
	
	private void updatePrintPOStatus() {
		WorkRec rec = getRecord();
		if (rec instanceof OrderRecord) {
			RecordUtils.setPrintPO(rec, m_printPOCheckBox.isSelected());
		}
	}
		
	public void updateOptions() {
		System.out.println("***in updateoptions()***");
		setToolbar();
	}
	
	public void setAuthorityRecordType(String sTag, AuthorityRecord wrec) {

		// Each entry is a one-character tag followed by the group tags for that tag. The first
		// matching entry wins. When none matches, sTags keeps the remainder of the last entry
		// scanned.
		Vector v = wrec.getAuthCopyTagsEO();
		String sTags = null;
		m2btab m2bFile = null;
		for (int i = 0; i < v.size(); i++) {
			String s = (String)v.elementAt(i);
			String itag = s.substring(0, 1);
			sTags = s.substring(1);
			if (itag.equals(sTag)) {
				m2bFile = wrec.parseCopyTagsEo(sTags);
				break;
			}
		}
		
		char marcType = FieldUtils.getMARCType(wrec);
		// MARC types 'c' and 'u' use 2XX in place of 1XX as the heading group.
		String[] marcTags = (marcType == 'c' || marcType == 'u') ?
		        new String[] {"2XX", "4XX", "5XX"} : 
		        new String[] {"1XX", "4XX", "5XX"};
		for (int i = 0; i < marcTags.length; i++) {
			FieldSelector.MARCFieldSelector selector = FieldSelector.getMARCFields(marcTags[i]);
			Iterator iter = selector.getMARCFields(wrec).iterator();
			while (iter.hasNext()) {
				if (m2bFile == null) {
					// Without a parsed table, every field in group i gets the i-th character of
					// sTags, so sTags needs at least three characters.
					FieldUtils.setFieldGroupTag((MARCField)iter.next(), sTags.charAt(i), false);
					continue;
				}
				MARCField curMARCField = (MARCField)iter.next();
				char curTag = m2bFile.getTag(curMARCField);
				// A '\0' tag means the table has no tag for this field, so the field keeps its
				// current tag.
				if (curTag != '\0') {
					FieldUtils.setFieldGroupTag(curMARCField, curTag, false); 
				}
			}
		}


	}
	
	private void removeIncomingListeners() {
		Object[] listeners = listenerList.getListenerList();
		// The listener list holds (class, listener) pairs. Walking backwards in steps of 2 keeps
		// removals from shifting entries not yet visited.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == recordlistener.class)
				removeRecordListener((recordlistener) listeners[i + 1]);
		}	
	}
	 
	public void prepareForGc() {
		unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false));
		removeIncomingListeners();
		 	super.removeNotify();
		 	if (m_PropChange != null) {
		 		UIManager.removePropertyChangeListener(m_PropChange);
		 		m_PropChange.prepareForGc();
		 		m_PropChange = null;
		 	}
		 	
			 m_DeleteAction = null;

		 	if (m_Wizard != null) {
		 		disposeWizard();
		 	}
		 	if (m_EditRecPanel != null) {
		 		m_EditRecPanel.removePropertyChangeListener(this);
			 	// The navigation filter is detached before the panel is torn down, so the panel
			 	// keeps no reference back to this editor.
			 	m_EditRecPanel.setNavigationFilter(null);
		 		m_EditRecPanel.prepareForGc();
			 	m_NavigationFilter = null;
		 		m_EditRecPanel = null;
		 	}
		 	
		 	if (m_titleDisplay != null) {
		 		m_titleDisplay.removeAll();
		 		m_titleDisplay = null;	 	
		 	}
		 	int cnt = getComponentCount();
		 	for (int i = 0; i < cnt; i++) {
		 		Component c = getComponent(i);
		 		if (c instanceof Container) {
		 			((Container)c).removeAll();
		 		}
		 	}
		 	
		 	removeAll();
		 	if (m_printPOCheckBox != null) {
		 		m_printPOCheckBox.removeChangeListener(this);
		 		m_printPOCheckBox = null;
		 	}
		  	WindowUtils.removeIIIEventListener(this);
	 
		  	uninstallListeners();
	 }
	
	public void updateAdditionalLinkPanel() {
		if((m_EditRecPanel != null) && m_EditRecPanel.isEnabled() && (m_ILSModel != null)) {
			m_EditRecPanel.setILSModel(m_ILSModel);
		}
	}
	
	public void keyPressed(KeyEvent e) {
		Object source = e.getSource();
		int nKeyCode = e.getKeyCode();
		if(source == m_SelectBtn && nKeyCode == KeyEvent.VK_ENTER) {
			m_SelectBtn.doClick();
		} else if(source == m_CancelNewRecordCreationBtn && nKeyCode == KeyEvent.VK_ENTER) {
			m_CancelNewRecordCreationBtn.doClick();
		}
	}
	
	public void keyReleased(KeyEvent e) {
			
	 }
	 
	 public void keyTyped(KeyEvent e) {
			
	 }	
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String action = e.getActionCommand();
		if(action == null) action = "";
		if(action.equals("exit")) {
			if (doQuit() != -1) {
		fireRecordEvent(new recordevent(this,36));
	}
		}
		if (source == m_Wizard) {	
			// Only a -1 response from the "no templates" box quits. The editor stays hidden either
			// way.
			if (action.equals("notempl")) { // this is used only for newrecwizard 
				setVisible(false);
		// confirm quitting 
				if(getQuitConfirmationForNoTempl() == -1){ 
			     doQuitForNoTempl();
			    }
			   } else if(!(action.equals("cancel"))) {
				// Template marks are turned off before the automated edit starts. Any command
				// other than "cancel" or "notempl" counts as the wizard finishing.
				RecordConstants.setShowTemplateMarks(
						getRecord().getDocument().getStyle("default"), false);
				startAutomatedEdit();
				// Event 26 is fired only when the wizard is not used.
				if (!m_bUseWizard) fireRecordEvent(new recordevent(this, 26, getRecord()));
			}else if(getQuitConfirmation() == 0){
				m_bTemplateCancelled = true;
				disposeWizard();
				// when quit msgbox is displayed over editor title, editorpanel might be disabled
				if(m_EditRecPanel != null) m_EditRecPanel.setEnabled(true);
				System.out.println("fire wizard cancel");
				fireRecordEvent(new recordevent(this, 27, getRecord()));		
			}
		}
	}
	
	
	public void setOrderLocation(String s) {
		// Values longer than 5 characters are ignored, and the previous value is kept.
		if(s.length() > 5) return;
		m_sOrderLocation = s;
	}
	
	public void setOrderFund(String s) {
		if(s.length() > 5) return;
		m_sOrderFund = s;
	}
	
	public void setDefaultVarFlds(Vector vf) {
		m_DefaultVarFlds = vf;
	}
	
	private void insertDefaultVarFlds(BibRecord rec) {
		if(m_DefaultVarFlds == null) return;
		List varSpecs = RecordUtils.getNewCodeVar(rec);
		int cnt = m_DefaultVarFlds.size();
		for(int i = 0; i < cnt; i++) {
			String sFld = (String)m_DefaultVarFlds.get(i);
			FieldSpec.Var dfltSpec = FieldSpecFactory.getVar(sFld);
			for (Iterator j = varSpecs.iterator(); j.hasNext(); ) {
				FieldSpec.Var spec = (FieldSpec.Var)j.next();
				// A default field is applied only when its tag is among the record's new-code
				// variable specs. It replaces any existing fields that match it.
				if(spec.getTag() != dfltSpec.getTag()) continue;
				FieldUtils.removeFields(rec,dfltSpec);
				FieldUtils.insertField(rec,dfltSpec);
			}
		}
	} 
	
	private void setLocationAndFund(OrderRecord rec) {
		if(m_sOrderLocation != null) {
			// Fixed field 02 receives the location and 12 the fund. Each is set only when a value
			// was supplied.
			FieldUtils.setContent(rec,"02",m_sOrderLocation);
		}
		if(m_sOrderFund != null) {
			FieldUtils.setContent(rec,"12",m_sOrderFund);
		}
	} 
	
//	 ---------------------------------------------------------- recordaction ---	
	public void recordAction(recordevent e) {
		Object source = e.getSource();
		
		if (source instanceof ShowRecord) {
			switch (e.getID()) {
			case 13:
				if (e.getRecordID() != null) {
					// The event data is the index of the paid entry to copy. The dialog closes
					// only when the insert succeeds.
					int nthPaid = ((Integer)e.getData()).intValue();
					if(insertFieldFromOrder(
					(OrderRecord)e.getRecord(), nthPaid, ((ShowRecord)source).getBibPanel())) {
						((ShowRecord)source).closeDialog();
					}
				}
				break;
			}
		}
		
		if (source == m_Wizard) {
			switch (e.getID()) {
				case 3:
					WorkRec rec = (WorkRec)e.getData();
					if(rec instanceof OrderRecord) {
						setLocationAndFund((OrderRecord)rec);
					}
					else if(rec instanceof BibRecord) {
						insertDefaultVarFlds((BibRecord)rec);
					}
									
										// The third argument is true only when the record type
										// matches the wizard's type and just one template exists.
										if (m_Wizard.getRecordType().getIdentifier().equals(rec.getRecordType().getIdentifier())  
																			&& m_Wizard.isOnlyOneTemplate()) {
										setRecord(rec,true,true);
									} else {
									setRecord(rec,true,false);
								}
								
					break;
			}
		}
		
		if (source instanceof TemplateEditorPanel) {
			MilTemplate miltemplate = (MilTemplate)(e.getData());
			switch (e.getID()) {
				case 14:
						// After a code change, the entry under the saved code is replaced by one
						// under the new code. The lookup below then makes sure an entry exists.
						if (miltemplate.isCodeChanged()) {
							template.Entry entry = template.getEntry(miltemplate.getRecordType(), miltemplate.getSavedCode());
							template.removeEntry(entry);
							template.addEntry(miltemplate.getRecordType(), miltemplate.getCode(), miltemplate.getDesc());
						}
						
						template.Entry entry = template.getEntry(miltemplate.getRecordType(), miltemplate.getCode());
						if (entry == null) {
							template.addEntry(miltemplate.getRecordType(), miltemplate.getCode(), miltemplate.getDesc());
						}
					break;
			}
	  }
	}
	
	public void processiiievent(iiievent e) {
        if (e.getSource().equals(WindowUtils.class)) {
	        if (e.getId() == 0) {
	        	// Actions are rebuilt only once they have been set up and a manager exists for
	        	// this component.
	        	if (m_bActionsSetup && iiiactionmanager.hasManager(this)) {
	        		setupActions(iiiactionmanager.getManager(this));
	        	}
	        }
        }
      else if (e.getSource() instanceof SpiffySpineLabelQueue) {
          viewSpiffyLabelQueuesAction.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
      }
	}
	
	public void recordDataChanged() {
		refreshUndoRedo();
		enabledViewFund();
		enabledViewVendor();
		enabledPrintPO();
	}
	
	public void undoableEditHappened(UndoableEditEvent e) {
		if(m_UndoManager != null) {
			m_UndoManager.undoableEditHappened(e);
			recordDataChanged();
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if(source == m_printPOCheckBox) {
			// Checking the print-PO box enables Save. Unchecking it leaves Save as it was.
			if (this.m_printPOCheckBox.isSelected()) {
				this.m_SaveAction.setEnabled(true);
			}
			updatePrintPOStatus();
		}
	}
	
	public void windowActivated(WindowEvent e) {
	}
	
	public void windowDeactivated(WindowEvent e) {
	}
	
	public void windowDeiconified(WindowEvent e) {
	}
	
	public void windowIconified(WindowEvent e) {
	}
	
	public void windowClosed(WindowEvent e) {
	}	
	
	public void windowClosing(WindowEvent e) {
		// In new-record mode, closing the window always cancels, even while editing.
		if (isEditing() && m_nMode != 3) {
			doQuit();
		} else if (m_nMode == 3) {
			doCancel();
		} else {
			fireRecordEvent(new recordevent(this, 4));
		}
	}
	
	public void windowOpened(WindowEvent e) {
		if (m_nMode == 3 && isWizardComplete()) {
			startAutomatedEdit();
		} else if (m_Wizard != null) {
			m_Wizard.requestFocus();
		} else {	
			requestFocus();
		}
	}
	
	public List getItemRecords() {
		WorkRec rec = getRecord();
		if(rec instanceof ItemRecord) {
			return Collections.singletonList((ItemRecord)rec);
		}
		// Any record that is not an item returns null, not an empty list.
		return null;
	}
	
	public  BibRecord getBibRecord() {
			WorkRec brec = m_ILSModel.getParentRecord();
			if (brec instanceof BibRecord) {
				return ((BibRecord)brec);
			}
			return null;
	}
	protected static editrec getEditrec() {
		Component c;
		if (AppContext.isWebSkin()) {
			c = SWRecordEditor.getFocusedEditor();
		} else {
			c = RecordEditorPane.getFocusedEditor();
		}
		
		// walk up to the enclosing editrec, if any
		for(;c != null && !(c instanceof editrec); c = c.getParent());
		return (c instanceof editrec ? ((editrec)c) : null);
	}

	}
