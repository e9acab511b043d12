package com.taltalix.ftp;

import com.taltalix.BasicTableModel;
import com.taltalix.EOFactory;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * Provides an FTP client with multiple views and controls to communicate with an FTP server.
 */
public class FTPClientModel implements FTP.ConsoleListener, FTP.TransferStatusEventListener
{
  /**
   * Built lazily by getSharedHostList and kept in step by addFTPHost and deleteHosts.
   */
  private static DefaultComboBoxModel m_sharedHostList;    // shared by all instances
  /**
   * Reassigned on every getHostList call.
   */
  private DefaultComboBoxModel m_hostList;    // either the shared list or a single default host
  private boolean m_bLocalNavigable = true;
  private boolean m_bRemoteNavigable = true;
  private boolean m_bGetAllowed = true;
  private boolean m_bPutAllowed = true;
  private boolean m_bMultiTransfer = false;
  private boolean m_bShowLocal = true;
  private boolean m_bShowRemote = true;
  private FTP.Host m_dfltHost;
  private String m_sDfltUser;
  private String m_sDfltPassword;
  private String m_sDfltAccount;
  private String m_sStartLocalDir;
  private String m_sStartRemoteDir;
  private FTP.File m_forcedLocalFilename;
  private String m_sForcedLocalExtension;
  private FTP.File m_forcedRemoteFilename;
  private FTP.File.Filter m_localFileFilter;
  private FTP.File.Filter m_remoteFileFilter;
  private FTP.TransferType m_dfltTransferType = FTP.TransferType.BINARY;
  private boolean m_bInterpretZeroRemoteFilesAsFailure = true;
  private boolean m_bSecureTransfer;
  private boolean m_bCancelled;

  /**
   * Null when there is no connection. A new object is created on every openConnection.
   */
  private FTPConnection m_connection;
  private FTPTableModel m_localFileTableModel;
  /**
   * Cleared and refilled in place, never replaced, because the table model holds a reference to
   * this exact list.
   */
  private ArrayList m_localFileArrayList;
  private FTPTableModel m_remoteFileTableModel;
  /**
   * Same sharing rule as the local list.
   */
  private ArrayList m_remoteFileArrayList;
  // Create the listener list
  protected EventListenerList m_listenerList = new EventListenerList();
  private FTP.ConsoleListener m_consoleListener;
  private EventListenerList transferEventListenerList = new EventListenerList();


  /**
   * Creates a new model that initializes its internal data structures and initial values.
   */
  public FTPClientModel()
  {
    m_localFileArrayList = new ArrayList();
    m_localFileTableModel = new FTPTableModel( m_localFileArrayList);
    m_remoteFileArrayList = new ArrayList();
    m_remoteFileTableModel = new FTPTableModel( m_remoteFileArrayList);
    // Determine secure transfer requirement from eo
    String e = EOFactory.getEOString( "secure_ftp_default", "off");
    // Only "on" or "alwayson" enables secure transfer; any other value, including the "off"
    // default, leaves it off. setSecureTransfer can change it later, and the value applies to
    // connections opened afterwards.
    if ( e.equals( "on") || e.equals( "alwayson"))
      m_bSecureTransfer = true;
    else
      m_bSecureTransfer = false;
  }    // constructor


  // set flags, defaults, and restrictions

  /**
   * Sets whether the local directory listing is viewable.
   * @param show <code>true</code> to show the listing, <code>false</code> to hide it
   */
  public void setShowLocal( boolean show)
  {
    m_bShowLocal = show;
  }    // setShowLocal()

  
  /**
   * Sets whether the remote directory listing is viewable.
   * @param show <code>true</code> to show the listing, <code>false</code> to hide it
   */
  public void setShowRemote( boolean show)
  {
    m_bShowRemote = show;
  }    // setShowRemote()

  
  /**
   * Sets whether the local directories can be navigated.  The default is <code>true</code>.
   * @param navigable If <code>true</code>, directories may be navigated, otherwise the starting
   * directory will persist.
   */
  public void setLocalNavigable( boolean navigable)
  {
    m_bLocalNavigable = navigable;
  }    // setLocalNavigable()

  
  /**
   * Returns true if the local directories can be navigated, false otherwise.
   */
  public boolean isLocalNavigable()
  {
    return m_bLocalNavigable;
  }    // isLocalNavigable()

  
  /**
   * Sets whether the remote directories can be navigated.  The default is <code>true</code>.
   * @param navigable If <code>true</code>, directories may be navigated, otherwise the starting
   * directory will persist.
   */
  public void setRemoteNavigable( boolean navigable)
  {
    m_bRemoteNavigable = navigable;
  }    // setRemoteNavigable()

  
  /**
   * Returns true if the remote directories can be navigated, false otherwise.
   */
  public boolean isRemoteNavigable()
  {
    return m_bRemoteNavigable;
  }    // isRemoteNavigable()

  
  /**
   * Restricts the transfer of files based on the specified direction.
   * @param direction The direction to restrict of either GET or PUT
   * @param allow <code>true</code> to allow the transfer, <code>false</code> otherwise
   */
  public void setTransferAllowed( FTP.Direction direction, boolean allow)
  {
    // Directions are compared by identity. Any other direction changes nothing.
    if ( direction == FTP.GET)
      m_bGetAllowed = allow;
    if ( direction == FTP.PUT)
      m_bPutAllowed = allow;
  }    // setTransferAllowed()

  
  /**
   * Returns whether a transfer is allowed based on the direction specified.
   * @param direction The direction to check for allowed transfer
   * @return true if the transfer is allowed, false otherwise
   */
  public boolean isTransferAllowed( FTP.Direction direction)
  {
    if ( direction == FTP.GET)
      return m_bGetAllowed;
    if ( direction == FTP.PUT)
      return m_bPutAllowed;
    // A direction that is neither GET nor PUT is never allowed.
    return false;
  }    // isTransferAllowed()

    
  /**
   * Restricts the transfer of files to a single file at a time.
   * By default, multiple files may be selected and transferred in a single command.
   * @param multi Set to <code>false</code> to allow only a single file to be transferred
   * at one time, otherwise any number may be selected.
   */
  public void setMultiTransfer( boolean multi)
  {
    m_bMultiTransfer = multi;
  }    // setMultiTransfer()

  
  /**
   * Returns whether multiple file transfer is allowed.
   */
  public boolean isMultiTransfer()
  {
    return m_bMultiTransfer;
  }    // isMultiTransfer()


