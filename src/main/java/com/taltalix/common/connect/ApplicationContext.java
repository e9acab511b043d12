package com.taltalix.common.connect;

public interface ApplicationContext
{
	String getHost();
	int getPort();

	/**
	 * Returns the username
	 * 
	 * @return username
	 */
	String getUsername();

	/**
	 * Returns the initials
	 * 
	 * @return initials
	 */
	String getInitials();
	/**
	 * Returns the acctunit
	 * 
	 * @return acctunit
	 */
	int getAcctunit();

	/**
	 * Returns the language
	 * 
	 * @return language
	 */
	String getLanguage();

	boolean openConnection();
	ConnectionStatus getConnectionStatus();
	void close();
}
