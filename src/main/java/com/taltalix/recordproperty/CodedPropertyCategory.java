/*
 * Read-only view of a category: its id, display order, default-category flag and names keyed by
 * string.
 */
package com.taltalix.recordproperty;

import java.util.Map;

public interface CodedPropertyCategory
{
    Long getId();
    int getDisplayOrder();
    boolean isDefaultCategory();
    Map<String, String> getNames();
}
