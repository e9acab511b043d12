/*
 * Lets a panel switch to a record type and review file, returning whether it could.
 */
package com.taltalix.bool;

import com.taltalix.record.RecordType;

public interface ModeSwitchHandler
{
	public boolean setRecTypeAndReviewFile(RecordType type, String reviewFileName);
}
