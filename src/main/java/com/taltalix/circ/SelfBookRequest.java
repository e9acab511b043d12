/*
 * Describes a self-booking request by bib key, optional scope index and staff flag, with a nested
 * Builder and a nested Impl that holds the values.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

public interface SelfBookRequest {

	RecordKey getBibKey();
	/**
	 * May be null when no scope was given to the builder.
	 */
	Integer getScopeIndex();
	boolean getStaffMode();
	
	class Builder {
		private RecordKey bibKey;
		private Integer scopeIndex;
		private boolean staffMode;
		
		public Builder withBibKey(RecordKey bibKey) {
			this.bibKey = bibKey;
			return this;
		}
		
		public Builder inScope(Integer scopeIndex) {
			this.scopeIndex = scopeIndex;
			return this;
		}
		
		public Builder asStaff(boolean staffMode) {
			this.staffMode = staffMode;
			return this;
		}
		
		/**
		 * Passes the current values to a new Impl; unset values stay null, or false for staffMode.
		 */
		public SelfBookRequest build() {
			return new Impl(bibKey, scopeIndex, staffMode);
		}
	}
	
	class Impl implements SelfBookRequest {
		private RecordKey bibKey;
		private Integer scopeIndex;
		private boolean staffMode;
		
		/**
		 * The constructor is package-private, so code outside com.taltalix.circ must use the Builder.
		 */
		Impl(RecordKey bibKey, Integer scopeIndex, boolean staffMode) {
			this.bibKey = bibKey;
			this.scopeIndex = scopeIndex;
			this.staffMode = staffMode;
		}
		
		@Override
		public RecordKey getBibKey() {
			return this.bibKey;
		}

		@Override
		public Integer getScopeIndex() {
			return this.scopeIndex;
		}

		@Override
		public boolean getStaffMode() {
			return this.staffMode;
		}
	}
}
