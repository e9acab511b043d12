/*
 * Shows the groups from GroupModel in a sortable table and lets the user create, edit and delete
 * them, inside a modal dialog that is only shown once GroupModel's lock is held. showDialog tries
 * the lock once and, on failure, waits in recheckLock while a LockingThread retries every
 * POLL_PERIOD milliseconds. It unlocks once the dialog's show() returns. Table selection sets
 * m_SelGroupModel, which the Create and Edit dialogs load into the two text fields and which
 * commit() writes back before reloading the table. The table model keeps the raw list plus a list
 * of SortedEntry wrappers ordered by GroupComparator.
 */
package com.taltalix.userlogin;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.OptionKey;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiioptfile;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milstring;
import com.taltalix.optionscache;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupPanel extends iiipanel implements ListSelectionListener
{
  /**
   * Passed to setMaxLength on the group name field.
   */
  private static final int NAME_MAX = 11;
  /**
   * Characters passed to the name field as its accepted keys: letters, digits, '-', '_', braces
   * and space.
   */
  private static final String ACCEPT_KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567890-_{} ";
  /**
   * Milliseconds LockingThread sleeps between lock attempts.
   */
  private int POLL_PERIOD = 3000;

  private milstring m_String = milstring.getInstance();

  /**
   * Group the dialogs read from and commit() writes to: null when no row is selected,
   * m_BlankGroupModel while creating, otherwise the selected table entry.
   */
  private GroupModel m_SelGroupModel;
  /**
   * A single blank instance is reused for every Create, so a committed create goes through this
   * same object.
   */
  private GroupModel m_BlankGroupModel;
  private GroupTableModel m_GroupTableModel = new GroupTableModel(GroupModel.getGroups(false));
  private BasicTable m_GroupTable;

  private JButton m_EditGroupBtn;
  private JButton m_CreateGroupBtn;
  private JButton m_DeleteGroupBtn;
  private JButton m_QuitBtn;

  private iiitextfield m_NewGroupName = new iiitextfield();
  private iiitextfield m_NewGroupMaxUser;

  private JLabel m_cErrorLabel;

  static Class integerClass;
  static Class stringClass;

  /**
   * Field limits are set before pack() builds the table and buttons; pack() also creates
   * m_cErrorLabel, which getGroupChangePanel later relies on.
   */
  public GroupPanel()
  {
    m_NewGroupName.setMaxLength(NAME_MAX);
    m_NewGroupName.setAcceptKeys(ACCEPT_KEYS);
    m_NewGroupMaxUser = new iiitextfield();
    m_NewGroupMaxUser.setNumericInputOnlyMode(true);
    m_NewGroupMaxUser.setMaxLength(3);

    m_BlankGroupModel = new GroupModel();
    m_SelGroupModel = m_BlankGroupModel;
    pack();
  }

  /**
   * Reloading the entries fires a full data change, which can clear the table selection and reset
   * m_SelGroupModel through valueChanged. The previous group is captured first so the row with the
   * same group name can be reselected in the new list.
   */
  private void updateGroupTableModel()
  {
    GroupModel prevGroupModel = m_SelGroupModel;

    m_GroupTableModel.setEntries(GroupModel.getGroups(false));

    if (prevGroupModel != null)
    {
      int i = m_GroupTableModel.getEntryIndex(prevGroupModel);
      if (i != -1)
      {
        m_GroupTable.getSelectionModel().setSelectionInterval(i, i);
      }
    }
  }

  /**
   * A null group falls back to the blank model, and a null name shows as empty text, so the fields
   * never show stale values from an earlier group.
   */
  private void setTextFields(GroupModel groupModel)
  {
    if (groupModel == null)
    {
      groupModel = m_BlankGroupModel;
    }
    if (groupModel.getGroupName() != null)
    {
      m_NewGroupName.setText(groupModel.getGroupName());
    }
    else
    {
      m_NewGroupName.setText("");
    }
    m_NewGroupMaxUser.setText(Integer.toString(groupModel.getMaxUser()));
  }

  /**
   * Builds a new panel each time but re-adds the same shared label and fields. The error label is
   * reset to blanks so a message from an earlier attempt does not carry over. The Max Users label
   * fills %0 and %1 with the group's allowed minimum and maximum.
   */
  private JPanel getGroupChangePanel(GroupModel groupModel)
  {
    JPanel changePanel = new JPanel(new GridBagLayout());

    m_cErrorLabel.setText("               ");
    changePanel.add(m_cErrorLabel, new iiigbc(0, 0, 2, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    changePanel.add(computil.getJLabelFor("&Group Name", m_NewGroupName), new iiigbc(0, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    changePanel.add(m_NewGroupName, new iiigbc(1, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    String f = m_String.format("&Max Users (%0 - %1)", new Object[] { new Integer(groupModel.getMinAllowUser()), new Integer(groupModel.getMaxAllowUser()) });
    changePanel.add(computil.getJLabelForNoI18N(f, m_NewGroupMaxUser), new iiigbc(0, 2, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    changePanel.add(m_NewGroupMaxUser, new iiigbc(1, 2, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

    return changePanel;
  }

  /**
   * Returns true only when the user picks Yes; No or closing the confirm dialog gives false.
   */
  private boolean checkAddDeleteGroupStatRemove(String msg1, String msg2)
  {
    JPanel p = new JPanel(new BorderLayout());

    p.add(computil.getJLabel(msg1), BorderLayout.CENTER);
    p.add(computil.getJLabel(msg2), BorderLayout.SOUTH);
    
    if (JOptionPane.showConfirmDialog(this, p, m_String.getString("Removing Statistics Warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  private boolean checkAddGroupStatRemove()
  {
    return checkAddDeleteGroupStatRemove("Adding groups will remove any current group statistics.", "Do you want to add a group now?");
  }
  
  private boolean checkDeleteGroupStatRemove()
  {
    return checkAddDeleteGroupStatRemove("Deleting groups will remove any current group statistics.", "Do you want to delete a group now?");
  }
  
  /**
   * The view row is mapped through getEntry, so with sorting active row 0 is the first sorted
   * entry, not the first loaded one.
   */
  private void updateCurrentSelection()
  {
    int selected = m_GroupTable.getSelectedRow();
    if (selected != -1)
    {
      m_SelGroupModel = m_GroupTableModel.getEntry(selected);
    }
    else
    {
      m_SelGroupModel = null;
    }
  }
  
  public void valueChanged(ListSelectionEvent e)
  {
    // Skips intermediate events while a selection is still changing, so selection and buttons
    // update once per final selection.
    if (e.getValueIsAdjusting())
    {
      return;
    }
    updateCurrentSelection();
    updateEnabled();
  }

  /**
   * Edit and Delete need a selected group; Create and Quit stay enabled.
   */
  private void updateEnabled()
  {
    boolean enabled;
    if (m_SelGroupModel == null)
    {
      enabled = false;
    }
    else
    {
      enabled = true;
    }
    m_EditGroupBtn.setEnabled(enabled);
    m_DeleteGroupBtn.setEnabled(enabled);
  }

  /**
   * The dialog closes only if commit() succeeds; on failure it stays open and m_cErrorLabel shows
   * the reason, so the user can correct the fields.
   */
  private JButton getOKJButton()
  {
    JButton btn = computil.getJButton("&OK");
    btn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          if (commit())
          {
            // The button's top-level ancestor is the dialog JOptionPane built, so hiding and
            // disposing it ends showOptionDialog.
            Component c = ((JComponent)e.getSource()).getTopLevelAncestor();
            if (c instanceof Dialog)
            {
              Dialog d = (Dialog)c;
              d.setVisible(false);
              d.dispose();
            }
          }
        }
      });
    return btn;
  }

  private JButton getCancelJButton()
  {
    JButton btn = computil.getJButton("&Cancel");
    btn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          Component c = ((JComponent)e.getSource()).getTopLevelAncestor();
          if (c instanceof Dialog)
          {
            Dialog d = (Dialog)c;
            d.setVisible(false);
            d.dispose();
          }
        }
      });
    return btn;
  }

  /**
   * New OK and Cancel buttons are made for each dialog, so listeners never pile up on shared
   * buttons. Index 0 is passed as the initial choice.
   */
  private JButton[] getButtons()
  {
    JButton[] buttons = new JButton[2];

    buttons[0] = getOKJButton();
    buttons[1] = getCancelJButton();

    return buttons;
  }

  private ActionListener getCreateLoginActionListener()
  {
    return new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          // Stops before any change if the user declines the statistics warning.
          if (checkAddGroupStatRemove() == false)
          {
            return;
          }
          
          // Clearing the selection sets m_SelGroupModel to null through valueChanged. The runnable
          // below then points it at the blank model.
          m_GroupTable.clearSelection();
          // Queued before the modal option dialog opens, so it runs from that dialog's event loop
          // while it is showing, and the name field can take focus.
          SwingUtilities.invokeLater(new Runnable() {
              public void run()
              {
                m_SelGroupModel = m_BlankGroupModel;
                setTextFields(m_SelGroupModel);
                m_NewGroupName.requestFocus();
              }
            });
          JButton[] btns = getButtons();
          JOptionPane.showOptionDialog(GroupPanel.this,  
                                       getGroupChangePanel(m_BlankGroupModel),
                                       "Create Group",
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.PLAIN_MESSAGE,
                                       null,
                                       btns,
                                       btns[0]);
        }
      };
  }

  private ActionListener getEditLoginActionListener()
  {
    return new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          // Loads the selected group into the fields once the modal dialog is showing; the panel's
          // range label is built from the same selected group.
          SwingUtilities.invokeLater(new Runnable() {
              public void run()
              {
                setTextFields(m_SelGroupModel);
                m_NewGroupName.requestFocus();
              }
            });
          JButton[] btns = getButtons();
          JOptionPane.showOptionDialog(GroupPanel.this,
                                       getGroupChangePanel(m_SelGroupModel),
                                       "Edit Group",
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.PLAIN_MESSAGE,
                                       null,
                                       btns,
                                       btns[0]);
        }
      };
  }

  /**
   * Validates both fields, writes them into the current group and asks the group to commit. A
   * non-null message from GroupModel.commit() counts as failure and is shown in the error label.
   */
  private boolean commit()
  {
    // Saved because updateGroupTableModel can change m_SelGroupModel through selection events. On
    // every failure path it is put back, so a retry commits into the same group object.
    GroupModel selGroupModel = m_SelGroupModel;
    if (m_NewGroupName.getText().length() < 1)
    {
      m_cErrorLabel.setText(m_String.getString("Name must be entered."));
      updateGroupTableModel();
      m_SelGroupModel = selGroupModel;
      return false;
    }

    if (m_NewGroupMaxUser.getText().length() < 1)
    {
      m_cErrorLabel.setText(m_String.getString("Max must be entered."));
      updateGroupTableModel();
      m_SelGroupModel = selGroupModel;
      return false;
    }

    if (m_SelGroupModel != null)
    {
      m_SelGroupModel.setGroupName(m_NewGroupName.getText());
      // The field is passed to setNumericInputOnlyMode, and the empty case is rejected above
      // before parseInt runs.
      m_SelGroupModel.setMaxUser(Integer.parseInt(m_NewGroupMaxUser.getText()));
      String message = m_SelGroupModel.commit();
      if (message != null)
      {
        m_cErrorLabel.setText(message);
        updateGroupTableModel();
        m_SelGroupModel = selGroupModel;
        return false;
      }
      // On success the selection is not restored; updateGroupTableModel reselects the row whose
      // name matches the committed group.
      updateGroupTableModel();
      return true;
    }
    else
    {
      System.out.println("ERROR in commit(): no group seleted!  Nothing committed.");
      return false;
    }
  }

  private ActionListener getDeleteLoginActionListener()
  {
    return new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          // The statistics warning comes first, then a confirmation naming the selected group;
          // both must be accepted.
          if (checkDeleteGroupStatRemove() == false)
          {
            return;
          }
          if (JOptionPane.showConfirmDialog(GroupPanel.this, 
                                            m_String.format("Are you sure you wish to delete the %0 group?", 
                                                            new Object[] { m_SelGroupModel.getGroupName() }),
                                            m_String.getString("Delete Group Warning"),
                                            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
          {
            // A non-null result is shown as a warning. The table is reloaded either way so it
            // matches the stored groups.
            String m = m_SelGroupModel.delete();
            if (m != null)
            {
              JOptionPane.showMessageDialog(GroupPanel.this, m, m_String.getString("Unable to delete group"), JOptionPane.WARNING_MESSAGE);
            }
            updateGroupTableModel();
          }
        }
      };
  }

  /**
   * Closes the whole panel's dialog when the panel sits in one; otherwise it only prints a console
   * message.
   */
  private ActionListener getQuitActionListener()
  {
    return new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
          Component c = GroupPanel.this.getTopLevelAncestor();
          if (c instanceof Dialog)
          {           
            Dialog d = (Dialog)c;
            d.setVisible(false);
            d.dispose();
          } 
          else
          {
            System.out.println("not a dialog");
          }        
        }
      };
  }

  /**
   * Builds the layout: totals at the top, the group table in the center and the action buttons at
   * the bottom. The totals are read once here and are not refreshed when groups change.
   */
  public void pack()
  {
    setLayout(new BorderLayout());


    iiipanel panel = new iiipanel(new GridBagLayout());
    panel.add(computil.getJLabel("Total:"), new iiigbc(0, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(new JLabel(Integer.toString(GroupModel.getTotalUsers())), new iiigbc(1, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    panel.add(computil.getJLabel("Hard Ports:"), new iiigbc(0, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(new JLabel(Integer.toString(GroupModel.getTotalHardPorts())), new iiigbc(1, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    panel.add(computil.getJLabel("Net Ports:"), new iiigbc(0, 2, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(new JLabel(Integer.toString(GroupModel.getTotalNetPorts())), new iiigbc(1, 2, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.add(panel);
    add(p, BorderLayout.NORTH);
    
    
    
    // The panel listens to the table's selection model; that link is what keeps m_SelGroupModel
    // and the Edit and Delete buttons in step with the table.
    m_GroupTable = new BasicTable(m_GroupTableModel);
    m_GroupTable.getSelectionModel().addListSelectionListener(this);

    JScrollPane scrollPane = new JScrollPane(m_GroupTable);

    add(scrollPane, BorderLayout.CENTER);

    // add buttons
    m_CreateGroupBtn = computil.getJButton("&Create", true);
    m_CreateGroupBtn.addActionListener(getCreateLoginActionListener());
    m_EditGroupBtn = computil.getJButton("&Edit", true);
    m_EditGroupBtn.addActionListener(getEditLoginActionListener());
    m_DeleteGroupBtn = computil.getJButton("&Delete", true);
    m_DeleteGroupBtn.addActionListener(getDeleteLoginActionListener());
    m_QuitBtn = computil.getJButton("&Quit", true);
    m_QuitBtn.addActionListener(getQuitActionListener());

    // Created here, before any dialog is built, so getGroupChangePanel and commit can use it. Its
    // color is read from the options file's editor-invalid setting.
    m_cErrorLabel = new JLabel("        ");
    iiioptfile options = optionscache.getInstance(1);
    m_cErrorLabel.setForeground(options.getColor(OptionKey.EDITOR_INVALID_COLOR));
    p = new JPanel();
    p.add(m_CreateGroupBtn);
    p.add(m_EditGroupBtn);
    p.add(m_DeleteGroupBtn);
    p.add(m_QuitBtn);

    add(p, BorderLayout.SOUTH);
    // No row is selected yet, so Edit and Delete start disabled.
    updateEnabled();

    computil.registerEscape(this);
    computil.registerEscape(m_GroupTable);
  }

  /**
   * Hides and then disposes the dialog given to the constructor when the action fires.
   */
  private static class EscapeAction extends AbstractAction {
    private JDialog m_Dialog;

    public EscapeAction(JDialog dialog)
    {
      m_Dialog = dialog;
    }
  
    public void actionPerformed(java.awt.event.ActionEvent evt)
    {
      m_Dialog.setVisible(false);
      m_Dialog.dispose();
    }
  }

  // Retries the lock periodically until it succeeds or the wait dialog is closed
  class LockingThread extends Thread
  {
    JDialog m_Dialog;
    /**
     * Volatile because recheckLock sets it on the event thread while run() reads it on this
     * thread.
     */
    private volatile boolean m_bCompleted;
    JLabel m_LockMessage;

    public LockingThread(JDialog dialog, JLabel lockMessage)
    {
      m_bCompleted = false;
      m_LockMessage = lockMessage;
      m_Dialog = dialog;
    }

    public void completed()
    {
      m_bCompleted = true;
    }

    /**
     * Each pass posts the current lock message to the label on the event thread, sleeps
     * POLL_PERIOD, then tries the lock and leaves on success. The flag is checked only at the top
     * of the loop, so after completed() one more lock() call can still follow the sleep. On any
     * exit the wait dialog is hidden and disposed through invokeLater.
     */
    public void run()
    {
      while (m_bCompleted == false)
      {
        if (GroupModel.getLockMessage() != null)
        {
          SwingUtilities.invokeLater(new Runnable()
                                     {
                                       public void run()
                                       {
                                         m_LockMessage.setText(GroupModel.getLockMessage());
                                       }
                                     });
        }
        try
        {
          Thread.sleep(POLL_PERIOD);
        }
        catch (InterruptedException ex)
        {
          System.out.println("UserLoginPanel:: recheck locking interrupted.");
          break;
        }
        if (GroupModel.lock() == true)
        {
          break;
        }
      }      
      SwingUtilities.invokeLater(new Runnable()
                                 {
                                   public void run()
                                   {
                                     m_Dialog.setVisible(false);
                                     m_Dialog.dispose();
                                   }
                                 });
    }
  }

  /**
   * The dialog is built before locking. If the lock is refused and the wait ends without it, the
   * method returns without showing anything.
   */
  public void showDialog()
  {
    iiidialog dialog = new iiidialog(this, AppContext.getAppContext().getMainPanel().m_Frame, milstring.getInstance().getString("Modify Groups"), true);
    dialog.setSize(400, 500);

    if (GroupModel.lock() == false)
    {
      if (recheckLock(this) == false)
      {
        return;
      }
    }

    // Selecting the first row enables Edit and Delete, which makes the focus request on Edit below
    // meaningful.
    if (m_GroupTableModel.getActualRowCount() > 0)
    {
      m_GroupTable.getSelectionModel().setSelectionInterval(0, 0);
    }
    SwingUtilities.invokeLater(new Runnable()
                               {
                                 public void run()
                                 {
                                   m_EditGroupBtn.requestFocus();
                                 }
                               });
    dialog.show();
    // Runs once show() returns, releasing the lock taken above or in recheckLock.
    GroupModel.unlock();
  }

  /**
   * Shows a modal wait dialog while a LockingThread retries the lock. show() returns when the
   * thread hides the dialog after locking, or when Cancel hides it. completed() then stops the
   * loop and join(0) waits without a time limit for the thread, which may still be inside its
   * sleep for up to POLL_PERIOD. The result comes from GroupModel.isLocked(), not from the button
   * used, because the thread can still get the lock after Cancel.
   */
  private boolean recheckLock(Component parentComponent)
  {
    JPanel panel = new JPanel(new BorderLayout());
    JLabel lockMessageT = computil.getJLabel("Attempting to lock the System File");
    panel.add(lockMessageT, BorderLayout.NORTH);
    JLabel lockMessage = new JLabel(GroupModel.getLockMessage());
    panel.add(lockMessage, BorderLayout.CENTER);
    JProgressBar pb = new JProgressBar();
    pb.setIndeterminate(true);
    panel.add(pb, BorderLayout.SOUTH);
    JButton[] opts = new JButton[1];
    opts[0] = computil.getJButton("&Cancel");
    final JOptionPane pane = new JOptionPane(panel, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, opts, opts[0]);
    final JDialog dialog = pane.createDialog(parentComponent, milstring.getInstance().getString("Modify Groups: Waiting for Lock"));
    dialog.setModal(true);
    opts[0].addActionListener(new ActionListener()
                              {
                                public void actionPerformed(ActionEvent ae)
                                {
                                  dialog.setVisible(false);
                                }
                              });
    computil.registerEscape(pane);
    LockingThread lockingThread = new LockingThread(dialog, lockMessage);
    lockingThread.start();
    dialog.show();
    lockingThread.completed();
    try
    {
      lockingThread.join(0);
    }
    catch (InterruptedException ex)
    {
      System.out.println("UserLoginPanel:: recheck locking interrupted.");
    }

    return (GroupModel.isLocked());
  }

  private class GroupTableModel extends BasicTableModel
  {
    /**
     * Entries in load order; sortedEntries, once built, is the order the table shows.
     */
    private ArrayList m_Entries;
    private ArrayList sortedEntries;

    GroupTableModel(ArrayList entries)
    {
      m_Entries = entries;
    }

    /**
     * Matches by group name, not object identity, so a group from an older list still finds its
     * row in a reloaded one. Returns -1 when no name matches.
     */
    public int getEntryIndex(GroupModel groupModel)
    {
      for (int i = 0; i < m_Entries.size(); i++)
      {
        GroupModel gm = getEntry(i);
        if (gm.getGroupName().equals(groupModel.getGroupName()))
        {
          return i;
        }
      }
      return -1;
    }

    /**
     * Drops the old sorted wrappers, so sortModel rebuilds them from the new list with fresh
     * 1-based positions before listeners are told the data changed.
     */
    public void setEntries(ArrayList entries)
    {
      m_Entries = entries;
      int s = getSortedColumn();
      if (s < 0) s = 0;
      sortedEntries = null;
      sortModel(getSortedColumn(), isSortAscending());
      fireTableDataChanged();
    }

    /**
     * Wrappers are built once per list and then re-sorted in place. For example, with entries [B,
     * A] sorted ascending on column 1, the rows become A (Index 2) and B (Index 1).
     */
    protected synchronized boolean sortModel(int column, boolean ascending)
    {
      if (sortedEntries == null)
      {
        sortedEntries = new ArrayList();
        for (int i = 0; i < m_Entries.size(); i++)
        {
          sortedEntries.add(new SortedEntry(i, (GroupModel)m_Entries.get(i)));
        }
      }

      java.util.Comparator cmp = new GroupComparator(column, ascending);
      Collections.sort(sortedEntries, cmp);

      return true;
    }

    public int getColumnCount()
    {
      return 3;
    }

    public int getActualRowCount()
    {
      return m_Entries.size();
    }

    /**
     * Column 0 shows each group's 1-based load position, column 1 its name and column 2 its
     * maximum users.
     */
    public String getColumnName(int col)
    {
      switch (col)
      {
      case 0:
        return m_String.getString("Index");
      case 1:
        return m_String.getString("Group Name");
      case 2:
        return m_String.getString("Maximum Users");
      }
      return " ";
    }

    /**
     * Class objects are looked up once and cached in the static fields.
     */
    public Class getColumnClass(int col)
    {
      if (col == 0)
      {
        return integerClass == null 
          ? (integerClass = classForName("java.lang.Integer")) 
          : integerClass;
      }
      else
      {
        return stringClass == null 
          ? (stringClass = classForName("java.lang.String")) 
          : stringClass;
      }
    }

    /**
     * The three weights add up to 1.0; any other column gets 0.30.
     */
    public float getColumnWeight(int col)
    {
      switch (col)
      {
      case 0:
        return (float).15;
      case 1:
        return (float).55;
      case 2:
        return (float).30;
      }
      return (float)0.30;
    }

    /**
     * Uses the sorted order when it exists, so table rows and getEntry always agree.
     */
    public GroupModel getEntry(int row) 
    { 
      if (sortedEntries != null)
      {
        SortedEntry se = (SortedEntry)sortedEntries.get(row);
        return se.entry;
      }
      else
      {
        return (GroupModel)m_Entries.get(row);
      }
    }

    /**
     * Rows past the end of the sorted list give null. In both branches column 0 is the 1-based
     * load position, because a SortedEntry stores row+1.
     */
    public Object getActualValueAt(int row, int col)
    {
      GroupModel e;
      if (sortedEntries != null)
      {
        if (row >= sortedEntries.size())
        {
          return null;
        }
        SortedEntry se = (SortedEntry)sortedEntries.get(row);
        if (col == 0)
        {
          return se.row;
        }
        e = se.entry;
      }
      else
      {
        if (col == 0)
        {
          return new Integer(row+1);
        }
        
        e = (GroupModel)m_Entries.get(row);
      }

      switch (col)
      {
      case 1:
        return e.getGroupName();
      case 2:
        return new Integer(e.getMaxUser());
      }

      return " ";
    }

  }

  /**
   * Turns a failed lookup into an unchecked NoClassDefFoundError, so getColumnClass need not
   * declare a checked exception.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Orders SortedEntry objects by the value shown in one column. Descending order swaps the
   * operands instead of negating the result.
   */
  class GroupComparator implements java.util.Comparator
  {
    int column;
    boolean ascending;
    GroupComparator(int column, boolean ascending)
    {
      this.column = column;
      this.ascending = ascending;
    }

    /**
     * Unknown columns give an empty string for every entry, so they all compare equal and the
     * order stays as it was, since Collections.sort is stable.
     */
    Comparable getObj(Object o)
    {
      SortedEntry se = (SortedEntry)o;
      switch (column)
      {
      case 0:
        return se.row;
      case 1:
        return se.entry.getGroupName();
      case 2:
        return new Integer(se.entry.getMaxUser());
      default:
        return "";
      }
    }
    
    public int compare(Object o1, Object o2)
    {
      Comparable cobj1 = getObj(o1);
      Comparable cobj2 = getObj(o2);
      if (ascending)
      {
        return cobj1.compareTo(cobj2);
      }
      else
      {
        return cobj2.compareTo(cobj1);
      }
    }
    
    /**
     * Two comparators are equal when they sort on the same column; the ascending flag is not
     * compared.
     */
    public boolean equals(Object obj)
    {
      if (obj instanceof GroupComparator && ((GroupComparator)obj).column == column)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  /**
   * Pairs a group with its 1-based position in the loaded list, so the Index column keeps that
   * original position after sorting.
   */
  private class SortedEntry
  {
    Integer row;
    GroupModel entry;

    SortedEntry(int row, GroupModel entry)
    {
      this.entry = entry;
      this.row = new Integer(row+1);
    }
  }

}
