/*
 * Loads browse table rows for an advanced search. loadCount fetches the matching record keys from
 * the BoolManager for the current review file definition and sets the model's totals. loadEntries
 * then turns those keys into citation entries, loading the first 100 at once and leaving a Loader
 * thread to queue the rest on the Swing event thread in pages of 500. Each page fetches citations
 * for its slice of keys, adds one entry per citation found and fires a row-insert event.
 * setReviewFileDefinition and loadCount must run before loadEntries, since m_recordKeys is set
 * only by loadCount.
 */
package com.taltalix.browse2;

import com.google.common.collect.Lists;
import com.taltalix.bool.BoolManager;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.phraseindex.PhraseIndexManager;
import com.taltalix.phraseindex.PhraseRule;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.ProfileUtil;

import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AdvSearchDataLoader extends BoolDataLoader {

    /**
     * Shared by every instance and filled lazily by getBoolManager.
     */
    private static BoolManager m_boolManager;
    private ReviewFileDefinition m_reviewFileDefinition;
    /**
     * Set only by loadCount; _doLoad reads slices of it by absolute position.
     */
    private List<RecordKey> m_recordKeys;
    private static VarFieldFormatter formatter = new VarFieldFormatter();
    private static Map<String, PhraseRule> m_hRules = null;
    private static Logger logger = Logger.getLogger(AdvSearchDataLoader.class);

    public PhraseIndexManager getPhraseManager() {
        return BeanLoader.getPhraseIndexManager();
    }

    /**
     * Looks the bean up by name on the first call, then returns the cached static instance.
     */
    public BoolManager getBoolManager() {
        if (m_boolManager == null)
            m_boolManager = beanNamed("boolManager", BoolManager.class);
        return m_boolManager;
    }

    public void setReviewFileDefinition(ReviewFileDefinition d) {
        m_reviewFileDefinition = d;
    }

    public void loadEntries(BasicBrowseTableModel model) {
        if (model instanceof CompactBrowseTableModel)
            model.setColumnNames(CompactBrowseTableModel.COLUMN_NAMES);

        int nSize = model.getTotalEntries();
        // With no hits, a single no-hit entry for the search term is added; compact models receive
        // it through their three-argument add with both positions 0.
        if (nSize == 0) {
            if (model instanceof CompactBrowseTableModel)
                ((CompactBrowseTableModel) model).add(EntryProFactory.getNoHitEntry(model.getSearchTerm(), false), 0, 0);
            else
                model.add(EntryProFactory.getNoHitEntry(model.getSearchTerm(), false));
            return;
        }

        // Example: with 1234 entries, rows 0 to 99 load here, and the Loader queues keys 100 to
        // 599, 600 to 1099 and 1100 to 1233.
        _doLoad(0, Math.min(nSize, 100), model); //first 100

        // Only results larger than 100 start the background Loader; 100 or fewer are fully loaded
        // by the call above.
        if (nSize > 100) {
            Loader loader = new Loader(model);
            Thread thread = new Thread(loader);
            thread.start();
        }
    }

    public void loadCount(BasicBrowseTableModel model) {
        // Copied into a new ArrayList so that the subList views in _doLoad work on this loader's
        // own list; groups and entries both get the key count.
        m_recordKeys = Lists.newArrayList(getBoolManager().findRecordsMatching(m_reviewFileDefinition, 0, 5000));
        int nSize = m_recordKeys.size();
        model.setTotalGroups(nSize);
        model.setTotalEntries(nSize);
    }

    public void loadFacets(BasicBrowseTableModel model) {
        // Facets are not built here; the model gets null instead of a list.
        model.setFacetLists(null);
    }

    /**
     * Loads rows for keys from nStart up to but not including nStop. nIndex keeps the absolute key
     * position that compact models receive with each entry, and nFirstRow records the row count so
     * the insert event covers only the new rows.
     */
    private void _doLoad(int nStart, int nStop, BasicBrowseTableModel model) {
        List<RecordKey> sublist = m_recordKeys.subList(nStart, nStop);
        int nIndex = nStart;
        int nFirstRow = model.getRowCount();

        // One call fetches citations for the whole slice, with the compact or full profile chosen
        // by model type, and the response is turned into a map keyed by record.
        CitationResponse response = getRecordProfileManager().getCitations(sublist,
                ProfileUtil.getProfileMap(model instanceof CompactBrowseTableModel ? "+=sierracompact" : "+=sierra"));
        Map<RecordKey, Citation> hCitations = ProfileUtil.responseToMap(response);

        for (RecordKey key : sublist) {
            // If the model now has a different loader, this one stops mid-page, so pages still
            // queued for an older search add nothing more.
            if (model.getLoader() != this) //prematurely end...
                return;
            Citation citation = hCitations.get(key);
            if (citation != null) {
                if (model instanceof CompactBrowseTableModel)
                    ((CompactBrowseTableModel) model).add(EntryProFactory.getEntry(citation), nIndex, 0);
                else
                    model.add(EntryProFactory.getEntry(citation));
            } else
                logger.warn("No record found for " + key);
            // A key with no citation is only logged, but nIndex still advances so later positions
            // stay aligned with m_recordKeys.
            nIndex++;
        }

        logger.info("loaded up to " + nIndex);
        // Fires from the first new row to the last row, which covers the rows just added.
        if (model.getRowCount() > nFirstRow)
            model.fireTableRowsInserted(nFirstRow, model.getRowCount() - 1);
    }

    /**
     * Returns one, the number of rows loadEntries adds when nothing matches.
     */
    public int getNoHitPageSize() {
        return 1;
    }

    //loads the remaining records
    class Loader implements Runnable {

        /**
         * Inner-class field; run reaches the outer _doLoad and m_recordKeys through the enclosing
         * loader.
         */
        BasicBrowseTableModel m_model;

        public Loader(BasicBrowseTableModel model) {
            m_model = model;
        }

        public void run() {
            runSynchronized();
        }

        /**
         * The Loader thread only queues the work. Started from loadEntries, it is never the event
         * thread, so each remaining page loads later as its own task on the Swing event thread.
         */
        private final void runSynchronized() {
            // The total is read once when the thread starts; paging begins at 100 because
            // loadEntries already loaded the first 100 rows.
            int nSize = m_model.getTotalEntries();
            int nPage = 500;
            for (int nStart = 100; nStart < nSize; nStart += nPage) {
                // Copies are needed because the anonymous Runnable cannot capture nStart, which
                // the loop changes.
                final int nFrom = nStart;
                // The last page is clipped to the total: for 1234 entries, the page from 1100
                // stops at 1234, not 1600.
                final int nTo = Math.min(nStart + nPage, nSize);
                Runnable rn = new Runnable()
                {
                    // The lock is this Runnable, and a new one is made for each page.
                    public synchronized void run() {
                        _doLoad(nFrom, nTo, m_model);
                    }
                };

                // invokeLater runs queued tasks in the order they were queued, so the pages load
                // in ascending order.
                if (SwingUtilities.isEventDispatchThread())
                    rn.run();
                else SwingUtilities.invokeLater(rn);
            }
        }
    }
}
