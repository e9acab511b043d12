/*
 * Common base for the unwanted-item return modes. Subclasses supply the panel, loader, names and
 * entry permissions. This class owns the shared Close action and the responses to table changes
 * and property updates. Subclass buildPanel assigns m_MainPanel, which every concrete method here
 * dereferences, so buildPanel must run before setupActions, clear, updateProperty or doExit.
 * setupActions builds the Close action once and ties its enabled state to the row count of the
 * unwanted panel's table, while doExit finishes the check panel and unregisters that action.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public abstract class unwantedmode extends milmainpanel.NavModeImpl
{
   /**
    * Package-visible and never assigned in this class; the concrete subclasses set it in
    * buildPanel.
    */
   milcircmainpanel m_MainPanel;
   public static milstring m_String = milstring.getInstance();   
   /**
    * Stays null until the first setupActions call, which is why removeActions checks it before
    * removing.
    */
   private iiiaction m_ClearActn;

   public unwantedmode( OptionKey key, String sActionID, String sActionName, String sDesc )
   {
      super( key, sActionID, sActionName, sDesc );
   }

   public abstract Object buildPanel();
   public abstract void createLoader();
   public abstract SwingWorker getLoader();
   public abstract iiipanel getPanel();
   
   public abstract String getName();
   public abstract String getPanelName();   
   
   public abstract void setPanel( Object obj );

   public abstract String toString();   
   
   public abstract HashSet<authfunc> getPermissionsListToEnter();

   public boolean authorizationRequiredToEnter()
   {
      return( true );
   }   

   public boolean hasSpecialOperation()
   {
      return( true );
   }
   
   public abstract void performSpecialOperation();
   
	public boolean doExit()
	{
      m_MainPanel.getCheckPanel().doDone();

      // Takes the Close action back out of the manager that setupActions added it to.
      removeActions( iiiactionmanager.getManager( m_MainPanel ) );

		return( true );
	}

   public void clear()
   {
      m_MainPanel.getUnwantedPanel().clearTable();
   }
   
   /**
    * Only the item_record property triggers a reload and refocus; other names are ignored, and a
    * null propName throws from equals.
    */
   public void updateProperty( String propName, Object o )
   {
      if( propName.equals( "item_record" ) )
      {
         m_MainPanel.getUnwantedPanel().loadTable();
         requestFocus();
      }
   }
   
   public void requestFocus()
   {
      scanpanel.getInstance().requestFocus();
   }

   public void setupActions( iiiactionmanager actionMgr )
   {
      // The guard makes the table listener register only once, so later calls only re-add the
      // existing action to the File menu.
      if( m_ClearActn == null )
      {
         new iiiimageloader();

         m_ClearActn = new iiiaction( "Clear", "&Close", "Close", "Close", "close_file.png" )
         {
				public void actionPerformed( ActionEvent e )
				{
               m_MainPanel.doCheckPanelDone();

               m_MainPanel.getCheckPanel().doDone();
				}
			};
			// Starts disabled and is switched on by the listener below once the table has rows;
			// Alt+Q is its accelerator.
			m_ClearActn.setEnabled( false );
			m_ClearActn.putValue( "AcceleratorKey", KeyStroke.getKeyStroke( KeyEvent.VK_Q, InputEvent.ALT_MASK ) );
         
         TableModel tm = m_MainPanel.getUnwantedPanel().getTableModel();
         
         tm.addTableModelListener( new TableModelListener()
         {
            public void tableChanged( TableModelEvent e )
            {
               TableModel model = (TableModel)e.getSource();
               // For example, a table with 3 rows enables Close, and clearing it to 0 rows
               // disables it again.
               m_ClearActn.setEnabled( model.getRowCount() > 0 );
            }
         });
      }

      actionMgr.add( iiiactionmanager.FILE_MENU, m_ClearActn, true );      
   }

   public void removeActions( iiiactionmanager actionMgr )
   {
      if( m_ClearActn != null )
      {
         actionMgr.remove( m_ClearActn );         
      }
   }
}
