/*
 * Exposes the credentials, accounting unit and program name a connection uses.
 */
package com.taltalix.common.connect;

public interface ConnectionInfo
{
	String getUsername();
	String getUserPass();
	String getInitials();
	String getInitPass();
	int getAcctunit();

	String getProgram();
}
