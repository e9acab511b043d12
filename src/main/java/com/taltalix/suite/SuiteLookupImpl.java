package com.taltalix.suite;

import com.taltalix.suite.application.Application;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.behavior.BehaviorKey;
import com.taltalix.suite.behavior.BehaviorManager;
import com.taltalix.suite.behavior.BehaviorValue;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.MessageKey;
import com.taltalix.suite.message.MessageManager;
import com.taltalix.suite.message.MessageValue;
import com.taltalix.suite.skin.AbstractSkinKeyConstant;
import com.taltalix.suite.skin.MapSkinValue;
import com.taltalix.suite.skin.SkinKey;
import com.taltalix.suite.skin.SkinManager;
import com.taltalix.suite.skin.SkinValue;
import com.taltalix.suite.skin.StringSkinValue;
import com.taltalix.translation.IIILanguage;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * SuiteLookupImpl is a context class to "look up" behaviors, skins and
 * message keys and values.
 */
public class SuiteLookupImpl implements SuiteLookup {
    /**
     * the logger
     */
	final static Logger logger = Logger.getLogger(SuiteLookupImpl.class);

    //--------------------------------------------------------------------------------
    //
    //  Private Non-Natural Data Fields
    //
    //--------------------------------------------------------------------------------

    private SuiteManager m_suiteMgr;

    /**
     * Must be non-null before any behavior, message, skin or mapped lookup, because its ID is read
     * without a check.
     */
    private Suite m_suite;

    /**
     * Dereferenced for its code in skin lookups, and in findResource when the file name has a dot.
     */
    private IIILanguage m_lang;

    /**
     * These path fields are null until first resolved, then kept for the life of this instance.
     * setSuite and setLanguage do not reset them.
     */
    private String m_sSkinHomeDir = null;

    private String m_sResourceRootDir = null;

    private File[] m_resourcePaths = null;

    private String m_sResourcePrefix = null;

    private String m_sLocalResourceRootDir = null;

    private File[] m_localResourcePaths = null;

    private String m_sLocalResourcePrefix = null;

    /**
     * Each value cache has a paired set of keys already looked up and not found. A hit in the set
     * skips the manager query.
     */
    private Map m_behaviorCache;

    private Set m_nullBehaviorSet;

    private Map m_messageCache;

    private Set m_nullMessageSet;

    private Map m_skinCache;

    private Set m_nullSkinSet;

    /**
     * Shared by findResource, keyed "subdir/filename", and findMappedValue, keyed
     * "code-sCode-true/false".
     */
    private Map m_resourceCache;

    //--------------------------------------------------------------------------------
    //
    //  Creational
    //
    //--------------------------------------------------------------------------------

    /**
     * Context Lookup constructor.
     *
     * @param suiteMgr  The suite manager.
     * @param suite     The initial suite.
     * @param lang      The initial language.
     */
    SuiteLookupImpl(SuiteManager suiteMgr, Suite suite, IIILanguage lang) {
        super();
        m_suiteMgr = suiteMgr;
        m_suite = suite;
        m_lang = lang;
        // Hashtable rejects null values, so misses are kept in the separate HashSets.
        m_behaviorCache = new Hashtable();
        m_nullBehaviorSet = new HashSet();
        m_skinCache = new Hashtable();
        m_nullSkinSet = new HashSet();
        m_messageCache = new Hashtable();
        m_nullMessageSet = new HashSet();
        m_resourceCache = new Hashtable();
    }


    //--------------------------------------------------------------------------------
    //
    //  Services
    //
    //--------------------------------------------------------------------------------

    private String getSkinHomeDir() {
        if ( m_sSkinHomeDir == null ) {
            m_sSkinHomeDir = m_suiteMgr.getSkinManager().getHomeDirectory();
            // Stored as "" so a missing home directory is asked for only once; null would repeat
            // the query.
            if ( m_sSkinHomeDir == null ) {
                m_sSkinHomeDir = "";
            }
        }
        return m_sSkinHomeDir;
    }

    /**
     * The first call's app decides the value kept. An absolute skin value is used as is. A
     * relative one goes under the home dir: home "/web", value "res" gives "/web/res". With no
     * value the result is home/resources, or "." when there is no home dir.
     */
    synchronized private String getResourceRootDir(String app) {
        if ( m_sResourceRootDir == null ) {
            String sValue = getSkinValue( SuiteContextLookupUtil.getResourceRootDir(app), "");
            if ( sValue.length() > 0 ) {

                if ( sValue.charAt(0) == File.separatorChar )
                    m_sResourceRootDir = sValue;
                else {
                    StringBuffer buf = new StringBuffer();
                    buf.append(getSkinHomeDir());
                    buf.append(File.separatorChar);
                    buf.append(sValue);
                    m_sResourceRootDir = buf.toString();
                }
            } else if ( getSkinHomeDir().length() > 0 ) {
                StringBuffer buf = new StringBuffer();
                buf.append(getSkinHomeDir());
                buf.append(File.separatorChar);
                buf.append("resources");
                m_sResourceRootDir = buf.toString();
            } else {
                m_sResourceRootDir = ".";
            }
        }
        return m_sResourceRootDir;
    }

