package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The routing information for a routing list, parsed from the routing
 * fields of a CheckinRecord.  The routees (JAs or patrons) are kept in
 * one list per copy, and a Map caches them by identifier.
 *
 * @see CheckinRecord
 */
public class routrec
{
	/**
	 * A checkin record from which this routing information is based on.
	 */
	private CheckinRecord m_Checkin;
	
	/**
	 * A list of the list of records (JAs or patrons) by copies.  An
	 * array with index from [0 - ...].
	 */
	private List[] m_laRecords;
	
	/**
	 * Holds the information about one routee on the list.
	 */
	private static class routins
	{
		// pieces of info about an item in list
		private String im_sInitials;
		private String im_sPriority;
		private String im_sAddress;
		
		/**
		 * Construct the object for subsequent usage.  Called from
		 * <code>parseRoutInfo</code> and <code>insertRoutee</code>.
		 */
		private routins(String initials, String priority, String address)
		{
			im_sInitials = initials;
			im_sPriority = priority;
			im_sAddress  = address;
		}
		
		/**
		 * The key used for m_Cache and for lookups by id. In patron routing it is the address (the
		 * patron record number); otherwise it is the initials.
		 */
		public String getIdentifier()
		{
			if( m_bPatronRouting )
			{
				return im_sAddress;
			}
			else
			{
				return im_sInitials;
			}
		}
		
		/**
		 * Return the record number.
		 */
		public int getAddress()
		{
			// An address that is not a number gives 0 instead of an exception.
			int nAddr = 0;
			
			try
			{
				nAddr = Integer.parseInt( im_sAddress );
			}
			catch( NumberFormatException e )
			{
				System.out.println( "NumberFormatException: routrec.routins 1" );
			}
			
			return( nAddr );
		}
		
		/**
		 * Return the item's priority in list.
		 */
		public int getPriority()
		{
			// A priority that is not a number gives 0, which sorts it below every positive
			// priority.
			int nPriority = 0;
			
			try
			{
				nPriority = Integer.parseInt( im_sPriority );
			}
			catch( NumberFormatException e )
			{
				System.out.println( "NumberFormatException: routrec.routins 2" );
			}
			
			return( nPriority );
		}
		
		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			buf.append( im_sInitials ).append( ' ' );
			buf.append( im_sPriority ).append( ' ' );
			buf.append( im_sAddress );
			return( buf.toString() );
		}
		
