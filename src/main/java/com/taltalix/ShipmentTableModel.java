/*
 * Loads the issues of one shipment from a server response, keeps them as a master list of Entry
 * rows, and shows a filtered subset of them as the rows of a table. setShipment posts a request
 * through the shared m_Milproto. createEntries then parses each pipe-delimited issue line into an
 * Entry and decides from the response whether editing is on. limitStatus finally chooses which
 * entries are displayed and sets their check flags. The table methods, canEditBarcode and
 * setBarCodes index the displayed list, while the other row getters index the master list; the two
 * are one object only after the COMPLETE_EPS filter.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Table model listing the issues of an EPS shipment.
 */
public class ShipmentTableModel extends BasicTableModel
{
    /**
     * Static, so every ShipmentTableModel instance sends its requests through this one object.
     */
    protected static milproto m_Milproto = new milproto (1);
    /**
     * Column indexes used by the getters, setters and LABELS; each value is the position of its
     * header in LABELS.
     */
    public static final int FLAG_COLUMN         = 0;
    public static final int TITLE_COLUMN        = 1;
    public static final int SICI_COLUMN         = 2;
    public static final int TOTAL_COPIES_COLUMN = 3;
    public static final int COPIES_TO_PROCESS_COLUMN = 4;
    public static final int COPIES_PROCESSED_COLUMN = 5;
    public static final int BARCODES_COLUMN     = 6;

    // Status Values
    public static final int NEW_EPS             = 0;
    /**
     * Compared against the status number parsed from each issue line; limitStatus also takes one
     * of these three values as its filter.
     */
    public static final int PARTIAL_EPS         = 1;
    public static final int COMPLETE_EPS        = 2;

    /**
     * Headers are looked up through milstring once, when the class is initialised; the empty first
     * entry heads the check-box column, and the array length makes getColumnCount return 7.
     */
    public static final String LABELS[] =
    {
        milstring.getInstance().getString(""),
        milstring.getInstance().getString("Title"),
        milstring.getInstance().getString("SICI"),
        milstring.getInstance().getString("Total Copies"),
        milstring.getInstance().getString("Copies To Process"),
        milstring.getInstance().getString("Copies Processed"),
        milstring.getInstance().getString("Barcodes")
    };

    // The master list of entries.
    // This list should contain all checkin entries for the vendor and receivedate.
    private List m_Entries;

    // The list of the entries currently being displayed depending upon user selection
    // for the query.
    private List m_CurrentEntries;

    /**
     * Set by limitStatus when any displayed entry gets its check flag set, and reset at the start
     * of each limitStatus call.
     */
    private boolean m_bAtLeastOneRowChecked = false;
    /**
     * True only after a response whose "locked" value is "true"; it gates editing of the flag and
     * copies-to-process columns.
     */
    private boolean m_bEditable = false;


    public ShipmentTableModel ()
    {
        super ();

        // Both lists start empty, so the row counts are zero until setShipment runs.
        m_Entries = new Vector<Entry>();
        m_CurrentEntries = new Vector<Entry>();
    }

    public boolean isRowChecked()
    {
        return m_bAtLeastOneRowChecked;
    }

