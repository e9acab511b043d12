/*
 * Holds a due slip layout as nine rows of name, slip order and width, where the first eight rows
 * are record fields and the last row shows the computed total width. Rows are filled from two
 * colon-separated strings of "rectype,code,order,width" groups (one for fixed-field rows, one for
 * variable-field rows) by load, edited through the table, checked by areCellContentsValid, and
 * written back in the same format by getFixflds and getVarflds. The parallel arrays fixfldData,
 * rectypeData and fldCodeData give each row its field kind, record type and code, so their order
 * must match the row numbers hard-coded in the two parse methods. getDueSlipPrintingData turns the
 * filled rows into one pipe-joined sample line in slip order.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.util.iiitok;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

public class DueSlipTableModel
    extends BasicTableModel
{
    public static final String VERSION =
        "150%A% %G% %U%";

    /**
     * Column indexes into each data row; column 0 holds the field name and is never editable.
     */
    public static final int NAME_COL = 0;
    public static final int ORDER_COL = 1;
    public static final int WIDTH_COL = 2;

    private milstring m_String = milstring.getInstance();

    /**
     * Eight field rows plus the final total row; several loops below hard-code 8 for the field
     * rows.
     */
    private static final int NBR_ROWS = 9;
    private static final int NBR_COLS = 3;
    private String[] columns = new String[] {
        m_String.getString("Field"),
        m_String.getString("Slip Order"),
        m_String.getString("Width")
    };

    /**
     * Cells are Strings; order and width cells hold trimmed text or "", and the total row's width
     * is written only by recomputeTable.
     */
    private String[][] data;

    // Define some default due Slip info.
    // Note that variable field groups are associated with
    // a letter, fixed field groups are associated with a
    // number. Both are paired with a record type.
    //
    // The value of fixfldData is true if data should come
    // from a fixed field group, false if it should come
    // from a variable field group.
    private boolean[] fixfldData =
        new boolean[] {
            false,
            false,
            false,
            false,
            true,
            false,
            true,
            true,
            false   // Total row
        };

    // Record type data.
    private RecordType[] rectypeData =
        new RecordType[] {
            RecordType.BIB,
            RecordType.BIB,
            RecordType.ITEM,
            RecordType.ITEM,
            RecordType.ITEM,
            RecordType.ITEM,
            RecordType.ITEM,
            RecordType.ITEM,
            null    // Total row
        };

    // Correlate each field type with a fixed or variable
    // field number so we don't have to rely on translated
    // values.
    private String[] fldCodeData =
        new String[] {
            "t",
            "a",
            "c",
            "b",
            "65",
            "v",
            "79",
            "58",
            null      // Total row
        };

    /**
     * Holds the translated reason for the first failed check in areCellContentsValid, or null
     * after a pass.
     */
    private String errorMsg;

    /**
     * Names rows 0 to 7 through fixflds or varflds depending on fixfldData, labels the total row,
     * then empties every order and width cell.
     */
    public DueSlipTableModel() {
        super();
        data = new String[NBR_ROWS][NBR_COLS];

        // Stops before the total row because its entries in the three lookup arrays are null.
        for (int i = 0; i < (NBR_ROWS - 1); i++) {
            if (fixfldData[i]) {
                data[i][NAME_COL] = fixflds.getName(fldCodeData[i]);
            } else {
                data[i][NAME_COL] = varflds.getName(rectypeData[i], fldCodeData[i]);
            }
        }
        data[NBR_ROWS - 1][NAME_COL] = m_String.getString("Total (incl. spaces)");

        clear();
    }

    public void clear() {
        clear(true);
    }

    /**
     * Empties order and width on all nine rows, the total included; load passes false so only one
     * change event fires after both strings are parsed.
     */
    private void clear(boolean fireEvent) {
        for (int i = 0; i < NBR_ROWS; i++) {
            data[i][WIDTH_COL] = "";
            data[i][ORDER_COL] = "";
        }
        if (fireEvent) {
            fireTableDataChanged();
        }
    }

    public int getColumnCount() {
        return NBR_COLS;
    }

    public String getColumnName(int column) {
        return columns[column];
    }

    public int getActualRowCount() {
        return NBR_ROWS;
    }

    /**
     * No bounds check: row must be 0 to 8 and column 0 to 2, or an ArrayIndexOutOfBoundsException
     * is thrown.
     */
    public Object getActualValueAt(int row, int column) {
        return data[row][column];
    }

    /**
     * Allows only rows 0 to 7 and columns 1 and 2, so neither the names nor the total row can be
     * typed over.
     */
    public boolean isCellEditable(int row, int column) {
        return (row >=0 && row <= (NBR_ROWS - 2)) &&
                (column != 0);
    }

    /*
     *  This method can be used to test whether the values
     *  in the table represent valid values, before they're
     *  accepted as permanent ones.
     */
    public boolean areCellContentsValid() {
        // Row count comes from the base class; both loops below skip the last row, which is the
        // total.
        int nbrRows = getRowCount();
        int nbrCols = getColumnCount();

        /*
         *  Check to be sure that all of the order and
         *  width fields are filled in
         */
        for (int row = 0; row < nbrRows - 1; row++) {
            for (int column = 1; column < nbrCols; column++) {
                // Fails when exactly one of order and width is filled, e.g. order "2" with width
                // "" fails, while both empty passes.
                if (data[row][1].length() == 0 &&
                    data[row][2].length() != 0 ||
                    data[row][1].length() != 0 &&
                    data[row][2].length() == 0)
                {
                    errorMsg = milstring.getInstance().getString(
                        "The order and width columns for every row in the table must be all empty or all full.");
                    return false;
                }
                // Width checks run in order: at most two characters, a parseable integer, then not
                // zero; "100" fails the first, "1a" the second, "0" the third.
                if (column ==2) {
                    /*
                     *  Make sure the widths are not too large
                     */
                    if (data[row][2].length() > 2) {
                        errorMsg = milstring.getInstance().getString(
                            "All values in the width columns must not be wider than two digits.");
                        return false;
                    }

                    if (data[row][2].length() > 0 &&
                        !isInteger(data[row][2]))
                    {
                        errorMsg = milstring.getInstance().getString(
                            "All values in the width columns must be numbers.");
                        return false;
                    }

                    /*
                     *  Make sure the widths are not zero, if
                     *  they're provided.
                     */
                    if (data[row][2].length() > 0 &&
                        Integer.parseInt(data[row][column]) == 0)
                    {
                        errorMsg = milstring.getInstance().getString(
                            "A zero value in the width column is not allowed.");
                        return false;
                    }
                }
            }
        }

        /*
         *  Make sure order numbers are sequential from one
         *  and go up one by one.
         */
        Vector list = new Vector();
        // Collects every non-empty order as an Integer; an order that is not a number fails at
        // once.
        for (int row = 0; row < nbrRows - 1; row++) {
            if (data[row][1].length() > 0) {
                if (!isInteger(data[row][1])) {
                    errorMsg = milstring.getInstance().getString(
                        "All values in the order columns must be numbers.");
                    return false;
                }
                list.add(new Integer(data[row][1]));
            }
        }

        // A layout with no ordered field at all is rejected.
        if (list.size() == 0) {
            errorMsg = milstring.getInstance().getString(
                "no order sequence numbers were specified in the table.");
            return false;
        }

        // After sorting, index i must hold i + 1: {1,2,3} passes, {1,3} fails at index 1, a
        // duplicate {1,1} fails at index 1, and {0,1} fails at index 0.
        Collections.sort(list);

        int len = list.size();
        for (int columns = 0; columns < len; columns++) {
            Integer value = (Integer) list.get(columns);
            if (value.intValue() != (columns + 1)) {
                errorMsg = milstring.getInstance().getString(
                    "The lowest order number must start with one and all numbers must be sequential.");
                return false;
            }
        }

        /*
         *  Recompute the total dueslip width.
         */
        recomputeTable();

        /*
         *  Make sure the total width of the dueslip
         *  does not exceed 130 characters. If it
         *  is provided.
         */
        if (data[NBR_ROWS - 1][WIDTH_COL].length() > 0 &&
            Integer.parseInt(data[NBR_ROWS - 1][WIDTH_COL]) > 130)
        {
            // The total from recomputeTable counts widths plus two per gap, e.g. widths 60 and 70
            // give 60 + 70 + 2 = 132, which fails.
            errorMsg = milstring.getInstance().getString(
                "The total width of the dueslip (including space between fields) cannot exceed 130 characters.");
            return false;
        }

        // Clearing the message marks the last check as passed.
        errorMsg = null;

        return true;
    }

    /*
     *  Recompute the total dueslip width.
     */
    public void recomputeTable() {
        // Sums widths of rows whose order is above zero and whose width is filled, then adds two
        // characters between each pair of such rows; widths 30, 20 and 10 give 60 + 2 * 2 = 64.
        // Non-numeric order or width throws NumberFormatException, so callers should validate
        // first as areCellContentsValid does.
        int row;
        int validRows = 0; // Rows containing non-empty values
        String value;
        int spaceUsed = 0;

        /*
         *  Add up the widths of all rows in which
         *  the order and width columns are both
         *  filled in.
         */
        for (row = 0; row < (NBR_ROWS - 1); row++) {
            // value is reassigned inside the test, first to the order cell and then to the width
            // cell.
            if ((value = data[row][ORDER_COL]) != null &&
                value.trim().length() > 0)
            {
                // Order "0", which the parse methods write for a missing order, keeps a row out of
                // the total.
                if (Integer.parseInt(value) > 0 &&
                    (value = data[row][WIDTH_COL]) != null &&
                    value.trim().length() > 0)
                {
                    spaceUsed += Integer.parseInt(value);
                    validRows += 1;
                }
            }
        }

        /*
         *  Add in spacing between fields.
         */
        if (validRows > 0) {
            spaceUsed += (validRows - 1) * 2;
        }

        // Always writes the total, so with no counted rows it becomes "0".
        data[NBR_ROWS - 1][WIDTH_COL] = Integer.toString(spaceUsed);
    }

    public String getErrorMessage() {
        return errorMsg;
    }

    /**
     * Accepts whatever Integer.parseInt accepts, including a leading minus sign; "" and values
     * beyond int range give false.
     */
    private static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Stores the trimmed text so "  5 " becomes "5"; aValue must not be null.
     */
    public void setValueAtActualCell(Object aValue,
                                     int rowIndex,
                                     int columnIndex) {
        /*
            Strip leading and trailing whitespace.
        */
        data[rowIndex][columnIndex] =
            aValue.toString().trim();
    }

    /**
     * Each colon-separated group is "rectype,id,order,width"; the rectype is skipped, and an empty
     * or null order or width becomes "0". Only ids 65, 79 and 58 map to rows 4, 6 and 7, matching
     * fldCodeData; e.g. "x,79,3,12" sets row 6 to order 3 and width 12, while other ids are
     * ignored.
     */
    private void parseFixflds(String text) {
        iiitok tok = new iiitok(text, ":");
        while (tok.hasMoreTokens()) {
            String group = tok.nextToken();
            int row = -1;

            iiitok valtok = new iiitok(group, ",");
            valtok.nextToken();	// skip rectype
            String id = valtok.nextToken();
            String order = valtok.nextToken();
            if (order == null || order.length() == 0) order = "0";
            String width = valtok.nextToken();
            if (width == null || width.length() == 0) width = "0";
            if (id.equals("65")) {
                row = 4;
            }
            else if (id.equals("79")) {
                row = 6;
            }
            else if (id.equals("58")) {
                row = 7;
            }
            if (row >= 0) {
                setValueAt(width, row, 2);
                setValueAt(order, row, 1);
            }
        }
    }

    /**
     * Same group format as parseFixflds, but only the first character of the id is used, so the id
     * token must be non-empty; t, a, c, b and v map to rows 0, 1, 2, 3 and 5, matching
     * fldCodeData, and other letters are ignored.
     */
    private void parseVarflds(String text) {
        iiitok tok = new iiitok(text, ":");
        while (tok.hasMoreTokens()) {
            String group = tok.nextToken();
            int row = -1;

            iiitok valtok = new iiitok(group, ",");
            valtok.nextToken();	// skip rectype
            char id = valtok.nextToken().charAt(0);
            String order = valtok.nextToken();
            if (order == null || order.length() == 0) order = "0";
            String width = valtok.nextToken();
            if (width == null || width.length() == 0) width = "0";
            switch(id) {
              case 'a':
                row = 1;
                break;
              case 'b':
                row = 3;
                break;
              case 'c':
                row = 2;
                break;
              case 't':
                row = 0;
                break;
              case 'v':
                row = 5;
                break;
            }
            if (row >= 0) {
                setValueAt(width, row, 2);
                setValueAt(order, row, 1);
            }
        }
    }

    /**
     * Rows absent from both strings are left empty, since clear runs first.
     */
    public void load(String fixflds, String varflds) {
        clear(false);
        parseFixflds(fixflds);
        parseVarflds(varflds);
        fireTableDataChanged();
    }

    /**
     * Appends "rectype,code,order,width" for the row, preceded by a colon when buf already has
     * content; rows with an empty or zero order are skipped, so a row loaded without an order is
     * dropped on save.
     */
    private void buildGroup(StringBuffer buf, int row) {
        String value = getValueAt(row, 1).toString();
        value = value.trim();

        if (value.length() > 0 && Integer.parseInt(value) != 0) {
            // Separate this group from any previous one with a colon.
            if (buf.length() > 0)
                buf.append(':');

            buf.append(rectypeData[row].toString());
            buf.append(',');
            buf.append(fldCodeData[row]);
            buf.append(',');
            buf.append(value);
            buf.append(',');

            value = getValueAt(row, 2).toString().trim();
            buf.append(value);
        }
    }

    /**
     * Writes rows 4, 6 and 7 in row order, not slip order.
     */
    public String getFixflds() {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < 8; i++) {
            if (fixfldData[i]) {
                buildGroup(buf, i);
            }
        }
        return buf.toString();
    }

    /**
     * Writes rows 0, 1, 2, 3 and 5, the rows whose fixfldData entry is false.
     */
    public String getVarflds() {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < 8; i++) {
            if (!(fixfldData[i])) {
                buildGroup(buf, i);
            }
        }
        return buf.toString();
    }

    /**
     * Resets the grid from loginOptions' default strings, which use the same group format as load.
     */
    public void setDefaults() {
        load(loginOptions.getDefaultDueSlipFixflds(),
             loginOptions.getDefaultDueSlipVarflds());
    }

    /**
     * One printable field of the slip, built by getDueSlipPrintingData so the fields can be sorted
     * by slip order.
     */
    private class SortEntry implements Comparable {
        public String name;
        public int width;
        public int order;
        public String data;

        public SortEntry(String n, int w,
                         int o, String d) {
            name = n;
            width = w;
            order = o;
            data = d;
        }

        // Order entries by slip order so that we can
        // conveniently call Arrays.sort().
        public int compareTo(Object obj) {
            // Sorts ascending by order; equal orders compare as 0.
            return (this.order - ((SortEntry)obj).order);
        }

        /**
         * Renders as "order, name, width", e.g. "2, Title, 30".
         */
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append(Integer.toString(order));
            buf.append(", ").append(name);
            buf.append(", ").append(Integer.toString(width));
            return buf.toString();
        }
    }

    /**
     * Keeps rows 0 to 7 that have a non-zero order and a width, sorts them by order, then joins
     * each name and the X string, each cut to the row width, with '|'. Names "Title" width 3 at
     * order 1 and "Barcode" width 5 at order 2 give "Tit|XXX|Barco|XXXXX". Orders and widths must
     * be numeric or parseInt throws.
     */
    public String getDueSlipPrintingData() {
        String dummy =
            "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
        StringBuffer buf = new StringBuffer();
        // Room for all eight field rows; nbrEntries counts the filled part, which is the only part
        // sorted and read.
        SortEntry[] entryList = new SortEntry[8];
        String order;
        String width;
        String name;
        int nbrEntries = 0;
        for(int i = 0; i < 8; i++) {
            order = (String) getValueAt(i, 1);
            if (order != null && order.length() > 0) {
                if (Integer.parseInt(order) != 0) {
                    name = ((String)(getValueAt(i, 0)));
                    width = ((String)(getValueAt(i, 2)));
                    if (width != null && width.length() > 0) {
                        entryList[nbrEntries++] =
                            new SortEntry(name,
                                          Integer.parseInt(width),
                                          Integer.parseInt(order),
                                          dummy);
                    }
                }
            }
        }

        // The entries in the Array list are Comparable. Sort the array.
        Arrays.sort(entryList, 0, nbrEntries);

        for(int i = 0; i < nbrEntries; i++) {
            // The separator goes only between entries, so the result neither starts nor ends with
            // '|'.
            if (i > 0) buf.append('|');
            if (entryList[i].name.length() > entryList[i].width) {
                buf.append(entryList[i].name.substring(0,
                                                       entryList[i].width));
            } else {
                buf.append(entryList[i].name);
            }
            buf.append('|');
            if (entryList[i].data.length() > entryList[i].width) {
                buf.append(entryList[i].data.substring(0,
                                                       entryList[i].width));
            } else {
                buf.append(entryList[i].data);
            }
        }

        return buf.toString();
    }
}
