package com.taltalix;
import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.money;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.NavigationFilter;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

public class editrec extends tabpanel implements ActionListener, recordlistener, ChangeListener,
                editorlistener, WindowListener, KeyListener, RecordVerifier.Handler, PropertyChangeListener,
                iiieventlistener, UndoableEditListener, SpiffySpineLabelDataProvider
{
    public static milstring m_String = milstring.getInstance();

    public JCheckBox m_printPOCheckBox;
    private boolean m_bOrderCancelled = false;

    public class DefaultNavigationFilter extends NavigationFilter
    {
        private char im_cOldOrderStatus;
        private boolean m_bNeedConfirmForPOQueue;

        public DefaultNavigationFilter()
        {
            super();
            im_cOldOrderStatus = '\0';
            m_bNeedConfirmForPOQueue = true;
        }

        public boolean exitField(FixField fld, String origContent, int[] dotRet) 
        {
            if (!super.exitField(fld, origContent, dotRet)) 
                return false;

            String sContent;
            // Changing fixed field 24 rebuilds the romanize menu, so the old actions are removed
            // before the new ones are set up.
            if (fld.getFixnumStr().equals("24") && iiiactionmanager.hasManager(editrec.this)) {
                iiiactionmanager actionMgr = iiiactionmanager.getManager(editrec.this);
                editrec.this.removeRomanizeAction(actionMgr);
                editrec.this.setupRomanizeMenu(actionMgr);
            }
            if (fld.getFixnumStr().equals("20")) {
                int mode = editrec.this.getMode();
                RecordID recID = editrec.this.getRecordID();
                if (recID != null && RecordUtils.isNewRecord(recID)) {
                    // A new record counts as mode 3, which skips the status transition check
                    // below.
                    mode = 3;
                }
                
				sContent = fld.getContent();
                // The old status is the one captured in refreshWorkRecInfo when the record was
                // loaded, not the value before this edit.
                char cold_status = im_cOldOrderStatus;
                char cnew_status = sContent.charAt(0);
                // Blocked moves: a or d to q or e; e or q to o or c; and any status other than 1
                // or 2 to 1 or 2. A blocked move restores the original content and keeps the
                // cursor in the field.
                if (mode != 3 && 
                    (((cold_status == 'a' || cold_status == 'd') && (cnew_status == 'q' || cnew_status == 'e'))
                        || ((cold_status == 'e' || cold_status == 'q') && (cnew_status == 'o' || cnew_status == 'c'))
					 || ((cold_status != '1' && cold_status != '2') 
						 && (cnew_status == '1' || cnew_status == '2')))) {
					milmsgbox m = new milmsgbox();
					m.addMessage(m_String.format("You cannot change status to %0", sContent));
					m.showDialog(editrec.this);
					FieldUtils.setContent(fld, origContent);
					return false;
                }
                else if ((cold_status == '1' || cold_status == '2') 
                         && (cnew_status == 'c' || cnew_status == 'o')
                         && !m_printPOCheckBox.isSelected()
                         && m_bNeedConfirmForPOQueue) {
					milmsgbox dlg = new milmsgbox(1);
					dlg.addMessage(m_String.getString("Queue Purchase Order for this record?"));
					Integer response = (Integer)dlg.showDialog(editrec.this);
                    // A response of 0 checks the print box. Any other response leaves it
                    // unchanged.
                    if (response.intValue() == 0) {
                        m_printPOCheckBox.setSelected(true);
                    }
                    // The question is asked once whatever the answer, so moving between c and o
                    // does not ask again.
                    m_bNeedConfirmForPOQueue = false;
				}
                // Moving to any status other than c or o re-arms the question.
                if (!m_bNeedConfirmForPOQueue
                    && cnew_status != 'c' 
                    && cnew_status != 'o') {
					m_bNeedConfirmForPOQueue = true;
				}
                // The flag is set only on a move into z. A record loaded as z keeps the flag as it
                // was, and any status other than z clears it.
                if (cnew_status == 'z' && cold_status != 'z') {
                    m_bOrderCancelled = true;
                }
				else if (cnew_status != 'z') {
                    m_bOrderCancelled = false;
                }
            }
			else if (fld.getFixnumStr().equals("38")) {
				RecordDocument doc = fld.getRecordDocument();
				// Non-numeric copies content counts as 0. If copies are routed above the entered
				// value, the field is reset to the highest routed copy. For example, with copy 3
				// routed and 2 entered, the field becomes 3.
				int nCopyRouted = CheckinRecord.getHighestCopyRouted(doc);
				int nCopyValue = 0;
				try {
					nCopyValue = Integer.parseInt(fld.getContent());
				}
                catch (NumberFormatException e) {}

                if (nCopyRouted > nCopyValue) {
					milmsgbox m = new milmsgbox();
					m.addMessage(m_String.format("You cannot change copies Value to %0.", Integer.toString(nCopyValue)));
					m.addMessage(m_String.format("Copy %0 is routed.", Integer.toString(nCopyRouted)));
					m.showDialog(editrec.this);
					FieldUtils.setContent(fld, Integer.toString(nCopyRouted));
					return false;
				}
            }
            else if (fld.getFixnumStr().equals("10")) {
                AbstractRecordDocument doc = (AbstractRecordDocument)fld.getRecordDocument();
                money newValue = (money)FieldUtils.getData(fld);
                // The old amount comes from the content before the edit, so the local amount
                // change can be worked out from both values.
                money oldValue = new money(origContent);
                FinanceUtil.changeEpriceWithLocalAmount(editrec.this, doc, newValue, oldValue);
            }
            else if (FinanceUtil.isFinanceField(fld)) {
                AbstractRecordDocument doc = (AbstractRecordDocument)fld.getRecordDocument();
                FinanceUtil.updateFinanceFields(editrec.this, doc);
            }

            // Reached only when no check above rejected the field.
            checkForHoldAlert(fld);
            return true;
        }

        public boolean exitField(VarField fld, String origContent, int[] dotRet)
        {
            if (!super.exitField(fld, origContent, dotRet)) {
                return false;
            }
            // A null original content never enables the duplicate check. Only a real change does.
            if (origContent != null && !origContent.equals(getFieldContent(fld))) {
                fld.enableDupCheck();
            }

            FieldUtils.updateSkipField(fld);
            return true;
        }

        /**
         * Shows a hold count only for a non-empty field 17 on an order record, when the hold alert
         * option is on.
         */
        private void checkForHoldAlert(FixField fld)
        {
            RecordType rectype = fld.getRecordType();

            if (rectype == RecordType.ORDER && fld.getFixnumStr().equals("17")) {
                if (!fld.getContent().equals("")) { 
                    loginOptions opt = optionscache.getInstance();
                    if (opt.getBooleanValue(OptionKey.SHOW_HOLD_ALERT, false)) {
                        RecordDocument doc = fld.getRecordDocument();
                        doc.getRecordID();
                        if (!(doc instanceof RecordData)) {
                            return;
                        }

                        // Only the first bib link is checked. With no bib link, no alert is shown.
                        RecordID bibID = LinkUtils.getLink((RecordData)doc, 0, RecordType.BIB);
                        if (bibID != null) {
                            WorkRec brec = WorkRec.getRecord(this, bibID, RecordOp.READ);
                            brec.load();
                            FieldSpec.Var spec = FieldSpecFactory.getVar("8");
                            // Each variable field with tag 8 on the bib counts as one hold.
                            int nHolds = FieldUtils.getVarFields(brec, spec).size();
                            if (nHolds > 0) {
                                milmsgbox dlg = new milmsgbox("Hold Alert");
                                // A count of 1 gets its own singular message.
                                if (nHolds == 1) {
                                    dlg.addMessage(m_String.getString("There is 1 hold on this title"));
                                }
                                else {
                                    dlg.addMessage(m_String.format("There are %0 holds on this title", String.valueOf(nHolds)));
                                }
                                dlg.showDialog(editrec.this);
                            }

                            brec.close();
                        }
                    }
                }
            }
        }

        /**
         * Resets the per-record state so the status rules and the queue question start fresh for
         * each record. A missing or empty status leaves the old status as '\0'.
         */
        protected void refreshWorkRecInfo(WorkRec rec)
        {
            im_cOldOrderStatus = '\0';
            m_bNeedConfirmForPOQueue = true;

            if (rec != null && rec.getRecordType() == RecordType.ORDER) {
                FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("20"));
                if (fld != null) {
                    String sContent = fld.getContent();
                    if (sContent != null && !sContent.equals("")) {
                        im_cOldOrderStatus = sContent.charAt(0);
                    }
                }
            }
        }
    }


    /**
     * Walks the fields for the popup editor and stops early once checkForDuplicates reports true
     * for an edited field.
     */
    private class EditFieldIterator implements varfldpopupeditor.EditFieldIterator
    {
        private Iterator fldIterator;
        private boolean stopped;

        private EditFieldIterator(List flds)
        {
            fldIterator = flds.iterator();
        }

        public void decorate(varfldpopupeditor v, VarField fld)
        {
        }

        public void fieldEditCancelled(VarField fld)
        {
            // ignore
        }

        public void fieldEdited(VarField fld)
        {
            stopped = checkForDuplicates(fld);
        }

        public boolean isCancelledForDup()
        {
            return isCancelledNewRecordCreation();
        }

        public boolean hasNext()
        {
            // After a stop, hasNext stays false even if fields remain.
            if (stopped) 
                return false;
                
            return fldIterator.hasNext();
        }

        public Object next()
        {
            return fldIterator.next();
        }

        /**
         * Removal is not supported, so the underlying list is left unchanged.
         */
        public void remove()
        {
            // ignore
        }

    }

    private static ActionManager.Factory ACTION_MANAGER_FACTORY;
    public static void setActionManagerFactory(ActionManager.Factory factory)
    {
        ACTION_MANAGER_FACTORY = factory;
    }
    
    /**
     * Returns null when no factory has been set, so callers must allow for a missing action
     * manager.
     */
    private static ActionManager createActionManager(editrec editor)
    {
        if (ACTION_MANAGER_FACTORY != null) {
            return ACTION_MANAGER_FACTORY.createActionManager(editor);
        }
        return null;
    }

    public static interface ActionManager
    {
        public void setupActions(iiiactionmanager actionmanager);

        public void removeActions(iiiactionmanager actionmanager);

        public void enableActions(boolean onlyControl);

        public static interface Factory
        {
            public ActionManager createActionManager(editrec editor);
        }
    }

    public abstract static class RecordAction extends iiiaction
    {
        private editrec m_editor;

        protected RecordAction(editrec editor, String id, String name)
        {
            super(id, name);
            m_editor = editor;
        }
        
        protected RecordAction(editrec editor, String id, String name, String shortName,
                                String description, String imageName)
        {
            super(id, name, shortName, description, imageName);
            m_editor = editor;
        }
        
        protected final editrec getEditor() { return m_editor; }
        
        protected final WorkRec getRecord() { return getEditor().getRecord(); }
        
        /**
         * Null when the editor has no ILS model.
         */
        protected final WorkRec.Parent getParentRecord()
        {
            ILSModel ilsModel = getEditor().getILSModel();
            return (ilsModel != null) ? ilsModel.getParentRecord() : null;
        }
        
        public abstract boolean isAvailable(WorkRec rec);

        public abstract void updateEnabled();
    }
    
    public abstract static class AuthorizedRecordAction extends authorizedaction
    {
        private editrec m_editor;

        protected AuthorizedRecordAction(editrec editor, String id, String name)
        {
            super(id, name);
            m_editor = editor;
        }
        
        protected AuthorizedRecordAction(editrec editor, String id, String name, String shortName,
                                String desc, IconProxy iconProxy)
        {
            super(id, name, shortName, desc, iconProxy);
            m_editor = editor;
        }
   
        protected AuthorizedRecordAction(editrec editor, String id, String name, String shortName,
                                String desc, String imagename)
        {
            super(id, name, shortName, desc, imagename);
            m_editor = editor;
        }

        protected final editrec getEditor() { return m_editor; }
        
        protected final WorkRec getRecord() { return getEditor().getRecord(); }
        
        /**
         * Null when the editor has no ILS model.
         */
        protected final WorkRec.Parent getParentRecord()
        {
            ILSModel ilsModel = getEditor().getILSModel();
            return (ilsModel != null) ? ilsModel.getParentRecord() : null;
        }

        protected final void restoreSavedUser()
        {
            getEditor().restoreSavedUser();
        }

        public abstract boolean isAvailable(WorkRec rec);

        public abstract void updateEnabled();
    }
}
