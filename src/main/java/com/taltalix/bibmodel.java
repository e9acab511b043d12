/*
 * Static helpers that read display values from bib records: title, author, ISBN, and whether a
 * bib-level hold may be placed. Each field lookup goes through FieldUtils.getVarField with a
 * FieldSpec built once in a static field, and the text found is cleaned by flddisp.clean. The
 * WorkRec overloads use a bib record as it is; otherwise they follow the first BIB link, open that
 * record for reading, load it, read the value and close it. canPlaceBibHold combines the linked
 * item count with login options.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;

/**
*  contains static methods that extract information from a bib record
*/

public class bibmodel
    {

    /////////////////////////////////////////
    //
    // private data
    //
    /////////////////////////////////////////
    
        private  static final FieldSpec.Var titleSpec      =
          FieldSpecFactory.getVar('t');
        /**
         * Lookup specs shared by the getters; the spec built with getMARC and 245 is the first one
         * getTitle tries.
         */
        private  static final FieldSpec.Var altTitleSpec      =
          FieldSpecFactory.getVar('u');
        private  static final FieldSpec.Var marcTitleSpec      =
          FieldSpecFactory.getMARC('t',245); 
        private  static final FieldSpec.Var authorSpec      =
          FieldSpecFactory.getVar('a');
        private  static final FieldSpec.Var isbnSpec      =
          FieldSpecFactory.getVar('i');

    /////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////

        //
        // getTitle
        // gets the title from the brec.
        //
        public static String getTitle(BibRecord brec) 
        {
            String temp;
            VarField fld;
            // Fallback order: the MARC title spec, then the 't' field, then the 'u' field; the
            // first field found wins, even if its cleaned text is empty.
            fld = FieldUtils.getVarField(brec, marcTitleSpec);
            if (fld != null)
            {
                temp = flddisp.clean(fld); 
                return temp;
            }
        // If no MARC title, get the title, then the alternate title
            fld = FieldUtils.getVarField(brec, titleSpec);
            if (fld != null)
            {
                temp = flddisp.clean(fld); 
                return temp;
            }
            fld = FieldUtils.getVarField(brec, altTitleSpec);
            if (fld != null)
            {
                temp = flddisp.clean(fld); 
                return temp;
            }
            
            // Null means none of the three title fields exists.
            return null;
        }
       //
        // getTitle
        // gets the title by calling getTitle(BibRecord)
        //
        public static String getTitle(WorkRec rec) 
        {
            if(rec instanceof BibRecord) 
                return getTitle((BibRecord)rec);
            // Only the first BIB link, index 0, is followed; with no link the result is null.
            RecordID bibID = LinkUtils.getLink(rec, 0, RecordType.BIB);
            if (bibID != null) {
                BibRecord brec = (BibRecord)WorkRec.getRecord("bibmodel",
                            bibID, RecordOp.READ);
                // The linked record must be loaded before it is read, and it is closed once the
                // value is taken.
                brec.load();
                String title = getTitle(brec);
                brec.close();
                return title;
            }
            return null;
        }

        //
        // getAuthor
        // gets author from brec
        //
        public static String getAuthor(BibRecord brec) 
        {
            String temp;
            VarField fld;
            fld = FieldUtils.getVarField(brec, authorSpec);
            if (fld != null)
            {
                temp = flddisp.clean(fld); 
                return temp;
            }
            return null;
        }
       //
        // getAuthor
        // gets author from rec
        //
        public static String getAuthor(WorkRec rec) 
        {
            if(rec instanceof BibRecord) return getAuthor((BibRecord)rec);
            // Same link-following steps as the WorkRec title getter, but reading the author field.
            RecordID bibID = LinkUtils.getLink(rec, 0, RecordType.BIB);
            if (bibID != null) {
                BibRecord brec = (BibRecord)WorkRec.getRecord("bibmodel",
                            bibID, RecordOp.READ);
                brec.load();
                String title = getAuthor(brec);
                brec.close();
                return title;
            }
            return null;
        }

        
        
        
        public static boolean canPlaceBibHold(BibRecord brec) {

            // A null record can never take a hold.
            if (brec == null) return false;
            int items = com.taltalix.common.record.LinkUtils.getLinkCount(brec, com.taltalix.record.RecordType.ITEM);
            boolean b = false;

            loginOptions opt = optionscache.getInstance();
            // No items: allowed if the option permits it or an order is linked, so 0 items with
            // the option off and 1 order gives true. One item: the option decides. Two or more:
            // always allowed.
            switch (items) {
                case 0: 
                    b = opt.getBooleanValue(OptionKey.ALLOW_BIB_HOLD_NO_ITEMS) ||
                     ((brec != null) && (com.taltalix.common.record.LinkUtils.getLinkCount(brec, RecordType.ORDER) > 0));
                    break;
                case 1:
                    b = opt.getBooleanValue(OptionKey.ALLOW_HOLD_ONE_ITEM_BIB);
                break;
                default:
                    // 2 or more items::
                    b =  true;
                    break;
            }
            return b;
        }
        

        
        
        /**
         * Any missing step (record, 'i' field or its 'a' subfield) returns null before extraction.
         */
        public static String getISBN(BibRecord brec) {
            if (brec == null) return null;
            VarField fld = FieldUtils.getVarField(brec, isbnSpec);
            if (fld == null) return null;
            Subfield sf = FieldUtils.getSubfield(fld, 'a');
            if (sf == null) return null;
            return extractISBN(sf.getContent());
        }

        
    /**
   * Extracts the ISBN from the start of a field: collects up to 13 digits or
   * 'x'/'X' characters, skipping anything else, and stops at the first space.
   * A leading "|" and the following subfield tag are skipped.
   * Returns null if sFld is null or if an exception occurs before the
   * result is built.
   */
    private static String extractISBN(String sFld) 
    {
      if (sFld == null) return null;
      
      final int ISBN_LENGTH = 10;
      final int ISBN13_LENGTH = 13;

      // The buffer holds 13 characters, so at most 13 are collected even from a longer field.
      char aISBNchars[] = new char[ISBN13_LENGTH];
      String sISBN =  null;
      try
      {
        int stringIndex = 0, index = 0;
        char c;

        // Skip a leading subfield delimiter and its tag
        if(sFld.charAt(0) == '|'){
          // Drops the delimiter and the tag character after it, so "|a123456789X" becomes
          // "123456789X".
          sFld = sFld.substring(2);
           }

        while(index<ISBN13_LENGTH && stringIndex<sFld.length())
        {
          c = sFld.charAt(stringIndex++);

          // Digits, 'x' and 'X' are kept; hyphens and other characters are skipped, so
          // "1-23-456789-X" yields "123456789X".
          if(isDigitOrX(c) && c != '-')
          { 
            aISBNchars[index++] = c;
          }

          // A space ends the scan; the message is printed unless exactly 10 characters were
          // collected, so "123 abc" prints it and returns "123".
          if(Character.isSpaceChar(c))
          {
            if (index!=ISBN_LENGTH)
            {
              System.err.println("Invalid ISBN: space character");
            }
            break;
          }
        } // end while

        // The result is as long as the characters collected; an empty input throws at charAt(0)
        // first, so null is returned from the catch.
        sISBN = new String(aISBNchars, 0, index);
        return sISBN;
      }
      catch(Exception e)
      {
        // return whatever has been built so far
      }
      return sISBN;
    } 

        public static boolean isDigitOrX(char c) {
            // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
            if (!Character.isDigit(c) && (c!='X') && (c!='x')) return false;
            return true;
        }  
    }
