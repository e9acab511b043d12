package com.taltalix.oai;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the HTTP(S) connections to repositories. HTTPS connections accept a certificate whose
 * host name does not match the requested one (see SSLSkipSNIHostnameVerifier).
 */
public class TrustedURLConnectionCreator {

    private TrustedURLConnectionCreator() {
    }

    public static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(new SSLSkipSNIHostnameVerifier());
        }
        return connection;
    }
}
