package com.taltalix.bool.domain;

import com.google.common.base.Objects;

/**
 * A query expression targeted at a given search field.
 *
 */
public class TargetQuery implements Query {
    /**
     * Equality and hashing depend only on target and expr.
     */
    private final TargetSpec target;
    private final Expression expr;
    
    /**
     * Instantiates a new {@code TargetQuery} object.
     * 
     * @param target the search target
     * @param expr the search expression
     */
    public TargetQuery(final TargetSpec target, final Expression expr) {
        this.target = target;
        this.expr = expr;
    }

    /**
     * Visitors get targetVisited, then the expression callbacks, then targetEnded, so they can
     * pair start and end per target.
     */
    @Override
    public void accept(final QueryVisitor<?> visitor) {
        visitor.targetVisited(target);
        expr.accept(visitor);
        visitor.targetEnded();
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(target, expr);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) { return true; }
        if (o instanceof TargetQuery) {
            final TargetQuery that = (TargetQuery)o;
            return Objects.equal(this.target, that.target)
                    && Objects.equal(this.expr, that.expr);
        }
        return false;
    }
    
    @Override
    public String toString() {
        return Objects.toStringHelper(getClass())
                .add("target", target).add("expr", expr)
                .toString();
    }
}
