/*
 * Asks the OAI-PMH repository in a web container for Identify and for ListRecords in oai_dc,
 * checking the repository name and one Dublin Core record. It then sends an unknown verb and
 * expects a badVerb error.
 */
package com.taltalix.servlet.oai;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import webapps.Container;

/** The OAI-PMH repository in Tomcat answers from the central server's oai target. */
public class OAIRepositoryServletTest
{
    @Test
    public void identifyListRecordsAndBadVerb() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String identify = tomcat.get("/oai/request?verb=Identify");
            // The reply from get begins with the HTTP status, so startsWith("200") checks for
            // success.
            assertTrue(identify, identify.startsWith("200") && identify.contains("<repositoryName>Taltalix Public Library catalogue</repositoryName>"));

            String records = tomcat.get("/oai/request?verb=ListRecords&metadataPrefix=oai_dc");
            assertTrue(records, records.contains("<identifier>oai:catalog.example:b1000001</identifier>")
                                && records.contains("<dc:title>Citizen Kane / RKO Radio Pictures.</dc:title>"));

            String bad = tomcat.get("/oai/request?verb=ListEverything");
            // An unknown verb still gets an OAI error element in the reply body.
            assertTrue(bad, bad.contains("<error code=\"badVerb\">"));
        }
    }
}
