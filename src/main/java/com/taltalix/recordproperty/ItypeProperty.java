/*
 * Coded property that also carries the ids of a physical format, a target audience and a
 * collection.
 */
package com.taltalix.recordproperty;

public interface ItypeProperty
    extends CodedProperty
{
    Long getPhysicalFormatId();
    Long getTargetAudienceId();
    Long getCollectionId();
}
