package com.taltalix.suite.apps.encore;

import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/*
 * Constants that pair message codes with their categories, customizability flags and default text
 * for external record labels, general messages and patron-related labels and messages.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {
	
	/**
	 * Each entry is a pair: a String code and the MessageKeyConstant built from it. The String is
	 * a compile-time constant, so callers that read a _CODE field get its value copied in at
	 * compile time. Changing a code value means recompiling those callers as well.
	 */
	public static final String EXTERNAL_RECORD_LABEL_EDUCATIONLEVEL_CODE = "educationLevel";
	/**
	 * Every external record label uses the XRECORD category and Customizable.C_YES. The default
	 * text is only the code split into words and capitalized, for example "educationLevel" becomes
	 * "Education Level".
	 */
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_EDUCATIONLEVEL = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_EDUCATIONLEVEL_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Education Level");
	public static final String EXTERNAL_RECORD_LABEL_EXTENT_CODE = "extent";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_EXTENT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_EXTENT_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Extent");
	public static final String EXTERNAL_RECORD_LABEL_FORMAT_CODE = "format";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_FORMAT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_FORMAT_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Format");
	public static final String EXTERNAL_RECORD_LABEL_HASFORMAT_CODE = "hasFormat";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_HASFORMAT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_HASFORMAT_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Has Format");
	public static final String EXTERNAL_RECORD_LABEL_HASPART_CODE = "hasPart";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_HASPART = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_HASPART_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Has Part");
	public static final String EXTERNAL_RECORD_LABEL_HASVERSION_CODE = "hasVersion";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_HASVERSION = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_HASVERSION_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Has Version");
	public static final String EXTERNAL_RECORD_LABEL_IDENTIFIER_CODE = "identifier";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_IDENTIFIER = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_IDENTIFIER_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Identifier");
	public static final String EXTERNAL_RECORD_LABEL_INSTRUCTIONALMETHOD_CODE = "instructionalMethod";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_INSTRUCTIONALMETHOD = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_INSTRUCTIONALMETHOD_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Instructional Method");
	public static final String EXTERNAL_RECORD_LABEL_ISFORMATOF_CODE = "isFormatOf";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISFORMATOF = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISFORMATOF_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Format Of");
	public static final String EXTERNAL_RECORD_LABEL_ISPARTOF_CODE = "isPartOf";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISPARTOF = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISPARTOF_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Part Of");
	public static final String EXTERNAL_RECORD_LABEL_ISREFERENCEDBY_CODE = "isReferencedBy";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISREFERENCEDBY = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISREFERENCEDBY_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Referenced By");
	public static final String EXTERNAL_RECORD_LABEL_ISREPLACEDBY_CODE = "isReplacedBy";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISREPLACEDBY = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISREPLACEDBY_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Replaced By");
	public static final String EXTERNAL_RECORD_LABEL_ISREQUIREDBY_CODE = "isRequiredBy";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISREQUIREDBY = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISREQUIREDBY_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Required By");
	public static final String EXTERNAL_RECORD_LABEL_ISSUED_CODE = "issued";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISSUED = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISSUED_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Issued");
	public static final String EXTERNAL_RECORD_LABEL_ISVERSIONOF_CODE = "isVersionOf";
	/**
	 * Sorted after ISSUED because the order ignores case: "issued" sorts before "isversionof".
	 */
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_ISVERSIONOF = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_ISVERSIONOF_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Is Version Of");
	public static final String EXTERNAL_RECORD_LABEL_LANGUAGE_CODE = "language";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_LANGUAGE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_LANGUAGE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Language");
	public static final String EXTERNAL_RECORD_LABEL_LICENSE_CODE = "license";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_LICENSE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_LICENSE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "License");
	public static final String EXTERNAL_RECORD_LABEL_MEDIATOR_CODE = "mediator";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_MEDIATOR = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_MEDIATOR_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Mediator");
	public static final String EXTERNAL_RECORD_LABEL_MEDIUM_CODE = "medium";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_MEDIUM = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_MEDIUM_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Medium");
	public static final String EXTERNAL_RECORD_LABEL_MODIFIED_CODE = "modified";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_MODIFIED = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_MODIFIED_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Modified");
	public static final String EXTERNAL_RECORD_LABEL_PROVENANCE_CODE = "provenance";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_PROVENANCE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_PROVENANCE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Provenance");
	public static final String EXTERNAL_RECORD_LABEL_PUBLISHER_CODE = "publisher";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_PUBLISHER = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_PUBLISHER_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Publisher");
	public static final String EXTERNAL_RECORD_LABEL_REFERENCES_CODE = "references";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_REFERENCES = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_REFERENCES_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "References");
	public static final String EXTERNAL_RECORD_LABEL_RELATION_CODE = "relation";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_RELATION = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_RELATION_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Relation");
	public static final String EXTERNAL_RECORD_LABEL_REPLACES_CODE = "replaces";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_REPLACES = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_REPLACES_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Replaces");
	public static final String EXTERNAL_RECORD_LABEL_REQUIRES_CODE = "requires";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_REQUIRES = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_REQUIRES_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Requires");
	public static final String EXTERNAL_RECORD_LABEL_RIGHTS_CODE = "rights";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_RIGHTS = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_RIGHTS_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Rights");
	public static final String EXTERNAL_RECORD_LABEL_RIGHTSHOLDER_CODE = "rightsHolder";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_RIGHTSHOLDER = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_RIGHTSHOLDER_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Rights Holder");
	public static final String EXTERNAL_RECORD_LABEL_SOURCE_CODE = "source";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_SOURCE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_SOURCE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Source");
	public static final String EXTERNAL_RECORD_LABEL_SPATIAL_CODE = "spatial";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_SPATIAL = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_SPATIAL_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Spatial");
	public static final String EXTERNAL_RECORD_LABEL_SUBJECT_CODE = "subject";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_SUBJECT = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_SUBJECT_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Subject");
	public static final String EXTERNAL_RECORD_LABEL_TABLEOFCONTENTS_CODE = "tableOfContents";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_TABLEOFCONTENTS = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_TABLEOFCONTENTS_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Table Of Contents");
	public static final String EXTERNAL_RECORD_LABEL_TEMPORAL_CODE = "temporal";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_TEMPORAL = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_TEMPORAL_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Temporal");
	public static final String EXTERNAL_RECORD_LABEL_TITLE_CODE = "title";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_TITLE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_TITLE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Title");
	public static final String EXTERNAL_RECORD_LABEL_TYPE_CODE = "type";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_TYPE = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_TYPE_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Type");
	public static final String EXTERNAL_RECORD_LABEL_VALID_CODE = "valid";
	public static final MessageKeyConstant EXTERNAL_RECORD_LABEL_VALID = new MessageKeyConstant(EXTERNAL_RECORD_LABEL_VALID_CODE, CategoryConstant.XRECORD, Customizable.C_YES, "Valid");
	/**
	 * This one is filed under GENERAL, not PATRON, even though it is about holds. Anything that
	 * reads messages by category will find it with the general messages.
	 */
	public static final String OVER_MAX_HOLDS_REQUEST_FAILED_CODE = "overMaxHoldsRequestFailed";
	/**
	 * The default text is a full sentence and has no placeholders, so it does not state the hold
	 * limit.
	 */
	public static final MessageKeyConstant OVER_MAX_HOLDS_REQUEST_FAILED = new MessageKeyConstant(OVER_MAX_HOLDS_REQUEST_FAILED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Request failed: Request has not been placed. You have already reached the maximum number of holds allowed.");
	public static final String PATRON_PRINT_CODE ="patronPrint";
	/**
	 * The patron codes from here to the RSS feed entry use a "patron" prefix in camel case. The
	 * labels after them use snake_case instead. Both forms are used as keys exactly as written.
	 */
	public static final MessageKeyConstant PATRON_PRINT = new MessageKeyConstant(PATRON_PRINT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Print");
	public static final String PATRON_LOADING_CODE ="patronLoading";
	public static final MessageKeyConstant  PATRON_LOADING    = new MessageKeyConstant( PATRON_LOADING_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Loading");
	public static final String PATRON_MOD_INFO_CODE ="patronModifyPersonalInfo";
	/**
	 * The code is "patronModifyPersonalInfo", not the field name. Look up the string, not the
	 * constant name, when tracing where this key is used. Unlike the other menu labels, the
	 * default text is lowercase.
	 */
	public static final MessageKeyConstant  PATRON_MOD_INFO    = new MessageKeyConstant( PATRON_MOD_INFO_CODE, CategoryConstant.PATRON, Customizable.C_YES, "modify personal info");
	public static final String PATRON_NEW_PIN_CODE ="patronNewPin";
	/**
	 * The code says "NewPin" but the default text says "change pin". Only the code string is the
	 * key.
	 */
	public static final MessageKeyConstant  PATRON_NEW_PIN    = new MessageKeyConstant( PATRON_NEW_PIN_CODE, CategoryConstant.PATRON, Customizable.C_YES, "change pin");
	public static final String PATRON_MOD_DISPLAY_NAME_CODE ="patronModifyDisplayName";
	/**
	 * The field says MOD while the code says "Modify", the same mismatch as PATRON_MOD_INFO.
	 */
	public static final MessageKeyConstant  PATRON_MOD_DISPLAY_NAME    = new MessageKeyConstant( PATRON_MOD_DISPLAY_NAME_CODE, CategoryConstant.PATRON, Customizable.C_YES, "change display name");
	public static final String PATRON_HOLDS_CODE ="patronHolds";
	public static final MessageKeyConstant  PATRON_HOLDS    = new MessageKeyConstant( PATRON_HOLDS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Holds");
	public static final String PATRON_MY_RESEARCHPRO_CODE ="patronMyResearchPro";
	public static final MessageKeyConstant  PATRON_MY_RESEARCHPRO    = new MessageKeyConstant( PATRON_MY_RESEARCHPRO_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My ResearchPro");
	public static final String PATRON_READING_HISTORY_CODE ="patronReadingHistory";
	public static final MessageKeyConstant  PATRON_READING_HISTORY    = new MessageKeyConstant( PATRON_READING_HISTORY_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Reading History");
	public static final String PATRON_RATINGS_CODE ="patronRatings";
	public static final MessageKeyConstant PATRON_RATINGS = new MessageKeyConstant(PATRON_RATINGS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My Ratings");
	public static final String PATRON_REVIEWS_CODE ="patronReviews";
	public static final MessageKeyConstant PATRON_REVIEWS = new MessageKeyConstant(PATRON_REVIEWS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My Reviews");
	public static final String PATRON_MY_LIST_CODE ="patronMyList";
	public static final MessageKeyConstant  PATRON_MY_LIST    = new MessageKeyConstant(PATRON_MY_LIST_CODE, CategoryConstant.PATRON, Customizable.C_YES, "My Lists");
	public static final String PATRON_CHECKOUTS_CODE = "patronCheckouts";
	public static final MessageKeyConstant  PATRON_CHECKOUTS    = new MessageKeyConstant(PATRON_CHECKOUTS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Checkouts");
	public static final String PATRON_FINES_CODE = "patronFines";
	/**
	 * The default text "Fines/Fees" contains a slash. It is plain label text, not a path.
	 */
	public static final MessageKeyConstant PATRON_FINES = new MessageKeyConstant(PATRON_FINES_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Fines/Fees");
	public static final String PATRON_ILL_CODE = "patronILL";
	public static final MessageKeyConstant PATRON_ILL = new MessageKeyConstant(PATRON_ILL_CODE, CategoryConstant.PATRON, Customizable.C_YES, "ILL");
	public static final String PATRON_MESSAGES_CODE = "patronMessages";
	public static final MessageKeyConstant PATRON_MESSAGES = new MessageKeyConstant(PATRON_MESSAGES_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Messages");
	public static final String PATRON_PROGRAMS_CODE = "patronPrograms";
	public static final MessageKeyConstant PATRON_PROGRAMS = new MessageKeyConstant(PATRON_PROGRAMS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Programs");
	public static final String PATRON_BOOKINGS_CODE = "patronBookings";
	public static final MessageKeyConstant PATRON_BOOKINGS = new MessageKeyConstant(PATRON_BOOKINGS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Bookings");
	/**
	 * The code is singular ("patronArticleReachRequests") while the field name is plural
	 * (ARTICLES). The code string is the key that matters.
	 */
	public static final String PATRON_ARTICLES_REACH_REQUESTS_CODE = "patronArticleReachRequests";
	public static final MessageKeyConstant PATRON_ARTICLES_REACH_REQUESTS = new MessageKeyConstant(PATRON_ARTICLES_REACH_REQUESTS_CODE, CategoryConstant.PATRON, Customizable.C_YES, "ArticleReach Requests");
	public static final String PATRON_RSS_FEED_CODE = "patronRSSFeed";
	public static final MessageKeyConstant PATRON_RSS_FEED = new MessageKeyConstant(PATRON_RSS_FEED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "RSS Feed");
	
	/**
	 * From here on the codes are lowercase snake_case. A new key in this group should follow that
	 * spelling, not the camel case used above.
	 */
	public static final String PATRON_HOME_LIBRARY_LABEL_CODE="patron_home_library_label";
	public static final MessageKeyConstant PATRON_HOME_LIBRARY_LABEL = new MessageKeyConstant(PATRON_HOME_LIBRARY_LABEL_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Home Library");
	public static final String PATRON_DESCRIPTION_LABEL_CODE="patron_description_label";
	public static final MessageKeyConstant PATRON_DESCRIPTION_LABEL = new MessageKeyConstant(PATRON_DESCRIPTION_LABEL_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Description");
	public static final String PATRON_CONTACT_INFO_LABEL_CODE="patron_contact_info_label";
	public static final MessageKeyConstant PATRON_CONTACT_INFO_LABEL = new MessageKeyConstant(PATRON_CONTACT_INFO_LABEL_CODE, CategoryConstant.PATRON, Customizable.C_YES, "Contact Information");
	/**
	 * Holds, bookings and checkouts each get four count variants: one, two, none and many. The
	 * caller picks the variant, and every variant needs its own customizable text.
	 */
	public static final String PATRON_ONE_ITEM_ON_HOLD_CODE="patron_one_item_on_hold";
	public static final MessageKeyConstant PATRON_ONE_ITEM_ON_HOLD = new MessageKeyConstant(PATRON_ONE_ITEM_ON_HOLD_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have one item on hold");
	public static final String PATRON_TWO_ITEMS_ON_HOLD_CODE="patron_two_items_on_hold";
	/**
	 * The "two" variant has the digit 2 fixed in its text and no $count placeholder. Customizing
	 * it cannot show any other number.
	 */
	public static final MessageKeyConstant PATRON_TWO_ITEMS_ON_HOLD = new MessageKeyConstant(PATRON_TWO_ITEMS_ON_HOLD_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have 2 items on hold");
	public static final String PATRON_NO_ITEMS_ON_HOLD_CODE="patron_no_items_on_hold";
	/**
	 * The "none" variant has no placeholder. It stands for a count of zero.
	 */
	public static final MessageKeyConstant PATRON_NO_ITEMS_ON_HOLD = new MessageKeyConstant(PATRON_NO_ITEMS_ON_HOLD_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have no items on hold");
	public static final String PATRON_MANY_ITEMS_ON_HOLD_CODE="patron_many_items_on_hold";
	/**
	 * Only the "many" variant carries $count, so only this text can show the actual number.
	 * Customized text should keep the $count token exactly as spelled.
	 */
	public static final MessageKeyConstant PATRON_MANY_ITEMS_ON_HOLD = new MessageKeyConstant(PATRON_MANY_ITEMS_ON_HOLD_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have $count items on hold");
	/**
	 * The booked codes follow the same one/two/none/many pattern and the same placeholder rules as
	 * the hold codes above.
	 */
	public static final  String PATRON_ONE_ITEM_BOOKED_CODE = "patron_one_item_booked";
	public static final MessageKeyConstant PATRON_ONE_ITEM_BOOKED = new MessageKeyConstant(PATRON_ONE_ITEM_BOOKED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have one item booked");
	public static final  String PATRON_TWO_ITEMS_BOOKED_CODE = "patron_two_items_booked";
	public static final MessageKeyConstant PATRON_TWO_ITEMS_BOOKED = new MessageKeyConstant(PATRON_TWO_ITEMS_BOOKED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have 2 items booked");
	public static final  String PATRON_NO_ITEMS_BOOKED_CODE = "patron_no_items_booked";
	public static final MessageKeyConstant PATRON_NO_ITEMS_BOOKED = new MessageKeyConstant(PATRON_NO_ITEMS_BOOKED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have no items booked");
	public static final  String PATRON_MANY_ITEMS_BOOKED_CODE = "patron_many_items_booked";
	/**
	 * $count is the only placeholder in the booked group, as in the hold group.
	 */
	public static final MessageKeyConstant PATRON_MANY_ITEMS_BOOKED = new MessageKeyConstant(PATRON_MANY_ITEMS_BOOKED_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have $count items booked");
	/**
	 * The checked-out group follows the same four-variant pattern. Only the "many" text carries
	 * $count.
	 */
	public static final String PATRON_ONE_ITEM_CHECKED_OUT_CODE = "patron_one_item_checked_out";
	public static final MessageKeyConstant PATRON_ONE_ITEM_CHECKED_OUT = new MessageKeyConstant(PATRON_ONE_ITEM_CHECKED_OUT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have one item checked out");
	public static final String PATRON_TWO_ITEMS_CHECKED_OUT_CODE = "patron_two_items_checked_out";
	public static final MessageKeyConstant PATRON_TWO_ITEMS_CHECKED_OUT = new MessageKeyConstant(PATRON_TWO_ITEMS_CHECKED_OUT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have 2 items checked out");
	public static final String PATRON_NO_ITEMS_CHECKED_OUT_CODE = "patron_no_items_checked_out";
	public static final MessageKeyConstant PATRON_NO_ITEMS_CHECKED_OUT = new MessageKeyConstant(PATRON_NO_ITEMS_CHECKED_OUT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have no items checked out");
	public static final String PATRON_MANY_ITEMS_CHECKED_OUT_CODE = "patron_many_items_checked_out";
	public static final MessageKeyConstant PATRON_MANY_ITEMS_CHECKED_OUT = new MessageKeyConstant(PATRON_MANY_ITEMS_CHECKED_OUT_CODE, CategoryConstant.PATRON, Customizable.C_YES, "You have $count items checked out");
	/**
	 * The due-date messages use a $date placeholder in every variant. The "one" variant spells out
	 * "one", and the "two" variant fixes the digit 2.
	 */
	public static final String PATRON_ONE_ITEM_DUE_CODE = "patron_one_item_due";
	/**
	 * The default text starts in lowercase, unlike the "You have ..." messages.
	 */
	public static final MessageKeyConstant PATRON_ONE_ITEM_DUE = new MessageKeyConstant(PATRON_ONE_ITEM_DUE_CODE, CategoryConstant.PATRON, Customizable.C_YES, "one item due on $date");
	public static final String PATRON_TWO_ITEMS_DUE_CODE = "patron_two_items_due";
	/**
	 * As with the other "two" variants, the count 2 is written into the text. Only $date can
	 * change.
	 */
	public static final MessageKeyConstant PATRON_TWO_ITEMS_DUE = new MessageKeyConstant(PATRON_TWO_ITEMS_DUE_CODE, CategoryConstant.PATRON, Customizable.C_YES, "2 items due on $date");
	public static final String PATRON_MANY_ITEMS_DUE_CODE = "patron_many_items_due";
}
