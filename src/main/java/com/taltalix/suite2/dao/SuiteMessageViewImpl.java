/*
 * Mutable bean for one message row holding five string columns, filled through setters. It is
 * exposed through the read-only view interface and is Serializable so rows can be handed out.
 */
package com.taltalix.suite2.dao;

import java.io.Serializable;

import com.taltalix.suite2.SuiteMessageView;

/**
 * One row of the suite_message_view: a message of a suite of an application in a language.
 */
public class SuiteMessageViewImpl implements SuiteMessageView, Serializable {

	private static final long serialVersionUID = 1L;

	private String suite;
	private String app;
	private String code;
	private String lang;
	private String value;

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
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Joins the fields with colons in the order suite, app, code, lang, value, e.g.
		// "s:a:c:en:v"; a null field prints as "null".
		return suite + ":" + app + ":" + code + ":" + lang + ":" + value;
	}
}
