package com.taltalix.symposia;

import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Displays the Symposia hierarchy in a tree.
 */
class SymposiaHierarchy extends JTree implements RecordManager.Listener
{
/**
 * Lazily filled by add/remove/fire and used as the key that tags this tree's ActionListener
 * entries in the shared listenerList.
 */
static Class actionListenerClass;


    /**
     * Contruct a hierarchy from the given data model.
     * @param model tree model for the hierarchy.
     */
    SymposiaHierarchy( TreeModel model )
    {
        super( model );
        // Installed here so every node shows the icon for its record type instead of the default
        // folder and leaf icons.
        setCellRenderer( new HierarchyRenderer() );

        // ENTER button fires the tree's action listeners
        InputMap inputMap = getInputMap();
        if ( inputMap != null )
        {
            // Enter runs fireActionPerformed, so only listeners added through addActionListener
            // are told the tree was activated.
            Action action = new AbstractAction() {
                public void actionPerformed( ActionEvent e ) { fireActionPerformed(); }
            };
            // The binding works only because the same "processNode" key is put into the ActionMap
            // below.
            inputMap.put( KeyStroke.getKeyStroke( "ENTER" ), "processNode" );
            ActionMap actionMap = getActionMap();
            if ( actionMap != null )
                actionMap.put( "processNode", action );
        }

        // Each tree registers itself so record deletions reach its model; created and updated
        // records are ignored below.
        ApplicationContext context = ApplicationContext.Registry.lookup();
        context.getRecordManager().addManagerListener( this );
    }



    /**
     * Override the tree method so that text can be set correctly for my nodes.
     * Every time we access a hierarchy node, we cause it to request its own
     * text, so there is no reason to request text from the tree itself.
     */
    public String convertValueToText( Object value, boolean selected, boolean expanded, boolean leaf,
                                      int row, boolean hasFocus )
    {
        // Asking a hierarchy node for its text may read its record, and load its children, the
        // first time.
        String s = null;
        if ( value instanceof SymposiaHierarchyNode )
        {
            SymposiaHierarchyNode shnode = (SymposiaHierarchyNode)value;
            s = shnode.getText();
        }
        else
            s = super.convertValueToText( value, selected, expanded, leaf, row, hasFocus );
        return s;
    }


    /**
     * Reloads the collapsed path in the hierarchy model.
     */
    public void collapsePath( TreePath path )
    {
        // Collapse first, then pass the path to the model; only a SymposiaHierarchyModel gets it,
        // so the empty placeholder model is just collapsed.
        super.collapsePath( path );
        TreeModel model = getModel();
        if ( model instanceof SymposiaHierarchyModel )
            ((SymposiaHierarchyModel)model).reloadPath( path );
    }





    /**
     * Add an object to be notified when the tree is activated.
     * Activation results from the Enter key being pressed.
     */
    public void addActionListener( ActionListener listener )
    {
        // The listener is keyed by the ActionListener class, so fireActionPerformed can pick these
        // entries out of listenerList among other listener types.
        listenerList.add( actionListenerClass != null ? actionListenerClass : (actionListenerClass=class$("java.awt.event.ActionListener")), listener );
    }

    public void removeActionListener( ActionListener listener )
    {
        listenerList.remove( actionListenerClass != null ? actionListenerClass : (actionListenerClass=class$("java.awt.event.ActionListener")), listener );
    }

    protected void fireActionPerformed()
    {
        // listenerList holds (class, listener) pairs, so the loop steps by two from the end and
        // the last listener added is notified first.
        Object[] listeners = listenerList.getListenerList();
        // The event carries no command string; listeners identify the source tree and read its
        // selection.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i-=2 )
        {
            if ( listeners[i]==(actionListenerClass != null ? actionListenerClass : (actionListenerClass=class$("java.awt.event.ActionListener"))) )
            {
                ((ActionListener)listeners[i+1]).actionPerformed(event);
            }
        }
    }






    //
    // RecordManager.Listener
    //
    /**
     * Called when a record is created.
     * @param recordID specifies the template record ID.
     * @param newID specifies the ID of the newly-created record.
     */
    public void recordCreated( RecordID recordID, RecordID newID ) {}

    /**
     * Called when a record has been updated.
     * @param recordID specifies the ID of the record.
     */
    public void recordUpdated( RecordID recordID ) {}

    /**
     * Called when a record has been deleted.
     * @param recordID specifies the ID of the record.
     */
    public void recordDeleted( RecordID recordID )
    {
        // Only a SymposiaHierarchyModel can mark nodes; with any other model a deletion is
        // ignored.
        TreeModel model = getModel();
        if ( model instanceof SymposiaHierarchyModel )
            ((SymposiaHierarchyModel)model).markNodesDeleted( recordID );
    }





    /**
     * Loads the named class, rethrowing a missing class as NoClassDefFoundError.
     */
    static Class class$( String className )
    {
        Class cls;
        // A missing class becomes an Error, so callers need not handle a checked exception.
        try { cls = Class.forName( className ); }
        catch ( ClassNotFoundException e ) { throw new NoClassDefFoundError(e.getMessage()); }
        return cls;
    }





    /**
     * Returns customized results when rendering a hierarchy tree.
     */
    private static class HierarchyRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Shared by all renderers; each constructor replaces it with fresh proxies, dropping icons
         * already loaded.
         */
        private static Map im_icons;

        private HierarchyRenderer()
        {
            im_icons = new HashMap();
            im_icons.put( RecordType.COMMUNITY, IconProxy.getExternalProxy( "symcommunity.gif" ) );
            im_icons.put( RecordType.COLLECTION, IconProxy.getExternalProxy( "symcollection.gif" ) );
            im_icons.put( RecordType.DIGITEM, IconProxy.getExternalProxy( "symdigitem.gif" ) );
        }
        private static Icon getIcon( RecordType rectype )
        {
            Icon icon = null;
            Object value = im_icons.get( rectype );
            // A proxy is resolved on first use and replaced by the loaded Icon, so later rows skip
            // ResourceManager. A type with no entry gets a null icon, which shows no icon.
            if ( value instanceof IconProxy )
            {
                icon = ResourceManager.getInstance().getIcon( (IconProxy)value );
                im_icons.put( rectype, icon );
            }
            else if ( value instanceof Icon )
                icon = (Icon)value;
            return icon;
        }


        public Component getTreeCellRendererComponent( JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus )
        {
            if ( value instanceof SymposiaHierarchyNode )
            {
                RecordType rectype = ((SymposiaHierarchyNode)value).getRecordType();
                Icon icon = getIcon( rectype );
                // All three icons are the same, so the icon depends only on record type, not on
                // leaf or expanded state. They must be set before the super call, which reads
                // them.
                setLeafIcon( icon );
                setOpenIcon( icon );
                setClosedIcon( icon );
            }
            return super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
        }
    }
}
