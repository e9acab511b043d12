/*
 * Records receipt of an interlibrary loan request. run validates and locks the request and loads
 * the borrower's patron record. It then shows a wizard of reqoperationwizardnode panels. Root
 * branch 0 (Returnable) leads to a single data-entry form. Root branch 1 leads to a send-notice
 * question, then an email composer and a mailing-label question, then a form. While the wizard is
 * shown, progress handles its events and processWizardPanel records the choices and keeps the
 * chosen DataEntryForm in m_Form. After the wizard closes, run records the receipt on the server,
 * m_Form.saveFields writes the form values, and processTasks sends emails and prints labels. Every
 * outcome is pushed onto m_Status for the caller to read through status().
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Receives a request and performs appropriate data entry functions for recording
 * receipt of material.  Tasks performed include email request and print mailing label.
 * The extent to which tasks are performed is dependent on whether the received item is
 * returnable or not.
 */
public class reqreceive extends iiipanel implements reqoperation, reqoperationwizardlistener {

	/**
	 * The request being received, set by run; receiveCirculating and DataEntryForm.saveFields read
	 * it from here.
	 */
	private milillreq m_Request;
	private boolean m_bHasISOInfo = false;
	/**
	 * Set by reset so the next run rebuilds and shows the wizard even in batch mode.
	 */
	private boolean m_bIsReset = false;
	/**
	 * Set only by the wizard's cancel event (id 2) and cleared at the start of each run.
	 */
	private boolean m_bIsCancelled = false;
	/**
	 * In batch mode run unlocks the request when it finishes and reuses earlier wizard answers
	 * instead of showing the wizard again.
	 */
	private boolean m_bIsBatch = false;
	/**
	 * Taken from whichever mailing-label panel was answered, and cleared before each wizard
	 * display.
	 */
	private boolean m_bPrintMailingLabel = false;
	/**
	 * When true, run first tries the patron scanned in circulation and only loads the patron by ID
	 * if that is null.
	 */
	private boolean m_bUseCircScannedPatron = false;
	private reqoperationwizard m_Wizard;
	/**
	 * Messages in the order they were produced; run clears it at the start of each call.
	 */
	private Stack m_Status = new Stack(); // of reqoperationmesg
	private milillmesgutil m_Mesg = milillmesgutil.getInstance();
	/**
	 * Selection 0 means Returnable and 1 means Non-returnable; run and processTasks both branch on
	 * it.
	 */
	private RadioChoicePanel m_ReceiveOptionsPanel;
	private RadioChoicePanel m_PrintMailingLabelPanel1;
	private RadioChoicePanel m_PrintMailingLabelPanel2;
	private RadioChoicePanel m_SendNoticePanel;
	/**
	 * Created once and reused; it serves both as a wizard panel and as the sender in processTasks.
	 */
	private illmsgselector m_RequesterEmailer;
	private DataEntryForm m_Form;
	private reqoperationwizardnode m_RootNode;
	private reqoperationwizardnode m_NoticeNode;
	private reqoperationwizardnode m_RequesterEmailNode;
	private reqoperationwizardnode m_PrintLabelNode1;
	private reqoperationwizardnode m_PrintLabelNode2;
	/**
	 * FormNode3 ends the returnable branch, FormNode1 follows the email and label steps, and
	 * FormNode2 follows a "No" to the notice question.
	 */
	private reqoperationwizardnode m_FormNode1;
	private reqoperationwizardnode m_FormNode2;
	private reqoperationwizardnode m_FormNode3;
	private PatronRecord m_EmailRec;
	private String m_sEmailTag;
	/**
	 * ISO email settings fetched from the server on the first request with method "s", then reused
	 * for later requests.
	 */
	private milillacqdatasource m_DataSource;
	
	/**
	 * C'tor.
	 */	
	public reqreceive() {
		super();
	}

	/**
	 * Process a non-circ transaction on local server and update borrower.
	 */
	private boolean receiveNonCirculating(milillreq request, PatronRecord prec) {
		// Both the hold record id and the patron id are needed; if either is missing nothing is
		// saved and a not-complete message is pushed.
		String sHRecId = milillreq.getHRecId(request);
		RecordID patronID = milillreq.getPatronID(request);
		if (sHRecId == null || patronID == null) {
			setStatus(m_Mesg.getReqNotCompleteMesg(request));
			return false;
		}
		request.save(0);
		milillprotocol p = milillprotocol.getInstance();
		// The server reply must contain "status" equal to "ok"; a null or other reply pushes a
		// protocol message and skips saving the form.
		Map t = p.deleteRecords(patronID, sHRecId);
		if (t == null || !t.containsKey("status") ||
			!t.get("status").toString().equals("ok")) {
			setStatus(m_Mesg.getProtocolMesg(t));
			return false;
		}
		// "0" is the illtype written for a non-returnable receipt; saveFields also saves the
		// request again and marks its status invalid.
		m_Form.saveFields("0");
		return true;
	}

