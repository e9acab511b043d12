package com.taltalix.circ.padrfid;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.BusyStatusPanel;
import com.taltalix.EOFactory;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Retrieves barcodes from the RFIDPadServer, and the status corresponding
 * to them;  it (un)sensitizes items accordingly.
 *
 */
public abstract class MilcircRFIDManager implements Runnable {
   /**
    * Guards stopRequested, hasStopped and the thread handoff between start, stop and run.
    */
   protected final Object lockObject = new Object();
   private RFIDPadServerInfo rfidPadServerInfo;
   private String threadName;
   /**
    * Only start() clears this list. A barcode stays "seen" for the whole run, so a tag lifted off
    * the pad and put back is not processed again.
    */
   private List<String> scannedBarcodeList;        // the historical list of all barcodes scanned
   private List<String> manuallyScannedBarcodeList;// these are not on the pad
   private QueryRFIDPadResponse previousPollingResponse = null;
   // these two flags are protected against race conditions
   // with the lockObject
   private Thread thread = null;
   protected boolean stopRequested = false;
   protected boolean hasStopped = true;

   // Return values of  scanBarcode.
   public static final int scanOK = 1;
   public static final int invalidBarcode = 2;
   public static final int incompleteSet = 3;
   public static final int actionFailed = 4;
   public static final int systemErr = 5;

   // Message reported for an incomplete set
   public static final String incompleteSetMsg = "the set is incomplete";

   /**
    * Read once when the class loads. When true, scanning is wrapped in the busy dialog.
    */
   public static boolean m_bBlockOnScan = EOFactory.getEOBoolean("rfid_lock_ui", false);
   public static milstring m_String=milstring.getInstance();

   private JDialog dialog = null;
   protected BusyStatusPanel panel = null;

   /**
    * Subclasses should use this constructor.
    *
    * @param pad_server contains information on how and when to communicate
    *            with the server.
    * @param threadName the name of the thread that does the polling.
    */
   public MilcircRFIDManager(RFIDPadServerInfo pad_server,
                             String threadName)
   {
      this.rfidPadServerInfo = pad_server;
      this.threadName = threadName;
      this.scannedBarcodeList = new CopyOnWriteArrayList<String>();
      this.manuallyScannedBarcodeList = new CopyOnWriteArrayList<String>();
      synchronized ( this.lockObject )
      {
         this.stopRequested = false;
         this.hasStopped = true;
      }
   }
   public RFIDPadServerInfo getRFIDPadServerInfo ()
     {
       return this.rfidPadServerInfo;
     }

   public void start()
   {
      start(null);
   }
   /**
    * Start a thread that will kick off polling of the server and
    * take necessary actions based on the response.
    *
    * @param barcodes, collection of barcodes returned by the RFID RMI call.
    *    This allows calling code not to have to repeat this.
    */
   public void start(List<String> barcodes)
   {
      synchronized (lockObject)
      {
         // Already running: the call is ignored, and the barcodes passed in are not applied.
         if (!hasStopped) { return; }
         if (this.scannedBarcodeList != null)
         {
            this.scannedBarcodeList.clear();
            if (barcodes != null && !barcodes.isEmpty())
            {
               // Barcodes already handled by the caller are seeded as seen, so the first poll does
               // not process them again.
               this.scannedBarcodeList.addAll(barcodes);
            }
         }
         if (this.manuallyScannedBarcodeList != null)
         {
            this.manuallyScannedBarcodeList.clear();
         }
         this.previousPollingResponse = null;
         this.stopRequested = false;
         this.hasStopped = false;
         this.thread = new Thread (this, this.threadName);
         this.thread.start();
      }
   }

   /**
    * Ask the thread to stop polling the server.
    */
   public void stop()
   {
      synchronized (lockObject)
      {
         // hasStopped starts true, so stop() before start() is a no-op.
         if (hasStopped) { return; }
         stopRequested = true;
         try
         {
            // wait() releases lockObject, which lets run() take it to set hasStopped. The 500 ms
            // timeout rechecks the flag even without a notify. Calling stop() from the polling
            // thread itself would wait forever, because only run() sets hasStopped.
            while (!hasStopped)
            {
               lockObject.wait(500);
            }
            thread = null;
         }
         catch (Throwable e)
         {
            e.printStackTrace(System.out);
            thread = null;
         }
      }
   }


