/*
 * Builds a record history query by wrapping one RecordHistoryQuery created with the builder; each
 * method changes that object and returns the builder for chaining.
 */
package com.taltalix.record.history;

import com.taltalix.sky.common.query.Query;

import javax.swing.SortOrder;

public class RecordHistoryQuery
		extends Query<RecordHistoryDimension> {

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private final RecordHistoryQuery query;

		public Builder() {
			this.query = new RecordHistoryQuery();
		}

		public Builder startAt( int offset ) {
			this.query.offset( offset );
			return this;
		}

		public Builder limitTo( int count ) {
			this.query.count( count );
			return this;
		}

		public Builder filterBy( RecordHistoryDimension dimension, Object... values ) {
			this.query.filterBy( dimension, values );
			return this;
		}

		public Builder clearFilters() {
			this.query.clearFilters();
			return this;
		}

		public Builder sortBy( RecordHistoryDimension dimension ) {
			this.query.sortBy( dimension );
			return this;
		}

		public Builder usingOrder( SortOrder order ) {
			this.query.sortOrder( order );
			return this;
		}

		/**
		 * Copies offset, count and every filter value, calling filterBy once per value on top of
		 * any filters already set here; sort dimension and order are not copied.
		 */
		public Builder copyOf( RecordHistoryQuery other ) {
			this.query.offset( other.offset() );
			this.query.count( other.count() );
			for( RecordHistoryDimension dimension : other.filteredDimensions() ) {
				Iterable<Object> values = other.filteredBy( dimension );
				for( Object value : values ) {
					this.query.filterBy( dimension, value );
				}
			}
			return this;
		}

		public RecordHistoryQuery build() {
			// Returns the wrapped query itself, not a copy, so builder calls made after build()
			// still change the returned query.
			return this.query;
		}
	}
}
