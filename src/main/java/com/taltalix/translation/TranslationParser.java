/*
 * Converts between one stored text and its per-language translations.
 */
package com.taltalix.translation;

import java.util.Map;

public interface TranslationParser {

	public Map<IIILanguage, String> parseTranslations(String theText);

    public String formatTranslations(Map<IIILanguage, String> translations);

}
