/*
 * Turns a macro string into a queue of synthetic key events and replays them, batch by batch, to
 * whichever component holds keyboard focus. setMacro parses the text through parseKeys and
 * getModifier, which look up key codes in a shared static name-to-code table. addKey appends
 * events to the instance queue m_Que, so several setMacro calls before execute accumulate in
 * order. execute hands the queue to a CommandProcessor, which groups events into batches that each
 * end at a key release. Each batch runs on the Swing event thread unless AppContext.isWebSkin() is
 * true. The static addCommand and inKeySequence build delimited sequences such as "%CTRL+HOME%" in
 * a text buffer.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class macro {

    private static Logger LOG = Logger.getLogger(macro.class);

    /**
     * parseKeys uses this value to mean that no delimited sequence was parsed, and getModifier
     * returns it on any parse failure, so a failed "%..." is typed literally.
     */
    public static final int REGULARKEY = -1;
    public static final int OTHERKEY = -2;
    /**
     * Encloses a key sequence, as in "%SHIFT+TAB%"; inside it, TOKEN_DEL separates modifier names
     * from the final key name.
     */
    public static final char DELIMITER = '%';

    public static final String TOKEN_DEL = "+";

    // Key IDs used with getKeyChars and addCommand
    public static final int ALT = 0;
    public static final int CTRL = 1;
    public static final int SHIFT = 2;
    public static final int HOME = 3;
    public static final int END = 4;
    public static final int UP = 5;
    public static final int DOWN = 6;
    public static final int LEFT = 7;
    public static final int RIGHT = 8;
    public static final int TAB = 9;
    public static final int PGUP = 10;
    public static final int PGDW = 11;
    public static final int ENTER = 12;
    public static final int BACKSPACE = 13;

    /**
     * The valid ID range for getKeyChars; addCommand and inKeySequence rely on IDs 0..13 indexing
     * KeyChars.
     */
    public final static int MAX_KEYID = 13;
    public final static int MIN_KEYID = 0;

    /**
     * Static, so only the first batch executed by any instance in the process triggers the
     * AppContext refresh.
     */
    private static boolean refreshOnceDone = false;

    /**
     * Added to the event timestamp after each key; the pressed, typed and released events of one
     * key share a timestamp.
     */
    private static int macroKeypressPause = 10;     // default 10 milliseconds

    /**
     * Indexed by the key ID constants above; each entry spells the same name that m_characterMap
     * uses, so text written by addCommand parses back through getKeyCode.
     */
    private static final char[][] KeyChars = {{'A', 'L', 'T'},
        {'C', 'T', 'R', 'L'},
        {'S', 'H', 'I', 'F', 'T'},
        {'H', 'O', 'M', 'E'},
        {'E', 'N', 'D'},
        {'U', 'P'},
        {'D', 'O', 'W', 'N'},
        {'L', 'E', 'F', 'T'},
        {'R', 'I', 'G', 'H', 'T'},
        {'T', 'A', 'B'},
        {'P', 'G', 'U', 'P'},
        {'P', 'G', 'D', 'W'},
        {'E', 'N', 'T', 'E', 'R'},
        {'B', 'A', 'C', 'K', 'S', 'P', 'A', 'C', 'E'}};
        
    /**
     * Built once by initcharacterMap and shared by all instances; every key is upper case, which
     * is why getKeyCode upper-cases its argument.
     */
    private static Hashtable m_characterMap = null;

    /**
     * Filled by addKey during parsing and drained by CommandProcessor.run after execute.
     */
    private fifoqueue m_Que = new fifoqueue();

    private StringCharacterIterator m_Iterator = null;
    
    private String m_sMacro = null;

    /**
     * Builds the static lookup table on first construction; later calls return at once.
     */
    public macro() {
        initcharacterMap();
    }

    /**
     * Takes the target component and start time from the key event that triggered the macro; a
     * null macro leaves the queue untouched.
     */
    public void setMacro(String sMacro, KeyEvent OriginalKey) {
        if (sMacro == null) {
            return;
        }
        m_Iterator = new StringCharacterIterator(sMacro);
        m_sMacro = sMacro;
        parseKeys(OriginalKey);
    }

    public void setMacro(String sMacro, Component Comp, long time) {
        if (sMacro == null) {
            return;
        }
        m_Iterator = new StringCharacterIterator(sMacro);
        m_sMacro = sMacro;
        parseKeys(Comp, time);
    }

    /**
     * Lazy and not synchronized: the null check alone guards against building the table twice.
     */
    private static void initcharacterMap() {
        if (m_characterMap != null) {
            return;
        }

        m_characterMap = new Hashtable<String, Integer>();

        // initialize keyboard table
        for (int i = (int)'0'; i <= (int)'9'; i++) {
            // Digits and letters are keyed by KeyEvent.getKeyText of their code, and the code
            // equals the character's value, e.g. 'A' maps to 65.
            m_characterMap.put(
                KeyEvent.getKeyText(i), new Integer(i));
        }

        for (int i = (int) 'A'; i <= (int) 'Z'; i++) {
            m_characterMap.put(
                KeyEvent.getKeyText(i), new Integer(i));
        }

        // A literal space and the name SPACE both give code 32.
        m_characterMap.put(" ", new Integer((int)' '));
        m_characterMap.put("SPACE", new Integer((int)' '));

        m_characterMap.put("HOME", new Integer(KeyEvent.VK_HOME));
        m_characterMap.put("END", new Integer(KeyEvent.VK_END));
        m_characterMap.put("LEFT", new Integer(KeyEvent.VK_LEFT));
        m_characterMap.put("UP", new Integer(KeyEvent.VK_UP));
        m_characterMap.put("RIGHT", new Integer(KeyEvent.VK_RIGHT));
        m_characterMap.put("DOWN", new Integer(KeyEvent.VK_DOWN));
        m_characterMap.put("TAB", new Integer(KeyEvent.VK_TAB));
        m_characterMap.put("PGUP", new Integer(KeyEvent.VK_PAGE_UP));
        m_characterMap.put("PGDW", new Integer(KeyEvent.VK_PAGE_DOWN));
        m_characterMap.put("PGDOWN", new Integer(KeyEvent.VK_PAGE_DOWN));
        m_characterMap.put("ENTER", new Integer(KeyEvent.VK_ENTER));
        m_characterMap.put("BACKSPACE", new Integer(KeyEvent.VK_BACK_SPACE));

        m_characterMap.put(",", new Integer(KeyEvent.VK_COMMA));
        m_characterMap.put("-", new Integer(KeyEvent.VK_MINUS));
        m_characterMap.put(".", new Integer(KeyEvent.VK_PERIOD));
        m_characterMap.put("/", new Integer(KeyEvent.VK_SLASH));
        m_characterMap.put(";", new Integer(KeyEvent.VK_SEMICOLON));
        m_characterMap.put("'", new Integer(KeyEvent.VK_QUOTE));
        m_characterMap.put("=", new Integer(KeyEvent.VK_EQUALS));
        m_characterMap.put("[", new Integer(KeyEvent.VK_OPEN_BRACKET));
        m_characterMap.put("\\", new Integer(KeyEvent.VK_BACK_SLASH));
        m_characterMap.put("]", new Integer(KeyEvent.VK_CLOSE_BRACKET));
        m_characterMap.put("`", new Integer(KeyEvent.VK_BACK_QUOTE));

        // Shifted symbols reuse the code of the key they share, e.g. "!" gives the code for "1";
        // shiftModified later adds the SHIFT mask.
        m_characterMap.put("!", m_characterMap.get("1"));
        m_characterMap.put("@", m_characterMap.get("2"));
        m_characterMap.put("#", m_characterMap.get("3"));
        m_characterMap.put("$", m_characterMap.get("4"));
        m_characterMap.put("%", m_characterMap.get("5"));
        m_characterMap.put("^", m_characterMap.get("6"));
        m_characterMap.put("&", m_characterMap.get("7"));
        m_characterMap.put("*", m_characterMap.get("8"));
        m_characterMap.put("(", m_characterMap.get("9"));
        m_characterMap.put(")", m_characterMap.get("0"));
        m_characterMap.put("_", m_characterMap.get("-"));
        m_characterMap.put("+", m_characterMap.get("="));
        m_characterMap.put("|", m_characterMap.get("\\"));
        m_characterMap.put("{", m_characterMap.get("["));
        m_characterMap.put("}", m_characterMap.get("]"));
        m_characterMap.put("~", m_characterMap.get("`"));
        m_characterMap.put("\"", m_characterMap.get("'"));
        m_characterMap.put(":", m_characterMap.get(";"));
        m_characterMap.put("<", m_characterMap.get(","));
        m_characterMap.put(">", m_characterMap.get("."));
        m_characterMap.put("?", m_characterMap.get("/"));

        // Modifier names map to mask bits, not key codes; getModifier ORs these bits together.
        m_characterMap.put("ALT", new Integer(KeyEvent.ALT_MASK));
        m_characterMap.put("CTRL", new Integer(KeyEvent.CTRL_MASK));
        m_characterMap.put("SHIFT", new Integer(KeyEvent.SHIFT_MASK));
    }

    /**
     * Returns 0 for any unknown name; getModifier treats 0 as a failed modifier. For example,
     * "pgup" upper-cases to "PGUP" and yields VK_PAGE_UP.
     */
    public static int getKeyCode(String sName) {
        initcharacterMap();
        Integer thisCode = (Integer)m_characterMap.get(sName.toUpperCase());
        if (thisCode == null) {
            return 0;
        }

        return thisCode.intValue();
    }