  /**
   * Forces the use of the supplied host.
   * By default, the host must be selected from a list of hosts.  If a default is set,
   * it is used and may not be changed.
   * @param host The host to use.  If not specified, a host must be selected from a list
   * provided.
   */
  public void setDefaultHost( FTP.Host host)
  {
    m_dfltHost = host;
  }    // setDefaultHost()


  /**
   * Sets the user to login to the FTP host as.
   * @param user The name to login as.
   */
  public void setDefaultUser( String user)
  {
    m_sDfltUser = user;
  }    // setDefaultUser()


  /**
   * Returns the default FTP user name set.
   */
  public String getDefaultUser()
  {
    return m_sDfltUser;
  }    // getDefaultUser()


  /**
   * Sets a default password to be used to log into the FTP host.
   * @param password The password used to log into the host.
   */
  public void setDefaultPassword( String password)
  {
    m_sDfltPassword = password;
  }    // setDefaultPassword()


  /**
   * Returns the default FTP user password set.
   */
  public String getDefaultPassword()
  {
    return m_sDfltPassword;
  }    // getDefaultPassword()


  /**
   * Sets the default account name passed to the FTP connection.
   * @param account The account to use, if any.
   */
  public void setDefaultAccount( String account)
  {
    m_sDfltAccount = account;
  }    // setDefaultAccount()


  /**
   * Returns the default FTP account set.
   */
  public String getDefaultAccount()
  {
    return m_sDfltAccount;
  }    // getDefaultAccount()


  /**
   * Sets the starting local directory.
   * @param sDir The directory to start from
   */
  public void setStartLocalDir( String sDir)
  {
    m_sStartLocalDir = sDir;
  }    // setStartLocalDir()


  /**
   * Sets the starting remote directory.
   * @param sDir The directory to start from
   */
  public void setStartRemoteDir( String sDir)
  {
    m_sStartRemoteDir = sDir;
  }    // setStartRemoteDir()


  /**
   * Forces the local file to be of the supplied name.
   * By default, a file is given the same name as the remote file.  The local file may
   * be renamed using this setting.
   * @param file The name to give all transferred files
   */
  public void setForcedLocalFilename( FTP.File file)
  {
    m_forcedLocalFilename = file;
  }    // setForcedLocalFilename()


  /**
   * Returns the forced local file.
   */
  public FTP.File getForcedLocalFilename()
  {
    return m_forcedLocalFilename;
  }    // getForcedLocalFilename()


  /**
   * Forces the local file to be of the supplied extension.
   * @param sExt The extension to append to all transferred files
   */
  public void setForcedLocalExtension( String sExt)
  {
    m_sForcedLocalExtension = sExt;
  }    // setForcedLocalExtension()


  /**
   * Returns the local extension.
   */
  public String getForcedLocalExtension()
  {
    return m_sForcedLocalExtension;
  }    // getForcedLocalExtension()


  /**
   * Forces the remote file to be of the supplied filename.
   * By default, a file is given the same name remotely as the local file.  The remote file
   * may be renamed using this setting.
   * @param file The forced remote file name
   */
  public void setForcedRemoteFilename( FTP.File file)
  {
    m_forcedRemoteFilename = file;
  }    // setForcedRemoteFilename()


  /**
   * Returns the forced remote file.
   */
  public FTP.File getForcedRemoteFilename()
  {
    return m_forcedRemoteFilename;
  }    // getForcedRemoteFilename()


  /**
   * Sets a filter used for local file display.
   * By default all files are shown.  A filter may be supplied to allow
   * only files matching the filter to be visible.
   * @param filter The file filter to use in determining visibility
   */
  public void setLocalFileFilter( FTP.File.Filter filter)
  {
    m_localFileFilter = filter;
  }    // setLocalFileFilter()


  /**
   * Returns the local file filter set.
   * @return The filter to use in determining file visibility or <code>null</code>
   * if no filter has been set and all files should be visible.
   */
  public FTP.File.Filter getLocalFileFilter()
  {
    if ( m_localFileFilter != null)
      return m_localFileFilter;
    return null;
  }    // getLocalFileFilter()


  /**
   * Sets a filter used for remote file display.
   * By default all files are shown.  A filter may be supplied to allow
   * only files matching the filter to be visible.
   * @param filter The file filter to use in determining visibility
   */
  public void setRemoteFileFilter( FTP.File.Filter filter)
  {
    m_remoteFileFilter = filter;
  }    // setRemoteFileFilter()


  /**
   * Returns the remote file filter set.
   * @return The filter to use in determining file visibility or <code>null</code>
   * if no filter has been set and all files should be visible.
   */
  public FTP.File.Filter getRemoteFileFilter()
  {
    return m_remoteFileFilter;
  }    // getRemoteFileFilter()


