package com.taltalix.aws;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class AbstractAWSConfigWriter implements AWSConfigWriter {

	/** Padding characters. */
	protected static final char[] PADDING = new char[256];

	/** Pad with spaces. */
	static {
		PADDING[0] = '\n';
		int len = PADDING.length;
		for (int i = 1; i < len; i++) {
			PADDING[i] = ' ';
		}
	}

	/**
	 * Update data from the given config.
	 * 
	 * @param awsconfig
	 *            The AWSConfig to update
	 */
	public abstract boolean updateData(AWSConfig awsconfig);

	/** Write node list with specified indentation. */
	protected void write(NodeList nodeList, int indent, Writer writer) throws IOException {
		int cnt = nodeList.getLength();
		for (int i = 0; i < cnt; i++) {
			write(nodeList.item(i), indent, writer);
		}
	}

	/** Write node with specified indentation. */
	protected void write(Node node, int indent, Writer writer) throws IOException {

		// is text node?
		if (node.getNodeType() == Node.TEXT_NODE) {
			Text text = (Text)node;
			if (text.getData().trim().length() != 0) {
				writer.write(new String(PADDING, 0, indent));
			}
			writer.write(quoteSpecialCharacters(text.getData().trim()));
			return;
		}

		// is comment node?
		else if (node.getNodeType() == Node.COMMENT_NODE) {
			Comment comment = (Comment)node;
			if (comment.getData() == null) {
				return;
			}
			if (comment.getData().trim().length() != 0) {
				if (indent > 0) {
					writer.write(new String(PADDING, 0, indent));
				}
				writer.write("<!--");
				writer.write(comment.getData().trim().replaceAll("-", " - ").replaceAll("\u0001", "^A"));
				writer.write("-->");
			}
			return;
		}

		// not element node?
		else if (node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}

		// process element node
		Element elem = (Element)node;
		String elemName = elem.getTagName();
		if (indent > 0) {
			writer.write(new String(PADDING, 0, indent));
		}
		writer.write('<');
		writer.write(elemName);
		writeAttributes(elem, writer);
		if (elem.hasChildNodes()) {
			writer.write('>');
			indent += 2;
			write(elem.getChildNodes(), indent, writer);
			writer.write(new String(PADDING, 0, indent - 2));
			writer.write("</");
			writer.write(elemName);
		}
		else {
			writer.write('/');
		}
		writer.write('>');

	}

	/** Write attributes. */
	protected void writeAttributes(Element elem, Writer writer) throws IOException {
		NamedNodeMap attrMap = elem.getAttributes();
		if (attrMap == null)
			return;
		int len = attrMap.getLength();
		for (int i = 0; i < len; i++) {
			Node attrNode = attrMap.item(i);
			if (attrNode.getNodeType() == Node.ATTRIBUTE_NODE) {
				writeAttribute((Attr)attrNode, writer);
			}
		}
	}

	/** Write an attribute node. */
	protected void writeAttribute(Attr attr, Writer writer) throws IOException {
		if (!attr.getSpecified()) {
			return;
		}
		writer.write(' ');
		writer.write(attr.getName());
		writer.write("=\"");
		writer.write(quoteSpecialCharacters(attr.getValue()));
		writer.write('\"');
	}

	/** Replace the incompatible characters */
	protected String quoteSpecialCharacters(String sString) {
		sString = sString.replaceAll("&", "&amp;");
		sString = sString.replaceAll("<", "&lt;");
		sString = sString.replaceAll("\\r", "&#13;");
		sString = sString.replaceAll(">", "&gt;");
		sString = sString.replaceAll("\"", "&quot;");
		sString = sString.replaceAll("'", "&apos;");
		return sString;
	}
}
