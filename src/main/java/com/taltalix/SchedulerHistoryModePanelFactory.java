/*
 * Lazily creates one SchedulerHistoryPanel on the main panel's scheduler database, starts it, and
 * returns that same instance on every later call.
 */
package com.taltalix;

import com.taltalix.scheduler.SchedulerHistoryPanel;

public class SchedulerHistoryModePanelFactory
{
    private static SchedulerHistoryPanel panel = null; 

    public static SchedulerHistoryPanel getInstance()
    {
        // Only the first call creates the panel and calls startPanel.
        if (panel == null)
        {
            milmainpanel mainpanel = AppContext.getAppContext().getMainPanel();
            panel = new SchedulerHistoryPanel(mainpanel.getSchedulerDatabase());
            panel.startPanel();
        }
        return panel;
    }
}
