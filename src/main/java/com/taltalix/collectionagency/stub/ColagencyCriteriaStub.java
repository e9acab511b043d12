/*
 * Mutable, serializable copy of a collection agency's selection criteria: ptypes, home libraries,
 * amount thresholds, an absolute or relative date window, grace period, fee, email and submission
 * settings. It can be built empty, copied from any ColagencyCriteria, or built from every value at
 * once. The two set properties are copied into fresh HashSets by their setters, which both
 * non-empty constructors use. equals and hashCode look only at the home-library set, while
 * compareTo orders by id.
 */
package com.taltalix.collectionagency.stub;

import com.taltalix.collectionagency.ColagencyCriteria;
import com.taltalix.collectionagency.ColagencyCriteriaHomeLibrary;
import com.taltalix.collectionagency.ColagencyCriteriaPtype;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ColagencyCriteriaStub implements Serializable, ColagencyCriteria, Comparable<Object> {
	private static final long serialVersionUID = 0L;
	private Long id;
	private String name;
	private Set<ColagencyCriteriaPtype> ptypes;
	private Set<ColagencyCriteriaHomeLibrary> homeLibrary;
	private BigDecimal minimumOwedAmt;
	private boolean useRelativeDate;
	private String relativeStartDate;
	private String relativeEndDate;
	private Date startDate;
	private Date endDate;
	private int gracePeriod;
	private BigDecimal removeIfLessThanAmt;
	private BigDecimal agencyFeeAmt;
	private String emailSource;
	private String emailTo;
	private String emailCc;
	private String emailSubject;
	private boolean autoNewSubmission;
	private String autoUpdateSubmission;
	private boolean requireBill;
	
	/**
	 * Records whether the relative-date fields were taken in. It is false after the empty
	 * constructor and true after the full constructor. After the copy constructor it depends on
	 * whether the source's getUseRelativeDate threw NullPointerException.
	 */
	boolean relativeDatesExist = false;
	
	public ColagencyCriteriaStub(){}
	
	public ColagencyCriteriaStub(ColagencyCriteria crit){
		id = crit.getId();
		name = crit.getName();
		// Goes through the setters so this object gets its own sets, and a null source set becomes
		// an empty one.
		setPtypes(crit.getPtypes());
		setHomeLibrary(crit.getHomeLibrary());
		minimumOwedAmt = crit.getMinimumOwedAmt();
		
		// A NullPointerException from the source's getter means no relative dates. In that case
		// useRelativeDate stays false and both relative date strings stay null.
		try
		{
			useRelativeDate = crit.getUseRelativeDate();
			relativeDatesExist = true;
		}catch(NullPointerException npe)
		{
			relativeDatesExist = false;
		}
		
		// The relative start and end strings are read only when the flag read above succeeded.
		if(relativeDatesExist)
		{
			relativeStartDate = crit.getRelativeStartDate();
			relativeEndDate = crit.getRelativeEndDate();
		}
		// The remaining getters are not guarded, so any exception they throw leaves the
		// constructor.
		startDate = crit.getStartDate();
		endDate = crit.getEndDate();
		gracePeriod = crit.getGracePeriod();
		removeIfLessThanAmt = crit.getRemoveIfLessThanAmt();
		agencyFeeAmt = crit.getAgencyFeeAmt();
		emailSource = crit.getEmailSource();
		emailTo = crit.getEmailTo();
		emailCc = crit.getEmailCc();
		emailSubject = crit.getEmailSubject();
		autoNewSubmission = crit.getAutoNewSubmission();
		autoUpdateSubmission = crit.getAutoUpdateSubmission();
		requireBill = crit.getRequireBill();
		
	}
	
	/**
	 * requireBill comes right after gracePeriod in this argument list, not where its field is
	 * declared, so positional callers must follow this order.
	 */
	public ColagencyCriteriaStub(Long id, String name, Set<ColagencyCriteriaPtype> ptypes,
								 Set<ColagencyCriteriaHomeLibrary> homeLibrary, BigDecimal minimumOwedAmt,
								 boolean useRelativeDate, String relativeStartDate, String relativeEndDate,
								 Date startDate, Date endDate, int gracePeriod, boolean requireBill,
								 BigDecimal removeIfLessThanAmt, BigDecimal agencyFeeAmt, String emailSource,
								 String emailTo, String emailCc, String emailSubject, boolean autoNewSubmission,
								 String autoUpdateSubmission){
		this.id = id;
		this.name = name;
		setPtypes(ptypes);
		setHomeLibrary(homeLibrary);
		this.minimumOwedAmt = minimumOwedAmt;
		this.useRelativeDate = useRelativeDate;
		this.relativeStartDate = relativeStartDate;
		this.relativeEndDate = relativeEndDate;
		this.startDate = startDate;
		this.endDate = endDate;
		this.gracePeriod = gracePeriod;
		this.requireBill = requireBill;
		this.removeIfLessThanAmt = removeIfLessThanAmt;
		this.agencyFeeAmt = agencyFeeAmt;
		this.emailSource = emailSource;
		this.emailTo = emailTo;
		this.emailCc = emailCc;
		this.emailSubject = emailSubject;
		this.autoNewSubmission = autoNewSubmission;
		this.autoUpdateSubmission = autoUpdateSubmission;
		
		// Relative dates are marked present even when both relative strings are null.
		relativeDatesExist = true;
	}
	
	public boolean relativeDatesExist()
	{
		return relativeDatesExist;
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the internal set itself, so a caller's changes alter this object. The set is null
	 * only after the empty constructor if setPtypes was never called.
	 */
	public Set<ColagencyCriteriaPtype> getPtypes() {
		return ptypes;
	}
	/**
	 * Copies the given set, so later changes to the caller's set do not reach this object. A null
	 * argument becomes an empty set.
	 */
	public void setPtypes(Set<ColagencyCriteriaPtype> ptypes) {
		if(ptypes == null){
			this.ptypes = new HashSet<ColagencyCriteriaPtype>();
		} else {
			this.ptypes = new HashSet<ColagencyCriteriaPtype>(ptypes);
		}
	}
	public Set<ColagencyCriteriaHomeLibrary> getHomeLibrary() {
		return homeLibrary;
	}
	/**
	 * Works the same way as setPtypes: it copies the set and turns null into an empty set.
	 */
	public void setHomeLibrary(Set<ColagencyCriteriaHomeLibrary> homeLibrary) {
		if(homeLibrary == null){
			this.homeLibrary = new HashSet<ColagencyCriteriaHomeLibrary>();
		} else {
			this.homeLibrary = new HashSet<ColagencyCriteriaHomeLibrary>(homeLibrary);
		}
	}
	public BigDecimal getMinimumOwedAmt() {
		return minimumOwedAmt;
	}
	public void setMinimumOwedAmt(BigDecimal minimumOwedAmt) {
		this.minimumOwedAmt = minimumOwedAmt;
	}
	public void setUseRelativeDate(boolean useRelativeDate) {
		this.useRelativeDate = useRelativeDate;
	}
	public boolean getUseRelativeDate() {
		return useRelativeDate;
	}
	public void setRelativeStartDate(String relativeStartDate) {
		this.relativeStartDate = relativeStartDate;
	}
	public String getRelativeStartDate() {
		return relativeStartDate;
	}
	public void setRelativeEndDate(String relativeEndDate) {
		this.relativeEndDate = relativeEndDate;
	}
	public String getRelativeEndDate() {
		return relativeEndDate;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public int getGracePeriod() {
		return gracePeriod;
	}
	public void setGracePeriod(int gracePeriod) {
		this.gracePeriod = gracePeriod;
	}
	public BigDecimal getRemoveIfLessThanAmt() {
		return removeIfLessThanAmt;
	}
	public void setRemoveIfLessThanAmt(BigDecimal removeIfLessThanAmt) {
		this.removeIfLessThanAmt = removeIfLessThanAmt;
	}
	public BigDecimal getAgencyFeeAmt() {
		return agencyFeeAmt;
	}
	public void setAgencyFeeAmt(BigDecimal agencyFeeAmt) {
		this.agencyFeeAmt = agencyFeeAmt;
	}
	public String getEmailSource() {
		return emailSource;
	}
	public void setEmailSource(String emailSource) {
		this.emailSource = emailSource;
	}
	public String getEmailTo() {
		return emailTo;
	}
	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}
	public String getEmailCc() {
		return emailCc;
	}
	public void setEmailCc(String emailCc) {
		this.emailCc = emailCc;
	}
	public String getEmailSubject() {
		return emailSubject;
	}
	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}
	public boolean getAutoNewSubmission() {
		return autoNewSubmission;
	}
	public void setAutoNewSubmission(boolean autoNewSubmission) {
		this.autoNewSubmission = autoNewSubmission;
	}
	public String getAutoUpdateSubmission() {
		return autoUpdateSubmission;
	}
	public void setAutoUpdateSubmission(String autoUpdateSubmission) {
		this.autoUpdateSubmission = autoUpdateSubmission;
	}
	public boolean getRequireBill() {
		return requireBill;
	}
	public void setRequireBill(boolean requireBill) {
		this.requireBill = requireBill;
	}
	
	/**
	 * Two criteria are equal when their home-library sets are equal, whatever their ids, names or
	 * other fields. For example, ids 1 and 2 with equal home-library sets are equal.
	 */
	public boolean equals(Object obj){
		if(this == obj){
			return true;
		}
		
		if(obj instanceof ColagencyCriteriaStub){
			return Objects.equals(((ColagencyCriteriaStub)obj).getHomeLibrary(), this.getHomeLibrary());
		}
		
		return false;
	}
	
	/**
	 * Uses only the home-library set, as equals does. A null set hashes to 0.
	 */
	public int hashCode(){
		return Objects.hashCode(this.getHomeLibrary());
	}
	
	/**
	 * Orders by id only. Both ids must be non-null, or Long.compareTo throws NullPointerException,
	 * and a non-stub argument raises IllegalArgumentException. Because equals ignores id, sorted
	 * and hashed collections group these objects differently.
	 */
	@Override
	public int compareTo(Object obj) {
		if(obj instanceof ColagencyCriteriaStub){
			ColagencyCriteriaStub otherObj = (ColagencyCriteriaStub)obj;
			return this.getId().compareTo(otherObj.getId());
		} else {
			throw new IllegalArgumentException("obj must be an instance of ColagencyCriteriaStub");
		}
	}
	
}
