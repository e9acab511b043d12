package com.taltalix.suite.apps.encore;
import com.taltalix.suite.category.CategoryConstant;
import com.taltalix.suite.message.AbstractMessageKeyConstant;
import com.taltalix.suite.message.Customizable;

/**
 * Each constant pairs a lookup key with a category, a customizable flag and the default English
 * text. Every entry here passes Customizable.C_YES. The matching _CODE strings let callers refer
 * to a key without going through the instance.
 */
public class MessageKeyConstant extends AbstractMessageKeyConstant {
  /**
   * This is the only entry whose key is written inline rather than held in a _CODE constant, so no
   * other code can refer to the string "requesting" through this class.
   */
  public static final MessageKeyConstant REQUESTING = new MessageKeyConstant(
      "requesting", CategoryConstant.REQUESTING, Customizable.C_YES,
      "Requesting...");

  public static final String BOOKCART_BRIEF_TEXT_CODE = "bookCartBriefText";
  /**
   * The BOOKCART brief and full text labels are a pair. Each is customizable on its own key.
   */
  public static final MessageKeyConstant BOOKCART_BRIEF_TEXT = new MessageKeyConstant(
      BOOKCART_BRIEF_TEXT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
      "Brief Text");

  public static final String BOOKCART_FULL_TEXT_CODE = "bookCartFullText";
  public static final MessageKeyConstant BOOKCART_FULL_TEXT = new MessageKeyConstant(
      BOOKCART_FULL_TEXT_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
      "Full Text");

  public static final String ARTICLES_BLOCK_HEADER_CODE = "articlesBlockHeader";

  public static final MessageKeyConstant ARTICLES_BLOCK_HEADER = new MessageKeyConstant(
      ARTICLES_BLOCK_HEADER_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "Top results for articles:");
  public static final String ARTICLES_TOOLTIP_HEADER_CODE = "articlesTooltipHeader";

  public static final MessageKeyConstant ARTICLES_TOOLTIP_HEADER = new MessageKeyConstant(
      ARTICLES_TOOLTIP_HEADER_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "Article Info:");
  public static final String ARTICLES_MEDIA_TYPE_LABEL_CODE = "articlesMediaTypeLabel";

  public static final MessageKeyConstant ARTICLES_MEDIA_TYPE_LABEL = new MessageKeyConstant(
      ARTICLES_MEDIA_TYPE_LABEL_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "Article");
  public static final String ARTICLES_BLOCK_VIEW_OVER_TEXT_CODE = "articlesBlockViewOverText";

  /**
   * The trailing space separates this prefix from whatever text is placed after it. Customized
   * text should keep a separator.
   */
  public static final MessageKeyConstant ARTICLES_BLOCK_VIEW_OVER_TEXT = new MessageKeyConstant(
      ARTICLES_BLOCK_VIEW_OVER_TEXT_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "View over ");
  public static final String ARTICLES_BLOCK_VIEW_MORE_TEXT_CODE = "articlesBlockViewMoreText";

  public static final MessageKeyConstant ARTICLES_BLOCK_VIEW_MORE_TEXT = new MessageKeyConstant(
      ARTICLES_BLOCK_VIEW_MORE_TEXT_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "View more");
  public static final String ARTICLES_BLOCK_LINK_TEXT_CODE = "articlesBlockLinkText";

