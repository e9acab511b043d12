/*
 * Centralizes the acquisitions finance calculations on an order record document: the discount
 * percent read from a vendor or fund record, the value added from ValueAddedData, and the
 * resulting eprice. A static initializer reads settings once to pick the discount field, the
 * finance field list, the default overspent percent and up to seven sub fund codes, and the
 * methods read that shared state. The changeEprice routines derive discount and value added from a
 * list price, then write fix field 10, the $4 variable field and the $x foreign currency field
 * between coalesceEdits and endCurrentEdit, optionally showing a warning dialog. getEprice reads
 * those same fields back into an EpriceUnit.
 */
package com.taltalix.acq.util;

import com.taltalix.EOFactory;
import com.taltalix.acq.EpriceUnit;
import com.taltalix.amountdata;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.core.PopModel;
import com.taltalix.currency;
import com.taltalix.fixcodes;
import com.taltalix.forcurinfo;
import com.taltalix.milmsgbox;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;
import com.taltalix.record.OrderRecord;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/******************************************************************************
* FinanceUtil
*
* a centralized Util class for all finance-related functionalities
******************************************************************************/

public class FinanceUtil
{
  // The number of subfunds supported
  private static final int MAX_SUBFUND_NUM = 7;

  // values of the "discount_type" setting
  private static final String VENDOR_DISCOUNT = "v";
  private static final String FUND_DISCOUNT = "f";

  // Variable Type for Acquisitions Specific Finance Fields
  public static final char LIST_PRICE_TAG = 'l',
                           DISCOUNT_TAG = 'd', 
                           VALUE_ADDED_TAG = 'v', 
                           FOREIGN_VALUE_TAG = 'f';

  // Discount Field
  private static FieldSpec.Fix m_DiscountField;

  /**
   * Specs of the fields that take part in finance calculations; the list's contains method is
   * overridden in the static initializer so lookups go by fix field number or FixField.matches
   * rather than object identity.
   */
  private static ArrayList m_FinancialFields;
    
  /**
   * Fallback overspent fraction used by getOverspentPercent when a fund gives no warning percent
   * of its own.
   */
  private static double m_DefaultPercent;

  // Sub Fund 
  private static FieldSpec.Fix m_SubFundField;
  /**
   * Sub fund code characters by position: index 0 holds the first character of the first code in
   * the sub fund field's code list, and slots with no code keep the char default of zero.
   */
  private static char[] SUBFUND_CODES = new char[MAX_SUBFUND_NUM];

  static
  {
    // determine discount type
    String sDiscount = EOFactory.getEOString("discount_type", " ");
    int over_spent_percent = EOFactory.getEOInt("over_spent_percent", 0);
    // Converts the whole percent setting to a fraction, e.g. 25 becomes 0.25.
    m_DefaultPercent = new Double(String.valueOf(over_spent_percent)).doubleValue() * 0.01;
    if(sDiscount == null)
      m_DiscountField = null;
    else
    {
      // Only "v" and "f" pick a discount field, fix 22 or fix 12; any other value leaves
      // m_DiscountField null, which makes every deriveDiscount call return zero money.
      if(sDiscount.equals(VENDOR_DISCOUNT))
        m_DiscountField = FieldSpecFactory.getFix("22");
      else if(sDiscount.equals(FUND_DISCOUNT))
        m_DiscountField = FieldSpecFactory.getFix("12");
    }

    m_FinancialFields = new ArrayList()
    {
      // FixField arguments match through FixField.matches against each stored spec, FieldSpec.Fix
      // arguments match by equal fix number so a fresh spec from FieldSpecFactory is found, and
      // anything else falls back to ArrayList's equals-based check.
      public boolean contains(Object o)
      {
        if(o == null)
          return false;

        if(o instanceof FixField)
        {
          Iterator iter = iterator();
          while(iter.hasNext())
          {
            FieldSpec spec = (FieldSpec)iter.next();
            if(((FixField)o).matches(spec))
              return true;
          }
        }
        else if(o instanceof FieldSpec.Fix)
        {
          Iterator iter = iterator();
          while(iter.hasNext())
          {
            FieldSpec spec = (FieldSpec)iter.next();
            if(spec instanceof FieldSpec.Fix)
            {
              if(((FieldSpec.Fix)spec).getFixnum() ==
                 ((FieldSpec.Fix)o).getFixnum())
                return true;
            }
          }
        } 
        else
          return super.contains(o);

        return false;
      }
    };

    if(m_DiscountField != null)
      m_FinancialFields.add(m_DiscountField);

    // With value added on, the two fields ValueAddedData keys on (22 and 11) and the eprice field
    // 10 also count as finance fields for isFinanceField.
    if(ValueAddedData.hasValueAdded())
    {
      m_FinancialFields.add(FieldSpecFactory.getSpec("22"));
      m_FinancialFields.add(FieldSpecFactory.getSpec("11"));
      m_FinancialFields.add(FieldSpecFactory.getSpec("10"));
    }

    // Sub Funds
    String sFixfld = EOFactory.getFixfldForSubfundTag();
    if(sFixfld == null)
      m_SubFundField = null;

    m_SubFundField = FieldSpecFactory.getFix(sFixfld);
    System.out.println("Subfundfield is "+m_SubFundField);

    // A null code model clears the sub fund field, which makes the sub fund routines fall back to
    // number 1 or an empty string.
    PopModel Codes = fixcodes.getInstance().getModel(m_SubFundField);
    System.out.println("Codes are "+Codes);
    if(Codes == null)
      m_SubFundField = null;
    else
    {
      // At most seven codes are kept; extra codes are ignored, and null or empty codes leave their
      // slot unset so positions stay aligned with the model's order.
      int max_cnt = Math.min(MAX_SUBFUND_NUM,Codes.size());
      for(int i=0;i < max_cnt;i++)
      {
        PopModel.Entry entry = Codes.getEntry(i);
        if(entry != null)
        {
          String sCode = entry.getCode();
          if(sCode != null)
          {
            if(sCode.length() > 0)
              SUBFUND_CODES[i] = sCode.charAt(0);
          }
        }
      }//for(int i...)
    }
  }

