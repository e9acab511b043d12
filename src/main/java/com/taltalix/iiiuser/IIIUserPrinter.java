/*
 * An Integer-keyed entry holding one printer code number.
 */
package com.taltalix.iiiuser;

public interface IIIUserPrinter {

    Integer getId();
    Integer getPrinterCodeNum();
}
