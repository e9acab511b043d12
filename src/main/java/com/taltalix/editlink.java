/*
 * Swing panel that, depending on its mode, does one of two jobs: it edits a serial link's pattern
 * (frequency, chronology captions, main and alternate enumeration levels, claiming and binding
 * defaults), or it collects the start dates, enumeration and box fields used when boxes are added
 * to a card. A caller first runs setMode, which stores the linkmodel and box JTable, builds the
 * widgets on first use, loads them through updateView and then attaches listeners. pack then lays
 * out one of three screens for the current mode and the m_bAdvanced layout flag. Values flow back
 * through updateModel, which writes the link only in the edit, create and two configure modes, and
 * through updateBoxModel, which copies the start fields into a given boxmodel. Frequency changes,
 * level-count changes and the Advanced/Simple toggle rebuild the layout through pack.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.envvariables;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance serves every mode. The constructor only allocates the widget arrays, the widgets
 * themselves are created on the first setMode, and m_nMode stays -1 until then so removeListeners
 * can skip widgets that do not yet exist.
 */
class editlink extends iiipanel implements ActionListener, ChangeListener, FocusListener, KeyListener {
   /**
    * Most branches in this class compare m_nMode with the literal numbers 0 to 11 rather than with
    * these names, so the numeric values are what the layout, loading and saving code actually
    * depends on.
    */
   public static final int EDIT_CARD_MODE = 0;
   public static final int CREATE_CARD_MODE = 1;
   public static final int EXTRAPOLATE_MODE = 2;
   public static final int ADD_BBU_BOXES_MODE = 3;
   public static final int ADD_BBU_BOXES_BEFORE_MODE = 4;
   public static final int ADD_SUPPLEMENT_BOXES_MODE = 5;
   public static final int ADD_SUPPLEMENT_BOXES_BEFORE_MODE = 6;
   public static final int ADD_INDEX_BOXES_MODE = 7;
   public static final int ADD_INDEX_BOXES_BEFORE_MODE = 8;
   public static final int ARCHIVE_MODE = 9;
   public static final int START_INDEX_BOXES_MODE = 10;
   public static final int START_SUPPLEMENT_BOXES_MODE = 11;
   public static final int DUAL = 2;
   public static final int TRIPLE = 3;
   public static final int NOTMULTIPLE = 1;
   /**
    * The constructor overwrites this initial 0 with -1, which marks "no mode set yet" for
    * removeListeners.
    */
   private int m_nMode = EDIT_CARD_MODE;
   /**
    * The titles below are translated once, when the class loads, through this shared milstring
    * instance.
    */
   public static milstring m_String = milstring.getInstance();
   public static final String EDIT_CARD_TITLE = m_String.getString("Edit Card");
   public static final String CREATE_CARD_TITLE = m_String.getString("Create Card");
   public static final String EXTRAPOLATE_TITLE = m_String.getString("Extrapolate Boxes");
   public static final String ADD_BBU_BOXES_TITLE = m_String.getString("Add Issue Boxes");
   public static final String ADD_BBU_BOXES_BEFORE_TITLE = m_String.getString("Add Issue Boxes");
   public static final String ADD_SUPPLEMENT_BOXES_TITLE = m_String.getString("Add Supplement Boxes");
   public static final String ADD_SUPPLEMENT_BOXES_BEFORE_TITLE = m_String.getString("Add Supplement Boxes");
   public static final String ADD_INDEX_BOXES_TITLE = m_String.getString("Add Index Boxes");
   public static final String ADD_INDEX_BOXES_BEFORE_TITLE = m_String.getString("Add Index Boxes");
   public static final String ARCHIVE_TITLE = m_String.getString("Extrapolate Boxes");
   public static final String START_INDEX_BOXES_TITLE = m_String.getString("Configure Index");
   public static final String START_SUPPLEMENT_BOXES_TITLE = m_String.getString("Configure Supplement");
   /**
    * Chooses the advanced layout (all enumeration levels, alternate enumeration, chronology
    * captions) or the simple one. updateLinkModel stores it in the link as enum type 'A' or 'S',
    * and setMode reads it back from that type for the edit and configure modes.
    */
   private boolean m_bAdvanced = true;
   private linkmodel m_LinkModel;
   private JScrollPane m_ScrollPane;
   private static final int YEAR = 0;
   private static final int MONTH = 1;
   private static final int DAY = 2;
   private combobox m_Frequency;
   /**
    * Three rows of year/month/day cover fields. Row one is the start issue. packDates shows row
    * two only for frequency codes s, c, i and j, and row three only for i and j, matching
    * getNumberOfDateBoxes.
    */
   private milsercoverfield m_StartCoverDateYear;
   private milsercoverfield m_StartCoverDateMonth;
   private milsercoverfield m_StartCoverDateDay;
   private milsercoverfield m_SecondCoverDateYear;
   private milsercoverfield m_SecondCoverDateMonth;
   private milsercoverfield m_SecondCoverDateDay;
   private milsercoverfield m_ThirdCoverDateYear;
   private milsercoverfield m_ThirdCoverDateMonth;
   private milsercoverfield m_ThirdCoverDateDay;
   private iiitextfield m_DaysBtwIss;
   private iiitextfield m_OpacLabel;
   private AnyDatefield m_TransactionDate;
   private JCheckBox m_AutCheckBox;
   private uipropertychangelistener m_AutUIListener;
   private JComboBox m_EnumLevelCount;
   /**
    * Parallel arrays indexed by enumeration level, sized 6 for the main enumeration and 2 for the
    * alternate one. In the advanced layout, level 0 never shows a limit or rollover field.
    */
   private iiitextfield[] m_EnumLevel;
   private iiitextfield[] m_EnumLevelBegin;
   private iiitextfield[] m_EnumLevelLimit;
   private combobox[] m_EnumLevelRollover;
   private combobox[] m_EnumLevelMode;
   private JComboBox m_AltEnumLevelCount;
   private iiitextfield[] m_AltEnumLevel;
   private iiitextfield[] m_AltEnumLevelBegin;
   private iiitextfield[] m_AltEnumLevelLimit;
   private combobox[] m_AltEnumLevelRollover;
   private combobox[] m_AltEnumLevelMode;
   /**
    * Indexed by chronology level 0 to 2. m_ChronCapLabel repeats each caption as a column header
    * above the matching date field in packDates.
    */
   private JCheckBox[] m_CoverCapChecks;
   private iiitextfield[] m_ChronCapText;
   private JLabel[] m_ChronCapLabel;
   private JCheckBox[] m_EnumCapChecks;
   private JCheckBox[] m_AltEnumCapChecks;
   private iiitextfield m_ClaimDays;
   private iiitextfield m_BindingUnit;
   private iiitextfield m_BindingDelay;
   private JButton m_Finish;
   private JButton m_Advanced;
   private JCheckBox m_BindWIssues;
   private JTable m_BoxTable;
   private combobox m_Status;
   private filtertextarea m_Note;
   private iiitextfield m_Claims;
   private iiitextfield m_CopiesRcvd;
   /**
    * Holds the event most recently built by fireActionEvent.
    */
   private transient ActionEvent actionEvent = null;
   private static milserconst m_Const = new milserconst();
   /**
    * Set only by the four-argument setMode and cleared only by resetWarning. While it is non-null,
    * packEditLink shows it in bold above the configure message.
    */
   private String m_sWarning = null;
   private static String m_sConfigureMsg = m_String.getString("must be configured before continuing");
   private boolean m_bIsEditable = true;
   /**
    * Read once, at class load. Only a value equal to "false" turns the claim fields off, and
    * m_bHasBind below works the same way for binding.
    */
   private static final boolean m_bHasClaim = !EOFactory.getEO("has_ser_claim", "b", "true").equals("false");
   private static final boolean m_bHasBind = !EOFactory.getEO("has_ser_bind", "b", "true").equals("false");
   private statusbar m_statusBar = null;
   /**
    * True only while the deferred switch in frequencyChanged rebuilds the layout, so that the
    * caption panel built then gets a darker background.
    */
   private boolean m_bDarkerChronCaption = false;

   /**
    * The array sizes 6, 2 and 3 must agree with the literal loop bounds in initEditlink,
    * updateView and updateLinkModel, which index these arrays without checking their lengths.
    */
   editlink() {
      m_EnumLevel = new iiitextfield[6];
      m_EnumLevelBegin = new iiitextfield[6];
      m_EnumLevelLimit = new iiitextfield[6];
      m_EnumLevelRollover = new combobox[6];
      m_EnumLevelMode = new combobox[6];
      m_AltEnumLevel = new iiitextfield[2];
      m_AltEnumLevelBegin = new iiitextfield[2];
      m_AltEnumLevelLimit = new iiitextfield[2];
      m_AltEnumLevelRollover = new combobox[2];
      m_AltEnumLevelMode = new combobox[2];
      m_CoverCapChecks = new SierraJCheckBox[3];
      m_ChronCapText = new iiitextfield[3];
      m_ChronCapLabel = new JLabel[3];
      m_EnumCapChecks = new SierraJCheckBox[6];
      m_AltEnumCapChecks = new SierraJCheckBox[2];
      computil.applyComponentOrientation(this);
      // Replaces the field's initial 0 so that removeListeners treats the panel as never
      // configured until setMode runs.
      this.m_nMode = -1;
   }

