/*
 * Records a change to a set of named string properties, with before and after snapshots as maps
 * from property name to value. The Builder wraps nullable inputs in Optional, and the base class
 * derives the action from which maps are present. The constructor then builds a comma-separated
 * list of property names and comma-separated lists of the before and after values. Equality,
 * hashing and toString rely only on base-class data.
 */
package com.taltalix.record.history;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;

import java.util.Date;
import java.util.Map;

public class PropertiesChange extends Change<Map<String, String>> {
			
	
	String field;
	private final Optional<String> afterValue;
    private final Optional<String> beforeValue;
	
	private PropertiesChange(	final RecordKey recordKey,
							final Date occurred,
							final Optional<String> user,
							final Optional<String> statGroup,
							final Optional<String> app,
							final Optional<String> process,
							final Optional<Map<String, String>> before,
							final Optional<Map<String, String>> after) {
		
		super(recordKey, occurred, user, statGroup, app, process, before, after);
		
		// Names come from the before map if present, otherwise from after. So in an UPDATE, keys
		// that appear only in after are missing from field. With neither map, field is "".
		field = before.or(after).transform(toField).or("");
		
		// Each value list follows its own map's key iteration order, so it lines up with field
		// only when both come from maps that iterate alike. For a missing map the stored Optional
		// is null rather than absent.
		afterValue = after.isPresent() ? after.transform(toafterValue) : null;
        beforeValue = before.isPresent() ? before.transform(tobeforeValue) : null;
	}
	
	private static final Function<Map<String, String>, String> toField = new Function<Map<String, String>, String>() {
		@Override
		public String apply(Map<String, String> properties) {
			String fields = "";
			int size = properties.size();
			// size counts down the keys still to visit, so every key but the last is followed by
			// ", ". Keys a, b, c give "a, b, c", and an empty map gives "".
			for (String key : properties.keySet()){
				if(size > 1)
					fields += key + ", ";
				else
					fields += key; 
				size--;
			}

			return fields;
		}
	};
	
	private static final Function<Map<String, String>, String> toafterValue = new Function<Map<String, String>, String>() {
        @Override
        public String apply(Map<String, String> properties) {
        	String afterProperties = "";
        	int size = properties.size();
			for (String key : properties.keySet()){
				// A null map value is appended as the text "null" by string concatenation.
				if(size > 1)
					afterProperties += properties.get(key) + ", ";
				else
					afterProperties += properties.get(key); 
				size--;
			}
            return afterProperties;
        }
    };
    
    private static final Function<Map<String, String>, String> tobeforeValue = new Function<Map<String, String>, String>() {
        @Override
        public String apply(Map<String, String> properties) {
        	String beforePproperties = "";
        	int size = properties.size();
			for (String key : properties.keySet()){
				// Joins the before map's values the same way toafterValue joins the after map's.
				if(size > 1)
					beforePproperties += properties.get(key) + ", ";
				else
					beforePproperties += properties.get(key); 
				size--;
			}
            return beforePproperties;
        }
    };
    
    public String field() {
        return field;
    }
    
    /**
     * Returns the joined after values, or null when there is no after map. An empty after map
     * gives "" rather than null.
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
		// The maps compare by their entries, so two changes whose maps hold the same entries in
		// different iteration orders are equal, even though their joined strings may differ.
		if (obj instanceof PropertiesChange) {
			PropertiesChange that = (PropertiesChange) obj;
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
		private Map<String, String> before;
		private Map<String, String> after;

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
		
		public Builder from(Map<String, String> m) {
			before = m;
			return this;
		}
		
		public Builder to(Map<String, String> m) {
			after = m;
			return this;
		}
		
		/**
		 * from(m) alone builds a DELETE, to(m) alone an INSERT, and both together an UPDATE. The
		 * maps are kept by reference, so later edits to them show in before() and after() but not
		 * in the strings already joined.
		 */
		public PropertiesChange build() {
			return new PropertiesChange(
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
