/*
 * Makes a DesktopOptionBase writable so that an option can be built by hand, field by field. Each
 * setter stores its argument in one inherited protected field, with no checks.
 */
package com.taltalix.iiienv.stub;

import com.taltalix.iiienv.DesktopOptionBase;
import com.taltalix.iiienv.OptionGroup;
import com.taltalix.iiienv.OptionType;

import java.util.Map;

public class DesktopOptionStub extends DesktopOptionBase 
{
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public void setCode(String code)
	{
		this.code = code;
	}
	
	public void setNames(Map<String, String> names)
	{
		// Merges into the inherited map instead of replacing it, so entries from earlier calls
		// remain unless the same key comes again.
		this.names.putAll(names);
	}
	
	public void setDisplayOrder(Integer displayOrder)
	{
		this.displayOrder = displayOrder;
	}
	
	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}
	
	public void setValidationFunc(String validationFunc)
	{
		this.validationFunc = validationFunc;
	}
	
	public void setValidationArgs(String validationArgs)
	{
		this.validationArgs = validationArgs;
	}
	
	public void setType(OptionType type)
	{
		this.type = type;
	}
	
	public void setCategory(OptionGroup category)
	{
		this.category = category;
	}
	
	public void setGroup(OptionGroup group)
	{
		this.group = group;
	}
	
	public void setSection(OptionGroup section)
	{
		this.section = section;
	}

}