  /**
   * The number 500 is part of the fixed default text, not a placeholder. It does not change with
   * the actual result count.
   */
  public static final MessageKeyConstant ARTICLES_BLOCK_LINK_TEXT = new MessageKeyConstant(
      ARTICLES_BLOCK_LINK_TEXT_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "View over 500 more articles");
  public static final String ARTICLES_NOT_FOUND_CODE = "articlesNotFound";
  public static final MessageKeyConstant ARTICLES_NOT_FOUND = new MessageKeyConstant(
      ARTICLES_NOT_FOUND_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "No articles matched your search");
  /**
   * As with the other "label: " entries, the trailing space keeps the label apart from the value
   * that follows.
   */
  public static final String DATABASE_LABEL_CODE = "databaseLabel";
  public static final MessageKeyConstant DATABASE_LABEL = new MessageKeyConstant(
      DATABASE_LABEL_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "Database: ");
  public static final String CONTENT_PROVIDER_LABEL_CODE = "contentProviderLabel";
  public static final MessageKeyConstant CONTENT_PROVIDER_LABEL = new MessageKeyConstant(
      CONTENT_PROVIDER_LABEL_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "Content provider: ");
  public static final String ARTICLES_PORTFOLIO_SECTION_HEADER_LABEL_CODE = "articlesPortfolioSectionHeaderLabel";
  public static final MessageKeyConstant ARTICLES_PORTFOLIO_SECTION_HEADER_LABEL = new MessageKeyConstant(
      ARTICLES_PORTFOLIO_SECTION_HEADER_LABEL_CODE, CategoryConstant.BROWSE,
      Customizable.C_YES, "Databases: ");
  public static final String CHANGE_ARTICLES_ACCOUNT_CODE = "changeArticlesAccount";
  public static final MessageKeyConstant CHANGE_ARTICLES_ACCOUNT = new MessageKeyConstant(
      CHANGE_ARTICLES_ACCOUNT_CODE, CategoryConstant.BROWSE, Customizable.C_YES,
      "change");

  public static final String COMMUNITY_COMMENT_ANONYMOUS_CODE = "communityCommentAnonymous";
  public static final MessageKeyConstant COMMUNITY_COMMENT_ANONYMOUS = new MessageKeyConstant(
      COMMUNITY_COMMENT_ANONYMOUS_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "Anonymous");

