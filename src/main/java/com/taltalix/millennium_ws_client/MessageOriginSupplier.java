/*
 * Builds a MessageOrigin describing the sender of a message. It records an origin id, the fixed
 * process name "sda", the current navigation mode and the user's initials. It adds the login stat
 * group when available and, in a web session, the browser IP and client id. The single instance is
 * reached through instance(), and its origin id stays null until useOriginId sets it. A caller
 * string for downstream logging is derived from the partly built origin and added last.
 */
package com.taltalix.millennium_ws_client;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.taltalix.AppContext;
import com.taltalix.NavMode;
import com.taltalix.SierraPanel;
import com.taltalix.login;
import com.taltalix.service.message.MessageOrigin;
import com.taltalix.user;

public class MessageOriginSupplier implements Supplier<MessageOrigin>
{
    private static final MessageOriginSupplier INSTANCE = new MessageOriginSupplier();

	private String originId;

    public static MessageOriginSupplier instance() {
        return INSTANCE;
    }

    private MessageOriginSupplier() {
    }

	void useOriginId(String originId) {
		this.originId  = originId;
	}

    @Override
    public MessageOrigin get() {
        MessageOrigin.Builder builder = MessageOrigin.defaultBuilder()
			.forId(originId)
            .fromProcess("sda")
            .fromApp(getAppMode())
            .fromUser(getCurrentUser());

        if (login.isInitialized()) {
            builder.fromStatGroup(login.instance().getStatgroup());
        }

        // add caller identity tied to websessions
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
            // A missing IP is stored as "unknown"; callerFor treats the presence of this property
            // as the sign of a web caller.
            builder.withProperty("browser_ip",
                Optional.fromNullable(AppContext.getBrowserIP()).or("unknown"));

            ClientAgent agent = ClientAgent.getCurrentInstance();
            if (agent != null)
                builder.withProperty("ajaxswing_client",
                    String.valueOf(ClientAgent.getCurrentInstance().getClientId()));
		}
		return builder
			.fromCaller(MessageOriginSupplier.callerFor(builder))
			.build();
    }

    private static String callerFor(MessageOrigin.Builder builder) {
        // build & inspect message origin, looking for information to
        // generate a meaningful 'caller' identifier for logging by
        // downstream services.
        final String caller;
        final String machine;
        final MessageOrigin origin = builder.build();
        Optional<String> ifBrowserIp = origin.property("browser_ip");

        // make best effort to produce a reasonably identifiable caller id
        if (ifBrowserIp.isPresent()) {
            caller  = origin.property("ajaxswing_client").or("");
            machine = ifBrowserIp.get();

        } else {
            caller = origin.pid().transform(Functions.toStringFunction()).or("");
            machine = origin.machine().or("unknown");
        }

        String server = (AppContext.isInitialized())
     	  ? AppContext.getAppContext().getServerID()
     	  : "<unknown>";
        return String.format("%s@%s:%s", caller, machine, server);
    }

    private String getAppMode() {
        NavMode currentMode = null;
        if (AppContext.isInitialized() && AppContext.getAppContext().getMainPanel() != null)
            currentMode = SierraPanel.getCurrentMode();

        // Spaces become underscores, so a mode named "Check Out" is reported as "Check_Out"; the
        // result is null when the app context or its main panel is not ready.
        return currentMode != null
            ? currentMode.getName().replace(' ', '_')
            : null;
    }

    private String getCurrentUser() {
        user currentUser = user.getCurrentUser();
        return currentUser != null
            ? currentUser.getInitials()
            : null;
    }
}
