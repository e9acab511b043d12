package com.taltalix.bool.domain;

import com.google.common.collect.ImmutableList;

/**
 * Class that represents a collection of {@link BooleanClause} statements, of which {@link BooleanQuery}
 * and {@link BooleanExpression} are specialized implementations.
 *
 */
class BooleanStatement implements QueryVisitable {

    private final ImmutableList<BooleanClause> clauses; // must not be null

    BooleanStatement(Iterable<BooleanClause> clauses) {
        // Copied, so later changes to the caller's iterable cannot reach this statement.
        this.clauses = ImmutableList.copyOf(clauses);
    }

    Iterable<BooleanClause> clauses() {
        return clauses;
    }

    @Override
    public void accept(QueryVisitor<?> visitor) {
        // The first clause's occur is never visited; each later clause's occur becomes the
        // connector before it. Example: [MUST a, SHOULD b, MUST c] visits groupStarted, a, or, b,
        // and, c, groupEnded.
        int clauseCnt = clauses.size();

        if (clauseCnt > 0) {
            QueryVisitable firstValue = clauses.get(0).value();

            // we only need to call grouping methods if there's more than one clause
            if (clauseCnt == 1) {
                firstValue.accept(visitor);
            } else {
                visitor.groupStarted();
                firstValue.accept(visitor);

                for (int i = 1; i < clauseCnt; i++) {
                    visitClause(visitor, clauses.get(i));
                }

                visitor.groupEnded();
            }
        }
    }

    private void visitClause(QueryVisitor<?> visitor, BooleanClause clause) {
        // we can safely visit the occur value first because we already know we have multiple clauses
        visitOccur(visitor, clause.occur());
        clause.value().accept(visitor);
    }

    private void visitOccur(QueryVisitor<?> visitor, BooleanClause.Occur occur) {
        switch (occur) {
            case MUST:
                visitor.andVisited();
                break;

            case SHOULD:
                visitor.orVisited();
                break;

            // Unreachable while Occur has only MUST and SHOULD; any added constant would emit no
            // connector.
            default:
                // do nothing
                break;
        }
    }
}
