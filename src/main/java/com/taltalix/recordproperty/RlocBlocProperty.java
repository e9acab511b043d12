package com.taltalix.recordproperty;

/**
 * The BLOC Record Property.
 */
public interface RlocBlocProperty extends CodedProperty {}
