/*
 * Coded property that adds a public flag, a physical format id and a set of per-language facet
 * names.
 */
package com.taltalix.recordproperty;

import java.util.Set;

public interface MaterialProperty
    extends CodedProperty
{
    boolean isPublic();
    Long getPhysicalFormatId();
    Set<MaterialPropertyName> getMaterialPropertyFacets();
}
