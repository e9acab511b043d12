package com.taltalix.text;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.AppContext;
import com.taltalix.RecordEditorPane;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopPanel;
import com.taltalix.milmsgbox;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/**
 * Validate elements against contents of a PopModel.
 */

public class PopModelValidator extends Validator {

	/**
	* Create PopModelValidator with all default settings:
	* <ul>
	* <li>validation rule is like {@link PopField}.</li>
	* <li>canBeNone() is false</li>
	* <li>canBeMulti() is false</li>
	* </ul>
	*/
	public PopModelValidator(PopModel m) {
		this(m,false,false);
	}

	/**
	* Create PopModelValidator with multiple options.
	* Following rules apply:
	* <ul>
	* <li>validation rule is like {@link PopField}.</li>
	* <li>If none is true, allow "none " as a valid value.
	* <li>If multi is true, allow "multi" as a valid value.
	* </ul>
	* @param none whether "none" is permitted: when the user types
	*             the first character(s) of the string "none ",
	*             auto-completion will occur
	* @param multi whether "multi" is permitted: when the user types
	*             the first character(s) of the string "multi",
	*             auto-completion will occur
	*/
	public PopModelValidator(PopModel m,boolean none,boolean multi) {
		m_model = m;
		canBeNone = none;
		canBeMulti = multi;
	}

	/**
	* Get whether "none" is permitted.
	* When the user types
	* the beginning of the string "none ",
	* auto-completion will occur.
	* The value of canBeNone must be set with the constructor.
	*/
	public boolean canBeNone() {return canBeNone;}

	/**
	* Get whether "multi" is permitted.
	* When the user types
	* the beginning of the string "multi",
	* auto-completion will occur.
	* The value of canBeMulti must be set with the constructor.
	*/
	public boolean canBeMulti() {return canBeMulti;}

	/**
	* Set whether field validation is currently enforced.
	*/
	public void setEnabled(boolean b) {bEnabled = b;}

	/**
	* Get whether field validation is currently enforced.
	* The initial state is enforced (isEnabled() is true).
	*/
	public boolean isEnabled() {return bEnabled;}

	/**
	 * The trailing blank is part of the value, so an exact match against NONE needs the typed text
	 * to end in a blank too.
	 */
	private static final String NONE = "none ";
	private static final String MULTI = "multi";

