/*
 * Presents a dialog for creating one or several item records and checks the input before
 * returning. showDialog builds a newitemform over a newitemdata model and loads the model into the
 * controls. On OK, updateModel copies the controls back, and the copy count, volume range, barcode
 * and attach limit are then checked, reopening the options dialog whenever a check fails. In
 * multiple-item mode, LocationPanel edits a LocationModel of location and copy-count rows through
 * a LocationTable; each table change recomputes the per-volume total, updates the label and fires
 * the form's change listener. The panel is also handed to the model as a newitemdata.Location,
 * which maps an item's index within a volume to a location code.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.table.IntegerCellEditor;
import com.taltalix.table.PopModelCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.TableUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Form panel whose controls mirror a newitemdata model; the item listener keeps enabled states
 * consistent whenever a radio button or checkbox changes.
 */
public class newitemform extends iiipanel implements ItemListener
   {
   private JRadioButton m_btnSingleItem;
   private JRadioButton m_btnMultiItems;
   private LocationPanel m_locationPanel;
   private JLabel m_lblTotalItems;
   private iiinumberfield m_fldFirstCopyNum;
   private JCheckBox m_btnIncCopyNum;
   private JCheckBox m_btnIncAcrossLocs;
   private iiitextfield m_fldBarcode;
   private iiitextfield m_fldCaption;
   private iiinumberfield m_fldFirstVolume;
   private iiinumberfield m_fldLastVolume;
   /**
    * Created lazily by fireStateChanged and reused for every notification.
    */
   private transient ChangeEvent m_changeEvent;
   /**
    * Only one listener is held at a time; adding another replaces it.
    */
   private transient ChangeListener m_changeListener;
   /**
    * Set once pack has run, so the components are never added to the panel twice.
    */
   private boolean m_bPacked;
   /**
    * Static, so the static nested LocationTable's tab action can move focus to it; it is assigned
    * when LocationPanel builds its buttons.
    */
   private static JButton im_btnAdd;

   public newitemform(newitemdata model)
      {
      // Controls are only created and wired here; they are laid out later by pack, so callers must
      // call pack (or startPanel) before showing the form.
      super(new stacklayout(3));
      initializeComponents();
      installListeners();
      // Runs after installListeners, so selecting the radio buttons and checkboxes from the model
      // fires itemStateChanged, which applies the enabled states.
      setModel(model);
      }

   private void initializeComponents()
      {
      m_btnSingleItem = computil.getJRadioButton("&Single Item");
      m_btnMultiItems = computil.getJRadioButton("&Multiple Items");
      ButtonGroup group = new ButtonGroup();
      group.add(m_btnSingleItem);
      group.add(m_btnMultiItems);
      m_lblTotalItems = new JLabel("", JLabel.RIGHT);
      // Must follow the creation of m_lblTotalItems and the radio buttons, because the
      // LocationPanel constructor calls pack, which reads both through totalItemsUpdated.
      m_locationPanel = new LocationPanel();
      m_locationPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
      m_fldFirstCopyNum = new iiinumberfield();
      m_fldFirstCopyNum.setColumns(5);
      m_btnIncCopyNum = computil.getJCheckbox("&Increment Copy Number");
      m_btnIncAcrossLocs = computil.getJCheckbox("Incremen&t Across Locations");
      m_fldBarcode = new iiitextfield();
      m_fldCaption = new iiitextfield();
      m_fldFirstVolume = new iiinumberfield();
      m_fldLastVolume = new iiinumberfield();
      }

   private void installListeners()
      {
      m_btnSingleItem.addItemListener(this);
      m_btnMultiItems.addItemListener(this);
      m_btnIncCopyNum.addItemListener(this);
      m_btnIncAcrossLocs.addItemListener(this);
      }

   /**
    * Copies model values into the controls. A volume of zero or less shows as an empty field, and
    * updateModel parses an empty field back to 0, so an unset volume survives a round trip.
    */
   private void setModel(newitemdata model)
      {
      m_btnMultiItems.setSelected(model.getMultiItems());
      m_btnSingleItem.setSelected(!model.getMultiItems());
      m_fldFirstCopyNum.setText(String.valueOf(model.getFirstCopyNumber()));
      m_btnIncCopyNum.setSelected(model.isIncrementCopyNumber());
      m_btnIncAcrossLocs.setSelected(model.isIncrementAcrossLocations());
      m_fldBarcode.setText(model.getFirstBarcode());
      m_fldCaption.setText(model.getCaption());
      int vol = model.getFirstVolume();
      m_fldFirstVolume.setText((vol > 0) ? String.valueOf(vol) : "");
      vol = model.getLastVolume();
      m_fldLastVolume.setText((vol > 0) ? String.valueOf(vol) : "");
      }

   /**
    * Copies the controls into the model. Number fields that are empty or unparsable become 0 via
    * parseInt.
    */
   private void updateModel(newitemdata model)
      {
      model.setMultiItems(m_btnMultiItems.isSelected());
      model.setCopiesPerVolume(m_locationPanel.getTotalItemsPerVolume());
      // The panel itself is passed, since it implements newitemdata.Location through getLocation.
      model.setLocation(m_locationPanel);
      model.setFirstCopyNumber(parseInt(m_fldFirstCopyNum.getText(), 0));
      model.setIncrementCopyNumber(m_btnIncCopyNum.isSelected());
      model.setIncrementAcrossLocations(m_btnIncAcrossLocs.isSelected());
      model.setFirstBarcode(m_fldBarcode.getText());
      model.setCaption(m_fldCaption.getText());
      model.setFirstVolume(parseInt(m_fldFirstVolume.getText(), 0));
      model.setLastVolume(parseInt(m_fldLastVolume.getText(), 0));
      }

   /**
    * Single-item mode always counts one copy; otherwise the result is the sum of the copy column,
    * which can be 0 if no row has a count.
    */
   private int getTotalItemsPerVolume()
      {
      if (!m_btnMultiItems.isSelected())
         return 1;
      return m_locationPanel.getTotalItemsPerVolume();
      }

   /**
    * The label is updated in both modes, but listeners are notified only in multiple-item mode,
    * where the total affects what will be created.
    */
   private void totalItemsUpdated(int nTotalItems)
      {
      m_lblTotalItems.setText(milstring.getInstance().format("Total copies: %0", String.valueOf(nTotalItems)));
      if (m_btnMultiItems.isSelected())
         fireStateChanged();
      }

   /**
    * Lays out the two radio buttons, then a titled grid with labels in column 0 and fields in
    * column 1. The two checkboxes and the location table span both columns. y is incremented after
    * each row, so each control pair takes the next grid row.
    */
   public void pack()
      {
      if (m_bPacked)
         return;
      m_bPacked = true;
      add(m_btnSingleItem);
      add(m_btnMultiItems);
      JPanel p = new JPanel(new GridBagLayout());
      p.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createTitledBorder(milstring.getInstance().getString("Multiple Items Options")),
         BorderFactory.createEmptyBorder(2, 5, 2, 5)));
      int x, y;
      x = y = 0;
      JLabel label = computil.getJLabelFor("&Beginning Barcode", m_fldBarcode);
      p.add(label, new iiigbc(x++, y, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE));
      p.add(m_fldBarcode, new iiigbc(x, y++, 1, 1, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL));

      x = 0;
      label = computil.getJLabelFor("&Volume Caption", m_fldCaption);
      p.add(label, new iiigbc(x++, y, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE));
      p.add(m_fldCaption, new iiigbc(x, y++, 1, 1, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL));

      x = 0;
      label = computil.getJLabelFor("&First Volume", m_fldFirstVolume);
      p.add(label, new iiigbc(x++, y, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE));
      p.add(m_fldFirstVolume, new iiigbc(x, y++, 1, 1, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL));

      x = 0;
      label = computil.getJLabelFor("&Last Volume", m_fldLastVolume);
      p.add(label, new iiigbc(x++, y, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE));
      p.add(m_fldLastVolume, new iiigbc(x, y++, 1, 1, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL));

      x = 0;
      label = computil.getJLabelFor("Beginning Copy &Number", m_fldFirstCopyNum);
      p.add(label, new iiigbc(x++, y, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE));
      p.add(m_fldFirstCopyNum, new iiigbc(x, y++, 1, 1, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL));

      x = 0;
      p.add(m_btnIncCopyNum, new iiigbc(x, y++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
      p.add(m_btnIncAcrossLocs, new iiigbc(x, y++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
      x = 0;
      p.add(m_locationPanel, new iiigbc(x, y++, 2, 1, GridBagConstraints.WEST,
         GridBagConstraints.HORIZONTAL));
      add(p);
      }

   /**
    * Every option besides the two radio buttons is enabled only when the form is enabled and
    * Single Item is not selected. The across-locations checkbox also needs Increment Copy Number
    * checked, so clearing that checkbox disables it.
    */
   public void setEnabled(boolean b)
      {
      m_btnSingleItem.setEnabled(b);
      m_btnMultiItems.setEnabled(b);
      boolean multi = b && !m_btnSingleItem.isSelected();
      m_locationPanel.setEnabled(multi);
      m_fldFirstCopyNum.setEnabled(multi);
      m_btnIncCopyNum.setEnabled(multi);
      m_btnIncAcrossLocs.setEnabled(multi && m_btnIncCopyNum.isSelected());
      m_fldBarcode.setEnabled(multi);
      m_fldCaption.setEnabled(multi);
      m_fldFirstVolume.setEnabled(multi);
      m_fldLastVolume.setEnabled(multi);
      super.setEnabled(b);
      }

   /**
    * Commits any pending cell edit in the location table so updateModel reads the typed value.
    */
   public void stopEditing()
      {
      m_locationPanel.stopEditing();
      }

   public void addChangeListener(ChangeListener l)
      {
      m_changeListener = l;
      }

   public void removeChangeListener(ChangeListener l)
      {
      if (m_changeListener == l)
         m_changeListener = null;
      }

   /**
    * Does nothing when no listener is registered.
    */
   protected void fireStateChanged()
      {
      if (m_changeListener != null)
         {
         if (m_changeEvent == null)
            m_changeEvent = new ChangeEvent(this);
         m_changeListener.stateChanged(m_changeEvent);
         }
      }

   /**
    * Each item event re-applies the enabled state from the current selections, so the dependent
    * controls follow a mode switch or a checkbox toggle right away.
    */
   public void itemStateChanged(ItemEvent e)
      {
      setEnabled(isEnabled());
      Object src = e.getSource();
      if (src == m_btnSingleItem)
         {
         // Focus moves to the other mode button when Single Item changes, and to the barcode field
         // when Multiple Items changes.
         m_btnMultiItems.requestFocus();
         fireStateChanged();
         }
      else if (src == m_btnMultiItems)
         {
         m_fldBarcode.requestFocus();
         fireStateChanged();
         }
      }

   /**
    * Returns true when the user confirms, and false on Cancel. The same form and model are reused
    * on every pass of the loop, so the values the user entered stay in place after a validation
    * message. nItemLinks is the number of item records already attached, and it reduces how many
    * new ones are allowed.
    */
   public static boolean showDialog(Component parent, int nItemLinks)
      {
      milstring ms = milstring.getInstance();
      newitemdata model = newitemdata.getInstance();
      // Only the barcode is cleared; other model values carry into the form as they are.
      model.setFirstBarcode("");
      newitemform form = new newitemform(model);
      form.startPanel();
      milmsgbox dlg;

      for (;;)
         {
         AppContext.reloadPage();
         dlg = new milmsgbox("New Item Options", milmsgbox.PLAIN_DIALOG);
         dlg.addObjElement(form);
         JButton okBtn = dlg.addOptButton("&OK");
         dlg.setDefaultButton(okBtn);
         dlg.addOptButton("&Cancel");
         // A result of 0 is taken as OK, the first option button added; any other result cancels
         // the whole dialog.
         if (((Integer) dlg.showDialog(parent)).intValue() != 0)
            {
            System.out.println("cancel pressed");
            return false;
            }
         // The pending table edit must be committed before updateModel, or the last typed copy
         // count would be lost.
         form.stopEditing();
         System.out.println("OK pressed");
         form.updateModel(model);
         // Single-item mode skips all the checks below.
         if (!model.getMultiItems())
            return true;
         if (form.getTotalItemsPerVolume() <= 0)
            {
            dlg = new milmsgbox(ms.getString("Invalid Copies"));
            dlg.addMessage(ms.getString("You must enter one or more copies."));
            dlg.showDialog(parent);
            continue;
            }
         // Empty volume fields both parse to 0 and pass. For example, first 5 and last 3 fails,
         // while first 3 and last 3 passes.
         if (model.getLastVolume() < model.getFirstVolume())
            {
            dlg = new milmsgbox("Invalid Volume Fields");
            dlg.addMessage(ms.getString("Last Volume entry must be greater than"));
            dlg.addMessage(ms.getString("or equal to the First Volume entry."));
            dlg.showDialog(parent);
            continue;
            }
         // A false result from incrementBarcodes is reported as an invalid starting barcode and
         // the options dialog is shown again.
         if (!model.incrementBarcodes())
            {
            dlg = new milmsgbox("Invalid Barcode");
            dlg.addMessage(ms.format("The barcode %0 is invalid.", model.getFirstBarcode()));
            dlg.showDialog(parent);
            continue;
            }
         int nMaxLinks = LinkUtils.getMaxLinks(null, RecordType.BIB, RecordType.ITEM);
         // The remaining room is the maximum minus the existing links. For example, a maximum of
         // 100 with 95 attached allows 5, so a request for 8 is rejected and the message offers 5.
         if (model.getTotalItems() > nMaxLinks - nItemLinks)
            {
            dlg = new milmsgbox("");
            String sMessage = ms.format("You have specified %0 records for creation. ", String.valueOf(model.getTotalItems()));
            sMessage += ms.format("This exceeds the maximum of %0 item records", String.valueOf(nMaxLinks));
            sMessage += " that may be attached to a bib record. ";
            sMessage += ms.format("You may attach only %0 item records.", String.valueOf(nMaxLinks - nItemLinks));
            dlg.addMessage(sMessage);
            dlg.showDialog(parent);
            continue;
            }
         // Summary of the items to be created, shown in a scroll pane whose height is capped at
         // 165 pixels and, when capped, widened by 20 pixels.
         NewItemTable table = new NewItemTable(model);
         JScrollPane sp = new JScrollPane(table);
         if (sp.getPreferredSize().getHeight() > 165)
            sp.setPreferredSize(new Dimension((int) sp.getPreferredSize().getWidth() + 20, 165));
         dlg = new milmsgbox("New Items", milmsgbox.YESORNO_DIALOG);
         dlg.addMessage(milstring.getInstance().format("%0 item records will be added. Continue with item creation?",
            String.valueOf(model.getTotalItems())), 0);
         dlg.addObjElement(sp);
         // Only a result of 0 (Yes) finishes; any other answer returns to the options dialog with
         // the same values.
         if (((Integer) dlg.showDialog(parent)).intValue() == 0)
            return true;
         }
      }

   /**
    * Returns dflt for null or unparsable text. Integer.parseInt does not trim, so "" and " 5" both
    * yield dflt, while "-3" yields -3.
    */
   public static int parseInt(String s, int dflt)
      {
      int n = dflt;
      if (s != null)
         {
         try
            {
            n = Integer.parseInt(s);
            }
         catch (NumberFormatException exc)
            {
            n = dflt;
            }
         }
      return n;
      }

   /**
    * Table of location rows plus Add, Remove and Clear buttons and the total label. It turns table
    * events into total updates and button states, and answers location lookups for the model.
    */
   private class LocationPanel extends JPanel implements ActionListener,
      ListSelectionListener, newitemdata.Location, TableModelListener
      {
      private JButton im_btnRemove, im_btnClear;
      private LocationTable im_locationTable;
      private LocationModel im_locationModel = new LocationModel();
      private Color im_tableBackground;

      private LocationPanel()
         {
         super(new BorderLayout());
         initializeComponents();
         installListeners();
         // pack reads the outer form's label and radio buttons, so those must already exist when
         // this panel is built.
         pack();
         }

      private void initializeComponents()
         {
         im_locationTable = new LocationTable(im_locationModel);
         im_tableBackground = im_locationTable.getBackground();
         im_btnAdd = computil.getJButton("&Add row");
         // All three buttons start disabled; valueChanged and tableChanged enable them as the
         // selection and row count allow.
         im_btnAdd.setEnabled(false);
         im_btnRemove = computil.getJButton("&Remove row");
         im_btnRemove.setEnabled(false);
         im_btnClear = computil.getJButton("Cl&ear all");
         im_btnClear.setEnabled(false);
         }

      private void installListeners()
         {
         im_btnAdd.addActionListener(this);
         im_btnRemove.addActionListener(this);
         im_btnClear.addActionListener(this);
         im_locationTable.getSelectionModel().addListSelectionListener(this);
         im_locationModel.addTableModelListener(this);
         }

      private void pack()
         {
         JScrollPane sp = new JScrollPane(im_locationTable);
         Dimension d = sp.getPreferredSize();
         // The viewport is sized to show five rows.
         d.height = im_locationTable.getRowHeight() * 5;
         sp.setPreferredSize(d);
         add(sp, BorderLayout.CENTER);
         JPanel btnPanel = new JPanel();
         btnPanel.add(im_btnAdd);
         btnPanel.add(im_btnRemove);
         btnPanel.add(im_btnClear);
         JPanel p = new JPanel(new BorderLayout());
         // Sets the label text before the label is placed; with no change listener registered yet,
         // nothing is notified.
         totalItemsUpdated(getTotalItemsPerVolume());
         p.add(m_lblTotalItems, BorderLayout.NORTH);
         p.add(btnPanel, BorderLayout.SOUTH);
         add(p, BorderLayout.SOUTH);
         }

      /**
       * Only the table changes state. Its background switches to the panel's color so a disabled
       * table looks inactive; the buttons keep their own state.
       */
      public void setEnabled(boolean b)
         {
         im_locationTable.setEnabled(b);
         im_locationTable.setBackground(b ? im_tableBackground : getBackground());
         }

      /**
       * Starting an edit on cell (0,0) first stops any edit in progress, which commits its value
       * to the model.
       */
      public void stopEditing()
         {
         im_locationTable.editCellAt(0, 0, null);
         }

      private int getTotalItemsPerVolume()
         {
         return im_locationModel.getTotalItemsPerVolume();
         }

      public void actionPerformed(ActionEvent e)
         {
         Object src = e.getSource();
         if (src == im_btnAdd)
            im_locationTable.addRow();
         else
            {
            if (src == im_btnRemove)
               {
               // JTable returns the selected rows in ascending order, which removeEntries relies
               // on when it deletes from the end.
               int[] rows = im_locationTable.getSelectedRows();
               if (rows != null)
                  im_locationModel.removeEntries(rows);
               im_locationTable.requestFocus();
               }
            else if (src == im_btnClear)
               {

               im_locationModel.clear();
               im_locationTable.requestFocus();
               }
            }
         }

      /**
       * Maps the index of an item within one volume to a location by walking the running sum of
       * copy counts. With counts 2 and 3, indexes 0 and 1 give the first row's code, 2 to 4 give
       * the second row's code, and 5 or above gives "".
       */
      public String getLocation(int i)
         {
         int nItems = 0;
         int row, cnt;
         cnt = im_locationModel.getRowCount();
         for (row = 0; row < cnt; row++)
            {
            nItems += im_locationModel.getItemsPerVolumeAt(row);
            if (i < nItems)
               return im_locationModel.getLocationAt(row);
            }
         return "";
         }

      /**
       * Every model change, including edits, inserts, deletes and clear, refreshes the total.
       * Clear is allowed only when there is more than one row.
       */
      public void tableChanged(TableModelEvent e)
         {
         totalItemsUpdated(getTotalItemsPerVolume());
         LocationModel model = (LocationModel) e.getSource();
         im_btnClear.setEnabled(model.getRowCount() > 1);
         }

      /**
       * Remove stays disabled when the first selected row is row 0, so the first row cannot be
       * removed with the button; Clear resets the table to a single empty row instead.
       */
      public void valueChanged(ListSelectionEvent e)
         {
         if (e.getValueIsAdjusting())
            return;
         int[] rows = im_locationTable.getSelectedRows();

         im_btnRemove.setEnabled(rows != null && rows.length > 0 && rows[0] != 0);
         im_btnAdd.setEnabled(rows != null && rows.length > 0);
         }
      }

   /**
    * Location editor table. Moving past the last cell adds a row, and Tab and Shift-Tab are
    * rewired so focus can leave the table at its ends.
    */
   private static class LocationTable extends JTable
      {
      /**
       * When false, editingStopped leaves the selection where it is and adds no row; it is cleared
       * temporarily around edits started or stopped by code.
       */
      private boolean im_bCanAutoAdd = true;
      private SierraPopComboBox comboBox; // combo box used to display the location choices
      private boolean im_lastKeyWasTab = false;
      /**
       * Holds the location editor while createDefaultEditors runs, then the integer editor, which
       * is the value the combo box's action listener reads.
       */
      DefaultCellEditor editor;

      public LocationTable(TableModel model)
         {
         super(model);
         }

      /**
       * Inserts after the selected row, or after the last row when nothing is selected.
       */
      private void addRow()
         {
         int row = getSelectedRow();
         addRow((row > -1) ? row : getRowCount() - 1);
         }

      private void addRow(int row)
         {
         // A new row is not added if the current edit cannot be committed, for example when its
         // value is rejected.
         if (isEditing())
            {
            if (!getCellEditor().stopCellEditing())
               return;
            }
         // The new row starts with no location and one copy; the table then selects it and opens
         // its location cell for editing.
         int newRow = ((LocationModel) getModel()).addEntry(row, 1);
         if ((newRow > -1) && (newRow < getRowCount()))
            {
            changeSelection(newRow, 0, false, false);
            editCellAt(newRow, 0, null);
            }
         }

      public void setUI(TableUI ui)
         {
         // setUI is called during JTable construction, so the tab actions are replaced from the
         // start. Skipping the call when the UI is unchanged keeps a TabAction from being wrapped
         // inside another one.
         boolean changed = ui != getUI();
         super.setUI(ui);
         if (changed)
            replaceTabActions();
         }

      protected void createDefaultRenderers()
         {
         super.createDefaultRenderers();
         PopModelCellRenderer renderer = new PopModelCellRenderer();
         loginOptions opt = optionscache.getInstance();
         // Each flag is set when its substring appears in the mode, so "code_desc" shows both
         // parts and "desc" shows only the description.
         String sMode = opt.getValue(OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
         renderer.setShowCode(sMode.indexOf("code") > -1);
         renderer.setShowDesc(sMode.indexOf("desc") > -1);
         setDefaultRenderer(PopModel.Entry.class, renderer);
         }

      protected void createDefaultEditors()
         {
         super.createDefaultEditors();
         PopModel locs = fixcodes.getInstance().getModel("79");

         if (!AppContext.isWebSkin())
            {
            comboBox = new PopComboBox()
               {
               public boolean isManagingFocus()
                  {
                  return false;
                  }
               };
            }
         else
            {
            comboBox = new SWPopComboBox()
            {
            public boolean isManagingFocus()
               {
               return false;
               }
            };
            }

         comboBox.setPopModel(locs);
         // One click starts editing, so a single click on a location cell opens the combo box.
         editor = new DefaultCellEditor(comboBox.getComponent());
         comboBox.getComponent().putClientProperty("JComboBox.lightweightKeyboardNavigation", "");
         editor.setClickCountToStart(1);
         setDefaultEditor(PopModel.Entry.class, editor);

         // Columns of class Integer, the copy counts, get this editor, reassigning the field away
         // from the location editor.
         editor = new IntegerCellEditor(0, 10000);
         editor.setClickCountToStart(1);
         setDefaultEditor(Integer.class, editor);

         // once a location is chosen, move editing and focus to the copies column
         comboBox.getComponent().addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent ae)
               {
               // At event time editor holds the Integer editor, and the cast requires its
               // component to be a JTextField; editing then moves to the copy column of the same
               // row.
               JTextField fld = (JTextField) editor.getComponent();
               editCellAt(getEditingRow(), 1);
               fld.requestFocus();
               }

            });
         }

      // keeps the keyboard focus on the active cell editor
      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
                                          boolean pressed)
         {
         // Both branches refocus the editor component. The second covers bindings that were not
         // handled while the location column is being edited.
         boolean ret = super.processKeyBinding(ks, e, condition, pressed);
         if (ret && getEditorComponent() != null)
            {
            getEditorComponent().requestFocus();
            }
         else if (getEditorComponent() != null && getEditingColumn() == 0)
            {
            getEditorComponent().requestFocus();
            }
         return ret;
         }

      public boolean editCellAt(int row, int column, EventObject e)
         {
         // super.editCellAt stops any current edit, which calls editingStopped. Auto-add is
         // switched off for that call so stopping the old edit does not move the selection or add
         // a row; the previous flag is restored afterwards.
         boolean canAutoAdd = im_bCanAutoAdd;
         im_bCanAutoAdd = false;
         boolean canEdit = super.editCellAt(row, column, e);
         im_bCanAutoAdd = canAutoAdd;
         // only column 0 has a component that can request focus; give it focus if a location is still empty
         if (column == 0)
            {
            // Falls back to row 0 when no row is empty. The combo box gets focus only if some row
            // still lacks a location.
            int empty_row = findEmptyRow();
            if (empty_row < 0)
               empty_row = 0;
            if (emptyLocationCell(empty_row) == true)
               comboBox.getComponent().requestFocus();
            }
         return canEdit;
         }

      /**
       * After a user commit, the anchor moves to the next cell, wrapping from the last column to
       * column 0 of the next row. On the last cell of the last row, a new row is added instead,
       * but only when every row has a location and im_lastKeyWasTab is false.
       */
      public void editingStopped(ChangeEvent e)
         {
         super.editingStopped(e);
         if (im_bCanAutoAdd && !isEditing())
            {
            int row = getSelectionModel().getAnchorSelectionIndex();
            int col = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            if (col == getColumnCount() - 1)
               {
               col = 0;
               if (row == getRowCount() - 1)
                  {
                  if ((findEmptyRow() < 0) && !im_lastKeyWasTab)
                     {
                     addRow(row);
                     return;
                     }
                  }
               else
                  row++;
               }
            else
               col++;
            changeSelection(row, col, false, false);
            }
         }

      /**
       * A cell counts as empty when it holds no PopModel.Entry, for example null in a new row, or
       * an entry whose code is blank after trimming.
       */
      private boolean emptyLocationCell(int row)
         {
         Object ob;
         ob = getValueAt(row, 0);
         if (ob instanceof PopModel.Entry)
            {
            PopModel.Entry entry;
            entry = (PopModel.Entry) ob;
            if (entry.getCode().trim().length() == 0)
               {
               return true;
               }
            return false;
            }
         return true;
         }

      /**
       * Returns the first row with an empty location, or -1 when every row has one.
       */
      private int findEmptyRow()
         {
         int num_rows, i;
         num_rows = getRowCount();
         for (i = 0; i < num_rows; i++)
            {
            if (emptyLocationCell(i))
               return i;
            }
         return -1;
         }

      /**
       * Tab bindings for a JTable live in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map. Only the
       * action map entries are replaced, so the key strokes stay bound to the same action names.
       */
      private void replaceTabActions()
         {
         InputMap map = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
         ActionMap am = getActionMap();
         if ((map == null) || (am == null))
            return;
         replaceAction(map, am, true);
         replaceAction(map, am, false);
         }

      private void replaceAction(InputMap map, ActionMap am, boolean forward)
         {
         Object binding = forward ? map.get(KeyStroke.getKeyStroke("TAB")) :
            map.get(KeyStroke.getKeyStroke("shift TAB"));
         if (binding == null)
            return;
         Action action = am.get(binding);
         if (action == null)
            return;
         // The original action is kept inside TabAction and still runs for ordinary moves between
         // cells.
         am.put(binding, new TabAction(action, forward));
         }

      private class TabAction extends AbstractAction
         {
         private Action im_action;
         private boolean im_bForward;

         private TabAction(Action action, boolean forward)
            {
            im_action = action;
            im_bForward = forward;
            }

         private boolean isFirstCell(int row, int col)
            {
            return (row == 0) && (col == 0);
            }

         private boolean isLastCell(int row, int col)
            {
            return (row == LocationTable.this.getRowCount() - 1) &&
               (col == LocationTable.this.getColumnCount() - 1);
            }

         /**
          * Forward Tab on the last cell first commits the edit with auto-add off, so no row is
          * added. If the table is still editing, or no cell is anchored, focus goes to the Add
          * button and the editor is stopped before the original action runs. Otherwise, Tab from
          * the last cell or Shift-Tab from the first moves focus out of the table instead of
          * wrapping.
          */
         public void actionPerformed(ActionEvent e)
            {
            int row = LocationTable.this.getSelectionModel().getAnchorSelectionIndex();
            int col = LocationTable.this.getColumnModel().getSelectionModel()
               .getAnchorSelectionIndex();
            if (im_bForward && isLastCell(row, col))
               {
               CellEditor editor = LocationTable.this.getCellEditor();
               if (editor != null)
                  {
                  boolean b = LocationTable.this.im_bCanAutoAdd;
                  LocationTable.this.im_bCanAutoAdd = false;
                  editor.stopCellEditing();
                  LocationTable.this.im_bCanAutoAdd = b;
                  }
               }
            if ((row == -1) || (col == -1) || LocationTable.this.isEditing())
               {
               // move focus to the Add row button if editing
               if (LocationTable.this.isEditing())
                  {
                  im_btnAdd.requestFocus();
                  boolean b = LocationTable.this.im_bCanAutoAdd;
                  LocationTable.this.im_bCanAutoAdd = false;
                  // The active cell editor is stopped, whichever column is being edited.
                  LocationTable.this.getCellEditor().stopCellEditing();
                  LocationTable.this.im_bCanAutoAdd = b;
                  }
               }
            else
               {
               if ((im_bForward && isLastCell(row, col)) ||
                  (!im_bForward && isFirstCell(row, col)))
                  {
                  FocusManager focusMgr = FocusManager.getCurrentManager();
                  if (focusMgr != null)
                     {
                     if (im_bForward)
                        focusMgr.focusNextComponent(LocationTable.this);
                     else
                        focusMgr.focusPreviousComponent(LocationTable.this);
                     // Returning here skips the wrapped action, which would otherwise move the
                     // selection back to the other end of the table.
                     return;
                     }
                  }
               }
            im_action.actionPerformed(e);
            }
         }
      }

   /**
    * Rows of location and copy count. There is always at least one row: the constructor and clear
    * each leave one row with no location and 0 copies.
    */
   private static class LocationModel extends AbstractTableModel
      {
      private PopModel im_locations;
      private List im_entries = new ArrayList();

      private LocationModel()
         {
         im_locations = fixcodes.getInstance().getModel("79");
         addEntry(-1, 0);
         }

      private Entry getEntry(int row)
         {
         // Out-of-range rows yield null, which the getters below turn into "" or 0.
         return ((row >= 0) && (row < im_entries.size())) ? (Entry) im_entries.get(row) : null;
         }

      private String getLocationAt(int row)
         {
         Entry e = getEntry(row);
         if (e == null)
            return "";
         else return (e.getLocation() != null) ? e.getLocation() : "";
         }

      private void setLocationAt(int row, PopModel.Entry location)
         {
         Entry e = getEntry(row);
         // An event is fired only when the code actually changes, so committing the same location
         // causes no total update.
         if ((e != null) && !e.equalsLocation(location))
            {
            e.setLocation(location);
            fireTableRowsUpdated(row, row);
            }
         }

      private int getItemsPerVolumeAt(int row)
         {
         Entry e = getEntry(row);
         return (e != null) ? e.im_nItems : 0;
         }

      private void setItemsPerVolumeAt(int row, int nItems)
         {
         Entry e = getEntry(row);
         if ((e != null) && (e.im_nItems != nItems))
            {
            e.im_nItems = nItems;
            fireTableRowsUpdated(row, row);
            }
         }

      private int addEntry(int row, int nItems)
         {
         // Clamps the insert position to the range 0 to size. For example, row -1 on an empty list
         // inserts at 0, and row 4 with 3 entries appends at 3.
         int newRow = Math.max(0, Math.min(row + 1, im_entries.size()));
         im_entries.add(newRow, new Entry(nItems));
         fireTableRowsInserted(newRow, newRow);
         return newRow;
         }

      private void removeEntries(int[] rows)
         {
         if (rows.length > 0)
            {
            // Removing from the highest index down keeps the lower indexes valid. The event
            // reports the span from the first to the last removed row.
            for (int i = rows.length - 1; i >= 0; i--)
               im_entries.remove(rows[i]);
            fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
            }
         }

      private void clear()
         {
         im_entries.clear();
         im_entries.add(new Entry(0));
         fireTableDataChanged();
         }

      private int getTotalItemsPerVolume()
         {
         int nTotalItems = 0;
         int row, cnt = getRowCount();
         for (row = 0; row < cnt; row++)
            nTotalItems += getItemsPerVolumeAt(row);
         return nTotalItems;
         }

      public int getRowCount()
         {
         return im_entries.size();
         }

      public int getColumnCount()
         {
         return 2;
         }

      public String getColumnName(int col)
         {
         milstring ms = milstring.getInstance();
         switch (col)
            {
            case 0: return ms.getString("Location");
            case 1: return ms.getString("# of Copies");
            default: return "";
            }
         }

      public Object getValueAt(int row, int col)
         {
         switch (col)
            {
            case 0:
               {
               Entry e = getEntry(row);
               return (e != null) ? e.im_location : null;
               }
            // Copy counts are boxed so the Integer column class selects the integer editor and
            // renderer.
            case 1: return new Integer(getItemsPerVolumeAt(row));
            default: return null;
            }
         }

      public void setValueAt(Object value, int row, int col)
         {
         if (value == null)
            return;
         switch (col)
            {
            case 0:
               // Each branch acts only when the value has that column's type, so a value of the
               // wrong type is ignored.
               if (value instanceof PopModel.Entry)
                  setLocationAt(row, (PopModel.Entry) value);
            case 1:
               if (value instanceof Integer)
                  setItemsPerVolumeAt(row, ((Integer) value).intValue());
            }
         }

      public boolean isCellEditable(int row, int col)
         {
         // Every cell is editable; the table's enabled state is what blocks editing.
         return true;
         }

      public Class getColumnClass(int col)
         {
         switch (col)
            {
            case 0: return PopModel.Entry.class;
            case 1: return Integer.class;
            default: return super.getColumnClass(col);
            }
         }

      /**
       * One row: the chosen location entry, which stays null until a location is picked, and the
       * copy count for each volume.
       */
      private class Entry
         {
         private PopModel.Entry im_location;
         private int im_nItems;

         private Entry(int nItems)
            {
            im_nItems = nItems;
            }

         private String getLocation()
            {
            return (im_location != null) ? im_location.getCode() : null;
            }

         private void setLocation(PopModel.Entry location)
            {
            im_location = location;
            }

         private boolean equalsLocation(PopModel.Entry location)
            {
            // Locations are compared by code; a null argument matches only an unset location.
            if (location == null)
               return (im_location == null);
            else return location.getCode().equals(getLocation());
            }
         }
      }

   // This table to be used as the New Item Dialog summary table.
   // It will hold a list of all the new items to be created.
   private static class NewItemTable extends JTable
      {
      /**
       * The model passed in is the newitemdata instance. Column 0 is narrowed and drawn with a
       * toggle-button renderer.
       */
      public NewItemTable(TableModel model)
         {
         super(model);
         TableColumnModel columnModel = getColumnModel();
         TableColumn tableColumn = columnModel.getColumn(0);
         tableColumn.setPreferredWidth(15);
         tableColumn.setCellRenderer(new ToggleButtonCellRenderer());
         }

      /**
       * Both overrides keep focus off the summary table, so the confirm dialog's buttons keep
       * keyboard focus.
       */
      public boolean isFocusTraversable()
         {
         return false;
         }
      public boolean isRequestFocusEnabled()
         {
         return false;
         }
      }
   }
