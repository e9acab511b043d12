/*
 * Builds a Swing panel that checks one item location for missing items, lists them with titles and
 * status descriptions, and clears the selected ones. The Check button runs load(), whose
 * background worker asks circManager for the missing items, fetches titles in one
 * profileManager.getCitations call and hands the rows to the table model in done(). The Clear
 * action collects the selected rows' keys, asks for confirmation and runs clear(), which sends
 * them in batches of 100 and then reloads. While a worker runs, displayWaitingMessage puts a label
 * and spinner in place of the table, and showWorkPanel puts the table back.
 */
package com.taltalix;

import com.taltalix.circ.CircManager;
import com.taltalix.circ.LocationPanel;
import com.taltalix.circ.MissingItem;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.recordprofile.RecordProfileManager;
import com.taltalix.resources.MessageKey;
import com.taltalix.table.StringTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.VerticalLayout;

/**
 * The panel registers only the Clear action with the action manager, and enter() and exit() always
 * return true.
 */
public class MissingItemsPanel extends iiipanel implements traversable {

  private final CircManager circManager;
  private final RecordProfileManager profileManager;
  private final JPanel workPanel = new JPanel(new BorderLayout());
  private final JLabel waitLabel = new SierraJLabel();
  private final JPanel waitPanel = new JPanel(new VerticalLayout());
  private LocationPanel locationPanel;
  private JTable table;
  /**
   * Shared by the table, the Clear action, the row viewer and the load worker's done(), so every
   * row index in this class refers to this model's entry list.
   */
  private MissingItemTableModel model = new MissingItemTableModel();
  /**
   * Holds the latest load worker so that a new check can cancel one still running.
   */
  private javax.swing.SwingWorker<Iterable<? extends MissingItemEntry>, Object> loader;

  public MissingItemsPanel(CircManager circManager, RecordProfileManager profileManager) {
    this.circManager = circManager;
    this.profileManager = profileManager;
  }

  @Override
  public void pack() {
    setLayout(new BorderLayout());

    // ------- Panel: source -------
    JPanel formPanel = new JPanel(new BorderLayout());

    portloca ploc = new portloca(milcircmainpanel.getMilcircProto());
    locationPanel = new LocationPanel(ploc.getDesc(), 0);
    locationPanel.setBorderText(new MessageKey("Item Location"));
    locationPanel.pack();
    JButton checkBtn = computil.getJButton("&Check");
    // Each click starts a fresh load, which cancels any earlier load first.
    checkBtn.addActionListener(e -> load());
    JPanel p = new JPanel(new FlowLayout());
    p.add(checkBtn);
    // With no constraint the button row goes to the BorderLayout center, under the location panel
    // added next.
    formPanel.add(p);

    formPanel.add(locationPanel, BorderLayout.NORTH);

    // ------- Panel: table -------
    workPanel.add(formPanel, BorderLayout.NORTH);

    table = new MissingItemTable(model);
    table.getSelectionModel().addListSelectionListener(e -> {
      // Intermediate adjusting events are skipped, so the action's state follows only the finished
      // selection.
      if (e.getValueIsAdjusting()) return;
      // A minimum index of -1 means nothing is selected, so Clear stays enabled only while at
      // least one row is selected.
      boolean entrySelected = ((ListSelectionModel) e.getSource()).getMinSelectionIndex() > -1;
      clearAction.setEnabled(entrySelected);
    });

    workPanel.add(new JScrollPane(table));

    // The wait panel is built here but only added when displayWaitingMessage swaps it in for
    // workPanel.
    waitPanel.add(waitLabel);
    waitPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JProgressBar progressBar = new JProgressBar();
    progressBar.setIndeterminate(true);
    waitPanel.add(progressBar);

    add(workPanel, BorderLayout.CENTER);

    // ----- Context menu -----
    iiipopupmenu popupMenu = new iiipopupmenu();
    popupMenu.addPopupComponent(table);
    // The id 1 given here is the value the popup listener's switch matches to open the item
    // viewer.
    popupMenu.addMenuItem(new iiimenuitem(milstring.getInstance().getString("View Item"),
            1));
    popupMenu.addPopupListener(new popuplistener() {
      @Override
      public void popupAction(popupevent e) {
        switch (e.getID()) {
          case 1:
            viewSelectedItem();
            break;
        }
      }
    });

  }

