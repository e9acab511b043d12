package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The control bar: a toolbar whose buttons run shell commands, open web pages, show a piece of
 * information or start the staff client. The buttons are read from the local file
 * miltoolbar.cfg in the working directory, one a line:
 * <pre>type|label|tooltip|icon|command</pre>
 * where type is shell, url, info or millennium. Lines starting with '#' are skipped. Without
 * the file the bar holds only the button that starts the staff client.
 */
public class miltoolbarpanel extends milmainpanel
{
    public static final String CONFIG_FILE = "miltoolbar.cfg";

    private iiitoolbar m_Toolbar;
    private Hashtable m_hMillenniumInfo = new Hashtable();
    private final List m_Processes = new ArrayList();

    public String getApplicationName()
    {
        return( m_String.getString("Control Bar") );
    }

    protected boolean beforeVisible()
    {
        super.beforeVisible();

        m_Toolbar = new iiitoolbar();
        List entries = readConfig(new File(CONFIG_FILE));
        if (entries.isEmpty())
        {
            Hashtable info = new Hashtable();
            info.put("type", "millennium");
            entries.add(info);
        }
        for (int i = 0; i < entries.size(); i++)
        {
            Hashtable info = (Hashtable)entries.get(i);
            miltbaction action = createAction(info);
            if (action != null)
                m_Toolbar.add(action);
        }

        m_Frame.setToolbar(m_Toolbar);
        m_Frame.setNavigationBar(null);
        m_Frame.setWorkPanel(this);
        setLayout(new BorderLayout());
        m_Frame.pack();
        return true;
    }

