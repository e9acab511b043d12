package com.taltalix.metadata;

import org.w3c.dom.Element;

/**
 * DefaultEditorKit
 */
public class DefaultEditorKit extends XMLEditorKit
{
	
	/**
	 * Constructor used internally
	 */
	protected DefaultEditorKit(Config config)
	{
		super(config);
	}
	
	/**
	 * Returns the name of the class used to create editor components.
	 */
	public String getEditorFactoryClassname()
	{
		// This string must name DefaultEditorFactory exactly. Moving or renaming that class means
		// changing this text.
		return "com.taltalix.metadata.DefaultEditorFactory";
	}
	
	/**
	 * Returns the document type.
	 */
	public String getDocumentType()
	{
		// We do not know here what the doc type might be.
		return null;
	}
	
	/**
	 * Returns an empty document
	 */
	public String getEmptyDocument()
	{
		// We do not know here what the empty document might be.
		return null;
	}
	
	/**
	 * Returns a URL for the extended tag help for a given tag, or null if one isn't available
	 */
	public String getTagHelpURL(Element elem)
	{
		// Not implemented here
		return null;
	}
}
