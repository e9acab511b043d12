/*
 * Static helpers for holding MARC tags, which mostly come in groups of three. Tags 853–855 resolve
 * to card link definitions and 863–865 to box definitions, with 953–955 and 963–965 alongside
 * them, and 950 stands alone for the card. The helpers validate tags, collapse a tag to the first
 * tag of its group, and list a group. They also map card types and parent tags through flat
 * key-value arrays and pick the definition enum for a tag.
 */
package com.taltalix.record2.holding;

import java.util.regex.Pattern;

public class HoldingInfoUtil {
    /**
     * Must match the whole string: 950, or any of 853–855, 863–865, 953–955 and 963–965.
     */
    private static Pattern VALID_MARC_TAGS = Pattern.compile("(950)|([8-9][5-6][3-5])");
    /**
     * Holds flat pairs read two at a time: the even index is the key and the next index is its
     * value.
     */
    private static String[] cardTypeMap = {
            "b", "853",
            "s", "854",
            "i", "855",
    };
    private static int[] hierarchy = {
            853, 863,
            854, 864,
            855, 865,
    };

    public static boolean isValidMarcTag(String marcTag) {
        return VALID_MARC_TAGS.matcher(marcTag).matches();
    }

    public static String cardTypeToMarcTag(char cardType) {
        return findValue(cardTypeMap, String.valueOf(cardType));
    }

    /**
     * Looks up on the value side, so "854" gives 's'. Tags outside the table throw.
     */
    public static char marcTagToCardType(String marc) {
        for (int i = 0; i < cardTypeMap.length ; i+=2) {
            if (cardTypeMap[i + 1].equals(marc)) {
                return cardTypeMap[i].charAt(0);
            }
        }
        throw new IllegalArgumentException();
    }

    private static String findValue(String[] array, String key) {
        for (int i = 0; i < array.length ; i+=2) {
            if (key.equals(array[i])) {
                return array[i+1];
            }
        }
        throw new IllegalArgumentException();
    }

    private static int findIntValue(int[] array, int key) {
        for (int i = 0; i < array.length ; i+=2) {
            if (key == array[i]) {
                return array[i + 1];
            }
        }
        throw new IllegalArgumentException();
    }

    public static int[] getSiblingMarcTags(int marcTag) {
        marcTag = toLeftMostBranch(marcTag);

        // For example, 864 collapses to 863 and yields {863, 864, 865}, while 950 forms a group of
        // one.
        if (marcTag == 950) {
            return new int[]{950};
        } else {
            return new int[] {marcTag, marcTag+1, marcTag+2};
        }
    }

    /**
     * Returns the child marc tag of the given parent marc tag.
     *
     * @param parentMarcTag one of 853, 854 or 855
     * @return the matching child marc tag
     * @throws IllegalArgumentException if the tag has no child
     */
    public static int getChildMarcTag(int parentMarcTag) {
        return findIntValue(hierarchy, parentMarcTag);
    }

    public static boolean isStandardMarcTag(int marcTag) {
        return marcTag < 900;
    }

    /**
     * For example, 853 becomes 953, and tags of 900 or above throw.
     */
    public static int getProprietaryMarcTag(int standardMarcTag) {
        if (!isStandardMarcTag(standardMarcTag)) {
            throw new IllegalArgumentException();
        }
        return standardMarcTag + 100;
    }

    public static Class<? extends HoldingInfoDef> findInfoDef(int marcTag) {
        // For example, 954 collapses to 953, and its last two digits, 53, select
        // HoldingCardlinkDef.
        marcTag = toLeftMostBranch(marcTag) % 100;
        if (50 == marcTag) {
            return HoldingCardDef.class;
        } else if (53 == marcTag) {
            return HoldingCardlinkDef.class;
        } else if (63 == marcTag) {
            return HoldingBoxDef.class;
        }
        throw new IllegalArgumentException(String.valueOf(marcTag));
    }

    /**
     * Returns the leftmost marcTag of the group the given marcTag belongs to.
     * Examples:
     *
     * toLeftMostBranch(950) -> 950
     * toLeftMostBranch(954) -> 953
     * toLeftMostBranch(865) -> 863
     *
     * @param marcTag the marc tag
     * @return the leftmost marc tag of its group
     */
    public static int toLeftMostBranch(int marcTag) {
        // Keeps the hundreds and rounds the last two digits into a bucket: above 60 becomes 63, 51
        // to 60 becomes 53, and 50 or less becomes 50. For example, 858 gives 853 and 899 gives
        // 863.
        int groupTens = marcTag / 100 * 100;
        int remainder = marcTag % 100;
        if (remainder > 60) {
            remainder = 63;
        } else if (remainder > 50) {
            remainder = 53;
        } else {
            remainder = 50;
        }
        return groupTens + remainder;
    }

}
