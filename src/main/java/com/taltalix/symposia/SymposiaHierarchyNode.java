/*
 * Builds the nodes of a Swing tree of communities, collections and digital items, each bound to
 * one RecordID and loading its title and children from the record manager the first time they are
 * asked for. Nodes that descend from the shared ROOT_NODE are also entered in a static registry
 * keyed by RecordID, so findNodes can reach every displayed node for a record, and reload takes a
 * subtree back out of it before rebuilding. createAncestry goes the other way: it follows parent
 * links upward from one record and builds separate chains of AncestryNode objects, one TreePath
 * for each route to the top. The flags for including collections and digital items are copied from
 * parent to child at construction, so a root's settings govern its whole tree.
 */
package com.taltalix.symposia;

import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.tree.CheckableTreeNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Node in a Symposia hierarchy.
 */
public class SymposiaHierarchyNode implements TreeNode, CheckableTreeNode
{
/**
 * Shared root handed out by the no-argument createRoot; only nodes whose topmost ancestor is this
 * instance get registered.
 */
static SymposiaHierarchyNode ROOT_NODE;

/**
 * Maps a RecordID to a List of the registered nodes showing it; a record listed under two parents
 * has two entries in its list.
 */
private static final Map REGISTRY = new HashMap();


    private SymposiaHierarchyNode     m_parent;
    private RecordID         m_recordID;
    /**
     * Null means not loaded yet; getChildren fills it once through loadChildren, and reload sets
     * it back to null.
     */
    private Vector           m_children;
    /**
     * Stays null until loadChildren finds the title, which is why isLoaded treats a non-null text
     * as the loaded marker.
     */
    private String           m_text;
    private boolean          m_bDeleted;



    /**
     * Create a hierarchy node representing the given element of a hierarchy.
     */
    private SymposiaHierarchyNode( SymposiaHierarchyNode parent,
                        RecordID recordID )
    {
        this( parent, recordID, null );
    }
    private SymposiaHierarchyNode( SymposiaHierarchyNode parent,
                        RecordID recordID,
                        String   text )
    {
        m_parent = parent;
        m_recordID = recordID;
        m_text = text;
        // Children copy the parent's include flags, so a root built with collections turned off
        // hides collections at every level below it.
        if (parent != null)
        {
        	setIncludeCollections(parent.isIncludeCollections());
        	setIncludeDigitalItems(parent.isIncludeDigitalItems());
        }
    }

    /**
     * Builds the shared root on first call and returns the same instance afterwards, leaving both
     * include flags at their default of true.
     */
    static synchronized SymposiaHierarchyNode createRoot()
    {
        if ( ROOT_NODE == null )
        {
            RecordID rootID = CommunityRecord.getRootCommunityID();
            ROOT_NODE = new SymposiaHierarchyNode( null, rootID );
        }
        return ROOT_NODE;
    }

    /**
     * Returns a new root on every call; since it is never ROOT_NODE, findRoot in createChild never
     * matches it and none of its descendants are registered.
     */
    static synchronized SymposiaHierarchyNode createRoot(boolean bIncludeCollections, boolean bIncludeDigitalItems)
    {
        RecordID rootID = CommunityRecord.getRootCommunityID();
        SymposiaHierarchyNode shn = new SymposiaHierarchyNode( null, rootID );
        // Both flags are set before any child exists, because children copy them only when they
        // are constructed.
        shn.setIncludeCollections(bIncludeCollections);
        shn.setIncludeDigitalItems(bIncludeDigitalItems);
        return shn;
    }



    boolean isIncludeDigitalItems() { return m_bIncludeDigitalItems; }
    boolean isIncludeCollections() { return m_bIncludeCollections; }
    void setIncludeDigitalItems(boolean b) {m_bIncludeDigitalItems = b; }
    void setIncludeCollections(boolean b) {m_bIncludeCollections = b; }




