package com.taltalix.myselfcheck.padrfid;

import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.cards.ScanItemCard;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;

import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Scan Item Poller class for polling the RFID pad for items to check out.
 */


public class ScanItemPoller extends MilcircRFIDManager {

    private PromptLabel promptPanel;
    private ScanItemCard scanItemCard;
	
	/**
	 * The name passed to the base class identifies this poller; the prompt label and item card are
	 * what the callbacks below update.
	 */
	public ScanItemPoller(RFIDPadServerInfo rfidPadServerInfo, 
			PromptLabel promptPanel, 
			ScanItemCard scanItemCard) {
		super(rfidPadServerInfo, "ScanItemPoller");
		this.promptPanel = promptPanel;
		this.scanItemCard = scanItemCard;
	}
	
	 	/**
     * Method called when RFID Polling call reports error.
     */
    public void reportRFIDPadPollingError(final QueryRFIDPadResponse response) {

        // A null response, or one that reports no error, leaves the UI as it is.
        if (response != null && MilcircRFIDManagerUtils.reportingError(response)) {

            /*
             * Update UI only if this is first time error encountered or error -> no-error -> error
             * sequence happen.
             */
            if (getPreviousPollingResponse() == null
                || !MilcircRFIDManagerUtils.reportingError(getPreviousPollingResponse())) {

                // This builds the message on the Swing thread; a too-many-items error gets its own
                // message, and any other error shows the pad-down message.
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

                // This runs at once when already on the event dispatch thread, and otherwise
                // queues the update there.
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

        if (response != null && !MilcircRFIDManagerUtils.reportingError(response)) {

            /*
             * Update UI only if the previous poll reported an error (error -> no-error sequence).
             */
            if (getPreviousPollingResponse() != null
                && MilcircRFIDManagerUtils.reportingError(getPreviousPollingResponse())) {

            	Runnable r = new Runnable() {

                    public void run() {
                    	scanItemCard.resetAfterPatronInfoDisplay();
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
     * @return true if RFID checkout is not blocked
     */
    public boolean canScanBarcodes() {

        // Barcodes may be scanned only while the item card does not block RFID checkout.
        return !scanItemCard.isRFIDCheckoutBlocked();
    }



    /**
     * Method called by base class for subclasses to scan barcode for a given patron.
     */
    public synchronized int scanBarcode(PadItem item) throws InterruptedException {

    	
        final String barcode = item == null ? null : item.getBarcode();        	

        // These are one-element arrays so the Runnable can write its results back. The waiting
        // thread reads them only while holding lockObject.
        final boolean[] result = new boolean[1];
        final boolean[] scanFinish = new boolean[1];
        scanFinish[0] = false;
        
        // for series record, check if complete set.
        if (!item.isSetComplete() && MilcircRFIDManagerUtils.getIncompleteSetOption()) {

        	// An incomplete set returns 3 without touching the card, but only when the
        	// incomplete-set option is on.
        	return 3;
        }
        
        
        Runnable r = new Runnable() {

            public void run() {

                synchronized (lockObject) {

                    // A stop that is requested, or already done, before this runs skips the scan
                    // and leaves the result false.
                    result[0] =
                        stopRequested || hasStopped ? false : scanItemCard.scanRFIDBarcode(barcode,item.isSetComplete());

                    scanFinish[0] = true;
                    lockObject.notifyAll();
                }
            }
        };

        // When called on the event dispatch thread, the scan must run inline. If it were queued
        // instead, the wait below would block the very thread that has to run it.
        if (SwingUtilities.isEventDispatchThread()) {

            r.run();
        } else {

            SwingUtilities.invokeLater(r);
        }

        int i;
        synchronized (lockObject) {

            // The 500 ms timeout lets a stop request end the wait even when no notifyAll arrives.
            while (!scanFinish[0] && !stopRequested) {

                lockObject.wait(500);
            }

            // This returns 1 only when the scan succeeded and no stop was requested. A failed or
            // skipped scan, or a stop, returns 4.
            i = result[0] && !stopRequested ?
                1 : 4;

        }

        return i;
    }


    /**
     * Method called by base class when barcode scanning errors encountered.
     */
    public void reportBarcodeScanningErrorsEncountered() {

        Runnable r = new Runnable() {
            public void run() {

                String message = Preference.RFID_CHECKOUT_FAILURE_MESSAGE.getValue();
                promptPanel.setText(message, true);
            }
        };
        // This is always queued, even when the caller is already on the event dispatch thread.
        SwingUtilities.invokeLater(r);
    }


    /**
     * Method called by base class when barcode scanning successful for a patron.
     */
    public void reportBarcodeScanningSuccessful() {

        Runnable r = new Runnable() {
            public void run() {

            	  Session session = Session.getInstance();
                  String message =
                      Preference.RFID_CHECKOUT_SUCCESS_MESSAGE.format(new Object[] { session.getPatronName() });
                  promptPanel.setText(message);
            }
        };
        SwingUtilities.invokeLater(r);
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

    	// The server call runs on its own thread, so the caller does not wait for the pad server.
    	Thread thread = new Thread("CheckOutPatronLoaded CheckOut notifier") {
            public void run() {

                MilcircRFIDManagerUtils.sendCheckedOutMessage(getRFIDPadServerInfo(),
                    barcode);
            }
        };

        thread.start();
    }


    /**
     * Method to update sensitization status on card.
     */
    public void updateSensitizationStatus(final Map statusMap) {

        Runnable r = new Runnable() {
            public void run() {
            	// The card is updated on the event dispatch thread.
            	scanItemCard.updateSensitizationStatus(statusMap);
            }
        };
        SwingUtilities.invokeLater(r);
    }
}
