/*
 * Reads a patron record's fixed and variable fields and turns them into strings, numbers and
 * fields for callers. Fixed fields are picked by numeric code through FieldSelector.getFixField,
 * and variable fields by one-character tag through the static selector getters. Most instance
 * getters return an empty string, zero, null or a placeholder when the field is absent. The email
 * tag and phone digit count come from EOFactory settings and are cached in static fields after the
 * first read. The static overloads taking a RecordID open the record for reading, load it, read
 * one value and close it, returning null for non-patron IDs.
 */
package com.taltalix.record;

import com.taltalix.EOFactory;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.flddisp;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.util.Calendar;
import java.util.List;

public class PatronRecord extends WorkRec.Parent {

  public PatronRecord(Object creator, RecordID id) {
    super(creator, id);
  }
  
  /**
   * These are filled lazily by getEmailTag and getPhoneDigits, and null means not yet read. Once
   * set, a value stays for the life of the class, so later changes to the settings are not seen.
   */
  private static Character EMAIL_TAG = null;
  private static Integer PHONE_DIGITS = null;
  
  public static boolean isEmailField(FieldSpec.Var fldSpec) 
  {
    // Compares the field's tag with the cached email_patron tag. When that setting was empty the
    // cached tag is character 0, so only a field tagged 0 would match.
    return (fldSpec.getTag() == getEmailTag());
  }
  
  private static char getEmailTag() 
  {
  	String sEmailPatron;
  	
    if (EMAIL_TAG == null) 
    {
      // Only the first character of the setting is used as the tag, so a value like "zq" selects
      // tag z.
      sEmailPatron = EOFactory.getEOString("email_patron", "z");
      if (sEmailPatron == null || sEmailPatron.length() <= 0)
      {
      	// Character 0 is stored so that an empty setting is cached like any other and the lookup
      	// is not repeated.
      	EMAIL_TAG = new Character((char)0);
      }
      else
      {
      	EMAIL_TAG = new Character(sEmailPatron.charAt(0));
      }
    }
    return EMAIL_TAG.charValue();
  }
  
  public static boolean isPhoneNumberField(FieldSpec.Var fldSpec)
  {
  	//Marc fields never have phone numbers
	 if(fldSpec.isMARC())
 		return false;

  // Tags t and p are the same ones used by the primary and alternate telephone selectors further
  // down.
  char tag = fldSpec.getTag();
  
	  return ((tag == 't') || (tag == 'p'));
  }
  
  public static int getPhoneDigits()
  {
			if (PHONE_DIGITS == null)
			{
				// The setting is read only on the first call, with 0 passed to getEOInt along with
				// the setting name.
				PHONE_DIGITS = new Integer(EOFactory.getEOInt("phone_digits", 0));  
			}
			return PHONE_DIGITS.intValue();
	}
  
  public FixField getPtypeField()
  {
    return FieldSelector.getFixField("47").getFixField(this);
  }
  
  public String getPtype()
  {
    // Returns the content of fixed field 47, or an empty string when the record has no such field.
    // The pcode, expiration date, birth date and agency getters below follow the same pattern with
    // their own field codes.
    FixField ff = getPtypeField();
    if(ff != null) {
      return ff.getContent();
    }
    return "";
  }

  public FixField getPcode1Field()
  {
    return FieldSelector.getFixField("44").getFixField(this);
  }
      
  public String getPcode1()
  {
    FixField ff = getPcode1Field();
    if(ff != null) {
      return ff.getContent();
    }
    return "";
  }


    public FixField getPcode2Field()
  {
    return FieldSelector.getFixField("45").getFixField(this);
  }
      
  public String getPcode2()
  {
    FixField ff = getPcode2Field();
    if(ff != null) {
      return ff.getContent();
    }
    return "";
  }

    public FixField getPcode3Field()
  {
    return FieldSelector.getFixField("46").getFixField(this);
  }
      
  public String getPcode3()
  {
    FixField ff = getPcode3Field();
    if(ff != null) {
      return ff.getContent();
    }
    return "";
  }

    public FixField getPcode4Field()
  {
    return FieldSelector.getFixField("126").getFixField(this);
  }
      
  public String getPcode4()
  {
    FixField ff = getPcode4Field();
    if(ff != null) {
      return ff.getContent();
    }
    return "";
  }

