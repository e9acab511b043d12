/*
 * Keeps one lazily created SchedulerPanel, built on the main panel's scheduler database and
 * started on the first request, and returns it to every caller.
 */
package com.taltalix;

import com.taltalix.scheduler.SchedulerPanel;

public class SchedulerModePanelFactory
{
    private static SchedulerPanel panel = null; 

    public static SchedulerPanel getInstance()
    {
        if (panel == null)
        {
            milmainpanel mainpanel = AppContext.getAppContext().getMainPanel();
            panel = new SchedulerPanel(mainpanel.getSchedulerDatabase());
            panel.startPanel();
        }
        return panel;
    }
}
