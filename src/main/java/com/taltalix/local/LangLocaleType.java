package com.taltalix.local;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Enumeration of language and locale codes.
*/
public enum LangLocaleType
{
    /**
     * Language codes must be unique because BY_LANG_CODE is keyed by them, and a duplicate would
     * replace the earlier constant. Locale codes may repeat, as with CATALAN and VALENCIAN ("ca").
     */
    ENGLISH("eng", "en"),
    AFRIKAANS("afr", "af"),
    ARABIC("ara", "ar"),
    BASQUE("baq", "eu"),
    CATALAN("cat", "ca"),
    /**
     * Only the language part is kept, so both Chinese variants and CHINESE all give "zh" and the
     * script or country difference is lost.
     */
    CHINESE_SIMPLIFIED(
            "chx", Locale.SIMPLIFIED_CHINESE.getLanguage()),
    CHINESE_TRADITIONAL(
            "cht", Locale.TRADITIONAL_CHINESE.getLanguage()),
    CHINESE("chi", "zh"),
    DUTCH("dut", "nl"),
    ESTONIAN("est", "et"),
    FINNISH("fin", "fi"),
    FRENCH_CANADIAN( "frc",Locale.CANADA_FRENCH.getLanguage() ),
    
    FRENCH("frf", "fr"),
    GALICIAN("gag", "gl"),
    GERMAN("ger", "de"),
    GREEK("gre", "el"),
    HEBREW("heb", "he"),                   // "iw" in Java
    /**
     * The empty locale code gives a Locale with an empty language, not the JVM default.
     */
    HMONG("hmn", ""),
    IRISH_GAELIC("iri", "ga"),
    ITALIAN("ita", "it"),
    JAPANESE("jpn", "ja"),
    KOREAN("kor", "ko"),
    MALAY("may", "ms"),
    MAORI("mao", "mi"),
    POLISH("pol", "pl"),
    PORTUGUESE("por", "pt"),
    RUSSIAN("rus", "ru"),
    SCOTTISH_GAELIC("sco", "gd"),
    SOTHO("sot", "st"),
    SPANISH("spi", "es"),
    SWEDISH("swe", "sv"),
    THAI("thx", "th"),
    TURKISH("tur", "tr"),
    VALENCIAN("val", "ca"),
    VIETNAMESE("vie", "vi"),
    WELSH("wex", "cy"),
    ZULU("zul", "zu");

    private String m_sLangCode;
    private String m_sLocaleCode;

    /**
     * Constructs the object.
     *
     * @param sLangCode
     * @param sLocaleCode
     */
    private LangLocaleType(String sLangCode, String sLocaleCode)
    {
        m_sLangCode = sLangCode;
        m_sLocaleCode = sLocaleCode;
    }

    /**
     * Returns the LangLocaleType enum type associated with the give language code (eg, "eng" for English).
     *
     * @param sLangCode
     * @return LangLocaleType
     */
    private static LangLocaleType getByLangCode(String sLangCode)
    {
        return BY_LANG_CODE.get(sLangCode);
    }

    /**
     * Returns the corresponding locale for the language code.
     *
     * @param sLangCode the language code (eg, "eng" for English, "spi" for Spanish)
     * @return a Locale associated with the language code
     */
    public static Locale getLocaleByLangCode(String sLangCode)
    {
        // Lookup ignores case, so "ENG" finds ENGLISH. Unknown codes fall back to the default
        // locale, and a null code throws NullPointerException.
        Locale locale = Locale.getDefault();
        LangLocaleType langLocaleType =
                LangLocaleType.BY_LANG_CODE.get(
                        sLangCode.toLowerCase());
        if(langLocaleType != null)
        {
            String sLocaleCode = langLocaleType.getLocaleCode();
            // Only the language is set, so "frc" gives plain French without the Canada country.
            locale = new Locale(sLocaleCode);
        }

        return locale;
    }

   /**
     * Returns the language code (a unique 3 letter value).
     *
     * @return String
     */
    public String getLangCode()
    {
        return m_sLangCode;
    }


    /**
     *
     * Returns the locale code.
     *
     * @return String
     */
    public String getLocaleCode()
    {
        return m_sLocaleCode;
    }


    /**
     * Returns the string representation.
     *
     * @return String
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append(getClass().getName());
        buf.append('[');
        buf.append("langCode=");
        buf.append(getLangCode());
        buf.append(',');
        buf.append("localeCode=");
        buf.append(getLocaleCode());
        buf.append(']');

        return buf.toString();
    }

    private static final Map<String, LangLocaleType> BY_LANG_CODE;

    static {
        BY_LANG_CODE = new HashMap<String, LangLocaleType>();
        LangLocaleType[] allTypes =
                LangLocaleType.values();

        for(LangLocaleType type : allTypes) {
            BY_LANG_CODE.put(type.getLangCode(), type);
        }
    }
}
