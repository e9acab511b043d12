/*
 * Answers behavior, message and skin lookups by asking the Suite2Manager and falling back to the
 * defaults carried by each key constant, and can keep the results in one string-keyed cache whose
 * keys start with the suite code and a kind letter (B, M or S). It also turns an image, CSS or JS
 * file name into a web path: it builds a list of candidate directories from skin values, searches
 * the local directory list before the shared one, then rewrites the found file path using the skin
 * home directory or a configured prefix. Roots, prefixes, directory lists and found paths are
 * stored per "app:suite" in maps that are filled whether or not the main cache is on, and
 * clearCache empties all of them. setSkinHomeDir and setAppCode should be called before any
 * resource lookup, because the resource methods read both values.
 */
package com.taltalix.suite2;

import com.taltalix.logging.LoggerFactory;
import com.taltalix.suite.MapEntry;
import com.taltalix.suite.SuiteContextLookupUtil;
import com.taltalix.suite.apps.encore.BehaviorKeyConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.skin.AbstractSkinKeyConstant;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * An implementation of Suite2Lookup. This class is a consumer of
 * Suite2Manager methods, a fact that helps keep knowledge of the underlying
 * storage scheme localized to a single class. It also provides caching
 * capability.
 */
public class Suite2LookupImpl implements Suite2Lookup {
    /**
     * Suite code for which getMessage returns the key's own code instead of its text, as long as
     * the key is customizable.
     */
    private static final String RAW_MESSAGES_SUITE = "raw_messages";
    private static Logger logger = LoggerFactory.getInstance().getAppLogger();
    private Suite2Manager manager;
    /**
     * When false, every typed getter goes to the manager on each call and the cache field below
     * stays null.
     */
    private boolean useCache;
    /**
     * Holds values of mixed types (Boolean, Integer, String, List, Map) under keys built by the
     * _get*CacheKey methods, so each getter casts on a hit.
     */
    private Map<String, Object> cache;
    // Resource cache: not the same type as the others
    private Map<String, String> resourceCache = new HashMap<>();
    /**
     * A single value, not a per-"app:suite" map: it is computed on the first resource lookup and
     * then reused for every app and suite, and clearCache does not reset it.
     */
    private String m_sResourceRootDir;
    /**
     * Stays null until setSkinHomeDir is called; findResource calls length() on it, so the setter
     * must run first.
     */
    private String skinHomeDir;
    private String appCode;
    /**
     * This map and the four below are keyed by "app:suite" and memoise the values worked out by
     * the private resource helpers.
     */
    private Map<String, String> m_hLocalResourceRootDir = new HashMap<>();
    private Map<String, File[]> m_resourcePaths = new HashMap<>();
    private Map<String, String> m_hResourcePrefix = new HashMap<>();
    private Map<String, File[]> m_hLocalResourcePaths = new HashMap<>();
    private Map<String, String> m_hLocalResourcePrefix = new HashMap<>();

    /**
     * bCache decides for the object's whole life whether the main cache exists; the resource maps
     * are created in every case.
     */
    public Suite2LookupImpl(Suite2Manager manager, boolean bCache) {
        this.manager = manager;
        this.useCache = bCache;
        if (useCache)
            cache = new HashMap<>();
    }

    @Override
    public void setSkinHomeDir(String homeDir) {
        // A null argument is stored as "" so that the length and startsWith checks in the resource
        // code can run without a null test.
        this.skinHomeDir = (homeDir != null) ? homeDir : "";
    }

    @Override
    public String getSkinHomeDir() {
        return skinHomeDir;
    }

    @Override
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    @Override
    public String getAppCode() {
        return appCode;
    }

    @Override
    public void clearCache() {
        if (cache != null)
            cache.clear();
        m_hLocalResourceRootDir.clear();
        resourceCache.clear();
        m_resourcePaths.clear();
        m_hResourcePrefix.clear();
        m_hLocalResourcePaths.clear();
        m_hLocalResourcePrefix.clear();
    }

    @Override
    @Deprecated
    public boolean getBehaviorBoolean(AbstractBehaviorKeyConstant key) {
        // Deprecated overload that reads the value from the suite "def".
        return getBehaviorBoolean(key, "def");
    }

