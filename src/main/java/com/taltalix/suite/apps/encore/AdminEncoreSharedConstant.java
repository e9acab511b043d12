package com.taltalix.suite.apps.encore;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants shared by the Encore administration.
 */
public class AdminEncoreSharedConstant {

    // maps active skin ID to the skin key constant for that skin's color
    public static final Map<String, SkinKeyConstant> ACTIVE_SKIN_MAP = new HashMap<String, SkinKeyConstant>();
    // name of Encore stylesheet

    public static final String CSS_FILE_NAME = "styles.css";
    // Encore color scheme keys
    // primary color key
    public static final String KEY_PRIMARY = "primary";
    // secondary color key
    public static final String KEY_SECONDARY = "secondary";
    // link color key
    public static final String KEY_LINK = "link";
    // link hover color key
    public static final String KEY_LINK_HOVER = "linkhover";
    // header color key
    public static final String KEY_HEADER = "header";
    // facet header color key
    public static final String KEY_FACET_HEADER = "facetheader";
    // toggle color key
    public static final String KEY_TOGGLE = "toggle";
    // toggle hover key
    public static final String KEY_TOGGLE_HOVER = "togglehover";
    // highlight color key
    public static final String KEY_HIGHLIGHT = "highlight";
    // highlight text color key
    public static final String KEY_HIGHLIGHT_TEXT = "highlight-text";
    //Special regex characters among the delimiter characters need to be escaped for split function.
    public static final String DELIM = "\\|D\\|";
    /**
     * This is the literal delimiter for building joined strings. DELIM is its regex form for
     * String.split, where a bare "|" would mean alternation.
     */
    public static final String DELIM_NONEACAPE = "|D|";
    //General error message
    public static final String GENERAL_ERR_MSG = "Please contact Encore Services for assistance.";
    //Directory patterns for material type icons
    public static final String DP_MATTYPE_ICONS_SUB_PATH = "/resources/gold/images/materialtype/";
    /**
     * This is the glob counterpart of DP_MATTYPE_ICONS_SUB_PATH, so both must change together.
     */
    public static final String DP_MATTYPE_ICONS_PATTERN = "/resources/gold/images/materialtype/*";
    
    /**
     * This matches ApplicationConstant.ENCORE's code "encore".
     */
    public static final String APP_CODE = "encore";

    static {
        // Lookup is by exact, case-sensitive skin ID. An ID not listed here yields null from the
        // map.
        ACTIVE_SKIN_MAP.put( "cobalt", SkinKeyConstant.CUSTOM_COLOR_COBALT );
        ACTIVE_SKIN_MAP.put( "citrus", SkinKeyConstant.CUSTOM_COLOR_CITRUS );
        ACTIVE_SKIN_MAP.put( "pearl", SkinKeyConstant.CUSTOM_COLOR_PEARL );
        ACTIVE_SKIN_MAP.put( "gold", SkinKeyConstant.CUSTOM_COLOR_GOLD );
    }
}