  /**
   * Defines the default transfer type by which files are transferred.
   * By default, the transfer type is binary.
   * @param type The new default transfer type
   */
  public void setDefaultTransferType( FTP.TransferType type)
  {
    // A null type is ignored, so the default never becomes null. The event fires even when the new
    // type equals the old one.
    if ( type != null) {
      Object oldValue = m_dfltTransferType;
      m_dfltTransferType = type;
      PropertyChangeEvent e = new PropertyChangeEvent( this,
        "defaultTransferType", oldValue, m_dfltTransferType);
      firePropertyChangeEvent( e);
    }
  }    // setDefaultTransferType()

  
  /**
   * Returns the default transfer type.
   */
  public FTP.TransferType getDefaultTransferType()
  {
    return m_dfltTransferType;
  }    // getDefaultTransferType()
 
  
  /**
   * Returns whether or not transfer is in secure mode.
   * @return True if transfer is secure, false otherwise.
   */
  public boolean getSecureTransfer()
  {
    return m_bSecureTransfer;
  }    // getSecureTransfer()


  /**
   * Sets whether or not transfer is in secure mode.
   * @param secureTransfer True for secure transfer, false otherwise.
   */
  public void setSecureTransfer( boolean secureTransfer)
  {
    m_bSecureTransfer = secureTransfer;
  }    // setSecureTransfer()


  /**
   * Defines whether or not a zero file listing after successful login should be
   * interpreted as failure.
   * @param interpret If false, a return file table of size 0 will be treated as
   * valid by the caller, otherwise, by default, the program should treat the table
   * as failed.
   */
  public void setInterpretZeroRemoteFilesAsFailure( boolean interpret)
  {
    m_bInterpretZeroRemoteFilesAsFailure = interpret;
  }    // setInterpretZeroRemoteFilesAsFailure()


  /**
   * Configures the given FTPConnection with this model's settings and listeners.
   */
  protected void configureConnection( FTPConnection conn)
  {
    conn.setAccount( getDefaultAccount());
    conn.setStartLocalDir( m_sStartLocalDir);
    conn.setStartRemoteDir( m_sStartRemoteDir);
    conn.setLocalFileFilter( getLocalFileFilter());
    conn.setRemoteFileFilter( getRemoteFileFilter());
    // This model relays console and transfer status events from the connection to its own
    // listeners.
    conn.addConsoleListener( this);
    conn.addTransferStatusEventListener( this);
  }    // configureConnection()


  /**
   * Returns the active connection host.
   * @return The host of the existing connection or <code>null</code> if there is no
   * connection.
   */
  public FTP.Host getHost()
  {
    if (m_connection != null)
      return m_connection.getHost();
    return null;
  }    // getHost()

  
  /**
   * Returns the FTP connection state.  True if state is Connected, false for all others.
   */
  public boolean isConnected()
  {
    return (m_connection != null && m_connection.isOpen());
  }    // isConnected()

  
  /**
   * Returns whether the last action was marked as cancelled.
   */
  public boolean isCancelled()
  {
    return m_bCancelled;
  }    // isCancelled()

  
  /**
   * Starts the FTP connection process.
   * @param host The host to connect to
   * @param sUser The name of the user to log into the FTP host as
   * @param sPassword The password to use
   * @return The state of the connection.
   * @exception FTPConnection.FTPConnectionException if the connection fails to open
   * @see FTPConnection#open()
   */
  public FTP.State openConnection( FTP.Host host, String sUser, String sPassword)
    throws FTPConnection.FTPConnectionException
  {
    // Clears a cancel left from the previous connection. Nothing else resets the flag.
    m_bCancelled = false;
    // An existing open connection is closed first, so listeners get connectionClosed for the old
    // connection before connectionOpened for the new one.
    if (isConnected())
      closeConnection();
    
    // open the connection
    m_connection = new FTPConnection( host, sUser, sPassword, m_bSecureTransfer);
    // Listeners and filters are attached before open() so that console and transfer events raised
    // during login reach this model.
    configureConnection( m_connection);
    FTP.State state = m_connection.open();
    
    // notify any waiting processes of the opened connection
    if ( state == FTP.State.CONNECTED) {
      // connectionOpened is queued on the Swing event thread, so listeners hear of it only after
      // openConnection has returned. connectionClosed and the other Listener events are fired on
      // the calling thread.
      SwingUtilities.invokeLater( new Runnable() {
        public void run() {
          Listener[] l = getListeners();
          for (int i=0; i < l.length; i++)
            l[i].connectionOpened( FTPClientModel.this);
        }
      });
    }
    return state;
  }    // openConnection()

  
  /**
   * Closes the FTP connection, if one is currently open.
   * @return The state of the connection.
   * @see FTPConnection#close()
   */
  public FTP.State closeConnection()
  {
    // With no open connection this still falls through to the notification below, so listeners get
    // connectionClosed even when nothing was open. The state stays DISCONNECTED unless close()
    // reports otherwise.
    FTP.State state = FTP.State.DISCONNECTED;
    try {
      if (isConnected())
        state = m_connection.close();
    } catch ( FTPConnection.FTPConnectionException e) {
      // the connection has been abnormally disconnected,
      // drop the connection anyway
      m_connection.removeConsoleListener( this);
      m_connection = null;
      Listener[] l = getListeners();
      for (int i=0; i < l.length; i++)
        l[i].connectionClosed( this);
      return FTP.State.DISCONNECTED;
    }
    
    // notify listeners that the connection has closed
    if ( state == FTP.State.DISCONNECTED) {
      // Needed because this branch also runs when there was no connection at all.
      if (m_connection != null)
        m_connection.removeConsoleListener( this);
      m_connection = null;
      Listener[] l = getListeners();
      for (int i=0; i < l.length; i++)
        l[i].connectionClosed( this);
    }
    return state;
  }    // closeConnection()

  
  /**
   * Cancels the current operation regardless of completion.  The idea is to
   * stop waiting on the results of the current operation, stop processing,
   * and get back to the user.
   */
  public void cancel()
  {
    // call the connection's cancel to tell it we're shutting down
    if (m_connection == null)
      return;
    // Set before the connection is torn down. It stays true until the next openConnection, so
    // callers can tell a cancel from a failure.
    m_bCancelled = true;
    m_connection.cancel();

    // send the interrupt signal to jload's ftp function
    milstdprotocol.cancelJLoadFunction( "milftp",
      FTPConnection.getPID(), "", "", "SIGINT");

    // close the url-based socket
    m_connection.closeUrlSocket();

    // Ends the cancel with the normal close path, so listeners receive connectionClosed.
    closeConnection();
  }    // cancel()


