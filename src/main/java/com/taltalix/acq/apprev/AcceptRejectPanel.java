/*
 * Shows one invoice's line items in a tree table so the user can edit them, accept or reject them,
 * print them, save them and process them through milpayprotocol. setInvoice loads the table model
 * on a background thread behind a modal progress dialog, then rebuilds the layout with pack, sizes
 * the columns and enables the controls according to the model's editability. The table model, the
 * buttons, the currency selector and the print setup subpanel all report to actionPerformed, which
 * dispatches on the event source. doSave serialises each top-level entry to the server, doProcess
 * saves before processing, and doQuit saves and then closes the pay session. After processing, the
 * panel fires "QUIT" to its own action listeners.
 */
package com.taltalix.acq.apprev;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJTextField;
import com.taltalix.acq.apprev.arp.ApprovalTable;
import com.taltalix.acq.apprev.arp.LabelRenderer;
import com.taltalix.acq.util.CurrencySelector;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopField;
import com.taltalix.core.PopFieldCellEditor;
import com.taltalix.core.PopModel;
import com.taltalix.currency;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.fixcodes;
import com.taltalix.forcurinfo;
import com.taltalix.hasusetax;
import com.taltalix.iiiaction;
import com.taltalix.iiidialog;
import com.taltalix.iiifldcelleditor;
import com.taltalix.iiiflowlayout;
import com.taltalix.iiigbc;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.paging.PaginatedAbstractTableModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.statusbar;
import com.taltalix.table.AutomaticCellEditor;
import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

public class AcceptRejectPanel extends iiipanel implements ActionListener, milprintable, recordlistener {
    private ApprovalTable m_Table;
    /**
     * Created at field initialisation because the constructor passes it to ApprovalTable before
     * anything else runs.
     */
    private ApprovalTableModel m_TableModel = new ApprovalTableModel();
    /**
     * The table's own model, cast in the constructor; its actual row count is used when walking
     * all entries, even when only one page is shown.
     */
    private PaginatedAbstractTableModel paginatedModel;
    /**
     * Only created under the web skin, so it is null otherwise; pack adds it only when paging is
     * enabled.
     */
    private PagingPanel pagingPanel;
    private AnyDatefield m_InvoiceDateField;
    private JButton m_ProcessBtn;
    private JButton m_EditGrpBtn;
    private JButton m_ShowDetailBtn;
    private JCheckBox m_ShowOldPayment;
    private com.taltalix.hasusetax m_HasUsetax;
    private CurrencySelector m_CurrencySelector;
    /**
     * Pay session key kept from setInvoice and passed back to the server in doQuit.
     */
    private String m_sPayfile;
    /**
     * Invoice file key from setInvoice, used to load, save and process the invoice.
     */
    private String m_sInvoiceFile;
    private JPanel m_TopPanel;
    private iiiaction m_PrintAction;
    private iiiaction m_CloseAction;
    private iiiaction m_FinishAction;
    /**
     * Set by doPrint from the setup dialog; addPrintData reads it to choose between all rows and
     * only the selected rows.
     */
    private boolean m_PrintAll;
    public  final static String ACTN_PRINT   = "&Print";
    public  final static String ACTN_CLOSE   = "&Close";
    public  final static String ACTN_FINISH  = "&Finish";
    public static milstring m_String = milstring.getInstance();

