/*
 * Shows a multi-page wizard as a panel inside a dialog. A message label sits on top, one card per
 * page fills the middle, and Previous, Next, Cancel and Finish buttons sit at the bottom. Pages
 * come from a tree of reqoperationwizardnode objects: setRoot shows the root, and next or prev
 * moves to a child or back to the parent, updating the step counters that decide which buttons are
 * enabled. Button presses and window closing never move the wizard directly; they become
 * reqoperationwizardevent objects for registered listeners. Each node's id string is both its card
 * name and its key in the set of added cards.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.tree.TreeNode;

/*
 * A wizard panel for request operations.
*/

public class reqoperationwizard extends iiipanel {
  private JButton m_PrevBtn;
  private JButton m_NextBtn;
  private JButton m_CancelBtn;
  private JButton m_FinishBtn;
  private JLabel m_MsgLabel;
  private iiipanel m_CardPanel;
  private iiidialog m_Dialog;
  private ActionHandler m_ActionHandler;
  private WindowHandler m_WindowHandler;
  private DefaultButtonHandler m_BtnHandler;
  /**
   * Depth of the current node below the root, starting at 0; next adds one and prev subtracts one.
   */
  private int m_nIndex =0;
  /**
   * Step index at which Finish becomes enabled. It grows by one for the root and for each entered
   * node that has children, so a root with one leaf child gives 1 and a childless root gives 0.
   */
  private int m_nTotal =0;
  /**
   * Guards pack so the layout is built only once.
   */
  private boolean m_bIsPacked = false;
  private boolean m_bIsBatch = false;
  /**
   * One-shot request to enable Finish and disable Next at the next button update; setButtonState
   * clears it.
   */
  private boolean m_bExitEarly = false;;
  private reqoperationwizardnode m_Root;
  private reqoperationwizardnode m_CurrentNode;
  /**
   * Ids of nodes whose display components are already cards in m_CardPanel, so revisiting a node
   * does not add its component again.
   */
  private HashSet m_CompSet;

   /**
    * Default constructor.
    */
  public reqoperationwizard() {
    m_bIsBatch = false;
    initialize();
  }

  /**
   * Constructor.
   *
   * @param      bIsBatch   Indicates batch mode.
   */
  public reqoperationwizard(boolean bIsBatch) {
    m_bIsBatch = bIsBatch;
    initialize();
  }

  /**
   * Cancel is the only button left enabled until setButtonState first runs; the components are
   * laid out later by pack.
   */
  private void initialize() {
    m_PrevBtn = computil.getJButton("Pre&vious");
    m_NextBtn = computil.getJButton("Next");
    m_CancelBtn = computil.getJButton("Cancel");
    m_FinishBtn = computil.getJButton("Finish_ILL");
    m_ActionHandler = new ActionHandler(this);
    m_PrevBtn.addActionListener(m_ActionHandler);
    m_NextBtn.addActionListener(m_ActionHandler);
    m_CancelBtn.addActionListener(m_ActionHandler);
    m_FinishBtn.addActionListener(m_ActionHandler);
    m_PrevBtn.setEnabled(false);
    m_NextBtn.setEnabled(false);
    m_FinishBtn.setEnabled(false);

    //Enter key clicks the current default button
    m_BtnHandler = new DefaultButtonHandler();

    // Registered for the whole focused window, so Enter triggers the current default button
    // whichever child has focus.
    registerKeyboardAction(m_BtnHandler, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);

    Font tmp = UIManager.getFont("Label.font");
    // Same family and style as the look-and-feel label font, enlarged to 18 points for the page
    // message.
    Font f = new Font(tmp.getName(), tmp.getStyle(), 18);
    tmp = null;
    m_MsgLabel = new JLabel("");
    m_MsgLabel.setFont(f);

    m_CardPanel = new iiipanel(new iiicardlayout());
    m_CompSet = new HashSet();
  }

  /**
   * Reset wizard.
   */
  public void reset() {
    // Both counters must be zeroed here because setRoot only increments m_nTotal and never clears
    // it.
    m_nIndex = 0;
    m_nTotal = 0;
    setRoot(m_Root);
    return;
  }

