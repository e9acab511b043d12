/*
 * Contract for looking up message keys and their per-suite, per-language values, and for creating,
 * saving and deleting both. Keys are found by constant, by string code, or by application and
 * category ids; values are then fetched for a key, a suite, or a suite and category. Several
 * methods return raw Lists and deleteAll takes a raw Collection, so the compiler does not check
 * element types.
 */
package com.taltalix.suite.message;

import com.taltalix.suite.Suite;
import com.taltalix.suite.application.Application;
import com.taltalix.suite.category.Category;
import com.taltalix.translation.IIILanguage;

import java.util.Collection;
import java.util.List;

public interface MessageManager
{
	// message key retrieval
	@Deprecated
	public MessageKey findMessageKey(MessageKeyConstant msgKeyCon);
	@Deprecated
	public MessageKey findMessageKey(String sMsgKey);
	/**
	 * The only findMessageKey overload not marked deprecated; its argument type registers itself
	 * under both its code and its application-qualified code.
	 */
	public MessageKey findMessageKey(AbstractMessageKeyConstant msgKeyCon);
	public List<MessageKey> getAllKeysByApp(Long id);
	public List<MessageKey> getKeysByCategoryAndApp(Long idCategory, Long idApplic);
	
	// convenience methods
	public List<MessageKey> getEncoreKeys();
	public List<MessageKey> getProgcalKeys();
	public List<MessageKey> getDataSrcKeys();
	public List<MessageKey> getSymposiaKeys();
	public List<MessageKey> getSMSLocalKeys();
	public List<MessageKey> getSMSHubKeys();
	public List<MessageKey> getEncoreReporterKeys();
	
	// message value retrieval
	public List<MessageValue> getAllValuesForSuite(Long idSuite);
	public List getAllValuesForSuiteCategory(Long idSuite, Long idCategory);
	/**
	 * sSort is a plain String; the implementation decides which sort values it accepts.
	 */
	public List getAllValuesForKey(MessageKey key, String sSort);
	public List getAllValuesForKeyBySuite(MessageKey key, Long idSuite);
	public List getAllDefaultValuesForKey(MessageKey key);
	
	// message key persistence
	public MessageKey createKey(String sMsgKey, Category cat, Application app);
	public void saveKey(MessageKey key);
	public void deleteKey(MessageKey key);
	
	// message value persistence
	public MessageValue createValue(MessageKey key, Suite suite, IIILanguage lang, String sMsg);
	public void saveValue(MessageValue value);
	public void deleteValue(MessageValue value);
	
	// for convenience
	public void deleteAll(Collection col);
	
	public MessageValue findMessageValue(MessageKey key, Long idSuite, IIILanguage lang);
	@Deprecated
	public MessageKey findMessageKey(String sApp, String sMsgKey);
}
