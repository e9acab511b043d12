/*
 * Swing panel for choosing which patron fields are displayed and in what order, by moving entries
 * between an alphabetically sorted "available" list and an ordered "displayed" list. A choice is
 * stored as an option key: comma-terminated tokens, each a type letter (F or V) followed by a
 * field code. setOptionKey rebuilds both lists from a key, and getOptionKey serializes the
 * displayed list back. Buttons and double-clicks route through the listener methods to shared move
 * helpers, and each move marks the data changed. pack must be called to build the layout, and it
 * builds it only once.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

class PatronDisplaySettingsPanel extends JPanel implements ActionListener, KeyListener,
		FocusListener, MouseListener {

	/**
	 * Supplies the translated border title used in pack.
	 */
	private static milstring m_String = milstring.getInstance();

	/**
	 * Type letters that prefix a field code in each option key token.
	 */
	public static final char FIX = 'F';
	public static final char VAR = 'V';

	private String m_sUserName;
	private boolean m_bShowPCODE4;
    /**
     * Set to true by every move helper and cleared only through setDataChanged.
     */
    private boolean hasDataChanged = false;
    private String m_patronImageTag;
    private String m_patronSignatureTag;
	/**
	 * Guards pack so components are added to the panel only once.
	 */
	private boolean m_bPacked;
	private JList m_CurrentList;
	private JList m_AvailableList;
	private JList m_SelectedList;
	private JButton m_AddBtn;
	private JButton m_RemoveBtn;
	private JButton m_UpBtn;
	private JButton m_DownBtn;

	public PatronDisplaySettingsPanel(String sUserName) {
		m_sUserName = sUserName;
		// The pcode4 field (fixed 126) is offered only when pcode4_max is positive and
		// fixflds.isDivisionSet reports true for that field's fixnum.
		m_bShowPCODE4 = EOFactory.getEOInt("pcode4_max", 0) > 0 && fixflds.isDivisionSet("" + FieldSpecFactory.getFix("126").getFixnum());
		// Variable fields with the image or signature tag are left out of the available list by
		// loadAvailableFields.
		m_patronImageTag = EOFactory.getEOString("milpix_tag", "y");
		m_patronSignatureTag = EOFactory.getEOString("has_signature", "");
		m_CurrentList = new JList(new FieldListModel());
		// Only the available list sorts; the displayed list keeps insertion order because that
		// order is the display order.
		m_AvailableList = new JList(new FieldListModel());
		((FieldListModel) m_AvailableList.getModel()).setEnableSort(true);

		m_CurrentList.addKeyListener(this);
		m_AvailableList.addKeyListener(this);
		m_CurrentList.addFocusListener(this);
		m_AvailableList.addFocusListener(this);
		m_CurrentList.addMouseListener(this);
		m_AvailableList.addMouseListener(this);
		// Must run after m_bShowPCODE4 and the two tags are set, since loadAvailableFields filters
		// on them.
		loadAvailableFields();
		SierraImage sierraImage = SierraImage.getInstance();
		m_AddBtn = new JButton(computil.getLeftArrow());
		m_RemoveBtn = new JButton(computil.getRightArrow());
		m_UpBtn = new JButton(new ImageIcon(sierraImage.getImage(0,
				"tbarrowup.png")));
		m_DownBtn = new JButton(new ImageIcon(sierraImage.getImage(0,
				"tbarrowdown.png")));
		m_AddBtn.addActionListener(this);
		m_RemoveBtn.addActionListener(this);
		m_UpBtn.addActionListener(this);
		m_DownBtn.addActionListener(this);
	}

	/**
	 * Parses an option key into field specs without touching any list; e.g. "F126,Vn," yields the
	 * fixed spec for "126" and then the variable spec for 'n'. Tokens of one character, or with an
	 * unknown type letter, are skipped, and a variable token uses only the first character of its
	 * code.
	 */
	public static List getPatronDisplaySpecs(String sOptionKey) {
		List specs = new Vector();
		iiitok tokenizer = new iiitok(sOptionKey, ",");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			String tag = "";
			if (token.length() > 1) {
				tag = token.substring(1);
				if (token.charAt(0) == PatronDisplaySettingsPanel.FIX) {
					specs.add(FieldSpecFactory.getFix(tag));
				} else if (token.charAt(0) == PatronDisplaySettingsPanel.VAR) {
					specs.add(getVarSpec(tag.charAt(0)));
				}
			}

		}
		return specs;
	}

	// return the custom setting value
	public String getOptionKey() {
		// Each entry adds its token and a comma, so the key ends in a comma and is empty when
		// nothing is displayed; e.g. entries F126 then Vn give "F126,Vn,".
		String sOptionKey = "";
		ListModel model = m_CurrentList.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			sOptionKey = sOptionKey + ((TypedEntry) model.getElementAt(i)).toOptionKey()
					+ ",";
		}
		return sOptionKey;
	}

	/**
	 * A null key leaves both lists untouched. Otherwise both lists are rebuilt, and each token's
	 * entry is taken out of the available list by removeElement, which matches on description, so
	 * a freshly built entry finds its counterpart.
	 */
	public void setOptionKey(String sOptionKey) {
		if (sOptionKey != null) {
			FieldListModel fieldListModel = (FieldListModel) m_CurrentList
					.getModel();
			fieldListModel.removeAllElements();
			loadAvailableFields();
			iiitok tokenizer = new iiitok(sOptionKey, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				String tag = "";
				if (token.length() > 1) {
					tag = token.substring(1);
					if (token.charAt(0) == PatronDisplaySettingsPanel.FIX) {
						// The description comes from fixflds.getName; it must equal the one
						// loadAvailableFields used, or the available copy is not removed.
						TypedEntry typedEntry = new TypedEntry(PatronDisplaySettingsPanel.FIX, tag,
								fixflds.getName(tag));
						fieldListModel.addElement(typedEntry);
						((FieldListModel) m_AvailableList.getModel())
								.removeElement(typedEntry);
					} else if (token.charAt(0) == PatronDisplaySettingsPanel.VAR) {
						TypedEntry typedEntry = new TypedEntry(PatronDisplaySettingsPanel.VAR, tag,
								varflds.getName(RecordType.PATRON, tag));
						fieldListModel.addElement(typedEntry);
						((FieldListModel) m_AvailableList.getModel())
								.removeElement(typedEntry);
					}
				}
			}

			// remove the pcode4 if it turned off
			if (!m_bShowPCODE4) {
				// The available list never held field 126 in this case, so only the displayed list
				// needs it dropped.
				TypedEntry typedEntry = new TypedEntry(PatronDisplaySettingsPanel.FIX, "126", fixflds
						.getName("126"));
				fieldListModel.removeElement(typedEntry);
			}
		}
	}

	/**
	 * Disables only the four buttons; the lists stay enabled, and mouseClicked checks m_AddBtn to
	 * block double-click moves.
	 */
	public void setEnabled(boolean bEnabled) {
		m_AddBtn.setEnabled(bEnabled);
		m_RemoveBtn.setEnabled(bEnabled);
		m_UpBtn.setEnabled(bEnabled);
		m_DownBtn.setEnabled(bEnabled);
	}

	public void pack() {
		// A second call returns at once, so nothing is added twice.
		if (m_bPacked)
			return;
		setLayout(new BorderLayout());

		JPanel SettingsPanel = new JPanel();
		SettingsPanel.setLayout(new BorderLayout());

		JPanel panel = new JPanel();
		JPanel subPanel = new JPanel(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(m_CurrentList);
		scrollPane.setPreferredSize(new Dimension(150, 200));
		subPanel.add(computil.getJLabelFor("&Displayed Fields", m_CurrentList),
				BorderLayout.NORTH);
		subPanel.add(scrollPane);
		panel.add(subPanel);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.add(m_AddBtn, new iiigbc(0, 0));
		buttonPanel.add(m_RemoveBtn, new iiigbc(0, 1));
		panel.add(buttonPanel);

		subPanel = new JPanel(new BorderLayout());
		scrollPane = new JScrollPane(m_AvailableList);
		scrollPane.setPreferredSize(new Dimension(150, 200));
		subPanel.add(computil
				.getJLabelFor("&Available Fields", m_AvailableList),
				BorderLayout.NORTH);
		subPanel.add(scrollPane);
		panel.add(subPanel);

		JPanel bottomPanel = new JPanel(new GridLayout());
		JPanel bottomLeftPanel = new JPanel(new FlowLayout());
		bottomLeftPanel.add(m_UpBtn);
		bottomLeftPanel.add(m_DownBtn);
		// GridLayout places children in the order they are added and takes no notice of the iiigbc
		// constraints.
		bottomPanel.add(bottomLeftPanel, new iiigbc(0, 0));
		bottomPanel.add(Box.createGlue(), new iiigbc(1, 0));

		SettingsPanel.add(panel, BorderLayout.CENTER);
		SettingsPanel.add(bottomPanel, BorderLayout.SOUTH);
		SettingsPanel.setBorder(BorderFactory.createTitledBorder(m_String
				.getString("Custom Display Settings")));

		add(SettingsPanel, BorderLayout.CENTER);
		m_bPacked = true;
	}

	public void setDataChanged(boolean b) {
		hasDataChanged = b;
	}

	public boolean isDataChanged() {
		return hasDataChanged;
	}

	/**
	 * A multi-line field gets a default value of lines-1 delimiter characters, so it splits into
	 * the default number of lines; e.g. 3 lines gives two delimiters. Other fields get the plain
	 * variable spec.
	 */
	private static FieldSpec.Var getVarSpec(char tag) {
		if (multilinefield.isMultiLineField(RecordType.PATRON, tag)) {
			int lines = multilinefield
					.getDefaultLines(RecordType.PATRON, tag);
			char delim = multilinefield.getDelimiter(RecordType.PATRON, tag);

			StringBuffer buf = new StringBuffer(lines); // The null fencepost
														// doesn't matter
			for (int i = 1; i < lines; i++) {
				buf.append(delim);
			}
			return FieldSpecFactory.getVar(tag, buf.toString());
		} else {
			return FieldSpecFactory.getVar(tag);
		}
	}

	/**
	 * Clears the available list and refills it with the patron display codes from the "milbool"
	 * edit options, fixed fields first and then variable fields. Sorted insertion in the model
	 * orders them by description.
	 */
	private void loadAvailableFields() {
		editoptions opts = editoptions.getOptions("milbool");
		List fixSpecs = opts.getDispCodeFix(RecordType.PATRON);

		((FieldListModel) m_AvailableList.getModel()).removeAllElements();
		FieldListModel fieldListModel = (FieldListModel) m_AvailableList
				.getModel();
		int cnt = fixSpecs.size();
		for (int i = 0; i < cnt; ++i) {
			FieldSpec.Fix spec = (FieldSpec.Fix) fixSpecs.get(i);
			// The formatted fixnum string is both the comparison value and the code stored in
			// option keys.
			String sFixnum = FieldUtils.getFixnumStr(spec.getFixnum());
			if (sFixnum.compareTo("126") != 0 || m_bShowPCODE4) {
				fieldListModel.addElement(new TypedEntry(FIX, sFixnum, fixflds
						.getName(sFixnum)));
			}
		}

		List varSpecs = opts.getDispCodeVar(RecordType.PATRON);
		int cnt1 = varSpecs.size();
		for (int i = 0; i < cnt1; ++i) {
			FieldSpec.Var spec = (FieldSpec.Var) varSpecs.get(i);
			String tag = String.valueOf(spec.getTag());
			// Skips variable tags that start with a digit, the "=" tag, and the image and
			// signature tags. Each test is exact string equality.
			if (!Character.isDigit(tag.charAt(0)) && tag.compareTo("=") != 0 && tag.compareTo(m_patronImageTag) != 0  && tag.compareTo(m_patronSignatureTag) != 0 ) {
				fieldListModel.addElement(new TypedEntry(VAR, tag, varflds.getName(RecordType.PATRON,
						tag)));
			}
		}
	}

	/**
	 * Moves every selected entry, in order, to the end of the target, or to its sorted place when
	 * the target is the available list. The source then selects the entry at the old first index.
	 */
	private void moveSelection(JList fromList, JList toList) {
		Object[] objs = fromList.getSelectedValues();
		if (objs.length > 0) {
			int nIndex = fromList.getSelectedIndices()[0];
			for (int i = 0; i < objs.length; i++) {
				((FieldListModel) toList.getModel()).addElement(objs[i]);
				((FieldListModel) fromList.getModel()).removeElement(objs[i]);
			}
			// Clamp example: with 5 entries and indices 3 and 4 selected, 3 entries remain, so the
			// index becomes 2.
			if (nIndex > fromList.getModel().getSize() - 1)
				nIndex = fromList.getModel().getSize() - 1;

			if (toList == m_CurrentList) {
				// Scrolls so the newly appended entries at the end are visible.
				toList.ensureIndexIsVisible(toList.getModel().getSize() - 1);
			}
			fromList.setSelectedIndex(nIndex);
			hasDataChanged = true;
		}
	}

	/**
	 * The insert point is one above the first selected entry (0 if it is already first); all
	 * selected entries are removed, then reinserted together there. E.g. [a,b,c,d,e] with c and e
	 * selected: insert at 1, after removal [a,b,d], result [a,c,e,b,d].
	 */
	private void moveSelectionUp(JList list) {
		Object[] objs = list.getSelectedValues();
		int nInsertIndex = 0;
		if (objs.length > 0) {
			nInsertIndex = ((FieldListModel) list.getModel()).indexOf(objs[0]);
			if (nInsertIndex > 0)
				nInsertIndex--;

			for (int i = 0; i < objs.length; i++)
				((FieldListModel) list.getModel()).removeElement(objs[i]);

			for (int i = 0; i < objs.length; i++) {
				((FieldListModel) list.getModel()).insertElementAt(objs[i],
						nInsertIndex + i);
			}
			// Only the first moved entry stays selected.
			list.setSelectedIndex(nInsertIndex);
			hasDataChanged = true;
		}
	}

	/**
	 * The insert point is one below the first selected entry, computed before removal and then
	 * clamped to the shrunken size. E.g. [a,b,c,d] with b selected gives [a,c,b,d]; with c and d
	 * selected, 3 clamps to 2 and the list is unchanged.
	 */
	private void moveSelectionDown(JList list) {
		Object[] objs = list.getSelectedValues();
		int nInsertIndex = 0;
		if (objs.length > 0) {
			nInsertIndex = ((FieldListModel) list.getModel()).indexOf(objs[0]);
			if (nInsertIndex < list.getModel().getSize() - 1)
				nInsertIndex++;

			for (int i = 0; i < objs.length; i++)
				((FieldListModel) list.getModel()).removeElement(objs[i]);
			if (nInsertIndex > list.getModel().getSize())
				nInsertIndex = list.getModel().getSize();
			for (int i = 0; i < objs.length; i++) {
				((FieldListModel) list.getModel()).insertElementAt(objs[i],
						nInsertIndex + i);
			}
			list.setSelectedIndex(nInsertIndex);
			hasDataChanged = true;
		}
	}

	/**
	 * Selects and scrolls to the first entry whose description starts with the typed character in
	 * either case; with no match the selection is left as it was.
	 */
	private void findFirstMatch(JList list, char cKey) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			TypedEntry entry = (TypedEntry) list.getModel().getElementAt(i);
			if (entry.toString().charAt(0) == Character.toLowerCase(cKey)
					|| entry.toString().charAt(0) == Character
							.toUpperCase(cKey)) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				return;
			}
		}
	}

	// this class stores field type and field data together
	public class TypedEntry implements Comparable {
		/**
		 * FIX or VAR; together with m_sCode it forms the option key token.
		 */
		private char m_type;
		private String m_sCode;
		private String m_sDescription;

		public TypedEntry(char type, String code, String desc) {
			m_sCode = code;
			m_sDescription = desc;
			m_type = type;
		}

		public String getCode() {
			return m_sCode;
		}

		public String toString() {
			return m_sDescription;
		}

		/**
		 * E.g. type F and code "126" give "F126".
		 */
		public String toOptionKey() {
			return "" + m_type + m_sCode;
		}

		/**
		 * Compares descriptions case-insensitively and ignores type and code, so FieldListModel
		 * treats entries with the same description as the same field.
		 */
		public int compareTo(Object obj) {
			TypedEntry typedEntry = (TypedEntry) obj;
			return m_sDescription.toLowerCase().compareTo(
					typedEntry.m_sDescription.toLowerCase());
		}
	}

	/**
	 * Up and down always act on the displayed list.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == m_AddBtn) {
			moveSelection(m_AvailableList, m_CurrentList);
		} else if (ae.getSource() == m_RemoveBtn) {
			moveSelection(m_CurrentList, m_AvailableList);
		} else if (ae.getSource() == m_UpBtn) {
			moveSelectionUp(m_CurrentList);
		} else if (ae.getSource() == m_DownBtn) {
			moveSelectionDown(m_CurrentList);
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Registered on both lists, so the source is whichever list has focus.
	 */
	public void keyTyped(KeyEvent e) {
		findFirstMatch((JList) e.getSource(), e.getKeyChar());
	}

	public void focusGained(FocusEvent e) {
		// Clearing the other list's selection keeps a selection in only one list at a time.
		if (e.getSource() == m_CurrentList) {
			if (!m_AvailableList.isSelectionEmpty()) {
				m_AvailableList.clearSelection();
			}
		}
		if (e.getSource() == m_AvailableList) {
			if (!m_CurrentList.isSelectionEmpty()) {
				m_CurrentList.clearSelection();
			}
		}
	}

	public void focusLost(FocusEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		// A left double-click moves the selection to the other list, and is ignored while the add
		// button is disabled.
		if (e.getClickCount() == 2 && m_AddBtn.isEnabled()) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (e.getSource() == m_AvailableList) {
					moveSelection(m_AvailableList, m_CurrentList);
				} else if (e.getSource() == m_CurrentList) {
					moveSelection(m_CurrentList, m_AvailableList);
				}
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * List model that can keep entries sorted by description and removes entries by description
	 * instead of by equals.
	 */
	public class FieldListModel extends DefaultListModel {
		private boolean bSort = false;

		public void setEnableSort(boolean bEnable) {
			bSort = bEnable;
		}

		public void addElement(Object obj) {
			// Inserts before the first entry that sorts after the new one; entries with equal
			// descriptions go after the existing ones. E.g. [Address, Name] plus "email" inserts
			// at 1, since only "name" sorts after "email".
			if (bSort) {
				TypedEntry newObj = (TypedEntry) obj;
				for (int i = 0; i < getSize(); i++) {
					TypedEntry listObj = (TypedEntry) getElementAt(i);
					if (listObj.compareTo(newObj) > 0) {
						add(i, newObj);
						return;
					}
				}
			}
			super.addElement(obj);
		}

		/**
		 * Removes only the first entry that compares equal, and returns false when none does.
		 */
		public boolean removeElement(Object obj) {
			TypedEntry newObj = (TypedEntry) obj;
			for (int i = 0; i < getSize(); i++) {
				TypedEntry listObj = (TypedEntry) getElementAt(i);
				if (listObj.compareTo(newObj) == 0) {
					remove(i);
					return true;
				}
			}
			return false;
		}
	}
}
