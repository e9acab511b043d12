package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

/**
 * A {@link Expression} that represents a collection of {@link BooleanClause} expressions.
 *
 */
public class BooleanExpression extends BooleanStatement implements Expression {

    /**
     * Private, so instances come only from the Builder; BooleanStatement copies the clauses into
     * its own immutable list.
     */
    private BooleanExpression(Iterable<BooleanClause> clauses) {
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
        if (o instanceof BooleanExpression) {
            BooleanExpression that = (BooleanExpression) o;
            // Clause order counts, since list equality is ordered. A BooleanQuery with the same
            // clauses is never equal because of the instanceof check.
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
     * Create a new {@link Builder} for {@link BooleanExpression}.
     *
     * @return the builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link BooleanExpression}s.
     *
     */
    public static class Builder {

        /**
         * Keeps clauses in insertion order, which is also the order they are visited in.
         */
        private ImmutableList.Builder<BooleanClause> clausesBuilder = ImmutableList.builder();

        private Builder add(BooleanClause<Expression> clause) {
            clausesBuilder.add(clause);
            return this;
        }

        /**
         * Add a clause to the boolean expression, requiring that the expression value must match.
         *
         * @param expression the expression that specifies the value that must match
         * @return this builder object to facilitate method chaining; never null
         */
        public Builder mustInclude(Expression expression) {
            return add(BooleanClause.mustInclude(expression));
        }

        /**
         * Add a clause to the boolean expression, specifying that the expression value should match.
         *
         * @param expression the expression that specifies the value that should match
         * @return this builder object to facilitate method chaining; never null
         */
        public Builder shouldInclude(Expression expression) {
            return add(BooleanClause.shouldInclude(expression));
        }

        /**
         * Construct the boolean expression from the information specified in this builder.
         *
         * @return the boolean expression; never null
         */
        public BooleanExpression build() {
            // The builder stays usable after build; each call yields an expression holding every
            // clause added so far. With no clauses the expression visits nothing.
            return new BooleanExpression(clausesBuilder.build());
        }
    }
}
