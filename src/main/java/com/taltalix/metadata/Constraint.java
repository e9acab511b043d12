/*
 * Holds the rules for one element name: a content pattern, a list of attribute specs and a block
 * or inline type. The child names allowed by the pattern are pulled lazily out of its "(-name)"
 * markers into two cached arrays, one sorted and one in the order of first appearance. The regex
 * form is compiled lazily as well. setPattern clears all three caches so they are rebuilt from the
 * new pattern. Each attribute spec is parsed into a name and an optional FIXED value.
 */
package com.taltalix.metadata;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Constraint
 */
public class Constraint
{
	private String m_sElemName;
	private String[] m_possibleChildren;
	private String[] m_childOrder;
	private String m_sPattern;
	private Pattern m_rePattern;
	private Vector m_attrs;
	private Type m_type;
	
	Constraint(String elemName)
	{
		m_sElemName = elemName;
	}
	
	public String getTagName() 
	{
		return m_sElemName;
	}
	
	void setPattern(String pattern)
	{
		m_sPattern = pattern;
		// Clearing the caches makes the next getter derive its result from this pattern.
		m_possibleChildren = null;
		m_childOrder = null;
		m_rePattern = null;
	}
	
	public String[] getPossibleChildren() 
	{
		if (m_possibleChildren == null)
		{
			if (m_sPattern != null)
			{
				Set names = new HashSet();
				Vector childOrder = new Vector();
				int lastIndex = 0, index;
				// For pattern "(-title)(-para)*(-title)" the names found are title, para, title,
				// which gives child order [title, para] and sorted possible children [para,
				// title]; index+2 skips the "(-".
				while ((index = m_sPattern.indexOf("(-", lastIndex))>-1)
				{
					int end;
					if ((end = m_sPattern.indexOf(")", index))>-1)
					{
						String name = m_sPattern.substring(index+2, end);
						if (!names.contains(name))
						{
							childOrder.add(name);
						}
						names.add(name);
						// The next search starts at this ")", after the name just read.
						lastIndex = end;
					}
					else
					{
						// With no closing ")", the search moves one character past this marker so
						// the loop always moves forward.
						lastIndex = index + 1;
					}
				}
				m_childOrder = new String[childOrder.size()];
				childOrder.copyInto(m_childOrder);
				Vector v = new Vector(names);
				Collections.sort(v);
				m_possibleChildren = new String[v.size()];
				v.copyInto(m_possibleChildren);
			}
			else
			{
				m_possibleChildren = new String[0];
				m_childOrder = new String[0];
			}
		}
		return m_possibleChildren; 
	}
	
	public String[] getChildOrder()
	{
		if (m_childOrder == null)
		{
			// Both arrays are filled together, so one call sets the order as well.
			getPossibleChildren();			
		}
		return m_childOrder;
	}
	
	Pattern getRegexPattern()
	{
		if (m_rePattern == null && m_sPattern != null)
		{
			m_rePattern = Pattern.compile(m_sPattern);
		}
		return m_rePattern;
	}
	
	
	void addAttribute(String spec) 
	{
		if (null == m_attrs)
		{
			m_attrs = new Vector();
		}
		m_attrs.add(Attribute.createAttribute(spec));
	}
	
	public Attribute[] getAttributes()
	{
		if (null == m_attrs || m_attrs.isEmpty())
		{
			// Returns a shared empty array rather than null when no attributes were added.
			return Attribute.EMPTY_LIST;
		}
		Attribute[] attrs = new Attribute[m_attrs.size()];
		m_attrs.copyInto(attrs);
		return attrs;
	}
	
	public Attribute getAttribute(String name)
	{
		Attribute attr = null;
		if (m_attrs != null)
		{	
			Iterator i = m_attrs.iterator();
			while (i.hasNext())
			{
				Attribute candidate = (Attribute)i.next();
				if (candidate.getName().equals(name))
				{
					attr = candidate;
					break;
				}
			}
		}
		return attr;
	}
	
	public String[] getPossibleAttrNames()
	{
		if (null == m_attrs || m_attrs.isEmpty())
		{
			// Unlike getAttributes, this gives null, not an empty array, when there are no
			// attributes.
			return null;
		}
		String[] attrNames = new String[m_attrs.size()];
		for (int i=0, cnt=m_attrs.size(); i<cnt; ++i)
		{
			attrNames[i] = ((Attribute)m_attrs.get(i)).getName();	
		}
		return attrNames;
	}
	
	/**
	 * Type - Block/Inline, etc
	 */
	static class Type
	{
		/**
		 * Only these three instances exist because the constructor is private, so types are
		 * compared by identity; getType is null until setType is called.
		 */
		static final Type BLOCK = new Type("block");
		static final Type INLINE = new Type("inline");
		static final Type UNDEFINED = new Type("undefined");
		
		private String im_sDesc;
		private Type(String desc)
		{
			im_sDesc = desc;
		}
	}
	
	public Type getType()
	{
		return m_type;
	}			
	void setType(Type type)
	{
		m_type = type;
	}
	
	
	/**
	 * Inner Class Attribute
	 */
	public static class Attribute
	{
		private static final Attribute[] EMPTY_LIST = new Attribute[0];
		
		private String im_sAttrName;
		private boolean im_bFixed;
		private String im_sFixedValue;
		
		private Attribute(String name)
		{
			im_sAttrName = name;
		}
		
		private static Attribute createAttribute(String spec)
		{
			// For spec "lang CDATA FIXED en" the name is "lang", the attribute is fixed and its
			// value is "en"; a spec with no space gets an empty name.
			int index = spec.indexOf(' ');
			Attribute attr = new Attribute(index > -1 ? spec.substring(0,index) : "");
			if (-1 < (index = spec.indexOf( "FIXED" )))
			{
				attr.im_bFixed = true;
				attr.im_sFixedValue = spec.substring(index + "FIXED".length()).trim();
			}
			return attr;
		}
		
		public String getName()
		{
			return im_sAttrName;
		}
		public boolean isFixed()
		{
			return im_bFixed;
		}
		public String getFixedValue()
		{
			return im_sFixedValue;
		}
	}    
}
