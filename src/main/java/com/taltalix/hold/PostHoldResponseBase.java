/*
 * Settable PostHoldResponse whose status and hold are package-visible fields that stay null until
 * their setters are called.
 */
package com.taltalix.hold;

import com.taltalix.record2.Hold;

public class PostHoldResponseBase implements PostHoldResponse {

    PostHoldEnum status;
    Hold         hold;

    public PostHoldEnum getStatus() {
	return status;
    }

    public void setStatus(PostHoldEnum status) {
	this.status = status;
    }

    public Hold getHold() {
	return hold;
    }

    public void setHold(Hold hold) {
	this.hold = hold;
    }

}
