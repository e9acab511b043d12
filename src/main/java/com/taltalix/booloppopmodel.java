/*
 * Empty public class with no fields, constructors or methods.
 */
package com.taltalix;

public class booloppopmodel {}