   /**
    * Creates every widget exactly once. setMode calls this only while m_ScrollPane is null, and
    * m_ScrollPane is assigned first, so it acts as the "already built" marker.
    */
   private void initEditlink() {
      this.m_ScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      this.m_BindWIssues = computil.getJCheckbox("Bind with &issues");
      this.m_AutCheckBox = computil.getJCheckbox("&Use Autumn instead of Fall");
      this.m_AutUIListener = new uipropertychangelistener(this.m_AutCheckBox);
      this.m_Status = new combobox();
      // Status codes and their descriptions come from boxlabels as two parallel vectors.
      // packFields later reads the code vector back by selected index.
      Vector vCode = boxlabels.getInstance().getBoxStatusCodeVector();
      Vector vDesc = boxlabels.getInstance().getBoxStatusDescVector();
      this.m_Status.setCodeVector(vCode, true);
      this.m_Status.setDescVector(vDesc);
      this.m_Claims = new iiitextfield();
      // Typing '|' is blocked in this field and in the other free-text fields created here.
      this.m_Claims.setExcludeKeys("|");
      this.m_CopiesRcvd = new iiitextfield();
      this.m_CopiesRcvd.setExcludeKeys("|");
      this.m_Note = new filtertextarea(255);
      this.m_Note.setExcludeKeys("|");
      this.m_Note.setLineWrap(true);
      this.m_Note.setAcceptReturn(false);
      this.m_Note.setAcceptTab(false);
      this.m_Frequency = new combobox();
      this.m_Frequency.setCodeVector(m_Const.getFrequencyCodeVector(), true);
      this.m_Frequency.setDescVector(m_Const.getFrequencyDescVector());
      this.m_Frequency.setCode("m");
      this.m_StartCoverDateYear = new milsercoverfield(3);
      this.m_StartCoverDateMonth = new milsercoverfield(1);
      this.m_StartCoverDateMonth.addKeyListener(this);
      this.m_StartCoverDateDay = new milsercoverfield(2);
      this.m_SecondCoverDateYear = new milsercoverfield(3);
      this.m_SecondCoverDateMonth = new milsercoverfield(1);
      this.m_SecondCoverDateMonth.addKeyListener(this);
      this.m_SecondCoverDateDay = new milsercoverfield(2);
      this.m_ThirdCoverDateYear = new milsercoverfield(3);
      this.m_ThirdCoverDateMonth = new milsercoverfield(1);
      this.m_ThirdCoverDateDay = new milsercoverfield(2);
      this.m_ThirdCoverDateMonth.addKeyListener(this);
      this.m_TransactionDate = datefield.getInstance();
      this.m_DaysBtwIss = new iiitextfield();
      this.m_DaysBtwIss.setExcludeKeys("|");
      this.m_OpacLabel = new iiitextfield();
      this.m_OpacLabel.setExcludeKeys("|");
      this.m_OpacLabel.setMaxLength(20);
      // Item 0 is "0", so the selected index of this combo always equals the number of levels.
      // Every method here uses getSelectedIndex() directly as the level count.
      this.m_EnumLevelCount = new SierraJComboBox();
      this.m_EnumLevelCount.addItem("0");

      // Adds items "1" to "6" after "0", giving seven choices that match the six-element level
      // arrays.
      for(int i = 0; i < 6; ++i) {
         this.m_EnumLevelCount.addItem("" + (i + 1));
         this.m_EnumCapChecks[i] = new SierraJCheckBox("");
         this.m_EnumLevel[i] = new iiitextfield();
         this.m_EnumLevel[i].setExcludeKeys("|");
         this.m_EnumLevel[i].setMaxLength(20);
         this.m_EnumLevelBegin[i] = new iiitextfield();
         this.m_EnumLevelLimit[i] = new integertextfield();
         this.m_EnumLevelBegin[i].setExcludeKeys("|");
         this.m_EnumLevelLimit[i].setExcludeKeys("|");
         this.m_EnumLevelBegin[i].setMaxLength(20);
         this.m_EnumLevelLimit[i].setMaxLength(20);
         this.m_EnumLevelRollover[i] = new combobox();
         this.m_EnumLevelRollover[i].setCodeVector(m_Const.getRolloverCodeVector(), true);
         this.m_EnumLevelRollover[i].setDescVector(m_Const.getRolloverDescVector());
         this.m_EnumLevelRollover[i].setCode(milserconst.toCode('r'));
         this.m_EnumLevelMode[i] = new combobox();
         this.m_EnumLevelMode[i].setCodeVector(m_Const.getEnumModeCodeVector(), true);
         this.m_EnumLevelMode[i].setDescVector(m_Const.getEnumModeDescVector());
         this.m_EnumLevelMode[i].setCode(milserconst.toCode('n'));
         // The first level gets a blank, disabled limit and a fixed rollover code built from 'c'.
         // Every deeper level defaults to a limit of "12" and the rollover code built from 'r'.
         if (i == 0) {
            this.m_EnumLevelLimit[i].setText("");
            this.m_EnumLevelLimit[i].setEnabled(false);
            this.m_EnumLevelRollover[i].setCode(milserconst.toCode('c'));
            this.m_EnumLevelRollover[i].setEnabled(false);
         } else {
            this.m_EnumLevelLimit[i].setText("12");
         }
      }

      int i;
      for(i = 0; i < 3; ++i) {
         this.m_ChronCapText[i] = new iiitextfield();
         this.m_ChronCapLabel[i] = new JLabel("");
         this.m_CoverCapChecks[i] = new SierraJCheckBox("");
         this.m_ChronCapText[i].setMaxLength(20);
      }

      // Default captions, with index 2 selected, which means two levels.
      this.m_EnumLevel[0].setText("v.");
      this.m_EnumLevel[1].setText("no.");
      this.m_EnumLevelCount.setSelectedIndex(2);
      // The alternate enumeration mirrors the main one but allows at most two levels and starts
      // with none selected.
      this.m_AltEnumLevelCount = new SierraJComboBox();
      this.m_AltEnumLevelCount.addItem("0");

      for(i = 0; i < 2; ++i) {
         this.m_AltEnumLevelCount.addItem("" + (i + 1));
         this.m_AltEnumCapChecks[i] = new SierraJCheckBox("");
         this.m_AltEnumLevel[i] = new iiitextfield();
         this.m_AltEnumLevel[i].setExcludeKeys("|");
         this.m_AltEnumLevel[i].setMaxLength(20);
         this.m_AltEnumLevelBegin[i] = new iiitextfield();
         this.m_AltEnumLevelLimit[i] = new integertextfield();
         this.m_AltEnumLevelBegin[i].setExcludeKeys("|");
         this.m_AltEnumLevelLimit[i].setExcludeKeys("|");
         this.m_AltEnumLevelBegin[i].setMaxLength(20);
         this.m_AltEnumLevelLimit[i].setMaxLength(20);
         this.m_AltEnumLevelRollover[i] = new combobox();
         this.m_AltEnumLevelRollover[i].setCodeVector(m_Const.getRolloverCodeVector(), true);
         this.m_AltEnumLevelRollover[i].setDescVector(m_Const.getRolloverDescVector());
         this.m_AltEnumLevelRollover[i].setCode(milserconst.toCode('r'));
         this.m_AltEnumLevelMode[i] = new combobox();
         this.m_AltEnumLevelMode[i].setCodeVector(m_Const.getEnumModeCodeVector(), true);
         this.m_AltEnumLevelMode[i].setDescVector(m_Const.getEnumModeDescVector());
         this.m_AltEnumLevelMode[i].setCode(milserconst.toCode('n'));
         if (i == 0) {
            this.m_AltEnumLevelLimit[i].setText("");
            this.m_AltEnumLevelLimit[i].setEnabled(false);
            this.m_AltEnumLevelRollover[i].setCode(milserconst.toCode('c'));
            this.m_AltEnumLevelRollover[i].setEnabled(false);
         } else {
            this.m_AltEnumLevelLimit[i].setText("12");
         }
      }

      this.m_AltEnumLevel[0].setText("v.");
      this.m_AltEnumLevel[1].setText("no.");
      this.m_AltEnumLevelCount.setSelectedIndex(0);
      // Claim days accepts digits only, up to four characters, and defaults to 45. Binding unit
      // and binding delay below are also digit-only, with defaults 12 and 1.
      this.m_ClaimDays = new iiitextfield();
      this.m_ClaimDays.setExcludeKeys("|");
      this.m_ClaimDays.setAcceptKeys("0123456789");
      this.m_ClaimDays.setText("45");
      this.m_ClaimDays.setMaxLength(4);
      this.m_BindingUnit = new iiitextfield();
      this.m_BindingUnit.setExcludeKeys("|");
      this.m_BindingUnit.setAcceptKeys("0123456789");
      this.m_BindingUnit.setText("12");
      this.m_BindingDelay = new iiitextfield();
      this.m_BindingDelay.setText("1");
      this.m_BindingDelay.setAcceptKeys("0123456789");
      this.m_BindingDelay.setExcludeKeys("|");
      // The toggle starts labelled "Simple" to match m_bAdvanced being true. packEnumPanel
      // relabels it on every layout pass.
      this.m_Finish = this.addButton("Finish");
      this.m_Advanced = this.addButton("Simple");
   }

   public int getMode() {
      return this.m_nMode;
   }

   /**
    * Takes effect on the next pack, which passes the flag to setEnabled after rebuilding the
    * layout.
    */
   public void setEditable(boolean bIsEditable) {
      this.m_bIsEditable = bIsEditable;
   }

   /**
    * A false flag does not clear an earlier warning. Only resetWarning does that.
    */
   public void setMode(int nMode, linkmodel m, JTable table, boolean mWarning) {
      if (mWarning) {
         this.m_sWarning = m_String.getString("WARNING:");
      }

      this.setMode(nMode, m, table);
   }

   /**
    * Loads the panel for a mode. Listeners are attached last, so the programmatic updates made by
    * updateView (frequency code, level counts) do not trigger this panel's handlers. Each call
    * adds the listeners again, so removeListeners should run between calls.
    */
   public void setMode(int nMode, linkmodel m, JTable table) {
      this.m_nMode = nMode;
      this.m_LinkModel = m;
      this.m_BoxTable = table;
      if (this.m_ScrollPane == null) {
         this.initEditlink();
      }

      // Level counts are selected from the link before any branch, so the layout flag and
      // updateView see the stored counts.
      this.m_EnumLevelCount.setSelectedIndex(this.m_LinkModel.getEnumLevelCount());
      this.m_AltEnumLevelCount.setSelectedIndex(this.m_LinkModel.getAltEnumLevelCount());
      // Modes 0, 10 and 11 take the layout from the link's enum type. Modes 2 and 9 first derive
      // the link's calendar-change string from its last boxes. Modes 3 to 8 force the simple
      // layout. Any other mode, such as 1, also resets the first two captions to "v." and "no."
      // with the 'n' mode code and sets the alternate count to zero.
      if (this.m_nMode != 0 && this.m_nMode != 10 && this.m_nMode != 11) {
         if (this.m_nMode != 2 && this.m_nMode != 9) {
            if (this.m_nMode != 3 && this.m_nMode != 4 && this.m_nMode != 5 && this.m_nMode != 6 && this.m_nMode != 7 && this.m_nMode != 8) {
               this.m_bAdvanced = this.m_LinkModel.getEnumType() == 'A';
               this.m_EnumLevelCount.setSelectedIndex(this.m_LinkModel.getEnumLevelCount());
               this.m_EnumLevel[0].setText("v.");
               this.m_EnumLevel[1].setText("no.");
               this.m_EnumLevelMode[0].setCode(milserconst.toCode('n'));
               this.m_EnumLevelMode[1].setCode(milserconst.toCode('n'));
               this.m_AltEnumLevelCount.setSelectedIndex(0);
               this.m_AltEnumLevel[0].setText("v.");
               this.m_AltEnumLevel[1].setText("no.");
               this.m_AltEnumLevelMode[0].setCode(milserconst.toCode('n'));
               this.m_AltEnumLevelMode[1].setCode(milserconst.toCode('n'));
               this.updateView();
            } else {
               this.m_bAdvanced = false;
               this.updateView();
            }
         } else {
            this.setLinkCalChange();
            this.updateView();
         }
      } else {
         this.m_bAdvanced = this.m_LinkModel.getEnumType() == 'A';
         this.updateView();
      }

      this.attachListeners();
   }

   /**
    * Fills in the link's calendar-change string from its most recent boxes, but only when the
    * stored value is empty or parses to zero or less. The earlier box comes first. For code c, a
    * box on a Monday followed by one on a Thursday gives "2,5". For code s, parsed cover days 1
    * and 15 give "1,15". Codes i and j use the last three boxes, and too few boxes leaves the
    * value unchanged.
    */
   private void setLinkCalChange() {
      String sCalChange = this.m_LinkModel.getCalChange();
      boxmodel bm1 = this.getLastBox();
      boxmodel bm2 = this.getLastBox(1);
      boxmodel bm3 = this.getLastBox(2);
      if (sCalChange == null || sCalChange.length() == 0 || milserconst.parseInt(sCalChange, 0) <= 0) {
         String s1;
         String s2;
         String s3;
         if (this.m_LinkModel.getFrequency().equals("c") && bm1 != null && bm2 != null) {
            s1 = this.getDayOfWeek(bm2.getCoverDate(0), bm2.getCoverDate(1), bm2.getCoverDate(2));
            s2 = this.getDayOfWeek(bm1.getCoverDate(0), bm1.getCoverDate(1), bm1.getCoverDate(2));
            this.m_LinkModel.setCalChange(s1 + "," + s2);
         }

         if (this.m_LinkModel.getFrequency().equals("i") && bm1 != null && bm2 != null && bm3 != null) {
            s1 = this.getDayOfWeek(bm3.getCoverDate(0), bm3.getCoverDate(1), bm3.getCoverDate(2));
            s2 = this.getDayOfWeek(bm2.getCoverDate(0), bm2.getCoverDate(1), bm2.getCoverDate(2));
            s3 = this.getDayOfWeek(bm1.getCoverDate(0), bm1.getCoverDate(1), bm1.getCoverDate(2));
            this.m_LinkModel.setCalChange(s1 + "," + s2 + "," + s3);
         }

         if (this.m_LinkModel.getFrequency().equals("s") && bm1 != null && bm2 != null) {
            this.m_LinkModel.setCalChange("" + milserconst.parseRange(bm2.getCoverDate(2)) + "," + milserconst.parseRange(bm1.getCoverDate(2)));
         }

         if (this.m_LinkModel.getFrequency().equals("j") && bm1 != null && bm2 != null && bm3 != null) {
            this.m_LinkModel.setCalChange("" + milserconst.parseRange(bm3.getCoverDate(2)) + "," + milserconst.parseRange(bm2.getCoverDate(2)) + "," + milserconst.parseRange(bm1.getCoverDate(2)));
         }
      }

   }

   /**
    * Converts one-based month text to GregorianCalendar's zero-based month and returns
    * Calendar.DAY_OF_WEEK as text, "1" for Sunday through "7" for Saturday. The calendar is
    * lenient, so an out-of-range day such as 30 in month 2 rolls into the next month instead of
    * failing.
    */
   private String getDayOfWeek(String s1, String s2, String s3) {
      int yr = milserconst.parseRange(s1);
      int mo = milserconst.parseRange(s2);
      int dy = milserconst.parseRange(s3);
      GregorianCalendar cal = new GregorianCalendar(yr, mo - 1, dy);
      return "" + cal.get(Calendar.DAY_OF_WEEK);
   }

