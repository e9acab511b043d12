/*
 * Builds an ElectronicHoldingsDocument from SAX events for a holdings XML file. As elements stream
 * in, each ServiceObject gets a provider key made from its VendorId and DatabaseId text. Each
 * ObjectDescription becomes one row of "column:value" strings, filed under that key in the
 * document's data map, and every column name seen is recorded both globally and in that provider's
 * EHDMetaData. At endDocument the column names are put in a fixed order, every row is padded and
 * aligned to that order, dates and embargoes are normalized, and the columns and metadata are
 * handed to the document. The handler keeps its parse state in fields, so one instance serves one
 * parse at a time, and setDocument must be called before parsing starts.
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
 * SAX handler that fills an {@link ElectronicHoldingsDocument} with the
 * columns and per-provider data of an electronic holdings file.
 */

public class EHDHandler implements ContentHandler, ErrorHandler {

	public static final String VERSION = "$Id: EHDHandler.java 20609 2008-04-30 23:35:22Z builder $ $Rev$ $Date$";

	private Locator m_locator;
	/**
	 * Target of all output; createNewServiceObject, endElement and endDocument dereference it, so
	 * it must be set before the parse begins.
	 */
	private ElectronicHoldingsDocument m_doc;
	/**
	 * m_sCurElement is reset to an empty string after every end tag, so text between tags matches
	 * no branch in characters; m_sLastElement names the last column written into the current row.
	 */
	private String m_sCurElement, m_sOtherDataName, m_sLastElement;
	private String m_sCurChars, m_sLastCol;
	/**
	 * Every column name seen anywhere in the document, kept in first-seen order.
	 */
	private Set m_sColumnSet;
	/**
	 * m_sCurProvider stays null until the first column of a ServiceObject needs it, and then keys
	 * both m_mMetaData and the document's data map.
	 */
	private String m_sCurProvider, m_sCurVendorID, m_sSupplier, m_sCurDatabaseID;
	/**
	 * m_vCurServiceObject is the row list for the current provider; m_vCurObjectDescription is the
	 * row being filled.
	 */
	private List m_vCurServiceObject, m_vCurObjectDescription;
	private Map m_mMetaData;
	
	public void setDocument(ElectronicHoldingsDocument doc) {
		m_doc = doc;
	}

	public void setDocumentLocator(Locator locator) {
		m_locator = locator;
	}

	public void startDocument() throws SAXException {
		// Insertion order matters: normalizeMetaData appends the leftover columns in exactly this
		// order.
		m_sColumnSet = new LinkedHashSet();
		m_mMetaData = new HashMap();
		m_sCurDatabaseID = null;
		m_sCurVendorID = null;
		m_sCurProvider = null;
		m_sSupplier = null;
	}

	/** Orders the collected columns: the provider first, then the known coverage
	 * columns in a fixed order, then any other columns in the order they were found.
	 * 
	 * @return A vector with all column names
	 */
	
