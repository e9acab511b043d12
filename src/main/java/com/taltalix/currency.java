/*
 * Holds a currency code, its rate both as a double and as the text it came from, and a moneyfmt.
 * The no-argument constructor yields LOCAL_CURRENCY with rate 1 and moneyfmt's local format.
 */
package com.taltalix;

import com.taltalix.connect.moneyfmt;

public class currency {
	static milstring m_String = milstring.getInstance();
	public static final String LOCAL_CURRENCY = m_String.getString( "Local Currency" );
	public static final double LOCAL_RATE = 1;

	String m_sCode;
	moneyfmt m_MoneyFormat;
	double m_dCurrencyRate;
	String m_sRateStr;

	public currency() {
		this( LOCAL_CURRENCY, LOCAL_RATE, moneyfmt.getLocalFormat() );
	}
	public currency( String sCode, String sRate, moneyfmt fmt ) {
		m_sCode = sCode;
		setCurrencyRate( sRate );
		m_MoneyFormat = fmt;
	}
	public currency( String sCode, double fRate, moneyfmt fmt ) {
		m_sCode = sCode;
		m_dCurrencyRate = fRate;
		m_sRateStr = String.valueOf( fRate );
		m_MoneyFormat = fmt;
	}
	public String getCode() {
		return m_sCode;
	}
	public void setCode( String s ) {
		m_sCode = s;
	}
	public moneyfmt getMoneyFmt() {
		return m_MoneyFormat;
	}

	public void setMoneyFmt( moneyfmt f ) {
		m_MoneyFormat = f;
	}
	public double getCurrencyRate() {
		return m_dCurrencyRate;
	}
	public String getRateStr() {
		return m_sRateStr;
	}
	public void setCurrencyRate( String sRate ) {
		// Unparseable text such as "abc" leaves the rate at 0 and the rate text "0". Valid text
		// such as "1.25" is kept exactly as given.
		double rate = 0;
		try {
			rate = Double.parseDouble( sRate );
			m_sRateStr = sRate;
		}
		catch( NumberFormatException e ) {
			m_sRateStr = "0";
		}
		m_dCurrencyRate = rate;
	}
	public boolean isLocal() {
		return (m_sCode == LOCAL_CURRENCY);
	}
	public Object clone() {
		// Goes through the double constructor, so the rate text is rebuilt by String.valueOf:
		// "1.50" comes back as "1.5".
		return new currency( m_sCode, m_dCurrencyRate, m_MoneyFormat );
	}
}
