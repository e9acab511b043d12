/*
 * Swing panel for viewing and editing three kinds of item checkout limits, each keyed by a patron
 * type and one of item type, item location or served location, with a max item count. Each limit
 * sits in its own table inside a tabbed pane. The TabState enum follows the selected tab and
 * routes every add, edit, delete, import and export action to that tab's table, table model and
 * form. Forms are BlocksFormPanel subclasses that check their fields and build an ItemBlock, which
 * is then saved, deleted or looked up through CircManager. After every change the current tab is
 * reloaded.
 */
package com.taltalix.circ;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.FixcodesPopmodel;
import com.taltalix.FormLayout;
import com.taltalix.LocationsServed;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraJFileChooser;
import com.taltalix.common.Constants;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.fixflds;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiinumberfield;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.plaf.SierraMintTabbedPaneUI;
import com.taltalix.record.RecordType;
import com.taltalix.resources.MessageKey;
import com.taltalix.sierraweb.ui.SWPopChoicesField;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SierraPopField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

/**
 * The three tables and their models are static because the TabState enum constants, which cannot
 * reach instance fields of the outer class, read them directly; each new panel replaces them.
 */
public class BlocksManagerPanel extends iiipanel
{

  private static final long serialVersionUID = 1L;
  private final iiiaction addAction;
  private final iiiaction editAction;
  private final iiiaction deleteAction;
  private final iiiaction closeAction;
  private final iiiaction importAction;
  private final iiiaction exportAction;
  private final CircManager circManager;
  private final JTabbedPane tabbedPane;
  private final JFileChooser fc;
  private final FileFilter bff;
  private static BasicTable itemTypeBlocksTable;
  private static BasicTable itemlocTypeBlocksTable;
  private static BasicTable itemportlocaTypeBlocksTable;

  private static milstring m_milstring;

  private static BlocksTableModel itypeBtm;
  private static BlocksTableModel itemlocBtm;
  private static BlocksTableModel portlocaBtm;
  /**
   * Modal dialog built by showPanel around this panel; it is null until showPanel runs.
   */
  private iiidialog dialog;
  /**
   * Tab currently selected; set to ITEM_TYPE_TAB in the constructor and replaced on every tab
   * change.
   */
  private TabState state;  
  /**
   * Set true after a successful add so that the next focus gain on the tabbed pane keeps the new
   * row selected instead of clearing it; any table focus gain resets it.
   */
  private boolean isItemAdded=false; 
  
//<editor-fold defaultstate="collapsed" desc="Initialisation">
  
  public BlocksManagerPanel(CircManager circManager)
  {
    // The models must exist before loadAll, and the actions before the listeners that enable them.
    // Edit and delete start disabled until a row is selected, and export is enabled only when the
    // first tab has rows.
    super(new BorderLayout());
    this.circManager = circManager;
    m_milstring = milstring.getInstance();
    tabbedPane = new BlocksTabbedPane(JTabbedPane.TOP);

    itypeBtm = new BlocksTableModel(new String[]
    {
      m_milstring.getString("Item Type"), 
      m_milstring.getString("Patron Type"),
      m_milstring.getString("Max Items")
    });

    portlocaBtm = new BlocksTableModel(new String[]{
      m_milstring.getString("Locations Served ID"),     
      m_milstring.getString("Patron Type"),
      m_milstring.getString("Max Items")
    });

    itemlocBtm = new BlocksTableModel(new String[]{
      m_milstring.getString("Item Locations"),
      m_milstring.getString("Patron Type"),
      m_milstring.getString("Max Items")
    });

    itemTypeBlocksTable = new BasicTable(itypeBtm);
    itemportlocaTypeBlocksTable = new BasicTable(portlocaBtm);
    itemlocTypeBlocksTable = new BasicTable(itemlocBtm);

    fc = new SierraJFileChooser();
    bff = new BlocksFileFilter();
    
    loadAll();

    addAction = new AddAction();
    editAction = new EditAction();
    deleteAction = new DeleteAction();
    importAction = new ImportAction();
    exportAction = new ExportAction();
    // Close only hides the window ancestor; showPanel disposes the dialog once setVisible returns.
    closeAction = new iiiaction("CloseBlocksPanel", iiiaction.CLOSE, iiiaction.CLOSE_NO_MNEMONIC, "close_file.png")
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        Window w = SwingUtilities.getWindowAncestor(BlocksManagerPanel.this);
        if(w!=null)
          w.setVisible(false);
      }
    };    
    editAction.setEnabled(false);
    deleteAction.setEnabled(false);
          
    // Each table's selection listener turns edit and delete on or off from that table's own
    // selection, whichever tab is showing.
    itemTypeBlocksTable.getSelectionModel().addListSelectionListener((action)->
    {
      tableSelectionActionPerformed(itemTypeBlocksTable);
    });
    itemportlocaTypeBlocksTable.getSelectionModel().addListSelectionListener((action)->
    {
      tableSelectionActionPerformed(itemportlocaTypeBlocksTable);
    });
    itemlocTypeBlocksTable.getSelectionModel().addListSelectionListener((action)->
    {
      tableSelectionActionPerformed(itemlocTypeBlocksTable);
    });
    
    setFocusAdapter(itemTypeBlocksTable);
    setFocusAdapter(itemportlocaTypeBlocksTable);
    setFocusAdapter(itemlocTypeBlocksTable);

    setTableInputMap(itemTypeBlocksTable);
    setTableInputMap(itemportlocaTypeBlocksTable);
    setTableInputMap(itemlocTypeBlocksTable);

    state = TabState.ITEM_TYPE_TAB;
    // On a tab switch the old tab's selection is cleared first. The new state is then picked from
    // the selected index, and export, edit and delete are enabled to match the new tab's rows and
    // selection.
    tabbedPane.addChangeListener((event) ->
      {
        state.clean();
        state = state.changeTabState(tabbedPane.getSelectedIndex());
        state.btnExportSetState(exportAction);
        state.btnEditDeleteSetState(editAction, deleteAction);
        AppContext.requestFocusForComponent(tabbedPane);
      });
      // Focus coming back to the tabs clears the current table's selection, except once right
      // after an add, so the row selected by setLastSelection stays selected.
      tabbedPane.addFocusListener(new FocusAdapter()
      {
        public void focusGained(FocusEvent fe)
        {
          if(!isItemAdded)
            state.clean();
          isItemAdded = false;
        }
      });
    state.btnExportSetState(exportAction);
  }
  
  /**
   * When a table gains focus with rows but no selection, the first row is selected, so edit and
   * delete become usable straight away from the keyboard.
   */
  private void setFocusAdapter(BasicTable table)
  {
    table.addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent fe)
      {
        if(table.getSelectedRow() < 0 && table.getRowCount() > 0)
        {
          table.setRowSelectionInterval(0, 0);
        }
        isItemAdded = false;
      }
    });    
  }
  
  /**
   * Used by all three tables, so the enablement always follows whichever table fired last.
   */
  private void tableSelectionActionPerformed(BasicTable table)
  {
    editAction.setEnabled(table.getSelectedRow() >= 0);
    deleteAction.setEnabled(table.getSelectedRow() >= 0);
  }
