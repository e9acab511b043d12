/*
 * Wraps a search slice element, holding its name, up to two referenced slices and at most one
 * search. The references are looked up through the config once, at create time, and kept only when
 * the lookup returns a Slice. The validity, enabled, keyword and deleted queries return fixed
 * values, and delete does nothing.
 */
package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a search slice configuration item.
 * 
 * 
 */
public class SearchSlice
	implements Serializable, Comparable, SliceElement
{


	private Element			m_oElem;
	private String			m_sName				= "";
	private Slice			m_oRef1;
	private Slice			m_oRef2;
	// Assumption, one search per slice.
	private SearchElement	m_oSearch			= null;

	private SearchSlice(Element oElem)
	{
		m_oElem = oElem;
	}


	public static SearchSlice create(AWSConfig oConfig, Element oElem)
	{
		SearchSlice oSearchSlice = new SearchSlice(oElem);
		oSearchSlice.m_sName = oElem.getAttribute("name");
		// A reference that does not resolve to a Slice stays null, and toString then prints "null"
		// for it.
		SliceElement oSlice = oConfig.getSlice(oElem.getAttribute("ref1"));
		if (oSlice instanceof Slice)
		{
			oSearchSlice.m_oRef1 = (Slice) oSlice;
		}
		oSlice = oConfig.getSlice(oElem.getAttribute("ref2"));
		if (oSlice instanceof Slice)
		{
			oSearchSlice.m_oRef2 = (Slice) oSlice;
		}
		// Create Search Element!
		NodeList lSearchElems = oElem.getElementsByTagName("search");
		// The bound i < 1 takes only the first search element, which is also registered with the
		// config.
		for (int i = 0; i < 1 && i < lSearchElems.getLength(); i++) 
		{
			oSearchSlice.m_oSearch = SearchElement.create((Element) lSearchElems
					.item(i), oSearchSlice);
			oConfig.addSearchElement(oSearchSlice.m_oSearch);
		}
		return oSearchSlice;
	}


	public String getName()
	{
		return m_sName;
	}


	public Slice getRef1()
	{
		return m_oRef1;
	}


	public Slice getRef2()
	{
		return m_oRef2;
	}


	public boolean isValid()
	{
		return true;
	}


	public boolean isEnabled()
	{
		return true;
	}


	public boolean isKeyword()
	{
		return false;
	}


	public void delete()
	{
	}


	public boolean isDeleted()
	{
		return false;
	}


	/**
	 * Orders by name only; the cast throws ClassCastException for an argument that is not a
	 * SearchSlice.
	 */
	public int compareTo(Object rhsIn)
	{
		return getName().compareTo( ( (SearchSlice) rhsIn).getName());
	}


	public int hashCode()
	{
		return ("searchslice" + getName()).hashCode();
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		sb.append("(" + getRef1() + "," + getRef2() + ")");
		return sb.toString();
	}
}