    @Override
    public boolean getBehaviorBoolean(AbstractBehaviorKeyConstant key, String suiteCode) {
        Boolean val;
        String sCacheKey = _getBehaviorCacheKey(key, suiteCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            val = (Boolean) cache.get(sCacheKey);
            logger.trace("CacheHit:" + sCacheKey + ":" + val);
        } else {
            // containsKey was false, so this is the first read of the key for this suite, or
            // caching is off.
            String value = manager.getBehaviorString(key, suiteCode);
            if (value == null) {
                val = key.getBooleanValue();
                logger.debug("Default:" + sCacheKey + ":" + val);
            } else {
                val = "true".equals(value);
                logger.debug("Lookup:" + sCacheKey + ":" + val);
            }
        }
        if (val == null) {
            logger.warn(MessageFormat.format(
                    "Null Boolean value for behavior key: {0}:{1}:{2}({3}); defaulting to false",
                    key.getApplicationCode(), key.getCategoryCode(), key.getCode(),
                    key.getClass().getName()));
            val = false;
        }
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }

    @Override
    @Deprecated
    public Integer getBehaviorInteger(AbstractBehaviorKeyConstant key) {
        return getBehaviorInteger(key, "def");
    }

    @Override
    public Integer getBehaviorInteger(AbstractBehaviorKeyConstant key, String suiteCode) {
        String sCacheKey = _getBehaviorCacheKey(key, suiteCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            Integer val = (Integer) cache.get(sCacheKey);
            logger.trace("CacheHit:" + sCacheKey + ":" + val);
            return val;
        }
        Integer val;
        String value = manager.getBehaviorString(key, suiteCode);
        if (value == null) {
            val = key.getIntegerValue();
            logger.debug("Default:" + sCacheKey + ":" + val);
        } else {
            try {
                val = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                val = null;
            }
            logger.debug("Lookup:" + sCacheKey + ":" + val);
        }
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }

    @Override
    @Deprecated
    public String getBehaviorString(AbstractBehaviorKeyConstant key) {
        return getBehaviorString(key, "def");
    }

    @Override
    public String getBehaviorString(AbstractBehaviorKeyConstant key, String suiteCode) {
        String sCacheKey = _getBehaviorCacheKey(key, suiteCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            String val = (String) cache.get(sCacheKey);
            logger.trace("CacheHit:" + sCacheKey + ":" + val);
            return val;
        }
        String val = manager.getBehaviorString(key, suiteCode);
        if (val == null) {
            val = key.getStringValue();
            logger.debug("Default:" + sCacheKey + ":" + val);
        } else {
            logger.debug("Lookup:" + sCacheKey + ":" + val);
        }
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }

    @Override
    @Deprecated
    public List<String> getBehaviorList(AbstractBehaviorKeyConstant key) {
        return getBehaviorList(key, "def");
    }

    @Override
    public List<String> getBehaviorList(AbstractBehaviorKeyConstant key, String suiteCode) {
        String sCacheKey = _getBehaviorCacheKey(key, suiteCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            List<String> val = (List<String>) cache.get(sCacheKey);
            logger.trace("CacheHit:" + sCacheKey + ":" + val);
            return val;
        }
        List<String> val = manager.getBehaviorList(key, suiteCode);
        if (val == null) {
            val = new ArrayList<>();
            for (BehaviorEnum behEnum : key.getEnumValues()) {
                val.add(behEnum.getCode());
            }
            logger.debug("Default:" + sCacheKey + ":" + val);
        } else {
            logger.debug("Lookup:" + sCacheKey + ":" + val);
        }
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }

    /**
     * Get all suite behaviors for the provided key as a list without duplicates.
     * Values keep the order in which they first appear while walking the suites.
     *
     * @param key code for a list behavior
     * @return merged list of all suite behavior lists
     */
    @Override
    public List<String> getMergedBehaviorListForAllSuites(AbstractBehaviorKeyConstant key) {
        // A LinkedHashSet drops repeated values but keeps the first order seen. For example, suite
        // A giving [x, y] and suite B giving [y, z] merge to [x, y, z].
        Set<String> behaviorValues = new LinkedHashSet<>();
        List<String> allSuiteCodes = getAllSuiteCodes();
        // getAllSuiteCodes returns null when the manager has no suite collection; the result is
        // then an empty list.
        if (allSuiteCodes != null)
        for (String suiteCode : allSuiteCodes) {
            List<String> list = getBehaviorList(key, suiteCode);
            behaviorValues.addAll(list);
        }
        return new ArrayList<>(behaviorValues);
    }

