package com.taltalix.core;

import com.taltalix.util.OrderedMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
* Default implementation of PopModel that provides implementations of the interface
* and some static convenience methods.
*/
public class DefaultPopModel extends OrderedMap implements PopModel
{
  /// An unmodifiable empty model
  public static final PopModel EMPTY_MODEL = new EmptyModel();


  //@interface PopModel
  protected OrderedMap.Entry createEntry(Object key, Object value)
  {
    // When OrderedMap stores a value that is already an OrderedMap.Entry with an equal key, that
    // entry becomes the stored entry, so its view and selector codes are kept. Any other value is
    // wrapped in a new Entry. Keys are compared with equals, so an entry keyed by Integer 5 stored
    // under the String "5" is wrapped whole as a value. The key must not be null.
    if( value instanceof OrderedMap.Entry && key.equals(((OrderedMap.Entry) value).getKey()) )
      return(( OrderedMap.Entry) value);
    else
      return( new Entry(key, value, null) );
  }

  /**
  * Constructor; creates a new empty PopModel.
  */
  public DefaultPopModel()
  {
    super();
  }

  /**
   * Constructor; creates a new empty PopModel with the specified initial size.
   *
   * @param ic initial capacity for the model
   */
  public DefaultPopModel(int ic)
  {
    super(ic);
  }


  /**
  * Constructor; creates a new PopModel and copies an existing map.
  */
  public DefaultPopModel(Map pm)
  {
    super(pm);
  }


  /**
   * Returns the index of the first occurrence of the specified code in this
   * model, or -1 if the model does not contain the code.
   *
   * @param code code to search for
   * @return the index of the first occurrence of the code in
   *   this model; returns -1 if the code is not found.
   */
  public int getIndexOf(Object code)
  {
    return(indexOf(code));
  }


  /**
  * Returns true if code lookups ignore case; returns false otherwise.
  *
  * @return true if code lookups ignore case
  */
  public boolean ignoreCase()
  {
    return( m_bIgnoreCase );
  }


  /**
  * Returns the description for the specified code.
  *
  * @param code code to match
  * @return the description for the specified code
  */
  public String getDescription(Object code)
  {
    return( (String) get(code) );
  }


  /**
  * Returns the entry at the specified index.
  *
  * @param index index of the entry to return
  * @return the entry at the specified index
  * @exception IndexOutOfBoundsException if index is out of range
  *   <code>index &lt; 0 || index &gt;= size()</code>.
  */
  public PopModel.Entry getEntry(int index)
  {
    // Checked here so a bad index always fails with IndexOutOfBoundsException carrying the index,
    // whatever get(int) would do.
    if( index < 0 || index >= size() )
      throw new IndexOutOfBoundsException("out of bounds: " + index);
    return( (PopModel.Entry) get(index) );
  }


  /**
  * Returns the first entry containing the specified code, or null
  * if no matching Entry exists.
  *
  * @return the first entry containing the specified code
  *   or null if no match exists
  */
  public PopModel.Entry getEntry(Object code)
  {
    return( (PopModel.Entry) findEntry(code) );
  }


  /**
  * Returns an Iterator over the Entry objects of this model.
  *
  * @return an Iterator over the Entry objects of this model
  */
  public Iterator iterator()
  {
    return( entrySet().iterator());
  }


  /**
  * Returns a Set view of the codes in this model.
  * The Set implementation used by the model should be
  * capable of finding all of the codes in time proportional
  * to the size of the model. Otherwise, this call can return
  * any Set implementation. The Set is backed by the model, so
  * changes to the model are reflected in the Set. If the Set
  * is modified while an iteration over the Set is in progress,
  * the results of the iteration are undefined. The Set supports
  * element removal, which removes the corresponding mapping from
  * the model, via the Iterator.remove, Set.remove, removeAll
  * retainAll, and clear operations. It does not support the add
  * or addAll methods.
  *
  * @return a Set view of the codes in this model
  */
  public Set codes()
  {
    return(keySet());
  }


  /**
  * Returns a Collection view of the descriptions in this model.
  * The Collection is backed by the model, so changes to the model
  * are reflected in the Collection. If the Collection is modified
  * while an iteration over the Collection is in progress, the
  * results of the iteration are undefined. If supported by the
  * Collection implementation, the Collection supports element
  * removal. The Collection does not support the add or addAll methods.
  *
  * @return a Collection view of the descriptions in this model
  */
  public Collection descriptions()
  {
    return(values());
  }