    public RecordID getRecordID()   { return m_recordID; }
    public RecordType getRecordType() { return getRecordID().getRecordType(); }
    public String getText()
    {
        // If the record is neither deleted nor without data, loadChildren sets m_text as a side
        // effect; for a record with null data the text stays null and null is returned.
        if ( m_text == null )   // causes retrieve of child nodes as well
            getChildren();
        return m_text;
    }

    public boolean isDeleted()  { return m_bDeleted; }
    /**
     * Marks the node only once; the marker is added to the title only if the title was already
     * loaded, and a node marked before loading gets no children, because loadChildren returns
     * early.
     */
    synchronized void markDeleted()
    {
        if ( !isDeleted() )
        {
            m_bDeleted = true;
            if ( m_text != null )
                m_text = milstring.getInstance().format( "%0 <deleted>", new Object[] { m_text } );
        }
    }

    /**
     * Flush contents so they can be loaded again.
     */
    void reload()
    {
        // Clearing the text first makes isLoaded false until the reload below completes.
        m_text = null;
        // Old children are taken out of the registry, recursively, before being dropped, so
        // findNodes does not return nodes that are no longer in the tree; the new children are
        // registered again by createChild.
        if ( m_children != null )
            for ( Iterator i = m_children.iterator(); i.hasNext(); )
                unregisterNode( (SymposiaHierarchyNode)i.next() );
        m_children = null;
        getChildren();       // sets title as a side effect
    }

    public boolean isLoaded()  { return (m_text != null); }



    /**
     * Mode 4 makes setSelected cascade into children; any other value, including the default 0,
     * affects only this node.
     */
    protected int m_selectionMode = 0;
    protected boolean  m_isSelected;
	protected boolean m_bIncludeDigitalItems = true;
	protected boolean m_bIncludeCollections = true;

    /**
     * Set the selection mode for this node.
     */
    public void setSelectionMode( int mode ) { m_selectionMode = mode; }

    public int getSelectionMode() { return m_selectionMode; }


    /**
     * Set the selection value for this node, and in selection mode 4 for all descendants.
     */
    public void setSelected( boolean isSelected )
    {
        m_isSelected = isSelected;
        // The cascade goes one level per node: each child applies its own mode, so with children
        // left at mode 0, selecting a community in mode 4 selects its direct children but not
        // their children.
        if ( m_selectionMode == 4 )
        {
            if ( children()!=null )
            {
                Enumeration enumeration = children();
                for ( ; enumeration.hasMoreElements(); )
                {
                    CheckableTreeNode node = (CheckableTreeNode)enumeration.nextElement();
                    node.setSelected( isSelected );
                }
            }
        }
    }

    public boolean isSelected() { return m_isSelected; }




    //
    // TreeNode methods -- we aren't a mutable TreeNode...
    //
    public Enumeration children()
    {
        // Any TreeNode query loads the children on first access, which for a community sends
        // requests through the application context.
        return getChildren().elements();
    }

    /**
     * Returns true if this object can ever have children, even if it
     * is currently a leaf.  (A DIGITEM node always returns false.)
     */
    public boolean getAllowsChildren()
    {
        // Communities and unknown types always allow children, digital items never do, and a
        // collection only does when digital items are included; a collection under a root built
        // with bIncludeDigitalItems false returns false.
        boolean b = false;
        RecordType recType = getRecordType();
        if ( recType == RecordType.COMMUNITY )
            b = true;
        else if ( recType == RecordType.COLLECTION )
            b = isIncludeDigitalItems();
        else if ( recType == RecordType.DIGITEM )
            b = false;
        else // all other record types
            b = true;
        return b;
    }

    public TreeNode getChildAt( int index )
    {
        return (TreeNode)getChildren().get( index );
    }

    public int getChildCount()
    {
        return getChildren().size();
    }

    public int getIndex( TreeNode node )
    {
        // Matches by identity, not equals, and returns -1 when the node is not a loaded child.
        List children = getChildren();
        int cnt = children.size();
        for ( int i = 0; i < cnt; i++ )
        {
            if ( children.get(i)==node )
                return i;
        }
        return -1;
    }

    public TreeNode getParent()     { return m_parent; }

