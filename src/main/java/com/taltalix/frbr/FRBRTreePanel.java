/*
 * Shows FRBR search results as a browse tab holding a JTree over FRBRTreeModel. executeSearch
 * hands a task that calls populate to a progress dialog, then refreshes the status bar and selects
 * the first row. populate clears the model, asks FRBRProto for matching works using the user's
 * threshold options, and inserts them. Selecting a manifestation fires a SELECTED record event
 * with its record ID, and any other selection fires one with no record; double-click or Enter on a
 * manifestation fires SUBMIT. An inner handler holds errors from the works query until the next
 * status-bar update shows and clears them.
 */
package com.taltalix.frbr;

import com.taltalix.BrowseTab;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.browse;
import com.taltalix.computil;
import com.taltalix.loginOptions;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.statusbar;
import com.taltalix.util.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public
class FRBRTreePanel extends BrowseTab
  implements TreeSelectionListener,
  KeyListener,
  MouseListener
{
  private final static milstring ms = milstring.getInstance();

  private JTree m_tree;
  private FRBRTreeModel m_model;
  /**
   * Passed to getWorks so that threshold and server errors are kept for the status bar.
   */
  private final ErrorHandler m_errorHandler = new FRBRErrorHandler();

  public
  FRBRTreePanel()
  {
    super(new BorderLayout());
    m_model = new FRBRTreeModel();
    m_tree = new JTree(m_model);
    m_tree.addTreeSelectionListener(this);
    m_tree.addKeyListener(this);
    m_tree.addMouseListener(this);
    m_tree.setRootVisible(false);

    pack();
  }

  public void
  pack()
  {
    // Guard so that repeated pack calls add only one scroll pane.
    if (getComponentCount() == 0) {
      add(new JScrollPane(m_tree));
    }
  }

  public void
  executeSearch(String sSearch)
  {

    LoadTask task = new LoadTask(sSearch);
    ProgressDialog d = new ProgressDialog(getTopLevelFrame(),
                                          "Loading...",
                                          false);
    d.setIndeterminate(true);
    d.setTask(task);
    d.pack();

    d.getValue();

    // Refreshes the work count and any pending error. Selecting row 0 then fires valueChanged,
    // which for a work row sends a SELECTED event with no record.
    updateStatusBar(true, true);
    m_tree.requestFocus();
    m_tree.setSelectionRow(0);
  }

  public boolean
  isEmpty()
  {
    return m_tree.getRowCount() <= 0;
  }

  public void
  requestFocus()
  {
    m_tree.requestFocus();
  }

  public boolean
  updateStatusBar(boolean bForce, boolean bClear)
  {
    // If the base class declines the update, nothing here is recalculated.
    if (!super.updateStatusBar(bForce, bClear)) {
      return false;
    }

    statusbar statusBar = statusbar.getStatusBar(this);
    // Counts only top-level rows, which are the works.
    int nWorks = 0;
    // With the root hidden, a work row's path holds the root plus the work, two components;
    // expression and manifestation rows have three and four.
    int cnt = m_tree.getRowCount();
    for (int i = 0; i < cnt; ++i) {
      if (m_tree.getPathForRow(i).getPathCount() == 2) {
        ++nWorks;
      }
    }
    statusBar.setResultsTray(ms.format("%0 WORKS",
                                       String.valueOf(nWorks)));

    // Showing the message clears the handler, so a given error appears once.
    if (((FRBRErrorHandler)m_errorHandler).hasError()) {
      ((FRBRErrorHandler)m_errorHandler).setStatusMessage(statusBar);
    }
    return true;
  }

  public class
  LoadTask extends ProgressDialog.Task
  {
    private String im_sSearchString;

    public LoadTask(String sSearchString)
    {
      im_sSearchString = sSearchString;
    }

    public int
    getMaximumValue()
    {
      // The task has a single step; the dialog is set indeterminate in any case.
      return 1;
    }

    public Component
    getComponent()
    {
      return computil.getJLabel("Generating tree...");
    }

    public void
    doTask()
    {
      populate(im_sSearchString);
    }
  }

  public void
  populate(String sSearchString)
  {
    // An empty search returns before the model is cleared, so the previous tree stays.
    if (sSearchString == null || sSearchString.length() == 0) {
      return;
    }

    String sRange = sSearchString;
    // Non-keyword searches get an "I" prefix before going to the server.
    if (! browse.isKeywordSearch(sRange)) {
      sRange = "I" + sRange;
    }

    System.out.println("searching " + sRange);

    // The model is cleared before the request, so when no works come back the tree is left empty.
    m_model.clear();
    loginOptions userOpt = optionscache.getInstance();
    int nMaxBibs = userOpt.getIntValue(OptionKey.FRBR_MAX_BIBS);
    int nMaxWorks = userOpt.getIntValue(OptionKey.FRBR_MAX_WORKS);
    int nMinManifest = userOpt.getIntValue(OptionKey.FRBR_MIN_MANIFEST);
    List lWorks = FRBRProto.getWorks(sRange,
                                     nMaxBibs,
                                     nMaxWorks,
                                     nMinManifest,
                                     m_errorHandler);
    if (lWorks == null) {
      System.out.println("LWORKS == NULL");
      return;
    }

    Iterator iter = lWorks.iterator();
    while (iter.hasNext()) {
      m_model.insertWork((String)iter.next());
    }

    // insertWork is called without firing a structure change for each work; this single reload
    // refreshes the whole tree afterwards.
    m_model.reload();
  }

  private void
  submitSelection()
  {
    TreeNode node = getSelectedNode();
    // Only manifestation nodes carry a record ID, so submitting a work or an expression does
    // nothing.
    if (node instanceof FRBRTreeModel.ManifestNode) {
      fireRecordEvent
        (new recordevent(this,
                         recordevent.SUBMIT,
                         ((FRBRTreeModel.ManifestNode)node).getRecordID(),
                         null));
    }
  }

  public void
  mouseClicked(MouseEvent e)
  {
    if (e.getClickCount() == 2) {
      submitSelection();
    }
  }

  public void mouseEntered (MouseEvent e) { }
  public void mouseExited  (MouseEvent e) { }
  public void mousePressed (MouseEvent e) { }
  public void mouseReleased(MouseEvent e) { }

  public void keyPressed(KeyEvent e) { }
  public void keyReleased(KeyEvent e)
  {
    int key = e.getKeyCode();
    if (key == KeyEvent.VK_ENTER) {
      submitSelection();

    }
    // Every released key is consumed, not only Enter.
    e.consume();
  }
  public void keyTyped(KeyEvent e) { }

  public void
  valueChanged(TreeSelectionEvent e)
  {
    TreeNode node = getSelectedNode();
    if (node instanceof FRBRTreeModel.ManifestNode) {
      fireRecordEvent
        (new recordevent(this,
                         recordevent.SELECTED,
                         ((FRBRTreeModel.ManifestNode)node).getRecordID(),
                         null));
    } else {
      // unload any last loaded record
      fireRecordEvent
        (new recordevent(this,
                         recordevent.SELECTED,
                         (WorkRec)null,
                         null));
    }
  }

  private TreeNode
  getSelectedNode()
  {
    TreePath path = m_tree.getSelectionPath();
    if (path != null) {
      return (TreeNode)path.getLastPathComponent();
    }
    return null;
  }

  public String
  getPrintTitle(String sIndex, String sSearch)
  {
    // The first character of sSearch is dropped, for example "Ifoo" prints as "foo"; sSearch must
    // not be empty.
    return milstring.getInstance().format("FRBR Tree for %0 %1",
                                          sIndex,
                                          sSearch.substring(1));
  }

  public void
  addPrintData(List prtData)
  {
    StringBuffer buf = new StringBuffer();
    int cnt = m_tree.getRowCount();
    // Walks only the rows currently shown, so collapsed branches are not printed. Indentation
    // follows depth: works get no space, expressions one and manifestations two.
    for (int i = 0; i < cnt; ++i) {
      // The one buffer is reset for each row.
      buf.setLength(0);
      TreePath path = m_tree.getPathForRow(i);
      Object node = path.getLastPathComponent();

      if (node instanceof FRBRTreeModel.ExpressionNode) {
        buf.append(' ');
      } else if (node instanceof FRBRTreeModel.ManifestNode) {
        buf.append("  ");
      }
      buf.append(node.toString());
      milprinter.addLeftJustifiedLine(buf.toString(), prtData);
    }
  }

  public
  class FRBRErrorHandler implements ErrorHandler
  {
    private boolean m_bHasError = false;
    private String m_errorMessage = "";

    public void publish(String sMessage)
    {
      // Only the latest message is kept; a second publish before the status bar shows the first
      // overwrites it.
      m_bHasError = true;
      m_errorMessage = sMessage;
    }

    public boolean hasError()
    {
      return m_bHasError;
    }

    public void setStatusMessage(statusbar statusBar)
    {
      statusBar.setMessageTray(m_errorMessage);
      clear();
    }

    public void clear()
    {
      m_bHasError = false;
      m_errorMessage = "";
    }
  }
}