  private FinanceUtil() {}

  /**
   * Derive discount amount for an order document.
   */
  public static com.taltalix.connect.money deriveDiscount(AbstractRecordDocument orderDoc, 
                                                     com.taltalix.connect.money listPrice)
  {
    // Returns zero money when no discount type is configured or an argument is null.
    if (m_DiscountField == null || orderDoc == null || listPrice == null)
      return new com.taltalix.connect.money(0L);

    FixField field = FieldUtils.getFixField(orderDoc, m_DiscountField);

    return deriveDiscountAux(field, listPrice);
  }

  /**
   * Retrieve discount amount for a single fixed size field.
   */
  public static com.taltalix.connect.money deriveDiscount(FixField field, com.taltalix.connect.money listPrice)
  {
    // Besides the null checks, the field must match the configured discount field, so any other
    // fix field yields zero.
    if (m_DiscountField == null || 
        field == null || 
        listPrice == null ||
        !field.matches(m_DiscountField))
      return new com.taltalix.connect.money(0L);

    return deriveDiscountAux(field, listPrice);
  }

  private static com.taltalix.connect.money deriveDiscountAux(FixField field,com.taltalix.connect.money listPrice)
  {
    double fPercentDiscount = 0;
    
    // Branches on the field's own number: for 22 the content is a vendor record key, for 12 a fund
    // record key; record discounts are whole percents, so 15 becomes 0.15.
    if (field.getFixnumStr().equals("22"))
    {
      double fDiscount = 0;

      // get vendor record for this order document and retrieve vendor discount
      com.taltalix.vendorrec vrec = new com.taltalix.vendorrec(field.getContent());
      fDiscount = vrec.getDiscount();
      fPercentDiscount = fDiscount / 100;
    }
    else if (field.getFixnumStr().equals("12"))
    {
      double fDiscount = 0;
      // For a multi-valued fund field the funds are tried in order and the first with a positive
      // discount wins; funds with zero or negative discount are skipped.
      if (FieldUtils.containsMulti(field))
      {
        MultiField multiFld = FieldUtils.getMultiField(field);
        if (multiFld != null)
        {
          int cnt = multiFld.getCodeCount();
          for (int i = 0; i < cnt; i++)
          {
            // get fund record for this order document and retrieve fund discount
            String sFund = multiFld.getCode(i);
            if (sFund != null)
            {
              com.taltalix.fundrec frec = new com.taltalix.fundrec(sFund);
              fDiscount = frec.getDiscount();
              if (fDiscount > 0)
              {
                fPercentDiscount = fDiscount / 100;
                break;
              }
            }
          }
        }
      }
      else
      {
        // get fund record for this order document and retrieve fund discount
        com.taltalix.fundrec frec = new com.taltalix.fundrec(field.getContent());
        fDiscount = frec.getDiscount();
        fPercentDiscount = fDiscount / 100;
      }
    }

    // A zero fraction, including a record with no discount, returns zero money at once.
    if (fPercentDiscount == 0)
      return new com.taltalix.connect.money(0L);

    // compute discount amount
    com.taltalix.connect.money discount = new com.taltalix.connect.money(listPrice);
    // Example: list price 40.00 with a 15 percent discount gives 40.00 times 0.15, a discount of
    // 6.00.
    discount.multiply(fPercentDiscount);

    return discount;
  }

