/*
 * Holds one coverage entry as a set of text fields plus an update time, a match entry id and an
 * active flag, tied to the Provider passed in at construction, which it registers itself with.
 * Values arrive by column through the addValue overloads, or in bulk through addValues, which
 * reads parallel lists of column names and string values. getValue reads them back by column. The
 * long, boolean and Timestamp overloads first ask the provider whether the column is protected
 * and, if it is, report success without writing. Saving is handed back to the owning provider
 * through update and insert, and clone(Provider) makes a copy bound to another provider.
 */
package com.taltalix;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

//  Coverage Class
//  This class represents a coverage entry; 
//  note that it HOLDS a reference to the 
//  owning provider object as well!
 
public class Coverage implements Cloneable
{
	  public static final String VERSION = 
        "320@(#) Coverage.java 320.5@(#) 4/14/06 12:41:33";
  
	// Variables
	private Provider				m_Provider;
	/**
	 * Update time as a number whose decimal digits read yyyyMMddHHmmss, filled by the Timestamp
	 * addValue. m_lUpdateTimeMillis holds the same instant as epoch milliseconds.
	 */
	private long					m_lUpdateTime;
	private long					m_lUpdateTimeMillis;
	/**
	 * Standardized title. When it is null or empty, getTitle and toString compute it on demand
	 * from m_sDisplayTitle instead.
	 */
	private String					m_sTitle;
	private String					m_sDisplayTitle;
	private String					m_sISSN;
	private String					m_sISBN;
	private String					m_sEISSN;
	private String					m_sStartDate;
	private String					m_sAltLook;
	private String					m_sEndDate;
	private String					m_sEmbargo;
	private String					m_sURL;
	private String					m_sPublicNote;
	private String					m_sUser1;
	private String					m_sUser2;
	private String					m_sUser3;
	private String					m_sUser4;
	private String					m_sEnumCaption1;
	private String					m_sEnumStart1;
	private String					m_sEnumEnd1;
	private String					m_sEnumCaption2;
	private String					m_sEnumStart2;
	private String					m_sEnumEnd2;
	private String					m_sEnumCaption3;
	private String					m_sEnumStart3;
	private String					m_sEnumEnd3;
	private String					m_sEnumCaption4;
	private String					m_sEnumStart4;
	private String					m_sEnumEnd4;
	private String					m_sEnumCaption5;
	private String					m_sEnumStart5;
	private String					m_sEnumEnd5;
	private String					m_sEnumCaption6;
	private String					m_sEnumStart6;
	private String					m_sEnumEnd6;
	private long					m_lMatchEntryId;
	private boolean					m_bActive;
	private boolean					m_bIgnoreProtection = false;

	// used to keep track of when obj has changed since creation
	private boolean					m_bDirty = false;
	
	// Accessors
	public long getUpdateTime()
	{
		return m_lUpdateTime;
	}

	public long getUpdateTimeMillis()
	{
		return m_lUpdateTimeMillis;
	}

	public String getDisplayTitle()
	{
		return m_sDisplayTitle;
	}

	/**
	 * Falls back to the standardized form of the display title when no title is stored, so an
	 * entry loaded with only a display title still yields a title.
	 */
	public String getTitle()
	{
		if (m_sTitle != null && m_sTitle.length() > 0)
		{
			return m_sTitle;
		} else
		{
			return getStandardizedTitle();
		}
	}

	public String getISSN()
	{
		return m_sISSN;
	}

	public String getEISSN()
	{
		return m_sEISSN;
	}

	public String getAltLookup()
	{
		return m_sAltLook;
	}

	public String getISBN()
	{
		return m_sISBN;
	}

	public String getStartDate()
	{
		return m_sStartDate;
	}

	public String getEndDate()
	{
		return m_sEndDate;
	}

	public String getEmbargo()
	{
		return m_sEmbargo;
	}

	public String getURL()
	{
		return m_sURL;
	}

	public String getPublicNote()
	{
		return m_sPublicNote;
	}

	public String getUser1()
	{
		return m_sUser1;
	}

	public String getUser2()
	{
		return m_sUser2;
	}

	public String getUser3()
	{
		return m_sUser3;
	}

	public String getUser4()
	{
		return m_sUser4;
	}

	public String getEnumCaption1()
	{
		return m_sEnumCaption1;
	}

	public String getEnumCaption2()
	{
		return m_sEnumCaption2;
	}

	public String getEnumCaption3()
	{
		return m_sEnumCaption3;
	}

