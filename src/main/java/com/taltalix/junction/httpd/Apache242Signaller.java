/*
 * Enables or disables a balancer node with a form POST to the manager page, which first needs a
 * nonce read from that same page. sendCommand gets the nonce through findNonce and then posts
 * w_status_D, the node URL, the cluster id and the nonce. Each command therefore makes two HTTP
 * requests. One HttpClient is created lazily and reused by this signaller.
 */
package com.taltalix.junction.httpd;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;
import com.taltalix.junction.balancer.ClusterNode;
import com.taltalix.junction.balancer.Signaller;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Apache242Signaller extends SignallerBase implements Signaller {
    private HttpClient _httpClient;

    @Override
    protected void sendCommand(ClusterNode node, boolean redlight) throws IOException {
        URL managerUrl = getManagerUrl(node);

        HttpPost post = new HttpPost(managerUrl.toString());

        NameValues nameValues = new NameValues();
        // 1 sets the disabled flag for redlight; 0 clears it for greenlight.
        nameValues.add("w_status_D", redlight?"1":"0");
        nameValues.add("w", node.getURL().toString());
        nameValues.add("b", node.getParent().getId());
        nameValues.add("nonce", findNonce(node));

        post.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.DEF_CONTENT_CHARSET));

        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        // BasicResponseHandler throws HttpResponseException for any status of 300 or above; the
        // body it returns is discarded.
        getHttpClient().execute(post, responseHandler);
    }

    private String findNonce(ClusterNode node) throws IOException {
        URL url = getManagerUrl(node);
        String page = Resources.toString(url, Charsets.UTF_8);
        String beforeTag = String.format("%s&nonce=", node.getURL());
        // The nonce is the text after the node URL plus "&nonce=", up to the next '>', with
        // trailing quotes stripped, so ...&nonce=abc'> yields abc; the result is null when the
        // marker is absent.
        String nonce = StringUtils.substringBetween(page, beforeTag, ">");
        nonce = StringUtils.stripEnd(nonce, "'\"");
        // for our purposes the nonce just needs to not be blank.
        if (StringUtils.isEmpty(nonce)) {
            throw new IllegalStateException("cannot find nonce for " + node.getId());
        }
        return nonce;
    }

    private URL getManagerUrl(ClusterNode node) {
        return getBalancerManager(node).getURL();
    }

    /**
     * Synchronized so that concurrent first calls create only one client.
     */
    private synchronized HttpClient getHttpClient() {
        if (_httpClient == null) {
            _httpClient = new DefaultHttpClient();
        }
        return _httpClient;
    }

    private static class NameValues extends ArrayList<NameValuePair> {
        public void add(String name, String value) {
            add(new BasicNameValuePair(name, value));
        }
    }

}