	/**
	 * Process a circulating transaction on local server and update borrower.
	 */
	private boolean receiveCirculating(milillreq request, PatronRecord prec) {
		// These lookups use m_Request rather than the parameter; run always passes m_Request, so
		// both name the same request.
		String sHRecId = milillreq.getHRecId(m_Request);
		RecordID patronID = milillreq.getPatronID(m_Request);
		if (sHRecId == null || patronID == null) {
			setStatus(m_Mesg.getReqNotCompleteMesg(request));
			return false;
		}
		
		m_Request.save(0);
		milillprotocol p = milillprotocol.getInstance();
		// Only an "ok" reply goes on to update holds; any other reply, including null, falls
		// through to the override question.
		Map t = p.checkHolds(patronID, sHRecId);
		if (t != null && t.containsKey("status") && 
			t.get("status").toString().equals("ok")) {
			
			int nLoanRuleStatus = milillprotocol.getInstance().getIntValue("loanrule", t);
			// A negative loan-rule value from the server stops the receipt before any hold is
			// updated.
			if (nLoanRuleStatus < 0) {
				setStatus(m_Mesg.getLoanRuleMesg());
				return false;	
			}
			
			int noticeId = milillprotocol.getInstance().getIntValue("pickup_textnum", t);
			// A notice id of 0 from the server lets the user pick one; -1 comes back when no
			// notice is wanted.
			noticeId = generatePickupNotice(noticeId);
			String sNeedBy = m_Request.getField("fld_needby").toString(false);
			// Sends the scanned barcode, the return-by text from the form, the need-by field and
			// the notice id to update the hold.
			t = p.updateHolds(patronID, sHRecId, m_Form.getBarcode(), noticeId, m_Form.getNeed2RetBy(), sNeedBy, false);
			if (t == null || !t.containsKey("status") ||
				!t.get("status").toString().equals("ok")) {
				setStatus(m_Mesg.getProtocolMesg(t));
				return false;
			}
			m_Form.saveFields("2");
		} else {
			// If the user agrees, the form is still saved as illtype "2", but no hold is updated
			// on the server.
			if (!override()) {
				setStatus(m_Mesg.getProtocolMesg(t));
				return false;
			}
			m_Form.saveFields("2");
		}
		
		return true;
	}

	/**
	 * Ask user whether to override processing.
	 */
	private boolean override() {
		Component c = windowstack.getInstance().getTopComponent();
		milstring m = milstring.getInstance();

		milmsgbox mb = new milmsgbox("Override?", milmsgbox.YESORNO_DIALOG);
		mb.addMessage(m.getString("There are no holds on this request."));
		mb.addMessage(m.getString("Would you like to transfer it to the"));
		mb.addMessage(m.getString("returns file anyway?"));
		// The dialog returns an Integer; 0 is the first (yes) button, which counts as consent.
		int ret = ((Integer)mb.showDialog(c)).intValue();
		return ret == 0 ? true : false;
	}

	/**
	 * Inform user that data form panel is not complete and ask whether to continue.
	 */
	private boolean showCompleteFormMessage() {
		Component c = windowstack.getInstance().getTopComponent();
		milstring m = milstring.getInstance();

		milmsgbox mb = new milmsgbox("Incomplete", milmsgbox.YESORNO_DIALOG);
		mb.addMessage(m.getString("Not all of the fields have been completed."));
		mb.addMessage(m.getString("Continue anyway?"));
		int ret = ((Integer)mb.showDialog(c)).intValue();
		return ret == 0 ? true : false;
	}

	/**
	 * Inform user that there is a problem with the return date.
	 */
	private void showBadDateFormMessage() {
		Component c = windowstack.getInstance().getTopComponent();
		milstring m = milstring.getInstance();

		milmsgbox mb = new milmsgbox("Incomplete", milmsgbox.WARNING_DIALOG);
		mb.addMessage(m.getString("The Return By date must be greater than today."));
		mb.showDialog(c);
	}

	/**
	 * Print a mailing label.
	 */
	private void printMailingLabel(PatronRecord prec) {
		String sName = prec.getName();
		String sAddr = prec.getAddress1();
		patronmailinglabel lbl = new patronmailinglabel(sName, sAddr);
		print(lbl);
	}

	/**
	 * Show a message box asking whether or not to print a pickup 
	 * notice.  The return value is the notice number that will be
	 * used to update the request at the remote system, or -1 if
	 * no notice is wanted.  When no notice number is given, the
	 * user selects one.
	 */ 
	private int generatePickupNotice(int nNoticeIdValue) {
		Component c = windowstack.getInstance().getTopComponent();
		milstring m = milstring.getInstance();

		milmsgbox mb = new milmsgbox("Print pickup notice?", milmsgbox.YESORNO_DIALOG);
		String sMsg = m.getString("Print pickup notice?");
		mb.addMessage(sMsg);
		int ret = ((Integer)mb.showDialog(c)).intValue();
		if (ret == 0) {
			// A server notice number of 0 means none was supplied, so a selector offering only
			// select and cancel asks the user; its result is returned unchanged.
			if (nNoticeIdValue == 0) {
				HashSet set = new HashSet();
				set.add("select");
				set.add("cancel");
				illmsgselector s = new illmsgselector(false, set);
				s.setEditable(false);
				s.display(true);
				return s.getSelection();
			} else {
				return nNoticeIdValue;
			}
		}
		return -1;
	}

