/*
 * Provides a Swing panel for downloading an acknowledgements file over FTP, previewing its
 * contents and then processing it into the database. pack() reads the settings from the protocol
 * object, then builds the panel: Download and Process buttons sit above a two-tab pane of tables,
 * Preview and Processed, and authorization is applied last. Download opens an FTP dialog. When a
 * file arrives, the FTP listener stores its full path in the shared Options object and loads the
 * Preview table. Process then loads the Processed table from the same Options in process mode,
 * clears the filename and disables itself. View and Print menu actions act on whichever tab is
 * selected, and a double-click or Enter on a row opens that order's record.
 */
package com.taltalix.acq.acknowledgements;

import com.taltalix.BasicTableColumn;
import com.taltalix.NamedAction;
import com.taltalix.ShowRecord;
import com.taltalix.SierraTabPanel;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPClient;
import com.taltalix.ftp.FTPClientModel;
import com.taltalix.ftp.ShowFTPClient;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.iiitabpane;
import com.taltalix.milpayprotocol;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.statusbar;
import com.taltalix.table.MultilineTableHeaderRenderer;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

/**
 * Most fields are filled in pack() and setupActions(). Several methods check the action fields for
 * null because setupActions may not have run, or may have been given a null manager.
 */
public class Acknowledgements extends iiipanel {
    private static final String EVENT_TYPE = "Acknowledgements";
    private static final String BLANK_PANEL = "blank_panel";
    private static final String TRANSFER_PANEL = "transfer_panel";
    private static final String TAB_PANEL = "tab_panel";
    private static final String PREVIEW_TAB = "Preview";
    private static final String PROCESSED_TAB = "Processed";
    /**
     * These indices match the order in which createTabbedPanel adds the tabs: Preview first, then
     * Processed.
     */
    private static final int PREVIEW_TAB_INDEX = 0;
    private static final int PROCESSED_TAB_INDEX = 1;

    private static final String FTPWIDGETNAME = "Status Reports FTP";
    /**
     * The two request names are carried only through the Mode constants PREVIEW and PROCESS, which
     * are passed to the table models' loadAcks.
     */
    private static final String ACK_PROCESS = "ack_process_request";
    private static final String ACK_PREVIEW = "ack_preview_request";
    /**
     * The same id is used to create the view action and to remove it in removeActions. The print
     * action uses the literal "PrintTable" in both places.
     */
    private static final String ACTN_VIEW = "ViewOrder";
    private iiiactionmanager    m_ActionManager;
    private milstring           m_String;   
    private iiitabpane          m_TabbedPanel;
    private CardLayout          m_CardLayout;
    private iiipanel            m_BlankPanel;
    private iiipanel            m_FileTransferPanel;
    private JPanel              m_MainPanel;
    private FTPClientModel      m_FTPModel;
    FTPClientModel.Listener m_FTPListener;
    private FTPClientPanel      m_FTPClient;
    private JButton             m_CloseFTPButton;
    private NamedAction         m_ViewAction;  
    private NamedAction         m_PrintAction;  
    private JButton             m_DownloadButton;
    private JButton             m_ProcessButton;
    private iiitabpane          m_TabbedPane;
    private JLabel              m_ProcessedLabel;
    private JLabel              m_PreviewLabel;
    private AckTable       m_PreviewTable;
    private AckTable       m_ProcessedTable;
    private AckTableModel  m_PreviewTableModel;
    private AckTableModel  m_ProcessedTableModel;
    private RowSelectionListener m_PreviewRSL;
    private RowSelectionListener m_ProcessedRSL;
    private Options             m_Options;
    private ShowRecord          m_RecordView;
   
    @Override
    public void pack() {
        m_String = milstring.getInstance();
        
        retrieveEO();
        initializePanels();
        setAuthorization();
    }
    
