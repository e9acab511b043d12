/*
 * Provides one service for named suites of settings within an application, where each suite owns
 * behavior values, per-language message values and per-language skin values, all stored through
 * injected DAOs. Suite-level operations (create by copying, delete, rename, replace values) walk
 * the three value kinds in turn and read, copy, re-point or delete each row. Single-value setters
 * first look for the suite's own row and otherwise copy a row from the "def" suite or the
 * "_system" suite before applying the new value. The Dsconfig methods find keys by code among
 * non-suite-specific keys and then suite-specific keys, and throw when neither lookup yields any
 * key. Every DAO setter must be called before any other method, since no method checks for a
 * missing DAO.
 */
package com.taltalix.suite2.dao;

import com.taltalix.suite2.BehaviorEnum;
import com.taltalix.suite2.BehaviorEnumValidator;
import com.taltalix.suite2.BehaviorKey;
import com.taltalix.suite2.BehaviorValueList;
import com.taltalix.suite2.Category;
import com.taltalix.suite2.MessageKey;
import com.taltalix.suite2.MessageValue;
import com.taltalix.suite2.SkinKey;
import com.taltalix.suite2.Suite;
import com.taltalix.suite2.Suite2Manager;
import com.taltalix.suite2.SuiteBehaviorView;
import com.taltalix.suite2.SuiteMessageView;
import com.taltalix.suite2.SuiteSkinView;
import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.dao.LanguageDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Implements Suite2Manager by delegating storage to six DAOs and adding validation, fallback and
 * copying logic on top of them.
 */
public class PersistentSuite2Manager implements Suite2Manager {
	/**
	 * Each DAO field is set only through its setter; a method that reaches an unset DAO fails with
	 * a NullPointerException.
	 */
	private BehaviorValueDao m_behaviorValueDao;
	private MessageDao m_messageDao;
	private SkinDao m_skinDao;
	private SuiteDao m_suiteDao;
	private CategoryDao m_categoryDao;
	private LanguageDao m_languageDao;

	private static Logger logger = Logger.getLogger(PersistentSuite2Manager.class);

	public void setBehaviorValueDao(final BehaviorValueDao dao) {
		m_behaviorValueDao = dao;
	}

	public void setMessageDao(final MessageDao dao) {
		m_messageDao = dao;
	}

	public void setSkinDao(final SkinDao dao) {
		m_skinDao = dao;
	}

	public void setSuiteDao(final SuiteDao dao) {
		m_suiteDao = dao;
	}

	public void setCategoryDao(final CategoryDao dao) {
		m_categoryDao = dao;
	}

	public void setLanguageDao(final LanguageDao dao) {
		m_languageDao = dao;
	}

	/**
	 * Always reports the manager as enabled; no field or DAO is consulted.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	/*********************************************************************
	 *
	 * Suite
	 *
	 *********************************************************************/

	@Override
    public void saveSuiteForApp(final String appCode, final String suiteCode, final String suiteDesc, final String copyFromSuiteCode) {
	    // The source suite is looked up within the same application, so a suite code that exists
	    // only in another application counts as unknown.
	    SuiteImpl copyFromSuite = m_suiteDao.findByCodeApp(copyFromSuiteCode, appCode);
	    if (copyFromSuite == null) {
			throw new RuntimeException("Unknown suite " + copyFromSuiteCode);
		}

	    // The new suite takes its application from the source suite rather than looking up appCode
	    // separately, and is persisted before any copied value is pointed at it.
	    SuiteImpl suite = new SuiteImpl(copyFromSuite.getApplication(), suiteCode, suiteDesc);
	    m_suiteDao.persist(suite);

	    // Null filters ask each DAO for all values of the source suite, so every behavior, message
	    // and skin row is duplicated; newCopy produces a separate row that setSuite re-targets to
	    // the new suite.
	    Collection<BehaviorValueImpl> behaviorValues = m_behaviorValueDao.getValues(appCode, copyFromSuiteCode, null);
	    for (BehaviorValueImpl value : behaviorValues) {
	    	BehaviorValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_behaviorValueDao.persist(newValue);
	    }

	    Collection<MessageValueImpl> messageValues = m_messageDao.getValues(appCode, copyFromSuiteCode, null, null);
	    for (MessageValueImpl value : messageValues) {
	    	MessageValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_messageDao.persist(newValue);
	    }

	    Collection<SkinValueImpl> skinValues = m_skinDao.getValues(appCode, copyFromSuiteCode, null, null);
	    for (SkinValueImpl value : skinValues) {
	    	SkinValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_skinDao.persist(newValue);
	    }
    }

