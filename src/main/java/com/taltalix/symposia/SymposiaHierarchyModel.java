package com.taltalix.symposia;

import com.taltalix.record.RecordID;

import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree model of the digital-collection hierarchy: communities, their sub-communities and
 * collections, and the collections' digital items, loaded from the server as nodes are opened.
 */
public class SymposiaHierarchyModel extends DefaultTreeModel
{
    /**
     * The whole hierarchy, from the root community.
     */
    public SymposiaHierarchyModel()
    {
        this( SymposiaHierarchyNode.createRoot() );
    }

    /**
     * The hierarchy under the given node.
     */
    public SymposiaHierarchyModel( SymposiaHierarchyNode root )
    {
        super( root, false );
    }

    /**
     * Reads the last node of the path (and so its children) from the server again and tells the
     * tree its structure changed.
     */
    public void reloadPath( TreePath path )
    {
        if ( path == null )
            return;
        Object last = path.getLastPathComponent();
        if ( last instanceof SymposiaHierarchyNode )
        {
            SymposiaHierarchyNode node = (SymposiaHierarchyNode)last;
            node.reload();
            nodeStructureChanged( node );
        }
    }

    /**
     * Marks every node of the record as deleted (a record can be listed under several parents)
     * and tells the tree they changed.
     */
    public void markNodesDeleted( RecordID recordID )
    {
        List nodes = SymposiaHierarchyNode.findNodes( recordID );
        if ( nodes == null )
            return;
        for ( int i = 0; i < nodes.size(); i++ )
        {
            SymposiaHierarchyNode node = (SymposiaHierarchyNode)nodes.get( i );
            node.markDeleted();
            nodeChanged( node );
        }
    }
}
