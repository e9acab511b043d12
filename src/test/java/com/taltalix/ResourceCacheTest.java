package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.record.RecordType;
import com.taltalix.resources.ResourceManager;

/**
 * The client's resource cache (ResourceManager, ./resources): on the same data the cached field
 * labels serve, and a stand-in started on another data file (data-routing.txt, whose routing
 * records have labels) gives them another version, so they are fetched again.
 */
public class ResourceCacheTest
{
    /** The cached field labels' file (resources/SERVER/DATABASE/LANGUAGE). */
    private static File cached;

    @Test(timeout = 60000)
    public void cachedFieldLabelsAreFetchedAgainFromOtherData() throws Exception
    {
        assertNull(cachedVarflds("/centralserver/data.txt").getEntry(RecordType.ROUTING, "i"));
        cached.setLastModified(0);
        assertNull(cachedVarflds("/centralserver/data.txt").getEntry(RecordType.ROUTING, "i"));
        assertEquals("the cached copy served", 0, cached.lastModified());
        assertEquals("Initials", cachedVarflds("/centralserver/data-routing.txt").getEntry(RecordType.ROUTING, "i").getName());
    }

    /** The field labels, as a client started against a stand-in on the data loads them: through the cache. */
    private static varflds cachedVarflds(String data) throws Exception
    {
        StandIn server = new StandIn(data);
        StandInSession.start(server);
        try
        {
            AppContext context = AppContext.getAppContext();
            cached = new File("resources/" + context.getServerIP().replace('.', '_') + "/" + context.getDBName()
                              + "/" + context.getLanguage(), "varflds.ser");
            ResourceManager.getInstance().enableCaching(true);
            return (varflds) ResourceManager.getInstance().load(varflds.PROXY);
        }
        finally
        {
            ResourceManager.destroy();
            StandInSession.stop(server);
        }
    }
}
