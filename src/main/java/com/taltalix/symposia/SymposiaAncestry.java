/*
 * Shows where a record sits in the community hierarchy as a scrollable stack of trees, with one
 * tree for each path that SymposiaHierarchyNode.createAncestry returns. setRecord fetches those
 * paths and grows the reusable tree array as needed. It gives each path its own tree, re-adding
 * trees to the stacked panel and detaching the ones it does not need. pack wraps that panel in a
 * scroll pane the first time it runs. descendsFrom uses the same ancestry paths to test whether
 * one record appears above another.
 */
package com.taltalix.symposia;

import com.taltalix.common.record.Record;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordID;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SymposiaAncestry extends iiipanel
{
	private iiipanel m_treesPanel = new iiipanel(new stacklayout(5));
	/**
	 * The array grows but never shrinks; slots past the current path count keep their trees so a
	 * later record with more paths can reuse them.
	 */
	private AncestryTree[] m_trees;

	public SymposiaAncestry()
	{
		super(new BorderLayout());

		m_treesPanel.setBackground(UIManager.getColor("Tree.background"));
		// Starts with three empty slots; trees are created lazily in setRecord.
		m_trees = new AncestryTree[3];
	}

	/**
	 * Scans every node of every ancestry path of the child and returns true at the first node
	 * whose record ID equals the parent's; null paths give false.
	 */
	static boolean descendsFrom(Record childRec, Record parentRec)
	{
		boolean descends = false;

		TreePath[] paths =
			SymposiaHierarchyNode.createAncestry(childRec.getRecordID());
		if (paths != null)
		{
			RecordID parentID = parentRec.getRecordID();
			for (int i = 0; i < paths.length; i++)
			{
				TreePath path = paths[i];
				int cnt = path.getPathCount();
				for (int j = 0; j < cnt; j++)
				{
					Object obj = path.getPathComponent(j);
					if (obj instanceof SymposiaHierarchyNode)
					{
						SymposiaHierarchyNode node =
							(SymposiaHierarchyNode)obj;
						if (node.getRecordID().equals(parentID))
						{
							descends = true;
							// This break leaves only the inner loop; the check below stops the
							// outer one.
							break;
						}
					}
				}
				if (descends)
					break;
			}
		}

		return descends;
	}

	public void pack()
	{
		// The scroll pane is added only once, so later calls leave the layout unchanged.
		if (getComponentCount() == 0)
		{
			for (int i = 0; i < m_trees.length; i++)
			{
				if (m_trees[i] != null)
					m_treesPanel.add(m_trees[i]);
			}

			add(new JScrollPane(m_treesPanel), BorderLayout.CENTER);
		}
	}

	public void setRecord(Record rec)
	{
		// A null record or null paths leave pathsLen at 0, so the last loop detaches every tree.
		TreePath[] paths = null;
		int pathsLen = 0;
		if (rec != null)
		{
			paths = SymposiaHierarchyNode.createAncestry(rec.getRecordID());
			pathsLen = (paths != null) ? paths.length : 0;
		}

		// Example: five paths with three slots makes a five-slot array with the three trees
		// copied; slots 3 and 4 stay null and are filled below.
		if (pathsLen > m_trees.length)
		{
			AncestryTree[] newTrees = new AncestryTree[pathsLen];
			for (int i = 0; i < m_trees.length; i++)
				newTrees[i] = m_trees[i];

			m_trees = newTrees;
		}

		for (int i = 0; i < pathsLen; i++)
		{
			TreePath path = paths[i];

			AncestryTree tree = m_trees[i];
			// A tree detached by an earlier record with fewer paths is re-added instead of being
			// recreated.
			if (tree == null)
			{
				tree = new AncestryTree();
				m_treesPanel.add(tree);

				m_trees[i] = tree;
			}
			else if (tree.getParent() != m_treesPanel)
				m_treesPanel.add(tree);

			tree.setPath(path);
		}

		// Unused trees leave the panel but stay in the array for reuse.
		for (int i = pathsLen; i < m_trees.length; i++)
		{
			AncestryTree tree = m_trees[i];
			if (tree != null)
				m_treesPanel.remove(tree);
		}
	}

	private static class AncestryTree extends SymposiaHierarchy
	{
		private AncestryTree()
		{
			super(getEmptyModel());
		}

		/**
		 * A single empty-root model, built on first use and shared by every AncestryTree as a
		 * placeholder.
		 */
		private static TreeModel EMPTY_MODEL = null;
		private static TreeModel getEmptyModel()
		{
			if (EMPTY_MODEL == null)
			{
				EMPTY_MODEL = new DefaultTreeModel(
					new DefaultMutableTreeNode(), false);
			}

			return EMPTY_MODEL;
		}

		private void setPath(TreePath path)
		{
			SymposiaHierarchyModel model = null;
			// A null or empty path falls back to the shared empty model.
			if ((path != null) && (path.getPathCount() > 0))
			{
				model = new SymposiaHierarchyModel(
					(SymposiaHierarchyNode)path.getPathComponent(0));
			}

			setModel(model != null ? model : getEmptyModel());

			if (model != null)
			{
				TreeNode last = (TreeNode)path.getLastPathComponent();
				// JTree.expandPath has no effect on a leaf, so the leaf's parent is expanded to
				// show it.
				if (last.isLeaf())
					path = path.getParentPath();

				expandPath(path);
			}
		}

		/**
		 * Each call clears the expand and collapse icons on a BasicTreeUI before returning the
		 * inherited setting, so the handles are drawn without icons.
		 */
		public boolean getShowsRootHandles()
		{
			TreeUI ui = getUI();
			if (ui instanceof BasicTreeUI)
			{
				BasicTreeUI basicUI = (BasicTreeUI)ui;
				basicUI.setExpandedIcon(null);
				basicUI.setCollapsedIcon(null);
			}

			return super.getShowsRootHandles();
		}
	}
}
