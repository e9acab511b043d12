/*
 * Defines a fixed set of summary types, each pairing a RecordType with a display string, a
 * selector and the parent record types it may appear under. The constants are built first with BIB
 * as their only parent; the static block then registers them in ALL_TYPES, reads each one's
 * availability from editoptions and rewrites some parent lists. Lookups scan ALL_TYPES in
 * registration order and fall back to ALL.
 */
package com.taltalix;

import com.taltalix.record.RecordType;

import java.util.ArrayList;
import java.util.List;

public class SummaryType
{
	public final static SummaryType ITEM =
			new SummaryType( RecordType.ITEM, RecordType.ITEM.getTitleDisplay());
	public final static SummaryType ORDER =
			new SummaryType( RecordType.ORDER, RecordType.ORDER.getTitleDisplay());
	public final static SummaryType CHECKIN =
			new SummaryType( RecordType.CHECKIN, RecordType.CHECKIN.getTitleDisplay());
	public final static SummaryType RESOURCE =
			new SummaryType( RecordType.ERM, RecordType.ERM.getTitleDisplay());
	public final static SummaryType LICENSE =
			new SummaryType( RecordType.LICENSE, RecordType.LICENSE.getTitleDisplay());
	public final static SummaryType ERM_ORDER =
			new SummaryType( RecordType.ERM_ORDER, RecordType.ERM_ORDER.getTitleDisplay(), "d");
	public final static SummaryType ERM_HOLDING =
			new SummaryType( RecordType.ERM_HOLDING, RecordType.ERM_HOLDING.getTitleDisplay());
	public final static SummaryType HOLD =
			new SummaryType( RecordType.HOLD, RecordType.HOLD.getTitleDisplay());
	public final static SummaryType SECTION =
			new SummaryType( RecordType.SECTION, RecordType.SECTION.getTitleDisplay());
	public final static SummaryType VOLUME =
			new SummaryType( RecordType.VOLUME, RecordType.VOLUME.getTitleDisplay());
	public final static SummaryType ALL =
			new SummaryType( RecordType.ALL, RecordType.ALL.getTitleDisplay());

	/**
	 * Filled only by the static block, which runs after every constant above has been built; HOLD
	 * is registered before ERM_HOLDING, so list order differs from declaration order.
	 */
	private static List ALL_TYPES = new ArrayList();

	private RecordType m_rectype;
	/**
	 * Starts as a one-element array holding BIB; the static block may overwrite that element or
	 * swap in a longer array.
	 */
	private RecordType[] m_parentTypes;
	private String m_sName;
	private String m_sDisplay;
	private String m_sSelector;

	/**
	 * Keeps registration order; with RecordType.ERM, for example, the result can hold ORDER,
	 * LICENSE, ERM_ORDER, ERM_HOLDING and ALL, each only if available.
	 */
	public static List getAvailableTypes( RecordType parentType )
	{
		List types = new ArrayList();

		int cnt = ALL_TYPES.size();
		for( int i = 0; i < cnt; i++ )
		{
			SummaryType type = (SummaryType)ALL_TYPES.get( i );
			if( type.isAvailable( parentType ))
				types.add( type );
		}
		return types;
	}

	/**
	 * Returns the shared list itself, so anything added to or removed from it changes every later
	 * lookup.
	 */
	public static List getAllTypes()
	{
		return ALL_TYPES;
	}

	/**
	 * Compares by identity and returns the first match; a record type with no entry yields ALL
	 * rather than null.
	 */
	public static SummaryType getType( RecordType rectype )
	{
		int cnt = ALL_TYPES.size();
		for( int i = 0; i < cnt; i++ )
		{
			SummaryType type = (SummaryType)ALL_TYPES.get( i );
			if( type.getRecordType() == rectype )
				return type;
		}
		return ALL;
	}

	/**
	 * A null selector returns null, while a non-null selector that matches nothing returns ALL.
	 */
	public static SummaryType getTypeBySelector( String selector )
	{
		if( selector == null )
			return null;

		int cnt = ALL_TYPES.size();
		for( int i = 0; i < cnt; i++ )
		{
			SummaryType type = (SummaryType)ALL_TYPES.get( i );
			if( type.getSelector().equals( selector ))
				return type;
		}
		return ALL;
	}

