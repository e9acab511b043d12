/*
 * Implements the program record type. Most program attributes live in the inherited property map
 * keyed by RecordPropertyId and are read through getRecordProperty with a default value. The
 * program name and the right-result flag are plain fields instead. Sections sit in a list that
 * this object owns, and setSections rewrites that list in place, giving each section this program
 * as its parent and a position. Descriptive text fields are looked up by tag, and new location
 * fields are created tied to this program.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.LocationField;
import com.taltalix.record2.ProgramRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.SectionRecord;
import com.taltalix.record2.VarField;
import com.taltalix.util.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ProgramRecordImpl extends LocatableRecordBase<LocationField<ProgramRecord>> implements ProgramRecord {

	private String m_sProgramName;
	
	private boolean rightResultExact;
	
	/** Default constructor. */ 
	protected ProgramRecordImpl() {
	}
	/**
	 * Constructor for use in creating new records.
	 * 
	 * @param recId RecordId that uniquely identifies this record.
	 */
	ProgramRecordImpl(RecordId recId) {
		super(recId);
	}
	
	@Override
	public String getProgramName() {
		return m_sProgramName;
	}
	
	@Override
	public void setProgramName(String sProgramName)  {
		m_sProgramName = sProgramName;
	}
	
	@Override
	public Character getRegistrationCode()  {
		return getRecordProperty(RecordPropertyId.G_REG_POSS, null);
	}
	
	@Override
	public void setRegistrationCode(Character c) {
		setRecordProperty(RecordPropertyId.G_REG_POSS, c);
	}
	
	@Override
	public BigDecimal getCost()  {
		// Cost is the one property here with a non-null default; when it is unset the getter
		// returns zero rather than null.
		return getRecordProperty(RecordPropertyId.G_COST, BigDecimal.valueOf(0));
	}
	
	@Override
	public void setCost(BigDecimal cost) {
		setRecordProperty(RecordPropertyId.G_COST, cost);
	}
	
	@Override
	public Character getEligibilityCode() {
		return getRecordProperty(RecordPropertyId.G_ELIGIBILITY, null);
	}
	
	@Override
	public void setEligibilityCode(Character code)  {
		setRecordProperty(RecordPropertyId.G_ELIGIBILITY, code);
	} 
	
	@Override
	public Date getPublicationStartDate() {
		return getRecordProperty(RecordPropertyId.G_PUB_DATE, null);
	}
	
	@Override
	public void setPublicationStartDate(Date startDate) {
		// Dates go through setDateProperty instead of setRecordProperty, and so does the end date
		// below.
		setDateProperty(RecordPropertyId.G_PUB_DATE, startDate);
	}
	
	@Override
	public Date getPublicationEndDate() {
		return getRecordProperty(RecordPropertyId.G_UNPUB_DATE, null);
	}
	
	@Override
	public void setPublicationEndDate(Date endDate) {
		setDateProperty(RecordPropertyId.G_UNPUB_DATE, endDate);
	}
	
	@Override
	public Integer getTicklerDaysToStart() {
		return getRecordProperty(RecordPropertyId.G_DAYS_TILL_START, null);
	}

	@Override
	public void setTicklerDaysToStart(Integer days) {
		setRecordProperty(RecordPropertyId.G_DAYS_TILL_START, days);
	}
	
	@Override
	public Integer getMinAlertDaysToStart() {
		return getRecordProperty(RecordPropertyId.G_TOO_FEW_DAYS, null);
	}
	
	@Override
	public void setMinAlertDaysToStart(Integer minDays) {
		setRecordProperty(RecordPropertyId.G_TOO_FEW_DAYS, minDays);
	}
	
	@Override
	public Integer getMaxAlertSeatsOpen() {
		return getRecordProperty(RecordPropertyId.G_FILLING_ALERT, null);
	}
	
	@Override
	public void setMaxAlertSeatsOpen(Integer minDays) {
		setRecordProperty(RecordPropertyId.G_FILLING_ALERT, minDays);
	}

	@Override
	public Integer getRegsPerPatron() {
		return getRecordProperty(RecordPropertyId.G_MULTI_PATRON, null);
	}
	
	@Override
	public void setRegsPerPatron(Integer reg){
		setRecordProperty(RecordPropertyId.G_MULTI_PATRON, reg);
	}
	
	@Override
	public Integer getProgramTypeCode() {
		return getRecordProperty(RecordPropertyId.G_TYPE, null);
	}
	
	@Override
	public void setProgramTypeCode(Integer typeCode) {
		setRecordProperty(RecordPropertyId.G_TYPE, typeCode);
	}
	
	@Override
	public Character getAutoTransferCode() {
		return getRecordProperty(RecordPropertyId.G_AUTOTRANSFER, null);
	}

	@Override
	public void setAutoTransferCode(Character code) {
		setRecordProperty(RecordPropertyId.G_AUTOTRANSFER, code);
	}
	
	/** Sections of this program, kept in position order. Initialized so it is never null. */
	private List<SectionRecord> sections = Lists.newArrayList();

	/**
	 * Replaces the sections in place, setting each section's parent and position.
	 */
	@Override
	public void setSections(List<SectionRecord> newSections) {
		// Passing back the list from getSections would otherwise be cleared before it was copied,
		// leaving the program with no sections.
		if (sections == newSections)
			return;
		// The list is cleared before the null check, so a null argument leaves the program with no
		// sections.
		sections.clear();
		
		if (newSections == null)
			return;
		
		// Positions start at 0 and follow the order of the given list; three sections get
		// positions 0, 1 and 2.
		int i = 0;
		for (SectionRecord section : newSections) {
			// Each section is re-parented to this program, whatever parent it had before.
			section.setParent(this);
			section.setPosition(i++);
			sections.add(section);
		}
	}
	/** For GET. Alter in place -- DO NOT set with new wholesale List */
	@Override
	public List<SectionRecord> getSections() { return sections; }
	@Override
	public LocationField<ProgramRecord> newLocationInstance() {
		// The new location field is created with this program as its parent.
		return new ProgramLocationFieldImpl(this);
	}

	@Override
	public boolean isRightResultExact() {
		return rightResultExact;
	}

	@Override
	public void setRightResultExact(Boolean b) {
		// A null argument is stored as false, so the primitive field is never unboxed from null.
		this.rightResultExact = b == null ? false : b;
	}
	
	public Character getGcode1()	{
		// The three gcode accessors use the char-specific property helpers rather than the generic
		// getRecordProperty.
		return getCharProperty(RecordPropertyId.G_GCODE1);	
	}

	public void setGcode1(Character c)	{
		setCharacterProperty(RecordPropertyId.G_GCODE1, c);
	}

	public Character getGcode2()	{
		return getCharProperty(RecordPropertyId.G_GCODE2);		
	}

	public void setGcode2(Character c)	{
		setCharacterProperty(RecordPropertyId.G_GCODE2, c);
	}

	public Character getGcode3()	{
		return getCharProperty(RecordPropertyId.G_GCODE3);			
	}

	public void setGcode3(Character c)	{
		setCharacterProperty(RecordPropertyId.G_GCODE3, c);
	}
	
	@Override
	public VarField getProgramDesc() {
		// Each of these four getters finds a variable field by its single-character tag through
		// findField.
		return findField('r');
	}
	
	@Override
	public VarField getProgramNote() {
		return findField('x');
	}
	
	@Override
	public VarField getImageUrl() {
		return findField('i');
	}

	@Override
	public VarField getThumbnailUrl() {
		return findField('u');
	}

}
