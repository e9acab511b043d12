/*
 * Wraps an invoice record, reading and writing its data through lettered variable fields and
 * numbered fixed fields. Lookups of variable fields return an empty string when the field is
 * absent. The save helpers insert a field from its factory spec when it is missing, then set its
 * content or the first occurrence of one subfield. Line items are 'l' fields: makeNewLine adds
 * them one at a time, and getLineItems returns them all together. Dates, status and the paid-date
 * flag live in fixed fields 128 to 131.
 */
package com.taltalix.record;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldContainerField;
import com.taltalix.text.VarField;

import java.util.Calendar;
import java.util.List;

public class InvoiceRecord extends WorkRec.Parent {

  /**
   * NEW is also what getInvStatus reports for a record that has not been saved, whatever field 130
   * holds.
   */
  public static final char NEW = 'n';
  public static final char SUSPENDED = 's';
  public static final char COMPLETE = 'f';
  public static final char POST1 = '1';
  public static final char POST2 = '2';
  public static final char POST3 = '3';
  public static final char POST4 = '4';
  public static final char POST5 = '5';
  public static final char POST6 = '6';
  public static final char POSTED = 'd';
  /**
   * TAX_TYPE_EO is a field tag, while most of the constants below are subfield codes. Letters
   * repeat, for example TAX_TYPE_SUBFLD and TOTAL_TAX_SUBFLD are both 't', so each code has
   * meaning only inside the field it addresses.
   */
  public static final char TAX_TYPE_EO = 'g';
  public static final char INITIALS = 'i';
  public static final char INV_NUMBER = 'n';
  public static final char VENDOR_SUBFIELD = 'a';
  public static final char VADDR_SUBFIELD = 'b';
  public static final char VEND_VOUCH_SUBFIELD = 'c';
  public static final char VEND_LTOTAL_SUBFIELD = 'd';
  public static final char VEND_INDEX_SUBFIELD = 'y';
  public static final char USETAX_TYPE_SUBFLD = 't';
  public static final char USETAX_RATE_SUBFLD = 'r';
  public static final char USETAX_OTHERCHARGE_SUBFLD = 'u';
  public static final char USETAX_FUND = 'f';
  public static final char FORCUR_RATE_SUBFLD = 'r';
  public static final char FORCUR_CODE_SUBFLD = 'c';
  public static final char FORCUR_FORMAT_SUBFLD = 'f';
  public static final char TAX_DEDICATED_FUND_SUBFLD = 'f';
  public static final char TAX_TYPE_SUBFLD = 't';
  public static final char TOTAL_TAX_SUBFLD = 't';
  public static final char TOTAL_DISCOUNT_SUBFLD = 'd';
  public static final char TOTAL_SHIPPING_SUBFLD = 's';
  public static final char GRAND_TOTAL = 'g';
  public static final char SUBTOTAL_SUBFLD = 'n';

  public InvoiceRecord(Object creator, RecordID id) {
    super(creator, id);
  }

  private VarField getField(char tag) {
    return FieldUtils.getVarField(this, tag);
  }

  /**
   * Returns "" both when the container is null and when occurrence nOccur of subfield cTag is
   * missing, so callers cannot tell the two cases apart.
   */
  private static String getContent(VarField subflds, char cTag, int nOccur) {
    if (subflds == null) {
      return "";
    }
    Subfield subfld = FieldUtils.getSubfield(subflds, cTag, nOccur);
    if (subfld == null) {
      return "";
    }
    return subfld.getContent();
  }

  private String getContent(char tag) {
    VarField field = FieldUtils.getVarField(this, tag);
    if (field == null) {
      return "";
    }
    return field.getContent();
  }

  /**
   * Because an existing field is reused, calling this twice with the same tag replaces the first
   * content instead of adding a second field.
   */
  private void saveCode(char cFldTag, String sContent) {
    VarField fldcontainer = getField(cFldTag);
    if (fldcontainer == null) {
    	fldcontainer = FieldUtils.insertField(this,
    			FieldSpecFactory.getVar(cFldTag));

    }
    FieldUtils.setContent(fldcontainer, sContent);
  }

