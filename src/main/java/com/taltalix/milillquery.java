package com.taltalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Collects the field rules, sort rules, selected fields and row numbers for one named query, and
 * flattens them into the argument map that buildQuery returns.
 */
public class milillquery implements Cloneable
{
    // Boolean operations
    public static final String AND = "65";
    public static final String OR = "79";

    // Relational operations
    public static final String EQUALS = "0";
    public static final String HAS = "1";
    public static final String GREATER = "2";
    public static final String LESS = "3";
    public static final String GREATER_EQ = "4";
    public static final String LESS_EQ = "5";
    public static final String HAS_FIELD = "6";
    public static final String NOT_HAS_FIELD = "7";
    public static final String NOT_HAS = "8";

    // Sort Rules
    public static final String ASCENDING = "a";
    public static final String DECENDING = "d";
    public static final String DELIM = "|";
    public static final String COMMA_DELIM = ",";

    // Keys of the map built by buildQuery()
    public static final String QUERY_NAME_OP = "query_name_op";
    public static final String QUERY_RULES = "query_rules";
    public static final String SORT_RULES = "sort_rules";
    public static final String QUERYNAME = "queryname";
    public static final String FIELDS = "fields";
    public static final String ROWS = "rows";

    // Query operation types
    public static final String OP_FULLQUERY = "0";
    public static final String OP_SORT = "1";
    public static final String OP_GET = "2";
    
    // Query name counter increments by 1 each time a query name is created
    private static int m_nQueryId = 0;

    // The query name - One name is created per query.
    private String m_sQueryName = createQueryName();

    // The operation being performed on the query name.
    private String m_sQueryNameOp;

    // List of the other data types for a query
    private List m_FieldRules = new Vector();
    private List m_SortRules = new Vector();
    private List m_SelectFields = new Vector();
    private List m_Rows;

    private List m_HiddenFields;
    private milillcolumnmanager m_ToggleFields = new milillcolumnmanager();

    /**
     * The field initializer has already taken a query name by this point, so every new instance
     * uses up one counter value.
     */
    public milillquery()
    {
        m_Rows = new Vector();
        m_HiddenFields = new ArrayList();
    }

    // Returns a unique query name.
    //  sample: milill1234_serverId
    private static synchronized String createQueryName()
    {
        // Post-increment, so the first name in a process uses 0, e.g. "milill0_" followed by the
        // server id. The counter is static and shared by all instances. clone does not run field
        // initializers, so a copy keeps the original's name.
        return "milill" + m_nQueryId++ + "_" 
            + AppContext.getAppContext().getServerID();
    }

    public String getQueryName() { return m_sQueryName; }

    // Adds a query field rule.
    // see milillquery.QueryRule
    public void addFieldRule( String sBoolOp, int nLeftParen, int nRightParen,
                                                String sFieldId, String sFldOp,
                                                                            String value) 
    {
        // Rules keep the order they are added in, and buildQuery emits them in that order. Inside
        // QueryRule, null strings become "" and negative paren counts become 0.
        QueryRule r =
                new QueryRule(sBoolOp, nLeftParen, nRightParen, sFieldId, sFldOp, value);
        m_FieldRules.add(r);
    }

    /**
        Returns 'true' if the passed in field id is queried for
        within this query.
    */
    public boolean isQueried(String sFieldId)
    {
        // The match is exact and case sensitive. A null id returns false, since rule field ids are
        // never null.
        QueryRule r = null;
        Iterator iter = m_FieldRules.iterator();
        while(iter.hasNext()) {
            r = (QueryRule)iter.next();
            if(r.getFieldId().equals(sFieldId)) {
                return true;
            }
        }

        return false;
    }

    // clears the list of query field rules
    public void clearFieldRules() {
        m_FieldRules.clear();
    }

    // Adds a field to sort. sFieldId is the field id (see milillreq) 
    // and sDirection is either DECENDING or ASCENDING
    public void addSortRule(String sFieldId, String sDirection)
    {
        // Stores the field number, not the id, e.g. "34,a" when the id maps to 34. The direction
        // is not checked.
        String sRule = milillreq.getFieldNum(sFieldId) + "," + sDirection;
        m_SortRules.add(sRule);
    }

    /**
     * Null leaves the current sort rules in place. Otherwise they are replaced. The entries are
     * stored as given, so they should already be in the "number,direction" form that addSortRule
     * builds.
     */
    public void addSortRules(Vector rules)
    {
        if(rules == null) {
            return;
        }
        
        clearSort();
        m_SortRules.addAll(rules);
    }

    // clears the list of sort fields
    public void clearSort()
    {
        m_SortRules.clear();
    }

    // Sets the query name operator
    public void setQueryNameOp(String sOp) {
        m_sQueryNameOp = sOp;
    }

