/*
 * Read-only view of one coverage record, which belongs to a provider and an input source and
 * carries bibliographic strings such as URL, title, dates, ISBN, ISSN, notes, four user fields and
 * six caption/start/end enumeration triples. The nested Property enum lets code name any of those
 * strings as a value and fetch it generically through eval, and CoverageManager.update takes a
 * collection of such properties alongside a Coverage. Bookkeeping values (id, active flag, update
 * time and provider name) sit outside the enum. Coverage declares no setters; CoverageManager
 * takes whole Coverage objects in insert and update.
 */
package com.taltalix.extlink;

/**
 * Represents the one piece of data from a provider module.
 */
public interface Coverage {

    /**
     * Recommended properties.
     */
    public static enum Property {
        /**
         * Constants follow the order of the string getters below, and each one overrides eval to
         * call exactly one getter, so eval(coverage) equals the matching call; for example
         * URL.eval(c) returns c.getUrl().
         */
        INPUT_SOURCE {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getInputSource();
            }
        },
        URL {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getUrl();
            }
        },
        TITLE {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getTitle();
            }
        },
        DISPLAY_TITLE {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getDisplayTitle();
            }
        },
        START_DATE {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getStartDate();
            }
        },
        END_DATE {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEndDate();
            }
        },
        ISBN {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getIsbn();
            }
        },
        ISSN {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getIssn();
            }
        },
        EISSN {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEissn();
            }
        },
        ALT_LOOKUP {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getAltLookup();
            }
        },
        PUBLIC_NOTE {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getPublicNote();
            }
        },
        EMBARGO {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEmbargo();
            }
        },
        /**
         * USER1 to USER4 read the four free user strings; MatchTokenUserField has user1 to user4
         * slots with the same names.
         */
        USER1 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getUser1();
            }
        },
        USER2 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getUser2();
            }
        },
        USER3 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getUser3();
            }
        },
        USER4 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getUser4();
            }
        },
        /**
         * Enumeration fields come in six numbered triples of caption, start and end, so
         * ENUM_START3 reads getEnumStart3(); there are 34 constants in all, 16 single fields plus
         * 18 in the triples.
         */
        ENUM_CAPTION1 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumCaption1();
            }
        },
        ENUM_START1 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumStart1();
            }
        },
        ENUM_END1 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumEnd1();
            }
        },
        ENUM_CAPTION2 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumCaption2();
            }
        },
        ENUM_START2 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumStart2();
            }
        },
        ENUM_END2 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumEnd2();
            }
        },
        ENUM_CAPTION3 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumCaption3();
            }
        },
        ENUM_START3 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumStart3();
            }
        },
        ENUM_END3 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumEnd3();
            }
        },
        ENUM_CAPTION4 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumCaption4();
            }
        },
        ENUM_START4 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumStart4();
            }
        },
        ENUM_END4 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumEnd4();
            }
        },
        ENUM_CAPTION5 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumCaption5();
            }
        },
        ENUM_START5 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumStart5();
            }
        },
        ENUM_END5 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumEnd5();
            }
        },
        ENUM_CAPTION6 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumCaption6();
            }
        },
        ENUM_START6 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumStart6();
            }
        },
        ENUM_END6 {
            @Override
            public String eval(Coverage coverage) {
                return coverage.getEnumEnd6();
            }
        };

        /**
         * Abstract, so a new constant without its own eval body fails to compile; the result is
         * whatever the getter returns, null included, and a null coverage argument throws
         * NullPointerException.
         */
        public abstract String eval(Coverage coverage);
    }

    /**
     * Boxed Long, matching what CoverageManager.insert returns, while deleteById and markActive
     * take a primitive long; unboxing a null id throws NullPointerException.
     */
    public Long getId();

    /**
     * Not reachable through Property.eval, which covers only string fields.
     */
    public boolean isActive();

    /**
     * Return the update time in milliseconds from the epoch.
     * 
     * @return The time in milliseconds.
     */
    public long getUpdateTimeMillis();

    /**
     * No Property constant reads this; CoverageManager.reportOlderThan takes a provider name and
     * groups its report by input source.
     */
    public String getProviderName();

    /**
     * The input source is the key taken by CoverageManager's countFor, list, listOlderThan,
     * markActiveForProvider, deleteAll and deleteOlderThan.
     */
    public String getInputSource();

    public String getUrl();

    public String getTitle();

    public String getDisplayTitle();

    /**
     * Start and end dates come back as plain strings, not parsed date values, so comparing them is
     * up to the caller.
     */
    public String getStartDate();

    public String getEndDate();

    public String getIsbn();

    public String getIssn();

    public String getEissn();

    public String getAltLookup();

    public String getPublicNote();

    public String getEmbargo();

    public String getUser1();

    public String getUser2();

    public String getUser3();

    public String getUser4();

    public String getEnumCaption1();

    public String getEnumStart1();

    public String getEnumEnd1();

    public String getEnumCaption2();

    public String getEnumStart2();

    public String getEnumEnd2();

    public String getEnumCaption3();

    public String getEnumStart3();

    public String getEnumEnd3();

    public String getEnumCaption4();

    public String getEnumStart4();

    public String getEnumEnd4();

    public String getEnumCaption5();

    public String getEnumStart5();

    public String getEnumEnd5();

    public String getEnumCaption6();

    public String getEnumStart6();

    public String getEnumEnd6();

}
