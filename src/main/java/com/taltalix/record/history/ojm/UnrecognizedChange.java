/*
 * Holds a change whose "type" was missing or unknown, with before and after kept as the JSON text
 * produced by ChangeTypeAdapter. It adds nothing to Change and has no type name of its own, so
 * marshalling writes no "type" for it.
 */
package com.taltalix.record.history.ojm;

import com.google.common.base.Optional;
import com.taltalix.record.history.Change;
import com.taltalix.record2.RecordKey;

import java.util.Date;

public class UnrecognizedChange
    extends Change<String>
{
    UnrecognizedChange(
        RecordKey recordKey,
        Date occurred,
        Optional<String> ifUser,
        Optional<String> ifStatGroup,
        Optional<String> ifApp,
        Optional<String> ifProcess,
        Optional<String> ifBefore,
        Optional<String> ifAfter)
    {
        super(
            recordKey,
            occurred,
            ifUser,
            ifStatGroup,
            ifApp,
            ifProcess,
            ifBefore,
            ifAfter);
    }
}