	/**
	 * Print the given printable without page numbering.
	 */
	private void print(milprintable mp) {
		PrintDoc doc = new PrintDoc(mp);
		// Labels and notices are single items, so page numbers are turned off.
		doc.setPageNumbering(false);
		milprinter.getStandardPrinter().print(doc);
	}

	private void setStatus(reqoperationmesg mesg) {
		// Pushes onto m_Status, so the order of calls is the order callers see the messages in.
		m_Status.add(mesg);
	}

	private void initializeEmailComponents(milillreq request) {
		// Built once with only a "print" option; every run re-points it at the current request and
		// its addressee.
		if (m_RequesterEmailer == null) {
			HashSet set = new HashSet();
			set.add("print");
			m_RequesterEmailer = new illmsgselector(false, set);
		}
		m_RequesterEmailer.setRequest(request);
		m_RequesterEmailer.getStaticMessageText();
		m_RequesterEmailer.setEmailTo(request);
	}
	
	private void initializeCircNodes(reqoperationwizardnode root) {		
		// Nodes are built only before the wizard exists. Index 0 matches the Returnable choice,
		// because processWizardPanel passes the radio selection to next.
		if (m_Wizard == null) {
			DataEntryForm form3 = new DataEntryForm();
			m_FormNode3 = new reqoperationwizardnode(form3);
			milstring m = milstring.getInstance();
			m_FormNode3.setMessage(m.getString("Please complete the specified fields"));
			root.add(m_FormNode3, 0);
		}
	}
	
	private void initializeNonCircNodes(reqoperationwizardnode root) {
		/*
		 * If m_Wizard is null then we know we should locally reference components 
		 * and that the node hierarchy needs to be built.
		 */
		if (m_Wizard == null) {
			Object[] yesnoChoices = { "Yes", "No" };
			milstring m = milstring.getInstance();

			// send notice to requester
			m_SendNoticePanel = new RadioChoicePanel(yesnoChoices);
			m_NoticeNode = new reqoperationwizardnode(m_SendNoticePanel);
			m_NoticeNode.setMessage(m.getString("Send notice to requester?"));

			// email requester
			m_RequesterEmailNode = new reqoperationwizardnode(m_RequesterEmailer);
			m_RequesterEmailNode.setMessage(m.getString("Compose message"));

			// print mailing label
			m_PrintMailingLabelPanel1 = new RadioChoicePanel(yesnoChoices);
			m_PrintLabelNode1 = new reqoperationwizardnode(m_PrintMailingLabelPanel1);
			m_PrintLabelNode1.setMessage(m.getString("Print mailing label?"));
			m_PrintMailingLabelPanel2 = new RadioChoicePanel(yesnoChoices);
			m_PrintLabelNode2 = new reqoperationwizardnode(m_PrintMailingLabelPanel2);
			m_PrintLabelNode2.setMessage(m.getString("Print mailing label?"));

			// form
			DataEntryForm form2 = new DataEntryForm();
			m_FormNode1 = new reqoperationwizardnode(form2);
			m_FormNode1.setMessage(m.getString("Please complete the specified fields"));

			DataEntryForm form3 = new DataEntryForm();
			m_FormNode2 = new reqoperationwizardnode(form3);
			m_FormNode2.setMessage(m.getString("Please complete the specified fields"));

			// Tree: root 1 leads to the notice node. From there Yes(0) goes to email, then label
			// 1, then form 1, and No(1) goes to label 2, then form 2.
			root.add(m_NoticeNode, 1);
			m_NoticeNode.add(m_RequesterEmailNode, 0);
			m_NoticeNode.add(m_PrintLabelNode2, 1);
			m_RequesterEmailNode.add(m_PrintLabelNode1, 0);
			m_PrintLabelNode1.add(m_FormNode1, 0);
			m_PrintLabelNode2.add(m_FormNode2, 0);
		}
	}

	private void initializeWizard(milillreq request) {
		if (m_Wizard == null) {
			Object[] circChoices = { "Returnable", "Non-returnable" };
			milstring m = milstring.getInstance();

			// main node
			m_ReceiveOptionsPanel = new RadioChoicePanel(circChoices);
			m_RootNode = new reqoperationwizardnode(m_ReceiveOptionsPanel);
			m_RootNode.setMessage(m.getString("Choose type"));
			
			// Both helpers build nodes only while m_Wizard is still null, so they must run before
			// it is assigned below.
			initializeCircNodes(m_RootNode);
			initializeNonCircNodes(m_RootNode);

			m_Wizard = new reqoperationwizard();
			int dw_one = (int)((DataEntryForm)m_FormNode1.getUserObject()).getPreferredSize().getWidth();
			int dw_two = (int)((DataEntryForm)m_FormNode2.getUserObject()).getPreferredSize().getWidth();
			int dw_three = (int)((DataEntryForm)m_FormNode3.getUserObject()).getPreferredSize().getWidth();
			// Width is the largest of 400 and the three forms' preferred widths; for example,
			// widths 380, 420 and 390 give 420. Height is fixed at 300.
			int width = Math.max(400, Math.max(dw_one, Math.max(dw_two, dw_three)));
			m_Wizard.setPreferredSize(new Dimension(width, 300));
			m_Wizard.setRoot(m_RootNode);
		}
		// Runs on every call, so a reused tree still reflects the current request's fields.
		DataEntryForm f = (DataEntryForm)m_FormNode1.getUserObject();
		f.setEnabledFields(request);
		f = (DataEntryForm)m_FormNode2.getUserObject();
		f.setEnabledFields(request);
		f = (DataEntryForm)m_FormNode3.getUserObject();
		f.setEnabledFields(request);
	}

