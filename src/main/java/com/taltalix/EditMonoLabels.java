/*
 * Shows a modal dialog with a table of monographic labels. Each label text is edited in a
 * monospaced area, and its document limits line width and line count using the spine, gap and
 * label columns and the line counts in LabelParams. Both constructors build the table model and
 * then call createTable. Typing in the editor sets a changed flag and printing sets a printed
 * flag. Closing asks for confirmation only when the text changed and nothing has been printed
 * since. The dialog is kept and reused while its owner window stays the same.
 */
package com.taltalix;

import com.taltalix.record.BibRecord;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class EditMonoLabels extends iiipanel
	implements DocumentListener
{
	private iiidialog m_Dialog;
	private WindowListener m_WindowListener;
	private BasicTable m_Table;
	private EditMonoLabelsTableModel m_TableModel;
	private iiiaction m_CloseActn;
	private JButton m_PrintButton;
	private JButton m_TestPrintButton;
	private JButton m_AlignPaperButton;
	private boolean m_bPrinted;
	private boolean m_bDocumentChanged;

	/**
	 * Monospaced, so one space's width sets the pixel width of every label column.
	 */
	private static Font m_Font = new Font("Monospaced", Font.PLAIN, 12);

	EditMonoLabels(BibRecord bRec, Vector vIRecords, LabelParams labelParams)
	{
		super(new BorderLayout());

		m_TableModel = new EditMonoLabelsTableModel(bRec, vIRecords, labelParams);
		m_bPrinted = false;
		m_bDocumentChanged = false;

		createTable(labelParams);
	}

	EditMonoLabels(Vector vIRecIDs, LabelParams labelParams)
	{
		super(new BorderLayout());

		m_TableModel = new EditMonoLabelsTableModel(vIRecIDs, labelParams);
		m_bPrinted = false;
		m_bDocumentChanged = false;

		createTable(labelParams);
	}

	private void createTable(LabelParams labelParams)
	{
		// Window closing goes through quit, so the title-bar close button also gets the
		// unsaved-changes check.
		m_WindowListener = new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					quit();
				}
			};

		LabelRenderer labelRenderer = new LabelRenderer(labelParams); 

		m_Table = new BasicTable(m_TableModel);
		m_Table.getTableHeader().setReorderingAllowed(false);
		m_Table.setDefaultRenderer(Number.class, new NumberRenderer());
		m_Table.setDefaultRenderer(WorkRec.class, new RecordRenderer());
		m_Table.setDefaultRenderer(String.class, labelRenderer);
		// The renderer's preferred size covers maxLines + nullLines rows, so each table row can
		// show a whole label.
		m_Table.setRowHeight((int)labelRenderer.getPreferredSize().getHeight());
		m_Table.setRowHeightResizable(false);
		iiifldTextArea textArea = new iiifldTextArea(labelParams);
		// One text area edits every label cell, so any insert or removal in it marks the labels as
		// changed.
		textArea.getDocument().addDocumentListener(this);
		iiifldcelleditor dataEditor = new iiifldcelleditor(textArea);
		dataEditor.setClickCountToStart(1);
		m_Table.setDefaultEditor(String.class, dataEditor);
			
		m_PrintButton = computil.getJButton("&Print");
		m_PrintButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					doPrint();
				}
			});

		m_TestPrintButton = computil.getJButton("&Test Print");
		m_TestPrintButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					(new monolabel()).testPrint(EditMonoLabels.this, m_TableModel.getLabelFormat());
				}
			});

		m_AlignPaperButton =  computil.getJButton("&Align Paper");
		m_AlignPaperButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					(new monolabel()).alignPrint();
				}
			});

		JPanel p = new JPanel();
		p.add(m_PrintButton);
		p.add(m_TestPrintButton);
		// The Align Paper button appears only for the "cont" label format.
		if (m_TableModel.getLabelFormat().equals("cont"))
			p.add(m_AlignPaperButton);

		add(p, BorderLayout.SOUTH);

		add(new JScrollPane(m_Table), BorderLayout.CENTER);
	}

	/**
	 * Builds a new dialog only when the owner window changes. The old dialog's listener is removed
	 * and the dialog disposed. The owner is the parent's window, or the shared root frame if there
	 * is none. If that window is neither a Frame nor a JDialog, nothing is shown.
	 */
	public void showDialog(Component parent)
	{
		Window lastWindow = (m_Dialog != null) ? m_Dialog.getOwner() : null;
		Window w = SwingUtilities.getWindowAncestor(parent);
		if (w == null)
			w = JOptionPane.getRootFrame();

		if (w != lastWindow)
		{
			if (m_Dialog != null)
			{
				m_Dialog.removeWindowListener(m_WindowListener);
				m_Dialog.dispose();
			}

			String sTitle = milstring.getInstance().getString("Modify Monographic Labels");
			if (w instanceof java.awt.Frame)
			{
				m_Dialog = new iiidialog((java.awt.Frame)w, sTitle, true);
			}
			else if (w instanceof JDialog)
			{
				m_Dialog = new iiidialog(sTitle, (JDialog)w, true);
			}
			else
				return;

			m_Dialog.addWindowListener(m_WindowListener);
			// Closing does nothing by itself; windowClosing calls quit, which may keep the dialog
			// open.
			m_Dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			m_Dialog.setIiipanel(this);
			m_Dialog.setLocationRelativeTo(w);
		}

		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		setupActions(actionMgr);

		m_Dialog.pack();
		m_Dialog.show();
	}

	private JTextComponent getEditor()
	{
		int row = m_Table.getSelectedRow();
		if (row < 0)
			row = 0;
		return getEditor(row);
	}

	/**
	 * Selects the row, scrolls its column-2 cell into view and starts editing that cell. Returns
	 * the table's cell editor as a text component, or null if editing cannot start. getEditor()
	 * with no argument uses row 0 when no row is selected.
	 */
	private JTextComponent getEditor(int row)
	{
		int col = 2;

		m_Table.setRowSelectionInterval(row, row);

		m_Table.scrollRectToVisible(m_Table.getCellRect(row, col, true));

		if (!m_Table.editCellAt(row, col))
			return null;

		CellEditor editor = m_Table.getCellEditor();
		return (JTextComponent)editor;
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add(iiiactionmanager.FILE_MENU, getCloseAction(), true);
		MilActions.getInstance().createCommonActions(this);
	}

	private void doPrint()
	{
		// Ending an active edit first commits the typed text to the model, so the printout
		// includes it.
		CellEditor editor = m_Table.getCellEditor();
		if (editor != null)
			editor.stopCellEditing();

		m_TableModel.print(this);
		m_bPrinted = true;
	}

	/**
	 * Created once and re-enabled on each call; Alt+Q triggers it.
	 */
	private iiiaction getCloseAction()
	{
		if (m_CloseActn == null)
		{
			m_CloseActn = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png")
			{
				public void actionPerformed(ActionEvent e)
				{
					quit();
				}
			};

			m_CloseActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
		}

		m_CloseActn.setEnabled(true);

		return m_CloseActn;
	}

	/**
	 * Asks only when the text changed and nothing has been printed since. If the box returns -1,
	 * the dialog stays open; any other answer hides it.
	 */
	public void quit()
	{
		if (!m_bPrinted && m_bDocumentChanged)
		{
			switch (confirmQuit())
			{
				case -1:
					return;
			}
		}
		m_Dialog.setVisible(false);
	}

	private int confirmQuit()
	{
		milmsgbox dlg = new milmsgbox("", milmsgbox.YESORNO_DIALOG);
		milstring m = milstring.getInstance();

		dlg.addMessage(m.getString("Are you sure you want to quit?"));
		dlg.setInitFocusButton(0);
		Integer result = (Integer)dlg.showDialog(this);
		return result.intValue();
	}

	/**
	 * Attribute changes are not counted; only inserts and removals set the changed flag.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}

	public void insertUpdate(DocumentEvent e)
	{
		m_bDocumentChanged = true;
	}

	public void removeUpdate(DocumentEvent e)
	{
		m_bDocumentChanged = true;
	}

	// Private Subclasses


	private static class LabelRenderer extends SierraJTextArea
		implements TableCellRenderer
	{
		protected static Border nofocusBorder = new EmptyBorder(1, 1, 1, 1);
		protected static Color noneditableColor = Color.red;
		/**
		 * Static, so every renderer sees the parameters from the last one constructed.
		 */
		protected static LabelParams m_LabelParams = null;		
		protected Rectangle m_spineRect;
		protected Rectangle m_labelRect;

		private LabelRenderer()
		{
			super();
		}

		/**
		 * Sized at maxLines + nullLines rows and spine + gap + label columns. The spine and label
		 * rectangles are maxLines lines high. For example, with a 7-pixel space and 8, 2 and 30
		 * columns, the spine is 56 pixels wide at the left inset and the label starts 70 pixels
		 * in, 210 pixels wide.
		 */
		private LabelRenderer(LabelParams labelParams)
		{
			super(labelParams.getMaxLines() + labelParams.getNullLines(),
						labelParams.getSpineCols() + labelParams.getGapCols() + labelParams.getLabelCols());
			m_LabelParams = labelParams;
			// Not opaque, so the text UI does not paint a background over the rectangles filled in
			// paintComponent.
			setOpaque(false);
			setBorder(nofocusBorder);
			setLineWrap(true);
			setWrapStyleWord(false);
			Toolkit kit = this.getToolkit();
			FontMetrics fontMetrics = kit.getFontMetrics(m_Font);
			int nCharWidth = fontMetrics.charWidth(' ');
			int nHeight = (fontMetrics.getHeight() * labelParams.getMaxLines());
			Insets insets = getInsets();
			m_spineRect =
				new Rectangle(insets.left, insets.top,
							  nCharWidth * labelParams.getSpineCols(), nHeight);
			m_labelRect =
				new Rectangle(nCharWidth * (labelParams.getSpineCols() +
											labelParams.getGapCols()) + insets.left,
							  insets.top, nCharWidth * labelParams.getLabelCols(),
							  nHeight);
		}

		/**
		 * Fills the spine area yellow and the label area a darker yellow, restores the color, then
		 * draws the text on top.
		 */
		public void paintComponent(Graphics g)
		{
			Color color = g.getColor();
			g.setColor(Color.yellow);
			g.fillRect(m_spineRect.x, m_spineRect.y, m_spineRect.width, m_spineRect.height);
			g.setColor(Color.yellow.darker());
			g.fillRect(m_labelRect.x, m_labelRect.y, m_labelRect.width, m_labelRect.height);
			g.setColor(color);
			super.paintComponent(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			String s = (String)value;
			setFont(m_Font);
			setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : nofocusBorder);
			setText(s);
			return this;
		}
	}

	/**
	 * Label cell editor with the same geometry and shading as LabelRenderer, plus a
	 * MonoLabelDocument that enforces the width and line limits.
	 */
	public static class iiifldTextArea extends JTextArea
		implements iiifld, TableCellRenderer
	{
		protected Rectangle m_spineRect;
		protected Rectangle m_labelRect;

		private iiifldTextArea(LabelParams labelParams)
		{
			super(labelParams.getMaxLines() + labelParams.getNullLines(),
						labelParams.getSpineCols() + labelParams.getGapCols() + labelParams.getLabelCols());
			setFont(m_Font);
			setOpaque(false);
			setLineWrap(true);
			setWrapStyleWord(false);
			Toolkit kit = this.getToolkit();
			FontMetrics fontMetrics = kit.getFontMetrics(m_Font);
			int nCharWidth = fontMetrics.charWidth(' ');
			int nHeight = (fontMetrics.getHeight() * labelParams.getMaxLines());
			Insets insets = getInsets();
			m_spineRect =
				new Rectangle(insets.left, insets.top,
							  nCharWidth * labelParams.getSpineCols(), nHeight);
			m_labelRect =
				new Rectangle(nCharWidth * (labelParams.getSpineCols() +
											labelParams.getGapCols()) + insets.left,
							  insets.top, nCharWidth * labelParams.getLabelCols(),
							  nHeight);
			setDocument(new MonoLabelDocument(labelParams.getLabelCols() +
											  labelParams.getSpineCols() +
											  labelParams.getGapCols(),
											  labelParams.getMaxLines() +
											  labelParams.getNullLines()));
		}

		public Component getComponent()
		{
			return this;
		}

		public void paintComponent(Graphics g)
		{
			Color color = g.getColor();
			g.setColor(Color.yellow);
			g.fillRect(m_spineRect.x, m_spineRect.y, m_spineRect.width, m_spineRect.height);
			g.setColor(Color.yellow.darker());
			g.fillRect(m_labelRect.x, m_labelRect.y, m_labelRect.width, m_labelRect.height);
			g.setColor(color);
			super.paintComponent(g);
		}

		/**
		 * Listeners are accepted and ignored.
		 */
		public void addActionListener(ActionListener listener) {}
		public void removeActionListener(ActionListener listener) {}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			String s = (String)value;
			setFont(m_Font);
			setText(s);
			return this;
		}
	}

	public static class MonoLabelDocument extends PlainDocument
	{
		int m_nMaxHeight;
		int m_nMaxWidth;

		public MonoLabelDocument(int nMaxWidth, int nMaxHeight)
		{
			m_nMaxWidth = nMaxWidth;
			m_nMaxHeight = nMaxHeight;
		}
		
		/**
		 * Ignores deleting the line break at the end of a non-empty line, so lines cannot be
		 * joined; an empty line's break can still be removed. For example, in "ab\n" (end offset
		 * 3), removing at 2 is ignored.
		 */
		public void remove(int offs, int len)
			throws BadLocationException
		{
			Element elem = getParagraphElement(offs);
			if (offs == elem.getEndOffset() - 1 && offs != elem.getStartOffset())
				return;

			super.remove(offs, len);
		}

		/**
		 * Text without a line break is refused if it would push the line past m_nMaxWidth
		 * characters. The exception is one character inserted before the end of a line whose last
		 * character is a space: that space is removed to make room. For example, with width 10 and
		 * a full line ending at offset 11, inserting "x" at 3 gives 12 > 11, so the character at 9
		 * is checked. A lone "\n" is refused once there are m_nMaxHeight lines.
		 */
		public void insertString(int offs, String text, AttributeSet attrs)
			throws BadLocationException
		{
			Element elem = getParagraphElement(offs);
			if (text.indexOf("\n") < 0) {
				if (elem.getEndOffset() + text.length() >
					elem.getStartOffset() + m_nMaxWidth + 1)
				{
					String endText = getText(elem.getEndOffset() - text.length() - 1, text.length());
					if (!endText.equals(" ") || offs == elem.getEndOffset() - 1)
						return;

					remove(elem.getEndOffset() - text.length() - 1, text.length());
				}
			}
			else if (text.equals("\n"))
			{
				int nLines = getRootElements()[0].getElementCount();
				if (nLines >= m_nMaxHeight)
					return;
			}

			super.insertString(offs, text, attrs);
		}
	}

	/**
	 * Shows a WorkRec as its record ID's formal name. When not selected, locked records get the
	 * table background and unlocked ones get the label background, made opaque.
	 */
	private static class RecordRenderer extends SierraDefaultTableCellRenderer
	{
		public RecordRenderer()
		{
		}

		protected void setValue(Object value)
		{
			if (value instanceof WorkRec)
			{
				value = ((WorkRec)value).getRecordID().getFormalName();
			}
			super.setValue(value);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (!isSelected && value instanceof WorkRec)
			{
				WorkRec rec = (WorkRec)value;
				if (rec.isLocked())
				{
					c.setBackground(table.getBackground());
				}
				else
				{
					c.setBackground(UIManager.getColor("Label.background"));
					setOpaque(true);
				}
			}
			return c;
		}
	}
}
