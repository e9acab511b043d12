/*
 * Builds a Swing panel for moving files between a local directory and an FTP host, driven entirely
 * by an FTPClientModel. The constructors register the panel with the model as console, event and
 * property-change listener. pack() then lays out the host row, the side-by-side local and remote
 * tables with Get/Put buttons, the transfer options and a hidden console. Connecting and
 * transferring each run on a worker thread (ConnectToHost, TransferFiles) while a modal
 * FTPProgressMonitor blocks the caller until the worker disposes it through
 * SwingUtilities.invokeLater. The model's callbacks refresh the labels and lists, and
 * updateEnabled recomputes every control's state from the connection and the model's transfer
 * rules.
 */
package com.taltalix.ftp;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.EOFactory;
import com.taltalix.EditTable;
import com.taltalix.NamedAction;
import com.taltalix.SideBySideLayout;
import com.taltalix.SierraButton;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Implements three listener interfaces so the model can push console lines, connection, directory
 * and transfer events, and changes of the default transfer type into the panel.
 */
public class FTPClient extends iiipanel implements FTP.ConsoleListener, FTPClientModel.Listener , PropertyChangeListener
{
    /**
     * Decides whether pack() builds the local file list; FULL shows both lists, REMOTEONLY only
     * the remote one.
     */
    public interface View
    {	
    	View FULL=new View() {

			@Override
			public boolean hasLocalFileList() {
				return true;
			}
    	};
    	
    	View REMOTEONLY=new View() {

			@Override
			public boolean hasLocalFileList() {
				return false;
			}
    	};
    	boolean hasLocalFileList();
    }
    private JLabel          m_titleLbl;
    private JComboBox       m_hostChooser;
    private JSplitPane		m_splitPane;
    private JLabel          m_localDirLbl;
    private FTPTable        m_localFileTable;
    private JLabel          m_remoteDirLbl;
    private FTPTable        m_remoteFileTable;
    private JTextField          m_remoteFileTextField;
    private JComboBox       m_transferTypeChooser;
    private JTextArea       m_console;
    /**
     * When set, updateLocalDirLabel blanks the local path text instead of showing it; only the
     * two-argument-plus-flag constructor sets it.
     */
    private boolean         m_bHideLocalDirectory;
    /**
     * Console panel built by pack() but not put in the split pane; the view-console action inserts
     * or removes it as the bottom component.
     */
    private Component		m_bottomComponent;
    private JCheckBox		m_renameFilesCheckBox;
    private JCheckBox		m_secureTransferCheckBox;
    /**
     * Held in a field so the Escape action created in renameFiles can hide and dispose the same
     * dialog.
     */
    private JDialog 		m_renameDialog;    
    /**
     * Holds the local list ("leading"), the Get/Put column ("middle") and the remote list
     * ("trailing"); connect() may add the remote list again.
     */
    private JPanel m_SideBySidePanel;
    private iiidialog m_diag;
    /**
     * Created only when getOptionalLabelString returns text; updateOptionalLabel does nothing
     * while it is still null.
     */
    private JLabel m_optionalLabel;
    /**
     * The most recent worker thread, either a connection attempt or a transfer; both cancel
     * listeners interrupt whichever thread is stored here.
     */
    private Thread m_TransferThread;
    /**
     * Monitor for the current operation; TransferFiles writes progress into it and the worker's
     * final invokeLater disposes it.
     */
    private FTPProgressMonitor m_ProgressMonitor;
    private JButton m_remoteFilenameButton;
    /**
     * Host, user and password set through the public setters; in connect() non-null user and
     * password values take precedence over the model's defaults.
     */
    private String m_defaultHost;
    private String m_defaultUser;
    private String m_defaultPassword;
    private View m_View = View.FULL;
    /**
     * Read once at construction with "off" as fallback; the value "alwayson" keeps the
     * secure-transfer checkbox permanently disabled in updateEnabled.
     */
    private String secureFTPDefaultEO ; 

    /**
     * Accumulates every console line since the last Connect; appendToConsole rewrites the whole
     * text area from it, and the Connect action empties it.
     */
    StringBuffer m_sbConsoleMessages = new StringBuffer();
    private String          m_sTitle;
    private FTPClientModel  m_model;
    /**
     * Captured from the model the first time getSecureTransferCheckBox runs, so it stays false
     * until that checkbox has been created.
     */
    private boolean	m_bSFTPAvailable ;


    /**
     *  The defacto click handler for the JTables. 
    **/
    private MouseListener m_listClickHandler;


    /**
     * Action names passed as the first argument of each iiiaction built by the getXxxAction
     * methods.
     */
    private static final String ACTN_CONNECT            = "Connect";
    private static final String ACTN_DISCONNECT         = "Disconnect";
    private static final String ACTN_GET                = "Get";
    private static final String ACTN_PUT                = "Put";
    private static final String ACTN_DELETE_HOSTS       = "DeleteHosts";
    private static final String ACTN_VIEW_CONSOLE       = "ViewConsole";
    private static final String ACTN_LOCAL_UP           = "LocalUp";
    private static final String ACTN_LOCAL_HOME         = "LocalHome";
    private static final String ACTN_REMOTE_UP          = "RemoteUp";
    private static final String ACTN_REMOTE_HOME        = "RemoteHome";

    private NamedAction m_connectActn;
    private NamedAction m_disconnectActn;
    private NamedAction m_getActn;
    private NamedAction m_putActn;
    private NamedAction m_deleteHostsActn;
    private NamedAction m_viewConsoleActn;
    private NamedAction m_localUpActn;
    private NamedAction m_localHomeActn;
    private NamedAction m_remoteUpActn;
    private NamedAction m_remoteHomeActn;

    /**
     * Shared by the remote filename field (Enter key) and the remote filename button, so both run
     * the same navigate-or-get logic.
     */
    private AbstractAction m_getFieldActn;
    
    /**
     * Registers with the model before any widget exists; widgets are created lazily later, mostly
     * from pack().
     */
    public FTPClient(String sTitle, FTPClientModel model)
    {
	super(new BorderLayout());
	m_sTitle = sTitle;
	m_model = model;
	m_model.addConsoleListener(this);
	m_model.addListener(this);

	m_model.addPropertyChangeEventListener(this);
        // Stores the configured secure-FTP default that updateEnabled compares against "alwayson".
        secureFTPDefaultEO  = EOFactory.getEOString("secure_ftp_default","off");
    }

    public FTPClient(String sTitle, FTPClientModel model, boolean hideLocalDirectory)
    {
	// Runs the base constructor first so the model listeners are registered before the flag is
	// stored.
	this(sTitle, model);
	m_bHideLocalDirectory = hideLocalDirectory;
    }

    public FTPClient(String sTitle, FTPClientModel model, View view)
    {
       // The view is stored after construction and takes effect only when pack() runs; the
       // hide-local-directory flag keeps its default false here.
       this(sTitle,model);
       m_View=view;
    }
    
