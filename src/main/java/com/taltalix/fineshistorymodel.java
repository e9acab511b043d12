/*
 * Turns '|'-separated fines-paid text rows into a Swing-style table model. The constructor parses
 * every raw row once into ID_COUNT display strings, indexed by field id. Charge codes, payment
 * codes, epoch-second dates and integer amounts become readable text, and the raw row is kept
 * alongside. selectFieldsToShow then builds two lookups: m_vTableFields maps a visible column to a
 * field id, and m_vNames maps a field id to its header, so every column access goes column → field
 * id → parsed value. Sorting and deleting reorder m_data in place, which changes the row indexes
 * that every row-based getter uses.
 */
package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.util.iiitok;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Model for fines history (fines paid) table.
 */
class fineshistorymodel extends BasicTableModel  {
  /**
   * One entry per input row, in input order until sortModel or deleteRow changes it; parsedData is
   * indexed by field id, not by column.
   */
  private Vector<FineHistoryData>	m_data;
  /**
   * Column index to Integer field id; the order of addFieldToShow calls with bTable true is the
   * column order, so only six fields become columns.
   */
  private Vector	    		m_vTableFields;	// Which fields to show in the table
  /**
   * Indexed by field id, not column; ids that were never named hold "" as padding.
   */
  private Vector	    		m_vNames;	// names of the fields
  
  	// Nested class that holds parsed data and the raw data.
  	private class FineHistoryData {
      	/**
      	 * Holds ID_COUNT strings; element i is the mapped value of field id i, never null because
      	 * mapValue turns null into "".
      	 */
      	public Vector<String> parsedData; 
      	public String rawData;
  	}
  
  /**
   * Shared lookup for every header and every mapped label below.
   */
  public static milstring m_String = milstring.getInstance();

  // keep them sorted for convenience, not necessity.
  static final char CHARGE_TYPE_MANUAL        = '1';
  static final char CHARGE_TYPE_OVERDUE       = '2';
  static final char CHARGE_TYPE_REPLACEMENT   = '3';
  static final char CHARGE_TYPE_ADJUST        = '4';
  static final char CHARGE_TYPE_LOST          = '5';
  static final char CHARGE_TYPE_RENEWED       = '6';
  static final char CHARGE_TYPE_RENTAL        = '7';
  static final char CHARGE_TYPE_RENTALX       = '8';
  static final char CHARGE_TYPE_DEBIT         = '9';
  static final char CHARGE_TYPE_NOTICE        = 'a';
  static final char CHARGE_TYPE_CREDITCARD    = 'b';
  static final char CHARGE_TYPE_PROGRAM	      = 'p';

  /**
   * mapPaymentStatus parses the status as an integer and switches on 0 to 8, which match these
   * character codes.
   */
  static final char PAYMENT_STATUS_NONE       = '0';
  static final char PAYMENT_STATUS_FULL       = '1';
  static final char PAYMENT_STATUS_PARTIAL    = '2';
  static final char PAYMENT_STATUS_WAIVE      = '3';
  static final char PAYMENT_STATUS_ITEMBUSY   = '4';
  static final char PAYMENT_STATUS_WILLPAY    = '5';
  static final char PAYMENT_STATUS_PURGE      = '6';
  static final char PAYMENT_STATUS_CREDIT     = '7';
  static final char PAYMENT_STATUS_ADJUSTMENT = '8';


