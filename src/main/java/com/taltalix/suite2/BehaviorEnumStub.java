/*
 * Holds a code, description and selection ordering that are fixed at construction, since there are
 * no setters, and reports the code as its string form.
 */
package com.taltalix.suite2;

/**
 * 
 * The most basic implementation of the BehaviorEnum interface for client use.
 * 
 */
public class BehaviorEnumStub implements BehaviorEnum {

	private String code;
	
	private String description;
	
	private Integer selectionOrdering;
	
	public BehaviorEnumStub(String code, String description){
		this.code = code;
		this.description = description;	
		// The two-argument constructor stores -1 as the ordering when none is given.
		this.selectionOrdering = -1;
	}
	
	public BehaviorEnumStub(String code, String description, Integer selectionOrdering){
		this.code = code;
		this.description = description;	
		this.selectionOrdering = selectionOrdering;
	}
	
	
	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Integer getSelectionOrdering() {
		return selectionOrdering;
	}

	public String toString(){
		return getCode();
	}
}
