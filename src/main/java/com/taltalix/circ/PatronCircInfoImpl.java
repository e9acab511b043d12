/*
 * Holds one patron's circulation counts for the PatronCircInfo getters, with values supplied
 * through the nested Builder. The class declares no constructor, so a directly created instance
 * has null fields and a family count of 0.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

public class PatronCircInfoImpl implements PatronCircInfo {
	private RecordKey recordKey;
	private CheckoutCount checkoutCount;
	private HoldCount holdCount;
	private FineCount fineCount;
	private BookingCount bookingCount;
	private int famCount;

	@Override
	public RecordKey getRecordKey() {
		return recordKey;
	}

	@Override
	public CheckoutCount getCheckoutCount() {
		return checkoutCount;
	}

	@Override
	public HoldCount getHoldCount() {
		return holdCount;
	}

	@Override
	public FineCount getFineCount() {
		return fineCount;
	}

	@Override
	public BookingCount getBookingCount() {
		return bookingCount;
	}

	@Override
	public int getFamCount() {
		return famCount;
	}

	/**
	 * Setters chain by returning this; a field never set stays null, or 0 for famCount.
	 */
	public static class Builder {
		private RecordKey recordKey;
		private CheckoutCount checkoutCount;
		private HoldCount holdCount;
		private FineCount fineCount;
		private BookingCount bookingCount;
		private int famCount;

		/**
		 * Copies the builder's current values into a new instance, so later setter calls do not
		 * change objects already built; the count objects themselves are shared by reference.
		 */
		public PatronCircInfoImpl build() {
			final PatronCircInfoImpl result = new PatronCircInfoImpl();
			result.recordKey = this.recordKey;
			result.checkoutCount = this.checkoutCount;
			result.holdCount = this.holdCount;
			result.fineCount = this.fineCount;
			result.bookingCount = this.bookingCount;
			result.famCount = this.famCount;
			return result;
		}

		public Builder recordKey(final RecordKey value) {
			this.recordKey = value;
			return this;
		}

		public Builder checkoutCount(final CheckoutCount value) {
			this.checkoutCount = value;
			return this;
		}

		public Builder holdCount(final HoldCount value) {
			this.holdCount = value;
			return this;
		}

		public Builder fineCount(final FineCount value) {
			this.fineCount = value;
			return this;
		}

		public Builder bookingCount(final BookingCount value) {
			this.bookingCount = value;
			return this;
		}

		public Builder famCount(final int value) {
			this.famCount = value;
			return this;
		}
	}
}
