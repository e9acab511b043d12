/*
 * Marker subtype of CodedPropertyCategory that adds no members, so this kind of category gets its
 * own type.
 */
package com.taltalix.recordproperty;

public interface PtypePropertyCategory
    extends CodedPropertyCategory
{
}
