/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Remembers which web client an object works for. */
public class ClientAgentManager {
    private static final Map<Object, ClientAgent> agents = Collections.synchronizedMap(new WeakHashMap<Object, ClientAgent>());

    public static ClientAgent getMyAgent(Object owner) {
        return agents.get(owner);
    }

    public static void setMyAgent(Object owner, ClientAgent agent) {
        agents.put(owner, agent);
    }
}
