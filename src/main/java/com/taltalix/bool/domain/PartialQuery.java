/*
 * Holds a flat, immutable list of query elements and replays it to a PartialQueryVisitor.
 * QueryToken markers in the list delimit spans of plain values. accept passes each token to the
 * visitor. After TARGET_START or TERM_START, visitTarget or visitTerm folds the following
 * non-token values into one targetVisited or termVisited call and returns the index where the
 * outer loop resumes. Non-token values outside such spans are skipped, and asQuery hands the same
 * list to TokenizedQueryReader instead.
 */
package com.taltalix.bool.domain;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.Operator;

public class PartialQuery implements PartialQueryVisitable {

    /**
     * ImmutableList.copyOf throws NullPointerException for a null element, here and in the
     * constructor alike.
     */
    public static PartialQuery from(Object... elements) {
        return new PartialQuery(ImmutableList.copyOf(elements));
    }

    private final ImmutableList<Object> elements;

    public PartialQuery(Iterable<Object> elements) {
        Preconditions.checkArgument(elements != null, "elements must be specified");
        this.elements = ImmutableList.copyOf(elements);
    }

    public Iterable<Object> elements() {
        return elements;
    }

    public Query asQuery() {
        return new TokenizedQueryReader(elements).readQuery();
    }

    @Override
    public void accept(PartialQueryVisitor<?> visitor) {
        int cnt = elements.size();

        for (int i = 0; i < cnt; i++) {
            Object element = elements.get(i);

            if (element instanceof QueryToken) {
                QueryToken token = (QueryToken) element;
                token.accept(visitor);

                // Example: for [TARGET_START, record, type, id, TARGET_END], visitTarget(1)
                // consumes indices 1 to 3 and returns 3, so the loop's i++ reaches TARGET_END and
                // it is visited as a token.
                if (token == QueryToken.TARGET_START) {
                    i = visitTarget(i + 1, visitor);
                } else if (token == QueryToken.TERM_START) {
                    i = visitTerm(i + 1, visitor);
                }
            }
        }
    }

    private int visitTarget(int i, PartialQueryVisitor visitor) {
        RecordSpec record = null;
        TargetSpec.Type type = null;
        Object discriminator = null;

        int cnt = elements.size();

        for (; i < cnt; i++) {
            Object e = elements.get(i);

            if (e instanceof QueryToken) {
                // Stepping back one lets the caller's i++ land on the token; at the end of the
                // list i equals cnt and the caller's loop exits.
                i--; // back up and handle the token
                break;
            }

            // After a LINK type has been read, a later RecordSpec becomes the discriminator
            // instead; repeated values of one kind overwrite earlier ones.
            if (e instanceof RecordSpec && type != TargetSpec.Type.LINK) {
                record = (RecordSpec) e;
            } else if (e instanceof TargetSpec.Type) {
                type = (TargetSpec.Type) e;
            } else {
                discriminator = e;
            }
        }

        visitor.targetVisited(Optional.fromNullable(record), Optional.fromNullable(type), Optional.fromNullable(discriminator));

        return i;
    }

    private int visitTerm(int i, PartialQueryVisitor visitor) {
        Operator operator = null;
        Iterable<String> operands = null;

        int cnt = elements.size();

        for (; i < cnt; i++) {
            Object e = elements.get(i);

            if (e instanceof QueryToken) {
                i--; // back up and handle the token
                break;
            }

            if (e instanceof Operator) {
                operator = (Operator) e;
            } else if (e instanceof Iterable) {
                // Any Iterable is taken as the operands without checking its element type; other
                // values are ignored.
                operands = (Iterable<String>) e;
            }
        }

        visitor.termVisited(Optional.fromNullable(operator), Optional.fromNullable(operands));

        return i;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(elements);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PartialQuery) {
            PartialQuery that = (PartialQuery) o;
            return Objects.equal(this.elements, that.elements);
        }
        return false;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("elements", elements)
                .toString();
    }
}
