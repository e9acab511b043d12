/*
 * Stores translations in one string: the default-language text first, then for each other language
 * a translation delimiter, a three-character code, an equals sign and the text. Parsing and
 * formatting both look up the default language through the DAO. Parsing also looks up each code it
 * meets, creating and persisting any language not yet stored.
 */
package com.taltalix.translation.dao;

import com.taltalix.translation.IIILanguage;
import com.taltalix.translation.TranslationParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PersistentTranslationParser implements TranslationParser {
    private final static char DEFAULT_TRANSLATION_DELIMITER = 1;
    private final static char DEFAULT_DELIMITER = '=';

	private char translationDelimiter = DEFAULT_TRANSLATION_DELIMITER; // Unsafe to alter
    private char delimiter = DEFAULT_DELIMITER;
    private LanguageDao m_languageDao;

	public PersistentTranslationParser(LanguageDao languageDao) {
	    this.m_languageDao = languageDao;
	}

    /**
     * @param translationDelimiter the translationDelimiter to set
     */
    public void setTranslationDelimiter(char translationDelimiter) {
        this.translationDelimiter = translationDelimiter;
    }

	@Override
	public Map<IIILanguage, String> parseTranslations(String theText) {
        // Null or empty text yields an empty, immutable map.
        if ((theText == null) || (theText.length() == 0)) {
            return Collections.emptyMap();
        }
		Map<IIILanguage, String> translations = new HashMap<IIILanguage,String>();
		// The delimiter is quoted, so split takes it literally. Trailing empty pieces are dropped.
		String pairs[] = theText.split(Pattern.quote(String.valueOf(this.translationDelimiter)));
		// First part is the default value
		IIILanguage lang = ensureLanguage(IIILanguage.DFLT_LANGUAGE_CODE);
		translations.put(lang, pairs[0]);
		// Others are translations
		for (int i=1; i<pairs.length; i++) {
			String sPair = pairs[i];
			// Only a piece whose fourth character is the equals sign starts a new language; for
			// example "fre=Bonjour" maps fre to "Bonjour".
			if ((sPair.length()>=4) && (sPair.charAt(3)==this.delimiter)) {
				// Language code followed by its translation
				String sLangCode = sPair.substring(0, 3);
				lang = ensureLanguage(sLangCode);
				translations.put(lang, sPair.substring(4));
			} else {
				// Add to last translation
				String translation = translations.get(lang);
				// The delimiter removed by split is put back. A current text "Hello" followed by a
				// piece "ab" with no code becomes "Hello" + delimiter + "ab".
				translations.put(lang, translation+this.translationDelimiter+sPair);
			}
		}
		return translations;
	}

    @Override
    public String formatTranslations(Map<IIILanguage, String> translations) {
        if ((translations == null) || (translations.isEmpty())) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        IIILanguage dfltLang = ensureLanguage(IIILanguage.DFLT_LANGUAGE_CODE);
        String dfltTranslation = translations.get(dfltLang);
        if (dfltTranslation != null) {
            // Process default value
            buf.append(dfltTranslation);
        }
        // Process other languages
        List<IIILanguage> langs = m_languageDao.findAll();
        // Languages follow the order of findAll. A translation missing from the map, or equal to
        // the default text, is not written, and map keys that are not stored languages are
        // dropped. For example, {eng:"Hello", fre:"Bonjour", ger:"Hello"} gives "Hello" +
        // delimiter + "fre=Bonjour".
        for (IIILanguage lang : langs) {
            String sTranslation = translations.get(lang);
            if (sTranslation != null && !sTranslation.equals(dfltTranslation)) {
                buf.append(this.translationDelimiter);
                buf.append(lang.getCode());
                buf.append(this.delimiter);
                buf.append(sTranslation);
            }
        }
        return buf.toString();
    }
    
    private IIILanguage ensureLanguage(String code) {
        // A code not yet stored is persisted as a new language whose description is the code in
        // parentheses.
        IIILanguage lang = m_languageDao.findByCode(code);
        if (lang == null) {
        	lang = new IIILanguageImpl(code);
            m_languageDao.persist(lang);
        }
        return lang;
    }

}
