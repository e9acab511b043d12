package com.taltalix;

import com.taltalix.util.iiithread;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

/**
 * JDialog extension to supply some common functions
 */
public class iiidialog
    extends JDialog
    implements cursorlistener, iiicontainer, WindowListener {
  // recycled dialogs
  private static Set<iiidialog> m_recycledDialogs = new HashSet<iiidialog> (7);

  protected boolean m_bCentered = true;

  protected iiipanel m_Glass = null;

  private boolean m_bBlockCursor;

  /**
   * Position saved on hide; 0,0 counts as nothing saved.
   */
  private int X = 0, Y = 0; // keep track of position

  private String m_sTitle = "", m_sTitle1 = "", m_sTitle2 = "", m_sTitle3 = "";

  private boolean m_bShown = false;

  private boolean m_bPushed = false;

  private boolean m_bIsClear;

  /**
   * A number of busy calls that are currently in effect,
   * corresponds to number of calls to setBusy(true)
   * made without corresponding to number of calls to setBusy(false)
   */
  private int m_nBusies = 0;

  /**
   * Set by iiieventqueue from the dialog's activation events.
   */
  private boolean m_bActive = false;

  /**
   * True while iiieventqueue dispatches an event of this dialog; a further event that arrives
   * meanwhile (e.g. a second click on a button) is not dispatched.
   */
  private boolean m_bProcessingButton = false;

  void markActive(boolean bActive) {
    m_bActive = bActive;
  }

  boolean _isActive() {
    return m_bActive;
  }

  boolean isProcessingButton() {
    return m_bProcessingButton;
  }

  void setProcessingButton(boolean b) {
    m_bProcessingButton = b;
  }

  /**
   * Builds the dialog.
   * @param panel  the iiipanel that will be associated with a panel
   * @param parent the parent of the panel
   * @param sTitle the title of the panel
   * @param bIsModal true if modal, false otherwise
   */
  private void buildiiidialog(
      iiipanel panel, Window parent, String sTitle, boolean bIsModal) {
    computil.applyComponentOrientation(this);

    setTitle(sTitle);
    setResizable(true);
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    setIiipanel(panel);

    addWindowListener(this);
    m_bIsClear = false;

    // setBusy does nothing until the glass pane is set here.
    m_Glass = getDefaultGlassPane();
    setFocusTraversalPolicy(new OurFocusTraversalPolicy());

    ( (ContentPane) getContentPane()).setTopPanel(new UpperContentPane(false));
  }

  /**
   * Constructor
   * @param panel  the iiipanel that will be associated with a panel
   * @param parent the parent of the panel
   * @param sTitle the title of the panel
   * @param bIsModal true if modal, false otherwise
   */
  public iiidialog(iiipanel panel, Frame parent, String sTitle, boolean bIsModal) {
    super(parent, bIsModal);
    buildiiidialog(panel, parent, sTitle, bIsModal);
  }

  /**
   * Constructor
   * @param panel  the iiipanel that will be associated with a panel
   * @param parent the parent of the panel
   * @param sTitle the title of the panel
   * @param bIsModal true if modal, false otherwise
   */
  public iiidialog(JDialog parent, iiipanel panel, String sTitle, boolean bIsModal) {
    super(parent, bIsModal);
    buildiiidialog(panel, parent, sTitle, bIsModal);
  }

  /**
   * Constructor with default tiltle
   * @param panel  the iiipanel that will be associated with a panel
   * @param parent the parent of the panel
   * @param bIsModal true if modal, false otherwise
   */
  public iiidialog(iiipanel panel, Frame parent, boolean bIsModal) {
    this(panel, parent, "", bIsModal);
  }

  /**
   * Constructor with no work panel
   * @param sTitle the title of the panel
   * @param parent the parent of the panel
   * @param bIsModal true if modal, false otherwise
   */
  public iiidialog(Frame parent, String sTitle, boolean bIsModal) {
    this(null, parent, sTitle, bIsModal);
  }

  /**
   * Constructor with no work panel and default title
   * @param parent the parent of the panel
   */
  public iiidialog(Frame parent) {
    this(null, parent, "", true);
  }

  /**
   * Constructor with no work panel
   * @param sTitle the title of the dialog
   * @param dialog the parent dialog
   * @param bIsModal true if modal, false otherwise
   */
  public iiidialog(String sTitle, JDialog dialog, boolean bIsModal) {
    this(dialog, null, sTitle, bIsModal);
  }

  // convenience methods
  public static iiidialog createDialog(
      iiipanel panel,
      Component parent,
      String title,
      boolean isModal) {
    Window win = SwingUtilities.getWindowAncestor(parent);
    if (win instanceof Frame) {
      return new iiidialog(panel, (Frame)win, title, isModal);
    } else if (win instanceof JDialog) {
      JDialog dlg = (JDialog)win;
      // A child of a modal dialog is always modal, whatever isModal says.
      return new iiidialog(dlg, panel, title, dlg.isModal() || isModal);
    } else {
      // With no Frame or JDialog ancestor, the dialog is owned by the frame JOptionPane supplies,
      // which may be its shared root frame.
      return new iiidialog(panel, JOptionPane.getFrameForComponent(parent), title, isModal);
    }
  }

  private static iiidialog _createOrFail(
      iiipanel panel, Window win,
      String title, boolean isModal,
      String failMsg) {
    if (win instanceof Frame) {
      // A null title becomes "". Unlike createDialog, modality comes from isModal alone.
      return new iiidialog(panel, (Frame)win,
          (title == null ? "" : title), isModal);
    } else if (win instanceof JDialog) {
      return new iiidialog((JDialog)win, panel,
          (title == null ? "" : title), isModal);
    } else {
      throw new IllegalArgumentException(failMsg);
    }

  }

  /**
   * If <tt>c</tt> is contained in a Frame or Dialog heavyweight, creates and
   * returns a new iiidialog.  Else it throws an exception (rather than using a
   * default like JOptionPane).
   */
  static iiidialog createOrFail(
      iiipanel panel, Component c,
      String title, boolean isModal) {
    Window win = SwingUtilities.getWindowAncestor(c);
    return _createOrFail(panel, win, title, isModal, c+" is not contained in a Frame or JDialog");
  }

  /**
   * If <tt>c</tt> is contained in a Frame or Dialog heavyweight that has
   * previously had a recycled dialog created for it, returns the recycled
   * dialog, after putting it into a clear state.  Else, it creates a new
   * <tt>iiidialog</tt>, saves it for recycling, and returns it.  This allows
   * applications to avoid leaking memory associated with iiidialogs, at
   * the cost of some loss in dialog isolation.
   */
  public static iiidialog getRecycledDialog(Component c) {
    if (c == null) throw new IllegalArgumentException("component is null");
    Window w = SwingUtilities.getWindowAncestor(c);
    // The set holds at most one dialog per parent window, matched by getParent() identity. Nothing
    // here removes entries, so a recycled dialog stays referenced for the life of the class.
    for (Iterator<iiidialog> i = m_recycledDialogs.iterator(); i.hasNext(); ) {
      iiidialog dlg = i.next();
      if (dlg.getParent() == w) {
        // A dialog that is already cleared is returned as is. Otherwise clear() strips its work
        // panel, toolbar and menu bar, and a root pane is recreated only if none is left.
        if (!dlg.m_bIsClear) {
          dlg.clear();
          if (dlg.getRootPane() == null) {
            dlg.setRootPane(dlg.createRootPane());
          }
        }
        return dlg;
      }
    }
    // ok, make a new dialog
    iiidialog dlg = _createOrFail(null, w, "", true,
        c + " is not contained in a Frame or JDialog");
    // New recycled dialogs are modal, with an empty title and no work panel.
    m_recycledDialogs.add(dlg);
    return dlg;
  }

  /**
   * JDialog's constructor calls this while building the dialog, before this class's field
   * initializers have run, so it must not depend on instance fields.
   */
  protected JRootPane createRootPane() {
    return new RootPane();
  }

  protected void setRootPane(JRootPane root) {
    // Only a RootPane or null is accepted. The casts of getContentPane() to ContentPane throughout
    // this class depend on it.
    if (root != null && !(root instanceof RootPane)) {
      throw new IllegalComponentStateException("root pane must be a RootPane");
    }
    super.setRootPane(root);
  }

  /**
   * Gets the default glass pane for disabling the iiidialog.
   * @return iiipanel the default glass pane.
   */
  protected iiipanel getDefaultGlassPane() {
    return new busyglasspane(this);
  }

  /**
   * The initial JLabel field attached to the dialog.
   * Can be used by lengthy processes to notifies the user what
   * is going on. Does not include Toolbar buttons
   * @return JLabel   the mode label.
   */
  public JLabel getModeLabel() {
    return ( (ContentPane) getContentPane()).getLabel();
  }

  /**
   * The toolbar associated with dialog.
   * @return iiitoolbar the toolbar instance
   */
  public iiitoolbar getToolbar() {
    return ( (ContentPane) getContentPane()).getToolbar();
  }

  /**
   * Sets whether the content pane uses a longer label.
   */
  public void setUseLongerLabel(boolean b) {
    ( (ContentPane) getContentPane()).setUseLongerLabel(b);
  }

  /**
   * Sets the toolbar associated with the dialog.
   * @param toolbar an iiitoolbar instance
   */
  public void setToolbar(iiitoolbar toolbar) {
    // A non-null toolbar marks the dialog as in use, so getRecycledDialog clears it before reuse.
    if (toolbar != null) {
      m_bIsClear = false;
    }
    ( (ContentPane) getContentPane()).setToolbar(toolbar);
  }

  /**
   * Put the iiiPanel for the search mode.
   */
  public void setSearchPanel(iiipanel searchPanel) {
    ( (ContentPane) getContentPane()).setSearchPanel(searchPanel);
  }

  public void setSearchStringDisplay(JLabel searchStringDisplay) {
    ( (ContentPane) getContentPane()).setSearchStringDisplay(searchStringDisplay);
  }
  
  public statusbar getStatusBar()
  {
      return ((ContentPane) getContentPane()).getStatusBar();
  }

  public void setStatusBar(statusbar statusBar)
  {
      ((ContentPane) getContentPane()).setStatusBar(statusBar);
  }

  // Cursor -----------------------------------------------------------------------------------------------------------
  /**
   * Sets the cursor unless cursor changes are blocked.
   */
  public synchronized void setCursor(Cursor c) {
    // While blocked, every cursor change is dropped, including those from cursorEvent.
    if (getBlockCursor()) {
      return;
    }

    super.setCursor(c);
  }

  public synchronized boolean getBlockCursor() {
    return m_bBlockCursor;
  }

  public synchronized void setBlockCursor(boolean b) {
    m_bBlockCursor = b;
  }

  /**
   * Shows or hides the glass pane to block user input while the dialog is busy.
   * Calls are counted; the glass pane is hidden once every setBusy(true) has
   * been matched by a setBusy(false). Only effective on the event dispatch thread.
   */
  public void setBusy(boolean b) {
    // Calls off the event dispatch thread are ignored and do not change the count. For example,
    // true, true, false keeps the glass pane up, and the next false hides it. Extra false calls
    // leave the count at 0.
    if (m_Glass == null || !EventQueue.isDispatchThread()) {
      return;
    }

    if (b) {
      m_nBusies++;
      m_Glass.setVisible(true);
    } else {
      if (m_nBusies > 0) {
        m_nBusies--;
      }
      if (m_nBusies == 0) {
        m_Glass.setVisible(false);
      }
    }
  }

  /**
   *  Getter method for work panel
   *  @return iiipanel input panel associated with dialog.
   */
  public iiipanel getWorkPanel() {
    return ( (ContentPane) getContentPane()).getWorkPanel();
  }

  /**
   * Alias for getWorkPanel.
   *
   * @return iiipanel work panel
   */
  public iiipanel getIiipanel() {
    return getWorkPanel();
  }

  /**
   *  Setter method for work panel. Used in case you want to change the panel
   *  because the dialog will be used for some other function.
   *  @param workPanel the iiipanel to be associated with this dialog
   */
  public void setWorkPanel(iiipanel workPanel) {
    // The old panel is removed first, dropping its actions and macro keys, before the new one is
    // installed and registered.
    if (workPanel != null) {
      removeWorkPanel();
      ( (ContentPane) getContentPane()).setWorkPanel(workPanel);
      computil.applyComponentOrientation(this, workPanel);

      workPanel.updateTitle();
      workPanel.setSourceComponent(this);
      workPanel.registerMacroKeys();
      enableInputMethods(true);

      m_bIsClear = false;
    } else {
      removeWorkPanel();
      ( (ContentPane) getContentPane()).setWorkPanel(null);
    }
    repaint();
  }

  /**
   * Alias for setWorkPanel
   */
  public void setIiipanel(iiipanel panel) {
    setWorkPanel(panel);
  }

  /**
   * Removes current work panel
   */
  public void removeWorkPanel() {
    if (getWorkPanel() != null) {
      removeWorkPanel(getWorkPanel());
    }
  }

  /**
   * Removes current iiipanel
   */
  public void removeCurrentIiipanel() {
    removeWorkPanel();
  }

  /**
   *  Removes work panel to be switched with a new panel
   *  @param workPanel    the iiipanel object to be removed
   */
  public void removeWorkPanel(iiipanel workPanel) {
    if (workPanel != null) {
      ( (ContentPane) getContentPane()).remove(workPanel);
      if (iiiactionmanager.hasManager(this)) {
        workPanel.removeActions(iiiactionmanager.getManager(this));
      }
      workPanel.unregisterMacroKeys();
    }
  }

  /**
   * Alias for removeWorkPanel()
   * @param  workPanel    the iiipanel object to be removed
   */
  public void removeIiiPanel(iiipanel workPanel) {
    removeWorkPanel(workPanel);
  }

  /**
   * Alias for removeWorkPanel()
   */
  public void removeIiiPanel() {
    removeWorkPanel();
  }

  //-------------------------------------------------------------------------
  //  TITLE HANDLING
  //-------------------------------------------------------------------------

  /**
   * Helper	method
   * @param s A string to check.
   * @return true if the string is empty or all spaces
   */
  private static boolean isAllSpaces(String s) {
    // Only the space character counts, so a string of tabs is not all spaces. An empty string is.
    // Null is not handled, so callers normalise first.
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) != ' ') {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the full title, every field separated.
   * @return Concatenated string
   */
  public String getFullTitle() {
    // clear() sets title fields to null, so they are reset to empty strings here before use.
    if (m_sTitle == null) {
      m_sTitle = "";
    } // make sure none are null
    if (m_sTitle1 == null) {
      m_sTitle1 = "";
    }
    if (m_sTitle2 == null) {
      m_sTitle2 = "";
    }
    if (m_sTitle3 == null) {
      m_sTitle3 = "";
    }

    // Parts are joined with char 183 with a space on each side, and blank parts are skipped. For
    // example, "Edit", "", "Item" gives Edit, delimiter, Item. With a blank main title, the first
    // non-blank subtitle leads.
    String sDelimiter = " " + (char) 183 + " ";
    String sTitle = "";
    if (!isAllSpaces(m_sTitle)) {
      // normal behavior - full title
      sTitle = m_sTitle;
      if (!isAllSpaces(m_sTitle1)) {
        sTitle += sDelimiter + m_sTitle1;
      }
      if (!isAllSpaces(m_sTitle2)) {
        sTitle += sDelimiter + m_sTitle2;
      }
      if (!isAllSpaces(m_sTitle3)) {
        sTitle += sDelimiter + m_sTitle3;
      }
    } else {
      // fall off - try to put together a reasonable title if the main title
      // is empty. Subtle efforts to avoid extra spaces, etc.
      if (!isAllSpaces(m_sTitle1)) {
        sTitle = m_sTitle1;
        if (!isAllSpaces(m_sTitle2)) {
          sTitle += sDelimiter + m_sTitle2;
        }
        if (!isAllSpaces(m_sTitle3)) {
          sTitle += sDelimiter + m_sTitle3;
        }
      } else if (!isAllSpaces(m_sTitle2)) {
        sTitle = m_sTitle2;
        if (!isAllSpaces(m_sTitle3)) {
          sTitle += sDelimiter + m_sTitle3;
        }
      } else if (!isAllSpaces(m_sTitle3)) {
        sTitle = m_sTitle3;
      }
    }
    return sTitle;
  }

  /**
   * Updates internal title from m_sTitle - m_sTitle3
   */
  public void updateTitle() {
    String fullTitle = getFullTitle();
    super.setTitle(fullTitle);
  }

  /**
   * Sets the title for the dialog.
   * @param sTitle the title.
   */
  public void setTitle(String sTitle, String sTitle1, String sTitle2, String sTitle3) {
    m_sTitle = sTitle;
    m_sTitle1 = sTitle1;
    m_sTitle2 = sTitle2;
    m_sTitle3 = sTitle3;
    updateTitle();
  }

  public void setTitle(String sTitle, String sTitle1, String sTitle2) {
    m_sTitle = sTitle;
    m_sTitle1 = sTitle1;
    m_sTitle2 = sTitle2;
    updateTitle();
  }

  public void setTitle(String sTitle, String sTitle1) {
    m_sTitle = sTitle;
    m_sTitle1 = sTitle1;
    updateTitle();
  }

  /**
   * Sets the main dialog title.
   */
  public void setTitle(String sTitle) {
    m_sTitle = sTitle;
    updateTitle();
  }

  /**
   * Set optional title1.
   */
  public void setTitle1(String sTitle1) {
    m_sTitle1 = sTitle1;
    updateTitle();
  }

  /**
   * Set optional title2.
   */
  public void setTitle2(String sTitle2) {
    m_sTitle2 = sTitle2;
    updateTitle();
  }

  /**
   * Set optional title3.
   */
  public void setTitle3(String sTitle3) {
    m_sTitle3 = sTitle3;
    updateTitle();
  }

  @Override
  public void setJMenuBar(JMenuBar menuBar) {
    if (menuBar != null) {
      computil.applyComponentOrientation(this, menuBar);
    }

    super.setJMenuBar(menuBar);
  }

  /**
   * Retrieves the iiidialog parent of the panel, if any.
   * @param p a iiipanel
   * @return the iiidialog
   */
  public static iiidialog getIiipanelParent(iiipanel p) {
    // Walks up the parent chain starting from the panel itself. A null panel, or one outside any
    // iiidialog, gives null.
    Container c = p;
    while (c != null) {
      if (c instanceof iiidialog) {
        return (iiidialog) c;
      }
      c = c.getParent();
    }

    return null;
  }

  /**
   * Brings up a dialog
   * @param     b       if true, displays the dialog, otherwise hide it.
   */
  public void setVisible(boolean b) {
    // store into and retrieve window stack
    if (b) {
      // Every show pushes onto the window stack and every hide pops, so show and hide calls must
      // stay paired.
      windowstack.getInstance().push(this);
      m_bPushed = true;
    } else if (m_bPushed) {
      windowstack.getInstance().pop();
      m_bPushed = false;
    }

    // The saved position is restored only when one was recorded and the dialog sits at 0,0.
    // centerDisplay runs afterwards, so the restored position survives only when centering is off.
    if (b && (X > 0 || Y > 0)) {
      Rectangle r = getBounds();
      if (r.getX() == 0 && r.getY() == 0) {
        // restore the last position if the dialog is at 0,0
        setBounds(new Rectangle(X, Y, (int) r.getWidth(), (int) r.getHeight()));
      }
    }

    if (!b) {
      // The position is saved on every hide, including the one made by clear().
      Rectangle r = getBounds(); // store past position
      X = (int) r.getX();
      Y = (int) r.getY();
    }

    if (b) {
      if (null != getWorkPanel()) {
        getWorkPanel().setVisible(b);
      }

      // if testscript is running and this dialog can run scripting
      // then initiate command running
      if (testscript.isRunning()
          && getWorkPanel() instanceof scriptable) {
        // During a test-script run, the current command goes to the work panel one second later,
        // on the event dispatch thread. The work panel is looked up again at that moment.
        Runnable r = new Runnable() {
          public void run() {
            try {
              iiithread.sleep(1000);
            } catch (InterruptedException e) {
            }

            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                testcommand cmd = testscript.getCurrentCommand();
                ( (scriptable) getWorkPanel()).runCommand(cmd);
              }
            });
          }
        };

        new iiithread(r, "run-command").start();
      }

      // The first show is not added to WindowQueue; later shows are. Hiding always removes the
      // dialog.
      if (m_bShown) {
        WindowQueue.addWindow(this);
      } else {
        m_bShown = true;
      }
    }

    if (b) {
      // While isCentered() is true, centering happens on every show, not only the first.
      centerDisplay();
    }
    super.setVisible(b);
    if (!b) {
      // take it out of the queue.
      WindowQueue.removeWindow(this);
    }
    updateTitle();
  }

  public void show() {
    show(0);
  }

  public void show(int numOfWindows) {
    // Each extra window shifts the dialog 30 pixels right and down from center.
    centerDisplay(numOfWindows);

    try {
      // A NullPointerException from showing is swallowed.
      super.show();
    } catch (NullPointerException npe) {
    }
  }

  /**
   * Centers the dialog onto the screen
   */
  protected void centerDisplay() {
    centerDisplay(0);
  }

  protected void centerDisplay(int numOfWindows) {
    if (isCentered()) {
      GraphicsConfiguration graphicsConfig = getGraphicsConfiguration();

      Rectangle bounds = graphicsConfig.getBounds();

      Dimension dim = new Dimension(bounds.width, bounds.height);

      Dimension size = getSize();

      // Adjust dimension if out of bounds
      if ((size.width > dim.width) || (size.height > dim.height)) {
        size.width = Math.min(size.width, dim.width);
        size.height = Math.min(size.height, dim.height);

        setSize(size);
      }

      int offsetWeight = 30;
      int offset = numOfWindows * offsetWeight;
      // For example, on a 1920x1080 screen at 0,0, an 800x600 dialog with numOfWindows 1 lands at
      // x = 560 + 30 = 590 and y = 240 + 30 = 270. The size was first clamped to the screen.
      int centerX = bounds.x + (dim.width - size.width) / 2 + offset;
      int centerY = bounds.y + (dim.height - size.height) / 2 + offset;

      setLocation(centerX, centerY);
    }
  }

  /**
   * Defines by a flag if the dialog will be centered
   * during its initial show.
   */
  public void setCentered(boolean bCentered) {
    m_bCentered = bCentered;
  }

  /**
   * Returns true if the dialog will be centered on the window
   * during its initial show.
   */
  public boolean isCentered() {
    return m_bCentered;
  }

  public void prepareForGc() {
  }

  // cursorlistener  --------------------------------------------------------------------------------------------------
  public void cursorEvent(cursorevent e) {
    final int BUSY = 1;
    final int READY = 2;

    int nID = e.getID();

    // Only IDs 1 and 2 change the cursor; other IDs are ignored.
    if (nID == BUSY) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
    if (nID == READY) {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  public void dispose() {
    // clear() runs after the native resources are released, and returns at once if the dialog was
    // already cleared.
    super.dispose();
    clear();
  }

  /**
   * Releases references held by the dialog so that it can be garbage collected.
   */
  public void clear() {
    // Once this flag is set, only setWorkPanel with a panel, or setToolbar with a toolbar, marks
    // the dialog as in use again. getRecycledDialog then clears it before reuse.
    if (m_bIsClear) {
      return;
    }

    enableInputMethods(false);
    m_bIsClear = true;
    System.out.println("iiidialog clear");
    setVisible(false);
    // action manager
    if (iiiactionmanager.hasManager(this)) {
      iiiactionmanager.getManager(this).clear();
    }

    // C O N T E N T   PANE
    ContentPane cp = (ContentPane) getContentPane();
    cp.setToolbar(null);

    // L A Y E R E D   PANE
    JRootPane rp = getRootPane();
    if (rp.getContentPane() != null) {
      rp.getContentPane().removeAll();
    }
    rp.setJMenuBar(null);

    // KEYBOARD MANAGER
    try {
      // Removes this dialog from the container map of Swing's internal keyboard manager, using
      // reflection, so that map no longer holds it. Any exception is printed and clearing carries
      // on.
      Class cl = Class.forName("javax.swing.KeyboardManager");
      Field fld1 = cl.getDeclaredField("currentManager");
      fld1.setAccessible(true);
      Object mgr = fld1.get(null);
      fld1.setAccessible(false);
      Field fld2 = cl.getDeclaredField("containerMap");
      fld2.setAccessible(true);
      Hashtable ht = (Hashtable)fld2.get(mgr);
      fld2.setAccessible(false);
      ht.remove(this);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // C O N T E N T   PANE
    cp.setWorkPanel(null);

    // After this the dialog no longer reports activation to AlwaysOnTopManager.
    removeWindowListener(this);

    // getFullTitle turns these nulls back into empty strings.
    m_sTitle = m_sTitle1 = m_sTitle2 = m_sTitle3 = null;
  }

  // WindowListener ---------------------------------------------------------------------------------------------------
  /**
   * Implements window listener method.
   */
  public void windowActivated(WindowEvent windowEvent) {
    // Each activation makes this dialog the current one for AlwaysOnTopManager.
    AlwaysOnTopManager.setCurrent(this);
  }

  /**
   * Implements window listener method.
   */
  public void windowClosed(WindowEvent windowEvent) {
  }

  /**
   * Implements window listener method.
   */
  public void windowClosing(WindowEvent windowEvent) {
  }

  /**
   * Implements window listener method.
   */
  public void windowDeactivated(WindowEvent windowEvent) {
  }

  /**
   * Implements window listener method.
   */
  public void windowDeiconified(WindowEvent windowEvent) {
  }

  /**
   * Implements window listener method.
   */
  public void windowIconified(WindowEvent windowEvent) {
  }

  /**
   * Implements window listener method.
   */
  public void windowOpened(WindowEvent windowEvent) {
  }

  private static class OurFocusTraversalPolicy
      extends LayoutFocusTraversalPolicy {
    public Component getDefaultComponent(Container root) {
      if (root instanceof iiidialog) {
        // The work panel's default focus component wins when the policy accepts it; otherwise
        // layout order decides.
        iiipanel workPanel = ((iiidialog)root).getWorkPanel();
        if (workPanel != null) {
          Component dflt = workPanel.getDefaultFocusComponent();
          if (dflt != null && accept(dflt)) {
            return dflt;
          }
        }
      }
      return super.getDefaultComponent(root);
    }
  }
}
