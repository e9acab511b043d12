/*
 * Turns a flat map of profile fields into a PatronName, using a private in-memory class. The
 * factory copies the five name parts into it. Each part has surrounding whitespace stripped, and
 * null becomes empty. The class builds a display name from those parts. It has no id and no patron
 * record key. Its MARC tag and indicators stay null and its display order stays 0 unless they are
 * set afterwards.
 */
package com.taltalix.recordprofile;

import com.taltalix.record2.PatronName;
import com.taltalix.record2.RecordKey;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Patron helpers for record profile results.
 */
public class PatronProfileUtil {

    /**
     * The constructor is private because the class holds only static helpers.
     */
    private PatronProfileUtil() {
    }

    /**
     * The patron name held in a field map made by ProfileUtil.fieldsToMap: the parts "prefix",
     * "firstname", "middlename", "lastname" and "suffix". Missing parts are empty.
     */
    public static PatronName patronNameForFields(Map<String, String> fields) {
        ProfilePatronName name = new ProfilePatronName();
        // A null map gives a name with every part empty instead of an exception.
        if (fields != null) {
            name.setPrefix(fields.get("prefix"));
            name.setFirstName(fields.get("firstname"));
            name.setMiddleName(fields.get("middlename"));
            name.setLastName(fields.get("lastname"));
            name.setSuffix(fields.get("suffix"));
        }
        return name;
    }

    /**
     * A name read from profile fields; it belongs to no stored patron record.
     */
    private static class ProfilePatronName implements PatronName {
        private String marcTag;
        private Character marcIndicator1;
        private Character marcIndicator2;
        private int displayOrder;
        /**
         * Every part starts as "" and every setter goes through stripToEmpty, so no part is ever
         * null. getFullName relies on this when it calls length() without null checks.
         */
        private String prefix = "";
        private String firstName = "";
        private String middleName = "";
        private String lastName = "";
        private String suffix = "";

        public Long getId() { return null; }

        public String getMarcTag() { return marcTag; }
        public void setMarcTag(String marc_tag) { marcTag = marc_tag; }

        public Character getMarcIndicator1() { return marcIndicator1; }
        public void setMarcIndicator1(Character ind) { marcIndicator1 = ind; }

        public Character getMarcIndicator2() { return marcIndicator2; }
        public void setMarcIndicator2(Character ind) { marcIndicator2 = ind; }

        public int getDisplayOrder() { return displayOrder; }
        public void setDisplayOrder(int display_order) { displayOrder = display_order; }

        public String getPrefix() { return prefix; }
        /**
         * stripToEmpty turns null into "" and trims whitespace, so "  Ann " is stored as "Ann".
         * The same holds for the other four setters.
         */
        public void setPrefix(String value) { prefix = StringUtils.stripToEmpty(value); }

        public String getFirstName() { return firstName; }
        public void setFirstName(String value) { firstName = StringUtils.stripToEmpty(value); }

        public String getMiddleName() { return middleName; }
        public void setMiddleName(String value) { middleName = StringUtils.stripToEmpty(value); }

        public String getLastName() { return lastName; }
        public void setLastName(String value) { lastName = StringUtils.stripToEmpty(value); }

        public String getSuffix() { return suffix; }
        public void setSuffix(String value) { suffix = StringUtils.stripToEmpty(value); }

        /**
         * "prefix last, first middle suffix", leaving out empty parts.
         */
        public String getFullName() {
            // Prefix "Dr", last "Smith", first "Ann", an empty middle and suffix "Jr" build "Dr "
            // + "Smith" + ", " + "Ann " + "Jr", which gives "Dr Smith, Ann Jr".
            StringBuilder sb = new StringBuilder();
            if (prefix.length() > 0)
                sb.append(prefix).append(' ');
            sb.append(lastName);
            // The comma part is added only when a first, middle or suffix part exists. A name with
            // only the last name "Smith" therefore gives "Smith" with no trailing comma.
            if (firstName.length() > 0 || middleName.length() > 0 || suffix.length() > 0) {
                // With no last name the comma is skipped: first name "Ann" alone builds "Ann ",
                // which the trim turns into "Ann".
                if (lastName.length() > 0)
                    sb.append(", ");
                if (firstName.length() > 0)
                    sb.append(firstName).append(' ');
                if (middleName.length() > 0)
                    sb.append(middleName).append(' ');
                sb.append(suffix);
            }
            // The trim removes the space left after the last name part when the suffix is empty.
            // It also removes the space after a prefix that stands alone, as in "Dr ".
            return sb.toString().trim();
        }

        public RecordKey getPatronRecordKey() { return null; }
    }
}
