/*
 * Exposes a license record's fields as typed accessors, each reading or writing one property of
 * the inherited record under a fixed RecordPropertyId key. Character codes use the
 * getCharProperty/setCharacterProperty pair, counts use the integer pair, dates use the date pair
 * and text uses the string pair. Each getter and its setter share the same key. The accounting
 * unit number is the only value this class holds in a field of its own.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.AccountingUnitAware;
import com.taltalix.record2.LicenseRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;

import java.util.Date;

/**
 * Extends RecordImpl for property storage and adds AccountingUnitAware, whose number is kept
 * outside the keyed properties.
 */
public class LicenseRecordImpl extends RecordImpl implements LicenseRecord, AccountingUnitAware {

    //-------------------------------------------------------------------------
    //
    // Members
    //
    //-------------------------------------------------------------------------
    
    private Integer accountingUnitCodeNum;

    //-------------------------------------------------------------------------
    //
    // Constructors
    //
    //-------------------------------------------------------------------------    

    protected LicenseRecordImpl() { }
    /**
     * Package-private, so code outside this package can only build an instance through a subclass
     * and the protected no-argument constructor; the id is handed straight to RecordImpl.
     */
    LicenseRecordImpl(RecordId recId) { super(recId); }
    

    //-------------------------------------------------------------------------
    //
    // Methods
    //
    //-------------------------------------------------------------------------    

    //
    // AccountingUnitAware implementation
    //
    
    @Override
    public int getAccountingUnitCodeNum() {
        // The field stays null until the setter runs, and null is reported as 0, so an unset unit
        // and unit 0 read the same.
        return (accountingUnitCodeNum == null ? 0 : accountingUnitCodeNum);
    }

    @Override
    public void setAccountingUnitCodeNum(int accountingUnitCodeNum) {
        // The int is autoboxed. After the first call the getter returns the stored number instead
        // of the 0 default.
        this.accountingUnitCodeNum = accountingUnitCodeNum;
    }
    
    //
    // LicenseRecord getters/setters
    //
    
    @Override
    public Character getConfidentialCode() {
        // Every character-code pair reads with getCharProperty and writes with
        // setCharacterProperty under one key; a getter and setter given different keys would split
        // one field into two.
        return getCharProperty(RecordPropertyId.L_CONFIDENTL);
    }

    @Override
    public void setConfidentialCode(Character confidentialCode) {
        setCharacterProperty(RecordPropertyId.L_CONFIDENTL, confidentialCode);
    }

    @Override
    public Character getAutoRenewCode() {
        // The value is a nullable Character; no checks on allowed codes are made in this class.
        return getCharProperty(RecordPropertyId.L_AUTORENEW);
    }

    
    
    @Override
    public void setAutoRenewCode(Character autoRenewCode) {
        setCharacterProperty(RecordPropertyId.L_AUTORENEW, autoRenewCode);

    }

    @Override
    public Character getStatusCode() {
    	return getCharProperty(RecordPropertyId.L_STATUS);
    }

    @Override
    public void setStatusCode(Character statusCode) {
        setCharacterProperty(RecordPropertyId.L_STATUS, statusCode);

    }
    
    @Override
    public Character getTypeCode() {
        return getCharProperty(RecordPropertyId.L_TYPE);
    }

    
    
    @Override
    public void setTypeCode(Character typeCode) {
        setCharacterProperty(RecordPropertyId.L_TYPE,typeCode);
    }

    
    @Override
    public Character getChangeToCode(){
        // The change-to code is stored under the L_CHNGECONTR key; only this getter and its setter
        // tie that key to this name.
        return getCharProperty(RecordPropertyId.L_CHNGECONTR);
    }

    
    
    @Override
    public void setChangeToCode(Character changeToCode) {
        setCharacterProperty(RecordPropertyId.L_CHNGECONTR, changeToCode);

    }
  
    @Override
    public Character getBreachProcedureCode() {
        // Breach and termination procedure codes sit under separate keys, L_BRCHPROCDR and
        // L_TERMPROCDR, so setting one never touches the other.
        return getCharProperty(RecordPropertyId.L_BRCHPROCDR);
    }

    
    @Override
    public void setBreachProcedureCode(Character breachProcedureCode) {
        setCharacterProperty(RecordPropertyId.L_BRCHPROCDR, breachProcedureCode);

    }