  /**
   * A field id is the position of a '|'-separated token in a raw row. ITEM_NUM, CHECKOUT_DATE and
   * DUE_DATE are instead cut from the DESCRIPTION token, and AMOUNT_DUE is computed from the whole
   * row.
   */
  final int FINE_ASSESSED_DATE	= 0;
  final int PATRON_NUMBER	= 1;
  final int INVOICE_NUMBER	= 2;
  final int ITEM_CHARGE		= 3;
  final int PROCESSING_FEE	= 4;
  /**
   * GST shares index 4 with PROCESSING_FEE, so the same token is labelled with one name or the
   * other.
   */
  final int GST = PROCESSING_FEE;
  final int BILLING_FEE		= 5;
  final int CHARGE_TYPE		= 6;
  final int CHARGE_LOCATION	= 7;
  final int PAID_DATE		= 8;  // "Date Paid"
  final int TTY_NUM		= 9;
  final int LAST_PAID_AMOUNT	= 10;
  final int INITIALS		= 11;
  final int FINE_CREATION_MODE	= 12;
  final int PRINT_BILL_CODE	= 13;
  final int DESCRIPTION		= 14;
  final int AMOUNT_PAID_NOW	= 15;
  final int PAYMENT_STATUS	= 16;
  final int CAMPUS		= 17;
  final int CALL_NO		= 18;
  final int AUTHOR		= 19;
  final int BARCODE		= 20;
  final int OLD_INVOICE		= 21;	// not used.
  final int PAYMENT_TYPE	= 22;
  final int PAYMENT_NOTE	= 23;
  final int SQL_ID		= 24;
  final int AMOUNT_DUE		= 25;
  final int ITEM_NUM		= 26;	// item record number, embedded in the description
  final int CHECKOUT_DATE	= 27;
  final int DUE_DATE		= 28;
  final int DATE_RETURNED	= 29;
  final int LOANRULE		= 30;
  /**
   * One past the highest id; it sizes each parsed row and bounds the parsing loop.
   */
  final int ID_COUNT		= 31;

  final int PADDING      = 32;

  /**
   * Both vectors must exist before selectFieldsToShow fills them; parsing does not depend on them.
   */
  fineshistorymodel( Vector vInputData ) {
    setDataVector(vInputData);
    m_vTableFields = new Vector();
    m_vNames = new Vector();
    selectFieldsToShow();
  }

  /**
   * Parse the rows of data into separate fields which the TableModel
   * can then access.
   */
	private void setDataVector(Vector vInputData) {
		m_data = new Vector<FineHistoryData>(vInputData.size());
		for (int i = 0; i < vInputData.size(); i++) {
			String rawData = (String)vInputData.elementAt(i);
			FineHistoryData tmp = new FineHistoryData();
			tmp.rawData = rawData;
			Vector<String> parsedRow = new Vector<String>(ID_COUNT);
			// Split once per row and reused for all ID_COUNT ids, instead of tokenizing the row
			// once per field.
			Vector<String> tokens = iiitok.split(rawData,"|");
			for (int id = 0; id < ID_COUNT; id++) {
				// Gives null when the row has too few tokens, and mapValue then stores "".
				String field = _getValueAtId(rawData,tokens,id);
				field = mapValue(id, field, rawData);
				parsedRow.addElement(field);
			}
			tmp.parsedData = parsedRow;
			m_data.addElement(tmp);
		}
	}

  /* Which column of the table holds the value for the field id */
  private Integer columnToIdInteger(int col) {
    return (Integer)m_vTableFields.elementAt(col);
  }

  public int columnToId(int col) {
    return columnToIdInteger(col).intValue();
  }

  /**
   * Pads m_vNames so that it can be indexed by id; calls may come in any id order. Example: on an
   * empty vector, INVOICE_NUMBER (2) adds "" at 0 and 1 and the name at 2; a later
   * FINE_ASSESSED_DATE (0) replaces the "" at index 0.
   */
  private void addFieldToShow( int nId, String sId, boolean bTable ) {
    if(bTable)
      m_vTableFields.addElement(new Integer(nId));
    if( m_vNames.size() <= nId ) {
      for(int i=m_vNames.size(); i<nId; i++)
        m_vNames.addElement("");
      m_vNames.addElement(sId);
    }
    else {
      m_vNames.removeElementAt(nId);
      m_vNames.insertElementAt(sId, nId);
    }
  }