	public String getEnumCaption4()
	{
		return m_sEnumCaption4;
	}

	public String getEnumCaption5()
	{
		return m_sEnumCaption5;
	}

	public String getEnumCaption6()
	{
		return m_sEnumCaption6;
	}

	public String getEnumStart1()
	{
		return m_sEnumStart1;
	}

	public String getEnumStart2()
	{
		return m_sEnumStart2;
	}

	public String getEnumStart3()
	{
		return m_sEnumStart3;
	}

	public String getEnumStart4()
	{
		return m_sEnumStart4;
	}

	public String getEnumStart5()
	{
		return m_sEnumStart5;
	}

	public String getEnumStart6()
	{
		return m_sEnumStart6;
	}

	public String getEnumEnd1()
	{
		return m_sEnumEnd1;
	}

	public String getEnumEnd2()
	{
		return m_sEnumEnd2;
	}

	public String getEnumEnd3()
	{
		return m_sEnumEnd3;
	}

	public String getEnumEnd4()
	{
		return m_sEnumEnd4;
	}

	public String getEnumEnd5()
	{
		return m_sEnumEnd5;
	}

	public String getEnumEnd6()
	{
		return m_sEnumEnd6;
	}


    /**
     * Only setDirty changes this flag; the addValue methods and addValues here leave it as it is,
     * so callers must set it themselves after a change.
     */
    public boolean isDirty()
    {
    		return m_bDirty;
    }
    public void setDirty( boolean bDirty )
    {
    		m_bDirty = bDirty;
    }

	// Members
	public Coverage(Provider provider)
	{
		// Registering in the constructor puts every Coverage in its provider's list as soon as it
		// exists, before any value is set. A null provider fails here with a NullPointerException.
		m_Provider = provider;
        
        // add the coverage to the provider
        m_Provider.addCoverage( this );
	}

	// Accessors
	public String getProvider()
	{
		// Returns the provider's text form, not the object; getParentProvider returns the object
		// itself.
		return m_Provider.toString();
	}
	public long getMatchEntryId()
	{
		return m_lMatchEntryId;
	}
	/**
	 * Writes directly, without the provider protection check that addValue(column, long) applies.
	 */
	public void setMatchEntryId( long lMatchEntryId )
	{
		m_lMatchEntryId = lMatchEntryId;
	}
	public boolean isActive()
	{
		return m_bActive;
	}
	/**
	 * Writes directly, without the provider protection check that addValue(column, boolean)
	 * applies.
	 */
	public void setActive( boolean bActive )
	{
		m_bActive = bActive;
	}
	/**
	 * Sets only the packed form; m_lUpdateTimeMillis keeps its previous value.
	 */
	public void setUpdateTime(long lUpdateTime)
	{
		m_lUpdateTime = lUpdateTime;
	}

