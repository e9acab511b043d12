/*
 * Runs acquisitions posting, sending each session through a fixed series of server steps via
 * milpayprotocol and showing each step's reply on a PostingDisplay panel. When autopost is off, it
 * also prints the registers and pauses for confirmations. The public doPosting methods build the
 * panel and, unless getDisplayPanel was called first, a modal dialog, then start a worker thread
 * for one session or for every session the server lists. After each session the worker blocks on a
 * PostingLock until the panel sends NEXTPAYFILE or DONEPOSTING back through milpayAction. When
 * posting ends, the worker fires DONEPOSTING to outside listeners and disposes the dialog.
 */
package com.taltalix.acq.invoice;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.OptionKey;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milpayevent;
import com.taltalix.milpaylistener;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.attribute.FontSize;
import com.taltalix.print.attribute.Margin;
import com.taltalix.user;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

public class milpaypost implements milpaylistener
{
	/**
	 * Read once at class load with a default of false, so every instance and every session in this
	 * JVM uses the same mode.
	 */
	private static final boolean m_bAutoPost;
	static {
		m_bAutoPost = EOFactory.getEOBoolean("autopost", false);
	}

	private static final milstring m_String = milstring.getInstance();
	private static final String POSTING_SESSION = m_String.getString("Posting in progress");

	private PostingDisplay m_mainDisplayPanel;  // either DetailedPostDisplay or SimplePostingDisplay
	private milprinter m_Printer = null;
	private DocAttributeSet m_docAttributes;
	/**
	 * When false, step 2B is skipped; step 2A resets it to true at the start of each session.
	 */
	private boolean m_ReprintInvoiceRegister = true;
	/**
	 * Stays true until getDisplayPanel is called; once false, doPosting creates no dialog and the
	 * caller hosts the panel.
	 */
	private boolean m_bShowPostingDialog = true;
	/**
	 * Fiscal close puts the detailed panel's tabs at the bottom and suppresses the list of
	 * sessions to be posted.
	 */
	private boolean m_bFiscalClose = false;
	private String m_sHeader;

	protected EventListenerList listenerList = new EventListenerList();
	private iiidialog m_Dialog;

	/**
	 * Monitor shared by the worker thread in postOneSession and by whichever thread delivers
	 * milpayAction events.
	 */
	private final PostingLock m_Lock = new PostingLock();

	public milpaypost()
	{
	}

	public milpaypost(boolean isFisClose)
	{
		m_bFiscalClose = isFisClose;
	}

	/**
	 * Call this before doPosting to embed the panel, because it switches off the dialog that
	 * doPosting would otherwise create.
	 */
	public iiipanel getDisplayPanel()
	{
		createMainPanel();
		m_bShowPostingDialog = false;
		return m_mainDisplayPanel;
	}

	/**
	 * Synchronized so that the panel is built only once. Registering this object on the panel
	 * routes the panel's NEXTPAYFILE and DONEPOSTING events into milpayAction.
	 */
	private synchronized void createMainPanel()
	{
		if ( m_mainDisplayPanel == null ) {
			if ( doAutoPost() )
				m_mainDisplayPanel = new SimplePostingDisplay();
			else {
				m_mainDisplayPanel = new DetailedPostDisplay();
				if (m_bFiscalClose) {
					((DetailedPostDisplay)m_mainDisplayPanel).setTabPlacement(SwingConstants.BOTTOM);
				}
			}
			m_mainDisplayPanel.addMilPayListener(this);
			m_mainDisplayPanel.pack();
		}
	}

	/**
	 * Gets whether posting should be auto posted, without pauses
	 * for user input.
	 */
	public static boolean doAutoPost()
	{
		return m_bAutoPost;
	}

	/**
	 * Allows other classes to add acquistions listeners to this one
	 */
	public void addMilPayListener(milpaylistener l)
	{
		listenerList.add(milpaylistener.class,l);
	}