  /**
   * Choose which fields to display in the fines history table.
   */
  private void selectFieldsToShow() {
    /* first set up the rows in the table to be shown */
    addFieldToShow( INVOICE_NUMBER,	m_String.getString("Invoice"), true );
    addFieldToShow( CHARGE_TYPE,	m_String.getString("Charge Type"),      true );
    addFieldToShow( DESCRIPTION,	m_String.getString("Description"),        true );
    addFieldToShow( AMOUNT_DUE,	m_String.getString("Amount Due"),        true );
    addFieldToShow( AMOUNT_PAID_NOW,    m_String.getString("Amount Paid"),      true );
    addFieldToShow( PAID_DATE,		m_String.getString("Date Paid"),        true );

    /* then set up the fields that won't be shown */
    addFieldToShow( ITEM_CHARGE,	m_String.getString("Item Charge"), false );
    addFieldToShow( FINE_ASSESSED_DATE,	m_String.getString("Assessed Date"), false );
    addFieldToShow( PATRON_NUMBER,	m_String.getString("Patron Number"), false );

    // Both branches write header index 4, because GST equals PROCESSING_FEE; only the label
    // depends on whether the rate is exactly zero.
    if (milcircfinespanel.lookupSalesTaxRate() == 0.00) {
      addFieldToShow( PROCESSING_FEE,	m_String.getString("Processing Fee"), false );
    } else {
      addFieldToShow( GST,			m_String.getString("GST"), false );
    }
    addFieldToShow( BILLING_FEE,	m_String.getString("Billing Fee"), false );

    addFieldToShow( CHARGE_LOCATION,	m_String.getString("Charge Location"), false );
    addFieldToShow( TTY_NUM,		m_String.getString("Statistics Group"), false );
    addFieldToShow( LAST_PAID_AMOUNT,	m_String.getString("Previous Paid"), false );
    addFieldToShow( INITIALS,		m_String.getString("Login"), false );
    addFieldToShow( FINE_CREATION_MODE,	m_String.getString("Fine Creation Mode"), false );
    addFieldToShow( PRINT_BILL_CODE,	m_String.getString("Bill Code"), false );
    addFieldToShow( PAYMENT_STATUS,	m_String.getString("Payment Status"), false );
    addFieldToShow( CALL_NO,		m_String.getString("Call Number"), false );
    addFieldToShow( AUTHOR,		m_String.getString("Author"), false );
    addFieldToShow( BARCODE,		m_String.getString("Barcode"), false );
    addFieldToShow( CHECKOUT_DATE,	m_String.getString("Checkout Date"), false );
    addFieldToShow( DUE_DATE,           m_String.getString("Due Date"), false );
    addFieldToShow( PAYMENT_TYPE,	m_String.getString("Payment Type"), false );
    addFieldToShow( PAYMENT_NOTE,	m_String.getString("Payment Note"), false );
  }

  public int getActualRowCount() {
    return m_data.size();
  }


  public int getColumnCount() {
    return m_vTableFields.size();
  }

  /**
   * Values come in column order, with a null cell replaced by one space.
   */
  public Vector getRowValues(int nRow){
    Vector values = new Vector();
    int nColCount = getColumnCount();

    for(int i = 0; i < nColCount; i++){
      String sValue = (String)getValueAt(nRow, i);
      if(sValue == null)
        sValue = " ";
      values.addElement(sValue);
    }
    return values;
  }

  public void deleteRow(int row) {
    // A row at or beyond the end is ignored; a negative row makes Vector.remove throw.
    if (row < m_data.size()) {
      m_data.remove(row);
      fireTableRowsDeleted(row, row);
    }
  }

  /**
   * Only the first character counts, so "auto" gives Automatic; unknown values come back
   * untouched; null or empty gives one space.
   */
  protected String mapFineCreationMode( String sFineCreationMode ) {
    if( sFineCreationMode == null || sFineCreationMode.length() < 1 )
      return " ";
    switch( sFineCreationMode.charAt(0) ) {
      case 'a':
	return m_String.getString("Automatic");
      case 'm':
	return m_String.getString("Manual");
    }

    return sFineCreationMode;
  }

