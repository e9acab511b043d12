package com.taltalix.suite2;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Represents a client application's repository for Suite
 * values.
 * 
 *
 */
public interface Suite2Manager {

	/**
	 * Reserved suite code, distinct from DEFAULT ("def").
	 */
	public static final String SYSTEM_DEFAULT = "_system";
	/**
	 * Same value as Suite2Lookup.DEF_SUITE. Change both together.
	 */
	public static final String DEFAULT = "def";
	/**
	 * Same value as Suite2Lookup.DEF_MOBILE_SUITE. Change both together.
	 */
	public static final String MOBILE_SUITE = "def_mobile";
	/**
	 * Callers can check this before relying on the other methods.
	 */
	public boolean isEnabled();
	
	/** 
	 * Saves or updates a Suite and its description for the given application.
	 */
	public void saveSuiteForApp(String appCode, String suite, String description, String tomCode);
	
	/**
	 * Delete a Suite and all of it's children.
	 */
	public void deleteSuiteForApp(String appCode, String suite);

	/**
	 * Renames within one application and sets the description in the same call.
	 */
	public void renameSuiteForApp(String appCode, String suite, String newSuite, String description);

	/**
	 * Expects pairs of key,vals
	 */
	public void replaceSuiteValuesForApp(String appCode, String suite, String keyValPairs);
	/**
	 * Takes the same key,value pair string as replaceSuiteValuesForApp, limited to one category
	 * code.
	 */
	public void replaceSuiteBehaviorValuesForApp(String appCode, String suite, String catCode, 
	                                             String keyValPairs);
	/**
	 * Same pair string, limited to one language code.
	 */
	public void replaceSuiteMessageValuesForApp(String appCode, String suite, String langCode,
	                                            String keyValPairs);
	/**
	 * Same pair string, limited to one category code.
	 */
	public void replaceSuiteSkinValuesForApp(String appCode, String suite, String catCode, 
	                                         String keyValPairs);
	
	
    /**
     * Retrieve correct suite
     * @param appCode pass the application to get the suite, must not be null
     * @param suiteCode if not null, then that suite is the only suite in the list or if null - return the default  
     * @param showDefault if true include default otherwise do not 
     * @return list of suites (could be one) in order for that app
     */
    public Collection<? extends Suite> getSuites(String appCode, String suiteCode, boolean showDefault);
    
    /**
     * When currentAppOnly is true, only the categories of appCode are returned.
     */
    public Collection<? extends Category> getCategories(String appCode, boolean currentAppOnly);
    
	/**
	 * Found by category code alone, with no application argument.
	 */
	public Category getCategory(String categoryCode);
		
	// ---------------------------------------------------------------------------
	// BEHAVIORS
	// ---------------------------------------------------------------------------

	public String getBehaviorString(BehaviorKey key, String appCode);
	/**
	 * Batch form taking lists of keys and suite codes rather than single values.
	 */
	public List<String> getBehaviorStrings(List<BehaviorKey> key, List<String> suiteCode);
	/**
	 * Stores the value for the key under the given application code.
	 */
	public void setBehaviorString(BehaviorKey key, String appCode, String value);
	/**
	 * Takes plain codes instead of a BehaviorKey, plus a behavior code, for configuration tools.
	 */
	public void setBehaviorStringForDsconfig(String behCode, String keyCode, String appCode, String value);
	/**
	 * Mirror of setBehaviorStringForDsconfig, with the same argument order.
	 */
	public void deleteBehaviorStringForDsconfig(String behCode, String keyCode, String appCode, String value);

	/**
	 * List and map forms of the behavior value for one key and application.
	 */
	public List<String> getBehaviorList(BehaviorKey key, String appCode);
	public Map<String, String> getBehaviorMap(BehaviorKey key, String appCode);
	/**
	 * Supplies the allowed values for a select-list behavior key.
	 */
	public BehaviorEnumValidator getBehaviorEnumValidator(BehaviorKey key);
	
	/**
	 * All behavior keys defined for one application.
	 */
	public Collection<? extends BehaviorKey> getBehaviorKeysForApp(String appCode);
	/**
	 * changeAllSuites widens the result beyond the single suiteCode.
	 */
	public Collection<? extends BehaviorKey> getBehaviorKeys(String behCode, String suiteCode, String keyCode, boolean changeAllSuites);

	// ---------------------------------------------------------------------------
	// MESSAGES
	// ---------------------------------------------------------------------------