	private boolean m_bAvailable = true;

	static
	{
		ALL_TYPES.add( ITEM );
		ALL_TYPES.add( ORDER );
		ALL_TYPES.add( CHECKIN );
		ALL_TYPES.add( RESOURCE );
		ALL_TYPES.add( LICENSE );
		ALL_TYPES.add( ERM_ORDER );
		ALL_TYPES.add( HOLD );
		ALL_TYPES.add( ERM_HOLDING );
		ALL_TYPES.add( SECTION );
		ALL_TYPES.add( VOLUME );
		ALL_TYPES.add( ALL );

		// check to see if Sections etc. is enabled
		editoptions editOpts = editoptions.sharedInstance();
		ITEM.m_bAvailable = editOpts.isPrimaryRec( ITEM.m_rectype, true );
		ORDER.m_bAvailable = editOpts.isPrimaryRec( ORDER.m_rectype, true );
		ORDER.m_parentTypes = new RecordType[]{RecordType.BIB, RecordType.ERM};
		CHECKIN.m_bAvailable = editOpts.isPrimaryRec( CHECKIN.m_rectype, true );
		RESOURCE.m_bAvailable = editOpts.isPrimaryRec( RESOURCE.m_rectype, true );
		LICENSE.m_bAvailable = editOpts.isPrimaryRec( LICENSE.m_rectype, true );
		LICENSE.m_parentTypes[0] = RecordType.ERM;
		// ERM_ORDER and ERM_HOLDING copy the flags already read for ORDER and CHECKIN, so these
		// lines must stay after those reads.
		ERM_ORDER.m_bAvailable = ORDER.m_bAvailable;
		ERM_ORDER.m_parentTypes[0] = RecordType.ERM;
		ERM_HOLDING.m_bAvailable = CHECKIN.m_bAvailable;
		ERM_HOLDING.m_parentTypes[0] = RecordType.ERM;
		SECTION.m_bAvailable = editOpts.isPrimaryRec( SECTION.m_rectype, true );
		SECTION.m_parentTypes[0] = RecordType.PROGRAM;
		VOLUME.m_bAvailable = editOpts.isPrimaryRec( VOLUME.m_rectype, true );

	   // Only the displayed text of HOLD changes here; its name and selector keep their values
	   // from construction.
	   if( EOFactory.getEOBoolean( "has_mil_booking", false ) == true )
	   {
		  milstring milstr = milstring.getInstance();
		  HOLD.m_sDisplay = milstr.getString( "Holds/Bookings" );
	   }

		ALL.m_parentTypes = new RecordType[]{RecordType.BIB, RecordType.ERM, RecordType.PROGRAM};
	}

	private SummaryType( RecordType type, String sDisplay )
	{
		this( type, sDisplay, null );
	}

	/**
	 * m_sName keeps the raw string while m_sDisplay holds what milstring returns for it; without
	 * an explicit selector the record type's identifier is used, so only ERM_ORDER has its own.
	 */
	private SummaryType( RecordType type, String sDisplay, String sSelector )
	{
		m_rectype = type;
		m_sName = sDisplay;
		m_sDisplay = milstring.getInstance().getString( sDisplay );
		m_sSelector = sSelector != null ? sSelector : m_rectype.getIdentifier();
		m_parentTypes = new RecordType[1];
		m_parentTypes[0] = RecordType.BIB;
	}

	public boolean isAvailable()
	{
		return m_bAvailable;
	}

	/**
	 * True when the type is available and either the given parent or RecordType.ALL is among its
	 * parent types.
	 */
	public boolean isAvailable( RecordType parentType )
	{
		if (!isAvailable())
			return false;

		for(int i=0;i<m_parentTypes.length;i++)
			if( m_parentTypes[i] == parentType ||
				m_parentTypes[i] == RecordType.ALL )
				return true;

		return false;
	}

	public RecordType getRecordType()
	{
		return m_rectype;
	}

	public String getName()
	{
		return m_sName;
	}

	public String getDisplay()
	{
		return m_sDisplay;
	}

	public String getSelector()
	{
		return m_sSelector;
	}

	@Override
	public String toString()
	{
		return "SummaryType[" + getDisplay() + "]";
	}

}
