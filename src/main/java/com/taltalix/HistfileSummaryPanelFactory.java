/*
 * Lazily creates one shared HistfileSummary panel, starting it on first request and returning that
 * same instance afterwards.
 */
package com.taltalix;

import com.taltalix.acq.HistfileSummary;

public class HistfileSummaryPanelFactory
{
    private static HistfileSummary panel = null;
    
    public static HistfileSummary getInstance() 
    {
        if (panel == null) {
            panel = new HistfileSummary();
            panel.startPanel();
        }
        return panel;
    }
}
