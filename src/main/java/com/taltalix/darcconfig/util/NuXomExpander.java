/*
 * Expands darcconfig parent links with the XOM library. It parses the input without resolving
 * external entities, copies into each linked element the attributes it lacks and, when it has no
 * child elements, the child elements of the element it names. It then drops top-level elements
 * whose id contains "abstract" and serializes the result to text. A map shared across the
 * recursion records each visited node's inherited element, or null; this stops repeat visits and
 * lets detectError follow chains to find cycles.
 */
package com.taltalix.darcconfig.util;

import com.taltalix.darcconv.DarcSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.Serializer;
import nu.xom.ValidityException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Expands darcconfig <i>parent</i> attribute into full detail.
 * XOM
 */
public class NuXomExpander implements InheritanceExpander {

    /**
     * Builds a preprocessor that uses this expander instead of the DOM one. It still shares the
     * static result cache.
     */
    public static DarcConfigPreprocessor newPreprocessor() {
        DarcConfigPreprocessor p = DarcConfigPreprocessor.newInstance();
        p.setInheritanceExpander(new NuXomExpander());
        return p;
    }

    /** {@inheritDoc} */
    public String transform(File f, InputStream stream) throws PreprocessorException {
        try {
            return readAndTransform(f, stream);
        } catch (Exception e) {
            // The path is added only when a file is known, so stream input gives just "unable to
            // transform".
            String file = (f == null ? "" : ": " + f.getAbsolutePath());
            String msg = "unable to transform" + file;
            throw new PreprocessorException(msg, e);
        }
    }


    private synchronized String readAndTransform(File file, InputStream inputStream)
        throws ValidityException, ParsingException, IOException, ParserConfigurationException, SAXException {

        if (inputStream != null) {
            inputStream = new BufferedInputStream(inputStream);
        }
        // external entities are not resolved
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XMLReader reader = parserFactory.newSAXParser().getXMLReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Passing false makes the Builder non-validating, so no DTD check runs on the parsed
        // document.
        Builder builder = new Builder(reader, false);

        try {
            Document doc = builder.build(inputStream);
            // Expansion starts from the root element, so only its descendants can carry parent
            // links. It must finish before abstract templates are removed, since children may
            // inherit from them.
            expandInheritedNodes(doc, doc.getRootElement(), null);
            removeAbstractNodes(doc);

            return writeOutput(file, doc);
        } finally {
            // The input stream is closed here whether or not parsing succeeds.
            DarcConfigUtil.closeQuietly(inputStream);
        }

    } //read and transform

