/*
 * Shows inventory check-in periods per location in a table and lets the user add, edit and delete
 * them. Changes are staged in memory and written through CircManager only on save. Loading and
 * saving run on SwingWorkers, and a wait panel replaces the table panel until each finishes. Each
 * Entry pairs a loaded period with an optional pending replacement, and EntryTableModel keeps both
 * the live entries and the deleted ones, so its anyChanges result enables Save and triggers the
 * unsaved-changes prompt on close. pack builds the table that load's completion step sorts, and
 * show registers the actions, starts loading, then blocks on the modal dialog until it is hidden.
 */
package com.taltalix.circ.inventory;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.FormLayout;
import com.taltalix.LocationsServed;
import com.taltalix.SelectableLabel;
import com.taltalix.SierraJLabel;
import com.taltalix.circ.CircManager;
import com.taltalix.circ.InventoryPeriod;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;
import com.taltalix.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.VerticalLayout;

public class InventoryPeriodManager extends iiipanel
{
  private final CircManager        circManager;
  private final JPanel             workPanel   = new JPanel(new BorderLayout());
  private final JLabel             waitLabel   = new SierraJLabel();
  private final JPanel             waitPanel   = new JPanel(new VerticalLayout());
  /**
   * Created in pack, not in the constructor, so it is null until pack has run.
   */
  private BasicTable               table;
  private EntryTableModel          tableModel  = new EntryTableModel();
  /**
   * Edit and Delete are enabled only when this is true and a row is selected.
   */
  private transient boolean        editable;
  /**
   * The most recent load worker, kept so that a new load can cancel one still running.
   */
  private SwingWorker<Iterable<Entry>,Object> loader;
  
  public InventoryPeriodManager(CircManager circManager)
  {
    this.circManager = circManager;
  }

  @Override
  public void pack() 
  {
    setLayout(new BorderLayout());
    table = new BasicTable(tableModel);
    // Ignores intermediate events while the selection is still changing. getMinSelectionIndex is
    // -1 when nothing is selected, which disables Edit and Delete.
    table.getSelectionModel().addListSelectionListener(e->
    {
      if(e.getValueIsAdjusting()) return; 
      boolean entrySelected = ((ListSelectionModel)e.getSource()).getMinSelectionIndex() > -1;
      editAction.setEnabled(editable && entrySelected);
      deleteAction.setEnabled(editable && entrySelected);
    });
    workPanel.add(new JScrollPane(table));
    waitPanel.add(waitLabel);
    waitPanel.add(computil.getJLabel("Loading ..."));
    JProgressBar progressBar = new JProgressBar();
    progressBar.setIndeterminate(true);
    waitPanel.add(progressBar);
    setPreferredSize(new Dimension(500, 400));
  }
  
  /**
   * Only offers locations whose port number is not used by a listed entry. A staged delete leaves
   * the entries list, so its port is offered again. For example, if entries use ports 1 and 3 and
   * the served locations are 1, 2 and 3, only port 2 is listed.
   */
  private class AddAction extends iiiaction
  {
    private final EntryCreator creator = new EntryCreator();
    
