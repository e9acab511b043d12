package com.taltalix.suite;

import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.behavior.BehaviorValue;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.skin.AbstractSkinKeyConstant;

/**
 * SuiteLookup is a context class to "look up" behaviors, skins and
 * message keys and values.
 */
public interface SuiteLookup {

    //--------------------------------------------------------------------------------
    //
    //  Accessors
    //
    //--------------------------------------------------------------------------------

    /**
     * @return The manager associated with this lookup context.
     */
    public SuiteManager getManager();

    /**
     * @param sKey An application key to find suite-specific behavior values for.
     * @return A behavior value for the current suite.
     */
    public BehaviorValue getBehavior(AbstractBehaviorKeyConstant sKey);

    /**
     * @param sKey A message key to find suite-specific message values for.
     * @return The message value for the specific key.
     */
    public String getMessage(AbstractMessageKeyConstant sKey);

    /**
     * Set the current suite to the given identifier.  This
     * identifier can be either the suite ID or the suite code.  If the
     * suite identifier cannot be found, nothing happens.
     *
     * @param suite The suite ID or suite code to set.
     */
    public void setSuite(String suite);

    /**
     * @return The current suite instance.
     */
    public Suite getSuite();

    /**
     * Set the current language.  If the language is not recognized, it is
     * ignored.
     *
     * @param lang The new language code.
     */
    public void setLanguage(String lang);

    /**
     * Do a path lookup for an image with the given file name.  Images
     * are found in .../{root}/resources/MY_SUITE/images.
     *
     * @param sFilename The filename to find for file path (i.e. foo.gif).
     * @return The path to the filename found.
     */
    public String findImage(String sFilename);

    /**
     * Do a path lookup for an image with the given file name.  Images
     * are found in .../{root}/resources/MY_SUITE/images.
     *
     * @param sFilename The filename to find for file path (i.e. foo.gif).
     * @param bLocal    True if local image resource, if any, should be used.
     * @return The path to the filename found.
     */
    public String findImage(String sFilename, boolean bLocal);

    /**
     * Finds the image which the given code maps to under the skin key.
     *
     * @param keyConstant The skin key holding the mapping.
     * @param sCode       The code to map.
     * @return The path to the image found, or null.
     */
    public String findMappedImage(AbstractSkinKeyConstant keyConstant, String sCode);

    /**
     * Finds the skin string which the given code maps to under the key.
     *
     * @param keyConstant The skin key holding the mapping.
     * @param sCode       The code to map.
     * @return The mapped string, or null.
     */
    public String findMappedSkinString(AbstractSkinKeyConstant keyConstant, String sCode);

    /**
     * Do a path lookup for a css with the given file name.  CSS files
     * are found in .../{root}/resources/MY_SUITE/css.
     *
     * @param sFilename The filename to find for file path (i.e. styles.css).
     * @return The path to the filename found.
     */
    public String findCSS(String sFilename);

    /**
     * Do a path lookup for a css with the given file name.  CSS files
     * are found in .../{root}/resources/MY_SUITE/css.
     *
     * @param sFilename The filename to find for file path (i.e. styles.css).
     * @param bLocal    True if local CSS resource, if any, should be used.
     * @return The path to the filename found.
     */
    public String findCSS(String sFilename, boolean bLocal);

    /**
     * Do a path lookup for a js with the given file name.  Javascript
     * files are found in .../{root}/resources/MY_SUITE/js.
     *
     * @param sFilename The filename to find for file path (i.e. scripts.js).
     * @return The path to the filename found.
     */
    public String findJS(String sFilename);

    /**
     * Do a path lookup for a js with the given file name.  Javascript
     * files are found in .../{root}/resources/MY_SUITE/js.
     *
     * @param sFilename The filename to find for file path (i.e. scripts.js).
     * @param bLocal    True if local JS resource, if any, should be used.
     * @return The path to the filename found.
     */
    public String findJS(String sFilename, boolean bLocal);

    /**
     * Gets the HTML value of the given keyConstant, or its default value if none is found.
     * 
     * @param keyConstant some HTML key
     * @return the HTML value
     */
    public String getHTML(AbstractSkinKeyConstant keyConstant);

}
