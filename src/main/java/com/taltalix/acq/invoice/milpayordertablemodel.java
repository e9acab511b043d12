package com.taltalix.acq.invoice;

import com.taltalix.BasicTableModel;
import com.taltalix.amountdata;
import com.taltalix.datefield;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.milprintable;
import com.taltalix.milstring;
import com.taltalix.util.MilDenseTimestamp;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Table model for the line items of an invoice. Column positions shift
 * depending on which optional columns (list price, tax, subscription dates,
 * usetax) are shown.
 */
public class milpayordertablemodel extends BasicTableModel
    implements iiieventlistener, milprintable {

  /**
   * Minimum number of rows, so an invoice with few or no lines still shows a full grid.
   */
  private static final int MIN_ROW_COUNT   = 20;
  /**
   * Blank rows always kept after the last line item once that exceeds the minimum.
   */
  private static final int MIN_EMPTY_ROWS  = 5;

  /**
   * Character widths for printed columns. padString fills to these widths but never truncates.
   */
  private static final int INDEX_PRINT_LEN     = 3;
  private static final int RECNUM_PRINT_LEN    = 15;
  private static final int TITLE_PRINT_LEN     = 25;
  private static final int COPIES_PRINT_LEN    = 7;
  private static final int PAID_AMOUNT_LEN     = 10;
  private static final int PRICE_PRINT_LEN     = 10;
  private static final int FUND_PRINT_LEN      = 7;

  public static milstring m_String =
    milstring.getInstance();

  private Invoice m_Invoice = null;

  private String m_sTaxType = "";

  /**
   * Default positions with every optional column shown. A hidden column keeps the index of the
   * next visible one, so any test against an optional column must check its show flag before
   * comparing indices.
   */
  private int m_nIndexColumn = 0;
  private int m_nRecColumn = 1;
  private int m_nTitleColumn = 2;
  private int m_nCopiesColumn = 3;
  private int m_nListPriceColumn = 4;
  private int m_nPaidColumn = 5;
  private int m_nTaxColumn = 6;
  private int m_nFundColumn = 7;
  private int m_nSubFromColumn = 8;
  private int m_nSubToColumn = 9;
  private int m_nNotesColumn = 10;
  private int m_nUsetaxColumn = 11;
  private int m_nNumColumns = 12;

  private boolean m_bShowTax = true;
  private boolean m_bShowListPrice = true;
  private boolean m_bShowUsetax = true;

  private boolean m_bEditable = true;

  private int m_NoteColumnMaxLength = 35;

  private boolean m_bShowSubscriptionColumns = true;
  private boolean m_bKeySubcriptionColumns = false;

  /**
   * Constructor.
   *
   */
  public milpayordertablemodel() {
    super();
  }

  /**
   * Constructor.
   * @param inv invoice
   */
  public milpayordertablemodel(Invoice inv) {
    super();
    setInvoice(inv);
  }

  /**
   *
   * @param bValue boolean
   */
  private void setShowUsetax(boolean bValue)
  {
    // Returning early on an unchanged value keeps the index shift from being applied twice.
    if(bValue == m_bShowUsetax) return;

    m_bShowUsetax = bValue;
    // Usetax is always the last column, so only its own index and the column count move.
    if(m_bShowUsetax)
    {
      m_nUsetaxColumn++;
      m_nNumColumns++;
    }
    else
    {
      m_nUsetaxColumn--;
      m_nNumColumns--;
    }

    fireTableStructureChanged();
  }

  /**
   *
   * @param b boolean
   */
  private void setShowTax(boolean b)
  {
    if(b == m_bShowTax) return;

    m_bShowTax = b;
    if(m_bShowTax)
    {
      m_nTaxColumn++;
      m_nFundColumn++;
      m_nSubFromColumn++;
      m_nSubToColumn++;
      m_nNotesColumn++;
      m_nUsetaxColumn++;

      m_nNumColumns++;
    }
    else
    {
      m_nTaxColumn--;
      m_nFundColumn--;
      m_nSubFromColumn--;
      m_nSubToColumn--;
      m_nNotesColumn--;
      m_nUsetaxColumn--;
      
      m_nNumColumns--;
    }
  }

  /**
   *
   * @param sType String
   */
  private void toggleUsetaxColumn(String sType)
  {
    System.out.println("toggling usetax type " + sType);
    // Any value other than "Some" hides the column. sType must not be null.
    setShowUsetax(sType.equalsIgnoreCase("Some"));
  }

  /**
   * Sets the invoice.
   * @param inv invoice
   */
  public void setInvoice(Invoice inv) {
    // Detach from the previous invoice first, so its events no longer reach this model.
    if(m_Invoice != null) {
      m_Invoice.removeiiieventlistener(this);
    }

    m_Invoice = inv;
    if(m_Invoice != null) {
      m_Invoice.addiiieventlistener(this);
      m_bShowSubscriptionColumns = m_Invoice.DisplaySubscriptionDates();
      m_bKeySubcriptionColumns = m_Invoice.KeySubscriptionDates();

      // Start again from the full layout before applying the hidden-column shifts. Otherwise each
      // call to setInvoice would shift the indices again.
      m_nIndexColumn = 0;
      m_nRecColumn = 1;
      m_nTitleColumn = 2;
      m_nCopiesColumn = 3;
      m_nListPriceColumn = 4;
      m_nPaidColumn = 5;
      m_nTaxColumn = 6;
      m_nFundColumn = 7;
      m_nSubFromColumn = 8;
      m_nSubToColumn = 9;
      m_nNotesColumn = 10;
      m_nUsetaxColumn = 11;
      m_nNumColumns = 12;

      // Example with all four optional columns hidden: 12-2-1-1-1 = 7 columns, which are index 0,
      // rec 1, title 2, copies 3, paid 4, fund 5, notes 6.
      if(!m_bShowSubscriptionColumns) {
        m_nSubFromColumn -= 2;
        m_nSubToColumn -= 2;
        m_nNotesColumn -= 2;
        m_nUsetaxColumn -= 2;
        m_nNumColumns -= 2;
      }

      m_bShowListPrice = m_Invoice.UseListPrice();
      if(!m_bShowListPrice)
      {
          m_nListPriceColumn--;
          m_nPaidColumn--;
          m_nTaxColumn--;
          m_nFundColumn--;
          m_nSubFromColumn--;
          m_nSubToColumn--;
          m_nNotesColumn--;
          m_nUsetaxColumn--;
          m_nNumColumns--;
      }

      // The tax column is hidden when the invoice is a US tax invoice or uses a dedicated fund.
      m_bShowTax = !(m_Invoice.isUsTax() ||
      m_Invoice.isDedicatedFund());
      if(!m_bShowTax)
      {
          m_nTaxColumn--;
          m_nFundColumn--;
          m_nSubFromColumn--;
          m_nSubToColumn--;
          m_nNotesColumn--;
          m_nUsetaxColumn--;
          m_nNumColumns--;
      }
      
      m_sTaxType = m_Invoice.getTaxType();
      // Only "Some", in any case, shows the usetax column.
      m_bShowUsetax = inv.getUsetaxType().equalsIgnoreCase("Some");
      if(!m_bShowUsetax)
      {
        m_nUsetaxColumn--;
        m_nNumColumns--;
      }

      this.fireTableStructureChanged();
    }
    
    // A null invoice leaves the column layout unchanged and only refreshes the data.
    fireTableDataChanged();
  }

  /**
   *
   * @param editable boolean
   */
  public void setEditable(boolean editable) {
    m_bEditable = editable;
  }

  /**
   *
   * @param bValue boolean
   */
  private void setShowListPrice(boolean bValue)
  {
      // Each call shifts every later index by one, so the layout stays consistent only when bValue
      // differs from the current setting.
      m_bShowListPrice = bValue;
      if(m_bShowListPrice)
      {
          m_nListPriceColumn++;
          m_nPaidColumn++;
          m_nTaxColumn++;
          m_nFundColumn++;
          m_nSubFromColumn++;
          m_nSubToColumn++;
          m_nNotesColumn++;
          m_nUsetaxColumn++;
          m_nNumColumns++;
      }
      else
      {
          m_nListPriceColumn--;
          m_nPaidColumn--;
          m_nTaxColumn--;
          m_nFundColumn--;
          m_nSubFromColumn--;
          m_nSubToColumn--;
          m_nNotesColumn--;
          m_nUsetaxColumn--;
          m_nNumColumns--;
      }
      this.fireTableStructureChanged();
  }

  /**
   * Returns number of filled lines.
   * @return number of filled lines
   */
  public int getNumFilledLines() {
    if(m_Invoice == null) {
      return 0;
    }

    return (m_Invoice.getNumLineItem());
  }

  /**
   * Returns column corresponding to the REC NUM field.
   * @return REC NUM column number
   */
  public int getRecNumColumn()
  {
	  return m_nRecColumn;
  }

  /**
   * Returns column corresponding to the TITLES field.
   * @return TITLES column number
   */
  public int getTitleColumn()
  {
	  return m_nTitleColumn;
  }

  /**
   * Returns column corresponding to the COPIES field.
   * @return COPIES column number
   */
  public int getCopiesColumn()
  {
	  return m_nCopiesColumn;
  }

  /**
   * Returns column corresponding to the LIST PRICE field.
   * @return LIST PRICE column number
   */
  public int getListPriceColumn()
  {
	  return m_nListPriceColumn;
  }

  /**
   * Returns column corresponding to the PAID field.
   * @return PAID column number
   */
  public int getPaidColumn()
  {
	  return m_nPaidColumn;
  }

  /**
   * Returns column corresponding to the TAX field.
   * @return TAX column number
   */
  public int getTaxColumn()
  {
	  return m_nTaxColumn;
  }

  /**
   * Returns column corresponding to the FUND field.
   * @return FUND column number
   */
  public int getFundColumn()
  {
	  return m_nFundColumn;
  }

  /**
   * Returns column corresponding to the SUBFROM field.
   * @return SUBFROM column number
   */
  public int getSubFromColumn()
  {
	  return m_nSubFromColumn;
  }

  /**
   * Returns column corresponding to the SUBTO field.
   * @return SUBTO column number
   */
  public int getSubToColumn()
  {
	  return m_nSubToColumn;
  }

  /**
   * Returns column corresponding to the NOTES field.
   * @return NOTES column number
   */
  public int getNotesColumn()
  {
	  return m_nNotesColumn;
  }

  /**
   * Returns column corresponding to the USETAX field.
   * @return USETAX column number
   */
  public int getUsetaxColumn()
  {
	  return m_nUsetaxColumn;
  }

  /**
   * Returns the maximum note length.
   * @return the maximum note length
   */
  public int getMaxNoteLength()
  {
	  return m_NoteColumnMaxLength;
  }

  /**
   * Gets the column weights to be used when sizing the JTable columns.
   * The weights are floats; the sum of the weights should be equal to 1.0
   * if there is a column with a 0.0 weight, the column width will not
   * exceed the initial setting of the preferred column width.
   * @param col the column for which to return information
   * @return the column weight
   */
  public float getColumnWeight(int col) {
      if (col == m_nIndexColumn)
	  {
		  return 0.035f; //index column
	  }
	  else if (col == getRecNumColumn())
	  {
		  return 0.1f; //rec num column
	  }
	  else if (col == getTitleColumn())
	  {
		  // When list price is hidden, the title column is 0.1 wider to take up the freed space.
		  if(m_bShowListPrice)
		  {
		  	return 0.225f; //title column
		  }

		  return 0.325f;
	  }
	  else if (col == getCopiesColumn())
	  {
		  return 0.07f; //copies column
	  }
	  else if (m_bShowListPrice && col == getListPriceColumn())
	  {
		  return 0.09f; //list price column
	  }
	  else if (col == getPaidColumn())
	  {
		  return 0.09f; //paid column
	  }
	  else if (m_bShowTax && col == getTaxColumn())
	  {
		  return 0.09f; //tax column
	  }
	  else if (col == getFundColumn())
	  {
		  return 0.165f; //fund column
	  }
	  else if (m_bShowSubscriptionColumns && col == getSubFromColumn())
	  {
		  return 0.1f; //sub from column
	  }
	  else if (m_bShowSubscriptionColumns && col == getSubToColumn())
	  {
		  return 0.1f; //sub to column
	  }
	  else if (col == getNotesColumn())
	  {
		  // When usetax is hidden, notes gains 0.04, which is exactly the usetax weight.
		  if(m_bShowUsetax)
		  {
		  	return 0.155f; //notes column
		  }

		  return 0.195f;
	  }
	  else if (m_bShowUsetax && col == getUsetaxColumn())
	  {
		  return 0.04f; //usetax column
	  }
	  else
	  {
		  return 0f;
	  }
  }

  /**
   * @param value value
   * @param rowIndex row
   * @param columnIndex column
   * @see com.taltalix.BasicTableModel#setValueAtActualCell(java.lang.Object, int, int)
   */
  public void setValueAtActualCell(Object value, int rowIndex,
                             int columnIndex) {
      // Writes to padding rows beyond the last line item are ignored.
      if (rowIndex >= getNumFilledLines()){
          System.err.println("value is being set in wrong order!");
          return;
      }

      InvoiceLine rowData = m_Invoice.getLineItemAt(rowIndex);

      if (rowData == null){
          System.err.println("value is being set in wrong order!");
          return;
      }

      // The value must already have the column's type: String for the record number and notes,
      // amountdata for amounts, Boolean for usetax. Index, title, copies and fund are never
      // written here.
      if (columnIndex == m_nRecColumn) {
          rowData.setOrderNumber((String)value);
      }
      else if (m_bShowListPrice && columnIndex == m_nListPriceColumn) {
          rowData.setListPrice((amountdata)value);
      }
      else if (columnIndex == m_nPaidColumn) {
          rowData.setPaidAmount((amountdata)value);
      }
      else if (m_bShowTax && columnIndex == m_nTaxColumn) {
          rowData.setTax((amountdata)value);
      }
      else if (m_bShowSubscriptionColumns && columnIndex == m_nSubFromColumn) {
          // The formatted date text is parsed to a Calendar and stored as its MilDenseTimestamp
          // string.
          Calendar cal = datefield.fmtStringToCalendar( (String)value );
          MilDenseTimestamp mils = new MilDenseTimestamp( cal );
          rowData.setSubFrom( mils.toString() );
      }
      else if (m_bShowSubscriptionColumns && columnIndex == m_nSubToColumn) {
          Calendar cal = datefield.fmtStringToCalendar( (String)value );
          MilDenseTimestamp mils = new MilDenseTimestamp( cal );
          rowData.setSubTo( mils.toString() );
      }
      else if (columnIndex == m_nNotesColumn) {
          rowData.setNotes((String)value);
      }
      else if (m_bShowUsetax && columnIndex == m_nUsetaxColumn) {
          rowData.setUsetax( (Boolean)value );
      }
  }

  /**
   * @param rowIndex row
   * @param columnIndex column
   * @return the value of the cell, or null if there is none
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getActualValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == m_nIndexColumn ){
          // Row numbers are 1-based and are shown on padding rows too, e.g. row 0 shows "1".
          return String.valueOf(rowIndex + 1);
      }else if (rowIndex >= getNumFilledLines()){
          return null;
      }


      InvoiceLine rowData = m_Invoice.getLineItemAt(rowIndex);

      if (rowData == null){
          System.out.println(">>> mpotb: null invoiceline: " + rowIndex  + " " + columnIndex);
          return null;
      }

      if (columnIndex == m_nRecColumn){
          return rowData.getOrderNumber();
      }else if (columnIndex == m_nTitleColumn){
          return rowData.getTitle();
      }else if (columnIndex == m_nCopiesColumn){
          // A copy count below 1 is shown as a blank cell.
          if (rowData.getCopies() < 1){
              return null;
          }

          return rowData.getCopiesStr();
      } else if (m_bShowListPrice && columnIndex == m_nListPriceColumn){
    	//Only displays the LIST PRICE column if its been set
          if (rowData.getOrderNumber().length() == 0){
              return null;
          }

          return rowData.getListPriceAmount();
      }
      else if (columnIndex == m_nPaidColumn){
          if (rowData.getOrderNumber().length() == 0){
              return null;
          }

          return rowData.getPaidAmount();
      }
      else if (m_bShowTax && columnIndex == m_nTaxColumn){
	  //Only displays the TAX column if its been set to do so in the parameters
          if (rowData.getOrderNumber().length() == 0){
              return null;
          }

          return rowData.getTax();
      }
      else if (columnIndex == m_nFundColumn){
          return rowData.getFund();
      }
      else if (m_bShowSubscriptionColumns && columnIndex == m_nSubFromColumn){
          Calendar cal = datefield.milDenseTimeToCalendar( rowData.getSubFrom() );
          // A stored date that does not convert is shown as an empty string.
          return cal != null ? datefield.calendarToFmtString(cal) : "";
      }
      else if (m_bShowSubscriptionColumns && columnIndex == m_nSubToColumn){
          Calendar cal = datefield.milDenseTimeToCalendar( rowData.getSubTo() );
          return cal != null ? datefield.calendarToFmtString(cal) : "";
      }
      else if (columnIndex == m_nNotesColumn){
          return rowData.getNotes();
      }
      else if (m_bShowUsetax && columnIndex == m_nUsetaxColumn){
          return new Boolean( rowData.getUsetax() );
      }
      else{
          return null;
      }
  }

  /**
   * Returns is editable.
   * @return is editable
   */
  public boolean isEditable() {
    return (m_bEditable);
  }

  /**
   * Allows direct access to the InvoiceLine[s] associated with each row
   * as opposed to having to ask for a specific column.
   * This is so that returns nulls will only occur for empty lines at the bottom
   * @param row row index
   * @return the line item at the row, or null
   */
  public InvoiceLine getLineItem(int row) {
      // Only the lower bound is checked here. Rows past the end are left to the invoice.
      if (m_Invoice == null || row < 0){
          return null;
      }
      return m_Invoice.getLineItemAt(row);
  }

  /**
   * @param rowIndex row
   * @param columnIndex column
   * @return is cell editable
   * @see javax.swing.table.TableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (!m_bEditable || m_Invoice == null
        || !m_Invoice.isEditable()) {
          return (false);
      }

      if(columnIndex == m_nIndexColumn){
          return (false);
      }


      // The order of the checks sets the rules. The record number can be typed only on an empty
      // line. Amounts and usetax can be edited only on a line that is not empty. Notes and
      // subscription dates need a filled line.
      InvoiceLine rowData = m_Invoice.getLineItemAt(rowIndex);

      if (rowData == null){
          return false;
      }else if (columnIndex == m_nTitleColumn
                      || columnIndex == m_nCopiesColumn
                      || columnIndex == m_nFundColumn ){
          return false;
      }else if (columnIndex == m_nRecColumn){
          if (rowData.isEmpty()){
              return true;
          }else{
              return false;
          }
      }else if (columnIndex == m_nPaidColumn
                      || (m_bShowUsetax && columnIndex == m_nUsetaxColumn)
                      || (m_bShowListPrice && columnIndex == m_nListPriceColumn)
                      || (m_bShowTax && columnIndex == m_nTaxColumn) ) {
          if (rowData.isEmpty()){
              return false;
          }else{
              return true;
          }
      }else if (!rowData.isFilled()){
          return (false);
      }else if (columnIndex == m_nNotesColumn) {
          // On a multi line, only the first member takes notes.
          if (rowData.isMulti()
            	&& !rowData.isFirstMemberOfMulti()) {
              return (false);
          }else{
              return (true);
          }
      }else{
          return (true);
      }
  }

  /**
   * Returns column count.
   * @return column count
   */
  public int getColumnCount() {
    return (m_nNumColumns);
  }

  /**
   * Returns row count.
   * @return row count
   */
  public int getActualRowCount() {
  	// Example: 10 items give 20 rows, and 18 items give 23 rows.
  	int numRowCount = MIN_ROW_COUNT;

  	if (m_Invoice != null) //But it really should be if we're calling this
      if ((m_Invoice.getNumLineItem() + MIN_EMPTY_ROWS) > MIN_ROW_COUNT)
        numRowCount = m_Invoice.getNumLineItem() + MIN_EMPTY_ROWS;

    return (numRowCount);
  }

  /**
   *
   * @param columnIndex index of the column
   * @return the Class for the column, String is default
   */
  public Class getColumnClass(int columnIndex)
  {
	  // Each show flag is tested before its index, because a hidden column shares its index with a
	  // visible one.
	  if (m_bShowListPrice && columnIndex == m_nListPriceColumn){
          return (amountdata.class);
      }
      else if (columnIndex == m_nPaidColumn){
          return (amountdata.class);
      }
      else if (m_bShowTax && columnIndex == m_nTaxColumn){
          return (amountdata.class);
      }
      else if (m_bShowSubscriptionColumns && columnIndex == m_nSubFromColumn){
          return (Calendar.class);
      }
      else if (m_bShowSubscriptionColumns && columnIndex == m_nSubToColumn){
          return (Calendar.class);
      }
      else if (m_bShowUsetax && columnIndex == m_nUsetaxColumn){
          return (Boolean.class);
      }
      else{
	  return (String.class);
      }
  }

  /**
   * Get name of a column.
   * @param col column index
   * @return name
   */
  public String getColumnName(int col) {
    if(col == m_nIndexColumn)return (m_String.getString("#"));
    else if(col == getRecNumColumn())
	  return(m_String.getString("Record #"));
    else if(col == getTitleColumn())
	  return(m_String.getString("Title"));
    else if(col == getCopiesColumn())
	  return(m_String.getString("Copies"));
    else if(m_bShowListPrice && col == getListPriceColumn())
	  return(m_String.getString("List Price"));
    else if(col == getPaidColumn())
	  return(m_String.getString("Amount"));
    else if(m_bShowTax && col == getTaxColumn())
	  return(m_String.getString(m_sTaxType));
    else if(col == getFundColumn())
	  return(m_String.getString("Fund"));
    else if(m_bShowSubscriptionColumns && col == getSubFromColumn())
	  return(m_String.getString("Sub From"));
    else if(m_bShowSubscriptionColumns && col == getSubToColumn())
	  return(m_String.getString("Sub To"));
    else if(col == getNotesColumn())
	  return(m_String.getString("Notes"));
    else if(m_bShowUsetax && col == getUsetaxColumn())
	  return(m_String.getString("Usetax"));
    else return ("");
  }

    public boolean getShowSub()
    {
	    return m_bShowSubscriptionColumns;
    }

  /**
   * Process an iiievent: 103 refreshes the line items, 104 re-evaluates
   * the usetax column.
   * @param e iiievent
   */
  public void processiiievent(iiievent e) {
    // Event 104 reads m_Invoice. The model is registered only on a non-null m_Invoice, so it is
    // set whenever such an event arrives.
    if(e.getId() == 103) {
      fireTableDataChanged();
    }
    else if( e.getId() == 104 )
    {
      toggleUsetaxColumn( m_Invoice.getUsetaxType() );
    }
  }

  /**
   *
   * @param str String
   * @param len int
   * @return String
   */
  private String padString(String str, int len)
  {
	// Pads on the right with spaces. For example, "Fund" with a width of 7 becomes "Fund   ".
	// Longer strings are returned unchanged. str must not be null.
	if(str.length() >= len) return str;

	char[] spaces = new char[len];
	for(int i = 0; i < len; i ++)
	    spaces[i] = ' ';

	char[] ca = new char[spaces.length];
	System.arraycopy(spaces, 0, ca, 0, spaces.length);
	System.arraycopy(str.toCharArray(), 0, ca, 0, str.length());
	return new String(ca, 0, ca.length);
  }

  /**
   * Add print data.
   * @param printData list of print data
   */
  public void addPrintData(List printData) {
    // print headers
    int colCount = getColumnCount();
    int rowCount = getNumFilledLines();

    // Columns with no print width here (tax, subscription dates, notes, usetax) still add an
    // entry, as an empty string, so the header row always has colCount entries.
    Vector v = new Vector(colCount);
    for(int col = 0; col < colCount; col ++) {
    	String fmt = "";
      if(col == m_nIndexColumn) {
	fmt = padString(getColumnName(col), INDEX_PRINT_LEN);
      }
      else if(col == m_nRecColumn) {
      fmt = padString(getColumnName(col), RECNUM_PRINT_LEN);
      }
      else if(col == m_nTitleColumn) {
	fmt = padString(getColumnName(col), TITLE_PRINT_LEN);
      }
      else if(col == m_nCopiesColumn) {
	fmt = padString(getColumnName(col), COPIES_PRINT_LEN);
      }
      else if(col == m_nPaidColumn) {
	fmt = padString(getColumnName(col), PAID_AMOUNT_LEN);
      }
      else if(m_bShowListPrice && col == m_nListPriceColumn) {
	fmt = padString(getColumnName(col), PRICE_PRINT_LEN);
      }
      else if(col == m_nFundColumn) {
      fmt = padString(getColumnName(col), FUND_PRINT_LEN);
      }
      v.add(new String(fmt));
    }
    printData.add(v);

    // Only filled lines are printed, and the blank padding rows are skipped.
    for(int row = 0; row < rowCount; row ++) {
      v = new Vector(rowCount);
      for(int col = 0; col < colCount; col ++) {
        Object o = getValueAt(row, col);
        if(o == null) o = "";
        // Null cells add an empty entry, so a data row has as many entries as the header. Cells
        // with no width listed below are added as their toString() without padding.
        if(o != null) {
          Vector vv = new Vector(colCount);
          String fmt = o.toString();

          if(col == m_nIndexColumn) {
        	  fmt = padString(fmt, INDEX_PRINT_LEN);
          }
          else if(col == m_nRecColumn) {
            fmt = padString(fmt, RECNUM_PRINT_LEN);
          }
          else if(col == m_nTitleColumn) {
        	  fmt = padString(fmt, TITLE_PRINT_LEN);
          }
          else if(col == m_nCopiesColumn) {
        	  fmt = padString(fmt, COPIES_PRINT_LEN);
          }
          else if(col == m_nPaidColumn) {
        	  fmt = padString(fmt, PAID_AMOUNT_LEN);
          }
          else if(m_bShowListPrice && col == m_nListPriceColumn) {
        	  fmt = padString(fmt, PRICE_PRINT_LEN);
          }
          else if(col == m_nFundColumn) {
            fmt = padString(fmt, FUND_PRINT_LEN);
          }
          v.add(fmt);
        }
      }
      printData.add(v);
    }
  }
}
