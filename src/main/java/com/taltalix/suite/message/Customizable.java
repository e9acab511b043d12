/*
 * Two-valued flag; AbstractMessageKeyConstant treats only C_YES as customizable.
 */
package com.taltalix.suite.message;

public enum Customizable { C_YES, C_NO }
