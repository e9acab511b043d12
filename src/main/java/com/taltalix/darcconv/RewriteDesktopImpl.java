package com.taltalix.darcconv;

import com.taltalix.darcconfig.RewriteDesktop;

import nu.xom.Element;

/**
 * XOM-backed implementation of {@link RewriteDesktop}.
 *
 */
class RewriteDesktopImpl extends BaseImpl implements RewriteDesktop {

    /**
     * Create a new RewriteDesktopImpl.
     *
     * @param elem
     *          a value of type 'Element'
     */
    RewriteDesktopImpl(Element elem) {

        // All state lives in the wrapped element. Each accessor below reads or writes one
        // attribute of it, with nothing held in fields.
        super(elem);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#getId()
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
     * @see com.taltalix.darcconfig.RewriteDesktop#getUrlinPrefix()
     */
    @Override
    public String getUrlinPrefix() {
        // The string is the XML attribute name itself, so changing it changes which attribute is
        // read and written.
        return getAttributeValue("urlinPrefix");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#setUrlinPrefix(java.lang.String)
     */
    @Override
    public void setUrlinPrefix(String urlPrefix) {
        // The setter uses the same attribute name as the getter, so the value written is the one
        // getUrlinPrefix returns.
        setAttributeValue("urlinPrefix", urlPrefix);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#getUrloutPrefix()
     */
    @Override
    public String getUrloutPrefix() {
        return getAttributeValue("urloutPrefix");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#setUrloutPrefix(java.lang.String)
     */
    @Override
    public void setUrloutPrefix(String urlPrefix) {
        setAttributeValue("urloutPrefix", urlPrefix);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#getHost()
     */
    @Override
    public String getHost() {
        return getAttributeValue("host");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#setHost(java.lang.String)
     */
    @Override
    public void setHost(String host) {
        setAttributeValue("host", host);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#getHttpPort()
     */
    @Override
    public String getHttpPort() {
        // Ports are kept as strings, so a non-numeric value is stored and returned unchanged, with
        // no parsing.
        return getAttributeValue("httpPort");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#setHttpPort(java.lang.String)
     */
    @Override
    public void setHttpPort(String port) {
        setAttributeValue("httpPort", port);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#getHttpsPort()
     */
    @Override
    public String getHttpsPort() {
        // The secure port is a separate attribute from httpPort, and each is set independently.
        return getAttributeValue("httpsPort");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDesktop#setHttpsPort(java.lang.String)
     */
    @Override
    public void setHttpsPort(String port) {
        setAttributeValue("httpsPort", port);
    }

}
