/*
 * Presents a paged table whose rows are groups fetched from milcatprotocol, each of which can be
 * expanded in place to show its entries directly beneath it. Rows are loaded on demand into
 * m_vData, where a null slot stands for a row not fetched yet. getActualValueAt, getRecordIDString
 * and getRecordIDs fill a missing row by fetching groups starting at that row's group index.
 * m_aExpandedEntries records, at the first entry row of each expanded group, how many entry rows
 * were inserted there, so that numEntriesBeforeRow can turn a row number back into a group index.
 * expandOrCollapseGroup inserts or removes entry rows and keeps that array and the row count
 * m_nRows in step; insertGroups must first have run with a non-empty vector, because it is what
 * creates the array.
 */
package com.taltalix;

import com.taltalix.paging.PaginatedAbstractTableModel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.text.RTLUtils;
import com.taltalix.util.iiitok;

import java.util.Arrays;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

class globalupdaterangetablemodel extends PaginatedAbstractTableModel
{
    /**
     * Column indices used by getActualValueAt and getColumnName; each must match its position in
     * COLNAMES.
     */
    public static final int CHECKBOX_COL = 0;
    public static final int ROW_COL = 1;
    public static final int TYPE_COL = 2;
    public static final int MARCTYPE_COL = 3;
    public static final int DATA_COL = 4;
    public static final int COUNT_COL = 5;

    /**
     * Character code 1 separates the fields inside each group and entry string returned by
     * milcatprotocol.
     */
    private static final String DELIMETER = String.valueOf((char)1);
    /**
     * In the group constructor this character ends the group name and starts the group code.
     */
    private static final char CTRL_C = 3;  //Control-C is also 3

    private static final boolean m_bDebug = false;

    private static milstring m_String = milstring.getInstance();
    /**
     * One header per column index; the DATA_COL slot is not used, because getColumnName builds
     * that header from m_sCurrentDisplayField instead.
     */
    private static final String[] COLNAMES =
    {
        "",
        m_String.getString("#"),
        "",
        "",
        "",
        // number of entries in the group
        m_String.getString("# ENTRIES")
    };

    /**
     * Loaded rows in display order: a group, an entry, or null for a row whose group has not been
     * fetched yet.
     */
    private Vector<Object> m_vData;
    /**
     * Indexed by row: at the first entry row of an expanded group it holds that group's number of
     * entry rows, elsewhere zero; it stays null until insertGroups receives data.
     */
    private int[] m_aExpandedEntries;
    /**
     * Total rows reported to the table, groups plus expanded entries; it can exceed m_vData.size()
     * because rows are loaded only when read.
     */
    private int m_nRows = 0;
    /**
     * Record types whose rows may be selected; the constructor starts it with BIB only.
     */
    private Collection<RecordType> m_Rectypes = null;
    /**
     * Localization key for the DATA_COL header.
     */
    private String m_sCurrentDisplayField = "";


    public globalupdaterangetablemodel()
    {
        m_Rectypes = new Vector<RecordType>();
        m_Rectypes.add(RecordType.BIB);

        m_vData = new Vector<Object>();
    }


    /**
     * Replaces the contents of the existing collection rather than keeping the caller's, so later
     * changes to the caller's collection do not alter selection.
     */
    public void updateRecordTypes(Collection<RecordType> rectypes)
    {
        m_Rectypes.clear();
        m_Rectypes.addAll(rectypes);
    }


    /**
     * Maps the display row through getActualRow before applying the actual-row check.
     */
    public boolean isSelectable(int row)
    {
        return isActualRowSelectable(getActualRow(row));
    }

