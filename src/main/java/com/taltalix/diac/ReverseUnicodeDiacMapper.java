package com.taltalix.diac;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/************************************************************************************
 * class ReverseUnicodeDiacMapper USES: universal diacritics map and performs
 * conversions.
 ************************************************************************************/

public class ReverseUnicodeDiacMapper {

   /**
    * Replaces braced sequences such as "{abc}" with strings from m_hMap. Its keys are whole diac
    * strings of any length.
    */
   static final Logger logger = Logger.getLogger(ReverseUnicodeDiacMapper.class);
   
   //update this if you make any changes to these lists!
   //each list needs to have unique elements in it
   public static Type REVERSE_UNICODE_MAP = new Type( new String[] {
     "unicodestyle.unicode"
   });

   //holds all character mappings
   public Map<String, String> m_hMap = new HashMap<String, String>();

   public Map<String, String> m_hReverseMap = new HashMap<String, String>();

   private boolean bInitted = false;
   
   public boolean isInitted() {
     return bInitted;
   }

   /************************************************************************************
    * Loads all the entries of the given category into the map.
    * 
   ************************************************************************************/
   public void initialize(DiacCategory category) {

       // Entries are added to what is already loaded. A later entry with the same key overwrites
       // the earlier one, unlike DiacMapper, where the first wins.
       for( DiacEntry entry : category.getDiacEntries() ) {
         if( entry == null ) continue;

         _addToMasterMap( entry );
       }

     bInitted = true;
   }

   /****************************************************************************
    * Called by initialize(), this method converts a single diacritic 
    * mapping entry into the proper 'master' diacritics map structure.
    ****************************************************************************/
   private void _addToMasterMap(DiacEntry entry ) {
     String sKey = entry.getDiac();
     String sEntry = entry.getMappedString();
     if( sKey == null ) return;

     if(entry.isPreferred() == Boolean.FALSE) return;

     // A null mapped string is stored as well. The lookup then finds null, and the braced text is
     // copied unchanged.
     m_hMap.put(sKey, sEntry);
   }

   /*****************************************************************************
    * convert() - this method converts the text read from reader, replacing each
    * braced sequence that has a loaded mapping with its mapped string.
    *****************************************************************************/
   public StringBuilder convert( Reader reader )
   throws IOException {
   	 StringBuilder sb = new StringBuilder();
     BufferedReader bufReader = new BufferedReader(reader);

     int nextChar;

     StringBuffer diacbuf = new StringBuffer(); 
     boolean foundStartBrace = false;
     boolean foundEndBrace = false;
     for( nextChar = bufReader.read(); nextChar != -1; nextChar = bufReader.read() ) {
   	     
   	     if(nextChar == '{' || nextChar == '}') {
   	    	 if(nextChar == '{') {
   	    		 
   	    		 // A second '{' flushes the pending text as literal text and starts a new token,
   	    		 // so "{{x}" yields "{" followed by the lookup of "{x}".
   	    		 if((foundStartBrace || foundEndBrace) && diacbuf.length() > 0) {
   	    			 sb.append(diacbuf);
   	    			 diacbuf.delete(0, diacbuf.length()); 
   	    		 }
   	    		 foundStartBrace = true;
   	    		 diacbuf.append((char)nextChar);
   	    	 } else {
   	    		 if(foundEndBrace && diacbuf.length() > 0) {
   	    			 sb.append(diacbuf);
   	    			 diacbuf.delete(0, diacbuf.length()); 
   	    		 }
   	    		 foundEndBrace = true;
   	    		 if(foundStartBrace) {
   	    			 diacbuf.append((char)nextChar);
   	    			 // The lookup key includes both braces; an unknown token is copied as read.
   	    			 String value = m_hMap.get(diacbuf.toString());
   	    			 if(value != null)
   	    				 sb.append(value);
   	    			 else
   	    				 sb.append(diacbuf);
   	    			 diacbuf.delete(0, diacbuf.length()); 
   	    			 foundStartBrace = false;
   	    			 foundEndBrace = false;
   	    		 } else {
   	    			 if(diacbuf.length() > 0) {
   	    				 sb.append(diacbuf);
   	    				 diacbuf.delete(0, diacbuf.length()); 
   	    				 sb.append((char)nextChar);
   	    			 } else {
   	    				 // a right brace without a matching left brace is copied as is
   	    				 sb.append((char)nextChar);
   	    			 }
   	    			 foundEndBrace = false;
   	    		 }
   	    	 }
   	     } else if(Character.isLetter(nextChar) || Character.isDigit(nextChar)) {
   	    	 
           // Only letters and digits after an open brace are buffered.
           if(foundStartBrace && !foundEndBrace) {
             diacbuf.append((char)nextChar);
           } else {
   	    		 if(diacbuf.length() > 0) {
   	    			 sb.append(diacbuf);
   	    			 diacbuf.delete(0, diacbuf.length());
   	    		 }
   	    		 sb.append((char)nextChar);
   	    	 }
         } else { 
   	    	 // Any other char ends a pending token, which is copied as read, and then goes
   	    	 // straight to the output.
   	    	 if(diacbuf.length() > 0) {
   	    		 sb.append(diacbuf);
   	    		 diacbuf.delete(0, diacbuf.length());
   	    	 }
   	    	 foundStartBrace = false;
   	    	 sb.append((char)nextChar);
         }
     }

     if(diacbuf.length() > 0) {
       sb.append(diacbuf);
     }

     return sb;
   }

     /***************************************
      * debugging method, dumps map to the log
      ***************************************/
      public void _dumpMap() { 
        // Logs only the first char of each key.
        Set keys = m_hMap.keySet();
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
           String key = (String)iter.next();
           String value = m_hMap.get(key);
           logger.info(key.charAt(0) + " --> " + value );
        }      
      }

   }