	private Vector normalizeMetaData() {

		Vector vMetaData = new Vector(m_sColumnSet.size());
		String sColumn;
		
		// The provider column always comes first, matching the "Resource:" entry that
		// normalizeData inserts at index 0 of every row.
		vMetaData.add(CoverageColumn.PROVIDER.getDisplay());
		// Each known column is moved only if some element used it. Removing it from the set keeps
		// the trailing loop from adding it a second time. This mutates the set, so the method is
		// meant to run once per parse.
		if (m_sColumnSet.contains(CoverageColumn.TITLE.getDisplay())) {
			vMetaData.add(CoverageColumn.TITLE.getDisplay());
			m_sColumnSet.remove(CoverageColumn.TITLE.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ISSN.getDisplay())) {
			vMetaData.add(CoverageColumn.ISSN.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ISSN.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ISBN.getDisplay())) {
			vMetaData.add(CoverageColumn.ISBN.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ISBN.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.EISSN.getDisplay())) {
			vMetaData.add(CoverageColumn.EISSN.getDisplay());
			m_sColumnSet.remove(CoverageColumn.EISSN.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.START_DATE.getDisplay())) {
			vMetaData.add(CoverageColumn.START_DATE.getDisplay());
			m_sColumnSet.remove(CoverageColumn.START_DATE.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.END_DATE.getDisplay())) {
			vMetaData.add(CoverageColumn.END_DATE.getDisplay());
			m_sColumnSet.remove(CoverageColumn.END_DATE.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.EMBARGO.getDisplay())) {
			vMetaData.add(CoverageColumn.EMBARGO.getDisplay());
			m_sColumnSet.remove(CoverageColumn.EMBARGO.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.URL.getDisplay())) {
			vMetaData.add(CoverageColumn.URL.getDisplay());
			m_sColumnSet.remove(CoverageColumn.URL.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.PUBLIC_NOTE.getDisplay())) {
			vMetaData.add(CoverageColumn.PUBLIC_NOTE.getDisplay());
			m_sColumnSet.remove(CoverageColumn.PUBLIC_NOTE.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.HOLDINGS.getDisplay())) {
			vMetaData.add(CoverageColumn.HOLDINGS.getDisplay());
			m_sColumnSet.remove(CoverageColumn.HOLDINGS.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ALT_LOOKUP.getDisplay())) {
			vMetaData.add(CoverageColumn.ALT_LOOKUP.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ALT_LOOKUP.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION1.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_CAPTION1.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION1.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_START1.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_START1.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_START1.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_END1.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_END1.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_END1.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION2.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_CAPTION2.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION2.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_START2.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_START2.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_START2.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_END2.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_END2.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_END2.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION3.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_CAPTION3.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION3.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_START3.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_START3.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_START3.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_END3.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_END3.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_END3.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION4.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_CAPTION4.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION4.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_START4.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_START4.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_START4.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_END4.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_END4.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_END4.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION5.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_CAPTION5.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION5.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_START5.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_START5.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_START5.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_END5.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_END5.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_END5.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_CAPTION6.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_CAPTION6.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_CAPTION6.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_START6.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_START6.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_START6.getDisplay());
		}
		if (m_sColumnSet.contains(CoverageColumn.ENUM_END6.getDisplay())) {
			vMetaData.add(CoverageColumn.ENUM_END6.getDisplay());
			m_sColumnSet.remove(CoverageColumn.ENUM_END6.getDisplay());
		}
		
		// What remains are mostly names read from OtherDataName text, still in the order they
		// first appeared.
		for (Iterator iter = m_sColumnSet.iterator(); iter.hasNext();) {
			sColumn = (String) iter.next();
			vMetaData.add(sColumn);
		}
		
		return vMetaData;
	}
	
	private String getName(String sEntry) {
		
		int iColonLoc = sEntry.indexOf(":");
		
		if (iColonLoc == -1) return null;
		return sEntry.substring(iColonLoc+1);
	}
	private String getColumn(String sEntry) {
		
		int iColonLoc = sEntry.indexOf(":");
		
		if (iColonLoc == -1) return sEntry;
		return sEntry.substring(0, iColonLoc);
		
	}

	private String normalizeDate(String sDate, int iType) {
		
		// Passes 0 for the start-date column and 1 for the end-date column; the conversion itself
		// happens in MatchEntryDate.
		return MatchEntryDate.getInstance().normalizeDate(sDate, iType);
	}

	/**
	 * Turns "<number> <unit>" into a day count, counting a month as 30 days and a year as 365. For
	 * example, "6 Months" becomes "180" and "2 years" becomes "730". A first word that is not an
	 * integer makes Integer.parseInt throw NumberFormatException.
	 */
	private String normalizeEmbargo(String sEmbargoValue) {
		
		int nValue=0, nOffset=0;
		String sWorkingValue=sEmbargoValue.toLowerCase().trim();
		nOffset=sWorkingValue.indexOf(" ");
		// A single word comes back lowercased and trimmed but not converted. For example, "None "
		// becomes "none".
		if (nOffset==-1) return sWorkingValue;

		String sValue=sWorkingValue.substring(0,nOffset);
	
		// convert the embargo period to a number of days
		if (sWorkingValue.endsWith("days") || sWorkingValue.endsWith("day")) {
		    nValue=Integer.parseInt(sValue);
		} else if (sWorkingValue.endsWith("months") || sWorkingValue.endsWith("month")) {
		    nValue=Integer.parseInt(sValue)*30;
		} else if (sWorkingValue.endsWith("years") || sWorkingValue.endsWith("year")) {
		    nValue=Integer.parseInt(sValue)*365;
		}
		// An unknown unit leaves nValue at 0. For example, "3 weeks" becomes "0".
		return String.valueOf(nValue);
	}
	


