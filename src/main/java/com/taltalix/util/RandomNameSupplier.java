package com.taltalix.util;

import java.util.UUID;

import com.google.common.base.Supplier;

/**
 * Supplies a new random name on each call.
 */
public class RandomNameSupplier implements Supplier<String> {
    @Override
    public String get() {
        return UUID.randomUUID().toString();
    }
}
