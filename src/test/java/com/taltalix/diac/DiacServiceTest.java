package com.taltalix.diac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.diac.client.ClientDiacManager;
import com.taltalix.diac.genrule47utils.GenRule47Stemmer;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The client's diac manager gets the diacritic mappings and rule-47 exceptions from the data
 * service's database.
 */
public class DiacServiceTest
{
    @Test
    public void keywordsAreNormalizedWithTheDatabaseMapsAndExceptionsAreKept() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientDiacManager diac = new ClientDiacManager();
            diac.setDefaultUri(dataService.url);
            assertEquals("cafe senor", diac.applyEnabledMapsForType("café señor", "lucene"));
            assertEquals("lucene.norm.unicode", diac.getDiacCategoryById(1).getName());
            assertNull(diac.getDiacCategoryById(99));

            diac.putGenRule47Exceptions(Arrays.asList("Mc", "St."));
            assertEquals(new HashSet<String>(Arrays.asList("Mc", "St.")), diac.getGenRule47Exceptions());
            diac.deleteGenRule47Exceptions();
            assertEquals(0, diac.getGenRule47Exceptions().size());
            // A word that is no more than a prefix keeps a letter instead of vanishing.
            assertEquals("\u0627\u0644 \u0643\u062a\u0627\u0628",
                new GenRule47Stemmer(diac).stem("\u0648\u0627\u0644 \u0627\u0644\u0643\u062a\u0627\u0628"));
        }
    }
}
