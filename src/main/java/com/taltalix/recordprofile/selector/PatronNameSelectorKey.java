/*
 * Marker selector key that adds nothing to SelectorKey; it stores only a record type and code.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;

public class PatronNameSelectorKey extends SelectorKey
{
    public PatronNameSelectorKey(RecordType recordType, String sCode)
    {
      super(recordType, sCode);
    }
}
