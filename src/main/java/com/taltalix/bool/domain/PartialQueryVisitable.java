/*
 * Lets a partial query be replayed to a PartialQueryVisitor through accept.
 */
package com.taltalix.bool.domain;

public interface PartialQueryVisitable {

    public void accept(PartialQueryVisitor<?> visitor);
}