	/**
	 * Judges a pending edit by building the field text as it would read after the replacement and
	 * checking that text. May rewrite req (lowered input, widened deletion, completion) and sets
	 * req.adjusted when it does. On rejection it sets req.rejected and req.errorMsg. Disabled
	 * validation accepts anything; an empty model rejects everything.
	 */
	public boolean canReplace(RecordElement elem,ReplaceRequest req) {
		if (!isEnabled()) return true;

		PopModel model = getModel();
		if (model.size() == 0) {
			req.rejected = true;
			req.errorMsg = "no valid entries";
			return false;
		}
		String str = req.str != null ? req.str : "";
		// case-insensitive models take the lowered-case version of the input
		if (model.ignoreCase() && !str.toLowerCase().equals(str)) {
			req.str = str = str.toLowerCase();
			req.adjusted = true;
		}

		Segment txt = new Segment();
		try {
			elem.getText(txt);
		} catch (BadLocationException ble) {
			req.rejected = true;
			req.errorMsg = "couldn't get text: " + ble;
			return false;
		}
		// The entire existing field (including new contents)
		// is in txt: offs is where the new contents begins:
		char[] txtArray = txt.array;
		int txtOffset = txt.offset;
		int txtCount = txt.count;
		int strLen = str.length();
		int len = req.length;
		// Sized with the original length; widening len below only shortens the result, so the
		// buffer stays large enough.
		char[] tmp = new char[(txtCount - len) + strLen];
		int offs = req.offset - elem.getStartOffset();
		// Example: field "a   " (4 chars), typing "x" at offs 1 with len 0 finds only blanks
		// after, so len becomes 3 and the result is "ax", not "ax   ".
		if (offs + len != txtCount) {
			// the entire rest of the field will be deleted
			// if there is nothing but blank space beyond the insert position:
			boolean wholeCode = true;
			for (int i = offs + len; i < txtCount; i++) {
				if (txtArray[txtOffset + i] != ' ') {
					wholeCode = false;
					break;
				}
			}
			if (wholeCode) {
				len = req.length = txtCount - offs;
				req.adjusted = true;
			}
		}

		if (offs > 0)
			System.arraycopy(txtArray, txtOffset, tmp, 0, offs);
		if (strLen > 0)
			System.arraycopy(str.toCharArray(), 0, tmp, offs, strLen);
		int rightOffs = offs + len;
		// An overwrite with nothing selected replaces as many existing characters as were typed.
		if (len == 0 && req.overwrite)
			rightOffs += strLen;
		int rightLen = Math.max(0, txtCount - rightOffs);
		if (rightLen > 0)
			// offs + strLen == offs + (length of inserted content):
			System.arraycopy(txtArray, txtOffset + rightOffs, tmp, offs + strLen, rightLen);
		Segment newTxt = new Segment(tmp,0,offs + strLen + rightLen);
		// Emptying the field is always accepted, with the caret left at the field start.
		if (newTxt.count == 0) {
			req.str = "";
			req.length = 0;
			req.completedPosition = elem.getStartOffset();
			req.adjusted = true;
			return true;
		}
		boolean result = isValid(newTxt);
		if (!result) {
			req.rejected = true;
			req.errorMsg = "code '" + newTxt + "' is invalid";
			// The pick-list editor is offered only for edits the user typed.
			if (req.userInitiated) {
				ElementEditor invalidEditor = getInvalidEditor(elem);
				if (invalidEditor != null)
					req.setAuxiliaryEditor(invalidEditor);
			}
		} else {
			String s = newTxt.toString();
			if (model.getEntry(s) != null) {
				// completion is unnecessary: is there text after newTxt?
				if (stringMatches(s, txt, true))
					// yes: just move the caret past this field
					moveCaret(req);
				else
					// no: only set the completed position
					req.completedPosition = getCompletedPosition(req);
			} else {
				// newTxt is not a valid entry, but may prefix one
				// which may be completed:
				s = complete(s);
				// Compared with the field's current text, not the edited text: if the completion
				// is already there, nothing needs typing.
				if (stringMatches(s, txt, true)) {
					if (AppContext.isWebSkin())
						// the web skin completes the content right away
						setContent(req, elem, s);
					else
						// complete this entry
						// but don't type any text;
						// just move the caret past this field
						moveCaret(req);
				} else {
					// complete this entry now:
					setContent(req, elem, s);
				}
			}
		}
		return result;
	}

	/**
	 * Empty text is never valid, yet an empty model accepts any non-empty text. "none " and
	 * "multi" are accepted while the text is still a prefix of them.
	 */
	public boolean segmentIsValid(Segment txt) {
		if (txt.count == 0) return false;

		PopModel model = getModel();
		if (model.size() == 0) return true;
		if (canBeNone() && stringMatches(NONE, txt, false)) return true;
		if (canBeMulti() && stringMatches(MULTI, txt, false)) return true;
		String s = new String(txt.array, txt.offset, txt.count);
		return PopField.findExactMatch(model, true, 0, s) > -1;
	}

	/**
	* Is the content of this element a complete valid entry?
	* Returns false when the text cannot be read, is empty,
	* or the model has no entries.
	*/
	public final boolean isComplete(RecordElement elem) {
		Segment txt = new Segment();
		try {
			elem.getText(txt);
		} catch (BadLocationException ble) {
			return false;
		}
		adjustSegment(txt);
		PopModel model = getModel();
		if (txt.count == 0 || model.size() == 0) return false;

		// Unlike segmentIsValid, "none " and "multi" count here only when typed in full.
		if (canBeNone() && stringMatches(NONE, txt, true)) return true;
		if (canBeMulti() && stringMatches(MULTI, txt, true)) return true;
		String s = new String(txt.array, txt.offset, txt.count);
		return model.getEntry(s) != null;
	}

