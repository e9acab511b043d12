package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of generic XML element, a catch all pathway.
 */
public interface XmlElement {

    /**
     * .............................................................
     * OtherEle Getters/Setters
     * .............................................................
     */

    String getValue(String attr);

    /**
     * Attributes are addressed by name, so any element tag can be handled here.
     */
    void setValue(String attr, String value);

    void removeValue(String attr);

    String getId();

}
