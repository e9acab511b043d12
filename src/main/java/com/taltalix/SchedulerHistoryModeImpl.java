/*
 * Common base for the job history navigation modes. It fixes the mode name and the panel name, and
 * leaves panel building, loading, panel storage and quit handling to subclasses. Unless a subclass
 * overrides isAvailable, the mode reports itself unavailable.
 */
package com.taltalix;

public abstract class SchedulerHistoryModeImpl
    extends milmainpanel.NavModeImpl
{
    private static final String NAME = "Job History";
    private static final String PANEL = "scheduler history panel";

    public SchedulerHistoryModeImpl(OptionKey key, String sActionID, String sActionName, String sDesc)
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
        // The display text is NAME looked up through milstring, not the raw constant.
        return (milstring.getInstance()).getString(NAME);
    }

}