	// Get a field
	public String getValue(CoverageColumn column)
	{
		// A null or unrecognised column logs to standard error and returns null, the same result
		// as a field that is simply unset, so callers cannot tell these cases apart.
		if (column == null)
		{
			System.err.println("getValue: column is null");
			return null;
		}
		// MATCH_ENTRY_ID and ACTIVE have no branch here and fall through to the unknown-column
		// case; their values come from getMatchEntryId and isActive.
		if (column.equals(CoverageColumn.PROVIDER))
		{
			return getProvider();
		} else if( column.equals( CoverageColumn.EMBARGO) )
		{
			return getEmbargo();
		} else if (column.equals(CoverageColumn.EISSN))
		{
			return getEISSN();
		} else if (column.equals(CoverageColumn.ALT_LOOKUP))
		{
			return getAltLookup();
		} else if (column.equals(CoverageColumn.END_DATE))
		{
			return getEndDate();
		} else if (column.equals(CoverageColumn.START_DATE))
		{
			return getStartDate();
		} else if (column.equals(CoverageColumn.ISBN))
		{
			return getISBN();
		} else if (column.equals(CoverageColumn.ISSN))
		{
			return getISSN();
		} else if (column.equals(CoverageColumn.DISPLAY_TITLE))
		{
			return getDisplayTitle();
		} else if (column.equals(CoverageColumn.TITLE))
		{
			// TITLE goes through getTitle, so it yields the standardized display title when no
			// title was stored.
			return getTitle();
		} else if (column.equals(CoverageColumn.URL))
		{
			return getURL();
		} else if (column.equals(CoverageColumn.PUBLIC_NOTE))
		{
			return getPublicNote();
		} else if (column.equals(CoverageColumn.USER1))
		{
			return getUser1();
		} else if (column.equals(CoverageColumn.USER2))
		{
			return getUser2();
		} else if (column.equals(CoverageColumn.USER3))
		{
			return getUser3();
		} else if (column.equals(CoverageColumn.USER4))
		{
			return getUser4();
		} else if (column.equals(CoverageColumn.ENUM_CAPTION1))
		{
			return getEnumCaption1();
		} else if (column.equals(CoverageColumn.ENUM_CAPTION2))
		{
			return getEnumCaption2();
		} else if (column.equals(CoverageColumn.ENUM_CAPTION3))
		{
			return getEnumCaption3();
		} else if (column.equals(CoverageColumn.ENUM_CAPTION4))
		{
			return getEnumCaption4();
		} else if (column.equals(CoverageColumn.ENUM_CAPTION5))
		{
			return getEnumCaption5();
		} else if (column.equals(CoverageColumn.ENUM_CAPTION6))
		{
			return getEnumCaption6();
		} else if (column.equals(CoverageColumn.ENUM_START1))
		{
			return getEnumStart1();
		} else if (column.equals(CoverageColumn.ENUM_START2))
		{
			return getEnumStart2();
		} else if (column.equals(CoverageColumn.ENUM_START3))
		{
			return getEnumStart3();
		} else if (column.equals(CoverageColumn.ENUM_START4))
		{
			return getEnumStart4();
		} else if (column.equals(CoverageColumn.ENUM_START5))
		{
			return getEnumStart5();
		} else if (column.equals(CoverageColumn.ENUM_START6))
		{
			return getEnumStart6();
		} else if (column.equals(CoverageColumn.ENUM_END1))
		{
			return getEnumEnd1();
		} else if (column.equals(CoverageColumn.ENUM_END2))
		{
			return getEnumEnd2();
		} else if (column.equals(CoverageColumn.ENUM_END3))
		{
			return getEnumEnd3();
		} else if (column.equals(CoverageColumn.ENUM_END4))
		{
			return getEnumEnd4();
		} else if (column.equals(CoverageColumn.ENUM_END5))
		{
			return getEnumEnd5();
		} else if (column.equals(CoverageColumn.ENUM_END6))
		{
			return getEnumEnd6();
		} 
		else
		{
		    System.err.println("Unknown column " + column);
		    return null;
		}
	}
		