    @Override
    @Deprecated
    public Map<String, String> getBehaviorMap(AbstractBehaviorKeyConstant key) {
        return getBehaviorMap(key, "def");
    }

    @Override
    public Map<String, String> getBehaviorMap(AbstractBehaviorKeyConstant key, String suiteCode) {
        String sCacheKey = _getBehaviorCacheKey(key, suiteCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            Map<String, String> val = (Map<String, String>) cache.get(sCacheKey);
            logger.trace("CacheHit:" + sCacheKey + ":" + val);
            return val;
        }
        Map<String, String> val = manager.getBehaviorMap(key, suiteCode);
        if (val == null) {
            val = new HashMap<>();
            for (MapEntry entry : key.getMapValues()) {
                if (entry != null)
                    val.put(entry.getKey(), entry.getValue());
            }
            logger.debug("Default:" + sCacheKey + ":" + val);
        } else {
            logger.debug("Lookup:" + sCacheKey + ":" + val);
        }
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }

    @Override
    public void removeCachedBehavior(AbstractBehaviorKeyConstant key, String suiteCode) {
        String sCacheKey = _getBehaviorCacheKey(key, suiteCode);
        if (cache != null) {
            cache.remove(sCacheKey);
            cache.remove(sCacheKey + ":exists");
        }
    }

    /**
     * Does the same as the overload above for callers that have plain codes instead of a key
     * constant; the cache key is built by the same method, so the entries match.
     */
    public void removeCachedBehavior(String appCode, String keyCode, String suiteCode) {
        String sCacheKey = _getBehaviorCacheKey(appCode, keyCode, suiteCode);
        if (cache != null) {
            cache.remove(sCacheKey);
            cache.remove(sCacheKey + ":exists");
        }
    }

    @Override
    public void loadMessages(String appCode, String suiteCode, String catCode, String langCode) {
        Collection<? extends MessageValue> values =
            manager.getMessages(appCode, suiteCode, catCode, langCode);
        for (MessageValue value : values) {
            String sCacheKey = _getMessageCacheKey(appCode, value.getKeyCode(), suiteCode, langCode);
            if (useCache)
                cache.put(sCacheKey, value.getMessage());
        }
    }

    @Override
    public String getMessage(AbstractMessageKeyConstant key, String suiteCode, String langCode) {
        // This check comes before the cache lookup, so raw-code results are neither read from the
        // cache nor stored in it.
        if (RAW_MESSAGES_SUITE.equals(suiteCode) && key.isCustomizable()) {
            return key.getCode();
        }
        String sCacheKey = _getMessageCacheKey(key, suiteCode, langCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            String val = (String) cache.get(sCacheKey);
            logger.trace("CacheHit:" + sCacheKey + ":" + val);
            return val;
        }
        String val = manager.getMessage(key, suiteCode, langCode);
        if (val == null) {
            // Falls back to the key's default text; the default, even if null, is cached like a
            // stored value.
            val = key.getDefaultValue();
            logger.debug("Default:" + sCacheKey + ":" + val);
        } else {
            logger.debug("Lookup:" + sCacheKey + ":" + val);
        }
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }


    @Override
    public String getMessage(AbstractMessageKeyConstant keyConstant, Map varData, String suiteCode,
        String langCode) {
        String message = getMessage(keyConstant, suiteCode, langCode);
        // Messages without "$" skip the loop, and varData is not read at all.
        if (!message.contains("$"))
            return message;

        for (Object key : varData.keySet()) {
            Object val = varData.get(key);
            String replaceMe = "\\$" + key.toString();
            String replaceWith = val.toString();
            message = message.replaceAll(replaceMe, Matcher.quoteReplacement(replaceWith));
        }
        return message;
    }

