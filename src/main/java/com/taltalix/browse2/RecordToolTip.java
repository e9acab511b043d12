/*
 * Supplies the text and look of record tooltips in browse lists: the constructor swaps in
 * RecordToolTipUI for painting, while the static helpers turn a record type and a field code into
 * a main-field code, a display label and a display value. getSubFieldValue converts raw data
 * through code tables, currency formatting or date formatting, and getSubFieldLabel picks a label
 * through m_String, fixflds or varflds. Both helpers walk if/else chains in which the first
 * matching branch wins, so where a new branch is placed decides whether it is ever reached. No
 * per-tooltip state is kept; the only shared state is the string source and the date format, read
 * once when the class loads.
 */
package com.taltalix.browse2;

import com.taltalix.EOFactory;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.moneyfmt;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.milstring;
import com.taltalix.record2.RecordType;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.varflds;

import java.text.DecimalFormat;

import javax.swing.JToolTip;

public class RecordToolTip extends JToolTip
{
   private final static milstring m_String = milstring.getInstance();
    private static envvariables envvar = new envvariables();
   /**
    * Date pattern read from the environment settings once, at class load; every date value in
    * getSubFieldValue is formatted with it.
    */
   private static String DATEFMT = envvar.getDateFmt();

   /**
    * Installs the custom UI, which fills only a rounded box, and clears opacity so Swing paints
    * whatever lies behind the unfilled corners.
    */
   public RecordToolTip()
   {
     setUI(new RecordToolTipUI());
     setOpaque(false);
   }

    /**
     * Returns the field code treated as the record's main field; PATRON, PROGRAM and CONTACT all
     * use name. Types not tested here, and a null type, yield an empty string, never null.
     */
    public static String getMainField(com.taltalix.record2.RecordType recordType)
    {
        String toReturn = "";
        if (recordType == RecordType.BIB)
            toReturn = "title";
        else if (recordType == RecordType.AUTHORITY)
        {
            toReturn = "heading";
        }
        else if (recordType == RecordType.PATRON)
        {
            toReturn = "name";
        }
        else if (recordType == RecordType.PROGRAM || recordType == RecordType.CONTACT)
        {
            toReturn = "name";
        }
        else if (recordType == RecordType.RESOURCE)
        {
            toReturn = "resource";
        }
        else if (recordType == RecordType.VENDOR)
        {
            toReturn = "code";
        }
        else if (recordType == RecordType.COURSE)
        {
            toReturn = "course";
        }
        return toReturn;
    }

