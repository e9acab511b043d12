package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import sun.net.ftp.FtpClient;
import sun.net.ftp.FtpProtocolException;

/**
 * Serves as the action and key listener for every button it creates, so actionPerformed and
 * keyTyped tell the buttons apart by comparing the event source by identity. Most FTP components
 * are built later by displayFtpPanel or displayRemoteSystemPanel, so they stay null until those
 * dialogs have been opened.
 */
class milpaygetmarcfilepanel extends iiipanel implements ActionListener, KeyListener
{
  /**
   * Shared lookup through which every user-visible label and message in this panel is passed.
   */
  private static milstring m_String = milstring.getInstance();

                 public static final int MAX_FTP_LIST = 8;

                 public static final int FTP_SAVE_OPTION = 0;
                 public static final int FTP_GO_OPTION = 1;
                 public static final int FTP_CANCEL_OPTION = 2;

                 /**
                  * Index 0 is ASCII and index 1 is BINARY. openFtpServer and
                  * displayRemoteSystemPanel compare the format combo's selection against
                  * FTP_MODE[0] with equals, so any other value is treated as binary.
                  */
                 public static final String[] FTP_MODE =
                        new String[] { "ASCII", "BINARY" };

                 /**
                  * The order must match INV_EXT and m_nPickedInvType: index 0 is the MARC file and
                  * index 1 is the serials invoice file. The Save As combo is built from this
                  * array, so its selected index can be used directly as an index into INV_EXT.
                  */
                 public static final String[] INV_TYPE =
                        new String[] {
                              m_String.getString("File of MARC Records"),
                              m_String.getString("File of Serials Electronic Invoices") };

                 /**
                  * Extension sent with copyftpfile, chosen by m_nPickedInvType. For example,
                  * picking the serials invoice option sends "sel".
                  */
                 public static final String[] INV_EXT =
                        new String[] { "dat", "sel" };

                 /**
                  * Parent directory for the temporary download directories created in getFile.
                  * File.createTempFile fails with an IOException if this directory does not exist.
                  */
                 public static final String IN_DIR = "c:\\";

                 public static final int FTP_MAX_FILE_LENGTH = 100000;

        private JComboBox m_VendorList;
        private JRadioButton m_MarcFileButton;
        private JRadioButton m_SerialInvoiceButton;
        private JRadioButton m_FirmRadioButton;
        private JRadioButton m_FirmInvRadioButton;

        private ButtonGroup m_RadioButtonGroup;
        private Border m_FileTypePanelBorder;

        private JButton m_FtpButton;
        private JButton m_PCButton;
        private JButton m_CancelButton;

        /**
         * First dialog, shown by pack(). It is disposed after the FTP, PC or Cancel button has
         * been handled.
         */
        private iiidialog m_GetMarcDialog;
        private fixcodesearchfield m_VendorlistField;
        /**
         * Codes taken from the search field's model, which become the items of the vendor combo.
         */
        private Vector m_vCodes;
        /**
         * Vendor code read from the combo when FTP is pressed. It is sent as the username of both
         * ftp-defaults requests and shown read-only in the connection frame.
         */
        private String m_sVendorPicked;

        private JTextField m_ServerTextField;
        private JTextField m_LoginTextField;
        private iiipasswordfield m_PasswdTextField;
        private JTextField m_AcctTextField;
        private JCheckBox m_AcctUseCheckBox;
        private JTextField m_DirTextField;
        private JComboBox m_FormatList;
        private JTextField m_FileTextField;
        /**
         * Static, so every instance of the panel drives the same FTP session. openFtpServer closes
         * any session already open before it connects again.
         */
        private static MilFtp m_MilFtp = new MilFtp();
        /**
         * Stream of the most recent download. MilFtp also keeps it as its pending transfer, so the
         * next FTP command finishes it.
         */
        private static InputStream m_GetStream;

        /**
         * Tagged lines of connection defaults. They are filled from the server by loadFtpDefaults
         * and rebuilt from the form by saveFtpDefaults.
         */
        private Vector m_vVendor;
        /**
         * Mirrors the Use checkbox through its change listener and decides whether saveFtpDefaults
         * writes an "A|" line.
         */
        private boolean m_bAcctIsUsed = false;

        private milproto m_MilProto;

        private JScrollPane m_DirInfoPanel;

        /**
         * Volatile because the event thread and the upload thread both read and write it. It is
         * the loop condition of the loader thread, of the chunk loop in upLoadToServer and of the
         * startProcess animator.
         */
        volatile boolean m_bKeepProcessing = false;
        /**
         * Set when the progress dialog returns its Cancel option. upLoadToServer checks it so that
         * a cancelled upload sends no copyftpfile request.
         */
        private volatile boolean m_bUserCancel;
        private JDialog m_ProgressDlg;
        /**
         * Progress box used by the upload path. m_ProgressDlg belongs to the separate frame-based
         * variant of initializeProgressDlg.
         */
        milmsgbox m_ProgressDialog;
        private JPanel m_ProgressPanel;
        private JLabel m_ProgressLabel;
        private JProgressBar m_ProgressBar;
        private JButton m_ProgressCancel;

        private boolean m_bKeepFtpOpen;
        JButton m_DoneButton, m_GETButton;
        iiidialog ftp_msgbox;
        /**
         * When true, displayRemoteSystemPanel builds a new dialog and resets the flag. When false,
         * it only revalidates the existing one.
         */
        private boolean m_bNewFtpDisplay;
        private String m_sParentDir;
        JButton m_ftpSaveButton;
        JButton m_ftpGoButton;
        JButton m_ftpCancelButton;
        iiiframe ftpInfoFrame;
        JComboBox m_saveType;
        /**
         * Either 0 or 1, used as an index into INV_TYPE and INV_EXT. updateInvType sets it from
         * the radio buttons, and a tree-mode GET overrides it from the Save As combo.
         */
        private int m_nPickedInvType;
        JTree m_DirTree;

        JLabel m_CommandLabel;
        JLabel m_MessageLabel;
        JTextField m_CommandLineField;
        JTextArea m_ServerMessages;
        JButton m_ftpTextModeButton;

        /**
         * Chooses the command-line dialog over the tree dialog. It also decides whether ls writes
         * to the message area or fills a vector, and whether server replies are appended to
         * m_ServerMessages.
         */
        boolean m_bIsTextMode;
        /**
         * Path tracked by chDir only in text mode, starting empty. It is shown at the top of the
         * message area before each command.
         */
        String m_sCurrDir = "";

        int m_nBytesReceivedSoFar = 0;

  private static milpayeos m_PayEOs = milpayeos.getInstance();
  /**
   * Each of these three flags is true only when its code's value equals "1". They are read once
   * per instance, and the constructor uses them to enable the radio buttons and the FTP and PC
   * buttons.
   */
  private boolean m_bHasBookVendor = m_PayEOs.codeToValue( "has_book_vendor" ).equals( "1" );
  private boolean m_bHasSerialVendor = m_PayEOs.codeToValue( "has_serial_vendor" ).equals( "1" );
  private boolean m_bHasFtp = m_PayEOs.codeToValue( "has_ftp" ).equals( "1" );

