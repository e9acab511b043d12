package com.taltalix.awssearch;

import java.io.Serializable;

/**
 * Instances carry any name given at run time and are not entered in AwsSystemSlice's lookup table,
 * so AwsSystemSlice.getByName never returns them.
 */
public class ProgregSearchSlice implements SearchSlice, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The name of the search slice.
	 */
	private String m_sName;
	
	/**
	 * Description of the search slice.
	 */
	private String m_sDescription;
	
	/**
	 * Creates the search slice instance.
	 * 
	 * @param name Name of the slice.
	 * @param description Description of the slice
	 */
	public ProgregSearchSlice(String name, String description)
	{
		m_sName = name;
		m_sDescription = description;
	}
	
	/**
	 * Returns the search column name to be used when searching. This
	 * name must be the ID from the record info file.
	 * 
	 * @return Search column name.
	 */
	public String getName()
	{
		return m_sName;
	}
	
	/**
	 * The search slice description. This returned value need
	 * not be localized.
	 * 
	 */
	public String getDescription()
	{
		return m_sDescription;
	}

}
