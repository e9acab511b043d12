/*
 * Lists Symposia behavior keys as static instances of a subclass of the abstract behavior key
 * base, each created through a private constructor that binds it to the Symposia application. Each
 * constant gives a single String or Boolean default, so its last argument selects the String or
 * Boolean constructor, and every one allows one value. The keys fall under the GENERAL or
 * CUSTOMBROWSE categories. All are customizable except the field list and the watermark content.
 */
package com.taltalix.suite.apps.symposia;

import com.taltalix.suite.MapEntry;
import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.behavior.AbstractBehaviorKeyConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite2.BehaviorEnum;

/**
 * Behavior keys for Symposia
 */
public class BehaviorKeyConstant extends AbstractBehaviorKeyConstant {
    /**
     * All constructors read this during static initialization. It sits above the key constants
     * because Java initializes statics in source order, and keys created before it would pass
     * null.
     */
    private static final ApplicationConstant app = ApplicationConstant.SYMPOSIA;

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final Integer integerValue) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                integerValue);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final String stringValue) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                stringValue);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final Boolean booleanValue) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                booleanValue);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final BehaviorEnum... enumValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                enumValues);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final String... stringValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                stringValues);
    }

    private BehaviorKeyConstant(final String behaviorKeyCode,
            final CategoryConstant category, final String description,
            final int maxValues, final boolean customizable, 
            final MapEntry... mapValues) {
        super(app, behaviorKeyCode, category, description, maxValues, customizable,
                mapValues);
    }

    /**
     * Stored under the code dam_product with default cpro. A single String argument takes the
     * plain String constructor rather than the varargs one, because non-varargs overloads are
     * matched first.
     */
    public static final BehaviorKeyConstant SITE_SYSTEM_SETTING = new BehaviorKeyConstant(
			"dam_product", CategoryConstant.GENERAL, "content pro or content pro irx for the site", 1, true, "cpro");
    /**
     * The default a,e,f is passed as one whole string; nothing here splits it at the commas. This
     * key is not customizable.
     */
    public static final BehaviorKeyConstant FIELDS_SELECTION = new BehaviorKeyConstant(
			"fields_preference", CategoryConstant.CUSTOMBROWSE, "the fields to be displayed for the item", 1, false, "a,e,f");

	/**
	 * The literal false boxes to Boolean and selects the Boolean constructor; the same holds for
	 * every true or false default below.
	 */
	public static final BehaviorKeyConstant ALLOW_VIEW_FIXFLD = new BehaviorKeyConstant(
			"allow_view_fixfld", CategoryConstant.CUSTOMBROWSE, "is viewing fix field in editing allowed", 1, true, false);
	
	public static final BehaviorKeyConstant NEW_DEVELOPMENT = new BehaviorKeyConstant(
			"is_new_development", CategoryConstant.CUSTOMBROWSE, "is feature a new devlopment", 1, true, false);

	/**
	 * Holds a default line of text and is not customizable. IMAGE_WATERMARK below is a separate
	 * Boolean key that defaults to false.
	 */
	public static final BehaviorKeyConstant WATERMARK_CONTENT = new BehaviorKeyConstant(
			"watermark_content", CategoryConstant.CUSTOMBROWSE, "the watermark content or file name", 1, false, "May be protected by copyright.");
	
	public static final BehaviorKeyConstant IMAGE_WATERMARK = new BehaviorKeyConstant(
			"image_watermark", CategoryConstant.CUSTOMBROWSE, "is this an image watermark", 1, true, false);
	
	/**
	 * This key and the three grid-format keys after it default to true and differ only in code and
	 * description.
	 */
	public static final BehaviorKeyConstant HOMEPAGE_ITEM_IN_GRID_FORMAT = new BehaviorKeyConstant(
			"homepage_item_grid_format", CategoryConstant.CUSTOMBROWSE, "is the item listed in grid format on homepage", 1, true, true);

	public static final BehaviorKeyConstant COMM_PAGE_ITEM_IN_GRID_FORMAT = new BehaviorKeyConstant(
			"comm_page_item_grid_format", CategoryConstant.CUSTOMBROWSE, "is the item listed in grid format on community page", 1, true, true);

	public static final BehaviorKeyConstant COLL_PAGE_ITEM_IN_GRID_FORMAT = new BehaviorKeyConstant(
			"coll_page_item_grid_format", CategoryConstant.CUSTOMBROWSE, "is the item listed in grid format on collection page", 1, true, true);

	public static final BehaviorKeyConstant BROWSE_PAGE_ITEM_IN_GRID_FORMAT = new BehaviorKeyConstant(
			"browse_page_item_grid_format", CategoryConstant.CUSTOMBROWSE, "is the item listed in grid format on browse page", 1, true, true);

	/**
	 * Defaults to eng; like the other String keys, it goes through the single String constructor
	 * with one value allowed.
	 */
	public static final BehaviorKeyConstant CONPRO_DEFAULT_LANGUAGE = new BehaviorKeyConstant(
			"conpro_default_lang", CategoryConstant.CUSTOMBROWSE, "the default language for the content pro", 1, true, "eng");

        /**
         * The four LDAP keys share the GENERAL category and are customizable. Passmode defaults to
         * simple, and the other three default to empty strings.
         */
        public static final BehaviorKeyConstant LDAP_LOCATION = new BehaviorKeyConstant(
			"ldap_location", CategoryConstant.GENERAL, "LDAP url for restricted collections", 1, true, "");
        
        public static final BehaviorKeyConstant LDAP_PASSMODE = new BehaviorKeyConstant(
			"ldap_passmode", CategoryConstant.GENERAL, "LDAP passmode for restricted collections", 1, true, "simple");
        
        public static final BehaviorKeyConstant LDAP_PRINCIPAL = new BehaviorKeyConstant(
			"ldap_principal", CategoryConstant.GENERAL, "LDAP principal for restricted collections", 1, true, "");
	
        public static final BehaviorKeyConstant LDAP_SECURITY_PROTOCOL = new BehaviorKeyConstant(
			"ldap_security_protocol", CategoryConstant.GENERAL, "LDAP security protocol for restricted collections", 1, true, "");

        /**
         * Boolean key under GENERAL that defaults to false and is customizable, like the LDAP
         * entries.
         */
        public static final BehaviorKeyConstant VERIFY_IP = new BehaviorKeyConstant(
			"verify_ip", CategoryConstant.GENERAL, "Verify white-listed IP for restricted collections", 1, true, false);
}
