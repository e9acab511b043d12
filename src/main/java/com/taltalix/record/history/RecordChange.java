/*
 * Models a change to a whole record, where the before and after values are the record's own key
 * rather than field contents. Builder gathers the key, time, action and optional user, stat group,
 * app and process strings. build() turns null strings into absent Optionals and uses the action
 * only to decide which of before and after hold the key. equals, hashCode and toString all work
 * from the same nine accessor values.
 */
package com.taltalix.record.history;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class RecordChange
extends Change<RecordKey> {
	/**
	 * Private, so instances come only from Builder; no action is passed to the superclass, only
	 * the before and after Optionals that build() derives from it.
	 */
	private RecordChange( RecordKey recordKey, Date occurred,
											Optional<String> user, Optional<String> statGroup,
											Optional<String> app, Optional<String> process,
											Optional<RecordKey> before, Optional<RecordKey> after ) {
		super( recordKey, occurred, user, statGroup, app, process, before, after );
	}

	@Override
	public boolean equals( Object obj ) {
		if( obj == this ) return true;
		if( obj instanceof RecordChange ) {
			RecordChange that = (RecordChange) obj;
			// Objects.equal treats two nulls as equal, and the Optionals compare by their
			// contents, so changes built from the same inputs are equal.
			return Objects.equal( this.recordKey(), that.recordKey() )
					&& Objects.equal( this.action(), that.action() )
					&& Objects.equal( this.occurredAt(), that.occurredAt() )
					&& Objects.equal( this.user(), that.user() )
					&& Objects.equal( this.statGroup(), that.statGroup() )
					&& Objects.equal( this.app(), that.app() )
					&& Objects.equal( this.process(), that.process() )
					&& Objects.equal( this.before(), that.before() )
					&& Objects.equal( this.after(), that.after() );
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the values equals compares, which keeps equal changes at the same hash.
		return Objects.hashCode( recordKey(), action(), occurredAt(), user(), statGroup(), app(),
				process(), before(), after() );
	}

	@Override
	public String toString() {
		return Objects.toStringHelper( this.getClass() )
				.add( "recordKey", recordKey() )
				.add( "action", action().name() )
				.add( "occurredAt", occurredAt() )
				.add( "user", user().or("<none>") )
				.add( "statGroup", statGroup().or("<none>") )
				.add( "app", app().or("<none>") )
				.add( "process", process().or("<none>") )
				.add( "before", before() )
				.add( "after", after() )
				.toString();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private RecordKey recordKey;
		/**
		 * Never stored on the built change; build() reads it only to fill before and after.
		 */
		private Action action;
		private Date occurred;
		private String user;
		private String statGroup;
		private String app;
		private String process;

		public Builder forRecord( RecordKey key ) {
			this.recordKey = key;
			return this;
		}

		public Builder forAction( Action act ) {
			this.action = act;
			return this;
		}

		public Builder occurredAt( Date date ) {
			this.occurred = date;
			return this;
		}

		public Builder byUser( String value ) {
			this.user = value;
			return this;
		}

		public Builder byStatGroup( String value ) {
			this.statGroup = value;
			return this;
		}

		public Builder byApp( String value ) {
			this.app = value;
			return this;
		}

		public Builder byProcess( String value ) {
			this.process = value;
			return this;
		}

		public RecordChange build() {
			// Worked cases: UPDATE puts the key in both before and after, INSERT only in after,
			// DELETE only in before; a null action or any other value leaves both absent.
			return new RecordChange( this.recordKey, this.occurred,
															 Optional.fromNullable( this.user ),
															 Optional.fromNullable( this.statGroup ),
															 Optional.fromNullable( this.app ),
															 Optional.fromNullable( this.process ),
															 Optional.fromNullable( (this.action == Action.DELETE || this.action == Action.UPDATE) ? this.recordKey : null ),
															 Optional.fromNullable( (this.action == Action.INSERT || this.action == Action.UPDATE) ? this.recordKey : null ) );
		}

	}

}
