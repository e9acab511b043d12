/*
 * Holds the vendor messages behind the table as a list of VendMesg objects. A code-to-message map
 * is used to reject duplicate codes, and a list of deleted codes is sent with the next save. The
 * model reports one more row than there are messages: in that trailing blank row a new code is
 * typed, which creates a message, and after that only the message cell is editable. Edits and
 * deletions notify iiievent listeners with INSERTION_OK, DELETION_OK or INSERTION_ERROR.
 * saveToServer sends deletions and modified messages to milpayprotocol and clears the deleted list
 * on success.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class VendMesgTableModel extends BasicTableModel {

    /**
     * Mode values accepted by setMode; any value other than WRITE_MODE makes the model read-only.
     */
    public static final int WRITE_MODE = 1;
    public static final int READ_MODE = 2;
    /**
     * Event ids passed to fireiiievent; for INSERTION_ERROR the event data is the error text.
     */
    protected static final int INSERTION_ERROR = 0;
    protected static final int INSERTION_OK = 1;
    protected static final int DELETION_OK = 2;
    /**
     * Column indices: 0 is the derived row number, 1 the code and 2 the message.
     */
    protected static final int INDEX_COL = 0;
    protected static final int CODE_COL = 1;
    protected static final int MESG_COL = 2;
    Vector m_Data;
    /**
     * Codes of messages removed since the last successful save, sent to the server as deletions.
     */
    Vector m_Deleted;
    /**
     * Maps each code to its message and is kept in step with m_Data on insert and delete, so that
     * containsKey detects duplicate codes.
     */
    Hashtable m_CodeMap;
    int m_nDeleted = 0;
    int m_nAdded = 0;
    boolean m_bEditable = false, m_bChanged = false;

    protected VendMesgTableModel() {
        m_Data = new Vector();
        m_CodeMap = new Hashtable();
        m_Deleted = new Vector();
    }

    protected VendMesgTableModel(Vector vCodes, Vector vMessages) {
        setData(vCodes, vMessages);
        m_Deleted = new Vector();
    }

    /**
     * Pairs codes and messages by index and drops the extra elements of the longer vector; three
     * codes and two messages give two entries. Null input leaves both collections empty. A
     * repeated code keeps both list entries, but the map holds the later one.
     */
    private void setData(Vector vCodes, Vector vMessages) {
        m_Data = new Vector();
        m_CodeMap = new Hashtable();

        if (vCodes == null || vMessages == null) {
            return;
        }

        int size = Math.min(vCodes.size(), vMessages.size());
        for (int i = 0; i < size; i++) {
            VendMesg mesg = new VendMesg((String) vCodes.elementAt(i), (String) vMessages.elementAt(i));
            m_Data.add(mesg);
            m_CodeMap.put(mesg.getCode(), mesg);
        }
    }

    public Object getActualValueAt(int row, int column) {
        if (column == INDEX_COL) {
            // The row number is one-based and derived from the row position, so it changes when
            // rows are sorted or deleted.
            return new Integer(row + 1);
        }

        VendMesg mesg = getDataAt(row);

        if (mesg == null) {
            return null;
        }

        switch (column) {
            case CODE_COL:
                return (mesg.getCode());
            case MESG_COL:
                return (mesg.getMessage());
            default:
                return null;
        }
    }

    /**
     * Store an edited cell value. A new code adds a row and updates the code map.
     */
    public void setValueAtActualCell(Object value, int nRow, int nColumn) {
        // mesg is null for the trailing blank row, the only row whose code cell is editable.
        VendMesg mesg = getDataAt(nRow);

        switch (nColumn) {
            case CODE_COL:
                // A code is accepted only if it is non-empty and not already in the map. Each
                // accepted code appends a new message, which becomes the last data row, just ahead
                // of the blank row.
                if (value == null || ((String) value).length() == 0) {
                    fireiiievent("Code cannot have zero length", INSERTION_ERROR);
                    break;
                }
                if (m_CodeMap.containsKey(value)) {
                    fireiiievent("Code already exists", INSERTION_ERROR);
                    break;
                }
                mesg = insertNewMessage((String) value);
                mesg.setCode((String) value);
                fireiiievent(null, INSERTION_OK);
                break;
            case MESG_COL:
                // A message can only be set on an existing entry, and an empty message is rejected
                // with the previous text kept.
                if (mesg == null) {
                    fireiiievent("Invalid Insertion", INSERTION_ERROR);
                    return;
                }
                if (((String) value).length() == 0) {
                    fireiiievent("Message cannot have zero length", INSERTION_ERROR);
                    break;
                }
                mesg.setMessage((String) value);
                fireiiievent(null, INSERTION_OK);
                break;
        }
    }

    /**
     * Relative width weights: the message column gets ten times the weight of the row number or
     * the code.
     */
    public float getColumnWeight(int column) {
        switch (column) {
            case INDEX_COL:
                return 0.1f;
            case CODE_COL:
                return 0.1f;
            case MESG_COL:
                return 1.0f;
            default:
                return 0.0f;

        }
    }

    public Class getColumnClass(int nColumn) {
        switch (nColumn) {
            case INDEX_COL:
                return Integer.class;
            default:
                return String.class;
        }
    }

    public String getColumnName(int nColumn) {
        switch (nColumn) {
            case INDEX_COL:
                return "Index";
            case CODE_COL:
                return "Code";
            case MESG_COL:
                return "Message";
            default:
                return "";
        }
    }

    /**
     * With two messages, rows 0 and 1 allow only message edits and row 2, the blank row, allows
     * only a code edit, and only while m_bEditable is true.
     */
    public boolean isCellEditable(int nRow, int nColumn) {
        boolean dataExists = (getDataAt(nRow) != null);
        switch (nColumn) {
            case INDEX_COL:
                return false;
            case CODE_COL:
                return (!dataExists) && m_bEditable;
            case MESG_COL:
                return dataExists && m_bEditable;
            default:
                return false;
        }
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * One extra row past the data is for entering a new code; two messages give three rows.
     */
    public int getActualRowCount() {
        if (m_Data != null) {
            return m_Data.size() + 1;
        } else {
            return 0;
        }
    }

    public VendMesg getDataAt(int nRow) {

        // Out-of-range rows, including the blank entry row, give null rather than an exception.
        if (m_Data == null || nRow < 0 || nRow >= m_Data.size()) {
            return null;
        } else {

            return (VendMesg) m_Data.elementAt(nRow);
        }

    }

    protected boolean sortModel(int column, boolean ascending) {
        // Only the code and message columns sort, since the row number is derived from position.
        // The method returns true in every case.
        if (column >= CODE_COL && column <= MESG_COL) {
            Collections.sort(m_Data, new vendmesgComparator(column, ascending));
        }
        return true;
    }

    private VendMesg insertNewMessage(String sCode) {

        VendMesg mesg = new VendMesg();
        mesg.setCode(sCode);
        m_Data.add(mesg);
        m_CodeMap.put(mesg.getCode(), mesg);
        // The new row's index is the last position of m_Data, and it is announced to the table
        // view.
        fireTableRowsInserted(m_Data.size() - 1, m_Data.size() - 1);
        return mesg;
    }

    public void removeRow(int row) {
        VendMesg mesg = getDataAt(row);

        // Rows without data are ignored, so the blank row fires no events.
        if (mesg != null) {
            mesg.setDeleted();
            m_Data.remove(mesg);
            m_CodeMap.remove(mesg.getCode());
            m_Deleted.add(mesg.getCode());

            fireTableRowsDeleted(row, row);
            fireiiievent(null, DELETION_OK);
        }

    }

    /**
     * Given an array of row numbers remove them from the table model data.
     * Update the Code hashtable, record the deleted codes and send events
     * to update the table view.
     */
    public void removeRows(int[] rows) {

        if (rows == null || rows.length <= 0) {
            return;
        }

        Vector deletes = new Vector();
        Vector deleteCodes = new Vector();
        VendMesg mesg;

        // Every message is looked up by index before any removal, so the indices stay valid;
        // removeAll then removes by object.
        for (int i = 0; i < rows.length; i++) {
            mesg = getDataAt(rows[i]);

            if (mesg != null) {
                mesg.setDeleted();
                deletes.add(mesg);
                deleteCodes.add(mesg.getCode());
                m_CodeMap.remove(mesg.getCode());
            }
        }
        if (deletes.size() > 0) {
            m_Data.removeAll(deletes);
            m_Deleted.addAll(deleteCodes);
        }
        // Both events fire even when no selected row held data, so listeners receive DELETION_OK
        // in that case too.
        fireTableDataChanged();
        fireiiievent(null, VendMesgTableModel.DELETION_OK);

    }

    protected void setMode(int nMode) {
        m_bEditable = (nMode == WRITE_MODE);
    }

    /**
     * Add the given event listener to this model's list.
     */
    public void addiiieventlistener(iiieventlistener listener) {
        if (listener != null) {
            listenerList.add(iiieventlistener.class, listener);
        }
    }

    /**
     * Remove the given event listener from this model's list.
     */
    public void removeiiieventlistener(iiieventlistener listener) {
        if (listener != null) {
            listenerList.remove(iiieventlistener.class, listener);
        }
    }

    /**
     * listenerList stores class and listener in adjacent slots, hence the step of two and the
     * class check at even indices.
     */
    public void fireiiievent(Object Data, int code) {
        iiievent e = new iiievent(this, code, Data);
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == iiieventlistener.class) {
                iiieventlistener al = (iiieventlistener) listeners[i + 1];
                al.processiiievent(e);
            }
        }
    }

    protected String saveToServer() {
        Vector vModCodes = new Vector();
        Vector vModMessages = new Vector();
        Vector vAllCodes = new Vector();
        // Read mode refuses to save and returns a message instead of null.
        if (!m_bEditable) {
            return "Can't save, read only mode";
        }

        for (int i = 0; i < m_Data.size(); i++) {
            VendMesg mesg = (VendMesg) m_Data.elementAt(i);
            vAllCodes.add(mesg.getCode());
            // Only messages whose state equals 3 are sent as modified, while every code is
            // collected for the reload below.
            if (mesg.getState() == 3) {
                vModCodes.add(mesg.getCode());
                vModMessages.add(mesg.getMessage());
            }
        }
        String warning = milpayprotocol.getInstance().saveVendMesgData(m_Deleted,
                vModCodes, vModMessages);

        // A null result means success: deleted codes are cleared and every message state is reset
        // to 0, so the next save sends only later changes. On a warning both are kept for a retry.
        if (warning == null) {
            m_Deleted.removeAllElements();
            for (int i = 0; i < m_Data.size(); i++) {
                VendMesg mesg = (VendMesg) m_Data.elementAt(i);
                mesg.setState(0);
            }
        }
        // The code list is reloaded from the current data whether or not the save succeeded.
        fixcodes.getInstance().reloadVendorMessageCodes(vAllCodes);
        return warning;
    }

    private class vendmesgComparator implements Comparator {

        private int m_SortColumn;
        private boolean m_Ascending;

        public vendmesgComparator(int column, boolean ascending) {
            m_SortColumn = column;
            m_Ascending = ascending;
        }

        public int compare(Object o1, Object o2) {

            int diff = 0;
            String s1, s2;
            VendMesg v1 = (VendMesg) o1;
            VendMesg v2 = (VendMesg) o2;

            switch (m_SortColumn) {
                case CODE_COL:
                    s1 = v1.getCode();
                    s2 = v2.getCode();
                    break;
                case MESG_COL:
                    s1 = v1.getMessage();
                    s2 = v2.getMessage();
                    break;
                // Any other column logs a line and treats the pair as equal.
                default:
                    System.out.println("compare:: no object type found");
                    return 0;
            }
            // Nulls sort first: a null code against "A" gives -1 ascending and +1 descending. Text
            // is compared regardless of case, so "abc" and "ABC" compare equal.
            if (s1 == null) {
                diff = (s2 == null) ? 0 : -1;
            } else if (s2 == null) {
                diff = +1;
            } else {
                // Case insensitive comparison
                diff = s1.compareToIgnoreCase(s2);
            }
            return (m_Ascending ? diff : -diff);
        }
    }
}
