/*
 * Posts milproto bodies to the transform servlet in a web container: a begin= line, key=value
 * lines, then an end= line. When a stylesheet in xsldata is applied to xmldata, the reply is
 * status=ok, with the output between __listbegin__ and __listend__. A request with no xsldata
 * returns status=error with an invalid-XSLT message.
 */
package com.taltalix.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import webapps.Container;

/**
 * The XML transform servlet in Tomcat (started as the README does: it reads FILEINFO), behind the
 * milproto filter: a milproto request in, xslout back.
 */
public class XMLTransformServletTest
{
    @Test
    public void transformsAndRefusesAMissingStylesheet() throws Exception
    {
        try (Container tomcat = new Container(false))
        {
            // With text output, the reply holds the bare result, for example "Title: Pride and
            // prejudice".
            String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                         + "<xsl:output method=\"text\"/><xsl:template match=\"/\">Title: <xsl:value-of select=\"book/title\"/>"
                         + "</xsl:template></xsl:stylesheet>";
            String reply = tomcat.send("POST", "/xmltransform/transform", "text/plain",
                                       "begin=\ntarget=transform\nxsldata=" + xsl
                                       + "\nxmldata=<book><title>Pride and prejudice</title></book>\nend=\n", null, null);
            assertTrue(reply, reply.contains("status=ok\nxslout=__listbegin__\nTitle: Pride and prejudice\n__listend__"));

            // This body has no xsldata line at all.
            String noXsl = tomcat.send("POST", "/xmltransform/transform", "text/plain",
                                       "begin=\ntarget=transform\nxmldata=<book/>\nend=\n", null, null);
            assertTrue(noXsl, noXsl.contains("status=error\nmessage=Invalid xslt"));
        }
    }

    @Test
    public void keepsAccentedTextOfALongLine() throws Exception
    {
        try (Container tomcat = new Container(false))
        {
            String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                         + "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:value-of select=\"book/title\"/>"
                         + "</xsl:template></xsl:stylesheet>";
            StringBuilder title = new StringBuilder();
            // 40 copies of the 16-character phrase make a 640-character title containing é. The
            // reply must keep it whole and unchanged.
            for (int i = 0; i < 40; i++)
                title.append("Les Misérables, ");
            String reply = tomcat.send("POST", "/xmltransform/transform", "text/plain",
                                       "begin=\ntarget=transform\nxsldata=" + xsl
                                       + "\nxmldata=<book><title>" + title + "</title></book>\nend=\n", null, null);
            // The title has to sit on one line between xslout's list markers, so any break or
            // changed character fails the check.
            assertTrue(reply, reply.contains("xslout=__listbegin__\n" + title + "\n__listend__"));
        }
    }
}
