package com.taltalix.recordprofile;

import com.taltalix.recordprofile.selector.SelectorKey;

/**
 * There are no setters, so code and data stay as constructed.
 */
public class FieldImpl implements Field
{
	private String m_sCode;
	private String m_sData;
	
	/**
	 * Construct by passing a selector and data item.
	 * @param selector
	 * @param sData
	 */
	public FieldImpl(SelectorKey selector, String sData)
	{
		this(selector.getCode(), sData);
	}
	
	/**
	 * Construc by passing explicit code and data item.
	 * @param sCode
	 * @param sData
	 */
	public FieldImpl(String sCode, String sData)
	{
		m_sCode = sCode;
		m_sData = sData;
	}
	
	/**
	 * getCode
	 * @return code. 
	 */
	@Override
	public String getCode()
	{
		return m_sCode;
	}

	/**
	 * getData.
	 * @return data
	 */
	@Override
	public String getData()
	{
		return m_sData;
	}
	
	/**
	 * toString.
	 * @return code and data string.
	 */
	@Override
	public String toString()
	{
		// For example, code "t" with data "Title" gives "t:Title".
		return (getCode() + ":" + getData());
	}

}