    /**
     * row must be an actual row.
     */
    public boolean isActualRowSelectable(int row)
    {
        // Rows at or past m_nRows do not exist; returning here also avoids a fetch for them.
        if (row >= m_nRows)
        {
            return false;
        }

        // Reading these columns may fetch the row first; for a group the type and MARC type are
        // the first two characters of its name, for an entry the first character of its record
        // type identifier.
        char c = ((String)getActualValueAt(row, TYPE_COL)).charAt(0);
        RecordType rectype = RecordType.getRecordType(String.valueOf(c));
        char cMarcType = ((String)getActualValueAt(row, MARCTYPE_COL)).charAt(0);

        loginOptions userOpt = optionscache.getInstance();
        // An empty option becomes "-", which switches off the MARC type check below.
        String sMarcType = userOpt.getValue(OptionKey.MARC_TYPE);
        if (sMarcType.length() == 0)
        {
            sMarcType = "-";
        }

        // A row needs its record type in m_Rectypes; BIB and AUTHORITY rows must also match the
        // MARC type option unless it is "-". Example: with the option "x", a BIB row of MARC type
        // "y" is not selectable even though BIB is allowed.
        boolean bIsSelectable = m_Rectypes.contains(rectype);

        if ((rectype == RecordType.BIB || rectype == RecordType.AUTHORITY) &&
            sMarcType.charAt(0) != '-' &&
            sMarcType.charAt(0) != cMarcType)
        {
            bIsSelectable = false;
        }

        return bIsSelectable;
    }


    /**
     * Determine whether the object at this row is a group or a entry
     *
     * @param nRow row
     * @return true if group, false if entry
     */
    public boolean isGroup(int nRow)
    {
        // A null placeholder counts as not a group; nRow must lie within m_vData or elementAt
        // throws.
        return m_vData.elementAt(nRow) instanceof group;
    }


    /**
     * Determine number of entries under a group
     *
     * @param nRow row
     * @return number of entries
     */
    public int numEntries(int nRow)
    {
        // Counts the entry rows shown under a group: a collapsed group, an entry or a null row
        // gives 0.
        if (isGroup(nRow))
        {
            group Group = (group) m_vData.elementAt(nRow);

            if (Group.isExpanded())
            {
                return ((group) m_vData.elementAt(nRow)).getNumOfEntries();
            }
        }

        return 0;
    }


    /**
     * Determine number of entries regardless of group or entry
     *
     * @param nRow row
     * @return number of entries
     */
    public int numEntriesAt(int nRow)
    {
        // Gives the number of records a row stands for, so a selection can be totalled without
        // counting twice: a collapsed group stands for all its entries, an expanded group for none
        // because its entries are rows of their own, and any other row for one.
        if (isGroup(nRow))
        {
            group Group = (group) m_vData.elementAt(nRow);

            if (!Group.isExpanded())
            {
                return ((group) m_vData.elementAt(nRow)).getNumOfEntries();
            }

            return 0;
        }
        else
        {
            return 1;
        }

    }


    /**
     * Find the group that the selected record is under
     *
     * @param nRow row
     * @return group number
     */
    public int groupRow(int nRow)
    {

        // From a non-group row this walks upward to the nearest group row; for a row that is
        // itself a group the result is 0, not that row.
        if (!isGroup(nRow))
        {
            for (; ;)
            {
                nRow--;

                if (isGroup(nRow))
                {
                    return nRow;
                }
            }
        }

        return 0;
    }


    /**
     * Returns the number of entries before the row
     * @param nRow the row
     * @return the number of entries
     */
    private int numEntriesBeforeRow(int nRow)
    {
        // Sums the counts stored at rows before nRow. Example: a group at row 2 expanded with 3
        // entries has its count at index 3, so for row 7 this returns 3, and 7 - 3 = 4 is the
        // group index of row 7.
        int nRetval = 0;
        int i = 0;

        while (i < nRow && i < m_aExpandedEntries.length)
        {
            nRetval += m_aExpandedEntries[i++];
        }

        return nRetval;
    }


