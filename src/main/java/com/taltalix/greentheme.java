/*
 * Supplies the settings of a green look: a control font and six primary and secondary colors, each
 * a comma-separated string under its OptionKey.
 */
package com.taltalix;

import java.util.HashMap;
import java.util.Map;

/**
 * The green theme.
 *
 * @see uitheme
 */
public class greentheme implements uitheme
{
    private static Map m_Options;

    @Override
    public String getThemeName()
    {
        return "Green Theme";
    }


    @Override
    public Map getOptions()
    {
        // The map is built on the first call and kept in a static field, so every instance returns
        // the same map object.
        if (m_Options == null)
        {
            m_Options = new HashMap();

            m_Options.put(OptionKey.CONTROL_FONT, "SansSerif,1,12");
            m_Options.put(OptionKey.PRIMARY1_COLOR, "0,0,102");
            m_Options.put(OptionKey.PRIMARY2_COLOR, "102,153,153");
            m_Options.put(OptionKey.PRIMARY3_COLOR, "51,204,204");
            m_Options.put(OptionKey.SECONDARY1_COLOR, "0,0,0");
            m_Options.put(OptionKey.SECONDARY2_COLOR, "102,153,153");
            m_Options.put(OptionKey.SECONDARY3_COLOR, "153,204,204");
        }

        return m_Options;
    }
}
