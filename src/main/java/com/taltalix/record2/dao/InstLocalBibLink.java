/*
 * Empty class with no fields or methods, so it carries neither state nor behavior.
 */
package com.taltalix.record2.dao;

public class InstLocalBibLink {
}