    /**
     * This function would return all the recordids the rows in nRows array.
     * nRows is the number of rows in the list.
     */
    public Vector getRecordIDs(int[] aRows, int nRows)
    {
        // Only the first nRows values of aRows are used, and negative row numbers are skipped in
        // both passes.
        Vector vGroups = new Vector(nRows + 1);
        Vector v;
        int nRow;
        int nEntriesBeforeRow;

        // The first pass loads every selected row that is missing, so the second pass can read all
        // of them.
        for (int i = 0; i < nRows; i++)
        {
            nRow = aRows[i];

            if (nRow >= 0 && (nRow >= m_vData.size() || m_vData.elementAt(nRow) == null))
            {
                nEntriesBeforeRow = numEntriesBeforeRow(nRow);
                // The row's group index is the row minus the entry rows above it; groups from that
                // index to 60 past it are requested and placed starting at this row.
                v = milcatprotocol.getGroups(nRow - nEntriesBeforeRow, nRow - nEntriesBeforeRow + 60);
                insertGroups(v, nRow);
            }
        }

        Object element;

        for (int i = 0; i < nRows; i++)
        {
            nRow = aRows[i];

            if (nRow >= 0)
            {
                element = m_vData.elementAt(nRow);

                // A collapsed group is sent as its group index and an entry as
                // "groupIndex,entryIndex" using the group above it; an expanded group adds
                // nothing, so only those of its entry rows that are selected contribute.
                if (element instanceof group && !((group) element).isExpanded())
                {
                    vGroups.add(String.valueOf(((group) element).getIndex()));
                }

                if (element instanceof entry)
                {
                    vGroups.add(String.valueOf(((group) m_vData.elementAt(groupRow(nRow))).getIndex()) + "," + String.valueOf(((entry) element).getIndex()));
                }
            }
        }

        // milcatprotocol.getGroupRecIds turns the collected keys into record IDs.
        return milcatprotocol.getGroupRecIds(vGroups);
    }


    /**
     * Fetches the row first if it is missing. An entry gives
     * "recordId&fieldTag&fieldLength&occurrence"; a group gives one such part for every entry,
     * each preceded by "|"; a row that is still null gives "".
     */
    public String getRecordIDString(int row)
    {
        Object element;
        int nEntriesBeforeRow;

        if (row >= m_vData.size() || m_vData.elementAt(row) == null)
        {
            nEntriesBeforeRow = numEntriesBeforeRow(row);
            Vector v = milcatprotocol.getGroups(row - nEntriesBeforeRow, row - nEntriesBeforeRow + 60);
            insertGroups(v, row);
        }

        element = m_vData.elementAt(row);

        if (element instanceof group)
        {
            StringBuffer sRetVal = new StringBuffer();
            // Requests every entry of the group, positions 0 through its count minus one.
            Vector v = milcatprotocol.getEntries(((group) element).getIndex(),
                                                 0, ((group) element).getNumOfEntries() - 1);

            for (int i = 0; i < v.size(); i++)
            {
                // Each entry string holds index, entry name, record ID, MARC type, field tag,
                // field length and occurrence, the same order insertEntries reads.
                StringTokenizer st = new StringTokenizer((String)v.elementAt(i), DELIMETER);
                st.nextToken();  // index
                st.nextToken();  // entry name

                sRetVal.append("|");
                sRetVal.append(st.nextToken()); // record id
                st.nextToken();  // marctype char
                sRetVal.append("&");
                sRetVal.append(st.nextToken());
                sRetVal.append("&");
                sRetVal.append(st.nextToken());
                sRetVal.append("&");
                sRetVal.append(st.nextToken());
            }

            return sRetVal.toString();
        }
        else if (element instanceof entry)
        {
            StringBuffer sRetVal = new StringBuffer();
            sRetVal.append(((entry) element).getRecordID().toString());
            sRetVal.append("&");
            sRetVal.append(((entry) element).getFldTag());
            sRetVal.append("&");
            sRetVal.append(((entry) element).getFldLen());
            sRetVal.append("&");
            sRetVal.append(((entry) element).getFldOccur());

            return sRetVal.toString();
        }
        else
        {
            return "";
        }
    }


    /**
     * This method is called while deleting records in the list
     */
    public void removeRowCount(int nRows)
    {
        // Changes the count without firing a table event, as does addRowCount; of the three, only
        // setRowCount notifies the view.
        m_nRows -= nRows;
    }


    /**
     * This method is called while adding records to the list
     */
    public void addRowCount(int nRows)
    {
        m_nRows += nRows;
    }


