/*
 * Carries a translator's id, username and password as a serializable value; equality and hashing
 * use the id alone, so a stub with a null id equals only other null-id stubs.
 */
package com.taltalix.trans.stub;

import com.taltalix.trans.Translator;

import java.io.Serializable;

/**
 * A translator's login, as sent between the translation service and its clients.
 * Equality compares only id.
 */
public class TranslatorStub implements Translator, Serializable {
	public static final long serialVersionUID = 1L;
	private Integer id;
	private String username;
	private String password;

	public TranslatorStub() {
	}

	public TranslatorStub(Integer id) {
		this.id = id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Username and password are ignored, so two stubs with the same id are equal even if their
	 * credentials differ.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof TranslatorStub))
			return false;
		TranslatorStub other = (TranslatorStub) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	/**
	 * A null id hashes to 0, otherwise to the Integer's own hash, matching equals.
	 */
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
