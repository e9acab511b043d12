/*
 * Links RFID pad polling to the circulation desk's check-out screen while a patron is loaded.
 * canScanBarcodes admits pad items only in CircDeskMode, with no scan already in progress and a
 * patron record present. scanBarcode then runs the check panel's scan on the Swing event thread
 * and waits on lockObject for the outcome. Successful items are reported to the pad server on a
 * separate thread, failures are recorded on the data panel's check-out tab, and rfidPadUp keeps
 * pad-status messages to state changes.
 */
package com.taltalix.circ.padrfid.impl;

import com.taltalix.CircDeskMode;
import com.taltalix.NavMode;
import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.mccheckpanel;
import com.taltalix.milcirccurcheckout;
import com.taltalix.milcircdatapanel;
import com.taltalix.milcircmainpanel;
import com.taltalix.record.WorkRec;
import com.taltalix.tabpanel;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CheckOutModePatronLoadedRFIDPoller
	extends MilcircRFIDManager
{
	private milcircmainpanel mainPanel;
	private RFIDPadServerInfo rfidPadServerInfo;
	/**
	 * Starts true; it becomes false on the first failed poll and true again on the next good one.
	 */
	private boolean rfidPadUp = true;
	/**
	 * The data panel's check-out tab, looked up on the first status update that has a patron and
	 * then reused.
	 */
	private milcirccurcheckout tablePanel = null;
	private ActionListener manualScanListener;
	
	public CheckOutModePatronLoadedRFIDPoller(
		final milcircmainpanel mainPanel,
		final RFIDPadServerInfo rfidPadServerInfo,
		String threadName)
	{
		super(rfidPadServerInfo, threadName);
		this.mainPanel = mainPanel;
		this.rfidPadServerInfo = rfidPadServerInfo;
		// Typed input is trimmed and needs at least two characters; a leading 'b' is removed, so
		// "b998" is queued as "998".
		this.manualScanListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mccheckpanel checkPanel = mainPanel.getCheckPanel();
		    	JTextField target = checkPanel.getTarget();
		    	String barcode = target.getText();
				barcode = barcode.trim();
				if(barcode.length() < 2)
					return;
				if(barcode.charAt(0) == 'b' && barcode.length() > 1)
					barcode = barcode.substring(1);
				addManuallyScannedBarcode(barcode);
			}
		};
	}

	public void prologue()
	{
		mccheckpanel checkPanel = this.mainPanel.getCheckPanel();
		JTextField target = checkPanel.getTarget();
		// Must be undone by epilogue, because Swing keeps duplicate listeners and a second
		// prologue would queue each manual entry twice.
		target.addActionListener(this.manualScanListener);
		JButton search = checkPanel.getSearchButton();
		search.addActionListener(this.manualScanListener);
	}

	public void epilogue()
	{
		mccheckpanel checkPanel = this.mainPanel.getCheckPanel();
		JTextField target = checkPanel.getTarget();
		target.removeActionListener(this.manualScanListener);
		JButton search = checkPanel.getSearchButton();
		search.removeActionListener(this.manualScanListener);
	}

	public void notifyRFIDPadOfSuccessfulScan(final String barcode)
	{
		// No check-out message is sent while the brief patron panel has no record.
		WorkRec patron = this.mainPanel.getBriefPatron().getRecord();
		if(patron == null)
			return;

		// Sending on its own thread keeps the caller from waiting on the pad server.
		Thread thread = new Thread("CheckOutPatronLoaded CheckOut notifier")
		{
			public void run()
			{		
				MilcircRFIDManagerUtils.sendCheckedOutMessage(rfidPadServerInfo,
					barcode);
			}
		};
		thread.start();
	}
	
	public void reportBarcodeScanningError(
		String barcode,
		String reason
	)
	{
		//Can't check out because an error occurred.
		MilcircRFIDManagerUtils.ScannedItemInfo info =
			MilcircRFIDManagerUtils.checkBarcode(barcode);
		// Unknown barcodes get their own dialog; known ones show item details, with the reason
		// added when it is not null.
		if(info == null)
			MilcircRFIDManagerUtils.displayUnknownBarcodeDialog(mainPanel, barcode);
		else
		{
			if(reason == null)
				MilcircRFIDManagerUtils.displayNotProcessedDialog(mainPanel, info,
					"The following item could not be checked out:");
			else
				MilcircRFIDManagerUtils.displayNotProcessedDialog(mainPanel, info,
					"The following item could not be checked out because " +
						reason + ":");
		}
		milcircdatapanel main =
			milcircdatapanel.getInstance();
		milcirccurcheckout checkOut = (milcirccurcheckout)main.
			getTab(tabpanel.CHECK_OUT);
		// Even an unknown barcode is recorded, as an item info holding empty text fields and the
		// scanned barcode.
		if(info == null)
			info = new MilcircRFIDManagerUtils.ScannedItemInfo("", "", "", barcode, null);
		checkOut.recordRFIDItemNotCheckedOut(info);
	}

	protected void showProgressBar(boolean showProgressBar)
	{
		showProgressBar(this.mainPanel, showProgressBar, 195, 163);
	}

	public void reportBarcodeScanningErrorsEncountered()
	{
	}
	
	public void reportBarcodeScanningSuccessful()
	{
	}

	public void reportGoodRFIDPadPolling(QueryRFIDPadResponse response)
	{
		// Only the change from down to up shows the pad-OK notice, and it goes to the check-out
		// tab.
		if(rfidPadUp)
			return;
		rfidPadUp = true;
		tabpanel checkOut =
			milcircdatapanel.getInstance().getTab(tabpanel.CHECK_OUT);
		MilcircRFIDManagerUtils.reportRFIDPadOK(checkOut);
	}
	
	public void updateSensitizationStatus(final Map statusMap)
	{
		// Status updates are dropped while no patron is loaded, and tablePanel stays unset until
		// one is.
		WorkRec patron = this.mainPanel.getBriefPatron().getRecord();
		if(patron == null)
			return;

		if(tablePanel == null)
			tablePanel = (milcirccurcheckout)milcircdatapanel.
				getInstance().getTab(tabpanel.CHECK_OUT);
		Runnable r = new Runnable()
		{
			public void run()
			{
				tablePanel.updateSensitizationStatus(statusMap);
			}
		};
		// The table is updated only on the Swing event thread, at once if already there and
		// otherwise queued.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
	
	public void reportRFIDPadPollingError(QueryRFIDPadResponse response)
	{
		// Several failed polls in a row produce only one pad-down notice.
		if(!rfidPadUp)
			return;
		rfidPadUp = false;
		tabpanel checkOut =
			milcircdatapanel.getInstance().getTab(tabpanel.CHECK_OUT);
		MilcircRFIDManagerUtils.reportRFIDPadDown(checkOut);
	}
	
	public boolean canScanBarcodes()
	{
		NavMode currentMode = milcircmainpanel.getCurrentMode();
		if(!(currentMode instanceof CircDeskMode))
			return false;
		mccheckpanel check = this.mainPanel.getCheckPanel();
		// Returning false while a scan is in progress keeps a new pad item from being scanned
		// while that scan is still running.
		if(check.isBarcodeScanInProcess())
			return false;
		WorkRec patron = this.mainPanel.getBriefPatron().getRecord();
		return (patron != null);
	}
	
	public int scanBarcode(PadItem item)
		throws InterruptedException
	{
		// Results: 2 for a barcode checkBarcode does not recognise, 3 for an incomplete set when
		// the incomplete-set option is on, 1 for an accepted scan, and 4 for a refused scan or a
		// requested stop.
		final String barcode = (item == null) ? null : item.getBarcode();
		final boolean[] result = new boolean[1];;
		final boolean[] scanFinish = new boolean[1];
		scanFinish[0] = false;
		final MilcircRFIDManagerUtils.ScannedItemInfo itemInfo;
		if((itemInfo =
			MilcircRFIDManagerUtils.checkBarcode(barcode)) == null)
			return 2;
		
		// Check if set is not complete
        if( !item.isSetComplete() ) {
                                                                                
          if( MilcircRFIDManagerUtils.getIncompleteSetOption() ) {
            return 3;
          }
        }
	
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Holding lockObject while setting scanFinish and calling notifyAll means the
				// waiting thread sees the result as soon as it wakes; the barcode is sent as "b" +
				// barcode + "|".
				synchronized(lockObject)
				{
					mccheckpanel checkPanel = mainPanel.getCheckPanel();
					result[0] = (stopRequested || hasStopped) ?
						false :
						checkPanel.doScanBarcode("b" +
							itemInfo.getBarcode() + "|", false);
					scanFinish[0] = true;
					lockObject.notifyAll();
				}
			}
		};
		// On the event thread the scan completes here; from the poller thread it is queued and the
		// loop below waits for it.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);

		synchronized(lockObject)
		{
			// Each wait of up to 500 ms releases lockObject so the queued scan can run, and the
			// timeout rechecks stopRequested even if no notify comes.
			while(!(scanFinish[0] || stopRequested))
			{
				lockObject.wait(500);
			}
			// Returns 1 only when the scan succeeded and no stop has been requested by the time
			// the wait ends.
			return ((result[0] && !stopRequested)
				? 1 : 4);
		}
	}
}
