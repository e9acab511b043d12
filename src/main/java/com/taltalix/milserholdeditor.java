/*
 * Edits one holdings range (a holdenum) in a panel that switches through a CardLayout between a
 * formatted card and a textual card, where the textual card is a field editor whose kind is picked
 * once from AppContext.isWebSkin(). The constructor only creates components, and pack() assembles
 * the outer layout and adds both cards, so card switches show up only after it has run.
 * setHoldEnum or setTextual then loads data: prePack copies the range into the widgets, and
 * packFormatted lays them out. Key, item and change listeners turn on the Apply button while
 * m_bEditable is set. Apply runs confirmSubmit to write the widgets back into the holdenum,
 * updates the editor and notifies registered ActionListeners with "update". Reset reloads from the
 * same holdenum, and m_sCurrentCard tracks which card is showing.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.text.VarField;

import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener for its buttons, for the Open-ended and Gap break checkboxes (item
 * events), for the textual checkbox (change events) and for key presses in every edit field, so
 * each handler dispatches on the event source.
 */
class milserholdeditor
    extends iiipanel
    implements ActionListener, 
               KeyListener,
               ChangeListener,
               ItemListener
{
    private JButton m_UpdateBtn, m_ResetBtn;
    
    /**
     * Column indexes into a row of m_CoverDate, and packCoverDate places columns 0 to 2 as year,
     * month and day; setHoldEnum also uses YEAR as position 0 of m_DateFmt.
     */
    private static final int YEAR      = 0;
    private static final int MONTH     = 1;
    private static final int DAY       = 2;
       
    private static milstring m_String = milstring.getInstance();
    
    /**
     * Row 0 holds the From fields and row 1 the To fields, with six levels each; only the first
     * getEnumLevelCount() of each row are laid out, although prePack fills up to that count.
     */
    private iiitextfield m_EnumLevel[][] = new iiitextfield[2][6];
    
    /**
     * Row 0 is the start cover date and row 1 the end cover date, with five slots each; only slots
     * 0 to 2 are ever placed by packCoverDate, but prePack fills and enables all five.
     */
    private milsercoverfield m_CoverDate[][] = new milsercoverfield[2][5];
        
    private enumrangefield m_EnumRange[] = new enumrangefield[6];

    private JButton m_ToggleBtn;
    private JCheckBox m_OpenEnd, m_GapBreak, m_TextualDisp;
    private filtertextarea m_Note, m_PrvtNote;

    /**
     * Null means textual-only mode (set by setTextual, or before any range is loaded); prePack
     * then blanks the fields, and packFormatted leaves the formatted card unbuilt.
     */
    private holdenum m_HoldEnum;

    /**
     * Exactly one of these two editors is created, depending on m_isWebSkin, and the other stays
     * null, so every use branches on that flag.
     */
    private FieldEditorPane m_fieldEditor;
    private SWFieldEditor m_SW_fieldEditor;

    private JPanel m_TogglePanel;
    
    private iiipanel m_pFrom, m_pTo;
    private CardLayout m_ToggleLayout;
    /**
     * Card names shared by m_TogglePanel.add and CardLayout.show; CardLayout has no getter for the
     * visible card, so m_sCurrentCard mirrors it and is only ever assigned one of these two
     * constants.
     */
    private static final String TEXTUAL   = "textual";
    private static final String FORMATTED = "formatted";
    private String m_sCurrentCard = FORMATTED;
    
    private iiipanel m_FormatEdit;
    
    iiidialog m_Dialog;
   
    /**
     * Indicates whether or not the caller is a tabbed panel.
     */
    private boolean m_bInsideTab = false;
  
    /**
     * Indicates whether or not the holding period is editable.
     */
    private boolean m_bEditable = true;

    /**
     * Button text while the formatted card is showing, since clicking then goes to the textual
     * card; VIEW_FORMATTED is the text while the textual card is showing.
     */
    private static final String VIEW_TEXTUAL = m_String.getString("V&iew Textual");    
    private static final char VIEW_TEXTUAL_MNEMONIC = m_String.getMnemonic("V&iew Textual");
    private static final String VIEW_FORMATTED = m_String.getString("View Full MARC");

    /**
     * Characters of the configured date format; packCoverDate reads the first three as 'y', 'm' or
     * 'd' to order the cover date columns, so the format needs at least three characters.
     */
    private char[] m_DateFmt;
    
    private final boolean m_isWebSkin = AppContext.isWebSkin();
        
    public milserholdeditor() {
        m_UpdateBtn = computil.getJButton("Appl&y Changes");
        m_UpdateBtn.addActionListener(this);

        m_ResetBtn = computil.getJButton("&Reset");
        m_ResetBtn.addActionListener(this);

        m_ToggleBtn = computil.getJButton(VIEW_FORMATTED);
        m_ToggleBtn.addActionListener(this);
        
        // The date format is read once here, so a later change to the environment setting is not
        // seen by this instance.
        envvariables envvar = new envvariables();
        m_DateFmt = envvar.getDateFmt().toCharArray();
 
        m_OpenEnd = computil.getJCheckbox("&Open-ended");
        m_OpenEnd.addItemListener(this);
        UIManager.addPropertyChangeListener(new uipropertychangelistener(m_OpenEnd));

        m_GapBreak = computil.getJCheckbox("&Gap break separator");
        m_GapBreak.addItemListener(this);
        UIManager.addPropertyChangeListener(new uipropertychangelistener(m_GapBreak));

        // No listener is attached to this checkbox here; prePack adds its ChangeListener only
        // after it has set the selection from the range.
        m_TextualDisp = computil.getJCheckbox("&Show textual in OPAC view");

        if (m_isWebSkin) {
            m_SW_fieldEditor = new SWFieldEditor();
            m_SW_fieldEditor.setAllowPopupMenu(true);
        } else {
            m_fieldEditor = new FieldEditorPane();
        }
        
        m_pFrom = new iiipanel();
        uipropertychangelistener uiListen =
            new uipropertychangelistener(m_pFrom);
        UIManager.addPropertyChangeListener(uiListen);
        
        m_pTo = new iiipanel();
        UIManager.addPropertyChangeListener(new uipropertychangelistener(m_pTo));
       
        m_FormatEdit = new iiipanel();
        m_FormatEdit.setLayout(new GridBagLayout());

        // create enum fields
        for (int i = 0; i < 6; ++i) {
            m_EnumLevel[0][i] = new iiitextfield();
            m_EnumLevel[0][i].addKeyListener(this);
            m_EnumLevel[0][i].setAutoSelectAll(false);
          
            m_EnumLevel[1][i] = new iiitextfield();
            m_EnumLevel[1][i].addKeyListener(this);
            m_EnumLevel[1][i].setAutoSelectAll(false);
        }
        
        // Slot 0 gets format 3, slot 1 gets format 1, and slots 2 to 4 get format 2, in both the
        // start and end rows.
        for (int i = 0; i < 5; ++i) {
            int nFmt = 0;
            switch (i) {
                case 0:
                    nFmt = 3;
                    break;
                    
                case 1:
                    nFmt = 1;
                    break;
                    
                default:
                    nFmt = 2;
                    break;
            }
            
            m_CoverDate[0][i] = new milsercoverfield(nFmt);
            m_CoverDate[0][i].setAutoSelectAll(false);
            m_CoverDate[0][i].addKeyListener(this);
        
            m_CoverDate[1][i] = new milsercoverfield(nFmt);
            m_CoverDate[1][i].setAutoSelectAll(false);
            m_CoverDate[1][i].addKeyListener(this);
        }
        
        // Return is refused in both notes; Tab is refused only in the non-web skin.
        m_Note = new filtertextarea(255);
        m_Note.setLineWrap(true);
        m_Note.setAcceptReturn(false);
        if (!m_isWebSkin) {
            m_Note.setAcceptTab(false);
        }
        m_Note.addKeyListener(this);
        
        m_PrvtNote = new filtertextarea(255);
        m_PrvtNote.setLineWrap(true);
        m_PrvtNote.setAcceptReturn(false);
        if (!m_isWebSkin) {
            m_PrvtNote.setAcceptTab(false);
        }
        m_PrvtNote.addKeyListener(this);

        // create the component that will host all of the panels
        m_ToggleLayout = new CardLayout();
        m_TogglePanel  = new JPanel(m_ToggleLayout);
    }
    
    /**
     * Disables Reset and the view toggle, but leaves Apply as it is; every path that turns Apply
     * on either checks m_bEditable or is reached only through the disabled toggle.
     */
    public void setEditable(boolean b) {
        m_bEditable = b;
        m_ToggleBtn.setEnabled(b);
        m_ResetBtn.setEnabled(b); 
    }

    /**
     * Always rebuilds the formatted card from h and reloads h's textual field into the editor;
     * card switching happens only when h is a different object from the current one. doReset
     * passes the same object, so a reset reloads values without changing the visible card.
     */
    public void setHoldEnum(holdenum h) {
        /*
         * If the caller passes in a holdenum that is different from the one
         * currently configured locally, we have to repack the screen.
         */
        boolean enumChanged = m_HoldEnum != h;

        m_HoldEnum = h;
        m_UpdateBtn.setEnabled(false);
        packFormatted();

        VarField fld = h.getTextual();
        if (m_isWebSkin) {
            m_SW_fieldEditor.setField(fld);
        } else {
            m_fieldEditor.setField(fld);
        }
        
        if (enumChanged) {
            // If we are currently in textual mode
            if (m_sCurrentCard.compareTo(FORMATTED) != 0) {
                m_ToggleBtn.setVisible(true);

                // If the range is not displayed as textual, switch back to formatted mode
                if (!m_HoldEnum.isTextualDisp()) {
                    m_ToggleBtn.setText(VIEW_TEXTUAL);
                    m_ToggleBtn.setMnemonic(VIEW_TEXTUAL_MNEMONIC);
                    
                    m_ToggleLayout.show(m_TogglePanel, FORMATTED);
                    m_sCurrentCard = FORMATTED;
                }
                // Otherwise stay in textual mode
                else {
                    m_ToggleBtn.setText(VIEW_FORMATTED);
                    // Apply starts enabled in the textual card because the editor's contents are
                    // submitted as they stand, with no key press needed to mark them changed.
                    if (true == m_bEditable) {
                        m_UpdateBtn.setEnabled(true);
                    }
                }
                
                m_TextualDisp.setVisible(true);
            }
            // Otherwise, if the range is displayed as textual, switch to textual mode
            else if (m_HoldEnum.isTextualDisp()) {
                m_ToggleBtn.setText(VIEW_FORMATTED);
                m_ToggleLayout.show(m_TogglePanel, TEXTUAL);
                m_sCurrentCard = TEXTUAL;
                if (true == m_bEditable) {
                    m_UpdateBtn.setEnabled(true);
                }
            }
            else {
                // Same card, new range: packFormatted changed the formatted card's children, so
                // the layout is revalidated and repainted here.
                invalidate();
                validate();
                repaint();
            }
        }

        // Focus goes to the first From level when the caption has levels, otherwise to the last
        // start cover date slot. For example, with three cover dates ind is 2, but a format
        // beginning with 'm' moves it to 1. With zero cover dates, Math.max keeps ind at 0.
        if (m_HoldEnum.getHoldCaption().getEnumLevelCount() > 0) {
            m_EnumLevel[0][0].requestFocus();
        }
        else {
            int ind = 
                Math.max(0, m_HoldEnum.getHoldCaption().getCoverDateCount() - 1);

            /*
             * When the date format starts with the month, focus the
             * month/season field rather than a later cover date field.
             */
            if ((ind >= 2) && ('m' == m_DateFmt[YEAR])) {
                ind = 1;
            }
            
            m_CoverDate[0][ind].requestFocus();
        }
    }
    
    /**
     * Read only by packFormatted, so it must be set before a range is loaded; when true it leaves
     * out the blank spacer rows.
     */
    public void setIsInsideTab(boolean b) {
        m_bInsideTab = b;
    }
    
    /**
     * Shows a bare textual field with no range behind it. Clearing m_HoldEnum makes doUpdate skip
     * confirmSubmit and doReset fall back to the editor's reset. The formatted card is not
     * rebuilt, so its widgets keep whatever they last held.
     */
    public void setTextual(VarField fld) {
        m_HoldEnum = null;
        if (m_isWebSkin) {
            m_SW_fieldEditor.setField(fld);
        } else {
            m_fieldEditor.setField(fld);
        }
        
        m_UpdateBtn.setEnabled(fld != null && m_bEditable);
        m_ToggleBtn.setVisible(false);
        m_TextualDisp.setVisible(false);
        
        if (m_sCurrentCard.compareTo(TEXTUAL) != 0) {
            m_ToggleLayout.show(m_TogglePanel, TEXTUAL);
            m_sCurrentCard = TEXTUAL;
        }
    }

    /**
     * Compares start and end levels from the deepest level down and stops at the first mismatch;
     * with levels of 0 it returns true.
     */
    private boolean isSameEnum(int levels) {
        for (int i = levels - 1; i >= 0; --i) {
            String start = m_HoldEnum.getStartEnumLevel(i);
            String end   = m_HoldEnum.getEndEnumLevel(i);
           
            if (!start.equals(end)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true when start and end cover dates match in every slot below levels; prePack uses
     * this to show an empty end date when the range covers a single date.
     */
    private boolean isSameCoverDate(int levels) {
        for (int i = levels - 1; i >= 0; --i) {
            if (!m_HoldEnum.getStartCover(i).equals(m_HoldEnum.getEndCover(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Listeners are detached first so the setSelected calls below do not fire itemStateChanged,
     * which would turn on Apply and run setOpenEnded; they are reattached at the end.
     */
    private void prePack() {
        String sStartValue = "", sEndValue = "";
        // With no range loaded, all six enum level rows are cleared.
        int cnt = 6;
        
        m_OpenEnd.removeItemListener(this);
        m_GapBreak.removeItemListener(this);
        m_TextualDisp.removeChangeListener(this);
        
        if (m_HoldEnum != null) {
            cnt = m_HoldEnum.getHoldCaption().getEnumLevelCount();
            m_OpenEnd.setEnabled(m_HoldEnum.isLastEnum());
            m_OpenEnd.setSelected(m_HoldEnum.isOpenEnd());
        }

        // Null levels from the range become empty text, and the To fields stay disabled while
        // Open-ended is checked.
        for (int i = cnt - 1; i >= 0; --i) {
            sStartValue = "";
            sEndValue   = "";

            if (m_HoldEnum != null) {
                sStartValue = m_HoldEnum.getStartEnumLevel(i);
            }
            
            if (sStartValue == null) {
                sStartValue = "";
            }
            m_EnumLevel[0][i].setText(sStartValue);

            if (m_HoldEnum != null) {
                sEndValue = m_HoldEnum.getEndEnumLevel(i);
            }
            
            if (sEndValue == null) {
                sEndValue = "";
            }
            m_EnumLevel[1][i].setText(sEndValue);
            m_EnumLevel[1][i].setEnabled(!m_OpenEnd.isSelected());
        }

        if (m_HoldEnum != null) {
            // cnt now counts cover dates; the loop still walks all five slots, disabling those at
            // or beyond the count but still writing text into them.
            cnt = m_HoldEnum.getHoldCaption().getCoverDateCount();
        }

        for (int i = 4; i >= 0; --i) {
            sStartValue = "";
            sEndValue   = "";
            
            if (m_HoldEnum != null) {
                sStartValue = m_HoldEnum.getStartCover(i);
            }
            if (sStartValue == null) {
                sStartValue = "";
            }
            
            m_CoverDate[0][i].setText(sStartValue);
            m_CoverDate[0][i].setEnabled(i < cnt);
          
            if (m_HoldEnum != null) {
                sEndValue = m_HoldEnum.getEndCover(i);
            }

            // Because && binds tighter than ||, the end slot is blanked when it is null, or when
            // it is in range, non-empty and every start/end pair matches. For example, with two
            // slots, start {"2001","05"} and end {"2001","05"}, both end fields show empty.
            if (sEndValue == null ||
                i < cnt && 
                sEndValue.length() > 0 &&
                m_HoldEnum != null && 
                isSameCoverDate(cnt)) 
            {
                sEndValue = "";
            }
            
            m_CoverDate[1][i].setText(sEndValue);
            m_CoverDate[1][i].setEnabled(i < cnt && !m_OpenEnd.isSelected());
        }

        if (m_HoldEnum != null) {
            m_Note.setText(m_HoldEnum.getNote());
            m_PrvtNote.setText(m_HoldEnum.getPrivateNote());
            
            // Gap break is only offered when this is not the last enumeration, while Open-ended is
            // only offered when it is; a stored gap break on a disabled box is shown unchecked.
            m_GapBreak.setEnabled(!m_HoldEnum.isLastEnum());
            if (m_HoldEnum.hasGapBreak() && m_GapBreak.isEnabled()) {
                m_GapBreak.setSelected(true);
            }
            else {
                m_GapBreak.setSelected(false);
            }
        }
        else {
            // With no range the notes are cleared, but both checkboxes keep their previous state.
            m_Note.setText("");
            m_PrvtNote.setText("");
        }
        
        if (m_HoldEnum != null) {
            m_TextualDisp.setSelected(m_HoldEnum.isTextualDisp());
        }

        m_OpenEnd.addItemListener(this);
        m_GapBreak.addItemListener(this);
        m_TextualDisp.addChangeListener(this);
    }
    
    /**
     * Builds a two-row grid, with labels above fields, for start (nth 0) or end (nth 1) cover
     * dates. Each column is the position of 'y', 'm' or 'd' among the first three format
     * characters; x stays 0, so the column is just i. For example, "mdy" puts month in column 0,
     * day in 1 and year in 2. A letter missing from the format leaves that column at 0.
     */
    private JPanel packCoverDate(int nth)
    {
        int x = 0;
        int year_column  = 0;
        int month_column = 0;
        int day_column   = 0;
        
        // determine where the columns will be placed based on the date format
        for (int i = 0; i < 3; ++i) {
            switch (m_DateFmt[i]) {
                case 'y':
                    year_column = (x + i);
                    break;
                    
                case 'm':
                    month_column = (x + i);
                    break;
                    
                case 'd':
                    day_column = (x + i);
                    break;
            }
        }
        
        int y = 0;
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
       
        // add labels
        p.add(computil.getJLabel("Year"),
              new iiigbc(year_column,  y,1, 1, 9.0, 0.0, 
                         10, 0, 
                         new Insets(0, 20, 0, 20), 5, 5));
          
        p.add(computil.getJLabel("Month/Season"),
              new iiigbc(month_column, y, 1, 1, 9.0, 0.0,
                         10, 0, 
                         new Insets(0, 20, 0, 20), 5, 5));
                
        // The post-increment on the last label moves y to the field row.
        p.add(computil.getJLabel("Day"),
              new iiigbc(day_column, y++, 1, 1, 9.0, 0.0, 
                         10, 0, 
                         new Insets(0, 20, 0, 20), 5, 5));

        // add fields
        p.add(m_CoverDate[nth][YEAR], 
              new iiigbc(year_column, y, 1, 1, 0.0, 0.0, 
                         10, 2, 
                         new Insets(0, 10, 0, 10), 10, 0));
          
        p.add(m_CoverDate[nth][MONTH], 
              new iiigbc(month_column, y, 1, 1, 0.0, 0.0, 
                         10, 2, 
                         new Insets(0, 10, 0, 10), 0, 0));
          
        p.add(m_CoverDate[nth][DAY], 
              new iiigbc(day_column, y++,  1, 1, 0.0, 0.0, 
                         10, 2));
        
        return p;
    }
    
    /**
     * Rebuilds the whole panel: the toggle panel on top (weight 90) and the button row below
     * (weight 10). It must run once before card switches take effect, because it is what adds both
     * cards to m_TogglePanel.
     */
    public void pack() {
        removeAll();
        JPanel p1 = new JPanel();
        p1.add(m_ToggleBtn);
        p1.add(m_UpdateBtn);
        p1.add(m_ResetBtn);

        packFormatted();
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(m_String.getString("Selected Range")));
      
        iiipanel pTextual = new iiipanel();
        pTextual.setLayout(new GridBagLayout());
        pTextual.add(new JScrollPane(m_isWebSkin ? m_SW_fieldEditor : m_fieldEditor),
                     new iiigbc(0, 0, 1, 1, 1.0, 1.0, 11, 2));
        pTextual.add(m_TextualDisp,
                     new iiigbc(0, 1, 1, 1, 1.0, 1.0, 11, 2));
        
        m_TogglePanel.add(FORMATTED, m_FormatEdit);
        m_TogglePanel.add(TEXTUAL, pTextual);
       
        // put whatever we are to be displaying first
        if (m_HoldEnum == null || m_sCurrentCard == TEXTUAL) {
            m_sCurrentCard = TEXTUAL;
            m_ToggleBtn.setVisible(false);
        }
        else {
            m_sCurrentCard = FORMATTED;
        }
       
        m_ToggleLayout.show(m_TogglePanel, m_sCurrentCard);

        add(m_TogglePanel, new iiigbc(0, 0, 1, 1, 1.0, 90.0, 
                                      10, 1));
        add(p1, new iiigbc(0, 1, 1, 1, 1.0, 10.0,
                           10, 0));
    }
     
    /**
     * prePack always runs, so the widgets are cleared even when there is no range, but the layout
     * is only rebuilt for a loaded range. The From and To panels are refilled, and then
     * m_FormatEdit is laid out as a checkbox row, a From - To row, an optional spacer row and a
     * notes row.
     */
    private void packFormatted() {
        prePack();
        if (m_HoldEnum == null) {
            return;
        }
        
        // Reapply the component orientation so the layout is flipped
        // properly for right-to-left locales.
        computil.applyComponentOrientation(this);
             
        m_FormatEdit.removeAll();
        
        JPanel pFrom = m_pFrom;
        pFrom.removeAll();
        pFrom.setLayout(new GridBagLayout());
         
        JPanel pTo = m_pTo;
        pTo.removeAll();
        pTo.setLayout(new GridBagLayout()); 
        
        int x = 0, y = 0;
        pFrom.setBorder(BorderFactory.createTitledBorder(m_String.getString("From")));
        pTo.setBorder(BorderFactory.createTitledBorder(m_String.getString("To")));
            
        // Levels are laid out two per row, and the ++i inside the body consumes the second one.
        // For example, five levels give rows (0,1), (2,3) and (4).
        for (int i = 0; i < m_HoldEnum.getHoldCaption().getEnumLevelCount(); ++i) {
            x = 0;
            String sName = m_HoldEnum.getHoldCaption().getCaptionLevel(i);
            pFrom.add(new JLabel(sName), new iiigbc(0, y, 1, 1, 15.0, 1.0, 10, 0, new Insets(20, 20, 0, 10), 0, 0));
            pFrom.add(m_EnumLevel[0][i], new iiigbc(1, y, 2, 1, 15.0, 0, 21, 2, new Insets(20, 20, 0, 10), 0, 0));
           
            pTo.add(new JLabel(sName), new iiigbc(0, y, 1, 1, 15.0, 1.0, 10, 0, new Insets(20, 20, 0, 10), 0, 0));
            pTo.add(m_EnumLevel[1][i], new iiigbc(1, y, 2, 1, 15.0, 0, 21, 2, new Insets(20, 20, 0, 10), 0, 0));

            if (i + 1 < m_HoldEnum.getHoldCaption().getEnumLevelCount()) {
                sName = m_HoldEnum.getHoldCaption().getCaptionLevel(++i);
                pFrom.add(new JLabel(sName), new iiigbc(3, y, 1, 1, 15.0, 1.0, 10, 0, new Insets(20, 0, 0, 0), 0, 0));
                pFrom.add(m_EnumLevel[0][i], new iiigbc(4, y, 2, 1, 15.0, 0, 21, 2, new Insets(20, 0, 0, 20), 0, 0));

                pTo.add(new JLabel(sName), new iiigbc(3, y, 1, 1, 15.0, 1.0, 10, 0, new Insets(20, 20, 0, 0), 0, 0));
                pTo.add(m_EnumLevel[1][i], new iiigbc(4, y, 2, 1, 15.0, 0, 21, 2, new Insets(20, 20, 0, 20), 0, 0));
            }

            ++y;
        }

        if (!m_bInsideTab) {
            pFrom.add(new JLabel(" "), new iiigbc(0, y, 1, 1, 0.0, 0.0, 21, 0, new Insets(0, 0, 0, 0), 0, 0));
            pTo.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 0.0, 0.0, 21, 0, new Insets(0, 0, 0, 0), 0, 0));
        }
        
        JPanel pL = packCoverDate(0);
        JPanel pR = packCoverDate(1);
        pFrom.add(pL, new iiigbc(0, y, 6, 2, 0.0, 20.0, 
                                 10, 2, 
                                 new Insets(0, 5, 0, 10), 0, 0));
        pTo.add(pR, new iiigbc(0, y++, 6, 2, 0.0, 20.0, 
                               10, 2, 
                               new Insets(0, 5, 0, 10), 0, 0));

        y = 0;
        m_FormatEdit.add(m_GapBreak, new iiigbc(0, y, 3, 1, 45.0, 80.0, 
                                                11, 
                                                1));
        m_FormatEdit.add(m_OpenEnd, new iiigbc(4, y++, 3, 1, 45.0, 85.0, 
                                               11, 
                                               1));

        m_FormatEdit.add(pFrom, new iiigbc(0, y, 3, 1, 45.0, 80.0,  
                                           11,
                                           1, 
                                           new Insets(0, 0, 0, 0), 0, 0));
        m_FormatEdit.add(new JLabel("-"), new iiigbc(3, y, 1, 1, 10.0, 80.0,  
                                                     10, 
                                                     0, 
                                                     new Insets(0, 0, 0, 0), 0, 0));
        m_FormatEdit.add(pTo, new iiigbc(4, y++, 3, 1, 45.0, 85.0, 
                                         11,
                                         1, 
                                         new Insets(0, 0, 0, 0), 0, 0));
        if (!m_bInsideTab) {
            m_FormatEdit.add(new JLabel(" "), 
                             new iiigbc(0, y++, 7, 1, 100.0, 10.0, 
                                        10, 0, 
                                        new Insets(0, 0, 0, 0), 0, 0));
        }

        // In the web skin, a note with text gets zero rows and no larger height, while an empty
        // note gets one row with the larger height flag; prePack has already loaded the text
        // checked here.
        if (m_isWebSkin) {
            String note_txt = m_Note.getText();
            String prvtnote_txt = m_PrvtNote.getText();
            if ((note_txt != null) && (note_txt.length() != 0)) {
                m_Note.setRows(0);
                m_Note.setNeedLargerHeight(false);
            } else {
                m_Note.setRows(1);
                m_Note.setNeedLargerHeight(true);
            }

            if ((prvtnote_txt != null) && (prvtnote_txt.length() != 0)) {
                m_PrvtNote.setRows(0);
                m_PrvtNote.setNeedLargerHeight(false);
            } else {
                m_PrvtNote.setRows(1);
                m_PrvtNote.setNeedLargerHeight(true);
            }
        }

        m_FormatEdit.add(computil.getJLabel("Note"), 
                         new iiigbc(0, y, 1, 1, 20.0, 15.0, 10,  
                                    2, new Insets(0, 5, 0, 5), 0, 0));
        m_FormatEdit.add(new JScrollPane(m_Note),  
                         new iiigbc(1, y, 2, 1, 40.0, 15.0, 
                                    10, 2, 
                                    new Insets(0, 0, 0, 20), 0, 0));
        m_FormatEdit.add(computil.getJLabel("Nonpublic Note"), 
                         new iiigbc(4, y, 1, 1, 20.0, 15.0, 10,  
                                    2, new Insets(0, 5, 0, 5), 0, 0));
        m_FormatEdit.add(new JScrollPane(m_PrvtNote),  
                         new iiigbc(5, y++, 2, 1, 40.0, 15.0, 
                                    10, 2, 
                                    new Insets(0, 0, 0, 20), 0, 0));
    }

    /**
     * Writes the widgets back into the range, so m_HoldEnum must be non-null. Cover dates go first
     * because chronDiff, derived from them, is passed to every setEndEnumLevel call. Only the
     * caption's counts of slots and levels are read.
     */
    public void confirmSubmit() {
        m_HoldEnum.setGapSeparator(m_GapBreak.isSelected());

        boolean chronDiff = false;
        String startValue = "";
        String endValue   = "";

        for (int i = 0; i < m_HoldEnum.getHoldCaption().
                                getCoverDateCount(); ++i) {
            startValue = m_CoverDate[0][i].getText();
            m_HoldEnum.setStartCover(i, startValue);
            endValue = m_CoverDate[1][i].getText();

            // Open-ended stores null end values. Otherwise chronDiff turns true when any non-empty
            // end differs from its start; for example, start "2001" and end "2002" set it, but an
            // empty end does not.
            if (m_OpenEnd.isSelected()) {
                endValue = null;
            }
            else {
                if (endValue.length() > 0 && !startValue.equals(endValue)) {
                    chronDiff = true;
                }
            }
            m_HoldEnum.setEndCover(i, endValue);
        }

        for (int i = 0; i < m_HoldEnum.getHoldCaption().
                                getEnumLevelCount(); ++i) {
            String sValue = m_EnumLevel[0][i].getText();
            m_HoldEnum.setStartEnumLevel(i, sValue);
            sValue = m_EnumLevel[1][i].getText();
         
            if (m_OpenEnd.isSelected()) {
                sValue = null;
            }
         
            m_HoldEnum.setEndEnumLevel(i, sValue, chronDiff);
        }
        
        String sNote = m_Note.getText();
        // Notes are stored only when getText returns non-null, so a null text keeps the range's
        // existing note.
        if (sNote != null) {
            m_HoldEnum.setNote(sNote);
        }
        
        String sPrvtNote = m_PrvtNote.getText();
        if (sPrvtNote != null) {
            m_HoldEnum.setPrivateNote(sPrvtNote);
        }
        
        m_HoldEnum.setTextualDisp(m_TextualDisp.isSelected());
    }
    
    /**
     * Turning open-ended on clears and disables every To level and end cover date. Turning it off
     * only re-enables them, with cover slots limited to the caption count, and the cleared text is
     * not restored.
     */
    private void setOpenEnded(boolean bOpenEnd) {
        int cnt = m_HoldEnum.getHoldCaption().getEnumLevelCount();

        for (int i = 0; i < cnt; ++i) {
            if (bOpenEnd) {
                m_EnumLevel[1][i].setText("");
                m_EnumLevel[1][i].setEnabled(!bOpenEnd);
            }
            else {
                m_EnumLevel[1][i].setEnabled(!bOpenEnd);
            }
        }

        cnt = m_HoldEnum.getHoldCaption().getCoverDateCount();

        for (int i = 0; i < 5; ++i) {
            if (bOpenEnd) {
                m_CoverDate[1][i].setText("");
                m_CoverDate[1][i].setEnabled((i < cnt) && !bOpenEnd);
            }
            else {
                m_CoverDate[1][i].setEnabled((i < cnt) && !bOpenEnd);
            }
        }
    }

    /**
     * Any toggle of Gap break or Open-ended marks the range as changed. The two boxes are then
     * kept exclusive: checking one disables the other. Unchecking one re-enables the other only if
     * the range's isLastEnum still allows it.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        if (!m_UpdateBtn.isEnabled() && 
            (source == m_GapBreak || 
             source == m_OpenEnd) && 
            (true == m_bEditable))
        {
            m_UpdateBtn.setEnabled(true);
        }

        if (source == m_GapBreak) {
            // Selecting gap break disables open-ended. Deselecting it re-enables open-ended only
            // when the holding is its last enumeration.
            m_OpenEnd.setEnabled(e.getStateChange() == ItemEvent.DESELECTED &&
                                 m_HoldEnum != null &&
                                 m_HoldEnum.isLastEnum());
        }
     
        if (source == m_OpenEnd) {
            m_GapBreak.setEnabled(e.getStateChange() == ItemEvent.DESELECTED &&
                                  m_HoldEnum != null &&
                                  !m_HoldEnum.isLastEnum());
           
            setOpenEnded(m_OpenEnd.isSelected());
        }
    }

    /**
     * Only the textual-display checkbox is wired to this listener, in prePack; the first change
     * event from it enables Apply when editing is allowed.
     */
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        if (!m_UpdateBtn.isEnabled() && 
            source == m_TextualDisp && 
            (true == m_bEditable)) {
            
            m_UpdateBtn.setEnabled(true);
        }
    }
     
    /**
     * The inherited listenerList stores alternating class and listener entries, so this walks
     * pairs from the end and notifies the most recently added ActionListener first.
     */
    protected void fireActionEvent(String sAction) {
        ActionEvent actionEvent =
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i-=2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i+1]).actionPerformed(actionEvent);
            }
        }
    }
    
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }    

    /**
     * Applies the edited values and updates the field editor.
     */
    public void doUpdate() {
        if (m_HoldEnum != null) {
            confirmSubmit();

            if (m_isWebSkin) {
                doReset();
            }
            
            if (m_isWebSkin) {
                m_SW_fieldEditor.update();
            } else {
                m_fieldEditor.update();
            }
        }
        else {
            if (m_isWebSkin) {
                m_SW_fieldEditor.update();
            } else {
                m_fieldEditor.update();
            }
        }
    }

    /**
     * Passing the current range back to setHoldEnum reloads every widget and disables Apply
     * without switching cards.
     */
    public void doReset() {
        if (null != m_HoldEnum) {
            setHoldEnum(m_HoldEnum);
        }
        else {
            if (m_isWebSkin) {
                m_SW_fieldEditor.reset();
            } else {
                m_fieldEditor.reset();
            }
        }
    }
    
    /**
     * Returns false only when the range has no textual field and the user answers anything but 0
     * (the first, Yes button) in the dialog. After a Yes answer it returns true even if
     * createTextual gave null and the editor was not given a field.
     */
    private boolean confirmAddTextual() {
        if (m_HoldEnum.getTextual() == null) {
            milmsgbox msgbox =
                new milmsgbox(m_String.getString("WARNING"), 
                              milmsgbox.YESORNO_DIALOG);
            
            msgbox.addMessage(m_String.getString("Selected holdings range does not have an associated textual field. Do you want to add one?"));
            Integer result = (Integer)msgbox.showDialog(this);
      
            if (result.intValue() == 0) {
                VarField textualFld = m_HoldEnum.createTextual();
                if (null != textualFld) {
                    if (m_isWebSkin) {
                        m_SW_fieldEditor.setField(textualFld);
                    } else {
                        m_fieldEditor.setField(textualFld);
                    }
                }
            }
            else {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Going from formatted to textual needs a textual field, which confirmAddTextual may create;
     * going back needs no check. The update branch fires "update" only after doUpdate has written
     * the values and refreshed the editor.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == m_ToggleBtn) {
            if (m_sCurrentCard.equals(TEXTUAL)) {
                m_sCurrentCard = FORMATTED;
                m_ToggleBtn.setText(VIEW_TEXTUAL);
                m_ToggleLayout.show(m_TogglePanel, FORMATTED);
            }
            else {
                if (confirmAddTextual()) {
                    m_sCurrentCard = TEXTUAL;
                    // Apply is enabled without checking m_bEditable because setEditable(false)
                    // also disables this toggle button.
                    m_UpdateBtn.setEnabled(true);
                    m_ToggleBtn.setText(VIEW_FORMATTED);
                    m_ToggleLayout.show(m_TogglePanel, TEXTUAL);
                }
            }
        }
        
        if (e.getSource() == m_UpdateBtn) {
            doUpdate();
            fireActionEvent("update");
        }
        
        if (e.getSource() == m_ResetBtn) {
            doReset();
        }
    }

    /**
     * keyPressed
     * 
     * Enables the update button when an edit field is changed.
     */
    public void keyPressed(KeyEvent e) {
        Object source = e.getSource();
        if (!m_UpdateBtn.isEnabled()) {
            if (source == m_Note ||
                source == m_PrvtNote ||
                source == m_CoverDate[0][0] || 
                source == m_CoverDate[0][1] || 
                source == m_CoverDate[0][2] ||
                source == m_CoverDate[1][0] || 
                source == m_CoverDate[1][1] || 
                source == m_CoverDate[1][2]) 
            {
                if (true == m_bEditable) {
                    m_UpdateBtn.setEnabled(true);
                }
                return;
            }
           
            for (int i = 0; i < 6; ++i) {
                if (source == m_EnumLevel[0][i] || 
                    source == m_EnumLevel[1][i]) 
                {
                    if (true == m_bEditable) {
                        m_UpdateBtn.setEnabled(true);
                    }
                    return;
                }
            }
        }
    }

    /**
     * KeyListener requires these two methods, and neither is needed here; keyPressed alone drives
     * enabling Apply.
     */
    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
    
    public void prepareForGc() {
    }
}
