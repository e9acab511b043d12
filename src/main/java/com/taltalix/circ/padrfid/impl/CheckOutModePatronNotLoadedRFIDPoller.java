package com.taltalix.circ.padrfid.impl;

import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.milcircmainpanel;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;

import java.util.Map;

/**
 * This class is a subclass of MilcircRFIDManager. It is used by CheckOutMode when a patron could not be
 * identified so that barcode scanning is disabled and the pad OK report is done only when the pad
 * was down at the previous poll.
 * 
 */
public class CheckOutModePatronNotLoadedRFIDPoller extends MilcircRFIDManager {
	private milcircmainpanel mainPanel;
	private RFIDPadServerInfo rfidPadServerInfo;
	/**
	 * Starts true, so the first good poll reports nothing; the pad OK report is sent only for a
	 * good poll that follows a failed one.
	 */
	private boolean rfidPadUp = true;
	
	/**
	 * milcircmainpanel is the main panel.
	 * RFIDPadServerInfo contains all rfid pad server connectivity information.
	 * threadName is the name of the thread.
	 */
	public CheckOutModePatronNotLoadedRFIDPoller(milcircmainpanel p_mainPanel, 
			RFIDPadServerInfo p_rfidPadServerInfo, String threadName) {
		// The superclass gets the same server info kept here; threadName is used only by the
		// superclass.
		super(p_rfidPadServerInfo, threadName);
		mainPanel = p_mainPanel;
		rfidPadServerInfo = p_rfidPadServerInfo;
	}
	
	/**
	 * The barcode scan is performed when patron can be identified by Millennium.
	 * This method is not used when patron could not be identified because scanning is disabled.
	 * 
	 * barcode contains the barcode of the item that is scanned
	 * 
	 * no return value
	 */
	public void notifyRFIDPadOfSuccessfulScan(String barcode) {
	}
	
	/**
	 * The barcode scan is performed when patron can be identified by Millennium.
	 * This method is not used when patron could not be identified because scanning is disabled.
	 * 
	 * barcode contains the barcode of the item that could not be scanned
	 * reason contains reason why item could not be scanned.
	 * 
	 * no return value.
	 */
	public void reportBarcodeScanningError(String barcode, String reason) {
	}
	
	/**
	 * The barcode scan is performed when patron can be identified by Millennium.
	 * This method is not used when patron could not be identified because scanning is disabled.
	 * 
	 * no input parameter.
	 * 
	 * no return value
	 */
	public void reportBarcodeScanningErrorsEncountered() {
	}
	
	/**
	 * The barcode scan is performed when patron can be identified by Millennium.
	 * This method is not used when patron could not be identified because scanning is disabled.
	 * 
	 * no input parameter.
	 * 
	 * no return value
	 */
	public void reportBarcodeScanningSuccessful() {
	}
	
	/**
	 * Report that pad is up and reset the pad down flag and update pad status on GUI.
	 * 
	 * QueryRFIDPadResponse p_response is the response from rfid pad poll.
	 * 
	 * no return value.
	 */
	public void reportGoodRFIDPadPolling(QueryRFIDPadResponse p_response) {
		// Pad OK is reported only on the change from down to up, so repeated good polls do not
		// keep updating the GUI.
		if (rfidPadUp == true) {
			return;
		}
		rfidPadUp = true;
		MilcircRFIDManagerUtils.reportRFIDPadOK(mainPanel);
	}
	
	/**
	 * Update the status of detection devices with the new sensitization status.
	 * Nothing is done here because barcode scanning is disabled.
	 * 
	 * statusMap contains a list of barcodes and their sensitization status from the BarcodeSensitizationStatus
	 * poll
	 * 
	 * no return value.
	 */
 	public void updateSensitizationStatus(Map statusMap) {
	}
	
	/**
	 * Update pad status GUI.
	 * 
	 * QueryRFIDPadResponse p_response is the result of the poller.
	 * 
	 * no return value
	 */
	public void reportRFIDPadPollingError(QueryRFIDPadResponse p_response) {
		// Unlike the OK report, pad down is reported on every failed poll, not just the first
		// failure of a run.
		rfidPadUp = false;
		MilcircRFIDManagerUtils.reportRFIDPadDown(mainPanel);
	}
	
	/**
	 * Return false so that barcode scanning is disabled.
	 * 
	 * no input parameter.
	 * 
	 * return false.
	 */
	public boolean canScanBarcodes() {
		return false; // barcode scanning is disabled until a patron is loaded.
	}
	
	/**
	 * Return 4. This method should not be called because scanning is disabled.
	 * 
	 * p_padItem contains the barcode of the item being scanned.
	 * 
	 * return 4.
	 */
	public int scanBarcode(PadItem p_padItem) {
		// 4 is the code the renew poller documents as not processed or stopped, so any caller
		// treats this as a non-scan.
		return 4; // should not be called.
	}
}
