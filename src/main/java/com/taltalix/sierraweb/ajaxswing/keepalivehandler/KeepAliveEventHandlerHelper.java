package com.taltalix.sierraweb.ajaxswing.keepalivehandler;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.creamtec.ajaxswing.core.KeepAliveEvent;
import com.creamtec.ajaxswing.core.KeepAliveEventHandler;

import org.apache.log4j.Logger;

/**
 * Holds helper methods that deal with the creation of KeepAliveEventHandlers and their registration to ajax swing components.
 * Used for ajax swing in order to notify the GUI about keep alive ping events.
 *
 */
public class KeepAliveEventHandlerHelper
{
    private static final Logger LOGGER = Logger.getLogger(KeepAliveEventHandlerHelper.class);


    /**
     * Creates and registers an ajaxswing KeepAliveEventHandler for the current ajaxswing UI.
     * The handler runs the given action when a keep alive ping reports that the mouse has been moved.
     *
     * @param actionToExecute the action to execute when the keep alive event is received.
     */
    public static void registerKeepAliveEventHandlerWithMouseMoved(final Runnable actionToExecute) {
        // Uses the ajaxswing client that is current when this is called, and the handler is added
        // to that client only.
        ClientAgent ca = ClientAgent.getCurrentInstance();

        LOGGER.debug(String.format("Registering ajaxswing KeyboardTimeoutKeepAliveHandler. ClientId:%s", ca.getId()));
        ca.addKeepAliveEventHandler(new KeepAliveEventHandler() {
            @Override
            public void handle(ClientAgent cagent, HttpRequestData rd, KeepAliveEvent event) {
                // Only an exact "true" value runs the action. Comparing from the literal means a
                // null value skips the action instead of throwing.
                if ("true".equals(rd.getParams().get("mouseHasBeenMoved"))) {
                    LOGGER.debug(String.format("Received keep alive ping after mouse has been moved. A new mouse event will be sent in order to reset keyboard timeout counter. Client id:%s", cagent.getId()));
                    // The action runs inside the keep-alive handler, once for each qualifying
                    // ping.
                    actionToExecute.run();
                }
            }
        });
    }

}
