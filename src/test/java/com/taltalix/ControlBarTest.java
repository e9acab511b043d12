package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;

/**
 * The control bar's buttons, read from miltoolbar.cfg in the folder it runs in: one button a line,
 * type|label|tooltip|icon|command line; comments and blank lines are skipped, and no file gives
 * none (the bar then offers the system's own button), which starts the launcher against the server
 * the control bar was started with.
 */
public class ControlBarTest
{
    @Test
    public void buttonsComeFromTheConfigurationFile() throws Exception
    {
        File cfg = File.createTempFile("miltoolbar", ".cfg");
        try
        {
            Files.write(cfg.toPath(), Arrays.asList(
                "# the workstation's buttons",
                "millennium|Unified client|Start the unified client||java com.taltalix.iiiloader ip=127.0.0.1 port=2000",
                "",
                "url|Web catalogue|||http://127.0.0.1:4600/"));
            List entries = miltoolbarpanel.readConfig(cfg);
            // The comment line and the blank line yield no entries, so two lines of four give two
            // buttons.
            assertEquals(2, entries.size());
            Hashtable first = (Hashtable) entries.get(0);
            assertEquals("millennium", first.get("type"));
            assertEquals("Unified client", first.get("label"));
            // The empty fourth field is kept as an empty string, not left out of the table.
            assertEquals("", first.get("icon"));
            assertTrue(((String) first.get("commandline")).endsWith("ip=127.0.0.1 port=2000"));
            assertEquals("http://127.0.0.1:4600/", ((Hashtable) entries.get(1)).get("commandline"));
        }
        finally
        {
            // The file is deleted in finally, so a failed assertion still leaves no temporary file
            // behind.
            cfg.delete();
        }
        // This path is built from the just-deleted file, so it cannot exist when read.
        assertTrue(miltoolbarpanel.readConfig(new File(cfg.getPath() + ".none")).isEmpty());
    }

    @Test(timeout = 60000)
    public void systemButtonStartsTheLauncherAgainstTheControlBarsServer() throws Exception
    {
        StandIn server = new StandIn();
        try
        {
            System.setProperty("sierra.ws.host", "127.0.0.1");
            System.setProperty("sierra.ws.secure", "false");
            mildebug.iiistart(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                             "program=miltoolbar", "username=jsmith", "password=secret" });
            miltoolbarpanel bar = new miltoolbarpanel();
            bar.doMillennium();
            Field processes = miltoolbarpanel.class.getDeclaredField("m_Processes");
            processes.setAccessible(true);
            miltoolbarpanel.ToolbarProcess started = (miltoolbarpanel.ToolbarProcess) ((List) processes.get(bar)).get(0);
            List<String> command = Arrays.asList((String[]) started.m_hInfo.get("commandarray"));
            // The launcher's class name must come directly after the class path value in the
            // command array.
            assertEquals(iiiloader.class.getName(), command.get(command.indexOf(System.getProperty("java.class.path")) + 1));
            assertTrue(command.contains("ip=" + AppContext.getAppContext().getServerIP()));
            assertTrue(command.contains("port=" + server.port));
            // the staff client, not a second control bar
            assertTrue(command.contains("toolbar=false"));
            // The process may be absent; when present it is destroyed so the launched program does
            // not outlive the test.
            Process process = (Process) started.m_hInfo.get("process");
            if (process != null)
                process.destroy();
        }
        finally
        {
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            // Registering null clears the context this test's start created.
            ApplicationContext.Registry.register(null);
            server.close();
        }
    }
}
