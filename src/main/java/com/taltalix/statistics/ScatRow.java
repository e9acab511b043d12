/*
 * Formats a range of letter-and-number codes, such as "A12-B30", together with its description
 * text, built through a nested Builder. The float bounds are printed without a trailing ".0", and
 * zero bounds are mostly dropped. Unset letters count as empty.
 */
package com.taltalix.statistics;

import com.google.common.base.Strings;

public class ScatRow {

    private final String startLetters;
    private final float startNumbers;
    private final String endLetters;
    private final float endNumbers;
    private final String description;

    private ScatRow(Builder builder) {
        this.startLetters = builder.startLetters;
        this.startNumbers = builder.startNumbers;
        this.endLetters = builder.endLetters;
        this.endNumbers = builder.endNumbers;
        this.description = builder.description;
    }

    /**
     * Trims whole-number floats, so 12.0 becomes "12" while 1.5 stays "1.5". A zero start prints
     * "0" only when there are no start letters. For example, start "A", 0 and end "B", 30 give
     * "A-B30", while start null, 0 and end "B", 30 give "0-B30".
     */
    public String range() {
        String sF1 = String.valueOf(startNumbers);
        if (sF1.equals("0.0")) {
            sF1 = Strings.isNullOrEmpty(startLetters) ? "0" : "";
        } else if (sF1.endsWith(".0")) {
            sF1 = sF1.substring(0, sF1.lastIndexOf(".0"));
        }
        // Unlike the start bound, a zero end always prints nothing, so end letters "C" with 0 give
        // a range ending "-C".
        String sF2 = String.valueOf(endNumbers);
        if (sF2.equals("0.0")) {
            sF2 = "";
        } else if (sF2.endsWith(".0")) {
            sF2 = sF2.substring(0, sF2.lastIndexOf(".0"));
        }

        return Strings.nullToEmpty(startLetters) + sF1 + "-" + Strings.nullToEmpty(endLetters) + sF2;
    }

    public String description() {
        return description;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String startLetters;
        private float startNumbers;
        private String endLetters;
        private float endNumbers;
        private String description;

        public Builder withStartLetters(String startLetters) {
            this.startLetters = startLetters;
            return this;
        }

        public Builder withStartNumbers(float startNumbers) {
            this.startNumbers = startNumbers;
            return this;
        }

        public Builder withEndLetters(String endLetters) {
            this.endLetters = endLetters;
            return this;
        }

        public Builder withEndNumbers(float endNumbers) {
            this.endNumbers = endNumbers;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public ScatRow build() {
            return new ScatRow(this);
        }
    }
}