	/**
	 * Returns the first code in model order that starts with s, then "none " or "multi" if allowed
	 * and prefixed by s; null when nothing matches. Case-sensitive.
	 */
	public String complete(String s) {
		PopModel model = getModel();
		String nm;
		Iterator iter = model.codes().iterator();
		while (iter.hasNext()) {
			nm = (String)iter.next();
			if (nm.startsWith(s))
				return nm;
		}
		if (canBeNone() && NONE.startsWith(s))
			return NONE;
		if (canBeMulti() && MULTI.startsWith(s))
			return MULTI;
		return null;
	}

	/**
	* Returns the editor offered when the typed code is invalid,
	* which lets the user pick a valid entry from a list.
	*/
	protected ElementEditor getInvalidEditor(RecordElement elem) {
		// One editor per validator, reused and re-pointed at the element each time.
		if (m_invalidEditor == null)
			m_invalidEditor = new InvalidEditor(elem, getModel());
		else
			m_invalidEditor.setElement(elem);
		return m_invalidEditor;
	}

	public boolean hasFixedLength() {
		return true;
	}

	public PopModel getModel() {
		return m_model;
	}

	public PopPanel getPopPanel() {
		return new PopPanel();
	}

	/**
	 * Like getInvalidEditor, a single popup editor is reused across elements.
	 */
	ElementEditor getElementEditor(RecordElement elem) {
		if (m_popupEditor == null)
			m_popupEditor = new PopupEditor(elem);
		else
			m_popupEditor.setElement(elem);
		return m_popupEditor;
	}

	private PopModel m_model;
	private PopupEditor m_popupEditor;
	private InvalidEditor m_invalidEditor;
	private boolean canBeNone;
	private boolean canBeMulti;
	private boolean bEnabled = true;

	/**
	* For internal use only: used by ReversePopModelValidator.
	*/
	private PopModelValidator() {}

	/**
	 * Same text reconstruction as canReplace, but req is left untouched. Returns the unchanged
	 * field text when it cannot be read or when the edit would empty the field.
	 */
	static Segment getSegment(RecordElement elem, ReplaceRequest req) {
		String str = req.str != null ? req.str : "";
		Segment txt = new Segment();
		try {
			elem.getText(txt);
		} catch (BadLocationException ble) {
			return txt;
		}
		// The entire existing field (including new contents)
		// is in txt: offs is where the new contents begins:
		char[] txtArray = txt.array;
		int txtOffset = txt.offset;
		int txtCount = txt.count;
		int strLen = str.length();
		int len = req.length;
		char[] tmp = new char[(txtCount - len) + strLen];
		int offs = req.offset - elem.getStartOffset();
		if (offs + len != txtCount) {
			// the entire rest of the field will be deleted
			// if there is nothing but blank space beyond the insert position:
			boolean wholeCode = true;
			for (int i = offs + len; i < txtCount; i++) {
				if (txtArray[txtOffset + i] != ' ') {
					wholeCode = false;
					break;
				}
			}
			if (wholeCode)
				len = txtCount - offs;
		}

		if (offs > 0)
			System.arraycopy(txtArray, txtOffset, tmp, 0, offs);
		if (strLen > 0)
			System.arraycopy(str.toCharArray(), 0, tmp, offs, strLen);
		int rightOffs = offs + len;
		if (len == 0 && req.overwrite)
			rightOffs += strLen;
		int rightLen = Math.max(0, txtCount - rightOffs);
		if (rightLen > 0)
			// offs + strLen == offs + (length of inserted content):
			System.arraycopy(txtArray, txtOffset + rightOffs, tmp, offs + strLen, rightLen);
		int newCnt = offs + strLen + rightLen;
		if (newCnt == 0)
			return txt;
		else
			return new Segment(tmp, 0, newCnt);
	}