  /**
   * Returns the current local directory.
   * @see FTPConnection#getLocalDir()
   */
  public String getLocalDir()
  {
    // "" when not connected. remoteToLocal uses this as the parent directory.
    if (!isConnected())
      return "";
    return m_connection.getLocalDir();
  }    // getLocalDir()


  /**
   * Returns the current remote directory.
   * @see FTPConnection#getRemoteDir()
   */
  public String getRemoteDir()
  {
    // "" when not connected. localToRemote uses this as the parent directory.
    if (!isConnected())
      return "";
    return m_connection.getRemoteDir();
  }    // getRemoteDir()


  /**
   * Returns a table model for the local directory files.
   */
  public FTPTableModel getLocalFileTableModel()
  {
    return m_localFileTableModel;
  }    // getLocalFileTableModel()

  
  /**
   * Returns true if the file specified is a transferred file.
   * @see FTPConnection#isLocalFileATransferredFile(FTP.File)
   */
  public boolean isLocalFileATransferredFile( FTP.File localFile)
  {
    // Requires a connection object to exist; there is no connected check here.
    return m_connection.isLocalFileATransferredFile( localFile);
  }    // isLocalFileATransferredFile()


  /**
   * Returns the number of files transferred on a connection that is not closed.
   * @see FTPConnection#getNumberFilesTransferred()
   */
  public int getNumberFilesTransferred()
  {
    if (m_connection != null)
      return m_connection.getNumberFilesTransferred();
    return 0;
  }    // getNumberFilesTransferred()


  /**
   * Used to split an fname specifying full path into the filename and a path.
   */
  String[] splitPath( String fname)
  {
    // Only '/' is treated as a separator, and the path part keeps its trailing slash. "/home/user"
    // gives {"user", "/home/"}; "a/b/" gives {"", "a/b/"}; "file" gives {"file", ""}. Index 0 is
    // the name, index 1 the path.
    int i = fname.lastIndexOf( "/");
    String[] sa = new String[2];
    if ( i != -1) {
      sa[0] = fname.substring( i + 1);
      sa[1] = fname.substring( 0, i + 1);
    } else {
      sa[0] = fname;
      sa[1] = "";
    }
    return sa;
  }    // splitPath()
  

  /**
   * Returns the local home directory.
   * @see FTPConnection#getLocalHomeDir()
   * @see #splitPath(String)
   */
  public FTP.File getLocalHomeDir()
  {
    if ( !isConnected())
      return null;
    String fname = m_connection.getLocalHomeDir();
    String[] sa = splitPath( fname);
    return new FTP.File( sa[0], true, sa[1]);
  }    // getLocalHomeDir()


  /**
   * Returns true if the model for the remote directory is available.
   * An empty remote listing counts as unavailable when zero files are interpreted
   * as failure and GET transfers are allowed.
   * @see FTPConnection#isRemoteFileListAvailable()
   */
  public boolean isRemoteFileTableAvailable()
  {
    if (!isConnected())
      return false;
    boolean b = m_connection.isRemoteFileListAvailable();
    if (!b)
      return b;
    // The table size reflects the last updateLocalFileList/updateRemoteFileList run, not the live
    // server. It is also 0 when the remote view is hidden, or when it is not navigable and the
    // directory holds only directories. An empty table counts as failure only when the flag is set
    // and GET is allowed; a PUT-only client accepts an empty remote directory.
    if (m_bInterpretZeroRemoteFilesAsFailure && getRemoteFileTableModel().size() == 0)
      if (isTransferAllowed( FTP.GET))
        return false;
    return b;
  }    // isRemoteFileTableAvailable()

  
  /**
   * Returns a table model for the remote directory files.
   */
  public FTPTableModel getRemoteFileTableModel()
  {
    return m_remoteFileTableModel;
  }    // getRemoteFileTableModel()


  /**
   * Returns true if the file specified is a transferred file.
   * @see FTPConnection#isRemoteFileATransferredFile(FTP.File)
   * @param remoteFile The remote file to check
   */
  public boolean isRemoteFileATransferredFile( FTP.File remoteFile)
  {
    // Requires a connection object to exist; there is no connected check here.
    return m_connection.isRemoteFileATransferredFile( remoteFile);
  }    // isRemoteFileATransferredFile()


  /**
   * Returns the remote home directory.
   * @see FTPConnection#getRemoteHomeDir()
   * @see #splitPath(String)
   */
  public FTP.File getRemoteHomeDir()
  {
    if ( !isConnected())
      return null;
    String fname = m_connection.getRemoteHomeDir();
    String[] sa = splitPath( fname);
    return new FTP.File( sa[0], true, sa[1]);
  }    // getRemoteHomeDir()


  /**
   * Returns a file to cd up.
   */
  public FTP.File getUpDir()
  {
    if ( !isConnected())
      return null;
    // ".." has an empty parent and relies on the connection resolving it against the current
    // directory.
    return new FTP.File( "..", true, "");
  }    // getUpDir()


