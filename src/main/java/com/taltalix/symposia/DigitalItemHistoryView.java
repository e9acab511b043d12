package com.taltalix.symposia;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.MilDenseTimestamp;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.envvariables;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.resources.FixCodesResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A component for viewing the transaction history on digital items.
 *
 * <p>All transactions of the record are shown, the most recent first.<p>
 *
 * Internally, the <code>Entry</code> inner class caches its calculated
 * values.  In particular, resolving <code>MemberRecord</code> from a
 * <code>RecordID</code> can result in a costly record open operation.
 * We really only need to calculate the values once, and since the user
 * can never really change what's being shown, it's safe to do this.
 **/
class DigitalItemHistoryView extends BasicTable {
    //-- 'structors
    /** Creates an empty history view. **/
    DigitalItemHistoryView() { super(new HistoryModel()); }

    //-- Operations
    /** Updates this component to show information from the record. **/
    public void setRecord(DigitalItemRecord rec) {
        ((HistoryModel)getModel()).setRecord(rec);
    } // setRecord

    //-- (private) Embedded class: HistoryModel
    private static class HistoryModel extends BasicTableModel {
        //-- Properties
        // Column indexes
        private static final int DATE_COLUMN       = 0;
        private static final int USER_COLUMN       = 1;
        private static final int ACTION_COLUMN     = 2;
        /**
         * MAX_COLUMN is a count, not a column. It sizes COLUMN_NAMES, so a new column needs an
         * index below it and a larger value here.
         */
        private static final int MAX_COLUMN        = 3;

        // Column names are localized.
        private static String[] COLUMN_NAMES = null;
        /**
         * The names are looked up on first call only and kept for the life of the class.
         */
        private static final String[] getColumnNames() {
            if(COLUMN_NAMES == null) {
                milstring ms = milstring.getInstance();
                COLUMN_NAMES = new String[MAX_COLUMN];
                COLUMN_NAMES[DATE_COLUMN]       = ms.getString("Date");
                COLUMN_NAMES[USER_COLUMN]       = ms.getString("User");
                COLUMN_NAMES[ACTION_COLUMN]     = ms.getString("Action");
            }
            return COLUMN_NAMES;
        } // getColumnNames
        // Overrides to return localized column names.
        public String getColumnName(int col) {
            String[] names = getColumnNames();
            // An out-of-range column returns null instead of throwing.
            return (col >= 0 && col < names.length) ? names[col] : null;
        } // getColumnName
        public int getColumnCount() { return getColumnNames().length; }

        public float[] getDefaultColumnWeights() {
            // The weights follow column order and sum to 1.0: date 20%, user 20%, action 60%.
            return new float[] { 0.2f, 0.2f, 0.6f };
        } // getDefaultColumnWeights

        /**
         * Entries are held newest first.
         */
        private List im_entries;

        //-- 'structors
        private HistoryModel() { im_entries = new ArrayList(); }

        //-- Access
        // Implementation of standard TableModel methods.
        public int getActualRowCount() { return im_entries.size(); }
        public Object getActualValueAt(int row, int column) {
            Entry entry = getEntryAt(row);
            if(entry == null) { return null; }
            Object value = null;
            switch(column) {
            default          : break; // return null
            case DATE_COLUMN : value = entry.getDate(); break;
            case USER_COLUMN : value = entry.getUser(); break;
            case ACTION_COLUMN : value = entry.getAction(); break;
            }
            return value;
        } // getValueAt

        //-- Operations
        private void setRecord(DigitalItemRecord rec) {
           im_entries.clear();
           if(rec != null) {
               // The loop walks backwards, so the last transaction lands in row 0. With 3
               // transactions, rows 0, 1 and 2 show indices 2, 1 and 0.
               for(int i = rec.getTransactionCount() - 1; i >= 0; i--) {
                   im_entries.add(new Entry(rec.getTransactionAt(i)));
               }
           }
           // This also fires for a null record, which empties the table.
           fireTableDataChanged();
        } // setRecord

