/*
 * Moves keyboard focus to a component named by the client and then answers either with the
 * disableResponseProcessing JSON or with a full re-render. The lookup runs on the request thread,
 * and the focus request is queued on the Swing event thread. Exceptions are traced and swallowed.
 */
package com.taltalix.sierraweb.ajaxswing.fastsubmithandlers;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.FastSubmitHandler;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.creamtec.ajaxswing.rendering.html.HTMLClientAgent;
import com.creamtec.core.TraceMgr;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Requests focus for the component given by the "id" request parameter.
 */
public class RequestFocusFastSubmitHandler implements FastSubmitHandler {

    @Override
    public void handle(final ClientAgent clientAgent, HttpRequestData httpRequestData, String submitKey) {
        try {
            String componentID = (String)httpRequestData.getParams().get("id");
            boolean disableResponseProcessing = false;
            if ( httpRequestData.getParams().containsKey("disableResponseProcessing") ) {
                // A missing parameter leaves the flag false. Any value other than "true", ignoring
                // case, also gives false.
                disableResponseProcessing =
                        Boolean.parseBoolean((String)httpRequestData.getParams().get("disableResponseProcessing"));
            }

            final Component component = clientAgent.lookupComponentWithId(componentID);

            // The null check runs inside the queued task, so an unknown id simply does nothing.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if ( component != null ) {
                        component.requestFocus();
                    }
                }
            });

            // Both branches ignore whether focus was actually granted.
            if ( disableResponseProcessing ) {
                clientAgent.getResponseData().setHtmlPage("{\"disableResponseProcessing\":true}");
            }
            else {
                if ( clientAgent.getHTMLPage() != null ) {
                    clientAgent.getHTMLPage().reset(false);
                }
                ((HTMLClientAgent)clientAgent).renderWindowsOrRedirect(httpRequestData);
                clientAgent.clearAppendJavaScript();
            }

        }
        catch ( Exception ex ) {
            TraceMgr.trace("Exception during requestFocus fast submit processing", ex);
        }
    }
}
