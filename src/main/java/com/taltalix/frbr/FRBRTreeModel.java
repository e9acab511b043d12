/*
 * Builds a three-level Swing tree of works, expressions and manifestations under a hidden blank
 * root, parsing the colon-separated strings returned by FRBRProto into node objects. insertWork
 * appends works at the top level. Each work and expression node then fetches its own children from
 * the server the first time the tree asks for a child or a child count. The node classes are inner
 * classes so that they can reuse the model's parsing methods when building their children.
 */
package com.taltalix.frbr;

import com.taltalix.record.RecordID;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public
class FRBRTreeModel extends DefaultTreeModel
{

  public
  FRBRTreeModel()
  {
    super(new DefaultMutableTreeNode(""));
  }

  public void clear()
  {
    // Replacing the root drops every loaded node, and setRoot notifies the tree's listeners.
    setRoot(new DefaultMutableTreeNode(""));
  }

  public WorkNode getWorkNode(String sWork)
  {
    // Splits at the first colon into description and count; for example "xxTitle:12" gives
    // description "xxTitle" and count 12. The rest must parse as an integer, so the description
    // cannot itself contain a colon.
    int nIndex = sWork.indexOf(":");
    String sDesc = sWork.substring(0, nIndex);
    int nCount = Integer.valueOf(sWork.substring(nIndex + 1)).intValue();

    return new WorkNode(sDesc, nCount);
  }

  public ExpressionNode getExpressionNode(String sWork, String sExpression)
  {
    int nIndex = sExpression.indexOf(":");
    String sDesc = sExpression.substring(0, nIndex);
    int nCount = Integer.valueOf(sExpression.substring(nIndex + 1)).intValue();

    return new ExpressionNode(sWork, sDesc, nCount);
  }

  public ManifestNode getManifestNode(String sManifest)
  {
    // Here the record ID comes first and the description second; because the split is at the first
    // colon, the description may contain colons.
    int nIndex = sManifest.indexOf(":");
    RecordID recID = RecordID.getRecordID(sManifest.substring(0, nIndex));
    String sDesc = sManifest.substring(nIndex + 1);

    return new ManifestNode(recID, sDesc);
  }

  public void insertWork(String sWork)
  {
    insertWork(sWork, false);
  }

  public void insertWork(String sWork, boolean bFireChange)
  {
    // New works go after the root's existing children; without the change flag only
    // insertNodeInto's own event is fired, leaving a full refresh to the caller.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)getRoot();
    insertNodeInto(getWorkNode(sWork),
                   node,
                   getChildCount(node));
    if (bFireChange) {
      nodeStructureChanged(node);
    }

  }

  public class ExpressionNode extends DefaultMutableTreeNode
  {
    private String im_sWork;
    private String im_sDesc;
    private int im_nCount;
    private boolean im_bLoaded = false;

    public
    ExpressionNode(String sWork, String sDesc, int nCount)
    {
      super(sDesc + "(" + nCount + ")");
      im_nCount = nCount;
      im_sDesc = sDesc;
      im_sWork = sWork;
    }

    public String toString()
    {
      // Same display rule as WorkNode; for example "xx|aTitle|bPart" becomes " · Title · Part".
      return im_sDesc.substring(2).replaceAll("\\x7c.", " \u00b7 ");
    }

    private void loadChildren()
    {
      // The raw description, prefix included, is what the request carries, not the display text.
      List lResults = FRBRProto.getManifests(im_sWork, im_sDesc);
      if (lResults != null) {
        Iterator iter = lResults.iterator();
        ManifestNode node;
        int i = 0;
        while (iter.hasNext()) {
          node = getManifestNode((String)iter.next());
          insert(node, i++);
        }
      }
      // Set even when the request returned null, so a failed load is not retried and the node
      // simply shows no children.
      im_bLoaded = true;
    }

    /**
     * Whichever of getChildAt and getChildCount is called first triggers the single load.
     */
    public TreeNode getChildAt(int childIndex)
    {
      if (! im_bLoaded) {
        loadChildren();
      }

      return super.getChildAt(childIndex);
    }

    public int getChildCount()
    {
      if (! im_bLoaded) {
        loadChildren();
      }
      return super.getChildCount();
    }

    /**
     * Always reporting a branch lets the tree draw an expand handle without making the server
     * request that getChildCount would trigger.
     */
    public boolean isLeaf()
    {
      return false;
    }
  }

  public class ManifestNode extends DefaultMutableTreeNode
  {
    RecordID im_recordID;
    String im_sDesc;

    public ManifestNode(RecordID recordID, String sDesc)
    {
      super(sDesc);
      im_sDesc = sDesc;
      im_recordID = recordID;
    }

    public String toString()
    {
      return im_sDesc.replaceAll("\\x7c.,", " \u00b7 ");
    }

    public RecordID getRecordID()
    {
      return im_recordID;
    }

    /**
     * Zero children plus isLeaf true keep the tree from offering to expand a manifestation.
     */
    public int getChildCount()
    {
      return 0;
    }

    public boolean isLeaf()
    {
      return true;
    }
  }

  public class WorkNode extends DefaultMutableTreeNode
  {
    private String im_sDesc;
    private int im_nCount;
    private boolean im_bLoaded = false;

    public
    WorkNode(String sDesc, int nCount)
    {
      super(sDesc + "(" + nCount + ")");
      im_nCount = nCount;
      im_sDesc = sDesc;
    }

    // skips the two-character prefix and shows each '|'-delimited
    // subfield separator as a middle dot
    public String toString()
    {
      return im_sDesc.substring(2).replaceAll("\\x7c.", " \u00b7 ");
    }

    private void loadChildren()
    {
      List lResults = FRBRProto.getExpressions(im_sDesc);
      if (lResults != null) {
        Iterator iter = lResults.iterator();
        ExpressionNode node;
        int i = 0;
        while (iter.hasNext()) {
          // Each expression node keeps the work's raw description so it can pass it on to
          // getManifests.
          node = getExpressionNode(im_sDesc, (String)iter.next());
          insert(node, i++);
        }
      }
      im_bLoaded = true;
    }

    public TreeNode getChildAt(int childIndex)
    {
      if (! im_bLoaded) {
        loadChildren();
      }
      return super.getChildAt(childIndex);
    }

    public int getChildCount()
    {
      if (! im_bLoaded) {
        loadChildren();
      }
      return super.getChildCount();
    }

    public boolean isLeaf()
    {
      return false;
    }
  }
}
