/*
 * Exposes one XOM element's attributes as string properties: an id, two host and port pairs, and a
 * maximum file number, each getter and setter tied to one fixed attribute name through the
 * inherited helpers. No value is parsed or checked here, so the ports and the file number stay as
 * whatever text the element holds.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.WebRpt;

import nu.xom.Element;

/**
 * XOM-backed implementation of {@link WebRpt}.
 *
 */
class WebRptImpl extends BaseImpl implements WebRpt {

    /**
     * Create a new WebRptImpl.
     *
     * @param elem
     *          a value of type 'Element'
     */
    WebRptImpl(Element elem) {

        super(elem);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#getId()
     */
    @Override
    public String getId() {
        return getAttributeValue("id");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#getHtcircHost()
     */
    @Override
    public String getHtcircHost() {
        // The attribute names are all lowercase (htcirchost, htcircport, olinkwebhost,
        // olinkwebport) and differ from the method names, so the XML must use exactly these
        // spellings.
        return getAttributeValue("htcirchost");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#setHtcircHost(java.lang.String)
     */
    @Override
    public void setHtcircHost(String host) {
        setAttributeValue("htcirchost", host);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#getHtcircPort()
     */
    @Override
    public String getHtcircPort() {
        return getAttributeValue("htcircport");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#setHtcircPort(java.lang.String)
     */
    @Override
    public void setHtcircPort(String port) {
        // No numeric check happens before the port text is handed to the helper.
        setAttributeValue("htcircport", port);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#getOlinkwebHost()
     */
    @Override
    public String getOlinkwebHost() {
        return getAttributeValue("olinkwebhost");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#setOlinkwebHost(java.lang.String)
     */
    @Override
    public void setOlinkwebHost(String host) {
        setAttributeValue("olinkwebhost", host);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#getOlinkwebPort()
     */
    @Override
    public String getOlinkwebPort() {
        return getAttributeValue("olinkwebport");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#setOlinkwebPort(java.lang.String)
     */
    @Override
    public void setOlinkwebPort(String port) {
        setAttributeValue("olinkwebport", port);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#getMaxFileNumber()
     */
    @Override
    public String getMaxFileNumber() {
        // Uses the underscored name max_file_number and returns the raw text, not a number, so any
        // parsing is left to callers.
        return getAttributeValue("max_file_number");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.WebRpt#setMaxFileNumber(java.lang.String)
     */
    @Override
    public void setMaxFileNumber(String maxFileNumber) {
        setAttributeValue("max_file_number", maxFileNumber);
    }

}