    @Override
    public String getSkinValue(AbstractSkinKeyConstant key, String suiteCode) {
        return getSkinValue(key, suiteCode, "eng");
    }

    @Override
    public String getSkinValue(AbstractSkinKeyConstant key, String suiteCode, String langCode) {
        String sCacheKey = _getSkinCacheKey(key, suiteCode, langCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            String val = (String) cache.get(sCacheKey);
            logger.trace("CacheHit:" + sCacheKey + ":" + val);
            return val;
        }
        String val = this.manager.getSkinLangValue(key, suiteCode, langCode);
        // A null language is not retried with "eng"; it goes straight to the key default.
        if (val == null && langCode != null && !langCode.equals("eng"))
            val = this.manager.getSkinLangValue(key, suiteCode, "eng");
        if (val == null) {
            val = key.getDefaultValue();
            if (val == null)
                val = "";
            logger.debug("Default:" + sCacheKey + ":" + val);
        } else {
            logger.debug("Lookup:" + sCacheKey + ":" + val);
        }
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }

    @Override
    public Map<String, String> getSkinMap(AbstractSkinKeyConstant key, String suiteCode) {
        // Overload that uses "eng" as the language; unlike getSkinValue, the three-argument form
        // does not retry in English.
        return getSkinMap(key, suiteCode, "eng");
    }

    @Override
    public Map<String, String> getSkinMap(AbstractSkinKeyConstant key, String suiteCode,
        String langCode) {
        String sCacheKey = _getSkinCacheKey(key, suiteCode, langCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            Map<String, String> val = (Map<String, String>) cache.get(sCacheKey);
            logger.trace("CacheHit:" + sCacheKey + ":" + val);
            return val;
        }
        Map<String, String> val = manager.getSkinLangMap(key, suiteCode, langCode);
        if (val == null) {
            MapEntry[] defaultMap = key.getDefaultMapValues();
            val = new HashMap<>();
            for (MapEntry entry : defaultMap) {
                val.put(entry.getKey(), entry.getValue());
            }
            logger.debug("Default:" + sCacheKey + ":" + val);
        } else {
            logger.debug("Lookup:" + sCacheKey + ":" + val);
        }
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }

    /**
     * Retrieves the values of a message across all suites.
     *
     * @param key Key for which to retrieve values of a message across all suites
     * @param langCode Language code for the message values requested
     * @return The keys are the message values, the values are the suite codes
     */
    @Override
    public Map<String, String> getMessageSuiteMap(AbstractMessageKeyConstant key, String langCode) {
        Map<String, String> values;
        // The suite "all" keeps this apart from per-suite cache entries
        String sCacheKey = _getMessageCacheKey(key, "all", langCode);
        if (useCache && cache.containsKey(sCacheKey)) {
            values = (Map<String, String>) cache.get(sCacheKey);
            return values;
        }
        values = this.manager.getMessageSuiteMap(key, langCode);
        // When nothing is stored, the result maps the key's default text to the suite code "def".
        // Cache hits are returned without a log line.
        if (values == null) {
            values = new HashMap<>();
            values.put(key.getDefaultValue(), "def");
            logger.debug("Default:" + sCacheKey + ":" + values);
        }
        if (useCache)
            cache.put(sCacheKey, values);
        return values;
    }

    /**
     * Builds the key from the key constant's app code and key code.
     */
    private String _getBehaviorCacheKey(AbstractBehaviorKeyConstant key, String suiteCode) {
        return _getBehaviorCacheKey(key.getApp().getCode(), key.getCode(), suiteCode);
    }

    /**
     * Gives keys such as "def:B:app:key". All typed behavior getters share this one key per
     * behavior and suite.
     */
    private String _getBehaviorCacheKey(String appCode, String keyCode, String suiteCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(suiteCode);
        sb.append(":B:");
        sb.append(appCode);
        sb.append(":");
        sb.append(keyCode);
        return sb.toString();
    }

    private String _getMessageCacheKey(AbstractMessageKeyConstant key, String suiteCode,
        String lang) {
        return _getMessageCacheKey(key.getApp().getCode(), key.getCode(), suiteCode, lang);
    }

