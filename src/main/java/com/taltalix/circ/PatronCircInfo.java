package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

/**
 * Circulation totals for one patron. Each count has its own type, but the family count is a plain
 * int.
 */
public interface PatronCircInfo {
	/**
	 * @return the relevant patron
	 */
	public RecordKey getRecordKey();

	/**
	 * @return the total number of checkouts
	 */
	public CheckoutCount getCheckoutCount();

	/**
	 * @return the total number of holds
	 */
	public HoldCount getHoldCount();

	/**
	 * @return the total number of fines
	 */
	public FineCount getFineCount();

	/**
	 * @return the total number of bookings
	 */
	public BookingCount getBookingCount();

	/**
	 * @return the family count
	 */
	public int getFamCount();
}
