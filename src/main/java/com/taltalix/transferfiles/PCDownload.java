package com.taltalix.transferfiles;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.SierraJFileChooser;
import com.taltalix.milstring;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class PCDownload
{
    public static final milstring m_String = milstring.getInstance();

    JFileChooser m_JFileChooser;
    String m_sServerPath;
    Component m_Parent;

    Thread m_downloadThread;
    PCDownloadModel down;

    boolean all = false;
    File file;

    /**
     * Constructor with parent and server path.
     * Path is the location of the file on the server.
     */
    public PCDownload(Component parent, String serverPath)
    {
        m_sServerPath = serverPath;
        m_Parent = parent;
    }

    /**
     * Can be used to set a different server path, after class creation.
     */
    public void setServerPath(String serverPath)
    {
        m_sServerPath = serverPath; 
    }

    /**
     * Tell this class to use a specific JFileChooser
     */
    public void setFileChooser( JFileChooser fileChooser )
    {
        m_JFileChooser = fileChooser;
    }

    /**
     * Returns the local file used to save to
     */
    public File getFile()
    {
        return file;
    }

   /**
     * Return true once the download thread has been started.
     */
    public boolean underway()
    {
	// No model has been created yet, so nothing can be underway.
	if (down == null)
	    return false;

	return down.underway();
    }

    public boolean wasCancelled()
    {
	// With no model, there is no download, and this reports it as cancelled.
	if( down == null )
	    return true;
	    
        return down.getJLoadProgressPanel().isCanceled();
    }

    public Thread getDownloadThread()
    {
        return m_downloadThread;
    }

    private void setDownloadThread( Thread d )
    {
	m_downloadThread = d;
    }

    /**
     * Returns a JFileChooser, either one set by the caller or a new
     * default one.
     */
    public JFileChooser getFileChooser()
    {
        if( m_JFileChooser == null )
        {
            m_JFileChooser = new SierraJFileChooser();
        }

        return m_JFileChooser;
    }

    /**
     * Determine a relative filename from m_sServerPath
     */
    private String getRelFilename()
    {
        // Keeps the text after the last slash. For example, "dir/sub/a.txt" gives "a.txt", a path
        // with no slash is returned whole, and a trailing slash gives "".
        int i = m_sServerPath.lastIndexOf( "/" );
        if( i == -1 )
            return m_sServerPath;

        return m_sServerPath.substring( i+1 );
    }

    /**
     * Performs the entire download process with an initial call.
     * Returns true if a download thread was created, false otherwise.
     *
     * Returns immediately.
     */
    public boolean download()
    {
	return download(false,false);
    }

    /**
     * If reuse_destination is set, the file is saved under its server name in the
     * file chooser's current directory without asking; multiple offers an
     * "All" choice when confirming overwrites.
     * Returns true if a download thread was created or the file was skipped,
     * false otherwise.
     *
     * Returns immediately.
     */
    public boolean download(boolean reuse_destination, boolean multiple)
    {
	// Cleared first so a caller never sees the thread from an earlier call when this call returns
	// early.
	setDownloadThread( null );
	
	// Under the web skin with AjaxSwing running, the data goes to a temp file with no chooser and
	// no overwrite prompt.
	if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
	    try {
		file = File.createTempFile("export", ".tmp");
		if(file == null)
		    return false;
	    } catch(IOException e) {
		e.printStackTrace();
		return false;
	    }
	} else {
	    JFileChooser fileChooser = getFileChooser();
	    
	    if( reuse_destination )
	    {
		// Saves without a dialog under the server file name in the chooser's current directory.
		file = new File(fileChooser.getCurrentDirectory().getAbsolutePath(), getRelFilename());
	    }
	    else
	    {
		fileChooser.setSelectedFile( new File(getRelFilename()) );
		
		int r = fileChooser.showSaveDialog(m_Parent);
		if( r != JFileChooser.APPROVE_OPTION )
		    return false;
		
		file = fileChooser.getSelectedFile();
	    }
	    
	    // all persists across calls on this instance. Once "All" is chosen, later calls overwrite
	    // without asking.
	    if (!all && file.exists())
	    {	
		int r;
		if( multiple )
		{
		    Object[] obs = {"Yes","All","No","Cancel"};
		    r = JOptionPane.showOptionDialog(m_Parent, 
                    m_String.format(
						    "Are you sure you want to overwrite %0?", 
						    new Object[] {file.getName()}),
						     m_String.getString("Overwrite File"),
						     JOptionPane.YES_NO_CANCEL_OPTION,
						     JOptionPane.QUESTION_MESSAGE, null, obs, obs[0] );
		    // r is the index into obs: 0 Yes, 1 All, 2 No, 3 Cancel. Yes falls through and
		    // proceeds.
		    switch( r )
		    {
		    case JOptionPane.CLOSED_OPTION:
			return false;
		    case 1:
			all = true;
			break;
		    case 2:
			// "No" skips this file but returns true, so a multi-file caller carries on to the next
			// file.
			return true;
		    case 3:
			return false;
		    }

		}
		else
		{
		    r = JOptionPane.showConfirmDialog( m_Parent, m_String.format(
						    "Are you sure you want to overwrite %0?", 
						    new Object[] {file.getName()}),
						    m_String.getString("Overwrite File"),
						    JOptionPane.OK_CANCEL_OPTION,
						    JOptionPane.QUESTION_MESSAGE);
		}

		// Only reached for the multi-file Yes or All choice, or the single-file confirm, where OK
		// proceeds.
		if( r == JOptionPane.CANCEL_OPTION || r == JOptionPane.CLOSED_OPTION )
		    return false;
	    }
	}
        
        // The progress dialog is shown only outside the web-skin AjaxSwing case, matching the
        // temp-file branch above.
        down = new PCDownloadModel( m_Parent, file, m_sServerPath, !AppContext.isWebSkin() || !AjaxSwingManager.isAjaxSwingRunning() );
	setDownloadThread( down.download() );

	return true;
    }
}
