package com.taltalix.record2.holding;

/**
 * MARC tag numbers referenced by the holding field defs.
 */
class DefConstants {
    /**
     * Tag numbers as plain ints, compared directly with marcTag() values.
     */
    static final int MARC_950 = 950;
    static final int MARC_853 = 853;
    static final int MARC_855 = 855;
    static final int MARC_953 = 953;
    static final int MARC_955 = 955;
    static final int MARC_863 = 863;
    static final int MARC_865 = 865;
    static final int MARC_963 = 963;
    static final int MARC_965 = 965;
}
