package com.taltalix.diac;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Lookup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Maps each UTF-16 unit through m_aMap, an array indexed by char value in which null means
 * unmapped. m_hReverseMap goes from a mapped string to every source char that maps to it,
 * concatenated.
 */
public class DiacMapper {

  static final Logger logger = Logger.getLogger(DiacMapper.class);

  //update this if you make any changes to these lists!
  //each list needs to have unique elements in it
  public static Type LUCENE_SEARCH = new Type(new String[] {
    "genrule.cjkmultimapped.unicode", "genrule.cjkpunctuation.unicode",
    "genrule.cjkvariants.unicode", "genrule.jpnnorm.unicode",
    "genrule.jpnpunct.unicode", "lucene.norm.unicode",
    "preserveeaccvals.utf8.unicode" });

  /**
   * Order matters here. For a char covered by several maps, the first map loaded wins, and only
   * the last name decides stand-rule mode.
   */
  public static Type PHRASE_SEARCH = new Type(new String[] {
    "genrule.cjkmultimapped.unicode", "genrule.cjkpunctuation.unicode",
    "genrule.cjkvariants.unicode", "genrule.jpnnorm.unicode",
    "genrule.jpnpunct.unicode", "genrule.icelandic.unicode",
    "genrule.arabic.unicode", "genrule.cyrillic.unicode",
    "genrule.estonian.unicode", "genrule.greek.unicode",
    "genrule.georgian.unicode", "genrule.hebrew.unicode",
    "genrule.korean.unicode", "genrule.polish.unicode",
    "genrule.spanish.unicode", "genrule.swedish.unicode",
    "genrule.turkish.unicode", "genrule.vietnamese.unicode",
    "standrule.unicode" });

   private boolean bInitted = false;
   private boolean bStandRule = false;
   private Type m_type;
   private Suite2Lookup suite2Lookup;
   /**
    * Used only in stand-rule mode, where addCategories() replaces it with the behavior setting.
    */
   private int nMaxStandLen = 125;
 
   /******************************************************************************
    * constructor - stores the list of character handling maps given by param
    * 'type'. look for the various lists at the top of this class for existing
    * mapping lists. the maps themselves are loaded by addCategories().
    ******************************************************************************/
  public DiacMapper(Type type) { m_type = type; }

  public Map< String, String > m_hReverseMap = new HashMap< String, String >();
  public String[] m_aMap = new String[ 65536 ];

  /************************************************************************************
   * Returns the names of all the character mapping tables configured for this mapper.
   * 
  ************************************************************************************/
  public Iterable<String> categoryNames() {
    return ImmutableList.copyOf(m_type.getMaps());
  }

  public void addCategories(Iterable<DiacCategory> categories) {
    // Maps are loaded in the order listed in m_type, not in the order of the given categories.
    for( String sMap: m_type.getMaps() )
    {
      // The categories are iterated again for every map name, so the Iterable must allow repeated
      // iteration.
      for(DiacCategory category : categories) {
        if(category.getName().equals(sMap)) {
          logger.info( "Adding map for " + sMap );
          // initialize our master diacritics map. the master diacritics map is
          // arranged such that the char is the index into the array,
          // and the string is the value;
          // to reverse map the string to the char, we use a hash.

          // determine corresponding unicode string(s) for each decomposed char, if necessary.
          for( DiacEntry entry : category.getDiacEntries() ) {
            if( entry == null ) continue;
            // The remap pass runs over the whole category before its entries are added, so it
            // chains only onto mappings from maps loaded earlier.
            _remapMasterMap( entry );
          }

          // loop thru the category entries and add maps to diac array/hash
          for( DiacEntry entry : category.getDiacEntries() ) {
            if( entry == null ) continue;
            _addToMasterMap( entry );
          }
        }
      }

      // check to see if we're using a stand rule map
      if( sMap.equals( "standrule.unicode" ) )
        bStandRule = true;
      else
        bStandRule = false;
    } // end for each map, sMap

    // if using stand rule map, get the max length from the behavior settings
    if( bStandRule ) {
      // suite2Lookup must be set before this point when the last map is standrule.unicode, or this
      // call dereferences null.
      nMaxStandLen = suite2Lookup.getBehaviorInteger(BehaviorKeyConstant.MAX_STAND_LEN, "def");
    }

    // Set even when no category matched any map name.
    bInitted = true;
  }
  
  public boolean isInitted() {
    return bInitted;
  }
  
  public void setSuite2Lookup(Suite2Lookup s2Lookup) {
    suite2Lookup = s2Lookup;
  }