    public boolean isLeaf()
    {
        // Only digital items are leaves, so a collection that shows no items still has an expand
        // handle but zero children.
        return ( getRecordType()==RecordType.DIGITEM );
    }





    private Vector getChildren()
    {
        // Loads lazily and caches the result; later calls return the same Vector until reload
        // clears it.
        if ( m_children == null )
            m_children = loadChildren();
        return m_children;
    }



    /**
     * Loads the child nodes of this node and sets its text as a side effect.
     */
    protected synchronized Vector loadChildren()
    {
        // A new Vector on each load, returned empty for deleted nodes and for records without
        // data.
        Vector children = new Vector();

        if ( isDeleted() )
            return children;

        RecordType rectype = getRecordType();

        // A community asks the context for child records twice, communities first and then
        // collections, so subcommunities are listed before collections.
        if ( rectype == RecordType.COMMUNITY )
        {
            CommunityRecord rec = (CommunityRecord)RecordManager.Utils.openRead( this, getRecordID() );
            try
            {
            if ( rec.getStatusType() == RecordStatus.DELETED )
                m_text = milstring.getInstance().getString( "<deleted>" );
            else if ( rec.getData() != null )
            {
                // Look for communities that list this community as a parent.
                // Retrieve all such communities, and add them to this node as children.

            	List linkIDs = new ArrayList();

                // Get subcommunities
                ApplicationContext context = rec.getManager().getApplicationContext();

                // Each request names this record and restricts the returned links to a single
                // record type.
                Request req = new Request( "children" );
                req.put( "record", rec.getRecordID().toString() );
                req.put( "rectypes", RecordType.COMMUNITY.getIdentifier() );
                Response response = context.sendRequest( req );
                List links = response.getList( "links" );
                // A null list is treated as having no children of that type.
                if ( links != null )
                    linkIDs.addAll( links );

                if (isIncludeCollections())
                {
	            	// Get subcollections
	                req = new Request( "children" );
	                req.put( "record", rec.getRecordID().toString() );
	                req.put( "rectypes", RecordType.COLLECTION.getIdentifier() );
	                response = context.sendRequest( req );
	                links = response.getList( "links" );
	                if ( links != null )
	                    linkIDs.addAll( links );
                }


                // Each returned string is parsed into a RecordID; one that fails to parse is
                // printed and skipped, so the remaining children still load.
                for ( Iterator i = linkIDs.iterator(); i.hasNext(); )
                    {
                        String sLinkID = (String) i.next();
                        try
                        {
                            RecordID linkID = RecordID.Utils.createID(context, sLinkID);
                            children.add( createChild( linkID ) );
                        }
                        catch ( Exception e )
                        {
                            System.out.println( "Couldn't parse " + sLinkID + ":" + e );
                        }
                    }

                // The title is set only after the children are built, so a request that throws
                // leaves m_text null.
                m_text = rec.getCommunityTitle();
            }

            }
            finally
            {
                // The finally block closes the community record even if a request throws.
                rec.close();
            }
        }
        else if ( rectype == RecordType.COLLECTION )
        {

            // Unlike communities, a collection finds its children from the links stored in its own
            // record, not through a request.
            CollectionRecord rec = (CollectionRecord)RecordManager.Utils.openRead( this, getRecordID() );

            // Load the record unless it is already locked.
            if ( !RecordManager.Utils.isLocked(rec.getRecordID()) ) {
                // The record is loaded only when it is not locked.
                rec.load( true );
            }

            if ( rec.getStatusType() == RecordStatus.DELETED )
                m_text = milstring.getInstance().getString( "<deleted>" );
            else if ( rec.getData() != null )
            {
                // With digital items excluded, the collection keeps an empty child list but still
                // gets its title.
                if (isIncludeDigitalItems())
                {
	                RecordLink[] links = LinkUtils.getLinksOfType( rec, RecordType.DIGITEM );
	                for ( int i = 0; i < links.length; i++ )
	                {
	                    children.add( createChild( links[i] ) );
	                }
                }

                m_text = rec.getCollectionTitle();
            }


            // The collection record is closed here, outside any finally block.
            rec.close();
        }
        else if ( rectype == RecordType.DIGITEM )
        {
            // A digital item only supplies its title; its child list always stays empty.
            DigitalItemRecord rec = (DigitalItemRecord)RecordManager.Utils.openRead( this, getRecordID() );
            if ( rec.getStatusType() == RecordStatus.DELETED )
                m_text = milstring.getInstance().getString( "<deleted>" );
            else if ( rec.getData() != null )
                m_text = rec.getItemTitle();
            rec.close();
        }




        return children;
    }




