package com.taltalix.record2.patron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.patron.client.ClientPatronManager;

import org.junit.Test;

/**
 * The client's patron manager reads a patron's barcode and reading-history opt-in from the data
 * service's database, and changes the opt-in there.
 */
public class PatronServiceTest
{
    @Test
    public void patronComesFromTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientPatronManager patrons = new ClientPatronManager();
            patrons.setDefaultUri(dataService.url);
            assertEquals("21234000000010", patrons.getBarcode(1000010));
            RecordKey patron = new RecordKey("p1000010");
            assertEquals(Boolean.TRUE, patrons.isPatronOptedIn(patron));
            patrons.updatePatronOptStatus(patron, false);
            assertEquals(Boolean.FALSE, patrons.isPatronOptedIn(patron));
            // no such patron: no barcode, no opt-in
            assertEquals("", patrons.getBarcode(1999999));
            assertNull(patrons.isPatronOptedIn(new RecordKey("p1999999")));
        }
    }
}