    // Adds a field to be returned in the results list for each query
    // item. sFieldId is the field to add - see milillreq
    public void selectField(String sFieldId)
    {
        m_SelectFields.add(sFieldId);
    }

    // Clears the list of fields to return in query result records
    public void clearFields() 
    {
        m_SelectFields.clear();
    }
    
    // Returns the select fields string that may be sent to the ILL proxy
    // for a query operation. The fields are comma delimited:
    // ex: "34,33,45"
    //
    public String getFieldsForProto()
    {
        // An empty selection gives "", and there is never a trailing comma. Ids are joined as
        // stored, with no conversion to field numbers.
        String sFields = "";
        Iterator iter = m_SelectFields.iterator();
        while(iter.hasNext()) {
            sFields += (String)iter.next();
            if(iter.hasNext()) {
                sFields += COMMA_DELIM;
            }
        }

        return sFields;
    }

    // See milillcolumnmanager.addToggleColumn
    //
    public void addToggleField(int nIndex, String sFieldId, boolean bPrimary)
    {
        // toggle fields do not appear as numbers in the proto, therefore
        // the string rather than the number is used in the toggle manager.
        // The index is offset past the three fixed leading table columns.
        int nRealIndex = nIndex + 3;
        m_ToggleFields.addToggleColumn(nRealIndex, sFieldId, bPrimary);

        // Checked after addToggleColumn, so the manager already knows about this field at
        // nRealIndex.
        if(!m_ToggleFields.isPrimary(nRealIndex, sFieldId)) {
            selectField(sFieldId);
        }

        // set the field hidden if it's not primary
        if(!bPrimary) {
            setHiddenField(sFieldId);
        }
    }

    // See milillcolumnmanager.getToggleColumnList(columnindex)
    public List getToggleFieldList(int nIndex)
    {
        // nIndex here is the table column index, already past the three leading columns, unlike
        // the index addToggleField takes.
        return m_ToggleFields.getToggleColumnList(nIndex);
    }

    public boolean isToggleColumn(int nIndex)
    {
        return m_ToggleFields.isToggleColumn(nIndex);
    }

    public Iterator getFieldRules()
    {
        // Iterates the live list, so removing through it changes this query.
        return m_FieldRules.iterator();
    }

    public Iterator getSortRules()
    {
        return m_SortRules.iterator();
    }

    /**
        Replaces the rows to request with the range of row numbers starting
        at nStartRow, nSize rows long.
    */
    public void getRange(int nStartRow, int nSize) 
    {
        // Example: getRange(10, 3) leaves rows "10", "11", "12". A size of zero or less leaves no
        // rows.
        clearRows();
        for(int i=nStartRow; i<(nStartRow + nSize); ++i)  {
            m_Rows.add(String.valueOf(i));
        }
    }

    // clears the list of query rows
    public void clearRows() {
        m_Rows.clear();
    }

    // sends select rows string when requesting records from query result
    // set. this string is a comma separated string of the rows to retrieve.
    //
    public String getRowsForProto() {
        String sRows = "";
        Iterator iter = m_Rows.iterator();
        while(iter.hasNext()) {
            sRows += (String)iter.next();
            if(iter.hasNext()) {
                sRows += COMMA_DELIM;
            }
        }

        return sRows;
    }

    /**
        Builds the map of query arguments: query name, field rules, query
        name operator, sort rules, selected fields and rows.
    */
    public synchronized Map buildQuery()
    {
        // Synchronized on the same lock as clone, so a clone is not taken halfway through a build.
        HashMap m = new HashMap();
        m.put(QUERYNAME, getQueryName());

        QueryRule r = null;
        Vector v = new Vector();
        Iterator iter = m_FieldRules.iterator();
        while(iter.hasNext()) {
            r = (QueryRule)iter.next();
            // Each rule becomes "bool|lparens|rparens|fieldnum|op|value". For example, AND with
            // one left paren on field 34, EQUALS, value smith gives "65|1|0|34|0|smith".
            v.add(r.toString());
        }
        m.put(QUERY_RULES, v);

        m.put(QUERY_NAME_OP, m_sQueryNameOp);
        // The map holds the live sort list, not a copy, so later sort changes show up in maps
        // already built.
        m.put(SORT_RULES, m_SortRules);
        m.put(FIELDS, getFieldsForProto());
        m.put(ROWS, getRowsForProto());
        
        return m;
    }

    /**
        Set the field with the passed in field id hidden. The view will be
        aware of the hidden status. Setting a field hidden is distinct from
        simply unselecting a field as a viewable field.
    */
    public void setHiddenField(String sFieldId)
    {
        m_HiddenFields.add(sFieldId);
    }

    public boolean isHiddenField(String sFieldId)
    {
        return m_HiddenFields.contains(sFieldId);
    }

