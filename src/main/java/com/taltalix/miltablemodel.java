package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.SimplePrintable;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

public class miltablemodel extends BasicTableModel {
    /**
     * Constant used in hashtables keys that represent the rows.
     * For situations where the data for each row is passed to the table
     * model as an array of objects, the presence of this key selects
     * row-wise conversion.  Its value is converted to an integer and used
     * as the initial capacity; the <code>row<i>index</i></code> entries
     * are then read until the first missing one.
     */
    public static final String ROWS = "rows";

    /**
     * Prefix for row keys: rows are read as "row0", "row1", and so on.
     */
    public static final String ROW = "row";

    /**
     * The value may be a '|'-separated String or a Vector; see extractVector.
     */
    public static final String COLNAMES = "names";

    public static final String COLTYPES = "coltypes";

    public static final String DUEDATE = "duedate";

    public static final String MESSAGE = "message";

    public static final String CHECKBOX = "checkbox";

    public static final String DATE = "date";

    /**
     * Matched with startsWith, so any type beginning with "calendar" is treated as a date column.
     */
    public static final String CALENDAR = "calendar";

    public static final String LOCATION = "location";

    public static final String AMOUNT = "amount";

    public static final String BARCODE = "barcode";

    public static final String TITLE = "title";

    public static final String INDEX = "index";

    public static final String STATUS = "status";

    public static final String COUNT = "count";

    public static final String HOLDCNT = "holdcnt";

    public static final String BOOKCNT = "bookcnt";

    public static final String AUTHOR = "author";

    public static final String EVENT = "event";

    public static final String CALLNO = "callno";
    
    public static final String PICKUP = "pickup";
    
    public static final String RECORD = "record";

    public static final String PROGRAM_NAME = "program_name";

    public static final String DATE_TIME = "date_time";

    public static final String INSTRUCTOR = "instructor";

    public static final String NOTE = "note";

    public static final String WAITLIST = "waitlist";

    public static final String TRANSITBOX = "transitbox";
    
    public static final String DESTLOC = "destloc";

    public static final String ISBN_ISSN = "isbn or issn";

    public static final String STORE_NUM = "store number";

    public static final String ACTION_REQ = "action required";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying the number of hours of use.
     */
    public static final String HOURLY = "_hourly";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying an invoice number.
     */
    public static final String INVOICE = "_invoice";

    public static final String PLOC = "_ploc";

    public static final String RECNUM = "_recnum";

    public static final String PATRON = "_patron";
    
    public static final String PORTLOCA = "_portloca";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying an item's title. This is useful in cases where this
     * information is passed in, along with other real data, to be used
     * but not visible.
     */
    public static final String HIDDENTITLE = "_title";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying the scope of a bib.
     */
    public static final String SCOPE = "_scope";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying a normalized title. 
     */
    public static final String NORMTITLE = "_normtitle";

    public static final String NORMAUTHOR = "_normauthor";
    
    public static final String HIDITEMSTATUS = "_itemstat";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying the status of an item.
     */
    public static final String HIDDENSTATUS = "_status";

    /**
     * This has the same value as RECNUM, so findColumn treats the two as one type and returns the
     * first column carrying it.
     */
    public static final String HIDDENRECNUM = "_recnum";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying the pick-up date range. This is useful in cases where
     * this information is passed in along with other data - to be used
     * but not visible.
     */
    public static final String HIDDENFROMTIME = "_fromtime";

    public static final String HIDDENTOTIME = "_totime";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying the location of an item. This is useful in cases where
     * this information is passed in along with other data - to be used
     * but not visible.
     */
    public static final String HIDDENLOCATION = "_location";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying the date associated with a particular entry of data
     * in each row. This is useful in cases where this information is
     * passed in along with other data - to be used but not visible.
     */
    public static final String HIDDENDATE = "_date";

    /**
     * A constant that specifies the column name or identifer used for
     * specifying the amount associated with a particular entry of data
     * in each row. This is useful in cases where this information is
     * passed in along with other data - to be used but not visible.
     */
    public static final String HIDDENAMOUNT = "_amount";

    /**
     * This flag is static, so every instance shares it. The last constructor that takes a flag
     * sets the string sort rule for all models, and the other constructors leave it as it was.
     */
    private static boolean m_bCaseInsensitiveSort = false;

    public final static boolean SORT_CASE_INSENSITIVE = true;

    public final static boolean SORT_CASE_SENSITIVE   = false;

    /**
     * stores a mapping from a column type to its default wieght.  The
     * column controller will request a column weight for a particular
     * column, which will cause the column type string to be used as
     * a key into this table in order to look up a weight value.
     */
    private Hashtable columnWeightTable = new Hashtable();

    private Vector columnNames;

    private Vector columnTypes;

    private Vector dataVector;

    /**
     * Rows in their original order. An INDEX sort copies it back, and isSorted compares against
     * it.
     */
    private Vector savedDataVector;

    /**
     * A null filter means every row is visible and view rows equal model rows.
     */
    private tablemodelfilter modelFilter;

    /** Only valid when modelFilter is not <code>null</code>. */
    private int[] filterMap;

    /**
     * Construct an empty table model.
     */
    public miltablemodel() {
        super();
        columnNames = new Vector(0);
        columnTypes = new Vector(0);
        dataVector = new Vector(0);
        savedDataVector = new Vector(0);
        initializeColumnWeightTable();
    }