    /**
     * This method is called while initializing the list.
     */
    public void setRowCount(int nRows)
    {
        // Fires a data change so the view picks up the new count.
        m_nRows = nRows;

        fireTableDataChanged();
    }


    @Override
    public int getActualRowCount()
    {
        return m_nRows;
    }


    @Override
    public int getColumnCount()
    {
        return COLNAMES.length;
    }


    /**
     * Get the value at a specific row and column in table.
     * Note: row must be actual row, not display row!
     *
     * @return Object containing value of the returned
     */
    @Override
    public Object getActualValueAt(int row, int column)
    {
        Object element;
        int nEntriesBeforeRow;

        // A row past the loaded data or still null triggers loading groups from its group index
        // onward, as in getRecordIDString.
        if (row >= m_vData.size() || m_vData.elementAt(row) == null)
        {
            nEntriesBeforeRow = numEntriesBeforeRow(row);
            Vector v = milcatprotocol.getGroups(row - nEntriesBeforeRow, row - nEntriesBeforeRow + 60);
            insertGroups(v, row);
        }

        element = m_vData.elementAt(row);

        switch (column)
        {
            case ROW_COL:

                // One-based row number as text: row 0 shows "1".
                return "" + (row + 1);

            case TYPE_COL:

                if (element instanceof group)
                {
                    return ((group)element).getGroupType();
                }
                else
                {
                    // For an entry the type comes from the record type of its record ID.
                    return ((entry)element).getRecordID().getRecordType().getIdentifier();
                }

            case MARCTYPE_COL:

                if (element instanceof group)
                {
                    return ((group)element).getMarcType();
                }
                else
                {
                    return ((entry)element).getMarcType();
                }

            case DATA_COL:

                if (element instanceof group)
                {
                    // Returns the group or entry object itself rather than text.
                    return (group)element;
                }
                else
                {
                    return (entry)element;
                }

            case COUNT_COL:

                if (element instanceof group)
                {
                    // Only groups show an entry count; entry rows leave this column blank.
                    return String.valueOf(((group)element).getNumOfEntries());
                }
                else
                {
                    return "";
                }

            default:

                // CHECKBOX_COL and any unknown column also give "".
                return "";
        }
    }


    public void setCurrentDisplayField(String sCurrentDisplayField)
    {
        m_sCurrentDisplayField = sCurrentDisplayField;
        // A structure change rather than a data change, because the DATA_COL header depends on
        // this key.
        fireTableStructureChanged();
    }


    @Override
    public String getColumnName(int column)
    {
        if (column == DATA_COL)
        {
            // The DATA_COL header is the localized text for the current display field.
            return m_String.getString(m_sCurrentDisplayField);
        }

        return COLNAMES[column];
    }


    public void insertGroups(Vector v)
    {
        // Replaces all rows with the given groups.
        insertGroups(v, false);
    }


    public void insertGroups(Vector v, boolean bAppend)
    {
        if (!bAppend)
        { //if it's not appending clear the existing vector and fill it in.
            m_vData.removeAllElements();
        }

        for (int i = 0; i < v.size(); i++)
        {
            String sValue = (String)v.elementAt(i);

            // Each string gives, in order, group index, group name, MARC flag, field tag and entry
            // count.
            iiitok tk = new iiitok(sValue, DELIMETER);

            try
            {
                group g = new group(Integer.parseInt(tk.nextToken()),
                                    tk.nextToken(),
                                    Integer.parseInt(tk.nextToken()),
                                    tk.nextToken(),
                                    Integer.parseInt(tk.nextToken()));
                m_vData.addElement(g);
            }
            catch (NumberFormatException nfe)
            {
                // A string with a non-numeric index, flag or count is reported and skipped; the
                // remaining strings are still added.
                System.out.println("Bad data " + sValue);
            }
        }

        if (v.size() > 0)
        {
            // A new zeroed array sized to the number of strings replaces the old one, discarding
            // earlier expansion counts even when appending.
            m_aExpandedEntries = new int[v.size()];
        }

        tableChanged();
    }