    /**
     * Gives keys such as "def:M:app:key:eng". The "M" keeps them apart from behavior and skin keys
     * that have the same codes.
     */
    private String _getMessageCacheKey(String appCode, String keyCode, String suiteCode,
        String lang) {
        StringBuilder sb = new StringBuilder();
        sb.append(suiteCode);
        sb.append(":M:");
        sb.append(appCode);
        sb.append(":");
        sb.append(keyCode);
        sb.append(":");
        sb.append(lang);
        return sb.toString();
    }

    /**
     * Gives keys such as "def:S:app:eng:key"; here the language comes before the key code, unlike
     * the message layout.
     */
    private String _getSkinCacheKey(AbstractSkinKeyConstant key, String suiteCode, String langCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(suiteCode);
        sb.append(":S:");
        sb.append(key.getApp().getCode());
        sb.append(":");
        sb.append(langCode);
        sb.append(":");
        sb.append(key.getCode());
        return sb.toString();
    }

    /**
     * Returns a path using "/" for the first matching file, or null when the name is empty or no
     * file is found. A found path is cached in resourceCache whether or not the main cache is on.
     * A miss is not cached, so the directory search is repeated on each call.
     */
    private String findResource(String sSubdir, String sFilename, boolean bLocal, String suiteCode, String langCode) {
        logger.trace("findResource " + sFilename);
        if (sFilename == null || sFilename.length() == 0)
            return null;
        String appCode = getAppCode();
        // The cache key has the form subdir/file/suite/lang, for example
        // "images/logo.png/def/eng".
        StringBuilder buf = new StringBuilder();
        buf.append(sSubdir);
        buf.append('/');
        buf.append(sFilename);
        buf.append('/');
        buf.append(suiteCode);
        buf.append('/');
        buf.append(langCode);
        String cacheKey = buf.toString();
        logger.trace("findResource " + cacheKey);
        String sPath = resourceCache.get(cacheKey);
        if (sPath != null) {
            logger.trace("foundResource " + cacheKey + sPath);
            return sPath;
        }
        String sLangFile = null;
        // Builds the language variant by putting "_" and the language before the last dot, so
        // "logo.png" with "fra" becomes "logo_fra.png". A name with no dot gets no variant. A
        // leading dot still counts, so ".css" becomes "_fra.css".
        int index = sFilename.lastIndexOf('.');
        if (index > -1) {
            buf.setLength(0);
            buf.append(sFilename.substring(0, index));
            buf.append('_');
            buf.append(langCode);
            buf.append(sFilename.substring(index));
            sLangFile = buf.toString();
        }
        File foundFile = null;
        boolean foundLocal = false;
        logger.trace("findResource " + cacheKey + bLocal);
        // Local directories are searched first. In each directory, from the deepest one up, the
        // language variant is tried before the plain name.
        if (bLocal) {
            File[] paths = getLocalResourcePaths(appCode, suiteCode);
            for (File path : paths) {
                File dir = sSubdir != null ? new File(path, sSubdir) : path;
                if (sLangFile != null) {
                    File file = new File(dir, sLangFile);
                    logger.trace("checking " + file.getAbsolutePath());
                    if (file.exists()) {
                        foundFile = file;
                        foundLocal = true;
                        break;
                    }
                }
                File file = new File(dir, sFilename);
                logger.trace("checking " + file.getAbsolutePath());
                if (file.exists()) {
                    foundFile = file;
                    foundLocal = true;
                    break;
                }
            }
        }
        // The shared directories are searched only when the local search found nothing or was not
        // requested.
        if (foundFile == null) {
            File[] paths = getResourcePaths(appCode, suiteCode);
            for (File path : paths) {
                File dir = sSubdir != null ? new File(path, sSubdir) : path;
                if (sLangFile != null) {
                    File file = new File(dir, sLangFile);
                    logger.trace("checking " + file.getAbsolutePath());
                    if (file.exists()) {
                        foundFile = file;
                        break;
                    }
                }
                File file = new File(dir, sFilename);
                logger.trace("checking " + file.getAbsolutePath());
                if (file.exists()) {
                    foundFile = file;
                    break;
                }
            }
        }
        logger.trace("foundFile == " + foundFile);
        if (foundFile == null)
            return null;
        sPath = foundFile.getPath();
        // If the file lies under the skin home directory, that prefix is cut off. Otherwise an
        // absolute path has its root directory replaced by the URL prefix, and a relative path is
        // left as it is.
        if (getSkinHomeDir().length() > 0 && sPath.startsWith(getSkinHomeDir()))
            sPath = sPath.substring(getSkinHomeDir().length());
        else if (sPath.charAt(0) == File.separatorChar) {
            buf.setLength(0);
            if (foundLocal) {
                buf.append(getLocalResourcePrefix(appCode, suiteCode));
                // The substring assumes that the found path starts with the local root directory,
                // which holds because the search directories are built from that root.
                buf.append(sPath.substring(getLocalResourceRootDir(appCode, suiteCode).length()));
            } else {
                buf.append(getResourcePrefix(appCode, suiteCode));
                buf.append(sPath.substring(getResourceRootDir(appCode, suiteCode).length()));
            }
            sPath = buf.toString();
        }
        // On platforms whose separator is not "/", it is converted so the result can be used in a
        // URL.
        if (File.separatorChar != '/')
            sPath = sPath.replace(File.separatorChar, '/');
        logger.trace("foundResource " + cacheKey + " -> " + sPath);
        resourceCache.put(cacheKey, sPath);
        return sPath;
    }

