/*
 * Defines the fixed set of coverage file columns, each holding a lower-case name, an optional
 * display label and one of the int type codes. The constructors are private, so the static
 * constants declared here are the whole set. VALUES drives every lookup and display-name list, and
 * HOLDINGS is left out of it. Only the overloads taking a boolean add HOLDINGS, after everything
 * in VALUES. getColumn matches a string against the name or the label ignoring case, while
 * getType(String) matches names only, case-sensitively.
 */
package com.taltalix;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 *  Enumerated types for Coverage File columns & data type
 */
public class CoverageColumn {
   public static final String VERSION = "320@(#) CoverageColumn.java 320.1@(#) 11/8/05 13:54:37";

   /**
    * Type codes 0 to 3, stored per column and returned by getType.
    */
   public static final int STRING  = 0;
   public static final int TINYINT = 1;
   public static final int BIGINT  = 2;
   public static final int TIMESTAMP = 3;

   /**
    * Four, the same as the USER1 to USER4 columns declared below.
    */
   public static final int USER_FIELD_COUNT = 4;

   /**
    * The two-argument constructor leaves the display label null. UPDATE_TIME, PROVIDER,
    * MATCH_ENTRY_ID and ACTIVE can therefore only be found by name, and the display-name lists
    * skip them.
    */
   public static final CoverageColumn UPDATE_TIME = new CoverageColumn( "update_time",    TIMESTAMP );
   public static final CoverageColumn PROVIDER    = new CoverageColumn( "provider",       STRING );

   public static final CoverageColumn DISPLAY_TITLE = new CoverageColumn( "display_title", "Display Title", STRING );

   public static final CoverageColumn TITLE = new CoverageColumn( "title",  "Title", STRING );

   public static final CoverageColumn ISSN   = new CoverageColumn( "issn",   "ISSN",    STRING );

   public static final CoverageColumn ISBN   = new CoverageColumn( "isbn",   "ISBN",    STRING );

   public static final CoverageColumn EISSN  = new CoverageColumn( "eissn",  "EISSN",   STRING );

   public static final CoverageColumn START_DATE = new CoverageColumn( "start_date", "StartDate",    STRING );
   public static final CoverageColumn END_DATE   = new CoverageColumn( "end_date",   "EndDate",      STRING );

   public static final CoverageColumn EMBARGO    = new CoverageColumn( "embargo",    "Embargo",      STRING );

   public static final CoverageColumn URL        = new CoverageColumn( "url",        "URL",          STRING );

   public static final CoverageColumn PUBLIC_NOTE = new CoverageColumn( "public_note", "PublicNote", STRING );

   public static final CoverageColumn USER1 = new CoverageColumn( "user1", "User1", STRING );
   public static final CoverageColumn USER2 = new CoverageColumn( "user2", "User2", STRING );
   public static final CoverageColumn USER3 = new CoverageColumn( "user3", "User3", STRING );
   public static final CoverageColumn USER4 = new CoverageColumn( "user4", "User4", STRING );

   public static final CoverageColumn MATCH_ENTRY_ID = new CoverageColumn( "match_entry_id", BIGINT );
   public static final CoverageColumn ACTIVE          = new CoverageColumn( "active",         TINYINT );

   public static final CoverageColumn ENUM_CAPTION1 = new CoverageColumn( "enum_caption1", "EnumCaption1",     STRING );
   public static final CoverageColumn ENUM_START1   = new CoverageColumn( "enum_start1",   "EnumStart1",     STRING );
   public static final CoverageColumn ENUM_END1     = new CoverageColumn( "enum_end1",     "EnumEnd1",     STRING );

   public static final CoverageColumn ENUM_CAPTION2 = new CoverageColumn( "enum_caption2", "EnumCaption2",     STRING );
   public static final CoverageColumn ENUM_START2   = new CoverageColumn( "enum_start2",   "EnumStart2",     STRING );
   public static final CoverageColumn ENUM_END2     = new CoverageColumn( "enum_end2",     "EnumEnd2",     STRING );

