/*
 * Wraps a search element of a slice, holding its name and one Alias object per alias element.
 * update replaces the name and all aliases in both the DOM and the list, and returns an UPDATE
 * Change whose text comes from toString.
 */
package com.taltalix.aws.elements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Search represents a searchtab within a slice.
 * 
 * 
 */
public class SearchElement
	implements Serializable
{


	private Element			m_oElem;
	private String			m_sName;
	private SliceElement	m_oSlice;
	private List			m_lAliases		= new ArrayList();

	private SearchElement(Element oElem)
	{
		m_oElem = oElem;
	}


	/**
	 * Aliases are gathered from every descendant alias element, and each node is cast to Element.
	 */
	public static SearchElement create(Element oSearchElem, SliceElement oSlice)
	{
		SearchElement oSearch = new SearchElement(oSearchElem);
		oSearch.m_oSlice = oSlice;
		oSearch.m_sName = oSearchElem.getAttribute("name");
		// Extra: Aliases
		NodeList lAliases = oSearchElem.getElementsByTagName("alias");
		for (int i = 0; i < lAliases.getLength(); i++) 
		{
			Node oNode = lAliases.item(i);
			oSearch.m_lAliases.add(Alias.create( (Element) oNode));
		}
		return oSearch;
	}


	public String getName()
	{
		return m_sName;
	}


	public boolean getHasDisplayName()
	{
		return ( (m_sName != null) && (m_sName.length() > 0));
	}


	/**
	 * Only null is replaced by "<unnamed>". A name read from a missing attribute is an empty
	 * string and is returned as is, while updateName turns an empty name into null.
	 */
	public String getDisplayName()
	{
		String sName = getName();
		if (sName != null)
		{
			return sName;
		}
		return "<unnamed>";
	}


	public SliceElement getSlice()
	{
		return m_oSlice;
	}


	public List getAliases()
	{
		return m_lAliases;
	}


	/**
	 * A null or empty name removes the attribute and stores null, so getHasDisplayName then
	 * returns false.
	 */
	public void updateName(String sName)
	{
		if ( (sName == null) || (sName.length() == 0)) 
		{
			sName = null;
			getElement().removeAttribute("name");
		} 
		else
		{
			getElement().setAttribute("name", sName);
		}
		m_sName = sName;
	}


	/**
	 * Old alias elements are removed from the search element and the list is cleared. Then each
	 * string in lAliases becomes a new alias element with that prefix. removeChild needs each old
	 * alias to be a direct child of the search element.
	 */
	public Change update(String sName, List lAliases)
	{
		updateName(sName);
		List lOrgAliases = getAliases();
		if (lOrgAliases != null)
		{
			Iterator iter = lOrgAliases.iterator();
			for (; iter.hasNext(); )
			{
				Alias oAlias = (Alias) iter.next();
				getElement().removeChild(oAlias.getElement());
			}
			m_lAliases.clear();
		}
		if (lAliases != null)
		{
			Iterator iter = lAliases.iterator();
			for (; iter.hasNext(); )
			{
				String sAlias = (String) iter.next();
				Element oAlias = getElement().getOwnerDocument().createElement("alias");
				getElement().appendChild(oAlias);
				oAlias.setAttribute("prefix", sAlias);
				m_lAliases.add(Alias.create(oAlias));
			}
		}
		return new Change(getElement(), Change.UPDATE, this.toString());
	}


	/**
	 * A search alias, backed by an <alias prefix="..." /> element.
	 */
	public static class Alias
		implements Serializable
	{


		private Element	im_oElem;
		private String	im_sPrefix;

		private Alias(Element oElem)
		{
			im_oElem = oElem;
		}


		protected Element getElement()
		{
			return im_oElem;
		}


		public static Alias create(Element oAliasElem)
		{
			Alias oAlias = new Alias(oAliasElem);
			oAlias.im_sPrefix = oAliasElem.getAttribute("prefix");
			return oAlias;
		}


		public String getPrefix()
		{
			return im_sPrefix;
		}


		public String toString()
		{
			return getPrefix();
		}
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(50);
		sb.append("Search (" + m_oSlice.getName() + ") :");
		sb.append(" Name=" + getDisplayName());
		// Alias.toString returns the prefix, so the aliases print as a list of prefixes such as
		// [a, b].
		sb.append(", Aliases=" + getAliases());
		return sb.toString();
	}


	protected Element getElement()
	{
		return m_oElem;
	}
}
