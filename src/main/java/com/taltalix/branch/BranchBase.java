/*
 * Holds the fields shared by Branch implementations and answers the read side of Branch.
 * Subclasses fill the protected fields and supply the names and the coordinate setters.
 */
package com.taltalix.branch;

public abstract class BranchBase implements Branch {

	
    protected int codeNum;
    protected String address;
    protected String emailSource;
    protected String emailReplyTo;
    protected String addressLatitude;
    protected String addressLongitude;
    protected boolean isILL;
    protected boolean isInnReach;
    protected boolean isCourseReserve;
    
    @Override
    public Long getId() {
        // The id is the code number widened to Long, e.g. codeNum 12 gives 12L, so there is no
        // separate id field to keep in step.
        return (long) codeNum;
    }

    @Override
    public int getCodeNum() {
        return codeNum;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getEmailSource() {
        return emailSource;
    }

    @Override
    public String getEmailReplyTo() {
        return emailReplyTo;
    }
    
    @Override
    public String getAddressLatitude() {
    	return this.addressLatitude;
    }
    
    @Override
    public String getAddressLongitude() {
    	return this.addressLongitude;
    }

}
