package com.taltalix.metafind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import webapps.Container;

/**
 * The metasearch app in Tomcat: the central server has not bought it (has_mfrpro unset), so its
 * start stops there, and the search page and a search show the app's own error page.
 */
public class MFSearchActionTest
{
    @Test
    public void searchPageAndSearchShowTheNotRunningPage() throws Exception
    {
        try (Container tomcat = new Container())
        {
            String page = tomcat.get("/iii/mfrpro/");
            assertTrue(page, page.startsWith("200") && page.contains("<p class=\"error\">Research Pro is NOT running</p>")
                             && page.contains(">Powered by <a "));
            String search = tomcat.get("/iii/mfrpro/search.do?searchtype=simple&searchpage=simple&query=austen");
            assertTrue(search, search.contains("<p class=\"error\">Research Pro is NOT running</p>"));
        }
    }

    /** A session that ends before the search manager started its searches drops them. */
    @Test
    public void sessionEndingBeforeTheSearchesStartDropsThem()
    {
        MFResultsMap results = new MFResultsMap();
        MFResult result = new MFResult(results, "PubMedCentral", "ref1");
        results.put("PubMedCentral", result);
        MFSearchManager manager = new MFSearchManager(null);
        manager.put("PubMedCentral", new MFSearch(null, new MFSearchRequest(), result, "ref1", MFSearch.DEFAULT_SEARCH_TIMEOUT));
        manager.valueUnbound(null);
        assertEquals(0, manager.size());
    }
}
