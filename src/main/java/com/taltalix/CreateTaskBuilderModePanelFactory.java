/*
 * Lazily creates one shared TaskBuilderPanel: the first call builds it from the registry lookup,
 * starts it and names it, and later calls return that same instance.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.scheduler.task.TaskBuilderPanel;

public class CreateTaskBuilderModePanelFactory 
{
    private static TaskBuilderPanel panel = null;
    public static TaskBuilderPanel getInstance() 
    {
        if (panel == null) 
        {
            panel = TaskBuilderPanel.create(ApplicationContext.Registry.lookup());
            
            panel.startPanel();
            panel.setName("TaskBuilderPanel");
        }
        return panel;
    }
}
