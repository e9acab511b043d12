/*
 * Declares a marker record type that adds nothing to Record.
 */
package com.taltalix.record2;

public interface ExternalRecord extends Record { }
