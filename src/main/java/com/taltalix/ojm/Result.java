/*
 * Reads a parsed JSON document back as an optional typed value or as a sequence of values.
 */
package com.taltalix.ojm;

import com.google.common.base.Optional;
import com.google.gson.reflect.TypeToken;

/**
 * Interface for unmarshalling result
 *
 */
public interface Result {

    public <T> Optional<T> as( Class<T> valueClass );

    public <T> Optional<T> as( TypeToken<T> typeToken );

    public <T> Iterable<T> asListOf( Class<T> valueClass );

}
