package com.taltalix.metadata;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * BasicXMLEditorModel - A basic implementation, used for, e.g. editing individual elements
 */
public class BasicXMLEditorModel extends XMLEditorModel
{
	private Element m_root;
	
	public BasicXMLEditorModel(XMLEditorKit editorKit, Element root) throws CreateException
	{
		super(editorKit);
		m_root = root;
	}
	
	/**
	 * Returns false, indicating that this is a small model
	 */
	public boolean isLarge()
	{
		return false;
	}
	
	/**
	 * Writes the doctype of the root's owner document
	 */
	public void writeDocumentType(Writer writer) throws IOException
	{
		// The root must belong to a document.
		DocumentType docType = m_root.getOwnerDocument().getDoctype();
		if (docType != null)
		{
			writer.write("<!DOCTYPE ");
			writer.write(docType.getName());
			// The PUBLIC form is written when a public id is set, otherwise the SYSTEM form; the
			// system id is expected to be set.
			if (docType.getPublicId() != null)
			{
				writer.write(" PUBLIC ");
				writer.write('"');
				writer.write(docType.getPublicId());
				writer.write("\" \"");
			}
			else
			{
				writer.write(" SYSTEM \"");
			}
			writer.write(docType.getSystemId());
			writer.write("\">\n");
		}
		else
		{
			// If the document has no DOCTYPE, the inherited behaviour is used.
			super.writeDocumentType(writer);
		}
	}
	
	/**
	 * Writes the document directly - not performing a transform
	 */
	public void write(Writer writer) throws IOException
	{
        // Only the subtree under m_root is serialised, with no transform.
        getEditorKit().write(m_root, 0, writer);
	}
	
	
	
	/**
	 * Returns the content transformed by the given source as a Reader, or null if no source is given
	 */
	public Reader applyTransform(Source source) throws TransformerException
	{
		if (source == null)
		{
			return null;
		}
		
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer(source);
		StringWriter writer = new StringWriter();
		Result result = new StreamResult(writer);
		Node node = null;
		// When there is an owner document, the whole document is transformed, not just m_root. It
		// is prepared first. A detached root is transformed on its own.
		Document doc = m_root.getOwnerDocument();
		if (doc != null)
		{
			// Prepare the document for transformation
			getEditorKit().prepareForTransform(doc);
			node = doc;
		}
		if (node == null)
		{
			node = m_root;
		}
		transformer.transform(new DOMSource(node), result);
		// The whole result is buffered in memory, which fits a model that reports itself as small.
		return new StringReader(writer.toString());
	}
	
	/**
	 * Returns the root element
	 */
	public Object getRoot()
	{
		return m_root;
	}
}
