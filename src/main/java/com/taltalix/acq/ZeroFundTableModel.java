/*
 * Shows each top-level fund as a row with a fund column and three money columns (appropriations,
 * expenditures, encumbrances), and lets the user mark which of those amounts to zero at fiscal
 * close. FundLoader fills the rows in loadFunds. The zero flags live on the hiernode children of
 * the loader's fund root, and the methods here change them through changeProperty, which keeps the
 * selection counters in step with the nodes. sendZeroFundRequest turns those children into
 * delimited lines and sends them, with the chosen options, through milpayprotocol.
 * getPrintDocument renders the current rows as a titled, dated report.
 */
package com.taltalix.acq;

import com.taltalix.connect.money;
import com.taltalix.fundhiertablemodel;
import com.taltalix.hiernode;
import com.taltalix.iiilog;
import com.taltalix.milpayprotocol;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.SimplePrintable;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ZeroFundTableModel extends fundhiertablemodel
{
    // constants
    public static final int FUND       = 0;
    /**
     * Column indexes. APPROCOL, EXPENDCOL and ENCUMCOL are also the data selector passed to
     * changeHiernodeProperty, getProperty and the counters, so each names both a table column and
     * a zero flag.
     */
    public static final int APPROCOL   = 1;
    public static final int EXPENDCOL  = 2;
    public static final int ENCUMCOL   = 3;
    /**
     * Drives getColumnCount and the width of each print row, so it must equal the number of column
     * constants.
     */
    protected static final int NUM_COLUMNS = 4;

    /* member data */
    private int m_nElementsToZero = 0;
    /**
     * Per-column counts of funds whose flag is set; m_nElementsToZero is their sum across all
     * three columns. They follow changes made through changeProperty only, so a flag set on a node
     * by other means is not counted.
     */
    private int m_nApproToZero = 0;
    private int m_nExpendToZero = 0;
    private int m_nEncumToZero = 0;
    
    // milproto to work with
    private milproto m_Milproto;
    private FundLoader m_FundLoader;

    // internal member data
    private Hashtable m_FundHash;

    private Vector vRow = new Vector();    // row info per fund

    /**
     * Package-private. The loader is created against this model, and loadFunds must run before any
     * method that reads the loader's fund root.
     */
    ZeroFundTableModel()
    {
        m_FundHash = new Hashtable();

        // don't show any totals
        noTotals();

        m_FundLoader = new FundLoader(this);
    }

    /**
     * Empties rows and counters before the loader runs, then fires a full table change so views
     * redraw from the reloaded rows.
     */
    public void loadFunds()
    {
        clearData();
        clearZeroCounts();
        m_nElementsToZero = 0;
        m_FundLoader.loadFunds();
        fireTableDataChanged();
    }

    public void clearZeroCounts()
    {
        m_nElementsToZero = 0;
        m_nApproToZero = 0;
        m_nExpendToZero = 0;
        m_nEncumToZero = 0;
    }
    
    /**
     * Only the fund heading is localised here; the three amount headings come from the superclass.
     */
    public String getColumnName(int column)
    {
        milstring i18nString = milstring.getInstance();

        switch (column)
        {
            case FUND:
                return i18nString.getString("Fund");

            default:
                return super.getColumnName(column);
        }

    }

    public int getColumnCount()
    {
        return NUM_COLUMNS;
    }

    /** 
     * get the current date
     */
    public String getTodaysDate()
    {
        // Date.toString formats the current time in the JVM's default time zone.
        Date date = new Date();
        return date.toString();
    }

    /**
     * Retrieve the data of this model as a simple vector.
     */
    public Vector[] getPrintData()
    {
        // With no rows this returns null rather than a header-only array, and getPrintDocument
        // passes that null on to SimplePrintable.
        if (m_vData == null || m_vData.size() == 0)
            return null;

        // column names go in the first row
        Vector[] pdata = new Vector[m_vData.size() + 1];
        int r;
        Vector vrow;

        // convert column names to strings
        r = 0;
        vrow = new Vector(NUM_COLUMNS);
        while (r < NUM_COLUMNS)
            vrow.add(getColumnName(r++));
        // r is reset so it counts data rows, and it is bumped before storing, which shifts each
        // row down past the heading.
        r = 0;
        pdata[r] = vrow;

        // get all values as strings
        String sval = new String("");
        while (r < m_vData.size())
        {
            int c = 0;
            vrow = new Vector(NUM_COLUMNS);
            while (c < NUM_COLUMNS)
            {
                // Money cells print through toString, and any other cell must be a String or the
                // cast throws ClassCastException.
                Object o = getValueAt(r, c++);
                if (o instanceof com.taltalix.connect.money)
                    sval = ((com.taltalix.connect.money) o).toString();

                else // string
                    sval = (String) o;

                // Trimming makes a single-space placeholder cell print as an empty cell.
                vrow.add(sval.trim());
            }
            r++;
            pdata[r] = vrow;
        }
        return pdata;
    }

    public PrintDoc getPrintDocument(milprinter mp)
    {
        // make sure the fund data and printer are available
        if (m_FundLoader == null ||
               m_FundLoader.m_FundModel == null  || mp == null)
        {
            System.out.println(">>> ZeroFundTableModel: error occured in getPrintDocument");
            return null;
        }

        // set properties in heading
        String sTitle = milstring.getInstance().getString("Fiscal close fund summary");
        String sDate = getTodaysDate();

        // create heading text
        Vector header = new Vector(2);
        header.add(sTitle);
        header.add(sDate);

        // get print data
        Vector[] data = getPrintData();

        // data is null when the table has no rows.
        PrintDoc doc = new PrintDoc(new SimplePrintable(header, data));
        return doc;
    }

    /**
     * Client sends a request to zero funds.
     */
    public boolean sendZeroFundRequest(boolean bCopyFundStructure,
                                       boolean bSaveAppropriationHistory,
                                       boolean bZeroOrdersYTD,
                                       boolean bZeroPaymentsYTD)
    {
        // Boxes the flags and delegates, so both overloads send the same request.
        Boolean copy = Boolean.valueOf(bCopyFundStructure);
        Boolean saveHistory = Boolean.valueOf(bSaveAppropriationHistory);
        Boolean zeroOrdersYTD = Boolean.valueOf(bZeroOrdersYTD);
        Boolean zeroPaymentsYTD = Boolean.valueOf(bZeroPaymentsYTD);
        return sendZeroFundRequest(copy, saveHistory, zeroOrdersYTD, zeroPaymentsYTD);
    }
    

    /**
     * Client sends a request to zero funds.
     */
    public boolean sendZeroFundRequest(Boolean bCopyFundStructure,
                                       Boolean bSaveAppropriationHistory,
                                       Boolean bZeroOrdersYTD,
                                       Boolean bZeroPaymentsYTD)
    {
        // Hashtable rejects null values, so a null Boolean argument throws NullPointerException
        // here.
        Hashtable zeroOptions = new Hashtable();
        zeroOptions.put("copy_structure", bCopyFundStructure);
        zeroOptions.put("save_history", bSaveAppropriationHistory);
        zeroOptions.put("zero_orders", bZeroOrdersYTD);
        zeroOptions.put("zero_payments", bZeroPaymentsYTD);
        // Builds one delimited line per top-level fund from the flags currently on the nodes.
        ZeroFundRequest request = new ZeroFundRequest(m_FundLoader.getFundRoot());
        Vector funds = request.getFundVector();
        Hashtable response = milpayprotocol.getInstance().sendZeroFundRequest(zeroOptions, funds);
        // Success means only that the protocol returned a non-null response; its contents are not
        // inspected.
        return (response != null);
    }

    /**
     * Captures the zero flags when it is constructed, so later flag changes do not alter its
     * vector.
     */
    private class ZeroFundRequest
    {
         
        public static final String DELIMITER = "|";
        private String fundCode;
        private boolean zero_app;
        private boolean zero_exp;
        private boolean zero_enc;
        private Vector fundVector = new Vector();
         
        public ZeroFundRequest(hiernode fundroot)
        {
            // Walks only the direct children of the loader's fund root, so deeper nodes are not
            // sent. A fund coded ABC with appropriations and encumbrances flagged yields
            // "ABC|true|false|true".
            Enumeration e = m_FundLoader.getFundRoot().children();
            while (e.hasMoreElements())
            {
                hiernode child = (hiernode) e.nextElement();
                fundCode = child.getCode();
                zero_app = child.getZeroAppropriations();
                zero_exp = child.getZeroExpenditures();
                zero_enc = child.getZeroEncumbrances();
                String line = new String(fundCode + DELIMITER + zero_app + DELIMITER + zero_exp + DELIMITER + zero_enc);
                fundVector.add(line);
            }
        }

        public Vector getFundVector()
        {
            return fundVector;
        }
    }

    /**
     * Reports success without reordering rows, so sorting a column leaves the funds in load order.
     */
    protected boolean sortModel(int col, boolean ascend)
    {
        return true;    // sort ok!
    }

    /**
     * Fund cells come back as the node's display string and amount cells as the money object
     * itself. An empty table, or a column past the row's width, yields a single space, and a row
     * index past the end yields an empty string.
     */
    public Object getActualValueAt(int row,
                             int col)
    {
        Vector v = null;
        if (m_vData.size() == 0)
            return " ";

        if (row < m_vData.size())   // valid range
        {
            if (col >= ((Vector)m_vData.elementAt(row)).size())
                return " "; // this shouldn't be possible!
            money mon = new money();
            switch (col)
            {
                case FUND:      // fund
                    v = (Vector)m_vData.elementAt(row);
                    return ((hiernode) v.elementAt(col)).toString();

                case APPROCOL:
                    v = (Vector)m_vData.elementAt(row);
                    mon = (money)v.elementAt(col);
                	return mon;

                case EXPENDCOL:
                    v = (Vector)m_vData.elementAt(row);
                    mon = (money)v.elementAt(col);
                	return mon;

                case ENCUMCOL:
                    v = (Vector)m_vData.elementAt(row);
                    mon = (money)v.elementAt(col);
                	return mon;

                default:
                	break;
            }

        }

        return "";
    }

    /**
     * Returns true for every column except the fund column.
     *
     * @param row the row being queried
     * @param col the column being queried
     * @return true unless col is the fund column
     */
    public boolean isCellEditable(int row, int col)
    {
        if (col != FUND)
            return true;
        return false;
    }
    
    /**
     * Applies one value to all three flags on every top-level fund. For example, false clears the
     * whole grid and lowers each counter by the number of flags it actually turned off.
     */
    public void changeAllHiernodeProperties(boolean bValue)
    {
        changeHiernodeProperty(APPROCOL, bValue);
        changeHiernodeProperty(EXPENDCOL, bValue);
        changeHiernodeProperty(ENCUMCOL, bValue);
    }
    
    /**
     * Sets one column's flag on every fund and never toggles.
     */
    public void changeHiernodeProperty(int data, boolean property)
    {
        changeHiernodeProperty(null, data, property, false);
    }

    /**
     * A null fund targets every top-level fund. Otherwise only the first child whose display
     * string equals fund is changed, and a miss is logged. When toggle is true the property
     * argument is ignored and each flag is flipped.
     */
    public void changeHiernodeProperty(String fund, int data, boolean property, boolean toggle)
    {
        boolean found = false;
        if (fund == null)
        {
             Enumeration e = m_FundLoader.getFundRoot().children();
             while (e.hasMoreElements())
             {
                 hiernode child = (hiernode) e.nextElement();
                 changeProperty(child, data, property, toggle);
             }
        }
        else
        {
            Enumeration e = m_FundLoader.getFundRoot().children();
            while (e.hasMoreElements())
            {
                hiernode child = (hiernode) e.nextElement();
                if (child.toString().equals(fund))
                {
                    changeProperty(child, data, property, toggle);
                    found = true;
                    break;
                }
            }

            if (!found)
                iiilog.sysprint("ZeroFundTableModel.1: could not locate fund [" + fund + "]");
        }
    }

    /**
     * Matches a fund by display string, as changeHiernodeProperty does. An unrecognised data value
     * logs and moves on to the next child, so the call ends with the not-found log and false.
     */
    public boolean getProperty(String fund, int data)
    {
        Enumeration e = m_FundLoader.getFundRoot().children();
        while(e.hasMoreElements())
        {
            hiernode child = (hiernode) e.nextElement();
            if (child.toString().equals(fund))
            {
                switch(data)
                {
                case APPROCOL:
                    return child.getZeroAppropriations();

                case EXPENDCOL:
                    return child.getZeroExpenditures();

                case ENCUMCOL:
                    return child.getZeroEncumbrances();

                default:
                    iiilog.sysprint("ZeroFundTableModel: invalid column " + data);
                    continue;
                }
            }
        }
        iiilog.sysprint("ZeroFundTableModel.2: could not locate fund [" + fund + "]");
        return false;
    }

    /**
     * A column counts as selected when its counter equals the number of funds in the loader's
     * hash, e.g. 5 funds with 5 appropriation flags set. Any other column gives false.
     */
    public boolean isColumnSelected(int column)
    {
        switch(column)
        {
        case APPROCOL:
            return m_FundLoader.getFundHash().size() == m_nApproToZero;

        case EXPENDCOL:
            return m_FundLoader.getFundHash().size() == m_nExpendToZero;

        case ENCUMCOL:
            return m_FundLoader.getFundHash().size() == m_nEncumToZero;
        }
        return false;
    }
    
    /**
     * Synchronized so that counter updates from different threads do not interleave. The overall
     * count moves for any column value, while a column outside the three leaves the per-column
     * counts unchanged.
     */
    private synchronized void updateSelectedCount(int column, boolean select)
    {
        if (select)
            m_nElementsToZero++;
        else   
            m_nElementsToZero--;
        
        switch(column)
        {
        case APPROCOL:
            if (select)
                m_nApproToZero++;
            else
                m_nApproToZero--;
            break;

        case EXPENDCOL:
            if (select)
                m_nExpendToZero++;
            else
                m_nExpendToZero--;
            break;

        case ENCUMCOL:
            if (select)
                m_nEncumToZero++;
            else
                m_nEncumToZero--;
            break;
        }

        return;
    }
    
    public int getSelectedCount() { return m_nElementsToZero; }

    /**
     * In toggle mode the counter moves in the direction of the flip. In set mode it moves only
     * when the value actually changes, so setting true twice on a cleared flag adds one, not two.
     * Unknown data values change nothing.
     */
    private void changeProperty(hiernode node, int data, boolean property, boolean toggle)
    {
        boolean originalValue;
        switch(data)
        {
        case APPROCOL:
            originalValue = node.getZeroAppropriations();
            if (toggle)
            {
                updateSelectedCount(APPROCOL, !originalValue);
                node.setZeroAppropriations(!originalValue);
            }
            else
            {
                node.setZeroAppropriations(property);
                if (originalValue != property)
                    updateSelectedCount(APPROCOL, property);
            }
            break;

        case EXPENDCOL:
            originalValue = node.getZeroExpenditures();
            if (toggle)
            {
                updateSelectedCount(EXPENDCOL, !originalValue);
                node.setZeroExpenditures(!originalValue);
            }
            else
            {
                node.setZeroExpenditures(property);
                if (originalValue != property)
                    updateSelectedCount(EXPENDCOL, property);
            }
            break;

        case ENCUMCOL:
            originalValue = node.getZeroEncumbrances();
            if (toggle)
            {
                updateSelectedCount(ENCUMCOL, !originalValue);
                node.setZeroEncumbrances(!originalValue);
            }
            else
            {
                node.setZeroEncumbrances(property);
                if (originalValue != property)
                    updateSelectedCount(ENCUMCOL, property);
            }
            break;
        }
    }
}
