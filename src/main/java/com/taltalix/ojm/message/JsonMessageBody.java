package com.taltalix.ojm.message;

import com.taltalix.service.message.MessageBodyImpl;

import java.util.List;
import java.util.Map;

/**
 * A MessageBody adapter for a JSON document
 *
 */
class JsonMessageBody extends MessageBodyImpl {

    /**
     * Holds values taken from a JSON document, with one entry per name.
     */
    static JsonMessageBody empty() {
        return new JsonMessageBody();
    }

    /**
     * Lists from asMap are copied as lists, and every other value is copied as a scalar.
     */
    static JsonMessageBody from( Map<String, Object> map ) {
        JsonMessageBody body = new JsonMessageBody();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            body.setObject( entry.getKey(), entry.getValue() );
        }
        return body;
    }

    /**
     * Copies a value to this message body, as a list or as a scalar
     *
     * @param name
     * @param value
     */
    @SuppressWarnings("unchecked")
    private void setObject( String name, Object value ) {
        if (value instanceof List) {
            setList( name, (List<String>) value );
        } else {
            setScalar( name, value );
        }
    }
}