   public QueryRFIDPadResponse getPreviousPollingResponse()
   {
      return this.previousPollingResponse;
   }
   /**
    * Convert array of PadItem instances to a Barcode -> PadItem map
    */
   private Map<String, PadItem> makeBarcodeSet ( PadItem[] padItems )
   {
      if ( padItems == null || padItems.length == 0 )
      {
         return new HashMap<String, PadItem>();
      }
      // Empty or null barcodes are dropped. If one barcode appears on two items, the later PadItem
      // wins.
      Map<String, PadItem> barcodes = new HashMap<String, PadItem>( padItems.length );
      for (PadItem pi : padItems)
      {
         String barcode = pi.getBarcode();
         if (barcode != null && barcode.length() > 0)
         {
            barcodes.put(barcode, pi);
         }
      }
      return barcodes;
   }
   /**
    * For barcodes that were manually entered by a circ desk agent, 
    * report their status as unknown.
    */
   private void updateManualBarcodeStatus ()
   {
      Map manualBarcodeStatus = new HashMap();
      for (String barcode : manuallyScannedBarcodeList)
      {
         manualBarcodeStatus.put(barcode, "unknown" );
      }
      updateSensitizationStatus( manualBarcodeStatus );
   }
   /**
    * Give feedback to the RFID radio controller for the current set of RFID
    * tags on the pad.  "checked_in" is interpreted as this pad is a checkout 
    * station;  so this indicates the item is not checked out.
    */
   private void updateBarcodeDesensitizationStatus(PadItem[] padItems)
   {
      if (padItems == null) { padItems = new PadItem[0]; }

      Map barcodeStatus = new HashMap();
      for (PadItem pi : padItems)
      {
         String barcode = pi.getBarcode();
         if (barcode != null && barcode.length() > 0)
         {
            if (pi.isSensitized())
            {
               barcodeStatus.put(barcode, "checked_in" );
            }
            else
            {
               barcodeStatus.put(barcode, "checked_out" );
            }
         }
      }
      // Manual entries go in last, so they overwrite a pad status for the same barcode with
      // "unknown".
      for (String barcode : manuallyScannedBarcodeList)
      {
         barcodeStatus.put(barcode, "unknown" );
      }

      updateSensitizationStatus( barcodeStatus );
   }
   /**
    * Remove barcodes that were previously seen.
    */
   private void removePreviouslyScannedBarcodes(Map<String, PadItem> barcodes)
   {
      for (String barcode : scannedBarcodeList)
      {
         if (barcodes.keySet().contains(barcode))
         {
            barcodes.remove(barcode);
         }
      }
   }

   /**
    * Handles each barcode seen for the first time on a pad.
    */
   private void scanBarcodes(Map<String, PadItem> barcodes) throws InterruptedException
   {
      if (barcodes.keySet().size() == 0)
      {
         return;
      }

      boolean errorEncountered = false;
      for (String barcode : barcodes.keySet())
      {
         // Marked as seen before scanBarcode runs. A failing or throwing scan is therefore not
         // retried on later polls.
         scannedBarcodeList.add(barcode);
         PadItem item = barcodes.get(barcode);

         int ok = scanBarcode(item);

         if (ok != scanOK && !errorEncountered)
         {
            errorEncountered = true;
         }

         switch(ok)
         {
            case scanOK:
               notifyRFIDPadOfSuccessfulScan(barcode);
               break;
            case incompleteSet:
               reportBarcodeScanningError(barcode, incompleteSetMsg );
               break;
            case actionFailed:
            case invalidBarcode:
            case systemErr:
            default:
               reportBarcodeScanningError(barcode, null);
               break;
         }
      }

      // One summary per batch: success only if every barcode returned scanOK.
      if (errorEncountered)
      {
         reportBarcodeScanningErrorsEncountered();
      }
      else
      {
         reportBarcodeScanningSuccessful();
      }
   }