	private void updateDataEntryPanels() {
		// All three forms are reset, since which one is shown next depends on later answers.
		boolean bIsReturnable = false;
		if (m_ReceiveOptionsPanel.getSelection() == 0)
			bIsReturnable = true;

		DataEntryForm f = (DataEntryForm)m_FormNode1.getUserObject();
		f.resetEnabledFields(bIsReturnable);
		f = (DataEntryForm)m_FormNode2.getUserObject();
		f.resetEnabledFields(bIsReturnable);
		f = (DataEntryForm)m_FormNode3.getUserObject();
		f.resetEnabledFields(bIsReturnable);
	}
	
	private void processWizardPanel() {
		// Dispatches on the identity of the current node's panel; each branch records its answer
		// and then moves on or closes the wizard.
		Object userObject = m_Wizard.getCurrentNode().getUserObject();
		if (userObject == m_ReceiveOptionsPanel) {
			updateDataEntryPanels();
			// The chosen radio index is the child branch to follow.
			m_Wizard.next(m_ReceiveOptionsPanel.getSelection());
		} else if (userObject == m_PrintMailingLabelPanel1) {
			// Both label panels move to their only child whatever the answer; 0 means Yes.
			m_bPrintMailingLabel = m_PrintMailingLabelPanel1.getSelection() == 0 ? true : false;
			m_Wizard.next(0);
		} else if (userObject == m_PrintMailingLabelPanel2) {
			m_bPrintMailingLabel = m_PrintMailingLabelPanel2.getSelection() == 0 ? true : false;
			m_Wizard.next(0);
		} else if (userObject == m_SendNoticePanel) {
			m_Wizard.next(m_SendNoticePanel.getSelection());
		} else if (userObject == m_RequesterEmailer) {
			m_Wizard.next(0);
		} else if (userObject instanceof DataEntryForm) {
			// A form is always a leaf. A bad return date, or declining to continue with an
			// incomplete form, keeps the wizard open on this panel.
			m_Form = (DataEntryForm)userObject;
			if (m_Form.badReturnByDate()) {
				showBadDateFormMessage();
				return;
			}
			if (!m_Form.isComplete() && 
				!showCompleteFormMessage())
				return;
			// Closing the wizard here ends data entry with m_Form set to the form run's receive
			// step will save.
			m_Wizard.display(false);
		}
	}
	
	private void processTasks(milillreq request, PatronRecord prec) {
		// If the settings fetch fails, sending is skipped and an ISO failure message is still
		// pushed.
		if (request.getFieldValue("method").equals("s")) {
			boolean bISOEmailSent = true;
			if (m_DataSource == null) {
				Map t = milillprotocol.getInstance().getISOEmailAcqData(0);
				if (t != null && t.containsKey("status") &&
					t.get("status").toString().equals("ok")) {
					m_DataSource = new milillacqdatasource();
					m_DataSource.put("isoemail_addr", (String)t.get("isoemail_addr"));
					m_DataSource.put("isoemail_requester", (String)t.get("isoemail_requester"));
					m_DataSource.put("isoemail_responder", (String)t.get("isoemail_responder"));
					m_DataSource.put("isoemail_name", (String)t.get("isoemail_name"));
				} else {
					bISOEmailSent = false;
				}
			}
			if (bISOEmailSent) {
				Map t = milillprotocol.getInstance().sendISOEmail(8, request, m_DataSource);
				if (t == null ||!t.containsKey("status") || 
					!t.get("status").toString().equals("ok")) {
					bISOEmailSent = false;
				}
				// Any request_status in a non-null reply is copied to the request, even when the
				// status is not "ok".
				Object obj = t != null ? t.get("request_status") : null;
				if (obj != null) {
					request.setFieldValue("fld_status", obj.toString());
				}
			}
			reqoperationmesg mesg = null;
			if (bISOEmailSent) {
				mesg = m_Mesg.getISOSuccesMesg(8);
			} else {
				mesg = m_Mesg.getISOFailureMesg(8);
			}
			setStatus(mesg);
		}
		// A server email is sent only for a non-returnable receipt where the user chose to send a
		// notice.
		if (m_ReceiveOptionsPanel.getSelection() == 1 && 
		    m_SendNoticePanel.getSelection() == 0) {
			reqoperationmesg mesg = null;
			m_RequesterEmailer.setEmailTo(request);
			boolean bSent = m_RequesterEmailer.sendFromServer();
			if (bSent) {
				mesg = m_Mesg.getEmailSendSuccessMesg();
			} else {
				mesg = m_Mesg.getEmailSendErrorMesg();
			}
			setStatus(mesg);
		}
		// m_bPrintMailingLabel is reset each time the wizard is shown, so a label prints only if
		// chosen in the latest wizard.
		if (m_ReceiveOptionsPanel.getSelection() == 1 &&
			m_bPrintMailingLabel) {
			printMailingLabel(prec);

		}
	}