    private SymposiaHierarchyNode createChild( RecordLink link )
    {
        // A link is reduced to its RecordID, so both forms of createChild produce the same kind of
        // node.
        return createChild( link.getRecordID() );
    }

    private SymposiaHierarchyNode createChild( RecordID linkID )
    {
        SymposiaHierarchyNode child = new SymposiaHierarchyNode( this, linkID );
        // findRoot climbs the parent chain, so registration happens only for nodes in the tree
        // under the shared ROOT_NODE.
        if ( findRoot( this ) == ROOT_NODE )
            registerNode( child );
        return child;
    }



    /**
     * Return the root node of the tree containing node.
     */
    private static TreeNode findRoot( TreeNode node )
    {
        // Recurses up the parent references until one has no parent, and returns that top node.
        TreeNode parent = node.getParent();
        if ( parent == null )
            return node;
        else
            return findRoot( parent );
    }







    /**
     * The first node for an ID creates its list; later nodes for the same ID are appended,
     * including duplicates.
     */
    private static synchronized void registerNode( SymposiaHierarchyNode node )
    {
        RecordID id = node.getRecordID();
        List nodes = (List)REGISTRY.get( id );
        if ( nodes == null )
        {
            nodes = new ArrayList();
            REGISTRY.put( id, nodes );
        }
        nodes.add( node );
    }

    private static synchronized void unregisterNode( SymposiaHierarchyNode node )
    {
        // Descendants are removed first, so a whole subtree leaves the registry in one call.
        if ( node.m_children != null )
            for ( Iterator i = node.m_children.iterator(); i.hasNext(); )
                unregisterNode( (SymposiaHierarchyNode)i.next() );
        List nodes = (List)REGISTRY.get( node.getRecordID() );
        if ( nodes != null )
        {
            nodes.remove( node );
            // An emptied list is removed, so findNodes returns null rather than an empty list for
            // that ID.
            if ( nodes.isEmpty() )
                REGISTRY.remove( node.getRecordID() );
        }
    }

    /**
     * Returns null for an ID with no registered node, otherwise the registry's own list for that
     * ID.
     */
    static List findNodes( RecordID id )
    {
        return (List)REGISTRY.get( id );
    }




    /**
     * The returned paths will almost always have exactly one element.  However,
     * because a record can be listed under more than one parent,
     * more than one path may be returned.
     */
    static TreePath[] createAncestry( RecordID id )
    {
        return createAncestry( id, ApplicationContext.Registry.lookup() );
    }

    /**
     * The cache lives for this call only, so an ancestor reached through several routes is read
     * just once. For example, a collection linked to two top-level communities yields two paths,
     * each [community, collection].
     */
    public static TreePath[] createAncestry( RecordID id, ApplicationContext appContext )
    {
        Map cache = new HashMap();
        AncestryNode[] nodes = createAncestryNodes( id, cache, appContext );

        TreePath[] paths = new TreePath[ nodes.length ];
        for ( int i = 0; i < nodes.length; i++ )
        {
            // v is filled from the target upward; the loop below reverses it, so v = [item,
            // collection, community] gives the path [community, collection, item].
            Vector v = new Vector();
            TreeNode node = nodes[i];
            v.add( node );
            while ( node.getParent() != null )
            {
                node = node.getParent();
                v.add( node );
            }
            int size = v.size();
            Object[] path = new Object[size];
            for ( int j = 0; j < size; j++ )
                path[size-j-1] = v.get(j);
            paths[i] = new TreePath( path );
        }

        return paths;
    }





