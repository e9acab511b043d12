/*
 * Declares a program record's data as getter and setter pairs: name, codes, cost, publication
 * start and end dates, tickler and alert thresholds, registrations per patron, and its list of
 * section records. Note, description, image URL and thumbnail URL are reached only as VarField
 * objects, with no setters here.
 */
package com.taltalix.record2;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface ProgramRecord extends LocatableRecord<LocationField<ProgramRecord>>
{
	String getProgramName();
	void setProgramName(String name);
	Character getRegistrationCode();
	void setRegistrationCode(Character code);
	List<SectionRecord> getSections();
	void setSections(List<SectionRecord> sections);
	BigDecimal getCost();
	void setCost(BigDecimal cost);
	Character getEligibilityCode();
	void setEligibilityCode(Character code);
	Date getPublicationStartDate();
	void setPublicationStartDate(Date date);
	Date getPublicationEndDate();
	void setPublicationEndDate(Date date);
	Integer getTicklerDaysToStart();
	void setTicklerDaysToStart(Integer numDays);
	Integer getMinAlertDaysToStart();
	void setMinAlertDaysToStart(Integer numDays);
	Integer getMaxAlertSeatsOpen();
	void setMaxAlertSeatsOpen(Integer numSeats);
	Integer getRegsPerPatron();
	void setRegsPerPatron(Integer numDays);
	Integer getProgramTypeCode();
	void setProgramTypeCode(Integer programTypeCode);
	Character getAutoTransferCode();
	void setAutoTransferCode(Character autoTransferCode);
	/**
	 * The getter returns a primitive boolean while the setter takes a Boolean, so the
	 * implementation decides what a null argument reads back as.
	 */
	boolean isRightResultExact();
	void setRightResultExact(Boolean rightResultExact);
	VarField getProgramNote();
	VarField getProgramDesc();
	VarField getImageUrl();
	VarField getThumbnailUrl();
}