// </editor-fold>

  
//<editor-fold defaultstate="collapsed" desc="Data and Business Logic">
  
  public void load()
  {
    // Reloads only the current tab's model from CircManager, unlike loadAll. It is passed to
    // ImportBlocks as its callback, so an import refreshes the visible tab.
    state.load(circManager); 
    state.btnExportSetState(exportAction);
    AppContext.requestFocusForComponent(tabbedPane);
  }

  public void loadAll()
  {
    // Fills all three models at once; the constructor calls it so every tab has data before it is
    // first shown.
    itypeBtm.setData(circManager.listItemBlocks(ItemBlock.Type.ITEM_TYPE));
    itemlocBtm.setData(circManager.listItemBlocks(ItemBlock.Type.ITEM_LOC));
    portlocaBtm.setData(circManager.listItemBlocks(ItemBlock.Type.ITEM_PORTLOCA));
  }

  private void btnImportActionPerformed(Window w)
  {
    // The block type comes from the current tab, so an import always targets the visible table.
    ImportBlocks imp = new ImportBlocks(w, state.getItemBlockType(), this::load);
    imp.uploadFile();
  }

  public void showPanel(Component parent)
  {
    // A Frame owner gets the modal dialog form without a title argument, so the title is set again
    // below for both cases. Actions are registered on the dialog's manager before it is shown and
    // removed after it is disposed, so the menu entries exist only while the panel is open.
    String title = m_milstring.getString("Patron Checkout Limits");
    Window w = parent instanceof Window ? (Window)parent : SwingUtilities.getWindowAncestor(parent);
    if (w instanceof Frame)
    {      
      dialog = new iiidialog(this, (Frame)w, true);
    }
    else if (w instanceof JDialog)
    {      
      dialog = new iiidialog((JDialog)w, this, title, true);
    }
    dialog.setTitle(title);
    dialog.setResizable(true);
    dialog.setWorkPanel(this);
    dialog.setCentered(true);
    dialog.pack();

    setupActions(iiiactionmanager.getManager(dialog));
    AppContext.requestFocusForComponent(tabbedPane);
    dialog.setVisible(true);
    dialog.dispose();
    removeActions(iiiactionmanager.getManager(dialog));
  }

  private void setTableInputMap(BasicTable table)
  {
    // The binding fires while the table or any component inside it has focus. Escape moves focus
    // back to the tabs and clears the current tab's selection.
    InputMap im = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap am = table.getActionMap();
    im.put(KeyStroke.getKeyStroke("ESCAPE"), "focusTabbedPane");
    am.put("focusTabbedPane", new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
         AppContext.requestFocusForComponent(tabbedPane);
         state.clean();
      }
    });
  }

  /**
   * Import, export and close go under the File menu, and add, edit and delete under Tools;
   * removeActions must take out the same six actions.
   */
  @Override
  public void setupActions(iiiactionmanager mgr)
  {
    mgr.add(iiiactionmanager.FILE_MENU,importAction,true);
    mgr.add(iiiactionmanager.FILE_MENU,exportAction,true);
    mgr.add("&Tools",addAction,true);
    mgr.add("&Tools",editAction,true);
    mgr.add("&Tools",deleteAction,true);
    mgr.add(iiiactionmanager.FILE_MENU,closeAction,true);
  }

  @Override
  public void removeActions(iiiactionmanager mgr)
  {
    mgr.remove(importAction);
    mgr.remove(exportAction);
    mgr.remove(addAction);
    mgr.remove(editAction);
    mgr.remove(deleteAction);
    mgr.remove(closeAction);
  }

  /**
   * Builds the visible layout. Tabs are added in the order item type, item location, library
   * location, and changeTabState relies on that order to map the indices 0, 1 and 2. The file
   * chooser gets single selection and the text file filter here.
   */
  @Override
  public void pack()
  {
    itemTypeBlocksTable.setFillsViewportHeight(true);
    itemlocTypeBlocksTable.setFillsViewportHeight(true);
    itemportlocaTypeBlocksTable.setFillsViewportHeight(true);

    fc.setMultiSelectionEnabled(false);
    fc.setDialogTitle(m_milstring.getString("Choose output file"));
    fc.setFileFilter(bff);

    tabbedPane.add(m_milstring.getString("Item Type Blocks"), new JScrollPane(itemTypeBlocksTable));
    tabbedPane.add(m_milstring.getString("Item Location Blocks"), new JScrollPane(itemlocTypeBlocksTable));
    tabbedPane.add(m_milstring.getString("Library Location Blocks"), new JScrollPane(itemportlocaTypeBlocksTable));

    add(tabbedPane, BorderLayout.CENTER);
  }