    /**
     * COMPLETE_EPS shows every entry, checking new and partial ones and unchecking complete ones;
     * NEW_EPS shows only new and partial entries, checked; PARTIAL_EPS shows only complete
     * entries, unchecked; any other value shows nothing. For statuses [0, 2, 1], COMPLETE_EPS
     * gives 3 rows flagged [true, false, true], NEW_EPS gives 2 checked rows and PARTIAL_EPS gives
     * 1 unchecked row.
     */
    public void limitStatus (int nStatusFlagToCompare)
    {
        m_bAtLeastOneRowChecked = false;
        if (nStatusFlagToCompare == COMPLETE_EPS)
        {
            // Shares the master list instead of copying it, so later changes to either field, such
            // as the clear in closeShipment or createEntries, show in both.
            m_CurrentEntries = m_Entries;

            for (int i = 0; i < m_CurrentEntries.size (); ++i)
            {
                Entry entry = (Entry)m_CurrentEntries.get (i);

                if(entry.m_nStatus == NEW_EPS || entry.m_nStatus == PARTIAL_EPS)
                {
                    entry.m_eCheckinFlag = true;
                    m_bAtLeastOneRowChecked = true;
                }
                else if(entry.m_nStatus == COMPLETE_EPS)
                {
                    entry.m_eCheckinFlag = false;
                }
            }
        }
        else
        {
            // A fresh list, so building the subset never alters m_Entries.
            m_CurrentEntries = new Vector<Entry>();

            for (int i = 0; i < m_Entries.size (); ++i)
            {
                Entry entry = (Entry)m_Entries.get (i);

                if(nStatusFlagToCompare == NEW_EPS && (entry.m_nStatus == NEW_EPS || entry.m_nStatus == PARTIAL_EPS))
                {
                    entry.m_eCheckinFlag = true;
                    m_bAtLeastOneRowChecked = true;
                    m_CurrentEntries.add (entry);
                }
                else if(nStatusFlagToCompare == PARTIAL_EPS && entry.m_nStatus == COMPLETE_EPS)
                {
                    entry.m_eCheckinFlag = false;
                    m_CurrentEntries.add (entry);
                }
            }
        }

        // Tells listening views to reread the row count and every cell after the displayed list
        // was replaced.
        fireTableDataChanged();
    }

    /**
        Get all of the entries for the passed in vendor and receivedate.
     */
    public void setShipment (String sVendorName, String sRecvDate, int nStatusFlagToCompare)
    {
        // The request carries the account unit, vendor, receive date and lock "1"; createEntries
        // parses the response map and refreshes the display through limitStatus.
        com.taltalix.milproto.Request req = new com.taltalix.milproto.Request ("milser_eps_load_shipment");
        req.putAcctunit ();
        req.put ("vendor", sVendorName);
        req.put ("receivedate", sRecvDate);
        req.put ("lock", "1");
        Map response = m_Milproto.sendPost (req);
        createEntries (response, nStatusFlagToCompare);
    }

    public void closeShipment ()
    {
        // If the COMPLETE_EPS filter was the last one applied, both fields hold the same list and
        // the second clear finds it already empty.
        m_Entries.clear ();
        m_CurrentEntries.clear ();
        m_bEditable = false;
        fireTableDataChanged ();
    }

    public int getNumEntries ()
    {
        // Counts the master list, which can exceed getActualRowCount when a filter hides entries.
        return m_Entries.size ();
    }

    public boolean getEditable ()
    {
        return m_bEditable;
    }

    /**
     * Like the other row getters below, nRow indexes m_Entries. StringTokenizer skips empty
     * tokens, so "a,b,c" gives 3, "a,,b" gives 2 and "" gives 0.
     */
    public int getNumBarcodes (int nRow)
    {
        Entry entry = (Entry)m_Entries.get (nRow);
        if (null == entry.m_sBarCodes)
            return 0;

        StringTokenizer st = new StringTokenizer (entry.m_sBarCodes, ",");
        return st.countTokens ();
    }

    public boolean getSelected (int nRow)
    {
        Entry entry = (Entry)m_Entries.get (nRow);
        return entry.m_eCheckinFlag;
    }

    public String getSICI (int nRow)
    {
        Entry entry = (Entry)m_Entries.get (nRow);
        return entry.m_sSICI;
    }

    public int getCopiesToProc (int nRow)
    {
        Entry entry = (Entry)m_Entries.get (nRow);
        return entry.m_nCpsToProc;
    }

    public String getBarCodes (int nRow)
    {
        Entry entry = (Entry)m_Entries.get (nRow);
        return entry.m_sBarCodes;
    }

