/*
 * Declares persisting and deleting skin values, fetching one by key, suite and language, and
 * listing values and keys for an application, suite and language.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.SkinKey;

import java.util.Collection;

public interface SkinDao {
	
	void persist(SkinValueImpl val);
	
	void deleteValue(SkinValueImpl val);
	
	SkinValueImpl getSkinByKey(SkinKey key, String suiteCode, String languageCode);
	
	Collection<SkinValueImpl> getValues(String applicationCode, String suiteCode, String languageCode, String category);
	
	Collection<SkinKeyImpl> getKeys(String applicationCode, String suiteCode, String languageCode, boolean customizable);


}
