/*
 * Turns macro strings into timed AWT key events, and helps an editor insert named keys into such
 * strings. A macro is read one character at a time. A plain character becomes one keystroke. Text
 * between two '%' characters is a key sequence: '+'-separated modifier names followed by one key
 * name. parseMacro drives the reading, using getModifier to read a sequence, getKeyCode to look
 * names up in a lazily built shared map, and createKeyEvents to build the press, typed and release
 * events that each KeyEventGroup holds. addCommand and inKeySequence work on the same '%' and '+'
 * syntax from the editing side, inserting KeyChars keywords at a caret.
 */
package com.taltalix;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

class MacroParser {
	private static final Logger logger = Logger.getLogger(MacroParser.class);

	/**
	 * Returned by getModifier when a '%' does not open a valid sequence; -1 cannot clash with an
	 * OR of the non-negative map values.
	 */
	private static final int REGULARKEY = -1;

	/**
	 * Opens and closes a key sequence such as %CTRL+C%; a '%' with no later '%' is typed as a
	 * plain character.
	 */
	private static final char DELIMITER = '%';
	/**
	 * Separates the modifier tokens from the final key name inside a key sequence.
	 */
	private static final String TOKEN_DEL = "+";
	/**
	 * Built once on first use and shared by every lookup; keys are upper-case names or single
	 * characters, and values are virtual key codes, or modifier masks for ALT, CTRL and SHIFT.
	 */
	private static Map<String, Integer> characterMap = null;

	/**
	 * Keyword spellings that addCommand inserts; each row index equals one of the ID constants
	 * below (ALT is row 0, BACKSPACE row 13), so the table and constants must stay in step.
	 */
	private static final char[][] KeyChars = { { 'A', 'L', 'T' }, { 'C', 'T', 'R', 'L' }, { 'S', 'H', 'I', 'F', 'T' },
			{ 'H', 'O', 'M', 'E' }, { 'E', 'N', 'D' }, { 'U', 'P' }, { 'D', 'O', 'W', 'N' }, { 'L', 'E', 'F', 'T' },
			{ 'R', 'I', 'G', 'H', 'T' }, { 'T', 'A', 'B' }, { 'P', 'G', 'U', 'P' }, { 'P', 'G', 'D', 'W' },
			{ 'E', 'N', 'T', 'E', 'R' }, { 'B', 'A', 'C', 'K', 'S', 'P', 'A', 'C', 'E' } };
	private static final int ALT = 0;
	private static final int CTRL = 1;
	private static final int SHIFT = 2;
	private static final int HOME = 3;
	private static final int END = 4;
	private static final int UP = 5;
	private static final int DOWN = 6;
	private static final int LEFT = 7;
	private static final int RIGHT = 8;
	private static final int TAB = 9;
	private static final int PGUP = 10;
	private static final int PGDW = 11;
	private static final int ENTER = 12;
	private static final int BACKSPACE = 13;

	/**
	 * Valid IDs run from 0 to 13; getKeyChars returns an empty array outside that range.
	 */
	private static final int MAX_KEYID = KeyChars.length - 1;
	private static final int MIN_KEYID = 0;

	private MacroParser() {
	}

