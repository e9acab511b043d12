package com.taltalix.print_templates.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * An default implementation of a filter for a associating another program with
 * the valid printing program.
 */
public class ProgramListFilter implements ProgramFilter
{
	private String[] programNames;
	
	/**
	 * Primary constructor for ProgramListFilter.
	 * 
	 * @param programNames an array of program names to register.
	 */
	public ProgramListFilter(String... programNames)
	{
		// A null array gives an empty filter that rejects every program.
		if (programNames == null)
		{
			this.programNames = new String[0];
		}
		else
		{
			List<String> list = new ArrayList<>();
			
			for (String name : programNames)
			{
				// Null and blank entries are dropped, and the rest are trimmed and lower-cased;
				// duplicates are kept.
				if (name != null)
				{
					name = name.trim();
					
					if (name.length() != 0)
					{
						list.add(name.toLowerCase());
					}
				}
			}
			
			this.programNames = new String[list.size()];
			
			for (int i = 0; i < list.size(); i++)
			{
				this.programNames[i] = list.get(i);
			}
		}
	}
	
	/**
	 * Returns True if the filter is valid for the specified program.
	 * 
	 * @param currentProgram the currently registered program.
	 * @return True if the filter is valid for the specified program.
	 */
	@Override
	public boolean isValid(String currentProgram)
	{
		// Only the stored names are trimmed, so a padded currentProgram never matches; a null
		// currentProgram throws NullPointerException.
		currentProgram = currentProgram.toLowerCase();

		for (String programName : programNames)
		{
			if (programName.equals(currentProgram))
			{
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Returns an array of valid programs for this filter.
	 * 
	 * @return an array of valid programs for this filter.
	 */
	@Override
	public String[] getValidPrograms()
	{
		// Returns the internal array itself, so changes made by a caller change the filter.
		return programNames;
	}
}
