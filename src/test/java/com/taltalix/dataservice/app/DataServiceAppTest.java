/*
 * Checks one data service process, started once for the class and closed after the last test,
 * through the client classes. Each test points a client at the service's url with setDefaultUri.
 * The ego service must list every type in DataServiceApp.SERVICE_TYPES with its methods, and
 * report its version and container info. The echo service must answer a greeting and refuse an
 * unknown method.
 */
package com.taltalix.dataservice.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltalix.dataservice.ego.EndpointInfo;
import com.taltalix.dataservice.ego.ServiceMethodInfo;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.webapps.dataservice.manager.EgoClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data service started by its README command answers the client's ego and echo calls. */
public class DataServiceAppTest
{
    /**
     * Shared by every test, and left null when the start throws, which stop allows for.
     */
    private static RunningDataService dataService;

    @BeforeClass
    public static void start() throws Exception
    {
        dataService = new RunningDataService();
    }

    @AfterClass
    public static void stop()
    {
        if (dataService != null)
            dataService.close();
    }

    @Test
    public void egoListsItsEndpointsAndTheirMethods()
    {
        EgoClient ego = new EgoClient();
        ego.setDefaultUri(dataService.url);
        // Keyed by service type, so a type listed twice counts once, and the size check below
        // catches a missing or doubled endpoint.
        Map<String, EndpointInfo> byType = new HashMap<String, EndpointInfo>();
        for (EndpointInfo endpoint : ego.listMethods())
            byType.put(endpoint.getServiceType(), endpoint);
        assertEquals(byType.keySet().toString(), DataServiceApp.SERVICE_TYPES.length, byType.size());
        assertEquals(1, byType.get("ego").getMinorVersion());
        assertTrue(methodNames(byType.get("ego").getServiceMethodInfo()).contains("listEndpoints"));
        assertTrue(methodNames(byType.get("echo").getServiceMethodInfo()).contains("greeting"));
    }

    @Test
    public void egoAnswersTheVersionOfTheBuildsCoreJar()
    {
        EgoClient ego = new EgoClient();
        ego.setDefaultUri(dataService.url);
        assertEquals("1.0-SNAPSHOT", ego.getVersion());
        // The path is made absolute against the test JVM's working directory, which is the folder
        // RunningDataService starts the service from.
        assertTrue(ego.getFullVersion(), ego.getFullVersion()
                   .endsWith("File: " + new File("target/jars/dataservice-core.jar").getAbsolutePath() + "\n"));
    }

    @Test
    public void egoAnswersAContainerInfoWithoutSiblings()
    {
        EgoClient ego = new EgoClient();
        ego.setDefaultUri(dataService.url);
        assertEquals(0, ego.getContainerInfo().getSiblingJContainers().size());
    }

    @Test
    public void echoAnswersAGreetingAndRefusesAnUnknownMethod()
    {
        EchoClient echo = new EchoClient();
        echo.setDefaultUri(dataService.url);
        // The reply's greeting equals the "hello" that send puts in every request, and its nonce
        // only has to be present.
        MessageBody reply = echo.send("greeting").getBody();
        assertEquals("hello", reply.getString("greeting", null));
        assertNotNull(reply.getValue("nonce"));
        try
        {
            echo.send("farewell");
            // Reached only if send returned for farewell.
            fail("an unknown method was answered");
        }
        catch (MessageException e)
        {
            assertEquals(MessageException.UNKNOWN_METHOD, e.getErrorCode());
        }
    }

    /**
     * Joins the names with a space after each, so contains checks for a substring of the joined
     * list.
     */
    private static String methodNames(List<ServiceMethodInfo> methods)
    {
        StringBuilder names = new StringBuilder();
        for (ServiceMethodInfo method : methods)
            names.append(method.getMethodName()).append(' ');
        return names.toString();
    }

    /** Sends to the echo service as every client class sends to its service. */
    static class EchoClient extends ClientSupport
    {
        @Override
        protected ServiceType getServiceType()
        {
            // The only hook EchoClient fills in; createRequest and sendRequest are inherited from
            // ClientSupport.
            return ServiceType.ECHO;
        }

        Message send(String method)
        {
            Message request = createRequest(method);
            request.getBody().setString("greeting", "hello");
            return sendRequest(request);
        }
    }
}
