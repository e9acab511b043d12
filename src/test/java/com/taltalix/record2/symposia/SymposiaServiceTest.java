/*
 * Starts a data service and points a repository manager at it with a marshaller. It then builds
 * the repository map and checks the root community, the root's first collection and the root's
 * first subcommunity.
 */
package com.taltalix.record2.symposia;

import static org.junit.Assert.assertEquals;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.record2.symposia.client.ClientSymposiaManager;
import com.taltalix.record2.symposia.message.SymposiaMarshallerImpl;

import org.junit.Test;

/**
 * The client's content repository manager gets the repository map (communities, subcommunities
 * and their collections) from the data service's database.
 */
public class SymposiaServiceTest
{
    @Test
    public void repositoryMapComesFromTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientSymposiaManager symposia = new ClientSymposiaManager();
            symposia.setDefaultUri(dataService.url);
            // Both the service URL and the marshaller are set before the map is built from the
            // service.
            symposia.setMarshaller(new SymposiaMarshallerImpl());
            CommunityNode root = symposia.createRepositoryMap();
            assertEquals("Digital Collections", root.getCommunityTitle());
            // Numbers come back boxed, hence intValue; 1000001 is the root community, while
            // 1000002 is a collection of the Local History subcommunity.
            assertEquals(1000001, root.getCommunityNumber().intValue());
            assertEquals("Town Photographs", root.getCollections().get(0).getCollectionTitle());
            assertEquals(2, root.getCollections().get(0).getItemCount().intValue());
            CommunityNode sub = root.getSubcommunities().get(0);
            assertEquals("Local History", sub.getCommunityTitle());
            assertEquals(1000002, sub.getCollections().get(0).getCollectionNumber().intValue());
        }
    }
}
