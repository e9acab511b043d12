/*
 * Implements the translation service on top of a LanguageDao, with lookups and finders delegating
 * to the DAO. updateLanguage copies an incoming language onto the stored IIILanguageImpl with the
 * same code, or onto a new one, and then saves it. sortLanguages orders a copy of any collection:
 * the default language first, then persisted languages by identifier, then the rest by code.
 */
package com.taltalix.translation.dao;

import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.TranslationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PersistentTranslationManager implements TranslationManager {

	private LanguageDao languageDao;
	private Comparator<IIILanguage> languageComparator; 
	
	public PersistentTranslationManager(LanguageDao languageDao) {
	    this.languageDao = languageDao;
	    this.languageComparator = new LanguageComparator();
	}

    @Override
    public boolean isEnabled() {
        // Always reports the service as enabled.
        return true;
    }

    @Override
    public IIILanguage findDefaultLanguage() {
        return findLanguageByCode(IIILanguage.DFLT_LANGUAGE_CODE);
    }

    @Override
    public IIILanguage findLanguageByCode(String code) {
        return this.languageDao.findByCode(code);
    }

    @Override
    public List<IIILanguage> findAllLanguages() {
        return this.languageDao.findAll();
    }

    @Override
    public List<IIILanguage> findAllPublicLanguages() {
        return this.languageDao.findPublicEnabled();
    }

    @Override
    public List<IIILanguage> findAllStaffLanguages() {
        return this.languageDao.findAllStaffLanguages();
    }

    @Override
    public List<IIILanguage> findAllPublicAndStaffLanguages() {
        return this.languageDao.findAllPublicAndStaffLanguages();
    }

    @Override
    public List<IIILanguage> sortLanguages(Collection<IIILanguage> langs) {
        // Sorts a copy, leaving the caller's collection in its original order.
        List<IIILanguage> sortedLangs = new ArrayList<IIILanguage>(langs);
        Collections.sort(sortedLangs, this.languageComparator);
        return sortedLangs;
    }

    @Override
    public void updateLanguage(IIILanguage lang) {
        if (lang == null) {
            return;
        }
        // The cast assumes the DAO returns IIILanguageImpl instances for stored languages.
        IIILanguageImpl langImpl = (IIILanguageImpl)languageDao.findByCode(lang.getCode());
        if (langImpl == null) {
            // No language with this code is stored yet, so a new one without an identifier is
            // created here and saved below.
            langImpl = new IIILanguageImpl(lang.getCode(), lang.getDescription());
        }
        langImpl.setDescription(lang.getDescription());
        langImpl.setPublicEnabled(lang.isPublicEnabled());
        langImpl.setStaffEnabled(lang.isStaffEnabled());
        langImpl.setRightToLeft(lang.isRightToLeft());
        // Translations
        langImpl.setDescription(langImpl, lang.getDescription(lang));
        // The line above stores lang's text for itself under its own key; getDescription(lang)
        // falls back to the base description when lang has no such entry. Entries are then copied
        // over the stored map rather than replacing it. Translations for languages absent from
        // lang stay, and a null value removes one.
        for (Map.Entry<IIILanguage, String> entry : lang.getDescriptions().entrySet()) {
            langImpl.setDescription(entry.getKey(), entry.getValue());
        }
        languageDao.persistLanguage(langImpl);
    }

    @Override
    public void deleteLanguage(String langCode) {
        IIILanguageImpl langImpl = (IIILanguageImpl)languageDao.findByCode(langCode);
        // A code with no stored language is ignored.
        if (langImpl != null) {
            languageDao.deleteLanguage(langImpl);
        }
    }

    /**
     * Example: "eng" sorts first. Ids 2 and 5 give 2 - 5 = -3, so id 2 comes before id 5. A
     * language without an id follows every persisted one. Two languages without ids compare by
     * code, so "fre" precedes "ger".
     */
    private static class LanguageComparator implements Comparator<IIILanguage> {
        public int compare(IIILanguage lang1, IIILanguage lang2) {
            String codeA = lang1.getCode();
            String codeB = lang2.getCode();
            if (codeA.equals(codeB)) {
                return 0;
            }
            if (codeA.equals(IIILanguage.DFLT_LANGUAGE_CODE)) {
                return -1;
            }
            if (lang2.getCode().equals(IIILanguage.DFLT_LANGUAGE_CODE)) {
                return 1;
            }
            // Persisted languages are ordered by ID, before those without one
            Long idA = (lang1 instanceof IIILanguageImpl) ? ((IIILanguageImpl)lang1).getId() : null;
            Long idB = (lang2 instanceof IIILanguageImpl) ? ((IIILanguageImpl)lang2).getId() : null;
            if (idA != null) {
                if (idB != null) {
                    return (int)(idA - idB);
                }
                return -1;
            }
            if (idB != null) {
                return 1;
            }
            // With no ID fall back to comparing codes
            return codeA.compareTo(codeB);
        }
    }
}
