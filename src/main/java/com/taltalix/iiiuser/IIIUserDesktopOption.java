/*
 * One desktop option of a user: a code string paired with its value string.
 */
package com.taltalix.iiiuser;

public interface IIIUserDesktopOption {

    String getCode();
    String getValue();

}
