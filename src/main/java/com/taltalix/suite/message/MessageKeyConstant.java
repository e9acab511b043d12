/*
 * Minimal abstract type exposing only a code, taken by the deprecated findMessageKey overload.
 */
package com.taltalix.suite.message;

public abstract class MessageKeyConstant {
    public abstract String getCode();
}