    /**
     *  Create a FTPClient dialog 
     *  with Close action available under the File Menu.
     * 
     * @param parent Parent component.
    **/
    public iiidialog createDialog(Component parent) {
        startPanel();
        milstring ms = milstring.getInstance();
        // The dialog wraps this panel; the title comes from milstring so it passes through its
        // string lookup.
        m_diag = iiidialog.createDialog(this, parent, ms.getString("Transfer Files"), true);
 
        // Lets the Escape key be handled for this panel through computil.registerEscape.
        computil.registerEscape(this);

        statusbar sbar = m_diag.getStatusBar();
        // Starts the dialog's status bar empty; TransferFiles later fills its message, results and
        // state trays during transfers.
        sbar.clearAll();

        sbar.setMessageTray("");
        sbar.setResultsTray("");

        m_diag.pack();
        // Actions go into the manager found for this panel, so they must be set up after the
        // dialog containing it exists.
        setupActions( iiiactionmanager.getManager(this) );

        String n = "C&lose";
        String d = "Close";
        // Closing closes an open connection first and then drops the model reference before
        // disposing the dialog.
        iiiaction  closeAction = new iiiaction("close ftp dialog", n,n,d,"close_file.png") {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_model != null) {
                    if (m_model.isConnected()) {
                        m_model.closeConnection();
                        m_model = null;
                    }
                }
                m_diag.dispose();
            }
        };

        // Alt+Q triggers the same close action from the keyboard.
        closeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
        iiiactionmanager.getManager(this).add(iiiactionmanager.FILE_MENU, closeAction, true);
        // A fixed 800 by 550 size replaces whatever size the earlier pack() chose.
        m_diag.setSize(800, 550);
        return m_diag;
    } // createDialog()

    public void addCloseAction(iiiactionmanager amng) {
        // Unlike createDialog, this variant registers the panel's actions in a caller-supplied
        // manager for embedding in another window.
        setupActions( amng );
        String n = "C&lose";
        String d = "Close";
        iiiaction  closeAction = new iiiaction("close ftp dialog", n,n,d,"close_file.png") {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Closing removes this panel's actions and the "CloseWindow" entry from the
                // manager, then disposes the top-level dialog; the connection is left as it is.
                iiiactionmanager mng = iiiactionmanager.getManager(FTPClient.this);
                removeActions(mng);
                mng.remove("CloseWindow");
                iiidialog d = (iiidialog) getTopLevelDialog();
                d.dispose();
            }
        };

        amng.add(iiiactionmanager.FILE_MENU, closeAction, true);
    }

    @Override
	public void pack()
    {
        milstring ms = milstring.getInstance();

        // content pane
        JPanel p = new JPanel(new BorderLayout());
            // Title label appears only when a title was given; otherwise the north panel starts
            // with the optional message or host row.
            JLabel jl = getTitleLabel();
            if (jl != null) {
                p.add(jl, BorderLayout.NORTH);
            }
            // Optional message panel exists only when the model forces names or an extension; the
            // variable p3 is then reused for the host row.
            JPanel p3 = getOptionalLabel();
            if (p3 != null) {
                p.add(p3, BorderLayout.CENTER);
            }
            
            JPanel p2 = new JPanel(new BorderLayout());
                p3 = new JPanel();
                	Component hostChooser = getHostChooser();
                    p3.add(computil.getJLabelFor("Ho&st", hostChooser));
                    p3.add(hostChooser);
            // Checkbox is placed before its mnemonic label so the label reads as a caption to its
            // right.
            p3.add(getSecureTransferCheckBox());
            p3.add(computil.getJLabelFor("Sec&ure Transfer",getSecureTransferCheckBox()));
                p2.add(p3, BorderLayout.CENTER);
                p3 = new JPanel();
                    p3.add(new SierraButton(getConnectAction(), 'C'));
                    p3.add(new SierraButton(getDisconnectAction(), 'D'));
                p2.add(p3, BorderLayout.SOUTH);
            p.add(p2, BorderLayout.SOUTH);
        add(p, BorderLayout.NORTH);
        
        // Only the top component is set here; the console becomes the bottom component only when
        // the view-console action inserts it.
        m_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    
        m_SideBySidePanel = new JPanel(new SideBySideLayout());

        // REMOTEONLY leaves the "leading" slot empty so only the button column and remote list
        // appear.
        if(m_View.hasLocalFileList()) {
        	p2 = getLocalFileListPanel();
        	m_SideBySidePanel.add(p2, "leading");
        }
        	
        p2 = new JPanel();
        p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));

            // Glue above and below centres Get and Put vertically between the two file lists.
            p2.add(Box.createVerticalGlue());
            p2.add(getGetButton());
            p2.add(Box.createVerticalStrut(5));
            p2.add(getPutButton());
            p2.add(Box.createVerticalGlue());
        m_SideBySidePanel.add(p2, "middle");

        p2 = getRemoteFileListPanel();
        m_SideBySidePanel.add(p2, "trailing");

        
        p3  = new JPanel(new BorderLayout());
        p3.add(m_SideBySidePanel,BorderLayout.CENTER);
        
        p = new JPanel(new FlowLayout(FlowLayout.LEFT));
            Component transferTypeChooser = getTransferTypeChooser();
            p.add(computil.getJLabelFor("&Transfer type:", transferTypeChooser));
            p.add(transferTypeChooser);
        
        p2 = new JPanel(new BorderLayout());
        p2.add(p,BorderLayout.NORTH);
        
        p  = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JCheckBox checkbox = getRenameFilesCheckBox();
         
        p.add(checkbox);
        p.add(computil.getJLabelFor("Re&name files upon transfer", checkbox));

        p2.add(p,BorderLayout.SOUTH);
        
        p3.add(p2,BorderLayout.SOUTH);
        // Top half holds both file lists plus the transfer-type and rename options beneath them.
        m_splitPane.setTopComponent(p3);

            //console panel
            p3 = new JPanel(new BorderLayout());
                p3.add(new JLabel("Console"), BorderLayout.NORTH);
                JScrollPane sp = new JScrollPane(getConsole());
                p3.add(sp, BorderLayout.CENTER);
            // Console is kept aside rather than added, so it starts hidden.
            m_bottomComponent = p3;
            
        add(m_splitPane, BorderLayout.CENTER);
            
        // Runs last because it reads every control, including the secure-transfer checkbox field
        // created above.
        updateEnabled();
    }

    private JLabel getTitleLabel()
    {
        // Null title means no title row at all; pack() checks for this null.
        if (m_sTitle == null) {
        	return null;
        }
        if (m_titleLbl == null) {
            m_titleLbl = new JLabel(m_sTitle);
            Font f = m_titleLbl.getFont();
            // Title font is four points larger than the default label font.
            m_titleLbl.setFont(f.deriveFont(f.getSize()+4.0f));
        }
        return m_titleLbl;
    }


    public void setDefaultHost(String host) {
        m_defaultHost = host;
        // Selecting the host creates the host chooser if needed, so this needs the model to supply
        // its host list.
        getHostChooser().setSelectedItem(host); 
    } // setDefaultHost()


    public void setDefaultUser(String user) {
        m_defaultUser = user;
    } // setDefaultUser()


    public void setDefaultPassword(String password) {
        m_defaultPassword = password;
    }

    private JComboBox getHostChooser()
    {
        if (m_hostChooser == null) {
            // Chooser shows the model's host list; when editable, typed text arrives as a String,
            // which connect() wraps in an FTP.Host.
            ComboBoxModel hostList = m_model.getHostList();
            m_hostChooser = new SierraJComboBox(hostList);
            m_hostChooser.setEditable(m_model.isHostEditable());
        }
        return m_hostChooser;
    }


    private JLabel getLocalDirLabel()
    {
        if (m_localDirLbl == null) {
            // Field is assigned before updateLocalDirLabel runs; that method calls back into this
            // getter and gets the existing label instead of recursing again.
            m_localDirLbl = new JLabel("");
            updateLocalDirLabel();
        }
        return m_localDirLbl;
    }


    private void updateLocalDirLabel()
    {
        String sLocalDir = m_model.getLocalDir();
        milstring ms = milstring.getInstance();
        JLabel label = getLocalDirLabel();
        // Hiding blanks the text but leaves any earlier tooltip in place.
        if (m_bHideLocalDirectory) {
            label.setText("");
        } else {
            label.setText(sLocalDir);
            label.setToolTipText(sLocalDir);
        }
    }


    private JLabel getRemoteDirLabel()
    {
        if (m_remoteDirLbl == null) {
            // Same lazy pattern as the local label: assign first, then fill from the model's
            // remote directory.
            m_remoteDirLbl = new JLabel();
            updateRemoteDirLabel();
        }
        return m_remoteDirLbl;
    }


    private void updateRemoteDirLabel()
    {
        String sRemoteDir = m_model.getRemoteDir();
        milstring ms = milstring.getInstance();
        JLabel label = getRemoteDirLabel();
        label.setText(sRemoteDir);
        label.setToolTipText(sRemoteDir);
    }

    private String getOptionalLabelString ()
    {
        String m=null;
        // Exactly one direction must be allowed for getOnly or putOnly to be true; with both or
        // neither allowed only the forced-extension case can still produce text.
        boolean getOnly = m_model.isTransferAllowed(FTP.GET) && !m_model.isTransferAllowed(FTP.PUT);
        boolean putOnly = !m_model.isTransferAllowed(FTP.GET) && m_model.isTransferAllowed(FTP.PUT);
       
        // Cases are tested in order and the first match wins; for a put-only model forcing local
        // "a.txt" and remote "b.txt" the message reads "The transferred local file a.txt will be
        // renamed b.txt.".
        if(m_model.getForcedLocalFilename() != null &&
           m_model.getForcedRemoteFilename() != null &&
           putOnly) {
            //FTP Put ONLY. The local file is forced to be named ....
            // The remote will be named ....
            Object [] args= new Object[2];
            args[0] = m_model.getForcedLocalFilename();
            args[1] = m_model.getForcedRemoteFilename();
            m=milstring.getInstance().format("The transferred local file %0 will be renamed %1.",args);
            
        }
        else if (m_model.getForcedLocalFilename() != null &&
            m_model.getForcedRemoteFilename() != null &&
            getOnly) {
            //FTP Get ONLY. The remote file is named ........
            // The local will be named ....
            Object [] args= new Object[2];
            args[0] = m_model.getForcedLocalFilename();
            args[1] = m_model.getForcedRemoteFilename();
            // Get-only swaps the placeholders so the remote name %1 comes first and the local name
            // %0 second.
            m=milstring.getInstance().format("The transferred remote file %1 will be renamed %0.",args);
        }
        else if (m_model.getForcedLocalFilename() != null && putOnly) {
            Object [] args= new Object[1];
            args[0] = m_model.getForcedLocalFilename();
            m=milstring.getInstance().format("The local file is named %0.",args);
        }
        else if (m_model.getForcedRemoteFilename() != null && getOnly) {
            Object [] args= new Object[1];
            args[0] = m_model.getForcedRemoteFilename();
            m=milstring.getInstance().format("The remote file is named %0.",args);
        }
        else if (m_model.getForcedLocalFilename() != null && getOnly) {
            Object [] args= new Object[1];
            args[0] = m_model.getForcedLocalFilename();
            m=milstring.getInstance().format("The transferred remote file will be renamed %0.",args);
        }
        else if (m_model.getForcedRemoteFilename() != null && putOnly) {
            Object [] args= new Object[1];
            args[0] = m_model.getForcedRemoteFilename();
            m=milstring.getInstance().format("The transferred local file will be renamed %0.",args);
        }
        else if (m_model.getForcedLocalExtension() != null) {
            Object [] args= new Object[1];
            args[0] = m_model.getForcedLocalExtension();
            m=milstring.getInstance().format("All retrieved files will be appended with .%0.",args);
        }
        // Null means no message, which pack() treats as no optional row.
        return m;
    }
    private JPanel getOptionalLabel()
    {
        // Reuses an existing label but always returns a new panel, so each call must add the panel
        // somewhere to be visible.
        String m=getOptionalLabelString();
        
        if (m != null) {
            if(m_optionalLabel != null) {
            	m_optionalLabel.setText(m);
            }
            else {
            	m_optionalLabel  = new JLabel(m);
            }
            Font f = m_optionalLabel.getFont();
            // Plain weight distinguishes the message from the bold default of some look-and-feels
            // and from the enlarged title.
            m_optionalLabel.setFont(f.deriveFont(Font.PLAIN));
            JPanel p  = new JPanel();
            p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
    	    p.add(Box.createHorizontalStrut(5));
            p.add(m_optionalLabel);
            return p;
        }
        return null;
    }

    private void updateOptionalLabel()
    {
        // A message that was absent at pack() time never gets a label, so later messages can only
        // update an existing one.
        if (m_optionalLabel == null) {
        	return;
        }
        // May set null text when the model's forced values no longer produce a message.
        String m=getOptionalLabelString();
        m_optionalLabel.setText(m);
    }

    private JPanel getLocalFileListPanel()
    {
        milstring ms = milstring.getInstance();
        // Non-floating rollover toolbar with zero margins keeps the up and home buttons compact
        // beside the path label.
        JToolBar tb = new JToolBar();
        tb.setRollover(true);
        tb.setFloatable(false);
        tb.setMargin(new Insets(0,0,0,0));
        JButton b = tb.add(getLocalUpAction());
        b.setMargin(new Insets(0,0,0,0));
        b = tb.add(getLocalHomeAction());
        b.setMargin(new Insets(0,0,0,0));

        JPanel p3 = new JPanel();
        p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
            p3.add(Box.createHorizontalStrut(5));
            p3.add(new JLabel(ms.getString("Local")));
            p3.add(Box.createHorizontalStrut(5));
            p3.add(tb);
            p3.add(Box.createHorizontalStrut(5));
            // Path label sits after the toolbar and glue pushes everything left.
            p3.add(getLocalDirLabel());
            p3.add(Box.createHorizontalGlue());

        JPanel p2 = new JPanel(new BorderLayout());
            p2.add(p3, BorderLayout.NORTH);
            // Table scrolls inside its own pane; the panel is placed in the "leading" slot by
            // pack().
            p2.add(new JScrollPane(getLocalFileTable()), BorderLayout.CENTER);
        return p2;
    }

    private JPanel getRemoteFileListPanel()
    {
        milstring ms = milstring.getInstance();

        JPanel p5 = new JPanel(new BorderLayout());
        	
            JPanel p = new JPanel();
            p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
                // Filename button and text field share the get-field action, so clicking the
                // button or pressing Enter in the field do the same thing.
                JButton b = getRemoteFilenameButton();
                b.setIcon(new ArrowIcon(true));
                b.addActionListener(getGetFieldAction());
                p.add(b); // Remote Filename
                p.add(Box.createHorizontalStrut(5));
                p.add(getRemoteFileTextField());
                // Left-aligned flow stops the filename row from stretching across the panel's
                // width.
                JPanel p2 =new JPanel(new FlowLayout(FlowLayout.LEFT));
                p2.add(p);
                p5.add(p2,BorderLayout.SOUTH);
            JToolBar tb = new JToolBar();
            tb.setRollover(true);
            tb.setFloatable(false);
            tb.setMargin(new Insets(0,0,0,0));
	    b = tb.add(getRemoteUpAction());
	    b.setMargin(new Insets(0,0,0,0));
	    b = tb.add(getRemoteHomeAction());
	    b.setMargin(new Insets(0,0,0,0));

        JPanel p3 = new JPanel();
        p3.setLayout(new BoxLayout(p3, BoxLayout.X_AXIS));
            p3.add(Box.createHorizontalStrut(5));
            p3.add(new JLabel(ms.getString("Remote")));
            p3.add(Box.createHorizontalStrut(5));
            p3.add(tb);
            p3.add(Box.createHorizontalStrut(5));
            p3.add(getRemoteDirLabel());
            p3.add(Box.createHorizontalGlue());

            p2 = new JPanel(new BorderLayout());
            p2.add(p3, BorderLayout.NORTH);
            // Remote table's header row shows the path label next to the up and home toolbar,
            // mirroring the local panel.
            p2.add(new JScrollPane(getRemoteFileTable()), BorderLayout.CENTER);
            p5.add(p2,BorderLayout.CENTER);
        return p5;
    }

	public void propertyChange(PropertyChangeEvent e) {
		// Only the default transfer type is tracked; the chooser is set to the model's current
		// value so later transfers use it.
		if (e.getPropertyName().equals("defaultTransferType")) {
			JComboBox cb = getTransferTypeChooser();
			FTP.TransferType transferType = m_model.getDefaultTransferType();
			cb.setSelectedItem(transferType);

		}
	}

    private void updateEnabled()
    {
        // Recomputes every control from connection state and the model's rules; called after pack
        // and after each connect, disconnect and open or close callback.
        boolean connected = m_model.isConnected();
        getConnectAction().setEnabled(!connected);
        getDisconnectAction().setEnabled(connected);

        // allow you to select the Sec Xfer checkbox if 'sFTP' is installed
        {
        	// Secure transfer can be toggled only while disconnected, only when the model reports
        	// SFTP available, and never when the configured default is "alwayson".
        	getSecureTransferCheckBox().setEnabled(!connected && m_bSFTPAvailable	&& 
        			                               !secureFTPDefaultEO.equals("alwayson"));
        }
        
        // Transfer and navigation actions need both a connection and the model's permission for
        // that direction or side.
        getGetAction().setEnabled(connected && m_model.isTransferAllowed(FTP.GET));
        getPutAction().setEnabled(connected && m_model.isTransferAllowed(FTP.PUT));
        getLocalUpAction().setEnabled(connected && m_model.isLocalNavigable());
        getLocalHomeAction().setEnabled(connected && m_model.isLocalNavigable());
        getRemoteUpAction().setEnabled(connected && m_model.isRemoteNavigable());
        getRemoteHomeAction().setEnabled(connected && m_model.isRemoteNavigable());
        // Row selection depends only on the model's rules, not on the connection, so rows stay
        // selectable while disconnected.
        getLocalFileTable().setRowSelectionAllowed(m_model.isLocalNavigable() || m_model.isTransferAllowed(FTP.PUT));
        getRemoteFileTable().setRowSelectionAllowed(m_model.isRemoteNavigable() || m_model.isTransferAllowed(FTP.GET));
        getRemoteFileTextField().setEnabled(connected);
        getRemoteFilenameButton().setEnabled(connected);
        getHostChooser().setEnabled(!connected);
            
        // The transfer type can only be chosen while Sec Xfer is 'Off'.
        if ( m_secureTransferCheckBox.isSelected() ) {
			getTransferTypeChooser().setEnabled(false);
        	} else {
        		getTransferTypeChooser().setEnabled(connected);
        	}
        boolean getOnly = m_model.isTransferAllowed(FTP.GET) && !m_model.isTransferAllowed(FTP.PUT);
        boolean putOnly = !m_model.isTransferAllowed(FTP.GET) && m_model.isTransferAllowed(FTP.PUT);
        getRenameFilesCheckBox().setEnabled(connected);
        
        //If the Rename files check box is allowed, but the 'rename' fields have
        // already been forced, then disable the check box.
        if(connected)
            {
            // A forced destination name already fixes the renamed file, so the rename checkbox is
            // turned off for get-only with a forced local name and for put-only with a forced
            // remote name.
            if(getOnly)
                {
                if(m_model.getForcedLocalFilename() != null)
                    {
                    //FTP Only
                    // If the local filename is forced to be named something,
                     // then don't allow the user to change the rename file checkbox.
                    getRenameFilesCheckBox().setEnabled(false);
                    }
                }
            else
                {
                if(putOnly)
                    {
                    if(m_model.getForcedRemoteFilename() != null)
                        {
                        //FTP ONLY
                        // PUT FTP.
                        // If the remote filename is forced, don't allow the user to change
                        // the rename file checkbox.
                        getRenameFilesCheckBox().setEnabled(false);
                        }
                    }
                }
            }
        // Preselects the forced source file so Put works without picking a row; indexOf returns -1
        // when the file is not in the current listing and nothing is selected.
        if(m_model.getForcedLocalFilename() != null && putOnly)
            {
            //The local filename is forced.
            //Highlight it in the local dirctory.
            FTPClientModel.FTPTableModel fileTableModel = m_model.getLocalFileTableModel();
            int i=fileTableModel.indexOf(m_model.getForcedLocalFilename());
            if(i != -1)
                {
                m_localFileTable.setRowSelectionInterval(i,i);
                }
            }
        if(m_model.getForcedRemoteFilename() != null && getOnly)
            {
            //The remote filename is forced.
            //Highlight it in the remote dirctory.
            FTPClientModel.FTPTableModel fileTableModel = m_model.getRemoteFileTableModel();
            int i=fileTableModel.indexOf(m_model.getForcedRemoteFilename());
            if(i != -1)
                {
                m_remoteFileTable.setRowSelectionInterval(i,i);
                }
            }
        
    }
    
    /**
     * Funnels insert, remove and attribute changes into changeMade with the document's full
     * current text, so subclasses see the whole value after every keystroke.
     */
    abstract class DocChangeListener implements DocumentListener {
        public void changedUpdate(DocumentEvent e) { forwardEvent (e); }
        public void insertUpdate(DocumentEvent e) { forwardEvent (e); }
        public void removeUpdate(DocumentEvent e) { forwardEvent (e); }

        private void forwardEvent (DocumentEvent e) {
			try {
				String newText = e.getDocument().getText(0, e.getDocument().getLength());
				changeMade(newText);
			} catch (BadLocationException ex) {
				// A BadLocationException is only printed; changeMade is then skipped for that
				// event.
				System.out.println(ex);
			}
        }

		abstract void changeMade(String text);
	};
	
	/**
	 * Two-column table of local and remote names for the rename dialog; edits write straight into
	 * the FilePair file objects, so the same pairs handed to TransferFiles carry the new names.
	 */
	private class RenameFilesTableModel extends BasicTableModel {
		private milstring m_String = milstring.getInstance();
		private String LOCAL = m_String.getString("Local");
		private String REMOTE = m_String.getString("Remote");
		private FTP.FilePair[] m_FilePairs;
		private FTP.Direction m_Direction;

		private RenameFilesTableModel(FTP.FilePair[] pairs, FTP.Direction direction) {
			m_FilePairs = pairs;
			m_Direction = direction;
		}

		private boolean addExt() {
			// Extension handling applies only to retrieving files when the model forces a local
			// extension.
			return m_model.getForcedLocalExtension() != null && m_Direction==FTP.GET;
		}

		public int getColumnCount() {
			return 2;
		}
		public int getActualRowCount() {
			// One row per file pair, in the order composePairs produced them.
			return m_FilePairs.length;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return LOCAL;
			case 1:
				return REMOTE;
			default:
				// Any column beyond the two real ones gets a blank header.
				return " ";
			}
		}

		public boolean isCellEditable(int row, int col) {
			// Only the destination name is editable: the local column for GET, the remote column
			// for PUT.
			if (m_Direction==FTP.GET) {
				// get
				if (col == 0)
					return true;
				return false;
			} else {
				// put
				if (col == 0)
					return false;
				return true;
			}
		}

		public Object getActualValueAt(int row, int col) {
			// Out-of-range rows read as an empty string; an unknown column yields null.
			if (row < 0 || row >= m_FilePairs.length)
				return "";
			FTP.FilePair pair = m_FilePairs[row];
			switch (col) {
			case 0:
				return pair.getLocalFile().getName();
			case 1:
				return pair.getRemoteFile().getName();
			}
			return null;
		}

		public void setValueAtActualCell(Object value, int row, int col) {
			if (row < 0 || row >= m_FilePairs.length)
				return;
			FTP.FilePair pair = m_FilePairs[row];
			// With a forced extension only the local column is written and the extension is
			// re-appended; typing "report" with extension "csv" stores "report.csv".
			if (addExt()) {
				if (col == 0)
					pair.getLocalFile().setName((String) value + '.' + m_model.getForcedLocalExtension());
			} else {
				switch (col) {
				case 0:
					pair.getLocalFile().setName((String) value);
					break;
				case 1:
					pair.getRemoteFile().setName((String) value);
					break;
				}
			}
		}
	};
    /**
     * Renders file dates and tints rows of files the model reports as transferred; m_blocal
     * selects which model's transferred-file check applies.
     */
    private class DateRenderer extends SierraDefaultTableCellRenderer
    {
        private boolean m_blocal;

        public DateRenderer()
        {
        }

        public DateRenderer(boolean local)
        {
           m_blocal=local;
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            Date d = (Date) value;
            String s;
            // A zero timestamp is shown as blank rather than as the epoch date.
            if (d.getTime() == 0) {
                s = "";
            } else {
                GregorianCalendar c = new GregorianCalendar();
                c.setTime(d);
                // Non-zero dates go through a GregorianCalendar into datefield.format.
                s = datefield.format(c, true);
            }

            FTP.File file;
            if(m_blocal) {
                // Looks the file up by the row index passed in, which is the view row, in the
                // local or remote table model.
                file=m_model.getLocalFileTableModel().get(row);
            }
            else {
            	file = m_model.getRemoteFileTableModel().get(row);
            }
            
            Component c = super.getTableCellRendererComponent(table, s, isSelected,hasFocus,row,column);
            // Selected rows keep the table's selection colours; unselected transferred files get
            // the selection colour brightened twice and all others white.
            if (!isSelected) {
                if((m_blocal && m_model.isLocalFileATransferredFile(file)) ||
                        (!m_blocal &&  m_model.isRemoteFileATransferredFile(file))) {
                    c.setBackground(table.getSelectionBackground().brighter().brighter());
                }
                else {
                    c.setBackground(Color.white);
                }
            }
            return c;
        }
    }
    
    /**
     * Shows the size value as given and applies the same transferred-file tinting as the date
     * renderer.
     */
    private class SizeRenderer extends SierraDefaultTableCellRenderer
    {
        private boolean m_blocal;

        public SizeRenderer()
        {
        }

        public SizeRenderer(boolean local)
        {
           m_blocal=local;
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected,boolean hasFocus,
                                                       int row, int column)
        {
            FTP.File file;
            if(m_blocal) {
                file=m_model.getLocalFileTableModel().get(row);
            }
            else {
            	file = m_model.getRemoteFileTableModel().get(row);
            }
            // The raw size value is passed through untouched; only the background changes.
            Component c = super.getTableCellRendererComponent(table, value, isSelected,hasFocus,row,column);
            if (!isSelected) {
                if((m_blocal && m_model.isLocalFileATransferredFile(file)) ||
                        (!m_blocal && m_model.isRemoteFileATransferredFile(file))) {
                    c.setBackground(table.getSelectionBackground().brighter().brighter());
                }
                else {
                    c.setBackground(Color.white);
                }
            }
            return c;
        }
    }

    /**
     * Draws a folder or file icon before each name and tints transferred files; icons exist only
     * when built with the one-argument constructor.
     */
    private class FileNameRenderer extends SierraDefaultTableCellRenderer
    {
        Icon regFileIcon;
        Icon folderIcon;
        Insets insets;
        boolean m_blocal;

        private FileNameRenderer()
        {
        }
        private FileNameRenderer(boolean local)
        {
           m_blocal=local;
           folderIcon = new MetalIconFactory.FolderIcon16();
           regFileIcon = new MetalIconFactory.FileIcon16();

        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected,boolean hasFocus,
                                                       int row, int column)
        {
            FTP.File file = (FTP.File) value;
            JLabel lab = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,hasFocus,row,column);
            // Without a folder icon the directory test is skipped and the regular icon, possibly
            // null, is used.
            if (folderIcon != null && file.isDirectory()) {
                lab.setIcon(folderIcon);
            } else {
                lab.setIcon(regFileIcon);
            }

            if (!isSelected) {
                if((m_blocal && m_model.isLocalFileATransferredFile(file)) ||
                        (!m_blocal && m_model.isRemoteFileATransferredFile(file))) {
                    lab.setBackground(table.getSelectionBackground().brighter().brighter());
                }
                else {
                    lab.setBackground(Color.white);
                }
            }
            return lab;
        }

        /**
         * Insets are computed once and cached, so the extra 10 pixels top and bottom are added
         * only on the first call.
         */
        public Insets getInsets()
        {
            if (insets == null) {
                insets = super.getInsets();
                insets.top    += 10;
                insets.bottom += 10;
            }
            return insets;
        }
    }


    /**
     *
     * Subclass of BasicTable to allow for specific cell rendering.
     *
    **/
    private class FTPTable extends BasicTable
    {

        /**
         * One renderer of each kind per table, created with the table's local or remote flag so
         * the tint uses the right model.
         */
        private DateRenderer m_DateRenderer;
        private FileNameRenderer m_FileNameRenderer;
        private SizeRenderer m_SizeRenderer;


        // ctor.
        public FTPTable(TableModel fileTableModel, boolean local)
        {
            super(fileTableModel);
            // Fixed 20-pixel rows leave room for the 16-pixel file and folder icons.
            setRowHeight(20);
            m_FileNameRenderer = new FileNameRenderer(local);
            m_DateRenderer = new DateRenderer(local);
	    m_SizeRenderer = new SizeRenderer(local);
        }

        /**
         * Chosen by column position: 0 is the name, 2 the date and every other column the size.
         */
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            if (column == 2) { // file date
                return m_DateRenderer;
            } else if (column == 0) { // Name
                return m_FileNameRenderer;
            } else {
	        return m_SizeRenderer;
	    }
        }  

        /**
         * Keeps the same file selected across a re-sort: remember the file at the lead index,
         * sort, find its new index, reselect and scroll to it; a file on row 3 that sorts to row 0
         * ends up selected on row 0.
         */
        public void sortTable(int column)
        {
            FTPClientModel.FTPTableModel model = (FTPClientModel.FTPTableModel) getModel();
            ListSelectionModel sel = getSelectionModel();
            int i = sel.getLeadSelectionIndex();
            FTP.File f = null;
            // Lead index can be -1 or past the end after a refresh, in which case no selection is
            // restored.
            if (i >= 0 && i < model.size()) {
                f = model.get(i);
            }
            super.sortTable(column);
            if (f != null) {
                i = model.indexOf(f);
                sel.clearSelection();
                sel.setSelectionInterval(i,i);
                Rectangle rect = getCellRect(i, 0, true);
                scrollRectToVisible(rect);
            }
        }

    }  // FTPTable


    private FTPTable getLocalFileTable()
    {
        if (m_localFileTable == null) {
            FTPClientModel.FTPTableModel fileTableModel = m_model.getLocalFileTableModel();
            m_localFileTable = new FTPTable(fileTableModel,true);
            // Fixed column order keeps the view positions aligned with the position-based renderer
            // choice in getCellRenderer.
            m_localFileTable.getTableHeader().setReorderingAllowed(false);
            m_localFileTable.addMouseListener(createTableClickHandler());
            // Single selection when the model cannot transfer several files at once or a forced
            // name means only one file can map to it.
            if(!m_model.isMultiTransfer() ||
                    m_model.getForcedLocalFilename() != null ||
                    m_model.getForcedRemoteFilename() != null) {
            m_localFileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }

        }
        return m_localFileTable;
    }


    private FTPTable getRemoteFileTable()
    {
        if (m_remoteFileTable == null) {
            FTPClientModel.FTPTableModel fileTableModel = m_model.getRemoteFileTableModel();
            m_remoteFileTable = new FTPTable(fileTableModel,false);
            // Both tables share one click handler, which tells them apart by comparing against
            // getLocalFileTable().
            m_remoteFileTable.addMouseListener(createTableClickHandler());
            m_remoteFileTable.getTableHeader().setReorderingAllowed(false);
            //Multi selection only when the model supports multiple transfers
            //and no file names are forced.
            if(!m_model.isMultiTransfer() ||
                    m_model.getForcedLocalFilename() != null ||
                    m_model.getForcedRemoteFilename() != null) {
					m_remoteFileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }
        }
        return m_remoteFileTable;
    }

    private JTextField getRemoteFileTextField()
    {
        if (m_remoteFileTextField == null) {
            m_remoteFileTextField = new SierraJTextField(20);
            // Enter in the field runs the get-field action.
            m_remoteFileTextField.addActionListener(getGetFieldAction());
        }
        return m_remoteFileTextField;
    }

    /**
     * Returns the click handler shared by both file tables,
     * so a double click changes directory or transfers the file.
    **/
    private MouseListener createTableClickHandler()
    {
	//  since we do'nt care which table to register with,
	//	factor out the listener making.
	if ( m_listClickHandler == null ) {
		// Created once and reused for both tables.
		m_listClickHandler   =	new ListClickHandler();
	}
	return m_listClickHandler;
    }


    /**
     *
     *  Listen for double-click events on the JTABLES.
     *
     *  Doubleclicking on a directory will change
     *  into that directory, otherwise it will transfer the clicked file.
     *
     */
    private class ListClickHandler extends MouseAdapter  {

        /**
         * Only double clicks act; directories open on their own side and plain files are sent to
         * the other side, local as PUT and remote as GET.
         */
        public void mouseClicked(MouseEvent e) {
            Object source = e.getSource();
            if (source instanceof JTable) {
                // Cast is valid because the handler is only added to FTPTable instances.
                FTPTable table = (FTPTable) source;
                boolean isLocal = table == getLocalFileTable();
                FTPClientModel.FTPTableModel ftpTableModel = (FTPClientModel.FTPTableModel) table.getModel();
                if (e.getClickCount() == 2) {
                    int index = table.rowAtPoint(e.getPoint());
                    // A click below the last row gives -1 or an index beyond the list and is
                    // ignored.
                    if (index < 0 || index >= ftpTableModel.size()) {
                        return;
                    }
                    Object value = ftpTableModel.get(index);
                    if (value instanceof FTP.File) {
                        FTP.File file = (FTP.File) value;
                        if (file.isDirectory()) {
                            if (isLocal) {
                                changeLocalDir(file);
                            } else {
                                changeRemoteDir(file);
                            }
                        }
                        else {
                            FTP.Direction dir = isLocal ? FTP.PUT : FTP.GET;
                            // Transfers just the clicked file, whatever else is selected;
                            // transferFiles still checks that the direction is allowed.
                            transferFiles(dir, new FTP.File[] { file });
                        }
                    }
                }
            }
        }

    } // ListClickHandler()


    private JButton getGetButton()
    {
        JButton btn = new SierraButton(getGetAction(), 'G');
	    return btn;
    }


    private JButton getPutButton()
    {
        JButton btn = new SierraButton(getPutAction(), 'P');
        // Text before icon puts the Put arrow on the side facing the remote list.
        btn.setHorizontalTextPosition(SwingConstants.LEADING);
        return btn;
    }


    private JComboBox getTransferTypeChooser()
    {
        if (m_transferTypeChooser == null) {
            // Offers the three transfer types; transferFiles falls back to BINARY if the selection
            // is anything else.
            m_transferTypeChooser = new SierraJComboBox (
                new Object [] {
            	FTP.TransferType.ASCII,
            	FTP.TransferType.BINARY,
            	FTP.TransferType.EBCDIC
            });

            FTP.TransferType dfltType = m_model.getDefaultTransferType();
            // Starts at the model's default; propertyChange keeps it in step when that default
            // changes.
            m_transferTypeChooser.setSelectedItem(dfltType);
        }
        return m_transferTypeChooser;
        }
        
    private JCheckBox getRenameFilesCheckBox()
    {
        if(m_renameFilesCheckBox == null)
            {
            // Label is added separately in pack() with its own mnemonic.
            m_renameFilesCheckBox = new SierraJCheckBox();
            }
            
        return m_renameFilesCheckBox;
    }

    // Secure Transfer check box.
    private JCheckBox getSecureTransferCheckBox() {
        if(m_secureTransferCheckBox == null)
            {
            m_secureTransferCheckBox = new SierraJCheckBox();
            // Only enable the feature, if the 'sFTP' client module
	        // is available.
            m_bSFTPAvailable=m_model.getSFTPAvailable();
            }
	// Initialize the current value from the model.
	m_secureTransferCheckBox.setSelected(m_model.getSecureTransfer());
	
        return m_secureTransferCheckBox;
    	}
    private JTextArea getConsole()
    {
        if (m_console == null) {
            m_console = new JTextArea();
            // Console is read-only; only appendToConsole and the Connect action change its text.
            m_console.setEditable(false);
        }
        return m_console;
    }


    /**
     * Worker that opens the connection off the calling thread and records the resulting state for
     * connect() to read after the monitor closes.
     */
    private  class ConnectToHost implements Runnable {
       FTP.Host m_Host;
       String m_sUser;
       String m_sPassword;
       FTP.State m_State;
       FTPProgressMonitor m_Monitor;
       /**
        * The monitor is assigned by connect() after construction and before the thread starts.
        */
       public ConnectToHost(FTP.Host host,String sUser,String sPassword)
       {
         m_Host = host;
         m_sUser = sUser;
         m_sPassword = sPassword;
       }
       public void run() {
       try {
            // m_State stays null if openConnection throws.
            m_State = m_model.openConnection(m_Host,m_sUser,m_sPassword);
       } catch (FTPConnection.FTPConnectionException e) {
           // After a user cancel the failed connection is silent; any other failure shows an error
           // dialog.
           if(!m_model.isCancelled()) {
               milstring ms = milstring.getInstance();
               JOptionPane.showMessageDialog(FTPClient.this,
                    ms.getString("Error occured while attempting to establish a connection"),
                    ms.getString("Connection Error"),
                    JOptionPane.ERROR_MESSAGE);
           }
       }
       // Disposal always runs on the event thread; hiding the modal monitor releases connect(),
       // which is blocked in show().
       SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               if(m_Monitor != null) {
		  m_Monitor.dispose();
               }
           }
           });
       } 
       public  FTP.State getState()
        {return m_State;
        }

        public boolean isCancelled()
        {
            // Reads the model's cancel flag, which the cancel listener sets.
            return m_model.isCancelled();
        }
    }

    private void connect()
    {
    	// Refreshes the forced-name message before connecting in case the model's rules changed.
    	updateOptionalLabel();
    	
    	// Inform the Model of the status of the Sec Xfer check box.
    	//  Pass along what ever is selected. It will be used later
    	// to determine the correct connection type to use.
    	
		m_model.setSecureTransfer( m_secureTransferCheckBox.isSelected() );
		
    	FTP.Host host = null;
        // Typed text is wrapped in a new FTP.Host; any other selection type leaves the host null.
        Object value = getHostChooser().getSelectedItem();
        if (value instanceof FTP.Host) {
            host = (FTP.Host) value;
        } else if (value instanceof String) {
            host = new FTP.Host((String) value);
        }
        
        String sUser = m_model.getDefaultUser();
        String sPassword = m_model.getDefaultPassword();
        // Setter values override the model defaults; with both null the login fields start empty.
        if(m_defaultUser != null) {
            sUser = m_defaultUser;
        }
        if(m_defaultPassword != null) {
            sPassword = m_defaultPassword;
        }

	// The openConnection() will fail here, if the usename
	// or password fields are invalid.
	// try again 3 more times if needed...

	int tries = 0;
	// provide a way for the progress bar to interrupt the connection attempt
	ActionListener cancelListener = new ActionListener() {
		// Cancel interrupts the worker and sets the model's cancel flag, which makes the loop
		// below stop after show() returns.
		public void actionPerformed(ActionEvent e) {
			m_TransferThread.interrupt();
			m_model.cancel();
		}
	};
	milstring ms = milstring.getInstance();
	// State starts as LOGIN_NEEDED so the login dialog appears before the first attempt;
	// LOGIN_NEEDED or ERROR prompt again, while any other non-connected state, including null
	// after an exception, retries with the same credentials.
	for ( FTP.State state = FTP.State.LOGIN_NEEDED; state != FTP.State.CONNECTED; ) {
	    if ( state == FTP.State.LOGIN_NEEDED ||
		state == FTP.State.ERROR ) {

	        Login login = new Login();
		// Cancel in the login dialog ends the loop; from the second pass on the dialog shows the
		// failure message.
		if ( ! login.show(this, (tries != 0), sUser, sPassword) )
		    break;
		sUser     = login.getUser();
		sPassword = login.getPassword();
	    }
	    // Each attempt gets a fresh worker and monitor.
	    final ConnectToHost connectToHost = new ConnectToHost(host,sUser,sPassword)  ;
	    // provide an indeterminate progress bar solely for user feedback
	    m_ProgressMonitor = new FTPProgressMonitor(cancelListener, ms.getString("&Cancel"), FTPClient.this,ms.getString("Connecting ..."),ms.format("Connecting to %0", host));
	    connectToHost.m_Monitor = m_ProgressMonitor;
            m_TransferThread = new Thread(connectToHost);
	    m_TransferThread.start();
	    // The monitor is modal, so this call blocks until the worker disposes it or the user
	    // cancels.
	    m_ProgressMonitor.show();
	    if(connectToHost.isCancelled()) {
		    break;
	    }
	    state = connectToHost.getState();
	    // Post-increment counts attempts: tries goes 0 to 1, 1 to 2, 2 to 3, and the fourth
	    // attempt sees 3 and stops, so there are at most four attempts.
	    if (tries++ == 3) {
		    break;
	    }
	}
	// only switch view to show the remote file list panel if we have been able to connect successfully
	if(m_model.isConnected() && getRemoteFilenameButton().getParent() == null) {
		m_SideBySidePanel.add(getRemoteFileListPanel(), "trailing");
		invalidate();
		validate();
		repaint();
	}
    }


    /**
     * Modal login form; each field selects its contents on focus and Enter moves focus to the next
     * component.
     */
    private static class Login extends JPanel
    {
        private iiitextfield userFld;
        private JPasswordField passFld;

        private Login()
        {
            super(new GridBagLayout());

            FocusListener fl = new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    JTextComponent text = (JTextComponent) e.getSource();
                    text.selectAll();
                }
            };

            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // find next focus and jump to it

                    Component c = (Component) e.getSource();
                    // Not yet in a window means no traversal policy, so Enter does nothing.
                    Window w = SwingUtilities.getWindowAncestor(c);
                    if (w == null) {
                        return;
                    }

                    FocusTraversalPolicy ftp = w.getFocusTraversalPolicy();
                    if (ftp == null) {
                        return;
                    }

                    Component next = ftp.getComponentAfter(w, c);
                    if (next != null) {
                        next.requestFocus();
                    }
                }
            };

            userFld = new iiitextfield(10);
            userFld.addFocusListener(fl);
            userFld.addActionListener(al);

            passFld = new JPasswordField(10);
            passFld.addFocusListener(fl);
            passFld.addActionListener(al);

            // Labels fill grid column 0 and fields column 1, user on row 0 and password on row 1.
            add(
                computil.getJLabelFor("&User", userFld),
                new iiigbc(
                    0, 0,               // position
                    1, 1,               // size
                    0.0, 0.0,           // weight
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(10, 10, 3, 5),
                    0, 0
                )
            );
            add(
                computil.getJLabelFor("&Password", passFld),
                new iiigbc(
                    0, 1,               // position
                    1, 1,               // size
                    0.0, 0.0,           // weight
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(0, 10, 10, 5),
                    0, 0
                )
            );
            add(
                userFld,
                new iiigbc(
                    1, 0,               // position
                    1, 1,               // size
                    0.0, 0.0,           // weight
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(10, 0, 3, 10),
                    0, 0
                )
            );
            add(
                passFld,
                new iiigbc(
                    1, 1,               // position
                    1, 1,               // size
                    0.0, 0.0,           // weight
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(0, 0, 10, 10),
                    0, 0
                )
            );
        }

        private String getUser()
        {
            return userFld.getText();
        }

        private String getPassword()
        {
            char [] caPasswd = passFld.getPassword();
            // A null array from the password field is treated as an empty password.
            return caPasswd == null ? "" : new String(caPasswd);
        }

        /**
         * Prefills the fields, shows a plain milmsgbox with OK at index 0 and Cancel at index 1,
         * and returns true only for OK.
         */
        private boolean show(Component parent, boolean retry, String user, String password)
        {
            userFld.setText(user);
            passFld.setText(password);

            milmsgbox dlg = new milmsgbox("Login", milmsgbox.PLAIN_DIALOG);
            if (retry) {
                dlg.addMessage(milstring.getInstance().getString("Login failed, please try again"));
            }
            dlg.addObjElement(this);
            dlg.addOptButton(computil.getJButton("&OK", null, 0.0, true));
            dlg.addOptButton(computil.getJButton("&Cancel", null, 0.0, true));
            Integer response = (Integer) dlg.showDialog(parent);

            return response.intValue() == 0;
        }
    }


    /**
     * Model callback after a connection opens; on editable hosts the connected host is added to
     * the saved list, then labels, both listings and controls are refreshed.
     */
    public void connectionOpened(FTPClientModel model)
    {
        getConnectAction().setEnabled(false);
        getDisconnectAction().setEnabled(true);

        if (model.isHostEditable()) {
            model.addFTPHost(model.getHost());
        }

        updateLocalDirLabel();
        updateRemoteDirLabel();
        model.updateLocalFileList();
        model.updateRemoteFileList();
        updateEnabled();
    }

    private void disconnect()
    {
        m_model.closeConnection();
        // Clears the remote filename field so a stale path is not reused on the next connection.
        getRemoteFileTextField().setText("");
        updateEnabled();
    }


    /**
     * Model callback after closing; listings are refreshed so the remote side reflects the closed
     * state.
     */
    public void connectionClosed(FTPClientModel model)
    {
        getConnectAction().setEnabled(true);
        getDisconnectAction().setEnabled(false);

        updateLocalDirLabel();
        updateRemoteDirLabel();
        model.updateLocalFileList();
        model.updateRemoteFileList();
        updateEnabled();
    }


    private void changeLocalDir(FTP.File file)
    {
        // Busy cursor around a synchronous model call; the label and list refresh arrive later
        // through localDirChanged.
        busyCursor();
        m_model.changeLocalDir(file);
        unbusyCursor();
    }


    public void localDirChanged(FTPClientModel model, String sDir)
    {
        // Deferred with invokeLater so the label and list update on the event thread.
        Runnable runnable = new Runnable() {
            public void run() {
                updateLocalDirLabel();
                m_model.updateLocalFileList();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Remote directory seletion. Use the File obj passed
     * from the file table.
     *
     * @param file File to select.
     * @return boolean true if successful
     */
    private boolean changeRemoteDir(FTP.File file)
    {
        busyCursor();
        boolean r = m_model.changeRemoteDir(file);
        unbusyCursor();
        return r;
    }


    public void remoteDirChanged(FTPClientModel model, String sDir)
    {
        // Same deferred refresh as localDirChanged, for the remote side.
        Runnable runnable = new Runnable() {
            public void run() {
                updateRemoteDirLabel();
                m_model.updateRemoteFileList();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }


    public void filesTransferred(FTPClientModel model, FTP.Direction direction, FTP.FilePair [] files)
    {
        Runnable runnable;
        // Refreshes the destination listing: GET refreshes the local list, PUT the remote list.
        if (direction == FTP.GET) {
            runnable = new Runnable() {
                public void run() {
                    m_model.updateLocalFileList();
                }
            };
        } else {
            runnable = new Runnable() {
                public void run() {
                    m_model.updateRemoteFileList();
                }
            };
        }
        SwingUtilities.invokeLater(runnable);
    }

    private void transferFiles(FTP.Direction direction)
    {
        FTPTable fileTable;
        // The source table is the remote one for GET and the local one for PUT.
        if (direction == FTP.GET) {
            fileTable = getRemoteFileTable();
        } else {
            fileTable = getLocalFileTable();
        }

        int [] selected = fileTable.getSelectedRows();
        if(selected != null && selected.length > 0) {
            Vector list = new Vector(selected.length);
            FTPClientModel.FTPTableModel ftpTableModel =
                (FTPClientModel.FTPTableModel) fileTable.getModel();
	    // Directories are skipped; selecting a folder and two files sends just the two files, and
	    // an all-folder selection sends nothing.
	    for (int i = 0; i < selected.length; i++) {
		int v = selected[i];
                Object value = ftpTableModel.get(v);
		if (value instanceof FTP.File) {
		    FTP.File file = (FTP.File) value;
		    if (! file.isDirectory()) {
			list.add(file);
		    }
		}
	    }
	    if (! list.isEmpty()) {
		FTP.File [] files = new FTP.File[list.size()];
		list.copyInto(files);
		transferFiles(direction, files);
	    }
	}
    }

    // A custom progress monitor with a cancel button, a progress bar
    // and a multiple line message area.
    public static class FTPProgressMonitor {
	    private JTextArea m_MessageTextArea;
	    private JLabel m_MessageLabel;
	    private JProgressBar m_ProgressBar;
	    private ActionListener m_CancelListener;
	    private String m_sCancelButtonText;
	    private Component m_Component;
	    private JDialog m_ProcessDialog;
	    private String m_sTitle;
	    private String m_sMessage;
	    private String m_sTemplateMessage;
	    private int m_iStart = 0;
	    private int m_iStop = 0;
	    private JToggleButton m_CancelButton;

	    /**
	     * Template form builds a multi-line message area and, unless start and stop are both 0, a
	     * determinate bar spanning them.
	     */
	    public FTPProgressMonitor(ActionListener cancelListener, String cancelButtonText, Component component, String title, String message, String templateMessage, int start, int stop) {
	        m_CancelListener = cancelListener;
		m_sCancelButtonText = cancelButtonText;
		m_Component = component;
		m_sTitle = title;
		m_sMessage = message;
		m_sTemplateMessage = templateMessage;
		m_iStart = start;
		m_iStop = stop;
		pack();
	    }

	    /**
	     * Short form uses a one-line label and an indeterminate bar, since start and stop stay 0.
	     */
	    public FTPProgressMonitor(ActionListener cancelListener, String cancelButtonText, Component component, String title, String message) {
		m_CancelListener = cancelListener;
		m_sCancelButtonText = cancelButtonText;
		m_Component = component;
		m_sTitle = title;
		m_sMessage = message;
		pack();
	    }
	    
	    public void setIndeterminate(boolean indeterminate) {
		m_ProgressBar.setIndeterminate(indeterminate);
	    }

	    public void setMinimum(int minimum) {
		m_ProgressBar.setMinimum(minimum);
	    }

	    public void setMaximum(int maximum) {
		m_ProgressBar.setMaximum(maximum);
	    }


	    public void setValue(int value) {
		m_ProgressBar.setValue(value);
	    }

	    public void setMessage(String message) {
		// The message goes to whichever component pack() created.
		if(m_MessageTextArea != null) {
		    m_MessageTextArea.setText(message);
		} else {
		    m_MessageLabel.setText(message);
		}
	    }

	    public void pack() {
		Component messageComponent;
		// The template text is only present while show() measures the dialog, so its length
		// decides the dialog's size before the real message replaces it.
		if(m_sTemplateMessage != null) {
		    // template message for a multiple line text area
		    m_MessageTextArea = new JTextArea(m_sTemplateMessage);
		    m_MessageTextArea.setBorder(new EmptyBorder(5, 5, 5, 5));
		    m_MessageTextArea.setEditable(false);
		    messageComponent = m_MessageTextArea;
		} else {
		    // no template message for a single line label
		    m_MessageLabel = computil.getJLabel(m_sMessage);
		    messageComponent = m_MessageLabel;
		}
		// use a border layout to display the message on top and the progress bar at the bottom
		JPanel messagePanel  = new JPanel(new BorderLayout());
		messagePanel.add(messageComponent, BorderLayout.CENTER);
		// prepare the progress bar
		m_ProgressBar = new JProgressBar();
		// Both limits zero is the signal for an indeterminate bar, so a determinate 0 to 0 range
		// cannot be requested.
		if((m_iStart == 0) && (m_iStop == 0)) {
		    // start and stop not supplied -> indeterminate progress bar with no limit
		    m_ProgressBar.setIndeterminate(true);
		} else {
		    // use a determinate progress bar with limits between start and stop
		    m_ProgressBar.setIndeterminate(false);
		    m_ProgressBar.setMinimum(m_iStart);
		    m_ProgressBar.setMaximum(m_iStop);
		}
		messagePanel.add(m_ProgressBar, BorderLayout.SOUTH);
 
		// prepare the option pane
		Object[] options = new Object[1];
		// Cancel is the only option; clicking disables it, runs the cancel listener and closes the
		// dialog.
		m_CancelButton = computil.getJToggleButton(m_sCancelButtonText);
		options[0] = m_CancelButton;
		m_CancelButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            m_CancelButton.setEnabled(false);
	            m_CancelListener.actionPerformed(e);
	            dispose();
	        }
		});

		JOptionPane optionPane = new JOptionPane(messagePanel,
		            JOptionPane.PLAIN_MESSAGE,
		            JOptionPane.DEFAULT_OPTION,
		            null,
		            options,
		            options[0]);
		//create dialog
		m_ProcessDialog = optionPane.createDialog(m_Component, m_sTitle);
		// do not close the dialog by hitting the little "x" in top corner
		m_ProcessDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// make the dialog modal
		m_ProcessDialog.setModal(true);
	    }

	    public void show() {
		// Size is taken while the template or initial label text is in place, before setMessage
		// changes it.
		Dimension d = m_ProcessDialog.getPreferredSize();
		m_ProcessDialog.setSize(d);
		setMessage(m_sMessage);
		// Blocks here until dispose() hides the dialog.
		m_ProcessDialog.setVisible(true);
	    }

	    public void dispose() {
		m_ProcessDialog.setVisible(false);
		m_ProcessDialog.dispose();
	    }
    }

    /**
     * Runs a transfer on the worker thread and, as the model's status listener, turns its events
     * into overall byte progress, status bar text and scrolling of the destination table.
     */
    private class TransferFiles implements Runnable, FTP.TransferStatusEventListener
    {
        private FTP.Direction m_Direction;
        private FTP.TransferType m_TransferType;
        private FTP.FilePair [] m_FilePairs;
        private FTP.File m_Files[];
        private double m_dTotalBytesToTransfer;
        private double m_dBytesTransferred;
        private String m_sLastTransferedFilename;

        /**
         * Total bytes are the sum of the file sizes; files of 300 and 700 bytes give 1000.
         */
        private TransferFiles (FTP.Direction direction, FTP.TransferType transferType, FTP.File[] files, FTP.FilePair[] pairs)
        {
            m_Direction = direction;
            m_Files = files;
            m_FilePairs = pairs;
            m_TransferType = transferType;
            // compute the total byte count to transfer
            m_dTotalBytesToTransfer = 0;
            m_dBytesTransferred = 0;
            for(int i=0; i<m_Files.length; i++) {
                m_dTotalBytesToTransfer += m_Files[i].getByteSize();
            }
        }

        public String getTemplateMessage() {
            // Placeholder text that only sets the progress dialog's size.
            return "Putting MMMMMMMMMMMMMMMMMMMMMMMM\nTransferred MMMMMMM of MMMMMMM (MMMMMMMM\\%)\nEstimated time left:  MMMMMM";
        }

        FTP.File getFile(String fname) {
            // Linear search by name; returns null when no file matches.
            for(int i=0; i<m_Files.length; i++)
                {
                if(fname.equals(m_Files[i].getName()))
                    {
                    return m_Files[i];
                    }
                }
            // not found
            return null;
        }

        /**
         * Sums the sizes of files before the named one in array order; for A(300), B(700) an event
         * for B gives 300, and an unknown name gives the full total.
         */
        private void updateBytesTransferred(String name)
        {
            m_dBytesTransferred = 0;
            for (int i=0; i<m_Files.length; i++) {
                if (name.equals(m_Files[i].getName())) {
                    break;
                } else {
                    m_dBytesTransferred += m_Files[i].getByteSize();
                }
            }
        }

	// Returns size of bytes as a formated string in either bytes, kilobytes or megabytes
	private String getByteSizeString(double d) {
	    String s;
	    if (d < 1000.0) {
		s = "B";
	    } else if (d < 1000000.0) {
		d /= 1000.0;
		s = "KB";
	    } else {
		d /= 1000000.0;
		s = "MB";
	    }
	    return MessageFormat.format("{0, number, #,###,###.##}", new Double(d)) + s;
	}

	// returns a percentage as a formatted string
	private String getPercentString(double d) {
	   // Formats a fraction with the default percent style, so 0.25 becomes "25%".
	   return MessageFormat.format("{0, number, percent}", new Double(d));
	}

	// returns time as a formatted string with minutes, hours and seconds displayed as appropriate
	private String getTimeString(double d) {
	    milstring ms = milstring.getInstance();
	    if (d < 60.0) {
		long s = Math.round(d);
		return ms.format("%0 Second(s)", new Long(s));
	    } else if (d < 3600.0) {
		long mn = (long) (d / 60.0);
		long s = Math.round(d - mn * 60);
		return ms.format("%0 Minute(s) and %1 Second(s)", new Long(mn), new Long(s));
	    } else {
		long hr = (long) (d / 60.0 / 60.0);
		long mn = Math.round((d - hr * 3600) / 60.0);
		return ms.format("%0 Hour(s) and %1 Minute(s)", new Long(hr), new Long(mn));
	    }
	}

        // scrolls the transferred file into view using the model of the JTable
        private void scrollToTransferred(FTPTable table, String nm) {
	    FTPClientModel.FTPTableModel model = (FTPClientModel.FTPTableModel)table.getModel();
	    // Scrolls to every row with the matching name, so the last match is the one left in view.
	    for (int i = 0; i < model.size(); i++) {
		if(nm.equals(model.get(i).getName())) {
		    Rectangle r = table.getCellRect(i, 0, true);
		    table.scrollRectToVisible(r);
		}
	    }
        }

        /**
         * Each status event from the model updates both the progress dialog and the status bar.
         */
        public void transferStatusEvent(FTP.TransferStatusEvent e)
        {
            updateProgressMonitor(e);
            updateStatusBar(e);
        }

        private void updateProgressMonitor(FTP.TransferStatusEvent e) {
	    // Events arriving with no monitor leave the dialog alone.
	    if (m_ProgressMonitor == null) {
		return;
	    }

	    // update the progress monitor
	    String format;
	    String fname;
	    // GET names the remote file and scrolls the local table to the received name; PUT does the
	    // reverse.
	    if(m_Direction == FTP.GET) {
	        // GET
		format = "Getting %0";
		fname = e.getRemoteName();
		updateBytesTransferred(fname);
                FTPTable table = getLocalFileTable();
                scrollToTransferred(table, e.getLocalName());
	    } else {
	        // PUT
                format = "Putting %0";
		fname = e.getLocalName();
		updateBytesTransferred(fname);
                FTPTable table = getRemoteFileTable();
                scrollToTransferred(table, e.getRemoteName());
	    }
            // Progress counts finished files plus the current file's bytes; with A(300), B(700)
            // and 200 bytes of B done, 500 of 1000 gives 50 on the bar.
            double dCurrentBytesTransferred = m_dBytesTransferred + e.getBytesTransferred();
	    double d = 1.0 - (m_dTotalBytesToTransfer - dCurrentBytesTransferred) / m_dTotalBytesToTransfer;
	    m_ProgressMonitor.setValue((int)(d * 100.0));
	    milstring ms = milstring.getInstance();
	    String s;
	    // A zero total switches the bar to indeterminate and shows only the bytes moved.
	    if(m_dTotalBytesToTransfer == 0) {
	        // 0 byte file, set the progress monitor to indeterminate
	        m_ProgressMonitor.setIndeterminate(true);
	        s = ms.format(
		    format + "\nTransferred %1\n",
		    fname,
		    getByteSizeString(dCurrentBytesTransferred)
	        );
	    } else {
	        // file of non-zero length
		s = ms.format(
		    format + "\n" +
		    "Transferred %1 of %2 (%3)\n" +
		    (d > 0 ? "%4 Remaining" : ""),
		    fname,
		    getByteSizeString(dCurrentBytesTransferred),
		    getByteSizeString(m_dTotalBytesToTransfer),
		    getPercentString(d),
		    (d > 0 ? getTimeString(e.getSecondsElapsed() / d * (1.0 - d)) : "")
		);
	    }
	    m_ProgressMonitor.setMessage(s);
        }

        /**
         * Shows the current file in the message tray, "Transferring" in the results tray and the
         * model's running file count in the state tray.
         */
        private void updateStatusBar(FTP.TransferStatusEvent e) {
	    // update the transfer status bar
	    statusbar sbar = statusbar.getStatusBar(FTPClient.this);
	    Object [] args = new Object[1];
	    milstring ms = milstring.getInstance();
	    String s;
	    if(m_Direction == FTP.GET) {
                args[0] = e.getRemoteName();
                s = ms.format("Getting %0", args);
	    } else {
                args[0] = e.getLocalName();
                s = ms.format("Putting %0", args);
	    }
	    sbar.setMessageTray(s);
	    sbar.setResultsTray("Transferring");
            args[0] = Integer.toString(m_model.getNumberFilesTransferred());
            s = ms.format("%0 file(s) transferred", args);
	    sbar.setStateTray(s);
        }

        /**
         * Scrolls the destination table to the last pair's destination name and shows the final
         * result and file count.
         */
        private void updateCompletedStatusBar(String state) {
            FTP.File lastFile = m_Files[m_Files.length -1];
            FTP.FilePair lastPair = m_FilePairs[m_FilePairs.length -1];
            if(m_Direction == FTP.GET) {
                FTPTable table = getLocalFileTable();
                scrollToTransferred(table, lastPair.getLocalFile().getName());
            } else {
                FTPTable table = getRemoteFileTable();
                scrollToTransferred(table, lastPair.getRemoteFile().getName());
            }

	    // update the transfer status bar
	    statusbar sbar = statusbar.getStatusBar(FTPClient.this);
	    sbar.setResultsTray(state);
	    sbar.setMessageTray("");
	    Object [] args = new Object[1];
            args[0] = Integer.toString(m_model.getNumberFilesTransferred());
            String s = milstring.getInstance().format("%0 file(s) transferred", args);
	    sbar.setStateTray(s);
        }

        /**
         * The listener is added before the transfer starts so every status event reaches this
         * object; the model's transferFiles runs synchronously on this worker thread.
         */
        public void run()
        {
            // beginTransfer the files
            m_model.addTransferStatusEventListener(this);
            boolean r = m_model.transferFiles(m_Direction, m_TransferType, m_FilePairs);
            if (!r) {
                // On failure the error names only the first pair's source file.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        milstring ms = milstring.getInstance();
                        Object [] args;
                        if (m_Direction == FTP.GET) {
                            args = new String[] { m_FilePairs[0].getRemoteFile().getName() };
                        } else {
                            args = new String[] { m_FilePairs[0].getLocalFile().getName() };
                        }
                        JOptionPane.showMessageDialog(FTPClient.this,
                            ms.format("Unable to transfer %0", args),
                            ms.getString("Transfer Error"),
                            JOptionPane.ERROR_MESSAGE);
                        }
                    });
            }

            // Cleanup runs on the event thread: stop listening, show "Completed", and dispose the
            // monitor, which releases transferFiles() blocked in show().
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_model.removeTransferStatusEventListener(TransferFiles.this);
                    updateCompletedStatusBar(milstring.getInstance().getString("Completed"));
		    if(m_ProgressMonitor != null) {
                        m_ProgressMonitor.dispose();
		    }
                }
            });
        }
    }

    private void transferFiles(final FTP.Direction direction, final FTP.File [] files)
    {
        // Silently does nothing when the model does not allow this direction, including the
        // double-click path.
        if (!m_model.isTransferAllowed(direction)) {
            return;
        }

        milstring ms = milstring.getInstance();
        // BINARY is the fallback when the chooser holds anything other than a TransferType.
        FTP.TransferType fileType = FTP.TransferType.BINARY;
        Object value = getTransferTypeChooser().getSelectedItem();
        if (value instanceof FTP.TransferType) {
            fileType = (FTP.TransferType) value;
        }
        // Pairs map each source file to its destination; the model decides the names, which the
        // rename dialog may then change in place.
        FTP.FilePair [] pairs = m_model.composePairs(direction, fileType, files);
        JCheckBox checkbox = getRenameFilesCheckBox();
        if(checkbox.isSelected()){
            // Cancelling the rename dialog abandons the whole transfer.
            if(!renameFiles(direction, pairs))
                {
                // Don't proceed, user hit CANCEL
                return;
                }
            }
        // do transfer
        TransferFiles tf = new TransferFiles(direction, fileType, files, pairs);
		// provide a way for the progress bar to interrupt the file transfer
		ActionListener cancelListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel interrupts the stored worker and sets the model's cancel flag.
				m_TransferThread.interrupt();
				m_model.cancel();
			}
		};
        // Provide a progress monitor
        String templateMessage = tf.getTemplateMessage();
		// Determinate 0 to 100 range matches the percentage that updateProgressMonitor writes.
		m_ProgressMonitor = new FTPProgressMonitor(cancelListener, ms.getString("&Cancel"), 
												   FTPClient.this,
												   ms.getString("Transferring Files"),
												   "Beginning Transfer",
												   templateMessage,
												   0,
												   100);
        // The worker starts before show() blocks, so events begin flowing as soon as the dialog is
        // up.
        m_TransferThread = new Thread(tf);
	m_TransferThread.start();
	m_ProgressMonitor.show();
    }

	/**
	 * Rename table for GET with a forced extension: the editor hides the extension behind a fixed
	 * label, and each keystroke writes the base name back through setValueAt, where the table
	 * model re-appends the extension.
	 */
	private JTable getForcedLocalTable(FTP.Direction direction, FTP.FilePair[] pairs) {
		JTable table = new EditTable(new RenameFilesTableModel(pairs, direction)) {
			private JTextField textfield;

			protected void createDefaultEditors() {
				super.createDefaultEditors();
				final EditTable.Editor editor = new EditTable.Editor();
				setDefaultEditor(Object.class, new EditTable.Editor() {
					private JPanel panel = null;
				
					public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, final int row, final int column) {
						// The cell value is assumed to end with the extension; "data.csv" with
						// ".csv" is edited as "data", and typing "data2" stores "data2.csv".
						String ext = '.' + m_model.getForcedLocalExtension();
						String v = (String) value;
						v = v.substring(0, v.length() - ext.length());
						textfield = (JTextField) super.getTableCellEditorComponent(table, v, isSelected, row, column);
						// Panel and document listener are built on the first edit and reused; the
						// text field is refreshed on every call.
						if (panel == null) {
							panel = new JPanel(new BorderLayout());
							panel.add(textfield, BorderLayout.CENTER);
							panel.add(new JLabel(ext), BorderLayout.EAST);
							textfield.getDocument().addDocumentListener(new DocChangeListener() {

								void changeMade(String newText) {
									// Writes on every change, so the pair already holds the new
									// name without the edit being committed.
									getModel().setValueAt(newText, getEditingRow(), getEditingColumn());
								}
							});
							// Focus reaching the wrapper panel is passed to the text field inside
							// it.
							panel.addFocusListener(new FocusAdapter() {
								public void focusGained(FocusEvent e) {
									textfield.requestFocus();
								}
							});
						}
						textfield.requestFocus();
						return panel;
					}
				});
			}

			// Keeps typing going into the editor field when the selection moves.
			public void changeSelection(int row, int column, boolean toggle, boolean extend) {
				super.changeSelection(row, column, toggle, extend);
				if (textfield != null)
					textfield.requestFocus();
			}
		};
		return table;
	}

	/**
	 * Plain rename table: the first editor field gets a live write-back listener and is then
	 * reused for every later cell.
	 */
	private JTable getRegularTable(FTP.Direction direction, FTP.FilePair[] pairs) {
		JTable table = new EditTable(new RenameFilesTableModel(pairs, direction)) {
			private JTextField m_TextField;

			protected void createDefaultEditors() {
				super.createDefaultEditors();
				final EditTable.Editor editor = new EditTable.Editor();
				setDefaultEditor(Object.class, new EditTable.Editor() {
					
					public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, final int row, final int column) {
						JTextField textfield = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
						if (m_TextField == null) {
							m_TextField = textfield;
							textfield.getDocument().addDocumentListener(new DocChangeListener() {

								void changeMade(String newText) {
									getModel().setValueAt(newText, getEditingRow(), getEditingColumn());
								}
							});
						} else
							textfield = m_TextField;
						return textfield;
					}
				});
			}
		};
		return table;
	}

    private boolean renameFiles(final FTP.Direction direction, FTP.FilePair[] pairs) {
		JTable table;
		// The extension-aware editor is used only for GET with a forced local extension.
		if (m_model.getForcedLocalExtension() != null && direction == FTP.GET) table = getForcedLocalTable(direction, pairs);
		else table = getRegularTable(direction, pairs);
		table.getTableHeader().setReorderingAllowed(false);
		JLabel lab = computil.getJLabel("Rename Files:");
		Font f = lab.getFont();
		lab.setFont(f.deriveFont(Font.BOLD,f.getSize()+5));
		JPanel p = new JPanel(new BorderLayout());
		p.add(lab, BorderLayout.NORTH);
		p.add(new JScrollPane(table), BorderLayout.CENTER);
        
		// Standard OK/Cancel pane, so an OK press leaves the value 0.
		JOptionPane optionPane = new JOptionPane(p, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		m_renameDialog = optionPane.createDialog(this, milstring.getInstance().getString("Rename Files"));
	    // Modal, so setVisible(true) below blocks until the dialog is closed.
	    m_renameDialog.setModal(true);

		// Handle escape key accordingly
		AbstractAction escapeAction = new AbstractAction() {
		    // Escape just hides the dialog without choosing an option, so the method returns
		    // false.
		    public void actionPerformed(ActionEvent e) {
		        m_renameDialog.setVisible(false);
		        m_renameDialog.dispose();
		    }
	    };

		// Escape is bound while focus is anywhere in the option pane.
		InputMap inputMap = optionPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = optionPane.getActionMap();
		inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeRenameDialog");
		actionMap.put("EscapeRenameDialog", escapeAction);

        inputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        actionMap = optionPane.getActionMap();
        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeRenameDialog");
        actionMap.put("EscapeRenameDialog", escapeAction);

		m_renameDialog.setSize(500, 300);
		m_renameDialog.setResizable(true);
		m_renameDialog.setVisible(true);
		// Edits already written into the pairs stay there even on cancel, but transferFiles then
		// returns without using them.
		Object o = optionPane.getValue();

		if (o != null && o instanceof Integer && ((Integer) o).intValue() == 0)
			return true;

		return false;
	}

    private void deleteHosts()
    {
        // Lists the saved hosts for multi-selection; Delete is option 0 and Cancel option 1.
        milmsgbox dlg = new milmsgbox("Delete Hosts", milmsgbox.PLAIN_DIALOG);
            dlg.addObjElement(computil.getJLabel("Select one or more hosts:"));
            ListModel hostModel = m_model.getHostList();
            JList hostList = new JList(hostModel);
            hostList.setVisibleRowCount(6);
            dlg.addObjElement(new JScrollPane(hostList));
            dlg.addOptButton("&Delete");
            dlg.addOptButton("&Cancel");
        int response = ((Integer)dlg.showDialog(this)).intValue();

        if (response == 0) {
            Object [] values = hostList.getSelectedValues();
            if (values != null && values.length > 0) {
                FTP.Host [] hosts = new FTP.Host[values.length];
                for (int i=0; i<values.length; i++) {
                    // Each selected entry is cast to FTP.Host, relying on the model's host list
                    // holding those objects.
                    hosts[i] = (FTP.Host) values[i];
                }
                // Deletion goes through a static model method rather than this panel's model
                // instance.
                FTPClientModel.deleteHosts(hosts);
            }
        }
    }


    //-------------------------------------------------------------------------
    //---- ACTION IMPLEMENTATIONS ---------------------------------------------
    //-------------------------------------------------------------------------


    public void setupActions(iiiactionmanager actionMgr)
    {
        // Builds the File menu with the connect, transfer and navigation actions, and the View
        // menu with the console toggle.
        String menuName = iiiactionmanager.FILE_MENU;
        actionMgr.createMenu(menuName);
        actionMgr.add(menuName, getConnectAction(), false);
        actionMgr.add(menuName, getDisconnectAction(), false);
        actionMgr.add(menuName, getGetAction(), false);
        actionMgr.add(menuName, getPutAction(), false);

        // Host deletion is offered only when the model allows editing hosts.
        if (m_model.isHostEditable()) {
            actionMgr.add(menuName, getDeleteHostsAction(), false);
        }

        actionMgr.add(menuName, getLocalUpAction(), false);
        actionMgr.add(menuName, getLocalHomeAction(), false);
        actionMgr.add(menuName, getRemoteUpAction(), false);
        actionMgr.add(menuName, getRemoteHomeAction(), false);

        menuName = iiiactionmanager.VIEW_MENU;
        actionMgr.createMenu(menuName);
        actionMgr.addCheckboxAndSetSelection(menuName, getViewConsoleAction(), true, false);

    } // setupActions()



    public void removeActions(iiiactionmanager actionMgr)
    {
        // Only actions that have been created are removed, so this is harmless before
        // setupActions.
        if (m_connectActn != null) {
            actionMgr.remove(m_connectActn);
        }
        if (m_disconnectActn != null) {
            actionMgr.remove(m_disconnectActn);
        }
        if (m_getActn != null) {
            actionMgr.remove(m_getActn);
        }
        if (m_putActn != null) {
            actionMgr.remove(m_putActn);
        }
        if (m_deleteHostsActn != null) {
            actionMgr.remove(m_deleteHostsActn);
        }
        if (m_viewConsoleActn != null) {
            actionMgr.remove(m_viewConsoleActn);
        }
        if (m_localUpActn != null) {
            actionMgr.remove(m_localUpActn);
        }
        if (m_localHomeActn != null) {
            actionMgr.remove(m_localHomeActn);
        }
        if (m_remoteUpActn != null) {
            actionMgr.remove(m_remoteUpActn);
        }
        if (m_remoteHomeActn != null) {
            actionMgr.remove(m_remoteHomeActn);
        }
    } // removeActions()


    private NamedAction getConnectAction()
    {
        if (m_connectActn == null) {
            m_connectActn = new iiiaction(ACTN_CONNECT, "&Connect") {
                    public void actionPerformed(ActionEvent e) {
                        // Each Connect starts with an empty console and buffer.
                        JTextArea console = getConsole();
                        console.setText("");
                        m_sbConsoleMessages.setLength(0);
                        connect();
                    }
                };
            // Initial state only; updateEnabled keeps it current afterwards.
            m_connectActn.setEnabled(!m_model.isConnected());
        }
        return m_connectActn;
    } // getConnectAction()


    private NamedAction getDisconnectAction()
    {
        if (m_disconnectActn == null) {
            m_disconnectActn = new iiiaction(ACTN_DISCONNECT, "&Disconnect") {
                    public void actionPerformed(ActionEvent e) {
                        disconnect();
                    }
                };
            m_disconnectActn.setEnabled(m_model.isConnected());
        }
        return m_disconnectActn;
    } // getDisconnectAction()


    private NamedAction getGetAction()
    {
        if (m_getActn == null) {
            m_getActn = new iiiaction(ACTN_GET, "&Get") {
                    public void actionPerformed(ActionEvent e) {
                        transferFiles(FTP.GET);
                    }
                };
            m_getActn.putValue(Action.SMALL_ICON, new ArrowIcon(true));
            // Initially enabled by permission alone; updateEnabled later also requires a
            // connection.
            m_getActn.setEnabled(m_model.isTransferAllowed(FTP.GET));
        }
        return m_getActn;
    } // getGetAction()

    private JButton getRemoteFilenameButton()
    {
        if(m_remoteFilenameButton == null)
            {
                m_remoteFilenameButton = computil.getJButton("Rem&ote Filename");
            }
        return m_remoteFilenameButton;
    }
    private AbstractAction getGetFieldAction()
    {
        if(m_getFieldActn == null)
        {
            // Treats the typed text first as a directory, then as a path to a file to get.
            m_getFieldActn = new AbstractAction() {
                public void actionPerformed(ActionEvent e)
                    {
                        String path = getRemoteFileTextField().getText();
                        // An empty field does nothing.
                        if(path.length() == 0) return;

                        // If the whole text is a directory, change to it and clear the field.
                        boolean r = changeRemoteDir(new FTP.File(path, true, ""));
                        if(r)
                            {
                                getRemoteFileTextField().setText("");
                                return;
                            }
                        //The directory change failed. (See above)
                        //so now get the filename, and
                        // change the remote dir to the new label
                        //and transfer the remote file.
                        int i = path.lastIndexOf("/");
                        // Otherwise split at the last slash: change to the directory part,
                        // resolved against the current remote dir, and leave just the file name in
                        // the field; for "pub/docs/readme.txt" that is "pub/docs", then a GET of
                        // "readme.txt".
                        if (i != -1)
                            {
                            String dir = path.substring(0, i);
                            String remoteDir = m_model.getRemoteDir();
                            //now change to dir.
                            r = changeRemoteDir(new FTP.File(dir, true, remoteDir));
                            if(r)
                                {
                                String name = path.substring(i+1);
                                getRemoteFileTextField().setText(name);
                                }
                            else
                                {
                                return;
                                }
                            }
                        // With no slash i is -1 and the whole text is the name; a trailing slash
                        // leaves an empty name and stops here.
                        String name = path.substring(i+1);
                        if(name.length() == 0) return;
                        transferFiles(FTP.GET, new FTP.File[] {new FTP.File(name)});
                        
                    }
            };
        }
        return m_getFieldActn;
    }
    private NamedAction getPutAction()
    {
        if (m_putActn == null) {
            m_putActn = new iiiaction(ACTN_PUT, "&Put") {
                    public void actionPerformed(ActionEvent e) {
                        transferFiles(FTP.PUT);
                    }
                };
            m_putActn.putValue(Action.SMALL_ICON, new ArrowIcon(false));
            // Initially enabled by permission alone; updateEnabled later also requires a
            // connection.
            m_putActn.setEnabled(m_model.isTransferAllowed(FTP.PUT));
        }
        return m_putActn;
    } // getPutAction()


    private NamedAction getDeleteHostsAction()
    {
        if (m_deleteHostsActn == null) {
            m_deleteHostsActn = new iiiaction(ACTN_DELETE_HOSTS, "D&elete Host(s)") {
                    public void actionPerformed(ActionEvent e) {
                        deleteHosts();
                    }
                };
        }
        return m_deleteHostsActn;
    } // getDeleteHostsAction()


    private NamedAction getViewConsoleAction()
    {
        if (m_viewConsoleActn == null) {
            m_viewConsoleActn = new iiiaction(ACTN_VIEW_CONSOLE, "C&onsole") {
                    public void actionPerformed(ActionEvent e) {
                        // Before pack() there is no split pane and the toggle does nothing.
                        if (m_splitPane == null) {
                            return;
                        }
                        Component c = m_splitPane.getBottomComponent();
                        // An empty bottom gets the console panel; an existing one is removed, so
                        // each call flips visibility.
                        if (c == null) {
                            if(m_bottomComponent != null) {
                                m_splitPane.setBottomComponent(m_bottomComponent);
                            }
                        } else {
                            m_splitPane.remove(c);
                        }
                    }

                };
        }
        return m_viewConsoleActn;
    } // getViewConsoleAction()


    private NamedAction getLocalUpAction()
    {
        if (m_localUpActn == null) {
            String nm = "L&ocal Up Dir";
            m_localUpActn = new iiiaction(ACTN_LOCAL_UP, nm,nm,"Navigate up one directory") {
                public void actionPerformed(ActionEvent e) {
                    // The local and remote up actions both navigate using the model's getUpDir
                    // value.
                    changeLocalDir(m_model.getUpDir());
                }
            };
            // The Metal icon is copied into an ImageIcon through getImageIconFromIcon.
            m_localUpActn.putValue(Action.SMALL_ICON, getImageIconFromIcon(this, MetalIconFactory.getFileChooserUpFolderIcon()));
        }
        return m_localUpActn;
    } // getLocalUpAction()


    private NamedAction getLocalHomeAction()
    {
        if (m_localHomeActn == null) {
            String nm = "Loc&al Home Dir";
            m_localHomeActn = new iiiaction(ACTN_LOCAL_HOME,nm,nm,"Change to the home directory") {
                public void actionPerformed(ActionEvent e) {
                    // Home navigation uses the model's local home directory.
                    changeLocalDir(m_model.getLocalHomeDir());
                }
            };
            m_localHomeActn.putValue(Action.SMALL_ICON, getImageIconFromIcon(this, MetalIconFactory.getFileChooserHomeFolderIcon()));
        }
        return m_localHomeActn;

    }


    private NamedAction getRemoteUpAction()
    {
        if (m_remoteUpActn == null) {
            String nm = "&Remote Up Dir";
            m_remoteUpActn = new iiiaction(ACTN_REMOTE_UP, nm, nm,"Navigate up one directory") {
                public void actionPerformed(ActionEvent e) {
                    changeRemoteDir(m_model.getUpDir());
                }
            };
            m_remoteUpActn.putValue(Action.SMALL_ICON, getImageIconFromIcon(this, MetalIconFactory.getFileChooserUpFolderIcon()));
        }
        return m_remoteUpActn;
    } // getRemoteUpAction()


    private NamedAction getRemoteHomeAction()
    {
        if (m_remoteHomeActn == null) {
            String nm = "Remote &Home Dir";
            m_remoteHomeActn = new iiiaction(ACTN_REMOTE_HOME, nm, nm,"Change to the home directory") {
                public void actionPerformed(ActionEvent e) {
                    // Home navigation uses the model's remote home directory.
                    changeRemoteDir(m_model.getRemoteHomeDir());
                }
            };
            m_remoteHomeActn.putValue(Action.SMALL_ICON, getImageIconFromIcon(this, MetalIconFactory.getFileChooserHomeFolderIcon()));
        }
        return m_remoteHomeActn;

    }


    public static ImageIcon getImageIconFromIcon(Component c, Icon icon)
    {
	// Paints the icon into an ABGR image of its own size and wraps the result, giving a fixed
	// ImageIcon; c is passed to the icon's paint call.
	BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
	Graphics graphics = image.createGraphics();
	icon.paintIcon(c, graphics, 0, 0);
	return new ImageIcon(image);
    }

    public void appendToConsole(FTP.ConsoleEvent e)
    {
        JTextArea console = getConsole();
        // The buffer grows until the next Connect and the whole text is set again on each append.
        m_sbConsoleMessages.append(e.getLines());
        console.setText(m_sbConsoleMessages.toString());
    }

} // class FTPClient
