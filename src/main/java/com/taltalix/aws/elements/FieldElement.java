package com.taltalix.aws.elements;

import java.io.Serializable;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a generic field element in the configuration.
 */
public class FieldElement implements Serializable
{

	protected Element m_elem;
	protected int m_nId;
	protected boolean m_bEnabled;
	protected String m_sComment;
	protected boolean m_bDeleted = false;

	/**
	 * Return XML comment node.
	 */
	protected Comment _getCommentNode() {	
		// getElementsByTagName searches all descendants, not only children. Only the first
		// <comment> element is used, and within it only the first DOM comment node.
		NodeList lNodes = m_elem.getElementsByTagName("comment");
		if( lNodes!=null && lNodes.getLength()>0 ) {
			Node oNode = lNodes.item(0);
			// Within <comment> tags, find the <!comment>
			lNodes = oNode.getChildNodes();
			for( int i = 0; i<lNodes.getLength(); i++ ) {
				oNode = lNodes.item(i);
				if( oNode instanceof Comment ) 
					return (Comment)oNode;
			}
		}
		return null;
	}

	/**
	 * A field that has no DOM element yet counts as new.
	 */
	public boolean isNew() {
		 return m_elem==null;
	}

	/**
	 * @return whether the element is enabled, the default is true.
	 */
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/**
	 * @return the element's comment, the default is null.
	 */
	public String getComment() {
		return m_sComment;
	}

	/**
	 * @return the internal identifier (fieldcode) of field.
	 */
	public int getId() {
		return m_nId;
	}

	/**
	 * Mark for deletion from the tree.
	 */
	public void delete() {
		// Only sets the flag; the DOM element is left in the tree.
		m_bDeleted = true;
	}

	/**
	 * @return whether this element is deleted.
	 */
	public boolean isDeleted() {
		return m_bDeleted;
	}

	/**
	 * @return the DOM3 element instance
	 */
	protected Element getElement() {
		return m_elem;
	}

}