  /**
   * Remove a wizard node from this wizard.
   *
   * @param    node    The node.
   */
 public void removeNode(reqoperationwizardnode node) {
    if (node == null) {
      return;
    }
    reqoperationwizardnode child = null;
    // Removes descendants depth first, but leaves node itself in the tree and on the card panel. A
    // child that has children is emptied by the recursive call, stays at index 0, and is removed
    // as a leaf on the next pass. For example, root 0 with child 0.0 holding leaf 0.0.0 removes
    // 0.0.0 first, then 0.0.
    while (node.getChildCount() > 0) {
      child = (reqoperationwizardnode) node.getChildAt(0);
      if (child.getChildCount() > 0) {
        removeNode(child);
      }
      else {
        node.remove(child);
        m_CardPanel.remove(child.getDisplay());
        m_CompSet.remove(child.toString());
      }
    }
  }

  /**
   * Set the root node.
   *
   * @param rootNode    The root node.
   */
  public void setRoot(reqoperationwizardnode rootNode) {
    // Builds the layout on first use so the card panel is in place before cards are added and
    // shown.
    pack();
    if (m_Root == null || m_Root != rootNode) {
      m_Root = rootNode;
    }
    m_CurrentNode = m_Root;
    m_MsgLabel.setText(m_Root.getMessage());
    // The root's card is added only once, even when reset calls setRoot again with the same root.
    if (m_CompSet.contains(m_Root.toString()) == false) {
      addToPanel(m_Root);
    }
    // A root with children counts as one step before Finish; a childless root leaves m_nTotal at
    // 0, so Finish is enabled at once.
    if (m_Root.getChildCount() > 0) {
      ++m_nTotal;
    }
    setButtonState();
    iiicardlayout layout= (iiicardlayout) m_CardPanel.getLayout();
    layout.show(m_CardPanel, m_Root.toString());
    return;
  }

  /**
   * Get the current node.
   *
   * @return    The current node.
   */
  public reqoperationwizardnode getCurrentNode() {
    return m_CurrentNode;
  }

  /**
   * Move to the previous node.
   */
  public void prev() {
    // At the root, getParent returns null and nothing changes.
    TreeNode prevNode= m_CurrentNode.getParent();
    if (prevNode == null) {
      return;
    }
    m_CurrentNode = (reqoperationwizardnode) prevNode;
    m_MsgLabel.setText(m_CurrentNode.getMessage());
    --m_nIndex;
    // Moving back drops any steps counted deeper in the tree. Going from depth 2 to depth 1 makes
    // the total 2, so Next is enabled again and Finish is not.
    m_nTotal = m_nIndex +1;
    setButtonState();
    iiicardlayout layout= (iiicardlayout) m_CardPanel.getLayout();
    layout.show(m_CardPanel, m_CurrentNode.toString());
  }

  /**
   * Move to the next node.
   */
  public void next() {
    next(0);
  }

  /**
   * Move to the next node.
   *
   * @param   nChildIndex    The child node index.
   */
  public void next(int nChildIndex) {
    TreeNode nextNode= null;
    // A negative index leaves the wizard where it is. An index past the last child makes
    // DefaultMutableTreeNode.getChildAt throw rather than return null.
    if (nChildIndex >= 0) {
      nextNode = m_CurrentNode.getChildAt(nChildIndex);
    }
    if (nextNode == null) {
      return;
    }
    m_CurrentNode = (reqoperationwizardnode) nextNode;
    m_MsgLabel.setText(m_CurrentNode.getMessage());
    ++m_nIndex;
    // Entering a node with children adds a step, keeping Finish off until a leaf is reached.
    // Entering a leaf leaves index equal to total, which enables Finish.
    if (m_CurrentNode.getChildCount() > 0) {
      ++m_nTotal;
    }
    setButtonState();
    // The card is added the first time a node is entered, after the buttons are updated but before
    // the card is shown.
    if (m_CompSet.contains(m_CurrentNode.toString()) == false) {
      addToPanel(m_CurrentNode);
    }
    iiicardlayout layout= (iiicardlayout) m_CardPanel.getLayout();
    layout.show(m_CardPanel, m_CurrentNode.toString());
    return;
  }

  /**
   * Get the current node index.
   *
   * @return    Current node index.
   */
  public int getIndex() {
    return m_nIndex;
  }

