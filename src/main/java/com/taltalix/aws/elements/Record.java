/*
 * Wraps a record element of the configuration and keeps lists of field objects built from its
 * descendant elements. create gathers marcfield and varfield elements into one MARC list, plus
 * separate fixfield and tagfield lists, then sorts the MARC list. The new* methods create an
 * element, wrap it and append it to the record element, so each list and the DOM grow together.
 * Deletions and enabled changes edit the element and return a Change describing the edit.
 */
package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An abstraction of a record within the ACCESS WorkStation client.
 * It is responsible for maintaining the relationship between the configuration file node, and the java pojo.
 * 
 */
public class Record
	implements Serializable
{


	private static final String
			ATTRIB_ENABLED = "enabled";
	private List					m_lMARCFields		= new ArrayList();
	private List					m_lFixFields		= new ArrayList();
	private List					m_lXMLFields		= new ArrayList();
	private List					m_lTagFields		= new ArrayList();
	private List					m_lLinkedRecords	= new ArrayList();
	private boolean					m_bEnabled;
	private Element					m_oElem;
	private String					m_sType;


	/**
	 * getElementsByTagName matches all descendants in document order, not only direct children, so
	 * nested field elements are collected too. Each field's id is its list index at load time,
	 * assigned before the sort, so after sorting the ids follow document order rather than list
	 * position.
	 */
	public static Record create(Element oElem)
	{
		Record recordElement = new Record();
		recordElement.setType(oElem.getAttribute("type"));
		recordElement.m_oElem = oElem;
		recordElement.m_bEnabled = AWSConfig.isEnabled(oElem);
		NodeList lFields = oElem.getElementsByTagName("marcfield");
		for (int i = 0; i < lFields.getLength(); i++) 
		{
			Node oNode = lFields.item(i);
			if (oNode instanceof Element) 
			{
				Element oField = (Element) oNode;
				recordElement.addMARCField(oField);
			}
		}
		// varfield elements are wrapped as MARCField and added to the same list as marcfield
		// elements.
		lFields = oElem.getElementsByTagName("varfield"); // Q&D Sharing of marcfield
		// DTD
		for (int i = 0; i < lFields.getLength(); i++) 
		{
			Node oNode = lFields.item(i);
			if (oNode instanceof Element) 
			{
				Element oField = (Element) oNode;
				recordElement.addMARCField(oField);
			}
		}
		lFields = oElem.getElementsByTagName("fixfield");
		for (int i = 0; i < lFields.getLength(); i++) 
		{
			Node oNode = lFields.item(i);
			if (oNode instanceof Element) 
			{
				Element oField = (Element) oNode;
				recordElement.addFixField(oField);
			}
		}
		lFields = oElem.getElementsByTagName("tagfield");
		for (int i = 0; i < lFields.getLength(); i++) 
		{
			Node oNode = lFields.item(i);
			if (oNode instanceof Element) 
			{
				Element oField = (Element) oNode;
				recordElement.addTagField(oField);
			}
		}
		// Sort MARC fields so that fields of the same linked record are grouped together.
		Collections.sort(recordElement.m_lMARCFields);
		return recordElement;
	}


	public boolean isEmpty()
	{
		return (m_lMARCFields.isEmpty() && m_lFixFields.isEmpty()
				&& m_lXMLFields.isEmpty() && m_lLinkedRecords.isEmpty());
	} // isEmpty


	public void setType(String sType)
	{
		m_sType = sType;
	}


	public String getType()
	{
		return m_sType;
	}


	/**
	 * The new field goes to the end of the MARC list without re-sorting and takes the current list
	 * size as its id.
	 */
	public MARCField newField()
	{
		Element newElement = m_oElem.getOwnerDocument().createElement("marcfield");
		MARCField newField = addMARCField(newElement);
		m_oElem.appendChild(newElement);
		return newField;
	}


	public FixFieldElement newFixField()
	{
		Element newElement = m_oElem.getOwnerDocument().createElement("fixfield");
		FixFieldElement newField = addFixField(newElement);
		m_oElem.appendChild(newElement);
		return newField;
	}


	protected FixFieldElement addFixField(Element oConfig)
	{
		int nIndex = m_lFixFields.size();
		FixFieldElement fix = FixFieldElement.create(oConfig, nIndex);
		m_lFixFields.add(fix);
		return fix;
	}


	public TagFieldElement newTagField()
	{
		Element newElement = m_oElem.getOwnerDocument().createElement("tagfield");
		TagFieldElement tagElement = addTagField(newElement);
		m_oElem.appendChild(newElement);
		return tagElement;
	}


	protected TagFieldElement addTagField(Element oConfig)
	{
		int nIndex = m_lTagFields.size();
		TagFieldElement tag = TagFieldElement.create(oConfig, nIndex);
		m_lTagFields.add(tag);
		return tag;
	}


	protected MARCField addMARCField(Element oConfig)
	{
		int nIndex = m_lMARCFields.size();
		MARCField mfield = MARCField.create(oConfig, nIndex);
		m_lMARCFields.add(mfield);
		return mfield;
	}


	/**
	 * removeChild requires the field element to be a direct child of the record element, otherwise
	 * DOM throws. The Change text uses the field's toString.
	 */
	public Change delete(FieldElement field, Slice oSlice)
	{
		field.delete();
		m_oElem.removeChild(field.getElement());
		return new Change(m_oElem, Change.REMOVE, field + " for " +
				  oSlice.getName() + " slice, for rectype " + getType());
	}


	public boolean isEnabled()
	{
		return m_bEnabled;
	}


	public List getMARCFields()
	{
		return m_lMARCFields;
	}


	public List getFixFields()
	{
		return m_lFixFields;
	}


	public List getTagFields()
	{
		return m_lTagFields;
	}


	public String toString()
	{
		return "Record type:" + getType();
	}


	/**
	 * Detaches the whole record element from its parent; the returned Change still refers to that
	 * detached element.
	 */
	public Change delete()
	{
		(m_oElem.getParentNode()).removeChild(m_oElem);
		return new Change(m_oElem, Change.REMOVE, "Record " + getType());
	}


	/**
	 * Enabled is stored as the absence of the attribute, and disabled as enabled="false". The
	 * Change reports the opposite value as the old one, so disabling logs "true" -> "false".
	 */
	public Change updateEnabled(String sSlice, boolean bEnabled)
	{
		m_bEnabled = bEnabled;
		if (bEnabled)
		{
			m_oElem.removeAttribute("enabled");
		} 
		else
		{
			m_oElem.setAttribute("enabled", "false");
		}
		return Change.getAttributeChange(m_oElem, sSlice + ":" + getType(),
				ATTRIB_ENABLED, String.valueOf(!bEnabled),
				String.valueOf(bEnabled));
	}
}
