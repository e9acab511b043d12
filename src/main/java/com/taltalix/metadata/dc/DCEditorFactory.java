/*
 * Picks an editor for an XML element: the root rdf:RDF gets a DCListEditor, other elements get
 * whatever DCResourceEditor.findEditor returns, and a DefaultElementEditor when that is null.
 */
package com.taltalix.metadata.dc;

import com.taltalix.metadata.DefaultElementEditor;
import com.taltalix.metadata.XMLEditorFactory;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditor;

import org.w3c.dom.Element;

public class DCEditorFactory implements XMLEditorFactory {
    public XMLElementEditor createEditor (Element elem, XMLEditorModel model) {
	String tagName = elem.getTagName();
	XMLElementEditor editor = null;

	if (tagName.equals("rdf:RDF")) {
	    editor = new DCListEditor(elem, model);
	} else {
	    editor = DCResourceEditor.findEditor(elem, model);
	    if (editor == null) {
		editor = new DefaultElementEditor(elem, model);
	    }
	}
	
	return editor;
    }
}