  public static final String UNAPPROVED_COMMENT_CODE = "unapprovedComment";
  public static final MessageKeyConstant UNAPPROVED_COMMENT = new MessageKeyConstant(
      UNAPPROVED_COMMENT_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES,
      "This comment has not yet been approved");
  /**
   * "wrote:" and "says:" are two alternative verbs under separate keys in the same COMMUNITY
   * category.
   */
  public static final String COMMUNITY_COMMENT_WROTE_CODE = "communityCommentWrote";
  public static final MessageKeyConstant COMMUNITY_COMMENT_WROTE = new MessageKeyConstant(
      COMMUNITY_COMMENT_WROTE_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "wrote:");
  public static final String COMMUNITY_COMMENT_SAYS_CODE = "communityCommentSays";
  public static final MessageKeyConstant COMMUNITY_COMMENT_SAYS = new MessageKeyConstant(
      COMMUNITY_COMMENT_SAYS_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "says:");
  public static final String MYCOMMENTS_CODE = "myComments";
  public static final MessageKeyConstant MYCOMMENTS = new MessageKeyConstant(
      MYCOMMENTS_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES,
      "My Comments");
  public static final String COMMUNITY_ADD_COMMENT_CODE = "communityAddComment";
  public static final MessageKeyConstant COMMUNITY_ADD_COMMENT = new MessageKeyConstant(
      COMMUNITY_ADD_COMMENT_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "Add a Comment");
  public static final String COMMUNITY_COMMENTS_HEADER_CODE = "communityCommentsHeader";
  public static final MessageKeyConstant COMMUNITY_COMMENTS_HEADER = new MessageKeyConstant(
      COMMUNITY_COMMENTS_HEADER_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "Community Comments");
  public static final String COMMUNITY_DISCUSSION_HEADER_CODE = "communityDiscussionHeader";
  public static final MessageKeyConstant COMMUNITY_DISCUSSION_HEADER = new MessageKeyConstant(
      COMMUNITY_DISCUSSION_HEADER_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "Community Discussion");
  /**
   * The plural and singular forms are separate keys with no count logic in this class. Choosing
   * between them by the number of comments is left to the caller.
   */
  public static final String COMMUNITY_COMMENTS_COUNT_PLURAL_LABEL_CODE = "communityCommentsCountPluralLabel";
  public static final MessageKeyConstant COMMUNITY_COMMENTS_COUNT_PLURAL_LABEL = new MessageKeyConstant(
      COMMUNITY_COMMENTS_COUNT_PLURAL_LABEL_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "discussion comments");
  /**
   * This is the singular counterpart of COMMUNITY_COMMENTS_COUNT_PLURAL_LABEL. The two must be
   * customized together to stay consistent.
   */
  public static final String COMMUNITY_COMMENTS_COUNT_SINGLE_LABEL_CODE = "communityCommentsCountSingleLabel";
  public static final MessageKeyConstant COMMUNITY_COMMENTS_COUNT_SINGLE_LABEL = new MessageKeyConstant(
      COMMUNITY_COMMENTS_COUNT_SINGLE_LABEL_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "discussion comment");
  public static final String LOG_IN_TO_COMMENT_CODE = "logInToComment";
  public static final MessageKeyConstant LOG_IN_TO_COMMENT = new MessageKeyConstant(
      LOG_IN_TO_COMMENT_CODE, CategoryConstant.COMMUNITY, Customizable.C_YES,
      "Log in to comment");
  public static final String COMMUNITY_COMMENTS_ON_DATE_CODE = "communityCommentsOnDate";
  /**
   * "On " is a prefix, so the trailing space matters once text is placed after it.
   */
  public static final MessageKeyConstant COMMUNITY_COMMENTS_ON_DATE = new MessageKeyConstant(
      COMMUNITY_COMMENTS_ON_DATE_CODE, CategoryConstant.COMMUNITY,
      Customizable.C_YES, "On ");
  public static final String LIBRARY_LINKS_HEADER_CODE = "libraryLinksHeader";
  public static final MessageKeyConstant LIBRARY_LINKS_HEADER = new MessageKeyConstant(
      LIBRARY_LINKS_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Library Links");
  public static final String SEARCH_TOOLS_HEADER_CODE = "searchToolsHeader";
  public static final MessageKeyConstant SEARCH_TOOLS_HEADER = new MessageKeyConstant(
      SEARCH_TOOLS_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Search Tools");
  public static final String LANGUAGE_SETTINGS_HEADER_CODE = "languageSettingsHeader";
  public static final MessageKeyConstant LANGUAGE_SETTINGS_HEADER = new MessageKeyConstant(
      LANGUAGE_SETTINGS_HEADER_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Language Settings");
  public static final String ENCORE_HOME_LINK_CODE = "encoreHomeLink";
  public static final MessageKeyConstant ENCORE_HOME_LINK = new MessageKeyConstant(
      ENCORE_HOME_LINK_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Encore Home");
  /**
   * The three MEEBO entries share the GENERAL category. Only the key strings tie them together.
   */
  public static final String MEEBO_HEADER_CODE = "meeboHeader";
  public static final MessageKeyConstant MEEBO_HEADER = new MessageKeyConstant(
      MEEBO_HEADER_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Ask your librarian");
  public static final String MEEBO_LAUNCH_CHAT_WINDOW_CODE = "meeboLaunchChatWindow";
  public static final MessageKeyConstant MEEBO_LAUNCH_CHAT_WINDOW = new MessageKeyConstant(
      MEEBO_LAUNCH_CHAT_WINDOW_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Launch Chat Window");
  public static final String MEEBO_CHAT_WINDOW_TITLE_CODE = "meeboChatWindowTitle";
  public static final MessageKeyConstant MEEBO_CHAT_WINDOW_TITLE = new MessageKeyConstant(
      MEEBO_CHAT_WINDOW_TITLE_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Encore Online Help");
  /**
   * The key is the string "googleBookSearchHeader", not the field name. Renaming the field leaves
   * the key unchanged, but editing the string changes which entry is looked up.
   */
  public static final String GOOGLE_BOOK_SEARCH_PROMPT_CODE = "googleBookSearchHeader";
  public static final MessageKeyConstant GOOGLE_BOOK_SEARCH_PROMPT = new MessageKeyConstant(
      GOOGLE_BOOK_SEARCH_PROMPT_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Search in this book:");

  /**
   * {0} marks a positional argument supplied when the text is formatted, here the name of the
   * field. Customized or translated text must keep the placeholder, or the value is dropped from
   * the message.
   */
  public static final String INVALID_NULL_INPUT_CODE = "invalidNullInput";
  public static final MessageKeyConstant INVALID_NULL_INPUT = new MessageKeyConstant(
      INVALID_NULL_INPUT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "You must enter a value for {0}.");

  /**
   * {0} is the minimum number of characters. For example, an argument of 3 gives "You must enter
   * at least 3 characters."
   */
  public static final String INVALID_INPUT_LENGTH_CODE = "invalidInputLength";
  public static final MessageKeyConstant INVALID_INPUT_LENGTH = new MessageKeyConstant(
      INVALID_INPUT_LENGTH_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "You must enter at least {0} characters.");

  /**
   * {0} is the maximum number of characters, filled the same way as in the other validation
   * messages.
   */
  public static final String INPUT_TOO_LONG_CODE = "inputTooLong";
  public static final MessageKeyConstant INPUT_TOO_LONG = new MessageKeyConstant(
      INPUT_TOO_LONG_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "You cannot enter more than {0} characters'");

  public static final String INVALID_EMAIL_FORMAT_CODE = "invalidEmailFormat";
  public static final MessageKeyConstant INVALID_EMAIL_FORMAT = new MessageKeyConstant(
      INVALID_EMAIL_FORMAT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Invalid email format.  Format is user@hostname.'");

  /**
   * This header and the three entries after it share the BIBRECORD category. PROMOTE_RELEVANCE and
   * RESTORE_RELEVANCE are the two opposing action labels.
   */
  public static final String PROMOTE_RELEVANCE_HEADER_CODE = "promoteRelevanceHeader";
  public static final MessageKeyConstant PROMOTE_RELEVANCE_HEADER = new MessageKeyConstant(
      PROMOTE_RELEVANCE_HEADER_CODE, CategoryConstant.BIBRECORD,
      Customizable.C_YES, "Relevance:");

  public static final String PROMOTE_RELEVANCE_CODE = "promoteRelevance";
  public static final MessageKeyConstant PROMOTE_RELEVANCE = new MessageKeyConstant(
      PROMOTE_RELEVANCE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES,
      "Promote relevance");

  public static final String RESTORE_RELEVANCE_CODE = "restoreRelevance";
  public static final MessageKeyConstant RESTORE_RELEVANCE = new MessageKeyConstant(
      RESTORE_RELEVANCE_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES,
      "Restore relevance");

  public static final String RELEVANCE_PROMOTED_CODE = "relevancePromoted";
  public static final MessageKeyConstant RELEVANCE_PROMOTED = new MessageKeyConstant(
      RELEVANCE_PROMOTED_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES,
      "Relevance promoted");

  public static final String LIMITTO_CODE = "limitTo";
  public static final MessageKeyConstant LIMITTO = new MessageKeyConstant(
      LIMITTO_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
      "Limit to:");

  /**
   * The default "Full Text" matches BOOKCART_FULL_TEXT, but the key differs. Each can therefore be
   * customized independently.
   */
  public static final String ENCORE_RPRO_HTML_LINK_CONTENT_CODE = "encore_rpro_html_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_HTML_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_HTML_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "Full Text");

  public static final String HTML_FORMAT_ALT_TEXT_CODE = "html_format_alt_text";
  public static final MessageKeyConstant HTML_FORMAT_ALT_TEXT = new MessageKeyConstant(
      HTML_FORMAT_ALT_TEXT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "HTML");

  public static final String ENCORE_RPRO_OPENURL_LINK_CONTENT_CODE = "encore_rpro_openurl_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_OPENURL_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_OPENURL_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "WebBridge");

  public static final String ENCORE_RPRO_PDF_LINK_CONTENT_CODE = "encore_rpro_pdf_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_PDF_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_PDF_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "PDF");

  public static final String ENCORE_RPRO_EBOOK_LINK_CONTENT_CODE = "encore_rpro_ebook_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_EBOOK_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_EBOOK_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "eBook");

  public static final String ENCORE_RPRO_ARTICLE_REACH_LINK_CONTENT_CODE = "encore_rpro_article_reach_link_content";
  public static final MessageKeyConstant ENCORE_RPRO_ARTICLE_REACH_LINK_CONTENT = new MessageKeyConstant(
      ENCORE_RPRO_ARTICLE_REACH_LINK_CONTENT_CODE, CategoryConstant.RESEARCHPRO,
      Customizable.C_YES, "ArticleReach");

  public static final String ENCORE_RPRO_SEARCH_ARTICLE_REACH_ALT_TEXT_CODE = "encore_rpro_search_article_reach_alt_text";
  public static final MessageKeyConstant ENCORE_RPRO_SEARCH_ARTICLE_REACH_ALT_TEXT = new MessageKeyConstant(
      ENCORE_RPRO_SEARCH_ARTICLE_REACH_ALT_TEXT_CODE,
      CategoryConstant.RESEARCHPRO, Customizable.C_YES, "Search Article");

  /**
   * This entry is filed under GENERAL, although the entries around it use RESEARCHPRO. The
   * category passed here decides where it is grouped.
   */
  public static final String ARTICLE_GET_THIS_CODE = "articleGetThis";
  public static final MessageKeyConstant ARTICLE_GET_THIS = new MessageKeyConstant(
      ARTICLE_GET_THIS_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Get this");

  /**
   * This sender name belongs to the BOOKCART category, not EMAIL. It is grouped with
   * BOOKCART_EMAIL_DEFAULT_SUBJECT under that category.
   */
  public static final String EMAIL_SENDER_NAME_CODE = "emailSenderName";
  public static final MessageKeyConstant EMAIL_SENDER_NAME = new MessageKeyConstant(
      EMAIL_SENDER_NAME_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
      "Encore");

  public static final String BOOKCART_EMAIL_DEFAULT_SUBJECT_CODE = "bookcartEmailDefaultSubject";
  public static final MessageKeyConstant BOOKCART_EMAIL_DEFAULT_SUBJECT = new MessageKeyConstant(
      BOOKCART_EMAIL_DEFAULT_SUBJECT_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES, "Encore book cart");

  /**
   * The leading "+" and "-" are part of the default text, not formatting added elsewhere. A
   * customized value that drops them loses the marker.
   */
  public static final String SEEMORE_CODE = "seeMore";
  public static final MessageKeyConstant SEEMORE = new MessageKeyConstant(
      SEEMORE_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
      "+See more");
  public static final String SEELESS_CODE = "seeLess";
  public static final MessageKeyConstant SEELESS = new MessageKeyConstant(
      SEELESS_CODE, CategoryConstant.RESEARCHPRO, Customizable.C_YES,
      "-See less");

  public static final String NOVELIST_HEADER_CODE = "noveListHeader";
  public static final MessageKeyConstant NOVELIST_HEADER = new MessageKeyConstant(
      NOVELIST_HEADER_CODE, CategoryConstant.BIBRECORD, Customizable.C_YES,
      "You Might Also Like");

  /**
   * Pick up and Mail are the two delivery choices under REQUESTING, each with its own key.
   */
  public static final String REQUEST_PICKUP_CODE = "requestPickup";
  public static final MessageKeyConstant REQUEST_PICKUP = new MessageKeyConstant(
      REQUEST_PICKUP_CODE, CategoryConstant.REQUESTING, Customizable.C_YES,
      "Pick up");
  public static final String REQUEST_MAIL_TO_CODE = "requestMailTo";
  public static final MessageKeyConstant REQUEST_MAIL_TO = new MessageKeyConstant(
      REQUEST_MAIL_TO_CODE, CategoryConstant.REQUESTING, Customizable.C_YES,
      "Mail");
  /**
   * The default text embeds a <br /> tag. Rendered as HTML it breaks the line; escaped, the tag
   * shows literally. Customized text must keep valid markup if it is rendered as HTML.
   */
  public static final String DATA_SERVICE_ERROR_CODE = "dataServiceError";
  public static final MessageKeyConstant DATA_SERVICE_ERROR = new MessageKeyConstant(
      DATA_SERVICE_ERROR_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES,
      "Sorry, this service is not available at the present time.<br />Please try again later or contact your librarian");
  /**
   * The text is split across two literals joined with +. The second literal begins with the <br />
   * tag, so the line break falls right after "present time."
   */
  public static final String SERVICE_ERROR_CODE = "serviceError";
  public static final MessageKeyConstant SERVICE_ERROR = new MessageKeyConstant(
      SERVICE_ERROR_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES,
      "Sorry, there was an error processing your request at the present time."
          + "<br />Please try again later or contact your librarian");
  /**
   * Unlike the two error messages above, this one uses no markup. The sentences are joined by the
   * trailing space at the end of the first literal.
   */
  public static final String APPLICATION_ERROR_CODE = "applicationError";
  public static final MessageKeyConstant APPLICATION_ERROR = new MessageKeyConstant(
      APPLICATION_ERROR_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES,
      "Sorry, Encore is not available at the present time. "
          + "Please try again later or contact your librarian.");
  public static final String COURSE_RESERVE_INFO_CODE = "courseReserveInfo";
  public static final MessageKeyConstant COURSE_RESERVE_INFO = new MessageKeyConstant(
      COURSE_RESERVE_INFO_CODE, CategoryConstant.GENERAL,
      Customizable.C_YES, "Course Reserve Information");
  public static final String PREVIOUS_RESULT_CODE = "previousResult";
  public static final MessageKeyConstant PREVIOUS_RESULT = new MessageKeyConstant(
      PREVIOUS_RESULT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Previous result");
  public static final String NEXT_RESULT_CODE = "nextResult";
  public static final MessageKeyConstant NEXT_RESULT = new MessageKeyConstant(
      NEXT_RESULT_CODE, CategoryConstant.GENERAL, Customizable.C_YES,
      "Next result");
  /**
   * $title is a named token, a different placeholder style from the {0} used by the validation
   * messages. It must survive customization unchanged so that the title can be substituted.
   */
  public static final String USE_SINGLE_REQUEST_LINK_CODE = "useSingleRequestLink";
  public static final MessageKeyConstant USE_SINGLE_REQUEST_LINK = new MessageKeyConstant(
      USE_SINGLE_REQUEST_LINK_CODE, CategoryConstant.REQUESTING,
      Customizable.C_YES,
      "$title - use single request link to request this title.");
  /**
   * $title is a named token, as in USE_SINGLE_REQUEST_LINK. The rest of the sentence follows it
   * after " - ".
   */
  public static final String IS_NOT_REQUESTABLE_CODE = "isNotRequestable";
  public static final MessageKeyConstant IS_NOT_REQUESTABLE = new MessageKeyConstant(
      IS_NOT_REQUESTABLE_CODE, CategoryConstant.REQUESTING,
      Customizable.C_YES, "$title - is not requestable.");
  public static final String EMAIL_CODE = "email";
  public static final MessageKeyConstant EMAIL = new MessageKeyConstant(
      EMAIL_CODE, CategoryConstant.EMAIL, Customizable.C_YES, "Email");
  public static final String REMOVE_ENTRY_FROM_CART_CODE = "removeEntryFromCart";
  public static final MessageKeyConstant REMOVE_ENTRY_FROM_CART = new MessageKeyConstant(
      REMOVE_ENTRY_FROM_CART_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES, "Do you want to remove this entry from your cart?");
  public static final String NO_ENTRIES_ARE_CHECKED_CODE = "noEntriesAreChecked";
  /**
   * The default text begins with a space, so it sits after any preceding text. Customized text
   * without it will butt against that text.
   */
  public static final MessageKeyConstant NO_ENTRIES_ARE_CHECKED = new MessageKeyConstant(
      NO_ENTRIES_ARE_CHECKED_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES, " None of the entries in your cart are checked.");

  /**
   * This has the same leading space as NO_ENTRIES_ARE_CHECKED. The two messages differ only in
   * "checked" versus "exportable".
   */
  public static final String NO_ENTRIES_ARE_EXPORTABLE_CODE = "noEntriesAreExportable";
  public static final MessageKeyConstant NO_ENTRIES_ARE_EXPORTABLE = new MessageKeyConstant(
      NO_ENTRIES_ARE_EXPORTABLE_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES,
      " None of the checked entries in your cart are exportable.");
  /**
   * $count is a named token for the number of entries. For example, a count of 4 would read
   * "remove these 4 entries", apart from the extra spaces in the default text.
   */
  public static final String REMOVE_ENTRIES_FROM_CART_CODE = "removeEntriesFromCart";
  public static final MessageKeyConstant REMOVE_ENTRIES_FROM_CART = new MessageKeyConstant(
      REMOVE_ENTRIES_FROM_CART_CODE, CategoryConstant.BOOKCART,
      Customizable.C_YES,
      "Do you want to remove these  $count  entries from your cart?");
  public static final String SAVE_TO_MYLIST_CODE = "saveToMyList";
  public static final MessageKeyConstant SAVE_TO_MYLIST = new MessageKeyConstant(
      SAVE_TO_MYLIST_CODE, CategoryConstant.BOOKCART, Customizable.C_YES,
      "Save to My List");
  public static final String NO_ENTRIES_ARE_LISTABLE_CODE = "noEntriesAreListable";

}
