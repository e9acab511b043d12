/*
 * Lets a user edit which users are authorized for one function level, inside a dialog owned by the
 * caller's window. showDialog takes a table row holding the level, a description and a
 * comma-separated string of authorized initials. It splits the user list into authorized and
 * not-authorized models, then builds or refreshes the panel. Moving users between the two lists
 * sets a changed flag that enables Save. Save, or a confirmed Cancel, sends every user whose
 * authorization differs from the opening state to the server in one toggle call. Escape and the
 * window close button only hide the dialog.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * One instance can serve many calls to showDialog, so all per-function state lives in fields that
 * showDialog resets on each call.
 */
class FunctionLevelPanel extends iiipanel implements ActionListener
{
// ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
// Member data

   public static String VERSION= "320@(#) FunctionLevelPanel.java 320.1@(#) 12/5/05 09:38:52";
   private static milstring m_String = milstring.getInstance();

   /**
    * Set once the widgets exist; pack then returns early, and showDialog refreshes the existing
    * widgets instead of rebuilding them.
    */
   private boolean m_bPacked;
   private AuthorizedListChooserPanel m_AuthorizedChooserPanel;
   private iiidialog m_Dialog;
   private InitialsManager.FunctionTableModel m_FunctionTableModel;
   private boolean m_bChanged = false;
   private JButton m_SaveButton = computil.getJButton("&Save");
   private JButton m_CancelButton;


   private int level_int;
   private String level;
   private String description;
   private String authorized_string;
   /**
    * Initials authorized when the dialog opened; writeChangesToServerCache removes entries from it
    * as it works.
    */
   private Vector original_authorized_users;
   /**
    * The two models shown by the chooser panel; parseAuthorizedUsers rebuilds both for each row.
    */
   private PopModel authorized_users;
   private PopModel not_authorized_users;
   private List all_users;

   private JLabel m_level_label;
   private JLabel m_description_label;

   private WindowListener m_WindowListener;

// ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
// Construction

