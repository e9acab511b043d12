package com.taltalix.erm;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The Coverage class holds an item of coverage for a provider.
 *
 * Values are read with getValue and set with the addValue
 * overloads (for String, long, boolean and Timestamp values),
 * which take the column to get or set as the first parameter.
 * getValue returns the property value as a String.
 */

 
public class Coverage implements Cloneable
{
	public static final String VERSION = "$Id: Coverage.java 14544 2007-12-18 00:53:54Z jdoe $ $Rev: 14544 $ $Date: 2007-12-18 00:53:54 +0000 (Tue, 18 Dec 2007) $"; 

	/**
	 * Set once by the constructor and never replaced; PROVIDER cannot be changed through addValue.
	 */
	private Provider m_Provider;

	/**
	 * m_lUpdateTime holds a yyyyMMddHHmmss number and m_lUpdateTimeMillis epoch milliseconds. The
	 * Timestamp overload sets both; setUpdateTime sets only the first.
	 */
	private long m_lUpdateTime;
	private long m_lUpdateTimeMillis;
	private String m_sInputSource;
	private String m_sTitle;
	private String m_sDisplayTitle;
	private String m_sISSN;
	private String m_sISBN;
	private String m_sEISSN;
	private String m_sStartDate;
	private String m_sAltLook;
	private String m_sEndDate;
	private String m_sEmbargo;
	private String m_sURL;
	private String m_sPublicNote;
	private String m_sUser1;
	private String m_sUser2;
	private String m_sUser3;
	private String m_sUser4;
	private String m_sEnumCaption1;
	private String m_sEnumStart1;
	private String m_sEnumEnd1;
	private String m_sEnumCaption2;
	private String m_sEnumStart2;
	private String m_sEnumEnd2;
	private String m_sEnumCaption3;
	private String m_sEnumStart3;
	private String m_sEnumEnd3;
	private String m_sEnumCaption4;
	private String m_sEnumStart4;
	private String m_sEnumEnd4;
	private String m_sEnumCaption5;
	private String m_sEnumStart5;
	private String m_sEnumEnd5;
	private String m_sEnumCaption6;
	private String m_sEnumStart6;
	private String m_sEnumEnd6;

	private long m_lMatchEntryId;
	private boolean m_bActive;
	private boolean m_bIgnoreProtection = false;
	/**
	 * Nothing in this class sets the flag apart from setDirty; addValue leaves it untouched.
	 */
	private boolean m_bDirty = false;

	public long getUpdateTime() {
		return m_lUpdateTime;
	}
	
	public long getUpdateTimeMillis() {
		return m_lUpdateTimeMillis;
	}
	
	public String getInputSource() {
		return m_sInputSource;
	}
	
	public String getDisplayTitle() {
		return m_sDisplayTitle;
	}
	
	public String getTitle() {
		return m_sTitle;
	}
	
	public String getISSN() {
		return m_sISSN;
	}
	
	public String getEISSN() {
		return m_sEISSN;
	}
	
	public String getAltLookup() {
		return m_sAltLook;
	}
	
	public String getISBN() {
		return m_sISBN;
	}
	
	public String getStartDate() {
		return m_sStartDate;
	}
	
	public String getEndDate() {
		return m_sEndDate;
	}
	
	public String getEmbargo() {
		return m_sEmbargo;
	}
	
	public String getURL() {
		return m_sURL;
	}
	
	public String getPublicNote() {
		return m_sPublicNote;
	}
	
	public String getUser1() {
		return m_sUser1;
	}
	
	public String getUser2() {
		return m_sUser2;
	}
	
	public String getUser3() {
		return m_sUser3;
	}
	
	public String getUser4() {
		return m_sUser4;
	}

	public String getEnumCaption1() {
		return m_sEnumCaption1;
	}
	
	public String getEnumCaption2() {
		return m_sEnumCaption2;
	}
	
	public String getEnumCaption3() {
		return m_sEnumCaption3;
	}
	
	public String getEnumCaption4() {
		return m_sEnumCaption4;
	}
	
	public String getEnumCaption5() {
		return m_sEnumCaption5;
	}

	public String getEnumCaption6() {
		return m_sEnumCaption6;
	}

	public String getEnumStart1() {
		return m_sEnumStart1;
	}
	
	public String getEnumStart2() {
		return m_sEnumStart2;
	}
	