  @Override
  public void setupActions(iiiactionmanager actionMgr) {
    actionMgr.add(iiiactionmanager.FILE_MENU,clearAction,true);
  }

  @Override
  public void removeActions(iiiactionmanager actionMgr) {
    actionMgr.remove(clearAction);
  }

  /**
   * Starts disabled; the table's selection listener turns it on and off.
   */
  private class ClearAction extends iiiaction {

    private ClearAction() {
      super("Clear", new MessageKey("Clear Missing Items"), CLEAR_NO_MNEMONIC, "clear.png");
      setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      List<RecordKey> itemKeys = new ArrayList<>();
      // Reads every selected row, so several items can be cleared at once.
      int[] rows = table.getSelectedRows();
      if (rows != null) {
        for (int row : rows) {
          itemKeys.add(model.entryAt(row).itemKey());
        }
      }
      // With no selection the action returns before any dialog is shown.
      if (itemKeys.isEmpty()) return;

      milmsgbox dlg = new milmsgbox(new MessageKey("Clear Missing Items?"), 1);
      dlg.addMessage(new MessageKey("Clear %0 missing item(s)?"), itemKeys.size());
      Integer result = (Integer) dlg.showDialog(MissingItemsPanel.this);
      // A result of 0 is taken as confirmation; any other result leaves the items untouched.
      if (result.intValue() == 0) clear(itemKeys);
    }
  }

  private final iiiaction clearAction = new ClearAction();

  @Override
  public boolean enter() {
    return true;
  }

  @Override
  public boolean exit() {
    return true;
  }

  private void load() {
    // A cancelled SwingWorker still runs done(), where get() throws, so the earlier worker ends in
    // its catch branch and prints the cancellation.
    if (loader != null) loader.cancel(true);
    loader = new javax.swing.SwingWorker<Iterable<? extends MissingItemEntry>, Object>() {
      @Override
      protected Iterable<? extends MissingItemEntry> doInBackground() {
        // Keys are the non-deleted items, each starting with an empty description; duplicate keys
        // share one entry and so one lookup.
        Map<RecordKey, String> descriptions = new HashMap<>();
        String locationArg = locationPanel.getProtoString();
        // The value "current" is turned into the location code followed by ":served" before the
        // check call.
        if (locationArg.equals("current"))
          locationArg = String.format("%s:served", locationPanel.getPortloca());
        List<MissingItemEntry> entries = new ArrayList<>();
        for (MissingItem item : circManager.checkMissingItems(locationArg)) {
          entries.add(new MissingItemEntry(item));
          // Deleted items are listed but never looked up; MissingItemEntry shows a fixed marker
          // for them.
          if (!item.isDeleted()) descriptions.put(item.itemKey(), "");
        }
        List<RecordKey> recordKeys = new ArrayList<>(descriptions.keySet());
        // With no non-deleted items the citation call is skipped and every entry keeps a null
        // description.
        if (recordKeys.size() > 0) {
          CitationResponse citationResponse = profileManager.getCitations(recordKeys, ProfileUtil.getProfileMap("+=sierra:b=bool:i=bool"));
          for (Citation citation : citationResponse.getEntries()) {
            for (Field field : citation.getFields()) {
              // Only the first title field of the citation itself is taken; break leaves just this
              // field loop.
              if ("title".equals(field.getCode())) {
                descriptions.put(citation.getRecordKey(), field.getData());
                break;
              }
            }
            // Titles in grouped citations are stored under the outer citation's key and overwrite
            // any title found above, so the last title in the last group wins.
            for (CitationGroup group : citation.getGroups()) {
              for (Citation citation2 : group.getCitations()) {
                for (Field field : citation2.getFields()) {
                  if ("title".equals(field.getCode())) {
                    descriptions.put(citation.getRecordKey(), field.getData());
                    break;
                  }
                }
              }
            }
          }
          // Only non-empty titles are copied into the entries; the rest stay null and show as an
          // empty cell.
          entries.stream().forEach(
              entry -> Optional.ofNullable(descriptions.get(entry.itemKey())).filter(x -> !x.isEmpty()).ifPresent(x -> entry.description = x));
        }
        return entries;
      }

      @Override
      protected void done() {
        try {
          // get() rethrows a failure from doInBackground wrapped in an exception whose cause chain
          // the catch branch prints.
          model.setEntries(get());
          // This restores the table in place of the waiting panel.
          showWorkPanel();

          // An empty result still restores the table and then tells the user there is nothing to
          // clear.
          if (model.getRowCount() == 0) {
            milmsgbox dlg = new milmsgbox(new MessageKey("Clear Missing Items"));
            dlg.addMessage(new MessageKey("There are no items to clear."));
            dlg.showDialog(MissingItemsPanel.this);
          }
        } catch (Exception e) {
          System.err.println("Failed to retrieve missing items: " + e);
          e.printStackTrace();
          showWorkPanel();
          for (Throwable t = e.getCause(); t != null; t = t.getCause()) {
            t.printStackTrace();
          }
        }
      }
    };
    // The wait panel goes up before the worker starts, so its done() always has a panel to swap
    // back.
    displayWaitingMessage(new MessageKey("Checking missing items..."));
    // Under the web skin the worker runs on the application executor with the faster update
    // interval, which showWorkPanel turns back off.
    if (AppContext.isWebSkin()) {
      AppContext.changeUpdateInterval(true);
      AppContext.getExecutor().submit(loader);
    } else {
      loader.execute();
    }
  }

