package com.taltalix.browse2;

import com.taltalix.SierraColor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Draws the row-number cell: a small label holding the 1-based row number on a number-bar color,
 * above an empty centered text pane. Glue above and below keeps both centered vertically.
 */
public class VerifyHeadingsEntryNumberRenderer extends DefaultProBrowseRenderer {

	private JLabel entryNumberRowField;

	private Box entryNumberFieldBox;

	private JTextPane label;

	public static final int MAX_WIDTH = 120;
	
	private final static String REGULAR_PRO_FORMAT = "regular";
	
	private static final Style BROWSE_DEFAULT_STYLE = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

	public VerifyHeadingsEntryNumberRenderer(VerifyHeadingsTableModel model, VerifyHeadingsTable table) {
		super(model, table);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(true);
		entryNumberRowField = new JLabel();
		
		entryNumberRowField.setOpaque(true);
		Font standardFont = entryNumberRowField.getFont();
		
		// The number uses the default label font made 2 points smaller.
		entryNumberRowField.setFont(standardFont.deriveFont((float) (standardFont.getSize() - 2)));
		// The child components get the renderer as their mouse listener, so clicks on them are
		// handled like clicks on the panel.
		entryNumberRowField.addMouseListener(this);
		
		label = new JTextPane();
		label.setEditable(false);
		label.addMouseListener(this);
		
		// Center the text
		StyledDocument doc = label.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
		
        entryNumberRowField.setAlignmentX(Component.CENTER_ALIGNMENT);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);

        this.add(Box.createVerticalGlue());
        
		entryNumberFieldBox = Box.createVerticalBox();
		// This strut has zero height and adds no space above the number.
		entryNumberFieldBox.add(Box.createVerticalStrut(0));
		entryNumberFieldBox.setOpaque(true);
		entryNumberFieldBox.add(entryNumberRowField);
		this.add(entryNumberFieldBox);

		this.add(label);
		
		this.add(Box.createVerticalGlue());
		
		addStylesToDocument(doc);
	}

	public void addKeyListenerToComponents(KeyListener kl) {
		this.addKeyListener(kl);
		if (entryNumberRowField != null)
			entryNumberRowField.addKeyListener(kl);
		if (label != null)
			label.addKeyListener(kl);
	}

	public void removeKeyListenerFromComponents(KeyListener kl) {
		this.removeKeyListener(kl);
		if (entryNumberRowField != null)
			entryNumberRowField.removeKeyListener(kl);
		if (label != null)
			label.removeKeyListener(kl);
	}

	/**
	 * Configures the rendering panel to the apperance
	 * of cell based on cell values such as whether the cell is selected and the
	 * data contained in the cell.
	 * 
	 * @param table
	 *            the JTable that is asking the renderer to draw
	 * @param value
	 *            the value of the cell to be rendered. It is up to the
	 *            specific renderer to interpret and draw the value. For example
	 *            "true" and "false" may be rendered as a check box. if the
	 *            value is null we don't draw anything.
	 * @param isSelected
	 *            true if the cell is to be rendered with the selection
	 *            highlighted; otherwise false
	 * @param hasFocus
	 *            if true, render cell appropriately. For example, put a special
	 *            border for the cell if the cell can be edited, render in the
	 *            color used to indicate editing.
	 * @param row
	 *            the row index if the cell being drawn, when drawing the header
	 *            the value of row is -1
	 * @param column
	 *            the column index of the cell being drawn
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null value returns the panel exactly as the last cell left it, with its colors and
		// number unchanged, since one panel is reused for every cell.
		if (value == null) {
			return this;
		}

		// The text pane is reset to a single space on every call and gets no other text here.
		label.setText(" ");
		if (isSelected) {
			setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
			label.setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
			entryNumberFieldBox.setBackground(SierraColor.SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR);
			entryNumberRowField.setBackground(SierraColor.SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR);
		} else {
			setForeground(UIManager.getColor("Table.foreground"));
			setBackground(UIManager.getColor("Table.background"));
			label.setBackground(UIManager.getColor("Table.background"));
			
			entryNumberRowField.setBackground(SierraColor.BROWSE_ROW_NUMBER_BAR_COLOR);
			entryNumberFieldBox.setBackground(SierraColor.BROWSE_ROW_NUMBER_BAR_COLOR);
		}

		setFont(table.getFont());
		setBorder(new EmptyBorder(0, 0, 0, 0));

		// A new formatter is made on each call. Row index 1233 shows as "1,234" because the row is
		// 0-based.
		NumberFormat formatter = new DecimalFormat("#,###,###");

		entryNumberRowField.setText(formatter.format(row + 1));
		entryNumberFieldBox.setVisible(true);
		return this;
	}
	
	private void addStylesToDocument(StyledDocument doc) {		
		// Regular pro java cells	 
		doc.addStyle(REGULAR_PRO_FORMAT, BROWSE_DEFAULT_STYLE);
	}
}
