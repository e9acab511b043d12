/*
 * Shows vendor shipments waiting on the apprev server in a selectable table, and lets the user
 * process one or more of them with a chosen vendor, order date, load profile, duplicate check and
 * review file. loadShipments fills the table model and, in the same loops, the parallel
 * m_ApDatNames vector, so a table row index doubles as an index into the shipment file names.
 * Selecting rows turns the option widgets on through valueChanged and enableOptions.
 * gatherAppgetAprameters packs those options into an AppgetParam, which doProcess and
 * doTestProcess pass to processAppMARC. ReceivePanel uploads a local file in chunks or downloads
 * one by FTP, then asks the server to preprocess it. Results reach outside listeners as INVOICE or
 * PROCESS action events; pack must run before rows are selected, since it registers the selection
 * listener.
 */
package com.taltalix.acq.apprev;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.NewRecordModel;
import com.taltalix.ReviewFileChooser;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJFileChooser;
import com.taltalix.VendorSelector;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.editrec;
import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPClient;
import com.taltalix.ftp.FTPClientModel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.jload.JLoadPanel;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.simple.SwingUtils;
import com.taltalix.simple.VendorFieldsWithSuggestion;
import com.taltalix.stacklayout;
import com.taltalix.statusbar;
import com.taltalix.template;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * This panel provides a user interface to process approval data received
 * from a vendor either manually or by an FTP connection.  (Click Get Shipment)
 * <p>
 * The panel consists of both the initial holding table of shipments and
 * a dialog with cards.  The cards provide manual receipt of shipments
 * and FTP connections to vendors.  When a serial or EDI invoice file is
 * received the INVOICE action is fired, otherwise the shipment table is
 * reloaded.
 * <p>
 * A shipment can then be selected from the holding table for processing.
 * After setting the appropriate fields and selecting a profile,
 * the processing is done upon clicking <code>Process</code>, which
 * fires the PROCESS action. (via fireActionEvent)
 */
