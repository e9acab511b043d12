/*
 * Runs a heading check for one field of a work record. The field is normalized into a browse
 * target, and a dialog pairs a brief record display with a browse placed at that target. Choosing
 * an entry opens a HeadingsVerificationDialog that compares it with the original field. The browse
 * and brief display are built once and reused, while the split pane, panel, dialog and close
 * action are rebuilt on each call and their listeners and menu actions removed once the dialog's
 * setVisible(true) returns. Events from the verification dialog's work panel are passed on to this
 * object's own record listeners as id 17, and static helpers split field text at subfield markers
 * into a base heading and an extended part.
 */
package com.taltalix;

import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

public class HeadingsVerifier implements recordlistener, iiieventlistener
{
   /**
    * Created on the first doVerification call and kept for later calls, as is m_BibDisplay.
    */
   private browse            m_browse     = null;
   private bibBriefDisplay   m_BibDisplay = null;
   private iiidialog         m_dialog     = null;
   /**
    * The field and record under verification, set by doVerification and read back when an entry is
    * chosen.
    */
   private VarField          m_fld;
   private WorkRec           m_rec;
   private Container         m_parent;
   private HeadingsVerificationDialog m_verificationDialog;
   private ViewAction                m_ViewActn;
   private EditAction                m_EditActn;
   private String                    m_sIndexField;
   /**
    * Passed to the browse on every doVerification call, so setIsHeadingsReportEntry must be called
    * before it to take effect.
    */
   private boolean                   m_bIsHeadRptEntry = false;

   protected EventListenerList listenerList = new EventListenerList();

   public HeadingsVerifier(Container parent) {
      m_parent = parent;
   }

