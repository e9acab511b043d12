/*
 * Declares data access for behavior values and keys. It fetches one value by key or by key
 * constant within a suite, and lists values and keys by application, category and suite. It also
 * returns the enum validator for a key, persists and deletes values, and checks a key's
 * configuration for a suite and language.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.BehaviorEnumValidator;
import com.taltalix.suite2.BehaviorKey;

import java.util.Collection;

public interface BehaviorValueDao {
	

	/**
	 * 
	 * @param key The key of behaviour to get
	 * @return The behaviour value, if any
	 */
	BehaviorValueImpl getBehaviorByKey(BehaviorKey key, String suiteCode);
	
	Collection<BehaviorValueImpl> getValues(String applicationCode, String categoryCode, String suiteCode);
	
	Collection<BehaviorKeyImpl> getKeys(String applicationCode, String categoryCode, String suiteCode, boolean customizable);
	
	BehaviorEnumValidator getEnumValidator(BehaviorKey key);
	
	BehaviorValueImpl getBehaviorValueByBehaviorKeyConstant(BehaviorKeyConstant behaviorKeyConstant, String suiteCode);

	void persist(BehaviorValueImpl val);
	
	void deleteValue(BehaviorValueImpl val);
	
	boolean isBadConfig(BehaviorKey key, String suiteCode, String languageCode);
	
}
