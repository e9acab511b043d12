package com.taltalix.acq;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;

/**
 * 
 * A class for parsing, encapsulating and operating over a subfielded 
 * epricefield
 * 
 */
public class EpriceUnit {

    /**
     * define tag for list price subfield in eprice field
     */
    public static final char LIST_PRICE_TAG = 'l';
  
    /**
     * define tag for discount price subfield 
     */
    public static final char DISCOUNT_TAG = 'd';
  
    /**
     * define tag for value added price subfield 
     */
    public static final char VALUE_ADDED_TAG = 'v';
    
    /**
     * Define tag for foreign value subfield in eprice field
     */
    public static final char FOREIGN_VALUE_TAG = 'f';

    
    private money m_ListPrice;

    private money m_Foreign;

    private money m_Discount;

    private money m_ValueAdded;

    private money m_Eprice;


    /**
     * All five amounts start at zero, and clone() depends on that.
     */
    public EpriceUnit() 
    {
        m_ListPrice = new money();
        m_ValueAdded = new money();
        m_Discount = new money();
        m_Foreign = new money();
        m_Eprice = new money();
    }

    /**
     * A null argument becomes a zero amount. When Eprice is null it is derived from the other
     * parts; for example, list 100, discount 15 and value added 5 give 90.
     */
    public EpriceUnit(money ListPrice, money Eprice, money ValueAdded,
            money Discount, money Foreign) 
    {
        
        if (ListPrice != null)
        {
            m_ListPrice = new money(ListPrice);
        } else
        {
            m_ListPrice = new money();
        }

        if (ValueAdded != null)
        {
            m_ValueAdded = new money(ValueAdded);
        } else
        {
            m_ValueAdded = new money();
        }

        if (Discount != null)
        {
            m_Discount = new money(Discount);
        } else
        {
            m_Discount = new money();
        }

        if (Foreign != null)
        {
            m_Foreign = new money(Foreign);
        } else
        {
            m_Foreign = new money();
        }

        if (Eprice != null)
        {
            m_Eprice = new money(Eprice);
        } else
        {
            m_Eprice = new money(m_ListPrice);
            // set eprice to list price minus discounted plus value added
            m_Eprice.subtract(m_Discount);
            m_Eprice.add(m_ValueAdded);
        }
    }
    
    /**
     * create a EpriceUnit object initialized from a source eprice field.
     * Epriceobject will initialize as follows:
     * Case epric field only contains value:
     * m_Eprice = (Money)epric value
     * Case epric field contains subfield content
     * m_ListPrice = (Money)/l epric sufield value
     * m_Eprice = m_ListPrice
     * m_Discount = (Money)/d epric subfield value
     * case Discount defined:
     * m_Eprice -= m_Discount
     * 
     * case ValueAdded subfield defined:
     * m_ValueAdded += (Money)/v  epric subfield value
     * m_Eprice += m_ValueAdded
     * 
     * @param epriceFld
     * @param fld
     */
    
    public EpriceUnit(FieldSpec.Fix epriceFld, FieldSpec.Var fld) {

        // Passes no ForCur field, so without subfields the foreign value stays zero.
        this(fld, null, epriceFld);

    }

    /**
     * Create a EpriceUnit object from the specified source eprice field.
     * 
     * If the source field has subfields, the list price, discount, value
     * added and foreign values are taken from its l, d, v and f subfields.
     * Otherwise the list price is taken from the content of epriceFld and
     * the foreign value is parsed from the ForCur 'x' field.
     * 
     * The eprice is evaluated as ListPrice - Discount + ValueAdded.
     * 
     * @param SupFld
     *            Eprice Field in the source record; its subfields are used
     *            when it has any
     * @param ForcurFld
     *            a ForCur 'x' field to be parsed for the foreign value
     * @param epriceFld
     *            OnOrder Eprice field for POITEMs
     */

    public EpriceUnit(FieldSpec.Var SupFld, FieldSpec.Var ForcurFld, FieldSpec.Fix epriceFld) {

        FieldSpec.SubfieldContainer subfldContainer = null;

        // Only a SubfieldContainer supplies subfields; any other field leaves epriceFld and
        // ForcurFld to be used.
        if (SupFld instanceof FieldSpec.SubfieldContainer)

            subfldContainer = (FieldSpec.SubfieldContainer) SupFld;

        initialize(subfldContainer, ForcurFld, epriceFld);

    }

  
    /**
     * Subfields take priority: when present, epriceFld and ForcurFld are not read. Eprice is list
     * minus discount plus value added, in money's long units; for example, 1000 - 150 + 50 = 850.
     */
    private void initialize(FieldSpec.SubfieldContainer subflds, FieldSpec.Var ForcurFld,
            FieldSpec.Fix epriceFld) {
        
        long lListPrice = 0;
        long lDiscount = 0;
        long lValueAdded = 0;
        long lForeign = 0;

        lListPrice = getListPrice(epriceFld, subflds);
        
        if (subflds != null)
        {
            lDiscount = getDiscount(subflds);
            lValueAdded = getValueAdded(subflds);
            lForeign = getForeignValue(subflds);
        } 
        else if (ForcurFld != null)
        {
            lForeign = getForeignValueFromX(ForcurFld);
        }
        
        m_ListPrice = new money(lListPrice);
        m_Discount = new money(lDiscount);
        m_ValueAdded = new money(lValueAdded);
        m_Foreign = new money(lForeign);
        m_Eprice = new money(lListPrice - lDiscount + lValueAdded);
    }

   
    /**
     * With subfields, a missing l subfield gives 0 even when epriceFld has content.
     */
    private long getListPrice(FieldSpec.Fix epriceFld,
            FieldSpec.SubfieldContainer subflds) 
    {
        long lListPrice = 0;

        if (subflds != null)
        {        
            // Only the first occurrence of a tag is read, in this and the other subfield getters.
            ElementSpec.Subfld sfld = subflds.getSubfield(LIST_PRICE_TAG, 0);
            if (sfld != null)
            {
                lListPrice = money.toLong(sfld.getContent());    
            }   
        } 
        else if (epriceFld != null)
        {
            lListPrice = money.toLong(epriceFld.getContent());       
        }

        return lListPrice;
    }