    public miltablemodel(boolean bCaseInsensitiveSort) {
        super();
        m_bCaseInsensitiveSort = bCaseInsensitiveSort;
        columnNames = new Vector(0);
        columnTypes = new Vector(0);
        dataVector = new Vector(0);
        savedDataVector = new Vector(0);
        initializeColumnWeightTable();
    }

    /**
     * The names and types may be the hashtable's own vectors. The saved copy is a shallow clone of
     * the converted rows.
     */
    public miltablemodel(Hashtable ht) {
        super();
        columnNames = extractVector(ht, COLNAMES);
        columnTypes = extractVector(ht, COLTYPES);
        dataVector = convertHashtableToVector(ht, columnNames, columnTypes);
        savedDataVector = (Vector) dataVector.clone();
        initializeColumnWeightTable();
    }

    public miltablemodel(Hashtable ht, boolean bCaseInsensitiveSort) {
        super();
        m_bCaseInsensitiveSort = bCaseInsensitiveSort;
        columnNames = extractVector(ht, COLNAMES);
        columnTypes = extractVector(ht, COLTYPES);
        dataVector = convertHashtableToVector(ht, columnNames, columnTypes);
        savedDataVector = (Vector) dataVector.clone();
        initializeColumnWeightTable();
    }

    /**
     * Set the data, column names and column types.  This method clones
     * newData and keeps the clone as the master vector, which is used to
     * restore the original row order.
     * @param newData the two-dimensional vector of data (rows x columns).
     * @param newNames the vector holding the column names, one per column.
     * @param newTypes the vector holding the column types, one per column.
     */
    public void setDataVector(Vector newData, Vector newNames, Vector newTypes) {
        // Cleared first so that a null newData leaves an empty model rather than the old rows.
        dataVector = new Vector(0);
        setColumnNames(newNames, false);
        setColumnTypes(newTypes, false);
        if (newData != null) {
            dataVector = newData;
        }
        // The saved copy is shallow. It holds the same row vectors in their original order, so an
        // INDEX sort can restore that order, and cell edits show up in both.
        savedDataVector = (Vector) dataVector.clone();
        createFilterMap();
        // Row -1 is TableModelEvent.HEADER_ROW, which tells listeners the structure may have
        // changed. That is why the name and type setters above are called with event firing turned
        // off.
        fireTableChanged(new TableModelEvent(this, -1));
    }

    /** Set the data, column names and column types. */
    public void setDataVector(Hashtable ht) {
        Vector names = extractVector(ht, COLNAMES);
        Vector types = extractVector(ht, COLTYPES);
        setDataVector(convertHashtableToVector(ht, names, types), names, types);
    }

    /**
     * Update the data.  This method differs from <code>setDataVector</code>
     * in that this does not changed existing column names and column types.
     * As well, the data being assigned here is used by reference.
     */
    public void updateDataVector(Vector newData) {
        if (newData != null) {
            dataVector = newData;
            savedDataVector = (Vector) dataVector.clone();
            createFilterMap();
            fireTableChanged(new TableModelEvent(
                this, 0, getRowCount() - 1, -1, TableModelEvent.INSERT));
        }
    }

    /**
     * Update the data.  This method differs from <code>setDataVector</code>
     * in that this does not changed existing column names and column types.
     */
    public void updateDataVector(Hashtable ht) {
        // With no structure yet, or with different column types, the whole model is replaced,
        // names and types included. Otherwise only the rows are swapped, and the existing names
        // are used to read the hashtable.
        if (columnNames.size() == 0 || columnTypes.size() == 0) {
            setDataVector(ht);
        } else {
            Vector localColTypes = extractVector(ht, COLTYPES);
            if (!localColTypes.equals(columnTypes)) {
                setDataVector(ht);
            } else {
                updateDataVector(convertHashtableToVector(ht, columnNames,
                    columnTypes));
            }
        }
    }

    public void setColumnNames(Vector newNames) {
        setColumnNames(newNames, true);
    }

    public void setColumnNames(Vector newNames, boolean fireEventIfChanged) {
        boolean bDifferent = false;
        // When the names match, the existing vector is kept, the new one is not stored, and no
        // event is fired.
        if (columnNames == null || newNames== null ||
            columnNames.size() != newNames.size()) {

            bDifferent = true;
        } else {
            for (int col=0; col<columnNames.size(); ++col) {
                String name = (String) columnNames.elementAt(col);
                if (!name.equals((String) newNames.elementAt(col))) {
                    bDifferent = true;
                    break;
                }
            }
        }
        if (bDifferent) {
            columnNames = newNames;
            if (fireEventIfChanged) {
                fireTableStructureChanged();
            }
        }
    }

    public void setColumnTypes(Vector newTypes) {
        setColumnTypes(newTypes, true);
    }

    public void setColumnTypes(Vector newTypes, boolean fireEventIfChanged) {
        boolean bDifferent = false;
        if (columnTypes == null || newTypes == null ||
            columnTypes.size() != newTypes.size()) {

            bDifferent = true;
        } else {
            for (int col=0; col<columnTypes.size(); ++col) {
                String type = (String) columnTypes.elementAt(col);
                if (!type.equals((String) newTypes.elementAt(col))) {
                    bDifferent = true;
                    break;
                }
            }
        }
        if (bDifferent) {
            columnTypes = newTypes;
            if (fireEventIfChanged) {
                fireTableStructureChanged();
            }
        }
    }