  public static com.taltalix.connect.money deriveValueAdded(AbstractRecordDocument orderDoc, com.taltalix.connect.money listPrice)
  {
    return ValueAddedData.getValueAdded(orderDoc, listPrice);
  }

  public static boolean isFinanceField(FixField fixfield)
  {
    if(fixfield == null)
      return false;

    return m_FinancialFields.contains(fixfield);
  }

  public static boolean isFinanceField(String sFixnum)
  {
    if(sFixnum == null || sFixnum.length() < 1)
      return false;

    // The number is turned into a FieldSpec.Fix so the contains override compares fix numbers.
    return m_FinancialFields.contains(FieldSpecFactory.getFix(sFixnum));
  }

  /**
   * Update discount and value added (if necessary) based on the content of
   * a triggering financial field
   */
  public static void updateFinanceFields(Component parent, 
                                         FixField triggerField, 
                                         String sNewContent, 
                                         String sOldContent)
  {
    // The new content is written before recalculating so the discount and value added derivation
    // sees it.
    FieldUtils.setContent(triggerField, sNewContent);

    updateFinanceFields(parent, (AbstractRecordDocument)triggerField.getRecordDocument());
  }

  /**
   * Update discount and value added (if necessary) fields for an orderDoc
   */
  public static void updateFinanceFields(Component parent, AbstractRecordDocument orderDoc)
  {
    // The amounts stored in the EpriceUnit are compared with freshly derived ones; the document is
    // rewritten only when the discount or the value added differs.
    EpriceUnit eprice = getEprice(orderDoc);
    money DiscountAmount = deriveDiscount(orderDoc, eprice.getListPriceAmount());
    money ValueAdded = deriveValueAdded(orderDoc, eprice.getListPriceAmount());

    // if has new values ..
    if (DiscountAmount.valueOf() != eprice.getDiscountAmount().valueOf() ||
        ValueAdded.valueOf() != eprice.getValueAddedAmount().valueOf())
    {
      //update price
      money ForeignListPrice = eprice.getForeignListPriceAmount();
      // A missing or zero foreign list price falls back to the local list price; the null currency
      // makes changeEpriceAuxForeign read the currency from $x, and a local currency sends it on
      // to the local path.
      if(ForeignListPrice == null || ForeignListPrice.valueOf() == 0)
        ForeignListPrice = eprice.getListPriceAmount();
      changeEpriceAuxForeign(parent, orderDoc, ForeignListPrice, null, true);
    }
  }

  /**
   * Change the eprice value for an order document from a foreign amount.
   * The 10 field and the order document's $x variable field are updated;
   * if bModifyPrice is true, discount and value added are applied and
   * the 4 field is updated as well.
   */
  public static void changeEpriceWithForeignAmount(Component parent, 
                                                   AbstractRecordDocument orderDoc, 
                                                   money newValue, 
                                                   currency newCurrency, 
                                                   boolean bModifyPrice)
  {
    if (orderDoc == null || newValue == null)
      return;

    changeEpriceAuxForeign(parent, orderDoc, newValue, newCurrency, bModifyPrice);
  }

  public static void changeEpriceWithLocalAmount(Component parent, 
                                                   AbstractRecordDocument orderDoc, 
                                                   money newValue, 
                                                   money oldValue)
  {
    // Nothing is written when the local value is unchanged; the call below always passes true for
    // price modification.
    if (newValue.valueOf() == oldValue.valueOf())
      return;

    changeEpriceAuxLocal(parent, orderDoc, newValue, null, true);
  }

