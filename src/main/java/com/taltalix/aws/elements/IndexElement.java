package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps one index element of a slice together with its record children. Subclasses differ only in
 * the name getType returns; create picks the subclass from the tag name.
 */
public class IndexElement implements Serializable {
	private static final long serialVersionUID = 1L;

    public static final String UNDEFINED = "undefined";
    /**
	 * The index is the default index
	 */
	public static final String DEFAULT = "default";
	public static final String FIX = "fix";
	public static final String RECORD = "record";
	public static final String ITYPE = "itype";



    public String getRule() {
		return m_sRule;
	}

	public boolean isLiteral() {
		return m_bLiteral;
	}

	public boolean isStore() {
		return m_bStore;
	}

	public String getPrepend() {
		return m_sPrepend;
	}

	public String getSource() {
		return m_sSource;
	}

	public Slice getSlice() {
		return m_oSlice;
	}

	/**
	 * This value is overridden by the subclass.
	 * @return The name of the index type
	 */
	public String getType() {
		return UNDEFINED;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Rule=" + getRule());
		sb.append(", Literal=" + isLiteral());
		sb.append(", Store=" + isStore());
		if( getPrepend()!=null )
			sb.append(", Prepend=" + getPrepend());
		sb.append(", Records=" + getRecordElements());

		return sb.toString();
	}

	/**
	 * @return A list of the <record> sub-elements belonging to this index, as objects
	 * of type Record.
	 */
	public List<Record> getRecordElements() {
		return m_lRecordElements;
	}

	public String getId() {
		// Example: slice "title" with tag "fixindex" gives "title fixindex".
		return getSlice().getName() + " " + m_oElem.getTagName();
	}

	/**
	 * Add a new record of type sType
	 * @param sType The name of the index type to add.
	 */
	public Change newRecord(String sType) {
		// Created in this index's own document so it can be appended below.
		Element element = m_oElem.getOwnerDocument().createElement( RECORD );
		element.setAttribute("type", sType );
		// Keeps the record list and the DOM in step: the wrapper goes into the list, the element
		// into the tree.
		addRecordNode(element);
		m_oElem.appendChild(element);
		// This Change carries no element.
		return new Change( null, Change.ADD, "record type " + sType + 
				" for slice " + m_oSlice.getName() ); 
	}

	public Change removeRecord(String sSlice, String sRecordType) {
		Iterator<Record> iter = m_lRecordElements.iterator();
		while( iter.hasNext() ) {
			Record oRecordElement = iter.next();
			// Only the first record of that type is removed. Returning right after list.remove
			// means the iterator is never advanced over the modified list, which would throw
			// ConcurrentModificationException.
			if( oRecordElement.getType().equals( sRecordType ) ) {
				m_lRecordElements.remove(oRecordElement);
				oRecordElement.delete();
			    return new Change( m_oElem, Change.REMOVE, " ReordType:"
			    		+ sRecordType  + " for slice " + sSlice );
			}
		}

		// null when no record has the given type.
		return null;
	}

	/**
	 * @param b The new literal setting for the index element.
	 */
	public Change updateLiteral(boolean b) {
		m_bLiteral = b;
		m_oElem.setAttribute( "literal", b?"true":"false" );
		// The reported old value is always !b, whatever the setting was before the call.
		return Change.getAttributeChange(m_oElem, getId(), "literal", 
				String.valueOf(!b), String.valueOf(b) );
	}
	
	/**
	 * @param b The new store setting for the index element.
	 */
	public Change updateStore(boolean b) {
		m_bStore = b;
		m_oElem.setAttribute( "store", b?"true":"false" );
		return Change.getAttributeChange(m_oElem, getId(), "store", 
				String.valueOf(!b), String.valueOf(b) );
	}
	
	/**
	 * Update the rule element of this index
	 * @param sRule The new rule value
	 * @return A Change object describing the change
	 */
	public Change updateRule(String sRule) {
		m_oElem.setAttribute( "rule", sRule );

		// Built before m_sRule is reassigned so the description carries the previous rule.
		Change oChange = Change.getAttributeChange(m_oElem, getId(), "rule", m_sRule, sRule );
		m_sRule = sRule;
		return oChange;
	}
	
