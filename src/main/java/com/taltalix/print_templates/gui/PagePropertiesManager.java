/*
 * Stores print settings per user as Entry elements in an XML file in the JVM temp directory, and
 * reads them back into a PageProperties. Each entry is keyed by login, server, release and output
 * type identifier. A save builds a new Entry, drops the first matching entry from the existing
 * file, appends the new one and rewrites the whole file with its own serializer. A load copies the
 * first matching entry's child values into the properties and then fills any gaps with defaults,
 * while loadDefaults reads values from the printer's PrintService instead. Each public static
 * method wraps a new or given PageProperties in a new manager, and the only state the calls share
 * is the static SAXBuilder.
 */
package com.taltalix.print_templates.gui;

import com.taltalix.AppContext;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.disposition.beans.ExportFormat;
import com.taltalix.print_templates.disposition.beans.PageProperties;
import com.taltalix.print_templates.printer.Printer;
import com.taltalix.print_templates.printer.PrinterFactory;
import com.taltalix.util.iiitok;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Only the static methods are public, and each call builds its own manager around one
 * PageProperties.
 */
public class PagePropertiesManager
{
	/**
	 * Created on the first loadXMLFile call and then reused by every instance, with each parse run
	 * while holding its lock.
	 */
	private static SAXBuilder parser = null;
	/**
	 * Set once by the constructor; save methods read from it and parse and default methods write
	 * into it.
	 */
	private PageProperties pageProperties;
	
	/*
	CTOR
	*/
	private PagePropertiesManager(PageProperties pageProperties)
	{
		this.pageProperties = pageProperties;
	}
	
	private PageProperties getPageProperties()
	{
		return pageProperties;
	}

