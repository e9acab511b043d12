package com.taltalix.metadata;

/**
 * The XML helpers under the name the metadata code imports: the same static methods as
 * com.taltalix.util.XMLUtils.
 */
public class XMLUtils extends com.taltalix.util.XMLUtils
{
    private XMLUtils()
    {
    }
}
