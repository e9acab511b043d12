/*
 * Gives callers a translation manager and a suite configuration manager, taken as beans from a
 * Spring context loaded from the classpath. The context is created once and kept in a static field
 * that all instances share, and each constructor call then copies the beans into instance fields.
 * checkLogin checks a password against the stored translator's password, and isTestMode reads a
 * behavior flag through the suite manager.
 */
package com.taltalix.trans.util;

import com.taltalix.logging.LoggerFactory;
import com.taltalix.security.PwCompare;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.client.ClientSuite2Manager;
import com.taltalix.trans.TransManager;
import com.taltalix.trans.Translator;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DsAccess {

	private Logger m_Logger;
	private TransManager m_transManager;
	private ClientSuite2Manager m_suiteManager;
	private String	m_DataserviceURI;
	private static ApplicationContext s_appContext;
	
	
	public DsAccess() {
		super();
		m_Logger = LoggerFactory.getInstance().getAppLogger();
		init();
	}
	
	/**
	 * Loads the Spring context from the classpath once and shares it between instances. If loading fails, all three fields stay null
	 * and their getters return null.
	 */
	private void init(){
		ApplicationContext appContext = null;
		// Loading and reading the static field both happen under the class lock, so concurrent
		// constructors create at most one context. If loading throws, the field stays null and the
		// next constructor tries again.
		synchronized (DsAccess.class) {
			if (s_appContext == null) {
				try{
					s_appContext = new ClassPathXmlApplicationContext( "com/taltalix/trans/util/applicationContext.xml" );
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
			appContext = s_appContext;
		}
		if (appContext == null)
		{
			System.out.println("AppContext is null.");
			m_Logger.error("AppContext is null.");
			return;
		}

		m_transManager = (TransManager) appContext.getBean("transManager");
		if (m_transManager == null)
			m_Logger.error("The transManager bean couldn't be initialized");
		m_suiteManager = (ClientSuite2Manager)appContext.getBean("transSuite2Manager");
		if (m_suiteManager == null)
			m_Logger.error("The behaviorManager bean couldn't be initialized");
		m_DataserviceURI = (String)appContext.getBean("transSierraURI");
		if (m_DataserviceURI == null)
			m_Logger.error("The dataserviceURI bean couldn't be initialized");
	}
	
	public static void main(String args[]) throws Exception{
		new DsAccess();
	}
	public boolean checkLogin(String userName, String enteredPasswd)
	{
		try{
			// A null manager or a null translator throws a NullPointerException here or on the
			// next line, and the catch below turns it into false.
			Translator translator = getTransManager().loadTranslatorByUsername(userName);
			String passwd = translator.getPassword();
			return PwCompare.matches(enteredPasswd, passwd);
		}catch(Exception ex){
			System.out.println(ex.getMessage());
		}
		return false;
	}
	
	public boolean isTestMode()
	{
		ClientSuite2Manager suite2Mgr = getSuiteManager();
		// A null suite manager throws here, and nothing in this method catches it.
		String val = suite2Mgr.getBehaviorString(BehaviorKeyConstant.ROSETTA_TEST_MODE, "def");
		// A missing stored value means test mode.
		if(val == null) return true;
		// Boolean parses case-insensitively, so "TRUE" gives true and any other text, such as
		// "yes", gives false.
		Boolean boolObj = new Boolean(val);
		return boolObj;
	}

	public TransManager getTransManager() {
		return m_transManager;
	}

	/**
	 * @param manager The manager to set.
	 */
	public void setTransManager(TransManager manager) {
		m_transManager = manager;
	}
	public ClientSuite2Manager getSuiteManager() {
		return m_suiteManager;
	}

	/**
	 * @param suiteManager The suiteManager to set.
	 */
	public void setSuiteManager(ClientSuite2Manager suiteManager) {
		m_suiteManager = suiteManager;
	}
}
