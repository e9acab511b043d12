package com.taltalix;

public class DeleteRecordModePanelFactory
{
    /**
     * One panel is shared by all callers.
     */
    private static deleterecspanel panel = null;
    
    /**
     * Creates and starts the shared delete records panel on first use.
     * @return The delete records panel.
     */
    public static deleterecspanel getInstance()
    {
        // startPanel runs only when the panel is first created.
        if(panel == null)
        {
            panel = new deleterecspanel();
            panel.startPanel();
        }
        return panel;
    }
}
