package com.taltalix.millennium_ws_client;

import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.CompleteCallbackServiceTemplate;

import java.io.IOException;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;

import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.client.core.WebServiceMessageExtractor;
import org.springframework.ws.soap.saaj.SaajSoapMessage;
import org.springframework.ws.support.MarshallingUtils;

/**
 * Send/receive template that copies the request's "singularityheader" MIME value onto the response
 * before the response callback runs.
 */
class SierraWebCompleteCallbackServiceTemplate extends CompleteCallbackServiceTemplate {

    /**
     * Marshals the payload, sends it and unmarshals the response. The AppDynamics
     * transaction ID found on the request is carried over to the response.
     *
     * @param uri the URI.
     * @param requestPayload the payload of the message to marshal to the webservice.
     * @param requestCallback callback for manipulating the request message, can be <code>null</code>.
     * @param responseCallback callback for manipulating the response message, can be <code>null</code>.
     * @return the unmarshalled payload of the response message.
     */
    @Override
    public Message marshalSendAndReceive(String uri, final Object requestPayload,
                                             final WebServiceMessageCallback requestCallback,
                                             final WebServiceMessageCallback responseCallback) {
        // Both checks fail before anything is sent.
        if (getMarshaller() == null) {
            throw new IllegalStateException("No marshaller registered. Check configuration of WebServiceTemplate.");
        }
        if (getUnmarshaller() == null) {
            throw new IllegalStateException("No unmarshaller registered. Check configuration of WebServiceTemplate.");
        }

        // A new holder per call ties one request to its own response, so transaction IDs are not
        // shared across calls.
        final TransactionHolder th = new TransactionHolder();
        return (Message)sendAndReceive(uri, new WebServiceMessageCallback() {
            public void doWithMessage(WebServiceMessage request) throws IOException, TransformerException {
                MarshallingUtils.marshal(getMarshaller(), requestPayload, request);
                if (requestCallback != null) {
                    requestCallback.doWithMessage(request);
                    // Read after the request callback, which may be what adds the header. Without
                    // a request callback nothing is extracted.
                    th.extractTransactionId(request);
                }
            }
        }, new WebServiceMessageCallbackMessageExtractor(responseCallback, th));
    }

    /**
     * Runs the response callback and unmarshals the response. A transaction ID saved
     * from the request is attached to the response first, if there is one.
     */
    class WebServiceMessageCallbackMessageExtractor implements WebServiceMessageExtractor {

        private final WebServiceMessageCallback callback;
        private final TransactionHolder transactionHolder;

        private WebServiceMessageCallbackMessageExtractor(WebServiceMessageCallback callback, TransactionHolder th) {
            this.callback = callback;
            this.transactionHolder = th;
        }

        public Object extractData(WebServiceMessage message) throws IOException, TransformerException {

            if (callback != null) {
                // The header is added before the callback so the callback can read it. Without a
                // response callback, the response is unmarshalled untouched.
                if (transactionHolder.txId != null && message instanceof SaajSoapMessage) {
                    SOAPMessage SOAPMessage = ((SaajSoapMessage) message).getSaajMessage();
                    MimeHeaders mimeHeaders = SOAPMessage.getMimeHeaders();
                    mimeHeaders.addHeader("singularityheader", transactionHolder.txId);
                }
                callback.doWithMessage(message);
            }
            return MarshallingUtils.unmarshal(SierraWebCompleteCallbackServiceTemplate.this.getUnmarshaller(), message);
        }
    }

    /**
     * Simple class to encapsulate an AppDynamics transaction ID from a soap request.  This
     * will allow us to append the same transaction to downstream soap messages containing
     * the corresponding response.
     */
    private static class TransactionHolder {
        /**
         * Stays null when the request is not SAAJ or has no such header, and then the response
         * gets no header.
         */
        private String txId;
        public void extractTransactionId(WebServiceMessage request) {
            if (request instanceof SaajSoapMessage) {
                SOAPMessage sm = ((SaajSoapMessage)request).getSaajMessage();
                MimeHeaders originalMH = sm.getMimeHeaders();
                String[] appdHeaders = originalMH.getHeader("singularityheader");
                if (appdHeaders != null && appdHeaders.length > 0) {
                    // If there is more than one such header, the first is used.
                    txId = appdHeaders[0];
                }
            }
        }
    }
}
