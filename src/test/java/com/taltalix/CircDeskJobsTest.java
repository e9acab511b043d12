package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

import centralserver.StandIn;

import com.taltalix.circ.PatronCircInfo;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;
import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record2.RecordKey;

/**
 * Jobs of the circulation desk and the unified client's tools against the central-server
 * stand-in, logged in as the launcher does (jsmith): check-out counts the item on the patron's
 * Checked-Out Items tab, check-in with no patron fills the waiting hold and says so, the character
 * map's diacritics table, and the facet settings.
 */
public class CircDeskJobsTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        iiiloader loader = new ObjenesisStd().newInstance(iiiloader.class);
        Map<String, String> args = new Hashtable<String, String>();
        String[][] values = {
            { "ip", "127.0.0.1" }, { "port", String.valueOf(server.port) }, { "workdir", "." },
            { "username", "" }, { "password", "" }, { "initials", "" }, { "initpass", "" },
            { "acctunit", "0" }, { "program", "sierra" }, { "toolbar", "false" }, { "local", "true" } };
        for (String[] v : values)
            args.put(v[0], v[1]);
        Field field = iiiloader.class.getDeclaredField("m_args");
        field.setAccessible(true);
        field.set(loader, args);
        loader.init();
        Map<?, ?> reply = loader.launchServerFromSplashPanel("jsmith", "secret");
        assertEquals(reply.toString(), "ok", reply.get("status"));

        // The applet parameters, read up to where the applet would be made.
        final Map<?, ?>[] params = new Map<?, ?>[1];
        iiiloader.setLoginListener((LoginListener) Proxy.newProxyInstance(
            LoginListener.class.getClassLoader(), new Class<?>[] { LoginListener.class },
            (proxy, method, a) -> {
                if (method.getName().equals("onConnectedToServer"))
                {
                    params[0] = (Map<?, ?>) a[0];
                    throw new IllegalStateException("applet would start");
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
        try
        {
            loader.connectToServer((String) reply.get("url"));
        }
        catch (IllegalStateException e)
        {
            // the applet would start here
        }
        finally
        {
            iiiloader.setLoginListener(null);
        }

        // The context the applet sets up from them (iiiapplet.init).
        if (!AppContext.isInitialized())
            AppContext.initialize("sierra").setSystemType(SystemType.SIERRA);
        AppContext context = AppContext.getAppContext();
        String ipPort = (String) params[0].get("ipPort");
        context.setServerIP(ipPort.substring(0, ipPort.indexOf(':')));
        context.setServerPort(Integer.parseInt(ipPort.substring(ipPort.indexOf(':') + 1)));
        context.setServerID((String) params[0].get("pid"));
        context.setReconnectPassword((String) params[0].get("reconnect_password"));
        context.setLogin((String) params[0].get("username"));
        context.setDataPort(Integer.parseInt((String) params[0].get("mildata_port")));
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        System.clearProperty("sierra.ws.host");
        System.clearProperty("sierra.ws.secure");
        try
        {
            if (milproto.hasPermanentConnection())
            {
                milproto perm = new milproto(milproto.PERM);
                perm.stopKeepAlive();
                perm.close();
            }
            iiiloader.setClearSocketInfo();
            iiiloader.clearIIILoader();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    @Test(timeout = 60000)
    public void checkOutCountsTheItemOnTheCheckedOutTab() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        circ.scanBarcodeGet("31234000000029", false);
        // The counts the check-out mode hands to the Checked-Out Items and Holds tabs.
        PatronCircInfo info = BeanLoader.getCircManager().getPatronCircInfo(new RecordKey("p1000010"));
        assertEquals(2, info.getCheckoutCount().getTotalCount());
        assertEquals(1, info.getCheckoutCount().getOverdueCount());
        assertEquals(1, info.getHoldCount().getTotalCount());
        List<?> barcodes = (List<?>) circ.getCheckedout().get("BARCODE");
        assertEquals(info.getCheckoutCount().getTotalCount(), barcodes.size());
    }

    @Test(timeout = 60000)
    public void checkInWithNoPatronFillsTheWaitingHold() throws Exception
    {
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckinMode(false, false).get("status"));
        // Item 31234000000029 belongs to the title John Doe holds: it goes to his pickup location.
        Map<?, ?> reply = circ.scanBarcodeGet("31234000000029", false);
        assertEquals(reply.toString(), "warning", reply.get("status"));
        assertEquals("i1000004", reply.get("recnum"));
        Map<?, ?> warning = circ.getwarning("i1000004");
        assertEquals("getwarning", warning.get("target"));
        assertEquals("ok", warning.get("status"));
        assertEquals("ok", warning.get("type"));
        assertEquals("IN TRANSIT to Main Library", ((List<?>) warning.get("message")).get(0));
        assertEquals("done", circ.getwarning("i1000004", "yes").get("status"));
        // The hold is filled once: checked in again, the item has none waiting.
        assertEquals("ok", circ.scanBarcodeGet("31234000000029", false).get("status"));
        assertEquals("ok", circ.doCheckinFlush().get("status"));
        // An unknown barcode is refused.
        assertEquals("error", circ.scanBarcodeGet("39999999999999", false).get("status"));
    }

    @Test(timeout = 60000)
    public void characterMapKnowsTheStoredDiacritics() throws Exception
    {
        assertTrue(com.taltalix.text.chars.CharacterUtils.isStoreUnicode());
        // The diacritics table gives each character the length of its UTF-8 form.
        assertEquals(2, CharacterMapModel.getDiacUTF8Length(Character.valueOf('\u00e9')));
        assertEquals(3, CharacterMapModel.getDiacUTF8Length(Character.valueOf('\u266d')));
        // A character the table lacks counts as one.
        assertEquals(1, CharacterMapModel.getDiacUTF8Length(Character.valueOf('q')));
    }

    @Test(timeout = 60000)
    public void facetSettingsListTheFacetsInOrder() throws Exception
    {
        SierraFacetsManager facets = new SierraFacetsManager();
        List<String> names = new ArrayList<String>();
        for (FacetTypeDTO facet : facets.getFacets())
            names.add(facet.getDefaultName());
        assertEquals("[Availability, Found In, Format, Collection, Location, Language, Publish Date]", names.toString());
        assertFalse(facets.isCustom());
        List<String> displayed = new ArrayList<String>();
        for (FacetTypeDTO facet : facets.getDisplayedFacets())
            displayed.add(facet.getDefaultName());
        assertFalse(displayed.contains("Collection"));
        assertEquals(6, displayed.size());
    }
}
