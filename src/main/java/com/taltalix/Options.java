/*
 * Declares typed read and write access to settings keyed by OptionKey, for strings, booleans,
 * Colors and Fonts. Each getter has an overload that also takes a default value of the same type.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Font;

public interface Options
{
    String getValue(OptionKey key);

    String getValue(OptionKey key, String defaultValue);

    boolean getBooleanValue(OptionKey key);

    boolean getBooleanValue(OptionKey key, boolean defaultValue);

    Color getColor(OptionKey key);

    Color getColor(OptionKey key, Color defaultColor);

    Font getFont(OptionKey key);

    Font getFont(OptionKey key, Font defaultFont);

    void putValue(OptionKey key, String value);

    void putBoolean(OptionKey key, boolean value);

    void putColor(OptionKey key, Color color);

    void putFont(OptionKey key, Font font);
}