    private AddAction()
    {
      super("NewRecord",new MessageKey("&Add"), new MessageKey("Add"), "add_record.png");
      setEnabled(false); // Not editable at start
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Determine port numbers already in use
      Set<Integer> usedPortNumbers = tableModel.entries().map(x->x.period().portloca()).collect(Collectors.toSet());
      // Determine which configured locations don't have periods associated with them. If no available 
      // ports then just display a message and return
      List<LocationsServed.Entry> availableLocations = LocationsServed.entries()
          .filter(x->!usedPortNumbers.contains(x.portNumber()))
          .collect(Collectors.toList());
      if(availableLocations.isEmpty())
      {
        milmsgbox dlg = new milmsgbox(new MessageKey("No Available Locations"));
        dlg.addMessage(new MessageKey("All locations have been assigned an inventory check-in period"));
        dlg.showDialog(InventoryPeriodManager.this); 
        return;
      }
      // Sort available locations by label
      Collections.sort(availableLocations, Comparator.comparing(LocationsServed.Entry::label));
      // Set available locations on add panel
      creator.setLocations(availableLocations);
      // Display dialog
      milmsgbox dlg = new milmsgbox(new MessageKey("Add Inventory Check-in Period")
        , milmsgbox.PLAIN_DIALOG);
      dlg.addObjElement(creator);
      dlg.addOptButton(milmsgbox.Buttons.OK);
      dlg.addOptButton(milmsgbox.Buttons.CANCEL);
      
      // showDialog returns the index of the pressed button, and OK was added first, so 0 means OK.
      if((Integer)dlg.showDialog(InventoryPeriodManager.this) == 0) 
      {
        // toEntry is empty when the chooser has no selection, and then nothing is added.
        creator.toEntry().ifPresent(x->
        {
          tableModel.add(x);
          // A created entry always has a changed period, so after an add anyChanges is true.
          saveAction.setEnabled(tableModel.anyChanges());
        });
      }
    }
  }

  private final iiiaction addAction    = new AddAction();
  

  private class EditAction extends iiiaction
  {
    /**
     * One editor is reused for every edit, and display refills it from the chosen entry each time.
     */
    private final EntryEditor editor = new EntryEditor();
    
    private EditAction()
    {
      super("EditRecord", iiiaction.EDIT, iiiaction.EDIT_NO_MNEMONIC, "edit.png");
      setEnabled(false);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // It's possible (though unlikely since the button should be disabled) that 
      // something can trigger without the selection actually existing - so check.
      int row = table.getSelectedRow();
      if(row <= -1 || row >= table.getRowCount()) return;
      
      Entry entry = tableModel.entryAt(row);
      editor.display(entry);
      milmsgbox dlg = new milmsgbox(new MessageKey("Edit Inventory Check-in Period")
        , milmsgbox.PLAIN_DIALOG);
      dlg.addObjElement(editor);
      dlg.addOptButton(milmsgbox.Buttons.OK);
      dlg.addOptButton(milmsgbox.Buttons.CANCEL);
      if((Integer)dlg.showDialog(InventoryPeriodManager.this) == 0)
      {
        // Only the pending period is replaced and the original is kept, so Save later upserts this
        // entry.
        entry.update(editor.toPeriod());
        tableModel.updated();
        saveAction.setEnabled(tableModel.anyChanges());
      }
    }
  }
  private final iiiaction editAction = new EditAction();
  
  /**
   * Deletion is only staged here. Save deletes the original period on the server. An entry that
   * was added but never saved has no original, so it disappears without any server call.
   */
  private class DeleteAction extends iiiaction
  {
    private DeleteAction()
    {
      super("DeleteRecord", iiiaction.DELETE, iiiaction.DELETE_NO_MNEMONIC, "delete.png");
      setEnabled(false);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
      // It's possible (though unlikely since the button should be disabled) that 
      // something can trigger without the selection actually existing- so check.
      int row = table.getSelectedRow();
      if(row <= -1 || row >= table.getRowCount()) return;
      
      Entry entry = tableModel.entryAt(row);
      milmsgbox dlg = new milmsgbox(new MessageKey("Delete Inventory Check-in Period")
        , milmsgbox.YESORNO_DIALOG);
      dlg.addMessage(new MessageKey("Delete the inventory check-in period for location %0?")
        , entry.location());
      // 0 is the Yes button.
      if((Integer)dlg.showDialog(InventoryPeriodManager.this) == 0)
      {
        tableModel.delete(entry);
        saveAction.setEnabled(tableModel.anyChanges());
      }
    }
  }
  private final iiiaction deleteAction = new DeleteAction();
  