	/**
	 * Instance method declared in reqoperation.
	 */
	@Override
	public boolean run(milillreq request) {
		m_Request = request;
		// Resets the per-call state so status and cancellation describe only this call.
		m_Status.clear();
		m_bIsCancelled = false;

		if (!reqstatusmanager.getInstance().isValid(m_Request)) {
			setStatus(m_Mesg.getInvalidModeMessage(m_Request));
			return false;
		}

		// The forms key their fields on mtype, so a request without it is rejected before locking.
		if (request.getField("mtype") == null) {
			setStatus(m_Mesg.getReqNotCompleteMesg(m_Request));
			return false;
		}

		// Locks the request unless already locked; only batch mode unlocks it again at the end.
		if (!m_Request.isLocked() && !m_Request.lock()) {
			setStatus(m_Mesg.getReqLockMesg(m_Request));
			return false;
		}
		
		PatronRecord prec = null;
		boolean bLocalPatron = false;
		// bLocalPatron marks a record this method loaded itself; only such records are unloaded
		// and closed here.
		if (useCircScannedPatron()) {
			prec = milcircstates.m_Patron;
		}
		
		if (prec == null) {
			RecordID patronID = milillreq.getPatronID(m_Request);
			prec = (PatronRecord)WorkRec.getRecord(this, patronID, WorkRec.Op.READ); 
			prec.load();
			bLocalPatron = true;
			// If the record can't be marked busy, the receipt stops; in batch mode the request is
			// unlocked too.
			if (!RecordUtils.busyRecord(prec)) {
				if (isBatch()) { 
					request.unlock();
				}
				setStatus(m_Mesg.getPatronBusyMesg(prec, true));
				prec.close();
				return false;
			}
		}
	
		initializeEmailComponents(m_Request);
		// In batch mode, after the first request and before a reset, the wizard is skipped and the
		// earlier panel answers drive every request.
		if (m_Wizard == null || m_bIsReset || !isBatch()) {
			m_bIsReset = false;
			m_bPrintMailingLabel = false;
			initializeWizard(m_Request);		
			// The listener is attached only while the wizard is displayed, so progress only sees
			// events from this run.
			m_Wizard.addReqOperationWizardListener(this);
			m_Wizard.display(true);
			m_Wizard.removeReqOperationWizardListener(this);
		}
		
		if (m_bIsCancelled) {
			setStatus(m_Mesg.getCancelledMesg());
			if (isBatch()) {
				request.unlock();
			}
			if (bLocalPatron) {
				if (!RecordUtils.unloadRecord(prec, null)) {
					setStatus(m_Mesg.getPatronBusyMesg(prec, false));
				}
				prec.close();
			}
			
			return false;
		}

		boolean bOk = false;
		// Selection 0 (Returnable) takes the hold-updating path; anything else takes the
		// record-deleting path.
		if (m_ReceiveOptionsPanel.getSelection() == 0) {
			bOk = receiveCirculating(m_Request, prec);
		} else {
			bOk = receiveNonCirculating(m_Request, prec);
		}
		if (bOk) { 
			processTasks(request, prec);
			reqoperationmesg success = m_Mesg.getOpCompleteMesg(
				milstring.getInstance().getString("The item was successfully received"));
			setStatus(success);
			// After success the request is marked invalid and stale so later reads refresh it.
			reqstatusmanager.getInstance().setInvalid(request);
			request.isStale(true);
		}

		if (bLocalPatron) {
			if (!RecordUtils.unloadRecord(prec, null)) {
				setStatus(m_Mesg.getPatronBusyMesg(prec, false));
			}
			prec.close();
		}

		if (isBatch()) {
			m_Request.unlock();
		}
		return bOk;
	}
	
	/**
	 * Instance method declared in reqoperation.
	 */
	@Override
	public Stack status() {
		// Returns the same stack object, which the next run clears.
		return m_Status;
	}
	
	/**
	 * Instance method declared in reqoperation.
	 */
	@Override
	public void reset() {
		// Sets a flag that makes the next run show the wizard again even in batch mode.
		m_bIsReset = true;
		if (m_Wizard != null)
			m_Wizard.reset();
	}
	
	/**
	 * Instance method declared in reqoperation.
	 */
	@Override
	public boolean isCancelled() {
		return m_bIsCancelled;
	}
	
	/**
	 * Instance method declared in reqoperation.
	 */
	@Override
	public void addBatchDialog(iiidialog dialog) { };

	/**
	 * Instance method declared in reqoperation.
	 */
	@Override
	public void isBatch(boolean bIsBatch) {
		m_bIsBatch = bIsBatch;
	}

	/**
	 * Instance method declared in reqoperation.
	 */
	@Override
	public boolean isBatch() {
		return m_bIsBatch;
	}