    /**
     * Computed once; later calls with another app get the first result.
     */
    synchronized private File[] getResourcePaths(String app) {
        if ( m_resourcePaths == null ) {
            m_resourcePaths = findPaths(getResourceRootDir(app), SuiteContextLookupUtil.getResourceDir(app));
        }
        return m_resourcePaths;
    }

    synchronized private String getResourcePrefix(String app) {
        if ( m_sResourcePrefix == null ) {
            m_sResourcePrefix = getSkinValue( SuiteContextLookupUtil.getResourcePrefix(app), "source");
        }
        return m_sResourcePrefix;
    }

    synchronized private String getLocalResourceRootDir(String app) {
        if ( m_sLocalResourceRootDir == null ) {
            String sValue = getSkinValue( SuiteContextLookupUtil.getLocalResourceRootDir(app), "");
            // An empty value means no local root.
            m_sLocalResourceRootDir = (sValue.length() > 0 ? sValue : "");
        }
        return m_sLocalResourceRootDir;
    }

    synchronized private File[] getLocalResourcePaths(String app) {
        if ( m_localResourcePaths == null ) {
            String sRootDir = getLocalResourceRootDir(app);
            if ( sRootDir.length() == 0 ) {
                // An empty array rather than null, so this is not recomputed and search loops skip
                // it.
                m_localResourcePaths = new File[0];
            } else {
                m_localResourcePaths = findPaths(sRootDir, SuiteContextLookupUtil.getLocalResourceDir(app));
            }
        }
        return m_localResourcePaths;
    }

    synchronized private String getLocalResourcePrefix(String app) {
        if ( m_sLocalResourcePrefix == null ) {
            m_sLocalResourcePrefix = getSkinValue( SuiteContextLookupUtil.getLocalResourcePrefix(app), "local");
        }
        return m_sLocalResourcePrefix;
    }

    /**
     * Returns existing directories, most specific first. Root "/r" and skin dir "a/b", all
     * present, give [/r/a/b, /r/a, /r].
     */
    private File[] findPaths(String sRootDir, AbstractSkinKeyConstant skinKeyConstant) {
        Vector v = new Vector();
        File dir = new File(sRootDir);
        if ( dir.exists() ) {
            v.add(dir);
        }

        String sSkinDir = getSkinValue( skinKeyConstant, "");
        // A skin dir that does not start with a letter or digit, such as "/x" or "../x", is
        // ignored, and only the root is searched.
        if ( sSkinDir.length() > 0 && Character.isLetterOrDigit(sSkinDir.charAt(0)) == false ) {

            sSkinDir = "";
        }
        if ( sSkinDir.length() > 0 ) {
            String[] tokens = sSkinDir.split("/");
            for ( int i = 0; i < tokens.length; i++ ) {
                // Skips the empty tokens made by "a//b" or a trailing "/".
                if ( tokens[i].length() > 0 ) {
                    dir = new File(dir, tokens[i]);
                    if ( dir.exists() == false ) {

                        // Deeper levels are not tried once one level is missing.
                        break;
                    }
                    v.add(dir);
                }
            }
        }

        // Most specific directory first
        Collections.reverse(v);

        File[] paths = new File[v.size()];
        v.copyInto(paths);
        return paths;
    }

    /**
     * @return The manager associated with this lookup context.
     */
    public SuiteManager getManager() {
        return m_suiteMgr;
    }

    /**
     * Set the current suite to the given identifier.  This
     * identifier can be either the suite ID or the suite code.  If the
     * suite identifier cannot be found, nothing happens.
     *
     * @param suite The suite ID or suite code to set.
     */
    public void setSuite(String suite) {
        Application app = m_suiteMgr.getApplicationManager().getApplication() ;
        m_suite = m_suiteMgr.getSuite(suite, app);
    }

    /**
     * @return The current suite instance.
     */
    public Suite getSuite() {
        return m_suite;
    }

    /**
     * Set the current language.  If the language is not recognized, it is
     * ignored.
     *
     * @param lang The new language code.
     */
    public void setLanguage(String lang) {
        IIILanguage found = m_suiteMgr.getLanguageManager().findLanguageByCode(lang);
        if ( found != null )
            m_lang = found;
    }

