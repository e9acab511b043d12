/*
 * Filter that rejects every program and lists none as valid, whatever the input.
 */
package com.taltalix.print_templates.filters;

public class NoProgramListFilter implements ProgramFilter
{
	@Override
	public boolean isValid(String currentProgram)
	{
		return false;
	}

	@Override
	public String[] getValidPrograms()
	{
		return new String[0];
	}
}