  public static void changeEpriceAuxForeign(Component parent, 
                                            AbstractRecordDocument orderDoc, 
                                            money ForeignValue, 
                                            currency Currency, 
                                            boolean bModifyPrice)
  {
    if(ForeignValue == null)
      return;

    // Without an explicit currency, the currency named in the $x field is used; with no $x field a
    // default currency object is built, and the isLocal check below picks the path.
    if(Currency == null)
    {
      VarField xfld = FieldUtils.getVarField(orderDoc, FieldSpecFactory.getVar('x'));
      if(xfld != null)
      {
        String forcurCode = forcurinfo.getCodeFromForCurVarFld(xfld.getContent());
        Currency = forcurinfo.getInstance().getCurrency(forcurCode);
      }
      else
        Currency = new currency();
    }
    
    // Local currencies go to changeEpriceAuxLocal with the same arguments, so the conversions
    // below run only for a foreign currency.
    if(Currency.isLocal())
    {
      changeEpriceAuxLocal(parent,orderDoc,ForeignValue,Currency,bModifyPrice);
      return;
    }

    // get originial values
    money FValue = new money(ForeignValue);
    // LocalValue starts as the converted foreign value and becomes the field 10 content; FValue
    // starts as the foreign value and becomes the $x amount.
    money LocalValue = new amountdata(Currency,FValue).getLocalAmount();

    // All field writes below happen between coalesceEdits and endCurrentEdit; new writes belong
    // before the endCurrentEdit call.
    orderDoc.coalesceEdits();
    
    // if price modification is enabled
    if (bModifyPrice)
    {
      money ListPrice = new amountdata(Currency,ForeignValue).getLocalAmount();
      // get new and original discounts/value added
      money DiscountAmount = deriveDiscount(orderDoc, FValue);
      money ValueAdded = deriveValueAdded(orderDoc, FValue);

      // calculate foreign amount (10 = list price + added value - discount)
      FValue.add(ValueAdded);
      FValue.subtract(DiscountAmount);

      // Convert discount and added value to local price
      amountdata amount = new amountdata(Currency,DiscountAmount);
      DiscountAmount = amount.getLocalAmount();

      amount = new amountdata(Currency,ValueAdded);
      ValueAdded = amount.getLocalAmount();

      // calculate local price (10 = list price + added value - discount)
      LocalValue.add(ValueAdded);
      LocalValue.subtract(DiscountAmount);

      // update 4 field
      update4Fld(orderDoc, ListPrice, ForeignValue, DiscountAmount, ValueAdded);  
  
      // $4 gets the local list price, the original foreign value and the local discount and value
      // added; the dialog appears only with a parent component and only when one of the two
      // amounts is non-zero.
      if (parent != null)
        reportEpriceChanges(parent, ListPrice, LocalValue, DiscountAmount, ValueAdded);
    }
    
    // update 10 field
    FixField epricefld = FieldUtils.getFixField(orderDoc, FieldSpecFactory.getFix("10"));
    // Field 10 receives the local eprice; without price modification this is the plain converted
    // foreign value.
    FieldUtils.setData(epricefld, LocalValue);

    // update $x field
    updateXField(orderDoc, FValue, Currency);
  
    orderDoc.endCurrentEdit();
  }
  
  public static void changeEpriceAuxLocal(Component parent, 
                                          AbstractRecordDocument orderDoc, 
                                          money LocalValue, 
                                          currency Currency, 
                                          boolean bModifyPrice)
  {
    if(LocalValue == null)
      return;

    if(Currency == null)
    {
      VarField xfld = FieldUtils.getVarField(orderDoc, FieldSpecFactory.getVar('x'));
      if(xfld != null)
      {
        String forcurCode = forcurinfo.getCodeFromForCurVarFld(xfld.getContent());
        Currency = forcurinfo.getInstance().getCurrency(forcurCode);
      }
      else
        Currency = new currency();
    }
    // ePrice starts as the given local value and becomes the field 10 content once value added is
    // added and discount subtracted.
    money ePrice = new money(LocalValue);

    orderDoc.coalesceEdits();
    // if price modification is enabled
    if (bModifyPrice)
    {
      // The local list price is converted back to the currency's foreign amount for the f subfield
      // of $4.
      amountdata amount = new amountdata(Currency,null);
      amount.setLocalAmount(LocalValue);
      money ForeignValue = amount.getForeignAmount();
       
      // get new and original discounts/value added
      money DiscountAmount = deriveDiscount(orderDoc, LocalValue);
      money ValueAdded = deriveValueAdded(orderDoc, LocalValue);

      // calculate local amount (10 = list price + added value - discount)
      ePrice.add(ValueAdded);
      ePrice.subtract(DiscountAmount);

      // update 4 field
      if(!Currency.isLocal())
        update4Fld(orderDoc, LocalValue, ForeignValue, DiscountAmount, ValueAdded);
      else
        update4Fld(orderDoc, LocalValue, null,  DiscountAmount, ValueAdded);

      if (parent != null)
        reportEpriceChanges(parent, LocalValue, ePrice, DiscountAmount, ValueAdded);
    }

    // update 10 field
    FixField epricefld = FieldUtils.getFixField(orderDoc, FieldSpecFactory.getFix("10"));
    // After field 10 is written, a local currency makes updateXField remove $x, since that method
    // drops $x for local currencies.
    FieldUtils.setData(epricefld, ePrice);

    // update $x field
    if(Currency.isLocal())
      updateXField(orderDoc, ePrice, Currency);
    else
    {
      // For a foreign currency the adjusted local eprice is converted back to foreign before it
      // goes into $x.
      amountdata amount = new amountdata(Currency,null);
      amount.setLocalAmount(ePrice);
      money ForeignPrice = amount.getForeignAmount();
      updateXField(orderDoc, ForeignPrice, Currency);
    }
  
    orderDoc.endCurrentEdit();
  }

