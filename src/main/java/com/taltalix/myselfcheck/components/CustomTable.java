/*
 * Swing table built on miltable that draws every cell through its own renderers. Plain values
 * become left-aligned labels, Calendar values become formatted dates, money is right-aligned, and
 * Boolean values become a centered IconicCheckBox, both when shown and when edited. Each renderer
 * call wraps its component in a new panel whose background depends on the alternating-colors flag
 * and on row parity, using the odd and even colors that refresh caches. calcRowHeight sets the row
 * height and decides whether checkboxes are graphical.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class CustomTable extends miltable
						 implements PreferenceRefreshable
{
    /*
     * Register the custom table UI class manually.
     */
    static {
        // Maps the UI class ID returned by getUIClassID to a UI class name so UIManager can build
        // that delegate. This runs on class load, before any instance asks for its UI.
        UIManager.put("MySelfCheckTableUI", "com.taltalix.myselfcheck.ui.TableUI");
    }
    
    private static final int FONT_SIZE;
    
    static
    {
        // The font size is read once per class load and shared by every table and its header.
        FONT_SIZE = Preference.getFontSize(24);
    }
	/** Target table alternative colors. */
	private Color oddBackground, evenBackground;

	/**
	 * If true, graphical checkboxes are used. Set by calcRowHeight()
	 * when the row height ratio preference is in the range [2, 3).
	 */
	private boolean graphicalCheckboxes;
	
	private boolean rfidMode;
	/**
	 * Starts from the preference, but the three-argument constructor overwrites it, and the one-
	 * and two-argument constructors pass true.
	 */
	private boolean useAlternatingColors = Preference.USE_ALTERNATING_COLORS_IN_TABLES.getBooleanValue();
	
	/**
	 * Constructs a CustomTable.
	 */
	public CustomTable()
	{
		// The font must be set before calcRowHeight, because the row height is derived from this
		// font's metrics.
		setFont(new Font("", Font.BOLD, FONT_SIZE));
		getTableHeader().setFont(new Font("", Font.BOLD, FONT_SIZE));
		setRowHeight(calcRowHeight());
		setIntercellSpacing(new Dimension(0, 0));
		setShowGrid(false);
		
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		
		// Refine renderers.
		setDefaultRenderer(Object.class, new CustomRenderer());
		setDefaultRenderer(Calendar.class, new CalendarRenderer());
		setDefaultRenderer(money.class, new MoneyRenderer());
		setDefaultRenderer(Boolean.class, new BooleanRenderer());
		// The Boolean renderer and editor are built after the first calcRowHeight call, so the
		// graphical-checkbox flag is already decided when they read it.
		setDefaultEditor(Boolean.class, new BooleanEditor());
		
		getTableHeader().setReorderingAllowed(false);
		
		refresh();
	}

	/**
	 * Constructs a CustomTable, with the given miltablemodel.
	 * @param model miltablemodel model of This table.
	 */
	public CustomTable(miltablemodel model)
	{
		this(model, false);
	}
	
	/**
	 * Constructs a CustomTable, with the given miltablemodel.
	 * @param model miltablemodel model of This table.
	 * @param rfidMode RFID mode flag.
	 */
	public CustomTable(miltablemodel model, boolean rfidMode)
	{
		// Alternating colors are turned on here whatever the preference says.
		this(model, rfidMode, true);
	}
	
	/**
	 * Constructs a CustomTable, with the given miltablemodel.
	 * @param model miltablemodel model of This table.
	 * @param rfidMode RFID mode flag.
	 * @param useAlternatingColors Use the 'zebra table' alternating colors.
	 */
	public CustomTable(miltablemodel model, boolean rfidMode, boolean useAlternatingColors)
	{
		// Runs the full default setup first, so fonts, renderers and cached colors exist before
		// the model is attached. The two flags are set last, so they override the field defaults.
		this();
		setModel(model);
		this.rfidMode = rfidMode;
		this.useAlternatingColors = useAlternatingColors;
	}
	
	@Override
	public String getUIClassID()
	{
	    // With the web skin the inherited ID is kept; otherwise the ID registered in the static
	    // block selects the custom table UI.
	    if (AppContext.isWebSkin())
	        return super.getUIClassID();
	    else
	        return "MySelfCheckTableUI";
	}
	
	/**
	 * Refresh the component.
	 */
	@Override
	public void refresh()
	{
		// Recomputes the height so a changed ratio preference or font takes effect on refresh.
		setRowHeight(calcRowHeight());
		setForeground(Utils.getDefaultForeground());
		setBackground(Utils.getDefaultBackground());

		getTableHeader().setForeground(getForeground());
		getTableHeader().setBackground(getBackground());
		
		// The renderers read these cached colors, so a changed row-color preference shows only
		// after the next refresh.
		oddBackground = Utils.getColorCode(Preference.ODD_ROW_BACKGROUND_COLOR);
		evenBackground = Utils.getColorCode(Preference.EVEN_ROW_BACKGROUND_COLOR);
	}
	
	public void setUseAlternatingColors(boolean b)
	{
		useAlternatingColors = b;
	}
	
	public boolean isUsingAlternatingColors()
	{
		return useAlternatingColors;
	}
	
	public boolean isUsingGraphicalCheckboxes()
	{
		return graphicalCheckboxes;
	}
	
	/**
	 * Get the odd row background, set on refresh.
	 * @return Color c
	 */
	public Color getOddBackground()
	{
		return oddBackground;
	}
	
	/**
	 * Get the even row background, set on refresh.
	 * @return Color c
	 */
	public Color getEvenBackground()
	{
		return evenBackground;
	}

	/**
	 * Calculate row height, from actual font height, and the row height ratio
	 * preference. Default ratio is 2.
	 */
	public int calcRowHeight()
	{
		double rowRatio = Preference.ROW_HEIGHT_RATIO.getDoubleValue();
		// Ratios outside [2, 3) fall back to 2 and leave graphicalCheckboxes as it was; a ratio
		// inside that range always sets it to true.
		double ratio = 2;
		if (2 <= rowRatio && rowRatio < 3)
		{
			ratio = rowRatio;
			graphicalCheckboxes = true;
		}
		// Example: with a 20-pixel font height, a ratio of 2.5 and a row margin of 0, this gives
		// (int)(20 * 2.5) + 0 = 50. With a ratio preference of 4, it gives 40.
		return (int) (getToolkit().getFontMetrics(getFont()).getHeight() * ratio) + getRowMargin();
	}
	
	/**
	 * Creates a new label and panel on every call and keeps the latest label in a field.
	 * Subclasses call super and then adjust that label through getJLabel before the panel is
	 * painted.
	 */
	private class CustomRenderer extends DefaultTableCellRenderer {
		private JLabel label;

		public JLabel getJLabel()
		{
			return label;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
	         // A null cell shows the literal text "null"; isSelected and hasFocus are ignored.
	         if (value == null)
	        	 label = new JLabel("null");
	         else
	        	 label = new JLabel(value.toString());
	         /*
	          * Need to at a minimum have a x margin to keep distance between
	          * first and second column.
	          */
	         label.setBorder(BorderFactory.createEmptyBorder(0,  0,  0,  50));
	         label.setFont(table.getFont());
	         label.setForeground(table.getForeground());
	         
	         JPanel panel = new JPanel(new BorderLayout());
	         panel.add(label, BorderLayout.WEST);
	         // Preserve original background color if so indicated.
	         if (isUsingAlternatingColors())
	         {
		         // Parity uses the row index passed in: rows 0 and 2 get the even color, and rows
		         // 1 and 3 get the odd color.
		         if (row % 2 == 1)
		         {
		             panel.setBackground(getOddBackground());
		         }
		         else
		         {
		             panel.setBackground(getEvenBackground());
		         }
	         }
	         else
	         {
	        	 // Inside this nested class, getBackground resolves to the renderer's own
	        	 // inherited method, while the odd and even getters resolve to the enclosing
	        	 // table.
	        	 panel.setBackground(getBackground());
	         }
	         
	         return panel;
	    }
	}
	
	private class CalendarRenderer extends CustomRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Replaces the text that super set. Any value that is not a Calendar, null included,
			// shows as empty.
			getJLabel().setText(value instanceof Calendar ? datefield.format((Calendar)value, true) : "");
			return renderer;
		}
	}
	
	private class MoneyRenderer extends CustomRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Aligns the text of the label that super just created.
			getJLabel().setHorizontalAlignment(SwingConstants.RIGHT);
			return renderer;
		}
	}
	
	private class BooleanRenderer extends DefaultTableCellRenderer {
		private IconicCheckBox checkBox;
		
		public BooleanRenderer()
		{
			// Builds one checkbox that is reused for every cell this renderer paints; only the
			// wrapping panel is new on each call.
			checkBox = new IconicCheckBox(CustomTable.this.calcRowHeight());
			if (isUsingGraphicalCheckboxes())
				checkBox.setupIcons();
			computil.installHeaderCellBorder(checkBox);
		    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{
			JPanel panel = new JPanel(new BorderLayout());

			if (isUsingAlternatingColors())
			{
				// Same parity rule as CustomRenderer. The panel's foreground matches its
				// background, and the checkbox foreground comes from the table.
				if (row % 2 == 1 )
				{
				    panel.setBackground(getOddBackground());
				    panel.setForeground(getOddBackground());
				    checkBox.setBackground(getOddBackground());
				    checkBox.setForeground(table.getForeground());
				}
				else
				{
				    panel.setBackground(getEvenBackground());
				    panel.setForeground(getEvenBackground());
				    checkBox.setBackground(getEvenBackground());
				    checkBox.setForeground(table.getForeground());
				}
			}
			else
			{
				panel.setBackground(getBackground());
				panel.setForeground(getBackground());
				checkBox.setBackground(getBackground());
				checkBox.setForeground(table.getForeground());
			}
			
			// Non-Boolean values, null included, render as unchecked.
			if (value instanceof Boolean)
				checkBox.setSelected((Boolean) value);
			else
				checkBox.setSelected(false);
			
			panel.add(checkBox, BorderLayout.CENTER);
			
			return panel;
		}
	}
	
	private class BooleanEditor extends AbstractCellEditor implements TableCellEditor {
		private IconicCheckBox checkBox;
		
		public BooleanEditor()
		{
			// Uses its own checkbox, separate from the renderer's, so editing one cell does not
			// disturb painted cells.
			checkBox = new IconicCheckBox(CustomTable.this.calcRowHeight());
			if (isUsingGraphicalCheckboxes())
				checkBox.setupIcons();
			computil.installHeaderCellBorder(checkBox);
		    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column)
		{
			JPanel panel = new JPanel(new BorderLayout());
			
			if (isUsingAlternatingColors())
			{
				if (row % 2 == 1 )
				{
				    panel.setBackground(getOddBackground());
				    panel.setForeground(getOddBackground());
				    checkBox.setBackground(getOddBackground());
				    checkBox.setForeground(table.getForeground());
				}
				else
				{
				    panel.setBackground(getEvenBackground());
				    panel.setForeground(getEvenBackground());
				    checkBox.setBackground(getEvenBackground());
				    checkBox.setForeground(table.getForeground());
				}
			}
			else
			{
				panel.setBackground(getBackground());
				panel.setForeground(getBackground());
				checkBox.setBackground(getBackground());
				checkBox.setForeground(table.getForeground());
			}
			
			// value must be null or a Boolean; null shows as unchecked. Anything else fails on the cast.
			checkBox.setSelected(value != null && (Boolean) value);
						
			panel.add(checkBox, BorderLayout.CENTER);
			
			return panel;
		}

		@Override
		public Object getCellEditorValue()
		{
			// The edited value is read back from the checkbox state when editing stops.
			return new Boolean(checkBox.isSelected());
		}
	}
}