  /****************************************************************************
   * Called by addCategories(), this method converts a single diacritic 
   * mapping entry into the proper 'master' diacritics map structure.
   ****************************************************************************/
  private void _addToMasterMap(DiacEntry entry ) {
    String sKey = entry.getDiac();
    String sEntry = entry.getMappedString();
    // Only single-char keys fit the char-indexed array; longer keys are ignored.
    if( sKey == null || sKey.length() != 1 ) return;
    
    if(entry.isPreferred() == Boolean.FALSE) return;
    
    int nChar = (int)sKey.charAt(0);
    // The first mapping for a char is kept; later maps and entries cannot override it.
    if( m_aMap[ nChar ] != null ) return;

    // Collects every source char for one mapped string: 'a'->"x" followed by 'b'->"x" leaves
    // "x"->"ab".
    if( m_hReverseMap.containsKey(sEntry)) {
      String sReverseMaps = m_hReverseMap.get(sEntry);
      if(!sReverseMaps.contains(sKey)) {
        m_hReverseMap.put(sEntry, sReverseMaps + sKey);
      }
    } else {
      m_hReverseMap.put(sEntry, sKey);
    }
    
    m_aMap[ sKey.charAt(0) ] = sEntry;
  }


   /*******************************************************************************
    * Called by addCategories(), goes through loaded map and attempts to resolve any
    * decomposed characters that remain. Does this by recognizing a compound
    * string entry and looking to see if that string exists as the key for a 
    * previous map entry. If found, edit previous map entry to point to new
    * combined string.
    ********************************************************************************/
   private void _remapMasterMap(DiacEntry entry ) {
     // If this entry's key is a string that earlier chars were mapped to, those chars are
     // redirected to this entry's target. With 'A'->"B" loaded, an entry 'B'->"C" sets m_aMap['A']
     // to "C" and moves the reverse entry to the key "C".
     String sKey = entry.getDiac();
     String sEntry = entry.getMappedString();
     if( sKey == null || sKey.length() != 1 ) return;
     
     if(entry.isPreferred() == Boolean.FALSE) {
       return;
     }
     
     if( m_hReverseMap.containsKey( sKey ) ) {
       String sReverseMaps = m_hReverseMap.remove(sKey);
       for(int i = 0; i < sReverseMaps.length(); i++) {
         m_aMap[ sReverseMaps.charAt(i) ] = sEntry;
       }
       String sExisting = m_hReverseMap.get(sEntry);
       m_hReverseMap.put(sEntry, sExisting == null ? sReverseMaps : sExisting + sReverseMaps);
     }
   }