    /**
     * @param sKey An application key to find suite-specific behavior values for.
     * @return A behavior value for the current suite.
     */
    public BehaviorValue getBehavior(AbstractBehaviorKeyConstant sKey) {
        // Check caches for behavior value
        StringBuffer buf = new StringBuffer();
        // The cache key is the constant's text, "/", then a suite ID. For categories that are not
        // suite specific this is the app's default suite, so all suites share one entry. A null
        // sKey throws here.
        buf.append(sKey);
        buf.append('/');
        if(sKey.getCategory().isSuiteSpecific()){
        	buf.append(m_suite.getId());
        } else {
        	buf.append(getManager().getDefaultSuite(sKey.getApplicationCode()).getId());
        }
        String cacheKey = buf.toString();
        BehaviorValue value = (BehaviorValue) m_behaviorCache.get(cacheKey);
        if ( value != null )
            return value;
        if ( m_nullBehaviorSet.contains(cacheKey) )
            return null;

        // Behavior value not cached; find behavior & value
        BehaviorManager behaviorMgr = getManager().getBehaviorManager();
        BehaviorKey key = behaviorMgr.findBehaviorKey(sKey);
        // An unknown key is logged and not recorded as a miss, so it is logged again on every
        // call.
        if ( key == null ) {
        	logger.error("Cannot find behavior_key: "+sKey);
            return null;
        }
        if ( sKey.getCategory().isSuiteSpecific() ) {
            value = behaviorMgr.findBehaviorValue(key, m_suite);
        } else {
        	//we don't want to be suite-specific
        	value = behaviorMgr.findBehaviorValue(key, getManager().getDefaultSuite(sKey.getApplicationCode()));
        }


        // Cache the behavior value or null
        if ( value != null )
            m_behaviorCache.put(cacheKey, value);
        else
            m_nullBehaviorSet.add(cacheKey);

        return value;
    }

    /**
     * @param keyConstant A message key to find suite-specific message values for.
     * @return The message value for the specific key.
     */
    public String getMessage(AbstractMessageKeyConstant keyConstant) {
        // A null constant gives "" as the default.
        return getMessage(keyConstant, keyConstant != null ? keyConstant.getDefaultValue() : "");
    }

    private String getMessage(AbstractMessageKeyConstant keyConstant, String sDefault) {
        // Check caches for message value
        StringBuffer buf = new StringBuffer();
        buf.append(keyConstant);
        buf.append('/');
        // The key holds only the constant and the suite ID.
        buf.append(m_suite.getId());
        String cacheKey = buf.toString();
        String sValue = (String) m_messageCache.get(cacheKey);
        if ( sValue != null )
            return sValue;
        if ( m_nullMessageSet.contains(cacheKey) )
            return sDefault;

        // Message value not cached; find message & value
        MessageManager messageMgr = getManager().getMessageManager();
        MessageKey key = messageMgr.findMessageKey(keyConstant);
        MessageValue value = messageMgr.findMessageValue(key, m_suite.getId(), m_lang);
        if ( value == null ) {
            // Falls back to the suite's value with no language when there is none for the current
            // language.
            value = messageMgr.findMessageValue(key, m_suite.getId(), null);
        }

        // Cache the message value or null
        if ( value != null )
            m_messageCache.put(cacheKey, value.getMessage());
        else
            m_nullMessageSet.add(cacheKey);

        // After a recorded miss, each later call returns its own sDefault.
        return (value != null ? value.getMessage() : sDefault);
    }

