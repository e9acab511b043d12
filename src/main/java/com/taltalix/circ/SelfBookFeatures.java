package com.taltalix.circ;

/**
 * self-booking-related features granted to a patron
 */
public interface SelfBookFeatures {

	/**
	 * @return the maximum number of bookings with any item.
	 * The result will be 0 if max_item_booking has no value
	 */
	int getMaxItemBooking();

	/**
	 * @return the maximum number of self-bookings.
	 * The result will be 0 if max_selfbooking has no value
	 */
	int getMaxSelfBooking();

	/**
	 * @return a comma-separated list of modules that can be used for self-booking.
	 * The result will be null if selfbooking_modules has no value
	 */
	String getSelfBookingModules();

	/**
	 * @return true if maxItemBooking limit should count all
	 * bookings of the item, rather than only bookings of
	 * that item that were made by the current patron.
	 */
	boolean getMaxItemBookingIncludeAllItems();
	
	/**
	 * @return true if Items on student's courses should be excluded from
	 * the itemBookings total when counted against the maxItemBooking limit.
	 */
	boolean getMaxItemBookingExcludeCurrent();	
	
	/**
	 * The builder defaults match the "no value" results documented above: both limits 0, modules
	 * null and both booleans false.
	 */
	class Builder {
		private int maxItemBooking;
		private int maxSelfBooking;
		private String selfBookingModules;
		private boolean maxItemBookingIncludeAllItems;
		private boolean maxItemBookingExcludeCurrent;
		
		public Builder withMaxItemBooking(int value) {
			this.maxItemBooking = value;
			return this;
		}
		
		public Builder withMaxSelfBooking(int value) {
			this.maxSelfBooking = value;
			return this;
		}
		
		public Builder withSelfBookingModules(String value) {
			this.selfBookingModules = value;
			return this;
		}
		
		public Builder withMaxItemBookingIncludeAllItems(boolean value) {
			this.maxItemBookingIncludeAllItems = value;
			return this;
		}
		
		public Builder withMaxItemBookingExcludeCurrent(boolean value) {
			this.maxItemBookingExcludeCurrent = value;
			return this;		}

		/**
		 * Each call builds a new Impl from the values held at that moment.
		 */
		public SelfBookFeatures build() {
			return new Impl(maxItemBooking, maxSelfBooking, selfBookingModules, maxItemBookingIncludeAllItems, maxItemBookingExcludeCurrent);
		}
	}
	
	/**
	 * The constructor is public, so instances can be made without the Builder. The arguments are
	 * two ints, a string, then two booleans. Swapping the pair of ints or the pair of booleans
	 * still compiles and silently mixes up the limits or flags.
	 */
	class Impl implements SelfBookFeatures {
		private int maxItemBooking;
		private int maxSelfBooking;
		private String selfBookingModules;
		private boolean maxItemBookingIncludeAllItems;
		private boolean maxItemBookingExcludeCurrent;
		
		public Impl(int maxItemBooking, int maxSelfBooking, String selfBookingModules,
				boolean maxItemBookingIncludeAllItems, boolean maxItemBookingExcludeCurrent) {
			this.maxItemBooking = maxItemBooking;
			this.maxSelfBooking = maxSelfBooking;
			this.selfBookingModules = selfBookingModules;
			this.maxItemBookingIncludeAllItems = maxItemBookingIncludeAllItems;
			this.maxItemBookingExcludeCurrent = maxItemBookingExcludeCurrent;
		}

		@Override
		public int getMaxItemBooking() {
			return this.maxItemBooking;
		}

		@Override
		public int getMaxSelfBooking() {
			return this.maxSelfBooking;
		}

		@Override
		public String getSelfBookingModules() {
			return this.selfBookingModules;
		}

		@Override
		public boolean getMaxItemBookingIncludeAllItems() {
			return this.maxItemBookingIncludeAllItems;
		}

		@Override
		public boolean getMaxItemBookingExcludeCurrent() {
			return this.maxItemBookingExcludeCurrent;
		}
		
	}
}
