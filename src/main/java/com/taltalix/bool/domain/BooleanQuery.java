package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/**
 * A {@link Query} that represents a collection of {@link BooleanClause} queries.
 *
 */
public class BooleanQuery extends BooleanStatement implements Query {

    /**
     * Private, so queries come only from the Builder.
     */
    private BooleanQuery(Iterable<BooleanClause> clauses) {
        super(clauses);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(clauses());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof BooleanQuery) {
            BooleanQuery that = (BooleanQuery) o;
            // Ordered comparison of clauses; never equal to a BooleanExpression holding the same
            // clauses.
            return Objects.equal(this.clauses(), that.clauses());
        }
        return false;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(getClass())
                .add("clauses", clauses())
                .toString();
    }

    /**
     * Create a new {@link Builder} for {@link BooleanQuery}.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link BooleanQuery}s.
     *
     */
    public static class Builder {

        /**
         * Insertion order is kept and becomes the visiting order, where each clause after the
         * first is preceded by its own and/or.
         */
        private ImmutableList.Builder<BooleanClause> clausesBuilder = ImmutableList.builder();

        private Builder add(BooleanClause<Query> clause) {
            clausesBuilder.add(clause);
            return this;
        }

        /**
         * Add a clause to the boolean query, requiring that the query value must match.
         *
         * @param query the query that specifies the value that must match
         * @return this builder object to facilitate method chaining; never null
         */
        public Builder mustInclude(Query query) {
            return add(BooleanClause.mustInclude(query));
        }

        /**
         * Add a clause to the boolean query, specifying that the query value should match.
         *
         * @param query the query that specifies the value that should match
         * @return this builder object to facilitate method chaining; never null
         */
        public Builder shouldInclude(Query query) {
            return add(BooleanClause.shouldInclude(query));
        }

        /**
         * Construct the boolean query from the information specified in this builder.
         *
         * @return the boolean query; never null
         */
        public BooleanQuery build() {
            // May be called repeatedly; an empty builder gives a query whose accept does nothing.
            return new BooleanQuery(clausesBuilder.build());
        }
    }
}
