/*
 * Holds a batch outcome as two counts and a list of per-username error messages. Callers fill a
 * Builder with the counts and with addError calls, then call build to get a result whose fields
 * cannot be reassigned.
 */
package com.taltalix.iiiuser;

import java.util.ArrayList;
import java.util.List;

public class AssignSsoIdsResult {
	private final int successful;
	private final int total;
	private final Iterable<Error> errors;

	private AssignSsoIdsResult(int successful, int total,
			Iterable<Error> errors) {
		this.successful = successful;
		this.total = total;
		this.errors = errors;
	}

	public int getSuccessful() {
		return this.successful;
	}

	public int getTotal() {
		return this.total;
	}

	public Iterable<Error> getErrors() {
		return this.errors;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private int successful;
		private int total;
		private List<Error> errors = new ArrayList<>();

		public Builder withSuccessful(int successful) {
			this.successful = successful;
			return this;
		}

		public Builder withTotal(int total) {
			this.total = total;
			return this;
		}

		/**
		 * Errors keep their insertion order because they go into an ArrayList, and the same
		 * username may be added more than once.
		 */
		public Builder addError(String username, String error) {
			this.errors.add(new Error(username, error));
			return this;
		}

		/**
		 * The builder's own list is handed over without copying, so errors added after build still
		 * appear in results already built.
		 */
		public AssignSsoIdsResult build() {
			return new AssignSsoIdsResult(this.successful, this.total,
					this.errors);
		}
	}

	public static class Error {
		private final String username;
		private final String message;

		public Error(String username, String message) {
			this.username = username;
			this.message = message;
		}

		public String getUsername() {
			return this.username;
		}

		public String getMessage() {
			return this.message;
		}
	}
}