	@Override
	public void deleteSuiteForApp(final String appCode, final String suiteCode) {
	    // Both codes are checked for null before the lookup, so a missing argument gives a clear
	    // message instead of a failed query.
	    if (appCode == null) {
	        throw new RuntimeException("No app specified");
	    }

	    if (suiteCode == null) {
	        throw new RuntimeException("No suite specified");
	    }

	    SuiteImpl suite = m_suiteDao.findByCodeApp(suiteCode, appCode);
	    if (suite == null) {
	        throw new RuntimeException("Unknown suite " + suiteCode);
	    }

	    // Values are removed before the suite row itself, so no value is left referring to a suite
	    // that no longer exists.
	    Collection<BehaviorValueImpl> behaviorValues = m_behaviorValueDao.getValues(appCode, suiteCode, null);
	    for (BehaviorValueImpl value : behaviorValues) {
	    	m_behaviorValueDao.deleteValue(value);
	    }

	    Collection<MessageValueImpl> messageValues = m_messageDao.getValues(appCode, suiteCode, null, null);
	    for (MessageValueImpl value : messageValues) {
	    	m_messageDao.deleteValue(value);
	    }

	    Collection<SkinValueImpl> skinValues = m_skinDao.getValues(appCode, suiteCode, null, null);
	    for (SkinValueImpl value : skinValues) {
	    	m_skinDao.deleteValue(value);
	    }

	    m_suiteDao.delete(suite);
	}

	@Override
	public void renameSuiteForApp(final String appCode, final String suiteCode, final String newSuiteCode, final String newSuiteDesc) {
	    if (appCode == null) {
	        throw new RuntimeException("No app specified");
	    }

	    if (suiteCode == null) {
	        throw new RuntimeException("No suite specified");
	    }

	    // The suite is found by its current code and then changed in place; the new code and
	    // description are taken as given, without a check that another suite already uses that
	    // code.
	    SuiteImpl suite = m_suiteDao.findByCodeApp(suiteCode, appCode);
	    if (suite == null) {
	        throw new RuntimeException("Unknown suite " + suiteCode);
	    }

	    suite.setCode(newSuiteCode);
	    suite.setDescription(newSuiteDesc);

	    m_suiteDao.persist(suite);
	}

	@Override
	public void replaceSuiteValuesForApp(final String appCode, final String suiteCode, final String copyFromSuiteCode) {
	    if (appCode == null) {
	        throw new RuntimeException("No app specified");
	    }

	    if (suiteCode == null) {
	        throw new RuntimeException("No suite specified");
	    }

	    // Both the target and the source suite must exist in the application before any value is
	    // deleted, so an unknown source leaves the target untouched.
	    SuiteImpl suite = m_suiteDao.findByCodeApp(suiteCode, appCode);
	    if (suite == null) {
	        throw new RuntimeException("Unknown suite " + suiteCode);
	    }

	    SuiteImpl copyFromSuite = m_suiteDao.findByCodeApp(copyFromSuiteCode, appCode);
	    if (copyFromSuite == null) {
			throw new RuntimeException("Unknown suite " + copyFromSuiteCode);
		}

	    // For each value kind the target's rows are deleted first and then the source's rows are
	    // copied in, so afterwards the target holds exactly the source's rows of that kind.
	    Collection<BehaviorValueImpl> behaviorValues = m_behaviorValueDao.getValues(appCode, suiteCode, null);
	    for (BehaviorValueImpl value : behaviorValues) {
	    	m_behaviorValueDao.deleteValue(value);
	    }

	    Collection<BehaviorValueImpl> newBehaviorValues = m_behaviorValueDao.getValues(appCode, copyFromSuiteCode, null);
	    for (BehaviorValueImpl value : newBehaviorValues) {
	    	BehaviorValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_behaviorValueDao.persist(newValue);
	    }

	    Collection<MessageValueImpl> messageValues = m_messageDao.getValues(appCode, suiteCode, null, null);
	    for (MessageValueImpl value : messageValues) {
	    	m_messageDao.deleteValue(value);
	    }

	    Collection<MessageValueImpl> newMessageValues = m_messageDao.getValues(appCode, copyFromSuiteCode, null, null);
	    for (MessageValueImpl value : newMessageValues) {
	    	MessageValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_messageDao.persist(newValue);
	    }

	    Collection<SkinValueImpl> skinValues = m_skinDao.getValues(appCode, suiteCode, null, null);
	    for (SkinValueImpl value : skinValues) {
	    	m_skinDao.deleteValue(value);
	    }

	    Collection<SkinValueImpl> newSkinValues = m_skinDao.getValues(appCode, copyFromSuiteCode, null, null);
	    for (SkinValueImpl value : newSkinValues) {
	    	SkinValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_skinDao.persist(newValue);
	    }
	}

	@Override
	public void replaceSuiteBehaviorValuesForApp(final String appCode, final String suiteCode, final String catCode, final String copyFromSuiteCode) {
	    if (appCode == null) {
	        throw new RuntimeException("No app specified");
	    }

	    if (suiteCode == null) {
	        throw new RuntimeException("No suite specified");
	    }

	    // catCode must be non-null or the call fails before any lookup.
	    if (catCode == null) {
	        throw new RuntimeException("No category specified");
	    }

	    SuiteImpl suite = m_suiteDao.findByCodeApp(suiteCode, appCode);
	    if (suite == null) {
	        throw new RuntimeException("Unknown suite " + suiteCode);
	    }

	    SuiteImpl copyFromSuite = m_suiteDao.findByCodeApp(copyFromSuiteCode, appCode);
	    if (copyFromSuite == null) {
			throw new RuntimeException("Unknown suite " + copyFromSuiteCode);
		}

	    // The DAO is queried with a null category filter, so every behavior row of the suite is
	    // deleted and every behavior row of the source is copied.
	    Collection<BehaviorValueImpl> behaviorValues = m_behaviorValueDao.getValues(appCode, suiteCode, null);
	    for (BehaviorValueImpl value : behaviorValues) {
	    	m_behaviorValueDao.deleteValue(value);
	    }

	    Collection<BehaviorValueImpl> newBehaviorValues = m_behaviorValueDao.getValues(appCode, copyFromSuiteCode, null);
	    for (BehaviorValueImpl value : newBehaviorValues) {
	    	BehaviorValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_behaviorValueDao.persist(newValue);
	    }
	}

