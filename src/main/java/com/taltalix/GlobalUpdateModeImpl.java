/*
 * Base for the global update navigation modes. It passes the option key and labels to NavModeImpl
 * and declares the panel lifecycle, meaning building, loading, focus, refresh and quit, that each
 * subclass supplies. It also provides default name, panel name and display text.
 */
package com.taltalix;

public abstract class GlobalUpdateModeImpl extends milmainpanel.NavModeImpl
{
    private static final String NAME = "Global Update";
    /**
     * Panel name shared by every subclass, since none overrides getPanelName.
     */
    private static final String PANEL = "global update panel";
    
    
    public GlobalUpdateModeImpl(OptionKey key, String sActionID, String sActionName, 
                                String sDesc)
    {
	    super(key, sActionID, sActionName, sDesc);
    }
    
    public abstract Object buildPanel();
    public abstract void createLoader();
    public abstract void setPanel(Object panel);
    public abstract SwingWorker getLoader();
    public abstract iiipanel getPanel();
    public abstract void requestFocus();
    public abstract boolean hasSpecialOperation();
    public abstract void performSpecialOperation();
    public abstract boolean doQuit();

    public String getName() 
    { 
            return NAME;
    }
    public String getPanelName() 
    { 
            return PANEL;
    }

    /**
     * Reads the private NAME constant, so it shows the localized "Global Update" even when a
     * subclass overrides getName.
     */
    public String toString()
    {
            return  milstring.getInstance().getString( NAME );
    }
}
