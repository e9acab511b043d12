/*
 * Runs on its own thread, starting the command stored under "commandline" in the toolbar process's
 * info table and waiting for it to exit. While the child runs, its Process sits under "process" in
 * that table. An ErrorStreamPump copies its error output, and a new IPC dispatcher connects its
 * standard streams. After exit the entry is removed and the panel's doExitting runs. Any exception
 * is printed and ends the thread.
 */
package com.taltalix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

class ProcessRunner extends Thread
{
    final miltoolbarpanel.ToolbarProcess toolbarProcess;
    
    ProcessRunner(miltoolbarpanel.ToolbarProcess toolbarProcess)
    {
        this.toolbarProcess = toolbarProcess;
    }
    
    public void run()
    {
        try
        {
            String commandLine =
                (String)toolbarProcess.m_hInfo.get("commandline");
            miltoolbarpanel.printStr("Running " + commandLine);
            
            Process p;
            
            String[] cmdarray = toolbarProcess.getCommandArray(commandLine);
            // With no array, exec gets the whole string and splits it on whitespace.
            if (cmdarray != null)
            {
                p = Runtime.getRuntime().exec(cmdarray);
            }
            else
            {
                p = Runtime.getRuntime().exec(commandLine);
            }
            toolbarProcess.m_hInfo.put("process", p);
            
            BufferedReader errorReader = new BufferedReader(
                new InputStreamReader(p.getErrorStream()));
            new ErrorStreamPump(this, errorReader).start();
            
            // The autoflush PrintStream sends each message to the child immediately.
            toolbarProcess.m_IPCDispatcher = new IPCDispatcher(
                p.getInputStream(), new PrintStream(p.getOutputStream(),
                true));
            toolbarProcess.m_IPCDispatcher.addIPCListener(new ProcessIpcListener(this));
            // Message 1 asks the child process about its toolbar contents
            toolbarProcess.m_IPCDispatcher
                .sendMessage(1);
            
            // Blocks this thread, not the caller's, until the child exits.
            p.waitFor();
            toolbarProcess.m_hInfo.remove("process");
            miltoolbarpanel.printStr("Done Running " + commandLine);
            toolbarProcess.panel.doExitting();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
