package com.taltalix;

import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Provides a single displayable entry component
 * for browse validation or browse search.
 */
public class indexentry extends com.taltalix.indexelement
{
 public List<String> m_Fields =
         new ArrayList<String>();
 public List<String> m_FieldsDescs =
         new ArrayList<String>();

 /**
  * The language specific string handler
  * that formats/replaces actual values.
  * @see milstring
  */
 public static milstring m_String = milstring.getInstance();

 /**
  * The position within the containing group.
  */
 public int m_nGroupPos;

 /**
  * The default delimiter between field <b>descriptions</b>.
  */
 public final static String delimiter = " \u00b7 ";
 public static boolean ltr;

 // Follows the default component orientation.
 static
 {
  if (computil.getDefaultComponentOrientation().isLeftToRight())
   ltr = true;
  else
   ltr = false;
 }

 /**
  * Database name.
  */
 public String m_sDbase = "  ";

 private String m_sAuthEntry = null;

 /**
  * A user-supplied and preformatted description string.
  */
 public String m_sDescription;

 private java.util.List m_vDisplayTags;

 public boolean m_bUpdateTypeOCLC = false;
 
 /**
  * Sets whether updateTypeOCLC is to be displayed.
  * @param b boolean.
  */
 public void setUpdateTypeOCLC(boolean b) { m_bUpdateTypeOCLC = b; }

 /**
  * tests to see if 'updateTypeOCLC' is to be displayed.
  * @return boolean -true if 'updateTypeOCLC' is to be displayed; false otherwise.
  */
 public boolean isUpdateTypeOCLC() { return m_bUpdateTypeOCLC; }
 
 public String m_sServerName ="";
 public String m_sDatabaseName ="";
 
 /**
  * Sets the server Name provided with the record
  * @param serverName String
  */
 public void setServerName(String serverName) { m_sServerName = serverName; }
 
  /**
  * Gets the server Name provided with the record
  * @return String.
  */
 public String getServerName() { return m_sServerName; }

  /**
  * Sets the database Name provided with the record
  * @param dbName String
  */
 public void setDatabaseName(String dbName) { m_sDatabaseName = dbName; }
 
  /**
  * Gets the database Name provided with the record
  * @return String.
  */
 public String getDatabaseName() { return m_sDatabaseName; }

  /**
  * Sets the authority entry text
  * @param entry String
  */
 public void setAuthEntry(String entry) { m_sAuthEntry = entry; }
 
  /**
  * Gets the authority entry text
  * @return String.
  */
 public String getAuthEntry() { return m_sAuthEntry; }

  /**
   * Creates a entry with data, position within the containing group,
   * and record number.
   * @param group Position in which it (entry) remains in the containing group.
   * @param data List of alternating field tags and field descriptions.
   * @param record Record number for the entry.
   * @param db Database name.
   */
 public indexentry(int group, java.util.List data, String record, String db)
 {
  m_nGroupPos = group;
  m_sRecnum = record;
  m_sDbase = db;
  for (int i = 0; (i < data.size() && i+1 < data.size()); i++)
  {
   m_Fields.add((String) data.get(i));
   ++i;
   m_FieldsDescs.add((String) data.get(i));
  }
 }

 /**
  * Creates an entry with complete record data.
  * @param data String - the record number, then '|' separated fields
  * in the form tag,description.
  * @param group Position in which it (entry) remains in the containing group.
  * @param numentries Not used.
  * @see #parseDataForEntry
  */
 public indexentry(String data, int group, int numentries)
 {
   parseDataForEntry( data, group, numentries );
 }

