/*
 * Wraps the base request callback so that, after it runs, a SAAJ SOAP request is tagged with a
 * "singularityheader" MIME header holding a newly started AppDynamics external transaction.
 */
package com.taltalix.millennium_ws_client;

import com.taltalix.appdynamics.AppDynamicsWrapper;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.RequestCallbackGenerator;

import java.io.IOException;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.soap.saaj.SaajSoapMessage;

class SierraWebRequestCallbackGenerator extends RequestCallbackGenerator {

    /**
     * One wrapper is shared by all the callbacks this generator produces.
     */
    private final AppDynamicsWrapper appDynamicsWrapper = new AppDynamicsWrapper();

    public SierraWebRequestCallbackGenerator() {
    }

    @Override
    public WebServiceMessageCallback apply(Message request) {
        // The base callback may be null; the header is then still added.
        final WebServiceMessageCallback originalCallback = super.apply(request);
        return new WebServiceMessageCallback() {
            public void doWithMessage(WebServiceMessage message) throws IOException, TransformerException {
                if (originalCallback != null) {
                    originalCallback.doWithMessage(message);
                }

                // Other message types get no header, and no transaction is started for them.
                if (message instanceof SaajSoapMessage) {
                    SOAPMessage SOAPMessage = ((SaajSoapMessage)message).getSaajMessage();
                    MimeHeaders mimeHeaders = SOAPMessage.getMimeHeaders();
                    applyAppDynamics(mimeHeaders);
                }
            }

            private void applyAppDynamics(MimeHeaders headers) {
                // A transaction is started for every SAAJ request; a null or empty token means the
                // header is simply not added.
                String appdHeader = appDynamicsWrapper.startAppdExternalTransaction("database");
                if (appdHeader != null && !appdHeader.isEmpty()) {
                    headers.addHeader("singularityheader", appdHeader);
                }
            }
        };
    }
}
