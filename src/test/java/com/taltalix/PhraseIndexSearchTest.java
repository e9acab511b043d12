package com.taltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import centralserver.StandIn;

import com.taltalix.browse2.BrowseLimit;
import com.taltalix.browse2.EntryProFactory;
import com.taltalix.browse2.LimitPanel;
import com.taltalix.browse2.LimitsPanel;
import com.taltalix.browse2.PatronEntryPro;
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
 * nothing; the search limits listed (their values too) and a title search limited to years.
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

        @Test(timeout = 60000)
        public void aPatronBarcodeBrowseGivesEachPatronItsNameAndHomeLibrary() throws Exception
        {
            // Check Out's patron browse, barcode 2123: its entries as the phrase loader makes them
            // (profile sierra); the availability column shows the home library
            List<com.taltalix.record2.RecordKey> keys = new ArrayList<com.taltalix.record2.RecordKey>();
            for (PhraseIndexEntry e : BeanLoader.getPhraseIndexManager().getMatchesLimited("b", "2123", "2123~", 0, 10,
                    Collections.<FacetLimit>emptyList(), Collections.<PhraseLimit>emptyList(),
                    Collections.singletonList(RecordType.PATRON), 1))
                keys.add(e.getRecordKey());
            assertEquals(3, keys.size());
            for (com.taltalix.recordprofile.Citation c : BeanLoader.getRecordProfileManager().getCitations(keys,
                    com.taltalix.recordprofile.ProfileUtil.getProfileMap("+=sierra")).getEntries())
            {
                PatronEntryPro patron = (PatronEntryPro) EntryProFactory.getEntry(c);
                assertEquals("main", patron.getHomeLibrary());
                if (patron.getBarcode().equals("21234000000010"))
                    assertEquals("John Doe", patron.getTitleField());
            }
        }

        @Test(timeout = 60000)
        public void aLimitedTitleSearchFindsTheBibsOfItsYears() throws Exception
        {
            // The limits dialog (the search bar's +) lists the limits of LIMITTAGS and lsearch; the
            // Material Type's values are LIMLIST's
            List<BrowseLimit> limits = new LimitsPanel().getLimits();
            List<String> names = new ArrayList<String>();
            for (BrowseLimit limit : limits)
                names.add(limit.getName());
            assertEquals("[Location, Material Type, Year of Publication]", names.toString());
            JComboBox<?> materials = (JComboBox<?>) find(LimitPanel.getPanel(limits.get(1), 0), JComboBox.class).get(0);
            assertEquals(4, materials.getItemCount());
            assertTrue(String.valueOf(materials.getItemAt(0)).contains("Book"));
            // Title p finds Pamela (1740) and Pride and prejudice (1813); limited to 1800 to 1900, the latter
            LimitPanel years = LimitPanel.getPanel(limits.get(2), 0);
            List<java.awt.Component> fields = find(years, JTextField.class);
            ((JTextField) fields.get(0)).setText("1800");
            ((JTextField) fields.get(1)).setText("1900");
            PhraseIndexManager index = BeanLoader.getPhraseIndexManager();
            List<FacetLimit> none = Collections.emptyList();
            Collection<RecordType> bibs = Collections.singletonList(RecordType.BIB);
            assertEquals(2, index.getMatchCountLimited("t", "p", none, Collections.<PhraseLimit>emptyList(), bibs, 1).getCount());
            List<PhraseIndexEntry> found = index.getMatchesLimited("t", "p", "p~", 0, 10, none, years.getLimits(), bibs, 1);
            assertEquals(1, found.size());
            assertEquals("pride and prejudice jane austen", found.get(0).getEntry());
            // both years left empty: no limit
            years.clear();
            assertEquals(0, years.getLimits().size());
        }

        /** The components of a class within a panel, in order. */
        private static List<java.awt.Component> find(java.awt.Container in, Class<?> type)
        {
            List<java.awt.Component> found = new ArrayList<java.awt.Component>();
            for (java.awt.Component c : in.getComponents())
            {
                if (type.isInstance(c))
                    found.add(c);
                else if (c instanceof java.awt.Container)
                    found.addAll(find((java.awt.Container) c, type));
            }
            return found;
        }
    }
}
