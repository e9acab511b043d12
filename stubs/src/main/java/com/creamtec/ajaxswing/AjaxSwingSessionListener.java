/* Stand-in for the web variant's web host (com.creamtec): the web host is not running here, so the client runs as a desktop program. */
package com.creamtec.ajaxswing;

import com.creamtec.ajaxswing.core.ClientAgentRemote;

public interface AjaxSwingSessionListener {
    void beforeCreate();

    void afterCreate(int clientId, ClientAgentRemote clientAgent);

    void beforeDestroy(int clientId, ClientAgentRemote clientAgent);

    void afterDestroy(int clientId, ClientAgentRemote clientAgent);
}
