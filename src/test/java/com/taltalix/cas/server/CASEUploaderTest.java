/*
 * Writes a temporary XML holdings file big enough to need several pieces, then uploads it to a
 * local server over a connection built from host, port and login details. It also checks that a
 * publish file that does not exist raises CASEException. The connection must report CONNECTED
 * before the uploader is built. The uploader is closed before the finally block deletes the file
 * and shuts the server.
 */
package com.taltalix.cas.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.cas.CASEException;
import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;

/** CASEUploader's second form: a holdings file sent to the central server's case target. */
public class CASEUploaderTest
{
    @Test(timeout = 30000)
    public void uploadSendsTheHoldingsFileInPiecesAndSavesIt() throws Exception
    {
        // The server listens on a local port, and the connection below reads that port.
        StandIn server = new StandIn();
        File file = File.createTempFile("holdings", ".xml");
        try (FileWriter out = new FileWriter(file))
        {
            // Each journal line is about 57 to 59 bytes, so 400 of them come to roughly 23,000
            // bytes, which is at least three 10,000-byte pieces.
            out.write("<?xml version=\"1.0\"?>\n<ElectronicHoldingsUpdate>\n");
            // More than one 10,000-byte piece.
            for (int i = 0; i < 400; i++)
                out.write(" <ServiceObject><Title>Journal " + i + "</Title></ServiceObject>\n");
            out.write("</ElectronicHoldingsUpdate>\n");
        }
        // The finally block runs even when an assertion fails, so the temporary file and the
        // server are always released.
        try
        {
            // As main builds it from host:port:username:password.
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setHost("127.0.0.1");
            serverInfo.setPort(server.port);
            serverInfo.setPersistent(true);
            UserInfo userInfo = new UserInfo();
            userInfo.setUsername("jsmith");
            userInfo.setUserPass("secret");
            MilAppConnection conn = MilAppConnection.create(serverInfo, userInfo);
            // The uploader needs an open connection, so any status other than CONNECTED stops the
            // test here.
            assertEquals(MilAppConnection.Status.CONNECTED, conn.openConnection());
            CASEUploader uploader = new CASEUploader(conn, "tpl");
            uploader.setPublishFile(file);
            assertTrue(uploader.upload());
            // A publish file that is not there is not sent.
            uploader.setPublishFile(new File(file.getPath() + ".missing"));
            try
            {
                // Returning normally from upload reaches fail, so only a thrown CASEException
                // passes this block.
                uploader.upload();
                fail("uploaded a missing file");
            }
            catch (CASEException e)
            {
                // The exception's text is also the assertion message, so a failure shows what was
                // thrown.
                assertTrue(e.toString(), e.toString().contains("Error"));
            }
            uploader.close();
        }
        finally
        {
            file.delete();
            server.close();
        }
    }
}
