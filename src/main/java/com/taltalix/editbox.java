/*
 * Provides one shared Swing panel that edits the box records of a boxmodel in three modes:
 * modifying one box, updating a selection of boxes as a group, or checking in a box. setMode binds
 * the box, link and cardlet models and the box table, then loads the widgets from the model
 * through updateView; pack then builds the layout for the current mode. On OK or Enter,
 * actionPerformed either copies the whole form into the single model (updateModel) or, in group
 * mode, copies only the ticked fields to every box selected in the table (updateBoxes). It then
 * fires SUBMIT_ACTION to the registered listeners. In group mode, typing in a field or changing
 * the status or expected date ticks that field's checkbox. Cancel and Escape fire QUIT_ACTION or
 * ESCAPE_ACTION, and item buttons open item record editors.
 */
package com.taltalix;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.envvariables;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener for its buttons, field keystrokes and expected-date changes. It
 * reports results outward through the inherited listenerList, and only fireActionEvent uses that
 * list.
 */
class editbox extends iiipanel implements ActionListener, KeyListener, ChangeListener {

  /*---------------------------------------------------------------------*/

  private static milstring m_String = milstring.getInstance();
  /**
   * Title strings for the three editing modes, looked up once through milstring when the class
   * loads.
   */
  public static final String MODIFY_RANGE_TITLE = m_String.getString("Update Boxes as a Group");
  public static final String CHECKIN_TITLE = m_String.getString("Check-in Box");
  public static final String MODIFY_BOX_TITLE = m_String.getString("Modify Boxes Individually");

  /**
   * Values for m_actionMode, which records how the panel was last closed. MODIFY_BOX_MODE and
   * MODIFY_RANGE_MODE reuse the numbers 0 and 1, so an action mode must never be compared with an
   * editing mode.
   */
  public static final int CANCEL_MODE = 0;
  public static final int SUBMIT_MODE = 1;
  /**
   * Editing modes kept in m_nMode; they decide the layout, which fields are shown, and whether a
   * submit writes one model or many.
   */
  public static final int MODIFY_BOX_MODE = 0;
  public static final int MODIFY_RANGE_MODE = 1;
  public static final int CHECKIN_MODE = 2;

  /**
   * Set only by setMode and read by every pack and update method, so setMode must run before pack.
   */
  private int m_nMode;

  /**
   * Indices into m_CoverDate for the three cover-date parts that get named columns; elements 3 and
   * 4 have no named index.
   */
  private static final int YEAR = 0;
  private static final int MONTH = 1;
  private static final int DAY = 2;

  /**
   * Stays -1 until the first OK, Enter, Cancel or Escape action sets it to SUBMIT_MODE or
   * CANCEL_MODE.
   */
  private int m_actionMode = -1;

  /*---------------------------------------------------------------------*/

  private boxmodel m_Model;
  /**
   * Taken from the box model in setMode; it supplies the names and counts of the enumeration
   * levels shown, the autumn flag, and the cardlet marked on check-in.
   */
  private linkmodel m_LinkModel;
  private JButton m_OK;
  private JButton m_Cancel;
  private JPanel m_Toolbar;
  private JPanel m_Fields;
  private combobox m_Status;
  /**
   * The arrays have fixed sizes of 6, 2 and 5, and the update loops use these literal counts. The
   * pack methods lay out only as many level fields as the link model reports.
   */
  private iiitextfield[] m_EnumLevel = new iiitextfield[6];
  private iiitextfield[] m_AltEnumLevel = new iiitextfield[2];
  private milsercoverfield[] m_CoverDate = new milsercoverfield[5];
  private AnyDatefield m_TransDate;
  private iiitextfield m_Claims;
  private iiitextfield m_CopiesRcvd;
  private iiitextfield m_PiecesRcvd;
  private iiitextfield m_Url;
  private filtertextarea m_Note;
  private filtertextarea m_staffNote;
  private cardletmodel m_CardletModel;
  /**
   * Starts as the server date read when the singleton is built. In check-in mode updateView shows
   * it as the expected date, and setCheckInDate replaces it.
   */
  private Calendar m_CheckInDate;
  /**
   * Copies count captured in setMode before any edit, so callers can compare it with the model
   * after a submit.
   */
  private int m_nOldCopies = 0;

  /*---------------------------------------------------------------------*/

  private JLabel m_StatusLabel;
  private JLabel m_TransDateLabel;
  private JLabel m_EnumLabel;
  private JLabel m_AltEnumLabel;
  private JLabel m_NoteLabel;
  private JLabel m_staffNoteLabel;
  private JLabel m_PiecesRcvdLabel;

  private JLabel suppressLabel;
  private JLabel showLabel;

  private JCheckBox enableRadioButtons;
  private JCheckBox suppressCheckBox;
  private JRadioButton suppressButton;
  private JRadioButton showButton;

  private JCheckBox m_StatusCheckBox;
  private JCheckBox m_NoteCheckBox;
  private JCheckBox m_StaffNoteCheckBox;
  private JCheckBox m_CoverCheckBox;
  private JCheckBox m_TransCheckBox;
  private JCheckBox m_EnumCheckBox;
  private JCheckBox m_AltEnumCheckBox;
  private JCheckBox m_ClaimCheckBox;
  private JCheckBox m_CopiesCheckBox;
  private JCheckBox m_UrlCheckBox;
  /**
   * Kept equal to m_TransCheckBox by the item listener set in the constructor; only updateOneBox
   * reads it, to decide whether expected dates step forward per box.
   */
  private JCheckBox m_TransRangeCheckBox;

  /**
   * Applied in pack through setEnabled, so a change takes effect only at the next pack.
   */
  private boolean m_bIsEditable = true;
  /**
   * Only group mode uses this table: updateBoxes treats its selected cells as the boxes to update,
   * and a null table makes a group submit do nothing.
   */
  private JTable m_BoxTable;

  /**
   * Holds the last event built by fireActionEvent.
   */
  private transient ActionEvent actionEvent = null;

  public final static String ESCAPE_ACTION = "ESCAPE_ACTION";
  public final static String QUIT_ACTION = "QUIT_ACTION";
  public final static String SUBMIT_ACTION = "SUBMIT_ACTION";

  /*---------------------------------------------------------------------*/

  private static editbox m_Editbox;

  /*---------------------------------------------------------------------*/