  private void clear(List<RecordKey> itemKeys) {
    javax.swing.SwingWorker<Boolean, Object> worker = new javax.swing.SwingWorker<Boolean, Object>() {

      @Override
      protected Boolean doInBackground() {
        // Keys are sent in slices of 100: 250 keys become calls for 0–99, 100–199 and 200–249.
        int total = itemKeys.size();
        final int batchSize = 100;
        for (int offs = 0; offs < total; offs += batchSize) {
          List<RecordKey> batch = itemKeys.subList(offs, Math.min(offs + batchSize, total));
          // Each slice is its own call, so an exception here ends the loop with earlier slices
          // already cleared and reaches done()'s catch.
          circManager.clearMissingItems(batch);
        }
        return true;
      }

      @Override
      protected void done() {
        try {
          get();
          // A successful clear reloads the list, which keeps the wait panel up until the fresh
          // check finishes.
          load();
        } catch (Exception e) {
          System.err.println("Failed to clear missing items: " + e);
          e.printStackTrace();
          showWorkPanel();
          milmsgbox errorDlg = new milmsgbox(milmsgbox.Titles.ERROR);
          errorDlg.addMessage(new MessageKey("Failed to clear missing items."));
          errorDlg.showDialog(MissingItemsPanel.this);
          for (Throwable t = e.getCause(); t != null; t = t.getCause()) {
            t.printStackTrace();
          }
        }
      }
    };
    displayWaitingMessage(new MessageKey("Clearing items..."));
    if (AppContext.isWebSkin()) {
      AppContext.changeUpdateInterval(true);
      AppContext.getExecutor().submit(worker);
    } else {
      worker.execute();
    }
  }

