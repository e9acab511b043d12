/*
 * Builds, parses and writes XML metadata documents for one metadata type, driven by a per-type
 * Config. The static getEditorKitByType reads an "mdb.<type>" data file through the application
 * context into a Config, caches it per lowercased type, then reflectively builds the named kit
 * subclass, falling back to DefaultEditorKit. The constructor loads parsed-DTD rules into
 * Constraint objects keyed by tag name; these answer child and attribute queries and decide inline
 * versus block layout when writing. Templates are fetched by request with fallbacks, parsed into a
 * DOM whose DOCTYPE resolves to the configured DTD, and wrapped in a basic model or, for big files
 * or low memory, a large model.
 */
package com.taltalix.metadata;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.util.XMLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XMLEditorKit
{
	/**
	 * Set once in the constructor; supplies the type, app context, DTD locations, transform
	 * locations and raw properties used throughout.
	 */
	private Config m_config;
	/**
	 * Created lazily by getEditorFactory under the kit's lock; never null once that method has
	 * returned.
	 */
	private XMLEditorFactory m_editorFactory;
	/**
	 * Maps tag name to Constraint. Stays null when the Config names no parsed DTD or the rules
	 * could not be read, in which case every constraint query returns null or an empty array.
	 */
	private Map m_constraints;
	
	/**
	 * Shared zero-length result for tags without a Constraint, so the query methods never return
	 * null.
	 */
	private static String[] EMPTY_ARRAY =  new String[0];

	/**
	 * Because initConstraints runs here, a subclass override of loadConstraints is called before
	 * the subclass's own constructor body and field initializers have run.
	 */
	protected XMLEditorKit(Config config) {
		m_config = config;
		initConstraints();
	}

	/**
	 * The configured DTD location after %LOCALHOST% substitution; may be null, in which case
	 * parsed inputs keep whatever system id they already had.
	 */
	public final String getSystemId() {
		return m_config.getDTD();
	}
	
	/**
	 * Reads any entry from the type's data file; string values have %LOCALHOST% substituted, other
	 * values such as lists come back as stored.
	 */
	protected Object getConfigProperty(String name) {
		return m_config.getProperty(name);
	}
	
	public Element createElement(Document doc, String tagName) {
		return doc.createElement(tagName);
	}
	
	// Finds the parent of the first text node
	public Node getInitialNode(Node node) {
		// Depth-first, parent before children: for <a><b/><c>x</c></a> it visits a, then b (no
		// children, null), then c, whose text child "x" makes it return c. Returns null when the
		// subtree holds no text node.
		if (node.getNodeType() == Node.TEXT_NODE)
			return node.getParentNode();
		if (node.hasChildNodes()) {
			NodeList children = node.getChildNodes();
			int cnt = children.getLength();
			for (int i=0; i<cnt; i++) {
				Node found = getInitialNode(children.item(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Tries three sources in turn: a template for this type and code, a template for the type
	 * alone, then createDefaultTemplate, which itself ends with getEmptyDocument. Each fetched
	 * template is its "xml" lines joined with newlines, led by getDocumentType() when that is
	 * non-null.
	 */
	public final InputSource createInputSource(String code) {
		// try for a type/code- specific template
		Request req = new Request("xml_template");
		req.put("action", "load");
		req.put("type", m_config.getType());
		// A null or empty code sends no "code" key, so this first request asks for the same
		// template as the type-only request below.
		if (code != null && code.length() > 0)
			req.put("code", code);
		Response response = m_config.getAppContext().sendRequest(req);
		String s = null;
		// A failed status or a missing "xml" list leaves s null, which moves on to the next
		// fallback.
		if (response.statusOK()) {
			List xml = (List) response.getList("xml");
			if (xml != null) {
				StringBuffer buf = new StringBuffer();
				String doctype = getDocumentType();
				if (doctype != null) {
					buf.append(doctype);
					buf.append('\n');
				}
				int cnt = xml.size();
				for (int i=0; i<cnt; i++) {
					buf.append(xml.get(i));
					buf.append('\n');
				}
				s = buf.toString();
			}
		}
		if (s == null) {
			// try for a default template
			req = new Request("xml_template");
			req.put("action", "load");
			req.put("type", m_config.getType());
			response = m_config.getAppContext().sendRequest(req);
			if (response.statusOK()) {
				List xml = (List) response.getList("xml");
				if (xml != null) {
					StringBuffer buf = new StringBuffer();
					String doctype = getDocumentType();
					if (doctype != null) {
						buf.append(doctype);
						buf.append('\n');
					}
					int cnt = xml.size();
					for (int i=0; i<cnt; i++) {
						buf.append(xml.get(i));
						buf.append('\n');
					}
					s = buf.toString();
				}
			}

			// either way, use the in-code template
			if (s == null)
				s = createDefaultTemplate();
		}
		// Returns null only when every fallback, including the subclass's getEmptyDocument,
		// produced nothing.
		return (s != null) ? new InputSource(new StringReader(s)) : null;
	}
	
	/**
	 * Asks the server to create a template for the type and joins its lines the same way as
	 * createInputSource; without a usable reply it returns the subclass's in-code empty document.
	 */
	public String createDefaultTemplate() {
		Request req = new Request("xml_default_template");
		req.put("action", "create");
		req.put("type", m_config.getType());
		Response response = m_config.getAppContext().sendRequest(req);
		if (response.statusOK()) {
			List xml = (List) response.getList("xml");
			if (xml != null) {
				StringBuffer buf = new StringBuffer();
				String doctype = getDocumentType();
				if (doctype != null) {
					buf.append(doctype);
					buf.append('\n');
				}
				int cnt = xml.size();
				for (int i=0; i<cnt; i++) {
					buf.append(xml.get(i));
					buf.append('\n');
				}
				return buf.toString();
			}
		}
		return getEmptyDocument();
	}
	
	/**
	 * Files over the size limit go straight to the large model; smaller ones are parsed into a DOM
	 * and wrapped in a BasicXMLEditorModel. Because FileReader input is not a StringReader,
	 * createDocument keeps comments found in the file.
	 */
	public final XMLEditorModel createModel(File file)
		throws MetaData.ParseException, XMLEditorModel.CreateException
	{
		InputSource input = null;
		try
			{ input = new InputSource(new FileReader(file)); }
		catch (FileNotFoundException e)
			{ throw new MetaData.ParseException("File does not exist", e); }
		// The system id serves as the parser's base for resolving relative references in the
		// document.
		if (getSystemId() != null)
		input.setSystemId(getSystemId());
		XMLEditorModel model = null;
		// File.length counts bytes, not characters.
		if (file.length() > 5000000L) {	// at 5mb, start using large model
			// The large model is given the File, not this InputSource, so the reader opened above
			// is closed first.
			try
				{ input.getCharacterStream().close(); }
			catch (IOException e)
				{ }
			return LargeXMLEditorModel.importModel(this, file);
		}
		try {
			Document doc = createDocument(input, true);
			Element root = doc.getDocumentElement();
			XMLUtils.removeEmptyChildren(root);
			model = new BasicXMLEditorModel(this, root);
			// see if we're running low on memory
			Runtime runtime = Runtime.getRuntime();
			// totalMemory reaching maxMemory means the heap cannot grow any further. Then, for
			// example, 20 MB free of a 512 MB heap gives about 0.039, below 0.05, so the finished
			// basic model is dropped in favour of the large model.
			if (runtime.totalMemory() >= runtime.maxMemory()) {	// at max?
				float free = (float) runtime.freeMemory() / runtime.totalMemory();
				if (free < 0.05f) {	// only 5% available?
					System.out.println(">>> cannot create basic model: only " + 
															(free * 100) + "% memory left");
					model = null;
				}
			}
		}
		catch (OutOfMemoryError err) {
			// can't create the basic model, so fall back on the large model
			System.out.println(">>> cannot create basic model: out of memory");
			model = null;
		}
		if (model == null) {
			// Rereads the file from disk rather than reusing the partly built DOM.
			model = LargeXMLEditorModel.importModel(this, file);
		}
		return model;
	}

	/**
	 * Same flow as the File version, but with no size check, convert passed as false, and a
	 * fallback that hands this InputSource to LargeXMLEditorModel.create.
	 */
	public final XMLEditorModel createModel(InputSource input)
		throws MetaData.ParseException, XMLEditorModel.CreateException
	{
		// Sets the system id on the caller's InputSource itself.
		if (getSystemId() != null)
			input.setSystemId(getSystemId());
		XMLEditorModel model = null;
		try {
			Document doc = createDocument(input, false);
			Element root = doc.getDocumentElement();
			XMLUtils.removeEmptyChildren(root);
			model = new BasicXMLEditorModel(this, root);
			// see if we're running low on memory
			Runtime runtime = Runtime.getRuntime();
			if (runtime.totalMemory() >= runtime.maxMemory()) {	// at max?
				float free = (float) runtime.freeMemory() / runtime.totalMemory();
				if (free < 0.05f) {	// only 5% available?
					System.out.println(">>> cannot create basic model: only " + 
															(free * 100) + "% memory left");
					model = null;
				}
			}
		}
		catch (OutOfMemoryError err) {
			// can't create the basic model, so fall back on the large model
			System.out.println(">>> cannot create basic model: out of memory");
			model = null;
		}
		if (model == null) {
			model = LargeXMLEditorModel.create(this, input);
		}
		return model;
	}

	// Comments are removed only for StringReader input. The entity resolver
	//	uses the dtd we configure rather than looking for the original dtd.
	public Document createDocument(InputSource input, boolean convert)
		throws MetaData.ParseException
	{
		// Templates built by createInputSource are StringReader sources, so they qualify;
		// FileReader input from createModel(File) does not.
		boolean ignoreComments = (input != null) &&
								(input.getCharacterStream() instanceof StringReader);
		DocumentBuilder builder = null;
		try {
			// A fresh factory and builder are made on every call, so a subclass override of
			// getDocumentBuilderFactory applies to each parse.
			builder = getDocumentBuilderFactory().newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
			{ throw new MetaData.ParseException("Couldn't create DOM parser", e); }
		// Set before parse so the DOCTYPE lookup goes through the configured public id and DTD
		// location.
		builder.setEntityResolver(new DTDResolver(m_config.getPublicId(), getSystemId()));
		Document doc = null;
		try {
			// SAX and I/O failures are both rethrown as MetaData.ParseException with the cause
			// kept.
			doc = builder.parse(input);
			if (ignoreComments)
				XMLUtils.removeComments(doc.getDocumentElement());
		}
		catch (SAXException e) 
			{ throw new MetaData.ParseException("Parse error", e); }
		catch (IOException e) 
			{ throw new MetaData.ParseException("I/O error", e); }
		return doc;
	}

	/**
	 * Matches on public id only; the system id written in the document's DOCTYPE is ignored.
	 */
	private static class DTDResolver implements EntityResolver {
		private String publicId;
		private String systemId;
		private DTDResolver(String publicId, String systemId) {
			this.publicId = publicId;
			this.systemId = systemId;
		}
		public InputSource resolveEntity(String publicId, String systemId) {
			// When the DOCTYPE's public id equals the configured one, the parser reads the
			// configured DTD location instead; any other entity gets null, which leaves the
			// parser's default resolution in place.
			if ((publicId != null) && publicId.equals(this.publicId))
				return new InputSource(this.systemId);
			return null;
		}
	}

	/**
	 * Protected so subclasses can adjust parsing. It asks for whitespace in element-only content
	 * to be dropped, keeps entity references as nodes, and turns off external general and
	 * parameter entities and XInclude.
	 */
	protected DocumentBuilderFactory getDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
	    factory.setExpandEntityReferences(false);
		setFactoryFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFactoryFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		return factory;
	}

	/**
	 * A parser that lacks a feature gets a message on stderr and the factory is used as it is,
	 * rather than failing.
	 */
	private static void setFactoryFeature(DocumentBuilderFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		}
		catch (ParserConfigurationException e) {
			System.err.println("Parser feature not supported: " + name);
		}
	}
	
	/**
	 * Reads the parsed-DTD URL completely into a list of lines and hands them to loadConstraints.
	 * Any failure is printed; if it happens before loadConstraints runs, m_constraints stays null.
	 */
	private void initConstraints() {
		String sParsedDTD = m_config.getParsedDTD();
		if (sParsedDTD == null)
			return;
		try {
			URL url = new URL(sParsedDTD);
			url.openStream().close(); // try it first before 2nd read
			BufferedReader reader = new BufferedReader(
											new InputStreamReader(url.openStream()));
			Vector lines = new Vector();
			String sLine;
			try {
				while ((sLine = reader.readLine()) != null) {
					lines.add(sLine);
				}
			}
			finally {
				reader.close();
			}
			loadConstraints(lines);
		}
		catch (Exception e) { // we couldn't load dtd rules
			System.err.println("Couldn't parse DTD rules:" + e); 
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a line format: a blank line ends the current element block; '#' lines are skipped;
	 * "Element: name" starts a new Constraint, replacing one already stored under that name;
	 * "Attributes: " turns on attribute mode; a tab-led line then adds an attribute name;
	 * "Content: " sets the content pattern. For example, the lines "Element: title", "Attributes:
	 * ", "\tlang", "Content: (#PCDATA)" give title the attribute lang and the pattern "(#PCDATA)".
	 */
	protected void loadConstraints(List lines) {
		// Clearing a reused map means a reload replaces all earlier rules.
		if (m_constraints == null)
			m_constraints = new Hashtable();
		else
			m_constraints.clear();
		Constraint constraint = null;
		boolean parsingAttributes = false;
		int cnt = lines.size();
		for (int i=0; i<cnt; i++) {
			String sLine = (String) lines.get(i);
			// Must run before the charAt(0) test below, which would throw on an empty line.
			if (sLine.length() == 0) {
				constraint = null;
				parsingAttributes = false;
				continue;
			}
			// skip comment lines
			if (sLine.charAt(0) == '#')
				continue;

			if (sLine.startsWith("Element: ")) {
				String name = sLine.substring("Element: ".length());
				constraint = new Constraint(name);
				m_constraints.put(name, constraint);
				// fall through in case this is inline
			}
			// Attribute mode stays on, even across a new "Element: " line, until a blank line
			// resets it.
			if (sLine.startsWith("Attributes: "))
				parsingAttributes = true;
			else if (constraint != null) {
				if (parsingAttributes && (sLine.charAt(0) == '\t'))
					constraint.addAttribute(sLine.substring(1));
				if (sLine.startsWith("Content: "))
					constraint.setPattern(sLine.substring("Content: ".length()));
			}
		}
	}
	
	/**
	 * Values come in Hashtable order, which is not the file's order.
	 */
	protected final Iterator getConstraints() {
		if (m_constraints == null)
			return Collections.EMPTY_LIST.iterator();
		return m_constraints.values().iterator();
	}
	
	protected final Constraint getConstraint(Element elem) {
		return getConstraint(elem.getTagName());
	}

	protected final Constraint getConstraint(String tagName) {
		if (m_constraints == null)
			return null;
		return (Constraint) m_constraints.get(tagName);
	}

	/**
	 * Unknown tags get the shared empty array.
	 */
	public String[] getPossibleChildren(Element elem) {
		Constraint c = getConstraint(elem);
		return (c != null) ? c.getPossibleChildren() : EMPTY_ARRAY;
	}

	// can't be a static method because the constraints were created from a Config
	public String[] getPossibleChildren(String tagName) {
		Constraint c = getConstraint(tagName);
		return (c != null) ? c.getPossibleChildren() : EMPTY_ARRAY;
	}

	public String[] getChildOrder(Element elem) {
		Constraint c = getConstraint(elem);
		return (c != null) ? c.getChildOrder() : EMPTY_ARRAY;
	}
	
	public String[] getPossibleAttrNames(Element elem) {
		Constraint c = getConstraint(elem);
		return (c != null) ? c.getPossibleAttrNames() : EMPTY_ARRAY;
	}
	
	public abstract String getEditorFactoryClassname();
	
	/**
	 * The class named by the subclass is loaded with Class.forName and its no-argument
	 * constructor. Any failure is printed and XMLEditorFactory.NULL is used; the result is cached,
	 * so a failed load is not retried.
	 */
	public synchronized XMLEditorFactory getEditorFactory() {
		if (m_editorFactory == null) {
			String sClassname = getEditorFactoryClassname();
			if ((sClassname != null) && (sClassname.length() > 0)) {
				try {
					Class clazz = Class.forName(sClassname);
					m_editorFactory = (XMLEditorFactory) clazz.newInstance();
				}
				// catches Throwable; catching specific exceptions would be better
				catch (Throwable t) {
					System.out.println("Failed to load editor factory for " + sClassname + ": " + t);
					t.printStackTrace(System.out);
				}
			}
			if (m_editorFactory == null) // use null factory if not found
				m_editorFactory = XMLEditorFactory.NULL;
		}
		return m_editorFactory;
	}
	
	public XMLElementEditor createEditor(Element elem, XMLEditorModel model) {
		return getEditorFactory().createEditor(elem, model);
	}
	
	// protected stuff for rendering xml --------------------------------------
	// see also XMLUtils.quoteSpecialCharacters()
	
	protected static final char[] PADDING = new char[256];
	
	static {
		// Index 0 is a newline and the rest are spaces, so new String(PADDING, 0, n) gives a line
		// break followed by n-1 spaces. An indent must therefore stay at most 256.
		PADDING[0] = '\n';
		int len = PADDING.length;
		for (int i=1; i<len; i++)
			PADDING[i] = ' ';
	}
	
	// rendering xml ----------------------------------------------------------

	public void write(NodeList nodeList, int indent, Writer writer)
		throws IOException
	{
		// Each node is written in order at the same indent.
		int cnt = nodeList.getLength();
		for (int i=0; i<cnt; i++)
			write(nodeList.item(i), indent, writer);
	}

	public void write(Node node, int indent, Writer writer)
		throws IOException
	{
		// Text is escaped; after the element check, comments, processing instructions and other
		// node types are dropped.
		if (node.getNodeType() == Node.TEXT_NODE) {
			Text text = (Text) node;
			writer.write(XMLUtils.quoteSpecialCharacters(text.getData()));
			return;
		}
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return;
		Element elem = (Element) node;
		String elemName = elem.getTagName();
		boolean inline = isInline(elemName);
		// Block elements start on a new line at their indent, put their children one level deeper
		// and close on a line at the original indent. At indent 1, <a> holding text "x" is written
		// as "\n<a>\n x\n</a>". Inline elements get no padding, and a childless element is closed
		// as "<a/>".
		if (!inline)
			if (indent > 0)
				writer.write(new String(PADDING, 0, indent));
		writer.write('<');
		writer.write(elemName);
		writeAttributes(elem, writer);
		if (elem.hasChildNodes()) {
			writer.write('>');
			if (!inline) {
				++indent;
				writer.write(new String(PADDING, 0, indent));
			}
			write(elem.getChildNodes(), indent, writer);
			if (!inline)
				writer.write(new String(PADDING, 0, indent-1));
			writer.write("</");
			writer.write(elemName);
		}
		else
			writer.write('/');
		writer.write('>');
	}
	
	// ignore anything but attrs
	public void writeAttributes(Element elem, Writer writer)
		throws IOException
	{
		NamedNodeMap attrMap = elem.getAttributes();
		if (attrMap == null)
			return;
		int len = attrMap.getLength();
		for (int i=0; i<len; i++) {
			Node attrNode = attrMap.item(i);
			if (attrNode.getNodeType() == Node.ATTRIBUTE_NODE) {
				writeAttribute((Attr) attrNode, writer);
			}
		}
	}
	
	public void writeAttribute(Attr attr, Writer writer)
		throws IOException
	{
		// A value that was not specified came from a DTD default, so defaulted attributes are not
		// written back out.
		if (!attr.getSpecified())
			return;
		writer.write(' ');
		writer.write(attr.getName());
		writer.write("=\"");
		// Only the value is escaped; the name is written as it is.
		writer.write(XMLUtils.quoteSpecialCharacters(attr.getValue()));
		writer.write('"');
	}
	
	// --- shared data for determining if an element is an inline "tag"
	// --- not a completely reliable algorithm, but workable
	private boolean isInline(String tagName) {
		// The Constraint memoizes the result. A tag with no Constraint is block; one with at most
		// one possible child is inline; otherwise it is inline unless it lists itself as a child
		// or any child that has already been analyzed is block.
		if (tagName.equals("#PCDATA"))	// root data is treated as inline
			return true;
		Constraint c = getConstraint(tagName);
		if (c == null)	// in case it's an unknown tag without attributes
			return false;
		Constraint.Type type = c.getType();
		if ((type == null) || (type == Constraint.Type.UNDEFINED)) {
			// A child marked UNDEFINED is skipped by the test below, so a cycle of elements that
			// list each other ends instead of recursing forever.
			c.setType(Constraint.Type.UNDEFINED);	// first one to break stack loop
			String[] children = c.getPossibleChildren();
			// For example, para with children "#PCDATA" and "emph", where emph has only "#PCDATA":
			// "#PCDATA" has no Constraint and is skipped, emph is inline because it has one child,
			// so para stays INLINE.
			if (children.length > 1) {
				type = Constraint.Type.INLINE;
				for (int i=0; i<children.length; i++) {
					if (children[i].equals(tagName)) {	// it's recursive
						type = Constraint.Type.BLOCK;
						break;
					}
					Constraint child = getConstraint(children[i]);
					// children still being analyzed are skipped; unknown children
					//  have no constraint
					if ((child != null) && (child.getType() != Constraint.Type.UNDEFINED) &&
															!isInline(children[i])) {
						type = Constraint.Type.BLOCK;
						break;
					}
				}
			}
			else
				type = Constraint.Type.INLINE;
			c.setType(type);
		}

		return type == Constraint.Type.INLINE;

	}

	// XSLT-related methods ---------------------------------------------------
	
	public void prepareForTransform(Document doc) {
		// default implementation does nothing!
	}
	
	/**
	 * Each transform getter wraps the configured location as the StreamSource's system id, or
	 * returns null when the data file does not name one.
	 */
	public Source getEditorTransformSource() {
		String s = m_config.getEditorTransform();
		return (s != null) ? new StreamSource(s) : null;
	}
	
	public Source getHTMLTransformSource() {
		String s = m_config.getHTMLTransform();
		return (s != null) ? new StreamSource(s) : null;
	}
	
	public Source getHTMLTransformSource_4Cpro() {
		String s = m_config.getHTMLTransform_4Cpro();
		return (s != null) ? new StreamSource(s) : null;
	}
	
	public Source getKeywordTransformSource() {
		String s = m_config.getKeywordTransform();
		return (s != null) ? new StreamSource(s) : null;
	}		
	
	public Source getMETSTransformSource() {
		String s = m_config.getMETSTransform();
		return (s != null) ? new StreamSource(s) : null;
	}
	
	/**
	 * Null when the data file has no transform_fields entry or it is empty.
	 */
	public FieldSpec.Var.Matcher[] getTransformFields() {
		return m_config.getTransformFields();
	}
	
	// abstract methods -------------------------------------------------------
	
	public abstract String getDocumentType();	// DOCTYPE statement
	/**
	 * Last fallback for template creation, reached through createDefaultTemplate.
	 */
	public abstract String getEmptyDocument();	// document template
	public abstract String getTagHelpURL(Element elem);
	
	// configuration methods --------------------------------------------------
	
	private static String[] availableTypes;

	/**
	 * A type counts as available when getConfig finds its data file, meaning it returns something
	 * other than DEFAULT_CONFIG. The list is worked out once, with the registry's context at the
	 * time of the first call, and that same array is returned afterwards.
	 */
	public static String[] getAvailableTypes() {
		if (availableTypes != null)
			return availableTypes;
		String[] possibleTypes = { "EAD", "DC", "QDC" };
		Vector v = new Vector(possibleTypes.length);
		for (int i=0; i<possibleTypes.length; i++) {
			Config config = getConfig(ApplicationContext.Registry.lookup(),
									possibleTypes[i]);
			if (config != DEFAULT_CONFIG)
				v.add(possibleTypes[i]);
		}
		availableTypes = new String[v.size()];
		v.copyInto(availableTypes);
		return availableTypes;
	}

	public static final XMLEditorKit getEditorKitByType(String metadataType) {
		return getEditorKitByType(ApplicationContext.Registry.lookup(),
											metadataType);
	}

	/**
	 * For an unknown type the default Config has no class name, Class.forName(null) throws
	 * NullPointerException, and the catch-all below returns a DefaultEditorKit, so the result is
	 * never null.
	 */
	public static final XMLEditorKit getEditorKitByType(ApplicationContext appContext,
														String metadataType) {
		Config config = getConfig(appContext, metadataType);
		String className = config.getEditorKitClassName();
		return getEditorKit(className, config);
	}
	
	/**
	 * The constructor is looked up by config's exact runtime class, so a kit class needs a public
	 * constructor taking Config. A class that constructs but is not an XMLEditorKit fails the cast
	 * and falls to the ClassCastException branch.
	 */
	static XMLEditorKit getEditorKit(String className, Config config) {
		try {
			Class clazz = Class.forName(className);
			Constructor constructor =
								clazz.getConstructor(new Class[] {config.getClass()});
			return (XMLEditorKit) constructor.newInstance(new Object[] { config });
		}
		catch (ClassNotFoundException e) {
			System.err.println("XMLEditorKit implementation " +
							className + " not found");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		catch (ClassCastException e) {
			System.err.println(className +
							" is not an XMLEditorKit implementation");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e) {
			System.err.println("XMLEditorKit " + className +
								" could not be instantiated");
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
		return new DefaultEditorKit(config);
	}
	
	/**
	 * One Config per lowercased type; an entry is replaced when it is requested with a different
	 * application context.
	 */
	private static Map editorKitConfigs = new Hashtable(3);
	/**
	 * Sentinel for a type with no data file: every field is null and properties is empty. It is
	 * never cached and is compared by identity in getAvailableTypes.
	 */
	private static final Config DEFAULT_CONFIG = new Config();
	
	private static Config getConfig(ApplicationContext appContext,
										String metadataType) {
		// metadataType must be non-null. Lowercasing makes "EAD" and "ead" share the file
		// "mdb.ead" and the same cache entry.
		metadataType = metadataType.toLowerCase();
		Config config = (Config) editorKitConfigs.get(metadataType);
		// ignore the cached config if the app context doesn't match
		if (config != null && !config.getAppContext().equals(appContext))
			config = null;
		if (config == null) {
			Request req = new Request("datafile");
			req.put("file", "mdb." + metadataType);
			Response response = appContext.sendDataRequest(req);
			List lines = null;
			if (response != null)
				lines = (List) response.get("file");
			if (lines != null) {
				// Walks backwards so that remove(i) never shifts an index still to be visited; the
				// response's list is edited in place.
				for (int i=lines.size()-1; i>=0; i--) {
					String line = (String) lines.get(i);
					if (line.length() == 0)
						lines.remove(i);
					// skip comment lines
					else if (line.charAt(0) == '#')
						lines.remove(i);
					// A line just removed was empty or began with '#', so it cannot match here. A
					// matching line is rewritten from three leading underscores to two before
					// Response.create turns the list into a map.
					if (line.equals("___listend___"))
						lines.set(i, "__listend__");
				}
				config = new Config(appContext, metadataType, Response.create(lines));
				editorKitConfigs.put(metadataType, config);
			}
		}
		// A missing reply or file yields DEFAULT_CONFIG, which is not cached, so the next call for
		// that type asks again.
		return (config != null) ? config : DEFAULT_CONFIG;
	}
	
	/**
	 * Holds one type's settings, read from the map built from its data file; fields are set only
	 * in the constructor.
	 */
	public static class Config {
		
		// The macro "%LOCALHOST%" is substituted with this host name in all
		//	paths retrieved from the config data.
		private static Pattern LOCALHOST = Pattern.compile("%LOCALHOST%");
		
		private String type;
		private String editorKitClassName;
		private String publicId;
		private String dtd;
		private String parsedDTD;
		private String editorTransform;
		private String htmlTransform;
		private String cpro_htmlTransform;
		private String keywordTransform;
		private String metsTransform;
		private FieldSpec.Var.Matcher[] transformFields;
		private Map properties = new HashMap();
		private ApplicationContext appContext;
		
		private Config() { } // for default config

		/**
		 * Reads fixed keys for the kit class, public id, DTD, parsed DTD and XSL locations,
		 * substituting %LOCALHOST% in the location values. Each transform_fields line becomes one
		 * matcher.
		 */
		private Config(ApplicationContext appContext, String type, Map map) {
			this.type = type;
			this.appContext = appContext;
			editorKitClassName = (String) map.get("editor_kit");
			publicId = (String) map.get("public_id");
			dtd = substitute(appContext, (String) map.get("dtd"));
			parsedDTD = substitute(appContext, (String) map.get("parsed_dtd"));
			editorTransform = substitute(appContext, (String) map.get("editor_xsl"));
			htmlTransform = substitute(appContext, (String) map.get("html_xsl"));
			cpro_htmlTransform = substitute(appContext, (String) map.get("cpro_html_xsl"));
			keywordTransform = substitute(appContext, (String) map.get("avs_xsl"));
			metsTransform = substitute(appContext, (String) map.get("mets_xsl"));
			List lines = (List) map.get("transform_fields");
			if (lines != null && lines.size() > 0) {
				transformFields = new FieldSpec.Var.Matcher[lines.size()];
				int cnt = lines.size();
				for (int i=0; i<cnt; i++)
					transformFields[i] = FieldSpecFactory.createVarMatcher((String) lines.get(i));
			}
			// Every entry, including the keys already read above, is also kept in properties for
			// getConfigProperty.
			Iterator i = map.keySet().iterator();	// add all to properties
			while (i.hasNext()) {
				Object key = i.next();
				Object value = map.get(key);
				if (value instanceof String)
					properties.put(key, substitute(appContext, (String) value));
				else
					properties.put(key, value);
			}
		}
		
		private ApplicationContext getAppContext() { return appContext; }
		private String getType() { return type; }
		private String getEditorKitClassName() { return editorKitClassName; }
		public String getPublicId() { return publicId; }
		private String getDTD() { return dtd; }
		private String getParsedDTD() { return parsedDTD; }
		private String getEditorTransform() { return editorTransform; }
		private String getHTMLTransform() { return htmlTransform; }
		private String getHTMLTransform_4Cpro() { return cpro_htmlTransform; }
		private String getKeywordTransform() { return keywordTransform; }
		private String getMETSTransform() { return metsTransform; }
		private FieldSpec.Var.Matcher[] getTransformFields() { return transformFields; }
		private Object getProperty(String name) { return properties.get(name); }
		
		// check for LOCALHOST macro
		private static String substitute(ApplicationContext appContext, String s) {
			// Null passes through; every occurrence is replaced with the context's host, so with
			// host h1, "%LOCALHOST%/dtd/x.dtd" becomes "h1/dtd/x.dtd".
			if (s != null) {
				Matcher matcher = LOCALHOST.matcher(s);
				if (matcher.find()) {
					String ip = appContext.getHost();
					s = matcher.replaceAll(ip);
				}
			}
			return s;
		}
		
	}

}
