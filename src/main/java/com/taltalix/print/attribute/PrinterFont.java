/*
 * Declares an empty final class holding no state and no methods.
 */
package com.taltalix.print.attribute;

public final class PrinterFont {
}
