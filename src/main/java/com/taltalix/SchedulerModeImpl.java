/*
 * Base for the scheduler navigation modes. It fixes the mode name and the panel name, and declares
 * the panel, loader and quit hooks that each subclass supplies. Unless a subclass overrides it,
 * isAvailable returns false.
 */
package com.taltalix;

public abstract class SchedulerModeImpl
    extends milmainpanel.NavModeImpl
{
    private static final String NAME = "Scheduler";
    private static final String PANEL = "scheduler panel";

    public SchedulerModeImpl(OptionKey key, String sActionID, String sActionName, String sDesc)
    {
        super( key, sActionID, sActionName, sDesc );
    }
    
    public abstract Object buildPanel();
    public abstract void createLoader();
    public abstract SwingWorker getLoader();
    
    public String getName()
    {
        return NAME;
    }   
    
    public abstract void setPanel(Object panel);
    public abstract iiipanel getPanel();
    public abstract boolean doQuit();
    
    public String getPanelName()
    {
        return PANEL;
    }
    
    public boolean isAvailable()
	{
	    return false;
	}
	
    public String toString()
    {
        // The lookup key is the literal Scheduler, which is the same text as NAME.
        return (milstring.getInstance()).getString( "Scheduler" );
    }
}
