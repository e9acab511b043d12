/*
 * Starts a data service and points a pile manager at its URL. It then checks the record count of a
 * stored pile, makes a new pile, and deletes that pile by name twice.
 */
package com.taltalix.record2.pile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.record2.RecordPile;
import com.taltalix.record2.pile.client.ClientRecordPileManager;

import org.junit.Test;

/**
 * The client's record pile manager counts, makes and deletes piles of records in the data
 * service's database.
 */
public class RecordPileServiceTest
{
    @Test
    public void pilesComeFromTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientRecordPileManager piles = new ClientRecordPileManager();
            piles.setDefaultUri(dataService.url);
            // Only the name is set on the built pile; the count of 2 comes from the service's
            // database.
            assertEquals(2, piles.countFor(new RecordPile.Builder().withName("reviewbibs").build()));
            RecordPile pile = piles.newPile("New books");
            assertEquals("New books", pile.description().get());
            assertEquals(0, piles.countFor(pile));
            // The first delete finds the new pile and returns true; the second finds none and
            // returns false.
            assertTrue(piles.deleteByName(pile.name()));
            assertFalse(piles.deleteByName(pile.name()));
        }
    }
}
