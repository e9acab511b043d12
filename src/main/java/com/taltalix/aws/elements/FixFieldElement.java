package com.taltalix.aws.elements;

import java.io.Serializable;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a fixslice element in the configuration.
 */
public class FixFieldElement extends FieldElement implements Serializable,Comparable<Object> {
	/**
	 * Create a fix field element.
	 * @param elem DOM3 element.
	 * @param nId The internal identifier of the field.
	 */
	public static FixFieldElement create(Element elem, int nId ) {
		FixFieldElement fixField = new FixFieldElement();
		fixField.m_nId = nId;
		fixField.m_elem = elem;

		// An absent attribute reads as "", so fixnum then stays 0.
		String sFixnum = elem.getAttribute("fixnum");
		if( !sFixnum.equals("") )
			fixField.m_nFixnum = Integer.parseInt(sFixnum);
		// Enabled unless the attribute is exactly "false"; an absent attribute means enabled.
		fixField.m_bEnabled = ! "false".equals(elem.getAttribute("enabled"));

		Comment comment = fixField._getCommentNode();
		if( comment!=null )
			fixField.m_sComment = comment.getNodeValue();
		return fixField;
	}

	/**
	 * Update this element.
	 * @param bIsNew True if the element is new and has yet not been added to the document.
	 * @param sSlice The name of the slice, used in the change description.
	 * @param sRecordType The name of the record type for this content, as declared in the tree.
	 * @param nFixnum The fix tag's value.
	 * @param sComment An optional comment
	 * @return an Change object containing a description of the change.
	 */
	public Change update(
			boolean bIsNew,
			String sSlice,
			String sRecordType,
			int nFixnum,
			String sComment) {
		
		// Taken before the element changes, so an update's description shows old and new values,
		// e.g. "FixField:39 -> FixField:40".
		String sOldString = toString();
		m_elem.setAttribute("fixnum", String.valueOf(nFixnum));
		// Read back from the attribute just written, so the field matches what the element holds.
		m_nFixnum = Integer.parseInt(m_elem.getAttribute("fixnum"));
		Comment oComment = _getCommentNode();
		// A null or empty comment leaves any existing comment as it is; this method never removes
		// one.
		if (sComment != null && sComment.length() > 0) {
			if (oComment == null) {
				Document doc = m_elem.getOwnerDocument();
				Element commentElem = doc.createElement("comment");
				oComment = doc.createComment(sComment);
				commentElem.appendChild(oComment);
				m_elem.appendChild(commentElem);
			} else {
				oComment.setData(sComment);
			}
		}
		if (oComment != null)
			m_sComment = oComment.getNodeValue();
         
        Change    oChange = null;
		if( bIsNew ) {
			oChange = new Change( m_elem, Change.ADD, 
					toString() + " to the " + sSlice + " slice, for rectype " + sRecordType );
		}
		else {
			oChange = new Change( m_elem, Change.UPDATE, 
					sOldString + " -> " + toString() + 
					" for " + sSlice + " slice, for rectype " + sRecordType );
		}

		return oChange;
	}

	/**
	 * @return The fix code for the field (as a number like 39).
	 */
	public int getFixnum() {
		return m_nFixnum;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.aws.elements.FieldElement#isEnabled()
	 */
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.aws.elements.FieldElement#getComment()
	 */
	public String getComment() {
		return m_sComment;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.aws.elements.FieldElement#getId()
	 */
	public int getId() {
		return m_nId;
	}

	/*--------------------------------------------------------------
	 * Private section
	 */
	private int m_nFixnum;


	/**
	 * Orders ascending by fixnum; the argument must be a FixFieldElement or the cast throws.
	 */
	public int compareTo(Object o) {
		FixFieldElement oIn = (FixFieldElement)o;
		return getFixnum() - oIn.getFixnum();
	}

	public String toString() {
	   return "FixField:" + getFixnum();
	}

}
