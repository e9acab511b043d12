package com.taltalix.metadata;

import org.w3c.dom.Element;

/**
 * DefaultEditorFactory
 * Creates a DefaultElementEditor
 */
public class DefaultEditorFactory implements XMLEditorFactory
{
	/**
	 * Constructor
	 */
	public DefaultEditorFactory()
	{
	}
	
	/**
	 * Creates and returns a DefaultElementEditor
	 */
	public XMLElementEditor createEditor(Element elem, XMLEditorModel model)
	{
		// Every element gets the same default editor, whatever its tag.
		return new DefaultElementEditor(elem, model);
	}
}