    /**
     * Used to insert additional rows at a specific location in the table.
     */
    public void insertGroups(Vector v, int nPos)
    {
        // Pads with null placeholders so that nPos is either an existing slot or the next free
        // one. Example: with 10 loaded rows and nPos 15, rows 10 to 14 become null.
        while (nPos > m_vData.size())
        {
            m_vData.add(null);
        }

        for (int i = 0; i < v.size(); i++)
        {
            String sValue = (String)v.elementAt(i);
            iiitok tk = new iiitok((String)v.elementAt(i), DELIMETER);

            try
            {
                group g = new group(Integer.parseInt(tk.nextToken()),
                                    tk.nextToken(),
                                    Integer.parseInt(tk.nextToken()),
                                    tk.nextToken(),
                                    Integer.parseInt(tk.nextToken()));
                // Fills the placeholders from nPos on, and stops at the first row already loaded.
                if (i + nPos < m_vData.size())
                {
                    if (m_vData.elementAt(i + nPos) != null)
                    {
                        break;
                    }

                    m_vData.set(i + nPos, g);
                }
                else
                {
                    m_vData.add(i + nPos, g);
                }
            }
            catch (NumberFormatException nfe)
            {
                System.out.println("Bad data " + sValue);
            }
        }

        // Creates the array only if none exists, so existing expansion counts survive here, unlike
        // in the other insertGroups.
        if (v.size() > 0 && m_aExpandedEntries == null)
        {
            m_aExpandedEntries = new int[v.size()];
        }

        tableChanged();
    }


    /**
     * Inserts entries into the list.
     * @param v vector of entries to be inserted
     * @param nPos position to insert entries at
     */
    public void insertEntries(Vector v, int nPos)
    {
        // m_aExpandedEntries must already exist. Entries go in order from nPos, pushing later rows
        // down; a non-numeric index, length or occurrence throws NumberFormatException, since this
        // method catches nothing.
        for (int i = 0; i < v.size(); i++)
        {
            iiitok tk = new iiitok((String)v.elementAt(i), DELIMETER);

            entry e = new entry(Integer.parseInt(tk.nextToken()),
                                tk.nextToken(),
                                tk.nextToken(),
                                tk.nextToken().charAt(0),
                                tk.nextToken().charAt(0),
                                Integer.parseInt(tk.nextToken()),
                                Integer.parseInt(tk.nextToken()));
            m_vData.add(i + nPos, e);
        }

        // Grows the array to twice nPos when nPos lies past its end, so a count can be stored at
        // nPos. Example: length 5 and nPos 7 give length 14.
        if (nPos >= m_aExpandedEntries.length)
        {
            int[] tempArray = new int[2 * nPos];
            System.arraycopy(m_aExpandedEntries, 0, tempArray, 0, m_aExpandedEntries.length);
            m_aExpandedEntries = tempArray;
        }

        // Moves the counts at and below nPos down by the inserted rows.
        int[] shiftedArray = new int[m_aExpandedEntries.length + v.size()];
        System.arraycopy(m_aExpandedEntries, 0, shiftedArray, 0, nPos);
        System.arraycopy(m_aExpandedEntries, nPos, shiftedArray, nPos + v.size(), m_aExpandedEntries.length - nPos);
        m_aExpandedEntries = shiftedArray;

        // Records how many entry rows start at nPos, which numEntriesBeforeRow relies on; m_nRows
        // grows by the same amount.
        m_aExpandedEntries[nPos] = v.size();
        m_nRows += (v.size());
        tableChanged();
    }


    /**
     * Removes entries from List.
     */
    public void removeEntries(int nStart, int nEnd)
    {
        // Removes at nStart every time because later rows move up after each removal; nEnd -
        // nStart + 1 rows go in total.
        for (int i = nStart; i <= nEnd; i++)
        {
            m_vData.removeElementAt(nStart);
        }

        // Clears the count recorded for the entries just removed.
        m_aExpandedEntries[nStart] = 0;

        // Moves the counts below the removed rows up to their new rows.
        if (nEnd < m_aExpandedEntries.length)
        {
            // Example: nStart 3, nEnd 5 and length 10 move indices 6 to 9 up to 3 to 6, then zero
            // indices 7 to 9.
            System.arraycopy(m_aExpandedEntries, nEnd + 1, m_aExpandedEntries, nStart, m_aExpandedEntries.length - nEnd - 1);
            Arrays.fill(m_aExpandedEntries, m_aExpandedEntries.length - (nEnd - nStart + 1), m_aExpandedEntries.length, 0);
        }

        m_nRows -= nEnd - nStart + 1;

        tableChanged();
    }