   /**
    * The create-mode extras (second-level limit, start month, start year and the chronology
    * caption fields) are registered only when m_nMode is 1. removeListeners uses the same test, so
    * the mode must not change between the two calls.
    */
   private void attachListeners() {
      this.m_AutCheckBox.addChangeListener(this);
      UIManager.addPropertyChangeListener(this.m_AutUIListener);
      this.m_Status.addActionListener(this);
      this.m_Frequency.addActionListener(this);
      this.m_EnumLevelCount.addActionListener(this);
      this.m_AltEnumLevelCount.addActionListener(this);
      this.m_ClaimDays.addFocusListener(this);
      if (this.m_nMode == 1) {
         if (this.m_EnumLevelLimit[1] != null) {
            this.m_EnumLevelLimit[1].addFocusListener(this);
         }

         this.m_StartCoverDateMonth.addFocusListener(this);
         this.m_StartCoverDateYear.addChangeListener(this);

         for(int i = 0; i < 3; ++i) {
            this.m_ChronCapText[i].addFocusListener(this);
         }
      }

   }

   /**
    * Does nothing while m_nMode is -1, because before initEditlink the widget fields are still
    * null.
    */
   public void removeListeners() {
      if (this.m_nMode != -1) {
         this.m_AutCheckBox.removeChangeListener(this);
         UIManager.removePropertyChangeListener(this.m_AutUIListener);
         this.m_Status.removeActionListener(this);
         this.m_Frequency.removeActionListener(this);
         this.m_EnumLevelCount.removeActionListener(this);
         this.m_AltEnumLevelCount.removeActionListener(this);
         this.m_ClaimDays.removeFocusListener(this);
         if (this.m_nMode == 1) {
            if (this.m_EnumLevelLimit[1] != null) {
               this.m_EnumLevelLimit[1].removeFocusListener(this);
            }

            this.m_StartCoverDateMonth.removeFocusListener(this);
            this.m_StartCoverDateYear.removeChangeListener(this);

            for(int i = 0; i < 3; ++i) {
               this.m_ChronCapText[i].removeFocusListener(this);
            }
         }

      }
   }

   public linkmodel getLinkModel() {
      return this.m_LinkModel;
   }

   /**
    * computil supplies the button from the given label text, and this panel becomes its listener,
    * so clicks arrive in actionPerformed.
    */
   private JButton addButton(String name) {
      JButton button = computil.getJButton(name);
      button.addActionListener(this);
      return button;
   }

   /**
    * Holds only the Advanced/Simple toggle.
    */
   private iiipanel packToolbar() {
      iiipanel p = new iiipanel();
      p.add(this.m_Advanced);
      return p;
   }

   /**
    * The GridLayout grows from one row to three as rows are appended. Code z adds a days-between
    * row, code q adds the autumn checkbox plus an empty panel to fill the second column, and links
    * that are not BBU links add the OPAC label row. For example, q on a non-BBU link ends as a 3
    * by 2 grid.
    */
   private iiipanel packFrequencyPanel() {
      iiipanel p = new iiipanel();
      p.setLayout(new GridLayout(1, 2));
      p.add(computil.getJLabel("Frequency"));
      p.add(this.m_Frequency);
      String sCode = this.m_Frequency.getCode();
      if (sCode.compareTo("z") == 0) {
         p.setLayout(new GridLayout(2, 2));
         p.add(computil.getJLabel("Days between issues"));
         p.add(this.m_DaysBtwIss);
         if (!this.m_LinkModel.isBBULink()) {
            p.setLayout(new GridLayout(3, 2));
            p.add(computil.getJLabel("OPAC Label"));
            p.add(this.m_OpacLabel);
         }
      } else if (sCode.equals("q")) {
         p.setLayout(new GridLayout(2, 2));
         p.add(this.m_AutCheckBox);
         p.add(new iiipanel());
         if (!this.m_LinkModel.isBBULink()) {
            p.setLayout(new GridLayout(3, 2));
            p.add(computil.getJLabel("OPAC Label"));
            p.add(this.m_OpacLabel);
         }
      } else if (!this.m_LinkModel.isBBULink()) {
         p.setLayout(new GridLayout(2, 2));
         p.add(computil.getJLabel("OPAC Label"));
         p.add(this.m_OpacLabel);
      }

      iiipanel p2 = new iiipanel();
      p2.setLayout(new GridBagLayout());
      // In the advanced layout the chronology caption panel sits under the frequency rows, inside
      // one bordered wrapper.
      if (this.m_bAdvanced) {
         p2.setBorder(BorderFactory.createTitledBorder(""));
         p2.add(p, new iiigbc(0, 0));
         p2.add(this.packChronCaption(), new iiigbc(0, 1));
         return p2;
      } else {
         p.setBorder(BorderFactory.createTitledBorder(""));
         return p;
      }
   }

