package com.taltalix;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;

/**
 * Serials Claiming's Claim All (milrangepanel.doClaimAll): the range search for claimable
 * check-in records, its status poll and the confirmed claim, as milstdprotocol sends them to the
 * central-server stand-in.
 */
public class SerialsClaimAllTest
{
    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new StandIn();
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        mildebug.iiistart(new String[] { "ip=127.0.0.1", "port=" + server.port, "mildata_port=" + server.dataPort,
                                         "program=sierra", "username=jsmith", "password=secret" });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        try
        {
            if (milproto.hasPermanentConnection())
                new milproto(milproto.PERM).close();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    @Test
    public void claimAllCountsTheOverdueIssuesOfTheRangeAndClaimsThem()
    {
        // c1000030's two late boxes (of four: one arrived, one not due)
        Hashtable ht = milstdprotocol.milstdCheckClaimables("range", "c1000030", "c1000071", "claiming");
        assertEquals("ok", ht.get("status"));
        ht = milstdprotocol.milstdGetClaimallStatus();
        assertEquals("done", ht.get("result"));
        assertEquals("2", ht.get("claimables"));
        milstdprotocol.milstdClaimallConfirmed();

        // claimed today, none is late
        milstdprotocol.milstdCheckClaimables("range", "c1000030", "c1000071", "claiming");
        assertEquals("0", milstdprotocol.milstdGetClaimallStatus().get("claimables"));
        milstdprotocol.milstdstopCheckinClaimAll();

        // a range that ends before it starts: "Warning: Claim all failed" with the server's message
        ht = milstdprotocol.milstdCheckClaimables("range", "c1000099", "c1000001", "claiming");
        assertEquals("error", ht.get("status"));
    }
}