  private void viewSelectedItem() {
    int selectedRow = table.getSelectedRow();
    // Without a selected row the popup command does nothing.
    if (selectedRow < 0) {
      return;
    }

    // check permission
    if (user.getCurrentUser().getAuthorization(121,this) == null) {
      return;
    }

    // Each path after this point must call unbusyCursor; the error path does so itself, and the
    // success path does it before the dialog opens.
    busyCursor();

    RecordKey itemKey = model.entryAt(selectedRow).itemKey();
    // The viewer opens the item record that carries the row's record number.
    RecordID recId = new RecordID(RecordType.ITEM, itemKey.getRecordNumber());
    ShowRecord showRecord = new ShowRecord();
    showRecord.setSelectMode(false);
    showRecord.setAllowBrowse(false);
    showRecord.setViewOnly(true, true);
    showRecord.setViewOnlyHolds(true);
    showRecord.setViewOnlyBookings(true);
    showRecord.setSummaryHideButtons(true);
    showRecord.setPrimaryLinkType(RecordType.ITEM);
    showRecord.getILSModel().enableAllowEdit(false);
    showRecord.getILSModel().enableAutoFire(true);
    showRecord.getILSModel().setSubmitTab(tabpanel.EDIT_RECORD);

    // The record opened here is closed both on a load error and after showDialog returns.
    WorkRec rec = (WorkRec) RecordManager.Utils.openRead(this, recId);
    RecordStatus status = rec.load();
    if (status.isError()) {
      milmsgbox errorDlg = new milmsgbox(milmsgbox.Titles.ERROR);
      errorDlg.addMessageRaw(status.getMessage());
      errorDlg.showDialog(this);
      rec.close();
      unbusyCursor();
      return;
    }
    showRecord.getILSModel().setDefaultTab(RecordType.ITEM, tabpanel.RECORD_SUMMARY);
    unbusyCursor();

    showRecord.showDialog(MissingItemsPanel.this, rec, milstring.getInstance().getString("View Item"));
    rec.close();
  }

  private void showWorkPanel() {
    // Swapping the center component needs revalidate and repaint before the new layout shows.
    remove(waitPanel);
    add(workPanel, BorderLayout.CENTER);
    revalidate();
    repaint();
    if (AppContext.isWebSkin()) {
      AppContext.changeUpdateInterval(false);
      AppContext.refreshBrowser();
    }
  }

  private void displayWaitingMessage(MessageKey key) {
    remove(workPanel);
    waitLabel.setText(milstring.getInstance().getMessage(key).value());
    add(waitPanel, BorderLayout.CENTER);
    revalidate();
    repaint();
  }

  /**
   * Picks cell renderers by column index rather than by column class.
   */
  private static class MissingItemTable extends BasicTable {

    private final TableCellRenderer[] cellRenderers = new TableCellRenderer[] {
        new CheckBoxTableCellRenderer(true),
        new ToggleButtonCellRenderer(),
        new StringTableCellRenderer()
    };

    private MissingItemTable(MissingItemTableModel model) {
      super(model);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
      // Columns 0 and 1 get the check box and toggle renderers; column 2 and beyond get the string
      // renderer, so column 4 uses index 2.
      return column < cellRenderers.length ? cellRenderers[column] : cellRenderers[cellRenderers.length - 1];
    }
  }

  /**
   * The table model that backs the missing items table.
   */
  private class MissingItemTableModel extends BasicTableModel {

    private final List<MissingItemEntry> entries = new ArrayList<>();

    /**
     * Replaces the whole list and fires a full data change, so any row index read before this call
     * may point to another item.
     */
    private void setEntries(Iterable<? extends MissingItemEntry> e) {
      entries.clear();
      e.forEach(entries::add);
      fireTableDataChanged();
    }

    private MissingItemEntry entryAt(int row) {
      return entries.get(row);
    }

    @Override
    public int getActualRowCount() {
      return entries.size();
    }

    @Override
    public int getColumnCount() {
      return COLUMN_DEFS.length;
    }

    @Override
    public String getColumnName(int col) {
      return COLUMN_DEFS[col].nameUsing(milstring.getInstance());
    }

    @Override
    public Class<?> getColumnClass(int col) {
      return COLUMN_DEFS[col].columnClass();
    }

    @Override
    public float getColumnWeight(int col) {
      return COLUMN_DEFS[col].columnWeight();
    }

    @Override
    public Object getActualValueAt(int row, int col) {
      // Each cell value comes from the column definition at the same index in COLUMN_DEFS.
      return COLUMN_DEFS[col].valueFor(row, entryAt(row));
    }
  }