	/**
	 * Allows other classes to remove an acquistions listeners to this one
	 */
	public void removeMilPayListener(milpaylistener l)
	{
		listenerList.remove(milpaylistener.class,l);
	}

	protected void fireMilPayEvent(milpayevent e)
	{
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList keeps class and listener pairs in one flat array, so the loop steps by
		// two from the end and notifies in reverse order of registration.
		for ( int i = listeners.length-2; i >= 0 ; i -= 2 )
			if ( listeners[i] == milpaylistener.class )
				((milpaylistener)listeners[i+1]).milpayAction(e);
	}

	/**
	 * Joins the short names as a sentence, e.g. A, B, C gives "A, B and C. ", and a single session
	 * gives "A only. ". The text is split into separate message lines once the buffer passes 40
	 * characters.
	 */
	private void displaySessionsToBePosted(Component parent,
		Vector vSessions)
	{
		final int nMaxWidth = 40;
		milmsgbox m = new milmsgbox(milmsgbox.WARNING_DIALOG);
		m.addMessage(m_String.getString("The following session(s) will be posted:"));
		int nSessionCount = vSessions.size();
		StringBuffer oStringBuffer = new StringBuffer();

		for ( int i = 0; i < nSessionCount; i++) {
			SessionDesc sessionDesc = (SessionDesc)vSessions.elementAt(i);

			oStringBuffer.append(sessionDesc.getShortName());

			if ( nSessionCount == 1 ) {
				oStringBuffer.append(' ');
				oStringBuffer.append(m_String.getString("only"));
			}

			if ( i < nSessionCount - 2)
				oStringBuffer.append(", ");
			if ( i == nSessionCount - 2 ) {
				oStringBuffer.append(' ');
				oStringBuffer.append(m_String.getString("and"));
				oStringBuffer.append(' ');
			}
			if ( i ==  nSessionCount - 1)
				oStringBuffer.append(". ");
			// The length is checked only after a name and its separator are added, so one line can
			// run past 40 characters by up to one name.
			if ( oStringBuffer.length() > nMaxWidth) {
				m.addMessage(oStringBuffer.toString());
				oStringBuffer = new StringBuffer();
			}
		}
		if ( oStringBuffer.length() > 0) 
			m.addMessage(oStringBuffer.toString());

		m.showDialog(parent);
	}
	
	/**
	 * Uses the standard printer with 9-point font and fixed margins. If no printer is set and the
	 * selection is cancelled, the user is asked whether to quit; answering no recurses and offers
	 * the selection again. Returning false makes postOneSession abort.
	 */
	private boolean initPrinter(Component parent)
	{
		if ( parent == null )
			return false;
		m_Printer = milprinter.getStandardPrinter();
		m_Printer.setParent(parent);
		m_docAttributes = new HashDocAttributeSet();
		m_docAttributes.add(new FontSize(9));
		m_docAttributes.add(new Margin(1.0, 0.25));
		if ( m_Printer.isPrinterSet() || m_Printer.select(false) )
			return true;
		else {
			milmsgbox message = new milmsgbox(milmsgbox.YESORNO_DIALOG);
			message.addMessage(m_String.getString("Are you sure you want to quit posting?"));
			int result = ((Integer)message.showDialog(parent)).intValue();
			// 0: the user confirmed quitting
			if (result == 0) {
				return false;
			}
			else {
				// Each refusal to quit adds one more level of recursion.
				return initPrinter(parent);
			}
		}
	}

