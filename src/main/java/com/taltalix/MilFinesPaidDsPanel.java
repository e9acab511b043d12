/*
 * Shows a patron's paid-fine history in a table inside a dialog, with a per-fine detail view,
 * receipt printing, item viewing and an optional reinstate action. pack fetches the FinesPaid
 * records through the FineManager on a separate thread while a loading box with a Cancel option is
 * shown, then builds the label, table and toolbar on the event thread. Toolbar buttons, popup
 * items and double clicks all lead to viewDetail, viewItem, printTable or printDetailFine, which
 * pick a record from FinesHistoryModel by the selection anchor or the clicked row. The detail view
 * fills two parallel label and value vectors that detail printing reads. Reinstating sends the
 * fine through the circulation protocol, then deletes the paid record and its table row. The
 * nested enum lists every column the model can read from a FinesPaid, and the model turns those
 * values into display strings and sorts its rows by any shown column.
 */
package com.taltalix;

import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.money;
import com.taltalix.fine.FineManager;
import com.taltalix.fine.FinesPaid;
import com.taltalix.fine.FinesPaidLimitCriteria;
import com.taltalix.fine.FinesPaidSort;
import com.taltalix.fine.stub.FinesPaidLimitCriteriaStub;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.security.authfunc;
import com.taltalix.util.iiithread;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel showing the history of fines paid by a patron.
 */
