/*
 * Declares the ereport application's message keys as pairs of public static fields: a String code,
 * and a MessageKeyConstant built from that code, a category and a default display text. Every
 * named key goes through the private constructor, which adds the shared application constant and
 * the non-customizable flag before passing all five values to AbstractMessageKeyConstant. The keys
 * are created once, in declaration order, when the class is first initialized. getByCode maps a
 * code string back to a key through a static lookup inherited from the superclass chain. The app
 * field must be set before the first key is built, and its place at the top of the body ensures
 * that.
 */
package com.taltalix.suite.apps.ereport;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Defines the message keys and their default texts used by this application.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {
	
	/**
	 * Must stay declared above every key instance. The constructor reads this field, and static
	 * initializers run top to bottom, so a key created before this assignment would be built with
	 * a null application. It is an object rather than a primitive or String constant, so the
	 * compiler does not inline it the way it inlines the code strings.
	 */
	private static final ApplicationConstant app = ApplicationConstant.EREPORT;
	
	/**
	 * Initialized with a literal, so it is a compile-time constant: the compiler inlines it
	 * wherever it is read, and it can serve as a switch label. UNDEFINED below uses this one
	 * string as both its code and its default text.
	 */
	public static final String UNDEFINED_CODE = "undefined";
	/**
	 * An object from this public constructor has an empty code, an empty default text and a null
	 * category. A new object is made on each call, so with == it never matches any named key or
	 * another blank instance.
	 */
	public MessageKeyConstant() {
		// Routing through the private constructor gives blank instances the same app value and
		// C_NO flag as the named keys, so only the code, category and text differ from theirs.
		this("", null, ""); 
	}	
	/**
	 * Private, so code outside this class cannot make a key with a code of its own through it;
	 * callers get either a declared constant or a blank instance from the public constructor. Each
	 * call reads the static app field at the moment it runs, which is why that field's position
	 * matters.
	 */
	private MessageKeyConstant(String code, CategoryConstant category, String defaultDescription) {
		// The argument order differs from this constructor's own: app comes first, and the
		// customizable flag sits between category and text. The code and the default text are both
		// Strings, so a call that swapped them would still compile and the mistake would show only
		// at run time.
		super(app, code, category, Customizable.C_NO, defaultDescription); // non-customizable constants
	}
	/**
	 * Retrieves a registered message key of this application by its code.
	 * @param code	A key String using the {@link MessageKeyConstant} "_CODE" constant
	 * @return AbstractMessageKeyConstant	The constant that has been matched with the passed code
	 */	
	public static AbstractMessageKeyConstant getByCode(String code) {
		// Passes the literal "ereport" as the application name. For example,
		// getByCode(CIRCULATION_CODE) hands ("ereport", "circulation") to get. The literal is not
		// derived from the app field, so the compiler does not keep the two in step. The result is
		// typed as the abstract base, so a caller that needs a MessageKeyConstant must cast it.
		// What comes back for null or an unknown code is decided by get, not here.
		return get("ereport", code);
	}
	/**
	 * Declared after getByCode but still built during class initialization with the other keys,
	 * because method declarations play no part in initialization order. It is the one key filed
	 * under CategoryConstant.UNDEFINED, and its default text is its code, "undefined".
	 */
	public static final MessageKeyConstant UNDEFINED = new MessageKeyConstant(UNDEFINED_CODE, CategoryConstant.UNDEFINED, UNDEFINED_CODE);
	
	
	//homepage
	public static final String IE7_OR_ABOVE_ERROR_CODE = "ie7_or_above_error";
	/**
	 * First of the homepage keys. Each *_CODE string sits above the key that uses it because Java
	 * rejects a static initializer that reads a later static field by its simple name. This key's
	 * default text is a full sentence, unlike the short labels that follow.
	 */
	public static final MessageKeyConstant IE7_OR_ABOVE_ERROR = new MessageKeyConstant(IE7_OR_ABOVE_ERROR_CODE, CategoryConstant.GENERAL, "Our apologies but use Internet Explorer 7 or above for complete functionality and proper display.");
	
	public static final String CIRCULATION_CODE = "circulation";
	/**
	 * Its text ends in "Reports", as does COLLECTION's further down. The labels declared between
	 * the two are bare nouns such as "Patrons" and "Items".
	 */
	public static final MessageKeyConstant CIRCULATION = new MessageKeyConstant(CIRCULATION_CODE, CategoryConstant.GENERAL, "Circulation Reports");
	
	public static final String POPULAR_TITLES_CODE = "popular_titles";
	/**
	 * Shares the default text "Popular Titles" with POPULAR_TITLES_RSS. They are separate objects
	 * with the separate codes "popular_titles" and "popular_titles_rss", so editing one literal
	 * leaves the other unchanged.
	 */
	public static final MessageKeyConstant POPULAR_TITLES = new MessageKeyConstant(POPULAR_TITLES_CODE, CategoryConstant.GENERAL, "Popular Titles");
	
	public static final String CIRCULATION_TRENDS_CODE = "circulation_trends";
	/**
	 * The bare text "Trends" belongs only to this code. Longer trend titles such as "Patron
	 * Trends" and "Hourly Circulation Trends" are distinct keys with codes of their own.
	 */
	public static final MessageKeyConstant CIRCULATION_TRENDS = new MessageKeyConstant(CIRCULATION_TRENDS_CODE, CategoryConstant.GENERAL, "Trends");
	
	/**
	 * Unlike most codes in this class, this one is camel-case rather than underscored. Referring
	 * to ZIP_CODE_CODE instead of retyping the literal keeps a caller in step with the exact
	 * spelling.
	 */
	public static final String ZIP_CODE_CODE = "zipCode";
	/**
	 * Uses the plural "ZIP Codes". ZIPMAP, ZIP_SUMMARY and the ZIP_BY_* keys below each carry
	 * their own wording under separate codes.
	 */
	public static final MessageKeyConstant ZIP_CODE = new MessageKeyConstant(ZIP_CODE_CODE, CategoryConstant.GENERAL, "ZIP Codes");
	
	public static final String PATRONS_CODE = "patrons";
	public static final MessageKeyConstant PATRONS = new MessageKeyConstant(PATRONS_CODE, CategoryConstant.GENERAL, "Patrons");
	
	public static final String ITEMS_CODE = "items";
	public static final MessageKeyConstant ITEMS = new MessageKeyConstant(ITEMS_CODE, CategoryConstant.GENERAL, "Items");
	
	public static final String HOURLY_CODE = "hourly";
	/**
	 * The hourly family continues under reportsTabs with HOURLY_TRENDS and three HOURLY_BY_* keys.
	 * Each has its own code, so none of them depends on this one.
	 */
	public static final MessageKeyConstant HOURLY = new MessageKeyConstant(HOURLY_CODE, CategoryConstant.GENERAL, "Hourly");
	
	public static final String LOCATIONS_CODE = "locations";
	/**
	 * Plural label "Locations". The singular "Location" used for filters is the separate key
	 * FILTER_LOCATION with code "filter_location".
	 */
	public static final MessageKeyConstant LOCATIONS = new MessageKeyConstant(LOCATIONS_CODE, CategoryConstant.GENERAL, "Locations");
	
	public static final String STATISTICS_GROUP_CODE = "statistics_group";
	/**
	 * This code spells out "statistics_group". The per-dimension statistics keys further down use
	 * compressed codes with no separator, such as "stattrans" and "statpat".
	 */
	public static final MessageKeyConstant STATISTICS_GROUP = new MessageKeyConstant(STATISTICS_GROUP_CODE, CategoryConstant.GENERAL, "Statistics Group");
	
	public static final String RESOURCE_SHARING_CODE = "resource_sharing";
	/**
	 * Section key for resource sharing. The four RESOURCE_BY_* keys later split it up, and each of
	 * their texts repeats this label followed by a qualifier in parentheses.
	 */
	public static final MessageKeyConstant RESOURCE_SHARING = new MessageKeyConstant(RESOURCE_SHARING_CODE, CategoryConstant.GENERAL, "Resource Sharing");
	
	public static final String TRANSACTION_TYPES_CODE = "transaction_types";
	/**
	 * Section label for transaction types. Labels for single transaction types appear later as
	 * FILTER_CHECKOUTS through FILTER_IN_HOUSE_USE, and again in other wording as CHECK_OUTS,
	 * CHECK_INS and the holds keys.
	 */
	public static final MessageKeyConstant TRANSACTION_TYPES = new MessageKeyConstant(TRANSACTION_TYPES_CODE, CategoryConstant.GENERAL, "Transaction Types");
	
	public static final String COLLECTION_CODE = "collection";
	/**
	 * Second key whose text ends in "Reports". The expenditure and holdings labels after it have
	 * no such suffix.
	 */
	public static final MessageKeyConstant COLLECTION = new MessageKeyConstant(COLLECTION_CODE, CategoryConstant.GENERAL, "Collection Reports");
	
	public static final String EXPENDITURES_CODE = "expenditures";
	/**
	 * EXPENDITURES ("expenditures") and EXPENDITURE_TRENDS ("expenditure_trends") are separate
	 * codes. The finer-grained expenditure keys follow under reportsTabs.
	 */
	public static final MessageKeyConstant EXPENDITURES = new MessageKeyConstant(EXPENDITURES_CODE, CategoryConstant.GENERAL, "Expenditures");
	
	public static final String EXPENDITURE_TRENDS_CODE = "expenditure_trends";
	/**
	 * "Expenditure Trends" is the opening of many later texts, such as "Expenditure Trends by
	 * Funds". Each of those has its own literal and code, so changing this text does not change
	 * them.
	 */
	public static final MessageKeyConstant EXPENDITURE_TRENDS = new MessageKeyConstant(EXPENDITURE_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends");
	
	public static final String HOLDINGS_TRENDS_CODE = "holdings_trends";
	/**
	 * Last of the homepage group. No other code in this class starts with "holdings", so this
	 * label has no by-dimension breakdown keys here.
	 */
	public static final MessageKeyConstant HOLDINGS_TRENDS = new MessageKeyConstant(HOLDINGS_TRENDS_CODE, CategoryConstant.GENERAL, "Holdings Trends");
	
	//reports page
	public static final String ER21_CODE = "er21";
	/**
	 * Reports page keys begin here. The code "er21" runs together the digits of the "2.1" in its
	 * text, and contains no dot.
	 */
	public static final MessageKeyConstant ER21 = new MessageKeyConstant(ER21_CODE, CategoryConstant.GENERAL, "ER 2.1 Reports");
	
	public static final String SUMMARY_CODE = "summary";
	/**
	 * Code "summary" is distinct from "summary_status", which the load status keys use, although
	 * they share the prefix.
	 */
	public static final MessageKeyConstant SUMMARY = new MessageKeyConstant(SUMMARY_CODE, CategoryConstant.GENERAL, "Summary Reports");
	
	public static final String ARL_REPORTS_CODE = "arl";
	public static final MessageKeyConstant ARL_REPORTS = new MessageKeyConstant(ARL_REPORTS_CODE, CategoryConstant.GENERAL, "ARL Reports");
	
	public static final String ADMIN_CODE = "admin";
	/**
	 * ADMIN's code "admin" is not its text, "Administration". USER_ADMIN and CATEGORY_ADMIN later
	 * use codes ending in "_admin" but are separate keys.
	 */
	public static final MessageKeyConstant ADMIN = new MessageKeyConstant(ADMIN_CODE, CategoryConstant.GENERAL, "Administration");
	
	public static final String SETTINGS_CODE = "settings";
	public static final MessageKeyConstant SETTINGS = new MessageKeyConstant(SETTINGS_CODE, CategoryConstant.GENERAL, "Settings");
	
	//reportsTabs
	public static final String POPULAR_TITLES_RSS_CODE = "popular_titles_rss";
	/**
	 * Tab keys for individual reports begin here. This key reuses the POPULAR_TITLES text under a
	 * code with the suffix "_rss", so the two entries can be told apart only by code.
	 */
	public static final MessageKeyConstant POPULAR_TITLES_RSS = new MessageKeyConstant(POPULAR_TITLES_RSS_CODE, CategoryConstant.GENERAL, "Popular Titles");
	
	public static final String PATRON_TRENDS_CODE = "patron_trends";
	/**
	 * PATRON_TRENDS and ITEM_TYPE_TRENDS build their codes as a dimension plus "_trends" and their
	 * texts as the same dimension plus " Trends". For example, "patron_trends" carries "Patron
	 * Trends".
	 */
	public static final MessageKeyConstant PATRON_TRENDS = new MessageKeyConstant(PATRON_TRENDS_CODE, CategoryConstant.GENERAL, "Patron Trends");
	
	public static final String ITEM_TYPE_TRENDS_CODE = "item_type_trends";
	public static final MessageKeyConstant ITEM_TYPE_TRENDS = new MessageKeyConstant(ITEM_TYPE_TRENDS_CODE, CategoryConstant.GENERAL, "Item Type Trends");

	public static final String PATZIP_TRENDS_CODE = "patzip_trends";
	/**
	 * The code prefix "patzip" is shared with PATZIP_PTYPE and PATZIP_MATTYPE, whose texts begin
	 * "ZIP Code by". This text reads "ZIP Code Trends".
	 */
	public static final MessageKeyConstant PATZIP_TRENDS = new MessageKeyConstant(PATZIP_TRENDS_CODE, CategoryConstant.GENERAL, "ZIP Code Trends");

	public static final String TRANSACTION_LOCATION_TRENDS_CODE = "transaction_location_trends";
	/**
	 * TRANS_TRENDS ("trans_trends") below is a different key with the text "Transaction Trends".
	 * It is not an abbreviation of this one.
	 */
	public static final MessageKeyConstant TRANSACTION_LOCATION_TRENDS = new MessageKeyConstant(TRANSACTION_LOCATION_TRENDS_CODE, CategoryConstant.GENERAL, "Transaction Location Trends");
	
	public static final String HOURLY_TRENDS_CODE = "hourly_trends";
	/**
	 * The text adds the word "Circulation", which does not appear in the code "hourly_trends". A
	 * search by text therefore will not find the code.
	 */
	public static final MessageKeyConstant HOURLY_TRENDS = new MessageKeyConstant(HOURLY_TRENDS_CODE, CategoryConstant.GENERAL, "Hourly Circulation Trends");
	
	public static final String TRANS_TRENDS_CODE = "trans_trends";
	/**
	 * TRANSACTION_TRENDS_CHART later has nearly the same text with " Chart" appended, under the
	 * separate code "transaction_trends_chart".
	 */
	public static final MessageKeyConstant TRANS_TRENDS = new MessageKeyConstant(TRANS_TRENDS_CODE, CategoryConstant.GENERAL, "Transaction Trends");
	
	public static final String ZIPMAP_CODE = "zipmap";
	/**
	 * Code "zipmap" has no underscore, unlike most multi-word codes around it.
	 */
	public static final MessageKeyConstant ZIPMAP = new MessageKeyConstant(ZIPMAP_CODE, CategoryConstant.GENERAL, "ZIP Code Map");
	
	public static final String PATZIP_PTYPE_CODE = "patzip_ptype";
	/**
	 * The text spells out what the code shortens. "patzip_ptype" carries "ZIP Code by Patron
	 * Type", and the next key follows the same prefix with its own suffix.
	 */
	public static final MessageKeyConstant PATZIP_PTYPE = new MessageKeyConstant(PATZIP_PTYPE_CODE, CategoryConstant.GENERAL, "ZIP Code by Patron Type");
	
	public static final String PATZIP_MATTYPE_CODE = "patzip_mattype";
	public static final MessageKeyConstant PATZIP_MATTYPE = new MessageKeyConstant(PATZIP_MATTYPE_CODE, CategoryConstant.GENERAL, "ZIP Code by Item Type");
	
	public static final String ZIP_SUMMARY_CODE = "zip_summary";
	/**
	 * ZIP_SUMMARY closes the ZIP group with fixed wording. The ZIP_BY_PCODE* and ZIP_BY_ICODE*
	 * keys below add label tokens instead.
	 */
	public static final MessageKeyConstant ZIP_SUMMARY = new MessageKeyConstant(ZIP_SUMMARY_CODE, CategoryConstant.GENERAL, "ZIP Code Summary");
	
	public static final String TRANS_LOC_BY_PATTYPE_CODE = "trans_loc_by_pattype";
	/**
	 * Start of the transaction location breakdowns. The patron type and home library variants use
	 * fixed words, while the pcode and icode variants below carry a label token.
	 */
	public static final MessageKeyConstant TRANS_LOC_BY_PATTYPE = new MessageKeyConstant(TRANS_LOC_BY_PATTYPE_CODE, CategoryConstant.GENERAL, "Transaction Location by Patron Type");
	
	public static final String TRANS_LOC_BY_HOME_LIBRARY_CODE = "trans_loc_by_home_library";
	public static final MessageKeyConstant TRANS_LOC_BY_HOME_LIBRARY = new MessageKeyConstant(TRANS_LOC_BY_HOME_LIBRARY_CODE, CategoryConstant.GENERAL, "Transaction Location by Home Library");
	
	public static final String TRANS_LOC_BY_PCODE1_CODE = "trans_loc_by_pcode1";
	/**
	 * The text keeps ${pcode1.label} as literal characters. Java does not interpolate ${...}
	 * inside a string literal, and nothing in this class replaces the token. The stored default
	 * for "trans_loc_by_pcode1" is therefore exactly "Transaction Location by ${pcode1.label}".
	 */
	public static final MessageKeyConstant TRANS_LOC_BY_PCODE1 = new MessageKeyConstant(TRANS_LOC_BY_PCODE1_CODE, CategoryConstant.GENERAL, "Transaction Location by ${pcode1.label}");
	
	public static final String ZIP_BY_PCODE1_CODE = "zip_by_pcode1";
	/**
	 * Carries the same ${pcode1.label} token as TRANS_LOC_BY_PCODE1. The three pcode1 keys differ
	 * only in the words before "by".
	 */
	public static final MessageKeyConstant ZIP_BY_PCODE1 = new MessageKeyConstant(ZIP_BY_PCODE1_CODE, CategoryConstant.GENERAL, "ZIP Code by ${pcode1.label}");
	
	public static final String ITEM_BY_PCODE1_CODE = "item_by_pcode1";
	/**
	 * The text begins "Item Type by" although the code begins "item_by". The pcode2, pcode3,
	 * icode1 and icode2 item keys repeat that wording.
	 */
	public static final MessageKeyConstant ITEM_BY_PCODE1 = new MessageKeyConstant(ITEM_BY_PCODE1_CODE, CategoryConstant.GENERAL, "Item Type by ${pcode1.label}");
	
	public static final String TRANS_LOC_BY_PCODE2_CODE = "trans_loc_by_pcode2";
	/**
	 * The pcode2 trio mirrors the pcode1 trio with the digit changed in both the code and the
	 * token. For example, "trans_loc_by_pcode2" carries ${pcode2.label}.
	 */
	public static final MessageKeyConstant TRANS_LOC_BY_PCODE2 = new MessageKeyConstant(TRANS_LOC_BY_PCODE2_CODE, CategoryConstant.GENERAL, "Transaction Location by ${pcode2.label}");
	
	public static final String ZIP_BY_PCODE2_CODE = "zip_by_pcode2";
	public static final MessageKeyConstant ZIP_BY_PCODE2 = new MessageKeyConstant(ZIP_BY_PCODE2_CODE, CategoryConstant.GENERAL, "ZIP Code by ${pcode2.label}");
	
	public static final String ITEM_BY_PCODE2_CODE = "item_by_pcode2";
	public static final MessageKeyConstant ITEM_BY_PCODE2 = new MessageKeyConstant(ITEM_BY_PCODE2_CODE, CategoryConstant.GENERAL, "Item Type by ${pcode2.label}");
	
	public static final String TRANS_LOC_BY_PCODE3_CODE = "trans_loc_by_pcode3";
	/**
	 * The pcode3 trio is the last one. No pcode4 keys are declared here, while the ocode tokens in
	 * the CODE*_TRENDS keys run to four.
	 */
	public static final MessageKeyConstant TRANS_LOC_BY_PCODE3 = new MessageKeyConstant(TRANS_LOC_BY_PCODE3_CODE, CategoryConstant.GENERAL, "Transaction Location by ${pcode3.label}");
	
	public static final String ZIP_BY_PCODE3_CODE = "zip_by_pcode3";
	public static final MessageKeyConstant ZIP_BY_PCODE3 = new MessageKeyConstant(ZIP_BY_PCODE3_CODE, CategoryConstant.GENERAL, "ZIP Code by ${pcode3.label}");
	
	public static final String ITEM_BY_PCODE3_CODE = "item_by_pcode3";
	public static final MessageKeyConstant ITEM_BY_PCODE3 = new MessageKeyConstant(ITEM_BY_PCODE3_CODE, CategoryConstant.GENERAL, "Item Type by ${pcode3.label}");
	
	/**
	 * Unlike its pcode and icode neighbours, this key names the item type in fixed words, so its
	 * text has no token.
	 */
	public static final String TRANS_LOC_BY_ITEM_TYPE_CODE = "trans_loc_by_item_type";
	public static final MessageKeyConstant TRANS_LOC_BY_ITEM_TYPE = new MessageKeyConstant(TRANS_LOC_BY_ITEM_TYPE_CODE, CategoryConstant.GENERAL, "Transaction Location by Item Type");
	
	public static final String TRANS_LOC_BY_ICODE1_CODE = "trans_loc_by_icode1";
	/**
	 * The icode1 trio follows the same three-prefix pattern as the pcode keys, with the token
	 * ${icode1.label}.
	 */
	public static final MessageKeyConstant TRANS_LOC_BY_ICODE1 = new MessageKeyConstant(TRANS_LOC_BY_ICODE1_CODE, CategoryConstant.GENERAL, "Transaction Location by ${icode1.label}");
	
	public static final String ZIP_BY_ICODE1_CODE = "zip_by_icode1";
	public static final MessageKeyConstant ZIP_BY_ICODE1 = new MessageKeyConstant(ZIP_BY_ICODE1_CODE, CategoryConstant.GENERAL, "ZIP Code by ${icode1.label}");

	public static final String ITEM_BY_ICODE1_CODE = "item_by_icode1";
	public static final MessageKeyConstant ITEM_BY_ICODE1 = new MessageKeyConstant(ITEM_BY_ICODE1_CODE, CategoryConstant.GENERAL, "Item Type by ${icode1.label}");
	
	public static final String TRANS_LOC_BY_ICODE2_CODE = "trans_loc_by_icode2";
	/**
	 * Only two icode dimensions are declared, icode1 and icode2. Each has the transaction
	 * location, ZIP and item type variants.
	 */
	public static final MessageKeyConstant TRANS_LOC_BY_ICODE2 = new MessageKeyConstant(TRANS_LOC_BY_ICODE2_CODE, CategoryConstant.GENERAL, "Transaction Location by ${icode2.label}");
		
	public static final String ZIP_BY_ICODE2_CODE = "zip_by_icode2";
	public static final MessageKeyConstant ZIP_BY_ICODE2 = new MessageKeyConstant(ZIP_BY_ICODE2_CODE, CategoryConstant.GENERAL, "ZIP Code by ${icode2.label}");
	
	public static final String ITEM_BY_ICODE2_CODE = "item_by_icode2";
	public static final MessageKeyConstant ITEM_BY_ICODE2 = new MessageKeyConstant(ITEM_BY_ICODE2_CODE, CategoryConstant.GENERAL, "Item Type by ${icode2.label}");
	
	public static final String HOURLY_BY_PATRON_CODE = "hourly_by_patron";
	/**
	 * The three HOURLY_BY_* keys split hourly circulation by patron type, transaction location and
	 * day of week. Their codes shorten the dimension; for example, "hourly_by_loc" carries "Hourly
	 * Circulation by Transaction Location".
	 */
	public static final MessageKeyConstant HOURLY_BY_PATRON = new MessageKeyConstant(HOURLY_BY_PATRON_CODE, CategoryConstant.GENERAL, "Hourly Circulation by Patron Type");
	
	public static final String HOURLY_BY_LOC_CODE = "hourly_by_loc";
	public static final MessageKeyConstant HOURLY_BY_LOC = new MessageKeyConstant(HOURLY_BY_LOC_CODE, CategoryConstant.GENERAL, "Hourly Circulation by Transaction Location");
	
	public static final String HOURLY_BY_DAY_CODE = "hourly_by_day";
	public static final MessageKeyConstant HOURLY_BY_DAY = new MessageKeyConstant(HOURLY_BY_DAY_CODE, CategoryConstant.GENERAL, "Hourly Circulation by Day of the Week");
	
	public static final String TRANSITS_CODE = "transits";
	/**
	 * TRANSITS stands alone, with no breakdown keys derived from its code.
	 */
	public static final MessageKeyConstant TRANSITS = new MessageKeyConstant(TRANSITS_CODE, CategoryConstant.GENERAL, "Transits");
	
	public static final String STATTRANS_CODE = "stattrans";
	/**
	 * The statistics group breakdowns use "stat" joined directly to trans, pat, item or hour. The
	 * texts spell these out; for example, "stattrans" carries "Statistics Group by Transaction
	 * Type".
	 */
	public static final MessageKeyConstant STATTRANS = new MessageKeyConstant(STATTRANS_CODE, CategoryConstant.GENERAL, "Statistics Group by Transaction Type"); 
	
	public static final String STATPAT_CODE = "statpat";
	public static final MessageKeyConstant STATPAT = new MessageKeyConstant(STATPAT_CODE, CategoryConstant.GENERAL, "Statistics Group by Patron Type");
	
	public static final String STATITEM_CODE = "statitem";
	public static final MessageKeyConstant STATITEM = new MessageKeyConstant(STATITEM_CODE, CategoryConstant.GENERAL, "Statistics Group by Item Type");
	
	public static final String STATHOUR_CODE = "stathour";
	public static final MessageKeyConstant STATHOUR = new MessageKeyConstant(STATHOUR_CODE, CategoryConstant.GENERAL, "Statistics Group by Hour");
	
	public static final String RESOURCE_BY_LOC_CODE = "resource_by_loc";
	/**
	 * The four resource sharing keys put their qualifier in parentheses. "resource_by_loc" and
	 * "resource_by_zip" use the form "... based", while "resource_by_patron" and
	 * "resource_by_item" use plain plurals.
	 */
	public static final MessageKeyConstant RESOURCE_BY_LOC = new MessageKeyConstant(RESOURCE_BY_LOC_CODE, CategoryConstant.GENERAL, "Resource Sharing (Location based)");
	
	public static final String RESOURCE_BY_ZIP_CODE = "resource_by_zip";
	public static final MessageKeyConstant RESOURCE_BY_ZIP = new MessageKeyConstant(RESOURCE_BY_ZIP_CODE, CategoryConstant.GENERAL, "Resource Sharing (ZIP Code based)");
	
	public static final String RESOURCE_BY_PATRON_CODE = "resource_by_patron";
	public static final MessageKeyConstant RESOURCE_BY_PATRON = new MessageKeyConstant(RESOURCE_BY_PATRON_CODE, CategoryConstant.GENERAL, "Resource Sharing (Patrons)");
	
	public static final String RESOURCE_BY_ITEM_CODE = "resource_by_item";
	public static final MessageKeyConstant RESOURCE_BY_ITEM = new MessageKeyConstant(RESOURCE_BY_ITEM_CODE, CategoryConstant.GENERAL, "Resource Sharing (Item Types)");
	
	public static final String LOC_BY_TRANS_CODE = "loc_by_trans";
	/**
	 * LOC_BY_TRANS reverses the order of the three keys after it: here locations are broken down
	 * by transaction, and then transactions are broken down by ZIP, patron type and item type.
	 */
	public static final MessageKeyConstant LOC_BY_TRANS = new MessageKeyConstant(LOC_BY_TRANS_CODE, CategoryConstant.GENERAL, "Locations by Transaction");
	
	public static final String TRANS_BY_ZIP_CODE = "trans_by_zip";
	public static final MessageKeyConstant TRANS_BY_ZIP = new MessageKeyConstant(TRANS_BY_ZIP_CODE, CategoryConstant.GENERAL, "Transactions by ZIP Code");
	
	public static final String TRANS_BY_PATRON_CODE = "trans_by_patron";
	public static final MessageKeyConstant TRANS_BY_PATRON = new MessageKeyConstant(TRANS_BY_PATRON_CODE, CategoryConstant.GENERAL, "Transactions by Patron Type");
	
	public static final String TRANS_BY_ITEM_CODE = "trans_by_item";
	public static final MessageKeyConstant TRANS_BY_ITEM = new MessageKeyConstant(TRANS_BY_ITEM_CODE, CategoryConstant.GENERAL, "Transactions by Item Type");
	
	public static final String FUNDS_BY_FORMAT_CODE = "funds_by_format";
	/**
	 * Six FUNDS_BY_* keys share the text prefix "Expenditures by Funds and". Only
	 * FUNDS_BY_ACQ_TYPE ends in a singular, "Acquisition Type"; the other five end in plurals.
	 */
	public static final MessageKeyConstant FUNDS_BY_FORMAT = new MessageKeyConstant(FUNDS_BY_FORMAT_CODE, CategoryConstant.GENERAL, "Expenditures by Funds and Formats");

	public static final String FUNDS_BY_LOCATION_CODE = "funds_by_location";
	public static final MessageKeyConstant FUNDS_BY_LOCATION = new MessageKeyConstant(FUNDS_BY_LOCATION_CODE, CategoryConstant.GENERAL, "Expenditures by Funds and Locations");
	
	public static final String FUNDS_BY_ORDER_TYPE_CODE = "funds_by_order_type";
	public static final MessageKeyConstant FUNDS_BY_ORDER_TYPE = new MessageKeyConstant(FUNDS_BY_ORDER_TYPE_CODE, CategoryConstant.GENERAL, "Expenditures by Funds and Order Types");
	
	public static final String FUNDS_BY_VENDOR_CODE = "funds_by_vendor";
	public static final MessageKeyConstant FUNDS_BY_VENDOR = new MessageKeyConstant(FUNDS_BY_VENDOR_CODE, CategoryConstant.GENERAL, "Expenditures by Funds and Vendors");
	
	public static final String FUNDS_BY_LANGUAGE_CODE = "funds_by_language";
	public static final MessageKeyConstant FUNDS_BY_LANGUAGE = new MessageKeyConstant(FUNDS_BY_LANGUAGE_CODE, CategoryConstant.GENERAL, "Expenditures by Funds and Languages");
	
	public static final String FUNDS_BY_ACQ_TYPE_CODE = "funds_by_acq_type";
	public static final MessageKeyConstant FUNDS_BY_ACQ_TYPE = new MessageKeyConstant(FUNDS_BY_ACQ_TYPE_CODE, CategoryConstant.GENERAL, "Expenditures by Funds and Acquisition Type");
	
	public static final String FUND_TRENDS_CODE = "fund_trends";
	/**
	 * FUND_TRENDS, VENDOR_TRENDS and LOCATION_TRENDS have codes without an "expenditure" prefix,
	 * although each of their texts begins "Expenditure Trends by".
	 */
	public static final MessageKeyConstant FUND_TRENDS = new MessageKeyConstant(FUND_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by Funds");
	
	public static final String VENDOR_TRENDS_CODE = "vendor_trends";
	public static final MessageKeyConstant VENDOR_TRENDS = new MessageKeyConstant(VENDOR_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by Vendors");
	
	public static final String LOCATION_TRENDS_CODE = "location_trends";
	/**
	 * Code "location_trends" belongs to this expenditure key. It is distinct from
	 * "transaction_location_trends" above, despite the shared ending.
	 */
	public static final MessageKeyConstant LOCATION_TRENDS = new MessageKeyConstant(LOCATION_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by Location");
	
	public static final String CODE1_TRENDS_CODE = "code1_trends";
	/**
	 * Code "code1_trends" carries the token ${ocode1.label}: the digit matches, but the token's
	 * prefix is "ocode". CODE2_TRENDS to CODE4_TRENDS follow with the digits 2 to 4.
	 */
	public static final MessageKeyConstant CODE1_TRENDS = new MessageKeyConstant(CODE1_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by ${ocode1.label}");
	
	public static final String CODE2_TRENDS_CODE = "code2_trends";
	public static final MessageKeyConstant CODE2_TRENDS = new MessageKeyConstant(CODE2_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by ${ocode2.label}");
	
	public static final String CODE3_TRENDS_CODE = "code3_trends";
	public static final MessageKeyConstant CODE3_TRENDS = new MessageKeyConstant(CODE3_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by ${ocode3.label}");
	
	public static final String CODE4_TRENDS_CODE = "code4_trends";
	public static final MessageKeyConstant CODE4_TRENDS = new MessageKeyConstant(CODE4_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by ${ocode4.label}");
	
	public static final String CURRENT_ITEM_SNAP_MAT_TYPE_CODE = "current_item_snap_mat_type";
	/**
	 * Item snapshot keys come in "current" and "added" variants, each by material type and by
	 * location. One deleted key follows, with no dimension.
	 */
	public static final MessageKeyConstant CURRENT_ITEM_SNAP_MAT_TYPE = new MessageKeyConstant(CURRENT_ITEM_SNAP_MAT_TYPE_CODE, CategoryConstant.GENERAL, "Current Items by Material Type");
	
	public static final String ADDED_ITEM_SNAP_MAT_TYPE_CODE = "added_item_snap_mat_type";
	public static final MessageKeyConstant ADDED_ITEM_SNAP_MAT_TYPE = new MessageKeyConstant(ADDED_ITEM_SNAP_MAT_TYPE_CODE, CategoryConstant.GENERAL, "Added Items by Material Type");
	
	public static final String CURRENT_ITEM_SNAP_LOCATION_CODE = "current_item_snap_location";
	public static final MessageKeyConstant CURRENT_ITEM_SNAP_LOCATION = new MessageKeyConstant(CURRENT_ITEM_SNAP_LOCATION_CODE, CategoryConstant.GENERAL, "Current Items by Location");
	
	public static final String ADDED_ITEM_SNAP_LOCATION_CODE = "added_item_snap_location";
	public static final MessageKeyConstant ADDED_ITEM_SNAP_LOCATION = new MessageKeyConstant(ADDED_ITEM_SNAP_LOCATION_CODE, CategoryConstant.GENERAL, "Added Items by Location");
	
	public static final String DELETED_ITEM_SNAP_CODE = "deleted_item_snap";
	/**
	 * The code "deleted_item_snap" has no dimension suffix, unlike the four current and added item
	 * keys before it.
	 */
	public static final MessageKeyConstant DELETED_ITEM_SNAP = new MessageKeyConstant(DELETED_ITEM_SNAP_CODE, CategoryConstant.GENERAL, "Deleted Items");
	
	public static final String CURRENT_ITEM_VALUE_LOCATION_CODE = "current_item_value_location";
	/**
	 * Its text names item value by location. COLLECTION_VALUE_MAT_TYPE further down has the
	 * matching wording for material type.
	 */
	public static final MessageKeyConstant CURRENT_ITEM_VALUE_LOCATION = new MessageKeyConstant(CURRENT_ITEM_VALUE_LOCATION_CODE, CategoryConstant.GENERAL, "Current Item Value By Location");
	
	public static final String CURRENT_BIB_SNAP_MAT_TYPE_CODE = "current_bib_snap_mat_type";
	/**
	 * Bib snapshot texts say "Titles" where the item snapshot texts say "Items". Otherwise they
	 * mirror the item group's current, added and deleted layout.
	 */
	public static final MessageKeyConstant CURRENT_BIB_SNAP_MAT_TYPE = new MessageKeyConstant(CURRENT_BIB_SNAP_MAT_TYPE_CODE, CategoryConstant.GENERAL, "Current Titles by Material Type");
	
	public static final String ADDED_BIB_SNAP_MAT_TYPE_CODE = "added_bib_snap_mat_type";
	public static final MessageKeyConstant ADDED_BIB_SNAP_MAT_TYPE = new MessageKeyConstant(ADDED_BIB_SNAP_MAT_TYPE_CODE, CategoryConstant.GENERAL, "Added Titles by Material Type");
	
	public static final String CURRENT_BIB_SNAP_LOCATION_CODE = "current_bib_snap_location";
	public static final MessageKeyConstant CURRENT_BIB_SNAP_LOCATION = new MessageKeyConstant(CURRENT_BIB_SNAP_LOCATION_CODE, CategoryConstant.GENERAL, "Current Titles by Location");
	
	public static final String ADDED_BIB_SNAP_LOCATION_CODE = "added_bib_snap_location";
	public static final MessageKeyConstant ADDED_BIB_SNAP_LOCATION = new MessageKeyConstant(ADDED_BIB_SNAP_LOCATION_CODE, CategoryConstant.GENERAL, "Added Titles by Location");
	
	public static final String DELETED_BIB_SNAP_CODE = "deleted_bib_snap";
	public static final MessageKeyConstant DELETED_BIB_SNAP = new MessageKeyConstant(DELETED_BIB_SNAP_CODE, CategoryConstant.GENERAL, "Deleted Titles");
	
	public static final String CURRENT_BIB_2_SNAP_MAT_TYPE_CODE = "current_bib_2_snap_mat_type";
	/**
	 * The bib_2 keys reuse the exact texts of the first bib group for material type and deletion.
	 * "Current Titles by Material Type", "Added Titles by Material Type" and "Deleted Titles" each
	 * belong to two codes and are told apart only by code.
	 */
	public static final MessageKeyConstant CURRENT_BIB_2_SNAP_MAT_TYPE = new MessageKeyConstant(CURRENT_BIB_2_SNAP_MAT_TYPE_CODE, CategoryConstant.GENERAL, "Current Titles by Material Type");
	
	public static final String ADDED_BIB_2_SNAP_MAT_TYPE_CODE = "added_bib_2_snap_mat_type";
	public static final MessageKeyConstant ADDED_BIB_2_SNAP_MAT_TYPE = new MessageKeyConstant(ADDED_BIB_2_SNAP_MAT_TYPE_CODE, CategoryConstant.GENERAL, "Added Titles by Material Type");
	
	public static final String CURRENT_BIB_2_SNAP_LANGUAGE_CODE = "current_bib_2_snap_language";
	/**
	 * The bib_2 group adds language and bib level dimensions that the first bib group lacks, and
	 * has no location keys.
	 */
	public static final MessageKeyConstant CURRENT_BIB_2_SNAP_LANGUAGE = new MessageKeyConstant(CURRENT_BIB_2_SNAP_LANGUAGE_CODE, CategoryConstant.GENERAL, "Current Titles by Language");
	
	public static final String ADDED_BIB_2_SNAP_LANGUAGE_CODE = "added_bib_2_snap_language";
	public static final MessageKeyConstant ADDED_BIB_2_SNAP_LANGUAGE = new MessageKeyConstant(ADDED_BIB_2_SNAP_LANGUAGE_CODE, CategoryConstant.GENERAL, "Added Titles by Language");
	
	public static final String CURRENT_BIB_2_SNAP_BIB_LEVEL_CODE = "current_bib_2_snap_bib_level";
	public static final MessageKeyConstant CURRENT_BIB_2_SNAP_BIB_LEVEL= new MessageKeyConstant(CURRENT_BIB_2_SNAP_BIB_LEVEL_CODE, CategoryConstant.GENERAL, "Current Titles by Bib Level");
	
	public static final String ADDED_BIB_2_SNAP_BIB_LEVEL_CODE = "added_bib_2_snap_bib_level";
	public static final MessageKeyConstant ADDED_BIB_2_SNAP_BIB_LEVEL = new MessageKeyConstant(ADDED_BIB_2_SNAP_BIB_LEVEL_CODE, CategoryConstant.GENERAL, "Added Titles by Bib Level");
	
	public static final String DELETED_BIB_2_SNAP_CODE = "deleted_bib_2_snap";
	public static final MessageKeyConstant DELETED_BIB_2_SNAP = new MessageKeyConstant(DELETED_BIB_2_SNAP_CODE, CategoryConstant.GENERAL, "Deleted Titles");
	
	public static final String STAT_CAT_BY_PTYPE_CODE = "stat_cat_by_ptype";
	/**
	 * Stat category texts write "Stat Category" in full, while the codes shorten it to "stat_cat".
	 */
	public static final MessageKeyConstant STAT_CAT_BY_PTYPE = new MessageKeyConstant(STAT_CAT_BY_PTYPE_CODE, CategoryConstant.GENERAL, "Stat Category by Patron Type");
	
	public static final String STAT_CAT_BY_ITYPE_CODE = "stat_cat_by_itype";
	public static final MessageKeyConstant STAT_CAT_BY_ITYPE = new MessageKeyConstant(STAT_CAT_BY_ITYPE_CODE, CategoryConstant.GENERAL, "Stat Category by Item Type");
	
	public static final String STAT_CAT_TRENDS_CODE = "stat_cat_trends";
	public static final MessageKeyConstant STAT_CAT_TRENDS = new MessageKeyConstant(STAT_CAT_TRENDS_CODE, CategoryConstant.GENERAL, "Stat Category Trends");
	
	public static final String EXPENDITURE_TRENDS_BY_STAT_CAT_CODE = "expenditure_trends_by_stat_cat";
	/**
	 * From here to LANGUAGE_TRENDS, two codes carry the prefix "expenditure_trends_by_" and the
	 * other three end in "_trends". All five texts begin "Expenditure Trends by".
	 */
	public static final MessageKeyConstant EXPENDITURE_TRENDS_BY_STAT_CAT = new MessageKeyConstant(EXPENDITURE_TRENDS_BY_STAT_CAT_CODE, CategoryConstant.GENERAL, "Expenditure Trends by Stat Category");
	
	public static final String EXPENDITURE_TRENDS_BY_ORDER_TYPE_CODE = "expenditure_trends_by_order_type";
	public static final MessageKeyConstant EXPENDITURE_TRENDS_BY_ORDER_TYPE = new MessageKeyConstant(EXPENDITURE_TRENDS_BY_ORDER_TYPE_CODE, CategoryConstant.GENERAL, "Expenditure Trends by Order Type");
	
	public static final String MONOGRAPHS_AND_SERIALS_TRENDS_CODE = "monographs_and_serials_trends";
	public static final MessageKeyConstant MONOGRAPHS_AND_SERIALS_TRENDS = new MessageKeyConstant(MONOGRAPHS_AND_SERIALS_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by Monographs and Serials");
	
	public static final String FORMAT_TRENDS_CODE = "format_trends";
	/**
	 * FORMAT_TRENDS ("format_trends") is not the same key as FORMAT ("format") among the search
	 * labels later on.
	 */
	public static final MessageKeyConstant FORMAT_TRENDS = new MessageKeyConstant(FORMAT_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by Format");
	
	public static final String LANGUAGE_TRENDS_CODE = "language_trends";
	public static final MessageKeyConstant LANGUAGE_TRENDS = new MessageKeyConstant(LANGUAGE_TRENDS_CODE, CategoryConstant.GENERAL, "Expenditure Trends by Language");
	
	public static final String STAT_CATEGORY_BY_FORMAT_CODE = "stat_category_by_format";
	/**
	 * This code writes "category" in full, while the stat_cat keys above shorten it.
	 */
	public static final MessageKeyConstant STAT_CATEGORY_BY_FORMAT = new MessageKeyConstant(STAT_CATEGORY_BY_FORMAT_CODE, CategoryConstant.GENERAL, "Expenditures by Stat Categories and Formats");
	
	public static final String FUNDS_BY_STAT_CAT_CODE = "funds_by_stat_cat";
	/**
	 * The text puts Stat Categories before Funds, the reverse of the other FUNDS_BY_* texts, whose
	 * code shape this key shares.
	 */
	public static final MessageKeyConstant FUNDS_BY_STAT_CAT = new MessageKeyConstant(FUNDS_BY_STAT_CAT_CODE, CategoryConstant.GENERAL, "Expenditures by Stat Categories and Funds");
	
	public static final String CURRENT_PATRON_SNAP_PTYPE_CODE = "current_patron_snap_ptype";
	/**
	 * Patron snapshot keys mirror the item snapshot layout, with patron type and home library as
	 * the two dimensions and one deleted key.
	 */
	public static final MessageKeyConstant CURRENT_PATRON_SNAP_PTYPE = new MessageKeyConstant(CURRENT_PATRON_SNAP_PTYPE_CODE, CategoryConstant.GENERAL, "Current Patrons by Patron Type");
	
	public static final String ADDED_PATRON_SNAP_PTYPE_CODE = "added_patron_snap_ptype";
	public static final MessageKeyConstant ADDED_PATRON_SNAP_PTYPE = new MessageKeyConstant(ADDED_PATRON_SNAP_PTYPE_CODE, CategoryConstant.GENERAL, "Added Patrons by Patron Type");
	
	public static final String CURRENT_PATRON_SNAP_HOME_LIBRARY_CODE = "current_patron_snap_home_library";
	public static final MessageKeyConstant CURRENT_PATRON_SNAP_HOME_LIBRARY = new MessageKeyConstant(CURRENT_PATRON_SNAP_HOME_LIBRARY_CODE, CategoryConstant.GENERAL, "Current Patrons by Home Library");
	
	public static final String ADDED_PATRON_SNAP_HOME_LIBRARY_CODE = "added_patron_snap_home_library";
	public static final MessageKeyConstant ADDED_PATRON_SNAP_HOME_LIBRARY = new MessageKeyConstant(ADDED_PATRON_SNAP_HOME_LIBRARY_CODE, CategoryConstant.GENERAL, "Added Patrons by Home Library");
	
	public static final String DELETED_PATRON_SNAP_CODE = "deleted_patron_snap";
	public static final MessageKeyConstant DELETED_PATRON_SNAP = new MessageKeyConstant(DELETED_PATRON_SNAP_CODE, CategoryConstant.GENERAL, "Deleted Patrons");
	
	public static final String TURNOVER_REPORT_BY_ITEM_LOC_CODE = "turnover_report_by_item_loc";
	/**
	 * Both turnover codes contain "report", which their texts leave out. For example,
	 * "turnover_report_by_item_loc" carries "Turnover by Item Loc".
	 */
	public static final MessageKeyConstant TURNOVER_REPORT_BY_ITEM_LOC = new MessageKeyConstant(TURNOVER_REPORT_BY_ITEM_LOC_CODE, CategoryConstant.GENERAL, "Turnover by Item Loc");
	
	public static final String TURNOVER_REPORT_BY_MAT_TYPE_CODE = "turnover_report_by_mat_type";
	public static final MessageKeyConstant TURNOVER_REPORT_BY_MAT_TYPE = new MessageKeyConstant(TURNOVER_REPORT_BY_MAT_TYPE_CODE, CategoryConstant.GENERAL, "Turnover by Material Type");
	
	public static final String BIB_MAT_BY_SCAT_CODE = "bib_mat_by_scat";
	public static final MessageKeyConstant BIB_MAT_BY_SCAT = new MessageKeyConstant(BIB_MAT_BY_SCAT_CODE, CategoryConstant.GENERAL, "Bib Material Type By Stat Category");
	
	public static final String COLLECTION_VALUE_MAT_TYPE_CODE = "collection_value_mat_type";
	public static final MessageKeyConstant COLLECTION_VALUE_MAT_TYPE = new MessageKeyConstant(COLLECTION_VALUE_MAT_TYPE_CODE, CategoryConstant.GENERAL, "Collection Value By Material Type");
	
	public static final String POPULAR_TITLES_CHART_CODE = "popular_titles_chart";
	/**
	 * Each of the four chart keys has a code ending in "_chart" and a text ending in "Chart".
	 */
	public static final MessageKeyConstant POPULAR_TITLES_CHART = new MessageKeyConstant(POPULAR_TITLES_CHART_CODE, CategoryConstant.GENERAL, "Popular Titles Chart");
	
	public static final String SEVEN_DAY_CIRCULATIONS_CHART_CODE = "seven_day_circulations_chart";
	public static final MessageKeyConstant SEVEN_DAY_CIRCULATIONS_CHART = new MessageKeyConstant(SEVEN_DAY_CIRCULATIONS_CHART_CODE, CategoryConstant.GENERAL, "Seven Day Circulation Chart");
	
	public static final String TRANSACTION_TRENDS_CHART_CODE = "transaction_trends_chart";
	public static final MessageKeyConstant TRANSACTION_TRENDS_CHART = new MessageKeyConstant(TRANSACTION_TRENDS_CHART_CODE, CategoryConstant.GENERAL, "Transaction Trends Chart");
	
	public static final String EXPENDITURES_BY_FORMAT_PIE_CHART_CODE = "expenditures_by_format_pie_chart";
	public static final MessageKeyConstant EXPENDITURES_BY_FORMAT_PIE_CHART = new MessageKeyConstant(EXPENDITURES_BY_FORMAT_PIE_CHART_CODE, CategoryConstant.GENERAL, "Expenditures by Formats Pie Chart");
	
	public static final String ARL_CODE = "arl";
	public static final MessageKeyConstant ARL = new MessageKeyConstant(ARL_CODE, CategoryConstant.GENERAL, "ARL");
	
	//admin page
	public static final String USER_ADMIN_CODE = "user_admin";
	/**
	 * Admin page keys begin here. Each FILTER_* key that follows has a code beginning "filter_".
	 */
	public static final MessageKeyConstant USER_ADMIN = new MessageKeyConstant(USER_ADMIN_CODE, CategoryConstant.GENERAL, "User Admin");
	
	public static final String FILTER_DATE_CODE = "filter_date";
	/**
	 * The field is named FILTER_Date in mixed case, while its code field is FILTER_DATE_CODE. Java
	 * names are case-sensitive, so references must use FILTER_Date as written. Its text "Date"
	 * matches that of DATE further down.
	 */
	public static final MessageKeyConstant FILTER_Date = new MessageKeyConstant(FILTER_DATE_CODE, CategoryConstant.GENERAL, "Date");
	
	public static final String FILTER_YESTERDAY_CODE = "filter_yesterday";
	/**
	 * Relative period labels. Week, month and year each come as a to-date and a last-period pair,
	 * and yesterday stands alone, giving seven keys.
	 */
	public static final MessageKeyConstant FILTER_YESTERDAY = new MessageKeyConstant(FILTER_YESTERDAY_CODE, CategoryConstant.GENERAL, "Yesterday");
	
	public static final String FILTER_WEEK_TO_DATE_CODE = "filter_week_to_date";
	public static final MessageKeyConstant FILTER_WEEK_TO_DATE = new MessageKeyConstant(FILTER_WEEK_TO_DATE_CODE, CategoryConstant.GENERAL, "Week-To-Date");
	
	public static final String FILTER_LAST_WEEK_CODE = "filter_last_week";
	public static final MessageKeyConstant FILTER_LAST_WEEK = new MessageKeyConstant(FILTER_LAST_WEEK_CODE, CategoryConstant.GENERAL, "Last Week");
	
	public static final String FILTER_MONTH_TO_DATE_CODE = "filter_month_to_date";
	public static final MessageKeyConstant FILTER_MONTH_TO_DATE = new MessageKeyConstant(FILTER_MONTH_TO_DATE_CODE, CategoryConstant.GENERAL, "Month-To-Date");
	
	public static final String FILTER_LAST_MONTH_CODE = "filter_last_month";
	public static final MessageKeyConstant FILTER_LAST_MONTH = new MessageKeyConstant(FILTER_LAST_MONTH_CODE, CategoryConstant.GENERAL, "Last Month");
	
	public static final String FILTER_YEAR_TO_DATE_CODE = "filter_year_to_date";
	public static final MessageKeyConstant FILTER_YEAR_TO_DATE = new MessageKeyConstant(FILTER_YEAR_TO_DATE_CODE, CategoryConstant.GENERAL, "Year-To-Date");
	
	public static final String FILTER_LAST_YEAR_CODE = "filter_last_year";
	public static final MessageKeyConstant FILTER_LAST_YEAR = new MessageKeyConstant(FILTER_LAST_YEAR_CODE, CategoryConstant.GENERAL, "Last Year");
	
	public static final String FILTER_DAY_CODE = "filter_day";
	/**
	 * Granularity labels Day, Month, Quarter and Year, followed by Date Range. All are short,
	 * without the hyphenated "-To-Date" form.
	 */
	public static final MessageKeyConstant FILTER_DAY = new MessageKeyConstant(FILTER_DAY_CODE, CategoryConstant.GENERAL, "Day");
	
	public static final String FILTER_MONTH_CODE = "filter_month";
	public static final MessageKeyConstant FILTER_MONTH= new MessageKeyConstant(FILTER_MONTH_CODE, CategoryConstant.GENERAL, "Month");
	
	public static final String FILTER_QUARTER_CODE = "filter_quarter";
	public static final MessageKeyConstant FILTER_QUARTER= new MessageKeyConstant(FILTER_QUARTER_CODE, CategoryConstant.GENERAL, "Quarter");
	
	public static final String FILTER_YEAR_CODE = "filter_year";
	public static final MessageKeyConstant FILTER_YEAR = new MessageKeyConstant(FILTER_YEAR_CODE, CategoryConstant.GENERAL, "Year");
	
	public static final String FILTER_DATE_RANGE_CODE = "filter_date_range";
	public static final MessageKeyConstant FILTER_DATE_RANGE = new MessageKeyConstant(FILTER_DATE_RANGE_CODE, CategoryConstant.GENERAL, "Date Range");
	
	public static final String FILTER_TRANSACTION_CODE = "filter_transaction";
	/**
	 * Dimension filter labels run from here to FILTER_HOME_LIBRARY. Some repeat wording found
	 * elsewhere; for example, "Material Type" here appears later as MATERIAL_TYPE with a trailing
	 * colon.
	 */
	public static final MessageKeyConstant FILTER_TRANSACTION = new MessageKeyConstant(FILTER_TRANSACTION_CODE, CategoryConstant.GENERAL, "Transaction");
	
	public static final String FILTER_LOCATION_CODE = "filter_location";
	public static final MessageKeyConstant FILTER_LOCATION = new MessageKeyConstant(FILTER_LOCATION_CODE, CategoryConstant.GENERAL, "Location");
	
	public static final String FILTER_PATRON_TYPE_CODE = "filter_patron_type";
	public static final MessageKeyConstant FILTER_PATRON_TYPE = new MessageKeyConstant(FILTER_PATRON_TYPE_CODE, CategoryConstant.GENERAL, "Patron Type");
	
	public static final String FILTER_ITEM_TYPE_CODE = "filter_item_type";
	public static final MessageKeyConstant FILTER_ITEM_TYPE = new MessageKeyConstant(FILTER_ITEM_TYPE_CODE, CategoryConstant.GENERAL, "Item Type");
	
	public static final String FILTER_TRANSACTION_LOCATION_CODE = "filter_transaction_location";
	public static final MessageKeyConstant FILTER_TRANSACTION_LOCATION = new MessageKeyConstant(FILTER_TRANSACTION_LOCATION_CODE, CategoryConstant.GENERAL, "Transaction Location");
	
	public static final String FILTER_ACCOUNT_UNIT_CODE = "filter_account_unit";
	/**
	 * The text "Account Unit" differs from ACCOUNTING_UNIT's "Accounting Unit:", both in the word
	 * and in the colon.
	 */
	public static final MessageKeyConstant FILTER_ACCOUNT_UNIT = new MessageKeyConstant(FILTER_ACCOUNT_UNIT_CODE, CategoryConstant.GENERAL, "Account Unit");
	
	public static final String FILTER_VENDOR_CODE = "filter_vendor";
	public static final MessageKeyConstant FILTER_VENDOR = new MessageKeyConstant(FILTER_VENDOR_CODE, CategoryConstant.GENERAL, "Vendor");
	
	public static final String FILTER_ORDER_TYPE_CODE = "filter_order_type";
	public static final MessageKeyConstant FILTER_ORDER_TYPE = new MessageKeyConstant(FILTER_ORDER_TYPE_CODE, CategoryConstant.GENERAL, "Order Type");
	
	public static final String FILTER_MATERIAL_TYPE_CODE = "filter_material_type";
	public static final MessageKeyConstant FILTER_MATERIAL_TYPE = new MessageKeyConstant(FILTER_MATERIAL_TYPE_CODE, CategoryConstant.GENERAL, "Material Type");
	
	public static final String FILTER_LANGUAGE_CODE = "filter_language";
	public static final MessageKeyConstant FILTER_LANGUAGE = new MessageKeyConstant(FILTER_LANGUAGE_CODE, CategoryConstant.GENERAL, "Language");
	
	public static final String FILTER_BIB_LEVEL_CODE = "filter_bib_level";
	public static final MessageKeyConstant FILTER_BIB_LEVEL = new MessageKeyConstant(FILTER_BIB_LEVEL_CODE, CategoryConstant.GENERAL, "Bib Level");
	
	public static final String FILTER_HOME_LIBRARY_CODE = "filter_home_library";
	public static final MessageKeyConstant FILTER_HOME_LIBRARY = new MessageKeyConstant(FILTER_HOME_LIBRARY_CODE, CategoryConstant.GENERAL, "Home Library");
	
	public static final String FILTER_CIRCULATION_CODE = "filter_circulation";
	/**
	 * Transaction type filter labels. CHECK_OUTS and CHECK_INS later give hyphenated forms under
	 * other codes, so "filter_checkouts" carries "Checkouts" while "check_outs" carries
	 * "Check-outs".
	 */
	public static final MessageKeyConstant FILTER_CIRCULATION = new MessageKeyConstant(FILTER_CIRCULATION_CODE, CategoryConstant.GENERAL, "Circulation");
	
	public static final String FILTER_CHECKOUTS_CODE = "filter_checkouts";
	public static final MessageKeyConstant FILTER_CHECKOUTS = new MessageKeyConstant(FILTER_CHECKOUTS_CODE, CategoryConstant.GENERAL, "Checkouts");
	
	public static final String FILTER_RENEWALS_CODE = "filter_renewals";
	public static final MessageKeyConstant FILTER_RENEWALS = new MessageKeyConstant(FILTER_RENEWALS_CODE, CategoryConstant.GENERAL, "Renewals");
	
	public static final String FILTER_HOLDS_PLACED_CODE = "filter_holds_placed";
	/**
	 * A single label for holds placed. The six *_HOLDS_PLACED keys further down split it by level
	 * and by recall, under codes of their own.
	 */
	public static final MessageKeyConstant FILTER_HOLDS_PLACED = new MessageKeyConstant(FILTER_HOLDS_PLACED_CODE, CategoryConstant.GENERAL, "Holds Placed");
	
	public static final String FILTER_HOLDS_FILLED_CODE = "filter_holds_filled";
	public static final MessageKeyConstant FILTER_HOLDS_FILLED = new MessageKeyConstant(FILTER_HOLDS_FILLED_CODE, CategoryConstant.GENERAL, "Holds Filled");
	
	public static final String FILTER_CHECKINS_CODE = "filter_checkins";
	public static final MessageKeyConstant FILTER_CHECKINS = new MessageKeyConstant(FILTER_CHECKINS_CODE, CategoryConstant.GENERAL, "Checkins");
	
	public static final String FILTER_IN_HOUSE_USE_CODE = "filter_in_house_use";
	public static final MessageKeyConstant FILTER_IN_HOUSE_USE = new MessageKeyConstant(FILTER_IN_HOUSE_USE_CODE, CategoryConstant.GENERAL, "In-House Use");
	
	public static final String ERROR_MESSAGE_403_CODE = "error_message_403";
	/**
	 * Its default text is a maintenance notice written as two sentences, in the GENERAL category
	 * like the filter labels before it.
	 */
	public static final MessageKeyConstant ERROR_MESSAGE_403 = new MessageKeyConstant(ERROR_MESSAGE_403_CODE, CategoryConstant.GENERAL, "Our apologies, we are currently down for maintenance. Please try again later.");
	
	//errorLoginDialog
	public static final String LOGIN_FAILED_CODE = "login_failed";
	/**
	 * The LOGIN category begins here. This key and the three after it are the only keys filed
	 * under CategoryConstant.LOGIN; apart from UNDEFINED, every other key uses GENERAL.
	 */
	public static final MessageKeyConstant LOGIN_FAILED = new MessageKeyConstant(LOGIN_FAILED_CODE, CategoryConstant.LOGIN, "Login failed!");
	
	public static final String LOG_IN_CODE = "log_in";
	public static final MessageKeyConstant LOG_IN = new MessageKeyConstant(LOG_IN_CODE, CategoryConstant.LOGIN, "Log in");
	
	public static final String USERNAME_CODE = "username";
	/**
	 * USERNAME ("username", "Username:") and USER_NAME ("user_name", "User Name:") are distinct
	 * keys in different categories, so neither code can stand in for the other.
	 */
	public static final MessageKeyConstant USERNAME = new MessageKeyConstant(USERNAME_CODE, CategoryConstant.LOGIN, "Username:");
	
	public static final String PASSWORD_CODE = "password";
	/**
	 * PASSWORD is in the LOGIN category, while NEW_PASSWORD, CONFIRM_PASSWORD and
	 * ENCRYPTED_PASSWORD later are in GENERAL.
	 */
	public static final MessageKeyConstant PASSWORD = new MessageKeyConstant(PASSWORD_CODE, CategoryConstant.LOGIN, "Password:");
	
	//ReportTemplat
	public static final String PRELOADED_THE_FOLLOWING_REPORTS_CODE = "preloaded_the_following_reports";
	/**
	 * Report template keys begin here. In texts that end in a colon, such as this one and
	 * FILTERED_BY, the colon is part of the stored default.
	 */
	public static final MessageKeyConstant PRELOADED_THE_FOLLOWING_REPORTS = new MessageKeyConstant(PRELOADED_THE_FOLLOWING_REPORTS_CODE, CategoryConstant.GENERAL, "Preloaded the following reports:");
	
	public static final String EXPORT_EXCEL_2003_CODE = "export_excel_2003";
	/**
	 * The two export format keys carry version-specific texts, while EXPORT just after them is the
	 * generic label.
	 */
	public static final MessageKeyConstant EXPORT_EXCEL_2003 = new MessageKeyConstant(EXPORT_EXCEL_2003_CODE, CategoryConstant.GENERAL, "Excel 2003");
	
	public static final String EXPORT_EXCEL_2007_CODE = "export_excel_2007";
	public static final MessageKeyConstant EXPORT_EXCEL_2007 = new MessageKeyConstant(EXPORT_EXCEL_2007_CODE, CategoryConstant.GENERAL, "Excel 2007 and later");
	
	public static final String EXPORT_CODE = "export";
	public static final MessageKeyConstant EXPORT = new MessageKeyConstant(EXPORT_CODE, CategoryConstant.GENERAL, "Export");
	
	public static final String DATA_COLLECTED_SINCE_CODE = "data_collected_since";
	/**
	 * The text stops after "since", with no colon and no value of its own.
	 */
	public static final MessageKeyConstant DATA_COLLECTED_SINCE = new MessageKeyConstant(DATA_COLLECTED_SINCE_CODE, CategoryConstant.GENERAL, "Data collected since");
	
	public static final String FILTERED_BY_CODE = "filtered_by";
	public static final MessageKeyConstant FILTERED_BY = new MessageKeyConstant(FILTERED_BY_CODE, CategoryConstant.GENERAL, "Filtered by:");
	
	public static final String LOADING_REPORT_CODE = "loading_report";
	public static final MessageKeyConstant LOADING_REPORT = new MessageKeyConstant(LOADING_REPORT_CODE, CategoryConstant.GENERAL, "Loading report");
	
	public static final String NO_MATCHING_RESULTS_FOR_THIS_REPORT_CODE = "no_matching_results_for_this_report";
	/**
	 * This key and the next carry full sentences ending in a period, unlike the fragment labels
	 * around them.
	 */
	public static final MessageKeyConstant NO_MATCHING_RESULTS_FOR_THIS_REPORT = new MessageKeyConstant(NO_MATCHING_RESULTS_FOR_THIS_REPORT_CODE, CategoryConstant.GENERAL, "No matching results for this report.");
	
	public static final String SELECT_FILTERS_AND_CLICK_APPLY_TO_GENERATE_CODE = "select_filters_and_click_apply_to_generate";
	public static final MessageKeyConstant SELECT_FILTERS_AND_CLICK_APPLY_TO_GENERATE = new MessageKeyConstant(SELECT_FILTERS_AND_CLICK_APPLY_TO_GENERATE_CODE, CategoryConstant.GENERAL, "Select filters and click Apply to generate this report.");
	
	public static final String PLEASE_SELECT_AT_LEAST_ONE_VALUE_FROM_THE_FILTER_CODE = "please_select_at_least_one_value_from_the_filter";
	/**
	 * This sentence ends in a colon rather than a period.
	 */
	public static final MessageKeyConstant PLEASE_SELECT_AT_LEAST_ONE_VALUE_FROM_THE_FILTER = new MessageKeyConstant(PLEASE_SELECT_AT_LEAST_ONE_VALUE_FROM_THE_FILTER_CODE, CategoryConstant.GENERAL, "Please select at least one value from the filter:");
	
	public static final String EDIT_FILTER_CODE = "edit_filter";
	/**
	 * EDIT_FILTER and CLEAR_FILTER are separate from the one-word CLEAR key in the primePushButton
	 * group.
	 */
	public static final MessageKeyConstant EDIT_FILTER = new MessageKeyConstant(EDIT_FILTER_CODE, CategoryConstant.GENERAL, "Edit filter");
	
	public static final String CLEAR_FILTER_CODE = "clear_filter";
	public static final MessageKeyConstant CLEAR_FILTER = new MessageKeyConstant(CLEAR_FILTER_CODE, CategoryConstant.GENERAL, "Clear filter");
	
	//dataManagement
	public static final String DATA_MANAGEMENT_CODE = "data_management";
	/**
	 * Data management keys begin here.
	 */
	public static final MessageKeyConstant DATA_MANAGEMENT = new MessageKeyConstant(DATA_MANAGEMENT_CODE, CategoryConstant.GENERAL, "Data Management");
	
	public static final String SCAT_MAINTENANCE_CODE = "scat_maintenance";
	public static final MessageKeyConstant SCAT_MAINTENANCE = new MessageKeyConstant(SCAT_MAINTENANCE_CODE, CategoryConstant.GENERAL, "Scat Maintenance");
	
	public static final String LAST_REALIGNMENT_CODE = "last_realignment";
	/**
	 * LAST_REALIGNMENT and REALIGNMENT_SCHEDULED_FOR end in colons, while REALIGN_SCAT between
	 * them is a label without one.
	 */
	public static final MessageKeyConstant LAST_REALIGNMENT = new MessageKeyConstant(LAST_REALIGNMENT_CODE, CategoryConstant.GENERAL, "Last Realignment:");
	
	public static final String REALIGN_SCAT_CODE = "realign_scat";
	public static final MessageKeyConstant REALIGN_SCAT = new MessageKeyConstant(REALIGN_SCAT_CODE, CategoryConstant.GENERAL, "Realign Scat");
	
	public static final String REALIGNMENT_SCHEDULED_FOR_CODE = "realignment_scheduled_for";
	public static final MessageKeyConstant REALIGNMENT_SCHEDULED_FOR = new MessageKeyConstant(REALIGNMENT_SCHEDULED_FOR_CODE, CategoryConstant.GENERAL, "Realignment Scheduled for:");
	
	public static final String LOAD_STATUS_DETAIL_CODE = "load_status_detail";
	/**
	 * LOAD_STATUS_DETAIL ("load_status_detail") and LOAD_STATUS ("load_status") are separate keys
	 * despite the shared prefix.
	 */
	public static final MessageKeyConstant LOAD_STATUS_DETAIL = new MessageKeyConstant(LOAD_STATUS_DETAIL_CODE, CategoryConstant.GENERAL, "Load Status Detail");
	
	//loadStatusSummary
	public static final String NO_RESULTS_FOR_CODE = "no_results_for";
	/**
	 * NO_RESULTS_FOR and RESULTS_FOR stop before their object and carry no trailing space. Any
	 * spacing before the text that follows them is not part of the stored default.
	 */
	public static final MessageKeyConstant NO_RESULTS_FOR = new MessageKeyConstant(NO_RESULTS_FOR_CODE, CategoryConstant.GENERAL, "No Results for");
	
	public static final String RESULTS_FOR_CODE = "results_for";
	public static final MessageKeyConstant RESULTS_FOR = new MessageKeyConstant(RESULTS_FOR_CODE, CategoryConstant.GENERAL, "Results for");
	
	public static final String RETURN_TO_LOAD_STATUS_LIST_CODE = "return_to_load_status_list";
	/**
	 * The two return labels differ only in their target.
	 */
	public static final MessageKeyConstant RETURN_TO_LOAD_STATUS_LIST = new MessageKeyConstant(RETURN_TO_LOAD_STATUS_LIST_CODE, CategoryConstant.GENERAL, "Return to Load Status List");
	
	public static final String RETURN_TO_ALL_SITE_LOAD_STATUSES_CODE = "return_to_all_site_load_statuses";
	public static final MessageKeyConstant RETURN_TO_ALL_SITE_LOAD_STATUSES = new MessageKeyConstant(RETURN_TO_ALL_SITE_LOAD_STATUSES_CODE, CategoryConstant.GENERAL, "Return to All Site Load Statuses");
	
	public static final String LOAD_STATUS_CODE = "load_status";
	public static final MessageKeyConstant LOAD_STATUS = new MessageKeyConstant(LOAD_STATUS_CODE, CategoryConstant.GENERAL, "Load Status");
	
	public static final String TIME_PERIOD_CODE = "time_period";
	/**
	 * TIME_PERIOD ends in a colon, and the column-style labels after SUBMIT do not.
	 */
	public static final MessageKeyConstant TIME_PERIOD = new MessageKeyConstant(TIME_PERIOD_CODE, CategoryConstant.GENERAL, "Time Period:");
	
	public static final String SUBMIT_CODE = "submit";
	public static final MessageKeyConstant SUBMIT = new MessageKeyConstant(SUBMIT_CODE, CategoryConstant.GENERAL, "Submit");
	
	public static final String DATE_CODE = "date";
	/**
	 * DATE shares the text "Date" with FILTER_Date; the two are told apart by their codes, "date"
	 * and "filter_date".
	 */
	public static final MessageKeyConstant DATE = new MessageKeyConstant(DATE_CODE, CategoryConstant.GENERAL, "Date");
	
	public static final String CONVERSATION_START_TIME_CODE = "conversation_start_time";
	/**
	 * The start and end time keys, SUMMARY_STATUS and DURATION have codes that are their texts in
	 * lower case with underscores.
	 */
	public static final MessageKeyConstant CONVERSATION_START_TIME = new MessageKeyConstant(CONVERSATION_START_TIME_CODE, CategoryConstant.GENERAL, "Conversation Start Time");
	
	public static final String CONVERSATION_END_TIME_CODE = "conversation_end_time";
	public static final MessageKeyConstant CONVERSATION_END_TIME = new MessageKeyConstant(CONVERSATION_END_TIME_CODE, CategoryConstant.GENERAL, "Conversation End Time");
	
	public static final String SUMMARY_STATUS_CODE = "summary_status";
	public static final MessageKeyConstant SUMMARY_STATUS = new MessageKeyConstant(SUMMARY_STATUS_CODE, CategoryConstant.GENERAL, "Summary Status");
	
	public static final String DURATION_CODE = "duration";
	public static final MessageKeyConstant DURATION = new MessageKeyConstant(DURATION_CODE, CategoryConstant.GENERAL, "Duration");
	
	//codeEditor
	public static final String LOCATION_TYPE_EDITOR_CODE = "location_type_editor";
	/**
	 * The only key under the codeEditor heading.
	 */
	public static final MessageKeyConstant LOCATION_TYPE_EDITOR = new MessageKeyConstant(LOCATION_TYPE_EDITOR_CODE, CategoryConstant.GENERAL, "Location Type Editor");
	
	//categoryAdmin
	public static final String CATEGORY_ADMIN_CODE = "category_admin";
	/**
	 * Category admin keys begin here.
	 */
	public static final MessageKeyConstant CATEGORY_ADMIN = new MessageKeyConstant(CATEGORY_ADMIN_CODE, CategoryConstant.GENERAL, "Category Admin");
	
	public static final String MATERIAL_TYPES_CODE = "material_types";
	public static final MessageKeyConstant MATERIAL_TYPES = new MessageKeyConstant(MATERIAL_TYPES_CODE, CategoryConstant.GENERAL, "Material Types");
	
	public static final String UPDATE_ORDER_CODE = "update_order";
	/**
	 * UPDATE_ORDER and DISPLAY_ORDER both end in "order" but are independent keys with independent
	 * texts.
	 */
	public static final MessageKeyConstant UPDATE_ORDER = new MessageKeyConstant(UPDATE_ORDER_CODE, CategoryConstant.GENERAL, "Update order");
	
	public static final String CREATE_NEW_CODE = "create_new";
	public static final MessageKeyConstant CREATE_NEW = new MessageKeyConstant(CREATE_NEW_CODE, CategoryConstant.GENERAL, "Create new");
	
	public static final String DISPLAY_ORDER_CODE = "display_order";
	public static final MessageKeyConstant DISPLAY_ORDER = new MessageKeyConstant(DISPLAY_ORDER_CODE, CategoryConstant.GENERAL, "Display order");
	
	public static final String CATEGORY_NAME_CODE = "category_name";
	public static final MessageKeyConstant CATEGORY_NAME = new MessageKeyConstant(CATEGORY_NAME_CODE, CategoryConstant.GENERAL, "Category name");
	
	public static final String SELECTED_PROPERTIES_CODE = "selected_properties";
	public static final MessageKeyConstant SELECTED_PROPERTIES = new MessageKeyConstant(SELECTED_PROPERTIES_CODE, CategoryConstant.GENERAL, "Selected properties");
	
	public static final String NO_CATEGORIES_AVAILABLE_CODE = "no_categories_available";
	/**
	 * A full sentence ending in a period, unlike the short category admin labels around it.
	 */
	public static final MessageKeyConstant NO_CATEGORIES_AVAILABLE = new MessageKeyConstant(NO_CATEGORIES_AVAILABLE_CODE, CategoryConstant.GENERAL, "No categories available.");
	
	public static final String DELETE_CODE = "delete";
	public static final MessageKeyConstant DELETE = new MessageKeyConstant(DELETE_CODE, CategoryConstant.GENERAL, "Delete");
	
	public static final String DISCARD_CHANGES_CODE = "discard_changes";
	public static final MessageKeyConstant DISCARD_CHANGES = new MessageKeyConstant(DISCARD_CHANGES_CODE, CategoryConstant.GENERAL, "Discard changes");
	
	public static final String BACK_TO_ALL_ITEMS_CODE = "back_to_all_items";
	/**
	 * Five BACK_TO_ALL_* keys share the text prefix "Back to all". Only the last words change:
	 * items, patrons, materials, physical formats and target audiences.
	 */
	public static final MessageKeyConstant BACK_TO_ALL_ITEMS = new MessageKeyConstant(BACK_TO_ALL_ITEMS_CODE, CategoryConstant.GENERAL, "Back to all items");
	
	public static final String BACK_TO_ALL_PATRONS_CODE = "back_to_all_patrons";
	public static final MessageKeyConstant BACK_TO_ALL_PATRONS = new MessageKeyConstant(BACK_TO_ALL_PATRONS_CODE, CategoryConstant.GENERAL, "Back to all patrons");
	
	public static final String BACK_TO_ALL_MATERIALS_CODE = "back_to_all_materials";
	public static final MessageKeyConstant BACK_TO_ALL_MATERIALS = new MessageKeyConstant(BACK_TO_ALL_MATERIALS_CODE, CategoryConstant.GENERAL, "Back to all materials");
	
	public static final String BACK_TO_ALL_PHYSICAL_FORMATS_CODE = "back_to_all_physical_formats";
	public static final MessageKeyConstant BACK_TO_ALL_PHYSICAL_FORMATS = new MessageKeyConstant(BACK_TO_ALL_PHYSICAL_FORMATS_CODE, CategoryConstant.GENERAL, "Back to all physical formats");
	
	public static final String BACK_TO_ALL_TARGET_AUDIENCES_CODE = "back_to_all_target_audiences";
	public static final MessageKeyConstant BACK_TO_ALL_TARGET_AUDIENCES = new MessageKeyConstant(BACK_TO_ALL_TARGET_AUDIENCES_CODE, CategoryConstant.GENERAL, "Back to all target audiences");
	
	public static final String SET_AS_DEFAULT_CATEGORY_CODE = "set_as_default_category";
	/**
	 * Ends in a question mark, so the stored text is phrased as a prompt.
	 */
	public static final MessageKeyConstant SET_AS_DEFAULT_CATEGORY = new MessageKeyConstant(SET_AS_DEFAULT_CATEGORY_CODE, CategoryConstant.GENERAL, "Set as default category?");
	
	//userAdmin
	public static final String YES_2_CODE = "yes_2";
	/**
	 * YES_2 and NO_2 hold the title-case "Yes" and "No", while YES and NO further down hold the
	 * upper-case "YES" and "NO". The _2 suffix is what keeps their codes apart.
	 */
	public static final MessageKeyConstant YES_2 = new MessageKeyConstant(YES_2_CODE, CategoryConstant.GENERAL, "Yes");
	
	public static final String NO_2_CODE = "no_2";
	public static final MessageKeyConstant NO_2 = new MessageKeyConstant(NO_2_CODE, CategoryConstant.GENERAL, "No");
	
	public static final String SELECTED_CODES_CODE = "selected_codes";
	/**
	 * SELECTED_CODES and AVAILABLE_CODES mirror each other in both code and text.
	 */
	public static final MessageKeyConstant SELECTED_CODES = new MessageKeyConstant(SELECTED_CODES_CODE, CategoryConstant.GENERAL, "Selected codes");
	
	public static final String AVAILABLE_CODES_CODE = "available_codes";
	public static final MessageKeyConstant AVAILABLE_CODES = new MessageKeyConstant(AVAILABLE_CODES_CODE, CategoryConstant.GENERAL, "Available codes");
	
	public static final String USER_LIST_CODE = "user_list";
	public static final MessageKeyConstant USER_LIST = new MessageKeyConstant(USER_LIST_CODE, CategoryConstant.GENERAL, "User List");
	
	public static final String ADD_USER_CODE = "add_user";
	public static final MessageKeyConstant ADD_USER = new MessageKeyConstant(ADD_USER_CODE, CategoryConstant.GENERAL, "Add User");
	
	public static final String USER_NAME_CODE = "user_name";
	/**
	 * The labels from USER_NAME to ROLES end in colons, and ROLE and HAS_ROLE after them do not.
	 */
	public static final MessageKeyConstant USER_NAME = new MessageKeyConstant(USER_NAME_CODE, CategoryConstant.GENERAL, "User Name:");
	
	public static final String FULL_NAME_CODE = "full_name";
	public static final MessageKeyConstant FULL_NAME = new MessageKeyConstant(FULL_NAME_CODE, CategoryConstant.GENERAL, "Full Name:");
	
	public static final String GROUP_NAME_CODE = "group_name";
	public static final MessageKeyConstant GROUP_NAME = new MessageKeyConstant(GROUP_NAME_CODE, CategoryConstant.GENERAL, "Group Name:");
	
	public static final String LOCATION_SERVED_CODE = "location_served";
	public static final MessageKeyConstant LOCATION_SERVED = new MessageKeyConstant(LOCATION_SERVED_CODE, CategoryConstant.GENERAL, "Location Served:");
	
	public static final String LANGUAGE_CODE = "language";
	public static final MessageKeyConstant LANGUAGE = new MessageKeyConstant(LANGUAGE_CODE, CategoryConstant.GENERAL, "Language:");
	
	public static final String ACCOUNTING_UNIT_CODE = "accounting_unit";
	/**
	 * Text "Accounting Unit:" differs from FILTER_ACCOUNT_UNIT's "Account Unit".
	 */
	public static final MessageKeyConstant ACCOUNTING_UNIT = new MessageKeyConstant(ACCOUNTING_UNIT_CODE, CategoryConstant.GENERAL, "Accounting Unit:");
	
	public static final String ROLES_CODE = "roles";
	/**
	 * The text keeps "(s)" and a colon, while ROLE below is the bare singular without a colon.
	 */
	public static final MessageKeyConstant ROLES = new MessageKeyConstant(ROLES_CODE, CategoryConstant.GENERAL, "Role(s):");
	
	public static final String ROLE_CODE = "role";
	public static final MessageKeyConstant ROLE = new MessageKeyConstant(ROLE_CODE, CategoryConstant.GENERAL, "Role");
	
	public static final String HAS_ROLE_CODE = "has_role";
	public static final MessageKeyConstant HAS_ROLE = new MessageKeyConstant(HAS_ROLE_CODE, CategoryConstant.GENERAL, "Has Role");
	
	public static final String YES_CODE = "yes";
	/**
	 * The upper-case counterparts of YES_2 and NO_2.
	 */
	public static final MessageKeyConstant YES = new MessageKeyConstant(YES_CODE, CategoryConstant.GENERAL, "YES");
	
	public static final String NO_CODE = "no";
	public static final MessageKeyConstant NO = new MessageKeyConstant(NO_CODE, CategoryConstant.GENERAL, "NO");
	
	public static final String RETURN_TO_USER_LIST_CODE = "return_to_user_list";
	public static final MessageKeyConstant RETURN_TO_USER_LIST = new MessageKeyConstant(RETURN_TO_USER_LIST_CODE, CategoryConstant.GENERAL, "Return to User List");
	
	public static final String CREATE_NEW_USER_CODE = "create_new_user";
	public static final MessageKeyConstant CREATE_NEW_USER = new MessageKeyConstant(CREATE_NEW_USER_CODE, CategoryConstant.GENERAL, "Create New User");
	
	public static final String EDIT_USER_CODE = "edit_user";
	public static final MessageKeyConstant EDIT_USER = new MessageKeyConstant(EDIT_USER_CODE, CategoryConstant.GENERAL, "Edit User");
	
	public static final String ENCRYPTED_PASSWORD_CODE = "encrypted_password";
	/**
	 * A label with a trailing colon. It sits among the other password labels, which are in GENERAL
	 * rather than LOGIN.
	 */
	public static final MessageKeyConstant ENCRYPTED_PASSWORD = new MessageKeyConstant(ENCRYPTED_PASSWORD_CODE, CategoryConstant.GENERAL, "Encrypted Password:");
	
	public static final String NEW_PASSWORD_CODE = "new_password";
	public static final MessageKeyConstant NEW_PASSWORD = new MessageKeyConstant(NEW_PASSWORD_CODE, CategoryConstant.GENERAL, "New Password:");
	
	public static final String CONFIRM_PASSWORD_CODE = "confirm_password";
	public static final MessageKeyConstant CONFIRM_PASSWORD = new MessageKeyConstant(CONFIRM_PASSWORD_CODE, CategoryConstant.GENERAL, "Confirm Password:");

	
	//footer
	public static final String SAVE_CODE = "save";
	/**
	 * The footer keys begin with SAVE and CANCEL, which have plain one-word texts.
	 */
	public static final MessageKeyConstant SAVE = new MessageKeyConstant(SAVE_CODE, CategoryConstant.GENERAL, "Save");
	
	public static final String CANCEL_CODE = "cancel";
	public static final MessageKeyConstant CANCEL = new MessageKeyConstant(CANCEL_CODE, CategoryConstant.GENERAL, "Cancel");
	
	public static final String POWERED_BY_CODE = "powered_by";
	/**
	 * The text stops at "by", with no trailing space.
	 */
	public static final MessageKeyConstant POWERED_BY = new MessageKeyConstant(POWERED_BY_CODE, CategoryConstant.GENERAL, "Powered by");
	
	public static final String INNOVATIVE_INTERFACES_INC_CODE = "innovative_interfaces_inc";
	public static final MessageKeyConstant INNOVATIVE_INTERFACES_INC = new MessageKeyConstant(INNOVATIVE_INTERFACES_INC_CODE, CategoryConstant.GENERAL, "Acme Library Systems Ltd.");
	
	public static final String COPYRIGHT_YEAR_2009_CODE = "copyright_year_2009";
	public static final MessageKeyConstant COPYRIGHT_YEAR_2009 = new MessageKeyConstant(COPYRIGHT_YEAR_2009_CODE, CategoryConstant.GENERAL, "2009");
	
	public static final String COPYRIGHT_YEAR_2011_CODE = "copyright_year_2011";
	public static final MessageKeyConstant COPYRIGHT_YEAR_2011 = new MessageKeyConstant(COPYRIGHT_YEAR_2011_CODE, CategoryConstant.GENERAL, "2011");
	
	//header
	public static final String WELCOME_CODE = "welcome";
	/**
	 * The text "Welcome," ends in a comma with no trailing space.
	 */
	public static final MessageKeyConstant WELCOME = new MessageKeyConstant(WELCOME_CODE, CategoryConstant.GENERAL, "Welcome,");
	
	public static final String HELP_CODE = "help";
	/**
	 * HELP and LOGOUT are single-word header labels. LOGOUT's code "logout" is unrelated to
	 * LOG_IN's code "log_in".
	 */
	public static final MessageKeyConstant HELP = new MessageKeyConstant(HELP_CODE, CategoryConstant.GENERAL, "Help");
	
	public static final String LOGOUT_CODE = "logout";
	public static final MessageKeyConstant LOGOUT = new MessageKeyConstant(LOGOUT_CODE, CategoryConstant.GENERAL, "Logout");
	
	//primePushButton
	public static final String SELECT_ALL_CODE = "select_all";
	/**
	 * Button labels. APPLY holds the word that SELECT_FILTERS_AND_CLICK_APPLY_TO_GENERATE's text
	 * refers to, but the two literals are independent, so changing one does not change the other.
	 */
	public static final MessageKeyConstant SELECT_ALL = new MessageKeyConstant(SELECT_ALL_CODE, CategoryConstant.GENERAL, "Select All");
	
	public static final String CLEAR_CODE = "clear";
	public static final MessageKeyConstant CLEAR = new MessageKeyConstant(CLEAR_CODE, CategoryConstant.GENERAL, "Clear");
	
	public static final String MORE_CODE = "more";
	public static final MessageKeyConstant MORE = new MessageKeyConstant(MORE_CODE, CategoryConstant.GENERAL, "More");
	
	public static final String APPLY_CODE = "apply";
	public static final MessageKeyConstant APPLY = new MessageKeyConstant(APPLY_CODE, CategoryConstant.GENERAL, "Apply");
	
	//otherthings
	public static final String FILTERS_CODE = "filters";
	/**
	 * FILTERS ("filters") is a standalone plural label, not part of the FILTER_* keys, whose codes
	 * begin "filter_".
	 */
	public static final MessageKeyConstant FILTERS = new MessageKeyConstant(FILTERS_CODE, CategoryConstant.GENERAL, "Filters");
	
	public static final String RANK_CODE = "rank";
	/**
	 * RANK and TITLE_AND_AUTHOR carry texts without trailing colons.
	 */
	public static final MessageKeyConstant RANK = new MessageKeyConstant(RANK_CODE, CategoryConstant.GENERAL, "Rank");
	
	public static final String TITLE_AND_AUTHOR_CODE = "title_and_author";
	public static final MessageKeyConstant TITLE_AND_AUTHOR = new MessageKeyConstant(TITLE_AND_AUTHOR_CODE, CategoryConstant.GENERAL, "Title and Author");
	
	public static final String MODIFY_TYPES_CODE = "modify_types";
	public static final MessageKeyConstant MODIFY_TYPES = new MessageKeyConstant(MODIFY_TYPES_CODE, CategoryConstant.GENERAL, "Modify Types");
	
	public static final String LOCATION_CODE_CODE = "location_code";
	/**
	 * The field LOCATION_CODE is a MessageKeyConstant, and its code string lives in
	 * LOCATION_CODE_CODE. The doubled suffix comes from applying the naming pattern to a key whose
	 * own name ends in _CODE; ZIP_CODE and POSTAL_CODE follow the same rule.
	 */
	public static final MessageKeyConstant LOCATION_CODE = new MessageKeyConstant(LOCATION_CODE_CODE, CategoryConstant.GENERAL, "Location Code:");
	
	public static final String DESCRIPTION_CODE = "description";
	public static final MessageKeyConstant DESCRIPTION = new MessageKeyConstant(DESCRIPTION_CODE, CategoryConstant.GENERAL, "Description:");
	
	public static final String LOCATION_TYPES_CODE = "location_types";
	/**
	 * The text "Location Type(s):" differs from LOCATION_TYPE_EDITOR's "Location Type Editor".
	 */
	public static final MessageKeyConstant LOCATION_TYPES = new MessageKeyConstant(LOCATION_TYPES_CODE, CategoryConstant.GENERAL, "Location Type(s):");
	
	public static final String COURSE_RESERVES_CODE = "course_reserves";
	/**
	 * COURSE_RESERVES and ILL are independent of COURSE, and of ILL_EXPENDITURE further down.
	 */
	public static final MessageKeyConstant COURSE_RESERVES = new MessageKeyConstant(COURSE_RESERVES_CODE, CategoryConstant.GENERAL, "Course Reserves");
	
	public static final String ILL_CODE = "ill";
	public static final MessageKeyConstant ILL = new MessageKeyConstant(ILL_CODE, CategoryConstant.GENERAL, "ILL");
	
	public static final String INN_REACH_CODE = "inn_reach";
	/**
	 * INN_REACH and INN_REACH_2 differ only in the capitalization of their default texts, and are
	 * kept apart by the _2 code suffix.
	 */
	public static final MessageKeyConstant INN_REACH = new MessageKeyConstant(INN_REACH_CODE, CategoryConstant.GENERAL, "Inn-Reach");
	
	public static final String OK_CODE = "ok";
	public static final MessageKeyConstant OK = new MessageKeyConstant(OK_CODE, CategoryConstant.GENERAL, "OK");
	
	public static final String TRANSACTIONS_CODE = "transactions";
	public static final MessageKeyConstant TRANSACTIONS = new MessageKeyConstant(TRANSACTIONS_CODE, CategoryConstant.GENERAL, "Transactions");
	
	public static final String HOME_CODE = "home";
	public static final MessageKeyConstant HOME = new MessageKeyConstant(HOME_CODE, CategoryConstant.GENERAL, "Home");
	
	public static final String ARE_YOU_SURE_YOU_WANT_TO_CONTINUE_CODE = "are_you_sure_you_want_to_continue";
	/**
	 * The two confirmation questions are separate keys with their own codes, ending "continue" and
	 * "do_this".
	 */
	public static final MessageKeyConstant ARE_YOU_SURE_YOU_WANT_TO_CONTINUE = new MessageKeyConstant(ARE_YOU_SURE_YOU_WANT_TO_CONTINUE_CODE, CategoryConstant.GENERAL, "Are you sure you want to continue?");

	public static final String DELETE_USER_CODE = "delete_user";
	public static final MessageKeyConstant DELETE_USER = new MessageKeyConstant(DELETE_USER_CODE, CategoryConstant.GENERAL, "Delete User");

	public static final String WARNING_DELETE_USER_MESSAGE_CODE = "warning_delete_user_message";
	/**
	 * Ends in a colon with no user name; the name is not part of the stored text.
	 */
	public static final MessageKeyConstant WARNING_DELETE_USER_MESSAGE = new MessageKeyConstant(WARNING_DELETE_USER_MESSAGE_CODE, CategoryConstant.GENERAL, "WARNING: You are about to delete user:");

	public static final String ARE_YOU_SURE_YOU_WANT_TO_DO_THIS_CODE = "are_you_sure_you_want_to_do_this";
	public static final MessageKeyConstant ARE_YOU_SURE_YOU_WANT_TO_DO_THIS = new MessageKeyConstant(ARE_YOU_SURE_YOU_WANT_TO_DO_THIS_CODE, CategoryConstant.GENERAL, "Are you sure you want to do this?");

	public static final String CHECK_AND_OK_TO_CONFIRM_CODE = "check_and_ok_to_confirm";
	/**
	 * The whole text, parentheses included, is stored as the default.
	 */
	public static final MessageKeyConstant CHECK_AND_OK_TO_CONFIRM = new MessageKeyConstant(CHECK_AND_OK_TO_CONFIRM_CODE, CategoryConstant.GENERAL, "(check and OK to confirm)");

	public static final String YOUR_REPORT_IS_COMPLETE_CODE = "your_report_is_complete";
	/**
	 * Two sentences in one stored text, ending in a period.
	 */
	public static final MessageKeyConstant YOUR_REPORT_IS_COMPLETE = new MessageKeyConstant(YOUR_REPORT_IS_COMPLETE_CODE, CategoryConstant.GENERAL, "Your report is complete. Click below to view, or edit your selections.");

	public static final String CHECK_OUTS_CODE = "check_outs";
	/**
	 * CHECK_OUTS and CHECK_INS hold the hyphenated forms, while FILTER_CHECKOUTS and
	 * FILTER_CHECKINS hold the unhyphenated ones.
	 */
	public static final MessageKeyConstant CHECK_OUTS = new MessageKeyConstant(CHECK_OUTS_CODE, CategoryConstant.GENERAL, "Check-outs");

	public static final String CHECK_INS_CODE = "check_ins";
	public static final MessageKeyConstant CHECK_INS = new MessageKeyConstant(CHECK_INS_CODE, CategoryConstant.GENERAL, "Check-ins");

	public static final String BOOKINGS_CODE = "bookings";
	public static final MessageKeyConstant BOOKINGS = new MessageKeyConstant(BOOKINGS_CODE, CategoryConstant.GENERAL, "Bookings");

	public static final String BIB_HOLDS_PLACED_CODE = "bib_holds_placed";
	/**
	 * Holds placed come in three levels (bib, volume and item), each with a plain and a " -
	 * Recall" variant, making six keys. For example, "bib_holds_placed_recall" carries "Bib Holds
	 * Placed - Recall".
	 */
	public static final MessageKeyConstant BIB_HOLDS_PLACED = new MessageKeyConstant(BIB_HOLDS_PLACED_CODE, CategoryConstant.GENERAL, "Bib Holds Placed");

	public static final String VOLUME_HOLDS_PLACED_CODE = "volume_holds_placed";
	public static final MessageKeyConstant VOLUME_HOLDS_PLACED = new MessageKeyConstant(VOLUME_HOLDS_PLACED_CODE, CategoryConstant.GENERAL, "Volume Holds Placed");

	public static final String ITEM_HOLDS_PLACED_CODE = "item_holds_placed";
	public static final MessageKeyConstant ITEM_HOLDS_PLACED = new MessageKeyConstant(ITEM_HOLDS_PLACED_CODE, CategoryConstant.GENERAL, "Item Holds Placed");

	public static final String BIB_HOLDS_PLACED_RECALL_CODE = "bib_holds_placed_recall";
	public static final MessageKeyConstant BIB_HOLDS_PLACED_RECALL = new MessageKeyConstant(BIB_HOLDS_PLACED_RECALL_CODE, CategoryConstant.GENERAL, "Bib Holds Placed - Recall");

	public static final String VOLUME_HOLDS_PLACED_RECALL_CODE = "volume_holds_placed_recall";
	public static final MessageKeyConstant VOLUME_HOLDS_PLACED_RECALL = new MessageKeyConstant(VOLUME_HOLDS_PLACED_RECALL_CODE, CategoryConstant.GENERAL, "Volume Holds Placed - Recall");

	public static final String ITEM_HOLDS_PLACED_RECALL_CODE = "item_holds_placed_recall";
	public static final MessageKeyConstant ITEM_HOLDS_PLACED_RECALL = new MessageKeyConstant(ITEM_HOLDS_PLACED_RECALL_CODE, CategoryConstant.GENERAL, "Item Holds Placed - Recall");
	
	public static final String USAGE_CODE = "usage";
	public static final MessageKeyConstant USAGE = new MessageKeyConstant(USAGE_CODE, CategoryConstant.GENERAL, "Usage");
	
	public static final String UNCATALOGED_USAGE_CODE = "uncataloged_usage";
	public static final MessageKeyConstant UNCATALOGED_USAGE = new MessageKeyConstant(UNCATALOGED_USAGE_CODE, CategoryConstant.GENERAL, "Uncataloged Usage");
	
	public static final String APPROPRIATION_CODE = "appropriation";
	/**
	 * Fund transaction labels run from APPROPRIATION to ORDER_CANCELLATION. Each code is its text
	 * in lower case with underscores; for example, "manual_encumbrance" carries "Manual
	 * Encumbrance".
	 */
	public static final MessageKeyConstant APPROPRIATION = new MessageKeyConstant(APPROPRIATION_CODE, CategoryConstant.GENERAL, "Appropriation");
	
	public static final String MANUAL_ENCUMBRANCE_CODE = "manual_encumbrance";
	public static final MessageKeyConstant MANUAL_ENCUMBRANCE = new MessageKeyConstant(MANUAL_ENCUMBRANCE_CODE, CategoryConstant.GENERAL, "Manual Encumbrance");
	
	public static final String MANUAL_EXPENDITURE_CODE = "manual_expenditure";
	public static final MessageKeyConstant MANUAL_EXPENDITURE = new MessageKeyConstant(MANUAL_EXPENDITURE_CODE, CategoryConstant.GENERAL, "Manual Expenditure");
	
	public static final String INVOICE_EXPENDITURE_CODE = "invoice_expenditure";
	public static final MessageKeyConstant INVOICE_EXPENDITURE = new MessageKeyConstant(INVOICE_EXPENDITURE_CODE, CategoryConstant.GENERAL, "Invoice Expenditure");
	
	public static final String ILL_EXPENDITURE_CODE = "ill_expenditure";
	public static final MessageKeyConstant ILL_EXPENDITURE = new MessageKeyConstant(ILL_EXPENDITURE_CODE, CategoryConstant.GENERAL, "Ill Expenditure");
	
	public static final String ORDER_ENCUMBRANCE_CODE = "order_encumbrance";
	public static final MessageKeyConstant ORDER_ENCUMBRANCE = new MessageKeyConstant(ORDER_ENCUMBRANCE_CODE, CategoryConstant.GENERAL, "Order Encumbrance");
	
	public static final String INVOICE_ENCUMBRANCE_CODE = "invoice_encumbrance";
	public static final MessageKeyConstant INVOICE_ENCUMBRANCE = new MessageKeyConstant(INVOICE_ENCUMBRANCE_CODE, CategoryConstant.GENERAL, "Invoice Encumbrance");
	
	public static final String ORDER_CANCELLATION_CODE = "order_cancellation";
	public static final MessageKeyConstant ORDER_CANCELLATION = new MessageKeyConstant(ORDER_CANCELLATION_CODE, CategoryConstant.GENERAL, "Order Cancellation");
	
	public static final String ENCORE_SEARCH_CODE = "encore_search";
	/**
	 * Three search-type labels, whose codes end in "_search" and whose texts end in "Search".
	 */
	public static final MessageKeyConstant ENCORE_SEARCH = new MessageKeyConstant(ENCORE_SEARCH_CODE, CategoryConstant.GENERAL, "Encore Search");
	
	public static final String ARTICLE_SEARCH_CODE = "article_search";
	public static final MessageKeyConstant ARTICLE_SEARCH = new MessageKeyConstant(ARTICLE_SEARCH_CODE, CategoryConstant.GENERAL, "Article Search");
	
	public static final String ADVANCED_SEARCH_CODE = "advanced_search";
	public static final MessageKeyConstant ADVANCED_SEARCH = new MessageKeyConstant(ADVANCED_SEARCH_CODE, CategoryConstant.GENERAL, "Advanced Search");

	public static final String REVIEW_CODE = "review";
	/**
	 * Single-word labels whose codes are their texts in lower case.
	 */
	public static final MessageKeyConstant REVIEW = new MessageKeyConstant(REVIEW_CODE, CategoryConstant.GENERAL, "Review");
	
	public static final String TAG_CODE = "tag";
	public static final MessageKeyConstant TAG = new MessageKeyConstant(TAG_CODE, CategoryConstant.GENERAL, "Tag");
	
	public static final String RATING_CODE = "rating";
	public static final MessageKeyConstant RATING = new MessageKeyConstant(RATING_CODE, CategoryConstant.GENERAL, "Rating");
	
	public static final String COMMENT_CODE = "comment";
	public static final MessageKeyConstant COMMENT = new MessageKeyConstant(COMMENT_CODE, CategoryConstant.GENERAL, "Comment");
	
	public static final String AVAILABILITY_CODE = "availability";
	/**
	 * AVAILABILITY, SEARCH_FOUND_IN and FORMAT follow the same lower-case, underscored code rule
	 * as the labels before them.
	 */
	public static final MessageKeyConstant AVAILABILITY = new MessageKeyConstant(AVAILABILITY_CODE, CategoryConstant.GENERAL, "Availability");
	
	public static final String SEARCH_FOUND_IN_CODE = "search_found_in";
	public static final MessageKeyConstant SEARCH_FOUND_IN = new MessageKeyConstant(SEARCH_FOUND_IN_CODE, CategoryConstant.GENERAL, "Search Found In");
	
	public static final String FORMAT_CODE = "format";
	public static final MessageKeyConstant FORMAT = new MessageKeyConstant(FORMAT_CODE, CategoryConstant.GENERAL, "Format");
	
	public static final String COLLECTION_SCOPES_CODE = "collection_scopes";
	/**
	 * COLLECTION_SCOPES and COLLECTIONS_HARVESTED differ in number ("collection" versus
	 * "collections") in both code and text. Both texts separate their parts with " - ".
	 */
	public static final MessageKeyConstant COLLECTION_SCOPES = new MessageKeyConstant(COLLECTION_SCOPES_CODE, CategoryConstant.GENERAL, "Collection - Scopes");
	
	public static final String COLLECTIONS_HARVESTED_CODE = "collections_harvested";
	public static final MessageKeyConstant COLLECTIONS_HARVESTED = new MessageKeyConstant(COLLECTIONS_HARVESTED_CODE, CategoryConstant.GENERAL, "Collections - Harvested");
	
	public static final String PUBLISH_DATE_CODE = "publish_date";
	/**
	 * PUBLISH_DATE and TAG_CLOUD are independent of DATE and TAG.
	 */
	public static final MessageKeyConstant PUBLISH_DATE = new MessageKeyConstant(PUBLISH_DATE_CODE, CategoryConstant.GENERAL, "Publish Date");
	
	public static final String TAG_CLOUD_CODE = "tag_cloud";
	public static final MessageKeyConstant TAG_CLOUD = new MessageKeyConstant(TAG_CLOUD_CODE, CategoryConstant.GENERAL, "Tag Cloud");
	
	public static final String CLASSIFICATION_PREFIX_CODE = "classification_prefix";
	public static final MessageKeyConstant CLASSIFICATION_PREFIX = new MessageKeyConstant(CLASSIFICATION_PREFIX_CODE, CategoryConstant.GENERAL, "Classification Prefix");
	
	public static final String PLACE_CODE = "place";
	public static final MessageKeyConstant PLACE = new MessageKeyConstant(PLACE_CODE, CategoryConstant.GENERAL, "Place");
	
	public static final String COURSE_CODE = "course";
	/**
	 * COURSE and PROFESSOR are single-word labels, separate from COURSE_RESERVES.
	 */
	public static final MessageKeyConstant COURSE = new MessageKeyConstant(COURSE_CODE, CategoryConstant.GENERAL, "Course");
	
	public static final String PROFESSOR_CODE = "professor";
	public static final MessageKeyConstant PROFESSOR = new MessageKeyConstant(PROFESSOR_CODE, CategoryConstant.GENERAL, "Professor");
	
	public static final String RECORD_CLICK_CODE = "record_click";
	/**
	 * RECORD_CLICK, ADD_TO_CART and NEXT_PAGE carry two- or three-word labels in title case.
	 */
	public static final MessageKeyConstant RECORD_CLICK = new MessageKeyConstant(RECORD_CLICK_CODE, CategoryConstant.GENERAL, "Record Click");
	
	public static final String ADD_TO_CART_CODE = "add_to_cart";
	public static final MessageKeyConstant ADD_TO_CART = new MessageKeyConstant(ADD_TO_CART_CODE, CategoryConstant.GENERAL, "Add to Cart");
	
	public static final String NEXT_PAGE_CODE = "next_page";
	public static final MessageKeyConstant NEXT_PAGE = new MessageKeyConstant(NEXT_PAGE_CODE, CategoryConstant.GENERAL, "Next Page");
	
	public static final String TITLE_SORT_CODE = "title_sort";
	/**
	 * Three sort keys whose codes end in "_sort" and whose texts end in "Sort".
	 */
	public static final MessageKeyConstant TITLE_SORT = new MessageKeyConstant(TITLE_SORT_CODE, CategoryConstant.GENERAL, "Title Sort");
	
	public static final String RELEVANCE_SORT_CODE = "relevance_sort";
	public static final MessageKeyConstant RELEVANCE_SORT = new MessageKeyConstant(RELEVANCE_SORT_CODE, CategoryConstant.GENERAL, "Relevance Sort");
	
	public static final String DATE_SORT_CODE = "date_sort";
	public static final MessageKeyConstant DATE_SORT = new MessageKeyConstant(DATE_SORT_CODE, CategoryConstant.GENERAL, "Date Sort");
	
	public static final String HOLD_CANCELED_CODE = "hold_canceled";
	/**
	 * The code and text use the spelling "canceled", while ORDER_CANCELLATION uses the double-l
	 * form.
	 */
	public static final MessageKeyConstant HOLD_CANCELED = new MessageKeyConstant(HOLD_CANCELED_CODE, CategoryConstant.GENERAL, "Hold Canceled");
	
	public static final String LOCAL_CODE = "local";
	/**
	 * LOCAL and INN_REACH_2 follow directly on HOLD_CANCELED, with no heading of their own.
	 */
	public static final MessageKeyConstant LOCAL = new MessageKeyConstant(LOCAL_CODE, CategoryConstant.GENERAL, "Local");
	
	public static final String INN_REACH_2_CODE = "inn_reach_2";
	public static final MessageKeyConstant INN_REACH_2 = new MessageKeyConstant(INN_REACH_2_CODE, CategoryConstant.GENERAL, "INN-Reach");
	
	public static final String POSTAL_CODE_CODE = "postal_code";
	/**
	 * POSTAL_CODE ("postal_code", "Postal Code") is a separate key from ZIP_CODE ("zipCode", "ZIP
	 * Codes") on the homepage.
	 */
	public static final MessageKeyConstant POSTAL_CODE = new MessageKeyConstant(POSTAL_CODE_CODE, CategoryConstant.GENERAL, "Postal Code");
	
	public static final String TITLE_CODE = "title";
	/**
	 * The record field labels from TITLE to UPC end in colons, and PHYSICAL_FORMAT onward do not.
	 */
	public static final MessageKeyConstant TITLE = new MessageKeyConstant(TITLE_CODE, CategoryConstant.GENERAL, "Title:");
	
	public static final String AUTHOR_CODE = "author";
	public static final MessageKeyConstant AUTHOR = new MessageKeyConstant(AUTHOR_CODE, CategoryConstant.GENERAL, "Author:");
	
	public static final String MATERIAL_TYPE_CODE = "material_type";
	public static final MessageKeyConstant MATERIAL_TYPE = new MessageKeyConstant(MATERIAL_TYPE_CODE, CategoryConstant.GENERAL, "Material Type:");
	
	public static final String RECORD_NUMBER_CODE = "record_number";
	public static final MessageKeyConstant RECORD_NUMBER = new MessageKeyConstant(RECORD_NUMBER_CODE, CategoryConstant.GENERAL, "Record Number:");
	
	public static final String ISBN_CODE = "isbn";
	public static final MessageKeyConstant ISBN = new MessageKeyConstant(ISBN_CODE, CategoryConstant.GENERAL, "ISBN:");
	
	public static final String UPC_CODE = "upc";
	public static final MessageKeyConstant UPC = new MessageKeyConstant(UPC_CODE, CategoryConstant.GENERAL, "UPC:");
	
	public static final String PHYSICAL_FORMAT_CODE = "physical_format";
	/**
	 * PHYSICAL_FORMAT and TARGET_AUDIENCE each have a companion key with "_name" appended to the
	 * code and " Name" to the text.
	 */
	public static final MessageKeyConstant PHYSICAL_FORMAT = new MessageKeyConstant(PHYSICAL_FORMAT_CODE, CategoryConstant.GENERAL, "Physical Format");
	
	public static final String PHYSICAL_FORMAT_NAME_CODE = "physical_format_name";
	public static final MessageKeyConstant PHYSICAL_FORMAT_NAME = new MessageKeyConstant(PHYSICAL_FORMAT_NAME_CODE, CategoryConstant.GENERAL, "Physical Format Name");
	
	public static final String TARGET_AUDIENCE_CODE = "target_audience";
	public static final MessageKeyConstant TARGET_AUDIENCE = new MessageKeyConstant(TARGET_AUDIENCE_CODE, CategoryConstant.GENERAL, "Target Audience");
	
	public static final String TARGET_AUDIENCE_NAME_CODE = "target_audience_name";
	public static final MessageKeyConstant TARGET_AUDIENCE_NAME = new MessageKeyConstant(TARGET_AUDIENCE_NAME_CODE, CategoryConstant.GENERAL, "Target Audience Name");
	
	//message that pop out with content
	public static final String WELCOME_TO_REPORTER_CODE = "welcome_to_reporter";
	/**
	 * The pop-up message keys are the last two in the class. Adding a key means adding a *_CODE
	 * String and then the instance that uses it, anywhere after the app field.
	 */
	public static final MessageKeyConstant WELCOME_TO_REPORTER = new MessageKeyConstant(WELCOME_TO_REPORTER_CODE, CategoryConstant.GENERAL, "Welcome to Reporter");
	
	public static final String PLEASE_SELECT_A_CATEGORY_CODE = "please_select_a_category";
	/**
	 * Code and text differ in wording: the code says "a category", while the text says "from the
	 * report categories above" and has no closing period. Lookups go by the code.
	 */
	public static final MessageKeyConstant PLEASE_SELECT_A_CATEGORY = new MessageKeyConstant(PLEASE_SELECT_A_CATEGORY_CODE, CategoryConstant.GENERAL, "Please select from the report categories above");
	
	

	
}
