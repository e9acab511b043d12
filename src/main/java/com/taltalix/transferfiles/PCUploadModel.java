package com.taltalix.transferfiles;

import com.taltalix.milstdprotocol;
import com.taltalix.milstring;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EventListener;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * A JLoad Upload model
 * 
 * Constructor accepts a Component parent class, a localFile to upload
 * and a serverPath to upload to.
 * 
 * Calling upload does the main functionality and will display a progress dialog
 * and perform the upload on a seperate thread.
 *
 * Listeners can be added for PCUploadCompletedEvent
 *
 * Upon completion of the upload, the PCUploadCompletedListener event will be called
 * to notify any listeners that the upload has completed.
 *
 * @see com.taltalix.milprogresspanel
 */
public class PCUploadModel
{
  public static final milstring m_String = milstring.getInstance();

    private Component m_Parent;
    private JFileChooser fileChooser;
    private File m_LocalFile;
    private String m_sServerPath;

    /**
      * PCUploadCompletedEvent contains information on whats happened to the upload
      *
      * Only used at the end of the upload.
      */
    public class PCUploadCompletedEvent {
        private boolean m_bCancelled;     // Was the upload cancelled
        private boolean m_bFailed;        // Did the upload fail

        protected PCUploadCompletedEvent(boolean cancelled, boolean failed) {
            m_bCancelled = cancelled;
            m_bFailed = failed;
        }

       /**
         * Was the upload cancelled
         */
        public boolean isCancelled() {
            return m_bCancelled;
        }

        /**
         * Did the upload fail
         */
        public boolean isFailed() {
            return m_bFailed;
        }
    }

    /**
      * Interface used to listen for the upload completed event
      */
    public interface PCUploadCompletedListener extends EventListener {
        /**
         *	Invoked when a PCUploadCompleted occurs
         */
        void PCUploadCompleted(PCUploadCompletedEvent e);
    }

    private EventListenerList listenerList = new EventListenerList();
    private boolean needDialog;
    private boolean failed = false;

    private JLoadProgressDialog progressDialog;
    private JLoadProgressPanel progressPanel;

    /**
     * Main Constructor
     *
     * Sets the localPath and serverPath to upload
     *
     * The Component is used to put the Progress dialog in the right
     * position.
     * 
     * This default constructor will also display the temporary local file
     * name as well as the filename the user entered on the server.
     */
    public PCUploadModel( Component parent, File localFile, String serverPath ) {
        // Shows a dialog and, when the names differ, both the local name and the server name.
        init( parent, localFile, serverPath, true, true  );
    }

    /**
     * Main Constructor
     *
     * Sets the localPath and serverPath to upload
     *
     * The Component is used to put the Progress dialog in the right
     * position.
     * 
     * This constructor will also display the temporary local file
     * name as well as the filename the user entered on the server.
     */
    public PCUploadModel( Component parent,
                          File localFile,
                          String serverPath,
			  boolean needDialog) {
        init( parent, localFile, serverPath, needDialog, true  );
    }

    /**
     * Main Constructor
     *
     * Sets the localPath and serverPath to upload
     *
     * The Component is used to put the Progress dialog in the right
     * position.
     */
    public PCUploadModel( Component parent,
                          File localFile,
                          String serverPath,
			  boolean needDialog,
			  boolean displayTempFileName)
    {
        init( parent, localFile, serverPath, needDialog, displayTempFileName );
    }
    
    private void init(  Component parent, File localFile,
                          String serverPath, boolean needDialog,
			  boolean displayTempFileName)
    {
        m_Parent = parent;
        m_LocalFile = localFile;
        m_sServerPath = serverPath;
	this.needDialog = needDialog;

        String message;
        // Instantiate the progress panel
        if( !displayTempFileName || m_sServerPath.endsWith("/" + m_LocalFile.getName()))
        {
            // Normal filename only
            message = m_String.format("Uploading file %0", new Object[] {m_LocalFile.getName()});
        }
        else 
        {
            // Filenames: temp on local and user on server
            message = m_String.format("Uploading file %0 to file %1", new Object[] 
                { 
                    m_LocalFile.getName(),
                    m_sServerPath.substring(m_sServerPath.lastIndexOf("/")+1)
                });
        }
	// The bar runs in bytes up to the local file length. The length is cast to int in the panel,
	// so it must fit in an int.
	progressPanel = new JLoadProgressPanel( message,
            m_LocalFile.length() );
    }
  
