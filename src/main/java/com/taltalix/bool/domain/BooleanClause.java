package com.taltalix.bool.domain;

import com.google.common.base.Objects;

/**
* Class that represents a clause in a boolean expression.
*
* @param <V> the type of the clause value; typically a {@link Query} or {@link Expression}
 *
*/
public class BooleanClause<V extends QueryVisitable> {

    /**
     * Only two values. When a statement is visited, MUST becomes andVisited and SHOULD becomes
     * orVisited, emitted before the clause's value.
     */
    public enum Occur {
        /**
        * Clause {@code v} must be included
        */
        MUST,
        /**
         * Clause {@code v} should be included
         */
        SHOULD
    }

    /**
    * Returns a new {@code BooleanClause} holding the specified {@code value} with {@link Occur}
     * set to {@link Occur#MUST}.
    *
    * @param <V> the type of the specified value; typically {@link Query} or {@link Expression}
    * @param value the clause value
    * @return the clause
    */
    public static <V extends QueryVisitable> BooleanClause mustInclude(V value) {
        return new BooleanClause<V>(Occur.MUST, value);
    }

    /**
    * Returns a new {@code BooleanClause} holding the specified {@code value} with {@link Occur}
     * set to {@link Occur#SHOULD}.
    *
    * @param <V> the type of the specified value; typically {@link Query} or {@link Expression}
    * @param value the clause value
    * @return the clause
    */
    public static <V extends QueryVisitable> BooleanClause shouldInclude(V value) {
        return new BooleanClause<V>(Occur.SHOULD, value);
    }

    private final Occur occur; // must not be null
    private final V value; // must not be null

    /**
     * No null checks here or in the factories; the "must not be null" rule on both fields rests on
     * callers.
     */
    private BooleanClause(Occur occur, V value) {
        this.occur = occur;
        this.value = value;
    }

    /**
     * Get the {@link Occur} for this clause.
     * @return the occur value; never null
     */
    public Occur occur() {
        return occur;
    }

    /**
     * Get the value for this clause.
     * @return the value
     */
    public V value() {
        return value;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal clauses hash alike.
        return Objects.hashCode(occur, value);
    }

    @SuppressWarnings("rawtypes") // need raw type for equality comparison
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof BooleanClause) {
            BooleanClause<?> that = (BooleanClause) o;
            // Occur is an enum, so identity comparison is enough. The type parameter plays no
            // part: equal occur and value make clauses equal whatever V was declared as.
            return this.occur == that.occur && Objects.equal(this.value, that.value);
        }
        return false;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(getClass())
                .add("occur", occur)
                .add("value", value)
                .toString();
    }
}
