package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.Operator;

/**
 * The leaf-level building block of search criteria expressions.
 *
 */
public class Term implements Expression {
    private final Operator operator;
    /**
     * Equality compares operands with their own equals, so an ImmutableList and another Iterable
     * with the same strings may differ.
     */
    private final Iterable<String> operands;    
    
    private Term(final Operator operator, final Iterable<String> operands) {
        this.operator = operator;
        this.operands = operands;
    }
    
    /**
     * The operator for the expression.
     * 
     * @return the operator for the expression
     */
    public Operator operator() {
        return operator;
    }

    /**
     * The operands the operator is applied to.
     * 
     * @return the operands the operator is applied to
     */
    public Iterable<String> operands() {
        return operands;
    }
    
    @Override
    public void accept(final QueryVisitor<?> visitor) {
        // A term without an operator is skipped by visitors.
        if (operator != null) {
            visitor.termVisited(this);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(operator, operands);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) { return true; }
        if (o instanceof Term) {
            final Term that = (Term)o;
            return Objects.equal(this.operator, that.operator)
                    && Objects.equal(this.operands, that.operands);
        }
        return false;
    }

    /**
     * Returns a new {@link Builder} instance.
     * 
     * @return a new {@code Builder} instance
     */
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Builds instances of {@link Term}
     *
     */
    public static class Builder {
        private Operator operator;
        /**
         * Defaults to an empty list, so an unset builder never gives null operands.
         */
        private Iterable<String> operands = ImmutableList.of();
        
        private Builder() {
        }
        
        /**
         * Specifies the operator for the {@code Term}.
         * 
         * @param operator the operator
         * @return this {@code Builder} object
         */
        public Builder usingOperator(final Operator operator) {
            this.operator = operator;
            return this;
        }
        
        /**
         * Specifies the operands for the {@code Term}.
         * 
         * @param operands {@link Iterable} of {@link String} operands
         * @return this {@code Builder} object
         */
        public Builder withOperands(final String... operands) {
            // Copies the varargs. ImmutableList.copyOf throws NullPointerException on a null
            // operand.
            return withOperands(ImmutableList.copyOf(operands));
        }
        
        /**
         * Specifies the operands for the {@code Term}.
         * 
         * @param operands {@link Iterable} of {@link String} operands
         * @return this {@code Builder} object
         */
        public Builder withOperands(final Iterable<String> operands) {
            // Stored as given without a copy, so later changes to a mutable Iterable show through.
            this.operands = operands;
            return this;
        }
        
        /**
         * Returns a new {@link Term} instance.
         * 
         * @return a new {@code Term} instance
         */
        public Term build() {
            return new Term(operator, operands);
        }
    }
}
