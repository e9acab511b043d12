/*
 * Base class whose code field subclasses assign directly.
 */
package com.taltalix.suite.message;

public abstract class AbstractMessageKey
{
	protected String m_sCode;
	
	public String getCode()
	{
		return m_sCode;
	}
}