   /**
    * Poll the server and act on the items found on the pad.
    */
   private boolean poll() throws Throwable
   {
      synchronized ( lockObject )
      {
         if ( stopRequested )
         {
            return false;
         }
      }

      QueryRFIDPadResponse response = null;
      // This call is allowed to throw RuntimeExceptions
      response = pollRFIDPad ();

      synchronized ( lockObject )
      {
         if ( stopRequested )
         {
            return false;
         }
      }

      if (response == null || MilcircRFIDManagerUtils.reportingError(response))
      {
         reportRFIDPadPollingError(response);
         // Stored even when null or an error, so the getter reflects the latest poll rather than
         // the last good one.
         previousPollingResponse = response;
         synchronized ( lockObject )
         {
            if ( stopRequested )
            {
               return false;
            }
         }
         updateManualBarcodeStatus();
      }
      else
      {
         reportGoodRFIDPadPolling(response);
         previousPollingResponse = response;
         synchronized ( lockObject )
         {
            if ( stopRequested )
            {
               return false;
            }
         }
         // Feedback covers every tag currently on the pad, not just new ones.
         updateBarcodeDesensitizationStatus( response.getPadItems() );

         Map<String, PadItem> barcodes = makeBarcodeSet( response.getPadItems() );
         removePreviouslyScannedBarcodes( barcodes );

         synchronized ( lockObject )
         {
            if ( stopRequested )
            {
               return false;
            }
         }

         if ( canScanBarcodes() && barcodes.keySet().size() != 0 )
         {
            if( ! m_bBlockOnScan )
            {
               scanBarcodes( barcodes );
            }
            else
            {
               // The busy indicator is hidden again on both exit paths below.
               showProgressBar(true);
	       synchronized ( lockObject )
               {
                  if ( stopRequested )
                  {
                    showProgressBar(false);
                     return false;
                  }
               }
               try
               {
                  scanBarcodes( barcodes );
               }
               finally
               {
                  showProgressBar(false);
               }
            }
         }
      }
      synchronized ( lockObject )
      {
         if ( stopRequested )
         {
            return false;
         }
      }

      // The interval is in seconds; 1000L keeps the product a long, e.g. 2 becomes 2000 ms. A stop
      // requested during the sleep takes effect only after it ends.
      Thread.sleep(rfidPadServerInfo.getInterval() * 1000L);
      synchronized ( lockObject )
      {
         return ( stopRequested ? false : true );
      }
   }

  // Subclasses override this to show a busy indicator while scanning
  protected void showProgressBar( boolean show ) 
   {
   }


   /**
    * Final, so that hasStopped is set and stop() is woken on every exit.
    */
   public final void run()
   {
      prologue();
      AppContext.shortenUpdateInterval(rfidPadServerInfo.getInterval());
      while (true)
      {
         // Any Throwable other than InterruptedException is logged and polling resumes. An
         // InterruptedException ends the loop like a normal stop.
         try
         {
            while (poll());
         }
         catch (InterruptedException e)
         {
            System.out.println( "Interruptied Exception should NOT be thrown" );
            e.printStackTrace(System.out);
         }
         catch (Throwable e)
         {
            e.printStackTrace(System.out);
            continue;
         }
         break;
      }

      // Runs before hasStopped is set, so stop() returns only after epilogue() has finished.
      AppContext.restoreUpdateInterval();
      epilogue();
      synchronized ( lockObject )
      {
         hasStopped = true;
         // Wakes a stop() call waiting on lockObject.
         lockObject.notifyAll();
      }
   }

   /**
    * Allows subclasses to maintain the list of barcodes scanned/presented for 
    * checkout.  This allows the run() loop ignore barcodes scanned in by the 
    * checking out agent.
    */
   public final void addManuallyScannedBarcode ( String barcode )
   {
      if ( ! scannedBarcodeList.contains( barcode ) )
      {
         scannedBarcodeList.add(barcode);
      }
      if ( ! manuallyScannedBarcodeList.contains( barcode ) )
      {
         manuallyScannedBarcodeList.add( barcode );
      }
   }

   public final boolean isManuallyScannedBarcode ( String barcode )
   {
      return manuallyScannedBarcodeList.contains( barcode );
   }

   // Protected so that subclasses can override it.
   protected QueryRFIDPadResponse pollRFIDPad()
   {
      return MilcircRFIDManagerUtils.pollRFIDPad( rfidPadServerInfo );
   }

   /**
    * Called at the start of the thread run loop.
    */
   public void prologue() {}

   /**
    * Called at the end of the thread run loop.
    */
   public void epilogue() {}

   /**
    * Called to give subclasses the opportunity to report errors talking to
    * the RFID pad server.
    */
   public abstract void reportRFIDPadPollingError(QueryRFIDPadResponse response);

   /**
    * Called to give subclasses the opportunity to report there were no problems
    * talking to the RFID pad server.
    */
   public abstract void reportGoodRFIDPadPolling(QueryRFIDPadResponse response);

   /**
    * Returns true if subclass thinks that it is allowed to act on the newly-scanned barcodes.
    */
   public abstract boolean canScanBarcodes();

   /**
    * Perform necessary processing for the given barcode.
    *
    * @param item, the RFID tag details.
    * @return an integer describing the processing result.
    */
   public abstract int scanBarcode(PadItem item) throws InterruptedException;

