/*
 * Records an estimated-price change together with the variable field tagged 'x' that goes with it,
 * so that Swing undo support can switch the record between its old and new state. The constructor
 * takes the old and new price text and the old 'x' content. It reads the new 'x' content from the
 * live field. undo and redo first write a price into the fixed field. They then bring the 'x'
 * field into line by removing it, inserting it, or removing and re-inserting it.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.VarField;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class forcurundoableedit extends AbstractUndoableEdit
{
	private FixField		m_EpriceModel;
	private VarField			m_ForcurModel;
	private String				m_sNewForcur;
	private String				m_sNewEprice;
	private String				m_sOrigForcur;
	private String				m_sOrigEprice;
	private	milstring			m_String = milstring.getInstance();

	public forcurundoableedit( FixField epriceModel, 
	                           String sNewEprice, 
	                           VarField forcurModel,
	                           String sOrigEprice,
	                           String sOrigForcur)
	{
		m_EpriceModel = epriceModel;
		m_ForcurModel = forcurModel;
		m_sOrigEprice = sOrigEprice;
		m_sOrigForcur = sOrigForcur;
		m_sNewEprice = sNewEprice;
		// The new 'x' content is read from the field now, so the edit must be built after that
		// field already holds its new text. A null model records that the new state has no 'x'
		// field.
		if (forcurModel != null)
			m_sNewForcur = forcurModel.getContent();
		else
			m_sNewForcur = null;
	}

	public void undo() throws CannotUndoException
	{
		FieldUtils.setContent(m_EpriceModel, m_sOrigEprice);
		// The document is reached through the price field, so m_EpriceModel must not be null.
		RecordDocument doc = m_EpriceModel.getRecordDocument();
		// A null original means the record had no 'x' field before the edit, so any current one is
		// removed. Clearing m_ForcurModel makes a later redo take the insert-only path.
		if (m_sOrigForcur==null)
		{
			VarField xfld;
			xfld = FieldUtils.getVarField(doc, FieldSpecFactory.getVar('x'));
			if (xfld != null)
				FieldUtils.removeField(xfld);
			m_ForcurModel = null;
		}
		else
		{
			// The 'x' content is replaced by removing the existing field and inserting a new one
			// with the old text, not by editing it in place.
			if (m_ForcurModel == null)
				FieldUtils.insertField(doc, FieldSpecFactory.getVar('x', m_sOrigForcur));			
			else
			{
				VarField xfld;
				xfld = FieldUtils.getVarField(doc, FieldSpecFactory.getVar('x'));
				if (xfld != null)
					FieldUtils.removeField(xfld);
				FieldUtils.insertField(doc, FieldSpecFactory.getVar('x', m_sOrigForcur));
			}
		}
	}

	public void redo() throws CannotRedoException
	{
		FieldUtils.setContent(m_EpriceModel,  m_sNewEprice);
		RecordDocument doc = m_EpriceModel.getRecordDocument();
		// Same steps as undo, but using the values captured for the new state.
		if (m_sNewForcur==null)
		{
			VarField xfld;
			xfld = FieldUtils.getVarField(doc, FieldSpecFactory.getVar('x'));
			if (xfld != null)
				FieldUtils.removeField(xfld);
			m_ForcurModel = null;
		}
		else
		{
			if (m_ForcurModel == null)
				FieldUtils.insertField( doc, FieldSpecFactory.getVar('x', m_sNewForcur));			
			else 
			{
				VarField xfld;
				xfld = FieldUtils.getVarField(doc, FieldSpecFactory.getVar('x'));
				if (xfld != null)
					FieldUtils.removeField(xfld);
				FieldUtils.insertField(doc, FieldSpecFactory.getVar('x', m_sNewForcur));
			}
		}
	}

	/**
	 * Neither undo nor redo calls the superclass, so the inherited done state is never updated.
	 * These return true so either operation can run at any time.
	 */
	public boolean canUndo()
	{
		return true;
	}

	public boolean canRedo()
	{
		return true;
	}

	public String getPresentationName()
	{
		return m_String.getString("Estimated Price Edit");
	}
}
