/*
 * Holds one amount in two currencies, foreign and local, and keeps them in step through the
 * currency's rate. Setting either side stores a copy and recomputes the other: local is foreign
 * times the rate, and foreign is local times one over the rate, each passing the precisions of the
 * local format and the currency's format. A default Display shared by all instances chooses which
 * side getAmount and toString return.
 */
package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;

public class amountdata {
	private money m_ForeignValue;
	private money m_LocalValue;
	protected currency m_Currency;

	/**************************************************
	 * CONSTRUCTORS
	 **************************************************/
	public amountdata(currency Currency, money ForeignValue) {
		this.m_Currency = Currency;
		// m_Currency must be assigned first, because the conversion reads its rate and money
		// format.
		setForeignAmount(ForeignValue);
	}

	public amountdata() {
		// A null foreign value makes setForeignAmount store a fresh money, so both sides start out
		// as new objects.
		this(new currency(), null);
	}

	/**************************************************
	 * SUPPORT METHODS
	 **************************************************/
	public money getLocalAmount() {
		// Returns a new money built from the stored value, so a caller changing it does not alter
		// this object.
		return new money(m_LocalValue.valueOf());
	}

	public void setLocalAmount(money Amount) {
		//clone the money object
		if (Amount == null)
			m_LocalValue = new money();
		else
			m_LocalValue = new money(Amount);

		moneyfmt localFmt = moneyfmt.getLocalFormat();
		moneyfmt foreignFmt = m_Currency.getMoneyFmt();

		m_ForeignValue = new money(m_LocalValue);
		// Example: with a rate of 2.0 and a local amount of 10, the foreign amount is 10 times
		// 0.5, which is 5.
		m_ForeignValue.multiply(1.0 / m_Currency.getCurrencyRate(), foreignFmt.getPrecision(), localFmt.getPrecision());
	}

	public money getAmount() {
		return getDefaultDisplay().getAmount(this);
	}

	public money getForeignAmount() {
		return new money(m_ForeignValue.valueOf());
	}

	public void setForeignAmount(money Amount) {
		//clone the money object
		if (Amount == null)
			m_ForeignValue = new money();
		else
			m_ForeignValue = new money(Amount);

		moneyfmt localFmt = moneyfmt.getLocalFormat();
		moneyfmt foreignFmt = m_Currency.getMoneyFmt();

		m_LocalValue = new money(m_ForeignValue);
		// Example: with a rate of 2.0 and a foreign amount of 5, the local amount becomes 10.
		m_LocalValue.multiply(m_Currency.getCurrencyRate(), localFmt.getPrecision(), foreignFmt.getPrecision());
	}

	public currency getCurrency() {
		return m_Currency;
	}

	public void setCurrency(currency Currency) {
		m_Currency = Currency;
		// The foreign value stays fixed and only the local value is recomputed at the new rate.
		setForeignAmount(m_ForeignValue);
	}

	public String toForeignString() {
		return m_ForeignValue.toString(m_Currency.getMoneyFmt());
	}

	public String toLocalString() {
		return m_LocalValue.toString();
	}

	public String toString() {
		return getDefaultDisplay().toString(this);
	}

	/**************************************************
	 * TYPESAFE ENUM
	 **************************************************/
	public static class Display {
		private Display(String type) {
		}

		public String toString(amountdata amt) {
			// Comparing by identity works because the constructor is private, so LOCAL and FOREIGN
			// are the only instances.
			if (this == LOCAL)
				return amt.toLocalString();
			else
				return amt.toForeignString();
		}

		public money getAmount(amountdata amt) {
			if (this == LOCAL)
				return amt.getLocalAmount();
			else
				return amt.getForeignAmount();
		}

		public static final Display LOCAL = new Display("LOCAL");
		public static final Display FOREIGN = new Display("FOREIGN");
	}

	/**
	 * Shared by every amountdata. It is written through the synchronized setter and read without a
	 * lock.
	 */
	private static Display DEFAULT_DISPLAY = Display.LOCAL;

	public static synchronized void setDefaultDisplay(Display display) {
		DEFAULT_DISPLAY = display;
	}

	public static Display getDefaultDisplay() {
		return DEFAULT_DISPLAY;
	}
}
