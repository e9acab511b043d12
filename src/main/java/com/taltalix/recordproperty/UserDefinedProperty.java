package com.taltalix.recordproperty;

/**
 * A marker interface for user defined properties.
 *
 * @see CodedProperty
 */
public interface UserDefinedProperty extends CodedProperty {}