  /**
   * Builds and wires the components but lays nothing out; pack() must be called afterwards to
   * assemble the panel and show the dialog.
   */
  milpaygetmarcfilepanel()
  {
      // The main panel is cast to milpaylistener and receives the event that the Cancel button
      // fires.
      addMilPayListener( ( milpaylistener )AppContext.getAppContext().getMainPanel() );

      m_MilProto = new milproto( 0 );

      // The MARC option starts selected. Because both options share one ButtonGroup, updateInvType
      // always finds exactly one of them selected.
      m_MarcFileButton = new JRadioButton( INV_TYPE[0], true );
      m_MarcFileButton.setEnabled( m_bHasBookVendor );
      m_SerialInvoiceButton = new JRadioButton( INV_TYPE[1], false );
      m_SerialInvoiceButton.setEnabled( m_bHasSerialVendor );

      m_RadioButtonGroup = new ButtonGroup();
      m_RadioButtonGroup.add( m_MarcFileButton );
      m_RadioButtonGroup.add( m_SerialInvoiceButton );

      m_FtpButton = computil.getJButton( "&FTP" );
      m_FtpButton.setEnabled( m_bHasFtp );

      m_PCButton = computil.getJButton( "&PC" );
      // With neither vendor flag set, both fetch buttons are disabled whatever has_ftp says, which
      // leaves only Cancel usable.
      if ( !m_bHasBookVendor && !m_bHasSerialVendor )
      {
        m_FtpButton.setEnabled( false );
        m_PCButton.setEnabled( false );
      }
      m_CancelButton = computil.getJButton( "&Cancel" );
      m_CancelButton.addActionListener( this );
      m_PCButton.addActionListener( this );
      m_FtpButton.addActionListener( this );

      // Lets Enter on a focused button click it through keyTyped.
      m_CancelButton.addKeyListener( this );
      m_PCButton.addKeyListener( this );
      m_FtpButton.addKeyListener( this );

      // Has no owner frame and is not modal, so show() in pack() returns at once.
      m_GetMarcDialog = new iiidialog( null, "", false );
      m_GetMarcDialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
      m_GetMarcDialog.addKeyListener( this );

      m_VendorlistField = new fixcodesearchfield( "22" );
      m_vCodes = m_VendorlistField.getModel().getCodeVector();
      m_VendorList = new JComboBox( m_vCodes );
      m_VendorList.setEditable( false );

      // Created once here and reused by every text-mode dialog. chDir and the Do command replace
      // its text, while server replies are appended to it.
      m_ServerMessages = new JTextArea( 30, 50 );
      m_ServerMessages.setEditable( false );

  }

  /**
   * Places the vendor row at the top, the file-type options in the centre and the buttons at the
   * bottom. It then hands the panel to the dialog, sizes it to 400 by 300 and shows it.
   */
  public void pack()
  {
      JPanel fileTypePanel = new JPanel();
      m_FileTypePanelBorder = BorderFactory.createLineBorder( Color.gray );
      fileTypePanel.setBorder( BorderFactory.createTitledBorder(
          m_String.getString("File Type")) );
      GridBagLayout gridBag = new GridBagLayout();
      fileTypePanel.setLayout( gridBag );

      // Both radio buttons sit in column 0 on rows 0 and 1, anchored west with a 10-pixel left
      // inset.
      GridBagConstraints gbc = new GridBagConstraints(
         0,0,1,1,10.0,5.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,10,0,0),0,0);
      gridBag.setConstraints( m_MarcFileButton, gbc );
      fileTypePanel.add( m_MarcFileButton );

