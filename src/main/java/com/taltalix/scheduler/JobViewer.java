/*
 * Read-only Swing panel that shows one SchedulerJob's details and its run history. setJob stores
 * the job and refreshes the labels, the comment, a non-editable command editor obtained from the
 * job's database, and the history table model. A null job blanks every field and shows the empty
 * history model. pack builds the layout only on its first effective call, and setupActions and
 * removeActions register and withdraw a lazily created close action that hides the enclosing
 * window.
 */
package com.taltalix.scheduler;

import com.taltalix.FormLayout;
import com.taltalix.NamedAction;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class JobViewer extends iiipanel
{
   private JLabel m_nameLbl = new JLabel();
   private JLabel m_statusLbl = new JLabel();
   private JLabel m_frequencyLbl = new JLabel();
   private JLabel m_usernameLbl = new JLabel();
   private SchedulerCommandEditor m_commandEditor;
   private JPanel m_commandPanel = new JPanel(new BorderLayout());
   private JTextArea m_comment = new JTextArea();
   private SchedulerHistoryTable m_table;
   private SchedulerJob m_job;
   private NamedAction m_closeActn;

   /**
    * The constructor only prepares components and calls setJob(null) so labels and table start
    * blank. The layout itself is deferred to pack.
    */
   JobViewer()
   {
      super(new BorderLayout());
      m_comment.setLineWrap(true);
      m_comment.setWrapStyleWord(true);
      m_comment.setRows(3);
      m_comment.setEditable(false);
      // Using the panel background makes the read-only comment area look like a label rather than
      // an input field.
      m_comment.setBackground(UIManager.getColor("Panel.background"));
      m_table = new SchedulerHistoryTable();
      m_table.setPreferredScrollableViewportSize(new Dimension(450, 200));
      setJob(null);
   }

   SchedulerJob getJob()
   {
      return m_job;
   }

   void setJob(SchedulerJob job)
   {
      m_job = job;
      updateView();
   }

   private void updateView()
   {
      SchedulerJob job = getJob();
      // The previous command editor is removed first so switching jobs does not stack editors. For
      // a null job the panel stays empty.
      m_commandPanel.removeAll();
      SchedulerHistoryModel model = SchedulerHistoryModel.EMPTY_MODEL;
      if (job != null)
      {
         m_nameLbl.setText(job.getName());
         m_statusLbl.setText(milstring.getInstance().getString(job.isActive() ? "Active" : "Not Active"));
         m_frequencyLbl.setText(job.getFrequency());
         m_usernameLbl.setText(job.getUsername());
         m_commandEditor = job.getDatabase().createCommandEditor(job);
         m_commandEditor.setJob(job);
         m_commandEditor.setEditable(false);
         m_commandPanel.add(m_commandEditor.getEditorComponent(), BorderLayout.CENTER);
         m_comment.setText(job.getComment());
         model = SchedulerHistoryModel.create(job);
         // A failure to read history is logged, and the view falls back to the empty model so the
         // job's details still display.
         try
         {
            model.updateModel();
         }
         catch (SchedulerDatabase.Exception e)
         {
            System.out.println("Error reading history from database:" + e);
            model = SchedulerHistoryModel.EMPTY_MODEL;
         }
      }
      else
      {
         m_nameLbl.setText("");
         m_statusLbl.setText("");
         m_frequencyLbl.setText("");
         m_usernameLbl.setText("");
         m_comment.setText("");
      }
      m_table.setModel(model);
   }

   public void pack()
   {
      // Layout is built only while the panel has no children, so repeated pack calls do not add
      // duplicate components.
      if (getComponentCount() == 0)
      {
         JPanel p = new JPanel(new FormLayout());
         p.add(createLabel("Name"));
         p.add(m_nameLbl);
         p.add(createLabel("Status"));
         p.add(m_statusLbl);
         p.add(createLabel("Frequency"));
         p.add(m_frequencyLbl);
         p.add(createLabel("Username"));
         p.add(m_usernameLbl);
         JLabel label = createLabel("Command");
         label.setVerticalAlignment(JLabel.BOTTOM);
         p.add(label);
         p.add(m_commandPanel);
         p.add(createLabel("Comment"));
         p.add(m_comment);
         add(p, BorderLayout.NORTH);

         p = new JPanel(new BorderLayout());
         p.add(new JScrollPane(m_table), BorderLayout.CENTER);
         p.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(milstring.getInstance().getString("History")),
            BorderFactory.createEmptyBorder(5, 5, 3, 3)));
         add(p, BorderLayout.CENTER);
      }
   }

   private JLabel createLabel(String s)
   {
      JLabel l = computil.getJLabel(s);
      l.setVerticalAlignment(JLabel.TOP);
      return l;
   }

   public void setupActions(iiiactionmanager actionMgr)
   {
      NamedAction actn;
      // getCloseAction creates the action on first use. removeActions removes it only if it was
      // ever created.
      if ((actn = getCloseAction()) != null)
      {
         actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
      }
   }

   public void removeActions(iiiactionmanager actionMgr)
   {
      if (m_closeActn != null)
      {
         actionMgr.remove(m_closeActn);
      }
   }

   private NamedAction getCloseAction()
   {
      if (m_closeActn == null)
      {
         m_closeActn = new CloseAction();
      }
      return m_closeActn;
   }

   private class CloseAction
      extends iiiaction
   {
      private CloseAction()
      {
         super("CloseRecord", "&Close", "Close", "Close", "close_file.png");
         putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
      }

      public void actionPerformed(ActionEvent e)
      {
         // The window is hidden, not disposed. Nothing happens while the panel is not inside a
         // window.
         Window win = SwingUtilities.getWindowAncestor(JobViewer.this);
         if (win != null)
         {
            win.setVisible(false);
         }
      }
   }
}