  private static void reportEpriceChanges(Component parent, 
                                          money origLocalValue, 
                                          money LocalValue, 
                                          money DiscountAmount, 
                                          money valueAddedAmount)
  {
    // if both the discount and value added amounts are zero, there is
    // nothing to report:
    if (DiscountAmount.valueOf() == 0 && valueAddedAmount.valueOf() == 0)
      return;

    // Each line fills milstring's %0 placeholder; the discount and value added lines appear only
    // when non-zero, and the box is a warning dialog shown over parent.
    milstring string = milstring.getInstance();
    milmsgbox msg = new milmsgbox(string.getString("List price changes"),
                                  milmsgbox.WARNING_DIALOG);

    msg.addMessage(string.format("List Price = %0", origLocalValue.toString()));
    if(DiscountAmount.valueOf() != 0)
      msg.addMessage(string.format("Discount Amount = %0", DiscountAmount.toString()));
    if(valueAddedAmount.valueOf() != 0)
      msg.addMessage(string.format("Value Added Amount = %0",
                                    valueAddedAmount.toString()));
    msg.addMessage(string.format("New EPrice = %0", LocalValue.toString()));

    msg.showDialog(parent);
  }

  private static void updateXField(RecordDocument doc, 
                                   money eprice, 
                                   currency newCurrency)
  {
    VarField xfld = FieldUtils.getVarField(doc, FieldSpecFactory.getVar('x'));
    // $x is dropped for a null or local currency and for a null or zero price, so it exists only
    // for a non-zero foreign eprice.
    if( newCurrency == null || 
        newCurrency.isLocal() || 
        eprice == null || 
        eprice.valueOf() == 0 )
    {
      // remove the $x field if it exists
      if( xfld != null )
      {
        FieldUtils.removeField(xfld);
      }
    }
    else
    {
      // The amount is written without currency symbol, in the currency's money format, and joined
      // with the currency code by forcurinfo.createForCurVarFld; the field is inserted first when
      // absent.
      money foreignPrice = new money(eprice);
      foreignPrice.setOutputSymbol(false);
      if( xfld == null )
      {
        xfld = FieldUtils.insertField(doc,FieldSpecFactory.getVar('x'));
      }
      FieldUtils.setContent(xfld,forcurinfo.createForCurVarFld
                              (newCurrency.getCode(),
                               foreignPrice.toForcurFldAmtString(newCurrency.getMoneyFmt())));
    }
  }

  private static void update4Fld(RecordDocument doc, 
                                 money listPrice, 
                                 money foreignAmount, 
                                 money discount,
                                 money valueAdded)
  {
    VarField fld = FieldUtils.getVarField(doc, FieldSpecFactory.getVar('4'));

    // $4 is removed when there is no list price or when discount and value added are both zero.
    if (listPrice == null || 
        (discount == null && valueAdded == null) || 
        (discount.valueOf() == 0 && valueAdded.valueOf() == 0) )
    {
      // remove the 4 field if it exists
      if (fld != null)
      {
        FieldUtils.removeField(fld);
      }
    }
    else
    {
      // insert field if not exists
      if (fld == null)
      {
        fld = FieldUtils.insertField(doc, FieldSpecFactory.getVar('4'));
      }

      // set field contents
      FieldUtils.setSubfield(fld, LIST_PRICE_TAG, listPrice.toUnformattedString());
      FieldUtils.setSubfield(fld, DISCOUNT_TAG, discount.toUnformattedString());
      FieldUtils.setSubfield(fld, VALUE_ADDED_TAG, valueAdded.toUnformattedString());

      // The f subfield is kept only for a foreign amount; with a null one any existing f subfield
      // is removed so no stale foreign value remains.
      if(foreignAmount == null)
      {
        Subfield sub = FieldUtils.getSubfield(fld, FOREIGN_VALUE_TAG);
        if(sub != null)
          FieldUtils.removeSubfield(sub);
      }
      else
        FieldUtils.setSubfield(fld, FOREIGN_VALUE_TAG, foreignAmount.toUnformattedString());
    }
  }