      gbc = new GridBagConstraints(
         0,1,1,1,10.0,5.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,10,0,0),0,0);
      gridBag.setConstraints( m_SerialInvoiceButton, gbc );
      fileTypePanel.add( m_SerialInvoiceButton );

      JPanel m_ButtonPanel = new JPanel();
      m_ButtonPanel.add( m_FtpButton );
      m_ButtonPanel.add( m_PCButton );
      m_ButtonPanel.add( m_CancelButton );

      JLabel m_VendorLabel = computil.getJLabel( m_String.getString( "Vendor" ) );

      JPanel p = new JPanel();
      p.add( m_VendorLabel );
      p.add( m_VendorList );

      setLayout( new BorderLayout() );
      add( p, BorderLayout.NORTH );
      add( fileTypePanel, BorderLayout.CENTER );
      add( m_ButtonPanel, BorderLayout.SOUTH );

      m_GetMarcDialog.setTitle( m_String.getString( "Get MARC File" ) );
      m_GetMarcDialog.setIiipanel( this );
      m_GetMarcDialog.setSize( 400, 300 );
      m_GetMarcDialog.show();
  }

  /**
   * Builds the milmsgbox used during an upload, holding a bar from 0 to max, a message and one
   * Cancel button. Because Cancel is the only option, it has index 0, and startUpLoadToServer
   * treats a result of 0 as a cancel. The caller shows the box through showDialog.
   */
  private void initializeProgressDlg( String title, int max )
  {

      // Fixes the preferred width at 300 pixels and keeps the look-and-feel's height.
      m_ProgressBar = new JProgressBar() {
          public Dimension getPreferredSize() {
            return new Dimension( 300, super.getPreferredSize().height );
          }
      };

      m_ProgressBar.setValue( 0 );
      m_ProgressBar.setMinimum( 0 );
      // When called from startUpLoadToServer, max is the file length in bytes, so increments equal
      // to the bytes sent fill the bar exactly.
      m_ProgressBar.setMaximum( max );
      m_ProgressDialog = new milmsgbox( m_String.getString( title ), milmsgbox.PLAIN_DIALOG );
      m_ProgressDialog.addObjElement( m_ProgressBar );
      m_ProgressDialog.addMessage( m_String.getString ( title ) );
      m_ProgressDialog.addOptButton( m_String.getString( "Cancel" ) );
  }

  /**
   * Variant that shows a plain JDialog owned by f. The first call builds the label, bar and cancel
   * button; later calls reuse that panel after resetting the label, the maximum and the value. A
   * new dialog is created on every call.
   */
  private void initializeProgressDlg( Frame f, String title, int max )
  {

      if ( m_ProgressPanel == null ) {
          m_ProgressLabel = new JLabel( title );
          Font labelFont = m_ProgressLabel.getFont();
          m_ProgressLabel.setFont( new Font( labelFont.getName(), labelFont.getStyle()
                                   , labelFont.getSize()+10 ) );
          m_ProgressLabel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );

          m_ProgressBar = new JProgressBar( 0, max );
          m_ProgressCancel = computil.getJButton( "&Cancel" );
          // Cancel clears m_bKeepProcessing, which ends every loop polling it, and hides the
          // dialog.
          m_ProgressCancel.addActionListener( new ActionListener()
          {
              public void actionPerformed( ActionEvent e )
              {
                  m_bKeepProcessing = false;
                  m_ProgressDlg.setVisible( false );
              }
          } );
          m_ProgressCancel.addKeyListener( this );

          m_ProgressPanel = new JPanel( new GridBagLayout() );
          // A RELATIVE gridy stacks each added component below the previous one in column 0. The
          // constraints are changed after the label and bar are added, so only the cancel button
          // is unfilled and anchored south.
          iiigbc gbc = new iiigbc( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0
                                   , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
                                   , new Insets( 0, 0, 5, 0 ), 0, 0 );
          m_ProgressPanel.add( m_ProgressLabel, gbc );
          m_ProgressPanel.add( m_ProgressBar, gbc );
          gbc.fill = GridBagConstraints.NONE;
          gbc.anchor = GridBagConstraints.SOUTH;
          m_ProgressPanel.add( m_ProgressCancel, gbc );
          m_ProgressPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
      }
      else
      {
          m_ProgressLabel.setText( title );
          m_ProgressBar.setMaximum( max );
          m_ProgressBar.setValue( 0 );
      }

      // Pins the label width at 350 pixels and keeps its height, so the dialog width does not
      // depend on the length of the title.
      Dimension d = m_ProgressLabel.getPreferredSize();
      d.width = 350;

      m_ProgressLabel.setPreferredSize( d );

      m_ProgressDlg = new JDialog( f, title, false );
      m_ProgressDlg.setContentPane( m_ProgressPanel );
      m_ProgressDlg.pack();
      m_ProgressDlg.setLocation( 100, 100 );
      m_ProgressDlg.setVisible( true );
      m_ProgressDlg.invalidate();
      m_ProgressDlg.validate();
      m_ProgressDlg.repaint();
      // Starts the bar at 1 so it shows activity straight away.
      incrementProgressBar( 1 );
  }

  // increments the status of the progress bar and messages a repaint
  // so it appears a little more "live"
  final void incrementProgressBar( int amount )
  {
      // The null checks allow calls before any progress dialog exists. For a 2500-byte file with
      // maximum 2500, the calls from upLoadToServer add 1024, 1024 and 452 and end exactly at the
      // maximum.
      if ( m_ProgressBar != null ) {
          m_ProgressBar.setValue( m_ProgressBar.getValue() + amount );
      }
      if ( m_ProgressDlg != null )
      {
          m_ProgressDlg.invalidate();
          m_ProgressDlg.validate();
          m_ProgressDlg.repaint();
      }
  }

  private void startProcess()
  {
      // just a simple method that simulates some processing in order to
      // force the progress dialog to animate itself
      m_bKeepProcessing = true;
      // Adds 10 to the bar about every millisecond until m_bKeepProcessing is cleared, then
      // disposes m_ProgressDialog. That box must therefore have been built by
      // initializeProgressDlg(title, max) before this thread starts.
      final Thread animator = new Thread( "uploading invoice" )
      {
          public void run()
          {
              while ( m_bKeepProcessing )
              {
                  try
                  {
                      sleep( 1 );
                  }
                  catch ( InterruptedException x )
                  {
                      // An interrupt ends the loop early, but the dialog is still disposed after
                      // it.
                      break;
                  }
                  incrementProgressBar( 10 );
              }
              m_ProgressDialog.disposeDialog();
          }
      };

      animator.start();
  }

  /**
   * Reads tagged lines in the fixed order V, L, P, A, D, F into the server, login, password,
   * account, directory and format fields. Each step checks the line at index i and moves i on only
   * when the tag matches, so a missing line is skipped without breaking the order. For example,
   * ["V|h","L|u","P|p","D|/in","F|ASCII"] fills five fields: at i=3 the A step sees 'D' and does
   * not advance, so the D step reads that same line.
   */
  private void loadFtpDefaults()
  {
      milproto.Request req = new milproto.Request( "getftpdefaults" );
      req.put( "value", "mil_ftpdefaults" );
      req.put( "username", m_sVendorPicked );
      req.putAcctunit();
      Map response = m_MilProto.sendGet( req );
      String status = ( String )response.get("status");
      // Any status other than "ok" leaves the form as displayFtpPanel built it, with empty fields
      // and BINARY selected.
      if ( status.equals( "ok" ) )
      {
          String s;
          m_vVendor = (Vector)response.get( "file" );
          int m_nSize = m_vVendor.size( );
          int i = 0;
          if ( i < m_nSize )
          {
              s = ( String )m_vVendor.elementAt( i );
              if ( s.charAt( 0 ) == 'V' )
              {
                  // The value is everything after the first '|', so further '|' characters inside
                  // it are kept.
                  s = s.substring( s.indexOf( '|' ) + 1 );
                  m_ServerTextField.setText( s );
                  ++i;
              }
          }
          if ( i < m_nSize )
          {
              s = ( String )m_vVendor.elementAt( i );
              if ( s.charAt( 0 ) == 'L' )
              {
                  s = s.substring( s.indexOf( '|' ) + 1 );
                  m_LoginTextField.setText( s );
                  ++i;
              }
          }
          if ( i < m_nSize )
          {
              s = ( String )m_vVendor.elementAt( i );
              if ( s.charAt( 0 ) == 'P' )
              {
                  s = s.substring( s.indexOf( '|' ) + 1 );
                  m_PasswdTextField.setText( s );
                  ++i;
              }
          }
          if ( i < m_nSize )
          {
              s = ( String )m_vVendor.elementAt( i );
              if ( s.charAt( 0 ) == 'A' )
              {
                  s = s.substring( s.indexOf( '|' ) + 1 );
                  // A saved account turns the account field and its checkbox on. The checkbox's
                  // change listener then sets m_bAcctIsUsed as well.
                  m_AcctTextField.setEditable( true );
                  m_AcctUseCheckBox.setSelected( true );
                  m_AcctTextField.setText( s );
                  ++i;
              }
          }
          if ( i < m_nSize )
          {
              s = ( String )m_vVendor.elementAt( i );
              if ( s.charAt( 0 ) == 'D' )
              {
                  s = s.substring( s.indexOf( '|' ) + 1 );
                  m_DirTextField.setText( s );
                  ++i;
              }
          }
          if ( i < m_nSize )
          {
              s = ( String )m_vVendor.elementAt( i );
              if ( s.charAt( 0 ) == 'F' )
              {
                  s = s.substring( s.indexOf( '|' ) + 1 );
                  // Any value other than "ASCII" selects BINARY.
                  m_FormatList.setSelectedIndex( ( FTP_MODE[0].equals( s ) ? 0 : 1 ) );
              }
          }
      }
  }

  /**
   * Writes the same tagged lines that loadFtpDefaults reads, in the same order, and posts them
   * under the picked vendor. The response is not checked.
   */
  private void saveFtpDefaults()
  {
          m_vVendor = new Vector();
          m_vVendor.addElement( ( "V|" + m_ServerTextField.getText() ) );
          m_vVendor.addElement( ( "L|" + m_LoginTextField.getText() ) );
          m_vVendor.addElement( ( "P|" + m_PasswdTextField.getText() ) );
          // The A line is written only while Use is ticked, so a later load leaves the account
          // field off when this line is absent.
          if ( m_bAcctIsUsed )
          {
                  m_vVendor.addElement( ( "A|" + m_AcctTextField.getText() ) );
          }
              // The D and F lines are always written, even when their fields are empty.
              m_vVendor.addElement( ( "D|" + m_DirTextField.getText() ) );
          m_vVendor.addElement( ( "F|" + ( String )m_FormatList.getSelectedItem() ) );


      milproto.Request req = new milproto.Request( "saveftpdefaults" );
      req.put( "value", "mil_ftpdefaults" );
      req.put( "username", m_sVendorPicked );
      req.putAcctunit();
      req.put( "file", m_vVendor );

      m_MilProto.sendPost( req );
  }

  /**
   * Sends the uploaded file's name with the extension of the picked type. upLoadToServer calls it
   * after every chunk has been sent, unless the user cancelled.
   */
  private void copyFtpFile( String m_sFileName )
  {

      milproto.Request req = new milproto.Request( "copyftpfile" );
      req.put( "filename", m_sFileName );
      req.put( "ext", INV_EXT[ m_nPickedInvType ] );
      req.putAcctunit();

      m_MilProto.sendPost( req );
  }

  /**
   * Posts one chunk per call. The buffer is passed whole, and size tells how many of its leading
   * bytes were actually read, because the last chunk may be partial. It returns false when there
   * is no response and true only when the status is "ok". The method is synchronized on the panel,
   * so chunk posts never overlap.
   */
  private synchronized boolean saveResource( String sFilename, String sType, byte[] bytes, int size )
  {
        milproto.Request req = new milproto.Request( "saveresource" );
        req.put( "filename", sFilename );
        req.putAcctunit();
        req.put( "type", sType );
        req.put( "size", String.valueOf( size ) );
        req.putHex( "data", bytes );

        String status = null;
        Map response = m_MilProto.sendPost( req );

        if ( response == null )
            return false;

        status = ( String ) response.get( "status" );
        return status.equals( "ok" );
  }

  private void updateInvType()
  {
        // If neither option is selected, the previous value is kept.
        if ( m_MarcFileButton.getModel().isSelected() )
        {
            m_nPickedInvType = 0;
        }
        else if ( m_SerialInvoiceButton.getModel().isSelected() )
        {
            m_nPickedInvType = 1;
        }
  }

  public void keyTyped ( KeyEvent e )
  {
      // Reacts only to the Enter character and clicks whichever known button has focus. Buttons
      // that have not been built yet are null, and a null can never equal the event source.
      if ( e.getKeyChar() != '\n' ) return;
      Object source = e.getSource();
      if ( source == m_CancelButton )
      {
          m_CancelButton.doClick();
      }
      else if ( source == m_FtpButton )
      {
          m_FtpButton.doClick();
      }
      else if ( source == m_PCButton )
      {
          m_PCButton.doClick();
      }
      else if ( source == m_DoneButton )
      {
          m_DoneButton.doClick();
      }
      else if ( source == m_GETButton )
      {
          m_GETButton.doClick();
      }
      else if ( source == m_ftpSaveButton )
      {
          m_ftpSaveButton.doClick();
      }
      else if ( source == m_ftpGoButton )
      {
          m_ftpGoButton.doClick();
      }
      else if ( source == m_ftpCancelButton )
      {
          m_ftpCancelButton.doClick();
      }
      else if ( source == m_ProgressCancel )
      {
          m_ProgressCancel.doClick();
      }
      else if ( source == m_ftpTextModeButton )
      {
          m_ftpTextModeButton.doClick();
      }
  }

  public void keyPressed( KeyEvent e )
  {
  }

  public void keyReleased( KeyEvent e )
  {
    // Enter in the command field clicks the Do button, which runs the typed command.
    if ( e.getSource() == m_CommandLineField )
    {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER )
        {
             m_GETButton.doClick();
        }
    }
  }


  // methods for getting responses
  public void actionPerformed( ActionEvent e )
  {
      // The listeners are notified before the dialog closes.
      if ( e.getSource() == m_CancelButton )
      {
          fireMilPayEvent( new milpayevent( this, 100 ) );
          m_GetMarcDialog.dispose();

      }
      else if ( e.getSource() == m_ftpTextModeButton )
      {
         try
         {
              // Both flags are set before openFtpServer, which uses m_bIsTextMode to decide
              // whether server replies are logged.
              m_bIsTextMode = true;
              m_bNewFtpDisplay = true;
              openFtpServer();
              String m_sDefaultDir = m_DirTextField.getText();
              // Normalizes the default directory so that it ends with "/" and writes it back to
              // the field. For example, "/pub" becomes "/pub/" and an empty field becomes "/". In
              // text mode, chDir also records this path as m_sCurrDir.
              if ( m_sDefaultDir.equals( "" ) )
              {
                  m_DirTextField.setText( "/" );
                  chDir( "/" );
              }
              else if ( ! m_sDefaultDir.endsWith( "/" ) )
              {
                  m_DirTextField.setText( m_sDefaultDir + "/" );
                  chDir( m_sDefaultDir + "/" );
              }
              else
              {
                  chDir( m_sDefaultDir );
              }
              displayRemoteSystemPanel( this );
         }
         catch( IOException txt_mode_e )
         {
             m_ServerMessages.append( txt_mode_e.getMessage() );
             promptMsg( txt_mode_e.getMessage(), this );
         }
         // The connection frame is closed whether or not the connection succeeded.
         ftpInfoFrame.dispose();
      }
      else if ( e.getSource() == m_ftpGoButton )
      {
         try
         {
              // Tree mode. displayRemoteSystemPanel lists the server recursively, starting from
              // the directory just entered.
              m_bIsTextMode = false;
              m_bNewFtpDisplay = true;
              openFtpServer();
              String m_sDefaultDir = m_DirTextField.getText();
              if ( m_sDefaultDir.equals( "" ) )
              {
                  m_DirTextField.setText( "/" );
                  chDir( "/" );
              }
              else if ( ! m_sDefaultDir.endsWith( "/" ) )
              {
                  m_DirTextField.setText( m_sDefaultDir + "/" );
                  chDir( m_sDefaultDir + "/" );
              }
              else
              {
                  chDir( m_sDefaultDir );
              }

              displayRemoteSystemPanel( this );
         }
         catch( Exception e1 )
         {
             promptMsg( e1.getMessage() + " invalid ", this );
         }
         ftpInfoFrame.dispose();

      }
      else if ( e.getSource() == m_ftpSaveButton )
      {
          // Save keeps the connection frame open so the user can still choose Go.
          saveFtpDefaults();
      }
      // Just dispose and do nothing.
      else if ( e.getSource() == m_ftpCancelButton )
      {
          ftpInfoFrame.dispose();
      }
      else if ( e.getSource() == m_FtpButton )
      {
          // The vendor must be read before displayFtpPanel, because that frame shows it and
          // loadFtpDefaults sends it.
          m_sVendorPicked = ( String )m_VendorList.getSelectedItem();
          updateInvType();
          displayFtpPanel();

          m_GetMarcDialog.dispose();
      }
      else if ( e.getSource() == m_GETButton)
      {
          if ( m_bIsTextMode )
          {
              // Each command starts with a fresh message area headed by the tracked path.
              m_ServerMessages.setText( m_String.getString( "Current Directory: " ) + m_sCurrDir );
              m_ServerMessages.append( "\n" );
              String m_sCommandLine = m_CommandLineField.getText();
              if ( m_sCommandLine.equals( "" ) )
              {
                  promptMsg( m_String.getString ( "Valid commands are \"ls, cd, get\"" ), ftp_msgbox );
              }
              else {
                  String m_sArgument;
                  // The argument is the text after the last space. For example, "cd pub" gives
                  // "pub" and "get a b.dat" gives "b.dat", while a command with no space yields
                  // the whole line.
                  m_sArgument = m_sCommandLine.substring( m_sCommandLine.lastIndexOf ( ' ' ) + 1 );
                  // ls lists only the current server directory, and anything typed after it is
                  // ignored.
                  if ( m_sCommandLine.startsWith( "ls " ) || m_sCommandLine.equals( "ls" ) )
                  {
                      // In text mode ls writes straight into the message area, so this vector
                      // stays empty.
                      Vector v = new Vector();
                      ls( v );
                  }
                  else if ( m_sCommandLine.startsWith( "cd " ) )
                  {
                      try
                      {
                          chDir( m_sArgument );
                      }
                      catch ( IOException e1 )
                      {
                          promptMsg( e1.getMessage(), ftp_msgbox );
                      }
                  }
                  else if ( m_sCommandLine.startsWith( "get " ) )
                  {
                      try
                      {
                          getFile( m_sArgument );
                      }
                      catch ( IOException e2 )
                      {
                          promptMsg( e2.getMessage(), ftp_msgbox );
                      }
                  }
                  else
                  {
                      promptMsg( m_String.getString ( "Valid commands are \"ls, cd, get\"" ), ftp_msgbox );
                  }
              }
              // The command field is cleared after every command, whatever its result.
              m_CommandLineField.setText( "" );
              return;
          }
          else
          {
              // fetch the file the user picked in the directory tree
              m_nPickedInvType = m_saveType.getSelectedIndex();
              DefaultMutableTreeNode node = ( DefaultMutableTreeNode )m_DirTree.getLastSelectedPathComponent();

              // Nothing happens when no node is selected.
              if ( node == null ) return;

              // Only leaves are fetched. A directory node with children is ignored, but an empty
              // directory is also a leaf.
              if (node.isLeaf() )
              {
                  // Builds the path from the user objects of the nodes, from the root down,
                  // keeping for each one the text after its last space. For example, a root "/in/"
                  // and a leaf line ending in " a.dat" give "/" + "/in/" + "/" + "a.dat", that is
                  // "//in//a.dat".
                  Object[] parents = node.getUserObjectPath();
                  String s;
                  String m_sFileName = "";
                  for (int i = 0; i < parents.length; i++ )
                  {

                      s = ( String )parents[i];
                      s = s.substring( s.lastIndexOf( ' ' ) + 1 );
                      m_sFileName = m_sFileName + "/" + s;
                  }
                  try
                  {
                      getFile( m_sFileName );
                  }
                  catch ( IOException get_e )
                  {
                      promptMsg( get_e.getMessage(), this );
                  }
              }
              return;
          }

      }
      else if ( e.getSource() == m_DoneButton )
      {
          try
          {
              // Done closes the session and then the dialog. If closing throws, the dialog stays
              // open and the message is only printed.
              closeFtpServer();
              ftp_msgbox.dispose();
          }
          catch ( IOException close_e )
          {
              System.out.println( close_e.getMessage() );
          }
      }
      else
      {
        // Every other source registered with this listener is the PC button.
        updateInvType();
        doPC();
        m_GetMarcDialog.dispose();
      }
  }

  private void doPC()
  {

      showUploadDialog( null );

  }

  /**
   * A null path opens the chooser in its default directory. Closing the chooser without approving
   * does nothing.
   */
  private void showUploadDialog( String m_sFilePath )
  {
      JFileChooser uploadFileDialog;
      if ( m_sFilePath != null )
      {
          uploadFileDialog = new JFileChooser( m_sFilePath );
      }
      else
      {
          uploadFileDialog = new JFileChooser();
      }

      int choice = uploadFileDialog.showOpenDialog( this );
      if ( choice == JFileChooser.APPROVE_OPTION )
      {
          File m_FilePicked = uploadFileDialog.getSelectedFile();
          startUpLoadToServer( m_FilePicked );
      }
  }

  private void startUpLoadToServer( final File m_FilePicked )
  {

      // The file length is cast to int and becomes the maximum of the progress bar.
      int m_nMax = ( int )( m_FilePicked.length() );
      String m_sFileName = m_FilePicked.getName();

      // The title is "Downloading " followed by the name, and it is passed through the string
      // lookup again inside initializeProgressDlg.
      initializeProgressDlg( m_String.getString( "Downloading " ) + m_sFileName, m_nMax );
      m_bKeepProcessing = true;
      final Thread loader = new Thread()
      {
          public void run()
          {
                // upLoadToServer clears m_bKeepProcessing when it finishes, so a successful upload
                // runs this loop once. A failed upload returns false and ends the thread.
                while( m_bKeepProcessing )
                {
                  if ( !upLoadToServer( m_FilePicked ) ) return;
                }
          }
      };

      // Reset before the thread starts, so that a cancel from an earlier upload does not suppress
      // this upload's copy request.
      m_bUserCancel = false;
      loader.start();

      // In the PC path ftp_msgbox may still be null, because no FTP dialog has been opened. A
      // result of 0 is the single Cancel button; any other result leaves the upload to finish on
      // its own.
      Integer result = ( Integer )m_ProgressDialog.showDialog( ftp_msgbox );
      if ( result.intValue() == 0 )
      {
          m_bUserCancel = true;
          m_bKeepProcessing = false;
          return;
      }
  }

  /**
   * Streams the file in chunks of up to 1024 bytes, posting each through saveResource with type
   * "Approval", advancing the bar and zeroing the buffer. A 2500-byte file sends 1024, 1024 and
   * 452 bytes, and a 300-byte file gets a 300-byte buffer and one chunk. An empty file gets a
   * 1-byte buffer, sends no chunk, and still gets its copy request.
   */
  final boolean upLoadToServer( File m_FilePicked )
  {
      String m_sFileName = m_FilePicked.getName();
      try
      {

          FileInputStream m_FileStream = new FileInputStream( m_FilePicked );

          byte[] m_inBytes;
          int m_len = ( int )m_FilePicked.length();

          if ( m_len > 1024 )
          {
              m_inBytes = new byte[ 1024 ];
          }
          else
          {
              m_inBytes = new byte[ Math.max( m_len, 1 ) ];
          }

          int m_nBytesRead;
          // The flag is checked before each read, so a cancel stops the upload between chunks.
          while ( m_bKeepProcessing && (m_nBytesRead = m_FileStream.read( m_inBytes ) ) != -1 )
          {
              boolean m_bStatus = true;
              m_bStatus = saveResource( m_FilePicked.getName(), "Approval", m_inBytes, m_nBytesRead );
              incrementProgressBar( m_nBytesRead );
              // Zeroing the buffer means bytes left over from the previous chunk never follow the
              // data of a shorter final chunk.
              clearBytes( m_inBytes );
              if ( ! m_bStatus)
              {
                  m_FileStream.close();
                  // The stream is closed before throwing, and the catch below reports the message
                  // and returns false.
                  throw( new Exception( "Uploading to server failed!" ) );
              }
          }

          m_FileStream.close();

          // A cancelled upload skips the copy request, although the chunks already sent are not
          // withdrawn.
          if ( !m_bUserCancel )
          {
              copyFtpFile( m_FilePicked.getName() );
          }
          // Disposing the dialog and clearing the flag also ends the loader thread's loop.
          m_ProgressDialog.disposeDialog();
          m_bKeepProcessing = false;

          return true;
      }
      catch ( Exception e )
      {
          promptMsg( e.getMessage(), this );
          return false;
      }
  }


  /**
   * Builds the dialog that is shown after a successful connect. Text mode gets a command field
   * above the shared message area; tree mode gets the ASCII/BINARY buttons, the directory tree and
   * a Save As combo. Both modes get a GET or Do button and a Done button. When m_bNewFtpDisplay is
   * false, the existing dialog is only revalidated and repainted.
   */
  private void displayRemoteSystemPanel( Component parent ) throws IOException
  {

      if ( !m_bNewFtpDisplay )
      {
          ftp_msgbox.invalidate();
          ftp_msgbox.validate();
          ftp_msgbox.repaint();
          return;
      }
      else
      {
          m_bNewFtpDisplay = false;


          // A new non-modal dialog with no owner. makeTree depends on it existing, because it sets
          // the dialog's cursor.
          ftp_msgbox = new iiidialog( null, "", false );
      }


      JPanel m_RemoteSystemPanel;
      if ( m_bIsTextMode )
      {

          m_CommandLabel = computil.getJLabel( m_String.getString( "Command:" ) );
          m_MessageLabel = computil.getJLabel( m_String.getString( "Message:" ) );
          m_CommandLineField = new JTextField( 50 );
          m_CommandLineField.addKeyListener( this );
          JPanel commandPanel = new JPanel();
          commandPanel.add( m_CommandLabel );
          commandPanel.add( m_CommandLineField );
          JPanel messagePanel = new JPanel();
          messagePanel.add( m_ServerMessages );
          // The message area takes the panel's background so that it reads as output rather than
          // as an input field.
          m_ServerMessages.setBackground( getBackground() );



          m_RemoteSystemPanel = new JPanel ( new BorderLayout() );
          m_RemoteSystemPanel.add( commandPanel, BorderLayout.SOUTH );
          m_RemoteSystemPanel.add( messagePanel, BorderLayout.CENTER );
      }
      else
      {
          // Both radio buttons start from the format combo's current value.
          boolean m_bIsAsciiMode = ( ( String )m_FormatList.getSelectedItem() ).equals( FTP_MODE[0] );
          JRadioButton m_BinaryButton = new JRadioButton ( FTP_MODE[1], ( ! m_bIsAsciiMode ) );
          JRadioButton m_AsciiButton = new JRadioButton ( FTP_MODE[0], ( m_bIsAsciiMode ) );

          ButtonGroup group = new ButtonGroup();
          group.add( m_BinaryButton );
          group.add( m_AsciiButton );

          JPanel m_buttonPanel = new JPanel();
          m_buttonPanel.add( m_BinaryButton );
          m_buttonPanel.add( m_AsciiButton );

          // Lists the server starting from its current directory, so the caller must have entered
          // the default directory before this call.
          makeTree();


          m_DirInfoPanel = new JScrollPane( m_DirTree );
          m_DirInfoPanel.createHorizontalScrollBar();
          m_DirInfoPanel.createVerticalScrollBar();

          m_saveType = new JComboBox ( INV_TYPE );
          // The Save As combo is preset from the radio choice made in the first dialog.
          m_saveType.setSelectedIndex ( m_nPickedInvType );
          m_saveType.setEditable(false);
          JPanel m_SaveAsPanel = new JPanel();
          m_SaveAsPanel.add( computil.getJLabel( m_String.getString( "Save As:" ) ) );
          m_SaveAsPanel.add( m_saveType );

          m_RemoteSystemPanel = new JPanel( new BorderLayout() );
          m_RemoteSystemPanel.add( m_buttonPanel, BorderLayout.NORTH );
          m_RemoteSystemPanel.add( m_DirInfoPanel, BorderLayout.CENTER );
          m_RemoteSystemPanel.add( m_SaveAsPanel, BorderLayout.SOUTH );
      }

      JPanel m_OptionPanel = new JPanel();
      if ( m_bIsTextMode )
      {
          // The label differs between modes, but one handler serves both and branches on
          // m_bIsTextMode.
          m_GETButton = computil.getJButton( "&Do" );
      }
      else
      {
          m_GETButton = computil.getJButton( "&GET" );
      }
      m_GETButton.addActionListener( this );
      m_GETButton.addKeyListener( this );


      m_DoneButton = computil.getJButton( "D&one" );
      m_DoneButton.addActionListener( this );
      m_DoneButton.addKeyListener( this );
      iiipanel m_contentPanel = new iiipanel();
      m_contentPanel.setLayout( new BorderLayout() );
      m_OptionPanel.add( m_GETButton );
      m_OptionPanel.add( m_DoneButton );

      m_contentPanel.add( m_RemoteSystemPanel, BorderLayout.CENTER );
      m_contentPanel.add( m_OptionPanel, BorderLayout.SOUTH );

      ftp_msgbox.setIiipanel( m_contentPanel );


      ftp_msgbox.setTitle( m_String.getString( "Ftp" ) );

      // Closing the window closes the FTP session, just as Done does.
      ftp_msgbox.addWindowListener(
        new WindowAdapter()
        {
            public void windowClosing( WindowEvent e )
            {
                try
                {
                    closeFtpServer();
                    ftp_msgbox.dispose();
                }
                catch ( Exception close_exception )
                {
                             System.out.println( close_exception.getMessage() );
                }
            }
        }
      );

      ftp_msgbox.pack();
      ftp_msgbox.show();


  }

  /**
   * The root node is labelled with the directory field's text, and its children come from
   * createTreeNodes walking the server from its current directory. Selection is single, and a
   * double click clicks GET, which fetches the selected leaf.
   */
  private void makeTree()
  {

            DefaultMutableTreeNode root =
                new DefaultMutableTreeNode( m_DirTextField.getText(), true );

            ftp_msgbox.setCursor ( new Cursor( Cursor.HAND_CURSOR ) );
            createTreeNodes( root, m_DirTextField.getText() );
            m_DirTree = new JTree( root );
            m_DirTree.putClientProperty("JTree.lineStyle", "Angled");
            TreeSelectionModel m_SelectionModel = m_DirTree.getSelectionModel();
            m_SelectionModel.setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
            m_DirTree.addMouseListener( new MouseAdapter() {
                public void mousePressed( MouseEvent e )
                {
                    if ( e.getClickCount() == 2 ) m_GETButton.doClick();
                };
            } );

  }

  /**
   * Walks the server depth first. It lists the current directory, adds each non-empty line as a
   * child node, and for a directory line it changes into that directory, recurses, and then
   * changes back to m_sCurrentDir. With root "/in/" and a child "pub", the recursion runs with
   * "/in/pub/" and then returns to "/in/".
   */
  private void createTreeNodes( DefaultMutableTreeNode node, String m_sCurrentDir )
  {
      Vector m_vChildren = new Vector();
      String s;
      try
      {

          ls( m_vChildren );
          String m_sNewDir;
          for (int i = 0; i < m_vChildren.size(); i++)
          {
              s = ( String )( m_vChildren.elementAt(i) );
              if ( !s.equals( "" ) )
              {
                  DefaultMutableTreeNode child_node = new DefaultMutableTreeNode( s );
                  node.add( child_node );
                  // check to see if it's a directory
                  if ( s.startsWith( "d" ) )
                  {
                        if ( s.charAt( 4 ) != '-' )
                        {
                            // The directory name is the text after the last space of the line.
                            m_sNewDir = s.substring( s.lastIndexOf( ' ' ) + 1 );
                            try
                            {
                                chDir( m_sNewDir );
                                String m_sParentDir = m_sCurrentDir + m_sNewDir + "/";
                                System.out.println( "?????Parent????" + m_sParentDir );
                                createTreeNodes( child_node, m_sParentDir );
                            }
                            catch ( IOException sub_e )
                            {
                                // A failure inside one subdirectory is reported, and the loop
                                // moves on to the next line.
                                promptMsg( sub_e.getMessage(), this );
                            }

                            // Changes back by the full path passed in. If that change throws, the
                            // outer catch ends the listing at this level.
                            chDir( m_sCurrentDir );
                        }
                  }
              }
          }
      }
      catch ( IOException e )
      {
          System.out.println( e.getMessage() );
      }


  }

  /**
   * Reads the whole listing byte by byte. In tree mode every '\r' or '\n' ends an entry, so
   * "a\r\nb\r\n" gives ["a","","b",""], and the first entry is then blanked to give
   * ["","","b",""]. Text after the last line break is not added. In text mode the bytes go
   * straight into the message area and v is left untouched.
   */
  private void ls( Vector v )
  {
      try
      {
            InputStream m_list = m_MilFtp.list();

            // available() only sets the initial capacity of each buffer.
            int len = m_list.available();
            StringBuffer buf = new StringBuffer(len);

            int i;
            while ( ( i = m_list.read() ) != -1 )
            {
                   if ( !m_bIsTextMode )
                   {
                        if ( i == '\r' || i == '\n' )
                        {
                            v.addElement( buf.toString() );

                            // re-initialize the buffer
                            buf = new StringBuffer( len );
                            continue;
                        }
                        buf.append( (char) i );
                   }
                   else
                   {
                        m_ServerMessages.append( String.valueOf( (char) i ) );
                   }
             }
             // throw away the first one
             if ( ! m_bIsTextMode && v.size() > 0 ) v.setElementAt( "", 0 );
      }
      catch ( Exception e )
      {
          promptMsg( e.getMessage(), this );
      }
  }
  /**
   * Builds the connection form on eight grid rows, with labels in column 0, fields in column 1 and
   * the Use checkbox in column 2 of the account row. The fields and the frame are created anew on
   * each call, so loadFtpDefaults, called last, fills fresh empty fields.
   */
  private void displayFtpPanel()
  {
        GridBagLayout gridBag = new GridBagLayout();
        JPanel m_FieldPanel = new JPanel( gridBag );

        JLabel m_vendor = computil.getJLabel ( m_String.getString( "Vendor:" ) );
        GridBagConstraints gbc = new GridBagConstraints(
         0,0,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (5,5,5,5),0,0);
        gridBag.setConstraints ( m_vendor, gbc );
        m_FieldPanel.add ( m_vendor );

        JTextField t = new JTextField( 30 );
        t.setText( m_sVendorPicked );
        t.setEditable( false );
        gbc = new GridBagConstraints(
         1,0,1,1,40.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( t, gbc );
        m_FieldPanel.add ( t );

        JLabel m_server = computil.getJLabel ( m_String.getString( "Connect to server:" ) );
        gbc = new GridBagConstraints(
         0,1,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_server, gbc );
        m_FieldPanel.add ( m_server );

        m_ServerTextField = new JTextField( 30 );
        gbc = new GridBagConstraints(
          1,1,1,1,40.0,30.0,
          GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_ServerTextField, gbc );
        m_FieldPanel.add ( m_ServerTextField );

        JLabel m_login = computil.getJLabel ( m_String.getString( "Login:" ) );
        gbc = new GridBagConstraints(
         0,2,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_login, gbc );
        m_FieldPanel.add ( m_login );

        m_LoginTextField = new JTextField( 30 );
        gbc = new GridBagConstraints(
          1,2,1,1,40.0,33.0,
          GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_LoginTextField, gbc );
        m_FieldPanel.add ( m_LoginTextField );

        JLabel m_pass = computil.getJLabel ( m_String.getString( "Password:" ) );
        gbc = new GridBagConstraints(
         0,3,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_pass, gbc );
        m_FieldPanel.add ( m_pass );

        m_PasswdTextField = new iiipasswordfield( 30 );
        gbc = new GridBagConstraints(
         1,3,1,1,40.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_PasswdTextField, gbc );
        m_FieldPanel.add ( m_PasswdTextField );

        JLabel m_acct = computil.getJLabel ( m_String.getString( "Account:" ) );
        gbc = new GridBagConstraints(
         0,4,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_acct, gbc );
        m_FieldPanel.add ( m_acct );

        m_AcctTextField = new JTextField( 30 );
        // The account field stays read-only until Use is ticked. The change listener keeps its
        // editability and m_bAcctIsUsed in step with the checkbox.
        m_AcctTextField.setEditable( false );
        gbc = new GridBagConstraints(
         1,4,1,1,40.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_AcctTextField, gbc );
        m_FieldPanel.add ( m_AcctTextField );

        m_AcctUseCheckBox = new JCheckBox( m_String.getString( "Use" ) );
               m_AcctUseCheckBox.addChangeListener(new ChangeListener() {
            public void stateChanged( ChangeEvent e )
            {
                if ( m_AcctUseCheckBox.isSelected() )
                {
                    m_AcctTextField.setEditable( true );
                    m_bAcctIsUsed = true;
                }
                else
                {
                    m_AcctTextField.setEditable( false );
                    m_bAcctIsUsed = false;
                }
            }
        });
        gbc = new GridBagConstraints(
         2,4,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,2,5),0,0);
        gridBag.setConstraints ( m_AcctUseCheckBox, gbc );
        m_FieldPanel.add ( m_AcctUseCheckBox );

        JLabel m_dir = computil.getJLabel ( m_String.getString( "Directory:" ) );
        gbc = new GridBagConstraints(
         0,5,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_dir, gbc );
        m_FieldPanel.add ( m_dir );

        m_DirTextField = new JTextField( 30 );
        gbc = new GridBagConstraints(
         1,5,1,1,40.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_DirTextField, gbc );
        m_FieldPanel.add ( m_DirTextField );

        JLabel m_format = computil.getJLabel ( m_String.getString( "Format:" ) );
        gbc = new GridBagConstraints(
         0,6,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_format, gbc );
        m_FieldPanel.add ( m_format );


        m_FormatList = new JComboBox( FTP_MODE );
        // BINARY is the default format whenever no saved format is loaded.
        m_FormatList.setSelectedIndex( 1 );
        m_FormatList.setEditable( false );
        gbc = new GridBagConstraints(
         1,6,1,1,40.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_FormatList, gbc );
        m_FieldPanel.add ( m_FormatList );

        JLabel m_file = computil.getJLabel ( m_String.getString( "File:" ) );
        gbc = new GridBagConstraints(
         0,7,1,1,10.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_file, gbc );
        m_FieldPanel.add ( m_file );

        m_FileTextField = new JTextField( 30 );
        gbc = new GridBagConstraints(
         1,7,1,1,40.0,30.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (0,5,5,5),0,0);
        gridBag.setConstraints ( m_FileTextField, gbc );
        m_FieldPanel.add ( m_FileTextField );

        ftpInfoFrame = new iiiframe( m_String.getString( "Ftp" ) );

        iiipanel m_contentPanel = new iiipanel();
        m_contentPanel.setLayout( new BorderLayout() );
        JPanel m_OptionPanel = new JPanel();
        m_ftpSaveButton = computil.getJButton( "&Save" );
        m_ftpSaveButton.addActionListener( this );
        m_ftpSaveButton.addKeyListener( this );

        m_ftpGoButton = computil.getJButton( "G&o" );
        m_ftpGoButton.addActionListener( this );
        m_ftpGoButton.addKeyListener( this );

        m_ftpCancelButton = computil.getJButton( "&Cancel" );
        m_ftpCancelButton.addActionListener( this );
        m_ftpCancelButton.addKeyListener( this );

        // Opens the session in command-line mode instead of tree mode.
        m_ftpTextModeButton = computil.getJButton( "&Go(CMD LINE)" );
        m_ftpTextModeButton.addActionListener( this );
        m_ftpTextModeButton.addKeyListener( this );


        m_OptionPanel.add( m_ftpSaveButton );
        m_OptionPanel.add( m_ftpGoButton );
        m_OptionPanel.add( m_ftpTextModeButton );
        m_OptionPanel.add( m_ftpCancelButton );

        m_contentPanel.add( m_FieldPanel, BorderLayout.CENTER );
        m_contentPanel.add( m_OptionPanel, BorderLayout.SOUTH );
        ftpInfoFrame.setIiipanel( m_contentPanel );

        ftpInfoFrame.pack();
        ftpInfoFrame.show();

        loadFtpDefaults();

  }

  /**
   * Opens the session, changes to the directory in the form and closes it again, reporting any
   * IOException in a message box.
   */
  private void doFtp()
  {
      try
      {
              openFtpServer();

              chDir( m_DirTextField.getText() );

              closeFtpServer();
      }
      catch ( IOException e )
      {
          promptMsg( e.getMessage(), this );
      }
  }


  private void openFtpServer() throws IOException {

      // Any session that is already open is closed first, because MilFtp holds one static client.
      if ( m_MilFtp.serverIsOpen()) m_MilFtp.closeServer()  ;
      m_MilFtp.openServer( m_ServerTextField.getText() );
      if ( m_bIsTextMode )
      {
          m_ServerMessages.append( m_MilFtp.getResponseString() );
      }

      // Logs in with the form's login and password, then sets the transfer type from the format
      // combo. In text mode each server reply is appended to the message area.
      m_MilFtp.login( m_LoginTextField.getText(), m_PasswdTextField.getText() );
      if ( ( ( String )m_FormatList.getSelectedItem() ).equals( FTP_MODE[0] ) )
      {
          m_MilFtp.ascii();
          if ( m_bIsTextMode )
          {
              m_ServerMessages.append( m_MilFtp.getResponseString() );
          }
      }
      else
      {
          m_MilFtp.binary();
          if ( m_bIsTextMode )
          {
              m_ServerMessages.append( m_MilFtp.getResponseString() );
          }

      }

      return;
  }


  /**
   * The server change comes first, so when it throws, m_sCurrDir stays as it was. In text mode a
   * path starting with "/" or "~" replaces the tracked path, ".." drops its last part, and
   * anything else is appended after a "/". For example, "/in" plus "pub" gives "/in/pub",
   * "/in/pub/" plus ".." gives "/in", and "/in" plus ".." gives "/".
   */
  private void chDir( String m_sDestDir ) throws IOException
  {
      m_MilFtp.cd( m_sDestDir );
      if ( m_bIsTextMode )
      {
          if ( !m_sCurrDir.equals( "" ) )
          {
              if ( m_sDestDir.startsWith( "/" ) || m_sDestDir.startsWith( "~" ) )
              {
                  m_sCurrDir = m_sDestDir;
              }
              else if ( m_sDestDir.equals ( ".." ) )
              {
                  if ( m_sCurrDir.endsWith( "/" ) )
                  {
                      m_sCurrDir = m_sCurrDir.substring( 0, m_sCurrDir.lastIndexOf ( '/' ) );
                  }
                  int m_nSlash = m_sCurrDir.lastIndexOf( '/' );
                  m_sCurrDir = ( m_nSlash > 0 ) ? m_sCurrDir.substring( 0, m_nSlash ) : "/";
              }
              else
              {
                  if ( !m_sCurrDir.endsWith( "/" ) )
                  {
                      m_sCurrDir = m_sCurrDir + "/" + m_sDestDir;
                  }
                  else
                  {
                      m_sCurrDir = m_sCurrDir + m_sDestDir;
                  }
              }
          }
          else
          {
              // Starting from an empty path, the destination becomes the tracked path as given.
              m_sCurrDir = m_sCurrDir + m_sDestDir;
          }
          // Replaces the message area with the new path, followed by the server's reply.
          m_ServerMessages.setText( "Current Directory: " + m_sCurrDir + "\n" );
          m_ServerMessages.append( m_MilFtp.getResponseString() );
      }
  }

  final void closeFtpServer() throws IOException
  {
      // closeServer first finishes any pending transfer.
      m_MilFtp.closeServer();
      if ( m_bIsTextMode )
      {
          m_ServerMessages.append( m_MilFtp.getResponseString() );
      }
  }

  /**
   * Downloads into a fresh temporary directory under IN_DIR, keeping the last part of the remote
   * name. That part follows the last '/', '\\' or ':', so "/in/a.dat" becomes "a.dat", and a name
   * without any of them is kept whole. It then uploads the local copy through startUpLoadToServer
   * and deletes the file and its directory.
   */
  private void getFile( String m_sFileName ) throws IOException
  {
      byte[] m_inBytes = new byte[ 1024 ];
      // A session is opened only when none is connected.
      if( ! m_MilFtp.serverIsOpen() ) openFtpServer();
      m_GetStream = m_MilFtp.get( m_sFileName );
      if ( m_bIsTextMode )
      {
          m_ServerMessages.append( m_MilFtp.getResponseString() );
      }
      String m_sShortName = m_sFileName.substring( Math.max( m_sFileName.lastIndexOf ( '/' ),
              Math.max( m_sFileName.lastIndexOf ( '\\' ), m_sFileName.lastIndexOf ( ':' ) ) ) + 1 );
      // Reserves a unique name, then reuses it as a directory so that the downloaded file can keep
      // its own name inside it.
      File m_tempDir = File.createTempFile( "ftp", null, new File( IN_DIR ) );
      m_tempDir.delete();
      m_tempDir.mkdir();
      File m_tempFile = new File( m_tempDir, m_sShortName );
      FileOutputStream m_fos = new FileOutputStream( m_tempFile );
      try
      {
          int i;
          while ( ( i = m_GetStream.read( m_inBytes ) ) != -1 )
          {
              // Writes only the i bytes that were actually read into the buffer.
              m_fos.write( m_inBytes, 0, i );
              clearBytes( m_inBytes);
          }
      }
      finally
      {
          m_fos.close();
      }
      if ( m_bIsTextMode )
      {
          m_ServerMessages.append( "Got File: " + m_sFileName + "\n" );
      }
      // Cleared before startUpLoadToServer, which sets it again for its own loops.
      m_bKeepProcessing = false;
      startUpLoadToServer( m_tempFile );
      m_tempFile.delete();
      m_tempDir.delete();
  }

  private void clearBytes( byte[] m_nBytes )
  {
      // Sets every element of the array to zero.
      for ( int i = 0; i < m_nBytes.length; i++ )
      {
          m_nBytes[ i ] = ( byte )0;
      }
  }



  /**
   * Shows the message in a read-only field inside a milmsgbox with a single OK button. It returns
   * true when the result is 0, the index of that OK button.
   */
  private boolean promptMsg ( String m_sError, Component parent )
  {
      JTextField m_ErrorText = new JTextField( m_sError );
      m_ErrorText.setEditable( false );
      m_ErrorText.setBackground( getBackground() );
      milmsgbox msgbox = new milmsgbox( m_String.getString( "Error" ), milmsgbox.PLAIN_DIALOG );
      msgbox.addObjElement( m_ErrorText );
      msgbox.addOptButton( m_String.getString ( "OK" ) );
      Integer result = ( Integer )msgbox.showDialog( parent );

     if ( result.intValue() == 0 ) // OK button
        return true;
     else
        return false;
  }

  public void addMilPayListener( milpaylistener l )
  {
    // The milpaylistener class is resolved on first use and cached in milPayListenerClass, and it
    // serves as the key under which listeners are stored in listenerList.
    listenerList.add( milPayListenerClass == null ?
       ( milPayListenerClass = classForName( "com.taltalix.milpaylistener" ) ) :
        milPayListenerClass, l );
  }

  public void removeMilPayListener( milpaylistener l )
  {
    listenerList.remove( milPayListenerClass == null ?
       ( milPayListenerClass = classForName( "com.taltalix.milpaylistener" ) ) :
        milPayListenerClass, l );
  }

  protected void fireMilPayEvent(milpayevent e)
  {
    // The list holds pairs of class and listener, so the loop starts at length minus 2 and steps
    // back by 2, calling the most recently added listener first. With two listeners the length is
    // 4, so i takes the values 2 and then 0.
    Object[] listeners = listenerList.getListenerList();
    for ( int i = listeners.length -2; i >= 0; i -= 2 )
    {
      if (listeners[ i ] ==
         ( milPayListenerClass == null ?
           ( milPayListenerClass = classForName( "com.taltalix.milpaylistener" ) ) :
            milPayListenerClass ) )
      {
        ((milpaylistener)listeners[ i+1 ]).milpayAction( e );
      }
    }
  }

  /**
   * Cache for the class object, filled the first time any listener method needs it.
   */
  static Class milPayListenerClass;

  static Class classForName( String className )
  {
    try
    {
      // A missing class is rethrown as NoClassDefFoundError, an Error, so callers need no checked
      // exception handling.
      return Class.forName( className );
    }
    catch ( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }


  /**
   * The FTP session of the panel over the JDK's FtpClient: one command at a time, a file or
   * list transfer finished before the next command, protocol errors reported as IOException.
   */
  private static class MilFtp
  {
      /**
       * Null until openServer runs. Each openServer replaces it with a new client.
       */
      private FtpClient m_Ftp;
      /**
       * Stream of the last list or get. finishPending closes it and reads the server's reply
       * before the next command is sent.
       */
      private InputStream m_Pending;

      boolean serverIsOpen()
      {
          // False before any connect, and false again once the client reports that it is no longer
          // connected.
          return m_Ftp != null && m_Ftp.isConnected();
      }

      void openServer( String sHost ) throws IOException
      {
          // Creates a new client and connects to sHost on FtpClient's default port, rethrowing
          // FtpProtocolException as IOException so that callers handle only one exception type.
          m_Ftp = FtpClient.create();
          try
          {
              m_Ftp.connect( new InetSocketAddress( sHost, FtpClient.defaultPort() ) );
          }
          catch ( FtpProtocolException e )
          {
              throw new IOException( e.getMessage(), e );
          }
      }

      void closeServer() throws IOException
      {
          try
          {
              // A protocol error while finishing a transfer is ignored so that the close still
              // happens. An IOException from closing the stream still propagates.
              finishPending();
          }
          catch ( FtpProtocolException e )
          {
              // the session is being closed anyway
          }
          if ( m_Ftp != null )
              m_Ftp.close();
      }

      String getResponseString()
      {
          // Returns an empty string instead of null, so callers can append the result directly.
          String s = ( m_Ftp != null ) ? m_Ftp.getLastResponseString() : null;
          return ( s != null ) ? s : "";
      }

      void login( String sUser, String sPassword ) throws IOException
      {
          try
          {
              finishPending();
              // FtpClient takes the password as a char array.
              m_Ftp.login( sUser, sPassword.toCharArray() );
          }
          catch ( FtpProtocolException e )
          {
              throw new IOException( e.getMessage(), e );
          }
      }

      void ascii() throws IOException
      {
          try
          {
              finishPending();
              m_Ftp.setAsciiType();
          }
          catch ( FtpProtocolException e )
          {
              throw new IOException( e.getMessage(), e );
          }
      }

      void binary() throws IOException
      {
          try
          {
              finishPending();
              m_Ftp.setBinaryType();
          }
          catch ( FtpProtocolException e )
          {
              throw new IOException( e.getMessage(), e );
          }
      }

      void cd( String sDir ) throws IOException
      {
          try
          {
              finishPending();
              m_Ftp.changeDirectory( sDir );
          }
          catch ( FtpProtocolException e )
          {
              throw new IOException( e.getMessage(), e );
          }
      }

      /**
       * The listing of the current directory.
       */
      InputStream list() throws IOException
      {
          try
          {
              finishPending();
              // A null path lists the current directory. The stream is kept as pending so that the
              // next command completes the transfer first.
              m_Pending = m_Ftp.list( null );
              return m_Pending;
          }
          catch ( FtpProtocolException e )
          {
              throw new IOException( e.getMessage(), e );
          }
      }

      InputStream get( String sFileName ) throws IOException
      {
          try
          {
              finishPending();
              // Opens the download and keeps it pending in the same way as list.
              m_Pending = m_Ftp.getFileStream( sFileName );
              return m_Pending;
          }
          catch ( FtpProtocolException e )
          {
              throw new IOException( e.getMessage(), e );
          }
      }

      /**
       * Closes the stream of the last transfer and reads the server's reply to it.
       */
      private void finishPending() throws IOException, FtpProtocolException
      {
          if ( m_Pending != null )
          {
              // The field is cleared before completePending, so if that call fails, the closed
              // stream is not closed again on the next call.
              m_Pending.close();
              m_Pending = null;
              m_Ftp.completePending();
          }
      }
  }
}
