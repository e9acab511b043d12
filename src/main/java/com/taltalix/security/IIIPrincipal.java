/*
 * Declares one check that reports whether this principal holds the given authfunc.
 */
package com.taltalix.security;

public interface IIIPrincipal
{
    public boolean hasAuthorization(authfunc f);
}