	@Override
	public void useCircScannedPatron(boolean bUseCircScannedPatron) {
		m_bUseCircScannedPatron = bUseCircScannedPatron;
	}
	
	@Override
	public boolean useCircScannedPatron() {
		return m_bUseCircScannedPatron;
	}
	
	
	/**
	 * Instance method declared in reqoperationwizardlistener.
	 * Respond to user actions.
	 */
	@Override
	public void progress(reqoperationwizardevent e) {
		// Event 0 steps back, 2 cancels and closes the wizard, 1 and 3 both process the current
		// panel, and other ids are ignored.
		switch (e.getID()) {
			case 0:
				m_Wizard.prev();
				break;
				
			case 1:
				processWizardPanel();
				break;

			case 2:
				m_bIsCancelled = true;
				m_Wizard.display(false);
				break;

			case 3:
				processWizardPanel();
				break;

			default:
				break;
		}
	}
	
	/**
	 * Panel displays a panel containing a (vertical) list of radio buttons.
	 */
	class RadioChoicePanel extends iiipanel {
		private ButtonGroup im_ButtonGroup;
		
		public RadioChoicePanel(Object[] choices) {
			Box b = Box.createVerticalBox();
			im_ButtonGroup = new ButtonGroup();
			
			JRadioButton rbtn = null;
			for (int i = 0; i < choices.length; i++) {
				rbtn = computil.getJRadioButton(choices[i].toString());
				// Each button's action command is its index, so getSelection maps the first choice
				// to 0; the first is preselected, so -1 appears only if the group has no
				// selection.
				rbtn.setActionCommand(String.valueOf(i));
				im_ButtonGroup.add(rbtn);
				if (i == 0) {
					im_ButtonGroup.setSelected(rbtn.getModel(), true); 
				}
				b.add(rbtn);
			}
			iiigbc gbc = new iiigbc(0, 0, 1, 1, 0.0, 0.0, 
									10, 1, 
									new Insets(0, 0, 0, 0), 0, 0);
			setLayout(new GridBagLayout());
			add(b, gbc);			
		}
		
		public int getSelection() {
			ButtonModel m = im_ButtonGroup.getSelection();
			if (m != null) {
				String choice = m.getActionCommand();
				return Integer.parseInt(choice);
			}
			return -1;
		}
	}
	
	private class LocalIiiTextField extends iiitextfield {
		public LocalIiiTextField(int nCols) {
			super(nCols);
		}
		
		@Override
		public Dimension getMinimumSize() {
			// Using the preferred size as the minimum stops GridBagLayout from shrinking the field
			// when space is short.
			return getPreferredSize();
		}

		@Override
		public void setEditable(boolean bEdi) {
			super.setEditable(bEdi);
			// getParent is only set once the field has been added to a panel; DataEntryForm
			// changes editability only after its constructor has added every field.
			if (!bEdi)
				setBackground(getParent().getBackground());
		}
	}

	/**
	 * Panel displays fields for data entry.
	 */
	class DataEntryForm extends iiipanel {
		private LocalIiiTextField im_BarcodeFld;
		private LocalIiiTextField im_NumpagesFld;
		private LocalIiiTextField im_OCLCCodeFld;
		private LocalIiiTextField im_OCLCTransNumFld;
		private LocalIiiTextField im_ISNFld;
		private AnyDatefield im_Need2RetByFld;
		private SierraAmountField im_CostFld;
		/**
		 * Taken from the server date when the form is built; every later saveFields writes this
		 * same value as date_fil.
		 */
		private String im_sFilledDate;
		/**
		 * The request last passed to setEnabledFields; resetEnabledFields and enableReturnBy read
		 * it.
		 */
		private milillreq im_Request;
		/**
		 * Set through resetEnabledFields; controls whether the barcode and return-by fields can be
		 * edited.
		 */
		private boolean im_bIsReturnable = false;
		/**
		 * True for mtype b and false for j; selects the ISBN or ISSN prefix.
		 */
		private boolean im_bIsBookRequest = false;

