/*
 * A read-only table model listing records from a review file, with a 1-based row number, a record
 * key and a description per row. load asks the server for a range of the file's entries and parses
 * each into a type and number. It then asks for a summary field of each record, using a per-type
 * field-tag map, and keeps the first value as the description. Rows live in m_vData as two-element
 * Vectors of key and description, and getActualValueAt and getActualRowCount read them. clear and
 * load both fire table-changed events so attached views refresh.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.util.iiitok;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class deleterecstablemodel extends BasicTableModel
{
    private static final String REC_LOAD_ERR = milstring.getInstance().getString("Cannot determine record");
    private static final String REC_DESC_ERR = milstring.getInstance().getString("Cannot determine record description");
    private static final String REC_RESP_ERR = milstring.getInstance().getString("Record response error from server.");
    public static final int ROW_NUMBER = 0;
    public static final int RECORD_ID = 1;
    public static final int TITLE = 2;
    private static final String[] HEADERS =
            {
                    milstring.getInstance().getString("#"), milstring.getInstance().getString("Record Number"),
                    milstring.getInstance().getString("Description")
            };

    /**
     * Null means no data; the accessors then report zero rows and null values.
     */
    private Vector m_vData = null;

    public Class getColumnClass(int col)
    {
        switch (col)
        {
            case ROW_NUMBER:
                return String.class;
            case RECORD_ID:
                return String.class;
            case TITLE:
                return String.class;
            default:
                return String.class;
        }
    }

    /**
     * The row-number column is computed, not stored: row 0 shows "1". The other two columns read
     * index 0 and 1 of the stored row Vector.
     */
    public Object getActualValueAt(int row, int column)
    {
        if (m_vData == null)
            return null;

        switch (column)
        {
            case ROW_NUMBER:
                return String.valueOf(row + 1);
            case RECORD_ID:
                return ((Vector) m_vData.get(row)).get(0);
            case TITLE:
                return ((Vector) m_vData.get(row)).get(1);
            default:
                return "";
        }
    }

    public int getActualRowCount()
    {
        if (m_vData == null)
            return 0;

        return m_vData.size();
    }

    public int getColumnCount()
    {
        return HEADERS.length;
    }

    public String getColumnName(int column)
    {
        switch (column)
        {
            case ROW_NUMBER:
                return HEADERS[ROW_NUMBER];
            case RECORD_ID:
                return HEADERS[RECORD_ID];
            case TITLE:
                return HEADERS[TITLE];
            default:
                return null;
        }
    }

    /**
     * The three weights add up to 1.0, so the description gets 60% of the width. Other columns
     * fall back to the superclass.
     */
    public float getColumnWeight(int column)
    {
        switch (column)
        {
            case ROW_NUMBER:
                return 0.10f;
            case RECORD_ID:
                return 0.30f;
            case TITLE:
                return 0.60f;
            default:
                return super.getColumnWeight(column);
        }
    }

    /**
     * Sorting is off. The number column comes from the row position.
     */
    public boolean isSortable()
    {
        return false;
    }

    public void clear()
    {
        m_vData = null;
        fireTableDataChanged();
    }

    /**
     * Returns true only if rows were parsed and every summary had a description. Arguments fail
     * the guard when the file index is 1 or less, the start is negative or the stop comes before
     * the start: load(1, id, 0, 5) returns false and leaves m_vData as it was, but still fires a
     * change event.
     */
    public boolean load(int nRevFileIndex, String sRecTypeID, int nStartRec, int nStopRec)
    {
        boolean bSuccess = false;
        if (nRevFileIndex <= 1 || nStartRec < 0 || nStopRec < nStartRec)
        {
            fireTableDataChanged();
            return bSuccess;
        }

        List sRecIDs = milstdprotocol.listReviewFileRecords(nRevFileIndex, nStartRec, nStopRec);
        if (sRecIDs != null)
        {
            Vector recIDs = new Vector(sRecIDs.size());

            String sLine;
            for (int i = 0; i < sRecIDs.size(); i++)
            {
                sLine = (String) sRecIDs.get(i);
                if (sLine == null)
                    System.err.println("Cannot determine record from review file at line " + i);

                // Each entry is expected to look like type|number; only the first two tokens are
                // used.
                Vector vRecInfo = iiitok.split(sLine, "|");
                String sRectype = null;
                String sRecnum = null;

                if (vRecInfo != null)
                    if (vRecInfo.size() >= 2)
                    {
                        sRectype = (String) vRecInfo.get(0);
                        sRecnum = (String) vRecInfo.get(1);
                    }

                if (sRectype == null || sRecnum == null)
                {
                    System.err.println("deleterecstablemodel" + REC_LOAD_ERR + " " + sLine);
                    iiilog.sysprint_abbr(this, "deleterecstablemodel", REC_LOAD_ERR + " " + sLine);
                    // Parsing stops at the first bad entry. Keys gathered before it are kept, and
                    // bSuccess stays true if at least one was parsed.
                    break;
                }

                // The lookup key is the type string joined directly to the number, and the same
                // string becomes the key column of the row.
                recIDs.add(sRectype + sRecnum);
                bSuccess = true;
            }

            if (bSuccess)
            {
                // Maps each record type to a list holding one field tag whose value the server
                // returns as that record's description. Several types share the same "@t" list
                // instance.
                Map tagMap = new HashMap(5); // (key, val) = (rectype, fieldtag)
                List tags = Collections.singletonList("@t");
                // item, order, bibliographic, checkin
                tagMap.put(RecordType.BIB, tags);
                tagMap.put(RecordType.ORDER, tags);
                tagMap.put(RecordType.CHECKIN, tags);
                tagMap.put(RecordType.ITEM, tags);

                tagMap.put(RecordType.AUTHORITY, Collections.singletonList("@t"));
                tagMap.put(RecordType.COURSE, Collections.singletonList("r"));
                tagMap.put(RecordType.PATRON, Collections.singletonList("n"));
                tagMap.put(RecordType.VENDOR, Collections.singletonList(String.valueOf('t')));

                // electronic records
                tagMap.put(RecordType.ERM, Collections.singletonList("t"));
                tagMap.put(RecordType.LICENSE, tags);

                // invoice, program, section
                tagMap.put(RecordType.INVOICE, Collections.singletonList("n"));
                tagMap.put(RecordType.PROGRAM, Collections.singletonList(String.valueOf('n')));
                tagMap.put(RecordType.SECTION, Collections.singletonList("@n"));

                Map response = null;
                // The response is keyed by the same joined strings built in recIDs, each mapped to
                // a Vector of values.
                response = milstdprotocol.getRecordSummary(recIDs, tagMap);
                if (response == null)
                {
                    iiilog.sysprint_abbr(this, "deleterecstablemodel", REC_RESP_ERR);
                }
                else
                {
                    m_vData = new Vector();
                    for (int i = 0; i < recIDs.size(); i++)
                    {
                        String reckey = (String) recIDs.get(i);
                        Vector recdata = (Vector) response.get(reckey);
                        // An empty summary ends the fill and makes load return false. Rows added
                        // before it stay in the new m_vData.
                        if (recdata.size() <= 0)
                        {
                            iiilog.sysprint_abbr(this, "deleterecstablemodel", REC_DESC_ERR + " " + reckey);
                            bSuccess = false;
                            break;
                        }

                        Vector vRow = new Vector();
                        vRow.add(reckey);
                        vRow.add((String) recdata.elementAt(0));
                        m_vData.add(vRow);
                        bSuccess = true;
                    }
                }
            }
        }

        fireTableDataChanged();

        return bSuccess;
    }
}
