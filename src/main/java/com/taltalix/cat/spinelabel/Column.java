/*
 * A closed set of five column constants, each pairing a name with an index from 0 to 4, plus int
 * copies of those indexes; convert turns an int back into its constant.
 */
package com.taltalix.cat.spinelabel;

/**
 * A typesafe enumeration for SpiffySpine printing columns.
 */

public class Column {
    private final String colName;
    private final int index;
    
    /**
     * Private, so the five constants below are the only instances and == is enough to compare
     * them.
     */
    private Column(String name, int index) {
        this.colName = name;
        this.index = index;
    }
    
    public static final Column SELECTED = new Column("SELECTED", 0);
    public static final Column ROWNUM = new Column("ROWNUM", 1);
    public static final Column ITEMNUM = new Column("ITEMNUM", 2);
    public static final Column TITLE = new Column("TITLE", 3);
    public static final Column LOCATION = new Column("LOCATION", 4);
    
    public static final int SELECTED_INDEX =  0;
    public static final int ROWNUM_INDEX =  1;
    public static final int ITEMNUM_INDEX =  2;
    public static final int TITLE_INDEX =  3;
    public static final int LOCATION_INDEX =  4;
    
    /**
     * Each position must equal that constant's index because convert looks up by position, so
     * values[2] must be ITEMNUM.
     */
    private static final Column[] values = { SELECTED, ROWNUM, ITEMNUM, TITLE, LOCATION };
    
    public String toString() {
        return this.colName;
    }
    
    public static Column[] values() {
        return values;
    }
    
    public static Column convert(int index) {
        Column[] cols = Column.values();
        // convert(4) gives LOCATION, while convert(5) or convert(-1) give null.
        if (cols != null && index > -1 && index < cols.length) {
            return cols[index];
        }
        return null;
    }
    
    public int getIndex() {
        return this.index;
    }
}
