/*
 * Expands darcconfig parent links on a W3C DOM tree. Each element with a parent attribute receives
 * the attributes it lacks and, when it has no child elements, copies of every child node of the
 * element it names; that element's own link is resolved first. The darcconfig.dtd reference is
 * answered with an empty document, external entities are switched off, and top-level elements
 * whose id contains "abstract" are removed after expansion. The tree is serialized with an
 * identity transform and, when a DarcConfigPreprocessor.xsl resource is found, transformed by it
 * with the file, time and version as parameters.
 */
package com.taltalix.darcconfig.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Expands darcconfig <i>parent</i> attribute into full detail.
 * - DOM implementation.
 */
public class W3cDomExpander implements InheritanceExpander {
    /**
     * Passed to the stylesheet as its version parameter.
     */
    private static final String VERSION = "1.0";
    
    /** {@inheritDoc} */
    public String transform(File file, InputStream stream) {
        try {
            return readAndTransform(file, stream);
        } catch (Exception e) {
            String f = (file == null ? "" : ": " + file.getAbsolutePath());
            String msg = "unable to transform" + f;
            throw new PreprocessorException(msg, e);
        }
    }
    
    private synchronized String readAndTransform(File file, InputStream inputStream)
        throws ParserConfigurationException, SAXException, IOException, TransformerException {
        if (inputStream != null) {
            inputStream = new BufferedInputStream(inputStream);
        }
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance( );
        // external entities are not resolved
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The factory otherwise keeps its defaults, so the parser is not namespace-aware and
        // elements are matched by tag name.
        DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();

        // darcconfig.dtd is replaced by an empty document
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId)
                        throws SAXException, IOException {
                // Any system id containing darcconfig.dtd gets a stream holding only an XML
                // declaration, so that DTD is never fetched and declares nothing. Returning null
                // leaves other entities to the parser's default handling.
                if (systemId != null && systemId.indexOf("darcconfig.dtd") > -1) {
                    InputStream xmlDecl = DarcConfigUtil.toUTF8Stream(
                            "<?xml version='1.0' encoding='UTF-8'?>");
                    return new InputSource(xmlDecl);
                }
                return null;
            }
        });

        try {
            Document doc = builder.parse(inputStream);
            // Walking from the document node rather than the root element lets the root itself
            // carry a parent link.
            expandInheritedNodes(doc, doc, null);
            removeAbstractNodes(doc);
            String result = writeOutput(file, doc);
            return result;
        } finally {
            // The input is closed here on success and on failure.
            DarcConfigUtil.closeQuietly(inputStream);
        }
    } //read and transform

    private String writeOutput(File file, Document expandedDoc) throws TransformerException {
        DOMSource source = new DOMSource(expandedDoc);
        StringWriter writer = new StringWriter();
        StreamResult streamResult = new StreamResult(writer);
        TransformerFactory transformerFactory =  TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        // An identity transform with default settings turns the DOM into text; the same factory
        // later compiles the optional stylesheet.
        transformer.transform(source, streamResult);
        String result = writer.toString();       

        return applyXsl(transformerFactory, result, file);

    }

    private void removeAbstractNodes(Document doc) {

        Node root = doc.getDocumentElement();
        NodeList nodeList = root.getChildNodes(); // all children, 'Nodes'
        List<Node> removeNodes = new ArrayList<Node>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            if (child instanceof Element) {
                Element childElem = (Element) child;
                String id = childElem.getAttribute("id");

                // getAttribute returns an empty string for a missing id. Only direct children of
                // the root whose id contains "abstract" are collected, and they are removed after
                // the loop so the live child list does not change mid-walk.
                if (id != null && id.contains("abstract")) {
                    removeNodes.add(childElem);
                }
            }
        }
        
        for (Node n : removeNodes) {
            root.removeChild(n);
        }
    }

    private void expandInheritedNodes(Document document, Node node,
            Map<Node, Node> expandedNodes) {
        if (node == null) {
            return;
        }
        if (expandedNodes == null) {
            expandedNodes = new HashMap<Node, Node>();
        }
        // A node is marked visited only after its children are walked, so this check skips
        // finished subtrees.
        if (expandedNodes.containsKey(node)) {
            return;// optimization. do not follow already visited node.
        }

        NodeList childNodes = node.getChildNodes();
        if (childNodes == null) {
            return;
        }
        // getLength is read on each pass of a live list. New nodes are appended only inside linked
        // children, so node's own child list does not grow.
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            Element childElem;
            // Any parent attribute, even an empty one, hands the element to resolveParentLink
            // instead of walking into it.
            if (child instanceof Element && (childElem = (Element) child).hasAttribute("parent")) {
                resolveParentLink(document, childElem, expandedNodes);
            } else {
                expandInheritedNodes(document, child, expandedNodes);
            }
        }
        if (!expandedNodes.containsKey(node)) {
            expandedNodes.put(node, null);
        }
    }

    private void resolveParentLink(Document document, Element elem, Map<Node, Node> expandedNodes) {
        // A missing attribute ends the recursion. That happens at the top of a chain, or for a
        // parent already resolved, whose attribute has been removed.
        if (!elem.hasAttribute("parent")) {
            return;
        }
        Element parentElem = getElementById(document, elem.getTagName(), elem.getAttribute("parent"));
        // Recording the link before detectError lets its chain walk see it.
        expandedNodes.put(elem, parentElem);
        detectError(elem, parentElem, expandedNodes);
        // The parent's descendants are expanded and its own link resolved before anything is
        // copied, so a chain is folded top-down. For C with parent B and B with parent A, B first
        // takes A's values, then C takes B's, including those that came from A.
        expandInheritedNodes(document, parentElem, expandedNodes);
        resolveParentLink(document, parentElem, expandedNodes);
        //inherit xml attrs, then xml children
        copyXMLAttrs(parentElem, elem);
        copyXMLChildren(parentElem, elem);
        elem.removeAttribute("parent");
    }

    private void copyXMLAttrs(Element src, Element dest) {
        NamedNodeMap attrMap = src.getAttributes() ;
        for (int j = 0; j < attrMap.getLength() ; j++) {
            // An attribute map holds only Attr nodes, so any other item is reported as an error.
            if (!(attrMap.item(j) instanceof Attr)) {
                throw new IllegalStateException("??" + src);
            }
            Attr attr = (Attr) attrMap.item(j);
            // Attributes the child already has win; only missing names are cloned from the parent.
            if (!dest.hasAttribute(attr.getName())) {
                Attr newAttr = (Attr)attr.cloneNode(true);
                dest.setAttributeNode(newAttr);
            }
        }
    }  
    
    private void detectError(Element c, Element p, Map<Node, Node> expandedNodes) {
        if (p == null) {
            throw new IllegalStateException("Cannot find parent for " + toString(c));
        } else if (!p.getTagName().equals(c.getTagName())) {
            throw new IllegalStateException("Different tags. parent=" + toString(p) + ", child="
                    + toString(c));
        } else if (c == p || getId(p).equals(getId(c))) {
            // Equal ids are treated as a self-reference even when the two elements are distinct.
            throw new IllegalStateException("Recursive self-reference to " + toString(c));
        } else {
            Node sink = p;
            Node src = null;
            // Follows the recorded links starting from the parent; meeting the parent again means
            // a cycle. With A whose parent is B and B whose parent is A, checking B against A
            // walks from A to B to A and throws.
            do {
                src = expandedNodes.get(sink);
                if (p.equals(src)) {
                    throw new IllegalStateException("Recursive self-reference to " + toString(c));
                }
                sink = src;
            } while (src != null);
        }
    }

    private String toString(Element e) {
        return (e == null ? "" : e.getTagName()) + "[id=" + getId(e) + "]";
    }
    
    private String getId(Element e) {
        return e == null ? "" : e.getAttribute("id");
    }    
    
    private void copyXMLChildren(Element parent, Element child) {
        NodeList parentSubElements = parent.getChildNodes();
        // Only element children are counted, but every child node, text and comments included, is
        // cloned deep. Any text the child already has stays in front of the copies.
        if (getSubNodeCount(parent) == 0) {
            return;
        }
        if (getSubNodeCount(child) > 0) {
            return;
        }
        for (int i = 0; i < parentSubElements.getLength(); i++) {
            child.appendChild(parentSubElements.item(i).cloneNode(true));
        }
    } 

    private String applyXsl(TransformerFactory factory,
                            String result, File file)
        throws TransformerException{
        Source xslSource = getXslSource();
        // Without a stylesheet, the identity-serialized text is returned unchanged.
        if (xslSource == null) return result;

        StringWriter writer = new StringWriter();
        StreamResult streamResult = new StreamResult(writer);
        try {
            Transformer transformer = factory.newTransformer(xslSource);
            // The stylesheet sees transform-file as the File object, or an empty string for
            // streams, plus now as the current Date and version as VERSION.
            transformer.setParameter("transform-file", file == null ? "" : file);
            transformer.setParameter("now", new Date());
            transformer.setParameter("version", VERSION);
            transformer.transform(new StreamSource(DarcConfigUtil.toUTF8Stream(result)),
                                  streamResult);
        } finally {
            // The cast holds because getXslSource only returns a StreamSource. The stylesheet
            // stream is closed whether or not the transform succeeds.
            DarcConfigUtil.closeQuietly(((StreamSource) xslSource).getInputStream());
        }
        return writer.toString();
    }

    private int getSubNodeCount(Element e) {
        // Counts element children only; a null element counts as zero.
        if (e == null || e.getChildNodes() == null) return 0;
        NodeList list = e.getChildNodes();
        int count = 0;
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n != null && n instanceof Element) {
                count++;
            }
        }
        return count;
    }

    private Element getElementById(Document doc, String tagName, String id) {
    	// getElementById finds only attributes declared as ID type, so it misses whenever none is
    	// declared. The fallback then scans every element with the tag, in document order, and
    	// returns the first whose id attribute matches.
    	Element e = doc.getElementById(id);
    	if (e != null) {
          return e;
    	}
        NodeList nodeList = doc.getElementsByTagName(tagName);
    	for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i) instanceof Element) {
                e = (Element) nodeList.item(i);
                if ((getId(e)).equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    private Source getXslSource() {
        try {
            // Resolves to "com/taltalix/darcconfig/util/DarcConfigPreprocessor.xsl" through the context
            // class loader. Any failure means no stylesheet.
            String name = DarcConfigPreprocessor.class.getName().replace(".", "/") + ".xsl";
            ClassLoader tccl = Thread.currentThread().getContextClassLoader();
            InputStream xslStream = tccl.getResourceAsStream(name);
            if (xslStream == null) return null;
            // The stream is buffered here, and applyXsl closes it after use.
            return new StreamSource(new BufferedInputStream(xslStream));
        } catch (Exception e) {
            return null;
        }
    }
}
