/*
 * Holds a suite's application, code and description. Code and description have setters. The
 * application can only be set through the three-argument constructor, so the no-arg constructor
 * leaves it null.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.Application;
import com.taltalix.suite2.Suite;

/**
 * This class is the data-driven implementation of the Suite interface.
 */
public class SuiteImpl implements Suite {
	private Long id;
		  
	private Application application;
	private String code;
	private String description;

	/**
	 * Basic constructor for use when building
	 */
	public SuiteImpl() {
	}
	
	public SuiteImpl(Application application, String code, String description) {
		super();
		this.code = code;
		this.description = description;
		this.application = application;
	}
	
	@Override
	public String getApplicationCode() {
		// Reads through getApplication, so a suite built with the no-arg constructor throws
		// NullPointerException here.
		return getApplication().getCode();
	}
	
	@Override
	public String getCode() {
		return code;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	public Application getApplication() {
		return application;
	}
	
	public void setCode(String newCode) {
		code = newCode;
	}
	
	public void setDescription(String newDesc) {
		description = newDesc;
	}

	
}
