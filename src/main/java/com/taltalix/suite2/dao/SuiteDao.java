/*
 * Declares persisting, deleting and finding suites by code and application, listing suites per
 * application and language, and fetching view objects for behavior, skin and message data.
 */
package com.taltalix.suite2.dao;

import java.util.Collection;

public interface SuiteDao {
	
	void persist(SuiteImpl val);
	
	void delete(SuiteImpl val);
	
	SuiteImpl findByCodeApp(String code, String application);

	Collection<SuiteImpl> getSuites(String application, String iiiLang, boolean isXmlImport);
	
	//for Behavior
	Collection<SuiteBehaviorViewImpl> getSuiteBehaviorView();
	
	//for Skin
	 Collection<SuiteSkinViewImpl> getSuiteSkinView();
	
	//for Message
	 Collection <SuiteMessageViewImpl>  getSuiteMessageView();
}