	@Override
	public void replaceSuiteMessageValuesForApp(final String appCode, final String suiteCode, final String catCode, final String copyFromSuiteCode) {
	    if (appCode == null) {
	        throw new RuntimeException("No app specified");
	    }

	    if (suiteCode == null) {
	        throw new RuntimeException("No suite specified");
	    }

	    if (catCode == null) {
	        throw new RuntimeException("No category specified");
	    }

	    SuiteImpl suite = m_suiteDao.findByCodeApp(suiteCode, appCode);
	    if (suite == null) {
	        throw new RuntimeException("Unknown suite " + suiteCode);
	    }

	    SuiteImpl copyFromSuite = m_suiteDao.findByCodeApp(copyFromSuiteCode, appCode);
	    if (copyFromSuite == null) {
			throw new RuntimeException("Unknown suite " + copyFromSuiteCode);
		}

	    Collection<MessageValueImpl> messageValues = m_messageDao.getValues(appCode, suiteCode, null, null);
	    for (MessageValueImpl value : messageValues) {
	    	m_messageDao.deleteValue(value);
	    }

	    Collection<MessageValueImpl> newMessageValues = m_messageDao.getValues(appCode, copyFromSuiteCode, null, null);
	    for (MessageValueImpl value : newMessageValues) {
	    	MessageValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_messageDao.persist(newValue);
	    }
	}

	@Override
	public void replaceSuiteSkinValuesForApp(final String appCode, final String suiteCode, final String catCode, final String copyFromSuiteCode) {
	    if (appCode == null) {
	        throw new RuntimeException("No app specified");
	    }

	    if (suiteCode == null) {
	        throw new RuntimeException("No suite specified");
	    }

	    if (catCode == null) {
	        throw new RuntimeException("No category specified");
	    }

	    SuiteImpl suite = m_suiteDao.findByCodeApp(suiteCode, appCode);
	    if (suite == null) {
	        throw new RuntimeException("Unknown suite " + suiteCode);
	    }

	    SuiteImpl copyFromSuite = m_suiteDao.findByCodeApp(copyFromSuiteCode, appCode);
	    if (copyFromSuite == null) {
			throw new RuntimeException("Unknown suite " + copyFromSuiteCode);
		}

	    Collection<SkinValueImpl> skinValues = m_skinDao.getValues(appCode, suiteCode, null, null);
	    for (SkinValueImpl value : skinValues) {
	    	m_skinDao.deleteValue(value);
	    }

	    Collection<SkinValueImpl> newSkinValues = m_skinDao.getValues(appCode, copyFromSuiteCode, null, null);
	    for (SkinValueImpl value : newSkinValues) {
	    	SkinValueImpl newValue = value.newCopy();
	    	newValue.setSuite(suite);
	    	m_skinDao.persist(newValue);
	    }
	}

	@Override
	public Collection<? extends Suite> getSuites(final String appCode, final String suiteCode, final boolean incSystemDefault) {
		return m_suiteDao.getSuites(appCode, suiteCode, incSystemDefault);
	}

	@Override
	public Collection<? extends Category> getCategories(final String appCode, final boolean isSuiteSpecific) {
		// A TreeSet with no comparator orders categories by their natural ordering and drops any
		// category whose compareTo matches one already added, so a category used by behavior,
		// message and skin keys appears once.
		Set<Category> categories = new TreeSet<Category>();

		// Categories are gathered from the keys of all three value kinds, filtered by application
		// and suite-specificity only.
		Collection<BehaviorKeyImpl> behaviorKeys = m_behaviorValueDao.getKeys(appCode, null, null, isSuiteSpecific);
		for (BehaviorKeyImpl key : behaviorKeys) {
			categories.add(key.getCategory());
		}

		Collection<MessageKeyImpl> messageKeys = m_messageDao.getKeys(appCode, null, null, isSuiteSpecific);
		for (MessageKeyImpl key : messageKeys) {
			categories.add(key.getCategory());
		}

		Collection<SkinKeyImpl> skinKeys = m_skinDao.getKeys(appCode, null, null, isSuiteSpecific);
		for (SkinKeyImpl key : skinKeys) {
			categories.add(key.getCategory());
		}

		return categories;
	}

	@Override
	public Category getCategory(final String catCode) {
		Category category = m_categoryDao.findByCode(catCode);
		return category;
	}

