/*
 * Reacts to IPC messages from the child process that a ProcessRunner started; only message ID 1
 * has any effect.
 */
package com.taltalix;

class ProcessIpcListener implements IPCListener
{
    private final ProcessRunner runner;
    
    ProcessIpcListener(ProcessRunner runner)
    {
        this.runner = runner;
    }
    
    public void IPCAction(IPCEvent e)
    {
        // Message 1 is the reply to the toolbar contents request
        if (e.getID() == 1)
        {
            // Revalidate and repaint follow so the panel's layout and drawing reflect the reply.
            runner.toolbarProcess.panel.ensureVisible();
            runner.toolbarProcess.panel.revalidate();
            runner.toolbarProcess.panel.repaint();
        }
    }
}
