/*
 * Holds one price split into list price, discount, value added, a foreign-currency amount and the
 * resulting eprice, each as a money value. The amounts come either from money objects or from
 * record fields. With fields, a subfield container supplies all four amounts by tag. Without one,
 * the list price comes from a fixed field and the foreign amount from a foreign-currency variable
 * field. Unless given directly, the eprice is list price minus discount plus value added, and the
 * foreign amount never enters it. Multiply, add, subtract and zero each act on all five amounts
 * together, and clone copies them through add.
 */
package com.taltalix.acq.util;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.forcurinfo;
import com.taltalix.money;
import com.taltalix.moneyfmt;

public class EpriceUnit
{
    /**
     * Subfield codes looked up in a subfield container, each at index 0, to read the list price,
     * discount, value added and foreign amount.
     */
    public static final char    LIST_PRICE_TAG  = 'l';
    public static final char    DISCOUNT_TAG    = 'd';
    public static final char    VALUE_ADDED_TAG = 'v';
    public static final char    FOREIGN_VALUE_TAG = 'f';

    /**
     * Each of the five amounts is owned by this unit and is non-null once any constructor
     * finishes. m_Eprice stays in step with the others only because it is either built from them
     * or changed together with them.
     */
    private money   m_ListPrice;
    private money   m_Foreign;
    private money   m_Discount;
    private money   m_ValueAdded;
    private money   m_Eprice;


 //------------------------------------------------------------------------------------------------
 //  Function: EpriceUnit constructor
 //------------------------------------------------------------------------------------------------
    public EpriceUnit()
    {
        m_ListPrice  = new money();
        m_ValueAdded = new money();
        m_Discount   = new money();
        m_Foreign    = new money();
        m_Eprice     = new money();
    }

    /**
     * Each non-null argument is copied into a new money, and each null one gets a default money
     * instead. A given Eprice is stored as is, without checking it against the other amounts.
     */
    public EpriceUnit(money ListPrice, money Eprice, money ValueAdded, money Discount, money Foreign )
    {
        if ( ListPrice != null )
            m_ListPrice = new money(ListPrice);
        else
            m_ListPrice = new money();

        if (  ValueAdded != null )
            m_ValueAdded = new money(ValueAdded);
        else
            m_ValueAdded = new money();

        if (  Discount != null )
            m_Discount = new money(Discount);
        else
            m_Discount = new money();

        if ( Foreign != null )
            m_Foreign = new money(Foreign);
        else
            m_Foreign = new money();

        if ( Eprice != null )
            m_Eprice = new money(Eprice);
        else
        {
            // With no Eprice, it is derived from a copy of the list price, so subtracting and
            // adding here leave m_ListPrice unchanged. For example, list 1000, discount 100 and
            // value added 50 give 1000 - 100 + 50 = 950; the foreign amount plays no part.
            m_Eprice    = new money (m_ListPrice);
            m_Eprice.subtract(m_Discount);
            m_Eprice.add(m_ValueAdded);
        }
    }

