/*
 * Coded property that adds a single flag telling whether it is public.
 */
package com.taltalix.recordproperty;

public interface LanguageProperty
    extends CodedProperty
{
    boolean isPublic();
}
