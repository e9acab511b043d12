package com.taltalix;

import com.taltalix.util.DateUtil;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 *  This class is used to retrieve and store the statistics data
 *  and hold it for retrieval by the table
 */


public class milillstattablemodel extends AbstractTableModel implements milprintable{

    /*              TABLE MODEL FIELDS          */

    private List m_Data;
    private List m_Columns;
    mililldetailstablemodel m_DetailsTableModel;

    private String m_sReportTitle = "Statistics Report";
    private String m_sDetailsLabel;
    
    /**
     * True when the re-request column is not displayed
     */
    private boolean m_bSkipRerequestCol;
    
    /**
     *  Constructor
     */
    public milillstattablemodel() {
        super();
        m_Data = new Vector();
        m_Columns = new ArrayList();
        m_DetailsTableModel = new mililldetailstablemodel();
    }

    /**
     * Perform a query and get the data
     */
    public void  getData(milillquery query, int nTotalType, int nRequestCount) {

        // Clearing first means a failed query leaves an empty table instead of the previous
        // results.
        clear();

        Map querySettings = query.buildQuery();
        Hashtable t = milillprotocol.getInstance().getStats(
                                                (String)querySettings.get("queryname"),
                                                (Vector)querySettings.get("query_rules"),
                                                nTotalType,
                                                (Vector)querySettings.get("sort_rules"),
                                                nRequestCount);
                                                
        String sStatus = (String)t.get("status");
        // A missing status also counts as failure, and the table then stays cleared.
        if (sStatus != null && !sStatus.equals("error")) {
            /*
             * Request stats (total types 0 to 7) do not display the
             * re-request column when item 2 is not available.
             */
            m_bSkipRerequestCol = (nTotalType >= 0 && nTotalType < 8 && !milillacqitems.getInstance().isAvailable(2));
            // The skip flag must be set before parse, because parseColumns reads it to drop a
            // column.
            parse(t);
            fireTableStructureChanged();
            tableChanged();
        }
    }

    /**
     *  Parse the raw data from the protocol and store
     *  it in the tablemodel.
     *
     */
   private void parse(Map rawProtoData) {
        int nNumRows = 0;

        try {
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric "rows",
            // so either case yields no rows.
            nNumRows = Integer.parseInt( (String)rawProtoData.get("rows") );
        }
        catch (NumberFormatException nfe) {
            nNumRows = 0;
        }

        parseColumns(rawProtoData);

        Vector rowData = null;
        String sRowKey = "";

        for (int i = 0; i < nNumRows; i++) {
            sRowKey = "row"+i;
            // Rows arrive under "row0" to "row" + (count - 1). A missing key adds null, which
            // getValueAt shows as an empty row.
            rowData = (Vector)rawProtoData.get(sRowKey);

            m_Data.add(rowData);
        }

        String sTotals = (String)rawProtoData.get("total_row");
        // The totals row is appended after all data rows. It starts with the translated "Totals:"
        // label, followed by the comma-separated values.
        if (sTotals != null) {

            rowData = new Vector();

            rowData.add((milstring.getInstance()).getString("Totals:"));
            iiitok t = new iiitok(sTotals,",");

            while (t.hasMoreTokens()) {
                rowData.add(t.nextToken());
            }

            m_Data.add(rowData);
        }

        if (rawProtoData.containsKey("detail_rows")) {
            m_DetailsTableModel.setData(rawProtoData);
        }

    }
    /**
     *  Parse the raw data columns from the protocol and stored
     *  column header labels
     *
     */
    private void parseColumns(Map rawProtoData) {

        // throw out the old
        m_Columns.clear();

        // get the column display names
        String sCols = (String)rawProtoData.get("names");

        if (sCols != null) {
            mililloptions options = mililloptions.getInstance();

            String sId = null;

            iiitok t = new iiitok(sCols,"|");
            while (t.hasMoreTokens()) {
                sId = t.nextToken();
                m_Columns.add(options.getColumnDisplayText(sId));
            }
            // remove the re-request column, the second to last one,
            // when it is not displayed
            if ( m_Columns.size() > 1 && m_bSkipRerequestCol )
                m_Columns.remove(m_Columns.size()-2);
        }
    }