  /**
   * Changes the local directory to that specified.
   * The status of the operation is broadcast to waiting listeners.
   * @param file The file specified must be an existing directory.
   * @return True if the change was successful, false otherwise.
   * @see FTPConnection#changeLocalDir(FTP.File)
   */
  public boolean changeLocalDir( FTP.File file)
  {
    // Navigability is checked before the directory test. The file must be non-null.
    if ( !m_bLocalNavigable)
      return false;    // not allowed
    if ( !file.isDirectory())
      return false;    // not a directory
    // Captured before the change so listeners receive the directory being left.
    String sOrigDir = getLocalDir();
    boolean success;
    try {
      success = m_connection.changeLocalDir( file);
    } catch ( FTPConnection.FTPConnectionException e) {
      // A connection failure closes the whole connection; listeners then see connectionClosed
      // instead of localDirChanged.
      closeConnection();
      return false;
    }
    if (success) {
      Listener[] l = getListeners();
      for (int i=0; i < l.length; i++)
        l[i].localDirChanged( this, sOrigDir);
    }
    return success;
  }    // changeLocalDir()


  /**
   * Changes the remote directory to that specified.
   * The status of the operation is broadcast to waiting listeners.
   * @param file The file specified must be an existing directory.
   * @return True if the change was successful, false otherwise.
   * @see FTPConnection#changeRemoteDir(FTP.File)
   */
  public boolean changeRemoteDir( FTP.File file)
  {
    // Navigability is checked before the directory test. The file must be non-null.
    if ( !m_bRemoteNavigable)
      return false;    // not allowed
    if ( !file.isDirectory())
      return false;    // not a directory
    String sOrigDir = getRemoteDir();
    boolean success;
    try {
      success = m_connection.changeRemoteDir( file);
    } catch ( FTPConnection.FTPConnectionException e) {
      // A connection failure closes the whole connection; listeners then see connectionClosed
      // instead of remoteDirChanged.
      closeConnection();
      return false;
    }
    if (success) {
      Listener[] l = getListeners();
      for (int i=0; i < l.length; i++)
        l[i].remoteDirChanged( this, sOrigDir);
    }
    return success;
  }    // changeRemoteDir()


  /**
   * Updates the local file list in response to a change in the directory.
   * @see FTPConnection#getLocalFiles()
   */
  public void updateLocalFileList()
  {
    // The list is cleared before the visibility check, so a hidden view always ends up empty. When
    // hidden, no table change event is fired.
    m_localFileArrayList.clear();
    if ( !m_bShowLocal)
      return;    // don't rebuild the list if it's not used
    // Without a connection the empty list is used, which empties the table.
    FTP.File[] localFiles = isConnected() ? m_connection.getLocalFiles() : FTP.EMPTY_FILE_LIST;
    // When navigation is off, directories are left out so they cannot be entered.
    for (int i=0; i < localFiles.length; i++)
      if ( m_bLocalNavigable || !localFiles[i].isDirectory())
        m_localFileArrayList.add( localFiles[i]);
    m_localFileTableModel.fireTableDataChanged();
  }    // updateLocalFileList()


  /**
   * Updates the remote file list in response to a change in the directory.
   * @see FTPConnection#getRemoteFiles()
   */
  public void updateRemoteFileList()
  {
    m_remoteFileArrayList.clear();
    if ( !m_bShowRemote)
      return;    // don't rebuild the list if it's not used
    // Without a connection the empty list is used, which empties the table.
    FTP.File[] remoteFiles = isConnected() ? m_connection.getRemoteFiles() : FTP.EMPTY_FILE_LIST;
    // When navigation is off, directories are left out so they cannot be entered.
    for (int i=0; i < remoteFiles.length; i++)
      if ( m_bRemoteNavigable || !remoteFiles[i].isDirectory())
        m_remoteFileArrayList.add( remoteFiles[i]);
    m_remoteFileTableModel.fireTableDataChanged();
  }    // updateRemoteFileList()


  /**
   * Assembles file pairs suitable to use in the transferFiles() method.
   * Each non-directory file is paired with its counterpart on the opposite
   * side according to the GET or PUT direction, using the name determining
   * methods of this class.
   * @see #remoteToLocal(FTP.File)
   * @see #localToRemote(FTP.File)
   * @param direction The direction of the transfer
   * @param fileType The type by which files are transferred
   * @param files The array of files to pair
   * @return The file pairs assembled from the given list, or <code>null</code> if none.
   */
  public FTP.FilePair[] composePairs( FTP.Direction direction, FTP.TransferType fileType, FTP.File[] files)
  {
    // A null type falls back to the model default, which setDefaultTransferType keeps non-null.
    if ( fileType == null)
      fileType = m_dfltTransferType;
    Vector vPairs = new Vector();
    for (int i=0; i < files.length; i++) {
      FTP.File f = files[i];
      // Directories are skipped in both directions.
      if ( f.isDirectory())
        continue;    // don't transfer directories
      FTP.FilePair pair;
      // Directions are compared by identity. Any direction other than GET or PUT produces no pair.
      if ( direction == FTP.GET) {
        // Resolve unmatched local file using remote file
        pair = new FTP.FilePair( remoteToLocal( f), f);
      } else if ( direction == FTP.PUT) {
        // Resolve unmatched remote file using local file
        pair = new FTP.FilePair( f, localToRemote( f));
      } else
        pair = null;
      if ( pair != null)
        vPairs.add( pair);
    }
    // Set in the pairs resolved
    if ( vPairs.isEmpty())
      return null;
    // Nothing to transfer yields null rather than an empty array, so callers must check for null.
    FTP.FilePair[] pairs = new FTP.FilePair[vPairs.size()];
    vPairs.copyInto( pairs);
    return pairs;
  }    // composePairs()


