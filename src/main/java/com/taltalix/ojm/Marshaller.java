package com.taltalix.ojm;

import java.io.Reader;
import java.io.Writer;

/**
 * Interface for Marshaller that converts objects to/from a JSON representation.
 *
 */
public interface Marshaller {

    /**
     * Writes the JSON form of value to json. Nothing here closes the writer.
     */
    public void marshalTo( Object value, Writer json );

    /**
     * Parses json into a Result that can then be read as one or more target types.
     */
    public Result unmarshalFrom( Reader json );

}
