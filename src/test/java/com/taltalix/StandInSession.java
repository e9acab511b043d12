package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.objenesis.ObjenesisStd;

import centralserver.StandIn;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.SystemType;

/**
 * For tests: the unified client's session with the central-server stand-in, as the launcher and
 * the applet start it (INITAPP, LOGIN jsmith, SENDAPPLET, the applet's context), headless; the data
 * service on the stand-in's loopback host.
 */
public class StandInSession
{
    private static class AppletWouldStart extends RuntimeException
    {
        final Map<?, ?> params;
        AppletWouldStart(Map<?, ?> params) { this.params = params; }
    }

    /** runAlone's JVM ends with this when its tests passed. */
    private static final int PASSED = 3;

    /** Logs jsmith in through the launcher against server and sets up the applet's context. */
    public static void start(StandIn server) throws Exception
    {
        start(server, "sierra");
    }

    /** The same, for the program named. */
    public static void start(StandIn server, String program) throws Exception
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
        LoginListener listener = (LoginListener) Proxy.newProxyInstance(
            LoginListener.class.getClassLoader(), new Class<?>[] { LoginListener.class },
            (proxy, method, margs) -> {
                if (method.getName().equals("onConnectedToServer"))
                    throw new AppletWouldStart((Map<?, ?>) margs[0]);
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });
        iiiloader.setLoginListener(listener);
        Map<?, ?> params = null;
        try
        {
            loader.connectToServer((String) reply.get("url"));
            fail("the launcher read no applet page");
        }
        catch (AppletWouldStart e)
        {
            params = e.params;
        }
        finally
        {
            iiiloader.setLoginListener(null);
        }
        if (!AppContext.isInitialized())
            AppContext.initialize("sierra").setSystemType(SystemType.SIERRA);
        AppContext context = AppContext.getAppContext();
        String ipPort = (String) params.get("ipPort");
        context.setServerIP(ipPort.substring(0, ipPort.indexOf(':')));
        context.setServerPort(Integer.parseInt(ipPort.substring(ipPort.indexOf(':') + 1)));
        context.setServerID((String) params.get("pid"));
        context.setReconnectPassword((String) params.get("reconnect_password"));
        context.setLogin((String) params.get("username"));
        context.setDataPort(Integer.parseInt((String) params.get("mildata_port")));
        milstdprotocol.refreshMilproto();
        System.setProperty("sierra.ws.host", "127.0.0.1");
        System.setProperty("sierra.ws.secure", "false");
    }

    /**
     * Runs the tests of a class in a JVM of their own: the data-service beans keep the first
     * server's address for the life of a JVM, so tests that use them with a stand-in of their own
     * do not share one.
     */
    public static void runAlone(Class<?> tests) throws Exception
    {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());   // the build's argLine
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), StandInSession.class.getName(),
                tests.getName()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, PASSED, process.waitFor());
    }

    /**
     * runAlone's JVM: runs the tests and ends with PASSED only when JUnit counts them passed (a
     * client's System.exit(0) ends the run with 0).
     */
    public static void main(String[] args) throws Exception
    {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        System.exit(junit.run(Class.forName(args[0])).wasSuccessful() ? PASSED : 1);
    }

    /** Closes the permanent connection and forgets the launcher, as StartPathTest does. */
    public static void stop(StandIn server) throws Exception
    {
        try
        {
            System.clearProperty("sierra.ws.host");
            System.clearProperty("sierra.ws.secure");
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
}
