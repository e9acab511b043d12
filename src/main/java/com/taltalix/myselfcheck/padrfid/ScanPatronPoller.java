package com.taltalix.myselfcheck.padrfid;

import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;

import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Scan Patron Poller class for polling the RFID pad while waiting for a patron.
 */


public class ScanPatronPoller extends MilcircRFIDManager {

	private PromptLabel promptPanel;
	
	public ScanPatronPoller(RFIDPadServerInfo rfidPadServerInfo, PromptLabel promptPanel) {
		
		// The name passed to the base class identifies this poller.
		super(rfidPadServerInfo, "ScanPatronPoller");
		this.promptPanel = promptPanel;
		
	}

    /**
     * Method called by base class to obtain the state of RFID pad.
     */
    public QueryRFIDPadResponse pollRFIDPad() {

        // A null or error response is returned unchanged, so the error reporting below still sees
        // it.
        QueryRFIDPadResponse response = super.pollRFIDPad();

        if (response == null || MilcircRFIDManagerUtils.reportingError(response)) {

            return response;
        }
        
        // Items on the pad are ignored while no patron is loaded.
        PadItem[] items = new PadItem[0];
        // Any good response is replaced by a new one with an empty item array. Items on the pad
        // therefore never reach the base class while this poller runs.
        return new QueryRFIDPadResponse("", false, false , items,false);
    }
    
      /**
     * Method called when RFID Polling call reports error.
     */
    public void reportRFIDPadPollingError(final QueryRFIDPadResponse response) {

        if (response != null && MilcircRFIDManagerUtils.reportingError(response)) {

            /*
             * Update UI only if this is first time error encountered or error -> no-error -> error
             * sequence happen.
             */
            if (getPreviousPollingResponse() == null
                || !MilcircRFIDManagerUtils.reportingError(getPreviousPollingResponse())) {

                Runnable r = new Runnable() {

                    public void run() {

                        String message = null;
                        if (response.isTooManyItemsOnPad()) {

                            message = Preference.RFID_TOO_MANY_ITEMS_ON_PAD_MESSAGE.getValue();

                        } else {

                            message = Preference.RFID_PAD_DOWN_MESSAGE.getValue();
                        }
                        promptPanel.setText(message, true);
                    }
                };

                if (SwingUtilities.isEventDispatchThread()) {

                    r.run();
                } else {

                    SwingUtilities.invokeLater(r);
                }
            }
        }
    }


    /**
     * Method called when RFID Polling call reported no error.
     */
    public void reportGoodRFIDPadPolling(final QueryRFIDPadResponse response) {

        // Responses that are null or report an error are ignored here.
        if (response != null && !MilcircRFIDManagerUtils.reportingError(response)) {

            /*
             * Update UI only if this is first time no-error encountered or no-error -> error ->
             * no-error sequence happen.
             */
            if (getPreviousPollingResponse() == null
                || MilcircRFIDManagerUtils.reportingError(getPreviousPollingResponse())) {

                Runnable r = new Runnable() {

                    public void run() {

                        String message = Preference.SCAN_PATRON.getValue();
                        // The prompt is shown with false, while the error messages above pass
                        // true.
                        promptPanel.setText(message, false );
                    }
                };

                if (SwingUtilities.isEventDispatchThread()) {

                    r.run();
                } else {

                    SwingUtilities.invokeLater(r);
                }

            }
        }

    }

    
    /**
     * Method to decide if patron scanned on the reader can have barcode scanned.
     * 
     * @return always false
     */
    public boolean canScanBarcodes() {

        // This poller never lets barcodes be scanned.
        return false;
    }
    
    /**
     * Method called by base class for subclasses to scan barcode for a given patron.
     */
    public  int scanBarcode(PadItem item) throws InterruptedException {

    	// No scan happens here. It always returns 1, the same value the item poller returns for a
    	// successful scan.
    	return 1;
    }


    /**
     * Method called by base class when barcode scanning errors encountered.
     */
    public void reportBarcodeScanningErrorsEncountered() {


	}


    /**
     * Method called by base class when barcode scanning successful for a patron.
     */
    public void reportBarcodeScanningSuccessful() {

	}

    /**
     * Method called by base class when scanning a barcode fails.
     */
    public void reportBarcodeScanningError(String barcode, String reason) {

	}


    /**
     * Method called by base class when barcode scanning successful for a patron and need to notify
     * Rfid server.
     */
    public void notifyRFIDPadOfSuccessfulScan(final String barcode) {

	}


    /**
     * Method to update sensitization status on card.
     */
    public void updateSensitizationStatus(final Map statusMap) {

	}
}
