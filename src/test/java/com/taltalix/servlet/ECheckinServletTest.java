/*
 * Runs the e-checkin servlets in a web container and drives them with hand-built multipart posts
 * and a session cookie. One test checks that logging in issues a session id different from the one
 * the first page request gave. The other logs in with a wrong and then a right password and
 * uploads an EPS shipment under the login's session. It then polls the eps folder under
 * target/iiidb until the saved header reads processed. Finally it posts the shipment with an
 * inline login to the automatic interface, first with a wrong password and then with the right
 * one.
 */
package com.taltalix.servlet;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import webapps.Container;

/**
 * E-checkin in Tomcat started as the README starts it (its own process, with FILEINFO, IIIDB and
 * the native EPS library stand-in): a vendor of the vendor file logs in (a wrong password is
 * refused), uploads an EPS file, and the shipment is saved under datadir and processed; the
 * automatic interface takes a shipment with its login.
 */
public class ECheckinServletTest
{
    /**
     * The same boundary goes into each Content-Type header and into the body that form builds; if
     * the two differ, the server cannot split the parts.
     */
    private static final String BOUNDARY = "----eps";

    /**
     * Reads its arguments as name/value pairs, names at even indexes and values at odd ones; an
     * odd count reads past the end of the array and throws. A pair named file_name becomes a file
     * part: an empty value gives filename="" as a browser sends an empty file field, and any other
     * value gives filename shipment.xml with type text/xml. For example, form("submit", "login")
     * yields one part and the closing boundary.
     */
    private static String form(String... nameValues)
    {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2)
        {
            body.append("--").append(BOUNDARY).append("\r\n");
            if (nameValues[i].equals("file_name"))
                body.append("Content-Disposition: form-data; name=\"file_name\"; filename=\"")
                    .append(nameValues[i + 1].isEmpty() ? "" : "shipment.xml").append("\"\r\n")
                    .append("Content-Type: text/xml\r\n");
            else
                body.append("Content-Disposition: form-data; name=\"").append(nameValues[i]).append("\"\r\n");
            // The blank line ends the part's headers; the CRLF after the value comes before the
            // next boundary.
            body.append("\r\n").append(nameValues[i + 1]).append("\r\n");
        }
        // The closing delimiter is the boundary followed by two hyphens, which ends the multipart
        // body.
        return body.append("--").append(BOUNDARY).append("--\r\n").toString();
    }

    /**
     * One supplier, one shipment and one EPS_ISSUE with a single copy; the later TOTALISSUES=1
     * check counts this one issue.
     */
    private static final String EPS = "<?xml version=\"1.0\"?>\n<EPS>"
        + "<SUPPLIER><SAN>1234567</SAN><NAME>Serials Supplier</NAME></SUPPLIER>"
        + "<SHIPMENT NUMBER=\"S100\" DATE=\"2024-01-15\" DATEFORMAT=\"yyyy-mm-dd\"><EPS_ISSUE>"
        + "<SICI>0028-0836(20240111)625:7994</SICI><TRANSACTION TYPE=\"CHECKIN\"/>"
        + "<NUM_COPIES>1</NUM_COPIES><MEDIA><PRINT/></MEDIA></EPS_ISSUE></SHIPMENT></EPS>\n";

    @Test
    public void loginGivesTheVisitorANewSession() throws Exception
    {
        try (Container tomcat = new Container(false))
        {
            // The first GET sets up a session; the regex takes the session id's hex digits from
            // the reply.
            Matcher before = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(tomcat.get("/echeckin/ECheckin"));
            assertTrue(before.find());
            String login = tomcat.send("POST", "/echeckin/ECheckin", "multipart/form-data; boundary=" + BOUNDARY,
                                       form("vendorid", "epsvendor", "password", "epspass", "file_name", "", "submit", "login"),
                                       "JSESSIONID=" + before.group(1), null);
            Matcher after = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(login);
            // The login reply must carry a session id that differs from the one sent with the
            // request.
            assertTrue(login, login.contains("Vendor epsvendor") && after.find() && !after.group(1).equals(before.group(1)));
        }
    }

    @Test
    public void vendorLogsInAndUploadsAShipment() throws Exception
    {
        // Deletes files left in the eps folder by earlier runs, so the later checks for one .tmp
        // file and two entries count only this upload.
        File eps = new File("target/iiidb/data/acct1/eps");
        if (eps.isDirectory())
            for (File f : eps.listFiles())
                f.delete();

        try (Container tomcat = new Container(false))
        {
            String type = "multipart/form-data; boundary=" + BOUNDARY;
            // The wrong login sends no file_name part at all.
            String wrong = tomcat.send("POST", "/echeckin/ECheckin", type,
                                       form("vendorid", "epsvendor", "password", "wrong", "submit", "login"), null, null);
            assertTrue(wrong, wrong.contains("Invalid Login"));

            String good = tomcat.send("POST", "/echeckin/ECheckin", type,
                                      form("vendorid", "epsvendor", "password", "epspass", "file_name", "", "submit", "login"),
                                      null, null);
            Matcher m = Pattern.compile("JSESSIONID=([0-9A-F]+)").matcher(good);
            // A browser sends the login form's file field empty: no attachment yet.
        assertTrue(good, good.contains("Vendor epsvendor") && good.contains("No attachment found.") && m.find());
            // The upload goes with the session cookie from the successful login.
            String cookie = "JSESSIONID=" + m.group(1);

            String upload = tomcat.send("POST", "/echeckin/ECheckin", type,
                                        form("file_name", EPS, "submit", "upload"), cookie, null);
            assertTrue(upload, upload.contains("Upload Successful."));

            // The header is saved, then the native EPS processing marks it processed.
            String header = "";
            // Polls up to 50 times, 100 ms apart (about five seconds), and stops as soon as the
            // header reads STATUS=PROCESSED, since processing goes on after the upload reply.
            for (int i = 0; i < 50 && !header.contains("STATUS=PROCESSED"); i++)
            {
                Thread.sleep(100);
                File[] headers = eps.listFiles((dir, name) -> name.endsWith(".tmp"));
                // The header is read only when exactly one .tmp file is present.
                if (headers != null && headers.length == 1)
                    header = new String(Files.readAllBytes(headers[0].toPath()), StandardCharsets.UTF_8);
            }
            assertTrue(header, header.contains("VENDORID=epsvendor") && header.contains("STATUS=PROCESSED")
                               && header.contains("TOTALISSUES=1"));
            // After processing, the folder must hold exactly two entries.
            assertTrue(Arrays.toString(eps.list()), eps.list().length == 2);

            // The automatic interface: a shipment posted as XML with its login.
            String auto = tomcat.send("POST", "/echeckin/AutoECheckin", "text/xml",
                                      EPS.replace("<EPS>", "<EPS><LOGIN USERNAME=\"epsvendor\" PASSWORD=\"guess\"/>"), null, null);
            // The same shipment with a wrong inline password gets a failure reply that includes
            // the login message.
            assertTrue(auto, auto.contains("<EPS_REPLY STATUS=\"failure\">") && auto.contains("Invalid login or password"));
            auto = tomcat.send("POST", "/echeckin/AutoECheckin", "text/xml",
                               EPS.replace("<EPS>", "<EPS><LOGIN USERNAME=\"epsvendor\" PASSWORD=\"epspass\"/>"), null, null);
            assertTrue(auto, auto.contains("<EPS_REPLY STATUS=\"success\">"));
        }
    }
}