	/*
	XML PARSING UTILITIES
	*/
	private Document loadXMLFile()
	{
		// Returns null in three cases: the file is missing (nothing printed), the XML is
		// malformed, or reading fails (stack trace printed). Callers read null as "no saved
		// settings".
		try
		{
			FileInputStream in = new FileInputStream(
			System.getProperty( "java.io.tmpdir" ) +
			System.getProperty( "file.separator" ) +
			"OutputTypeProperties.xml" );
	
			if ( parser == null )
			{
				parser = new SAXBuilder(false);
				// The file lives in a shared temp directory; never resolve external entities
				parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			}
			Document doc;
			
			// Holding the lock keeps concurrent parses off the single builder, and the inner
			// finally closes the stream even when build throws.
			synchronized ( parser )
			{
				try
				{
					doc = parser.build (in);
				}
				finally
				{
					in.close ();
				}
			}
			return doc;
		}
		catch ( JDOMException e )
		{
			e.printStackTrace();
			return null;
		}
		catch ( FileNotFoundException e )
		{
			return null;
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes one element as indented XML text and recurses into child elements with four more
	 * spaces. Element text is trimmed, and only that text and child elements are written. For
	 * example, Copies with text "2" at indent 4 prints "    <Copies>2</Copies>", and with blank
	 * text it prints "    <Copies/>".
	 */
	private void printElement( PrintStream out, Element element, int indent )
	{
		for ( int i = 0; i < indent; i++ )
			out.print( ' ' );

		out.print( "<" + element.getName() );

		List list = element.getAttributes();

		if ( list.size() > 0 )
			out.print( ' ' );

		Iterator it = list.iterator();

		while ( it.hasNext() )
		{
			Attribute attrib = ( Attribute ) it.next();

			out.print( attrib.getName() +
			"=\"" + escape( attrib.getValue() ) + "\" " );
		}

		String text = element.getText();

		// Text that is blank after trimming counts as no text, so whitespace between children in a
		// parsed file is not copied into the rewrite.
		if ( text != null )
		{
			text = text.trim();

			if ( text.length() == 0 )
				text = null;
		}

		if ( text != null )
			out.print( '>' + escape( text ) );

		list = element.getChildren();

		if ( list.size() == 0 )
		{
			if ( text == null )
				out.println( "/>" );
			else
				out.println( "</" + element.getName() + '>' );

			return;
		}

		// An element with both text and children prints its text after the start tag, and its
		// children begin on the next line.
		if ( text == null )
			out.println( ">" );
		else
			out.println();

		it = list.iterator();

		while ( it.hasNext() )
		{
			Element child = ( Element ) it.next();
			printElement(out, child, (indent + 4));
		}

		for ( int i = 0; i < indent; i++ )
			out.print( ' ' );

		out.println( "</" + element.getName() + '>' );
	}

	/**
	 * Replaces &, <, > and " with entity references and leaves every other character, apostrophes
	 * included, as it is; "a<b" becomes "a&lt;b". The value must not be null.
	 */
	private static String escape( String value )
	{
		StringBuffer buf = new StringBuffer();

		for ( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );

			if ( c == '&' )
				buf.append( "&amp;" );
			else if ( c == '<' )
				buf.append( "&lt;" );
			else if ( c == '>' )
				buf.append( "&gt;" );
			else if ( c == '"' )
				buf.append( "&quot;" );
			else
				buf.append( c );
		}

		return buf.toString();
	}
	
	/**
	 * Truncates and rewrites the file as UTF-8 starting at the root element, with no XML
	 * declaration. It returns false on an IOException (including a missing directory or encoding)
	 * or when the PrintStream reports an error.
	 */
	private boolean saveXMLFile(Document doc)
	{
		try
		{
			PrintStream out = new PrintStream( new FileOutputStream(
			System.getProperty( "java.io.tmpdir" ) +
			System.getProperty( "file.separator" ) +
			"OutputTypeProperties.xml", false ), false, "UTF-8" );

			printElement(out, doc.getRootElement(), 0);
			// PrintStream hides write failures, so checkError is asked before close and again
			// after it to catch a failure in the final flush.
			boolean failed = out.checkError();
			out.close();		
			if ( failed || out.checkError() )
				return false;
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/*
	'SAVE' METHODS
	*/
	private void saveInstalledPrinter(Element leaf)
	{
		Printer printer = pageProperties.getPrinter();
		Element element = new Element( "InstalledPrinter" );
		// With no printer the text is empty, and parseInstalledPrinter later passes that empty
		// string to lookupInstalledPrinter.
		element.setText(printer != null ? printer.getName() : "");
		leaf.addContent(element);
	}

	private void saveOutputExportPath(Element leaf)
	{
		File path = pageProperties.getOutputExportPath();
		Element element = new Element( "OutputExportPath" );
		element.setText(path != null ? path.getAbsolutePath() : "");
		leaf.addContent(element);
	}

	private void saveExportFormat(Element leaf)
	{
		Element element = new Element( "ExportFormat" );
		// Needs a non-null export format, which load always supplies through its defaults.
		String value = pageProperties.getExportFormat().getFileExtension();
		element.setText(value);
		leaf.addContent(element);
	}

	/**
	 * Writes only the first range of the set. Null, an empty first member, or 1 to
	 * Integer.MAX_VALUE are all written as "all". Members {{3,7}} give "3-7", and {{1,2147483647}}
	 * give "all".
	 */
	private void savePageRanges(Element leaf)
	{
		PageRanges pageRanges = pageProperties.getPageRanges();
		String value;

		if(pageRanges == null)
		{
			value = "all";
		}
		else
		{
			int [][] ranges = pageRanges.getMembers();

			if(ranges[0].length == 0)
			{
				value = "all";
			}
			else if(ranges[0][0] == 1 && ranges[0][1] == Integer.MAX_VALUE)
			{
				value = "all";
			}
			else
			{
				value = ranges[0][0] + "-" + ranges [0][1];
			}
		}

		Element element = new Element( "PageRanges" );
		element.setText(value);
		leaf.addContent(element);
	}

	private void saveCopies(Element leaf)
	{
		Copies copies = pageProperties.getCopies();
		Element element = new Element( "Copies" );
		String value;

		if(copies == null)
		{
			// An empty value reads back through parseCopies as one copy.
			value = "";
		}
		else
		{
			value = Integer.toString(copies.getValue());
		}
		
		element.setText(value);
		leaf.addContent(element);
	}

	private void saveSheetCollate(Element leaf)
	{
		SheetCollate collate = pageProperties.getSheetCollate();
		Element element = new Element( "SheetCollate" );
		String value;

		// Any value other than COLLATED, null included, is written as "uncollated".
		if(collate == null )
		{
			value = "uncollated";
		}
		else if(collate == SheetCollate.COLLATED)
		{
			value = "collated";
		}
		else
		{
			value = "uncollated";
		}
		
		element.setText(value);
		leaf.addContent(element);
	}

	private void saveChromaticity(Element leaf)
	{
		Chromaticity chromaticity = pageProperties.getChromaticity();
		Element element = new Element( "Chromaticity" );
		String value;

		// Any value other than COLOR, null included, is written as "monochrome".
		if(chromaticity == null)
		{
			value = "monochrome";
		}
		else if(chromaticity == Chromaticity.COLOR)
		{
			value = "color";
		}
		else
		{
			value = "monochrome";
		}
		
		element.setText(value);
		leaf.addContent(element);
	}

	private void saveSides(Element leaf)
	{
		Sides sides = pageProperties.getSides();
		String value;
		
		// Null is written as one_sided, and the final else writes two_sided_short_edge for every
		// value not matched above.
		if(sides == null)
		{
			value = "one_sided";
		}
		else if(sides == Sides.ONE_SIDED)
		{
			value = "one_sided";
		}
		else if(sides == Sides.DUPLEX)
		{
			value = "duplex";
		}
		else if(sides == Sides.TUMBLE)
		{
			value = "tumble";
		}
		else if(sides == Sides.TWO_SIDED_LONG_EDGE)
		{
			value = "two_sided_long_edge";
		}
		else
		{
			value = "two_sided_short_edge";
		}

		Element element = new Element( "Sides" );
		element.setText(value);
		leaf.addContent(element);
	}

	private void savePrintJobName(Element newLeaf)
	{
		Element element = new Element( "PrintJobName" );
		element.setText(pageProperties.getPrintJobName());
		newLeaf.addContent(element);
	}

	private void saveUser(Element newLeaf)
	{
		Element element = new Element( "UserName" );
		element.setText(pageProperties.getUserName());
		newLeaf.addContent(element);
	}

	/**
	 * Builds the complete new Entry before the file is read, so the file is touched only at the
	 * end. If the file is missing or unreadable, the new document contains this single entry under
	 * a new root. Otherwise the matching old entry is removed and the new one is appended at the
	 * end.
	 */
	private boolean savePrivate() throws IOException, JDOMException
	{
		AppContext appContext = AppContext.getAppContext();
		String login = appContext.getLogin();

		// A blank application login falls back to the OS user name; loadPrivate uses the same rule
		// so both sides build identical keys.
		if ( login == null || login.trim().length() == 0 )
			login = System.getProperty( "user.name" );

		String server = appContext.getHost();
		String release = appContext.getRelease();

		Element newLeaf = new Element( "Entry" );

		// These four attributes form the key that both this method and loadPrivate compare
		// against.
		newLeaf.setAttribute("login", login);
		newLeaf.setAttribute("server", server);
		newLeaf.setAttribute("release", release);
		newLeaf.setAttribute("outputType", pageProperties.getOutputType().getIdentifier());

		// Child order does not matter to loading, because parseElement dispatches each child by
		// its name.
		saveInstalledPrinter(newLeaf);
		saveOutputExportPath(newLeaf);
		saveExportFormat(newLeaf);
		savePrintJobName(newLeaf);
		saveUser(newLeaf);
		savePageRanges(newLeaf);
		saveCopies(newLeaf);
		saveSheetCollate(newLeaf);
		saveChromaticity(newLeaf);
		saveSides(newLeaf);

		Document doc = loadXMLFile();

		// Iterate through children. Get login, server, and release.
		if ( doc != null )
		{
			Element root = doc.getRootElement();
			List children = root.getChildren("Entry");
			Iterator i = children.iterator();

			while(i.hasNext())
			{
				Element entry = (Element) i.next();
				Attribute loginAttrib = entry.getAttribute("login");
				Attribute serverAttrib = entry.getAttribute("server");
				Attribute releaseAttrib = entry.getAttribute("release");
				Attribute outputTypeAttrib = entry.getAttribute("outputType");

				// A stored entry matches only when all four attribute values are exactly equal to
				// the current ones.
				if(loginAttrib.getValue().equals(login) &&
					serverAttrib.getValue().equals(server) &&
					releaseAttrib.getValue().equals(release) &&
					outputTypeAttrib.getValue().equals(pageProperties.getOutputType().getIdentifier()))
				{
					root.removeContent(entry);
					// Stops at the first match, so the loop does not keep walking the live child
					// list after an entry was removed from it.
					break;
				}
			}
		}

		Element root;

		if ( doc == null )
		{
			root = new Element( "SpiffyPrintProperties" );
			doc = new Document( root );
		}
		else
		{
			root = doc.getRootElement();
		}

		root.addContent( newLeaf );
		// The result is whether the rewrite completed without stream errors.
		return saveXMLFile(doc);
	}

	/*
	PUBLIC SAVE METHODS
	*/

	private boolean save()
	{
		// Turns parse and I/O exceptions into a false result after printing them.
		try
		{
			return savePrivate();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JDOMException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Saves the given properties under the current login, server, release and their output type;
	 * it returns true only when the file was fully written.
	 */
	public static boolean save(PageProperties pageProperties)
	{
		PagePropertiesManager manager =
		new PagePropertiesManager(pageProperties);

		return manager.save();
	}

	/*
	'LOAD' METHODS
	*/

	private int parseInt(String value)
	{
		// Returns 0 for null or non-numeric text, so "abc" gives 0, and the callers treat 0 as
		// "use the default".
		try
		{
			return Integer.parseInt(value);
		}
		catch(NumberFormatException e)
		{
		}
		
		return 0;
	}

	private void parseInstalledPrinter(Element element)
	{
		String value = element.getTextTrim();

		// The lookup result is stored as it is, even when it is null.
		Printer printer = PrinterFactory.lookupInstalledPrinter(value);
		pageProperties.setPrinter(printer);
	}

	private void parseOutputExportPath(Element element)
	{
		String value = element.getTextTrim();

		if(value == null || value.length() == 0)
		{
			pageProperties.setOutputExportPath(null);
		}
		else
		{
			pageProperties.setOutputExportPath(new File(value));
		}
	}

	private void parseExportFormat(Element element)
	{
		String value = element.getTextTrim();

		ExportFormat format;

		// Blank text means PRINTER. Any other text goes to lookupExportFormat, and load replaces a
		// null result with PRINTER.
		if(value == null || value.length() == 0)
		{
			format = ExportFormat.PRINTER;
		}
		else
		{
			format = ExportFormat.lookupExportFormat(value);
		}

		pageProperties.setExportFormat(format);
	}

	private void parsePrintJobName(Element element)
	{
		String value = element.getTextTrim();
		pageProperties.setPrintJobName(value);
	}

	private void parseUserName(Element element)
	{
		String value = element.getTextTrim();
		pageProperties.setUserName(value);
	}

	/**
	 * Reverses savePageRanges: blank text or "all" gives 1 to Integer.MAX_VALUE. Otherwise the
	 * first iiitok token is the first page and the second is the last, so the tokens "3" and "7"
	 * give pages 3 to 7. A missing second token, or a bound that parses to 0, falls back to all
	 * pages.
	 */
	private void parsePageRanges(Element element)
	{
		PageRanges pageRanges = null;

		String value = element.getTextTrim();

		if(value == null || value.length() == 0)
		{
			value = "all";
		}

		if(value.equals("all"))
		{
			pageRanges = new PageRanges(1, Integer.MAX_VALUE);
		}
		else
		{
			String start = null;
			String stop = null;

			iiitok tokens = new iiitok(value, "-");
		
			if(tokens.hasMoreTokens())
			{
				start = tokens.nextToken();
		
				if(tokens.hasMoreTokens())
				{
					stop = tokens.nextToken();
				}
		
				if(start == null || stop == null)
				{
					pageRanges = new PageRanges(1, Integer.MAX_VALUE);
				}
				else
				{
					int firstPage = parseInt(start);
					int lastPage = parseInt(stop);
		
					if(firstPage == 0 || lastPage == 0)
					{
						pageRanges = new PageRanges(1, Integer.MAX_VALUE);
					}
					else
					{
						// Nonzero bounds go in unchanged, and PageRanges throws
						// IllegalArgumentException when the lower bound is below 1 or above the
						// upper bound.
						pageRanges = new PageRanges(firstPage, lastPage);
					}
				}
			}
			else
			{
				pageRanges = new PageRanges(1, Integer.MAX_VALUE);
			}
		}
		
		pageProperties.setPageRanges(pageRanges);
	}

	private void parseCopies(Element element)
	{
		int count;
		String value = element.getTextTrim();

		if(value == null || value.length() == 0)
		{
			count = 1;
		}
		else
		{
			count = parseInt(value);

			// Copies accepts only values of 1 or more, so zero, negative and unparsable counts
			// become 1.
			if(count <= 0)
			{
				count = 1;
			}
		}

		pageProperties.setCopies(new Copies(count));
	}

	private void parseSheetCollate(Element element)
	{
		String value = element.getTextTrim();

		// Only the exact text "collated" selects COLLATED; blank or unknown text means uncollated.
		if(value == null || value.length() == 0)
		{
			pageProperties.setSheetCollate(SheetCollate.UNCOLLATED);
		}
		else if(value.equals("collated"))
		{
			pageProperties.setSheetCollate(SheetCollate.COLLATED);
		}
		else
		{
			pageProperties.setSheetCollate(SheetCollate.UNCOLLATED);
		}
	}

	private void parseChromaticity(Element element)
	{
		String value = element.getTextTrim();

		if(value == null || value.length() == 0)
		{
			pageProperties.setChromaticity(Chromaticity.MONOCHROME);
		}
		else if(value.equals("color"))
		{
			pageProperties.setChromaticity(Chromaticity.COLOR);
		}
		else
		{
			pageProperties.setChromaticity(Chromaticity.MONOCHROME);
		}
	}

	private void parseSides(Element element)
	{
		String value = element.getTextTrim();

		// Only the exact lowercase names match; blank or unknown text means ONE_SIDED.
		if(value == null || value.length() == 0)
		{
			pageProperties.setSides(Sides.ONE_SIDED);
		}
		else if(value.equals("duplex"))
		{
			pageProperties.setSides(Sides.DUPLEX);
		}
		else if(value.equals("tumble"))
		{
			pageProperties.setSides(Sides.TUMBLE);
		}
		else if(value.equals("two_sided_long_edge"))
		{
			pageProperties.setSides(Sides.TWO_SIDED_LONG_EDGE);
		}
		else if(value.equals("two_sided_short_edge"))
		{
			pageProperties.setSides(Sides.TWO_SIDED_SHORT_EDGE);
		}
		else
		{
			pageProperties.setSides(Sides.ONE_SIDED);
		}
	}

	/**
	 * Dispatches each child element by name to its parse method and ignores unknown names. A
	 * setting missing from the entry keeps its current value, and when a name repeats, the last
	 * one wins.
	 */
	private void parseElement(Element element)
	{
		List children = element.getChildren();
		Iterator i = children.iterator();

		while(i.hasNext())
		{
			Element child = (Element) i.next();
			String name = child.getName();

			if(name.equals("PrintJobName"))
			{
				parsePrintJobName(child);
			}
			else if(name.equals("UserName"))
			{
				parseUserName(child);
			}
			else if(name.equals("InstalledPrinter"))
			{
				parseInstalledPrinter(child);
			}
			else if(name.equals("OutputExportPath"))
			{
				parseOutputExportPath(child);
			}
			else if(name.equals("ExportFormat"))
			{
				parseExportFormat(child);
			}
			else if(name.equals("PageRanges"))
			{
				parsePageRanges(child);
			}
			else if(name.equals("Copies"))
			{
				parseCopies(child);
			}
			else if(name.equals("SheetCollate"))
			{
				parseSheetCollate(child);
			}
			else if(name.equals("Chromaticity"))
			{
				parseChromaticity(child);
			}
			else if(name.equals("Sides"))
			{
				parseSides(child);
			}
		}
	}

	private void loadPrivate(OutputType outputType)
	{
		// With no readable file, the properties stay as they were and load's defaults apply.
		Document doc = loadXMLFile();
		
		if(doc == null)
		{
			return;
		}
		
		String login = AppContext.getAppContext().getLogin();
		
		// Uses the same login fallback as savePrivate so that the keys line up.
		if ( login == null || login.trim().length() == 0 )
		{
			login = System.getProperty( "user.name" );
		}
		
		String server = AppContext.getAppContext().getHost();
		String release = AppContext.getAppContext().getRelease();
		
		Element root = doc.getRootElement();
		List elements = root.getChildren("Entry");
		Iterator i = elements.iterator();

		while(i.hasNext())
		{
			Element element = (Element) i.next();
			Attribute loginAttrib = element.getAttribute("login");
			Attribute serverAttrib = element.getAttribute("server");
			Attribute releaseAttrib = element.getAttribute("release");
			Attribute outputTypeAttrib = element.getAttribute("outputType");

			// Only the first entry matching all four key values is applied, and any later
			// duplicates are ignored.
			if(loginAttrib.getValue().equals(login) &&
				serverAttrib.getValue().equals(server) &&
				releaseAttrib.getValue().equals(release) &&
				outputTypeAttrib.getValue().equals(outputType.getIdentifier()))
			{
				parseElement(element);
				break;
			}
		}
	}

	private void load(OutputType outputType)
	{
		// Applies the saved entry first, so each default below only fills a setting that is still
		// null. Printer, export path, job name and user name get no default here.
		loadPrivate(outputType);

		//	Defaults

		if(pageProperties.getExportFormat() == null)
		{
			pageProperties.setExportFormat(ExportFormat.PRINTER);
		}

		if(pageProperties.getPageRanges() == null)
		{
			pageProperties.setPageRanges(new PageRanges(1, Integer.MAX_VALUE));
		}

		if(pageProperties.getCopies() == null)
		{
			pageProperties.setCopies(new Copies(1));
		}

		if(pageProperties.getSheetCollate() == null)
		{
			pageProperties.setSheetCollate(SheetCollate.UNCOLLATED);
		}

		if(pageProperties.getChromaticity() == null)
		{
			pageProperties.setChromaticity(Chromaticity.MONOCHROME);
		}

		if(pageProperties.getSides() == null)
		{
			pageProperties.setSides(Sides.ONE_SIDED);
		}
	}

	private void loadDefaults(Printer printer)
	{
		// Ignores the saved file entirely; printer must not be null because its PrintService is
		// read below.
		pageProperties.setPrinter(printer);
		pageProperties.setOutputExportPath(null);
		pageProperties.setExportFormat(ExportFormat.PRINTER);

		PrintService ps = printer.getPrintService();
		
		// Without a print service, only the printer, export path and format are set, and the other
		// settings stay as the PageProperties constructor left them.
		if(ps == null)
		{
			return;
		}

		PageRanges pageRanges;

		// For each attribute, the service's default is used when it supports the category;
		// otherwise the value falls back to the same default used by load.
		if(ps.isAttributeCategorySupported(PageRanges.class))
		{
			pageRanges = (PageRanges)
			ps.getDefaultAttributeValue(PageRanges.class);
		}
		else
		{
			pageRanges = new PageRanges(1, Integer.MAX_VALUE);
		}

		Copies copies;

		if(ps.isAttributeCategorySupported(Copies.class))
		{
			copies = (Copies)
			ps.getDefaultAttributeValue(Copies.class);
		}
		else
		{
			copies = new Copies(1);
		}

		SheetCollate collate;

		if(ps.isAttributeCategorySupported(SheetCollate.class))
		{
			collate = (SheetCollate)
			ps.getDefaultAttributeValue(SheetCollate.class);
		}
		else
		{
			collate = SheetCollate.UNCOLLATED;
		}

		Chromaticity chromaticity;

		if(ps.isAttributeCategorySupported(Chromaticity.class))
		{
			chromaticity = (Chromaticity)
			ps.getDefaultAttributeValue(Chromaticity.class);
		}
		else
		{
			chromaticity = Chromaticity.MONOCHROME;
		}

		Sides sides;

		if(ps.isAttributeCategorySupported(Sides.class))
		{
			sides = (Sides)
			ps.getDefaultAttributeValue(Sides.class);
		}
		else
		{
			sides = Sides.ONE_SIDED;
		}

		// The five values are assigned only after every lookup has finished.
		pageProperties.setPageRanges(pageRanges);
		pageProperties.setCopies(copies);
		pageProperties.setSheetCollate(collate);
		pageProperties.setChromaticity(chromaticity);
		pageProperties.setSides(sides);
	}

	//	PUBLIC LOAD METHODS

	public static PageProperties loadProperties(OutputType outputType)
	{
		// Starts from a fresh PageProperties for this output type, applies any saved entry, then
		// applies load's defaults.
		PageProperties properties = new PageProperties(outputType);
		PagePropertiesManager manager = 
		new PagePropertiesManager(properties);

		manager.load(outputType);
		return manager.getPageProperties();
	}

	/**
	 * Returns properties filled from the printer's service defaults rather than from saved
	 * settings.
	 */
	public static PageProperties loadDefaults(
	OutputType outputType,
	Printer printer)
	{
		PageProperties properties = new PageProperties(outputType);
		PagePropertiesManager manager = 
		new PagePropertiesManager(properties);

		manager.loadDefaults(printer);
		return manager.getPageProperties();
	}

	public static PageProperties loadUndefinedProperties(OutputType outputType)
	{
		// Returns untouched properties, with no file access and none of the defaults that load
		// applies.
		PageProperties properties = new PageProperties(outputType);
		return properties;
	}
}