  private void setButtonState() {
    // Previous needs both a non-root position and the current node's own permission.
    if (m_nIndex != 0) {
      m_PrevBtn.setEnabled(m_CurrentNode.isPrevCapable());
    }
    else {
      m_PrevBtn.setEnabled(false);
    }
    if (m_nIndex < m_nTotal) {
      // Next needs steps left, the node's permission and no pending early-finish request.
      m_NextBtn.setEnabled(m_CurrentNode.isNextCapable() && m_bExitEarly == false);
    }
    else {
      m_NextBtn.setEnabled(false);
    }
    // For example, after setRoot on a root with one leaf child, index 0 and total 1 give Next on
    // and Finish off; after next, 1 and 1 give Finish on and Next off.
    m_FinishBtn.setEnabled(m_nIndex == m_nTotal || m_bExitEarly);
    m_bExitEarly = false;
    // Make Finish, Next or Cancel the default button
    if (m_FinishBtn.isEnabled()) {
      m_BtnHandler.set(m_FinishBtn);
    }
    else if (m_NextBtn.isEnabled()){
      m_BtnHandler.set(m_NextBtn);
    }
    else {
      m_BtnHandler.set(m_CancelBtn);
    }

  }

  /**
   * Change the current node to the final state.
   *
   * @param    bSet    The final state.
   */
  public void changeCurrentNodeFinal(boolean bSet) {
    // Takes effect at the next setRoot, next or prev, since only those call setButtonState.
    m_bExitEarly = bSet;
  }

  /**
   * The node's id is both the card name used by show and the key kept in m_CompSet.
   */
  private void addToPanel(reqoperationwizardnode node) {
    Component c = node.getDisplay();
    m_CardPanel.add(c, node.toString());
    m_CompSet.add(node.toString());
    return;
  }

   /**
   * Layout and pack the components on the panel.
   */
  public void pack() {
    if (m_bIsPacked == true) {
      return;
    }
    m_bIsPacked = true;
    // Horizontal glue before the buttons pushes them to the trailing end of the row.
    Box b = new Box(BoxLayout.LINE_AXIS);
    computil.applyComponentOrientation(b);
    b.add(Box.createHorizontalGlue());
    b.add(m_PrevBtn);
    b.add(m_NextBtn);
    b.add(m_CancelBtn);
    b.add(m_FinishBtn);
    setLayout(new BorderLayout());
    add(m_MsgLabel, BorderLayout.NORTH);
    add(m_CardPanel, BorderLayout.CENTER);
    add(b, BorderLayout.SOUTH);
  }

  /**
   * Add a listener to this panel.
   *
   * @param    l    The listener to add.
   */
  public void addReqOperationWizardListener(reqoperationwizardlistener l) {
    listenerList.add(reqoperationwizardlistener.class, l);
  }

  /**
   * Remove a listener added to this panel.
   *
   * @param    l    The listener to remove.
   */
  public void removeReqOperationWizardListener(reqoperationwizardlistener l) {
    listenerList.remove(reqoperationwizardlistener.class, l);
  }

  /**
   * Fire an event to all listeners of this panel.
   *
   * @param    event    An event object.
   */
  public void fireWizardEvent(reqoperationwizardevent event) {
    if (event == null) {
      return;
    }
    Object[] listeners= listenerList.getListenerList();
    // The list stores class and listener in pairs; walking from the end notifies the most recently
    // added listener first.
    for(int i= listeners.length-2; i>=0; i-=2) {
      if(listeners[i] == reqoperationwizardlistener.class) {
        reqoperationwizardlistener l= (reqoperationwizardlistener) listeners[i+1];
        l.progress(event);
      }
    }
  }

  private void initializeDialog(boolean bCreate) {
    if (!m_bIsPacked) {
      pack();
    }
    // An existing dialog is kept unless bCreate asks for a fresh check against the current top
    // window.
    if (m_Dialog == null || bCreate) {
      milstring m = milstring.getInstance();
      iiidialog oldDialog = m_Dialog;
      m_Dialog = getDialog(m_Dialog);
      // A replaced dialog is disposed once the new one exists.
      if (oldDialog != null && oldDialog != m_Dialog) {
        oldDialog.dispose();
      }
      m_Dialog.setTitle(m_bIsBatch ? m.getString("Batch Acquire Wizard") : m.getString("Operation Wizard"));
      m_Dialog.setIiipanel(this);
      m_Dialog.pack();
    }
  }

