/* Replacement for com.sun.xml.tree: the XML tree classes under their earlier name, handing on to Crimson (org.apache.crimson.tree), the JAXP DOM they became. */
package com.sun.xml.tree;

/** A DOM document that can write itself out as XML (write(OutputStream), write(Writer)). */
public class XmlDocument extends org.apache.crimson.tree.XmlDocument {
}
