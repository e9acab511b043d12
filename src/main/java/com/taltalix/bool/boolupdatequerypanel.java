/*
 * Panel for editing an existing boolean query, with Save, Save As and Cancel buttons under a
 * classic query editor. The constructor builds the editor from the query and hands it, the query
 * name and this panel to a boolsavequery, which does the actual saving through the supplied save
 * command. Button clicks and Enter key releases both go through buttonAction, which picks save,
 * save as or the close command. pack must be called to lay the parts out, and exit removes the
 * listeners and tears down the helpers before calling the superclass exit.
 */
package com.taltalix.bool;

import com.taltalix.computil;
import com.taltalix.iiipanel;
import com.taltalix.bool.domain.Queries;
import com.taltalix.bool.editor.ClassicQueryEditor;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * bool update query panel: a query editor with save, save as and cancel buttons
 */

public class boolupdatequerypanel extends  iiipanel implements KeyListener,ActionListener
{
   private JButton  mCancelButton;
   private JButton mSaveButton = computil.getJButton("Sa&ve");
   private JButton mSaveAsButton = computil.getJButton("Sav&e As");

   private ClassicQueryEditor m_QueryEditor;
   private boolsavequery m_BoolSaveQuery;
   private iboolclosecommand m_CloseCommand;

   public boolupdatequerypanel(boolquery query,String queryName, iboolsavecommand editorSaveCommand, iboolclosecommand c)
   {
      mCancelButton = computil.getJButton("&Cancel");

      // Each button gets both listeners, so a mouse click and releasing Enter while the button has
      // focus lead to the same action.
      mSaveButton.addActionListener(this);
      mSaveButton.addKeyListener(this);

      mSaveAsButton.addActionListener(this);
      mSaveAsButton.addKeyListener(this);

      mCancelButton.addActionListener(this);
      mCancelButton.addKeyListener(this);

      m_QueryEditor = createQueryEditor(query);
      m_CloseCommand = c;


      // pass query and title to boolsavequery, so boolean save query can set up query and title
      m_BoolSaveQuery = new boolsavequery(m_QueryEditor, queryName,this);

      // The caller's save command is registered on the boolsavequery, so the save and save as
      // calls made later reach it.
      m_BoolSaveQuery.addSaveCommand(editorSaveCommand);

   }

   protected ClassicQueryEditor createQueryEditor(boolquery query)
   {
    ClassicQueryEditor editor = new ClassicQueryEditor(true, true);
    // The editor is loaded with the whole query as a partial query before startPanel is called.
    editor.setPartialQuery(Queries.asPartial(query.asQuery()));
    editor.startPanel();

    // setTargetTypes only when there are query terms
    if (query.size() > 0)
    {
      // Only the first term decides the target type; for a query of three terms whose first term
      // has no record type, no target type is set at all.
      boolterm term = query.getBoolTermAt(0);
      if (term != null)
      {
        RecordType rectype = term.getRecordType();
        if(rectype != null)
        {
          editor.setTargetType(rectype);
        }
      }
    }

    return editor;
   }

   /**
    * Lays out the query editor and the buttons.
    */
   public void pack()
   {
     System.out.println("----> packing boolupdatequerypanel ----");

     setLayout( new BorderLayout() );

     // The editor and a 5 pixel strut stack vertically in the center, and the button row goes in
     // the south region below them.
     Box glueVBox = Box.createVerticalBox();
     add(glueVBox,BorderLayout.CENTER);

     glueVBox.add(m_QueryEditor);
     Component strut = Box.createVerticalStrut(5);
     glueVBox.add(strut);

     JPanel p = new JPanel();
     p.add(mSaveButton);
     p.add(mSaveAsButton);
     p.add(mCancelButton);
     add(p, BorderLayout.SOUTH);
   }

   private void save()
   {
     m_BoolSaveQuery.save();
   }

   /**
    * open saveAsQuery dialog
    */
   private void saveAs()
   {
      m_BoolSaveQuery.saveAs();
   }
   //--------------------------------------------------------------------------------
   protected void buttonAction(Object source)
   {
      if (source == mSaveButton)
      {
         save();
      }
      else if (source == mSaveAsButton)
      {
         saveAs();
      }
      else if(source == mCancelButton)
      {
         // Cancel does not tear the panel down itself; closing is left to the close command given
         // to the constructor.
         m_CloseCommand.closeAction();
      }
   }

  /*************************************************************************************************
   * keyboard and action listeners
   ************************************************************************************************/
  public void keyReleased(KeyEvent e)
  {
     Object source = e.getSource();
     // Only Enter is handled, and only on release, so each press and release of Enter acts once on
     // the focused button.
     if (e.getKeyCode() == KeyEvent.VK_ENTER)
     {
        buttonAction(source);
     }
  }

  public void keyPressed(KeyEvent e){}
  public void keyTyped(KeyEvent e){}
  public void actionPerformed(ActionEvent e)
  {
     buttonAction(e.getSource());
  }

  public boolean exit()
  {
    mSaveButton.removeActionListener(this);
    mSaveButton.removeKeyListener(this);

    mSaveAsButton.removeActionListener(this);
    mSaveAsButton.removeKeyListener(this);

    mCancelButton.removeActionListener(this);
    mCancelButton.removeKeyListener(this);

    mSaveButton = null;
    mSaveAsButton = null;
    mCancelButton = null;
    m_CloseCommand = null;

    // The save helper and the editor are each told to exit before their references are dropped.
    m_BoolSaveQuery.exit();
    m_BoolSaveQuery=null;

    m_QueryEditor.exit();
    m_QueryEditor=null;

    computil.doRemoveAllListeners(this);
    computil.doRemoveAllComponents(this);

    // The return value is whatever the superclass exit reports.
    return super.exit();
  }
}
