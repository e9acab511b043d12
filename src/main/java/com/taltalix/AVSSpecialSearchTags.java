/*
 * Collects search-tag entries for the record types passed in, each pairing a tag letter and two
 * labels with an AvsSearchParams object. The constructor fills the set only when AWS.isEnabled()
 * is true, adding fixed entries per record type. Callers must call iterator() first; until then
 * hasNext() returns false and next() returns null, since both walk the cursor that iterator()
 * stores.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class AVSSpecialSearchTags
{
	//AVS Invoice Keys
	public static final String AVS_INVOICE_VOUCHER_TAG = "o";
	public static final String AVS_INVOICE_VENDOR_CODE_TAG = "v";
	public static final String AVS_INVOICE_NUMBER_TAG = "n";
	public static final String AVS_INVOICE_TITLE_TAG = "m";
	public static final String AVS_INVOICE_ORDER_TAG = "a";

	/**
	 * A HashSet, so entries come back in no set order, not the order they were added.
	 */
	HashSet m_Elements = new HashSet();
	/**
	 * Shared cursor used by hasNext() and next(); it stays null until iterator() is called.
	 */
	Iterator m_Iterator = null;

	private static milstring m_String = milstring.getInstance();

	public AVSSpecialSearchTags(Vector recTypes)
	{
		// When this is false the set stays empty, so any iteration yields nothing.
		if (!AWS.isEnabled())
			return;

		initializeAVSParams(recTypes);
	}

	public Iterator iterator()
	{
		// Each call starts a new cursor at the beginning of the set, and hasNext() and next() then
		// use it.
		m_Iterator = m_Elements.iterator();
		return m_Iterator;
	}

	public boolean hasNext()
	{
		if ( m_Iterator != null )
		{
			return m_Iterator.hasNext();
		}
		return false;
	}

	public IndexTagModel.Entry next()
	{
		if ( m_Iterator != null )
		{
			// Calling next() past the end throws NoSuchElementException from the underlying
			// iterator instead of returning null.
			return (IndexTagModel.Entry)m_Iterator.next();
		}
		return null;
	}

	private void initializeAVSParams( Vector recTypes )
	{
		// Each element is compared to the RecordType constants by reference and other types are
		// skipped. For example, a vector of VENDOR and INVOICE adds five invoice entries, plus two
		// vendor entries if the vendor flag is on.
		for ( int i = 0; i < recTypes.size(); i++ )
		{
			if ( recTypes.elementAt( i ) == RecordType.VENDOR )
			{
				addVendorAVSParams();
			}
			else if ( recTypes.elementAt( i ) == RecordType.CONTACT )
			{
				addContactAVSParams();
			}
			else if ( recTypes.elementAt( i ) == RecordType.INVOICE )
			{
				addInvoiceAVSParams();
			}
		}
	}

	private void addVendorAVSParams()
	{
		// Only vendor entries depend on this extra flag; contact and invoice entries are added
		// whenever their type is listed.
		if (!eo.getEOBoolean("deploy_ndxavs", false)) return;

		AvsSearchParams avsSearchParams = new AvsSearchParams( "code", "-sortcode", "{vczz", "**}",
		                                                       RecordType.VENDOR, "c" );
		IndexTagModel.Entry entry = new IndexTagModel.Entry("c", m_String.getString( "VENDOR CODE" ), "VENDOR CODES" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );

		avsSearchParams = new AvsSearchParams( "desc", "-sortdesc", "vdzz", "**",
		                                                       RecordType.VENDOR, "t" );
		entry = new IndexTagModel.Entry("t", m_String.getString( "VENDOR NAME" ), "VENDOR NAMES" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );
	}

	private void addContactAVSParams()
	{
		AvsSearchParams avsSearchParams = new AvsSearchParams( "code", "-sortcode", "{tczz", "**}",
		                                                       RecordType.CONTACT, "c" );
		IndexTagModel.Entry entry = new IndexTagModel.Entry("c", m_String.getString( "CONTACT CODE" ), "CONTACT CODES" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );

		avsSearchParams = new AvsSearchParams( "desc", "-sortdesc", "tdzz", "**",
		                                                       RecordType.CONTACT, "t" );
		entry = new IndexTagModel.Entry("t", m_String.getString( "CONTACT NAME" ), "CONTACT NAMES" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );
	}

	private void addInvoiceAVSParams()
	{
		// Invoice labels are literal strings, not looked up through m_String. Each last argument
		// starts with the entry's own tag letter, so "nov" belongs to the number tag "n".
		AvsSearchParams avsSearchParams = new AvsSearchParams( "invnum", "", "", "**",
		                                                       RecordType.INVOICE, "nov" );
		IndexTagModel.Entry entry = new IndexTagModel.Entry( AVS_INVOICE_NUMBER_TAG, "INVOICE NUMBER", "INVOICE NUMBERS" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );

		avsSearchParams = new AvsSearchParams( "invvoucher", "", "", "**",
		                                                       RecordType.INVOICE, "onv" );
		entry = new IndexTagModel.Entry( AVS_INVOICE_VOUCHER_TAG, "VOUCHER", "VOUCHERS" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );

		avsSearchParams = new AvsSearchParams( "invvendor", "", "{", "**}",
		                                                       RecordType.INVOICE, "von" );
		entry = new IndexTagModel.Entry( AVS_INVOICE_VENDOR_CODE_TAG, "VENDOR CODE", "VENDOR CODES" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );

		avsSearchParams = new AvsSearchParams( "invtitle", "", "", "**",
		                                                       RecordType.INVOICE, "mnv" );
		entry = new IndexTagModel.Entry( AVS_INVOICE_TITLE_TAG, "TITLE", "TITLES" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );

		avsSearchParams = new AvsSearchParams( "invorder", "", "", "**",
		                                                       RecordType.INVOICE, "anv" );
		entry = new IndexTagModel.Entry( AVS_INVOICE_ORDER_TAG, "ORDER", "ORDERS" );
		entry.setAvsSearchParams( avsSearchParams );
		m_Elements.add( entry );
	}

}
