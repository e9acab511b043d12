/*
 * Adapts the generic XML editor kit to RDF documents of Dublin Core properties. The constructor
 * builds an ordered prefix-to-URI map, starting with rdf and dc and adding the fixed xmlns
 * declarations of the rdf:RDF constraint, then reads refinements keyed by tag name. That order
 * matters because refinements are found through the IIIDC prefix. The map feeds the empty-document
 * template, the declarations forced onto the root after parsing and namespace-aware element
 * creation. Through isQualified it also decides whether prepareForTransform adds refines
 * attributes, which writeAttribute then leaves out. Parsing can pass through an XSL converter
 * named in configuration, built once and cached.
 */
package com.taltalix.metadata.dc;

import com.taltalix.metadata.Constraint;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.XMLEditorKit;
import com.taltalix.util.XMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class DCEditorKit extends XMLEditorKit {
    public DCEditorKit (Config config) {
	super(config);
	
	// Prepare for predefined namespaces
	
	namespaces.put("rdf", RDF_NAMESPACE);
	namespaces.put("dc", DCMES_NAMESPACE);

	// Load namespaces
	
	loadNamespaces();
	
	// Load refinement information
	
	refinements = new HashMap();
	// Must follow loadNamespaces, since the refines attribute name uses the prefix found there for
	// IIIDC.
	loadRefinements();
    }
    
    /** 
     * Adds the namespaces declared as fixed xmlns attributes of rdf:RDF,
     * beyond the predefined RDF and DC ones.
     */
    
    private void loadNamespaces () {
	// Without an rdf:RDF constraint only rdf and dc stay mapped, so isQualified is false.
	Constraint rdf = getConstraint("rdf:RDF");
	if (rdf == null) {
	    return;
	}
	Constraint.Attribute[] attrs = rdf.getAttributes();
	for (int i = 0; i < attrs.length; i++) {
	    Constraint.Attribute attr = attrs[i];
	    // Only fixed xmlns: attributes count; the prefix is the text after the colon, so
	    // xmlns:dcterms gives dcterms.
	    if (!attr.getName().startsWith("xmlns:") || !attr.isFixed()) {
		continue;
	    }
	    String prefix = attr.getName().substring("xmlns:".length());
	    String value = attr.getFixedValue();
	    // Entries that reuse either predefined prefix or URI are skipped, so the rdf and dc
	    // mappings stay single and unchanged.
	    if (prefix.equals("rdf") || prefix.equals("dc")) {
		continue;
	    }
	    if (value.equals(RDF_NAMESPACE) || value.equals(DCMES_NAMESPACE)) {
		continue;
	    }
	    namespaces.put(prefix, value);
	}
    }
    
    /** 
     * Loads refinement information from the constraints' IIIDC
     * refines attributes.
     */
    
    private void loadRefinements () {
	// With no IIIDC prefix the map stays empty and getRefinement returns null for every tag.
	String prefix = getNamespacePrefix(IIIDC_NAMESPACE);
	if (prefix == null) {
	    return;
	}
	// Built from the schema's own prefix: a prefix x gives x:refines.
	String attrName = prefix+":refines";
	Iterator i = getConstraints();
	while (i.hasNext()) {
	    Constraint constraint = (Constraint)i.next();
	    Constraint.Attribute attr = constraint.getAttribute(attrName);
	    if (attr == null) {
		continue;
	    }
	    String refines = attr.getFixedValue();
	    // Maps the constraint's tag name to the non-empty value it refines.
	    if (refines != null && refines.length() > 0) {
		refinements.put(constraint.getTagName(), refines);
	    }
	}
    }
    
    /**
     * Returns true if the schema uses qualified DC terms.
     */
    
    public boolean isQualified () {
	// rdf and dc are always in the map, so any third entry, which can only come from rdf:RDF's
	// fixed declarations, marks the schema as qualified.
	return namespaces.size() > 2;
    }
    
    public String getNamespacePrefix (String namespaceURI) {
	// Searches in insertion order, so the earliest prefix bound to a URI wins; null when none
	// matches.
	for (Iterator i = namespaces.keySet().iterator(); i.hasNext(); ) {
	    String prefix = (String)i.next();
	    if (((String)namespaces.get(prefix)).equals(namespaceURI)) {
		return prefix;
	    }
	}
	return null;
    }
    
    String getRefinement (String tagName) {
	return (String)refinements.get(tagName);
    }
    
    boolean isDateValidating () {
	// Read once and cached: only "W3CDTF", in any letter case, turns it on, and a missing property
	// turns it off.
	if (dateValidating == null) {
	    String s = (String)getConfigProperty("date_validation");
	    dateValidating = (s != null && s.equalsIgnoreCase("W3CDTF") ? 
		Boolean.TRUE : Boolean.FALSE);
	}
	return dateValidating.booleanValue();
    }
    
    // Public constants
    
    public static final String RDF_NAMESPACE = 
	"http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public static final String DCMES_NAMESPACE =
	"http://purl.org/dc/elements/1.1/";
    public static final String DCTERMS_NAMESPACE = 
	"http://purl.org/dc/terms/";
    public static final String IIIDC_NAMESPACE = 
	"http://www.taltalix.com/metadata/dc/terms/";
    
    // XMLEditorKit overrides
    
    public String getEditorFactoryClassname () {
	return "com.taltalix.metadata.dc.DCEditorFactory";
    }
    
    public String getDocumentType () {
	StringBuffer buf = new StringBuffer();
	buf.append("<!DOCTYPE rdf:RDF PUBLIC ");
	buf.append("\"-//DUBLIN CORE//DCMES DTD 2002/07/31//EN\" ");
	buf.append('\"');
	buf.append(getSystemId());
	buf.append('\"');
	buf.append('>');
	return buf.toString();
    }
    
    public String getEmptyDocument () {
	StringBuffer buf = new StringBuffer();
	buf.append(getDocumentType());
	buf.append('\n');
	buf.append("<rdf:RDF");
	buf.append(" ");
	// Declares each known namespace on the root in insertion order, rdf and dc first.
	for (Iterator i = namespaces.keySet().iterator(); i.hasNext(); ) {
	    String prefix = (String)i.next();
	    String uri = (String)namespaces.get(prefix);
	    buf.append(" ");
	    addNamespaceDecl(buf, prefix, uri);
	}
	buf.append(">\n");
	buf.append("\t<rdf:Description rdf:about=\"\">\n");
	buf.append("\t</rdf:Description>\n");
	buf.append("</rdf:RDF>");
	
	return buf.toString();
    }
    
    private void addNamespaceDecl (StringBuffer buf, 
	String prefix, String namespaceURI) {
	buf.append("xmlns:");
	buf.append(prefix);
	buf.append('=').append('"');
	buf.append(namespaceURI);
	buf.append('"');
    }

    public String getTagHelpURL (Element elem) {
	String sHelpURL = null;
	String tagName = elem.getTagName();
	// Only dc: tags get a link, built from the name after the three-character prefix, so dc:title
	// ends in #title; other tags return null.
	if (tagName.startsWith("dc:")) {
	    StringBuffer buf = new StringBuffer();
	    buf.append("http://dublincore.org/documents/dces/#");
	    buf.append(tagName.substring(3));
	    sHelpURL = buf.toString();
	}
	
	return sHelpURL;
    }
    
    protected DocumentBuilderFactory getDocumentBuilderFactory () {
	DocumentBuilderFactory factory = 
	    super.getDocumentBuilderFactory();
	// Coalescing merges CDATA into neighbouring text, and namespace awareness is needed for the NS
	// lookups in prepareForTransform.
	factory.setCoalescing(true);
	factory.setNamespaceAware(true);
	return factory;
    }
    
    /**
     * Transforms based on configuration, or not at all.
     */
    
    public Document createDocument (InputSource input, boolean bConvert)
	throws MetaData.ParseException {
	// The superclass is asked not to convert; conversion happens here instead, only when
	// converter_xsl is set.
	Document doc = super.createDocument(input, false);
	Transformer transformer = getConverter();
	if (transformer != null) {
	    try {
		DOMResult result = new DOMResult();
		transformer.transform(new DOMSource(doc), result);
		Node node = result.getNode();
		// A result that is not a Document leaves the parsed document in place.
		if (node instanceof Document) {
		    doc = (Document)node;
		}
	    } catch (TransformerException e) {
		throw new MetaData.ParseException("Couldn't transform", e);
	    }
	}
	
	// Ensure (all) namespace declarations are top-level
	if (doc != null) {
	    Element root = doc.getDocumentElement();
	    if (root != null) {
		// setAttribute overwrites any existing declaration of the same prefix, so the root ends up
		// with the kit's URI for each known prefix.
		for (Iterator i = namespaces.keySet().iterator();
		    i.hasNext(); ) {
		    String prefix = (String)i.next();
		    String uri = (String)namespaces.get(prefix);
		    root.setAttribute("xmlns:"+prefix, uri);
		}
	    }
	}
	
	return doc;
    }
    
    public Element createElement (Document doc, String tagName) {
	// A known prefix creates the element in its namespace and adds the root declaration if
	// missing, so dc:title lands in the DC namespace; unprefixed names and unknown prefixes go to
	// the superclass.
	int index = tagName.indexOf(':');
	if (index > -1) {
	    String prefix = tagName.substring(0, index);
	    String uri = (String)namespaces.get(prefix);
	    if (uri != null) {
		Element root = doc.getDocumentElement();
		if (root != null) {
		    String xmlnsAttrName = "xmlns:"+prefix;
		    if (root.getAttributeNode(xmlnsAttrName) == null) {
			root.setAttributeNS("http://www.w3.org/2000/xmlns/",
			    xmlnsAttrName, uri);
		    }
		}
		return doc.createElementNS(uri, tagName);
	    }
	}
	return super.createElement(doc, tagName);
    }
    
    public void prepareForTransform (Document doc) {
	// An unqualified schema has no refinements to mark.
	if (!isQualified()) {
	    return;
	}
	
	String iiidc = getNamespacePrefix(IIIDC_NAMESPACE);
	if (iiidc == null) {
	    return;
	}

	// Find all rdf:Description elements
	
	NodeList descs = doc.getElementsByTagNameNS(RDF_NAMESPACE, 
	    "Description");
	int cnt = descs.getLength();
	// Each element child of any rdf:Description whose tag has a recorded refinement gets an IIIDC
	// refines attribute with it, unless it already holds exactly that value; non-element children
	// are skipped.
	for (int i = 0; i < cnt; i++) {
	    Node desc = descs.item(i);
	    
	    // Examine their children (dc:* elements)
	    
	    NodeList properties = desc.getChildNodes();
	    int cnt2 = properties.getLength();
	    for (int j = 0; j < cnt2; j++) {
		Node node = properties.item(j);
		if (!(node instanceof Element)) {
		    continue;
		}
		
		Element property = (Element)node;
		String refinement = getRefinement(property.getTagName());
		if (refinement == null) {
		    // Ignore non-refinements
		    continue;
		}
		// Find out if a refines attribute exists
		String refines = property.getAttributeNS(
		    IIIDC_NAMESPACE, "refines");
		if (refinement.equals(refines)) {
		    // Already set up
		    continue;
		}
		// Add it
		property.setAttributeNS(IIIDC_NAMESPACE,
		    iiidc+":refines", refinement);
	    }
	}
    }
    
    /**
     * Returns null while converter_xsl is unset or empty; otherwise the transformer is compiled
     * once from that URL, and any failure is wrapped in a ParseException.
     */
    private Transformer getConverter () throws MetaData.ParseException {
	if (converter == null) {
	    String converterURL = (String)getConfigProperty("converter_xsl");
	    if (converterURL == null || converterURL.length() == 0) {
		return null;
	    }
	    // Assumes that the converterURL retrieves the XSL document
	    Source source = new StreamSource(converterURL);
	    TransformerFactory tf = null;
	    try {
		tf = TransformerFactory.newInstance();
		converter = tf.newTransformer(source);
	    } catch (Exception e) {
		throw new MetaData.ParseException("Failed to convert", e);
	    }
	}
	
	return converter;
    }
    
    /** 
     * Returns the node itself for dc elements, otherwise defers to
     * the superclass.
     */
    
    public Node getInitialNode(Node node) {
	// Any tag name starting with dc, including dcterms-prefixed ones, is its own initial node.
	if (node instanceof Element) {
	    Element elem = (Element) node;
	    if (elem.getTagName().startsWith("dc")) {
		return node;
	    }
	}
	return super.getInitialNode(node);
    }

    /**
     * Don't write elements without children.
     */

    public void write(Node node, int indent, Writer writer)
	    throws IOException {
	// Text is written escaped, and an element with no child nodes is skipped entirely. rdf
	// elements pad their content one PADDING level deeper and put the closing tag back at the
	// outer level; other elements add no padding around their content.
	if (node instanceof Text) {
	    Text text = (Text) node;
	    writer.write(XMLUtils.quoteSpecialCharacters(text.getData()));
	} else if (node instanceof Element) {
	    Element elem = (Element) node;
	    String elemName = elem.getTagName();
	    boolean isRDF = elemName.startsWith("rdf");

	    NodeList childNodes = elem.getChildNodes();
	    if (childNodes.getLength() < 1) {
		return;
	    } else {
		if (indent > 0)
		    writer.write(new String(PADDING, 0, indent));
		writer.write('<');
		writer.write(elemName);
		writeAttributes(elem, writer);
		writer.write('>');

		NodeList children = elem.getChildNodes();
		if (children.getLength() > 0) {
		    if (isRDF) {
			indent++;
			writer.write(new String(PADDING, 0, indent));
		    }
		    write(elem.getChildNodes(), indent, writer);
		    if (isRDF)
			writer.write(new String(PADDING, 0, indent - 1));
		}
		writer.write("</");
		writer.write(elemName);
		writer.write('>');
	    }
	}
    }

    /**
     * Don't print the IIIDC "refines" attribute in documents.
     */

    public void writeAttribute(Attr attr, Writer writer)
	    throws IOException {
	// Matched by namespace URI and local name, so the attribute is dropped whatever prefix it
	// carries and the refines marks from prepareForTransform are not written.
	if (IIIDC_NAMESPACE.equals(attr.getNamespaceURI()) &&
		"refines".equals(attr.getLocalName())) {
	    // Ignore
	} else {
	    super.writeAttribute(attr, writer);
	}
    }

    // Data
    
    private Map namespaces = new LinkedHashMap();
    private Map refinements;
    /**
     * Null until getConverter first succeeds.
     */
    private Transformer converter;
    /**
     * Null means not yet read from configuration.
     */
    private Boolean dateValidating;
}
