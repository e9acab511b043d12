/*
 * Builds an ordered tree of boolean operator groups in which each parentnode holds its direct
 * children plus a flattened, left-to-right list of every leaf beneath it. addChildAt inserts a
 * child and splices its leaves into this node's leaf list and each ancestor's, at the offset given
 * by the leaves of the siblings before it. Removal drops those leaves up the same chain, detaches
 * a non-root group left with no leaves, and folds a non-root group left with one child into its
 * parent. groupChildren and unGroupChildren move a run of children into or out of a subgroup,
 * passing the operator between the group and its first child, and toString renders the tree as
 * parenthesized groups.
 */
package com.taltalix;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class parentnode extends treenode
{
   /**
    * Direct children in display order; addChildAt sets each child's parent link to this node, and
    * internalRemoveChildAt clears it when the child leaves the list.
    */
   private List m_AllChildren = new ArrayList();
   /**
    * Indent written before the operator of a group that is not the leftmost child in toString.
    */
   public final static String m_sSPACE = "    ";


   //-----------------------------------------------------------------------
   public parentnode()
   {
      // Starts a group with no parent and the operator code "O".
      this("O");
   }

   //-----------------------------------------------------------------------
   public parentnode(String booleanOperator)
   {
      this(booleanOperator, null);
   }

   //-----------------------------------------------------------------------
   public parentnode(String booleanOperator, parentnode parent)
   {
      super(booleanOperator, parent);
   }

   //-----------------------------------------------------------------------
   public void addChildAt(int i, treenode node)
   {
      // The child enters the list before its leaves are spliced in, because findPositionInLeafList
      // scans this list up to the child to count the leaves before it; an index outside
      // 0..numberOfChild() makes ArrayList.add throw before any link changes.
      m_AllChildren.add(i, node);
      node.setParentNode(this);
      addLeavesForNodeToLeafList(node);
   }

   //-----------------------------------------------------------------------
   public void addChild(treenode node)
   {
      // Appending puts the child's leaves after every existing leaf of this subtree.
      addChildAt(numberOfChild(), node);
   }

   //-----------------------------------------------------------------------
   public boolean hasNoLeafs()
   {
      return getLeafCount() == 0;
   }

   //-----------------------------------------------------------------------
   public treenode getChildAt(int i)
   {
      return (treenode)m_AllChildren.get(i);
   }

   //-----------------------------------------------------------------------
   public leafnode getLeafNodeAt(int i)
   {
      // The index runs over the flattened leaf list of the whole subtree, not over direct
      // children.
      return (leafnode)m_AllLeafs.get(i);
   }

   //-----------------------------------------------------------------------
   public treenode removeChild(treenode child)
   {
      // A node that is not a child gives index -1, which ArrayList.remove rejects with an
      // IndexOutOfBoundsException.
      return removeChildAt(indexOfChild(child));
   }

   //-----------------------------------------------------------------------
   public treenode removeChildAt(int i)
   {
      // internalRemoveChildAt may already have detached this group from its parent if it has no
      // leaves left; a non-root group left with exactly one child is then dissolved into its
      // parent, and the remaining child takes the group's place and operator.
      treenode removedChild = internalRemoveChildAt(i);
      if (!isRoot() && numberOfChild() == 1)
      {
         getParentNode().unGroupChildren(this);
      }
      return removedChild;
   }

   //-----------------------------------------------------------------------
   public parentnode groupChildren(int start, int end)
   {
      // Example: children [a, b, c, d] with start 1 and end 2 become [a, N, b, c, d] after the
      // insert, and moving indexes 2..3 into N at 0 gives [a, N(b, c), d].
      parentnode newNode = new parentnode();
      addChildAt(start, newNode);
      transferChildrenToNode(newNode, start+1, end+1, 0);
      // The group takes the operator of its first child, which is now leftmost inside the group
      // and so no longer prints its operator, while the group does.
      newNode.inheritFirstChildOperator();

      return newNode;
   }

   //-----------------------------------------------------------------------
   public void unGroupChildren(parentnode nodeOfChildren)
   {
      // The group's operator moves to its first child, so the joining operator is kept once that
      // child sits in the parent. The group is detached from this node before its children move,
      // so emptying the group cannot leave this node without leaves and detach it.
      nodeOfChildren.propagateOperatorToFirstChild();
      int from = 0;
      int to = nodeOfChildren.numberOfChild()-1;
      // Example: [a, G(x, y), d] gives startIndex 1, and G's indexes 0..1 move into this node at 1
      // and 2, giving [a, x, y, d].
      int startIndex = indexOfChild(nodeOfChildren);
      m_AllChildren.remove(startIndex);
      removeLeavesForNodeFromLeafList(nodeOfChildren);
      nodeOfChildren.setParentNode(null);

      nodeOfChildren.transferChildrenToNode(this, from, to, startIndex);
   }

   //-----------------------------------------------------------------------
   public ListIterator childrenIterator()
   {
      return m_AllChildren.listIterator();
   }

   //-----------------------------------------------------------------------
   public ListIterator leafNodesIterator()
   {
      return getLeafNodes().listIterator();
   }

   //-----------------------------------------------------------------------
   public int indexOfChild(treenode child)
   {
      return m_AllChildren.indexOf(child);
   }

   //-----------------------------------------------------------------------
   public int numberOfChild()
   {
      return m_AllChildren.size();
   }

   //-----------------------------------------------------------------------
   public void addLeafNodeAt(int i, leafnode newleaf)
   {
      // i counts leaves across the whole subtree: with none, the leaf becomes the first direct
      // child, otherwise it is attached beside an existing leaf in whichever group holds it.
      // Example: leaves [p, q, r]; i = 3 adds to the right of r, and i = 1 adds to the left of q,
      // so the new leaf takes index 1. Other values outside 0..count make getLeafNodeAt throw.
      if (getLeafCount() == 0)
      {
         addChildAt(0, newleaf);
      }
      else if (i == getLeafCount())
      {
         leafnode leaf = getLeafNodeAt(i-1);
         leaf.addRightSibling(newleaf);
      }
      else
      {
         leafnode leaf = getLeafNodeAt(i);
         leaf.addLeftSibling(newleaf);
      }
   }

   //-----------------------------------------------------------------------
   public void addLeafNode(leafnode leaf)
   {
      addLeafNodeAt(getLeafCount(), leaf);
   }

   //-----------------------------------------------------------------------
   public boolean removeLeafAt(int n)
   {
      // An out-of-range n changes nothing and returns false; the unlinking itself is left to the
      // leaf.
      if (n >= 0 && n < getLeafCount())
      {
         leafnode leaf = getLeafNodeAt(n);
         leaf.removeFromMyParent();
         return true;
      }
      return false;
   }

   //-----------------------------------------------------------------------
   public String toString()
   {
      String result;
      ListIterator iterator = childrenIterator();

      // The root prints its children bare; every other group is wrapped in parentheses.
      result = (isRoot() ? "" : "(");
      while (iterator.hasNext())
      {
         treenode node = (treenode)iterator.next();

         result += node.toString();
      }

      result += (isRoot() ? "" : ")");

      // A group after the first among its siblings is prefixed by the indent, its operator
      // description and a space, so the operator appears between it and the preceding sibling's
      // text.
      if (!isLeftMostChild() && !isRoot())
         result = m_sSPACE + getBooleanOperatorDesc() + " " + result;

      return result;
   }

   //-----------------------------------------------------------------------
   public Object clone()
   {
      // Deep copy with no parent: children are cloned and re-added through addChild, so the copy's
      // leaf list is rebuilt from the cloned leaves.
      parentnode cloneNode = new parentnode(getBooleanOperator(),
                                            null);
      ListIterator iter = childrenIterator();

      while (iter.hasNext())
      {
         treenode child = (treenode)iter.next();
         treenode cloneChild = (treenode)child.clone();

         cloneNode.addChild(cloneChild);
      }

      return cloneNode;
   }

   //-----------------------------------------------------------------------
   public void clear()
   {
      // Only this node's two lists are emptied; the former children's parent links and the
      // ancestors' leaf lists are left as they are.
      m_AllChildren.clear();
      m_AllLeafs.clear();
   }


   //-----------------------------------------------------------------------
   private void addLeavesForNodeToLeafList(treenode node)
   {
      // Walks from this node to the root, and at each level the position grows by the leaves of
      // the siblings before the branch just climbed from. Example: root children A (2 leaves) and
      // B, with B holding b1 (1 leaf) and the new node; the position is 1 in B, then 1 + 2 = 3 in
      // the root.
      treenode prevnode = node;
      // find starting position of leaf list
      int position = 0;
      parentnode curnode = this;
      while (curnode != null)
      {
         position += curnode.findPositionInLeafList(prevnode);

         // add leaves to the leaf list of this node at position
         curnode.m_AllLeafs.addAll(position, node.getLeafNodes());

         // traverse up one level. prevnode becomes the current node of this
         // iteration. curnode becomes the parent of the current node.
         prevnode = curnode;
         curnode = curnode.getParentNode();
      }
   }

   //-----------------------------------------------------------------------
   private void removeLeavesForNodeFromLeafList(treenode node)
   {
      parentnode curnode = this;
      // removeAll drops every element equal to any of the node's leaves, from this node up to the
      // root.
      while (curnode != null)
      {
         // remove leaves from the leaf list of this node
         curnode.m_AllLeafs.removeAll(node.getLeafNodes());

         // traverse up one level
         curnode = curnode.getParentNode();
      }
   }

   //-----------------------------------------------------------------------
   private treenode internalRemoveChildAt(int i)
   {
      // The child is unlinked and its leaves are dropped from every ancestor; a non-root group
      // left with no leaves then removes itself from its parent the same way, which can repeat up
      // the chain.
      treenode node = (treenode)m_AllChildren.remove(i);
      node.setParentNode(null);
      removeLeavesForNodeFromLeafList(node);

      if (!isRoot() && getLeafCount() == 0)
      {
         int index = getParentNode().indexOfChild(this);
         getParentNode().internalRemoveChildAt(index);
      }

      return node;
   }

   //-----------------------------------------------------------------------
   private void transferChildrenToNode(parentnode node, int from, int to,
                                       int startIndex)
   {
      int index = startIndex;
      for (int i = from; i <= to; i++)
      {
         // Removing at from each time works because every removal shifts the next child down to
         // that index; to - from + 1 children move, in order, to consecutive indexes starting at
         // startIndex.
         treenode child = internalRemoveChildAt(from);
         node.addChildAt(index, child);
         index++;
      }
   }

   //-----------------------------------------------------------------------
   private void inheritFirstChildOperator()
   {
      treenode firstChild = getChildAt(0);
      setBooleanOperator(firstChild.getBooleanOperator());
   }

   //-----------------------------------------------------------------------
   private void propagateOperatorToFirstChild()
   {
      treenode firstChild = getChildAt(0);
      firstChild.setBooleanOperator(getBooleanOperator());
   }

   //-----------------------------------------------------------------------
   private int findPositionInLeafList(treenode node)
   {
      // Sums the leaves of the children before node; if node is not a child, every child's leaves
      // are counted.
      int leafCount = 0;
      for (int n = 0; n < numberOfChild(); n++)
      {
         treenode child = getChildAt(n);
         if (child == node)
            break;

         leafCount += child.getLeafCount();
      }

      return leafCount;
   }
}