  /**
   * Derive and return an eprice unit from an order document.
   */
  public static EpriceUnit getEprice(RecordDocument orderDoc)
  {
    FixField epricefld = null;
    VarField ForcurFld = null;

    // When $4 exists only it is passed to EpriceUnit, with the 10 and $x fields left null;
    // otherwise the unit is built from 10 and $x.
    VarField fld = FieldUtils.getVarField(orderDoc, FieldSpecFactory.getVar('4'));

    if(fld == null)
    {
      epricefld = FieldUtils.getFixField(orderDoc, FieldSpecFactory.getFix("10"));
      ForcurFld = FieldUtils.getVarField(orderDoc,FieldSpecFactory.getVar('x'));
    }

    return new EpriceUnit(fld, ForcurFld, epricefld);
  }

  public static EpriceUnit getEprice(OrderRecord orec)
  {
    // A null record yields an empty EpriceUnit.
    if (orec == null)
      return new EpriceUnit();

    return getEprice(orec.getDocument());
  }

  /**
   * Return the overspent percentage, or an empty string if the percentage
   * can not be determined.
   */
  public static String getOverspentPercent(String sFund)
  {
    // The "multi" marker names no single fund to check, so it returns an empty string.
    if(sFund.equals("multi"))
      return "";

    Hashtable ht = milpayprotocol.getInstance().getAmountsForOneFund(sFund);

    String sStatus = (String)ht.get("status");
    // Any status other than "ok" from the fund amounts lookup returns an empty string.
    if(!sStatus.equals("ok"))
      return "";

    // The fund's warning percent is a whole percent; when both it and the default are zero the
    // check is off.
    double realPercent = new Double((String)ht.get("warningpercent")).doubleValue() * 0.01;
    if(realPercent == 0.0 && m_DefaultPercent == 0.0)
      return "";

    double totalSpent = new Double((String)ht.get("expenditure")).doubleValue() +
                        new Double((String)ht.get("encumberence")).doubleValue();

    double approp = new Double((String)ht.get("appropriation")).doubleValue();

    if(realPercent == 0.0)
        realPercent = m_DefaultPercent;

    // Example: warning percent 0, default 0.5, appropriation 1000, expenditure 450 and encumbrance
    // 100 give 550 >= 500, so the result is "50.0%".
    if(totalSpent >=  realPercent * approp)
    {
      String sOverSpent = String.valueOf(realPercent * 100) + "%";

      return sOverSpent;
    }
    else
      return "";
  }

  // Sub Fund routines

  public static int getSubFundNum(OrderRecord Orec)
  {
    // Sub fund numbers are 1-based positions in SUBFUND_CODES; 1 is returned when the record or
    // the sub fund field is missing.
    int nNum = 1; // current code
    if(Orec == null)
      return nNum;
    if(m_SubFundField == null)
      return nNum;

    FixField field = FieldUtils.getFixField(Orec,m_SubFundField);

    nNum = getSubFundNum(field.getContent());
    
    return nNum;
  }

  public static int getSubFundNum(String sSubFund)
  {
    int nNum = 1; // current code
    if(sSubFund == null || sSubFund.length() <= 0)
      return nNum;
    
    if(m_SubFundField == null)
      return nNum;

    // Only the first character is compared. Example: with codes a, b, c, the string "b" gives 2;
    // an unknown character leaves the result at 1.
    for(int i=0;i < MAX_SUBFUND_NUM;i++)
    {
      if(sSubFund.charAt(0) == SUBFUND_CODES[i])
      {
        nNum = i + 1;
        break;
      }
    }
    return nNum;
  }

  public static String getSubFundFromNum(int nNum)
  {
    // Inverse of getSubFundNum: 1 to 7 map to the stored code character; anything else, or no sub
    // fund field, gives an empty string.
    if(nNum < 1 || nNum > MAX_SUBFUND_NUM)
      return "";

    if(m_SubFundField == null)
      return "";

    return String.valueOf(SUBFUND_CODES[nNum-1]);
  }
}