   public FixField getExpDateField()
  {
    return FieldSelector.getFixField("43").getFixField(this);
  }
      
  public String getExpDate()
  {
    FixField ff = getExpDateField();
    if(ff != null) {
      return ff.getContent();
    }
    return "";
  }

  public FixField getBirthdateField()
  {
    return FieldSelector.getFixField("51").getFixField(this);
  }
      
  public String getBirthdate()
  {
    FixField ff = getBirthdateField();
    if(ff != null) {
      return ff.getContent();
    }
    return "";
  }

  // Calculates the age from the birth date field
  public int getAge() {
    
    //Returns 0 if no value defined in the birth date field 
      String s = getBirthdate();
      // Expects at least eight digit characters in mmddyyyy order. Shorter content makes substring
      // throw, and non-digits make parseInt throw.
      if(s == null || s.length() == 0)
		  return 0;
	
      //Birth date field consists of mmddyyyy
      //Variables for data substrings
      String month, day, year;
      //Variables for components of current date
	  int nowMonth, nowDay, nowYear;
	
	  //Fills each data substring with numbers extracted from birthday
	  month = s.substring(0, 2);  
	  day = s.substring(2, 4);
	  year = s.substring(4, 8);
  
      //Creates Calendar object with current Date
      Calendar c = Calendar.getInstance();
      //Fills date components with values from Calendar object
      nowMonth = c.get(Calendar.MONTH) + 1;  // Calendar counts Jan = 0, so shift to Jan = 1
      nowDay = c.get(Calendar.DATE);     // Day of month
      nowYear = c.get(Calendar.YEAR);

      //Calculate age using completed and ongoing years 
      int age = nowYear - Integer.parseInt(year);
      //Take away 1 year if we are in month before birthday month
      int monthGone = nowMonth - Integer.parseInt(month);
      // For a year difference of 24 in the birth month, with today's day 10 and birth day 15,
      // monthGone is 0 and the day difference is -5, so the result drops to 23. A later month
      // gives a monthGone above 0 and keeps 24.
      if(monthGone < 0)
		  age--;
      //Take away 1 year if we are in the birthday month but before the birth date
      else if(monthGone == 0 && (nowDay - Integer.parseInt(day)) < 0)
		  age--;

	return age;
  }


    public FixField getAgencyField()
  {
    return FieldSelector.getFixField("158").getFixField(this);
  }
      
  public String getAgency()
  {
    FixField ff = getAgencyField();
    if(ff != null) {
      return ff.getContent();
    }
    return "";
  }
  
  public VarField getTelephoneField() 
  {
    return getTelephoneFieldSelector().getVarField(this);
  }
  
  public VarField getAltTelephoneField() 
  {
    return getAltTelephoneFieldSelector().getVarField(this);
  }
  
  // Gets the patron's phone number.
  // Checks both primary and alternate phone number fields and returns the first one it finds
  public String getTelephone()
  {
    String telephone = "";
    VarField pnum = getTelephoneField();
    // The alternate p field is tried only when the primary t field is missing, not when it is
    // present but empty.
    if (pnum != null) 
    {
      // The text is gathered from the field's subfields rather than from its raw content.
      telephone = pnum.getSubfields().getText();
    }
	else    
	{
		pnum = getAltTelephoneField();
		if(pnum != null)
			telephone = pnum.getSubfields().getText();
	}
    return telephone;
  }
  
  public VarField getNameField() 
  {
    return getNameFieldSelector().getVarField(this);
  }
  
  public String getName() 
  {
    StringBuffer buf = new StringBuffer();
    VarField nameFld = getNameField();
    if (nameFld != null) 
    {
      // flddisp.clean formats the name field for display. A missing field yields the record's
      // formal name wrapped in angle brackets, so this branch always produces some text.
      buf.append(flddisp.clean(nameFld));
    } 
    else 
    {
      buf.append('<');
      buf.append(getRecordID().getFormalName());
      buf.append('>');
    }
    return buf.toString();
  }
  
  public VarField getUniqueIDField() 
  {
    return getUniqueIDFieldSelector().getVarField(this);
  }
  
