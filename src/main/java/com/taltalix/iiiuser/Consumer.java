/*
 * Read-only client registration: identifier, key, an enabled flag and a free-text note.
 */
package com.taltalix.iiiuser;

public interface Consumer {

    String getClientIdent();
    String getClientKey();
    boolean isEnabled();
    String getNote();

}
