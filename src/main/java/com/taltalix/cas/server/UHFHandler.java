package com.taltalix.cas.server;

import com.taltalix.cas.CASEDatabase;
import com.taltalix.cas.CASEException;
import com.taltalix.cas.CASEImport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler used to interpret and collate UHF files.  In particular, this
 * handler finds and extracts UHF entries that describe a journal or holding
 * title.  The UHF has numerous other tags and meanings that could be chosen,
 * either by other providers for other reasons or just individually based on
 * preference, so this is not a quick best-choice, but writing a generic UHF
 * reader is far more effort than is worth making this work.
 *
 */
class UHFHandler
	extends DefaultHandler
{
	private static final String UHF_NS = "http://www.openly.com/uhfs";
	private static final String JOURNAL_NS = "http://www.openly.com/uhfs.journal";
	private static final String DC_NS = "http://www.openly.com/uhfs.dc";
	private static final String BOOK_NS = "http://www.openly.com/uhfs.book";
	private static final String UTILS_NS = "http://www.openly.com/uhfs.utils";
	
	private CASEDatabase m_database;		//!< CASE database for import
	private List m_attrStack;			//!< Stack used to track attributes
	private CASEImport m_import;			//!< parser in use, for searching files
	private String m_sSourceFile;			//!< Name of file being processed
	private File m_journalFile;				//!< Temporary location for journal lines
	private Writer m_journalWriter;
	private File m_holdingFile;				//!< Temporary location for holding lines
	private Writer m_holdingWriter;
	private Locator m_locator;				//!< SAX locator, used to report source positions
	private int m_nDbID = 0;
	private int m_nJournalID = 0;
	private int m_nHoldingID = 0;
	private Pattern m_urlTemplatePtn;
	
	/**
	 * Create a new SAX handler.  The database is used to look up content IDs
	 * unique to the database.
	 * 
	 * @param database		the CASE database to use
	 */
	UHFHandler(CASEDatabase database)
	{
		m_database = database;
		m_attrStack = new ArrayList(4);
	}
	
	/**
	 * Access the CASE database provided to this class during construction.
	 * 
	 * @return	the database used by this class
	 */
	public CASEDatabase getDatabase()
	{
		return m_database;
	}
	
	/**
	 * Temporarily hold the parser that is under control of this handler.  This
	 * is needed to find or add fileIDs within the database as it looks through
	 * sub files.
	 */
	void setImport(CASEImport caseImport)
	{
		m_import = caseImport;
	}
	
	/**
	 * Access the importer currently in use.
	 */
	public CASEImport getImport()
	{
		return m_import;
	}
	
	/**
	 * Identify the source file supporting the import for which this handler
	 * has been set.
	 */
	public String getSourceFile()
	{
		return m_sSourceFile;
	}
	
	public void setSourceFile(String sourceFile)
	{
		m_sSourceFile = sourceFile;
	}
	
	/**
	 * Identify the temporary file in use to capture journal update data
	 */
	public File getJournalFile()
	{
		return m_journalFile;
	}
	
	public void setJournalFile(File file)
	{
		m_journalFile = file;
	}
	
	/**
	 * Access an open writer for journal updates
	 */
	public Writer getJournalWriter()
	{
		return m_journalWriter;
	}
	
	public void setJournalWriter(Writer writer)
	{
		m_journalWriter = writer;
	}
	
	/**
	 * Identify the temporary file in use to capture holding update data
	 */
	public File getHoldingFile()
	{
		return m_holdingFile;
	}
	
	public void setHoldingFile(File file)
	{
		m_holdingFile = file;
	}
	
	/**
	 * Access an open writer for holding updates
	 */
	public Writer getHoldingWriter()
	{
		return m_holdingWriter;
	}
	
	public void setHoldingWriter(Writer writer)
	{
		m_holdingWriter = writer;
	}
	
	/**
	 * Access the currently active DbID.  This can update as further processing
	 * encounters new DbID XML elements in the input.
	 * 
	 * @return	the current dbID; zero identifies no known ID
	 */
	public synchronized int getDbID()
	{
		return m_nDbID;
	}
	
	/**
	 * Update the current dbID as it is read from the XML or located elsewhere.
	 * 
	 * @param dbID		the new ID
	 */
	private synchronized void setDbID(int dbID)
	{
		m_nDbID = dbID;
	}
	
	/**
	 * Identify the current journalID being used, zero if none
	 * 
	 * @return	journalID
	 */
	public synchronized int getJournalID()
	{
		return m_nJournalID;
	}
	
	/**
	 * Obtain a next unique journalID to use in building journal data.
	 * 
	 * @return	a fresh journalID
	 */
	public synchronized int getNextJournalID()
	{
		// IDs start at 1. getJournalID stays 0 until the first call.
		return ++m_nJournalID;
	}
	
	/**
	 * Identify the current holdingID being used, zero if none
	 * 
	 * @return	holdingID
	 */
	public synchronized int getHoldingID()
	{
		return m_nHoldingID;
	}
	
	/**
	 * Obtain a next unique holdingID to use in building holding data.
	 * 
	 * @return	a fresh holdingID
	 */
	public synchronized int getNextHoldingID()
	{
		return ++m_nHoldingID;
	}
	
	/**
	 * Prepare the handler for operation and clear all internal state.  This
	 * also creates the temporary journal and holding files.
	 * 
	 * @throws CASEException	failed to create the temporary files
	 */
	public void prepare()
		throws CASEException
	{
		m_attrStack.clear();
		// A SAX parser registers its locator when parsing begins, so prepare must run before the
		// parse. Run later, it would drop the locator and leave the source column empty. The dbID
		// and journal/holding counters are not reset here, so IDs keep rising across files handled
		// by the same instance.
		setDocumentLocator(null);
		
		// base our temp files on the source file name
		String filename = getSourceFile();
		// Temp names come from the source file name, so setSourceFile must be called first. For
		// example "dbUHF/a/b.xml" becomes "a_b", giving "a_b.jrn" and "a_b.hld" relative to the
		// working directory. Opening either stream replaces any existing file of that name.
		if (filename.startsWith("dbUHF/"))
		{
			filename = filename.substring("dbUHF/".length());
		}
		if (filename.endsWith(".xml"))
		{
			filename = filename.substring(0, filename.length() - 4);
		}
		filename = filename.replace('/', '_');
		
		// prepare the journal file
		try
		{
			setJournalFile(new File(filename + ".jrn"));
			Writer jrnW = new BufferedWriter(
				new OutputStreamWriter(
					new FileOutputStream(getJournalFile()), "UTF-8"));
			setJournalWriter(jrnW);
		}
		catch (IOException e)
		{
			throw new CASEException("Failed to create temporary journal file", e);
		}
		
		// prepare the holding file
		try
		{
			setHoldingFile(new File(filename + ".hld"));
			Writer jrnW = new BufferedWriter(
				new OutputStreamWriter(
					new FileOutputStream(getHoldingFile()), "UTF-8"));
			setHoldingWriter(jrnW);
		}
		catch (IOException e)
		{
			try
			{
				getJournalWriter().close();
			}
			catch (IOException ce)
			{
				// ignore; the holding failure is the one reported
			}
			getJournalFile().delete();
			throw new CASEException("Failed to create temporary holding file", e);
		}
	}
	
	/**
	 * Complete the operation of the handler, writing the captured information
	 * out to the database as a bulk load operation, then clearing out the
	 * temporary files.
	 */
	public void finish()
	{
		CASEDatabase db = getDatabase();
		
		// finish up the journal updates
		try
		{
			Writer wtr = getJournalWriter();
			// Closing flushes the buffered rows to disk, so this must happen before the file is
			// loaded.
			wtr.close();
		}
		catch (IOException ioe)
		{
			// ignore; whatever has been written will be the data to report
		}
		
		File jrnFile = getJournalFile();
		// These names must list the columns in the same order addJournal writes them.
		db.loadJournalFile(jrnFile,
			new String[]{"id", "db", "title", "normTitle", "shortTitle", "isbn", "issn", "eissn", "url", "embargo",
			"jsID", "coverage", "source"});
		
		// finish up the holding updates
		try
		{
			Writer wtr = getHoldingWriter();
			wtr.close();
		}
		catch (IOException ioe)
		{
			// ignore; whatever has been written will be the data to report
		}
				
		File hldFile = getHoldingFile();
		// Holdings are loaded after journals. The names must match the field order in addHolding.
		db.loadHoldingFile(hldFile,
			new String[]{"id", "journal", "content", "start", "normStart", "end", "normEnd", "enumStart", "enumEnd",
			"source"});
		
		// Temp files are deleted only after both loads. A failed delete is reported and otherwise
		// ignored.
		if (!jrnFile.delete())
		{
			System.out.println("Failed to delete " + jrnFile.getAbsolutePath());
		}
		if (!hldFile.delete())
		{
			System.out.println("Failed to delete " + hldFile.getAbsolutePath());
		}
	}
	
	/**
	 * Save all relevant attributes to the per element processing.  Only those
	 * in the JOURNAL_NS are retained.
	 */
	private void saveAttributes(Attributes attrs)
	{
		Map attrMap = new HashMap();
		int cnt = attrs.getLength();
		String uri, attrName, attrValue;
		for (int i = 0; i < cnt; i++)
		{
			uri = attrs.getURI(i);
			if (JOURNAL_NS.equals(uri))
			{
				attrName = attrs.getLocalName(i);
				attrValue = attrs.getValue(i);
				attrMap.put(attrName, attrValue);
			}
		}
		
		// A map is pushed for every UHF bunchof, even an empty one, so each push is paired with
		// the pop in endElement.
		m_attrStack.add(attrMap);
	}
	
	/**
	 * Search current XML attributes and attribute stack for a given attribute.
	 * 
	 * @param attrs		current element's XML attributes
	 * @param ns		namespace
	 * @param name		local attribute name to find
	 */
	private String findAttribute(Attributes attrs, String ns, String name)
	{
		// The namespace applies only to the current element's own attributes. The stack is
		// searched by local name alone, innermost bunchof first, and holds only JOURNAL_NS
		// attributes. UHF_NS, UTILS_NS and BOOK_NS values are therefore never inherited from an
		// enclosing bunchof.
		String value = attrs.getValue(ns, name);
		if (value == null)
		{
			Map attrMap;
			
			for (int i = m_attrStack.size() - 1; i >= 0; i--)
			{
				attrMap = (Map)m_attrStack.get(i);
				if (attrMap != null)
				{
					value = (String)attrMap.get(name);
					if (value != null) break;
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Obtain the current source location.  If no locator has been registered,
	 * then only an empty string is returned.
	 */
	private String getCurrentSource()
	{
		// The result is "line:column", for example "12:40", and is written as the last (source)
		// column of each row.
		StringBuffer buf = new StringBuffer();
		if (m_locator != null)
		{
			buf.append(m_locator.getLineNumber());
			buf.append(':');
			buf.append(m_locator.getColumnNumber());
		}
		return buf.toString();
	}
	
	/**
	 * Process the provide attributes and add an entry to the database.
	 * 
	 * @param attrs		the XML attributes to process
	 * @throws CASEException	error updating the database
	 */
	private void addDb(Attributes attrs)
		throws CASEException
	{
		CASEImport imp = getImport();
		int dbID = imp.addDb(findAttribute(attrs, JOURNAL_NS, "providerID"),
			findAttribute(attrs, JOURNAL_NS, "dbID"),
			findAttribute(attrs, JOURNAL_NS, "dbName"),
			findAttribute(attrs, JOURNAL_NS, "dbAdminName"),
			getSourceFile());
		setDbID(dbID);
	}
	
	/**
	 * Process the provide attributes and add an entry to the journal file.
	 * 
	 * @param attrs		the XML attributes to process
	 * @throws CASEException	error updating the journal file
	 */
	private void addJournal(Attributes attrs)
		throws CASEException
	{
		// The field order must match the 13 column names passed to loadJournalFile in finish().
		// Absent values leave an empty field but keep their tab.
		StringBuffer buf = new StringBuffer();
		buf.append(getNextJournalID()); buf.append('\t');		// 1
		// This is 0 until a bunchof carrying a dbID has been seen.
		buf.append(getDbID()); buf.append('\t');				// 2
		String value;
		if ((value = findAttribute(attrs, JOURNAL_NS, "Title")) != null)
			buf.append(value);
		buf.append('\t');										// 3
		if ((value = findAttribute(attrs, UTILS_NS, "scrubTitle")) != null)
			buf.append(value);
		buf.append('\t');										// 4
		if ((value = findAttribute(attrs, JOURNAL_NS, "shortTitle")) != null)
			buf.append(value);
		buf.append('\t');										// 5
		if ((value = findAttribute(attrs, BOOK_NS, "isbn")) != null)
			buf.append(value);
		buf.append('\t');										// 6
		if ((value = findAttribute(attrs, JOURNAL_NS, "ISSN")) != null)
			buf.append(value);
		buf.append('\t');										// 7
		if ((value = findAttribute(attrs, JOURNAL_NS, "eISSN")) != null)
			buf.append(value);
		buf.append('\t');										// 8
		if ((value = findJournalURL(attrs)) != null)
			buf.append(value);
		buf.append('\t');										// 9
		if ((value = findAttribute(attrs, JOURNAL_NS, "embargo")) != null)
			buf.append(value);
		buf.append('\t');										// 10
		if ((value = findAttribute(attrs, JOURNAL_NS, "jsid")) != null)
			buf.append(value);
		buf.append('\t');										// 11
		if ((value = findAttribute(attrs, DC_NS, "coverage")) != null)
			buf.append(value);
		buf.append('\t');										// 12
		buf.append(getCurrentSource());
		buf.append('\n');
		
		try
		{
			getJournalWriter().write(buf.toString());
		}
		catch (IOException e)
		{
			throw new CASEException("Error updating journal file", e);
		}
	}
	
	/**
	 * Find the journal URL, either given directly or built from the title
	 * link template with its placeholders filled from journal attributes.
	 */
	private String findJournalURL(Attributes attrs)
	{
		String value = findAttribute(attrs, UHF_NS, "URL");
		// An empty URL attribute is treated like a missing one.
		if (value == null || value.length() <= 0)
		{
			// take standard URL
			value = findAttribute(attrs, JOURNAL_NS, "titleLinkTemplate");
			if (value != null)
			{
				if (value.startsWith("[[localstem]]"))
				{
					// The "[[localstem]]" marker is stripped only as a leading prefix.
					value = value.substring("[[localstem]]".length());
				}
				
				Pattern ptn = getURLTemplatePattern();
				Matcher m = ptn.matcher(value);
				StringBuffer buf = new StringBuffer();
				while (m.find())
				{
					String sub = m.group(1);
					String subv = findAttribute(attrs, JOURNAL_NS, sub);
					if (subv != null && subv.length() > 0)
					{
						// Each "[[%name]]" placeholder is replaced by the URL-encoded JOURNAL_NS
						// attribute of that name, or by nothing if it is absent or empty. For
						// example "[[localstem]]/j?issn=[[%ISSN]]" with ISSN "1234-5678" gives
						// "/j?issn=1234-5678". Encoding also turns '$' and '\' into %-escapes, so
						// appendReplacement never reads them as group references.
						m.appendReplacement(buf, URLEncoder.encode(subv));
					}
					else
					{
						m.appendReplacement(buf, "");
					}
				}
				m.appendTail(buf);
				
				value = buf.toString();
			}
		}
		
		return value;
	}
	
	private Pattern getURLTemplatePattern()
	{
		if (m_urlTemplatePtn == null)
		{
			// The pattern is compiled on first use and cached for later calls.
			m_urlTemplatePtn = Pattern.compile("\\[\\[%(\\w+)\\]\\]");
		}
		return m_urlTemplatePtn;
	}
	
	/**
	 * Process the provide attributes and add an entry to the holding file.
	 * 
	 * @param attrs		the XML attributes to process
	 * @throws CASEException	error updating the holding file
	 */
	private void addHolding(Attributes attrs)
		throws CASEException
	{
		StringBuffer buf = new StringBuffer();
		
		/* These are the holding columns:  id, journal, content, start, 
		normStart, end, normEnd, enumStart, enumEnd, source.
		*/
		buf.append(getNextHoldingID());										// 1
		buf.append('\t');
		// Each holding links to the most recently written journal, or 0 if no journal has been
		// written yet.
		buf.append(getJournalID());											// 2
		buf.append('\t');
		
		String value = findAttribute(attrs, JOURNAL_NS, "Content");
		if (value != null && value.length() > 0)
		{
			// Content names become numeric type IDs. An unknown name aborts the parse through the
			// SAXException thrown in startElement.
			int id = getDatabase().findContentTypeID(value);
			if (id <= 0) throw new CASEException("Unknown content ID for '" +
				value + "'");
			buf.append(id);
		}
		buf.append('\t');													// 3
		
		String date;
		value = findAttribute(attrs, JOURNAL_NS, "ContentStart");
		if (value != null && value.length() > 0)
		{
			date = parseDate(value);
			if (date.length() <= 0)
				throw new CASEException("Failed to parse start '" + value + "'");
			buf.append(date);
		}
		buf.append('\t');													// 4
		
		// This still holds the raw ContentStart attribute, not the parsed form, so normalizeDate
		// receives the original text.
		if (value != null && value.length() > 0)
		{
			date = CASEDatabase.normalizeDate(value, true);
			if (date.length() <= 0)
				throw new CASEException("Failed to normalize start '" + value + "'");
			buf.append(date);
		}
		buf.append('\t');													// 5
		
		value = findAttribute(attrs, JOURNAL_NS, "ContentEnd");
		if (value != null && value.length() > 0)
		{
			date = parseDate(value);
			if (date.length() <= 0)
				throw new CASEException("Failed to parse end '" + value + "'");
			buf.append(date);
		}
		buf.append('\t');													// 6
		
		if (value != null && value.length() > 0)
		{
			date = CASEDatabase.normalizeDate(value, false);
			if (date.length() <= 0)
				throw new CASEException("Failed to normalize end '" + value + "'");
			buf.append(date);
		}
		buf.append('\t');													// 7
		
		value = findAttribute(attrs, JOURNAL_NS, "ContentStartEnum");
		if (value != null && value.length() > 0)
			buf.append(value);
		buf.append('\t');													// 8
		
		value = findAttribute(attrs, JOURNAL_NS, "ContentEndEnum");
		if (value != null && value.length() > 0)
			buf.append(value);
		buf.append('\t');													// 9
		
		buf.append(getCurrentSource());
		buf.append('\n');
		
		try
		{
			getHoldingWriter().write(buf.toString());
		}
		catch (IOException e)
		{
			throw new CASEException("Error updating holding file", e);
		}
	}
	
	/**
	 * Reduce a date string to YYYY-MM-DD form, using "00" for a missing month
	 * or day; empty if the string is shorter than four characters.
	 */
	private static String parseDate(String value)
	{
		// The code expects separators at index 4 and 7. "2003-05-17" stays "2003-05-17", "2003-05"
		// gives "2003-05-00", "2003-5" gives "2003-00-00", and "199" gives "", which addHolding
		// rejects.
		StringBuffer buf = new StringBuffer();
		int len = value.length();
		if (len >= 4)
		{
			buf.append(value.substring(0, 4));
			buf.append('-');
			if (len >= 7)
				buf.append(value.substring(5, 7));
			else
				buf.append("00");
			buf.append('-');
			if (len >= 10)
				buf.append(value.substring(8, 10));
			else
				buf.append("00");
		}
		
		return buf.toString();
	}
	
	/**
	 * Register a locator with this handler.  Only useful if it is non-null.
	 */
	public void setDocumentLocator(Locator locator)
	{
		m_locator = locator;
	}
	
	/**
	 * Handle receipt of a new element -- if the element is a bunchof, then
	 * a new set of attributes are transferred into the active set.  If this
	 * carries a dbID, then it is processed as a change in the implicit DB,
	 * otherwise a title is written as a journal entry.  If this element is a
	 * holding, then any title is written as a journal entry before the
	 * holding information.
	 * 
	 * @param namespace		namespace URI
	 * @param localName		local name of the element
	 * @param qName			qualified name of the element
	 * @param attrs			list of the attributes of the element
	 * @throws SAXException		error during attribute processing
	 */
	public void startElement(String namespace, String localName,
		String qName, Attributes attrs)
		throws SAXException
	{
		if (UHF_NS.equals(namespace))
		{
			if (localName.equals("bunchof"))
			{
				// Push before adding the db or journal. The stack then already holds this
				// element's JOURNAL_NS attributes, and the push stays paired with endElement's
				// pop.
				saveAttributes(attrs);
				
				// check for a new ID
				if (attrs.getValue(JOURNAL_NS, "dbID") != null)
				{
					try
					{
						addDb(attrs);
					}
					catch (CASEException e)
					{
						throw new SAXException(e);
					}
				}
				else if (attrs.getValue(JOURNAL_NS, "Title") != null)
				{
					try
					{
						addJournal(attrs);
					}
					catch (CASEException e)
					{
						throw new SAXException(e);
					}
				}
			}
			else if (localName.equals("holding"))
			{
				// treat the bunchof part of the holding
				if (attrs.getValue(JOURNAL_NS, "Title") != null)
				{
					// a possible journal title
					try
					{
						addJournal(attrs);
					}
					catch (CASEException e)
					{
						throw new SAXException(e);
					}
				}
				
				// write the holding information
				try
				{
					addHolding(attrs);
				}
				catch (CASEException e)
				{
					throw new SAXException(e);
				}
			}
		}
	}
	
	/**
	 * Handle finish of a new element -- if the element is a bunchof, then 
	 * remove the last set of attributes.
	 * 
	 * @param namespace		namespace URI
	 * @param localName		local name of the element
	 * @param qName			qualified name of the element
	 */
	public void endElement(String namespace, String localName, String qName)
	{
		if (UHF_NS.equals(namespace))
		{
			if (localName.equals("bunchof"))
			{
				// remove last attributes
				int cnt = m_attrStack.size();
				// The guard keeps an unmatched end tag from throwing on an empty stack.
				if (cnt > 0) m_attrStack.remove(cnt - 1);
			}
		}
	}
}
