/*
 * Wraps one XML element as a Circa configuration entry; each accessor reads or writes one
 * attribute through BaseImpl, so edits change the document tree directly. Host and port pairs for
 * three endpoints are kept as strings, with no parsing or range check on ports.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.Circa;

import nu.xom.Element;

class CircaImpl
    extends BaseImpl
    implements Circa
{
    CircaImpl(Element elem)
    {
        super(elem);
    }

    /**
     * No setter: the id is read-only here.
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

    public String getIxHost()
    {
        return getAttributeValue("ixhost");
    }

    public void setIxHost(String ixHost)
    {
        setAttributeValue("ixhost", ixHost);
    }

    public String getIxPort()
    {
        return getAttributeValue("ixport");
    }

    public void setIxPort(String ixPort)
    {
        setAttributeValue("ixport", ixPort);
    }

    /**
     * The Java name is shorter but maps to the selfcheckwebserverhost attribute, and the port
     * accessors below follow the same pattern.
     */
    public String getSelfcheckHost()
    {
        return getAttributeValue("selfcheckwebserverhost");
    }

    public void setSelfcheckHost(String selfcheckwebserverhost)
    {
        setAttributeValue("selfcheckwebserverhost", selfcheckwebserverhost);
    }

    public String getSelfcheckPort()
    {
        return getAttributeValue("selfcheckwebserverport");
    }

    public void setSelfcheckPort(String selfcheckwebserverport)
    {
        setAttributeValue("selfcheckwebserverport", selfcheckwebserverport);
    }
}
