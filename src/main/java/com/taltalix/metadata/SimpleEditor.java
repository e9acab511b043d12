package com.taltalix.metadata;

import com.taltalix.stacklayout;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.w3c.dom.Element;

/**
 * Shows one SingletonEditor per Spec. Spec order also sets where added children go.
 */
public class SimpleEditor extends XMLElementEditorPanel {
    private Spec[] m_specs;

    public SimpleEditor (Element elem, XMLEditorModel model,
			 Spec[] specs) {
	super (elem, model);
	m_specs = specs;
    }
   
    public Spec[] getSpecs() { return m_specs; }

    /**
     * Specs must not be null. Editors are stacked in spec order.
     */
    public void pack() {
	Spec[] specs = getSpecs();
	JPanel p = new JPanel (new stacklayout(5));
	for (int i = 0; i < specs.length; i++) {
	    Spec spec = specs[i];
	    XMLElementEditorPanel.SingletonEditor editor =
		new XMLElementEditorPanel.SingletonEditor
		(spec.im_sTagName, spec.im_sLabel,
		 spec.im_bOptional);
	    p.add (editor);
	}
	add (p, BorderLayout.NORTH);
    }

    // determine where to add the child element:
    // find the child's tag in the Specs list (searching from the end);
    // if it is not listed, insert as the first element
    // otherwise, walk back from that position and insert after the first
    // existing child whose tag matches a spec
    // if none is found, insert as the first element

    protected void addChild (Element child) {
	// determine the position
	String childName = child.getTagName();
	Spec[] specs = getSpecs();
	int i;
	// Searching from the end means the last spec wins when tags repeat.
	for (i = specs.length - 1; 
	     i >= 0 && !childName.equals (specs[i].im_sTagName);
	     i--)
	    ;

	Element parent = getElement(); 

	if (i < 0)
	    getEditorModel().insertFirstChild (parent, child);
	else {
	    Element before = null;
	    // This starts at the child's own spec, so a same-tag sibling counts. For example, with
	    // specs [title, author, date] and only title present, a new author goes after title. With
	    // neither present it goes first.
	    for (; i >= 0; i--) {
		String tagName = specs[i].im_sTagName;
		before = XMLUtils.getChildElement (parent, tagName);
		if (before != null)
		    break;
	    }

	    if (before != null)
		getEditorModel().insertNodeAfter (before, child);
	    else
		getEditorModel().insertFirstChild (parent, child);
	}
    }
	
    public static class Spec {
	private String im_sTagName;
	private String im_sLabel;
	private boolean im_bOptional;

	public Spec (String tagName, String label, boolean optional) {
	    im_sTagName = tagName;
	    im_sLabel = label;
	    im_bOptional = optional;
	}

	public String getTagName() { return im_sTagName; }
	public String getLabel() { return im_sLabel; }
	public boolean isOptional() { return im_bOptional; }
    }
}
