/*
 * Mirrors the attributes of one field element (FG tag, MARC tag, types, linked tag, subfields and
 * fixed-position settings) in string fields. create reads them once. update writes new values to
 * the element, re-reads every attribute so the fields and the element agree, and returns a Change
 * describing the edit. compareTo groups fields that share a linked tag, and toString builds the
 * text used in Change descriptions.
 */
package com.taltalix.aws.elements;

import java.io.Serializable;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents the basic field level config of ACCESS Work Station.
 */
public class MARCField 
	extends FieldElement
	implements Serializable, Comparable
{


	/**
	 * DOM getAttribute returns an empty string for an absent attribute, so after create or update
	 * these strings are empty, not null, when the attribute is missing.
	 */
	private String m_sFgtag;
	// FG Attribute
	private String m_sLinked = null;
	// AWS Attribute
	private String m_sMarctag;
	private String m_sMarctypes;
	private String m_sSubfieldrule;
	private String m_sSubfields;
	private String m_sFixChar;
	private String m_sFixLength;
	private String m_sOffset;
	private String m_sLength;
	// Used to identify as filter item
	private boolean m_bNonMARC = false;


	/**
	 * @see com.taltalix.aws.elements.FieldElement#getElement()
	 */
	public Element getElement()
	{
		return super.getElement();
	}


	/**
	 * Id, element, enabled flag and comment are fields inherited from FieldElement. Enabled is
	 * true unless the attribute is exactly "false", so a missing attribute means enabled. The
	 * non-MARC flag can be true only when there is no MARC tag, and then it is true unless
	 * nonmarc="false". It relies on m_sMarctag having been read first.
	 */
	public static MARCField create(Element oConfig, int nId)
	{

		MARCField oField = new MARCField();
		oField.m_nId = nId;
		oField.m_elem = oConfig;
		oField.m_sFgtag = oConfig.getAttribute("fgtag");
		oField.m_sLinked = oConfig.getAttribute("linked");
		oField.m_sMarctag = oConfig.getAttribute("marctag");
		oField.m_sMarctypes = oConfig.getAttribute("marctypes");
		oField.m_sSubfieldrule = oConfig.getAttribute("subfieldrule");
		oField.m_sSubfields = oConfig.getAttribute("subfields");
		oField.m_sFixChar = oConfig.getAttribute("fixchar");
		oField.m_sFixLength = oConfig.getAttribute("fixlength");
		oField.m_sOffset = oConfig.getAttribute("offset");
		oField.m_sLength = oConfig.getAttribute("length");
		// Handle the blank values for now.
		oField.m_bEnabled = !"false".equals(oConfig.getAttribute("enabled"));
		oField.m_bNonMARC = (!oField.isMARC() && !"false".equals(oConfig.getAttribute("nonmarc")));
		Comment comment = oField._getCommentNode();
		if (comment != null) 
		{
			oField.m_sComment = comment.getNodeValue();
		}
		return oField;
	}


	/**
	 * Null or empty values remove their attribute, and an empty sComment leaves any existing
	 * comment unchanged. sSlice and sRecordType appear only in the Change text. bIsNew chooses an
	 * ADD, or an UPDATE that shows old -> new.
	 */
	public Change update(boolean bIsNew, String sSlice, String sRecordType, String sFGTag,
					boolean bNonMARC, String sLinked, String sMARCTag,
					String sMARCTypes,
					String sSubfieldrule, String sSubfields, String sFixChar,
					String sFixLength, String sLength, String sOffset, String sComment)
	{
		// Captured before any edit so the UPDATE text can show the prior state.
		String sOldString = toString();
		m_elem.setAttribute("fgtag", sFGTag);
		// Without a MARC tag, bNonMARC false writes nonmarc="false", while true removes the
		// attribute, which the refresh below reads as non-MARC true. With a MARC tag the attribute
		// is dropped, because isMARC already forces the flag to false.
		if ((sMARCTag == null) || (sMARCTag.length() == 0))
		{
			m_elem.removeAttribute("marctag");
			if (!bNonMARC)
			{
				m_elem.setAttribute("nonmarc", "false");
			} 
			else
			{
				m_elem.removeAttribute("nonmarc");
			}
		} 
		else
		{
			m_elem.removeAttribute("nonmarc");
			m_elem.setAttribute("marctag", sMARCTag);
		}
		if ((sMARCTypes == null) || (sMARCTypes.length() == 0))
		{
			m_elem.removeAttribute("marctypes");
		} 
		else
		{
			m_elem.setAttribute("marctypes", sMARCTypes);
		}
		if ((sLinked == null) || (sLinked.length() == 0))
		{
			m_elem.removeAttribute("linked");
		} 
		else
		{
			m_elem.setAttribute("linked", sLinked);
		}
		// The rule is kept only together with subfields: empty subfields remove both attributes,
		// whatever sSubfieldrule holds.
		if ((sSubfields == null) || (sSubfields.equals("")))
		{
			m_elem.removeAttribute("subfieldrule");
			m_elem.removeAttribute("subfields");
		} 
		else
		{
			m_elem.setAttribute("subfieldrule", sSubfieldrule);
			m_elem.setAttribute("subfields", sSubfields);
		}
		_process(sFixChar, "fixchar");
		_process(sFixLength, "fixlength");
		_process(sLength, "length");
		_process(sOffset, "offset");
		// Handle comments.
		Comment oComment = _getCommentNode();
		if ((sComment != null) && (sComment.length() > 0)) // Add or Update comment
		{
			if (oComment == null) // Add
			{
				Document doc = m_elem.getOwnerDocument();
				Element commentElem = doc.createElement("comment");
				oComment = doc.createComment(sComment);
				commentElem.appendChild(oComment);
				m_elem.appendChild(commentElem);
			} 
			else
			{
				oComment.setData(sComment);
			}
		}
		// Refresh interal data.
		m_sFgtag = m_elem.getAttribute("fgtag");
		m_sMarctag = m_elem.getAttribute("marctag");
		m_sMarctypes = m_elem.getAttribute("marctypes");
		m_sSubfieldrule = m_elem.getAttribute("subfieldrule");
		m_sSubfields = m_elem.getAttribute("subfields");
		m_sLinked = m_elem.getAttribute("linked");
		m_sFixChar = m_elem.getAttribute("fixchar");
		m_sFixLength = m_elem.getAttribute("fixlength");
		m_sOffset = m_elem.getAttribute("offset");
		m_sLength = m_elem.getAttribute("length");
		m_bNonMARC = (!isMARC() && !"false".equals(
								   m_elem.getAttribute("nonmarc")));
		if (oComment != null)
		{
			m_sComment = oComment.getNodeValue();
		}
		// Generate Change Item
		Change oChange = null;
		if (bIsNew)
		{
			oChange = new Change(m_elem, Change.ADD,
					toString() + " to the " +
					sSlice + " slice, for rectype " + sRecordType);
		} 
		else
		{
			oChange = new Change(m_elem, Change.UPDATE,
					sOldString + " -> " + toString() +
					" for " + sSlice + " slice, for rectype " + sRecordType);
		}
		return oChange;
	}


	private void _process(String sText, String sKey)
	{
		if ((sText == null) || (sText.equals("")))
		{
			m_elem.removeAttribute(sKey);
		} 
		else
		{
			m_elem.setAttribute(sKey, sText);
		}
	}


	/**
	 * XOR: true for a marcfield element with no MARC tag, or for another tag such as varfield that
	 * has one.
	 */
	public boolean typeMismatch()
	{
		return m_elem.getTagName().equals("marcfield") ^ isMARC();
	}


	public boolean isMARC()
	{
		return ((m_sMarctag != null) && (!m_sMarctag.equals("")));
	}


	public void updateFGTag(String sText)
	{
		m_elem.setAttribute("fgtag", sText);
		m_sFgtag = sText;
	}


	public void updateMARCTag(String sText)
	{
		m_elem.setAttribute("marctag", sText);
		m_sMarctag = sText;
	}


	public String getFGTag()
	{
		return m_sFgtag;
	}


	public boolean getNonMARC()
	{
		return m_bNonMARC;
	}


	public String getLinked()
	{
		return m_sLinked;
	}


	public String getMARCTag()
	{
		return m_sMarctag;
	}


	public String getMARCTypes()
	{
		return m_sMarctypes;
	}


	public String getSubfieldRule()
	{
		return m_sSubfieldrule;
	}


	public String getSubfields()
	{
		return m_sSubfields;
	}


	public String getFixChar()
	{
		return m_sFixChar;
	}


	public String getFixLength()
	{
		return m_sFixLength;
	}


	public String getOffset()
	{
		return m_sOffset;
	}


	public String getLength()
	{
		return m_sLength;
	}


	/**
	 * The sort key is the linked tag plus "~~" when a linked tag exists, otherwise the MARC tag,
	 * so fields of one linked group share a key and ties fall back to the MARC tag. Example:
	 * linked "A" with tag "245" gives key "A~~", and an unlinked field with tag "100" gives "100".
	 * "100" sorts first because '1' precedes 'A'.
	 */
	public int compareTo(Object rhs)
	{
		MARCField oIn = (MARCField) rhs;
		String sLinkedIn = oIn.getLinked();
		String sLinked = getLinked();
		String sCompIn = ((sLinkedIn != null) && (!sLinkedIn.equals(""))
				? sLinkedIn + "~~" : oIn.getMARCTag());
		String sComp = ((sLinked != null) && (!sLinked.equals(""))
				? sLinked + "~~" : getMARCTag());
		if (sComp.equals(sCompIn))
		{
			return getMARCTag().compareTo(oIn.getMARCTag());
		}
		return sComp.compareTo(sCompIn);
	}


	/**
	 * Parts are joined with no separator, so FG tag "T1" and MARC tag "245" with an empty linked
	 * tag and fix char give "T1245". A linked tag is added in parentheses, and a non-empty fix
	 * char adds the Special, Off and Len section.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder(50);
		sb.append(getFGTag());
		sb.append(getNonMARC() ? "(Non-MARC Only)" : "");
		sb.append(getMARCTag());
		if (!"".equals(getLinked()))
		{
			sb.append("(");
			sb.append(getLinked());
			sb.append(")");
		}
		if (!"".equals(getFixChar()))
		{
			sb.append(" Special:");
			sb.append(getFixChar());
			sb.append(getFixLength());
			sb.append(" Off:");
			sb.append(getOffset());
			sb.append(" Len:");
			sb.append(getLength());
		}
		return sb.toString();
	}
}
