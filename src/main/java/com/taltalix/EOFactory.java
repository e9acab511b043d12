/*
 * Static access point for EO settings. Most getters pass through to one cached EOLoader, which is
 * built from all EOs in the EO manager on first use and rebuilt after refreshEOs sets it to null;
 * setInstance can put in a loader made elsewhere. getEO turns a type code into a string result,
 * while getEOFromServer skips the cache and sends a get_eo request over a milproto connection
 * chosen by usePerm. The remaining helpers split colon- or pipe-separated EO values and pick out
 * one numbered entry.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.util.IntegerRange;
import com.taltalix.util.SoftLinkTags;
import com.taltalix.util.iiitok;

import java.util.List;
import java.util.Map;

public class EOFactory
{
   /**
    * Null until the first getInstance, and again after refreshEOs or setInstance(null), which
    * makes the next getter reload every EO.
    */
   private static EOLoader loader = null;
   /**
    * Read by getEOFromServer on each call to choose the permanent or the data connection.
    */
   private static boolean m_bUsePerm = true;

   public static String m_sFixString = null;
   public static String m_sVarString = null;

   /**
    * Built lazily by getSumStringInstance and kept for every later call.
    */
   private static SumString sumstring = null;

   public static final String NAME = "eo_name";
   public static final String VALUE = "eo_value";
   public static final String DEFAULT = "eo_default";
   public static final String TYPE = "eo_type";
   public static final String FIXSTRING = "fix_string";
   public static final String VARSTRING = "var_string";
   /**
    * The NUL character, value 0.
    */
   public static final char EMPTY_CHAR = (char) 0;

   public static final int BIB_FLY_TEMPLATE    = 0;
   public static final int ITEM_FLY_TEMPLATE   = 1;
   public static final int PATRON_FLY_TEMPLATE = 2;

   public static final int ITEM_FLD_TEMPLATE   = 0;
   public static final int PATRON_FLD_TEMPLATE = 1;


   public static EOLoader getInstance()
   {
      if ( loader == null )
      {
         // All EOs are loaded in one call, and every later getter reads from this loader until the
         // cache is cleared.
         List values = user.getEOManager().getAllEos();
         loader = new EOLoader(values);
      }
      return loader;
   }

   /**
    * Passing null has the same effect as refreshEOs.
    */
   public static void setInstance( EOLoader instance )
   {
      loader = instance;
   }

   public static SumString getSumStringInstance()
   {
      if ( sumstring == null )
         sumstring = new SumString();

      return sumstring;
   }

   // retrieval methods from the cached eo values
   public static boolean getEOBoolean( String eo_name, boolean bDefault )
   {
      return getInstance().getBoolean(eo_name, bDefault);
   }
   public static boolean getEOBoolean( String eo_name, String program, boolean bDefault )
   {
      return getInstance().getBoolean(eo_name, program, bDefault);
   }
   public static boolean getEOBoolean( String eo_name, int group, boolean bDefault )
   {
      return getInstance().getBoolean( eo_name, group, bDefault );
   }
   public static boolean getEOBoolean( String eo_name, String program, int group, boolean bDefault )
   {
      return getInstance().getBoolean(eo_name, program, group, bDefault);
   }
   // answers whether a result from a token is true or not
   public static boolean getEOBoolean(String eo_name, boolean bDefault, boolean bAllPrograms, String desiredValue)
   {
      return(getInstance().getBoolean(eo_name, bDefault, bAllPrograms, desiredValue));
   }
   // char
   public static char getEOChar( String name, char dflt )
   {
      return getInstance().getChar(name, dflt);
   }
   public static char getEOChar( String name, String program, char dflt )
   {
      return getInstance().getChar(name, program, dflt);
   }
   public static char getEOChar( String name, int group, char dflt )
   {
      return getInstance().getChar(name, group, dflt);
   }
   public static char getEOChar( String name, String program, int group, char dflt )
   {
      return getInstance().getChar(name, program, group, dflt);
   }
   // integer
   public static int getEOInt( String name, int dflt )
   {
      return getInstance().getInt(name, dflt);
   }
   public static int getEOInt( String name, String program, int dflt )
   {
      return getInstance().getInt(name, program, dflt);
   }
   public static int getEOInt( String name, int group, int dflt )
   {
      return getInstance().getInt( name, group, dflt );
   }
   public static int getEOInt( String name, String program, int group, int dflt )
   {
      return getInstance().getInt(name, program, group, dflt);
   }
   // the string
   public static String getEOString(String eo_name, String eo_default)
   {
      return getInstance().getString(eo_name, eo_default);
   }
   public static String getEOString(String eo_name, String program, String eo_default)
   {
      return getInstance().getString(eo_name, program, eo_default);
   }
   public static String getEOString(String eo_name, int group, String eo_default)
   {
      return getInstance().getString(eo_name, group, eo_default);
   }
   public static String getEOString(String eo_name, String program, int group,
                                    String eo_default)
   {
      return getInstance().getString(eo_name, program, group, eo_default);
   }
   // answers whether a result from a token is a value
   public static String getEOString (String eo_name, String eo_default, boolean bAllPrograms,
                                     String desiredValue)
   {
      return(getInstance().getString(eo_name, eo_default, bAllPrograms, desiredValue));
   }
   // value of the eo as a string, by type code ("s", "c", "i", "l", "b")
   public static String getEO( String eo_name, String eo_type, String eo_default )
   {
      // eo_type must not be null, since equals is called on it; "s" and "c" are read as strings,
      // "i" and "l" as ints, "b" as a boolean, and any other code gives null.
      if ((eo_type.equals("s")) ||
          (eo_type.equals("c")) )
      {
         return getInstance().getString(eo_name, eo_default);
      }
      else if ((eo_type.equals("i")) ||
               (eo_type.equals("l")) )
      {
         // The default is parsed as an int; a null or non-numeric default such as "abc" falls back
         // to 0.
         int default_value = 0;
         if( eo_default != null )
         {
            try
            {
               default_value = Integer.parseInt(eo_default);
            }
            catch (NumberFormatException e) {}
         }

         int result = getInstance().getInt(eo_name, default_value);
         String value = "";
         try
         {
            value = String.valueOf( result );
         }
         catch (NumberFormatException e) {}

         return value;
      }
      else if (eo_type.equals("b"))
      {
         boolean bExists = false;

         // Only the exact text "true" gives a true default, so "TRUE" or "yes" count as false.
         if ( eo_default != null && eo_default.equals("true") )
            bExists = true;

         boolean value = getInstance().getBoolean(eo_name, bExists);
         // The result is always "true" or "false", so callers can compare it against "false".
         return (value) ? "true" : "false";
      }
      else
         return null;
   }
   // value of the eo for a program and group, by type code
   public static Object getEO( String eo_name, String eo_type,
                               String program, int group,
                               String eo_default )
   {
      // Same type-code rules as the form above, but read for a program and group; string results
      // may be null, while int and boolean results come back as text.
      if ((eo_type.equals("s")) ||
          (eo_type.equals("c")) )
      {
         return getInstance().getString(eo_name, program, group, eo_default);
      }
      else if ((eo_type.equals("i")) ||
               (eo_type.equals("l")) )
      {
         int default_value = 0;
         if( eo_default != null )
         {
            try
            {
               default_value = Integer.parseInt(eo_default);
            }
            catch (NumberFormatException e) {}
         }

         int result = getInstance().getInt(eo_name, program, group,
                                           default_value);
         String value = "";
         try
         {
            value = String.valueOf( result );
         }
         catch (NumberFormatException e) {}

         return value;
      }
      else if (eo_type.equals("b"))
      {
         boolean bExists = false;

         if ( eo_default != null && eo_default.equals("true") )
            bExists = true;

         boolean value = getInstance().getBoolean(eo_name,  program, group,
                                                  bExists);
         return (value) ? "true" : "false";

      }
      else
      {
         return null;
      }
   }

   public static String getSumString(RecordType recType)
   {
      return getSumStringInstance().getSumString( recType.toString() );
   }

   public static Object getEOFromServer(String eo_name,
                                          String eo_type,
                                          String eo_default)
   {
      // The connection is picked before the argument checks, so it is obtained even when the call
      // returns early.
      milproto milprotoCon = m_bUsePerm ? milproto.getPermanentConnection() :
                                          milproto.getDataConnection();
      // A null name or type returns the default as given, which may be null.
      if (eo_name == null || eo_type == null)
         return eo_default;

      // A null default is sent, and on error returned, as an empty string.
      if (eo_default == null)
          eo_default = "";

      milproto.Request req = new milproto.Request("get_eo");
      req.put(EOFactory.NAME,eo_name);
      req.put(EOFactory.TYPE, eo_type);
      req.put(EOFactory.DEFAULT, eo_default);
      Map response = milprotoCon.sendPost(req);

      String sStatus = (String)response.get("status");

      // A missing status or "error" returns the default; on success the value may still be null if
      // the response has no eo_value.
      if ((sStatus == null) || (sStatus.equals("error")) )
         return eo_default;

      String sValue = (String)response.get(EOFactory.VALUE);

      return sValue;
   }

   public static String getFixfldForSubfundTag()
   {
      // A single-character number gets a leading zero: 5 gives "05" and the default 0 gives "00",
      // while 12 or -3 stay as they are.
      String fixfld = String.valueOf( getEOInt("fixfld_for_subfund", 0) ) ;
      if ((fixfld != null) && (fixfld.length() == 1) )
         fixfld =  "0" + fixfld;

      return fixfld;
   }

   public static String getFixfldForSubfundTag (String program, int group)
   {
      // Same padding as above, with the value read for a program and group.
      String fixfld = String.valueOf( getEOInt("fixfld_for_subfund", program, group, 0) ) ;
      if ((fixfld != null) && (fixfld.length() == 1) )
         fixfld =  "0" + fixfld;

      return fixfld;
   }

   public static String getUnionName()
   {
      String sDbName = "";

      // Outside INN-Reach the name is empty; otherwise union_name is read for milcirc, defaulting
      // to "INNREACH".
      if (AppContext.isINNReachable())
         sDbName = getEOString("union_name","milcirc","INNREACH");

      return (sDbName);
   }

   public static String getUnionName (String default_name)
   {
      String sDbName = "";

      // Same rule, with the caller's default in place of "INNREACH".
      if (AppContext.isINNReachable())
         sDbName = getEOString("union_name","milcirc",default_name);

      return (sDbName);
   }

   /**
    * Returns the chosen colon-separated entry minus one, for example "3:5" with template_num 1
    * gives 4; the default "0:0", a missing entry or a non-numeric one gives -1.
    */
   public static int getCircFlyTemplate( int template_num )
   {
      int num = 0;

      String eo = getEOString("circ_fly_template", "0:0");
      if( eo != null )
      {
         iiitok template = new iiitok( eo, ":" );
         String nthTemplate = template.nthToken( template_num );
         if( nthTemplate != null )
         {
            try
            {
               num = Integer.parseInt(nthTemplate);
            }
            catch (NumberFormatException n) {}
         }
      }
      return num - 1;
   }

   /**
    * Unlike getCircFlyTemplate no one is subtracted: the default "30:30" gives 30, and a missing
    * or non-numeric entry gives 0.
    */
   public static int getCreatedOnFlyFld(int nTemplateNum)
   {
      int num = 0;
      String eo = EOFactory.getEOString("created_on_fly_fld", "30:30");
      if (eo != null)
      {
         iiitok template = new iiitok(eo, ":");

         String nthTemplate = template.nthToken(nTemplateNum);
         if (nthTemplate != null)
         {
            try
            {
              num = Integer.parseInt(nthTemplate);
            }
            catch (NumberFormatException n) {}
         }
      }

      return(num);
   }

   /**
    * Returns the chosen entry as text, "f" under the default "f:f", or null when there is no such
    * entry.
    */
   public static String getCreatedOnFlyVal(int nTemplateNum)
   {
      String eo = EOFactory.getEOString("created_on_fly_val", "f:f");

      iiitok template = new iiitok(eo, ":");

      String nthTemplate = template.nthToken(nTemplateNum);
      if (nthTemplate != null)
      {
         return(nthTemplate);
      }

      return(null);
   }
   public static IntegerRange getHomeBoundPatronTypes()
   {
      // The home_patron_type value, empty by default, is handed to IntegerRange to parse.
      String value = getEOString( "home_patron_type", "" );
      IntegerRange m_HomeBoundPTypes = new IntegerRange(value);
      return m_HomeBoundPTypes;
   }

   /**
    * The email EO is split on '|'; element 0 is the sender, and a negative field_num or an empty
    * sender returns an empty string.
    */
   public static String getEmailEoElement(boolean bCircEo, int field_num )
   {
      if( field_num < 0 )
         return "";

      String eo;
      if( bCircEo )
      {
         eo =  getEOString( "email_circ", "" );
      }
      else
      {
         eo =  getEOString( "email_ill", "" );
      }

      if( eo != null )
      {
         iiitok element = new iiitok( eo, "|" );

         String from = element.nthToken( 0 );
         // if from is not specified then treat entire field opt as being blank
         if( from != null && !from.equals("") )
         {
             // field_num 0 returns the sender; any n above 0 reads token n-1, so with "a|b|c|d"
             // field 3 gives "c" and field 1 gives "a" again.
             if( field_num == 0 )
                 return from ;
             else
                 field_num -= 1;

            String nthField = element.nthToken( field_num  );
            if( nthField != null )
               return nthField;
         }
      }
      return "";
   }

   public static String getIllEmailTag()
   {
      // The ILL tag is field 3 of email_ill, which is token 2 of the pipe-separated value.
      return getEmailEoElement(false, 3 );
   }

   public static int getSierraConvOptionsGroup()
   {
      return getEOInt("sierraconv_eogroup",0);
   }


   public static SoftLinkTags getSoftLinkTags()
   {
      String avsRectypesEO = getEOString("avs_rectypes","");
      // With no softlink_tag EO set, the default "c=l:o=l:d=4" is passed to SoftLinkTags together
      // with the avs_rectypes value.
      String softlinkEO = getEOString("softlink_tag","c=l:o=l:d=4");

      SoftLinkTags softlinkTags =
         new SoftLinkTags(avsRectypesEO, softlinkEO);

      return softlinkTags;
   }

   public static void refreshEOs()
   {
      // set to null to force a refresh.
      loader = null;
   }

   /**
    * Indicate whether to use the permanent connection or not.
    * If it is true, then the permanent connection will be used.
    *
    * @param bUsePerm - "use the permanent connection"
    */
   public static void usePerm(boolean bUsePerm)
   {
      // Only later getEOFromServer calls are affected; the cached loader does not use this flag.
      m_bUsePerm = bUsePerm;
   }

}
