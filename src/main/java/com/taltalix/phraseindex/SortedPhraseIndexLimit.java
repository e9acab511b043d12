/*
 * Describes one search limit: a rule, a fixed-field number, a field tag, an operator, two targets
 * and an and flag. Impl's constructor is private, so outside this interface an Impl comes only
 * from Builder.build(). PhraseLimitFactory turns these limits into PhraseLimit objects.
 */
package com.taltalix.phraseindex;

public interface SortedPhraseIndexLimit {
    public Boolean getAnd();
    public String getOperator();
    public String getFldTag();
    public String getFixNum();
    public String getRule();
    public String getTarget1();
    public String getTarget2();
    
    public static class Impl implements SortedPhraseIndexLimit {
        private final Boolean and;
        private final String operator;
        private final String fldTag;
        private final String fixNum;
        private final String rule;
        private final String target1;
        private final String target2;
        
        /**
         * The primitive and is boxed into the Boolean field, so getAnd never returns null for an
         * Impl.
         */
        private Impl(
            boolean and,
            String operator,
            String fldTag,
            String fixNum,
            String rule,
            String target1,
            String target2
        ) {
            this.and = and;
            this.operator = operator;
            this.fldTag = fldTag;
            this.fixNum = fixNum;
            this.rule = rule;
            this.target1 = target1;
            this.target2 = target2;
        }
        
        public Boolean getAnd() {
            return and;
        }
        
        public String getOperator() {
            return operator;
        }
    
        public String getFldTag() {
            return fldTag;
        }

        public String getFixNum() {
            return fixNum;
        }
        
        public String getRule() {
            return rule;
        }
        
        public String getTarget1() {
            return target1;
        }
        
        public String getTarget2() {
            return target2;
        }
    }
    
    public static class Builder {
        /**
         * Defaults to true. usingAnd takes a primitive, so this never becomes null.
         */
        private Boolean and = true;
        private String operator;
        private String fldTag;
        private String fixNum;
        private String rule;
        private String target1;
        private String target2;
        
        public Builder usingAnd(boolean use) {
            this.and = use;
            return this;
        }
        
        public Builder forFieldTag(String tag) {
            this.fldTag = tag;
            return this;
        }
        
        public Builder forFixfld(String num) {
            this.fixNum = num;
            return this;
        }
        
        public Builder withOperator(String operator) {
            this.operator = operator;
            return this;
        }
        
        /**
         * Sets a single value by clearing target2, which build() then turns into an empty string.
         */
        public Builder forValue(String value) {
            return forRange(value, null);
        }
        
        public Builder forRange(String start, String end) {
            this.target1 = start;
            this.target2 = end;
            return this;
        }
        
        public Builder usingRule(String rule) {
            this.rule = rule;
            return this;
        }
        
        /**
         * Each string is mapped from null to "" and trimmed, so Impl never holds null strings. For
         * example, an unset rule becomes "", which the factory sends to its fixNum or field-tag
         * branch. forFixfld(" 0 ") gives "0", which that branch skips.
         */
        public SortedPhraseIndexLimit build() {
            return
                new Impl(
                    and,
                    nullToEmpty(this.operator).trim(),
                    nullToEmpty(this.fldTag).trim(),
                    nullToEmpty(this.fixNum).trim(),
                    nullToEmpty(this.rule).trim(),
                    nullToEmpty(this.target1).trim(),
                    nullToEmpty(this.target2).trim()
                );
        }
    
        /**
         * Returns "" for null and the argument itself otherwise.
         */
        public static String nullToEmpty(String s) {
        	return s != null ? s : "";
        }
    }
}
