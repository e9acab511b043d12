/*
 * Applies copy, cut, delete or paste to a record editor, naming its variable-field panels by the
 * ids from the varFields[] parameter array. After the action, the page is always reset and
 * re-rendered, even for an unknown action or a missing editor. The editor methods run directly on
 * the request thread. A ClassCastException means the id resolved to some other type of component;
 * it is logged apart from all other failures, and in both cases no re-render happens.
 */
package com.taltalix.sierraweb.ajaxswing.fastsubmithandlers;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.FastSubmitHandler;
import com.creamtec.ajaxswing.core.HttpRequestData;
import com.creamtec.ajaxswing.rendering.html.HTMLClientAgent;
import com.taltalix.sierraweb.ui.SWRecordEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SWRecordEditorFastSubmitHandler implements FastSubmitHandler {
    private static Logger LOG = LoggerFactory.getLogger(SWRecordEditorFastSubmitHandler.class);

    @Override
    public void handle( ClientAgent ca, HttpRequestData rd, String key ) {
        try {
            String componentID = (String)rd.getParams().get("id");
            String action = (String)rd.getParams().get("action");

            // A component of any type other than SWRecordEditor fails this cast and goes to the
            // ClassCastException handler.
            SWRecordEditor editor = (SWRecordEditor)ca.lookupComponentWithId(componentID);
            if ( editor != null ) {
                if ( "copy".equals(action) ) {
                    String[] varFieldPanelIds = (String[])rd.getParams().get("varFields[]");
                    if ( varFieldPanelIds != null ) {
                        LOG.debug("SWRecordEditor copy action is invoked for var fields: {}", (Object)varFieldPanelIds);
                        editor.copy(varFieldPanelIds);
                    }
                }
                else if ( "delete".equals(action) ) {
                    String[] varFieldPanelIds = (String[])rd.getParams().get("varFields[]");
                    if ( varFieldPanelIds != null ) {
                        LOG.debug("SWRecordEditor delete action is invoked for var fields: {}", (Object)varFieldPanelIds);
                        editor.delete(varFieldPanelIds);
                    }
                }
                else if ( "cut".equals(action) ) {
                    String[] varFieldPanelIds = (String[])rd.getParams().get("varFields[]");
                    if ( varFieldPanelIds != null ) {
                        LOG.debug("SWRecordEditor cut action is invoked for var fields: {}", (Object)varFieldPanelIds);
                        // Copy runs before delete so the panels still exist when their content is
                        // taken. For copy, cut and delete, a missing varFields[] parameter does
                        // nothing.
                        editor.copy(varFieldPanelIds);
                        editor.delete(varFieldPanelIds);
                    }
                }
                else if ( "paste".equals(action) ) {
                    LOG.debug("SWRecordEditor paste action is invoked");
                    editor.paste();
                }
            }
            else {
                LOG.error("SWRecordEditor has not been found");
            }

            // The page may be null, so the reset is skipped in that case while windows are still
            // rendered.
            if ( ca.getHTMLPage() != null ) {
                ca.getHTMLPage().reset(false);
            }

            ((HTMLClientAgent)ca).renderWindowsOrRedirect(rd);
            ca.clearAppendJavaScript();
        }
        catch ( ClassCastException ex ) {
            // The editor action may already have run before a later failure reaches these
            // handlers.
            LOG.error("Wrong id was passed to SWRecordEditorFastSubmitHandler", ex);
        }
        catch ( Exception ex ) {
            LOG.error("Exception was thrown during doFastSubmitSWRecordEditor processing", ex);
        }
    }
}