    @Override
    public Character getTerminationProcedureCode() {
        return getCharProperty(RecordPropertyId.L_TERMPROCDR);
    }

    @Override
    public void setTerminationProcedureCode(Character terminationProcedureCode) {
        setCharacterProperty(RecordPropertyId.L_TERMPROCDR, terminationProcedureCode);

    }

    @Override
    public Character getPerpetualAccessCode() {
        return getCharProperty(RecordPropertyId.L_PERPTLACC);
    }

    @Override
    public void setPerpetualAccessCode(Character perpetualAccessCode) {
        setCharacterProperty(RecordPropertyId.L_PERPTLACC, perpetualAccessCode);

    }

    @Override
    public Character getArchivalProvisionsCode() {
        return getCharProperty(RecordPropertyId.L_ARCHVLPROV);
    }

    @Override
    public void setArchivalProvisionsCode(Character archivalProvisionsCode) {
        setCharacterProperty(RecordPropertyId.L_ARCHVLPROV, archivalProvisionsCode);

    }

    @Override
    public Character getWarrantyCode() {
        return getCharProperty(RecordPropertyId.L_WARRANTY);
    }

    @Override
    public void setWarrantyCode(Character warrantyCode) {
        setCharacterProperty(RecordPropertyId.L_WARRANTY, warrantyCode);

    }

    @Override
    public Character getDisabilityComplianceCode() {
        return getCharProperty(RecordPropertyId.L_DISABLECOM);
    }

    @Override
    public void setDisabilityComplianceCode(Character disabilityComplianceCode) {
        setCharacterProperty(RecordPropertyId.L_DISABLECOM, disabilityComplianceCode);

    }

    @Override
    public Character getPerformanceRequirementCode() {
        return getCharProperty(RecordPropertyId.L_PERFRMREQ);
    }

    @Override
    public void setPerformanceRequirementCode(Character performanceRequirementCode) {
        setCharacterProperty(RecordPropertyId.L_PERFRMREQ, performanceRequirementCode);

    }

    @Override
    public Character getLiabilityCode() {
        return getCharProperty(RecordPropertyId.L_LIABILITY);
    }

    @Override
    public void setLiabilityCode(Character liabilityCode) {
        setCharacterProperty(RecordPropertyId.L_LIABILITY, liabilityCode);

    }

    @Override
    public Character getIdemnificationCode() {
        // Reads L_INDEMNIFCT. The method name is spelled differently from the key, so searches by
        // either spelling find only half of the pair.
        return getCharProperty(RecordPropertyId.L_INDEMNIFCT);
    }

    @Override
    public void setIdemnificationCode(Character idemnificationCode) {
        setCharacterProperty(RecordPropertyId.L_INDEMNIFCT, idemnificationCode);

    }

    @Override
    public Character getLawAndVenueCode() {
        return getCharProperty(RecordPropertyId.L_LAWVENUE);
    }

    @Override
    public void setLawAndVenueCode(Character lawAndVenueCode) {
        setCharacterProperty(RecordPropertyId.L_LAWVENUE, lawAndVenueCode);

    }

    @Override
    public Character getUserConfidentialityCode() {
        return getCharProperty(RecordPropertyId.L_USRCONFID);
    }

    @Override
    public void setUserConfidentialityCode(Character userConfidentialityCode) {
        setCharacterProperty(RecordPropertyId.L_USRCONFID, userConfidentialityCode);

    }

    @Override
    public Character getSuppressCode() {
        return getCharProperty(RecordPropertyId.L_SUPPRESS);
    }

    @Override
    public void setSuppressCode(Character suppressCode) {
        setCharacterProperty(RecordPropertyId.L_SUPPRESS, suppressCode);

    }
    

    /**
     * The three generic local codes map one-to-one onto L_LCODE1, L_LCODE2 and L_LCODE3 and carry
     * no further meaning here.
     */
    @Override
    public Character getLcode1() {
        return getCharProperty(RecordPropertyId.L_LCODE1);
    }

    @Override
    public void setLcode1(Character lcode1) {
        setCharacterProperty(RecordPropertyId.L_LCODE1, lcode1);

    }

    @Override
    public Character getLcode2() {
        return getCharProperty(RecordPropertyId.L_LCODE2);
    }

    @Override
    public void setLcode2(Character lcode2) {
        setCharacterProperty(RecordPropertyId.L_LCODE2, lcode2);
        
    }

