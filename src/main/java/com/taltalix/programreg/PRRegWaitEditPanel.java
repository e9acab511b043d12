/*
 * Shows a patron's registration or waitlist rows for one program section in an editable table,
 * lets staff record payment details, and on confirmation sends every data row to the server
 * through MilProgRegProtocol.updateRegWaitEntry. A setData call must come first: the Vector form
 * sets REGISTER mode, where the model adds a computed totals row at the bottom, and the List form
 * sets MODIFY mode with a single stored row. prompt shows the table in a dialog; the
 * getRegPaymentInfo, getRegPaymentStatus and getRegNotes getters read the edited rows afterwards,
 * and cleanup resets the panel for reuse. Payment methods come from one static code/description
 * model loaded from the server on first need; rows store codes while cells show and edit
 * descriptions.
 */
package com.taltalix.programreg;

import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.BasicTableModel;
import com.taltalix.NumberRenderer;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.abstractcelleditor;
import com.taltalix.amountfield;
import com.taltalix.connect.money;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModelField;
import com.taltalix.datefield;
import com.taltalix.editable;
import com.taltalix.iiifldcelleditor;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.sierraweb.ui.SelectableItem;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PRRegWaitEditPanel extends JPanel {
    public static final int REGISTER = 1;          // mode of registering
    public static final int MODIFY = 2;            // mode of modifying

    /**
     * Handed to the note editor's setExcludeKeys in the constructor: pipe, newline, backslash and
     * carriage return.
     */
    static final String INVALID_CHARS = "|\n\\\r"; // invalid characters

    /**
     * Every label, column name and status text the panel shows is looked up through this shared
     * instance.
     */
    private static milstring m_String = milstring.getInstance();

    /**
     * Shared by all panel instances and by the static lookups; null until fillPayMethodModel first
     * runs, and the constructor and both static lookups load it at that point.
     */
    private static DefaultPopModel _payMethodModel = null;

    /**
     * Section and patron IDs go unchanged to updateRegWaitEntry for every row.
     */
    private RecordID m_sectionID;
    private RecordID m_patronID;
    private String m_patronName;
    /**
     * Program cost as a money string; in REGISTER mode it is copied into each Registered row, and
     * isCellEditable treats a value of zero or less as a free program.
     */
    private String m_progCost;
    /**
     * REGISTER, MODIFY, or -1 after cleanup; only REGISTER makes the model add the totals row.
     */
    private int m_mode;
    /**
     * Set only by the MODIFY setData; when true, every cell except the registration note is
     * read-only.
     */
    private boolean m_isWaitlisted;
    /**
     * prompt does nothing until setData sets this; cancelling the dialog and cleanup both clear
     * it.
     */
    private boolean m_isDataSet;

    /**
     * One combo box is shared by the payment-method cell editor, so it must exist before that
     * editor is built.
     */
    private SierraPopComboBox m_paymentMethodComboBox;
    private editable m_regWaitEditTable;
    private RegWaitEditModel m_regWaitEditModel;

    /**
     * Totals in money's internal units, shown only on the totals row: the cost total is summed
     * while the model's rows are built, and the paid total is recomputed by updateTotals.
     */
    private long m_totalCost;
    private long m_totalAmtPaid;


    /**
     * Wires renderers and editors by column class (Number for the index, money for cost and paid,
     * String for the rest), then overrides the date and payment-method columns with their own
     * editors.
     */
    PRRegWaitEditPanel() {
        super();

        // Loads the shared payment-method model before the combo box below is bound to it.
        if (_payMethodModel == null) {
            fillPayMethodModel();
        }

        m_regWaitEditModel = new RegWaitEditModel();
        m_regWaitEditTable = new editable(m_regWaitEditModel);
        m_regWaitEditTable.getTableHeader().setReorderingAllowed(false);

        m_regWaitEditTable.setDefaultRenderer(Number.class, new NumberRenderer());
        // Object.class also covers String columns, so every column except the index uses the
        // gray-when-read-only renderer.
        m_regWaitEditTable.setDefaultRenderer(money.class, new RegWaitEditTableRenderer());
        m_regWaitEditTable.setDefaultRenderer(Object.class, new RegWaitEditTableRenderer());

        SierraAmountField amtFld;
        if (AppContext.isWebSkin()) {
            amtFld = new SWTextAmountField3();
        } else {
            amtFld = new amountfield();
        }
        // The money editor serves both money columns, but isCellEditable never allows the cost
        // column, so in practice only Amount Paid is edited here.
        m_regWaitEditTable.setDefaultEditor(money.class, new RegWaitEditAmountEditor(amtFld));

        // A per-column editor takes priority over the String default set at the end of the
        // constructor.
        m_regWaitEditTable.getColumnModel().getColumn(RegWaitEditModel.PAYMENT_DATE).setCellEditor(new RegWaitEditDateEditor());

        // if web skin, make the rows high enough for the Date Picker button to show
        if (AppContext.isWebSkin()) {
            // The cast relies on datefield.getInstance returning an SWdatefield whenever the web
            // skin is active.
            SWdatefield datefld = (SWdatefield) datefield.getInstance();
            m_regWaitEditTable.setRowHeight(datefld.getPreferredSize().height + 5);
        }

        if (AppContext.isWebSkin()) {
            m_paymentMethodComboBox = new SWPopComboBox();
        } else {
            m_paymentMethodComboBox = new PopComboBox();
            m_paymentMethodComboBox.asComponent().setEditable(true);
        }
        // Every combo box instance is bound to the same static model, so all panels show the same
        // method list.
        m_paymentMethodComboBox.setPopModel(_payMethodModel);
        m_paymentMethodComboBox.setDisplayMode(PopModelField.CODE_DESC);
        // Must come after the combo box is created and bound, because the editor's constructor
        // wraps m_paymentMethodComboBox and registers itself as its action listener.
        m_regWaitEditTable.getColumnModel().getColumn(RegWaitEditModel.PAYMENT_METHOD).setCellEditor(new RegWaitEditPaymentMethodEditor());

        // Default editor for String columns that have no editor of their own; the only such
        // columns isCellEditable allows are the two note columns.
        iiitextfield noteEditFld = new iiitextfield();
        noteEditFld.setMaxLength(100);
        noteEditFld.setExcludeKeys(INVALID_CHARS);
        DefaultCellEditor celleditor = new DefaultCellEditor(noteEditFld);
        // One click starts editing, as with the amount editor.
        celleditor.setClickCountToStart(1);
        m_regWaitEditTable.setDefaultEditor(String.class, celleditor);
    }

    // =================================================================================
    //                            Private/Protected Methods
    // =================================================================================

    private List<SelectableItem> getItemsFromPopModel(DefaultPopModel model) {
        List<SelectableItem> items = new ArrayList<SelectableItem>();
        Iterator iter = model.iterator();
        while (iter.hasNext()) {
            DefaultPopModel.Entry entry = (DefaultPopModel.Entry) iter.next();
            items.add(getItemFromEntry(entry));
        }
        return items;
    }

    private SelectableItem getItemFromEntry(DefaultPopModel.Entry entry) {
        if (entry == null) {
            return null;
        }
        return new SelectableItem(entry.getCode(), String.format("%s %s", entry.getCode(), entry.getDescription()));
    }

    /**
     * Parses the server's payment_method value, which is expected as "{code=desc,code=desc}": the
     * outer braces are stripped, the string is split on commas and then on "=", and both parts are
     * trimmed. For example "{ck=Check,n=Not paid}" keeps ("ck","Check") and skips "n". After the
     * parsed entries, the ECOMM_NOT_PAID entry is always appended, and lookups are made
     * case-insensitive.
     */
    private static void fillPayMethodModel() {
        int i = 0;
        _payMethodModel = new DefaultPopModel();

        Map resp = MilProgRegProtocol.getPaymentMethod();
        String methods = (String) resp.get("payment_method");
        System.out.println("methods: " + methods);
        // An empty or missing value still leaves a model that holds only the ECOMM_NOT_PAID entry
        // added after this block.
        if (methods == null || methods.length() == 0) {
            // do nothing
        } else {
            if (methods.charAt(0) == '{') {
                methods = methods.substring(1);
            }
            if (methods.charAt(methods.length() - 1) == '}') {
                methods = methods.substring(0, methods.length() - 1);
            }

            System.out.println("after substring-ing, methods: " + methods);
            String[] methods_array = methods.split(",");
            for (; i < methods_array.length; i++) {
                String pair = methods_array[i];
                System.out.println("pair " + (i + 1) + ": " + pair);
                // A pair that does not split into exactly two parts, such as one with no "=" or
                // with "=" inside its description, is dropped without a message.
                String[] method_desc = pair.split("=");
                if (method_desc.length == 2) {
                    method_desc[0] = method_desc[0].trim();
                    method_desc[1] = method_desc[1].trim();

                    // payment codes are cut to 7 characters
                    if (method_desc[0].length() > 7) {
                        method_desc[0] = method_desc[0].substring(0, 7);
                    }

                    // Codes n and e are skipped in either case, whatever their description.
                    if (method_desc[0].equalsIgnoreCase("n") ||
                                method_desc[0].equalsIgnoreCase("e")) {
                        System.out.println("Suspected not paid/e-commerce setting: " + methods_array[i] + ", ignored.");
                        continue;
                    }

                    // A description containing one of these e-commerce spellings is logged and not
                    // added.
                    if (method_desc[1].contains("ecomm") ||
                            method_desc[1].contains("e-comm") ||
                            method_desc[1].contains("EComm") ||
                            method_desc[1].contains("E-Comm")) {
                        System.out.println("Suspected e-commerce setting: " + methods_array[i] + ", ignored.");
                    } else if (method_desc[1].regionMatches(true, 0, "notpaid", 0, 7) ||
                            method_desc[1].regionMatches(true, 0, "not paid", 0, 8)) {
                        System.out.println("Suspected not paid setting: " + methods_array[i] + ", ignored.");
                        continue;
                    } else {
                        _payMethodModel.add(i, new DefaultPopModel.Entry(method_desc[0], method_desc[1]));
                    }
                }
            }
        }

        // Appended after the server's entries, so the not-paid choice always ends up in the model.
        _payMethodModel.add(i, new DefaultPopModel.Entry(MilProgUtil.ECOMM_NOT_PAID[0], MilProgUtil.ECOMM_NOT_PAID[1]));
        _payMethodModel.setIgnoreCase(true);
    }

    /**
     * @param code -- std payment method code
     */
    static String getPaymentMethodDesc(String code) {
        // make sure _payMethodModel is filled before using it
        if (_payMethodModel == null) {
            fillPayMethodModel();
        }
        // Maps a stored code to its description. The paid-by-e-commerce code has no model entry,
        // so it is answered here directly. Otherwise the codes are searched ignoring case to find
        // the stored spelling, because getDescription is then called with that spelling; for
        // example "CK" finds the stored "ck". The result is null for an unknown code, and code
        // itself must not be null, since compareToIgnoreCase is called on it.
        if (code.compareToIgnoreCase(MilProgUtil.ECOMM_PAID_BY_ECOMM[0]) == 0) {
            return MilProgUtil.ECOMM_PAID_BY_ECOMM[1];
        }
        // _payMethodModel.codes() has the payment codes for the pop menu.
        boolean keyFound = false;
        Set codes = _payMethodModel.codes();
        Object[] keys = codes.toArray();
        for (int i=0; i < keys.length; i++) {
            String key = (String) keys[i];
            if (code.compareToIgnoreCase(key) == 0) {
                code = key;
                keyFound = true;
                break;
            }
        }
        if (!keyFound) return null;
        String desc = _payMethodModel.getDescription(code);
        return desc;
    }


    /**
     * @param desc -- description of the payment method
     */
    static String getPaymentMethodCode(String desc) {
        // Reverse lookup used when an edited description is written back as a code: it returns the
        // code of the first entry in model order whose description matches ignoring case. Null
        // input gives an empty string; a description with no entry gives null.
        if (desc == null) {
            return "";
        }
        if (_payMethodModel == null) {
            fillPayMethodModel();
        }

        Iterator entryItr = _payMethodModel.iterator();
        while (entryItr.hasNext()) {
            DefaultPopModel.Entry entry = (DefaultPopModel.Entry) entryItr.next();
            String desc_value = entry.getDescription();
            if (desc.compareToIgnoreCase(desc_value) == 0) {
                return entry.getCode();
            }
        }

        return null;
    }


    /**
     * Sends each row's stored values, with the payment method as a code, one server call per row
     * in table order.
     */
    private void updateRegWaitEntries() {

        int rowCnt = m_regWaitEditModel.getRowCount();

        if (m_mode == REGISTER) {
            // Without this, the computed totals row would be read as stored data past the end of
            // the row list.
            rowCnt --;  // the last row is for totals
        }

        for (int i=0; i < rowCnt; i++) {
            MilProgRegProtocol.updateRegWaitEntry(m_sectionID, m_patronID,
                                m_regWaitEditModel.getRegistrationDate(i),
                                m_regWaitEditModel.getPaymentDate(i),
                                m_regWaitEditModel.getAmountPaid(i),
                                m_regWaitEditModel.getPaymentMethod(i),
                                m_regWaitEditModel.getPaymentNote(i),
                                m_regWaitEditModel.getRegNote(i),
                                m_regWaitEditModel.isWaitlistedRow(i));
        }
    }


    /**
     * Called after each Amount Paid edit; it re-sums the data rows so the totals row stays
     * current.
     */
    void updateTotals() {

        if (m_mode != PRRegWaitEditPanel.REGISTER) return;

        // The last row of the tables is for totals.
        int rowCnt = m_regWaitEditModel.getRowCount() - 1;

        // Reset first because the loop adds; for example, rows paying 1500 and 0 units give 1500,
        // not that sum added to the old total.
        m_totalAmtPaid = 0;

        for (int i=0; i < rowCnt; i++) {
            int rowAmtPaid = m_regWaitEditModel.getAmountPaid(i);
            m_totalAmtPaid += rowAmtPaid;
        }

        // A full refresh is needed because the totals row has no stored data of its own to update.
        m_regWaitEditModel.fireTableDataChanged();
    }

    // =================================================================================
    //                              Public Methods
    // =================================================================================

    public boolean prompt(Component parent) {
        // Shows the rows in a dialog with Confirm and Cancel buttons and returns true only when
        // the changes were sent to the server.
        if (!m_isDataSet) return false;

        iiipanel panel = getTablePanel();

        milmsgbox regDialog = new milmsgbox(m_String.getString(m_mode == REGISTER ? "Confirm Registration" : "Modify"), 5);
        JButton okButton = new JButton(m_String.getString("Confir&m"));
        JButton cancelButton = new JButton(m_String.getString("Cance&l"));

        regDialog.addOptButton(okButton);
        regDialog.addOptButton(cancelButton);
        regDialog.addObjElement(panel);

        int result = (Integer)regDialog.showDialog(parent);

        System.out.println("result: " + result);

        // Result 0 is taken as confirmation; any other result clears m_isDataSet, so prompt
        // returns false until setData runs again.
        if (result == 0) {
            // before update the registration waitlisting, make sure the editing cell is done.
            if (m_regWaitEditTable.isEditing()) {
                int row = m_regWaitEditTable.getEditingRow();
                int column = m_regWaitEditTable.getEditingColumn();
                // In Swing, stopCellEditing makes the table write the editor's value into the
                // model through setValueAt, so the last typed value is included in the update
                // below.
                m_regWaitEditTable.getCellEditor(row, column).stopCellEditing();
            }

            updateRegWaitEntries();
            return true;
        } else {
            m_isDataSet = false;
            return false;
        }
    }


    /**
     * Builds the dialog body: a heading taken from row 0 and a new scroll pane around the shared
     * table. It needs at least one data row, because row 0 is read without a check.
     */
    private iiipanel getTablePanel() {
        iiipanel panel = new iiipanel();
        panel.setLayout(new BorderLayout());

        String dateFmt = MilProgUtil.getIIIDateFmt();
        String regDate = m_regWaitEditModel.getRegistrationDate(0);
        // Converts the stored registration date to the display format from MilProgUtil.
        String shortDate = new MilDenseTimestamp(regDate).toIIIFormat(dateFmt, false);
        boolean isRegistered = !m_regWaitEditModel.isWaitlistedRow(0);
        String lblStr = m_String.getString(isRegistered ? "Registration of" : "Waitlisting of") + " " + m_regWaitEditModel.getPatronName() + " " + m_String.getString("on") + " " + shortDate;

        JLabel patronLbl = new JLabel(lblStr);

        panel.add(patronLbl, "North");

        JScrollPane scrollpane = new JScrollPane(m_regWaitEditTable);

        // Fixed preferred size; longer row lists scroll.
        scrollpane.setPreferredSize(new Dimension(650, 200));

        panel.add(scrollpane, "Center");

        return panel;
    }


    /**
     * Returns, for each registered row up to the first waitlisted one, a list of [amount string,
     * formatted payment date, payment method code, payment note]. For example, rows Registered,
     * Registered, Waitlisted give two lists. The result is null outside REGISTER mode or when no
     * row qualifies.
     */
    public ArrayList<ArrayList<String>> getRegPaymentInfo() {

        if (m_mode != PRRegWaitEditPanel.REGISTER) {
            return null;
        }

        ArrayList<ArrayList<String>> regPaymentInfo = new ArrayList<ArrayList<String>>();
        int rowsForPayment = m_regWaitEditModel.getRowCount() - 1; // minus the totals row.

        for (int i=0; i < rowsForPayment; i++) {
            ArrayList<String> aRegRowPayMent = new ArrayList<String>();

            // The scan stops at the first waitlisted row, so a registered row that comes after one
            // is not reported.
            if (m_regWaitEditModel.isWaitlistedRow(i)) {
                break;
            }

            String payAmt = (new money(m_regWaitEditModel.getAmountPaid(i))).toString();
            aRegRowPayMent.add(payAmt);

            String payDate = new MilDenseTimestamp(m_regWaitEditModel.getPaymentDate(i)).toIIIFormat(MilProgUtil.getIIIDateFmt(), false);
            aRegRowPayMent.add(payDate);

            aRegRowPayMent.add(m_regWaitEditModel.getPaymentMethod(i));

            aRegRowPayMent.add(m_regWaitEditModel.getPaymentNote(i));

            regPaymentInfo.add(aRegRowPayMent);
        }

        if (regPaymentInfo.size() == 0) {
            return null;
        } else {
            return regPaymentInfo;
        }
    }


    /**
     * Builds one display line per leading registered row, with the same stopping rule as
     * getRegPaymentInfo. A not-paid row gives that status's description; any other row gives
     * "Amount Paid: <amount>, <date>, <method description>", with the date part left out when it
     * is empty.
     */
    public Vector<String> getRegPaymentStatus() {
        if (m_mode != PRRegWaitEditPanel.REGISTER) {
            return null;
        }

        Vector<String> regPaymentStatus = new Vector<String>();
        int rowsForPayment = m_regWaitEditModel.getRowCount() - 1; // minus the totals row.

        for (int i=0; i < rowsForPayment; i++) {
            if (m_regWaitEditModel.isWaitlistedRow(i)) {
                break;
            }

            String paymentStatus = null;
            String payDate = new MilDenseTimestamp(m_regWaitEditModel.getPaymentDate(i)).toIIIFormat(MilProgUtil.getIIIDateFmt(), false);
            String payMethodDesc = getPaymentMethodDesc(m_regWaitEditModel.getPaymentMethod(i));
            String paidAmt = (new money(m_regWaitEditModel.getAmountPaid(i))).toString();

            // A plain equals is used here, so the code must match ECOMM_NOT_PAID's code exactly,
            // including case.
            if (m_regWaitEditModel.getPaymentMethod(i).equals(MilProgUtil.ECOMM_NOT_PAID[0])) {
                paymentStatus = MilProgUtil.ECOMM_NOT_PAID[1] + "\n";
            } else {
                paymentStatus = m_String.getString("Amount Paid:") + " " + paidAmt + (payDate.length() > 0 ? ", " + payDate : "") + ", " + payMethodDesc + "\n";
            }

            regPaymentStatus.add(paymentStatus);
        }

        if (regPaymentStatus.size() == 0) {
            return null;
        } else {
            return regPaymentStatus;
        }
    }

    /**
     * Unlike the two payment getters, this includes waitlisted rows and returns an empty Vector
     * rather than null when there are no rows in REGISTER mode.
     */
    public Vector<String> getRegNotes() {
        if (m_mode != PRRegWaitEditPanel.REGISTER) {
            return null;
        }

        Vector<String> regNotes = new Vector<String>();
        int rowsForNotes = m_regWaitEditModel.getRowCount() - 1; // minus the totals row.

        for (int i=0; i < rowsForNotes; i++) {
            regNotes.add(m_regWaitEditModel.getRegNote(i));
        }

        return regNotes;
    }

    /**
     * REGISTER mode: the three vectors are parallel and reg_statuses sets the row count. The model
     * builds an empty table if reg_notes is shorter, and reg_dates needs at least as many entries
     * as reg_statuses.
     */
    public void setData(RecordID sectionID, RecordID patronID, String patName, String prog_cost, Vector reg_statuses,
            Vector reg_dates, Vector reg_notes) {
        m_mode = REGISTER;
        m_isWaitlisted = false;

        m_sectionID = sectionID;
        m_patronID = patronID;
        m_patronName = patName;
        // Must be set before the model's setData, which copies m_progCost into each Registered row
        // and into the cost total.
        m_progCost = prog_cost;
        m_regWaitEditModel.setData(reg_statuses, reg_dates, reg_notes);

        m_isDataSet = true;

        // to make sure the table will display
        m_regWaitEditModel.fireTableDataChanged();
    }

    /**
     * MODIFY mode: entry is one stored row whose elements follow the column order from REG_NOTE
     * onward, with the registration date and patron name last; the model adds the index in front.
     */
    public void setData(RecordID sectionID, RecordID patronID, List entry, boolean isWaitlisted) {
        m_mode = MODIFY;
        m_isWaitlisted = isWaitlisted;

        m_sectionID = sectionID;
        m_patronID = patronID;
        m_regWaitEditModel.setData(entry);
        // Read only after the row is loaded, because the cost comes from row 0's cost cell.
        m_progCost = m_regWaitEditModel.getValueAt(0, RegWaitEditModel.REG_COST).toString();

        m_isDataSet = true;

        // to make sure the table will display
        m_regWaitEditModel.fireTableDataChanged();
    }

    /**
     * Returns the panel to its unset state; the model's row list is created by setData, so clear
     * needs a setData to have run first.
     */
    public void cleanup() {
        m_mode = -1;
        m_isWaitlisted = false;
        m_sectionID = null;
        m_patronID = null;
        m_progCost = null;
        m_patronName = null;
        m_isDataSet = false;

        m_regWaitEditModel.clear();
    }

    // =================================================================================
    //                              Inner Classes - Start
    // =================================================================================

    private class RegWaitEditTableRenderer extends SierraDefaultTableCellRenderer {
        /**
         * Gives read-only cells a light gray background, both selected and unselected, and
         * right-aligns the money columns; the cast assumes this renderer is installed only on this
         * panel's table.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            RegWaitEditModel model = (RegWaitEditModel) table.getModel();

            // uneditable cells are shown in light gray
            if (isSelected) {
                if (!model.isCellEditable(row, column))
                    setBackground(Color.LIGHT_GRAY);
                else
                    setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                if (!model.isCellEditable(row, column))
                    setBackground(Color.LIGHT_GRAY);
                else setBackground(table.getBackground());
            }

            if (money.class == table.getColumnClass(column)) {
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
            return this;
        }

        /**
         * The tooltip repeats the cell's rendered text.
         */
        public String getToolTipText() {
            return getText();
        }
    }

    // ---------------------------------------------------------------------------------
    // The model for the table
    // row: Index, Reg_note, Reg_status, Cost, Paid, Paymethod, Paymnt_note, Pd_date
    // Column: 0,   1,         2,         3,   4,  5,            6,             7

    // totals: "Totals", totcost, totpaid, -, -, -, -, null -- index 2, 3, 4, 5, 6, 7
    // ---------------------------------------------------------------------------------
    private class RegWaitEditModel extends BasicTableModel {
        /**
         * Column constants index directly into each stored row list.
         */
        static final int INDEX = 0;
        static final int REG_NOTE = 1;
        static final int REG_STATUS = 2;
        static final int REG_COST = 3;
        static final int AMOUNT_PAID = 4;
        static final int PAYMENT_METHOD = 5;
        static final int PAYMENT_NOTE = 6;
        static final int PAYMENT_DATE = 7;
        static final int RegWaitEdit_MAX_COL = 8;

        /**
         * Stored after the visible columns; getColumnCount reports 8, so REG_DATE and REG_PATRON
         * are kept in the rows but never shown.
         */
        static final int REG_DATE = 8;
        static final int REG_PATRON = 9;

        private String[] im_ColNames;
        /**
         * Each element is one row: a List of Strings indexed by the constants above. The totals
         * row is never stored here.
         */
        private List im_RegWaitEditData;

        /**
         * Builds one row per status. A row whose status equals "Registered" exactly gets the
         * program cost, and any other status gets "0". Every row starts with 0 paid, the not-paid
         * method, and an empty payment note and date. For example, statuses [Registered,
         * Waitlisted] with cost "25.00" give costs "25.00" and "0", and add one program cost to
         * m_totalCost.
         */
        void setData(Vector reg_statuses, Vector reg_dates, Vector reg_notes) {
            if (im_RegWaitEditData != null) {
                im_RegWaitEditData.clear();
            } else {
                im_RegWaitEditData = new ArrayList();
            }

            if (reg_notes.size() < reg_statuses.size()) {
                return; // wrong info
            }

            m_totalCost = 0;

            for (int i=0; i < reg_statuses.size(); i++) {
                ArrayList<String> aRow = new ArrayList<String>();
                aRow.add(""+ (i+1));          // INDEX
                aRow.add((String) reg_notes.get(i));    // REG_NOTE
                aRow.add((String) reg_statuses.get(i)); // REG_STATUS

                // This check is case-sensitive, while isWaitlistedRow ignores case, so a
                // "registered" row shows as Registered but carries a cost of "0".
                if (((String) reg_statuses.get(i)).equals("Registered")) {
                    aRow.add(m_progCost); // REG_COST
                } else {
                    aRow.add("0"); // puts 0 for waitlisted ones.
                }

                aRow.add("0"); // init value AMOUNT_PAID
                // init value PAYMENT_METHOD. Default to NOT PAID
                if (((String) reg_statuses.get(i)).equals("Registered")) {
                    aRow.add(MilProgUtil.ECOMM_NOT_PAID[0]);
                    m_totalCost += (new money( m_progCost)).valueOf();
                } else {
                    aRow.add(MilProgUtil.ECOMM_NOT_PAID[0]);
                }

                aRow.add(""); // init value PAYMENT_NOTE

                aRow.add(""); // init value PAYMENT_DATE

                aRow.add((String) reg_dates.get(i)); // REG_DATE

                im_RegWaitEditData.add(aRow);
            }
        }

        void clear() {
            im_RegWaitEditData.clear();
        }

        /**
         * The caller's list itself becomes the row, and it is changed by having the index "1"
         * inserted at position 0.
         */
        void setData(List entry) {
            if (im_RegWaitEditData != null) {
                im_RegWaitEditData.clear();
            } else {
                im_RegWaitEditData = new ArrayList();
            }
            entry.add(0, "1");
            im_RegWaitEditData.add(entry);
        }

        /**
         * Names are localized once, on first request, and then cached for this model.
         */
        public String getColumnName(int column) {
            if (im_ColNames == null) {
                im_ColNames = new String[RegWaitEdit_MAX_COL];
                im_ColNames[INDEX] = m_String.getString("#");
                im_ColNames[REG_NOTE] = m_String.getString("Registration Note");
                im_ColNames[REG_STATUS] = m_String.getString("Status");
                im_ColNames[REG_COST] = m_String.getString("Cost");
                im_ColNames[AMOUNT_PAID] = m_String.getString("Amount Paid");
                im_ColNames[PAYMENT_METHOD] = m_String.getString("Payment Method");
                im_ColNames[PAYMENT_NOTE] = m_String.getString("Payment Note");
                im_ColNames[PAYMENT_DATE] = m_String.getString("Paid Date");
            }
            return im_ColNames[column];
        }

        public int getColumnCount() {
            return RegWaitEdit_MAX_COL;
        }

        /**
         * In REGISTER mode one extra row is reported for the totals, so an empty row list still
         * shows the totals row.
         */
        public int getActualRowCount() {
            if (im_RegWaitEditData == null)
                return 0;
            else if (m_mode == REGISTER) {
                return im_RegWaitEditData.size() + 1;
            } else {
                return im_RegWaitEditData.size();
            }
        }

        public Object getActualValueAt(int row, int col) {
            if (im_RegWaitEditData == null) return null;

            // Out-of-range cells give null instead of throwing.
            if (row < 0 || row >= getRowCount() || col < 0 || col >= RegWaitEdit_MAX_COL) return null;

            // The totals row is computed: the status label, the total cost and the total paid,
            // with null for every other column.
            if (m_mode == REGISTER && row == getRowCount() - 1) {
                if (col == REG_STATUS) {
                    return m_String.getString("Totals");
                } else if (col == REG_COST) {
                    return (new money(m_totalCost)).toString();
                } else if (col == AMOUNT_PAID){
                    return (new money(m_totalAmtPaid)).toString();
                } else {
                    return null;
                }
            }

            // Status text is derived from isWaitlistedRow, so the displayed value is localized
            // whatever case the stored status uses.
            if (col == REG_STATUS) {
                if (!isWaitlistedRow(row)) {
                    return m_String.getString("Registered");
                } else {
                    return m_String.getString("Waitlisted");
                }
            }

            List rowdata = (List) im_RegWaitEditData.get(row);

            if (col == REG_COST) {
                return (new money((String)rowdata.get(col))).toString();
            } else if (col == PAYMENT_METHOD) {
                // Rows store codes, but the cell shows the description; the editor hands back a
                // description, which setValueAtActualCell converts back to a code.
                return PRRegWaitEditPanel.getPaymentMethodDesc((String) rowdata.get(col));
            } else if (col == PAYMENT_DATE){
                String dateFmt = MilProgUtil.getIIIDateFmt();
                String paidDate = (String) rowdata.get(col);

                // An empty or null date is returned as is, so the editors' empty-date checks see
                // it unformatted.
                if (paidDate == null || paidDate.length() == 0) {
                    return paidDate;
                }
                return new MilDenseTimestamp(paidDate).toIIIFormat(dateFmt, false);
            }

            return rowdata.get(col);
        }


        /**
         * Only "registered", ignoring case, counts as registered; every other status, including an
         * empty one, is treated as waitlisted.
         */
        private boolean isWaitlistedRow(int row) {
            List rowdata = (List) im_RegWaitEditData.get(row);
            String status = (String) rowdata.get(REG_STATUS);
            if (status.compareToIgnoreCase("registered") == 0) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * True when the row's method is the paid-by-e-commerce code, compared ignoring case;
         * isCellEditable then locks that row's payment fields.
         */
        private boolean isEcomPaymentMethodRow(int row) {
            List rowdata = (List) im_RegWaitEditData.get(row);
            String paymentCode = (String) rowdata.get(PAYMENT_METHOD);
            if (paymentCode.compareToIgnoreCase(MilProgUtil.ECOMM_PAID_BY_ECOMM[0]) == 0) {
                return true;
            } else {
                return false;
            }
        }


        /**
         * Writes an edited value into the stored row; payment methods arrive as descriptions and
         * are stored as codes.
         */
        public void setValueAtActualCell(Object value, int row, int col) {
            System.out.println("row: " + row + ", col: " + col + " -- " + value);
            List rowdata = (List) im_RegWaitEditData.get(row);

            if (col == PAYMENT_METHOD) {
                // A null value means the combo box had nothing selected, and the stored code is
                // left unchanged.
                if (value == null) return;

                String code = PRRegWaitEditPanel.getPaymentMethodCode((String)value);
                rowdata.set(col, code);
            } else if (col == AMOUNT_PAID) {
                // Amounts are stored as the typed string; updateTotals parses every row again
                // through money.
                rowdata.set(col, ((String)value));
                updateTotals();
            } else {
                rowdata.set(col, (String)value);
            }
        }

        /**
         * Decides which default renderer and editor a column gets: money columns use the amount
         * editor and right alignment, and String columns use the note editor unless a column
         * editor is set.
         */
        public Class getColumnClass(int column) {
            switch (column) {
                case INDEX:
                    return Number.class;
                case REG_COST:
                case AMOUNT_PAID:
                    return money.class;
                default:
                    return String.class;
            }
        }

        /**
         * Rules are checked in order: totals row, waitlisted entry being modified, waitlisted row,
         * fixed columns, free program, then e-commerce payment. For example, a Registered row in a
         * program costing "0" leaves only the registration note editable, and a Registered row
         * paid by e-commerce leaves both note columns editable.
         */
        public boolean isCellEditable(int row, int col) {
            if (m_mode == REGISTER && row == getRowCount() - 1) {
                return false;
            }

            if (m_isWaitlisted) {
                if (col == REG_NOTE) {
                    return true;
                } else {
                    return false;
                }
            }

            if (isWaitlistedRow(row)) {  // this reg row is a waitlisting row, not editable
                if (col == REG_NOTE) {   // except Reg_note.
                    return true;
                } else {
                    return false;
                }
            }

            // This is a Registered row

            if (col == RegWaitEditModel.INDEX || col == RegWaitEditModel.REG_STATUS || col == RegWaitEditModel.REG_COST) {
                return false;
            }

            // m_progCost is parsed on every call; this applies to every row.
            if (new money(m_progCost).valueOf() <= 0) { // no cost program
                if (col == PAYMENT_NOTE || col == PAYMENT_DATE || col == PAYMENT_METHOD || col == AMOUNT_PAID) { // No payment infor for free program, only Reg Note
                    return false;
                }
            }

            if (col == REG_NOTE || col == PAYMENT_NOTE) {
                return true;
            } else if (col == PAYMENT_METHOD || col == AMOUNT_PAID || col == PAYMENT_DATE) {
                if (isEcomPaymentMethodRow(row)) { // It's E-Commerce, no payment infor
                    return false;
                }
                return true;
            }

            return false;
        }

        /**
         * Relative column widths, not normalized: the desktop weights add up to 2.03 and the
         * web-skin weights, with wider Amount Paid and Paid Date, add up to 2.2.
         */
        public float[] getDefaultColumnWeights() {
            int columnCnt = getColumnCount();
            float[] weights = new float[columnCnt];

            for (int i=0; i < columnCnt; ++i) {
                if (i == INDEX) {
                    weights[i] = (float)0.07;
                } else if (i == REG_COST || i == AMOUNT_PAID) {
                    if (AppContext.isWebSkin() && i == AMOUNT_PAID) {
                        weights[i] = (float)0.25;
                    } else {
                        weights[i] = (float)0.18;
                    }
                } else if (i == REG_STATUS) {
                    weights[i] = (float)0.2;
                } else if (i == PAYMENT_NOTE || i == REG_NOTE) {
                    weights[i] = (float)0.45;
                } else if (AppContext.isWebSkin() && i == PAYMENT_DATE) {
                    weights[i] = (float)0.35;
                } else {
                    weights[i] = (float)0.25;
                }
            }

            return weights;
        }

        /**
         * Like the getters below, this returns the stored value for a data row without a bounds
         * check, and null when setData has never run.
         */
        String getRegistrationDate(int row) {
            if (im_RegWaitEditData == null) {
                return null;
            }

            List rowdata = (List) im_RegWaitEditData.get(row);
            return (String) rowdata.get(REG_DATE);
        }

        /**
         * The stored string is parsed through money and its value narrowed to int; with no data,
         * it returns 0.
         */
        int getAmountPaid(int row) {
            if (im_RegWaitEditData == null) {
                return 0;
            }

            List rowdata = (List) im_RegWaitEditData.get(row);
            String amt = (String) rowdata.get(AMOUNT_PAID);
            System.out.println("amt: " + amt);
            return (int) (new money(amt)).valueOf();
        }

        String getPaymentMethod(int row) {
            if (im_RegWaitEditData == null) {
                return null;
            }

            List rowdata = (List) im_RegWaitEditData.get(row);
            return (String) rowdata.get(PAYMENT_METHOD);
        }

        String getPaymentNote(int row) {
            if (im_RegWaitEditData == null) {
                return null;
            }

            List rowdata = (List) im_RegWaitEditData.get(row);
            return (String) rowdata.get(PAYMENT_NOTE);
        }

        String getRegNote(int row) {
            if (im_RegWaitEditData == null) {
                return null;
            }

            List rowdata = (List) im_RegWaitEditData.get(row);
            return (String) rowdata.get(REG_NOTE);
        }

        String getPaymentDate(int row) {
            if (im_RegWaitEditData == null) {
                return null;
            }

            List rowdata = (List) im_RegWaitEditData.get(row);
            return (String) rowdata.get(PAYMENT_DATE);
        }


        /**
         * Uses the name given to the REGISTER setData when one is set; otherwise it falls back to
         * the REG_PATRON value stored in row 0.
         */
        String getPatronName() {
            if (m_patronName != null) {
                return m_patronName;
            }

            if (im_RegWaitEditData == null) {
                return null;
            }

            List rowdata = (List) im_RegWaitEditData.get(0);
            return (String) rowdata.get(REG_PATRON);
        }
    }

    // =========================================================
    // The editor for PAYMENT_METHOD
    // =========================================================
    private class RegWaitEditPaymentMethodEditor extends DefaultCellEditor implements ActionListener {
        /**
         * Row being edited and the code it held when editing began; actionPerformed compares
         * against that code to detect a real change.
         */
        private int im_currentRow = -1;
        private String im_currentPaymentCode = null;

        /**
         * Also listens to the shared combo box, so both user choices and programmatic selections
         * reach actionPerformed.
         */
        RegWaitEditPaymentMethodEditor() {
            super(m_paymentMethodComboBox.asComponent());
            m_paymentMethodComboBox.asComponent().addActionListener(this);
        }

        public Component getTableCellEditorComponent(JTable table, Object str, boolean isSelected, int row, int column) {
            im_currentRow = row;
            // The incoming value is the displayed description, so it is mapped back to a code
            // before preselecting; when no code matches, the previous selection and stored code
            // are kept.
            String code = getPaymentMethodCode((String) str);
            if (code != null) {
                im_currentPaymentCode = code;
                m_paymentMethodComboBox.asComponent().setSelectedItem(code);
            }
            return m_paymentMethodComboBox.asComponent();
        }

        /**
         * Returns the description, not the code, to match what the cell displays;
         * setValueAtActualCell converts it.
         */
        public Object getCellEditorValue() {
            if (m_paymentMethodComboBox.getSelectedEntry() == null) {
                return null;
            } else {
                return m_paymentMethodComboBox.getSelectedEntry().getDescription();
            }
        }

        public void actionPerformed(ActionEvent e) {
            String selectedCode = m_paymentMethodComboBox.getSelectedCode();
            // The setSelectedItem call made while opening the editor also lands here, but the
            // selected code then equals im_currentPaymentCode, so nothing happens.
            if (im_currentRow < 0 || im_currentPaymentCode == null || im_currentPaymentCode.equalsIgnoreCase(selectedCode)) {
                return;
            }

            String date = (String) m_regWaitEditModel.getValueAt(im_currentRow, RegWaitEditModel.PAYMENT_DATE);
            // Only an empty payment date is filled; for example, switching "ck" to another method
            // on a row with no date sets the server's current date, while a row that already has a
            // date keeps it.
            if (date == null || date.length() == 0) {
                // default to the current date
               String dateStr = datefield.calendarToMilDenseTime(datefield.getDateFromServer());
               m_regWaitEditModel.setValueAt(dateStr, im_currentRow, RegWaitEditModel.PAYMENT_DATE);

               // Full refresh so the new date shows while the method cell is still being edited.
               m_regWaitEditModel.fireTableDataChanged();
            }
        }
    }

    // =========================================================
    // The editor for AMOUNT_PAID
    // =========================================================
    private class RegWaitEditAmountEditor extends iiifldcelleditor implements ChangeListener {
        /**
         * Edits Amount Paid and listens to the field's changes, so entering a positive amount
         * fills an empty payment date.
         */
        private SierraAmountField im_amtfld;
        private int im_currentRow = -1;

        /**
         * One click starts editing, matching the note editor.
         */
        RegWaitEditAmountEditor(SierraAmountField editfld) {
            super(editfld);

            im_amtfld = editfld;
            setClickCountToStart(1);
            im_amtfld.addChangeListener(this);
        }

        public Component getTableCellEditorComponent
                (JTable table, Object value, boolean isSelected, int row, int column) {
            im_currentRow = row;
            im_amtfld.setText((String) value);
            return im_amtfld.asComponent();
        }

        public void stateChanged(ChangeEvent e) {
            if (im_currentRow < 0) {
                return;
            }

            String date = (String) m_regWaitEditModel.getValueAt(im_currentRow, RegWaitEditModel.PAYMENT_DATE);
            // Read through money on each change; for example, typing 0 leaves the date empty,
            // while any positive amount triggers the fill below.
            int amtValue = (int) (new money(im_amtfld.getText())).valueOf();

            if ((date == null || date.length() == 0) && amtValue > 0) {
                // default to the current date
               String dateStr = datefield.calendarToMilDenseTime(datefield.getDateFromServer());
               m_regWaitEditModel.setValueAt(dateStr, im_currentRow, RegWaitEditModel.PAYMENT_DATE);

               m_regWaitEditModel.fireTableDataChanged();
            }
        }
    }

    // =========================================================
    // The editor for PAYMENT_DATE
    // =========================================================
    private class RegWaitEditDateEditor extends abstractcelleditor {
        /**
         * The date field is obtained once per editor and reused for every cell it edits.
         */
        private AnyDatefield im_paidDate;

        RegWaitEditDateEditor() {
            super();

            im_paidDate = datefield.getInstance();
        }

        /**
         * Receives the display-formatted date from getActualValueAt, or an empty value.
         */
        public Component getTableCellEditorComponent
                      (JTable table, Object value, boolean isSelected, int row, int column) {
            im_paidDate.setText((String) value);
            return im_paidDate.asComponent();
        }

        /**
         * The field's text is returned as shown, and setValueAtActualCell stores it without
         * conversion.
         */
        public Object getCellEditorValue() {
            return im_paidDate.getText();
        }
    }
}
