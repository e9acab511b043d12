package com.taltalix.record2;

import java.util.Date;

/**
 * packaging of a license record
 */
public interface LicenseRecord extends Record, AccountingUnitAware {

    

    /** object id of the associated Accounting Unit */
    @Override
    public int getAccountingUnitCodeNum();

    /** object id of the associated Accounting Unit */
    @Override
    public void setAccountingUnitCodeNum( int accounting_unit_code_num );

    

    /** confidential code */
    public Character getConfidentialCode();

    /** confidential code */
    public void setConfidentialCode( Character value );

    

    /** autoRenew code */
    public Character getAutoRenewCode();

    /** autoRenew code */
    public void setAutoRenewCode( Character value );

    

    /** status code */
    public Character getStatusCode();

    /** status code */
    public void setStatusCode( Character value );

    

    /** type code */
    public Character getTypeCode();

    /** type code */
    public void setTypeCode( Character value );

    

    /** changeTo code */
    public Character getChangeToCode();

    /** changeTo code */
    public void setChangeToCode( Character value );

    

    /** breachProcedure code */
    public Character getBreachProcedureCode();

    /** breachProcedure code */
    public void setBreachProcedureCode( Character value );

    

    /** terminationProcedure code */
    public Character getTerminationProcedureCode();

    /** terminationProcedure code */
    public void setTerminationProcedureCode( Character value );

    

    /** perpetualAccess code */
    public Character getPerpetualAccessCode();

    /** perpetualAccess code */
    public void setPerpetualAccessCode( Character value );

    

    /** archivalProvisions code */
    public Character getArchivalProvisionsCode();

    /** archivalProvisions code */
    public void setArchivalProvisionsCode( Character value );

    

    /** warranty code */
    public Character getWarrantyCode();

    /** warranty code */
    public void setWarrantyCode( Character value );

    

    /** disabilityCompliance code */
    public Character getDisabilityComplianceCode();

    /** disabilityCompliance code */
    public void setDisabilityComplianceCode( Character value );

    

    /** perfReq code */
    public Character getPerformanceRequirementCode();

    /** perfReq code */
    public void setPerformanceRequirementCode( Character value );

    

    /** liability code */
    public Character getLiabilityCode();

    /** liability code */
    public void setLiabilityCode( Character value );

    

    /** idemnification code */
    public Character getIdemnificationCode();

    /** idemnification code */
    public void setIdemnificationCode( Character value );

    

    /** lawAndVenue code */
    public Character getLawAndVenueCode();

    /** lawAndVenue code */
    public void setLawAndVenueCode( Character value );

    

    /** user confidentiality code */
    public Character getUserConfidentialityCode();

    /** user confidentiality code */
    public void setUserConfidentialityCode( Character value );

    

    /** suppress code */
    public Character getSuppressCode();

    /** suppress code */
    public void setSuppressCode( Character value );

    

    /** lcode 1 */
    public Character getLcode1();

    /** lcode 1 */
    public void setLcode1( Character value );

    
    
    /** lcode 2 */
    public Character getLcode2();

    /** lcode 2 */
    public void setLcode2( Character value );

    
    
    /** lcode 3 */
    public Character getLcode3();

    /** lcode 3 */
    public void setLcode3( Character value );

    

    /** number of concurrent users for this license */
    public Integer getConcurrentUsersCount();

    /** number of concurrent users for this license */
    public void setConcurrentUsersCount( Integer value );

    

    /** breach cure period */
    public Integer getBreachCure();

    /** breach cure period */
    public void setBreachCure( Integer value );

    

    /** cancellation notice period */
    public Integer getCancellationNotice();

    /**
     * Cancellation notice period. Like the other counts and periods here it is an Integer, so the
     * type lets callers pass null. Code that unboxes the value must check for null first.
     */
    public void setCancellationNotice( Integer value );

    


    /** date when the license is signed */
    public Date getLicenseSignGmt();

    /** date when the license is signed */
    public void setLicenseSignGmt( Date value );

    

    /** date when the license is signed by the licensor */
    public Date getLicensorSignGmt();

    /** date when the license is signed by the licensor */
    public void setLicensorSignGmt( Date value );

    

    /** date when the licensed terms start */
    public Date getContractStartGmt();

    /** date when the licensed terms start */
    public void setContractStartGmt( Date value );


    
    /** date when the licensed terms end */
    public Date getContractEndGmt();

    /** date when the licensed terms end */
    public void setContractEndGmt( Date value );

}
