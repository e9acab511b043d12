/*
 * Ends a scan session in the panel by posting the done request that matches the panel's scan mode,
 * then reduces the server reply to a DoneResult. doneCheck drives the work. postCheckOutDone sends
 * the request, and when the reply's status is error it shows the reply's messages in an error
 * dialog before returning. The same reply map is then read for the error flag, the message list
 * and whether the panels should be cleared. The only state held is the panel passed in, whose
 * protocol carries out the post.
 */
package com.taltalix.circ;

import com.google.common.collect.ImmutableList;
import com.taltalix.AppContext;
import com.taltalix.iiipanel;
import com.taltalix.mccheckpanel;
import com.taltalix.milcircprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.util.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class CheckoutDoneChecker {

    private final mccheckpanel scanPanel;

    public CheckoutDoneChecker(mccheckpanel scanPanel) {
        this.scanPanel = scanPanel;
    }
    
    /**
     * Never returns null. When nothing is posted or the reply is null, the map is empty, which
     * gives not in error, no messages and no clearing.
     */
    public DoneResult doneCheck() {
        Map<String, Object> doneResponse = postCheckOutDone();
        boolean inError = isInError(doneResponse);
        Vector<String> messages = getDoneMessages(doneResponse);
        boolean shouldClearPanels = shouldClearPanels(doneResponse);
        DoneResult doneResult = new DoneResult();
        doneResult.setInError(inError);
        doneResult.setMessages(messages);
        doneResult.setShouldClearPanels(shouldClearPanels);
        return doneResult;
    }

    /**
     * Protected so that a subclass can supply the reply.
     */
    protected Map<String, Object> postCheckOutDone() {
        int scanMode = scanPanel.getScanMode();
        milcircprotocol protocol = scanPanel.m_Protocol;
        Hashtable ht = null;
        // Modes 1, 4 and 6 post checkout done; modes 2, 3 and 11 post checkin done; mode 5 posts
        // renew done. Any other mode posts nothing.
        switch (scanMode) {
        case 1:
        case 4:
        case 6:
            ht = protocol.checkoutDonePost();
            break;
        case 2:
        case 3:
        case 11:
            ht = protocol.checkinDonePost();
            break;
        case 5:
            ht = protocol.renewDonePost();
            // Only the renew path changes the panel's scan type, and it does so whatever the reply
            // says.
            scanPanel.setScanType(2);
            break;
        default:
            break;
        }//end of switch

        if (ht != null) {
            // copy the response table into a map
            Map<String, Object> response = new HashMap<String, Object>(ht);
            
            if (isInError(response)) {
                // The null default means the dialog is skipped when an error reply carries no
                // message list, instead of showing an empty box.
                Vector<String> messages = getDoneMessages(response, null);
                if (messages != null) {
                    milmsgbox msgbox = new milmsgbox("Error");
                    msgbox.setDefaultButton(null);
                    for (int nCount = messages.size(), i = 0; i < nCount; i++) {
                        msgbox.addMessage(messages.elementAt(i));
                    }
                    //show message as error
                    msgbox.showDialog(getMainPanel());
                }
            }
            return response;
        }//end of if
        
        // Reached both for an unknown mode and for a null reply.
        return Maps.newHashMap();
    }
    
    private boolean isInError(Map<String, Object> response) {
        String status = (String) response.get("status");
        // A missing or non-error status counts as success.
        return "error".equals(status);
    }
    
    /**
     * Substitutes a new empty Vector, so callers can iterate the result or call contains on it
     * without a null check.
     */
    private Vector<String> getDoneMessages(Map<String, Object> response) {
        return getDoneMessages(response, new Vector<String>());
    }
    
    // returns dflt when the response carries no messages
    private Vector<String> getDoneMessages(Map<String, Object> response, Vector<String> dflt) {
        // The cast is unchecked: a message value that is not a Vector throws ClassCastException
        // here.
        Vector<String> list = (Vector<String>) response.get("message");
        return list == null ? dflt : list;
    }
    
    private iiipanel getMainPanel() {
        return AppContext.getAppContext().getMainPanel();
    }
    
    private boolean shouldClearPanels(Map<String, Object> response) {
        return isDeletedRecordResp(response);
    }
    
    private boolean isDeletedRecordResp(Map<String, Object> response) {
        String search = "Patron no longer exists.";
        Collection<String> messages = getDoneMessages(response);
        // Clearing depends on one whole message matching this text exactly, case included.
        return messages.contains(search);
    }
    
    public static class DoneResult {
        private boolean inError;
        private List<String> messages;
        private boolean shouldCleanPanels;
        
        public boolean isInError() {
            return inError;
        }
        public List<String> getMessages() {
            return messages;
        }
        public boolean isShouldClearPanels() {
            return shouldCleanPanels;
        }
        private void setInError(boolean inError) {
            this.inError = inError;
        }
        private void setMessages(List<String> messages) {
            // Copies the list, so later changes to the reply's Vector do not reach the result.
            // ImmutableList.copyOf throws on a null element.
            this.messages = ImmutableList.copyOf(messages);
        }
        private void setShouldClearPanels(boolean shouldCleanPanels) {
            this.shouldCleanPanels = shouldCleanPanels;
        }
        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
        }
    }
}
