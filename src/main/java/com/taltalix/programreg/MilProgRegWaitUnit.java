/*
 * Holds one registration or waitlist entry read from a subfield container field: patron softlink,
 * registration and paid dates, amount paid, registration note, payment method and payment note.
 * Each value comes from the first occurrence of subfields a through g. Every value is kept as a
 * string, and missing subfields become empty strings. Setters let callers overwrite any value
 * after construction.
 */
package com.taltalix.programreg;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.text.SubfieldContainerField;

public class MilProgRegWaitUnit
{
	/**
	 * Subfield tags the constructor reads, one per stored value.
	 */
	public static final char REGWAIT_PATRON_SUBFIELD 		 = 'a';
	public static final char REGWAIT_REGDATE_SUBFIELD 		 = 'b';
	public static final char REGWAIT_PAIDDATE_SUBFIELD 	 = 'c';
	public static final char REGWAIT_AMTPAID_SUBFIELD 		 = 'd';
	public static final char REGWAIT_REGNOTE_SUBFIELD 	 = 'e';
	public static final char REGWAIT_PAYMETHOD_SUBFIELD 	 = 'f';
	public static final char REGWAIT_PAYNOTE_SUBFIELD 	 = 'g';
	

	private String m_patronSoftlink;
	private String m_regDate;
	private String m_datePaid;
	private String m_amtPaid;
	private String m_regNote;
	private String m_payMethod;
	private String m_payNote;

	/**
	 * Package-private. With a null field every value stays an empty string except the patron
	 * softlink, which stays null.
	 */
	MilProgRegWaitUnit(SubfieldContainerField field)
	{
		m_regDate = "";
		m_datePaid = "";
		m_amtPaid = "";
		m_regNote = "";
		m_payMethod = "";
		m_payNote = "";
		if (field != null)
		{
			setPatronSoftlink(getSubfieldContent(
				field, REGWAIT_PATRON_SUBFIELD));
			setRegDate(getSubfieldContent(field, REGWAIT_REGDATE_SUBFIELD));
			setDatePaid(getSubfieldContent(field, REGWAIT_PAIDDATE_SUBFIELD));
			setAmtPaid(getSubfieldContent(field, REGWAIT_AMTPAID_SUBFIELD));
			setRegNote(getSubfieldContent(field, REGWAIT_REGNOTE_SUBFIELD));
			setPayMethod(getSubfieldContent(field, REGWAIT_PAYMETHOD_SUBFIELD));
			setPayNote(getSubfieldContent(field, REGWAIT_PAYNOTE_SUBFIELD));
		}
	}//MilProgRegWaitUnit

	private String getSubfieldContent(SubfieldContainerField fld, char tag)
	{
		ElementSpec.Subfld subfld;
		// Reads only the first occurrence, index 0, of the tag, and maps a missing subfield to an
		// empty string.
		subfld = fld.getSubfield(tag,0);
		if (subfld == null)
			return "";
		return subfld.getContent();
	}//getSubfieldContent

	public String getPatronSoftlink()
	{
		//if comes with an SLK prefix, strip it
		if (m_patronSoftlink != null && m_patronSoftlink.startsWith("SLK"))
			{
			// The stripped value is written back to the field, so for a stored SLKx this call and
			// every later one return x.
			m_patronSoftlink = m_patronSoftlink.substring(3);
			}
		return m_patronSoftlink;
	}//getPatronSoftlink

	public String getRegDate()
	{
		return m_regDate;
	}//getRegDate

	public String getDatePaid()
	{
		return m_datePaid;
	}//getDatePaid

	public String getAmtPaid()
	{
		return m_amtPaid;
	}//getAmtPaid

	public String getRegNote()
	{
		return m_regNote;
	}//getRegNote

	public String getPayMethod()
	{
		return m_payMethod;
	}//getPayMethod

	public String getPayNote()
	{
		return m_payNote;
	}//getPayNote

	public void setPatronSoftlink(String softlink)
	{
		m_patronSoftlink = softlink;
	}//setPatronSoftlink

	public void setRegDate(String regDate)
	{
		m_regDate = regDate;
	}//setRegDate

	public void setDatePaid(String paidDate)
	{
		m_datePaid = paidDate;
	}//setDatePaid

	public void setAmtPaid(String amtPaid)
	{
		m_amtPaid = amtPaid;
	}//setAmtPaid

	public void setRegNote(String regNote)
	{
		m_regNote = regNote;
	}//setRegNote

	public void setPayMethod(String mayMethod)
	{
		m_payMethod = mayMethod;
	}//setPayMethod

	public void setPayNote(String payNote)
	{
		m_payNote = payNote;
	}//setPayNote
}//MilProgRegWaitUnit