    private void retrieveEO() {
        // The map's values are read as Strings under the keys "directory", "varfld", "blanketpo"
        // and "delete". A missing key leaves the matching setting null.
        Map optionsMap = milpayprotocol.getInstance().getAcknowledgementsOptions();
        
        // With no options map, the options are built as from an empty map.
        if (optionsMap == null) optionsMap = new HashMap();
        String downloadDir = (String) optionsMap.get("directory");
        String fieldTag = (String) optionsMap.get("varfld"); 
        String blanketpo = (String) optionsMap.get("blanketpo");
        String deleteAfter = (String) optionsMap.get("delete");
        // The Options constructor sets deletion to true, but the next line overrides it. Only the
        // exact lowercase string "true" turns deletion on, so a missing key or "TRUE" turns it
        // off.
        m_Options = new Options(downloadDir, fieldTag, blanketpo);
        String tabs = (String) optionsMap.get("tabs");
        m_Options.setDeleteAfterProcess(deleteAfter != null && deleteAfter.equals("true"));
        debug("Options:" + m_Options.toString());
    }
   
    private void initializePanels() {
        // Two cards are registered, a blank one and the main one. Both here and in requestFocus,
        // only the main card is shown.
        m_CardLayout = new CardLayout();
        this.setLayout(m_CardLayout);
        
        m_BlankPanel = new iiipanel();
        createAckMainPanel();
        
        add(m_BlankPanel, BLANK_PANEL);
        add(m_MainPanel, TRANSFER_PANEL);
        m_CardLayout.show(this, TRANSFER_PANEL);
    }
    
    private void createAckMainPanel() {
        m_MainPanel = new JPanel();
        m_MainPanel.setLayout(new BorderLayout());
       
        // The transfer panel ends up in NORTH and the tabs in CENTER of the main panel, because
        // adding a component to a second container takes it out of the first.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setDividerSize(50);
        
        createFileTransferPanel();
        splitPane.setTopComponent(m_FileTransferPanel);
        m_MainPanel.add(m_FileTransferPanel, BorderLayout.NORTH);
        
        createTabbedPanel();
        splitPane.setBottomComponent(m_TabbedPanel);
        m_MainPanel.add(m_TabbedPanel, BorderLayout.CENTER);
    }

    /**
     * Download starts enabled and Process starts disabled. Process becomes usable only after a
     * preview load succeeds in FTPListener.
     */
    private void createFileTransferPanel() {
        m_FileTransferPanel = new iiipanel();
        m_FileTransferPanel.setLayout(new BorderLayout());
        m_FileTransferPanel.setBorder(BorderFactory.createEtchedBorder());

        iiipanel panel = new iiipanel();
               
        ConnectionListener cl = new ConnectionListener();
        m_DownloadButton = computil.getJButton("&Download");
        m_DownloadButton.addActionListener(cl);
        m_DownloadButton.setEnabled(true);
        panel.add(m_DownloadButton, BorderLayout.WEST);
        
        ProcessListener pl = new ProcessListener();
        m_ProcessButton = computil.getJButton("P&rocess");
        m_ProcessButton.addActionListener(pl);
        m_ProcessButton.setEnabled(false);
        panel.add(m_ProcessButton, BorderLayout.EAST);

        m_FileTransferPanel.add(panel); 
    }

