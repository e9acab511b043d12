package com.taltalix;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FieldSpecList
 *
 * Stores a list of record type / field pairs, keeping the
 * record type and field of each line together by index.
 *
 * Contents are written in the format "rectype,field:rectype,field..."
 */

public class FieldSpecList {

   /* constants */

   public static final String SEP1 = ":"; // record sep
   public static final String SEP2 = ","; // field sep

   /**
    *           constructors
    **/
   public FieldSpecList() {
   }

   public FieldSpecList(String s) {
      this();
      setContents(s);
   }

   /**
    * Copy constructor --- used to make copy of input param.
    *
    * @param list
    * @return
    */
   public static FieldSpecList newInstance(FieldSpecList list) {
      // The copy is a round trip through the string form. It stays exact only while no record type
      // or field contains ":" and no record type contains ",". A null list throws
      // NullPointerException.
      FieldSpecList copy = new FieldSpecList(list.getContents());
      return copy;
   }

   /**
    * setContents(String)
    *
    *    Usage:   setContents( "g,21:b,2" ) ;
    *             setContents( "" )
    *    Purpose: setting table contents from string
    *
    * @param s
    */
   public void setContents(String s) {
      clear();
      if (s != null && s.length() > 0) {
         // StringTokenizer skips empty tokens, so "g,21::b,2" yields the same two pairs as
         // "g,21:b,2": ("g","21") and ("b","2").
         StringTokenizer tokens = new StringTokenizer(s, SEP1);
         String sToken;
         int index;
         while (tokens.hasMoreTokens()) {
            sToken = tokens.nextToken();
            index = sToken.indexOf(SEP2);
            // Splits at the first comma, so the field part may contain commas. A token with no
            // comma throws StringIndexOutOfBoundsException and leaves the pairs read so far in the
            // list.
            add(sToken.substring(0, index), sToken.substring(index + 1));
         }
      }
   }

