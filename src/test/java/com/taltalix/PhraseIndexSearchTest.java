package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.browse2.PhraseRules;
import com.taltalix.facetlookup.FacetLimit;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.phraseindex.MatchCount;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.phraseindex.PhraseIndexManager;
import com.taltalix.phraseindex.PhraseLimit;
import com.taltalix.phraseindex.PhraseVarFieldData;
import com.taltalix.record2.RecordType;

/**
 * A catalogue search as the browse panel's phrase loader sends it to the phrase index, against
 * the central-server stand-in: the phrase rules, the count and the entries of an author search,
 * the field behind an entry, and a barcode search that finds the item; a name nobody has finds
 * nothing.
 */
public class PhraseIndexSearchTest
{
    @Test(timeout = 120000)
    public void phraseSearch() throws Exception
    {
        StandInSession.runAlone(InOwnJvm.class);
    }

    /** The checks, in the JVM that phraseSearch starts. */
    public static class InOwnJvm
    {
        private static StandIn server;

        @BeforeClass
        public static void startServer() throws Exception
        {
            server = new StandIn();
            StandInSession.start(server);
        }

        @AfterClass
        public static void stopAll() throws Exception
        {
            StandInSession.stop(server);
        }

        @Test(timeout = 60000)
        public void authorAndBarcodeSearchesFindTheirRecords() throws Exception
        {
            assertEquals(1, PhraseRules.getPhraseRuleMap().get("b:a").getRuleNum());

            PhraseIndexManager index = BeanLoader.getPhraseIndexManager();
            List<FacetLimit> limits = Collections.emptyList();
            List<PhraseLimit> phraseLimits = Collections.emptyList();
            Collection<RecordType> bibs = Collections.singletonList(RecordType.BIB);
            MatchCount count = index.getMatchCountLimited("a", "austen", limits, phraseLimits, bibs, 1);
            assertEquals(1, count.getCount());
            List<PhraseIndexEntry> found = index.getMatchesLimited("a", "austen", "austen~", 0, 100, limits,
                                                                   phraseLimits, bibs, 1);
            assertEquals(1, found.size());
            assertEquals("b1000001", found.get(0).getRecordKey().toString().substring(0, 8));
            assertEquals("austen jane 1775 1817", found.get(0).getEntry());
            Collection<PhraseVarFieldData> fields = index.getVarFieldDataForEntries(found);
            assertEquals("100", fields.iterator().next().getVarFieldData().getMarcTag());

            List<PhraseIndexEntry> items = index.getMatchesLimited("b", "31234000000011", "31234000000011~", 0, 10,
                limits, phraseLimits, Collections.singletonList(RecordType.ITEM), 1);
            assertEquals(1, items.size());
            assertTrue(items.get(0).getLinkedBibRecordKey().toString().startsWith("b1000001"));

            assertEquals(0, index.getMatchCountLimited("a", "zzz", limits, phraseLimits, bibs, 1).getCount());
            // Add Registration's browse: a program by its name
            assertEquals(1, index.getMatchCountLimited("t", "pottery", limits, phraseLimits,
                Collections.singletonList(RecordType.PROGRAM), 1).getCount());
        }
    }
}
