/*
 * Reads an environment setting to decide whether the alternate editor UI is on, and picks which
 * toggling editor class to build.
 */
package com.taltalix.bool.editor;

import com.taltalix.common.Environment;

import java.awt.Color;

public class AlternateUi {

    private static final Environment env = Environment.DEFAULT;

    public static boolean isAvailable() {
        // An absent setting counts as "true"; any other value, compared case-sensitively, turns it
        // off.
        return env.value("SIERRA-18448").or("true").equals("true");
    }

    // Background colour for the terms area
    static Color termBackground() {
        return Color.LIGHT_GRAY;
    }

    static QueryEditor newTogglingEditor(EditorMode editorMode, boolean describe) {
        return isAvailable()
                ? new TogglingQueryEditor2(editorMode, describe)
                : new TogglingQueryEditor(editorMode, describe);
    }
}