    /**
     * The query name, hidden fields and toggle fields are kept. The name operator becomes ""
     * rather than null.
     */
    public void clear()
    {
        m_FieldRules.clear();
            m_SortRules.clear();
            m_SelectFields.clear();
            m_Rows.clear();
                m_sQueryNameOp = "";
    }

    public String toString()
    {
        String s= "";
        s += "---name: " + m_sQueryName + "\n";
        s += "---fld rules: " + m_FieldRules + "\n";
        s += "---sort rules: " + m_SortRules + "\n";
        s += "---fields: " + m_SelectFields + "\n";
        s += "---rows: " + m_Rows + "\n";

        return s;
    }

    /**
     * The lists are copied, so adding to or clearing the copy leaves the original alone, but both
     * share the same QueryRule objects. The casts rely on the constructor having created Vectors,
     * and an ArrayList for hidden fields.
     */
    public synchronized Object clone()
    {
        milillquery query = null;
            try {
            query = (milillquery)super.clone();

            query.m_sQueryName = m_sQueryName;
            query.m_sQueryNameOp = m_sQueryNameOp;

            if(m_FieldRules != null) {
                query.m_FieldRules = (List)((Vector)m_FieldRules).clone();
            }

            if(query.m_SortRules != null) {
                query.m_SortRules = (List)((Vector)m_SortRules).clone();
            }

            if(query.m_SelectFields != null) {
                query.m_SelectFields = (List)((Vector)m_SelectFields).clone();
            }

            if(query.m_ToggleFields != null) {
                query.m_ToggleFields = (milillcolumnmanager)m_ToggleFields.clone();
            }

            if(query.m_Rows != null) {
                query.m_Rows = (List)((Vector)m_Rows).clone();
            }

            if(query.m_HiddenFields != null) {
                query.m_HiddenFields = (List)((ArrayList)m_HiddenFields).clone();
            }
        }catch(CloneNotSupportedException cns) {
            cns.printStackTrace();
        }
        return query;
    }

    /**
     * Inner class, so each rule keeps a reference to its enclosing query.
     */
    class QueryRule implements Cloneable
    {
        // boolean operator of this rule
        private String im_sBoolOp;
        // number of left parens
        private int im_nLParen = 0;
        // number of right parens
        private int im_nRParen = 0;

        // field id of this rule
        private String im_sFieldId;
            // field operator of this rule
        private String im_sFieldOp;
        // value of this rule
        private Object im_Value;

        public QueryRule(String sBoolOp,
                         int nLeftParen,
                     int nRightParen,
                             String sFieldId,
                     String sFldOp,
                         Object value)
        {
            // Nulls become "" so toString never prints "null". Negative paren counts clamp to 0
            // here, but the setters below store whatever they are given.
            im_sBoolOp = sBoolOp != null ? sBoolOp : "";
                im_nLParen = nLeftParen > 0 ? nLeftParen : 0;
            im_nRParen = nRightParen > 0 ? nRightParen : 0;
                im_sFieldId = sFieldId != null ? sFieldId : "";
                im_sFieldOp = sFldOp != null ? sFldOp : "";
                im_Value = value != null ? value : "";
        }

        public String getFieldId() 
        {
            return im_sFieldId;
        } 

        public int getFieldNum() 
        {
            return milillreq.getFieldNum(im_sFieldId);
        } 

        public void setLeftParens(int nLParen){ im_nLParen = nLParen;}
        public void setRightParens(int nRParen){ im_nRParen = nRParen;}
        public void setParens(int nLParen, int nRParen) 
        { 
            im_nLParen = nLParen; 
            im_nRParen = nRParen; 
        }

        public void incrementLeftParens(){ ++im_nLParen;}
        public void incrementRightParens(){ ++im_nRParen;}
    
        public String toString()
        {
            String sRule = "";

            // The field id is turned into its number each time the rule is printed, not when the
            // rule is built.
            sRule += im_sBoolOp + DELIM + 
                        String.valueOf(im_nLParen) + DELIM +
                            String.valueOf(im_nRParen) + DELIM + 
                    milillreq.getFieldNum(im_sFieldId) + DELIM + // field number
                    im_sFieldOp + DELIM + 
                    im_Value.toString();

            return sRule;
        }

        /**
         * super.clone already copies every field. The exception cannot occur because the class is
         * Cloneable, so null is never returned.
         */
        public Object clone()
        {
            QueryRule qr = null;

            try {
                qr = (QueryRule)super.clone();
                qr.im_sBoolOp = im_sBoolOp;
                qr.im_nLParen = im_nLParen;
                qr.im_nRParen = im_nRParen;
                qr.im_sFieldId = im_sFieldId;
                qr.im_sFieldOp = im_sFieldOp;
                qr.im_Value = im_Value;
            }catch(CloneNotSupportedException cnse) {}

            return qr;
        }
    }
}
