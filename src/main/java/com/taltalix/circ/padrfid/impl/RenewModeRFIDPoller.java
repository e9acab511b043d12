package com.taltalix.circ.padrfid.impl;

import com.taltalix.NavMode;
import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.mccheckpanel;
import com.taltalix.milcirccurcheckout;
import com.taltalix.milcircmainpanel;
import com.taltalix.renewmode;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 
 * This class is a subclass of MilcircRFIDManager. It is used by the RenewMode screen
 * and has the ability to make calls to manually scan barcodes.
 */
public class RenewModeRFIDPoller extends MilcircRFIDManager  {
	private milcircmainpanel mainPanel;
	private RFIDPadServerInfo rfidPadServerInfo;
	/**
	 * Starts true; pad status reaches the GUI only when this flag changes, in either direction.
	 */
	private boolean rfidPadUp = true;
	/**
	 * Looked up from the current renewmode on first use and then cached; later sensitization
	 * updates go to this panel without checking the mode again.
	 */
	private milcirccurcheckout tablePanel = null;
	private ActionListener manualScanListener;
	
	/**
	 * milcircmainpanel is the main panel.
	 * RFIDPadServerInfo contains all the rfid pad server connectivity information.
	 * threadName is the name of the thread.
	 */
	public RenewModeRFIDPoller(milcircmainpanel p_mainPanel, RFIDPadServerInfo p_rfidPadServerInfo, 
			String threadName) {
		super(p_rfidPadServerInfo, threadName);
		mainPanel = p_mainPanel;
		rfidPadServerInfo = p_rfidPadServerInfo;
		
		// One listener instance is kept so epilogue can remove exactly what prologue added.
		manualScanListener = new ActionListener() {
			/**
			 * Strips a leading 'b' from the entered barcode and queues it as a manual scan.
			 */
			public void actionPerformed(ActionEvent e) {
				mccheckpanel checkPanel = mainPanel.getCheckPanel();
				JTextField target = checkPanel.getTarget();
				String barcode = target.getText();
				barcode = barcode.trim();
				// Input shorter than two characters after trimming is ignored, so a lone "b" never
				// turns into an empty barcode.
				if (barcode.length() < 2) {
					return;
				}
				// A leading 'b' is dropped; for example "b1234" is queued as "1234".
				if (barcode.charAt(0) == 'b' && barcode.length() > 1) {
					barcode = barcode.substring(1);
				}
				addManuallyScannedBarcode(barcode);
			}
		};
	}
	
	/**
	 * Allow the barcode to be scan manually
	 */
	public void prologue() {
		mccheckpanel checkPanel = mainPanel.getCheckPanel();
		JTextField target = checkPanel.getTarget();
		// Enter in the target field and the search button both fire this listener. Calls must be
		// paired with epilogue, or a second prologue makes each action fire twice.
		target.addActionListener(manualScanListener);
		JButton search = checkPanel.getSearchButton();
		search.addActionListener(manualScanListener);
	}
	
	/**
	 * Do not allow the barcode to be scan manually
	 */
	public void epilogue() {
		mccheckpanel checkPanel = mainPanel.getCheckPanel();
		JTextField target = checkPanel.getTarget();
		target.removeActionListener(manualScanListener);
		JButton search = checkPanel.getSearchButton();
		search.removeActionListener(manualScanListener);
	}
	
	/**
	 * The barcode is scanned by Pad successfully, the barcode is sent to Pad for notification.
	 * 
	 * barcode contains the item's barcode
	 * 
	 * no return value
	 */
	public void notifyRFIDPadOfSuccessfulScan(final String barcode) {
		// The pad notification runs on its own thread so the server call does not block the
		// caller.
		Thread checkOutNotification = new Thread("CheckOutPatronLoaded CheckOut notifier") {
			public void run() {
				MilcircRFIDManagerUtils.sendCheckedOutMessage(rfidPadServerInfo, barcode);
			}
		};
		checkOutNotification.start();
	}
	
	/**
	 * report to user that certain item could not be scanned for some reason.
	 * 
	 * barcode contains the partial barcode information of the item.
	 * reason contains the reason why the item could not be scanned, it can be null
	 * 
	 * no return value
	 */
	public void reportBarcodeScanningError(String barcode, String reason) {
		MilcircRFIDManagerUtils.ScannedItemInfo itemInfo = MilcircRFIDManagerUtils.checkBarcode(barcode);
		// Unknown barcodes get the unknown-barcode dialog; known ones get the not-processed
		// dialog, with the reason text when one is given.
		if (itemInfo == null) {
			MilcircRFIDManagerUtils.displayUnknownBarcodeDialog(mainPanel, barcode);					
		} else {
			if (reason == null) {
				MilcircRFIDManagerUtils.displayNotProcessedDialog(mainPanel, itemInfo, 
						"The following item could not be renewed:");
			} else {
				MilcircRFIDManagerUtils.displayNotProcessedDialog(mainPanel, itemInfo, 
						"The following item could not be renewed because " + reason + ":");
			}
		}
		// record this item in the table as not checked out.
		if (itemInfo == null) {
			// A placeholder with empty fields and only the barcode lets the table record an
			// unknown item too.
			itemInfo = new MilcircRFIDManagerUtils.ScannedItemInfo("","","",barcode,null);
		}
		// Assumes the renew screen is current; the cast throws otherwise.
		renewmode renewMode = (renewmode) mainPanel.getCurrentMode();
	    	milcirccurcheckout renewPanel = renewMode.getRenewPanel();
		renewPanel.recordRFIDItemNotCheckedOut(itemInfo);
	}
	