	// Build the character map.
	private static void initcharacterMap() {

		// A second call keeps the existing map instead of rebuilding it.
		if (characterMap != null)
			return;

		characterMap = new HashMap<>();

		// Digits
		for (int i = KeyEvent.VK_0; i <= KeyEvent.VK_9; i++)
			characterMap.put(KeyEvent.getKeyText(i), i);

		// Letters
		for (int i = KeyEvent.VK_A; i <= KeyEvent.VK_Z; i++)
			characterMap.put(KeyEvent.getKeyText(i), i);

		// Space and navigation keys
		characterMap.put(" ", KeyEvent.VK_SPACE);
		// SPACE and PGDOWN are extra spellings accepted in macros that addCommand never inserts.
		characterMap.put("SPACE", KeyEvent.VK_SPACE);

		characterMap.put("HOME", KeyEvent.VK_HOME);
		characterMap.put("END", KeyEvent.VK_END);
		characterMap.put("LEFT", KeyEvent.VK_LEFT);
		characterMap.put("UP", KeyEvent.VK_UP);
		characterMap.put("RIGHT", KeyEvent.VK_RIGHT);
		characterMap.put("DOWN", KeyEvent.VK_DOWN);
		characterMap.put("TAB", KeyEvent.VK_TAB);
		characterMap.put("PGUP", KeyEvent.VK_PAGE_UP);
		characterMap.put("PGDW", KeyEvent.VK_PAGE_DOWN);
		characterMap.put("PGDOWN", KeyEvent.VK_PAGE_DOWN);
		characterMap.put("ENTER", KeyEvent.VK_ENTER);
		characterMap.put("BACKSPACE", KeyEvent.VK_BACK_SPACE);

		// Punctuation
		characterMap.put(",", KeyEvent.VK_COMMA);
		characterMap.put("-", KeyEvent.VK_MINUS);
		characterMap.put(".", KeyEvent.VK_PERIOD);
		characterMap.put("/", KeyEvent.VK_SLASH);
		characterMap.put(";", KeyEvent.VK_SEMICOLON);
		characterMap.put("'", KeyEvent.VK_QUOTE);
		characterMap.put("=", KeyEvent.VK_EQUALS);
		characterMap.put("[", KeyEvent.VK_OPEN_BRACKET);
		characterMap.put("\\", KeyEvent.VK_BACK_SLASH);
		characterMap.put("]", KeyEvent.VK_CLOSE_BRACKET);
		characterMap.put("`", KeyEvent.VK_BACK_QUOTE);

		// Shifted symbols
		characterMap.put("!", characterMap.get("1"));
		// Shifted symbols reuse the code of their base key, so '@' yields the code of '2';
		// parseMacro adds the shift itself through shiftModified.
		characterMap.put("@", characterMap.get("2"));
		characterMap.put("#", characterMap.get("3"));
		characterMap.put("$", characterMap.get("4"));
		characterMap.put("%", characterMap.get("5"));
		characterMap.put("^", characterMap.get("6"));
		characterMap.put("&", characterMap.get("7"));
		characterMap.put("*", characterMap.get("8"));
		characterMap.put("(", characterMap.get("9"));
		characterMap.put(")", characterMap.get("0"));
		characterMap.put("_", characterMap.get("-"));
		characterMap.put("+", characterMap.get("="));
		characterMap.put("|", characterMap.get("\\"));
		characterMap.put("{", characterMap.get("["));
		characterMap.put("}", characterMap.get("]"));
		characterMap.put("~", characterMap.get("`"));
		characterMap.put("\"", characterMap.get("'"));
		characterMap.put(":", characterMap.get(";"));
		characterMap.put("<", characterMap.get(","));
		characterMap.put(">", characterMap.get("."));
		characterMap.put("?", characterMap.get("/"));

		// These three are masks rather than key codes, so getModifier can OR them straight into a
		// modifier value.
		characterMap.put("ALT", KeyEvent.ALT_MASK);
		characterMap.put("CTRL", KeyEvent.CTRL_MASK);
		characterMap.put("SHIFT", KeyEvent.SHIFT_MASK);
	}

	private static Map<String, Integer> getCharacterMap() {
		if (characterMap == null)
			initcharacterMap();

		return characterMap;
	}

	/**
	 * Upper-cases the name before lookup, so 'a', 'ctrl' and 'Home' all match; unknown names give
	 * 0, which getModifier treats as an invalid modifier.
	 */
	private static int getKeyCode(String sName) {
		Integer thisCode;

		thisCode = getCharacterMap().get(sName.toUpperCase());
		if (thisCode == null)
			thisCode = 0;

		return thisCode;
	}