   public static final CoverageColumn ENUM_CAPTION3 = new CoverageColumn( "enum_caption3", "EnumCaption3",     STRING );
   public static final CoverageColumn ENUM_START3   = new CoverageColumn( "enum_start3",   "EnumStart3",     STRING );
   public static final CoverageColumn ENUM_END3     = new CoverageColumn( "enum_end3",     "EnumEnd3",     STRING );

   public static final CoverageColumn ENUM_CAPTION4 = new CoverageColumn( "enum_caption4", "EnumCaption4",     STRING );
   public static final CoverageColumn ENUM_START4   = new CoverageColumn( "enum_start4",   "EnumStart4",     STRING );
   public static final CoverageColumn ENUM_END4     = new CoverageColumn( "enum_end4",     "EnumEnd4",     STRING );

   public static final CoverageColumn ENUM_CAPTION5 = new CoverageColumn( "enum_caption5", "EnumCaption5",     STRING );
   public static final CoverageColumn ENUM_START5   = new CoverageColumn( "enum_start5",   "EnumStart5",     STRING );
   public static final CoverageColumn ENUM_END5     = new CoverageColumn( "enum_end5",     "EnumEnd5",     STRING );

   public static final CoverageColumn ENUM_CAPTION6 = new CoverageColumn( "enum_caption6", "EnumCaption6",     STRING );
   public static final CoverageColumn ENUM_START6   = new CoverageColumn( "enum_start6",   "EnumStart6",     STRING );
   public static final CoverageColumn ENUM_END6     = new CoverageColumn( "enum_end6",     "EnumEnd6",     STRING );

   public static final CoverageColumn ALT_LOOKUP = new CoverageColumn( "alt_lookup",  "AltLookup", STRING );
   /**
    * HOLDINGS is not in VALUES, so getColumn(String), getType(String) and getColumnDisplayNames()
    * never see it.
    */
   public static final CoverageColumn HOLDINGS   = new CoverageColumn( "holdings",    "Holdings",  STRING );


   /**
    * Order matters: getColumn returns the first match in this order, and the display-name lists
    * follow it. ALT_LOOKUP sits before the enum columns here, unlike in the declarations.
    */
   public static final CoverageColumn[] VALUES =
      { UPDATE_TIME, PROVIDER,
         DISPLAY_TITLE, TITLE, ISSN, ISBN, EISSN, START_DATE, END_DATE, EMBARGO, URL,
         PUBLIC_NOTE, USER1, USER2, USER3, USER4, MATCH_ENTRY_ID, ACTIVE, ALT_LOOKUP,
         ENUM_CAPTION1, ENUM_START1, ENUM_END1,
         ENUM_CAPTION2, ENUM_START2, ENUM_END2,
         ENUM_CAPTION3, ENUM_START3, ENUM_END3,
         ENUM_CAPTION4, ENUM_START4, ENUM_END4,
         ENUM_CAPTION5, ENUM_START5, ENUM_END5,
         ENUM_CAPTION6, ENUM_START6, ENUM_END6,
        };

   /**
    * Column name, returned by toString and compared by every lookup.
    */
   private final String m_sName;
   /**
    * Display label; null when built with the two-argument constructor.
    */
   private final String m_sDisplay;
   private final int    m_nType;

   private CoverageColumn( String sName, String sDisplay, int nType ) {
      m_sName = sName;
      m_sDisplay = sDisplay;
      m_nType = nType;
   }

   private CoverageColumn( String sName, int nType ) {
      m_sName = sName;
      m_sDisplay = null;
      m_nType = nType;
   }

