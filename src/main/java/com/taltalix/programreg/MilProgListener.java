/*
 * Single-method callback through which implementers receive MilProgEvent notifications.
 */
package com.taltalix.programreg;

import java.util.EventListener;

public interface MilProgListener extends EventListener {
	
	void MilProgAction(MilProgEvent event);
}
