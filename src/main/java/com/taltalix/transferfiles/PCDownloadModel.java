package com.taltalix.transferfiles;

import com.taltalix.AZToEHoldingsDialog;
import com.taltalix.AppContext;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.util.HexInputStream;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EventListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * A JLoad Download model
 * 
 * Constructor accepts a Component parent class, a localFile to download to
 * and a serverPath to download from.
 * 
 * Calling download does the main functionality and will display a progress dialog
 * and perform the download on a seperate thread.
 *
 * Listeners can be added for PCDownloadCompletedEvent
 *
 * @see com.taltalix.milprogresspanel
 */
public class PCDownloadModel {
  public static final milstring m_String = milstring.getInstance();

    private JLoadProgressDialog progressDialog;
    private JLoadProgressPanel progressPanel;
    boolean needDialog = true;
    private File localFile;
    private String serverPath;
    private Component parent;

    private double m_FullLen;

    /**
     * The download bar runs from 0 to this scale rather than in bytes, because the full length is
     * only known after the first reply.
     */
    private static final double DUMMY_MAX = 1000000;

    /**
      * PCdownloadCompletedEvent contains information on whats happened to the download
      *
      * Only used at the end of the download.
      */
    public class PCDownloadCompletedEvent {
        private boolean m_bCancelled;     // Was the download cancelled
        private boolean m_bFailed;        // Did the download fail

        protected PCDownloadCompletedEvent(boolean cancelled, boolean failed) {
            m_bCancelled = cancelled;
            m_bFailed = failed;
        }

       /**
         * Was the download cancelled
         */
        public boolean isCancelled() {
            return m_bCancelled;
        }

        /**
         * Did the download fail
         */
        public boolean isFailed() {
            return m_bFailed;
        }
    }

    /**
      * Interface used to listen for the download completed event
      */
    public interface PCDownloadCompletedListener extends EventListener {
        /**
         *	Invoked when a PCDownloadCompleted occurs
         */
        void PCDownloadCompleted(PCDownloadCompletedEvent e);
    }

    private EventListenerList listenerList = new EventListenerList();

    // Keeps track of if a downloadthread is running
    private boolean m_underway = false;

    /**
     * Main Constructor
     *
     * Sets the localPath and serverPath to downoaded
     *
     * The Component is used to put the Progress dialog in the right
     * position.
     * 
     * A progress dialog is always displayed.
     */
    public PCDownloadModel(Component parent, File localFile, String serverPath) {
        // Always shows a progress dialog.
        init( parent, localFile, serverPath, true  );
    }

    /**
     * Main Constructor
     *
     * Sets the localPath and serverPath to downoaded
     *
     * The Component is used to put the Progress dialog in the right
     * position.
     */
    public PCDownloadModel(Component parent,
			   File localFile,
			   String serverPath,
			   boolean needDialog) {
	init( parent, localFile, serverPath, needDialog );
    }

    private void init(Component parent, File localFile, String serverPath, boolean needDialog)
    {
	this.localFile = localFile;
        this.serverPath = serverPath;
        this.parent = parent;
	this.needDialog = needDialog;
	m_underway = false;

        // With the web skin and an AZToEHoldingsDialog parent, the name shown comes from that
        // dialog instead of the local file name.
        progressPanel = new JLoadProgressPanel(m_String.format("Downloading file %0", new Object[] {
            (AppContext.isWebSkin() && parent instanceof AZToEHoldingsDialog)?
            ((AZToEHoldingsDialog)parent).getDisplayFileName( localFile.getName() ):localFile.getName()
        }), (long) DUMMY_MAX);
    }
  
    /**
     * Return true once the download thread has been started.
     *
     * Does return immediately.
     */
    public boolean underway()
    {
	// Set true when the worker thread starts. Only init sets it false, so it stays true after the
	// thread ends.
	return m_underway;
    }

