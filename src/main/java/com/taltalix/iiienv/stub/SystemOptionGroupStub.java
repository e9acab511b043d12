/*
 * Fills SystemOptionGroupBase's id, code number and names; setNames merges into the map that
 * already exists.
 */
package com.taltalix.iiienv.stub;

import com.taltalix.iiienv.SystemOptionGroupBase;

import java.util.Map;

public class SystemOptionGroupStub extends SystemOptionGroupBase 
{
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public void setCodeNum(Integer codeNum)
	{
		this.codeNum = codeNum;
	}
	
	public void setNames(Map<String, String> names)
	{
		this.names.putAll(names);
	}
}
