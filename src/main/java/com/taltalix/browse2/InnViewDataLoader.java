/*
 * Loads browse-table rows for a search term through an InnView search connection, on a background
 * worker. loadCount sends a SEARCH request and stores the group and entry totals in the model, and
 * loadEntries branches on the entry total it stored. With hits, Loader fetches every entry with
 * IENTRY, then spreads IGROUP index data over those rows in order. With no hits and no phrase
 * limits, NoHitLoader fetches 30 entries on each side of the term around a no-hit marker row, then
 * assigns group data outward from that marker. Both workers stop publishing once cancelled or once
 * the model has switched to another data loader.
 */
package com.taltalix.browse2;

import com.taltalix.AppContext;
import com.taltalix.INNViewSearchConnection;
import com.taltalix.SierraJSplitPane;
import com.taltalix.connect.Request;
import com.taltalix.indexentryPro;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class InnViewDataLoader extends DataLoader {

    private static Logger logger = Logger.getLogger(InnViewDataLoader.class);
    /**
     * Every request from both inner workers goes through this one connection.
     */
    private INNViewSearchConnection m_searchConnection;

    public InnViewDataLoader(INNViewSearchConnection searchConnection) {
        m_searchConnection = searchConnection;
    }

    @Override
    public void hibernate() {
        m_searchConnection.hibernate();
    }

    @Override
    public void loadEntries(BasicBrowseTableModel model) {
        // At least one hit takes the full-list path; zero hits falls through to the no-hit path.
        if (model.getTotalEntries() > 0) {
            // Kept in the inherited field so the current worker can be reached later; the no-hit
            // path clears it and holds its worker only locally.
            m_loader = new Loader(model);

            // Under the web skin the worker runs on the shared executor, otherwise through its own
            // execute().
            if (AppContext.isWebSkin()) {
                AppContext.getExecutor().submit(m_loader);
            } else {
                m_loader.execute();
            }
        } else {
            m_loader = null;

            // Phrase limits suppress the no-hit window entirely, leaving the table as it is.
            if (!model.getPhraseLimits().isEmpty()) {
                logger.info("No no hits browse when limited search");
                return;
            } else {
                NoHitLoader noHitLoader = new NoHitLoader(model);
                if (AppContext.isWebSkin()) {
                    AppContext.getExecutor().submit(noHitLoader);
                } else {
                    noHitLoader.execute();
                }
                logger.info("done loading no hit");
            }
        }
    }

    @Override
    public void loadCount(BasicBrowseTableModel model) {

        // The first reply line is pipe-separated, with the group count in field 1 and the entry
        // count in field 2. For example, "x|12|40" gives 12 groups and 40 entries. An empty reply
        // or a non-numeric field throws here.
        Request req = m_searchConnection.createRequest("SEARCH");
        req.put("STRING", model.getSearchTerm());
        List<String> lResults = m_searchConnection.sendRequest(req).getList("SEARCH");
        System.out.println("results " + lResults);
        String[] aResults = lResults.get(0).split("\\|");
        model.setTotalGroups(Integer.parseInt(aResults[1]));
        model.setTotalEntries(Integer.parseInt(aResults[2]));
    }

    /**
     * Worker for searches with hits: the background step publishes one row per entry, and _done
     * then attaches group index data to those rows.
     */
    class Loader extends EntryLoader {

        public Loader(BasicBrowseTableModel model) {
            super(model);
        }

        @Override
        public Void doInBackground() {
            if (AppContext.isWebSkin()) {
                // Only executor threads are renamed.
                Thread.currentThread().setName("InnView Loader");
            }
            //load data
            int loadCount = m_model.getTotalEntries();
            m_model.getSearchTerm();

            Request req = m_searchConnection.createRequest("IENTRY");
            req.put("NAME", m_model.getSearchTerm());
            // Asks for as many entries as loadCount reported, starting at position 1, with a fixed
            // field list.
            req.put("DATA", "B|1|" + loadCount);
            req.put("FLDS", "b:ta;p:nb;r:pr");

            List<String> lResults = m_searchConnection.sendRequest(req).getList("IENTRY");

            // Zero-based row index, so each entry is numbered in reply order.
            int i = 0;
            for (String sResult : lResults) {
                logger.debug("Adding " + sResult);
                // Stops at the first line _loadData refuses, so no later rows are published.
                if (!_loadData(sResult.split("\\|"), i)) {
                    return null;
                }
                i++;
            }

            return null;
        }

        @Override
        public void _done() {
            // Runs after all entries exist, asking for as many groups as loadCount reported. Each
            // group line covers the next run of consecutive rows, and nStart carries the first row
            // of the next group.
            int loadGroup = m_model.getTotalGroups();
            Request req = m_searchConnection.createRequest("IGROUP");
            req.put("NAME", m_model.getSearchTerm());
            req.put("DATA", "A|1|" + loadGroup);
            List<String> lResults = m_searchConnection.sendRequest(req).getList("IGROUP");

            int nStart = 0;

            for (String result : lResults) {
                logger.debug("Group " + result);
                // A return of -1 means the worker was cancelled, and the remaining groups are
                // skipped.
                nStart = _loadGroup(result.split("\\|"), nStart);
                if (nStart == -1) {
                    return;
                }

            }
        }

        private int _loadGroup(String[] aResult, int nStart) {
            // Field 1 is the group size and field 2 the index data; only text after its first 'A'
            // is kept, or the whole string if there is none. Group sizes 3 then 2 fill rows 0–2
            // and then rows 3–4, returning 3 and then 5.
            int nGroupSize = Integer.parseInt(aResult[1]);
            int i;
            for (i = nStart; i < nStart + nGroupSize; i++) {
                String indexData = aResult[2];
                indexData = indexData.substring(indexData.indexOf("A") + 1);
                if (isCancelled()) {
                    return -1;
                }
                ((InnViewEntryPro) m_model.getEntry(i)).setIndexData(indexData);
            }

            return i;
        }

        private boolean _loadData(String[] aResult, int index) {
            // Field 0 is ignored, field 1 is the record id, and every field from 2 on becomes the
            // entry's data list.
            String recordId = aResult[1];

            List<String> lData = new ArrayList<String>();
            for (int i = 2; i < aResult.length; i++) {
                lData.add(aResult[i]);
            }

            // When a newer load has replaced this loader on the model, rows from the old search
            // must not be published.
            if (m_model.getLoader() != InnViewDataLoader.this) {
                return false;
            }

            if (isCancelled()) {
                return false;
            }

            // Full-list entries always use page 0.
            publish(EntryProFactory.getInnViewEntry(recordId, lData, index, 0));
            return true;
        }
    }

    /**
     * Worker for searches with no hits. It publishes 30 entries before the term on page 0, then
     * the no-hit marker, then 30 after on page 2; done applies group data around the marker. Its
     * m_model holds the same model passed to super.
     */
    class NoHitLoader extends EntryLoader {

        private BasicBrowseTableModel m_model;
        private boolean m_bHasHit = false;
        /**
         * Group reply lists are fetched in the background and applied later in done.
         */
        private List<String> m_lBeforeGroups;
        private List<String> m_lAfterGroups;

        public NoHitLoader(BasicBrowseTableModel model) {
            super(model);
            m_model = model;
        }

        private void loadEntries(String search, int start, int entries, int pagenum) {
            int offsetToFix = -1;
            Request req = m_searchConnection.createRequest("IENTRY");
            req.put("NAME", search);
            // Start is shifted down by one, so start -29 sends "B|-30|30" and start 1 sends
            // "B|0|30".
            req.put("DATA", "B|" + (start + offsetToFix) + "|" + entries);
            req.put("FLDS", "b:ta;p:nb;r:pr");

            List<String> lResults = m_searchConnection.sendRequest(req).getList("IENTRY");
            // The index restarts at 0 for each batch; pagenum tells the two batches apart.
            int i = 0;
            for (String sResult : lResults) {
                logger.debug("Adding " + sResult);
                if (!_loadData(sResult.split("\\|"), i, pagenum)) {
                    return;
                }
                i++;
            }
        }

        @Override
        public void done() {
            try {
                get();
            } catch (Exception e) {
                if (!isCancelled()) {
                    logger.error("No hit browse load failed", e);
                }
                return;
            }
            // A negative start selects the backward walk over rows before the marker.
            loadGroups(-29, m_lBeforeGroups);

            loadGroups(1, m_lAfterGroups);

            m_model.tableChanged();

        }

        /**
         * Asks for a number of groups from a start position, using the same term as the entries.
         */
        private List<String> requestGroups(int start, int entries) {
            Request req = m_searchConnection.createRequest("IGROUP");
            req.put("NAME", m_model.getSearchTerm());
            req.put("DATA", "A|" + start + "|" + entries);
            return m_searchConnection.sendRequest(req).getList("IGROUP");
        }

        /**
         * When each batch returns 30 entries, the earlier rows are 0–29, the marker is row 30, and
         * the later rows start at 31. The earlier groups are walked from last to first, downward
         * from row 29; the later groups go forward from row 31.
         */
        private void loadGroups(int start, List<String> lResults) {
            int nStart;
            if (start < 0) {
                nStart = 0;
            } else {
                nStart = 31;
            }


            if (nStart == 0) {
                int count = lResults.size();
                nStart = 29;
                for (int i = count - 1; i >= 0; i--) {
                    String result = lResults.get(i);
                    logger.debug("Group " + result);
                    nStart = loadBackwardGroup(result.split("\\|"), nStart);
                    if (nStart == -1) {
                        return;
                    }
                }
            } else {
                for (String result : lResults) {
                    logger.debug("Group " + result);
                    nStart = loadForwardGroup(result.split("\\|"), nStart);
                    if (nStart == -1) {
                        return;
                    }
                }
            }
        }

        @Override
        public Void doInBackground() {
            // The order matters: the earlier batch has to be published before the marker, so the
            // marker lands at row 30, and the later batch after it. Compact models get no marker.
            loadEntries(m_model.getSearchTerm(), -29, 30, 0);
            if (!m_bHasHit && !(m_model instanceof CompactBrowseTableModel)) {
                publish(EntryProFactory.getNoHitEntry(m_model.getSearchTerm()));
                // Row 30 is where the marker falls behind 30 preceding rows.
                m_model.setInitialSelection(30);
            }
            loadEntries(m_model.getSearchTerm(), 1, 30, 2);

            // Group replies are only stored here; done applies them once all rows are published.
            m_lBeforeGroups = requestGroups(-29, 30);
            m_lAfterGroups = requestGroups(1, 30);

            return null;
        }

        /**
         * Counts down from nStart over the group's size, never below row 0. A missing row stops
         * the whole walk with -1, and marker rows are skipped. For example, nStart 29 with size 4
         * fills rows 29 to 26 and returns 25.
         */
        private int loadBackwardGroup(String[] aResult, int nStart) {
            int nGroupSize = Integer.parseInt(aResult[1]);
            int i;
            for (i = nStart; i > nStart - nGroupSize && i >= 0; i--) {
                String indexData = aResult[2];
                indexData = indexData.substring(indexData.indexOf("A") + 1);
                if (isCancelled()) {
                    return -1;
                }
                indexentryPro entry = m_model.getEntry(i);
                if (entry == null) {
                    return -1;
                }
                if (!(entry instanceof NoHitEntryPro)) {
                    ((InnViewEntryPro) entry).setIndexData(indexData);
                }
            }

            return i;
        }

        /**
         * A missing row ends this group at the table's end. The next group then hits the same
         * missing row at once, so no more rows change. For example, nStart 31 with size 2 fills
         * rows 31 and 32 and returns 33.
         */
        private int loadForwardGroup(String[] aResult, int nStart) {
            int nGroupSize = Integer.parseInt(aResult[1]);
            int i;
            for (i = nStart; i < nStart + nGroupSize; i++) {
                String indexData = aResult[2];
                indexData = indexData.substring(indexData.indexOf("A") + 1);
                if (isCancelled()) {
                    return -1;
                }
                indexentryPro entry = m_model.getEntry(i);
                if (entry == null) {
                    break;
                }
                if (!(entry instanceof NoHitEntryPro)) {
                    ((InnViewEntryPro) entry).setIndexData(indexData);
                }
            }

            return i;
        }

        /**
         * Same as Loader's check-and-publish, except it carries the batch's page number.
         */
        private boolean _loadData(String[] aResult, int index, int pagenum) {
            String recordId = aResult[1];

            List<String> lData = new ArrayList<String>();
            for (int i = 2; i < aResult.length; i++) {
                lData.add(aResult[i]);
            }

            if (m_model.getLoader() != InnViewDataLoader.this) {
                return false;
            }

            if (isCancelled()) {
                return false;
            }

            publish(EntryProFactory.getInnViewEntry(recordId, lData, index, pagenum));
            return true;
        }
    }

    @Override
    public void loadFacets(BasicBrowseTableModel model, FacetPanel facetPanel, SierraJSplitPane m_browseSplitPane) {
        // InnView search loads no facets, so the facet lists are cleared
        model.setFacetLists(null);
    }

    @Override
    public void loadEntries(BasicBrowseTableModel model, boolean backFromOneHit) {
        loadEntries(model);
    }
}