    @Override
    public String findImage(String sFilename, String suiteCode, String langCode) {
        return findImage(sFilename, true, suiteCode, langCode);
    }

    @Override
    public String findImage(String sFilename, boolean bLocal, String suiteCode, String langCode) {
        // Images are looked up under the "images" subdirectory of each search directory.
        return findResource("images", sFilename, bLocal, suiteCode, langCode);
    }

    @Override
    public String findMappedImage(AbstractSkinKeyConstant skinKeyConstant, String suiteCode,
        String langCode, String sCode) {
        // Image mode: the mapped value is treated as an image file name and resolved to a path.
        return findMappedValue(skinKeyConstant, suiteCode, langCode, sCode, Boolean.TRUE);
    }

    @Override
    public String findMappedSkinString(AbstractSkinKeyConstant skinKeyConstant, String suiteCode,
        String langCode, String sCode) {
        return findMappedValue(skinKeyConstant, suiteCode, langCode, sCode, Boolean.FALSE);
    }

    /**
     * Looks up sCode in the skin map for the key. For example, a map {ok: "ok.png"} with sCode
     * "ok" gives "ok.png" for a skin string, or the resolved path of ok.png for an image. An
     * unknown code gives null in both modes.
     */
    private String findMappedValue(AbstractSkinKeyConstant skinKeyConstant, String suiteCode,
        String langCode, String sCode, Boolean bIsImage) {
        Map<String, String> skinMap = getSkinMap(skinKeyConstant, suiteCode, langCode);
        String sValue = skinMap.get(sCode);
        if (bIsImage)
            sValue = sValue != null ? findImage(sValue, suiteCode, langCode) : null;
        return sValue;
    }

    @Override
    public String findCSS(String sFilename, String suiteCode, String langCode) {
        return findCSS(sFilename, true, suiteCode, langCode);
    }

    @Override
    public String findCSS(String sFilename, boolean bLocal, String suiteCode, String langCode) {
        // CSS files are looked up under the "css" subdirectory.
        return findResource("css", sFilename, bLocal, suiteCode, langCode);
    }

    @Override
    public String findJS(String sFilename, String suiteCode, String langCode) {
        return findJS(sFilename, true, suiteCode, langCode);
    }

    @Override
    public String findJS(String sFilename, boolean bLocal, String suiteCode, String langCode) {
        // JS files are looked up under the "js" subdirectory.
        return findResource("js", sFilename, bLocal, suiteCode, langCode);
    }

    @Override
    public String getHTML(AbstractSkinKeyConstant keyConstant, String suiteCode) {
        // HTML fragments are ordinary skin values, so this uses the English default like
        // getSkinValue.
        return getSkinValue(keyConstant, suiteCode);
    }

    @Override
    public String getHTML(AbstractSkinKeyConstant keyConstant, String suiteCode, String langCode) {
        return getSkinValue(keyConstant, suiteCode, langCode);
    }