    private long getDiscount(FieldSpec.SubfieldContainer subflds)
    {
        long lDiscount = 0;
        ElementSpec.Subfld sfld = subflds.getSubfield(DISCOUNT_TAG, 0);
        if (sfld != null)
        {
            lDiscount = money.toLong(sfld.getContent());    
        }
        
        return lDiscount;
    }
    
    private long getValueAdded(FieldSpec.SubfieldContainer subflds)
    {
        long lValueAdded = 0;
        ElementSpec.Subfld sfld = subflds.getSubfield(VALUE_ADDED_TAG, 0);
        if (sfld != null)
        {
            lValueAdded = money.toLong(sfld.getContent());    
        }
        
        return lValueAdded;  
    }
    
    private long getForeignValue(FieldSpec.SubfieldContainer subflds)
    {
        long lForeign = 0;
        ElementSpec.Subfld sfld = subflds.getSubfield(FOREIGN_VALUE_TAG, 0);
        if (sfld != null)
        {
            lForeign = money.toLong(sfld.getContent());    
        }
        
        return lForeign;    
    }
    
    /**
     * Splits the ForCur content into a currency code and an amount. The amount is then parsed with
     * that currency's format.
     */
    private long getForeignValueFromX(FieldSpec.Var fld)
    {
        long lForeign = 0;
        String sContent = fld.getContent();
        String sCode = ForeignCurrencyUtils.parseCurrencyCode(sContent);
        String sValue = ForeignCurrencyUtils.parseAmount(sContent);
        moneyfmt format = ForeignCurrencyUtils.getFormat(ApplicationContext.Registry.lookup(), sCode);
        lForeign = money.toLong(sValue, format);
        
        return lForeign;
    }
    
    /**
     * All five amounts are scaled, so eprice still equals list minus discount plus value added.
     */
    public void multiply(int times) {

        m_ListPrice.multiply(times);

        m_Discount.multiply(times);

        m_ValueAdded.multiply(times);

        m_Foreign.multiply(times);

        m_Eprice.multiply(times);
    }

    /**
     * Adds component by component; a null unit leaves this one unchanged.
     */
    public void add(EpriceUnit unit) {

        if (unit == null)

            return;

        m_ListPrice.add(unit.m_ListPrice);

        m_Discount.add(unit.m_Discount);

        m_ValueAdded.add(unit.m_ValueAdded);

        m_Foreign.add(unit.m_Foreign);

        m_Eprice.add(unit.m_Eprice);
    }

    /**
     * Subtracts component by component; a null unit leaves this one unchanged.
     */
    public void subtract(EpriceUnit unit) {

        if (unit == null)

            return;

        m_ListPrice.subtract(unit.m_ListPrice);

        m_Discount.subtract(unit.m_Discount);

        m_ValueAdded.subtract(unit.m_ValueAdded);

        m_Foreign.subtract(unit.m_Foreign);

        m_Eprice.subtract(unit.m_Eprice);

    }

    /**
     * Returns a new money object rather than the field itself, and the other money getters do the
     * same.
     */
    public money getListPriceAmount() {

        return new money(m_ListPrice);
    }

    public String getListPriceAmountstr()
    {
        return m_ListPrice.toString();
    }
    
    public money getDiscountAmount() {

        return new money(m_Discount);
    }

    public String getDiscountAmountstr()
    {
        return m_Discount.toString();
    }
    
    public money getValueAddedAmount() {

        return new money(m_ValueAdded);
    }

    public String getValueAddedAmountstr()
    {
        return m_ValueAdded.toString();
    }
    
    
    public money getEPrice() {

        return new money(m_Eprice);
    }

    public String getEPricestr()
    {
        return m_Eprice.toString();
    }
    
    public money getForeignListPriceAmount() {

        return new money(m_Foreign);
    }

    public String getForeignListPriceAmountstr()
    {
        return m_Foreign.toString();
    }
    
    /**
     * Starts from a zero unit and adds this one, so the result holds new money objects with the
     * same values.
     */
    public Object clone() 
    {
        EpriceUnit price = new EpriceUnit();
        price.add(this);
        
        return price;
    }
    
    /**
     * Zeroes each amount in place, keeping the same money objects.
     */
    public void zero() 
    {
        m_ListPrice.setValue(0);
        m_Discount.setValue(0);
        m_ValueAdded.setValue(0);
        m_Foreign.setValue(0);
        m_Eprice.setValue(0);

    }
    
    /**
     * Compares list price, discount and value added only; eprice and the foreign amount are not
     * compared. This overloads equals(Object) rather than overriding it, so code calling
     * equals(Object) does not reach it.
     */
    public boolean equals(EpriceUnit other)
    {
        if (other == null)
            return false;
        
        if (m_ListPrice.valueOf() == other.m_ListPrice.valueOf() &&
                m_Discount.valueOf() == other.m_Discount.valueOf() &&
                m_ValueAdded.valueOf() == other.m_ValueAdded.valueOf())
            return true;
        else
            return false;
                

    }
    

}
