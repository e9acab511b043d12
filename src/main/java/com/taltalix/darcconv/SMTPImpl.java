package com.taltalix.darcconv;

import com.taltalix.darcconfig.SMTP;

import nu.xom.Element;

/**
 * XOM-backed implementation of {@link SMTP}.
 *
 */
class SMTPImpl extends BaseImpl implements SMTP {

    /**
     * Create a new SMTPImpl.
     *
     * @param elem
     *          a value of type 'Element'
     */
    SMTPImpl(Element elem) {

        // All state lives in the wrapped element; the accessors read or write its attributes.
        super(elem);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.SMTP#getId()
     */
    @Override
    public String getId() {
        // The id has no setter here, so this class can only change the host.
        return getAttributeValue("id");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.SMTP#getHost()
     */
    @Override
    public String getHost() {
        return getAttributeValue("host");
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.SMTP#setHost(java.lang.String)
     */
    @Override
    public void setHost(String host) {
        setAttributeValue("host", host);
    }
}
