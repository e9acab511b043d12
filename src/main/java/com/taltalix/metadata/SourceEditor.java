package com.taltalix.metadata;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Text editor for the whole document root element of a model.
 */
public class SourceEditor extends DefaultElementEditor implements XMLEditor {
    public SourceEditor (XMLEditorModel model) {
	super (getRoot(model), model); 
    }

    /**
     * Null when the model is null or its root is not an Element.
     */
    private static Element getRoot (XMLEditorModel model) {
	Element root = null;
	if (model != null) {
	    Object o = model.getRoot();
	    if (o instanceof Element)
		root = (Element) o;
	}
	return root;
    }

    public Element getElement() {
	return super.getElement();
    }

    public void setElement(Element elem) {
	setElement (elem, getEditorModel());
	updateView();
    }

    public void setModel (XMLEditorModel model) {
	setElement (getRoot (model), model);
	updateView();
    }

    protected void writeElement (Writer writer) {
	Element elem = getElement();
	if (elem != null) {
	    try {
		getEditorKit().write(elem, 0, writer);
	    }
	    catch (IOException ioe) {
		System.err.println ("Couldn't create document fragment:" +
				    ioe.getMessage());
	    }
	}
    }

    protected void writeElement(String text, Writer writer)
    throws IOException {
	writer.write(text);
    }
    
    public ParseResult updateModel (boolean validate) {
	// Validation runs only while the edited element is the document root. It is dropped for any
	// other element.
	if (validate && getElement() != getRoot (getEditorModel()))
	    validate = false;
	return super.updateModel (validate);
    }
    
    /**
     * Rewrites elem in place, so references to that node stay valid. With no matching element in
     * newDocNode, elem keeps its attributes and is left with no children.
     */
    protected void replaceElement (Node newDocNode) {
	Element elem = getElement();

	// Delete all descendants of the current element.

	NodeList children = elem.getChildNodes();
	// Backwards because the NodeList is live and shrinks on each removal.
	for (int i = children.getLength() - 1; i >= 0; i--) {
	    elem.removeChild (children.item(i));
	}

	// First just check if newDocNode is either an element with the
	// same tag as 'elem' or if newDocNode contains an element with the
	// same tag.
	
	Element newElem = null;
	String tagName = elem.getTagName();
	// Only newDocNode itself or its direct children are matched, not deeper descendants.
	if (newDocNode instanceof Element && 
	    ((Element)newDocNode).getTagName().equals (tagName))
	    newElem = (Element) newDocNode;
	else {
	    children = newDocNode.getChildNodes();
	    int len = children.getLength();
	    for (int i = 0; i < len; i++) {
		Node newChild = children.item(i);
		if (newChild instanceof Element) {
		    if (((Element) newChild).getTagName().equals (tagName)) 
		    {
			newElem = (Element) newChild;
			break;
		    }
		}
	    } 
	}

	if (newElem != null) {
	    // Save off the descendants of the new element.

	    children = newElem.getChildNodes();
	    int len = children.getLength();
	    // A snapshot is needed because appendChild moves each node out of newElem, shrinking the
	    // live list.
	    Node[] nodes = new Node[len];
	    for (int i = 0; i < len; i++)
		nodes[i] = children.item(i);

	    // Append the descendants of the new element to the current
	    // element.

	    for (int i = 0; i < nodes.length; i++)
		elem.appendChild (nodes[i]);

	    // Replace all of the attributes in the current element with
	    // those of the new element.

	    // First remove the attributes in the current element.

	    NamedNodeMap attrMap = elem.getAttributes();
	    if (attrMap != null) {
		len = attrMap.getLength();
		// Backwards because the attribute map is live.
		for (int i = len - 1; i >= 0; i--)
		    elem.removeAttributeNode((Attr) attrMap.item(i));
	    }

	    // Then add a (clone of the) attribute for each attribute
	    // in the new element.

	    attrMap = newElem.getAttributes();
	    if (attrMap != null) {
		len = attrMap.getLength();
		for (int i = 0; i < len; i++) {
		    Attr newAttr = (Attr) attrMap.item(i);
		    // DOM rejects an Attr still owned by another element, hence the clone.
		    elem.setAttributeNode((Attr) newAttr.cloneNode(false));
		}
	    }
	}
    }
}
