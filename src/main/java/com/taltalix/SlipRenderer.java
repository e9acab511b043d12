/*
 * Loads one XML slip-template file, parses it into a Templates tree and paints that tree on a
 * Swing component or a printed page. getInstance creates the single instance lazily. The
 * constructor reads the raw characters, either from disk when DEBUG is set or through
 * milstdprotocol.getCircFile, parses them with SAXBuilder, and then bind checks the root and
 * builds the tree. setTemplateInfo must be called before paint or print, because both throw while
 * the name-value map is null. The template name, the map and the compiled tree are static, so
 * every caller shares them.
 */
package com.taltalix;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import javax.swing.JComponent;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SlipRenderer extends JComponent implements Printable
{
	private static final String SLIP_TEMPLATES_XML_FILE = "boldslip.xml";

	/**
	 * When true, the template is read from a disk file in the working directory instead of through
	 * milstdprotocol.
	 */
	private static boolean DEBUG = false;
	private static String templateName;
	private static Map nameValueMap;

	private static SlipRenderer instance;
	/**
	 * Holds the compiled templates that paint renders; null means there is nothing to draw.
	 */
	private static Templates compiledXml;

	// -------------------------------------------------------------------------

	private SlipRenderer() throws JDOMException
	{
		char[] characterArray;

		// get raw xml character array
		if (DEBUG == true)
		{
			characterArray = loadTemplatesXMLFileFromDisk(SLIP_TEMPLATES_XML_FILE);
		}
		else
		{
			characterArray = milstdprotocol.getCircFile(SLIP_TEMPLATES_XML_FILE);
		}

		// if successful, continue
		if (characterArray == null)
		{
			// If the template cannot be loaded, construction still succeeds; the instance then
			// paints nothing, because paint returns early on a null tree.
			compiledXml = null;
			return;
		}

		// build xml document object
		SAXBuilder builder = new SAXBuilder(false);
		// Turning off both external-entity features keeps the parser from fetching files or URLs
		// named in the template's DOCTYPE.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = null;
		try
		{
			document = builder.build(new CharArrayReader(characterArray));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// compile xml into java components
		bind(document);
	}

	/**
	 * Creates the instance on the first call and reuses it afterwards; a JDOMException from
	 * parsing leaves instance null, so the next call tries again.
	 */
	public static SlipRenderer getInstance() throws JDOMException
	{
		// if not already instantiated, do it now
		if (instance == null)
		{
			try
			{
				instance = new SlipRenderer();
			}
			catch (JDOMException e)
			{
				instance = null; // destroy

				// allow recreating on next call
				throw e;
			}
		}

		return instance;
	}

	// -------------------------------------------------------------------------
	// methods which load requested data

	private char[] loadFile(String filename) throws IOException
	{
		BufferedReader in;
		CharArrayWriter out;
		char[] buf;
		int n;

		in = new BufferedReader(new FileReader(filename));
		// Copies the file in 8192-character chunks until read returns -1 at end of file, then
		// returns all the characters read.
		out = new CharArrayWriter(8192);

		buf = new char[8192];
		try
		{
			for ( ; ; )
			{
				n = in.read(buf);
				if (n <= 0) break;
				out.write(buf, 0, n);
			}
		}
		finally
		{
			// The finally block closes the reader even when a read throws.
			in.close();
		}

		return out.toCharArray();
	}

	/**
	 * Loads templates xml file from disk; used only if DEBUG == true.
	 * @param filename XML file
	 * @return character buffer containing xml data
	 */
	private char[] loadTemplatesXMLFileFromDisk(String filename)
	{
		try
		{
			return loadFile(filename);
		}
		catch (IOException e)
		{
			// Every read failure is turned into null, which the constructor treats as having no
			// template.
			return null;
		}
	}

	// -------------------------------------------------------------------------

	private static void bind(Document xml) throws DataConversionException
	{
		Element root;
		String name;

		root = xml.getRootElement();

		name = root.getName().toLowerCase();
		// The root name is lowercased before the check, so a root named "Templates" or "TEMPLATES"
		// is also accepted.
		if (!name.equals("templates")) throw new RuntimeException("doc does not contain a Slip XML document");

		compiledXml = new Templates(root);
	}

	// -- java printing API implementation ------------------------------------

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
	{
		if (getNameValueMap() == null) throw new RuntimeException("No name-value map set");
		// Only page 0 exists, so a slip always prints as a single page; the print system stops
		// asking once it gets NO_SUCH_PAGE.
		if (pageIndex != 0) return NO_SUCH_PAGE;

		paint(graphics);

		return PAGE_EXISTS;
	}

	// -- java painting API implementation ------------------------------------

	/*
	 * Overrides JComponent.paint(Graphics)
	 */
	public void paint(Graphics g)
	{
		if (getNameValueMap() == null) throw new RuntimeException("No name-value map set");
		if (compiledXml == null) return; // toss it if nothing to render

		// This default font applies to any text drawn before a template sets its own font.
		g.setFont(new Font("sansserif", Font.PLAIN, 12)); // establish default font
		compiledXml.render((Graphics2D)g);
	}

	// -- public methods -------------------------------------------------------

	public static void setTemplateInfo(String templateName, Map map)
	{
		if (templateName == null) throw new IllegalArgumentException("templateName is null");
		if (map == null) throw new IllegalArgumentException("map is null");

		// These fields are static, so a later call replaces the template name and map for every
		// user of the renderer.
		SlipRenderer.templateName = templateName;
		SlipRenderer.nameValueMap = map;
	}

	public static String getTemplateName()
	{
		return templateName;
	}

	public static Map getNameValueMap()
	{
		return nameValueMap;
	}
}
