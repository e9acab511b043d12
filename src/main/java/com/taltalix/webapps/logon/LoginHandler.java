package com.taltalix.webapps.logon;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/** This interface allows a LoginHandler object to handle successful logins.
 * It does not allow for failed logins, just successful ones. At the time of
 * doHandle the following session variables have been set:
 * SessionResource.MILCONNECTION
 * and, when the login produced a subject:
 * SessionResource.SUBJECT
 * 
 * LoginFilter calls LoginHandler.doHandle.
 * 
 * Example setup in web.xml: 
 * <filter>
 *  <filter-name>AuthFilter</filter-name>
 *  <filter-class>com.taltalix.webapps.logon.LoginFilter</filter-class>
 *  <init-param>
 *    <param-name>post_login_handler</param-name>
 *    <param-value>com.taltalix.webapps.logon.MyPostLoginHandler</param-value>
 *  </init-param>
 * </filter>
 */
public interface LoginHandler {

	/** Called once when the filter is initialised */
	public void init(FilterConfig config) throws ServletException;
	
	/** Handle a successful login */
	public void doHandle(ServletRequest request, ServletResponse response) throws IOException, ServletException;
	
}
