/*
 * Concrete ReviewBase subclass whose constructors forward their arguments to the single
 * seven-argument base constructor, headline and text included.
 */
package com.taltalix.community.stub;

import com.taltalix.community.Approval;
import com.taltalix.community.Asset;
import com.taltalix.community.ReviewBase;
import com.taltalix.community.User;

import java.util.Date;

public class ReviewStub extends ReviewBase {
	public ReviewStub(Asset asset, User author, String headline, String review, Date reviewDate, Approval approval, Long reviewNumber) {
		super(asset, author, headline, review, reviewDate, approval, reviewNumber);
	}
	/**
	 * Without an explicit review number, the base receives the fixed value 999, so every review
	 * built this way shares that number.
	 */
	public ReviewStub(Asset asset, User author, String headline, String review, Date reviewDate, Approval approval) {
		super(asset, author, headline, review, reviewDate, approval, new Long(999L));
	}
}
