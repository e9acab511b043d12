package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;

/**
 * The circulation and interlibrary-loan programs start as the launcher starts them against the
 * central-server stand-in: jsmith logs in with program=milcirc or program=milill, the applet class
 * that the page names builds its main panel (iiiapplet.start), and the panel takes the login's
 * workflows (init). The program opens on the first of them, its own. Headless: the launcher and the
 * applet are made without running the AWT constructors, and the panel is not shown.
 */
public class CircProgramStartTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        System.clearProperty("sierra.ws.host");
        System.clearProperty("sierra.ws.secure");
        server.close();
    }

    /** Each program starts in a launcher and a context of its own. */
    @After
    public void stopProgram() throws Exception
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

    private static class AppletWouldStart extends RuntimeException
    {
        final Map<?, ?> params;
        AppletWouldStart(Map<?, ?> params) { this.params = params; }
    }

    /** `iiiloader ip=... port=... username=jsmith password=secret program=P local=true`, up to the applet page. */
    private static Map<?, ?> launch(String program) throws Exception
    {
        iiiloader loader = new ObjenesisStd().newInstance(iiiloader.class);
        Map<String, String> args = new Hashtable<String, String>();
        String[][] values = {
            { "ip", "127.0.0.1" }, { "port", String.valueOf(server.port) }, { "workdir", "." },
            { "username", "" }, { "password", "" }, { "initials", "" }, { "initpass", "" },
            { "acctunit", "0" }, { "program", program }, { "toolbar", "false" }, { "local", "true" } };
        for (String[] v : values)
            args.put(v[0], v[1]);
        Field field = iiiloader.class.getDeclaredField("m_args");
        field.setAccessible(true);
        field.set(loader, args);
        loader.init();
        Map<?, ?> reply = loader.launchServerFromSplashPanel("jsmith", "secret");
        assertEquals(reply.toString(), "ok", reply.get("status"));
        iiiloader.setLoginListener((LoginListener) Proxy.newProxyInstance(
            LoginListener.class.getClassLoader(), new Class<?>[] { LoginListener.class },
            (proxy, method, a) -> {
                if (method.getName().equals("onConnectedToServer"))
                    throw new AppletWouldStart((Map<?, ?>) a[0]);
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
        try
        {
            loader.connectToServer((String) reply.get("url"));
            fail("the launcher read no applet page");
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

    /** The page's applet with its parameters, its context (iiiapplet.init) and its main panel, initialised. */
    private static SierraPanel start(final Map<?, ?> params) throws Exception
    {
        iiiapplet app = (iiiapplet) new ObjenesisStd().newInstance(Class.forName((String) params.get("code")));
        app.setStub(new AppletStub()
        {
            public boolean isActive() { return false; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return (String) params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        AppContext context = AppContext.initialize(app.getProgramName());
        context.setSystemType(SystemType.SIERRA);
        context.setApp(app);
        String ipPort = (String) params.get("ipPort");
        context.setServerIP(ipPort.substring(0, ipPort.indexOf(':')));
        context.setServerPort(Integer.parseInt(ipPort.substring(ipPort.indexOf(':') + 1)));
        context.setServerID((String) params.get("pid"));
        context.setReconnectPassword((String) params.get("reconnect_password"));
        context.setLogin((String) params.get("username"));
        context.setDataPort(Integer.parseInt((String) params.get("mildata_port")));
        app.m_mainPanel = app.createMainPanel();
        assertTrue(String.valueOf(app.m_mainPanel), app.m_mainPanel instanceof SierraPanel);
        app.m_mainPanel.init();
        return (SierraPanel) app.m_mainPanel;
    }

    private static NavMode firstMode(SierraPanel panel)
    {
        for (Object obj : panel.modes)
            if (obj instanceof NavMode)
                return (NavMode) obj;
        fail("no mode in " + panel.modes);
        return null;
    }

    @Test(timeout = 60000)
    public void circulationProgramOpensOnTheCirculationDesk() throws Exception
    {
        Map<?, ?> params = launch("milcirc");
        assertEquals("com.taltalix.milcircapp", params.get("code"));
        SierraPanel panel = start(params);
        assertEquals("milcirc", AppContext.getAppContext().getProgramName());
        assertEquals("Circulation Desk", panel.modes.get(0));
        assertTrue(String.valueOf(firstMode(panel)), firstMode(panel) instanceof PatronCheckoutMode);
    }

    @Test(timeout = 60000)
    public void interlibraryLoanProgramOpensOnItsOwnModes() throws Exception
    {
        Map<?, ?> params = launch("milill");
        assertEquals("com.taltalix.milillapp", params.get("code"));
        SierraPanel panel = start(params);
        // It runs as the circulation program, in the ILL program mode.
        assertEquals("milcirc", AppContext.getAppContext().getProgramName());
        assertEquals("Interlibrary Loan", panel.modes.get(0));
        assertTrue(String.valueOf(firstMode(panel)), firstMode(panel) instanceof checkoutmodeILL);
        assertTrue(panel.modes.toString(), panel.modes.indexOf("Interlibrary Loan") < panel.modes.indexOf("Circulation Desk"));
    }
}