   /**
    *  Return the column whose name or display name matches the provided string (case insensitive).
    *  Only the first match is returned.
    *
    *  @param  name  string to find a match for
    *  @return valid CoverageColumn object if a match, NULL otherwise
    */
   public static CoverageColumn getColumn( String name ) {
      // A null name throws NullPointerException on the first comparison. A null label simply fails
      // equalsIgnoreCase. For example, "startdate" matches START_DATE through its label
      // "StartDate", and "START_DATE" matches through its name.
      for ( int i = 0; i < VALUES.length; ++i ) {
         if ( name.equalsIgnoreCase( VALUES[i].toString() ) ||
                 name.equalsIgnoreCase( VALUES[i].getDisplay() ) )
            return VALUES[i];
      }

      return null;
   }

   /**
    *  Return the column whose name or display name matches the provided string (case insensitive),
    *  also matching HOLDINGS. Only the first match is returned.
    *
    *  @param  name  string to find a match for
    *  @param  bAll  unused
    *  @return valid CoverageColumn object if a match, NULL otherwise
    */
   public static CoverageColumn getColumn( String name, boolean bAll ) {
      // bAll is never read; any call to this overload adds the HOLDINGS check.
      for ( int i = 0; i < VALUES.length; ++i ) {
         if ( name.equalsIgnoreCase( VALUES[i].toString() ) ||
                 name.equalsIgnoreCase( VALUES[i].getDisplay() ) )
            return VALUES[i];
      }

      // HOLDINGS is tried only after no column in VALUES matched.
      if ( name.equalsIgnoreCase( HOLDINGS.toString() ) ||
              name.equalsIgnoreCase( HOLDINGS.getDisplay() ) )
         return HOLDINGS;

      return null;
   }

   public int getType() {
      return m_nType;
   }

   /**
    * Ignores this instance's own type and looks the name up in VALUES. The match is exact and does
    * not use labels. For example, "active" gives TINYINT, but "Active" or the label "Title" falls
    * through to STRING.
    */
   public int getType( String s ) {
      for ( int i = 0; i < VALUES.length; ++i ) {
         if ( s.equals(VALUES[i].toString()) )
            return VALUES[i].getType();
      }

      // Unknown names, HOLDINGS included, default to STRING.
      return STRING;
   }


   public String toString() {
      return m_sName;
   }

   public String getDisplay() {
      return m_sDisplay;
   }

   public static List getColumnDisplayNames() {

      // VALUES is a final, non-empty array, so this null return is never taken.
      if (VALUES.length <= 0)  return null;
      List columns = new ArrayList();
      String sDisplay;

      for (int i = 0; i < VALUES.length; ++i) {
         sDisplay = VALUES[i].getDisplay();
         // Columns without a label are left out, so the list is shorter than VALUES.
         if(null != sDisplay) {
            columns.add(VALUES[i].getDisplay());
         }
      }
      return columns;
   }

   public static List getColumnDisplayNames( boolean bAll ) {
      List columns = new ArrayList();

      String sDisplay;

      for (int i = 0; i < VALUES.length; i++) {
         sDisplay = VALUES[i].getDisplay();
         if (null != sDisplay ) {
            columns.add( VALUES[i].getDisplay() );
         }
      }

      // HOLDINGS is appended last, whatever bAll is, after the labels from VALUES.
      columns.add( HOLDINGS.getDisplay() );

      return columns;
   }


   /**
     * Returns true if the list contains the given string.
     */
   public static boolean listContains(Vector list, String column){
        // search is case sensitive
        boolean isFound = false;
        String s;
        // Every element is cast to String, so any other type throws ClassCastException. A null
        // element throws NullPointerException at the equals call.
        ListIterator iter = list.listIterator();
        while(iter.hasNext()){
            s = (String)iter.next();
            // Exact, case-sensitive comparison. This differs from getColumn, so "title" is not
            // found in a list holding "Title".
            if(s.equals(column)){
                isFound = true;
                // Stops at the first match; duplicates make no difference to the result.
                break;
            }
        }
        return isFound;
    }


}
