package com.taltalix.darcconv;

import com.taltalix.darcconfig.WebPac;

import nu.xom.Element;

/**
 * XOM-backed implementation of {@link WebPac}.
 *
 */
class WebPacImpl extends BaseImpl implements WebPac {

    /**
     * Create a new WebPacImpl.
     *
     * @param elem
     *          a value of type 'Element'
     */
    WebPacImpl(Element elem) {

        // All state lives in the wrapped element, and the accessors map onto its attributes.
        super(elem);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebPac#getId()
     */
    @Override
    public String getId() {
        return getAttributeValue("id");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebPac#getHost()
     */
    @Override
    public String getHost() {
        return getAttributeValue("host");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebPac#setHost(java.lang.String)
     */
    @Override
    public void setHost(String host) {
        setAttributeValue("host", host);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebPac#getPort()
     */
    @Override
    public String getPort() {
        // The method is named getPort, but the attribute it uses is "httpPort". Markup must use
        // httpPort for this value to be found.
        return getAttributeValue("httpPort");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebPac#setPort(java.lang.String)
     */
    @Override
    public void setPort(String port) {
        setAttributeValue("httpPort", port);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebPac#getSecurePort()
     */
    @Override
    public String getSecurePort() {
        // getSecurePort maps to the "httpsPort" attribute.
        return getAttributeValue("httpsPort");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebPac#setSecurePort(java.lang.String)
     */
    @Override
    public void setSecurePort(String securePort) {

        // Null means no secure port, so the attribute is removed rather than written. Only this
        // setter treats null that way; setPort always writes.
        if(securePort != null) {
            setAttributeValue("httpsPort", securePort);
        }
        else {
            removeAttribute("httpsPort");
        }
    }
}
