/*
 * Describes a bib record as an immutable value: its key, an optional material type and
 * description, and the info for its items. Impl's constructor is private, so only Builder creates
 * instances, and build() freezes the item list into an immutable copy. Impl compares, hashes and
 * prints by all four values.
 */
package com.taltalix.bib;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.taltalix.record2.RecordKey;

import java.util.List;

public interface XcatBibInfo {
    RecordKey getBibKey();
    String getMaterialType();                 // may be null
    String getMaterialTypeDescription();      // may be null
    List<XcatItemInfo> getItemInfo();

    class Impl implements XcatBibInfo {
        private final RecordKey bibKey;
        private final String materialType;
        private final String materialTypeDescription;
        private final List<XcatItemInfo> itemInfo;

        /**
         * Builder.build is the only caller, and that is where the item list is copied and a null
         * list is replaced.
         */
        private Impl(RecordKey bibKey, String materialType, String materialTypeDescription, List<XcatItemInfo> itemInfo) {
            this.bibKey = bibKey;
            this.materialType = materialType;
            this.materialTypeDescription = materialTypeDescription;
            this.itemInfo = itemInfo;
        }

        @Override public RecordKey getBibKey() {
            return bibKey;
        }

        @Override public String getMaterialType() {
            return materialType;
        }

        @Override public String getMaterialTypeDescription() {
            return materialTypeDescription;
        }

        @Override public List<XcatItemInfo> getItemInfo() {
            return itemInfo;
        }

        /**
         * Accepts any XcatBibInfo, not only Impl, and reads the other object through its getters.
         * The two material strings may be null, and Objects.equal treats two nulls as equal.
         */
        @Override public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj instanceof XcatBibInfo) {
                XcatBibInfo that = (XcatBibInfo) obj;
                return Objects.equal(bibKey, that.getBibKey()) &&
                        Objects.equal(materialType, that.getMaterialType()) &&
                        Objects.equal(materialTypeDescription, that.getMaterialTypeDescription()) &&
                        Objects.equal(itemInfo, that.getItemInfo());
            }
            return false;
        }

        @Override public int hashCode() {
            return Objects.hashCode(bibKey, materialType, materialTypeDescription, itemInfo);
        }

        @Override public String toString() {
            return Objects.toStringHelper(getClass()).
                    add("bibKey", bibKey).
                    add("materialType", materialType).
                    add("materialTypeDescription", materialTypeDescription).
                    add("itemInfo", itemInfo).
                    toString();
        }
    }

    class Builder {
        private RecordKey bibKey;
        private String materialType;
        private String materialTypeDescription;
        /**
         * Any Iterable is accepted and is copied only when build() runs. Changes made to the
         * source after build() therefore do not reach the built object.
         */
        private Iterable<XcatItemInfo> itemInfo;

        public Builder forBib(RecordKey id) {
            bibKey = id;
            return this;
        }

        public Builder withMaterialType(String materialType) {
            this.materialType = materialType;
            return this;
        }

        public Builder withMaterialTypeDescription(String materialTypeDescription) {
            this.materialTypeDescription = materialTypeDescription;
            return this;
        }

        public Builder withItemInfo(Iterable<XcatItemInfo> itemInfo) {
            this.itemInfo = itemInfo;
            return this;
        }

        public XcatBibInfo build() {
            // A null itemInfo becomes an empty list, including when withItemInfo was never called,
            // so getItemInfo on the result is never null. ImmutableList.copyOf throws
            // NullPointerException if any element is null.
            return new Impl(bibKey, materialType, materialTypeDescription,
                    itemInfo != null ? ImmutableList.copyOf(itemInfo) : ImmutableList.<XcatItemInfo>of());
        }
    }
}
