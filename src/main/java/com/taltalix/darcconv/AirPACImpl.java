/*
 * Exposes one XML element as an AirPAC configuration entry, where every getter and setter reads or
 * writes a single attribute through BaseImpl, so changes go straight into the wrapped document
 * tree.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.AirPAC;

import nu.xom.Element;

class AirPACImpl
    extends BaseImpl
    implements AirPAC
{
    AirPACImpl(Element elem)
    {
        super(elem);
    }

    /**
     * Read-only: there is no setter, so the id attribute stays as whoever built the element left
     * it.
     */
    public String getId()
    {
        return getAttributeValue("id");
    }

    public String getWxHost()
    {
        return getAttributeValue("wxhost");
    }

    public void setWxHost(String wxHost)
    {
        setAttributeValue("wxhost", wxHost);
    }

    public String getWxPort()
    {
        return getAttributeValue("wxport");
    }

    public void setWxPort(String wxPort)
    {
        setAttributeValue("wxport", wxPort);
    }

    public String getPxHost()
    {
        return getAttributeValue("pxhost");
    }

    public void setPxHost(String pxHost)
    {
        setAttributeValue("pxhost", pxHost);
    }

    public String getPxPort()
    {
        return getAttributeValue("pxport");
    }

    public void setPxPort(String requestContentPort)
    {
        setAttributeValue("pxport", requestContentPort);
    }
}
