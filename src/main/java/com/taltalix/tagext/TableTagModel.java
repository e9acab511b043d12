package com.taltalix.tagext;

/**
 * Model for the <code>TableTag</code>.  Holds the column headers, the column
 * header links and sort specs, the table data and its links, the sorted column,
 * the starting index, maximum rows per display page, the total number of rows
 * and the style sheet attributes.
 */
public class TableTagModel
{
	/**
	 * The field names match the property names that TableTag looks up, so the getters must keep
	 * these names.
	 */
	private String[] columnHeaders, columnHeaderLinks, columnHeaderSpecs;
	private Object[][] tableData;
	private String[][] tableDataLinks;
	/**
	 * A leading '-' means descending order. The remaining text must equal one of the
	 * columnHeaderSpecs entries for an arrow to show.
	 */
	private String sortedColumn;
	private int startIndex, maxRowsPerPage, totalNumOfRows;

	// style parameters
	private String offsetParam		= null;
	private String tableStyle		= null;		// table style
	private String headerStyle		= null;		// header style
	private String rowStyle			= null;		// row style
	/**
	 * rowStyles is indexed by the displayed row number and needs at least as many entries as rows
	 * shown. A null entry uses rowStyle.
	 */
	private String[] rowStyles		= null;		// row styles (multi-style support)
	/**
	 * These lists give per-column th and td class names. When they are null, TableTag builds
	 * header1.. and row1.. from the column count.
	 */
	private String[] headerElementsList	= null;
	private String[] rowElementsList	= null;
	private String pagerStyle	= null;

	// settor methods
	public void setColumnHeaders(String[] s) { columnHeaders = s; }
	public void setColumnHeaderLinks(String[] sa) { columnHeaderLinks = sa; }
	public void setColumnHeaderSpecs(String[] sa) { columnHeaderSpecs = sa; }
	public void setTableData(Object[][] o) { tableData = o; }
	public void setTableDataLinks(String[][] s) { tableDataLinks = s; }
	public void setSortedColumn(String s) { sortedColumn = s; }
	public void setStartIndex(int i) { startIndex = i; }
	public void setMaxRowsPerPage(int i) { maxRowsPerPage = i; }
	public void setTotalNumOfRows(int i) { totalNumOfRows = i; }
	public void setTableStyle(String s) { tableStyle = s; }
	public void setHeaderStyle(String s) { headerStyle = s; }
	public void setRowStyle(String s) { rowStyle = s; }
	public void setRowStyles(String[] s) { rowStyles = s; }
	public void setHeaderElementsList(String[] s) { headerElementsList = s; }
	public void setRowElementsList(String[] s) { rowElementsList = s; }
	public void setPagerStyle(String s) { pagerStyle = s; }


	// getter methods
	public String[] getColumnHeaders() { return columnHeaders; }
	public String[] getColumnHeaderLinks() { return columnHeaderLinks; }
	public String[] getColumnHeaderSpecs() { return columnHeaderSpecs; }
	public Object[][] getTableData() { return tableData; }
	public String[][] getTableDataLinks() { return tableDataLinks; }
	public String getSortedColumn() { return sortedColumn; }
	public int getStartIndex() { return startIndex; }
	public int getMaxRowsPerPage() { return maxRowsPerPage; }
	public int getTotalNumOfRows() { return totalNumOfRows; }
	public String getTableStyle() { return tableStyle; }
	public String getHeaderStyle() { return headerStyle; }
	public String getRowStyle() { return rowStyle; }
	public String[] getRowStyles() { return rowStyles; }
	public String[] getHeaderElementsList() { return headerElementsList; }
	public String[] getRowElementsList() { return rowElementsList; }
	public String getPagerStyle() { return pagerStyle; }

	/**
	 * A null table counts as 0 rows.
	 */
	public int getRowCount() {
		if (tableData == null)
			return 0;
		return tableData.length;
	} // method getRowCount

	/**
	 * Header length wins when headers exist. Otherwise the first row's width is used, so 3 headers
	 * with 5-wide rows give 3. TableTag uses this value as columnCount.
	 */
	public int getColumnCount() {
		if (columnHeaders != null)
			return columnHeaders.length;

		else if (tableData != null) {
			if (tableData.length == 0)
				return 0;

			// Only the first row is checked, so rows of unequal length are measured by row 0.
			if (tableData[0] == null)
				return 0;

			else
				return tableData[0].length;
		} //if
		return 0;
	} // method getColumnCount

} // class TableTagModel