  /**
  * Adds the specified PopModel.Entry to the model.
  *
  * @param pme Entry to add
  */
  public void add(PopModel.Entry pme)
  {
    // put clone for safety
    if( !m_bCanModify )
      throw new UnsupportedOperationException("cannot modify");
    try
    {
      // The key is the entry's String code, so an existing entry with the same code is replaced.
      put(pme.getCode(), pme.clone());
    }
    catch( CloneNotSupportedException e )
    {
      // If cloning fails, the entry is not added and the caller gets no exception; only a console
      // line records it.
      System.out.println("DefaultPopModel: Couldn't add " + pme + ": " + e);
    }
  }


  /**
  * Adds the specified PopModel.Entry to the model at the specified index.
  *
  * @param index to index to add the entry
  * @param pme PopModel.Entry to add
  */
  public void add(int index, PopModel.Entry pme)
  {
    // put clone for safety
    if( !m_bCanModify )
      throw new UnsupportedOperationException("cannot modify");
    try
    {
      put(index, pme.getCode(), pme.clone());
    }
    catch( CloneNotSupportedException e )
    {
      System.out.println("DefaultPopModel: Couldn't add " + pme + ": " + e);
    }
  }


  /**
  * Removes the specified PopModel.Entry from this model if the entry is present.
  *
  * @param pme PopModel.Entry to be removed
  * @return the PopModel.Entry instance removed if it was present;
  *   returns null otherwise
  */
  public PopModel.Entry remove(PopModel.Entry pme)
  {
    if( !m_bCanModify )
      throw new UnsupportedOperationException("cannot modify");
    // Removal goes by code alone, so any stored entry with that code is removed. The argument
    // itself is returned, not the stored instance.
    return( remove(pme.getCode()) != null ? pme : null );
  }


  /**
  * Removes all PopModel.Entry instances from this model.
  */
  public void removeAll()
  {
    if( !m_bCanModify )
      throw new UnsupportedOperationException("cannot modify");
    clear();
  }


  /**
  * Returns null since this model does not provide groups.
  *
  * @return null since this model does not provide groups
  */
  public String getGroupHeader(int group)
  {
    return(null);
  }


  /**
  * Returns the number of replicates.
  * Return 1 + (size() / 10) columns maximum 5  max.
  *
  * @return the number of replicates to create for this model
  */
  public int getColumnCount()
  {
    // One column per ten entries, capped at five: 0-9 entries give 1, 25 give 3, 40 or more give
    // 5.
    int cols = (size() / 10) + 1;
    return (cols > 5) ? 5 : cols;
  }


  /**
  * Returns the header text for the specified page of a replicated entry list.
  *
  * @param page column to return header text for
  * @return the header text for the specified page of a replicated entry list
  */
  public String getPageHeader(int page)
  {
    return(null);
  }


  /**
  * Set if model can be modified.
  *
  * @param bCanModify set if the model can be modified
  */
  public void setCanModify(boolean bCanModify)
  {
    m_bCanModify       = bCanModify;
  }


  /**
  * Set if the model should perform case-insensitive code searches.
  *
  * @param bIgnoreCase set true if searches should be case-insensitive
  */
  public void setIgnoreCase(boolean bIgnoreCase)
  {
    m_bIgnoreCase = bIgnoreCase;
  }


  /**
  * Replaces the data stored in a model with the specified data.
  *
  * @param model model to replace data with new data
  * @param codes List of new codes for the model
  * @param descs List of new descriptions for the model; this list should
  *   correspond positionally with the specified list of codes
  */
  public static void setEntries(PopModel model, List codes, List descs)
  {
    setEntries(model, codes, descs, (List)null);
  }


  /**
  * Replaces the data stored in a model with the specified data.
  *
  * @param model model to replace data with new data
  * @param codes List of new codes for the model
  * @param descs List of new descriptions for the model; this list should
  *   correspond positionally with the specified list of codes
  * @param viewCodes List of view codes for the model; may be null
  */
  public static void setEntries(PopModel model, List codes, List descs
    , List viewCodes)
  {
    // Existing entries are cleared first, so a model that refuses removeAll fails before any new
    // entry is built.
    model.removeAll();
    Iterator iCodes     = codes.iterator();
    Iterator iDescs     = descs.iterator();
    Iterator iViewCodes = (viewCodes != null) ? viewCodes.iterator() : null;
    Entry    pme;
    // The codes list decides how many entries are made. Missing descriptions or view codes become
    // null, and extra ones are ignored. Without view codes, the two-argument Entry casts each code
    // to String, so codes must be Strings there.
    while( iCodes.hasNext() )
    {
      if( iViewCodes != null )
      {
        pme = new Entry( iCodes.next(), (iDescs.hasNext() ? iDescs.next()
          : null), ((String)(iViewCodes.hasNext() ? iViewCodes.next() : null)) );
      }
      else
      {
        pme = new Entry( iCodes.next(), (iDescs.hasNext() ? iDescs.next()
          : null) );
      }
      model.add(pme);
    }
  }


