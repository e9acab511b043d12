package com.taltalix.acq.vendws.ingram;

import org.apache.axis.message.MessageElement;

/**
 * The result element of SearchRequestTypes1234 (bean): free XML content, which holds the Book
 * elements found.
 */
public class SearchRequestTypes1234ResponseSearchRequestTypes1234Result implements java.io.Serializable {

    private MessageElement[] _any;

    public SearchRequestTypes1234ResponseSearchRequestTypes1234Result() {
    }

    public MessageElement[] get_any() {
        return _any;
    }

    public void set_any(MessageElement[] _any) {
        this._any = _any;
    }
}