	public String getEnumStart3() {
		return m_sEnumStart3;
	}
	
	public String getEnumStart4() {
		return m_sEnumStart4;
	}

	public String getEnumStart5() {
		return m_sEnumStart5;
	}

	public String getEnumStart6() {
		return m_sEnumStart6;
	}

	public String getEnumEnd1() {
		return m_sEnumEnd1;
	}
	
	public String getEnumEnd2() {
		return m_sEnumEnd2;
	}
	
	public String getEnumEnd3() {
		return m_sEnumEnd3;
	}
	
	public String getEnumEnd4() {
		return m_sEnumEnd4;
	}

	public String getEnumEnd5() {
		return m_sEnumEnd5;
	}

	public String getEnumEnd6() {
		return m_sEnumEnd6;
	}

	public boolean isDirty() {
		return m_bDirty;
	}
	
	public void setDirty(boolean bDirty) {
		m_bDirty = bDirty;
	}

	/**
	 * Creates a new coverage object for the specified provider.
	 *
	 * @param provider the provider that contains this coverage item.
	 */
	public Coverage(Provider provider)
	{
		m_Provider = provider;
		
		// Registers before the constructor finishes, so the provider holds this object while its
		// fields are still unset. A null provider fails here with a NullPointerException.
		m_Provider.addCoverage(this);
	}

	/**
	 * Gets the provider associated with this coverage item.
	 * 
	 * @return the string form of the provider for this coverage item.
	 */
	public String getProvider()
	{
		return m_Provider.toString();
	}

	/**
	 * Gets the match entry id.
	 */
	public long getMatchEntryId() {
		return m_lMatchEntryId;
	}
	
	/**
	 * Sets the match entry id.
	 */
	public void setMatchEntryId(long lMatchEntryId) {
		m_lMatchEntryId = lMatchEntryId;
	}
	
	/**
	 * Checks whether the coverage item is set to be active.
	 */
	public boolean isActive() {
		return m_bActive;
	}
	
	/**
	 * Sets whether the coverage item is active.
	 */
	public void setActive(boolean bActive) {
		m_bActive = bActive;
	}

	/**
	 * Sets the update time.
	 */
	public void setUpdateTime(long lUpdateTime) {
		m_lUpdateTime = lUpdateTime;
	}
	
	/**
	 * Gets the value of the specified column.
	 *
	 * @param column the column whose value is to be retrieved.
	 */
	public String getValue(CoverageColumn column)
	{
		// A null column and an unknown column both return null, which callers cannot tell apart
		// from a field that is simply unset.
		if (column == null) {
			System.err.println("getValue: column is null");
			return null;
		}
		
		if (column.equals(CoverageColumn.PROVIDER))
			return getProvider();
		if (column.equals(CoverageColumn.EMBARGO))
			return getEmbargo();
		if (column.equals(CoverageColumn.INPUT_SOURCE))
			return getInputSource();
		if (column.equals(CoverageColumn.EISSN))
			return getEISSN();
		if (column.equals(CoverageColumn.ALT_LOOKUP))
			return getAltLookup();
		if (column.equals(CoverageColumn.END_DATE))
			return getEndDate();
		if (column.equals(CoverageColumn.START_DATE))
			return getStartDate();
		if (column.equals(CoverageColumn.ISBN))
			return getISBN();
		if (column.equals(CoverageColumn.ISSN))
			return getISSN();
		if (column.equals(CoverageColumn.DISPLAY_TITLE))
			return getDisplayTitle();
		if (column.equals(CoverageColumn.TITLE))
			return getTitle();
		if (column.equals(CoverageColumn.URL))
			return getURL();
		if (column.equals(CoverageColumn.PUBLIC_NOTE))
			return getPublicNote();
		if (column.equals(CoverageColumn.USER1))
			return getUser1();
		if (column.equals(CoverageColumn.USER2))
			return getUser2();
		if (column.equals(CoverageColumn.USER3))
			return getUser3();
		if (column.equals(CoverageColumn.USER4))
			return getUser4();
		
		if (column.equals(CoverageColumn.ENUM_CAPTION1))
			return getEnumCaption1();
		if (column.equals(CoverageColumn.ENUM_CAPTION2))
			return getEnumCaption2();
		if (column.equals(CoverageColumn.ENUM_CAPTION3))
			return getEnumCaption3();
		if (column.equals(CoverageColumn.ENUM_CAPTION4))
			return getEnumCaption4();
		if (column.equals(CoverageColumn.ENUM_CAPTION5))
			return getEnumCaption5();
		if (column.equals(CoverageColumn.ENUM_CAPTION6))
			return getEnumCaption6();
		
		if (column.equals(CoverageColumn.ENUM_START1))
			return getEnumStart1();
		if (column.equals(CoverageColumn.ENUM_START2))
			return getEnumStart2();
		if (column.equals(CoverageColumn.ENUM_START3))
			return getEnumStart3();
		if (column.equals(CoverageColumn.ENUM_START4))
			return getEnumStart4();
		if (column.equals(CoverageColumn.ENUM_START5))
			return getEnumStart5();
		if (column.equals(CoverageColumn.ENUM_START6))
			return getEnumStart6();
		
		if (column.equals(CoverageColumn.ENUM_END1))
			return getEnumEnd1();
		if (column.equals(CoverageColumn.ENUM_END2))
			return getEnumEnd2();
		if (column.equals(CoverageColumn.ENUM_END3))
			return getEnumEnd3();
		if (column.equals(CoverageColumn.ENUM_END4))
			return getEnumEnd4();
		if (column.equals(CoverageColumn.ENUM_END5))
			return getEnumEnd5();
		if (column.equals(CoverageColumn.ENUM_END6))
			return getEnumEnd6();
		
		// MATCH_ENTRY_ID, ACTIVE and the update time have no branch above, so they land here and
		// yield null.
		System.err.println("Unknown column " + column);
		return null;
	}

