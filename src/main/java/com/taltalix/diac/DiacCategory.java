/*
 * Describes a character set configuration as a name, a set of boolean options, a collection of
 * DiacEntry objects and a staff flag. Values are gathered in a mutable Builder through chained
 * with methods, and build() turns them into an immutable Impl whose entries are copied into an
 * ImmutableList. Impl compares and hashes all twelve of its fields, and only another Impl can
 * equal it.
 */
package com.taltalix.diac;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

public interface DiacCategory {

    /**
     * @return character set.
     */
    public String getName();

    /**
     * Is this a unicode character set?
     * @return
     */
    public boolean isUnicodeStyle();

    /**
     * Is big5 character set allowed?
     * @return
     */
    public boolean isBig5();

    /**
     * Is CCCII allowed?
     *
     * @return
     */
    public boolean isCCCII();

    /**
     * Is EACC allowed?
     *
     * @return
     */
    public boolean isEACC();

    /**
     * Is Thai allowed?
     *
     * @return
     */
    public boolean isThai();

    /**
     * Is Winpage allowed?
     *
     * @return
     */
    public boolean isWinpage();

    /**
     * Is multibyte allowed?
     *
     * @return
     */
    public boolean isMultiByte();

    /**
     * Is decomposed character used?
     *
     * @return
     */
    public boolean isDecomposedCharacterUsed();

    /**
     * Is general rule enabled?
     *
     * @return
     */
    public boolean isGeneralRuleEnabled();


    /**
     * Instances produced by Builder.build return an ImmutableList here, never null, so callers
     * cannot add or remove entries through it.
     */
    public Collection<DiacEntry> getDiacEntries();

    /**
     * Are we in staff mode?
     * @return
     */
    public boolean isStaffEnabled();

    /**
     * Immutable implementation created by the Builder.
     */
    static class Impl implements DiacCategory {

        /**
         * All twelve fields are final and set once by the constructor, so an Impl's values never
         * change after it is built.
         */
        private final String name;

        private final boolean unicodeStyle;

        private final boolean big5;

        private final boolean cccii;

        private final boolean eacc;

        private final boolean thai;

        private final boolean winpage;

        private final boolean multibyte;

        private final boolean decomposedCharacterUsed;

        private final boolean generalRuleEnabled;

        /**
         * Since the constructor is private, Builder.build is the way to create an Impl, and it
         * always passes an ImmutableList here.
         */
        private final Collection<DiacEntry> diacEntries;

        private final boolean staffEnabled;

        /**
         * Stores the arguments without checks, so a null name is kept and returned by getName.
         */
        private Impl(final String name,
                     final boolean unicodeStyle,
                     final boolean big5,
                     final boolean cccii,
                     final boolean eacc,
                     final boolean thai,
                     final boolean winpage,
                     final boolean multibyte,
                     final boolean decomposedCharacterUsed,
                     final boolean generalRuleEnabled,
                     final Collection<DiacEntry> diacEntries,
                     final boolean staffEnabled) {
            this.name = name;
            this.unicodeStyle = unicodeStyle;
            this.big5 = big5;
            this.cccii = cccii;
            this.eacc = eacc;
            this.thai = thai;
            this.winpage = winpage;
            this.multibyte = multibyte;
            this.decomposedCharacterUsed = decomposedCharacterUsed;
            this.generalRuleEnabled = generalRuleEnabled;
            this.diacEntries = diacEntries;
            this.staffEnabled = staffEnabled;
        }

        public String getName() {
            return name;
        }

        public boolean isUnicodeStyle() {
            return unicodeStyle;
        }

        public boolean isBig5() {
            return big5;
        }

        public boolean isCCCII() {
            return cccii;
        }

        public boolean isEACC() {
            return eacc;
        }

        public boolean isThai() {
            return thai;
        }

        public boolean isWinpage() {
            return winpage;
        }

        public boolean isMultiByte() {
            return multibyte;
        }

        public boolean isDecomposedCharacterUsed() {
            return decomposedCharacterUsed;
        }

        public boolean isGeneralRuleEnabled() {
            return generalRuleEnabled;
        }


        public Collection<DiacEntry> getDiacEntries() {
            return diacEntries;
        }

        public boolean isStaffEnabled() {
            return staffEnabled;
        }

