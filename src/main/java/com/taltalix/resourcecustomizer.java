/*
 * Shows configurable resources in a three-column table (description, filename, display value) and
 * lets the user assign a different resource to the selected row through a dialog holding a preview
 * panel. The constructor only stores the resource vector and options; pack() builds the table
 * model, table, scroll pane and "Set Resource" button, once. The Set button or a plain left
 * double-click opens the dialog; when the previewer fires "select", the chosen file name is
 * written into the options under that row's OptionKey and shown in the row, while "import" is
 * passed on to this panel's own action listeners. setPreviewer must be called before the dialog
 * can be shown, and prepareForGc undoes the UIManager listener registered while building the
 * table.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public class resourcecustomizer extends iiipanel implements ActionListener, MouseListener {

  /**
   * Compared against the whole modifier mask in mouseClicked, so a left click made while a
   * modifier key is held does not match.
   */
  public static final int LEFT_MOUSE_CLICK = InputEvent.BUTTON1_MASK;
  public static final int DOUBLE_CLICK = 2;
  public static milstring m_String = milstring.getInstance();
  private JTable m_Table;
  private JButton m_SetBtn;
  private iiidialog m_Dialog;
  private resourcepreview m_Previewer;
  private simpletablemodel m_TableModel;
  /**
   * m_ResourceIdList runs parallel to the table rows: index i holds the OptionKey of the i-th
   * resource, so a selected row number maps straight to its key.
   */
  private Vector m_CurrentResources, m_ResourceIdList, m_Colnames;
  private Options m_options;
  /**
   * Scaled images keyed by the ImageIcon object itself, so each icon is scaled only on its first
   * render.
   */
  private Map m_ImageCache;
  private boolean m_bPacked = false;
  private boolean m_bIsEnabled = true;
  /**
   * Captured when the table is built and restored by setEnabled(true), undoing the button-coloured
   * background used while disabled.
   */
  private Color m_OldBackgroundColor = null;
  private uipropertychangelistener m_UiListen = null;

  /**
   * Column names default to three localized headers; setColnames can replace them before pack
   * builds the model.
   */
  public resourcecustomizer(Vector currentSettings, Options options) {
    m_CurrentResources = currentSettings;
    m_options = options;
    m_ImageCache = new Hashtable();
    m_Colnames = new Vector();
    m_Colnames.addElement(m_String.getString("Component"));
    m_Colnames.addElement(m_String.getString("Filename"));
    m_Colnames.addElement(m_String.getString("Resource"));
  }

  public void pack() {
    if (m_bPacked) {
      return;
    }
    m_bPacked = true;

    iiipanel btnPanel;
    JScrollPane sp1;
    Dimension d;

    initializeTableModel();
    initializeTable();
    sp1 = new JScrollPane(m_Table);
    // Scroll area is sized to the table's minimum width and five rows of height.
    d = new Dimension(m_Table.getMinimumSize().width, m_Table.getRowHeight() * 5);
    sp1.setPreferredSize(d);
    sp1.setMinimumSize(d);
    // Set button
    m_SetBtn = computil.getJButton("Set Resource", 3.0);
    m_SetBtn.addActionListener(this);

    btnPanel = new iiipanel(new FlowLayout());
    btnPanel.add(m_SetBtn);

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    add(sp1, BorderLayout.CENTER);
    add(btnPanel, BorderLayout.SOUTH);

  }

  /**
   * Uses m_SetBtn and m_Table, so pack must have run first.
   */
  public void setEnabled(boolean bEnable) {
    m_bIsEnabled = bEnable;
    m_SetBtn.setEnabled(bEnable);

    if (bEnable) {
      m_Table.setRowSelectionAllowed(true);
      m_Table.setBackground(m_OldBackgroundColor);
    } else {
      m_Table.setRowSelectionAllowed(false);
      // don't make these grey; just make them the same
      // as the background
      m_Table.setBackground(m_SetBtn.getBackground());
    }
  }

  public boolean isEnabled() {
    return m_bIsEnabled;
  }

  /**
   * Builds one row per resource (description, filename, display) and records each key in
   * m_ResourceIdList in the same order; an empty resource vector gives an empty table.
   */
  private void initializeTableModel() {
    m_ResourceIdList = new Vector();
    Vector rows = new Vector();

    Vector rowData = null;
    resource res = null;
    for (Enumeration elements = m_CurrentResources.elements();
        elements.hasMoreElements(); ) {
      res = (resource) elements.nextElement();
      rowData = new Vector();
      rowData.addElement(res.getDescription());
      rowData.addElement(res.getFilename());
      rowData.addElement(res.getDisplay());
      rows.addElement(rowData);
      // Add this resource's key to our list
      m_ResourceIdList.addElement(res.getOptionKey());
    }

    // Later calls reload the existing model instead of replacing it, so the JTable built in
    // initializeTable keeps showing the same model object.
    if (m_TableModel == null) {
      m_TableModel = new simpletablemodel(rows, m_Colnames);
    } else {
      m_TableModel.setModel(rows, m_Colnames);
    }
  }

  /**
   * Rebuilds the rows from a new resource vector, reusing the current column names.
   */
  public void setTableModel(Vector rowData) {
    m_CurrentResources = rowData;
    initializeTableModel();
  }

  private void initializeTable() {
    m_Table = new JTable();
    m_Table.addMouseListener(this);
    m_Table.setCellSelectionEnabled(false);
    m_Table.setColumnSelectionAllowed(false);
    m_Table.setShowGrid(false);
    m_Table.setRowSelectionAllowed(true);
    m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_Table.setModel(m_TableModel);
    // Read before any disable, so it holds the table's default background.
    m_OldBackgroundColor = m_Table.getBackground();

    // Set custom attributes for each of the columns.
    TableColumn col = null;
    for (int i = 0; i < m_Table.getColumnCount(); i++) {
      col = m_Table.getColumnModel().getColumn(i);
      // With the three default columns, columns 0 and 1 (description and filename) get the
      // "(none)" text renderer and column 2 gets the icon renderer.
      if (i < 2) {
        // show "(none)" for missing or empty text
        col.setCellRenderer(new SierraDefaultTableCellRenderer() {
          public Component getTableCellRendererComponent(JTable table,
              Object value,
              boolean isSelected,
              boolean hasFocus,
              int row,
              int column) {
            if ((value == null) || ((value instanceof String) && ((String) value).equals(""))) {
              return super.getTableCellRendererComponent(table, "(none)",
                  isSelected, hasFocus, row, column);
            } else {
              return super.getTableCellRendererComponent(table, value,
                  isSelected, hasFocus, row, column);
            }
          }
        });
        col.setMinWidth(30);
      } else {
        col.setCellRenderer(new customCellRenderer());
        col.setMinWidth(15);
      }
    }

    // Registered on the global UIManager, so it stays attached until prepareForGc removes it.
    m_UiListen = new uipropertychangelistener(m_Table);
    UIManager.addPropertyChangeListener(m_UiListen);
  }

  public void setColnames(Vector colnames) {
    m_Colnames = colnames;

  }

  /**
   * Makes this panel a listener of the previewer, which is how "select" and "import" reach
   * actionPerformed.
   */
  public void setPreviewer(resourcepreview previewer) {
    m_Previewer = previewer;
    m_Previewer.addActionListener(this);
  }

  /**
   * The dialog is created only once, parented to the top-level frame, and startPanel runs on the
   * previewer only at that first creation; later calls reattach, repack and show it again.
   */
  private void showResourceSelectionDialog() {
    if (m_Dialog == null) {
      Frame f = getTopLevelFrame();
      m_Dialog = new iiidialog(f, m_String.getString("Select a Resource"), true);
      m_Previewer.startPanel();
    }
    m_Dialog.setIiipanel(m_Previewer);
    m_Dialog.pack();
    m_Dialog.setVisible(true);
  }

  /**
   * Does nothing if no row is selected or the previewer has no chosen resource. Otherwise it
   * stores the filename in the options (when present) and updates the row, preferring an icon,
   * then the display object, then toString for the last column.
   */
  private void setResourceForComponent() {
    // Set the resource in the preview panel with this component
    int row = m_Table.getSelectedRow();
    if (row < 0) {
      return;
    }
    OptionKey key = (OptionKey) m_ResourceIdList.get(row);
    resource resrc = m_Previewer.getResource();

    if (resrc == null) {
      return;
    }

    // set the new value into the options object
    if (m_options != null) {
      m_options.putValue(key, resrc.getFilename());
    }

    // Display it
    ImageIcon icon = resrc.getResourceIcon();
    // With three columns nCol is 2 (the display column) and nFilenameCol is 1.
    int nCol = m_TableModel.getColumnCount() - 1;
    int nFilenameCol = nCol - 1;

    // try to set icon in icon slot
    // if no icon available, set string in string slot
    if (icon != null) {
      // Setting an ImageIcon in the last column lets customCellRenderer draw it scaled.
      m_Table.setValueAt(resrc.getFilename(), row, nFilenameCol);
      m_Table.setValueAt(icon, row, nCol);
      repaint();
    } else {
      Object dispObj;

      dispObj = resrc.getDisplay();
      if (dispObj == null) {
        m_Table.setValueAt(resrc.getFilename(), row, nFilenameCol);
        m_Table.setValueAt(resrc.toString(), row, nCol);
      } else {
        m_Table.setValueAt(resrc.getFilename(), row, nFilenameCol);
        m_Table.setValueAt(resrc.getDisplay(), row, nCol);
      }

      repaint();
    }
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == m_SetBtn) {
      // Set the resource for a specific component
      int row = m_Table.getSelectedRow();
      // If we have a selected row, show the resource preview dialog
      if (row < 0) {
        showMessage("Message", "Please select a component from the list");
        return;
      }
      showResourceSelectionDialog();
    } else if (source == m_Previewer) {
      // The dialog is hidden before the row is updated; any command other than "select" or
      // "import" just closes it.
      if (e.getActionCommand().equals("select")) {
        m_Dialog.setVisible(false);
        setResourceForComponent();
      } else if (e.getActionCommand().equals("import")) {
        // Forwards "import" to listeners added through addActionListener; resourcepanel registers
        // itself there to run the file import.
        fireAction(e.getActionCommand());
      } else {
        m_Dialog.setVisible(false);
      }
    }
  }

  private void showMessage(String sDialogTitle, String sMessage) {
    milmsgbox mb = new milmsgbox(sDialogTitle);
    mb.addMessage(m_String.getString(sMessage));
    mb.showDialog(this);
  }

  public void setOptions(Options options) {
    m_options = options;
  }

  /**
   * Always reports a change, whatever the user did.
   */
  public boolean isDataChanged() {
    return true;
  }

  public void addActionListener(ActionListener listener) {
    listenerList.add(ActionListener.class, listener);
  }

  public void removeActionListener(ActionListener listener) {
    listenerList.remove(ActionListener.class, listener);
  }

  private void fireAction(String sAction) {
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
    Object[] listeners = listenerList.getListenerList();
    // Walks the type/listener pairs from the end, so the most recently added listener is notified
    // first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ActionListener.class) {
        ActionListener al = (ActionListener) listeners[i + 1];
        al.actionPerformed(e);
      }
    }
  }

  public void mouseClicked(MouseEvent e) {

    // A disabled panel ignores clicks even though the JTable itself stays enabled.
    if (!isEnabled()) {
      return;
    }

    switch (e.getModifiers()) {
      case LEFT_MOUSE_CLICK :
        if (e.getClickCount() == DOUBLE_CLICK) {
          showResourceSelectionDialog();
        }
        break;
    }
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * Draws ImageIcon values at 20x20 and any other value as text.
   */
  class customCellRenderer extends SierraDefaultTableCellRenderer {
    public void setValue(Object value) {
      if (value instanceof ImageIcon) {
        ImageIcon icon = (ImageIcon) value;
        Image image = (Image) m_ImageCache.get(icon);

        if (image == null) {
          resourceutil util = resourceutil.getInstance();
          image = util.scaleImage(icon.getImage(), 20, 20);
          m_ImageCache.put(icon, image);
        }

        // replace the icon's image with the scaled version
        icon.setImage(image);
        setIcon(icon);
        // Clears text left over from the previous cell this reused component drew.
        setText("");
      } else {
        // Removes any icon left from an earlier cell before drawing text.
        setIcon(null);
        super.setValue(value);
      }
    }
  }

  /**
   * Removes the listener added in initializeTable and clears the field, so a second call does
   * nothing.
   */
  public void prepareForGc() {
    if (m_UiListen != null) {
      UIManager.removePropertyChangeListener(m_UiListen);
      m_UiListen = null;
    }
  }
}