    /**
     * Main function.
     * If the needDialog was true in the constructor, the will be a modal dialog until
     * the download completes.
     *
     * Start the download process. Will fire a PCDownloadCompleted event.
     *
     * Does return immediately.
     */
    public Thread download() {

        // If a dialog is needed display it
	if( needDialog )
	{
	    progressDialog = JLoadProgressDialog.createDialog( progressPanel, parent );
	    // The dialog is shown before the thread starts, so it is visible while the first block is
	    // fetched.
	    progressDialog.show();
	}

        // Spawn the download thread
	Thread thread =
	    new Thread("PCDownloadModel")
	    {
		    public void run()
		    {
			String complete = "false";
			FileOutputStream os = null;

			// Set inside the thread, so underway() can still be false just after download()
			// returns.
			m_underway = true;
			
			try
			{
			    os = new FileOutputStream( localFile );
			    
			    // Carry on with downloading while there's still some file left
			    // to be read and the user hasn't cancelled the action.
			    String offset = "0";
			    // Each pass fetches one block at offset and receives the next offset to request.
			    // The loop ends once jload_completed is no longer "false", or on cancel.
			    while( complete.equals("false") && !progressPanel.isCanceled() )
			    {
				// The server path and offset go to the server on every request. Offset is sent
				// back exactly as the previous reply gave it.
				Map map = milstdprotocol.readJLoadFile( serverPath, offset );

				// Update information
				complete = (String) map.get( "jload_completed" );
				Vector v   = (Vector) map.get( "jload_file" );
				offset = (String) map.get( "jload_offset" );
				
				// A reply with no jload_file entry ends the transfer here with the file closed.
				if (v == null) { // We've probably got a null-ish file

				    // Finish up the file.
				    os.flush();
				    os.close();
				    break;
				}
					    

				// Write information to JLoad file
				// Read all the strings, and convert these into the
				// correct format.
				byte[] buf = new byte[10000];
				// Each vector entry is a hex-encoded string. It is decoded and written in chunks
				// of at most 10000 bytes.
				for( int i = 0; i < v.size(); i++ )
				{
				    String s = (String)v.get(i);

				    HexInputStream his = new HexInputStream( s );
				    int r;
				    
				    while( his.available() != 0 )
				    {
					// Reads the smaller of the buffer size and what is left, so no read asks for
					// more than the buffer holds.
					r = ( buf.length < his.available() )
					    ? buf.length
					    : his.available();
					r = his.read( buf, 0, r );
					os.write(buf, 0, r );
				    }
				}


                                // Get the full length of the stream.
                                m_FullLen = Long.parseLong( (String) map.get( "jload_full_length" ));
                                
				// Update progress dialog
				progressPanel.setProgress( (int) ((Long.parseLong(offset)/m_FullLen) * DUMMY_MAX) );
			    }
			    
			    // Finish up the file.
			    os.flush();
			    os.close();

                            // We're done, fire Download completed event to
                            // listeners.
                            SwingUtilities.invokeLater(new Runnable() {
                               public void run() {
				   // The cancel flag is read again here, so a cancel reported as not failed still
				   // reaches listeners.
				   fireDownloadCompleted(progressPanel.isCanceled(),false);
                               }
                            });
			}
			catch (IOException e)
			{
			    System.out.println( e.getMessage() );
			    closeProgressDialog();

			    SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
					// Any IOException is reported as failed. Cancelled reflects the panel flag at
					// that moment.
					fireDownloadCompleted(progressPanel.isCanceled(),true);
				    }
				});

			    try {
				if (os != null) {
				    os.flush();
				    os.close();
				}
			    } catch(IOException ex) {
				// do nothing
			    }
			}
		    }
	    };
	thread.start();

	return thread;
    }

    /**
     * Notify listeners that the download has finsished
     */
    public void fireDownloadCompleted(boolean cancelled, boolean failed) {
	PCDownloadCompletedEvent e = new PCDownloadCompletedEvent(cancelled, failed);
	// The dialog is closed before listeners run, so they see the parent enabled again.
	closeProgressDialog();

        Object[] listeners = listenerList.getListeners(PCDownloadCompletedListener.class);
        // Listeners are notified in reverse order of registration.
        for (int i = listeners.length-1; i>=0; --i) {
            ((PCDownloadCompletedListener)listeners[i]).PCDownloadCompleted(e);
        }
    }

    /**
     * Add a listener for when the download completes.
     */
    public void addPCDownloadCompletedListener(PCDownloadCompletedListener l) {
        listenerList.add(PCDownloadCompletedListener.class, l);
    }

    /**
     * Remove a listener for when the download completes
     */
    public void removePCDownloadCompletedListener(PCDownloadCompletedListener l) {
        listenerList.remove(PCDownloadCompletedListener.class, l);
    }

    /**
     * Returns the progress panel, good for attaching listeners to interesting
     * events that occur (e.g. Cancelled)
     */
    public JLoadProgressPanel getJLoadProgressPanel() {
        return progressPanel;
    }

    private void closeProgressDialog() {
	// With no dialog requested, progressDialog is never created, so close must be skipped.
	if( needDialog )
	    progressDialog.close();
    }
}