		public DataEntryForm() {
			im_BarcodeFld = new LocalIiiTextField(25);
			im_NumpagesFld = new LocalIiiTextField(10);
			im_OCLCCodeFld = new LocalIiiTextField(25);
			im_OCLCTransNumFld = new LocalIiiTextField(25);
			im_ISNFld = new LocalIiiTextField(25);
			// The web skin uses its own date and amount components; the desktop versions use their
			// preferred size as the minimum, as LocalIiiTextField does.
			if (AppContext.isWebSkin()) {
				im_Need2RetByFld = datefield.getInstance();
			} else {
				im_Need2RetByFld =
					new datefield() {
						@Override
						public Dimension getMinimumSize() {
							return getPreferredSize();
						}
					};
			}
			im_Need2RetByFld.setColumns(10);
			if (AppContext.isWebSkin()) {
				im_CostFld = new SWTextAmountField3();
			} else {
				im_CostFld =
					new amountfield() {
						@Override
						public Dimension getMinimumSize() {
							return getPreferredSize();
						}
					};
				((amountfield)im_CostFld).setColumns(10);
			}

			mililloptions m = mililloptions.getInstance();

			JLabel barcodeLbl = computil.getJLabel("Barcode");
			JLabel numPagesLbl = new JLabel(m.getColumnDisplayText("numpages"));
			JLabel oclcCodeLbl = computil.getJLabel("OCLC Code");
			JLabel oclcTransLbl = computil.getJLabel("OCLC Transaction#");
			JLabel isnLbl = computil.getJLabel("ISN");
			JLabel retLbl = new JLabel(m.getColumnDisplayText("need2retby"));
			JLabel costLbl = new JLabel(m.getColumnDisplayText("cost"));

			setLayout(new GridBagLayout());
			addToPanel(barcodeLbl, 0, 0);
			addToPanel(im_BarcodeFld, 1, 0);
			addToPanel(numPagesLbl, 0, 1);
			addToPanel(im_NumpagesFld, 1, 1);
			addToPanel(oclcCodeLbl, 0, 2);
			addToPanel(im_OCLCCodeFld, 1, 2);
			addToPanel(oclcTransLbl, 0, 3);
			addToPanel(im_OCLCTransNumFld, 1, 3);
			addToPanel(isnLbl, 0, 4);
			addToPanel(im_ISNFld, 1, 4);
			addToPanel(retLbl, 0, 5);
			addToPanel(im_Need2RetByFld.asComponent(), 1, 5);
			addToPanel(costLbl, 0, 6);
			addToPanel(im_CostFld.asComponent(), 1, 6);

			im_sFilledDate =
				new MilDenseTimestamp(datefield.getDateFromServer()).toString();
		}

		private void addToPanel(Component c, int x, int y) {
			// 17 and 0 are the GridBagConstraints values for WEST and NONE, so each cell is
			// left-aligned and not stretched.
			int WEST = 17;
			int NONE = 0;
			iiigbc gbc = new iiigbc(x, y, 1, 1, 0.0, 0.0, WEST, NONE);
			add(c, gbc);
		}

		public String getBarcode() {
			return im_BarcodeFld.getText();
		}

		public String getNeed2RetBy() {
			return im_Need2RetByFld.getText();
		}

		private boolean isComplete() {
			// Only editable fields count; a read-only empty field never makes the form incomplete.
			if ((im_BarcodeFld.isEditable() && im_BarcodeFld.getText().length() == 0) ||
				(im_NumpagesFld.isEditable() && im_NumpagesFld.getText().length() == 0) ||
				(im_OCLCCodeFld.isEditable() && im_OCLCCodeFld.getText().length() == 0) ||
				(im_OCLCTransNumFld.isEditable() && im_OCLCTransNumFld.getText().length() == 0) ||
				(im_ISNFld.isEditable() && im_ISNFld.getText().length() == 0) ||
				(im_Need2RetByFld.isEditable() && im_Need2RetByFld.isDateBlank()) ||
				(im_CostFld.isEditable() && im_CostFld.getText().length() == 0))
				return false;
			return true;
		}

		public boolean badReturnByDate() {
			if (im_Need2RetByFld.isEditable()) {
				// A blank date is left to isComplete; otherwise any date earlier than the moment
				// of the check is bad.
				if (im_Need2RetByFld.isDateBlank()) {
					return false;
				}
				Calendar date2 = im_Need2RetByFld.getDate();
				Calendar date = Calendar.getInstance();
				if (date2.before(date)) {
					return true;
				}
			}
			return false;
		}

		public void setReturnable(boolean bIsReturnable) {
			im_bIsReturnable = bIsReturnable;
		}
		
		public void resetEnabledFields(boolean bIsReturnable) {
			setReturnable(bIsReturnable);
			// Uses the stored request; before setEnabledFields has been called it is null, and the
			// form is only cleared.
			setEnabledFields(im_Request);
		}

		public void setEnabledFields(milillreq request) {
			// Every call starts from all fields read-only and empty; an invalid request leaves the
			// form like that.
			clear();
			
			if (request != null) {
				im_Request = request;
				if (!reqstatusmanager.getInstance().isValid(request)) {
					return;
				}
				if (request.getField("mtype") != null) {
					String sMtype = request.getField("mtype").toString();
					// Uses the first letter of mtype, lowercased: b enables the ISN field, j
					// enables page count and ISN, and other types get only barcode, return-by and
					// OCLC.
					switch (sMtype.toLowerCase().charAt(0)) {
						case 'b':
							im_bIsBookRequest = true;
							enableISN(request);
							break;
						case 'j':
							enableNumPages(request);
							im_bIsBookRequest = false;
							enableISN(request);
							break;
						default:
							break;
					}
					// enable the barcode based on mtype
					enableBarcode(sMtype, request);
					// enable Return-By date given we are doing a Returnable transaction
					enableReturnBy();
					// this is determined by the method of receipt
					enableOCLC(request);
				}
			}
		}