	/*********************************************************************
	 *
	 * Behavior
	 *
	 *********************************************************************/

	@Transactional(readOnly = true)
	@Override
	public String getBehaviorString(final BehaviorKey sKey, final String suiteCode) {
		// Returns null when the suite has no row for the key; the string form comes from the
		// value's own asString.
		BehaviorValueImpl behaviorValue = m_behaviorValueDao.getBehaviorByKey(sKey, suiteCode);
		if (behaviorValue != null) {
			return behaviorValue.asString();
		}

		return null;
	}

	@Transactional(readOnly = true)
	@Override
	public List<String> getBehaviorStrings(final List<BehaviorKey> keys, final List<String> suiteCodes) {
		// Rules for the arguments: both lists non-empty, and either a single suite code for all
		// keys or exactly one suite code per key; Spring's Assert throws IllegalArgumentException
		// otherwise.
		Assert.notEmpty(keys);
		Assert.notEmpty(suiteCodes);
		Assert.isTrue(suiteCodes.size() == 1 || suiteCodes.size() == keys.size());

		List<String> rv = new ArrayList<String>();

		// lastSuiteCode carries the single suite code forward: with keys [k1, k2, k3] and
		// suiteCodes ["a"], i=0 picks "a", and i=1 and i=2 find 1 and 2 not below size 1 and keep
		// "a"; with three suite codes each key uses its own.
		String lastSuiteCode = null;
		int size = keys.size();
		for (int i = 0; i < size; ++i) {
			BehaviorKey key = keys.get(i);
			lastSuiteCode = i < suiteCodes.size() ? suiteCodes.get(i) : lastSuiteCode;
			String val = getBehaviorString(key, lastSuiteCode);
			// A key with no value adds null, so the result always has one entry per key in the
			// same order.
			rv.add(val);
		}

		return rv;
	}

	@Transactional(readOnly = false)
	@Override
	public void setBehaviorString(final BehaviorKey key, final String suiteCode, final String value) {
		// Writes to the "_system" suite are refused; a null suiteCode throws NullPointerException
		// here.
		if (suiteCode.equals("_system")) {
			throw new RuntimeException("Updating system default behaviors is not allowed");
		}

		// When the suite has no row for the key yet, one is made by copying an existing row rather
		// than constructing a new one, so the copy keeps the value type.
		BehaviorValueImpl behaviorValue = m_behaviorValueDao.getBehaviorByKey(key, suiteCode);

		if (behaviorValue == null) {
			logger.debug("Creating new behavior value");

			// The target suite is looked up in the key's own application before any fallback copy
			// is attempted.
			Suite suite = m_suiteDao.findByCodeApp(suiteCode, key.getApplicationCode());
			if (suite == null) {
				throw new RuntimeException("Unknown suite " + suiteCode);
			}

			// Fallback order is the "def" suite first and then the "_system" suite; the first row
			// found is copied and re-pointed at the target suite.
			behaviorValue = m_behaviorValueDao.getBehaviorByKey(key, "def");
			if (behaviorValue == null) {
				behaviorValue = m_behaviorValueDao.getBehaviorByKey(key, "_system");
			}

			if (behaviorValue != null) {
				behaviorValue = behaviorValue.newCopy();
				behaviorValue.setSuite(suite);
			}
		}

		// Reached only when neither the target suite nor either fallback suite has a row for the
		// key.
		if (behaviorValue == null) {
			throw new RuntimeException("Failed to create a behavior value to save. Make sure the system default for application " + key.getApplicationCode() + " has a value for " + key.getCode());
		}

		logger.info("Set val " + key + ":" + value);

		logger.info("value class = " + behaviorValue.getClass());

		// validValues stays null for non-enum values; for enum or enum-list values the allowed
		// values come from the key's enum validator and are passed to setValue with the new value.
		Collection<BehaviorEnum> validValues = null;
		if (behaviorValueIsEnum(behaviorValue)) {
			BehaviorEnumValidator enumValidator = m_behaviorValueDao.getEnumValidator(key);
			validValues = enumValidator.getValues();
		}

		behaviorValue.setValue(value, validValues);
		m_behaviorValueDao.persist(behaviorValue);
	}

	@Override
	public void setBehaviorStringForDsconfig(final String suiteCode, final String appCode, final String key, final String value) {
		// Keys are matched by code among non-suite-specific keys and then among suite-specific
		// keys, and every match is written with the same value.
		Collection<? extends BehaviorKey> behaviorKeys = getBehaviorKeys(appCode, null, key, false);

		boolean didSomething = false;
		for (BehaviorKey behaviorKey : behaviorKeys) {
			setBehaviorString(behaviorKey, suiteCode, value);
			didSomething = true;
		}

		behaviorKeys = getBehaviorKeys(appCode, null, key, true);

		for (BehaviorKey behaviorKey : behaviorKeys) {
			setBehaviorString(behaviorKey, suiteCode, value);
			didSomething = true;
		}

		// didSomething is true only if at least one key matched in either lookup, so an unknown
		// code throws after both lookups come back empty.
		if (!didSomething) {
			throw new RuntimeException("Couldn't find behavior: \"" + key + "\" for app \"" + appCode + "\"");
		}
	}

