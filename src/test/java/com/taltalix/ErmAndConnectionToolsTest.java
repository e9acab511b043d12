/*
 * Calls the electronic-resource parsers and the connection classes directly in this JVM. COUNTER
 * and electronic-holdings input comes from class-path samples under /erm or from temporary files
 * the test writes. The holdings and connection tests each open their own StandIn server in
 * try-with-resources, so its ports are freed after each test. The secure-data test first makes a
 * JKS keystore with the JDK's keytool, then has the server listen with it and sends the request
 * over that secure port.
 */
package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.connect.MilAppConnection;
import com.taltalix.connect.MildataUtils;
import com.taltalix.connect.Response;
import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;
import com.taltalix.erm.ElectronicHoldingsDocument;
import com.taltalix.erm.MonthlyCount;
import com.taltalix.erm.ResourceStat;
import com.taltalix.erm.counter.Counter3_0;
import com.taltalix.erm.counter.Counter4_0;

/**
 * The electronic-resource command-line tools (COUNTER report parsing, electronic-holdings update
 * files), the connection test's initials check and the e-commerce account test's secure data
 * request, as their mains run them.
 */
public class ErmAndConnectionToolsTest
{
    /**
     * Turns a test resource into a filesystem path, which the parsers take as a string. File(URI)
     * accepts only file: URIs, so the samples must sit on the class path as plain files, not
     * inside a jar.
     */
    private static String sample(String name) throws Exception
    {
        return new File(ErmAndConnectionToolsTest.class.getResource("/erm/" + name).toURI()).getPath();
    }

    @Test
    public void counterReportsGiveEachTitlesFullTextTotalsByMonth() throws Exception
    {
        List<List<ResourceStat>> parsed = new ArrayList<List<ResourceStat>>();
        // The same JR1 sample is read by both the 3.0 and the 4.0 parser, and each result must
        // pass the same checks below.
        parsed.add(Counter3_0.parseFile(sample("counter-jr1-sample.xml")));
        parsed.add(Counter4_0.parseFile(sample("counter-jr1-sample.xml"), false));
        for (List<ResourceStat> stats : parsed)
        {
            assertEquals(1, stats.size());
            ResourceStat stat = stats.get(0);
            assertEquals("Journal of Sample Studies", stat.getTitle());
            assertEquals("0028-0836", stat.getISSN1());
            assertEquals("1476-4687", stat.getISSN2());
            List<Integer> counts = new ArrayList<Integer>();
            for (MonthlyCount count : stat.getStatList())
                counts.add(count.getCount());
            assertEquals("only the ft_total counts", java.util.Arrays.asList(12, 7), counts);
        }
        // A file that is not there gives no statistics.
        assertTrue(Counter3_0.parseFile("no-such-report.xml").isEmpty());
    }

