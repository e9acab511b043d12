/*
 * A JTree that lets the user reorder its nodes by dragging within the same tree. The root's
 * children are field nodes. Under a field node sit folder nodes, and under those sit object nodes.
 * Dropping a field moves it among the root's children and calls FieldUtils.moveField to match.
 * Dropping an object inserts it through the target field. While an object is dragged, a shared
 * marker node is placed before the node under the cursor. dragGestureRecognized records the source
 * parent in m_DragParent. drop only proceeds while it is set. dragDropEnd clears it and, after a
 * successful drop, removes the selected object node and reselects a row.
 */
package com.taltalix.media;

import com.taltalix.SierraImage;
import com.taltalix.text.FieldUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * handles drag and drop rearranging
 */
public class DigiManagerTree extends JTree
									implements DropTargetListener, DragSourceListener, DragGestureListener
{

public static final String VERSION = "150" +
"@(#) DigiManagerTree.java 205.1@(#) 2/11/04 06:50:03";

	private DropTarget dropTarget     = null;
	private DragSource dragSource     = null;

	/**
	 * True only while m_TempNode is inserted in the model. Callers check it before
	 * removeNodeFromParent, which throws for a node that has no parent.
	 */
	private boolean m_bHasTempNode = false;
	   /**
	    * Row nearest the drop point, set by the drop handlers once a drop is accepted. dragDropEnd
	    * reads it to choose the row to reselect.
	    */
	   private int m_nDropRow = 0;
   /**
    * Static, so every tree instance shares this one marker node.
    */
   private static DefaultMutableTreeNode m_TempNode;

	public static Properties pathProperties = null;
	/**
	 * Parent of the node whose drag started in this tree, or null when no such drag is in
	 * progress. drop rejects everything while it is null. dropDigiObj compares it with the target
	 * parent to decide whether the object needs a new index number.
	 */
	private TreeNode m_DragParent;

	static
	{
		pathProperties = new Properties();

	   // The user object is an ImageIcon, so I_IconTreeRenderer draws this node as an icon with no
	   // text.
	   m_TempNode = new DefaultMutableTreeNode (new ImageIcon(SierraImage.getInstance().getImage(0, "tbarrowleft.png")));
	}


	public DigiManagerTree(DefaultMutableTreeNode root)
	{
	    super(root);

		dropTarget = new DropTarget(this, this);
		dragSource = new DragSource();
		// Move gestures on this tree call dragGestureRecognized, which starts the drag.
		dragSource.createDefaultDragGestureRecognizer(this,
		                                              DnDConstants.ACTION_MOVE,
		                                              this);
		setCellRenderer(new I_IconTreeRenderer());
	}

	public void addDigiField(DigiField digiField)
	{
	    // Inserts through the model, so the tree's model listeners see the change. The new node
	    // goes in as the root's last child. A new node is collapsed, so the last visible row is
	    // usually that node.
	    DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
	    ((DefaultTreeModel)getModel()).insertNodeInto(digiField.getTreeNode(),
	             root, root.getChildCount());
		digiField.setTreeModel((DefaultTreeModel)getModel());
       setSelectionRow(getRowCount()-1);
	}

	public void removeSelectedObj() {
		   DefaultMutableTreeNode selectedNode =
		      (DefaultMutableTreeNode) getLastSelectedPathComponent();

		   if (selectedNode == null) return;

		  // The first selected row is kept so that the same row position can be reselected after
		  // removal, clamped to the last row. For example, removing row 5 of six rows leaves rows
		  // 0 to 4, and min(5, 4) selects row 4.
		  if (getSelectionCount() > 0) {
           int nSelectedRow = getSelectionRows()[0];
	       DigiField digiField = getSelectedDigiField();
           digiField.remove(selectedNode);
           setSelectionRow(Math.min(nSelectedRow, getRowCount()-1));
        }
	}


	/**
	 * Returning false turns off in-place editing of node labels.
	 */
	public  boolean isEditable()
	{
		return false;
	}

// DropTargetListener

	public void dragEnter(DropTargetDragEvent dtde)
	{
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	public void dragExit(DropTargetEvent dte)
	{
	   // Removes the marker when the cursor leaves the tree. Without this, the marker would stay
	   // in the model.
	   DefaultTreeModel treeModel = (DefaultTreeModel)getModel();
		if (m_bHasTempNode) {
	       treeModel.removeNodeFromParent(m_TempNode);
			 m_bHasTempNode = false;
		}
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
	   Object dragObject = getSelectedObject();
      if (dragObject instanceof DigiObj) {
		   DefaultTreeModel treeModel = (DefaultTreeModel)getModel();
		   // The marker is removed before the destination is looked up. As a result the tree holds
		   // at most one marker, and the marker never takes part in the hit test.
		   if (m_bHasTempNode) {
	       	treeModel.removeNodeFromParent(m_TempNode);
			   m_bHasTempNode = false;
		   }

		   Point loc = dtde.getLocation();
		   TreePath destinationPath =
		      getClosestPathForLocation(loc.x, loc.y);

			DefaultMutableTreeNode destination =
				(DefaultMutableTreeNode)destinationPath.getLastPathComponent();
			DefaultMutableTreeNode destinationParent =
				(DefaultMutableTreeNode)destination.getParent();

			// Inserting at the destination's own index places the marker just above that object
			// node and pushes the object down one row.
			if (destination.getUserObject() instanceof DigiObj) {
			    treeModel.insertNodeInto(m_TempNode, destinationParent,
					destinationParent.getIndex(destination));
			    m_bHasTempNode = true;
			}
		}
	}


	/**
	 * @param dtde
	 */
	private void dropDigiField(DropTargetDropEvent dtde) {
		 // Dropping a field onto itself is rejected, as is dropping onto any node that is neither
		 // another field node nor the root.
		 DigiField digiField = getSelectedDigiField();

		 DefaultTreeModel treeModel;
		 treeModel  = (DefaultTreeModel)getModel();
		 Point loc = dtde.getLocation();
		  TreePath destinationPath =
				 getClosestPathForLocation(loc.x, loc.y);

		 DefaultMutableTreeNode destination =
			 (DefaultMutableTreeNode)destinationPath.getLastPathComponent();
		  DefaultMutableTreeNode root =
			  (DefaultMutableTreeNode)treeModel.getRoot();

		DigiField destDigiField = destination.getUserObject() instanceof DigiField
				? (DigiField)destination.getUserObject() : null;
		 if (destDigiField != null && destDigiField.equals(digiField)) {
			 dtde.rejectDrop();
			 return;
		 }

		  // Don't accept anything that's not going into root
		 if (destDigiField == null && !destination.equals(root)) {
			 dtde.rejectDrop();
			 return;
		 }

		 dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		 // The drop row is recorded before the field node moves.
		 m_nDropRow = getClosestRowForLocation(loc.x, loc.y);

		 if (getSelectionCount() > 0) {
	        int nRow = getSelectionRows()[0];
	        // Expansion is captured first because removing a node from the model discards its
	        // expanded state in the tree. The state is restored afterward through getPathTo.
	        boolean bExpanded = isExpanded(nRow);
			 // The insert index is computed after the removal. For root children [A,B,C], dropping
			 // A on C removes A to leave [B,C]. C's index is 1, plus 1 gives 2, so the order
			 // becomes [B,C,A]. Dropping any field on the root node itself puts it first.
			 treeModel.removeNodeFromParent(digiField.getTreeNode());
			 treeModel.insertNodeInto(digiField.getTreeNode(), root,
		        destDigiField != null ? root.getIndex(destDigiField.getTreeNode())+1 : 0 );
	        if (bExpanded)
			 expandRow(getRowForPath(getPathTo(digiField.getTreeNode())));
	        selectNode(digiField.getTreeNode());
			// Mirrors the new order in the field data. A null destination is passed when the field
			// was dropped on the root.
			FieldUtils.moveField(digiField.getField(), destDigiField != null ? destDigiField.getField() : null);
			dtde.getDropTargetContext().dropComplete(true);
		}
	}
	/**
	 * @param dtde
	 */
	private void dropDigiObj(DropTargetDropEvent dtde) {
		DigiObj digiObj = getSelectedDigiObj();
        DefaultTreeModel treeModel;
		 treeModel  = (DefaultTreeModel)getModel();
		  Point loc = dtde.getLocation();
		  TreePath destinationPath =
				 getClosestPathForLocation(loc.x, loc.y);

		 DefaultMutableTreeNode destination =
			 (DefaultMutableTreeNode)destinationPath.getLastPathComponent();

		 // When the cursor lands on the marker, the marker is removed and the hit test is repeated
		 // at the same point. This finds the real node that the marker had pushed down.
		 if (destination == m_TempNode) {
					treeModel.removeNodeFromParent(m_TempNode);
					m_bHasTempNode = false;
					destinationPath = getClosestPathForLocation(loc.x, loc.y);
					destination =
						 (DefaultMutableTreeNode)destinationPath.getLastPathComponent();
		 }

		 DefaultMutableTreeNode destinationParent =
			 (DefaultMutableTreeNode)destination.getParent();


		if (destination.getUserObject() instanceof DigiObj) {
			DigiObj destDigiObj = (DigiObj)destination.getUserObject();

			// A destination object node's grandparent is the field node, because its parent is a
			// folder node.
			DigiField digiField = (DigiField) ((DefaultMutableTreeNode)destinationParent.getParent()).getUserObject();

			if (!digiField.isMultiSupport()) {
				dtde.rejectDrop();
				return;
			}

			// Reject if not same type unless this is an image
			if (!digiObj.getType().equals(destDigiObj.getType())) {
				// A type mismatch is allowed only when the dragged object is an image. In that
				// case the object takes on the destination's type.
				if (!digiObj.getType().isImage()) {
					dtde.rejectDrop();
					return;
				}
				digiObj.setType(destDigiObj.getType());
			}
				// An object moving under a different parent than the one it was dragged from gets
				// a fresh index number from the field.
				if (!destinationParent.equals(m_DragParent))
					digiObj.setIndex(digiField.nextIndexNum());
			  dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			  // Using the destination's index inserts the dragged object just before the object it
			  // was dropped on.
			  digiField.insert(digiObj, destinationParent.getIndex(destination), false);
			  dtde.getDropTargetContext().dropComplete(true);
			  m_nDropRow = getClosestRowForLocation(loc.x, loc.y);
		  } else if (destination.getUserObject() instanceof DigiField.I_Folder) {
			DigiField digiField = (DigiField) destinationParent.getUserObject();
			// An empty folder accepts any object without the multi-support or type checks. For a
			// non-empty folder, its first child supplies the type to compare against.
			if (destination.getChildCount() > 0) {
				DigiObj destDigiObj = (DigiObj)
					((DefaultMutableTreeNode) destination.getChildAt(0)).getUserObject();

			   if (!digiField.isMultiSupport()) {
				  dtde.rejectDrop();
				  return;
			   }
			   if (!digiObj.getType().equals(destDigiObj.getType())) {
					// Reject if not same type
					// (except if images)
					if (!digiObj.getType().isImage()) {
						dtde.rejectDrop();
						return;
					}
					digiObj.setType(destDigiObj.getType());
			   }
			}
			if (!destination.equals(m_DragParent))
				digiObj.setIndex(digiField.nextIndexNum());
			 dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			// Inserting at the child count appends the object at the end of the folder.
			digiField.insert(digiObj, destination.getChildCount(), false);
			dtde.getDropTargetContext().dropComplete(true);
			m_nDropRow = getClosestRowForLocation(loc.x, loc.y);
		} else {
			dtde.rejectDrop();
		}
	}

	public void drop(DropTargetDropEvent dtde)
	{
		Object dragObject = getSelectedObject();
	    // Only drags started in this tree are handled; a field or an object is dropped, anything else is rejected.
	    if (m_DragParent == null)
	    	dtde.rejectDrop();
	    else if (dragObject instanceof DigiField)
	    	dropDigiField(dtde);
	    else if (dragObject instanceof DigiObj)
	    	dropDigiObj(dtde);
	    else
	    	dtde.rejectDrop();
	}


	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}


// DragGestureListener

	public void dragGestureRecognized(DragGestureEvent dge)
	{
		// A drag starts only for a selected object or field. Passing these to startDrag means both
		// types are Transferable.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)getLastSelectedPathComponent();
		Object selected = getSelectedObject();

		if (selected == null) {
			System.out.println("nothing was selected");
		} else if (selected instanceof DigiObj){
			m_DragParent = node.getParent();
			dragSource.startDrag(dge, DragSource.DefaultMoveDrop, (DigiObj)selected, this);
		} else if (selected instanceof DigiField){
			m_DragParent = node.getParent();
			dragSource.startDrag(dge, DragSource.DefaultMoveDrop, (DigiField)selected, this);
		}
	}


// DragSourceListener

	public void dragDropEnd(DragSourceDropEvent dsde)
	{
	    // Cleared before the success check, so a failed or cancelled drag also ends the drag
	    // state.
	    m_DragParent = null;
	    if (!dsde.getDropSuccess())
	    	return;

		DefaultTreeModel treeModel = (DefaultTreeModel)getModel();
	    if (getSelectionCount() > 0)
	    {
	        int nPrevRow = getSelectionRows()[0];

	        // Only an object drag removes the selected node here. For a field drag, the node was
	        // already moved within the model during the drop.
	        if (((DefaultMutableTreeNode)getLastSelectedPathComponent()).
	            getUserObject() instanceof DigiObj)
	        {
	          treeModel.
	             removeNodeFromParent((DefaultMutableTreeNode)
	                getLastSelectedPathComponent());
	          // Removing an earlier row shifts later rows up by one. For example, dragging from
	          // row 2 and dropping at row 6 selects row 5.
	          int nRow = m_nDropRow > nPrevRow ? m_nDropRow-1 : m_nDropRow;
	          setSelectionRow(nRow);
	        }
	    }
	}


	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}
	
   public DefaultMutableTreeNode getSelectedDigiFieldNode(){
      DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)
         getLastSelectedPathComponent();
      // Returns null when nothing is selected. Otherwise DigiField.getDigiFieldNode supplies the
      // field node for the selection.
      if (selectedNode != null)
         return DigiField.getDigiFieldNode(selectedNode);
      return null;
   }

   public Object getSelectedObject(){
      DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)
         getLastSelectedPathComponent();
      if (selectedNode != null)
         return selectedNode.getUserObject();
      return null;
   }

   public DigiField getSelectedDigiField()
   {
      DefaultMutableTreeNode mediaNode=getSelectedDigiFieldNode();
      if (mediaNode != null)
         return (DigiField)mediaNode.getUserObject();
      return null;
   }

   /**
    * Returns the currently selected DigiObj or null if not.
    */
   public DigiObj getSelectedDigiObj(){
      DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)
         getLastSelectedPathComponent();
      if (selectedNode != null && selectedNode.getUserObject() instanceof DigiObj)
         return (DigiObj)selectedNode.getUserObject();
      return null;
   }

   /**
	 * @param digiObj
	 */
	public void selectDigiObj(DigiField digiField, DigiObj digiObj) {
      DefaultMutableTreeNode mediaNode = digiField.getMediaNode();
      // Assumes the media node's children appear directly below the selected, expanded row. For
      // example, a selected row 3 with the match at child index 2 selects row 6.
      for (int i = 0; i < mediaNode.getChildCount(); i++) {
          DefaultMutableTreeNode dmtObj = (DefaultMutableTreeNode) mediaNode.getChildAt(i);

          if (getSelectionCount() > 0)
          {
             int nRow = getSelectionRows()[0];
             expandRow(nRow);
             if (dmtObj.getUserObject().equals(digiObj))
                setSelectionRow(nRow+i+1);
          }
      }
	}
	public void refresh() {
        if (getSelectionCount() > 0)
        {
           int nRow = getSelectionRows()[0];
           // Collapsing then expanding, or the reverse, leaves the row in the state it was in.
           // Meanwhile the tree rebuilds the rows beneath it.
           if (isExpanded(nRow)) {
             collapseRow(nRow);
             expandRow(nRow);
           } else if (isCollapsed(nRow)) {
							expandRow(nRow);
              collapseRow(nRow);
           }
        }
	}
	/**
	 * @param mediaNode
	 */
	public void refreshNode(MutableTreeNode mediaNode, int nIndex) {
        // Re-inserts the node at nIndex under its current parent. Expansion and selection are then
        // restored by row number, and all of this happens only while something is selected.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)mediaNode.getParent();
        DefaultTreeModel treeModel;
        treeModel  = (DefaultTreeModel)getModel();
        
        if (getSelectionCount() > 0)
        {
           int nRow = getSelectionRows()[0];
           boolean bExpanded = isExpanded(nRow);
           treeModel.removeNodeFromParent(mediaNode);
           treeModel.insertNodeInto(mediaNode, root, nIndex);
           if (bExpanded) expandRow(nRow);
           setSelectionInterval(nRow, nRow);
        }
	}
   /**
    * Returns a treepath leading to the given tree node.
    * @param node
    * @return TreePath leading to the given node
    */
   public TreePath getPathTo(TreeNode node) {
      // The vector holds the node followed by its ancestors, ending at the topmost one.
      Vector vPath = new Vector();
      vPath.add(node);
      while ((node = node.getParent()) != null) {
       vPath.add(node);
      }
      // The path starts at the model root and then adds ancestors from size-2 down, skipping the
      // topmost element. For C under B under root R, the vector [C,B,R] yields the path [R,B,C].
      DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getModel().getRoot();
      TreePath path = new TreePath(rootNode);
      for (int i = vPath.size()-2; i >= 0; i--)
       path = path.pathByAddingChild(vPath.elementAt(i));
      return path;
   }

   /**
    * Selects the given node in the tree.
    * @param node
    * @return always true
    */
   public boolean selectNode(TreeNode node) {
    // Clearing first leaves the given node's path as the only selection.
    clearSelection();
    TreePath path = getPathTo(node);
    setSelectionPath(path);
    return true; 
   }


	public class I_IconTreeRenderer extends DefaultTreeCellRenderer
	{
      /**
       * One label is reused for every icon-only cell. Other nodes go through the default
       * renderer's own component.
       */
      private JLabel label = new JLabel();

      public I_IconTreeRenderer()
      {
      }

      public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                    boolean selected, boolean expanded,
                                                    boolean leaf, int row,
                                                    boolean hasFocus)
      {
			Object treeObj = ((DefaultMutableTreeNode)value).getUserObject();

         // Opaque, so that the background color set next is actually painted.
         label.setOpaque(true);

         label.setBackground(selected ? getBackgroundSelectionColor() : getBackgroundNonSelectionColor());

         // Set the icon for the label
			if (treeObj instanceof ImageIcon) {
				// Icon-only node, such as the drop position marker
				label.setIcon((ImageIcon)treeObj);
				label.setText("");
				return label;
			} else {
				return super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
			}

      }
	}

}
