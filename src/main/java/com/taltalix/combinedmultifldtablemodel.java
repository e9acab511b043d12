package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.core.PopModel;
import com.taltalix.text.FixField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 *	Data model for the combined multifield editor table. 
 **/
public class combinedmultifldtablemodel extends AbstractTableModel {

	/**
	 *	The maximum number of copies that may be specified. 
	 **/
	private static final int MAX_COPIES = 32767;

	/**
	 *	The minimum number of copies that may be specified. 
	 **/
	private static final String MINIMUM_COPIES = "1";

	/**
	 * List of location/fund codes associated with this data model. 
	 **/
	private List m_Rows = new ArrayList();

	/**
	 *	Array of column head labels. 
	 **/
	private String[] m_saColumnNames;

	/**
	 *	The column number at which the location labels are defined. 
	 **/
	private int m_nLocationColIndex = 0;

	/**
	 *	The column number at which the fund labels are defined. 
	 **/
	private int m_nFundColIndex = -1;

	/**
	 *	The column number at which the number of copies are defined. 
	 **/
	private int m_nCopiesColIndex = -1;

    /**
     *  The maximum number of rows allowable.  When there is no limit, 
     *  this value is set to zero.  
     *  This value is ignored if == 0.
     **/
    private int m_nMaxNumberOfRows = 0;


	/**
	 *	Constructs an instance of combinedmultifldtablemodel. 
 	 *	@param	locFld	the Fix field instance associated with the location 
 	 *					field; this value is used to determine the column head 
 	 *					label
 	 *	@param	hasFund		indicates whether the table displays fund column 
 	 *	@param	hasCopies	indicates whether the table displays # copies column
	 **/
	public combinedmultifldtablemodel(FixField locFld, boolean hasFund, boolean hasCopies) {
		int i = 0;
		int cnt = 1;
		if (hasFund) {
			cnt++;
		}
		if (hasCopies) {
			cnt++;
		}
		// Columns are always ordered location, fund, copies, with absent ones left out; with only
		// copies enabled, copies is column 1.
		m_saColumnNames = new String[cnt];
		m_saColumnNames[i++] = getColumnLabel(locFld);
		milstring ms = milstring.getInstance();
		if (hasFund) {
			m_nFundColIndex = i;
			m_saColumnNames[i++] = ms.getString("Fund");
		}
		if (hasCopies) {
			m_nCopiesColIndex = i;
			m_saColumnNames[i++] = ms.getString("# Copies");
		}
	}

    /**
     *  Constructs an instance of combinedmultifldtablemodel with 
     *  a maximum row limit. 
     *  @param  locFld  the Fix field instance associated with the location 
     *          field; this value is used to determine the column head label
     *  @param  hasFund     indicates whether the table displays fund column 
     *  @param  hasCopies   indicates whether the table displays # copies column 
     *  @param  maxRows     the maximum number of rows allowed 
     **/
    public combinedmultifldtablemodel(FixField locFld, boolean hasFund, boolean hasCopies, int maxRows) {
        // A maxRows of zero or less means no row limit.
        this(locFld, hasFund, hasCopies);
        m_nMaxNumberOfRows = maxRows;
    }

	/**
	 * 	Helper method - returns the label of the given fix field with the 
	 *	first letter capitalized and the rest in lower case. 
 	 *	@param	fld	the Fix field instance
	 **/
	private static String getColumnLabel(FixField fld) {
		// Example: "LOCATION" yields "Location"; a null field, null label or empty label yields
		// "<unknown>".
		String s = "<unknown>";
		if (fld != null) {
			String label = fld.getLabel();
			if (label != null) {
				int len = label.length();
				if (len == 1) {
					s = label.toUpperCase();
				}
				else if (len > 1) {
					StringBuffer buf = new StringBuffer(len);
					buf.append(label.substring(0, 1).toUpperCase());
					buf.append(label.substring(1).toLowerCase());
					s = buf.toString();
				}
			}
		}
		return s;
	}

	/**
	 * Returns the number of rows in this data model. 
	 **/
	public int getRowCount() {
		return m_Rows.size();	
	}

