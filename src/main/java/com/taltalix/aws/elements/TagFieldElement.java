/*
 * Wraps a field element keyed by its tag attribute, with an enabled flag and an optional comment
 * held in a comment child element. update rewrites the tag and comment in the DOM and returns an
 * ADD or UPDATE Change. Ordering is by tag.
 */
package com.taltalix.aws.elements;

import java.io.Serializable;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TagFieldElement extends FieldElement implements Serializable, Comparable {

    private String m_sTag;



    public static TagFieldElement create(Element elem, int nId) {
        TagFieldElement tagField= new TagFieldElement();
        tagField.m_nId = nId;
        tagField.m_elem = elem;
        tagField.m_sTag = elem.getAttribute("tag");
        // Enabled unless the attribute is exactly false, so a missing attribute means enabled.
        tagField.m_bEnabled = ! "false".equals(elem.getAttribute("enabled"));
        Comment comment = tagField._getCommentNode();
        if (comment != null) {
            tagField.m_sComment = comment.getNodeValue();
        }
        return tagField;
    }



    public Change update(boolean bIsNew, String sSlice, String sRecordType, String sTag, String sComment) {
        // Captured before any change so the UPDATE text can show old and new, e.g. TagField:100 ->
        // TagField:245.
        String sOldString = this.toString();
        // update the tag name
        m_elem.setAttribute("tag", sTag);
        // Read back from the element so the field matches what the DOM stores.
        m_sTag = m_elem.getAttribute("tag");

        // check to see if there is an existing comment node

        Comment oComment = _getCommentNode();
        // A null or empty sComment leaves any existing comment as it is; this method never removes
        // one.
        if (sComment != null && sComment.length() > 0) {

            if (oComment == null) {
                // No comment node exists yet, so create one.
                Document doc = m_elem.getOwnerDocument();
                Element commentElem = doc.createElement("comment");
                oComment = doc.createComment(sComment);
                commentElem.appendChild(oComment);
                m_elem.appendChild(commentElem);
            }
            else {
                // update comment node
                oComment.setData(sComment);
            }

        }
        // Refreshes the cached comment from the node so it matches the DOM after a create or
        // setData.
        if (oComment != null) {
            m_sComment = oComment.getNodeValue();
        }

        Change oChange = null;

        // bIsNew only picks the kind and text of the Change; the DOM edits above are the same
        // either way.
        if (bIsNew) {
            oChange = new Change(m_elem, Change.ADD, toString()+" to the "+sSlice+" slice, for rectype "+sRecordType);
        }
        else {
            oChange = new Change(m_elem, Change.UPDATE, sOldString+" -> "+toString() + " for "+sSlice+" slice, for rectype "+sRecordType);
        }

        return oChange;
    }



    public String getTag() {
        return m_sTag;
    }

    public boolean isEnabled() {
        return m_bEnabled;
    }

    public String getComment() {
        return m_sComment;
    }

    public int getId() {
        return m_nId;
    }

    public int compareTo(Object obj) {
        TagFieldElement oIn = (TagFieldElement)obj;
        // Natural String order of tags; a non-TagFieldElement argument throws ClassCastException.
        return getTag().compareTo(oIn.getTag());
    }


    public String toString() {
        return "TagField:" + getTag();
    }


}