	/**
	 * prompts user to enter header text
	 */
	private void getHeader(final JPanel parent)
	{
		// Without a parent the header is empty, and that empty text is what steps 1 and 3a
		// receive.
		if (parent == null) {
			m_sHeader = "";
			return;
		}
		final milmsgbox m = new milmsgbox(m_String.getString("Posting Register Page Heading"), milmsgbox.PLAIN_DIALOG);
		JLabel label = new JLabel(m_String.getString("Please key the page heading that"));
		JLabel label2 = new JLabel(m_String.getString("is to appear on the printed registers"));
		final JButton okButton = new JButton(m_String.getString("&OK"));
		final iiitextfield text = new iiitextfield();
		// Limits the printed page heading to 29 characters.
		text.setMaxLength(29);
		m.addObjElement(label);
		m.addObjElement(label2);
		m.addObjElement(text);
		m.addOptButton(okButton);

		// Pressing Enter in the field sets the dialog's value to the OK button, which acts the
		// same as clicking OK.
		text.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					m.setValue(okButton);
				}
			}

			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
		});

		m.setInitFocusElement(text);

		m.showDialog(parent);
		// Read after the modal dialog returns; the session's steps then take the header from
		// m_sHeader.
		m_sHeader = text.getText();
	}
	
	/**
	 * Runs steps 1, 2A, 2B, 3a, 3b, 4 and 5, and step 6 only when autopost is off. Any failing
	 * step cancels posting on the server and returns false, which ends the post-all loop. A
	 * successful session then waits for the panel, and returns true only if the panel asked for
	 * the next payfile.
	 */
	private boolean postOneSession(SessionDesc sessionDesc, boolean bShowContinue, PostingDisplay displayPanel)
	{
		synchronized (m_Lock) {
			// Clears flags left over from the previous session, so a stale event cannot release
			// the wait below.
			m_Lock.im_bReadyForNextPayfile = m_Lock.im_bDonePosting = false;
		}

		// The printer is needed only in interactive mode, because printInfo runs only when
		// autopost is off.
		if (!doAutoPost() && !initPrinter(displayPanel)) {
			return false;
		}

		// The continue option is offered only when more sessions follow and autopost is off.
		displayPanel.startSession(sessionDesc, bShowContinue && !doAutoPost());

		if ( !doAutoPost() )
		    getHeader( displayPanel );

		// Holding the protocol singleton's monitor stops other code that synchronizes on it from
		// interleaving with these steps.
		synchronized (milpayprotocol.getInstance()) {
		    if (!processPostStep(sessionDesc, "1", displayPanel)) {
			    milpayprotocol.getInstance().cancelPosting();
			    return false;
		    }
		    if (!processPostStep(sessionDesc, "2A", displayPanel)) {
			    milpayprotocol.getInstance().cancelPosting();
			    return false;
		    }
		    if (!processPostStep(sessionDesc, "2B", displayPanel)) {
			    milpayprotocol.getInstance().cancelPosting();
			    return false;
		    }
		    if (!processPostStep(sessionDesc, "3a", displayPanel)) {
			    milpayprotocol.getInstance().cancelPosting();
			    return false;
		    }
		    if (!processPostStep(sessionDesc, "3b", displayPanel)) {
			    milpayprotocol.getInstance().cancelPosting();
			    return false;
		    }
		    if (!processPostStep(sessionDesc, "4", displayPanel)) {
			    milpayprotocol.getInstance().cancelPosting();
			    return false;
		    }
		    if (!processPostStep(sessionDesc, "5", displayPanel)) {
			    milpayprotocol.getInstance().cancelPosting();
			    return false;
		    }
		    if ( !doAutoPost() && !processPostStep(sessionDesc, "6", displayPanel) ) {
			    milpayprotocol.getInstance().cancelPosting();
			    return false;
		    }
		    displayPanel.endSession();
		}
		boolean rValue;
		
		synchronized (m_Lock) {
			// If the panel's event already arrived, a flag is set and the wait is skipped, so an
			// early notify is not lost. There is a single wait, and an interrupt is printed before
			// the flags are read as they stand.
			if (!m_Lock.im_bReadyForNextPayfile && !m_Lock.im_bDonePosting)
				try
				{
					m_Lock.wait();
				}
				catch (InterruptedException e)
				{
					System.out.println(e);
				}
			// NEXTPAYFILE leaves the done flag false, giving true (continue); DONEPOSTING sets it
			// true, giving false (stop).
			rValue = !m_Lock.im_bDonePosting;
		}
		return rValue;
	}

	/**
	 * Dispatches on exact, case-sensitive step codes ("2A" but "3a"); any unknown code returns
	 * false. Each step sends its protocol reply to the matching display update, except 2B and 5,
	 * which update nothing.
	 */
	private boolean processPostStep(SessionDesc sessionDesc, String sPostNum, PostingDisplay displayPanel)
	{
		displayPanel.busyCursor();
		try {
			Hashtable ht;
			if (sPostNum.equals("1")) {
				ht = milpayprotocol.getInstance().postStep1(sessionDesc.getID(), m_sHeader);
				displayPanel.updateEncumDisp(ht);
			}
			else if (sPostNum.equals("2A")) {
				// Resets at each session so that a reprint declined in an earlier session does not
				// skip 2B here.
				m_ReprintInvoiceRegister = true;
				ht = milpayprotocol.getInstance().postStep2a(sessionDesc.getID(), false);
				displayPanel.updateInvoiceDisp(ht);
			}
			else if (sPostNum.equals("2B")) {
				/* if the invoice register has already been printed, do we
				 * want to print it again? */
				if ( !m_ReprintInvoiceRegister ) {
					// 2B is skipped when 2A found the register already printed and either autopost
					// is on or the user declined the reprint.
					return true;
				}
				ht = milpayprotocol.getInstance().postStep2b(sessionDesc.getID());
			}
			else if (sPostNum.equals("3a")) {
				// Pauses after the printout when interactive; answering no fails the step, and
				// postOneSession then cancels posting.
				if (!doAutoPost() && !showPauseDialog("Is printout OK?", displayPanel)) {
					return false;
				}
				ht = milpayprotocol.getInstance().postStep3a(sessionDesc.getID(), m_sHeader);
				displayPanel.updateFundDisp(ht);
			}
			else if (sPostNum.equals("3b")) {
				if (!doAutoPost() && !showPauseDialog("OK to proceed?", displayPanel)) {
					return false;
				}
				ht = milpayprotocol.getInstance().postStep3b(sessionDesc.getID());
				displayPanel.updateFundDisp(ht);
			}
			else if (sPostNum.equals("4")) {
				ht = milpayprotocol.getInstance().postStep4(sessionDesc.getID());
				displayPanel.updateOrderDisp(ht);
			}
			else if (sPostNum.equals("5")) {
				ht = milpayprotocol.getInstance().postStep5(sessionDesc.getID());
			}
			else if (sPostNum.equals("6")) {
				ht = milpayprotocol.getInstance().postStep6(sessionDesc.getID());
				displayPanel.updateHistDisp(ht);
			}
			else {
				return false;
			}

			// A null reply fails outright. Otherwise a step the server marks as already done
			// counts as success, and any other failure is logged and fails.
			if (!checkStatus(ht, displayPanel)) {
				if (ht == null) {
					return false;
				}
				String sStepAlreadyDone = (String) ht.get("stepalreadydone");
				// new Boolean(null) yields false, so building it before the null check does not
				// throw.
				Boolean done = new Boolean(sStepAlreadyDone);

				if (sStepAlreadyDone == null || !done.booleanValue()) {
					String sStatus;
					sStatus = (String) ht.get("status");
					iiilog.sysprint(
						"status = " + sStatus + " return from postOneSession step " + sPostNum + ". ***POSTING FAILED***");
					return false;
				}
				else {
					if ( doAutoPost() || !sPostNum.equals("2A") ) { // don't print invoice register again if already done
						m_ReprintInvoiceRegister = false;
						return true;
					}
					final milmsgbox m = new milmsgbox(milmsgbox.YESORNO_DIALOG);
					m.addObjElement(computil.getJLabel("Invoice Register already printed. Print Again"));
					Integer result = ((Integer) m.showDialog(displayPanel));
					if (result.intValue() != 0) {
						m_ReprintInvoiceRegister = false;
						return true;
					}
					// Repeats 2A with its flag set to true; the "print" lines of this reply are
					// printed below without another status check.
					ht = milpayprotocol.getInstance().postStep2a(sessionDesc.getID(), true);
				}
			}
			// Step 5 replies are never printed; for other steps the lines come from the reply's
			// "print" vector.
			if ( !sPostNum.equals("5") && !sPostNum.equals("7") ) {
				if ( !doAutoPost() )
				    printInfo((Vector) ht.get("print"), displayPanel);
			}

		}
		finally {
			// Restores the cursor on every exit, including the early returns and any exception.
			displayPanel.unbusyCursor();
		}
		return true;
	}

	/**
	 * Returns false for a null map, a missing status or the status "error"; any other status value
	 * passes. An error that carries a message is shown in a dialog; one without a message is only
	 * logged.
	 */
	private boolean checkStatus(Map map, Component parent)
	{
		if ( map == null ) {
			iiilog.sysprint("return from milpaypost.checkStatus() is null");
			return false;
		}

		String sStatus = (String) map.get("status");
		if ( sStatus == null ) {
			iiilog.sysprint("status from milpaypost.checkStatus() is null");
			return false;
		}
		if ( sStatus.equals("error") ) {
			String sMessage = (String)map.get("message");
			String sTarget = (String)map.get("target");
			if ( sMessage == null ) {
				iiilog.sysprint("Got an error status from " + sTarget + " with an message of with no message");
			}
			else {
				final milmsgbox msgbox = new milmsgbox(m_String.getString("$SYSTEM_TYPE Acquisitions Error"));
				msgbox.addMessage(sMessage);
				msgbox.showDialog(parent);
				iiilog.sysprint("Got an error status from " + sTarget + " with an message of " + sMessage);
			}
			return false;
		}
		return true;
	}

	/**
	 * Relies on the attributes and printer set by initPrinter. With the POSTPREVIEW option on, a
	 * preview is shown first, and the document is printed after the preview dialog closes whatever
	 * its result.
	 */
	private void printInfo(Vector toPrint, Component parent )
	{
		if ( toPrint == null || toPrint.size() < 1 )
			return;

		PrintDoc doc = new MonitorPrintDoc(new milpaypostprint(toPrint));
		doc.getAttributes().addAll(m_docAttributes);

		loginOptions opts = optionscache.getInstance();
		if ( opts.getBooleanValue(OptionKey.POSTPREVIEW) ) {
			milmsgbox dlg = new milmsgbox("Info");
			JPanel preview = m_Printer.getPreviewPanel(doc);
			JScrollPane sp = new JScrollPane(preview);
			Dimension d = preview.getPreferredSize();
			// Caps the preview's height at 480 pixels; the scroll pane handles the rest.
			d.height = Math.min(d.height, 480);
			sp.setPreferredSize(d);
			dlg.addObjElement(sp);
			dlg.showDialog(parent);
		}
		
		m_Printer.print(doc, false);
	}

	private void showWarning(String sMessage,Component parent)
	{
		final milmsgbox dialg = new milmsgbox(m_String.getString("Message"),milmsgbox.WARNING_DIALOG);
		// The message is passed through m_String for translation before it is shown.
		dialg.addMessage(m_String.getString(sMessage));
		dialg.showDialog(parent);
	}

	private boolean showPauseDialog(String sMessage, Component parent)
	{
		final milmsgbox waitDialog = new milmsgbox(m_String.getString("Continue?"), milmsgbox.YESORNO_DIALOG);
		waitDialog.addMessage(m_String.getString(sMessage));
		Integer result = (Integer) waitDialog.showDialog(parent);
		// True only when the dialog returns 0, the yes answer.
		return result.intValue() == 0;
	}

	private void donePosting()
	{
		donePosting(false);
	}

	/**
	 * Cleans up the panel before notifying outside listeners; a "cancelled" argument on the event
	 * marks the cancelled case.
	 */
	private void donePosting(boolean bCancelled)
	{	
		m_mainDisplayPanel.cleanUp();
		// 110: done posting event
		if ( bCancelled ) {
			System.out.println("firing DONEPOSTING cancelled");
			fireMilPayEvent(new milpayevent(this, milpayevent.DONEPOSTING, "cancelled"));
		}
		else {
			System.out.println("firing DONEPOSTING");
			fireMilPayEvent(new milpayevent(this, milpayevent.DONEPOSTING));
		}
	}

	/**
	 * DONEPOSTING sets both flags, so the waiting worker returns false and stops. NEXTPAYFILE sets
	 * only the ready flag, so it returns true. A single notify wakes the one worker.
	 */
	public void milpayAction(milpayevent e)
	{
		if ( e.getID() == milpayevent.DONEPOSTING) {
			synchronized (m_Lock) {
				m_Lock.im_bDonePosting = m_Lock.im_bReadyForNextPayfile = true;
				m_Lock.notify();
			}
		}
		else if ( e.getID() == milpayevent.NEXTPAYFILE) {
			// continue with the next session
			synchronized (m_Lock) {
				m_Lock.im_bDonePosting = false;
				m_Lock.im_bReadyForNextPayfile = true;
				m_Lock.notify();
			}
		}
	}

	/**
	 * Each element of the vector is cast to String and added as one left-justified line, so the
	 * vector must hold only strings.
	 */
	protected class milpaypostprint implements milprintable
	{
		Vector im_PrintVector;

		protected milpaypostprint(Vector printvector)
		{
			im_PrintVector = printvector;
		}

		public void addPrintData(List prtData)
		{
			for ( int i = 0; i < im_PrintVector.size(); i++)
				milprinter.addLeftJustifiedLine((String)im_PrintVector.elementAt(i), prtData);
		}
	}

	/**
	 * Plain flags guarded by synchronizing on the instance itself, which also serves as the wait
	 * and notify monitor.
	 */
	static class PostingLock
	{
		boolean im_bDonePosting = false;
		boolean im_bReadyForNextPayfile = false;
	}

	public void doPosting(String sSessionToPost, Component parent)
	{
		// The ID is resolved through findSession, which creates a descriptor for IDs it has not
		// seen.
		doPosting(SessionDesc.findSession(sSessionToPost), parent);
	}

	public void doPosting(SessionDesc sessionDesc,Component parent)
	{
		createMainPanel();
		if ( m_bShowPostingDialog ) {
			// The dialog is modal, so show() below blocks the caller until the worker hides it.
			// The thread starts first and waits until the dialog is visible.
			m_Dialog = iiidialog.createDialog(m_mainDisplayPanel, parent, POSTING_SESSION, true);
			m_Dialog.setSize(m_mainDisplayPanel.getPreferredSize());
		}

		Thread postingThread = new PostOneSessionThread(sessionDesc, m_mainDisplayPanel);
		postingThread.start();

		if ( m_bShowPostingDialog )
			m_Dialog.show();
	}

	public void doPosting(Component parent)
	{
		createMainPanel();

		if ( m_bShowPostingDialog ) {
			m_Dialog = iiidialog.createDialog(m_mainDisplayPanel, parent, POSTING_SESSION, true);
			m_Dialog.setSize(m_mainDisplayPanel.getPreferredSize());
		}

		// Posts every session the server reports for the current user.
		Thread postingThread = new PostAllThread(m_mainDisplayPanel);
		postingThread.start();

		if ( m_bShowPostingDialog )
			m_Dialog.show();
	}

	private class PostOneSessionThread extends Thread
	{
		private SessionDesc im_SessionToPost;
		private PostingDisplay im_PostingDisplay;

		private PostOneSessionThread(SessionDesc sessionToPost, PostingDisplay postingDisplay)
		{
			super("Posting " + sessionToPost.getLongName());
			im_SessionToPost = sessionToPost;
			im_PostingDisplay = postingDisplay;
		}

		public void run() {
			if ( m_Dialog != null ) {
				// Polls every five seconds until the dialog is visible before posting starts.
				while ( !m_Dialog.isVisible() ) {
					try { 
						sleep(5000); 
					}
					catch (InterruptedException e) {}
				}
			}
			// Suspends the main panel's timeout for the whole session, and resumes it before
			// donePosting.
			AppContext.getAppContext().getMainPanel().suspendTimeout(true);
			boolean ret = postOneSession(im_SessionToPost, false, im_PostingDisplay);
			AppContext.getAppContext().getMainPanel().suspendTimeout(false);
			donePosting(ret);
			if ( m_Dialog != null ) {
				m_Dialog.setVisible(false);
				m_Dialog.dispose();
				// Clearing the field makes the next doPosting create a new dialog.
				m_Dialog = null;
			}
		}
	}

	protected class PostAllThread extends Thread
	{
		PostingDisplay im_PostingDisplay;
		private PostAllThread(PostingDisplay postingDisplay)
		{
			super("Post All");
			im_PostingDisplay = postingDisplay;
		}

		public void run() {
			if (AppContext.isWebSkin())
				AppContext.shortenUpdateInterval(1);
			// In autopost mode, posting starts at once without waiting for the dialog; otherwise
			// visibility is polled every 50 seconds.
			if ( !milpaypost.doAutoPost() && m_Dialog != null ) {
				while ( !m_Dialog.isVisible() ) {
					try { 
						sleep(50000); 
					}
					catch (InterruptedException e) {}
				}
			}

			// The session IDs come from the server, keyed by the current user's initials, and are
			// mapped to descriptors; IDs not seen before get generated ones.
			Hashtable ht = milpayprotocol.getInstance().whichSessionsToPost(user.getCurrentUser().getInitials());

			Vector vSessions = (Vector)ht.get("sessions");
			vSessions = SessionDesc.findSessions(vSessions);

			// An empty list falls back to the encumbrances session, so at least one session is
			// always posted.
			if ( vSessions.size() == 0 )
				vSessions.add(SessionDesc.LIENS);
			else if (!milpaypost.doAutoPost() && im_PostingDisplay != null && !m_bFiscalClose)
				milpaypost.this.displaySessionsToBePosted(im_PostingDisplay, vSessions);

			AppContext.getAppContext().getMainPanel().suspendTimeout(true);
			// hasNext() tells postOneSession whether more sessions follow. The loop stops at the
			// first false, from a failed step or a DONEPOSTING event.
			for (Iterator i = vSessions.iterator(); i.hasNext(); )
				if (!milpaypost.this.postOneSession((SessionDesc) i.next(), i.hasNext(), im_PostingDisplay))
					break;
			AppContext.getAppContext().getMainPanel().suspendTimeout(false);

			// The flag passed is true when the panel never reported DONEPOSTING, e.g. when a step
			// failed or the last session ended with NEXTPAYFILE.
			milpaypost.this.donePosting(!m_Lock.im_bDonePosting);
			if ( m_Dialog != null ) {
				m_Dialog.setVisible(false);
				m_Dialog.dispose();
				m_Dialog = null;
			}
		}
	}
	
	/**
	 * Detaches the printer from its parent component. The panel is dereferenced without a check,
	 * so createMainPanel must have run.
	 */
	public void prepareForGc()
	{
		if ( m_Printer!=null ) {
			m_Printer.setParent(null);
			m_Printer = null;
		}
		m_mainDisplayPanel.prepareForGc();
	}
	
	private class MonitorPrintDoc extends PrintDoc
	{	
		public MonitorPrintDoc(milprintable mp)
		{
			super(mp);
		}
		
		/**
		 * Every printout made for posting returns true here.
		 */
		protected boolean monitorPrinting() {
			return true;
		}
	}

	/**
	 * Pairs a session ID with a short and a long display name. Six built-in sessions are
	 * registered, and findSession caches further descriptors by ID.
	 */
	public static class SessionDesc
	{
		private final static SessionDesc LIENS = new SessionDesc(".0liens_", m_String.getString("Encumbrances"), m_String.getString("Encumbrances"));
		private final static SessionDesc ADJUST = new SessionDesc(".0adjust", m_String.getString("Funds Adjustments"), m_String.getString("Funds Adjustments"));
		private final static SessionDesc MILEXCHANGE = new SessionDesc(".0milxchng", m_String.getString("Est. Eprice Adjustments"), m_String.getString("Est. Eprice Adjustments using latest exchange rates"));
		private final static SessionDesc CHGEPRICE = new SessionDesc(".0chgeprice", m_String.getString("Est. Eprice Adjustments"), m_String.getString("Est. Eprice Adjustments using payment trends"));
		private final static SessionDesc CANCEL = new SessionDesc(".0prtclaim", m_String.getString("Cancellations"), m_String.getString("Cancellations"));
		private final static SessionDesc ILL = new SessionDesc(".0ill", m_String.getString("Inter-Library loan"), m_String.getString("Inter-Library loan payments"));

		/**
		 * Shared cache that grows by one entry for each new ID; findSession guards it by
		 * synchronizing on the class.
		 */
		private final static Hashtable<String, SessionDesc> im_SessionHash;

		static {
			im_SessionHash = new Hashtable<String, SessionDesc>();
			im_SessionHash.put(LIENS.getID(), LIENS);
			im_SessionHash.put(ADJUST.getID(), ADJUST);
			im_SessionHash.put(MILEXCHANGE.getID(), MILEXCHANGE);
			im_SessionHash.put(CHGEPRICE.getID(), CHGEPRICE);
			im_SessionHash.put(CANCEL.getID(), CANCEL);
			im_SessionHash.put(ILL.getID(), ILL);
		}

		final String im_sSessionID;
		final String im_sShortName;
		final String im_sLongName;

		private SessionDesc(String sSessionID, String sShortName, String sLongName)
		{
			im_sSessionID = sSessionID;
			im_sShortName = sShortName;
			im_sLongName =sLongName;
		}

        public String getID()
        {
            return im_sSessionID;
        }

        public String getShortName()
        {
            return im_sShortName;
        }

        public String getLongName()
        {
            return im_sLongName;
        }

        public synchronized static SessionDesc findSession(final String sID)
        {
        	if ( sID == null )
        		return null;

        	SessionDesc thisSession = im_SessionHash.get(sID);

        	if ( thisSession == null ) {
        		// For an unknown ID, the short name is the translation of the ID itself and the
        		// long name the translation of "Session " plus the ID.
        		thisSession = new SessionDesc(sID, m_String.getString(sID), m_String.getString("Session " + sID));
        		im_SessionHash.put(thisSession.getID(), thisSession);
        	}

        	return thisSession;
		}

        /**
         * A null vector gives an empty result, and null IDs are skipped because findSession
         * returns null for them. Order is kept, and a repeated ID yields the same instance twice.
         */
        public static Vector findSessions(Vector sessionIDs)
        {
        	Vector sessionDescs = new Vector();
        	if ( sessionIDs == null )
        		return sessionDescs;

        	for ( Iterator i = sessionIDs.iterator(); i.hasNext(); ) {
        		SessionDesc seDesc = findSession((String)i.next());
        		if ( seDesc != null )
        			sessionDescs.add(seDesc);
        	}

        	return sessionDescs;
		}
	}
}
