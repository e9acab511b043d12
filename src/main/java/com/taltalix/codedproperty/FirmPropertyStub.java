/*
 * Firm coded property: besides the CodedPropertyStub fields it carries a category code, contact
 * name, four contact address lines, telephone, paid-through date, payment info and two notes, each
 * with a plain getter and setter. The short constructor leaves all of these null, and the long one
 * sets them in a single call. Both pass the FIRM type and a trimmed code up to CodedPropertyStub.
 */
package com.taltalix.codedproperty;

import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FirmProperty;

import java.util.Date;
import java.util.Map;

/**
 * Firm coded property stub object.
 */
public class FirmPropertyStub extends CodedPropertyStub implements FirmProperty
{
    private Character categoryCode;
    private String contactName;
    private String contactAddr1;
    private String contactAddr2;
    private String contactAddr3;
    private String contactAddr4;
    private String telephone;
    /**
     * Held by reference: the constructor, setter and getter all pass the same Date object, so
     * changing that object elsewhere alters this firm's value.
     */
    private Date paidThruDate;
    private String paymentInfo;
    private String note1;
    private String note2;

    public FirmPropertyStub(Long id, String code, Map<String,String> descriptions)
    {
        // trim() runs before the superclass sees the code, so a null code throws
        // NullPointerException; for example " ABC " is stored as "ABC".
        super(CodedPropertyType.FIRM, id, code.trim(), descriptions);
    }

    public FirmPropertyStub(Long id, String code, Map<String,String> descriptions,
        Character categoryCode, String contactName, String contactAddr1,
        String contactAddr2, String contactAddr3, String contactAddr4,
        String telephone, Date paidThruDate, String paymentInfo,
        String note1, String note2)
    {
        // Same trimming and FIRM type as the short constructor; every remaining argument is stored
        // as given, nulls included.
        super(CodedPropertyType.FIRM, id, code.trim(), descriptions);
        this.categoryCode = categoryCode;
        this.contactName = contactName;
        this.contactAddr1 = contactAddr1;
        this.contactAddr2 = contactAddr2;
        this.contactAddr3 = contactAddr3;
        this.contactAddr4 = contactAddr4;
        this.telephone = telephone;
        this.paidThruDate = paidThruDate;
        this.paymentInfo = paymentInfo;
        this.note1 = note1;
        this.note2 = note2;
    }

    public Character getCategoryCode()
    {
        return categoryCode;
    }

    /**
     * Accepts null, since the field is a Character; null is also the value after the short
     * constructor.
     */
    public void setCategoryCode(Character categoryCode)
    {
        this.categoryCode = categoryCode;
    }

    public String getContactName()
    {
        return contactName;
    }

    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }

    public String getContactAddr1()
    {
        return contactAddr1;
    }

    public void setContactAddr1(String contactAddr1)
    {
        this.contactAddr1 = contactAddr1;
    }

    public String getContactAddr2()
    {
        return contactAddr2;
    }

    public void setContactAddr2(String contactAddr2)
    {
        this.contactAddr2 = contactAddr2;
    }

    public String getContactAddr3()
    {
        return contactAddr3;
    }

    public void setContactAddr3(String contactAddr3)
    {
        this.contactAddr3 = contactAddr3;
    }

    public String getContactAddr4()
    {
        return contactAddr4;
    }

    public void setContactAddr4(String contactAddr4)
    {
        this.contactAddr4 = contactAddr4;
    }

    public String getTelephone()
    {
        return telephone;
    }

    public void setTelephone(String telephone)
    {
        this.telephone = telephone;
    }

    public Date getPaidThruDate()
    {
        return paidThruDate;
    }

    /**
     * Stores the given Date itself, so later changes to that object show in getPaidThruDate.
     */
    public void setPaidThruDate(Date paidThruDate)
    {
        this.paidThruDate = paidThruDate;
    }

    public String getPaymentInfo()
    {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo)
    {
        this.paymentInfo = paymentInfo;
    }

    public String getNote1()
    {
        return note1;
    }

    public void setNote1(String note1)
    {
        this.note1 = note1;
    }

    public String getNote2()
    {
        return note2;
    }

    public void setNote2(String note2)
    {
        this.note2 = note2;
    }
}
