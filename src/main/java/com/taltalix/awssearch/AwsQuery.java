/*
 * A query that can be copied, combined with another under a BooleanMatch operand, and rendered as
 * a string.
 */
package com.taltalix.awssearch;

public interface AwsQuery {
    
    public AwsQuery copy();
    
    public AwsQuery add(AwsQuery query, BooleanMatch booleanMatchOperand);
    
    public String asString();
}
