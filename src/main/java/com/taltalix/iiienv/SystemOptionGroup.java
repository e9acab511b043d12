package com.taltalix.iiienv;

import java.util.Map;

/**
 * Contains information about a group. A group is a set of logically similar parameters - System Options.
 * You may think of a group like a folder on a file system.
 *
 */
public interface SystemOptionGroup 
{
	/**
	   * Returns the id of SystemOptionGroup.
	   *
	   * @return Id.
	   */
	  public Integer getId();

	  /**
	   * Returns the code number of the SystemOptionGroup.
	   *
	   * @return The code number.
	   */
	  public Integer getCodeNum();
	  
	  public Map<String,String> getNames();
}
