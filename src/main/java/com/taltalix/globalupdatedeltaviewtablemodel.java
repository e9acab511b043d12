package com.taltalix;

import com.taltalix.record.RecordID;
import com.taltalix.util.iiitok;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

class globalupdatedeltaviewtablemodel extends BasicTableModel {
    public final static int CHECKBOX_COL = 0;

    public final static int ROW_COL = 1;

    public final static int INFO_COL = 2;

    public final static int DATA_COL = 3;

    private static final String DELIMETER = "\u0001";

    private static final String sCTRL_B = "\u0002";

    private static milstring m_String = milstring.getInstance();

    private static final char CTRL_B = (char) 2;

    private static final char CTRL_C = (char) 3;

    private static final char CTRL_D = (char) 4;

    private static final char NEWLINE = '\n';

    private static final char TAB = '\t';

    private static String COLNAMES[] = { "", m_String.getString("#"), m_String.getString("Record"),
                                        m_String.getString("Data") };

    private Vector m_vData;

    private String m_sMacroName;

    private Vector m_vChangedData;

    private Vector m_vUnchangedData;

    public final static int ALL = 0;

    public final static int CHANGED = 1;

    public final static int UNCHANGED = 2;

    private int m_nMode = ALL;

    globalupdatedeltaviewtablemodel() {
        super();
        COLNAMES[INFO_COL] = m_String.getString(COLNAMES[INFO_COL]);
        COLNAMES[DATA_COL] = m_String.getString(COLNAMES[DATA_COL]);

        m_vData = new Vector();
        m_vChangedData = new Vector();
        m_vUnchangedData = new Vector();
    }

    public void addDelta(String sDelta) {

        globalupdatedeltaviewtablerow row = new globalupdatedeltaviewtablerow(sDelta);
        m_vData.add(row);
        m_vChangedData.add(row);
        m_vUnchangedData.add(row);
        tableChanged();
    }

    private Vector getData() {
        switch (m_nMode) {
            case ALL:
                return m_vData;
            case CHANGED:
                return m_vChangedData;
            case UNCHANGED:
                return m_vUnchangedData;
            default:
                return m_vData;
        }
    }

    public void setMode(int nMode) {
        m_nMode = nMode;
        tableChanged();
    }

