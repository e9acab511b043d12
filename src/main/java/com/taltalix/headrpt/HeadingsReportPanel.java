/*
 * Runs the headings report screen: a card panel switches between a chooser card, where criteria
 * are entered, and a table card, where results are shown. When the chooser fires event 1 with a
 * HeadingsLimit, a progress-dialog task removes invalid entries, fetches the matching IDs and the
 * first page of entries through the HeadingsReportSQL singleton, and loads them into the table
 * model. The table card is shown only if rows came back. Event 2 asks for confirmation and deletes
 * every report entry. The Print and Close actions, and quit, all act on whichever card is visible;
 * Close and quit return to the chooser when that card's exit succeeds.
 */
package com.taltalix.headrpt;

import com.taltalix.CardPanel;
import com.taltalix.ProgressDialog;
import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * This is the main panel for the Headings Report.
 * It first shows a chooser where the report criteria are entered;
 * once the report has been run, the resulting table is displayed.
 */

public class HeadingsReportPanel
   extends iiipanel
   implements iiieventlistener
{
   /**
    * Static string source, reassigned by every constructor; the anonymous task and doFullWarning
    * reach it through this field.
    */
   public static milstring ms;

   private CardPanel m_CardPanel;
   private HeadingsChooserPanel m_ChooserPanel;
   private HeadingsTablePanel m_TablePanel;
   private iiiaction m_CloseActn = new CloseAction();
   private iiiaction m_PrintActn = new PrintAction();
   private HeadingsReportSQL m_SQL = HeadingsReportSQL.getInstance();
   private HeadingsLimit m_currentLimit;
   /**
    * Reset at the start of each chooser event and set by the task when the key fetch fails, so the
    * later "no entries" warning is not stacked on the error warning.
    */
   private boolean aborted;

   public HeadingsReportPanel()
   {
      ms = milstring.getInstance();
      m_CardPanel     = new CardPanel();
      m_ChooserPanel  = new HeadingsChooserPanel();
      m_TablePanel    = new HeadingsTablePanel();

      // These card names are the keys later passed to showCard, so they must match exactly.
      m_CardPanel.add( m_ChooserPanel, "chooser" );
      m_CardPanel.add( m_TablePanel, "table" );
      // Both cards report to this panel, but processiiievent acts only on events whose source is
      // the chooser.
      m_ChooserPanel.addIIIEventListener( this );
      m_TablePanel.addIIIEventListener( this );

      // Calls this class's own pack, which installs the card panel in the centre; no window sizing
      // happens here.
      pack();
   }
   public void startPanel()
   {
   }

   public void pack()
   {
      setLayout( new BorderLayout() );
      add( m_CardPanel, BorderLayout.CENTER );
   }

   public void setupActions( iiiactionmanager actionMgr )
   {
      // The same action instances must be passed to removeActions, which removes them by
      // reference.
      actionMgr.add( iiiactionmanager.FILE_MENU, m_PrintActn, true );
      actionMgr.add( iiiactionmanager.FILE_MENU, m_CloseActn, true );
      m_CardPanel.setupActions( actionMgr );
   }

   public void removeActions( iiiactionmanager actionMgr )
   {
      actionMgr.remove( m_PrintActn );
      actionMgr.remove( m_CloseActn );
      m_CardPanel.removeActions( actionMgr );
   }
   
   @Override
   public void setAuthorization()
   {
      user theUser = user.getCurrentUser();
      // A single permission number gates both cards at once.
      boolean enable = theUser.hasAuthorization( 182 );
      m_ChooserPanel.setEnabled( enable );
      m_TablePanel.setEnabled( enable );
   }
   
   @Override
   public void setEnabled( boolean enable )
   {
      super.setEnabled( enable );
      m_PrintActn.setEnabled( enable );
      m_CloseActn.setEnabled( enable );
      m_ChooserPanel.setEnabled( enable );
      m_TablePanel.setEnabled( enable );
   }

   public boolean updateStatusBar( boolean bForce, boolean bClear )
   {
      // Delegates to the visible card only when the base status update succeeds; the cast assumes
      // each card is an iiipanel.
      if( !super.updateStatusBar( bForce, bClear ) )
         return false;
      return ((iiipanel)m_CardPanel.getVisibleCard()).updateStatusBar( bForce, bClear );
   }

   public boolean quit( boolean bForce )
   {
      // Leaves the panel only if the visible card agrees to exit, then resets to the chooser;
      // bForce is not consulted.
      if( ((iiipanel)m_CardPanel.getVisibleCard()).exit() )
      {
         m_CardPanel.showCard( "chooser" );
         m_ChooserPanel.updateStatusBar( true, true );
         return true;
      }
      return false;
   }

   private void doFullWarning()
   {
      // Posts the warning to the Swing event thread, so this can be called from a background task.
      SwingUtilities.invokeLater( new Runnable() {
         public void run()
         {
            milmsgbox.doWarning( HeadingsReportPanel.this,
                                       ms.getString( "Headings report full" ),
                                       ms.getString( "The Headings Report database is full.  The report displayed may be incomplete." ) );
         }
      } );
   }

   private void processChooserPanel( iiievent e )
   {

      aborted = false;
      // Event id 1 carries a HeadingsLimit and runs the report; id 2 clears all reports; any other
      // id is ignored.
      switch( e.getId() )
      {
      case 1:
         {
            // Kept in a field because the anonymous task below reads it from its own doTask.
            m_currentLimit = (HeadingsLimit)e.getData();
            //attempt to clear out any entries that appear to be stale
            ProgressDialog.Task task = new ProgressDialog.Task()
            {
            	// This label is the dialog's visible component; doTask rewrites its text before
            	// each step.
            	JLabel status_message = computil.getJLabel("Preparing report....");
               public int getMaximumValue()
               {
                  return 10;
               }

               public Component getComponent()
               {
                  return status_message;
               }

               // Checks for interruption between steps so a cancelled dialog stops before the next
               // database call. The "Updating" step only changes the label.
               public void doTask()
               {
                  //first, remove invalid entries from the database
                  if (isInterrupted())
                     return;

                  status_message.setText(ms.getString("Validating")+"....");
                  System.out.println("Headings Report: Validating...");
                  System.out.flush();
                  status_message.revalidate();
                  // Gives other threads a chance to run before the next, possibly slow, database
                  // call.
                  Thread.yield();

                  m_SQL.removeInvalidEntries(m_currentLimit);
                  if (isInterrupted())
                     return;
                  status_message.setText(ms.getString("Updating")+"....");
                  System.out.println("Headings Report: Updating...");
                  System.out.flush();
                  status_message.revalidate();
                  Thread.yield();

                  if (isInterrupted())
                     return;
                  status_message.setText(ms.getString("Query Database Server")+"....");
                  System.out.println("Headings Report: Query Database Server...");
                  System.out.flush();
                  status_message.revalidate();
                  Thread.yield();

                  // A null key list means the IDs could not be retrieved; the table is left
                  // unloaded and aborted suppresses the empty-result warning.
                  List lKeys = m_SQL.getKeys(m_currentLimit);
                  if (lKeys == null)
                  {
                     milmsgbox.doWarning(HeadingsReportPanel.this, "Error",ms.getString("Unable to retrieve report.  Please contact Innovative."));
                     aborted = true;
                     return;
                  }
                  // Page 0 is entries 0 to 199, as processQuery uses 200 entries per page.
                  Collection<CatmaintEntry> set = m_SQL.processQuery(m_currentLimit, 0);
                  status_message.setText(ms.getString("Done with Query. Loading table")+"....");
                  System.out.println("Headings Report: Done with Query.  Loading table...");
                  System.out.flush();
                  status_message.revalidate();
                  Thread.yield();

                  // The model gets the limit and the full ID list, then only the first page of
                  // entries.
                  m_TablePanel.getModel().setLimit(m_currentLimit);
                  m_TablePanel.getModel().setKeys(lKeys);
                  m_TablePanel.setData( set, 0 );
               }
            };
            // Modal dialog in indeterminate mode; the code after getValue reads the task's
            // results.
            ProgressDialog d = new ProgressDialog( getTopLevelFrame(), "Processing", true );
            d.setIndeterminate( true );
            d.setTask( task );
            d.pack();

            d.getValue();

            //Run initColData after processing the query
            m_TablePanel.getModel().initColData();

            // If the task did not complete, nothing is shown and the chooser stays visible.
            if( task.hasCompleted() )
            {
               
               if (   m_TablePanel.getModel().getActualRowCount() == 0 )
               {
                  if( !aborted )
                     milmsgbox.doWarning( this, "Warning", ms.getString( "No entries match the requested report." ) );
                  // Leaves the switch, staying on the chooser card.
                  break;
               }
               else
               {
                   m_CardPanel.showCard( "table" );
                   m_TablePanel.updateStatusBar( true, true );
               }
            }
         }
         break;

      case 2:
         {
            // Builds an OK/Cancel box whose message is a wrapped, read-only text area. A result of
            // 0 triggers the full delete.
            milmsgbox m = new milmsgbox( ms.getString("Clear All Reports"), milmsgbox.OKORCANCEL_DIALOG );
            JPanel p = new JPanel(new BorderLayout());
            JTextArea ta = new JTextArea();
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setFont(new Font("Dialog",Font.PLAIN,12));
            ta.setText(ms.getString("All headings reports will be permanently deleted. Are you sure?"));
            ta.setCaretPosition(0);
            ta.setEditable(false);
            // Matches the panel background so the text area looks like a plain message rather than
            // an input.
            ta.setBackground(this.getBackground());
            p.add(ta, BorderLayout.CENTER);
            m.addObjElement(p);
            Integer i = (Integer) m.showDialog(this);
            if ((i).intValue() ==  0)
            {
               clearAllReports();
            }
         }
         break;

      default:
         break;
      }
   }
   public void processiiievent( iiievent e )
   {
      Object source = e.getSource();
      // Compared by equals against the chooser, so table-card events are dropped here.
      if( source.equals( m_ChooserPanel
             ) )
         processChooserPanel( e );
   }

   /**
    * Runs DeleteAllTask under a progress dialog; unlike the report task, no modal flag or
    * indeterminate mode is set.
    */
   private void clearAllReports()
   {
      DeleteAllTask task = new DeleteAllTask();
      
      ProgressDialog d = new ProgressDialog( getTopLevelFrame(), "Removing..." );
      d.setTask( task );
      d.pack();
      
      d.getValue();
   }

   /**
    * A task with a fixed label that makes one deleteAllEntries call and does not check for
    * interruption.
    */
   private class DeleteAllTask
      extends ProgressDialog.Task
   {
      public DeleteAllTask()
      {
      }

      public int getMaximumValue()
      {
         return 1000;
      }
      
      public Component getComponent()
      {
         return computil.getJLabel( "Removing..." );
      }
      
      public void doTask()
      {
         HeadingsReportSQL.getInstance().deleteAllEntries();
      }
   }

   /**
    * Prints whichever card is visible, bound to Ctrl+P.
    */
   private class PrintAction
      extends iiiaction
   {
      public PrintAction()
      {
         super( "PrintTable", "&Print", "Print",
                "Print", "print.png" );
         putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( "ctrl P" ) );
      }

      public void actionPerformed( ActionEvent e )
      {
         ((iiipanel)m_CardPanel.getVisibleCard()).print();

      }

   }

   /**
    * Same exit-then-reset logic as quit, bound to Ctrl+Q.
    */
   private class CloseAction
      extends iiiaction
   {
      public CloseAction()
      {
         super( "CloseWindow", "&Close", "Close",
                "Close", "close_file.png" );
         putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( "ctrl Q" ) );
      }

      public void actionPerformed( ActionEvent e )
      {
         if( ((iiipanel)m_CardPanel.getVisibleCard()).exit() )
         {
            m_CardPanel.showCard( "chooser" );
            m_ChooserPanel.updateStatusBar( true, true );
         }
      }

   }

}