// </editor-fold>

  
//<editor-fold defaultstate="collapsed" desc="Helper Classes">
  
  private static class BlocksFileFilter extends FileFilter
  {
    /**
     * Directories are accepted so the chooser can browse into them. The suffix test is case
     * sensitive, so "a.csv" matches but "a.CSV" does not.
     */
    @Override
    public boolean accept(File f)
    {
      if(f.isDirectory())
        return true;
      return (f.getName().endsWith(".csv")
           || f.getName().endsWith(".txt")
           || f.getName().endsWith(".text"));
    }

    @Override
    public String getDescription()
    {
      String desc = m_milstring.getString("Text Files");
      return desc + " (*.csv|*.txt|*.text)";
    }
  }

  /**
   * Writes the whole export string as UTF-8 in one call. Any IOException is kept in iox instead of
   * being thrown, so the caller has to check getException after the task runs.
   */
  private static class ExportFileTask extends ProgressDialog.Task
  {
    File file;
    String data;
    IOException iox;
    public ExportFileTask(File file, String data)
    {
      this.file = file;
      this.data = data;
    }
    public Exception getException()
    {
      return iox;
    }
    @Override
    public Component getComponent()
    {
      return computil.getJLabel("Exporting blocks");
    }
    @Override
    public void doTask()
    {
      // try-with-resources closes the writer even when the write fails.
      try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
      {
        writer.write(data, 0, data.length());
      }
      catch (IOException x)
      {
        System.err.format("IOException: %s%n", x);
        iox = x;
      }
    }
    @Override
    public int getMaximumValue()
    {
      return 47;
    }    
  }
  
  /**
   * Tabbed pane with a fixed preferred size of 500 by 400. It gets SierraMintTabbedPaneUI when the
   * skin setting is 1.
   */
  private static class BlocksTabbedPane extends JTabbedPane
  {
    private static final long serialVersionUID = 2L;
    public BlocksTabbedPane(int tabPlacement)
    {
      super(tabPlacement);
      setPreferredSize(new Dimension(500, 400));
      if(SierraGUIUtils.getSkin() == 1)
        setUI(new SierraMintTabbedPaneUI());
    }
    @Override
    public void paint(Graphics g)
    { 
      // After every paint under the web skin with AjaxSwing running, the named JavaScript function
      // is called with this component's name.
      super.paint(g);
      if(AppContext.isWebSkin()&&AjaxSwingManager.isAjaxSwingRunning())
        AppContext.jsExec("completeTabDrawing(" + NameUtils.getComponentName(this) + ")");
    }  
  }
  
  /**
   * Each constant binds one tab to its table, its table model, its ItemBlock.Type and its form
   * class, so the actions never branch on the tab themselves.
   */
  private enum TabState
  {
    ITEM_TYPE_TAB
    {
      // Export is enabled only when the model holds at least one real row.
      @Override
      public void btnExportSetState(iiiaction exportAction)
      {
        exportAction.setEnabled(itypeBtm.getActualRowCount() != 0);
      }
      @Override
      public ItemBlock.Type getItemBlockType()
      {
        return ItemBlock.Type.ITEM_TYPE;
      }
      @Override
      public String getTableData()
      {
        return itypeBtm.getPrintableData();
      }
  
      @Override
      public void load(CircManager circManager)
      {
        itypeBtm.setData(circManager.listItemBlocks(ItemBlock.Type.ITEM_TYPE));
      }
  
      @Override
      public BlocksFormPanel getPopup()
      {
        return new ItemTypeBlock();
      }
  
      // Reads the selected row's three columns, key, patron type and max, as strings and builds
      // the edit form from them.
      @Override
      public BlocksFormPanel getPopupWithValues()
      {
        int rowIdx = itemTypeBlocksTable.getSelectedRow();
        String itype = itypeBtm.getActualValueAt(rowIdx, 0).toString();
        String ptype = itypeBtm.getActualValueAt(rowIdx, 1).toString();
        String max =  itypeBtm.getActualValueAt(rowIdx, 2).toString();
        return new ItemTypeBlock(itype,ptype,max);
      }
  
      @Override
      public void btnEditDeleteSetState(iiiaction editAction, iiiaction deleteAction)
      {        
        editAction.setEnabled(itemTypeBlocksTable.getSelectedRow() >= 0);
        deleteAction.setEnabled(itemTypeBlocksTable.getSelectedRow() >= 0);    
      }
  
      @Override
      public void clean()
      {
        itemTypeBlocksTable.getSelectionModel().clearSelection();
      }
  
      @Override
      public BasicTable table()
      {
        return itemTypeBlocksTable;
      }     
    },
    ITEMLOC_TYPE_TAB
    {
      @Override
      public void btnExportSetState(iiiaction exportAction)
      {
        exportAction.setEnabled(itemlocBtm.getActualRowCount() != 0);
      }
      @Override
      public ItemBlock.Type getItemBlockType()
      {
        return ItemBlock.Type.ITEM_LOC;
      }
      @Override
      public String getTableData()
      {
        return itemlocBtm.getPrintableData();
      }
      
      @Override
      public void load(CircManager circManager)
      {
        itemlocBtm.setData(circManager.listItemBlocks(ItemBlock.Type.ITEM_LOC));
      }
  
      @Override
      public BlocksFormPanel getPopup()
      {
        return new ItemLocationBlock();
      }
  
      @Override
      public BlocksFormPanel getPopupWithValues()
      {
        int rowIdx = itemlocTypeBlocksTable.getSelectedRow();
        String itemloca = itemlocBtm.getActualValueAt(rowIdx, 0).toString();
        String ptype = itemlocBtm.getActualValueAt(rowIdx, 1).toString();
        String max =  itemlocBtm.getActualValueAt(rowIdx, 2).toString();
        return new ItemLocationBlock(itemloca, ptype, max);
      }
      
      @Override
      public void btnEditDeleteSetState(iiiaction editAction, iiiaction deleteAction)
      {        
        editAction.setEnabled(itemlocTypeBlocksTable.getSelectedRow() >= 0);
        deleteAction.setEnabled(itemlocTypeBlocksTable.getSelectedRow() >= 0);    
      }
  
      @Override
      public void clean()
      {
        itemlocTypeBlocksTable.getSelectionModel().clearSelection();
      }
  
      @Override
      public BasicTable table()
      {
        return itemlocTypeBlocksTable;
      }    
    },
    ITEMPORTLOCA_TYPE_TAB
    {
      @Override
      public void btnExportSetState(iiiaction exportAction)
      {
        exportAction.setEnabled(portlocaBtm.getActualRowCount() != 0);
      }
      @Override
      public ItemBlock.Type getItemBlockType()
      {
        return ItemBlock.Type.ITEM_PORTLOCA;
      }
      @Override
      public String getTableData()
      {
        return portlocaBtm.getPrintableData();
      }
  
      @Override
      public void load(CircManager circManager)
      {
        portlocaBtm.setData(circManager.listItemBlocks(ItemBlock.Type.ITEM_PORTLOCA));
      }
  
      @Override
      public BlocksFormPanel getPopup()
      {
        return new LibLocationBlock();
      }
  
      @Override
      public BlocksFormPanel getPopupWithValues()
      {
        int rowIdx = itemportlocaTypeBlocksTable.getSelectedRow();
        String portloca = portlocaBtm.getActualValueAt(rowIdx, 0).toString();
        String ptype = portlocaBtm.getActualValueAt(rowIdx, 1).toString();
        String max =  portlocaBtm.getActualValueAt(rowIdx, 2).toString();
        return new LibLocationBlock(portloca, ptype, max);
      }
  
      @Override
      public void btnEditDeleteSetState(iiiaction editAction, iiiaction deleteAction)
      {        
        editAction.setEnabled(itemportlocaTypeBlocksTable.getSelectedRow() >= 0);
        deleteAction.setEnabled(itemportlocaTypeBlocksTable.getSelectedRow() >= 0);   
      }
  
      @Override
      public void clean()
      {
        itemportlocaTypeBlocksTable.getSelectionModel().clearSelection();
      }
  
      @Override
      public BasicTable table()
      {
        return itemportlocaTypeBlocksTable;
      }    
    };
    
    public abstract void btnExportSetState(iiiaction exportAction);
    public abstract ItemBlock.Type getItemBlockType();
    public abstract String getTableData();
    public abstract void load(CircManager circManager);
    public abstract BlocksFormPanel getPopup();
    public abstract BlocksFormPanel getPopupWithValues();
    public abstract void btnEditDeleteSetState(iiiaction editAction, iiiaction deleteAction);
    public abstract void clean();
    public abstract BasicTable table();
    /**
     * Maps a selected tab index to its state. The constant this is called on plays no part: index
     * 1 gives ITEMLOC_TYPE_TAB, 2 gives ITEMPORTLOCA_TYPE_TAB, and any other value, such as -1
     * when no tab is selected, falls back to ITEM_TYPE_TAB.
     */
    public TabState changeTabState(int selectedTab)
    {
      switch(selectedTab)
      {
        case 1: return TabState.ITEMLOC_TYPE_TAB;
        case 2: return TabState.ITEMPORTLOCA_TYPE_TAB;
        default: return TabState.ITEM_TYPE_TAB;
      }
    }    
  }   
  
  /**
   * parseUnsignedInt turns "007" into 7 but rejects "", "abc" and "-1". Each rejection becomes an
   * InvalidFormException carrying the given message key for the form's error dialog.
   */
  private static int parseIntOrThrow(String value, MessageKey errorKey) throws InvalidFormException
  {
    try
    {
      return Integer.parseUnsignedInt(value);      
    }
    catch(NumberFormatException nfe)
    {
      throw new InvalidFormException(errorKey);
    }
  }
  
  /**
   * Base form with the patron type pop field, the max item field and their labels, shared by all
   * three block forms. Subclasses add their own key field first, then call
   * addPtypeMaxitemAddFields for a new block or initEditComponents for an existing one.
   */
  private static abstract class BlocksFormPanel extends JPanel
  {
    public final iiinumberfield maxitem;
    public SierraPopField ptypePopField;
    public final MessageKey ptypeError = new MessageKey("Patron Type cannot be empty.");
    public final MessageKey maxitemError = new MessageKey("Max Item must be a positive whole number 0-999.");
    
    public final JLabel ptypeLabel = computil.getJLabel(fixflds.getName("47"));
    public final JLabel maxitemLabel = computil.getJLabel(m_milstring.getString("Max Item"));
    
    private BlocksFormPanel()
    {
      // The patron type field takes its choices from the same fixcode as its label. Under the web
      // skin the labels get a left inset and the field is a SWPopChoicesField, otherwise a
      // PopField.
      super(new FormLayout(10,5));
      FixcodesPopmodel pm = new FixcodesPopmodel();
      pm.setFixcodes("47");      
      if(AppContext.isWebSkin())
      {
        ptypeLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
        maxitemLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
        ptypePopField = initSWPopChoicesField(pm);
      }
      else
      {
        ptypePopField = initPopField(pm);
      }    
      // Built with 999; maxitemError describes the range as 0-999.
      maxitem = new iiinumberfield(999l);
    }

    public SWPopField initSWPopChoicesField(PopModel model)
    { 
      SWPopField pcf = new SWPopChoicesField(model).setFocusProcessing();    
      return pcf;
    }
    
    /**
     * Shows code and description separated by a space and starts with no selection, so a new form
     * has no patron type and getBlock rejects it until one is chosen.
     */
    public PopField initPopField(PopModel model)
    {
      PopField pf = new PopField(model);
      pf.setDisplayMode(PopField.CODE_DESC);
      pf.setSeparator(" ");
      pf.setSelectedIndex(-1);
      return pf;
    }

    /**
     * Edit layout: the key field and the patron type field are set from the row and disabled, so
     * only the max item count can change and the block key stays the same on save.
     */
    public void initEditComponents(String code, JLabel label, SierraPopField popChoicesField, String ptype, String max)
    {
      add(label);
      popChoicesField.setSelectedCode(code);
      popChoicesField.asComponent().setEnabled(false);
      add(popChoicesField.asComponent());

      setPtype(ptype);
      maxitem.setText(max);
      addPtypeMaxitemEditFields();
    }

    public void setPtype(String code)
    {
      // Drops leading zeros to match the pop field codes: "007" becomes "7". "000" is mapped to
      // "0" explicitly, because stripping would leave an empty string.
      code = code.equals("000")?"0":StringUtils.stripStart(code, "0");
      ptypePopField.setSelectedCode(code);
    }

    public void addPtypeMaxitemEditFields()
    {
      add(ptypeLabel);
      ptypePopField.asComponent().setEnabled(false);
      add(ptypePopField.asComponent());
      add(maxitemLabel);
      add(maxitem);
    }

    public void addPtypeMaxitemAddFields()
    {
      add(ptypeLabel);
      add(ptypePopField.asComponent());
      add(maxitemLabel);
      add(maxitem);
    }    

    public abstract ItemBlock getBlock();
    public abstract Component getInitialFocusComponent();
  }


  /**
   * Form for blocks keyed by a served location, built from LocationsServed entries.
   */
  private static class LibLocationBlock extends BlocksFormPanel
  {

    private Map<String, String> entries;
    private DefaultPopModel dpm;
    private SierraPopField portlocaPopField;
    private JLabel portlocaLabel;

    private void init()
    {
      // Keys are port numbers as strings, in port order. For example, ports 3 and 1 give "1" then
      // "3", kept in that order by the LinkedHashMap. On a duplicate port the first label is kept.
      entries = LocationsServed.entries().sorted(Comparator.comparingInt(LocationsServed.Entry::portNumber))
            .collect(Collectors.toMap(
              entry ->
              {
                return String.valueOf(entry.portNumber());
              },
              LocationsServed.Entry::label,
              (a, b) -> a,
              LinkedHashMap::new
            ));
      dpm = new DefaultPopModel(entries);
      portlocaLabel = computil.getJLabel(m_milstring.getString("Location Served"));
      if(AppContext.isWebSkin())
      {
        portlocaLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
        portlocaPopField = initSWPopChoicesField(dpm);
      }  
      else
      {
        portlocaPopField = initPopField(dpm);
      }
    }

    private LibLocationBlock()
    {
      super();
      init();
      add(portlocaLabel);
      add(portlocaPopField.asComponent());
      addPtypeMaxitemAddFields();
    }

    private LibLocationBlock(String portloca, String ptype, String max)
    {
      super();
      init();
      // Code, Ptype, Max
      portloca = portloca.equals("000")?"0":StringUtils.stripStart(portloca, "0");
      initEditComponents(portloca,portlocaLabel, portlocaPopField, ptype, max);        
    }

    @Override
    public ItemBlock getBlock()
    {
      MessageKey portlocaError = new MessageKey("Locations Served must not be empty.");
      // Each field is checked in order, and the first bad one throws. The key is two zero-padded
      // numbers: location 5 and patron type 12 give "005:012".
      int portloca = parseIntOrThrow(portlocaPopField.getSelectedCode(), portlocaError);
      int ptype = parseIntOrThrow(ptypePopField.getSelectedCode(), ptypeError);
      int max = parseIntOrThrow(maxitem.getText(), maxitemError);
      String key = String.format("%03d:%03d", portloca, ptype);
      return new ItemBlock(ItemBlock.Type.ITEM_PORTLOCA, key, max);
    }
    @Override
    public Component getInitialFocusComponent()
    {
      return portlocaPopField.asComponent();
    }
  }

  /**
   * Form for blocks keyed by item type; the key codes come from the fixcode used for its label.
   */
  private static class ItemTypeBlock extends BlocksFormPanel
  {
    private JLabel itypeLabel;
    private SierraPopField itypePopField;    

    private void init()
    {
      itypeLabel = computil.getJLabel(fixflds.getName("61"));
      FixcodesPopmodel pm = new FixcodesPopmodel();
      pm.setFixcodes("61");
        
      if(AppContext.isWebSkin())
      {
        itypeLabel.setBorder(new EmptyBorder(0, 5, 0, 0));        
        itypePopField = initSWPopChoicesField(pm);
      }
      else
      {
        itypePopField = initPopField(pm);
      }
    }

    private ItemTypeBlock()
    {
      super();
      init();
      add(itypeLabel);
      add(itypePopField.asComponent());
      addPtypeMaxitemAddFields();
    }

    // Code, Ptype, Max
    public ItemTypeBlock(String code, String ptype, String max)
    {
      super();
      init();
      // Same zero stripping as setPtype, so "000" selects "0" and "010" selects "10".
      code = code.equals("000")?"0":StringUtils.stripStart(code, "0");
      initEditComponents(code,itypeLabel, itypePopField, ptype, max);
    }

    @Override
    public ItemBlock getBlock()
    {
      MessageKey itypeError = new MessageKey("Item Type must not be empty.");
      int itype = parseIntOrThrow(itypePopField.getSelectedCode(), itypeError);
      int ptype = parseIntOrThrow(ptypePopField.getSelectedCode(), ptypeError);
      int max = parseIntOrThrow(maxitem.getText(), maxitemError);
      // For example, item type 5 and patron type 2 give the key "005:002".
      String key = String.format("%03d:%03d", itype, ptype);
      return new ItemBlock(ItemBlock.Type.ITEM_TYPE, key, max);
    }

    @Override
    public Component getInitialFocusComponent()
    {
      return itypePopField.asComponent();
    }
  }

  /**
   * Form for blocks keyed by an item location code, which is text rather than a number, so it is
   * neither parsed nor stripped of zeros.
   */
  private static class ItemLocationBlock extends BlocksFormPanel
  {
    private JLabel itemlocLabel;
    private SierraPopField itemlocPopField;

    private void init()
    {
      itemlocLabel = computil.getJLabel(fixflds.getName(Constants.getLocationFld(RecordType.BIB)));
      FixcodesPopmodel pm = new FixcodesPopmodel();
      pm.setFixcodes(Constants.getLocationFld(RecordType.BIB));
      // The "none " entry is taken out of the choices when present, so it cannot be picked as a
      // location.
      PopModel.Entry none = pm.getEntry("none ");
      if(none != null)
        pm.remove(none);
      if(AppContext.isWebSkin())
      {  
        itemlocLabel.setBorder(new EmptyBorder(0, 5, 0, 0));        
        itemlocPopField = initSWPopChoicesField(pm);
      }
      else
      {
        itemlocPopField = initPopField(pm);
      }
    }

    private ItemLocationBlock()
    {
      super();
      init();
      add(itemlocLabel);
      add(itemlocPopField.asComponent());
      addPtypeMaxitemAddFields();
    }

    // Code, Ptype, Max
    public ItemLocationBlock(String code, String ptype, String max)
    {
      super();
      init();
      initEditComponents(code,itemlocLabel, itemlocPopField, ptype, max);    
    }
    

    @Override
    public ItemBlock getBlock()
    {
      MessageKey itemlocError = new MessageKey("Item Location cannot be empty.");
      // A location is checked only for null or empty, since it is not numeric.
      String itemloca = itemlocPopField.getSelectedCode();
      if(itemloca==null||itemloca.isEmpty())
        throw new InvalidFormException(itemlocError);
      int ptype = parseIntOrThrow(ptypePopField.getSelectedCode(), ptypeError);
      int max = parseIntOrThrow(maxitem.getText(), maxitemError);
      // The location is left-justified and padded to five characters, then followed by the
      // three-digit patron type: "ab" with patron type 3 gives "ab   003".
      String key = String.format("%-5s%03d", itemloca, ptype);
      return new ItemBlock(ItemBlock.Type.ITEM_LOC, key, max);
    }
    @Override
    public Component getInitialFocusComponent()
    {
      return itemlocPopField.asComponent();
    }
  }  
  
  /**
   * Cancel button shared by the add and edit dialogs. It returns focus to the current table when a
   * row is selected, otherwise to the tabs.
   */
  private JButton getGeneralCancelBtn()
  {
    JButton btn = computil.getJButton("&Cancel");
    btn.addActionListener((action) ->
    {
      if(state.table().getSelectedRow() < 0)
        AppContext.requestFocusForComponent(tabbedPane);
      else
        AppContext.requestFocusForComponent(state.table());
    });
    return btn;
  }
  