    /**
     * Builds the table with its cell editors and header renderers; layout is deferred to pack,
     * which setInvoice calls after loading.
     */
    public AcceptRejectPanel() {
        PopModel m_FundPopModel = fixcodes.getInstance().getModel("12");
        PopModel m_BranchPopModel = fixcodes.getInstance().getModel("02");
        m_Table = new ApprovalTable(m_TableModel, m_BranchPopModel, m_FundPopModel);

        // If the paging is enabled, paginated model is used for table model
        // Get access to the paginated model for later data processing
        paginatedModel = (PaginatedAbstractTableModel) m_Table.getModel();

        // Model events ("ValidateNDX", "DATA_CHANGED") arrive in actionPerformed and are handled
        // by doTableModelAction.
        m_TableModel.addActionListener(this);
        m_ProcessBtn = addButton("P&rocess");
        m_EditGrpBtn = addButton("Edit &Group");
        m_ShowDetailBtn = addButton("&Show Details");
        m_InvoiceDateField = datefield.getInstance();
        m_ShowOldPayment = new SierraJCheckBox ("Display previous payments");
        m_ShowOldPayment.addActionListener (this);
        // This selector is replaced with a fresh one on every setInvoice call.
        m_CurrencySelector = forcurinfo.getInstance().getCurrencySelector(true);
        m_CurrencySelector.pack();
        m_CurrencySelector.addActionListener(this);
        m_HasUsetax = new hasusetax(false);

        m_Table.getColumnModel().getColumn(1).setHeaderRenderer(new LabelRenderer());
        m_Table.getColumnModel().getColumn(4).setHeaderRenderer(new LabelRenderer());
        m_Table.getColumnModel().getColumn(8).setHeaderRenderer(new LabelRenderer());

        PopFieldCellEditor pfce = null;
        pfce = new PopFieldCellEditor();
        // Adds a "multi" code to the editor's pop model so a cell holding "multi" shows a readable
        // label instead of an unknown code.
        DefaultPopModel dpm = (DefaultPopModel) fixcodes.getInstance().getModel("12");
        dpm.put("multi", "multi fund");
        pfce.setModel(dpm);
        m_Table.getColumnModel().getColumn(6).setCellEditor(pfce);
        pfce = new PopFieldCellEditor();
        dpm = (DefaultPopModel) fixcodes.getInstance().getModel("02");
        dpm.put("multi", "multi location");
        pfce.setModel(dpm);
        m_Table.getColumnModel().getColumn(7).setCellEditor(pfce);
        pfce = new PopFieldCellEditor();
        pfce.setModel(fixcodes.getInstance().getModel("15"));
        m_Table.getColumnModel().getColumn(8).setCellEditor(pfce);

        // The model's setValueAt takes a tree node rather than a row index, so the edited view row
        // is first mapped to its node.
        m_Table.getColumnModel().getColumn(10).setCellEditor(
            new AutomaticCellEditor()
            {
                public void updateSelected(JTable table, Object value, int row, int column)
                {
                    Object o = m_Table.nodeForRow(row);
                    m_TableModel.setValueAt(value, o, column);
                }
            });

        m_Table.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent e){
                // Only a double click while column 1 is the selected column opens the order record
                // browser.
                if (e.getClickCount() == 2 && m_Table.getSelectedColumn() == 1)
                    doBrowseOrder();
            }
        });

        m_TopPanel = new JPanel();

        iiitextfield txf = new iiitextfield();
        // Entries edited in column 9 are capped at 35 characters.
        txf.setMaxLength(35);
        m_Table.getColumnModel().getColumn(9).setCellEditor(new iiifldcelleditor(txf));

        // Paging is only switched on for the web skin; otherwise the paginated model passes every
        // row straight through and no paging panel exists.
        if (AppContext.isWebSkin())
        {
            paginatedModel.enablePaging();
            pagingPanel = new PagingPanel(paginatedModel);
        }
    }

    /**
     * Rebuilds the whole layout from scratch. It can be called repeatedly (setInvoice calls it for
     * every invoice) because everything is removed first, so no components are added twice.
     */
    public void pack(){
        removeAll();
        m_TopPanel.removeAll();
        setLayout(new BorderLayout());
        m_TopPanel.setLayout(new iiiflowlayout());

        JPanel p1 = new JPanel();
        p1.add(computil.getJLabelFor("&Invoice Date", m_InvoiceDateField.asComponent()));
        p1.add(m_InvoiceDateField.asComponent());
        // The use tax control is shown only when use tax applies, although setControlsEnabled
        // still toggles it either way.
        if (hasusetax.hasUseTax())
            p1.add(m_HasUsetax);
        m_TopPanel.add(p1);

        // The currency selector is laid out only when foreign currency is in use.
        if (forcurinfo.hasForeignCurrency())
        {
            p1 = new JPanel();
            p1.add(m_CurrencySelector);
            m_TopPanel.add(p1);
        }

        JPanel p2 = new JPanel();
        p2.add(m_ProcessBtn);
        p2.add(m_EditGrpBtn);
        p2.add(m_ShowDetailBtn);
        p2.add(m_ShowOldPayment);
        m_TopPanel.add(p2);

        JScrollPane sp = new JScrollPane(m_Table);

        add(m_TopPanel, BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);

        // Each rebuild puts the paging scroller back on page 1.
        if (paginatedModel.isPagingEnabled())
        {
            // Add paging panel
            add(pagingPanel, BorderLayout.SOUTH);

            // Set a default page number to the paging scroller
            paginatedModel.setPage(1);
        }
    }

    /**
     * Loads the invoice and prepares the panel for it. The modal progress dialog blocks this
     * method until the loader thread disposes it, so everything after setVisible runs against a
     * fully loaded model. It always returns true.
     */
    public boolean setInvoice(InvoicesAwaiting.InvoiceID id, final String sPayfile){
        m_sPayfile = sPayfile;
        m_sInvoiceFile = id.getFile();

        // Loading blocks, so show a progress dialog while a thread does it
        String msg = m_String.getString("Checking invoice "+id.getInvoiceNum()+"...");
        // Modal, so setVisible(true) below does not return until the dialog is disposed.
        final JDialog dialog = new JDialog((Frame)SwingUtilities.getWindowAncestor(this), msg, true);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        dialog.setContentPane(panel);
        panel.add(new JLabel(msg), BorderLayout.NORTH);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        panel.add(progressBar, BorderLayout.CENTER);
        // The user cannot dismiss the progress dialog; only the loader thread closes it.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setLocationRelativeTo(this);
        dialog.pack();
        new Thread()
        {
            public void run()
            {
                try
                {
                    // The load can block, so it runs off the calling thread.
                    m_TableModel.load(m_sInvoiceFile);
                }
                finally
                {
                    // Hiding the dialog is in finally so that a failing load still releases the
                    // blocked caller. The hide is queued on the event thread rather than done from
                    // the loader thread.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    });
                }
            }
        }.start();
        dialog.setVisible(true);

        //The above dialog is blocking
        //The code below will execute only once the loading thread has closed the dialog.
        m_CurrencySelector.removeActionListener(this);
        // Detaching this panel from the old selector first stops a stale selector from still
        // reporting currency changes here. The new one is placed in the layout by the pack call
        // that follows.
        m_CurrencySelector = forcurinfo.getInstance().getCurrencySelector(true);
        m_CurrencySelector.pack();
        m_CurrencySelector.addActionListener(this);

        pack();
        // The date field is filled only after pack, and from the freshly loaded model.
        m_InvoiceDateField.setText(m_TableModel.getInvoiceDate());
        // Widths are reapplied on every load; columns 0 and 6 also get a maximum width so they
        // cannot grow.
        m_Table.getColumnModel().getColumn(0).setPreferredWidth(55);
        m_Table.getColumnModel().getColumn(0).setMaxWidth(55);
        m_Table.getColumnModel().getColumn(1).setPreferredWidth(93);
        m_Table.getColumnModel().getColumn(2).setPreferredWidth(93);
        m_Table.getColumnModel().getColumn(3).setPreferredWidth(93);
        m_Table.getColumnModel().getColumn(6).setPreferredWidth(120);
        m_Table.getColumnModel().getColumn(6).setMaxWidth(120);
        m_Table.getColumnModel().getColumn(8).setPreferredWidth(40);
        m_Table.getColumnModel().getColumn(9).setPreferredWidth(95);
        m_Table.getColumnModel().getColumn(10).setPreferredWidth(55);

        // if no other reader has it open, you can edit
        setControlsEnabled(m_TableModel.isEditable());
        // The table is not expanded here, so the "Display previous payments" box is reset to
        // unchecked for each invoice.
        m_ShowOldPayment.setSelected(false);
        expandCancelled();

        // if opening is blocked by another user, say so.
        if (!m_TableModel.isEditable())
        {
            statusbar.getStatusBar(this).setMessageTray(
                milstring.getInstance().getString("Invoice being processed by another user"));
        }

        return(true);
    }

    protected ApprovalTableModel getModel()
    {
        return(m_TableModel);
    }

    /**
     * Deferred with invokeLater so the expansion runs after the current event, once the tree has
     * been rebuilt for the new data. Only direct children of the root are checked, and each one is
     * cast to ApprovalEntry; an entry with order status 'z' is expanded to show its children.
     */
    private void expandCancelled()
    {   // expand the entries whose order status is 'z'
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() {
                Object root = m_TableModel.getRoot();
                int nCount = m_TableModel.getChildCount(root);
                for (int i = 0; i < nCount; i++)
                {
                    ApprovalEntry ae = (ApprovalEntry) m_TableModel.getChild(root, i);
                    if (ae.getOrderStatus() == 'z')
                    {
                        Object[] path = new Object[] { root, ae };
                        m_Table.getTree().expandPath( new TreePath(path));
                    }
                }
            }
        });
    }

    /**
     * Process needs both editability and zero bad NDX entries; doTableModelAction reapplies the
     * same rule on "ValidateNDX".
     */
    private void setControlsEnabled(boolean b)
    {
        m_ProcessBtn.setEnabled(b && m_TableModel.getBadNDXCount() == 0);
        m_EditGrpBtn.setEnabled(b);
        m_InvoiceDateField.setEnabled(b);
        m_CurrencySelector.setEnabled(b);
        m_HasUsetax.setEnabled(b);
    }

    /**
     * Every button made here reports to actionPerformed, which tells them apart by source.
     */
    private JButton addButton(String name)
    {
        JButton button = computil.getJButton(name);
        button.addActionListener(this);
        return(button);
    }

    public ApprovalTableModel getTableModel()
    {
        return m_TableModel;
    }

    /**
     * Builds a header aligned with the row layout from printAll. With untranslated strings, s1 is
     * 21 characters, so the first pad is 3+11+10+8+10+5-21 = 26 and "Amount" lands at position 47,
     * where column 5 begins once the separating spaces are counted. The second pad is
     * 10+15+5+2+4-6 = 30, which puts "Note" at 83, the start of column 9. A negative pad, from
     * longer translations, just adds no spaces.
     */
    private String printColumnHeaders(int[] cWidths)
    {   // builds a string approximating the columns
        int i = 0;
        StringBuilder sb = new StringBuilder();
        String s1 = "  " + milstring.getInstance().getString("Record") +
            "        " + milstring.getInstance().getString("Title");
        int pad = cWidths[0] + cWidths[1] + cWidths[2] + cWidths[3] + cWidths[4] + 5 - s1.length();
        sb.append(s1);
        for (i = 0; i < pad; i++)
            sb.append(' ');
        String s2 = milstring.getInstance().getString("Amount");
        sb.append(s2);
        pad = cWidths[5] + cWidths[6] + cWidths[7] + cWidths[8] + 4 - s2.length();
        for (i = 0; i < pad; i++)
            sb.append(' ');
        String s3 = milstring.getInstance().getString("Note") + "     " +
            milstring.getInstance().getString("Action");
        sb.append(s3);
        return(sb.toString());
    }

    /**
     * Forces a value to exactly width characters, where null prints as blanks. For example,
     * "Hello" at width 3 gives "Hel" and at width 8 gives "Hello" followed by three spaces.
     */
    private String formatPrintString(Object o, int width)
    {
        String s = (o != null) ? o.toString() : "";
        if (s.length() > width)
            return(s.substring(0, width));

        StringBuilder sb = new StringBuilder();
        sb.append(s);
        int pad = width - s.length();
        for (int i = 0; i < pad; i++)
            sb.append(' ');

        return(sb.toString());
    }

    /**
     * Fills prtData with a centred invoice label, then the header line, then one line per row.
     * Each header or row line is added as a one-element list. Nothing is added when the table does
     * not exist.
     */
    public void addPrintData(List prtData)
    {
        if (m_Table == null)
            return;

        // One print width per table column, by index; columns past the end reuse the last width,
        // 6.
        int[] cWidths = {3, 11, 10, 8, 10, 10, 15, 5, 2, 8, 6};

        String label = m_String.getString("Invoice # ") + m_TableModel.getInvoiceNumber()
               + "  " + m_TableModel.getLineItems() + " " + m_String.getString("items");
        milprinter.addCenteredLine(label, prtData);

        List<String> v = new ArrayList<String>(1);
        v.add(printColumnHeaders(cWidths));
        prtData.add(v);
        if (m_PrintAll)
            printAll(prtData, cWidths);
        else
            printSelected(prtData, cWidths);
    }

    /**
     * Prints every view row of the table. Each cell is padded or cut to its width and separated
     * from the previous one by a single space.
     */
    private void printAll(List prtData, int[] cWidths)
    {
        int rowCount = m_Table.getRowCount();
        int colCount = m_Table.getColumnCount();
        for (int row = 0; row < rowCount; row++)
        {
            List<String> v = new ArrayList<String>(1);
            StringBuilder sb = new StringBuilder();
            for (int col = 0; col < colCount; col++)
            {
                Object o = m_Table.getValueAt(row, col);
                int width = 0;
                if (col >= cWidths.length)
                    width = cWidths[cWidths.length - 1]; // last col width
                else
                    width = cWidths[col];

                // if the next column is blank, let this column take its width too
                if ((col == 2) && (m_Table.getValueAt(row, col+1).toString().length() == 0))
                {
                    width += cWidths[col + 1] + 1; //plus one col width, plus the intervening space
                    ++col;
                }

                if (col > 0)
                    sb.append(' ');

                sb.append(formatPrintString(o, width));
            }
            v.add(sb.toString());
            prtData.add(v);
        }
    }

    /**
     * Same layout as printAll, limited to the currently selected view rows.
     */
    private void printSelected(List prtData, int[] cWidths)
    {
        int[] selected = m_Table.getSelectedRows();
        int colCount = m_Table.getColumnCount();
        for (int aSelected : selected)
        {
            Vector v = new Vector(1);
            StringBuilder sb = new StringBuilder();
            for (int col = 0; col < colCount; col++)
            {
                Object o = m_Table.getValueAt(aSelected, col);
                int width = 0;
                if (col >= cWidths.length)
                    width = cWidths[cWidths.length - 1];
                else
                    width = cWidths[col];

                // Same rule as printAll: a blank column 3 is merged into column 2.
                if ((col == 2) && (m_Table.getValueAt(aSelected, col+1).toString().length() == 0))
                {
                    width += cWidths[col + 1] + 1;
                    ++col;
                }

                if (col > 0)
                    sb.append(' ');

                sb.append(formatPrintString(o, width));
            }
            v.add(sb.toString());
            prtData.add(v);
        }
    }

    /**
     * Returns early when the printer selection is declined. The setup dialog defaults to "Print
     * all" only when no row is selected.
     */
    protected void doPrint()
    {
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);
        if (!printer.select(true, true))
            return;

        printsetuppanel p = new printsetuppanel(m_Table.getSelectedRowCount() <= 0);
        p.startPanel();
        p.addActionListener(this);

        Frame parent = getTopLevelFrame();
        iiidialog d = new iiidialog(p, parent, true);
        d.setWorkPanel(p);
        d.setBounds(new Rectangle(20, 20, 350, 250));
        d.requestFocus();
        // Blocks until actionPerformed hides the dialog after the setup panel reports Print or
        // Cancel.
        d.show();

        // The abort flag starts true and is cleared only by the Print button, so Cancel counts as
        // an abort.
        if (p.isPrintAbort())
            return;

        m_PrintAll = p.isPrintAll();
        printer.print(new PrintDoc(this));
    }

    /**
     * Returns true without contacting the server when the invoice is read-only, which lets
     * doProcess and doQuit continue. Otherwise the result is true only when the server's response
     * status is exactly "ok".
     */
    protected boolean doSave()
    {
        if (!m_TableModel.isEditable()) return(true);

        //Stop the editing if in a celleditor
        if(m_Table.isEditing())
        {
            TableCellEditor ce = m_Table.getCellEditor();
            if(ce != null)
                ce.stopCellEditing();
        }
        m_Table.getModel();
        List<String> v = new ArrayList<String>();

        // if paging is enabled it's the paginated model and we can't simply
        // loop through all rows and get rows from the existing model
        int rows = paginatedModel.getActualRowCount();
        for (int i = 0; i < rows; i++) {
            Object node = m_TableModel.getChild(m_TableModel.getRoot(), i);
            if (node instanceof ApprovalEntry) {
                ApprovalEntry ae = (ApprovalEntry) node;
                v.add(ae.toServerString());
            }
        }

        Map resp = milpayprotocol.getInstance().apprevSaveInvoice(m_sInvoiceFile, m_InvoiceDateField.getText(), v);
        Object resp_status = resp.get("status");
        return("ok".equals(resp_status));
    }

    /**
     * Saves, then tells the server to close the pay session for the record numbers of all
     * top-level entries. Finally it clears the results tray, where doTableModelAction showed the
     * total.
     */
    protected void doQuit(){
        doSave();

        //Add order record numbers to a vector
        List<String> v = new ArrayList<String>();

        // if paging is enabled it's the paginated model and we can't simply
        // loop through all rows and get rows from the existing model
        int rows = paginatedModel.getActualRowCount();
        for (int i = 0; i < rows; i++) {
            Object node = m_TableModel.getChild(m_TableModel.getRoot(), i);
            if (node instanceof ApprovalEntry) {
                ApprovalEntry ae = (ApprovalEntry) node;
                v.add(""+ae.getRecordNumber());
            }
        }
        //close payment session.
        milpayprotocol.getInstance().apprevClosePaySession(m_sPayfile, v);

        statusbar.getStatusBar(this).setResultsTray(null);
    }

    /**
     * Does nothing unless a valid row is selected. It reads the row's order record only if that
     * record exists, and drops it when it holds no data. It then opens the record finder with this
     * panel registered as a record listener, so recordAction can update the row, and closes the
     * record afterwards.
     */
    private void doBrowseOrder()
    {
        int row = m_Table.getSelectedRow();
        if (row < 0 || row >= m_Table.getRowCount())
            return;

        ApprovalEntry ae = (ApprovalEntry)m_Table.nodeForRow(row);

        RecordID recid = new RecordID(RecordType.ORDER , ae.getRecordNumber());

        WorkRec rec = null;

        if (recid.exists())
        {
            rec = WorkRec.getRecord(this, recid, WorkRec.Op.READ);
        }

        // A record without data is treated as no record at all
        if (rec != null)
        {
            if (!RecordUtils.hasData(rec)) rec = null;
            else rec.load ();
        }

        // Bring up ShowRecord dialog and let user hunt for the bib or order record to use
        ShowRecord sr = new ShowRecord();
        sr.setSearchString ("");
        // The finder searches bib and order records, but only order records may be selected.
        sr.getILSModel ().setAllowSelectRectype (RecordType.ORDER);
        sr.setRectypes (new RecordType[] { RecordType.BIB, RecordType.ORDER });

        // This is needed to capture the event if the user hunted for and selected
        // a record from the ShowDialog screen
        sr.addRecordListener (this);
        sr.showDialog (this, rec, m_String.getString("Select Order Record for Import Invoice -- Accept/Reject "));
        sr.removeRecordListener (this);
        sr = null;

        // if the record still exists, close it up
        if (rec != null)
            rec.close();
    }

    /**
     * recordAction for event processing
     */
    public void recordAction(recordevent e)
    {
        // The selected row is read when the event arrives, so the update goes to whichever row is
        // selected at that moment.
        int row = m_Table.getSelectedRow();
        if(e.getID() == recordevent.USE)
        {
            // This event comes whenever the user selects a record from the
            // ShowDialog record finder screen.
            // If the recordID is null nothing was selected; otherwise the
            // selected record replaces the one in the row.

            ((ShowRecord)e.getSource()).closeDialog();

            TableCellEditor ce = m_Table.getCellEditor();
            if(ce != null)
                ce.cancelCellEditing();

            if (e.getRecordID() != null)
            {
                ApprovalEntry ae = (ApprovalEntry)m_Table.nodeForRow(row);
                RecordID recid = e.getRecordID();
                // Column 1 is rewritten with the chosen record's name only when it refers to a
                // different record than the row already holds.
                if (recid.getRecordNumber() != ae.getRecordNumber())
                    m_TableModel.setValueAt(recid.getName(), ae, 1);
            }
        }
        else if (e.getID() == recordevent.QUIT)
        {
            // set the value prefixed by o to indicate the order record
            ApprovalEntry ae = (ApprovalEntry)m_Table.nodeForRow(row);
            // Writes the row's own record number into column 1 prefixed with "o", so record 1234
            // becomes "o1234".
            m_TableModel.setValueAt("o" + ae.getRecordNumber(), ae,
                1);
        }
    }

    /**
     * Handles the two commands the table model fires; any other command is ignored.
     */
    private void doTableModelAction(ActionEvent e)
    {
        if (e.getActionCommand().equals("ValidateNDX"))
        {
            m_ProcessBtn.setEnabled(m_TableModel.isEditable() &&
                                             m_TableModel.getBadNDXCount() == 0);
        }
        else if (e.getActionCommand().equals("DATA_CHANGED"))
        {
            // Calculate the totals in the background, then show them
            // on the status bar.
            final statusbar sbar = statusbar.getStatusBar(this);
            // Totals are computed on a separate thread, and the status bar is updated through
            // invokeLater on the event thread.
            Thread thd = new iiithread("calculate_AR_total")
                {
                    public void run()
                    {
                        ApprovalTableModel.TotalSummary totals = m_TableModel.getApprovedTotal();
                        final money totAmt = new money(totals.total);
                        final money totServ = new money(totals.service);
                        final money totTax = new money(totals.tax);
                        // The display format comes from whichever currency is selected when the
                        // thread runs.
                        final moneyfmt fmt =
                               m_CurrencySelector.getSelectedCurrency().getMoneyFmt();
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                String s = milstring.getInstance().getString("Total");
                                sbar.setResultsTray( s + ' ' + totAmt.toString(fmt));
                                String s1 = milstring.getInstance().getString("Service Charge");
                                s1 += " " + totServ.toString(fmt);
                                // Tax is appended only when it is above zero.
                                if (totTax.valueOf() > 0)
                                   s1 += "  " + milstring.getInstance().getString("Tax") +
                                       " " + totTax.toString(fmt);
                                // Read-only invoices keep their "another user" message instead of
                                // the service charge line.
                                if (m_TableModel.isEditable())
                                    sbar.setMessageTray(s1);
                            }
                        });
                    }
                };
            thd.start();
        }

    }

    /**
     * Dispatches on the event source. The table model and the print setup panel both report here,
     * alongside the panel's own buttons and controls.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_TableModel)
        {
            doTableModelAction(e);
        }
        else if (e.getSource() == m_ShowDetailBtn)
        {
            showLineItemDetails();
        }
        else if (e.getSource() == m_EditGrpBtn)
        {
            editFundLocByGroup();
        }
        else if (e.getSource() == m_CurrencySelector)
        {
            // Changing currency changes only the display format, after which the tree is
            // refreshed.
            currency cur = m_CurrencySelector.getSelectedCurrency();
            m_TableModel.setMoneyFmt(cur.getMoneyFmt());
            m_TableModel.fireTreeModelChanged();
        }
        else if (e.getSource() == m_ProcessBtn)
        {
            milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
            mb.addMessage(m_String.getString("Are you sure you want to process this invoice?"));
            int result = ((Integer) mb.showDialog(this)).intValue();
            // Only a dialog result of 0 starts processing.
            if (result == 0)
                doProcess();
        }
        else if (e.getSource() == m_ShowOldPayment)
        {
            // Checking the box expands every node; unchecking it collapses every node.
            if(m_ShowOldPayment.isSelected())
                m_Table.expandAll ();
            else
                m_Table.collaspeAll ();
        }
        else if (e.getSource() instanceof printsetuppanel)
        {   // for subpanel events passed on from printsetuppanel
            // Either Print or Cancel closes the setup dialog, which unblocks doPrint. The listener
            // is removed first so that this panel no longer receives events from it.
            printsetuppanel p = (printsetuppanel)e.getSource();
            iiidialog d = iiidialog.getIiipanelParent(p);
            p.removeActionListener(this);
            d.setVisible(false);
            d.dispose();
        }
    }

    /**
     * Processing runs only after a successful save. Server log messages are shown in a scrolling
     * box, and "QUIT" is fired to this panel's listeners whenever the save succeeded, whether or
     * not any messages came back.
     */
    private void doProcess()
    {
        if (!doSave())
        {
            showErrorDialog(m_String.getString("Unable to save the invoice."));
            return;
        }

        currency cur = m_CurrencySelector.getSelectedCurrency();
        String forcode = cur.getCode();
        String forrate = "" + cur.getCurrencyRate();
        // A local currency sends an empty code and rate.
        if (cur.isLocal())
        {
            forcode = "";
            forrate = "";
        }

        String use_tax = m_HasUsetax.getUsetaxType().toLowerCase();
        String taxrate = m_HasUsetax.getUsetaxRate();

        //Option for setting RDATE and ODATE to today's date,
        //defaults to 'false'.
        loginOptions opts = optionscache.getInstance();
        // Falls back to "false" when the option is not set.
        String rdate_odate =
              opts.getValue(OptionKey.TODAY_AS_RDATE_ODATE, "false");

        Map resp = milpayprotocol.getInstance().apprevProcessInvoice(
        		m_sInvoiceFile, forcode, forrate, use_tax, taxrate, rdate_odate);

        List list = (List) resp.get("msglogs");
        if (list != null && list.size() > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (Object aList : list)
            {
                sb.append((String) aList);
                sb.append("\n");
            }

            JTextArea jta = new JTextArea();
            jta.setEditable(false);
            jta.setText(sb.toString());
            jta.setCaretPosition(0); //scroll to top
            JScrollPane jsp = new JScrollPane(jta);
            jsp.setPreferredSize(new Dimension(460, 360));
            milmsgbox msgbox = new milmsgbox(m_String.getString("Approvals"), milmsgbox.PLAIN_DIALOG);
            msgbox.addObjElement(jsp);
            msgbox.addOptButton("&OK");
            msgbox.showDialog(this);
        }

        fireActionEvent("QUIT");
    }

    /**
     * Sets fund and/or location on all selected rows in one step. The selection is captured before
     * the dialog opens, and with no rows selected nothing changes.
     */
    private void editFundLocByGroup()
    {
        boolean isWebSkin = AppContext.isWebSkin();
        int[] rows = m_Table.getSelectedRows();
        final JCheckBox fundCheck = new SierraJCheckBox();
        final JCheckBox locCheck = new SierraJCheckBox();

        milmsgbox msgbox = new milmsgbox(m_String.getString("Edit"), milmsgbox.PLAIN_DIALOG);

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.ipadx = 2;

        c.gridx = 0;
        c.gridy = 0;
        p.add(fundCheck, c);
        c.gridx = 1;
        p.add(computil.getJLabel("Fund"), c);
        c.gridx = 2;
        // Only one of each pair of fields exists, depending on the skin; the other is null and is
        // never touched.
        final PopField f_fld = isWebSkin? null : new PopField(fixcodes.getInstance().getModel("12"));
        final SWPopComboBox f_fld_SW = isWebSkin? new SWPopComboBox() : null;
        if (!isWebSkin) {
            // An event with id 1 from the field ticks the fund box, so choosing a value marks it
            // to be applied.
            f_fld.addiiieventlistener(new iiieventlistener(){
                public void processiiievent(iiievent e){
                    if (e.getId() == 1)
                        fundCheck.setSelected(true);
                }
            });
            p.add(f_fld, c);
        } else {
            f_fld_SW.setPopModel(fixcodes.getInstance().getModel("12"));
            // The web skin variant ticks the fund box on a selection instead.
            f_fld_SW.addItemListener(new ItemListener(){

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        fundCheck.setSelected(true);
                }
            });
            p.add(f_fld_SW, c);
        }
        c.gridx = 0;
        c.gridy = 1;
        p.add(locCheck, c);
        c.gridx = 1;
        p.add(computil.getJLabel("Location"), c);
        c.gridx = 2;
        final PopField l_fld = isWebSkin? null : new PopField(fixcodes.getInstance().getModel("02"));
        final SWPopComboBox l_fld_SW = isWebSkin? new SWPopComboBox() : null;
        if (!isWebSkin) {
            l_fld.addiiieventlistener(new iiieventlistener(){
                public void processiiievent(iiievent e){
                    if (e.getId() == 1)
                        locCheck.setSelected(true);
                }
            });
            p.add(l_fld, c);
        } else {
            l_fld_SW.setPopModel(fixcodes.getInstance().getModel("02"));
            l_fld_SW.addItemListener(new ItemListener(){

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        locCheck.setSelected(true);
                }
            });
            p.add(l_fld_SW, c);
        }

        msgbox.addObjElement(p);
        msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
        msgbox.addOptButton("&Cancel");
        int val = ((Integer)msgbox.showDialog(this)).intValue();

        // Only the first button, OK, applies changes, and only for boxes that are checked. For
        // example, a checked location box with an unchecked fund box changes the branch alone.
        if (val == 0)
        {
            String fund, loc;
            if (!isWebSkin) {
                fund = f_fld.getSelectedCode();
                loc = l_fld.getSelectedCode();
            } else {
                fund = f_fld_SW.getSelectedCode();
                loc = l_fld_SW.getSelectedCode();
            }

            for (int row : rows)
            {
                Object node = getNodeForRow(row);
                // Rows whose node is not an ApprovalEntry are left alone.
                if (node instanceof ApprovalEntry)
                {
                    ApprovalEntry ae = (ApprovalEntry)node;
                    if (fundCheck.isSelected())
                        ae.setFund(fund);
                    if (locCheck.isSelected())
                        ae.setBranch(loc);
                }
            }

            m_TableModel.fireTreeModelChanged();
        }
    }

    private Object getNodeForRow(int row)
    {
        // The table maps the view row to the node shown in that row.
        Object node = m_Table.nodeForRow(row);
        return(node);
    }

    /**
     * Shows a read-only grid of the selected entry's fields. An error is shown instead when there
     * is no valid selected row, or when the row's node is not an ApprovalEntry.
     */
    private void showLineItemDetails()
    {
        int row = m_Table.getSelectedRow();
        // The node is looked up only for an in-range row, so an invalid selection never reaches
        // nodeForRow.
        Object node = (row < 0 || row >= m_Table.getRowCount()) ? null : getNodeForRow(row);
        if (row < 0 || row >= m_Table.getRowCount() || !(node instanceof ApprovalEntry))
        {
            showErrorDialog(m_String.getString("Please select an invoice item."));
            return;
        }

        ApprovalEntry ae = (ApprovalEntry)node;
        milmsgbox msgbox = new milmsgbox(m_String.getString("Details"), milmsgbox.PLAIN_DIALOG);

        // Sized for 14 label/value pairs; the subscription row is optional, so one row may stay
        // empty.
        JPanel p = new JPanel(new GridLayout(14,2));

        JTextField tf = new SierraJTextField();
        RecordID recid = new RecordID(RecordType.ORDER, ae.getRecordNumber());
        tf.setText(recid.toString());
        tf.setEditable(false);
        p.add(computil.getJLabel("PO #"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText(ae.getTitle());
        tf.setEditable(false);
        p.add(computil.getJLabel("Title"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText(ae.getFund());
        tf.setEditable(false);
        p.add(computil.getJLabel("Fund"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText(ae.getBranch());
        tf.setEditable(false);
        p.add(computil.getJLabel("Location"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText( "" + ae.getOrderType());
        tf.setEditable(false);
        p.add(computil.getJLabel("Ord Type"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText( ae.getPrice().toString( m_TableModel.getMoneyFmt()));
        tf.setEditable(false);
        p.add(computil.getJLabel("Prorated Price"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText( ae.getTax().toString( m_TableModel.getMoneyFmt()));
        tf.setEditable(false);
        p.add(computil.getJLabel("Tax"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText( ae.getService().toString( m_TableModel.getMoneyFmt()));
        tf.setEditable(false);
        p.add(computil.getJLabel("Service"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText(m_TableModel.getInvoiceNumber());
        tf.setEditable(false);
        p.add(computil.getJLabel("Inv num"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText(m_TableModel.getInvoiceDate());
        tf.setEditable(false);
        p.add(computil.getJLabel("Inv date"));
        p.add(tf);

        tf = new SierraJTextField();
        tf.setText(ae.getPayNote());
        tf.setEditable(false);
        p.add(computil.getJLabel("Pay note"));
        p.add(tf);

        // The subscription dates are shown only when the start date does not begin with a space.
        if(ae.getSubFromDate().charAt(0) != ' '){
            tf = new SierraJTextField();
            tf.setText(" From " + ae.getSubFromDate() + "  To " + ae.getSubToDate());
            tf.setEditable(false);
            p.add(computil.getJLabel("Subscription:"));
            p.add(tf);
        }

        tf = new SierraJTextField();
        // The entry's action code indexes the model's action label table, and the label is then
        // translated.
        tf.setText(milstring.getInstance().getString(ApprovalTableModel.m_Actions[ae.getAction()]));
        tf.setEditable(false);
        p.add(computil.getJLabel("Action"));
        p.add(tf);

        msgbox.addObjElement(p);
        msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
        msgbox.showDialog(this);
    }

    private void showErrorDialog(String sMsg)
    {
        milmsgbox m = new milmsgbox(m_String.getString("Error Processing Invoice Item"), milmsgbox.WARNING_DIALOG);
        m.addMessage(sMsg);
        m.showDialog(this);
    }

    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Walks the listener list backwards in class/listener pairs, so the most recently added
     * listener is notified first.
     */
    protected void fireActionEvent(String sAction)
    {
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i]==ActionListener.class)
            {
                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }
        }
    }
    /**
     * Print setup subpanel with "all" and "selected" choices. Its Print and Cancel buttons set the
     * abort flag and then fire an event with this panel as the source, which the outer
     * actionPerformed recognises in order to close the dialog.
     */
    class printsetuppanel extends iiipanel implements ActionListener {
        private JRadioButton m_PrintAllRadioButton = computil.getJRadioButton (
            m_String.getString("Print &all"));
        private JRadioButton m_PrintSelRadioButton = computil.getJRadioButton(
            m_String.getString("Print &selected"));
        private ButtonGroup m_ButtonGroup = new ButtonGroup();
        /**
         * Starts true so that the setup ends as an abort unless Print is pressed.
         */
        private boolean m_bPrintAbort;
        private JButton m_Submit;
        private JButton m_Quit;

        /**
         * The argument only picks which radio button starts selected; the button group keeps the
         * two exclusive.
         */
        printsetuppanel(boolean isPrintAll){
            m_ButtonGroup.add(m_PrintAllRadioButton);
            m_ButtonGroup.add(m_PrintSelRadioButton);
            m_bPrintAbort = true;
            m_Submit = computil.getJButton("&Print");
            m_Submit.addActionListener(this);
            m_Quit = computil.getJButton("&Cancel");
            m_Quit.addActionListener(this);

            if (isPrintAll)
                m_PrintAllRadioButton.setSelected(true);
            else
                m_PrintSelRadioButton.setSelected(true);
        }

        /**
         * Lays the radio buttons out on grid rows 0 and 1, each spanning two columns, with the
         * buttons below them.
         */
        public void pack()
        {
            // use a gridbaglayout
            int x = 1;
            int y = 0;

            iiipanel p1 = new iiipanel();
            p1.setLayout(new GridBagLayout());
            x = 1;
            p1.add (m_PrintAllRadioButton, new iiigbc(x++, y, 2, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
            y++;

            x = 1;
            p1.add (m_PrintSelRadioButton, new iiigbc(x++, y, 2, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
            y++;

            //buttons
            iiipanel p2 = new iiipanel();
            p2.add(m_Submit);
            p2.add(m_Quit);

            removeAll();
            setLayout(new BorderLayout());
            p1.setBorder(BorderFactory.createTitledBorder(m_String.getString("Print Setup")));
            add(p1, BorderLayout.CENTER);
            add(p2, BorderLayout.SOUTH);
        }

        public boolean isPrintAll()
        {
            return(m_PrintAllRadioButton.isSelected());
        }

        public boolean isPrintAbort()
        {
            return(m_bPrintAbort);
        }

        public void actionPerformed(ActionEvent e)
        {
            // transfer local actions to subpanel listeners
            Object source = e.getSource();
            // The abort flag is set before the event fires, so the handler that closes the dialog
            // lets doPrint read the final value.
            if (source == m_Submit)
            {
                m_bPrintAbort = false;
                fireActionEvent("SUBMIT");
            }
            else if (source == m_Quit)
            {
                m_bPrintAbort = true;
                fireActionEvent("QUIT");
            }
        }

        /**
         * Uses this subpanel as the event source, which the outer actionPerformed needs for its
         * printsetuppanel check.
         */
        protected void fireActionEvent(String sAction)
        {
            ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length-2; i>=0; i-=2)
            {
                if (listeners[i]==ActionListener.class)
                {
                    ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
                }
            }
        }

        public void addActionListener(ActionListener l)
        {
            listenerList.add(ActionListener.class, l);
        }

        public void removeActionListener(ActionListener l)
        {
            listenerList.remove(ActionListener.class, l);
        }
    }
}