   /**
    * String getContents()
    *
    *    Usage:   String s = column.getContents()
    *
    * @return
    */
   public String getContents() {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < getSize(); i++) {
         if (i > 0) {
            buf.append(SEP1);
         }
         // Produces the same text as getMilprotoString.
         buf.append(
               ((String) m_recordTypes.get(i)) +
               SEP2 + ((String) m_fields.get(i)));
      }
      return buf.toString();
   }

   /**
    * add( String t, String n )
    *
    *    Usage:   column.add( "b", "21" ) ;
    *    Purpose: adds values of t and n to lines.
    *
    * @param sRectype
    * @param sField
    */
   public void add(String sRectype, String sField) {
      m_recordTypes.add(sRectype);
      m_fields.add(sField);
   }

   /**
    * addAll( FieldSpecList p )
    *
    *    Usage:   column.addAll( newcolumn )
    *    Purpose: Replaces the lines with copies of the lines in p
    *
    * @param list
    */
   public void addAll(FieldSpecList list) {
      // Replaces the current contents rather than appending. If the two lists differ in length,
      // copying stops at the shorter one.
      clear();
      Iterator rec_iter = list.m_recordTypes.iterator();
      Iterator fld_iter = list.m_fields.iterator();
      while (rec_iter.hasNext() && fld_iter.hasNext()) {
         String rectype = (String) rec_iter.next();
         String field = (String) fld_iter.next();
         add(rectype, field);
      }
   }

   /**
    * setRectypeAt(String, int)
    *
    *    Usage:   column.setRectypeAt( "b", 5 ) ;
    *    Purpose: sets the record type of i'th item in List
    *
    * @param sRectype
    */
   public void setRectypeAt(String sRectype, int i) {
      // An index at or past the end is ignored; a negative index reaches the Vector and throws.
      if (i >= getSize()) {
         return;
      }
      else {
         m_recordTypes.set(i, sRectype);
      }
   }

   /**
    * setFieldAt(String, int i)
    *
    *    Usage:   column.setFieldAt( "21", 5 ) ;
    *    Purpose: sets field number of i'th item in List
    *
    * @param sField
    */
   public void setFieldAt(String sField, int i) {
      if (i >= getSize()) {
         return;
      }
      else {
         m_fields.set(i, sField);
      }
   }

   /**
    * String getRectypeAt( int )
    *
    *    Usage:   String sRectype = column.getRectypeAt( 5 ) ;
    *    Purpose: gets record type from i'th item in List
    *
    * @param i
    * @return
    */
   public String getRectypeAt(int i) {
      // Returns null past the end; a negative index throws.
      if (i >= getSize()) {
         return null;
      }
      else {
         return (String) m_recordTypes.get(i);
      }
   }

   /**
    * String getFieldAt( int )
    *
    *    Usage:   String s = column.getFieldAt( 5 )
    *    Purpose: gets field string from i'th item in List
    *
    * @param i
    * @return
    */
   public String getFieldAt(int i) {
      if (i >= getSize()) {
         return null;
      }
      else {
         return (String) m_fields.get(i);
      }
   }

   /**
    * int getSize();
    *
    * @return
    */
   public int getSize() {
      return m_recordTypes.size();
   }

   /**
    * dump()
    *
    *    Usage :  column.dump();
    *    Remarks: Dump of values for debugging.
    *
    * @return
    */
   protected int dump() {
      int size = getSize();
      for (int i = 0; i < size; i++) {
         System.out.println("FieldSpecList:element[" + i + "]=(" +
               getRectypeAt(i) + "," + getFieldAt(i) + ")");
      }
      return getSize();
   }

   /**
    * int append()
    *
    *    Usage:   column.append() ;
    *    Purpose: Append default item to end of list.
    *             (copy last or add new one)
    *
    * @return
    */
   public int append() {
      int size = getSize();
      // An empty list gets a blank pair. Otherwise the last pair is duplicated, so ("b","21") is
      // appended again after ("b","21").
      if (size == 0) {
         add("", "");
      }
      else {
         add(getRectypeAt(size - 1), getFieldAt(size - 1));
      }
      return getSize();
   }

   /**
    * int append_blank()
    *
    *    Usage:   column.append_blank() ;
    *    Purpose: Appends an empty object to the table.
    *
    * @return
    */
   public int append_blank() {
      add("", "");
      return getSize();
   }

   /**
    * int insert( int )
    *
    *    Usage:   column.insert( 5 ) ;
    *    Purpose: Insert item BEFORE line 5
    *
    * @param i
    * @return
    */
   public int insert(int i) {
      // On an empty list the index is ignored and one blank pair is added. Otherwise i may equal
      // the size to append; a larger i throws.
      if (getSize() < 1) {
         return append();
      }
      m_recordTypes.add(i, "");
      m_fields.add(i, "");
      return getSize();
   }

   /**
    * int delete( int )
    *
    *    Usage:   column.delete( 7 ) ;
    *    Purpose: delete line 7
    *
    * @param i
    * @return
    */
   public int delete(int i) {
      // -1 signals that the list was already empty.
      if (getSize() == 0) {
         return -1;
      }
      // An index of -1 deletes nothing and returns the current size.
      if (i == -1) {
         return getSize();
      }
      // For example, with size 3, delete(7) removes index 2 and returns 2.
      if (i >= getSize()) {
         i = getSize() - 1; // clamp to the last line
      }
      m_recordTypes.remove(i);
      m_fields.remove(i);
      return getSize();
   }

   /**
    * getMilprotoString()
    *
    *    Usage:   String s = column.getMilprotoString();
    * 			provides contents of list in g,21:b,2 etc. format
    *
    * @return
    */
   public String getMilprotoString() {
      StringBuffer buf = new StringBuffer();
      int size = getSize();
      for (int i = 0; i < size; i++) {
         if (i > 0) {
            buf.append(SEP1);
         }
         buf.append(getRectypeAt(i));
         buf.append(SEP2);
         buf.append(getFieldAt(i));
      }
      return buf.toString();
   }

   /**
    * void clear()
    *
    *    Purpose: Removes all lines from table.
    */
   public void clear() {
      m_recordTypes.clear();
      m_fields.clear();
   }

   /**
    * void load( Map )
    *
    *    Usage:   column.load( mapProps ) ;
    *    Purpose: Get data from the numbered ls_rectype/ls_field keys
    *
    * @param map
    */
   public void load(Map map) {
      clear();
      // Reads keys from index 0 upward and stops at the first index missing either key. With
      // ls_rectype0/ls_field0 and ls_rectype2/ls_field2 present, only the first pair loads. Values
      // must be Strings.
      for (int i = 0; map.containsKey("ls_rectype" + i) &&
                      map.containsKey("ls_field" + i); i++) {
         add((String) map.get("ls_rectype" + i),
             (String) map.get("ls_field" + i));
      }
   }

   /**
    * void store(Request)
    *
    *    Usage:   column.store( req ) ;
    *    Purpose: Puts data into the numbered ls_rectype/ls_field keys
    *
    * @param req milproto.Request
    */
   public void store(milproto.Request req) {
      int size = getSize();
      for (int i = 0; i < size; i++) {
         // Writes the same numbered keys that load reads.
         req.put("ls_rectype" + i, getRectypeAt(i));
         req.put("ls_field" + i, getFieldAt(i));
      }
   }

   /**
    * isValid()
    *
    *    Usage:   column.isValid()
    *    Purpose: Returns false if no valid columns
    *             found.
    *
    * @return
    */
   public boolean isValid() {
      int size = getSize();
      for (int i = 0; i < size; i++) {
         // True when at least one pair has both a non-empty record type and a non-empty field.
         if (getRectypeAt(i).length() > 0 &&
             getFieldAt(i).length() > 0) {
            return true;
         }
      }
      return false;
   }

   /* Class Variables */
   private List m_recordTypes = new Vector(); /* string */
   private List m_fields      = new Vector(); /* string */

}