public class ProcessVendorDataTab extends iiipanel
	implements ActionListener, ListSelectionListener {
    /**
     * Holds the profile display names; the entry at the same index in m_M2bSufx supplies the value
     * sent to the server, so the two must be filled and cleared together.
     */
    private JComboBox m_Profiles;
    /**
     * Holds the second pipe token of each profile entry, looked up by combo index in
     * gatherAppgetAprameters; a null entry there makes the user pick bib and order templates
     * instead.
     */
    private Vector m_M2bSufx;
    /**
     * Only one of this field and m_SW_VendorField is created, chosen by isWebSkin; the other stays
     * null, so every use branches on isWebSkin first.
     */
    private VendorFieldsWithSuggestion m_VendorField;
    private SWFieldEditor m_SW_VendorField;
    private AnyDatefield m_OrderDate;
    private JCheckBox m_CheckDups;
    private JButton m_SelectRevfile;
    private JButton m_Preview;
    private JButton m_ViewShipment;
    private JButton m_GetShipment;
    private JButton m_Process;
    private JTable m_Table;
    private ShipmentTableModel m_Model;
    private ReviewFileChooser m_RevFileChooser;
    /**
     * Id of the chosen review file, or an empty string when none is chosen; loadShipments resets
     * it on every reload.
     */
    private String m_RevFile = "";
    /**
     * Position n holds the file name of table row n, because loadShipments adds both in the same
     * loop order; it is replaced with a new Vector on each reload.
     */
    private Vector m_ApDatNames; // stores shipment file names
    /**
     * Built by gatherAppgetAprameters, cleared at the start of every actionPerformed and again
     * after a successful real process, so getAppParam returns only the set from the latest test
     * run.
     */
    private AppgetParam m_AppParam;
    private AppgetReportTab m_PreviewReportPanel;
    private iiidialog m_PreviewDialog;
    /**
     * Set from the "processed" entry of a successful processAppMARC response.
     */
    private List m_justProcessedInvoices; // Or null for easy check
    private iiiaction m_PrintAction, m_DeleteAction;
    /**
     * Comes from the server's "max_shipments" value, with 7 used when it is absent or not a
     * number; enableOptions disables Get Shipment once the table holds this many rows.
     */
    private int m_MaxShipments;
    /**
     * Starts true; the constructor clears it if any of the book, serial or netli flags is on, or
     * if the EDI invoice flag is off. It therefore stays true only when EDI invoicing is the sole
     * enabled feature, and setEnabled then locks the table.
     */
    private boolean m_bEdiOnly= true;

    /**
     * These strings serve both as action ids in the action manager and as labels for the buttons
     * in the test-process dialog.
     */
    public static final String ACTN_PRINT  = "&Print";
    public static final String ACTN_DELETE = "&Delete";
    /**
     * Value put in the Type column for approval rows; it is looked up through milstring once, when
     * the class loads.
     */
    public static final String APPROVAL_TYPE= milstring.getInstance().getString("Approvals/Firm Order Invoice");
    public static final String NETLIB_TYPE= milstring.getInstance().getString("EBooks");
    /**
     * These four codes are returned by ReceivePanel.getFileType and sent to apprevSaveFile; serial
     * and EDI codes make doGetShipment fire INVOICE instead of reloading.
     */
    public static final String APP_FILETYPE="app";
    public static final String EDI_FILETYPE="edi";
    public static final String SERIAL_FILETYPE="serial";
    public static final String NETLIB_FILETYPE="netli";
    /**
     * Each row vector built in loadShipments must follow this order: column 0 holds the selection
     * Boolean and column 1 the running number, which doPrint skips and keeps respectively.
     */
    public static final String [] COL_HEADERS={
        " ",
        "#",
        milstring.getInstance().getString("Shipment number"),
        milstring.getInstance().getString("Shipment date"),
        milstring.getInstance().getString("Vendor"),
        milstring.getInstance().getString("Type")
    };

    /**
     * Read once per instance; ReceivePanel.pack, getVendor and getDefaultFocusComponent read
     * AppContext.isWebSkin again on their own.
     */
    final boolean isWebSkin= AppContext.isWebSkin();


    public ProcessVendorDataTab() {
        // The four feature flags below decide m_bEdiOnly; each flag is read with false as its
        // default.
        if (EOFactory.getEOBoolean("has_book_vendor", false)) {
            m_bEdiOnly= false;
        }
        if (EOFactory.getEOBoolean("has_serial_vendor", false)) {
            m_bEdiOnly= false;
        }
        if (EOFactory.getEOBoolean("has_netli", false)) {
            m_bEdiOnly= false;
        }
        if (!EOFactory.getEOBoolean("has_edi_invoice", false)) {
            m_bEdiOnly= false;
        }

        // Widgets are created here but laid out only in pack, which must run before the panel is
        // shown.
        m_Profiles= new SierraJComboBox();
        m_M2bSufx= new Vector();
        m_SelectRevfile= computil.getJButton("None");
        m_SelectRevfile.setToolTipText(milstring.getInstance().getString("Review file"));
        m_SelectRevfile.setMnemonic('L');
        m_SelectRevfile.addActionListener(this);
        m_GetShipment= computil.getJButton("&Get Shipment");
        m_GetShipment.addActionListener(this);
        m_Preview= computil.getJButton("&Test Process");
        m_Process= computil.getJButton("&Process");
        m_Preview.addActionListener(this);
        m_Process.addActionListener(this);
        m_ViewShipment= computil.getJButton("View &shipment");
        m_ViewShipment.addActionListener(this);

        // The current order record seeds the vendor field: the web skin edits the record's fixed
        // field "22" through SWFieldEditor, the desktop skin wraps the whole order record.
        WorkRec orec= WorkRec.getRecord(this, RecordType.ORDER);
        if (isWebSkin) {
            m_SW_VendorField= new SWFieldEditor();
            m_SW_VendorField.setField(FieldUtils.getFixField(orec, FieldSpecFactory.getFix("22")));
        }
        else {
            m_VendorField= new VendorFieldsWithSuggestion((OrderRecord)orec);
        }
        m_OrderDate= datefield.getInstance();
        m_CheckDups= computil.getJCheckbox("&Check for duplicates");
        m_Model= new ShipmentTableModel();
        m_Table= new JTable(m_Model) {
            public boolean syncCheckBoxSelection() {
                return true;
            }
        };
        // BasicTableUI here is the com.taltalix.plaf.basic class named in the imports, not the one
        // from javax.swing.
        m_Table.setUI(new BasicTableUI());
    }

    /**
     * Provides list of shipments from vendors to be processed.
     * Loads shipment info from apprev server
     */
    public void loadShipments() {
        // Each server entry splits on "|" into shipment number, date, vendor and file name; for
        // example "A|B|C|D" at list index 0 becomes the row [false, 1, A, B, C, approval type] and
        // D is appended to m_ApDatNames.
        Vector rows= new Vector();
        m_ApDatNames= new Vector();
        int i;
        Map resp= milpayprotocol.getInstance().apprevGetShipments();
        List l= (List)resp.get("appget_apps");
        for (i= 0; l != null && i < l.size(); i++) {
            iiitok toks= new iiitok((String)l.get(i), "|");
            Vector v= new Vector();
            // prepend row selection boolean
            v.add(new Boolean(false));
            // Add index column
            v.add(new Integer(i+1));
            // Three tokens fill the visible columns in COL_HEADERS order; the fourth token, the
            // file name, is read after the row is stored.
            v.add(toks.nextToken());
            v.add(toks.nextToken());
            v.add(toks.nextToken()); // Vendor
            v.add(APPROVAL_TYPE);
            rows.add(v);
            m_ApDatNames.add(toks.nextToken());
        }
        // j keeps the count of approval rows so netli rows continue the numbering; with three
        // approval rows the first netli row gets number 4.
        int j= i;
        l= (List)resp.get("appget_netli");
        for (i= 0; l != null && i < l.size(); i++) {
            iiitok toks= new iiitok((String)l.get(i), "|");
            Vector v= new Vector();
            // prepend row selection boolean
            v.add(new Boolean(false));
            // Add index column, continuing after the approval rows
            v.add(new Integer(j+i+1));
            v.add(toks.nextToken());
            v.add(toks.nextToken());
            v.add(toks.nextToken()); // Vendor
            v.add(NETLIB_TYPE);
            rows.add(v);
            m_ApDatNames.add(toks.nextToken());
        }
        // Swapping the row vector fires a data-changed event, so the table redraws and its row
        // count matches the new m_ApDatNames.
        ShipmentTableModel tm= (ShipmentTableModel)m_Table.getModel();
        tm.setDataVector(rows);
        // Profile entries split on "|" into a display name for the combo and a second value stored
        // at the same index in m_M2bSufx.
        l= (List)resp.get("profiles");
        m_Profiles.removeAllItems();
        // setSize(0) empties the existing vector in place, keeping it aligned with the combo,
        // which was just emptied too.
        m_M2bSufx.setSize(0);
        for (i= 0; l != null && i < l.size(); i++) {
            String s= (String)l.get(i);
            iiitok tok= new iiitok(s, "|");
            m_Profiles.addItem(tok.nextToken());
            m_M2bSufx.add(tok.nextToken());
        }
        // Narrows the checkbox and number columns to 20 pixels and caps them there.
        m_Table.getColumnModel().getColumn(0).setPreferredWidth(20);
        m_Table.getColumnModel().getColumn(0).setMaxWidth(20);
        m_Table.getColumnModel().getColumn(1).setPreferredWidth(20);
        m_Table.getColumnModel().getColumn(1).setMaxWidth(20);
        // The desktop vendor field is pointed at the current order record again on every reload;
        // the web-skin field keeps its field object from the constructor.
        if (!isWebSkin) {
            WorkRec orec= WorkRec.getRecord(this, RecordType.ORDER);
            m_VendorField.setRecord((OrderRecord)orec);
        }
        // A reload clears any review file choice, both the label and the stored id.
        m_SelectRevfile.setText(milstring.getInstance().getString("None"));
        m_RevFile= "";

        // The status bar update also sets m_MaxShipments, which enableOptions on the next line
        // needs to decide whether Get Shipment stays available.
        updateMessageTrayFromProto(resp);
        // All options start disabled after a reload until the user selects a row.
        enableOptions(false);
    }

    /**
     * Extracts message tray string and updates the status bar
     * @param resp the response map from milpayprotocol
     */
    private void updateMessageTrayFromProto(Map resp) {
        String total_ship= (String)resp.get("total_shipments");
        String max_ship= (String)resp.get("max_shipments");

        // Integer.parseInt throws NumberFormatException for null as well as for bad text, so a
        // missing key also takes the fallback of 7.
        try {
            m_MaxShipments= Integer.parseInt(max_ship);
        } catch (NumberFormatException nfe) {
            // Missing or invalid 'max_ship', fall back to 7
            m_MaxShipments= 7;
        }
        // The tray shows the server's raw total and maximum strings, not the parsed number.
        statusbar.getStatusBar(this).setMessageTray(
        milstring.getInstance().format("%0 Shipment(s), Maximum is %1 shipments.",
                                              total_ship, max_ship));
    }

    /**
     * Dispatches clicks from the tab's own buttons and from the buttons of the test-process
     * dialog, which register this same listener.
     */
    public void actionPerformed(ActionEvent e) {
        Object source= e.getSource();
        // Clearing first means no parameter set from an earlier click can reach processing; only
        // gatherAppgetAprameters within this event can set it again.
        m_AppParam= null;

        // This test is a plain if, so after choosing a review file control still runs through the
        // chain below and reaches the final else, where the button's command is compared with the
        // preview strings.
        if (source == m_SelectRevfile) {
            m_RevFileChooser= new ReviewFileChooser();
            ReviewFileChooser.ReviewFileTableModel.Entry entry= m_RevFileChooser.chooseReviewFile(this, 
                    milstring.getInstance().getString("Select a Review File"), true);
            if (entry != null) {
                // Only the entry id is kept for processing; the button text shows the entry's
                // index and name, and a cancelled chooser leaves both unchanged.
                m_RevFile= entry.getID();
                m_SelectRevfile.setText(entry.getIndex() + ": " + entry.getName());
            }
        }
        if (source == m_Preview) {
            doTestProcess();
        }
        else if (source == m_Process) {
            doProcess();
        }
        else if (source == m_GetShipment) {
            doGetShipment();
        }
        else if (source == m_ViewShipment) {
            // The selected view row is used directly as an index into m_ApDatNames, which relies
            // on the table showing rows in model order.
            int row= m_Table.getSelectedRow();
            if (row < 0 || row >= m_Table.getRowCount()) {
                return;
            }
            String shipment= (String)m_ApDatNames.get(row);
            // The server returns the shipment base directory under "appdir"; the file name is
            // appended with "/" to build the viewed path.
            String dir= (String)milpayprotocol.getInstance().apprevGetAppDir("").get("appdir");
            JLoadPanel.displayViewDialog(dir + "/" + shipment,
                    milstring.getInstance().getString("View Shipment -- ") + shipment, this);
        }
        else {
            // Any other source is a button from the test-process dialog, told apart by the action
            // command set in doTestProcess.
            String action= e.getActionCommand();
            if (action.equals("preview_close")) {
                // Only the OK button removes this listener from itself when closing the dialog.
                m_PreviewDialog.setVisible(false);
                ((JButton)source).removeActionListener(this);
            }
            else if (action.equals("preview_print")) {
                m_PreviewReportPanel.doPrint();
            }
            else if (action.equals("preview_delete")) {
                m_PreviewReportPanel.doDelete();
            }
        }
    }

    /**
     * Display template selection dialog.
     * @return User has selected template name, or null if cancelled.
     */
    private String getTemplate(RecordType rectype) {
        // A one-element array lets the anonymous wizard listener write the chosen name back, since
        // locals captured by an inner class must be final.
        final String [] tmpl= new String[1];
        Vector v= new Vector();
        Vector tdate= new Vector();
        template.rectypeToLists(rectype, v, tdate);
        // The rectype's default template is the starting choice, but when exactly one template
        // exists for the type that one replaces it.
        tmpl[0]= template.getDefaultTemplate(rectype);
        if (v.size() == 1) {
            tmpl[0]= (String)v.get(0);
        }
        if (tmpl[0] == null  ||  tmpl[0].length() == 0) {
            // No default template and user hasn't selected a template
            final editrec edr= new editrec(3);
            // When no template was found above, a record editor with its wizard is shown in a
            // dialog so the user can pick one.
            edr.setShowPopUp(false);
            edr.setShowPanelTitle(false);
            edr.startPanel();
            edr.createNewRecord(new NewRecordModel(rectype));
            final iiidialog dlg= new iiidialog(getTopLevelFrame());
            dlg.setIiipanel(edr);
            dlg.setTitle(milstring.getInstance().getString("Selecte template"));
            dlg.setBounds(new Rectangle(600, 400));
            // Without a wizard no dialog appears and the null or empty name goes back, which
            // gatherAppgetAprameters treats the same as a cancel.
            if (edr.getWizard() != null) {
                edr.getWizard().addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        tmpl[0]= edr.getWizard().getTemplate();
                        dlg.setVisible(false);
                    }
                });
                // The value returned below is whatever the wizard listener stored when it hid the
                // dialog, or the original empty value if it never fired.
                dlg.setVisible(true);
            }
        }
        // tmpl has been set by actionPerformed, if dlg was showed
        return tmpl[0];
    }

    private void doGetShipment() {
        // pack builds the MAIN, FTP and BROWSE cards before the dialog takes the panel.
        ReceivePanel recp= new ReceivePanel();
        recp.pack();
        iiidialog dlg= new iiidialog(recp, getTopLevelFrame(),
                milstring.getInstance().getString("Receive"), true) {
            // Focus goes to the vendor field, as chosen by ReceivePanel.getDefaultFocusComponent,
            // as soon as the window opens.
            public void windowOpened(WindowEvent e) {
                getIiipanel().getDefaultFocusComponent().requestFocus();
            }
        };
        dlg.setSize(dlg.getPreferredSize());
        dlg.show();
        // im_bSaved is set only by a successful upload or FTP preprocess, and the file type is
        // read from the radio buttons after the dialog closes. Serial or EDI files fire INVOICE
        // without a reload; every other case, failures included, reloads the shipment table.
        if (recp.im_bSaved
                  &&  (recp.getFileType().equals(SERIAL_FILETYPE)
                           ||  recp.getFileType().equals(EDI_FILETYPE))) {
            // Serial or EDI invoice, process immediately, if file was saved
            fireActionEvent("INVOICE");
        }
        else {
            loadShipments();
        }
    }

    private void doPrint() {
        // The printable builds its rows only when the printer asks for data, so it prints the
        // table as it is at that moment.
        milprintable mp= new milprintable() {
            public void addPrintData(List prtData) {
                prtData.add("\n");
                if (m_Table == null) {
                    return;
                }
                int rowCount   = m_Table.getRowCount();
                int colCount   = m_Table.getColumnCount();
                if (rowCount > 0  &&  colCount > 0) {
                    Vector v= new Vector(colCount);
                    // Header and row loops both start at column 1, skipping the selection
                    // checkbox; with the six columns of COL_HEADERS each printed line has five
                    // values, from the running number to the type.
                    for (int col= 1; col < colCount; col++) {
                        v.add(m_Table.getColumnName(col));
                    }
                    prtData.add(v);
                    for (int row= 0; row < rowCount; row++) {
                        v= new Vector(colCount);
                        // Skip select column of model, index=1 is hardcoded #
                        for (int col= 1; col < colCount; col++) {
                            // Every cell from column 1 on is filled by loadShipments with a
                            // non-null value, so toString is called directly.
                            v.add(m_Table.getValueAt(row, col).toString());
                        }
                        prtData.add(v);
                    }
                }
            }
        };
        milprinter.getStandardPrinter().print(new PrintDoc(mp), true);
    }

    private void doDelete() {
        // Every selected row must fall inside the table; one out-of-range index aborts the whole
        // delete without a message.
        int[] rows = m_Table.getSelectedRows();
        int length = rows.length;
        int row=-1;
        if (length == 0) {
            return;
        }
        for (int i=0; i<length; i++) {
            row = rows[i];
            if(row < 0  ||  row >= m_Table.getRowCount()) {
                return;
            }
        }
        // Builds a 1-based list for the prompt; selected rows {0, 2} give "1, 3".
        String nums = ""+(rows[0]+1);
        for (int j=1; j<length; j++) {
            nums = nums+", "+(rows[j]+1);
        }
        milmsgbox mb= new milmsgbox(milmsgbox.YESORNO_DIALOG);
        mb.setTitle(milstring.getInstance().getString("Confirmation"));
        mb.addMessage(milstring.getInstance().getString("Delete shipment(s) NO. "+nums+"?"));
        int result= ((Integer)mb.showDialog(this)).intValue();
        // Only a result of 0 from the yes-or-no box goes on to delete; any other result leaves the
        // shipments alone.
        if (result != 0) {
            return;
        }
        ArrayList shipments = new ArrayList(length);
        for (int n=0; n<length; n++) {
            // Row indexes become file names through the parallel m_ApDatNames vector, matching the
            // view-shipment path.
            shipments.add(m_ApDatNames.get(rows[n]));
        }
        Map response= milpayprotocol.getInstance().apprevDeleteShipments(shipments);
        String status = (String)response.get("status");
        // The table reloads only on an "ok" status; any other response leaves the table as it was
        // and shows no message.
        if (status != null  &&  status.equals("ok")) {
            this.loadShipments();		// reloads if shipment(s) were deleted successfully
        }
    }

    /** Returns list of invoice serverfile names processed.
     *  Or null if none have been processed.
     */
    public List getJustProcessedInvoices() {
        return m_justProcessedInvoices;
    }

    private void doProcess() {
        // m_AppParam stays null when no profile is selected or a template choice was cancelled,
        // and then nothing is sent.
        gatherAppgetAprameters();
        if (m_AppParam == null) {
            return;
        }
        // The final false asks the server for a real run; doTestProcess sends the same call with
        // true.
        Map resp= milpayprotocol.getInstance().processAppMARC(m_AppParam.ApFiles,
                m_AppParam.Profile, m_AppParam.BibTemplate, m_AppParam.OrderTemplate, m_AppParam.Vendor,
                m_AppParam.OrderDate, m_AppParam.RevFile, m_AppParam.DupCheck, false);
        // On an error status the holding table and the selection are left untouched, so the user
        // can retry.
        if (((String)resp.get("status")).equals("error")) {
            // Warn user
            milmsgbox m= new milmsgbox(milstring.getInstance().getString("Error processing file(s)"),
                    0);
            m.addMessage(milstring.getInstance().getString("Unable to process shipment files"));
            m.showDialog(this);
        }
        else {
            // Succeeded
            m_justProcessedInvoices= (List)resp.get("processed"); // processed invoice server files
            // The parameters are cleared first, then doDelete prompts about removing the
            // still-selected shipments from the holding table, and only then do listeners hear
            // PROCESS, when getJustProcessedInvoices is already set and getAppParam returns null.
            m_AppParam= null;
            doDelete();
            fireActionEvent("PROCESS");
        }
    }

    private void gatherAppgetAprameters() {
        // Selected rows become file names through m_ApDatNames, in selection order.
        int[] rows= m_Table.getSelectedRows();
        List selected= new ArrayList();
        for (int i= 0; i < rows.length; i++) {
            selected.add(m_ApDatNames.get(rows[i]));
        }
        String profile= "", bibTemplate= "", ordTemplate= "";
        // With no profile selected the method returns early and leaves m_AppParam null, as
        // actionPerformed set it.
        int ind= m_Profiles.getSelectedIndex();
        if (ind < 0) {
            return;
        }
        // A null stored value marks a profile that needs explicit bib and order templates; an
        // empty string does not trigger the prompts.
        profile= (String)m_M2bSufx.get(ind);
        if (profile == null) {
            // No profile, get templates
            bibTemplate= getTemplate(RecordType.BIB);
            ordTemplate= getTemplate(RecordType.ORDER);
            if (bibTemplate == null
                      ||  bibTemplate.length() == 0
                      ||  ordTemplate == null
                      ||  ordTemplate.length() == 0) {
                // cancelled user selecting template
                return;
            }
        }
        // The vendor code comes from whichever vendor field this skin created.
        String vendor= (isWebSkin ? m_SW_VendorField.getField().getContent()
                                        : m_VendorField.getCode());
        String ordDate= m_OrderDate.getText();
        boolean dupcheck= m_CheckDups.isSelected();
        // The empty template strings are passed on unchanged when a profile value was found.
        m_AppParam= new AppgetParam(selected, profile, bibTemplate,
                                            ordTemplate, vendor, ordDate, m_RevFile,
                                            dupcheck);
    }

    private void doTestProcess() {
        gatherAppgetAprameters();
        if (m_AppParam == null) {
            return;
        }
        // The final true asks the server for a test run; the result is shown in a report rather
        // than changing the holding table.
        Map resp= milpayprotocol.getInstance().processAppMARC(m_AppParam.ApFiles,
                m_AppParam.Profile, m_AppParam.BibTemplate, m_AppParam.OrderTemplate, m_AppParam.Vendor,
                m_AppParam.OrderDate, m_AppParam.RevFile, m_AppParam.DupCheck, true);
        if (((String)resp.get("status")).equals("error")) {
            // Warn user
            milmsgbox m= new milmsgbox(milstring.getInstance().getString("Error processing file(s)"),
                    0);
            m.addMessage(milstring.getInstance().getString("Unable to process shipment files"));
            m.showDialog(this);
        }
        else {
            // Display report
            m_PreviewReportPanel= new AppgetReportTab();
            m_PreviewReportPanel.pack();
            m_PreviewReportPanel.setAppParam(m_AppParam);
            // Launch dialog
            if (m_PreviewDialog == null) {
                // The dialog object is created once and reused; its content panel is replaced on
                // every run.
                m_PreviewDialog= new iiidialog(getTopLevelFrame());
            }
            m_PreviewDialog.setTitle(milstring.getInstance().getString("Test Process"));
            iiipanel previewPanel= new iiipanel();
            previewPanel.setLayout(new BorderLayout());
            JPanel actionPanel= new JPanel();
            // Print and Delete reach the report panel through actionPerformed by their
            // preview_print and preview_delete commands.
            JButton print= computil.getJButton(ACTN_PRINT);
            print.setActionCommand("preview_print");
            print.addActionListener(this);
            JButton delete= computil.getJButton(ACTN_DELETE);
            delete.setActionCommand("preview_delete");
            delete.addActionListener(this);
            actionPanel.add(print);
            actionPanel.add(delete);
            JButton ok= computil.getJButton("&OK");
            ok.setActionCommand("preview_close");
            ok.addActionListener(this);
            previewPanel.add(actionPanel, "North");
            previewPanel.add(m_PreviewReportPanel, "Center");
            // JPanel.add returns the component it was given, so the OK button itself, not the
            // wrapping panel, goes into the South slot.
            previewPanel.add(new JPanel().add(ok), "South");
            m_PreviewDialog.setIiipanel(previewPanel);
            // The dialog is resized to 600 by 450 on every run.
            m_PreviewDialog.setSize(600,450);
            m_PreviewDialog.show();
        }
    }

    public AppgetParam getAppParam() {
        return m_AppParam;
    }

    /******************************* UTILITY CLASS **********************************/
    public static class AppgetParam {

        /**
         * Fields are package-visible and read directly by doProcess and doTestProcess; the
         * constructor keeps the given list reference as is.
         */
        List ApFiles;
        String Profile, BibTemplate, OrderTemplate, Vendor, OrderDate, RevFile;
        boolean DupCheck;
        public AppgetParam(List selected, String profile, String bTemp, String oTemp,
                                   String vendor, String oDate, String revfile, boolean dup) {
            ApFiles= selected;
            Profile= profile;
            BibTemplate= bTemp;
            OrderTemplate= oTemp;
            Vendor= vendor;
            OrderDate= oDate;
            RevFile= revfile;
            DupCheck= dup;
        }
    }   // end appgetParam

    /**
     * Panel implementing logic for receiving a vendor data file
     * either from the client filesystem or from a FTP server.
     */
    protected class ReceivePanel extends iiipanel {
        /**
         * All four radio buttons share one ButtonGroup, so getFileType sees at most one selected.
         */
        private JRadioButton im_AppOrders, im_EdiOrders, im_Serial, im_NetLib;
        private VendorSelector im_VendorField;
        private SWFieldEditor im_SW_VendorField;
        private JButton im_FTPBtn, im_Browse, im_Close;
        private FTPClient im_FTP;
        private JFileChooser im_Chooser;
        private JPanel m_CardPanel; private CardLayout m_CardLayout;
        private String im_AppDir;
        /**
         * Becomes true only after the server preprocesses a file; doGetShipment reads it once this
         * dialog closes.
         */
        boolean  im_bSaved= false;

        protected ReceivePanel() {
            // The server's "inprocess" directory is the target path prefix for uploads and the FTP
            // client's starting local directory.
            im_AppDir= (String)milpayprotocol.getInstance().apprevGetAppDir("inprocess").get("inprocess");
            im_AppOrders= computil.getJRadioButton("&Approval/Firm Order Invoice (MARC)");
            im_EdiOrders= computil.getJRadioButton("Firm Ord&er Invoice (EDIFACT)");
            im_Serial= computil.getJRadioButton("&Serials Invoice");
            im_NetLib= computil.getJRadioButton("&NetLibrary");
            ButtonGroup bg= new ButtonGroup();
            bg.add(im_AppOrders);
            bg.add(im_EdiOrders);
            bg.add(im_Serial);
            bg.add(im_NetLib);
            // Approval is preselected whether or not pack shows its button.
            im_AppOrders.setSelected(true);
            im_FTPBtn= computil.getJButton("&FTP");
            im_Browse= computil.getJButton("&Browse");
            im_Close= computil.getJButton("&Close");
            im_FTPBtn.addActionListener(new ActionListener() {

        // The vendor record's FTP parameters, when there is a vendor code and a record, become the
        // FTP client's default host, user and password.
        public void actionPerformed(ActionEvent e) {
            String vendorCode= (isWebSkin
                                         ? im_SW_VendorField.getField().getContent()
                                         : im_VendorField.getValue());
            // Three nulls serve as the default when no vendor code is given or no record is found.
            String [] vFTP= new String[] { null, null, null };
            if (vendorCode != null  &&  vendorCode.length() != 0) {
                VendorRecord vr= VendorRecord.getVendorRecord(this, vendorCode);
                if (vr != null) {
                    vFTP= vr.getFTPParms();
                    vr.close();
                }
            }
            // The length checks let a shorter array from getFTPParms leave the missing defaults
            // null.
            im_FTP.setDefaultHost((vFTP.length > 0) ? vFTP[0] : null);
            im_FTP.setDefaultUser((vFTP.length > 1) ? vFTP[1] : null);
            im_FTP.setDefaultPassword((vFTP.length > 2) ? vFTP[2] : null);

            // EDI orders need a vendor code before the FTP card opens; other file types open it
            // without one.
            if (im_EdiOrders.isSelected()) {
                String vendor= (isWebSkin ? im_SW_VendorField.getField().getContent()
                                                  : im_VendorField.getField().getContent());
                if (vendor != null  &&  vendor.length() > 0) {
                    // The FTP client's close action is registered with this panel's action manager
                    // before its card is shown.
                    ftpAddCloseAction(iiiactionmanager.getManager(ReceivePanel.this));
                    m_CardLayout.show(m_CardPanel, "FTP");
                }
                else {
                    // Warn user
                    milmsgbox.doWarning(ReceivePanel.this, "Error", "Vendor code not entered.");
                }
            }
            else {
                ftpAddCloseAction(iiiactionmanager.getManager(ReceivePanel.this));
                m_CardLayout.show(m_CardPanel, "FTP");
            }
            }
            });
            im_Browse.addActionListener(new ActionListener() {

        // Browse follows the same rule as FTP: EDI requires a vendor code, other types go straight
        // to the file chooser card.
        public void actionPerformed(ActionEvent e) {
            if (im_EdiOrders.isSelected()) {
                String vendor= (isWebSkin ? im_SW_VendorField.getField().getContent()
                                                  : im_VendorField.getField().getContent());
                if (vendor != null  &&  vendor.length() > 0) {
                    m_CardLayout.show(m_CardPanel, "BROWSE");
                }
                else {
                    // Warn user
                    milmsgbox.doWarning(ReceivePanel.this, "Error", "Vendor code not entered.");
                }
            }
            else {
                m_CardLayout.show(m_CardPanel, "BROWSE");
            }
            }
            });
            im_Close.addActionListener(new ActionListener() {

        // Close hides the whole receive dialog, so doGetShipment then finds im_bSaved still false
        // and reloads.
        public void actionPerformed(ActionEvent e) {
            iiidialog d= (iiidialog)getTopLevelDialog();
            if (d!= null) {
                d.setVisible(false);
            }
            }
            });
            // The model is created first because its listener drives preprocessing after each
            // download.
            FTPClientModel model= createFTPClientModel();
            im_FTP= new FTPClient("FTP Client", model, true);

            im_Chooser= new SierraJFileChooser();
            im_Chooser.addActionListener(new ActionListener() {

        // Approving a file uploads it before the dialog hides; cancelling just hides the dialog.
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("ApproveSelection")) {
                uploadFile();
            }
            iiidialog d= (iiidialog)getTopLevelDialog();
            if (d!= null) {
                d.setVisible(false);
            }
            }
            });

            if (!isWebSkin) {
                im_VendorField= new VendorSelector();
                im_VendorField.addActionListener(new ActionListener() {

            // Submit commits the vendor selection and cancel resets it; either way focus moves on.
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("submit")) {
                    im_VendorField.update();
                    im_VendorField.transferFocus();
                }
                else if (e.getActionCommand().equals("cancel")) {
                    im_VendorField.reset();
                    im_VendorField.transferFocus();
                }
                }
                });
                }
            else {
                // The web skin reads the vendor from the order record's fixed field "22" instead
                // of a selector.
                im_SW_VendorField= new SWFieldEditor();
                im_SW_VendorField.setField(FieldUtils.getFixField(
                WorkRec.getRecord(
                this, RecordType.ORDER),
                FieldSpecFactory.getFix("22")));
            }
            // The card panel starts empty; pack adds the MAIN, FTP and BROWSE cards.
            m_CardLayout= new CardLayout();
            m_CardPanel= new JPanel(m_CardLayout, true);
        }   // end constructor

        public void pack() {
            // The skin is read again here instead of using the outer field; both come from
            // AppContext.isWebSkin.
            final boolean isWebSkin= AppContext.isWebSkin();
            JPanel p, jp;
            p= new JPanel(new stacklayout(2));
            // Only buttons whose feature flag is on are added; with all four present, GridLayout
            // keeps its three rows and widens to two columns.
            jp= new JPanel(new GridLayout(3,1));
            if (EOFactory.getEOBoolean("has_book_vendor", false)) {
                jp.add(im_AppOrders);
            }
            if (EOFactory.getEOBoolean("has_edi_invoice", false)) {
                jp.add(im_EdiOrders);
            }
            if (EOFactory.getEOBoolean("has_serial_vendor", false)) {
                jp.add(im_Serial);
            }
            if (EOFactory.getEOBoolean("has_netli", false)) {
                jp.add(im_NetLib);
            }
            p.add(jp);

            jp= new JPanel(new GridBagLayout());
            jp.add(computil.getJLabelFor("&Vendor", isWebSkin ? im_SW_VendorField
                                                            : im_VendorField),
                    new iiigbc(0,0,1,0,0.0,0.0,10,0,new Insets(0,0,0,2),0,0));
            // The vendor field takes its size from the approval radio button, made 10 pixels
            // taller.
            Dimension d= im_AppOrders.getPreferredSize();
            d.setSize(d.getWidth(), d.getHeight()+10);
            if (!isWebSkin) {
                im_VendorField.setPreferredSize(d);
                im_VendorField.setBorder(BorderFactory.createEtchedBorder());
            }
            else {
                im_SW_VendorField.setPreferredSize(d);
                im_SW_VendorField.setBorder(BorderFactory.createEtchedBorder());
            }
            jp.add(isWebSkin ? (Component)im_SW_VendorField : (Component)im_VendorField,
                    new iiigbc(1,0,2,0,0.01,0.0,17,0));
            p.add(jp);
            JPanel main= new JPanel(new BorderLayout());
            main.add(p, "Center");

            jp= new JPanel();
            // The FTP button appears only with the has_ftp flag; Browse and Close always appear.
            if (EOFactory.getEOBoolean("has_ftp", false)) {
                jp.add(im_FTPBtn);
            }
            jp.add(im_Browse);
            jp.add(im_Close);
            main.add(jp, "South");
            // The FTP client panel is started before it is added as a card.
            im_FTP.startPanel();
            // MAIN is added first, so CardLayout shows it when the dialog opens; the FTP and
            // BROWSE names must match the show calls in the button listeners.
            m_CardPanel.add("MAIN", main);
            m_CardPanel.add("FTP", im_FTP);
            m_CardPanel.add("BROWSE", im_Chooser);
            setLayout(new BorderLayout());
            add(m_CardPanel, "Center");
        }

        public Component getDefaultFocusComponent() {
            return AppContext.isWebSkin() ? (Component)im_SW_VendorField
                                             : (Component)im_VendorField;
        }

        private void ftpAddCloseAction(iiiactionmanager mng) {
            im_FTP.addCloseAction(mng);
        }

        /**
         * The buttons are checked in a fixed order and null comes back only when none is selected.
         */
        private String getFileType() {
            if (im_AppOrders.isSelected()) {
                return APP_FILETYPE;
            }
            if (im_Serial.isSelected()) {
                return SERIAL_FILETYPE;
            }
            if (im_NetLib.isSelected()) {
                return NETLIB_FILETYPE;
            }
            if (im_EdiOrders.isSelected()) {
                return EDI_FILETYPE;
            }
            return null;
        }

        private String getVendor() {
            // On the desktop the selector is updated first so its field holds the current code.
            final boolean isWebSkin= AppContext.isWebSkin();
            if (!isWebSkin) {
                im_VendorField.update();            // update the selected vendor code
            }
            // The selector's new order may hold no vendor field: then it has no code to give.
            String vendor= (isWebSkin ? im_SW_VendorField.getField().getContent()
                                            : im_VendorField.getField() != null ? im_VendorField.getField().getContent() : "");
            // A null or empty code is returned as an empty string, so the server calls always get
            // a non-null vendor.
            if (vendor != null  &&  vendor.length() > 0) {
                return vendor;
            }
            return "";
        }

        private void uploadFile() {
            // The uploaded file keeps its local name but is stored in the server's in-process
            // directory.
            File file= im_Chooser.getSelectedFile();
            List filenames= new Vector();
            filenames.add(im_AppDir+'/'+file.getName());
            FileInputStream is= null;
            boolean append= false;
            String fileType= getFileType();
            String vendor= getVendor();
            boolean error= false;
            try {
                is= new FileInputStream(file);
                // Sends the file in chunks of up to 100000 bytes: a 250000-byte file gives two
                // full sends and one 50000-byte copy, then a read of -1 closes the stream. Only
                // the first send has append false; a short read is copied to an exact-size array.
                byte[] buffer= new byte[100000];
                while (true) {
                    int r= is.read(buffer);
                    if (r <= 0) {
                        is.close();
                        break;
                    }
                    if (r < buffer.length) {
                        byte[] newbuf= new byte[r];
                        System.arraycopy(buffer, 0, newbuf, 0, r);
                        milpayprotocol.getInstance().apprevSaveFile(fileType, vendor, append, false,
                                filenames, newbuf);
                    }
                    else {
                        milpayprotocol.getInstance().apprevSaveFile(fileType, vendor, append, false,
                                filenames, buffer);
                    }
                    append= true;
                }
            } catch (IOException e) {
                // On a read failure the stream is closed quietly and the error flag is set; the
                // preprocess call below still runs.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ie) {
                    ;
                }
                error= true;
            }
            // Now call to preprocess
            Map resp= milpayprotocol.getInstance().apprevSaveFile(fileType,
                                                      vendor, false, true, filenames, null);
            // A server error or an earlier read error shows the same failure message; only a clean
            // run sets im_bSaved.
            if (((String)resp.get("status")).equals("error")
                      ||  (error)) {
                milmsgbox m= new milmsgbox(
                        milstring.getInstance().getString("Error processing file(s)"), 0);
                m.addMessage(milstring.getInstance().getString(
                        "Failed to upload vendor file, shipment not created"));
                m.showDialog(this);
            }
            else {
                // processed successfully, shipment created
                im_bSaved= true;
            }
        }

        /**
         * Processes shipment files downloaded via FTP
         * @return Indicates whether preprocessing was done successfully
         */
        private boolean preprocessServerFile(FTPClientModel model, FTP.FilePair[] files) {
            // Server-side paths are built from the FTP model's local directory and each downloaded
            // file's name.
            List filenames= new Vector();
            boolean bSuccess= false;
            for (int i= 0; i < files.length; i++) {
                filenames.add(model.getLocalDir()+'/'+files[i].getLocalFile().getName());
            }
            String fileType= getFileType();
            String vendor= getVendor();
            Map resp= milpayprotocol.getInstance().apprevSaveFile(fileType,
                              vendor, false, true, filenames, null);
            if (((String)resp.get("status")).equals("error")) {
                milmsgbox m= new milmsgbox(
                milstring.getInstance().getString("Error processing file(s)"), 0);
                m.addMessage(milstring.getInstance().getString(
                "Failed to preprocess vendor file, shipment not created"));
                // The server's error_message, when present, is added to the dialog as an extra
                // line.
                String mesg= (String)resp.get("error_message");
                if (mesg != null) {
                    m.addMessage(milstring.getInstance().getString("Problem: " + mesg));
                }
                // The message box is shown relative to the outer tab rather than this receive
                // panel.
                m.showDialog(ProcessVendorDataTab.this);
            }
            else {
                // processed successfully, shipment created
                bSuccess     = true;
                im_bSaved= true;
            }
            return(bSuccess);
        }

        private FTPClientModel createFTPClientModel() {
            FTPClientModel model= new FTPClientModel();
            model.addListener(new FTPClientModel.Listener() {

        public void connectionOpened(FTPClientModel model) {
            // do nothing
        }

        // Closing the FTP connection hides the receive dialog, which returns control to
        // doGetShipment.
        public void connectionClosed(FTPClientModel model) {
            // hide the dialog
            iiidialog d= (iiidialog)getTopLevelDialog();
            if (d!= null) {
                d.setVisible(false);
            }
        }

        public void localDirChanged(FTPClientModel model, String sDir) {
            // do nothing
        }

        public void remoteDirChanged(FTPClientModel model, String sDir) {
            // do nothing
        }

        // Only downloads (GET) are preprocessed; uploads are turned off below.
        public void filesTransferred(FTPClientModel model, FTP.Direction direction,
                                         FTP.FilePair[] files) {
            if (direction == FTP.GET) {
                boolean bDone= preprocessServerFile(model, files);
                iiidialog dlg= (iiidialog)getTopLevelDialog();
                String sTitle= milstring.getInstance().getString("FTP Finished");
                String sMsg= milstring.getInstance().getString("is downloaded.");
                if (!bDone) {
                    sMsg= milstring.getInstance().getString(
                    "is downloaded, but not processed.");
                }
                if (dlg != null) {
                    // The message names only the first downloaded file, even when several were
                    // transferred.
                    String file= files[0].getLocalFile().getName();
                    // The connection is closed and the dialog disposed before the result message
                    // is shown.
                    model.closeConnection();
                    dlg.dispose();
                    milmsgbox m= new milmsgbox(sTitle, milmsgbox.WARNING_DIALOG);
                    m.addMessage(file + ' ' + sMsg);
                    m.showDialog(ProcessVendorDataTab.this);
                }
            }
            }
            });
            // The FTP local directory starts at the in-process directory, the local pane is hidden
            // and PUT transfers are turned off.
            model.setStartLocalDir(im_AppDir);
            model.setShowLocal(false);
            model.setTransferAllowed(FTP.PUT, false);
            return(model);
        }
    }   // end class receive panel

    /**
     * The table model for the holding shipments screen.
     */
    private static class ShipmentTableModel extends AbstractTableModel {
        /**
         * Column headers come from COL_HEADERS, so a row vector's positions must follow that
         * order.
         */
        private Vector headers= new Vector(Arrays.asList(COL_HEADERS));
        private Vector rows;

        ShipmentTableModel() {
        }

        /**
         * Replaces all rows at once and notifies the table so it requeries row count and values.
         */
        private void setDataVector(Vector rows) {
            this.rows= rows;
            fireTableDataChanged();
        }

        public int getColumnCount() {
            if (headers == null) {
                return 0;
            }
            return headers.size();
        }

        public int getRowCount() {
            if (rows == null) {
                return 0;
            }
            return rows.size();
        }

        /**
         * Only the selection checkbox column can be edited.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 0) {
                return true;
            }
            else {
                return false;
            }
        }

        public String getColumnName(int col)        {
            return (String)headers.elementAt(col);
        }

        /**
         * Column 1 is reported as Number; other columns take the class of row 0's value, so column
         * 0 reports Boolean, and an empty table gives null.
         */
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == 1) {
                return Number.class;
            }
            Object obj= getValueAt(0, columnIndex);
            if(obj != null) {
                return obj.getClass();
            }
            else {
                return null;
            }
        }

        /**
         * An empty or unset row list gives null for every cell.
         */
        public Object getValueAt(int rowInx, int colInx) {
            if (rows == null || rows.size() == 0) {
                return null;
            }
            Vector row= (Vector)rows.elementAt(rowInx);
            if (row == null) {
                return null;
            }
            return row.elementAt(colInx);
        }

        /**
         * Only column 0 accepts edits, which store a new Boolean holding the given value; other
         * columns ignore writes.
         */
        public void setValueAt(Object value, int row, int col) {
            if (col == 0) {
                Vector onerow= (Vector) rows.elementAt(row);
                onerow.setElementAt(new Boolean(((Boolean)value).booleanValue()), 0);
            }
        }
    }   // end class model

    /***************** GUI Logic ***************************************************/
    public void pack() {

        // Top area stacks the action buttons above a titled box holding three rows of processing
        // options.
        iiipanel p= new iiipanel();
        p.setLayout(new stacklayout(2));

        JPanel jp= new JPanel();
        jp.add(m_GetShipment);
        jp.add(m_ViewShipment);
        jp.add(m_Preview);
        jp.add(m_Process);
        p.add(jp);

        jp= new JPanel();
        jp.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(
                        milstring.getInstance().getString("Process Options")),
                        BorderFactory.createEmptyBorder(0, 0, 0,10)));
        jp.setLayout(new stacklayout(3));
        JPanel optionPanel= new JPanel();
        optionPanel.add(computil.getJLabelFor("&Vendor",
                isWebSkin ? m_SW_VendorField : m_VendorField));
        if (isWebSkin) {
            // The web-skin vendor field takes the larger preferred size of itself and the date
            // field, plus 70 pixels of width.
            Dimension d= SwingUtils.maxPreferredSize(m_SW_VendorField, m_OrderDate.asComponent());
            m_SW_VendorField.setPreferredSize(new Dimension(d.width+70, d.height));
        }
        else {
            m_VendorField.setPreferredSize(
            SwingUtils.maxPreferredSize(m_VendorField, m_OrderDate.asComponent()));
        }
        optionPanel.add(isWebSkin ? (Component) m_SW_VendorField : (Component) m_VendorField);
        optionPanel.add(computil.getJLabelFor("Order &date", m_OrderDate.asComponent()));
        optionPanel.add(m_OrderDate.asComponent());
        jp.add(optionPanel);
        optionPanel= new JPanel();
        optionPanel.add(computil.getJLabelFor("Load Pr&ofile",m_Profiles));
        optionPanel.add(m_Profiles);
        jp.add(optionPanel);
        optionPanel= new JPanel();
        optionPanel.add(m_CheckDups);
        optionPanel.add(computil.getJLabelFor("Create &Review File: ", m_SelectRevfile));
        optionPanel.add(m_SelectRevfile);
        jp.add(optionPanel);
        p.add(jp);
        setLayout(new BorderLayout());
        add(p, "North");
        JScrollPane sp= new JScrollPane(m_Table);
        // Options start disabled and the selection listener is added here, so each call to pack
        // registers this panel once more.
        add(sp, "Center");

        // Disable options by default
        enableOptions(false);
        // Select the listener for the list selection
        m_Table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Turns all processing options on or off together; Get Shipment is handled separately below.
     */
    private void enableOptions(boolean bvalue) {
        m_Profiles.setEnabled(bvalue);
        if (isWebSkin) {
            m_SW_VendorField.setEditable(bvalue);
        }
        else {
            m_VendorField.setEnabled(bvalue);
        }
        m_OrderDate.setEnabled(bvalue);
        m_CheckDups.setEnabled(bvalue);
        m_SelectRevfile.setEnabled(bvalue);
        m_Preview.setEnabled(bvalue);
        m_Process.setEnabled(bvalue);
        m_ViewShipment.setEnabled(bvalue);

        // With the default maximum of 7, a table of 7 rows disables Get Shipment whatever bvalue
        // is; with 3 rows it is enabled only while no row is selected, that is while the options
        // are off.
        if (m_Table.getRowCount() >= m_MaxShipments) {
            // can't receive more shipments yet, so
            // make sure m_GetShipment is disabled
            m_GetShipment.setEnabled(false);
        }
        else {
            // m_GetShipment is enabled only when the options are disabled
            m_GetShipment.setEnabled(! bvalue);
        }
        // Action-manager entries follow the same toggle, after the buttons.
        enableActions(bvalue);
    }

    /** Enable and disable elements of this panel.
     */
    public void setEnabled(boolean bVal) {
        // Options are turned off and the selection cleared first; then Get Shipment takes bVal
        // directly, overriding the maximum check in enableOptions.
        enableOptions(false);

        m_Table.getSelectionModel().clearSelection();
        m_Table.setEnabled(bVal);
        m_GetShipment.setEnabled(bVal);

        // Do not allow selection or processing of shipments from vendors
        // in this case, none of these files processable because these
        // vendors are not setup for this library.
        if (m_bEdiOnly) {
            // This runs last, so it overrides the bVal setting just made on the table.
            m_Table.setEnabled(false);
        }
    }

    /**
     * Print is enabled whenever the table has rows, whatever bVal is; Delete follows bVal. Each is
     * touched only once setupActions has created its action.
     */
    public void enableActions(boolean bVal) {
        if (m_PrintAction != null) {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
            actionMgr.setEnabled(ACTN_PRINT, m_Table.getRowCount() > 0);
        }
        if (m_DeleteAction != null) {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
            actionMgr.setEnabled(ACTN_DELETE, bVal);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Turn on/off options depending on the selection of vendor file
        if (e.getValueIsAdjusting()) {
            // Intermediate selection events are ignored, so options change only once the selection
            // settles.
            return;
        }
        // Any selected row turns the options on; none turns them off.
        if (m_Table.getSelectedRowCount() < 1) {
            enableOptions(false);
        }
        else {
            enableOptions(true);
        }
    }

    public void setupActions () {
        iiiactionmanager actionMgr= iiiactionmanager.getManager(this);
        // Actions are created once and kept; each call adds them again under Tools and starts both
        // disabled until enableActions runs.
        actionMgr.createMenu("&Tools");
        if (m_PrintAction == null) {
            m_PrintAction= new iiiaction(ACTN_PRINT, "&Print", "&Print", "Print", "print.png"){
                // Menu and toolbar Print goes to the holding-table printout, not to the
                // test-process report.
                public void actionPerformed(ActionEvent e) {
                    ProcessVendorDataTab.this.doPrint();
                }
            };
        }
        actionMgr.add("&Tools", m_PrintAction, true);
        actionMgr.setEnabled(ACTN_PRINT, false);

        if (m_DeleteAction == null) {
            m_DeleteAction= new iiiaction(ACTN_DELETE, "&Delete", "&Delete", "Delete", "delete.png"){
                // Menu and toolbar Delete goes to the confirm-and-delete path for the selected
                // shipments.
                public void actionPerformed(ActionEvent e) {
                    ProcessVendorDataTab.this.doDelete();
                }
            };
        }
        actionMgr.add("&Tools", m_DeleteAction, true);
        actionMgr.setEnabled(ACTN_DELETE, false);
    }

    public void removeActions () {
        iiiactionmanager actionMgr= iiiactionmanager.getManager(this);
        // Removes both entries by id; the action objects stay in their fields for the next
        // setupActions.
        actionMgr.remove(ACTN_PRINT);
        actionMgr.remove(ACTN_DELETE);
    }

    /***************** EVENT FIRING ROUTINES ***************************************/
    public void addActionListener(ActionListener l) {
        // Listeners are stored in the inherited listenerList under the ActionListener class key.
        this.listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        this.listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionEvent(String sAction) {
        ActionEvent actionEvent= new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, sAction);
        // Get the listeners
        Object[] listeners= this.listenerList.getListenerList();
        // Fire the listeners
        for(int i= listeners.length-2; i>=0; i-=2) {
            // The listener list holds class and listener pairs, so the loop steps by two from the
            // end and notifies the most recently added listener first.
            if(listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }
        }
    }
}
