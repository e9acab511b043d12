package com.taltalix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SOHHandler implements ContentHandler, ErrorHandler
{
	public static final String VERSION = "320@(#) SOHHandler.java 320.1@(#) 12/5/05 16:42:47";

	// the current Locator
	private Locator m_locator;

	// object to hold data
	private ElectronicHoldingsDocument m_doc;

	// flag to let us know we are in an online service slot
	private boolean m_bOnlinePackage = false;

	// the current element being looked at
	private String m_sCurElement;

	// the characters of the current element
	private String m_sCurChars;

	// the last end element we processed (for empty elements)
	private String m_sLastEnd;

	private String m_sSupplier;
	private String m_sProvider;
	private List m_vProvider;
	private String m_sSerialVersionIDType;
	private String m_sIDTypeName;
	private String m_sTitleText;
	private String m_sWebsiteLink;
	private String m_sIDValue;
	private String m_sHoldings;
	private String m_sEmbargoValue;
	private String m_sEmbargoType;
	private String m_sJournalIssueRole;
	private String m_sStartDate;
	private String m_sEndDate;
	
	private IDValueColumns m_sIDValueColumns;
	
	private Set m_sColumnSet;
	private Map m_mIDValueMap;		// key = idTypeName, string = value
	
	private boolean m_bSkipElement;

	/**
	 * Tracks distinct named ID types that get their own columns, capped at im_nMaxIDValueColumns.
	 * The LinkedHashSet keeps first-seen order, which becomes the order of these columns after the
	 * fixed ones.
	 */
	private class IDValueColumns
	{
		static final int im_nMaxIDValueColumns = 4;
		int im_nIDValueColumnCount = 0;
		private Set im_sColumns;
		
		IDValueColumns()
		{
			im_sColumns = new LinkedHashSet();
		}
		
		boolean isDefined(String s)
		{
			return im_sColumns.contains(s);
		}
		
		boolean maxReached()
		{
			return im_nIDValueColumnCount == im_nMaxIDValueColumns;
		}
		
		/**
		 * Returns false, adding nothing, for a duplicate name or when the cap is reached.
		 */
		boolean addIDValueColumn(String s)
		{
			if (im_sColumns.contains(s)) return false;
			if (im_nIDValueColumnCount == im_nMaxIDValueColumns) return false;
			
			im_nIDValueColumnCount++;
			return im_sColumns.add(s);
		}
		
		Iterator iterator()
		{
			return im_sColumns.iterator();
		}
	}
	
	/**
	 * <code>setDocument</code> called by the customer parser,
	 * should not be called by the user
	 *
	 * @param doc the <code>ElectronicHoldingsDocument</code> object to return data
	 */
	public void setDocument(ElectronicHoldingsDocument doc) 
	{
		m_doc = doc;
	}

	/**
	 * <code>setDocumentLocator</code> called by the customer parser,
	 * should not be called by the user
	 *
	 * @param locator the <code>Locator</code> which can be called for 
	 *   positions to print error messages 
	 */
	public void setDocumentLocator(Locator locator) 
	{
		m_locator = locator;
	}

	/**
	 * <code>startDocument</code> receive notification of the beginning
	 * of a parse
	 *
	 * @throws SAXException exception from the handler
	 */
	public void startDocument() throws SAXException 
	{
		m_sColumnSet = new LinkedHashSet();
		m_sIDValueColumns = new IDValueColumns();
	}
	/**
	 * @return Vector - contains strings of the metatdate
	 */
	private Vector orderMetaData()
	{
		Vector vMetaData = new Vector(m_sColumnSet.size());
		if (m_sColumnSet.contains(CoverageColumn.TITLE.getDisplay()))
			vMetaData.add(CoverageColumn.TITLE.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.ISSN.getDisplay()))
			vMetaData.add(CoverageColumn.ISSN.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.ISBN.getDisplay()))
			vMetaData.add(CoverageColumn.ISBN.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.EISSN.getDisplay()))
			vMetaData.add(CoverageColumn.EISSN.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.START_DATE.getDisplay()))
			vMetaData.add(CoverageColumn.START_DATE.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.END_DATE.getDisplay()))
			vMetaData.add(CoverageColumn.END_DATE.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.EMBARGO.getDisplay()))
			vMetaData.add(CoverageColumn.EMBARGO.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.URL.getDisplay()))
			vMetaData.add(CoverageColumn.URL.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.HOLDINGS.getDisplay()))
			vMetaData.add(CoverageColumn.HOLDINGS.getDisplay());
		if (m_sColumnSet.contains(CoverageColumn.ALT_LOOKUP.getDisplay()))
			vMetaData.add(CoverageColumn.ALT_LOOKUP.getDisplay());
		
		Iterator iter = m_sIDValueColumns.iterator();
		while (iter.hasNext())
		{
			String s = (String) iter.next();
			vMetaData.add(s);
		}
		
		return vMetaData;
	}

	private String getValue(String sEntry)
	{
		// Splits at the first colon only, so a value may contain colons (a URL keeps its "http:"),
		// but a column name must not.
		int iColonLoc = sEntry.indexOf(":");
		if (iColonLoc == -1) return null;
		return sEntry.substring(iColonLoc + 1);
	}

	/**
	 * An entry with no colon is treated as a column name alone. getValue then gives null, which
	 * normalizeData stores as "".
	 */
	private String getColumn(String sEntry)
	{
		int iColonLoc = sEntry.indexOf(":");
		if (iColonLoc == -1) return sEntry;
		return sEntry.substring(0, iColonLoc);
	}

	private String normalizeDate(String sDate, int iType)
	{
		return MatchEntryDate.getInstance().normalizeDate(sDate, iType);
	}
	
	/**
	 * This method brings the data into the order of the meta data
	 *
	 * @param List vData
	 * @return List
	 */
	private List orderData(List vData)
	{
		Vector vNewData = new Vector(); 
		for (int i = 0; i < CoverageColumn.VALUES.length; i++)
		{
			CoverageColumn c = CoverageColumn.VALUES[i];
			ListIterator iter = vData.listIterator();
			while (iter.hasNext())
			{
				String sEntry = (String) iter.next();
				String sColumn = getColumn(sEntry);
				if (sColumn.equals(c.getDisplay())) vNewData.add(sEntry);
			}
		}
		
		Iterator iter2 = m_sIDValueColumns.iterator();
		while (iter2.hasNext())
		{
			String s = (String) iter2.next();
			ListIterator iter = vData.listIterator();
			while (iter.hasNext())
			{
				String sEntry = (String) iter.next();
				String sColumn = getColumn(sEntry);
				if (sColumn.equals(s)) vNewData.add(sEntry);
			}
		}
		
		
		return vNewData;
	}
	
	/**
	 * This method changes the data into the proper order
	 *
	 * @param Vector vMetaData
	 */
	private void normalizeData(Vector vMetaData)
	{
		// Things to do:
		// 1. change the order of the HashMap data to be metadata order
		// 2. pad rows with empty records if data is missing
		// 3. convert dates to proper formats

		Map m_mData = m_doc.getData();
		Set sKeySet = m_mData.keySet();
		Iterator iter = sKeySet.iterator();
		while (iter.hasNext())
		{
			String sProvider = (String) iter.next();
			Vector v1 = (Vector) m_mData.get(sProvider);
			for (int i = 0; i < v1.size(); i++)
			{
				List vData = (Vector) v1.get(i);	// rows
				// 1. change the order of the HashMap data to be metadata order
				vData = orderData(vData);
				// replace the old vData with the new one
				v1.set(i, vData);
				// 2. pad rows with empty records if data is missing
				// 3. convert dates to proper formats
				ListIterator iter3 = vMetaData.listIterator();
				int j = 0;
				while (iter3.hasNext())
				{
					String sColumnName = (String) iter3.next();
					// vData must already be in orderMetaData's column order, which holds only when
					// orderData's order (CoverageColumn.VALUES) matches the fixed order in
					// orderMetaData. Where an entry's column differs from column j, an empty
					// string is inserted before it and it is tried against column j+1. Example
					// with columns TITLE, ISSN, URL and row ["ISSN:1234"]: j=0 inserts "", j=1
					// turns "ISSN:1234" into "1234", j=2 appends "", giving ["", "1234", ""].
					if (vData.size() <= j)  // then catch up
						vData.add(j, "");
					else
					{
						String sEntry = (String) vData.get(j);
						String sColumn = getColumn(sEntry);
						String sName = getValue(sEntry);
						if (sColumn.equals(sColumnName))
						{
							// check Date Types
							if (sColumn.equalsIgnoreCase("startdate"))
								sName = normalizeDate(sName, 0);
							else if (sColumn.equalsIgnoreCase("enddate"))
								sName = normalizeDate(sName, 1);
							// set it
							vData.set(j, (sName != null) ? sName : "");
						}
						else 	// no data, so insert empty string
							vData.add(j, "");
					}
					j++;
				}
			}
		}
	}

	
	/**
	 * <code>endDocument</code> receive notification of the end of a parse
	 *
	 * @throws SAXException exception from the handler
	 */
	public void endDocument() throws SAXException 
	{
		// Columns are fixed before normalizing, and the same vector goes to both setColumns and
		// the metadata entry.
		Vector vMetaData = orderMetaData();
		// normalize the data so it all fits with the metadata columns
		normalizeData(vMetaData);
		m_doc.setColumns(vMetaData);
		// put the EHDMetaData object into the document's meta data map
		EHDMetaData m = new EHDMetaData("DEFAULT_META_DATA", vMetaData);
		Map mMetaData = new HashMap();
		mMetaData.put("DEFAULT_META_DATA", m);
		m_doc.setMetaData(mMetaData);
	}

	/**
	 * <code>processingInstruction</code> receive notification of a 
	 * processing instruction
	 *
	 * @param target the processing target in the PI
	 * @param data the data in the PI
	 * @throws SAXException exception from the handler
	 */
	public void processingInstruction(String target, String data)
		throws SAXException
	{
	}

	/**
	 * <code>startPrefixMapping</code> called when a Namespace prefix mapping
	 * goes into effect (prior to the start element event)
	 *
	 * @param prefix the Namespace prefix
	 * @param uri the Namespace URI
	 * @throws SAXException exception from the handler
	 */
	public void startPrefixMapping(String prefix, String uri)
		throws SAXException 
	{
	}

	/**
	 * <code>endPrefixMapping</code> called when a Namespace prefix mapping
	 * goes out of effect (after an end element event)
	 *
	 * @param prefix the Namespace prefix
	 * @throws SAXException exception from the handler
	 */
	public void endPrefixMapping(String prefix)
		throws SAXException 
	{
	}

	/**
	 * <code>startElement</code> receive notification of the start of an element
	 *
	 * @param namespaceURI the Namespace URI, or the empty string if the element has no Namespace URI or if
	 *   Namespace processing is not being performed
	 * @param localname the local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param rawName the qualified name (with prefix), or the empty string if qualified names are not available.
	 * @param atts the {@link org.xml.sax.Attributes} object attached to the element
	 * @exception SAXException exception thrown by application
	 */
	public void startElement
		(String namespaceURI, String localname, String rawName, Attributes atts) throws SAXException 
	{
		m_sCurElement = rawName;			
		// init the chars
		m_sCurChars = "";			
		m_sLastEnd = null;
		// start keeping track of the IDValue column number
		if (m_sCurElement.equals("SerialVersionIDType"))
		{
			m_sIDValue = null;
			m_sIDTypeName = null;
		}
		
		String sColumnName = getCurrentElementColumnType();
		if (sColumnName != null)
		{
			m_sColumnSet.add(sColumnName);
		}
}

	private String getCurrentElementColumnType()
	{
		String sColumnName = null;

		// Reset on every start tag, so a skip lasts only until the next element begins.
		m_bSkipElement = false;
		if (m_sCurElement.equals("TitleText"))
		{
			sColumnName = CoverageColumn.TITLE.getDisplay();
			
		}
		else if (m_sCurElement.equals("IDValue"))
		{
			// have to go by the type first 01 = alt_lookup, 07 = issn
			if (m_sSerialVersionIDType == null)
				m_sIDTypeName = null;
			else if (m_sSerialVersionIDType.equals("01"))
			{
				// set to alt_lookup to start with
				if (m_sIDTypeName == null)
				{
					sColumnName = CoverageColumn.ALT_LOOKUP.getDisplay();
					m_sIDTypeName = sColumnName;
				}
				// check if we have seen this one before
				else if (m_sIDValueColumns.isDefined(m_sIDTypeName))
				{
					sColumnName = m_sIDTypeName;
					m_sIDTypeName = sColumnName;
				}
				else if (!m_sIDValueColumns.maxReached())  // then add and return new column
				{
					m_sIDValueColumns.addIDValueColumn(m_sIDTypeName);
					sColumnName = m_sIDTypeName;
				}
				else	// we exceeded
				{ 
					// DANGER Must skip until this slot is complete
					m_bSkipElement = true;
					sColumnName = null;
				}
			}
			// check for issn
			else if (m_sSerialVersionIDType.equals("07"))
			{
				sColumnName = CoverageColumn.ISSN.getDisplay();
				m_sIDTypeName = sColumnName;
			}
		}
		else if (m_sCurElement.equals("Date"))
		{
			// determine if this is a start or end date
			if (m_sJournalIssueRole.equals("04"))
				sColumnName = CoverageColumn.START_DATE.getDisplay();
			else if (m_sJournalIssueRole.equals("05"))
				sColumnName = CoverageColumn.END_DATE.getDisplay();
		}
		else if (m_sCurElement.equals("EmbargoValue"))
		{
			sColumnName = CoverageColumn.EMBARGO.getDisplay();
		}
		else if (m_sCurElement.equals("WebsiteLink"))
		{
			sColumnName = CoverageColumn.URL.getDisplay();
		}
		else if (m_sCurElement.equals("JournalVolumeNumber"))
		{
			sColumnName = CoverageColumn.HOLDINGS.getDisplay();
		}
		return sColumnName;
	}
	
	
	/**
	 * Builds a row of "column:value" entries for the non-null fields. ID entries come in HashMap
	 * order, so normalizeData must reorder before use.
	 */
	private List buildRow()
	{
		List vHoldingsRecord = new Vector();
		boolean b = false;

		// copy the IDValue vector into the Vector
		if (m_mIDValueMap != null)
		{
			Set keys = m_mIDValueMap.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext())
			{
				String s = (String) iter.next();
				String sValue = (String) m_mIDValueMap.get(s);
				vHoldingsRecord.add(s + ":" + sValue);
			}
		}
		
		if (m_sStartDate != null)
		{
			vHoldingsRecord.add(CoverageColumn.START_DATE.getDisplay() + ":" + m_sStartDate);
		}
		if (m_sEndDate != null)
		{
			vHoldingsRecord.add(CoverageColumn.END_DATE.getDisplay() + ":" + m_sEndDate);
		}
		if (m_sTitleText != null)
		{
			vHoldingsRecord.add(CoverageColumn.TITLE.getDisplay() + ":" + m_sTitleText);
		}
		if (m_sHoldings != null)
		{
			vHoldingsRecord.add(CoverageColumn.HOLDINGS.getDisplay() + ":" + m_sHoldings);
		}
		if (m_sWebsiteLink != null)
		{
			vHoldingsRecord.add(CoverageColumn.URL.getDisplay() + ":" + m_sWebsiteLink);
		}
		if (m_sEmbargoValue != null)
		{
			vHoldingsRecord.add(CoverageColumn.EMBARGO.getDisplay() + ":" + m_sEmbargoValue);
		}
		return vHoldingsRecord;
	}
	
	/**
	 * <code>endElement</code> receive notification of the end of an element
	 *
	 * @param namespaceURI the Namespace URI, or the empty string if the element has no Namespace URI or if
	 *   Namespace processing is not being performed
	 * @param localname the local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @param rawName the qualified name (with prefix), or the empty string if qualified names are not available.
	 * @exception SAXException exception thrown by application
	 */
	public void endElement
		(String namespaceURI, String localname, String rawName) throws SAXException 
	{
		m_sCurElement = rawName;
		m_sLastEnd = rawName;
		if (m_sCurElement.equals("IDValue") && m_sIDValue != null && m_sIDTypeName != null)
		{
			if (m_mIDValueMap == null)
				m_mIDValueMap = new HashMap();
			m_mIDValueMap.put(m_sIDTypeName, m_sIDValue);
		}			
		else if (m_sCurElement.equals("OnlinePackage"))
		{
			// Rows are filed under the current service, so an OnlineServiceName must have ended
			// before any OnlinePackage ends.
			if (m_vProvider == null)
				throw new SAXException("Missing OnlineServiceName element.");
			m_vProvider.add(buildRow());
			m_bOnlinePackage = true;
			// Only package-level fields are cleared. Title and the ID map carry over, so every
			// package in a record repeats them until the record ends.
			m_sStartDate = null;
			m_sEndDate = null;
			m_sWebsiteLink = null;
			m_sJournalIssueRole = null;
			m_sHoldings = null;
			m_sEmbargoValue = null;
			m_sEmbargoType = null;
			// Cleared so the next OnlineServiceName text starts fresh instead of being appended to
			// this name.
			m_sProvider = null;
			m_sIDValue = null;
			m_sSerialVersionIDType = null;
		}
		else if (m_sCurElement.equals("HoldingsRecord"))
		{
			// Each OnlinePackage has already added its own row, so the record adds a row only when
			// it had no package. The flag is cleared for the next record.
			if (!m_bOnlinePackage)
				m_vProvider.add(buildRow());
			else
				m_bOnlinePackage = false;

			m_sStartDate = null;
			m_sEndDate = null;
			m_sIDValue = null;
			m_sTitleText = null;
			m_sWebsiteLink = null;
			m_sJournalIssueRole = null;
			m_sHoldings = null;
			m_sEmbargoValue = null;
			m_sEmbargoType = null;
			m_sSerialVersionIDType = null;
			m_mIDValueMap = null;
		}
		else if (m_sCurElement.equals("From"))
		{
			// m_sSupplier is never reset, so text from both From and SenderName accumulates into
			// one supplier value.
			m_doc.setSupplier(m_sSupplier);
		}
		else if (m_sCurElement.equals("SenderName"))
		{
			m_doc.setSupplier(m_sSupplier);
		}
		else if (m_sCurElement.equals("OnlineServiceName"))
		{
			setProvider(m_sProvider);
		}
	}

	/**
	 * Reuses the existing row vector for a service name, so records naming the same service add to
	 * one list.
	 */
	private void setProvider(String sProvider)
	{
		m_vProvider = (Vector) m_doc.getData().get(sProvider); 
		if (m_vProvider == null)
		{
			m_vProvider = new Vector();
		}
		m_doc.getData().put(sProvider, m_vProvider);
	}
	
	private void buildHoldings(String s)
	{
		// Holdings text from successive JournalVolumeNumber chunks is joined with a single space.
		m_sHoldings = (m_sHoldings == null) ? s : m_sHoldings + " " + s;
	}

	/**
	 * JournalIssueRole must precede Date in the record. Role 04 fills the start date and 05 the
	 * end date. Other roles ignore the date.
	 */
	private void setDate(String sDate)
	{
		if (m_sJournalIssueRole.equals("04"))
			m_sStartDate = MatchEntryDate.getInstance().normalizeDate(sDate, 0);
		else if (m_sJournalIssueRole.equals("05"))
			m_sEndDate = MatchEntryDate.getInstance().normalizeDate(sDate, 1);
	}

	/**
	 * EmbargoType must have been read first, or equals fails on null. Type 02 is kept as given.
	 * Types 03 and 04 are scaled by 31 and 365, so "2" becomes "62" and "3" becomes "1095".
	 * Non-numeric text throws NumberFormatException. Any other type leaves the value unchanged.
	 */
	private void setEmbargo(String sEmbargo)
	{
		if (m_sEmbargoType.equals("02"))
			m_sEmbargoValue = sEmbargo;
		else if (m_sEmbargoType.equals("03"))
			m_sEmbargoValue = (Integer.parseInt(sEmbargo)*31) + "";
		else if (m_sEmbargoType.equals("04"))
			m_sEmbargoValue = (Integer.parseInt(sEmbargo)*365) + "";
	}
	
	/**
	 * <code>characters</code> receive notification of characters data,
	 * must set the member field which holds the char data
	 *
	 * @param ch an array of characters
	 * @param start is the start position in the array
	 * @param end is the number of characters to read from the array.
	 * @throws SAXException exception from the handler
	 */
	public void characters(char[] ch, int start, int end)
		throws SAXException
	{
		// Set by getCurrentElementColumnType for an IDValue past the column limit. m_sIDValue then
		// stays null, so endElement stores nothing. The next startElement clears the flag.
		if (m_bSkipElement) return;
		// endElement sets m_sCurElement to the closed element, so text after a closing tag (such
		// as whitespace before the next start tag) is dropped here instead of being appended to
		// that element's field.
		if (m_sLastEnd != null && m_sLastEnd.equals(m_sCurElement)) return;
		String s = new String(ch, start, end);
		if (m_sCurElement.equals("From"))
			m_sSupplier = (m_sSupplier == null) ? s : m_sSupplier + s;
		else if (m_sCurElement.equals("SenderName")) 
			m_sSupplier = (m_sSupplier == null) ? s : m_sSupplier + s;
		else if (m_sCurElement.equals("OnlineServiceName"))
			m_sProvider = (m_sProvider == null) ? s : m_sProvider + s;
		else if (m_sCurElement.equals("SerialVersionIDType"))
			m_sSerialVersionIDType = s;
		else if (m_sCurElement.equals("IDTypeName"))
			m_sIDTypeName = (m_sIDTypeName == null) ? s : m_sIDTypeName + s;
		else if (m_sCurElement.equals("IDValue"))
			m_sIDValue = (m_sIDValue == null) ? s : m_sIDValue + s;
		else if (m_sCurElement.equals("TitleText"))
			m_sTitleText = (m_sTitleText == null) ? s : m_sTitleText + s;
		else if (m_sCurElement.equals("WebsiteLink"))
			m_sWebsiteLink = (m_sWebsiteLink == null) ? s : m_sWebsiteLink + s;
		else if (m_sCurElement.equals("JournalVolumeNumber"))
			buildHoldings(s);
		else if (m_sCurElement.equals("JournalIssueRole"))
			m_sJournalIssueRole = s;
		else if (m_sCurElement.equals("Date"))
			setDate(s);
		else if (m_sCurElement.equals("EmbargoValue"))
			setEmbargo(s);
		else if (m_sCurElement.equals("EmbargoType"))
			m_sEmbargoType = (m_sEmbargoType == null) ? s : m_sEmbargoType + s;
	}

	/**
	 * <code>ignorableWhitespace</code> receive notification of ignorable whitespace
	 * in element content
	 *
	 * @param ch an array of characters
	 * @param start is the start position in the array
	 * @param end is the number of characters to read from the array.
	 * @throws SAXException exception from the handler
	 */
	public void ignorableWhitespace(char[] ch, int start, int end)
		throws SAXException  
	{
	}

	/**
	 * <code>skippedEntity</code> receive notification of a skipped entity
	 *
	 * @param name the name of the skipped entity
	 * @throws SAXException exception from the handler
	 */
	public void skippedEntity(String name)
		throws SAXException  
	{
	}

	/**
	 * <code>fatalError</code> receive notification of a fatal XML parsing error
	 *
	 * @param e a parser exception
	 * @throws SAXParseException parsing error
	 */
	public void fatalError(SAXParseException e)
		throws SAXParseException 
	{
		throw e;
	}

	/**
	 * <code>error</code> receive notification of a recoverable XML parsing error
	 *
	 * @param e a parser exception
	 * @throws SAXParseException parsing error
	 */
	public void error(SAXParseException e)
			throws SAXParseException 
	{
		// throw up our hands if we get an error
		throw e;
	}

	/**
	 * <code>warning</code> receive notification of a warning
	 *
	 * @param e a parser exception
	 */
	public void warning(SAXParseException e)
	{
		System.err.println("Warning: " + e);
	}
}