  public String getUniqueID() 
  {
    StringBuffer buf = new StringBuffer();
    VarField uniqueIDFld = getUniqueIDField();
    if (uniqueIDFld != null) 
    {
      // Raw content is used here, unlike getName, and an absent field gives an empty string.
      buf.append(uniqueIDFld.getContent());
    }
    return buf.toString();
  }
  
  public VarField getBarcodeField() 
  {
    return getBarcodeFieldSelector().getVarField(this);
  }

  // Retrieves the 1st line of the patron's address.
  public String getAddress1() 
  {
    String address1 = "";
    // Returns the raw content of the a field, or an empty string when it is absent.
    // getRoutingSlipInfo does the same with tag r.
    VarField addrFld = getAddress1FieldSelector().getVarField(this);
    if (addrFld != null) 
    {
      address1 = addrFld.getContent();
    }
    return address1;
  }
  
  public String getRoutingSlipInfo()
  {
    String rslip = "";
    VarField rFld = getRoutingSlipFieldSelector().getVarField(this);
    if (rFld != null)
    {
        rslip = rFld.getContent();
    }
    return rslip;
  }
  
  public VarField getEmailField() 
  {
  	FieldSelector.VarFieldSelector selector = getEmailFieldSelector();
    // getEmailFieldSelector returns null when no email element is configured, so this method then
    // returns null instead of looking up a field.
    if (selector == null)
    {
    	return null;
    }
    return selector.getVarField(this);
  }
  
  public VarField getEmailFieldAlt() 
  {
   	String sEmailPatron;
   	
    // Reads the setting on every call rather than using the cached EMAIL_TAG, and the local
    // variable below shadows the static field.
    sEmailPatron = EOFactory.getEOString("email_patron", "z");
    if (sEmailPatron == null || sEmailPatron.length() <= 0)
    {
    	return null;
	}
    Character EMAIL_TAG = new Character(sEmailPatron.charAt(0));
    FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(EMAIL_TAG.charValue());
    if (selector == null)
    {
    	return null;
    }
    return selector.getVarField(this);

  }

  public VarField getEmailField_chkBoth() 
  {
	  VarField emailfld;
	  
	  // The configured email element is checked first. The email_patron tag is the fallback when
	  // the record has no field under it.
	  emailfld = getEmailField();
	  
	  if(emailfld != null)
		  return(emailfld);
	  
      emailfld = getEmailFieldAlt();

      return(emailfld);
  }
  
  public int getBookingsCount()
  {
      FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields("5");
      // Counts every variable field with tag 5, and a null list counts as zero.
      List list = selector.getVarFields(this);
      if (list == null)
      {
          return 0;
      }
      
      return list.size();
  }
  public String getLanguagePreference() 
  {
    FieldSelector.FixFieldSelector selector = FieldSelector.getFixField("263");
    if (selector == null)
    {
    	// Returns null, not an empty string, when the selector or field 263 is missing, so callers
    	// must check for null.
    	return null;
    }
    FixField fixfld = selector.getFixField(this);
    if (fixfld == null)
    {
    	return null;
    }
    return fixfld.getContent();
  }

  public static FieldSelector.VarFieldSelector getNameFieldSelector() 
  {
    return FieldSelector.getVarFields('n');
  }
  
  public static FieldSelector.VarFieldSelector getUniqueIDFieldSelector() 
  {
    return FieldSelector.getVarFields('u');
  }
  
  public static FieldSelector.VarFieldSelector getBarcodeFieldSelector() 
  {
    return FieldSelector.getVarFields('b');
  }
  public static FieldSelector.VarFieldSelector getAddress1FieldSelector()
  {
    return FieldSelector.getVarFields('a');
  }
  
  public static FieldSelector.VarFieldSelector getMessageFieldSelector() 
  {
    return FieldSelector.getVarFields('m');
  }
  
  public static FieldSelector.VarFieldSelector getNoteFieldSelector() 
  {
    return FieldSelector.getVarFields('x');
  }
  public static FieldSelector.VarFieldSelector getTelephoneFieldSelector() 
  {
    return FieldSelector.getVarFields('t');
  }
  public static FieldSelector.VarFieldSelector getAltTelephoneFieldSelector()
  {
    return FieldSelector.getVarFields('p');
  }
  public static FieldSelector.VarFieldSelector getRoutingSlipFieldSelector()
  {
    return FieldSelector.getVarFields('r');
  }
 