    /**
     * Toggles a group and returns the change in row count: minus its entry count on collapse, plus
     * on expand, and 0 for an entry row. Collapsing removes the rows directly below the group, as
     * many as its entry count.
     */
    public int expandOrCollapseGroup(int nRow)
    {
        Object obj = m_vData.elementAt(nRow);

        if (obj instanceof entry)
        {
            return 0;
        }

        group g = (group)obj;
        Vector v;

        if (g.isExpanded())
        {
            g.setIsExpanded(false);
            removeEntries(nRow + 1, nRow + g.getNumOfEntries());

            return -g.getNumOfEntries();
        }
        else
        {
            g.setIsExpanded(true);
            // Requests all entries of the group and inserts them directly below it, so their count
            // is stored at nRow + 1.
            v = milcatprotocol.getEntries(g.getIndex(), 0, g.getNumOfEntries() - 1);
            insertEntries(v, nRow + 1);

            return g.getNumOfEntries();
        }
    }


    /**
     * Refreshes the table. This just calls fireTableDataChanged which
     * results in revalidation of entire table.
     */
    public void tableChanged()
    {
        fireTableDataChanged();
    }


    public RecordID getRecordIDAt(int nRow)
    {
        // Reads only what is already loaded; unlike getActualValueAt it fetches nothing, and it
        // gives null for a group or a null slot.
        Object obj = m_vData.elementAt(nRow);

        if (obj instanceof entry)
        {
            return ((entry)obj).getRecordID();
        }
        else
        {
            return null;
        }
    }


    /**
     * Value Object representing an entry
     */
    public final static class entry
    {
        private RecordID m_RecID;
        private String m_sEntryName;
        private int m_nIndex;
        private char m_cMarcType;
        private char m_cFldTag;
        private int m_nFldLen;
        private int m_nFldOccur;

        /**
         * Arguments follow the field order of an entry string; the record ID text is turned into a
         * RecordID once, here.
         */
        entry(int nIndex, String sEntryName, String sRecId, char cMarcType, char cFldTag, int nFldLen, int nFldOccur)
        {
            m_nIndex = nIndex;
            m_RecID = RecordID.getRecordID(sRecId);
            m_sEntryName = sEntryName;
            m_cMarcType = cMarcType;
            m_cFldTag = cFldTag;
            m_nFldLen = nFldLen;
            m_nFldOccur = nFldOccur;
        }


        public int getIndex()
        {
            return m_nIndex;
        }


        public String getMarcType()
        {
            return String.valueOf(m_cMarcType);
        }


        public char getFldTag()
        {
            return m_cFldTag;
        }


        public int getFldLen()
        {
            return m_nFldLen;
        }


        public int getFldOccur()
        {
            return m_nFldOccur;
        }


        public String getEntryName()
        {
            // Under a right-to-left default orientation the subfields are rotated for display; the
            // stored name is unchanged.
            if (computil.getDefaultComponentOrientation().isLeftToRight())
            {
                return m_sEntryName;
            }
            else
            {
                return RTLUtils.rotateSubfieldsForRTL(m_sEntryName);
            }
        }


        public RecordID getRecordID()
        {
            return m_RecID;
        }

        /**
        * Interface to display item.
        *
        */
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();

            sb.append("Entry: ");
            sb.append(m_sEntryName);