   public FunctionLevelPanel()
   {
      m_SaveButton.addActionListener(this);
      m_CancelButton = computil.getJButton("&Cancel");
      m_CancelButton.addActionListener(this);
      
      // Because showDialog sets DO_NOTHING_ON_CLOSE, this listener is what hides the dialog on the
      // close button, without any prompt about unsaved changes.
      m_WindowListener = new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
            close();
        }
      };
   }

   public void pack()
   {  if (m_bPacked)
         return;

      setLayout(new BorderLayout());

      JPanel topPanel = new JPanel();
      topPanel.add(computil.getJLabel("Function: "));
      topPanel.add(m_level_label = new JLabel(level));
      topPanel.add(m_description_label = new JLabel(description));
      add(topPanel, BorderLayout.NORTH);

      // The chooser takes authorized_users and not_authorized_users in its constructor, so the row
      // must be parsed before the panel is first built.
      m_AuthorizedChooserPanel = new AuthorizedListChooserPanel(this);
      m_AuthorizedChooserPanel.setTitleA("&Authorized:");
      m_AuthorizedChooserPanel.setTitleB("&Not authorized:");
      m_AuthorizedChooserPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Authorized users")));
      m_AuthorizedChooserPanel.setMinimumSize(new Dimension(300,400));

      add(m_AuthorizedChooserPanel, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(m_SaveButton);
      buttonPanel.add(m_CancelButton);
      add(buttonPanel, BorderLayout.SOUTH);

      m_bPacked = true;
   }

   final void close()
   {
      // Hides rather than disposes, so the same dialog can be shown again for another row with the
      // same owner.
      m_Dialog.setVisible(false);
   }
// ||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||
// Implementation
   private void setChanged(boolean toWhat)
   {
        m_bChanged = toWhat;
        // Save is enabled only while there are unsaved moves.
        m_SaveButton.setEnabled(toWhat);
   }
   private boolean hasChanged() { return m_bChanged; }

    private void writeChangesToServerCache()
    {
        // Collects the symmetric difference between the opening and current authorized sets.
        // Example: original [AB, CD], current [CD, EF]. EF is not in the original and is added. CD
        // is removed from the original. The leftover AB is appended, giving [EF, AB] to toggle.
        Vector changed_users = new Vector();
        Iterator users_intials = authorized_users.iterator();
        while(users_intials.hasNext())
        {
            Object ob = users_intials.next();
            DefaultPopModel.Entry initials_entry  = (DefaultPopModel.Entry) ob;
            if( ! (original_authorized_users.remove(initials_entry.getCode())))
            {
                changed_users.add(initials_entry.getCode());
            }
        }
        changed_users.addAll(original_authorized_users);
        milstdprotocol.ToggleInitials(changed_users, level_int);
    }

    /**
     * Matches tokens and users in a single forward pass, so the authorized initials must appear in
     * the same order as in users_list.
     */
    private PopModel parseAuthorizedUsers(String authorized, List users_list)
    {
        StringTokenizer tokens = new StringTokenizer(authorized, ",");
        DefaultPopModel pm = new DefaultPopModel();
        not_authorized_users = new DefaultPopModel();
        original_authorized_users = null;
        original_authorized_users = new Vector();
        Iterator users = users_list.iterator();
        while(tokens.hasMoreTokens())
        {
            String initials = tokens.nextToken();
            if(initials == null) continue;
            if(initials.equals("") == true) continue;
            // Users ran out before tokens did; the remaining tokens are dropped.
            if(users.hasNext() == false)
            {
                System.out.println("Error: initials lists do not match up");
                break;
            }
            // Each user skipped before a match becomes not authorized. A token matching no later
            // user consumes the rest of the list, and the next token then takes the error branch.
            while(users.hasNext())
            {
                user userentry = (user)users.next();
                if(userentry.getInitials().equals(initials) == true )
                {
                    original_authorized_users.add(initials);
                    pm.add(new InitialsVal(initials, userentry.getFullname()));
                    break;
                }
                not_authorized_users.add(new InitialsVal(userentry.getInitials(), userentry.getFullname()));
            }
        }

        // Users after the last matched token are not authorized.
        while(users.hasNext())
        {
              user userentry = (user)users.next();
              not_authorized_users.add(new InitialsVal(userentry.getInitials(), userentry.getFullname()));
        }

        return pm;
    }

   private static class AuthorizedListChooserPanel extends ListChooserPanel
   {
      private final FunctionLevelPanel panel;
      public AuthorizedListChooserPanel(FunctionLevelPanel panel)
      {
         super(panel.authorized_users, panel.not_authorized_users, 30, true);
         this.panel = panel;
         setListsVisibleRowCount(20);
      }
      public void clearPanel()
      { getModelA().removeAll();
        getModelB().removeAll();
      }
      public void actionPerformed(ActionEvent ae)
      {
         super.actionPerformed(ae);
         // Any chooser action, such as moving a user, marks the edit as unsaved.
         panel.setChanged(true);
      }
   }

    /**
     * Entry type for both lists: code, view code and selector code are all the initials, while the
     * text shown is the full name.
     */
    private class InitialsVal implements PopModel.Entry, Cloneable
    {
      private String initials;
      private String name;
      private InitialsVal(String initials, String name)
      {
          this.initials = initials;
          this.name = name;
      }
      public String toString()
      { return getDescription();
      }

      public String getCode()
      { return initials;
      }
      public String getDescription()
      { return name;
      }
      public String getViewCode()
      { return initials;
      }
      public String getSelectorCode()
      { return initials; 
      }
      public Object clone()
      {
         try
         { return super.clone();
         }
         catch (CloneNotSupportedException e)
         { return null;
         }
      }
   }
   public void actionPerformed(ActionEvent e)
   {
       Object source = e.getSource();

       if(source == m_CancelButton)
       {
            if(hasChanged())
            {
                // Answering No closes without saving but leaves m_bChanged true, which showDialog
                // then returns.
                if(milmsgbox.doYesNo(this, m_String.getString("Warning: unsaved changes"),
                m_String.getString("Press Yes to save changes to server.") ) == true)
                {
                    writeChangesToServerCache();
                }
            }
            else
            {
                setChanged(false);
            }
            close();
       }
       // Save is enabled only after a change, so the write normally runs; close follows either
       // way.
       if(source == m_SaveButton)
       {
            if(hasChanged())
            {
                writeChangesToServerCache();
            }
            close();
       }
   }



    public boolean showDialog(Component parent, Vector row, InitialsManager.FunctionTableModel tablemodel, List users )
    {
      m_FunctionTableModel = tablemodel;
      all_users = users;
      // The row holds the level as an Integer, then the description, then the comma-separated
      // authorized initials.
      Integer level_Integer = (Integer)row.get(0);
      level = level_Integer.toString();
      level_int = level_Integer;
      description = (String)row.get(1);
      authorized_string = (String)row.get(2);   
      not_authorized_users   = null; 
      authorized_users = null;
      authorized_users = parseAuthorizedUsers(authorized_string, users);
      // try to reuse dialog
      Window lastWindow = (m_Dialog != null) ? m_Dialog.getOwner() : null;
      // Captured before startPanel can build the widgets, so it tells whether they already held an
      // earlier function's data.
      boolean bWasPacked = m_bPacked;
      Window w = SwingUtilities.getWindowAncestor(parent);
      if (w == null)
         w = JOptionPane.getRootFrame();

      String sTitle = m_String.getString("Edit Function Authorization");
      // A new dialog is made only when the owner window changes; the old one is unhooked and
      // disposed first.
      if (w != lastWindow)
      {
         if (m_Dialog != null)
         {  m_Dialog.removeWindowListener(m_WindowListener);
            m_Dialog.dispose();
         }
         // Only Frame or JDialog owners are handled; any other window makes showDialog return
         // false without showing anything.
         if (w instanceof Frame)
            m_Dialog = new iiidialog((Frame)w , sTitle , true);
         else if (w instanceof JDialog)
            m_Dialog = new iiidialog(sTitle , (JDialog)w, true);
         else
            return false;

         m_Dialog.addWindowListener(m_WindowListener);
         m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

         startPanel();
         m_Dialog.setIiipanel(this);
         m_Dialog.setLocationRelativeTo(w);

         // Build the escape action.
         EscapeAction escapeAction = new EscapeAction(this, m_Dialog);
         // The ancestor-of-focused map makes Escape work whichever child control has focus.
         InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
         ActionMap actionMap = getActionMap();
         inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeFunctionLevelPanel");
         actionMap.put("EscapeFunctionLevelPanel", escapeAction);
      }
      // On reuse only the widget contents are swapped. On a first build they were already created
      // from the new fields.
      if (bWasPacked)
      {  m_Dialog.setTitle(sTitle);
         m_level_label.setText(level);
         m_description_label.setText(description);
         m_AuthorizedChooserPanel.clearPanel();
         m_AuthorizedChooserPanel.setModelA(authorized_users);
         m_AuthorizedChooserPanel.setModelB(not_authorized_users);
      }

      // Each opening starts unchanged, with Save disabled until the chooser reports a move.
      m_SaveButton.setEnabled(false);
      m_bChanged = false;

      m_Dialog.pack();
      m_Dialog.show();

      // Reports the changed flag as it stands once show returns.
      return hasChanged();
   }

   /**
    * Bound to Escape; hides the dialog through close, with no prompt about unsaved changes.
    */
   private static class EscapeAction extends AbstractAction
   {
       private iiidialog m_Dialog;
       private final FunctionLevelPanel panel;
       public EscapeAction(FunctionLevelPanel panel, iiidialog dialog)
       {
           this.panel = panel;
           m_Dialog = dialog;
       }
       public void actionPerformed(ActionEvent e)
       {
           panel.close();
       }
   }
}