 /** Sets m_Fields,m_FieldsDescs and m_sRecnum from data.
  * @see #indexentry(String,int,int)
  */
 public void parseDataForEntry( String data, int group, int numentries )
 {
  m_nGroupPos = group;
  int pipe = -1;
  if (data.charAt(data.length()-1) == 0)
   data = data.substring(0, data.length()-1);
  if ((pipe = data.indexOf("|")) > -1)
  {
   m_sRecnum = data.substring(0, pipe);
   data = data.substring(pipe+1);
  }
  else
  {
   m_sRecnum = data;
  }
  // The following section of code parses data in the form: a~~a,|b~~b,...-- the concatenated
  // values included in a field from the current record:
  java.util.List fields = iiitok.split(data,"|");
  for (int i = 0; i < fields.size(); i++)
  {
   String field;
   int comma;
   if (((field=(String) fields.get(i)) != null) &&
        ((comma=field.indexOf(",")) >= 0))
   {
    m_Fields.add(field.substring(0, comma));
    m_FieldsDescs.add(field.substring(comma+1));
   }
   else
   {
    m_Fields.add(null);
    m_FieldsDescs.add("");
   }
  }

  {
   java.util.List elems = iiitok.split(data,"|");
   String title="";
   for (int ii = 0; ii < elems.size(); ++ii) {
    String element = elems.get(ii).toString();
    if( element.length() == 0 ) continue;
    char type = element.charAt(0); // type
    if( 'b'==type || 'u'==type|| 'c'==type )
    {
     if( element.length() <= 2 ) continue;
     title = element.substring(2); // skip subfield start tag sequence
    }
    switch( type ) {
     case 'R':
      // the following section of code finds the value for the 'a' field for use in 
      // the entry text
      int titleIndex=m_Fields.indexOf("a");
      if ((titleIndex > -1) && (titleIndex < m_FieldsDescs.size()))
      {
       String sTitle = m_FieldsDescs.get(titleIndex);
       m_sAuthEntry = m_String.format("%0 --> Authority Record -- %1","",sTitle);
      }
      else
      {
       m_sAuthEntry = m_String.format("%0 --> Authority Record","");
      }
      return;
     case 'M':
      m_sAuthEntry = element.substring(2);
      return;
     case 'S':
      element = element.substring(2);
      m_sAuthEntry = m_String.format("%0 --> See %1",title,element);
      return;
     case 'A':
      element = element.substring(2);
      m_sAuthEntry = m_String.format("%0 --> See Also %1",title,element);
      return;
     case 'G':
      element = element.substring(2);
      m_sAuthEntry = m_String.format("%0 --> See Also narrower term %1",title,element);
      return;
     case 'H':
      element = element.substring(2);
      m_sAuthEntry = m_String.format("%0 --> See Also broader term %1",title,element);
      return;
    }
   }
  }
 }

 /**
  * A description string of all fields joined with
  * {@link #delimiter} placed between each field
  * in the order requested by the tag list passed.
  */
 public String getDescription(List tags)
 {
  String desc = "";
  StringBuffer sb = new StringBuffer();
  if(m_sAuthEntry != null ) return m_sAuthEntry;
  if (tags != null)
  {
   if(m_Fields.size() > 0) {
    for(int ii = 0; ii < tags.size(); ++ii) {
     String tag = (String)tags.get(ii);
     if(tag == null) continue;
     if(ii > 0) sb.append(delimiter);
     int tagnum=m_Fields.indexOf(tag.trim());
     if(tagnum > -1) {
      sb.append(m_FieldsDescs.get(tagnum));
      continue;
     }
     else {
      sb.append(' ');
     }
    }
    desc = sb.toString().replace('$',' ').replace('\u0000',' ').trim();
   }
  }
  return desc;
 }

 /**
  * A description string of all fields joined with
  * {@link #delimiter} placed between each field
  * according to the tag order requested.
  *
  */
 public String getDescription()
 {
  if(m_vDisplayTags == null)
  {
   return "";
  }
  return getDescription(m_vDisplayTags);
 }

 /** @return Merged entries as a String. If m_sAuthEntry != null return m_sAuthEntry. */
 public String getEntryDisplay()
 {
  StringBuilder sb = new StringBuilder();
  int j = 0;
  boolean check_next_same_tag_field = false;
  String save_tag = "";
  if(m_sAuthEntry != null ) return m_sAuthEntry;

  if (!(m_Fields == null || m_Fields.size() == 0))
  {
   for (int i = 0; i < m_Fields.size(); ++i)
   {
    String tag;
    check_next_same_tag_field = false;
    if((tag=m_Fields.get(i)) != null)
    {
     if( tag.equals(save_tag) )
     {
     	check_next_same_tag_field=true;
     } 
     save_tag=tag;
     if (i > 0) sb.append(delimiter);
     if (check_next_same_tag_field)
     	j++;
     Vector vFields = new Vector(m_Fields);
     j=vFields.indexOf(tag.trim(),j);
     if(j < 0)
     	sb.append(' ');
     else
      sb.append(m_FieldsDescs.get(j));
    }
   }
   return sb.toString().replace('$',' ').replace('\u0000',' ').trim();
  }
  else
   return "";
 }

 /** @return The result of calling getDescription(). */
 public String toString()
 {
  return getDescription();
 }

 /**
 * Sets the displayable tags for this entry.
 * @param tags java.util.List of display tags.
 * @see #getDescription
 */
 public void setDisplayTags(java.util.List tags)
 {
   m_vDisplayTags = tags;
 }
}
