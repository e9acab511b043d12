/*
 * Marker subtype of CodedProperty that adds no members, so this kind of coded property gets its
 * own type.
 */
package com.taltalix.recordproperty;

public interface BibLevelProperty
    extends CodedProperty
{
}
