package com.taltalix.symposia;

import com.taltalix.BrowseTab;
import com.taltalix.milprinter;
import com.taltalix.recordevent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A display of the Symposia data in a hierarchical structure:
 * Communities are above Collections which are above DigitalItems.
 * @see BrowseTab
 */
public class SymposiaHierarchyPanel extends BrowseTab implements ActionListener, TreeSelectionListener
{
/**
 * The tree starts on this placeholder; the hierarchy model is installed in enter().
 */
private static final TreeModel EMPTY_MODEL = new DefaultTreeModel( new DefaultMutableTreeNode() );

    private SymposiaHierarchy m_tree;
    private SymposiaHierarchyModel m_model = new SymposiaHierarchyModel();

    public SymposiaHierarchyPanel()
    {
        super( new BorderLayout() );
        m_tree = new SymposiaHierarchy( EMPTY_MODEL );
        m_tree.addActionListener( this );
        m_tree.addTreeSelectionListener( this );
    }

    /**
     * Add the tree to this panel if it hasn't been added already.
     */
    public void pack()
    {
        // Adds the tree only once, however often pack is called.
        if ( getComponentCount()==0 )
            add( new JScrollPane(m_tree), BorderLayout.CENTER );
    }




    //
    // Tree listener
    //
    public void actionPerformed( ActionEvent e )
    {
        TreePath path = m_tree.getSelectionPath();
        if ( path == null )
            return;

        SymposiaHierarchyNode node = (SymposiaHierarchyNode)path.getLastPathComponent();
        if ( node == null )
            return;

        fireRecordEvent( new recordevent( this, 0, node.getRecordID(), null ) );
    }





    public void valueChanged( TreeSelectionEvent e )
    {
        fireSelectedEvent();
    }
    // Fire a selection event for the selected node.
    private void fireSelectedEvent()
    {
        TreePath path = m_tree.getSelectionPath();
        if ( path == null )
            return;

        SymposiaHierarchyNode node = (SymposiaHierarchyNode)path.getLastPathComponent();

        fireRecordEvent( new recordevent( this, 3, node.getRecordID(), null ) );
    }




    //
    // BrowseTab
    //
    /**
     * Perform a search.  (no-op)
     */
    public void executeSearch( String sSearch )
    {
    }

    /**
     * Counts only visible rows, so a collapsed tree with just a root is not empty.
     */
    public boolean isEmpty() { return m_tree.getRowCount()<=0; }

    public String getPrintTitle( String sIndex, String sSearch )
    {
        return "Hierarchy display";
    }

    public void addPrintData( List prtData )
    {
        StringBuffer buf = new StringBuffer();
        int cnt = m_tree.getRowCount();
        for ( int i = 0; i < cnt; i++ )
        {
            buf.setLength( 0 );

            TreePath path = m_tree.getPathForRow( i );

            // First create an indentation string of two blanks for each element
            // in the path of the object being printed.
            int nDepth = path.getPathCount();
            // Path count includes the root, so the root gets two spaces and a node three levels
            // down gets six.
            for ( int j = 0; j < nDepth; j++ )
                buf.append( "  " );

            SymposiaHierarchyNode node = (SymposiaHierarchyNode)path.getLastPathComponent();
            buf.append( node.getText() );

            milprinter.addLeftJustifiedLine( buf.toString(), prtData );
        }
    }




    public boolean enter()
    {
        if ( !super.enter() )
            return false;

        // Install the hierarchy model the first time the tab is entered.
        if ( m_tree.getModel() != m_model )
            m_tree.setModel( m_model );

        // Each entry re-announces the current selection; with none, nothing is fired.
        fireSelectedEvent();

        return true;
    }
}