  /**
   * Transfers the file pairs in the direction specified (GET or PUT).
   * Listeners are notified of any successfully transferred pairs.
   * @param direction The direction to transfer the files in, either GET or PUT
   * @param fileType The type by which files are transferred
   * @param filePairs The list of file pairs to operate on
   * @return True if any files were transferred, false otherwise.
   * @see FTPConnection#transferFiles(FTP.Direction, FTP.TransferType, FTP.FilePair[])
   */
  public boolean transferFiles( FTP.Direction direction, FTP.TransferType fileType, FTP.FilePair[] filePairs)
  {
    if ( fileType == null)
      fileType = m_dfltTransferType;

    // Ask the connection object to transfer the files
    FTP.FilePair[] sentPairs;
    try {
      sentPairs = m_connection.transferFiles( direction, fileType, filePairs);
    } catch ( FTPConnection.FTPConnectionException e) {
      // A connection failure closes the connection, so listeners get connectionClosed, and reports
      // false.
      closeConnection();
      return false;
    }
    // Only the pairs the connection reports as sent are passed on. The method returns true when at
    // least one pair was sent.
    if ( sentPairs.length > 0) {    // pairs of successful transfers
      Listener[] l = getListeners();
      for (int i=0; i < l.length; i++)
        l[i].filesTransferred( this, direction, sentPairs);
    }
    return (sentPairs.length > 0);
  }    // transferFiles()


  /**
   * Returns a local file from a remote one.
   * A file with the same name as the remote file is returned, unless forceLocalFilename
   * is not null, in which case the forced filename is returned.
   * @see #setForcedLocalFilename(FTP.File)
   * @see #setForcedLocalExtension(String)
   * @param remoteFile The remote file to find the local counterpart to
   * @return The local matching file
   */
  public FTP.File remoteToLocal( FTP.File remoteFile)
  {
    // Get name by forced local filename or remote default
    FTP.File localFile = (m_forcedLocalFilename != null)
      ? (FTP.File) m_forcedLocalFilename.clone() : (FTP.File) remoteFile.clone();
    // remove quotes if present at start and end of string
    String s = localFile.getName().trim();
    // Each end is stripped independently, so mismatched quotes are removed too. For example
    // "'a.txt\"" becomes "a.txt" and "\"report.txt\"" becomes "report.txt". A lone quote character
    // becomes "".
    if ( s.startsWith( "\"") || s.startsWith( "'"))
      s = s.substring( 1);
    if ( s.endsWith( "\"") || s.endsWith( "'"))
      s = s.substring( 0, s.length() - 1);
    localFile.setName( s);
    // The parent is the current local directory, or "" when not connected.
    localFile.setParentDirectory( getLocalDir());
    if ( m_sForcedLocalExtension != null) {
      String sName = localFile.getName();
      String sExt = "." + m_sForcedLocalExtension;
      // The extension is added only if the name doesn't already end with it; the test is
      // case-sensitive. With extension "csv", "data" becomes "data.csv" and "data.csv" is left as
      // is.
      if ( !sName.endsWith( sExt))
        localFile = new FTP.File( sName + sExt, localFile.isDirectory(), getLocalDir());
    }
    return localFile;
  }    // remoteToLocal()


