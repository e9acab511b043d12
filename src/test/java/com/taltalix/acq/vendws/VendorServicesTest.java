/*
 * Starts a local HTTP server built from VendorServices and a catalogue resource, then points the
 * JVM's HTTP proxy settings at it, so each vendor service class that calls its own fixed vendor
 * address is answered by that local server. start runs once before all tests and stop once after
 * them. The proxy properties are JVM-wide state that every test shares. Each test builds one
 * service, searches by ISBN or title, checks the hit count and the fields read through that
 * service's own accessors, and checks that an unknown ISBN gives an empty array.
 */
package com.taltalix.acq.vendws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.taltalix.acq.vendws.generic.RecordInfo;

import vendorws.VendorServices;

/**
 * The vendor web-service searches of acquisitions, each at its fixed vendor address, which the
 * JVM's proxy setting points at the vendor web-service stand-in.
 */
public class VendorServicesTest
{
    /**
     * Assigned once in start and stopped in stop, so stop relies on start having got as far as
     * assigning it.
     */
    private static HttpServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        InputStream in = VendorServices.class.getResourceAsStream("/vendorws/catalogue.txt");
        // Port 0 lets the system pick a free port, and the finally closes the catalogue stream
        // whether or not building or starting the server throws.
        try { server = new VendorServices(in).start(0); }
        finally { in.close(); }
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The real port is known only after start, so it is read back from the bound address.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The inventory interface's built-in address is no vendor's: a search sent there is not
        // proxied, so it fails.
        System.setProperty("http.nonProxyHosts", "invexp.example");
    }

    @AfterClass
    public static void stop()
    {
        // Cleared before the server stops so that later code in the same JVM does not send HTTP
        // traffic to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    @Test(timeout = 30000)
    public void jobberSearchFindsTheTitleByIsbnWithItsPrice()
    {
        BrodartService svc = new BrodartService(null);
        // The results are typed Object, so price and availability are read back through the same
        // service's accessors.
        Object[] found = svc.queryVendorByISBN("9780142000663");
        assertEquals(1, found.length);
        assertEquals("12.00", svc.getEPrice(found[0]));
        assertEquals("IN STOCK", svc.getAvailability(found[0]));
        // An ISBN the vendor does not sell finds nothing.
        assertEquals(0, svc.queryVendorByISBN("9780000000000").length);
    }

    @Test(timeout = 30000)
    public void inventoryServiceSearchesTheOperationsItsWsdlOffers()
    {
        // The WSDL address is on a vendor host, so fetching it also goes through the proxy.
        VendWSSearch.Param param = new VendWSSearch.Param(0, 1, "Pong", "", "http://www.midwesttapes.com/services/InventoryExpress?WSDL",
                                                          "user", "code", "", "");
        GenericInvExpService svc = new GenericInvExpService(param);
        // The cast succeeds only if the service builds its result as a RecordInfo array, not a
        // plain Object array.
        RecordInfo[] found = (RecordInfo[]) svc.queryVendorByISBN("9780783293189");
        assertEquals(1, found.length);
        assertEquals("Citizen Kane", found[0].getTitle());
        assertEquals("BACKORDERED", svc.getAvailability(found[0]));
        assertEquals(0, svc.queryVendorByISBN("9780000000000").length);
    }

    @Test(timeout = 30000)
    public void inventoryServiceSearchesAtTheAddressItsWsdlGives()
    {
        // The vendor's WSDL names its own service address, where both searches go.
        VendWSSearch.Param param = new VendWSSearch.Param(0, 1, "Pong", "", "http://www.midwesttapes.com/services/InventoryExpress?WSDL",
                                                          "user", "code", "", "");
        GenericInvExpService svc = new GenericInvExpService(param);
        Object[] found = svc.queryVendorByTitle("Citizen Kane");
        assertNotNull("no answer from the vendor's address", found);
        assertEquals("9780783293189", ((RecordInfo) found[0]).getISBN());
    }

    @Test(timeout = 30000)
    public void companionServiceFindsBooksByTitleThroughItsDynamicCall()
    {
        VendWSSearch.Param param = new VendWSSearch.Param(0, 1, "Ingram", "ing", "http://tb2bigus.ingrambook.com/cws/companion.asmx?WSDL",
                                                          "sample_account", "", "", "");
        IngramDIIInfo svc = new IngramDIIInfo(param);
        Object[] found = svc.queryVendorByTitle("da vinci");
        assertEquals(1, found.length);
        assertEquals("24.95", svc.getEPrice(found[0]));
        assertEquals(0, svc.queryVendorByISBN("0000000000").length);
    }
}
