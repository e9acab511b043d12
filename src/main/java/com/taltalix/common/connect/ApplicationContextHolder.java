/*
 * Supplies the current ApplicationContext and lets callers clear it.
 */
package com.taltalix.common.connect;

public interface ApplicationContextHolder
{
	ApplicationContext getApplicationContext();
	void clear();
}
