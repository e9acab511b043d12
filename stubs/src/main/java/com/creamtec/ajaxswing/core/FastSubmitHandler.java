/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing.core;

public interface FastSubmitHandler {
    void handle(ClientAgent clientAgent, HttpRequestData requestData, String submitKey);
}