	public String getMessage(
				MessageKey key1, 
				String appCode, 
				String suiteCode);
	
	/**
	 * Looks up by key code string rather than a MessageKey, narrowed by suite and language.
	 */
	public Collection<? extends MessageValue> getMessages(
			String key1, 
			String appCode, 
			String suiteCode, 
			String langCode);
	
	/**
	 * Searches by keyword within one application, suite and category.
	 */
	public Collection<? extends MessageValue> getMessagesByKeyWord(String keyword, 
            String app, 
            String suiteCode, 
            String catCode);
	
	/**
	 * Message text per language for one key in one application.
	 */
	public Map<String,String> getMessageLangMap(
				MessageKey key1, 
				String appCode);
	
	/**
	 * Default message text for every key of one application.
	 */
	public Map<String,String> getMessageDefaultsMap(String appCode);
	
	/**
	 * Message text per suite for one key in one application.
	 */
	public Map<String,String> getMessageSuiteMap(
			MessageKey key1, 
			String appCode);
	
	/**
	 * Argument order is key, application, language, then value. All three are Strings, so keep the
	 * order.
	 */
	public void setMessage(
			MessageKey key1, 
			String appCode, 
			String langCode, 
			String value);

	/**
	 * Plain-code form of setMessage that also takes a category code, for configuration tools.
	 */
	public void setMessageForDsconfig(
	   String key1, 
	   String appCode, 
	   String langCode, 
	   String catCode, 
	   String value);
	/**
	 * Mirror of setMessageForDsconfig, with the same argument order.
	 */
	public void deleteMessageForDsconfig(
           String key1, 
           String appCode, 
           String langCode, 
           String catCode, 
           String value);

	
	/**
	 * Removes the message for one key, application and language.
	 */
	public void deleteMessage(
			MessageKey key1, 
			String appCode, 
			String langCode);
	
	/**
	 * Returns all possible MessageKeys
	 */
	public Collection<? extends MessageKey> getMessageKeys(String behKey,
			String appCode, 
			String suiteCode, 
			boolean allSuitesInApp);
	
	// ---------------------------------------------------------------------------
	// SKIN
	// ---------------------------------------------------------------------------

	public String getSkinValue(SkinKey key, String suiteCode);

	/**
	 * Argument order is key, application, then suite. Both codes are Strings, so keep the order.
	 */
	public String getSkinLangValue(SkinKey key1, String appCode, String suiteCode);

	/**
	 * Map form of getSkinValue for one suite.
	 */
	public Map<String, String> getSkinMap(SkinKey key, String suiteCode);
	
	/**
	 * Map form of getSkinLangValue, with the same argument order.
	 */
	public Map<String, String> getSkinLangMap(SkinKey key1, String appCode, String suiteCode);
	
	/**
	 * Default skin values for every key of one application.
	 */
	public Map<String, String> getSkinDefaultsMap(String appCode);
	
	/**
	 * Argument order is key, tom code, suite, then value. All three are Strings, so keep the
	 * order.
	 */
	public void setSkinString(SkinKey key, String tomCode, String suiteCode, String value);

	/**
	 * Plain-code form that also takes application and category codes, for configuration tools.
	 */
	public void setSkinStringForDsconfig(
	      String keyCode, String appCode, String tomCode, String catCode, String value);
	/**
	 * Mirror of setSkinStringForDsconfig, with the same argument order.
	 */
	public void deleteSkinStringForDsconfig(
	      String keyCode, String appCode, String tomCode, String catCode, String value);
	
	/**
	 * allSuitesInApp widens the result beyond a single suite.
	 */
	public Collection<? extends SkinKey> getSkinKeys(String behCode, String appCode, String catCode, boolean allSuitesInApp);
	
	/**
	 * Returns all Suites, Behavior Key Codes and Behavior Values
	 */
    public Collection<SuiteBehaviorView> getSuiteBehaviorView();
    
    /**
     * Returns all suites, Skin Key Codes and  Skin Values
     */
    public Collection<SuiteSkinView> getSuiteSkinView();
    
    
    /**
     * Returns all Suites, Message Key Codes and Message Values
     */
    public Collection<SuiteMessageView> getSuiteMessageView();
    
    /**
     * Reports whether the key's configuration for this application and category is invalid.
     */
    public boolean isBadConfig(BehaviorKey key, String appCode, String catCode);
    
}
