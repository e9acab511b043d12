/*
 * Immutable value of a search target, an operator, a sort key and an order key, created only
 * through Builder. equals and hashCode both cover all four fields and accept nulls, so equal
 * parameters behave as the same key in hash collections. The Builder's copyOf followed by
 * individual setters derives a changed copy of an existing instance.
 */
package com.taltalix.bool;

import com.google.common.base.Objects;
import com.taltalix.bool.domain.TargetSpec;

public class SearchParam {
    private final TargetSpec target;
    private final Operator operator;
    private final String sortKey;
    private final String orderKey;

    private SearchParam(TargetSpec target, Operator operator, String sortKey, String orderKey) {
        this.target = target;
        this.operator = operator;
        this.sortKey = sortKey;
        this.orderKey = orderKey;
    }

    public TargetSpec getTarget() {
        return target;
    }

    public Operator getOperator() {
        return operator;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getOrderKey() {
        return orderKey;
    }

    /**
     * Covers the same four fields as equals, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(target, operator, sortKey, orderKey);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof SearchParam) {
            SearchParam that = (SearchParam) o;
            return Objects.equal(this.target, that.target)
                    && Objects.equal(this.operator, that.operator)
                    && Objects.equal(this.sortKey, that.sortKey)
                    && Objects.equal(this.orderKey, that.orderKey);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // The labels "sortedBy" and "orderedBy" differ from the field names sortKey and orderKey.
        return Objects.toStringHelper(getClass().getName())
                .add("target", target)
                .add("operator", operator)
                .add("sortedBy", sortKey)
                .add("orderedBy", orderKey)
                .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Overwrites all four fields, so it should be called before any setter that is meant to
         * change one of them; for example, copyOf(p).sortedBy("x").build() equals p except for its
         * sort key.
         */
        public Builder copyOf(SearchParam that) {
            return forTarget(that.getTarget()).usingOperator(that.getOperator())
                    .sortedBy(that.getSortKey())
                    .orderedBy(that.getOrderKey());
        }

        public Builder forTarget(TargetSpec target) {
            this.target = target;
            return this;
        }

        public Builder usingOperator(Operator operator) {
            this.operator = operator;
            return this;
        }

        public Builder sortedBy(String sortKey) {
            this.sortKey = sortKey;
            return this;
        }

        public Builder orderedBy(String orderKey) {
            this.orderKey = orderKey;
            return this;
        }

        /**
         * Fields never set stay null because nothing is validated, and each call returns a new
         * instance from the builder's current values.
         */
        public SearchParam build() {
            return new SearchParam(target, operator, sortKey, orderKey);
        }

        private TargetSpec target;
        private Operator operator;
        private String sortKey;
        private String orderKey;
    }

}
