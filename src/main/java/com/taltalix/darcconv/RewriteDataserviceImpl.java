package com.taltalix.darcconv;

import com.taltalix.darcconfig.RewriteDataservice;

import nu.xom.Element;

/**
 * XOM-backed implementation of {@link RewriteDataservice}.
 *
 */
class RewriteDataserviceImpl extends BaseImpl implements RewriteDataservice {

    /**
     * Create a new RewriteDataserviceImpl.
     *
     * @param elem
     *          a value of type 'Element'
     */
    RewriteDataserviceImpl(Element elem) {

        // All state lives in the wrapped element. Each accessor below reads or writes one of its
        // attributes, so nothing is held in fields here.
        super(elem);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#getId()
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
     * @see com.taltalix.darcconfig.RewriteDataservice#getUrlinPrefix()
     */
    @Override
    public String getUrlinPrefix() {
        // The string is the XML attribute name itself, so changing it changes which attribute of
        // the element is read and written.
        return getAttributeValue("urlinPrefix");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#setUrlinPrefix(java.lang.String)
     */
    @Override
    public void setUrlinPrefix(String urlPrefix) {
        // The setter and getter use the same attribute name, so a value written here is the one
        // getUrlinPrefix returns.
        setAttributeValue("urlinPrefix", urlPrefix);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#getUrloutPrefix()
     */
    @Override
    public String getUrloutPrefix() {
        return getAttributeValue("urloutPrefix");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#setUrloutPrefix(java.lang.String)
     */
    @Override
    public void setUrloutPrefix(String urlPrefix) {
        setAttributeValue("urloutPrefix", urlPrefix);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#getHost()
     */
    @Override
    public String getHost() {
        return getAttributeValue("host");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#setHost(java.lang.String)
     */
    @Override
    public void setHost(String host) {
        setAttributeValue("host", host);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#getHttpPort()
     */
    @Override
    public String getHttpPort() {
        // Ports are kept as strings, unlike the int ports in ServiceContainerImpl. A non-numeric
        // value is stored and returned exactly as given.
        return getAttributeValue("httpPort");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#setHttpPort(java.lang.String)
     */
    @Override
    public void setHttpPort(String port) {
        setAttributeValue("httpPort", port);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#getHttpsPort()
     */
    @Override
    public String getHttpsPort() {
        // The secure port is a separate attribute from httpPort, so each is set independently.
        return getAttributeValue("httpsPort");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.RewriteDataservice#setHttpsPort(java.lang.String)
     */
    @Override
    public void setHttpsPort(String port) {
        setAttributeValue("httpsPort", port);
    }

}
