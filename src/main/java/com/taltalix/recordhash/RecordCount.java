/*
 * Holds a live count and a deleted count, each set through the Builder. The constructor copies the
 * builder's fields once, so a count never set stays null and reads back as absent.
 */
package com.taltalix.recordhash;

import com.google.common.base.Optional;

/**
 * Immutable container for record counts. Used to report data to callers.
 */
public class RecordCount {
	
	private final Integer live;
	private final Integer deleted;
	
	private RecordCount(Builder builder)
	{
		this.live = builder.live;
		this.deleted = builder.deleted;
	}

	public Optional<Integer> live()
	{
		// Absent only when withLive was never called.
		return Optional.fromNullable(live);
	}
	
	public Optional<Integer> deleted()
	{
		return Optional.fromNullable(deleted);
	}
	
	public static Builder builder()
	{
		return new Builder();
	}
	
	public static class Builder
	{
		private Integer live;
		private Integer deleted;
		
		/**
		 * A second call overwrites the earlier value.
		 */
		public Builder withLive(int live)
		{
			this.live = live;
			return this;
		}

		public Builder withDeleted(int deleted)
		{
			this.deleted = deleted;
			return this;
		}
	
		public RecordCount build()
		{
			// Changing the builder later does not alter instances already built.
			return new RecordCount(this);
		}
	}
}
