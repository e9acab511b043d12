package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWRecIdField;
import com.taltalix.sierraweb.ui.SWRecordEditor;
import com.taltalix.sierraweb.ui.SierraRecIdField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class provides a GUI for merging two patron records.
 */
public
class mergepatronpanel extends iiipanel
   implements ActionListener, recordlistener
{
   /**
    * MERGE_PATRONS runs the check and merge request from the choose card. UPDATE_PATRONS commits
    * from the update card. Both buttons carry the same label.
    */
   private static final String MERGE_PATRONS = "MergePatrons";
   private static final String UPDATE_PATRONS = "UpdatePatrons";
   private static final String SRC_REC = "SRCREC";
   private static final String DST_REC = "DSTREC";

   private static final String CHOOSE_PATRONS_CARD = "ChoosePatrons";
   /**
    * This shares its text with UPDATE_PATRONS, which does no harm: one is a card name and the
    * other is an action command.
    */
   private static final String UPDATE_PATRONS_CARD = "UpdatePatrons";

   private iiicardlayout m_CardLayout;

   private MergePatronViewPanel m_SrcRecPanel = null;
   private MergePatronViewPanel m_DstRecPanel = null;

   private SierraRecIdField m_SrcRecFld = null;
   private SierraRecIdField m_DstRecFld = null;
   private JButton m_MergeBtn = null;
   private JButton m_MergePatronsBtn = null;

   private iiidialog m_ViewRecDlg; // used by viewPatronRecord()
   private editrec m_ViewRec;      // used by viewPatronRecord()

   private iiiaction m_ViewPatronActn; // view the patron record of the
                                       // active patron record panel
   private iiiaction m_ClearActn; // clear the source and destination record ids

   private boolean m_bPacked = false;

   /**
    * Constructor.
    */
   public
   mergepatronpanel()
   {
      super(new iiicardlayout());
      // This is the layout passed to super, kept typed so cards can be switched by name.
      m_CardLayout = (iiicardlayout)getLayout();
      initializeComponents();
   }

   private void
   initializeComponents()
   {
      // fields to enter the merging record numbers
      if (AppContext.isWebSkin())
      {
         m_SrcRecFld = new SWRecIdField(RecordType.PATRON);
         m_DstRecFld = new SWRecIdField(RecordType.PATRON);
      }
      else
      {
         m_SrcRecFld = new recidfield(RecordType.PATRON);
         m_DstRecFld = new recidfield(RecordType.PATRON);
      }
      m_SrcRecFld.asTextField().setActionCommand(SRC_REC);
      m_SrcRecFld.asTextField().addActionListener(this);
      m_DstRecFld.asTextField().setActionCommand(DST_REC);
      m_DstRecFld.asTextField().addActionListener(this);

      // button to start merging the patron records
      m_MergeBtn = computil.getJButton("&Merge Patrons");
      m_MergeBtn.setActionCommand(MERGE_PATRONS);
      m_MergeBtn.addActionListener(this);

      // fix the Tab and Shift-Tab key sequence for the source and destination
      // fields and the Merge Patrons button
      m_SrcRecFld.asTextField().setNextFocusableComponent(m_DstRecFld.asTextField());
      m_DstRecFld.asTextField().setNextFocusableComponent(m_MergeBtn);
      m_MergeBtn.setNextFocusableComponent(m_SrcRecFld.asTextField());

      // button to update the source and destination patrons
      m_MergePatronsBtn = computil.getJButton("&Merge Patrons");
      m_MergePatronsBtn.setActionCommand(UPDATE_PATRONS);
      m_MergePatronsBtn.addActionListener(this);

      // The two panels [m_SrcRecPanel] and [m_DstRecPanel] view the
      // source and destination patron records.
      m_SrcRecPanel = new MergePatronViewPanel("&Source Record",
                              "This record's fields will be moved TO the "
                              + "Destination Record, and this record will be "
                              + "deleted:");
      m_DstRecPanel = new MergePatronViewPanel("&Destination Record",
                              "The fields from the Source Record will be moved "
                              + "to this record:");

      DocumentListener docListener = new DocumentListener()
      {
         // The merge button is enabled only while both fields hold a record ID. It is rechecked on
         // every insert and remove, so clearing either field disables it.
         private void
         updateMergeButton()
         {
            m_MergeBtn.setEnabled(m_SrcRecFld.containsRecordID()
                                    && m_DstRecFld.containsRecordID());
         }

         @Override
         public void
         insertUpdate(DocumentEvent e)
         {
            updateMergeButton();
         }

         @Override
         public void
         removeUpdate(DocumentEvent e)
         {
            updateMergeButton();
         }

         // Attribute changes cannot change the text, so they do not affect whether the button is
         // enabled.
         @Override
         public void
         changedUpdate(DocumentEvent e)
         {
         }
      };
      m_SrcRecFld.asTextField().getDocument().addDocumentListener(docListener);
      m_DstRecFld.asTextField().getDocument().addDocumentListener(docListener);

      if (AppContext.isWebSkin())
      {
         // give the first record number field focus so
         // that the user can immediately type in it.
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void
            run()
            {
               m_SrcRecFld.asTextField().requestFocusInWindow();
            }
         });
      }
      else
      {
         // give the destination record number field focus so
         // that the user can immediately type in it.
         // Then set focus to the source record field second.
         // This way the source record number field will be
         // focused when MergePatronPanel is first displayed.
         m_DstRecFld.asTextField().requestFocus();
         m_SrcRecFld.asTextField().requestFocus();
      }
   }

   @Override
   public void
   pack()
   {
      // The record type is reset on every pack. Building the cards happens only on the first call.
      m_SrcRecFld.setRecordType(RecordType.PATRON);
      m_DstRecFld.setRecordType(RecordType.PATRON);

      if (m_bPacked)
         return;
      m_bPacked = true;

      add(getChoosePatronsPanel(), CHOOSE_PATRONS_CARD);
      add(getMergePatronsPanel(), UPDATE_PATRONS_CARD);

      // The panel always opens on the choose card with View Patron disabled. The null check covers
      // pack running before setupActions has created the action.
      m_CardLayout.show(this, CHOOSE_PATRONS_CARD);

      if (m_ViewPatronActn != null)
         m_ViewPatronActn.setEnabled(false);
      // The fields may already contain text, so the button state is recalculated here rather than
      // left to the document listener.
      m_MergeBtn.setEnabled(m_SrcRecFld.containsRecordID()
                              && m_DstRecFld.containsRecordID());
   }

   private iiipanel
   getChoosePatronsPanel()
   {
      /******************************************************
       *  This "Choose Patrons" panel GUI will have the following component layout:
       *
       * +--------------------------------------------+
       * | Choose patrons                             +-----------+
       * | +----------------------------------------+ | Merge     |
       * | | Enter source record number      [   ]  | | Patrons   |
       * | |      The source record is ...          | +-----------+
       * | |                                        |            |
       * | | Enter destination record number [   ]  | |            |
       * | |      The destination record is ...     | |            |
       * | +----------------------------------------+ |            |
       * +--------------------------------------------+          ...
       *
       * The entire panel will be anchored to the NORTH with the
       * " Merge Patrons" button anchored to the upper right
       * " hand corner.
       */

      iiipanel p = new iiipanel(new GridBagLayout());
      // In right-to-left layouts the labels and fields hug the opposite side.
      int gridAnchor = (computil.getDefaultComponentOrientation().isLeftToRight()
                           ? GridBagConstraints.SOUTHWEST
                           : GridBagConstraints.SOUTHEAST);
      iiigbc gbc1 =
            new iiigbc(0, 0, 1, 1, 0.0, 0.0, gridAnchor,
                       GridBagConstraints.NONE, new Insets(30, 10, 0, 0), 0, 0);
      iiigbc gbc2 =
            new iiigbc(1, 0, 1, 1, 0.0, 0.0, gridAnchor,
                       GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0);
      iiigbc gbc3 =
            new iiigbc(0, 1, 2, 1, 1.0, 0.0,
                       GridBagConstraints.LINE_START,
                       GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 0),
                       0, 0);

      p.add(computil.getJLabelFor("Enter &source record number:", m_SrcRecFld.asTextField()), gbc1);
      p.add(m_SrcRecFld.asComponent(), gbc2);
      p.add(computil.getJLabel("The source record is the record FROM which fields will be moved."), gbc3);

      // gbc1 and gbc2 are reused for the destination row, row 2. The description labels sit in
      // rows 1 and 3 under their fields.
      gbc1.gridy = gbc2.gridy = 2;

      gbc3 = new iiigbc(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 15, 15, 0), 0, 0);

      p.add(computil.getJLabelFor("Enter &destination record number:", m_DstRecFld.asTextField()), gbc1);
      p.add(m_DstRecFld.asComponent(), gbc2);
      p.add(computil.getJLabel("The destination record is the record TO which fields will be moved."), gbc3);

      // The button spans all four rows, and its vertical weight pulls the spare height away from
      // the rows so they stay packed at the top.
      p.add(m_MergeBtn,
            new iiigbc(3, 0, 1, 4, 0.0, 1.0,
                       GridBagConstraints.NORTHEAST,
                       GridBagConstraints.NONE, new Insets(25, 10, 0, 25), 0,
                       0));

      milstring mStrings = milstring.getInstance();
      p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(mStrings.getString("Choose patrons")),
                                                     BorderFactory.createEmptyBorder(2, 10, 5, 10)));

      iiipanel p2 = new iiipanel(new BorderLayout());
      // Placing the panel in NORTH keeps it at its preferred height instead of stretching to fill
      // the card.
      p2.add(p, BorderLayout.NORTH);

      return p2;
   }

   private iiipanel
   getMergePatronsPanel()
   {
      /******************************************************
       *  This displays the source and destination record panels plus the
       * "Merge Patrons" button. It has the following component layout:
       *
       * +------------+
       * |+--------+  |
       * || Merge  |  |
       * |+--------+  |
       * ||          ||
       * || Src rec. ||
       * ||          ||
       * || display  ||
       * ||          ||
       * ||          ||
       * ||          ||
       * |+----------+|
       * ||          ||
       * || Dst rec. ||
       * ||          ||
       * || display  ||
       * ||          ||
       * ||          ||
       * ||          ||
       * |+----------+|
       * +------------+
       */
      iiipanel p = new iiipanel(new GridBagLayout());
      p.add(m_MergePatronsBtn,
            new iiigbc(0, 0, 1, 1, 0.5, 0.0,
                       GridBagConstraints.CENTER,
                       GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));

      // The m_SrcRecPanel [source record] panel and the [m_DstRecPanel]
      // [destination record] panel are stacked in a vertical split pane.
      m_SrcRecPanel.startPanel();
      m_DstRecPanel.startPanel();
      // The destination panel starts selected, so View Patron shows the destination record until
      // the user picks the source.
      m_DstRecPanel.setActive(true);
      iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
                                            m_SrcRecPanel, m_DstRecPanel);
      p.add(splitPane,
            new iiigbc(0, 1, 2, 1, 1.0, 1.0,
                       GridBagConstraints.WEST,
                       GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      return p;
   }

   public void
   clearParameters()
   {
      m_SrcRecFld.clear();
      m_DstRecFld.clear();

      m_ClearActn.setEnabled(false);

      m_CardLayout.show(this, CHOOSE_PATRONS_CARD);
      if (m_ViewPatronActn != null)
         m_ViewPatronActn.setEnabled(false);

      // tell the proto to discard or cancel any persistant data it has
      // associated with this panel.
      WorkRec prec = m_SrcRecPanel.getRecord();
      // Everything above runs even when nothing was loaded. The view panels and the server-side
      // merge state are reset only once a source record with a positive number has been shown.
      if (prec == null || prec.getRecordNumber() <= 0)
         return;

      m_DstRecPanel.setRecord(null);
      m_SrcRecPanel.setRecord(null);

      milproto mp = new milproto(1);
      milproto.Request req = new milproto.Request("mergepatrons");
      req.put("action", "clear");
      mp.sendGet(req);
   }

   private void
   mergePatrons(String deleteDupBibHolds)
   {
      milstring mStrings = milstring.getInstance();

      // getRecordID returns null for an entry that is not a valid record number. Focus goes back
      // to the first field that failed.
      RecordID dstRecID = m_DstRecFld.getRecordID();
      RecordID srcRecID = m_SrcRecFld.getRecordID();

      // Check to see if the record IDs are valid
      if (srcRecID == null || dstRecID == null)
      {
         milmsgbox errorDlg = new milmsgbox("Error");
         errorDlg.addMessage(mStrings.getString("Invalid record number."));
         errorDlg.showDialog(this);
         if (srcRecID == null)
            m_SrcRecFld.asTextField().requestFocus();
         else
            m_DstRecFld.asTextField().requestFocus();
         return;
      }

      // The same record number was given for both pieces of info, so error out.
      else if (srcRecID.equals(dstRecID))
      {
         milmsgbox errorDlg = new milmsgbox("Error");
         errorDlg.addMessage(mStrings.getString("Destination and source record cannot be identical."));
         errorDlg.showDialog(this);
         m_SrcRecFld.asTextField().requestFocus();
         return;
      }

      // Panels are loaded only on the first attempt (null). The retry after the duplicate-holds
      // prompt passes "true" or "false" and reuses the records already on screen.
      if (deleteDupBibHolds == null)
      {
         m_DstRecPanel.setRecord(dstRecID);
         m_SrcRecPanel.setRecord(srcRecID);
      }

      // Every request is named "mergepatrons" and differs only in its action: merge, update or
      // clear.
      milproto mp = new milproto(1);
      milproto.Request req = new milproto.Request("mergepatrons");
      req.put("action", "merge");
      req.put("destination", dstRecID.toString());
      req.put("source", srcRecID.toString());
      if (deleteDupBibHolds != null)
         req.put("deletedupbibholds", deleteDupBibHolds);

      Map response = mp.sendGet(req);
      String status = (String)response.get("status");
      // A reply without a status leaves every card and action as it was, with no message shown.
      if (status == null)
         return;
      // Only "ok" moves to the update card and turns on Close and View Patron, so the user can
      // look over both records before committing.
      if (status.equals("ok"))
      {
         m_ClearActn.setEnabled(true);
         m_CardLayout.show(this, UPDATE_PATRONS_CARD);
         if (m_ViewPatronActn != null)
            m_ViewPatronActn.setEnabled(true);
      }
      else if (status.equals("dupbibholds"))
      {
         mStrings = milstring.getInstance();
         // After the duplicate-holds prompt this method calls itself with the user's choice. Item
         // 0, keep both holds, sends "false"; item 1, keep only the destination's holds, sends
         // "true". Any other result, such as dismissing the dialog, abandons the merge and resets
         // the panel.
         milmsgbox dlg = new milmsgbox("Duplicate Title-level Holds", milmsgbox.MENU_DIALOG);
         dlg.addMessage(mStrings.getString("Source and destination records have hold(s) on the same title."));
         dlg.addMenuItem("Keep &both holds");
         dlg.addMenuItem("Keep &destination record's hold(s) only");
         Integer i = (Integer)dlg.showDialog(this);
         switch(i.intValue())
         {
            case 0 :
               mergePatrons("false");
               break;
            case 1 :
               mergePatrons("true");
               break;
            default :
               clearParameters();
               break;
         }
      }
      else
      {
         mStrings = milstring.getInstance();
         milmsgbox dlg = new milmsgbox("Error");
         dlg.addMessage(mStrings.format("Cannot merge - %0", (String)response.get("message")));
         dlg.showDialog(this);
      }
   }

   private void
   updatePatrons()
   {
      milproto mp = new milproto(1);
      milproto.Request req = new milproto.Request("mergepatrons");
      req.put("action", "update");
      // This relies on both fields still holding the IDs that were accepted by the merge step.
      req.put("destination", m_DstRecFld.getRecordID().toString());
      req.put("source", m_SrcRecFld.getRecordID().toString());

      Map response = mp.sendGet(req);
      String status = (String)response.get("status");
      if (status == null)
         return;
      if (status.equals("error"))
      {
         milstring mStrings = milstring.getInstance();
         milmsgbox dlg = new milmsgbox("Error");
         dlg.addMessage(mStrings.format("Cannot update - %0", (String)response.get("message")));
         dlg.showDialog(this);
      }
      // The panel is reset after any reply that has a status, including an error, so a failed
      // update cannot be committed a second time.
      clearParameters();
      if (AppContext.isWebSkin())
         m_SrcRecFld.asTextField().requestFocusInWindow();
   }

   private void
   viewPatronRecord()
   {
      // The patron record panel (source or destination) from
      // which the user wants to view the corresponding
      // patron record is determined by which panel is active.
      // Only one panel can be active at a time.
      PatronRecord prec = null;
      // If neither panel is selected, prec stays null and View Patron is disabled until a panel
      // holding a record is chosen.
      if (m_SrcRecPanel.isActive())
         prec = m_SrcRecPanel.getRecord();
      else if (m_DstRecPanel.isActive())
         prec = m_DstRecPanel.getRecord();

      if (prec == null)
      {
         m_ViewPatronActn.setEnabled(false);
         return;
      }

      if (m_ViewRec == null)
         m_ViewRec = new editrec(1);
      m_ViewRec.addRecordListener(this);
      m_ViewRec.setRecord(prec, false);
      m_ViewRec.startPanel();
      // The dialog is built once and reused. Its content, size and title are set again on every
      // view.
      if (m_ViewRecDlg == null)
      {
         milstring mStrings = milstring.getInstance();
         m_ViewRecDlg = new iiidialog(getTopLevelFrame(), mStrings.getString("View Patron Record"), true);
      }
      m_ViewRecDlg.setIiipanel(m_ViewRec);
      m_ViewRecDlg.setSize(750, 550);
      m_ViewRecDlg.setTitle(milstring.getInstance().getString("View Patron Record"));
      m_ViewRecDlg.show();
   }

   // setupActions
   /**
    * When the frame is added to the skin, setupActions() will be called,
    * allowing this panel to add its actions to the menu bar and toolbar of the skin.
    * @param actionMgr the action manager to use to add the actions.
    */
   @Override
   public void
   setupActions(iiiactionmanager actionMgr)
   {
      // View MENU
      if (m_ViewPatronActn == null)
      {
         m_ViewPatronActn = new iiiaction("ViewPatron",
                                          "&Patron",
                                          "View",
                                          "View Patron Record",
                                          "view_record.png")
         {
            @Override
            public void
            actionPerformed(ActionEvent e)
            {
               viewPatronRecord();
            }
         };
      }
      // Ctrl+Shift+P opens the view. The action starts disabled and is enabled only once a merge
      // check succeeds.
      m_ViewPatronActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                                                                   KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
      m_ViewPatronActn.setEnabled(false);
      actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewPatronActn, true);

      // File MENU
      if (m_ClearActn == null)
      {
         // The action objects survive removal and re-adding, and they are disabled again each time
         // they are added to the skin.
         m_ClearActn = new iiiaction("CloseRecord", "&Close", "Close",
                                     "Close", "close_file.png")
         {
            @Override
            public void
            actionPerformed(ActionEvent e)
            {
               clearParameters();
               m_SrcRecFld.asTextField().requestFocus();
            }
         };
         m_ClearActn.setEnabled(false);
      }
      m_ClearActn.setEnabled(false);
      actionMgr.add(iiiactionmanager.FILE_MENU, m_ClearActn, true);
   }

   // removeActions
   /**
    * Whenever this frame is exited, removeActions() will be called,
    * allowing this panel to remove its actions from the skin.
    * @param actionMgr the action manager to use to remove the actions.
    */
   @Override
   public void
   removeActions(iiiactionmanager actionMgr)
   {
      // File MENU
      if (m_ClearActn != null)
         actionMgr.remove(m_ClearActn, true);


      // View MENU
      if (m_ViewPatronActn != null)
         actionMgr.remove(m_ViewPatronActn, true);
   }

   // actionPerformed
   /**
    * This method is called whenever an object doing the notify
    * issues a action performed notification.
    * @param e - the action event.
    */
   @Override
   public void
   actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();
      if (cmd == null)
         return;
      // Pressing Enter in the source field moves on to the destination field. Pressing Enter in
      // the destination field clicks the merge button.
      if (cmd.equals(SRC_REC))
         m_DstRecFld.asTextField().requestFocus();
      else if (cmd.equals(DST_REC))
      {
         m_MergeBtn.requestFocus();
         // doClick goes through the button's model, so the enabled state set by the document
         // listener still decides whether a merge starts.
         m_MergeBtn.doClick(1);
      }
      else if (cmd.equals(MERGE_PATRONS))
         mergePatrons(null);
      else if (cmd.equals(UPDATE_PATRONS))
         updatePatrons();
   }

   // recordAction
   /**
    * This method is called whenever an object doing the notify
    * issues a record event notification.
    * @param e - the record event.
    */
   @Override
   public void
   recordAction(recordevent e)
   {
      // hide the view dialog and stop listening to the viewed record
      if (m_ViewRecDlg != null)
         m_ViewRecDlg.setVisible(false);
      // Any record event hides the dialog. Only events from the viewed record detach this
      // listener.
      if (e.getSource() == m_ViewRec)
         m_ViewRec.removeRecordListener(this);
   }

   /*****************************************************
    * Class used to display the two records that will be merged.
    *
    * The two instances [m_SrcRecPanel] and [m_DstRecPanel] provide
    * a radio button indicating which (source or destination) record
    * has been selected for viewing. The entire panel
    * is highlightable.
    *******************************************************/
   private static class
   MergePatronViewPanel extends iiipanel implements ItemListener
   {
      /**
       * The group is static, so every instance shares it. Only one view panel in the whole
       * application can be selected at a time.
       */
      private static ButtonGroup im_ButtonGroup = new ButtonGroup();
      private JRadioButton im_SelectBtn = null;
      private JLabel im_FullDescLbl = null;
      private JScrollPane im_ScrollPane = null;
      private RecordEditor im_PatronView = null;
      private JLabel im_RecordLbl = null;
      private JLabel im_ItemLinksLbl = null;

      private Border im_ActiveBorder = null;
      private Border im_InactiveBorder = null;

      private PatronRecord im_EmptyPatron;

      private boolean im_bIsActive = false;
      private boolean im_bPacked = false;

      /**
       * Constructor.
       */
      private
      MergePatronViewPanel(String briefDesc, String fullDesc)
      {
         super(new GridBagLayout());
         im_EmptyPatron = (PatronRecord)WorkRec.getRecord(this, RecordType.PATRON);
         milstring mStrings = milstring.getInstance();

         // Used to select this panel
         im_SelectBtn = computil.getJRadioButton(briefDesc);
         im_ButtonGroup.add(im_SelectBtn);
         im_SelectBtn.addItemListener(this);

         im_FullDescLbl = computil.getJLabel(fullDesc);

         im_RecordLbl = new JLabel();
         List specs = FieldSpecFactory.getSpecs("43,44,45,46,47,53,54,56,95,96,126,n,a,b");

         if (AppContext.isWebSkin())
            im_PatronView = new SWRecordEditor(true);
         else
            im_PatronView = new RecordEditorPane();
         im_PatronView.setBriefDisplay(specs);
         im_PatronView.setRecord(im_EmptyPatron);

         im_ScrollPane = new JScrollPane(im_PatronView.asComponent());

         im_ItemLinksLbl = new JLabel(mStrings.format("Items: %0", mStrings.getString("none")));

         im_InactiveBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
                                                                BorderFactory.createEmptyBorder(0, 3, 3, 3));

         im_ActiveBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED),
                                                              BorderFactory.createEmptyBorder(0, 3, 3, 3));
      }

      @Override
      public void
      pack()
      {
         if (im_bPacked)
            return;
         im_bPacked = true;

         // A gridy of -1 is GridBagConstraints.RELATIVE. Each component goes in the row below the
         // one added before it, in the order of these add calls.
         add(im_SelectBtn,
             new iiigbc(0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 5, 0), 0, 0));
         add(im_FullDescLbl,
             new iiigbc(0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 15, 10, 0), 0, 0));
         add(im_RecordLbl,
             new iiigbc(0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 15, 0, 0), 0, 0));
         add(im_ScrollPane,
             new iiigbc(0, -1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(0, 15, 0, 0), 0, 0));
         add(im_ItemLinksLbl,
             new iiigbc(0, -1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 15, 0, 0), 0, 0));

         // Initially, deselect both panels.
         milstring.getInstance();
         im_SelectBtn.setSelected(false);
      }

      public boolean
      isActive()
      {
         return im_SelectBtn.isSelected();
      }

      public void
      setActive(boolean b)
      {
         im_SelectBtn.setSelected(b);
      }

      /**
       * When nothing is loaded this returns the empty placeholder patron rather than null, because
       * setRecord puts that placeholder into the view. Null comes back only if the view holds some
       * other record type.
       */
      public PatronRecord
      getRecord()
      {
         if (im_PatronView != null)
         {
            WorkRec rec = im_PatronView.getRecord();
            if (rec instanceof PatronRecord)
               return (PatronRecord)rec;
         }
         return null;
      }

      private void
      setRecord(RecordID recID)
      {
         milstring mStrings = milstring.getInstance();

         PatronRecord prec = null;
         // A null ID, a non-patron ID or a failed read all fall through to the placeholder, with a
         // blank label and "none" for items.
         if (recID != null && recID.getRecordType() == RecordType.PATRON)
            prec = (PatronRecord)WorkRec.getRecord(MergePatronViewPanel.this,
                                                   recID, RecordOp.READ);

         if (prec == null)
         {
            im_RecordLbl.setText(null);
            im_PatronView.setRecord(im_EmptyPatron);
            im_ItemLinksLbl.setText(mStrings.format("Items: %0", mStrings.getString("none")));
         }
         else
         {
            im_RecordLbl.setText(recID.getName());

            // read again: the record as it is now, not as the desk last had it
            prec.load(true);
            im_PatronView.setRecord(prec);

            // Display the ids of the directly linked records
            String sItems = mStrings.getString("none");
            // Links of every type are listed, joined by commas with no spaces, so three links show
            // as three IDs separated by two commas.
            RecordLink[] links = LinkUtils.getLinksOfType(prec, RecordType.ALL);
            if (links.length > 0)
            {
               StringBuffer buf = new StringBuffer();
               for (int i = 0; i < links.length; i++)
               {
                  if (buf.length() > 0)
                     buf.append(',');

                  buf.append(links[i].getRecordID());
               }
               sItems = buf.toString();
            }
            im_ItemLinksLbl.setText(mStrings.format("Items: %0", sItems));
         }
      }

      /**
       * The inactive border has 2 px of empty space where the active border draws its lowered
       * bevel, which is also 2 px wide. Both add 3 px more on the left, right and bottom, so the
       * content does not shift when the selection changes.
       */
      @Override
      public void
      itemStateChanged(ItemEvent e)
      {
         if (e.getStateChange() == ItemEvent.SELECTED)
            setBorder(im_ActiveBorder);
         else
            setBorder(im_InactiveBorder);

         // Changing the border changes the insets, so the layout has to be recalculated.
         revalidate();
      }
   }
}