    /**
     * Turns a raw value into display text by field code. Coded fields are looked up in fixcodes by
     * a fixed table number, money fields become currency strings, dates are reformatted, and other
     * codes pass through unchanged. Null comes back for null data, for the literal text "null",
     * for amounts that are not positive, for failed date parses and for switched-off fields. The
     * code must not be null, since every test calls code.equals on it.
     */
    public static String getSubFieldValue(com.taltalix.record2.RecordType recordType, String code, String data) {
      if (code.equals("mattype"))
        return fixcodes.getInstance().getDescription("30", data);
      else if (code.equals("language"))
        return fixcodes.getInstance().getDescription("24", data);
      else if (code.equals("country"))
        return fixcodes.getInstance().getDescription("89", data);
      else if (code.equals("ptype"))
        return fixcodes.getInstance().getDescription("47", data);
      else if (code.equals("home_library"))
        return fixcodes.getInstance().getDescription("53", data);
      else if (code.equals("patron_message_code"))
        return fixcodes.getInstance().getDescription("54", data);
      else if (code.equals("mblock"))
        return fixcodes.getInstance().getDescription("56", data);
      else if (code.equals("invTax"))
        return formatFloatToTwoDecimalDigit(data);
      else if (code.equals("invDisc"))
        return formatFloatToTwoDecimalDigit(data);
      else if (code.equals("invSubtotal"))
        return formatFloatToTwoDecimalDigit(data);
      else if (code.equals("invTotal"))
        return formatFloatToTwoDecimalDigit(data);
      else if (code.equals("invShipping"))
        return formatFloatToTwoDecimalDigit(data);
      else if (code.equals("recordNum"))
        return "." + data;
      else if (code.equals("cost"))
        return formatFloatToTwoDecimalDigit(data);
        else if (code.equals("eligibility_code"))
            return fixcodes.getInstance().getDescription("273", data);
        else if (code.equals("regpossible"))
            return fixcodes.getInstance().getDescription("283", data);
        else if (code.equals("pcode4"))
      {
            // pcode4 shows only when the EO setting pcode4_max is non-zero; if the setting is
            // absent its default of 0 applies and the value is suppressed.
            if (EOFactory.getEOInt("pcode4_max", 0) == 0)
              return null;
            else
                return fixcodes.getInstance().getDescription("126", data);
        }
      else if (code.equals("expiration_date") || code.equals("birth_date"))
      {
        // The text "null" is treated like a real null, so it is never handed to the timestamp
        // parser.
        if (data != null && !data.equals("null"))
        {
          String dateStr = null;
          // A value that fails to parse or format only prints a stack trace; dateStr stays null,
          // so the caller gets null rather than the raw text.
          try
          {
            MilDenseTimestamp duedateTimestamp = new MilDenseTimestamp(data);
            dateStr = duedateTimestamp.toIIIFormat(DATEFMT,false);
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
          return dateStr;
        }
        return null;
      }
      else if (code.equals("registration_count") && !EOFactory.getEOBoolean("has_milprog", false))
        return null;
      else if (data != null && !data.equals("null"))
      {
        // Fallback for every other code, including registration_count when the EO flag has_milprog
        // is true; when that flag is false or absent, registration_count yields null instead.
        return data;
      }
      else
          return null;
    }

    /**
     * Returns the label shown beside a field, chosen by code and, for shared codes, by record
     * type, so one code can map to different labels: callnum reads varflds tag c of either the BIB
     * or the ITEM type. varflds is keyed by the other RecordType enum in com.taltalix.record, so
     * those branches name it in full. A CONTACT address first fails the PATRON-only test and then
     * lands in the CONTACT block. Codes matching no branch reach the last line, which upper-cases
     * the first letter and looks that up, e.g. budget becomes Budget; there the code must be
     * non-empty or substring throws.
     */
    public static String getSubFieldLabel(com.taltalix.record2.RecordType recordType, String code, String fldGrpTag) 
    {
        // The patron email label uses the tag named by the EO setting email_patron, default z. The
        // heading_a, heading_d, heading_j and heading_t codes go to AuthorityEntryPro.findAuthType
        // with fldGrpTag. description gives tag r on BIB records and Program Description on
        // PROGRAM records; other types except CONTACT reach the fallback.
        if (code.equals("mattype"))
            return fixflds.getName("30");
        else if (code.equals("bibitemLinks"))
            return m_String.getString("Item Links");
        else if (code.equals("biborderLinks"))
            return m_String.getString("Order Links");
        else if (code.equals("pubyear"))
            return m_String.getString("Year of Publication");
        else if (code.equals("callnum") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "c");
        else if (code.equals("callnum") && recordType == RecordType.ITEM)
            return varflds.getName(com.taltalix.record.RecordType.ITEM, "c");
        else if (code.equals("ptype"))
            return fixflds.getName("47");
        else if (code.equals("checkout_count"))
            return fixflds.getName("48");
        else if (code.equals("home_library"))
            return fixflds.getName("53");
        else if (code.equals("expiration_date"))
            return fixflds.getName("43");
        else if (code.equals("resourceid"))
                return m_String.getString("Resource ID");
        else if (code.equals("resource"))
                return "Resource Name";
        else if (code.equals("altresource"))
                return m_String.getString("Alternate Resource");
        else if (code.equals("lastname"))
                return m_String.getString("Last Name");
        else if (code.equals("firstname"))
                return m_String.getString("First Name");
        else if (code.equals("middlename"))
                    return m_String.getString("Middle Name");
        else if (code.equals("birth_date"))
            return fixflds.getName("51");
        else if (code.equals("patron_message_code"))
            return fixflds.getName("54");
        else if (code.equals("mblock"))
            return fixflds.getName("56");
        else if (code.equals("claims_returned_total"))
            return fixflds.getName("95");
        else if (code.equals("owed_amt"))
            return fixflds.getName("96");
        else if (code.equals("overdue_penalty"))
            return fixflds.getName("105");
        else if (code.equals("overdue_count"))
            return m_String.getString("Current Overdue");
        else if (code.equals("pcode4"))
            return fixflds.getName("126");
        else if (code.equals("note") && recordType == RecordType.PATRON)
            return varflds.getName(com.taltalix.record.RecordType.PATRON, "x");
        else if (code.equals("address") && recordType == RecordType.PATRON)
            return varflds.getName(com.taltalix.record.RecordType.PATRON, "a");
        else if (code.equals("email") && recordType == RecordType.PATRON)
            return varflds.getName(com.taltalix.record.RecordType.PATRON, EOFactory.getEOString("email_patron", "z"));
        else if (code.equals("heading_d"))
            return AuthorityEntryPro.findAuthType(fldGrpTag, code);
        else if (code.equals("heading_a"))
            return AuthorityEntryPro.findAuthType(fldGrpTag, code);
        else if (code.equals("heading_t"))
            return AuthorityEntryPro.findAuthType(fldGrpTag, code);
        else if (code.equals("heading_j"))
            return AuthorityEntryPro.findAuthType(fldGrpTag, code);
        else if (code.equals("vendor"))
            return m_String.getString("Vendor Code");
        else if (code.equals("invNum"))
          return m_String.getString("Invoice Number");
        else if (code.equals("invShipping"))
          return m_String.getString("Invoice Shipping");
        else if (code.equals("invTax"))
          return m_String.getString("Invoice Tax");
        else if (code.equals("invDisc"))
          return m_String.getString("Invoice Discount");
        else if (code.equals("invSubtotal"))
          return m_String.getString("Invoice Subtotal");
        else if (code.equals("invTotal"))
          return m_String.getString("Invoice Total");
        else if (code.equals("recordNum"))
            return m_String.getString("Invoice Line Item");
        else if (code.equals("loginInv"))
                return m_String.getString("Creator Login");
        
        else if (code.equals("title") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "t");
        else if (code.equals("uniformtitleu") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "u");
        else if (code.equals("uniformtitles") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "s");
        else if (code.equals("uniformtitlet") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "t");
        else if (code.equals("author") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "a");
        else if (code.equals("edition") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "e");
        else if (code.equals("series") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "s");
        else if (code.equals("subject") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "d");
        else if (code.equals("summary") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "n");
        else if (code.equals("imprint") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "p");
        else if (code.equals("isxn") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "i");
        else if (code.equals("continues") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "x");
        else if (code.equals("continuedby") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "y");
        else if ((code.equals("pdescription") || code.equals("description")) && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "r");
        else if (code.equals("catdate") && recordType == RecordType.BIB)
            return fixflds.getName("28");
        else if (code.equals("url") && recordType == RecordType.BIB)
            return varflds.getName(com.taltalix.record.RecordType.BIB, "y");
      else if (recordType == RecordType.CONTACT)
      {
          // Every CONTACT code not handled above ends in this block, so an unknown CONTACT code
          // gets an empty label and never reaches the capitalizing fallback.
          if (code.equals("name"))
              return m_String.getString("Contact Name");
          else if (code.equals("address"))
            return m_String.getString("Primary Address");
          else if (code.equals("contact_person"))
              return m_String.getString("Contact Person");
          else if (code.equals("note1"))
              return m_String.getString("Note 1");
          else if (code.equals("note2"))
              return m_String.getString("Note 2");
          else if (code.equals("note3"))
              return m_String.getString("Note 3");
          else
            return "";
        }
      else if (code.equals("description") && recordType == RecordType.PROGRAM)
          return m_String.getString("Program Description");
      else if (code.equals("section_count"))
          return m_String.getString("Number of Sections");
      else if (code.equals("cost"))
          return m_String.getString("Cost");
      else if (code.equals("fee_note"))
          return m_String.getString("Fee Note");
      else if (code.equals("eligibility_code"))
          return m_String.getString("Eligibility");
      else if (code.equals("regpossible"))
          return m_String.getString("Regist. Possible");
      else if (code.equals("public_note"))
          return m_String.getString("Public Note");
      else if (code.equals("staff_note"))
          return m_String.getString("Staff Note");
      else if (code.equals("staff_note"))
            return m_String.getString("Staff Note");
        else if (code.equals("term_of_use"))
            return m_String.getString("Terms of use");
        else if (code.equals("termination_gmt"))
            return m_String.getString("Termination Date");
        else if (code.equals("user_support"))
            return m_String.getString("User Support");
      else
          return m_String.getString(code.substring(0, 1).toUpperCase() + code.substring(1));
    }

  /**
   * Same lookup without a field group tag; only the heading codes read that tag, and they receive
   * null here.
   */
  public static String getSubFieldLabel(com.taltalix.record2.RecordType recordType, String code)
  {
    return getSubFieldLabel(recordType, code, null);
  }

  /**
     * Formats a float string as a local currency amount with two decimal digits
     * @param floatNumber
     * @return the formatted amount, or null if the input is not a positive float number
     */
    private static String formatFloatToTwoDecimalDigit(String floatNumber){
      // Gives the currency symbol followed by the number with exactly two decimals, e.g. "12.5"
      // becomes the symbol plus 12.50; null, unparsable text, zero and negatives all give null.
      if (floatNumber != null && isFloatNumber(floatNumber)) {
          // The two fixed zeros force two decimal places, e.g. 3.14159 prints as 3.14.
          DecimalFormat df = new DecimalFormat("###.00");
          float fNumber = Float.valueOf(floatNumber).floatValue();
          if ( fNumber > 0)
              return moneyfmt.getLocalFormat().getSymbol()+df.format(fNumber);
          else
              return null;
      } else {
          return null;
      }
    }
    
    /**
     * Check a string to be a well formatted float number
     * @param input
     * @return true if input IS a float number
     */
    private static boolean isFloatNumber(String input){
        // Float.parseFloat accepts surrounding whitespace, exponents such as 1e3, and NaN and
        // Infinity, so all of these pass; NaN then fails the positive test in the caller.
        try {
            Float.parseFloat(input);
            return true;
        }catch (Exception e){
            return false;
        }
    }
}
