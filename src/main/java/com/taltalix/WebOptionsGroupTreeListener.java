package com.taltalix;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class WebOptionsGroupTreeListener extends MouseInputAdapter
    implements TreeModelListener, KeyListener 
{
	private static final String	NO_ITEMS_MSG = "There are no wwwoptions in the file from the group";
	private static final String	NO_ITEM_MSG = "is not in the wwwoption file.";
	
	private JTree	mGroupTree;
	private JTextArea	mNoteText;
    /**
     * The group list is read once here and reloaded in getGroupMatch only if it is null.
     */
    private List	mGroupTokens = WebOptionsFile.getAllGroups();
    private WebOptionsItemEditor	mItemEditor;
    private String oldGroup;
    private WebOptionsFile oldFile;
    
    public WebOptionsGroupTreeListener( JTree tree, JTextArea tArea, WebOptionsItemEditor iEditor )
	{
		mGroupTree = tree;
		mNoteText = tArea;
		mItemEditor = iEditor;
    }
    
    public void mouseClicked(MouseEvent e) 
    {
        if ( mGroupTree != null )
		{
            int selectionCount = mGroupTree.getSelectionCount();
            // A click with nothing selected does nothing. Two or more selected nodes go to the
            // multi-selection handler.
            if(selectionCount <= 0) return;
            if(selectionCount == 1)
                handleResourceClicked(e);
            else
                handleMultiResourceClicked(e);
        }
    }

    private void handleResourceClicked( MouseEvent e )
	{
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
            mGroupTree.getLastSelectedPathComponent();

        if ( node != null && mItemEditor != null)
		{
			WebOptionsFile mFile = mItemEditor.getFile();
            int listBy = mItemEditor.getListBy();
            // This could happen if the user selected a different wwwoption
			// file.  We need to clear the oldGroup variable and reset the file.
			if(oldFile == null) oldFile = mFile;
			// Compare before oldFile is updated below, or a change of file would never be seen. A
			// null file also drops the remembered group.
			if( oldFile != mFile || mFile == null ) oldGroup = null;
			if( oldFile != mFile) oldFile = mFile;
			// Begin processing the clicked on item.
			// lets get the group matching the tree node clicked
			WebOptionsFile	wfile = getGroupMatch( node.toString() );
			// if we found the match, set the note for it to the
			// group notes text area.
			if( mNoteText != null && wfile != null )
				mNoteText.setText( wfile.getGroupNote() );
			// Lets get all childeren from the clicked
			Enumeration		children = node.children();
			// if there is no previous group and a match was found,
			// save its name.
			if( oldGroup == null && wfile != null )
				oldGroup = wfile.getGroupName();
			else
			{
 				// if the group selected is the same group name as before
				// do nothing because the scroll pane would still have
				// all the items under that group.
				if( node.toString().equals( oldGroup ) &&
					mItemEditor.isComponentView() )
					return;
				// else a different group has been selected.
				// need to remove the scroll panes before creating
				// new objects to be placed into the window.
				else if( !node.toString().equals( oldGroup ) )
				{
					// The old views must go before oldGroup moves on, so items from two groups
					// never share the panel.
					mItemEditor.removeComponentView();
					oldGroup = node.toString();
				}
			}
			// Here oldGroup always holds the clicked node's name or the matched group's name, so
			// the editor follows the tree.
			mItemEditor.setSelectedGroup( oldGroup );
			// Only the item branches below set this again, so clicking a group leaves no item
			// selected.
			mItemEditor.setSelectedItem( "" );
			// ok, how many node children does this node have?
			int		childCount = node.getChildCount();
			// what level in the node tree is this node?
			int 	level = node.getLevel();
			// clear the bitwise display field to accept new data
			mItemEditor.clearDisplayBit();
			// a childless first level node while listing by item:
			// populate all options matching it.
            if( listBy == 2 &&
				childCount == 0 && level == 1 )
			{
                // set the node clicked for the edit and removing item panel
				mItemEditor.setSelectedItem( node.toString() );
				// set row message in the edit panel.
				mItemEditor.setLabel( node.toString() + " " +
					                  WebOptionsPanel.convertString( NO_ITEM_MSG ) );
				// This will search our wwwoptions vector list and if it is found,
				// create and add this wwwoption to the panel.
				List woItem = mItemEditor.findWWWoptions( node.toString() );
				// The label is set first as the default message. If the lookup returns null, the
				// old views stay and that message shows.
				if( woItem != null )
				{
					// Remove the Component View pane from the panel
				    mItemEditor.removeComponentView();
					int	cnt = woItem.size();
					for( int i = 0; i < cnt; i++ )
					{
						// add each of these wwwoption items to the panel
						mItemEditor.addComponentView( (WebOptionsItem)woItem.get( i ) );
					}
				}
            }	// an item inside a group while listing by group
			else if( listBy == 1 &&
				level == 2 )
				{
					// set the node clicked for the edit and removing item panel
					mItemEditor.setSelectedItem( node.toString() );
					// set row message in the edit panel.
					mItemEditor.setLabel( node.toString() + " " +
										  WebOptionsPanel.convertString( NO_ITEM_MSG ) );
					// This will search our wwwoptions vector list and if it is found,
					// create and add this wwwoption to the panel.
					List woItem = mItemEditor.findWWWoptions( node.toString() );
					if( woItem != null )
					{
						// Remove the Component View pane from the panel
					    mItemEditor.removeComponentView();
						int	cnt = woItem.size();
						for( int i = 0; i < cnt; i++ )
						{
							// add each of these wwwoption items to the panel
							mItemEditor.addComponentView( (WebOptionsItem)woItem.get( i ) );
						}
					}
				}
			// if this clicked is a group while listing by group
			// then we want to add all items in this group to the panel
			else if( listBy == 1 &&
				level == 1 )
			{
				mItemEditor.setLabel( WebOptionsPanel.convertString(
					NO_ITEMS_MSG ) + " " + node.toString() );
				// Tree labels are compared in converted form, the same as in getGroupMatch. This
				// group is filled by a group lookup, not from its child nodes.
				if( node.toString().equals(
					WebOptionsPanel.convertString( "Unfiled WWWOPTIONs" ) ) )
				{
					List	woItems = mItemEditor.findOptionsInGroup( node.toString() );
					addItemsToPanel( woItems );
				}
				else 	// this is a group with children
				{
					// Each child item's options are appended in tree order. No views are removed
					// here, only when the group changed above.
					while( children.hasMoreElements() )
					{
						DefaultMutableTreeNode item = (DefaultMutableTreeNode)children.nextElement();
						if( item == null ) continue;
						List	woitems = mItemEditor.findWWWoptions( item.toString() );
						addItemsToPanel( woitems );
					}
				}
			}
            // any other combination: nothing to show
			else
			{
				// This is just code for debugging.  If everything works properly
				// this println statement shouldn't be needed.
 				WebOptionsPanel.debugPrint( "WebOptions: Invalid listby " +
					listBy + " level " + level );
				// Clearing the label keeps the previous node's message from showing for a node
				// that adds nothing.
				mItemEditor.setLabel( "" );
            }			
        }
        else System.out.println( "WebOptionsGroupTreeListener has internal problems" );
    }
	
    private void	handleMultiResourceClicked( MouseEvent e )
    {
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                mGroupTree.getLastSelectedPathComponent();

        if (node == null) return;

        node.toString();

        if (e.getButton() == MouseEvent.BUTTON3)
        {}
    }

    /**
    * Worker method that iterates through the list and calls the Item
    * Editor method for additions.
    */
	private void addItemsToPanel( List woItem )
	{
		if( woItem != null )
		{
			int	cnt = woItem.size();
			for( int i = 0; i < cnt; i++ )
			{
				// add each of these wwwoption items to the panel
				mItemEditor.addComponentView( (WebOptionsItem)woItem.get( i ) );
			}
		}
	}
 
	/**
	 * This little worker function takes the group clicked on in the tree
	 * and searches the list of groups for it.
	 * @param wgroup the group name shown in the tree
	 * @return the matching group, or null if there is none
	 */
	private WebOptionsFile	getGroupMatch( String wgroup )
	{
        // The list is fetched again only when it is null; a non-null list is never refreshed.
        if( mGroupTokens == null )
            // refresh our internal token list of groups
            mGroupTokens = WebOptionsFile.getAllGroups();
		// make sure we have tokens to search through
		if( mGroupTokens != null )
		{
			// ready our iterator to check the strings
			ListIterator	iter = mGroupTokens.listIterator();
			// Loop through this list of tokens and see if the token matches
			// the word the user clicked in the tree
			while( iter.hasNext() )
			{
				// point to the item in the location
				WebOptionsFile wofile = (WebOptionsFile) iter.next();
				// Group names are converted before comparing, because the tree shows converted
				// names. The first match wins.
				if( WebOptionsPanel.convertString( wofile.getGroupName() ).equals( wgroup ) )
					return( wofile );
			}
		}
		// Returns null both when nothing matches and when no group list could be had.
		return( null );
	}

    public void treeNodesInserted(TreeModelEvent e) {
    }

    public void treeNodesRemoved(TreeModelEvent e) {
    }

    public void treeStructureChanged(TreeModelEvent e) {
    }

    public void treeNodesChanged(TreeModelEvent e) {
    }

	public void keyPressed( KeyEvent e )
	{
		if( e.isAltDown() )
		{
			return;
		}
	}

	private void closeEntryPanel( boolean showMessage )
	{
	}
	
	private void closeDetailPanel( boolean showMessage )
	{
	}

	public void keyReleased( KeyEvent e )
	{
	}

	public void keyTyped( KeyEvent e )
	{
	}
}