	/**
	 * no method implementation.
	 */
	public void reportBarcodeScanningErrorsEncountered() {
	}
	
	/**
	 * no method implementation.
	 */
	public void reportBarcodeScanningSuccessful() {
	}
	
	/**
	 * report rfid pad status has changed from down to okay.
	 * 
	 * p_response contains the response of a successful rfid pad poll.
	 * 
	 * no return value.
	 */
	public void reportGoodRFIDPadPolling(QueryRFIDPadResponse p_response) {
		if (rfidPadUp == true) {
			return;
		}
		rfidPadUp = true;
		MilcircRFIDManagerUtils.reportRFIDPadOK(mainPanel);
	}
	
	/**
	 * Update the status of detection devices with the new sensitization status.
	 * 
	 * statusMap contains a list of barcodes and their sensitization status from the BarcodeSensitizationStatus
	 * poll
	 * 
	 * no return value.
	 */
 	public void updateSensitizationStatus(final Map statusMap) {
 	    if (tablePanel == null) {
 		NavMode currentMode = mainPanel.getCurrentMode();
 		
 		// When the renew screen is not current the update is dropped, and the lookup is tried
 		// again on the next call.
 		if (!(currentMode instanceof renewmode)) {
 		    return;
 		}
 		renewmode renewMode = (renewmode) currentMode;
	    	tablePanel = renewMode.getRenewPanel();
 	    }
 	    
 	    Runnable r = new Runnable() {
 		public void run() {
 		    tablePanel.updateSensitizationStatus(statusMap);
 		}
 	    };
 	    
 	    // The table is a Swing component, so it is updated on the event dispatch thread, directly
 	    // if already on it.
 	    if (SwingUtilities.isEventDispatchThread()) {
 		r.run();
 	    } else {
 		SwingUtilities.invokeLater(r);
 	    }
	}
	
	/**
	 * Update pad status GUI.
	 * 
	 * p_response contains the result of the rfid pad poll.
	 * 
	 * no return value.
	 */
	public void reportRFIDPadPollingError(QueryRFIDPadResponse p_response) {
		if (rfidPadUp == false) {
			return;
		}
		rfidPadUp = false;
		MilcircRFIDManagerUtils.reportRFIDPadDown(mainPanel);
	}
	
	/**
	 * This method is being called while barcode scanning is in progress. If user navigates away from
	 * this NavMode, then the scanning should be terminated.
	 */
	public boolean canScanBarcodes() {
		NavMode currentMode = mainPanel.getCurrentMode();
		// Returns false once the user leaves the renew screen, which ends scanning.
		return (currentMode instanceof renewmode);
	}
	
	/**
	 * Renew a book with the barcode that is scanned by Pad. 
	 * 
	 * p_padItem contains the barcode of the item that is scanned by pad
	 * 
	 * returns:
	 * 1 barcode renewed successfully.
	 * 2 barcode is unknown.
	 * 3 barcode cannot be renewed because it is a part of an incomplete set and the incomplete set option is on.
	 * 4 barcode was not renewed or the scanning was stopped.
	 */
	public int scanBarcode(PadItem p_padItem) throws InterruptedException {
		String barcode = (p_padItem == null) ? null : p_padItem.getBarcode();
		// One-element arrays let the Runnable write results that this method reads after waiting.
		final boolean result[] = new boolean[1];
		final boolean scanFinish[] = new boolean[1];
		scanFinish[0] = false;
		
		// first we need to figure out the ITEM information for the book.
		final MilcircRFIDManagerUtils.ScannedItemInfo itemInfo;
		if ((itemInfo = MilcircRFIDManagerUtils.checkBarcode(barcode)) == null) {
			return 2;
		}
		// an item that is part of an incomplete set is rejected when the incomplete set option is on.
		if (p_padItem.isSetComplete() == false &&
			MilcircRFIDManagerUtils.getIncompleteSetOption() == true) {
			return 3;
		}
		
		// the scan runs on the AWT event dispatch thread; this thread waits for it below.
		Runnable r = new Runnable() {
			public void run() {
				synchronized (lockObject) {
					mccheckpanel checkPanel = mainPanel.getCheckPanel();
					// Gives false without scanning if a stop was requested or scanning had stopped
					// before this ran. Example: barcode "1234" is scanned as "b1234|".
					result[0] = (stopRequested == false && hasStopped == false) ? checkPanel.doScanBarcode("b" + itemInfo.getBarcode() + "|", false)
							:
						false;
					// Set and signalled while holding lockObject, so the wait loop below cannot
					// miss it.
					scanFinish[0] = true;
					lockObject.notifyAll();
				}
			}
		};
		
		// On the event thread the scan runs inline and scanFinish is already true, so the loop
		// below does not wait.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}

		synchronized (lockObject) {
			// The 500 ms timed wait rechecks stopRequested, so a stop ends the wait even if the
			// scan never finishes.
			while (scanFinish[0] == false && stopRequested == false) {
				lockObject.wait(500);
			}
		
			// A stop request turns even a successful scan into 4.
			return (result[0] && stopRequested == false) ? 1 : 4;
		}
	}
}
