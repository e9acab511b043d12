package com.taltalix.print_templates.filters;

/**
 * An interface for defining whether the request from another program should
 * be processed.
 */
public interface ProgramFilter
{
	/**
	 * Returns whether requests from the named program should be processed.
	 */
	public boolean isValid(String currentProgram);
	
	public String[] getValidPrograms();
}