    @Test
    public void counter2ReportReadsAnOnlineOnlyJournalWithIndentedCounts() throws Exception
    {
        // An online-only title has no print_issn; the count text stands on its own lines.
        File file = File.createTempFile("counter2", ".xml");
        // Deleted when the JVM exits, so repeated runs do not leave temporary files behind.
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n<report>\n"
            + "<journal name=\"Online Journal\" online_issn=\"1476-4687\">\n"
            + "<requests start=\"2024-01-01\" end=\"2024-01-31\">\n  12\n</requests>\n"
            + "</journal>\n</report>\n").getBytes("UTF-8"));
        List<ResourceStat> stats = com.taltalix.erm.counter.Counter2_0.parseFile(file.getPath());
        assertEquals(1, stats.size());
        // The online ISSN becomes the second ISSN and comes back without its hyphen: 1476-4687
        // becomes 14764687.
        assertEquals("14764687", stats.get(0).getISSN2());
        // The whitespace and newlines around 12 in the requests element still parse to the count
        // 12.
        assertEquals(12, stats.get(0).getStatList().get(0).getCount());
    }

    @Test(timeout = 30000)
    public void electronicHoldingsUpdateIsReadAgainstTheServersDtd() throws Exception
    {
        // try-with-resources closes the server when the block ends, even when an assertion fails.
        try (StandIn server = new StandIn())
        {
            // As the main makes it: the file, the server's host, erm_dtd_location (port:dir) and
            // coverage_codepage.
            ElectronicHoldingsDocument doc = new ElectronicHoldingsDocument(
                new File(sample("ehu-sample.xml")), "127.0.0.1", server.dataPort + ":dtd", "utf8");
            assertEquals("Sample Publisher", doc.getSupplier());
            assertTrue(doc.getColumns().toString(), doc.getColumns().contains("ISSN"));
            Map<?, ?> data = doc.getData();
            // The sample yields exactly one entry in the data map.
            assertEquals(1, data.size());
            assertTrue(data.toString(), data.toString().contains("0028-0836"));
        }
    }

    @Test(timeout = 30000)
    public void eachRowOfAnElectronicHoldingsUpdateKeepsItsTitle() throws Exception
    {
        // The first row ends with its title, the column the second row begins with.
        File file = File.createTempFile("ehu", ".xml");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n<ElectronicHoldingsUpdate>\n"
            + "<ServiceObject><ServiceIdentifier><VendorId>sample</VendorId></ServiceIdentifier>\n"
            + "<ObjectDescription><Title>Journal One</Title></ObjectDescription>\n"
            + "<ObjectDescription><Title>Journal Two</Title><ISSN>1234-5678</ISSN></ObjectDescription>\n"
            + "</ServiceObject></ElectronicHoldingsUpdate>\n").getBytes("UTF-8"));
        try (StandIn server = new StandIn())
        {
            ElectronicHoldingsDocument doc = new ElectronicHoldingsDocument(
                file, "127.0.0.1", server.dataPort + ":dtd", "utf8");
            // Data is keyed by VendorId, and each row lists vendor, title and ISSN, with an empty
            // string where the row has no ISSN. So Journal One's row must not take Journal Two's
            // title or ISSN.
            assertEquals("{sample=[[sample, Journal One, ], [sample, Journal Two, 1234-5678]]}",
                doc.getData().toString());
        }
    }

    @Test(timeout = 30000)
    public void connectionTakesInitialsOnlyWithTheirPassword() throws Exception
    {
        try (StandIn server = new StandIn())
        {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setHost("127.0.0.1");
            serverInfo.setPort(server.port);
            serverInfo.setPersistent(true);
            UserInfo userInfo = new UserInfo();
            userInfo.setUsername("jsmith");
            userInfo.setUserPass("secret");
            MilAppConnection conn = MilAppConnection.create(serverInfo, userInfo);
            // The connection must be open before setUser, which sends the initials over it.
            assertTrue(conn.openConnection() == MilAppConnection.Status.CONNECTED);
            try
            {
                UserInfo wrong = new UserInfo();
                wrong.setInitials("qa");
                wrong.setInitPass("nope");
                // Initials with a wrong password are refused and leave the connection's initials
                // unchanged.
                assertFalse(conn.setUser(wrong).statusOK());
                assertFalse("qa".equals(conn.getInitials()));
                UserInfo qa = new UserInfo();
                qa.setInitials("qa");
                qa.setInitPass("qa");
                Response response = conn.setUser(qa);
                assertTrue(response.toString(), response.statusOK());
                assertEquals("qa", conn.getInitials());
            }
            finally
            {
                // Closed in finally, so the client connection ends before try-with-resources
                // closes the server.
                conn.close();
            }
        }
    }

    @Test(timeout = 60000)
    public void ecommerceAccountComesOverTheSecureDataPort() throws Exception
    {
        // TestGetEcomAcctProtocol's request, with a keystore made as the README makes it
        File keystore = new File(java.nio.file.Files.createTempDirectory("ecomacct").toFile(), "keystore");
        // Makes a fresh RSA key pair in a new JKS file inside a temporary directory; the store and
        // key passwords are the same value.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
            "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "365",
            "-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", "KEYSTORE_PASSWORD",
            "-keypass", "KEYSTORE_PASSWORD").redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so keytool cannot block on a full pipe;
        // exit 0 means the keystore was written.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        try (StandIn server = new StandIn())
        {
            ServerInfo info = new ServerInfo();
            info.setHost("127.0.0.1");
            // listenSecure opens a listener with that keystore and returns its port, which the
            // client uses instead of server.port.
            info.setPort(server.listenSecure(keystore.getPath()));
            info.setSocketTimeout(60);
            info.setPersistent(false);
            com.taltalix.milproto.Request request = new com.taltalix.milproto.Request("getecomacct");
            request.put("pnum", "1000010");
            request.put("libname", "main ");
            request.put("program", "1");
            // The same keystore path is passed to the client side of the request.
            Map response = MildataUtils.getSecureDataRequest(request, info, keystore.getPath());
            assertEquals(response.toString(), "ok", response.get("status"));
            assertEquals("Verisign", response.get("driver"));
            assertEquals("1", response.get("program"));
            // a patron the server does not hold
            request.put("pnum", "9999999");
            // The same request with an unknown patron number must come back as an error.
            assertEquals("error", MildataUtils.getSecureDataRequest(request, info, keystore.getPath()).get("status"));
        }
    }
}
