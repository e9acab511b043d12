package com.taltalix.suite2;

import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.skin.AbstractSkinKeyConstant;

import java.util.List;
import java.util.Map;

/**
 * Represents a client application's retrieval point for Suite
 * values.
 * 
 */
public interface Suite2Lookup extends BehaviorLookup {
    /**
     * Same value as Suite2Manager.DEFAULT. Change both together.
     */
    public static final String DEF_SUITE = "def";
    /**
     * Same value as Suite2Manager.MOBILE_SUITE. Change both together.
     */
    public static final String DEF_MOBILE_SUITE = "def_mobile";

	/**
	 * <p>
	 * Clears all cached values.
	 * </p>
	 */
	public void clearCache();
	
    /**
     * Evicts a single cached behavior entry for the key. clearCache, by contrast, empties
     * everything.
     */
    public void removeCachedBehavior(AbstractBehaviorKeyConstant key, String key2Remove);
    
	/**
	 * @param fileName should include file extension but not any path
	 */
	public String findCSS( String suiteCode, String fileName, String appCode );

	/**
	 * @param fileName should include file extension but not any path
	 */
	public String findCSS( String suiteCode, boolean IncludeMobileSuite,  String fileName, String langCode );

	/**
	 * @param fileName should include file extension but not any path
	 */
	public String findImage( String suiteCode, String fileName, String appCode );
	
	/**
	 * @param fileName should include file extension but not any path
	 */
	public String findImage( String suiteCode, boolean IncludeMobileSuite,  String fileName, String langCode );
	
	/**
	 * @param fileName should include file extension but not any path
	 */
	public String findJS( String suiteCode, String fileName, String appCode );

	/**
	 * @param fileName should include file extension but not any path
	 */
	public String findJS( String suiteCode, boolean IncludeMobileSuite,  String fileName, String langCode );

	/**
	 * Argument order is key, entry key, suite, then language. All but the key are Strings, so
	 * swapping the entry key and suite code still compiles.
	 */
	public String findMappedImage(AbstractSkinKeyConstant key, String sImageDescripKey, String suiteCode, String langCode);

	/**
	 * Same argument order as findMappedImage. keyIndex comes before the suite code, and both are
	 * Strings.
	 */
	public String findMappedSkinString(AbstractSkinKeyConstant key, String keyIndex, String suiteCode, String langCode);

	/**
	 * Retrieves an HTML snippet from the system's HTML library
	 * based on a key into the library and the suite context.
	 * 
	 * Generically hand back a String representation of the found value.
	 * This may be rawdata, HTML, etc.; getHTML is not correct.
	 */
	public String getHTML(AbstractSkinKeyConstant key, String suiteCode);
	
	/**
	 * Retrieves an HTML snippet for the given suite and language.
	 */
	public String getHTML(AbstractSkinKeyConstant key, String suiteCode, String langCode);

	/**
	 * Returns all Suites in the system as a List of
	 * suite code strings
	 */
	public List<String> getAllSuiteCodes();
	
	/**
	 * Application code held by this lookup. The findCSS, findImage and findJS overloads take a
	 * separate appCode or langCode as their last String argument; mixing the two compiles without
	 * complaint.
	 */
	public String getAppCode();
	/**
	 * Mutable, so on a shared instance the held code can change between calls.
	 */
	public void setAppCode(String appCode);

	/**
	 * Looks up the value of a <strong>boolean</strong> behavior, based
	 * on a pseudo-constant key that represents it and the default
	 * suite.
	 */
	@Deprecated
	public boolean getBehaviorBoolean(AbstractBehaviorKeyConstant key);

	/**
	 * Looks up the value of an <strong>integer</strong> behavior, based
	 * on a pseudo-constant key that represents it and the default
	 * suite.
	 */
	@Deprecated
	public Integer getBehaviorInteger(AbstractBehaviorKeyConstant key);

	/**
	 * Looks up the value of a <strong>List</strong> behavior, based
	 * on a pseudo-constant key that represents it and the default
	 * suite.
	 * 
	 * <p>Delimiters for the list may be '<code>,</code>' '<code>;</code>' or '<code>|</code>'.</p>
	 */
	@Deprecated
	public List<String> getBehaviorList(AbstractBehaviorKeyConstant key);
	
	/**
	 * Looks up the value of a <strong>Map</strong> behavior, based
	 * on a pseudo-constant key that represents it and the default
	 * suite.
	 * 
	 * <p>Any key/value pair not using a '<code>=</code>' delimiter
	 * is ignored.</p>
	 * <p>Delimiters for the Map may be '<code>,</code>', '<code>;</code>' or '<code>|</code>'.</p>
	 */
	@Deprecated
	public Map<String, String> getBehaviorMap(AbstractBehaviorKeyConstant key);
	
	/**
	 * Looks up the value of a <strong>String</strong> behavior, based
	 * on a pseudo-constant key that represents it and the default
	 * suite.
	 */
	@Deprecated
	public String getBehaviorString(AbstractBehaviorKeyConstant key);

	/**
	 * Loads messages for the suite & language for the application
	 * and tom for optional category.  May be invoked in DDT files
	 * or in the GUI.
	 */
	public void loadMessages(String appCode, String tomCode, String suiteCode, String catCode);
	
	/**
	 * Returns a message, given its key, suite, language and
	 * application.
	 */
	public String getMessage(AbstractMessageKeyConstant key, String appCode, String suiteCode);
	
	/**
	 * Returns a message with embedded parameters for replacement,
	 * given its key, suite, language and application.
	 */
	public String getMessage(AbstractMessageKeyConstant key, Map params, String appCode, String suiteCode);

	/**
	 * Returns a message map containing a numerically ordered key set with the values being the message for 
	 * the requested message key constant. 
	 * 
	 * specifically using named parameters d0, d1, d2, d3, etc.
	 */
	public Map<String, String>getMessageSuiteMap(AbstractMessageKeyConstant key, String suiteCode);

	/**
	 * Obtains the directory in which skin files are stored.
	 */
	public String getSkinHomeDir();
	
	/**
	 * Sets the directory in which skin files are stored.
	 */
	public void setSkinHomeDir(String homedir);

	/**
	 * Map counterpart of getSkinValue for the given suite.
	 */
	public Map<String, String> getSkinMap(AbstractSkinKeyConstant key, String suiteCode);

	/**
	 * Adds a language code after the suite code. Both are Strings, so their order must be kept.
	 */
	public Map<String, String> getSkinMap(AbstractSkinKeyConstant key, String suiteCode, String langCode);

	/**
	 * Single-string lookup for the given suite, with no language argument.
	 */
	public String getSkinValue(AbstractSkinKeyConstant key, String suiteCode);

	/**
	 * Adds a language code after the suite code. Both are Strings, so their order must be kept.
	 */
	public String getSkinValue(AbstractSkinKeyConstant key, String suiteCode, String langCode);
	
	
}