        // Wraps a DigitalItemTransaction and allows for lazy value evaluation.
        private class Entry {
            private DigitalItemTransaction im_transaction;
            /**
             * Null means not computed yet. An empty string is a valid cached result and is not
             * recomputed.
             */
            private String im_sDate; // Lazily evaluated.
            private String im_sUser; // Lazily evaluated.
            private String im_sAction; // Lazily evaluated.
            private Entry(DigitalItemTransaction transaction) {
                im_transaction = transaction;
            } // Entry

            public String getDate() {
                if(im_sDate == null) {
                    String when = im_transaction.getWhen();
                    // A missing or empty timestamp is shown as an empty date.
                    if(when != null && when.length() > 0) {
                        MilDenseTimestamp ts = new MilDenseTimestamp(when);
                        im_sDate = ts.toIIIFormat(DATEFMT);
                    } else { im_sDate = ""; }
                }
                return im_sDate;
            } // getDate

            public String getUser() {
                if(im_sUser == null) {
                    // Get the member record and fetch the name.
                    RecordID memberID = im_transaction.getMemberID(
                        ApplicationContext.Registry.lookup()
                    );
                    // The member record is opened at most once per entry, because the name is
                    // cached. Without a member ID, the name falls back to the username and
                    // initials.
                    if(memberID != null) {
                        MemberRecord member = (MemberRecord)RecordManager.Utils.openRead(this, memberID);
                        im_sUser = member.getMemberName();
                        member.close();
                    } else {
                        // If we can't find a member, then just use the
                        // user name and initials.
                        StringBuffer buf = new StringBuffer();
                        // The username is followed by the initials in brackets, e.g. "staff" and
                        // "ST" give "staff(ST)". If both are missing, the result is an empty
                        // string.
                        String username = im_transaction.getUsername();
                        if(username != null) { buf.append(username); }
                        String initials = im_transaction.getInitials();
                        if(initials != null && initials.length() > 0) {
                            buf.append('(');
                            buf.append(initials);
                            buf.append(')');
                        }
                        im_sUser = buf.toString();
                    }
                }
                return im_sUser;
            } // getUser

            public String getAction() {
                if(im_sAction == null) {
                    milstring ms = milstring.getInstance();
                    DigitalItemTransaction.Type type = im_transaction.getType();
                    if(type == DigitalItemTransaction.STATUS_CHANGE) {
                        // For STATUS_CHANGE, the transaction value is cast to a status.
                        DigitalItemRecord.Status status = (DigitalItemRecord.Status)im_transaction.getValue();
                        im_sAction = ms.format("Changed status to %0", new Object[] { getStatusDescription(status) });
                    } else if(type == DigitalItemTransaction.METADATA_EDIT) {
                        im_sAction = ms.getString("Edited item's metadata");
                    } else if(type == DigitalItemTransaction.STAFF_EDIT) {
                        im_sAction = ms.getString("Edited by staff client");
                    } else { im_sAction = ms.getString("<unknown>"); }
                } // if im_sAction null
                return im_sAction;
            } // getAction

            private String getStatusDescription(DigitalItemRecord.Status status) {
                if(status == null) {
                    return milstring.getInstance().getString("<unknown>");
                }
                // The status code is looked up in the fixed-field code descriptions, falling back
                // to the raw code when there is none.
                FieldSpec.Fix fld = FieldSpecFactory.getFix(
                    DigitalItemRecord.STATUS_FLD.getFixnum(), status.getCode()
                );
                String desc = FixCodesResource.Utils.getDescription(
                    ApplicationContext.Registry.lookup(), fld
                );
                if(desc == null) {
                    desc = status.getCode();
                }
                return desc;
            } // getStatusDescription
        } // Entry

        //-- (private) Class members
        private Entry getEntryAt(int row) {
            // Returns the Entry at the specific row.
            if(row >= 0 && row < im_entries.size()) {
                // An out-of-range row gives null, and getValueAt then returns null.
                return (Entry)im_entries.get(row);
            } else { return null;}
        } // getEntryAt

        /**
         * The date format is read once, when the class is initialized.
         */
        private static String DATEFMT = new envvariables().getDateFmt();
    } // HistoryModel
} // DigitalItemHistoryView
