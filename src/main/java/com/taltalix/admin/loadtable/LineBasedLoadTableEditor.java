/*
 * Edits load-table text as a vertical stack of rows, one per line, each row holding a LineEditor
 * and a pair of add and delete buttons. setContent parses each line to pick the editor type and
 * builds the rows, and getContent joins the editors' text back together with newlines. Rows are
 * the panel's RowPanel children, and their order as children is the line order, which indexOf,
 * insertion and renumbering all rely on. In simpleOnly mode every line gets a plain editor, rows
 * show line numbers, and inserting a line needs no type dialog.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.SierraImage;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;

public class LineBasedLoadTableEditor extends JPanel
	implements LoadTableEditor {

	/**
	 * New rows copy this flag in addEditorAt, so rows added later match the current mode.
	 */
	private boolean editable = true;
	private final boolean simpleOnly;

	public LineBasedLoadTableEditor (boolean simpleOnly) {
		super (new VerticalLayout());
		this.simpleOnly = simpleOnly;
	}

	public Component getComponent() {
		return this;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable (boolean b) {
		editable = b;
		// Also hides or shows each row's add and delete buttons.
		rowPanels()
			.forEach(x -> x.setEditable(b));
	}

	public void stopEditing() {
		editors().forEach(x -> x.stopEditing());
	}

	/**
	 * Lines that setContent dropped (the delete and header instructions) are not part of the
	 * result.
	 */
	public String getContent() {
		return editors()
			.map(x -> x.getContent())
			.collect(Collectors.joining("\n"));
	}

	/**
	 * Matches a comment line: a "#" with an optional single space. Group 1 is the text after it,
	 * so "# note" gives "note".
	 */
	private static final Pattern COMMENT_PTN =
		Pattern.compile("^# ?(.*)");

	private static final Pattern INSTRUCTION_PTN =
		Pattern.compile("^@([a-z0-9_]+)=?(.*)");

	public void setContent (String s) {
		// Existing rows are removed from the highest index down, so each removal leaves the lower
		// indices unchanged.
		for (int i = getComponentCount() - 1; i >= 0; i--) {
			Component c = getComponent(i);
			if (c instanceof RowPanel) {
				removeRow((RowPanel)c);
			}
		}
		LineEditor editor = null;
		// String.split drops trailing empty lines, but an empty string still gives one empty line
		// and therefore one row.
		for (String line : s.split("\n")) {
			// Each line picks its own editor:
			//   comment?             comment editor (consecutive comments are merged)
			//   @delete / @header?   discarded
			//   @comline?            simple editor
			//   @<instr>?            global loading instruction editor
			//   command?             command editor
			//   else                 MARC load line editor

			LineEditor.Type editorType;
			if (simpleOnly) {
				editorType = LineEditor.Type.SIMPLE;
			}
			else {
				editorType = LineEditor.Type.MARC;
				Matcher m;
				if ((m = COMMENT_PTN.matcher(line)).matches()) {
					editorType = LineEditor.Type.COMMENT;
					line = m.group(1);
					// editor holds the editor made for the previous kept line, and dropped lines
					// do not reset it. Two comments with only a dropped line between them are
					// therefore merged into one comment editor.
					if (editor instanceof CommentEditor) {
						((CommentEditor)editor).appendLine(line);
						continue;
					}
				}
				else {
					// The instruction or command sits in the twelfth "|"-separated field. Lines
					// with fewer fields, which includes lines whose trailing empty fields split
					// drops, become MARC lines.
					String[] elems = line.split("\\|");
					if (elems.length > 11) {
						if ((m = INSTRUCTION_PTN.matcher(elems[11])).matches()) {
							String instructionCode = m.group(1);
							String instructionValue = m.group(2);
							if (instructionCode.equals("delete") ||
								instructionCode.equals("header")) {
								continue;
							}
							else if (instructionCode.equals("comline")) {
								SimpleLineEditor simpleEditor = new SimpleLineEditor();
								simpleEditor.setContent(line);
								addEditorAt(Optional.empty(), simpleEditor);
								editor = simpleEditor;
								continue;
							}
							// An unknown instruction code falls through to the command check and
							// then to the MARC editor.
							Optional<Instruction> instruction =
								Instruction.named(instructionCode);
							if (instruction.isPresent()) {
								GlobalLoadingInstructionEditor gliEditor =
									new GlobalLoadingInstructionEditor();
								gliEditor.setInstruction(instruction.get(), instructionValue);
								gliEditor.setOriginalContent(line);
								addEditorAt(Optional.empty(), gliEditor);
								editor = gliEditor;
								continue;
							}
						}
						if (CommandForm.isCommand(elems[11])) {
							CommandLineEditor commandEditor = new CommandLineEditor();
							commandEditor.setContent(line);
							addEditorAt(Optional.empty(), commandEditor);
							editor = commandEditor;
							continue;
						}
					}
				}
			}
			// For comment lines this gets the text with the "#" marker already removed.
			editor = addEditorAt(Optional.empty(), editorType);
			editor.setContent(line);
		}
		// Numbers are set once, after all rows exist, so they match the final child order.
		renumberRows();
	}

	protected Stream<RowPanel> rowPanels()
	{
		return IntStream.range(0, getComponentCount())
			.mapToObj(x -> getComponent(x))
			.filter(x -> x instanceof RowPanel)
			.map(x -> (RowPanel)x);
	}

	protected Stream<LineEditor> editors()
	{
		return rowPanels()
			.map(x -> x.editor());
	}

	/**
	 * Walks up from an event source, such as a row's button, to the RowPanel that contains it. The
	 * result is empty if the source is not a Component or has no such ancestor.
	 */
	private Optional<RowPanel> rowFor (Object o)
	{
		RowPanel row = null;
		if (o instanceof Component) {
			row = (RowPanel)SwingUtilities.getAncestorOfClass
				(RowPanel.class, (Component)o);
		}
		return Optional.ofNullable(row);
	}

	/**
	 * Returns the row's position among all children, which is also the index passed to add when
	 * inserting next to it.
	 */
	private Optional<Integer> indexOf (RowPanel row)
	{
		Integer index = null;
		for (int i = getComponentCount() - 1; i >= 0; i--) {
			if (getComponent(i) == row) {
				index = i;
				break;
			}
		}
		return Optional.ofNullable(index);
	}

	private LineEditor lineEditorFor (LineEditor.Type type)
	{
		switch (type) {
		case COMMENT:
			return new CommentEditor();
		case GLOBAL:
			return new GlobalLoadingInstructionEditor();
		case MARC:
			return new MarcLoadLineEditor();
		case COMMAND:
			return new CommandLineEditor();
		default:
			return new SimpleLineEditor();
		}
	}

	/**
	 * The number shown is the child index plus one, and only rows that have a number label, as in
	 * simpleOnly mode, show it.
	 */
	private void renumberRows()
	{
		int cnt = getComponentCount();
		for (int i = 0; i < cnt; i++) {
			Component c = getComponent(i);
			if (c instanceof RowPanel) {
				((RowPanel)c).setRowNumber(i + 1);
			}
		}
		revalidate();
	}

	private LineEditor addEditorAt
		(Optional<Integer> index, LineEditor.Type editorType)
	{
		return addEditorAt(index, lineEditorFor(editorType));
	}

	/**
	 * An empty index appends the row at the end.
	 */
	private LineEditor addEditorAt
		(Optional<Integer> index, LineEditor editor)
	{
		editor.setEditable(editable);
		RowPanel row = new RowPanel(editor);
		if (index.isPresent()) {
			add(row, index.get().intValue());
		}
		else {
			add(row);
		}
		return editor;
	}

	/**
	 * In simpleOnly mode a plain line goes straight in after the row. Otherwise a dialog asks for
	 * the line type and position. Position 0 inserts at the row's own index, so before it, and 1
	 * inserts one past it: for a row at index 3, "after" adds at 4. If the row is not found, the
	 * new line is appended.
	 */
	private void insertRowAfter (RowPanel row)
	{
		if (simpleOnly) {
			LineEditor editor = addEditorAt
				(indexOf(row).map(x -> x + 1), LineEditor.Type.SIMPLE);
			revalidate();
			renumberRows();
			editor.getComponent().requestFocus();
			return;
		}
		milmsgbox dlg = new milmsgbox(new MessageKey("Insert line"), 9);
		dlg.addMessage(new MessageKey("Choose type of line to insert:"));
		milstring ms = milstring.getInstance();
		JComboBox<TypeItem> typeSelector = new JComboBox<>(new TypeItem[] {
			new TypeItem(LineEditor.Type.COMMAND, ms.getString("Command line")),
			new TypeItem(LineEditor.Type.COMMENT, ms.getString("Comment")),
			new TypeItem(LineEditor.Type.GLOBAL, ms.getString("Global loading instruction")),
			new TypeItem(LineEditor.Type.MARC, ms.getString("MARC load line"))
		});
		dlg.addObjElement(typeSelector);
		JComboBox<String> positionSelector = new JComboBox<>(new String[] {
			ms.getString("Insert before current line"),
			ms.getString("Insert after current line")
		});
		dlg.addObjElement(positionSelector);
		// Only a dialog result of 0 inserts a line. Any other result does nothing.
		if ((Integer)dlg.showDialog(row) == 0) {
			int position = (positionSelector.getSelectedIndex() == 1)? 1: 0;
			Optional
				.ofNullable((TypeItem)typeSelector.getSelectedItem())
				.map(item -> item.type())
				.ifPresent(type -> {
					LineEditor editor = addEditorAt
						(indexOf(row).map(x -> x + position), type);
					revalidate();
					renumberRows();
					editor.getComponent().requestFocus();
				});
		}
	}

	/**
	 * Pairs an editor type with its translated label. The combo box shows the label through
	 * toString.
	 */
	private static class TypeItem {
		private final LineEditor.Type type;
		private final String label;

		private TypeItem (LineEditor.Type type, String label) {
			this.type = type;
			this.label = label;
		}

		private LineEditor.Type type() {
			return type;
		}

		public String toString() {
			return label;
		}
	}

	private void deleteRow (RowPanel row)
	{
		milmsgbox dlg = new milmsgbox(new MessageKey("Delete line"), 1);
		dlg.addMessage(new MessageKey("Delete line?"));
		// The row is removed only when the dialog returns 0.
		if ((Integer)dlg.showDialog(row) == 0) {
			removeRow(row);
			renumberRows();
		}
	}

	/**
	 * Does not renumber, so callers that keep the panel on screen call renumberRows after it.
	 */
	private void removeRow (RowPanel row)
	{
		remove(row);
		revalidate();
	}

	private class RowPanel extends JPanel {

		private final JLabel rowLabel;
		private final LineEditor editor;
		private final Component controlPanel;

		private RowPanel (LineEditor editor)
		{
			super (new BorderLayout());
			this.editor = editor;
			if (simpleOnly) {
				// Sized with "9999" and then cleared, so the number column keeps a fixed width for
				// up to four digits whatever number it later shows.
				rowLabel = new JLabel("9999", SwingConstants.TRAILING);
				rowLabel.setFont(LineEditor.FONT);
				rowLabel.setPreferredSize(rowLabel.getPreferredSize());
				rowLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
				rowLabel.setText("");
				add(rowLabel, BorderLayout.BEFORE_LINE_BEGINS);
			}
			else {
				rowLabel = null;
			}
			add(editor.getComponent(), BorderLayout.CENTER);
			controlPanel = controlPanel();
			// The buttons are shown only while the editor is editable, and RowPanel.setEditable
			// keeps them in step later.
			controlPanel.setVisible(editable);
			add(controlPanel, BorderLayout.AFTER_LINE_ENDS);
		}

		private void setRowNumber (int n)
		{
			if (rowLabel != null) {
				rowLabel.setText(String.valueOf(n));
				revalidate();
			}
		}

		private JPanel controlPanel()
		{
			JPanel p = new JPanel(new BorderLayout());
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
			// The buttons find their row at click time through rowFor and the event source.
			p2.add(buttonFor(actionFor("add.png", new MessageKey("Add line"),
				e -> rowFor(e.getSource())
					.ifPresent(row -> insertRowAfter(row)))));
			p2.add(buttonFor(actionFor("delete.png", new MessageKey("Delete line"),
				e -> rowFor(e.getSource())
					.ifPresent(row -> deleteRow(row)))));
			p.add(p2, BorderLayout.PAGE_START);
			return p;
		}

		private LineEditor editor()
		{
			return editor;
		}

		private void setEditable (boolean b)
		{
			editor.setEditable(b);
			controlPanel.setVisible(b);
		}
	}

	public static JButton buttonFor (Action action)
	{
		JButton button = new JButton(action);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setContentAreaFilled(false);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return button;
	}

	public static Action actionFor
		(String iconName, MessageKey tooltip, ActionListener listener)
	{
		Icon icon = null;
		try {
			// Any failure while loading the icon is ignored and leaves the icon null. The button
			// then has no icon and no text, but it still has its tooltip.
			icon = new ImageIcon(SierraImage.getInstance().getImage(0, iconName));
		}
		catch (Throwable t) {
		}
		AbstractAction action = new AbstractAction("", icon) {
			public void actionPerformed (ActionEvent e)
			{
				listener.actionPerformed(e);
			}
		};
		action.putValue(AbstractAction.SHORT_DESCRIPTION,
			milstring.getInstance().getMessage(tooltip).value());
		return action;
	}
}