    /**
     * Reads the button entries; a missing or unreadable file gives an empty list.
     */
    static List readConfig(File file)
    {
        List entries = new ArrayList();
        if (!file.canRead())
            return entries;
        try (BufferedReader br = new BufferedReader(new FileReader(file)))
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                String[] parts = line.split("\\|", -1);
                Hashtable info = new Hashtable();
                String[] keys = { "type", "label", "tooltip", "icon", "commandline" };
                for (int i = 0; i < keys.length && i < parts.length; i++)
                    info.put(keys[i], parts[i].trim());
                entries.add(info);
            }
        }
        catch (IOException e)
        {
            printStr("Cannot read " + file + ": " + e);
        }
        return entries;
    }

    private miltbaction createAction(Hashtable info)
    {
        String type = (String)info.get("type");
        String label = (String)info.get("label");
        String tooltip = (String)info.get("tooltip");
        String icon = (String)info.get("icon");
        String command = (String)info.get("commandline");
        if (type == null)
            return null;
        if (label == null || label.length() == 0)
            label = type.equals("millennium") ? "$SYSTEM_TYPE" : type;
        if (tooltip == null || tooltip.length() == 0)
            tooltip = label;
        if (icon != null && icon.length() == 0)
            icon = null;
        if (command == null)
            command = "";

        if (type.equalsIgnoreCase("shell"))
            return new ShellAction(this, info, label, tooltip, icon, command);
        else if (type.equalsIgnoreCase("url"))
            return new UrlAction(this, info, label, tooltip, icon, command);
        else if (type.equalsIgnoreCase("info"))
            return new InfoAction(this, info, label, tooltip, icon, command);
        else if (type.equalsIgnoreCase("millennium"))
        {
            m_hMillenniumInfo = info;
            return new MillenniumAction(this, info, label, tooltip, icon, command);
        }
        printStr("Unknown control bar entry type " + type);
        return null;
    }

    /**
     * Shows the entry's text.
     */
    public void doInfo(Hashtable info)
    {
        String text = (String)info.get("commandline");
        milmsgbox dlg = new milmsgbox(m_String.getString("Information"));
        dlg.addMessage(text == null ? "" : text);
        dlg.showDialog(m_Frame);
    }

    /**
     * Starts the staff client: the entry's command line if it has one, otherwise the launcher
     * in a new Java process with this program's class path.
     */
    public void doMillennium()
    {
        String command = (String)m_hMillenniumInfo.get("commandline");
        if (command != null && command.length() > 0)
        {
            doShell(m_hMillenniumInfo);
            return;
        }
        Hashtable info = new Hashtable(m_hMillenniumInfo);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The launcher runs with this JVM's options and class path, against the server the control
        // bar was started with; it starts the staff client, not a second control bar.
        List cmd = new ArrayList();
        cmd.add(java);
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.addAll(Arrays.asList(new String[] { "-cp", System.getProperty("java.class.path"),
            iiiloader.class.getName(), "ip=" + AppContext.getAppContext().getServerIP(),
            "port=" + AppContext.getAppContext().getServerPort(), "local=true", "toolbar=false" }));
        info.put("commandarray", (String[])cmd.toArray(new String[cmd.size()]));
        info.put("commandline", java + " " + iiiloader.class.getName());
        runProcess(info);
    }

    /**
     * Runs the entry's command line, unless its process is still running.
     */
    public void doShell(Hashtable info)
    {
        if (info.get("process") != null)
        {
            printStr("Already running " + info.get("commandline"));
            return;
        }
        runProcess(info);
    }

    private void runProcess(Hashtable info)
    {
        ToolbarProcess tp = new ToolbarProcess(this, info);
        synchronized (m_Processes)
        {
            m_Processes.add(tp);
        }
        new ProcessRunner(tp).start();
    }

    /**
     * Opens the entry's address in the browser.
     */
    public void doURL(Hashtable info)
    {
        String url = (String)info.get("commandline");
        if (url == null || url.length() == 0)
            return;
        try
        {
            Desktop.getDesktop().browse(new URI(url));
        }
        catch (Exception e)
        {
            printStr("Cannot open " + url + ": " + e);
            milmsgbox.doWarning(m_Frame, "Error", m_String.format("Cannot open %0", url));
        }
    }

    /**
     * Called by a ProcessRunner when its process has ended: forgets the finished processes.
     */
    public void doExitting()
    {
        synchronized (m_Processes)
        {
            for (int i = m_Processes.size() - 1; i >= 0; i--)
            {
                ToolbarProcess tp = (ToolbarProcess)m_Processes.get(i);
                if (tp.m_hInfo.get("process") == null)
                    m_Processes.remove(i);
            }
        }
    }

    /**
     * Brings the control bar's window to the front, restored if it was iconified.
     */
    public void ensureVisible()
    {
        if (m_Frame == null)
            return;
        if (m_Frame.getExtendedState() == Frame.ICONIFIED)
            m_Frame.setExtendedState(Frame.NORMAL);
        m_Frame.setVisible(true);
        m_Frame.toFront();
    }

    /**
     * Ends the processes still running, then exits.
     */
    public void doExit()
    {
        synchronized (m_Processes)
        {
            for (int i = 0; i < m_Processes.size(); i++)
            {
                Process p = (Process)((ToolbarProcess)m_Processes.get(i)).m_hInfo.get("process");
                if (p != null)
                    p.destroy();
            }
            m_Processes.clear();
        }
        super.doExit();
    }

    public static void printStr(String msg)
    {
        System.out.println("miltoolbar:" + msg);
    }

    /**
     * A toolbar button. Its entry (type, label, tooltip, icon, commandline) is kept in m_hInfo;
     * the command is the action's ID.
     */
    public abstract class miltbaction extends iiiaction
    {
        protected Hashtable m_hInfo;

        public miltbaction(Hashtable info, String label, String tooltip, String iconName, String command)
        {
            super(command, label, label, tooltip, IconProxy.getProxy(iconName));
            m_hInfo = info;
        }
    }

    /**
     * A process started from the control bar, with the IPC link to it.
     */
    public static class ToolbarProcess
    {
        final miltoolbarpanel panel;
        final Hashtable m_hInfo;
        IPCDispatcher m_IPCDispatcher;

        ToolbarProcess(miltoolbarpanel panel, Hashtable info)
        {
            this.panel = panel;
            this.m_hInfo = info;
        }

        /**
         * The command as an array when the entry gives one; otherwise null, and the command line
         * is split on white space. A command line with double quotes is split here, keeping
         * quoted parts together.
         */
        String[] getCommandArray(String commandLine)
        {
            Object array = m_hInfo.get("commandarray");
            if (array instanceof String[])
                return (String[])array;
            if (commandLine == null || commandLine.indexOf('"') < 0)
                return null;
            List parts = new ArrayList();
            StringTokenizer st = new StringTokenizer(commandLine, "\"", true);
            boolean quoted = false;
            while (st.hasMoreTokens())
            {
                String tok = st.nextToken();
                if (tok.equals("\""))
                {
                    quoted = !quoted;
                    continue;
                }
                if (quoted)
                    parts.add(tok);
                else
                {
                    StringTokenizer ws = new StringTokenizer(tok);
                    while (ws.hasMoreTokens())
                        parts.add(ws.nextToken());
                }
            }
            return (String[])parts.toArray(new String[parts.size()]);
        }
    }
}
