/*
 * Stores RequestFilter settings that can be set only through the nested Builder, because the
 * constructor is private and the class has no setters. Each Builder method records one value and
 * returns the builder for chaining; build hands the builder to the constructor, which copies every
 * field.
 */
package com.taltalix.circ;

public class RequestFilterImpl implements RequestFilter {
	private String holdLevelOption;
	private String pickupLocationOption;
	private String showOrderRecordOption;
	private int locationGroupPortNumber;
	/**
	 * Boxed so a missing scope line can be null, unlike locationGroupPortNumber, which defaults to
	 * 0.
	 */
	private Integer scopeLine;
	private boolean hasBibRequest;
	private boolean hasHoldingsFile;
	private boolean hasArticleRequest;
	private boolean showUnscopedLinks;

	@Override
	public String getHoldLevelOption() {
		return holdLevelOption;
	}

	@Override
	public String getPickupLocationOption() {
		return pickupLocationOption;
	}

	@Override
	public String getShowOrderRecordOption() {
		return showOrderRecordOption;
	}

	@Override
	public int getLocationGroupPortNumber() {
		return locationGroupPortNumber;
	}

	@Override
	public Integer getScopeLine() {
		return scopeLine;
	}

	@Override
	public boolean getHasBibRequest() {
		return hasBibRequest;
	}

	@Override
	public boolean getHasHoldingsFile() {
		return hasHoldingsFile;
	}

	@Override
	public boolean getHasArticleRequest() {
		return hasArticleRequest;
	}

	@Override
	public boolean getShowUnscopedLinks() {
		return showUnscopedLinks;
	}

	/**
	 * Unset options stay null, the port number 0 and the flags false; calling a setter again
	 * replaces the earlier value.
	 */
	public static class Builder {

		private String holdLevelOption;
		private String pickupLocationOption;
		private String showOrderRecordOption;
		private int locationGroupPortNumber;
		private Integer scopeLine;
		private boolean hasBibRequest;
		private boolean hasHoldingsFile;
		private boolean hasArticleRequest;
		private boolean showUnscopedLinks;


		public Builder holdLevelOption(String holdLevelOption) {
			this.holdLevelOption = holdLevelOption;
			return this;
		}
		public Builder pickupLocationOption(String pickupLocationOption) {
			this.pickupLocationOption = pickupLocationOption;
			return this;
		}
		public Builder showOrderRecordOption(String showOrderRecordOption) {
			this.showOrderRecordOption = showOrderRecordOption;
			return this;
		}

		public Builder locationGroupPortNumber(int locationGroupPortNumber) {
			this.locationGroupPortNumber = locationGroupPortNumber;
			return this;
		}

		public Builder scopeLine(Integer scopeLine) {
			this.scopeLine = scopeLine;
			return this;
		}

		public Builder hasBibRequest(boolean hasBibRequest) {
			this.hasBibRequest = hasBibRequest;
			return this;
		}

		public Builder hasHoldingsFile(boolean hasHoldingsFile) {
			this.hasHoldingsFile = hasHoldingsFile;
			return this;
		}
		public Builder hasArticleRequest(boolean hasArticleRequest) {
			this.hasArticleRequest = hasArticleRequest;
			return this;
		}
		public Builder showUnscopedLinks(boolean showUnscopedLinks) {
			this.showUnscopedLinks = showUnscopedLinks;
			return this;
		}
		/**
		 * Each call returns a new instance holding a snapshot of the builder, so one builder can
		 * produce several filters and later changes do not reach those already built.
		 */
		public RequestFilterImpl build() {
			return new RequestFilterImpl(this);
		}
	}

	/**
	 * Reads the builder's private fields directly, which the nesting allows; any new setting must
	 * be added both to the builder and to this copy list, or it will be dropped at build time.
	 */
	private RequestFilterImpl(Builder builder) {
		this.holdLevelOption = builder.holdLevelOption;
		this.pickupLocationOption = builder.pickupLocationOption;
		this.showOrderRecordOption = builder.showOrderRecordOption;
		this.locationGroupPortNumber = builder.locationGroupPortNumber;
		this.scopeLine = builder.scopeLine;
		this.hasBibRequest = builder.hasBibRequest;
		this.hasHoldingsFile = builder.hasHoldingsFile;
		this.hasArticleRequest = builder.hasArticleRequest;
		this.showUnscopedLinks = builder.showUnscopedLinks;
	}
}