   /**
    * Called to give subclasses the opportunity to talk to the pad server (again),
    * about the result of the processing.  This is needed when the pad server was
    * polled but not instructed how to handle each item.
    */
   public abstract void notifyRFIDPadOfSuccessfulScan(String barcode);

   /**
    * Called to give subclasses the opportunity to report any problems encountered
    * (as opposed to setting status information).
    */
   public abstract void reportBarcodeScanningError(String barcode, String errorMsg);

   /**
    * Called to give subclasses the opportunity to report any problems encountered
    * (as opposed to setting status information) when processing multiple RFID tag
    * items.
    */
   public abstract void reportBarcodeScanningErrorsEncountered();

   /**
    * Called to give subclasses the opportunity to give feedback to the circ desk
    * agent, telling them that the items seem to have been successfully processed.
    * This method should encapsulate whatever is shown/reported about successful
    * processing.  This is called iff there are no RFID-related errors from polling 
    * (e.g., network problems), and each encountered RFID tag was successfully 
    * processed.
    */
   public abstract void reportBarcodeScanningSuccessful();

   /**
    * Called to give feedback to the RFID radio controller for the current set of 
    * RFID tags on the pad, and for the prior set of RFID tags on the pad.  
    * "checked_out" is interpreted as this pad is a checkout station.
    *
    * Note:  While this method could be used to encapsulate the repeated calls
    * to nofityRFIDPadOfSuccessfulScan and updateBarcodeDesensitizationStatus,
    * the precise separation of concerns (e.g., embodied in the reporting*Successful
    * methods) can make its usage rather awkward.
    */
   public abstract void updateSensitizationStatus ( Map barcodeStatus );

   // showProgressBar
   protected void showProgressBar(Component comp, boolean show, int x, int y)
   {
      // The dialog needs an iiipanel for its owner frame and its position; any other component
      // does nothing.
      if (!(comp instanceof iiipanel))
      {
		return;
      }
      final iiipanel mainPanel=(iiipanel)comp;

      // Built once and reused for later calls, so the comp, x and y of the first call fix its
      // owner.
      if (dialog==null)
      {
         panel = new BusyStatusPanel(m_String.getString("Processing"));

         // The decoration flag is global, so it is off only while this dialog is created and then
         // set back to true.
         JDialog.setDefaultLookAndFeelDecorated(false);
         // Modal: setVisible(true) blocks until the dialog is hidden, which is why a call off the
         // event thread is queued with invokeLater.
         dialog = new JDialog(mainPanel.getTopLevelFrame(), true);
	
         dialog.setUndecorated(true);
	
         Container contentPane = dialog.getContentPane();
         contentPane.setLayout(new BorderLayout());
         contentPane.add(panel, BorderLayout.CENTER);

         dialog.setLocationRelativeTo(comp);	
         JDialog.setDefaultLookAndFeelDecorated(true);
      }

      if (show)
      {
         Runnable r=new Runnable(){
          public void run(){
            if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
              Dimension d=panel.getPreferredSize();
              // Under the web skin the height is doubled.
              dialog.setSize(d.width,d.height*2);
            }
            else
              dialog.setSize(panel.getPreferredSize());

	      	Point p=mainPanel.getLocationOnScreen();
            Dimension d=mainPanel.getSize();
				// x and y are offsets within mainPanel. If the dialog fits right of x, it is
				// centred on x and then moved right by half the spare width; otherwise it is
				// centred. Example: width 800, x 200, dialog 200 gives 100 + 200 = 300.
				if(d.width>x+dialog.getSize().width)
				{
					p.x+=x-(dialog.getSize().width/2);
					int xmargin=(d.width-x-dialog.getSize().width)/2;
					if(xmargin>0)
					  p.x+=xmargin;
				}
				else
					p.x+=(d.width-dialog.getSize().width)/2;

				// Example: height 600, y 100, dialog 80 places the top at y; if it does not fit,
				// it is centred vertically.
				if(d.height>y+dialog.getSize().height)
					p.y+=y;
				else
					p.y+=(d.height-dialog.getSize().height)/2;
			dialog.setLocation(p);
            dialog.setVisible(true);
          }
         };
         // When called on the event thread, this does not return until the dialog is hidden.
         if (SwingUtilities.isEventDispatchThread()) r.run();
         else SwingUtilities.invokeLater(r);
      }
      else
      {
         if (dialog!=null)
         {
             Runnable r=new Runnable(){public void run(){dialog.setVisible(false);}};
             if (SwingUtilities.isEventDispatchThread()) r.run();
             else SwingUtilities.invokeLater(r);
         }
     }
   }
}
