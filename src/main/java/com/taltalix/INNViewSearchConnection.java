/*
 * Search connection that talks to the "innview" service, tagging each request with an action.
 * Every sendRequest restarts a repeating timer, so a keepalive request goes out only after five
 * minutes without traffic. The keepalive itself goes through sendRequest and so rearms the timer.
 * The timer stops on close, on hibernate, and at application shutdown through a registered
 * listener. Index tags whose first character isKeywordTag accepts are dropped from the inherited
 * tag list.
 */
package com.taltalix;

import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.sierraweb.ShutdownListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Timer;

public class INNViewSearchConnection extends SearchConnection {
    private static int KEEPALIVE_IN_MILLIS = 300000; // 5 minutes
    private Timer m_keepalive;

    public INNViewSearchConnection() {
        m_keepalive = new Timer(KEEPALIVE_IN_MILLIS, new KeepAlive());
        m_keepalive.setRepeats(true);

        AppContext.addShutdownListener(new ShutdownListener() {
            public void onShutdown() {
                hibernate();
            }
        });
    }

    public Request createRequest(String protocol) {
        Request req = new Request("innview");
        req.put("action", "milpac");
        req.put("PROTO", protocol);

        return req;
    }

    public Response sendRequest(Request req) {
        // The constructor never starts the timer. restart starts it on the first request and
        // otherwise resets the countdown.
        m_keepalive.restart();
        return super.sendRequest(req);
    }

    protected List findIndexTags() {
        List indexTags = super.findIndexTags();

        if (indexTags != null) {
            // remove all keyword index tags
            for (int i = indexTags.size() - 1; i >= 0; i--) {
                String tag = ((IndexTagModel.Entry) indexTags.get(i)).getTag();
                if (isKeywordTag(tag.charAt(0))) {
                    indexTags.remove(i);
                }
            }
        }

        return indexTags;
    }

    public void close() {
        Request req = new Request("innview");
        req.put("action", "exit");
        // The exit request is sent before the timer stops, so it restarts the timer just before
        // stop() halts it.
        sendRequest(req);

        m_keepalive.stop();
        super.close();
    }

    public void hibernate() {
        m_keepalive.stop();
    }

    public synchronized int loadEntryFields(String sSearch, int nStart, int nEntries, List fields,
            String sProtocolConst, int nSameEntryGroupNum) {
        return 0;
    }

    public List readRecord(String sRecID) {
        Request req = new Request("innview");
        req.put("action", "read");
        req.put("recnum", sRecID);

        Response response = sendRequest(req);
        return response.getList("data");
    }

    private class KeepAlive implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Request req = new Request("innview");
            req.put("action", "keepalive");
            sendRequest(req);
        }
    }
}
