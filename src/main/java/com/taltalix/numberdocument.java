package com.taltalix;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This extension of the PlainDocument class will allow for only numeric 
 * input.
 * 
 */

public class numberdocument extends PlainDocument
	{
	private final boolean m_bZeroValid;
	private final long m_nMaxNumber;
	private final int m_nMaxLength, m_nRadix;
	
	/**
	 * Constructor
	 * @param bZeroValid Is zero a valid number?
	 * @param nMaxNumber The largest allowed number, or -1 for no limit
	 * @param nMaxLength The max length of the document
	 */
	public numberdocument( boolean bZeroValid, long nMaxNumber, int nMaxLength )
	{
		this( bZeroValid, nMaxNumber, nMaxLength, 10 );
	}

	/**
	 * Constructor
	 * @param bZeroValid Is zero a valid number?
	 * @param nMaxNumber The largest allowed number, or -1 for no limit
	 * @param nMaxLength The max length of the document
	 * @param nRadix The radix
	 */
	public numberdocument( boolean bZeroValid, long nMaxNumber, int nMaxLength, int nRadix )
	{
		// nRadix must lie within the range Long.parseLong accepts, 2 to 36. Outside it, every
		// insertion fails to parse and is refused.
		m_bZeroValid = bZeroValid;
		m_nMaxNumber = nMaxNumber;
		m_nMaxLength = nMaxLength;
		m_nRadix = nRadix;
	}
	
	public long getMaxNumber() { return m_nMaxNumber; }
	public int getMaxLength() { return m_nMaxLength; }
	public int getRadix() { return m_nRadix; }
	
	@Override
	public void insertString( int nOffset, String s, AttributeSet as )
		throws BadLocationException
	{
		if( s == null || s.length() == 0 )
			return;
		
		// The whole resulting text is checked, not just the inserted piece. With radix 16, maximum
		// 255 and length 2, typing F after F gives "FF" = 255, which is kept, while a third digit
		// fails the length test.
		StringBuffer sb = new StringBuffer( getText( 0, getLength() ) );
		sb.insert( nOffset, s );

		String sNumber = sb.toString();
		if( sNumber.length() > m_nMaxLength )
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		long nNumber = 0;
		try
		{
			// A value beyond the range of long also throws here, so overflow is refused rather
			// than wrapped.
			nNumber = Long.parseLong( sNumber, m_nRadix );
		}
		catch( NumberFormatException e )
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		
		if( ( !m_bZeroValid && nNumber == 0 ) || 
			( ( m_nMaxNumber != -1 ) && nNumber > m_nMaxNumber ) )
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		else
			super.insertString( nOffset, s, as );
	}

}