    /**
     * Writes to the displayed entry at nRow and reports the change at nRow in BARCODES_COLUMN.
     */
    public void setBarCodes (int nRow, String barcodes)
    {
        Entry entry = (Entry)m_CurrentEntries.get (nRow);
        entry.m_sBarCodes = barcodes;
        fireTableCellUpdated (nRow, BARCODES_COLUMN);
    }

    /* (non-Javadoc)
     * @see com.taltalix.BasicTableModel#setValueAtActualCell(Object, int, int)
     */
    public void setValueAtActualCell (Object value, int row, int column)
    {
        // Only FLAG_COLUMN, COPIES_TO_PROCESS_COLUMN and BARCODES_COLUMN are written; any other
        // column is ignored, and no table event is fired here.
        Entry entry = (Entry)m_CurrentEntries.get (row);

        // Flag edits are dropped unless the shipment came back locked.
        if (FLAG_COLUMN == column && m_bEditable)
        {
            entry.m_eCheckinFlag = ((Boolean)value).booleanValue();
        }
        else if (COPIES_TO_PROCESS_COLUMN == column)
        {
            // A String is parsed with Integer.parseInt, so "3" becomes 3 and non-numeric text
            // throws NumberFormatException; any other value must be an Integer or the cast fails.
            if (value instanceof String)
                entry.m_nCpsToProc = Integer.parseInt ((String)value);
            else
                entry.m_nCpsToProc = ((Integer)value).intValue();
        }
        else if (BARCODES_COLUMN == column)
        {
            // Non-String values leave the barcodes unchanged.
            if (value instanceof String)
                entry.m_sBarCodes = (String)value;
        }
    }

    public Object getActualValueAt (int row, int column)
    {
        // Integer and boolean fields are boxed so the table gets objects; an unknown column yields
        // null.
        Entry entry = (Entry)m_CurrentEntries.get (row);
        switch (column)
        {
            case FLAG_COLUMN:
                return (Object)(new Boolean (entry.m_eCheckinFlag));
            case TITLE_COLUMN:
                return (Object)entry.m_sTitle;
            case SICI_COLUMN:
                return (Object)entry.m_sSICI;
            case TOTAL_COPIES_COLUMN:
                return (Object)(new Integer (entry.m_nCpsTotal));
            case COPIES_TO_PROCESS_COLUMN:
                return (Object)(new Integer (entry.m_nCpsToProc));
            case COPIES_PROCESSED_COLUMN:
                return (Object)(new Integer (entry.m_CpsProced));
            case BARCODES_COLUMN:
                return (Object)entry.m_sBarCodes;
            default:
                return null;
        }
    }

    public Object getTableRowLabel (int row)
    {
        // No row labels are supplied.
        return null;
    }

    public String getColumnName (int column)
    {
        return LABELS[column];
    }

    public Class getColumnClass (int column)
    {
        // Boolean lets a JTable render the flag as a check box; only copies-to-process is declared
        // Integer, so the other numeric columns are reported as String although getActualValueAt
        // returns Integer for them.
        switch (column)
        {
            case FLAG_COLUMN:
                return Boolean.class;
            case COPIES_TO_PROCESS_COLUMN:
                return Integer.class;
            default:
                return String.class;
        }
    }

    public float getColumnWeight (int column)
    {
        // Relative widths: the flag gets 0.5, title, SICI and barcodes get 2, and every other
        // column gets 1.
        switch (column)
        {
            case FLAG_COLUMN:
                return 0.5F;
            case TITLE_COLUMN:
            case SICI_COLUMN:
                return 2.0F;
            case BARCODES_COLUMN:
                return 2.0F;
            default:
                return 1.0F;
        }
    }

    public int getActualRowCount ()
    {
        return m_CurrentEntries.size ();
    }

    public int getColumnCount ()
    {
        return LABELS.length;
    }