    private String findResource(String sSubdir, String sFilename, boolean bLocal) {
        // A null or empty name returns null and is not cached.
        if ( sFilename == null || sFilename.length() == 0 )
            return null;

        String app = this.getManager().getApplicationManager().getApplication().getCode();
        
        // Check resource cache
        StringBuffer buf = new StringBuffer();
        buf.append(sSubdir);
        buf.append('/');
        buf.append(sFilename);
        // Neither bLocal nor the language is in the key, so the first path found for a subdir and
        // name serves later calls with either flag.
        String cacheKey = buf.toString();
        String sPath = (String) m_resourceCache.get(cacheKey);
        if ( sPath != null )
            return sPath;

        // Break filename on last '.' to build the language-specific name
        String sLangFile = null;
        // "foo.gif" with language "en" also tries "foo_en.gif". A name with no dot has no language
        // variant.
        int index = sFilename.lastIndexOf('.');
        if ( index > -1 ) {
            buf.setLength(0);
            buf.append(sFilename.substring(0, index));
            buf.append('_');
            buf.append(m_lang.getCode());
            buf.append(sFilename.substring(index));
            sLangFile = buf.toString();
        }

        File foundFile = null;
        boolean foundLocal = false;
        // Order: local paths before standard ones, the most specific directory first, and in each
        // directory the language file before the plain file.
        if (bLocal) {
            // Search local resource paths
            File[] paths = getLocalResourcePaths(app);
            for ( int i = 0; i < paths.length; i++ ) {
                File dir = (sSubdir != null ? new File(paths[i], sSubdir) : paths[i]);
                if ( sLangFile != null ) {
                    File file = new File(dir, sLangFile);
                    if ( file.exists() ) {
                        foundFile = file;
                        foundLocal = true;
                        break;
                    }
                }
                File file = new File(dir, sFilename);
                if ( file.exists() ) {
                    foundFile = file;
                    foundLocal = true;
                    break;
                }
            }
        }
        // Used when local search is off or found nothing.
        if ( foundFile == null ) {
            // Search resource paths
            File[] paths = getResourcePaths(app);
            for ( int i = 0; i < paths.length; i++ ) {
                File dir = (sSubdir != null ? new File(paths[i], sSubdir) : paths[i]);
                if ( sLangFile != null ) {
                    File file = new File(dir, sLangFile);
                    if ( file.exists() ) {
                        foundFile = file;
                        break;
                    }
                }
                File file = new File(dir, sFilename);
                if ( file.exists() ) {
                    foundFile = file;
                    break;
                }
            }
        }
        if ( foundFile == null ) {
            return null;
        }

        // Convert the system path to an HTTP resource path
        sPath = foundFile.getPath();
        // A file under the home dir loses that prefix: home "/web", file
        // "/web/resources/images/a.gif" gives "/resources/images/a.gif". Another absolute path has
        // its root swapped for the prefix: root "/d", prefix "source", "/d/x/a.gif" gives
        // "source/x/a.gif". Relative paths are kept.
        if ( getSkinHomeDir().length() > 0 && sPath.startsWith(getSkinHomeDir()) ) {
            sPath = sPath.substring(getSkinHomeDir().length());
        } else if ( sPath.charAt(0) == File.separatorChar ) {
            buf.setLength(0);
            if (foundLocal) {
                buf.append(getLocalResourcePrefix(app));
                buf.append(sPath.substring(getLocalResourceRootDir(app).length()));
            } else {
                buf.append(getResourcePrefix(app));
                buf.append(sPath.substring(getResourceRootDir(app).length()));
            }
            sPath = buf.toString();
        }
        // Gives URL-style separators on platforms that use backslashes.
        if ( File.separatorChar != '/' )
            sPath = sPath.replace(File.separatorChar, '/');

        // Cache path
        m_resourceCache.put(cacheKey, sPath);

        return sPath;
    }

    /**
     * Do a path lookup for an image with the given file name.  Images
     * are found in .../{root}/resources/MY_SUITE/images.
     *
     * @param sFilename The filename to find for file path (i.e. foo.gif).
     * @return The path to the filename found.
     */
    public String findImage(String sFilename) {
        return findImage(sFilename, true);
    }

    /**
     * Do a path lookup for an image with the given file name.  Images
     * are found in .../{root}/resources/MY_SUITE/images.
     *
     * @param sFilename The filename to find for file path (i.e. foo.gif).
     * @param bLocal    True if local image resource, if any, should be used.
     * @return The path to the filename found.
     */
    public String findImage(String sFilename, boolean bLocal) {
        return findResource("images", sFilename, bLocal);
    }

    /**
     * Finds the image which the given code maps to under the skin key.
     *
     * @param skinKeyConstant The skin key holding the mapping.
     * @param sCode           The code to map.
     * @return The path to the image found, or null.
     */
    public String findMappedImage(AbstractSkinKeyConstant skinKeyConstant, String sCode) {
        return findMappedValue(skinKeyConstant, sCode, new Boolean("TRUE"));
    }

    /**
     * Finds the skin string which the given code maps to under the key.
     *
     * @param skinKeyConstant The skin key holding the mapping.
     * @param sCode           The code to map.
     * @return The mapped string, or null.
     */
    public String findMappedSkinString(AbstractSkinKeyConstant skinKeyConstant, String sCode) {
        return findMappedValue(skinKeyConstant, sCode, new Boolean("FALSE"));
    }

