/*
 * Collects string constants, each set to a value identical to its own field name, so a reference
 * compares equal to that plain literal.
 */
package com.taltalix.xmlrecord;

public class SubclassConstant {
    public static final String CONTENT_DM = "CONTENT_DM";
    public static final String CONTENT_DM_WAM = "CONTENT_DM_WAM";
    public static final String CONTENT_PRO = "CONTENT_PRO";
    public static final String FEDORA = "FEDORA";
    public static final String LUNA = "LUNA";
    public static final String BEPRESS="BEPRESS";
    public static final String WELLCOME = "WELLCOME";
    public static final String DRUPAL = "DRUPAL";
    public static final String VITAL = "VITAL";
    public static final String AFR = "AFR";
}
