/*
 * Serves two client actions on a date field. One writes submitted part values into the field, and
 * the other opens the field's date dialog. The handle method reads the response flag and
 * dispatches on the action, and then either answers with the disableResponseProcessing JSON or
 * resets and re-renders the page. Both actions queue their component work on the Swing event
 * thread. The component is looked up again through the current ClientAgent each time it is needed.
 */
package com.taltalix.sierraweb.ajaxswing.fastsubmithandlers;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.FastSubmitHandler;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.creamtec.ajaxswing.rendering.html.HTMLClientAgent;
import com.taltalix.sierraweb.ui.SWdatefield;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates SWdatefield component values from the client side, or shows its
 * date dialog, depending on the "action" request parameter.
 */
public class SWdatefieldFastSubmitHandler implements FastSubmitHandler {

    private static Logger logger = LoggerFactory.getLogger(SWdatefieldFastSubmitHandler.class);

    @Override
    public void handle(ClientAgent clientAgent, HttpRequestData httpRequestData, String submitKey) {

        try {
            // The flag is true only for a present parameter equal to "true", ignoring case.
            boolean disableResponseProcessing = false;
            if ( httpRequestData.getParams().containsKey("disableResponseProcessing") ) {
                disableResponseProcessing =
                        Boolean.parseBoolean((String)httpRequestData.getParams().get("disableResponseProcessing"));
            }
            String componentId = (String)httpRequestData.getParams().get("id");
            String action = (String)httpRequestData.getParams().get("action");

            // An unknown or missing action does nothing, but the response is still produced.
            processRequest(action, componentId, httpRequestData);

            // The queued update may not have run yet when this response is built.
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
            logger.error("Exception during setting new value for SWdatefield", ex);
        }
    }

    private void processRequest( String action, String componentId, HttpRequestData httpRequestData ) {
        // The string comparison is called on the constant, so a null action matches neither
        // branch.
        if ( "updateDateFieldValues".equals(action) ) {
            updateDateFieldValues(httpRequestData, componentId);
        }
        else if ( "showDateDialog".equals(action) ) {
            showDateDialog(componentId);
        }
    }

    private void showDateDialog( String componentId ) {
        final SWdatefield dateField = lookupSwDateFieldComponent(componentId);
        if ( dateField != null ) {
            // The dialog is opened only if the lookup found a component. An id for a component
            // that is not an SWdatefield throws ClassCastException here on the request thread, and
            // handle logs it.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    dateField.showDateDialog();
                }
            });
        }
    }

    private void updateDateFieldValues( HttpRequestData httpRequestData, String componentID ) {
        // The request parameters are read now on the request thread, and only the resulting map is
        // passed to the event thread.
        final Map<SWdatefield.DateFields, String> newValues = extractDateFieldsValues(httpRequestData);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setNewDateFieldValues(componentID, newValues);
            }
        });
    }

    private Map<SWdatefield.DateFields, String> extractDateFieldsValues( HttpRequestData httpRequestData ) {
        Map<SWdatefield.DateFields, String> newValues = new HashMap<SWdatefield.DateFields, String>();
        for ( SWdatefield.DateFields field : SWdatefield.DateFields.values() ) {
            // Each part is read from a parameter named dateField[ followed by its field name and
            // ]. Absent parameters leave that part out, so the other parts are not touched.
            String text = (String)httpRequestData.getParams().get("dateField[" + field.getFieldName() + "]");
            if ( text != null ) {
                newValues.put(field, text);
            }
        }
        return newValues;
    }

    private void setNewDateFieldValues( String componentId, Map<SWdatefield.DateFields, String> newValues ) {
        SWdatefield dateField = lookupSwDateFieldComponent(componentId);
        if ( dateField != null ) {
            // The entries come from a HashMap, so the parts are entered in no fixed order.
            for ( Map.Entry<SWdatefield.DateFields, String> field : newValues.entrySet() ) {
                if ( field.getValue() != null ) {
                    logger.debug("Updating " + field.getKey().name() + " field of " + componentId + " with value "
                            + field.getValue());
                    String text = field.getValue();
                    // Only the year, month, day, hour, minute, second and AM/PM parts have a
                    // setter here. A submitted value for any other part reaches the default branch
                    // and is not applied.
                    switch ( field.getKey() ) {
                        case YEAR:
                            dateField.enterYear(text);
                            break;
                        case MONTH:
                            dateField.enterMonth(text);
                            break;
                        case DAY:
                            dateField.enterDayOfMonth(text);
                            break;
                        case HOUR:
                            dateField.enterHours(text);
                            break;
                        case MINUTE:
                            dateField.enterMinutes(text);
                            break;
                        case SECOND:
                            dateField.enterSeconds(text);
                            break;
                        case AMPM:
                            dateField.enterAmPm(text);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private SWdatefield lookupSwDateFieldComponent( String componentId ) {
        ClientAgent clientAgent = ClientAgent.getCurrentInstance();
        Component component = clientAgent.lookupComponentWithId(componentId);
        if ( component == null ) {
            logger.info("Component with id = " + componentId + " has not been found!");
        }
        // A null component passes through as null after being logged. A component of another type
        // throws ClassCastException.
        return (SWdatefield)component;
    }
}
