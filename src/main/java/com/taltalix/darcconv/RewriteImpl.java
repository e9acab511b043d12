package com.taltalix.darcconv;

import com.taltalix.darcconfig.Rewrite;

import nu.xom.Element;

/**
 * XOM-backed implementation of {@link Rewrite}.
 *
 */
class RewriteImpl extends BaseImpl implements Rewrite {

    /**
     * Create a new RewriteImpl.
     *
     * @param elem
     *          a value of type 'Element'
     */
    RewriteImpl(Element elem) {

        // All state lives in the wrapped element. Unlike the prefix-based rewrite types, this one
        // uses the attributes urlin and urlout.
        super(elem);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#getId()
     */
    @Override
    public String getId() {
        return getAttributeValue("id");
    }

    /**
     * Sets the id attribute.
     *
     * @param id the new id
     */
    public void setId(String id) {
        setAttributeValue("id", id);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#getUrlin()
     */
    @Override
    public String getUrlin() {
        // The attribute is named "urlin", not "urlinPrefix" as in RewriteDataserviceImpl and
        // RewriteDesktopImpl, so values do not carry across between those types.
        return getAttributeValue("urlin");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#setUrlin(java.lang.String)
     */
    @Override
    public void setUrlin(String url) {
        setAttributeValue("urlin", url);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#getUrlout()
     */
    @Override
    public String getUrlout() {
        return getAttributeValue("urlout");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#setUrlout(java.lang.String)
     */
    @Override
    public void setUrlout(String url) {
        // Written under "urlout", the name getUrlout reads back.
        setAttributeValue("urlout", url);

    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#getHost()
     */
    @Override
    public String getHost() {
        return getAttributeValue("host");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#setHost(java.lang.String)
     */
    @Override
    public void setHost(String host) {
        setAttributeValue("host", host);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#getHttpPort()
     */
    @Override
    public String getHttpPort() {
        // Ports are kept as strings, so a non-numeric value is stored and returned unchanged.
        return getAttributeValue("httpPort");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#setHttpPort(java.lang.String)
     */
    @Override
    public void setHttpPort(String port) {
        setAttributeValue("httpPort", port);

    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#getHttpsPort()
     */
    @Override
    public String getHttpsPort() {
        return getAttributeValue("httpsPort");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#setHttpsPort(java.lang.String)
     */
    @Override
    public void setHttpsPort(String port) {
        setAttributeValue("httpsPort", port);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#getProxyProtocol()
     */
    @Override
    public String getProxyProtocol() {
        // The plain and secure proxy protocols are separate attributes, alongside httpPort and
        // httpsPort. Setting one never touches the other.
        return getAttributeValue("proxyProtocol");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#setProxyProtocol(String)
     */
    @Override
    public void setProxyProtocol(String proxyProtocol) {
        setAttributeValue("proxyProtocol", proxyProtocol);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#getProxySecureProtocol()
     */
    @Override
    public String getProxySecureProtocol() {
        // Read from "proxySecureProtocol", the same name setProxySecureProtocol writes.
        return getAttributeValue("proxySecureProtocol");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.Rewrite#setProxySecureProtocol(String)
     */
    @Override
    public void setProxySecureProtocol(String proxySecureProtocol) {
        setAttributeValue("proxySecureProtocol", proxySecureProtocol);
    }

}
