package com.taltalix;

import java.awt.Component;

import javax.swing.tree.DefaultMutableTreeNode;

/*
 * Extension of a default mutable tree node holding one page of the
 * request operation wizard.
*/

 public class reqoperationwizardnode extends DefaultMutableTreeNode {
  /**
   * Index relative to the parent, given when the node is added; 0 for a root.
   */
  private int m_nIndex;
  /**
   * Id of the parent at the time this node was added.
   */
  private String m_sID;
  private String m_sMsg;
  private Component m_DisplayComp;
  private boolean m_bPrevCapable = true;
  private boolean m_bNextCapable = true;

  /**
   * Constructor. User object is determined to be a component or not
   *    a component.  If not a component, it is intended
   *    that display component is added later.
   *
   * @param      userObject   User object.
   */
  public reqoperationwizardnode(Object userObject) {
    super(userObject);
    m_nIndex = 0;
    m_sID = "0";
    m_sMsg = "";
    // A component user object also serves as the page display. Otherwise setDisplay must be called
    // before the wizard shows the node.
    if (userObject instanceof Component) {
      setDisplay((Component) userObject);
    }
  }

  /**
   * Set whether the wizard may move back from this node.
   *
   * @param      bCapable   True to allow moving back.
   */
  public void setPrevCapable(boolean bCapable) {
    m_bPrevCapable = bCapable;
  }

  /**
   * Indicates whether the wizard may move back from this node.
   *
   * @return      True if moving back is allowed
   */
  public boolean isPrevCapable() {
    return m_bPrevCapable;
  }

  /**
   * Set whether the wizard may move forward from this node.
   *
   * @param      bCapable   True to allow moving forward.
   */
  public void setNextCapable(boolean bCapable) {
    m_bNextCapable = bCapable;
  }

  /**
   * Indicates whether the wizard may move forward from this node.
   *
   * @return      True if moving forward is allowed
   */
  public boolean isNextCapable() {
    return m_bNextCapable;
  }

  /**
   * Add a child node to this node.
   *
   * @param     child     Child node.
   * @param     nNodeIndex    Relative index.
   */
  public void add(reqoperationwizardnode child, int nNodeIndex) {
    // The parent's id is copied now and never updated. Attach the parent to its own parent before
    // adding children to it, or the children get ids under "0".
    child.m_sID = toString();
    child.m_nIndex = nNodeIndex;
    add(child);
  }

  /**
   * Get the index of this node.
   *
   * @return     Node index.
   */
  public int getIndex() {
    return m_nIndex;
  }

  /**
   * Set the message shown when this node is displayed in the wizard.
   *
   * @param     sMsg    The message.
   */

  public void setMessage(String sMsg) {
    m_sMsg = sMsg;
  }

  /**
   * Get the currently set message.
   *
   * @return     The message.
   */
 public String getMessage() {
    return m_sMsg;
  }

  /**
   * Returns the id of this node: "0" for the root, otherwise the
   *     parent's id followed by "." and this node's index.
   *
   * @return     The string representation.
   */
  public String toString() {
    if (isRoot()) {
      return "0";
    }
    // Builds a dotted path. Example: the root is "0", its child with index 2 is "0.2", and that
    // child's child with index 1 is "0.2.1". The wizard uses these ids as card names, so sibling
    // indexes must differ.
    return m_sID + "." + String.valueOf(m_nIndex);
  }

  /**
   * Associates a display component to this node.
   *
   * @param      c   The component.
   */
  public void setDisplay(Component c) {
    m_DisplayComp = c;
  }

  /**
   * Get the associated display component.
   *
   * @return      The display component.
   */
  public Component getDisplay() {
    return m_DisplayComp;
  }
}