	/**
	 * Rewrites every row in place so that position i holds the bare value for column i of
	 * vMetaData. It relies on each row's entries following the same relative order as the column
	 * list.
	 */
	private void normalizeData(Vector vMetaData) {
		
		// This is the document's own map, so changes to the row vectors below show up in the
		// document directly.
		Map m_mData = m_doc.getData();
		Set sKeySet = m_mData.keySet();
		int i;
		
		for (Iterator iter = sKeySet.iterator(); iter.hasNext(); ) {
			String sProvider = (String) iter.next();
			Vector v1 = (Vector) m_mData.get(sProvider);
			
			for (ListIterator iter2 = v1.listIterator(); iter2.hasNext(); ) {
				Vector vColumns = (Vector) iter2.next();
				String sE = "Resource:" + sProvider;
				// The provider entry sits at index 0, the position of the provider column.
				vColumns.insertElementAt(sE, 0);
				
				ListIterator iter3 = vMetaData.listIterator();
				  // Every inserted "" shifts the rest of the row right, keeping row index i
				  // aligned with column i. Example: columns [provider, Title, ISSN, Embargo] and
				  // row [provider, "Title:Foo", "Embargo:1 year"]. At i=1 the Title entry matches
				  // and becomes "Foo". At i=2 the ISSN column finds an Embargo entry, so "" is
				  // inserted. At i=3 the Embargo entry matches and becomes "365". The result is
				  // [provider, "Foo", "", "365"].
				  for (i=0; iter3.hasNext(); i++) {
				    String sColumnName = (String) iter3.next(); 
					// The row has run out of entries, so each remaining column gets an empty cell.
					if (vColumns.size() <= i) {
						// no matches for this column so just add an empty entry.
						vColumns.add(i, "");
					} else {
						String sEntry = (String) vColumns.get(i);
						String sColumn = getColumn(sEntry);
						String sName = getName(sEntry);
						
						if (sColumn.equals(sColumnName)) {
							// The names are compared case-insensitively against literal strings,
							// not against the CoverageColumn display names.
							if (sColumn.equalsIgnoreCase("startdate")) {
								sName = normalizeDate(sName, 0);
							} else if (sColumn.equalsIgnoreCase("enddate")) {
								sName = normalizeDate(sName, 1);
							} else if (sColumn.equalsIgnoreCase("embargo")) {
							  sName = normalizeEmbargo(sName);
							}
							// A missing value is stored as an empty string so every cell is a
							// String.
							vColumns.set(i, (sName != null ? sName : ""));
						} else {
							// The entry belongs to a later column, so a gap is inserted and the
							// entry is compared again at the next position.
							vColumns.add(i, "");
						}
					}
				}
			}
		}
		

		
	}
	

	
	/**
	 * The order matters. normalizeMetaData produces the column order that normalizeData aligns
	 * rows against, and both must finish before the document receives the columns and metadata.
	 */
	public void endDocument() throws SAXException {
		
		// clean up metadata
		Vector vMetaData = normalizeMetaData();
		normalizeData(vMetaData);
		m_doc.setColumns(vMetaData);
		m_doc.setMetaData(m_mMetaData);
	}

	public void processingInstruction(String target, String data) throws SAXException {
		
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	
	}

	public void endPrefixMapping(String prefix) throws SAXException {

	}

	/**
	 * Always puts a fresh EHDMetaData for the provider, replacing any earlier one. An existing row
	 * list is reused, so two ServiceObjects with the same key add their rows to one list.
	 */
	private void createNewServiceObject() {

		EHDMetaData metaData = new EHDMetaData(m_sCurProvider, null);
		m_mMetaData.put(m_sCurProvider,metaData);
		// check to see if we have a vector for the given provider.
		m_vCurServiceObject = (Vector) m_doc.getData().get(m_sCurProvider);

		if (m_vCurServiceObject == null) {
			m_vCurServiceObject = new Vector();
		}
		m_doc.getData().put(m_sCurProvider, m_vCurServiceObject);
	}
	
