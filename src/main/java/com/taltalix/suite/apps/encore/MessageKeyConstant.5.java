package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/** Application constant values for use with message keys */
public class MessageKeyConstant extends AbstractMessageKeyConstant
{
	// Community tags message keys
	public static final MessageKeyConstant COMMUNITY_TAGS_COUNT_PLURAL_LABEL = new MessageKeyConstant("communityTagsCountPluralLabel", CategoryConstant.TAGCLOUD, Customizable.C_YES, "tags");
	/**
	 * Literal _CODE strings are compile-time constants, so Java copies them into every class that
	 * uses them. After changing one, rebuild every class that refers to it, or those classes keep
	 * the old key.
	 */
	public static final String COMMUNITY_TAGS_COUNT_SINGLE_LABEL_CODE = "communityTagsCountSingleLabel";
	/**
	 * Both tag count labels are filed under TAGCLOUD, while the remaining community tag messages
	 * use COMMUNITY. The singular and plural pair should stay in the same category.
	 */
	public static final MessageKeyConstant COMMUNITY_TAGS_COUNT_SINGLE_LABEL = new MessageKeyConstant(COMMUNITY_TAGS_COUNT_SINGLE_LABEL_CODE, CategoryConstant.TAGCLOUD, Customizable.C_YES, "tag");
	public static final String COMMUNITY_TAGS_SUBMITTED_CODE =  "communityTagsSubmitted";
	/**
	 * The submission confirmation and error messages use the COMMUNITY category, separate from the
	 * TAGCLOUD count labels above.
	 */
	public static final MessageKeyConstant COMMUNITY_TAGS_SUBMITTED = new MessageKeyConstant(COMMUNITY_TAGS_SUBMITTED_CODE,CategoryConstant.COMMUNITY, Customizable.C_YES, "Community tag(s) submitted successfully. Thank you!");
	public static final String COMMUNITY_TAGS_SUBMITTED_ERROR_CODE = "communityTagsSubmittedError";
	public static final MessageKeyConstant COMMUNITY_TAGS_SUBMITTED_ERROR = new MessageKeyConstant(COMMUNITY_TAGS_SUBMITTED_ERROR_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES, "An error has occurred and your community tags were not submitted.  Please try again later.");
	public static final String COMMUNITY_TAGS_PROMPT_CODE = "communityTagsPrompt";
	/**
	 * The prompt names commas as the tag separator. If the accepted separator changes, this
	 * wording has to follow.
	 */
	public static final MessageKeyConstant COMMUNITY_TAGS_PROMPT = new MessageKeyConstant(COMMUNITY_TAGS_PROMPT_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES, "Separate tags with commas.");
	public static final String COMMUNITY_TAGS_TEXT_INPUT_ERROR_CODE = "communityTagsTextInputError";
	/**
	 * The 1 and 75 limits exist only in this wording. Nothing in this constant enforces them, so
	 * if the accepted length changes, this text must be changed by hand to match.
	 */
	public static final MessageKeyConstant COMMUNITY_TAGS_TEXT_INPUT_ERROR = new MessageKeyConstant(COMMUNITY_TAGS_TEXT_INPUT_ERROR_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES, "Tag input must be between 1 and 75 characters");
			
	// Faceted search message keys
	public static final String FACET_AVAILABILITY_CODE = FacetId.AVAILABILITY.getMessageCode();
	/**
	 * Codes taken from FacetId are computed when the class loads, so they are not compile-time
	 * constants. They cannot serve as switch case labels or annotation values. Renaming a message
	 * code in FacetId silently changes the key stored here. Each such _CODE field must stay above
	 * the constant that reads it, because Java rejects a forward reference to a static field by
	 * simple name.
	 */
	public static final MessageKeyConstant FACET_AVAILABILITY = new MessageKeyConstant(FACET_AVAILABILITY_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.AVAILABILITY.getDefaultName());
	/**
	 * This code is a literal with an underscore rather than a FacetId message code. It does not
	 * follow renames in FacetId.
	 */
	public static final String FACET_AVAILABLE_ONLINE_CODE =  "available_online";
	public static final MessageKeyConstant FACET_AVAILABLE_ONLINE = new MessageKeyConstant(FACET_AVAILABLE_ONLINE_CODE,CategoryConstant.FACETS, Customizable.C_YES, "Online");
	public static final String FACET_READERS_CODE = FacetId.READERS.getMessageCode();
	public static final MessageKeyConstant FACET_READERS = new MessageKeyConstant(FACET_READERS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.READERS.getDefaultName());
	public static final String FACET_COPIES_CODE = FacetId.COPIES.getMessageCode();
	public static final MessageKeyConstant FACET_COPIES = new MessageKeyConstant(FACET_COPIES_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.COPIES.getDefaultName());
	public static final String FACET_RATINGS_CODE = FacetId.RATINGS.getMessageCode();
	public static final MessageKeyConstant FACET_RATINGS = new MessageKeyConstant(FACET_RATINGS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.RATINGS.getDefaultName());
	public static final String FACET_REVIEWS_CODE = FacetId.REVIEWS.getMessageCode();
	public static final MessageKeyConstant FACET_REVIEWS = new MessageKeyConstant(FACET_REVIEWS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.REVIEWS.getDefaultName());
	public static final String FACET_MEDIA_CODE = FacetId.MEDIA.getMessageCode();
	public static final MessageKeyConstant FACET_MEDIA = new MessageKeyConstant(FACET_MEDIA_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.MEDIA.getDefaultName());
	