    /**
     * Recursion reaches records with no parents first, then appends a new node for id under every
     * chain end returned for every parent, so the number of chains is the number of distinct
     * routes to the top.
     */
    private static AncestryNode[] createAncestryNodes( RecordID id, Map cache, ApplicationContext appContext )
    {
        AncestryInfo info = getAncestryInfo( id, cache, appContext );
        RecordID[] parentIDs = info.getParentIDs();
        String text = info.getText();

        AncestryNode[] nodes = null;

        if ( parentIDs != null )
        {
            Vector v = new Vector();
            for ( int i = 0; i < parentIDs.length; i++ )
            {
                AncestryNode[] parents = createAncestryNodes( parentIDs[i], cache, appContext );
                for ( int j = 0; j < parents.length; j++ )
                {
                    // A new node is made for each chain, so setChild on a parent's chain end never
                    // overwrites a child set for another route.
                    AncestryNode node = new AncestryNode( parents[j], id, text );
                    parents[j].setChild( node );
                    v.add( node );
                }
            }
            nodes = new AncestryNode[ v.size() ];
            v.copyInto( nodes );
        }
        else
            nodes = new AncestryNode[] { new AncestryNode( null, id, text ) };

        return nodes;
    }




    private static boolean isRoot( Record rec )
    {
        // A community counts as the root when its record number is one above the first ID of the
        // valid range for its type; if that first number is 100, the root is record 101.
        RecordID[] range = RecordID.Utils.getValidRange( rec.getManager().getApplicationContext(), rec.getRecordType() );
        return ( rec.getRecordNumber() == range[0].getRecordNumber()+1 );
    }
    /**
     * Return the first community link of this record, or an ID with record
     * number 0 if there is none.
     */
    private static RecordID getParentCommunity( Record rec )
    {
        // Used only for communities, so the link looked up has the record's own type, which is the
        // parent community.
        RecordID id = LinkUtils.getLink( rec, 0, rec.getRecordType() );
        // Record number 0 stands for no parent, and the callers test for it.
        if ( id == null )
            id = new RecordID( rec.getRecordType(), 0 );
        return id;
    }
    /**
     * Get the text to use to identify this record in the hierarchy tree.
     */
    private static String getTitle( Record rec )
    {
        // The title is the content of the field found by a finder built with 't', or null when the
        // record has no such field.
        FieldSpec.Var field = FieldFinder.createFinder( 't' ).findField( rec.getData() );
        return ( field != null ) ? field.getContent() : null;
    }
    private static RecordID getParentCollection( Record rec )
    {
        // A digital item's parent is its first collection link; any further collection links are
        // not followed.
        RecordID id = LinkUtils.getLink( rec, 0, RecordType.COLLECTION );
        if ( id == null )
            id = new RecordID( RecordType.COLLECTION, 0 );
        return id;
    }