	/**
	 * Update the prepend element of this index
	 * @param sPrepend The new prepend value
	 * @return A Change object describing the change
	 */
	public Change updatePrepend(String sPrepend)
	{
		m_oElem.setAttribute( "prepend", sPrepend );

		Change oChange = Change.getAttributeChange(m_oElem, getId(), "prepend", m_sPrepend, sPrepend );
		m_sPrepend = sPrepend;
		return oChange;
	}

	public static IndexElement create(Slice oSlice, Element elem)
	{
		// recordindex maps to RECORD, index to DEFAULT, fixindex to FIX, iindex to ITYPE; any
		// other tag gives null.
		if (elem.getTagName().equals("recordindex"))
			return new RecordIndexElement(oSlice, elem);
		else if (elem.getTagName().equals("index"))
			return new DefaultIndexElement(oSlice, elem);
		else if (elem.getTagName().equals("fixindex"))
			return new FixIndexElement(oSlice, elem);
		else if (elem.getTagName().equals("iindex"))
			return new IIndexElement(oSlice, elem);
		return null;
	}

	
	// Sub-types for the RecordIndex type
	public static class RecordIndexElement extends IndexElement {
		private static final long serialVersionUID = 1L;

		private RecordIndexElement(Slice oSlice, Element elem)
		{
			super( oSlice, elem );
		}
		public String getType() {
			return RECORD;
		}
	}
	// Sub-types for the iindex type
	public static class IIndexElement extends IndexElement {
		private static final long serialVersionUID = 1L;

		private IIndexElement(Slice oSlice, Element elem)
		{
			super( oSlice, elem );
		}
		public String getType() {
			return ITYPE;
		}
	}
	// Sub-types for the fixindex type
	public static class FixIndexElement extends IndexElement {
		private static final long serialVersionUID = 1L;

		private FixIndexElement(Slice oSlice, Element elem)
		{
			super( oSlice, elem );
		}
		public String getType() {
			return FIX;
		}
	}

	
	// Sub-type for the index type
	public static class DefaultIndexElement extends IndexElement {
		private static final long serialVersionUID = 1L;

		private DefaultIndexElement(Slice oSlice, Element elem)
		{
			super( oSlice, elem );
		}
		public String getType() {
			return DEFAULT;
		}
	}

	
	/*------------------------------------------------
	 * Private members
	 */	
	private Slice m_oSlice;
	private Element m_oElem;
	private String m_sRule;
	private boolean m_bLiteral;
	private boolean m_bStore;
	private String m_sPrepend;
	private boolean m_bEnabled;
	private String m_sSource;

	protected List<Record> m_lRecordElements = new ArrayList<Record>();

	protected IndexElement(Slice oSlice, Element elem) {
		m_oSlice = oSlice;
		m_oElem = elem;
		m_sRule = elem.getAttribute("rule");
		// True only when the attribute is exactly "true"; an absent attribute means false.
		m_bLiteral = "true".equals( elem.getAttribute("literal") );
		m_bStore = "true".equals( elem.getAttribute("store") );
		m_sSource = elem.getAttribute("source");
		// Absent attributes read as "", not null.
		m_sPrepend = elem.getAttribute("prepend");
		m_bEnabled = AWSConfig.isEnabled(elem);

		// Also picks up <record> elements nested deeper than direct children.
		NodeList oRecords = elem.getElementsByTagName("record");
		for( int i = 0; i< oRecords.getLength(); i++ ) {
			Node oNode = oRecords.item(i);
			if( oNode instanceof Element ) {
				Element oRecord = (Element)oNode;
				addRecordNode(oRecord);
			}
		}
	}

	/**
	 * Wraps the element and adds it to the list only; the DOM is not touched here.
	 */
	protected Record addRecordNode(Element oRecord) {
		Record record = Record.create(oRecord);
		m_lRecordElements.add(record);
		return record;
	}
}
