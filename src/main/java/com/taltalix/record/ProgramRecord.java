/*
 * Exposes a program record's linked sections, name, notes and fixed-field settings for cost,
 * e-commerce requirement, eligibility, registration limits and registration mode. Fixed fields are
 * looked up by numeric code and variable fields by one-character tag through FieldSelector. The
 * boolean checks hasCost, isEcommReq, isRegistrationPossible and isAnnouncement each build on the
 * matching string getter. Absent fields give null, "-", 0 or an empty string, depending on the
 * getter.
 */
package com.taltalix.record;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.connect.money;
import com.taltalix.flddisp;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

public class ProgramRecord extends WorkRec.Parent {

  public ProgramRecord(Object creator, RecordID id) {
    super(creator, id);
  }

  public RecordLink[] getSections() {
    // Returns the links from this record to records of type SECTION.
    return LinkUtils.getLinksOfType(this, RecordType.SECTION);
  }

  public VarField getNameField()
  {
    return getNameFieldSelector().getVarField(this);
  }
  
  public String getName()
  {
    StringBuffer buf = new StringBuffer();
    VarField nameFld = getNameField();
    // Uses the same fallback as the patron name: a missing n field gives the formal record name in
    // angle brackets.
    if (nameFld != null) {
      buf.append(flddisp.clean(nameFld));
    } else {
      buf.append('<');
      buf.append(getRecordID().getFormalName());
      buf.append('>');
    }
    return buf.toString();
  }

  public VarField getStaffNoteField()
  {
    return getStaffNoteFieldSelector().getVarField(this);
  }

  public String getStaffNote()
  {
    StringBuffer buf = new StringBuffer();
    VarField noteFld = getStaffNoteField();
    if (noteFld != null) {
      buf.append(flddisp.clean(noteFld));
    }
    return buf.toString();
  }

  // Pulls the public notes field for the program.
  public String getPublicfNote()
  {
    StringBuffer buf = new StringBuffer();
    // Tag x is selected directly here, because this class has no static selector getter for it.
    VarField noteFld = FieldSelector.getVarFields('x').getVarField(this);
    if (noteFld != null) {
      buf.append(flddisp.clean(noteFld));
    }
    return buf.toString();
  }
  
  //returns true if the cost amount is >0
  public boolean hasCost()
  {
  	String cost = getCost();
  	// A missing cost field makes getCost return null, which counts as no cost.
  	if (cost == null)
  		return false;
  	// money.valueOf() is in cents, so the int cast drops nothing and any amount above zero counts.
  	int nCost = (int)new money(cost).valueOf();
  	if (nCost > 0)
  		return true;

  	return false;
  }
  
  
  //return the cost as stored in the fixed field
  public String getCost()
  {
    FieldSelector.FixFieldSelector selector =
                       FieldSelector.getFixField("272");
    if (selector == null) {
    		return null;
    }
    FixField fixfld = selector.getFixField(this);
    if (fixfld == null) {
    		return null;
    }
    // Writes the content to standard output on every call, including calls made through hasCost.
    System.out.println("program cost: "+fixfld.getContent());
    return fixfld.getContent();
  }

  public boolean isEcommReq()
  {
      String ecommreq = getEcommReq();
      // getEcommReq gives "-" when the field is absent, so only the content r or R makes this
      // true.
      if (ecommreq.compareToIgnoreCase("r") == 0)
          return true;
      else
          return false;
  }
  
  //return the requirement in the form "-" or  "r"
  public String getEcommReq()
  {
    FieldSelector.FixFieldSelector selector =
                       FieldSelector.getFixField("299");
    if (selector == null) {
    		return "-";
    }
    FixField fixfld = selector.getFixField(this);
    if (fixfld == null) {
    		return "-";
    }
    return fixfld.getContent();
  }

  
  //return the eligibility in the form of a string
  public String getEligibility()
  {
    FieldSelector.FixFieldSelector selector =
                       FieldSelector.getFixField("273");
    if (selector == null) {
    		return null;
    }
    FixField fixfld = selector.getFixField(this);
    if (fixfld == null) {
    		return null;
    }
    return fixfld.getContent();
  }
 
  //return the multiple registrations value as an int
  public int getMultipleRegistrations()
  {
    FieldSelector.FixFieldSelector selector =
                       FieldSelector.getFixField("280");
    if (selector == null) {
    		return 0;
    }
    FixField fixfld = selector.getFixField(this);
    if (fixfld == null) {
    		return 0;
    }
    String sMultiplePatronMax = fixfld.getContent();
    // Missing field or selector, or empty or non-numeric content, gives 0.
    try {
      // For example, "3" gives 3, while " 3" or "" throws and falls through to 0, since Integer
      // parsing does not trim.
      int nMultiplePatronMax  = (new Integer(sMultiplePatronMax)).intValue();
      return nMultiplePatronMax;
    } catch (NumberFormatException e) {
      return 0;
    }
  }
  
  //t or m = registration possible, a = announcement
  public String getRegistrationPossible()
  {
    FieldSelector.FixFieldSelector selector =
                       FieldSelector.getFixField("283");
    if (selector == null) {
    		return null;
    }
    FixField fixfld = selector.getFixField(this);
    if (fixfld == null) {
    		return null;
    }
    return fixfld.getContent();
  }

  public boolean isRegistrationPossible()
  {
    String bRegPoss = getRegistrationPossible();
    // Matching is case-sensitive here, so "T" is not accepted, while isAnnouncement ignores case.
    // A null value makes both checks false.
    if ("t".equals(bRegPoss) || "m".equals(bRegPoss))
    		return true;
    return false;
  }

  public boolean isAnnouncement()
  {
    String bRegPoss = getRegistrationPossible();
    if ("a".equalsIgnoreCase(bRegPoss))
    		return true;
    return false;
  }
    
  

  ////STATIC METHODS///////////////////////////////////////////////////////////

  public static FieldSelector.VarFieldSelector getNameFieldSelector() { 
    return FieldSelector.getVarFields('n'); 
  }
  public static FieldSelector.VarFieldSelector getStaffNoteFieldSelector() { 
    return FieldSelector.getVarFields('m'); 
  }
  

}