// </editor-fold>

  private class DeleteAction extends iiiaction
  {
    /**
     * Deletes the selected row's block after a yes or no confirmation.
     */
    private DeleteAction()
    {
      super("DeleteItemBlock", new MessageKey("&Delete"), new MessageKey("Delete"), "delete.png");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      try
      {
        // The block is rebuilt through the edit form so its key matches the stored one exactly.
        // The form's checks can throw here, and the error dialog below reports that.
        ItemBlock block = state.getPopupWithValues().getBlock();
        milmsgbox dlg = new milmsgbox(new MessageKey("Delete Item Block"), milmsgbox.YESORNO_DIALOG);
        dlg.addMessage(new MessageKey("Delete item block for %0?"), block.key());
        
        // Answer 0 is the first option, yes. Only then is the block deleted, the tab reloaded and
        // export re-checked, since the table may now be empty.
        if((Integer) dlg.showDialog(BlocksManagerPanel.this) == 0)
        {
          circManager.deleteItemBlock(block);
          state.load(circManager);
          state.btnExportSetState(exportAction);
        }
        AppContext.requestFocusForComponent(state.table());        
      }
      catch(InvalidFormException ife)
      {
        milmsgbox errdlg = new milmsgbox(milmsgbox.Titles.ERROR);
        errdlg.addMessage(ife.msg());
        errdlg.showDialog(BlocksManagerPanel.this);
      }
    }
  }

  /**
   * Opens the selected row's block in a form where only max items can change, then saves it with
   * upsertItemBlock.
   */
  private class EditAction extends iiiaction
  {
    private BlocksFormPanel bfp;
    private milmsgbox dlg;
    private EditAction()
    {        
      super("EditItemBlock", new MessageKey("&Edit"), new MessageKey("Edit"), "edit.png");
    }   

    @Override
    public void actionPerformed(ActionEvent e)
    {
      bfp = state.getPopupWithValues();
      dlg = new milmsgbox(new MessageKey("Edit Block"), milmsgbox.PLAIN_DIALOG);
      dlg.addObjElement(bfp);
      JButton btnOk = computil.getJButton("&Save");
      btnOk.addActionListener((action) -> btnOkActionPeformed(bfp));      
      dlg.addOptButton(btnOk);
      dlg.addOptButton(getGeneralCancelBtn());
      dlg.setDefaultButton(btnOk);
      // Focus starts on the max item field because the key and patron type fields are disabled in
      // edit mode.
      dlg.setInitFocusElement(bfp.maxitem);
      dlg.showDialog(BlocksManagerPanel.this);
    }   

    /**
     * If a field is invalid, the error is shown and the same dialog is shown again, so the user's
     * input stays in the form for correction.
     */
    private void btnOkActionPeformed(BlocksFormPanel bfp)
    {
      try
      {
        ItemBlock block = bfp.getBlock();
        circManager.upsertItemBlock(block);
        state.load(circManager);
        setLastSelection();
        AppContext.requestFocusForComponent(state.table());
      }
      catch (InvalidFormException e)
      {
        milmsgbox errdlg = new milmsgbox(milmsgbox.Titles.ERROR);
        errdlg.addMessage(e.msg());
        errdlg.showDialog(BlocksManagerPanel.this);
        dlg.showDialog(BlocksManagerPanel.this);
      }              
    }
  }

  /**
   * Opens an empty form for the current tab and inserts the block only if its key is new.
   */
  private class AddAction extends iiiaction
  {
    private BlocksFormPanel bfp;
    private milmsgbox dlg;
    private AddAction()
    {
      super("AddItemBlock", new MessageKey("&Add"), new MessageKey("Add"), "add_record.png");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      bfp = state.getPopup();
      dlg = new milmsgbox(new MessageKey("Add Block"), milmsgbox.PLAIN_DIALOG);
      dlg.addObjElement(bfp);
      JButton btnOk = computil.getJButton("&Save");
      btnOk.addActionListener((action) -> btnOkActionPerformed(bfp));
      dlg.setDefaultButton(btnOk);
      dlg.addOptButton(btnOk);
      dlg.addOptButton(getGeneralCancelBtn());
      dlg.setInitFocusElement(bfp.getInitialFocusComponent());
      dlg.showDialog(BlocksManagerPanel.this);
    }

    /**
     * Checks the fields first, then rejects a key that already exists for this block type, because
     * upsertItemBlock would otherwise overwrite that entry. Either error shows a message and
     * reopens the form with its input kept.
     */
    private void btnOkActionPerformed(BlocksFormPanel bfp)
    {
      try
      {
        ItemBlock block = bfp.getBlock();
        if(circManager.findItemBlock(block.type(), block.key()).isPresent())
          throw new InvalidFormException(new MessageKey("An item with that key already exists."));
        circManager.upsertItemBlock(block);
        state.load(circManager);
        state.btnExportSetState(exportAction);
        setLastSelection();
        // Keeps the row selected by setLastSelection from being cleared when focus returns to the
        // tabs.
        isItemAdded = true;
        AppContext.requestFocusForComponent(state.table());
      }
      catch (InvalidFormException e)
      {
        milmsgbox errdlg = new milmsgbox(milmsgbox.Titles.ERROR);
        errdlg.addMessage(e.msg());
        errdlg.showDialog(BlocksManagerPanel.this);
        dlg.showDialog(BlocksManagerPanel.this);
      }
    }
  }

  /**
   * Import replaces the stored blocks, so the user has to confirm first. Answer 0, yes, starts the
   * upload for the current tab's block type.
   */
  private class ImportAction extends iiiaction
  {
    private ImportAction()
    {
      super("ImportItemBlocks", new MessageKey("&Import"), new MessageKey("Import"), "upload.png");
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
      Window w = SwingUtilities.getWindowAncestor(BlocksManagerPanel.this);
      milmsgbox confdlg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
      confdlg.addMessage(new MessageKey("This will clear earlier blocks."));
      confdlg.addMessage(new MessageKey("Do you want to proceed?"));
      if((Integer) confdlg.showDialog(BlocksManagerPanel.this) == 0)
        btnImportActionPerformed(w);
      AppContext.requestFocusForComponent(tabbedPane);
    }    
  }

  /**
   * Saves the current tab's printable table data to a file the user picks.
   */
  private class ExportAction extends iiiaction
  {
    private ExportAction()
    {
      super("ExportItemBlocks", new MessageKey("E&xport"), new MessageKey("Export"), "download.png");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Window w = SwingUtilities.getWindowAncestor(BlocksManagerPanel.this);
      int returnVal = fc.showSaveDialog(BlocksManagerPanel.this);
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        File file = fc.getSelectedFile();
        String data = state.getTableData();
        // With no data nothing is written and no error is shown.
        if(!data.isEmpty())
        {
          // A name without a .txt, .text or .csv suffix gets ".txt" added: "blocks" becomes
          // "blocks.txt", while "blocks.csv" stays as it is.
          if(!(file.getName().endsWith(".txt")
            || file.getName().endsWith(".text")
            || file.getName().endsWith(".csv")))
          {
            file = new File(file.toString()+".txt");
          }
          ExportFileTask task = new ExportFileTask(file,data);
          ProgressDialog dlg = null;
          // The progress dialog needs a Frame or JDialog owner. With neither, the task runs
          // directly on the calling thread.
          if(w instanceof Frame)
            dlg =  new ProgressDialog((Frame)w, "Blocks Table Export", true);
          else if(w instanceof JDialog)
            dlg =  new ProgressDialog((Dialog)w, "Blocks Table Export", true);
          if(null != dlg)
          {
            dlg.setTask(task);
            dlg.setIndeterminate(true);
            dlg.pack();
            dlg.getValue();
          }
          else
          {
            task.doTask();
          }
          // A failed write is reported only through the exception the task stored.
          if(task.getException()!=null)
          {
            milmsgbox errdlg = new milmsgbox(milmsgbox.Titles.ERROR);
            errdlg.addMessage(new MessageKey("Cannot write file."));
            errdlg.addMessage(new MessageKey("Please choose another file."));
            errdlg.showDialog(BlocksManagerPanel.this);          
          }
        }
      }
      AppContext.requestFocusForComponent(tabbedPane);
    }
  }  
  
  /**
   * Selects the last row and scrolls to it. With an empty table the index is -1 and nothing is
   * selected.
   */
  private void setLastSelection()
  {
    BasicTable table = state.table();
    int idx = table.getRowCount()-1;
    if(idx>=0)
    {
      table.setRowSelectionInterval(idx, idx);    
      table.scrollRectToVisible(table.getCellRect(idx, 0, true));
    }
  }
  
  /**
   * Unchecked exception used for form errors. It carries only a message key, which the callers
   * show in an error dialog.
   */
  private static class InvalidFormException extends RuntimeException
  {
    private MessageKey msg;
    public InvalidFormException(MessageKey msg)
    {
      this.msg = msg;
    }
    public MessageKey msg()
    {
      return msg;
    }
  }
}
