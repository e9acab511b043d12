package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.SystemType;
import com.taltalix.iiiuser.IIIUserManager;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

/**
 * The client's start path against the central-server stand-in on free loopback ports: the
 * launcher's INITAPP, LOGIN and SENDAPPLET; the permanent connection on the launcher's socket and
 * further ones (permconnect, a record busy for another workstation until saved and closed); the SOAP data
 * service found through the darcservice EO. Headless: the launcher is a JApplet, which cannot be
 * constructed without a display, so it is made without running the AWT constructors, and the
 * SENDAPPLET page is read up to the point where the applet would be created (its LoginListener hook
 * onConnectedToServer). DATA requests go to the stand-in's data port, which the client names by this
 * machine's host name (AppContext.getServerIP).
 */
public class StartPathTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        try
        {
            if (milproto.hasPermanentConnection())
            {
                milproto perm = new milproto(milproto.PERM);
                perm.stopKeepAlive();
                perm.close();
            }
            iiiloader.setLoginListener(null);
            iiiloader.setClearSocketInfo();
            iiiloader.clearIIILoader();
            ApplicationContext.Registry.register(null);
        }
        finally
        {
            server.close();
        }
    }

    /** A launcher as `iiiloader ip=... port=... program=sierra toolbar=false local=true` makes it, after INITAPP. */
    private static iiiloader launcher() throws Exception
    {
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
        return loader;
    }

    private static class AppletWouldStart extends RuntimeException
    {
        final Map<?, ?> params;
        AppletWouldStart(Map<?, ?> params) { this.params = params; }
    }

    /** Reads the SENDAPPLET page as connectToServer does; stops where the applet would be made. */
    private static Map<?, ?> sendApplet(iiiloader loader, String url)
    {
        LoginListener listener = (LoginListener) Proxy.newProxyInstance(
            LoginListener.class.getClassLoader(), new Class<?>[] { LoginListener.class },
            (proxy, method, args) -> {
                if (method.getName().equals("onConnectedToServer"))
                    throw new AppletWouldStart((Map<?, ?>) args[0]);
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });
        iiiloader.setLoginListener(listener);
        try
        {
            loader.connectToServer(url);
            fail("the launcher read no applet page from " + url);
            return null;
        }
        catch (AppletWouldStart e)
        {
            return e.params;
        }
        finally
        {
            iiiloader.setLoginListener(null);
        }
    }

    /** Logs jsmith in through the launcher and takes the applet parameters, as the client starts. */
    private static Map<?, ?> start(iiiloader loader)
    {
        Map<?, ?> reply = loader.launchServerFromSplashPanel("jsmith", "secret");
        assertEquals(reply.toString(), "ok", reply.get("status"));
        return sendApplet(loader, (String) reply.get("url"));
    }

    /** The context the applet sets up from its parameters (iiiapplet.init). */
    private static void appContext(Map<?, ?> params)
    {
        if (!AppContext.isInitialized())
            AppContext.initialize("sierra").setSystemType(SystemType.SIERRA);  // no is_via, is_symposia, is_dcb
        AppContext context = AppContext.getAppContext();
        String ipPort = (String) params.get("ipPort");
        context.setServerIP(ipPort.substring(0, ipPort.indexOf(':')));
        context.setServerPort(Integer.parseInt(ipPort.substring(ipPort.indexOf(':') + 1)));
        context.setServerID((String) params.get("pid"));
        context.setReconnectPassword((String) params.get("reconnect_password"));
        context.setLogin((String) params.get("username"));
        context.setDataPort(Integer.parseInt((String) params.get("mildata_port")));
    }

    @Test(timeout = 30000)
    public void launcherLoginGivesTheAppletParameters() throws Exception
    {
        iiiloader loader = launcher();
        Map<?, ?> reply = loader.launchServerFromSplashPanel("jsmith", "secret");
        assertEquals(reply.toString(), "ok", reply.get("status"));
        // The applet page comes over the login socket itself (port 0).
        assertEquals("http://127.0.0.1:0/SENDAPPLET", reply.get("url"));

        Map<?, ?> params = sendApplet(loader, (String) reply.get("url"));
        assertEquals("com.taltalix.sierraApp", params.get("code"));
        assertEquals("sierra", params.get("gargv0"));
        assertEquals("127.0.0.1:" + server.port, params.get("ipPort"));
        assertEquals(String.valueOf(server.dataPort), params.get("mildata_port"));
        assertEquals("jsmith", params.get("username"));
        assertNotNull(params.get("pid"));
        // That socket is the one the permanent connection takes over.
        assertTrue(iiiloader.getPermanentSocket().isConnected());
    }

    @Test(timeout = 30000)
    public void startSierraAppReportsAnAppletThatFailsToStart() throws Exception
    {
        iiiloader loader = launcher();
        java.applet.Applet broken = new ObjenesisStd().newInstance(BrokenApplet.class);
        Map<?, ?> initResponse = (Map<?, ?>) getField(loader, "m_initResponse");
        assertFalse(loader.startSierraApp(initResponse, "jsmith", "secret", broken));
    }

    /** An applet whose init fails, as one whose classes cannot load. */
    public static class BrokenApplet extends java.applet.Applet
    {
        public void init() { throw new IllegalStateException("applet cannot start"); }
    }

    private static Object getField(Object o, String name) throws Exception
    {
        Field field = iiiloader.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    @Test(timeout = 30000)
    public void launcherRefusesAWrongPassword() throws Exception
    {
        iiiloader loader = launcher();
        Map<?, ?> reply = loader.launchServerFromSplashPanel("jsmith", "wrong");
        assertEquals("error", reply.get("status"));
        assertEquals("ERR_USERNAME", reply.get("error_type"));
        assertEquals("Incorrect username or password.", reply.get("error_cause"));
        assertNull(reply.get("url"));
        // Nor does a further permanent connection open with that login.
        assertNull(loader.createSocketForProgram("sierra"));
    }

    private static class Failures extends milproto.DefaultErrorHandler
    {
        final List<String> failed = new ArrayList<String>();
        public void connectionFailed(boolean persistent, ServerConnection.Messages messages)
        {
            failed.add(String.valueOf(messages));
        }
    }

    /** milrec_read as AbstractRecordManager's loader sends it. */
    private static Map<?, ?> read(milproto conn, RecordID id, String op)
    {
        milproto.Request req = new milproto.Request("milrec_read");
        req.put("recnum", id.toString());
        req.put("op", op);
        req.put("gargv0", "sierra");
        return conn.sendPost(req);
    }

    @Test(timeout = 30000)
    public void recordBusiedByOneConnectionIsBusyForAnotherUntilUnbusied() throws Exception
    {
        iiiloader loader = launcher();
        appContext(start(loader));
        milstdprotocol.refreshMilproto();
        Failures failures = new Failures();
        // another workstation, on a connection of its own
        milproto second = milproto.createPermanentConnection("sierra", failures);
        assertNotNull(second);
        try
        {
            // the record opened for editing here, as the record editor opens it
            RecordID id = new RecordID(RecordType.BIB, 1000002);
            com.taltalix.record.WorkRec rec = com.taltalix.record.WorkRec.getRecord(this, id, com.taltalix.record.WorkRec.Op.WRITE);
            assertFalse(rec.load().isError());
            com.taltalix.common.fields.FieldSpec.Fix location = com.taltalix.common.fields.FieldSpecFactory.getFix("26");
            assertEquals("west", String.valueOf(com.taltalix.text.FieldUtils.getData(com.taltalix.text.FieldUtils.getFixField(rec, location))).trim());

            Map<?, ?> reply = read(second, id, "w");
            assertEquals("busy", reply.get("status"));
            assertTrue(String.valueOf(reply.get("message")), String.valueOf(reply.get("message")).contains("jsmith"));
            assertEquals("ok", read(second, id, "r").get("status"));

            // saved and left busy
            com.taltalix.text.FieldUtils.setContent(rec, location, "main");
            assertTrue(com.taltalix.record.RecordUtils.updateRecord(rec, com.taltalix.record.WorkRec.BusyState.LEAVEBUSY,
                new com.taltalix.record.RecordUtils.DefaultUpdateHandler(null)));
            assertEquals("busy", read(second, id, "w").get("status"));

            // closed here: unbusied
            rec.close();
            reply = read(second, id, "w");
            assertEquals(reply.toString(), "ok", reply.get("status"));
            List<?> fields = (List<?>) reply.get("milrec_fldlist");
            assertTrue(fields.toString(), fields.contains("26:main"));
            assertFalse(fields.contains("26:west"));
            milproto.Request unbusy = new milproto.Request("milrec_unbusy");
            unbusy.put("recnum", id.toString());
            unbusy.put("busystate", "unbusy");
            unbusy.put("check_hilo", "false");
            assertEquals("ok", second.sendPost(unbusy).get("status"));
            assertTrue(failures.failed.toString(), failures.failed.isEmpty());
        }
        finally
        {
            second.closeUrlSocket();
        }
    }

    @Test(timeout = 60000)
    public void dataServiceChecksThePasswordAndGivesTheSystemOptions() throws Exception
    {
        iiiloader loader = launcher();
        appContext(start(loader));
        // The data service is found as the client finds it: the darcservice EO over the permanent
        // connection, then the darc service's "sierra" parameters; plain http on the loopback host.
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        try
        {
            IIIUserManager users = BeanLoader.getIIIUserManager();
            assertTrue(users.verifyPassword("jsmith", "secret"));
            assertFalse(users.verifyPassword("jsmith", "wrong"));
            // The system options every getEO* reads, from the EO service's getAllEos.
            assertEquals("sierra", EOFactory.getEOString("system_style", "none"));
            assertTrue(EOFactory.getEOBoolean("use_passpolicy", false));
        }
        finally
        {
            System.clearProperty("sierra.ws.host");
            System.clearProperty("sierra.ws.secure");
        }
    }

    @Test(timeout = 60000)
    public void createListsRenamesAndEmptiesAReviewFile() throws Exception
    {
        iiiloader loader = launcher();
        appContext(start(loader));
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
        try
        {
            // The review files as the Create Lists table loads them, through the bool service.
            com.taltalix.bool.domain.ReviewFile first = com.taltalix.bool.ReviewFileServiceMethods.allFiles().iterator().next();
            assertEquals(1, first.id());
            assertEquals(2, first.size());
            com.taltalix.bool.ReviewFileServiceMethods.updateInformation(3, "Overdue items", "jsmith",
                    com.taltalix.bool.domain.ReviewFile.Status.EMPTY);
            assertEquals("Overdue items", com.taltalix.bool.ReviewFileServiceMethods.fileForId(3).get().name().get());
            com.taltalix.bool.ReviewFileServiceMethods.emptyReviewFile(1);
            assertEquals(0, com.taltalix.bool.ReviewFileServiceMethods.fileForId(1).get().size());
        }
        finally
        {
            System.clearProperty("sierra.ws.host");
            System.clearProperty("sierra.ws.secure");
        }
    }

    @Test(timeout = 60000)
    public void checkOutLendsAnItemToThePatronOnce() throws Exception
    {
        iiiloader loader = launcher();
        appContext(start(loader));
        milcircprotocol circ = new milcircprotocol();
        assertEquals("ok", circ.setCheckoutMode("checkout").get("status"));
        // The patron comes up first, then the item is lent to that patron.
        assertEquals("ok", circ.scanBarcodeGet("21234000000010", false).get("status"));
        assertEquals("ok", circ.scanBarcodeGet("31234000000029", false).get("status"));
        assertTrue(circ.getCurrentItems().toString().contains("31234000000029"));
        // The same item again is refused.
        assertEquals("error", circ.scanBarcodeGet("31234000000029", false).get("status"));
    }
}
