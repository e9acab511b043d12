/*
 * Provides a Swing panel for administering logins. A table lists logins with check boxes showing
 * whether each has customized manager-controlled options or preferences, and buttons plus a
 * right-click menu open option editors, create, edit or delete logins, and change groups. Data
 * loads lazily: the first pack() shows a progress panel and starts a thread that runs the loader
 * built in the constructor. That loader builds the table model, then on the event thread swaps in
 * the full layout from doPack. Button enabling is recomputed by updateEnabled on each selection
 * change, and closing notifies ActionListeners with "ok" when options were saved, else "cancel".
 */
package com.taltalix;

import com.taltalix.userlogin.GroupPanel;
import com.taltalix.userlogin.UserLoginModel;
import com.taltalix.userlogin.UserLoginPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.AbstractTableModel;

public class loginmgr extends iiipanel implements ActionListener,
    popuplistener, PopupMenuListener, progressdlglistener {

  /**
   * Column index of the manager-controlled options check box, also passed to the create, delete
   * and dialog helpers as the option-type selector, alongside USER_COL.
   */
  public static final int MANAGER_COL = 1;

  public static final int USER_COL = 2;

  /**
   * Identifiers given to the popup menu items and matched in popupAction to pick the action for
   * the chosen item.
   */
  public static final int RMB_MANAGER_OPT = 0;

  public static final int RMB_USER_OPT = 1;

  public static final int RMB_QUIT = 2;

  public static final String MANAGER_OPT_LABEL = "&Manager-Controlled Options";

  public static final String USER_OPT_LABEL = "&Preferences";

  public static final String QUIT_LABEL = "&Quit";

  public static final String EDIT_LOGIN_LABEL = "&Edit Login";

  public static final String CREATE_LOGIN_LABEL = "&Create Login";

  public static final String DELETE_LOGIN_LABEL = "&Delete Login";

  public static final String MODIFY_GROUPS_LABEL = "Modify &Groups";

  /**
   * Action commands sent by fireActionEvent: OK_CMD when options were saved since the last repack,
   * CANCEL_CMD otherwise.
   */
  public final static String OK_CMD = "ok";

  public final static String CANCEL_CMD = "cancel";

  public static milstring m_String = milstring.getInstance();

  /**
   * Set by the first pack() so the loader thread is started once; later packs only reset
   * m_bSavedOptions.
   */
  private boolean m_bPacked = false;

  /**
   * Stays false until the event-thread half of the loader has built the final layout.
   */
  private boolean m_bDataLoaded = false;

  /**
   * True when the current user's group is the unlimited group; it is passed to usertab when the
   * table model fetches logins and lifts the group and self-delete limits in updateEnabled.
   */
  private boolean m_bUnlimited = false;

  /**
   * Guards a one-time fetch of m_vIGroups in updateEnabled; once cleared, the vector is reused for
   * every later selection.
   */
  private boolean m_vIGroups_needs_initialized = true;

  private String m_sCurrentUser = null;

  /**
   * Last warning text shown by currentUserUnknown, kept so an identical error is not shown again
   * on each selection change.
   */
  private String m_sLastErrorMessage = "";

  private JButton m_EditLoginBtn = null;

  private JButton m_CreateLoginBtn = null;

  private JButton m_DeleteLoginBtn = null;

  private JButton m_ModifyGroupsBtn = null;

  private JButton m_ManagerOptBtn = null;

  private JButton m_UserOptBtn = null;

  private JButton m_QuitBtn = null;

  private JTabbedPane m_TabPanel = null;

  private JTable m_LoginTable = null;

  private LoginTableModel m_TableModel;

  private miloptpanel m_ManagerOptPanel = null;

  private miloptpanel m_UserOptPanel = null;

  private iiipopupmenu m_PopupMenu = null;

  private iiimenuitem m_ManagerOptionsItem = null;

  private iiimenuitem m_UserOptionsItem = null;

  private iiimenuitem m_QuitItem = null;

  private user m_TheUser = null;

  private milprogresspanel m_Progress;

  private iiithread m_Thread;

  private Runnable m_DataLoader;

  /**
   * Groups whose members a non-unlimited user may not edit or delete; null means no group
   * restriction applies.
   */
  private java.util.Vector m_vIGroups = null;

  /**
   * Records whether an options dialog saved successfully; it picks the command in fireActionEvent
   * and is cleared by every pack after the first.
   */
  private boolean m_bSavedOptions;

  /**
   * Only stores the user and builds the loader Runnable; nothing is fetched until loadData starts
   * it on its own thread.
   */
  public loginmgr(String sCurrentUser, user theUser) {
    final String sLocalCurrentUser = sCurrentUser;
    final loginmgr parent = this;
    m_TheUser = theUser;
    computil.registerEscape(this);
    // Runs on the thread started by loadData, which creates m_Progress first; this loader stops it
    // near the end.
    m_DataLoader = new Runnable() {
      public void run() {
        m_sCurrentUser = sLocalCurrentUser;
        usertabentry currentUser = getLogin(m_sCurrentUser);
        String sGroup = null;
        if (currentUser != null) {
          sGroup = currentUser.getGroup();
        }
        // m_bUnlimited must be settled here, before LoginTableModel is built, because the model
        // reads it to choose which users to list.
        if (sGroup != null && LoginPwdExpire.UNLIMITED.equals(sGroup)) {
          m_bUnlimited = true;
        }
        m_TableModel = new LoginTableModel(loginmgr.this);
        m_LoginTable = new JTable();
        computil.registerEscape(m_LoginTable);
        // On a table just created with no rows selected getSelectedRow returns -1, which later
        // sends the event-thread block into the search for the current user's row.
        int selRow = m_LoginTable.getSelectedRow();
        if (selRow >= 0 && selRow < m_LoginTable.getRowCount()) {
          m_LoginTable.addRowSelectionInterval(selRow, selRow);
        }
        m_LoginTable.setAutoCreateColumnsFromModel(true);
        m_LoginTable.setCellSelectionEnabled(false);
        m_LoginTable.setColumnSelectionAllowed(false);
        m_LoginTable.setRowSelectionAllowed(true);
        m_LoginTable.setShowGrid(false);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedRow identifies the one
        // login every button and menu item acts on.
        m_LoginTable.setSelectionMode(0);
        m_LoginTable.setModel(m_TableModel);
        m_LoginTable.getSelectionModel().addListSelectionListener(
            getTableSelectionListener());
        uipropertychangelistener uiListen = new uipropertychangelistener(
            m_LoginTable);
        UIManager.addPropertyChangeListener(uiListen);
        setRightMouseButtonSupport();
        UIManager.addPropertyChangeListener(new uipropertychangelistener(parent));
        // The escape key anywhere in the window sends the "quit" command to actionPerformed, which
        // fires the close event.
        registerKeyboardAction(parent, "quit", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The progress panel is finished on the loader thread; all component changes are handed to
        // the event thread below.
        m_Progress.setProgressDone();
        m_Progress.interrupt();
        // On the event dispatch thread the progress panel is removed, doPack builds the message,
        // table and buttons, and only then is m_bDataLoaded set.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            removeAll();
            doPack();
            m_bDataLoaded = true;
            revalidate();
            repaint();

            //  If there were no logins selections, then try to select the
            //  current user login.
            if (selRow == -1) {
              // Example: if the current user is the third login, row 2 is selected and scrolled
              // into view, and the first match ends the search; with no match nothing is selected
              // and updateEnabled leaves the admin buttons disabled.
              int rows = m_TableModel.getRowCount();
              for (int i = 0; i < rows; i++) {
                if (m_TableModel.getLoginAt(i).equals(m_sCurrentUser)) {
                  m_LoginTable.addRowSelectionInterval(i, i);
                  Rectangle rect = m_LoginTable.getCellRect(i, 0, true);
                  m_LoginTable.scrollRectToVisible(rect);
                  break;
                }
              }
              updateEnabled();
            }

            // Edit Login exists only when doPack created the admin buttons; otherwise focus goes
            // to the manager options button, which doPack always creates.
            if (m_EditLoginBtn != null) {
              m_EditLoginBtn.requestFocus();
            } else {
              m_ManagerOptBtn.requestFocus();
            }
          }
        });
      }
    };
  }

  /**
   * Fetches add-user info for the given login and reads its errorMessage entry. A message starting
   * with "Unknown user System" yields true; any other message is shown as a warning only if it
   * differs from the previous one, so the same error on two selections shows one dialog. No
   * message yields false.
   */
  private boolean currentUserUnknown(String sCurrentUser) {
    java.util.Map userMap = milstdprotocol.retrieveAddUserInfo(sCurrentUser);
    String sErrorMessage = (String) userMap.get("errorMessage");
    if (sErrorMessage != null) {
      if (sErrorMessage.startsWith("Unknown user System")) {
        return true;
      }
      if (!m_sLastErrorMessage.equals(sErrorMessage)) {
        milmsgbox.doWarning(this, m_String.getString("Login Error"),
            sErrorMessage);
        m_sLastErrorMessage = sErrorMessage;
      }
    }
    return false;
  }

  /**
   * Recomputes the four admin buttons from the selected row: each starts disabled and is enabled
   * only after its checks pass. Returns with all disabled when the buttons were not built, nothing
   * is selected, or the login is not found.
   */
  private void updateEnabled() {
    if (m_LoginTable == null || m_EditLoginBtn == null
        || m_DeleteLoginBtn == null) {
      return;
    }

    m_DeleteLoginBtn.setEnabled(false);
    m_EditLoginBtn.setEnabled(false);
    m_CreateLoginBtn.setEnabled(false);
    m_ModifyGroupsBtn.setEnabled(false);

    int selRow = m_LoginTable.getSelectedRow();
    String selectedUsername = null;
    if (selRow == -1) {
      return;
    } else {
      selectedUsername = m_TableModel.getLoginAt(selRow);
    }
    if (selectedUsername == null) {
      return;
    }
    usertabentry selectedLogin = getLogin(selectedUsername);
    if (selectedLogin == null) {
      return;
    }

    // For the System login only Create and Modify Groups are enabled, without an authorization
    // check; Edit and Delete stay disabled.
    if (selectedUsername.equals("System")) {
      m_CreateLoginBtn.setEnabled(true);
      m_ModifyGroupsBtn.setEnabled(true);
      return;
    }

    // When the lookup reports an unknown System user, every button stays disabled.
    if (currentUserUnknown(selectedUsername)) {
      return;
    }

    // The group list comes from the info of whichever login is selected the first time this point
    // is reached and is then kept.
    if (m_vIGroups_needs_initialized) {
      java.util.Map userMap = milstdprotocol
          .retrieveAddUserInfo(selectedUsername);
      m_vIGroups = (java.util.Vector) userMap.get("igroups");
      m_vIGroups_needs_initialized = false;
    }

    // Create and Modify Groups depend only on the viewer's authorizations, not on the selected
    // login.
    if (m_TheUser.hasAuthorization(721)) {
      m_CreateLoginBtn.setEnabled(true);
    }
    if (m_TheUser.hasAuthorization(724)) {
      m_ModifyGroupsBtn.setEnabled(true);
    }
    // An unlimited viewer may edit or delete any non-System login, its own included, given the
    // matching authorization.
    if (m_bUnlimited) {
      if (m_TheUser.hasAuthorization(723)) {
        m_DeleteLoginBtn.setEnabled(true);
      }
      if (m_TheUser.hasAuthorization(722)) {
        m_EditLoginBtn.setEnabled(true);
      }
    } else {
      // Otherwise the selected login's group must be absent from m_vIGroups, so a login in a
      // listed group gets neither button; deleting one's own login is also refused.
      if (m_vIGroups == null || !m_vIGroups.contains(selectedLogin
          .getGroup())) {
        if (!selectedUsername.equals(m_sCurrentUser)
            && m_TheUser.hasAuthorization(723)) {
          m_DeleteLoginBtn.setEnabled(true);
        }
        if (m_TheUser.hasAuthorization(722)) {
          m_EditLoginBtn.setEnabled(true);
        }
      }
    }
  }

  /**
   * Every selection change, including clearing it, reruns updateEnabled so the buttons follow the
   * current row.
   */
  private ListSelectionListener getTableSelectionListener() {
    return new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateEnabled();

      }
    };
  }

  /**
   * Shows the progress panel in place of the content and starts the loader thread, unless the data
   * has already been loaded.
   */
  public void loadData() {
    // This is called from pack.
    if (!m_bDataLoaded) {
      // The progress panel must exist before the loader thread starts, because the loader calls it
      // when done; it is set up with a 500 time increment and a maximum of 50.
      m_Progress = new milprogresspanel();
      m_Progress.addProgressDlgListener(this);
      m_Progress.pack();
      m_Progress.setText(m_String.getString("Loading Data"));
      m_Progress.setThreadTimeIncrement(500);
      m_Progress.setMaximum(50);
      m_Progress.startThread();
      this.setLayout(new BorderLayout());
      this.add(m_Progress);
      this.setVisible(true);
      // The loader runs off the event thread so the progress panel can repaint while login data is
      // fetched.
      m_Thread = new iiithread(m_DataLoader, "loginmgr:DataLoaderThread");
      m_Thread.start();
    }
  }

  /**
   * Overrides the inherited pack: the first call starts loading; each later call clears
   * m_bSavedOptions so the close result reflects only saves made after it.
   */
  public void pack() {
    if (!m_bPacked) {
      // Load the data only on the first packing.
      m_bPacked = true;
      loadData();
    } else {
      m_bSavedOptions = false;
    }
  }

  /**
   * Remembers the selected login by name, shows the create dialog, reloads the table and reselects
   * that name, since the refreshed list may place it at another row; a null dialog from
   * createDialog ends the action.
   */
  private ActionListener getCreateLoginActionListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int selRow = m_LoginTable.getSelectedRow();
        String selectedUsername = null;
        if (selRow != -1) {
          selectedUsername = m_TableModel.getLoginAt(selRow);
        }
        JDialog jd = UserLoginPanel.createDialog(loginmgr.this, m_bUnlimited);
        if (jd == null) {
          return;
        }
        jd.show();
        m_TableModel.refresh();
        if (selectedUsername != null) {
          int rows = m_TableModel.getRowCount();
          for (int i = 0; i < rows; i++) {
            if (m_TableModel.getLoginAt(i).equals(selectedUsername)) {
              m_LoginTable.addRowSelectionInterval(i, i);
              Rectangle rect = m_LoginTable.getCellRect(i, 0, true);
              m_LoginTable.scrollRectToVisible(rect);
            }
          }
        }
      }
    };
  }

  private ActionListener getEditLoginActionListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = m_LoginTable.getSelectedRow();
        if (row < 0) {
          beep();
          selectionMsgBox();
          return;
        }

        // Select logon username.
        usertabentry entry = (usertabentry) getLogin(m_TableModel
            .getLoginAt(row));
        if (entry == null) {
          return;
        }

        JDialog jd = UserLoginPanel.createDialog(loginmgr.this, entry
            .getUserName(), m_bUnlimited);
        if (jd == null) {
          return;
        }
        jd.show();
      }
    };
  }

  /**
   * Deletes the selected login after a yes/no confirmation; a failed delete is reported in a
   * warning dialog, and the table is reloaded either way so it matches the stored users.
   */
  private ActionListener getDeleteLoginActionListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int row = m_LoginTable.getSelectedRow();
        if (row < 0) {
          beep();
          selectionMsgBox();
          return;
        }

        // Select logon username.
        usertabentry entry = (usertabentry) getLogin(m_TableModel
            .getLoginAt(row));
        if (entry == null) {
          return;
        }

        UserLoginModel loginModel = new UserLoginModel(entry.getUserName(),
            m_bUnlimited);
        if (JOptionPane.showConfirmDialog(loginmgr.this, m_String.format(
            "Are you sure you want to delete the %0 login?",
            new Object[] { entry.getUserName() }), m_String
            .getString("Delete Login Warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          try {
            loginModel.delete();
          } catch (UserLoginModel.UserLoginException ex) {
            System.out.println("Unable to delete login: " + ex.getMessage());
            JOptionPane.showMessageDialog(loginmgr.this, ex.getMessage(),
                m_String.getString("Unable to delete login"),
                JOptionPane.WARNING_MESSAGE);
          }
          m_TableModel.refresh();
        }
      }
    };
  }

  private ActionListener getModifyGroupsActionListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Group editing runs in its own dialog; no table refresh follows it.
        GroupPanel gp = new GroupPanel();
        gp.showDialog();
      }
    };
  }

  /**
   * Builds the final layout on the event thread after the loader has created m_LoginTable: message
   * labels on top, the table in a scroll pane in the centre, buttons below.
   */
  public synchronized void doPack() {
    // Create control buttons.
    m_ManagerOptBtn = computil.getJButton(MANAGER_OPT_LABEL, true);
    m_ManagerOptBtn.addActionListener(this);
    m_UserOptBtn = computil.getJButton(USER_OPT_LABEL, true);
    m_UserOptBtn.addActionListener(this);
    m_QuitBtn = computil.getJButton(QUIT_LABEL, 3.0, true);
    m_QuitBtn.addActionListener(this);
    iiipanel btnPanel = new iiipanel(new GridBagLayout());
    // The four admin buttons exist only when this setting is true; when false they stay null and
    // updateEnabled returns at once.
    if (eo.getEOBoolean("offer_loginadmin", true)) {
      m_EditLoginBtn = computil.getJButton(EDIT_LOGIN_LABEL, true);
      m_EditLoginBtn.addActionListener(getEditLoginActionListener());

      m_CreateLoginBtn = computil.getJButton(CREATE_LOGIN_LABEL,
          true);
      m_CreateLoginBtn.addActionListener(getCreateLoginActionListener());

      m_DeleteLoginBtn = computil.getJButton(DELETE_LOGIN_LABEL,
          true);
      m_DeleteLoginBtn.addActionListener(getDeleteLoginActionListener());
      m_ModifyGroupsBtn = computil.getJButton(MODIFY_GROUPS_LABEL,
          true);
      m_ModifyGroupsBtn.addActionListener(getModifyGroupsActionListener());
      
      // Row 0 of the grid holds Create, Edit, Delete and Modify Groups in columns 0 to 3; row 1
      // holds Manager Options spanning columns 0 and 1, then Preferences and Quit.
      btnPanel.add(m_CreateLoginBtn, new iiigbc(0, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
      btnPanel.add(m_EditLoginBtn, new iiigbc(1, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
      btnPanel.add(m_DeleteLoginBtn, new iiigbc(2, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
      btnPanel.add(m_ModifyGroupsBtn, new iiigbc(3, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    }
    btnPanel.add(m_ManagerOptBtn, new iiigbc(0, 1, 2, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    btnPanel.add(m_UserOptBtn, new iiigbc(2, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
    btnPanel.add(m_QuitBtn, new iiigbc(3, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

    String msg1 = m_String
        .getString("A selected check box indicates that the login uses");
    String msg2 = m_String
        .getString("customized manager-controlled options or preferences.");
    JLabel lbl1 = new JLabel(msg1);
    JLabel lbl2 = new JLabel(msg2);

    JPanel msgPanel = new JPanel(new GridBagLayout());
    msgPanel.add(lbl1, new iiigbc(0, 0, 1, 1, 0.001, 0.001,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
    msgPanel.add(lbl2, new iiigbc(0, 1, 1, 1, 0.001, 0.001,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

    this.setLayout(new BorderLayout());
    JScrollPane s = new JScrollPane(m_LoginTable);
    this.add(msgPanel, BorderLayout.NORTH);
    this.add(s, BorderLayout.CENTER);
    this.add(btnPanel, BorderLayout.SOUTH);
  }

  /**
   * The popup attaches to the table and reports item choices to popupAction and visibility changes
   * to popupMenuWillBecomeVisible on this panel.
   */
  private void setRightMouseButtonSupport() {
    m_ManagerOptionsItem = new iiimenuitem(m_String
        .getString(MANAGER_OPT_LABEL), RMB_MANAGER_OPT);
    m_UserOptionsItem = new iiimenuitem(m_String.getString(USER_OPT_LABEL),
        RMB_USER_OPT);
    m_QuitItem = new iiimenuitem(m_String.getString(QUIT_LABEL), RMB_QUIT);
    m_PopupMenu = new iiipopupmenu();
    m_PopupMenu.addMenuItem(m_ManagerOptionsItem);
    m_PopupMenu.addMenuItem(m_UserOptionsItem);
    m_PopupMenu.addMenuItem(m_QuitItem);
    m_PopupMenu.addPopupComponent(m_LoginTable);
    m_PopupMenu.addPopupListener(this);
    m_PopupMenu.addPopupMenuListener(this);
  }

  /**
   * Applies the login's look-and-feel setting when it affects the running session: Metal also
   * installs a theme built from the options file, Windows and Mac pick those class names, and any
   * other value falls back to Metal with the default iiitheme options.
   */
  private void userOptUpdated(usertabentry login) {
    boolean updateLAF = false;
    // If this is the system login, synchronize the look and feel if
    // the current user has no user options. This will happen until
    // the users default user options are set with look and feel.
    // Otherwise, synchronize if this is the current user.
    if (usertabentry.isSystemEntry(login)) {
      usertabentry currentLogin = getLogin(m_sCurrentUser);
      updateLAF = (currentLogin == null || !currentLogin.hasUserOpt());
    } else {
      updateLAF = login.getUserName().equals(m_sCurrentUser);
    }
    if (updateLAF) {
      iiioptfile optionsFile = login.getUserOpt();
      String sLookAndFeel = optionsFile
          .getValue(OptionKey.LOOK_AND_FEEL);
      String sLAFClass;
      if (sLookAndFeel.equals("Metal")) {
        MetalLookAndFeel.setCurrentTheme(new setabletheme(optionsFile));
        sLAFClass = "MetalLookAndFeel";
      } else if (sLookAndFeel.equals("Windows")) {
        sLAFClass = "WindowsLookAndFeel";
      } else if (sLookAndFeel.equals("Mac")) {
        sLAFClass = "AquaLookAndFeel";
      } else {
        MetalLookAndFeel.setCurrentTheme(new setabletheme((new iiitheme())
            .getOptions()));
        sLAFClass = "MetalLookAndFeel";
      }
      lookandfeelsupport lafSupport = lookandfeelsupport.getInstance();
      lafSupport.setLookAndFeel(sLAFClass);
    }
  }

  /**
   * Gives sLogin a customized file by copying one from a login picked in getLoginFromList. Returns
   * false for an unknown or System login, a cancelled pick, or a failed copy, and false makes
   * setValueAt leave the check box unchanged.
   */
  private boolean createFile(String sLogin, int type) {
    usertabentry entry = getLogin(sLogin);
    if (entry == null || usertabentry.isSystemEntry(entry)) {
      return false;
    }
    usertabentry srcEntry = getLoginFromList(sLogin, type);
    if (srcEntry == null) {
      // Cancelled.
      return false;
    }
    boolean success = false;
    if (type == MANAGER_COL) { // Manager-Controlled Options
      success = entry.copyManagerOpt(srcEntry);
    } else if (type == USER_COL) {
      success = entry.copyUserOpt(srcEntry);
      // Copied preferences can change the look and feel, so it is reapplied only after a
      // successful copy.
      if (success) {
        userOptUpdated(entry);
      }
    }
    return success;
  }

  /** 
   * Prompt the user to confirm that the manager or user options file 
   * should be deleted for the current login.
   */
  private boolean confirmFileDelete(String sLogin, int col) {
    milstring ms = milstring.getInstance();
    String sOptionType = ms.getString(col == 
        MANAGER_COL ? "Manager-Controlled Options"
        : "Preferences");
    // Button 0 of the dialog is the confirmation; any other result counts as cancel.
    milmsgbox dlg = new milmsgbox(1);
    dlg.addMessage(ms.format("Delete the customized %0", new Object[] { sOptionType }));
    dlg.addMessage(ms.format("for the %0 login?", new Object[] { sLogin }));
    Integer result = (Integer) dlg.showDialog(this);
    return result.intValue() == 0;
  }

  /**
   * Removes one customized file from sLogin; beeps and returns false when the login is System or
   * has no file of that type, so the check box is not redrawn.
   */
  private boolean deleteFile(String sLogin, int col) {
    usertabentry entry = getLogin(sLogin);

    if (entry == null) {
      return false;
    }
    if (usertabentry.isSystemEntry(entry)) {
      beep();
      return false;
    }
    boolean status = false;
    if (col == MANAGER_COL) {
      if (entry.hasManagerOpt()) {
        status = entry.deleteManagerOpt();
      } else {
        beep();
      }
    } else if (col == USER_COL) {
      if (entry.hasUserOpt()) {
        status = entry.deleteUserOpt();
      } else {
        beep();
      }
    }
    return status;
  }

  /**
   * Callers treat a null result as no such login and stop there.
   */
  public static usertabentry getLogin(String sLogin) {
    return usertab.getInstance().getEntry(sLogin);
  }

  /**
   * Let the user pick a login from a list via a dialog.
   */
  private usertabentry getLoginFromList(String sLogin, int type) {
    // Offers only logins that already have a customized file of this type, with the first
    // preselected; with no such logins the list is empty, setSelectedIndex(0) selects nothing, and
    // Select returns null just as Cancel does.
    JList loginList = new JList(m_TableModel.getLogins(type));
    loginList.setDoubleBuffered(false);
    loginList.setVisibleRowCount(5);
    loginList.setSelectedIndex(0);
    JScrollPane sp = new JScrollPane(loginList);
    JPanel p = new JPanel(new BorderLayout());
    p.add(sp, BorderLayout.CENTER);
    p.setDoubleBuffered(false);
    String sOptionType = type == MANAGER_COL ? 
        m_String.getString("Manager-Controlled Options") : m_String
        .getString("Preferences");
    milmsgbox mb = new milmsgbox(m_String.format("Customize Options For %0",
        new Object[] { sLogin }), 5);
    mb.addMessage(m_String.format("Copy the %0", new Object[] { sOptionType }));
    mb.addMessage(m_String.getString("defined for:"));
    mb.addObjElement(p);
    mb.addOptButton(m_String.getString("Select"));
    mb.addOptButton(m_String.getString("Cancel"));

    // Select was added first, so it is button 0.
    final int SELECT = 0;
    Integer result = (Integer) mb.showDialog(this);
    return result.intValue() == SELECT ? (usertabentry) loginList
        .getSelectedValue() : null;
  }

  /**
   * Example: preferences whose user name is empty give "Preferences for the System login".
   */
  private static final String getDescription(iiioptfile opts) {
    milstring ms = milstring.getInstance();
    String type = opts instanceof milmanageropt ? ms
        .getString("Manager-Controlled Options") : ms.getString("Preferences");
    String login = opts.getUserName();
    if (login == null || login.length() == 0) {
      login = ms.getString("System");
    }
    return ms.format("%0 for the %1 login", new Object[] { type, login });
  }

  private void selectionMsgBox() {
    milstring ms = milstring.getInstance();
    milmsgbox dlg = new milmsgbox(ms.getString("Selection Error"));
    dlg.addMessage(ms.getString("Select a login first!"));
    dlg.showDialog(this);
  }

  /**
   * These three helpers map MANAGER_COL and USER_COL to the matching entry call; any other type
   * yields false, no action, or null respectively.
   */
  private boolean hasOptionsFile(usertabentry entry, int optionsType) {
    if (optionsType == MANAGER_COL) {
      return entry.hasManagerOpt();
    } else if (optionsType == USER_COL) {
      return entry.hasUserOpt();
    }
    return false;
  }

  private void unloadOptionsFile(usertabentry entry, int optionsType) {
    if (optionsType == MANAGER_COL) {
      entry.unloadManagerOpt();
    } else if (optionsType == USER_COL) {
      entry.unloadUserOpt();
    }
  }

  private iiioptfile getOptionsFile(usertabentry entry, int optionsType) {
    iiioptfile opts = null;
    if (optionsType == MANAGER_COL) {
      opts = entry.getManagerOpt();
    } else if (optionsType == USER_COL) {
      opts = entry.getUserOpt();
    }
    return opts;
  }

  /**
   * Shared by the buttons and the popup. A non-System login without its own file gets an
   * explanation and a beep instead of an editor, since it uses the system defaults.
   */
  private void showOptionsDialog(int optionsType) {
    int row = m_LoginTable.getSelectedRow();
    if (row < 0) {
      beep();
      selectionMsgBox();
      return;
    }
    // Selected logon username.
    usertabentry entry = (usertabentry) getLogin(m_TableModel.getLoginAt(row));
    if (entry == null) {
      return;
    }

    if (!hasOptionsFile(entry, optionsType)
        && !usertabentry.isSystemEntry(entry)) {
      showEditMessage(entry.getUserName(), optionsType);
      beep();
      return;
    }

    // The file is unloaded and then fetched again before it is locked.
    unloadOptionsFile(entry, optionsType);
    iiioptfile options = getOptionsFile(entry, optionsType);
    if (options == null) {
      return;
    }

    // Editing needs the file lock; if another session holds it, the editor is not opened and no
    // unlock is tried.
    if (!options.lockFile()) {
      milmsgbox dlg = new milmsgbox("Error");
      dlg
          .addMessage(milstring.getInstance().format(
              "Another user is modifying the %0.",
              new Object[] { getDescription(options) }));
      dlg.showDialog(this);
      return;
    }
    if (optionsType == MANAGER_COL) {
      showManagerOptDialog(entry, options);
    } else if (optionsType == USER_COL) {
      showUserOptDialog(entry, options);
    }

    // The unlock follows the editor call, so it comes after any save the editor made.
    if (!options.unlockFile()) {
      milmsgbox dlg = new milmsgbox("Error");
      dlg.addMessage(milstring.getInstance().format(
          "Could not remove lock on the %0.",
          new Object[] { getDescription(options) }));
      dlg.showDialog(this);
    }
  }

  /**
   * The editor panel is created once and reused; each call resets it with the new file.
   */
  private void showManagerOptDialog(final usertabentry entry,
      iiioptfile options) {
    if (m_ManagerOptPanel == null) {
      m_ManagerOptPanel = optionscache.createManagerOptEditor();
      m_ManagerOptPanel.startPanel();
      computil.registerEscape(m_ManagerOptPanel);
    }
    String username = entry.getUserName();
    m_ManagerOptPanel.reset(options);
    String sTitle = milstring.getInstance().format(
        "Manager-Controlled Options For %0 Login",
        new Object[] { username });
    // The dialog is modal, so setVisible(true) below blocks until OK or Cancel hides it, after
    // which it is disposed.
    final JDialog dlg = new JDialog(AppContext.getAppContext().getMainPanel().m_Frame, sTitle, true);
    dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dlg.setResizable(true);
    iiipanel p = new iiipanel(new BorderLayout());
    p.add(m_ManagerOptPanel, BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel();
    JButton btn = computil.getJButton("OK");
    btn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        // exit() must return true before anything is saved; a false return keeps the dialog open.
        if (m_ManagerOptPanel.exit()) {
          iiioptfile opts = (iiioptfile) m_ManagerOptPanel.getOptionsFile();
          if (!entry.saveManagerOpt(opts)) {
            System.err
                .println("loginmgr.java:  Unable to save circulation options.  Please try again.");
            milmsgbox errDlg = new milmsgbox("Error");
            errDlg.addMessage(milstring.getInstance().format(
                "Unable to save the %0.",
                new Object[] { getDescription(opts) }));
            errDlg.showDialog(loginmgr.this);
            return;
          } 
          // m_bSavedOptions is set only when saveManagerOpt succeeds; on failure the dialog
          // stays open with the edits.
          m_bSavedOptions = true;
          dlg.setVisible(false);
        }
      }
    });
    buttonPanel.add(btn);
    btn = computil.getJButton("Cancel");
    btn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dlg.setVisible(false);
      }
    });
    buttonPanel.add(btn);
    p.add(buttonPanel, BorderLayout.SOUTH);
    dlg.getContentPane().add(p);
    dlg.pack();
    computil.centerWindow(dlg);
    dlg.setVisible(true);
    dlg.dispose();
  }

  private void showUserOptDialog(final usertabentry entry,
      iiioptfile options) {
    // The preferences panel is built on first use with the given file and reset with the new file
    // on later calls.
    if (m_UserOptPanel == null) {
      m_UserOptPanel = new miluserpanel(options);
      computil.registerEscape(m_UserOptPanel);
      m_UserOptPanel.startPanel();
    } else {
      m_UserOptPanel.reset(options);
    }
    String sTitle = milstring.getInstance().format(
        "Preferences For %0 Login", new Object[] { entry.getUserName() });
    milmsgbox dlg = new milmsgbox(sTitle, 5);
    dlg.addObjElement(m_UserOptPanel);
    dlg.addOptButton("OK");
    dlg.addOptButton("Cancel");
    dlg.setResizable(false);

    Integer result = (Integer) dlg.showDialog(this);
    // Result 0 is OK. Nothing is saved and m_bSavedOptions is left alone unless the panel reports
    // changed data; the flag is then set only when the save succeeds.
    if (result.intValue() == 0) {
      if (m_UserOptPanel.isDataChanged()) {
        iiioptfile opts = (iiioptfile) m_UserOptPanel.getOptionsFile();
        if (entry.saveUserOpt(opts)) {
          userOptUpdated(entry);
          m_bSavedOptions = true;
        } else {
          System.err
              .println("loginmgr.java:  Unable to save color and font settings.");
          milmsgbox errDlg = new milmsgbox("Error");
          errDlg.addMessage(milstring.getInstance().format(
              "Unable to save the %0.",
              new Object[] { getDescription(opts) }));
          errDlg.showDialog(this);
        }
      }
    }
  }

  /**
   * Tells the user that a login without its own file of this type uses the system defaults.
   */
  private void showEditMessage(String sLogin, int type) {
    milstring ms = milstring.getInstance();
    String sOptionType = type == MANAGER_COL ? 
        ms.getString("Manager-Controlled Options") : ms.getString("Preferences");
    milmsgbox dlg = new milmsgbox();
    dlg.addMessage(ms.format("The %0 login does not use a",
        new Object[] { sLogin }));
    dlg.addMessage(ms.format("customized set of %0.",
        new Object[] { sOptionType }));
    dlg.addMessage("\n"); // Add blank line.
    dlg.addMessage(ms.getString("This login uses the system defaults."));
    dlg.showDialog(this);
  }

  private void beep() {
    Toolkit.getDefaultToolkit().beep();
  }

  public void prepareForGc() {
  }

  /**
   * An escape keystroke arrives with command "quit" and fires the close event; the source checks
   * below route the buttons, with the option editors run under a busy cursor.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (e.getActionCommand().equals("quit")) {
      fireActionEvent();
    }

    if (source == m_ManagerOptBtn) {
      busyCursor();
      showOptionsDialog(MANAGER_COL);
      unbusyCursor();
    } else if (source == m_UserOptBtn) {
      busyCursor();
      showOptionsDialog(USER_COL);
      unbusyCursor();
    } else if (source == m_QuitBtn) {
     fireActionEvent();
    }
  }

  /**
   * Same routing as the buttons, keyed by the RMB identifiers given to the menu items.
   */
  public void popupAction(popupevent e) {
    switch (e.getID()) {
      case RMB_MANAGER_OPT:
        showOptionsDialog(MANAGER_COL);
        break;
      case RMB_USER_OPT:
        showOptionsDialog(USER_COL);
        break;
      case RMB_QUIT:
        fireActionEvent();
        break;
    }
  }

  public void popupMenuCanceled(PopupMenuEvent e) {
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
  }

  /**
   * An options item stays visible only when the selected login has that kind of file or is System,
   * matching the check in showOptionsDialog; with no selection or an unknown login the whole menu
   * is hidden.
   */
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    // Hide menu options for incompatible logins.
    int row = m_LoginTable.getSelectedRow();
    if (row < 0) {
      m_PopupMenu.setVisible(false);
      return;
    }
    String login = m_TableModel.getLoginAt(row);
    usertabentry selectedLogin = getLogin(login);
    if (selectedLogin == null) {
      m_PopupMenu.setVisible(false);
      return;
    }

    if (!selectedLogin.hasManagerOpt()
        && !usertabentry.isSystemEntry(selectedLogin)) {
      m_ManagerOptionsItem.setVisible(false);
    } else {
      m_ManagerOptionsItem.setVisible(true);
    }

    if (!selectedLogin.hasUserOpt()
        && !usertabentry.isSystemEntry(selectedLogin)) {
      m_UserOptionsItem.setVisible(false);
    } else {
      m_UserOptionsItem.setVisible(true);
    }
  }

  public void progressdlgAction(progressdlgevent e) {
    // ID 1: loading was cancelled.
    if (e.getID() == 1) {
      // The thread reference is dropped and listeners are told the panel is closing.
      m_Thread = null;
      fireActionEvent();
    }
  }

  public void addActionListener(ActionListener listener) {
    listenerList.add(ActionListener.class, listener);
  }

  public void removeActionListener(ActionListener listener) {
    listenerList.remove(ActionListener.class, listener);
  }

  /**
   * Notifies every ActionListener, last registered first. Example: with two listeners the array
   * has four elements, so i takes 2 and then 0.
   */
  protected void fireActionEvent() {
    String sCommand;
    if (m_bSavedOptions) {
      sCommand = OK_CMD;
    } else {
      sCommand = CANCEL_CMD;
    }
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sCommand);
    // Each listener occupies two elements - the first is the listener class
    // and the second is the listener instance.
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ActionListener.class) {
        ((ActionListener) listeners[i + 1]).actionPerformed(e);
      }
    }
  }
  
  /**
   * Stand-alone driver.
   */
  public static void main(String[] args) {
    mildebug.iiistart(args);     
    loginmgr loginMgr = new loginmgr(login.instance().getUsername(),
        user.getCurrentUser());
    // The process exits only when the close event carries OK_CMD, so quitting without a saved
    // option leaves it running.
    loginMgr.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd != null && cmd.equals(OK_CMD)) {
          System.exit(0);
        }
      }
    });
    loginMgr.startPanel();
    JFrame f = new JFrame("Login Manager");
    f.setContentPane(loginMgr);
    f.pack();
    f.show();
  }

  /**
   * Table model over the user list from usertab: column 0 shows the name, and columns MANAGER_COL
   * and USER_COL show whether each login has that customized file. Check-box edits create or
   * delete the file through the owning panel.
   */
  public static class LoginTableModel extends AbstractTableModel {
    private List m_entries;

    private String[] m_columnNames;
    
    private final loginmgr owner;

    public LoginTableModel(loginmgr owner) {
      this.owner = owner;
      // The owner's m_bUnlimited must already be set when this is built; refresh reuses the same
      // flag.
      m_entries = usertab.getInstance().getUsers(owner.m_bUnlimited);
    }

    public void refresh() {
      m_entries = usertab.getInstance().getUsers(owner.m_bUnlimited);
      fireTableDataChanged();
    }

    public int getRowCount() {
      return m_entries.size();
    }

    public int getColumnCount() {
      return 3;
    }

    /**
     * Names are looked up once and cached for later calls.
     */
    public String getColumnName(int col) {
      if (m_columnNames == null) {
        milstring ms = milstring.getInstance();
        m_columnNames = new String[3];
        m_columnNames[0] = ms.getString("Login");
        m_columnNames[MANAGER_COL] = ms.getString("Manager-Controlled Options");
        m_columnNames[USER_COL] = ms.getString("Preferences");
      }
      return m_columnNames[col];
    }

    /**
     * Returning Boolean for columns 1 and 2 makes JTable render and edit them as check boxes.
     */
    public Class getColumnClass(int col) {
      if (col > 0) {
        return Boolean.class;
      }
      return super.getColumnClass(col);
    }

    /**
     * Values are recomputed from the entry on every call, so a created or deleted file shows after
     * fireTableCellUpdated without reloading the list.
     */
    public Object getValueAt(int row, int col) {
      Object value = null;
      usertabentry entry = getEntryAt(row);
      switch (col) {
        case 0:
          value = entry.getUserName();
          break;
        case MANAGER_COL:
          value = entry.hasManagerOpt() ? Boolean.TRUE : Boolean.FALSE;
          break;
        case USER_COL:
          value = entry.hasUserOpt() ? Boolean.TRUE : Boolean.FALSE;
          break;
      }
      return value;
    }

    public boolean isCellEditable(int row, int col) {
      return col > 0;
    }

    public void setValueAt(Object value, int row, int col) {
      if (col == 0) {
        return;
      }
      if ((col == MANAGER_COL || col == USER_COL)
          && value instanceof Boolean) {

        // System entry cannot have customized options files removed.
        boolean b = ((Boolean) value).booleanValue();
        // Row 0 is refused only for unchecking; checking it goes to createFile, which rejects a
        // System login.
        if (!b && row == 0) {
          milmsgbox dlg = new milmsgbox("Error");
          dlg.addMessage(milstring.getInstance().getString(
              "System options cannot be removed"));
          dlg.showDialog(owner);
          return;
        }

        // Will create or delete either a manager controlled options
        // file or a user options file.
        usertabentry entry = getEntryAt(row);
        // Example: ticking Preferences for a login lists logins that have preferences and copies
        // the chosen one; unticking asks for confirmation and then deletes. Any false result
        // leaves the cell as it was.
        if (b) {
          if (!owner.createFile(entry.getUserName(), col)) {
            // cancelled
            return;
          }
        } else {
          if (!owner.confirmFileDelete(entry.getUserName(), col)){
            return;  // Cancelled.
          }
          if (!owner.deleteFile(entry.getUserName(), col)) {
            return;
          }
        }
        // The cell is redrawn from the entry, and the row is reselected so the buttons follow the
        // edited login.
        fireTableCellUpdated(row, col);
        owner.m_LoginTable.setRowSelectionInterval(row, row);
      }
    }

    /**
     * Row indices refer to the list fetched at construction or at the last refresh.
     */
    public usertabentry getEntryAt(int row) {
      return (usertabentry) m_entries.get(row);
    }

    public String getLoginAt(int row) {
      return getEntryAt(row).getUserName();
    }

    /**
     * Get the login names with customized manager options or
     * user options depending on the specified column.
     */
    public Vector getLogins(int col) {
      // Collects entries whose cell in this column is TRUE; getLoginFromList offers them as the
      // source when copying options.
      Vector logins = new Vector();
      int rowCnt = getRowCount();
      for (int row = 0; row < rowCnt; row++) {
        Object o = getValueAt(row, col);
        if (Boolean.TRUE.equals(o)) {
          logins.add(getEntryAt(row));
        }
      }
      return logins;
    }
  }
}
