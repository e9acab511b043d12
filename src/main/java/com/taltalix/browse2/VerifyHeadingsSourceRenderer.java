package com.taltalix.browse2;

import com.taltalix.SierraColor;
import com.taltalix.indexentryPro;
import com.taltalix.record2.VarFieldData;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyListener;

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
 * Draws the source cell. Authority entries show "a" plus their MARC tag. Other entries show the
 * first character of the record number plus the index field's MARC tag.
 */
public class VerifyHeadingsSourceRenderer extends DefaultProBrowseRenderer {

	private JLabel sourceRowField;

	private Box sourceFieldBox;

	private JTextPane label;

	public static final int MAX_WIDTH = 120;
	
	private final static String REGULAR_PRO_FORMAT = "regular";
	
	private static final Style BROWSE_DEFAULT_STYLE = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

	public VerifyHeadingsSourceRenderer(VerifyHeadingsTableModel model, VerifyHeadingsTable table) {
		super(model, table);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setOpaque(true);
		sourceRowField = new JLabel();
		
		sourceRowField.setOpaque(true);
		Font standardFont = sourceRowField.getFont();
		
		// The row field uses the default label font made 2 points smaller.
		sourceRowField.setFont(standardFont.deriveFont((float) (standardFont.getSize() - 2)));
		// The child components get the renderer as their mouse listener, so clicks on them are
		// handled like clicks on the panel.
		sourceRowField.addMouseListener(this);
		
		label = new JTextPane();
		label.setEditable(false);
		label.addMouseListener(this);
		
		// Center the text
		StyledDocument doc = label.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
		
        sourceRowField.setAlignmentX(Component.CENTER_ALIGNMENT);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);

        this.add(Box.createVerticalGlue());
        
		sourceFieldBox = Box.createVerticalBox();
		sourceFieldBox.add(Box.createVerticalStrut(0));
		sourceFieldBox.setOpaque(true);
		sourceFieldBox.add(sourceRowField);
		this.add(sourceFieldBox);

		this.add(label);
		
		this.add(Box.createVerticalGlue());
		
		addStylesToDocument(doc);
	}

	public void addKeyListenerToComponents(KeyListener kl) {
		this.addKeyListener(kl);
		if (sourceRowField != null)
			sourceRowField.addKeyListener(kl);
		if (label != null)
			label.addKeyListener(kl);
	}

	public void removeKeyListenerFromComponents(KeyListener kl) {
		this.removeKeyListener(kl);
		if (sourceRowField != null)
			sourceRowField.removeKeyListener(kl);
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


		// The text is cleared before the null check, so a null value shows an empty pane but keeps
		// the previous cell's colors.
		label.setText(" ");
		if (value == null) {
			return this;
		}
		if (isSelected) {
			setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
			label.setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
			
			sourceFieldBox.setBackground(SierraColor.SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR);
			sourceRowField.setBackground(SierraColor.SELECTED_BROWSE_ROW_NUMBER_BAR_COLOR);
		} else {
			setForeground(UIManager.getColor("Table.foreground"));
			setBackground(UIManager.getColor("Table.background"));
			label.setBackground(UIManager.getColor("Table.background"));
			
			sourceRowField.setBackground(SierraColor.BROWSE_ROW_NUMBER_BAR_COLOR);
			sourceFieldBox.setBackground(SierraColor.BROWSE_ROW_NUMBER_BAR_COLOR);
		}

		setFont(table.getFont());
		setBorder(new EmptyBorder(0, 0, 0, 0));
		// Adds 4 pixels above and below the text and none at the sides.
		label.setBorder(new EmptyBorder(4, 0, 4, 0));
		
		// Authority entries are checked first. Any value that is neither an AuthorityEntryPro nor
		// an indexentryPro fails the cast below and throws.
		if (value instanceof AuthorityEntryPro) {
			AuthorityEntryPro e = (AuthorityEntryPro) value;
			// For example, MARC tag "100" shows as "a100".
			label.setText("a" + e.getMARCTag());
		}
		else
		{
			indexentryPro e = (indexentryPro) value;
			VarFieldData indexField = e.getIndexField();
			String recnum = null;
			String marctag = null;
			// The record number is read only when an index field exists, so entries without one
			// show just the space.
			if (indexField != null) {
				marctag = e.getIndexField().getMarcTag();
				recnum = e.m_sRecnum;
			}
			
			if (marctag != null && recnum != null && recnum.length() > 0)
			{
				// For example, record number "b1234567" with tag "245" shows "b245". A missing tag
				// or an empty record number leaves the pane holding " ".
				label.setText(recnum.substring(0, 1) + marctag);
			}
		}

		sourceFieldBox.setVisible(true);
		return this;
	}
	
	private void addStylesToDocument(StyledDocument doc) {		
		// Regular pro java cells	 
		doc.addStyle(REGULAR_PRO_FORMAT, BROWSE_DEFAULT_STYLE);
	}
}