	/**
	 * Returns the number of columns in this data model. 
	 **/
	public int getColumnCount() {
		return m_saColumnNames.length;
	}

	/**
	 *	Returns the name of the specified column head. 
	 *	@param	col	the 0-based column index
	 **/
	public String getColumnName(int col) {
		return (-1 < col && col < m_saColumnNames.length) ? m_saColumnNames[col] : "";
	}

	/**
	 *	Returns whether the cell specified by the given row and column indices 
	 *	are editable. 
 	 *	@param	row		the 0-based row index
 	 *	@param	column	the 0-based column index
     *  @return <code>true</code> if cell is editable; <code>false</code> 
     *  otherwise 
	 **/
	public boolean isCellEditable(int row, int column) {
        // Rows out of range report editable.
        boolean editable = true;
        LocationFundPair loc = getLocationFundPairAt(row);
        if (loc != null) {
            if (isLocationColumn(column)) {
                editable = loc.m_bLocationEditable;
            }
            else if (isFundColumn(column)) {
                editable = loc.m_bFundEditable;
            }
            else if (isCopiesColumn(column)) {
                editable = loc.m_bCopiesEditable;
			}
        }
        return editable;
	}

	/**
	 *	Returns the cell value specified by the given row and column indices. 
 	 *	@param	row		the 0-based row index
 	 *	@param	col		the 0-based column index
 	 *	@return	the String value of the given cell
	 **/
	public Object getValueAt(int row, int col) {
		Object value = null;
		LocationFundPair loc = getLocationFundPairAt(row);
		if (loc != null) {
			if (isLocationColumn(col)) {
				value = loc.m_sLocation;
			}
			else if (isCopiesColumn(col)) {
				value = loc.m_sCopies;
			}
			else if (isFundColumn(col)) {
				value = loc.m_sFund;
			}
		}
		return value;
	}

    /**
     * Sets the cell at the specified row and column indices to the given 
     * value. 
     * @param value the new String value
     * @param row the 0-based row index
     * @param col the 0-based column index
     **/
    public void setValueAt(Object value, int row, int col) { 
        LocationFundPair loc = getLocationFundPairAt(row);
        if (loc == null) {
            return;
        }
        if (isLocationColumn(col)) {
            // Location and fund are always stored lower-cased; the value must be a String, or the
            // cast throws.
            loc.setLocation(((String) value).toLowerCase());
        }
        else if (isCopiesColumn(col)) {
            String sCopies = (String) value;
            // Zero is raised to the minimum before the total is checked, so a copies cell never
            // keeps "0" through this path.
            if (sCopies.equals("0")) {
                sCopies = MINIMUM_COPIES;
            }
            loc.setCopies(verifyCopies(row, sCopies));
         }
        else if (isFundColumn(col)) {
            loc.setFund(((String) value).toLowerCase());
        }
        // Only this row is repainted; changes to the row count use tableChanged() instead.
        fireTableRowsUpdated(row, row);
    }

	/**
	 *	Limits a whole number of copies for the given row so that the total 
	 *	over all rows does not exceed the maximum; percentage and decimal 
	 *	values are returned unchanged. 
	 **/
	private String verifyCopies(int nRow, String sCopies) {
		// Values with '%' or '.' bypass the cap, so percentage and decimal entries are never
		// limited here.
		if (sCopies.indexOf('%') > -1 || sCopies.indexOf('.') > -1) {
			return sCopies;
		}
		int nCopies = 0;
		// An empty entry stays 0 and is returned as is; text that does not parse becomes -1, which
		// is then replaced by all remaining copies.
		if (sCopies.length() > 0) {
		try {
				nCopies = Integer.parseInt(sCopies);
			}
			catch (NumberFormatException nfex) {
				nCopies = -1;
			}
		}
		int nTotal = 0;
		String s;
		int cnt = getRowCount();
		for (int i = 0; i < cnt; i++) {
			// Rows whose copies do not parse as an integer, such as percentages or empty cells,
			// add nothing to the total.
			if (i != nRow) {
				if ((s = getCopiesAt(i)) != null) {
					try {
						nTotal += Integer.parseInt(s);
					}
					catch (NumberFormatException nfex) {
					}
				}
			}
		}
		// Example: other rows hold 32000 copies and "1000" is entered, so 767 are available and
		// "767" is returned instead.
		int nAvailable = MAX_COPIES - nTotal;
		// When the other rows already exceed the maximum, the row falls back to the minimum of one
		// copy.
		if (nAvailable < 0) {
			System.err.println("can't have " + nAvailable + " copies");
			return MINIMUM_COPIES;
		}
		return ((nCopies < 0) || (nCopies > nAvailable)) ? String.valueOf(nAvailable) : sCopies;
	}

