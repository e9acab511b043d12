package com.taltalix;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A Wrapper class for an ILS language meta data.
 */

public class Language
{

    /**
     * Cached global list of languages.
     */
    private static List<Language> m_allLanguages;

    /**
     * The support ILS language code representing this language, say "eng"
     * or "fre" for English and French respectivly.
     */
    private String m_sCode;

    /**
     * The long name of this language, say "English" or "French" respectivly.
     */
    private String m_sName;

    /**
     * Codes and names are parallel lists paired by index. A missing list counts as empty, and
     * extra entries are dropped: 3 codes and 2 names give 2 languages.
     */
    private static synchronized List<Language> loadLanguages()
    {
        milproto.Request req = new milproto.Request(
            "milstd_genrec_getlanguages");

        Map response = milstdprotocol.sendRequest(req);

        // Unchecked casts. Elements that are not Strings fail only when read by index below.
        List<String> codes = (List<String>)response.get("iiilanglist");
        if (codes == null)
            codes = Collections.emptyList();

        List<String> names = (List<String>)response.get("longnamelanglist");
        if (names == null)
            names = Collections.emptyList();

        int cnt = Math.min(codes.size(), names.size());
        List<Language> languages = new Vector<Language>(cnt);
        for (int i = 0; i < cnt; i++)
            languages.add(new Language(codes.get(i), names.get(i)));

        return languages;
    }

    /**
     * Get the collection of languages supported by this ILS.  Once accessed
     * the list is cached for current and future use.
     *
     * @return a list of all of the supported languages.
     */
    public static synchronized List<Language> getLanguages()
    {
        // Cached after the first load even when empty, so an empty response is never requested
        // again.
        if (m_allLanguages == null)
            m_allLanguages = loadLanguages();
        // A read-only view, so callers cannot change the shared cache.
        return Collections.unmodifiableList(m_allLanguages);
    }

    /**
     * Construct a Language object.  This is intended to be used by
     * <code>loadLanguages</code> only.
     *
     * @param sCode the ILS language code.
     * @param sName the long name for the language of <code>sCode</code>;
     * if empty, the code is used as the name.
     */
    private Language(String sCode, String sName)
    {
        m_sCode = sCode;
        // The name is trimmed; a null or blank name falls back to the code, so "  " with code
        // "eng" gives "eng".
        sName = (sName != null) ? sName.trim() : "";
        m_sName = sName.length() > 0 ? sName : sCode;
    }

    public String getCode()
    {
        return m_sCode;
    }

    public String getName()
    {
        return m_sName;
    }

    /**
     * Create a proxy object that represents this Language under the
     * given name.
     *
     * @param name a name you want attached to this Language.
     * @return a proxy Object that represents this Language.
     */
    public NameProxy createNameProxy(String name)
    {
        return new NameProxy(this, name);
    }

    /**
     * A proxy class for the Language class.
     */
    public static class NameProxy
    {
        private Language im_lang;
        private String im_sName;

        private NameProxy(Language lang, String name)
        {
            im_lang = lang;
            im_sName = name;
        }

        public Language getLanguage()
        {
            return im_lang;
        }

        public String getName()
        {
            return im_sName;
        }

        public String toString()
        {
            return getName();
        }
    }
}