    /**
     * Main function.
     * If the constructor was called with a needDialog set to true, the will be a modal dialog until
     * the upload completes.
     *
     * Start the upload process. Will fire a PCUploadCompleted event.
     *
     * Does return immediately.
     */
    public void upload()
    {
	boolean failure = false;
	
        // If a dialog is needed display it
	if( needDialog )
	{
	    progressDialog = JLoadProgressDialog.createDialog( progressPanel, m_Parent);
	    progressDialog.show();
	}

        // Spawn the upload thread
	Thread thread =
	    new Thread("PCUploadModel")
	    {
		    public void run()
		    {
			FileInputStream is = null;
			int totalRead = 0;

			try
			{
			    is = new FileInputStream( m_LocalFile );
			
			    // Sent in 100000-byte chunks. For example, a 250000-byte file goes up as 100000,
			    // 100000 and 50000.
			    byte[] buffer = new byte[100000];
			    // The first chunk is sent with append false and every later chunk with append
			    // true, so the server file is rebuilt from the start.
			    boolean append = false;
			    
			    // Carry on with uploading while there's still some file left
			    // to be read and the user hasn't cancelled the action.
			    int r;
			    while( true )
			    {
				// Cancel is checked before each chunk. A chunk already sent stays on the server.
				if( progressPanel.isCanceled() )
				{
				    // The finally block still fires the completion event after a cancel.
				    closeProgressDialog();
				    break;
				}

				r = is.read(buffer);
				// read returns -1 at end of file. That, or a zero-length read, ends the upload.
				if( r <= 0 )
				    break;

				// An int byte count, matching the progress bar maximum.
				totalRead += r;

				Map map;
				// A short read is copied to an exact-length array so the server receives only the
				// r bytes actually read.
				if( r < buffer.length )
				{
				    byte[] newbuf = new byte[r];
				    for( int i = 0; i < r; i++ )
					newbuf[i] = buffer[i];
				    
				    map = milstdprotocol.writeJLoadFile(
									m_sServerPath, append, newbuf );
				}
				else
				{
				    map = milstdprotocol.writeJLoadFile(
									m_sServerPath, append, buffer );
				}

				String status = (String) map.get( "jload_upload_successful" );

				// A missing status counts as failure, the same as "false". The IOException is
				// reported through displayError.
				if( status == null || status.equals("false") )
				    throw new IOException(m_String.getString(
                                        "Failed to write file to server"));

				append = true;

				// Update progress dialog
				progressPanel.setProgress( totalRead );
			    }

			    // Finish up the file.
			    is.close();
			}
			catch (IOException e)
			{
			    JLoadProgressDialog.displayError(
				m_Parent,
				m_String.getString("Error Uploading File"),
				e.getMessage() );
			    
			    closeProgressDialog();
			    // Read by the completion runnable on the Swing event thread after this thread
			    // finishes.
			    failed = true;

			    try {
				if (is != null) is.close(); // must call close here because we need to catch the exception
			    } catch(IOException ex) {
				// do nothing
			    }
                        } finally {
                            // No matter how we got out of here,
                            // we're done, fire Upload completed event to
                            // listeners.
                            SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
					// The argument order is failed then cancelled, matching fireUploadCompleted's
					// signature but not the event constructor's.
					fireUploadCompleted(failed,
							    progressPanel.isCanceled());
				    }
                    		});
                        }
		    }
	    };
	thread.start();
      
    }
    
    /**
     * Notify listeners that the upload has finsished
     */
    public void fireUploadCompleted(boolean failed, boolean cancelled) {
	PCUploadCompletedEvent e = new PCUploadCompletedEvent(cancelled, failed);
	// The dialog is closed before listeners run. Listeners are then called in reverse order of
	// registration.
	closeProgressDialog();

        Object[] listeners = listenerList.getListeners(PCUploadCompletedListener.class);
        for (int i = listeners.length-1; i>=0; --i) {
            ((PCUploadCompletedListener)listeners[i]).PCUploadCompleted(e);
        }
    }

    /**
     * Add a listener for when the upload completes.
     */
    public void addPCUploadCompletedListener(PCUploadCompletedListener l) {
        listenerList.add(PCUploadCompletedListener.class, l);
    }

    /**
     * Remove a listener for when the upload completes
     */
    public void removePCUploadCompletedListener(PCUploadCompletedListener l) {
        listenerList.remove(PCUploadCompletedListener.class, l);
    }

    /**
     * Returns the progress panel, good for attaching listeners to interesting
     * events that occur (e.g. Cancelled)
     */
    public JLoadProgressPanel getJLoadProgressPanel() {
        return progressPanel;
    }
    
    private void closeProgressDialog()
    {
        // Without a dialog, progressDialog is null, so close is skipped.
        if( needDialog )
            progressDialog.close();
    }
}