	/**
	 * Returns the location column number. 
	 **/
	public int getLocationColumnIndex() {
		return m_nLocationColIndex;
	}

	/**
	 * Returns the fund column number; -1 if the fund column is disabled. 
	 **/
	public int getFundColumnIndex() {
		return m_nFundColIndex;
	}

	/**
	 * Returns the number of copies column number; -1 if the number of 
	 * copies column is disabled. 
	 **/
	public int getCopiesColumnIndex() {
		return m_nCopiesColIndex;
	}

	/**
	 * Returns whether the given column is the location column. 
	 **/
	public boolean isLocationColumn(int col) {
		return col == m_nLocationColIndex;
	}

	/**
	 * Returns whether the given column is the fund column. 
	 **/
	public boolean isFundColumn(int col) {
		// The range check keeps -1 from matching the -1 index of a disabled fund column.
		return col > -1 && col == m_nFundColIndex;
	}

	/**
	 * Returns whether the given column is the copies column. 
	 **/
	public boolean isCopiesColumn(int col) {
		// The range check keeps -1 from matching the -1 index of a disabled copies column.
		return col > -1 && col == m_nCopiesColIndex;
	}

	/**
	 * Returns whether this table model displays the fund column. 
	 **/
	public boolean hasFund() {
		return m_nFundColIndex > -1;
	}

	/**
	 * Returns whether this table model displays the copies column.
	 **/
	public boolean hasCopies() {
		return m_nCopiesColIndex > -1;
	}

	/**
	 * Returns the data for this table model. 
	 **/
	public List getData() {
		// Changes made through this list fire no table events.
		return m_Rows;
	}

	/**
	 * Sets the data model for this table model. 
	 **/
	public void setData(List data) {
		// The given list itself is kept, not a copy; its elements must be LocationFundPair
		// instances, or the row lookups throw ClassCastException.
		m_Rows = (data != null) ? data : new ArrayList();
		tableChanged(); 
	}

	/**
	 * Returns the object specified by the given row index. 
	 **/
	private LocationFundPair getLocationFundPairAt(int row) {
		// Out-of-range rows yield null, so callers treat them as absent rather than failing.
		return ((-1 < row) && (row < m_Rows.size())) ? (LocationFundPair) m_Rows.get(row) : null;
	}

	/**
	 * Returns the location of the given row; null if there is no such row. 
	 **/
	public String getLocationAt(int row) {
		LocationFundPair pair = getLocationFundPairAt(row);
		return (pair != null) ? pair.m_sLocation : null;	
	}

	/**
	 * Returns the fund of the given row; null if there is no such row. 
	 **/
	public String getFundAt(int row) {
		LocationFundPair pair = getLocationFundPairAt(row);
		return (pair != null) ? pair.m_sFund : null;	
	}

	/**
	 *	Returns a non localized String representation of the number of copies 
	 * 	for the given row. 
	 *	@param	row	the row index
	 **/
	public String getCopiesAt(int row) {
		LocationFundPair pair = getLocationFundPairAt(row);
		return (pair != null) ? pair.m_sCopies : null;	
	}