	private void _deleteOneBehaviorStringForDsconfig(final BehaviorKey behaviorKey, final String suiteCode, final String key, final String value) {
		// A null or empty value skips the check and deletes unconditionally; a non-empty value
		// must equal the stored string, otherwise nothing is deleted and an exception names both
		// values.
		if (value != null && !value.isEmpty()) {
			String testValue = getBehaviorString(behaviorKey, suiteCode);
			if (testValue == null) {
				throw new RuntimeException("Couldn't find behavior: \"" + behaviorKey.getCode() + "\" for suite: \"" + suiteCode + "\"");
			}

			if (!testValue.equals(value)) {
				throw new RuntimeException("value specified for key \"" + key + "\" does not match key/value pair:" + "existing=" + testValue + ", specified=" + value);
			}
		}

		// The row is fetched again by key and suite for deletion; the check above went through
		// getBehaviorString.
		BehaviorValueImpl impl = m_behaviorValueDao.getBehaviorByKey(behaviorKey, suiteCode);
		m_behaviorValueDao.deleteValue(impl);
	}

	@Override
	public void deleteBehaviorStringForDsconfig(final String suiteCode, final String appCode, final String key, final String value) {
		// Same two-pass key lookup as setBehaviorStringForDsconfig, deleting each matched key's
		// value in the given suite.
		Collection<? extends BehaviorKey> behaviorKeys = getBehaviorKeys(appCode, null, key, false);

		boolean didSomething = false;
		for (BehaviorKey behaviorKey : behaviorKeys) {
			_deleteOneBehaviorStringForDsconfig(behaviorKey, suiteCode, key, value);
			didSomething = true;
		}
		behaviorKeys = getBehaviorKeys(appCode, null, key, true);

		for (BehaviorKey behaviorKey : behaviorKeys) {
			_deleteOneBehaviorStringForDsconfig(behaviorKey, suiteCode, key, value);
			didSomething = true;
		}

		if (!didSomething) {
			throw new RuntimeException("couldn't find behavior: \"" + key + "\" for app: \"" + appCode + "\"");
		}
	}

	@Transactional(readOnly = true)
	@Override
	public List<String> getBehaviorList(final BehaviorKey sKey, final String suiteCode) {
		BehaviorValueImpl behaviorValue = m_behaviorValueDao.getBehaviorByKey(sKey, suiteCode);
		// Only values that implement BehaviorValueList give a list; a missing or non-list value
		// yields an empty immutable list.
		if (behaviorValue != null && behaviorValue instanceof BehaviorValueList) {
			return ((BehaviorValueList) behaviorValue).asList();
		}

		return Collections.emptyList();
	}

	@Transactional(readOnly = true)
	@Override
	public Map<String, String> getBehaviorMap(final BehaviorKey sKey, final String suiteCode) {
		BehaviorValueImpl behaviorValue = m_behaviorValueDao.getBehaviorByKey(sKey, suiteCode);
		// Only BehaviorValueMapImpl values give a map; anything else, including no value, yields
		// an empty immutable map.
		if (behaviorValue != null && behaviorValue instanceof BehaviorValueMapImpl) {
			return ((BehaviorValueMapImpl) behaviorValue).getValue();
		} else {
			return Collections.emptyMap();
		}
	}

	@Transactional(readOnly = true)
	@Override
	public BehaviorEnumValidator getBehaviorEnumValidator(final BehaviorKey sKey) {
		return m_behaviorValueDao.getEnumValidator(sKey);
	}

	@Transactional(readOnly = true)
	@Override
	public Collection<? extends BehaviorKey> getBehaviorKeysForApp(final String appCode) {
		// Includes the suite-specific keys of the application across all categories and key codes.
		return getBehaviorKeys(appCode, null, null, true);
	}

	@Transactional(readOnly = true)
	@Override
	public Collection<? extends BehaviorKey> getBehaviorKeys(final String appCode, final String catCode, final String keyCode, final boolean isSuiteSpecific) {
		return m_behaviorValueDao.getKeys(appCode, catCode, keyCode, isSuiteSpecific);
	}

	/*********************************************************************
	 *
	 * Message
	 *
	 *********************************************************************/

	@Transactional(readOnly = true)
	@Override
	public String getMessage(final MessageKey key, final String suiteCode, final String langCode) {
		return m_messageDao.getMessageByKeySuiteLang(key, suiteCode, langCode);
	}

	@Transactional(readOnly = true)
	@Override
	public Collection<? extends MessageValue> getMessages(final String appCode, final String suiteCode, final String catCode, final String langCode) {
		return m_messageDao.getValuesByCat(appCode, suiteCode, catCode, langCode);
	}

	@Transactional(readOnly = true)
	@Override
	public Collection<? extends MessageValue> getMessagesByKeyWord(final String appCode, final String suiteCode, final String langCode, final String keyword) {
		return m_messageDao.getValuesByKeyword(appCode, suiteCode, langCode, keyword);
	}

