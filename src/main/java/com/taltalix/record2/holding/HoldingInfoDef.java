/*
 * Describes one property: its value type, its MARC tag, its subfield and parent subfield codes,
 * and a reverse lookup.
 */
package com.taltalix.record2.holding;

public interface HoldingInfoDef<T> {
    Class propertyClass();
    int marcTag();
    String subFieldTag();
    String parentSubFieldTag();

    HoldingInfoDef<T> resolveDef(int marc, String subTagName, String parentSubFieldTag);
}