  /**
   * Map a charge type name back to its code; "0" if unknown.
   */
  public String reverseMapChargeType( String sChargeType ) {
    // Matches the English keys passed to getString, so a label is only recognised if it equals one
    // of these keys.
    if( sChargeType == null || sChargeType.length() < 1 )
      return "0";
    if( sChargeType.equals("Manual Charge") )
      return String.valueOf(CHARGE_TYPE_MANUAL);
    if( sChargeType.equals("Overdue") )
      return String.valueOf(CHARGE_TYPE_OVERDUE);
    if( sChargeType.equals("Replacement") )
      return String.valueOf(CHARGE_TYPE_REPLACEMENT);
    if( sChargeType.equals("Adjustment") )
      return String.valueOf(CHARGE_TYPE_ADJUST);
    if( sChargeType.equals("Lost Book") )
      return String.valueOf(CHARGE_TYPE_LOST);
    if( sChargeType.equals("Overdue Renewed") )
      return String.valueOf(CHARGE_TYPE_RENEWED);
    if( sChargeType.equals("Rental Charge") )
      return String.valueOf(CHARGE_TYPE_RENTAL);
    if( sChargeType.equals("Rental Adjustment") )
      return String.valueOf(CHARGE_TYPE_RENTALX);
    if( sChargeType.equals("Debit") )
      return String.valueOf(CHARGE_TYPE_DEBIT);
    if( sChargeType.equals("Notice") )
      return String.valueOf(CHARGE_TYPE_NOTICE);
    if( sChargeType.equals("Credit Card") )
      return String.valueOf(CHARGE_TYPE_CREDITCARD);
    if( sChargeType.equals("Program") )
      return String.valueOf(CHARGE_TYPE_PROGRAM);
    return "0";
  }

  protected String mapChargeType( String sChargeType ) {
    if( sChargeType == null || sChargeType.length() < 1 )
      return " ";
    // Only the first character is looked at, so "2x" maps to Overdue; an unknown code is returned
    // as given, untrimmed.
    char nChargeType = sChargeType.charAt(0);
    switch( nChargeType ) {
      case CHARGE_TYPE_MANUAL:
	return m_String.getString("Manual Charge");
      case CHARGE_TYPE_OVERDUE:
	return m_String.getString("Overdue");
      case CHARGE_TYPE_REPLACEMENT:
	return m_String.getString("Replacement");
      case CHARGE_TYPE_ADJUST:
	return m_String.getString("Adjustment");
      case CHARGE_TYPE_LOST:
	return m_String.getString("Lost Book");
      case CHARGE_TYPE_RENEWED:
	return m_String.getString("Overdue Renewed");
      case CHARGE_TYPE_RENTAL:
	return m_String.getString("Rental Charge");
      case CHARGE_TYPE_RENTALX:
	return m_String.getString("Rental Adjustment");
      case CHARGE_TYPE_DEBIT:
	return m_String.getString("Debit");
      case CHARGE_TYPE_NOTICE:
	return m_String.getString("Notice");
      case CHARGE_TYPE_CREDITCARD:
	return m_String.getString("Credit Card");
      case CHARGE_TYPE_PROGRAM:
        return m_String.getString("Program");
    }

    return sChargeType;

  }

  /**
   * Note that we need the sRawRow for debugging 'finespaid' for errors.
   */
  protected String mapPaymentStatus (String sPaymentStatus, String sRawRow) {
    // A null value would throw here; mapValue filters nulls out before this is called.
    sPaymentStatus = sPaymentStatus.trim();
    if( sPaymentStatus.equals("") )
      return sPaymentStatus;
    int nPaymentStatus = 0;
    try {
    	// This catches rows with trailing junk.
	    nPaymentStatus = Integer.parseInt(sPaymentStatus);
    }
    catch(Exception ex) {
	    // Logs the whole raw row and shows the trimmed text unchanged, e.g. "1 x".
	    System.err.println("Corrupted finespaid line in mapPaymentStatus():" + sRawRow);
	    return sPaymentStatus;
    }
    // A number outside 0 to 8, e.g. "12", falls through and returns the trimmed text.
    switch( nPaymentStatus ) {
    case 0:
	    return m_String.getString("No Payment");
    case 1:
	    return m_String.getString("Full Payment");
    case 2:
	    return m_String.getString("Partial Payment");
    case 3:
	    return m_String.getString("Waive");
    case 4:
	    return m_String.getString("Item Busy");
    case 5:
	    return m_String.getString("Will Pay");
    case 6:
	    return m_String.getString("Purge");
    case 7:
	    return m_String.getString("Credit");
    case 8:
	    return m_String.getString("Adjustment");
    }
    return sPaymentStatus;
  }

  /**
   * The sixth '&'-separated token of the description, or the whole
   * description if there is none.
   */
    protected String mapDescription (String sDescription) {
    // Example: "a&b&c&d&e&Title" gives "Title"; a description with fewer than six parts is shown
    // whole.
    iiitok st = new iiitok(sDescription, "&");
    String sValue = st.nthToken(5);
    if (sValue == null)
      return sDescription;
    return sValue;
  }
 
