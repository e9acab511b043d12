/*
 * Shows a sortable, pageable table of record changes and passes the selected change to a handler.
 * The query form supplies filters and paging, and query() adds the current record filter and a
 * default newest-first sort. A TableLoader runs that query through the manager off the event
 * thread, then resultSetLoaded updates the total and the table rows. Column sorting is sent to the
 * server, and the sort key is applied locally only after the re-sorted rows arrive. useRecord
 * clears the rows but does not reload them, so callers follow it with refresh.
 */
package com.taltalix.record.history.ui;

import com.google.common.collect.ImmutableList;
import com.taltalix.AppContext;
import com.taltalix.md.ExceptionPresenter;
import com.taltalix.record.history.Change;
import com.taltalix.record.history.RecordHistoryDimension;
import com.taltalix.record.history.RecordHistoryManager;
import com.taltalix.record.history.RecordHistoryQuery;
import com.taltalix.record2.RecordId;
import com.taltalix.sky.common.query.ResultSet;
import com.taltalix.sky.ui.Activatable;
import com.taltalix.sky.ui.MessagePane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.sort.TableSortController;

public class RecordChangeTablePanel extends JPanel implements QueryForm.Callback, ListSelectionListener {
  private final RecordHistoryManager manager;
  private final Activatable<Change> changeHandler;
  private RecordId recordId;

  private RecordChangeTable table;
  private QueryForm queryForm;
  /**
   * Holds the total reported by the last loaded result set, which the pager uses, not the number
   * of rows on screen.
   */
  private int totalResults;

  public RecordChangeTablePanel(RecordHistoryManager manager, Activatable<Change> changeHandler) {
    super(new BorderLayout());
    this.manager = manager;
    this.changeHandler = changeHandler;
    initializeComponents();
    layoutComponents();
  }

  protected void initializeComponents() {
    table = new RecordChangeTable();
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    // The custom sorter turns header clicks into server queries instead of sorting the loaded rows
    // in memory.
    table.setRowSorter(new RemoteRowSorter(table.changeModel()));
    
    queryForm = new QueryForm(this);
  }

  protected void layoutComponents() {
    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(queryForm.filterComponent(), BorderLayout.CENTER);
    JButton refreshButton = new JButton(new AbstractAction("Refresh") {
      @Override
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    });
    topPanel.add(refreshButton, BorderLayout.EAST);
    add(topPanel, BorderLayout.NORTH);
    add(new JScrollPane(table), BorderLayout.CENTER);
    add(queryForm.pagerComponent(), BorderLayout.SOUTH);
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips intermediate events while a selection is still moving, so the handler fires once for
    // the final choice.
    if (e.getValueIsAdjusting()) return;
    changeHandler.activate(table.selectedChange());
  }

  private RecordHistoryQuery query() {
    RecordHistoryQuery query = queryForm.query();
    // With no record set, no record filter is added and the query covers whatever the form alone
    // selects.
    if (recordId != null) {
      query.filterBy(RecordHistoryDimension.RECORD, recordId.asKey());
    }
    // A sort chosen in the form or by a header click wins, and only an unsorted query falls back
    // to OCCURRED descending.
    if (query.sortedBy() == null) {
      query.sortBy(RecordHistoryDimension.OCCURRED).sortOrder(SortOrder.DESCENDING);
    }
    return query;
  }

  @Override
  public void queryUpdated(RecordHistoryQuery query) {
    refresh();
  }

  void useRecord(RecordId id) {
    recordId = id;
    // An empty result with total 0 resets the pager and empties the table, so the previous
    // record's rows are not shown until the next refresh.
    resultSetLoaded(new ResultSet<Change>(0, ImmutableList.<Change>of()));
  }

  void refresh() {
    new TableLoader(query())
      .withMessage("Loading...")
      .start();
  }

  void resultSetLoaded(ResultSet<Change> resultSet) {
    // A null result set comes from a failed load in done(), and it leaves the previous total and
    // rows in place.
    if (resultSet != null) {
      totalResults = resultSet.total();
      queryForm.updateTotal(totalResults);
      table.changeModel().setEntries(resultSet.entries());
    }
  }

  private class RemoteRowSorter extends TableSortController<TableModel> {
    private RemoteRowSorter(TableModel model) {
      super(model);
    }

    @Override
    public void setSortKeys(List<? extends SortKey> sortKeys) {
      // Null keys skip the server round trip and go straight to the base sorter.
      if (sortKeys != null) {
        final RecordHistoryQuery query = query();
        // An empty key list still reloads with the query's existing sort, then clears the local
        // keys once loading finishes.
        if (sortKeys.size() > 0) {
          final SortKey firstKey = sortKeys.get(0);
          // Only the first key reaches the server query, although the full list is applied locally
          // after loading.
          final RecordHistoryDimension sortDimension = table.changeModel().sortDimensionFor(firstKey.getColumn());
          // A column with no matching dimension is ignored entirely: there is no reload, and the
          // sort keys stay unchanged.
          if (sortDimension == null) return;
          query
            .sortBy(sortDimension)
            .sortOrder(firstKey.getSortOrder());
        }
        new TableLoader(query)
          .withMessage("Sorting...")
          .afterDone(new Runnable() {
            @Override
            public void run() {
              // Applying the keys only after loading keeps the header indicator in step with the
              // rows shown, and this runs even when the load failed.
              setSortKeysForReal(sortKeys);
            }
          })
          .start();
      } else {
        super.setSortKeys(sortKeys);
      }
    }

    /**
     * Gives the anonymous Runnable a way to reach the base setSortKeys, because super inside that
     * Runnable refers to its own superclass.
     */
    private void setSortKeysForReal(List<? extends SortKey> sortKeys) {
      super.setSortKeys(sortKeys);
    }
  }

  /**
   * One-shot worker: configure it with withMessage and afterDone, then call start once, and done()
   * runs back on the event thread.
   */
  private class TableLoader extends SwingWorker<ResultSet<Change>, Object> {
    private final RecordHistoryQuery query;
    private String message;
    private Runnable afterDone;

    private TableLoader(RecordHistoryQuery query) {
      this.query = query;
    }

    private TableLoader withMessage(String text) {
      this.message = text;
      return this;
    }

    /** Schedule a task to execute after the SwingWorker is done. */
    private TableLoader afterDone(Runnable task) {
      this.afterDone = task;
      return this;
    }

    private Component parent() {
      return RecordChangeTablePanel.this;
    }

    private void start() {
      // Progress is shown before the work begins, and done() dismisses it whether the load
      // succeeded or failed.
      MessagePane.forComponent(parent()).showIndeterminateProgress(message);
      if (AppContext.isWebSkin()) {
        // In the web skin the worker runs on the application's executor instead of SwingWorker's
        // own pool, and SwingWorker still calls done() once the task completes.
        AppContext.getExecutor().submit(this);
      } else {
        execute();
      }
    }

    @Override
    protected ResultSet<Change> doInBackground() throws Exception {
      return manager.findChanges(query);
    }

    @Override
    protected void done() {
      ResultSet<Change> resultSet = null;
      try {
        // get() throws when the query failed or the worker was interrupted; the error is then
        // shown and resultSet stays null.
        resultSet = get();
      } catch (Exception e) {
        new ExceptionPresenter("Failed to load: " + e, e).show(parent());
      }
      resultSetLoaded(resultSet);
      MessagePane.forComponent(parent()).dismiss();
      if (afterDone != null) {
        afterDone.run();
      }
    }
  }
}
