/*
 * Links RFID pad polling to the check-in screen for the no-patron-present case, turning pad reads
 * and typed barcodes into check-ins. prologue hooks the manual-entry listener into the check panel
 * and clears the check-in table, and epilogue unhooks it. In between, scanBarcode passes each pad
 * item to the check panel on the Swing event thread and blocks until that scan finishes. Pad
 * health is kept in rfidPadUp so that only changes between up and down are reported.
 */
package com.taltalix.circ.padrfid.impl;

import com.taltalix.NavMode;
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

public class CheckInPatronNotPresentModeRFIDPoller
	extends MilcircRFIDManager
{
	private milcircmainpanel mainPanel;
	private RFIDPadServerInfo rfidPadServerInfo;
	/**
	 * Starts true, so good polls report nothing until a failed poll has flipped it to false.
	 */
	private boolean rfidPadUp = true;
	private milcirccheckinpanel tablePanel = null;
	private ActionListener manualScanListener;
	
	public CheckInPatronNotPresentModeRFIDPoller(
		final milcircmainpanel mainPanel,
		final RFIDPadServerInfo rfidPadServerInfo,
		String threadName)
	{
		super(rfidPadServerInfo, threadName);
		this.mainPanel = mainPanel;
		this.rfidPadServerInfo = rfidPadServerInfo;
		// The same listener serves Enter in the text field and the Search button. Example:
		// "b12345" is passed on as "12345", while " 7 " trims to one character and is ignored.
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
		// Must be paired with the removals in epilogue, because Swing keeps duplicate listeners
		// and a second prologue would submit each manual entry twice.
		target.addActionListener(this.manualScanListener);
		JButton search = checkPanel.getSearchButton();
		search.addActionListener(this.manualScanListener);
		
		milcirccheckinpanel checkinPanel = mainPanel.getCheckInPanel();
		checkinPanel.clearTable();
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
		Thread thread = new Thread("CheckInPatronNotPresent CheckIn notifier")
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
		// An unrecognised barcode gets its own dialog; a known one shows its details, with the
		// reason appended when one is given.
		if(info == null)
			MilcircRFIDManagerUtils.displayUnknownBarcodeDialog(mainPanel, barcode);
		else
		{
			if(reason == null)
				MilcircRFIDManagerUtils.displayNotProcessedDialog(mainPanel, info,
					"The following item could not be checked in:");
			else
				MilcircRFIDManagerUtils.displayNotProcessedDialog(mainPanel, info,
					"The following item could not be checked in because " +
						reason + ":");
		}
		milcirccheckinpanel checkInPanel = this.mainPanel.getCheckInPanel();
		// A row is still recorded for an unknown barcode, using an item info with empty text
		// fields and the scanned barcode.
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
		if(rfidPadUp)
			return;
		rfidPadUp = true;
		MilcircRFIDManagerUtils.reportRFIDPadOK(this.mainPanel);
	}
	
	public void updateSensitizationStatus(final Map statusMap)
	{
		// The panel is found only in check-in mode; otherwise nothing is cached and the next call
		// tries again.
		if(tablePanel == null)
		{
			NavMode currentMode = milcircmainpanel.getCurrentMode();
			if(currentMode instanceof checkinmode)
				tablePanel = mainPanel.getCheckInPanel();
			else if(currentMode instanceof checkinmode)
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
		// The table is changed only on the Swing event thread: the update runs at once if already
		// there, otherwise it is queued.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
	
	public void reportRFIDPadPollingError(QueryRFIDPadResponse response)
	{
		// Consecutive failed polls produce a single pad-down report on the check-in tab.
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
		return currentMode instanceof checkinmode;
	}
	
	public int scanBarcode(PadItem item)
		throws InterruptedException
	{
		// Results: 2 for a barcode checkBarcode does not recognise, 3 for an incomplete set when
		// the incomplete-set option is on, 1 when the check panel accepted the scan, and 4 when it
		// refused it or a stop was requested.
		final String barcode = (item == null) ? null : item.getBarcode();
		final boolean[] result = new boolean[1];
		final boolean[] scanFinish = new boolean[1];
		scanFinish[0] = false;
		final MilcircRFIDManagerUtils.ScannedItemInfo itemInfo;
		if((itemInfo =
			MilcircRFIDManagerUtils.checkBarcode(barcode)) == null)
		{
			return 2;
		}
		
		// Check if set is not complete
        if( !item.isSetComplete() ) {
                                                                                
          if( MilcircRFIDManagerUtils.getIncompleteSetOption() ) {
            return 3;
          }
        }

		// The scan runs under the inherited lockObject and sets scanFinish before notifyAll, so
		// the wait below cannot miss it; the barcode is sent as "b" + barcode + "|", e.g.
		// "b12345|".
		Runnable r = new Runnable()
		{
			public void run()
			{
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
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);

		synchronized(lockObject)
		{
			// wait releases lockObject so the queued Runnable can take it, and the 500 ms timeout
			// rechecks stopRequested even without a notify.
			while(!(scanFinish[0] ||
				stopRequested))
			{
				lockObject.wait(500);
			}

			return ((result[0] && !stopRequested) ? 1
				: 4);
		}
	}
}
