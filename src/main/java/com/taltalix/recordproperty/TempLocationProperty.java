package com.taltalix.recordproperty;

/**
 * The TEMP Record Property.
 */
public interface TempLocationProperty extends CodedProperty {}