    /**
     * Insert a row at a position.
     */
    public void insertRow(Vector rowData, int row) {
        // A row can only be inserted before an existing visible row; appending goes through
        // addRow.
        if (row >= getActualRowCount()) {
            return;
        }
        if (rowData == null) {
            rowData = new Vector(getColumnCount());
        } else {
            // setSize pads with nulls or truncates, so each row holds exactly one slot per column.
            rowData.setSize(getColumnCount());
        }
        int modelIndex = getModelRowIndex(row);
        dataVector.insertElementAt(rowData, modelIndex);
        // Re-cloning makes the current order, sorted or not, the new order that an INDEX sort
        // restores.
        savedDataVector = (Vector) dataVector.clone();
        createFilterMap();
        fireTableChanged(new TableModelEvent(
            this, row, row, TableModelEvent.ALL_COLUMNS,
            TableModelEvent.INSERT));
    }

    public void addRow(Vector rowData) {
        if (rowData == null) {
            rowData = new Vector(getColumnCount());
        } else {
            rowData.setSize(getColumnCount());
        }
        dataVector.addElement(rowData);
        // Appending to both vectors keeps the restore order as it was, whereas insertRow replaces
        // it with the current order.
        savedDataVector.addElement(rowData);
        createFilterMap();
        fireTableChanged(new TableModelEvent(
            this, getRowCount() - 1, getRowCount() - 1,
            TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    /**
     * Add a row to the data based on the contents of a hashtable.
     */
    public void addRow(Hashtable ht) {
        if (ht == null) {
            return;
        }
        Vector newRow = new Vector(columnNames.size());
        String type, sDate;
        Object value;
        for (int col=0; col<columnNames.size(); ++col) {
            type = (String) columnTypes.elementAt(col);
            value = ht.get((String) columnNames.elementAt(col));
            // Checkbox columns always start unchecked, whatever the hashtable holds.
            if (type.equals(CHECKBOX)) {
                newRow.add(Boolean.FALSE);
            } else if (type.startsWith(CALENDAR)) {
                sDate = (String) value;
                if (sDate == null) {
                    newRow.add("");
                } else {
                    MilDenseTimestamp md=new MilDenseTimestamp(sDate);
                    // A timestamp that does not parse is kept as the raw string, so a calendar
                    // column can hold either Calendar or String values.
                    if (md.isValid()) {
                        newRow.add(md.toCalendar());
                    } else {
                        newRow.add(sDate);
                    }
                }
            } else {
                // Values that are not Strings become empty strings.
                if (value != null && value instanceof String) {
                    newRow.add((String) value);
                } else {
                    newRow.add("");
                }
            }
        }
        addRow(newRow);
    }

    public void moveRow(int src, int dst) {
        if (src >= getActualRowCount() || dst >= getActualRowCount()) {
            return;
        }
        int srcModelIndex = getModelRowIndex(src);
        int dstModelIndex = getModelRowIndex(dst);
        Vector vRow = (Vector) dataVector.elementAt(srcModelIndex);
        // Both indexes are taken before the removal, so the moved row ends up at model index dst.
        // Moving 1 to 3 in [A, B, C, D, E] gives [A, C, D, B, E].
        dataVector.removeElementAt(srcModelIndex);
        dataVector.insertElementAt(vRow, dstModelIndex);
        // Only the current order changes and the saved order is untouched. So isSorted reports
        // true afterwards, and an INDEX sort undoes the move.
        createFilterMap();
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Remove a row and update the filter data structures.
     */
    public void removeRow(int row) {
        if (row >= getActualRowCount()) {
            return;
        }
        int modelIndex = getModelRowIndex(row);
        Object obj = dataVector.elementAt(modelIndex);
        dataVector.removeElementAt(modelIndex);
        if (obj != null) {
            // removeElement matches by equals, and Vector equality compares contents, so the first
            // saved row with equal cells is the one dropped.
            savedDataVector.removeElement(obj);
        }
        createFilterMap();
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Returns the number of available rows.  The actual row count may
     * differ from that reported by <code>getRowCount</code> which
     * returns the number of rows as specified by a table view.
     */
    public int getActualRowCount() {
        if (filterMap != null) {
            // The filter map is up to date so ask it for the number of
            // filtered rows.  Note though that the map itself might have
            // extra un-used slots at the end.  We look for these and
            // return the number of valid indexes.
            int i;
            // Scans back over the -1 padding. For the map {0, 2, 4, -1, -1} the loop stops at i =
            // 3, which is the visible row count.
            for (i = filterMap.length; i > 0; --i) {
                if (filterMap[i - 1] != -1) {
                    break;
                }
            }
            return i;
        } else {
            return dataVector.size();
        }
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        return (column >= getColumnCount())
            ? null : (String) columnNames.elementAt(column);
    }

    public Vector getColumnNames() {
        // Returns the live vector; edits made through it reach the model without firing any event.
        return (columnNames != null) ? columnNames : null;
    }

    public void setColumnName(int column, String name) {
        if (column >= getColumnCount()) {
            return;
        }
        columnNames.setElementAt(name, column);
        fireTableStructureChanged();
    }

    public String getColumnType(int column) {
        return (column >= getColumnCount())
            ? null : (String) columnTypes.elementAt(column);
    }

    public Vector getColumnTypes() {
        return (columnTypes != null) ? columnTypes : null;
    }

    public void setColumnType(int column, String type) {
        if (column >= getColumnCount()) {
            return;
        }
        columnTypes.setElementAt(type, column);
        fireTableStructureChanged();
    }

    /**
     * Matches by type, not by name. The first column of that type wins, and -1 means none.
     */
    public int findColumn(String type) {
        for (int col=0; col<getColumnCount(); ++col) {
            if (type.equals((String) columnTypes.elementAt(col))) {
                return col;
            }
        }
        return -1;
    }

    public Class getColumnClass(int column) {
        String sColumnType = getColumnType(column);
        if (sColumnType != null) {
            // Checkbox columns report Boolean only when AppContext.isWebSkin() is true. Otherwise
            // their class comes from the value in the first row.
            if (AppContext.isWebSkin() && sColumnType.equals(miltablemodel.CHECKBOX)) {
                return Boolean.class;
            } else if (sColumnType.equals(AMOUNT)) {
                return money.class;
            } else if (sColumnType.startsWith(CALENDAR)) {
                return Calendar.class;
            } else if (sColumnType.equals(INDEX)) {
                return Number.class;
            }
        }
        // Falls back to the class of the value in view row 0. When that value is null, including
        // when there are no rows, the superclass decides.
        Object value = getValueAt(0, column);
        if (value != null) {
            return value.getClass();
        }
        return super.getColumnClass(column);
    }

    /**
     * Identifies whether a column is intended to be visible.
     */
    public boolean isColumnHidden(int columnIndex) {
        String sColumnType = getColumnType(columnIndex);
        // A type starting with an underscore marks a hidden column, which is why all the hidden
        // constants above begin with "_". A column index past the end has a null type and also
        // counts as hidden.
        return (sColumnType == null || sColumnType.startsWith("_"));
    }

    /**
     * Set a weight associated with a column type.
     */
    public void setColumnTypeWeight(String columnType, float weight) {
        if (columnType == null) {
            return;
        }
        columnWeightTable.put(columnType, new Float(weight));
    }

    /**
     * Retrieve the weight for a particular column type.  If there is no
     * weight, a default weight of 0.1 is returned.
     */
    public float getColumnTypeWeight(String columnType) {
        if (columnType == null) {
            return 0.1f;
        }
        Float weight = (Float) columnWeightTable.get(columnType);
        if (weight == null) {
            // Unknown types get 0.1, the same weight as CALENDAR, AMOUNT and LOCATION.
            weight = 0.1f;
        }
        return weight.floatValue();
    }

    /**
     * Contains hardcoded column weights for specific known types.
     */
    protected void initializeColumnWeightTable() {
        setColumnTypeWeight(CHECKBOX, 0.05f);
        setColumnTypeWeight(CALENDAR, 0.1f);
        setColumnTypeWeight(AMOUNT, 0.1f);
        setColumnTypeWeight(BARCODE, 0.25f);
        setColumnTypeWeight(TITLE, 0.5f);
        setColumnTypeWeight(LOCATION, 0.1f);
        setColumnTypeWeight(INDEX, 0.05f);
        setColumnTypeWeight(CALLNO, 0.2f);
    }

    /**
     * Return an array for use as the default column weights for views
     * created with this model.  Here, the width weights are set to
     * the weights associated with each column type, as set by
     * <code>setColumnTypeWeight</code>.  These <code>columnWeightTable</code>
     * entries may be modified as appropriate.
     */
    public float[] getDefaultColumnWeights() {
        // Columns with a null type keep the array's default weight of 0.
        int columnCnt = getColumnCount();
        float[] weights = new float[columnCnt];
        String sColumnType;
        for (int i=0; i<columnCnt; ++i) {
            sColumnType = getColumnType(i);
            if (sColumnType != null) {
                weights[i] = getColumnTypeWeight(sColumnType);
            }
        }
        return weights;
    }

    /**
     * Uses the BasicTableModel implementation when a column weight key is
     * set.  Otherwise the weight is looked up by column type, since column
     * names may not always be unique.
     */
    public float getColumnWeight(int modelIndex) {
        if (getColumnWeightKey() != null) {
            return super.getColumnWeight(modelIndex);
        }
        String sColumnType = getColumnType(modelIndex);
        return  (sColumnType != null) ? getColumnTypeWeight(sColumnType) : 0f;
    }


    /**
     * Always returns <code>false</code>.  This decision keeps all cells
     * from being editable.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Return the actual value.  The row is mapped through the current
     * filter to an index into the data.
     */
    public Object getActualValueAt(int tableRow, int column) {
        int row = tableRow;
        int modelIndex = getModelRowIndex(row);
        Object obj;
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for a -1 index from the filter
        // padding, a row past the data, or a column past a short row vector. All of these read as
        // null.
        try {
            obj = ((Vector) dataVector.elementAt(modelIndex)).elementAt(column);
        } catch (ArrayIndexOutOfBoundsException e) {
            obj = null;
        }
        return obj;
    }

    /**
     * This methods allows clients to obtain values of specific columns
     * according to their types - the <code>column</code> parameter here
     * is actually a column type, not a column index.
     * @param row the row index, which may differ from the model index.
     * @param type the type of data being requested from the row.
     * @return the value.
     */
    public Object getValueAt(int row, String type) {
        // The row is a view row and goes through the filter map.
        int column = findColumn(type);
        if (column < 0) {
            return null;
        }
        return getActualValueAt(row, column);
    }

    /**
     * This method assumes that row and column indeces are correct.
     */
    public void setValueAt(Object value, int row, String type) {
        setValueAtActualCell(value, row, findColumn(type));
    }

    public void setValueAtActualCell(Object value, int row, String type,
        boolean fireEvent) {

        setValueAtActualCell(value, row, findColumn(type), fireEvent);
    }

    public void setValueAtActualCell(Object value, int row, int column) {
        setValueAtActualCell(value, row, column, true);
    }

    public void setValueAtActualCell(Object value, int row, int column,
        boolean fireEvent) {

        // Rows at or past the visible count are ignored. The column is bounded by the row vector's
        // length, not by the column count.
        if (row >= getActualRowCount()) {
            return;
        }
        int modelIndex = getModelRowIndex(row);
        if (column >= ((Vector) dataVector.elementAt(modelIndex)).size()) {
            return;
        }
        ((Vector) dataVector.elementAt(modelIndex)).setElementAt(
            value, column);
        if (fireEvent) {
            fireTableChanged(new TableModelEvent(this, row, row, column));
        }
    }

    /**
     * When the hashtable stores a Vector, that same Vector is returned, so later changes to the
     * model's names or types act on that object. A null hashtable, a missing key or any other
     * value type yields a new empty vector.
     */
    private static Vector extractVector(Hashtable ht, String sKey) {
        Object obj;
        if (ht == null || (obj = ht.get(sKey)) == null) {
            return new Vector();
        }
        if (obj instanceof String) {
            // A '|'-separated list.
            return iiitok.split((String) obj, "|");
        } else if (obj instanceof Vector) {
            return (Vector) obj;
        } else {
            return new Vector();
        }
    }

    /**
     * Convert the data in a hashtable to a proper vector with each row
     * a vector with entries corresponding to columns.  When the hashtable
     * holds row entries instead of column data, the conversion is
     * delegated to <code>convertHashtableToRowVector</code>.
     * @param ht the hashtable, where the name of each key is a type which
     *  associated with a vector of data.  In other words, each key is a
     *  column and the data is stored vertically, and not horizontally per
     *  row and column.
     * @param names vector of names in column order.
     * @param types vector of strings corresponding to each names vector.
     * @return vector of vectors containing the data in each row.
     */
    private Vector convertHashtableToVector(Hashtable ht,
        Vector names, Vector types) {

        if (ht == null || names.size() == 0 || types.size() == 0) {
            return new Vector();
        }
        // ROW+0 is the key "row0", so row-wise data is recognised even without a ROWS entry.
        if (ht.containsKey(ROWS) || ht.containsKey(ROW+0)) {
            // The 'rows' key indicates that each entry is a separate
            // row vector, and not vectors of column data.
            return convertHashtableToRowVector(ht, names, types);
        }
        // Take the number of rows from the first column present in the
        // hashtable.
        String sName, sType;
        int nRows = -1;
        int row, col;
        // The first name found in the hashtable fixes the row count, and its value must be a
        // Vector.
        for (col=0; nRows<0 && col<names.size(); ++col) {
            if (ht.containsKey((String) names.elementAt(col))) {
                nRows = ((Vector) ht.get((String) names.elementAt(col))).size();
            }
        }
        // Allocate the resulting vector and populate with some number
        // of empty stub row vectors.
        if (nRows < 0) {
            nRows = 0;
        }
        Vector data = new Vector(nRows);
        for (row=0; row<nRows; ++row) {
            Vector vRow = new Vector(types.size());
            data.addElement(vRow);
        }
        // Finally, populate the stub row vectors.
        Vector columnData;
        for (col=0; col<names.size(); ++col) {
            sType = (String) types.elementAt(col);
            if (sType.equals(CHECKBOX)) {
                // Checkbox columns always start unchecked.
                for (row=0; row<data.size(); ++row) {
                    ((Vector) data.elementAt(row)).addElement(Boolean.FALSE);
                }
            } else {
                sName = (String) names.elementAt(col);
                if ((columnData = (Vector) ht.get(sName)) != null) {
                    if (sType.startsWith(CALENDAR)) {
                        Calendar cal;
                        for (row=0; row<columnData.size(); ++row) {
                            // A timestamp that does not convert is stored as an empty string, so
                            // the row still gets one entry for this column.
                            cal = datefield.milDenseTimeToCalendar(
                                (String) columnData.elementAt(row));
                            if (cal == null) {
                                ((Vector) data.elementAt(row)).addElement("");
                            } else {
                                ((Vector) data.elementAt(row)).addElement(cal);
                            }
                        }
                    } else {
                        for (row=0; row<columnData.size(); ++row) {
                            ((Vector) data.elementAt(row)).addElement(
                                columnData.elementAt(row));
                        }
                    }
                } else {
                    for (row=0; row<data.size(); ++row) {
                        ((Vector) data.elementAt(row)).addElement("");
                    }
                }
            }
        }
        return data;
    }

    /**
     * This alternative conversion method is used for data given as
     * row vectors.  Checkbox and calendar columns are converted; other
     * values are kept as they are.
     */
    private Vector convertHashtableToRowVector(Hashtable ht,
        Vector names, Vector types) {

        Vector vRow;
        Object obj;
        int nRows = -1;
        int row, col;
        Vector data;
        if (ht.containsKey(ROWS)) {
            // The ROWS value only sizes the initial capacity. The actual count comes from reading
            // "row0", "row1", ... until the first missing key.
            nRows = (new Integer((String) ht.get(ROWS))).intValue();
            data = new Vector(nRows);
        } else {
            data = new Vector();
        }
        for (row=0;
             (vRow = (Vector) ht.get(ROW+row)) != null;
             ++row) {
            // Row vectors from the hashtable are used by reference and padded or truncated to the
            // number of columns.
            vRow.setSize(names.size());
            data.addElement(vRow);
        }
        nRows = row;
        String sType;
        for (col=0; col<types.size(); ++col) {
            sType = (String) types.elementAt(col);
            if (sType.equals(CHECKBOX)) {
                Vector v;
                for (row=0; row<nRows; ++row) {
                    v = (Vector) data.elementAt(row);
                    // Only the exact string "true" checks the box; any other string leaves it
                    // unchecked.
                    if ("true".equals(v.elementAt(col))) {
                        v.setElementAt(Boolean.TRUE, col);
                    } else {
                        v.setElementAt(Boolean.FALSE, col);
                    }
                }
            } else if (sType.startsWith(CALENDAR)) {
                Vector v;
                for (row=0; row<nRows; ++row) {
                    v = (Vector) data.elementAt(row);
                    obj = v.elementAt(col);
                    if (obj == null) {
                        v.setElementAt("", col);
                    } else if (obj instanceof Calendar) {
                        v.setElementAt((Calendar) obj, col);
                    } else {
                        Calendar cal = datefield.milDenseTimeToCalendar(
                            (String) obj);
                        v.setElementAt(cal, col);
                    }
                }
            }
        }
        return data;
    }

    public int findRow(String colType, String value) {
        int col = findColumn(colType);
        if (col < 0) {
            return col;
        }
        Vector rowVector;
        // Searches the unfiltered data, so the result is a model index rather than a view row, and
        // rows hidden by the filter can match.
        for (int row=0; row<dataVector.size(); ++row) {
            rowVector = (Vector) dataVector.elementAt(row);
            if (value.equals(rowVector.elementAt(col))) {
                return row;
            }
        }
        return -1;
    }

    public boolean isSorted() {
        int i=0;
        // Returns true as soon as the current order differs from the saved order at any position.
        // Row vectors compare by contents.
        for (i=0; i < savedDataVector.size(); i++) {
            if ( !savedDataVector.elementAt(i).equals(
                dataVector.elementAt(i))){
                return true;
            }
        }
        return false;
    }

    public boolean sortModel(int column, boolean ascending) {
        if (dataVector.size() <= 0) {
            return false;
        }
        String colType = getColumnType(column);
        if (colType.equals(miltablemodel.INDEX)) {
            // Sorting on the index column restores the saved original order instead of comparing
            // values.
            dataVector = (Vector) savedDataVector.clone();
        } else {
            // Title and author columns sort by their hidden normalized columns when present. The
            // comparator is still chosen from the type of the requested column.
            if ((column==findColumn(miltablemodel.TITLE))
                 && findColumn(miltablemodel.NORMTITLE) > -1) {
                column = findColumn(miltablemodel.NORMTITLE);
            } else if ((column==findColumn(miltablemodel.AUTHOR))
                 && findColumn(miltablemodel.NORMAUTHOR) > -1) {
                column = findColumn(miltablemodel.NORMAUTHOR);
            }
            Comparator c = null;
            if (colType.startsWith(miltablemodel.CALENDAR)) {
                c = new RowDateComparator(column);
            } else if(colType.equals(miltablemodel.AMOUNT)) {
                c = new RowAmountComparator(column);
            } else if ( colType.equals(miltablemodel.COUNT)
                || colType.equals(miltablemodel.HOLDCNT)
                || colType.equals(miltablemodel.BOOKCNT)) {
                c = new RowNumberComparator(column);
            } else {
                c = new RowStringComparator(column);
            }
            if (ascending==false) {
                c = new ReverseComparator(c);
            }
            // Collections.sort is stable, so rows with equal keys keep their previous relative
            // order. Wrapping the comparator for descending order keeps that property, since equal
            // rows still compare as 0.
            Collections.sort(dataVector, c);
        }
        // The filter map holds model indexes that the sort has just moved, so it is rebuilt.
        createFilterMap();
        // After any sort the index column is renumbered 1, 2, 3, ... in view order, so it shows
        // positions rather than original row numbers.
        int indexCol = findColumn(miltablemodel.INDEX);
        if (indexCol >= 0) {
            int rowCount = getActualRowCount();
            for (int row=0; row<=rowCount; row++) {
                setValueAtActualCell(Integer.toString(row+1), row, indexCol);
            }
        }
        return true;
    }

    public static class ReverseComparator implements Comparator {
        private Comparator comparator;
        public ReverseComparator(Comparator c) {comparator = c;}
        public int compare(Object o1, Object o2) {
            return -comparator.compare(o1,o2);
        }
    }

    static class RowStringComparator implements Comparator {
        public int sortColumn;

        public RowStringComparator(int col) {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2) {
            Vector v1 = (Vector)o1;
            Vector v2 = (Vector)o2;
            int i = 0;
            // Cells are compared as text; a missing cell counts as an empty string.
            if (m_bCaseInsensitiveSort) {
                i = cellText(v1.elementAt(sortColumn)).compareToIgnoreCase(
                    cellText(v2.elementAt(sortColumn)));
            } else {
                i = cellText(v1.elementAt(sortColumn)).compareTo(
                    cellText(v2.elementAt(sortColumn)));
            }
            return i;
        }

        private static String cellText(Object o) {
            return (o == null) ? "" : o.toString();
        }
    }

    static class RowAmountComparator implements Comparator {
        public int sortColumn;

        public RowAmountComparator(int col) {               
            sortColumn = col;
        }

        public int compare(Object o1, Object o2) {
            Vector v1 = (Vector)o1;
            Vector v2 = (Vector)o2;
            // Amounts are compared after conversion with money.toLong, so the cells must be
            // Strings.
            long amt1 = money.toLong((String)v1.elementAt(sortColumn)); 
            long amt2 = money.toLong((String)v2.elementAt(sortColumn)); 
            return (int)(amt1-amt2);
        }
    }

    static class RowDateComparator implements Comparator {
        public int sortColumn;

        public RowDateComparator(int col) {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2) {
            Vector v1 = (Vector)o1;
            Vector v2 = (Vector)o2;
            Object date1 = v1.get(sortColumn);
            Object date2 = v2.get(sortColumn);
            // Anything that is not a Calendar, such as the empty string stored for a missing date,
            // counts as time 0. It therefore sorts before every real date in ascending order.
            long ts1 = (date1 instanceof Calendar) ?
                ((Calendar)date1).getTime().getTime() : 0;
            long ts2 = (date2 instanceof Calendar) ?
                ((Calendar)date2).getTime().getTime() : 0;
            if (ts1 > ts2) {
                return 1;
            } else if (ts1 == ts2) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    static class RowNumberComparator implements Comparator {
        /*
            Compares count columns numerically rather than as strings.
        */
        public int sortColumn;

        public RowNumberComparator(int col) {
            sortColumn = col;
        }

        public int compare(Object o1, Object o2) {
            Vector v1 = (Vector)o1;
            Vector v2 = (Vector)o2;
            // Cells must be decimal integer strings. Integer.parseInt throws NumberFormatException
            // otherwise, for example on an empty cell.
            int num1 = Integer.parseInt((String)v1.elementAt(sortColumn));
            int num2 = Integer.parseInt((String)v2.elementAt(sortColumn));
            return num1-num2;
        }
    }

    /**
     * Applies a filter to the table model.  This will cause the views
     * to be updated and their contents re-displayed to accomodate the
     * new filtered data.
     * @param filter the filter object.  Any previous filter is replaced.
     */
    public void filterModel(tablemodelfilter filter) {
        // Passing null removes the filter.
        modelFilter = filter;
        createFilterMap();
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Maps a view row to a model index. Without a filter this is the identity. With a filter, a
     * row past the end of the map is clamped to the last slot and a negative row maps to 0. A row
     * that falls in the padding yields -1.
     */
    private int getModelRowIndex(int row) {
        if (filterMap == null) {
            return row;
        }
        int len = filterMap.length;
        if (row > len - 1)
            return len - 1;
        else
            return (row >= 0) ? filterMap[row] : 0;
    }

    /**
     * Builds the view-to-model map from the current filter. Rows that pass are packed at the front
     * in data order, and the rest of the array is padded with -1. For example, 5 rows where rows
     * 0, 2 and 4 pass give {0, 2, 4, -1, -1}. With no filter, or with no rows, the map stays null
     * and view rows equal model rows.
     */
    private void createFilterMap() {
        filterMap = null;
        if (modelFilter == null) {
            return;
        }
        int totalRows = dataVector.size();
        if (totalRows == 0) {
            return;
        }
        int[] tmpMap = new int[totalRows];
        int currIndex = 0;
        for (int row=0; row<tmpMap.length; ++row) {
            if (modelFilter.isValidRow(
                this, (Vector) dataVector.elementAt(row))) {
                tmpMap[currIndex] = row;
                ++currIndex;
            }
        }
        for (; currIndex<tmpMap.length; ++currIndex) {
            tmpMap[currIndex] = -1;
        }
        filterMap = tmpMap;
    }

    /**
     * Creates and returns a PrintDoc wrapping a SimplePrintable with a
     * printed list of the current table data.
     * @param header a header vector.
     * @param data an array of row vectors printed before the table.
     * @return a <code>PrintDoc</code> object.
     */
    public PrintDoc createPrintDoc(Vector header, Vector[] data) {
        // The three extra slots hold the blank row, the empty row and the column header row that
        // follow the caller's rows.
        Vector[] va = new Vector[data.length + getActualRowCount() + 3];
        int i, offs = data.length;
        for (i=0; i<offs; i++) {
            va[i] = data[i];
        }
        // Add an empty row
        Vector v = new Vector();
        v.add("");
        va[offs++] = v;
        va[offs++] = new Vector();
        // One flag per column. Underscore-prefixed and checkbox columns are left out of the print.
        boolean[] hiddenColumns = new boolean[100];
        int cnt;
        for (i=0, cnt=getColumnCount(); i<cnt; i++) {
            hiddenColumns[i] = getColumnType(i).charAt(0) == '_' ||
                getColumnType(i).equals(miltablemodel.CHECKBOX);
        }
        Vector colHeader = new Vector();
        for (i=0, cnt=getColumnCount(); i<cnt; i++) {
            if (!hiddenColumns[i]) {
                String sColumnName = getColumnName(i);
                colHeader.add(sColumnName != null ? sColumnName : " ");
            }
        }
        va[offs++] = colHeader;
        for (i=0, cnt=getActualRowCount(); i<cnt; i++) {
            Vector vRow = new Vector();
            va[i + offs] = vRow;
            for (int col=0, n=getColumnCount(); col<n; col++) {
                if (!hiddenColumns[col]) {
                    Object o = getActualValueAt(i, col);
                    // Only String and Calendar values are printed, so a row can have fewer cells
                    // than the header.
                    if (o instanceof String) {
                        vRow.add((String) o);
                    } else if (o instanceof Calendar) {
                        vRow.add(datefield.format((Calendar) o, true));
                    }
                }
            }
        }
        return new PrintDoc(new SimplePrintable(header, va));
    }

    /**
     * Same as <code>createNarrowPrintDoc</code> without a footer.
     */
    public PrintDoc createNarrowPrintDoc(Vector header) {
        return createNarrowPrintDoc(header, null);
    }

    /**
     * The print document returned from here lists each row as a group of
     * "NAME: value" lines for the visible string and calendar columns.
     *
     * @param header vector of header strings
     * @param footer a vector of vectors of footer strings, may be null.
     */

    public PrintDoc createNarrowPrintDoc(Vector header, Vector[] footer) {
        // For each column, look for a string or calendar type column
        // that we don't have to ignore.
        String[] colNames = new String[getColumnCount()];
        Object obj;
        int i, cnt;
        for (i=0, cnt=getColumnCount(); i<cnt; i++) {
            // Whether a column prints is decided from the value in view row 0 only. Boolean
            // checkbox cells fail this test, so checkbox columns are skipped. Each printed line
            // reads like "TITLE: value".
            obj = getActualValueAt(0, i);
            // Only string or calendar columns are printed.
            if (!(obj instanceof String || obj instanceof Calendar)) {
                continue;
            }
            // The first character of the column type is not an underscore.
            if (getColumnType(i).charAt(0) != '_') {
                String s = getColumnName(i);
                colNames[i] = (s != null) ? s.toUpperCase() : "";
            }
        }
        StringBuffer buf = new StringBuffer();
        Vector[] data = new Vector[getActualRowCount()];
        for (i=0; i<getActualRowCount(); i++) {
            data[i] = new Vector();
            Object o;
            for (int col=0, n=getColumnCount(); col<n; col++) {
                if (colNames[col] != null) {
                    buf.setLength(0);
                    buf.append(colNames[col]);
                    buf.append(": ");
                    if ((o = getActualValueAt(i, col)) instanceof Calendar) {
                        buf.append(datefield.format((Calendar) o, true));
                    } else if (o != null) {
                        buf.append(o.toString());
                    } else {
                        buf.append("");
                    }
                    data[i].add(buf.toString());
                }
            }
        }
        return new PrintDoc(new SimplePrintable(header, data, footer));
    }

    /**
     * Same as <code>createWidePrintDoc</code> without a footer.
     */
    public PrintDoc createWidePrintDoc(Vector header) {
        return createWidePrintDoc(header, null);
    }

    /**
     * The print document suitable for a wide layout of data, with one
     * printed column per visible table column.
     *
     * @param header vector of header strings
     * @param footer a vector of vectors of footer strings, may be null.
     */
    public PrintDoc createWidePrintDoc(Vector header, Vector[] footer) {
        // Slot 0 holds the visible column names, and table row r goes to slot r + 1.
        Vector[] data = new Vector[getActualRowCount() + 1];
        boolean[] hiddenColumns = new boolean[100];
        int row, col, rowCnt, colCnt;
        int barcodeCol = findColumn(miltablemodel.BARCODE);
        Vector vColumns = new Vector();
        for (col=0; col<getColumnCount(); ++col) {
            if (getColumnType(col).equals(miltablemodel.CHECKBOX) ||
                getColumnType(col).charAt(0) == '_') {
                hiddenColumns[col] = true;
            } else {
                String sColumnName = getColumnName(col);
                if (sColumnName == null) {
                    sColumnName = " ";
                }
                if (col == barcodeCol) {
                    // Prefix the barcode column name with an escape character.
                    sColumnName = new String(new char[] {27}) + sColumnName;
                }
                vColumns.add(sColumnName);
            }
        }
        data[0] = vColumns;
        for (row=0,rowCnt=getActualRowCount(); row<rowCnt; ++row) {
            Vector vRow = new Vector();
            for (col=0,colCnt=getColumnCount(); col<colCnt; ++col) {
                if (hiddenColumns[col] == false) {
                    Object o = getActualValueAt(row, col);
                    if (o instanceof String) {
                        String s = (String) getActualValueAt(row, col);
                        vRow.add(s != null ? s : " ");
                    } else if (o instanceof Calendar) {
                        vRow.add(datefield.format((Calendar) o, true));
                    }
                }
            }
            data[row+1] = vRow;
        }
        return new PrintDoc(new SimplePrintable(header, data, footer));
    }

}