   /*****************************************************************************
    * convert() - this method converts the text read from reader according to
    * the maps that this particular object has loaded.
    *****************************************************************************/
     private static final String s7FMap= "{7F%1$04X}";
     /**
      * Matches the {TTTxx} tokens written for Thai chars. "%02x" produces lowercase hex, which
      * this pattern requires.
      */
     private static final Pattern thaiPattern = Pattern.compile("\\{TTT([0-9a-f]{2})\\}");
     /**
      * normRule decides only whether runs of spaces are collapsed. Stand-rule mode also escapes
      * chars at 0x100 and above, truncates to nMaxStandLen and rewrites Thai tokens, in that
      * order.
      */
     public StringBuilder convert(Reader reader, int normRule)
         throws IOException {
       StringBuilder sb= new StringBuilder();
       BufferedReader bufReader= new BufferedReader(reader);

       int nextChar;
       int nMax= 0;

       Boolean bHasThai= false;

       Set<Integer> condenseSpaceInNormLevels = ImmutableSet.of(1, 4, 5, 9, 13,
           19, 33, 38);
       Boolean bCollapseSpaces = condenseSpaceInNormLevels.contains(normRule);
       Boolean bCollapseNextSpace = false;

       // read() returns one UTF-16 unit, 0 to 0xFFFF, so it always indexes m_aMap within range.
       for (nextChar = bufReader.read(); nextChar != -1; nextChar = bufReader.read()) {
         nMax = Math.max(nMax, nextChar);
         String sMappedTo = m_aMap[nextChar];

         // MAP THaI CHARS FROM 0xE01 thru 0xE5F TO 0xA1 THRU 0xFF for standardize
         if (bStandRule && nextChar >= 0xe01 && nextChar <= 0xe5f) {
           // Shifts Thai into one byte and overrides any m_aMap value: 0xE01 becomes "{TTTa1}" and
           // 0xE5F becomes "{TTTff}".
           sMappedTo = String.format("{TTT%1$02x}", (nextChar - 0x0e00 + 0x00a0));
           bHasThai = true;
         }

         // Condense multiple spaces
         if (bCollapseNextSpace && nextChar == ' ') {
           // A raw space directly after a char that mapped to " " is dropped.
           sMappedTo = "";
         }
         bCollapseNextSpace = false;
         if (bCollapseSpaces && " ".equals(sMappedTo)) {
           bCollapseNextSpace = true;
           // The mapped space is also dropped when the output already ends in a space, so "a  b"
           // comes out as "a b".
           if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
             sMappedTo = "";
           }
         }

         if (null != sMappedTo) {
           // if standardizing and mapped to previously unmapped code point
           // (256+), need to remap again
           if (bStandRule && sMappedTo.length() > 0
               && sMappedTo.codePointAt(0) >= 0x0100) {
             // Follows the mapping chain for at most five steps. It stops at an unmapped or empty
             // entry, or at a target below 0x100.
             for (int recurse = 0; recurse < 5; recurse++) {
               String sRecurse = sMappedTo.codePointAt(0) < m_aMap.length
                   ? m_aMap[sMappedTo.codePointAt(0)] : null;
               if (null == sRecurse || sRecurse.isEmpty())
                 break;
               sMappedTo = sRecurse;
               if (sMappedTo.codePointAt(0) < 0x100)
                 break;
             }
             // A result that still starts at 0x100 or above becomes a single escape of that first
             // code point; for example, 0x152 gives "{7F0152}". The rest of the mapped string is
             // dropped.
             if (sMappedTo.codePointAt(0) >= 0x100) {
               sMappedTo = String.format(s7FMap, sMappedTo.codePointAt(0));
             }
           }
           sb.append(sMappedTo);

           logger.debug("MAPPED CHAR: " + (char) nextChar + " -> " + sMappedTo);
         } else {
           // Unmapped chars at 0x100 and above get the same escape; all others are copied
           // unchanged.
           if (bStandRule && nextChar >= 0x100 && nextChar <= 0xffff) {
             sMappedTo = String.format(s7FMap, nextChar);
             sb.append(sMappedTo);

             logger.debug("MAPPED CHAR: " + (char) nextChar + " -> " + sMappedTo
                 + " (Standrule default)");
           } else {
             sb.append((char) nextChar);
           }
         }
       }

       // The length limit counts the full Thai tokens, because they are shortened only afterwards.
       if (bStandRule) {
         int Norm_strlen= sb.length();

         if (Norm_strlen > nMaxStandLen) {

           int i= 0;
           int len= 0;

           Boolean bAddTilde= false;

           if (sb.charAt(sb.length() - 1) == '~') {
             bAddTilde = true;
           }

           // Skips back over spaces from the last allowed position.
           for(i= nMaxStandLen - 1; sb.charAt(i) == ' '; --i) {}
           // Looks back up to nine chars for an unclosed '{'. If one is found, the string is cut
           // before it and before the spaces that precede it, so no escape token is split. With
           // nMaxStandLen 10, "abcd{7F0152}xyz" becomes "abcd".
           for(len=i; i - len < 9 && sb.charAt(len) != '}'; --len) {
             if (sb.charAt(len) == '{') {
               --len;
               for (i= len; sb.charAt(i) == ' '; --i) {}
               break;
             }
           }

           Norm_strlen = i + 1;

           sb.setLength(Norm_strlen);
           // A trailing '~' on the untruncated string is restored after truncation.
           if (bAddTilde) {
             sb.append('~');
           }

           logger.debug("Standardized string longer than max_stand_len, " +
               "truncating to: \"" + sb.toString() + "\"");

         }
       }

       if(bHasThai) {
         // Adds a '|' prefix when the string starts with a Thai token. Each {TTTxx} is then
         // reduced to its two hex digits, so "{TTTa1}" becomes "|a1".
         if (sb.indexOf("{TTT") == 0) {
           sb.insert(0, '|');
         }
         Matcher m = thaiPattern.matcher(sb.toString());
         sb.replace(0, sb.length(), m.replaceAll("$1"));

         logger.debug("Thai string converted to: \"" + sb.toString() + "\"");
       }
       
       return sb;
   }

   /*****************************************
    * debugging method, dumps map to the log
    *****************************************/
   public void _dumpMap() {
     // Logs only chars whose mapping differs from the char itself.
     for( int i = 0; i < 65536; ++i )
       if( m_aMap[ i ] != null ) {
         int nLen = m_aMap[ i ].length();
         if( nLen > 1 || ( nLen == 1 && m_aMap[ i ].charAt( 0 ) != (char)i ) )
           logger.info((char)i + " --> " + m_aMap[ i ] );
       }
   }

 }
