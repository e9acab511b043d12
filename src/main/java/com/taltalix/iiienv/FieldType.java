/*
 * Enumerates the kinds of editable fields, each carrying a lowercase code and two flags: whether
 * the kind needs a lookup and whether it allows several choices. findByCode turns a stored code
 * back into a constant through a map built on first use, and toString returns the code, so a code
 * written out with toString can be read back with findByCode.
 */
package com.taltalix.iiienv;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the different types of fields a user can edit as a
 * value. The getCode() function returns the type's code.
 *
 */
public enum FieldType
{
    BOOLEAN("boolean", false, false),
    ENUM_VIEWER("enum_viewer", false, false),
    ENUM_COMBO("enum_combo", false, false),
    ENUM_RADIO("enum_radio", false, false),
    ENUM_RADIO_ROWS("enum_radio_rows", false, false),
    ENUM_MULTI("enum_multi", false, true),
    ENUM_MULTI_ORDERED("enum_multi_ordered", false, true),
    INTEGER("integer", false, false),
    TOGGLED_INTEGER("toggled_integer", false, false),
    STRING("string", false, false),
    CONTAINER("container", false, false),
    TABLE("table", false, false),
    READONLY("readonly", false, false),
    LABEL("label", false, false),
    DISPLAY("display", false, false),
    DISPLAY_NUMBER("display_number", false, false),
    DISPLAY_MASKED("display_masked", false, false),
    SCRIPT("script", false, false),
    PASSWORD("password", false, false),
    HIDDEN("hidden", false, false),
    SINGLE_CHOICE_LOOKUP("single_choice_lookup", true, false),
    SINGLE_CHOICE("single_choice", false, false),
    MULTI_CHOICE_LOOKUP("multi_choice_lookup", true, true),
    MULTI_CHOICE_ORDERED_LOOKUP("multi_choice_ordered_lookup", true, true),
    BUTTONS("buttons", false, false),
    GROUP("group", false, false),
    FIELD_LIST("field_list", false, false),
    ROW("row", false, false),
    HEADER_ROW("header_row", false, false),
    ACTION_BUTTON("action_button", false, false),
    PLAY_AUDIO_BUTTON("play_audio_button", false, false),
    FILE("file", false, false),
    UPLOAD_FRAME("upload_frame", false, false);

    private String code;
    /**
     * Only SINGLE_CHOICE_LOOKUP, MULTI_CHOICE_LOOKUP and MULTI_CHOICE_ORDERED_LOOKUP set this
     * true. multiChoice is true only for ENUM_MULTI, ENUM_MULTI_ORDERED, MULTI_CHOICE_LOOKUP and
     * MULTI_CHOICE_ORDERED_LOOKUP.
     */
    private boolean requiresLookup;
    private boolean multiChoice;
    /**
     * Stays null until the first findByCode call, which fills it from values().
     */
    private static Map<String, FieldType> codeIndex = null;

    private FieldType(String code, boolean requiresLookup, boolean multiChoice)
    {
        this.code = code;
        this.requiresLookup = requiresLookup;
        this.multiChoice = multiChoice;
    }

    public String getCode()
    {
        return this.code;
    }

    public boolean getRequiresLookup()
    {
        return this.requiresLookup;
    }

    public boolean isMultiChoice()
    {
        return this.multiChoice;
    }

    /**
     * This overloads rather than overrides Object.equals, so it runs only when the argument's
     * static type is String. STRING.equals("string") is true, but the same String passed as an
     * Object goes to Enum.equals and gives false.
     */
    public boolean equals(String code)
    {
        return this.code.equals(code);
    }

    @Override
    public String toString()
    {
        return this.code;
    }

    /**
     * Builds the index once, and after that each call is a single map lookup; an unknown code or
     * null returns null. For example, findByCode("enum_combo") gives ENUM_COMBO, while
     * findByCode("ENUM_COMBO") gives null.
     */
    public static FieldType findByCode(String code)
    {
        if (codeIndex == null)
        {
            codeIndex = new HashMap<String, FieldType>();
            for (FieldType fieldType : FieldType.values())
            {
                codeIndex.put(fieldType.getCode(), fieldType);
            }
        }

        return codeIndex.get(code);
    }
}
