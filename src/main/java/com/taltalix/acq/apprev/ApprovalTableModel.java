/*
 * Supplies the tree-table of invoice line items awaiting approval. load fetches the invoice header
 * and its items for one file through milpayprotocol, builds one ApprovalEntry per item along with
 * any previous payments, and counts the entries whose status is '*'. Each entry is a top-level
 * row, and its child rows come from the entry's display nodes plus the shared marker nodes below.
 * Cell edits go through setValueAt, which can reload order data, recheck fund and location codes,
 * and notify ActionListeners with VALIDATE_NDX or DATA_CHANGED events. Cells are editable only
 * when load received a status of "ok".
 */
package com.taltalix.acq.apprev;

import com.taltalix.bibmodel;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.core.PopModel;
import com.taltalix.core.treetable.AbstractTreeTableModel;
import com.taltalix.core.treetable.TreeTableModel;
import com.taltalix.datefield;
import com.taltalix.fixcodes;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class ApprovalTableModel
 * Contains methods for the TreeModel of approval entries, used
 *      for updating data into  the table.
 *
 */

public class ApprovalTableModel
        extends AbstractTreeTableModel {

    //Special display nodes
    public static final Node OLDPAYMENT_HEADER = new Node("PAID_HEADER");
    /**
     * The marker nodes are compared by identity in getValueAt. BLANK_OLD_PAID shows an empty
     * string in every column, and getChild also returns it for any index past an entry's real
     * child rows.
     */
    public static final Node BLANK_OLD_PAID = new Node("BLANK_ROW");
    public static final Node CANCELLED_NOTE = new Node("CANCELLED NOTE");

    //Column definitions
    public static final int RECNUM_COL = 1;
    public static final int TITLE_COL = 2;

    public static final int USE_TAX_COLUMN = 10;
    public static final int AMOUNT_COLUMN = 4;

    public static final int PRICE_COLUMN = 5;

    public static final int FUND_COL = 6;

    public static final int BRANCH_COL = 7;

    public static final int ORDER_TYPE_COL = 8;

    public static final int NOTES_COL = 9;

    public static final int ACTION_COL = 10;

    /**
     * An entry with record number -2 shows "Summary Level Tax" instead of an order ID, and
     * isCellEditable blocks its branch, order type and note columns.
     */
    private static final int YTAX_ORECNUM = -2;

    public static final String VALIDATE_NDX = "ValidateNDX";
    public static final String DATA_CHANGED = "DATA_CHANGED";
    public static final String CANCELLED_NOTE_STRING = "Order for above item cancelled";

    /**
     * Headers are in column order and pass through milstring before display. An entry row always
     * shows an empty string at index 3.
     */
    private static final String[] m_Names = {
            "Index", "Record Number", "Title", "", "Prorated Price", "Price", "Fund", "Location", "Ord. Type", "Note", "Action"
    };


    // an entry's action value indexes into this array (0 = Accept, 1 = Reject, 2 = Skip)
    public static final String[] m_Actions = {
            "Accept", "Reject", "Skip"
    };

    /**
     * getValueAt shows these headers on the OLDPAYMENT_HEADER row shifted one column to the right,
     * so "Paid Date" sits in column 1, lining up with the PrevPayment values in columns 1 to 6.
     */
    private static final String[] m_OldPaymentHeaders = {
            "Paid Date", "Inv. Date", "Inv. Number", "Amount", "Voucher No.", "Note"};

    private List<ApprovalEntry> m_ApprovalEntries;

    private String m_InvoiceNumber = "";
    private boolean m_IsSerialInv;

    private String m_InvoiceDate = "";
    private String m_VendCode = "";

    private moneyfmt m_MoneyFmt;

    /**
     * Counts entries with an invalid fund or location. load and validateFundLocs recount it from
     * zero, and setValueAt lowers it by one each time a '*' entry is corrected.
     */
    private int m_nInvalidNDXCnt = 0;

    // to check whether or not there is a lock on the approval overall.  If
    //   there is, then the table will be editable, otherwise not.
    private boolean m_bHasLock;

    public ApprovalTableModel() {
        super(null);

        // The root is a plain string that the tree methods recognize by identity, so only this
        // exact object is given the entries as children.
        root = "Root";
        m_ApprovalEntries = new ArrayList<ApprovalEntry>();
    }

    public String getInvoiceNumber() {
        return m_InvoiceNumber;
    }

    public String getInvoiceDate() {
        return m_InvoiceDate;
    }


    public int getLineItems() {
        return m_ApprovalEntries.size();
    }

    public void setMoneyFmt(moneyfmt f) {
        m_MoneyFmt = f;
        // Listeners are told so that money cells can be redrawn in the new format.
        fireActionEvent(DATA_CHANGED);
    }

    public moneyfmt getMoneyFmt() {
        return m_MoneyFmt;
    }

    public List getApprovalEntries() {
        // The model's own list is returned, so any change a caller makes appears in the table
        // without an event being fired.
        return m_ApprovalEntries;
    }

    public int getBadNDXCount() {
        return m_nInvalidNDXCnt;
    }

    public Vector getRecordWithTooManyPaidFlds() {
        return null;
    }

    public void load(String sFilename) {
        // load replaces all state from the server reply. Item i's previous payments are read under
        // the key "oldpaid" followed by i, e.g. "oldpaid0" for the first item. The money format is
        // reset to the local format.
        m_nInvalidNDXCnt = 0;
        m_MoneyFmt = moneyfmt.getLocalFormat();
        m_ApprovalEntries.clear();

        Map resp = milpayprotocol.getInstance().getApprevInvItems(sFilename);

        m_InvoiceNumber = (String) resp.get("invoice_num");
        String isSerInv = (String) resp.get("is_serial_inv");
        // Only the exact value "1" marks a serial invoice, and a missing key counts as false. Only
        // serial invoices allow the amount column to be edited.
        m_IsSerialInv = isSerInv != null && isSerInv.equals("1");
        m_InvoiceDate = (String) resp.get("invoice_date");
        m_VendCode = (String) resp.get("vendor");
        int tooManyPaidFldCount = 0;
        List l = (List) resp.get("inv_items");
        for (int i = 0; l != null && i < l.size(); i++) {
            ApprovalEntry ae = new ApprovalEntry(i);
            ae.parse((String) l.get(i));
            m_ApprovalEntries.add(ae);
            List oldp = (List) resp.get("oldpaid" + i);
            if (oldp != null && oldp.size() > 0)
                ae.parseOldPayments(oldp);
            if (ae.getStatus() == '*')
                m_nInvalidNDXCnt++;
        }

        // Any status other than "ok", including a missing one, leaves isEditable false, so no cell
        // can be edited.
        m_bHasLock = resp.get("status") != null && resp.get("status").equals("ok");

        Object path[] = {root};
        fireTreeStructureChanged(this, path, null, null);
        // The structure event rebuilds the tree first. VALIDATE_NDX then fires ahead of
        // DATA_CHANGED.
        fireActionEvent(VALIDATE_NDX);
        fireActionEvent(DATA_CHANGED);
    }

    public TotalSummary getApprovedTotal() {
        // Sums price, tax and service only over entries whose action is 0 (Accept), using the raw
        // long from money.valueOf. Rejected and skipped entries add nothing, and an empty list
        // gives all zeros.
        TotalSummary summary = new TotalSummary();
        for (ApprovalEntry ae : m_ApprovalEntries) {
            if (ae.getAction() == 0) {
                summary.total += ae.getPrice().valueOf();
                summary.tax += ae.getTax().valueOf();
                summary.service += ae.getService().valueOf();
            }
        }

        return summary;
    }

    public boolean isEditable() {
        return m_bHasLock;        //only if a lock is obtained will the table be editable
    }


    public void fireTreeModelChanged() {
        Object path[] = {root};
        // After announcing a change at the root, fund and location codes are rescanned only while
        // some entry is still counted as invalid.
        fireTreeNodesChanged(this, path, null, null);
        if (getBadNDXCount() > 0)
            validateFundLocs();

    }

    //tree nodes
    @Override
    public int getChildCount(Object parent) {
        if (parent == root && m_ApprovalEntries != null)
            return m_ApprovalEntries.size();
        else if (parent instanceof ApprovalEntry) {
            ApprovalEntry ae = (ApprovalEntry) parent;
            int cnt = ae.getChildCount();
            // The header and blank rows are added only when the entry has previous payments. For
            // example, 3 payments give 5 rows, and an order status of 'z' adds a note row for 6.
            if (cnt > 0)
                cnt += 2;        //for the header and blank line
            if (ae.getOrderStatus() == 'z')
                cnt++;        //plus a note
            return cnt;
        }
        return 0;
    }


    @Override
    public Object getChild(Object parent, int index) {
        if (parent == root && index < m_ApprovalEntries.size())
            return m_ApprovalEntries.get(index);
        else if (parent instanceof ApprovalEntry) {
            ApprovalEntry ae = (ApprovalEntry) parent;
            // max is the payment count plus 1, or plus 2 when the order status is 'z'. With 3
            // payments and no 'z' there are 5 rows, and index 4, the last one, returns
            // BLANK_OLD_PAID. Lower indexes are resolved by the entry's getDisplayNodeAt.
            int max = ae.getChildCount() + (ae.getOrderStatus() == 'z' ? 2 : 1);
            if (index >= max)
                return BLANK_OLD_PAID;
            return ae.getDisplayNodeAt(index);
        }
        return null;
    }

    //table columns
    @Override
    public int getColumnCount() {
        return m_Names.length;
    }


    @Override
    public Class getColumnClass(int column) {
        // Column 0 reports TreeTableModel.class, which the tree-table takes as its tree column.
        if (column == 0)
            return TreeTableModel.class;
        return Object.class;
    }


    @Override
    public String getColumnName(int column) {
        return (milstring.getInstance().getString(m_Names[column]));
    }


    @Override
    public Object getValueAt(Object node, int column) {
        if (node == root) {
            return "Root";
        } else if (node == CANCELLED_NOTE) {
            if (column == TITLE_COL)
                return CANCELLED_NOTE_STRING;
            else
                return "";
        } else if (node == OLDPAYMENT_HEADER) {
            // Header text starts at column 1, so column 1 maps to index 0, and columns outside the
            // array show empty.
            int idx = column - 1;
            if (idx < m_OldPaymentHeaders.length && idx >= 0)
                return m_OldPaymentHeaders[idx];
            else
                return "";
        } else if (node == BLANK_OLD_PAID) {
            return "";
        } else if (node instanceof ApprovalEntry) {
            ApprovalEntry entry = (ApprovalEntry) node;

            switch (column) {
                case 0:
                    // Shows the entry's 1-based position found by indexOf, so the third entry
                    // shows "3".
                    return "" + (m_ApprovalEntries.indexOf(node) + 1);

                case RECNUM_COL:
                    if(entry.getRecordNumber()==YTAX_ORECNUM){
                        return "Summary Level Tax";
                    }
                    return (new RecordID(RecordType.ORDER, entry.getRecordNumber())).getName();
                case TITLE_COL:
                    return entry.getTitle();

                case 3:
                    return ("");

                case AMOUNT_COLUMN:
                    return ((entry.getPrice()).toString(m_MoneyFmt));

                // For example, a price of 1000 with service 50 and tax 80 shows 870 here, while
                // AMOUNT_COLUMN shows the full 1000.
                case PRICE_COLUMN: {
                    // price without service charge and tax
                    money m = new money(entry.getPrice().valueOf() - entry.getService().valueOf()
                            - entry.getTax().valueOf());
                    return m.toString(m_MoneyFmt);
                }

                case FUND_COL:
                    return entry.getFund();

                case BRANCH_COL:
                    return entry.getBranch();

                case ORDER_TYPE_COL:
                    return "" + entry.getOrderType();

                case NOTES_COL:
                    return entry.getPayNote();

                case ACTION_COL:
                    // The action value indexes m_Actions, and the chosen word is translated
                    // through milstring.
                    return milstring.getInstance().getString(m_Actions[entry.getAction()]);

                default:
                    return "";
            }
        } else if (node instanceof ApprovalEntry.PrevPayment) {
            ApprovalEntry.PrevPayment p = (ApprovalEntry.PrevPayment) node;
            switch (column) {
                case 0:
                    return "";
                case 1:
                    return datefield.format(p.getPaidDate(), false);
                case 2:
                    return datefield.format(p.getInvDate(), false);
                case 3:
                    return p.getInvNumber();
                case 4:
                    return p.getAmount();
                case 5:
                    return p.getVoucher();
                case 6:
                    return p.getNote();
                default:
                    return "";
            }
        }
        return "";
    }

    /**
     * A cell is editable only when the lock is held and only on ApprovalEntry rows. Title and
     * price are never editable, and the amount only on serial invoices. The summary tax row
     * (record -2) also blocks branch, order type and note. Column 0 passes every test, so it
     * counts as editable whenever the lock is held.
     */
    @Override
    public boolean isCellEditable(Object node, int column) {

        //in this case, we assume that if the table is editable, then we should allow
        //   notes to be added
        return isEditable()
                && node instanceof ApprovalEntry
                && ((((ApprovalEntry) node).getRecordNumber() != YTAX_ORECNUM) ||
                ((column != BRANCH_COL) && (column != ORDER_TYPE_COL) && (column != NOTES_COL)))
                && column != TITLE_COL
                && column != PRICE_COLUMN
                && (column != AMOUNT_COLUMN || m_IsSerialInv);
    }

    @Override
    public void setValueAt(Object aValue, Object node, int column) {
        // The node is cast to ApprovalEntry and the value to String. Anything thrown along the way
        // is caught below, so the remaining steps for that edit are skipped.
        try {
            ApprovalEntry ae = (ApprovalEntry) node;

            if (column == RECNUM_COL) {
                int oldRecnum = ae.getRecordNumber();
                RecordID recid = RecordID.getRecordID((String) aValue, true, true);
                // A new record number is used to load order data only if it lies in the account
                // unit and the record exists. Otherwise the branch below stores the number and
                // sets the action to 2 (Skip).
                if (recid.isWithinAcctUnit() && RecordUtils.recordExists(recid)) {
                    OrderRecord orec = (OrderRecord) WorkRec.getRecord(this, recid, WorkRec.Op.READ);
                    if (orec != null) {
                        orec.load();
                        boolean locked = RecordUtils.busyRecord(orec);
                        String title = bibmodel.getTitle(orec);
                        ae.setRecordNumber(recid.getRecordNumber());
                        List paidflds = orec.getPaidFields();
                        ae.setPaidFields(paidflds);
                        if (title != null)
                            ae.setTitle(title);
                        else
                            ae.setTitle("");
                        ae.setFund(orec.getFundField().getText());
                        ae.setBranch(FieldUtils.getFixField(orec, FieldSpecFactory.getFix("02")).getText());
                        FixField orderType = FieldUtils.getFixField(orec, FieldSpecFactory.getFix("15"));
                        ae.setOrderType(orderType.getText().charAt(0));
                        // When busyRecord returns false, the entry becomes status 'b' with action
                        // Skip. Otherwise a status of 'b', 's', '*' or blank is cleared to blank,
                        // and a Skip becomes Accept.
                        if (!locked) {
                            ae.setStatus('b');
                            ae.setAction(2);
                        } else {
                            if (ae.getStatus() == 'b'
                                    || ae.getStatus() == 's'
                                    || ae.getStatus() == '*'
                                    || ae.getStatus() == ' ') {
                                boolean wasInvalid = ae.getStatus() == '*';
                                ae.setStatus(' ');
                                // Clearing a '*' triggers a full recount rather than a decrement,
                                // so m_nInvalidNDXCnt stays in step with the codes.
                                if (wasInvalid)
                                    validateFundLocs();
                                if (ae.getAction() == 2)
                                    ae.setAction(0);
                            }
                        }

                    }
                    Object path[] = {node};
                    // A changed record number fires a structure change, because setPaidFields may
                    // have changed the entry's child rows. Otherwise only a node change is fired.
                    if (oldRecnum != ae.getRecordNumber())
                        fireTreeStructureChanged(this, path, null, null);
                    else
                        fireTreeNodesChanged(this, path, null, null);
                } else {
                    ae.setRecordNumber(recid.getRecordNumber());
                    ae.setAction(2);
                    Object path[] = {node};
                    fireTreeNodesChanged(this, path, null, null);
                }
            }

            if (column == AMOUNT_COLUMN
                    && m_IsSerialInv)
                ae.setPrice(new money((String) aValue));

            if (column == FUND_COL) {
                ae.setFund((String) aValue);
            }
            if (column == BRANCH_COL) {
                ae.setBranch((String) aValue);
            }
            if (column == ORDER_TYPE_COL) {
                ae.setOrderType(((String) aValue).charAt(0));
            }
            if (column == NOTES_COL) {
                ae.setPayNote((String) aValue);
            }
            // The edited value is ignored here. Accept and Reject flip into each other, and an
            // entry on Skip (2) stays Skip.
            if (column == ACTION_COL) {
                // toggle between Accept and Reject
                if (ae.getAction() == 0)
                    ae.setAction(1);
                else if (ae.getAction() == 1)
                    ae.setAction(0);
            }

            if (column == BRANCH_COL || column == FUND_COL) {
                // A '*' entry is cleared only when both fund and branch exist in their fixcodes
                // models ("12" and "02") and neither starts with "none". VALIDATE_NDX fires after
                // every fund or branch edit, whatever the outcome.
                if (ae.getStatus() == '*') {
                    PopModel fundm = fixcodes.getInstance().getModel("12");
                    PopModel locam = fixcodes.getInstance().getModel("02");
                    if (!ae.getFund().startsWith("none")
                            && !ae.getBranch().startsWith("none")
                            && fundm.getEntry(ae.getFund()) != null
                            && locam.getEntry(ae.getBranch()) != null) {
                        m_nInvalidNDXCnt--;
                        ae.setStatus(' ');
                    }
                }
                fireActionEvent(VALIDATE_NDX);
            }

            // Only these edits can change the action or the price, so these are the only ones that
            // change getApprovedTotal.
            if (column == RECNUM_COL || column == AMOUNT_COLUMN || column == ACTION_COL)
                fireActionEvent(DATA_CHANGED);

        } catch (Throwable t) {

        }

    }

    public void validateFundLocs() {
        // Recounts from zero rather than trusting the running count. An entry counts as invalid if
        // either code is missing from its model or starts with "none". A valid entry with status
        // '*' is reset to blank, but an invalid entry's status is never changed.
        m_nInvalidNDXCnt = 0;
        PopModel fundm = fixcodes.getInstance().getModel("12");
        PopModel locam = fixcodes.getInstance().getModel("02");
        for (ApprovalEntry ae : m_ApprovalEntries) {
            if (fundm.getEntry(ae.getFund()) == null
                    || locam.getEntry(ae.getBranch()) == null
                    || ae.getFund().startsWith("none")
                    || ae.getBranch().startsWith("none"))
                m_nInvalidNDXCnt++;
            else if (ae.getStatus() == '*')
                ae.setStatus(' ');
        }
        fireActionEvent(VALIDATE_NDX);
    }

//######### Action Event methods
    /*
        The model keeps its own ActionListeners to notify listeners
           of data changes and fund/location validation changes.
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionEvent(String sAction) {
        // Each event carries this model as its source and the given string as its command, which
        // listeners compare with VALIDATE_NDX or DATA_CHANGED.
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds type and listener pairs, so the walk steps by 2 from the end
        // and notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
            }
        }
    }


    /**
     * Marker row type whose toString returns an empty string, so a renderer that calls it shows no
     * label for these rows.
     */
    public static class Node {
        String ID;

        protected Node(String id) {
            ID = id;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Raw long money units filled by getApprovedTotal. The fields are package-private and start at
     * zero.
     */
    public static class TotalSummary {
        long total = 0;
        long service = 0;
        long tax = 0;
    }
}
