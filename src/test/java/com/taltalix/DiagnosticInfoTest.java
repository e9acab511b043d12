package com.taltalix;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.md.DiagnosticViewer;

/**
 * The About box's Diagnostic Info, as its button runs it after a session's requests: the client's
 * message timings go to the central server (logcomms), one line each, headed by the client's origin.
 */
public class DiagnosticInfoTest
{
    @Test(timeout = 120000)
    public void diagnosticInfo() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that diagnosticInfo starts. */
    public static class InOwnJvm
    {
        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn();
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        @Test(timeout = 60000)
        public void messageTimingsGoToTheServer() throws Exception
        {
            milstdprotocol.getJLoadList("jload");
            PrintStream out = System.out;
            ByteArrayOutputStream seen = new ByteArrayOutputStream();
            System.setOut(new PrintStream(seen, true));
            try
            {
                DiagnosticViewer.writeToServer();
                for (int i = 0; i < 100 && !seen.toString().contains("logcomms "); i++)
                    Thread.sleep(100);
            }
            finally
            {
                System.setOut(out);
            }
            // origin (process@host:session):start offset:sequence id:duration
            assertTrue(seen.toString(), seen.toString().matches("(?s).*logcomms \\S+: \\d+@[^:]+:\\d+:\\d+:\\d+\\.\\d+:\\d+\\n.*"));
        }
    }
}
