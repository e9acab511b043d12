package com.taltalix.symposia.weblog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A map of suffixes to their IDs and names.
  */
public class SymWeblogSuffixMap
{
  /***************************************************************************************/
  /*** data members **********************************************************************/
  /***************************************************************************************/

  private HashMap m_hEntries = new HashMap();
  /**
   * m_entries holds every entry in insertion order and is what size and getEntryAt index;
   * m_hEntries indexes by id only the entries loaded through addEntry.
   */
  private List    m_entries = new ArrayList();
  /**
   * Changes pending until the next save; entries in m_added still have id -1.
   */
  private List    m_added   = new ArrayList();
  private List    m_removed = new ArrayList();
  private boolean m_bChanged;


  /***************************************************************************************/
  /*** metods ****************************************************************************/
  /***************************************************************************************/


  //<editor-fold defaultstate="collapsed" desc="add/delete">
  SymWeblogSuffixMap()
  {
    super();
  }


  /** Returns the number of entries.
    */
  public int size()
  { 
    return m_entries.size(); 
  }


  /** Returns the entry of the given index.
    */
  public Entry getEntryAt( int i )
  { 
    return (Entry) m_entries.get( i ); 
  }


  /** Adds the name of the given suffix id, adding the id and suffix
    * if it's not in the map already.
    * <p/>
    * To add a new suffix to the map, use below addSuffix.
    *
    * @param nID       the id
    * @param sSuffix   the suffix
    * @param sLang     the language code (i.e. 'eng)
    * @param sName     the name
    */
  void addEntry( int nID, String sSuffix, String sLang, String sName )
  {
    Integer iID = new Integer( nID );
    Entry entry;

    // An id already present only gets another name; the suffix argument is then ignored. For
    // example, addEntry(5,"com","eng",a) then addEntry(5,"com","fre",b) gives one entry with two
    // names.
    if( m_hEntries.containsKey( new Integer(nID) ) )
      entry = (Entry) m_hEntries.get( iID );
    else
    {
      entry = new Entry( nID, sSuffix );
      m_hEntries.put( new Integer(nID), entry );
      m_entries.add( entry );
    }

    entry.setName( sLang, sName );
  }


  /** Adds a new suffix entry to the map and returns it.
    */
  public Entry addSuffix( String sSuffix )
  {
    // An id of -1 marks an entry with no database id yet; save skips the update step for ids below
    // zero.
    Entry entry = new Entry( -1, sSuffix );

    m_entries.add( entry );
    m_added.add( entry );

    markChanged();

    return entry;
  }


  /** Removes an entry from the map.
    */
  public boolean removeEntryAt( int i )
  {
    // An out-of-range index throws IndexOutOfBoundsException.
    Object obj = m_entries.remove( i );

    if( obj != null )
    {
      m_removed.add( obj );
      // An entry added and removed before any save is dropped from the pending additions, so it is
      // never inserted; it stays in m_removed, so removeSuffixEntry still receives it.
      if( m_added.contains( obj ) )
        m_added.remove( obj );

      markChanged();

      return true;
    }

    return false;
  }


  /** Triggers the changed flag.
    */
  private void markChanged()
  {
    m_bChanged = true;
  }


  /** Modifies the database according to any modifications had to the map since
    * the last time it was saved (and entries removed/added).
    * <p/>
    * After a save, there are no tracked additions or removals.
    *
    * @param database   database to write to
    * @throws SymWeblogDatabaseMySQL.Exception    if there was a database error
    */
  public boolean save( SymWeblogDatabaseMySQL database ) throws SymWeblogDatabaseMySQL.Exception
  {
    //Remove things from the database
    for( int i=m_removed.size()-1; i >= 0; --i )
    {
      // Each removal is taken off the list before its database call, so if a call throws, only the
      // unprocessed removals remain pending.
      final Entry entry = (Entry) m_removed.remove( i );

      database.removeSuffixEntry( entry );
    }

    //Add things to the database
    for( Iterator iter = m_added.iterator() ; iter.hasNext() ; )
    {
      final Entry entry = (Entry) iter.next();

      database.addSuffixEntry( entry );
      iter.remove();
    }
    // Each addition is taken off the list once its insert returned, so an exception part way leaves
    // only the uninserted additions pending.
    m_added.clear();  //eliminate references

    int cnt = m_entries.size();
    for( int i=0; i < cnt; ++i )
    {
      final Entry entry = (Entry) m_entries.get( i );

      //Update the deets
      if( entry.getID() >= 0 && entry.hasChanged() )
        database.updateSuffixEntry( entry );
    }

    // Database failures leave through the exception, so a normal return is always true.
    return true;
  }


  /** toString().
    */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append( "SymWeblogSuffixMap[" );
    buf.append( "size="+size() );
    buf.append( "]" );

    return buf.toString();
  }
  //</editor-fold>



  /***************************************************************************************/
  /*** INNER CLASS: Entry ****************************************************************/
  /***************************************************************************************/
  public class Entry
  {
    /***********************************************************************************/
    /*** data members ******************************************************************/
    /***********************************************************************************/
    private int     im_nID;
    private String  im_sSuffix;
    private Map     im_mLang;


    /***********************************************************************************/
    /*** methods ***********************************************************************/
    /***********************************************************************************/
    //<editor-fold defaultstate="collapsed" desc="add/delete">
    private Entry( int id, String sSuffix )
    {
      // The constructor is private, so entries come only from the enclosing map's addEntry and
      // addSuffix.
      im_nID     = id;
      im_sSuffix = sSuffix;

      im_mLang = new HashMap();
    }


    /** The id.
      */
    public int getID()
    {
      return im_nID;
    }


    /** The suffix.
      */
    public String getSuffix()
    {
      return im_sSuffix;
    }


    /** Changes the id;  for internal use only.
      */
    protected void setID( int nID )
    {
      im_nID = nID;
    }


    /** Whether the suffix contains no dot.
      */
    public boolean isRoot()
    {
      // For example, "com" is a root and "co.uk" is not.
      return im_sSuffix.indexOf('.') < 0;
    }


    /** Adds the given name of the given suffix.
      */
    public void setName( String sLang, String sName )
    {
      // One name per language code; setting the same code again replaces the earlier name.
      im_mLang.put( sLang, sName );
    }


    /** Gets an iterator that iterates over all the language codes that
      * have names defined for this entry.
      */
    public Iterator getLangIter()
    {
      return im_mLang.keySet().iterator();
    }


    /** Gets a name for this entry.
      */
    public String getName( String sLang )
    {
      // Returns null when no name was set for that language code.
      return (String) im_mLang.get( sLang );
    }


    /** hasChanged returns true if the params of the entry have been updated
      * since it was last saved.
      */
    public boolean hasChanged()
    {
      //For right now, mark everything as changed
      return true;
    }


    /** toString().
      */
    public String toString()
    {
      StringBuffer buf = new StringBuffer();

      buf.append( "SymWeblogSuffixMap$Entry[" );
      buf.append( "id="+getID() );
      buf.append( "," );
      buf.append( "suffix="+getSuffix() );
      buf.append( "]" );

      return buf.toString();
    }
    //</editor-fold>
  }
}
