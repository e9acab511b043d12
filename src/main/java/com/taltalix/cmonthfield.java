/*
 * A ten-column Swing text field for entering a month and year as a fixed-width string. Each edit
 * rewrites the whole text rather than inserting characters. processKeyEvent routes typed and
 * pressed keys to handlers, and each handler builds a new string in a StringBuffer, calls setText
 * and then moves the caret. Column positions come from MonthField's month, year and separator
 * offsets. Single-letter keys fill in today's date, a blank date, or the minimum or maximum date,
 * or ask for a calendar through an action event. On focus loss the text is checked with
 * MonthField.parse, and change listeners are told when it differs from the baseline text.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class cmonthfield extends javax.swing.JTextField implements java.awt.event.FocusListener, iiifld {
    /**
     * Baseline text that focusLost compares against to decide whether to fire a change. setDate
     * always resets it, while setText sets it only while it is still null.
     */
    public String m_OriginalText = null;
    /**
     * When false, the b, t and c shortcut keys are ignored and the tool tip is emptied.
     */
    private boolean m_bEnabledToolTipAction =  true;
    /**
     * Set by the constructor only when a lower bound is given, so the m key never formats a null
     * calendar.
     */
    private boolean m_bEnableMinToolTip = false;
    /**
     * Set by the constructor only when an upper bound is given, so the x key never formats a null
     * calendar.
     */
    private boolean m_bEnableMaxToolTip = false;
    private String  m_sToolTipText;
    /**
     * Returned by the isManagingFocus override, which Swing's focus handling reads to decide
     * whether Tab is left to this field.
     */
    private boolean m_bManagingFocus = false;
    private java.util.Calendar m_DisableBefore;
    private java.util.Calendar m_DisableAfter;
    public  static int CENTURY_CHANGE = 12 + 20;
    /**
     * Keys handed straight to the default JTextField handling, so focus traversal, Escape and
     * caret movement keep working.
     */
    private int[] m_naPassKeys = new int[] {
        KeyEvent.VK_TAB,
        KeyEvent.VK_ESCAPE,
        KeyEvent.VK_LEFT,
        KeyEvent.VK_RIGHT,
        KeyEvent.VK_HOME,
        KeyEvent.VK_END

    };
    
    /**
     * Selection saved by focusLost and restored by focusGained. A saved length of zero means there
     * is nothing to restore.
     */
    private int m_nSavedStart;
    private int m_nSavedStop;
    private int m_nSavedLength;

    /**
     * Either bound may be null. Each bound that is not null adds its shortcut letter to the tool
     * tip and enables that key. Input methods are turned off so characters arrive as plain key
     * events that the handlers below can rewrite.
     */
    cmonthfield(java.util.Calendar disabledBefore, java.util.Calendar disabledAfter) {
        super(10);
        m_DisableBefore = disabledBefore;
        m_DisableAfter = disabledAfter;
        m_sToolTipText = "[ t=today, b=blank, c=calendar";
        if (m_DisableBefore != null) {
            m_sToolTipText += ", m=minimum";
            m_bEnableMinToolTip = true;
        }
        if (m_DisableAfter != null) {
            m_sToolTipText += ", x=maximum";
            m_bEnableMaxToolTip = true;
        }
        m_sToolTipText += " ]";
        setToolTipText(m_sToolTipText);

        enableInputMethods(false);
        addFocusListener(this);

       

    }

    /**
     * Inserts and pastes that go through the standard Swing editing actions therefore leave the
     * text unchanged.
     */
    public void replaceSelection(String content) {
        // do nothing since text is replaced as keys are pressed.
    }

    
    public void setManagingFocus(boolean b) {
        this.m_bManagingFocus = b;
    }
    public boolean isManagingFocus() {
        return this.m_bManagingFocus;
    }

    /**
     * Emptying the tool tip keeps it in step with the b, t and c keys, which stop working while
     * this is false.
     */
    public void setEnabledToolTipActions(boolean bValue) {
        m_bEnabledToolTipAction = bValue;
        if (bValue) {
            setToolTipText(m_sToolTipText);
        }
        else {
            setToolTipText("");
        }
    }
    public boolean getEnabledToolTipActions() {
        return m_bEnabledToolTipAction;
    }

    /**
     * Makes the new text the baseline, so focus loss fires a change only after a later edit.
     */
    public void setDate(String sDate) {
        setText(sDate);
        m_OriginalText = getText();
    }

    /**
     * Detaches the focus listener added by the constructor.
     */
    public void prepareForGc() {
        removeFocusListener(this);
    }
    

    public String getText() {
        return super.getText();
    }
    /**
     * A null text becomes MonthField's blank date, which is how the b key clears the field. The
     * first text ever set here becomes the change baseline.
     */
    public void setText(String sText) {
        if (sText == null) {
            super.setText(MonthField.getBlankDate());
        }
        else {
            super.setText(sText);
        }
        if (m_OriginalText == null) {
            m_OriginalText = getText();
        }
    }
    public Component getComponent() {
        return this;
    }

    /**
     * Change listeners are stored in the component's shared listenerList, keyed by the
     * ChangeListener class.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public void fireChange() {
    // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        ChangeListener cListener = null;
        ChangeEvent e = new ChangeEvent(this);
    // Process the listeners last to first, notifying
    // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // Entries come in class and listener pairs, which is why the index starts at length
            // minus 2 and steps by two. Only pairs keyed by ChangeListener are called.
            if (listeners[i]==ChangeListener.class) {
                cListener = (ChangeListener) listeners[i+1];
                cListener.stateChanged(e);
            }
        }
    }

    

    /**
     * Alt and Ctrl combinations, the pass keys and Enter's release get default text-field
     * handling, except Ctrl+X, Ctrl+Backspace and Ctrl+Delete, which are dropped so the text keeps
     * its fixed width. Every other key event goes to the handlers below.
     */
    public void processKeyEvent(KeyEvent evt) {
        
        
        
        int nCode = evt.getKeyCode();
        
        if ((evt.isAltDown()) ||
            (evt.isControlDown())) {

            if ((evt.isControlDown()) &&
                ((nCode == KeyEvent.VK_X) ||
                 (nCode == KeyEvent.VK_BACK_SPACE) ||
                 (nCode == KeyEvent.VK_DELETE))) {
                evt.consume();
                return;
            }
            super.processKeyEvent(evt);            
            return;
        }
        
        // Enter's press is not passed through here. It reaches handleKeyPressed, so the action
        // event fires first, and only Enter's release goes straight to default handling.
        if ((isPassKey(nCode)) ||
            (nCode == KeyEvent.VK_ENTER) && (evt.getID() == KeyEvent.KEY_RELEASED)) {
            
            super.processKeyEvent(evt);
            
            return;
        }
        
        // Only KEY_RELEASED events reach the final branch, and that handler does nothing.
        if (evt.getID() == KeyEvent.KEY_TYPED) {
            handleKeyTyped(evt);
        }
        else if (evt.getID() == KeyEvent.KEY_PRESSED) {
            handleKeyPressed(evt);
        }
        else {
            handleKeyReleased(evt);
        }
    }

    public void handleKeyReleased(KeyEvent e) {

    }

    /**
     * Action keys such as arrows and function keys stop here. Backspace and Delete rewrite the
     * text, and Enter fires an action event with the command enterpressed.
     */
    public void handleKeyPressed(KeyEvent evt) {
        int nCode = evt.getKeyCode();
        char cChar = evt.getKeyChar();

        if (evt.isActionKey()) {
            // nothing to do.
            return;
        }

        switch (nCode) {
            case KeyEvent.VK_BACK_SPACE:
                processBackspace();
                return;

            case KeyEvent.VK_DELETE:
                processDelete();
                return;

            case KeyEvent.VK_ENTER:
                super.setActionCommand("enterpressed");
                super.fireActionPerformed();
                // Consuming the event when listeners exist keeps the default handling in the super
                // call below from also acting on this Enter.
                if (getActionListeners().length > 0) {
                    evt.consume();
                }
                super.processKeyEvent(evt);
                return;

            case KeyEvent.VK_I:
                if (evt.isControlDown()) {
                    System.out.println("Show Tool Tip");
                }
                return;
        }
    }
    
    /**
     * Keys are lower-cased, so the shortcut letters also work with Shift or Caps Lock. Digits
     * overwrite any selection first, and the delimiter jumps past the separator.
     */
    public void handleKeyTyped(KeyEvent evt) {
        char cKey = Character.toLowerCase(evt.getKeyChar());
        char cDelim = MonthField.DELIMITER.charAt(0);

        // Typing beyond the tenth column has no effect.
        if (getCaretPosition() > 10) {
            return;
        }
        
        if (Character.isDigit(cKey)) {

            // A selection is blanked first and the caret is moved to its start, so the digit lands
            // there.
            if (getSelectedText() != null) {
                clearSelectedText();
            }
            
            if (getCaretPosition() >= 10) {
                return;
            }
            
            processDigit(cKey);            
        }
        else if (cKey == cDelim) {
            processDelimiter();
            
        }
        else {
            switch (cKey) {
                case 'b':
                    if (m_bEnabledToolTipAction) {
                        // Passing null makes setText write MonthField's blank date.
                        setText(null);
                        setCaretPosition(0);
                    }
                    break;

                case 'c':
                    if (m_bEnabledToolTipAction) {
                        super.setActionCommand("show_calendar");
                        super.fireActionPerformed();
                    }
                    break;

                case 'm':
                    if (m_bEnableMinToolTip) {
                        // Writes the lower bound given to the constructor. The flag guarantees
                        // that the bound is not null.
                        setText(MonthField.format(m_DisableBefore));
                        setCaretPosition(0);
                    }
                    break;

                case 't':
                    if (m_bEnabledToolTipAction) {
                        // Today's date is taken from MonthField.getDateFromServer rather than the
                        // local clock.
                        java.util.Calendar cal = MonthField.getDateFromServer();
                        setText(MonthField.format(cal));
                        setCaretPosition(0);
                    }
                    break;

                case 'x':
                    if (m_bEnableMaxToolTip) {
                        // Writes the upper bound given to the constructor, guarded like the m key.
                        setText(MonthField.format(m_DisableAfter));
                        setCaretPosition(0);
                    }
                    break;

            }
        }


    }
    
    /**
     * Each selected column becomes a space, except the separator column, which keeps the
     * delimiter, so the length and layout of the text never change.
     */
    private void clearSelectedText() {

        
      int nSelStart = getSelectionStart();
      int nSelEnd = getSelectionEnd();
      StringBuffer sb = new StringBuffer(getText());
        
      // clear out the selection of text.
      for (int i = nSelStart; i < nSelEnd; i++) {
          
          if (i == MonthField.SEPARATOR) {
              sb.setCharAt(i, MonthField.DELIMITER.charAt(0));
          }
          else {
              sb.setCharAt(i, ' ');
          }
      }
      
      // finish out for just month value.
      if (nSelEnd == (MonthField.MONTH_START + 1)) {
          // A selection ending right after the first month column leaves a 0 there.
          sb.setCharAt((nSelEnd -1), '0');
      }
      
      // finish off for year value
      if (nSelEnd > MonthField.YEAR_START) {
          // The century digits are copied back from the original text, so a selection reaching
          // into the year never blanks them. A selection ending after the third year digit leaves
          // a 0 in that column.
          String sOrigText = getText();

          // keep the first two year characters as they were.
          sb.setCharAt(MonthField.YEAR_START, sOrigText.charAt(MonthField.YEAR_START));
          sb.setCharAt((MonthField.YEAR_START + 1), sOrigText.charAt((MonthField.YEAR_START + 1)));

          if (nSelEnd == (MonthField.YEAR_START + 3)) {
            sb.setCharAt((MonthField.YEAR_START + 2), '0');          
          }
      }
      
      // reformat the Sierra Date field with the selection removed.
      setText(sb.toString());
      // The next typed digit goes where the selection began.
      setCaretPosition(nSelStart);
      
    }
    
    /**
     * Writes one digit at the caret and moves the caret to the next editable column, skipping the
     * separator and the second century digit. Digits that cannot form a valid month or century
     * return early, leaving the text and caret unchanged.
     */
    private void processDigit(char cDigit) {
        StringBuffer sb = new StringBuffer(getText());
        int nPos = getCaretPosition();
        int nNewPos = nPos + 1;
        
        int nMonthStart = MonthField.MONTH_START;
        int nYearStart = MonthField.YEAR_START;
        int nSep = MonthField.SEPARATOR;
        
        //
        // not valid in separator position
        //
        if (nPos == nSep) {
            return;
        }
        
        // anywhere in month region
        if (nPos == nMonthStart) {
            // For example, typing 5 at the month start writes 05, because no month begins with 5,
            // and then moves the caret on to the year's third digit.
            switch (cDigit) {
                case '0':
                case '1':
                    sb.setCharAt(nMonthStart, cDigit);
                    
                    nNewPos = nMonthStart + 1;
                    break;
                    
                default:
                    sb.setCharAt(nMonthStart, '0');
                    sb.setCharAt(nMonthStart + 1, cDigit);
                    
                    if (nMonthStart == 0) {
                        // mm/yyyy: move past the century digits.
                        nNewPos = nYearStart + 2;
                    }
                    else {
                        // yyyy/mm position is 7.
                        nNewPos = 7;
                    }
                    break;
            }
        }
        else if (nPos == (nMonthStart + 1)) {

            // 
            // a leading 1 only allows months 10 to 12.
            //
            if (sb.charAt(nMonthStart) == '1') {
                // Any other digit returns before setText, so 13 to 19 can never be formed.
                switch (cDigit) {
                    case '0':
                    case '1':
                    case '2':
                        sb.setCharAt(nMonthStart + 1, cDigit);
                        break;

                    default:
                        return;
                }
            }
            else {
                sb.setCharAt(nMonthStart + 1, cDigit);
            }

            // Either way the caret skips the rest of the month and lands on the year's third
            // digit.
            if (nMonthStart == 0) {
                nNewPos = nYearStart + 2;
            }
            else {
                nNewPos = 7;
            }
        }
        else if (nPos == nYearStart) {
            
            // first character of year can allow only 1 or 2
            switch (cDigit) {
                // Typing 1 writes 19 and typing 2 writes 20, filling both century digits at once.
                case '1':
                    sb.setCharAt(nYearStart, '1');
                    sb.setCharAt((nYearStart + 1), '9');
                    break;
                    
                case '2':
                    sb.setCharAt(nYearStart, '2');
                    sb.setCharAt((nYearStart + 1), '0');
                    break;
            
                // ignore below the limit of 19 and above 20
                default:
                    return;
            }
            
            // The caret skips the second century digit, which has just been filled.
            nNewPos = nYearStart + 2;
        }
        else if (nPos == (nYearStart + 1)) {
            // this was already translated when 19 and 20
            // were typed in above.
           return;
        }
        else if (nPos == (nYearStart + 2)){
            // exact setting of third character.
           sb.setCharAt(nPos, cDigit);
        }
        else if (nPos == (nYearStart + 3)) {
            // last character of date.
            sb.setCharAt(nPos, cDigit);
                    
            // When the year comes first, the caret moves two columns on, over the separator and
            // into the month.
            if (nYearStart == 0) {
                nNewPos = nPos + 2;
            }
        }
        
        // format
        setText(sb.toString());
        
        // safety just in case leave in dangerous position.
        if (nNewPos > 7) {
            nNewPos = 7;
        }
        setCaretPosition(nNewPos);
    }
    
    /**
     * Moves the caret just past the separator when the delimiter is typed at or before it. For
     * example, typing 3 and then the delimiter gives 03, with the caret ready for the year. Typed
     * after the separator, the delimiter does nothing.
     */
    private void processDelimiter() {

        StringBuffer sb = new StringBuffer(getText());
        int nPos = getCaretPosition();
        int nMonthStart = MonthField.MONTH_START;
        int nSep = MonthField.SEPARATOR;

        // a single month digit followed by the delimiter is padded
        // with a leading zero.
        if (nPos == (nMonthStart + 1)) {
            char c = sb.charAt(nPos - 1);
            sb.setCharAt(nPos - 1, '0');
            sb.setCharAt(nPos, c);
            setText(sb.toString());
        }
        
        if (nPos <= nSep) {
            setCaretPosition(nSep + 1);
            return;
        }
    }
    
    /**
     * Removes the digit to the left of the caret while keeping the fixed layout. Month digits are
     * either shifted right behind a padding zero or both blanked. Year digits shift left or become
     * zero. Backspacing over the century blanks the whole year.
     */
    private void processBackspace() {
        StringBuffer sb = new StringBuffer(getText());
        
        int nPos = getCaretPosition();
        int nNewPos = nPos - 1;
        
        if (nPos == 0) {
            // at the far most left...nothing happens.
            return;
        }
        
        int nMonthStart = MonthField.MONTH_START;
        int nYearStart = MonthField.YEAR_START;
        
        // If the second month digit is 0, both month columns are blanked and the caret goes to the
        // month start. Otherwise the first digit becomes 0, so 15 becomes 05.
        if (nPos == (nMonthStart + 1)) {
            // this is single digit so just remove and replace
            // with zero.
            if (sb.charAt(nMonthStart + 1) == '0') {
                sb.setCharAt(nMonthStart, ' ');
                sb.setCharAt(nMonthStart + 1, ' ');
                nNewPos = nMonthStart;
            }
            else {
                sb.setCharAt(nMonthStart, '0');
            }
        }
        
        // A month starting with 0 is blanked entirely. Otherwise its first digit moves right
        // behind a zero, so 12 becomes 01 and the caret stays after the month.
        if (nPos == (nMonthStart + 2)) {
            if (sb.charAt(nMonthStart) == '0') {
                sb.setCharAt(nMonthStart, ' ');
                sb.setCharAt(nMonthStart + 1, ' ');
                
                nNewPos = nMonthStart;
            }
            else {
                char c = sb.charAt(nMonthStart);
                sb.setCharAt(nMonthStart, '0');
                sb.setCharAt(nMonthStart + 1, c);
                nNewPos = nMonthStart + 2;
            }
        }
        
        // Backspacing over either century digit clears all four year columns and puts the caret at
        // the start of the year.
        if ((nPos == (nYearStart + 1)) ||
            (nPos == (nYearStart + 2))) {
    
            for (int i = nYearStart; i < (nYearStart + 4); i++) {
                sb.setCharAt(i, ' ');
                nNewPos = nYearStart;
            }
        }
        
        // Removes the third year digit by shifting the fourth left and zeroing the fourth, so 2015
        // becomes 2050.
        if (nPos == (nYearStart + 3)) {
            char c = sb.charAt(nYearStart + 3);
            sb.setCharAt(nYearStart + 2, c);
            sb.setCharAt(nYearStart + 3, '0');
            
        }
        
        // just press back from right of last character.
        if (nPos == (nYearStart + 4)) {
            // Zeroes the last year digit instead of removing it, so 2015 becomes 2010.
            sb.setCharAt((nYearStart + 3), '0');
        }
        
        setText(sb.toString());
        setCaretPosition(nNewPos);
    }
    
    /**
     * Removes the character to the right of the caret. Column 7, the separator and the century
     * digits are left unchanged, so the text keeps its fixed layout.
     */
    private void processDelete() {
        StringBuffer sb = new StringBuffer(getText());

        int nPos = getCaretPosition();
        int nNewPos = nPos;
        
        if (nPos == 7) {
            return;
        }
        
        int nMonthStart = MonthField.MONTH_START;
        int nYearStart = MonthField.YEAR_START;
        int nSep = MonthField.SEPARATOR;
        
        if (nPos == nSep) {
            return;
        }
        
        // A month ending in 0 is blanked. Otherwise the first digit becomes 0 and the caret moves
        // past it, so 12 becomes 02.
        if (nPos == nMonthStart) {
            if (sb.charAt(nMonthStart + 1) == '0') {
                sb.setCharAt(nMonthStart, ' ');
                sb.setCharAt(nMonthStart + 1, ' ');
            }
            else {
                sb.setCharAt(nMonthStart, '0');
                nNewPos = nMonthStart + 1;
            }
        }
        
        // A month starting with 0 is blanked. Otherwise the first digit moves right behind a zero,
        // so 12 becomes 01. Either way the caret ends after the month.
        if (nPos == (nMonthStart + 1)) {
            if (sb.charAt(nMonthStart) == '0') {
                sb.setCharAt(nMonthStart, ' ');
                sb.setCharAt(nMonthStart + 1, ' ');
                nNewPos = nMonthStart + 2;
            }
            else {
                char c = sb.charAt(nMonthStart);
                sb.setCharAt(nMonthStart, '0');
                sb.setCharAt(nMonthStart + 1, c);
                nNewPos = nMonthStart + 2;
            }
        }
        
        if ((nPos == nYearStart) ||
            (nPos == (nYearStart + 1))) {
            // the century digits are not deleted.
            return;
        }
        
        // Removes the third year digit by shifting the fourth left and zeroing the fourth, so 2015
        // becomes 2050.
        if (nPos == (nYearStart + 2)) {
            char c = sb.charAt(nYearStart + 3);
            sb.setCharAt(nYearStart + 2, c);
            sb.setCharAt(nYearStart + 3, '0');
           
        }
        
        if (nPos == (nYearStart + 3)) {
            // Deleting the last year digit zeroes it, so 2015 becomes 2010.
            sb.setCharAt(nYearStart + 3, '0');
        }
        
        setText(sb.toString());
        setCaretPosition(nNewPos);
    }

    /**
     * Linear scan of the pass-key array that stops at the first match.
     */
    private boolean isPassKey(int nKeyCode) {
        boolean bIsValid = false;
        
        for (int i = 0; i < m_naPassKeys.length; i++) {
            if (nKeyCode == m_naPassKeys[i]) {
                bIsValid = true;
                break;
            }
        }
        
        return bIsValid;
    }

    public void focusGained(FocusEvent e) {
        // when getting focus, setCaretPosition putting insertion
        // point to first edit position.
        setCaretPosition((MonthField.YEAR_POSITION == 0) ? 2 : 0);
        
        int 
        newLength = getText().length();
        // A selection saved by focusLost is restored, with its end clamped to the current text
        // length in case the text has become shorter.
        if ((m_nSavedLength > 0) &&
            (newLength > 0)) {
            
            setSelectionStart(m_nSavedStart);
            
            if (newLength < m_nSavedStop){
                
                setSelectionEnd(newLength);
            }
            else {
                
                setSelectionEnd(m_nSavedStop);
            }
        }

    }
    /**
     * Saves any selection, then validates the text with MonthField.parse. If parsing fails, focus
     * is requested back and the caret moves to the exception's error offset. Change listeners fire
     * whenever the text differs from the baseline, even after a failed parse.
     */
    public void focusLost(FocusEvent e) {
        String
        selText = getSelectedText();
        
        if (selText == null) {
            m_nSavedLength = 0;
        }
        else {
            m_nSavedLength = selText.length();
        }
            
        if (m_nSavedLength > 0) {
            m_nSavedStart = getSelectionStart();
            m_nSavedStop  = getSelectionEnd();
        }
        
        String sText = getText();
        try {
            MonthField.parse(sText);
        }
        catch(java.text.ParseException pe) {
            this.requestFocus();
            this.setCaretPosition(pe.getErrorOffset());
            
        }
        if (!sText.equals(this.m_OriginalText)) {
            this.fireChange();
        }
    }
    

        
    }
