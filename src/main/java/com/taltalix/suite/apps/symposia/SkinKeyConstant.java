/*
 * Declares Symposia skin keys as static instances of a subclass of the abstract skin key base. One
 * private constructor takes a value type and a single default string. The other takes a run of
 * default map entries and no value type. Both pass ApplicationConstant.SYMPOSIA directly, so no
 * static field has to be initialized first. Every key here is customizable and in the GENERAL
 * category.
 */
package com.taltalix.suite.apps.symposia;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.skin.AbstractSkinKeyConstant;
import com.taltalix.suite.skin.SkinValueType;

/**
 * Skin keys for Symposia
 */
public class SkinKeyConstant extends AbstractSkinKeyConstant {
    private SkinKeyConstant(final SkinValueType type,
                final String skinKeyCode,
                final CategoryConstant category,
                final String description,
                final boolean customizable,
                final String defaultValue) {
        super(ApplicationConstant.SYMPOSIA, type, skinKeyCode, category,
                description, customizable, defaultValue);
    }

    /**
     * Map form with no SkinValueType argument; the value type, if any, is left to the base
     * constructor.
     */
    private SkinKeyConstant(final String skinKeyCode,
                final CategoryConstant category,
                final String description,
                final boolean customizable,
                final MapEntry... defaultMapValues) {
        super(ApplicationConstant.SYMPOSIA, skinKeyCode, category,
                description, customizable, defaultMapValues);
    }

    /**
     * The default is null. Of the string and HTML keys, only LOCAL_RESOURCE_PREFIX and
     * RESOURCE_PREFIX have non-null defaults: local and source.
     */
    public static final SkinKeyConstant FOOTER_HTML = new SkinKeyConstant(SkinValueType.HTML, "footer_html", CategoryConstant.GENERAL, "Footer HTML fragment", true, (String) null);

    /**
     * The (MapEntry) null cast makes the null a single element, so the base receives an array of
     * length 1 holding null. An uncast null would instead be passed as a null array.
     */
    public static final SkinKeyConstant FORMAT_IMAGE = new SkinKeyConstant("format_image", CategoryConstant.GENERAL, "Format image (mapped)", true, (MapEntry) null);

    /**
     * HTML-typed like FOOTER_HTML and TOPLOGO. The other keys are STRING-typed, except
     * FORMAT_IMAGE, which uses the map form.
     */
    public static final SkinKeyConstant HEADER_HTML = new SkinKeyConstant(SkinValueType.HTML, "header_html", CategoryConstant.GENERAL, "Header HTML fragment", true, (String) null);

    public static final SkinKeyConstant LOCAL_RESOURCE_DIR = new SkinKeyConstant(SkinValueType.STRING, "local_resource_dir", CategoryConstant.GENERAL, "Local resource directory", true, (String) null);

    public static final SkinKeyConstant LOCAL_RESOURCE_PREFIX = new SkinKeyConstant(SkinValueType.STRING, "local_resource_prefix", CategoryConstant.GENERAL, "Local resource prefix", true, "local");

    public static final SkinKeyConstant LOCAL_RESOURCE_ROOT_DIR = new SkinKeyConstant(SkinValueType.STRING, "local_resource_root_dir", CategoryConstant.GENERAL, "Local resource root directory", true, (String) null);

    public static final SkinKeyConstant LOCAL_STYLES = new SkinKeyConstant(SkinValueType.STRING, "local_styles", CategoryConstant.GENERAL, "Local CSS stylesheet (absolute or relative URL)", true, (String) null);

    public static final SkinKeyConstant RESOURCE_DIR = new SkinKeyConstant(SkinValueType.STRING, "resource_dir", CategoryConstant.GENERAL, "Resource directory", true, (String) null);

    public static final SkinKeyConstant RESOURCE_PREFIX = new SkinKeyConstant(SkinValueType.STRING, "resource_prefix", CategoryConstant.GENERAL, "Resource prefix", true, "source");

    public static final SkinKeyConstant RESOURCE_ROOT_DIR = new SkinKeyConstant(SkinValueType.STRING, "resource_root_dir", CategoryConstant.GENERAL, "Resource root directory", true, (String) null);

    public static final SkinKeyConstant TOPLOGO = new SkinKeyConstant(SkinValueType.HTML, "toplogo", CategoryConstant.GENERAL, "Top Logo HTML fragment", true, (String) null);
}
