/*
 * Wraps a single editrec and drives it through view mode (1), edit mode (2) and, briefly while
 * saving a new record, add mode (3). startEditing and stopEditing read the record and view from
 * the model held by the editrec, so setILSModel with a non-null model must come first. A start or
 * stop call returns false when a permission check, the quit or the verification fails.
 */
package com.taltalix.ils;

import com.taltalix.ILSModel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.editrec;
import com.taltalix.iiipanel;
import com.taltalix.pwrec;
import com.taltalix.record.BibRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordlistener;

import java.awt.Toolkit;

/**
 * This class delegates to the default {@link editrec} component.
 */
public
class DefaultILSParentEditor
    implements ILSParentEditor
{

    //######################################################################
    //# Member Variables
    //######################################################################
    /** Default record editor. */
    private editrec m_editor;


    //######################################################################
    //# Constructor
    //######################################################################
    /** Creates a new <CODE>DefaultILSParentEditor</CODE>. */
    public DefaultILSParentEditor()
    {
        m_editor = new editrec();
    }


    //######################################################################
    //# ILSParentEditor Implementation
    //######################################################################
    public String getID()
    {
        // ILSParentEditorPanel uses this as both the map key and the card name, so it must differ
        // from every other editor's ID.
        return "_default";
    }

    public void setILSModel(ILSModel model)
    {
        // A null model is ignored, so the editrec keeps whatever model it had.
        if (model != null) {
			m_editor.setILSModel(model);
		}
    }

    public void setRecord(WorkRec.Parent rec)
    {
        if (m_editor.isShowing()) {
			m_editor.setRecord(rec);
		} else {
			// On Symposia the editor is populated with the record even when
			// it is not showing. Otherwise the current contents are cleared
			// and no record is set.

			if (ApplicationContext.Utils.systemIsSymposia() ){
				m_editor.setRecord(rec);
			} else {
				// The cast picks the WorkRec overload of setRecord for the null argument.
				m_editor.setRecord((WorkRec)null);
			}
		}
    }

    public iiipanel getEditor()
    {
        return m_editor;
    }

    public boolean startEditing(boolean editing)
    {
    	boolean result = true;

    	// verify record-level security
    	ILSModel model = m_editor.getILSModel();
    	// The record comes from the model, not from the last setRecord call.
    	WorkRec rec = model.getParentRecord();
    	if (editing && rec != null) {
			RecordType rectype = rec.getRecordType();
			boolean bCatalogued = (rectype == RecordType.BIB)
					&& ((BibRecord) rec).isCatalogued();
			// A negative record number marks an unsaved record, so create rights are checked
			// instead of edit rights; a failed check returns before the editor is touched.
			if (rec.getRecordNumber() < 0) {
				if (!pwrec.checkCreateRectype(rectype, m_editor)) {
					return false;
				}
			} else if (!pwrec.checkEditRectype(rectype, m_editor, bCatalogued)) {
				return false;
			}
		}

        m_editor.clear();

        // mode 2 = edit, 1 = view
        m_editor.setMode(editing ? 2 : 1);
        m_editor.setShowUndoRedo(true);
        m_editor.setShowTitle(false);
        m_editor.setShowPanelTitle(true);
        m_editor.setShowCloseOnToolBar(false);
        m_editor.setShowQuit(false);
        m_editor.setShowPrintActn(false);
        m_editor.setShowSelectBtn(rec != null
        		   && model.isAllowSelectRectype(rec.getRecordType()));
        m_editor.setRecord(rec, /*ignoreFocus*/false, /*forceRecSet*/true); // First, try to set record
        m_editor.setToolbar();
        m_editor.startPanel();

        // The call still returns true here: for example, asking to edit an unlocked record beeps
        // and leaves the editor in view mode.
        if (editing && (rec == null || !rec.isLocked())) {

			// If no record to edit or record is not locked, fall back to view mode
            Toolkit.getDefaultToolkit().beep();
            m_editor.setMode(1);
        }

        return result;
    }

    public boolean stopEditing(boolean save)
    {
    	boolean result = true;

        ILSModel model = m_editor.getILSModel();
        ILSModel.ParentView view = model.getParentView();

        // In the summary view a cancel does nothing; only a save quits the editor.
        if (view == ILSModel.SUMMARY_VIEW)
        {
			if (save) {
			    // mode 3 = add
			    if (RecordUtils.isNewRecord(model.getParentRecord())) {
					// Add mode makes doQuit store a new record; afterwards the mode goes back to 2
					// so isEditing stays true.
					m_editor.setMode(3);
				}

				result = m_editor.doQuit() != -1;
				if (m_editor.getMode() == 3) {
					m_editor.setMode(2);
				}
			}
        }
        else if (view == ILSModel.EDIT_VIEW || view == ILSModel.VIEW_VIEW)
        {
            // A cancel on an existing record still quits; only a cancelled new record is verified
            // instead.
            if (save || !RecordUtils.isNewRecord(m_editor.getRecord())) {
			    if (save && RecordUtils.isNewRecord(model.getParentRecord())) {
					m_editor.setMode(3);
                }

				result = m_editor.doQuit() != -1;
            }
            else if (RecordUtils.isNewRecord(m_editor.getRecord())) {
                // verify the unsaved new record before discarding it
				result = RecordUtils.verifyRecord(
								m_editor.getRecord(),
								RecordUtils.getVerifyHandler(m_editor), true);
            }

            // The editor is cleared only when quitting or verifying succeeded, so a failure keeps
            // the record on screen.
            if (result) {
            	m_editor.setRecord((WorkRec)null);
            }
        }

        return result;
    }

    public boolean isEditing()
    {
        // Add mode (3) counts as neither editing nor viewing.
        return m_editor.getMode() == 2;
    }

    public boolean isViewing()
    {
        return m_editor.getMode() == 1;
    }

    public void addRecordListener(recordlistener rl) {
		m_editor.addRecordListener(rl);
	}

    public void removeRecordListener(recordlistener rl) {
		m_editor.removeRecordListener(rl);
	}


} // class DefaultILSParentEditor
