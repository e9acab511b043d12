package com.taltalix;

/* DynamicLayout - an interface to be implemented by layouts that are
 of the dynamic type, i.e.: do not have a fixed mode of operation.

 The only method in an interface of this type is changeDisplay, which when
 called on a dynamic layout, causes the layout to switch its display. */

public
interface DynamicLayout {

    /**
     * Implementations switch their display each time this is called.
     */
    public void changeDisplay();

}
