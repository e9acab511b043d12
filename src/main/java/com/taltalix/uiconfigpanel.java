/*
 * Builds a settings panel for colors, control font and default code chart, loads it from a
 * loginOptions object and writes user edits back to one. The constructor creates the controls and
 * an empty colors panel. setOptions must then run to fill that panel with one colorbutton per
 * named color and to select the stored values, and updateOptions copies the current selections
 * back into the options. A single ChangeHandler listens to every control, keeps dependent controls
 * enabled or disabled in step with the two default checkboxes, and sets the changed flag read
 * through isDataChanged. A static map holds the fallback color for each color key and is shared by
 * all instances.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class uiconfigpanel extends JPanel {

	/**
	 * Cached chart names, built on the first successful load and shared by all instances.
	 */
	private static Object[] m_AvailableCharacterMaps;

	private JComboBox m_FontNamesCombo; // contains names of available fonts 	
	private JComboBox m_FontSizeCombo; // contains sizes 

	private JComboBox m_CharacterMapCombo;

	private JCheckBox m_BoldStyle;
	private JCheckBox m_ItalicStyle;

	private JPanel m_ColorsPanel;

	/**
	 * Set by control events and cleared at the end of setOptions, so it reports edits made since
	 * the last load.
	 */
	private boolean m_bDataChanged;
	private ChangeHandler m_ChangeHandler = new ChangeHandler();

	private JCheckBox m_UseDefaultColors;
	private JCheckBox m_UseDefaultFont;

	/**
	 * Registered with UIManager globally in the constructor, so it stays registered until
	 * prepareForGc removes it.
	 */
	private uipropertychangelistener m_LafListener;

	/**
	 * Fallback color per option key, used when the options hold no color and when the default
	 * colors box is checked; being static, every panel shares one copy.
	 */
	private static Map<OptionKey, Color> defaultColorMap = new HashMap();

	public uiconfigpanel() {
		super(new GridBagLayout());

		m_CharacterMapCombo = new SierraJComboBox(getAvailableCharacterMaps());
		m_CharacterMapCombo.addActionListener(m_ChangeHandler);
		// The combo is still filled but stays disabled when character maps are not available.
		m_CharacterMapCombo.setEnabled(CharacterMap.isAvailable());

		m_UseDefaultFont = computil.getJCheckbox("Use default font", 2.5);
		m_UseDefaultFont.addItemListener(m_ChangeHandler);

		m_FontNamesCombo = new SierraJComboBox();
		m_FontNamesCombo.addItem("Monospaced");
		m_FontNamesCombo.addItem("Dialog");
		m_FontNamesCombo.addItem("SansSerif");
		m_FontNamesCombo.addItem("Symbol");
		m_FontNamesCombo.addItem("Serif");
		m_FontNamesCombo.addActionListener(m_ChangeHandler);

		// Sizes are the strings "8" through "23"; they are text so setOptions can select them and
		// updateOptions can write them as they are.
		Vector sizes = new Vector(17);
		for (int i = 8; i < 24; i++) {
			sizes.add(String.valueOf(i));
		}
		m_FontSizeCombo = new SierraJComboBox(sizes);
		m_FontSizeCombo.addActionListener(m_ChangeHandler);

		m_BoldStyle = computil.getJCheckbox("Bold", 2.5);
		m_BoldStyle.addItemListener(m_ChangeHandler);

		m_ItalicStyle = computil.getJCheckbox("Italic", 2.5);
		m_ItalicStyle.addItemListener(m_ChangeHandler);


		m_UseDefaultColors = computil.getJCheckbox("Use default colors", 2.5);
		m_UseDefaultColors.addItemListener(m_ChangeHandler);


		// pack creates m_ColorsPanel empty; it gets its rows only when setOptions first runs.
		pack();
		// Refills the shared static map on each construction; putting the same keys again just
		// replaces their values.
		initDefaultColorMap();

		//listener to react to Look and Feel changes
		m_LafListener = new uipropertychangelistener(this);
		UIManager.addPropertyChangeListener(m_LafListener);
	}

	/**
	 * Adds the control panel, holding the colors and font sections, as this panel's only child.
	 */
	private void pack() {
		add(getControlPanel(), new iiigbc(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));
	}

	private static void initDefaultColorMap() {
		defaultColorMap.put(OptionKey.PRIMARY1_COLOR, new Color(48, 64, 144));
		defaultColorMap.put(OptionKey.PRIMARY2_COLOR, new Color(168, 188, 207));
		defaultColorMap.put(OptionKey.PRIMARY3_COLOR, new Color(230, 240, 255));
		defaultColorMap.put(OptionKey.SECONDARY1_COLOR, new Color(0, 0, 0));
		defaultColorMap.put(OptionKey.SECONDARY2_COLOR, new Color(151, 177, 208));
		defaultColorMap.put(OptionKey.SECONDARY3_COLOR, new Color(206, 217, 231));

		// themed
		defaultColorMap.put(OptionKey.BOX_ARRIVED_COLOR, new Color(181, 193, 185));
		defaultColorMap.put(OptionKey.BOX_EXPECTED_COLOR, new Color(213, 219, 197));
		defaultColorMap.put(OptionKey.BOX_PARTIAL_COLOR, new Color(181, 193, 185));
		defaultColorMap.put(OptionKey.BOX_MISSING_COLOR, new Color(211, 200, 148));
		defaultColorMap.put(OptionKey.BOX_REMOVED_COLOR, new Color(211, 200, 148));
		defaultColorMap.put(OptionKey.BOX_NOTPUBLISH_COLOR, new Color(242, 240, 229));
		defaultColorMap.put(OptionKey.BOX_BOUND_COLOR, new Color(224, 180, 56));
		defaultColorMap.put(OptionKey.BOX_LATE_COLOR, new Color(177, 190, 158));
		defaultColorMap.put(OptionKey.BOX_CLAIMED_COLOR, new Color(177, 190, 158));
		defaultColorMap.put(OptionKey.BOX_UNAVAILABLE_COLOR, new Color(195, 167, 123));
		defaultColorMap.put(OptionKey.BOX_OUTOFPRINT_COLOR, new Color(195, 167, 123));
		defaultColorMap.put(OptionKey.TAB_WARNING_COLOR, new Color(153, 0, 51));
		defaultColorMap.put(OptionKey.BOX_COMPLETED_COLOR, new Color(143, 167, 209));
		defaultColorMap.put(OptionKey.BOX_INCOMPLETE_COLOR, new Color(150, 199, 154));	
		defaultColorMap.put(OptionKey.BOX_OUTOFSCOPE_COLOR, new Color(255, 0, 0) );
		defaultColorMap.put(OptionKey.RFID_SENSITIZATION_STATUS_COLOR, new Color(255, 153, 0));	
	}

	/**
	 *  Update the dialog per the user specified options
	 */
	public void setOptions(loginOptions options) {
		//just the selection; don't change Strings
		m_CharacterMapCombo.setSelectedItem(options.getValue(OptionKey.CHARACTER_MAP));

		/*
		 * Add colors only if not already added
		 */
		if (m_ColorsPanel.getComponentCount() == 0) {
			// Color rows are built only on the first call; later calls reuse the existing buttons
			// and only reset their colors below.
			List colors = options.getColors();

			int len = colors.size();
			// Two buttons per row, rounded up: 5 colors give rows = 3, with colors 0 and 1 in row
			// 1, colors 2 and 3 in row 2, and color 4 alone in the left column of row 3. Row 0
			// holds the default colors checkbox.
			int rows = (len + 1) / 2;
			computil.applyComponentOrientation(m_ColorsPanel);
			m_ColorsPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.LINE_START;

			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0.5;
			m_ColorsPanel.add(m_UseDefaultColors, c);

			for (int i = 1; i <= rows; ++i) {
				c.gridx = 0;
				c.gridy = i;
				c.weightx = 0.5;
				m_ColorsPanel.add(createColorButton(options, (loginOptions.NamedColor) colors.get((i - 1) * 2)), c);
				c.gridx = 1;
				c.gridy = i;
				// Leaves the right cell of the last row empty when the count is odd.
				if ((i - 1) * 2 + 1 < len) {
					m_ColorsPanel.add(createColorButton(options, (loginOptions.NamedColor) colors.get((i - 1) * 2 + 1)), c);
				}
			}
		}

		//(re)set the colors
		boolean hasColorsDefined = false;
		int cnt = m_ColorsPanel.getComponentCount();
		for (int i = 0; i < cnt; ++i) {
			Component c = m_ColorsPanel.getComponent(i);
			if (c instanceof colorbutton) {
				colorbutton button = (colorbutton) c;

				Color color = options.getColor(button.getOptionKey());

				// A key with no stored color shows its fallback color and does not count as a
				// customised color.
				if (color == null) {
					button.setButtonColor(defaultColorMap.get(button.getOptionKey())); 
				} else {
					// Becomes true once any stored color differs from its fallback, then stays
					// true; a key with no fallback also counts, since equals(null) is false.
					if (!hasColorsDefined) {
						hasColorsDefined = !color.equals(defaultColorMap.get(button.getOptionKey()));
					}
					button.setButtonColor(color);
				}
				// Buttons are re-enabled here; the checkbox update below disables them again if
				// defaults end up selected.
				button.setEnabled(true);
			}
		}
		// Clearing first forces an item event whenever the box ends up checked, even if it was
		// already checked. The handler then disables the buttons and restores the fallback colors;
		// without this step an already checked box would leave the buttons enabled.
		m_UseDefaultColors.setSelected(false);
		m_UseDefaultColors.setSelected(!hasColorsDefined);

		//set the font
		Font f = options.getFont(OptionKey.CONTROL_FONT);
		// No stored font means the default font: the box is checked and the font controls are
		// disabled. If the box actually changes state, the handler also resets the controls to
		// SansSerif, 12, bold.
		if (f == null) {
			m_UseDefaultFont.setSelected(true);

			m_FontNamesCombo.setEnabled(false);
			m_FontSizeCombo.setEnabled(false);
			m_BoldStyle.setEnabled(false);
			m_ItalicStyle.setEnabled(false);
		} else {
			m_UseDefaultFont.setSelected(false);
			m_FontNamesCombo.setSelectedItem(f.getName());
			m_FontSizeCombo.setSelectedItem(String.valueOf(f.getSize()));
			// Maps the style bits to the two boxes: BOLD is 1, ITALIC is 2 and both together are
			// 3; plain and any other value clear both boxes.
			switch (f.getStyle()) {
				case Font.BOLD:
					m_BoldStyle.setSelected(true);
					m_ItalicStyle.setSelected(false);
					break;

				case Font.ITALIC:
					m_BoldStyle.setSelected(false);
					m_ItalicStyle.setSelected(true);
					break;

				case (Font.BOLD | Font.ITALIC):
					m_BoldStyle.setSelected(true);
					m_ItalicStyle.setSelected(true);
					break;

				default:
					m_BoldStyle.setSelected(false);
					m_ItalicStyle.setSelected(false);
					break;
			}
		}

		// Cleared last because the selection changes above fire the change handler, which sets the
		// flag.
		setDataChanged(false);
	}

	public void updateOptions(loginOptions options) {
		// When default colors are on, each key gets its fallback color instead of the color its
		// button shows.
		boolean useDefaultColor = m_UseDefaultColors.isSelected();

		//set the colors from the dialog
		int cnt = m_ColorsPanel.getComponentCount();
		for (int i = 0; i < cnt; ++i) {
			Component c = m_ColorsPanel.getComponent(i);
			if (c instanceof colorbutton) {
				colorbutton button = (colorbutton) c;
				if (useDefaultColor) {
					options.putColor(button.getOptionKey(), defaultColorMap.get(button.getOptionKey()));
				} else {
					options.putColor(button.getOptionKey(), button.getButtonColor());
				}
			}
		}

		//character map
		options.putValue(OptionKey.CHARACTER_MAP, (String) m_CharacterMapCombo.getSelectedItem());

		//set the font
		if (m_UseDefaultFont.isSelected()) {

			// The default font is written as an empty value instead of a font description.
			options.putValue(OptionKey.CONTROL_FONT, "");

		} else {
			//convert bold/italic to a style
			int fontStyle = Font.PLAIN;
			if (m_BoldStyle.isSelected()) {
				++fontStyle;
			}
			if (m_ItalicStyle.isSelected()) {
				fontStyle += Font.ITALIC;
			}
			if (fontStyle == Font.PLAIN) {
				fontStyle = 4;
			}

			// Written as name,style,size: Serif with both boxes checked at size 12 gives
			// "Serif,3,12".
			StringBuffer buf = new StringBuffer();
			buf.append(m_FontNamesCombo.getSelectedItem());
			buf.append(",");
			buf.append(fontStyle);
			buf.append(",");
			buf.append(m_FontSizeCombo.getSelectedItem());
			options.putValue(OptionKey.CONTROL_FONT, buf.toString());
		}
	}

	/**
	 * Loads the names lazily; if the list cannot be loaded it returns an empty array without
	 * caching it, so a later call tries again.
	 */
	private static Object[] getAvailableCharacterMaps() {
		if (m_AvailableCharacterMaps == null) {
			List workList = milstdprotocol.getUnicodecharts();
			if (workList == null) {
				iiilog.sysprint("unicodecharts loading failed");
				return new Object[0];
			} else {
				// One spare slot for the extra entry added after the loop.
				m_AvailableCharacterMaps = new String[workList.size() + 1];
			}
			String entry = "", mapName = "";
			int i = 0;
			for (Iterator iter = workList.iterator(); iter.hasNext();) {
				entry = (String) iter.next();

				// Lines starting with # are skipped, which leaves unused slots at the end that the
				// copy below trims.
				if (entry.startsWith("#")) {
					continue;
				}

				// Only the text before the first | is kept as the map name.
				StringTokenizer tokens = new StringTokenizer(entry, "|");
				mapName = tokens.nextToken();
				m_AvailableCharacterMaps[i] = mapName;
				i++;
			}
			// Adds a localized entry that is not in the loaded list, then trims the array to the i
			// + 1 filled slots and sorts it with the chart comparator.
			m_AvailableCharacterMaps[i] = milstring.getInstance().getString("MARC-8 Plus!");
			m_AvailableCharacterMaps = Arrays.copyOf(m_AvailableCharacterMaps, i + 1);
			Arrays.sort(m_AvailableCharacterMaps, CharacterMapModel.charMapComparator);
		}
		return m_AvailableCharacterMaps;
	}

	/**
	 * Wraps the chart combo in a titled border and disables the wrapper when character maps are
	 * unavailable.
	 */
	private JPanel getCharacterMapPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Default Code Chart")));
		p.add(m_CharacterMapCombo, BorderLayout.CENTER);
		p.setEnabled(CharacterMap.isAvailable());
		return p;
	}

	/**
	 * Builds the titled font section from the default font box, labelled name and size combos, and
	 * a Style row with the bold and italic checks side by side, 5 pixels apart.
	 */
	private JPanel getFontPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Font Settings")));

		p.add(m_UseDefaultFont,
				new iiigbc(0, 0, 1, 1, 0.5, 0.5,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 3, 5), 0, 0));

		p.add(computil.getJLabelFor("Font name", m_FontNamesCombo),
				new iiigbc(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 3, 3, 5), 0, 0));
		p.add(m_FontNamesCombo,
				new iiigbc(1, 0, 1, 1, 0.5, 0.5,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 3, 5), 0, 0));

		p.add(computil.getJLabelFor("Font size", m_FontSizeCombo),
				new iiigbc(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 5, 3, 5), 0, 0));
		p.add(m_FontSizeCombo,
				new iiigbc(3, 0, 1, 1, 0.5, 0.5,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 3, 3), 0, 0));

		p.add(computil.getJLabel("Style", 2.5),
				new iiigbc(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 3, 3, 5), 0, 0));
		Box box = new Box(BoxLayout.LINE_AXIS);
		box.add(m_BoldStyle);
		box.add(Box.createHorizontalStrut(5));
		box.add(m_ItalicStyle);
		p.add(box,
				new iiigbc(1, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(0, 0, 3, 0), 0, 0));

		return p;
	}

	/**
	 * Stacks colors at the top and font at the bottom, with a 20-pixel vertical gap between them.
	 */
	private JPanel getControlPanel() {
		JPanel p = new JPanel(new BorderLayout());

		p.add(getColorsPanel(), BorderLayout.NORTH);
		p.add(Box.createVerticalStrut(20), BorderLayout.CENTER);
		p.add(getFontPanel(), BorderLayout.SOUTH);
		return p;
	}

	/**
	 * Creates the colors panel once and returns the same instance afterwards; setOptions fills it.
	 */
	private JPanel getColorsPanel() {
		if (m_ColorsPanel == null) {
			m_ColorsPanel = new JPanel();
			m_ColorsPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Colors")));
		}
		return m_ColorsPanel;
	}

	/**
	 * Creates a flat, left-aligned button that starts with the stored color for its key. That
	 * color may be null until setOptions applies a fallback. Clicks go to the change handler,
	 * which opens a color chooser.
	 */
	private colorbutton createColorButton(loginOptions options, loginOptions.NamedColor namedColor) {
		OptionKey key = namedColor.getKey();
		colorbutton button = new colorbutton(namedColor.getLabel(), key, options.getColor(key));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setMargin(new Insets(2, 5, 2, 5));
		button.addActionListener(m_ChangeHandler);

		// Only these two keys are flagged as look-and-feel independent.
		if (key == OptionKey.TAB_WARNING_COLOR || key == OptionKey.RFID_SENSITIZATION_STATUS_COLOR) {
			button.setLAFIndependent(true);
		}
		return button;
	}

	/**
	 * Stores a color as decimal red,green,blue text, so pure red becomes "255,0,0".
	 */
	private void setUIColor(loginOptions options, OptionKey key, Color color) {
		StringBuffer buf = new StringBuffer();
		buf.append(Integer.toString(color.getRed()));
		buf.append(",");
		buf.append(Integer.toString(color.getGreen()));
		buf.append(",");
		buf.append(Integer.toString(color.getBlue()));
		options.putValue(key, buf.toString());
	}

	/**
	 * Applies stored string values to the controls without touching the changed flag. A key with
	 * no value, or one for which loginOptions.getColor returns null, keeps its button's current
	 * color.
	 */
	private void setTheme(loginOptions options) {
		int cnt = m_ColorsPanel.getComponentCount();
		for (int i = 0; i < cnt; ++i) {
			Component c = m_ColorsPanel.getComponent(i);
			if (c instanceof colorbutton) {
				colorbutton button = (colorbutton) c;
				OptionKey key = button.getOptionKey();
				String sValue = options.getValue(key);
				if (sValue != null) {
					Color color = loginOptions.getColor(sValue);
					if (color != null) {
						button.setButtonColor(color);
					}
				}
			}
		}

		//set the font
		String sValue = options.getValue(OptionKey.CONTROL_FONT);
		// The font controls change only when the stored value yields a font; otherwise they keep
		// their state, and the default font box is not touched here.
		Font f = loginOptions.getFont(sValue);
		if (f != null) {
			m_FontNamesCombo.setSelectedItem(f.getName());
			m_FontSizeCombo.setSelectedItem(String.valueOf(f.getSize()));
			switch (f.getStyle()) {
				case Font.BOLD:
					m_BoldStyle.setSelected(true);
					m_ItalicStyle.setSelected(false);
					break;

				case Font.ITALIC:
					m_BoldStyle.setSelected(false);
					m_ItalicStyle.setSelected(true);
					break;

				case (Font.BOLD | Font.ITALIC):
					m_BoldStyle.setSelected(true);
					m_ItalicStyle.setSelected(true);
					break;

				default:
					m_BoldStyle.setSelected(false);
					m_ItalicStyle.setSelected(false);
					break;
			}
		}
	}

	private void setDataChanged(boolean b) {
		m_bDataChanged = b;
	}

	public boolean isDataChanged() {
		return m_bDataChanged;
	}

	/**
	 * Release objects that probably have listeners setting in them.
	 */
	public void prepareForGc() {
		// Unregisters from the global UIManager, which would otherwise keep referring to the
		// listener after the panel is discarded, then drops the handler and all child components.
		UIManager.removePropertyChangeListener(m_LafListener);
		m_ChangeHandler = null;
		removeAll();
	}

	/**
	 * One listener for every control; each event ends by marking the panel changed.
	 */
	private class ChangeHandler implements ActionListener, ItemListener {

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			// Only color buttons open the chooser; combo changes just set the flag. A null result
			// from the chooser keeps the current color.
			if (source instanceof colorbutton) {
				colorbutton button = (colorbutton) source;
				Color color = computil.chooseColor(uiconfigpanel.this, "Choose a color", button.getButtonColor());
				if (color != null) {
					button.setButtonColor(color);
				}
			}
			setDataChanged(true);
		}

		public void itemStateChanged(ItemEvent e) {
			// b is true when a custom font is chosen; checking the default box disables the font
			// controls and resets them to SansSerif, 12, bold.
			if (e.getSource() == m_UseDefaultFont) {
				boolean b = !m_UseDefaultFont.isSelected();
				m_FontNamesCombo.setEnabled(b);
				m_FontSizeCombo.setEnabled(b);
				m_BoldStyle.setEnabled(b);
				m_ItalicStyle.setEnabled(b);

				if (!b) {
					m_FontNamesCombo.setSelectedItem("SansSerif");
					m_FontSizeCombo.setSelectedItem("12");
					m_BoldStyle.setSelected(true);
					m_ItalicStyle.setSelected(false);
				}
			} else if (e.getSource() == m_UseDefaultColors) {
				// Checking default colors disables every color button and shows its fallback.
				// Unchecking re-enables the buttons but leaves the fallback colors in place until
				// the user picks new ones.
				boolean b = !m_UseDefaultColors.isSelected();
				for (int i = 0; i < m_ColorsPanel.getComponentCount(); ++i) {
					Component c = m_ColorsPanel.getComponent(i);
					if (c instanceof colorbutton) {
						colorbutton button = (colorbutton) c;
						button.setEnabled(b);
						if (!b) {
							button.setButtonColor(defaultColorMap.get(button.getOptionKey()));
						}
					}
				}
			}
			setDataChanged(true);
		}
	}
}