    private void createTabbedPanel() {
        m_TabbedPanel = new iiitabpane();
        // Switching tabs clears the status bar and recomputes whether View and Print are enabled
        // for the newly selected tab's table.
        m_TabbedPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                debug("ChangeListener: got statechanged event");
                setStatusBarText("");
                updateState();
            }
        });

        // Both models get the same Options instance, so the filename set by FTPListener is seen by
        // the preview load and by the later process load.
        m_PreviewTableModel = new AckTableModel(m_Options);
        m_PreviewTable = new AckTable(m_PreviewTableModel);
        // Each listener is bound to one table and model pair. The listeners are attached to the
        // tables by addListeners below.
        m_PreviewRSL = new RowSelectionListener(m_PreviewTable, m_PreviewTableModel);
        JScrollPane previewScrollPane = new JScrollPane(m_PreviewTable);

        String previewLabelLong = m_String.getString("Unprocessed contents of download");
        SierraTabPanel previewPane = new SierraTabPanel(null, previewScrollPane);
        previewPane.setContentTitle(previewLabelLong);
        m_TabbedPanel.addTab(m_String.getString(PREVIEW_TAB), null, previewPane, "");
           
        m_ProcessedTableModel = new AckTableModel(m_Options);
        m_ProcessedTable = new AckTable(m_ProcessedTableModel);
        m_ProcessedRSL = new RowSelectionListener(m_ProcessedTable, m_ProcessedTableModel);
        JScrollPane processedScrollPane = new JScrollPane(m_ProcessedTable);

        String processedLabelLong = m_String.getString("Data added to database");       
        SierraTabPanel processedPane = new SierraTabPanel(null, processedScrollPane);
        processedPane.setContentTitle(processedLabelLong);
        m_TabbedPanel.addTab(m_String.getString(PROCESSED_TAB), null, processedPane, "");
        
        // The Processed tab stays disabled until a successful process run enables it in
        // ProcessListener. resetState disables it again.
        m_TabbedPanel.setEnabledAt(PREVIEW_TAB_INDEX, true); 
        m_TabbedPanel.setEnabledAt(PROCESSED_TAB_INDEX, false); 
        // addListeners must come after both row-selection listeners are created, because it
        // attaches them to the tables.
        addListeners();
        clearPanelData();
    }

    @Override
    public void requestFocus() {
        m_FileTransferPanel.requestFocus();
        m_CardLayout.show(this, TRANSFER_PANEL);
    }
    
    /**
     * Returns true unconditionally, so this panel never blocks closing.
     */
    public boolean quit() {
       return true;
    }
    
    @Override
    public void setAuthorization() {
       final user currentUser = user.getCurrentUser();
       final boolean authorized = 
          currentUser.hasAuthorization( 421 );
       
       clearTables();    
       if (m_ViewAction != null) {
          m_ViewAction.setEnabled(false);
       }
       if (m_PrintAction != null) {
          m_PrintAction.setEnabled(false);
       }            
       if (!authorized) {
          debug("User does not have acknowledgement authorization");
          clearTables();          
          m_DownloadButton.setEnabled(false);
          m_ProcessButton.setEnabled(false);
          m_PreviewTable.setEnabled(false);
          m_ProcessedTable.setEnabled(false);
      } else {
         debug("User has acknowledgement authorization");
         m_ProcessButton.setEnabled(false);
         m_PreviewTable.setEnabled(true);
         m_ProcessedTable.setEnabled(true);   
         m_DownloadButton.setEnabled(true);
      }
   }
   
    /**
     * Only authorization is re-applied here. The options map is not read again, so m_Options keeps
     * the values from pack.
     */
    public void updateOptions() {
       setAuthorization();
    }   
    
    /**
     * The final setAuthorization call can override the Download enablement set a few lines above:
     * for an unauthorized user, Download ends up disabled.
     */
    private void resetState() {
        clearPanelData();
        m_DownloadButton.setEnabled(true);
        m_ProcessButton.setEnabled(false);
        m_TabbedPanel.setEnabledAt(PREVIEW_TAB_INDEX, true);
        m_TabbedPanel.setEnabledAt(PROCESSED_TAB_INDEX, false);
        m_TabbedPanel.setSelectedIndex(PREVIEW_TAB_INDEX);
        setAuthorization();
    }

    public void setupActions(iiiactionmanager actionMgr) {
        // With a null manager nothing is created, and m_ViewAction and m_PrintAction stay null.
        if (actionMgr != null) {
            m_ActionManager = actionMgr;      
            actionMgr.createMenu("&Tools");
            addViewAction();
            addPrintAction();
        }
    }
    
    /**
     * View and Print are enabled only when the selected tab's table has rows. For example, a
     * Preview table holding 3 rows enables both, while an empty Processed tab disables both. Only
     * m_ViewAction is null-checked, since setupActions creates both actions together. If no tab is
     * selected, the else branch falls back to the Processed table.
     */
    private void updateState() {
        debug("updating state");
        
        if ((getCurrentTable() == m_PreviewTable) && (m_ViewAction != null)) {
            m_ViewAction.setEnabled(m_PreviewTable.getRowCount() > 0);
            m_PrintAction.setEnabled(m_PreviewTable.getRowCount() > 0);
        } else if (m_ViewAction != null) {
            m_ViewAction.setEnabled(m_ProcessedTable.getRowCount() > 0);
            m_PrintAction.setEnabled(m_ProcessedTable.getRowCount() > 0);
        }
    }   

    private AckTable getCurrentTable() {
        // Any index other than the two tab indices, such as no selection, yields null.
        // getCurrentModel below follows the same rule.
        if (m_TabbedPanel.getSelectedIndex() == PREVIEW_TAB_INDEX) {
            return m_PreviewTable;
       } else if (m_TabbedPanel.getSelectedIndex() == PROCESSED_TAB_INDEX) {
            return m_ProcessedTable;
       } else {
            return null;
       }
    }
    
    private AckTableModel getCurrentModel() {
        if (m_TabbedPanel.getSelectedIndex() == PREVIEW_TAB_INDEX) {
            return m_PreviewTableModel;
       } else if (m_TabbedPanel.getSelectedIndex() == PROCESSED_TAB_INDEX) {
            return m_ProcessedTableModel;
       } else {
            return null;
       }
    }
   
    /**
     * The table is wrapped in a PrintDoc and sent to the standard printer.
     */
    private void print(AckTable table) {       
        PrintDoc doc = new PrintDoc(table);
        milprinter.getStandardPrinter().print(doc);
    }
    
    private void showOrder(AckTable table, AckTableModel model) {
        // A selected row of -1 means no selection, and the method then does nothing. Otherwise the
        // order number is read from the model's "record" column at that row.
        int row =  table.getSelectedRow();
        
        debug("showOrder: row selected: [" + row + "]");
        if (row > -1) {
            String sRecNum = (String) model.getValueAt(row, model.findColumn("record"));
        
            debug("showOrder: recnum selected: [" + sRecNum + "]");
        
            RecordID recID = null;
       
            // A failed ID parse is only logged. recID stays null and the overloaded showOrder
            // returns without opening anything.
            try {
                recID = RecordID.Utils.createID(null, sRecNum, true, true);
            } catch (Exception e) {
                debug("showOrder: exception while loading record " + sRecNum);
            }
            showOrder(recID);
        }
    }
    
    private void showOrder(RecordID recID) {
        if (recID == null) return;
        
        // The ShowRecord dialog is created on first use and then reused for every later view.
        if (m_RecordView == null) {
            m_RecordView = new ShowRecord();
        }
        
        debug("RecordID selected: [" + recID + "]");
                               
        // The record is opened read-only and cast to OrderRecord before it is shown in the dialog
        // titled "Acknowledgements".
        OrderRecord orec = (OrderRecord) RecordManager.Utils
            .openRecord(this, recID, RecordOp.READ);  

        m_RecordView.showDialog(this, orec, m_String.getString("Acknowledgements")); 
    }
    
    private void addViewAction() {
       m_ViewAction = new iiiaction(ACTN_VIEW, "&View", "View", 
                                 "View Order", "view_record.png") {
           public void actionPerformed(ActionEvent e) {
                showOrder(getCurrentTable(), getCurrentModel());
            }
         };
         // The action starts disabled and updateState enables it when the current table has rows.
         // Ctrl+V is its accelerator.
         m_ViewAction.setEnabled(false);
         m_ViewAction.putValue(NamedAction.ACCELERATOR_KEY, 
                KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));   
         m_ActionManager.add("&Tools", m_ViewAction, true);
    }
    
    private void addPrintAction() {
       m_PrintAction = new iiiaction("PrintTable", 
            "&Print", "Print", "Print Acknowledgement", "print.png") {
            public void actionPerformed(ActionEvent e) {
                print(getCurrentTable());
            }
        };
        // Like View, Print starts disabled and is enabled by updateState. Ctrl+P is its
        // accelerator.
        m_PrintAction.setEnabled(false);
        m_PrintAction.putValue(NamedAction.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        m_ActionManager.add("&Tools", m_PrintAction, true);
    }
    

    public void removeActions(iiiactionmanager actionMgr) {
        if (actionMgr != null) {
            // The ids removed here must match the ones used in addViewAction and addPrintAction:
            // ACTN_VIEW and "PrintTable".
            actionMgr.removeMenu("&Tools");
            actionMgr.remove(ACTN_VIEW);
            actionMgr.remove("PrintTable");
        }
    }

    /**
     * A table of acknowledgement rows with single-row selection, no cell or column selection,
     * fixed column order, and a pinned narrow first column.
     */
    private class AckTable extends miltable {
        private int NUMBER_COLUMN_INDEX = 0;
        
        public AckTable(miltablemodel tm) {
            super(tm);
            this.setCellSelectionEnabled(false);
            this.setColumnSelectionAllowed(false);
            this.setRowSelectionAllowed(true);
            setNumberColumn();
            setupHeaderRenderer();
            enableThisTooltips(true);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            
        }

        /**
         * The header height comes from Options (36 pixels). One multiline renderer is shared by
         * every column present when the table is built.
         */
        private void setupHeaderRenderer() {
            TableColumnModel colModel = getColumnModel();
            Dimension dim = getTableHeader().getPreferredSize();
            dim.height = m_Options.getHeaderHeight();
            getTableHeader().setPreferredSize(dim);
            
            getTableHeader().setReorderingAllowed(false);
            MultilineTableHeaderRenderer multiRenderer = new
                MultilineTableHeaderRenderer();
            for (int i = 0; i < colModel.getColumnCount(); i++) {
                colModel.getColumn(i).setHeaderRenderer(multiRenderer);
            }
        }
           
        /**
         * Pins the first column to exactly 30 pixels. The listeners call this again after each
         * preview or process load. The cast requires the column model to hold BasicTableColumn
         * instances; any other column type throws ClassCastException.
         */
        private void setNumberColumn() {
            TableColumnModel model = getColumnModel();
            BasicTableColumn tc = (BasicTableColumn) 
                model.getColumn(NUMBER_COLUMN_INDEX); 
            tc.setMaxWidth(30);
            tc.setMinWidth(30);
            sizeColumnsToFit(miltable.AUTO_RESIZE_LAST_COLUMN);
        }
    }

    /**
     * Opens the selected row's order on a double-click or on Enter. The two key methods that do
     * nothing exist only to satisfy KeyListener.
     */
    private class RowSelectionListener extends MouseAdapter implements KeyListener {
        private AckTable m_Table;
        private AckTableModel m_Model;
        
        public RowSelectionListener(AckTable table, AckTableModel model) {
            m_Table = table;
            m_Model = model;
        }
        
        public void mousePressed(MouseEvent e) {
            // The check is on click count, so the second press of a double-click opens the order,
            // and so does each later press of a rapid multiple click.
            if (e.getClickCount() >= 2) {
                showOrder(m_Table, m_Model);                
            }
        }
        
        public void keyPressed(KeyEvent e) {
        }
        
        public void keyTyped(KeyEvent e) {
        }
        
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                e.consume();
                showOrder(m_Table, m_Model);
            }
        }
    }
    
    private void setStatusBarText(String msg) {
        statusbar sbar = statusbar.getStatusBar(this); 
        
        // A null message is treated as empty. If no status bar is found for this panel, nothing
        // happens.
        if ( msg == null ) {
            msg = "";
        }
        if ( sbar != null ) {
         sbar.clearAll();
            sbar.setStateTray(null);
            sbar.setMessageTray("");
            sbar.setMessageTray( msg );         
        }
    }
    
    private void addListeners() {
        debug("adding table listeners");
        // Checking only the Processed listener is enough, because createTabbedPanel creates both
        // row listeners together.
        if (m_ProcessedRSL != null) {
           m_ProcessedTable.addKeyListener(m_ProcessedRSL);
           m_ProcessedTable.addMouseListener(m_ProcessedRSL);
           m_PreviewTable.addKeyListener(m_PreviewRSL);
           m_PreviewTable.addMouseListener(m_PreviewRSL);
        }
    }

    /**
     * Detaches the same four listeners that addListeners attached.
     */
    private void removeListeners() {
        debug("removing table listeners");
        if (m_ProcessedRSL != null) {
           m_ProcessedTable.removeKeyListener(m_ProcessedRSL);
           m_ProcessedTable.removeMouseListener(m_ProcessedRSL);
           m_PreviewTable.removeKeyListener(m_PreviewRSL);
           m_PreviewTable.removeMouseListener(m_PreviewRSL);
        }
    }

    private class ConnectionListener implements ActionListener {
        /**
         * Disables both buttons, switches to the Preview tab, empties the tables and status bar,
         * and then opens the FTP dialog. Download is re-enabled in FTPClientPanel.closingDialog.
         */
        public void actionPerformed(ActionEvent e) {
            m_DownloadButton.setEnabled(false);
            m_ProcessButton.setEnabled(false);
            m_TabbedPanel.setSelectedIndex(PREVIEW_TAB_INDEX);

            busyCursor();

            clearPanelData();
            setStatusBarText(null);
            updateState();
            initializeFTPClient();
            unbusyCursor();
        }
    }
    
    private void clearPanelData() {
        clearTables();
    }
    
    private void clearTables() {
        clearPreviewTable();
        clearProcessedTable();
    }
    
    private void clearPreviewTable() {
        if (m_PreviewTableModel != null) {
            m_PreviewTableModel.clear();
        } else {
            debug("preview table model is null.");
        }
    }
    
    private void clearProcessedTable() {
        if (m_ProcessedTableModel != null) {
            m_ProcessedTableModel.clear();
        } else {
            debug("processed table model is null.");
        }
    }
    
    /**
     * Configures an FTP session: it starts in the options directory, the local side cannot be
     * navigated, uploads (PUT) are not allowed, ASCII is the default transfer type, and only the
     * remote view is shown.
     */
    private void initializeFTPClient() {
        FTPClientModel m_FTPModel = new FTPClientModel();
        m_FTPListener = new FTPListener();
        m_FTPModel.addListener(m_FTPListener);
        m_FTPModel.setStartLocalDir(m_Options.getDirectory());
        m_FTPModel.setLocalNavigable(false);
        m_FTPModel.setTransferAllowed(FTP.PUT, false);
        m_FTPModel.setDefaultTransferType(FTP.TransferType.ASCII);
        
      
        FTPClientPanel m_FTPClient = new FTPClientPanel(FTPWIDGETNAME, m_FTPModel,
                FTPClient.View.REMOTEONLY);
        m_FTPClient.show(this,"FTP",true);
    }
    
    public class FTPClientPanel extends ShowFTPClient {
        public FTPClientPanel(String title, FTPClientModel model, FTPClient.View view) {
            super(title, model, view);
        }
        
        /**
         * Re-enables Download whenever the dialog closes, whether or not a file was transferred.
         */
        @Override
        public void closingDialog() {
            debug("FTPClientPanel: closingDialog()");
            m_DownloadButton.setEnabled(true);
            m_FTPModel = null;
            m_FTPClient = null;
        }
    }

    /**
     * Of the listener callbacks, only filesTransferred does anything. It loads the first
     * transferred file into the Preview table.
     */
    private class FTPListener implements FTPClientModel.Listener {
        public void connectionOpened(FTPClientModel model) {}
    
        public void connectionClosed(FTPClientModel model) {}
    
        public void localDirChanged(FTPClientModel model, String sDir) {}
    
        public void remoteDirChanged(FTPClientModel model, String sDir) {}

        /** Only the first transferred file is used. */
        public void filesTransferred(FTPClientModel model, FTP.Direction direction,
                                    FTP.FilePair[] files)
        {
            // Only the first pair is used, so an empty array makes this line throw.
            FTP.FilePair fp = files[0]; 
            FTP.File f = fp.getLocalFile();
            String baseFilename  = f.getName();
            
            // add full path to filename here so we can process preview table        
            m_Options.setFilename(m_Options.getDirectory() + "/" + baseFilename);   
            
            if (baseFilename != null) {
                busyCursor();    
                debug("FTPListener received: " + m_Options.getFilename());
                // On success, Process is enabled and the first row is selected, so View works at
                // once. On failure, Process stays disabled.
                if (m_PreviewTableModel.loadAcks(m_Options, Mode.PREVIEW)) {
                    m_ProcessButton.setEnabled(true);
                    m_PreviewTable.setNumberColumn();
                    if (m_PreviewTable.getRowCount() > 0) {
                        m_PreviewTable.setRowSelectionInterval(0,0);
                    }
                } else {
                    m_ProcessButton.setEnabled(false);
                    debug("FTPListener: error returned attempting preview acks");
                }
                unbusyCursor();
            } else {
                debug("FTPListener: received null filename error");
            }
            // This runs on both paths, so View and Print reflect whatever the Preview table now
            // holds.
            updateState();
       }
    }
    
    private class ProcessListener implements ActionListener {
        /**
         * Requires the filename stored by FTPListener. On success, the Processed tab is enabled
         * and selected, a status message is shown, and the preview is cleared. On either outcome,
         * the filename is cleared and Process is disabled, so the same file cannot be processed
         * again without a new download.
         */
        public void actionPerformed(ActionEvent e) {
            if (m_Options.getFilename() != null) {
                busyCursor();
               
                if (m_ProcessedTableModel.loadAcks(m_Options, Mode.PROCESS)) {
                    m_TabbedPanel.setEnabledAt(PROCESSED_TAB_INDEX, true);
                    m_TabbedPanel.setSelectedIndex(PROCESSED_TAB_INDEX);
                    setStatusBarText(m_String.getString("Acknowledgements processed successfully."));
                    clearPreviewTable();
                    m_ProcessedTable.setNumberColumn();
                    updateState();
                } else {
                   setStatusBarText(m_String.getString("Failed to process acknowledgements."));
                }
                m_Options.setFilename(null);                
                m_ProcessButton.setEnabled(false);
                unbusyCursor();
            } else {
               debug("ProcessListener received null filename");
            }
        }
    }
    
    /**
     * Works like an enum with exactly two instances. Its constructor is private, so PREVIEW and
     * PROCESS are the only Mode values, each carrying its request name.
     */
    public static class Mode {
        private String m_sProtocolName;
        
        private Mode(String protocolName) {
            m_sProtocolName = protocolName;
        }
        
        public String getProtocol() {
            return m_sProtocolName;
        }
        
        public final static Mode PREVIEW = new Mode(ACK_PREVIEW);
        public final static Mode PROCESS = new Mode(ACK_PROCESS);
    }
    
    /**
     * Settings shared by both table models. The filename is set after a download and cleared after
     * processing, while the directory and tags come from the options map read in pack.
     */
    public class Options {
        private String m_Filename;
        private String m_Directory;
        private String m_Tag;
        private String m_BlanketPOTag;
        /**
         * The header height in pixels that AckTable applies to its table header.
         */
        private int HEADER_HEIGHT = 36;
        private boolean m_bDeleteFile;
        
        public Options(String directory, String tag, String blanketPOTag) {
            m_bDeleteFile = true;
            m_Directory = directory;
            m_Tag = tag;
            m_BlanketPOTag = blanketPOTag;
        }
        
        public int getHeaderHeight() {
            return HEADER_HEIGHT;
        }
        
        public String getDirectory() {
            return m_Directory;
        }
        
        public String getTag() {
            return m_Tag;
        }                

        public String getBlanketPOTag() {
            return m_BlanketPOTag;
        }
                
        public String getFilename() {
            return m_Filename;
        }
        
        /**
         * Returns true whenever the "blanketpo" key had any non-null value, including an empty
         * string.
         */
        public boolean hasBlanketPO() {
            return m_BlanketPOTag != null;
        }
        
        public boolean deleteAfterProcess() {
            return m_bDeleteFile;
        }
        
        public void setFilename(String filename) {
            m_Filename = filename;
        }
        
        public void setDirectory(String directory) {
            m_Directory = directory;
        }
        
        public void setDeleteAfterProcess(boolean deleteAfter) {
            m_bDeleteFile = deleteAfter;
        }
        
        @Override
        public String toString() {
            // Produces a multi-line dump that retrieveEO writes to the debug log.
            return "\n\tDirectory: [" + m_Directory + "]" +
                   "\n\tOrder Tag: [" + m_Tag + "]" +
                   "\n\tBlanketPO Tag: [" + m_BlanketPOTag + "]" +
                   "\n\tDelete: [" + m_bDeleteFile + "]" +
                   "\n\tFilename [" + m_Filename + "]";
        }
    }
    
    private void debug(String msg) {
        // Sends each message to iiilog tagged with EVENT_TYPE.
        iiilog.sysprint_abbr(this, EVENT_TYPE, msg);
    }

}
