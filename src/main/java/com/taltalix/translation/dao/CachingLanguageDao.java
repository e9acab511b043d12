/*
 * Wraps another LanguageDao and remembers lookups by code, both hits and misses, in two
 * per-instance collections keyed by the trimmed code. Every other call passes straight through to
 * the wrapped DAO. Only persistLanguage and deleteLanguage empty both caches after writing, so
 * later lookups by code see the change.
 */
package com.taltalix.translation.dao;

import com.taltalix.translation.IIILanguage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CachingLanguageDao implements LanguageDao {
	
	/**
	 * Languages already found by code, keyed by the trimmed code.
	 */
	private Map<String, IIILanguage> cache = new HashMap<String,IIILanguage>();
	
	/**
	 * Codes the wrapped DAO returned null for, kept so repeated misses skip the query.
	 */
	private Set<String> nullCache = new HashSet<String>();
	
	private LanguageDao m_langDao;
	
	public CachingLanguageDao(LanguageDao langDao) {
		this.m_langDao = langDao;
	}
	
	@Override
	public IIILanguage findByCode(String code) {
		// Trimming first makes " eng" and "eng" share one cache entry and one query.
		String trimCode = code.trim();
		IIILanguage lang = cache.get(trimCode);
		if (lang == null) {
		    // A code remembered as missing returns null until this instance is replaced.
		    // Persisting or deleting a language through this class clears it.
		    if (nullCache.contains(trimCode)) {
		        return null;
		    }
			lang = m_langDao.findByCode(trimCode);
			if (lang != null) {
				cache.put(trimCode, lang);
			} else {
				nullCache.add(trimCode);
			}
		}
		return lang;
	}

	@Override
	public List<IIILanguage> findPublicEnabled() {
		return m_langDao.findPublicEnabled();
	}

	@Override
	public List<IIILanguage> findAllStaffLanguages() {
		return m_langDao.findAllStaffLanguages();
	}

	@Override
	public List<IIILanguage> findAllPublicAndStaffLanguages() {
		return m_langDao.findAllPublicAndStaffLanguages();
	}

	@Override
	public IIILanguage findById(Long id, boolean lock) {
		return m_langDao.findById(id, lock);
	}

	@Override
	public List<IIILanguage> findAll() {
		return m_langDao.findAll();
	}

	@Override
	public List<IIILanguage> findByExample(IIILanguage example,
			String... excludeProperty) {
		return m_langDao.findByExample(example, excludeProperty);
	}

	@Override
	public void persist(IIILanguage entity) {
		m_langDao.persist(entity);
	}

	@Override
	public void delete(IIILanguage entity) {
		m_langDao.delete(entity);
	}

	@Override
	public void flush() {
		m_langDao.flush();
	}

	@Override
	public void clear() {
		m_langDao.clear();
	}

	@Override
	public void persistLanguage(IIILanguage lang) {
		m_langDao.persist(lang);
		// Both caches are emptied because the saved language may change what any cached code
		// resolves to, including a code once remembered as missing.
		cache.clear();
		nullCache.clear();
		
	}

	@Override
	public void deleteLanguage(IIILanguage lang) {
		m_langDao.delete(lang);
		cache.clear();
		nullCache.clear();
	}

	
}
