package com.taltalix.record2;

/**
 * Only the password usage flag has a setter. Name and username are read-only through this
 * interface.
 */
public interface MemberRecord extends Record {


    
    /** the character used to specify "allowed password usage" */
    public char getAllowPassword();

    /** the character used to specify "allowed password usage" */
    public void setAllowPassword( char allowPassword );

    
    
    /** the member name */
    public String getName();

    
    
    /** the member's username */
    public String getUsername();

    

}