    private void hideDelta(int nRow) {
        // The table is painting the row, so it leaves the view only once the paint is done.
        final Vector vData = getData();
        final Object row = vData.elementAt(nRow);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (vData.remove(row))
                    tableChanged();
            }
        });
    }

    /**
     * Function that returns a vector of all records in the current view.
     */
    public Vector getRange() {
        Vector v = new Vector();
        for (int i = 0; i < getData().size(); i++) {
            v.addElement(((globalupdatedeltaviewtablerow) getData().elementAt(i)).getRecInfo());
        }
        return v;
    }

    /**
     * Function that returns a vector of selected records. array contains the row numbers to return nRange is
     * how many elements to use in array
     */
    public Vector<String> getRange(int[] aRange, int nRange) {
        Vector v = new Vector();
        for (int i = 0; i < nRange; i++) {
            v.addElement(((globalupdatedeltaviewtablerow) getData().elementAt(aRange[i])).getRecInfo());
        }
        return v;
    }

    public void clear() {
        m_vData.clear();
        m_vChangedData.clear();
        m_vUnchangedData.clear();
        tableChanged();
    }

    public void setRecIds(Vector vRecIds) {
        int nSize = vRecIds.size();
        System.out.println("adding a vector of size " + nSize);
        for (int i = 0; i < nSize; i++) {
            m_vData.add(new globalupdatedeltaviewtablerow((String) vRecIds.elementAt(i), true));
        }
        m_vChangedData.addAll(m_vData);
        m_vUnchangedData.addAll(m_vData);
        tableChanged();

    }

    public void setMacroName(String sMacroName) {
        m_sMacroName = sMacroName;
    }

    public int getActualRowCount() {
        return getData().size();
    }

    public int getColumnCount() {
        return COLNAMES.length;
    }

    public Object getActualValueAt(int nRow, int column) {
        if (getActualRowCount() == 0 || nRow >= getActualRowCount()) {
            return "";
        }
        globalupdatedeltaviewtablerow row = (globalupdatedeltaviewtablerow) getData().elementAt(nRow);

        switch (column) {
        // Col 0 is checkbox
            case CHECKBOX_COL:
                return "";
            // Col 1 row number
            case ROW_COL:
                return (nRow + 1) + "";
            // Col 2 contains record number and title
            case 2:
                String sRecID = row.getInfo();
                RecordID recID = RecordID.getRecordID(sRecID);
                return recID.getName();

            // Col 3 contains the data of the record
            case DATA_COL:
                String sData;
                if (row.isLoaded()) {

                    // rows that do not belong to the current mode are removed from the view after the paint
                    if (m_nMode == UNCHANGED && row.hasChanges()) {
                        hideDelta(nRow);
                    }
                    else if (m_nMode == CHANGED && !row.hasChanges()) {
                        hideDelta(nRow);

                    }

                    sData = row.getData();
                    return sData;
                }
                else {
                    Hashtable hTable = milcatprotocol.applyRecopMacroOneRecord(m_sMacroName, row.getRecInfo(),
                                                                               false);
                    row.update((String) hTable.get("result"));

                    if (m_nMode == UNCHANGED && row.hasChanges()) {
                        hideDelta(nRow);
                    }
                    else if (m_nMode == CHANGED && !row.hasChanges()) {
                        hideDelta(nRow);

                    }

                    sData = row.getData();
                    return sData;
                }

            default:
                return "";
        }

    }

    public String getColumnName(int column) {
        return COLNAMES[column];
    }

    public void tableChanged() {
        fireTableDataChanged();
    }

    // set column properties
    public Class getColumnClass(int column) {
        switch (column) {
            case CHECKBOX_COL:
                return java.lang.Boolean.class;
            case ROW_COL:
                return Number.class;
            case INFO_COL:
                return String.class;
            case DATA_COL:
                return String.class;
            default:
                return Object.class;
        }
    }

    private class globalupdatedeltaviewtablerow {
        private String im_sInfo = "";

        private String im_sData = "";

        private String im_sRecInfo = "";

        private int im_nChanges = 0;

        globalupdatedeltaviewtablerow(String sDataIn) {
            this(sDataIn, false);
        }

        globalupdatedeltaviewtablerow(String sDataIn, boolean bRecIdOnly) {
            StringTokenizer st;

            if (bRecIdOnly) {
                im_sRecInfo = sDataIn;
                im_sInfo = im_sRecInfo.substring(0, sDataIn.indexOf('&'));
            }
            else {
                String sMain = sDataIn.substring(0, sDataIn.indexOf(CTRL_D));
                im_sRecInfo = sDataIn.substring(sDataIn.indexOf(CTRL_D) + 1);

                st = new StringTokenizer(sMain);
                im_sInfo = st.nextToken(DELIMETER).replace(CTRL_B, '\n');
                im_sData = (st.nextToken(DELIMETER)).replace(CTRL_B, '\n').replace(CTRL_C, '\t');
                st = null;
            }

        }

        public synchronized void update(String sDataIn) {
            StringTokenizer st;
            if (StringUtils.isEmpty(sDataIn)) {
                return;
            }
            iiitok tok = new iiitok(sDataIn, String.valueOf(CTRL_D));
            String sMain = tok.nextToken();
            im_sRecInfo = tok.nextToken();
            if (tok.hasMoreTokens()) {
                im_nChanges = Integer.parseInt(tok.nextToken());
            }
            // sMain holds the record info and the data, separated by DELIMETER
            st = new StringTokenizer(sMain);
            im_sInfo = st.nextToken(DELIMETER).replace(CTRL_B, '\n');
            im_sData = (st.nextToken(DELIMETER)).replace(CTRL_B, '\n').replace(CTRL_C, '\t');
            if (im_sData.endsWith("\n")) {
                im_sData = im_sData.substring(0, im_sData.length() - 1);
            }

            st = null;

        }

        public String getRecInfo() {
            return im_sRecInfo;
        }

        public String getInfo() {
            return im_sInfo;
        }

        public String getData() {
            return im_sData;
        }

        public boolean isLoaded() {
            return !(im_sData.equals(""));
        }

        public boolean hasChanges() {
            return im_nChanges > 0;
        }
    }
}