    /**
     * Misses are not cached, so they query the manager each time. A cached empty string is
     * returned as null.
     */
    private String findMappedValue(AbstractSkinKeyConstant skinKeyConstant, String sCode, Boolean bIsImage) {
        StringBuffer buf = new StringBuffer();
        // Check cache for mapped value
        buf.append(skinKeyConstant.getCode());
        buf.append('-');
        buf.append(sCode);
        buf.append('-');
        buf.append(bIsImage);
        String cacheKey = buf.toString();
        String sValue = (String) m_resourceCache.get(cacheKey);
        if ( sValue != null )
            return (sValue.length() > 0 ? sValue : null);

        // Mapped value not cached; find skin key & value
        SkinManager skinMgr = getManager().getSkinManager();
        SkinKey key = skinMgr.findSkinKey(skinKeyConstant);

        if(key != null){
            // A map value looks up sCode. A string value is returned for every code. Any other
            // type, or an unknown key, gives null.
            SkinValue value = skinMgr.findSkinValue(key, m_suite.getId(), m_lang.getCode());
            if ( value instanceof MapSkinValue ) {
                sValue = ((MapSkinValue)value).findValue(sCode);
            } else if ( value instanceof StringSkinValue ) {
                sValue = value.asString();
            }
        }

        if ( bIsImage ) {
            // For images the cached value is the resolved path from findImage, local search
            // included, not the mapped name.
            sValue = (sValue != null ? findImage(sValue) : null);
        }

        // Cache the value if found
        if ( sValue != null )
            m_resourceCache.put(cacheKey, sValue);

        return sValue;
    }

    /**
     * Do a path lookup for a css with the given file name.  CSS files
     * are found in .../{root}/resources/MY_SUITE/css.
     *
     * @param sFilename The filename to find for file path (i.e. styles.css).
     * @return The path to the filename found.
     */
    public String findCSS(String sFilename) {
        return findCSS(sFilename, true);
    }

    /**
     * Do a path lookup for a css with the given file name.  CSS files
     * are found in .../{root}/resources/MY_SUITE/css.
     *
     * @param sFilename The filename to find for file path (i.e. styles.css).
     * @param bLocal    True if local CSS resource, if any, should be used.
     * @return The path to the filename found.
     */
    public String findCSS(String sFilename, boolean bLocal) {
        return findResource("css", sFilename, bLocal);
    }

    /**
     * Do a path lookup for a js with the given file name.  Javascript
     * files are found in .../{root}/resources/MY_SUITE/js.
     *
     * @param sFilename The filename to find for file path (i.e. scripts.js).
     * @return The path to the filename found.
     */
    public String findJS(String sFilename) {
        return findJS(sFilename, true);
    }

    /**
     * Do a path lookup for a js with the given file name.  Javascript
     * files are found in .../{root}/resources/MY_SUITE/js.
     *
     * @param sFilename The filename to find for file path (i.e. scripts.js).
     * @param bLocal    True if local JS resource, if any, should be used.
     * @return The path to the filename found.
     */
    public String findJS(String sFilename, boolean bLocal) {
        return findResource("js", sFilename, bLocal);
    }

    /**
     * Gets the HTML value of the given keyConstant, or its default value if none is found.
     * @param keyConstant some HTML key
     * @return the HTML value
     */
    public String getHTML(AbstractSkinKeyConstant keyConstant) {
        return getSkinValue(keyConstant, keyConstant != null ? keyConstant.getDefaultValue() : "");
    }

    /**
	 * @param keyConstant the skin key
	 * @param sDefault    returned when no value is found
	 * @return value
	 */
    public String getSkinValue(AbstractSkinKeyConstant keyConstant, String sDefault) {
        // Check caches for skin value
        StringBuffer buf = new StringBuffer();
        buf.append(keyConstant);
        buf.append('/');
        buf.append(m_suite.getId());
        String cacheKey = buf.toString();
        String sValue = (String) m_skinCache.get(cacheKey);
        if ( sValue != null )
            return sValue;
        if ( m_nullSkinSet.contains(cacheKey) )
            return sDefault;

        // Skin value not cached; find skin key & value
        SkinManager skinMgr = getManager().getSkinManager();
        SkinKey key = skinMgr.findSkinKey(keyConstant);
        // A value whose asString() is null counts as a miss and is recorded as one.
        SkinValue value = skinMgr.findSkinValue(key, m_suite.getId(), m_lang.getCode());
        if ( value != null ) {
            sValue = value.asString();
        }

        // Cache the skin value or null
        if ( value != null && value.asString() != null )
            m_skinCache.put(cacheKey, value.asString());
        else
            m_nullSkinSet.add(cacheKey);

        // After a recorded miss, each later call returns its own sDefault.
        return (sValue != null ? sValue : sDefault);
    }

}