	/**
	 * Inserts keyword nID at caret nPosition and returns the new caret. Outside a sequence it
	 * first adds an empty %% pair and works between the two signs. Example from an empty buffer at
	 * 0: CTRL gives "%CTRL+%" with the caret at 6. A following HOME then finds CTRL+ before the
	 * caret, adds no delimiters, and gives "%CTRL+HOME%" with the caret at 10. An ID outside 0 to
	 * 13 leaves buffer and caret unchanged.
	 */
	static int addCommand(StringBuilder workingString, int nPosition, int nID) {
		char[] keyword = getKeyChars(nID);

		if (keyword != null && keyword.length > 0) {
			// Checked before any insertion, because the inserted delimiters would change the text
			// around the caret.
			boolean notInKeySequence = !inKeySequence(workingString, nPosition);
			if (notInKeySequence) {
				// Inserting '%' twice, with the caret advanced in between, leaves the caret inside
				// the pair.
				workingString.insert(nPosition, DELIMITER);
				nPosition++;
				workingString.insert(nPosition, DELIMITER);
			}

			workingString.insert(nPosition, keyword);
			nPosition += keyword.length;

			// Modifiers get a trailing '+' and keep the caret inside the sequence, so the next key
			// joins it. A new standalone key such as HOME from an empty buffer becomes "%HOME%"
			// with the caret at 6, past the closing '%'.
			switch (nID) {
			case MacroParser.ALT:
			case MacroParser.CTRL:
			case MacroParser.SHIFT:
				workingString.insert(nPosition, TOKEN_DEL);
				++nPosition;
				break;
			default:
				if (notInKeySequence)
					++nPosition;
				break;
			}
		}

		return nPosition;
	}