	/**
	 * Sets the value of the specified column. 
	 * 
	 * If successful returns true, otherwise false.
	 * 
	 * @param column	the column to set
	 * @param sValue		the value to set
	 */
	public boolean addValue(CoverageColumn column, String sValue)
	{
		// Unlike the other addValue overloads, this one never asks the provider whether the column
		// is protected.
		if (column == null) {
			System.err.println("addValue: column is null");
			return false;
		}
		
		// PROVIDER is accepted and reported as success without changing anything.
		if (column.equals(CoverageColumn.PROVIDER)) {
			// The provider is fixed when the coverage is created
		}
		else if (column.equals(CoverageColumn.EMBARGO))
			m_sEmbargo = sValue;
		else if (column.equals(CoverageColumn.INPUT_SOURCE))
			m_sInputSource = sValue;
		else if (column.equals(CoverageColumn.EISSN))
			m_sEISSN = sValue;
		else if (column.equals(CoverageColumn.ALT_LOOKUP))
			m_sAltLook = sValue;
		else if (column.equals(CoverageColumn.END_DATE))
			m_sEndDate = sValue;
		else if (column.equals(CoverageColumn.START_DATE))
			m_sStartDate = sValue;
		else if (column.equals(CoverageColumn.ISBN))
			m_sISBN = sValue;
		else if (column.equals(CoverageColumn.ISSN))
			m_sISSN = sValue;
		else if (column.equals(CoverageColumn.DISPLAY_TITLE))
			m_sDisplayTitle = sValue;
		else if (column.equals(CoverageColumn.TITLE))
			m_sTitle = sValue;
		else if (column.equals(CoverageColumn.URL))
			m_sURL = sValue;
		else if (column.equals(CoverageColumn.PUBLIC_NOTE))
			m_sPublicNote = sValue;
		else if (column.equals(CoverageColumn.USER1))
			m_sUser1 = sValue;
		else if (column.equals(CoverageColumn.USER2))
			m_sUser2 = sValue;
		else if (column.equals(CoverageColumn.USER3))
			m_sUser3 = sValue;
		else if (column.equals(CoverageColumn.USER4))
			m_sUser4 = sValue;
		
		else if (column.equals(CoverageColumn.ENUM_CAPTION1))
			m_sEnumCaption1 = sValue;
		else if (column.equals(CoverageColumn.ENUM_CAPTION2))
			m_sEnumCaption2 = sValue;
		else if (column.equals(CoverageColumn.ENUM_CAPTION3))
			m_sEnumCaption3 = sValue;
		else if (column.equals(CoverageColumn.ENUM_CAPTION4))
			m_sEnumCaption4 = sValue;
		else if (column.equals(CoverageColumn.ENUM_CAPTION5))
			m_sEnumCaption5 = sValue;
		else if (column.equals(CoverageColumn.ENUM_CAPTION6))
			m_sEnumCaption6 = sValue;
		
		else if (column.equals(CoverageColumn.ENUM_START1))
			m_sEnumStart1 = sValue;
		else if (column.equals(CoverageColumn.ENUM_START2))
			m_sEnumStart2 = sValue;
		else if (column.equals(CoverageColumn.ENUM_START3))
			m_sEnumStart3 = sValue;
		else if (column.equals(CoverageColumn.ENUM_START4))
			m_sEnumStart4 = sValue;
		else if (column.equals(CoverageColumn.ENUM_START5))
			m_sEnumStart5 = sValue;
		else if (column.equals(CoverageColumn.ENUM_START6))
			m_sEnumStart6 = sValue;
		
		else if (column.equals(CoverageColumn.ENUM_END1))
			m_sEnumEnd1 = sValue;
		else if (column.equals(CoverageColumn.ENUM_END2))
			m_sEnumEnd2 = sValue;
		else if (column.equals(CoverageColumn.ENUM_END3))
			m_sEnumEnd3 = sValue;
		else if (column.equals(CoverageColumn.ENUM_END4))
			m_sEnumEnd4 = sValue;
		else if (column.equals(CoverageColumn.ENUM_END5))
			m_sEnumEnd5 = sValue;
		else if (column.equals(CoverageColumn.ENUM_END6))
			m_sEnumEnd6 = sValue;
		
		else {
			// Columns such as MATCH_ENTRY_ID or ACTIVE belong to the long and boolean overloads
			// and fail here.
			System.err.println("Unknown column " + column);
			return false;
		}
		
		// A null sValue is stored as is and clears the field.
		return true;
	}