  /**
   * The item record number is the first '&'-separated token of the description.
   */
  protected String mapItemRecnum (String sDescription) {
    iiitok st = new iiitok(sDescription, "&");
    String sValue = st.nthToken(0);
    // The trimmed first token is returned only when hasMoreTokens reports a later token; otherwise
    // the result is "".
    if (st.hasMoreTokens()) {
      return sValue.trim();
    }
    return "";
  }
 
  /**
   * The checkout date is the second '&'-separated token of the description.
   */
  protected String mapCheckoutDate (String sDescription) {
    iiitok st = new iiitok(sDescription, "&");
    String sValue = st.nthToken(1);
    // A description with no second part yields "" instead of a date.
    if (sValue == null) return "";
    return mapDate(sValue);
  }
 
  /**
   * The due date is the third '&'-separated token of the description.
   */
  protected String mapDueDate (String sDescription) {
    iiitok st = new iiitok(sDescription, "&");
    String sValue = st.nthToken(2);
    if (sValue == null) return "";
    return mapDate(sValue);
  }
 
  protected String mapDate( String sDate ) {
    GregorianCalendar cal = new GregorianCalendar();
    long millis;
    try {
	// Reads the token as seconds since the epoch and multiplies by 1000 for Date's milliseconds,
	// so "86400" is one day after the epoch, formatted in the default time zone. Empty,
	// non-numeric or beyond-int text fails to parse and is returned as given.
	millis = (new Integer(sDate.trim())).longValue() * 1000;
    }
    catch (NumberFormatException n) {
	    return sDate;
    }
    Date d = new Date(millis);
    cal.setTime(d);
    return datefield.format(cal);
  }

  protected money stringToMoney ( String sAmount ) {
    if( sAmount == null )
      return null;

    long amt;
    try {
      // The trimmed text must fit an int, e.g. " 250 " gives money(250); null or unparseable text
      // gives null.
      amt = (new Integer(sAmount.trim())).longValue();
    }
    catch (NumberFormatException nfe) {
      return null;
    }

    return new money(amt);
  }

  protected String mapAmount( String sAmount ) {
    money m = stringToMoney(sAmount);
    // Unparseable amounts are shown as the original, untrimmed text.
    if( m == null )
      return sAmount;
    else
      return m.toString();
  }

  private String mapAmountDue( String sAmount ) {
    // sAmount is the whole raw row, because _getValueAtId returns rawData for AMOUNT_DUE; each
    // amount is pulled from it again by position.
    money item_charge = stringToMoney(getValueAtId(sAmount, ITEM_CHARGE));
    money processing_fee = stringToMoney(getValueAtId(sAmount, PROCESSING_FEE));
    money billing_fee = stringToMoney(getValueAtId(sAmount, BILLING_FEE));
    money last_paid_amount = stringToMoney(getValueAtId(sAmount, LAST_PAID_AMOUNT));
    // Any missing or non-numeric part blanks the whole amount due.
    if( item_charge == null ||
        processing_fee == null ||
        billing_fee == null ||
        last_paid_amount == null
      )
      return "";
    else {
      // Item charge + processing fee + billing fee − previously paid, e.g. 1000 + 50 + 0 − 200 =
      // 850 passed through money. Unlike getAmountDueAt, AMOUNT_PAID_NOW is not subtracted.
      item_charge.add(processing_fee);
      item_charge.add(billing_fee);
      item_charge.subtract(last_paid_amount);
      return item_charge.toString();
    }
  }
  