    @Override
    public List<String> getAllSuiteCodes() {
        Collection<? extends Suite> allSuites = manager.getSuites(getAppCode(), null, false);
        List<String> suiteCodes = null;
        if (allSuites != null) {
            suiteCodes = new ArrayList<String>();
            for (Suite suite : allSuites) {
                suiteCodes.add(suite.getCode());
            }
        }
        return suiteCodes;
    }


    /**
     * An absolute skin value is used as it is, and a relative one is placed under the skin home
     * directory. With no value, it falls back to "<home>/resources", or to "." when there is no
     * home directory. The first app and suite to call this decide the result for every later call.
     */
    private synchronized String getResourceRootDir(String app, String suiteCode) {
        if (m_sResourceRootDir == null) {
            String sValue = getSkinValue(SuiteContextLookupUtil.getResourceRootDir(app), suiteCode);
            if (sValue.length() > 0) {
                if (sValue.charAt(0) == File.separatorChar)
                    m_sResourceRootDir = sValue;
                else {
                    StringBuilder buf = new StringBuilder();
                    buf.append(getSkinHomeDir());
                    buf.append(File.separatorChar);
                    buf.append(sValue);
                    m_sResourceRootDir = buf.toString();
                }
            } else if (getSkinHomeDir().length() > 0) {
                StringBuilder buf = new StringBuilder();
                buf.append(getSkinHomeDir());
                buf.append(File.separatorChar);
                buf.append("resources");
                m_sResourceRootDir = buf.toString();
            } else
                m_sResourceRootDir = ".";
        }
        return m_sResourceRootDir;
    }


    /**
     * Memoises the shared search directories per "app:suite", built under the root from the app's
     * resource directory skin key.
     */
    private synchronized File[] getResourcePaths(String app, String suiteCode) {
        String key = app + ":" + suiteCode;
        if (!m_resourcePaths.containsKey(key)) {
            m_resourcePaths.put(key, findPaths(getResourceRootDir(app, suiteCode), SuiteContextLookupUtil.getResourceDir(app), suiteCode, app));
        }
        return m_resourcePaths.get(key);
    }

    /**
     * Get the URL prefix used for resources.
     * @return the prefix
     */
    private synchronized String getResourcePrefix(String app, String suiteCode) {
        String key = app + ":" + suiteCode;
        if (!m_hResourcePrefix.containsKey(key)) {
            m_hResourcePrefix.put(key, getSkinValue(SuiteContextLookupUtil.getResourcePrefix(app), suiteCode));
        }
        return m_hResourcePrefix.get(key);
    }

    /**
     * Gets the root directory for the local resources. A return value of the
     * empty string indicates that local resources are disabled.
     * @return the root directory
     */
    private synchronized String getLocalResourceRootDir(String app, String suiteCode) {
        // getSkinValue never returns null, so the stored value is the skin value itself, including
        // "" meaning local resources are off.
        String key = app + ":" + suiteCode;
        if (!m_hLocalResourceRootDir.containsKey(key)) {
            String sValue = getSkinValue(SuiteContextLookupUtil.getLocalResourceRootDir(app), suiteCode);
            logger.info("LocalResourceRootDir = " + key + ":" + sValue);
            m_hLocalResourceRootDir.put(key, sValue.length() > 0 ? sValue : "");
        }
        return m_hLocalResourceRootDir.get(key);
    }

    /**
     * With an empty local root it stores an empty array, so findResource's local loop does nothing
     * and the shared search runs. Each memoised path is logged at trace level before it is
     * returned.
     */
    private synchronized File[] getLocalResourcePaths(String app, String suiteCode) {
        String key = app + ":" + suiteCode;
        if (!m_hLocalResourcePaths.containsKey(key)) {
            String sRootDir = getLocalResourceRootDir(app, suiteCode);
            if (sRootDir.length() == 0)
                m_hLocalResourcePaths.put(key, new File[0]);
            else
                m_hLocalResourcePaths.put(key,
                        findPaths(sRootDir, SuiteContextLookupUtil.getLocalResourceDir(app), suiteCode, true, app));
        }
        File[] files = m_hLocalResourcePaths.get(key);
        for (File file : files) {
            logger.trace("LocalResourcePaths (" + key + ") " + file.getAbsolutePath());
        }
        return m_hLocalResourcePaths.get(key);
    }