		private void saveFields(String sIlltype) {
			boolean saveAsEditor = false;
			if (im_NumpagesFld.isEditable()) {
				// A non-empty page count makes the save use editor mode.
				m_Request.setFieldValue("fld_pubinfo5", im_NumpagesFld.getText());
				if (im_NumpagesFld.getText().length() > 0) {
					saveAsEditor = true;
				}
			}

			if (im_OCLCCodeFld.isEditable() && im_OCLCTransNumFld.isEditable()) {
				// For example, code "ABC" and transaction "123" give "OCLC-ABC 123".
				StringBuffer buf = new StringBuffer("OCLC-");
				buf.append(im_OCLCCodeFld.getText());
				buf.append(" ");
				buf.append(im_OCLCTransNumFld.getText());
				m_Request.setFieldValue("fld_sname", buf.toString());
			}

			if (im_ISNFld.isEditable() && im_ISNFld.getText().length() > 0) {
				StringBuffer sbISNText = new StringBuffer();
				if (im_bIsBookRequest) { // mt b
					sbISNText.append("ISBN");
				} else { // mt j
					sbISNText.append("ISSN");
				}
				sbISNText.append(" ");
				sbISNText.append(im_ISNFld.getText());
				sbISNText.append(";");
				// The ISN is put in front of the existing holdings; for example, ISBN 12345 with
				// holdings "h" gives "ISBN 12345;h".
				sbISNText.append(m_Request.getFieldValue("fld_holdings"));

				m_Request.setFieldValue("fld_holdings", sbISNText.toString());
			}

			if (im_Need2RetByFld.isEditable()) {
				m_Request.setFieldValue("need2retby", im_Need2RetByFld.getText());
			}

			// Cost, illtype and filled date are written whatever the editable state of the fields.
			m_Request.setFieldValue("cost", im_CostFld.getText());
			m_Request.setFieldValue("illtype", sIlltype);
			m_Request.setFieldValue("date_fil", im_sFilledDate);
			m_Request.save(0, saveAsEditor);
			m_Request.isStale(true);
			reqstatusmanager.getInstance().setInvalid(m_Request);
		}

		private void enableBarcode(String sMtype, milillreq request) {
			boolean bEnable = false;
			// The barcode is asked for only on a returnable receipt whose request type asks for
			// one; an unknown type leaves it read-only.
			if (im_bIsReturnable) { 
				milillreqtype rt = mililloptions.getInstance().getReqtype(sMtype);
				if (rt != null) {
					bEnable = rt.askBarcode();
				}
				if (m_bHasISOInfo) {}
			}
			im_BarcodeFld.setEditable(bEnable);
		}

		private void enableReturnBy() {
			boolean bEnable = false;
			if (im_bIsReturnable) {
				bEnable = true;
				if (m_bHasISOInfo) {}
			}
			// The field is preloaded from the request, and the earliest date allowed is tomorrow,
			// with no upper limit.
			im_Need2RetByFld.setText(im_Request.getFieldValue("need2retby"));

			// set minimum based on current date
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DATE, 1);
			im_Need2RetByFld.getDate();
			im_Need2RetByFld.setDateRange(date, null);
			im_Need2RetByFld.setEditable(bEnable);
		}

		private void enableOCLC(milillreq request) {
			boolean bEnable = false;
			milillreqfield fld = request.getField("method");
			// The OCLC fields are editable only when the receipt method is "o".
			if (fld != null && fld.toString().equals(String.valueOf("o"))) {
				bEnable = true;
			}
			im_OCLCCodeFld.setEditable(bEnable);
			im_OCLCTransNumFld.setEditable(bEnable);
		}

		private void enableNumPages(milillreq request) {
			// The page field is editable only when the request has no usable count; for example,
			// "12" makes it read-only, while "abc" or a missing field counts as 0 and makes it
			// editable.
			int numPages = 0;
			milillreqfield fld = request.getField("numpages");
			if (fld != null) {
				try {
					numPages = Integer.parseInt(fld.toString());
				} catch (NumberFormatException nfe) {
					numPages = 0;
				}			
			}
			im_NumpagesFld.setEditable(numPages == 0 ? true : false);
			// set field from request
			im_NumpagesFld.setText(im_Request.getFieldValue("numpages"));			
		}

		private void enableISN(milillreq request) {
			String sISN = "";
			// An ISN already on the request is shown read-only; otherwise the field is left blank
			// and editable.
			sISN =
				request.getIIOFromHoldingsOrOther(im_bIsBookRequest ? "ISBN" : "ISSN", true);

			if (sISN.length() > 0) {
				im_ISNFld.setEditable(false);
				im_ISNFld.setText(sISN);
			} else {
				im_ISNFld.setEditable(true);
			}
		}

		public void clear() {
			im_BarcodeFld.setEditable(false);
			im_NumpagesFld.setEditable(false);
			im_OCLCCodeFld.setEditable(false);
			im_OCLCTransNumFld.setEditable(false);
			im_ISNFld.setEditable(false);
			im_Need2RetByFld.setEditable(false);
			im_BarcodeFld.setText("");
			// The page count resets to "0", not empty; the cost text is cleared, but its
			// editability is left as it was.
			im_NumpagesFld.setText("0");
			im_OCLCCodeFld.setText("");
			im_OCLCTransNumFld.setText("");
			im_ISNFld.setText("");
			im_Need2RetByFld.clearDate();
			im_CostFld.setText("");
		}
	}
}