   /**
    * Builds and shows the selection dialog for fld; when the normalized target is null or at most
    * one character, only a warning is shown and no dialog is built.
    */
   public void doVerification(VarField fld, WorkRec rec) {
      m_rec                = rec;
      RecordID recID       = rec.getRecordID();
      RecordDocument doc   = rec.getDocument();
      char cIIITag         = fld.getTagElement().getTag();
      // The string handed to the normalizer is the field's tag character followed by its content.
      String sFldString    = cIIITag + fld.getContent();
      int mtag             = fld.getMARCTag();
      String sMARCtag_ind = null;
      // In right-to-left layouts, strip right-to-left marks from the field string.
      if(!computil.getDefaultComponentOrientation().isLeftToRight()) {
         sFldString = sFldString.replace("\u200f", "");
      }

      String sTarget;
      // MARC fields are normalized together with their tag and indicators.
      if(fld.isMARC()) {
         sMARCtag_ind = FieldUtils.getMARCTagStr(mtag);
         // Indicators are appended only when their elements exist, so a field without indicators
         // passes just its tag string.
         if(fld.getMARCIndicator1Element() != null)
         {
            sMARCtag_ind += fld.getMARCIndicator1Element().getIndicator();
         }
         if(fld.getMARCIndicator2Element() != null)
         {
            sMARCtag_ind += fld.getMARCIndicator2Element().getIndicator();
         }
         sTarget  = milstdprotocol.fld2normstr(sFldString, recID, doc, sMARCtag_ind);
      }
      else
      {
         sTarget  = milstdprotocol.fld2normstr(sFldString, recID, doc);
      }

      // A target of one character or less would leave no search text once its first character is
      // taken as the index, so it falls to the warning branch.
      if(sTarget != null && sTarget.length() > 1) {
         System.out.println("searching field " + sTarget);
         m_fld = fld;
         if (m_browse == null) {
	    // The anonymous subclass only clears the status bar, only when forced or when the browse
	    // is showing, and always reports true.
	    m_browse = new VerifierBrowse(RecordType.getVerifiableTypes(), false, true, false, true)
	            {
	               public boolean updateStatusBar(boolean bForce, boolean bClear) {
	                  if (bForce || isShowing()) {
	                     statusbar.getStatusBar(this).clearAll();
	                  }
	                  return true;
	               }
	            };
            m_browse.setDefaultFocusComponent(2);
            m_browse.setSubmitOnOneHit(false);
         }
         // These settings are reapplied on every call because the browse instance is reused.
         m_browse.setForceBrowse(true);
         m_browse.setSearchRecID(recID);
         m_browse.setIsHeadingsReportEntry(m_bIsHeadRptEntry);

         if(m_BibDisplay == null) {
            m_BibDisplay = new bibBriefDisplay(ResourceModel.createModel());
            m_BibDisplay.startPanel();
         }

         iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
                                                   m_BibDisplay,
                                                   m_browse);

         // The browse is registered as key listener on each container so keystrokes anywhere in
         // the dialog reach it, and each registration is undone after the dialog closes.
         splitPane.addKeyListener(m_browse);
         splitPane.setDividerLocation(180);
         iiipanel panel = new iiipanel(new BorderLayout())
                         {
                             public Component getDefaultFocusComponent() {
                               return m_browse.getDefaultFocusComponent();
                             }
                         };

             panel.add(splitPane);

         panel.addKeyListener(m_browse);

         // The model forbids viewing, editing and creating from inside the browse, and carries the
         // field, record and target that recordAction later reads back through getBrowseField.
         ILSModel model = new ILSModel();
         model.enableAllowEdit(false);
         model.enableAllowView(false);
         model.setAllowCreateAny(false);
         model.setAllowEditAny(false);
         model.setDisplayInnAuthBtn(true);
         model.setCreateInnAuthBrowse(true);
         model.setSelectedFld(fld);
         model.setSelectedRecord(rec);
         model.setBrowseField(sTarget);
         model.setAllowLimiting(false);
         m_browse.setILSModel(model);
         m_browse.setCanToggleMode(true);
         // The target's first character selects the browse index and the rest is the search text;
         // a target "aSmith" selects "a" and searches for "Smith".
         m_browse.setSelectedItem(sTarget.substring(0, 1));
         m_browse.setSearchText(sTarget.substring(1));
         m_browse.addSearchStringDisplay(milstring.getInstance().getString("Your heading is:") + " " + fld.getContent());
         m_browse.addRecordListener(this);

         m_BibDisplay.getDisplayRec().setVisibleViewRecord(false);
         m_BibDisplay.getDisplayRec().setShowEditBibRecordActn(false);

         m_dialog = new iiidialog(panel, iiiframe.getIiipanelParent(m_parent), milstring.getInstance().getString("Select Entry"), true);
         if (m_dialog.getToolbar() == null) {
            m_dialog.setToolbar(new iiitoolbar());
         }
         m_dialog.getRootPane().addKeyListener(m_browse);
         m_dialog.getContentPane().addKeyListener(m_browse);
         m_dialog.addKeyListener(m_browse);

         m_BibDisplay.setKeyListener(m_browse);

         m_browse.addKeyListenerToComponents();

         // Menu actions are added only when the panel has an action manager, and the same manager
         // and closeActn are used to remove them after the dialog closes.
         iiiactionmanager actionMgr = iiiactionmanager.getManager(panel);
         iiiaction closeActn = getCloseAction();
         if (actionMgr != null) {
            m_browse.setupActions(actionMgr);
            m_BibDisplay.setupActions(actionMgr);
            if (m_ViewActn == null) {
               m_ViewActn = new ViewAction();
            }
            actionMgr.add(iiiactionmanager.GO_MENU, m_ViewActn, true);
            if (m_EditActn == null) {
               m_EditActn  = new EditAction();
            }
            actionMgr.add(iiiactionmanager.GO_MENU, m_EditActn, true);
            actionMgr.add(iiiactionmanager.FILE_MENU, closeActn, true);
         }

         m_browse.setIsVerifyHeading(true);
         // When the boolean option "dp_verify" is on (default false), the browse is limited to
         // authority records.
         if (EOFactory.getEOBoolean("dp_verify", false)) {
            m_browse.getModel().setAuthorityRecordOnly(true);
         }
         m_browse.doBrowse(sTarget);

         m_dialog.getModeLabel().setText(milstring.getInstance().getString("Verify Heading"));
         m_dialog.setSearchPanel(m_browse.getBrowseSearchPanel());
         SierraSearchStringLabel searchStringDisplay = new SierraSearchStringLabel(milstring.getInstance().getString("Your heading is:") + " " + fld.getContent());
         m_dialog.setSearchStringDisplay(searchStringDisplay);
         m_dialog.setSize(900, 800);
         AppContext.reloadPage();

		 // The code after this call undoes every listener and action added above; without it the
		 // reused browse would stay registered on discarded components and keep sending record
		 // events to this verifier.
		 m_dialog.setVisible(true);

         if (actionMgr != null) {
            m_browse.removeActions(actionMgr);
            m_BibDisplay.removeActions(actionMgr);
            actionMgr.remove(m_ViewActn);
            actionMgr.remove(m_EditActn);
            actionMgr.remove(closeActn);
         }

         panel.removeKeyListener(m_browse);
         splitPane.removeKeyListener(m_browse);
         m_dialog.removeKeyListener(m_browse);
         m_dialog.getRootPane().removeKeyListener(m_browse);
         m_dialog.getContentPane().removeKeyListener(m_browse);
         m_BibDisplay.removeKeyListenerFromComponents();
         m_browse.removeKeyListenerFromComponents();
         m_browse.removeRecordListener(this);

         // Reverts the flag set before the dialog so the reused browse starts each call from the
         // same state.
         m_browse.setForceBrowse(false);
         splitPane.removeAll();
         splitPane = null;
         panel.removeAll();
         panel = null;
         // Clearing m_dialog makes the close action and recordAction's focus request treat the
         // dialog as gone.
         m_dialog = null;
      } else {
         milmsgbox.doWarning(m_parent, "Warning", milstring.getInstance().getString("Unable to verify. The field is not indexed"));
      }
   }

   /**
    * Dispatches browse record events by id; ids other than 0, 3 and 4 are ignored.
    */
   public void recordAction(recordevent e) {
      switch(e.getID()) {
         case 0:
            // a record was chosen in the browse: open the verification dialog
            m_BibDisplay.setRecord(e.getRecord(), true);

            // This is the normalized target that doVerification stored in the model.
            String sField = m_browse.getILSModel().getBrowseField();

		System.out.println("submit field = " + sField);
		System.out.println("record =  " + e.getRecord());
		System.out.println("m_browse.getSearchKey() = " + m_browse.getSearchKey());

		// The verification dialog opens only when the stored target differs from the browse's
		// current search key and FieldUtils.getField finds something for it in the chosen record;
		// otherwise only the brief display changes.
		if(!sField.equals(m_browse.getSearchKey()) && FieldUtils.getField(e.getRecord(), sField) != null) {
			if(sField == null) {
				milmsgbox.doWarning(m_parent,
				"Warning", milstring.getInstance().getString("Unable to verify. Could not find indexed field."));
			} else {
				m_verificationDialog = new HeadingsVerificationDialog(m_browse,
					   m_rec,
					   m_fld,
					   e.getRecord(),
					   sField);

				// The verifier listens to the work panel only while the dialog is open, which is
				// how processiiievent receives its events.
				m_verificationDialog.getWorkPanel().addIIIEventListener(this);
				m_verificationDialog.addKeyListener(m_browse);

				m_verificationDialog.show();

				m_verificationDialog.removeKeyListener(m_browse);

				m_verificationDialog.getWorkPanel().removeIIIEventListener(this);
				// Focus goes back to the selection dialog only if it was not closed meanwhile, for
				// example by an id 4 event.
				if(m_dialog != null && m_dialog.isVisible()) {
					m_dialog.requestFocus();
				}
			}
        } //end if
        break;
        case 3:
            // show the highlighted record in the brief display
            WorkRec rec = e.getRecord();
            m_BibDisplay.setRecord(rec, true);
            if (m_ViewActn != null) {
               // View is enabled only while a record is highlighted.
               m_ViewActn.setEnabled(rec != null);
            }
        break;
        case 4:
            // close both dialogs
            if (m_verificationDialog != null) {
               m_verificationDialog.hide();
            }
            if ( m_dialog != null ) {
               m_dialog.setVisible(false);
            }
        break;
      }
   }

   public void setIsHeadingsReportEntry(boolean bIsHeadRptEntry)
   {
      m_bIsHeadRptEntry = bIsHeadRptEntry;
   }

   /**
    * For subject fields (MARC tag in the 600s, since tag/100 is 6) and authority fields, the
    * display form is cut at the earliest of |t, |v, |x, |y, |z or |2; other fields are cut only at
    * |t. A subject form "Jones|xHistory|zFrance" has |x at 5 and |z at 14, so the minimum 5 gives
    * "Jones".
    */
   public static String getBaseInfo(VarField field) {

      boolean bSubj = field.getMARCTag()/100 == 6;
      String sField = HeadingsVerificationDialog.getDisplayForm( field );
      int nIndex;

      if(bSubj || field.getRecordType() == RecordType.AUTHORITY) {

         int nLen  = sField.length();
         int nTloc = sField.indexOf("|t");
         int nVloc = sField.indexOf("|v");
         int nXloc = sField.indexOf("|x");
         int nYloc = sField.indexOf("|y");
         int nZloc = sField.indexOf("|z");
         int n2loc = sField.indexOf("|2");

         // Missing markers are moved to the length so they never win the minimum; if none is
         // present the index equals the length and the whole form is returned.
         if (nTloc == -1) nTloc = nLen;
         if (nVloc == -1) nVloc = nLen;
         if (nXloc == -1) nXloc = nLen;
         if (nYloc == -1) nYloc = nLen;
         if (nZloc == -1) nZloc = nLen;
         if (n2loc == -1) n2loc = nLen;

         int n1     = Math.min(nVloc, nXloc);
         int n2     = Math.min(nYloc, nZloc);
         int n3     = Math.min(n1, n2);
         nIndex     = Math.min(n3, nTloc);
         nIndex     = Math.min(nIndex, n2loc);
         if (nIndex < nLen) return sField.substring(0, nIndex);
      } else {
            // A form that begins with |t gives an empty string here.
            nIndex = sField.indexOf("|t");
            if (nIndex >= 0) return sField.substring(0, nIndex);
      }

      return sField;
   }

   /**
    * Unlike getBaseInfo it reads the raw content, not the display form, and also stops at |e; it
    * returns the text from the earliest marker onward, marker included, or "" when none is
    * present. For "Jones|eeditor|tWorks", |e is at 5 and |t at 13, so the result is
    * "|eeditor|tWorks".
    */
   public static String getExtendedInfo(VarField field) {

      String sField = field.getContent();
      int nLen = sField.length();
      int nTloc = sField.indexOf("|t");
      int nVloc = sField.indexOf("|v");
      int nXloc = sField.indexOf("|x");
      int nYloc = sField.indexOf("|y");
      int nZloc = sField.indexOf("|z");
      int n2loc = sField.indexOf("|2");
      int nEloc = sField.indexOf("|e");

      if (nTloc == -1) nTloc = nLen;
      if (nVloc == -1) nVloc = nLen;
      if (nXloc == -1) nXloc = nLen;
      if (nYloc == -1) nYloc = nLen;
      if (nZloc == -1) nZloc = nLen;
      if (n2loc == -1) n2loc = nLen;
      if (nEloc == -1) nEloc = nLen;

      int n1     = Math.min(nVloc, nXloc);
      int n2     = Math.min(nYloc, nZloc);
      int n3     = Math.min(n1, n2);
      int n4     = Math.min(nTloc, nEloc);
      int nIndex = Math.min(n3, n4);
      nIndex     = Math.min(nIndex, n2loc);
      if (nIndex < nLen) return sField.substring(nIndex);

      return "";
   }

   /**
    * True when the content holds any of the seven markers getExtendedInfo looks for, so it matches
    * getExtendedInfo returning non-empty text for the same field.
    */
   public static boolean hasExtendedInfo(VarField field) {

      String sField = field.getContent();
      return !(sField.indexOf("|v") < 0 &&
             sField.indexOf("|x") < 0 &&
             sField.indexOf("|y") < 0 &&
             sField.indexOf("|z") < 0 &&
             sField.indexOf("|2") < 0 &&
             sField.indexOf("|e") < 0 &&
             sField.indexOf("|t") < 0);
   }

   public void addRecordListener(recordlistener l) {
      listenerList.add(recordlistener.class, l);
   }

   public void removeRecordListener(recordlistener l) {
      listenerList.remove(recordlistener.class, l);
   }

   /**
    * EventListenerList stores class and listener in alternating slots, so the loop steps by two
    * from the end and calls listeners in reverse order of registration.
    */
   public void fireRecordEvent(recordevent e) {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length-2; i>=0; i-=2) {
         if (listeners[i]==recordlistener.class) {
            ((recordlistener)listeners[i+1]).recordAction(e);
         }
      }
   }

   /**
    * An id 1 event from the verification dialog's work panel hides the selection dialog and
    * forwards the record in the brief display to this verifier's listeners as id 17; other ids are
    * ignored.
    */
   public void processiiievent(iiievent e) {
      switch( e.getId() ) {
         case 1:
            if (m_dialog != null ) {
               m_dialog.setVisible(false);
            }
            fireRecordEvent(new recordevent(this, 17, m_BibDisplay.getDisplayRec().getRecord()));
         break;
      }
   }

   /**
    * A new action is built on each doVerification call; it hides only the selection dialog and
    * uses Alt+Q as accelerator.
    */
   private iiiaction getCloseAction() {
      iiiaction closeAction = new iiiaction(
            "CloseRecord",
            "&Close", //menu label
            "Close",  //short description (tooltip)
            "Close",  //long description
            "close_file.png" )
          {
              public void actionPerformed(ActionEvent e) {
                 if (m_dialog != null ) {
                    m_dialog.setVisible(false);
                 }
              }
          };

      closeAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));

      closeAction.setEnabled(true);

      return closeAction;

   }

   /**
    * Opens the record currently in the brief display in a ShowRecord dialog, with edit or view as
    * the preferred view depending on bEditMode; nothing happens when no record is displayed.
    */
   private void runViewRecord(boolean bEditMode) {

      WorkRec wrec = m_BibDisplay.getDisplayRec().getRecord();
      if(wrec == null) return;
      ShowRecord showRecord = new ShowRecord();

      showRecord.setAllowBrowse(false);
      // Next and previous are enabled from the browse's position, and the browse is linked to the
      // new dialog's bib panel.
      showRecord.getILSModel().setBrowsePoint(m_browse.getILSModel().getBrowsePoint());

      showRecord.getILSModel().enableNextRecord(m_browse.hasNextRecord());
      showRecord.getILSModel().enablePrevRecord(m_browse.hasPrevRecord());
      showRecord.setParentBrowse(m_browse);
      m_browse.setILSPanel(showRecord.getBibPanel());
      showRecord.getILSModel().enableAllowEdit(true);
      showRecord.getILSModel().enableAllowView(true);
      showRecord.getILSModel().getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
      showRecord.getILSModel().getPolicy().setViewAllowed(ILSModel.RESOURCE_VIEW, false);

      if(bEditMode) {
         showRecord.getILSModel().getPolicy().setPreferredParentView(ILSModel.EDIT_VIEW);
      } else {
         showRecord.getILSModel().getPolicy().setPreferredParentView(ILSModel.VIEW_VIEW);
      }

      showRecord.getILSModel().enableAllowSummary(false);
      showRecord.getILSModel().setAllowEditAny(false);
      showRecord.getILSModel().setAllowCreateAny(true);
      // The heading verification action is hidden in the opened record's toolbar.
      showRecord.getILSModel().getPolicy().setHideToolBarAction("verifyHeadings", true);
      showRecord.showDialog(m_BibDisplay, wrec, milstring.getInstance().getString("Record"));

   }

   /**
    * View and Edit both open the displayed record through runViewRecord and differ only in the
    * preferred view; each is created once and reused.
    */
   private class ViewAction extends iiiaction
   {
      ViewAction() {
         super("ViewBibRecord",
               "&View", // Menu label
               "View", // Short description (tool tip)
               "View", //long description
               "view_record.png" );
      }

      public void actionPerformed(ActionEvent e) {
          runViewRecord(false);
      }
   }

   private class EditAction extends iiiaction
   {
      EditAction() {
         super("EditBib",
               "&Edit", // Menu label
               "Edit",  // Short description (tool tip)
               "Edit",  // long description
               "edit.png" );
      }

      public void actionPerformed(ActionEvent e)
      {
          runViewRecord(true);
      }

   }


   /**
    * Browse used by the verifier, with pages of 10 rows, Alt-key mode switching, and single-row
    * stepping that submits the stepped-to record or toggles a group.
    */
   private class VerifierBrowse extends browse
   {
       private VerifierBrowse(RecordType[] rectypes, boolean isCheckinMode, boolean showAddBtn, boolean isILSPanel, boolean verifyHeading)
       {
           super(rectypes,isCheckinMode,showAddBtn,isILSPanel,verifyHeading);
           // The page size comes from m_nIncrement, which initializeComponents sets to 10.
           m_tableModel.setPageSize(m_nIncrement);
       }

       public void initializeComponents()
       {
           // Set before the base initialization runs so that initialization already sees 10.
           m_nIncrement = 10;
           super.initializeComponents();
       }

       /**
        * Implements the Alt-(O,R,W) keys for changing modes.
        * Other keys are passed on to the browse.
        */
       public void keyTyped(KeyEvent ke)
       {
           if (isVisible() && ke.isAltDown())
           {
              JComboBox mBox = getModeBox();
              switch(ke.getKeyChar())
              {
                 case 'o':
                 case 'O':
                     ke.consume();
                     // Alt+O picks the first mode entry by position, while R and W look up their
                     // entry by name in comboBoxAction; in all three the action fires only when
                     // the selection actually changes.
                     if (mBox.getSelectedIndex() != 0) {
                         mBox.setSelectedIndex(0);
                         ActionEvent e = new ActionEvent(mBox,0,STR_LOCAL);
                         super.actionPerformed(e);  // not using this.actionPerformed()
                     }
                     break;
                 case 'r':
                 case 'R':
                     comboBoxAction(mBox,ke,STR_REMOTE);
                     break;
                 case 'w':
                 case 'W':
                     comboBoxAction(mBox,ke,STR_INNVIEW);
                     break;
                 default:
                    super.keyTyped(ke);
                    break;
              }
           } else {
             super.keyTyped(ke);
           }
       }

       private void comboBoxAction(JComboBox mBox, KeyEvent ke, String sAction)
       {
          // The key is consumed even when no switch happens, so Alt+R and Alt+W never reach the
          // base browse; with at most one item, or no item equal to sAction, nothing else happens.
          // The event id is the matched item's index.
          ke.consume();
          int nCount = mBox.getItemCount();
          if (nCount > 1) {
              for (int i = 0; i < nCount; i++) {
                 String s = (String)mBox.getItemAt(i);
                 if (s.equals(sAction)) {
                    if (mBox.getSelectedIndex() != i)  {
                       mBox.setSelectedIndex(i);
                       super.actionPerformed(new ActionEvent(mBox,i,sAction));
                    }
                 }
              }
          }
       }

       protected void incrementRecord(int increment)
       {
           // Only +1 and -1 pass because their square is 1; an increment of 2 gives 4 and returns.
           if (increment*increment != 1) return;  // only single steps up or down
           int nViewedRow = m_Table.getSelectedRow();
           nViewedRow += increment;
           // Stepping past either end does nothing: from row 0 with -1 the target is -1 and the
           // method returns.
           if (nViewedRow < 0 || nViewedRow >= m_Table.getModel().getRowCount()) return;
           m_tableModel.getEntry(nViewedRow);
           selectRow(nViewedRow);
           RecordID rid = getRecordID(nViewedRow);
           // A row with a record ID submits that record, fetched with WorkRec.Op.READ, to the ILS
           // panel.
           if (rid != null)
           {
               m_ILSPanel.handleSubmit(WorkRec.getRecord(this, rid, WorkRec.Op.READ));
           } else {
               // No record on this row: expand or collapse the group instead.
               boolean canCollapseAll = ((CompactBrowseTableModel)m_tableModel).expandOrCollapseGroup(nViewedRow,false);
               // The cast above requires the table model to be a CompactBrowseTableModel; the
               // collapse-all control, when present, is enabled by the value that call returns.
               if (m_CollapseAll != null)
               {
                   m_CollapseAll.setEnabled(canCollapseAll);
               }
           }
       }
   }
}
