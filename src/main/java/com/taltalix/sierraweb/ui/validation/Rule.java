/*
 * Holds validation settings for a dynamic field: allowed characters, a cancel-type flag and a
 * maximum length. A Rule is filled in through RuleBuilder or by its setters, and it can be
 * serialized.
 */
package com.taltalix.sierraweb.ui.validation;

import java.io.Serializable;

/**
 * Represents rules for validating dynamic fields.
 */
public class Rule implements Serializable {
    private String validChars;
    /**
     * Boxed, so a Rule made with new Rule() reports null from isCancelType until set, while build
     * always stores true or false.
     */
    private Boolean cancelType;
    private Integer maxLength;

    public static RuleBuilder builder() {
        return new RuleBuilder();
    }

    public String getValidChars() {
        return validChars;
    }

    public void setValidChars(String validChars) {
        this.validChars = validChars;
    }

    public Boolean isCancelType() {
        return cancelType;
    }

    public void setCancelType(boolean cancelType) {
        this.cancelType = cancelType;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public static class RuleBuilder {
        private String validChars;
        /**
         * A primitive here, so a builder never given cancelType builds a Rule with false.
         */
        private boolean cancelType;
        private Integer maxLength;

        private RuleBuilder() {
        }

        public RuleBuilder validChars(String chars) {
            this.validChars = chars;
            return this;
        }

        public RuleBuilder cancelType(boolean cancelType) {
            this.cancelType = cancelType;
            return this;
        }

        public RuleBuilder maxLength(Integer maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        /**
         * Unset validChars and maxLength stay null on the built Rule, and each call returns a new
         * Rule, so one builder can produce several.
         */
        public Rule build() {
            Rule rule = new Rule();
            rule.setValidChars(validChars);
            rule.setCancelType(cancelType);
            rule.setMaxLength(maxLength);
            return rule;
        }
    }
}