    /**
     * Get the URL prefix used for local resources; defaults to "local".
     * @return the prefix
     */
    private synchronized String getLocalResourcePrefix(String app, String suiteCode) {
        // An empty configured prefix is replaced by "local" before it is memoised.
        String key = app + ":" + suiteCode;
        if (!m_hLocalResourcePrefix.containsKey(key)) {
            String localResourcePrefix = getSkinValue(SuiteContextLookupUtil.getLocalResourcePrefix(app), suiteCode);
            if (localResourcePrefix.equals(""))
                localResourcePrefix = "local";
            m_hLocalResourcePrefix.put(key, localResourcePrefix);
        }
        return m_hLocalResourcePrefix.get(key);
    }

    private File[] findPaths(String sRootDir, AbstractSkinKeyConstant skinKeyConstant,
        String suiteCode, String app) {
        return findPaths(sRootDir, skinKeyConstant, suiteCode, false, app);
    }

    /**
     * Starts with the root if it exists, then follows each "/" token of the skin directory name
     * downward, adding each nested directory that exists and stopping at the first one that does
     * not. The list is reversed at the end. For example, root /r with skin "a/b", where /r/a
     * exists and /r/a/b does not, gives [/r/a, /r].
     */
    private File[] findPaths(String sRootDir, AbstractSkinKeyConstant skinKeyConstant,
        String suiteCode, boolean bLocal, String app) {
        List<File> pathList = new ArrayList<File>();
        File dir = new File(sRootDir);
        if (dir.exists())
            pathList.add(dir);

        String sSkinDir;

        // Key constants from a package whose name contains "encore" get the skin name from the
        // active-skin behavior instead of from the skin key.
        boolean isEncore = skinKeyConstant.getClass().getPackage().getName().contains("encore");
        if (isEncore) {
            sSkinDir = getActiveSkinName(suiteCode);
        } else {
            sSkinDir = getSkinValue(skinKeyConstant, suiteCode);
        }
        // A skin name that starts with a character that is not a letter or digit, such as "/x" or
        // "../x", is ignored, so only the root is searched.
        if (sSkinDir.length() > 0 && !Character.isLetterOrDigit(sSkinDir.charAt(0)))
            sSkinDir = "";
        if (sSkinDir.length() > 0) {
            // Empty tokens from repeated or trailing slashes are skipped instead of ending the
            // walk.
            for (String token : sSkinDir.split("/")) {

                if (token.length() > 0) {
                    dir = new File(dir, token);
                    if (dir.exists())
                        pathList.add(dir);
                    else
                        break;
                }
            }
        }

        // Most specific directory first
        Collections.reverse(pathList);
        File[] paths = new File[pathList.size()];
        pathList.toArray(paths);
        return paths;
    }

    private String getActiveSkinName(String suiteCode) {
        // Reads the manager directly, without the behavior cache, so a new active skin is seen the
        // next time directory lists are built. A null or empty value gives "cobalt".
        String activeSkin = manager.getBehaviorString(BehaviorKeyConstant.ACTIVE_SKIN, suiteCode);
        String retVal = "cobalt";

        if (activeSkin != null && !activeSkin.equals("")) {
            retVal = activeSkin;
        }

        return retVal;
    }

    /**
     * Returns the stored value or null, never the key default. The result, null included, is
     * cached in an entry of its own, apart from the one the typed getters use for this key and
     * suite.
     */
    @Override
    public String behaviorValueExists(AbstractBehaviorKeyConstant key, String suiteCode) {
        // The ":exists" suffix keeps this raw value apart from the typed getter's entry;
        // removeCachedBehavior removes both.
        String sCacheKey = _getBehaviorCacheKey(key, suiteCode) + ":exists";
        if (useCache && cache.containsKey(sCacheKey)) {
            return (String) cache.get(sCacheKey);
        }

        String val = manager.getBehaviorString(key, suiteCode);
        if (useCache)
            cache.put(sCacheKey, val);
        return val;
    }
}
