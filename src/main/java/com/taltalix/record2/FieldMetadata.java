/*
 * Describes one record field by a one-character tag plus an optional three-character MARC tag and
 * two MARC indicators, with no setters once built. The static factories reject a MARC tag whose
 * length is not three by returning null, and turn a null MARC tag into non-MARC metadata with
 * blank indicators, while Builder stores whatever it is given. equals and hashCode compare
 * indicators only when a MARC tag is present.
 */
package com.taltalix.record2;

import java.util.Locale;

public class FieldMetadata {
    
    FieldMetadata() {
    }
    
    private char tag;
    private String marcTag;

    private char marcIndicator1;
    private char marcIndicator2;
    
    private FieldMetadata(char tag, String marcTag, char indicator1, char indicator2) {
        this.tag = tag;
        this.marcTag = marcTag;
        this.marcIndicator1 = indicator1;
        this.marcIndicator2 = indicator2;
    }
    
    public static class Builder {
        public Builder withTag(char tag) {
            this.tag = tag;
            return this;
        }
        private char tag;
        
        public Builder andMarcTag(String marcTag) {
            this.marcTag = marcTag;
            return this;
        }
        private String marcTag;

        public Builder andMarcIndicator1(char indicator1) {
            this.ind1 = indicator1;
            return this;
        }
        private char ind1;
        
        public Builder andMarcIndicator2(char indicator2) {
            this.ind2 = indicator2;
            return this;
        }
        private char ind2;
        
        /**
         * No length check happens here, so a MARC tag such as "24" or "1000" is kept as given.
         */
        public FieldMetadata build() {
            return new FieldMetadata(tag, marcTag, ind1, ind2);
        }
    }
    
    public static FieldMetadata create(char tag) {
        return new FieldMetadata(tag, null, ' ', ' ');
    }
    
    /**
     * A MARC tag number of zero or less means no MARC tag. A positive one becomes its decimal
     * string zero-padded to three digits, so 245 gives "245" and 10 gives "010", but 1000 gives
     * "1000", which makes createMarc return null.
     */
    public static FieldMetadata create(RecordFieldId fieldId) {
        char tag = fieldId.getTag();
        int marcTag = fieldId.getMarcTag();
        if (marcTag > 0) {
            // Locale.ROOT keeps the digits ASCII whatever the default locale, so the length check
            // in createMarc sees exactly the padded number.
            return createMarc(tag, String.format(Locale.ROOT, "%03d", marcTag));
        } else {
            return create(tag);
        }
    }

    /**
     * Both indicators are blanks. "245" is kept, while a tag of any other length, such as "24",
     * makes this return null, so callers must check the result.
     */
    public static FieldMetadata createMarc(char tag, String marcTag) {
        if (marcTag == null) {
            return new FieldMetadata(tag, null, ' ', ' ');
        }
        
        marcTag = normalizeMarcTag(marcTag);
        if (marcTag == null) {
            return null;
        }
        
        return new FieldMetadata(tag, marcTag, ' ', ' ');
    }

    public static FieldMetadata createAny(char tag, String marcTag) {
        if (marcTag == null) {
            return new FieldMetadata(tag, null, ' ', ' ');
        }
        
        return createMarc(tag, marcTag);
    }

    /**
     * When marcTag is null the given indicators are dropped and blanks are used instead.
     */
    public static FieldMetadata createMarc(char tag, String marcTag, char marcInd1, char marcInd2) {
        if (marcTag == null) {
            return new FieldMetadata(tag, null, ' ', ' ');
        }

        marcTag = normalizeMarcTag(marcTag);
        if (marcTag == null) {
            return null;
        }

        return new FieldMetadata(tag, marcTag, marcInd1, marcInd2);
    }

    private static String normalizeMarcTag(String marcTag) {
        // length == 3?
        if ((marcTag != null) && (marcTag.length() != 3)) {
            return null;
        }
        
        return marcTag;
    }
    
    public char getTag() {
        return tag;
    }

    public String getMarcTag() {
        return marcTag;
    }

    public char getMarcIndicator1() {
        return marcIndicator1;
    }

    public char getMarcIndicator2() {
        return marcIndicator2;
    }

    /**
     * Without MARC tags on either side, equal tags are enough even if the indicators differ, as
     * they can when made with Builder.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FieldMetadata) {
            FieldMetadata other = (FieldMetadata)obj;
            if (other.getTag() != getTag()) {
                return false;
            }
            if (other.getMarcTag() != null) {
                return other.getMarcTag().equals(this.getMarcTag())
                    &&
                    (other.getMarcIndicator1() == this.getMarcIndicator1())
                    &&
                    (other.getMarcIndicator2() == this.getMarcIndicator2());
            }
            // indicators are only compared for MARC fields
            return this.getMarcTag() == null;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Equal objects share tag and MARC tag, so they always hash alike. For tag 'a' (97) and
        // MARC tag "245", whose String hash is 49715, the code is 97 + 37 * 49715 = 1839552.
        int code = getTag();
        if (getMarcTag() != null) {
            code += (37 * getMarcTag().hashCode());
        }
        return code;
    }
    
}