  public static FieldSelector.VarFieldSelector getEmailFieldSelector() 
  {
    // Uses the first character of the element returned by getEmailEoElement as the tag. A null or
    // empty element means there is no email selector.
    String emailCircEoTag = EOFactory.getEmailEoElement(true, 3);
    if (emailCircEoTag == null || 
        emailCircEoTag.length() == 0) 
    {
      return null;
    }
    if (emailCircEoTag.charAt(0) == getEmailTag())
    {
      return FieldSelector.getVarFields(getEmailTag());
    }
    return FieldSelector.getVarFields(emailCircEoTag.charAt(0));
  }
  
  public static VarField getNameField(RecordID patronID) 
  {
    // Returns null without opening anything for IDs of other record types. Otherwise the record is
    // opened for reading, loaded before the field is read, and closed before returning; the static
    // overloads below follow the same sequence.
    if (patronID.getRecordType() != RecordType.PATRON) 
    {
      return null;
    }
    PatronRecord prec = 
      (PatronRecord) WorkRec.getRecord(PatronRecord.class, patronID, WorkRec.Op.READ);
    prec.load();
    VarField fld = prec.getNameField();
    prec.close();
    return fld;
  }
  
  public static String getName(RecordID patronID) 
  {
    if (patronID.getRecordType() != RecordType.PATRON) 
    {
      return null;
    }
    PatronRecord prec = 
          (PatronRecord) WorkRec.getRecord(PatronRecord.class, patronID, WorkRec.Op.READ);
    prec.load();
    String sName = prec.getName();
    prec.close();
    return sName;
  }

  public static String getUniqueID(RecordID patronID) 
  {
    if (patronID.getRecordType() != RecordType.PATRON) 
    {
      return null;
    }
    PatronRecord prec = 
      (PatronRecord) WorkRec.getRecord(PatronRecord.class, patronID, WorkRec.Op.READ);
    prec.load();
    String sUniqueID = prec.getUniqueID();
    prec.close();
    return sUniqueID;
  }
  
  public static VarField getBarcodeField(RecordID patronID) 
  {
    if (patronID.getRecordType() != RecordType.PATRON) 
    {
      return null;
    }
    PatronRecord prec = 
          (PatronRecord) WorkRec.getRecord(PatronRecord.class, patronID, WorkRec.Op.READ);
    prec.load();
    VarField fld = prec.getBarcodeField();
    prec.close();
    return fld;
  }

  // Returns the address1 field of the given patron record as a VarField object.
  public static VarField getAddress1Field(RecordID patronID) 
  {
    if (patronID.getRecordType() != RecordType.PATRON) 
    {
      return null;
    }
    PatronRecord prec =	
          (PatronRecord) WorkRec.getRecord(PatronRecord.class, patronID, WorkRec.Op.READ);
    prec.load();
    // Applies the selector directly to the loaded record, because no instance getter returns the
    // address field itself.
    VarField fld = getAddress1FieldSelector().getVarField(prec);
    prec.close();
	return fld;
  }
  public static VarField getEmailField(RecordID patronID) 
  {
    if (patronID.getRecordType() != RecordType.PATRON) 
    {
      return null;
    }
    PatronRecord prec = 
      (PatronRecord) WorkRec.getRecord(PatronRecord.class, patronID, WorkRec.Op.READ);
    prec.load();
    VarField fld = prec.getEmailField();
    prec.close();
    return fld;
  }
  
 
   public static VarField getEmailFieldAlt(RecordID patronID) 
  {
    if (patronID.getRecordType() != RecordType.PATRON) 
    {
      return null;
    }
    PatronRecord prec = 
      (PatronRecord) WorkRec.getRecord(PatronRecord.class, patronID, WorkRec.Op.READ);
    prec.load();
    VarField fld = prec.getEmailFieldAlt();
    prec.close();
    return fld;
  }
  
   public static VarField getEmailField_chkBoth(RecordID patronID) 
  {
    if (patronID.getRecordType() != RecordType.PATRON) 
    {
      return null;
    }
    PatronRecord prec = 
      (PatronRecord) WorkRec.getRecord(PatronRecord.class, patronID, WorkRec.Op.READ);
    prec.load();
    VarField fld = prec.getEmailField_chkBoth();
    prec.close();
    return fld;
  }

}