	/**
	 * Sets the value of the specified column. 
	 * 
	 * If successful returns true, otherwise false.
	 * 
	 * @param column	the column to set
	 * @param lValue	the value to set
	 */
	public boolean addValue(CoverageColumn column, long lValue)
	{
		if (column == null) {
			System.err.println("addValue: column is null");
			return false;
		}
		
		// A protected column is skipped but still reports true, so callers see success either way.
		// The check runs before the column is matched, so a protected unknown column also returns
		// true.
		if (m_Provider.isProtected(column))
			return true;
						
		// MATCH_ENTRY_ID is the only column this overload writes.
		if (column.equals(CoverageColumn.MATCH_ENTRY_ID))
			m_lMatchEntryId = lValue;
		else {
			System.err.println("Unknown column " + column);
			return false;
		}

		return true;
	}

	/**
	 * Sets the value of the specified column. 
	 * 
	 * If successful returns true, otherwise false.
	 * 
	 * @param column	the column to set
	 * @param bValue	the value to set
	 */
	public boolean addValue(CoverageColumn column, boolean bValue)
	{
		if (column == null) {
			System.err.println("addValue: column is null");
			return false;
		}
		
		if (m_Provider.isProtected(column))
			return true;

		// ACTIVE is the only column this overload writes.
		if (column.equals(CoverageColumn.ACTIVE))
			m_bActive = bValue;
		else {
			System.err.println("Unknown column " + column);
			return false;
		}

		return true;
	}

	/**
	 * Sets the update time from a Timestamp, both in milliseconds
	 * and as a yyyyMMddHHmmss long, unless the column is protected.
	 * 
	 * If successful returns true, otherwise false.
	 * 
	 * @param column		the column to set
	 * @param timestamp	the value to set
	 */
	public boolean addValue(CoverageColumn column, Timestamp timestamp)
	{
		if (column == null) {
			System.err.println("addValue: column is null");
			return false;
		}
			
		// Any non-null, unprotected column sets the update time; the column is not otherwise
		// examined.
		if (m_Provider.isProtected(column))
			return true;
					
		// timestamp must be non-null; this is its first dereference.
		m_lUpdateTimeMillis = timestamp.getTime();

		// The pattern yields fourteen digits with the year first, so later times compare greater
		// as plain longs and fit a long with room to spare. It formats in the default time zone,
		// while the millisecond value does not depend on one.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String sUpdateTime = sdf.format(timestamp);
		Long l = new Long(sUpdateTime);
		m_lUpdateTime = l.longValue();

		return true;
	}
	
