package com.taltalix.suite.skin;

import com.taltalix.suite.Suite;
import com.taltalix.suite.application.Application;
import com.taltalix.suite.category.Category;
import com.taltalix.translation.IIILanguage;

import java.util.Collection;
import java.util.List;

/**
 * Finds and saves skin keys and values. Keys are found by code or constant, and values by key,
 * suite and language. The create methods do not persist anything, so saveKey or saveValue must
 * follow.
 */
public interface SkinManager 
{

	/**
	 * Returns a SkinKey by its code
	 */
	public SkinKey findSkinKey(String skinKeyCode);


	/**
	 * Returns the SkinKey for a SkinKeyConstant
	 */
	public SkinKey findSkinKey(AbstractSkinKeyConstant constant);

	
	/**
	 * Returns a list of SkinKeys for the given category and application
	 */
	public List<SkinKey> findSkinKeyByCategoryAndApp(Long categoryId, Long applicationId);
	
	
	/**
	 * Returns the SkinValue for the given key, suite and language.
	 */
	public SkinValue findSkinValue(SkinKey key, Long suiteId, String langCode);



	
	/**
	 * Returns a *List* of all SkinValues for the given SkinKey. 
	 * Different SkinValues may represent different suites for the same key.
	 */
	public List<SkinValue> getAllValuesForKeyBySuite(SkinKey key, Long suiteId);


	/**
	 * Returns a *List* of all SkinKeys for Encore. 
	 */
	public List getEncoreKeys();


	/**
	 * Returns a *List* of all SkinKeys for Encore Progressive Calender. 
	 */	
	public List getProgcalKeys();


	/**
	 * Returns a *List* of all SkinKeys for the data source. 
	 */	
	public List getDataSrcKeys();


	/**
	 * Returns a *List* of all SkinKeys for Symposia. 
	 */	
	public List getSymposiaKeys();
	
	
	/**
	 * Untyped List, like the other per-area key lists above.
	 */
	public List getSMSLocalKeys();
	
	/**
	 * Untyped List, like the other per-area key lists above.
	 */
	public List getSMSHubKeys();

	/**
	 * Untyped List, like the other per-area key lists above. Callers cast each element to SkinKey.
	 */
	public List getEncoreReporterKeys();
	/**
	 * Returns a *List* of all SkinValues for the given Key/language combination.
	 */
	public List getAllValuesForKey(SkinKey key, String langCode);


	/**
	 * Returns a *List* of all SkinValues for the given Suite Id.
	 */
	public List getAllValuesForSuite(Long suiteId);

	/**
	 * Returns a list of all SkinValues for the given Suite and Category
	 */
	public List getAllValuesForSuiteCategory(Long suiteId, Long categoryId);

	/**
	 * Creates a SkinKey, but doesn't save it.
	 */
	public SkinKey createKey(String code, SkinValueType type, Category category, Application application);


	/**
	 * Saves the given SkinKey.
	 */
	public void saveKey(SkinKey key);

	 
	/**
	 * Delete a SkinKey and it's values.
	 */
	public void deleteKey(SkinKey key);
	
	
	/**
	 * Creates a SkinValue of the given type, but doesn't save it.
	 */
	public SkinValue createValue(SkinKey key, Suite suite, IIILanguage language);

	
	/**
	 * Sets the value of the SkinValue.
	 */
	public void setValue(SkinValue val, Object value);
	
	
	/**
	 * Saves the given SkinValue
	 */
	public void saveValue(SkinValue value);

	
	/**
	 * Delete the given SkinValue.
	 */
	public void deleteValue(SkinValue value);


	/**
	 * Delete a group of SkinValues.
	 */
	public void deleteAll(Collection valuesToDelete);

	
	/**
	 * Gets the skin home directory
	 */
	public String getHomeDirectory();
	
	
	/**
	 * Sets the skin home directory
	 */
	public void setHomeDirectory(String sSkinHomeDirectory);

	
}
