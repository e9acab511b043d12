/*
 * Declares the PROGCAL skin keys as static instances. Each one passes its code, category,
 * description, customizable flag and default to AbstractSkinKeyConstant, with the application
 * fixed to PROGCAL. One private constructor takes a value type and a single String default; the
 * other takes any number of MapEntry defaults. Every key declared here uses the first constructor,
 * with type STRING, category GENERAL and customizable set to true.
 */
package com.taltalix.suite.apps.progcal;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.skin.AbstractSkinKeyConstant;
import com.taltalix.suite.skin.SkinValueType;

/**
 * This class specifies all global skin keys for PROGCAL.
 */
public class SkinKeyConstant extends AbstractSkinKeyConstant {
    
    /**
     * Passes the given SkinValueType through together with a single String default, which may be
     * null.
     */
    private SkinKeyConstant(final SkinValueType type, final String skinKeyCode, 
            final CategoryConstant category, final String description, 
            final boolean customizable, final String defaultValue) {
        super(ApplicationConstant.PROGCAL, type, skinKeyCode, category,
                description, customizable, defaultValue);
    }

    /**
     * Takes no SkinValueType and collects defaults as MapEntry varargs, so a call with zero
     * entries is allowed. No key in this class calls it.
     */
    private SkinKeyConstant(final String skinKeyCode, final CategoryConstant category,
            final String description, final boolean customizable, 
            final MapEntry... defaultMapValues) {
        super(ApplicationConstant.PROGCAL, skinKeyCode, category, description,
                customizable, defaultMapValues);
    }
    
    // //////////////////////////////////////////////////
    // skin key declaration
    // //////////////////////////////////////////////////

    public static final SkinKeyConstant RESOURCE_DIR = new SkinKeyConstant(
    		SkinValueType.STRING, "resource_dir", CategoryConstant.GENERAL,
    		"Resource directory", true, (String) null);

    /**
     * Like RESOURCE_DIR above and RESOURCE_ROOT_DIR below, this key passes a null default cast to
     * String to match the String parameter. Their LOCAL_ counterparts carry concrete defaults
     * except LOCAL_RESOURCE_DIR.
     */
    public static final SkinKeyConstant RESOURCE_PREFIX = new SkinKeyConstant(
    		SkinValueType.STRING, "resource_prefix", CategoryConstant.GENERAL,
    		"Resource prefix", true, (String) null);
    
    public static final SkinKeyConstant RESOURCE_ROOT_DIR = new SkinKeyConstant(
    		SkinValueType.STRING, "resource_root_dir", CategoryConstant.GENERAL,
    		"Resource root directory", true,  (String) null);
    
    public static final SkinKeyConstant LOCAL_RESOURCE_DIR = new SkinKeyConstant(
    		SkinValueType.STRING, "local_resource_dir", CategoryConstant.GENERAL,
    		"Local resource directory", true,  (String) null);
    
    /**
     * Defaults to "local", whereas RESOURCE_PREFIX has no default.
     */
    public static final SkinKeyConstant LOCAL_RESOURCE_PREFIX = new SkinKeyConstant(
    		SkinValueType.STRING, "local_resource_prefix", CategoryConstant.GENERAL,
    		"Local resource prefix", true, "local");
    
    /**
     * The default here is an absolute path, while RESOURCE_ROOT_DIR has none.
     */
    public static final SkinKeyConstant LOCAL_RESOURCE_ROOT_DIR = new SkinKeyConstant(
    		SkinValueType.STRING, "local_resource_root_dir", CategoryConstant.GENERAL,
    		"Local resource root directory", true,  "/iiidb/programcal");

}
