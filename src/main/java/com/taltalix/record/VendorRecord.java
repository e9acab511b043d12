package com.taltalix.record;

import com.taltalix.ClaimOptions;
import com.taltalix.EOFactory;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.fixflds;
import com.taltalix.milstring;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;

import java.util.List;

public class VendorRecord extends AbstractNdxRecord {
                    
  public static final boolean IS_IIIRECORD =
    EOFactory.getEOBoolean("vendor_is_iiirecord", false);
  
  private static final FieldSpec CODE_SPEC = FieldSpecFactory.getVar('c');
  private static final FieldSpec DESC_SPEC = FieldSpecFactory.getVar('t');
  
  public VendorRecord(Object creator, RecordID id) {
    super(creator, id);
  }

  /**
   * Logs to stderr and returns null when no record is found for the code. Callers must check for
   * null.
   */
  public static VendorRecord getVendorRecord(Object creator, String sCode) {
    VendorRecord vrec =
      (VendorRecord)createRecord(creator, RecordType.VENDOR, sCode);
    if(vrec == null) {
      StringBuffer buf = new StringBuffer();
      buf.append("VendorRecord: unable to determine address for '")
        .append(sCode)
        .append("'");
      System.err.println(buf.toString());
    }
    return vrec;
  }

  public static VendorRecord getVendorRecord(Object creator, OrderRecord orec) {
    // The order's fixed field "22" supplies the vendor code. When it is absent the vendor lookup
    // is skipped.
    String sVendor = FieldUtils.getContent(orec, "22");
    VendorRecord vrec = null;
    if(sVendor != null) {
      vrec = getVendorRecord(creator, sVendor);
    }
    else {
      StringBuffer buf = new StringBuffer();
      buf.append("VendorRecord: unable to find vendor code in ")
        .append(orec);
      System.err.println(buf.toString());
    }
    return vrec;
  }
  
  protected FieldSpec getCodeSpec() {
    return CODE_SPEC;
  }
  
  protected FieldSpec getDescSpec() {
    return DESC_SPEC;
  }

  // FTP parameters from the 'g' field, separated by '$'
  public String[] getFTPParms() {
    // Returns three nulls when there is no 'g' field. Otherwise returns one entry per
    // '$'-separated piece; for example, "a$b$c" gives three, and trailing empty pieces are
    // dropped.
    String[] parms = { null, null, null };
    String s = FieldUtils.getContent(this, 'g');
    if(s != null) {
      parms = s.split("\\$");
    }
    return parms;
  }
  
  // vendor name (from 't' field)
  public String getVendorName() {
    return FieldUtils.getContent(this,'t');
  }

  public int getDiscount() {
    String sDiscount = FieldUtils.getContent(this, "154");
    int nDiscount = 0;
    // A missing field (null) or non-numeric content both throw NumberFormatException here, so
    // either gives a discount of 0.
    try {
      nDiscount = Integer.parseInt(sDiscount);
    }
    catch(NumberFormatException e) {
      nDiscount = 0;
    }
    return nDiscount;
  }
  
  public String getAcctNum() {
    return FieldUtils.getContent(this,'l');
  }
  
  public String getCode2() {
    String code2 = FieldUtils.getContent(this, "140"); 
    return(code2);
  }
  
  /**
   * True when any character of the code2 field appears in the e-claim codes. For example, code2
   * "ab" with codes "b" is true.
   */
  public boolean isEClaimVendor() {

    String code2 = getCode2();
    String eClaimCodes = ClaimOptions.getEClaimCodes();
    if (code2 == null) {
      return(false);
    }
    if (eClaimCodes == null) {
      return(false);
    }

    int nLength;
    if ((nLength = code2.length()) <= 0) {
      return(false);
    }


    for (int i = 0; i < nLength; i++) {
      char claimCode = code2.charAt(i);
      if(eClaimCodes.indexOf(claimCode) >= 0) {
        return(true);
      }
    }
    return(false);
  }

