package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

/**
 * The server's sound files, as the login manager's Sounds tab lists them (resourcepanel through
 * resourceutil): the names in the server folder that match the pattern asked for.
 */
public class ResourceFilesTest
{
    private static StandIn server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandIn();
        StandInSession.start(server);
    }

    @AfterClass
    public static void stopAll() throws Exception
    {
        StandInSession.stop(server);
    }

    @Test(timeout = 30000)
    public void soundFilesAreListedByPattern() throws Exception
    {
        resourceutil resources = resourceutil.getInstance();
        assertEquals(Arrays.asList("bell.au"), resources.getResourceFileList(resourceutil.SOUND, "*.au"));
        assertEquals(1, resources.getAUAudioClips().size());
        // no sound of another format
        assertTrue(resources.getResourceFileList(resourceutil.SOUND, "*.wav").isEmpty());
    }
}
