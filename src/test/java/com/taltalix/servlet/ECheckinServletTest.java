package com.taltalix.servlet;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import webapps.Container;

/**
 * E-checkin in Tomcat: a vendor logs in from the vendor file (a wrong password is refused) and
 * stays logged in for the upload form, which asks for a file.
 */
public class ECheckinServletTest
{
    private static final String BOUNDARY = "----eps";

    private static String form(String... nameValues)
    {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2)
        {
            body.append("--").append(BOUNDARY).append("\r\n");
            if (nameValues[i].equals("file_name"))
                body.append("Content-Disposition: form-data; name=\"file_name\"; filename=\"shipment.xml\"\r\n")
                    .append("Content-Type: text/xml\r\n");
            else
                body.append("Content-Disposition: form-data; name=\"").append(nameValues[i]).append("\"\r\n");
            body.append("\r\n").append(nameValues[i + 1]).append("\r\n");
        }
        return body.append("--").append(BOUNDARY).append("--\r\n").toString();
    }

    @Test
    public void vendorLoginRefusedThenAccepted() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String type = "multipart/form-data; boundary=" + BOUNDARY;
            String wrong = tomcat.send("POST", "/echeckin/ECheckin", type,
                                       form("vendorid", "epsvendor", "password", "wrong", "submit", "login"), null, null);
            assertTrue(wrong, wrong.contains("Invalid Login"));

            String good = tomcat.send("POST", "/echeckin/ECheckin", type,
                                      form("vendorid", "epsvendor", "password", "epspass", "submit", "login"), null, null);
            Matcher m = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(good);
            assertTrue(good, good.contains("Vendor epsvendor") && m.find());
            String cookie = "JSESSIONID=" + m.group(1);

            String noFile = tomcat.send("POST", "/echeckin/ECheckin", type, form("submit", "upload"), cookie, null);
            assertTrue(noFile, noFile.contains("No attachment found.") && noFile.contains("Vendor epsvendor"));
        }
    }
}
