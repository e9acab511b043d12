/*
 * Declares data access for messages keyed by message key, suite and language. It fetches a
 * message's text or its value object and resolves a stored key. It lists values by application
 * with various filters, lists keys, and persists or deletes values.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.MessageKey;

import java.util.Collection;

public interface MessageDao {

	
	/**
	 * 
	 * @param key The key of message to get
	 * @return The message, if any
	 */
	String getMessageByKeySuiteLang(MessageKey key, String suiteCode, String languageCode);
	
	void persist(MessageValueImpl val);
	
	void deleteValue(MessageValueImpl val);
	
	MessageKeyImpl getKey(MessageKey key);

	Collection<MessageValueImpl> getValues(String applicationCode, String suiteCode, String languageCode, String entity_language_code);
    
    Collection<MessageValueImpl> getValuesByCat(String applicationCode, String suiteCode, String languageCode, String categoryCode);

    Collection<MessageValueImpl> getValuesByKeyword(String applicationCode, String suiteCode, String languageCode, String categoryCode);
    
    Collection<MessageValueImpl> getSuiteValuesByLang(String applicationCode, String suiteCode, String languageCode);
    
    Collection<MessageKeyImpl> getKeys(String applicationCode, String suiteCode, String languageCode, boolean customizable);

    /**
     * Returns the whole MessageValueImpl instead of only the text returned by
     * getMessageByKeySuiteLang.
     */
    MessageValueImpl getMessageValueByKeySuiteLang(MessageKey key, String suiteCode, String languageCode);
}
