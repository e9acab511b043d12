/*
 * Tree node for a Swing JTree hierarchy. Each node holds a code (m_sData), an optional full name,
 * a file name and a Level tag, and the Level decides whether the node is a leaf and where the
 * ancestor lookups stop. toString picks the label shown in the tree from a static loginOptions
 * shared by all nodes: the full name when the matching vendor or fund option is on and a full name
 * exists, otherwise the code. addChild inserts children in case-insensitive label order, and
 * canInsertLeaf and canInsertGroup look only at the first child to keep a parent's children of one
 * kind. The static expandPath and getPath walk parent links upward to build JTree paths.
 */
package com.taltalix;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class hiernode extends DefaultMutableTreeNode implements Cloneable
{
    private static final String EVENT_TYPE = "hiernode";
    
    private boolean bZeroAppropriations = false;
    private boolean bZeroExpenditures = false;
    private boolean bZeroEncumbrances = false;
    private String sNewFundCode = null;
    private static boolean m_bRowFound = false;

    /**
     * Type-safe enumeration: the constructor is private, so the five constants below are the only
     * instances, and the == comparisons in isLeaf, isTopLevel and the ancestor lookups rely on
     * that.
     */
    public static class Level
    {
        private String m_Description;

        private Level(String description)
        {
            m_Description=description;
        }

        public String toString()
        {
            return m_Description;
        }

        public static final Level TOP  = new Level("TOP");
        public static final Level TEMP  = new Level("TEMP");
        public static final Level FILE = new Level("FILE");
        public static final Level NODE = new Level("NODE");
        public static final Level LEAF = new Level("LEAF");
    }

    public hiernode(String sData, Level level)
    {
        // The code doubles as the full name, and the file name is left empty.
        this(sData, level, sData);
    }

    public hiernode(String sData, Level level, String sFullName )
	{
		this("", sData, level, sFullName);
	}

    public hiernode(String sFile, String sData, Level level)
    {
        this(sFile, sData, level, sData);
    }

    /**
     * All constructors end here; the shorter forms default sFullName to sData and sFile to an
     * empty string.
     */
    public hiernode(String sFile, String sData, Level level, String sFullName)
    {
		m_sFile = sFile;
        m_sData  = sData;
        m_Level  = level;
        m_sFullName = sFullName;
    }
    
    /** Sets the zeroAppropriations property
     * @param value the property value
     */
    public void setZeroAppropriations(boolean value) {
        this.bZeroAppropriations = value;
    }
    /** Get the zeroAppropriations property
     * @return true if the zeroAppropriations property
     */
    public boolean getZeroAppropriations() {
        return this.bZeroAppropriations;
    }
    
    /** Sets the zeroEncumbrances property
     * @param value the property value
     */
    public void setZeroEncumbrances(boolean value) {
        this.bZeroEncumbrances = value;
    }
    /** Get the zeroEncumbrances property
     * @return true if the zeroEncumbrances property
     */
    public boolean getZeroEncumbrances() {
        return this.bZeroEncumbrances;
    }
    
    /** Sets the zeroExpenditures property
     * @param value the property value
     */
    public void setZeroExpenditures(boolean value) {
        this.bZeroExpenditures = value;
    }
    /** Gets the zeroExpenditures property
     * @return true if the zeroExpenditures property
     */
    public boolean getZeroExpenditures() {
        return this.bZeroExpenditures;
    }
    
    /** Gets the newFundCode
     * @return new fund code
     */
    public String getNewFundCode() {
        return sNewFundCode;
    }
    /** Set the new Fund Code
     * @param newCode the new fund code
     */
    public void setNewFundCode(String newCode) {
        sNewFundCode = newCode;
    }

    /**
     * Collects source and then each ancestor bottom-up, then expands from the end of the list (the
     * root) down to source, so each parent is expanded before its child. Example: for root > A > B
     * with source B, v is [B, A, root], and the expansions run root, A, B.
     */
    public static void expandPath( JTree tree, hiernode source )
    {
        Vector v = new Vector();
        v.add( source );
        hiernode parent = (hiernode) source.getParent();
        while ( parent != null )
        {
            v.add( parent );
            parent = (hiernode) parent.getParent();
        }
        for ( int i = v.size() - 1; i >= 0 ; i-- )
        {
            if ( v.elementAt( i ) != null )
            {
                TreePath path = new TreePath( ( (hiernode) v.elementAt( i ) ).getPath() );
                if ( path != null )
                    tree.expandPath( path );
                else System.out.println( "path is null:: expand path::hiernode" );
            }
            else System.out.println( "element is null:: expand path::hiernode" );

        }
        
    }

    /**
     * Shared by every node; toString reads the vendor and fund name options from it. setMilacqOpt
     * replaces it for all nodes at once.
     */
    private static loginOptions m_MilAcqOpt = optionscache.getInstance();
    public static void setMilacqOpt(loginOptions opt) { m_MilAcqOpt = opt; }

    /**
     * Builds a path from the child of the root down to source and leaves the root itself out; it
     * works from the source argument, not this. Source needs at least one parent: with none, v
     * holds one element, nCount starts at -1 and elementAt throws.
     */
    public TreePath getPath( hiernode source )
    {
        Vector v = new Vector();
        v.add( source );
        hiernode parent = (hiernode) source.getParent();
        while ( parent != null )
        {
            v.add( parent );
            parent = (hiernode) parent.getParent();
        }

        Object[] hn = new Object[v.size()];
        
        // Example: for root > A > B with source B, v is [B, A, root] and nCount starts at 1, so
        // the path starts at A, then the single loop pass adds B.
        int nCount = v.size() -2; //because we are starting at top level node
        TreePath path = new TreePath( v.elementAt( nCount-- ) );
        for ( int i = 1 ; i < v.size() - 1; i++)
        {
            path = path.pathByAddingChild( v.elementAt( nCount-- ) );
        }
        
        return path;
    }

    public boolean isHierNodeLoaded()
    {
        // Starts false; only setHierNodeLoaded changes it.
        return m_bIsLoaded;
    }

    public void setHierNodeLoaded( boolean b )
    {
        m_bIsLoaded = b;
    }

    public boolean getAllowsChildren()
    {
        // Only LEAF nodes refuse children, so isEmptyGrouping treats every other level as a
        // grouping.
        return ! isLeaf();
    }

    public boolean isLeaf()
    {
        if ( getNodeType() == Level.LEAF)
            return true;
        return false;
    }

    public boolean isTopLevel()
    {
        if ( getNodeType() == Level.TOP ) {
            return true;
        }
        return false;
    }

    public void setIsVendorNode( boolean bVal )
    {
        m_bIsVendor = bVal;
    }
    public boolean getIsVendorNode()
    {
        return m_bIsVendor;
    }

    /**
     * Decides from the first child alone: an empty node accepts either kind, and otherwise a leaf
     * may join only leaf siblings. The children stay all leaves or all groups as long as every
     * insert is checked first.
     */
    public boolean canInsertLeaf()
    {
        if ( getChildCount() == 0)
            return true;

        hiernode childNode = (hiernode)getChildAt( 0 );
        if ( childNode.isLeaf() )
            return true;
        return false;
    }

    /**
     * Mirror of canInsertLeaf: a group may join an empty node or non-leaf siblings.
     */
    public boolean canInsertGroup()
    {
        if ( getChildCount() == 0)
            return true;

        hiernode childNode = (hiernode)getChildAt( 0 );
        if ( childNode.isLeaf() )
            return false;

        return true;
    }

    public Level getNodeType()
    {
        return m_Level;
    }

    public void remove()
    {
        // Requires a parent: on a root, getParent returns null and the next line throws
        // NullPointerException.
        hiernode parent = (hiernode) getParent();
        parent.remove( this );
    }

	public void addChild( hiernode element )
	{
        addChild( element, true );
	}

    /**
     * With bSort, inserts before the first child whose label compares case-insensitively greater
     * than or equal, so a new node goes ahead of an equal label. Labels come from toString and
     * follow the current name options. Example: with children "apple" and "Cherry", adding
     * "banana" stops at i=1. Without bSort, or when no child qualifies, the node is appended.
     */
    public void addChild( hiernode element, boolean bSort )
    {
        if ( bSort )
        {
            String sElement = element.toString();

            for( int i = 0; i < getChildCount(); i ++ )
            {
                hiernode node = (hiernode)getChildAt( i );
                String sNodeElement = node.toString();

                if ( sNodeElement.compareToIgnoreCase( sElement ) >=0 )
                {
                    insert( element, i );
                    return;
                }
            }
        }
        insert( element, getChildCount());
    }

    /**
     * m_sData is the code, which is the default label; m_sFullName is the alternative label;
     * m_sFile is returned by getFileName.
     */
    private String m_sData = "";
	private String m_sFullName = "";
	private String m_sFile = "";
    private Level m_Level;
    private boolean m_bIsLoaded = false;
    private boolean m_bIsVendor = false;

    public String toString()
    {
        // Vendor nodes follow USE_VENDOR_NAME and all others follow USE_FUND_NAME. Either way, a
        // null or empty full name falls back to the code. Example: a vendor with code "V01" and an
        // empty full name shows "V01" even with the option on.
        if ( m_bIsVendor ) {
            if ( m_MilAcqOpt.getBooleanValue( OptionKey.USE_VENDOR_NAME ) == true)
                return ( m_sFullName != null && m_sFullName.length() != 0 ) ? m_sFullName : m_sData;
            else return m_sData;
        }
        if ( m_MilAcqOpt.getBooleanValue( OptionKey.USE_FUND_NAME ) == true)
        {
            return ( m_sFullName != null && m_sFullName.length() != 0 ) ? m_sFullName : m_sData;
        }
        else return m_sData;
    }

    public String getCode()
    {
      return m_sData;
    }

    public void setCode(String s)
    {
      m_sData=s;
    }

	public String getFileName()
	{
		return m_sFile;
	}

    public String getFullName()
    {
		return m_sFullName;
    }

    public void setFullName(String s)
    {
      m_sFullName=s;
    }

    /**
     * Climbs parents until it reaches a FILE node and returns null at TOP. If the chain ends
     * before either is found, it prints a message and returns the topmost node reached.
     */
    public hiernode getFileLevelNode()
    {
        if ( ( getNodeType() ) == Level.FILE)
            return this;

        else if ( getNodeType() == Level.TOP)
            return null;

        hiernode parentNode = (hiernode)getParent();
        if (parentNode == null) {
            System.out.println("parent in get file level node is null, returning " + this);
            return this;
        }
        return parentNode.getFileLevelNode();
    }

    /**
     * Climbs parents until it reaches a TOP node and returns null at TEMP. If the parent chain
     * runs out first, it returns the last node reached.
     */
    public hiernode getTopLevelNode()
    {
        if ( isTopLevel() )
            return this;

        else if (getNodeType() == Level.TEMP)
            return null;

        hiernode parentNode = (hiernode)getParent();
        if (parentNode == null) {
            System.out.println("parent in get top level node is null, returning " + this);
            return this;
        }
        return parentNode.getTopLevelNode();
    }

    public Enumeration getChildren()
    {
        return children();
    }

    /**
     * Returns the node itself, so code reading the user object gets this node and its fields.
     */
    public Object getUserObject()
    {
        return this;
    }

    public boolean isEmptyGrouping()
    {
      // True for any non-LEAF node that has no children.
      if( (getAllowsChildren()) && (0 == getChildCount()) )
        return true;
      return false;
    }

    public Object clone()
    {
        // DefaultMutableTreeNode.clone returns a shallow copy with no parent and no children; this
        // class's fields are copied field by field along with it.
        return super.clone();
    }

    public void debug(String msg)
    {
      iiilog.sysprint_abbr(this,EVENT_TYPE,msg);
    }
};