  /**
   * The field found or inserted is cast to SubfieldContainerField. Index 0 writes the first
   * occurrence of cSubFldTag.
   */
  private void saveCode(char cFldTag, char cSubFldTag, String sContent) {
    SubfieldContainerField fldcontainer = (SubfieldContainerField) FieldUtils.getVarField(this, cFldTag);
    if (fldcontainer == null) {
    	fldcontainer = (SubfieldContainerField)FieldUtils.insertField(this,
    			FieldSpecFactory.getVar(cFldTag));

    }
    fldcontainer.setSubfield(cSubFldTag, 0, sContent);
  }

  /**
   * Each call inserts another 'l' field even when some already exist.
   */
  public SubfieldContainerField makeNewLine() {
    return (SubfieldContainerField) FieldUtils.insertField(this,
             FieldSpecFactory.getVar('l'));
  }

  public String getInvoiceNumber() {
    return getContent(INV_NUMBER);
  }

  public void setInvoiceNumber(String sNumber) {
    saveCode(INV_NUMBER, sNumber);
  }

  public String getInitials() {
    return getContent(INITIALS);
  }

  public void setInitials(String sInitials) {
    saveCode(INITIALS, sInitials);
  }

  // getlineitems returns the list of l fields
  public List getLineItems() {
    return FieldUtils.getVarFields(this,
             FieldSpecFactory.getVar('l'));
  }

  /**
   * Fixed field 128 is read through getData, and the result is cast to Calendar.
   */
  public Calendar getInvoiceDate() {
    FixField iDate = FieldUtils.getFixField(this,
                FieldSpecFactory.getFix("128"));
    return (Calendar) FieldUtils.getData(iDate);
  }

  public void setInvoiceDate(Calendar Date) {
    FixField iDate = FieldUtils.getFixField(this,
                FieldSpecFactory.getFix("128"));
    FieldUtils.setData(iDate, Date);
  }

  public Calendar getPaidDate() {
    FixField paDate = FieldUtils.getFixField(this,
                FieldSpecFactory.getFix("129"));
    return (Calendar) FieldUtils.getData(paDate);
  }

  public void setPaidDate(Calendar Date) {
    FixField paDate = FieldUtils.getFixField(this,
                FieldSpecFactory.getFix("129"));
    FieldUtils.setData(paDate, Date);
  }

  public char getInvStatus() {
  	// a record that has not been saved yet is reported as NEW
  	if (RecordUtils.isNewRecord(this))
  		return NEW;
  	 FixField status = FieldUtils.getFixField(this,
                         FieldSpecFactory.getFix("130"));
  	 // For a saved record only the first character of field 130 counts. Null or empty content
  	 // yields a blank ' ' rather than a status constant.
  	 String value = status.getContent();
  	 if ((value != null) && (value.length() > 0))
  	 	return value.charAt(0);
     return ' ';
  }

  public void setInvStatus(char Status) {
    FixField status = FieldUtils.getFixField(this,
                FieldSpecFactory.getFix("130"));
    FieldUtils.setContent(status, "" + Status);
  }

  /**
   * Only content that is exactly "1" yields true. For example "0", "" and "10" all give false,
   * matching the "1" or "0" that setPaidDateAsRDate writes.
   */
  public boolean usePaidDateAsRDate() {
    FixField pdate = FieldUtils.getFixField(this,
                FieldSpecFactory.getFix("131"));
    String s = pdate.getContent();
    if (s != null && s.length() >= 1) {
      if (s.equals("1")) {
  		return true;
    	}
  	}
  	return false;
  }

  /**
   * Set whether or not to use the paid date as the received date.
   */
  public void setPaidDateAsRDate(boolean bDate) {
    FixField pdate = FieldUtils.getFixField(this,
                FieldSpecFactory.getFix("131"));
    if (bDate) {
      FieldUtils.setContent(pdate, "1");
    }
    else {
      FieldUtils.setContent(pdate, "0");
    }
  }

  /**
   * The tax type always goes into subfield 't' of field 'g'. An empty sDedicatedFund skips the
   * write, so any fund already stored in subfield 'f' stays unchanged.
   */
  public void setTaxType(String sTaxType, String sDedicatedFund) {
    saveCode(TAX_TYPE_EO, TAX_TYPE_SUBFLD, sTaxType);
    if (sDedicatedFund.length() > 0) {
      saveCode(TAX_TYPE_EO, TAX_DEDICATED_FUND_SUBFLD, sDedicatedFund);
    }
  }

}
