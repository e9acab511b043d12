/*
 * Holds the rows of the foreign currency preview as nine-element vectors and builds them from
 * pipe-separated strings in one of two layouts. By fund, parseCurrRate loads code-to-rate pairs,
 * then parseByFund emits each fund's currency lines followed by a subtotal row, and ends with a
 * blank row and a final totals row. By currency, parseFundTotals collects every fund line tagged
 * with its fund and sorts the lines by currency code. parseByCurrency then walks that sorted array
 * in step with the currency list. getColumnName swaps the first and third headers between the
 * layouts, because those columns trade fund and currency codes.
 */
package com.taltalix;

import com.taltalix.connect.moneyfmt;
import com.taltalix.util.iiitok;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class ForXchgPreviewTableModel extends BasicTableModel {
    
    /**
     * Column indexes shared with the panel's renderer and widths; the row vectors are built in
     * this order.
     */
    public final static int CODE1_COL           = 0, TOTALORDER_COL    = 1,
                            CODE2_COL           = 2, TOTALENCUM_COL     =3,
                            SUBTOTALENCUM_COL   = 4, CURRATE_COL        = 5,
                            NEWTOTALENCUM_COL   = 6, SUBNEWTOTALENCUM_COL = 7,
                            TOTALADJ_COL        = 8;

	public static final String FUND_COLNAME = computil.m_String.getString("Fund");
	public static final String TOTALORDER_COLNAME = computil.m_String.getString("Outstd. Orders");
	public static final String CURR_COLNAME = computil.m_String.getString("For. Curr.");
	public static final String TOTALENCUM_COLNAME = computil.m_String.getString("Encum.");
	public static final String SUBTOTALENCUM_COLNAME = computil.m_String.getString("Subtotal");	
	public static final String CURRATE_COLNAME1 = computil.m_String.getString("Exch Rate");
	public static final String NEWTOTALENCUM_COLNAME = computil.m_String.getString("New Encum.");
	public static final String TOTALADJ_COLNAME = computil.m_String.getString("Adj.");
	public final static String LOCALCURRSYMBOL = moneyfmt.getLocalFormat().getSymbol();
	public static final String FORCURR_UNIT = computil.m_String.getString("Unit");

	/**
	 * Indexed by the constants above; LOCALCURRSYMBOL marks the columns that hold local-currency
	 * amounts.
	 */
	private final String[] COLNAMES = {FUND_COLNAME, TOTALORDER_COLNAME, CURR_COLNAME,
			TOTALENCUM_COLNAME + " (" + LOCALCURRSYMBOL + ")", 
			TOTALENCUM_COLNAME + " " + SUBTOTALENCUM_COLNAME + " (" + LOCALCURRSYMBOL + ")", 
			CURRATE_COLNAME1 + " " + FORCURR_UNIT + "/" + LOCALCURRSYMBOL, 
			NEWTOTALENCUM_COLNAME + " (" + LOCALCURRSYMBOL + ")",
			NEWTOTALENCUM_COLNAME + " " + SUBTOTALENCUM_COLNAME + " (" + LOCALCURRSYMBOL + ")",
			TOTALENCUM_COLNAME + " " + TOTALADJ_COLNAME + " (" + LOCALCURRSYMBOL + ")"};

	private final String TOTALS_NAME = computil.m_String.getString("Totals");

	/**
	 * Must equal the length of COLNAMES, since getColumnName indexes that array directly.
	 */
	private int ColumnCnt = 9;
	
	private Vector m_vData = null;
    /**
     * Entries are [code, rate] vectors, filled by parseCurrRate and searched by bSearchRate.
     */
    private Vector m_vCurrRates = null;
    /**
     * Entries are [currency, fund, order, encumbrance, new encumbrance] vectors sorted by
     * currency, built by parseFundTotals and consumed by parseByCurrency.
     */
    private Object [] m_vFundTotalsbyCurr = null;

    private boolean m_bReportByFund = true;
	
    public ForXchgPreviewTableModel() {
        super();
        m_vData = new Vector();
        m_vCurrRates = new Vector();
    }
    
    /**
     * Binary search for an exact, case-sensitive match on the code; it works only if parseCurrRate
     * received the lines in ascending order. Returns null when the code is not found, which leaves
     * the rate cell blank. Example with codes AAA, BBB, CCC and a search for CCC: low 0, high 2,
     * mid 1 is BBB; CCC is greater, so low becomes 2; mid 2 matches.
     */
    private String bSearchRate(String CurrCode) {
        int nLowIndex = 0, nMidIndex = 0, nHighIndex = m_vCurrRates.size() - 1, nCompare = 0;
        Vector v;
        
        while (nLowIndex <= nHighIndex) {
            nMidIndex = (nLowIndex + nHighIndex)/2;
            v = (Vector)m_vCurrRates.get(nMidIndex);
            nCompare = CurrCode.compareTo((String)v.get(0));
            
            if (nCompare == 0) //match
                return (String)v.get(1);
            
            if (nCompare < 0) { //CurrCode before the middle
                nHighIndex = nMidIndex - 1;
            }
            else { //CurrCode is after
                nLowIndex = nMidIndex + 1;
            }
        }
        return null;
    }
    
    /**
     * Each FundInfo line starts fund|count, and its count lines sit as a group in FundTotalInfo,
     * in the same order as the funds. Both lists are walked from the end, so the last fund takes
     * the last group. Example: FundInfo F1|2 and F2|1 over three total lines; F2 takes index 2,
     * then F1 takes 1 and 0. Returns false if a count is not a number.
     */
    public boolean parseFundTotals(List FundInfoList, List FundTotalInfoList, int nTotalCur) {
        String sFundName = null;
        int nTotalInfoIndex = FundTotalInfoList.size() - 1, j, i, nInfoTotalLines = 0;
        Vector vFundTotals = new Vector();
        iiitok toks1, toks2;
        
        for (i = FundInfoList.size() - 1; i >= 0; i--) {

            toks1 = new iiitok((String)FundInfoList.get(i), "|");
            sFundName = toks1.nextToken();
            
            try {
                nInfoTotalLines = Integer.parseInt(toks1.nextToken());
            }
            catch (NumberFormatException e) {
                return false;
            }
            
            // Each total line reads currency|order|encumbrance|new encumbrance and is stored with
            // the fund name at index 1.
            for (j = nTotalInfoIndex; j > nTotalInfoIndex - nInfoTotalLines; j--) {
                Vector v = new Vector(5);
                
                toks2 = new iiitok((String)FundTotalInfoList.get(j), "|");
                v.add(0, toks2.nextToken());
                v.add(1, sFundName);
                v.add(2, toks2.nextToken());
                v.add(3, toks2.nextToken());
                v.add(4, toks2.nextToken());
                
                vFundTotals.add(v);
            }
            
            nTotalInfoIndex -= nInfoTotalLines;
        }
        
        m_vFundTotalsbyCurr = vFundTotals.toArray();
        // Arrays.sort on objects is stable, so lines with the same currency keep the order in
        // which they were collected, last fund first.
        Arrays.sort(m_vFundTotalsbyCurr, new CurrCodeComparator());
        
        return true;
    }
    
    /**
     * Each line reads code|count|rate, and the count is skipped. Rates are appended in list order
     * with no sort, which bSearchRate depends on.
     */
    public void parseCurrRate(List CurrRate) {
        iiitok toks = null;
            
        for (int i = 0; i < CurrRate.size(); i++) {
            toks = new iiitok((String)CurrRate.get(i), "|");
            
            Vector v = new Vector(2);
            v.add(0, toks.nextToken());
            toks.nextToken();
            v.add(1, toks.nextToken());

            m_vCurrRates.add(v);
        }
    }

    /**
     * Reads the next three tokens of the block's header line (subtotal, new subtotal and
     * adjustment) into columns 4, 7 and 8, with every other cell null.
     */
    private void totalsVector(iiitok tok) {
        //get grand totals for the end of each block
        Vector GroupTotals = new Vector(getColumnCount());
        GroupTotals.add(null);
        GroupTotals.add(null);
        GroupTotals.add(null);
        GroupTotals.add(null);
        GroupTotals.add(tok.nextToken()); //subtotals
        GroupTotals.add(null);
        GroupTotals.add(null);
        GroupTotals.add(tok.nextToken()); //new subtotals
        GroupTotals.add(tok.nextToken()); //adjustments

        m_vData.add(GroupTotals);
    }

    /**
     * Expects at least one line in Totals, whose first three tokens fill the same columns as a
     * group row, while column 1 carries the Totals label. A row of nine nulls separates it from
     * the last group.
     */
    private void finalTotalsVector(List Totals) {
        //put in finals
        Vector blank = new Vector(getColumnCount());
        iiitok tok = new iiitok((String)Totals.get(0), "|");

        for (int i = 0; i < getColumnCount(); i++)
            blank.add(null);
        m_vData.add(blank);

        Vector FinalTotals = new Vector(getColumnCount());
        FinalTotals.add(null);
        FinalTotals.add(TOTALS_NAME);
        FinalTotals.add(null);
        FinalTotals.add(null);
        FinalTotals.add(tok.nextToken());
        FinalTotals.add(null);
        FinalTotals.add(null);
        FinalTotals.add(tok.nextToken()); //new subtotals
        FinalTotals.add(tok.nextToken()); //adjustments
        m_vData.add(FinalTotals);
    }

	/**
	 * Fund blocks appear in reverse FundInfo order, and the lines in each block in reverse list
	 * order, since both lists are walked from the end. A FundInfo line reads
	 * fund|count|subtotal|new subtotal|adjustment, and the last three tokens go out through
	 * totalsVector.
	 */
	public boolean parseByFund(List FundInfoList, List FundTotalInfoList, List FundFinalTotals) {
		int nTotalInfoIndex = FundTotalInfoList.size() - 1, j, i, nInfoTotalLines = 0;
        String sFundName = null, sCurrCode = null;
        iiitok toks1, toks2;

		for (i = FundInfoList.size() - 1; i >= 0; i--) {

			toks1 = new iiitok((String)FundInfoList.get(i), "|");
			sFundName = toks1.nextToken();
            
			try {
				nInfoTotalLines = Integer.parseInt(toks1.nextToken());
			}
			catch (NumberFormatException e) { 
                // Rates are dropped on failure as well as on success, so each by-fund parse must
                // load them again.
                m_vCurrRates.clear();
				return false;
			}
			
			// Columns 4, 7 and 8 stay null on detail rows, so the renderer leaves those cells
			// white.
			for (j = nTotalInfoIndex; j > nTotalInfoIndex - nInfoTotalLines; j--) {
				Vector v = new Vector(getColumnCount());
                v.add(sFundName);

                toks2 = new iiitok((String)FundTotalInfoList.get(j), "|");
                sCurrCode = toks2.nextToken();
                
                v.add(toks2.nextToken()); //order amount
                v.add(sCurrCode); //currency
                v.add(toks2.nextToken()); //encumbrance
                v.add(null); //subtotal
                v.add(bSearchRate(sCurrCode)); //rate
                v.add(toks2.nextToken()); //new encumbrance
                v.add(null); //sub new encumbrance
                v.add(null); //adj
                
                //don't have fund for the rest of this fund
                sFundName = null;
				m_vData.add(v);
			}

			//get grand totals for the end of each block
            totalsVector(toks1);
			
			nTotalInfoIndex -= nInfoTotalLines;
		}
			
        //put in finals
        finalTotalsVector(FundFinalTotals);
        
        //flush vector of curr rates
        m_vCurrRates.clear();
        
		return true;		
	}

    /**
     * Needs parseFundTotals to have run. A CurrInfo line reads currency|count|rate|subtotal|new
     * subtotal|adjustment, and each line takes the next count entries of the sorted array. So the
     * currencies must be listed in that same sorted order, with counts that match. Returns false
     * when the array is missing, is empty while currencies are listed, runs short, or when a count
     * is not a number.
     */
    public boolean parseByCurrency(List CurrInfoList, List CurrFinalTotals) {
        int nTotalInfoIndex = 0, nInfoTotalLines = 0, j, i;
        String sCurrCode = null, sCurrRate = null;
        iiitok toks;

        if (m_vFundTotalsbyCurr == null || (m_vFundTotalsbyCurr.length == 0 && CurrInfoList.size() > 0))
            return false;

        for (i = 0; i < CurrInfoList.size(); i++) {
            toks = new iiitok((String)CurrInfoList.get(i), "|");
            sCurrCode = toks.nextToken();

            try {
                nInfoTotalLines = Integer.parseInt(toks.nextToken());
            }
            catch (NumberFormatException e) {
                m_vFundTotalsbyCurr = null;
				return false;
            }

            sCurrRate = toks.nextToken();

            for (j = nTotalInfoIndex; j < nTotalInfoIndex + nInfoTotalLines; j++) {
                Vector v = new Vector(getColumnCount());

                if (m_vFundTotalsbyCurr.length <= j) {
                    return false;
                }

                v.add(sCurrCode);
                // Here column 0 holds the currency and column 2 the fund, the reverse of the
                // by-fund layout; getColumnName swaps their headers to match.
                v.add(((Vector)m_vFundTotalsbyCurr[j]).get(2)); //order total
                v.add(((Vector)m_vFundTotalsbyCurr[j]).get(1)); //fund code
                v.add(((Vector)m_vFundTotalsbyCurr[j]).get(3)); //encumbrance
                v.add(null); //subtotal
                v.add(sCurrRate);
                v.add(((Vector)m_vFundTotalsbyCurr[j]).get(4)); //new encumbrance
                v.add(null); //sub new encumbrance
                v.add(null); //adj
                
                //don't have currency code for the rest of this currency
                sCurrCode = null;
                sCurrRate = null;

                m_vData.add(v);
            }
            
			//get grand totals for the end of each block
            totalsVector(toks);
			
			nTotalInfoIndex += nInfoTotalLines;
        }

        //put in finals
        finalTotalsVector(CurrFinalTotals);
        // The sorted array is used once; a later by-currency parse must rebuild it.
        m_vFundTotalsbyCurr = null;

        return true;
    }

	/**
	 * Called before each parse, since the parse methods only append.
	 */
	public void clearData() {
		m_vData.clear();
        m_vCurrRates.clear();
        m_vFundTotalsbyCurr = null;
	}

    public void setReportByFund(boolean b) {m_bReportByFund = b;}
	
	public int getActualRowCount() {
        return m_vData.size();
	}
	
	public int getColumnCount() {
		return ColumnCnt;
	}
	
	public Object getActualValueAt(int row, int column) {
		Vector v = (Vector)m_vData.get(row);
       
        return v.get(column);
	}
	
	/**
	 * Example: by currency, column 0 is titled with the For. Curr. name and column 2 with the Fund
	 * name.
	 */
	public String getColumnName(int column) {
        if (column == CODE1_COL && !m_bReportByFund)
            return COLNAMES[CODE2_COL];

        if (column == CODE2_COL && !m_bReportByFund)
            return COLNAMES[CODE1_COL];

		return COLNAMES[column];
	}
      
    /**
     * Orders the fund total vectors by currency code, trimmed and ignoring case. This differs from
     * the exact comparison in bSearchRate, which only the by-fund path uses.
     */
    static class CurrCodeComparator implements Comparator {   
    
        public CurrCodeComparator() {}

        public int compare(Object o1, Object o2) {
            String s1;
            Vector vFundTotalInfo1 = (Vector)o1;
            Vector vFundTotalInfo2 = (Vector)o2;
            s1 = (String)vFundTotalInfo1.get(0);
            if (s1.trim().compareToIgnoreCase("NONE") == 0
                    && ((String)vFundTotalInfo2.get(0)).trim().compareToIgnoreCase("NONE") == 0)
                return 0;
            return s1.trim().compareToIgnoreCase(((String)vFundTotalInfo2.get(0)).trim());
        }
    }

}
