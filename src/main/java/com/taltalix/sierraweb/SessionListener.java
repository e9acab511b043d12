/*
 * Callback that receives a SessionInfo once it is ready.
 */
package com.taltalix.sierraweb;

public interface SessionListener {
	void onSessionInfoReady(SessionInfo sessionInfo);
}