   /**
    * Only create mode adds the frequency and OPAC rows. Code z adds the days-between row in any
    * mode, but packDatePanel calls this method only in create mode.
    */
   private iiipanel packNewCardFreq() {
      iiipanel p = new iiipanel();
      int y = 0;
      p.setLayout(new GridBagLayout());
      if (this.m_nMode == 1) {
         p.add(computil.getJLabel("Frequency"), new iiigbc(0, y, 2, 1, 50.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
         p.add(this.m_Frequency, new iiigbc(2, y++, 4, 1, 50.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         if (!this.m_LinkModel.isBBULink()) {
            p.add(computil.getJLabel("OPAC Label"), new iiigbc(0, y, 2, 1, 50.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            p.add(this.m_OpacLabel, new iiigbc(2, y++, 4, 1, 50.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
         }
      }

      String sCode = this.m_Frequency.getCode();
      if (sCode.compareTo("z") == 0) {
         p.add(computil.getJLabel("Days between issues"), new iiigbc(0, y, 2, 1, 50.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
         p.add(this.m_DaysBtwIss, new iiigbc(2, y++, 1, 1, 50.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
      }

      return p;
   }

   /**
    * Built for create mode and for the add-box modes (2 to 9). Of those callers, only create mode
    * meets the mode test for the caption panel.
    */
   private JPanel packDatePanel() {
      JPanel p = new JPanel();
      int y = 0;
      int nCoverCnt = 3;
      p.setLayout(new GridBagLayout());
      p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Cover & Expected Dates")));
      if (this.m_nMode == 1) {
         p.add(this.packNewCardFreq(), new iiigbc(0, y++));
      }

      if (this.m_bAdvanced && (this.m_nMode == 0 || this.m_nMode == 1 || this.m_nMode == 10 || this.m_nMode == 11)) {
         p.add(this.packChronCaption(), new iiigbc(0, y++));
      }

      p.add(this.packDates(), new iiigbc(0, y++));
      return p;
   }

   /**
    * Places the year, month and day columns by the first three characters of the environment date
    * format, at grid columns 2 to 4. For example, "mdy" puts month in column 2, day in 3 and year
    * in 4. Column 0 holds row titles and column 1 holds the ordinal labels. The format needs at
    * least three characters, and a character other than d, m or y leaves its column at 0.
    */
   private iiipanel packDates() {
      iiipanel p = new iiipanel();
      int nX = 0;
      int nY = 0;
      int y = 1;
      int year_column = 0;
      int month_column = 0;
      int day_column = 0;
      envvariables envvar = new envvariables();
      char[] datefmt = envvar.getDateFmt().toCharArray();
      p.setLayout(new GridBagLayout());

      for(int i = 0; i < 3; ++i) {
         switch(datefmt[i]) {
         case 'd':
            day_column = i + 2;
            break;
         case 'm':
            month_column = i + 2;
            break;
         case 'y':
            year_column = i + 2;
         }
      }

      int nCoverCnt;
      // Uses the link's own cover-date count only while the combo still shows the link's
      // frequency. After the user picks another frequency, all three levels are shown.
      if (this.m_LinkModel != null && this.m_Frequency.getCode().equals(this.m_LinkModel.getFrequency())) {
         nCoverCnt = this.m_LinkModel.getCoverDateCount();
      } else {
         nCoverCnt = 3;
      }

      p.add(computil.getJLabel("Issue"), new iiigbc(1, nY, 1, 1, 2.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));

      // Chronology level 0 is placed in the year column, level 1 in the month column and level 2
      // in the day column, matching the index order used by getCoverDate and setCoverDate.
      for(int i = 0; i < nCoverCnt; ++i) {
         if (i == 0) {
            nX = year_column;
         } else if (i == 1) {
            nX = month_column;
         } else if (i == 2) {
            nX = day_column;
         }

         p.add(this.m_ChronCapLabel[i], new iiigbc(nX, nY, 1, 1, 13.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      }

      p.add(computil.getJLabel("Cover date"), new iiigbc(0, y, 1, 1, 59.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
      p.add(computil.getJLabel("1st"), new iiigbc(1, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      if (nCoverCnt > 0) {
         p.add(this.m_StartCoverDateYear, new iiigbc(year_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
      }

      if (nCoverCnt > 1) {
         p.add(this.m_StartCoverDateMonth, new iiigbc(month_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
      }

      if (nCoverCnt > 2) {
         p.add(this.m_StartCoverDateDay, new iiigbc(day_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
      }

      ++y;
      String sCode = this.m_Frequency.getCode();
      // The second date row appears for two-date codes (s, c) and three-date codes (i, j). The
      // third row below appears only for i and j.
      if (sCode.compareTo("s") == 0 || sCode.compareTo("c") == 0 || sCode.compareTo("i") == 0 || sCode.compareTo("j") == 0) {
         p.add(computil.getJLabel("2nd"), new iiigbc(1, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         if (nCoverCnt > 0) {
            p.add(this.m_SecondCoverDateYear, new iiigbc(year_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         if (nCoverCnt > 1) {
            p.add(this.m_SecondCoverDateMonth, new iiigbc(month_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         if (nCoverCnt > 2) {
            p.add(this.m_SecondCoverDateDay, new iiigbc(day_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         ++y;
      }

      if (sCode.compareTo("i") == 0 || sCode.compareTo("j") == 0) {
         p.add(computil.getJLabel("3rd"), new iiigbc(1, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         if (nCoverCnt > 0) {
            p.add(this.m_ThirdCoverDateYear, new iiigbc(year_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         if (nCoverCnt > 1) {
            p.add(this.m_ThirdCoverDateMonth, new iiigbc(month_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         if (nCoverCnt > 2) {
            p.add(this.m_ThirdCoverDateDay, new iiigbc(day_column, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         ++y;
      }

      // The expected-date editor spans three columns from column 2, covering all three date
      // columns.
      p.add(computil.getJLabel("Expected date"), new iiigbc(0, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
      p.add(computil.getJLabel("1st"), new iiigbc(1, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      p.add(this.m_TransactionDate.asComponent(), new iiigbc(2, y++, 3, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
      return p;
   }

   /**
    * Always lays out three chronology levels, whatever the frequency, each with a caption field
    * and a display checkbox. A null checkbox background makes Swing use the panel's background,
    * which matters when m_bDarkerChronCaption has darkened it.
    */
   private iiipanel packChronCaption() {
      iiipanel p = new iiipanel();
      if (this.m_bDarkerChronCaption) {
         p.setBackground(this.getBackground().darker());
      }

      int y = 0;
      int nCoverCnt = 3;
      p.setLayout(new GridBagLayout());
      p.add(computil.getJLabel("Chronology Captions"), new iiigbc(0, y++, 6, 1, 50.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
      p.add(computil.getJLabel("Level"), new iiigbc(0, y, 1, 1, 33.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
      p.add(computil.getJLabel("Caption"), new iiigbc(1, y, 2, 1, 33.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      p.add(computil.getJLabel("Display"), new iiigbc(3, y++, 1, 1, 33.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));

      for(int i = 0; i < nCoverCnt; ++i) {
         p.add(computil.getJLabel("Level" + (i + 1)), new iiigbc(0, y, 1, 1, 33.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
         p.add(this.m_ChronCapText[i], new iiigbc(1, y, 1, 1, 33.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         p.add(this.m_CoverCapChecks[i], new iiigbc(2, y++, GridBagConstraints.REMAINDER, 1, 33.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         this.m_CoverCapChecks[i].setBackground(null);
      }

      return p;
   }

   /**
    * Relabels the toggle with the opposite layout's name and mnemonic before building the matching
    * enumeration panel.
    */
   private JPanel packEnumPanel() {
      if (this.m_bAdvanced) {
         this.m_Advanced.setText(m_String.getString("Simple"));
         this.m_Advanced.setMnemonic('p');
         return this.packAdvancedEnumPanel();
      } else {
         this.m_Advanced.setText(m_String.getString("Advanced"));
         this.m_Advanced.setMnemonic('a');
         return this.packSimpleEnumPanel();
      }
   }

   /**
    * Exposes only the second level's limit and rollover. In create mode it also shows the first
    * two starting numbers and grows the grid from 2 to 4 rows.
    */
   private JPanel packSimpleEnumPanel() {
      JPanel p = new JPanel();
      int y = 0;
      p.setLayout(new GridLayout(2, 2));
      p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Enumeration")));
      if (this.m_nMode == 1) {
         p.setLayout(new GridLayout(4, 2));
         p.add(computil.getJLabel("Volume"));
         p.add(this.m_EnumLevelBegin[0]);
         p.add(computil.getJLabel("Issue"));
         p.add(this.m_EnumLevelBegin[1]);
      }

      p.add(computil.getJLabel("Issues per volume"));
      p.add(this.m_EnumLevelLimit[1]);
      p.add(computil.getJLabel("Numbering continuity"));
      p.add(this.m_EnumLevelRollover[1]);
      return p;
   }

   /**
    * Two-word headings put their first word one row up (y - 1) and their second word on the header
    * row. The "Starting Number" column appears only in create mode. The limit and continuity
    * columns appear only with two or more levels, because row 0 never gets those widgets. With
    * zero levels, only a spacer label follows the count combo.
    */
   private JPanel packAdvancedEnumPanel() {
      JPanel p = new JPanel();
      int y = 0;
      int x = 0;
      p.setLayout(new GridBagLayout());
      p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Enumeration")));
      p.add(computil.getJLabel("Number of levels"), new iiigbc(0, y, 3, 1, 25.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
      p.add(this.m_EnumLevelCount, new iiigbc(3, y++, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
      int nEnumLevelCount = this.m_EnumLevelCount.getSelectedIndex();
      if (nEnumLevelCount == 0) {
         p.add(computil.getJLabel(" "), new iiigbc(3, y - 1, 1, 1, 40.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      } else {
         ++y;
         ++x;
         p.add(computil.getJLabel("Caption"), new iiigbc(x++, y, 1, 1, 35.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         p.add(computil.getJLabel("Display"), new iiigbc(x++, y, 1, 1, 20.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         p.add(computil.getJLabel("Mode"), new iiigbc(x++, y, 1, 1, 10.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         if (this.m_nMode == 1) {
            p.add(computil.getJLabel("Starting"), new iiigbc(x, y - 1, 1, 1, 35.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
            p.add(computil.getJLabel("Number"), new iiigbc(x++, y, 1, 1, 35.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         if (nEnumLevelCount > 1) {
            p.add(computil.getJLabel("Pieces"), new iiigbc(x, y - 1, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
            p.add(computil.getJLabel("per level"), new iiigbc(x++, y, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
            p.add(computil.getJLabel("Numbering"), new iiigbc(x, y - 1, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
            p.add(computil.getJLabel("continuity"), new iiigbc(x++, y++, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         } else {
            ++y;
         }
      }

      // Each row holds, in order: the level number, caption, display checkbox, mode combo, the
      // create-mode starting number, and then the limit and rollover for every level after the
      // first.
      for(int i = 0; i < nEnumLevelCount; ++i) {
         x = 0;
         p.add(computil.getJLabel("" + (i + 1)), new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
         p.add(this.m_EnumLevel[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         p.add(this.m_EnumCapChecks[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         p.add(this.m_EnumLevelMode[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         if (this.m_nMode == 1) {
            p.add(this.m_EnumLevelBegin[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         if (i != 0) {
            p.add(this.m_EnumLevelLimit[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
            p.add(this.m_EnumLevelRollover[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         }

         ++y;
      }

      return p;
   }

   /**
    * Same grid rules as packAdvancedEnumPanel, applied to the alternate enumeration's at most two
    * levels.
    */
   private JPanel packAdvancedAltEnumPanel() {
      JPanel p = new JPanel();
      int y = 0;
      int x = 0;
      p.setLayout(new GridBagLayout());
      p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Alternate Enumeration")));
      p.add(computil.getJLabel("Number of levels"), new iiigbc(0, y, 3, 1, 25.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
      p.add(this.m_AltEnumLevelCount, new iiigbc(3, y++, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
      int nAltEnumLevelCount = this.m_AltEnumLevelCount.getSelectedIndex();
      if (nAltEnumLevelCount == 0) {
         p.add(computil.getJLabel(" "), new iiigbc(3, y - 1, 1, 1, 40.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      } else {
         ++y;
         ++x;
         p.add(computil.getJLabel("Caption"), new iiigbc(x++, y, 1, 1, 35.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         p.add(computil.getJLabel("Display"), new iiigbc(x++, y, 1, 1, 20.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         p.add(computil.getJLabel("Mode"), new iiigbc(x++, y, 1, 1, 10.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         if (this.m_nMode == 1) {
            p.add(computil.getJLabel("Starting"), new iiigbc(x, y - 1, 1, 1, 35.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
            p.add(computil.getJLabel("Number"), new iiigbc(x++, y, 1, 1, 35.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
         }

         if (nAltEnumLevelCount > 1) {
            p.add(computil.getJLabel("Pieces"), new iiigbc(x, y - 1, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
            p.add(computil.getJLabel("per level"), new iiigbc(x++, y, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
            p.add(computil.getJLabel("Numbering"), new iiigbc(x, y - 1, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
            p.add(computil.getJLabel("continuity"), new iiigbc(x++, y++, 1, 1, 25.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         } else {
            ++y;
         }
      }

      for(int i = 0; i < nAltEnumLevelCount; ++i) {
         x = 0;
         p.add(computil.getJLabel("" + (i + 1)), new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
         p.add(this.m_AltEnumLevel[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         p.add(this.m_AltEnumCapChecks[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         p.add(this.m_AltEnumLevelMode[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         if (this.m_nMode == 1) {
            p.add(this.m_AltEnumLevelBegin[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
         }

         if (i != 0) {
            p.add(this.m_AltEnumLevelLimit[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
            p.add(this.m_AltEnumLevelRollover[i], new iiigbc(x++, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
         }

         ++y;
      }

      return p;
   }

   /**
    * Uses the link's stored level count and captions rather than the combos, and shows a caption
    * as stored, so a hidden caption appears as "(no.)". The first column holds only spacer labels
    * that take horizontal weight.
    */
   private iiipanel packEnumStartPanel() {
      iiipanel p = new iiipanel();
      int y = 0;
      p.setLayout(new GridBagLayout());
      p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Starting Enumeration")));
      p.add(computil.getJLabel(" "), new iiigbc(0, y++, 1, 1, 45.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      p.add(computil.getJLabel(" "), new iiigbc(0, y, 1, 1, 45.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));

      for(int i = 0; i < this.m_LinkModel.getEnumLevelCount(); ++i) {
         String sName = this.m_LinkModel.getEnumLevel(i);
         p.add(computil.getJLabel(sName), new iiigbc(1, y, 1, 1, 10.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
         p.add(this.m_EnumLevelBegin[i], new iiigbc(2, y++, 1, 1, 45.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
      }

      p.add(computil.getJLabel(" "), new iiigbc(0, y++, 1, 1, 45.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      return p;
   }

   /**
    * Same as packEnumStartPanel for the alternate enumeration, with a single leading spacer.
    */
   private iiipanel packAltEnumStartPanel() {
      iiipanel p = new iiipanel();
      int y = 0;
      p.setLayout(new GridBagLayout());
      p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Starting Alternate Enumeration")));
      p.add(computil.getJLabel(" "), new iiigbc(0, y, 1, 1, 45.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));

      for(int i = 0; i < this.m_LinkModel.getAltEnumLevelCount(); ++i) {
         String sName = this.m_LinkModel.getAltEnumLevel(i);
         p.add(computil.getJLabel(sName), new iiigbc(1, y, 1, 1, 10.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
         p.add(this.m_AltEnumLevelBegin[i], new iiigbc(2, y++, 1, 1, 45.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      }

      return p;
   }

   /**
    * Rebuilt from scratch on each pack, so it clears this panel first. The advanced form uses two
    * columns: dates and claiming on the left, enumeration and alternate enumeration on the right,
    * and the toggle spanning both. The simple form stacks everything in one column and omits the
    * alternate enumeration.
    */
   private void packNewCard() {
      int y = 0;
      iiipanel p = new ScrollableIIIPanel();
      computil.applyComponentOrientation(p);
      this.removeAll();
      p.setLayout(new GridBagLayout());
      if (this.m_bAdvanced) {
         p.add(this.packDatePanel(), new iiigbc(0, y, 1, 1, 1.0D, 2.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
         p.add(this.packEnumPanel(), new iiigbc(1, y++, 1, 1, 1.0D, 2.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
         p.add(this.packAdvancedAltEnumPanel(), new iiigbc(1, y, 1, 1, 1.0D, 1.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
         p.add(this.packClaimPanel(), new iiigbc(0, y++, 1, 1, 1.0D, 1.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
         p.add(this.packToolbar(), new iiigbc(0, y++, 2, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      } else {
         p.add(this.packDatePanel(), new iiigbc(0, y++));
         p.add(this.packEnumPanel(), new iiigbc(0, y++));
         p.add(this.packClaimPanel(), new iiigbc(0, y++));
         p.add(this.packToolbar(), new iiigbc(0, y++));
      }

      // Adding to the viewport replaces its current view, so the previous layout is dropped.
      this.m_ScrollPane.getViewport().add(p);
      this.m_ScrollPane.revalidate();
      this.setLayout(new GridLayout());
      this.add(this.m_ScrollPane);
   }

   /**
    * Always a 4 by 2 grid. The border title depends on which features are enabled, and there is no
    * border when both claiming and binding are off. The bind-with-issues checkbox is shown only
    * for links that are not BBU links.
    */
   private JPanel packClaimPanel() {
      int y = 0;
      JPanel p = new JPanel();
      p.setLayout(new GridLayout(4, 2));
      if (m_bHasClaim && m_bHasBind) {
         p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Claiming & Binding")));
      } else if (m_bHasClaim & !m_bHasBind) {
         p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Claiming")));
      } else if (m_bHasBind & !m_bHasClaim) {
         p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Binding")));
      }

      if (m_bHasClaim) {
         p.add(computil.getJLabel("Days before claim"));
         p.add(this.m_ClaimDays);
      }

      if (m_bHasBind) {
         p.add(computil.getJLabel("Unit of binding"));
         p.add(this.m_BindingUnit);
         p.add(computil.getJLabel("Binding delay"));
         p.add(this.m_BindingDelay);
      }

      if (!this.m_LinkModel.isBBULink()) {
         p.add(this.m_BindWIssues);
      }

      return p;
   }

   /**
    * The warning lines go in a panel at the north edge, outside the scroll pane, so they stay
    * visible while the form scrolls. A heading names the link kind, and an unrecognised kind gets
    * no heading.
    */
   private void packEditLink() {
      int y = 0;
      int nY = 0;
      this.removeAll();
      this.setLayout(new BorderLayout());
      iiipanel p1 = new ScrollableIIIPanel();
      p1.setLayout(new GridBagLayout());
      iiipanel p = new iiipanel();
      p.setLayout(new GridBagLayout());
      if (this.m_sWarning != null) {
         JLabel label = computil.getJLabel(this.m_sWarning);
         Font font = new Font("Serif", Font.BOLD, 17);
         label.setFont(font);
         p1.add(label, new iiigbc(0, nY++));
      }

      if (this.m_sWarning != null) {
         p1.add(computil.getJLabel(m_sConfigureMsg), new iiigbc(0, nY++));
      }

      if (this.m_LinkModel.isBBULink()) {
         p.add(computil.getJLabel("Captions and Pattern for Issues"), new iiigbc(0, y++));
      } else if (this.m_LinkModel.isSupplementLink()) {
         p.add(computil.getJLabel("Captions and Pattern for Supplements"), new iiigbc(0, y++));
      } else if (this.m_LinkModel.isIndexLink()) {
         p.add(computil.getJLabel("Captions and Pattern for Indexes"), new iiigbc(0, y++));
      }

      if (this.m_bAdvanced) {
         p.add(this.packFrequencyPanel(), new iiigbc(0, y, 1, 1, 1.0D, 2.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
         p.add(this.packEnumPanel(), new iiigbc(1, y++, 1, 1, 1.0D, 2.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
         p.add(this.packAdvancedAltEnumPanel(), new iiigbc(1, y, 1, 1, 1.0D, 1.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
         p.add(this.packClaimPanel(), new iiigbc(0, y++, 1, 1, 1.0D, 1.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
         p.add(this.packToolbar(), new iiigbc(0, y++, 2, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE));
      } else {
         p.add(this.packFrequencyPanel(), new iiigbc(0, y++));
         p.add(this.packEnumPanel(), new iiigbc(0, y++));
         p.add(this.packClaimPanel(), new iiigbc(0, y++));
         p.add(this.packToolbar(), new iiigbc(0, y++));
      }

      this.m_ScrollPane.getViewport().add(p);
      this.add(p1, "North");
      this.add(this.m_ScrollPane, "Center");
   }

   /**
    * A status code of "B" relabels the claims field as "Copies bound". The label is chosen when
    * the panel is built, from the status selected then, and a missing selection (-1) falls back to
    * the first status code.
    */
   private JPanel packFields() {
      JPanel m_Fields = new JPanel();
      m_Fields.setLayout(new GridBagLayout());
      int y = 0;
      int x = 0;
      m_Fields.add(computil.getJLabel("Status"), new iiigbc(x++, y, 1, 1, 95.0D, 1.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      m_Fields.add(this.m_Status, new iiigbc(3, y++, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      m_Fields.add(computil.getJLabel(" "), new iiigbc(0, y++, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      m_Fields.add(computil.getJLabel(" "), new iiigbc(0, y++, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      int statusIndex = this.m_Status.getSelectedIndex();
      String status = this.m_Status.getCodeVector().elementAt(statusIndex >= 0 ? statusIndex : 0);
      if (status.equals("B")) {
         m_Fields.add(computil.getJLabel("Copies bound"), new iiigbc(0, y, 1, 1, 0.0D, 1.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      } else {
         m_Fields.add(computil.getJLabel("Claims written"), new iiigbc(0, y, 1, 1, 0.0D, 1.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      }

      m_Fields.add(this.m_Claims, new iiigbc(3, y++, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      m_Fields.add(computil.getJLabel(" "), new iiigbc(0, y++, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      m_Fields.add(computil.getJLabel("Copies received"), new iiigbc(0, y, 1, 1, 0.0D, 1.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      m_Fields.add(this.m_CopiesRcvd, new iiigbc(3, y++, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      m_Fields.add(computil.getJLabel(" "), new iiigbc(0, y++, 1, 1, 0.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      x = 0;
      // The note label spans two rows, and the note area sits in its own scroll pane spanning four
      // columns and three rows.
      m_Fields.add(computil.getJLabel("Note"), new iiigbc(x++, y, 1, 2, 0.0D, 20.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      this.m_Note.setColumns(9);
      this.m_Note.setRows(2);
      m_Fields.add(new JScrollPane(this.m_Note), new iiigbc(1, y, 4, 3, 100.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      return m_Fields;
   }

   /**
    * Laid directly on this panel, without the outer scroll pane. The start-enumeration panels
    * appear only when the link has levels. Modes 2 and 9 omit the status, counts and note fields.
    */
   private void packAddBoxes() {
      int y = 0;
      this.removeAll();
      this.setLayout(new GridBagLayout());
      this.add(this.packDatePanel(), new iiigbc(0, y++));
      if (this.m_LinkModel.getEnumLevelCount() > 0) {
         this.add(this.packEnumStartPanel(), new iiigbc(0, y++));
      }

      if (this.m_LinkModel.getAltEnumLevelCount() > 0) {
         this.add(this.packAltEnumStartPanel(), new iiigbc(0, y++));
      }

      if (this.m_nMode != 2 && this.m_nMode != 9) {
         this.add(this.packFields(), new iiigbc(0, y++));
      }

   }

   /**
    * Clears any status-bar message left by frequencyChanged, rebuilds the layout for the current
    * mode, then reapplies m_bIsEditable to the widgets. A mode outside 0 to 11, including -1, lays
    * out nothing.
    */
   public void pack() {
      if (this.m_statusBar != null) {
         this.m_statusBar.clearAll();
      }

      switch(this.m_nMode) {
      case 0:
      case 10:
      case 11:
         this.packEditLink();
         break;
      case 1:
         this.packNewCard();
         break;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
         this.packAddBoxes();
      }

      this.setEnabled(this.m_bIsEditable);
      this.invalidate();
      this.validate();
      this.repaint();
   }

   /**
    * Returns nominal days between issues for each frequency code. For example, m gives 30 and w
    * gives 7. Codes x and z and any unknown code give 0, which calClaimDays and calOtherStuff
    * treat as "no estimate".
    */
   public float getDaysBtwIss(String sFreq) {
      if (sFreq.equals("a")) {
         return 365.0F;
      } else if (sFreq.equals("b")) {
         return 60.0F;
      } else if (sFreq.equals("c")) {
         return 3.0F;
      } else if (sFreq.equals("d")) {
         return 1.0F;
      } else if (sFreq.equals("e")) {
         return 14.0F;
      } else if (sFreq.equals("f")) {
         return 182.0F;
      } else if (sFreq.equals("g")) {
         return 730.0F;
      } else if (sFreq.equals("h")) {
         return 1095.0F;
      } else if (sFreq.equals("i")) {
         return 2.0F;
      } else if (sFreq.equals("j")) {
         return 10.0F;
      } else if (sFreq.equals("m")) {
         return 30.0F;
      } else if (sFreq.equals("q")) {
         return 91.0F;
      } else if (sFreq.equals("s")) {
         return 15.0F;
      } else if (sFreq.equals("t")) {
         return 121.0F;
      } else if (sFreq.equals("w")) {
         return 7.0F;
      } else if (sFreq.equals("n")) {
         return 1.0F;
      } else if (sFreq.equals("p")) {
         return 36.0F;
      } else if (sFreq.equals("x")) {
         return 0.0F;
      } else {
         return sFreq.equals("z") ? 0.0F : 0.0F;
      }
   }

   /**
    * Writes to the link only in modes 0, 1, 10 and 11. The add-box modes report their values
    * through updateBoxModel instead.
    */
   public void updateModel() {
      if (this.m_LinkModel != null) {
         if (this.m_nMode == 0 || this.m_nMode == 1 || this.m_nMode == 10 || this.m_nMode == 11) {
            this.updateLinkModel();
         }

      }
   }

   /**
    * Returns -1 when there is no link. Otherwise the cardlet model decides, given the level count
    * now selected in the combo.
    */
   public int levelNotEmptied() {
      return this.m_LinkModel == null ? -1 : this.m_LinkModel.getCardletModel().levelNotEmptied(this.m_EnumLevelCount.getSelectedIndex(), this.m_LinkModel);
   }

   public int altLevelNotEmptied() {
      return this.m_LinkModel == null ? -1 : this.m_LinkModel.getCardletModel().altLevelNotEmptied(this.m_AltEnumLevelCount.getSelectedIndex(), this.m_LinkModel);
   }

   /**
    * Returns the index of the first selected level whose caption is empty, or -1 when every one
    * has text. Spaces count as text because nothing is trimmed.
    */
   public int checkCaption() {
      if (this.m_LinkModel == null) {
         return -1;
      } else {
         int nEnumLevelCount = this.m_EnumLevelCount.getSelectedIndex();

         for(int i = 0; i < nEnumLevelCount; ++i) {
            if (this.m_EnumLevel[i].getText() == null || this.m_EnumLevel[i].getText().length() == 0) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Same check for the alternate enumeration's selected levels.
    */
   public int checkAltCaption() {
      if (this.m_LinkModel == null) {
         return -1;
      } else {
         int nAltEnumLevelCount = this.m_AltEnumLevelCount.getSelectedIndex();

         for(int i = 0; i < nAltEnumLevelCount; ++i) {
            if (this.m_AltEnumLevel[i].getText() == null || this.m_AltEnumLevel[i].getText().length() == 0) {
               return i;
            }
         }

         return -1;
      }
   }

   private void updateLinkModel() {
      // The days-between value is reset to zero first, so only code z with a positive entry leaves
      // a nonzero value.
      this.m_LinkModel.setFrequency(this.m_Frequency.getCode());
      this.m_LinkModel.setDaysBtwIss(0);
      String sCode = this.m_Frequency.getCode();
      // For code z in modes 0 and 1, the stored frequency becomes 365 divided by the typed days
      // using integer division. For example, 10 days stores "36". Zero, negative or unparsed input
      // keeps "z" and leaves 0 days.
      if (sCode.compareTo("z") == 0 && (this.m_nMode == 1 || this.m_nMode == 0)) {
         this.m_LinkModel.setCalChange("");
         int nDaysBtwIss = milserconst.parseInt(this.m_DaysBtwIss.getText());
         if (nDaysBtwIss > 0) {
            this.m_LinkModel.setFrequency("" + 365 / nDaysBtwIss);
            this.m_LinkModel.setDaysBtwIss(nDaysBtwIss);
         } else {
            this.m_LinkModel.setDaysBtwIss(0);
         }
      } else if (sCode.compareTo("s") == 0 && this.m_nMode == 1) {
         this.m_LinkModel.setCalChange("" + milserconst.parseRange(this.m_StartCoverDateDay.getText()) + "," + milserconst.parseRange(this.m_SecondCoverDateDay.getText()));
      } else if (sCode.compareTo("j") == 0 && this.m_nMode == 1) {
         this.m_LinkModel.setCalChange("" + milserconst.parseRange(this.m_StartCoverDateDay.getText()) + "," + milserconst.parseRange(this.m_SecondCoverDateDay.getText()) + "," + milserconst.parseRange(this.m_ThirdCoverDateDay.getText()));
      } else if (sCode.compareTo("c") == 0 && this.m_nMode == 1) {
         String s1 = this.getDayOfWeek(this.m_StartCoverDateYear.getText(), this.m_StartCoverDateMonth.getText(), this.m_StartCoverDateDay.getText());
         String s2 = this.getDayOfWeek(this.m_SecondCoverDateYear.getText(), this.m_SecondCoverDateMonth.getText(), this.m_SecondCoverDateDay.getText());
         this.m_LinkModel.setCalChange(s1 + "," + s2);
      } else if (sCode.compareTo("i") == 0 && this.m_nMode == 1) {
         String s1 = this.getDayOfWeek(this.m_StartCoverDateYear.getText(), this.m_StartCoverDateMonth.getText(), this.m_StartCoverDateDay.getText());
         String s2 = this.getDayOfWeek(this.m_SecondCoverDateYear.getText(), this.m_SecondCoverDateMonth.getText(), this.m_SecondCoverDateDay.getText());
         String s3 = this.getDayOfWeek(this.m_ThirdCoverDateYear.getText(), this.m_ThirdCoverDateMonth.getText(), this.m_ThirdCoverDateDay.getText());
         this.m_LinkModel.setCalChange(s1 + "," + s2 + "," + s3);
      } else if (this.m_nMode == 1 || this.m_nMode == 0) {
         // For code q, create mode reads the autumn setting from the start-month field, and edit
         // mode reads it from the checkbox.
         if (sCode.compareTo("q") == 0) {
            if (this.m_nMode == 1) {
               this.m_LinkModel.setUseAutumn(this.m_StartCoverDateMonth.getUseAutumn());
            } else {
               this.m_LinkModel.setUseAutumn(this.m_AutCheckBox.isSelected());
            }
         }

         this.m_LinkModel.setCalChange("");
      }

      // In create mode, an empty start day clears the link's third chronology caption. In the
      // advanced layout the caption loop below then overwrites all three, so this clearing remains
      // only in the simple layout.
      if (this.m_nMode == 1 && this.m_StartCoverDateDay.getText().length() == 0) {
         this.m_LinkModel.setCoverDate(2, "");
      }

      // Captions are saved only in modes 0 and 1 with the advanced layout. Blank or
      // whitespace-only text stores "", and other text is wrapped in parentheses when its display
      // box is unchecked.
      if ((this.m_nMode == 1 || this.m_nMode == 0) && this.m_bAdvanced) {
         int nCnt = 3;

         for(int i = 0; i < 3; ++i) {
            String sVal = this.m_ChronCapText[i].getText();
            if (sVal != null && sVal.trim().length() != 0) {
               this.m_LinkModel.setCoverDate(i, this.setCaptionStr(sVal, this.m_CoverCapChecks[i]));
            } else {
               this.m_LinkModel.setCoverDate(i, "");
            }
         }
      }

      int nEnumLevelCount = this.m_EnumLevelCount.getSelectedIndex();
      if (this.m_bAdvanced) {
         this.m_LinkModel.setEnumType('A');
      } else {
         this.m_LinkModel.setEnumType('S');
      }

      // Only the count shrinks or grows. Levels beyond the new count keep whatever the link held
      // before.
      this.m_LinkModel.setEnumLevelCount(nEnumLevelCount);

      String sValue;
      // The mode and rollover codes are stored by their first character, so each combo must hold a
      // non-empty code. Level 0's blank limit is also stored, after passing through
      // parseEnumLevelLimit.
      for(int i = 0; i < nEnumLevelCount; ++i) {
         sValue = this.m_EnumLevel[i].getText();
         this.m_LinkModel.setEnumLevel(i, this.setCaptionStr(sValue, this.m_EnumCapChecks[i]));
         sValue = this.m_EnumLevelMode[i].getCode();
         this.m_LinkModel.setEnumLevelMode(i, sValue.charAt(0));
         sValue = this.m_EnumLevelLimit[i].getText();
         sValue = linkmodel.parseEnumLevelLimit(sValue);
         this.m_LinkModel.setEnumLevelLimit(i, sValue);
         sValue = this.m_EnumLevelRollover[i].getCode();
         this.m_LinkModel.setEnumLevelRollover(i, sValue.charAt(0));
      }

      int nAltEnumLevelCount = this.m_AltEnumLevelCount.getSelectedIndex();
      this.m_LinkModel.setAltEnumLevelCount(nAltEnumLevelCount);

      // Unlike the main loop, the alternate loop writes limit and rollover only for the second
      // level.
      for(int i = 0; i < nAltEnumLevelCount; ++i) {
         sValue = this.m_AltEnumLevel[i].getText();
         this.m_LinkModel.setAltEnumLevel(i, this.setCaptionStr(sValue, this.m_AltEnumCapChecks[i]));
         sValue = this.m_AltEnumLevelMode[i].getCode();
         this.m_LinkModel.setAltEnumLevelMode(i, sValue.charAt(0));
         if (i > 0) {
            sValue = this.m_AltEnumLevelLimit[i].getText();
            sValue = linkmodel.parseEnumLevelLimit(sValue);
            this.m_LinkModel.setAltEnumLevelLimit(i, sValue);
            sValue = this.m_AltEnumLevelRollover[i].getCode();
            this.m_LinkModel.setAltEnumLevelRollover(i, sValue.charAt(0));
         }
      }

      this.m_LinkModel.setOpacLabel(this.m_OpacLabel.getText());
      // Counts are parsed with milserconst.parseInt. The bind-with-issues flag below is written
      // only for links that are not BBU links, matching where packClaimPanel shows its checkbox.
      this.m_LinkModel.setClaimDays(milserconst.parseInt(this.m_ClaimDays.getText()));
      this.m_LinkModel.setBindUnit(milserconst.parseInt(this.m_BindingUnit.getText()));
      this.m_LinkModel.setBindDelay(milserconst.parseInt(this.m_BindingDelay.getText()));
      if (!this.m_LinkModel.isBBULink()) {
         this.m_LinkModel.setBindWIssues(this.m_BindWIssues.isSelected());
      }

   }

   /**
    * Scans rows from the bottom and columns from the right. For the first selected cell it finds,
    * it uses the row index alone as the cardlet box index, and it returns that box only when its
    * link equals this one. Otherwise it keeps scanning, and it returns null when nothing
    * qualifies.
    */
   private boxmodel getLastSelectedBox() {
      boxtablemodel tableModel = (boxtablemodel)this.m_BoxTable.getModel();

      for(int i = tableModel.getRowCount() - 1; i >= 0; --i) {
         for(int j = tableModel.getColumnCount() - 1; j >= 0; --j) {
            if (this.m_BoxTable.isCellSelected(i, j)) {
               boxmodel b = this.m_LinkModel.getCardletModel().getBox(i);
               if (b.getLinkModel().equals(this.m_LinkModel)) {
                  return b;
               }
            }
         }
      }

      return null;
   }

   private boxmodel getLastBox() {
      return this.getLastBox(0);
   }

   /**
    * Returns the nInd-th box from the end among boxes that belong to this exact link object,
    * skipping other links' boxes. For example, nInd 1 gives this link's second-to-last box. It
    * returns null when the link has nInd boxes or fewer.
    */
   private boxmodel getLastBox(int nInd) {
      int cnt = this.m_LinkModel.getCardletModel().getBoxCnt();

      for(int i = cnt - 1; i >= 0; --i) {
         boxmodel b = this.m_LinkModel.getCardletModel().getBox(i);
         if (b != null && b.getLinkModel() == this.m_LinkModel) {
            if (nInd == 0) {
               return b;
            }

            --nInd;
         }
      }

      return null;
   }

   /**
    * First finds the earliest selected cell, reading row by row. From that cell it moves forward
    * and returns the first box belonging to this link. With no selection the row index ends past
    * the last row, so the result is null.
    */
   private boxmodel getFirstSelectedBoxOfLinkModel() {
      boxtablemodel tableModel = (boxtablemodel)this.m_BoxTable.getModel();
      boolean bFound = false;
      int i = 0;

      int j;
      for(j = 0; i < tableModel.getRowCount(); ++i) {
         for(j = 0; j < tableModel.getColumnCount(); ++j) {
            if (this.m_BoxTable.isCellSelected(i, j)) {
               bFound = true;
               break;
            }
         }

         if (bFound) {
            break;
         }
      }

      while(true) {
         while(i < tableModel.getRowCount()) {
            while(j < tableModel.getColumnCount()) {
               boxmodel b = (boxmodel)tableModel.getValueAt(i, j);
               if (b != null && b.getLinkModel() == this.m_LinkModel) {
                  return b;
               }

               ++j;
            }

            j = 0;
            ++i;
         }

         return null;
      }
   }

   /**
    * Finds the earliest selected cell in the same way, then walks backwards (right to left, then
    * up the rows) and returns the nearest box of this link at or before that cell.
    */
   private boxmodel getLastSelectedBoxOfLinkModel() {
      boxtablemodel tableModel = (boxtablemodel)this.m_BoxTable.getModel();
      boolean bFound = false;
      int i = 0;

      int j;
      for(j = 0; i < tableModel.getRowCount(); ++i) {
         for(j = 0; j < tableModel.getColumnCount(); ++j) {
            if (this.m_BoxTable.isCellSelected(i, j)) {
               bFound = true;
               break;
            }
         }

         if (bFound) {
            break;
         }
      }

      while(true) {
         while(i >= 0) {
            while(j >= 0) {
               boxmodel b = (boxmodel)tableModel.getValueAt(i, j);
               if (b != null && b.getLinkModel() == this.m_LinkModel) {
                  return b;
               }

               --j;
            }

            j = tableModel.getColumnCount() - 1;
            --i;
         }

         return null;
      }
   }

   /**
    * Edit and create modes load the fields from the link. The add-box modes build a scratch box
    * one issue past the link's last box. With bIsFinal set, the start fields keep their values
    * (but for the first dates and, unless typed, the lowest enumeration level when inserting
    * before a box), while the second and third date rows, status, note and counts are still
    * refreshed.
    */
   public void updateView(int nBoxOffset, boolean bIsFinal) {
      // Modes 0 and 1 load every field from the link. Modes 10 and 11 skip to the shared caption
      // loading at the end. The add-box modes 2 to 9 take the else branch and build a scratch box.
      if (this.m_nMode != 2 && this.m_nMode != 9 && this.m_nMode != 3 && this.m_nMode != 4 && this.m_nMode != 5 && this.m_nMode != 6 && this.m_nMode != 7 && this.m_nMode != 8) {
         if (this.m_nMode == 1 || this.m_nMode == 0) {
            this.m_Frequency.setCode(this.m_LinkModel.getFrequencyCode());
            this.m_DaysBtwIss.setText("" + this.m_LinkModel.getDaysBtwIss());
            this.m_OpacLabel.setText(this.m_LinkModel.getOpacLabel());
            this.m_AutCheckBox.setSelected(this.m_LinkModel.getUseAutumn());
            this.m_StartCoverDateMonth.setUseAutumn(this.m_LinkModel.getUseAutumn());
            // All cover-date fields start blank. In create mode the user types the first issue's
            // dates.
            this.m_StartCoverDateYear.setText("");
            this.m_StartCoverDateMonth.setText("");
            this.m_StartCoverDateDay.setText("");
            this.m_SecondCoverDateYear.setText("");
            this.m_SecondCoverDateMonth.setText("");
            this.m_SecondCoverDateDay.setText("");
            this.m_ThirdCoverDateYear.setText("");
            this.m_ThirdCoverDateMonth.setText("");
            this.m_ThirdCoverDateDay.setText("");
            if (this.m_nMode == 1) {
               // Index -1 leaves no status selected for a new card.
               this.m_Status.setSelectedIndex(-1);
            }

            // The expected date defaults to the current date and time.
            GregorianCalendar currentdate = new GregorianCalendar();
            currentdate.setTime(new Date());
            this.m_TransactionDate.setDate(currentdate);

            String sVal;
            int i;
            for(i = 0; i < 6; ++i) {
               sVal = this.m_LinkModel.getEnumLevel(i);
               // A caption's display box is checked only when the stored caption is non-empty and
               // has no "(". Hidden captions are kept in parentheses, which getCaptionStr removes
               // for editing.
               this.m_EnumCapChecks[i].setSelected(sVal.length() > 0 && sVal.indexOf("(") < 0);
               this.m_EnumLevel[i].setText(this.getCaptionStr(sVal));
               this.m_EnumLevelBegin[i].setText("1");
               this.m_EnumLevelMode[i].setCode(milserconst.toCode(this.m_LinkModel.getEnumLevelMode(i)));
               // The first level's limit and rollover are left as they are, which keeps the blank,
               // disabled defaults from initEditlink.
               if (i > 0) {
                  this.m_EnumLevelLimit[i].setText(this.m_LinkModel.getEnumLevelLimit(i));
                  this.m_EnumLevelRollover[i].setCode(milserconst.toCode(this.m_LinkModel.getEnumLevelRollover(i)));
               }
            }

            for(i = 0; i < 2; ++i) {
               sVal = this.m_LinkModel.getAltEnumLevel(i);
               this.m_AltEnumCapChecks[i].setSelected(sVal.length() > 0 && sVal.indexOf("(") < 0);
               this.m_AltEnumLevel[i].setText(this.getCaptionStr(sVal));
               this.m_AltEnumLevelBegin[i].setText("1");
               this.m_AltEnumLevelMode[i].setCode(milserconst.toCode(this.m_LinkModel.getAltEnumLevelMode(i)));
               if (i > 0) {
                  this.m_AltEnumLevelLimit[i].setText(this.m_LinkModel.getAltEnumLevelLimit(i));
                  this.m_AltEnumLevelRollover[i].setCode(milserconst.toCode(this.m_LinkModel.getAltEnumLevelRollover(i)));
               }
            }

            // Create mode derives claim days, binding unit and the second level's limit from the
            // frequency. Edit mode shows the values stored on the link.
            if (this.m_nMode == 1) {
               this.calClaimDays();
               this.calOtherStuff();
            } else {
               this.m_ClaimDays.setText("" + this.m_LinkModel.getClaimDays());
               this.m_BindingUnit.setText("" + this.m_LinkModel.getBindUnit());
               this.m_BindingDelay.setText("" + this.m_LinkModel.getBindDelay());
            }

            if (this.m_nMode == 0) {
               this.m_BindWIssues.setSelected(this.m_LinkModel.getBindWIssues());
            }
         }
      } else {
         // The scratch box's two fields come from an empty check-in record. They are copied from
         // the link's last box when there is one. Otherwise both are built from a single spec made
         // of "2" and the default tag varflds returns for that key.
         this.m_Frequency.setCode(this.m_LinkModel.getFrequencyCode());
         boxmodel lastBox = this.getLastBox();
         CheckinRecord crec = (CheckinRecord)RecordUtils.getEmptyWorkRec(this, RecordType.CHECKIN);
         boxmodel boxModel;
         MARCField fld8;
         MARCField fld9;
         if (lastBox != null) {
            fld8 = (MARCField)FieldUtils.insertField(crec, lastBox.getMarcDefined(), true);
            fld9 = (MARCField)FieldUtils.insertField(crec, lastBox.getUserDefined(), true);
         } else {
            StringBuffer buf = new StringBuffer();
            buf.append("2");
            buf.append(varflds.getDefaultMARCTag(RecordType.CHECKIN, "2"));
            FieldSpec.Var spec = FieldSpecFactory.getVar(buf.toString());
            fld8 = (MARCField)FieldUtils.insertField(crec, spec);
            fld9 = (MARCField)FieldUtils.insertField(crec, spec);
         }

         boxModel = new boxmodel(this.m_LinkModel, fld8, fld9);
         boxModel.setStatus('E');
         boxModel.setNote("");
         boxModel.adjustBox(1);
         boxModel.setClaims(0);
         boxModel.setCopies(0);
         boxmodel firstBox;
         // For the insert-before modes 4, 6 and 8, the scratch box takes the first selected box's
         // cover and transaction dates, then shifts them back by nBoxOffset through the box's
         // adjust methods. With no selected box of this link, it keeps the dates from the last
         // box.
         if (this.m_nMode == 4 || this.m_nMode == 6 || this.m_nMode == 8) {
            firstBox = this.getFirstSelectedBoxOfLinkModel();
            if (firstBox != null) {
               boxModel.setCoverDate(2, firstBox.getCoverDate(2));
               boxModel.setCoverDate(1, firstBox.getCoverDate(1));
               boxModel.setCoverDate(0, firstBox.getCoverDate(0));
               boxModel.setTransDate(2, firstBox.getTransDate(2));
               boxModel.setTransDate(1, firstBox.getTransDate(1));
               boxModel.setTransDate(0, firstBox.getTransDate(0));
               boxModel.adjustTransDate(-1 * nBoxOffset);
               boxModel.adjustCoverDate(-1 * nBoxOffset);
            }
         }

         // Inserting before a box moves the first dates and enumeration back by the number of boxes, so they follow it.
         if (!bIsFinal || this.m_nMode == 4 || this.m_nMode == 6 || this.m_nMode == 8) {
            // These fields are written on a non-final pass, and on every pass in the insert-before
            // modes.
            this.m_StartCoverDateYear.setText(boxModel.getCoverDate(0));
            this.m_StartCoverDateMonth.setText(boxModel.getCoverDate(1));
            this.m_StartCoverDateDay.setText(boxModel.getCoverDate(2));
            this.m_TransactionDate.setDate(boxModel.getTransDateGregorianCalendar());
            // In modes 2 and 9 the start year is replaced by the year of the expected date, read
            // as Calendar.YEAR (field 1).
            if (this.m_TransactionDate.getDate() != null && (this.m_nMode == 2 || this.m_nMode == 9)) {
               Calendar date = this.m_TransactionDate.getDate();
               this.m_TransactionDate.getDate();
               int year = date.get(1);
               this.m_StartCoverDateYear.setText(String.valueOf(year));
            }

            int nEnumLevelCount = this.m_EnumLevelCount.getSelectedIndex();

            // Outside the insert-before modes, each starting number is copied straight from the
            // scratch box.
            for(int i = 0; i < nEnumLevelCount; ++i) {
               if (this.m_nMode != 4 && this.m_nMode != 6 && this.m_nMode != 8) {
                  this.m_EnumLevelBegin[i].setText(boxModel.getEnumLevel(i));
               } else {
                  // A null first selected box leaves this level's starting field as it was.
                  firstBox = this.getFirstSelectedBoxOfLinkModel();
                  if (firstBox != null) {
                     // Inserting before a box copies its higher levels and goes back as many as
                     // boxes are added at the lowest level. For example, "3" and "5" become "3" and
                     // "4" for one box. A start below 0 leaves the field blank. With bIsFinal, a
                     // lowest level the user changed from the one-box start stays.
                     if (i == nEnumLevelCount - 1) {
                        int selected = milserconst.parseRange(firstBox.getEnumLevel(i));
                        if (bIsFinal && !this.m_EnumLevelBegin[i].getText().equals(selected > 0 ? "" + (selected - 1) : "")) {
                           continue;
                        } else if (selected - nBoxOffset >= 0) {
                           this.m_EnumLevelBegin[i].setText("" + (selected - nBoxOffset));
                        } else {
                           this.m_EnumLevelBegin[i].setText("");
                        }
                     } else if (!bIsFinal) {
                        this.m_EnumLevelBegin[i].setText(firstBox.getEnumLevel(i));
                     }
                  }
               }
            }

            // A final pass leaves the alternate starting numbers alone by using a count of zero.
            int nAltEnumLevelCount = bIsFinal ? 0 : this.m_AltEnumLevelCount.getSelectedIndex();

            for(int i = 0; i < nAltEnumLevelCount; ++i) {
               this.m_AltEnumLevelBegin[i].setText(boxModel.getAltEnumLevel(i));
            }
         }

         // The second and third date rows preview the next two issues, each one step past the
         // previous by adjustBox(1). Because they are computed from the scratch box, they follow
         // the same shift as the start dates.
         boxModel.adjustBox(1);
         this.m_SecondCoverDateYear.setText(boxModel.getCoverDate(0));
         this.m_SecondCoverDateMonth.setText(boxModel.getCoverDate(1));
         this.m_SecondCoverDateDay.setText(boxModel.getCoverDate(2));
         boxModel.adjustBox(1);
         this.m_ThirdCoverDateYear.setText(boxModel.getCoverDate(0));
         this.m_ThirdCoverDateMonth.setText(boxModel.getCoverDate(1));
         this.m_ThirdCoverDateDay.setText(boxModel.getCoverDate(2));
         // The scratch box supplies status 'E', an empty note and zero claims and copies.
         this.m_Status.setCode(milserconst.toCode(boxModel.getStatus()));
         this.m_Note.setText(boxModel.getNote());
         this.m_Claims.setText(String.valueOf(boxModel.getClaims()));
         this.m_CopiesRcvd.setText(String.valueOf(boxModel.getCopies()));
      }

      // Runs in every mode. The three chronology captions come from the link's cover-date entries,
      // with a null treated as "". The caption field and its header label both receive the text
      // without parentheses.
      for(int i = 0; i < 3; ++i) {
         String sVal = this.m_LinkModel.getCoverDate(i);
         if (sVal == null) {
            sVal = "";
         }

         this.m_CoverCapChecks[i].setSelected(sVal.length() > 0 && sVal.indexOf("(") < 0);
         sVal = this.getCaptionStr(sVal);
         this.m_ChronCapText[i].setText(sVal);
         this.m_ChronCapLabel[i].setText(sVal);
      }

      this.m_LinkModel.getCoverDateCount();
      // Mode 11 checks every enumeration display box, overriding the values loaded from the link.
      if (this.m_nMode == 11) {
         for(int i = 0; i < 6; ++i) {
            this.m_EnumCapChecks[i].setSelected(true);
         }

         for(int i = 0; i < this.m_AltEnumCapChecks.length; ++i) {
            this.m_AltEnumCapChecks[i].setSelected(true);
         }
      }

   }

   // Captions that are not displayed are stored wrapped in parentheses.
   private String getCaptionStr(String sDate) {
      // Removes one leading "(" and cuts at the first ")" found after position 0. For example,
      // "(no.)" becomes "no.", "v." is unchanged, and "a)b" becomes "a".
      if (sDate.length() == 0) {
         return sDate;
      } else {
         if (sDate.charAt(0) == '(') {
            sDate = sDate.substring(1);
         }

         if (sDate.indexOf(")") > 0) {
            sDate = sDate.substring(0, sDate.indexOf(")"));
         }

         return sDate;
      }
   }

   /**
    * The inverse of getCaptionStr. An unchecked box gives "(no.)" and a checked one gives "no.".
    * The round trip holds only while the caption has no ")".
    */
   private String setCaptionStr(String sDate, JCheckBox cb) {
      return !cb.isSelected() ? "(" + sDate + ")" : sDate;
   }

   /**
    * Enables or disables the panel's input widgets. Per-level widgets are changed only up to the
    * current level counts, so rows beyond the count keep their previous state until they are laid
    * out and enabled again.
    */
   public void setEnabled(boolean bValue) {
      this.m_EnumLevelCount.setEnabled(bValue);
      this.m_AltEnumLevelCount.setEnabled(bValue);
      this.m_Frequency.setEnabled(bValue);
      this.m_DaysBtwIss.setEnabled(bValue);
      this.m_OpacLabel.setEnabled(bValue);
      this.m_TransactionDate.setEnabled(bValue);
      int nEnumLevelCount = this.m_EnumLevelCount.getSelectedIndex();

      for(int i = 0; i < nEnumLevelCount; ++i) {
         this.m_EnumLevel[i].setEnabled(bValue);
         this.m_EnumLevelBegin[i].setEnabled(bValue);
         this.m_EnumLevelMode[i].setEnabled(bValue);
         this.m_EnumLevelLimit[i].setEnabled(bValue);
         this.m_EnumLevelRollover[i].setEnabled(bValue);
      }

      int nAltEnumLevelCount = this.m_AltEnumLevelCount.getSelectedIndex();

      for(int i = 0; i < nAltEnumLevelCount; ++i) {
         this.m_AltEnumLevel[i].setEnabled(bValue);
         this.m_AltEnumLevelBegin[i].setEnabled(bValue);
         this.m_AltEnumLevelMode[i].setEnabled(bValue);
         this.m_AltEnumLevelLimit[i].setEnabled(bValue);
         this.m_AltEnumLevelRollover[i].setEnabled(bValue);
      }

      this.m_StartCoverDateYear.setEnabled(bValue);
      this.m_StartCoverDateMonth.setEnabled(bValue);
      this.m_StartCoverDateDay.setEnabled(bValue);
      this.m_SecondCoverDateYear.setEnabled(bValue);
      this.m_SecondCoverDateMonth.setEnabled(bValue);
      this.m_SecondCoverDateDay.setEnabled(bValue);
      this.m_ThirdCoverDateYear.setEnabled(bValue);
      this.m_ThirdCoverDateMonth.setEnabled(bValue);
      this.m_ThirdCoverDateDay.setEnabled(bValue);
      this.m_Status.setEnabled(bValue);
      this.m_Note.setEnabled(bValue);
      this.m_Claims.setEnabled(bValue);
      this.m_CopiesRcvd.setEnabled(bValue);
      this.m_ClaimDays.setEnabled(bValue);
      this.m_BindingUnit.setEnabled(bValue);
      this.m_BindingDelay.setEnabled(bValue);
      this.m_BindWIssues.setEnabled(bValue);
      this.m_Advanced.setEnabled(bValue);
   }

   /**
    * The default pass steps one box and is not final, so all start fields are refreshed.
    */
   public void updateView() {
      this.updateView(1, false);
   }

   /**
    * Copies the start fields into the given box: levels up to the selected counts, the first-row
    * cover dates and the expected date. The status is copied only when a code is selected. Create
    * mode always stores an empty note, and claims and copies are parsed with milserconst.parseInt.
    */
   public void updateBoxModel(boxmodel boxModel) {
      int nEnumLevelCount = this.m_EnumLevelCount.getSelectedIndex();

      for(int i = 0; i < nEnumLevelCount; ++i) {
         boxModel.setEnumLevel(i, this.m_EnumLevelBegin[i].getText());
      }

      int nAltEnumLevelCount = this.m_AltEnumLevelCount.getSelectedIndex();

      for(int i = 0; i < nAltEnumLevelCount; ++i) {
         boxModel.setAltEnumLevel(i, this.m_AltEnumLevelBegin[i].getText());
      }

      boxModel.setCoverDate(0, this.m_StartCoverDateYear.getText());
      boxModel.setCoverDate(1, this.m_StartCoverDateMonth.getText());
      boxModel.setCoverDate(2, this.m_StartCoverDateDay.getText());
      Calendar transactionDate = this.m_TransactionDate.getDate();
      boxModel.setTransDate(transactionDate);
      if (this.m_Status.getCode() != null && this.m_Status.getCode().length() > 0) {
         boxModel.setStatus(this.m_Status.getCode().charAt(0));
      }

      if (this.m_nMode != 1) {
         boxModel.setNote(this.m_Note.getText());
      } else {
         boxModel.setNote("");
      }

      boxModel.setClaims(milserconst.parseInt(this.m_Claims.getText()));
      boxModel.setCopies(milserconst.parseInt(this.m_CopiesRcvd.getText()));
   }

   /**
    * Claim days are 1.5 times the days between issues up to 60 days, and half of them above 60,
    * truncated. For example, m gives 45, w gives 10, q gives 45 and a gives 182. Codes with no
    * estimate fall back to 45.
    */
   private void calClaimDays() {
      float fDayBtw = this.getDaysBtwIss(this.m_Frequency.getCode());
      if (fDayBtw > 0.0F && this.m_Frequency.getCode() != "p") {
         if (fDayBtw <= 60.0F) {
            this.m_ClaimDays.setText("" + (int)(fDayBtw * 1.5));
         } else {
            this.m_ClaimDays.setText("" + (int)(fDayBtw * 0.5));
         }
      } else {
         this.m_ClaimDays.setText("45");
      }

   }

   /**
    * The binding unit is the number of issues per year, 365 divided by the days between issues and
    * truncated. For example, m gives 12, w gives 52 and q gives 4. The second level's limit gets
    * the same value, except in create mode when the link already holds a limit for that level.
    */
   private void calOtherStuff() {
      float fDayBtw = this.getDaysBtwIss(this.m_Frequency.getCode());
      if (fDayBtw > 0.0F) {
         this.m_BindingUnit.setText(String.valueOf((int)(365.0F / this.getDaysBtwIss(this.m_Frequency.getCode()))));
         if (this.m_Frequency.getCode() == "n") {
            this.m_BindingUnit.setText(String.valueOf(260));
         }

         if (this.m_nMode != 1 || this.m_LinkModel.getEnumLevelLimit(1).length() <= 0) {
            this.m_EnumLevelLimit[1].setText(String.valueOf((int)(365.0F / this.getDaysBtwIss(this.m_Frequency.getCode()))));
            if (this.m_Frequency.getCode() == "n") {
               this.m_EnumLevelLimit[1].setText(String.valueOf(260));
            }
         }
      }

   }

   /**
    * Returns true for single-date frequencies. Otherwise the cover dates pass only when the latest
    * is strictly earlier than the earliest plus the periodicity in days (Calendar field 5, DATE).
    * For example, with code c the dates 3 days apart pass, but dates exactly 7 days apart fail.
    * Identical dates pass at once, because earliest and latest then stay the same object.
    */
   public boolean withinPeriodicity() {
      int nDates = this.getNumberOfDateBoxes();
      if (nDates != 2 && nDates != 3) {
         return true;
      } else {
         int nPeriodicity = this.getPeriodicityForNotSingle();
         GregorianCalendar[] dates = this.getDates();
         GregorianCalendar earliest = dates[0];
         GregorianCalendar latest = dates[0];

         int i;
         for(i = 0; i < dates.length; ++i) {
            if (dates[i].before(earliest)) {
               earliest = dates[i];
            }

            if (dates[i].after(latest)) {
               latest = dates[i];
            }
         }

         if (earliest == latest) {
            return true;
         } else {
            earliest.add(5, nPeriodicity);
            if (earliest.after(latest)) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   /**
    * 7 days for codes c and i, 30 for s and j, and -1 for any other code.
    */
   public int getPeriodicityForNotSingle() {
      String sCode = this.m_Frequency.getCode();
      if (sCode.compareTo("c") != 0 && sCode.compareTo("i") != 0) {
         return sCode.compareTo("s") != 0 && sCode.compareTo("j") != 0 ? -1 : 30;
      } else {
         return 7;
      }
   }

   /**
    * Two cover-date rows for s and c, three for i and j, and one for anything else, matching the
    * rows packDates shows.
    */
   public int getNumberOfDateBoxes() {
      String sCode = this.m_Frequency.getCode();
      if (sCode.compareTo("s") != 0 && sCode.compareTo("c") != 0) {
         return sCode.compareTo("i") != 0 && sCode.compareTo("j") != 0 ? 1 : 3;
      } else {
         return 2;
      }
   }

   /**
    * Parses each shown date row into a calendar, with the month made zero-based. GregorianCalendar
    * is lenient, so out-of-range parts roll over into later months or years.
    */
   public GregorianCalendar[] getDates() {
      int nDates = this.getNumberOfDateBoxes();
      GregorianCalendar[] dates = new GregorianCalendar[nDates];
      int yr = milserconst.parseRange(this.m_StartCoverDateYear.getText());
      int mo = milserconst.parseRange(this.m_StartCoverDateMonth.getText());
      int dy = milserconst.parseRange(this.m_StartCoverDateDay.getText());
      dates[0] = new GregorianCalendar(yr, mo - 1, dy);
      if (nDates != 1) {
         yr = milserconst.parseRange(this.m_SecondCoverDateYear.getText());
         mo = milserconst.parseRange(this.m_SecondCoverDateMonth.getText());
         dy = milserconst.parseRange(this.m_SecondCoverDateDay.getText());
         dates[1] = new GregorianCalendar(yr, mo - 1, dy);
      }

      if (nDates == 3) {
         yr = milserconst.parseRange(this.m_ThirdCoverDateYear.getText());
         mo = milserconst.parseRange(this.m_ThirdCoverDateMonth.getText());
         dy = milserconst.parseRange(this.m_ThirdCoverDateDay.getText());
         dates[2] = new GregorianCalendar(yr, mo - 1, dy);
      }

      return dates;
   }

   public void focusLost(FocusEvent e) {
      // Registered only in create mode. Leaving the second level's limit recomputes claim days,
      // resets the binding delay to 1 and makes the binding unit equal to the parsed limit.
      if (e.getSource() == this.m_EnumLevelLimit[1]) {
         this.calClaimDays();
         this.m_BindingDelay.setText("1");
         String text = this.m_EnumLevelLimit[1].getText();
         text = linkmodel.parseEnumLevelLimit(text);
         this.m_BindingUnit.setText(text);
      }

      // Keeps each chronology column header in step with its edited caption.
      for(int i = 0; i < 3; ++i) {
         if (e.getSource() == this.m_ChronCapText[i]) {
            this.m_ChronCapLabel[i].setText(this.m_ChronCapText[i].getText());
         }
      }

   }

   public void focusGained(FocusEvent e) {
      Object src = e.getSource();
      JViewport viewport = this.m_ScrollPane.getViewport();
      int top = viewport.getViewPosition().y;
      int visBottom = top + viewport.getExtentSize().height;
      // In create mode, focusing claim days scrolls down far enough to show the bottom of the
      // form. For example, a view 800 high with its visible bottom at 600 moves down by 200.
      if (src == this.m_ClaimDays && this.m_nMode == 1) {
         int nHeight = viewport.getView().getHeight();
         if (nHeight > visBottom) {
            Point p = viewport.getViewPosition();
            p.y += nHeight - visBottom;
            viewport.setViewPosition(p);
         }
      }

      // Claim days are recomputed only on the first focus of the start month, because the listener
      // removes itself here.
      if (src == this.m_StartCoverDateMonth) {
         this.calClaimDays();
         this.m_StartCoverDateMonth.removeFocusListener(this);
      }

      // Focusing the second level's limit in create mode scrolls back to the top of the form.
      if (src == this.m_EnumLevelLimit[1] && this.m_nMode == 1 && top > 0) {
         Point p = viewport.getViewPosition();
         p.y -= top;
         viewport.setViewPosition(p);
      }

   }

   public void keyPressed(KeyEvent e) {
      e.getSource();
   }

   public void keyReleased(KeyEvent e) {
   }

   public void keyTyped(KeyEvent e) {
   }

   public void stateChanged(ChangeEvent e) {
      Object source = e.getSource();
      if (source == this.m_AutCheckBox) {
         this.m_StartCoverDateMonth.setUseAutumn(this.m_AutCheckBox.isSelected());
      }

      // On its first change, the start year fills the expected date, then stops listening. The
      // month defaults to 1 when empty and the day to 1 when missing or not positive. For example,
      // month 22 with an empty day gives day 1 of month index 5 in the entered year. Other months
      // above 12 roll into the following year on the lenient calendar.
      if (source == this.m_StartCoverDateYear) {
         System.out.println("****AUTOSET EXP DATE****");
         this.m_StartCoverDateYear.removeChangeListener(this);
         int nMonth = 1;
         String monthStr = this.m_StartCoverDateMonth.getText();
         if (!monthStr.equals("")) {
            nMonth = milserconst.parseInt(monthStr);
         }

         // Season codes 21-24 map to the last month of each quarter.
         if (nMonth > 12) {
            switch(nMonth) {
            case 21:
               nMonth = 3;
               break;
            case 22:
               nMonth = 6;
               break;
            case 23:
               nMonth = 9;
               break;
            case 24:
               nMonth = 12;
            }
         }

         int nDate = milserconst.parseInt(this.m_StartCoverDateDay.getText(), 0);
         if (nDate <= 0) {
            nDate = 1;
         }

         int nYear = milserconst.parseInt(this.m_StartCoverDateYear.getText(), 0);
         this.m_TransactionDate.setDate(new GregorianCalendar(nYear, nMonth - 1, nDate, 0, 0, 0));
      }

   }

   /**
    * Walks up the container chain and returns the first Window, or null when the panel is not in
    * one.
    */
   private Window getParentWindow() {
      for(Container c = this; c != null; c = c.getParent()) {
         if (c instanceof Window) {
            return (Window)c;
         }
      }

      return null;
   }

   /**
    * True only when the dialog returns 0, the first button.
    */
   private boolean confirmSimpleMode() {
      milmsgbox mb = new milmsgbox(m_String.getString("Confirm Simple Mode"), milmsgbox.YESORNO_DIALOG);
      mb.addMessage(m_String.getString("Are you sure you want to clear the current captions and pattern,"));
      mb.addMessage(m_String.getString("and return to simple mode?"));
      Integer result = (Integer)mb.showDialog(this);
      return result == 0;
   }

   /**
    * Leaving the advanced layout needs confirmation, and it then resets to two levels "v." and
    * "no." with the 'n' mode code. The window becomes 500 wide and at most 690 high, at the origin
    * because the two-argument Rectangle places it at 0,0. Entering the advanced layout needs no
    * confirmation: the window becomes 780 by 600, centred on its old centre and clamped to 0.
    * Without a parent dialog, only the flag changes and no relayout happens.
    */
   private void doAdvanced() {
      iiidialog parentwindow = iiidialog.getIiipanelParent(this);
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      if (this.m_bAdvanced) {
         if (this.confirmSimpleMode()) {
            this.m_bAdvanced = false;
            this.m_EnumLevelCount.setSelectedIndex(2);
            this.m_EnumLevel[0].setText("v.");
            this.m_EnumLevel[1].setText("no.");
            this.m_EnumLevelMode[0].setCode(milserconst.toCode('n'));
            this.m_EnumLevelMode[1].setCode(milserconst.toCode('n'));
            if (parentwindow != null) {
               this.pack();
               parentwindow.setBounds(new Rectangle(500, Math.min(toolkit.getScreenSize().height, 690)));
            }
         }
      } else {
         this.m_bAdvanced = true;
         if (parentwindow != null) {
            Rectangle r = parentwindow.getBounds();
            // Example: x 100 and width 500 give a centre of 350, so 350 - 390 = -40 is clamped to
            // 0.
            r.x = r.x + r.width / 2 - 390;
            r.x = Math.max(0, r.x);
            r.y = r.y + r.height / 2 - 300;
            r.y = Math.max(0, r.y);
            r.height = 600;
            r.width = 780;
            this.pack();
            parentwindow.setBounds(r);
         }
      }

   }

   /**
    * Changing the frequency in edit mode with the simple layout switches to the advanced layout.
    * SwingUtilities.invokeLater runs the switch after the current combo event has been handled,
    * with the caption panel darkened, a status message set and focus on the first caption. Every
    * other case just rebuilds the layout.
    */
   private void frequencyChanged() {
      if (this.m_nMode == 0 && !this.m_bAdvanced) {
         this.m_statusBar = statusbar.getStatusBar(this);
         this.m_statusBar.clearAll();
         Runnable r = new Runnable() {
            public void run() {
               editlink.this.m_bDarkerChronCaption = true;
               editlink.this.doAdvanced();
               editlink.this.m_statusBar.setMessageTray(editlink.m_String.getString("Check the levels of chronology to match the new frequency"));
               editlink.this.m_ChronCapText[0].requestFocus();
               editlink.this.m_bDarkerChronCaption = false;
            }
         };
         SwingUtilities.invokeLater(r);
      } else {
         this.pack();
      }

   }

   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (source == this.m_Advanced) {
         this.doAdvanced();
      } else if (source == this.m_EnumLevelCount || source == this.m_AltEnumLevelCount) {
         this.pack();
      }

      // The claim and binding defaults are recomputed from the new code before the relayout.
      // Dropping the start-month focus listener stops a later focus from recomputing and replacing
      // the claim days.
      if (source == this.m_Frequency) {
         this.calClaimDays();
         this.calOtherStuff();
         this.frequencyChanged();
         this.m_StartCoverDateMonth.removeFocusListener(this);
      }

      if (source == this.m_EnumLevelCount || source == this.m_AltEnumLevelCount) {
         this.pack();
      }

   }

   /**
    * EventListenerList stores class and listener in pairs, so the loop steps by two from the end
    * and the most recently added listener is notified first. ID 1001 is
    * ActionEvent.ACTION_PERFORMED.
    */
   protected void fireActionEvent(String sAction) {
      this.actionEvent = new ActionEvent(this, 1001, sAction);
      Object[] listeners = this.listenerList.getListenerList();

      for(int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == ActionListener.class) {
            ((ActionListener)listeners[i + 1]).actionPerformed(this.actionEvent);
         }
      }

   }

   /**
    * Uses the listenerList inherited from JComponent, which fireActionEvent reads.
    */
   public void addActionListener(ActionListener l) {
      this.listenerList.add(ActionListener.class, l);
   }

   public void removeActionListener(ActionListener l) {
      this.listenerList.remove(ActionListener.class, l);
   }

   /**
    * Clears the warning set by the four-argument setMode. The change shows on the next pack.
    */
   public void resetWarning() {
      this.m_sWarning = null;
   }
}
