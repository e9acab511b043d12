package com.taltalix.bool.domain;

/**
 * Marker type that represents an expression.
 *
 */
public interface Expression extends QueryVisitable {
}
