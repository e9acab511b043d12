package com.taltalix;

import java.util.HashMap;
import java.util.Map;

/**
    Represents a default theme.

    <h2>Options Map</h2>
    
    The following table describes the default options for this theme.
    
    <pre>
    <table> 
        <tr><td><b>Key</b></td>                 <td>  <b> Value </b> </td>   </tr>
        <tr><td>CONTROL_FONT</td>               <td>SansSerif,1,12</td>         </tr>
        <tr><td>PRIMARY1_COLOR</td>             <td>0,0,153<br>(#000099)</td>   </tr>
        <tr><td>PRIMARY2_COLOR</td>             <td>102,204,255<br>(#66CCFF)</td> </tr>
        <tr><td>PRIMARY3_COLOR</td>             <td>102,204,255<br>(#66CCFF)</td> </tr>
        <tr><td>SECONDARY1_COLOR</td>           <td>0,0,0<br>(#000000)</td>         </tr>
        <tr><td>SECONDARY2_COLOR</td>           <td>153,153,153<br>(#999999)</td>   </tr>
        <tr><td>SECONDARY3_COLOR</td>           <td>204,204,204<br>(#CCCCCC)</td>   </tr>
    </table>       
    </pre>
    
    @see uitheme
*/



public class iiitheme implements uitheme
{
    /**
     * Built on the first getOptions() call and shared by all instances; callers receive the map
     * itself, so changes they make are seen by every later caller.
     */
    private static Map m_Options; 

    public String getThemeName()
    {
        return "III Theme";
    }

    public Map getOptions()
    {
        if( m_Options == null )
        {
            m_Options = new HashMap();
            // Colors are "r,g,b" strings matching the table above.
            m_Options.put(OptionKey.CONTROL_FONT,"SansSerif,1,12");
            m_Options.put(OptionKey.PRIMARY1_COLOR,"0,0,153");
            m_Options.put(OptionKey.PRIMARY2_COLOR,"102,204,255");
            m_Options.put(OptionKey.PRIMARY3_COLOR,"102,204,255");
            m_Options.put(OptionKey.SECONDARY1_COLOR,"0,0,0");
            m_Options.put(OptionKey.SECONDARY2_COLOR,"153,153,153");
            m_Options.put(OptionKey.SECONDARY3_COLOR,"204,204,204");
        }
        
        return m_Options;
    }
    
}
