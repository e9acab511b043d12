/*
 * Shows a patron record's notes as a scrollable, read-only list under a heading that names the
 * patron, with a Close button below. The constructor only stores the record and wires the button.
 * The record is read when pack() builds the notes and button sub-panels, so pack() must run before
 * the panel is shown. Pressing Close hides and disposes the nearest enclosing iiidialog.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel showing the notes of a patron record
 */
class milpaidnotespanel extends iiipanel
			implements ActionListener  {

	public static milstring m_String = milstring.getInstance();

	private JButton m_btQuit;
	/**
	 * Read only when createNotesPanel runs, so later changes to the record show up only if the
	 * panel is built again.
	 */
	private PatronRecord m_PatronRec;


	milpaidnotespanel(PatronRecord patronRec)
	{
		super();
		m_PatronRec = patronRec;
		// Created in the constructor rather than in pack(), so requestFocus and the listener work
		// on the same button that pack() later places.
		m_btQuit = computil.getJButton("&Close");
		m_btQuit.addActionListener(this);
	}



	public void actionPerformed(ActionEvent e)
	{
		/* close dialog on quit button */
		if (e.getSource() == m_btQuit) {
			// Climbs the parent chain from the button until it finds an iiidialog. If the panel is
			// not inside one, c ends as null and nothing is closed.
			Component c = ((JButton)(e.getSource())).getParent();
			while (c != null && (!(c instanceof iiidialog))) {
				c = c.getParent();
			}
			if (c != null) {
				((iiidialog)c).setVisible(false);
				((iiidialog)c).dispose();
			}
		}
	}



	/* creates the lower panel holding the close button */
	private JPanel createButtonPanel() {
		JPanel p = new JPanel();
		p.setOpaque(true);
		p.add(m_btQuit);
		return p;
	}




	private JPanel createNotesPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setOpaque(true);
		// This generic label is used when the record has no name field. Otherwise it is replaced
		// by the name field's subfield text.
		String name = m_String.getString("patron");
		VarField nameFld = m_PatronRec.getNameField();
		if (nameFld != null) {
			name = nameFld.getSubfields().getText();
		}
		p.add(new JLabel(m_String.format("Notes for %0", name)),
					BorderLayout.NORTH);

		// read-only text area: selection replacement is ignored
		JTextArea notes = new JTextArea(20,35) {
					public void replaceSelection(String content) { }
		};
		notes.setLineWrap(true);
		notes.setEditable(false);
		notes.setWrapStyleWord(true);
		FieldSelector noteSel = PatronRecord.getNoteFieldSelector();
		// The selector has to be bound to this record before hasNext/next, which walk its note
		// fields in order.
		noteSel.setRecord(m_PatronRec);
		while (noteSel.hasNext()) {
			VarField noteFld = (VarField)noteSel.next();
			// Each note becomes one bulleted line, so two notes give "* first\n* second\n". A
			// record with no notes leaves the area empty.
			notes.append("* " + noteFld.getSubfields().getText() + "\n");
		}

		JScrollPane scrollPane = new JScrollPane(notes,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setOpaque(true);
		p.add(scrollPane, BorderLayout.CENTER);
		return p;
	}




	/* adds the following 2 panels:
		(1) notes panel
		(2) button panel */
	public void pack() {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
		// Weights of 1.0 and fill BOTH give all spare space to the notes panel. The bottom inset
		// of 10 separates it from the button row.
		add(createNotesPanel(), new iiigbc(0,0,1,1,1.0,1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0,0,10,0),0,0));
		// The button row sits in the next grid row, anchored right and not stretched.
		add(createButtonPanel(), new iiigbc(0,1,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE));
	}



	/* places the focus on the close button */
	public void requestFocus() {
		m_btQuit.requestFocus();
	}

}
