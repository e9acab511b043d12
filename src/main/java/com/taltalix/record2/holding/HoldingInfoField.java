/*
 * A field whose properties are read and written generically, keyed by a definition of the matching
 * type.
 */
package com.taltalix.record2.holding;

public interface HoldingInfoField<T> {
    Long getId();
    Object getProperty(HoldingInfoDef<T> def);
    void setProperty(HoldingInfoDef<T> def, Object value);
}
