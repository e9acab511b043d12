/*
 * Describes a web service for WSClientUtils.getServiceProxy: WSDL location, names, bean types,
 * client interface and message handlers.
 */
package com.taltalix.core.wsclient;

public interface DynamicProxyInfo {
    String getNameSpaceUri();

    String getServiceName();

    String getWSDL();

    String getPortName();

    Class[] getBeanTypes();

    Class getClientIFClass();

    Class[] getSOAPMsgHandlers();
}

//end DynamicProxyInfo