  /**
  * Returns the index of the first entry matching the specified string
  * at the beginning of the entry's description (default), or if code
  * matching is enabled, at the beginning of the entry's view code.
  *
  * @param str string to be matched
  * @param startIndex index to start searching for the next matching entry
  * @return the index of the first entry matching the string; otherwise, -1 is
  *    returned.  When code matching is enabled and the entry for the code
  *    has a view code equal to the string, that entry's index is returned
  *    directly.  If exactMatchOnly is set, only entries whose text equals the
  *    string ignoring case are matched.
  */
  public static int findMatch(PopModel model, String str, int startIndex
    , boolean checkCode, boolean exactMatchOnly)
  {
    // A null or empty model returns -1 before str is touched.
    if( model == null || model.size() == 0 )
      return(-1);
    int cnt = model.size();
    // An out-of-range start index is reset to 0 instead of failing.
    if( startIndex < 0 || startIndex >= cnt )
      startIndex = 0;
    int    i = 0;
    int match = -1;
    if( checkCode )
    {
      // With code matching, an exact code hit wins only if that entry's view code equals str
      // case-sensitively. Otherwise the prefix scan below runs.
      int mCode = model.getIndexOf(str);
      if ( mCode > -1 )
      {
        PopModel.Entry pme = model.getEntry(mCode);
        if ( str.equals(pme.getViewCode()) )
          return(mCode);
      }
    }
    int    length = str.length();
    i = startIndex;
    PopModel.Entry  pme;
    String s;
    // Circular scan that checks each entry once: it starts at startIndex, wraps to 0 after the
    // last entry, and stops on returning to startIndex. With 5 entries and start 3, the order is
    // 3, 4, 0, 1, 2.
    while( (pme = model.getEntry(i)) != null )
    {
      s = (checkCode ? pme.getViewCode() : pme.getDescription());
      // Case-insensitive prefix match on the first length characters. "ab" matches "Abc", but "a"
      // does not match "ab". exactMatchOnly also requires the whole text to be equal ignoring
      // case. An empty str matches the first non-null text reached.
      if( (s != null)
        && s.regionMatches(true, 0, str, 0, length)
        && (!exactMatchOnly || s.equalsIgnoreCase(str)) )
      {
        match = i;
        break;
      }
      ++i;
      if( i >= cnt )
        i = 0;
      if( i == startIndex )
        break;
    }
    return match;
  }




  /// Set if the model can be modified.
  private boolean m_bCanModify = true;

  /// Set if searches should be case-insensitive.
  private boolean m_bIgnoreCase = true;




  /**
   * The code is the map key and the description is the value. The view code is the display text,
   * and the selector code defaults to the code.
   */
  public static class Entry extends OrderedMap.Entry implements PopModel.Entry
  {
    private String viewCode;
    private String selectorCode;

    public Entry(Object code, Object description)
    {
      // The code doubles as the view code. It is cast to String, so a non-String code throws
      // ClassCastException.
      this( code, description, (String)code);
    }


    public Entry(Object code, Object description, String viewCode)
    {
      super(code, description);
      this.viewCode     = viewCode;
      // The selector code is the String form of the key, or null when the key is null.
      this.selectorCode = getCode();
    }


    public Entry(Object code, Object description, String viewCode
      , String selectorCode)
    {
      super(code, description);
      this.viewCode     = viewCode;
      this.selectorCode = selectorCode;
    }


    public String getCode()
    {
      Object obj = getKey();
      return (obj == null) ? null : obj.toString();
    }


    public String getDescription()
    {
      Object obj = getValue();
      return (obj == null) ? null : obj.toString();
    }


    /**
    * Returns the text to display for the entry.
    *
    * @return the text to display for the entry
    */
    public String getViewCode()
    {
      // A null view code falls back to the code.
      return(viewCode != null ? viewCode : getCode());
    }



    /**
    * Returns the selector code.
    *
    * @return the selector identifier
    */
    public String getSelectorCode()
    {
      return(selectorCode);
    }

  }
  // end of static nested Entry class


  private static class EmptyModel extends DefaultPopModel
  {
    private EmptyModel()
    {
      // Locked at construction, so add, remove and removeAll on the shared EMPTY_MODEL throw
      // UnsupportedOperationException.
      super(1);
      setCanModify(false);
    }

  }


}