    private void expandInheritedNodes(Document document, Node node,
            Map<Node, Node> expandedNodes) {

        if (node == null) {
            return;
        }
        if (expandedNodes == null) {
            expandedNodes = new HashMap<Node, Node>();
        }
        // A node is marked visited only after its children are walked. A container still being
        // walked can therefore be entered again from a parent lookup, but children already handled
        // are then skipped.
        if (expandedNodes.containsKey(node)) {
            return;// optimization. do not follow already visited node.
        }

        
        // The count is read once. Expansion only appends to the linked child, never to node
        // itself, so the indices stay valid.
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount ; i++) {
            Node child = node.getChild(i);
            Element childElem;
            // An empty parent attribute is treated like none: the element is walked normally and
            // the attribute stays.
            if (child instanceof Element
                    && !expandedNodes.containsKey(child)
                    && (childElem = (Element) child).getAttributeValue("parent") != null
                    && childElem.getAttributeValue("parent").length() > 0) {
                String parentId = childElem.getAttributeValue("parent");
                String tagName=childElem.getLocalName();
                Element parentElem = getElementById(document, tagName, parentId);
                // The link is recorded before detectError so that its chain walk sees it.
                // detectError must run before parentElem.getParent, since a missing parent is
                // null.
                expandedNodes.put(childElem, parentElem);

                detectError(childElem, parentElem, expandedNodes);
                // Walking the parent's container first resolves the parent's own link; walking the
                // parent then resolves links below it, so inherited content is complete before it
                // is copied. For A with parent B and B with parent C, C is copied into B before B
                // is copied into A.
                expandInheritedNodes(document, parentElem.getParent(), expandedNodes);
                expandInheritedNodes(document, parentElem, expandedNodes);
                //inherit xml attrs, then xml children
                copyXMLAttrs(parentElem, childElem);
                copyXMLChildren(parentElem, childElem);
                // Removing the link afterwards keeps it out of the output and out of the
                // attributes copied to later children.
                childElem.removeAttribute(childElem.getAttribute("parent"));
            } else {
                expandInheritedNodes(document, child, expandedNodes);
            }
        }
        if (!expandedNodes.containsKey(node)) {
            expandedNodes.put(node, null);
        }
    }

    
    private void copyXMLAttrs(Element src, Element dest) {
        int attrCount = src.getAttributeCount() ;
        for (int j = 0; j < attrCount ; j++) {
            Attribute attr = src.getAttribute(j);
            String attrName = attr.getLocalName();
            // Attributes are matched by local name. The child's own values always win, and the
            // parent's attributes fill only the gaps.
            if (dest.getAttribute(attrName) == null) {
                Attribute newAttr = (Attribute)attr.copy();
                dest.addAttribute(newAttr);
            }
        }
    } 
    
    private void copyXMLChildren(Element parent, Element child) {
        Elements parentSubElements = parent.getChildElements();
        // Children are inherited all or nothing: only when the parent has child elements and the
        // child has none. Text nodes are never copied.
        if (parent.getChildElements().size() == 0) {
            return;
        }
        if (child.getChildElements().size() > 0) {
            return;
        }
        for (int i = 0; i < parentSubElements.size() ; i++) {
            child.appendChild(parentSubElements.get(i).copy());
        }
    }    
    
    private void removeAbstractNodes(Document doc) {

        Element root = doc.getRootElement();
        Elements nodeList = root.getChildElements();
        List<Node> removeNodes = new ArrayList<Node>();
        // Only direct children of the root are checked, and the id test is a substring match, so
        // "abstract-base" and "myabstract" are both removed. Removal waits until after the loop so
        // the index walk is not disturbed.
        for (int i = 0; i < nodeList.size(); i++) {
            Node child = nodeList.get(i);
            if (child instanceof Element) {
                Element childElem = (Element) child;
                String id = childElem.getAttributeValue("id");
    
                if (id != null && id.contains("abstract")) {
                    removeNodes.add(childElem);
                }
            }
        }
    
        for (Node n : removeNodes) {
            root.removeChild(n);
        }

    }

    private void detectError(Element c, Element p, Map<Node, Node> expandedNodes) {
        if (p == null) {
            throw new IllegalStateException("Cannot find parent for " + toString(c));
        } else if (!p.getLocalName().equals(c.getLocalName())) {
            throw new IllegalStateException("Different tags. parent=" + toString(p) + ", child="
                    + toString(c));
        } else if (c == p || getId(p).equals(getId(c))) {
            throw new IllegalStateException("Recursive self-reference to " + toString(c));
        } else {
            Node sink = p;
            Node src = null;
            // Follows the recorded links starting from the parent; reaching the parent again means
            // a cycle. For A with parent B and B with parent A, checking B against A walks from A
            // to B to A and throws.
            do {
                src = expandedNodes.get(sink);
                if (p.equals(src)) {
                    throw new IllegalStateException("Recursive self-reference to " + toString(c));
                }
                sink = src;
            } while (src != null);
        }
    }

    private String writeOutput(File file, Document expandedDoc) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Serializer serializer = new DarcSerializer(baos);
        // Uses a four-space indent and "\n" line ends; the buffered bytes are then decoded as
        // UTF-8.
        serializer.setIndent(4);
        serializer.setLineSeparator("\n");
        serializer.write(expandedDoc);
        baos.close();
        String r = baos.toString("UTF-8");
        return r;
    }

    private Element getElementById(Document doc, String tagName, String id) {
        // The id() XPath function finds attributes the parser knows to be of type ID. Otherwise
        // the search falls back to elements with the same tag whose id attribute matches.
        String byId = String.format("id('%s')", id);
        Nodes nodes = doc.query(byId);
        Element e = uniqueElement(nodes);
        if (e != null) {
            return e;
        }
        String byElem = String.format("//%s[@id='%s']", tagName, id);
        nodes = doc.query(byElem);
        e = uniqueElement(nodes);
        return e;
    }

    private Element uniqueElement(Nodes nodes) {
        // Zero matches or several matches give null, which detectError reports as a missing
        // parent.
        if (nodes != null && nodes.size() == 1) {
            Node n = nodes.get(0);
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    
    private String toString(Element e) {
        return (e == null ? "" : e.getLocalName()) + "[id=" + getId(e) + "]";
    }
    
    private String getId(Element e) {
        return e == null ? "" : e.getAttributeValue("id");
    }

}
