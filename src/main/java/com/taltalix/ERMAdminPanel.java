/*
 * Administration tab for an ERM record that shows an editor for each of five fields, two
 * fixed-length and three variable, plus an Update button that writes the editors back. enter()
 * fetches the parent record for writing when the parent is an ERMRecord, and creates the inner
 * panel on the first entry only; exit() closes the record and forgets it. The inner panel fills
 * each editor from m_record, or disables every editor and the button when there is no record. Each
 * AdminField pairs a field spec with one editor that is created lazily and reused.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ERMAdminPanel extends RecordTabPanel {

	private Panel m_panel;
	private ERMRecord m_record;

	/**
	 * Display order of the fields; each spec gets its own grid row with a label and an editor.
	 */
	private AdminField[] m_adminFields = {
		new AdminField(FieldSpecFactory.getFix("172")),
		new AdminField(FieldSpecFactory.getFix("173")),
		new AdminField(FieldSpecFactory.getVar("g")),
		new AdminField(FieldSpecFactory.getVar("q")),
		new AdminField(FieldSpecFactory.getVar("f"))
	};

	public ERMAdminPanel(ILSModel model) {
		setLayout(new BorderLayout());
		setSierraTabTitle(milstring.getInstance().getString("Administration"));
		setModel(model);
	}

	public tabpanel.Name getTabName() {
		return tabpanel.ERM_ADMIN;
	}


	public boolean enter() {

		WorkRec.Parent parent = getParentRecord();
		if (parent instanceof ERMRecord) {
			// Opened in write mode and closed in exit(); when the parent is not an ERMRecord,
			// m_record keeps its previous value, which is null after an exit.
			m_record = (ERMRecord) WorkRec.getRecord(this,parent.getRecordID(),WorkRec.Op.WRITE);
		}

		// Built only on the first entry, and its constructor fills the editors from the record
		// fetched just above.
		if (m_panel == null) {
			m_panel = new Panel();
			add(m_panel, BorderLayout.CENTER );
		}

        return true;
    }


	public boolean exit() {
		if (m_record != null) {
			// Closing before clearing the reference releases the record opened for writing in
			// enter().
			m_record.close();
			m_record = null;
		}
        return true;
    }


	public void updateTitle(Object obj) {
	}


	public void updateView() {
		// Does nothing before the first enter(), when the panel does not exist yet.
		if (m_panel != null) m_panel.updateView();
	}


	private static class AdminField {

		private FieldSpec im_fldSpec;
		private FieldEditorPane im_fldEditor;

		private AdminField(FieldSpec fldSpec) {
			im_fldSpec = fldSpec;
		}

		private Component createLabel() {
			String s;
			// Fixed fields are named from fixflds by number, and variable fields from varflds by
			// ERM tag.
			if (im_fldSpec instanceof FieldSpec.Fix)
				s = fixflds.getName(String.valueOf(((FieldSpec.Fix) im_fldSpec).getFixnum()));
			else
				s = varflds.getName(RecordType.ERM,((FieldSpec.Var) im_fldSpec).getTag());
			return new JLabel(s);
		}

		private FieldEditorPane getEditor() {
			if (im_fldEditor == null) {
				im_fldEditor = new FieldEditorPane();
			}
			// Re-enabled on every call, so callers wanting a disabled editor must call
			// setEnabled(false) afterwards, as updateView does.
			im_fldEditor.setEnabled(true);
			return im_fldEditor;
		}
	}


	private class Panel extends iiipanel implements ActionListener {

		private JButton im_updateBtn;

		private Panel() {
			super(new BorderLayout());

			JPanel p = new JPanel(new GridBagLayout());
			// gridx relative, anchored west; editors fill both ways
			iiigbc gbc1 = new iiigbc(GridBagConstraints.RELATIVE,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE);
			// Same row placement as gbc1, but weights of 1.0 give the editors all spare space.
			iiigbc gbc2 = new iiigbc(GridBagConstraints.RELATIVE,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH);
			for (int i=0; i<m_adminFields.length; ++i) {
				AdminField adminFld = m_adminFields[i];
				p.add(adminFld.createLabel(), gbc1);
				p.add(new JScrollPane(adminFld.getEditor()), gbc2);
				// Advancing gridy puts field i on row i, with RELATIVE placing the editor just
				// right of its label.
				++gbc1.gridy;
				++gbc2.gridy;
			}
			add(p, BorderLayout.CENTER);

			im_updateBtn = computil.getJButton("&Update");
			im_updateBtn.addActionListener(this);
			add(im_updateBtn, BorderLayout.SOUTH);

			// Disables everything right away if no record was fetched.
			updateView();
		}

		private void updateView() {
			if (m_record != null) {
				for (int i=0; i<m_adminFields.length; ++i) {
					FieldSpec fldSpec = m_adminFields[i].im_fldSpec; 
					FieldEditorPane editor = m_adminFields[i].getEditor();
					if (fldSpec instanceof FieldSpec.Fix) {
						FixField ffld = FieldUtils.getFixField(m_record,(FieldSpec.Fix) fldSpec);
						editor.setField(ffld);
					} else {
						VarField vfld = FieldUtils.getVarField(m_record,(FieldSpec.Var) fldSpec);
						// An existing variable field is edited directly; when it is missing, the
						// editor gets the spec and the record's document instead.
						if (vfld != null) {
							editor.setField(vfld);
						} else {
							editor.setField((FieldSpec.Var) fldSpec, m_record.getDocument());
						}
					}
					editor.setEnabled(true);
				}
				im_updateBtn.setEnabled(true);
			} else {
				// getEditor enables each editor, and the setEnabled(false) in the same statement
				// disables it again.
				for (int i=0; i<m_adminFields.length; ++i) {
					m_adminFields[i].getEditor().setEnabled(false);
				}
				im_updateBtn.setEnabled(false);
			}
		}

		public void actionPerformed(ActionEvent e) {
			// Every editor's update runs in display order; the button is disabled whenever there
			// is no record.
			for (int i=0; i<m_adminFields.length; ++i) {
				m_adminFields[i].getEditor().update();
			}
		}
	}
}