  protected String mapValue( int nId, String sValue, String sRawRow ) {
    // Missing tokens become "", which keeps parsedData free of nulls.
    if( sValue == null )
      return "";
    switch( nId ) {
      case CHARGE_TYPE: return mapChargeType(sValue);
      case FINE_ASSESSED_DATE:
      case PAID_DATE:		return mapDate(sValue);
      // CHECKOUT_DATE, DUE_DATE and ITEM_NUM arrive here holding the whole description, because
      // _getValueAtId redirects them.
      case CHECKOUT_DATE:	return mapCheckoutDate(sValue);
      case DUE_DATE:		return mapDueDate(sValue);
      case AMOUNT_DUE:		return mapAmountDue(sValue);
      case ITEM_NUM:          return mapItemRecnum(sValue);
      case ITEM_CHARGE:
      case PROCESSING_FEE:
      case BILLING_FEE:
      case LAST_PAID_AMOUNT:
      case AMOUNT_PAID_NOW:	return mapAmount( sValue );
      case PAYMENT_STATUS:	return mapPaymentStatus(sValue, sRawRow);
      case FINE_CREATION_MODE:	return mapFineCreationMode( sValue );
      case DESCRIPTION	:	return mapDescription( sValue );
    }
    // Fields without a mapping, e.g. INVOICE_NUMBER or BARCODE, are only trimmed.
    return sValue.trim();
  }

	/**
	* Return the parsed value for the field shown in the given column.
	*/
	public Object getActualValueAt(int row, int col) {
		// The column is first turned into a field id, so it reads the cached, mapped string.
		int nId = columnToId(col);
		return getValueAtId(row,nId);
	}
	
	public String getValueAtId(int row, int nId) {
		// A row past the end returns "" instead of throwing; nId must still be below ID_COUNT.
		if(row < m_data.size())
			return (m_data.elementAt(row)).parsedData.elementAt(nId);
		else
			return "";
	}
	
	/**
	 * Parse the constituent token from the raw data on demand. 
	 */
	public String getRawValueAtId(int row, int nId) {
		// Tokenizes the raw row again on every call and returns unmapped text, so dates come back
		// as stored numbers; the row is not range-checked.
		String s = (m_data.elementAt(row)).rawData;
		String desc;
		String returnValue;
		iiitok st = new iiitok(s,"|");
		if (nId == DESCRIPTION) {
			desc = st.nthToken(DESCRIPTION);
			return mapDescription(desc);
		}
		else if (nId == ITEM_NUM) {
			desc = st.nthToken(DESCRIPTION);
			return mapItemRecnum(desc);
		}
		else if (nId == CHECKOUT_DATE) {
			// Within the description, part 1 is the checkout date, 2 the due date, 3 the return
			// date and 4 the loan rule.
			desc = st.nthToken(DESCRIPTION);
			iiitok checkoutTokens = new iiitok(desc,"&");
			returnValue = checkoutTokens.nthToken(1);
			if (null != returnValue) 
				return returnValue;
			else 
				return "";
		}
		else if (nId == DUE_DATE) {
			desc = st.nthToken(DESCRIPTION);
			iiitok dueTokens = new iiitok(desc,"&");
			returnValue = dueTokens.nthToken(2);
			if (null != returnValue) 
				return returnValue;
			else 
				return "";
		}
		else if (nId == DATE_RETURNED) {
			desc = st.nthToken(DESCRIPTION);
			iiitok returnedTokens = new iiitok(desc,"&");
			returnValue = returnedTokens.nthToken(3);
			if (null != returnValue) 
				return returnValue;
			else 
				return "";
		}
		else if (nId == LOANRULE) {
			desc = st.nthToken(DESCRIPTION);
			iiitok loanRuleTokens = new iiitok(desc,"&");
			returnValue = loanRuleTokens.nthToken(4);
			if (null != returnValue) 
				return returnValue;
			else 
				return "";
		}
		// Every other id is the plain token at that position, or "" when the row is shorter.
		returnValue = st.nthToken(nId);
		if (null != returnValue) {
			return returnValue;
		}
		else
			return "";
	}
	
	/**
	 * Internal routine to parse constituent tokens
	 */
	private String _getValueAtId(String rawData, Vector<String> tokens, int id) {
		// The itemRecnum, checkoutDate, and dueDate are embeded as tokens in Description
		if (id == AMOUNT_DUE)
			return rawData;
		// Redirected to the description token so that mapValue can cut out the part it needs.
		if (id == ITEM_NUM || id == CHECKOUT_DATE || id == DUE_DATE)
			id = DESCRIPTION;
		// Short rows give null here; setDataVector relies on mapValue to turn that into "".
		if (id >= tokens.size())
			return null;
		return tokens.elementAt(id);
	}
	
