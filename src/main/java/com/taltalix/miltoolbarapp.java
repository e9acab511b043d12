package com.taltalix;

/** An applet that can hold the toolbar panel.
 **/

public class miltoolbarapp extends iiiapplet
{
    
    /**
     * Runs the applet as an application by calling init and then start directly.
     */
    public static void main(String[] args)
    {
        miltoolbarapp app = new miltoolbarapp();
        app.init();
        app.start();
    }
    
    protected milmainpanel createMainPanel()
    {
        return new miltoolbarpanel();
    }
    
    /**
     * Names the option subkey this applet's settings are stored under.
     */
    public String getOptionSubkey()
    {
        return "CONTROLBAR";
    }
    
    public boolean canSaveOptions()
    {
        return false;
    }
    
    /**
     * The toolbar does not cache resources.
     **/
    protected boolean shouldCacheResources()
    {
        return false;
    }
}
