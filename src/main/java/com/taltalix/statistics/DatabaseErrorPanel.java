/*
 * Shows a fixed message about a lost statistics database connection, plus a button that asks the
 * owning StatTopPanel to reconnect. Each press calls errorPanelButtonAction on that panel. A true
 * result clears the failure count and its label, and a false result increments the count and
 * displays it. The count is kept per panel instance until a success resets it.
 */
package com.taltalix.statistics;

import com.taltalix.milstring;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* Allows user to attempt to reestablish a connection with the database.
*/
public class DatabaseErrorPanel extends JPanel {

   //
   //  INSTANCE VARIABLES
   //
   private StatTopPanel   m_statTopPanel;
   private JLabel         jLabelTitle     = new JLabel();
   private JLabel         jLabelError1    = new JLabel();
   private JButton        m_jButtonEstablish = new JButton();
   private GridBagLayout  gridBagLayout1  = new GridBagLayout();
   private JLabel         jLabelError2    = new JLabel();
   private JLabel         jLabelError3    = new JLabel();
   /**
    * Consecutive failed reconnect attempts since construction or the last success; starts at 0.
    */
   private int            m_iAttempts;
   private JLabel         m_jLabelAttempts= new JLabel();

   //
   // STATIC VARIABLES
   //
   public static milstring        m_String        = milstring.getInstance();

   /**
   * Construct the panel.
   * @param statTopPanel The top level panel for the application.
   */
   public DatabaseErrorPanel(StatTopPanel statTopPanel) {
      m_statTopPanel = statTopPanel;
      try  {
         // If component setup throws, the trace is printed and the panel keeps whatever components
         // were added before the failure.
         jbInit();
         }
      catch(Exception e) {
         e.printStackTrace();
         }
      }

   /**
   * Used internally.
   */
   private void jbInit() throws Exception {
      jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 18));
      jLabelTitle.setText(m_String.getString("Statistics Database Connection Error"));
      jLabelError1.setText(m_String.getString("The database server is not responding."));
      this.setLayout(gridBagLayout1);
      m_jButtonEstablish.setText(m_String.getString("Try to re-establish the Connection"));
      m_jButtonEstablish.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            m_jButtonEstablish_actionPerformed(e);
            }
         });
      jLabelError2.setText(m_String.getString("1)  A network error could have interrupted the connection."));
      jLabelError3.setText(m_String.getString("2) The database server could be down."));
      // The rows used are 0, 1, 3, 4, 6 and 7. GridBagLayout gives the unused rows 2 and 5 no
      // height, so the vertical spacing comes from the insets, not the row numbers.
      this.add(jLabelTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 20, 0, 0), 0, 0));
      this.add(jLabelError1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(30, 20, 0, 0), 0, 0));
      this.add(m_jButtonEstablish, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 0, 0, 0), 0, 0));
      this.add(jLabelError2, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 30, 0, 0), 0, 0));
      this.add(jLabelError3, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 30, 0, 0), 0, 0));
      // The attempts label starts with no text and sits 60 pixels above the button, so something
      // appears there only after the first failed press.
      this.add(m_jLabelAttempts, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(60, 0, 0, 0), 0, 0));
   }

   /**
   * The "EstablishConnection" button has been pushed.  Attempt to reconnect
   * to the database and show the number of failed attempts.
   * @param e ActionEvent
   */
   void m_jButtonEstablish_actionPerformed(ActionEvent e) {
    String sAttempts = " " + m_String.getString("attempt(s) to reconnect have failed");
    // errorPanelButtonAction decides success. On true, the counter and message are reset, so a
    // later failure starts counting from 1 again.
    if (m_statTopPanel.errorPanelButtonAction()) {
       m_iAttempts = 0;
       m_jLabelAttempts.setText("");
       }
    else {
       // Pre-increment means the first failure shows 1. After three failed presses, the label
       // reads "3" followed by a space and the looked-up suffix.
       m_jLabelAttempts.setText(new Integer(++m_iAttempts).toString() + sAttempts);
       }

    }
}
