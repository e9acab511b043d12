/*
 * Builds holdings tables from a SAX parse, filling the ElectronicHoldingsDocument given to
 * setDocument, which must be set before parsing. startElement records the current element and
 * registers the output column it feeds. characters gathers text into per-record fields. endElement
 * turns those fields into rows of "column:value" strings, filed under the provider name in the
 * document's data map. At endDocument a shared column list is built, and every row is reordered
 * and padded with empty strings to line up with it.
 */
package com.taltalix.erm;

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

/**
* Handler for SOH docs while parsing.
*
*/
public class SOHHandler
	implements ContentHandler, ErrorHandler
{
	public final static String VERSION = "$Id: SOHHandler.java 17396 2008-02-18 19:45:56Z devuser $ $Rev$ $Date$";

	private Locator m_locator;
	/**
	 * Receives the supplier, the per-provider row lists, the columns and the metadata.
	 */
	private ElectronicHoldingsDocument m_doc;

	/**
	 * Set at each OnlinePackage end after that package's row is added, so the enclosing
	 * HoldingsRecord end adds no second row; cleared at that HoldingsRecord end.
	 */
	private boolean m_bOnlinePackage = false;
	/**
	 * Set by both start and end tags, so text after a closing tag is matched against the element
	 * just closed.
	 */
	private String m_sCurElement;

	private String m_sCurChars;
	/**
	 * Null after any start tag; characters drops text while this equals m_sCurElement, which is
	 * text after a closing tag and before the next opening one.
	 */
	private String m_sLastEnd;
	private String m_sSupplier;
	private String m_sProvider;
	/**
	 * The same list object stored in the document's data map, so rows added here appear in the
	 * document directly.
	 */
	private List m_vProvider;
	private String m_sSerialVersionIDType;
	/**
	 * Holds the IDTypeName text or the column chosen for an IDValue; endElement uses it as the key
	 * in m_mIDValueMap.
	 */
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

	private  IDValueColumns m_sIDValueColumns;

	/**
	 * Insertion-ordered set of column names seen in start tags across the whole document.
	 */
	private Set m_sColumnSet;
	/**
	 * Maps ID column names to their values for the current record; null between records.
	 */
	private Map m_mIDValueMap;

	/**
	 * True while inside an IDValue whose named type got no column because four are already in use;
	 * characters then ignores its text.
	 */
	private boolean m_bSkipElement;

	public void setDocument(final ElectronicHoldingsDocument doc)
	{
		m_doc = doc;
	}

	@Override
	public void setDocumentLocator(final Locator locator)
	{
		m_locator = locator;
	}

	@Override
	public void startDocument()
		throws SAXException
	{
		// Column tracking is recreated for each document; startElement needs it, so this must run
		// first.
		m_sColumnSet = new LinkedHashSet();
		m_sIDValueColumns = new IDValueColumns();
	}

	/**
	 * Builds the header: fixed columns in the order TITLE, ISSN, ISBN, EISSN, START_DATE,
	 * END_DATE, EMBARGO, URL, HOLDINGS, ALT_LOOKUP, each only if seen, then the ID columns in
	 * first-seen order. For example, with title, end date and one ID column X seen, the result is
	 * [TITLE, END_DATE, X].
	 */
	private Vector orderMetaData()
	{
		final Vector vMetaData = new Vector(m_sColumnSet.size());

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
			final String s = (String)iter.next();
			vMetaData.add(s);
		}

		return vMetaData;
	}

	/**
	 * Returns the text after the first colon, or null if there is none; "a:b:c" gives "b:c".
	 */
	private String getValue(String sEntry)
	{
		final int iColonLoc = sEntry.indexOf(":");

		if (iColonLoc == -1)
			return null;

		return sEntry.substring(iColonLoc + 1);
	}

	/**
	 * Returns the text before the first colon, or the whole entry if there is none.
	 */
	private String getColumn(String sEntry)
	{
		final int iColonLoc = sEntry.indexOf(":");

		if (iColonLoc == -1)
			return sEntry;

		return sEntry.substring(0, iColonLoc);
	}

	private String normalizeDate(final String sDate, final int iType)
	{
		return MatchEntryDate.getInstance().normalizeDate(sDate, iType);
	}

	/**
	 * Returns a new list that sorts entries by their column's position in CoverageColumn.VALUES,
	 * then by ID-column registration order. Entries matching no column are dropped and duplicates
	 * are kept.
	 */
	private List orderData(List vData)
	{
		final Vector vNewData = new Vector();

		for (int i = 0; i < CoverageColumn.VALUES.length; i++)
		{
			final CoverageColumn c = CoverageColumn.VALUES[i];
			final ListIterator iter = vData.listIterator();

			while (iter.hasNext())
			{
				final String sEntry = (String)iter.next();
				final String sColumn = getColumn(sEntry);

				if (sColumn.equals(c.getDisplay()))
					vNewData.add(sEntry);
			}
		}

		Iterator iter = m_sIDValueColumns.iterator();

		while (iter.hasNext())
		{
			final String s = (String)iter.next();
			final ListIterator iter2;

			iter2 = vData.listIterator();

			while (iter2.hasNext())
			{
				final String sEntry = (String)iter2.next();
				final String sColumn = getColumn(sEntry);

				if (sColumn.equals(s))
					vNewData.add(sEntry);
			}
		}

		return vNewData;
	}

	/**
	 * For each header position j, a row entry with the matching column is replaced by its bare
	 * value, with start and end dates passed to normalizeDate. Otherwise "" is inserted at j,
	 * shifting later entries right, and "" is appended past the row's end. For header [TITLE,
	 * END_DATE, URL] and row [title entry, URL entry], the trace gives ["T", "", "u"].
	 */
	private void normalizeData(Vector vMetaData)
	{
		final Map m_mData = m_doc.getData();
		final Set sKeySet = m_mData.keySet();
		Iterator iter = sKeySet.iterator();

		while (iter.hasNext())
		{
			final String sProvider = (String)iter.next();
			final Vector v = (Vector)m_mData.get(sProvider);

			for (int i = 0; i < v.size(); i++)
			{
				List vData = (Vector)v.get(i);

				vData = orderData(vData);
				// orderData returns a new list, so it must be put back into the provider's vector
				// before padding, or the map would keep the unordered row.
				v.set(i, vData);

				final ListIterator iter2 = vMetaData.listIterator();
				int j = 0;

				while (iter2.hasNext())
				{
					final String sColumnName = (String)iter2.next();

					if (vData.size() <= j)
					{
						vData.add(j, "");
						j++;

						continue;
					}

					final String sEntry = (String)vData.get(j);
					final String sColumn = getColumn(sEntry);
					String sName = getValue(sEntry);

					if (sColumn.equals(sColumnName))
					{
						if (sColumn.equalsIgnoreCase("startdate"))
							sName = normalizeDate(sName, 0);
						else if (sColumn.equalsIgnoreCase("enddate"))
							sName = normalizeDate(sName, 1);

						vData.set(j, (sName != null ? sName : ""));
					}
					else
						vData.add(j, "");

					j++;
				}
			}
		}
	}

	@Override
	public void endDocument()
		throws SAXException
	{
		// The header must exist before normalizeData, because rows are padded to match it.
		final Vector vMetaData = orderMetaData();

normalizeData(vMetaData);

		m_doc.setColumns(vMetaData);

		// The same vector serves as the document's columns and as its single metadata entry.
		final EHDMetaData m = new EHDMetaData("DEFAULT_META_DATA", vMetaData);
		final Map mMetaData = new HashMap();
		mMetaData.put("DEFAULT_META_DATA", m);

		m_doc.setMetaData(mMetaData);
	}

	@Override
	public void processingInstruction(String target, String data)
		throws SAXException
	{
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
		throws SAXException
	{
	}

	@Override
	public void endPrefixMapping(String prefix)
		throws SAXException
	{
	}

	@Override
	public void startElement(String namespaceURI, String localname, String rawName,
		Attributes atts)
		throws SAXException
	{
		m_sCurElement = rawName;
		m_sCurChars = "";
		m_sLastEnd = null;

		// A new identifier starts clean, so a type name or value from the previous identifier
		// cannot leak into it.
		if (m_sCurElement.equals("SerialVersionIDType"))
		{
			m_sIDValue = null;
			m_sIDTypeName = null;
		}

		// Columns are registered at the start tag, so a header column appears even if the
		// element's text is empty.
		final String sColumnName = getCurrentElementColumnType();

		if (sColumnName != null)
			m_sColumnSet.add(sColumnName);
	}

	/**
	 * Maps the current element to its output column and resets m_bSkipElement. For IDValue, no
	 * type code clears the name so nothing is stored, and code "01" without an IDTypeName goes to
	 * ALT_LOOKUP. A named type gets its own column up to four, after which it is skipped, and code
	 * "07" goes to ISSN. IDTypeName and JournalIssueRole text must come before IDValue and Date,
	 * because they are read here.
	 */
	private String getCurrentElementColumnType()
	{
		String sColumnName = null;
		m_bSkipElement = false;

		if (m_sCurElement.equals("TitleText"))
			sColumnName = CoverageColumn.TITLE.getDisplay();

		else if (m_sCurElement.equals("IDValue"))
		{
			if (m_sSerialVersionIDType == null)
				m_sIDTypeName = null;
			else if (m_sSerialVersionIDType.equals("01"))
			{
				if (m_sIDTypeName == null)
				{
					sColumnName = CoverageColumn.ALT_LOOKUP.getDisplay();
					m_sIDTypeName = sColumnName;
				}
				else if (m_sIDValueColumns.isDefined(m_sIDTypeName))
					sColumnName = m_sIDTypeName = m_sIDTypeName;
				else if (!m_sIDValueColumns.maxReached())
				{
					m_sIDValueColumns.addIDValueColumn(m_sIDTypeName);
					sColumnName = m_sIDTypeName;
				}
				else
				{
					m_bSkipElement = true;
					sColumnName = null;
				}
			}
			else if (m_sSerialVersionIDType.equals("07"))
			{
				sColumnName = CoverageColumn.ISSN.getDisplay();
				m_sIDTypeName = sColumnName;
			}
		}
		else if (m_sCurElement.equals("Date"))
		{
			if (m_sJournalIssueRole.equals("04"))
				sColumnName = CoverageColumn.START_DATE.getDisplay();
			else if (m_sJournalIssueRole.equals("05"))
				sColumnName = CoverageColumn.END_DATE.getDisplay();
		}
		else if (m_sCurElement.equals("EmbargoValue"))
			sColumnName = CoverageColumn.EMBARGO.getDisplay();

		else if (m_sCurElement.equals("WebsiteLink"))
			sColumnName = CoverageColumn.URL.getDisplay();

		else if (m_sCurElement.equals("JournalVolumeNumber"))
			sColumnName = CoverageColumn.HOLDINGS.getDisplay();

		return sColumnName;
	}

	/**
	 * Emits ID entries in HashMap order, then dates, title, holdings, URL and embargo, leaving out
	 * nulls. Rows therefore differ in length and order until normalizeData aligns them.
	 */
	private List buildRow()
	{
		final List vHoldingsRecord = new Vector();
final boolean b = false;

		if (m_mIDValueMap != null)
		{
			final Set keys = m_mIDValueMap.keySet();
			final Iterator iter = keys.iterator();

			while (iter.hasNext())
			{
				final String s = (String)iter.next();
				final String sValue = (String)m_mIDValueMap.get(s);

				vHoldingsRecord.add(s + ":" + sValue);
			}
		}

		if (m_sStartDate != null)
			vHoldingsRecord.add(CoverageColumn.START_DATE.getDisplay() + ":" + m_sStartDate);

		if (m_sEndDate != null)
			vHoldingsRecord.add(CoverageColumn.END_DATE.getDisplay() + ":" + m_sEndDate);

		if (m_sTitleText != null)
			vHoldingsRecord.add(CoverageColumn.TITLE.getDisplay() + ":" + m_sTitleText);

		if (m_sHoldings != null)
			vHoldingsRecord.add(CoverageColumn.HOLDINGS.getDisplay() + ":" + m_sHoldings);

		if (m_sWebsiteLink != null)
			vHoldingsRecord.add(CoverageColumn.URL.getDisplay() + ":" + m_sWebsiteLink);

		if (m_sEmbargoValue != null)
			vHoldingsRecord.add(CoverageColumn.EMBARGO.getDisplay() + ":" + m_sEmbargoValue);

		return vHoldingsRecord;
	}

	@Override
	public void endElement(String namespaceURI, String localname, String rawName)
		throws SAXException
	{
		m_sCurElement = rawName;
		m_sLastEnd = rawName;

		// Stored only when both the value and a column name are known; a later IDValue with the
		// same name overwrites the earlier one.
		if (m_sCurElement.equals("IDValue") && m_sIDValue != null && m_sIDTypeName != null)
		{
			if (m_mIDValueMap == null)
				m_mIDValueMap = new HashMap();

			m_mIDValueMap.put(m_sIDTypeName, m_sIDValue);
		}

		else if (m_sCurElement.equals("OnlinePackage"))
		{
			// m_vProvider persists across packages, so this only fails before the first
			// OnlineServiceName has closed.
			if (m_vProvider == null)
				throw new SAXException("Missing OnlineServiceName element.");

			m_vProvider.add(buildRow());

			m_bOnlinePackage = true;
			m_sStartDate = null;
			m_sEndDate = null;
			m_sWebsiteLink = null;
			m_sJournalIssueRole = null;
			m_sHoldings = null;
			m_sEmbargoValue = null;
			m_sEmbargoType = null;
			// Cleared so the next OnlineServiceName does not append to this name; title and ID
			// values are kept for further packages in the same record.
			m_sProvider = null;
			m_sIDValue = null;
			m_sSerialVersionIDType = null;
		}

		else if (m_sCurElement.equals("HoldingsRecord"))
		{
			// Adds a row only if the record held no OnlinePackage, then resets all per-record
			// state, including title and ID map.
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
			m_doc.setSupplier(m_sSupplier);

        else if (m_sCurElement.equals("SenderName"))
            m_doc.setSupplier(m_sSupplier);

		else if (m_sCurElement.equals("OnlineServiceName"))
			setProvider(m_sProvider);
	}

	/**
	 * Reuses the existing list for a repeated provider name, so rows from several packages with
	 * the same service name merge into one list.
	 */
	private void setProvider(final String sProvider)
	{
		m_vProvider = (Vector)m_doc.getData().get(sProvider);

		if (m_vProvider == null)
			m_vProvider = new Vector();

		m_doc.getData().put(sProvider, m_vProvider);
	}

	private void buildHoldings(String s)
	{
		// Joins volume texts with one space; "12" then "13" gives "12 13".
		m_sHoldings = (m_sHoldings == null ? s : m_sHoldings + " " + s);
	}

	private void setDate(final String sDate)
	{
		// Role "04" gives the start date (type 0) and role "05" the end date (type 1); other roles
		// ignore the text.
		if (m_sJournalIssueRole.equals("04"))
			m_sStartDate = MatchEntryDate.getInstance().normalizeDate(sDate, 0);
		else if (m_sJournalIssueRole.equals("05"))
			m_sEndDate = MatchEntryDate.getInstance().normalizeDate(sDate, 1);
	}

	// embargo is kept in days; month and year values are converted
	private void setEmbargo(final String sEmbargo)
	{
		// Type "03" with value "6" gives "186" and type "04" with "1" gives "365". An unlisted
		// type leaves the prior value unchanged, and non-numeric text makes parseInt throw
		// NumberFormatException.
		if (m_sEmbargoType.equals("02"))
			m_sEmbargoValue = sEmbargo;
		else if (m_sEmbargoType.equals("03"))
			m_sEmbargoValue = (Integer.parseInt(sEmbargo) * 31) + "";
		else if (m_sEmbargoType.equals("04"))
			m_sEmbargoValue = (Integer.parseInt(sEmbargo) * 365) + "";
	}

	/**
	 * The third argument is the character count the parser passes. Most fields append because one
	 * element's text can arrive in several chunks, while SerialVersionIDType and JournalIssueRole
	 * overwrite.
	 */
	@Override
	public void characters(char[] ch, int start, int end)
		throws SAXException
	{
		if (m_bSkipElement)
			return;

		if (m_sLastEnd != null && m_sLastEnd.equals(m_sCurElement))
			return;

		final String s = new String(ch, start, end);

		if (m_sCurElement.equals("From"))
			m_sSupplier = (m_sSupplier == null ? s : m_sSupplier + s);

        else if (m_sCurElement.equals("SenderName"))
            m_sSupplier = (m_sSupplier == null ? s : m_sSupplier + s);


        else if (m_sCurElement.equals("OnlineServiceName"))
			m_sProvider = (m_sProvider == null ? s : m_sProvider + s);

		else if (m_sCurElement.equals("SerialVersionIDType"))
			m_sSerialVersionIDType = s;

		else if (m_sCurElement.equals("IDTypeName"))
			m_sIDTypeName = (m_sIDTypeName == null ? s : m_sIDTypeName + s);

		else if (m_sCurElement.equals("IDValue"))
			m_sIDValue = (m_sIDValue == null ? s : m_sIDValue + s);

		else if (m_sCurElement.equals("TitleText"))
			m_sTitleText = (m_sTitleText == null ? s : m_sTitleText + s);

		else if (m_sCurElement.equals("WebsiteLink"))
			m_sWebsiteLink = (m_sWebsiteLink == null ? s : m_sWebsiteLink + s);

		else if (m_sCurElement.equals("JournalVolumeNumber"))
			buildHoldings(s);

		else if (m_sCurElement.equals("JournalIssueRole"))
			m_sJournalIssueRole = s;

		else if (m_sCurElement.equals("Date"))
			setDate(s);

		else if (m_sCurElement.equals("EmbargoValue"))
			setEmbargo(s);

		else if (m_sCurElement.equals("EmbargoType"))
			m_sEmbargoType = (m_sEmbargoType == null ? s : m_sEmbargoType + s);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int end)
		throws SAXException
	{
	}

	@Override
	public void skippedEntity(String name)
		throws SAXException
	{
	}

	@Override
	public void fatalError(SAXParseException e)
		throws SAXParseException
	{
		// Rethrowing stops the parse on any error, whereas warnings are only printed.
		throw e;
	}

	@Override
	public void error(SAXParseException e)
		throws SAXParseException
	{
		throw e;
	}

	@Override
	public void warning(SAXParseException e)
	{
		System.err.println("Warning: " + e);
	}

	/**
	 * Registry of named ID columns, capped at four and insertion-ordered, so the header and the
	 * rows list them in the same order.
	 */
	private class IDValueColumns
	{
		final static int im_nMaxIDValueColumns = 4;

		int im_nIDValueColumnCount = 0;
		private Set im_sColumns = new LinkedHashSet();

		boolean isDefined(String s)
		{
			return im_sColumns.contains(s);
		}

		boolean maxReached()
		{
			return im_nIDValueColumnCount == im_nMaxIDValueColumns;
		}

		boolean addIDValueColumn(String s)
		{
// Returns false for a duplicate or once the cap is hit, so the count always equals the set's size.
if (im_sColumns.contains(s))
return false;

			if (im_nIDValueColumnCount == im_nMaxIDValueColumns)
				return false;

			im_nIDValueColumnCount++;

			return im_sColumns.add(s);
		}

		Iterator iterator()
		{
			return im_sColumns.iterator();
		}
	}

}
