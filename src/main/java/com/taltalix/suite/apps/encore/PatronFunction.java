/*
 * Lists patron account functions. Each one pairs a code string, a display description, an optional
 * default order and a MessageKeyConstant, and wraps the first three in a BehaviorEnumStub. Each
 * constant's constructor registers itself by code in the nested Registry, which byCode reads, so
 * lookup works once the enum class is initialized. A repeated code makes registration throw during
 * that initialization. main prints one getStub() reference line for each constant.
 */
package com.taltalix.suite.apps.encore;

import com.taltalix.suite2.BehaviorEnumStub;

import java.util.HashMap;
import java.util.Map;

public enum PatronFunction
{
    MODIFY_PERSONAL_INFO  ("modifyPersonalInfo",    "Modify Personal Info",       0,      MessageKeyConstant.PATRON_MOD_INFO),
    NEW_PIN               ("newPin",                "New PIN",                    1,      MessageKeyConstant.PATRON_NEW_PIN),
    HOLDS                 ("holds",                 "Holds",                      2,      MessageKeyConstant.PATRON_HOLDS),
    READING_HISTORY       ("readingHistory",        "Reading History",            3,      MessageKeyConstant.PATRON_READING_HISTORY),
    PREFERRED_SEARCHES    ("preferredSearches",     "Preferred Searches",         4,      MessageKeyConstant.PREFERRED_SEARCHES),
    REVIEWS               ("reviews",               "Reviews",                    5,      MessageKeyConstant.PATRON_REVIEWS),
    MY_LISTS              ("myLists",               "Lists",                      6,      MessageKeyConstant.PATRON_MY_LIST),
    CHECKOUTS             ("checkouts",             "Checkouts",                  7,      MessageKeyConstant.PATRON_CHECKOUTS),
    FINES                 ("fines",                 "Fines",                      8,      MessageKeyConstant.PATRON_FINES),
    /**
     * From here on defaultOrder is null, while the first nine constants carry orders 0 through 8.
     */
    ILL                   ("ill",                   "ILL",                        null,   MessageKeyConstant.PATRON_ILL),
    MESSAGES              ("messages",              "Messages",                   null,   MessageKeyConstant.PATRON_MESSAGES),
    PROGRAMS              ("programs",              "Programs",                   null,   MessageKeyConstant.PATRON_PROGRAMS),
    BOOKINGS              ("bookings",              "Bookings",                   null,   MessageKeyConstant.PATRON_BOOKINGS),
    ART_REACH_REQUESTS    ("artReachRequests",      "ArticleReach Requests",      null,   MessageKeyConstant.PATRON_ARTICLES_REACH_REQUESTS),
    RSS                   ("rss",                   "RSS Feed",                   null,   MessageKeyConstant.PATRON_RSS_FEED),
    PROGRAM_CAL          ("programCal",            "Library Events",             null,   MessageKeyConstant.LIBRARYEVENTS),
    EBOOKS                ("ebooks",                "Ebooks",                     null,   MessageKeyConstant.PATRON_EBOOKS),
    RESEARCH_PRO           ("researchPro",           "My Research Pro",            null,   MessageKeyConstant.PATRON_MY_RESEARCHPRO);

    private final MessageKeyConstant messageKey;

    private final String code;
    private final String description;
    /**
     * Integer rather than int, so that constants without a default position can hold null.
     */
    private final Integer defaultOrder;
    private final BehaviorEnumStub stub;

    PatronFunction(String code, String description, Integer defaultOrder, MessageKeyConstant msgKey) {
        this.code = code;
        this.description = description;
        this.defaultOrder = defaultOrder;

        this.messageKey = msgKey;

        this.stub = new BehaviorEnumStub(code, description, defaultOrder);

        // An enum constructor cannot read the enum's own non-constant static fields, so the map
        // lives in the nested Registry class. That class is initialized on its first access here,
        // during the first constant's construction.
        Registry.instance.register(code, this);
    }

    /**
     * @return the message key associated with this {@link PatronFunction}.
     **/
    public MessageKeyConstant getMessageKey() {
        return messageKey;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDefaultOrder() {
        return defaultOrder;
    }

    public BehaviorEnumStub getStub() {
        return stub;
    }

    /**
     * Matching uses String.equals, so it is case-sensitive. For example, byCode("holds") gives
     * HOLDS, and a code that no constant registered gives null.
     */
    public static PatronFunction byCode(String code) {
        return Registry.instance.get(code);
    }

    /** Prints a getStub() reference line for each constant. */
    @SuppressWarnings({ "UnusedParameters", "UnusedDeclaration" })
    public static void main(String[] args) {
        // values() follows declaration order, so each line reads like a tab and spaces, then
        // PatronFunction.HOLDS.getStub(), in the order listed above.
        for (PatronFunction f : PatronFunction.values()) {
            System.out.println("\t         " + PatronFunction.class.getSimpleName() + "." + f.name() + ".getStub(),");
        }
    }

    private static class Registry {
        private static final String EXISTS_FMT = "Can't register %sa %s with the code %s already exists: %s";

        static final Registry instance = new Registry();

        private final Map<String, PatronFunction> map = new HashMap<String, PatronFunction>();

        /**
         * This runs inside enum initialization, so the IllegalArgumentException surfaces as an
         * ExceptionInInitializerError on the first use of PatronFunction. The message is formatted
         * from the new constant's name, the enum name, the code and the constant that already
         * holds it.
         */
        void register(String code, PatronFunction func) {
            PatronFunction existing = get(code);
            if (existing != null) {
                String msg = String.format(
                        EXISTS_FMT,
                        func.name(),
                        PatronFunction.class.getSimpleName(),
                        code,
                        existing.name());

                throw new IllegalArgumentException(msg);
            }

            // This is reached only for a code not yet present, so each code maps to exactly one
            // constant.
            map.put(code, func);
        }

        PatronFunction get(String code) {
            return map.get(code);
        }
    }
}