    /**
     * Get parent and display string info, using caching to optimize if needed.
     */
    private static AncestryInfo getAncestryInfo( RecordID id, Map cache, ApplicationContext appContext )
    {
        // A cached entry spares a second openRead when several routes share an ancestor.
        AncestryInfo info = (AncestryInfo)cache.get( id );
        if ( info != null )
            return info;

        RecordID[] parentIDs = null;
        String text = null;

        // This string is passed to openRead as the owner of the read.
        Object owner = "SymposiaHierarchyNode.getAncestryInfo()";
        Record rec = RecordManager.Utils.openRead( appContext, owner, id );

        RecordType rectype = id.getRecordType();
        if ( rectype == RecordType.COMMUNITY )
        {
            // A community without data gets no parents and a null title; the root community also
            // gets no parents, which ends its chain.
            if ( rec.getData() != null )
            {
                if ( !isRoot( rec ) )
                {
                    RecordID parentID = getParentCommunity( rec );
                    if ( parentID.getRecordNumber() != 0 )
                        parentIDs = new RecordID[] { parentID };
                }
                text = getTitle( rec );
            }
        }
        else if ( rectype == RecordType.COLLECTION )
        {
            if ( rec.getData() != null )
            {
                // Every community link becomes a parent, so one collection can yield several
                // ancestry paths.
                int parentCnt = LinkUtils.getLinkCount( rec, RecordType.COMMUNITY );
                if ( parentCnt > 0 )
                {
                    parentIDs = new RecordID[ parentCnt ];
                    for ( int i = 0; i < parentCnt; i++ )
                        parentIDs[i] = LinkUtils.getLink( rec, i, RecordType.COMMUNITY );
                }
                text = getTitle( rec );
            }
        }
        else if ( rectype == RecordType.DIGITEM )
        {
            if ( rec.getData() != null )
            {
                RecordID parentID = getParentCollection( rec );
                if ( parentID.getRecordNumber() != 0 )
                    parentIDs = new RecordID[] { parentID };
                text = getTitle( rec );
            }
        }
        else
        {
            // Other record types get placeholder text and no parents, so they become the top of
            // their own chain.
            text = "<unsupported record " + id.getName() + ">";
        }

        rec.close();

        // Records without data are cached too, with null parents and text.
        info = new AncestryInfo( parentIDs, text );
        cache.put( id, info );

        return info;
    }




    public TreeNode[] getPath()
    {
        // Starts the recursion at depth 0 with this node.
        return getPathToRoot( this, 0 );
    }

    protected TreeNode[] getPathToRoot( TreeNode aNode, int depth )
    {
        TreeNode[] retNodes;
    /* Check for null, in case someone passed in a null node, or
       they passed in an element that isn't rooted at root. */
        if( aNode == null ) {
            // A null node at depth 0 means no path at all, so null is returned.
            if( depth == 0 )
                return null;
            else
                retNodes = new TreeNode[depth];
        }
        else {
            depth++;
            // Depth counts nodes on the way up; at the null parent an array of that size is
            // allocated. For C under B under root A, the depths are 1, 2 and 3, so A goes to index
            // 0, B to 1 and C to 2.
            retNodes = getPathToRoot( aNode.getParent(), depth);
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }




        /**
         * Parent IDs and display text for one record, cached by getAncestryInfo for a single
         * createAncestry call.
         */
        private static class AncestryInfo {
            private RecordID[] im_parentIDs;
            private String im_sText;

            private AncestryInfo( RecordID[] parentIDs, String text )
            {
                im_parentIDs = parentIDs;
                im_sText = text;
            }

            public RecordID[] getParentIDs()  { return im_parentIDs; }
            public String getText()  { return im_sText; }
        }






        /**
         * A node in an ancestry tree.
         * These nodes are partial trees of a piece of the hierarchy, with one end point
         * the record ID of interest, and the other end point at any level in the hierarchy.
         * An item in multiple collections and/or communities yields several such trees.
         *
         * Each node has at most one child.
         */
        private static class AncestryNode extends SymposiaHierarchyNode
        {
            /**
             * Shared empty Vector returned by every ancestry node that has no child.
             */
            private static final Vector EMPTY_VECTOR = new Vector(0);

            /**
             * The next node toward the target record, set by createAncestryNodes after
             * construction; it is null for the target itself.
             */
            private SymposiaHierarchyNode im_child;

            private AncestryNode( SymposiaHierarchyNode parent,
                                  RecordID recordID,
                                  String   text )
            {
                // The text is passed in here, so a node whose record has a title counts as loaded
                // and never reads the record.
                super( parent, recordID, text );
            }

            // Ancestry nodes are never reloaded.
            void reload() {}

            private void setChild( SymposiaHierarchyNode child )
            {
                im_child = child;
            }

            /**
             * Ancestry nodes never read records; their only possible child is the one given to
             * setChild.
             */
            protected synchronized Vector loadChildren()
            {
                if ( im_child != null )
                {
                    Vector v = new Vector(1);
                    v.add( im_child );
                    return v;
                }
                else
                    return EMPTY_VECTOR;
            }
        }
}