  private class SaveAction extends iiiaction
  {
    private SaveAction()
    {
      super("Save", iiiaction.SAVE, iiiaction.SAVE_NO_MNEMONIC, "save_changes.png");
      setEnabled(false);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
      save();
    }
  }
  private final iiiaction saveAction   = new SaveAction();
  private final iiiaction closeAction = new iiiaction("CloseWindow", iiiaction.CLOSE, iiiaction.CLOSE_NO_MNEMONIC, "close_file.png")
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      close();
    }
  };
  
  /**
   * Asks for confirmation only when there are staged changes. Any answer other than Yes (ignore
   * changes) keeps the window open. The window is only hidden, and show disposes it after the
   * modal call returns.
   */
  private void close()
  {
    if(tableModel.anyChanges())
    {
      milmsgbox dlg = new milmsgbox(new MessageKey("Unsaved Changes")
          , milmsgbox.YESORNO_DIALOG);
      dlg.addMessage(new MessageKey("There are unsaved changes. Ignore changes?"));
      if((Integer)dlg.showDialog(this) != 0) return;
    }
    // getWindowAncestor returns null when the panel is not inside a window.
    Window window = SwingUtilities.getWindowAncestor(this);
    if(window != null) window.setVisible(false);
  }
  
  @Override
  public void setupActions(iiiactionmanager actionMgr) 
  {
    // All five actions go to the file menu, and removeActions takes out the same set.
    actionMgr.add(iiiactionmanager.FILE_MENU, addAction, true);
    actionMgr.add(iiiactionmanager.FILE_MENU, editAction, true);
    actionMgr.add(iiiactionmanager.FILE_MENU, deleteAction, true);
    actionMgr.add(iiiactionmanager.FILE_MENU, saveAction, true);
    actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);
  }
  
  @Override
  public void removeActions(iiiactionmanager actionMgr) 
  {
    actionMgr.remove(addAction);
    actionMgr.remove(editAction);
    actionMgr.remove(deleteAction);
    actionMgr.remove(saveAction);
    actionMgr.remove(closeAction);
  }
  
  /**
   * Edit, Delete and Save always start disabled here. The selection listener re-enables Edit and
   * Delete on the next selection, and each staged change re-enables Save.
   */
  public void setEditable(boolean b)
  {
    editable = b;
    addAction.setEnabled(editable);
    editAction.setEnabled(false);
    deleteAction.setEnabled(false);
    saveAction.setEnabled(false);
  }
  
  /**
   * DO_NOTHING_ON_CLOSE sends the window-close button through close(), so unsaved changes prompt
   * there too. The dialog is modal, so show() blocks until close() hides it. After that the
   * actions and listener are removed and the dialog is disposed.
   */
  public void show(Component parent)
  {
    WindowAdapter closeListener = new WindowAdapter(){
      @Override
      public void windowClosing(WindowEvent e)
      {
        close();
      }
    };
    iiidialog dialog = iiidialog.createDialog(this, parent, "Inventory Check-in Periods", true);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.pack();
    dialog.addWindowListener(closeListener);
    setupActions(iiiactionmanager.getManager(dialog));
    // Loading has to start before the blocking show call, or it would only begin after the dialog
    // closed.
    load();
    dialog.show();
    removeActions(iiiactionmanager.getManager(dialog));
    dialog.removeWindowListener(closeListener);
    dialog.dispose();
  }
  
  /**
   * Cancelling a running loader still runs its done(). There get throws a CancellationException,
   * which is caught and printed, so only the newest load fills the table. Under the web skin the
   * update interval is changed while the worker runs on the shared executor, and it is changed
   * back when loading completes.
   */
  public void load()
  {
    if(loader != null) loader.cancel(true);
    loader = new SwingWorker<Iterable<Entry>,Object>()
    {
      @Override
      protected Iterable<Entry> doInBackground()
      {
        List<Entry> entries = new ArrayList<>();
        for(InventoryPeriod period : circManager.listInventoryPeriods())
        {
          int portNumber = period.portloca();
          // Uses the served-location label when the port is known. Otherwise it uses the port
          // number as text, so an unknown port 7 shows as "7".
          String location = LocationsServed.forPortNumber(portNumber)
            .map(e->e.label())
            .orElse(String.valueOf(portNumber));
          entries.add(new Entry(period, location));
        }
        return entries;
      }
      
      @Override
      protected void done()
      {
        try
        {
          // setEntries also clears staged deletions, so a reload drops every pending change. The
          // initial order is ascending on column 0, the location.
          tableModel.setEntries(get());
          ((BasicTableModel)table.getModel()).sortModel(0, BasicTableModel.SORT_ASCENDING);
          remove(waitPanel);
          add(workPanel, BorderLayout.CENTER);
          revalidate();
          repaint();
          if(AppContext.isWebSkin())
          {
            AppContext.changeUpdateInterval(false);
            AppContext.refreshBrowser();
          }
        }
        catch(Exception e)
        {
          // On failure the wait panel stays in place and the work panel is not restored.
          System.err.println("Failed to retrieve inventory periods: " + e);
        }
      }
    };
    
    displayWaitingMessage(new MessageKey("Loading..."));
    if(AppContext.isWebSkin())
    {
      AppContext.changeUpdateInterval(true);
      AppContext.getExecutor().submit(loader);
    }
    else
    {
      loader.execute();
    }
  }
  
  /**
   * Deletes are sent before upserts. After a successful save the list is reloaded from the server,
   * which clears the staged state. If any call fails, get() rethrows it, the reload is skipped,
   * the wait panel remains and the staged changes stay in the model.
   */
  public void save()
  {
    SwingWorker<Boolean,Object> worker = new SwingWorker<Boolean,Object>()
    {
      @Override
      protected Boolean doInBackground()
      {
        tableModel.deletedEntries().forEach(e->
        {
          e.original().ifPresent(period->circManager.deleteInventoryPeriod(period));
        });
        tableModel.entries().forEach(e-> 
        {
          // Only entries with a changed period are sent. New and edited entries both take this
          // path, and untouched loaded entries send nothing. Deletes go first, so a new period for
          // a location whose old one was deleted is not removed with it.
          e.changed().ifPresent(period->circManager.upsertInventoryPeriod(period));
        });
        // The value itself is never used. get() is called only so that a background exception
        // reaches the catch.
        return true;
      }
      
      @Override
      protected void done()
      {
        try
        {
          get();
          load();
        }
        catch(Exception e)
        {
          System.err.println("Failed to save inventory periods: " + e);
        }
      }
    };
    displayWaitingMessage(new MessageKey("Saving..."));
    if(AppContext.isWebSkin())
    {
      AppContext.changeUpdateInterval(true);
      AppContext.getExecutor().submit(worker);
    }
    else
    {
      worker.execute();
    }
  }
  
  /**
   * The work panel is removed first so that only one of the two panels occupies the center.
   * Removing a component that is not a child does nothing, so this also works on the first load.
   */
  private void displayWaitingMessage(MessageKey key)
  {
    remove(workPanel);
    waitLabel.setText(milstring.getInstance().getMessage(key).value());
    add(waitPanel, BorderLayout.CENTER);
    revalidate();
    repaint();
  }
  
  /**
   * original is null for an entry created with Add, and changed is null until the entry is edited
   * or created. period() prefers changed, so the table shows the pending values.
   */
  private static class Entry
  {
    private final InventoryPeriod original;
    private final String location;
    private transient InventoryPeriod changed;

    private Entry(InventoryPeriod original, String location)
    {
      this.original = original;
      this.location = location;
    }
    
    public InventoryPeriod period()
    {
      return changed().orElse(original);
    }
    
    public String location()
    {
      return location;
    }
    
    public String start()
    {
      return displayDate(period().start());
    }
    
    public String end()
    {
      return displayDate(period().end());
    }
    
    private String displayDate(Optional<LocalDate> ifDate)
    {
      // A missing date is shown as an empty string. The pattern is fetched from DateUtil on every
      // call.
      return ifDate.map(x->x.format(DateTimeFormatter.ofPattern(DateUtil.getMonthDayYearFMTStringBuffer().toString()))).orElse("");
    }
    
    public Optional<InventoryPeriod> original()
    {
      return Optional.ofNullable(original);
    }
    
    public Optional<InventoryPeriod> changed()
    {
      return Optional.ofNullable(changed);
    }
    
    public Entry update(InventoryPeriod p) 
    {
      this.changed = p;
      return this;
    }
  }
  
  /**
   * Holds the start and end date fields shared by the add and edit forms.
   */
  private static class EntryFormPanel extends JPanel
  {
    protected final datefield        startFld = new datefield();
    protected final datefield        endFld = new datefield();
    
    private EntryFormPanel()
    {
      super(new FormLayout(10, 5));
    }
  }
  
  private static class EntryEditor extends EntryFormPanel
  {
    private SelectableLabel              locationLbl = new SelectableLabel();
    /**
     * Remembered from display so that toPeriod keeps the edited period at the same location, since
     * the location is only shown and not editable.
     */
    private transient int                portNumber;
    
    private EntryEditor()
    {
      super();
      add(computil.getJLabel("Location"));
      add(locationLbl);
      add(computil.getJLabelFor("&Start", startFld));
      add(startFld);
      add(computil.getJLabelFor("&End", endFld));
      add(endFld);
    }
    
    public void display(Entry entry)
    {
      portNumber = entry.period().portloca();
      locationLbl.setText(entry.location());
      // Each field is cleared before it is set, so an absent date does not keep the value from the
      // previously edited entry.
      startFld.clearDate();
      entry.period().start().ifPresent(startFld::setLocalDate);
      endFld.clearDate();
      entry.period().end().ifPresent(endFld::setLocalDate);
    }
    
    /**
     * An empty date field is passed to the builder as null.
     */
    public InventoryPeriod toPeriod()
    {
      return new InventoryPeriod.Builder()
        .forPortloca(portNumber)
        .startingAt(startFld.getLocalDate().orElse(null))
        .endingAt(endFld.getLocalDate().orElse(null))
        .build();
    }
  }
  
  private static class EntryCreator extends EntryFormPanel
  {
    private JComboBox<ComboBoxEntry<LocationsServed.Entry>> locationChooser;
    private DefaultComboBoxModel<ComboBoxEntry<LocationsServed.Entry>> locationModel = new DefaultComboBoxModel<>();
    
    private EntryCreator()
    {
      super();
      locationChooser = new JComboBox<>(locationModel);
      add(computil.getJLabelFor("&Location", locationChooser));
      add(locationChooser);
      add(computil.getJLabelFor("&Start", startFld));
      add(startFld);
      add(computil.getJLabelFor("&End", endFld));
      add(endFld);
    }
    
    /**
     * The dates are cleared so that a new add does not start with the previous add's values.
     * Entries keep the order given, which AddAction sorts by label.
     */
    public void setLocations(List<LocationsServed.Entry> locations)
    {
      locationModel.removeAllElements();
      locations.forEach(x->locationModel.addElement(new ComboBoxEntry<>(x, x.label())));
      startFld.clearDate();
      endFld.clearDate();
    }
    
    public Optional<Entry> toEntry()
    {
      // The new Entry has no original, and its period is set as the change, so Save upserts it and
      // a delete before saving needs no server call.
      return ComboBoxEntry.<LocationsServed.Entry>selectedIn(locationChooser).map(portloca->
      {
        return new Entry(null, portloca.label())
          .update(new InventoryPeriod.Builder()
            .forPortloca(portloca.portNumber())
            .startingAt(startFld.getLocalDate().orElse(null))
            .endingAt(endFld.getLocalDate().orElse(null))
            .build());
      });
    }
  }
  
  /**
   * Keeps the visible entries and the staged deletions in separate lists. Both are plain
   * ArrayLists that are accessed from the event thread and from the save worker.
   */
  private static class EntryTableModel extends BasicTableModel
  {
    private final List<Entry> entries = new ArrayList<>();
    private final List<Entry> deletedEntries = new ArrayList<>();
    
    private void setEntries(Iterable<Entry> e)
    {
      deletedEntries.clear();
      entries.clear();
      e.forEach(entries::add);
      fireTableDataChanged();
    }
    
    @Override
    public int getActualRowCount()
    {
      return entries.size();
    }

    @Override
    public int getColumnCount()
    {
      return COLUMN_DEFS.length;
    }

    @Override
    public String getColumnName(int col)
    {
      return milstring.getInstance().getMessage(COLUMN_DEFS[col].nameKey()).value();
    }

    @Override
    public Object getActualValueAt(int row, int col)
    {
      return COLUMN_DEFS[col].valueFor(entryAt(row));
    }

    @Override
    public boolean sortModel(int column, boolean ascending)
    {
      // Sorting reorders the backing list itself. Values are compared as text, so the Start and
      // End columns follow the text of the display pattern rather than calendar order.
      Collections.sort(entries, COLUMN_DEFS[column].comparator(ascending));
      fireTableDataChanged(); 
      return true;
    }
    
    private Stream<Entry> entries()
    {
      return entries.stream();
    }
    
    private Entry entryAt(int row)
    {
      return entries.get(row);
    }
    
    private boolean anyChanges()
    {
      // True if any delete is staged or any remaining entry has a pending period. A delete cancels
      // a change to that same entry, because the entry leaves the list.
      return !deletedEntries.isEmpty() || entries.stream().filter(x->x.changed().isPresent()).findFirst().isPresent();
    }
    
    private void updated()
    {
      fireTableDataChanged();
    }
    
    private void add(Entry e)
    {
      entries.add(e);
      fireTableDataChanged();
    }
    
    private void delete(Entry e)
    {
      deletedEntries.add(e);
      // Entry does not override equals, so this removes the exact instance that was selected.
      entries.remove(e);
      fireTableDataChanged();
    }
    
    private Stream<Entry> deletedEntries()
    {
      return deletedEntries.stream();
    }
  }
  
  /**
   * Describes one table column: its header key, its cell value, and how rows sort on it.
   */
  public interface ColumnDef
  {
    MessageKey nameKey();
    Object valueFor(Entry entry);
    
    default Comparator<Entry> comparator(boolean ascending) 
    { 
      return (a,b)->compare(valueFor(a), valueFor(b), ascending); 
    }
    
    /**
     * A null value counts as an empty string. Descending order negates the ascending result, so
     * "B" versus "A" gives a positive result ascending and a negative one descending.
     */
    default int compare(Object a, Object b, boolean ascending)
    {
      String stringA = Objects.toString(a, "");
      String stringB = Objects.toString(b, "");
      return stringA.compareTo(stringB) * (ascending ? 1 : -1);
    }
  }
  
  /**
   * Array order is column order, and load's initial sort uses index 0, the location.
   */
  private static ColumnDef[] COLUMN_DEFS = new ColumnDef[] {
      new ColumnDef()
      {
        @Override
        public MessageKey nameKey()
        {
          return new MessageKey("Location");
        }

        @Override
        public Object valueFor(Entry entry)
        {
          return entry.location();
        }
      },
      new ColumnDef()
      {
        @Override
        public MessageKey nameKey()
        {
          return new MessageKey("Start");
        }

        @Override
        public Object valueFor(Entry entry)
        {
          return entry.start();
        }
      },
      new ColumnDef()
      {
        @Override
        public MessageKey nameKey()
        {
          return new MessageKey("End");
        }

        @Override
        public Object valueFor(Entry entry)
        {
          return entry.end();
        }
      }
  };
  
  /**
   * Wraps a value for a JComboBox. toString returns the label, which the default renderer
   * displays.
   */
  private static class ComboBoxEntry<T>
  {
    private final T delegate;
    private final String label;
    
    protected ComboBoxEntry(T delegate, String label)
    {
      this.delegate = delegate;
      this.label = label;
    }
    
    private T delegate()
    {
      return delegate;
    }
    
    @Override
    public String toString()
    {
      return label;
    }
    
    /**
     * The cast is unchecked, so the caller's type parameter must match what was put into the
     * combo. The result is empty when nothing is selected.
     */
    @SuppressWarnings("unchecked")
    private static <V> Optional<V> selectedIn(JComboBox comboBox)
    {
      return Optional.ofNullable((ComboBoxEntry<V>)comboBox.getSelectedItem())
          .map(ComboBoxEntry::delegate);
    }
  }
}