    public boolean canEditBarcode (int row)
    {
        // Indexes the displayed list; barcodes may be edited only when the shipment is editable
        // and the entry's status is not COMPLETE_EPS.
        Entry entry = (Entry)m_CurrentEntries.get (row);
        if (null == entry)
            return false;

        return (getEditable () && entry.m_nStatus != COMPLETE_EPS);
    }

    /* (non-Javadoc)
     * @see com.taltalix.BasicTableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable (int row, int column)
    {
        // Barcodes are never edited in the cell itself, flag and copies-to-process follow
        // m_bEditable, and all other columns are read-only.
        switch (column)
        {
            case FLAG_COLUMN:
            case COPIES_TO_PROCESS_COLUMN:
                return m_bEditable;

            case BARCODES_COLUMN:
            default:
            return false;
        }
    }

    /**
     * One issue of the shipment, holding the parsed fields plus the check flag, copies-to-process
     * and barcodes, which the setters change.
     */
    private class Entry
    {
        private boolean m_eCheckinFlag;
        private String m_sTitle;
        private String m_sSICI;
        private int m_nCpsTotal;
        private int m_nCpsToProc;
        private int m_CpsProced;
        private String m_sBarCodes;
        private int m_nStatus;

        private Entry (boolean eCheckinFlag, String sTitle, String sSici, int nCpsTotal, int nCpsToProc, int nCpsProced, String sBarCodes, int nStatus)
        {
            m_eCheckinFlag = eCheckinFlag;
            m_sTitle = sTitle;
            m_sSICI = sSici;
            m_nCpsTotal = nCpsTotal;
            m_nCpsToProc = nCpsToProc;
            m_CpsProced = nCpsProced;
            m_sBarCodes = sBarCodes;
            m_nStatus = nStatus;
        }
    }

    /**
     *  The response from the milser_eps_load_shipment variable service should
     *  be a set of shipment_issues.
     */
    private void createEntries (Map map, int nStatusFlagToCompare)
    {
        // The "locked" value must be exactly the string "true" for editing to be enabled; a
        // missing or different value disables it.
        List list = (List)map.get ("shipment_issues");
        String bLocked = (String) map.get ("locked");
        if (null != bLocked && bLocked.equals ("true"))
            m_bEditable = true;
        else
            m_bEditable = false;
        // Replaces any earlier shipment's entries; when the master and displayed lists are the
        // same object, this empties both.
        m_Entries.clear ();

        for (Iterator i = list.iterator(); i.hasNext ();)
        {
            String line = (String)i.next();
            // Each line is split on "|" into, in order, SICI, a key that is discarded, title,
            // total copies, copies to process, copies processed, status and barcodes.
            iiitok toks = new iiitok (line, "|");
            String sSICI = toks.nextToken ();
            toks.nextToken (); // key
            String sTitle = toks.nextToken ();
            String sCpsTotal = toks.nextToken ();
            String sCpsToProc = toks.nextToken ();
            String sCpsProcess = toks.nextToken ();
            // Status and the three copy counts are parsed with the Integer constructor, which
            // throws NumberFormatException on non-numeric text.
            int nStatus = new Integer(toks.nextToken ()).intValue();
            String sBarCodes = toks.nextToken ();

            // An empty title is shown as a looked-up "(Not Found)" label.
            if (sTitle.length () == 0)
                sTitle = milstring.getInstance ().getString ("(Not Found)");

            // Every entry starts checked; limitStatus then resets the flag according to its status
            // and the filter.
            Entry entry = new Entry
                (
                    true,
                    sTitle,
                    sSICI,
                    (new Integer(sCpsTotal)).intValue(),
                    (new Integer(sCpsToProc)).intValue(),
                    (new Integer(sCpsProcess)).intValue(),
                    sBarCodes,
                    nStatus
                );
            m_Entries.add (entry);
        }

        // Rebuilds the displayed rows and fires the data-changed event.
        limitStatus(nStatusFlagToCompare);
    }
}
