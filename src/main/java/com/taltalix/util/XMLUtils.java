package com.taltalix.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Helpers for DOM trees and XML text.
 */
public class XMLUtils
{
    protected XMLUtils()
    {
    }

    /**
     * Returns the first child element of an element with the given tag name.
     *
     * @param parent the element whose children are searched; null gives null
     * @param tagName the tag name
     * @return the child, or null if there is none
     */
    public static Element getChildElement(Element parent, String tagName)
    {
        if (parent == null)
            return null;
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE && ((Element) child).getTagName().equals(tagName))
                return (Element) child;
        }
        return null;
    }

    /**
     * Returns the first text child of an element.
     *
     * @param elem the element
     * @return its first text (or CDATA) child, or null if it has none
     */
    public static Text getTextNode(Element elem)
    {
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Text)
                return (Text) child;
        }
        return null;
    }

    /**
     * Appends the text of a node and all its descendants, in document order, to a buffer.
     *
     * @param node the node
     * @param buf the buffer appended to
     * @param max the most characters to append, or -1 for no limit
     */
    public static void getText(Node node, StringBuffer buf, int max)
    {
        appendText(node, buf, max < 0 ? Integer.MAX_VALUE : buf.length() + max);
    }

    private static void appendText(Node node, StringBuffer buf, int end)
    {
        if (buf.length() >= end)
            return;
        if (node instanceof Text)
        {
            String data = ((Text) node).getData();
            int room = end - buf.length();
            buf.append(data.length() > room ? data.substring(0, room) : data);
            return;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            appendText(child, buf, end);
    }

    /**
     * Removes, through the whole tree under an element, the text children that hold only white
     * space (the indentation between elements of a parsed file).
     *
     * @param elem the element
     */
    public static void removeEmptyChildren(Element elem)
    {
        Node child = elem.getFirstChild();
        while (child != null)
        {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && ((Text) child).getData().trim().length() == 0)
                elem.removeChild(child);
            else if (child.getNodeType() == Node.ELEMENT_NODE)
                removeEmptyChildren((Element) child);
            child = next;
        }
    }

    /**
     * Removes all comments in the tree under an element.
     *
     * @param elem the element
     */
    public static void removeComments(Element elem)
    {
        Node child = elem.getFirstChild();
        while (child != null)
        {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.COMMENT_NODE)
                elem.removeChild(child);
            else if (child.getNodeType() == Node.ELEMENT_NODE)
                removeComments((Element) child);
            child = next;
        }
    }

    /**
     * Replaces the characters that are special in XML text and attribute values (&amp; &lt; &gt;
     * &quot; &apos;) by their entity references.
     *
     * @param s the text; null gives null
     * @return the quoted text
     */
    public static String quoteSpecialCharacters(String s)
    {
        if (s == null)
            return null;
        StringBuffer buf = null;
        int len = s.length();
        for (int i = 0; i < len; i++)
        {
            char c = s.charAt(i);
            String entity;
            switch (c)
            {
                case '&':  entity = "&amp;"; break;
                case '<':  entity = "&lt;"; break;
                case '>':  entity = "&gt;"; break;
                case '"':  entity = "&quot;"; break;
                case '\'': entity = "&apos;"; break;
                default:   entity = null; break;
            }
            if (entity != null)
            {
                if (buf == null)
                {
                    buf = new StringBuffer(len + 16);
                    buf.append(s, 0, i);
                }
                buf.append(entity);
            }
            else if (buf != null)
            {
                buf.append(c);
            }
        }
        return buf == null ? s : buf.toString();
    }
}
