/*
 * Represents a patron record. Most of its values are stored as properties of the base record,
 * keyed by RecordPropertyId and read through typed helpers, some with a fallback value. Fines,
 * names, addresses and phones are held in lists that this object creates once. Their setters
 * refill those same list instances instead of replacing them. Fines must belong to this patron and
 * are renumbered in list order whenever they are set. A few setters normalize their input: blank
 * notice codes become '-', and virtual records always store a current checkout count of 0.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.Fine;
import com.taltalix.record2.PatronName;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.contacts.Address;
import com.taltalix.record2.contacts.Phone;
import com.taltalix.util.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.util.Assert;

public class PatronRecordImpl extends RecordImpl implements PatronRecord {
	/**
	 * This list instance is kept for the object's whole life. setFines changes its contents, never
	 * the reference.
	 */
	private List<Fine> fines = Lists.newArrayList();
	private List<PatronName> names = Lists.newArrayList();
	private List<Address> addresses = Lists.newArrayList();
	private List<Phone> phones = Lists.newArrayList();
	/**
	 * Stored as a plain field, not as a record property, and may be null.
	 */
	private Boolean isReadingHistoryOptIn;
	
	/**
	 * Plain field with no link to the record properties.
	 */
	private VirtualPatronInfoHolder vpInfoHolder;

    protected PatronRecordImpl() {}
    
	PatronRecordImpl(RecordId recId) {
		super(recId);
	}
	
    /**
     * Adds nothing to the inherited behaviour. It only delegates to the base class.
     */
    @Override
	public void setRecordProperty(RecordPropertyId id, Object value)
	{
		super.setRecordProperty(id, value);
	}
	
    ////////////////////////////////////////////////////////////////////////
    //
    // Standard properties of the patron record
    //
    ////////////////////////////////////////////////////////////////////////
    
    @Override
	public short getPtype()
	{
		// Stored through the int-valued recnum property with 0 as the fallback. The cast to short
		// keeps only the low 16 bits, so values outside the short range do not round-trip.
		return (short)getRecnumProperty(RecordPropertyId.P_PTYPE, 0);
	}
	
	@Override
	public void setPtype(short ptype)
	{
		setRecnumProperty(RecordPropertyId.P_PTYPE, ptype);
	}
	
	@Override
	public String getHomeLibrary()
	{
		return getStringProperty(RecordPropertyId.P_LOCATION, "");
	}

	@Override
	public void setHomeLibrary(String code)
	{
		setStringProperty(RecordPropertyId.P_LOCATION, code);
	}
	
	@Override
	public Date getExpirationDate()
	{
		// Date properties in this class pass null as the fallback, so a missing date reads as
		// null.
		return getDateProperty(RecordPropertyId.P_EXPDATE, null);
	}
	
	@Override
	public void setExpirationDate(Date expDate)
	{
		setDateProperty(RecordPropertyId.P_EXPDATE, expDate);
	}
	
	@Override
	public char getPcode1()
	{
		// '-' is the fallback for the code properties pcode1, pcode2 and mblock.
		return getCharProperty(RecordPropertyId.P_PCODE1, '-');
	}
	
	@Override
	public void setPcode1(char pcode1)
	{
		setCharProperty(RecordPropertyId.P_PCODE1, pcode1);
	}
	
	@Override
	public char getPcode2()
	{
		return getCharProperty(RecordPropertyId.P_PCODE2, '-');
	}
	
	@Override
	public void setPcode2(char pcode2)
	{
		setCharProperty(RecordPropertyId.P_PCODE2, pcode2);
	}
	
	@Override
	public short getPcode3()
	{
		// Stored as a short property with (short)0 as the fallback.
		return getShortProperty(RecordPropertyId.P_PCODE3, (short)0);
	}
	
	@Override
	public void setPcode3(short pcode3)
	{
		setShortProperty(RecordPropertyId.P_PCODE3, pcode3);
	}
	
	@Override
	public int getPcode4()
	{
		return getRecnumProperty(RecordPropertyId.P_PCODE4, 0);
	}
	
	@Override
	public void setPcode4(int pcode4)
	{
		setRecnumProperty(RecordPropertyId.P_PCODE4, pcode4);
	}
	
	@Override
	public Date getCreateDate()
	{
		return getDateProperty(RecordPropertyId.CREATED, null);
	}
	
	@Override
	public void setCreateDate(Date createDate)
	{
		setDateProperty(RecordPropertyId.CREATED, createDate);
	}

	@Override
	public Date getBirthDate()
	{
		return getDateProperty(RecordPropertyId.P_BIRTH_DATE, null);
	}

	@Override
	public void setBirthDate(Date birthDate)
	{
		setDateProperty(RecordPropertyId.P_BIRTH_DATE, birthDate);
	}
	
	@Override
	public char getMblock()
	{
		return getCharProperty(RecordPropertyId.P_BLOCK, '-');
	}
	
	@Override
	public void setMblock(char mblock)
	{
		setCharProperty(RecordPropertyId.P_BLOCK, mblock);
	}
	
	@Override
	public String getFirm()
	{
		return getStringProperty(RecordPropertyId.P_FIRM, "");
	}
	
	@Override
	public void setFirm(String firm)
	{
		setStringProperty(RecordPropertyId.P_FIRM, firm);
	}
	
	@Override
	public Date getBlockUntil()
	{
		return getDateProperty(RecordPropertyId.P_BLK_UNTIL, null);
	}
	
	@Override
	public void setBlockUntil(Date blockUntil)
	{
		setDateProperty(RecordPropertyId.P_BLK_UNTIL, blockUntil);
	}
	
	@Override
	public short getPatronAgency()
	{
		return (short)getRecnumProperty(RecordPropertyId.P_AGENCY, 0);
	}
	
	@Override
	public void setPatronAgency(short agency)
	{
		setRecnumProperty(RecordPropertyId.P_AGENCY, agency);
	}
	
	@Override
	public String getLangPref()
	{
		return getStringProperty(RecordPropertyId.P_LANG_PREF, "");
	}
	
	@Override
	public void setLangPref(String langPref)
	{
		setStringProperty(RecordPropertyId.P_LANG_PREF, langPref);
	}
	
    ////////////////////////////////////////////////////////////////////////
    //
    // Translations
    //
    ////////////////////////////////////////////////////////////////////////

    @Override
	public String getNoticePref() {
		// Gives a one-character string. The notice code's fallback of '-' reads as "-".
		return String.valueOf(getNotificationMediumCode());
	}
    
	@Override
	public void setNoticePref(String pref) {
		// Only zero or one character passes this check. A string of length 1 is stored as its
		// single character. "" throws from charAt(0), and null throws on length().
		if (pref.length() > 1)
			throw new IllegalArgumentException();
		// Going through setNotificationMediumCode means " " is stored as '-'.
		setNotificationMediumCode(pref.charAt(0));
	}
	


	@Override
    public Integer getCheckoutTotal() {
		return getIntegerProperty(RecordPropertyId.P_TOTCHECKOUT);
	}
	@Override
    public void setCheckoutTotal(Integer total) {
		setIntegerProperty(RecordPropertyId.P_TOTCHECKOUT, total);
	}
	@Override
    public Integer getRenewalTotal() {
		return getIntegerProperty(RecordPropertyId.P_TOTRENWAL);
	}
	@Override
    public void setRenewalTotal(Integer total) {
		setIntegerProperty(RecordPropertyId.P_TOTRENWAL, total);
	}
	@Override
    public Integer getCheckoutCount() {
		return getIntegerProperty(RecordPropertyId.P_CUR_CHKOUT);
	}
	
	@Override
    public void setCheckoutCount(Integer count) {
		// A virtual record id forces the stored count to 0, whatever was passed in.
		if (getRecordId().isVirtual())
			count = 0;
		setIntegerProperty(RecordPropertyId.P_CUR_CHKOUT, count);
	}
	
	@Override
    public Character getPatronMessageCode() {
		// Uses the getCharProperty overload without a fallback, unlike the '-' fallback in
		// getNotificationMediumCode.
		return getCharProperty(RecordPropertyId.P_MESSAGE);
	}
	@Override
    public void setPatronMessageCode(Character code) {
		setCharacterProperty(RecordPropertyId.P_MESSAGE, code);
	}
	
	@Override
    public Integer getHighestLevelOverdueNum() {
		return getIntegerProperty(RecordPropertyId.P_HLODUES);
	}
	@Override
    public void setHighestLevelOverdueNum(Integer num) {
		setIntegerProperty(RecordPropertyId.P_HLODUES, num);
	}
	
	@Override
    public Integer getClaimsReturnedTotal() {
		return getIntegerProperty(RecordPropertyId.P_CLRTRND);
	}
	
	@Override
    public void setClaimsReturnedTotal(Integer total) {
		setIntegerProperty(RecordPropertyId.P_CLRTRND, total);
	}
	
	@Override
    public BigDecimal getOwedAmount() {
		return getBigDecimalProperty(RecordPropertyId.P_MONEYOWED);
	}
	@Override
    public void setOwedAmount(BigDecimal amount) {
		setBigDecimalProperty(RecordPropertyId.P_MONEYOWED, amount);
	}
	
	@Override
    public Integer getItemACount() {
		return getIntegerProperty(RecordPropertyId.P_ITEMA);
	}
	@Override
    public void setItemACount(Integer count) {
		setIntegerProperty(RecordPropertyId.P_ITEMA, count);
	}
	
	@Override
    public Integer getItemBCount() {
		return getIntegerProperty(RecordPropertyId.P_ITEMB);
	}
	@Override
    public void setItemBCount(Integer count) {
		setIntegerProperty(RecordPropertyId.P_ITEMB, count);
	}
	
	@Override
    public Integer getInHouseUseTotal() {
		return getIntegerProperty(RecordPropertyId.P_PIUSE);
	}
	@Override
    public void setInHouseUseTotal(Integer total) {
		setIntegerProperty(RecordPropertyId.P_PIUSE, total);
	}
	
	@Override
    public Integer getOverduePenalty() {
		return getIntegerProperty(RecordPropertyId.P_OD_PENALTY);
	}
	@Override
    public void setOverduePenalty(Integer penalty) {
		setIntegerProperty(RecordPropertyId.P_OD_PENALTY, penalty);
	}
	
	@Override
    public Integer getIllCheckoutTotal() {
		return getIntegerProperty(RecordPropertyId.P_TOT_ILLCHKOUT);
	}
	@Override
    public void setIllCheckoutTotal(Integer total) {
		setIntegerProperty(RecordPropertyId.P_TOT_ILLCHKOUT, total);
	}
	
	@Override
    public BigDecimal getDebitAmount() {
		return getBigDecimalProperty(RecordPropertyId.P_DEBIT_BAL);
	}
	@Override
    public void setDebitAmount(BigDecimal amount) {
		setBigDecimalProperty(RecordPropertyId.P_DEBIT_BAL, amount);
	}
	
	@Override
    public Integer getItemCCount() {
		return getIntegerProperty(RecordPropertyId.P_MITEMC);
	}
	@Override
    public void setItemCCount(Integer count) {
		setIntegerProperty(RecordPropertyId.P_MITEMC, count);
	}
	
	@Override
    public Integer getItemDCount() {
		return getIntegerProperty(RecordPropertyId.P_MITEMD);
	}
	@Override
    public void setItemDCount(Integer count) {
		setIntegerProperty(RecordPropertyId.P_MITEMD, count);
	}


	@Override
    public Date getActivityGmt() {
		return getDateProperty(RecordPropertyId.P_CIRCACTIVE);
	}
	@Override
    public void setActivityGmt(Date date) {
		setDateProperty(RecordPropertyId.P_CIRCACTIVE, date);
	}
	
	@Override
    public Character getNotificationMediumCode() {
		return getCharProperty(RecordPropertyId.P_NOTICE_PREF, '-');
	}
	@Override
	public void setNotificationMediumCode(Character code) {
		// Null and a single space both become '-', the same value the getter falls back to, so an
		// unset code and a blank code read alike.
		code = (code == null || code == ' ') ? '-' : code;
		setCharacterProperty(RecordPropertyId.P_NOTICE_PREF, code);
	}
	@Override
	public Integer getRegistrationCount() {
		return getIntegerProperty(RecordPropertyId.P_CUR_REGIST);
	}
	@Override
	public void setRegistrationCount(Integer total) {
		setIntegerProperty(RecordPropertyId.P_CUR_REGIST, total);
	}
	@Override
	public Integer getRegistrationTotal() {
		return getIntegerProperty(RecordPropertyId.P_TOT_REGIST);
	}
	@Override
	public void setRegistrationTotal(Integer total) {
		setIntegerProperty(RecordPropertyId.P_TOT_REGIST, total);
	}
	@Override
	public Integer getAttendanceTotal() {
		return getIntegerProperty(RecordPropertyId.P_TOT_ATTEND);
	}
	@Override
	public void setAttendanceTotal(Integer total) {
		setIntegerProperty(RecordPropertyId.P_TOT_ATTEND, total);
	}
	@Override
	public Integer getWaitlistCount() {
		return getIntegerProperty(RecordPropertyId.P_CUR_WAITLIST);
	}
	@Override
	public void setWaitlistCount(Integer count) {
		setIntegerProperty(RecordPropertyId.P_CUR_WAITLIST, count);
	}

	@Override
	public List<Fine> getFines() {
		return fines;
	}

	@Override
	public void setFines(List<Fine> newFines) {
		// When the caller passes back the list returned by getFines, clearing it would also empty
		// the argument. So that list is only renumbered.
		if (fines == newFines) {
			ensureOrder(newFines, false);
			return;
		}
		// Clearing comes before the null check, so setFines(null) leaves the fines empty.
		fines.clear();
		if (newFines == null) {
			return;
		}
		ensureOrder(newFines, true);
	}

	/**
	 * Gives each fine its index as display order, for example [f1, f2, f3] gets 0, 1, 2. When add
	 * is true it also appends each fine to the held list. The fines are handled one at a time, so
	 * a failure part-way leaves the earlier fines renumbered and added.
	 */
	private void ensureOrder(List<Fine> newFines, boolean add) {
		int i = 0;
		for (Fine fine : newFines) {
			// Identity check: each fine must already point at this patron object. Otherwise
			// Spring's Assert throws IllegalArgumentException.
			Assert.isTrue(fine.getPatron() == this);
			fine.setDisplayOrder(i++);
			if (add) fines.add(fine);
		}
	}

	@Override
	public List<PatronName> getNames() {
		return names;
		
	}
	@Override
	public void setNames(List<PatronName> names)
	{
		// Unlike setFines, this neither checks ownership nor sets any order. The list contents are
		// just copied in.
		setChildren(this.names, names);
	}
	
	@Override
	public List<Address> getAddresses() {
		return this.addresses;
	}
	@Override
	public void setAddresses(List<Address> addr) {
		setChildren(this.addresses, addr);
	}
	
	@Override
	public List<Phone> getPhones() {
		return this.phones;
	}
	@Override
	public void setPhones(List<Phone> phones) {
		setChildren(this.phones, phones);
	}
	@Override
	public Boolean getIsReadingHistoryOptIn() {
		return isReadingHistoryOptIn;
	}
	public void setIsReadingHistoryOptIn(Boolean isReadingHistoryOptIn) {
		this.isReadingHistoryOptIn = isReadingHistoryOptIn;
	}

	/**
	 * Change contents of origColl to those of newColl -- WITHOUT CHANGING THE <code>origColl</code>'s
	 * object ID!!
	 */
	static <E> void setChildren(List<E> origColl, List<E> newColl)
	{
		// Passing the held list itself returns early, because clearing it would empty the source
		// as well.
		if (origColl == newColl)
			return;
		
		// A null newColl leaves the held list empty. Otherwise the elements are copied in their
		// original order.
		origColl.clear();
		if (newColl != null)
			origColl.addAll(newColl);
	}

	public VirtualPatronInfoHolder getVpInfoHolder() {
		return vpInfoHolder;
	}

	public void setVpInfoHolder(VirtualPatronInfoHolder vpInfoHolder) {
		this.vpInfoHolder = vpInfoHolder;
	}
	
	@Override
	public Date getRecordLastUpdated() {
		// Read with the getDateProperty overload that takes no fallback argument.
		return getDateProperty(RecordPropertyId.P_RECORD_LAST_UPDATED);
	}

	@Override
	public void setRecordLastUpdated(Date recordLastUpdated) {
		setDateProperty(RecordPropertyId.P_RECORD_LAST_UPDATED, recordLastUpdated);
	}
}
