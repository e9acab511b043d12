/*
 * Read-only outcome of placing a hold: a status plus the hold itself.
 */
package com.taltalix.hold;

import com.taltalix.record2.Hold;

public interface PostHoldResponse {
    public PostHoldEnum getStatus();
    public Hold getHold();
}
