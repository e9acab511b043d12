package com.taltalix;

import com.taltalix.record.ERMRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.event.ActionEvent;

/** Action that links a selected ERM record to the checkin record of the model.
*/

	public class AddRelatedResourceAction extends iiiaction {
		
		public static String VERSION="$Id: AddRelatedResourceAction.java 1608 2007-06-06 20:54:30Z devuser $ $Rev$ $Date$";
		
		private RecordID linkID;
		private Object data;
		private ILSModel m_ILSModel;
		private recsummarypanel parent;
		
	
		public AddRelatedResourceAction(recsummarypanel parent){
			super("erm_add_resource_link", "Add &Related Resource");
			
			m_ILSModel = parent.getILSModel();
			this.parent = parent;
		}

		public void setModel(ILSModel model){
			m_ILSModel = model;
		}
		
		/**
		 * linkID is read after showDialog returns and the listener is removed. Only a selection
		 * recorded by then is linked.
		 */
		public void actionPerformed(ActionEvent e){
			// this only works on a checkin record, so if this is a different type, we have an error
			RecordType linkType = (m_ILSModel.getLinkedRecord() != null) ? m_ILSModel.getLinkedRecord().getRecordType() : null;
			// With no linked record the type is null, which fails this check and is reported as
			// "null".
			if (linkType != RecordType.CHECKIN) {
				displayError(parent, m_String.getString("Error"), 
					m_String.getString("AddRelatedResourceAction.actionPerformed: Invalid type for Add Related Resource") +
					": " + linkType);
				return;
			}
			
			// make and show a new display record to handle the erm record selection
			ShowRecord sr = new ShowRecord();
			sr.setAllowBrowse(true);
			sr.getBibPanel().setRectypes(	new RecordType[] {
				RecordType.ERM
			});
			sr.getILSModel().setAllowSelectRectype(RecordType.ERM);
			sr.getILSModel().setPrimaryLinkType(RecordType.ERM);
			sr.getILSModel().enableAutoFire(false);
			// Cleared so that a cancelled dialog doesn't link an earlier run's selection again.
			linkID = null;
		
			recordlistener recListener = new recordlistener(){
				public void recordAction(recordevent e){
					ShowRecord showRecord = (ShowRecord) e.getSource();
					switch (e.getID()){
						// need to look for ERM records
						case 13:{
							linkID = e.getRecordID();
							data = e.getData();			
							showRecord.closeDialog();
							break;
						}
					} // end switch
				} // end recordAction
			}; // end recListener
			sr.addRecordListener(recListener);
			
			sr.getILSModel().getPolicy().setPreferredParentView(ILSModel.VIEW_VIEW);
			
			sr.showDialog(parent, "Add Related Resource");

			sr.removeRecordListener(recListener);
			if(linkID!=null) {
				addLink(linkID);
			}	
			// Runs whether or not a link was made.
			parent.enableRelatedResourceBtns();
		}
		
		
		/** addLink handles making the link between the checkin record in the model, and the erm record
		 * 
		 * @param erm_record_id - the id of the ERM record that should point to this handler
		 */
		private boolean addLink(RecordID erm_record_id){
			RecordType rectype = erm_record_id.getRecordType();
			// Rechecked even though the dialog only allows ERM selection.
			if (rectype != RecordType.ERM){
				// error, we should only get ERM ones
				displayError(parent, m_String.getString("Error"), 
					m_String.getString("addLink: Attempting to attach non-ERM rec type."));					
				return false;
			}
			
			// we at least have a proper ERM record id,
			// so now we just need to retrieve the checkin record that needs this link off of the server.
			RecordID holdings_record_id = m_ILSModel.getLinkedRecord().getRecordID();
			// addLink checks the linked type again rather than relying on actionPerformed.
			if (holdings_record_id.getRecordType() != RecordType.CHECKIN) {
				// just plain bogus
				displayError(parent, m_String.getString("Error"),
								  m_String.getString("addLink: Attempting to attach non-Checkin to ERM record: ") + holdings_record_id.getRecordType());
				return false;
			}
			
			// and now we have a valid (more or less) checkin record id, and a valid *erm* record id
			WorkRec holding = WorkRec.getRecord(this, holdings_record_id, WorkRec.Op.WRITE);
			
			// gets the server version of the linked ERM record
			ERMRecord erm_record = (ERMRecord) RecordUtils.getServerRecord(this, erm_record_id);

			// addSoftLink is our friend
			boolean success;
			if (erm_record.addSoftLink(holding, parent, new RecordUtils.DefaultUpdateHandler(parent))) {
				success = true;
			} else {
				success = false;
			}
			
			// The holding opened for write is closed whichever result addSoftLink gives.
			holding.close();
			return success;
		}
		
	
		/** Method for showing an error
		 * 
		 * @param parent - Parent called the action
		 * @param title - title of the msg box
		 * @param message - the message
		 */
		private void displayError(recsummarypanel parent, String title, String message){
				// Logs to stderr as well as showing the warning box.
				System.err.println(message);
				milmsgbox.doWarning(parent, title, message);
		}
	} // end of class