  private iiidialog getDialog(iiidialog dlg) {
    Component comp = windowstack.getInstance().getTopComponent();

    if (dlg != null) {
      // An existing dialog is reused only while its owner is still the top component that
      // windowstack reports.
      if (comp != null && dlg.getOwner() == comp) {
        return dlg;
      }
    }
    iiidialog d = null;
    if (comp == null) {
      d = new iiidialog(getTopLevelFrame(), "", true);
    }
    else if (comp instanceof java.awt.Frame) {
      d = new iiidialog((Frame) comp, "", true);
    }
    else if (comp instanceof javax.swing.JDialog) {
      d = new iiidialog("", (JDialog) comp, true);
    }
    if (d != null) {
      // Closing the window does nothing by itself; WindowHandler turns the close into a CANCEL
      // event, and the listener decides whether to hide the dialog.
      d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    }
    return d;
  }

  /**
   * Shows or hides the wizard dialog.
   */
  public void display(boolean bShow) {
    // Showing always re-checks the dialog owner; hiding only creates a dialog if none exists yet.
    initializeDialog(bShow);

    if (bShow) {
      // A new window handler is attached each time the dialog is shown and removed again when it
      // is hidden.
      m_WindowHandler = new WindowHandler(this);
      m_Dialog.addWindowListener(m_WindowHandler);
      m_Dialog.setIiipanel(this);
      m_Dialog.pack();
      m_Dialog.setVisible(true);
    }
    else {
      m_Dialog.setVisible(false);
      m_Dialog.setIiipanel(null);
      m_Dialog.removeWindowListener(m_WindowHandler);
      m_WindowHandler = null;
    }
  }

  /*
   Fires wizard events when a button is pressed.*/
  class ActionHandler extends AbstractAction {
    private Object im_Source;

    /**
     * Constructor.
     *
     * @param    source    Object initiating the event.
     */
    public ActionHandler(Object source) {
      // The source is the wizard itself, so listeners receive the wizard as the event source.
      im_Source = source;
    }

    public void actionPerformed(ActionEvent e) {
      reqoperationwizardevent event= null;
      Object source= e.getSource();
      // Buttons are told apart by identity; an unknown source leaves event null, which
      // fireWizardEvent drops.
      if (source == m_PrevBtn) {
        event = new reqoperationwizardevent(im_Source, reqoperationwizardevent.PREV);
      }
      else if (source == m_NextBtn) {
        event = new reqoperationwizardevent(im_Source, reqoperationwizardevent.NEXT);
      }
      else if (source == m_CancelBtn) {
        event = new reqoperationwizardevent(im_Source, reqoperationwizardevent.CANCEL);
      }
      else if (source == m_FinishBtn) {
        AppContext.refreshBrowser();
        event = new reqoperationwizardevent(im_Source, reqoperationwizardevent.FINISH);
      }
      fireWizardEvent(event);
    return;
    }
  }

  /*
  Key event handler for shortcut key strokes.*/
  class DefaultButtonHandler extends AbstractAction {
    private JButton im_DefaultBtn;
    private Border im_NormalBorder;
    private Border im_DefaultBorder;

    //Mark the given button as the default button with a darker border
    public void set(JButton b) {

      if (b == null) {
        return;
      }
      // The normal border is taken from the first button passed and reused for every button after
      // that, with a dark two-pixel matte drawn around it for the default one.
      if (im_NormalBorder == null) {
        im_NormalBorder = b.getBorder();
        Border outside = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.darkGray);
        im_DefaultBorder = BorderFactory.createCompoundBorder(outside, im_NormalBorder);
      }
      // The previous default button gets the normal border back before the new one is marked.
      if (im_DefaultBtn != null) {
        im_DefaultBtn.setBorder(im_NormalBorder);
      }
      im_DefaultBtn = b;
      im_DefaultBtn.setBorder(im_DefaultBorder);
    }

    public void actionPerformed(ActionEvent e) {
      if (im_DefaultBtn != null) {
        im_DefaultBtn.doClick(0);
      }
    }
  }


  /*
   Treats closing the window as Cancel.*/
  class WindowHandler extends WindowAdapter {
    private Object im_Source;

    /**
     * Constructor.
     *
     * @param    source    Object initiating the event.
     */
    public WindowHandler(Object source) {
      im_Source = source;
    }

    /**
     * Closing the window is reported as CANCEL, the same as pressing Cancel.
     */
    public void windowClosing(WindowEvent e) {
      reqoperationwizardevent event = new reqoperationwizardevent(im_Source, reqoperationwizardevent.CANCEL);
      fireWizardEvent(event);
    return;
    }
  }
}
