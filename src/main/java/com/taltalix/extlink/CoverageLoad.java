/*
 * Identifies a coverage load by source, type and login strings; Builder collects the three values
 * and build() snapshots them into an immutable Impl with value equality, the key every LoadManager
 * method takes.
 */
package com.taltalix.extlink;

import com.google.common.base.Strings;

public interface CoverageLoad {

    /**
     * Straightforward implementation of the {@link CoverageLoad} interface,
     * intended for use by {@link CoverageLoad.Builder}.
     */
    static class Impl implements CoverageLoad {

        private final String source;

        private final String type;

        private final String login;

        /**
         * Null builder values become empty strings, so equals and hashCode never meet a null
         * field; a load built with only withSource("x") prints CoverageLoad[x, , ].
         */
        private Impl(Builder builder) {
            source = Strings.nullToEmpty(builder.source);
            type = Strings.nullToEmpty(builder.type);
            login = Strings.nullToEmpty(builder.login);
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public String getLogin() {
            return login;
        }

        @Override
        public int hashCode() {
            // Weighted sum of the field hashes; for example source "a" (hash 97) with empty type
            // and login gives 97 + 0 + 0 = 97.
            return source.hashCode() + 5 * type.hashCode() + 23 * login.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            // Compares through the interface getters, so an Impl can equal any CoverageLoad with
            // the same three strings; a null getter result from another class just gives false.
            if (obj instanceof CoverageLoad) {
                CoverageLoad that = (CoverageLoad) obj;
                return source.equals(that.getSource()) && type.equals(that.getType()) && login.equals(that.getLogin());
            }
            return false;
        }

        @Override
        public String toString() {
            return String.format("CoverageLoad[%s, %s, %s]", source, type, login);
        }
    }

    /**
     * Builds immutable {@link CoverageLoad} objects.
     */
    static class Builder {

        private String source;

        private String type;

        private String login;

        public Builder withSource(String source) {
            this.source = source;
            return this;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withLogin(String login) {
            this.login = login;
            return this;
        }

        /**
         * Each call makes a new Impl from the builder's current values, so the builder can be
         * reused and later with calls leave loads already built unchanged.
         */
        public CoverageLoad build() {
            return new Impl(this);
        }
    }

    public String getSource();

    public String getType();

    public String getLogin();

}
