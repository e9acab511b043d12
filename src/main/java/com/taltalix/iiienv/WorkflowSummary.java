/*
 * Exposes a workflow's numeric id, its name and menu name, and the codes of its functions.
 */
package com.taltalix.iiienv;

import java.util.Collection;

public interface WorkflowSummary
{
	public int getId();

	public String getName();

	public String getMenuName();

	public Collection<String> getFunctionCodes();
}
