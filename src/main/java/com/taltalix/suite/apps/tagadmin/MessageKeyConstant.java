/*
 * Defines the text keys for the tag administration screens as shared static instances, each
 * pairing a lookup code with English default text under the TAGADMIN application and category.
 * Every instance goes through one private constructor, which hands the values to
 * AbstractMessageKeyConstant with Customizable.C_NO. Many keys also have a public String constant
 * holding the same code, so the code can be used as a compile-time constant while the key object
 * carries the default text. The constants depend on the app field being initialized first, which
 * holds because it is declared above them.
 */
package com.taltalix.suite.apps.tagadmin;

import com.taltalix.suite.application.ApplicationConstant;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Message key constants for the Tagadmin application.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {
	/**
	 * Static fields initialize in textual order, so this must stay above the key constants; a
	 * constant declared before it would pass a null application to the superclass.
	 */
	private static final ApplicationConstant app =
			ApplicationConstant.TAGADMIN;
	/**
	 * Holds the same string as the literal given to ALLOW_NOW below, which does not reference this
	 * constant, so changing one means changing the other by hand.
	 */
	public static final String ALLOW_NOW_CODE = "allowNow";

	/**
	 * Default (no-argument) constructor.
	 */
	public MessageKeyConstant() {
		// Builds a key with empty code and text and no category, so anything reading its category
		// gets null; it still gets the TAGADMIN application and Customizable.C_NO from the private
		// constructor.
		this("", null, "");
	}

	/**
	 * This is the only constructor that reaches the superclass, so every key, including the
	 * no-argument one, shares the same application and customizability, and changing them here
	 * changes all keys.
	 */
	private MessageKeyConstant(String code, CategoryConstant category, String
			value) {
		super(app, code, category, Customizable.C_NO, value);
	}

	public static final MessageKeyConstant ALLOW_NOW = new MessageKeyConstant(
			"allowNow", CategoryConstant.TAGADMIN, "Allow Now");
	public static final MessageKeyConstant ALLOW_TAGGING =
			new MessageKeyConstant("allowTagging", CategoryConstant.TAGADMIN,
			"Allow Tagging");
	public static final String APPROVE_CODE = "approve";
	/**
	 * The code reads approve while the default text reads Whitelist for Record, so a search by one
	 * wording will not find the other.
	 */
	public static final MessageKeyConstant APPROVE = new MessageKeyConstant(
			APPROVE_CODE, CategoryConstant.TAGADMIN, "Whitelist for Record");
	public static final String APPROVE_ALL_CODE = "approveAll";
	public static final MessageKeyConstant APPROVE_ALL = new MessageKeyConstant(
			APPROVE_ALL_CODE, CategoryConstant.TAGADMIN, "Approve All");
	/**
	 * The text carries three %s placeholders, so whoever formats it must supply three values in
	 * that order.
	 */
	public static final MessageKeyConstant CANNOTLOGINTO =
			new MessageKeyConstant("cannotLogInto", CategoryConstant.TAGADMIN,
			"Cannot log into the %s: user %s at IP %s is already logged in.");
	public static final String COLLAPSE_ALL_CODE = "collapseAll";
	public static final MessageKeyConstant COLLAPSE_ALL = new MessageKeyConstant(
			COLLAPSE_ALL_CODE, CategoryConstant.TAGADMIN, "Collapse All");
	public static final String COMMUNITY_LOGOUT_CODE = "logout";
	public static final MessageKeyConstant COMMUNITY_LOGOUT = new MessageKeyConstant(
			COMMUNITY_LOGOUT_CODE, CategoryConstant.TAGADMIN, "Logout");
	public static final String CONTENT_CODE = "content";
	public static final MessageKeyConstant CONTENT =
			new MessageKeyConstant(CONTENT_CODE, CategoryConstant.TAGADMIN,
			"Content");
	public static final String DELETE_CODE = "delete";
	public static final MessageKeyConstant DELETE = new MessageKeyConstant(
			DELETE_CODE, CategoryConstant.TAGADMIN, "Delete");
	public static final String DELETE_ALL_CODE = "deleteAll";
	public static final MessageKeyConstant DELETE_ALL = new MessageKeyConstant(
			DELETE_ALL_CODE, CategoryConstant.TAGADMIN, "Delete All");
	public static final String DESCRIPTION_CODE = "description";
	public static final MessageKeyConstant DESCRIPTION =
			new MessageKeyConstant(DESCRIPTION_CODE, CategoryConstant.TAGADMIN,
			"Description");
	public static final String DISALLOW_NOW_CODE = "disallowNow";
	public static final MessageKeyConstant DISALLOW_NOW =
			new MessageKeyConstant(DISALLOW_NOW_CODE, CategoryConstant.TAGADMIN,
			"Disallow Now");
	public static final String EXPAND_ALL_CODE = "expandAll";
	public static final MessageKeyConstant EXPAND_ALL = new MessageKeyConstant(
			EXPAND_ALL_CODE, CategoryConstant.TAGADMIN, "Expand All");
	public static final String HOME_CODE = "home";
	public static final MessageKeyConstant HOME = new MessageKeyConstant(
			HOME_CODE, CategoryConstant.TAGADMIN, "Home");
	/**
	 * Like several keys here, this one has no separate String constant; its code exists only in
	 * this literal.
	 */
	public static final MessageKeyConstant INVALIDINITIALS =
			new MessageKeyConstant("invalidInitials", CategoryConstant.TAGADMIN,
			"Invalid Initials or Password.");
	public static final String NO_PATRON_TYPES_FOUND_CODE =
			"noPatronTypesFound";
	public static final MessageKeyConstant NO_PATRON_TYPES_FOUND =
			new MessageKeyConstant(NO_PATRON_TYPES_FOUND_CODE,
			CategoryConstant.TAGADMIN, "No Patron Types Found.");
	public static final MessageKeyConstant NOUNAPPROVEDTAGSFORASSET =
			new MessageKeyConstant("noUnapprovedTagsForAsset",
			CategoryConstant.TAGADMIN, "No tags found for this asset.");
	public static final MessageKeyConstant NOUNAPPROVEDTAGSFORCONTENT =
			new MessageKeyConstant("noUnapprovedTagsForContent",
			CategoryConstant.TAGADMIN, "No tags matching this content found.");
	public static final MessageKeyConstant NOUNAPPROVEDTAGSFORPATRON =
			new MessageKeyConstant("noUnapprovedTagsForPatron",
			CategoryConstant.TAGADMIN, "No tags found for this patron.");
	public static final MessageKeyConstant NOUNAPPROVEDTAGS =
			new MessageKeyConstant("noUnapprovedTags", CategoryConstant.TAGADMIN,
			"No tags found.");
	public static final String NUMBER_CODE = "number";
	public static final MessageKeyConstant NUMBER = new MessageKeyConstant(
			NUMBER_CODE, CategoryConstant.TAGADMIN, "Number");
	public static final String OF_CODE = "of";
	public static final MessageKeyConstant OF =
			new MessageKeyConstant(OF_CODE, CategoryConstant.TAGADMIN, "of");
	/**
	 * The code string is patronAllowToTag, worded differently from the field name, so lookups by
	 * code must use this exact value; the negative key below follows the same wording.
	 */
	public static final String PATRON_ALLOWED_TO_TAG_CODE =
			"patronAllowToTag";
	public static final MessageKeyConstant PATRON_ALLOWED_TO_TAG =
			new MessageKeyConstant(PATRON_ALLOWED_TO_TAG_CODE,
			CategoryConstant.TAGADMIN, "This patron is being allowed to tag.");
	public static final String PATRON_NOT_ALLOWED_TO_TAG_CODE =
			"patronNotAllowToTag";
	public static final MessageKeyConstant PATRON_NOT_ALLOWED_TO_TAG =
			new MessageKeyConstant(PATRON_NOT_ALLOWED_TO_TAG_CODE,
			CategoryConstant.TAGADMIN,
			"This patron is not being allowed to tag.");
	public static final MessageKeyConstant PATRONNUMBER =
			new MessageKeyConstant("patronNumber", CategoryConstant.TAGADMIN,
			"Patron Number");
	public static final String PTYPES_CODE = "ptypes";
	public static final MessageKeyConstant PTYPES = new MessageKeyConstant(
			PTYPES_CODE, CategoryConstant.TAGADMIN, "Ptypes");
	public static final String RECORD_CODE = "record";
	public static final MessageKeyConstant RECORD = new MessageKeyConstant(
			RECORD_CODE, CategoryConstant.TAGADMIN, "Record");
	public static final MessageKeyConstant RECORD_NUMBER = new MessageKeyConstant(
			"recordNumber", CategoryConstant.TAGADMIN, "Record Number");
	public static final String SEARCH_BY_CODE = "searchBy";
	public static final MessageKeyConstant SEARCH_BY = new MessageKeyConstant(
			SEARCH_BY_CODE, CategoryConstant.TAGADMIN, "Search by");
	public static final String SUBMIT_LITERAL_CODE = "submit";
	public static final MessageKeyConstant SUBMIT_LITERAL =
			new MessageKeyConstant(SUBMIT_LITERAL_CODE, CategoryConstant.TAGADMIN,
			"Submit");
	public static final String TAG_COUNT_CODE = "tagCount";
	public static final MessageKeyConstant TAG_COUNT = new MessageKeyConstant(
			TAG_COUNT_CODE, CategoryConstant.TAGADMIN, "Tag Count");
	public static final String TO_CODE = "to";
	public static final MessageKeyConstant TO =
			new MessageKeyConstant(TO_CODE, CategoryConstant.TAGADMIN, "to");
	public static final String UPDATE_CODE = "update";
	public static final MessageKeyConstant UPDATE = new MessageKeyConstant(
			UPDATE_CODE, CategoryConstant.TAGADMIN, "Update");
	/**
	 * The code is spelled whiteList with a capital L, and WHITELIST_ALL_CODE below follows the
	 * same spelling.
	 */
	public static final String WHITELIST_CODE = "whiteList";
	public static final MessageKeyConstant WHITELIST =
			new MessageKeyConstant(WHITELIST_CODE, CategoryConstant.TAGADMIN,
			"Whitelist Always");
	public static final String WHITELIST_ALL_CODE = "whiteListAll";
	public static final MessageKeyConstant WHITELIST_ALL =
			new MessageKeyConstant(WHITELIST_ALL_CODE, CategoryConstant.TAGADMIN,
			"Whitelist All");
	/**
	 * A new key added anywhere below the app field gets the TAGADMIN application and follows this
	 * same pattern of optional code constant plus instance.
	 */
	public static final MessageKeyConstant YOUDONTHAVEAUTHORIZATION =
			new MessageKeyConstant("youDontHaveAuthorization",
			CategoryConstant.TAGADMIN,
			"You don't have authorization to view this page.");
}