	/**
	 * Builds the key the first time a column needs it, as "vendor:database" or just "vendor". The
	 * VendorId and DatabaseId text must therefore come before the first column of the
	 * ServiceObject. A DatabaseId read later does not change a key already built.
	 */
	private String getCurrentProvider() {
		
		if (m_sCurProvider != null) {
			return m_sCurProvider;
		}
		
		if (m_sCurDatabaseID != null) {
			m_sCurProvider = m_sCurVendorID+":"+m_sCurDatabaseID;
		} else {
			m_sCurProvider = m_sCurVendorID;
		}

		// create a new service object, with its meta data and data.
		createNewServiceObject();	
		
		return m_sCurProvider;
	}
	
	
	public void startElement(String namespaceURI, String localname, String rawName, Attributes atts) throws SAXException {
		m_sCurElement = rawName;
		// Starting from an empty string lets characters append to column text with += without a
		// null check.
		m_sCurChars = "";
		if (m_sCurElement.equals("ObjectDescription")) {
			m_vCurObjectDescription = new Vector();
			// Clearing this lets the first column of a new row be recorded even if the previous
			// row ended with the same column.
			m_sLastElement = null;
		}
		if (m_sCurElement.equals("CASE")) {
			m_doc.setCASEFile(true);
		}

		// The IDs are cleared so that VendorId and DatabaseId text from this ServiceObject does
		// not append to the previous one's.
		if (m_sCurElement.equals("ServiceObject")) {
			m_sCurProvider = null;
			m_sCurVendorID = null;
			m_sCurDatabaseID = null;
			
		} else if (isElementColumnType(m_sCurElement) ){
			
			// Calling this may create the provider's metadata and row list as a side effect.
			String sProvider = getCurrentProvider();
			EHDMetaData metaData = (EHDMetaData) m_mMetaData.get(sProvider);
			if (metaData == null) {
				// this should not be happening.
				System.err.println("no meta data found for: " + sProvider);
				// When the metadata is missing, the column is recorded in neither the metadata nor
				// the global column set.
				return;
			}
			metaData.addData(m_sCurElement);
			m_sColumnSet.add(m_sCurElement);
		}
	}

	/** Returns false if the column type is not the display name of one of the following:
  * TITLE, ISSN, ISBN, EISSN, START_DATE, END_DATE, EMBARGO, URL, PUBLIC_NOTE, HOLDINGS, ALT_LOOKUP, ENUM_CAPTION1-6, ENUM_START1-6, ENUM_END1-6
  * @param sElement The name of the column to check.
  * @return false if the column name is not one of the above mentioned columns.
  */
	private boolean isElementColumnType(String sElement) {
		
		// The match is exact and case-sensitive against the display names.
		return (sElement.equals(CoverageColumn.TITLE.getDisplay()) 
				|| sElement.equals(CoverageColumn.ISSN.getDisplay())
				|| sElement.equals(CoverageColumn.ISBN.getDisplay())
				|| sElement.equals(CoverageColumn.EISSN.getDisplay())
				|| sElement.equals(CoverageColumn.START_DATE.getDisplay())
				|| sElement.equals(CoverageColumn.END_DATE.getDisplay())
				|| sElement.equals(CoverageColumn.EMBARGO.getDisplay())
				|| sElement.equals(CoverageColumn.URL.getDisplay())
				|| sElement.equals(CoverageColumn.PUBLIC_NOTE.getDisplay())
		        || sElement.equals(CoverageColumn.HOLDINGS.getDisplay())
		        || sElement.equals(CoverageColumn.ALT_LOOKUP.getDisplay())
		        || sElement.equals(CoverageColumn.ENUM_CAPTION1.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_CAPTION2.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_CAPTION3.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_CAPTION4.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_CAPTION5.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_CAPTION6.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_START1.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_START2.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_START3.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_START4.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_START5.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_START6.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_END1.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_END2.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_END3.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_END4.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_END5.getDisplay())
				|| sElement.equals(CoverageColumn.ENUM_END6.getDisplay()));
	}

