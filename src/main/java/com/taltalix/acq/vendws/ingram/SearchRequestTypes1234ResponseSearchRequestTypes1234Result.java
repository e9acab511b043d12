package com.taltalix.acq.vendws.ingram;

import org.apache.axis.message.MessageElement;

/**
 * The result element of SearchRequestTypes1234 (bean): free XML content, which holds the Book
 * elements found.
 */
public class SearchRequestTypes1234ResponseSearchRequestTypes1234Result implements java.io.Serializable,
        org.apache.axis.encoding.AnyContentType {

    private MessageElement[] _any;

    public SearchRequestTypes1234ResponseSearchRequestTypes1234Result() {
    }

    public MessageElement[] get_any() {
        return _any;
    }

    public void set_any(MessageElement[] _any) {
        this._any = _any;
    }

    /** Axis' description of the bean, through which it takes any element into _any. */
    private static final org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SearchRequestTypes1234ResponseSearchRequestTypes1234Result.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://ingrambook.com/CompDataAccess/companion", ">>SearchRequestTypes1234Response>SearchRequestTypes1234Result"));
    }

    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