	/**
	*	Returns the max value, an integer, for the given row that can be 
	* 	given the # of copies locations restriction.
	* <p>
	*	In other words, the total number of copies x for all data rows must 
	* 	not exceed the value 32767. When percentages are entered, 100 is 
	*	returned.
	*	@param	row	the row index
	**/
	public int getMaxCopiesAt(int row) {
		if (row < 0) {
            return 0; 
        }
        // The percentage notation is taken from the first row alone.
        if (isPercentageDataEntered()) {
            return 100;
        }
        int max = MAX_COPIES;
        try {
            // Example: total 100 with this row at 30 gives 32767 - 70 = 32697. An empty or missing
            // row makes parseInt throw, leaving the full maximum.
            int total = Integer.parseInt(getTotalCopies());
            int rowCopies = Integer.parseInt(getCopiesAt(row));
            max = MAX_COPIES - (total - rowCopies);
        }
        catch (NumberFormatException e) {
            System.err.println(e.getMessage());
        }
        return max; 
	}

	/**
	 *	Sets whether the cell specified by the given row and column indices 
	 * 	is editable. Passing a -1 causes the entire range to be set. 
 	 *	@param	row			the 0-based row index
 	 *	@param	column		the 0-based column index
 	 *	@param	editable	if true the cell is set to be editable
	 **/
	public void setCellEditable(int row, int column, boolean editable) {
		// A row of -1 repeats the call for every row; the lookup below then finds no pair for -1
		// and does nothing more.
		if (row < 0) {
			int cnt = getRowCount();
			for (int i = 0; i < cnt; i++) {
				setCellEditable(i, column, editable);
			}
		}
		// A column of -1 repeats the call for every column of the same row, so -1 for both reaches
		// every cell.
		if (column < 0) {
			int cnt = getColumnCount();
			for (int i = 0; i < cnt; i++) {
				setCellEditable(row, i, editable);
			}
		}
        LocationFundPair loc = getLocationFundPairAt(row);
        if (loc != null) {
            if (isLocationColumn(column)) {
                loc.m_bLocationEditable = editable;
            }
            else if (isFundColumn(column)) {
                loc.m_bFundEditable = editable;
            }
            else if (isCopiesColumn(column)) {
                loc.m_bCopiesEditable = editable;
            }
        }
	}

