package com.taltalix.connect;

import java.util.AbstractMap;

/**
 * Base of the client's application contexts: an ApplicationContext that also tells the protocol
 * and port under which a path on its data server is reached.
 */
public abstract class AbstractApplicationContext implements ApplicationContext
{
    /**
     * Returns the protocol ("http" or "https") and the port of the data server that serves path.
     */
    public abstract AbstractMap.Entry<String, Integer> deriveUrlProtocolAndPort(AbstractApplicationContext appContext, String path);
}
