package com.taltalix.darcconv;

import com.taltalix.darcconfig.XmlElement;

import nu.xom.Element;

/**
 * XOM-backed implementation of {@link XmlElement} giving generic attribute access.
 *
 */
public class XmlElementImpl extends BaseIdImpl implements XmlElement {

    /**
     * Create a new XmlElementImpl.
     *
     * @param elem
     *           a value of type 'Element'
     */
    XmlElementImpl(Element elem) {
        // This extends BaseIdImpl rather than BaseImpl. It gives access to any attribute by name
        // instead of through fixed accessors.
        super(elem);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.XmlElement#getValue(java.lang.String)
     */
    @Override
    public String getValue(String attribute) {
        // Any attribute name is accepted. getValue("id") reads the same attribute as getId.
        return getAttributeValue(attribute);
    }


    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.XmlElement#setValue(java.lang.String, java.lang.String)
     */
    @Override
    public void setValue(String attribute, String attributeValue) {
        setAttributeValue(attribute, attributeValue);

    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.XmlElement#removeValue(java.lang.String)
     */
    @Override
    public void removeValue(String attribute) {
        // Removes the named attribute outright rather than setting it to empty.
        removeAttribute(attribute);

    }

    /**
     * {@inheritDoc}
     *
     * @see com.taltalix.darcconfig.XmlElement#getId()
     */
    @Override
    public String getId() {
        return getAttributeValue("id");
    }


}