	/**
	 * Stores sValue, which may be null, in the field for a text column. Returns true for every
	 * column it handles and false for a null or unknown one.
	 */
	public boolean addValue(CoverageColumn column, String sValue)
	{
		if (column == null)
		{
			System.err.println("addValue: column is null");
			return false;
		}
		// PROVIDER is reported as set although nothing changes; only the constructor and
		// clone(Provider) set the owner. This overload does not consult provider protection,
		// unlike the long, boolean and Timestamp overloads.
		if( column.equals(CoverageColumn.PROVIDER))
		{
			// No change
		} else if (column.equals(CoverageColumn.EMBARGO))
		{
			m_sEmbargo = sValue;
		} else if (column.equals(CoverageColumn.EISSN))
		{
			m_sEISSN = sValue;
		} else if (column.equals(CoverageColumn.ALT_LOOKUP))
		{
			m_sAltLook = sValue;
		} else if (column.equals(CoverageColumn.END_DATE))
		{
			m_sEndDate = sValue;
		} else if (column.equals(CoverageColumn.START_DATE))
		{
			m_sStartDate = sValue;
		} else if (column.equals(CoverageColumn.ISBN))
		{
			m_sISBN = sValue;
		} else if (column.equals(CoverageColumn.ISSN))
		{
			m_sISSN = sValue;
		} else if (column.equals(CoverageColumn.DISPLAY_TITLE))
		{
			m_sDisplayTitle = sValue;
		} else if (column.equals(CoverageColumn.TITLE))
		{
			m_sTitle = sValue;
		} else if (column.equals(CoverageColumn.URL))
		{
			m_sURL = sValue;
		} else if (column.equals(CoverageColumn.PUBLIC_NOTE))
		{
			m_sPublicNote = sValue;
		} else if (column.equals(CoverageColumn.USER1))
		{
			m_sUser1 = sValue;
		} else if (column.equals(CoverageColumn.USER2))
		{
			m_sUser2 = sValue;
		} else if (column.equals(CoverageColumn.USER3))
		{
			m_sUser3 = sValue;
		} else if (column.equals(CoverageColumn.USER4))
		{
			m_sUser4 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_CAPTION1))
		{
			m_sEnumCaption1 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_CAPTION2))
		{
			m_sEnumCaption2 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_CAPTION3))
		{
			m_sEnumCaption3 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_CAPTION4))
		{
			m_sEnumCaption4 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_CAPTION5))
		{
			m_sEnumCaption5 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_CAPTION6))
		{
			m_sEnumCaption6 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_START1))
		{
			m_sEnumStart1 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_START2))
		{
			m_sEnumStart2 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_START3))
		{
			m_sEnumStart3 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_START4))
		{
			m_sEnumStart4 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_START5))
		{
			m_sEnumStart5 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_START6))
		{
			m_sEnumStart6 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_END1))
		{
			m_sEnumEnd1 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_END2))
		{
			m_sEnumEnd2 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_END3))
		{
			m_sEnumEnd3 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_END4))
		{
			m_sEnumEnd4 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_END5))
		{
			m_sEnumEnd5 = sValue;
		} else if (column.equals(CoverageColumn.ENUM_END6))
		{
			m_sEnumEnd6 = sValue;
		} else
		{
			System.err.println("Unknown column " + column);
			return false;
		}
		return true;
	}

	/**
	 * The protection check comes before the column is matched, so a protected column reports true
	 * even if this overload would not handle it, and the caller cannot tell a skipped write from a
	 * done one. Only MATCH_ENTRY_ID is stored.
	 */
	public boolean addValue(CoverageColumn column, long lValue)
	{
		if (column == null)
		{
			System.err.println("addValue: column is null");
			return false;
		}
	    // check to see if its protected somewhere
        if(m_Provider.isProtected(column))
        {
		    return true;
        }
        else    
	        if (column.equals(CoverageColumn.MATCH_ENTRY_ID))
	        {
        		m_lMatchEntryId = lValue;
        		return true;
	        } 
        	else
	        {
		        System.err.println("Unknown column " + column);
		        return false;
	        }
	}

	/**
	 * Same order as the long overload: protection first, then only ACTIVE is stored.
	 */
	public boolean addValue(CoverageColumn column, boolean bValue)
	{
		if (column == null)
		{
			System.err.println("addValue: column is null");
			return false;
		}
		// check to see if its protected somewhere
		if ( m_Provider.isProtected( column ))
		{
			return true;
		}
		else
			if (column.equals(CoverageColumn.ACTIVE))
			{
				m_bActive = bValue;
				return true;
			} else
			{
				System.err.println("Unknown column " + column);
				return false;
			}
	}

	/**
	 * Any unprotected column sets both update times, since the column itself is not matched. A
	 * null tValue fails at getTime.
	 */
	public boolean addValue(CoverageColumn column, Timestamp tValue)
	{
		if (column == null)
		{
			System.err.println("addValue: column is null");
			return false;
		}
		// check to see if its protected somewhere
		if ( m_Provider.isProtected(column ))
		{
			return true;
		}
		m_lUpdateTimeMillis = tValue.getTime();
		// Formats in the JVM default time zone and parses the 14 digits as a long, so 09:05:03 on
		// the first day of the first month of year Y becomes Y0101090503, and the numeric order of
		// these values follows time order. A new formatter per call means no formatter state is
		// shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmmss" );
		String sUpdateTime = sdf.format(tValue);
		Long lUpdateTime = new Long(sUpdateTime);
		m_lUpdateTime = lUpdateTime.longValue();
		return true;
	}

	/**
	 * vColumns holds column names and vRow the values at the same positions. vRow needs at least
	 * as many entries as vColumns, and each value must be a String or null, or the cast fails.
	 * Names that CoverageColumn.getColumn does not resolve are skipped. The result of addValue is
	 * not checked, so a name that resolves to MATCH_ENTRY_ID or ACTIVE is only logged as unknown
	 * by the String overload.
	 */
	public void addValues(List vColumns, List vRow)
	{
		for (int i = 0; i < vColumns.size(); i++)
		{
			String sColumn = (String) vColumns.get(i);
			CoverageColumn column = CoverageColumn.getColumn(sColumn);
			if (column == null)
			{
				continue;
			}
			
			String sValue = (String)vRow.get( i );

			// Special case for titles
			if (column.equals( CoverageColumn.TITLE))
			{
				// The incoming title becomes the display title first, because getStandardizedTitle
				// reads m_sDisplayTitle. Swapping these two steps would standardize the previous
				// display title.
				m_sDisplayTitle = sValue;
				
				// Set standardized title
				m_sTitle = getStandardizedTitle();
				
			} else
				addValue(column, sValue);
		}
	}
	
	/**
	 * Called from getTitle, toString and addValues, it recomputes from the current display title
	 * each time. m_sTitle itself is replaced only when addValues sees a TITLE column or addValue
	 * sets it.
	 */
	private String getStandardizedTitle()
	{
		// standardizes the display title prefixed with a "t"
		return milstdprotocol.standardizeString( "t" + m_sDisplayTitle );
	}

	/**
	 * update and insert both pass this object to the owning provider and return its result, so a
	 * copy from clone(Provider) is written through the provider it was bound to.
	 */
	public boolean update()
	{
		return m_Provider.updateCoverage(this);
	}

	public boolean insert()
	{
		return m_Provider.insertCoverage(this);
	}

	/**
	 * Fields appear in a fixed bracketed order. Provider and update time come first, then the
	 * titles, identifiers, dates, embargo, URL, note, user fields, match id and active flag, and
	 * last the six enumeration groups as caption, start, end. The title slot uses the same
	 * fallback as getTitle.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[" + m_Provider.toString() + "]");
		sb.append("[" + m_lUpdateTime + "]");
		sb.append("[" + m_sDisplayTitle + "]");
		sb
				.append("["
						+ (m_sTitle == null || m_sTitle.length() == 0 ? getStandardizedTitle()
								: m_sTitle) + "]");
		sb.append("[" + m_sISSN + "]");
		sb.append("[" + m_sISBN + "]");
		sb.append("[" + m_sEISSN + "]");
		sb.append("[" + m_sAltLook + "]");
		sb.append("[" + m_sStartDate + "]");
		sb.append("[" + m_sEndDate + "]");
		sb.append("[" + m_sEmbargo + "]");
		sb.append("[" + m_sURL + "]");
		sb.append("[" + m_sPublicNote + "]");
		sb.append("[" + m_sUser1 + "]");
		sb.append("[" + m_sUser2 + "]");
		sb.append("[" + m_sUser3 + "]");
		sb.append("[" + m_sUser4 + "]");
		sb.append("[" + m_lMatchEntryId + "]");
		sb.append("[" + m_bActive + "]");
		sb.append("[" + m_sEnumCaption1 + "]");
		sb.append("[" + m_sEnumStart1 + "]");
		sb.append("[" + m_sEnumEnd1 + "]");
		sb.append("[" + m_sEnumCaption2 + "]");
		sb.append("[" + m_sEnumStart2 + "]");
		sb.append("[" + m_sEnumEnd2 + "]");
		sb.append("[" + m_sEnumCaption3 + "]");
		sb.append("[" + m_sEnumStart3 + "]");
		sb.append("[" + m_sEnumEnd3 + "]");
		sb.append("[" + m_sEnumCaption4 + "]");
		sb.append("[" + m_sEnumStart4 + "]");
		sb.append("[" + m_sEnumEnd4 + "]");
		sb.append("[" + m_sEnumCaption5 + "]");
		sb.append("[" + m_sEnumStart5 + "]");
		sb.append("[" + m_sEnumEnd5 + "]");
		sb.append("[" + m_sEnumCaption6 + "]");
		sb.append("[" + m_sEnumStart6 + "]");
		sb.append("[" + m_sEnumEnd6 + "]");
		return sb.toString();
	}
    
    public void setIgnoreProtection( boolean bIgnoreProtection )
    {
        m_bIgnoreProtection = bIgnoreProtection;
    }
    public boolean getIgnoreProtection()
    {
        return m_bIgnoreProtection;
    }
    public Provider getParentProvider()
    {
    		return m_Provider;
    }

	/**
	 * Object.clone makes a shallow copy. The copy shares every other field reference, is bound to
	 * the given provider, and is not added to any provider's coverage list. Null is returned if
	 * cloning fails.
	 */
	public Coverage clone(Provider provider)
	{
		Coverage copy = null;
		try
		{
			// Coverage implements Cloneable, so Object.clone succeeds here, and the copy keeps the
			// source's dirty and ignore-protection flags and both update times. Only the provider
			// reference is then changed.
			copy = (Coverage)clone();
			copy.m_Provider = provider;
		}
		catch(CloneNotSupportedException e)
		{
			System.out.println(e);
		}
		return copy;
	}
}
