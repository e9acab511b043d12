/*
 * Concrete CommentBase subclass whose constructors forward their arguments to the single
 * six-argument base constructor.
 */
package com.taltalix.community.stub;

import com.taltalix.community.Approval;
import com.taltalix.community.Asset;
import com.taltalix.community.CommentBase;
import com.taltalix.community.User;

import java.util.Date;

public class CommentStub extends CommentBase {
	public CommentStub(Asset asset, User author, String comment, Date commentDate, Approval approval, Long commentNumber) {
		super(asset, author, comment, commentDate, approval, commentNumber);
	}
	/**
	 * Without an explicit comment number, the base receives the fixed value 999, so every comment
	 * built this way shares that number.
	 */
	public CommentStub(Asset asset, User author, String comment, Date commentDate, Approval approval) {
		super(asset, author, comment, commentDate, approval, new Long(999L));
	}
}