 //------------------------------------------------------------------------------------------------
 //  Function: EpriceUnit constructor
 //------------------------------------------------------------------------------------------------
    public EpriceUnit(FieldSpec.Fix epriceFld, FieldSpec.Var fld )
    {
        // Passes the variable field as the possible subfield container and no foreign-currency
        // field, so the foreign amount can come only from an 'f' subfield.
        this(fld, null, epriceFld);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: EpriceUnit constructor
 //------------------------------------------------------------------------------------------------
    public EpriceUnit(FieldSpec.Var SupFld, FieldSpec.Var ForcurFld, FieldSpec.Fix epriceFld)
    {
        FieldSpec.SubfieldContainer subfldContainer = null;

        // A field that is not a subfield container is dropped here. initialize then uses epriceFld
        // for the list price and ForcurFld for the foreign amount.
        if ( SupFld instanceof FieldSpec.SubfieldContainer )
            subfldContainer = (FieldSpec.SubfieldContainer)SupFld;

        initialize(subfldContainer, ForcurFld, epriceFld);
    }


 //------------------------------------------------------------------------------------------------
 //  Function: initialize()
 //------------------------------------------------------------------------------------------------
    private void initialize( FieldSpec.SubfieldContainer subflds, FieldSpec.Var ForcurFld, FieldSpec.Fix epriceFld)
    {
        // The list price is read on its own because it can come from either source. Discount and
        // value added stay zero unless a subfield container is present.
        long    lListPrice = getListPrice( epriceFld, subflds);
        long    lDiscount  = 0L;
        long    lValueAdded= 0L;
        long    lForeign   = 0L;

        // The foreign-currency field is read only when there is no subfield container; with a
        // container, the 'f' subfield is the only source of the foreign amount.
        if ( subflds != null )
        {
            lDiscount   = getDiscount(subflds);
            lValueAdded = getValueAdded(subflds);
            lForeign    = getForeignValue(subflds);
        }
        else if ( ForcurFld != null )
            lForeign = getForeignValueFromX(ForcurFld);

    	// The amounts are worked out as longs and only then wrapped, so the eprice below is plain
    	// long arithmetic. For example, 1000 - 0 + 0 = 1000 when only an 'l' subfield is present.
    	m_ListPrice  = new money(lListPrice);
        m_Discount   = new money(lDiscount);
    	m_ValueAdded = new money(lValueAdded);
        m_Foreign    = new money(lForeign);
        // The eprice is calulated
        m_Eprice     = new money(lListPrice - lDiscount + lValueAdded);
    }


 //------------------------------------------------------------------------------------------------
 //  Function: getListPrice()
 //------------------------------------------------------------------------------------------------
    private long getListPrice( FieldSpec.Fix epriceFld, FieldSpec.SubfieldContainer subflds )
    {
        // With a subfield container, only the 'l' subfield counts; if it is missing, the result is
        // 0 even when epriceFld has content.
        if ( subflds != null )
        {
            ElementSpec.Subfld sfld = subflds.getSubfield( LIST_PRICE_TAG, 0 );
            if ( sfld != null )
                return money.toLong(sfld.getContent());
        }
        else if ( epriceFld != null )
        {
            return money.toLong(epriceFld.getContent());
        }
        return 0L;
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getDiscount()
 //------------------------------------------------------------------------------------------------
    private long getDiscount( FieldSpec.SubfieldContainer subflds )
    {
        // A missing 'd' subfield means no discount, giving 0 rather than an error.
        ElementSpec.Subfld sfld = subflds.getSubfield( DISCOUNT_TAG, 0 );
        if ( sfld != null )
            return money.toLong(sfld.getContent());
        return 0L;
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getValueAdded()
 //------------------------------------------------------------------------------------------------
    private long getValueAdded( FieldSpec.SubfieldContainer subflds )
    {
        // A missing 'v' subfield gives 0, so the eprice is then list price minus discount.
        ElementSpec.Subfld sfld = subflds.getSubfield( VALUE_ADDED_TAG, 0 );
        if ( sfld != null )
            return money.toLong(sfld.getContent());
        return 0L;
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getForeignValue()
 //------------------------------------------------------------------------------------------------
    private long getForeignValue( FieldSpec.SubfieldContainer subflds )
    {
        // A missing 'f' subfield gives a foreign amount of 0.
        ElementSpec.Subfld sfld = subflds.getSubfield( FOREIGN_VALUE_TAG, 0 );
        if ( sfld != null )
        {
            return money.toLong(sfld.getContent());
        }
        return 0L;
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getForeignValueFromX()
 //------------------------------------------------------------------------------------------------
    private long getForeignValueFromX( FieldSpec.Var fld )
    {
        String      sCode;      // currency code
        String      sValue;     // amount of transaction in currency
        com.taltalix.connect.moneyfmt    format;

        // The field content is parsed twice, once for the currency code and once for the amount
        // text. The code then selects the money format that turns that text into a long.
        sCode   = forcurinfo.getCodeFromForCurVarFld(fld.getContent());
        sValue  = forcurinfo.getAmountFromForCurVarFld(fld.getContent());
        format  = forcurinfo.getForcurMoneyFormat(sCode);
        return com.taltalix.connect.money.toLong( sValue, format);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: multiply
 //------------------------------------------------------------------------------------------------
    public void multiply(int times)
    {
        // Scaling all five amounts keeps the eprice relation. For example, list 1000, discount
        // 100, value added 50 and eprice 950, multiplied by 3, become 3000, 300, 150 and 2850, and
        // 3000 - 300 + 150 is still 2850.
        m_ListPrice.multiply(times);
        m_Discount.multiply(times);
        m_ValueAdded.multiply(times);
        m_Foreign.multiply(times);
        m_Eprice.multiply(times);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: add
 //------------------------------------------------------------------------------------------------
    public void add(EpriceUnit unit)
    {
        // A null unit leaves this one unchanged. Otherwise each amount is added to its
        // counterpart, so a sum of units keeps the eprice relation.
        if ( unit == null )
            return;
        m_ListPrice.add(unit.m_ListPrice);
        m_Discount.add(unit.m_Discount);
        m_ValueAdded.add(unit.m_ValueAdded);
        m_Foreign.add(unit.m_Foreign);
        m_Eprice.add(unit.m_Eprice);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: subtract
 //------------------------------------------------------------------------------------------------
    public void subtract(EpriceUnit unit)
    {
        // A null unit is ignored, as in add. Each amount is reduced by its counterpart, so the
        // difference also keeps the eprice relation.
        if ( unit == null )
            return;
        m_ListPrice.subtract(unit.m_ListPrice);
        m_Discount.subtract(unit.m_Discount);
        m_ValueAdded.subtract(unit.m_ValueAdded);
        m_Foreign.subtract(unit.m_Foreign);
        m_Eprice.subtract(unit.m_Eprice);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getListPriceAmount
 //------------------------------------------------------------------------------------------------
    public money getListPriceAmount()
    {
        // Returns a new money object built from the field rather than the field itself, and the
        // other money getters below do the same.
        return new money(m_ListPrice);
    }
 //------------------------------------------------------------------------------------------------
 //  Function: getListPriceAmountstr
 //------------------------------------------------------------------------------------------------
    public String getListPriceAmountstr()
    {
        // The text is whatever money.toString produces for the stored list price, and the other
        // string getters below work the same way.
        return m_ListPrice.toString();
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getDiscountAmount
 //------------------------------------------------------------------------------------------------
    public money getDiscountAmount()
    {
        return new money(m_Discount);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getDiscountAmountstr
 //------------------------------------------------------------------------------------------------
    public String getDiscountAmountstr()
    {
        return m_Discount.toString();
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getValueAddedAmount
 //------------------------------------------------------------------------------------------------
    public money getValueAddedAmount()
    {
        return new money(m_ValueAdded);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getValueAddedAmountstr
 //------------------------------------------------------------------------------------------------
    public String getValueAddedAmountstr()
    {
        return m_ValueAdded.toString();
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getEPrice
 //------------------------------------------------------------------------------------------------
    public money getEPrice()
    {
        return new money(m_Eprice);
    }
 //------------------------------------------------------------------------------------------------
 //  Function: getEPricestr
 //------------------------------------------------------------------------------------------------
    public String getEPricestr()
    {
        return m_Eprice.toString();
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getForeignListPriceAmount
 //------------------------------------------------------------------------------------------------
    public money getForeignListPriceAmount()
    {
        return new money(m_Foreign);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: getForeignListPriceAmountstr
 //------------------------------------------------------------------------------------------------
    public String getForeignListPriceAmountstr()
    {
        return m_Foreign.toString();
    }

 //------------------------------------------------------------------------------------------------
 //  Function: clone
 //------------------------------------------------------------------------------------------------
    public Object clone()
    {
        // The copy is built by adding this unit into a new default-constructed unit, so it has its
        // own money objects. It returns Object like Object.clone but does not call super.clone.
        EpriceUnit  price = new EpriceUnit();
        price.add(this);
        return price;
    }

 //------------------------------------------------------------------------------------------------
 //  Function: zero
 //------------------------------------------------------------------------------------------------
    public void zero()
    {
        // Resets the existing money objects in place rather than replacing them.
        m_ListPrice.setValue(0L);
        m_Discount.setValue(0L);
        m_ValueAdded.setValue(0L);
        m_Foreign.setValue(0L);
        m_Eprice.setValue(0L);
    }

 //------------------------------------------------------------------------------------------------
 //  Function: equals
 //------------------------------------------------------------------------------------------------
    public boolean equals(EpriceUnit other)
    {
        // Compares only list price, discount and value added by their long values; the foreign
        // amount and eprice are not checked. Because it takes an EpriceUnit, it overloads rather
        // than overrides Object.equals, so it is chosen only where the argument's static type is
        // EpriceUnit.
        if ( other == null )
            return false;
        return ( m_ListPrice.valueOf() == other.m_ListPrice.valueOf() &&
                 m_Discount.valueOf() == other.m_Discount.valueOf() && m_ValueAdded.valueOf() == other.m_ValueAdded.valueOf() );
    }
}
