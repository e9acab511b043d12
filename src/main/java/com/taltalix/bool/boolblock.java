package com.taltalix.bool;

import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.util.iiitok;

import java.util.Vector;

/**
 * Holds a record ID, three codes, and a bib title and author. The String form lists the type,
 * record number and three codes in that order, separated by STANDARD_DELIMITER.
 */
class boolblock
{
   /**
    * normal constructor
    */
   public boolblock()
   {
   }

   /**
    * this constructor builds the block from its
    * delimited String representation
    */
   public boolblock(String data)
   {
      this(split(data));
   }
   /**
    * this constructor is used by this class.  It takes
    * the array of strings created by the split function, and
    * assigns each string to one of the members
    */
   private boolblock(String[] s)
   {
      // Elements beyond the fifth are ignored.
      if(s.length < STRING_CONSTRUCTED_FIELDS)
      {

         //we need at *least* this many elements, so
         //fill the rest with blank strings to avoid
         //an array out of bounds error

         String[] t = new String[STRING_CONSTRUCTED_FIELDS];
         int i;
         for(i = 0; i < s.length; i++)
            t[i] = s[i];
         for(; i < t.length; i++)
            t[i] = "";
         s = t;
      }
      int i = 0;

      RecordType rectype = RecordType.getRecordType(s[i++]);
      // A missing or non-numeric record number becomes 0.
      setRecordID(new RecordID(rectype, toInt(s[i++])));
      setCode1(s[i++]);
      setCode2(s[i++]);
      setCode3(s[i++]);
   }

   /**
    * this method turns numbers that are in String form into
    * ints, and returns 0 in the event of an error.
    */
   public static int toInt(String s)
   {
      // Returns 0 for null, empty or non-numeric input, after printing the exception to standard
      // error.
      int i = 0;
      try{
         i = new Integer(s).intValue();
      }catch(NumberFormatException e)
      {
         System.err.println(e);
      }
      return i;
   }

   /**
    * this method is called by the constructor to turn a String into its
    * array of substrings.
    */
   public static String[] split(String s)
   {
      Vector v = new Vector();
      iiitok tok = new iiitok(s, STANDARD_DELIMITER);
      while(tok.hasMoreTokens())
      {
         String sT = tok.nextToken();
         v.addElement(sT);
      }
      // Tokens keep their order from the input string.
      String[] t = new String[v.size()];
      for(int i = 0; i < t.length; i++)
         t[i] = (String)v.elementAt(i);
      return t;
   }

   public void setCode1(String s)
   {
      m_sCode1 = s;
   }


   public void setCode2(String s)
   {
      m_sCode2 = s;
   }

   public void setCode3(String s)
   {
      m_sCode3 = s;
   }

   public void setBibTitle(String s)
   {
      m_sBibTitle = s;
   }
   public void setBibAuthor(String s)
   {
      m_sBibAuthor = s;
   }

   public RecordID getRecordID()
   {
      return m_RecordID;
   }

   public void setRecordID(RecordID id)
   {
      m_RecordID = id;
   }

   public String getCode1()
   {
      return m_sCode1;
   }

   public String getCode2()
   {
      return m_sCode2;
   }

   public String getCode3()
   {
      return m_sCode3;
   }

   public String getBibTitle()
   {
      return m_sBibTitle;
   }
   public String getBibAuthor()
   {
      return m_sBibAuthor;
   }

   public void setIndex(int index)
   {
      m_Index = index;
   }

   public int getIndex()
   {
      return m_Index;
   }

   RecordID m_RecordID;
   /**
    * -1 means no index has been set.
    */
   int      m_Index = -1;
   String   m_sCode1;
   String   m_sCode2;
   String   m_sCode3;
   /**
    * Defaults to a single space rather than null; the author defaults to null.
    */
   String   m_sBibTitle = " ";
   String   m_sBibAuthor;

   /**
    * The number of elements the String constructor reads. Shorter input is padded with empty
    * strings.
    */
   public static final int STRING_CONSTRUCTED_FIELDS = 5;
   public static final String STANDARD_DELIMITER = "|";
}
