/*
 * Immutable result saying whether a bib record can be requested, with one overall flag and three
 * further flags; instances come only from the nested Builder because the constructor is private.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordKey;

public class RequestableStatusImpl implements RequestableStatus{
	
	/**
	 * Final fields are assigned once in the constructor, so a built status never changes.
	 */
	private final RecordKey recordKey;
	private final boolean requestable;
	private final boolean cstackRequestable;
	private final boolean asrsRequestable;
	private final boolean lasRequestable;
	
	@Override
	public RecordKey getRecordKey() {
		return recordKey;
	}

	@Override
	public boolean isRequestable() {
		return requestable;
	}

	@Override
	public boolean isCstackRequestable() {
		return cstackRequestable;
	}

	@Override
	public boolean isAsrsRequestable() {
		return asrsRequestable;
	}
	
	@Override
	public boolean isLasRequestable() {
		return lasRequestable;
	}
	
	/**
	 * Unset flags default to false and the key to null. Nothing here derives requestable from the
	 * other three flags, so callers must set it themselves.
	 */
	public static class Builder{
		private RecordKey recordKey;
		private boolean requestable;
		private boolean cstackRequestable;
		private boolean asrsRequestable;
		private boolean lasRequestable;
		
		public Builder recordKey(RecordKey recordKey) {
			this.recordKey = recordKey;
			return this;
		}
		
		public Builder requestable(boolean requestable) {
			this.requestable = requestable;
			return this;
		}
		
		public Builder cstackRequestable(boolean cstackRequestable) {
			this.cstackRequestable = cstackRequestable;
			return this;
		}
		
		public Builder asrsRequestable(boolean asrsRequestable) {
			this.asrsRequestable = asrsRequestable;
			return this;
		}
		
		public Builder lasRequestable(boolean lasRequestable) {
			this.lasRequestable = lasRequestable;
			return this;
		}
		
		/**
		 * Each call makes a new, independent instance from the builder's current values.
		 */
		public RequestableStatusImpl build() {
			return new RequestableStatusImpl(this);
		}
	}
	
	private RequestableStatusImpl(Builder builder) {
		this.recordKey = builder.recordKey;
		this.requestable = builder.requestable;
		this.cstackRequestable = builder.cstackRequestable;
		this.asrsRequestable = builder.asrsRequestable;
		this.lasRequestable = builder.lasRequestable;

	}

}
