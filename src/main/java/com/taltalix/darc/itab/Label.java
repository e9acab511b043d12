/*
 * Alphabetic itab label prefixes; setLabel falls back to MYS for any other letters.
 */
package com.taltalix.darc.itab;

public enum Label {
	START, CON, PORT, SYS, CRON, CRNBACK, MYS
}