	/**
	 *	Returns true if more than one location has been entered. Two locations 
	 * 	are considered to be different if and only if their string 
	 * 	representations (i.e. their fix text values) are not equal. 
	 *	@return	true if a filled row has a location other than the first row's
	 **/
	public boolean isMultiLocation() {
		int nRows = getRowCount();
		if (nRows > 0) {
			// Row 0 is the reference even when it is incomplete; only filled later rows are
			// compared. The setters never store null, so trim() is always possible.
			String sLocation = getLocationAt(0).trim();
			for (int row = 1; row < nRows; row++) {
				if (isRowFilled(row)) {
					if (! sLocation.equals(getLocationAt(row).trim())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	*	Returns true if more than one fund has been entered. Two funds 
	* 	are considered to be different if and only if their string 
	* 	representations (i.e. their fix text values) are not equal. 
	**/
	public boolean isMultiFund() {
		if (hasFund()) {
			int nRows = getRowCount();
			if (nRows > 0) {
				String sFund = getFundAt(0).trim();
				for (int row = 1; row < nRows; row++) {
					if (isRowFilled(row)) {
						if (! sFund.equals(getFundAt(row).trim())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	* 	Returns true if a location exists for the given data row, and, in 
	*	addition when applicable, a fund and number of copies must also exist. 
	*	It does not check for validity of values, i.e. locations associated 
	*	with funds or number of copies. 
	*	@param	row	the 0-based row index
	*	@return	true if the specified row does not have incomplete fund and 
	* 			copies data
	**/
	public boolean isRowFilled(int row) {
		LocationFundPair pair = getLocationFundPairAt(row);
        if (pair == null) { return false; }
		String sLocation = pair.m_sLocation;
		if ((sLocation == null) || (sLocation.length() == 0))  {
			return false;
		}
		if (hasFund()) {
			String sFund = pair.m_sFund;
			if ((sFund == null) || (sFund.length() == 0))  {
				return false;
			}
		}
		if (hasCopies()) {
			String sCopies = pair.m_sCopies;
			if ((sCopies == null) || (sCopies.length() == 0))  {
				return false;
			}
		}
		return true;
	}

	/**
	 *	Returns true if the given string matches one of the Fix text values 
 	 *	in the valid list of codes; otherwise, false. 
	 **/
	public boolean isValidEntry(String sValue, EditTable.Cell cell, FieldSpec.Fix spec) {
		PopModel model = fixcodes.getInstance().getModel(spec);
		if (model == null) { return false; }
		// sValue must not be null.
		sValue = sValue.trim();
		if (sValue.length() == 0) { return false; }
		// Matches "none" in any case without consulting the code list.
		if (sValue.equalsIgnoreCase("none ".trim())) { return true; }
		Iterator i = model.codes().iterator();
		while (i.hasNext()) {
			String sCode = (String) i.next();
			// Comparison ignores case and surrounding spaces; setValueAt lower-cases location and
			// fund, so the stored text is the matched code in lower case.
			if (sCode.trim().equalsIgnoreCase(sValue)) {
				// fix the case
				setValueAt(sCode, cell.row, cell.column);
				return true;
			}
		}
		return false;
	}

    /**
     *  Helper method - checks whether the # of copies data entered thus 
     * 	far are percentage values. 
     **/
    public boolean isPercentageDataEntered() {
        int nRows = getRowCount(); 
        if (nRows == 0) {
            return false;
        }
		// The first row alone decides whether the table is in percentage mode.
		LocationFundPair pair = getLocationFundPairAt(0);
        return pair.hasPercentage();
    }

	/**
	 *	Like isPercentageDataEntered(), but for the first row the given 
	 *	percentage flag is returned instead. 
	 **/
	public boolean isPercentageDataEntered(int nRow, boolean hasPercentage) {
        int nRows = getRowCount(); 
        // Used when the first row's copies are being changed and the new notation is not stored
        // yet.
        if (nRow == 0) {
            return hasPercentage;
        }
        if (nRows == 0) {
            return false;
        }
		LocationFundPair pair = getLocationFundPairAt(0);
        return pair.hasPercentage();
	}

	/**
	*	Attempts to fix an invalid row due to incomplete field data.
	*	@param row - The row to fix. 
	*	@return -1 as success, otherwise the number of the row with invalid data.
	**/
	public int fixInvalidRow(int row) {
        LocationFundPair pair = getLocationFundPairAt(row);
        if (pair == null) { return -1; }
        boolean filled = true;
        String sLocation = pair.m_sLocation;
        if ((sLocation == null) || (sLocation.length() == 0))  {
            filled = false;
        }
        if (hasFund()) {
            String sFund = pair.m_sFund;
            if ((sFund == null) || (sFund.length() == 0))  {
                // Location present, fund empty: the fund is filled with "none " so the row can
                // count as filled.
                if (filled) {
                    // add a fund to complete this row
                    setValueAt("none ", row, m_nFundColIndex);
                }
            }
            else {
                // Fund present, location empty: the location is filled with "none ". When both are
                // empty nothing is added and the row number is returned.
                if (! filled) {
                    // add a location to complete this row
                    setValueAt("none ", row, m_nLocationColIndex);
                    filled = true;
                }
            }
        }
		// Even a completed row fails when its copies notation differs from the first row.
		if (filled && validRow(row)) {
			return -1;
		}
		return row;
	}

	/**
	*	Returns true if the given data row is filled and, when the copies 
	*	column is displayed, its number of copies uses the same notation 
	*	(percentage or not) as the first row. 
	*	@param	row	the 0-based row index
	*	@return	true if the specified row is complete and consistent
	**/
	public boolean validRow(int row) {
        boolean valid = isRowFilled(row);
        if (valid) {
            if (hasCopies()) {
                String sCopies = getCopiesAt(row);
                boolean usePercentage = isPercentageDataEntered();
                boolean hasPercentage = sCopies.indexOf('%') > -1;
                // True exactly when this row and the first row agree on percentage notation.
                valid =  (usePercentage && hasPercentage) || (!usePercentage && !hasPercentage);
            }
        }
        return valid;
	}

	/**
	 *	Adds the given values as a new table row to this model and updates 
	 * 	the table. 
	 *	@param	sLocation	the location string
	 *	@param	sFund	the fund string
	 *	@param	sCopies	the number of copies string
	 **/
	public void addLocation(String sLocation, String sFund, String sCopies) {
		LocationFundPair newPair = new LocationFundPair(sLocation, sFund, sCopies);
		m_Rows.add(newPair);
		tableChanged();
	}

	/**
	 * Removes the specified row from this model and updates the table. 
	 **/
	public void removeLocation(int row) {
		if (-1 < row && row < getRowCount()) {
			m_Rows.remove(row);
			tableChanged();
		}	
	}

	/**
	 * Removes all rows from this model and updates the table. 
	 **/
	public void removeAllLocations() {
		m_Rows.clear();
		tableChanged();
	}

	/**
	 * Removes the last row of data from this model; does not update table. 
	 **/
	public void removeLastEmptyLocation() {
		int nRows = getRowCount();
		if (nRows > 0) {
			// The last row is removed whether or not it is empty, and no event is fired, so the
			// caller must refresh the table.
			m_Rows.remove(nRows-1);
		}
	}

	/**
	 *	Removes the last row in this data model and then updates the table. 
	 **/
	public void removeLastRow() {
		int nLastRow = getRowCount();
		if (nLastRow > 0) {
			m_Rows.remove(nLastRow-1);
		}
		tableChanged();
	}

	/**
	 *	Removes all incomplete rows from the list model. 
	 **/
	public void removeIncompleteRows() {
		int nRows = m_Rows.size();
		// Walking backwards keeps indexes not yet visited unchanged after each removal.
		for (int i = nRows - 1; i >= 0; i--) {
			if (! isRowFilled(i)) {
				m_Rows.remove(i);
			}
		}
		tableChanged();
	}

    /**
     *  Adds the specified row to the data model, unless the maximum 
     *  number of rows has been reached. 
     **/
    public void addRow(String sLocation, String sFund, int nCopies) {
        if (m_nMaxNumberOfRows > 0) {
            // Example: with a limit of 3 and 3 rows, the new row is dropped silently.
            if (getRowCount() + 1 > m_nMaxNumberOfRows) {
                return;
            }
            if (m_Rows == null) {
                m_Rows = new ArrayList();
            }
            m_Rows.add(new LocationFundPair(sLocation, sFund, "" + nCopies));
            tableChanged();
        }
        else {
            if (m_Rows == null) {
                m_Rows = new ArrayList();
            }
            m_Rows.add(new LocationFundPair(sLocation, sFund, "" + nCopies));
            tableChanged();
        }
    }

    /**
     *  Adds a row to the data model. 
     **/
    public void addRow() {
        if (m_nMaxNumberOfRows > 0) {
            if (getRowCount() + 1 > m_nMaxNumberOfRows) {
                return;
            }
            if (m_Rows != null) {
                if (hasCopies()) {
                    // A new row with the copies column starts at one copy; location and fund stay
                    // empty, so the row is not filled.
                    m_Rows.add(new LocationFundPair("", "", "1"));
                }
                else {
                    m_Rows.add(new LocationFundPair("", "", ""));
                }
            }
            else {
                m_Rows = new ArrayList();
                if (hasCopies()) {
                    m_Rows.add(new LocationFundPair("", "", "1"));
                }
                else {
                    m_Rows.add(new LocationFundPair("", "", ""));
                }
            }
            tableChanged();
        }
        else {
            if (m_Rows != null) {
                if (hasCopies()) {
                    m_Rows.add(new LocationFundPair("", "", "1"));
                }
                else {
                    m_Rows.add(new LocationFundPair("", "", ""));
                }
            }
            else {
                m_Rows = new ArrayList();
                if (hasCopies()) {
                    m_Rows.add(new LocationFundPair("", "", "1"));
                }
                else {
                    m_Rows.add(new LocationFundPair("", "", ""));
                }
            }
            tableChanged();
        }
    }

	/**
	 * Adds a row to the data model for the specified location. 
	 **/
	public void addSameLocation(String sLocation) {
		if (m_Rows != null) {
			// The copies default to "1" even when the copies column is not shown.
			m_Rows.add(new LocationFundPair(sLocation, "", "1"));
		}
		else {
			m_Rows = new ArrayList();
			m_Rows.add(new LocationFundPair(sLocation, "", "1"));
		}
		tableChanged();
	}

    /**
     *  Returns the number of total copies of all locations.  
     **/
    public String getTotalCopies() {
        int nCopies = 0; 
		// In percentage mode the total is always "1", whatever the rows hold.
		if (isPercentageDataEntered()) {
			nCopies = 1;
		}
		else {
			for (Iterator i = m_Rows.iterator(); i.hasNext(); ) {
				String sCopies = ((LocationFundPair) i.next()).m_sCopies;
				// Entries that do not parse, including empty ones, are skipped after logging.
				if (sCopies.indexOf('%') < 0) {
					try {
						nCopies += Integer.parseInt(sCopies);
					}
					catch (NumberFormatException nfex) {
						System.err.println(nfex.getMessage());
					}
				}
				else {
					// we shouldn't get here - either each data value starts with % 
                    // or it doesn't
					System.out.println("BAD DATA we shoudn't be here in combinedmultifldtablemodel");
					nCopies = 1;
				}
			}
		}
        return String.valueOf(nCopies);
    }

	/**
	 *	Helper method - fires an event to cause the instantiating table to 
	 * 	update itself. 
	 **/
	public void tableChanged() {
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 *	Convenience method - returns whether the last row is filled. 
	 **/
	public boolean isLastRowFilled() {
		// With no rows this asks for row -1 and returns false.
		return isRowFilled(getRowCount()-1);
	}

    /**
     *  Checks that the given code is valid for the given type: it must be 
     *  the "none" code or one of the type's codes.
     **/
    public boolean validDataEntered(String currCode, String type) {
        if (currCode == null) { return false; }
        PopModel model = fixcodes.getInstance().getModel(type);
        if (model == null) { return false; }
        // Here only "none" ignores case; other codes must match exactly, and currCode itself is
        // not trimmed.
        if (currCode.equalsIgnoreCase("none ".trim())) {
            return true;
        }
        Iterator i = model.codes().iterator();
        while (i.hasNext()) {
            String sCode = ((String) i.next()).trim();
            if (sCode.equals(currCode)) {
                return true;
            }
        }
        return false;
    }

	/**
    *  Internal object that encapsulates the data to be associated with 
    *  a multifield combined material location.
    **/
    private static class LocationFundPair {

		/**
		 *	Location associated with this location/fund pair.
		 **/
		private String	m_sLocation;

		/**
		 *	Flag indicating if the location column is editable; default true
		 **/
		private boolean m_bLocationEditable = true; 

		/**
		 *	Fund associated with this location/fund pair.
		 **/
		private String	m_sFund;

		/**
		 *	Flag indicating if the fund column is editable; default true
		 **/
		private boolean m_bFundEditable = true; 

		/**
		 *	Number of copies associated with this location/fund pair.
		 **/
		private String 	m_sCopies;

		/**
		 *	Flag indicating if the copies column is editable; default true
		 **/
		private boolean m_bCopiesEditable = true; 

        /**
         * 	Constructs an instance of LocationFundPair whose properties are 
	     *	initialized to the following: the location is empty, the fund is 
		 *	empty, and the number of copies is zero.
		 **/
        private LocationFundPair() {
           // Unlike addRow(), this default starts at "0" copies.
           this("", "", "0");
        }

        /**
         *  Constructs an instance of LocationFundPair whose properties are 
         *  initialized to the following: the specified location, the fund is 
		 *	empty, and the number of copies is zero.
		 **/
        private LocationFundPair(String sLocation) {
            this(sLocation, "", "0");
        }

        /**
         * 	Constructs an instance of LocationFundPair whose properties are 
		 *	initialized to the given values. 
         **/
        private LocationFundPair(String sLocation, String sFund, String sCopies) {
            setLocation(sLocation);
            setFund(sFund);
            setCopies(sCopies);
        }

        /**
         *  Sets the location of this object to the given value. If the 
         *  value is null, then an empty string is assigned. 
         **/
        private void setLocation(String sLocation) {
            m_sLocation = (sLocation != null) ? sLocation : "";
        }

        /**
         *  Sets the fund of this object to the given value. If the 
         *  value is null, then an empty string is assigned. 
         **/
        private void setFund(String sFund) {
            m_sFund = (sFund != null) ? sFund : "";
        }

        /**
         *  Sets the number of copies of this object to the given value. If the 
         *  value is null, then an empty string is assigned. 
         **/
        private void setCopies(String sCopies) {
            m_sCopies = (sCopies != null) ? sCopies : "";
			// Only a leading '%' marks a percentage; "%25" becomes "%25.0", while "%" alone or
			// "%abc" cannot be parsed and becomes "0".
			if (m_sCopies.indexOf('%') == 0) {
				// normalize an entry such as '%25' to '%25.0'
				handlePercentageValue(m_sCopies.substring(1));	
			}
        }

		/**
		 *	Helper method - turns the given string into a valid double number,
		 * 	which is then prefixed by the % symbol, and saves the 
		 * 	value converted. If the value cannot be converted, the result is 
		 * 	the string "0". 
		 **/
		private void handlePercentageValue(String sValue) {
			try {
				// The value is re-rendered through Double, so "%25" gains ".0".
				m_sCopies = "%" + String.valueOf(Double.parseDouble(sValue));
			}
			catch (NumberFormatException nfex) {
				m_sCopies = "0";
			}
		}

		/**
		 *	Returns whether the number of copies uses the percentage notation. 
		 **/
		protected boolean hasPercentage() {
			if (m_sCopies != null && m_sCopies.length() != 0) {
				return m_sCopies.indexOf('%') == 0;
			}
			return false;
		}

		/**
		 *	Returns the percentage value following the % symbol; 0 if none. 
		 **/
		private float getPercentValue() {
			if (m_sCopies != null && m_sCopies.length() >= 2) {
				try {
					return Float.parseFloat(m_sCopies.substring(1));
				}
				catch (NumberFormatException nfex) {
				}
			}
			return 0;
		}

		/**
		 *	Returns the number of copies as an integer; 0 if not a number. 
		 **/
		private int getIntValue() {
			if (m_sCopies != null && m_sCopies.length() >= 1) {
				try {
					return Integer.parseInt(m_sCopies);
				}
				catch (NumberFormatException nfex) {
				}
			}
			return 0;
		}

		/**
		 *	Adds the number of copies of the given pair to this one. 
		 **/
		protected void add(LocationFundPair Pair) {
			// Mixed notations are only logged; the sum then follows this pair's notation.
			if (hasPercentage() != Pair.hasPercentage()) {
				// how did we get here?
				System.err.println("How did i get here in combinedmultifldeditor.LocationFundPair.add?");
			}
			if (hasPercentage()) {
				float newValue = getPercentValue() + Pair.getPercentValue();
				// setCopies("%") stores "0", so a zero percentage sum is kept as the plain number
				// 0.
				if (newValue == 0) {
					setCopies("%");
				}
				else {
					// Example: "%25.0" plus "%12.5" gives 37.5, stored as "%37.5".
					setCopies("%" + Float.toString(newValue));
				}
			}
			else {
				int newValue = getIntValue() + Pair.getIntValue();
				setCopies(Integer.toString(newValue));
			}
		}

		/**
		 *	Merges the given pair into this one if both have the same location, 
		 *	fund and copies notation. 
		 *	@return	true if the pair was merged
		 **/
		protected boolean merge(LocationFundPair Pair) {
			if (Pair == null) { return false; }
			// Only pairs that both use, or both do not use, percentages are merged.
			if (Pair.hasPercentage() != hasPercentage()) { return false; }
			// must be same fund and location for merge to work
			if ((! m_sFund.equals(Pair.m_sFund)) || (! m_sLocation.equals(Pair.m_sLocation))) {
				return false;
			}
			add(Pair);
			return true;
		}

        /**
         *  Returns a String representation of this object. 
         **/
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("LocationFundPair[");
            buf.append("location = '");
            buf.append(m_sLocation);
            buf.append("',");
            buf.append("fund = '");
            buf.append(m_sFund);
            buf.append("',");
            buf.append("copies = '");
            buf.append(m_sCopies);
            buf.append("']");
            return buf.toString();
        }
    }
}