	/**
	 * vColumns and vRow are parallel lists of Strings: entry i of vRow is the value for the column
	 * named at i, so vRow needs at least as many entries as vColumns. A name for which getColumn
	 * returns null is skipped. Values go through the String overload, so protection is not
	 * checked, and each addValue result is ignored.
	 */
	public void addValues(List vColumns, List vRow)
	{
		for (int i = 0; i < vColumns.size(); i++) {
			// Column Name
			String sColumn = (String)vColumns.get(i);
			// Convert to CoverageColumn
			CoverageColumn c = CoverageColumn.getColumn(sColumn);
			if (c != null) {
				// Column Value
				String sValue = (String)vRow.get(i);
				// Add the value to the coverage
				addValue(c, sValue);
			}
		}
	}
	
	public boolean update(CoverageLoadSource source)
	{
		return m_Provider.updateCoverage(source, this);
	}
	
	public boolean insert(CoverageLoadSource source)
	{
		return m_Provider.insertCoverage(source, this);
	}
	
	public String toString()
	{
		StringBuffer b = new StringBuffer();
		// Fields print in a fixed bracketed order; null fields appear as "null".
		b.append("[" + m_Provider.toString() + "]");
		b.append("[" + m_lUpdateTime + "]");
		b.append("[" + m_sDisplayTitle + "]");
		// The title slot falls back to the display title when the title is null or empty, so the
		// display title can appear twice.
		b.append("[" + (m_sTitle == null || m_sTitle.length() == 0 ? m_sDisplayTitle : m_sTitle) + "]");
		b.append("[" + m_sInputSource + "]");
		b.append("[" + m_sISSN + "]");
		b.append("[" + m_sISBN + "]");
		b.append("[" + m_sEISSN + "]");
		b.append("[" + m_sAltLook + "]");
		b.append("[" + m_sStartDate + "]");
		b.append("[" + m_sEndDate + "]");
		b.append("[" + m_sEmbargo + "]");
		b.append("[" + m_sURL + "]");
		b.append("[" + m_sPublicNote + "]");
		b.append("[" + m_sUser1 + "]");
		b.append("[" + m_sUser2 + "]");
		b.append("[" + m_sUser3 + "]");
		b.append("[" + m_sUser4 + "]");
		b.append("[" + m_lMatchEntryId + "]");
		b.append("[" + m_bActive + "]");
		b.append("[" + m_sEnumCaption1 + "]");
		b.append("[" + m_sEnumStart1 + "]");
		b.append("[" + m_sEnumEnd1 + "]");
		b.append("[" + m_sEnumCaption2 + "]");
		b.append("[" + m_sEnumStart2 + "]");
		b.append("[" + m_sEnumEnd2 + "]");
		b.append("[" + m_sEnumCaption3 + "]");
		b.append("[" + m_sEnumStart3 + "]");
		b.append("[" + m_sEnumEnd3 + "]");
		b.append("[" + m_sEnumCaption4 + "]");
		b.append("[" + m_sEnumStart4 + "]");
		b.append("[" + m_sEnumEnd4 + "]");
		b.append("[" + m_sEnumCaption5 + "]");
		b.append("[" + m_sEnumStart5 + "]");
		b.append("[" + m_sEnumEnd5 + "]");
		b.append("[" + m_sEnumCaption6 + "]");
		b.append("[" + m_sEnumStart6 + "]");
		b.append("[" + m_sEnumEnd6 + "]");
		return b.toString();
	}

	public void setIgnoreProtection(boolean bIgnoreProtection) 
	{
		m_bIgnoreProtection = bIgnoreProtection;
	}
		
	public boolean getIgnoreProtection() 
	{
		return m_bIgnoreProtection;
	}

	public Provider getParentProvider() {
		return m_Provider;
	}
	
	/**
	 * Object.clone copies the fields without running the constructor, so the copy is not added to
	 * any provider through addCoverage; it is bound to the given provider. String fields are
	 * shared, not copied.
	 */
	public Coverage clone(Provider provider) {
		Coverage c = null;
    	try
    	{
    		// The class implements Cloneable, so Object.clone does not throw here and c is never
    		// null on return.
    		c = (Coverage)clone();
    		c.m_Provider = provider;
    	}
    	
    	catch (CloneNotSupportedException e)
    	{
    		System.out.println(e);
    	}

    	return c;
    }
}