//******************** special characters
    public static boolean shiftModified(char cChar) {
        // Digits are never upper case, so they return false here; the switch lists the symbols
        // whose map entries borrow another key's code.
        if (Character.isLetterOrDigit(cChar)) {
            return Character.isUpperCase(cChar);
        }

        switch (cChar) {
            case '~':
            case '_':
            case '+':
            case '?':
            case '>':
            case '<':
            case ':':
            case '|':
            case '@':
            case '#':
            case '$':
            case '%':
            case '^':
            case '&':
            case '*':
            case '(':
            case ')':
            case '!':
            case '"':
            case '{':
            case '}':
                return true;
        }

        return false;
    }

//******************** parse the commands using java classes
    private void parseKeys(KeyEvent OriginalKey) {
        // The component that sent the original key becomes the source of every generated event,
        // and its timestamp becomes the start time.
        parseKeys((Component)OriginalKey.getSource(),
            OriginalKey.getWhen());
    }

    /**
     * Walks the macro one character at a time and emits pressed, typed and released events for
     * each key; getModifier may move the iterator past a whole "%...%" block.
     */
    private void parseKeys(Component Source, long time) {
        if (m_sMacro == null) {
            return;     // no macro
        }
        
        // Only an exact match triggers this; it queues one CharMapCommand and no key events.
        if( m_sMacro.equals("%CHARMAP") ) {
            m_Que.push(new CharMapCommand());
            return;
        }

        char cChar;
        StringBuffer codeBuffer = new StringBuffer();
        int code;

        // The iterator is advanced at the loop's end; getModifier repositions it onto the closing
        // delimiter so that next() steps past it.
        for( cChar = m_Iterator.first(); cChar != CharacterIterator.DONE; ) {
            boolean bFireType = true;
            int nModifier = REGULARKEY;  // stays REGULARKEY unless a %...% sequence is parsed
            switch( cChar ) {
                // For "%CTRL+C%", getModifier returns CTRL_MASK, leaves "C" in codeBuffer and
                // moves the iterator to index 7.
                case DELIMITER:
                    nModifier = getModifier(m_sMacro, m_Iterator,codeBuffer);
                    break;
                default:
                    break;
            }
            // A sequence with no modifiers, such as "%HOME%", returns 0, not REGULARKEY, so it is
            // also handled here.
            if( nModifier != REGULARKEY ) {
                code = getKeyCode(codeBuffer.toString());
                // A one-character key name types that character; BACKSPACE types char 8; any other
                // named key, such as HOME, types '\0'.
                if( codeBuffer.length() == 1 ) {
                    cChar = codeBuffer.charAt(0);
                } else if( code == KeyEvent.VK_BACK_SPACE) {
                    cChar = (char)KeyEvent.VK_BACK_SPACE;
                } else {
                    cChar = '\0';
                }
                // With CTRL, letters become control characters, e.g. 'C' becomes 3; when
                // getCTRLChar leaves the character unchanged (digits, '\0'), no KEY_TYPED event is
                // sent.
                if( (nModifier & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
                    char newChar = getCTRLChar(cChar);
                    if (newChar != cChar) {
                        cChar = newChar;
                    } else {
                        bFireType = false;
                    }                   
                }
            } else {
                // A plain character carries no modifiers apart from the SHIFT that shiftModified
                // may add below.
                nModifier = 0;
                // A backslash followed by '}' is consumed as a single '}'; any other backslash is
                // restored and sent as itself.
                if (cChar == '\\') {
                    int index = m_Iterator.getIndex();
                    char cNextChar = m_Iterator.next();
                    if (cNextChar == '}') {
                        cChar = cNextChar;
                    } else {
                        m_Iterator.setIndex(index);
                    }
                }
                code = getKeyCode(String.valueOf(cChar));
            }

            // For 'A' this adds SHIFT_MASK, so addKey wraps the key in SHIFT pressed and released
            // events.
            if( shiftModified(cChar) ) {
                nModifier |= KeyEvent.SHIFT_MASK;
            }
            
            // The typed event uses key code 0 and carries the character; the pressed and released
            // events carry the key code.
            addKey(KeyEvent.KEY_PRESSED, nModifier, code, cChar, Source, time);
            if (bFireType) {
                addKey(KeyEvent.KEY_TYPED, nModifier, 0, cChar, Source, time);
            }
            addKey(KeyEvent.KEY_RELEASED, nModifier, code, cChar, Source, time);
            time += macroKeypressPause;

            // The iterator reaches DONE after the last character, which ends the loop.
            cChar = m_Iterator.next();
        }
    }

    /**
     * A convenience form that takes source and time from an existing event.
     */
    private void addKey(int nID, int nModifier, int code, char Char, KeyEvent Key) {
        addKey(nID, nModifier, code, Char, (Component)Key.getSource(), Key.getWhen());
    }

    /**
     * Pressed events are preceded by modifier key presses and released events are followed by
     * modifier key releases, so for %CTRL+C% the queue gets CTRL down, C down, C typed, C up, CTRL
     * up.
     */
    private void addKey(int nID, int nModifier, int code, char Char, Component Source, long time) {
        KeyEvent evt;
        if( nID == KeyEvent.KEY_PRESSED ) {
            // Starts from the mask without ALT, CTRL and SHIFT and adds each one as its own key
            // goes down, in the order CTRL, SHIFT, ALT.
            int tmpModifier = nModifier & ~(KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
            if ((nModifier & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
                tmpModifier |= KeyEvent.CTRL_MASK;
                // Modifier key events carry CHAR_UNDEFINED because they type nothing.
                evt = new KeyEvent( Source, nID, time, tmpModifier, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
                m_Que.push(new KeyCommand( evt ));
            }
            if ((nModifier & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
                tmpModifier |= KeyEvent.SHIFT_MASK;
                evt = new KeyEvent( Source, nID, time, tmpModifier, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
                m_Que.push(new KeyCommand( evt ));
            }
            if ((nModifier & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
                tmpModifier |= KeyEvent.ALT_MASK;
                evt = new KeyEvent( Source, nID, time, tmpModifier, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED);
                m_Que.push(new KeyCommand( evt ));
            }
        }

        // main key
        evt = new KeyEvent( Source, nID, time, nModifier, code, Char);
        // Each event becomes a KeyCommand; the source stored here is replaced by the focus owner
        // when the command runs.
        m_Que.push(new KeyCommand( evt ));

        // Releases follow the same CTRL, SHIFT, ALT order, each event carrying the mask of
        // modifiers still held.
        if( nID == KeyEvent.KEY_RELEASED ) {
            if ((nModifier & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
                nModifier &= ~KeyEvent.CTRL_MASK;
                evt = new KeyEvent( Source, nID, time, nModifier, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
                m_Que.push(new KeyCommand( evt ));
            }
            if ((nModifier & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
                nModifier &= ~KeyEvent.SHIFT_MASK;
                evt = new KeyEvent( Source, nID, time, nModifier, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
                m_Que.push(new KeyCommand( evt ));
            }
            if ((nModifier & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
                nModifier &= ~KeyEvent.ALT_MASK;
                evt = new KeyEvent( Source, nID, time, nModifier, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED);
                m_Que.push(new KeyCommand( evt ));
            }
        }
    }


    /**
     * Reads a "%mods+key%" block starting at the iterator's '%'. Every token but the last must
     * name a modifier, whose bits are ORed together; the last token is copied into codeBuffer. It
     * returns -1 if there is no closing delimiter or a modifier name is unknown, in which case the
     * iterator is not moved.
     */
    private int getModifier(String sWork, StringCharacterIterator Iter, StringBuffer codeBuffer) {
        int nModifier = 0;
        int nLengthUsed;
        String sModifier;
        int nMask;
        int nTokens;
        StringTokenizer Tokens;

        nLengthUsed = 0;
        // When indexOf finds no closing delimiter it returns -1, which is less than begin, and the
        // check below catches that.
        int begin = Iter.getIndex() + 1;
        int end = sWork.indexOf( DELIMITER, begin ); // for next DELIMITER
// No DELIMITER next? syntax error
        if( begin > end ) {
            // indexOf returned -1
            return -1;
        }

        // Copies the text between the two delimiters, e.g. "CTRL+C" from "%CTRL+C%".
        char[] Keys = new char[ end - begin ];
        sWork.getChars( begin, end, Keys, 0 );
        Tokens = new StringTokenizer( new String( Keys ), TOKEN_DEL );
        nTokens = Tokens.countTokens();
        // Starts at 1 so that the last token is left over as the key name.
        for( int i=1; i<nTokens; i++ )
        {
            try
            {
                sModifier = Tokens.nextToken();
            }
            catch(NoSuchElementException e)
            {
                iiilog.sysprint("StringTokenizer exception");
                System.out.println("from macro string parsing " + e.toString() );
                return -1;
            }
            // Any name that isn't in the table, or that maps to 0, aborts the whole sequence.
            nMask = getKeyCode(sModifier);
            if (nMask == 0) {
                return -1;
            }

            nLengthUsed += (sModifier.length()+1);
            nModifier |= nMask;
        }
        // An empty block such as "%%" has no tokens, so this throws and the '%' is then typed
        // literally.
        try {
            sModifier = Tokens.nextToken();
        } catch( NoSuchElementException e) {
            iiilog.sysprint("StringTokenizer exception");
            System.out.println("from macro string parsing " + e.toString() );
            return -1;
        }
        // codeBuffer is reused by parseKeys, so its old contents are replaced rather than appended
        // to.
        codeBuffer.replace(0, codeBuffer.length(), sModifier);
        // Leaves the iterator on the closing '%'; the caller's next() moves past it.
        Iter.setIndex(end);
        return nModifier;
    }


//******************** Utility methods.
    public static char[] getKeyChars(int nID) {
        // Returns null outside 0..13; addCommand then leaves the buffer unchanged.
        if ((nID < MIN_KEYID) || (nID > MAX_KEYID)) {
            return null;
        }

        return KeyChars[nID];
    }

    /**
     * Maps a character to the control character that CTRL produces: letters lose 0x40 after
     * upper-casing ('c' becomes 3), and @ [ ] ^ _ become 0, 0x1B, 0x1D, 0x1E and 0x1F. Every other
     * character comes back unchanged, which parseKeys reads as "no typed event".
     */
    private static char getCTRLChar(char cValue) {
        char cNewChar;
        if (Character.isLetter(cValue)) {
        	cNewChar = (char) (Character.toUpperCase(cValue) - 0x40);
        } else {
        	if (Character.isDigit(cValue)) {
                cNewChar = cValue;
        	} else {
        		switch (cValue) {
       		        case '@':
       		        case '[':
       		        case ']':
       		        case '^':
       		        case '_':
       		            cNewChar = (char) (cValue - 0x40);
       		            break;
                    case '-':
                    default:
                        cNewChar = cValue;
                        break;
                }
            }
        }
    	return cNewChar;
    }

//******************** constructing strings methods.
    public static int addCommand(StringBuffer WorkingString, int nPosition, int nID) {
        // Inserts the name of key nID at nPosition, inside delimiters, and returns the position
        // where the next text should go.
        char[] aAddChars = getKeyChars(nID);
        if (aAddChars == null) {
            return nPosition;
        }
        
        // Inside an open sequence, such as just after "CTRL+" or just after a '%' that starts a
        // key name, no new delimiters are added.
        boolean notInKeySequence = ! inKeySequence(WorkingString, nPosition);
        if (notInKeySequence) {
            // Inserts "%%" and puts the position between the two signs, so the name lands inside
            // them.
            WorkingString.insert(nPosition, DELIMITER);
            ++nPosition;
            WorkingString.insert(nPosition, DELIMITER);
        }
        WorkingString.insert(nPosition, aAddChars);
        nPosition += aAddChars.length;
        // From an empty buffer, CTRL gives "%CTRL+%" with the position after '+'; HOME then gives
        // "%CTRL+HOME%".
        switch( nID ) {
        case ALT:
        case CTRL:
        case SHIFT:
            WorkingString.insert(nPosition, TOKEN_DEL);
            ++nPosition;
            break;
        default:
        	// A key that opened its own delimiters ends the sequence, so the position moves past
        	// the closing '%'; e.g. HOME alone gives "%HOME%" and returns 6.
        	if (notInKeySequence) {
                ++nPosition;
            }
            break;
        }
        return nPosition;
    }

    /**
     * True when nPosition follows a modifier and TOKEN_DEL, or sits just after a '%' that is
     * followed by a known key name, e.g. position 1 in "%HOME%".
     */
    private static boolean inKeySequence(StringBuffer Buffer, int nPosition) {
        String FirstPart = Buffer.substring(0, nPosition);
        if (FirstPart.endsWith("CTRL" + TOKEN_DEL)) {
            return true;
        } else if (FirstPart.endsWith("ALT" + TOKEN_DEL)) {
            return true;
        } else if (FirstPart.endsWith("SHIFT" + TOKEN_DEL)) {
            return true;
        }
        if (FirstPart.endsWith(DELIMITER+"")) {
            String SecondPart = Buffer.substring(nPosition);
        	for (int i = 0; i <= MAX_KEYID; i++) {
                if (SecondPart.startsWith(new String(getKeyChars(i)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs all queued commands. On a "Mac OS" platform, batches are separated by 100 ms; elsewhere
     * there is no pause.
     */
    public void execute() {
        long delay = System.getProperty("os.name").startsWith("Mac OS") ? 100 : 0;
        Runnable commandProcessor = new CommandProcessor(m_Que, delay);
        // When AppContext.isWebSkin() is true, the work runs on the calling thread; otherwise it
        // goes to AppContext's executor and this method returns at once.
        if ( AppContext.isWebSkin() ) commandProcessor.run();
        else                          AppContext.getExecutor().execute(commandProcessor);
    }





    /**
     * Holds one synthetic key event captured at parse time.
     */
    private static class KeyCommand implements Command {

		private KeyEvent im_keyEvent;   

		private KeyCommand(KeyEvent evt)
		{
			im_keyEvent = evt;
		}
		
		/**
		 * A released event ends a batch in CommandProcessor.run.
		 */
		public boolean isComplete() {
			return im_keyEvent.getID() == KeyEvent.KEY_RELEASED;
		}
         
        /**
         * Picks the dispatch target at run time, since focus may have moved after parsing.
         */
        public void execute()
        {
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            int keyListenerCnt = 0;
            // If the focus owner has no KeyListeners and, when it is a JComponent, every input map
            // in its WHEN_FOCUSED chain is empty, the event goes to the focused window.
            Component target = kfm.getFocusOwner();
            if ( target != null ) {
                EventListener[] listeners = target.getListeners(KeyListener.class);
                if ( listeners != null ) keyListenerCnt = listeners.length;
                if ( keyListenerCnt == 0 ) {
                    if ( target instanceof JComponent ) {
                        JComponent jcomponent = (JComponent) target;
                        InputMap im = jcomponent.getInputMap();
                        while ( im != null ) {
                            keyListenerCnt = im.size();
                            if ( keyListenerCnt > 0 ) break;
                            im = im.getParent();
                        }
                    }
                }
            }
            // With no focus owner, keyListenerCnt stays 0, so this fallback also covers that case;
            // if there is no focused window either, the event is dropped.
            if ( keyListenerCnt == 0 ) {
                target = kfm.getFocusedWindow();
            }
            if ( target == null ) {
                return;
            }
            // The event is rebuilt with the new target as source, keeping the ID, time, modifiers,
            // key code, character and location.
            KeyEvent evt = new KeyEvent(target, im_keyEvent.getID(),
                im_keyEvent.getWhen(), im_keyEvent.getModifiers(),
                im_keyEvent.getKeyCode(), im_keyEvent.getKeyChar(),
                im_keyEvent.getKeyLocation());
            kfm.dispatchEvent(evt);
        }
    }





    /**
     * Drains a queue of commands and runs them in batches, pausing between batches when a delay is
     * set.
     */
    private static class CommandProcessor implements Runnable
    {
        private long delay;
        private fifoqueue queue;

        private CommandProcessor(fifoqueue queue, long delay)
        {
            this.queue = queue;
            this.delay = delay;
        }

        /**
         * Groups commands up to and including each complete one. For %CTRL+C%, the first batch is
         * CTRL down, C down, C typed and C up, and the CTRL release forms a second batch.
         */
        public void run() {
            Command command;
            List commandList = new Vector();
            // pop returning null marks the end of the queue.
            while( (command = (Command)queue.pop()) != null ) {
                commandList.add(command);
                if ( command.isComplete() ) {
                // Run and empty the collected commands
                    executeCommands( commandList );
                }
            }
            // Runs commands left after the last complete one.
            if ( ! commandList.isEmpty() )
            {
                executeCommands( commandList );
            }
        }
        
        /**
         * Runs one batch and clears the list, which the caller reuses for the next batch.
         */
        private void executeCommands(List commandList)
        {
            Runnable commandRunner = new CommandRunner(commandList);
            // When AppContext.isWebSkin() is true, the batch runs directly on the current thread
            // with no pause and no event-thread wait.
            if ( AppContext.isWebSkin() ) {
                commandRunner.run();
                commandList.clear();
            }
            else {
                try {
                    // Blocks until the batch has run on the event dispatch thread; an exception is
                    // logged and the list is still cleared.
                    SwingUtilities.invokeAndWait(new CommandRunner( commandList ));
                } catch (Exception e) {
                    LOG.warn("Exception while processing macros commands", e);
                }
                commandList.clear();
                // The pause comes before the wait below, so events posted during the pause are
                // also processed before the next batch.
                if ( delay > 0 ) {
                    try {
                        Thread.sleep( delay );
                    } catch (InterruptedException ex) {
                    }
                }
                // invokeAndWait on an empty task returns only after the events queued ahead of it
                // on the event thread have been handled.
                try {
                    SwingUtilities.invokeAndWait(new WaitForIdle());
                } catch (Exception e) {
                }
            }

            // Happens once per process, after the first batch, on whichever thread runs the
            // processor.
            if ( ! refreshOnceDone ) {
                refreshOnceDone = true;
                AppContext.markForRefresh();
                AppContext.updatePage();
            }
        }

        /**
         * Runs each command of a batch in list order.
         */
        private static class CommandRunner implements Runnable {
            private List im_commandList;

            private CommandRunner(List commandList)
            {
                im_commandList = commandList;
            }

            /**
             * The size is read once; the list must not change while this runs.
             */
            public void run()
            {
                for (int i = 0, cnt = im_commandList.size(); i < cnt; i++) {
                    Command command = (Command) im_commandList.get(i);
                    command.execute();
                }

            }
        }


        /**
         * An empty task whose only use is to be waited on with invokeAndWait.
         */
        private static class WaitForIdle implements Runnable {
            public void run() {
            // Nothing to do; invoking it waits for the queued events
            }
        }
    }

    /**
     * execute performs the action; isComplete tells the processor that a batch ends after this
     * command.
     */
    private interface Command {
        public boolean isComplete();
        public void execute();
    }



    /**
     * Created only for a macro that is exactly "%CHARMAP"; it always ends its batch, so it runs
     * alone.
     */
    private static class CharMapCommand implements Command {

        private final static String ID = "%CHARMAP"; 

	    public boolean isComplete() {
	        return true;
	    }
         
	    /**
	     * Does nothing when CharacterMap.isAvailable() is false.
	     */
	    public void execute() {
            if ( CharacterMap.isAvailable() ) {
                CharacterMap.showFrame();
            }
	    }

	}

}