            return sb.toString();
        }
    }

    /**
     * Value object representing a group.  The actual group name is composed of
     * 2 parts.  The first 2 characters are the group type and the MARC type.
     * The Rest of the string is made up of the MARC fields data.
     */
    public final static class group
    {
        private String m_sGroupName;   // group type char + marc type char + data
        private int m_nNumEntries;
        private int m_nIndex;
        private boolean m_bIsExpanded;
        /**
         * Stays null unless the name carried a group code after Control-C.
         */
        private String m_sGroupCode = null;
        private boolean m_bIsMarc;          /* does the record contain marc data? */
        private String m_sFldTag;

        public group(int nIndex, String sGroupName, int nIsMarc, String sFldTag, int nNumEntries)
        {
            // A Control-C after the first character splits off a group code; the third argument is
            // then kept as the field tag text and the group is not treated as MARC. Example:
            // "xyData", Control-C, "K1" gives name "xyData" and code "K1"; a Control-C at index 0,
            // or none, leaves the name whole.
            int nDelim = sGroupName.indexOf(CTRL_C);

            if (nDelim > 0)
            {
                m_sGroupName = sGroupName.substring(0, nDelim);
                m_sGroupCode = sGroupName.substring(nDelim + 1);
                m_sFldTag = String.valueOf(nIsMarc);
                m_bIsMarc = false;
            }
            else
            {
                m_sGroupName = sGroupName;
                m_sFldTag = sFldTag;
                m_bIsMarc = (nIsMarc > 0);
            }

            m_nIndex = nIndex;
            m_nNumEntries = nNumEntries;
            m_bIsExpanded = false;
        }

        public int getIndex()
        {
            return m_nIndex;
        }

        /**
         * Skip the first 2 chars which are the type characters.
         */
        public String getGroupNameDisplay()
        {
            if (computil.getDefaultComponentOrientation().isLeftToRight())
            {
                return m_sGroupName.substring(2);
            }
            else
            {
                return RTLUtils.rotateSubfieldsForRTL(m_sGroupName.substring(2));
            }
        }

        public String getGroupCode()
        {
            return m_sGroupCode;
        }

        public String getGroupName()
        {
            return m_sGroupName;
        }

        public String getGroupType()
        {
            return m_sGroupName.substring(0, 1);
        }

        public String getMarcType()
        {
            return m_sGroupName.substring(1, 2);
        }

        public String getFldTag()
        {
            return m_sFldTag;
        }

        public int getNumOfEntries()
        {
            return m_nNumEntries;
        }

        public boolean isExpanded()
        {
            return m_bIsExpanded;
        }

        public void setIsExpanded(boolean bIsExpanded)
        {
            m_bIsExpanded = bIsExpanded;
        }

        /**
         * Display Item.
         */
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();

            sb.append("Group: ");
            sb.append(m_sGroupName);
            sb.append(" Expanded: ");
            sb.append(m_bIsExpanded);
            sb.append(" Entries: ");
            sb.append(m_nNumEntries);

            return sb.toString();
        }

        /*******************************************************************/
        /*********************** SUPPORT FOR MARC FIELDS *******************/
        /*******************************************************************/
        public boolean getIsMarc() { return m_bIsMarc; }

        /**
         * A MARC name holds, after the two type characters, a three-character tag, two indicators
         * and the data. Example: "xy24510Data" gives tag "245", indicators "1" and "0", and data
         * "Data".
         */
        public String getMtag()
        {
            if (m_bIsMarc)
            {
                return m_sGroupName.substring(2, 5);
            }
            else
            {
                return "";
            }
        }

        public String getInd1()
        {
            if (m_bIsMarc)
            {
                // A blank indicator is shown as "b": "xy245 0Data" gives "b" here.
                return (m_sGroupName.charAt(5) == ' ') ? "b" : m_sGroupName.substring(5, 6);
            }
            else
            {
                return "";
            }
        }

        public String getInd2()
        {
            if (m_bIsMarc)
            {
                return (m_sGroupName.charAt(6) == ' ') ? "b" : m_sGroupName.substring(6, 7);
            }
            else
            {
                return "";
            }
        }

        public String getData()
        {
            if (m_bIsMarc)
            {
                return m_sGroupName.substring(7);
            }
            else
            {
                // A non-MARC group returns everything after the two type characters.
                return m_sGroupName.substring(2);
            }
        }
    }
}
