/*
 * An empty interface that declares no methods, constants or supertypes.
 */
package com.taltalix.holdutil;

public interface Holdutil {

}