    public AbstractTableModel getDetailsModel() {
        return m_DetailsTableModel;
    }
    /**
     * Return true if the row is the total row
     */
    public boolean isTotalsRow(int nRow) {
        // Only the last row counts as totals, and its contents are not checked.
        if (m_Data.size() > 0 && nRow < m_Data.size())
            return nRow == m_Data.size()-1;
        else
            return false;
    }
    public boolean isTotalsColumn(int nCol) {
        List list;
        // The totals column is the last displayed one. With a data row of 5 values and the
        // re-request column skipped, that is column 3.
        if (m_Data.size() > 0) {
            list = (List)m_Data.get(0);
            if (m_bSkipRerequestCol) {
                if ( list.size()-2 == nCol )
                    return true;
            }
            else if ( list.size()-1 == nCol )
                return true;
        }
        return false;
    }
    /****************************************************
     *
     *              TABLEMODEL METHODS
     *
     /****************************************************/
    public void clear() {
        m_Columns.clear();
        m_Data.clear();
        fireTableStructureChanged();
        m_DetailsTableModel.clear();
    }
    protected void tableChanged() {
        fireTableChanged(new TableModelEvent(this));
    }
    public int getRowCount(){
        return m_Data.size();
    }
    public int getColumnCount() {
        return m_Columns.size();
    }
    public String getColumnName(int column) {
        int len = m_Columns.size();
        if (column >= 0 && column < len)
            return (String)m_Columns.get(column);
        else
            return "";
    }
    public Object getValueAt( int row, int col ){
        Vector data = (Vector)m_Data.get(row);
        if (data == null)
            return "";
        // Bounds are checked against this row's size, not the column count.
        if (col < 0 || col >= data.size())
            return "";
        
        if ( ! m_bSkipRerequestCol )
            return data.get(col);
        
        // the re-request column is skipped, so the last displayed
        // column shows the data that follows it
        int len = getColumnCount();
        if ( col == len )
            return "";
        if ( col == len - 1 )
            return data.get(col+1);
        else
            return data.get(col);

    }

    //--------------------------- PRINTING METHODS ----------------------------

     public void setReportTitle(String sTitle) {
        if (sTitle != null)
            m_sReportTitle = sTitle;
    }
    /**
     * Set the label used to describe the details table
     */
    public void setDetailsLabel(String sDetailsLabel) {
        m_sDetailsLabel = sDetailsLabel;
    }
    /**
     * Add the print data to the list
     * @param prtData  The list to store the printable data in
     */
    public void addPrintData(List prtData) {

        // Nothing is printed before a successful query or after a failed one.
        if (m_Columns == null || m_Columns.size() == 0)
            return;

        Date today = new Date();
        prtData.add(m_sReportTitle + " " + DateUtil.dateToFmtStringWithTime(today));

        // copy the columns
        Vector columnNames = new Vector(m_Columns);

        prtData.add(columnNames);

        Vector rowData = null;

        for (int i = 0; i < getRowCount(); i++) {

            rowData = new Vector();

            for (int j = 0; j < m_Columns.size(); j++) {
                // Going through getValueAt keeps printed rows aligned with the displayed columns
                // when the re-request column is skipped.
                rowData.addElement(getValueAt(i,j).toString());
            }

            prtData.add(rowData);
        }
        // Details are printed only after setDetailsLabel has been called. The label goes in as a
        // one-element row ahead of them.
        if ( m_sDetailsLabel != null ) {
            Vector details = new Vector(2);
            details.add(m_sDetailsLabel);
            prtData.add(details);
            m_DetailsTableModel.addPrintData(prtData);
        }
    }


}