        /**
         * Hashes the same twelve values that equals compares, with the entries hashed by their
         * contents in order, so equal instances produce equal hashes.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(name,
                                    unicodeStyle,
                                    big5,
                                    cccii,
                                    eacc,
                                    thai,
                                    winpage,
                                    multibyte,
                                    decomposedCharacterUsed,
                                    generalRuleEnabled,
                                    diacEntries,
                                    staffEnabled);
        }

        @Override
        public boolean equals(final Object obj) {
            if ( obj == this ) {
                return true;
            }

            // Only another Impl can be equal, so an instance of any other DiacCategory
            // implementation, such as a DiacCategoryBase subclass, is never equal even with
            // identical values; name and entries use a null-safe comparison and the booleans are
            // compared directly.
            if ( obj instanceof Impl ) {
                final Impl that = (Impl)obj;

                return Objects.equal(this.name, that.name)
                    && this.unicodeStyle == that.unicodeStyle
                    && this.big5 == that.big5
                    && this.cccii == that.cccii
                    && this.eacc == that.eacc
                    && this.thai == that.thai
                    && this.winpage == that.winpage
                    && this.multibyte == that.multibyte
                    && this.decomposedCharacterUsed == that.decomposedCharacterUsed
                    && this.generalRuleEnabled == that.generalRuleEnabled
                    && Objects.equal(this.diacEntries, that.diacEntries)
                    && this.staffEnabled == that.staffEnabled;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Fields start at Java defaults, a null name, false for every flag and null entries, and build
     * reads their current values each time, so one builder can produce several instances and later
     * with calls do not alter ones already built.
     */
    class Builder {

        private String name;

        private boolean unicodeStyle;

        private boolean big5;

        private boolean cccii;

        private boolean eacc;

        private boolean thai;

        private boolean winpage;

        private boolean multibyte;

        private boolean decomposedCharacterUsed;

        private boolean generalRuleEnabled;

        /**
         * Keeps the caller's Iterable itself rather than a copy until build, so changes made to
         * the source before build appear in the result and changes after it do not.
         */
        private Iterable<DiacEntry> diacEntries;

        private boolean staffEnabled;

        /**
         * Each with method stores one value and returns this, so calls chain; for example new
         * Builder().withName(n).withThai(true).build() leaves every other flag false.
         */
        public Builder withName(String value) {
            this.name = value;

            return this;
        }

        public Builder withUnicodeStyle(boolean value) {
            this.unicodeStyle = value;

            return this;
        }

        public Builder withBig5(boolean value) {
            this.big5 = value;

            return this;
        }

        public Builder withCCCII(boolean value) {
            this.cccii = value;

            return this;
        }

        public Builder withEACC(boolean value) {
            this.eacc = value;

            return this;
        }

        public Builder withThai(boolean value) {
            this.thai = value;

            return this;
        }

        public Builder withWinpage(boolean value) {
            this.winpage = value;

            return this;
        }

        public Builder withMultiByte(boolean value) {
            this.multibyte = value;

            return this;
        }

        public Builder withDecomposedCharacterUsed(boolean value) {
            this.decomposedCharacterUsed = value;

            return this;
        }

        public Builder withGeneralRuleEnabled(boolean value) {
            this.generalRuleEnabled = value;

            return this;
        }

        /**
         * Passing null is allowed; build then supplies an empty list instead.
         */
        public Builder withDiacEntries(Iterable<DiacEntry> entries) {
            this.diacEntries = entries;

            return this;
        }

        public Builder withStaffEnabled(boolean value) {
            this.staffEnabled = value;

            return this;
        }

        /**
         * Copies the entries into an ImmutableList, or uses an empty one when none were given, so
         * getDiacEntries on the result is never null; a null element in the entries makes
         * ImmutableList.copyOf throw NullPointerException.
         */
        public DiacCategory build() {
            return new DiacCategory.Impl(name,
                                         unicodeStyle,
                                         big5,
                                         cccii,
                                         eacc,
                                         thai,
                                         winpage,
                                         multibyte,
                                         decomposedCharacterUsed,
                                         generalRuleEnabled,
                                         diacEntries != null ?
                                            ImmutableList.copyOf(diacEntries) :
                                            ImmutableList.<DiacEntry>of(),
                                         staffEnabled);
        }
    }
}
