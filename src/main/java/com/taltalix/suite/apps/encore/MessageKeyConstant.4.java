package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Declares this app's message keys. Each one is built from four values in a fixed order: the code,
 * a CategoryConstant, a Customizable flag and the default English text. No two keys in this class
 * share a code, and the code, not the field name, is what identifies a key.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {

    /**
     * The only key here whose code is passed as an inline literal with no matching _CODE constant.
     * SEARCHBUTTON has the same default text "Search" under a different code and category.
     */
    public static final MessageKeyConstant SEARCH = new MessageKeyConstant("search",
            CategoryConstant.GENERAL, Customizable.C_YES, "Search");

    /**
     * Most keys come as a pair: a String code and the MessageKeyConstant built from it. The code
     * is a static final String set from a literal, so it is a compile-time constant. It can serve
     * as a switch label or an annotation value, and Java copies its value into every class that
     * uses it. After changing a code, recompile those classes as well, or they keep the old value.
     */
    public static final String ARTICLE_LOGIN_TO_SEE_CONTENT_CODE = "articleLoginToSeeContent";
    public static final MessageKeyConstant ARTICLE_LOGIN_TO_SEE_CONTENT = new MessageKeyConstant(
            ARTICLE_LOGIN_TO_SEE_CONTENT_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
            "Please log in and redo the search to see this information");

    public static final String ARTICLE_SUBJECTS_HEADER_CODE = "articleSubjectsHeader";
    public static final MessageKeyConstant ARTICLE_SUBJECTS_HEADER = new MessageKeyConstant(
            ARTICLE_SUBJECTS_HEADER_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES, "Subject terms:");

    public static final String ERMAVAILABLE_CODE = "ermAvailable";
    public static final MessageKeyConstant ERMAVAILABLE = new MessageKeyConstant(ERMAVAILABLE_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "Show available");

    public static final String HOLDINGSAVAILABLE_CODE = "holdingsAvailable";
    /**
     * This key and the next two are the only ones in this class marked Customizable.C_NO, and all
     * three sit in the BIBRECORD category. Changing the flag does not change the code.
     */
    public static final MessageKeyConstant HOLDINGSAVAILABLE = new MessageKeyConstant(HOLDINGSAVAILABLE_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_NO, "Holdings Available");

    public static final String CHECKINEXTERNALLINK_CODE = "checkinExternalLinkLabel";
    /**
     * Shares the default text "Available Online" with SHOWERMHOLDINGOVERLAYTITLE. It has its own
     * code and category and a different Customizable flag, so changing one default does not touch
     * the other.
     */
    public static final MessageKeyConstant CHECKINEXTERNALLINK = new MessageKeyConstant(CHECKINEXTERNALLINK_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_NO, "Available Online");

    public static final String HOLDINGSHEADERRECORDPAGE_CODE = "holdingsHeaderRecordPage";
    public static final MessageKeyConstant HOLDINGSHEADERRECORDPAGE = new MessageKeyConstant(HOLDINGSHEADERRECORDPAGE_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_NO, "Library Holdings");

    public static final String SNIPPETS_RESULTS_HEADER_CODE = "snippetsResultsHeader";
    /**
     * The default text carries the tokens $start, $end, $total and $phrase. Customized or
     * translated versions must keep each token spelled exactly so. Renaming one here has to be
     * matched wherever the tokens are replaced with values.
     */
    public static final MessageKeyConstant SNIPPETS_RESULTS_HEADER = new MessageKeyConstant(SNIPPETS_RESULTS_HEADER_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "Results $start-$end of $total for $phrase");

    public static final String SNIPPETS_SORTED_BY_CODE = "snippetsSortedBy";
    public static final MessageKeyConstant SNIPPETS_SORTED_BY = new MessageKeyConstant(SNIPPETS_SORTED_BY_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "Sorted by:");

    public static final String SNIPPETS_SORT_BY_PAGE_NUMBER_CODE = "snippetsSortByPageNumber";
    public static final MessageKeyConstant SNIPPETS_SORT_BY_PAGE_NUMBER = new MessageKeyConstant(SNIPPETS_SORT_BY_PAGE_NUMBER_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "page number");

    public static final String SNIPPETS_SORT_BY_RELEVANCE_CODE = "snippetsSortByRelevance";
    public static final MessageKeyConstant SNIPPETS_SORT_BY_RELEVANCE = new MessageKeyConstant(SNIPPETS_SORT_BY_RELEVANCE_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "relevance");

    public static final String SNIPPETS_SECTION_HEADER_CODE = "snippetsSectionHeader";
    public static final MessageKeyConstant SNIPPETS_SECTION_HEADER = new MessageKeyConstant(SNIPPETS_SECTION_HEADER_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "Digitised Content");

    public static final String SHOW_MORE_SNIPPETS_CODE = "showMoreSnippets";
    public static final MessageKeyConstant SHOW_MORE_SNIPPETS = new MessageKeyConstant(SHOW_MORE_SNIPPETS_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "See more");

    public static final String SNIPPETS_PAGE_LABEL_CODE = "snippetsPageLabel";
    public static final MessageKeyConstant SNIPPETS_PAGE_LABEL= new MessageKeyConstant(SNIPPETS_PAGE_LABEL_CODE,
            CategoryConstant.BIBRECORD, Customizable.C_YES, "Page");

    public static final String JOURNALLIST_CODE = "journalList";
    public static final MessageKeyConstant JOURNALLIST = new MessageKeyConstant(JOURNALLIST_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "See detailed holdings and more information.");

    public static final String LICENSE_CODE = "license";
    public static final MessageKeyConstant LICENSE = new MessageKeyConstant(LICENSE_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "License");

    public static final String MOREDETAILS_CODE = "moreDetails";
    public static final MessageKeyConstant MOREDETAILS = new MessageKeyConstant(MOREDETAILS_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "More Details");

    public static final String RESOURCETEXT_CODE = "resourceText";
    public static final MessageKeyConstant RESOURCETEXT = new MessageKeyConstant(RESOURCETEXT_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "Go to this resource");

    public static final String SHOWERMHOLDINGOVERLAYTITLE_CODE = "showERMHoldingOverlayTitle";
    /**
     * Same default text as CHECKINEXTERNALLINK, kept apart from it by code, category and
     * Customizable flag.
     */
    public static final MessageKeyConstant SHOWERMHOLDINGOVERLAYTITLE = new MessageKeyConstant(SHOWERMHOLDINGOVERLAYTITLE_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "Available Online");

    public static final String ERMHEADERRECORDPAGE_CODE = "ermHeaderRecordPage";
    public static final MessageKeyConstant ERMHEADERRECORDPAGE = new MessageKeyConstant(ERMHEADERRECORDPAGE_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "Available");

    public static final String ERM_MORE_INFO_CODE = "ermMoreInfo";
    public static final MessageKeyConstant ERM_MORE_INFO = new MessageKeyConstant(ERM_MORE_INFO_CODE,
            CategoryConstant.RESOURCERECORD, Customizable.C_YES, "more info");

    /**
     * The codes from here through REQUESTCLOSEDSTACKSOVERLAYTITLE start with a capital letter,
     * unlike the camel-case codes elsewhere. Keep the exact case when referring to them.
     */
    public static final String FEDSEARCHACCESSDENIED_CODE = "FedSearchAccessDenied";
    public static final MessageKeyConstant FEDSEARCHACCESSDENIED = new MessageKeyConstant(FEDSEARCHACCESSDENIED_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Sorry, you are not authorized to view this content.");

    public static final String FEDSEARCHACCESSDENIEDTITLE_CODE = "FedSearchAccessDeniedTitle";
    public static final MessageKeyConstant FEDSEARCHACCESSDENIEDTITLE = new MessageKeyConstant(FEDSEARCHACCESSDENIEDTITLE_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Access denied");

    public static final String REQUESTASRSOVERLAYTITLE_CODE = "RequestASRSOverlayTitle";
    public static final MessageKeyConstant REQUESTASRSOVERLAYTITLE = new MessageKeyConstant(REQUESTASRSOVERLAYTITLE_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Requesting from ARS");

    public static final String REQUESTOVERLAYTITLE_CODE = "RequestOverlayTitle";
    public static final MessageKeyConstant REQUESTOVERLAYTITLE = new MessageKeyConstant(REQUESTOVERLAYTITLE_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Requesting a Hold");

    public static final String REQUESTCLOSEDSTACKSOVERLAYTITLE_CODE = "RequestClosedStacksOverlayTitle";
    public static final MessageKeyConstant REQUESTCLOSEDSTACKSOVERLAYTITLE = new MessageKeyConstant(REQUESTCLOSEDSTACKSOVERLAYTITLE_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Requesting from closed stacks");

    public static final String ADVANCEDSEARCHLINK_CODE = "advancedSearchLink";
    public static final MessageKeyConstant ADVANCEDSEARCHLINK = new MessageKeyConstant(ADVANCEDSEARCHLINK_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Advanced Search");

    public static final String ENCOREADVANCEDSEARCHLINK_CODE = "encoreAdvancedSearchLink";
    /**
     * Same default text as ADVANCEDSEARCHLINK under a separate code, so the two can be customized
     * independently.
     */
    public static final MessageKeyConstant ENCOREADVANCEDSEARCHLINK = new MessageKeyConstant(ENCOREADVANCEDSEARCHLINK_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Advanced Search");

    public static final String CLASSIC_CATALOG_LINK_CODE = "classicCatalogLink";
    public static final MessageKeyConstant CLASSIC_CATALOG_LINK = new MessageKeyConstant(CLASSIC_CATALOG_LINK_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Classic Catalog");

    public static final String FACETSLOADING_CODE = "facetsLoading";
    public static final MessageKeyConstant FACETSLOADING = new MessageKeyConstant(FACETSLOADING_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Loading Facets...");

    public static final String YEAR_INPUT_PLACEHOLDER_CODE = "yearInputPlaceholder";
    public static final MessageKeyConstant YEAR_INPUT_PLACEHOLDER = new MessageKeyConstant(YEAR_INPUT_PLACEHOLDER_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "YYYY");

    public static final String YEAR_RANGE_INPUT_ERROR_CODE = "yearRangeInputError";
    public static final MessageKeyConstant YEAR_RANGE_INPUT_ERROR = new MessageKeyConstant(YEAR_RANGE_INPUT_ERROR_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Please enter a valid date range (e.g., 2010-2013).");

    public static final String MOSTRELEVANT_CODE = "mostRelevant";
    public static final MessageKeyConstant MOSTRELEVANT = new MessageKeyConstant(MOSTRELEVANT_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Most Relevant");

    public static final String REFINEBY_CODE = "refineBy";
    public static final MessageKeyConstant REFINEBY = new MessageKeyConstant(REFINEBY_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Refine by:");

    public static final String REFINEDTO_CODE = "refinedTo";
    public static final MessageKeyConstant REFINEDTO = new MessageKeyConstant(REFINEDTO_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Refined to");

    public static final String SEARCHBUTTON_CODE = "searchButton";
    public static final MessageKeyConstant SEARCHBUTTON = new MessageKeyConstant(SEARCHBUTTON_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Search");

    public static final String SEARCHPROMPT_CODE = "searchPrompt";
    public static final MessageKeyConstant SEARCHPROMPT = new MessageKeyConstant(SEARCHPROMPT_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Search:");

    public static final String SERIALSONLYSEARCH_CODE = "serialsOnlySearch";
    public static final MessageKeyConstant SERIALSONLYSEARCH = new MessageKeyConstant(SERIALSONLYSEARCH_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Serials");

    public static final String TRYAGAIN_CODE = "tryAgain";
    /**
     * This default text embeds <br> tags. They show as line breaks only where the message is
     * written out without HTML escaping; elsewhere the tags appear literally. Customized text for
     * this key has to follow the same markup convention.
     */
    public static final MessageKeyConstant TRYAGAIN = new MessageKeyConstant(TRYAGAIN_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "Try<br>- Confirming the spelling of "
                                                       + "your search words<br>-Using other "
                                                       + "words for the subject of your "
                                                       + "searches<br>-Providing more letters "
                                                       + "of the search words if you are using "
                                                       + "wildcards.");

    public static final String ADVANCEDSEARCH_INPUT_MESSAGE_CODE = "advancedSearchInputMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_INPUT_MESSAGE = new MessageKeyConstant(
            ADVANCEDSEARCH_INPUT_MESSAGE_CODE, CategoryConstant.SEARCH, Customizable.C_YES,
            "Use the form below to construct your query");

    /**
     * The code ends in "PromptMessage" while the field ends in PROMPT. Refer to the key through
     * the constant rather than rebuilding the string from the field name.
     */
    public static final String ADVANCEDSEARCH_OPERATOR_SELECTION_PROMPT_CODE = "advancedSearchOperatorSelectionPromptMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_OPERATOR_SELECTION_PROMPT = new MessageKeyConstant(
            ADVANCEDSEARCH_OPERATOR_SELECTION_PROMPT_CODE, CategoryConstant.SEARCH, Customizable.C_YES,
            "Add boolean:");

    public static final String ADVANCEDSEARCH_AND_OPERATOR_CODE = "advancedSearchAndMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_AND_OPERATOR = new MessageKeyConstant(
            ADVANCEDSEARCH_AND_OPERATOR_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "AND");

    public static final String ADVANCEDSEARCH_OR_OPERATOR_CODE = "advancedSearchOrMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_OR_OPERATOR = new MessageKeyConstant(
            ADVANCEDSEARCH_OR_OPERATOR_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "OR");

    public static final String ADVANCEDSEARCH_NOT_OPERATOR_CODE = "advancedSearchNotMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_NOT_OPERATOR = new MessageKeyConstant(
            ADVANCEDSEARCH_NOT_OPERATOR_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "NOT");

    /**
     * This code uses underscores rather than camel case and must be spelled exactly.
     */
    public static final String REMOVE_CONDITION_TEXT_CODE = "remove_condition_text";
    public static final MessageKeyConstant REMOVE_CONDITION_TEXT = new MessageKeyConstant(
            REMOVE_CONDITION_TEXT_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Remove the condition");

    /**
     * Unlike most codes here, this one contains a space and capitals, and it matches its default
     * text word for word. The code and the text are still separate values. Rewording the text must
     * leave the code exactly as spelled.
     */
    public static final String RESET_SEARCH_CODE = "Reset search";
    public static final MessageKeyConstant RESET_SEARCH = new MessageKeyConstant(
            RESET_SEARCH_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Reset search");

    /**
     * Like the reset key, this code holds a space and capitals and must be matched exactly. The
     * same applies to the EDS limits code below.
     */
    public static final String EDS_EXPANDERS_CODE = "EDS Expanders";
    public static final MessageKeyConstant EDS_EXPANDERS = new MessageKeyConstant(EDS_EXPANDERS_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "EDS Expanders");

    public static final String EDS_LIMITS_CODE = "EDS Limits";
    public static final MessageKeyConstant EDS_LIMITS = new MessageKeyConstant(EDS_LIMITS_CODE,
            CategoryConstant.SEARCH, Customizable.C_YES, "EDS Limits");

    public static final String ADVANCEDSEARCH_DATE_TO_CODE = "advancedSearchDateToMessage";
    public static final MessageKeyConstant ADVANCEDSEARCH_DATE_TO = new MessageKeyConstant(
            ADVANCEDSEARCH_DATE_TO_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "to");

    public static final String BASICSEARCH_LINK_CODE = "basicSearchLink";
    public static final MessageKeyConstant BASICSEARCH_LINK = new MessageKeyConstant(
            BASICSEARCH_LINK_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "Basic Search");
            
    public static final String ADVANCEDSEARCH_ANY_CODE = "advancedSearchAny";
    /**
     * The field drops the underscore that its code constant keeps (ADVANCEDSEARCHANY against
     * ADVANCEDSEARCH_ANY_CODE). Both refer to the "advancedSearchAny" key.
     */
    public static final MessageKeyConstant ADVANCEDSEARCHANY = new MessageKeyConstant(
            ADVANCEDSEARCH_ANY_CODE, CategoryConstant.SEARCH, Customizable.C_YES, "ANY");
 
    public static final String ADVANCEDSEARCH_EMPTY_SEARCH_MESSAGE_CODE = "advancedSearchEmptySearch";
    public static final MessageKeyConstant ADVANCEDSEARCH_EMPTY_SEARCH_MESSAGE = new MessageKeyConstant(
            ADVANCEDSEARCH_EMPTY_SEARCH_MESSAGE_CODE, CategoryConstant.SEARCH, Customizable.C_YES,
            "Please enter at least one search term.");
 
    public static final String MOBILE_PORTFOLIOS_BUTTON_TOOLTIP_CODE = "mobilePortfoliosButtonTooltip";
    public static final MessageKeyConstant MOBILE_PORTFOLIOS_BUTTON_TOOLTIP = new MessageKeyConstant(
            MOBILE_PORTFOLIOS_BUTTON_TOOLTIP_CODE, CategoryConstant.SEARCH,
            Customizable.C_YES, "This button selects a source to be searched.");

    public static final String MOBILE_FACETS_BUTTON_TOOLTIP_CODE = "mobileFacetsButtonTooltip";
    public static final MessageKeyConstant MOBILE_FACETS_BUTTON_TOOLTIP = new MessageKeyConstant(
            MOBILE_FACETS_BUTTON_TOOLTIP_CODE, CategoryConstant.SEARCH,
            Customizable.C_YES, "This button filters your search results.");

    public static final String BACK_TO_BASIC_SEARCH_CODE = "backToBasicSearch";
    public static final MessageKeyConstant BACK_TO_BASIC_SEARCH = new MessageKeyConstant(
            BACK_TO_BASIC_SEARCH_CODE, CategoryConstant.SEARCH,
            Customizable.C_YES, "Back to basic search");

    public static final String ADDTAG_CODE = "addTag";
    public static final MessageKeyConstant ADDTAG = new MessageKeyConstant(ADDTAG_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Add a Tag");

    /**
     * Despite its plural name, this key defaults to the singular "Add tag". It is separate from
     * ADDTAG, which defaults to "Add a Tag".
     */
    public static final String ADDTAGS_CODE = "addTags";
    public static final MessageKeyConstant ADDTAGS = new MessageKeyConstant(ADDTAGS_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Add tag");

    public static final String CANNOTTAG_CODE = "cannotTag";
    public static final MessageKeyConstant CANNOTTAG = new MessageKeyConstant(CANNOTTAG_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Sorry, you are not authorized to add tags.");

    public static final String CLOSEWINDOW_CODE = "closeWindow";
    public static final MessageKeyConstant CLOSEWINDOW = new MessageKeyConstant(CLOSEWINDOW_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "close");

    public static final String COMMUNITYTAGSPUNCT_CODE = "communityTagsPunctuated";
    public static final MessageKeyConstant COMMUNITYTAGSPUNCT = new MessageKeyConstant(COMMUNITYTAGSPUNCT_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Community Tags:");

    public static final String COMMUNITY_TAGS_INPUT_HEADER_CODE = "communityTagsInputHeader";
    public static final MessageKeyConstant COMMUNITY_TAGS_INPUT_HEADER = new MessageKeyConstant(
            COMMUNITY_TAGS_INPUT_HEADER_CODE, CategoryConstant.TAGCLOUD, Customizable.C_YES, "Tag");

    public static final String EMAILADDRESSPROMPT_CODE = "emailAddressPrompt";
    public static final MessageKeyConstant EMAILADDRESSPROMPT = new MessageKeyConstant(EMAILADDRESSPROMPT_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Your Email Address:");

    public static final String HIDEREPORTTAGABUSELINK_CODE = "hideReportTagAbuseLink";
    public static final MessageKeyConstant HIDEREPORTTAGABUSELINK = new MessageKeyConstant(HIDEREPORTTAGABUSELINK_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Hide Report Tagging Abuse");

    public static final String MYTAGS_CODE = "myTags";
    public static final MessageKeyConstant MYTAGS = new MessageKeyConstant(MYTAGS_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "My Tags");

    public static final String ALLTAGS_CODE = "allTags";
    public static final MessageKeyConstant ALLTAGS = new MessageKeyConstant(ALLTAGS_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "All Tags");

    public static final String REFINETAG_CODE = "refineTag";
    public static final MessageKeyConstant REFINETAG = new MessageKeyConstant(REFINETAG_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Refine by Tag:");

    public static final String REPORTTAGABUSELINK_CODE = "reportTagAbuseLink";
    public static final MessageKeyConstant REPORTTAGABUSELINK = new MessageKeyConstant(REPORTTAGABUSELINK_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Report Tagging Abuse");

    public static final String SHOWMORETAGS_CODE = "showMoreTags";
    public static final MessageKeyConstant SHOWMORETAGS = new MessageKeyConstant(SHOWMORETAGS_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "[Show more tags]");

    public static final String SUBMIT_CODE = "submit";
    public static final MessageKeyConstant SUBMIT = new MessageKeyConstant(SUBMIT_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Submit");

    public static final String SUBMITBUTTON_CODE = "submitButton";
    /**
     * SUBMIT and SUBMITBUTTON both default to "Submit" under different codes, so customizing one
     * leaves the other unchanged.
     */
    public static final MessageKeyConstant SUBMITBUTTON = new MessageKeyConstant(SUBMITBUTTON_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Submit");

    public static final String TAGNAMESPROMPT_CODE = "tagNamesPrompt";
    public static final MessageKeyConstant TAGNAMESPROMPT = new MessageKeyConstant(TAGNAMESPROMPT_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Offending Tags:");

    public static final String TAGSLOADING_CODE = "tagsLoading";
    public static final MessageKeyConstant TAGSLOADING = new MessageKeyConstant(TAGSLOADING_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Loading Tags...");

    /**
     * The code "topExpandHeader" does not follow either field name, and the field adds HEADER
     * where the code constant has none. Use the constant rather than deriving the code from a
     * name.
     */
    public static final String TOPTAGS_EXPAND_LAUNCH_CODE = "topExpandHeader";
    public static final MessageKeyConstant TOPTAGS_EXPAND_LAUNCH_HEADER = new MessageKeyConstant(TOPTAGS_EXPAND_LAUNCH_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Click to expand search.");

    /**
     * The code "topExpandTagsHeader" is distinct from the one above. Its default text differs from
     * TOPTAGSHEADER's only in the last verb, expand against refine.
     */
    public static final String TOPTAGS_EXPAND_HEADER_CODE = "topExpandTagsHeader";
    public static final MessageKeyConstant TOPTAGS_EXPAND_HEADER = new MessageKeyConstant(TOPTAGS_EXPAND_HEADER_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Top tags for these results. Click tag to expand search.");

    public static final String TOPTAGSHEADER_CODE = "topTagsHeader";
    public static final MessageKeyConstant TOPTAGSHEADER = new MessageKeyConstant(TOPTAGSHEADER_CODE,
            CategoryConstant.TAGCLOUD, Customizable.C_YES, "Top tags for these results. Click tag to refine search.");

    public static final String COMMUNITY_TAGS_COUNT_PLURAL_LABEL_CODE = "communityTagsCountPluralLabel";

}
