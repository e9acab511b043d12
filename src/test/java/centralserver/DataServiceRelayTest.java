package centralserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.dataservice.ego.EndpointInfo;
import com.taltalix.webapps.dataservice.manager.EgoClient;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The stand-in hands the messages of the data service's services on to it: the client, which
 * sends every service to the stand-in, gets the data service's endpoints from ego, beside the
 * services the stand-in answers itself.
 */
public class DataServiceRelayTest
{
    @Test
    public void egoThroughTheStandInListsTheDataServiceAndTheStandInServices() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService(); StandIn standIn = new StandIn())
        {
            standIn.server.dataService = new DataServiceRelay(dataService.url, standIn.server.data);
            EgoClient ego = new EgoClient();
            ego.setDefaultUri("http://127.0.0.1:" + standIn.dataPort + "/iii/ws/darc/message");
            Map<String, EndpointInfo> byType = new HashMap<String, EndpointInfo>();
            for (EndpointInfo endpoint : ego.listEndpoints())
                byType.put(endpoint.getServiceType(), endpoint);
            assertTrue(byType.keySet().toString(), byType.containsKey("echo"));
            assertEquals("com.taltalix.service.message.MethodMatchingMessageEndpoint",
                         byType.get("ego").getEndpointClass());
            assertEquals(5, byType.get("bool").getMinorVersion());
        }
    }
}
