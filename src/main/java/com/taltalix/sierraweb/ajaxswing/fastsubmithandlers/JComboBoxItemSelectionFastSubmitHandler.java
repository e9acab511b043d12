/*
 * Handles a client request that selects an item in a combo box. The id is resolved to a component
 * on the request thread, and the selection is queued on the Swing event thread. The response is
 * either a bare JSON flag or a full re-render of the windows, depending on the
 * disableResponseProcessing parameter. Any exception, including a missing or non-numeric
 * selectedIndex, is traced and swallowed, and then no response is set here.
 */
package com.taltalix.sierraweb.ajaxswing.fastsubmithandlers;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.FastSubmitHandler;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.creamtec.ajaxswing.rendering.html.HTMLClientAgent;
import com.creamtec.core.TraceMgr;

import java.awt.Component;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Sets the selected index of a combo box from the client side, using the
 * "id" and "selectedIndex" request parameters.
 */
public class JComboBoxItemSelectionFastSubmitHandler implements FastSubmitHandler {

    @Override
    public void handle(final ClientAgent clientAgent, HttpRequestData httpRequestData, String submitKey) {
        try {
            Map params = httpRequestData.getParams();
            final String componentID = (String)params.get("id");
            final int selectedIndex = Integer.parseInt((String)params.get("selectedIndex"));

            boolean disableResponseProcessing = false;
            // The flag is true only when the parameter is present and equals "true", ignoring
            // case.
            if ( httpRequestData.getParams().containsKey("disableResponseProcessing") ) {
                disableResponseProcessing =
                        Boolean.parseBoolean((String)httpRequestData.getParams().get("disableResponseProcessing"));
            }

            final Component component = clientAgent.lookupComponentWithId(componentID);

            // A component that is missing or is not a JComboBox is only traced on the event
            // thread. The response is still built as usual.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if ( component instanceof JComboBox ) {
                        JComboBox comboBox = (JComboBox)component;
                        comboBox.setSelectedIndex(selectedIndex);
                    }
                    else {
                        TraceMgr.trace("Cannot find SWPopComboBox with id: " + componentID,
                                TraceMgr.DEFAULT_ERROR_LEVEL);
                    }
                }
            });

            if ( disableResponseProcessing ) {
                clientAgent.getResponseData().setHtmlPage("{\"disableResponseProcessing\":true}");
            }
            else {
                // Before re-rendering, the current page is reset so that it is rebuilt. Queued
                // JavaScript is then cleared after rendering.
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