	/**
	 * Reports the caret as inside a sequence when the text before it ends with CTRL+, ALT+ or
	 * SHIFT+. It also does so when the caret follows a '%' and the text after it begins with any
	 * KeyChars keyword, e.g. caret 1 in "%HOME%".
	 */
	private static boolean inKeySequence(StringBuilder buffer, int nPosition) {
		String firstPart, secondPart;

		// check to see if we're already in a key sequence:
		firstPart = buffer.substring(0, nPosition); // pick 0 to nPostion
													// leaving out everything
													// after the caret
		if (firstPart.endsWith("CTRL" + TOKEN_DEL))
			return true;
		else if (firstPart.endsWith("ALT" + TOKEN_DEL))
			return true;
		else if (firstPart.endsWith("SHIFT" + TOKEN_DEL))
			return true;

		if (firstPart.endsWith(DELIMITER + "")) {
			secondPart = buffer.substring(nPosition);
			for (int i = MIN_KEYID; i <= MAX_KEYID; i++) {
				char[] keyword = getKeyChars(i);
				if (keyword.length > 0) {
					if (secondPart.startsWith(new String(keyword)))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks the macro once and returns one KeyEventGroup per keystroke, in macro order. Events
	 * within a group share one timestamp, which starts at time and grows by macroKeypressPause for
	 * each group.
	 */
	static List<KeyEventGroup> parseMacro(String macroToParse, Component eventSourceComponent, long time,
			int macroKeypressPause) {
		
		List<KeyEventGroup> keyEvents = new ArrayList<>();
		StringCharacterIterator macroStringIterator = new StringCharacterIterator(macroToParse);

		logger.info("start macro [" + macroToParse + "]");

		StringBuilder codeBuffer = new StringBuilder();
		// An empty macro returns early; otherwise the do-while would process the DONE character as
		// a key.
		char cChar = macroStringIterator.first();
		if (cChar == CharacterIterator.DONE)
			return keyEvents;

		// keep only for troubleshooting or logging
		int lastProcessedIteratorIndex = 0;

		// loop to process the string
		do {
			logger.info("macro parser iter. char=[" + cChar + "]");

			// Cleared for CTRL combinations that have no control character, so only press and
			// release events are sent.
			boolean bFireType = true;
			int nModifier = REGULARKEY;

			// On success getModifier leaves the key name in codeBuffer and moves the iterator to
			// the closing '%'. On failure the '%' is typed as an ordinary character and the
			// following text is read character by character.
			if (DELIMITER == cChar) {
				nModifier = getModifier(macroToParse, macroStringIterator, codeBuffer);
			}
			int code;

			if (nModifier != REGULARKEY) {
				code = getKeyCode(codeBuffer.toString());
				// A one-character key name, as in %CTRL+c%, is also the typed character; longer
				// names such as HOME type char 0, and BACKSPACE types a backspace character.
				if (codeBuffer.length() == 1) {
					// regular character as the first and only
					// character in a key sequence:
					cChar = codeBuffer.charAt(0);
				} else {
					// anything else than a regular character
					if (code == KeyEvent.VK_BACK_SPACE)
						cChar = '\b';
					else
						cChar = (char) 0;
				}
				// With CTRL the typed character becomes its control code, e.g. 'c' becomes 3. When
				// getCTRLChar returns it unchanged, as for digits or char 0, no KEY_TYPED event is
				// sent.
				if ((nModifier & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
					char newChar = getCTRLChar(cChar);
					if (newChar != cChar)
						cChar = newChar;
					else
						bFireType = false;
				}
			} else { // single key without modifier
				// Plain characters carry no modifiers except the shift that shiftModified may add
				// below.
				nModifier = 0;
				// A backslash followed by '}' is typed as a single '}' and consumes both
				// characters. Any other backslash is typed as itself, and the character after it
				// is read on the next pass.
				if (cChar == '\\') {
					int index = macroStringIterator.getIndex();
					char cNextChar = macroStringIterator.next();
					if (cNextChar == '}')
						cChar = cNextChar;
					else
						macroStringIterator.setIndex(index); // reset iterator index because it was a bogus attempt to get into the escape sequence
				}
				// Looked up by upper-cased text, so 'a' and 'A' share the code for A and differ
				// only by the shift mask.
				code = getKeyCode(String.valueOf(cChar));
			}

			// Upper-case letters and shifted symbols get SHIFT added, also inside sequences, so
			// %CTRL+A% is sent as CTRL+SHIFT+A.
			if (shiftModified(cChar)) {
				nModifier |= KeyEvent.SHIFT_MASK;
			}

			// parsed and lastProcessedIteratorIndex only feed the log line; they span from the end
			// of the previous keystroke to the current iterator position, inclusive.
			String parsed = macroToParse.substring(lastProcessedIteratorIndex, macroStringIterator.getIndex() + 1);
			lastProcessedIteratorIndex = macroStringIterator.getIndex() + 1;
			logger.info("macro parser iter. done, char=[" + cChar + "] code=" + code + ", processed = " + parsed);

			KeyEventGroup keyEventGroup = new KeyEventGroup();

			// KEY_TYPED uses key code 0, AWT's undefined key code, because typed events carry only
			// the character.
			keyEventGroup.addAll(createKeyEvents(KeyEvent.KEY_PRESSED, nModifier, code, cChar, eventSourceComponent, time));
			if (bFireType)
				keyEventGroup.addAll(createKeyEvents(KeyEvent.KEY_TYPED, nModifier, 0, cChar, eventSourceComponent, time));
			keyEventGroup.addAll(createKeyEvents(KeyEvent.KEY_RELEASED, nModifier, code, cChar, eventSourceComponent, time));

			// Spaces the timestamps of consecutive keystrokes apart.
			time += macroKeypressPause;

			keyEvents.add(keyEventGroup);
			
		} while ((cChar = macroStringIterator.next()) != CharacterIterator.DONE);

		return keyEvents;
	}

	/**
	 * Builds one press, typed or release step. A press is preceded by presses of CTRL, SHIFT and
	 * ALT, in that order, each carrying the masks added so far. A release is followed by releases
	 * in the same order, each dropping its own mask. Example for CTRL+SHIFT: CTRL down (CTRL),
	 * SHIFT down (CTRL+SHIFT), key down, key up, CTRL up (SHIFT), SHIFT up (none).
	 */
	private static List<KeyEvent> createKeyEvents(int nID, int nModifier, int keyCode, char keyChar,
			Component eventSourceComponent, long time) {

		List<KeyEvent> keyEvents = new ArrayList<>();

		if (nID == KeyEvent.KEY_PRESSED) {
			// Starts from the non-modifier bits only, so each modifier press reports just the
			// modifiers pressed so far.
			int tmpModifier = nModifier & 
					~(KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK);
			if ((nModifier & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
				tmpModifier |= KeyEvent.CTRL_MASK;
				KeyEvent ctrlPressedEvent = new KeyEvent(eventSourceComponent, nID, time, tmpModifier,
						KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
				keyEvents.add(ctrlPressedEvent);
			}
			if ((nModifier & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
				tmpModifier |= KeyEvent.SHIFT_MASK;
				KeyEvent shiftPressedEvent = new KeyEvent(eventSourceComponent, nID, time, tmpModifier,
						KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
				keyEvents.add(shiftPressedEvent);
			}
			if ((nModifier & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
				tmpModifier |= KeyEvent.ALT_MASK;
				KeyEvent altPressedEvent = new KeyEvent(eventSourceComponent, nID, time, tmpModifier,
						KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED);
				keyEvents.add(altPressedEvent);
			}
		}

		// The main event carries the full modifier set.
		KeyEvent evt = new KeyEvent(eventSourceComponent, nID, time, nModifier, keyCode, keyChar);
		keyEvents.add(evt);

		if (nID == KeyEvent.KEY_RELEASED) {
			if ((nModifier & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
				nModifier &= ~KeyEvent.CTRL_MASK;
				KeyEvent ctrlReleasedEvent = new KeyEvent(eventSourceComponent, nID, time, nModifier, KeyEvent.VK_CONTROL,
						KeyEvent.CHAR_UNDEFINED);
				keyEvents.add(ctrlReleasedEvent);
			}
			if ((nModifier & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK) {
				nModifier &= ~KeyEvent.SHIFT_MASK;
				KeyEvent shiftReleasedEvent = new KeyEvent(eventSourceComponent, nID, time, nModifier, KeyEvent.VK_SHIFT,
						KeyEvent.CHAR_UNDEFINED);
				keyEvents.add(shiftReleasedEvent);
			}
			if ((nModifier & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK) {
				nModifier &= ~KeyEvent.ALT_MASK;
				KeyEvent altReleasedEvent = new KeyEvent(eventSourceComponent, nID, time, nModifier, KeyEvent.VK_ALT,
						KeyEvent.CHAR_UNDEFINED);
				keyEvents.add(altReleasedEvent);
			}
		}

		return keyEvents;
	}

	/**
	 * Reads the text between the '%' at the iterator and the next '%'. Every token but the last
	 * must be a name in the character map, and their values are OR'd together; the last token goes
	 * into codeBuffer. "%CTRL+SHIFT+a%" returns CTRL_MASK|SHIFT_MASK with "a", and "%HOME%"
	 * returns 0 with "HOME". An unclosed '%', an unknown name, "%%" or "%+%" returns REGULARKEY
	 * and moves nothing.
	 */
	private static int getModifier(String macroToParse, StringCharacterIterator macroStringIterator,
			StringBuilder codeBuffer) {
		// Returns modifier if is a special command,
		// returns REGULARKEY (-1) if is not a special command.
		int nModifier, begin, end, i;
		String sModifier;
		char[] keys;

		begin = macroStringIterator.getIndex() + 1;
		end = macroToParse.indexOf(DELIMITER, begin);

		// indexOf gives -1 when no closing '%' follows, which is always below begin.
		if (begin > end)
			return REGULARKEY;

		keys = new char[end - begin];
		macroToParse.getChars(begin, end, keys, 0);

		StringTokenizer tokenizer = new StringTokenizer(new String(keys), TOKEN_DEL);
		nModifier = 0;

		// all tokens but the last are modifiers
		int tokenCount = tokenizer.countTokens();
		// Runs tokenCount minus one times, leaving exactly the last token for the key name.
		for (i = 1; i < tokenCount; i++) {
			try {
				sModifier = tokenizer.nextToken();
			} catch (NoSuchElementException e) {
				iiilog.sysprint("StringTokenizer exception parsing macro [" + macroToParse + "]");
				logger.info("error parsing macro [" + macroToParse + "] " + e.toString());
				return REGULARKEY;
			}

			// Any modifier name missing from the map aborts the whole sequence.
			int nMask = getKeyCode(sModifier);
			if (nMask == 0)
				return REGULARKEY;

			nModifier |= nMask;
		}

		try {
			sModifier = tokenizer.nextToken();
		} catch (NoSuchElementException e) {
			iiilog.sysprint("StringTokenizer exception parsing macro [" + macroToParse + "]");
			logger.info("error parsing macro [" + macroToParse + "] " + e.toString());
			return REGULARKEY;
		}

		// Only a fully valid sequence gets here, so a failed parse never changes codeBuffer.
		codeBuffer.replace(0, codeBuffer.length(), sModifier);

		// Leaves the iterator on the closing '%', so the caller's next() continues after the
		// sequence.
		macroStringIterator.setIndex(end);

		return nModifier;
	}

	/**
	 * Out-of-range IDs give an empty array, which addCommand treats as nothing to insert.
	 */
	private static char[] getKeyChars(int nID) {
		if (nID >= MIN_KEYID && nID <= MAX_KEYID)
			return KeyChars[nID];
		else
			return new char[0];
	}

	/**
	 * Upper-case letters and the listed symbols need SHIFT; digits, lower-case letters and every
	 * other character do not.
	 */
	private static boolean shiftModified(char cChar) {
		if (Character.isLetterOrDigit(cChar)) {
			return Character.isUpperCase(cChar);
		} else {
			switch (cChar) {
			case '~':
			case '!':
			case '@':
			case '#':
			case '$':
			case '%':
			case '^':
			case '*':
			case '(':
			case ')':
			case '_':
			case '+':
			case '|':
			case ':':
			case '<':
			case '>':
			case '?':
			case '&':
			case '"':
			case '{':
			case '}':
				return true;
			default:
				return false;
			}
		}

	}

	/**
	 * Returns what CTRL plus this key types. A letter maps to its upper case minus 64, e.g. 'c' to
	 * 'C' (67) to 3. The symbols '@', '[', ']', '^' and '_' map to 0, 27, 29, 30 and 31. Any other
	 * character comes back unchanged, which parseMacro reads as having no typed character.
	 */
	private static char getCTRLChar(char cValue) {
		char cNewChar;

		if (Character.isLetter(cValue)) {
			cNewChar = (char) (Character.toUpperCase(cValue) - 64); // Ctrl+letter
		} else if (Character.isDigit(cValue)) { // Ctrl+digit does NOT change
												// anything
			cNewChar = cValue;
		} else {
			switch (cValue) {
			case '@':
			case '[':
			case ']':
			case '^':
			case '_':
				cNewChar = (char) (cValue - 64);
				break;
			case '-':
			default:
				cNewChar = cValue; // Ctrl+symbol does NOT change anything
			}
		}

		return cNewChar;
	}

	/**
	 * Holds the events of one macro keystroke in firing order: modifier presses, key press,
	 * optional typed event, key release, modifier releases.
	 */
	static class KeyEventGroup extends ArrayList<KeyEvent> {

	}
}
