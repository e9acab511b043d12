/*
 * Mutable bean for one behaviour row holding five string columns, filled through setters. It is
 * exposed through the read-only view interface and is Serializable so rows can be handed out.
 */
package com.taltalix.suite2.dao;

import java.io.Serializable;

import com.taltalix.suite2.SuiteBehaviorView;

/**
 * One row of the suite_behavior_view: a behaviour value of a suite of an application.
 */
public class SuiteBehaviorViewImpl implements SuiteBehaviorView, Serializable {

	private static final long serialVersionUID = 1L;

	private String suite;
	private String app;
	private String code;
	private String value;
	private String type;

	@Override
	public String getSuite() {
		return suite;
	}

	public void setSuite(String suite) {
		this.suite = suite;
	}

	@Override
	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Joins the fields with colons in the order suite, app, code, value, type, e.g.
		// "s:a:c:v:t"; a null field prints as "null".
		return suite + ":" + app + ":" + code + ":" + value + ":" + type;
	}
}
