/*
 * Describes one harvest log entry: its time, level, message and stack trace.
 */
package com.taltalix.xmlrecord.harvest;

import java.util.Date;

public interface HarvestLog {

	Date getTime();

	String getLevel();

	String getMessage();

	String getStackTrace();

}
