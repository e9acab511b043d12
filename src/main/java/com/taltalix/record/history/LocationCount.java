/*
 * Immutable value holding a location name, a copy count and an optional fund, built only through
 * its Builder. equals, hashCode and toString each cover all three values.
 */
package com.taltalix.record.history;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

public class LocationCount {
	
	private final String location;
	private final int copies;
	private final Optional<String> fund;
	
	private LocationCount(String location, int copies, Optional<String> fund) {
		this.location = location;
		this.copies = copies;
		this.fund = fund;
	}
	
	public String location() {
		return location;
	}
	
	public int copies() {
		return copies;
	}
	
	public Optional<String> fund() {
		return fund;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof LocationCount) {
			LocationCount that = (LocationCount) obj;
			return Objects.equal(location, that.location)
					&& Objects.equal(copies, that.copies)
					&& Objects.equal(fund, that.fund);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(location, copies, fund);
	}
	
	@Override
	public String toString() {
		return Objects.toStringHelper(getClass())
				.add("location", location)
				.add("copies", copies)
				.add("fund", fund)
				.toString();
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		
		private String location;
		/**
		 * An Integer rather than an int, so an unset count stays null here and can be defaulted in
		 * build.
		 */
		private Integer copies;
		private String fund;
		
		public Builder forLocation(String s) {
			location = s;
			return this;
		}
		
		public Builder withCopies(Integer n) {
			copies = n;
			return this;
		}
		
		public Builder forFund(String s) {
			fund = s;
			return this;
		}
		
		public LocationCount build() {
			// An unset count becomes 0 and an unset fund becomes absent, while location passes
			// through and may be null. For example, forLocation("Main").build() gives copies 0 and
			// no fund.
			return new LocationCount(location,
					Optional.fromNullable(copies).or(0),
					Optional.fromNullable(fund));
		}
		
	}

}
