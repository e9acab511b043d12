package com.taltalix.record2.link;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.link.client.ClientRecordLinkManager;

import org.junit.Test;

/**
 * Delete Records asks the client's record link manager for the classic links left on a parent
 * record and for a holding's or volume's items; the data service answers from its database.
 */
public class RecordLinkServiceTest
{
    @Test
    public void classicLinksComeFromTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientRecordLinkManager links = new ClientRecordLinkManager();
            links.setDefaultUri(dataService.url);
            // b1000001 has its item and its order, b1000002 its item and its holding
            assertEquals(2, links.countClassicLinksFor(new RecordKey("b1000001")));
            assertEquals(ImmutableList.of(new RecordKey("i1000004")),
                ImmutableList.copyOf(links.findClassicLinksOfTypeFor(new RecordKey("b1000002"), RecordType.ITEM)));
            assertEquals(0, links.countClassicLinksFor(new RecordKey("b9999999")));
        }
    }
}