	@Override
	@Transactional(readOnly = true)
	public Map<String, String> getMessageLangMap(final MessageKey key, final String suiteCode) {
		// Null key-code filter is replaced by the key's own code and the language filter is null,
		// so every language of this key in the suite is returned.
		Collection<MessageValueImpl> messages = m_messageDao.getValues(key.getApplicationCode(), suiteCode, key.getCode(), null);

		Map<String, String> map = new HashMap<String, String>();

		if (messages != null) {
			for (MessageValueImpl message : messages) {
				// The map is keyed by language code; if two rows share a language, the later one
				// in iteration order wins.
				map.put(message.getLanguage().getCode(), message.getMessage());
			}
		}

		return map;
	}

	@Override
	@Transactional(readOnly = true)
	public Map<String, String> getMessageSuiteMap(final MessageKey key, final String langCode) {
		// Here the map is keyed by suite code, giving one message per suite for the given
		// language.
		Collection<MessageValueImpl> messageList = m_messageDao.getSuiteValuesByLang(key.getApplicationCode(), langCode, key.getCode());

		Map<String, String> map = new HashMap<String, String>();

		if (messageList != null) {
			for (MessageValueImpl message : messageList) {
				map.put(message.getSuite().getCode(), message.getMessage());
			}
		}

		return map;
	}

	@Override
	@Transactional
	public Map<String, String> getMessageDefaultsMap(final String appCode) {
		if (appCode == null) {
			throw new RuntimeException("No application code specified");
		}

		// Defaults are read from the "def" suite in the "eng" language only, keyed by message key
		// code; appCode must be non-null.
		Collection<MessageValueImpl> messages = m_messageDao.getValues(appCode, "def", null, "eng");

		Map<String, String> map = new HashMap<String, String>();
		for (MessageValueImpl message : messages) {
			map.put(message.getKey().getCode(), message.getMessage());
		}

		return map;
	}

	@Override
	@Transactional(readOnly = false)
	public void setMessage(final MessageKey key, final String suiteCode, final String langCode, final String message) {
		// As with behaviors, the "_system" suite is read-only and a null suiteCode throws
		// NullPointerException.
		if (suiteCode.equals("_system")) {
			throw new RuntimeException("Updating system default strings is not allowed");
		}

		// An existing row is updated in place; otherwise a new row is built, which needs the
		// language, the suite and the stored key to exist.
		MessageValueImpl value = m_messageDao.getMessageValueByKeySuiteLang(key, suiteCode, langCode);

		if (value != null) {
			value.setMessage(message);
			m_messageDao.persist(value);
		} else {
			logger.info("Creating new message value");

			// Language is checked before suite and key, so with several unknowns the language
			// error is the one reported.
			IIILanguage lang = m_languageDao.findByCode(langCode);
			if (lang == null) {
				throw new RuntimeException("Unknown language " + langCode);
			}

			// XXX: We should really pre-cache these all so they can be retrieved by Id quickly
			Suite suite = m_suiteDao.findByCodeApp(suiteCode, key.getApplicationCode());
			if (suite == null) {
				throw new RuntimeException("Unknown suite " + suiteCode);
			}

			// The interface key is resolved to its stored MessageKeyImpl, which the new value row
			// must reference.
			MessageKeyImpl keyImpl = m_messageDao.getKey(key);
			if (keyImpl == null) {
				throw new RuntimeException("Unknown messageKey " + key);
			}

			m_messageDao.persist(new MessageValueImpl(keyImpl, suite, lang, message));
		}
	}

	@Override
	public void setMessageForDsconfig(final String suiteCode, final String appCode, final String langCode, final String key, final String value) {
		// Same two-pass key match as for behaviors, writing the message in one language for each
		// matched key.
		Collection<? extends MessageKey> messageKeys = getMessageKeys(appCode, null, key, false);

		boolean didSomething = false;
		for (MessageKey messageKey : messageKeys) {
			setMessage(messageKey, suiteCode, langCode, value);
			didSomething = true;
		}

		messageKeys = getMessageKeys(appCode, null, key, true);

		for (MessageKey messageKey : messageKeys) {
			setMessage(messageKey, suiteCode, langCode, value);
			didSomething = true;
		}

		if (!didSomething) {
			throw new RuntimeException("couldn't find message: \"" + key + "\" for app: \"" + appCode + "\"");
		}
	}

	private void _deleteOneMessageForDsConfig(final MessageKey messageKey, final String suiteCode, final String langCode, final String key, final String value) {
		// A null or empty value deletes without checking; a non-empty value must equal the current
		// message in that suite and language.
		if (value != null && !value.isEmpty()) {
			String testValue = getMessage(messageKey, suiteCode, langCode);

			if (testValue == null) {
				throw new RuntimeException("couldn't find message: \"" + messageKey.getCode() + "\" for suite: \"" + suiteCode + "\"");
			}

			if (!testValue.equals(value)) {
				throw new RuntimeException("value specified for key \"" + key + "\" does not match key/value pair:" + "existing=" + testValue + ", specified=" + value);
			}
		}
		deleteMessage(messageKey, suiteCode, langCode);
	}