class MilFinesPaidDsPanel
    extends iiipanel
    implements popuplistener, ActionListener, MouseListener, PopupMenuListener,
    WindowListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared milstring instance; every user-facing text here goes through its getString or format,
     * where %0 and %1 take the arguments that follow.
     */
    public static milstring m_String = milstring.getInstance();

    //clicking on an item-barcode entry has two different effects,
    //either viewing the item, or viewing the detail record for the fine
    private static final int VIEW_ITEM = 0;
    /**
     * Both ids are given to the popup menu items in pack and compared against popupevent.getID()
     * in popupAction, so they must stay distinct.
     */
    private static final int VIEW_FINE = 1;

    //toolbar button
    private static final String PRINT_ACTION = "PRINT";
    /**
     * actionPerformed dispatches on these strings with equals, so each command must be unique
     * across the main toolbar and the detail toolbar.
     */
    private static final String VIEW_FINE_ACTION = "VIEW_FINE";
    /**
     * The View Item button gets its own authorized listener instead of this panel, so
     * actionPerformed has no branch for this command.
     */
    private static final String VIEW_ITEM_ACTION = "VIEW_ITEM";
    private static final String CLOSE_ACTION = "CLOSE";

    //detail rec toolbar buttons
    private static final String DETAIL_QUIT_ACTION = "DETAIL_QUIT";
    /**
     * Commands for the buttons built in loadDetailToolbar; the reinstate button only exists when
     * the reinstate_fines setting is on.
     */
    private static final String DETAIL_PRINT_ACTION = "DETAIL_PRINT";
    private static final String DETAIL_REINSTATE_ACTION = "DETAIL_REINSTATE";

    /**
     * Created on the loading thread in pack and null until then, so the methods that read it rely
     * on pack having finished.
     */
    private BasicTable m_Table;
    /**
     * Reused across loads; reinstateFine rewrites its text after removing a row so the shown total
     * stays current.
     */
    private JLabel m_PatronLabel;
    /**
     * m_ReinstateBtn is only assigned once a detail dialog has been opened with reinstate_fines
     * enabled.
     */
    private JButton m_ReinstateBtn, m_PrintBtn, m_ViewFineBtn, m_ViewItemBtn, m_CloseBtn;
    /**
     * Loading box shown by pack; the loading thread sets its value once the table is ready, and
     * removeNotify hides it.
     */
    private milmsgbox m_Dialog;
    private PatronRecord m_PatronRec;

    private iiipopupmenu m_PopupMenu = null;
    private iiimenuitem m_ViewItemOption = null;
    private iiimenuitem m_ViewFineOption = null;
    /**
     * Parallel vectors filled by loadDetailFields: label i belongs to value i, and printDetailFine
     * prints them as pairs.
     */
    private Vector<String> m_DetailLabs = null;
    private Vector<String> m_DetailData = null;

    /**
     * Outer dialog that hosts this panel; created once in showDialog, then torn down and nulled in
     * doPanelShutdown.
     */
    private iiidialog m_FinesDialog;
    /**
     * Detail dialog reused between viewDetail calls until the detail Close button disposes and
     * nulls it.
     */
    private iiidialog m_DetailDlg;

    private String m_sUnionName;
    /**
     * Set by reinstateFine and never cleared here, so once true it stays true for the rest of this
     * panel's life.
     */
    private boolean m_bFineReinstated = false;
    /**
     * Written by the loading thread and read by pack after the loading box returns.
     */
    private boolean m_bLoaded;
    /**
     * Set when the user cancels loading; the loading thread only checks it after the fetch has
     * returned.
     */
    private boolean m_bStopRequested;
    private PaymentTypeList m_PaymentTypes;

    private FineManager m_fineManager;
    
    /**
     * Constructor
     *
     * @param   patronRec   Patron Record of current patron
     */
    MilFinesPaidDsPanel(PatronRecord patronRec)
    {
        // The constructor only stores collaborators; no fine data is fetched until pack runs.
        m_PatronRec = patronRec;
        //cache the union name for messages about virtual items
        m_sUnionName = EOFactory.getUnionName();
        // loadDetailFields uses this list to turn a payment-type code into its description.
        m_PaymentTypes = PaymentTypeList.getInstance();
        m_fineManager = user.getFineManager();
    }

    /**
     * Creates and returns the collection of paid fine (FinesPaid) records.
     *
     * @return  the collection
     */
    protected Collection<FinesPaid> getfinespaid()
    {
        FinesPaidLimitCriteria criteria = new FinesPaidLimitCriteriaStub();
        
        int recNum = m_PatronRec.getRecordNumber();
        // The patron key carries only the record type and number; its campus part is left empty.
        RecordKey patronKey = new RecordKey(RecordType.PATRON, recNum, "");
        criteria.setPatronKey(patronKey);
        
        // Rows arrive ordered by date paid; the boolean flag is passed to the manager unchanged.
        Collection<FinesPaid> finesPaid = m_fineManager.getSelectedFinesPaid(criteria, FinesPaidSort.DATE_PAID, true);
        return finesPaid;
    }

    /**
     * Sets column widths.
     *
     * @param   model   the model for which to set the column widths
     */
    protected void setColumnWidths(FinesHistoryModel model)
    {
        // Each TableColumn is found by its heading, so headings must stay unique among the shown
        // columns. Description gets a preferred width of 70 and every other column 20, so
        // description asks for 3.5 times the width of any other column.
        for (int i = 0; i  < model.getColumnCount(); i++)
        {
            TableColumn tc = m_Table.getColumn(model.getColumnName(i));

            if (model.getColumnSpec(i) == FinesHistoryColumn.DESCRIPTION)
            {
                tc.setPreferredWidth(70);
            }
            else
            {
                tc.setPreferredWidth(20);
            }
        }
    }

    /**
     * Returns the item record id string at the specified point in the table.
     *
     * @param   p   the clicked point
     * @return  the RecordID
     */
    public String getRecIDAtPoint(Point p)
    {
        // rowAtPoint gives -1 for a point outside every row, and that value goes straight on to
        // getRecIDAtRow.
        return getRecIDAtRow(m_Table.rowAtPoint(p));
    }

    /**
     * Returns the item record id string for the specified row.
     *
     * @param   nRow    the clicked row
     * @return  the RecordID
     */
    public String getRecIDAtRow(int nRow)
    {
        FinesHistoryModel model = (FinesHistoryModel)m_Table.getModel();
        FinesPaid finesPaid = model.getFinesPaidAtRow(nRow);

        // A fine without an item key yields null, which viewItem treats as nothing to show.
        RecordKey itemKey = finesPaid.getItemKey();
        if (itemKey == null)
            return null;
        String campus = finesPaid.getItemKey().getCampusCode();
        // With an empty campus code the key's own string is returned; otherwise a key is rebuilt
        // from the item key's type, number and campus, and its string is returned.
        if(campus.equals(""))
            return itemKey.toString();
        
        RecordKey virtualItemKey = new RecordKey(itemKey.getRecordType(), itemKey.getRecordNumber(), campus);
        return virtualItemKey.toString();
    }

    /**
     * Loads the toolbar buttons.
     *
     * @return  a panel with toolbar buttons
     */
    protected iiipanel loadToolbar()
    {
        m_PrintBtn = computil.getJButton("Print", 2.0);
        m_PrintBtn.setToolTipText("Print (Receipt Printer)");
        // Print and View Fine report to actionPerformed through their command strings.
        m_PrintBtn.addActionListener(this);
        m_PrintBtn.setActionCommand(PRINT_ACTION);

        m_ViewFineBtn = computil.getJButton("View &Fine", 2.0);
        m_ViewFineBtn.addActionListener(this);
        m_ViewFineBtn.setActionCommand(VIEW_FINE_ACTION);

        m_ViewItemBtn = computil.getJButton("V&iew Item", 2.0);
        // The listener is an authorizedaction carrying functions 101 and 121, and the item is
        // shown from its doAction; popupAction builds the same wrapper for the popup's View Item
        // entry.
        ActionListener listener = new authorizedaction()
        {
            private static final long serialVersionUID = 1L;
            private Set<authfunc> functions;
            
            protected Set<authfunc> getAuthorizedFunctions()
            {
                // The function set is built lazily, once per listener, and then reused.
                if (functions == null)
                {
                    functions = new HashSet<authfunc>(2);
                    functions.add(authfunc.getFunction(101));
                    functions.add(authfunc.getFunction(121));
                }
                
                return functions;
            }
            
            public void doAction(ActionEvent e)
            {   int nRow = m_Table.getSelectionModel().getAnchorSelectionIndex();
                viewItem(getRecIDAtRow(nRow));
            }
        };
        m_ViewItemBtn.addActionListener(listener);
        m_ViewItemBtn.setActionCommand(VIEW_ITEM_ACTION);

        m_CloseBtn = computil.getJButton("&Close", 2.0);
        m_CloseBtn.addActionListener(this);
        m_CloseBtn.setActionCommand(CLOSE_ACTION);

        iiipanel p = new iiipanel();
        p.add(m_PrintBtn);
        p.add(m_ViewFineBtn);
        p.add(m_ViewItemBtn);
        p.add(m_CloseBtn);

        return p;
    }

    /**
     * Returns label value (with PatronRecord Name).
     *
     * @param   totalAmountPaid   total payments made, or null to omit the total
     * @return  the label string
     */
    protected String getPatronPaymentLabel(BigDecimal totalAmountPaid)
    {
        // The heading always names the patron of m_PatronRec; the total, when given, is appended
        // in parentheses using money's text for the amount.
        String sLabel = m_String.format("Payments Made By %0",
            PatronRecord.getName(m_PatronRec.getRecordID()));

        // pack and reinstateFine pass the model's sum, so the main label always shows a total,
        // even zero for no rows; viewDetail passes null to leave it off.
        if (totalAmountPaid != null)
        {
            money moneyPaid = new money(totalAmountPaid);
            sLabel += " (" + m_String.getString("Total Paid") + " = " +
            moneyPaid + ")";
        }

        return sLabel;
    }

    /**
     * Assembles and displays panel for paid fine history.
     */
    public void pack()
    {
        // Resets state so a repeated pack starts with no loading box and an unloaded flag.
        m_Dialog = null;
        m_bLoaded = false;

        final MilFinesPaidDsPanel mfppanel = this;
        m_bStopRequested = false;
        // The fetch runs on its own thread so the loading box below can be shown, and cancelled,
        // while it works.
        Runnable buildPanel = new Runnable()
        {
            public void run()
            {
                Collection<FinesPaid> vData = getfinespaid();
                // Cancel is only checked here, after the fetch: a cancel during the fetch still
                // waits for it to finish, then the result is dropped.
                if (m_bStopRequested)
                    return;

                final FinesHistoryModel model = new FinesHistoryModel(vData);
                m_Table = new BasicTable(model);
                TableColumnModel cm = m_Table.getColumnModel();
                // Only BigDecimal columns get a right-aligned renderer; of the six model columns
                // these are the two amount columns.
                for (int i = 0; i < model.getColumnCount(); i++) {
                    FinesHistoryColumn col = model.getColumnSpec(i);
                    if (col.getColumnClass() == BigDecimal.class) {
                        TableColumn column = cm.getColumn(i);
                        SierraDefaultTableCellRenderer numberColumnRenderer = new SierraDefaultTableCellRenderer();
                        numberColumnRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
                        column.setCellRenderer(numberColumnRenderer);
                    }
                }
                
                setColumnWidths(model);

                // Header clicks also reach this panel's mouse handlers; mousePressed ignores them
                // because it checks that the source is the table, while mouseClicked does not
                // check the source.
                m_Table.getTableHeader().addMouseListener(mfppanel);
                m_Table.getSelectionModel().addListSelectionListener
                    (new ListSelectionListener()
                    {
                        public void valueChanged(ListSelectionEvent e)
                        {
                            // Skips the intermediate events fired while a selection is still being
                            // dragged.
                            if (e.getValueIsAdjusting())
                                return;
                            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                            int index = lsm.getAnchorSelectionIndex();

                            int numRowsSelected = m_Table.getSelectedRowCount();
                            // Example: anchor 2 in a five-row table with one row selected gives
                            // true; the same anchor with two rows selected gives false.
                            boolean bValidSelection = (index > -1 && index < m_Table.getRowCount()) &&
                                (numRowsSelected == 1);
                            m_ViewFineBtn.setEnabled(bValidSelection);
                            
                            FinesHistoryModel finesPaidModel = (FinesHistoryModel) m_Table.getModel();
                            // getFinesPaidAtRow returns null when the anchor lies past the last
                            // row, and View Item is then disabled.
                            FinesPaid finesPaid = finesPaidModel.getFinesPaidAtRow(index);
                            if (finesPaid == null) {
                                m_ViewItemBtn.setEnabled(false);
                            } else {
                                String chargeType = finesPaid.getChargeTypeCode();
                                // Each code is compared as a whole string against a
                                // single-character constant, so code 8 (rental adjustment)
                                // disables View Item, while code 2 leaves it enabled when the
                                // selection is valid.
                                m_ViewItemBtn.setEnabled(bValidSelection && chargeType != null
                                    && !chargeType.equals(String.valueOf(FinesHistoryModel.CHARGE_TYPE_MANUAL))
                                    && !chargeType.equals(String.valueOf(FinesHistoryModel.CHARGE_TYPE_RENTALX))
                                    && !chargeType.equals(String.valueOf(FinesHistoryModel.CHARGE_TYPE_NOTICE)));
                            }
                        }
                    });

                try {
                    // Layout runs on the event thread, and invokeAndWait holds the loading thread
                    // until the panel is built; any exception there ends the loading thread
                    // without a message.
                    SwingUtilities.invokeAndWait
                        (new Runnable()
                            {
                                public void run() {
                                    // The label total is the sum of Amount Paid over all loaded
                                    // rows.
                                    String text = getPatronPaymentLabel(model.getTotalPaidAllRows());
                                    setLayout(new GridBagLayout());

                                    // The label is created once and reused when pack runs again.
                                    if (m_PatronLabel == null)
                                    {
                                        m_PatronLabel = new JLabel();
                                        m_PatronLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 5, 0));
                                    }
                                    m_PatronLabel.setText(text);
                                    add(m_PatronLabel, new iiigbc(0, -1));

                                    JScrollPane scrollPane = new JScrollPane(m_Table,
                                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                                    add(scrollPane, new iiigbc(0, -1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH));
                                    add(loadToolbar(), new iiigbc(0, -1, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE));

                                    m_Table.setVisible(true);

                                    // Print is enabled only when there are rows; the view buttons
                                    // wait for a single-row selection.
                                    m_PrintBtn.setEnabled(model.getRowCount() > 0);
                                    m_ViewItemBtn.setEnabled(false);
                                    m_ViewFineBtn.setEnabled(false);

                                    // The flag is set before the loading box gets its Cancel
                                    // value, so pack reads it as true when showDialog returns on
                                    // that path.
                                    m_bLoaded = true;
                                    if (m_Dialog != null)
                                        m_Dialog.setValue("&Cancel");
                                }
                            });
                } catch (Exception e) {}
            }
        };

        // The thread starts before the loading box is created and shown.
        iiithread t = new iiithread(buildPanel, "MilFinesPaidDsPanel:BuildPanelThread");
        t.start();
        m_Dialog = new milmsgbox("Loading History of Fines Paid", milmsgbox.PLAIN_DIALOG);
        m_Dialog.addMessage(m_String.format("Loading history of fines paid by %0...",
                PatronRecord.getName(m_PatronRec.getRecordID())));
        m_Dialog.addMessage(m_String.getString("Press Cancel to stop loading."));
        m_Dialog.addOptButton("&Cancel");

        // The return value tells a user Cancel (Integer 0) apart from a finished load.
        Object ret = m_Dialog.showDialog(this);
        // A Cancel answer while still unloaded asks the loading thread to stop; m_bLoaded stays
        // false, so no popup is wired.
        if (!m_bLoaded && ret instanceof Integer && ((Integer) ret).intValue() == 0)
        {
            m_bStopRequested = true;
            m_bLoaded = false;
        }
        // The popup and the table's mouse handling are only wired after a successful load, because
        // both need m_Table.
        if (m_bLoaded)
        {
            m_ViewItemOption = new
                iiimenuitem(m_String.getString("View This Item"), VIEW_ITEM);
            m_ViewFineOption = new
                iiimenuitem(m_String.getString("View This Paid Fine"), VIEW_FINE);

            m_PopupMenu = new iiipopupmenu();
            m_PopupMenu.addMenuItem(m_ViewItemOption);
            m_PopupMenu.addMenuItem(m_ViewFineOption);
            m_PopupMenu.addPopupListener(this);
            // popupAction and popupMenuWillBecomeVisible both read the point at which this popup
            // was opened on the table.
            m_PopupMenu.addPopupComponent(m_Table);
            m_PopupMenu.addPopupMenuListener(this);

            m_Table.addMouseListener(this);
        }
    }

    /**
     * Returns flag that indicates a fine has been reinstated.
     *
     * @return  flag indicating a fine has been reinstated.
     */
    public boolean fineReinstated()
    {
        return m_bFineReinstated;
    }

    /**
     * Returns true if the fines paid is loaded, false otherwise.
     *
     * @return  true if the fines paid is loaded, false otherwise.
     */
    public boolean isLoaded()
    {
        return m_bLoaded;
    }

    /**
     * Loads the detail fields dialog
     *
     * @param   row the row being viewed in detail
     * @return  a panel with the fields
     */
    public JPanel loadDetailFields(int row)
    {
        // The row is read two ways: as the FinesPaid record for its creation mode, and as
        // formatted strings for each field.
        FinesHistoryModel model = (FinesHistoryModel)m_Table.getModel();
        FinesPaid finesPaid = model.getFinesPaidAtRow(row);

        JPanel p = new JPanel(new GridBagLayout());
        // New vectors each call, so detail printing always reflects the last detail view built.
        m_DetailLabs = new Vector<String>();
        m_DetailData = new Vector<String>();

        //default label gbc
        iiigbc labelgbc = new iiigbc(0, -1, 1, 1,
            0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
            new Insets(2, 12, 2, 0), 0, 0);

        //default data gbc
        iiigbc datagbc = new iiigbc(1, -1, 1, 1,
            1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(2, 12, 2, 12), 0, 0);

        // These always go here at the top
        JPanel info = new JPanel(new GridBagLayout());
        info.setBorder(BorderFactory.createTitledBorder(m_String.getString("Detail")));

        // The first column of each row is the column header, the second is the data

        // Invoice number row is special
        m_DetailLabs.addElement(FinesHistoryColumn.INVOICE_NUMBER.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.INVOICE_NUMBER.getColumnHeading() + ":"), labelgbc);
        // The invoice text is the invoice key's record number; a previous invoice is appended,
        // e.g. invoice 120 with old invoice 98 shows 120 (previous invoice 98).
        String sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.INVOICE_NUMBER);
        // An empty old invoice, or one equal to 0, means there is no previous invoice to show.
        if (model.getObjectAsStringAtId(row, FinesHistoryColumn.OLD_INVOICE).length() != 0 &&
            !model.getObjectAsStringAtId(row, FinesHistoryColumn.OLD_INVOICE).equals("0")) {
            StringBuffer sbuf = new StringBuffer(sValue);
            sbuf.append(" (");
            sbuf.append(m_String.getString("previous invoice"));
            sbuf.append(" ");
            sbuf.append(model.getObjectAsStringAtId(row, FinesHistoryColumn.OLD_INVOICE));
            sbuf.append(")");
            sValue = sbuf.toString();
        }
        iiitextfield fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        // Every field adds its label and value to the vectors in the same order as it adds them to
        // the panel, keeping the two vectors aligned for printing.
        m_DetailData.addElement(sValue);

        // Next: Charge type is special
        m_DetailLabs.addElement(FinesHistoryColumn.CHARGE_TYPE.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.CHARGE_TYPE.getColumnHeading() + ":"), labelgbc);
        // The charge type shown is the mapped name, e.g. code 2 becomes Overdue through
        // changeFinesPaidPropertyToString.
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.CHARGE_TYPE);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.CALL_NO.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.CALL_NO.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.CALL_NO);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.AUTHOR.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.AUTHOR.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.AUTHOR);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.BARCODE.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.BARCODE.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.BARCODE);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        // A creation mode starting with a labels the description field as Title; a null, empty or
        // other mode keeps the Description heading.
        if (finesPaid.getFineCreationMode() != null &&
            finesPaid.getFineCreationMode().length() > 0 &&
            finesPaid.getFineCreationMode().charAt(0) == FinesHistoryModel.FINE_CREATION_MODE_AUTOMATIC) {
            m_DetailLabs.addElement(m_String.getString("Title") + ":");
            info.add(new JLabel(m_String.getString("Title") + ":"), labelgbc);
        } else {
            m_DetailLabs.addElement(FinesHistoryColumn.DESCRIPTION.getColumnHeading() + ":");
            info.add(new JLabel(FinesHistoryColumn.DESCRIPTION.getColumnHeading() + ":"), labelgbc);
        }
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.DESCRIPTION);
        // A wrapping text area lets a long description run onto several lines; its background
        // copies the last text field so the two look alike.
        JTextArea t = new JTextArea();
        t.setEditable(false);
        t.setLineWrap(true);
        t.setWrapStyleWord(true);
        t.setBackground(fineData.getBackground());
        t.setText(sValue);
        info.add(t, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.CHARGE_LOCATION.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.CHARGE_LOCATION.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.CHARGE_LOCATION);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.TTY_NUM.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.TTY_NUM.getColumnHeading() + ":"), labelgbc);
        // Statistics Group holds the tty number; its Integer value reaches the text through
        // toString.
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.TTY_NUM);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.CHECKOUT_DATE.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.CHECKOUT_DATE.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.CHECKOUT_DATE);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.DUE_DATE.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.DUE_DATE.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.DUE_DATE);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.FINE_ASSESSED_DATE.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.FINE_ASSESSED_DATE.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.FINE_ASSESSED_DATE);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.PAID_DATE.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.PAID_DATE.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.PAID_DATE);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.PAYMENT_STATUS.getColumnHeading() + ":" );
        info.add(new JLabel(FinesHistoryColumn.PAYMENT_STATUS.getColumnHeading() + ":"), labelgbc);
        sValue =  model.getObjectAsStringAtId(row, FinesHistoryColumn.PAYMENT_STATUS);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);
        
	    // Payment type and note appear only when both dp2_add2finespaid and payment_data are on;
	    // otherwise the vectors skip them too, so printed detail follows the same settings.
	    if (EOFactory.getEOBoolean("dp2_add2finespaid", false))
	    {
	        if (EOFactory.getEOBoolean("payment_data", false))
	        {
	            m_DetailLabs.addElement(FinesHistoryColumn.PAYMENT_TYPE.getColumnHeading() + ":" );
	            info.add(new JLabel(FinesHistoryColumn.PAYMENT_TYPE.getColumnHeading() + ":"), labelgbc);
	            sValue =  model.getObjectAsStringAtId(row, FinesHistoryColumn.PAYMENT_TYPE);
	            // Code e is shown as Ecommerce; any other code is looked up in the payment type
	            // list.
	            if(sValue.equals("e"))
	        		sValue = "Ecommerce";
	        	else
	        		sValue = m_PaymentTypes.getDescription(sValue);
	            fineData = new iiitextfield(20);
	            fineData.setText(sValue);
	            fineData.setEditable(false);
	            fineData.setBorder(BorderFactory.createEmptyBorder());
	            info.add(fineData, datagbc);
	            m_DetailData.addElement(sValue);
	            
	            m_DetailLabs.addElement(FinesHistoryColumn.PAYMENT_NOTE.getColumnHeading() + ":" );
	            info.add(new JLabel(FinesHistoryColumn.PAYMENT_NOTE.getColumnHeading() + ":"), labelgbc); 
	            sValue =  model.getObjectAsStringAtId(row, FinesHistoryColumn.PAYMENT_NOTE);
	            // The note area is fixed at 30 columns by 5 rows and takes this panel's
	            // background.
	            JTextArea m_PayNote = new JTextArea();
				m_PayNote.setColumns(30);
				m_PayNote.setRows(5);
				m_PayNote.setEditable(false);
				m_PayNote.setLineWrap(true);
				m_PayNote.setWrapStyleWord(true);
				m_PayNote.setText(sValue);
				m_PayNote.setBorder(BorderFactory.createEmptyBorder());
				m_PayNote.setBackground(getBackground());
				info.add(m_PayNote, datagbc); 
	            m_DetailData.addElement(sValue);
	        }
	    }

        m_DetailLabs.addElement(FinesHistoryColumn.INITIALS.getColumnHeading() + ":");
        info.add(new JLabel(FinesHistoryColumn.INITIALS.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.INITIALS);
        fineData = new iiitextfield(20);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        info.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        //add a blank to expand in case of not a full featured panel
        labelgbc.weighty = 1.0;
        info.add(new JLabel(" "), labelgbc);

        //this will add the billing part.  This may not be just right by itself,
        //so add some filler after
        JPanel payments = new JPanel(new GridBagLayout());
        payments.setBorder(BorderFactory.createTitledBorder((m_String.getString("Balance"))));

        // Amount fields are anchored to the east so the figures line up in a right-aligned column.
        labelgbc.weighty = 0.0;
        datagbc.anchor = GridBagConstraints.EAST;

        //Add the charges

        m_DetailLabs.addElement(FinesHistoryColumn.ITEM_CHARGE.getColumnHeading() + ":");
        payments.add(new JLabel(FinesHistoryColumn.ITEM_CHARGE.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.ITEM_CHARGE);
        // Amount fields are 10 columns wide, half the width of the info fields.
        fineData = new iiitextfield(10);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
        payments.add(fineData, datagbc);
        m_DetailData.addElement(sValue);


	    // A zero sales tax rate shows the amount as Processing Fee; any other rate shows the same
	    // processing-fee amount under the GST heading, since both columns read
	    // getProcessingFeeAmt.
	    double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
	    if(salesTaxRate == 0.0)
		{
	    	m_DetailLabs.addElement(FinesHistoryColumn.PROCESSING_FEE.getColumnHeading() + ":");
	    	payments.add(new JLabel(FinesHistoryColumn.PROCESSING_FEE.getColumnHeading() + ":"), labelgbc);
			sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.PROCESSING_FEE);
		}
		else
		{
			// GST is the same as processing fee, but call it GST
			m_DetailLabs.addElement(FinesHistoryColumn.GST.getColumnHeading() + ":");
			payments.add(new JLabel(FinesHistoryColumn.GST.getColumnHeading() + ":"), labelgbc);
			sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.GST);
		}
        fineData = new iiitextfield(10);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
        payments.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.BILLING_FEE.getColumnHeading() + ":");
        payments.add(new JLabel(FinesHistoryColumn.BILLING_FEE.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.BILLING_FEE);
        fineData = new iiitextfield(10);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
        payments.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        // put in a divider
        payments.add(new JLabel(""), labelgbc);
        JLabel sumLabel = new JLabel("_________");
        sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        payments.add(sumLabel, datagbc);


        // Next add the payments.  These are "Total", "Last Payment", "Paid Now" and "Amount Due" and are at the end
        m_DetailLabs.addElement(m_String.getString("Total:"));
        payments.add(new JLabel((m_String.getString("Total:"))), labelgbc);
        // Total is the record's total amount; its label is the localized Total: text instead of a
        // column heading.
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.TOTAL_AMT).toString();
        fineData = new iiitextfield(10);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
        payments.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        m_DetailLabs.addElement(FinesHistoryColumn.LAST_PAID_AMOUNT.getColumnHeading() + ":");
        payments.add(new JLabel(FinesHistoryColumn.LAST_PAID_AMOUNT.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.LAST_PAID_AMOUNT);
        fineData = new iiitextfield(10);
        // Payments are shown with a leading minus as amounts taken off the total, e.g. 1.00 shows
        // as -1.00, but the vector keeps the unsigned text, so printing shows no sign.
        fineData.setText("-" + sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
        payments.add(fineData, datagbc);
        m_DetailData.addElement(sValue);


        m_DetailLabs.addElement(FinesHistoryColumn.AMOUNT_PAID_NOW.getColumnHeading() + ":");
        payments.add(new JLabel(FinesHistoryColumn.AMOUNT_PAID_NOW.getColumnHeading() + ":"), labelgbc);
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.AMOUNT_PAID_NOW);
        fineData = new iiitextfield(10);
        fineData.setText("-" + sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
        // Amount Paid gets a 100-pixel minimum width so the payments column keeps some width when
        // space is short.
        Dimension d = fineData.getPreferredSize();
        d.width = 100;
        fineData.setMinimumSize(d);
        payments.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        // Leave a line under payments
        payments.add(new JLabel(""), labelgbc);
        sumLabel = new JLabel("=========");
        sumLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        payments.add(sumLabel, datagbc);

        // Amount due is special
        m_DetailLabs.addElement(FinesHistoryColumn.AMOUNT_DUE.getColumnHeading() + ":");
        payments.add(new JLabel(FinesHistoryColumn.AMOUNT_DUE.getColumnHeading() + ":"), labelgbc);
        // This is the due amount left after this payment, unlike the table's Amount Due column,
        // which adds Amount Paid back in.
        sValue = model.getObjectAsStringAtId(row, FinesHistoryColumn.AMOUNT_DUE).toString();
        fineData = new iiitextfield(10);
        fineData.setText(sValue);
        fineData.setEditable(false);
        fineData.setBorder(BorderFactory.createEmptyBorder());
        fineData.setHorizontalAlignment(SwingConstants.RIGHT);
        payments.add(fineData, datagbc);
        m_DetailData.addElement(sValue);

        //add a blank to expand in case of not a full featured panel
        labelgbc.weighty = 1.0;
        payments.add(new JLabel(" "), labelgbc);

        //add info and payment in the grid
        p.add(info, new iiigbc(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 1));
        // Info takes all extra width (weightx 1.0) while payments stays at its preferred width;
        // the blank label in row 1 takes the extra height.
        p.add(payments, new iiigbc(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 1));
        p.add(new JLabel(" "), new iiigbc(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, 1));

        return p;
    }

    /**
     * Assembles description value from data in row (for reinstating a fine).
     *
     * @param   row the row being viewed in detail
     * @return  description value
     */
    private String assembleDescription(int row) {
        // Example: item 42, checkout at 86400000 ms, no due date, return at 172800000 ms, loan
        // rule 3 and description Late give 42&86400&&172800&3&Late.
        FinesHistoryModel model = (FinesHistoryModel)m_Table.getModel();
        FinesPaid finesPaid = model.getFinesPaidAtRow(row);
        String chargeType = finesPaid.getChargeTypeCode();
        // Manual, debit, credit card, notice and program charges, and a null or empty code, send
        // only the plain description.
        if( (chargeType != null) && (chargeType.length() >= 1) &&
            (chargeType.charAt(0) != FinesHistoryModel.CHARGE_TYPE_MANUAL) &&
            (chargeType.charAt(0) != FinesHistoryModel.CHARGE_TYPE_DEBIT) &&
            (chargeType.charAt(0) != FinesHistoryModel.CHARGE_TYPE_CREDITCARD) &&
            (chargeType.charAt(0) != FinesHistoryModel.CHARGE_TYPE_NOTICE) &&
            (chargeType.charAt(0) != FinesHistoryModel.CHARGE_TYPE_PROGRAM) ) {
            // Dates are sent as whole seconds, the millisecond time divided by 1000; a missing
            // date leaves an empty field between two ampersands.
            return String.format("%d&%s&%s&%s&%d&%s",
                  finesPaid.getItemKey().getRecordNumber(),
                  (finesPaid.getCheckedOutDate() != null) ? finesPaid.getCheckedOutDate().getTime()/1000L : "",
                  (finesPaid.getDueDate() != null) ? finesPaid.getDueDate().getTime()/1000L : "",
                  (finesPaid.getReturnedDate() != null) ? finesPaid.getReturnedDate().getTime()/1000L : "",
                   finesPaid.getLoanRuleCodeNum(),
                   finesPaid.getDescription());
        } else {
            return finesPaid.getDescription();
        }
    }

    /**
     * Reinstates the fine through the protocol and deletes the paid fine record
     *
     * @param   row the row being viewed in detail
     */
    private void reinstateFine(int row) {
        FinesHistoryModel model = (FinesHistoryModel)m_Table.getModel();
        FinesPaid finesPaid = model.getFinesPaidAtRow(row);
        // A missing payment status becomes a blank, so charAt(0) has a character to read and
        // matches neither special status.
        String paymentStatus = finesPaid.getPaymentStatusCode();
        if (paymentStatus == null || paymentStatus.length() < 1)
            paymentStatus = " ";

        // Get the amounts as money objects
        money itemCharge = new money(finesPaid.getItemChargeAmt());
        money billingFee = new money(finesPaid.getBillingFeeAmt());
        money processingFee = new money(finesPaid.getProcessingFeeAmt());
        money amtPaidNow = new money(finesPaid.getPaidNowAmt());
        // Waived fines send the unpaid part as item charge: item 5.00, billing 2.00 and processing
        // 1.00 total 8.00; 3.00 paid now plus 1.00 paid before make 4.00, so 4.00 goes as item
        // charge with both fees zero.
        if (paymentStatus.charAt(0) == FinesHistoryModel.PAYMENT_STATUS_WAIVE) {
            // Add up the previous charges and individual payments
            money amtLastPaid = new money(finesPaid.getLastPaidAmt());
            money total = itemCharge.add(billingFee).add(processingFee);
            money totalPaid = amtPaidNow.add(amtLastPaid);
            // The difference between total and payments is the item Charge
            itemCharge = total.subtract(totalPaid);
            billingFee = new money(0L);
            processingFee = new money(0L);
        } else if (paymentStatus.charAt(0) == FinesHistoryModel.PAYMENT_STATUS_PARTIAL) {
            // The part payment is all in item charge, it is what it is
            // amtPaidNow
            itemCharge = amtPaidNow;
            // For a partial payment the fees are zeroed as well, so only the amount paid now is
            // sent.
            billingFee = new money(0L);
            processingFee = new money(0L);
        }

        // Any other status sends the three original amounts unchanged. The call carries patron
        // number, invoice number, charge type and creation mode codes, the assembled description,
        // charge location, the three amounts and the item's campus code.
        milcircmainpanel.m_Protocol.reinstateFine
            (   String.format("%d", finesPaid.getPatronKey().getRecordNumber()),
                String.format("%d", finesPaid.getInvoiceNum()),
                finesPaid.getChargeTypeCode(), finesPaid.getFineCreationMode(),
                assembleDescription(row),
                finesPaid.getChargeLocationCode(),
                String.valueOf(itemCharge.valueOf()),
                String.valueOf(processingFee.valueOf()),
                String.valueOf(billingFee.valueOf()),
                finesPaid.getItemKey().getCampusCode());

        // The flag is set as soon as the protocol call returns, before the local record is
        // removed.
        m_bFineReinstated = true;

        // Delete this line from this table and from the stored fines paid
        m_fineManager.deleteFinesPaidById(finesPaid.getId());
        // The row leaves the model as well, and the label total is recomputed, so table and label
        // match what remains stored.
        model.deleteRow(row);
        m_PatronLabel.setText(getPatronPaymentLabel(model.getTotalPaidAllRows()));
    }

    /**
     * Print the detail as an item detail record in the list
     *
     */
    private void printDetailFine() {
        // Nothing is printed until loadDetailFields has filled the vectors.
        if (m_DetailLabs.isEmpty())
            return;

        milprinter defaultPrinter = milprinter.getReceiptPrinter();

        //show the printer selection if needed
        if (defaultPrinter.isLocalPrinter())
        {
            // For a local printer the user chooses one first; declining the choice stops the
            // print, and a chosen printer is saved as current.
            if (!defaultPrinter.getPrinter().select(defaultPrinter, null, true))
                return;
            PrinterPrefs.saveCurrentPrinter(defaultPrinter.getLocalPrinter().getLogicalType(),
                defaultPrinter.getLocalPrinter());
        }

        boolean bFortyColumnPrinting = defaultPrinter.isFortyColumnPrinting();
        // One more vector than there are fields, leaving the last one empty.
        Vector[] vPrint = new Vector[m_DetailLabs.size() + 1 ];
        for (int i = 0; i < m_DetailLabs.size() + 1 ; i++)
            vPrint[i] = new Vector();

        int len = m_DetailLabs.size();
        // Forty-column output puts each field on one line as the upper-case label, a space and the
        // value, e.g. CHARGE TYPE: Overdue; wider output gives the label and value as two cells.
        if (bFortyColumnPrinting) {
            for (int i = 0; i < len; i++) {
                String label = m_DetailLabs.elementAt(i);
                String data = m_DetailData.elementAt(i);
                vPrint[i].addElement(label.toUpperCase() + " " + data);
            }
        } else {
            for (int i = 0; i < len; i++) {
                vPrint[i].addElement(m_DetailLabs.elementAt(i));
                vPrint[i].addElement(m_DetailData.elementAt(i));
            }
        }
        Vector vTitle;
        // The forty-column title splits the heading and the patron name over separate lines and
        // ends with a blank line.
        if (bFortyColumnPrinting) {
            vTitle = new Vector(3);
            vTitle.addElement(m_String.getString("Payments made by"));
            vTitle.addElement(PatronRecord.getName(m_PatronRec.getRecordID()));
            vTitle.addElement("");
        } else {
            vTitle = new Vector(2);
            vTitle.addElement(m_String.format("Payments made by %0",
                PatronRecord.getName(m_PatronRec.getRecordID())));
        }

        // change the parent for the format dialog so that it will be modal
        // to the detail dialog
        Component savedParent = defaultPrinter.getParent();
        // The printer's parent is swapped for the detail dialog while printing and restored
        // afterwards.
        defaultPrinter.setParent(m_DetailDlg);

        PrintDoc doc = new PrintDoc(new SimplePrintable(vTitle, vPrint));

        //turn off page numbering for the fine detail record
        doc.setPageNumbering(false);
        defaultPrinter.print(doc, false);

        // now change it back
        defaultPrinter.setParent(savedParent);
    }

    /**
     * Loads the toolbar buttons for the detail dialog
     *
     * @param   row the row being viewed in detail
     * @return  a panel with toolbar buttons
     */
    private JPanel loadDetailToolbar(int row)
    {
        JPanel p = new JPanel();

        JPanel p2;

        //add the reinstate fine button if configured
        if ( EOFactory.getEOBoolean("reinstate_fines", false) )
        {
            GridLayout gl = new GridLayout(1, 3);
            // add spacing between buttons
            gl.setHgap(5);
            p2 = new JPanel(gl);

            m_ReinstateBtn = computil.getJButton("&Reinstate Fine");
            m_ReinstateBtn.addActionListener(this);
            m_ReinstateBtn.setActionCommand(DETAIL_REINSTATE_ACTION);

            // The button state comes from this row's record and the current View Item state, so it
            // is fixed when the dialog opens and later only changed by the reinstate action.
            FinesHistoryModel model = (FinesHistoryModel)m_Table.getModel();
            FinesPaid finesPaid = model.getFinesPaidAtRow(row);
            String paymentStatus = finesPaid.getPaymentStatusCode();
            String chargeType = finesPaid.getChargeTypeCode();

            if (paymentStatus == null || paymentStatus.length() < 1)
                paymentStatus = " ";

            // enable Reinstate button if viewitems are allowed, and fine payment
            // status is not adjust, chargeType is not manual, notice or rental
            // adjustment, and the patron is locked
            m_ReinstateBtn.setEnabled(m_ViewItemBtn.isEnabled() &&
                paymentStatus.charAt(0) != FinesHistoryModel.PAYMENT_STATUS_ADJUSTMENT &&
                chargeType.charAt(0)!= FinesHistoryModel.CHARGE_TYPE_MANUAL &&
                chargeType.charAt(0)!= FinesHistoryModel.CHARGE_TYPE_RENTALX &&
                chargeType.charAt(0)!= FinesHistoryModel.CHARGE_TYPE_NOTICE &&
                m_PatronRec.isLocked());

            p2.add(m_ReinstateBtn);
        } else {
            // Without reinstate the grid has two cells, for Print and Close.
            GridLayout gl = new GridLayout(1, 2);
            // add spacing between buttons
            gl.setHgap(5);
            p2 = new JPanel(gl);
        }

        JButton detailPrint = computil.getJButton("&Print");
        detailPrint.setToolTipText("Print (Receipt Printer)");
        detailPrint.addActionListener(this);
        detailPrint.setActionCommand(DETAIL_PRINT_ACTION);
        p2.add(detailPrint);

        JButton detailQuit = computil.getJButton("&Close");
        detailQuit.addActionListener(this);
        detailQuit.setActionCommand(DETAIL_QUIT_ACTION);
        p2.add(detailQuit);

        p.add(p2);

        return p;
    }

    /**
     * View the item with the given record number
     *
     * @param   recnum the record number
     */
    private void viewItem(String recnum)
    {
        // Null or empty ids, as returned for fines without an item key, show nothing.
        if (recnum == null || recnum.equals(""))
            return;

        // A virtual id gets a message naming NCIP or the union and the id, instead of a record
        // view.
        RecordID recID = RecordID.Utils.createID(null, recnum);
        // Virtual (union or NCIP) items cannot be viewed, show a dialog
        if (recID.isVirtual())
        {
            milmsgbox msgbox = new milmsgbox("Record cannot be viewed");
            msgbox.addMessage(m_String.format("%0 item %1 cannot be viewed",
                    (recID.isNCIPItem() ? "NCIP" : m_sUnionName), recnum));

            msgbox.showDialog(getTopLevelFrame());
            return;
        }

        ShowRecord showRecord = new ShowRecord();
        //view only mode
        showRecord.setSelectMode(false);
        //no browsing records
        showRecord.setAllowBrowse(false);

        //for editing in the panel
        showRecord.setViewOnly(true, true);
        //don't allow linking/unlinking/updating hold requests either
        showRecord.setViewOnlyHolds(true);

        //set up to actually view the record of the given type
        showRecord.setSummaryHideButtons(true);
        showRecord.setPrimaryLinkType(com.taltalix.record.RecordType.ITEM);
        //set up the default tab to be the edit panel
        showRecord.getILSModel().setDefaultTab(com.taltalix.record.RecordType.ITEM, tabpanel.EDIT_RECORD);
        //don't allow autocreate of course records (from linking)
        showRecord.getILSModel().setAllowCreateRectype(com.taltalix.record.RecordType.COURSE, false);
        showRecord.getILSModel().enableAutoFire(true);

        // The item is read first; a load error is shown with its message and the viewer is not
        // opened.
        WorkRec rec = WorkRec.getRecord(this, recID, RecordOp.READ);
        RecordStatus status = rec.load();
        if (status.isError()) {
            milmsgbox errorDlg = new milmsgbox("Error");
            errorDlg.addMessage(status.getMessage());
            errorDlg.showDialog(this);
            return;
        }
        showRecord.showDialog(this, rec, m_String.getString("View Item"));
        // The record is closed once showDialog returns.
        rec.close();
    }

    /**
     * Loads and shows the detail fields dialog
     *
     * @param   row the row being viewed in detail
     */
    private void viewDetail(int row)
    {
        // A negative row, from an empty anchor or a click outside all rows, opens nothing.
        if (row < 0)
        {
            return;
        }

        milcircmainpanel App = (milcircmainpanel) getMainPanel();
        iiipanel p = new iiipanel();
        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // NB: the spacing is done by each panel's border

        //Add the toolbar
        p.add(loadDetailToolbar(row), new iiigbc(0, 2,
            GridBagConstraints.CENTER, 1));
        //Add the label for fines for
        JLabel label = new JLabel(getPatronPaymentLabel(null));
        // The label goes in row 0, the fields in row 1 and the toolbar in row 2; the label is
        // built without a total.
        p.add(label, new iiigbc(0, 0));

        //Add the full panel
        p.add(loadDetailFields(row), new iiigbc(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 10, 0), 0, 0));

        // The dialog is made once and reused with a new work panel; the detail Close button
        // disposes and nulls it.
        if (m_DetailDlg == null) {
            m_DetailDlg = new iiidialog(p, getTopLevelFrame(),
                    m_String.getString("Paid Fine Detail"), true);
        } else {
            m_DetailDlg.setWorkPanel(p);
        }
        // Bounds are first copied from the main frame, then the size is set from the panel: a
        // preferred 400 by 600 becomes 424 by 550, since the height is capped at 550.
        m_DetailDlg.setBounds(App.m_Frame.getBounds());
        Dimension d = p.getPreferredSize();
        m_DetailDlg.setSize(d.width + 24,
                Math.min(d.height + 50, 550));
        m_DetailDlg.show();
    }

    /**
     * Returns true if the current row is a valid row.
     *
     * @return  true if the current row is a valid row.
     */
    public boolean validRow()
    {
        // True only for a selected row inside the table; no selection gives -1 and so false.
        int selectedRow = m_Table.getSelectedRow();

        if ((selectedRow >= 0) && (selectedRow < m_Table.getRowCount()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Acts on the events.
     * @param e events to act on.
     */
    public void actionPerformed(ActionEvent e)
    {
        String sActionCmd = e.getActionCommand();
        if(sActionCmd.equals(PRINT_ACTION))
        {
            printTable();
        }
        else if (sActionCmd.equals(VIEW_FINE_ACTION))
        {
            // View Fine uses the selection anchor, the same row that enabled the button.
            viewDetail(m_Table.getSelectionModel().getAnchorSelectionIndex());
        }
        else if (sActionCmd.equals(CLOSE_ACTION))
        {
            // Close hides and disposes the outer dialog through doPanelShutdown.
            doPanelShutdown();
        }
        else if (sActionCmd.equals(DETAIL_QUIT_ACTION))
        {
            // Disposing and nulling makes the next viewDetail build a new detail dialog.
            if (m_DetailDlg != null)
            {
                m_DetailDlg.setVisible(false);
                m_DetailDlg.dispose();
                m_DetailDlg = null;
            }
        }
        else if (sActionCmd.equals(DETAIL_PRINT_ACTION))
        {
            printDetailFine();
        }
        else if (sActionCmd.equals(DETAIL_REINSTATE_ACTION))
        {
            // Reinstating needs authorization 314: either the user already has it, or
            // getAuthorization, owned by the detail dialog, returns non-null.
            boolean reinstateOK = false;
            user theUser = user.getCurrentUser();
            if( !theUser.hasAuthorization(314) )
            {
                if( theUser.getAuthorization (314, m_DetailDlg) != null )
                {
                    reinstateOK = true;
                }
            } else {
                reinstateOK = true;
            }
            if (reinstateOK)
            {
                milmsgbox confirmationBox = new milmsgbox("Reinstate Fine", milmsgbox.OKORCANCEL_DIALOG);
                confirmationBox.changeOptButton("C&onfirm", 0);
                confirmationBox.addMessage
                    (m_String.getString("This fine will be reinstated.  Original fine payment information will be removed."));
                // Option 0 is the button renamed to Confirm; any other answer leaves the fine as
                // it is.
                Object retVal = confirmationBox.showDialog(m_DetailDlg);
                if (retVal instanceof Integer && ((Integer) retVal).intValue() == 0)
                {
                    // The row comes from the main table's selection anchor, not from the detail
                    // dialog.
                    int nRow = m_Table.getSelectionModel().getAnchorSelectionIndex();
                    reinstateFine(nRow);
                }
            }
            // disable the button if the fine was reinstated
            if (fineReinstated())
                m_ReinstateBtn.setEnabled(false);
        }
    }

    /**
     * Depending on the selection item from the pop-up menu, view the row as
     * either an item or a fine.
     *
     * @param e the event for the popup action.
     */
    public void popupAction(popupevent e)
    {
        Object source = e.getSource();
        // Only events from this panel's own popup are handled; the item id, compared with
        // VIEW_FINE and VIEW_ITEM, picks the action.
        if (source == m_PopupMenu)
        {
            if (e.getID() == VIEW_FINE)
            {
                // The fine row is taken from where the popup was opened, not from the selection; a
                // revalidate and repaint are queued to run after this call returns.
                viewDetail(m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt()));
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                        //repaint when done
                        revalidate();
                        repaint();
                    }
                };

                SwingUtilities.invokeLater(r);
            }
            else if (e.getID() == VIEW_ITEM)
            {
                // Builds the same authorizedaction, with functions 101 and 121, as the toolbar's
                // View Item button and fires it directly with a null event; doAction then looks up
                // the item at the popup point.
                authorizedaction action = new authorizedaction()
                {
                    private static final long serialVersionUID = 1L;
                    private Set functions;
                    
                    protected Set getAuthorizedFunctions()
                    {
                        if (functions == null)
                        {
                            functions = new HashSet(2);
                            functions.add(authfunc.getFunction(101));
                            functions.add(authfunc.getFunction(121));
                        }
                        
                        return functions;
                    }
                    
                    public void doAction(ActionEvent e)
                    {
                        viewItem(getRecIDAtPoint(m_PopupMenu.getPointInvokedAt()));
                        Runnable r = new Runnable()
                        {
                            public void run()
                            {
                                //repaint when done
                                revalidate();
                                repaint();
                            }
                        };

                        SwingUtilities.invokeLater(r);
                    }
                };
                action.actionPerformed(null);
            }
        }
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Both items are disabled when there is no valid selection or the popup point lies outside
        // every row.
        if (!validRow() || m_Table.rowAtPoint(m_PopupMenu.getPointInvokedAt()) < 0)
        {
            m_ViewItemOption.setEnabled(false);
            m_ViewFineOption.setEnabled(false);
            return;
        }
        m_ViewItemOption.setEnabled(true);
        m_ViewFineOption.setEnabled(true);
        
        // View This Item stays enabled only for a non-empty id whose second character is a digit;
        // a null id, as for a fine without an item, disables it.
        String sRecId = getRecIDAtPoint(m_PopupMenu.getPointInvokedAt());
        if (sRecId != null && sRecId.length() > 0 && Character.isDigit(sRecId.charAt(1)))
        {
            return;
        }

        m_ViewItemOption.setEnabled(false);
    }

    public void mouseClicked(MouseEvent e)
    {
        // Any double click opens the selected row's detail; viewDetail ignores -1 when nothing is
        // selected.
        if (e.getClickCount() > 1)
        {
            viewDetail(m_Table.getSelectedRow());
        }
    }

    public void mousePressed(MouseEvent e)
    {
        if (e.getSource() == m_Table)
        {
            // Select row on right click
            if((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
            {
                int row = m_Table.rowAtPoint(e.getPoint());

                // -1 means the press was below the last row, and the selection is left unchanged.
                if (row > -1)
                {
                    m_Table.setRowSelectionInterval(row,row);
                }
            }
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void showDialog(Frame parent, String sTitle, boolean bIsModal)
    {
        // The dialog is created once; DO_NOTHING_ON_CLOSE sends the window's close button through
        // windowClosing to doPanelShutdown.
        if (m_FinesDialog == null)
        {
            m_FinesDialog = new iiidialog(parent, sTitle, bIsModal);
            m_FinesDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            m_FinesDialog.addWindowListener(this);
        }

        m_FinesDialog.setWorkPanel(this);
        m_FinesDialog.pack();
        // The dialog is placed relative to the parent, with 600 by 300 passed as the size.
        WindowUtils.placePopup(m_FinesDialog, parent, new Dimension(600, 300));
        m_FinesDialog.setVisible(true);
    }

    private void doPanelShutdown()
    {
        // The panel is detached and the listener removed before dispose, then the field is nulled
        // so showDialog builds a new dialog next time.
        m_FinesDialog.setVisible(false);
        m_FinesDialog.removeWorkPanel();
        m_FinesDialog.removeWindowListener(this);
        m_FinesDialog.dispose();
        m_FinesDialog = null;
    }

    /**
     * Removes all listeners associated with the components in the dialog.
     */
    public void removeNotify()
    {
        // Each removal is guarded because pack may never have finished, leaving the popup and
        // table null.
        if (m_PopupMenu != null)
        {
            m_PopupMenu.removePopupListener(this);
            m_PopupMenu.removePopupMenuListener(this);
        }

        if (m_Table != null)
        {
            m_Table.removeMouseListener(this);
        }

        if (m_PrintBtn != null)
            m_PrintBtn.removeActionListener(this);
        if (m_CloseBtn != null)
            m_CloseBtn.removeActionListener(this);
        // Hides a loading box that is still on screen when the panel leaves its container.
        if (m_Dialog != null)
            m_Dialog.setVisible(false);
        removeAllListeners();
        removeAll();
        super.removeNotify();
    }

    public void windowActivated(WindowEvent arg0)
    {
    }

    public void windowClosed(WindowEvent arg0)
    {
    }

    public void windowClosing(WindowEvent arg0)
    {
        // Closing the window shuts the panel down the same way as the Close button.
        doPanelShutdown();
    }

    public void windowDeactivated(WindowEvent arg0)
    {
    }

    public void windowDeiconified(WindowEvent arg0)
    {
    }

    public void windowIconified(WindowEvent arg0)
    {
    }

    public void windowOpened(WindowEvent arg0)
    {
    }

    /**
     * Prints the table on the receipt printer.
     */
    public void printTable()
    {
        // The title has two lines, a heading and Patron: name, with the name taken from
        // milcircstates.m_Patron rather than m_PatronRec.
        FinesHistoryModel model = (FinesHistoryModel) m_Table.getModel();

        Vector<String> vTitleVector = new Vector<String>();
        String sName = milcircstates.m_Patron.getName();
        vTitleVector.addElement(m_String.getString("Summary of Paid Fines"));
        vTitleVector.addElement(m_String.getString("Patron") + ": " + sName);
        int nNumRows = model.getRowCount();
        milprinter defaultPrinter = milprinter.getReceiptPrinter();

        //show the printer selection if needed
        if (defaultPrinter.isLocalPrinter())
        {
            if (!defaultPrinter.getPrinter().select(defaultPrinter, null, true))
                return;
            PrinterPrefs.saveCurrentPrinter(defaultPrinter.getLocalPrinter().getLogicalType(),
                defaultPrinter.getLocalPrinter());
        }

        Vector[] vaData;

        //for forty column printing, we need to format the print
        if (defaultPrinter.isFortyColumnPrinting()) {
            // Forty-column output has no header row; each cell becomes HEADING: value, e.g. DATE
            // PAID: followed by the date text.
            vaData = new Vector[nNumRows];
            for (int i = 0; i < nNumRows; i++) {
                Vector row = model.getRowValues(i);
                int len = row.size();
                Vector newRow = new Vector(len);
                for (int j = 0; j < len; j++) {
                    String label = model.getColumnName(j).toUpperCase();
                    String data = (String) row.elementAt(j);
                    newRow.addElement(label + ": " + data);
                    vaData[i] = newRow;
                }
            }
        } else {
            // Wide output has an extra row 0 holding the column headings, so data row i goes to
            // index i+1.
            vaData = new Vector[nNumRows + 1];

            //Set the labels at the top of each column
            vaData[0] = new Vector();
            int nNumCols = model.getColumnCount();
            for (int j = 0; j < nNumCols; j++)
            {
                vaData[0].addElement(model.getColumnName(j));
            }

            //now the rows themselves
            for (int i = 0; i < nNumRows; i++)
            {
                vaData[i+1] = model.getRowValues(i);
            }
        }

        // change the parent for the format dialog so that it will be modal
        // to the list of fines dialog
        Component savedParent = defaultPrinter.getParent();
        defaultPrinter.setParent(this);

        PrintDoc doc = new PrintDoc(new SimplePrintable(vTitleVector, vaData));
        //turn off page numbering for the job
        doc.setPageNumbering(false);
        defaultPrinter.print(doc, false);

        // now change it back
        defaultPrinter.setParent(savedParent);
    }

    // Columns available for the fines history table and detail view
    enum FinesHistoryColumn{

        /**
         * The class decides formatting and sorting: BigDecimal columns show as money and sort by
         * value, Date columns go through datefield and sort by time, RecordKey columns show only
         * the record number, and the rest compare as strings.
         */
        AMOUNT_DUE(0,"Amount Due", BigDecimal.class),
        /**
         * Shares its heading with AMOUNT_DUE but adds Amount Paid back in; this is the amount
         * column the table shows.
         */
        AMOUNT_DUE_WITHOUT_PAID_NOW(1,"Amount Due",BigDecimal.class),
        AMOUNT_PAID_NOW(2,"Amount Paid",BigDecimal.class),
        AUTHOR(3,"Author",String.class),
        BARCODE(4,"Barcode",String.class),
        BILLING_FEE(5,"Billing Fee", BigDecimal.class),
        CALL_NO(6,"Call Number",String.class),
        CAMPUS(7,"Campus", String.class),
        CHARGE_LOCATION(8,"Charge Location", String.class),
        CHARGE_TYPE(9,"Charge Type",String.class),
        CHECKOUT_DATE(10,"Checkout Date", Date.class),
        DATE_RETURNED(11,"Date Returned",Date.class),
        DESCRIPTION(12,"Description", String.class),
        DUE_DATE(13,"Due Date",Date.class),
        FINE_ASSESSED_DATE(14,"Assessed Date",Date.class),
        FINE_CREATION_MODE(15,"Fine Creation Mode", String.class),
        /**
         * GST reads the processing fee amount, the same as PROCESSING_FEE; only the heading
         * differs.
         */
        GST(16, "GST", BigDecimal.class),
        INITIALS(17,"Login",String.class),
        INVOICE_NUMBER(18,"Invoice",RecordKey.class),
        ITEM_CHARGE(19,"Item Charge",BigDecimal.class),
        ITEM_NUM(20, "Item Number", RecordKey.class),
        LAST_PAID_AMOUNT(21,"Previous Paid", BigDecimal.class),
        LOANRULE(22,"Loan Rule", String.class),
        OLD_INVOICE(23,"Old Invoice", RecordKey.class),
        PAID_DATE(24, "Date Paid", Date.class),
        PATRON_NUMBER(25,"Patron Number", RecordKey.class),
        PAYMENT_NOTE (26, "Payment Note", String.class),
        PAYMENT_STATUS(27,"Payment Status", String.class),
        PAYMENT_TYPE (28, "Payment Type", String.class),
        PRINT_BILL_CODE(29, "Bill Code", String.class),
        PROCESSING_FEE(30,"Processing Fee",BigDecimal.class),
        ID(31,"Id",Long.class),
        TOTAL_AMT(32,"Total Amount", BigDecimal.class),
        TTY_NUM(33,"Statistics Group",Integer.class);

        private int id;
        private String columnHeading;
        private Class<?> columnClass;
        
        private FinesHistoryColumn(int id, String headingKey, Class<?> clazz)
        {
            this.id = id;
            // The heading is resolved through milstring once, when the enum is initialized, not on
            // each call.
            this.columnHeading = milstring.getInstance().getString(headingKey);
            this.columnClass = clazz;
        }

        public int getId()
        {
            return this.id;
        }
        
        public String getColumnHeading()
        {
            return columnHeading;
        }

        public Class<?> getColumnClass()
        {
            return this.columnClass;
        }

        /**
         * An overload taking FinesHistoryColumn: calls with a FinesHistoryColumn argument compare
         * ids, while equals(Object) keeps enum identity.
         */
        public boolean equals(FinesHistoryColumn other)
        {
            return this.id == other.getId();
        }
    }

    /**
     * Model to hold data which backs the basic table used in MilFinesPaidDsPanel
     */
    class FinesHistoryModel
        extends BasicTableModel {
        
        private static final long serialVersionUID = 1L;
        /**
         * Rows in display order; sortModel reorders this vector in place and deleteRow removes
         * from it.
         */
        private Vector<FinesPaid> m_vRows;
        /**
         * Shown columns; table column index i maps to element i.
         */
        private Vector<FinesHistoryColumn> m_vColumns;
        private milstring m_String;
        /**
         * Charge type, payment status and creation mode codes are single characters, matched
         * against the first character of the record's code string.
         */
        static final char CHARGE_TYPE_MANUAL = '1';
        static final char CHARGE_TYPE_OVERDUE = '2';
        static final char CHARGE_TYPE_REPLACEMENT = '3';
        static final char CHARGE_TYPE_ADJUST = '4';
        static final char CHARGE_TYPE_LOST = '5';
        static final char CHARGE_TYPE_RENEWED = '6';
        static final char CHARGE_TYPE_RENTAL = '7';
        static final char CHARGE_TYPE_RENTALX = '8';
        static final char CHARGE_TYPE_DEBIT = '9';
        static final char CHARGE_TYPE_NOTICE = 'a';
        static final char CHARGE_TYPE_CREDITCARD = 'b';
        static final char CHARGE_TYPE_PROGRAM = 'p';

        static final char PAYMENT_STATUS_NONE = '0';
        static final char PAYMENT_STATUS_FULL = '1';
        static final char PAYMENT_STATUS_PARTIAL = '2';
        static final char PAYMENT_STATUS_WAIVE = '3';
        static final char PAYMENT_STATUS_ITEMBUSY = '4';
        static final char PAYMENT_STATUS_WILLPAY = '5';
        static final char PAYMENT_STATUS_PURGE = '6';
        static final char PAYMENT_STATUS_CREDIT = '7';
        static final char PAYMENT_STATUS_ADJUSTMENT = '8';

        static final char FINE_CREATION_MODE_AUTOMATIC = 'a';
        static final char FINE_CREATION_MODE_MANUAL = 'm';
        
        FinesHistoryModel(Collection<FinesPaid> finesPaid)
        {
            super();
            m_String = milstring.getInstance();
            m_vRows = new Vector<FinesPaid>();
            // Rows are copied into the model's own vector, so deleting rows leaves the caller's
            // collection as it was.
            m_vRows.addAll(finesPaid);
            m_vColumns = new Vector<FinesHistoryColumn>();
            
            // Six columns in this order: invoice, charge type, description, amount due before this
            // payment, amount paid and date paid.
            m_vColumns.add(FinesHistoryColumn.INVOICE_NUMBER);
            m_vColumns.add(FinesHistoryColumn.CHARGE_TYPE);
            m_vColumns.add(FinesHistoryColumn.DESCRIPTION);
            m_vColumns.add(FinesHistoryColumn.AMOUNT_DUE_WITHOUT_PAID_NOW);
            m_vColumns.add(FinesHistoryColumn.AMOUNT_PAID_NOW);
            m_vColumns.add(FinesHistoryColumn.PAID_DATE);
        }
        
        public int getActualRowCount()
        {
            return m_vRows.size();
        }

        /**
         * Returns the number of columns in the model.
         * @return the number of columns in the model
         */
        public int getColumnCount()
        {
            return m_vColumns.size();
        }
        
        /**
         * Returns a vector containing the column values of a row
         * @param nRow The row number used for indexing the data store
         * @return Vector of column values for the specified row
         */
        public Vector<String> getRowValues( int nRow )
        {
            Vector<String> v = new Vector<String>();
            int nColCount = getColumnCount();

            for (int i = 0; i < nColCount; i++)
            {
                // Each value is cast to String; a null becomes a single space for printing.
                String sValue = (String) getValueAt(nRow, i);
                if (sValue == null)
                    sValue = " ";
                v.addElement(sValue);
            }
            return v;
        }

        public void deleteRow( int row ) {
            // Rows at or past the end are ignored; the delete event lets the table drop the row.
            if ( row < m_vRows.size() ) {
                m_vRows.remove(row);
                fireTableRowsDeleted(row, row);
            }
        }

        protected String mapFineCreationMode( String sFineCreationMode ) {
            // A null or empty mode gives a single space; a gives Automatic, m gives Manual, and
            // any other mode is returned as it is.
            if (sFineCreationMode == null || sFineCreationMode.length() < 1)
                return " ";

            char c = sFineCreationMode.charAt(0);
            switch ( c ) {

               case FINE_CREATION_MODE_AUTOMATIC:
                    return m_String.getString("Automatic");

               case FINE_CREATION_MODE_MANUAL:
                    return m_String.getString("Manual");

               default:
                    return sFineCreationMode;
            }
        }

        protected String mapChargeType( String sChargeType )
        {
            // Only the first character decides, so a code such as 2x maps to Overdue; null or
            // empty gives a single space.
            if (sChargeType == null || sChargeType.length() < 1)
                return " ";

            char c = sChargeType.charAt(0);
            switch ( c ) {
                    case CHARGE_TYPE_LOST:
                        return m_String.getString("Lost Book");

                    case CHARGE_TYPE_REPLACEMENT:
                        return m_String.getString("Replacement");

                    case CHARGE_TYPE_OVERDUE:
                        return m_String.getString("Overdue");

                    case CHARGE_TYPE_RENEWED:
                        return m_String.getString("Overdue Renewed");

                    case CHARGE_TYPE_RENTAL:
                        return m_String.getString("Rental Charge");

                    case CHARGE_TYPE_RENTALX:
                        return m_String.getString("Rental Adjustment");

                    case CHARGE_TYPE_ADJUST:
                        return m_String.getString("Adjustment");

                    case CHARGE_TYPE_MANUAL:
                        return m_String.getString("Manual Charge");

                    case CHARGE_TYPE_DEBIT:
                        return m_String.getString("Debit");

                    case CHARGE_TYPE_NOTICE:
                        return m_String.getString("Notice");

                    case CHARGE_TYPE_CREDITCARD:
                        return m_String.getString("Credit Card");

                    case CHARGE_TYPE_PROGRAM:
                        return m_String.getString("Program");

                    default:
                        return sChargeType;
            }

        }

        protected String mapPaymentStatus( String sPaymentStatus )
        {
            // Unlike the other mappers this one trims first and returns an empty string for blank
            // input.
            sPaymentStatus = sPaymentStatus.trim();

            if(sPaymentStatus.equals(""))
                return sPaymentStatus;

            switch (sPaymentStatus.charAt(0))
            {
                case PAYMENT_STATUS_NONE:
                    return m_String.getString("No Payment");

                case PAYMENT_STATUS_FULL:
                    return m_String.getString("Full Payment");

                case PAYMENT_STATUS_PARTIAL:
                    return m_String.getString("Partial Payment");

                case PAYMENT_STATUS_WAIVE:
                    return m_String.getString("Waive");

                case PAYMENT_STATUS_ITEMBUSY:
                    return m_String.getString("Item Busy");

                case PAYMENT_STATUS_WILLPAY:
                    return m_String.getString("Will Pay");

                case PAYMENT_STATUS_PURGE:
                    return m_String.getString("Purge");

                case PAYMENT_STATUS_CREDIT:
                    return m_String.getString("Credit");

                case PAYMENT_STATUS_ADJUSTMENT:
                    return m_String.getString("Adjustment");

                default:
                    return sPaymentStatus;
            }
        }

        public Object getActualValueAt(int row, int col)
        {
            FinesHistoryColumn columnSpec = getColumnSpec(col);
            // Table cells are always display strings from getObjectAsStringAtId, even for money
            // and date columns.
            return getObjectAsStringAtId(row, columnSpec);
        }

        public String getObjectAsStringAtId(int row, FinesHistoryColumn columnSpec)
        {

            // If the row is past the size of our data, then the user
            // double-clicked on the portion of the table not having data
            // on it so we'll ignore.
            if (row >= m_vRows.size())
                return "";

            FinesPaid finesPaid = m_vRows.elementAt(row);
            // Two steps: the raw property for the column, then its display string.
            Object o = getFinesPaidPropertyByColumnSpec(finesPaid, columnSpec);
            String s = changeFinesPaidPropertyToString(o, columnSpec);
            return s;

        }

        public String changeFinesPaidPropertyToString(Object o, FinesHistoryColumn columnSpec)
        {

            // Null properties show as empty text.
            if (o == null)
                return "";

            // The type checks use exact getClass equality, so a subclass of Date or BigDecimal
            // falls through to the later cases.
            if (o.getClass() == Date.class){
                Calendar cal = Calendar.getInstance();
                cal.setTime((Date) o);
                return datefield.format(cal);
            }

            if (o.getClass() == BigDecimal.class) {
                money m = new money((BigDecimal) o);
                return m.toString();
            }

            // RecordKeys show only their number, e.g. an invoice key with number 120 shows as 120.
            if (o.getClass() == RecordKey.class) {
                final RecordKey rk = (RecordKey)o;
                return String.format("%d", rk.getRecordNumber());
            }

            // Code columns are mapped only after the type checks; any other String is returned
            // through toString.
            if( columnSpec.equals(FinesHistoryColumn.CHARGE_TYPE) )
            {
                return mapChargeType( (String)o );
            }
            if( columnSpec.equals(FinesHistoryColumn.PAYMENT_STATUS) )
            {
                return mapPaymentStatus( (String)o );
            }
            if ( columnSpec.equals(FinesHistoryColumn.FINE_CREATION_MODE))
                return mapFineCreationMode((String) o);

            return o.toString();
        }

        public FinesPaid getFinesPaidAtRow(int row)
        {

            // If the row is past the size of our data, then the user
            // double-clicked on the portion of the table not having data
            // on it so we'll ignore.
            if (row >= m_vRows.size())
                return null;

            FinesPaid finesPaid = m_vRows.elementAt(row);
            return finesPaid;

        }
        
        public Object getFinesPaidPropertyByColumnSpec(FinesPaid finesPaid, FinesHistoryColumn columnSpec)
        {
            
            Object o = null;
            switch (columnSpec){
                case AMOUNT_DUE:
                    o = finesPaid.getDueAmt();
                    return o;
                case AMOUNT_DUE_WITHOUT_PAID_NOW:
                    // Due amount plus paid now gives what was owed before this payment, e.g. 2.00
                    // due and 3.00 paid give 5.00.
                    o = finesPaid.getDueAmt().add(finesPaid.getPaidNowAmt());
                    return o;
                case AMOUNT_PAID_NOW:
                    o = finesPaid.getPaidNowAmt();
                    return o;
                case AUTHOR:
                    o = finesPaid.getBibAuthor();
                    return o;
                case BARCODE:
                    return finesPaid.getItemBarCode();
                case BILLING_FEE:
                    o = finesPaid.getBillingFeeAmt();
                    return o;
                case CALL_NO:
                    return finesPaid.getItemCallNumber();
                case CAMPUS:
                    // Campus is read from the item key, so this column needs one.
                    return finesPaid.getItemKey().getCampusCode();
                case CHARGE_LOCATION:
                    return finesPaid.getChargeLocationCode();
                case CHARGE_TYPE:
                    return finesPaid.getChargeTypeCode();
                case CHECKOUT_DATE:
                    return finesPaid.getCheckedOutDate();
                case DATE_RETURNED:
                    return finesPaid.getReturnedDate();
                case DESCRIPTION:
                    return finesPaid.getDescription();
                case DUE_DATE:
                    return finesPaid.getDueDate();
                case FINE_ASSESSED_DATE:
                    return finesPaid.getFineAssessedDate();
                case FINE_CREATION_MODE:
                    return finesPaid.getFineCreationMode();
                case GST:
                    o = finesPaid.getProcessingFeeAmt();
                    return o;
                case ID:
                    return finesPaid.getId();
                case INITIALS:
                    return finesPaid.getOperatorName();
                case INVOICE_NUMBER:
                    return finesPaid.getInvoiceNum();
                case ITEM_CHARGE:
                    o = finesPaid.getItemChargeAmt();
                    return o;
                case ITEM_NUM:
                    return finesPaid.getItemKey();
                case LAST_PAID_AMOUNT:
                    o = finesPaid.getLastPaidAmt();
                    return o;
                case LOANRULE:
                    return finesPaid.getLoanRuleCodeNum();
                case OLD_INVOICE:
                    return finesPaid.getOldInvoiceNum();
                case PAID_DATE:
                    return finesPaid.getPaidDate();
                case PATRON_NUMBER:
                    return finesPaid.getPatronKey();
                case PAYMENT_NOTE:
                    return finesPaid.getPaymentNote();
                case PAYMENT_STATUS:
                    return finesPaid.getPaymentStatusCode();
                case PAYMENT_TYPE:
                    return finesPaid.getPaymentTypeCode();
                case PRINT_BILL_CODE:
                    return finesPaid.getPrintBillCode();
                case PROCESSING_FEE:
                    o = finesPaid.getProcessingFeeAmt();
                    return o;
                case TOTAL_AMT:
                    o = finesPaid.getTotalAmt();
                    return o;
                case TTY_NUM:
                    return finesPaid.getTtyNum();
            }
            // Reached only for a column without a case; each of the 34 current constants has one.
            return null;
        }

        public FinesHistoryColumn getColumnSpec(int col){
            // Maps a table column index to its column spec; an index out of range throws from
            // Vector.elementAt.
            return m_vColumns.elementAt(col);
        }

        public String getColumnName(int col){
            return m_vColumns.elementAt(col).getColumnHeading();
        }

        public BigDecimal getTotalPaidAllRows(){
            // Sums the paid-now amounts, e.g. 2.50 and 1.25 give 3.75; an empty model gives zero.
            BigDecimal totalPaidAllRows = new BigDecimal(0);
            for (FinesPaid finesPaid : m_vRows){
                totalPaidAllRows = totalPaidAllRows.add(finesPaid.getPaidNowAmt());
            }
            return totalPaidAllRows;
        }
        
        /**
         * @return true if sorted, false if there are no rows to sort
         */
        protected boolean sortModel(int column, boolean ascending)
        {
            // Returns false for an empty model and true without sorting for a single row;
            // otherwise the row vector is sorted in place.
            if (m_vRows.size() <= 0)
                return false;

            // if only one row, nothing to sort
            if (m_vRows.size() == 1)
                return true;

            // Collections.sort is stable, so rows with equal keys keep their previous relative
            // order.
            Collections.sort(m_vRows, new RowComparator(column, ascending));
            return true;
        }
    
        class RowComparator implements Comparator<Object> {
            
            public int col;
            public boolean ascending;

            public RowComparator(int col, boolean ascending) {
                this.col = col;
                this.ascending = ascending;
            }

            public int compare(Object obj1, Object obj2) {
                // col is a model column index, mapped to its column spec on each comparison.
                final FinesHistoryColumn columnSpec = m_vColumns.elementAt(col);
                final FinesPaid finesPaid1 = (FinesPaid)obj1;
                final FinesPaid finesPaid2 = (FinesPaid)obj2;

                // Get both properties in question
                final Object col1 = getFinesPaidPropertyByColumnSpec(finesPaid1, columnSpec);
                final Object col2 = getFinesPaidPropertyByColumnSpec(finesPaid2, columnSpec);

                // See what kind of data we're looking at
                if (columnSpec.getColumnClass() == BigDecimal.class)
                {
                    final BigDecimal bd1 = (BigDecimal) col1;
                    final BigDecimal bd2 = (BigDecimal) col2;
                    final int i = bd1.compareTo(bd2);
                    return ascending ? i : -i;
                }
                if (columnSpec.getColumnClass() == Date.class){
                    final Date d1 = (Date) col1;
                    final Date d2 = (Date) col2;
                    final int i = d1.compareTo(d2);
                    return ascending ? i : -i;
                }
                // Otherwise, do a string comparison
                final String s1 = changeFinesPaidPropertyToString(col1, columnSpec);
                final String s2 = changeFinesPaidPropertyToString(col2, columnSpec);
                final int i = s1.compareToIgnoreCase(s2);
                return ascending ? i : -i;
            }
        }
    }
}