	public static final String FACET_LANGUAGES_CODE = FacetId.LANGUAGES.getMessageCode();
	public static final MessageKeyConstant FACET_LANGUAGES = new MessageKeyConstant(FACET_LANGUAGES_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.LANGUAGES.getDefaultName());
	public static final String FACET_PUBLISHDATE_CODE = FacetId.PUBLISHDATE.getMessageCode();
	public static final MessageKeyConstant FACET_PUBLISHDATE = new MessageKeyConstant(FACET_PUBLISHDATE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.PUBLISHDATE.getDefaultName());
	/**
	 * The year label under the publish date facet uses a fixed literal code rather than one
	 * derived from FacetId.PUBLISHDATE. The two keys are independent.
	 */
	public static final String PUBLISHDATE_YEAR_CODE = "pubdateyear";
	public static final MessageKeyConstant PUBLISHDATE_YEAR = new MessageKeyConstant(PUBLISHDATE_YEAR_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Year");
	public static final String FACET_COLLECTIONS_CODE = FacetId.COLLECTIONS.getMessageCode();
	public static final MessageKeyConstant FACET_COLLECTIONS = new MessageKeyConstant(FACET_COLLECTIONS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.COLLECTIONS.getDefaultName());
	public static final String FACET_LOCATION_CODE = FacetId.LOCATION.getMessageCode();
	public static final MessageKeyConstant FACET_LOCATION = new MessageKeyConstant(FACET_LOCATION_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.LOCATION.getDefaultName());
	public static final String FACET_PUBLISHER_CODE = FacetId.PUBLISHER.getMessageCode();
	public static final MessageKeyConstant FACET_PUBLISHER = new MessageKeyConstant(FACET_PUBLISHER_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.PUBLISHER.getDefaultName());
	public static final String FACET_WORDS_IN_CODE = FacetId.WORDS_IN.getMessageCode();
	public static final MessageKeyConstant FACET_WORDS_IN = new MessageKeyConstant(FACET_WORDS_IN_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.WORDS_IN.getDefaultName());
	public static final String FACET_GENRE_CODE =	FacetId.GENRE.getMessageCode();
	public static final MessageKeyConstant FACET_GENRE = new MessageKeyConstant(FACET_GENRE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENRE.getDefaultName());
	public static final String FACET_SERIES_CODE =	FacetId.SERIES.getMessageCode();
	public static final MessageKeyConstant FACET_SERIES = new MessageKeyConstant(FACET_SERIES_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.SERIES.getDefaultName());

	/**
	 * GENERIC1 through GENERIC10 each take their code and default name from the matching FacetId
	 * entry. Adding an eleventh slot needs both a new FacetId entry and a new pair of fields here.
	 */
	public static final String FACET_GENERIC_1_CODE = FacetId.GENERIC1.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_1 = new MessageKeyConstant(FACET_GENERIC_1_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC1.getDefaultName());
	public static final String FACET_GENERIC_2_CODE = FacetId.GENERIC2.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_2 = new MessageKeyConstant(FACET_GENERIC_2_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC2.getDefaultName());
	public static final String FACET_GENERIC_3_CODE = FacetId.GENERIC3.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_3 = new MessageKeyConstant(FACET_GENERIC_3_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC3.getDefaultName());
	public static final String FACET_GENERIC_4_CODE = FacetId.GENERIC4.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_4 = new MessageKeyConstant(FACET_GENERIC_4_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC4.getDefaultName());
	public static final String FACET_GENERIC_5_CODE = FacetId.GENERIC5.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_5 = new MessageKeyConstant(FACET_GENERIC_5_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC5.getDefaultName());
	public static final String FACET_GENERIC_6_CODE = FacetId.GENERIC6.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_6 = new MessageKeyConstant(FACET_GENERIC_6_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC6.getDefaultName());
	public static final String FACET_GENERIC_7_CODE = FacetId.GENERIC7.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_7 = new MessageKeyConstant(FACET_GENERIC_7_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC7.getDefaultName());
	public static final String FACET_GENERIC_8_CODE = FacetId.GENERIC8.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_8 = new MessageKeyConstant(FACET_GENERIC_8_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC8.getDefaultName());
	public static final String FACET_GENERIC_9_CODE = FacetId.GENERIC9.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_9 = new MessageKeyConstant(FACET_GENERIC_9_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC9.getDefaultName());
	public static final String FACET_GENERIC_10_CODE = FacetId.GENERIC10.getMessageCode();
	public static final MessageKeyConstant FACET_GENERIC_10 = new MessageKeyConstant(FACET_GENERIC_10_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.GENERIC10.getDefaultName());
	
	// Words-In facets (subtypes)
	public static final String FACET_WORDS_IN_TITLE_CODE = "Title";
	/**
	 * The Words-In subtype codes are capitalized words that also equal their default text. Because
	 * they are keys, editing the displayed label must not touch the code string.
	 */
	public static final MessageKeyConstant FACET_WORDS_IN_TITLE = new MessageKeyConstant(FACET_WORDS_IN_TITLE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Title");
	public static final String FACET_WORDS_IN_SUBJECT_CODE = "Subject";
	public static final MessageKeyConstant FACET_WORDS_IN_SUBJECT = new MessageKeyConstant(FACET_WORDS_IN_SUBJECT_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Subject");
	public static final String FACET_WORDS_IN_AUTHOR_CODE = "Author";
	public static final MessageKeyConstant FACET_WORDS_IN_AUTHOR = new MessageKeyConstant(FACET_WORDS_IN_AUTHOR_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Author");
	public static final String FACET_WORDS_IN_KEYWORD_CODE = "Keyword";
	public static final MessageKeyConstant FACET_WORDS_IN_KEYWORD = new MessageKeyConstant(FACET_WORDS_IN_KEYWORD_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Keyword");	
	public static final String FACET_TAGS_CODE = FacetId.TAGS.getMessageCode();
	public static final MessageKeyConstant FACET_TAGS = new MessageKeyConstant(FACET_TAGS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.TAGS.getDefaultName());
	public static final String FACET_SUBJECTTAGS_CODE = FacetId.SUBJECTTAGS.getMessageCode();
	public static final MessageKeyConstant FACET_SUBJECTTAGS = new MessageKeyConstant(FACET_SUBJECTTAGS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.SUBJECTTAGS.getDefaultName());
	public static final String FACET_COMMUNITYTAGS_CODE = FacetId.COMMUNITYTAGS.getMessageCode();
	public static final MessageKeyConstant FACET_COMMUNITYTAGS = new MessageKeyConstant(FACET_COMMUNITYTAGS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.COMMUNITYTAGS.getDefaultName());
	public static final String FACET_FULLTEXT_CODE = FacetId.FULLTEXT.getMessageCode();
	public static final MessageKeyConstant FACET_FULLTEXT = new MessageKeyConstant(FACET_FULLTEXT_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.FULLTEXT.getDefaultName());
	public static final String FACET_INSTITUTIONS_CODE = FacetId.INSTITUTIONS.getMessageCode();
	public static final MessageKeyConstant FACET_INSTITUTIONS = new MessageKeyConstant(FACET_INSTITUTIONS_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.INSTITUTIONS.getDefaultName());
	/**
	 * FacetId.NONE also gets a key, so any text that FacetId supplies for it can be customized
	 * like a real facet.
	 */
	public static final String FACET_NONE_CODE = FacetId.NONE.getMessageCode();
	public static final MessageKeyConstant FACET_NONE = new MessageKeyConstant(FACET_NONE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.NONE.getDefaultName());
	public static final String FACET_PHRASE_CODE = FacetId.PHRASE.getMessageCode();
	public static final MessageKeyConstant FACET_PHRASE = new MessageKeyConstant(FACET_PHRASE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.PHRASE.getDefaultName());
	/**
	 * The articles facet code is a fixed literal with no FacetId counterpart, unlike the facet
	 * keys around it.
	 */
	public static final String FACET_ARTICLES_CODE = "facetarticles";
	public static final MessageKeyConstant FACET_ARTICLES = new MessageKeyConstant(FACET_ARTICLES_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Articles");
	public static final String FACET_ALERT_FLAG_DATE_CODE = FacetId.ALERTFLAGDATE.getMessageCode();
	public static final MessageKeyConstant FACET_ALERT_FLAG_DATE = new MessageKeyConstant(FACET_ALERT_FLAG_DATE_CODE, CategoryConstant.FACETS, Customizable.C_YES, FacetId.ALERTFLAGDATE.getDefaultName());
	
	// Ebsco facet values
	public static final String EDS_FACET_SUBJECTEDS_CODE = "edsfacetsubjecteds";
	/**
	 * The default "Subject" duplicates FACET_WORDS_IN_SUBJECT. Only the code, edsfacetsubjecteds,
	 * tells the two apart.
	 */
	public static final MessageKeyConstant EDS_FACET_SUBJECTEDS = new MessageKeyConstant(EDS_FACET_SUBJECTEDS_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Subject");
	public static final String EDS_FACET_PUBLISHER_CODE = "edsfacetpublisher";
	public static final MessageKeyConstant EDS_FACET_PUBLISHER = new MessageKeyConstant(EDS_FACET_PUBLISHER_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Publisher");
	public static final String EDS_FACET_JOURNAL_CODE = "edsfacetjournal";
	public static final MessageKeyConstant EDS_FACET_JOURNAL = new MessageKeyConstant(EDS_FACET_JOURNAL_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Journal");
	public static final String EDS_FACET_SOURCETYPE_CODE = "edsfacetsourcetype";
	public static final MessageKeyConstant EDS_FACET_SOURCETYPE = new MessageKeyConstant(EDS_FACET_SOURCETYPE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Source Type");
	public static final String EDS_FACET_CONTENTPROVIDER_CODE = "edsfacetcontentprovider";
	public static final MessageKeyConstant EDS_FACET_CONTENTPROVIDER = new MessageKeyConstant(EDS_FACET_CONTENTPROVIDER_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Content Provider");
	public static final String EDS_FACET_LANGUAGE_CODE = "edsfacetlanguage";
	public static final MessageKeyConstant EDS_FACET_LANGUAGE = new MessageKeyConstant(EDS_FACET_LANGUAGE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Language");
	public static final String EDS_FACET_SUBJECTGEOGRAPHIC_CODE = "edsfacetsubjectgeographic";
	public static final MessageKeyConstant EDS_FACET_SUBJECTGEOGRAPHIC = new MessageKeyConstant(EDS_FACET_SUBJECTGEOGRAPHIC_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Subject Geographic");
	public static final String EDS_FACET_AVAILABILITY_CODE = "edsfacetavailability";
	public static final MessageKeyConstant EDS_FACET_AVAILABILITY = new MessageKeyConstant(EDS_FACET_AVAILABILITY_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Availability");

	// Meta facet values
	public static final String META_FACET_CATEGORYTYPE_CODE = "metafacetcategorytype";
	public static final MessageKeyConstant META_FACET_CATEGORYTYPE = new MessageKeyConstant(META_FACET_CATEGORYTYPE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Result type");
	/**
	 * The EDS limit type label is filed under FACETS along with the other meta facet values.
	 */
	public static final String META_FACET_EDS_LIMIT_TYPE_CODE = "metafacetedslimittype";
	public static final MessageKeyConstant META_FACET_EDS_LIMIT_TYPE = new MessageKeyConstant(META_FACET_EDS_LIMIT_TYPE_CODE, CategoryConstant.FACETS, Customizable.C_YES, "EDS Limits");
	/**
	 * The code reads "categorycodeeds" while the field name reads CATEGORYVALUE. Use the string as
	 * it stands when looking up the key.
	 */
	public static final String META_FACET_CATEGORYVALUE_EDS_CODE = "metafacetcategorycodeeds";
	public static final MessageKeyConstant META_FACET_CATEGORYVALUE_EDS = new MessageKeyConstant(META_FACET_CATEGORYVALUE_EDS_CODE, CategoryConstant.FACETS, Customizable.C_YES, "EBSCO EDS");
	public static final String EDS_EBOOK_MEDIA_TYPE_LABEL_CODE = "edsEbookMediaTypeLabel";
	/**
	 * This key sits among the meta facet entries but is filed under CategoryConstant.BROWSE, not
	 * FACETS. Moving it to another category changes where it is grouped, not its code.
	 */
	public static final MessageKeyConstant EDS_EBOOK_MEDIA_TYPE_LABEL = new MessageKeyConstant(EDS_EBOOK_MEDIA_TYPE_LABEL_CODE, CategoryConstant.BROWSE, Customizable.C_YES, "EDS eBook");
	public static final String META_FACET_CATEGORYVALUE_CATALOG_CODE = "metafacetcategorycodecatalog";
	public static final MessageKeyConstant META_FACET_CATEGORYVALUE_CATALOG = new MessageKeyConstant(META_FACET_CATEGORYVALUE_CATALOG_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Library Catalog");
	
	/**
	 * The apply button is filed under FACETS rather than GENERAL, so it is grouped with the facet
	 * labels.
	 */
	public static final String APPLY_BUTTON_CODE = "apply_button";
	public static final MessageKeyConstant APPLY_BUTTON = new MessageKeyConstant(APPLY_BUTTON_CODE, CategoryConstant.FACETS, Customizable.C_YES, "Apply");
	
	// Content category labels
	public static final String CONTENT_CATEGORY_CATALOG_CODE = "contentCategoryCatalog";
	public static final MessageKeyConstant CONTENT_CATEGORY_CATALOG = new MessageKeyConstant(CONTENT_CATEGORY_CATALOG_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Catalog");
	public static final String CONTENT_CATEGORY_HARVESTED_CODE = "contentCategoryHarvested";
	/**
	 * The label "Images" does not match the HARVESTED code name. Look the entry up by its code,
	 * never by its displayed text.
	 */
	public static final MessageKeyConstant CONTENT_CATEGORY_HARVESTED = new MessageKeyConstant(CONTENT_CATEGORY_HARVESTED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Images");
	public static final String CONTENT_CATEGORY_FEDERATED_CODE = "contentCategoryFederated";
	/**
	 * This default reads "Articles", the same as FACET_ARTICLES, but the code and category differ.
	 * The two keys are separate and customizing one leaves the other unchanged.
	 */
	public static final MessageKeyConstant CONTENT_CATEGORY_FEDERATED = new MessageKeyConstant(CONTENT_CATEGORY_FEDERATED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Articles");
	public static final String CONTENT_CATEGORY_INTERFILED_CODE = "contentCategoryInterfiled";
	/**
	 * This key is for the interfiled category, shown by default as "CatalogPlus".
	 */
	public static final MessageKeyConstant CONTENT_CATEGORY_INTERFILED = new MessageKeyConstant(CONTENT_CATEGORY_INTERFILED_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "CatalogPlus");
	public static final String CONTENT_CATEGORY_EDS_CODE = "contentCategoryEDS";
	public static final MessageKeyConstant CONTENT_CATEGORY_EDS = new MessageKeyConstant(CONTENT_CATEGORY_EDS_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "EDS");	
	
	/**
	 * This entry uses the GENERAL category and allows customization, like the other miscellaneous
	 * labels.
	 */
	public static final String PATRONNUMBER_CODE = "patronNumber";
	public static final MessageKeyConstant PATRONNUMBER = new MessageKeyConstant(PATRONNUMBER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Patron Number");
	
	public static final String REQUESTSUCCESSMESSAGE_CODE = "requestSuccessMessage";
	/**
	 * The default text carries the literal token $title. Customized or translated text should keep
	 * that token spelled exactly as it is here, or the title will not appear where this text is
	 * used.
	 */
	public static final MessageKeyConstant REQUESTSUCCESSMESSAGE = new MessageKeyConstant(REQUESTSUCCESSMESSAGE_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Your request for $title was successful.");
	
	// Misc
	public static final String NUMBER_CODE = "number";
	/**
	 * These short general labels use plain lowercase codes. Any other key with the same code would
	 * collide with them.
	 */
	public static final MessageKeyConstant NUMBER = new MessageKeyConstant(NUMBER_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Number");
	public static final String BACK_CODE = "back";
	public static final MessageKeyConstant BACK = new MessageKeyConstant(BACK_CODE, CategoryConstant.GENERAL, Customizable.C_YES, "Back");
	public static final String FORWARD_CODE = "forward";
	public static final MessageKeyConstant FORWARD = new MessageKeyConstant(FORWARD_CODE,CategoryConstant.GENERAL, Customizable.C_YES, "Forward");
}
