/*
 * Category that also reports an average width and an average cost as floats.
 */
package com.taltalix.recordproperty;

public interface LibraryCollection
    extends CodedPropertyCategory
{
    float getAvgWidth();
    float getAvgCost();
}
