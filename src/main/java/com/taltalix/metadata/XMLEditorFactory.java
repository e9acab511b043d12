package com.taltalix.metadata;

import org.w3c.dom.Element;

/**
 *  Factory interface for creating element editors.
 */
public interface XMLEditorFactory {

    /**
     * Shared factory that always returns XMLElementEditor.NULL. It can stand in where a null
     * factory would otherwise be passed.
     */
    public static final XMLEditorFactory NULL = new NullEditorFactory();

    /**
     *  This creates an XML editor suitable for the type of element given.
     *  
     *  @param elem The element to edit.
     *  @param model The XML document model in which the element resides to edit.
     *  @return An editor for the given element.
     */
    public XMLElementEditor createEditor (Element elem, XMLEditorModel model);

    /**
     * Ignores both arguments, so any element, including null, gets the same editor.
     */
    public static class NullEditorFactory implements XMLEditorFactory {
	public XMLElementEditor createEditor (Element elem, 
					      XMLEditorModel model) 
	{
	    return XMLElementEditor.NULL;
	}
    }

}
