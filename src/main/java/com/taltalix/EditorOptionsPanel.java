/*
 * Builds and runs a Swing panel that edits record-editor preferences: the font, the foreground and
 * background color pairs, how field groups are shown, the MARC display and validation flags, and
 * the default character map. The constructor creates every widget, attaches one shared
 * ChangeHandler to all of them, and builds all four sub-panels up front. A standalone panel also
 * puts those sub-panels into tabs; otherwise a caller embeds them through the get*Panel methods.
 * setOptions copies an Options object into the widgets and clears the changed flag, and
 * updateOptions writes the widget state back. editPreferences wraps a standalone panel in a modal
 * dialog and returns true only when OK was pressed.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.text.RecordConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class EditorOptionsPanel extends JPanel {

   /**
    * Table of color rows in display order; each pair holds a foreground and a background
    * EditorColor, keyed by an OptionKey and defaulting to a SierraColor value. A last argument of
    * !systemIsSymposia() hides the row on Symposia systems. Because the table is static, it is
    * evaluated once per class load, and its EditorColor objects and example labels are shared by
    * every instance of this panel.
    */
   private final static EditorColorPair m_ColorPairs[] =
   {
      // MARC Colors
      new EditorColorPair("MARC tag",
         new EditorColor(OptionKey.EDITOR_MARC_TAG_COLOR, SierraColor.RECORD_EDITOR_MARC_TAG_COLOR),
         new EditorColor(OptionKey.EDITOR_MARC_TAG_BGCOLOR, SierraColor.RECORD_EDITOR_MARC_TAG_BGCOLOR),
         !ApplicationContext.Utils.systemIsSymposia()
      ),
      new EditorColorPair("MARC indicator",
         new EditorColor(OptionKey.EDITOR_MARC_IND_COLOR, SierraColor.RECORD_EDITOR_MARC_IND_COLOR),
         new EditorColor(OptionKey.EDITOR_MARC_IND_BGCOLOR, SierraColor.RECORD_EDITOR_MARC_IND_BGCOLOR),
         !ApplicationContext.Utils.systemIsSymposia()
      ),
      new EditorColorPair("Subfield tag",
         new EditorColor(OptionKey.EDITOR_SUBFIELD_COLOR, SierraColor.RECORD_EDITOR_SUBFIELD_COLOR),
         new EditorColor(OptionKey.EDITOR_SUBFIELD_BGCOLOR, SierraColor.RECORD_EDITOR_SUBFIELD_BGCOLOR),
         !ApplicationContext.Utils.systemIsSymposia()
      ),
      new EditorColorPair("URL links",
         new EditorColor(OptionKey.EDITOR_HYPERLINK_COLOR, SierraColor.RECORD_EDITOR_HYPERLINK_COLOR),
         new EditorColor(OptionKey.EDITOR_HYPERLINK_BGCOLOR, SierraColor.RECORD_EDITOR_HYPERLINK_BGCOLOR)
      ),
      new EditorColorPair("System-generated fields",
         new EditorColor(OptionKey.EDITOR_SYSTEM_COLOR, SierraColor.RECORD_EDITOR_SYSTEM_COLOR),
         new EditorColor(OptionKey.EDITOR_SYSTEM_BGCOLOR, SierraColor.RECORD_EDITOR_SYSTEM_BGCOLOR)
      ),
      new EditorColorPair("Z39.50: Field will not be loaded",
         new EditorColor(OptionKey.EDITOR_Z39_COLOR, SierraColor.RECORD_EDITOR_Z39_COLOR),
         new EditorColor(OptionKey.EDITOR_Z39_BGCOLOR, SierraColor.RECORD_EDITOR_Z39_BGCOLOR),
         !ApplicationContext.Utils.systemIsSymposia()
      ),

      // Invalid, Editable text
      new EditorColorPair("Invalid text",
         new EditorColor(OptionKey.EDITOR_INVALID_COLOR, SierraColor.RECORD_EDITOR_INVALID_COLOR),
         new EditorColor(OptionKey.EDITOR_INVALID_BGCOLOR, SierraColor.RECORD_EDITOR_INVALID_BGCOLOR)
      ),
      new EditorColorPair("Editable text",
         new EditorColor(OptionKey.EDITOR_EDITABLE_COLOR, SierraColor.RECORD_EDITOR_EDITABLE_COLOR),
         new EditorColor(OptionKey.EDITOR_EDITABLE_BGCOLOR, SierraColor.RECORD_EDITOR_EDITABLE_BGCOLOR)
      )
   };
   /**
    * Cache of character map names; null means not yet built. A failed load returns an empty array
    * without filling the cache, so the next call tries again.
    */
   private static Object[] m_AvailableCharacterMaps = null;
   /**
    * Builds the cache on the first call from the Unicode chart list. Each entry gives its name,
    * then a localized MARC-8 entry is added, and the names are sorted.
    */
   private static Object[] getAvailableCharacterMaps() {
      if (m_AvailableCharacterMaps == null)
      {
         List<String> workList = milstdprotocol.getUnicodecharts();
         if (workList == null) {
            iiilog.sysprint("unicodecharts loading failed");
            return new Object[0];
         }
         // Sized one larger than the list to leave room for the MARC-8 entry. Skipped comment
         // lines leave trailing slots that copyOf trims away. Example: 5 entries with 2 starting
         // with "#" give an array of 6, i ends at 3, MARC-8 goes to index 3, and copyOf keeps 4
         // names.
         m_AvailableCharacterMaps = new String[workList.size() + 1];
         String entry = "", mapName = "";
         int i = 0;
         Iterator<String> iter = workList.iterator();
         while (iter.hasNext())
         {
            entry = iter.next();
            if (entry.startsWith("#")) continue;
   
            StringTokenizer tokens = new StringTokenizer(entry, "|");
            // The map name is the text before the first "|". A non-comment entry needs at least
            // one non-delimiter character, or nextToken throws NoSuchElementException.
            mapName = tokens.nextToken();
            m_AvailableCharacterMaps[i] = mapName;
            i++;
         }
         m_AvailableCharacterMaps[i] = milstring.getInstance().getString("MARC-8 Plus!");
         m_AvailableCharacterMaps = Arrays.copyOf(m_AvailableCharacterMaps, i + 1);
         // The combo's order comes from this comparator, not from the order of the chart list.
         Arrays.sort(m_AvailableCharacterMaps, CharacterMapModel.charMapComparator);
      }
      return m_AvailableCharacterMaps;
   }

   /**
    * The four sub-panels are cached by their getters, so each is created once and the same
    * instance is returned every time.
    */
   private JPanel m_generalPanel;
   private JPanel m_fontPanel;
   private JPanel m_colorsPanel;
   private JPanel m_characterMapPanel;

   private JCheckBox m_UseDefaultFont;
   private JComboBox m_FontNamesCombo;
   private JComboBox m_FontSizeCombo;
   private JComboBox m_CharacterMapCombo;

   private JCheckBox m_BoldStyle;
   private JCheckBox m_ItalicStyle;

   private JCheckBox m_UseDefaultColors;
   /**
    * Grid that holds the ColorButtons; setOptions, updateOptions and the item handler find the
    * buttons by scanning its children.
    */
   private JPanel m_ColorsPanel;

   private JRadioButton m_FieldGroupTag;
   private JRadioButton m_FieldGroupLabel;

   private JCheckBox m_ShowMARCInfo;
   private JCheckBox m_ShowMARCFieldGroup;
   private JCheckBox m_ShowMARCValidationBib;
   private JCheckBox m_ShowMARCValidationAuth;
   private JCheckBox m_ShowMARCValidationCheckin;

   private JCheckBox m_OverwriteMARC;
   private JCheckBox m_AssignTag;

   /**
    * Set by any listener event and cleared at the end of setOptions, so it reports user edits made
    * after the last load.
    */
   private boolean m_bDataChanged;
   /**
    * One handler serves every widget and tells them apart by event source.
    */
   private ChangeHandler m_ChangeHandler = new ChangeHandler();

   /**
    * A non-standalone panel adds nothing to itself; the caller must place the panels returned by
    * the getters.
    */
   public EditorOptionsPanel() {
      this(false);
   }

   /**
    * Widgets must exist before the get*Panel calls, because the panel builders add these fields.
    */
   public EditorOptionsPanel(boolean standalone) {
      super(new BorderLayout());

      m_CharacterMapCombo = new SierraJComboBox(getAvailableCharacterMaps());
      m_CharacterMapCombo.addActionListener(m_ChangeHandler);
      // The combo is disabled when no character map is available. The panel's own setEnabled call
      // does not reach its children, so this call is the one that takes effect.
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

      // Sizes are the strings "8" through "23" (16 items). setOptions selects by
      // String.valueOf(font size), so stored sizes outside this range find no matching item.
      Vector sizes = new Vector(17);
      for(int i = 8; i < 24; i++) sizes.add(String.valueOf(i));

      m_FontSizeCombo = new SierraJComboBox(sizes);
      m_FontSizeCombo.addActionListener(m_ChangeHandler);

      m_BoldStyle = computil.getJCheckbox("Bold", 2.5);
      m_BoldStyle.addItemListener(m_ChangeHandler);

      m_ItalicStyle = computil.getJCheckbox("Italic", 2.5);
      m_ItalicStyle.addItemListener(m_ChangeHandler);

      m_UseDefaultColors = computil.getJCheckbox("Use default colors", 2.5);
      m_UseDefaultColors.addItemListener(m_ChangeHandler);

      m_FieldGroupTag = computil.getJRadioButton("tag", 2.0);
      m_FieldGroupTag.addItemListener(m_ChangeHandler);

      m_FieldGroupLabel = computil.getJRadioButton("label", 2.0);
      m_FieldGroupLabel.addItemListener(m_ChangeHandler);

      // The group makes tag and label mutually exclusive. A switch fires item events on both
      // buttons, one for the deselect and one for the select.
      ButtonGroup bg = new ButtonGroup();
      bg.add(m_FieldGroupTag);
      bg.add(m_FieldGroupLabel);

      m_ShowMARCInfo = computil.getJCheckbox("Show MARC tags/indicators", 1.8);
      m_ShowMARCInfo.addItemListener(m_ChangeHandler);

      m_ShowMARCFieldGroup = computil.getJCheckbox("Show field group information for MARC fields");
      m_ShowMARCFieldGroup.addItemListener(m_ChangeHandler);

      m_ShowMARCValidationBib = computil.getJCheckbox(RecordType.BIB.getRawTitleDisplay());
      m_ShowMARCValidationBib.addItemListener(m_ChangeHandler);

      m_ShowMARCValidationAuth = computil.getJCheckbox(RecordType.AUTHORITY.getRawTitleDisplay());
      m_ShowMARCValidationAuth.addItemListener(m_ChangeHandler);

      m_ShowMARCValidationCheckin = computil.getJCheckbox(RecordType.CHECKIN.getRawTitleDisplay());
      m_ShowMARCValidationCheckin.addItemListener(m_ChangeHandler);

      m_OverwriteMARC = computil.getJCheckbox("Overwrite MARC tags/indicators");
      m_OverwriteMARC.addItemListener(m_ChangeHandler);

      m_AssignTag = computil.getJCheckbox("Update field group tag when MARC tagging changes");
      m_AssignTag.addItemListener(m_ChangeHandler);

      // All panels are built even when not standalone, so m_ColorsPanel exists before setOptions
      // or updateOptions scan it.
      getGeneralPanel();
      getFontPanel();
      getColorsPanel();
      getCharacterMapPanel();

      if (standalone) {
         pack();
      }

      UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
   }

   /**
    * Only called for standalone use. A component has one parent, so adding these cached panels to
    * tabs would pull them out of any external container.
    */
   private void pack() {
      iiitabpane tabPane = new iiitabpane();

      milstring ms = milstring.getInstance();
      tabPane.addTab(ms.getString("Editor"), getGeneralPanel());
      tabPane.addTab(ms.getString("Font"), getFontPanel());
      tabPane.addTab(ms.getString("Colors"), getColorsPanel());
      tabPane.addTab(ms.getString("Default Character Map"), getCharacterMapPanel());

      add(tabPane, BorderLayout.CENTER);
   }

   /**
    * Copies options into the widgets. Each setSelected or setSelectedItem that changes state fires
    * ChangeHandler, so the handler's side effects (enabling, resetting colors) happen here too.
    */
   public void setOptions(Options options) {
      //-----------------------------------------------------------
      // Color section
      //-----------------------------------------------------------
      boolean hasColorsDefined = false;

      int cnt = m_ColorsPanel.getComponentCount();
      for(int i = 0; i < cnt; i++) {
         Component c = m_ColorsPanel.getComponent(i);
         if (c instanceof ColorButton) {
            ColorButton button = (ColorButton) c;
            Color color = options.getColor(button.getKey());
            // A missing color falls back to the default. A stored color counts as user-defined
            // only if it differs from the default.
            if (color == null) {
               button.setColor(button.getDefaultColor());
            } else {
               if (!hasColorsDefined)
                  hasColorsDefined = !color.equals(button.getDefaultColor());
               button.setColor(options.getColor(button.getKey()));
            }
         }
      }

      // Example: if every stored color equals its default, or none is stored, the box is checked.
      // If the box was unchecked, checking it fires the handler, which disables the buttons and
      // resets them to their defaults.
      m_UseDefaultColors.setSelected(!hasColorsDefined);

      //-----------------------------------------------------------
      // Font section
      //-----------------------------------------------------------
      Font font =  options.getFont(OptionKey.EDITOR_FONT);

      // The font controls are disabled directly, because setSelected(true) fires no event when the
      // box is already checked.
      if (font == null) {
         m_UseDefaultFont.setSelected(true);

         m_FontNamesCombo.setEnabled(false);
         m_FontSizeCombo.setEnabled(false);
         m_BoldStyle.setEnabled(false);
         m_ItalicStyle.setEnabled(false);
      } else {
         // If the box was checked, unchecking it fires the handler, which enables the font
         // controls.
         m_UseDefaultFont.setSelected(false);

         m_FontNamesCombo.setSelectedItem(font.getName());
         m_FontSizeCombo.setSelectedItem(String.valueOf(font.getSize()));

         // Font.BOLD is 1 and Font.ITALIC is 2, so 3 means both. Plain (0) and any other value,
         // such as the 4 that updateOptions writes for no style, clear both boxes.
         switch(font.getStyle()) {
            case Font.BOLD:
               m_BoldStyle.setSelected(true);
               m_ItalicStyle.setSelected(false);
               break;

            case Font.ITALIC:
               m_BoldStyle.setSelected(false);
               m_ItalicStyle.setSelected(true);
               break;
            case Font.BOLD | Font.ITALIC:
               m_BoldStyle.setSelected(true);
               m_ItalicStyle.setSelected(true);
               break;
            default:
               m_BoldStyle.setSelected(false);
               m_ItalicStyle.setSelected(false);
         }
      }

      // Any value other than the tag constant, including a missing one, selects the label radio.
      String fg = options.getValue(OptionKey.EDITOR_FIELD_GROUP_DISPLAY);
      if (RecordConstants.ShowFieldGroupTag.toString().equals(fg)) {
         m_FieldGroupTag.setSelected(true);
      } else {
         m_FieldGroupLabel.setSelected(true);
      }

      // If a key is absent the defaults are: show MARC info on, show field group on, overwrite
      // off, assign tag on.
      m_ShowMARCInfo.setSelected(options.getBooleanValue(OptionKey.EDITOR_SHOW_MARC_INFO, true));
      m_ShowMARCFieldGroup.setSelected(options.getBooleanValue(OptionKey.EDITOR_SHOW_MARC_FIELD_GROUP, true));

      m_OverwriteMARC.setSelected(options.getBooleanValue(OptionKey.EDITOR_OVERWRITE_MARC, false));
      m_AssignTag.setSelected(options.getBooleanValue(OptionKey.EDITOR_ASSIGN_TAG, true));

      // The stored value is the record type identifiers joined together, and each box checks for
      // its identifier as a substring. A missing value is treated as empty, which leaves all three
      // unchecked.
      String mv = options.getValue(OptionKey.EDITOR_SHOW_RECTYPES_MARC_VALIDATION);
      if (mv == null) mv = "";
      m_ShowMARCValidationBib.setSelected(mv.indexOf(RecordType.BIB.getIdentifier()) >= 0);
      m_ShowMARCValidationAuth.setSelected(mv.indexOf(RecordType.AUTHORITY.getIdentifier()) >= 0);
      m_ShowMARCValidationCheckin.setSelected(mv.indexOf(RecordType.CHECKIN.getIdentifier()) >= 0);

      m_CharacterMapCombo.setSelectedItem(options.getValue(OptionKey.CHARACTER_MAP));
      // Cleared last because the selections above can fire ChangeHandler, which sets the flag.
      setDataChanged(false);
   }

   /**
    * Writes every key on each call, whatever the changed flag says.
    */
   public void updateOptions(Options options) {
      //-----------------------------------------------------------
      // Color section
      //-----------------------------------------------------------
      boolean useDefaultColor = m_UseDefaultColors.isSelected();
      int cnt = m_ColorsPanel.getComponentCount();
      for(int i = 0; i < cnt; i++) {
         Component c = m_ColorsPanel.getComponent(i);
         if (c instanceof ColorButton) {
            ColorButton button = (ColorButton) c;
            // With defaults selected, the default color is written explicitly rather than removing
            // the key. A later setOptions then finds every color equal to its default and checks
            // the box again.
            if (useDefaultColor) {
               options.putColor(button.getKey(), button.getDefaultColor());
            } else {
               options.putColor(button.getKey(), button.getColor());
            }
         }
      }

      //-----------------------------------------------------------
      // Font section
      //-----------------------------------------------------------
      if (m_UseDefaultFont.isSelected()) {
         // An empty value is written to signal the default font.
         options.putValue(OptionKey.EDITOR_FONT, "");
      } else {
         // Bold adds 1 and italic adds 2, which match Font.BOLD and Font.ITALIC, so both give 3.
         int fontStyle = 0;
         if (m_BoldStyle.isSelected()) fontStyle++;
         if (m_ItalicStyle.isSelected()) fontStyle += 2;

         if (fontStyle == 0) fontStyle = 4; //-- Font.PLAIN = 0, which means no font style set!

         // Format is name,style,size. Example: Serif with bold at 12 gives "Serif,1,12", and plain
         // Monospaced at 10 gives "Monospaced,4,10".
         StringBuffer buf = new StringBuffer();
         buf.append(m_FontNamesCombo.getSelectedItem());
         buf.append(",");
         buf.append(fontStyle);
         buf.append(",");
         buf.append(m_FontSizeCombo.getSelectedItem());

         options.putValue(OptionKey.EDITOR_FONT, buf.toString());
      }

      options.putValue(OptionKey.EDITOR_FIELD_GROUP_DISPLAY,
         m_FieldGroupLabel.isSelected()
            ? RecordConstants.ShowFieldGroupLabel.toString()
            : RecordConstants.ShowFieldGroupTag.toString()
      );

      options.putBoolean(OptionKey.EDITOR_SHOW_MARC_INFO, m_ShowMARCInfo.isSelected());
      options.putBoolean(OptionKey.EDITOR_SHOW_MARC_FIELD_GROUP, m_ShowMARCFieldGroup.isSelected());
      // Identifiers are always joined in the order bib, authority, checkin. Example: bib and
      // checkin checked gives the bib identifier followed directly by the checkin identifier. None
      // checked gives an empty string.
      options.putValue(OptionKey.EDITOR_SHOW_RECTYPES_MARC_VALIDATION,
         (m_ShowMARCValidationBib.isSelected() ? RecordType.BIB.getIdentifier() : "") +
         (m_ShowMARCValidationAuth.isSelected() ? RecordType.AUTHORITY.getIdentifier() : "") +
         (m_ShowMARCValidationCheckin.isSelected() ? RecordType.CHECKIN.getIdentifier() : "")
      );

      options.putBoolean(OptionKey.EDITOR_OVERWRITE_MARC, m_OverwriteMARC.isSelected());
      options.putBoolean(OptionKey.EDITOR_ASSIGN_TAG, m_AssignTag.isSelected());

      // With no selection, for instance an empty map list, the stored character map is left
      // unchanged.
      if (m_CharacterMapCombo.getSelectedItem() != null)
         options.putValue(OptionKey.CHARACTER_MAP, m_CharacterMapCombo.getSelectedItem().toString());
   }

   public JPanel getFontPanel() {
      if (m_fontPanel == null) {
         m_fontPanel = createFontPanel();
      }
      return m_fontPanel;
   }

   /**
    * Stacks the default-font box, a Name/Size row and a Style row. Each row sits at
    * BEFORE_LINE_BEGINS of a BorderLayout wrapper, which keeps it at the leading edge instead of
    * centered.
    */
   private JPanel createFontPanel() {
      JPanel panel = new JPanel(new stacklayout(5));
      JPanel row, wrapper;

      panel.add(m_UseDefaultFont);

      row = new JPanel();
      row.add(computil.getJLabelFor("&Name", m_FontNamesCombo));
      row.add(this.m_FontNamesCombo);

      row.add(Box.createHorizontalStrut(5));

      row.add(computil.getJLabelFor("&Size", m_FontSizeCombo));
      row.add(this.m_FontSizeCombo);

      wrapper = new JPanel(new BorderLayout());
      wrapper.add(row, BorderLayout.BEFORE_LINE_BEGINS);
      panel.add(wrapper);

      row = new JPanel();
      row.add(computil.getJLabel("Style"));
      row.add(this.m_BoldStyle);

      row.add(Box.createHorizontalStrut(5));
      row.add(this.m_ItalicStyle);

      // A component has only one parent, so the wrapper add below moves the style row out of
      // panel. The row ends up only inside the wrapper.
      panel.add(row);

      wrapper = new JPanel(new BorderLayout());
      wrapper.add(row, BorderLayout.BEFORE_LINE_BEGINS);
      panel.add(wrapper);

      panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 0));

      return panel;
   }

   public JPanel getColorsPanel() {
      if (m_colorsPanel == null)
         m_colorsPanel = createColorsPanel();
      return m_colorsPanel;
   }

   /**
    * Puts a header row and one grid row per available color pair under the default-colors box. The
    * grid is built only once, even if this method runs again.
    */
   private JPanel createColorsPanel() {
      JPanel panel = new JPanel(new stacklayout(5));
	    panel.add(m_UseDefaultColors, BorderLayout.BEFORE_LINE_BEGINS);

      if (m_ColorsPanel == null) {
         m_ColorsPanel = new JPanel(new GridBagLayout());

         // Header cells use gridy 0. RELATIVE gridx places each add to the right of the previous
         // one in the same row. GridBagLayout copies the constraints on each add, so raising gridy
         // later leaves earlier cells where they are.
         iiigbc gbc = new iiigbc(
            iiigbc.RELATIVE, 0, 1, 1, 0.0, 0.0,
            iiigbc.WEST,
            iiigbc.NONE,
            new Insets(0, 0, 0, 0), 0, 0
         );

         iiigbc btngbc = new iiigbc(
            iiigbc.RELATIVE, 0, 1, 1, 0.0, 0.0,
            iiigbc.CENTER,
            iiigbc.NONE,
            new Insets(0, 0, 0, 0), 0, 0
         );

         // Empty cell above the row-label column.
         m_ColorsPanel.add(new JLabel(""), gbc);

         JLabel lbl = computil.getJLabel("Foreground");
         lbl.setHorizontalAlignment(SwingConstants.CENTER);
         lbl.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
         m_ColorsPanel.add(lbl, gbc);

         lbl = computil.getJLabel("Background");
         lbl.setHorizontalAlignment(SwingConstants.CENTER);
         lbl.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 5));
         m_ColorsPanel.add(lbl, gbc);

         lbl = computil.getJLabel("Example");
         m_ColorsPanel.add(lbl, gbc);

         int len = m_ColorPairs.length;

         EditorColorPair pair;
         for (int i = 0; i < len; i++) {
            pair = m_ColorPairs[i];

            // Both constraint objects move down together only for pairs that are shown, so hidden
            // pairs leave no gaps. Example: on a Symposia system 4 of the 8 pairs are hidden and
            // the other 4 fill rows 1 to 4.
            if (pair.isAvailable()) {
               gbc.gridy++; btngbc.gridy++;
               m_ColorsPanel.add(computil.getJLabel(pair.label), gbc);
               m_ColorsPanel.add(createColorButton(pair.foreground), btngbc);
               m_ColorsPanel.add(createColorButton(pair.background), btngbc);
               // The example label is cached per pair, and colorChanged keeps its colors in step
               // with the buttons.
               m_ColorsPanel.add(pair.getExampleLabel(), btngbc);
            }
         }

      }
      panel.add(m_ColorsPanel);

		  panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 0));
      return panel;
   }

   public JPanel getGeneralPanel() {
      if (m_generalPanel == null)
         m_generalPanel = createGeneralPanel();
      return m_generalPanel;
   }

   /**
    * The field group row is always shown. The MARC options appear only on non-Symposia systems,
    * yet setOptions and updateOptions still load and write their values when hidden.
    */
   private JPanel createGeneralPanel() {
      JPanel panel = new JPanel(new stacklayout(5));
      JPanel validationPanel;
      JPanel cbPanel;
      Box box = new Box(BoxLayout.LINE_AXIS);

      box.add(computil.getJLabel("Show field group:", 2.0));
      box.add(Box.createHorizontalStrut(15));
      box.add(m_FieldGroupTag);
      box.add(Box.createHorizontalStrut(5));
      box.add(m_FieldGroupLabel);

      panel.add(box);

      if (!ApplicationContext.Utils.systemIsSymposia()) {
         panel.add(m_ShowMARCInfo);
         panel.add(m_ShowMARCFieldGroup);

         validationPanel = new JPanel(new stacklayout(1));
         validationPanel.add(computil.getJLabel("Show MARC validation:"));

         cbPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
         cbPanel.add(m_ShowMARCValidationBib);
         cbPanel.add(m_ShowMARCValidationAuth);
         cbPanel.add(m_ShowMARCValidationCheckin);

         validationPanel.add(cbPanel);

         panel.add(validationPanel);
         panel.add(m_OverwriteMARC);
         panel.add(m_AssignTag);
      }

      panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 0));

      return panel;
   }

   public JPanel getCharacterMapPanel() {
      if (m_characterMapPanel == null)
         m_characterMapPanel = createCharacterMapPanel();

      return m_characterMapPanel;
   }

   /**
    * Holds the shared character map combo under a titled border.
    */
   private JPanel createCharacterMapPanel() {
      JPanel panel = new JPanel(new stacklayout(5));
      Box box = Box.createHorizontalBox();
      
      panel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Default Code Chart")));

   	box.add(this.m_CharacterMapCombo, BorderLayout.CENTER);
      panel.add(box, new iiigbc(0, 1, 1, 1, 1.0, 1.0, iiigbc.WEST, iiigbc.HORIZONTAL));

      panel.setEnabled(CharacterMap.isAvailable());

      return panel;
   }

   /**
    * Clicks reach ChangeHandler, which opens the color chooser.
    */
   private ColorButton createColorButton(EditorColor editorColor) {
      ColorButton button = new ColorButton(editorColor);
      button.addActionListener(m_ChangeHandler);
      return button;
   }

   private void setDataChanged(boolean b) {
      m_bDataChanged = b;
   }

   public boolean isDataChanged() {
      return m_bDataChanged;
   }

   /**
    * Shows a modal dialog owned by the window that contains c. It returns false without showing
    * anything if that window is neither a Frame nor a Dialog. Options is modified only when OK is
    * pressed.
    */
   public static boolean editPreferences(final Options options, Component c) {
      String sTitle = milstring.getInstance().getString("Editor Preferences");
      JDialog dialog = null;
      Window window = SwingUtilities.getWindowAncestor(c);
      if (window instanceof Frame) {
         dialog = new JDialog((Frame)window, sTitle, true);
      } else if (window instanceof Dialog) {
         dialog = new JDialog((Dialog)window, sTitle, true);
      }

      if (dialog == null) return false;

      // Mutable holder: the anonymous listeners can only capture final locals, so they report the
      // outcome by changing this object's fields.
      class DialogResult {
         private JDialog dlg;
         private boolean result;
      }

      final DialogResult dlgResult = new DialogResult();
      dlgResult.dlg = dialog;
      dlgResult.result = false;

      JPanel contentPanel = new JPanel(new BorderLayout());
      final EditorOptionsPanel panel = new EditorOptionsPanel(true);

      panel.setOptions(options);
      contentPanel.add(panel, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();

      JButton okBtn = computil.getJButton("&OK");
      okBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            panel.updateOptions(options);
            dlgResult.result = true;
            dlgResult.dlg.setVisible(false);
            dlgResult.dlg.dispose();
         }
      });
      buttonPanel.add(okBtn);

      final JButton cancelBtn = computil.getJButton("&Cancel");
      cancelBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dlgResult.dlg.setVisible(false);
            dlgResult.dlg.dispose();
         }
      });
      buttonPanel.add(cancelBtn);

      contentPanel.add(buttonPanel, BorderLayout.SOUTH);

      // Closing the window goes through Cancel, so options stay untouched and the result stays
      // false.
      dlgResult.dlg.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            cancelBtn.doClick();
         }
      });
      dlgResult.dlg.setContentPane(contentPanel);
      dlgResult.dlg.pack();
      // The dialog is modal, so this call blocks until OK or Cancel hides it, and the result is
      // read only after the user has chosen.
      dlgResult.dlg.show();

      return dlgResult.result;
   }

   /**
    * Drops the handler reference and removes all child components from the panel.
    */
   public void prepareForGc() {
      m_ChangeHandler = null;
      this.removeAll();
   }

   /**
    * Every action or item event marks the panel changed. Some item events also keep dependent
    * controls consistent.
    */
   private class ChangeHandler implements ActionListener, ItemListener {
      public void actionPerformed(ActionEvent e)
      {
      	Object source = e.getSource();
			
		  // For a color button, the chooser opens with the current color. A null result (chooser
		  // cancelled) keeps the color but still marks the data changed.
		  if (source instanceof ColorButton) {
	         ColorButton button = (ColorButton) source;
	         Color color = computil.chooseColor(EditorOptionsPanel.this,
	            "Choose a color", button.getColor());

	         if (color != null) {
	            button.setColor(color);
	         }
         }

         setDataChanged(true);
      }
      
 
      /**
       * Runs on both selection and deselection. The checks are made against the widget's new
       * state.
       */
      public void itemStateChanged(ItemEvent e)
      {
         if (e.getSource() == m_UseDefaultFont) {
            boolean b = !m_UseDefaultFont.isSelected();

            m_FontNamesCombo.setEnabled(b);
            m_FontSizeCombo.setEnabled(b);
            m_BoldStyle.setEnabled(b);
            m_ItalicStyle.setEnabled(b);
         } else if( e.getSource() == m_UseDefaultColors) {
            // Checking the box disables the buttons and resets them to their defaults. Unchecking
            // it re-enables them but keeps the colors they now have.
            boolean b = !m_UseDefaultColors.isSelected();
            for(int i = 0; i < m_ColorsPanel.getComponentCount(); i++) {
               Component c = m_ColorsPanel.getComponent(i);
               if (c instanceof ColorButton) {
                  ColorButton button = (ColorButton)c;
                  button.setEnabled(b);
                  if (!b) button.setColor(button.getDefaultColor());
               }
            }
         } else if (e.getSource() == m_ShowMARCInfo) {
            // The two MARC display boxes cannot both be off. Example: with only field group
            // checked, unchecking it checks MARC info again.
            if (!m_ShowMARCInfo.isSelected()) {
               m_ShowMARCFieldGroup.setSelected(true);
            }
         } else if (e.getSource() == m_ShowMARCFieldGroup) {
            if (!m_ShowMARCFieldGroup.isSelected()) {
               m_ShowMARCInfo.setSelected(true);
            }
         }

        setDataChanged(true);
      }
   }

   /**
    * Pairs a foreground and a background color with one example label that shows both.
    */
   private static class EditorColorPair
   {
      private String label;
      private EditorColor foreground;
      private EditorColor background;
      private JLabel exampleLbl;
      private boolean available;

      private EditorColorPair(String label, EditorColor fg, EditorColor bg) {
         this(label, fg, bg, true);
      }

      private EditorColorPair(String label, EditorColor fg, EditorColor bg, boolean avail) {
         this.label = label;
         this.foreground = fg;
         this.background = bg;
         // The back-pointer lets EditorColor.setColor notify the pair, which repaints the example
         // label.
         this.foreground.parent = this.background.parent = this;
         this.available = avail;
      }

      /**
       * Created once, using the colors current at that moment. Later changes arrive through
       * colorChanged.
       */
      public JLabel getExampleLabel() {
         if (exampleLbl == null) {
          	exampleLbl = computil.getJLabel("Text");
            exampleLbl.setOpaque(true);
            exampleLbl.setForeground(foreground.getColor());
            exampleLbl.setBackground(background.getColor());
         }
         return exampleLbl;
      }

      /**
       * Uses identity comparison to decide which side of the label to update.
       */
      public void colorChanged(EditorColor editorColor) {
         JLabel lbl = getExampleLabel();
         if (editorColor == foreground)
            lbl.setForeground(editorColor.getColor());
         else if (editorColor == background)
            lbl.setBackground(editorColor.getColor());
      }

      public boolean isAvailable() {
         return available;
      }
   }

   /**
    * A null color means the default color is in effect.
    */
   private static class EditorColor implements loginOptions.NamedColor {
      private EditorColorPair parent;
      private OptionKey key;
      private Color defaultColor;
      private Color color;
      private String uiKey;

      private EditorColor(OptionKey key, Color defaultColor) {
         this.key = key;
         this.defaultColor = defaultColor;
      }

      /**
       * The default is resolved from UIManager on first use.
       */
      private EditorColor(OptionKey key, String uiKey) {
         this.key = key;
         this.uiKey = uiKey;
      }

      public boolean hasColor() {
         return this.color != null;
      }

      public Color getColor() {
         return hasColor() ? color : getDefaultColor();
      }

      public void setColor(Color color) {
         this.color = color;
         if (parent != null)
            parent.colorChanged(this);
      }

      public String getLabel() {
         return "";
      }

      public OptionKey getKey() {
         return key;
      }

      /**
       * Looks up the UIManager color the first time and caches it. If UIManager has no entry, the
       * value stays null and the lookup runs again on the next call.
       */
      public Color getDefaultColor() {
         if (defaultColor == null && uiKey != null)
            defaultColor = UIManager.getColor(uiKey);
         return defaultColor;
      }
   }

   /**
    * Button with no border or fill, so only its colored-square icon shows the current color.
    */
   private static class ColorButton extends JButton {
      private EditorColor editorColor;

      private ColorButton(EditorColor editorColor) {
         super();
         this.editorColor = editorColor;
         setHorizontalAlignment(SwingConstants.CENTER);
         setBorderPainted(false);
         setContentAreaFilled(false);
         setMargin(new Insets(2, 5, 2, 5));
         // Also syncs the pair's example label, because EditorColor.setColor notifies the parent.
         setColor(editorColor.getColor());
      }

      /**
       * The icon uses the resolved color. Example: setColor(null) clears the explicit color, so
       * the icon shows the default.
       */
      private void setColor(Color color) {
         editorColor.setColor(color);
         setIcon(new coloredsquareicon(getColor()));
      }

      public Color getColor() {
         return editorColor.getColor();
      }

      public OptionKey getKey() {
         return editorColor.getKey();
      }

      public Color getDefaultColor() {
         return editorColor.getDefaultColor();
      }
   }

}