  /**
   * Returns a remote file from a local one.
   * A file with the same name as the local file is returned, unless forceRemotename
   * is not null, in which case the forced filename is returned.
   * @see #setForcedRemoteFilename(FTP.File)
   * @param localFile The local file to find the remote counterpart to
   * @return The remote matching file
   */
  public FTP.File localToRemote( FTP.File localFile)
  {
    // Get name by forced remote filename or local default
    FTP.File nameFile = (m_forcedRemoteFilename != null) ? m_forcedRemoteFilename : localFile;
    // Place the name in the current remote directory
    return new FTP.File( nameFile.getName(), localFile.isDirectory(), getRemoteDir());
  }    // localToRemote()

  
  /**
   * Implements the TransferStatusEventListener to rebroadcast any transfer status
   * events to listening parties.
   */
  public void transferStatusEvent( FTP.TransferStatusEvent e)
  {
    fireTransferStatusEvent( e);
  }    // transferStatusEvent()

  
  /**
   * Forwards the TransferStatusEvent to TransferStatusEventListeners
   * @param e The event to broadcast
   */
  protected void fireTransferStatusEvent( FTP.TransferStatusEvent e)
  {
      // Guaranteed to return a non-null array
      EventListener[] listeners = transferEventListenerList.getListeners(
              FTP.TransferStatusEventListener.class);
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length - 1; i >= 0; i -= 1) {
          ( (FTP.TransferStatusEventListener) listeners[i]).transferStatusEvent( e);
      }
  }    // fireTransferStatusEvent()

  
  /**
   * Forwards any broadcast property changes in this class to its listeners.
   * @param e The property change event to broadcast to interested listeners
   */
  private void firePropertyChangeEvent( PropertyChangeEvent e)
  {
    // Guaranteed to return a non-null array
    EventListener[] listeners = m_listenerList.getListeners( PropertyChangeListener.class);
    // Process the listeners last to first, notifying
    // those that are interested in this event
    for (int i = listeners.length - 1; i >= 0; i--) {
      ( (PropertyChangeListener) listeners[i]).propertyChange( e);
    }
  }    // firePropertyChangeEvent()

  /**
   * Adds a transfer status event listener
   * @param l The listener of the status event
   */
  public void addTransferStatusEventListener( FTP.TransferStatusEventListener l)
  {
      // Transfer status listeners live in their own list, separate from m_listenerList.
      transferEventListenerList.add( FTP.TransferStatusEventListener.class, l);
  }    // addTransferStatusEventListener()

  
  /**
   * Removes a transfer status event listener
   * @param l The listener of the status event to remove
   */
  public void removeTransferStatusEventListener( FTP.TransferStatusEventListener l)
  {
      transferEventListenerList.remove( FTP.TransferStatusEventListener.class, l);
  }    // removeTransferStatusEventListener()

  
  /**
   * Adds a listener for property change events
   * @param propertyChangeListener The new property change listener of this FTP model
   */
  public void addPropertyChangeEventListener(final PropertyChangeListener propertyChangeListener)
  {
      // Property change listeners share m_listenerList with Listener instances. They are kept
      // apart by the class key.
      m_listenerList.add( PropertyChangeListener.class, propertyChangeListener);
  }    // addPropertyChangeEventListener()

  
  /**
   * Removes the listener for property change events
   * @param propertyChangeListener The property change listener to remove
   */
  public void removePropertyChangeEventListener(final PropertyChangeListener propertyChangeListener)
  {
      m_listenerList.remove( PropertyChangeListener.class, propertyChangeListener);
  }    // removePropertyChangeEventListener()

  
  /**
   * Relays the console event to the console listener.
   */
  public void appendToConsole( FTP.ConsoleEvent e)
  {
    fireConsoleEvent( e);
  }    // appendToConsole()

  
  /**
   * Sets the listener for console events.
   * A single console may be attached at a time.
   * @param l The console listener
   */
  public void addConsoleListener( FTP.ConsoleListener l)
  {
      // A single slot: a new console listener replaces the previous one.
      m_consoleListener = l;
  }    // addConsoleListener()


  /**
   * Removes the console listener if it is the one currently attached.
   * @param l The listener to remove
   */
  public void removeConsoleListener( FTP.ConsoleListener l)
  {
    // Clears the slot only if the given listener is the one attached, so removing a stale listener
    // doesn't detach a newer one.
    if ( m_consoleListener == l)
      m_consoleListener = null;
  }    // removeConsoleListener()

  
    /**
     * Relays given ConsoleEvent on to the console listener
     * @param e The console event to relay
     */
    private void fireConsoleEvent( FTP.ConsoleEvent e) {
        if ( m_consoleListener != null) {
            m_consoleListener.appendToConsole( e);
        }
    }    // fireConsoleEvent()

    
    /**
   * Returns the list of hosts available.
   * The list is retrieved from the ftp hosts eo.
   * The list is a combo box to allow for user flexibility in typing site names.
   * @return The hosts available.
   */
  private synchronized DefaultComboBoxModel getSharedHostList()
  {
    // Built from the persisted host list on first use, then reused by all instances until
    // addFTPHost or deleteHosts refills it.
    if ( m_sharedHostList == null) {
      m_sharedHostList = new DefaultComboBoxModel();
      List hosts = FTPConnection.getFTPHosts();
      for ( int i = 0, cnt = hosts.size(); i < cnt; i++) {
        m_sharedHostList.addElement( hosts.get( i));
      }
    }
    return m_sharedHostList;
  }    // getSharedHostList()

  
  /**
   * Adds the host to the persistent host list supported by the FTP eo.
   * The local host list doesn't change, only the static shared one.
   * @param host The host to add to the FTP server list
   */
  public void addFTPHost( FTP.Host host)
  {
    FTPConnection.addFTPHost( host);
    // Update the master host list,
    // don't set it if it was never initialized
    if ( m_sharedHostList != null) {
      // Refilled from the persisted list, not appended to, so the shared order matches what
      // FTPConnection returns. The new host is then selected. If the list was never built, the
      // first getHostList builds it with the new host included.
      m_sharedHostList.removeAllElements();
      List hostList = FTPConnection.getFTPHosts();
      for ( int i = 0, cnt = hostList.size(); i < cnt; i++) {
        m_sharedHostList.addElement( hostList.get( i));
      }
      m_sharedHostList.setSelectedItem( host);
    }
  }    // addFTPHost()


  /**
   * Returns whether sftp is available.
   * @return The status of the sftp server availability
   */
  public boolean getSFTPAvailable()
  {
    return FTPConnection.getSFTPAvailable();
  }    // getSFTPAvailable()


  /**
   * Deletes hosts from the persistent list supported by the eo and
   * refreshes the shared host list if it has been initialized.
   * @param hosts The hosts to delete
   */
  static synchronized void deleteHosts( FTP.Host[] hosts)
  {
    FTPConnection.deleteFTPHosts( hosts);
    // Update the master host list
    if ( m_sharedHostList != null) {
      // Refilled in place so combo boxes already bound to the shared model see the removal.
      m_sharedHostList.removeAllElements();
      List hostList = FTPConnection.getFTPHosts();
      for ( int i = 0, cnt = hostList.size(); i < cnt; i++) {
        m_sharedHostList.addElement( hostList.get( i));
      }
    }
  }    // deleteHosts()


  /**
   * Returns the list of hosts for use in the host list combo box.
   * @return The ftp server list
   */
  public ComboBoxModel getHostList()
  {
    // A default host gets a fresh one-entry model on every call and leaves the shared list
    // untouched. Without one, every instance returns the same shared model.
    if ( m_dfltHost != null) {
      m_hostList = new DefaultComboBoxModel();
      m_hostList.addElement( m_dfltHost);
    } else {
      m_hostList = getSharedHostList();
    }
    return m_hostList;
  }    // getHostList()

  
  /**
   * Returns true if the user should be able to enter in a different host, false otherwise.
   * Pertains to having a single default host versus a list of hosts.
   * @return True if the user should be able to enter in a different host.
   */
  public boolean isHostEditable()
  {
    return ( m_dfltHost == null);
  }    // isHostEditable()


  /**
   * Adds a listener of the FTPClient events.
   * @param l The new listener to add
   */
  public void addListener( Listener l)
  {
    m_listenerList.add( Listener.class, l);
  }    // addListener()


  /**
   * Removes the listener of the FTPClient events.
   * @param l The listener to remove from the set
   */
  public void removeListener( Listener l)
  {
    m_listenerList.remove( Listener.class, l);
  }    // removeListener()


  /**
   * Returns a new array of the current set of listeners.
   * @return The current set of listeners or an empty array if empty.
   */
  private Listener[] getListeners()
  {
    // EventListenerList.getListeners(Class) returns an array of the requested type, so the cast
    // holds and the array is never null.
    Listener[] l = m_listenerList.getListeners( Listener.class);
    if (l == null)
      return new Listener[0];
    return l;
  }    // getListeners()

  
  /**
   * The table model wraps an array list of FTP listing files.
   */
  public static class FTPTableModel extends BasicTableModel
  {
    /**
     * This is the same ArrayList the client model clears and refills; the table reads it directly.
     * The constructor is private, so only FTPClientModel builds these wrappers.
     */
    private ArrayList m_List;
    private milstring m_String = milstring.getInstance();

    // Column specifiers
    public static final int NAME_COLUMN = 0;
    public static final int BYTE_COLUMN = 1;
    public static final int MODIFICATION_COLUMN = 2;


    /**
     * Creates a new wrapper of an array list.
     * @param list The list to wrap around
     */
    private FTPTableModel( ArrayList list)
    {
      m_List = list;
    }    // constructor


    public int getActualRowCount()
    {
      return m_List.size();
    }    // getActualRowCount()


    public int getColumnCount()
    {
      // Must match the three column constants.
      return 3;
    }    // getColumnCount()


    public Object getActualValueAt( int row, int column)
    {
      FTP.File f = (FTP.File) m_List.get( row);
      return getValueAt( f, column);
    }    // getActualValueAt()


    /**
     * @return The file at the index
     */
    public FTP.File get( int i)
    {
      return (FTP.File) m_List.get( i);
    }    // get()


    /**
     * @return The index of the file in the list
     */
    public int indexOf( FTP.File file)
    {
      return m_List.indexOf( file);
    } // indexOf()


    /**
     * @return The size of the list
     */
    public int size()
    {
      return m_List.size();
    } // size()


    public String getColumnName( int column)
    {
      switch ( column) {
        case NAME_COLUMN:
          return m_String.getString( "Name");
        case BYTE_COLUMN:
          return m_String.getString( "Size");
        case MODIFICATION_COLUMN:
          return m_String.getString( "Last Modified");
      }
      return null;
    } // getColumnName()

    
    /**
     * Returns the relative width weight of each column.
     */
    public float getColumnWeight( int column)
    {
      switch ( column) {
        case NAME_COLUMN:
          return 0.4f;
        case BYTE_COLUMN:
          return 0.2f;
        case MODIFICATION_COLUMN:
          return 0.4f;
      }
      // The three known columns weigh 0.4, 0.2 and 0.4, which sum to 1.0. Any other column gets
      // 0.3.
      return 0.3f;
    }    // getColumnWeight()

    
    public Object getValueAt( Object o, int column)
    {
      FTP.File f = (FTP.File) o;
      switch ( column) {
        case NAME_COLUMN:
          return f;
        case BYTE_COLUMN:
          // Wrapped so the size column is Comparable when sorting.
          return new Long( f.getByteSize());
        case MODIFICATION_COLUMN:
          return f.getModificationDate();
      }
      return null;
    } // getValueAt()


    protected boolean sortModel( final int column, boolean ascending)
    {
      final int sortColumn = column;
      final boolean sortAscending = ascending;
      Comparator c = new Comparator() {
        public int compare( Object first, Object second) {
          // Get the files
          FTP.File fa = (FTP.File) first;
          FTP.File fb = (FTP.File) second;
          // Get the Comparable members of this file
          Comparable ca = (Comparable) getValueAt( fa, sortColumn);
          Comparable cb = (Comparable) getValueAt( fb, sortColumn);
          // Determine the order based on the direction
          if ( sortAscending) {
            return ca.compareTo( cb);
          } else {
            // Descending order swaps the operands instead of negating the result, so a compareTo
            // returning Integer.MIN_VALUE still sorts correctly.
            return cb.compareTo( ca);
          }
        }    // compare()
        
        public boolean equals( Object o)
        {
          return ( o == this);
        }    // equals()
      };
      // Sorts the list shared with FTPClientModel in place, so the model's file list order changes
      // too. The next update rebuilds the list in directory order.
      Collections.sort( m_List, c);
      return true;
    }    // sortModel()
    
  }    // class FTPTableModel


  /**
   * FTP client events relayed from FTP connection objects.
   * Connection, directory navigation and file transfer events are all broadcast
   * through this interface.
   */
  public static interface Listener extends EventListener
  {
    /**
     * Delivered on the Swing event thread through invokeLater; the other events fire on the thread
     * that made the change.
     */
    void connectionOpened( FTPClientModel client);
    void connectionClosed( FTPClientModel client);
    void localDirChanged( FTPClientModel client, String sOrigDir);
    void remoteDirChanged( FTPClientModel client, String sOrigDir);
    void filesTransferred( FTPClientModel client, FTP.Direction direction, FTP.FilePair[] pairs);
  }    // interface Listener
  
}    // class FTPClientModel