  editbox() {
    // addButton registers this panel as listener, so OK and Cancel clicks arrive in
    // actionPerformed and are recognised there by identity.
    m_OK = addButton("&OK");
    m_Cancel = addButton("&Cancel");

    m_Status = new combobox();
    Vector vCode = boxlabels.getInstance().getBoxStatusCodeVector();
    Vector vDesc = boxlabels.getInstance().getBoxStatusDescVector();
    // The code and description vectors come from the same boxlabels instance. getCode later
    // supplies the status character that is stored in the model.
    m_Status.setCodeVector(vCode, true);
    m_Status.setDescVector(vDesc);
    // Status changes reach actionPerformed, which repacks because the claims label depends on the
    // selected status.
    m_Status.addActionListener(this);
    m_StatusLabel = computil.getJLabelFor("S&tatus", m_Status);

    m_EnumLabel = computil.getJLabel("&Levels");
    m_AltEnumLabel = computil.getJLabel("L&evels");
    // All six enumeration fields are built up front even if the link model uses fewer, and each
    // reports keystrokes to keyPressed. Every text entry in the panel excludes the same character.
    for (int i = 0; i < 6; i++) {
      m_EnumLevel[i] = new iiitextfield();
      m_EnumLevel[i].setExcludeKeys("|");
      m_EnumLevel[i].addKeyListener(this);
    }
    for (int i = 0; i < 2; i++) {
      m_AltEnumLevel[i] = new iiitextfield();
      m_AltEnumLevel[i].setExcludeKeys("|");
      m_AltEnumLevel[i].addKeyListener(this);
    }

    // The switch gives the year field constructor argument 3 and the month field 1. Indices 2 to 4
    // all fall to the default branch and get 2.
    for (int i = 0; i < 5; i++) {
      switch (i) {
        case YEAR:
          m_CoverDate[i] = new milsercoverfield(3);
          m_CoverDate[i].addKeyListener(this);
          break;
        case MONTH:
          m_CoverDate[i] = new milsercoverfield(1);
          m_CoverDate[i].addKeyListener(this);
          break;
        default:
          m_CoverDate[i] = new milsercoverfield(2);
          m_CoverDate[i].addKeyListener(this);
          break;
      }
      m_CoverDate[i].setExcludeKeys("|");
    }
    m_NoteLabel = computil.getJLabel("Public &Note");
    m_staffNoteLabel = computil.getJLabel("&Staff Note");
    // Change events from the expected-date field reach stateChanged, which in group mode ticks the
    // date checkboxes.
    m_TransDate = datefield.getInstance();
    m_TransDate.addChangeListener(this);
    m_TransDateLabel = computil.getJLabelFor("E&xpected date", m_TransDate.asComponent());

    m_Claims = new iiitextfield();
    // Claims, copies and pieces accept digits only, since their text is later converted with
    // milserconst.parseInt.
    m_Claims.setAcceptKeys("0123456789");
    m_Claims.setExcludeKeys("|");
    m_Claims.addKeyListener(this);

    m_CopiesRcvd = new iiitextfield();
    m_CopiesRcvd.setAcceptKeys("0123456789");
    m_CopiesRcvd.setExcludeKeys("|");
    m_CopiesRcvd.addKeyListener(this);

    m_PiecesRcvd = new iiitextfield();
    m_PiecesRcvd.setAcceptKeys("0123456789");
    m_PiecesRcvd.setExcludeKeys("|");
    m_PiecesRcvd.addKeyListener(this);
    m_PiecesRcvdLabel = m_PiecesRcvd.getLabel("Pieces &received");

    // Read once here; because the panel is a singleton, later check-ins reuse this date unless
    // setCheckInDate is called.
    m_CheckInDate = datefield.getDateFromServer();

    m_Url = new iiitextfield();
    m_Url.setExcludeKeys("|");
    m_Url.addKeyListener(this);
    m_Url.setMaxLength(256);
    m_StatusCheckBox = new SierraJCheckBox();
    m_NoteCheckBox = new SierraJCheckBox();
    m_StaffNoteCheckBox = new SierraJCheckBox();
    m_CoverCheckBox = new SierraJCheckBox();
    m_TransCheckBox = new SierraJCheckBox();
    // Mirrors the expected-date checkbox onto the increment option in both directions. Ticking the
    // date ticks the increment, and unticking the date clears the increment too.
    m_TransCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED) {
          m_TransRangeCheckBox.setSelected(m_TransCheckBox.isSelected());
        }
      }
    });
    m_EnumCheckBox = new SierraJCheckBox();
    m_AltEnumCheckBox = new SierraJCheckBox();
    m_ClaimCheckBox = new SierraJCheckBox();
    m_CopiesCheckBox = new SierraJCheckBox();
    m_UrlCheckBox = new SierraJCheckBox();
    m_TransRangeCheckBox = computil.getJCheckbox("&Increment transaction dates");

    suppressLabel = new JLabel(m_String.getString("Suppress From Public Display"));
    showLabel = new JLabel(m_String.getString("Show Public Display"));

    enableRadioButtons = new SierraJCheckBox();
    suppressCheckBox = new SierraJCheckBox();
    suppressButton = new JRadioButton();
    showButton = new JRadioButton();
    // The public-display toggle gates the show and suppress radio buttons. Ticking it enables both
    // and preselects show, so ticking alone already asks needUpdate and updateOneBox to
    // unsuppress. Unticking disables them but leaves their selection; needUpdate and updateOneBox
    // ignore it then because they test the toggle first.
    enableRadioButtons.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          showButton.setEnabled(true);
          suppressButton.setEnabled(true);
          showButton.setSelected(true);
        } else {
          showButton.setEnabled(false);
          suppressButton.setEnabled(false);
        }
      }
    });

    // Escape and Enter are bound on key release for the whole focused window. Both arrive in
    // actionPerformed with the command strings ESCAPE_ACTION or SUBMIT_ACTION, so Enter submits
    // the same way as OK.
    super.registerKeyboardAction(this, ESCAPE_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                                 WHEN_IN_FOCUSED_WINDOW);
    super.registerKeyboardAction(this, SUBMIT_ACTION, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                                 WHEN_IN_FOCUSED_WINDOW);
  }

  /*---------------------------------------------------------------------*/

  public static editbox getInstance() {
    // Built on first call and reused afterward, so the constructor's widgets and listeners are
    // created only once.
    if (m_Editbox == null) {
      m_Editbox = new editbox();
    }
    return m_Editbox;

  }

  /*---------------------------------------------------------------------*/

  public void setMode(int nMode, boxmodel m, cardletmodel c, JTable table) {
    // Binds the panel to a new box and resets the form. It must run before pack, because
    // packFields and setEnabled read m_Model and m_LinkModel.
    m_nMode = nMode;
    m_Model = m;
    m_LinkModel = m.getLinkModel();
    m_CardletModel = c;
    m_BoxTable = table;
    m_nOldCopies = m_Model.getCopies();
    // Resets the suppress controls to disabled and clear. pack later calls setEnabled, which
    // re-enables them and loads the suppress flag from the model when the panel is editable.
    suppressCheckBox.setEnabled(false);
    suppressCheckBox.setSelected(false);
    enableRadioButtons.setEnabled(false);
    enableRadioButtons.setSelected(false);
    showButton.setEnabled(false);
    suppressButton.setEnabled(false);
    // Both note areas are recreated on each call. The old area is detached from this listener
    // first so a discarded area no longer drives keyPressed.
    if (m_Note != null) {
      m_Note.removeKeyListener(this);
    }
    // The public note excludes only the pipe, so line breaks can be typed. The update methods
    // remove just the first one: "ab\ncd" becomes "abcd", "ab\n" becomes "ab", and "a\nb\nc"
    // becomes "ab\nc". The staff note excludes line breaks outright.
    m_Note = new filtertextarea(255);
    m_Note.setAutoSelect(true);
    m_Note.setExcludeKeys("|");
    m_Note.addKeyListener(this);
    m_Note.setLineWrap(true);
    m_Note.setAcceptTab(false);
    if (m_staffNote != null) {
      m_staffNote.removeKeyListener(this);
    }
    m_staffNote = new filtertextarea(255);
    m_staffNote.setAutoSelect(true);
    m_staffNote.setExcludeKeys("|\r\n");
    m_staffNote.addKeyListener(this);
    m_staffNote.setLineWrap(true);
    m_staffNote.setAcceptTab(false);
    m_NoteLabel.setLabelFor(m_Note);
    m_staffNoteLabel.setLabelFor(m_staffNote);
    // Must follow the note-area creation, since updateView writes into m_Note and m_staffNote.
    updateView();
    // The group-mode checkboxes are cleared after updateView, so any tick caused while loading
    // values is undone. stateChanged reacts to change events from the date field.
    m_StatusCheckBox.setSelected(false);
    m_NoteCheckBox.setSelected(false);
    m_StaffNoteCheckBox.setSelected(false);
    m_ClaimCheckBox.setSelected(false);
    m_CopiesCheckBox.setSelected(false);
    m_CoverCheckBox.setSelected(false);
    m_TransCheckBox.setSelected(false);
    m_EnumCheckBox.setSelected(false);
    m_AltEnumCheckBox.setSelected(false);
    m_UrlCheckBox.setSelected(false);
    m_TransRangeCheckBox.setSelected(false);
    // The root pane is null until the panel sits in a window; once it does, OK becomes the default
    // button.
    if (getRootPane() != null) {
      this.getRootPane().setDefaultButton(m_OK);
    }
  }

  /*---------------------------------------------------------------------*/

  public int getMode() {
    return m_nMode;
  }

  /*---------------------------------------------------------------------*/

  public void setEditable(boolean bIsEditable) {
    m_bIsEditable = bIsEditable;
  }

  /*---------------------------------------------------------------------*/

  public int getOldCopies() {
    return m_nOldCopies;
  }

  /*---------------------------------------------------------------------*/

  public boxmodel getBoxModel() {
    return m_Model;
  }

  /*---------------------------------------------------------------------*/

  public void setCheckInDate(Calendar date) {
    m_CheckInDate = date;
  }

  /*---------------------------------------------------------------------*/

  public boolean hasCoverDate() {
    // Tests only element 0, the year part. A null or empty year counts as no cover date even if
    // month or day are filled.
    String s = m_CoverDate[0].getText();
    if ((s == null) || (s.equals(""))) {
      return false;
    }
    return true;
  }

  /*---------------------------------------------------------------------*/

  private JButton addButton(String name) {
    // Every button made here reports to actionPerformed, including the item buttons whose labels
    // are set later.
    JButton button = computil.getJButton(name);
    button.addActionListener(this);
    return button;
  }

  /*---------------------------------------------------------------------*/

  private void packToolbar() {
    // Empties the previous toolbar before making a new one, so the OK and Cancel buttons move into
    // the fresh panel.
    if (m_Toolbar != null) {
      m_Toolbar.removeAll();
    }

    m_Toolbar = new JPanel();
    m_Toolbar.add(m_OK);
    m_Toolbar.add(m_Cancel);
  }

  /*---------------------------------------------------------------------*/

  private JPanel packEnumPanel() {
    // Lays out the label in the first column, plus the group-mode checkbox before it. Each level
    // follows on its own row as a name label and a text field. In group mode names go in column 2
    // and fields in column 3; otherwise they go in columns 1 and 2.
    JPanel p = new JPanel();
    int y = 0;
    int x = 0;

    p.setLayout(new GridBagLayout());
    p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Enumeration")));
    // The label's mnemonic moves focus to the first level field.
    m_EnumLabel.setLabelFor(m_EnumLevel[0]);
    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      p.add(m_EnumCheckBox, new iiigbc(x++, y, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE));
      p.add(m_EnumLabel, new iiigbc(x++, y, 1, 1, 65, 0, iiigbc.CENTER, iiigbc.NONE));
    } else {
      p.add(m_EnumLabel, new iiigbc(x++, y, 1, 1, 60, 0, iiigbc.CENTER, iiigbc.NONE));
    }
    // Shows only the number of levels the link model reports. updateModel still writes all six
    // fields.
    for (int i = 0; i < m_LinkModel.getEnumLevelCount(); i++) {
      String sName = m_LinkModel.getEnumLevel(i);
      p.add(new JLabel(sName),
            new iiigbc(x, y, 1, 1, 25, 1.0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
      p.add(m_EnumLevel[i], new iiigbc(x + 1, y++, 1, 1, 15, 0, iiigbc.CENTER, iiigbc.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    return p;
  }

  /*---------------------------------------------------------------------*/

  private iiipanel packAltEnumPanel() {
    // Same layout as packEnumPanel for the alternate levels, counted by getAltEnumLevelCount.
    iiipanel p = new iiipanel();
    int y = 0;
    int x = 0;

    p.setLayout(new GridBagLayout());
    p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Alternate Enumeration")));
    m_AltEnumLabel.setLabelFor(m_AltEnumLevel[0]);
    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      p.add(m_AltEnumCheckBox, new iiigbc(x++, y, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE));
      p.add(m_AltEnumLabel, new iiigbc(x++, y, 1, 1, 65, 0, iiigbc.CENTER, iiigbc.NONE));
    } else {
      p.add(m_AltEnumLabel, new iiigbc(x++, y, 1, 1, 60, 0, iiigbc.CENTER, iiigbc.NONE));
    }
    for (int i = 0; i < m_LinkModel.getAltEnumLevelCount(); i++) {
      String sName = m_LinkModel.getAltEnumLevel(i);
      p.add(new JLabel(sName),
            new iiigbc(x, y, 1, 1, 25, 1.0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
      p.add(m_AltEnumLevel[i], new iiigbc(x + 1, y++, 1, 1, 15, 0, iiigbc.CENTER, iiigbc.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    return p;
  }

  /*---------------------------------------------------------------------*/
  private iiipanel packItemPanel(FieldSpec.MARC fldSpec) {

    iiipanel outerPanel = new iiipanel();
    iiipanel Panel = new iiipanel();
    int y = 0;
    int x = 0;
    int nNumColumns = 3;
    // Item buttons come from the 'r' subfields of the user-defined field, placed three per row
    // inside a scroll pane.
    int nNumItems = fldSpec.getSubfieldCount('r');
    int nNumRows = nNumItems / nNumColumns + 1;

    outerPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Item Records")));
    outerPanel.setLayout(new BorderLayout());
    outerPanel.add(new JScrollPane(Panel), BorderLayout.CENTER);
    Panel.setLayout(new GridBagLayout());
    // Item i goes to column i % 3 and row i / 3, so item 4 lands in column 1, row 1. The loop
    // stops at the first missing subfield.
    for (int i = 0; i < nNumItems; i++) {
      ElementSpec.Subfld sfldSpec = fldSpec.getSubfield('r', i);
      if (sfldSpec == null) {
        break;
      }
      // Each button's text is the subfield content. actionPerformed parses the digits after its
      // first character as the item record number.
      JButton itemBtn = addButton("");
      itemBtn.setText(sfldSpec.getContent());
      x = i % nNumColumns;
      y = (i / nNumColumns);
      // The last column gets weight 0.1 against 1 for the others, so extra width goes mostly to
      // the first two columns.
      Panel.add(itemBtn, new iiigbc(x, y, 1, 1, ((x != nNumColumns - 1) ? 1 : .1), 0, iiigbc.WEST, iiigbc.NONE));
    }
    return outerPanel;
  }

  /*---------------------------------------------------------------------*/

  private JPanel packDatePanel() {

    // y starts at 1 so the "Month/" heading can sit one row above "Season" at row 0.
    JPanel p = new JPanel();
    int y = 1;
    int x = 0;
    int year_column = 0;
    int month_column = 0;
    int day_column = 0;
    envvariables envvar = new envvariables();
    // The first three characters of the environment date format set the column order of day, month
    // and year. The format must have at least three characters.
    char[] datefmt = envvar.getDateFmt().toCharArray();

    p.setLayout(new GridBagLayout());
    p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Cover & Expected Dates")));
    // In group mode the cover checkbox takes column 0 and the label column 1, so the date parts
    // start at x = 2; otherwise they start at x = 1.
    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      p.add(m_CoverCheckBox,
            new iiigbc(x++, y + 1, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
      p.add(m_CoverDate[MONTH].getLabel("Cover &date"),
            new iiigbc(x++, y + 1, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    } else {
      p.add(m_CoverDate[MONTH].getLabel("Cover &date"),
            new iiigbc(x++, y + 1, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
    // Each date part's column is its position in the format plus x. For "mdy" with x = 1, month
    // goes in 1, day in 2 and year in 3. A character other than d, m or y leaves its column at 0.
    for (int i = 0; i < 3; i++) {
      switch (datefmt[i]) {
        case 'd':
          day_column = i + x;
          break;
        case 'm':
          month_column = i + x;
          break;
        case 'y':
          year_column = i + x;
          break;
      }
    }

    p.add(computil.getJLabel("Month/"), new iiigbc(month_column, y - 1, 1, 1, 17, 0, iiigbc.CENTER, iiigbc.NONE));
    p.add(computil.getJLabel("Year"), new iiigbc(year_column, y, 1, 1, 17, 0, iiigbc.CENTER, iiigbc.NONE));
    p.add(computil.getJLabel("Season"), new iiigbc(month_column, y, 1, 1, 17, 0, iiigbc.CENTER, iiigbc.NONE));
    p.add(computil.getJLabel("Day"), new iiigbc(day_column, y++, 1, 1, 17, 0, iiigbc.CENTER, iiigbc.NONE));

    // Only the first three cover-date fields are placed in the grid; updateModel and updateView
    // still read and write all five.
    p.add(m_CoverDate[YEAR], new iiigbc(year_column, y, 1, 1, 0, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
    p.add(m_CoverDate[MONTH], new iiigbc(month_column, y, 1, 1, 0, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
    p.add(m_CoverDate[DAY], new iiigbc(day_column, y++, 1, 1, 0, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
    // Blank spacer row between the cover date and the expected date.
    p.add(new JLabel(" "),
          new iiigbc(0, y++, 1, 1, 0, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));

    // Restarts at column 0 for the expected-date row, whose field spans three columns.
    x = 0;
    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      p.add(m_TransCheckBox,
            new iiigbc(x++, y, 1, 1, 0, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
    p.add(m_TransDateLabel,
          new iiigbc(x++, y, 1, 1, 0, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
    p.add(m_TransDate.asComponent(),
          new iiigbc(x, y, 3, 1, 0, 0, iiigbc.CENTER, iiigbc.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      // The increment option sits on the row below the expected date, spanning two columns, and
      // appears only in group mode.
      p.add(m_TransRangeCheckBox, new iiigbc(0, y + 1, 2, 1, 0, 0, iiigbc.WEST, iiigbc.NONE));
    }
    return p;
  }

  /*---------------------------------------------------------------------*/

  private JPanel packSuppressPanel() {
    // The group-mode form of public display: a toggle checkbox, then show and suppress radio
    // buttons on two rows.
    JPanel iiip = new JPanel();

    int x = 0;
    int y = 0;

    iiip.setLayout(new GridBagLayout());

    iiip.setBorder(BorderFactory.createTitledBorder(m_String.getString("Public Display")));
    // The ButtonGroup makes show and suppress exclusive, so updateOneBox applies at most one of
    // them.
    ButtonGroup group = new ButtonGroup();
    group.add(suppressButton);
    group.add(showButton);
    iiip.add(enableRadioButtons, new iiigbc(x++, y, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE));
    iiip.add(showLabel, new iiigbc(x++, y, 1, 1, 10, 0, iiigbc.WEST, iiigbc.NONE));
    iiip.add(showButton, new iiigbc(x, y++, 1, 1, 20, 0, iiigbc.WEST, iiigbc.NONE));
    x = 0;
    iiip.add(new JLabel(""), new iiigbc(x++, y, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE));
    iiip.add(suppressLabel, new iiigbc(x++, y, 1, 1, 10, 0, iiigbc.WEST, iiigbc.NONE));
    iiip.add(suppressButton, new iiigbc(x, y, 1, 1, 20, 0, iiigbc.WEST, iiigbc.NONE));

    return iiip;
  }

  /*---------------------------------------------------------------------*/

  private void packFields() {

    // Builds the form top to bottom with y as the next free row. Group mode adds a leading column
    // of field checkboxes, which is why its spanning panels cover three columns instead of two.
    if (m_Fields != null) {
      m_Fields.removeAll();
    }
    m_Fields = new JPanel();
    m_Fields.setLayout(new GridBagLayout());

    int y = 0;
    int x = 0;

    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      m_Fields.add(m_StatusCheckBox, new iiigbc(x++, y, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 6, 0, 0), 0, 0));
    }
    // Status is hidden in check-in mode, matching updateModel, which sets the status only outside
    // check-in.
    if (m_nMode != editbox.CHECKIN_MODE) {
      m_Fields.add(m_StatusLabel, new iiigbc(x++, y, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));
      m_Fields.add(m_Status, new iiigbc(x, y++, 1, 1, 50, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
      m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));
    }

    // add the item records panel
    FieldSpec.MARC fldSpec = m_Model.getUserDefined();
    // The item panel spans three rows; y advances by one in the add call and by two more here.
    if (fldSpec.getSubfieldCount('r') > 0) {
      m_Fields.add(packItemPanel(fldSpec), new iiigbc(0, y++, 3, 3, 50, 30, iiigbc.CENTER, iiigbc.BOTH));
      y += 2;
    }

    // add the date panel
    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      m_Fields.add(packDatePanel(), new iiigbc(0, y++, 3, 1, 50, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
    } else {
      m_Fields.add(packDatePanel(), new iiigbc(0, y++, 2, 1, 50, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
    }
    // add the enum levels panel
    if (m_LinkModel.getEnumLevelCount() > 0) {
      m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));
      if (m_nMode == editbox.MODIFY_RANGE_MODE) {
        m_Fields.add(packEnumPanel(), new iiigbc(0, y++, 3, 1, 0, 1.0, iiigbc.CENTER, iiigbc.HORIZONTAL));
      } else {
        m_Fields.add(packEnumPanel(), new iiigbc(0, y++, 2, 1, 0, 1.0, iiigbc.CENTER, iiigbc.HORIZONTAL));
      }
    }

    // add the alt enum levels panel
    if (m_LinkModel.getAltEnumLevelCount() > 0) {
      m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));
      if (m_nMode == editbox.MODIFY_RANGE_MODE) {
        m_Fields.add(packAltEnumPanel(), new iiigbc(0, y++, 3, 1, 0, 1.0, iiigbc.CENTER, iiigbc.HORIZONTAL));
      } else {
        m_Fields.add(packAltEnumPanel(), new iiigbc(0, y++, 2, 1, 0, 1.0, iiigbc.CENTER, iiigbc.HORIZONTAL));
      }
    }
    // add the claims field
    if (m_nMode == editbox.MODIFY_BOX_MODE || m_nMode == editbox.MODIFY_RANGE_MODE) {
      m_Fields.add(new JLabel(" "),
                   new iiigbc(0, y++, 1, 1, 0, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 0, 0, 0), 0, 0));
      // Reads the code of the selected status, so a status must be selected. B, T and S label the
      // claims field "Copies to bind/bound"; any other code labels it "Claims written".
      String status = m_Status.getCodeVector().elementAt(m_Status.getSelectedIndex());

      x = 0;
      if (m_nMode == editbox.MODIFY_RANGE_MODE) {
        m_Fields.add(m_ClaimCheckBox,
                     new iiigbc(x++, y, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 6, 0, 0), 0, 0));

      }
      if (status.equals("B") || status.equals("T") || status.equals("S")) {
        m_Fields.add(m_Claims.getLabel("Copies to &bind/bound"), new iiigbc(x++, y, 1, 1, 0, 1.0, iiigbc.WEST, iiigbc.NONE));
      } else {
        m_Fields.add(m_Claims.getLabel("Claims &written"), new iiigbc(x++, y, 1, 1, 0, 1.0, iiigbc.WEST, iiigbc.NONE));
      }
      m_Fields.add(m_Claims, new iiigbc(x, y++, 1, 1, 0, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
    }

    // add the copies rcvd & url fields
    if (m_nMode == editbox.MODIFY_BOX_MODE || m_nMode == editbox.CHECKIN_MODE || m_nMode == editbox.MODIFY_RANGE_MODE) {
      x = 0;
      if (m_nMode == editbox.MODIFY_RANGE_MODE) {
        m_Fields.add(m_CopiesCheckBox,
                     new iiigbc(x++, y, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 6, 0, 0), 0, 0));
      }
      // Check-in shows the copies received in this check-in, plus the pieces field that updateView
      // may hide. The other modes show the box's total copies.
      if (m_nMode == editbox.CHECKIN_MODE) {
        m_Fields.add(m_CopiesRcvd.getLabel("Copies &received"), new iiigbc(x++, y, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));
        m_Fields.add(m_CopiesRcvd, new iiigbc(x++, y++, 1, 1, 50, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
        x = 0;

        m_Fields.add(m_PiecesRcvdLabel, new iiigbc(x++, y, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));
        m_Fields.add(m_PiecesRcvd, new iiigbc(x++, y++, 1, 1, 50, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
      } else {
        m_Fields.add(m_CopiesRcvd.getLabel("Total copies &received"), new iiigbc(x++, y, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));
        m_Fields.add(m_CopiesRcvd, new iiigbc(x++, y++, 1, 1, 50, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
      }
      m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));

      x = 0;
      if (m_nMode == editbox.MODIFY_RANGE_MODE) {
        m_Fields.add(m_UrlCheckBox,
                     new iiigbc(x++, y, 1, 1, 5, 0, iiigbc.WEST, iiigbc.NONE, new Insets(0, 6, 0, 0), 0, 0));
      }
      m_Fields.add(m_Url.getLabel("&URL"), new iiigbc(x++, y, 1, 1, 0, 1.0, iiigbc.WEST, iiigbc.NONE));
      m_Fields.add(m_Url, new iiigbc(x++, y++, 1, 1, 0, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
    }
    // add the note & staff note fields
    m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 0, 0, iiigbc.WEST, iiigbc.NONE));
    x = 0;
    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      m_Fields.add(m_NoteCheckBox,
                   new iiigbc(x++, y, 1, 2, 0, 0, iiigbc.NORTHWEST, iiigbc.NONE, new Insets(0, 6, 0, 0), 0, 0));
    }
    // Each note label and scroll area spans two rows, which is why y jumps by two after each note.
    m_Fields.add(m_NoteLabel, new iiigbc(x++, y, 1, 2, 0, 20, iiigbc.NORTHWEST, iiigbc.NONE));
    m_Fields.add(new JScrollPane(m_Note),
                 new iiigbc(x, y, 1, 2, 0, 0, iiigbc.CENTER, iiigbc.BOTH));
    x = 0;

    y += 2;

    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      m_Fields.add(m_StaffNoteCheckBox,
                   new iiigbc(x++, y, 1, 2, 0, 0, iiigbc.NORTHWEST, iiigbc.NONE, new Insets(0, 6, 0, 0), 0, 0));
    }
    m_Fields.add(m_staffNoteLabel, new iiigbc(x++, y, 1, 2, 0, 20, iiigbc.NORTHWEST, iiigbc.NONE));
    m_Fields.add(new JScrollPane(m_staffNote),
                 new iiigbc(x, y, 1, 2, 0, 0, iiigbc.CENTER, iiigbc.BOTH));
    y += 2;

    // add the suppress box fields
    m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 50, 0, iiigbc.WEST, iiigbc.NONE));
    x = 0;
    // Group mode uses the toggle-and-radio panel; the other modes place the suppress label and a
    // single checkbox directly.
    if (m_nMode == editbox.MODIFY_RANGE_MODE) {
      m_Fields.add(packSuppressPanel(), new iiigbc(x, y, 3, 1, 0, 0, iiigbc.CENTER, iiigbc.HORIZONTAL));
    } else {
      m_Fields.add(suppressLabel, new iiigbc(x++, y, 1, 1, 0, 0, iiigbc.WEST, iiigbc.NONE));
      m_Fields.add(suppressCheckBox, new iiigbc(x, y, 1, 1, 0, 0, iiigbc.WEST, iiigbc.NONE));
    }
  }

  /*---------------------------------------------------------------------*/

  public void pack() {
    int y = 0;
    // Rebuilds the whole panel from scratch, so the layout follows the current mode and status
    // each time.
    removeAll();
    packToolbar();
    packFields();
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.
        createRaisedBevelBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
    setLayout(new BorderLayout());
    add(m_Fields, BorderLayout.CENTER);
    add(m_Toolbar, BorderLayout.SOUTH);
    // Runs after the fields exist and applies the editable flag. This also reloads the suppress
    // checkbox from m_Model, so setMode must have bound a model first.
    setEnabled(m_bIsEditable);
    invalidate();
    validate();
    repaint();
  }

  /*---------------------------------------------------------------------*/

  private void copiesRcvdWarning(String msg) {

    // Shows the warning, then returns focus to the copies field so the value can be corrected.
    milmsgbox msgbox = new milmsgbox(milmsgbox.WARNING_DIALOG);

    msgbox.addMessage(msg);
    msgbox.showDialog(this);
    m_CopiesRcvd.requestFocus();

  }

  /*---------------------------------------------------------------------*/

  public boolean updateModel() {

    // Copies the whole form into the single bound model. It returns false only in check-in mode
    // with zero copies received, and then nothing is written.
    int copiesRcvd = milserconst.parseInt(m_CopiesRcvd.getText());

    if (m_nMode == CHECKIN_MODE) {
      if (copiesRcvd == 0) {
        copiesRcvdWarning("Copies Received must be greater than 0");
        return false;
      }
    } else {
      // Outside check-in the status is stored as the first character of the selected code.
      m_Model.setStatus(m_Status.getCode().charAt(0));
    }
    for (int i = 0; i < 6; i++) {
      String sValue = m_EnumLevel[i].getText();
      m_Model.setEnumLevel(i, sValue);
    }

    for (int i = 0; i < 2; i++) {
      String sValue = m_AltEnumLevel[i].getText();
      m_Model.setAltEnumLevel(i, sValue);
    }

    for (int i = 0; i < 5; i++) {
      String sValue = m_CoverDate[i].getText();
      m_Model.setCoverDate(i, sValue);
    }
    m_Model.setClaims(milserconst.parseInt(m_Claims.getText()));
    // Check-in adds the received copies to the model's count, while other modes replace the count
    // with the typed total. Example: updateView shows 2 when total copies are 3 and copies are 1;
    // submitting passes 1 + 2 = 3 to checkIn.
    if (m_nMode == CHECKIN_MODE) {
      m_Model.checkIn(m_TransDate.getDate(), m_Model.getCopies() + copiesRcvd,
                      milserconst.parseInt(m_PiecesRcvd.getText()));
    } else {
      m_Model.setTransDate(m_TransDate.getDate());
      m_Model.setCopies(copiesRcvd);
    }
    m_Model.setUrl(m_Url.getText());
    String sNote = m_Note.getText();
    // Removes only the first line break, as updateView does, and writes the trimmed text back to
    // the area so the screen matches the model.
    int index = sNote.indexOf('\n');

    if (index != -1) {
      if (index + 1 < sNote.length()) {
        sNote = sNote.substring(0, index) + sNote.substring(index + 1);
      } else {
        sNote = sNote.substring(0, index);
      }
      m_Note.setText(sNote);
    }
    m_Model.setNote(sNote);
    m_Model.setStaffNote(m_staffNote.getText());
    // On check-in the link model's cardlet marks this box's sequence as arrived. This uses the
    // link model's cardlet, not the one passed to setMode.
    if (m_nMode == CHECKIN_MODE) {
      cardletmodel cardlet = m_LinkModel.getCardletModel();
      cardlet.setBoxArrived(m_Model.getSequence());
    }
    // In single-box modes only the suppress checkbox decides the flag; the radio buttons are not
    // read here.
    if (suppressCheckBox.isSelected()) {
      m_Model.setBoxSuppressed(true);
    } else {
      m_Model.setBoxSuppressed(false);
    }

    return true;
  }

  /*---------------------------------------------------------------------*/

  public void updateView() {

    // Copies the model into the widgets, turning null enumeration and cover-date values into empty
    // text.
    m_Status.setCode(milserconst.toCode(m_Model.getStatus()));
    for (int i = 0; i < 6; i++) {
      String sValue = m_Model.getEnumLevel(i);
      if (sValue == null) {
        sValue = "";
      }
      m_EnumLevel[i].setText(sValue);
    }
    for (int i = 0; i < 2; i++) {
      String sValue = m_Model.getAltEnumLevel(i);
      if (sValue == null) {
        sValue = "";
      }
      m_AltEnumLevel[i].setText(sValue);
    }
    // The autumn flag is set on the month field before the cover-date texts are loaded.
    m_CoverDate[MONTH].setUseAutumn(m_Model.getLinkModel().getUseAutumn());
    for (int i = 0; i < 5; i++) {
      String sValue = m_Model.getCoverDate(i);
      if (sValue == null) {
        sValue = "";
      }
      m_CoverDate[i].setText(sValue);
    }
    // Check-in proposes the check-in date as the expected date instead of the model's stored date.
    if (m_nMode == CHECKIN_MODE) {
      m_TransDate.setDate(m_CheckInDate);
    } else {
      m_TransDate.setDate(m_Model.getTransDateGregorianCalendar());
    }

    m_Claims.setText(String.valueOf(m_Model.getClaims()));
    // In check-in mode the copies field proposes total minus copies already recorded, and pieces
    // starts at 0. promptPCount decides whether the pieces label and field are visible.
    if (m_nMode == CHECKIN_MODE) {
      m_CopiesRcvd.setText(String.valueOf(m_Model.getTotalCopies() -
                                          m_Model.getCopies()));
      m_PiecesRcvd.setText("0");
      if (m_Model.promptPCount()) {
        m_PiecesRcvdLabel.setVisible(true);
        m_PiecesRcvd.setVisible(true);
      } else {
        m_PiecesRcvdLabel.setVisible(false);
        m_PiecesRcvd.setVisible(false);
      }
    } else {
      m_CopiesRcvd.setText(String.valueOf(m_Model.getCopies()));
    }

    m_Url.setText(m_Model.getUrl());

    // The first line break is removed and written back to the model as well as the area, so just
    // loading a box changes a note that had one.
    String note = m_Model.getNote();
    int index = note.indexOf('\n');

    if (index != -1) {
      if (index + 1 < note.length()) {
        note = note.substring(0, index) + note.substring(index + 1);
      } else {
        note = note.substring(0, index);
      }
    }
    m_Model.setNote(note);
    m_Note.setText(note);
    m_staffNote.setText(m_Model.getStaffNote());
  }

  /*---------------------------------------------------------------------*/

  public void setEnabled(boolean bValue) {
    // Overrides the panel's enabling to reach each input widget, so all inputs follow the editable
    // flag while Cancel stays enabled.
    m_Status.setEnabled(bValue);
    for (int i = 0; i < 6; i++) {
      m_EnumLevel[i].setEnabled(bValue);
    }
    for (int i = 0; i < 2; i++) {
      m_AltEnumLevel[i].setEnabled(bValue);
    }
    for (int i = 0; i < 5; i++) {
      m_CoverDate[i].setEnabled(bValue);
    }
    m_TransDate.setEnabled(bValue);
    m_Claims.setEnabled(bValue);
    m_CopiesRcvd.setEnabled(bValue);
    m_PiecesRcvd.setEnabled(bValue);
    m_Url.setEnabled(bValue);
    m_Note.setEnabled(bValue);
    m_staffNote.setEnabled(bValue);
    suppressCheckBox.setEnabled(bValue);
    enableRadioButtons.setEnabled(bValue);
    // When enabling, the suppress checkbox is loaded from the model and the group-mode toggle is
    // cleared. This needs a bound model.
    if (bValue) {
      if (m_Model.isBoxSuppressed()) {
        suppressCheckBox.setSelected(true);
      } else {
        suppressCheckBox.setSelected(false);
      }
      enableRadioButtons.setSelected(false);
    }
    m_OK.setEnabled(bValue);
    m_Cancel.setEnabled(true);
  }

  /*---------------------------------------------------------------------*/

  public void requestFocus() {
    // In check-in mode focus goes to the first field likely to need input. For format "mdy" with
    // an empty year, it goes to the month field.
    envvariables envvar = new envvariables();
    char[] datefmt = envvar.getDateFmt().toCharArray();

    if (m_nMode == CHECKIN_MODE) {
      // Only the year part is tested for emptiness, but focus lands on whichever cover-date field
      // the date format puts first. The other checks follow in order: an empty first level when
      // levels exist, copies above 1, pieces when prompted, then the public note.
      if (m_CoverDate[0].getText().equals("")) {
        switch (datefmt[0]) {
          case 'y':
            m_CoverDate[0].requestFocus();
            break;
          case 'm':
            m_CoverDate[1].requestFocus();
            break;
          case 'd':
            m_CoverDate[2].requestFocus();
            break;
        }
      } else if (m_EnumLevel[0].getText().equals("") &&
                 m_LinkModel.getEnumLevelCount() != 0) {
        m_EnumLevel[0].requestFocus();
      } else if (milserconst.parseInt(m_CopiesRcvd.getText()) > 1) {
        m_CopiesRcvd.requestFocus();
      } else if (m_Model.promptPCount()) {
        m_PiecesRcvd.requestFocus();
      } else {
        m_Note.requestFocus();
      }
    } else {
      m_Status.requestFocus();
    }
  }

  /*---------------------------------------------------------------------*/

  public JButton getSubmitButton() {
    return m_OK;
  }

  /*---------------------------------------------------------------------*/

  private boolean needUpdate() {
    // True when any field checkbox is ticked, or when the public-display toggle is on and show or
    // suppress is selected. The increment option alone does not count, but it only ticks together
    // with the expected date.
    return (m_StatusCheckBox.isSelected() ||
            m_NoteCheckBox.isSelected() ||
            m_StaffNoteCheckBox.isSelected() ||
            m_CoverCheckBox.isSelected() ||
            m_TransCheckBox.isSelected() ||
            m_EnumCheckBox.isSelected() ||
            m_AltEnumCheckBox.isSelected() ||
            m_ClaimCheckBox.isSelected() ||
            m_UrlCheckBox.isSelected() ||
            m_CopiesCheckBox.isSelected() ||
            (enableRadioButtons.isSelected() &&
             (showButton.isSelected() || suppressButton.isSelected())));

  }

  /*---------------------------------------------------------------------*/

  private void updateOneBox(boxmodel boxModel, int nBoxOffset) {
    // Applies only the ticked fields to one box. nBoxOffset is the box's position among the
    // updated boxes: the first box gets the typed values as they are, and later boxes have cover
    // date and levels adjusted by their offset.
    if (m_StatusCheckBox.isSelected()) {
      boxModel.setStatus(m_Status.getCode().charAt(0));
    }
    if (m_NoteCheckBox.isSelected()) {
      String sNote = m_Note.getText();
      int index = sNote.indexOf('\n');

      if (index != -1) {
        if (index + 1 < sNote.length()) {
          sNote = sNote.substring(0, index) + sNote.substring(index + 1);
        } else {
          sNote = sNote.substring(0, index);
        }
      }
      m_Note.setText(sNote);
      boxModel.setNote(sNote);
    }
    if (m_StaffNoteCheckBox.isSelected()) {
      String staffNote = m_staffNote.getText();
      boxModel.setStaffNote(staffNote);
    }
    if (m_CoverCheckBox.isSelected()) {
      for (int i = 0; i < 5; i++) {
        String sValue = m_CoverDate[i].getText();
        boxModel.setCoverDate(i, sValue);
      }
      if (nBoxOffset > 0) {
        boxModel.adjustCoverDate(nBoxOffset);
      }
    }
    // The expected date is stepped per box only when the increment option is also ticked;
    // otherwise every box gets the same date.
    if (m_TransCheckBox.isSelected()) {
      boxModel.setTransDate(m_TransDate.getDate());
      if (nBoxOffset > 0 && m_TransRangeCheckBox.isSelected()) {
        boxModel.adjustTransDate(nBoxOffset);
      }
    }
    if (m_EnumCheckBox.isSelected()) {
      for (int i = 0; i < 6; i++) {
        String sValue = m_EnumLevel[i].getText();
        boxModel.setEnumLevel(i, sValue);
      }
      if (nBoxOffset > 0) {
        boxModel.adjustEnumLevels(nBoxOffset);
      }
    }
    if (m_AltEnumCheckBox.isSelected()) {
      for (int i = 0; i < 2; i++) {
        String sValue = m_AltEnumLevel[i].getText();
        boxModel.setAltEnumLevel(i, sValue);
      }
      if (nBoxOffset > 0) {
        boxModel.adjustAltEnumLevels(nBoxOffset);
      }
    }
    if (m_ClaimCheckBox.isSelected()) {
      boxModel.setClaims(milserconst.parseInt(m_Claims.getText()));
    }
    if (m_UrlCheckBox.isSelected()) {
      boxModel.setUrl(m_Url.getText());
    }
    if (m_CopiesCheckBox.isSelected()) {
      boxModel.setCopies(milserconst.parseInt(m_CopiesRcvd.getText()));
    }
    // With the toggle on, the selected radio button decides the flag; with it off, each box keeps
    // its own suppress setting.
    if (enableRadioButtons.isSelected() && showButton.isSelected()) {
      boxModel.setBoxSuppressed(false);
    }
    if (enableRadioButtons.isSelected() && suppressButton.isSelected()) {
      boxModel.setBoxSuppressed(true);
    }

  }

  /*---------------------------------------------------------------------*/

  private void updateBoxes() {
    // Scans the table row by row and, within a row, column by column, so offsets follow reading
    // order. Null cells are skipped without taking an offset: with cells (0,1), (0,2) and (1,0)
    // selected and (0,2) empty, the boxes get offsets 0 and 1.
    if (m_BoxTable == null) {
      return;
    }
    int nBoxOffset = 0;
    for (int i = 0; i < m_BoxTable.getRowCount(); i++) {
      for (int j = 0; j < m_BoxTable.getColumnCount(); j++) {
        if (m_BoxTable.isCellSelected(i, j)) {
          boxmodel boxModel = (boxmodel) m_BoxTable.getValueAt(i, j);
          if (boxModel != null) {
            updateOneBox(boxModel, nBoxOffset);
            nBoxOffset++;
          }
        }
      }
    }
  }

  /*---------------------------------------------------------------------*/

  public void stateChanged(ChangeEvent e) {
    // In group mode, editing the expected date ticks both the date checkbox and the increment
    // option.
    if (e.getSource() == m_TransDate && m_nMode == MODIFY_RANGE_MODE) {
      m_TransCheckBox.setSelected(true);
      m_TransRangeCheckBox.setSelected(true);
    }
  }

  /*---------------------------------------------------------------------*/

  public void keyPressed(KeyEvent e) {
    // In group mode any key pressed in a field, including keys that change no text, ticks that
    // field's checkbox so the group update will apply it. Only the three laid-out cover-date
    // fields are checked.
    Object source = e.getSource();
    if (m_nMode == MODIFY_RANGE_MODE) {
      if (source == m_CoverDate[0] ||
          source == m_CoverDate[1] ||
          source == m_CoverDate[2]) {
        m_CoverCheckBox.setSelected(true);
      } else {
        for (int i = 0; i < 6; i++) {
          if (source == m_EnumLevel[i]) {
            m_EnumCheckBox.setSelected(true);
            return;
          }
        }
        for (int i = 0; i < 2; i++) {
          if (source == m_AltEnumLevel[i]) {
            m_AltEnumCheckBox.setSelected(true);
            return;
          }
        }
        if (source == m_Note) {
          m_NoteCheckBox.setSelected(true);
        } else if (source == m_staffNote) {
          m_StaffNoteCheckBox.setSelected(true);
        } else if (source == m_Claims) {
          m_ClaimCheckBox.setSelected(true);
        } else if (source == m_Url) {
          m_UrlCheckBox.setSelected(true);
        } else if (source == m_CopiesRcvd) {
          m_CopiesCheckBox.setSelected(true);
        }
      }
    }
  }

  /*---------------------------------------------------------------------*/

  public void keyReleased(KeyEvent e) {}

  /*---------------------------------------------------------------------*/

  public void keyTyped(KeyEvent e) {}

  /*---------------------------------------------------------------------*/

  public int getActionModePerformed() {
    return m_actionMode;
  }

  /*---------------------------------------------------------------------*/

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    String action = e.getActionCommand();

    // Handles both the OK button and the Enter binding. m_actionMode becomes SUBMIT_MODE before
    // any check, even if the submit is then refused.
    if (source == m_OK || action.equals(SUBMIT_ACTION)) {
      m_actionMode = SUBMIT_MODE;
      if (m_nMode == MODIFY_RANGE_MODE) {
        // If nothing is ticked, a yes/no dialog appears. A result of -1 fires ESCAPE_ACTION; any
        // other result leaves the panel open and fires nothing.
        if (needUpdate()) {
          updateBoxes();
          fireActionEvent(SUBMIT_ACTION);
        } else {
          milmsgbox warning = new milmsgbox(m_String.getString("Nothing to update"), milmsgbox.YESORNO_DIALOG);
          warning.addMessage(m_String.getString("Nothing checked to be updated.  Would you like to go back to Updating Boxes?"));
          Integer value = (Integer) warning.showDialog(this);
          if (value.intValue() == -1) {
            fireActionEvent(ESCAPE_ACTION);
          }
        }
      } else {
        // A false result, zero copies in check-in mode, keeps the panel open after the warning and
        // fires nothing.
        if (!updateModel()) {
          return;
        }
        fireActionEvent(SUBMIT_ACTION);
      }
    } else if (source == m_Cancel) {
      m_actionMode = CANCEL_MODE;
      fireActionEvent(QUIT_ACTION);
    } else if (action.equals(ESCAPE_ACTION)) {
      m_actionMode = CANCEL_MODE;
      fireActionEvent(ESCAPE_ACTION);
    } else if (source == m_Status) {
      if (m_nMode == MODIFY_RANGE_MODE) {
        m_StatusCheckBox.setSelected(true);
        pack();
      }
      if (m_nMode == MODIFY_BOX_MODE) {
        pack();
      }
      m_Status.requestFocus();
    } else if (source instanceof JButton) {
      JButton button = (JButton) source;
      int recnum = 0;
      try {
        // the record number follows the first character of the button label
        recnum = Integer.parseInt(button.getText().substring(1));
      } catch (NumberFormatException nfe) {
        return;
      }
      RecordID recid = new RecordID(RecordType.ITEM, recnum);
      // Opens the item record for writing, shows its editor, and closes the record after
      // showDialog returns.
      WorkRec wrec = WorkRec.getRecord(this, recid, WorkRec.Op.WRITE);
      ShowRecord showrec = ShowRecord.createEditor(wrec);
      showrec.showDialog(this, wrec, "Item record ");
      showrec = null;
      wrec.close();

    }
  }

  protected void fireActionEvent(String sAction) {
    // The listener list stores class and listener in pairs. Walking backward in steps of two
    // notifies the most recently added ActionListener first.
    actionEvent = new ActionEvent(this,
                                  ActionEvent.ACTION_PERFORMED, sAction);
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ActionListener.class) {
        ( (ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
      }
    }
  }

  /*---------------------------------------------------------------------*/

  public void addActionListener(ActionListener l) {
    // Listeners receive only the SUBMIT_ACTION, QUIT_ACTION and ESCAPE_ACTION events built by
    // fireActionEvent.
    listenerList.add(ActionListener.class, l);
  }

  /*---------------------------------------------------------------------*/

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  /*---------------------------------------------------------------------*/

  public void prepareForGc() {
  } // no resources
}