	@Override
	public void deleteMessageForDsconfig(final String suiteCode, final String appCode, final String langCode, final String key, final String value) {
		Collection<? extends MessageKey> messageKeys = getMessageKeys(appCode, null, key, false);

		boolean didSomething = false;
		for (MessageKey messageKey : messageKeys) {
			_deleteOneMessageForDsConfig(messageKey, suiteCode, langCode, key, value);
			didSomething = true;
		}
		messageKeys = getMessageKeys(appCode, null, key, true);

		for (MessageKey messageKey : messageKeys) {
			_deleteOneMessageForDsConfig(messageKey, suiteCode, langCode, key, value);
			didSomething = true;
		}
		if (!didSomething) {
			throw new RuntimeException("couldn't find message: \"" + key + "\" for app: \"" + appCode + "\"");
		}
	}

	@Override
	public void deleteMessage(final MessageKey key, final String suiteCode, final String langCode) {
		// Deletion is refused for the "_system" suite, with the same message used by setMessage.
		if (suiteCode.equals("_system")) {
			throw new RuntimeException("Updating system default strings is not allowed");
		}

		MessageValueImpl value = m_messageDao.getMessageValueByKeySuiteLang(key, suiteCode, langCode);
		m_messageDao.deleteValue(value);
	}

	@Override
	public Collection<? extends MessageKey> getMessageKeys(final String appCode, final String catCode, final String keyCode, final boolean isSuiteSpecific) {
		return m_messageDao.getKeys(appCode, catCode, keyCode, isSuiteSpecific);
	}

	/*********************************************************************
	 *
	 * Skins
	 *
	 *********************************************************************/

	@Override
	public String getSkinLangValue(final SkinKey key, final String suiteCode, final String langCode) {
		// Null is returned both when no skin row exists and when the row holds a null value;
		// otherwise the value's toString is used.
		SkinValueImpl skinValue = m_skinDao.getSkinByKey(key, suiteCode, langCode);
		if (skinValue == null) {
			return null;
		}

		Object skinValueObj = skinValue.getValue();
		if (skinValueObj == null) {
			return null;
		}

		return skinValueObj.toString();
	}

	@Override
	public String getSkinValue(final SkinKey key, final String suiteCode) {
		// Uses the "eng" language for the skin lookup.
		return getSkinLangValue(key, suiteCode, "eng");
	}

	@Override
	public Map<String, String> getSkinMap(final SkinKey key, final String suiteCode) {
		return getSkinLangMap(key, suiteCode, "eng");
	}

	@Override
	public Map<String, String> getSkinLangMap(final SkinKey key, final String suiteCode, final String langCode) {
		SkinValueImpl skinValue = m_skinDao.getSkinByKey(key, suiteCode, langCode);
		// instanceof is false for null, so a missing row and a non-map row both give an empty
		// immutable map.
		if (skinValue instanceof SkinValueMapImpl) {
			return ((SkinValueMapImpl) skinValue).getValue();
		} else {
			return Collections.emptyMap();
		}
	}
	@Override
	public Map<String, String> getSkinDefaultsMap(final String appCode) {
		if (appCode == null) {
			throw new RuntimeException("No application code specified");
		}

		// Defaults come from the "def" suite in "eng", keyed by skin key code and converted with
		// getValueAsString; appCode must be non-null.
		Collection<SkinValueImpl> skins = m_skinDao.getValues(appCode, "def", null, "eng");

		Map<String, String> map = new HashMap<String, String>();
		for (SkinValueImpl skin : skins) {
			map.put(skin.getKey().getCode(), skin.getValueAsString());
		}

		return map;
	}

