/*
 * Struts form bean holding the fields of a login request; Struts fills it by calling the setters
 * whose names match request parameter names. The initials and initials password arrive as the
 * j_username and j_password parameters, so their setters carry those names while their getters use
 * the plain names.
 */
package com.taltalix.webapps.logon;

import org.apache.struts.action.ActionForm;

public class ValidateMilAppUserForm extends ActionForm {

	private String m_sUsername;
	private String m_sPassword;
	private String m_sInitials;
	private String m_sInitialsPassword;
	/**
	 * Keeps its default of 0 until setAcctUnit is called.
	 */
	private int m_iAcctUnit;

	public String getUsername() {
		return m_sUsername;
	}

	public void setUsername(String username) {
		m_sUsername = username;
	}

	public String getPassword() {
		return m_sPassword;
	}

	public void setPassword(String password) {
		m_sPassword = password;
	}

	public String getInitials() {
		return m_sInitials;
	}

	/**
	 * @param initials value of the j_username request parameter
	 */
	public void setJ_username(String initials) {
		m_sInitials = initials;
	}

	public String getInitialsPassword() {
		return m_sInitialsPassword;
	}

	/**
	 * @param initialsPassword value of the j_password request parameter
	 */
	public void setJ_password(String initialsPassword) {
		m_sInitialsPassword = initialsPassword;
	}

	public int getAcctUnit() {
		return m_iAcctUnit;
	}

	public void setAcctUnit(int acctUnit) {
		m_iAcctUnit = acctUnit;
	}

}
