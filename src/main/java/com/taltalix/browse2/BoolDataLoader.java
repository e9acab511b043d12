/*
 * Loads browse rows for a boolean review-file search. loadCount fetches the matching record keys
 * through the BoolManager, keeps them in m_recordKeys and sets the model's totals, so it must run
 * before loadEntries. loadEntries fetches citations for the first 100 keys on the calling thread
 * and adds them to the model, then hands any remaining keys to a Loader SwingWorker that fetches
 * them in batches of 500 and publishes entries back to the model. Both paths stop as soon as the
 * model's loader is no longer this instance, and the end of the search is reported through
 * AppContext's onSearchDone or onSearchCancelled.
 */
package com.taltalix.browse2;

import com.google.common.collect.Lists;
import com.taltalix.AppContext;
import com.taltalix.SierraJSplitPane;
import com.taltalix.bool.BoolManager;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.indexentryPro;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.recordhash.RecordHashManager;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.ProfileUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class BoolDataLoader extends DataLoader {

  /**
   * Rows loaded synchronously before the worker takes over; with 1250 keys, rows 0-99 load at once
   * and the worker loads 100-599, 600-1099 and 1100-1249.
   */
  private final static int FIRST_ENTRIES_LIMIT = 100;
  private final static int BATCH_SIZE = 500;

  /**
   * Static, so every instance shares the managers, which are looked up by bean name on first use.
   */
  private static BoolManager m_boolManager;
  private static RecordHashManager m_recordHashManager;

  private static Logger logger = Logger.getLogger(BoolDataLoader.class);

  public BoolManager getBoolManager() {
    if (m_boolManager == null) {
      m_boolManager = beanNamed("boolManager", BoolManager.class);
    }
    return m_boolManager;
  }

  public RecordHashManager getRecordHashManager() {
    if (m_recordHashManager == null) {
      m_recordHashManager = beanNamed("recordHashManager", RecordHashManager.class);
    }
    return m_recordHashManager;
  }

  private ReviewFileDefinition m_reviewFileDefinition;
  /**
   * Filled by loadCount; both _doLoad methods take subLists of it by index, so it must be set
   * before any load.
   */
  private List<RecordKey> m_recordKeys;

  public void setReviewFileDefinition(ReviewFileDefinition reviewFileDefinition) {
    m_reviewFileDefinition = reviewFileDefinition;
  }

  public List<RecordKey> getRecordKeys() {
    return m_recordKeys;
  }

  private static VarFieldFormatter formatter = new VarFieldFormatter();

  /**
   * Returns the text after the first comma when it is all digits, e.g. "b,12345" gives "12345" and
   * "t,abc" gives null; with no comma indexOf is -1, so the whole key is tested and "42" gives
   * "42".
   */
  protected String getOrderKey(String sortKey) {
    if (sortKey != null) {
      String maybeFixnum = sortKey.substring(sortKey.indexOf(",") + 1);
      if (Pattern.matches("\\d+", maybeFixnum)) {
        return maybeFixnum;
      }
    }
    return null;
  }

  @Override
  public void loadEntries(BasicBrowseTableModel model) {
    int nSize = model.getTotalEntries();
    if (nSize == 0) {
      return;
    }

    // The first page is loaded on the caller's thread so rows appear before any background work
    // starts.
    _doLoad(0, Math.min(nSize, FIRST_ENTRIES_LIMIT), model);

    if (nSize > FIRST_ENTRIES_LIMIT) {
      Loader loader = new Loader(model);
      // SwingWorker is a RunnableFuture, so in the web skin it can be submitted to the application
      // executor instead of calling execute.
      if (AppContext.isWebSkin()) {
        AppContext.getExecutor().submit(loader);
      } else {
        loader.execute();
      }
    } else {
      // When everything fitted in the first page no worker runs, so completion is signalled here.
      AppContext.getAppContext().onSearchDone();
    }

  }

  @Override
  public void loadEntries(BasicBrowseTableModel model, boolean backFromOneHit) {
    loadEntries(model);
  }

  @Override
  public void loadCount(BasicBrowseTableModel model) {
    // Copied into an ArrayList so later loads can take subLists by index; the arguments 0 and 5000
    // are passed through to findRecordsMatching.
    m_recordKeys = Lists.newArrayList(getBoolManager().findRecordsMatching(m_reviewFileDefinition, 0, 5000));
    int nSize = m_recordKeys.size();
    model.setTotalGroups(nSize);
    // Groups and entries both equal the key count, so each key stands for one row.
    model.setTotalEntries(nSize);
  }

  @Override
  public void loadFacets(BasicBrowseTableModel model, FacetPanel facetPanel, SierraJSplitPane m_browseSplitPane) {
    model.setFacetLists(null);
  }

  /**
   * nStart is inclusive and nStop exclusive; the compact model gets the compact citation profile
   * and other models the full one.
   */
  private void _doLoad(int nStart, int nStop, BasicBrowseTableModel model) {
    List<RecordKey> sublist = m_recordKeys.subList(nStart, nStop);
    int nIndex = nStart;
    CitationResponse response = getRecordProfileManager().getCitations(
        sublist,
        ProfileUtil.getProfileMap((model instanceof CompactBrowseTableModel) ?
                                      "+=sierracompact" :
                                      "+=sierra"));
    Map<RecordKey,Citation> hCitations = ProfileUtil.responseToMap(response);
    for (RecordKey key : sublist) {
      // Another loader now owns the model, for example after a new search, so this load stops.
      if (model.getLoader() != this) {
        return;
      }
      Citation citation = hCitations.get(key);

      if (citation != null) {
        // nIndex counts keys whose citation is missing as well, so positions given to the compact
        // model follow key order while other models simply append.
        if (model instanceof CompactBrowseTableModel) {
          model.add(EntryProFactory.getEntry(citation), nIndex);
        } else {
          model.add(EntryProFactory.getEntry(citation));
        }
      } else {
        logger.warn("No record found for " + key);
      }

      nIndex++;
    } // for each record key

    logger.info("loaded up to " + nIndex);

    model.fireTableRowsInserted(nStart, model.getRowCount() - 1);
  }


  /**
   * Loads the keys past FIRST_ENTRIES_LIMIT off the calling thread; entries are published from
   * doInBackground and added to the model in process.
   */
  class Loader extends SwingWorker<Void,indexentryPro> {
    BasicBrowseTableModel m_model;
    public Loader(BasicBrowseTableModel model) {
      m_model = model;
    }

    @Override
    public Void doInBackground() throws Exception {
      int nSize = m_model.getTotalEntries();
      int nPage = BATCH_SIZE;
      for (int nStart = FIRST_ENTRIES_LIMIT; nStart < nSize; nStart += nPage) {
        _doLoad(nStart, Math.min(nStart + nPage, nSize), m_model);
      }
      return null;
    }
    /**
     * Same lookup as the outer _doLoad, but the model is not touched here; each entry is stamped
     * with its key index and published for process to insert.
     */
    private void _doLoad(int nStart, int nStop, BasicBrowseTableModel model) {
      List<RecordKey> sublist = m_recordKeys.subList(nStart, nStop);
      int nIndex = nStart;
      CitationResponse response = getRecordProfileManager().getCitations(
          sublist,
          ProfileUtil.getProfileMap((model instanceof CompactBrowseTableModel) ?
                                        "+=sierracompact" :
                                        "+=sierra"));
      Map<RecordKey,Citation> hCitations = ProfileUtil.responseToMap(response);
      for (RecordKey key : sublist) {
        // BoolDataLoader.this is needed because a bare this here is the Loader.
        if (model.getLoader() != BoolDataLoader.this) {
          return;
        }
        Citation citation = hCitations.get(key);

        if (citation != null) {
          indexentryPro entry = EntryProFactory.getEntry(citation);
          entry.setIndexNumber(nIndex);
          publish(entry);
        } else {
          logger.warn("No record found for " + key);
        }

        nIndex++;
      } // for each record key

      logger.info("loaded up to " + nIndex);
    }
    @Override
    protected void process(List<indexentryPro> rows) {
      int nStart = m_model.getRowCount();
      for (indexentryPro row : rows) {
        if (m_model instanceof CompactBrowseTableModel) {
          m_model.add(row, row.getIndexNumber());
        } else {
          m_model.add(row);
        }
      }
      m_model.fireTableRowsInserted(nStart, m_model.getRowCount() - 1);
    }
    @Override
    protected void done() {
      AppContext.routeToEventQueue(new Runnable() {
        public void run() {
          _done();
        }
      });
    }
    private void _done() {
      if (isCancelled()) {
        logger.info("Search cancelled");
        AppContext.getAppContext().onSearchCancelled();
      } else {
        // get rethrows any exception from doInBackground; it is logged and the search is still
        // reported as done.
        try {
          get();
        } catch (Exception e) {
          logger.error("Background loading failed", e);
        }
        logger.info("Search done");
        AppContext.getAppContext().onSearchDone();
      }
    }
  }
}
