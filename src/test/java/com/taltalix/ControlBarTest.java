package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * The control bar's buttons, read from miltoolbar.cfg in the folder it runs in: one button a line,
 * type|label|tooltip|icon|command line; comments and blank lines are skipped, and no file gives
 * none (the bar then offers the system's own button).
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
            assertEquals(2, entries.size());
            Hashtable first = (Hashtable) entries.get(0);
            assertEquals("millennium", first.get("type"));
            assertEquals("Unified client", first.get("label"));
            assertEquals("", first.get("icon"));
            assertTrue(((String) first.get("commandline")).endsWith("ip=127.0.0.1 port=2000"));
            assertEquals("http://127.0.0.1:4600/", ((Hashtable) entries.get(1)).get("commandline"));
        }
        finally
        {
            cfg.delete();
        }
        assertTrue(miltoolbarpanel.readConfig(new File(cfg.getPath() + ".none")).isEmpty());
    }
}
