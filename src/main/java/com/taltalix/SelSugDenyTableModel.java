/*
 * Backs the table used to decline a batch of selector suggestions, with one row per suggestion
 * holding a decline reason, a notify flag and a message. The constructor turns each Suggestion
 * into an i_DenyTableRow, which looks up the patron's email and the selector's notify preference.
 * It also records the suggestion's block number in a parallel vector. i_DenyTableRow and
 * i_DenyReason are inner classes, so their setters call fireTableDataChanged on the owning model
 * and the table redraws after each change. isComplete reports whether every row has a reason
 * chosen.
 */
package com.taltalix;

import com.taltalix.print.EmailPrinter;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.text.VarField;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class SelSugDenyTableModel extends AbstractTableModel {

    // ****************    Instance    ****************

    private Vector m_vData = new Vector();
    /**
     * Runs parallel to m_vData: index i holds, as a String, the block number of the suggestion in
     * row i. For example, block number 42 is stored as "42".
     */
    private Vector m_vBlocknum = new Vector();
    private boolean m_bHasSelectorAccounts;
    private milstring m_String = milstring.getInstance();

    // ****************     Static     ****************

    public static final int ROW_COL = 0;
    public static final int NOTIFY_COL = 1;
    public static final int SELECTOR_COL = 2;
    public static final int TITLE_COL = 3;
    public static final int DUPLICATE_COL = 4;
    public static final int COST_COL = 5;
    public static final int SCOPE_COL = 6;
    public static final int OTHER_COL = 7;
    public static final int MESSAGE_COL = 8;

    /**
     * MESSAGE_COL has an empty header. getColumnName indexes this array directly, so a column
     * outside 0 to 8 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] COLNAMES = {"#", "Notify", "Selector",
        "Title", "Duplicate", "Cost",
        "Scope", "Other", ""};

    /**
     * Reason codes kept in i_DenyReason, where NONE means no reason has been chosen yet. Each text
     * is passed through milstring.getString before it becomes a reason's preset message.
     */
    static public final class i_DenyReasonS {
        public static final int NONE = 0;
        public static final int DUPLICATE = 1;
        public static final int COST = 2;
        public static final int SCOPE = 3;
        public static final int OTHER = 4;

        public static final String DUPLICATE_TEXT =
            "Already in the library's collection:";
        public static final String COST_TEXT =
            "Exceeds the library's budget for this kind of material:";
        public static final String SCOPE_TEXT =
            "Outside the scope of the library's collection:";

    }

    SelSugDenyTableModel(Vector vSuggestions, boolean bHasSelectorAccounts) {
        m_bHasSelectorAccounts = bHasSelectorAccounts;

        // Rows follow the order of vSuggestions. Each element must be a Suggestion, or the cast
        // throws ClassCastException.
        Enumeration e = vSuggestions.elements();
        while (e.hasMoreElements()) {
            Suggestion suggestion = (Suggestion)e.nextElement();
            m_vData.add(new i_DenyTableRow(suggestion));
            m_vBlocknum.add(String.valueOf(suggestion.getBlocknum()));
        }
    }


    // True if every row has a reason to decline.

    public boolean isComplete() {
        // Stops at the first row whose reason is still NONE. An empty model counts as complete.
        Enumeration e = m_vData.elements();
        while (e.hasMoreElements()) {
            i_DenyTableRow row = (i_DenyTableRow)e.nextElement();
            if (row.getReason().getReason() == i_DenyReasonS.NONE) {
                return false;
            }
        }

        return true;
    }

    public i_DenyTableRow getRowAt(int nRow) {
        return (i_DenyTableRow)m_vData.elementAt(nRow);
    }

    /**
     * Returns the model's own vector, not a copy.
     */
    public Vector getBlocknum() {
        return m_vBlocknum;
    }

    public boolean getHasSelectorAccounts() {
        return m_bHasSelectorAccounts;
    }

    public boolean getNotifyAtRow(int nRow) {
        return ((i_DenyTableRow)m_vData.elementAt(nRow)).isNotify();
    }

    public String getEmailAtRow(int nRow) {
        return ((i_DenyTableRow)m_vData.elementAt(nRow)).getEmail();
    }

    public void setNotifyAtRow(int nRow, boolean bNotify) {
        ((i_DenyTableRow)m_vData.elementAt(nRow)).setNotify(bNotify);
    }

    /**
     * Sets the text whatever the reason is, though the message column shows it only for OTHER
     * rows.
     */
    public void setMessageAtRow(int nRow, String sMessage) {
        ((i_DenyTableRow)m_vData.elementAt(nRow)).getReason().setText(sMessage);
    }

    //
    // Methods from TableModel

    @Override
	public String getColumnName(int column) {
        return COLNAMES[column];
    }

    @Override
	public int getRowCount() {
        return m_vData.size();
    }

    @Override
	public int getColumnCount() {
        return COLNAMES.length;
    }

    @Override
	public Class getColumnClass(int nColumn) {
        // The four reason columns all report i_DenyReason, and getValueAt gives each of them the
        // same reason object. The column index alone therefore tells which reason a cell stands
        // for.
        switch (nColumn) {
            case ROW_COL:
                return Number.class;

            case NOTIFY_COL:
                return Boolean.class;

            case SELECTOR_COL:
                return String.class;

            case TITLE_COL:
                return String.class;

            case DUPLICATE_COL:
                return i_DenyReason.class;

            case COST_COL:
                return i_DenyReason.class;

            case SCOPE_COL:
                return i_DenyReason.class;

            case OTHER_COL:
                return i_DenyReason.class;

            case MESSAGE_COL:
                return String.class;

            default:
                return Object.class;
        }
    }

    @Override
	public boolean isCellEditable(int nRow, int nColumn) {
        // Only the message of a row whose reason is OTHER can be edited in the table. The preset
        // texts of the other reasons cannot be edited there.
        boolean bIsCellEditable = (nColumn == MESSAGE_COL
                                   && ((i_DenyTableRow)m_vData.elementAt(
                                       nRow)).getReason().getReason() ==
                                   i_DenyReasonS.OTHER);
        return bIsCellEditable;
    }

    @Override
	public Object getValueAt(int row, int column) {
        // A row past the end yields an empty string instead of throwing. Negative indexes are not
        // checked.
        if (row >= getRowCount()) {
            return "";
        }

        i_DenyTableRow tableRow = (i_DenyTableRow)m_vData.elementAt(row);
        i_DenyReason reason = tableRow.getReason();

        Object returnObject = null;

        switch (column) {
            case ROW_COL:
                // Row numbers are shown 1-based as a String, so row 0 displays "1".
                returnObject = "" + (row + 1);
                break;

            case NOTIFY_COL:
                returnObject = new Boolean(tableRow.isNotify());
                break;

            case SELECTOR_COL:
                returnObject = tableRow.getSelector();
                break;

            case TITLE_COL:
                returnObject = tableRow.getTitle();
                break;

            case DUPLICATE_COL:
                returnObject = reason;
                break;

            case COST_COL:
                returnObject = reason;
                break;

            case SCOPE_COL:
                returnObject = reason;
                break;

            case OTHER_COL:
                returnObject = reason;
                break;

            case MESSAGE_COL:
                // Rows with any reason other than OTHER show an empty message cell, even though
                // their reason holds a preset text.
                if (reason.getReason() == i_DenyReasonS.OTHER) {
                    returnObject = reason.getText();
                } else {
                    returnObject = null;
                }
                break;

            default:
                returnObject = "";
        }

        return returnObject;

    }


    // ****************   i_DenyTableRow   ****************

    public class i_DenyTableRow {
        private boolean im_bNotify;
        private String im_sSelector;
        private String im_sTitle;
        private boolean im_bProcessed = false;
        private i_DenyReason im_Reason;
        private String im_sEmail;

        protected i_DenyTableRow(
            Suggestion sSuggestion) {
            im_sSelector = sSuggestion.getName();
            im_sTitle = sSuggestion.getTitle();
            im_Reason = new i_DenyReason();
            // A suggestion with a positive dupnum starts with reason DUPLICATE and its preset
            // text. Any other suggestion starts at NONE with an empty text.
            if (sSuggestion.getDupnum() > 0) {
                im_Reason.setReason(i_DenyReasonS.DUPLICATE);
            }

            RecordID patronID = new RecordID(RecordType.PATRON,
                                             sSuggestion.getRecnum());
            // The patron record is found from the suggestion's recnum, and the text of the email
            // field's subfields becomes the address.
            VarField emailFld = PatronRecord.getEmailField_chkBoth(patronID);
            im_sEmail = (emailFld != null)
                ? emailFld.getSubfields().getText() : null;
            // An address that fails validation is dropped. The return then skips loading the
            // selector, so such a row keeps notify false.
            if (!EmailPrinter.isValidEmailAddress(im_sEmail)) { // must be valid
                im_sEmail = null;
                return;
            }
            Selector selector = new Selector();
            // The notify preference is copied only when loadSelector succeeds; otherwise it stays
            // false.
            if (selector.loadSelector(patronID.getRecordNumber(), 0)) {
                setNotify(selector.getNotify());
            }

        }

        public boolean isProcessed() {
            return im_bProcessed;
        }

        public void setProcessed(boolean bProcessed) {
            im_bProcessed = bProcessed;
        }

        public boolean isNotify() {
            return im_bNotify;
        }

        public String getSelector() {
            return im_sSelector;
        }

        public String getTitle() {
            return im_sTitle;
        }

        public i_DenyReason getReason() {
            return im_Reason;
        }

        public String getEmail() {
            return im_sEmail;
        }

        public void setNotify(boolean bNotify) {
            // Firing a table change lets the notify checkbox cell redraw.
            im_bNotify = bNotify;
            fireTableDataChanged();
        }

        public void setReason(int nReason, String sText) {
            // A null sText keeps the preset text that setReason just set. For example,
            // setReason(COST, null) leaves the budget text in place.
            im_Reason.setReason(nReason);
            if (sText != null) {
                im_Reason.setText(sText);
            }
        }

    } // End of class i_DenyTableRow


    // ****************   i_DenyReason   ****************

    public class i_DenyReason {
        private int im_nReason;
        /**
         * The text starts empty, so getText returns null only after setText(null).
         */
        private String im_sText = "";

        protected i_DenyReason() {
            this(i_DenyReasonS.NONE);
        }

        protected i_DenyReason(int nReason) {
            this(nReason, null);
        }

        protected i_DenyReason(int nReason, String sText) {
            // The reason is set first, so a non-null sText replaces its preset text.
            setReason(nReason);
            if (sText != null) {
                setText(sText);
            }
        }

        public void setReason(int nReason) {
            // Each reason except NONE resets the text: DUPLICATE, COST and SCOPE take their
            // localized presets, and OTHER clears it for the user to write. NONE, or any unknown
            // code, leaves the old text in place.
            im_nReason = nReason;

            switch (im_nReason) {
                case i_DenyReasonS.DUPLICATE:
                    setText(m_String.getString(i_DenyReasonS.DUPLICATE_TEXT));
                    break;

                case i_DenyReasonS.COST:
                    setText(m_String.getString(i_DenyReasonS.COST_TEXT));
                    break;

                case i_DenyReasonS.SCOPE:
                    setText(m_String.getString(i_DenyReasonS.SCOPE_TEXT));
                    break;

                case i_DenyReasonS.OTHER:
                    setText("");
                    break;
            }
            fireTableDataChanged();
        }

        public void setText(String sText) {
            // Each call notifies the owning model's listeners.
            im_sText = sText;
            fireTableDataChanged();
        }

        public int getReason() {
            return im_nReason;
        }

        public String getText() {
            return im_sText;
        }

    } // End of class i_DenyReason

}