	/**
	 * Parse the raw data to retrieve the desired element. 
	 * Does not use the cache for random access.
	 */
	public String getValueAtId(String s, int nId) {
		// The whole row is returned for AMOUNT_DUE, matching _getValueAtId, so mapAmountDue can
		// re-read it.
		if (nId==AMOUNT_DUE)
			return s;
		if (nId==ITEM_NUM ||
				nId==CHECKOUT_DATE ||
				nId==DUE_DATE) {
			nId=DESCRIPTION;
		}
		iiitok st = new iiitok(s,"|");
		// May return null when the token is absent; stringToMoney accepts null.
		String returnValue = st.nthToken(nId);
		return returnValue;
	}
	
	public money getPaidAmountAt(int row){
		String sAmt = getValueAtId(row, AMOUNT_PAID_NOW);
		// Builds the amount from the mapped display string in parsedData, not from the raw token.
		money m = new money(sAmt);
		return m;
	}

	public money getTotalAmountAt(int row){
		// The sum of the three charge fields only; no payments are taken off here.
		money item_charge = new money(getValueAtId(row, ITEM_CHARGE));
		money processing_fee = new money(getValueAtId(row, PROCESSING_FEE));
		money billing_fee = new money(getValueAtId(row, BILLING_FEE));
		item_charge.add(processing_fee);
		item_charge.add(billing_fee);
		return item_charge;
	}

	public money getAmountDueAt(int row) {
		money total = getTotalAmountAt(row);					// Original charge
		money previous_paid = new money(getValueAtId(row, LAST_PAID_AMOUNT));
		money amount_paid =  new money(getValueAtId(row, AMOUNT_PAID_NOW));

		// Example: total 1050, previous 200, paid now 300 leaves 550.
		total.subtract(previous_paid);							// Less previous amount paid
		total.subtract(amount_paid);							// Less current amount paid

		return total;
	}	  

  protected String idToName(int nId){
    // Looked up by field id, so the argument must already be converted from a column.
    return (String)m_vNames.elementAt(nId);
  }

  public String getColumnName(int col){
    return idToName(columnToId(col));
  }

  protected boolean sortModel(int column, boolean ascending) {  
    // An empty model reports false and is not sorted.
    if (m_data.size() <= 0)
		return false;
    Collections.sort(m_data, new RowComparator(column, ascending));
    return true;
    
  }
 
  
  /**
   * Holds a column index and converts it to a field id on every compare, so it follows the current
   * m_vTableFields.
   */
  class RowComparator implements Comparator<FineHistoryData>{
    public int	    sortColumn;
    public boolean ascending = true;

    public RowComparator( int col, boolean bAsc ) {
      sortColumn = col;
      ascending = bAsc;
    }

    public int compare(FineHistoryData row1, FineHistoryData row2){
      int id = columnToId(sortColumn);
      
      // Every branch of the switch overwrites this value.
      int returnValue = -1;
      int i;
      Vector<String> v1 = row1.parsedData, v2 = row2.parsedData;
    
      switch( id ) {
      case FINE_ASSESSED_DATE:
      case PAID_DATE:
        String date1 = v1.elementAt(id);
        String date2 = v2.elementAt(id);
        // Dates are held as formatted text, so they are compared with datefield.compareDateStrings
        // instead of as strings.
        i = datefield.compareDateStrings( date1, date2 );
        returnValue = ascending ? i : -i;
        break;
      case ITEM_CHARGE:
      case PROCESSING_FEE:
      case BILLING_FEE:
      case LAST_PAID_AMOUNT:
      case AMOUNT_PAID_NOW:
      case AMOUNT_DUE:
        // AMOUNT_DUE is sorted as money too, using the strings from mapAmountDue or mapAmount.
        long amt1 = money.toLong(v1.elementAt(id));
        long amt2 = money.toLong(v2.elementAt(id));i = (int)(amt1-amt2);
	      returnValue = ascending ? i : -i;
	      break;
      default:
	      // Everything else is compared as text, so invoice "10" sorts before "9".
	      i = (v1.elementAt(id)).compareTo(v2.elementAt(id));
        returnValue = ascending ? i : -i;
        break;
      }
    
      return returnValue;
    }
	
  }
  
}
