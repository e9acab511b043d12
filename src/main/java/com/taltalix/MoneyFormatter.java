package com.taltalix;

import com.taltalix.common.text.MoneyFormat;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.text.FormattedGlyphPainter;

import java.util.Map;

import javax.swing.text.Segment;

/**
 * Data formatter for handling money data.
 */

public class MoneyFormatter extends FormattedGlyphPainter.FormatterAdapter 
                            implements MoneyFormat 
{
	/**
	 * The singleton instance to this class. 
	 */
	private static MoneyFormatter m_instance;
	
	/**
	 * Stores a moneyfmt object for this instance that contains the money
	 * format parameters.
	 */
	private moneyfmt m_format;
	
	/**
	 * Creates a new default formatter using the local formatting parameters.
	 */
	private MoneyFormatter() 
	{
		this(moneyfmt.getLocalFormat());
	}
	
	/**
	 * Creates a new formatter using the money formatting parameters in the
	 * specified properties.
	 * 
	 * @param	fmtProperties	Money formatting parameters properties object.
	 */
	public MoneyFormatter(Map fmtProperties) {
		this(moneyfmt.getFormat(fmtProperties));
	}

	/**
	 * Creates a new formatter using the money formatting parameters in the
	 * specified moneyfmt object.
	 * 
	 * @param	fmt		A moneyfmt object containing the formatting parameters.
	 */
	private MoneyFormatter(moneyfmt fmt) {
		m_format = fmt;
	}
	
	/**
	 * Gets the default MoneyFormat instance, which is a singleton.   
	 */
	public static MoneyFormatter getDefaultFormat() 
	{
		// The instance is built from the local format on the first call, and later calls return
		// that same instance.
		if (m_instance == null) 
		{
			m_instance = new MoneyFormatter();
		}
		return m_instance;
	}
	

	/**
	 * Returns the inner moneyfmt object that contains the money format  
	 * parameters used by this formatter object.
	 * 
	 * @return	the moneyfmt format object.
	 */
	public moneyfmt getMoneyFmt() {
		return m_format;
	}
	
	/**
	 * Gets the currency symbol used by this formatter.
	 * 
	 * @return	the currency symbol.
	 */
	public String getCurrencySymbol() {
		return m_format.getSymbol();
	}
	
	/**
	 * Gets the thousands grouping separator used by this formatter.
	 * A null char is returned if no separator is to be used.
	 * 
	 * @return	the grouping separator character, or null if no grouping
	 *			is to defined.
	 */
	public char getGroupingSeparator() {
		return m_format.getSeparator();
	}
	
	/**
	 * Gets the decimal separator used by this formatter.
	 * 
	 * @return	the decimal separator
	 */
	public char getDecimalSeparator() {
		return m_format.getDecimal();
	}
	
	/**
	 * Gets the precision defined for this formatter.
	 * This is the number of decimal places defined.  If this
	 * value is 0, then this formatter does not support floating
	 * point numbers.
	 * 
	 * @return	the number of decimal places, or 0 if no decimal places.
	 */
	public int getPrecision() {
		return m_format.getPrecision();
	}

	/**
	 * Gets the multiplier used to convert monetary values to integer
	 * form.  For example, if the multiplier is 100, then a typed
	 * value of 258.23 would be stored in memory as integer value 25823.
	 * 
	 * @return	the integer multiplier.
	 */
	public int getMultiplier() {
		return m_format.getMultiplier();
	}
	
	/**
	 * Checks if the currency symbol is prepended to the 
	 * formatted amount.
	 * 
	 * @return	true if the symbol is prepended, or false if  
	 *			it comes after the amount.
	 */
	public boolean isPrependSymbol() {
		return m_format.prependSymbol();
	}

	/**
	 * Gets the maximum amount allowed by this money format.
	 * 
	 * @return	the maximum monetary amount allowed.
	 */
    public long getMaximumAmount()
    {
        return m_format.getMaximumAmount();
    }
	
	/**
	 * Parses a String value into a long integer.
	 * Strips out all non-numeric characters; a negative sign (-) at
	 * the start of the string makes the result negative.
	 * 
	 * @param amt	String to be parsed.
	 * @return		The long integer result.
	 */
	public static long parse(String amt) 
	{		
		if (amt == null || amt.length() == 0) return 0L;
		// Only a leading '-' counts, so "12-3" parses as 123.
		boolean isNegative = (amt.charAt(0) == '-');

		StringBuffer buf = new StringBuffer(amt);
		// This walks backwards so deleteCharAt never shifts a character still to be checked.
		// Symbols, separators and the decimal point are all dropped, so "-$1,234.56" becomes
		// -123456.
		for (int i = buf.length() - 1; i >= 0; i--) 
		{
			if (!Character.isDigit(buf.charAt(i))) 
			{
				buf.deleteCharAt(i);
			}
		}
		
		// If buffer is blank, then return 0
		if (buf.length() == 0) return 0L;
		
		// Parse string buffer to a long
		long val = 0;
		try 
		{
			// More than 19 digits overflows a long. The exception is logged and 0 is returned, so
			// "99999999999999999999" gives 0.
			val = Long.parseLong(buf.toString());
		}
		catch (NumberFormatException e) 
		{
			System.err.println("parseLong couldn't parse '" + buf + "'");
		}
		return (isNegative) ? -val : val;
	}
	
	public int getFormatSize(Segment txt) 
	{
		// Start with the data characters
		int size = txt.count;

		// Include space for drawing of symbol
		size += getCurrencySymbol().length();
		
		// Compute space needed for the grouping separators
		if (getGroupingSeparator() > 0) {
			// txt holds the digits and decimal point but no separators. For "1234.56" with
			// precision 2, n = 7 - 2 - 1 = 4, which gives (4-1)/3 = 1 separator. With "$" the
			// total is 9, as in "$1,234.56".
			int n = txt.count;
			n -= getPrecision();		// skip precision and decimal point
			if (getPrecision() > 0) n--;

			if (n < 0) 
				return size;			// too few numbers to display
                            
			if (txt.array[txt.offset] == '-') 
				n--;					// skip negative sign
			
			// Integer division truncates toward zero, so an n from 0 to 3 adds no separator.
			size += (n - 1) / 3;		// add size for separators
		}
		return size;
	}

	public char[] getFormatChars(Segment txt, char fill) {
		
		// Compute array size
		int totalChars = getFormatSize(txt);
		char[] chars = new char[totalChars];
		
		// Fill the array with the padding character.
		for (int i = 0; i < totalChars; i++) {
			chars[i] = fill;
		}
		
		boolean isNegative = (txt.array[txt.offset] == '-');
		
		// Overwrite the padding characters with the appropriate
		// currency symbol for drawing
		String symbol = getCurrencySymbol();
		int symbolLen = symbol.length();
		int start = 0; 
		if (isPrependSymbol()) 
		{
			// A negative value keeps index 0 free for the minus sign and puts the symbol after it,
			// as in "-$1,234.56".
			start = (isNegative ? 1 : 0);
		}
		else
		{
			start = totalChars - symbolLen;
		}
		
		for (int i = 0; i < symbolLen; i++) {
			chars[start + i] = symbol.charAt(i);
		}
		
		// Now we write the grouping separator, if defined
        int end = totalChars-1;
        if (!isPrependSymbol()) end -= symbolLen;
        
		char groupingSeparator = getGroupingSeparator(); 
		if (groupingSeparator > 0) 
		{
			// i lands on the decimal point, or one past the last digit when precision is 0. Each
			// group is three digits plus one separator, so stepping by 4 reaches every separator
			// slot. For "$1,234.56", i goes from 6 to 2.
			int i = end;				
			if (getPrecision() > 0) {
				i -= getPrecision();	// skip extra 0's of num with precision				
			} else {
				i += 1;				// else just skip last 0 for non-float ints.
			}
			// stop is the index of the first digit, and no separator is written at or before it.
			int stop = (isPrependSymbol()) ? symbolLen : 0;
			if (isNegative) stop++;
            i -= 4;                     // skip the final 0
			for ( ; i > stop; i -= 4) {
				chars[i] = groupingSeparator;
			}
		}
		return chars;
	}	

	public int getMarkerCount(Segment dataText) {
		// Markers count the raw data characters, not the formatted width.
		return dataText.count;	
	}

	public Object getData(Segment dataText) {
		String s = new String(dataText.array, dataText.offset, dataText.count);
		// Parsing drops separators and the decimal point, so "1,234.56" becomes money 123456.
		return new money(parse(s));
	}

	/**
	 * Returns a string representing the specified data object in this 
	 * formatter's format.
	 * 
	 * @param o		the data object and should be of type money.
	 * @return		the resulting formatted string representation, or a blank
	 *				string if the object is not a valid money value.
	 */
	public String getString(Object o) {
		// A null object gives "" without logging; any other non-money object is logged first.
		if (!(o instanceof money)) {
			if (o != null) {
				System.err.println("MoneyFormatter unknown object: " + o);
			}
			return "";
		}
		
		// Cast data object to money
		money m = (money)o;
		
		return formatAsContent(m);
	}
	
	/**
	 * Returns a string representing this field in a format that  
	 * is acceptable for use in the data content of data fields.
	 * 
	 * @param m	the money value to format.
	 */
	public String formatAsContent(money m) {
		StringBuffer buf = new StringBuffer();
		buf.append(m.valueOf());
		
		// If precision > 0, then insert the decimal place
		int precision = getPrecision();
		if (precision > 0) {
			// This left-pads with zeros so that at least one digit precedes the separator. With
			// precision 2, 5 becomes "005" and then "0.05", and 12345 becomes "123.45".
			int sign = (buf.charAt(0) == '-') ? 1 : 0;
			int i = precision - buf.length() + sign + 1;
			for (; i > 0; i--) buf.insert(sign, '0');
			buf.insert(buf.length() - precision, getDecimalSeparator());
		}
		return buf.toString();
	}
}