  /**
   * Scans fixed fields 142 through 154, skipping 146 and 150. Returns the first one with a
   * non-zero numeric value. Returns 0 when all are zero, missing or non-numeric; 0 cannot clash
   * with a scanned field number.
   */
  private int checkFields() {
    int fixnum1 = Integer.parseInt("142");
    int fixnum2 = Integer.parseInt("154");	//DISCOUNT
    int ignore1 = Integer.parseInt("146");
    int ignore2 = Integer.parseInt("150");

    for (int i = fixnum1; i <= fixnum2; i++) {

       // don't bother checking the ones we want to ignore
      if (i == ignore1 || i == ignore2) {
  	    continue;
      }

      // get the fixed field spec for the given fixnum (i)
      FieldSpec.Fix spec = FieldSpecFactory.getFix("" + i);

      // find out if there is a field that matches the fixnum
      FixField fld = FieldUtils.getFixField(this, spec);

      // turn the content into an int so we can compare it to 0
      if (fld != null) {
      	int val = 0;
      	try {
          val = Integer.parseInt(fld.getContent());
      	}
      	catch(java.lang.NumberFormatException e) {
      	  // non-numeric content counts as zero
      	}

  	    // return the fixnum for the failing field
  	    if (val != 0) {
  	      return(i);
  	    }
      }
    }
    return(0);
  }

  // vendor records must have zero numbers for these fields to be able to
  // delete it from the system
  public boolean canDelete(List errmsg) {
  	// Only the first non-zero field is reported, so errmsg gets at most one message per call.
  	int fixnum = checkFields();

    if (fixnum == 0) {

  	  // return true when all fields are zero
  	  return(true);
    }

    // a field is not zero, so add a message naming it
    errmsg.add(
	  milstring.getInstance().format("%0 field is not zero",
	      fixflds.getName(String.valueOf(fixnum))));

    return(false);
  }

  private boolean canDeleteVendor() {
    // check number fields and return number with not zero, 0 for success
  	int fixfld = checkFields();

    if (fixfld == 0) {

  	  // return true when all fields are zero
  	  return(true);
    }
    return(false);
  }
  
  /**
   * Deletion goes through only when every checked field is zero. Otherwise the call returns an
   * ERROR status and nothing is deleted.
   */
  public synchronized RecordStatus delete() {
    boolean bCanDelete = canDeleteVendor();

    // can delete when all fields are zero
    if(bCanDelete) {
      return super.delete();
    }
    // otherwise return an error status naming the non-zero field
    
    int fixnum = checkFields();
    // checkFields is run again here to name the field. This relies on the record not changing in
    // between, which the synchronized method helps with.
    String message = milstring
                        .getInstance()
                        .format("%0 field is not zero",
                        fixflds.getName(String.valueOf(fixnum)));

    return RecordStatus.createStatus(RecordStatus.ERROR, message);
  }

  public String getRecordName() {
    // Without the iiirecord option, the trimmed code is the name. With the option, or when there
    // is no code, the superclass name is used.
    if(! IS_IIIRECORD){
      String code = getCode();
      if(code != null) {
        return code.trim();
      }
    }
    return super.getRecordName();
  }
  
  public String getTitle() {
    if(RecordType.isStandard(RecordType.VENDOR)) {
      return super.getTitle();
    }
    // Example: description "Books" and code "bk1" give the display name, then "Books (bk1)". With
    // neither, only the display name and a trailing space remain.
    if(RecordUtils.recordExists(this)) {
      StringBuffer buf = new StringBuffer();
      buf.append(RecordType.VENDOR.getDisplay()).append(' ');
      String sCode = getCode();
      String sDesc = getDescription();
      boolean hasCode = (sCode != null && sCode.length() > 0);
      boolean hasDesc = (sDesc != null && sDesc.length() > 0);
      if(hasDesc) {
        buf.append(sDesc);
        if(hasCode) {
          buf.append(' ');
        }
      }
      if(hasCode) {
        buf.append('(').append(sCode).append(')');
      }
      return buf.toString();
    }
    if(RecordUtils.isNewRecord(this)) {
      return milstring
        .getInstance()
        .format("New %0",
            RecordType.VENDOR.getDisplay());
    }
    // A single space, not an empty string, for a record that neither exists nor is new.
    return " ";
  }
}
