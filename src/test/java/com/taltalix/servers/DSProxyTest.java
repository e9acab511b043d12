/*
 * Starts an XmlOpac server loaded from the bundled data.txt and sends title searches through a
 * DSProxy with WXDSRequest. Each reply's ENTRYCOUNT and record are checked. A second test needs no
 * server: it checks that the item range set on a request appears in its XML.
 */
package com.taltalix.servers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

import centralserver.CentralServer;
import centralserver.Data;
import centralserver.XmlOpac;

/**
 * The client of the web catalogue's XML data server: a title search sent through DSProxy comes
 * back with the matching record; a term that matches nothing comes back with no record.
 */
public class DSProxyTest
{
    @Test(timeout = 30000)
    public void titleSearchFindsTheRecord() throws Exception
    {
        InputStream in = CentralServer.class.getResourceAsStream("/centralserver/data.txt");
        XmlOpac server;
        // The data stream is closed in finally whether loading or starting the server fails.
        try { server = new XmlOpac(0, Data.load(in, "127.0.0.1", 0, 0)); }
        finally { in.close(); }
        try
        {
            // The proxy takes its port as a string, so the port the server reports is converted.
            DSProxy proxy = new DSProxy("127.0.0.1", String.valueOf(server.port()), "/xmlopac");
            // Both searches pass the term with a leading t, followed by the title words.
            String found = proxy.connect(new WXDSRequest(proxy, "tpride and"), "eng").getResponseString();
            assertTrue(found, found.contains("<ENTRYCOUNT>1</ENTRYCOUNT>"));
            assertTrue(found, found.contains("b1000001") && found.contains("Pride and prejudice"));
            assertFalse(found, found.contains("Citizen Kane"));

            String none = proxy.connect(new WXDSRequest(proxy, "tno such title"), "eng").getResponseString();
            assertTrue(none, none.contains("<ENTRYCOUNT>0</ENTRYCOUNT>"));
        }
        finally
        {
            // The server is closed in finally, so a failed assertion does not leave it running.
            server.close();
        }
    }

    @Test(timeout = 30000)
    public void theItemRangeGoesWithTheRequest() throws Exception
    {
        // The proxy only supplies settings here; toXML serialises the request and nothing connects
        // to port 8989.
        WXDSRequest request = new WXDSRequest(new DSProxy("127.0.0.1", "8989", "/xmlopac"), "tpride and");
        request.setItemStart(Integer.valueOf(3));
        request.setItemCount(Integer.valueOf(5));
        String xml = request.toXML();
        assertTrue(xml, xml.contains("<ITEMSTART>3</ITEMSTART>") && xml.contains("<ITEMCOUNT>5</ITEMCOUNT>"));
    }
}
