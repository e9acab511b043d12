/*
 * Ordered list of index tag entries used as a PopModel. Each Entry is looked up by its tag, which
 * serves as its code, and is described by its singular name. Lookups scan the list in order and
 * return the first match, so when tags are duplicated only the first entry is found. Only
 * IndexTagModel.Entry objects can be added; any other PopModel.Entry type is refused with
 * IllegalArgumentException.
 */
package com.taltalix;

import com.google.common.base.Objects;
import com.taltalix.bool.SearchParam;
import com.taltalix.core.PopModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IndexTagModel implements PopModel
{
    public static final String VERSION = "150@(#) IndexTagModel.java 166.1@(#) 3/7/03 11:01:53" ;

    private List m_entries = new ArrayList() ;

    public int size()
    {
        return m_entries.size() ;
    }

    /**
     * Returns null when no entry has this code.
     */
    public String getDescription(Object code)
    {
        PopModel.Entry entry = getEntry(code) ;
        return entry != null ? entry.getDescription() : null ;
    }

    /**
     * Throws for an index outside 0 to size()-1.
     */
    public PopModel.Entry getEntry(int index) throws IndexOutOfBoundsException
    {
        return (Entry)m_entries.get(index) ;
    }

    public PopModel.Entry getEntry(Object code)
    {
        final int cnt = size() ;
        for (int i = 0 ; i < cnt ; i++)
        {
            PopModel.Entry entry = getEntry(i) ;
            // Matching uses String.equals on the tag, so it is case-sensitive.
            if (entry.getCode().equals(code))
            {
                return entry ;
            }
        }
        // not found
        return null ;
    }

    public Iterator iterator()
    {
        return m_entries.iterator() ;
    }

    public Set codes()
    {
        // Returns a set, so duplicate tags collapse into one code.
        Set codes = new HashSet(size()) ;
        Iterator i = iterator() ;
        while (i.hasNext())
        {
            codes.add(((Entry)i.next()).getCode()) ;
        }
        return codes ;
    }

    public Collection descriptions()
    {
        // Keeps list order and duplicates, unlike codes().
        Collection descriptions =
            new ArrayList(size()) ;
        Iterator i = iterator() ;
        while (i.hasNext())
        {
            descriptions.add(((Entry)i.next()).getDescription()) ;
        }
        return descriptions ;
    }

    /**
     * Returns the position of the first entry with this code, or -1 when there is none.
     */
    public int getIndexOf(Object code)
    {
        final int cnt = size() ;
        for (int i = 0 ; i < cnt ; i++)
        {
            if (((Entry)getEntry(i)).getCode().equals(code))
            {
                return i ;
            }
        }
        // not found
        return -1 ;
    }

    public boolean ignoreCase()
    {
        return true ;
    }

    public void add(PopModel.Entry entry)
    {
        if (entry instanceof Entry)
        {
            m_entries.add(entry) ;
        }
        else
        {
            throw new IllegalArgumentException(
                "can only add IndexTagModel.Entry") ;
        }
    }

    public void add(int index, PopModel.Entry entry)
    {
        if (entry instanceof Entry)
        {
            // clamp the insertion point into the valid range
            index = Math.max(0, Math.min(index, size())) ;
            // For example, with three entries an index of 7 becomes 3 (an append) and -2 becomes
            // 0, so an out-of-range index never makes this add throw.
            m_entries.add(index, entry) ;
        }
        else
        {
            throw new IllegalArgumentException(
                "can only add IndexTagModel.Entry") ;
        }
    }

    public PopModel.Entry remove(PopModel.Entry entry) {
        if (entry == null) {
            return null;
        }
        // Only the first entry with the same tag is checked, and it is removed only if it equals
        // the argument in every compared field; otherwise nothing is removed and null is returned.
        int index = getIndexOf(entry.getCode()) ;
        if (index > -1 && getEntry(index).equals(entry))
        {
            PopModel.Entry e = getEntry(index) ;
            m_entries.remove(index) ;
            return e ;
        }
        else
        {
            // not found
            return null ;
        }
    }

    public void removeAll()
    {
        m_entries.clear() ;
    }

    public String getGroupHeader(int index)
    {
        return null;
    }

    public int getColumnCount()
    {
        return 3;
    }

    public String getPageHeader(int index)
    {
        return null;
    }

    /**
     * One index tag, holding the tag used as its code, the singular name used as its description,
     * a plural form, a list of display strings and optional search parameters. Equality and
     * hashing cover the tag, both names, the display list and the SearchParam, but not the
     * AvsSearchParams, so entries that differ only there are equal.
     */
    public static class Entry implements PopModel.Entry
     {
         private String m_sTag ;
         private String m_sSingular ;
         private String m_sPlural ;
         private List m_entryDisplay;
         private SearchParam m_searchParam ;
         private AvsSearchParams m_avsSearchParams ;

         public Entry(String sTag, String sSingular, String sPlural)
         {
             this( sTag, sSingular, sPlural, null);
         }

         public Entry(String sTag, String sSingular, String sPlural,
		 			  List entryDisplay)
         {
             m_sTag = sTag ;
             m_sSingular = sSingular ;
             m_sPlural = sPlural ;
             // A null display list is replaced with an empty one, so addEntryDisplay can always
             // append.
             m_entryDisplay = entryDisplay != null
                 ? entryDisplay : new ArrayList();
         }

         public void setSearchParam(SearchParam searchParam)
         {
             m_searchParam = searchParam ;
         }

         public SearchParam getSearchParam()
         {
             return m_searchParam ;
         }

         public void setAvsSearchParams(AvsSearchParams avsSearchParams)
         {
             m_avsSearchParams = avsSearchParams ;
         }

         public AvsSearchParams getAvsSearchParams()
         {
             return m_avsSearchParams ;
         }

         public String getTag()
         {
             return m_sTag ;
         }

         public String getSingular()
         {
             return m_sSingular;
         }

         public String getPlural()
         {
             return m_sPlural;
         }

        public List getEntryDisplay()
        {
            // Returns the stored list itself, so changes made through it alter this entry's
            // equality and hash.
            return m_entryDisplay ;
        }

         public void setSingular(String sSingular)
         {
             // A null name is ignored and the current name is kept.
             if (sSingular != null)
             {
                 m_sSingular = sSingular;
             }
         }

         public void setPlural(String sPlural)
         {
             if (sPlural != null)
             {
                 m_sPlural = sPlural;
             }
         }

         public void addEntryDisplay(String sEntry)
         {
             m_entryDisplay.add(sEntry);
         }

         public String toString()
         {
             return m_sSingular + "  (" + m_sTag + ")" ;
         }

         public String getCode()
         {
             return getTag();
         }
         public String getDescription()
         {
             return getSingular();
         }
         public String getViewCode()
         {
             return getCode();
         }
         public String getSelectorCode()
         {
             return getCode();
         }
         public Object clone() throws CloneNotSupportedException
         {
             // The clone shares this entry's display list object and carries no search parameters,
             // so it is not equal to an original that has a SearchParam set.
             return new Entry(getTag(), getSingular(), getPlural(),
                              getEntryDisplay()) ;
         }

        public int hashCode()
        {
            // Hashes the same fields that equals compares, so equal entries get equal hashes.
            return Objects.hashCode(
                m_sTag,
                m_sSingular,
                m_sPlural,
                m_entryDisplay,
                m_searchParam) ;
        }

       public boolean equals(Object o)
       {
         if( o == this) {
            return true;
         }
         if( ! (o instanceof Entry)) {
            return false;
         }
        Entry that = (Entry) o;

        return (Objects.equal(this.m_sTag, that.m_sTag) &&
             Objects.equal(this.m_sSingular, that.m_sSingular) &&
             Objects.equal(this.m_sPlural, that.m_sPlural) &&
             Objects.equal(this.m_entryDisplay, that.m_entryDisplay) &&
             Objects.equal(this.m_searchParam, that.m_searchParam));
       }
    }
}
