package com.taltalix.text;

import com.taltalix.iiitextfield;

/**
 * The overwrite caret of the fixed-format fields: iiitextfield's caret, in overwrite mode, so it
 * is drawn as a block over the character that typing replaces.
 */
public class OverwriteCaret extends iiitextfield.overwritecaret
{
    public OverwriteCaret()
    {
        setInsertMode(false);
    }
}
