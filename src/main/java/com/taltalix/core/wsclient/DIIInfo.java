/*
 * Supplies the per-operation and endpoint settings that WSClientUtils.createCall reads to build a
 * dynamic Call.
 */
package com.taltalix.core.wsclient;

public interface DIIInfo extends DynamicProxyInfo {
    String getSOAPActionURI(String operName);

    String getEncodingStyle();

    String getStyle();

    String getTargetEndpoint();

    String getSchemaNSURI();

    Class[] getParameters(String operName);

    Class getReturnType(String operName);
}