	/**
	 * With equals false, true when txt is a prefix of s, so an empty txt always matches. With
	 * equals true, only an exact match. Text longer than s never matches.
	 */
	private static boolean stringMatches(String s, Segment txt, boolean equals) {
		if (txt.count > s.length()) return false;
		if (equals) {
			if (txt.count != s.length()) return false;
		}
		char[] array = txt.array;
		int offset = txt.offset;
		int count = Math.min(txt.count, s.length());
		for (int i = 0; i < count; i++) {
			if (array[offset + i] != s.charAt(i))
				return false;
		}
		return (!equals || txt.count == count);
	}

	private static void moveCaret(ReplaceRequest req) {
		// Reads req.str before it is cleared below.
		req.completedPosition = getCompletedPosition(req);
		req.str = "";
		req.length = 0;
		req.adjusted = true;
	}

	private static void setContent(ReplaceRequest req, Element e, String s) {
		// Computed before offset and str are overwritten, so the caret position follows the
		// original request.
		req.completedPosition = getCompletedPosition(req);
		req.offset = e.getStartOffset();
		req.str = s;
		// Covers the whole element except its final character.
		req.length = e.getEndOffset() - req.offset - 1;
		req.adjusted = true;
	}

	/**
	 * Example: offset 10 with str "abc" gives 13; empty str with backward bias gives 9.
	 */
	private static int getCompletedPosition(ReplaceRequest req) {
		int strLen = req.str.length();
		if (strLen == 0) {
			if (req.bias == Position.Bias.Backward)
				// backward bias: place the cursor before the offset
				return req.offset - 1;
			else
				return req.offset;
		} else
			return req.offset + strLen;
	}

	/**
	 * One reverse validator per validator instance, built on first request and reused; access goes
	 * through the synchronized getter.
	 */
	private static Map m_reverseCache = new HashMap(13);
	public synchronized static Validator getReverseValidator(PopModelValidator val) {
		Validator reverse = (Validator)m_reverseCache.get(val);
		if (reverse == null) {
			reverse = new ReversePopModelValidator(val);
			m_reverseCache.put(val, reverse);
		}
		return reverse;
	}

	/**
	 * Validates and completes against descriptions instead of codes, keeping the wrapped
	 * validator's none/multi settings.
	 */
	private static class ReversePopModelValidator extends PopModelValidator {
		private PopModelValidator m_resolver;
		private PopModel m_reverseModel;
		private ReversePopModelValidator(PopModelValidator resolver) {
			m_resolver = resolver;
		}
		public boolean canBeNone() {
			return m_resolver.canBeNone();
		}
		public boolean canBeMulti() {
			return m_resolver.canBeMulti();
		}
		public PopModel getModel() {
			synchronized(this) {
				// Built once, on first use, under this object's lock.
				if (m_reverseModel == null) {
					PopModel m = m_resolver.getModel();
					int size = m.size();
					List entries = new ArrayList(size);
					for (Iterator it = m.iterator(); it.hasNext();) {
						entries.add(it.next());
					}
					// Ordered by lowercased description; items that are not entries or have no
					// description sort as empty.
					Collections.sort(entries, new Comparator() {
						public int compare(Object o1, Object o2) {
							String a = o1 instanceof PopModel.Entry && ((PopModel.Entry)o1).getDescription() != null ? ((PopModel.Entry)o1).getDescription().toLowerCase() : "";
							String b = o2 instanceof PopModel.Entry && ((PopModel.Entry)o2).getDescription() != null ? ((PopModel.Entry)o2).getDescription().toLowerCase() : "";
							return a.compareTo(b);
						}
					});
					DefaultPopModel reverseModel = new DefaultPopModel(size);
					PopModel.Entry e;
					String desc;
					for (Iterator it = entries.iterator(); it.hasNext();) {
						e = (PopModel.Entry)it.next();
						desc = e.getDescription();
						// An entry without a description is keyed by its own code so it can still
						// be reached.
						if (desc == null || desc.length() == 0)
							desc = e.getCode();
						reverseModel.put(desc, e.getCode());
					}
					m_reverseModel = reverseModel;
				}
			}
			return m_reverseModel;
		}
		/**
		 * Case-insensitive, unlike the base complete; s is lowered first.
		 */
		public String complete(String s) {
			s = s.toLowerCase();
			PopModel model = getModel();
			String nm;
			Iterator iter = model.codes().iterator();
			while (iter.hasNext()) {
				nm = (String)iter.next();
				if (nm.toLowerCase().startsWith(s)) {
					String found = nm;
					// Scans the following entries and keeps found at the first one whose lowercase
					// form sorts after s; an entry that does not sort after s and has the same
					// length as s is returned instead.
					if (found.length() > s.length()) {
						while (iter.hasNext()) {
							nm = (String)iter.next();
							if (nm.toLowerCase().compareTo(s) > 0)
								return found;
							if (nm.length() == s.length()) {
								found = nm;
								break;
							}
						}
					}
					return found;
				}
			}
			if (canBeNone() && NONE.startsWith(s))
				return NONE;
			if (canBeMulti() && MULTI.startsWith(s))
				return MULTI;
			return null;
		}
	}