		/**
		 * Builds one routee's part of a routing field, e.g. initials "JS", address "12", priority
		 * "3" give "|iJS|a12|p3". In patron routing |i already carries the record number, so |a is
		 * left empty: "|i1234|a|p3".
		 */
		public String toSubfieldsStr()
		{
			StringBuffer buf = new StringBuffer();
			buf.append( '|' ).append( 'i' );
			
			buf.append( getIdentifier() );
			
			buf.append( '|' ).append( 'a' );
			if( !m_bPatronRouting )
			{
				buf.append( im_sAddress );
			}
			buf.append( '|' ).append( 'p' );
			buf.append( im_sPriority );
			return( buf.toString() );
		}
	}
	
	/**
	 * The routees keyed by their identifier.
	 */
	private Map m_Cache;
	
	/**
	 * Static, so it is shared by every routrec and every routins. Each constructor overwrites it
	 * from RoutInfo, so all instances follow the most recent construction.
	 */
	private static boolean m_bPatronRouting;
	
	/**
	 * Contruct this object by parsing information initially taken from a
	 * CheckinRecord.
	 *
	 * @param crec the CheckinRecord object from which all information will
	 *        be derived.
	 */
	public routrec( CheckinRecord crec )
	{
		// Must be set before parseRoutInfo, because parsing and routins both read it.
		m_bPatronRouting = RoutInfo.isPatronRouting();
		
		m_Checkin = crec;    // pointer to orig record
		m_Cache = new Hashtable();
		
		parseRoutInfo();
	}
	
	/**
	 * Will attempt to retrieve the patron name based on a record number.
	 * This method is only used for patron routing.
	 */
	private String getPatronName( String record )
	{
		int recnum=0;
		String name;
		PatronRecord rec;
		
		if( record == null )
		{
			return( null );
		}
		
		try
		{
			// A string that is not a number leaves recnum at 0, so patron record 0 is requested.
			recnum = Integer.parseInt( record );
		}
		catch ( NumberFormatException e )
		{
			System.out.println( "ROUTREC: getPatronName: NumberFormatException" );
		}
		
		RecordID id = new RecordID( RecordType.PATRON, recnum );
		if( id == null )
		{
			System.out.println( "ROUTREC: got null recordID error" );
			return( null );
		}
		
		rec = (PatronRecord )WorkRec.getRecord( this, id, WorkRec.Op.READ );
		if( rec == null )
		{
			System.out.println( "ROUTREC: error retrieving patron record" );
			return( null );
		}
		
		// The record is loaded before its name is read.
		rec.load();
		name = rec.getName();
		
		return( name );
	}
	
	/**
	 * Update the RJL record associated with this routing list.  The
	 * action is either "add" or "del"; it adds or removes the routing
	 * link to this checkin record.
	 */
	public void updateWorkrec(RJLFile model, String sOpStr, int nCopy)
	{
		// The record id string is both the |r value written on "add" and the value matched against
		// |r on "del".
		String sRecnum = m_Checkin.getRecordID().toString();
		if( sOpStr.equals( "add" ) )
		{
			StringBuffer fldBuf = new StringBuffer();
			// For copy 2 the field reads "|r<recnum>|t<journal>|s0|c2".
			fldBuf.append( '|' ).append( 'r' ).append( sRecnum ); // record number
			fldBuf.append( '|' ).append( 't' ).append( milstdprotocol.getJourname( sRecnum ) );
			fldBuf.append( '|' ).append( 's' ).append( '0' );
			fldBuf.append( '|' ).append( 'c' ).append( nCopy );
			model.addRoutLink("z", "127", "001  "+fldBuf.toString(), true );
		}
		else if( sOpStr.equals("del") )
		{
			List links = model.getRoutLinks();
			for( int i=0, cnt = links.size(); i<cnt; ++i )
			{
				VarField fld = (VarField)links.get( i );
				Subfield sfld = FieldUtils.getSubfield( fld, 'r' );
				if (sRecnum.equals(sfld.getContent()))
				{
					model.removeRoutLink( fld );
				}
			}
		}
	}
	
	/**
	 * Attempt to insert the RJLFile at the specified position regardless
	 * of priority.
	 */
	public boolean insertRouteeByPosition( RJLFile person, int nPos,
		int nCopy )
	{
		return( insertRoutee( person, nPos, nCopy, false ) );
	}
	
	/**
	 * Attempt to insert the RJLFile before the first routee on the list
	 * with a lower priority.
	 */
	public boolean insertRouteeByPriority( RJLFile person, int nCopy )
	{
		return( insertRoutee( person, 0, nCopy, true ) );
	}
	
	/**
	 * Implementation of a public api.  The RJLFile is positioned by
	 * priority in the list if any, else by specified position.
	 */
	private boolean insertRoutee( RJLFile person, int nPos,
		int nCopy, boolean bInsertByPriority )
	{
		// Copies are numbered from 1. A copy beyond the array re-parses the checkin record, which
		// resizes the array to its current copy count.
		int num_copies = m_laRecords.length;
		if( nCopy > num_copies )
		{
			parseRoutInfo();
		}
		
		List l = m_laRecords[nCopy-1];
		
		if( l == null )
		{
			l = m_laRecords[nCopy-1] = new Vector();
		}
		
		String sPriority = person.getPriority();
		// The priority must be numeric; otherwise NumberFormatException is thrown before the list
		// is changed.
		int nPriority = Integer.parseInt( sPriority );
		
		// A position past the end appends.
		if( nPos > l.size() )
		{
			nPos = l.size();
		}
		
		if( bInsertByPriority )
		{
			// The list is kept in descending priority. The new routee goes before the first one
			// with a lower priority and after any with an equal one. For priorities 5,3,1 and a
			// new 3, the loop stops at i=2, so the list becomes 5,3,3,1.
			int i = 0;
			for( int cnt=l.size(); i<cnt; ++i )
			{
				routins ri = (routins)l.get( i );
				if( ri.getPriority() < nPriority ) break;
			}
			nPos = i+1;
		}
		else
		{
			// Turns the 0-based position into the 1-based form the priority branch produces, so
			// both paths share l.add(nPos-1).
			nPos++;
		}
		
		String sInitials = person.getInitials();
		routins temp = new routins( sInitials, sPriority, person.getAddr() );
		l.add(nPos-1, temp);
		// On this path the entry stays in the list but is neither cached nor written to the
		// checkin record.
		if( temp.getIdentifier() == null )
		{
			Exception e = new Exception();
			System.out.println( "========" );
			System.out.println( "routins: "+temp );
			System.out.println( "rjlfile: "+person.getInitials() + ", "+person.getAddr() );
			System.out.println( "=======" );
			e.printStackTrace();
			return( false );
		}
		m_Cache.put( temp.getIdentifier(), temp );
		// Writes every copy's list back to the routing fields of the checkin record.
		updateCheckin();
		
		return( true );
	}
	
	/**
	 * Returns true when no copy holds a routee with this identifier. Every copy is searched.
	 */
	public boolean noDuplicate( String id, int nCopy )
	{
		int len = m_laRecords.length;
		List l;
		routins ri;
		Iterator iter;
		
		String routee_id;
		
		for( int i=0; i<len; ++i )
		{
			if( (l=m_laRecords[i]) == null )
			{
				continue;
			}
			iter = l.iterator();
			while( iter.hasNext() )
			{
				ri = (routins)iter.next();
				if( ri == null ) { continue; }
				routee_id = ri.getIdentifier();
				if( routee_id.equals( id ) )
				{
					return( false );
				}
			}
		}
		return( true );
	}
	
	/**
	 * Attempts to remove the routee identified by this unique string
	 * from any copy.  Returns the RecordID if it was found.
	 * This just loops around and invokes the other <code>removeRoutee</code>.
	 *
	 * @see #removeRoutee(String,int)
	 */
	public RecordID removeRoutee( String id )
	{
		RecordID foundID = null;
		RecordID recid;
		
		int len = m_laRecords.length;
		
		// Stops at the first copy, counting from 1, that holds the routee.
		for( int nCopy=1; nCopy<=len; ++nCopy )
		{
			if( (recid = removeRoutee( id, nCopy )) != null )
			{
				foundID = recid;
				break;
			}
		}
		
		return( foundID );
	}
	
	/**
	 * Attempts to remove the routee identified by this unique string
	 * corresponding to copy number.  Returns the RecordID if it was found.
	 */
	public RecordID removeRoutee( String id, int nCopy )
	{
		RecordID rec_id = null;
		
		List l = m_laRecords[nCopy-1];
		int nAddr;
		
		if( l != null )
		{
			int cnt = l.size();
			for( int i=0; i<cnt; ++i )
			{
				routins ri = (routins)l.get( i );
				if( ri.getIdentifier().equals( id ) )
				{
					// The address is read before the entry is removed, so the RecordID can still
					// be built.
					nAddr = ri.getAddress();
					rec_id = routeeIDToRecordID( id, nAddr );
					l.remove( i );
					m_Cache.remove( id );
					updateCheckin();
					return( rec_id );
				}
			}
		}
		
		return( rec_id );
	}
	
	/**
	 * Each identifier is resolved through m_Cache. Identifiers missing from it are left out.
	 */
	public RecordID[] getRoutedPatronIDs()
	{
		Vector v = new Vector();
		
		int len = m_laRecords.length;
		List l;
		RecordID id;
		routins ri;
		Iterator iter;
		
		for( int i=0; i<len; ++i )
		{
			if( (l=m_laRecords[i]) == null )
			{
				continue;
			}
			iter = l.iterator();
			while( iter.hasNext() )
			{
				ri = (routins)iter.next();
				id = routeeIDToRecordID( ri.getIdentifier() );
				if( id != null )
				{
					v.add( id );
				}
			}
		}
		
		RecordID[] ids = new RecordID[ v.size() ];
		v.copyInto( ids );
		
		return( ids );
	}
	
	/**
	 * Counts distinct identifiers, so a routee on several copies counts once.
	 */
	public int getRouteeCount()
	{
		return( m_Cache.size() );
	}
	
	/**
	 * Return the checkin record on which this routing is based.
	 */
	public CheckinRecord getRecord()
	{
		return( m_Checkin );
	}
	
	/**
	 * Return, per copy, a list of the identifiers of all the routees
	 * for printing or display.
	 */
	public Vector getRouteeIdentifiers()
	{
		// One string per copy, e.g. "Copy1|JS,AB," with a trailing comma. A copy without a list
		// gives "Copy2|".
		Vector v = new Vector();
		StringBuffer buf = new StringBuffer();
		List l;
		
		if( m_laRecords != null )
		{
			int len = m_laRecords.length;
			for( int i=0; i<len; ++i )
			{
				buf.setLength( 0 );
				buf.append( "Copy" ).append( String.valueOf( i+1 ) );
				buf.append( '|' );
				if( (l=m_laRecords[i]) != null )
				{
					Iterator iter = l.iterator();
					while( iter.hasNext() )
					{
						buf.append( ((routins)iter.next()).getIdentifier() );
						buf.append( ',' );
					}
				}
				v.add( buf.toString() );
			}
		}
		
		return( v );
	}
	
	/**
	 * Rebuilds the per-copy lists from the routing fields. m_Cache is not cleared here; entries
	 * are only added or replaced by identifier.
	 */
	public void parseRoutInfo()
	{
		int nCopies = m_Checkin.getCopies();
		m_laRecords = new Vector[ nCopies ];
		
		List flds = FieldUtils.getVarFields( m_Checkin, CheckinRecord.ROUTING_SPEC );
		
		Iterator iter = flds.iterator();
		VarField fld;
		String content;
		Subfield copies;
		
		int num_ins;
		int num;
		
		SubfieldSelector initSel, prioSel, addrSel;
		String sInitials, sPriority, sAddress;
		
		routins tempInitials;
		String sPatronName;
		
		while( iter.hasNext() )
		{
			fld = (VarField)iter.next();
			
			// Each field holds one |c subfield plus an |i, |p, |a triple per routee, so 7
			// subfields give 2 routees.
			num_ins = (FieldUtils.getSubfieldCount( fld ) - 1 )/3;
			
			copies = FieldUtils.getSubfield( fld, 'c' );
			content = copies.getContent();
			// Right-to-left layouts can leave U+200F marks in the copy number, and
			// Integer.parseInt would reject them.
			if( !computil.getDefaultComponentOrientation().isLeftToRight() )
			{
				content = content.replace( "\u200f", "" );
			}
			num = Integer.parseInt( content );
			
			// A copy number above the copy count ends parsing of all remaining fields.
			if( num > nCopies ) { break; }
			
			// A later field for the same copy replaces the earlier list.
			m_laRecords[ num-1 ] = new Vector();
			
			initSel = new SubfieldSelector( 'i' );
			prioSel = new SubfieldSelector( 'p' );
			addrSel = new SubfieldSelector( 'a' );
			
			initSel.setField( fld );
			prioSel.setField( fld );
			addrSel.setField( fld );
			
			for( int j=0; j<num_ins; ++j )
			{
				tempInitials = null;
				
				sInitials = ( (Subfield)initSel.next() ).getContent();
				sPriority = ( (Subfield)prioSel.next() ).getContent();
				sAddress = ( (Subfield)addrSel.next() ).getContent();
				// Here |i holds the patron record number. It becomes the address, and the patron
				// name takes the initials slot. A patron whose record can't be read is dropped.
				if( m_bPatronRouting )
				{
					sPatronName = getPatronName( sInitials );
					if( sPatronName != null )
					{
						tempInitials = new routins( sPatronName, sPriority, sInitials );
					}
				}
				else
				{
					tempInitials = new routins( sInitials, sPriority, sAddress );
				}
				if( tempInitials != null )
				{
					m_Cache.put( tempInitials.getIdentifier(), tempInitials );
					m_laRecords[ num-1 ].add( tempInitials );
				}
			}
		}
	}
		
	/**
	 * Return the var field in this <code>List</code> corresponding to
	 * variable <code>nCopy</code>.  There is only one information field
	 * for one copy.
	 */
	private VarField getCurrVarFld( List l, int nCopy )
	{
		// Returns the first field whose |c equals nCopy, or null. Fields without |c are passed
		// over.
		VarField foundFld = null;
		
		Iterator i = l.iterator();
		int count = 0;
		while( i.hasNext() )
		{
			++count;
			VarField fld = (VarField)i.next();
			Subfield sfld = FieldUtils.getSubfield( fld, 'c' );
			if( sfld == null ) { continue; }
			String content = sfld.getContent();
			if( !computil.getDefaultComponentOrientation().isLeftToRight() )
			{
				content = content.replace( "\u200f", "" );
			}
			int n = Integer.parseInt( content );
			if( n == nCopy )
			{
				foundFld = fld; break;
			}
		}
		return( foundFld );
	}
	
	public RecordID routeeIDToRecordID( String id )
	{
		RecordID recID = null;
		
		routins temp = (routins)m_Cache.get( id );
		if( temp != null )
		{
			int nAddr = temp.getAddress();
			recID = routeeIDToRecordID( id, nAddr );
		}
		return( recID );
	}
	
	private static RecordID routeeIDToRecordID( String id, int nAddr )
	{
		// The record type comes from RoutInfo, not from the routee.
		RecordType recordType = RoutInfo.getRoutRecordType();
		RecordID recid = new RecordID( recordType, nAddr );
		return( recid );
	}
	
	/**
	 * A copy with a null list leaves its field untouched, and an empty list removes its field.
	 * Otherwise the copy's field gets content like "|c1|iJS|a12|p3|iAB|a7|p1", or a new field is
	 * inserted.
	 */
	private void updateCheckin()
	{
		System.out.println( "routrec.updateCheckin" );
		
		List flds = FieldUtils.getVarFields( m_Checkin, CheckinRecord.ROUTING_SPEC );
		
		StringBuffer fldBuf = new StringBuffer();
		
		int len = m_laRecords.length;
		
		int i, j, cnt;
		List l;
		VarField fld;
		
		for( i=0; i<len; ++i )
		{
			if( (l=m_laRecords[i]) == null )
			{
				continue;
			}
			
			if( l.isEmpty() )
			{
				if( (fld = getCurrVarFld( flds, i+1 )) != null )
				{
					// Also removed from flds, so later getCurrVarFld calls on this list no longer
					// find it.
					flds.remove( fld );
					FieldUtils.removeField( fld );
				}
			}
			else
			{
				fldBuf.setLength( 0 );
				fldBuf.append( '|' ).append( 'c' ).append( String.valueOf( i+1 ) );
				
				for( j=0, cnt=l.size(); j<cnt; ++j )
				{
					fldBuf.append( ( (routins)l.get( j ) ).toSubfieldsStr() );
				}
				if( (fld = getCurrVarFld( flds, i+1 )) != null )
				{
					FieldUtils.setContent( fld, fldBuf.toString() );
				}
				else
				{
					FieldUtils.insertField( m_Checkin,
						FieldSpecFactory.getMARC( CheckinRecord.ROUTING_SPEC.getTag(), 1,
						' ', ' ', fldBuf.toString() ) );
				}
			}
		}
	}
}
