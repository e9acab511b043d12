/*
 * Records a change to a record's location entry, using LocationCount snapshots as the before and
 * after values. The Builder collects nullable values, wraps each in Optional and calls the private
 * constructor. That constructor lets the base class derive the action, then computes a field label
 * and the before and after location strings. equals, hashCode and toString use only base-class
 * data, never the derived label or strings.
 */
package com.taltalix.record.history;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class LocationChange extends Change<LocationCount> {
			
	
	private String field;
	private final Optional<String> afterValue;
    private final Optional<String> beforeValue;
	
	private LocationChange(	final RecordKey recordKey,
							final Date occurred,
							final Optional<String> user,
							final Optional<String> statGroup,
							final Optional<String> app,
							final Optional<String> process,
							final Optional<LocationCount> before,
							final Optional<LocationCount> after) {
		
		super(recordKey, occurred, user, statGroup, app, process, before, after);
		// Takes the before snapshot if present, otherwise after. toField ignores its input, so
		// field is "location" whenever either snapshot exists and "" when neither does.
		field = before.or(after).transform(toField).or("");
		
		// A missing snapshot leaves its value null rather than an absent Optional, and the
		// accessors test for that null. Only the location is kept, so a change to copies or fund
		// alone gives identical before and after strings. If a present snapshot has a null
		// location, Optional.transform throws NullPointerException here.
		afterValue = after.isPresent() ? after.transform(toafterValue) : null;
        beforeValue = before.isPresent() ? before.transform(tobeforeValue) : null;
	}
	
	private static final Function<LocationCount, String> toField = new Function<LocationCount, String>() {
		@Override
		public String apply(LocationCount loc) {
			return "location";
		}
	};
	
	private static final Function<LocationCount, String> toafterValue = new Function<LocationCount, String>() {
        @Override
        public String apply(LocationCount loc) {
            return loc.location();
        }
    };
    
    private static final Function<LocationCount, String> tobeforeValue = new Function<LocationCount, String>() {
        @Override
        public String apply(LocationCount loc) {
        	return loc.location();
        }
    };
    
    public String field() {
        return field;
    }
    
    /**
     * Returns the after snapshot's location, or null when the change has no after snapshot.
     */
    public String afterValue() {
    	if(afterValue != null)
    		return afterValue.get();
        return null;
    }
    public String beforeValue() {
    	if(beforeValue != null)
    		return beforeValue.get();
        return null;
    }
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Equal when every base-class value matches. field and the value strings are left out
		// because they are derived from before and after.
		if (obj instanceof LocationChange) {
			LocationChange that = (LocationChange) obj;
			return Objects.equal(recordKey(), that.recordKey())
					&& Objects.equal(action(), that.action())
					&& Objects.equal(occurredAt(), that.occurredAt())
					&& Objects.equal(user(), that.user())
					&& Objects.equal(statGroup(), that.statGroup())
					&& Objects.equal(app(), that.app())
					&& Objects.equal(process(), that.process())
					&& Objects.equal(before(), that.before())
					&& Objects.equal(after(), that.after());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same values that equals compares, so equal changes hash alike.
		return Objects.hashCode(recordKey(), action(), occurredAt(), user(), statGroup(), app(),
				process(), before(), after());
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(getClass())
				.add("recordKey", recordKey())
				.add("action", action().name())
				.add("occurredAt", occurredAt())
				.add("user", user().or("<none>"))
				.add("statGroup", statGroup().or("<none>"))
				.add("app", app().or("<none>"))
				.add("process", process().or("<none>"))
				.add("before", before())
				.add("after", after())
				.toString();
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		
		private RecordKey recordKey;
		private Date occurred;
		private String user;
		private String statGroup;
		private String app;
		private String process;
		private LocationCount before;
		private LocationCount after;

		public Builder forRecord(RecordKey r) {
			recordKey = r;
			return this;
		}
		
		public Builder occurredAt(Date d) {
			occurred = d;
			return this;
		}
		
		public Builder byUser(String s) {
			user = s;
			return this;
		}
		
		public Builder byStatGroup(String s) {
			statGroup = s;
			return this;
		}
		
		public Builder byApp(String s) {
			app = s;
			return this;
		}
		
		public Builder byProcess(String s) {
			process = s;
			return this;
		}
		
		public Builder from(LocationCount l) {
			before = l;
			return this;
		}
		
		public Builder to(LocationCount l) {
			after = l;
			return this;
		}
		
		/**
		 * No value is required. Unset strings and snapshots become absent, while recordKey and
		 * occurred pass through even if null. Example: from(a).to(b) builds an UPDATE whose
		 * beforeValue is a's location and whose afterValue is b's. Calling build with neither
		 * snapshot set gives an INSERT with an empty field.
		 */
		public LocationChange build() {
			return new LocationChange(
					recordKey,
					occurred,
					Optional.fromNullable(user),
					Optional.fromNullable(statGroup),
					Optional.fromNullable(app),
					Optional.fromNullable(process),
					Optional.fromNullable(before),
					Optional.fromNullable(after));
		}
		
	}

}
