/*
 * Links RFID pad polling to the patron-present check-in screen, allowing scans only while the
 * current mode is PatronCheckinMode. prologue and epilogue add and remove one listener that feeds
 * typed barcodes to the inherited manual-scan queue. Each pad item goes through scanBarcode, which
 * runs the check panel's scan on the Swing event thread and waits for the result on lockObject.
 * Failures are shown in dialogs and recorded on the data panel's check-in tab, and rfidPadUp
 * limits pad-status messages to state changes.
 */
package com.taltalix.circ.padrfid.impl;

import com.taltalix.NavMode;
import com.taltalix.PatronCheckinMode;
import com.taltalix.checkinmode;
import com.taltalix.circ.padrfid.MilcircRFIDManager;
import com.taltalix.circ.padrfid.MilcircRFIDManagerUtils;
import com.taltalix.circ.padrfid.RFIDPadServerInfo;
import com.taltalix.mccheckpanel;
import com.taltalix.milcirccheckinpanel;
import com.taltalix.milcircdatapanel;
import com.taltalix.milcircmainpanel;
import com.taltalix.tabpanel;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CheckInPatronPresentModeRFIDPoller
	extends MilcircRFIDManager
{
	private milcircmainpanel mainPanel;
	private RFIDPadServerInfo rfidPadServerInfo;
	private boolean rfidPadUp = true;
	/**
	 * Cached on the first successful lookup and then reused even after the mode changes.
	 */
	private milcirccheckinpanel tablePanel = null;
	private ActionListener manualScanListener;
	
	public CheckInPatronPresentModeRFIDPoller(
		final milcircmainpanel mainPanel,
		final RFIDPadServerInfo rfidPadServerInfo,
		String threadName)
	{
		super(rfidPadServerInfo, threadName);
		this.mainPanel = mainPanel;
		this.rfidPadServerInfo = rfidPadServerInfo;
		this.manualScanListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				mccheckpanel checkPanel = mainPanel.getCheckPanel();
		    	JTextField target = checkPanel.getTarget();
		    	String barcode = target.getText();
				barcode = barcode.trim();
				// Input shorter than two characters after trimming is ignored, so a lone "b" never
				// reaches the queue.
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
		target.addActionListener(this.manualScanListener);
		JButton search = checkPanel.getSearchButton();
		// Unlike the no-patron mode, the check-in table is left as it is here.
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
		// The message to the pad server is sent on a new thread, so the caller does not wait for
		// it.
		Thread thread = new Thread("CheckInPatronPresent CheckIn notifier")
		{
			public void run()
			{		
				MilcircRFIDManagerUtils.sendCheckedInMessage(rfidPadServerInfo, barcode);
			}
		};
		thread.start();
	}

	public void reportBarcodeScanningError(
		String barcode,
		String reason
	)
	{
		//Can't check in because an error occurred.
		MilcircRFIDManagerUtils.ScannedItemInfo info =
			MilcircRFIDManagerUtils.checkBarcode(barcode);
		if(info == null)
			MilcircRFIDManagerUtils.displayUnknownBarcodeDialog(mainPanel, barcode);
		else
		{
			// A null reason gives the plain message; otherwise the text becomes "...could not be
			// checked in because <reason>:".
			if(reason == null)
				MilcircRFIDManagerUtils.displayNotProcessedDialog(mainPanel, info,
					"The following item could not be checked in:");
			else
				MilcircRFIDManagerUtils.displayNotProcessedDialog(mainPanel, info,
					"The following item could not be checked in because " +
						reason + ":");
		}
		
		milcircdatapanel main =
			milcircdatapanel.getInstance();
		// The failure is recorded on the data panel's check-in tab, not on the main panel's
		// check-in panel.
		milcirccheckinpanel checkInPanel = (milcirccheckinpanel)main.
			getTab(tabpanel.CHECK_IN);
		if(info == null)
			info =
				new MilcircRFIDManagerUtils.ScannedItemInfo("", "", "", barcode, null);
		checkInPanel.recordRFIDItemNotCheckedIn(info);
	}

	public void reportBarcodeScanningErrorsEncountered()
	{
	}
	
	public void reportBarcodeScanningSuccessful()
	{
	}
	
	public void reportGoodRFIDPadPolling(QueryRFIDPadResponse response)
	{
		// Only a change from down back to up is reported; repeated good polls return here.
		if(rfidPadUp)
			return;
		rfidPadUp = true;
		MilcircRFIDManagerUtils.reportRFIDPadOK(this.mainPanel);
	}
	
	public void updateSensitizationStatus(final Map statusMap)
	{
		if(tablePanel == null)
		{
			NavMode currentMode = milcircmainpanel.getCurrentMode();
			// In plain check-in mode the main panel's check-in panel is used, and in patron
			// check-in mode the data panel's check-in tab; any other mode drops this update.
			if(currentMode instanceof checkinmode)
				tablePanel = mainPanel.getCheckInPanel();
			else if(currentMode instanceof PatronCheckinMode)
				tablePanel = (milcirccheckinpanel)milcircdatapanel.getInstance().
					getTab(tabpanel.CHECK_IN);
			else
				return;
		}
		Runnable r = new Runnable()
		{
			public void run()
			{
				tablePanel.updateSensitizationStatus(statusMap);
			}
		};
		// Runs the table update directly on the event thread and queues it from any other thread.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
		
	public void reportRFIDPadPollingError(QueryRFIDPadResponse response)
	{
		if(!rfidPadUp)
			return;
		rfidPadUp = false;
		tabpanel checkIn =
			milcircdatapanel.getInstance().getTab(tabpanel.CHECK_IN);
		MilcircRFIDManagerUtils.reportRFIDPadDown(checkIn);
	}
	
	public boolean canScanBarcodes()
	{
		NavMode currentMode = milcircmainpanel.getCurrentMode();
		// The poller only scans pad items while the patron check-in mode is active.
		return currentMode instanceof PatronCheckinMode;
	}
	
	public int scanBarcode(PadItem item)
		throws InterruptedException
	{
		final String barcode = (item == null) ? null : item.getBarcode();
		// One-element arrays let the anonymous Runnable write its results into this method's final
		// locals.
		final boolean[] result = new boolean[1];;
		final boolean[] scanFinish = new boolean[1];
		scanFinish[0] = false;
		final MilcircRFIDManagerUtils.ScannedItemInfo itemInfo;
		if((itemInfo =
			MilcircRFIDManagerUtils.checkBarcode(barcode)) == null)
			return 2;
		
		// Check if set is not complete
        if( !item.isSetComplete() ) {
                                                                                
          // An incomplete set is refused with 3 only when the incomplete-set option is on;
          // otherwise it is scanned like any other item.
          if( MilcircRFIDManagerUtils.getIncompleteSetOption() ) {
            return 3;
          }
        }
	
		Runnable r = new Runnable()
		{
			public void run()
			{
				synchronized(lockObject)
				{
					mccheckpanel checkPanel = mainPanel.getCheckPanel();
					// A stop that is already requested or finished skips the scan and leaves
					// result false.
					result[0] = (stopRequested || hasStopped) ?
						false:
						checkPanel.doScanBarcode("b" +
							itemInfo.getBarcode() + "|", false);
					scanFinish[0] = true;
					lockObject.notifyAll();
				}
			}
		};
		// Called on the event thread, the scan finishes here and the loop below exits at once;
		// from the poller thread this thread waits for the queued run.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);

		synchronized(lockObject)
		{
			while(!(scanFinish[0] || stopRequested))
			{
				lockObject.wait(500);
			}
			// A stop requested after a successful scan still gives 4.
			return ((result[0] && !stopRequested)
				? 1 : 4);
		}
	}

	
	protected void showProgressBar(boolean showProgressBar)
	{
		// Passes the main panel and two fixed numbers to the inherited four-argument
		// showProgressBar.
		showProgressBar(this.mainPanel, showProgressBar, 195, 163);
	}
}