  /**
   * Describes one table column; by default a column holds strings and takes its header from
   * nameKey's message.
   */
  public static interface ColumnDef {

    MessageKey nameKey();

    default String nameUsing(milstring ms) {
      return ms.getMessage(nameKey()).value();
    }

    Object valueFor(int row, MissingItemEntry e);

    default Class<?> columnClass() {
      return String.class;
    }

    float columnWeight();
  }

  /**
   * The array order fixes the column order that the table's renderers rely on; it is an instance
   * field because the first column reads this panel's table.
   */
  private ColumnDef[] COLUMN_DEFS = new ColumnDef[] {
      new ColumnDef() {
        @Override public MessageKey nameKey() {
          return new MessageKey("All");
        }
        @Override public Object valueFor(int row, MissingItemEntry e) {
          // The check box mirrors the table's own selection, so no selected state is stored in the
          // entries.
          return table.isRowSelected(row);
        }
        @Override public Class<?> columnClass() {
          return Boolean.class;
        }
        @Override public float columnWeight() {
          return 0.1f;
        }
      },
      new ColumnDef() {
        @Override public MessageKey nameKey() {
          // The row number column has no message key; nameUsing is overridden so the null key is
          // never looked up.
          return null;
        }
        @Override public String nameUsing(milstring ms) {
          return "    ";
        }
        @Override public Object valueFor(int row, MissingItemEntry e) {
          // Shows 1-based numbers, so row 0 displays as "1".
          return String.valueOf(row + 1);
        }
        @Override public float columnWeight() {
          return 0.1f;
        }
      },
      new ColumnDef() {
        @Override public MessageKey nameKey() {
          return new MessageKey("Record");
        }
        @Override public Object valueFor(int row, MissingItemEntry e) {
          return e.itemKey().toPublicString();
        }
        @Override public float columnWeight() {
          return 0.2f;
        }
      },
      new ColumnDef() {
        @Override public MessageKey nameKey() {
          return new MessageKey("Description");
        }
        @Override public Object valueFor(int row, MissingItemEntry e) {
          // Rows with no description show an empty string rather than a null cell.
          return e.description().orElse("");
        }
        @Override public float columnWeight() {
          return 0.6f;
        }
      },
      new ColumnDef() {
        // Built on the first value request and kept for the life of the panel.
        private Map<String, String> itemStatuses;
        @Override public MessageKey nameKey() {
          return new MessageKey("Item Status");
        }
        @Override public Object valueFor(int row, MissingItemEntry e) {
          if (itemStatuses == null) {
            itemStatuses = new HashMap<>();
            PopModel statusModel = fixcodes.getInstance().getModel("88");
            for (String code : (java.util.Set<String>) statusModel.codes()) {
              // Codes are trimmed on the way in so they match the trimmed status values looked up
              // below.
              itemStatuses.put(code.trim(), statusModel.getEntry(code).getDescription());
            }
          }
          // A status of " m " becomes "m" and shows its description if "m" is known, else "m"
          // itself; an item with no status gets a null cell.
          return e.currentStatus().map(String::trim).map(c -> itemStatuses.getOrDefault(c, c)).orElse(null);
        }
        @Override public float columnWeight() {
          return 0.1f;
        }
      }
  };

  /**
   * Wraps one missing item; the description is set only by the load worker, before the entry
   * reaches the model.
   */
  private static class MissingItemEntry {
    private final MissingItem item;
    private String description;

    private MissingItemEntry(MissingItem item) {
      this.item = item;
    }

    public RecordKey itemKey() {
      return item.itemKey();
    }

    public Optional<String> currentStatus() {
      return item.currentStatus();
    }

    public Optional<String> description() {
      // A deleted item shows the localized "[DELETED]" text whatever description was stored.
      return item.isDeleted() ? Optional.of(milstring.getInstance().getString("[DELETED]"))
          : Optional.ofNullable(description);
    }
  }
}
