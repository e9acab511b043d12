package com.taltalix;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;

/**
 * The cataloguing-options driver (`java com.taltalix.milcateos ip= port= mildata_port=`) sets up
 * the client context from its arguments and prints the server's cateos table.
 */
public class CatalogingOptionsTest
{
    @Test
    public void driverPrintsTheServersCatalogingOptions() throws Exception
    {
        // Kept so the finally block can restore it even when the driver throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (StandIn server = new StandIn())
        {
            System.setOut(new PrintStream(out, true));
            milcateos.main(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                          "program=milcat" });
        }
        finally
        {
            System.setOut(stdout);
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            ApplicationContext.Registry.register(null);
        }
        // The whole captured output is the failure message, so a mismatch shows what was printed.
        assertTrue(out.toString(), out.toString().contains("key=\"marc_editor\", value=\"true\""));
    }
}
