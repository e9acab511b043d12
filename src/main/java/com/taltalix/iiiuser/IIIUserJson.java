/*
 * A JSON text that belongs to one user, identified by an id and a code.
 */
package com.taltalix.iiiuser;

public interface IIIUserJson {

    Integer getId();
    String getCode();
    String getJsonText();
    IIIUser getIIIUser();
}