    @Override
    public Character getLcode3() {
        return getCharProperty(RecordPropertyId.L_LCODE3);
    }

    @Override
    public void setLcode3(Character lcode3) {
        setCharacterProperty(RecordPropertyId.L_LCODE3, lcode3);
        
    }

    
    @Override
    public Integer getConcurrentUsersCount() {
    	// Counts come back as a boxed Integer, so a caller unboxing an unset value into an int
    	// gets a NullPointerException.
    	return getIntegerProperty(RecordPropertyId.L_CONCRNT);
    }

    @Override
    public void setConcurrentUsersCount(Integer concurrentUsersCount) {
    	setIntegerProperty(RecordPropertyId.L_CONCRNT, concurrentUsersCount);
    }

    @Override
    public Integer getBreachCure() {
        // The breach cure value lives in the generic numeric slot L_LNUM1, and the cancellation
        // notice lives in L_LNUM2. The pairing of name to slot exists only in these accessors.
        return getIntegerProperty(RecordPropertyId.L_LNUM1);
    }
    
    @Override
    public void setBreachCure(Integer bc) {
        // Writes the given Integer, null included, into L_LNUM1.
        setIntegerProperty(RecordPropertyId.L_LNUM1, bc);
    }

    @Override
    public Integer getCancellationNotice() {
        return getIntegerProperty(RecordPropertyId.L_LNUM2);
    }
    
    @Override
    public void setCancellationNotice(Integer cn) {
        setIntegerProperty(RecordPropertyId.L_LNUM2, cn);
    }

    
    @Override
    public Date getLicenseSignGmt() {
    	// Signature and contract dates use the generic date slots L_LDATE0 to L_LDATE3 in order:
    	// license sign, licensor sign, contract start, contract end.
    	return getDateProperty(RecordPropertyId.L_LDATE0);
    }
    
    @Override
    public void setLicenseSignGmt(Date d) {
    	setDateProperty(RecordPropertyId.L_LDATE0, d);
    }
    
    @Override
    public Date getLicensorSignGmt() {
    	return getDateProperty(RecordPropertyId.L_LDATE1);
    }
    
    @Override
    public void setLicensorSignGmt(Date d) {
    	setDateProperty(RecordPropertyId.L_LDATE1, d);
    }
    
    @Override
    public Date getContractStartGmt() {
    	return getDateProperty(RecordPropertyId.L_LDATE2);
    }
    
    @Override
    public void setContractStartGmt(Date d) {
    	setDateProperty(RecordPropertyId.L_LDATE2, d);
    }
    
    @Override
	public Date getContractEndGmt() {
    	// Contract end is L_LDATE3. Swapping slot numbers among these four accessors would
    	// silently move stored dates between fields.
    	return getDateProperty(RecordPropertyId.L_LDATE3);
    }
    
    @Override
    public void setContractEndGmt(Date d) {
    	setDateProperty(RecordPropertyId.L_LDATE3, d);
    }
    
	public Date getLdate4() {
    	// The fifth date slot is exposed under its slot name, L_LDATE4, with no domain name
    	// attached.
    	return getDateProperty(RecordPropertyId.L_LDATE4);
    }
    
    public void setLdate4(Date d) {
    	setDateProperty(RecordPropertyId.L_LDATE4, d);
    }
    
    public String getLanguageCode() {
    	// Unlike the other getter families, the string reads pass a second argument, an empty
    	// string, to getStringProperty along with the key.
    	return getStringProperty(RecordPropertyId.L_LANG,"");
    }
    
    public void setLanguageCode(String s) {
    	// Writes the string as given under L_LANG. No empty-string substitution happens on this
    	// write path.
    	setStringProperty(RecordPropertyId.L_LANG, s);
    }
    
    public String getCountryCode() {
    	return getStringProperty(RecordPropertyId.L_CNTRY,"");
    }
    
    public void setCountryCode(String s) {
    	setStringProperty(RecordPropertyId.L_CNTRY, s);
    }
    
    public String getLlang2() {
    	// The second language slot is exposed under its key name, L_LLANG2, like the last date
    	// slot.
    	return getStringProperty(RecordPropertyId.L_LLANG2,"");
    }
    
    public void setLlang2(String s) {
    	setStringProperty(RecordPropertyId.L_LLANG2, s);
    }

}
