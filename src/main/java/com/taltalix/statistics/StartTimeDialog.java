/*
 * A modal Swing dialog asks for a start time for a statistics query and fills the picker with the
 * server's current time. Pressing Schedule marks the StatResultFile as scheduled and stores the
 * chosen time as "yyyy-MM-dd HH:mm:ss" text. Pressing Quit closes the dialog without touching the
 * result file. The constructor builds the layout through jbInit and records the dialog in a static
 * field. The static showDialog then sizes and shows that dialog, so a constructor call must come
 * first.
 */
package com.taltalix.statistics;

import com.taltalix.AnyDateTimeField;
import com.taltalix.DateTimeField;
import com.taltalix.SierraJLabel;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StartTimeDialog extends JDialog 
{
   /**
    * Static, so showDialog and both button handlers act on the most recently constructed dialog;
    * it is reset to null when jbInit fails.
    */
   private static JDialog m_jDialog; 
   private StatSavedQuery m_StatSavedQuery;
   private AnyDateTimeField m_DateTimeField;
   private JButton m_jButtonSchedule;
   private JButton m_jButtonQuit;
   private StatResultFile m_oSRF;
   // Datetime formats
   private SimpleDateFormat m_MilDenseTime = new SimpleDateFormat("yyyyMMddHHmmss");
   /**
    * Shared by all instances; the Schedule handler sets its calendar before each format, so the
    * text uses the picked timestamp's calendar settings.
    */
   private static SimpleDateFormat m_SQLDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


   public StartTimeDialog(Frame owner, StatResultFile oSRF)
   {
      super(owner);
      m_oSRF = oSRF;
      m_jDialog = this;
      try {
         // A failure here is printed and raised, and the partly built dialog is disposed.
         jbInit();
      } catch (Exception e) {
         e.printStackTrace();
         m_jDialog = null;
         dispose();
         throw new IllegalStateException(e);
      }
   }

   private void jbInit() throws Exception {
      JPanel jPanel = new JPanel();
      getContentPane().add(jPanel, BorderLayout.CENTER);
      
      // Modal, so setVisible(true) in showDialog blocks until a button or the window close
      // disposes the dialog.
      setModal( true );
      setTitle( milstring.getInstance().getString("Schedule a query"));
      setDefaultCloseOperation( DISPOSE_ON_CLOSE );
      StatDerivedColDlg.setMillenniumIcon( this );
      jPanel.setLayout(new GridBagLayout());
      
      m_jButtonSchedule  = computil.getJButton( "&Schedule this query" );
      m_jButtonSchedule.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent e) {
            m_jButtonSchedule_actionPerformed(e);
            }
         });

      m_jButtonQuit  = computil.getJButton( "&Quit" );
      m_jButtonQuit.addActionListener(new ActionListener()
         {
         public void actionPerformed(ActionEvent e) {
            m_jButtonQuit_actionPerformed(e);
            }
         });

      m_DateTimeField = DateTimeField.getInstance();
      // The picker starts at the server clock, given as a 14-digit yyyyMMddHHmmss string, not the
      // local clock.
      m_DateTimeField.setTimestamp(getServerTimeInMilDenseFormat());
      
      JLabel jLabel = new SierraJLabel();
      jLabel.setText(milstring.getInstance().getString("Enter a scheduled start time for this Query"));
      // For right-to-left orientation the label anchors EAST and the two buttons swap grid
      // columns, so Schedule stays at the leading edge.
      if (computil.getDefaultComponentOrientation().isLeftToRight()) 
         {
         jPanel.add(jLabel, new GridBagConstraints(0, 0, 2, 1, 0, 0,
               GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 25, 0), 0, 0));
         jPanel.add(m_DateTimeField.asComponent(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
               GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         jPanel.add(m_jButtonSchedule, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20, 0, 10, 0), 0, 0));
         jPanel.add(m_jButtonQuit, new GridBagConstraints(1, 2, 1, 1, 0, 0,
               GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(20, 0, 10, 0), 0, 0));
         }
      else 
         {
         jPanel.add(jLabel, new GridBagConstraints(0, 0, 2, 1, 0, 0,
               GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 25, 0), 0, 0));
         jPanel.add(m_DateTimeField.asComponent(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
               GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         jPanel.add(m_jButtonQuit, new GridBagConstraints(0, 2, 1, 1, 0, 0,
               GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20, 0, 10, 0), 0, 0));
         jPanel.add(m_jButtonSchedule, new GridBagConstraints(1, 2, 1, 1, 0, 0,
               GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(20, 10, 10, 0), 0, 0));
         }
   }
   
   static public void showDialog(Component comp)
   {
      // The size is fixed at 400 by 190 pixels, and the dialog is placed relative to the given
      // component before it is shown.
      m_jDialog.setSize(400, 190);
      m_jDialog.setLocationRelativeTo( comp);
      m_jDialog.setVisible( true );
   }
   
   public String getServerTimeInMilDenseFormat()
   {
      Calendar today = datefield.getDateFromServer();
      // Setting the server calendar on the formatter makes the digits follow that calendar's
      // settings.
      m_MilDenseTime.setCalendar(today);
      return m_MilDenseTime.format(today.getTime());
   }

   void m_jButtonSchedule_actionPerformed(ActionEvent e) 
   {
      // Sets the scheduled flag and then the accumulation time, which the picked timestamp
      // supplies after it is converted to a Calendar.
      m_oSRF.set_bScheduled(true);
      Calendar cal = m_DateTimeField.getTimestamp().toCalendar();
      m_SQLDateTime.setCalendar(cal);
      m_oSRF.set_sAccumDateTime(m_SQLDateTime.format(cal.getTime()));
      m_jDialog.setVisible( false );
      m_jDialog.dispose();
   }

   /**
    * Quit does not touch m_oSRF, so its scheduled flag and time keep whatever values they had
    * before.
    */
   void m_jButtonQuit_actionPerformed(ActionEvent e) {
      m_jDialog.setVisible( false );
      m_jDialog.dispose();
   }
}
