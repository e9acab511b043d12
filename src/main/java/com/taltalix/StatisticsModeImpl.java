/*
 * Abstract base for statistics navigation modes. It fixes the mode's name and display text and
 * declares the panel and loader hooks that subclasses supply. Modes are unavailable unless a
 * subclass overrides isAvailable.
 */
package com.taltalix;

import com.taltalix.statistics.StatTopPanel;

public abstract class StatisticsModeImpl extends milmainpanel.NavModeImpl
{
	private static final String NAME = "Statistics";

    public StatisticsModeImpl(OptionKey key,String sActionID, String sActionName, String sDesc)
	{ super(key,sActionID,sActionName,sDesc); }

    public abstract Object buildPanel();
    public abstract void createLoader();
    public abstract SwingWorker getLoader();
	public abstract String getPanelName();
    public abstract StatTopPanel getPanel();
    public abstract boolean doQuit();
	public boolean isAvailable()
	{ return false; }
	public String getName()
	{ return NAME; }

    /**
     * The display text goes through milstring, while getName returns the fixed name.
     */
    public String toString() 
    { return milstring.getInstance().getString("Statistics"); }
}
