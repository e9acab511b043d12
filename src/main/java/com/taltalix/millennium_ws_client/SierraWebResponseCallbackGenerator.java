/*
 * Builds a response callback that acts only in web skin mode. For a SAAJ response, it ends the
 * AppDynamics external transaction named by the first "singularityheader" header, passing the
 * fault reason when the response is a SOAP fault. It then logs the call's elapsed time when render
 * stats are being collected.
 */
package com.taltalix.millennium_ws_client;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.core.TraceMgr;
import com.google.common.base.Function;
import com.taltalix.AppContext;
import com.taltalix.appdynamics.AppDynamicsWrapper;
import com.taltalix.service.message.Message;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.soap.saaj.SaajSoapMessage;

public class SierraWebResponseCallbackGenerator implements Function<Message, WebServiceMessageCallback> {

    private final AppDynamicsWrapper appDynamicsWrapper = new AppDynamicsWrapper();

    @Override
    public WebServiceMessageCallback apply(final Message request) {
        return new WebServiceMessageCallback() {
            // Timing starts when apply builds the callback, not when the response arrives, so the
            // logged time covers everything up to response handling.
            private final long creationTime = System.nanoTime();
            @Override
            public void doWithMessage(WebServiceMessage message) {

                if (AppContext.isWebSkin()) {
                    if (message instanceof SaajSoapMessage) {
                        SaajSoapMessage saajSoapMessage = (SaajSoapMessage) message;
                        SOAPMessage soapMessage = saajSoapMessage.getSaajMessage();
                        MimeHeaders mimeHeaders = soapMessage.getMimeHeaders();
                        String[] appdHeader = mimeHeaders.getHeader("singularityheader");
                        // Without the header, the transaction is still ended, with a null id.
                        String appdTx = (appdHeader != null && appdHeader.length > 0) ? appdHeader[0] : null;
                        if (saajSoapMessage.hasFault()) {
                            appDynamicsWrapper.endExternalTransaction(saajSoapMessage.getFaultReason(), appdTx);
                        } else {
                            appDynamicsWrapper.endExternalTransaction(null,appdTx);
                        }
                    }
                    // Runs for non-SAAJ responses too, since it sits outside the SAAJ check.
                    logPerf();
                }
            }

            private void logPerf() {
                if (AppContext.isWebSkin() && TraceMgr.isCollectRenderStats()) {
                    ClientAgent agent = ClientAgent.getCurrentInstance();
                    // A missing REQUID is written into the log line as "null".
                    String reqUuid = (String)agent.getRequestData().getParams().get("REQUID");
                    String testId =
                            (String)agent.getRequestData().getParams().get(TraceMgr.perfTestNameToken);
                    if (null == testId) testId = "testNameNotFound_at_ClientSupport_";

                    // Logs "dataservice,<method>,<testId>,<reqUuid>" with the elapsed nanoseconds
                    // integer-divided to milliseconds, so 2,500,000 ns gives 2, plus the agent's
                    // client and process ids.
                    TraceMgr.traceRenderPerf("dataservice," + request.getHeader().getMethodName() + "," +
                            testId + "," + reqUuid,
                            (System.nanoTime() - creationTime)/1000000,
                            Integer.toString(agent.getClientId()),
                            agent.getProcessId());
                }
            }
        };
    }
}
