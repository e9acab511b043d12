package com.taltalix.codedproperty.dao;

import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.CodedPropertyType;
import com.taltalix.recordproperty.FirmProperty;
import com.taltalix.recordproperty.RecordPropertyException;
import com.taltalix.translation.dao.LanguageDao;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 
 * The FirmPropertyImpl class is used to manage firm properties in the db.
 * 
 *
 */
public class FirmPropertyImpl extends CodedPropertyBase implements FirmProperty 
{
	static final Logger logger = Logger.getLogger(FirmPropertyImpl.class);
	
	/**
	 * These fields must have no initializers. The template constructor fills them through update()
	 * while the superclass constructor runs, and an initializer would then overwrite the copied
	 * values.
	 */
	private Character categoryCode;
	private String contactName;
	private String contactAddr1;
	private String contactAddr2;
	private String contactAddr3;
	private String contactAddr4;
	private String telephone;
	private Date paidThruDate;
	private String paymentInfo;
	private String note1;
	private String note2;
	
	
	FirmPropertyImpl() {
		
	}
	
	/**
	 * Create a FirmPropertyImpl with the specified id and code.  
	 * 
	 * @param id		IID for the property.
	 * @param code		Unique code for the property.
	 */
	FirmPropertyImpl(Long id, String code) {
		// The code is trimmed before storing, so " ab " becomes "ab", and a null code throws.
		// Codes from the template constructor are not trimmed.
		super(id, code.trim());
		logger.debug("FirmPropertyImpl - creating with id and code");
	}

	/**
	 * Create a FirmPropertyImpl using the property in the codedProperty parameter.
	 * 
	 * @param codedProperty		Template FirmProperty to base values on.
	 */
	public FirmPropertyImpl(CodedProperty codedProperty, LanguageDao languageDao) {
		// The superclass constructor calls the update override below, so a template that is not a
		// FirmProperty throws RecordPropertyException here.
		super(codedProperty, languageDao);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.dao.CodedPropertyBase#update(com.taltalix.recordproperty.CodedProperty, com.taltalix.translation.dao.LanguageDao)
	 */
	public void update(CodedProperty codedProperty, LanguageDao languageDao) {
		
		// Make sure the codedProperty is a FirmProperty
		if (!(codedProperty instanceof FirmProperty))
			throw new RecordPropertyException("FirmPropertyImpl.update() - CodedProperty parameter must be a FirmProperty");
		
		// The type check comes first, so a rejected template leaves this object unchanged.
		super.update(codedProperty, languageDao);

		// Copy over properties specific to firm properties
		FirmProperty firmProperty = (FirmProperty)codedProperty;
		// Every firm-specific field is overwritten, including with nulls from the template, so
		// nothing from the previous state survives.
		categoryCode = firmProperty.getCategoryCode();
		contactName = firmProperty.getContactName();
		contactAddr1 = firmProperty.getContactAddr1();
		contactAddr2 = firmProperty.getContactAddr2();
		contactAddr3 = firmProperty.getContactAddr3();
		contactAddr4 = firmProperty.getContactAddr4();
		telephone = firmProperty.getTelephone();
		paidThruDate = firmProperty.getPaidThruDate();
		paymentInfo = firmProperty.getPaymentInfo();
		note1 = firmProperty.getNote1();
		note2 = firmProperty.getNote2();
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setCategoryCode(java.lang.Character)
	 */
	public void setCategoryCode(Character categoryCode) {
		this.categoryCode = categoryCode;
	}

    /* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getCategoryCode()
	 */
	public Character getCategoryCode() {
		return categoryCode;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setContactName(java.lang.String)
	 */
	public void setContactName(String name) {
		this.contactName = name;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getContactName()
	 */
	public String getContactName() {
		return contactName;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setContactAddr1(java.lang.String)
	 */
	public void setContactAddr1(String addr1) {
		this.contactAddr1 = addr1;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getContactAddr1()
	 */
	public String getContactAddr1() {
		return contactAddr1;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setContactAddr2(java.lang.String)
	 */
	public void setContactAddr2(String addr2) {
		this.contactAddr2 = addr2;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getContactAddr2()
	 */
	public String getContactAddr2() {
		return contactAddr2;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setContactAddr3(java.lang.String)
	 */
	public void setContactAddr3(String addr3) {
		this.contactAddr3 = addr3;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getContactAddr3()
	 */
	public String getContactAddr3() {
		return contactAddr3;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setContactAddr4(java.lang.String)
	 */
	public void setContactAddr4(String addr4) {
		this.contactAddr4 = addr4;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getContactAddr4()
	 */
	public String getContactAddr4() {
		return contactAddr4;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setTelephone(java.lang.String)
	 */
	public void setTelephone(String phone) {
		this.telephone = phone;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getTelephone()
	 */
	public String getTelephone() {
		return telephone;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setPaidThruDate(java.util.Date)
	 */
	public void setPaidThruDate(Date paidThru) {
		this.paidThruDate = paidThru;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getPaidThruDate()
	 */
	public Date getPaidThruDate() {
		return paidThruDate;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setPaymentInfo(java.lang.String)
	 */
	public void setPaymentInfo(String paymentInfo) {
		this.paymentInfo = paymentInfo;
	}
	
	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getPaymentInfo()
	 */
	public String getPaymentInfo() {
		return paymentInfo;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setNote1(java.lang.String)
	 */
	public void setNote1(String note) {
		this.note1 = note;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getNote1()
	 */
	public String getNote1() {
		return note1;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#setNote2(java.lang.String)
	 */
	public void setNote2(String note) {
		this.note2 = note;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.FirmProperty#getNote2()
	 */
	public String getNote2() {
		return note2;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.codedproperty.dao.CodedPropertyBase#getType()
	 */
	public CodedPropertyType getType() {
		return CodedPropertyType.FIRM;
	}


	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		// Equality is by code only, and firm-specific fields are not compared. Two firms with the
		// same code but different contacts are equal.
		if (o instanceof FirmProperty) {
			return getCode().equals(((FirmProperty)o).getCode());
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.recordproperty.CodedProperty#hashCode()
	 */
	public int hashCode() {
		// The hash uses only the code, to stay consistent with equals. A null code throws here.
		return getCode().hashCode();
	}

}
