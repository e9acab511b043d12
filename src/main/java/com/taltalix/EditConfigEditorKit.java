/*
 * Editor kit whose createEditor returns a FormXMLEditor for any element; the config goes straight
 * to DefaultEditorKit.
 */
package com.taltalix;

import com.taltalix.metadata.DefaultEditorKit;
import com.taltalix.metadata.XMLEditorKit;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditor;

import org.w3c.dom.Element;

public class EditConfigEditorKit extends DefaultEditorKit
{

	public EditConfigEditorKit(XMLEditorKit.Config config)
	{
		super(config);
	}

	public XMLElementEditor createEditor(Element elem, XMLEditorModel model)
	{
		return new FormXMLEditor(elem, model);
	}
}