	@Override
	public void setSkinString(final SkinKey key, final String suiteCode, final String langCode, final String value) {
		// Every failure inside is logged and rethrown; runtime exceptions keep their type and
		// checked exceptions are wrapped.
		try {
			if (suiteCode.equals("_system")) {
				throw new RuntimeException("Updating system default skins is not allowed");
			}

			SkinValueImpl skinValue = m_skinDao.getSkinByKey(key, suiteCode, langCode);

			if (skinValue == null) {
				logger.debug("Creating new skin value");
				IIILanguage lang = m_languageDao.findByCode(langCode);
				if (lang == null) {
					throw new RuntimeException("Unknown language " + langCode);
				}

				Suite suite = m_suiteDao.findByCodeApp(suiteCode, key.getApplicationCode());
				if (suite == null) {
					throw new RuntimeException("Unknown suite " + suiteCode);
				}

				// Fallback order for a missing row: the same suite in "eng", then "def" in "eng",
				// then "_system" in "eng"; the copy then gets the requested suite and language.
				skinValue = m_skinDao.getSkinByKey(key, suiteCode, "eng");
				if (skinValue == null) {
					skinValue = m_skinDao.getSkinByKey(key, "def", "eng");
					if (skinValue == null) {
						skinValue = m_skinDao.getSkinByKey(key, "_system", "eng");
					}
				}

				if (skinValue != null) {
					skinValue = skinValue.newCopy();
					skinValue.setSuite(suite);
					skinValue.setLanguage(lang);
				}
			}

			// Reached only when neither the requested row nor any "eng" fallback row exists for
			// the key.
			if (skinValue == null) {
				throw new RuntimeException("Failed to create a skin value to save. Make sure the system default for application " + key.getApplicationCode() + " has a value for " +
				key.getCode() + " in the default language");
			}

			skinValue.setValue(value);

			logger.debug("Set val " + key + ":" + value);
			logger.debug("value class = " + skinValue.getClass());

			m_skinDao.persist(skinValue);
		} catch (Exception ex) {
			logger.error(ex.getMessage());
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void setSkinStringForDsconfig(final String suiteCode, final String appCode, final String langCode, final String key, final String value) {
		// Same two-pass key match as for behaviors and messages, writing the skin value in one
		// language for each matched key.
		Collection<? extends SkinKey> skinKeys = getSkinKeys(appCode, null, key, false);
		boolean didSomething = false;

		for (SkinKey skinKey : skinKeys) {
			setSkinString(skinKey, suiteCode, langCode, value);
			didSomething = true;
		}

		skinKeys = getSkinKeys(appCode, null, key, true);

		for (SkinKey skinKey : skinKeys) {
			setSkinString(skinKey, suiteCode, langCode, value);
			didSomething = true;
		}

		if (!didSomething) {
			throw new RuntimeException("couldn't find skin: \"" + key + "\" for app: \"" + appCode + "\"");
		}
	}

	private void _deleteOneSkinStringForDsconfig(final SkinKey skinKey, final String suiteCode, final String langCode, final String key, final String value) {
		// A null or empty value deletes without checking; a non-empty value must equal the stored
		// skin value's string form in that suite and language.
		if (value != null && !value.isEmpty()) {
			String testValue = getSkinLangValue(skinKey, suiteCode, langCode);

			if (testValue == null) {
				throw new RuntimeException("couldn't find skin: \"" + skinKey.getCode() + "\" for suite: \"" + suiteCode + "\"");
			}

			if (!testValue.equals(value)) {
				throw new RuntimeException("value specified for key \"" + key + "\" does not match key/value pair:" + "existing=" + testValue + ", specified=" + value);
			}
		}

		SkinValueImpl impl = m_skinDao.getSkinByKey(skinKey, suiteCode, langCode);
		m_skinDao.deleteValue(impl);
	}

	@Override
	public void deleteSkinStringForDsconfig(final String suiteCode, final String appCode, final String langCode, final String key, final String value) {
		Collection<? extends SkinKey> skinKeys = getSkinKeys(appCode, null, key, false);
		boolean didSomething = false;
		for (SkinKey skinKey : skinKeys) {
			_deleteOneSkinStringForDsconfig(skinKey, suiteCode, langCode, key, value);
			didSomething = true;
		}
		skinKeys = getSkinKeys(appCode, null, key, true);
		for (SkinKey skinKey : skinKeys) {
			_deleteOneSkinStringForDsconfig(skinKey, suiteCode, langCode, key, value);
			didSomething = true;
		}
		if (!didSomething) {
			throw new RuntimeException("couldn't find skin: \"" + key + "\" in app: \"" + appCode + "\"");
		}
	}

	@Override
	public Collection<? extends SkinKey> getSkinKeys(final String appCode, final String catCode, final String keyCode, final boolean isSuiteSpecific) {
		return m_skinDao.getKeys(appCode, catCode, keyCode, isSuiteSpecific);
	}

	/**
	 * Enum and enum-list values are the two kinds that setBehaviorString validates against the
	 * key's allowed values.
	 */
	private boolean behaviorValueIsEnum(final BehaviorValueImpl behaviorValue) {
		return behaviorValue instanceof BehaviorValueEnumImpl || behaviorValue instanceof BehaviorValueEnumListImpl;
	}

	@Override
	public Collection<SuiteBehaviorView> getSuiteBehaviorView() {
		Collection<SuiteBehaviorViewImpl> impls = m_suiteDao.getSuiteBehaviorView();
		// Copying into a new ArrayList widens the element type from the implementation class to
		// the interface the caller expects.
		Collection<SuiteBehaviorView> views = new ArrayList<SuiteBehaviorView>(impls);
		return views;
	}

	@Override
	public Collection<SuiteSkinView> getSuiteSkinView() {
		Collection<SuiteSkinViewImpl> impls = m_suiteDao.getSuiteSkinView();
		Collection<SuiteSkinView> views = new ArrayList<SuiteSkinView>(impls);
		return views;
	}

	@Override
	public Collection<SuiteMessageView> getSuiteMessageView() {
		Collection<SuiteMessageViewImpl> impls = m_suiteDao.getSuiteMessageView();
		Collection<SuiteMessageView> views = new ArrayList<SuiteMessageView>(impls);
		return views;
	}

	@Override
	public boolean isBadConfig(final BehaviorKey key, final String suiteCode, final String behaviorType) {
		// Passed straight to the behavior DAO, which decides what counts as a bad configuration
		// for this key, suite and type.
		return m_behaviorValueDao.isBadConfig(key, suiteCode, behaviorType);
	}

}