	public void endElement(String namespaceURI, String localname, String rawName) throws SAXException {
		
		m_sCurElement = rawName;
		
		if (m_sCurElement.equals("ObjectDescription")) {
			// The row is added by reference, so normalizeData later edits this same Vector.
			m_vCurServiceObject.add(m_vCurObjectDescription);
		} else if (m_sCurElement.equals("OtherDataValue")) {
			m_sColumnSet.add(m_sOtherDataName);
			// The entry uses the name and value collected from the preceding OtherDataName and
			// OtherDataValue elements.
			String sString = m_sOtherDataName + ":" + m_sCurChars;
			m_vCurObjectDescription.add(sString);
			
			m_sCurChars = null;
			m_sOtherDataName = null;
			// Setting this breaks a run of repeated columns, so the next column is recorded even
			// if it matches the one before the OtherDataValue.
			m_sLastElement = m_sCurElement;
		} else if (m_sCurElement.equals("OtherDataName")) {
			// This can be the first point where the provider key is built, if a ServiceObject's
			// row starts with other data.
			String sProvider = getCurrentProvider();
			EHDMetaData metaData = (EHDMetaData) m_mMetaData.get(sProvider);
			if (metaData == null) {
				// this should not be happening.
				System.err.println("no meta data found for: " + sProvider);
				m_sCurElement = "";
				return;
			}
			metaData.addData(m_sOtherDataName);
			m_sLastElement = m_sCurElement;
		} else if (m_sCurElement.equals("Supplier")) {
			// m_sSupplier is cleared only in startDocument, so the text of multiple Supplier
			// elements is concatenated, and each end tag passes the running total.
			m_doc.setSupplier(m_sSupplier);
		} else if (isElementColumnType(m_sCurElement) && !m_sCurElement.equals(m_sLastElement)){
		    String sString = m_sCurElement + ":" + m_sCurChars;
		    m_vCurObjectDescription.add(sString);
			m_sCurChars = null;
			m_sLastElement = m_sCurElement;
		}
		// Text after this end tag and before the next start tag is ignored by characters.
		m_sCurElement = "";
	}

	/**
	 * SAX may split one text node across several calls, so each branch appends. The third
	 * parameter is the SAX length, not an end index.
	 */
	public void characters(char[] ch, int start, int end) throws SAXException {				
		String s = new String(ch, start, end);
		
		if (m_sCurElement.equals("Supplier")) {
			if (m_sSupplier == null) {
				m_sSupplier = s;
			} else {
				m_sSupplier = m_sSupplier + s;
			}
		} else
		if (m_sCurElement.equals("VendorId")) {
			if (m_sCurVendorID == null) {
				m_sCurVendorID = s;
			} else {
				m_sCurVendorID = m_sCurVendorID + s;
			}
		} else
		if (m_sCurElement.equals("DatabaseId")) {
			if (m_sCurDatabaseID == null) {
				m_sCurDatabaseID = s;
			} else {
				m_sCurDatabaseID = m_sCurDatabaseID + s;
			}

		} else if (m_sCurElement.equals("OtherDataName")) {
			if (m_sOtherDataName == null) {
				m_sOtherDataName = s;
			} else {
				m_sOtherDataName = m_sOtherDataName + s;
			}
		} else if (m_sCurElement.equals("OtherDataValue")) {
			if (m_sCurChars == null) {
				m_sCurChars = s;
			} else {
				m_sCurChars += s;
			}
		} else if (isElementColumnType(m_sCurElement)) {
			// This relies on startElement having set the buffer to an empty string.
			m_sCurChars += s;
		}

		
	}

	public void ignorableWhitespace(char[] ch, int start, int end) throws SAXException {
	
	}

	public void skippedEntity(String name) throws SAXException {
	
	}
	/**
	 * A non-recoverable error 
	 */		
	public void fatalError(SAXParseException e) throws SAXParseException {
		// Rethrowing stops the parse.
		throw e;
	}
	/**
	 * A recoverable error
	 */	
	public void error(SAXParseException e) throws SAXParseException {
		// Recoverable errors are rethrown too, so they also stop the parse.
		throw e;
	}
	/**
	 * A possibly harmless problem.
	 */		
	public void warning(SAXParseException e) {
		// Warnings are only printed, and the parse continues.
		System.err.println("Warning: " + e);
	}
	
	

}
