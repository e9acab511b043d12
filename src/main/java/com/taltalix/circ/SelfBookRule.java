/*
 * Carries the same record type, query and per-language comments as RequestRule plus a SQL query
 * string, though it is not declared as a subtype of RequestRule. Values reach the nested Impl
 * either through its public constructor or through the Builder.
 */
package com.taltalix.circ;

import com.taltalix.record2.RecordType;
import com.taltalix.translation.IIILanguage;

import java.util.Map;

public interface SelfBookRule {

	class Impl implements SelfBookRule {
		private RecordType recordType;
		private String query;
		private Map<IIILanguage, String> comments;
		private String sqlQuery;

		public Impl(RecordType recordType, String query, Map<IIILanguage, String> comments, String sqlQuery) {
			this.recordType = recordType;
			this.query = query;
			// Stores the caller's map itself, so changes made to it after construction show
			// through getComments.
			this.comments = comments;
			this.sqlQuery = sqlQuery;
		}
		
		@Override
		public RecordType getRecordType() {
			return this.recordType;
		}

		@Override
		public String getQuery() {
			return this.query;
		}

		@Override
		public Map<IIILanguage, String> getComments() {
			return this.comments;
		}

		@Override
		public String getSqlQuery() {
			return this.sqlQuery;
		}
	}
	
	class Builder {
		private RecordType recordType;
		private String query;
		private Map<IIILanguage, String> comments;
		private String sqlQuery;
		
		public Builder forRecordType(RecordType recordType) {
			this.recordType = recordType;
			return this;
		}
		
		public Builder withQuery(String query) {
			this.query = query;
			return this;
		}
		
		public Builder withComments(Map<IIILanguage, String> comments) {
			this.comments = comments;
			return this;
		}
		
		public Builder withSqlQuery(String sqlQuery) {
			this.sqlQuery = sqlQuery;
			return this;
		}
		
		/**
		 * Unset values are passed as null; each call creates a separate Impl.
		 */
		public SelfBookRule build() {
			return new Impl(recordType, query, comments, sqlQuery);
		}
	}

	RecordType getRecordType();
	String getQuery();
	Map<IIILanguage, String> getComments();
	String getSqlQuery();

}