	/**
	 * Offers a "Select Code" dialog listing the model's entries and writes the chosen code into
	 * the element.
	 */
	private class PopupEditor implements ElementEditor {
		public PopupEditor(RecordElement elem) {
			im_element = elem;
		}
		private void setElement(RecordElement elem) {
			im_element = elem;
		}
		private RecordElement im_element;

		public String getAuxiliaryEditName() {
			return "Select &Code";
		}

		public boolean isAuxiliaryEditAllowed() {
			PopModel m = getModel();
			// Requires an editable element and a non-empty model.
			return im_element.isEditable() && (m != null && m.size() > 0);
		}

		public void edit(final RecordEditor editor) {
			if (!isAuxiliaryEditAllowed()) {
				editor.beep();
				return;
			}
			PopPanel panel = getPopPanel();
			PopModel model = getModel();
			panel.setModel(model, model.getIndexOf(im_element.getText()));
			final milmsgbox dlg = new milmsgbox("Select", milmsgbox.PLAIN_DIALOG);
			dlg.addObjElement(panel);
			final JButton btn = dlg.addOptButton("&OK");
			dlg.addOptButton("&Cancel");
			dlg.setInitFocusElement(panel);
			// Enter in the list (SUBMIT) presses OK, posted to the event queue so it runs after
			// the current event.
			panel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand().equals("SUBMIT")) {
						// handle return
						AppContext.routeToEventQueue(new Runnable() {
							public void run() {
								btn.doClick();
							}
						});
					}
				}
			});
			Object value = dlg.showDialog(editor.asComponent());
			// Under the web skin with AjaxSwing running, clears the client's forced busy state
			// once the dialog returns.
			if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
				ClientAgent agent = ClientAgent.getCurrentInstance();
				if (agent != null)
					agent.unsetForcedBusy();
			}
			// 0 is the first button added, OK; any other choice leaves the field unchanged.
			if (((Integer)value).intValue() != 0) return;
			PopModel.Entry entry = panel.getSelectedEntry();
			if (entry == null) return;
			RecordElement elem = im_element;
			String sCode = entry.getCode();
			// Fixed fields may select the description:
			// if a FixCodeField.Description element is edited, select its sibling code element
			if (sCode != null && sCode.length() == 0
					&& elem instanceof FixCodeField.Description) {
				Element parent = elem.getParentElement();
				if (parent instanceof FixCodeField) {
					elem = ((FixCodeField)parent).getCodeElement();
					sCode = entry.getDescription();
				}
			}

			ReplaceRequest req = new ReplaceRequest(true);
			int offs = elem.getStartOffset();
			// Replaces the whole element except its final character.
			int len = elem.getEndOffset() - offs - 1;
			req.initialize(offs, len, sCode, false);
			try {
				if (editor instanceof RecordEditor)
					editor.replace(req);
			} catch(BadLocationException exc) {
				exc.printStackTrace();
			}
		}
	}

	/**
	 * Pops up a combo box of the model's entries below the element so an invalid code can be
	 * swapped for a picked one.
	 */
	private static class InvalidEditor implements ElementEditor,ActionListener {
		private InvalidEditor(RecordElement elem, PopModel model) {
			this.elem = elem;
			this.model = model;
		}
		private void setElement(RecordElement elem) {
			this.elem = elem;
		}
		private PopComboBox comboBox;
		private RecordEditor editor;
		private RecordElement elem;
		private PopModel model;

		public String getAuxiliaryEditName() {
			return "";
		}

		public boolean isAuxiliaryEditAllowed() {
			// One popup at a time: allowed only while the combo box is not added to a component.
			return comboBox == null || comboBox.getParent() == null;
		}

		public void edit(RecordEditor editor) {
			if (comboBox == null) {
				// Created once; every way the popup closes removes it from the editor.
				comboBox = new PopComboBox() {
					public void popupMenuCanceled(PopupMenuEvent event) {
						uninstall();
					}
					public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
						uninstall();
					}
					public void firePopupMenuWillBecomeInvisible() {
						super.firePopupMenuWillBecomeInvisible();
						uninstall();
					}
				};
				comboBox.putClientProperty("JComboBox.lightweightProperty", "Lightweight");
				comboBox.setEditable(false);
				comboBox.addActionListener(this);
			}
			comboBox.setPopModel(model);
			this.editor = editor;
			editor.asComponent().add(comboBox);
			int x, y;
			try {
				if (editor instanceof RecordEditorPane) {
					Rectangle r = ((RecordEditorPane)editor).modelToView(elem.getStartOffset());
					x = r.x;
					// Places the list just below the first character of the element.
					y = r.y + r.height;
				} else {
					x = 0;
					y = 0;
				}
			} catch (BadLocationException ble) {
				// unexpected
				return;
			}
			comboBox.setLocation(x, y);
			comboBox.showPopup();

			int index = model.getIndexOf(elem.getText());
			if (index > -1)
				comboBox.setSelectedIndex(index);
			comboBox.requestFocus();
		}

		public void actionPerformed(ActionEvent e) {
			PopModel.Entry entry = comboBox.getSelectedEntry();
			if (editor != null && entry != null) {
				ReplaceRequest req = new ReplaceRequest(true);
				String str = entry.getCode();
				// An empty code on a description element writes the description into the sibling
				// code element.
				if (str.length() == 0 && elem instanceof FixCodeField.Description) {
					FixCodeField ffld = (FixCodeField)elem.getParentElement();
					Element codeElem = ffld.getCodeElement();
					// replace code, not description:
					int offs = codeElem.getStartOffset();
					int len = codeElem.getEndOffset() - offs - 1;
					req.initialize(offs, len, entry.getDescription(), false);
				} else {
					int offs = elem.getStartOffset();
					int len = elem.getEndOffset() - offs - 1;
					req.initialize(offs, len, str, false);
				}
				try {
					// only a RecordEditorPane receives the replacement
					if (editor instanceof RecordEditorPane)
						((RecordEditorPane)editor).replace(req);
				} catch(BadLocationException exc) {
					exc.printStackTrace();
				}
			}
		}

		private void uninstall() {
			// Deferred so the removal runs after the current popup event has been handled.
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					// remove the combo box from the editor and give focus back to it
					if (editor != null) {
						editor.asComponent().requestFocus();
						editor.asComponent().remove(comboBox);
						editor.asComponent().requestFocus();
					}
					editor = null;
				}
			});
		}
	}
}
