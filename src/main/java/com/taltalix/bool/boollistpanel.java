/*
 * Shows the saved-lists screen: a scrolling boollistselectpanel above a centred row of New, Edit
 * and Delete buttons, whose clicks and Enter releases are passed to that select panel. The screen
 * is built lazily by pack on the first gainFocus, so the select panel is null until then and
 * saveListUpdate needs gainFocus to have run. Button enabling depends on boolmanagerPanel's full
 * authorization and read_only flag, and exit detaches the listeners and releases the components.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.iboolenabledbuttoncommand;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JScrollPane;

public class boollistpanel extends iiipanel implements KeyListener, ActionListener, iboolenabledbuttoncommand
{
    private boollistselectpanel mSelectListPanel;
    private JButton mNewListButton, mEditButton, mDeleteButton;
    private JScrollPane mScrollPane;    
    /**
     * Set after the first pack so that gainFocus builds the layout only once.
     */
    private boolean packed = false;

    public boollistpanel()
    {
        // Only the buttons exist after construction; their listeners and layout come with pack.
        mNewListButton = computil.getJButton( "&New");
        mEditButton = computil.getJButton( "&Edit");
        mDeleteButton = computil.getJButton( "&Delete");
    }

    public void pack()
    {
    
 	System.out.println("----> packing boollistpanel ----");
        mSelectListPanel = new boollistselectpanel( this);
        mSelectListPanel.startPanel();
        mSelectListPanel.setAuthorizedButtons( mEditButton, mDeleteButton);
        mSelectListPanel.setAuthorization();

        setLayout( new BorderLayout());
        setContentTitle( "Saved Lists");

        Box vbox = Box.createVerticalBox();

        add( vbox, BorderLayout.CENTER);

        mScrollPane = new JScrollPane( mSelectListPanel);
        vbox.add( mScrollPane);

        Component c = Box.createVerticalStrut( 3);    
        vbox.add( c);
        
        mNewListButton.addActionListener( this);        
        mNewListButton.addKeyListener( this);
        // When the select panel reports no lists, Edit and Delete are disabled through
        // enabledButtons; New is untouched.
        if (mSelectListPanel.noListInPanel()) enabledButtons(false);

        mEditButton.addActionListener( this);
        mEditButton.addKeyListener( this);
    
        mDeleteButton.addActionListener( this);
        mDeleteButton.addKeyListener( this);
        
        Box glueHBox = Box.createHorizontalBox();
        add( glueHBox, BorderLayout.SOUTH);
        
        // Gap in pixels between neighbouring buttons; the glue on both ends centres the row.
        int space = 25;
        
        // Right-to-left orientation reverses the row, so New stays first in reading order.
        if( computil.getDefaultComponentOrientation().isLeftToRight())
        {
            Component glue = Box.createHorizontalGlue();
            glueHBox.add( glue);
            glueHBox.add( mNewListButton);
            Component strut = Box.createHorizontalStrut( space);
            glueHBox.add( strut);
            glueHBox.add( mEditButton);
            strut = Box.createHorizontalStrut( space);
            glueHBox.add( strut);
            glueHBox.add( mDeleteButton);
            glue = Box.createHorizontalGlue();
            glueHBox.add( glue);
        }
        else
        {
            Component glue = Box.createHorizontalGlue();
            glueHBox.add( glue);
            glueHBox.add( mDeleteButton);
            Component strut = Box.createHorizontalStrut( space);
            glueHBox.add( strut);
            glueHBox.add( mEditButton);
            strut = Box.createHorizontalStrut( space);
            glueHBox.add( strut);
            glueHBox.add( mNewListButton);
            glue = Box.createHorizontalGlue();
            glueHBox.add( glue);
        }
    }

    public boolean hasCreateListAuthorization()
    {
    	return boolmanagerPanel.hasFullAuthorization();
    }

    /**
     * New and Delete need full authorization and a writable state, while Edit needs only full
     * authorization, so under read_only a fully authorized user still gets an enabled Edit button.
     */
    public void setAuthorization()
    {
	boolean authorization = boolmanagerPanel.hasFullAuthorization();
        mNewListButton.setEnabled( !boolmanagerPanel.read_only && authorization);
        mEditButton.setEnabled( authorization);
        mDeleteButton.setEnabled( !boolmanagerPanel.read_only && authorization);
    }
    
    /**
     * Builds the screen on the first call only, then moves focus to the first row and reloads the
     * table on every call.
     */
    public void gainFocus()
    {    	    
    	if( !packed)
	{
	    pack();
	    packed = true;
	}

        mSelectListPanel.firstRowGainFocus();
       
        mSelectListPanel.reloadTable();
       
    }

    public void saveListUpdate(String name, boollistinfo newListInfo)
    {
        mSelectListPanel.refreshTable( name, newListInfo);
    }

    /**
     * A button is touched only when its enabled state differs from flag, and enabling still
     * requires authorization: with flag true, a disabled Edit button stays disabled unless
     * hasFullAuthorization is true, and Delete also stays off while read_only is set. New is never
     * changed here.
     */
    private void enabledButtons( boolean flag)
    {
        if ( mEditButton.isEnabled() != flag)
            mEditButton.setEnabled( flag && hasCreateListAuthorization());
        if ( mDeleteButton.isEnabled() != flag)
            mDeleteButton.setEnabled( !boolmanagerPanel.read_only && flag && hasCreateListAuthorization());
    }

    /**
     * Releasing Enter on a focused button runs the same command as clicking it.
     */
    public void keyReleased(KeyEvent e)
    {       
        if( e.getKeyCode() != KeyEvent.VK_ENTER)
            return;
        Object source = e.getSource();
        
        if( source == mNewListButton)
        {
            mSelectListPanel.newAList();
        }
        else if( source == mEditButton)
        {
            mSelectListPanel.editAList();
        }
        else if( source == mDeleteButton)
        {
            mSelectListPanel.deleteAList();
        }           
    }
    
    public void keyPressed(KeyEvent e){}
    public void keyTyped(KeyEvent e){}
    
    public void actionPerformed( ActionEvent e)
    {
        // Sources other than the three buttons are ignored.
        Object source = e.getSource();

	if ( source == mNewListButton)
        {
            mSelectListPanel.newAList();
        }
        else if ( source == mEditButton)
        {
            mSelectListPanel.editAList();
        }
        else if ( source == mDeleteButton)
        {
            mSelectListPanel.deleteAList();
        }                
    }
  
    public void enabled( boolean flag)
    {
        enabledButtons( flag);
    }


    /**
     * After exit the buttons and select panel are null, so gainFocus, saveListUpdate and the
     * button handlers must not run again; listeners are removed first so the buttons no longer
     * call back into this panel. Always returns true.
     */
    public boolean exit()
    {
        mNewListButton.removeActionListener( this);
        mNewListButton.removeKeyListener( this);
        mEditButton.removeActionListener( this);
        mEditButton.removeKeyListener( this);
        mDeleteButton.removeActionListener( this);
        mDeleteButton.removeKeyListener( this);

	mNewListButton = null;
        mEditButton = null;
        mDeleteButton = null;
             
        mSelectListPanel.exit();
	mSelectListPanel = null;
	
	super.exit();

	return true;
    }

}
