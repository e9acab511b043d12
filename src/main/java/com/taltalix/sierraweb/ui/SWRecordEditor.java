/*
 * Shows a record as a panel of per-field Swing components and turns focus changes and menu
 * gestures into record edits. setRecord binds the record's document, or a brief document built
 * from a list of field specs, through setDocument; rebuildUI then builds a three-column grid of
 * fix-field components and a vertical panel of variable-field components, or a single brief list.
 * Each later document event runs documentChanged, which reloads the fix components and matches the
 * variable components to the changed document instead of rebuilding them. Field components report
 * focus through the field listener callbacks, which keep the caret fields that menu building,
 * insertion, paste placement and the caret listener read. Edits pass through
 * replace(ReplaceRequest), and actions are created lazily, registered by setupActions and taken
 * away again by removeActions.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.MARCFormatManager;
import com.taltalix.NamedAction;
import com.taltalix.OptionKey;
import com.taltalix.PredictRangNumber;
import com.taltalix.RecordEditorPane;
import com.taltalix.RunningNumbers;
import com.taltalix.SierraColor;
import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraImage;
import com.taltalix.ToggleAction;
import com.taltalix.actionmanager.MenuHost;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.computil;
import com.taltalix.core.PopModel;
import com.taltalix.editoptions;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiilog;
import com.taltalix.iiipopupmenu;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.multilinefield;
import com.taltalix.optionscache;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordsorter;
import com.taltalix.text.AddressField;
import com.taltalix.text.BriefRecordDocument;
import com.taltalix.text.DateValidator;
import com.taltalix.text.ElementEditor;
import com.taltalix.text.ExpandableField;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.FieldGroupTag;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixCodeField;
import com.taltalix.text.FixField;
import com.taltalix.text.FixFields;
import com.taltalix.text.GridFormatter;
import com.taltalix.text.HyperLinkElement;
import com.taltalix.text.IndexedFieldElement;
import com.taltalix.text.LeaderField;
import com.taltalix.text.MARCField;
import com.taltalix.text.MBlockForBriefPatronValidator;
import com.taltalix.text.MoveFieldAction;
import com.taltalix.text.NavigationFilter;
import com.taltalix.text.OccurrenceNumber;
import com.taltalix.text.PINField;
import com.taltalix.text.PlainRecordDocument;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordEditorKit;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordRootElement;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.ReplaceRequest;
import com.taltalix.text.SpField;
import com.taltalix.text.SpecialField;
import com.taltalix.text.TransferableField;
import com.taltalix.text.TransferableFieldList;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TextAction;
import javax.swing.tree.TreeNode;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

/**
 * Listens for changes on the record, for edits on its bound document, hosts menus for the action
 * manager and receives focus and menu callbacks from its own field components; each role enters
 * through the matching methods below and converges on setDocument, rebuildUI or the caret fields.
 */
public class SWRecordEditor extends JPanel implements
		ChangeListener, RecordEditor, DocumentListener, MenuHost, SWRecordFieldListener {

	private static Logger logger = org.apache.log4j.Logger.getLogger(SWRecordEditor.class);

	// Singleton used as the default/empty document.
	private static final RecordDocument EMPTY_DOCUMENT = new PlainRecordDocument() {
		// Reports the placeholder as not editable; setDocument and rebuildUI fall back to this
		// document whenever null is passed or the record is unloaded.
		public boolean isEditable() {
			return false;
		}
	};
	// The minimum width (in pixels) of the field label.
	// This width is calculated by measuring the width of
	// a text field 1 column wide.
	protected static final int MIN_LABEL_WIDTH =
			new Double(new JTextField(1).getPreferredSize().getWidth()).intValue();

	/**
	 * Created on the first showPopupMenu and kept; its items are removed and rebuilt on every
	 * show, so it never carries actions from an earlier element.
	 */
	private iiipopupmenu m_PopupMenu;
	/**
	 * The edited record; setRecord moves this editor's change listener from the previous record to
	 * the new one, so stateChanged only reacts to the current record.
	 */
	private WorkRec m_Record;
	/**
	 * When true, setRecord sorts the record's fields before binding, but only for the full
	 * display, because the sort sits inside the branch taken when no brief spec list is set.
	 */
	private boolean m_bAllowSortFields = false;
	/**
	 * Created by setDocument the first time a brief spec list is present and reused afterwards;
	 * every setDocument call re-feeds it the specs, display mode, 880 option and record.
	 */
	private BriefRecordDocument m_BriefDocument;
	/**
	 * The document the UI is built from: the record's document, the brief document or
	 * EMPTY_DOCUMENT; setDocument keeps this editor registered as its DocumentListener.
	 */
	protected Document doc;
	/**
	 * Every field component is constructed with this flag, so setEditable rebuilds the whole UI
	 * whenever it changes.
	 */
	protected boolean editable = true;
	/**
	 * Brief field spec list, or null for the full record display; when set, setDocument binds the
	 * brief document and setRecord skips preparation, sorting and the tag model.
	 */
	private List m_BriefDisplay;
	/**
	 * Passed to BriefRecordDocument.setSpecs with the spec list on each setDocument.
	 */
	private boolean m_bBriefSingle = true;
	/**
	 * Fixed in the constructor; handed to a newly created brief document and, when true, turns off
	 * the right-click popup on the editor background.
	 */
	private boolean useSierraBrief = false;
	/**
	 * Selects the layout in rebuildUI: true builds the fix grid plus the variable panel, false
	 * builds only the brief list through createBriefFieldsNoGrid.
	 */
	private boolean m_bShowFixFieldsInGrid = true;
	/**
	 * Forwarded to the brief document both by setDocument and, for an already bound brief
	 * document, by setFixFieldDisplay.
	 */
	private int m_nFixFieldDisplay = 2;

	// The ui component containing the fix and variable field panels.
	protected JPanel editfields;
	// The vertical panel containing grouped
	// variable length fields.
	protected JPanel lastVarPanel;

	/**
	 * Insertion-ordered, so the first entry is the first fix field built; getVisibleStart and
	 * focusOnFirstFieldContent read that first entry.
	 */
	protected Map<RecordElement, SWRecordEditorFixField> fixFields = new LinkedHashMap<RecordElement, SWRecordEditorFixField>();
	// The map of (RecordElement --> ui component) pairs.
	protected Map<RecordElement, SWRecordEditorVarField> varFields = new LinkedHashMap<RecordElement, SWRecordEditorVarField>();
	/**
	 * The caret is modelled as the focused field rather than a text offset; while a fix field has
	 * focus this holds its FixFields parent.
	 */
	private VarField varFieldAtCaret;
	/**
	 * The setters keep at most one of these two set: setFixFieldAtCaret clears the special field
	 * and setSpFieldAtCaret clears the fix field.
	 */
	private FixField fixFieldAtCaret;
	private SpField spFieldAtCaret;
	/**
	 * Which part of the caret field had focus (tag, MARC tag, indicator or content); stored
	 * together with varFieldAtCaret.
	 */
	private SWFocusPosition focusPositionAtCaret;
	/**
	 * Last field handled by createFixFields or createVarFields (the FixFields parent when only fix
	 * fields exist); used as the fallback anchor for insert and paste and by isLastVisibleField.
	 */
	protected VarField lastVarField;
	/**
	 * Last fix field built; focusOnLastVarField focuses it when lastVarField is the FixFields
	 * group.
	 */
	protected FixField lastFixField;

	/**
	 * One listener slot: addCaretListener replaces any earlier listener and removeCaretListener
	 * empties the slot.
	 */
	private CaretListener caretListener;

	// Tracks the SierraWeb Editor focused
	private static SWRecordEditor focusedEditor;

	/**
	 * Read once when the editor is created; paint applies it to editable fix fields whose element
	 * is not valid.
	 */
	private Color editorInvalidBgColor = optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_BGCOLOR);

	/**
	 * Font last applied; paint compares it with the current editor font option and rebuilds the UI
	 * when they differ.
	 */
	private Font f = optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);
	/**
	 * The focused subcomponent for cut, copy and paste; focusGainedOnField resets it on every
	 * focus change.
	 */
	private Component currentEditingfieldComponent = null;
	
	/**
	 * True only while focus is on a text, text-area or address content, the MARC tag or an
	 * indicator; getMenuActions and the popup listener use it to enable cut, copy and paste.
	 */
	private boolean canCutCopyPaste = false;

	/**
	 * Entry number of the fix field focused first by createFixFields; paint also sets that field's
	 * invalid background through a client-side script.
	 */
	private String firstFixFieldNum = "";

	/**
	 * Slot 0 of each array holds this editor's action, created lazily; for copy, slot 1 keeps the
	 * manager's previous Copy action so removeActions can put it back.
	 */
	private NamedAction m_cutActns[];
	private NamedAction m_copyActns[];
	private NamedAction[] m_pasteActns;
	private NamedAction copyRecordToClipboardActn;
	/**
	 * Each of these is created by its getter on first use and then reused, so removeActions
	 * removes the same instances setupActions registered.
	 */
	private NamedAction m_editFieldActn;
	private NamedAction m_copyFieldActn;
	private NamedAction m_pasteFieldActn;
	private NamedAction m_insertFieldActn;
	private NamedAction m_deleteFieldActn;
	private NamedAction m_MarcInfoActn;
	private NamedAction m_RDAToolkitActn;
	private NamedAction m_RDAToolMenuActn;

	/**
	 * Popup items for copy, paste and cut captured by showPopupMenu so the popup listener can
	 * enable them each time the popup opens.
	 */
	private JMenuItem m_copyAction;
	private JMenuItem m_pasteAction;
	private JMenuItem m_cutAction;
	/**
	 * Edit menu items created by setupBaseActions; removeActions sets them back to null.
	 */
	private AbstractButton menuItemCut;
	private AbstractButton menuItemCopy;
	private AbstractButton menuItemPaste;
	/**
	 * Built by setupPatronViewActions for item records; stays null when no patron action applies.
	 */
	private NamedAction[] m_PatronViewAction;

	/**
	 * True from the end of setupActions until removeActions runs; read through
	 * getSetupActionsValue.
	 */
	private boolean m_bSetupActions = false;

	/**
	 * Editable field list for the record type, loaded by setRecord for the full display and passed
	 * to each variable field component.
	 */
	private PopModel tagModel;

	/**
	 * When true, stopEditing does not request focus for the editor.
	 */
	private boolean behindDialog = false;

	/***************************************************************
	* Constructor
	***************************************************************/
	public SWRecordEditor(boolean useBrief) {

		super();

		// Only the brief flag is fixed here; doc stays null and editfields stays empty until
		// setRecord or setDocument calls rebuildUI.
		useSierraBrief = useBrief;
		editfields = new JPanel();
		// editfields stacks the fix-field scroll pane above the variable-field panel; rebuildUI
		// empties and refills it on each rebuild.
		editfields.setLayout(new BoxLayout(editfields, BoxLayout.PAGE_AXIS));
		editfields.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		editfields.setAlignmentY(JComponent.TOP_ALIGNMENT);
		editfields.setBackground(this.getBackground());

		setLayout(new BorderLayout(0,0));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// PAGE_START gives editfields its preferred height at the top of the BorderLayout instead
		// of stretching it over the whole panel.
		add(editfields, BorderLayout.PAGE_START);

		// Bindings go on this panel's maps, so they remain in place across rebuilds of the field
		// components.
		setupKeyActions();

		addMouseListener(new MouseListener() {

			public void mouseReleased(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseClicked(MouseEvent e) {

				// Only clicks that no other listener consumed are handled; left clicks of any
				// count fall through the empty branches without effect.
				if (!e.isConsumed()) {

					int nclicks = e.getClickCount();

					if (SwingUtilities.isLeftMouseButton(e)) {

						// Ignore double and triple clicks, i.e. do nothing on these
						if (nclicks == 1) {

						} else if (e.getClickCount() == 2) {

						} else if (e.getClickCount() == 3) {

						}

						// If the right button is clicked, display & focus the popup menu for the field
					} else if (SwingUtilities.isRightMouseButton(e)) {

						// A right click on the background targets the last displayed field; it is
						// skipped in Sierra brief mode and before any field has been built.
						if (!useSierraBrief && lastVarField != null) {

							SWRecordEditor.this.requestFocus();

							Point p = new Point(e.getX(), e.getY());
							// focusOnLastVarField updates the caret fields immediately (only the
							// focus request for a variable field is posted), so the next call
							// returns lastVarField.
							focusOnLastVarField();
							VarField varField = getVarFieldAtCaret();
							// End offset minus one is the last offset inside the field, so
							// getMenuActions resolves an element of that field rather than of the
							// next one.
							int offs = varField.getEndOffset() - 1;
							showPopupMenu(p, offs);
						}
					}
				}
			}
		});
	}

	/*************************************************************************************************
	 * Setup key actions for the record editor.
	 *************************************************************************************************/
	public void setupKeyActions() {

		// Bound on the ancestor-of-focused-component map, so ENTER in any child field runs
		// insertVarFieldRequested; a child that binds ENTER in its own focused map takes
		// precedence under Swing's lookup order.
		asComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke("ENTER"), "notify-field-accept");
		asComponent().getActionMap().put("notify-field-accept",
				new TextAction("notify-field-accept") {public void actionPerformed(ActionEvent e) {SWRecordEditor.this.insertVarFieldRequested();}});
	}

	/*************************************************************************************************
	 * Returns the custom field editor with caret focus or null if none.
	 *************************************************************************************************/
	public static final SWRecordEditor getFocusedEditor() { return focusedEditor; }

	/*************************************************************************************************
	 * Clears the focused editor when this editor is removed from its window.
	 *************************************************************************************************/
	public void removeNotify() {
		super.removeNotify();
		// Clears the static reference only if it still points to this editor, so another editor
		// that took focus keeps it.
		if (focusedEditor == this) {
			focusedEditor = null;
		}
	}

	public JComponent asComponent() { return this; }

	private void updateElement(RecordElement contentElement, String replacement) throws BadLocationException {
		String current = contentElement.getText();
		logger.debug("*****  replacing text [" + current  + "] with: ["+replacement+"]");
		// Skips setText when the text is equal, so re-applying the same value leaves the element
		// untouched; current must not be null.
		if (!current.equals(replacement)) {
			contentElement.setText(replacement);
		}
	}

	private void updateFixField(FixField fixField, String replacement) throws BadLocationException {
		updateElement(fixField, replacement);
	}

	/*************************************************************************************************
	 * Keep variable field info up-to-date in case it's needed by other GUI elements.  For
	 * example, the status bar displays the field tag.
	 *************************************************************************************************/
	protected void setVarFieldAtCaret(VarField f, SWFocusPosition focusPosition) {

		varFieldAtCaret = f;
		focusPositionAtCaret = focusPosition;

		// A fix-field or special-field selection is dropped when the new field cannot hold it; a
		// null field keeps any special field selection because of the null test.
		if (!(f instanceof FixFields)) {
			fixFieldAtCaret = null;
		}
		if (f != null && !f.isSpecial()) {
			spFieldAtCaret = null;
		}
		// The listener gets a synthetic event whose dot and mark both equal the start offset of
		// the most specific selection: fix field, then special field, then variable field, or -1
		// when nothing is selected.
		if (caretListener != null) {
			CaretEvent e = new CaretEvent(this) {
				public int getMark() {
					return getDot();
				}
				public int getDot() {
					if (fixFieldAtCaret != null) {
						return fixFieldAtCaret.getStartOffset();
					}
					else if (spFieldAtCaret != null) {
						return spFieldAtCaret.getStartOffset();
					}
					else {
						return (varFieldAtCaret != null) ? varFieldAtCaret.getStartOffset() : -1;
					}
				}
			};
			caretListener.caretUpdate(e);
		}
	}

	/*************************************************************************************************
	 * Keep fix field info up-to-date in case it's needed by other GUI elements.  For
	 * example, the status bar displays the field tag.
	 *************************************************************************************************/
	protected void setFixFieldAtCaret(FixField f) {

		// The fix field is stored before setVarFieldAtCaret runs, so the caret event already
		// reports its offset; passing the FixFields parent keeps setVarFieldAtCaret from clearing
		// it.
		fixFieldAtCaret = f;
		spFieldAtCaret = null;
		FixFields ff = getFixFields(f);
		setVarFieldAtCaret(ff, SWFocusPosition.CONTENT);
	}

	/*************************************************************************************************
	 * Returns a map of all the fixed-length field components in the record editor.
	 *************************************************************************************************/
	public Map<RecordElement, SWRecordEditorFixField> getFixFields() {
		return fixFields;
	}

	/*************************************************************************************************
	 * Find the parent element of the given fixed-length field.  This is an item
	 * in the fixFields map.
	 *************************************************************************************************/
	protected FixFields getFixFields(FixField f) {

		// Plain fix fields sit two levels below FixFields; coded fields sit under a FixCodeField
		// inside a FixFieldArray, three levels below. Any other structure fails the casts with
		// ClassCastException.
		FixFields ff = null;
		Element parent = f.getParentElement();

		if (parent instanceof FixCodeField) {
			FixCodeField fc = (FixCodeField)f.getParentElement();
			FixFields.FixFieldArray fa = (FixFields.FixFieldArray)fc.getParentElement();
			ff = (FixFields)fa.getParentElement();
		}
		else {
			ff = (FixFields)parent.getParentElement();
		}
		return ff;
	}

	/*************************************************************************************************
	 * Keep special field info up-to-date in case it's needed by other GUI elements.  For
	 * example, the status bar displays the field tag.
	 *************************************************************************************************/
	protected void setSpFieldAtCaret(SpField f) {

		// As with fix fields, the special field is stored first so the caret event reports its
		// offset rather than the enclosing field's.
		spFieldAtCaret = f;
		fixFieldAtCaret = null;
		VarField v = getSpecialVarField(f);
		setVarFieldAtCaret(v, SWFocusPosition.CONTENT);
	}

	/*************************************************************************************************
	 * Returns the variable length field which contains the given special field.
	 *************************************************************************************************/
	protected VarField getSpecialVarField(SpField f) {
		VarField v = null;
		Element parent = f.getParentElement();
		// Climbs two parents; when either is missing or the grandparent is not a VarField the
		// result is null, and setSpFieldAtCaret then clears the caret variable field.
		if (parent != null)
			parent = parent.getParentElement();
		if (parent != null) {
			if (parent instanceof VarField) {
				v = (VarField)parent;
			}
		}
		return v;
	}

	/*************************************************************************************************
	 * Should the given verifier finding always be ignored?
	 *************************************************************************************************/
	public boolean ignore(RecordVerifier.Failure failure) {
		// No verifier failure is ignored by this editor.
		return false;
	}

	/*************************************************************************************************
	 * Does this editor support editing to correct the given verifier finding?
	 *************************************************************************************************/
	public boolean canCorrect(RecordVerifier.Failure failure) {
		// Only invalid tag failures can be corrected here; correct shows every other type without
		// changing the record.
		return (failure.getType() == RecordVerifier.INVALID_TAG);
	}

	/*************************************************************************************************
	 * Edit the underlying rawmarc to correct the given verifier finding.  Returns
	 * true if the underlying rawmarc record has been completely corrected and should be
	 * verified again, false otherwise.
	 *************************************************************************************************/
	public boolean correct(RecordVerifier.Failure failure) {
		// Invalid tags go to the tag chooser dialog and report success only when a tag was set;
		// anything else is displayed and reported as not corrected.
		if (failure.getType() == RecordVerifier.INVALID_TAG) {
			return fixInvalidTag((RecordVerifier.InvalidTag)failure);
		}
		displayVerifyFailure(failure);
		return false;
	}

	/*************************************************************************************************
	 * Displays this verifier failure to user.
	 *************************************************************************************************/
	public void displayVerifyFailure(RecordVerifier.Failure failure) {
		requestFocus();
		milmsgbox dlg = new milmsgbox("Verifier Error");
		// Each reason is cast to String and becomes one message line, in the order the failure
		// lists them.
		Iterator i = failure.getReason().iterator();
		while (i.hasNext()) {
			dlg.addMessage((String)i.next());
		}
		dlg.showDialog(this);
	}

	public int getCaretPosition() {
		VarField fld = getVarFieldAtCaret();
		// Offsets inside a field are not tracked: the result is the start of the focused fix field
		// when the caret is in the fix group, otherwise the start of the caret field, so a caret
		// field must be set.
		if (fld instanceof FixFields) {
			FixField ffld = getFixFieldAtCaret();
			return ffld.getStartOffset();
		}
		else {
			return fld.getStartOffset();
		}
	}

	/**
	 * No-op, because the position follows component focus; replace, toggleMARC and fixInvalidTag
	 * call it without moving anything.
	 */
	public void setCaretPosition(int pos) { }

	public void setSorting(boolean flag) {

	}

	public void setAllowSortFields(boolean bSort) {
		// Read by setRecord only when a record is bound, so it must be set before setRecord to
		// take effect.
		m_bAllowSortFields = bSort;
	}

	public boolean isAllowSortFields() {
		return m_bAllowSortFields;
	}

	private VarField getTitleElement(PlainRecordDocument doc) {
		if (doc != null) {
			// Takes the first variable field tagged 't' below the document root, or null when
			// there is none or no document.
			FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields("t");
			selector.setRoot((RecordRootElement)doc.getDefaultRootElement());
			if (selector.hasNext()) {
				VarField vfld = (VarField)selector.next();
				return vfld;
			}
		}
		return null;
	}

	public void setRecord(WorkRec rec) {
		// Detaches from the previous record first so its later changes no longer trigger
		// stateChanged here.
		if (m_Record != null) {
			m_Record.removeChangeListener(this);
		}
		m_Record = rec;
		if (m_Record != null) {
			// The whole bind runs holding the record's monitor, so other code synchronizing on the
			// record waits until the UI is built and the listener is registered.
			synchronized (m_Record) {
				RecordDocument doc = m_Record.getDocument();
				// Preparation, sorting and the tag model are only for the full display; a brief
				// display reads the record through the brief document instead.
				if (m_BriefDisplay == null) {
					m_Record.prepareForEditor();
					if (isAllowSortFields()) {
						m_Record.suspendChanges();
						RecordUtils.sortRecord(m_Record);
						m_Record.resumeChanges();
					}
					// The document is fetched again after preparation and sorting so the editor
					// binds whatever document the record holds afterwards.
					doc = m_Record.getDocument();
					tagModel = editoptions.sharedInstance().getEditableFields(m_Record.getRecordType());
				}
				try {
					logger.debug("Record is " + m_Record.getDocument().getText(0, doc.getLength()));
				} catch (BadLocationException e1) {
					e1.printStackTrace();
				}
				// setDocument checks that a loaded record's document is the one passed, so the
				// document must come from the record.
				setDocument((Document)doc);
				// Registered after the UI is built, so stateChanged cannot rebind while this bind
				// is in progress.
				m_Record.addChangeListener(this);
			}
		}
		else {
			// No record means the empty placeholder is bound and the UI rebuilt empty.
			setDocument(null);
		}
	}

	/*************************************************************************************************
	 * Returns the record edited by this editor or null.
	 *************************************************************************************************/
	public WorkRec getRecord() {
		return m_Record;
	}

	public int getVisibleStart() {
		// Fix fields come before variable fields, and both maps keep insertion order, so the first
		// entry is the first field shown; -1 means nothing is displayed.
		if (fixFields.size() > 0) {
			return fixFields.values().iterator().next().getElement().getStartOffset();
		}
		else if (varFields.size() > 0) {
			return varFields.values().iterator().next().getElement().getStartOffset();
		}
		return -1;
	}

	/*************************************************************************************************
	 * Returns the record document being edited or null.
	 *************************************************************************************************/
	public RecordDocument getRecordDocument() {

		Document doc = getDocument();
		// Returns null for a bound document that is not a RecordDocument.
		return (doc instanceof RecordDocument) ? (RecordDocument)doc : null;
	}

	/*************************************************************************************************
	 * Stops editing: requests focus for this editor (unless behind a dialog) and re-enables
	 * the duplicate check of the field at the caret.  Always returns true.
	 *************************************************************************************************/
	public boolean stopEditing() {

		logger.debug("called stopEditing");

		// Focus is only reclaimed when no modal dialog is in front, so editing a field from a
		// dialog does not pull focus back to the editor.
		if (!behindDialog)
			AppContext.requestFocusForComponent(SWRecordEditor.this);

		VarField varField = getVarFieldAtCaret();

		if (varField != null) {
			varField.enableDupCheck();
		}

		return true;
	}

	public void setEditable(boolean bIsEditable) {

		boolean valueChanged = false;

		// Rebuilds only when the flag actually changes, because rebuildUI recreates every field
		// component with the new flag.
		if (editable != bIsEditable) {
			valueChanged = true;
		}

		editable = bIsEditable;

		if (valueChanged) {
			rebuildUI();
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void addPrintData(List prtData) {

		// Requires a bound record; reads from the record's own document, not from a brief
		// document.
		FieldUtils.addPrintDataFromDoc(prtData, m_Record.getDocument());
	}

	public void prepareForGc() {

		// setRecord(null) removes the change listener and binds the placeholder document.
		setRecord(null);
	}

	public boolean isOverwriting() {

		return false;
	}

	public boolean isMARCVisible() {

		// Reads the MARC display flag from the document's default style; a document without styles
		// counts as showing MARC.
		boolean b = true;
		Document doc = getDocument();
		if (doc instanceof StyledDocument) {
			Style style = ((StyledDocument)doc).getStyle(StyleContext.DEFAULT_STYLE);
			b = RecordConstants.isShowMARC(style);
		}
		return b;
	}

	/**
	 * Inserts a new field relative to the current field.
	 */
	public VarField insertField(FieldSpec.Var spec) throws BadLocationException {
		// Inserts relative to the caret field, which may be null when nothing is displayed.
		VarField fld = getVarFieldAtCaret();
		return insertField(spec, fld);
	}

	public VarField insertField(FieldSpec.Var spec, VarField fld) throws BadLocationException {

		// stopEditing re-enables the duplicate check on the current field before the document
		// changes.
		stopEditing();

		int insertOffs = -1;
		// With no variable field components the given field is ignored; a null field while
		// components exist is an error.
		if (varFields.isEmpty()) {
			fld = null;
		}
		if (fld == null) {
			if (varFields.size() != 0) {
				throw new BadLocationException("couldn't find current field", -1);
			}
			// doc here is the editor's Document field, because the RecordDocument local is
			// declared below; with no fields the new field goes at the end of the document.
			insertOffs = doc.getLength();
		}

		RecordDocument doc = getRecordDocument();
		// Inside a user-created group the new field follows the current field; otherwise it goes
		// after the user-created group's leader, just before that group, or, with no user-created
		// group, after the field chosen by the sorter walk.
		if (fld != null) {
			FieldGroup group = fld.getGroup();
			if (group.isUserCreated()) {
				insertOffs = fld.getEndOffset() - 1;
			}
			else {
				group = doc.getUserCreatedGroup();
				if (group == null) {
					VarField lastFld = lastVarField;
					recordsorter sorter = new recordsorter(doc.getRecordType());
					// Walks back a group at a time from the last displayed field while the sorter
					// orders the spec before it; for a group starting at 120 the next candidate is
					// the field containing offset 119, and a group at offset 0 stops the walk.
					while (sorter.compare(lastFld, spec) > 0) {
						FieldGroup lastGroup = lastFld.getGroup();
						if (lastGroup.getStartOffset() == 0) {
							break;
						}
						lastFld = getVarField(lastGroup.getStartOffset() - 1);
					}
					insertOffs = lastFld.getEndOffset() - 1;
				}
				else {
					VarField leaderFld = null;
					if (group.getElementCount() > 0 &&
							(group.getElement(0) instanceof LeaderField)) {
						leaderFld = (VarField)group.getElement(0);
					}
					// A user-created group starting at 0 with no leader gives -1, which the check
					// below turns into no insertion.
					insertOffs = (leaderFld != null) ? (leaderFld.getEndOffset() - 1) :
						(group.getStartOffset() - 1);
				}
			}
		}

		// A negative offset means no valid place was found; the method returns null without
		// changing the document.
		if (insertOffs < 0) {
			return null;
		}

		StringBuffer buf = new StringBuffer(); // contains string to insert (e.g. newline, tag, value)

		// The inserted text is a newline, an occurrence character, the tag, MARC tag and
		// indicators when the MARC bit is set, then the spec's content.
		buf.append('\n');
		// The 0x80 bit is added only for MARC specs whose record type allows MARC, and that bit
		// alone decides below whether the MARC tag and indicators are written.
		char marcOcc = '\uff00';
		if (spec.isMARC()) {
			editoptions editopts = editoptions.sharedInstance();
			if (editopts.getRecsCanMarc(doc.getRecordType())) {
				marcOcc |= 0x80;
			}
		}
		buf.append(marcOcc);
		buf.append(spec.getTag());
		if (spec.getMARCTag() > 0 && (marcOcc & 0x80) > 0) {
			buf.append(FieldUtils.getMARCTagStr(spec.getMARCTag()));
			char c = spec.getMARCIndicator1();
			// A missing indicator ('\0') is written as a space, so both indicator positions are
			// always filled when MARC data is written.
			buf.append((c == '\0') ? ' ' : c);
			c = spec.getMARCIndicator2();
			buf.append((c == '\0') ? ' ' : c);
		}
		buf.append(spec.getContent());

		// Length 0 makes this a pure insertion at insertOffs; going through replace applies the
		// editable check and the handling of rejected requests.
		ReplaceRequest req = new ReplaceRequest(true);
		req.initialize(insertOffs, 0, buf.toString(), false);
		replace(req);

		// insertOffs holds the newline and insertOffs+1 the occurrence character, so insertOffs+2
		// falls inside the new field.
		fld = getVarField(insertOffs+2);
		if (fld == null) {
			return null;
		}

		// Focus on new variable field after insert
		final VarField newFld = fld;
		scrollToVarField(newFld);
		// Focus on the new field's tag is posted to run after pending events, once the scroll and
		// component changes from the insertion are processed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				focusOnVarField(newFld);
			}});

		return fld;
	}

	public int getFieldStart(int offs) {
		// Always 0, so adjustRemoval only widens removals starting at offset 0 or below, and
		// replace treats any positive field start as past the visible start.
		return 0;
	}

	/*************************************************************************************************
	 * Prints the element subtree recursively to the debug log.
	 *************************************************************************************************/
	private void printElement(String prefix, TreeNode node) {
		// MARC fields also log their content; each level of children is indented by two more
		// spaces.
		logger.debug(prefix + node.toString() + ((node instanceof MARCField) ?
				((MARCField)node).getContent() : ""));
		int numChildren = node.getChildCount();
		for (int i = 0; i < numChildren; i++) {
			printElement(prefix + "  ", node.getChildAt(i));
		}
	}

	private void createFixFields(final JPanel fixPanel, int fixLabelWidth) {

		// Fields are laid out three per row by fixPanel's add; labels are widened per column
		// afterwards so the grid aligns.
		boolean focused = false;
		int nElem = 0;

		// Slot nElem % 3 is the grid column: fields 0, 3 and 6 share column 0. Label widths start
		// at fixLabelWidth and content widths at 0, and both only grow.
		final int[] labelWidths = {fixLabelWidth, fixLabelWidth, fixLabelWidth};
		final int[] contentWidths = new int[3];

		final ArrayList<SWRecordEditorFixField> positions = new ArrayList<SWRecordEditorFixField>();

		FieldSelector.FixFieldSelector fixSelector = FieldSelector.getFixFields();
		fixSelector.setRoot((RecordRootElement)doc.getDefaultRootElement());
		while (fixSelector.hasNext()) {
			FixField element = (FixField)fixSelector.next();
			if (element != null) {
				// Fields tagged '!' get no component and are not counted, so they do not shift the
				// column positions.
				char tag = element.getEntry().getTag();
				// Skip fields tagged '!'.
				if (tag == '!') {
					continue;
				}
				// Keep variable field info up-to-date in case it's needed by other GUI elements.  For
				// example, the status bar displays the field tag.
				lastVarField = getFixFields(element);
				// Overwritten on each pass, so after the loop these hold the last fix field shown
				// and its FixFields parent.
				lastFixField = element;
				// An existing fix-field selection is kept; otherwise the first fix field built
				// becomes the caret field.
				if (getFixFieldAtCaret() == null) {
					setFixFieldAtCaret(element);
				}
				SWRecordEditorFixField fixField = new SWRecordEditorFixField(fixPanel, fixLabelWidth, element, editable, isBriefDisplay(), getBackground(), isBriefDisplay() ? SierraColor.VALUE_FONT_COLOR : null);
				// The QA id is the entry name with all whitespace removed; an entry named 'Due
				// Date' would give AQADueDateEditField.
				fixField.setQaId("AQA" + element.getEntry().getName().replaceAll("\\s", "") + "EditField");
				fixField.addFieldListener(this);
				fixFields.put(element, fixField);

				// positions keeps the same order as nElem, so the second loop can map each field
				// back to its column.
				positions.add(nElem, fixField);

				// Sets the focus on the first fixfield
				if (!focused && editable) {
					// Only in an editable editor: the first field's number is remembered for
					// paint, and its focus request is posted so it runs after the grid is in
					// place.
					firstFixFieldNum = fixField.getElement().getEntry().getNum();
					final SWRecordEditorFixField field = fixField;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							field.focusOnContent();
						}
					});
					focused = true;
				}
				int newFixLabelWidth = fixField.getLabelWidth();
				// Tracks the widest label and the widest content seen in each of the three
				// columns.
				if (newFixLabelWidth > labelWidths[nElem%3]) {
					labelWidths[nElem%3] = newFixLabelWidth;
				}
				JComponent content = fixField.getContentComponentGUI();
				if ((content != null) && (content.getPreferredSize().width > contentWidths[nElem%3])) {
					contentWidths[nElem%3] = content.getPreferredSize().width;
				}
				nElem++;
			}
		}

		// Updates the label widths and fixes the alignment
		for (nElem = 0; nElem < positions.size(); nElem++) {
			// Each column's widest label plus 12 pixels is applied to all its fields; labels of
			// 40, 55 and 48 pixels in column 0 all become 67.
			SWRecordEditorFixField fld = positions.get(nElem);
			fld.setLabelWidth(labelWidths[nElem%3] + 12);
			fld.getContentComponentGUI();
		}

		// The minimum size adds the three widest labels, without the 12-pixel padding, to the
		// three widest contents, at a fixed height of 24.
		Dimension d = new Dimension(labelWidths[0] + labelWidths[1] + labelWidths[2] +
				contentWidths[0] + contentWidths[1] + contentWidths[2], 24);

		logger.debug("contentwidths = " + contentWidths[0] + "," + contentWidths[1] + "," + contentWidths[2] + ", d = " + d);

		fixPanel.setMinimumSize(d);
	}

	private void createBriefFieldsNoGrid(JPanel panel, int LabelWidth) {

		// Produces one vertical list in the order of the spec list; fix and variable matches
		// become read-only brief components, and every component ends with the widest label width
		// plus 2.
		boolean focused = false;
		SWRecordEditorFixField fixField;
		SWRecordEditorVarField varField;
		int nElem = 0;

		if (m_BriefDisplay == null) {
			return;
		}

		// Clears the panel and the variable map before filling; rebuildUI has already cleared the
		// fix map.
		panel.removeAll();

		varFields.clear();

		Iterator iter = m_BriefDisplay.iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			// Entries that are not FieldSpec are skipped; each spec picks its matching fields from
			// the brief document.
			if (!(o instanceof FieldSpec)) {
				continue;
			}
			FieldSpec f = (FieldSpec)o;
			FieldSelector fs = FieldSelector.getSelector(f);
			fs.setDocument(m_BriefDocument);
			if (f instanceof FieldSpec.Fix) {

				while (fs.hasNext()) {
					FixField element = (FixField)fs.next();
					if (element == null) {
						continue;
					}
					if (getFixFieldAtCaret() == null) {
						setFixFieldAtCaret(element);
					}
					fixField = new SWRecordEditorFixField(panel, LabelWidth, element, false, true,
							getBackground(), SierraColor.LABEL_FONT_COLOR);
					if ((fixField != null) && (fixField.getContentComponentGUI() != null)) {
						// Invalid content gets the invalid color option; valid read-only or date
						// content gets the value color under skin 1; other valid content uses the
						// look-and-feel text color.
						if (isFieldContentValid(element)) {
							if (SierraGUIUtils.getSkin() == 1 &&
									(fixField.getContentComponent() instanceof SWFixFieldReadOnlyContent || 
											fixField.getContentComponent() instanceof SWFixFieldDateContent)) {
								fixField.getContentComponentGUI().setForeground(SierraColor.VALUE_FONT_COLOR);
							}
							else {
								fixField.getContentComponentGUI().setForeground(
										UIManager.getColor("TextField.foreground"));
							}
						}
						else {
							fixField.getContentComponentGUI().setForeground(
									optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_COLOR));
						}
					}

					// Fix components are only registered here; variable components below are also
					// added to the panel explicitly.
					fixFields.put(element, fixField);
					// The running width grows as wider labels appear, so later components are
					// built with the widest seen so far; the loops at the end even them out.
					if (fixField.getLabelWidth() > LabelWidth) {
						LabelWidth = fixField.getLabelWidth();
					}
				}
			}

			if (f instanceof FieldSpec.Var) {

				while (fs.hasNext()) {
					VarField element = (VarField)fs.next();
					if (element == null) {
						continue;
					}
					varField = new SWRecordEditorVarField(0, LabelWidth, element, false, true, getBackground(),
							tagModel, false);
					panel.add(varField.getGroupComponent());
					if (varField.getLabelWidth() > LabelWidth) {
						LabelWidth = varField.getLabelWidth();
					}
					putInVarFields(element, varField);
				}
			}
		}

		// Two pixels of margin; variable components get the same value for label and tag width.
		LabelWidth += 2;
		for (SWRecordEditorVarField fld : varFields.values()) {
			fld.setLabelWidth(LabelWidth);
			fld.setTagsWidth(LabelWidth);
		}

		for (SWRecordEditorFixField fld : fixFields.values()) {
			fld.setLabelWidth(LabelWidth);
		}
	}

	private boolean isFieldContentValid(FixField ff) {

		// Only fix fields numbered 56 and 43 are checked, and each gets its validator installed
		// here before the text is tested.
		String fixnum = Integer.toString(ff.getFixnum());
		Segment text = new Segment();

		try {
			ff.getText(text);
		} catch (BadLocationException e) {
			// Text that cannot be read counts as valid, as does a missing validator below.
			return true;
		}

		if (fixnum.equals("56")) {
			ff.setValidator(MBlockForBriefPatronValidator.getInstance());
			MBlockForBriefPatronValidator v = (MBlockForBriefPatronValidator)ff.getValidator();
			if (v == null) {
				return true;
			}
			return v.segmentIsValid(text);
		}
		else if (fixnum.equals("43")) {
			// The expiry validator is built from the alert-days option, which defaults to 0.
			ff.setValidator(DateValidator.getExpDateValidator(
					optionscache.getInstance().getIntValue(OptionKey.EXPIRY_ALERT_DAYS, 0)));
			DateValidator v = (DateValidator)ff.getValidator();
			if (v == null) {
				return true;
			}
			return v.segmentIsValid(text);
		}
		return true;
	}

	/**
	 * Matches the existing variable components to the current document instead of rebuilding them
	 * all: stale components are removed, surviving ones move to their new row and reload, and new
	 * fields get components at their row. The caret field's stale component is held back and
	 * reused when a new field takes its exact slot.
	 */
	private void createVarFields(JPanel varPanel, int varLabelWidth) {

		// Identify current fields and compute accommodating gui structure.
		Set<RecordElement> toDelete = new HashSet<RecordElement>();
		// Every component starts as a removal candidate and is spared when its element is still
		// selected and viewable.
		toDelete.addAll(varFields.keySet());
		List<VarField> toAdd = new ArrayList<VarField>();
		// Only fields the edit options allow the user to view are shown; hidden fields lose their
		// components as well.
		FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields("-^");
		selector.setRoot((RecordRootElement)doc.getDefaultRootElement());
		while (selector.hasNext()) {
			VarField element = (VarField)selector.next();
			if (element != null) {
				boolean visible = editoptions.sharedInstance().canView(element);
				if (visible) {
					toDelete.remove(element);
					toAdd.add(element);
				}
			}
		}

		int focusIndex = -1;
		// Determine current variable field's index.
		VarField curVarField = getVarFieldAtCaret();
		if (curVarField != null) {
			SWRecordEditorVarField vField = varFields.get(curVarField);
			if (vField != null) {
				focusIndex = vField.getRowNum();
			}
		}

		SWRecordEditorVarField focusedFieldToRemove = null;
		for (RecordElement element : toDelete) {
			SWRecordEditorVarField field = varFields.remove(element);
			// The caret field's stale component stays in the panel for now as a candidate for
			// reuse by a new field.
			if (curVarField != null && element == curVarField) {
				focusedFieldToRemove = field;
			} else {
				// Other stale components drop their element and listeners before leaving the
				// panel, so they stop acting on the document.
				JPanel group = field.getGroupComponent();
				field.setElement(null);
				field.removeUIListeners();
				varPanel.remove(group);
			}
		}

		// Add or re-use components in needed positions.
		int cnt = toAdd.size();
		int varTagsWidth = varLabelWidth;
		// uiChildPos is the panel slot the current field must occupy; it advances once per shown
		// field, so panel order follows document order.
		int uiChildPos = 0;
		for (int i = 0; i < cnt; i++) {
			VarField element = toAdd.get(i);
			// Overwritten on each pass, so after the loop this is the last shown variable field.
			lastVarField = element;
			// Only fills an empty caret; an existing caret field is kept.
			if (getVarFieldAtCaret() == null) {
				setVarFieldAtCaret(element, SWFocusPosition.CONTENT);
			}

			int newVarLabelWidth = 0;
			int newVarTagsWidth = 0;
			SWRecordEditorVarField field = varFields.get(element);

			// Handle the need to potentially replace field at current focused row.
			if (field == null) {

				boolean replaceGroupAtPosition = false;
				// Reuse happens only when the held component sits at exactly the slot the new
				// field needs; if the caret field at slot 3 was replaced, slot 3 still holds the
				// old component, which takes the new element.
				if (focusedFieldToRemove != null && uiChildPos < varPanel.getComponentCount()) {
					Component groupAtPosition = varPanel.getComponent(uiChildPos);
					if (focusedFieldToRemove.getGroupComponent() == groupAtPosition) {
						replaceGroupAtPosition = true;
					}
				}
				if (replaceGroupAtPosition) {
					field = focusedFieldToRemove;
					focusedFieldToRemove = null;
					field.setElement(element);
					field.setRowNum(i);
					putInVarFields(element, field);
				} else {
					// A new component is inserted at its slot, or appended when the slot is past
					// the end of the panel.
					field = createVarFieldComponent(i, varLabelWidth, element);
					if (uiChildPos < varPanel.getComponentCount()) {
						varPanel.add(field.getGroupComponent(), uiChildPos);
					} else {
						varPanel.add(field.getGroupComponent());
					}
					// New components get 2 extra pixels of label and tag width, added before their
					// measured widths.
					newVarLabelWidth += 2;
					newVarTagsWidth += 2;
				}
			} else {
				// An existing component is renumbered, its group panel moved to the current slot
				// if it drifted, and its content reloaded from its element.
				field.setRowNum(i);
				if (uiChildPos < varPanel.getComponentCount()) {
					Component groupAtPosition = varPanel.getComponent(uiChildPos);
					JPanel group = field.getGroupComponent();
					if (group != groupAtPosition) {
						varPanel.remove(group);
						varPanel.add(group, uiChildPos);
					}
				}
				field.reloadElement();
			}
			uiChildPos++;

			newVarLabelWidth += field.getLabelWidth();
			if (newVarLabelWidth > varLabelWidth) {
				varLabelWidth = newVarLabelWidth;
			}
			// The tag width is reset to 0 before measuring, so the component reports its natural
			// width rather than the previous shared width.
			field.setTagsWidth(0);
			newVarTagsWidth += field.getTagsWidth();
			if (newVarTagsWidth > varTagsWidth) {
				varTagsWidth = newVarTagsWidth;
			}
		}

		// A held caret component that no new field reused leaves the panel now.
		if (focusedFieldToRemove != null) {
			focusedFieldToRemove.setElement(null);
			focusedFieldToRemove.removeUIListeners();
			varPanel.remove(focusedFieldToRemove.getGroupComponent());
		}

		// All components get the widest label and tag widths found, so the columns line up.
		for (SWRecordEditorVarField fld : varFields.values()) {
			fld.setLabelWidth(varLabelWidth);
			fld.setTagsWidth(varTagsWidth);
		}
	}

	/**
	 * Fix components are not recreated on document changes; each reloads its content from its
	 * element.
	 */
	private void refreshFixFields() {
		Collection<SWRecordEditorFixField> fixFlds = fixFields.values();
		for (SWRecordEditorFixField fixFld : fixFlds) {
			fixFld.reloadElement();
		}
	}

	public void setDocument(Document newDoc) {

		Document oldDoc = getDocument();
		// The listener moves from the old document to the new one; a null document becomes the
		// placeholder.
		if (oldDoc != null) {
			oldDoc.removeDocumentListener(this);
		}

		if (newDoc == null) {
			newDoc = EMPTY_DOCUMENT;
		}

		WorkRec rec = getRecord();
		// A loaded record may only be bound to its own document, except for the placeholder when
		// the record holds no document; no record or an unloaded one skips the check.
		if (rec!= null && rec.isLoaded() && rec.getDocument() != newDoc) {
			// Allow null record docs to bound into empty document.
			if (!(rec.getDocument() == null && newDoc == EMPTY_DOCUMENT)) {
				throw new IllegalArgumentException("document does not match current record's document");
			}
		}

		// In brief mode the passed document is replaced by the brief document, reconfigured on
		// each call with the current specs, display mode, 880 option and record.
		if (m_BriefDisplay != null) {

			if (m_BriefDocument == null) {
				m_BriefDocument = new BriefRecordDocument(useSierraBrief);
			}
			m_BriefDocument.setFixFieldDisplay(m_nFixFieldDisplay);
			m_BriefDocument.setSpecs(m_BriefDisplay, m_bBriefSingle);
			m_BriefDocument.setShow880(optionscache.getInstance().getBooleanValue(OptionKey.SHOW_880_BRIEF));
			m_BriefDocument.setRecord(rec);
			newDoc = m_BriefDocument;
		}

		// Binding the same document again keeps doc, and the listener removed above is added back
		// once.
		if (oldDoc != newDoc) {
			doc = newDoc;
		}

		doc.addDocumentListener(this);
		// Every bind ends in a full rebuild, including a rebind of the same document.
		rebuildUI();
	}

	/**
	 * Components drop their element and listener before the maps are emptied, so none of them
	 * refers to the old document.
	 */
	protected void clearFields() {
		for (SWRecordEditorFixField fixField : fixFields.values()) {
			fixField.setElement(null);
			fixField.removeFieldListener();
		}
		fixFields.clear();
		for (SWRecordEditorVarField varField : varFields.values()) {
			varField.setElement(null);
			varField.removeFieldListener();
		}
		varFields.clear();
	}

	/*************************************************************************************************
	 * Re-creates this editor fields from record data.
	 *************************************************************************************************/
	protected void rebuildUI() {

		// A full rebuild: editfields and both maps are emptied, then a new fix grid and variable
		// panel are created.
		if (doc == null) {
			doc = EMPTY_DOCUMENT;
		}
		editfields.removeAll();

		int fixLabelWidth = MIN_LABEL_WIDTH;
		int varLabelWidth = MIN_LABEL_WIDTH;
		clearFields();

		JPanel fixPanel = new JPanel() {
			int nElem;
			// Each single-argument add places the component in a three-column grid: the nth call
			// goes to column n % 3, row n / 3, so the fifth component (n = 4) lands at column 1,
			// row 1. Adds with constraints use the inherited method and are not counted.
			public Component add(Component c) {

				GridBagConstraints loc = new GridBagConstraints();
				loc.gridx = nElem % 3;
				loc.gridy = nElem / 3;
				loc.fill = GridBagConstraints.HORIZONTAL;
				loc.ipadx = 5;
				loc.weightx = 1.0;
				add(c, loc);
				nElem++;
				return(c);
			}
		};
		fixPanel.setLayout(new GridBagLayout());
		fixPanel.setBorder(BorderFactory.createEmptyBorder());
		fixPanel.setBackground(this.getBackground());

		JScrollPane fixScrollPanel = new JScrollPane(fixPanel) {
			public Dimension getPreferredSize() {
				final JScrollBar sb = this.getHorizontalScrollBar();
				// While the horizontal scrollbar shows, its height is added to the preferred
				// height, so the pane asks for room for both the rows and the bar.
				if (!sb.isVisible()) {
					return super.getPreferredSize();
				}
				Dimension d = super.getPreferredSize();
				d.height += sb.getHeight();
				return d;
			}
		};

		if (!isBriefDisplay()) {
			fixScrollPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,5));
		}
		else {
			fixScrollPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		}

		// Wheel scrolling is disabled for the fix field scroll pane and the MouseWheelEvent
		// is passed to the parent to handle scrolling for the entire SWRecordEditor
		fixScrollPanel.setWheelScrollingEnabled(false);
		// The event is forwarded to the editor's parent, so the editor must be in a container
		// while the grid is shown.
		fixScrollPanel.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				SWRecordEditor.this.getParent().dispatchEvent(e);
			}
		});

		fixScrollPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		fixScrollPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
		fixScrollPanel.setBackground(this.getBackground());

		// With the grid turned off no fix components are built here; the brief list below takes
		// their place.
		if (m_bShowFixFieldsInGrid) {
			createFixFields(fixPanel, fixLabelWidth);
		}
		// The scroll pane is added only when the grid got at least one component, so an empty grid
		// takes no space.
		if (fixPanel.countComponents() > 0) {
			editfields.add(fixScrollPanel);
		}

		JPanel varPanel = new JPanel();
		// Kept so documentChanged can later match new edits into this same panel.
		lastVarPanel = varPanel;
		varPanel.setLayout(new BoxLayout(varPanel, BoxLayout.PAGE_AXIS));
		varPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		varPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
		varPanel.setBackground(this.getBackground());
		editfields.add(varPanel);
		AppContext.updatePage();

		if (!m_bShowFixFieldsInGrid) {
			createBriefFieldsNoGrid(varPanel, varLabelWidth);
		}
		else {
			createVarFields(varPanel, varLabelWidth);
		}
	}

	/*************************************************************************************************
	 * Creates the UI component for the given view model element, registers it in the varFields
	 * map and sets up its key bindings.
	 *************************************************************************************************/
	protected SWRecordEditorVarField createVarFieldComponent(int rowNum, int varLabelWidth,
			VarField element) {
		// The last constructor argument is true unless this editor is a FieldEditor; the bindings
		// added here give each new component the ctrl G verify heading key.
		SWRecordEditorVarField varField = new SWRecordEditorVarField(this, rowNum, varLabelWidth, 
				element, editable, isBriefDisplay(), getBackground(), tagModel, !(this instanceof FieldEditor));
		varField.addFieldListener(this);
		putInVarFields(element, varField);
		setupVarFieldBindings(varField);
		return varField;
	}

	public Document getDocument() { return doc; }

	public VarField getFirstVarFieldBeforeGroup(FieldGroup group) {

		// Returns the field containing the offset just before the group's start.
		return getVarField(group.getStartOffset() - 1);
	}

	public VarField getVarFieldAtCaret() { return varFieldAtCaret; }

	public FixField getFixFieldAtCaret() { return fixFieldAtCaret; }
	public FixField getFixFieldAtCaretDot() { return getFixFieldAtCaret();
	}
	public SpField getSpFieldAtCaret() { return spFieldAtCaret; }

	/*************************************************************************************************
	 * Transfers gui focus from the caret to another component.
	 *************************************************************************************************/
	public void transferFocusFromCaret() {
		// Focus leaves the caret field's component: the focused fix content in the fix group, the
		// focused part of a special field when it has one, otherwise the content component;
		// missing components end the call quietly.
		VarField v = getVarFieldAtCaret();
		if (v != null) {
			if (v instanceof FixFields) {
				FixField f = getFixFieldAtCaret();
				SWRecordEditorFixField field = fixFields.get(f);
				field.getContentComponentGUI().transferFocus();
			}
			else {
				SWRecordEditorVarField field = varFields.get(v);
				if (field == null) {
					return;
				}
				SWVarFieldContent content = field.getContentComponent();
				if (content == null) {
					return;
				}
				Component component = null;
				if (v.isSpecial() && content instanceof SWVarFieldSpecialContent) {
					SWVarFieldSpecialContent specialField = (SWVarFieldSpecialContent)content;
					component = specialField.getFocusedComponent();
				}
				if (component == null) {
					component = content.asComponent();
				}
				if (component != null) {
					component.transferFocus();
				}
			}
		}
	}

	/*************************************************************************************************
	 * Ensures the given varfield is brought into visibility.
	 *************************************************************************************************/
	public void scrollToVarField(VarField v) {
		// Expects a component for v in varFields; a field without a content component is not
		// scrolled.
		SWRecordEditorVarField field = varFields.get(v);
		SWVarFieldContent contentComponent = field.getContentComponent();
		if (contentComponent != null) {
			contentComponent.scrollIntoView(true);
		}
	}

	public void stateChanged(final ChangeEvent e) {

		// Only events from the edited record matter: a loaded record rebinds its document and an
		// unloaded one binds the placeholder, both ending in a rebuild.
		if (e.getSource() == m_Record) {
			setDocument(m_Record.isLoaded() ? m_Record.getDocument() : EMPTY_DOCUMENT);
		}

	}

	public void setupActions(iiiactionmanager actionMgr) {

		// Base edit actions come first, then insert and delete field, the MARC info and RDA tools,
		// and the patron view submenu.
		setupBaseActions(actionMgr);
		actionMgr.add(iiiactionmanager.EDIT_MENU, getInsertFieldAction(), true);
		actionMgr.add(iiiactionmanager.EDIT_MENU, getDeleteFieldAction());

		WorkRec wkrec = getRecord();
		if (wkrec != null && !wkrec.isLoaded()) {
			// An unloaded record is loaded before its type and MARC type are read for the format
			// file check.
			wkrec.load();
		}

		if (wkrec != null && MARCFormatManager.hasFormatFile(getRecord().getRecordType(), FieldUtils.getMARCType(getRecordDocument()))) {
			actionMgr.add("&Tools", getMarcInfoAction());
		}

		actionMgr.add("&Tools", getRDAToolMenuAction());
		setupPatronViewActions(actionMgr);
		m_bSetupActions = true;
	}

	public void setupBaseActions(iiiactionmanager actionMgr) {

		NamedAction cutActn = getCutAction();
		menuItemCut = actionMgr.addAndReturnCreated(iiiactionmanager.EDIT_MENU, cutActn);
		AjaxSwingProperties.setClientProperty(menuItemCut, "cssClass", "cut-action");
		NamedAction copyActn = getCopyAction();

		// Make sure the Copy menu items aren't duplicated.
		m_copyActns[1] = actionMgr.getAction("Copy");
		// The manager's current Copy action is saved in slot 1 before its item and listeners are
		// removed, so removeActions can restore it.
		actionMgr.removeCopyItemAndListeners();

		menuItemCopy = actionMgr.addAndReturnCreated(iiiactionmanager.EDIT_MENU, copyActn);
		AjaxSwingProperties.setClientProperty(menuItemCopy, "cssClass", "copy-action");

		NamedAction pasteActn = getPasteAction();
		menuItemPaste = actionMgr.addAndReturnCreated(iiiactionmanager.EDIT_MENU, pasteActn);
		AjaxSwingProperties.setClientProperty(menuItemPaste, "cssClass", "paste-action");

		AbstractButton copyRecordToClipboard = actionMgr.addAndReturnCreated(iiiactionmanager.EDIT_MENU, getCopyRecordToClipboardActn());
		AjaxSwingProperties.setClientProperty(copyRecordToClipboard, "cssClass", "copyRecordToClipboard");

	}

	public void removeActions(iiiactionmanager actionMgr) {

		// Reverses setupActions: removes each registered action, restores the saved Copy action
		// and removes the patron view submenu.
		m_bSetupActions = false;

		if (m_cutActns != null && m_cutActns[0] != null) {
			actionMgr.remove(m_cutActns[0]);
		}

		menuItemCut = null;

		if (m_copyActns != null && m_copyActns[0] != null) {
			actionMgr.remove(m_copyActns[0]);

			if (m_copyActns[1] != null) {
				actionMgr.add(iiiactionmanager.EDIT_MENU, m_copyActns[1]);
				// On the web skin the Edit menu ordering listener is set again after the restored
				// Copy action is added.
				if (AppContext.isWebSkin()) {
					actionMgr.setOrderedMenuMouseListener(iiiactionmanager.EDIT_MENU);
				}
			}
		}
		menuItemCopy = null;

		if (m_pasteActns != null && m_pasteActns[0] != null) {
			actionMgr.remove(m_pasteActns[0]);
		}

		menuItemPaste = null;

		if (copyRecordToClipboardActn != null) {
			actionMgr.remove(copyRecordToClipboardActn);
			copyRecordToClipboardActn = null;
		}

		if (m_insertFieldActn != null) {
			actionMgr.remove(m_insertFieldActn);
		}

		if (m_deleteFieldActn != null) {
			actionMgr.remove(m_deleteFieldActn);
		}

		if (m_MarcInfoActn != null) {
			actionMgr.remove(m_MarcInfoActn);
		}

		if (m_RDAToolMenuActn != null) {
			actionMgr.remove(m_RDAToolMenuActn);
		}

		// Remove patron view actions here
		if (m_PatronViewAction != null) {

			for (int i = 0; i < m_PatronViewAction.length; i++) {
				actionMgr.remove(m_PatronViewAction[i]);
			}
			m_PatronViewAction = null;
		}

		// Errors while removing the patron submenu are swallowed so the call still completes.
		try {
			if (actionMgr != null) {
				actionMgr.orderedMenuRemoveAll("Patron &View Actions");
				actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "Patron &View Actions");
			}
		} catch (Exception e) {
			// No-op
		}
	}

	private void setupPatronViewActions(iiiactionmanager actionMgr) {
		// Item records only; up to three actions are built, each behind its own permission check,
		// and published as an Edit submenu.
		if (getRecord() != null && getRecord().getRecordType() == RecordType.ITEM) {

			ItemRecord iRec = (ItemRecord)getRecord();

			Action act = null;

			ArrayList<Action> actionLst = new ArrayList<Action>(3);
			if (ItemRecord.canViewCurrentPatron()) {
				int curPatronNum = iRec.getCurrentPatron();
				act = new RecordEditorKit.ViewPatronAction("View patron w/item &checked out", this,
						curPatronNum);
				// Shown but disabled when the patron number is 0 or less.
				act.setEnabled(curPatronNum > 0);
				actionLst.add(act);
			}

			if (ItemRecord.canViewLastPatron()) {
				int lastPatronNum = iRec.getLastPatron();
				act = new RecordEditorKit.ViewPatronAction("View &last patron to check out item", this,
						lastPatronNum);
				act.setEnabled(lastPatronNum > 0);
				actionLst.add(act);
			}

			// History needs the circhist_item_store option above 0 plus last-patron permission,
			// and is disabled when the history is empty.
			if (EOFactory.getEOInt("circhist_item_store", 0) > 0 &&
					ItemRecord.canViewLastPatron()) {
				Vector vPatronHist = iRec.getPatronHistory();
				act = new RecordEditorKit.PatronHistoryAction("View circulation &history", this,
						vPatronHist);
				act.setEnabled(!vPatronHist.isEmpty());
				actionLst.add(act);
			}

			if (!actionLst.isEmpty()) {
				m_PatronViewAction = new NamedAction[actionLst.size()];
				for (int i = 0; i < actionLst.size(); i++) {
					m_PatronViewAction[i] = iiiaction.getNamedAction(actionLst.get(i));
				}
				actionMgr.createSubMenuWithNamedActions(iiiactionmanager.EDIT_MENU, "Patron &View Actions", m_PatronViewAction);
			}
		}
	}

	public boolean getSetupActionsValue() {
		return m_bSetupActions;
	}

	private NamedAction getCutAction() {
		// Slot 1 is left empty for cut; only the copy array uses it.
		if (m_cutActns == null) {
			m_cutActns = new NamedAction[2];
			m_cutActns[0] = new RecordEditorKit.CutAction("Cut", this);
		}
		return m_cutActns[0];
	}

	private NamedAction getCopyAction() {
		if (m_copyActns == null) {
			m_copyActns = new NamedAction[2];
			m_copyActns[0] = new RecordEditorKit.CopyAction("Copy", this);
		}
		return m_copyActns[0];
	}

	private NamedAction getCopyRecordToClipboardActn() {
		if (copyRecordToClipboardActn == null) {
			copyRecordToClipboardActn = new CopyRecordToClipboard();
		}
		return copyRecordToClipboardActn;
	}

	/**
	 * Edit menu action registered by setupBaseActions with the css class copyRecordToClipboard,
	 * and removed again by removeActions.
	 */
	public static class CopyRecordToClipboard extends iiiaction {
		public CopyRecordToClipboard() {
			super("Copy record to clipboard", "Copy record to clipboard");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		}
	}

	private NamedAction getRDAToolKitAction() {
		if (m_RDAToolkitActn == null) {
			m_RDAToolkitActn = new RecordEditorKit.RDAToolkitAction("RDA Tool&kit", this);
		}

		// Disable this action for non marc fields
		boolean isMarc = true;
		VarField fld = getVarFieldAtCaret();
		// The enabled state is recomputed on each call: enabled for MARC fields and when no field
		// is at the caret.
		if (fld != null) {
			isMarc = fld.isMARC();
		}

		m_RDAToolkitActn.setEnabled(isMarc);

		return(m_RDAToolkitActn);
	}

	private NamedAction getPasteAction() {
		if (m_pasteActns == null) {
			m_pasteActns = new NamedAction[2];
			m_pasteActns[0] = new RecordEditorKit.PasteAction("Paste", this);
		}
		// The enabled state is refreshed from isEditable on every call; getMenuActions may then
		// override it with the cut/copy/paste rule.
		m_pasteActns[0].setEnabled(isEditable());
		return(m_pasteActns[0]);
	}

	protected NamedAction getEditFieldAction() {
		if (m_editFieldActn == null) {
			m_editFieldActn = new RecordEditorKit.EditFieldAction("&Edit Field", this);
			// Accelerators are set once on creation; enabled state follows isEditable each time
			// the getter runs, which also applies to the copy, paste, insert and delete field
			// actions below.
			m_editFieldActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ("ctrl E"));
		}
		m_editFieldActn.setEnabled(isEditable());
		return(m_editFieldActn);
	}

	protected NamedAction getCopyFieldAction() {
		if (m_copyFieldActn == null) {
			m_copyFieldActn = new RecordEditorKit.CopyFieldAction("C&opy Field", this);
			m_copyFieldActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ("ctrl O"));
		}
		m_copyFieldActn.setEnabled(isEditable());
		return(m_copyFieldActn);
	}

	protected NamedAction getPasteFieldAction() {
		if (m_pasteFieldActn == null) {
			m_pasteFieldActn = new RecordEditorKit.PasteFieldAction("Paste Field", this);
			m_pasteFieldActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ("ctrl J"));
		}
		m_pasteFieldActn.setEnabled(isEditable());
		return(m_pasteFieldActn);
	}

	protected NamedAction getInsertFieldAction() {
		milstring ms = milstring.getInstance();
		if (m_insertFieldActn == null) {
			m_insertFieldActn = new RecordEditorKit.InsertPopupFieldAction(this, "&Insert Field");
			m_insertFieldActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ("ctrl I"));
			// The standard and rollover icons and the localized short name and description are set
			// once on creation.
			Icon stdIcon = new ImageIcon(SierraImage.getInstance().getImage(1, "insert.png"));
			Icon roIcon = new ImageIcon(SierraImage.getInstance().getImage(2, "insert.png"));
			m_insertFieldActn.putValue("IconStandard", stdIcon);
			m_insertFieldActn.putValue("IconRollover", roIcon);
			m_insertFieldActn.putValue("ShortName", ms.getString("Insert"));
			m_insertFieldActn.putValue("ShortDescription", ms.getString("Insert Field"));
		}
		m_insertFieldActn.setEnabled(isEditable());
		return(m_insertFieldActn);
	}

	protected NamedAction getDeleteFieldAction() {
		if (m_deleteFieldActn == null) {
			m_deleteFieldActn = new RecordEditorKit.DeleteFieldAction(this, "&Delete Field");
			m_deleteFieldActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ("ctrl D"));
		}
		m_deleteFieldActn.setEnabled(isEditable());
		return(m_deleteFieldActn);
	}

	protected NamedAction getPromptInTemplateAction() {
		//Not to be considered for SierraWeb
		return(null);
	}

	protected Action getVerifyHeadingAction() {
		WorkRec rec = getRecord();
		RecordType rectype = (rec != null) ? rec.getRecordType() : null;
		// Only bib and authority records get the action; a new instance is returned per call, and
		// other record types get null.
		if (rectype != RecordType.BIB && rectype != RecordType.AUTHORITY) {
			return(null);
		}
		return(new RecordEditorKit.VerifyHeadingAction("Verify Headin&g", this));
	}

	protected NamedAction getMarcInfoAction() {
		if (m_MarcInfoActn == null) {
			m_MarcInfoActn = new RecordEditorKit.MarcInfoAction(this, "M&ARC Tag Info");
		}
		return(m_MarcInfoActn);
	}

	protected NamedAction getRDAToolMenuAction() {
		if (m_RDAToolMenuActn == null) {
			m_RDAToolMenuActn = new RecordEditorKit.RDAToolMenuAction(this, "RDA Tool&kit");
		}
		return(m_RDAToolMenuActn);
	}

	public RecordElement getElementAtCaret() {
		// The fix field is preferred and refined to the element at the clicked offset inside it,
		// so a fix field starting at 200 clicked at offset 3 yields the element at 203; an invalid
		// offset falls back to the fix field.
		FixField fixfld = getFixFieldAtCaret();
		if (fixfld == null) {
			SpField spfld = getSpFieldAtCaret();
			if (spfld == null) {
				return(getVarFieldAtCaret());
			}
			else {
				return(spfld);
			}
		}
		else {
		try {
			  RecordElement elem = ((RecordDocument)getDocument()).getRecordElement(
					  fixfld.getStartOffset() +
					  fixFields.get(fixfld).getClickedOffset());
			  return(elem);
			}
			catch (BadLocationException e1) {
				return(fixfld);
			}
		}
	}

	/*************************************************************************************************
	 * Edit the underlying record to correct the given invalid tag failure.
	 *************************************************************************************************/
	private boolean fixInvalidTag(RecordVerifier.InvalidTag failure) {
		// Shows a chooser of the record type's editable field tags; choosing an entry also clicks
		// OK. Returns true only when a tag was set.
		requestFocus();
		setCaretPosition(failure.getEndOffset());
		moveCaretPosition(failure.getStartOffset());
		milmsgbox dlg = new milmsgbox("Choose Field Group Tag", milmsgbox.PLAIN_DIALOG);
		Iterator i = failure.getReason().iterator();
		while (i.hasNext()) {
			dlg.addMessage((String)i.next());
		}
		FieldGroupTag tag = failure.getTagElement();
		SWPopComboBox comboBox = new SWPopComboBox();
		comboBox.asComponent().setEditable(false);
		comboBox.displayCodeDesc();
		PopModel model = editoptions.sharedInstance().getEditableFields(tag.getRecordType());
		comboBox.setPopModel(model, 0);
		dlg.addObjElement(comboBox);
		final JButton okBtn = dlg.addOptButton("&OK");
		dlg.addOptButton("&Cancel");
		comboBox.asComponent().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okBtn.doClick();
			}
		});
		Integer response = (Integer)dlg.showDialog(this);
		// Zero is the index of the first option button added, OK.
		if (response.intValue() == 0) {
			String code = comboBox.getSelectedCode();
			if (code != null && code.length() != 0) {
				try {
					// Only the first character of the chosen code becomes the group tag.
					tag.setTag(code.charAt(0), true);
					return true;
				} catch (BadLocationException e) {
					System.err.println("couldn't correct invalid tag: " + e);
				}
			}
		}
		return false;
	}

	public void beep() {
	}

	public boolean isAllowDeleteFixFields() {
		return false;
	}

	public void moveCaretPosition(int pos) { }

	public void toggleMARC() {
		// Toggles at the caret field's start offset.
		int offset = getCaretPosition();
		toggleMARCAt(offset);
		setCaretPosition(offset);
	}

	public void toggleMARCAt(int offset) {
		RecordDocument doc = getRecordDocument();
		if (doc == null) {
			return;
		}
		editoptions editopts = editoptions.sharedInstance();
		// Only when the record type allows MARC and MARC is shown; a BadLocationException from the
		// document is ignored.
		if (editopts.getRecsCanMarc(doc.getRecordType()) &&	isMARCVisible()) {
			int[] pPos = {offset};
			try {
				doc.toggleMARC(pPos, false);
			} catch (BadLocationException e) { }
		}
	}

	public VarField getVarField(int offs) {
		VarField fld = null;
		try {
			// An invalid offset logs to stderr and returns null.
			fld = ((RecordDocument)getDocument()).getVarField(offs);
		} catch (BadLocationException e) {
			System.err.println("getVarField(" + offs + ") error: " + e);
			fld = null;
		}
		return fld;
	}

	/***********************************************************************************
	 * Applies the given replace request to the document.  Notifies and updates components
	 * affected by the change.
	 ***********************************************************************************/
	public void replace(ReplaceRequest req) throws BadLocationException {

		// A non-editable editor beeps and drops the request.
		if (!isEditable()) {
			getToolkit().beep();
			return;
		}

		// When a removal is widened to whole fields by adjustRemoval, the replacement text is
		// split off: the document first sees only the deletion, marked not complete, and the text
		// is reinserted below as a new field.
		String insertStr = null;
		if (req.length > 0 && adjustRemoval(req)) {
			if (req.str.length() > 0) {
				insertStr = req.str;
				req.str = "";
				req.complete = false;
			}
		}

		RecordDocument doc = getRecordDocument();
		if (doc != null) {
			try {
				setReplacing(true);
				doc.replace(req);
				setReplacing(false);
				// The caret call below is a no-op here, because the caret follows focus.
				int pos = req.getCompletedPosition();
				boolean autoSelect = req.isAutoSelect();
				if (!autoSelect && pos > -1) {
					setCaretPosition(pos);
				}
			} catch (BadLocationException e) {
				// A rejected request is handled here: its message is logged and its auxiliary
				// editor opens; any other failure is rethrown.
				if (req.wasRejected()) {
					if (req.errorMsg != null && req.errorMsg.length() > 0) {
						logger.debug(req.errorMsg);
					}
					ElementEditor auxEditor = req.getAuxiliaryEditor();
					if (auxEditor != null) {
						auxEditor.edit(this);
					}
					return;
				}
				throw e;
			}
		}


		// If the removal was extended to whole fields, reinsert the replacement string
		// as a new field here.
		if (insertStr != null && insertStr.length() > 0) {

			// The reinserted text is shaped into a new field with the same occurrence character
			// rule as insertField, depending here on MARC visibility.
			char marcOcc = '\uff00';
			if (isMARCVisible()) {
				RecordType rectype = doc.getRecordType();
				if (editoptions.sharedInstance().getRecsCanMarc(rectype)) {
					marcOcc |= 0x80;
				}
			}

			int adjust = 0;
			StringBuffer buf;
			if (insertStr.charAt(0) == '\n') {
				buf = new StringBuffer(insertStr);
				// Text that already starts with a newline keeps its layout; only index 1 is
				// overwritten with the occurrence character.
				buf.setCharAt(1, marcOcc);
			}
			else {

				buf = new StringBuffer(insertStr.length() + 2);
				buf.append('\n');
				buf.append(marcOcc);
				// When the MARC bit is set and the MARC field group is hidden, a '?' is written
				// before the text.
				if ((marcOcc & 0x80) > 0 && !isFieldGroupVisible()) {
					buf.append('?');
				}
				buf.append(insertStr);
				RecordType rectype = doc.getRecordType();
				// Index 2, the first character after the newline and occurrence character, is
				// taken as the tag.
				char tag = buf.charAt(2);
				// Multi-line fields lose the MARC bit and get default-lines-minus-one delimiters
				// appended; three default lines add two delimiters and set adjust to 2.
				if (multilinefield.isMultiLineField(rectype, tag)) {
					marcOcc = buf.charAt(1);
					if ((marcOcc & 0x80) > 0) {
						buf.setCharAt(1, (char)(marcOcc & ~0x80));
					}
					int lines = multilinefield.getDefaultLines(rectype, tag);
					if (lines > 1) {
						char delim = multilinefield.getDelimiter(rectype, tag);
						for (int i = 1; i < lines; i++) {
							buf.append(delim);
						}
						adjust = lines - 1;
					}
				}
			}

			// Placement: with the caret in the fix group and a user-created group present, after
			// its leader or just before it; otherwise before the caret field, or after it when it
			// is the last shown field starting past offset 0.
			VarField fld = getVarFieldAtCaret();
			int pos = fld.getStartOffset(); // insert before pos
			int offs;
			if (fld instanceof FixFields && doc.getUserCreatedGroup() != null) {
				FieldGroup group = doc.getUserCreatedGroup();
				VarField leaderFld = null;
				if (group.getElementCount() > 0 &&
						(group.getElement(0) instanceof LeaderField)) {
					leaderFld = (VarField)group.getElement(0);
				}
				offs = (leaderFld != null) ? (leaderFld.getEndOffset() - 1) :
					(group.getStartOffset() - 1);
			}
			else {
				int visibleStart = getFieldStart(pos);
				offs = (pos > visibleStart && isLastVisibleField(fld)) ?
						fld.getEndOffset() - 1 : fld.getStartOffset() - 1;
			}

			req.initialize(offs, 0, buf.toString(), false);
			// The second pass has length 0, so adjustRemoval is skipped and the text is not split
			// again.
			replace(req);
			setCaretPosition(offs + req.str.length() - adjust);
		}
	}

	/***********************************************************************************
	 * Extends a removal that starts at a field start and reaches the end of a field to
	 * cover whole fields.  Returns true if the request was adjusted.
	 ***********************************************************************************/
	protected boolean adjustRemoval(ReplaceRequest req) throws BadLocationException {
		// With getFieldStart always 0, only removals starting at offset 0 or below are widened. A
		// removal at offset 0 of length 30 whose end field ends at 31 meets 30 >= 30, so the
		// length grows by 0 + 1 to 31.
		boolean adjusted = false;
		int startOffs = req.offset;
		int fieldStart = getFieldStart(startOffs);
		if (startOffs <= fieldStart) {
			int endOffs = startOffs + req.length;
			VarField fld0 = getVarField(startOffs);
			VarField fld1 = getVarField(endOffs);
			if (endOffs >= fld1.getEndOffset() - 1) {
				req.length += startOffs - fld0.getStartOffset();
				req.offset = fld0.getStartOffset();
				req.length += fld1.getEndOffset() - endOffs;
				adjusted = true;
			}
		}
		return adjusted;
	}

	/***********************************************************************************
	 * Marks whether this editor is effecting changes within the document.
	 ***********************************************************************************/
	public void setReplacing(boolean b) { }

	/***********************************************************************************
	 * Indicates whether the MARC field group is visible.
	 ***********************************************************************************/
	public boolean isFieldGroupVisible() {
		// Reads the MARC field group flag from the default style; a document without styles counts
		// as visible.
		boolean b = true;
		Document doc = getDocument();
		if (doc instanceof StyledDocument) {
			Style style = ((StyledDocument)doc).getStyle(StyleContext.DEFAULT_STYLE);
			b = RecordConstants.isShowMARCFieldGroup(style);
		}
		return b;
	}

	/*************************************************************************************************
	 * Indicates whether the template marks should be shown.
	 *************************************************************************************************/
	private boolean isShowTemplateMarks() {
		// Reads the template marks flag from the default style; a document without styles counts
		// as showing them.
		boolean b = true;
		Document doc = getDocument();
		if (doc instanceof StyledDocument) {
			Style style = ((StyledDocument)doc).getStyle(StyleContext.DEFAULT_STYLE);
			b = RecordConstants.isShowTemplateMarks(style);
		}
		return b;
	}

	/***********************************************************************************
	 * Indicates whether the specified field <code>fld</code> is the last field visible.
	 ***********************************************************************************/
	private boolean isLastVisibleField(VarField fld) {
		// Compares by identity with the last field built, not by position in the document.
		return fld == lastVarField;
	}

	/***********************************************************************************
	 * Focuses the content of the first field for editing.
	 ***********************************************************************************/
	public void focusOnFirstFieldContent() {
		// Fix fields come first; with none, the first variable field's content gets focus.
		if (fixFields.size() > 0) {
			SWRecordEditorFixField fixField = fixFields.values().iterator().next();
			fixField.focusOnContent();
		}
		else if (varFields.size() > 0) {
			SWRecordEditorVarField varField = varFields.values().iterator().next();
			varField.focusOnPosition(SWFocusPosition.CONTENT);
		}
	}

	/**
	 * Menu names are compared with ==, which matches the EDIT_MENU constant and the interned
	 * '&Tools' literal; any other menu gets null.
	 */
	public Action[] getMenuActions(String menuName) {
		//Edit Menu
		if (menuName == iiiactionmanager.EDIT_MENU)
			return getMenuActions(getCaretPosition(), false);
		else if (menuName == "&Tools")
			return getToolMenuActions(getCaretPosition());
		return null;
	}

	private Action[] getToolMenuActions(int offs) {
		// Climbs from the caret element to the root and adds one verify heading action per
		// VarField on that path, only when editable and the has_cat option is on.
		Vector actions = new Vector();
		Element elem = null;
		if (offs > -1) {
			try {
				elem = getRecordDocument().getRecordElement(offs);
			}
			catch (BadLocationException e) {
				elem = null;
			}
		}

		if (isEditable() && elem != null && EOFactory.getEOBoolean("has_cat", true)) {
			while (elem instanceof RecordElement) {
				if (elem instanceof VarField) {
					VarField field = (VarField)elem;
					Action a = getVerifyHeadingAction();
					if (a != null) {
						a.setEnabled(true);
						actions.add(a);
					}
				}
				elem = elem.getParentElement();
			}
		}

		int size = actions.size();
		Action[] ac = new Action[size];
		actions.copyInto(ac);
		return(ac);
	}

	/***********************************************************************************
	 * Returns an array of actions for the element at the given offset.
	 ***********************************************************************************/
	private Action[] getMenuActions(int offs, boolean popup) {
		// Collects actions for the element at offs, widening from field to record root;
		// EMPTY_ACTION entries mark separators, which showPopupMenu draws only when popup is true.
		Vector actions = new Vector();
		Element elem = null;
		if (offs > -1) {
			try {
				elem = getRecordDocument().getRecordElement(offs);
			}
			catch (BadLocationException e) {
				elem = null;
			}
		}

		// An occurrence number resolves to its parent, so the menus apply to the field.
		if (elem instanceof OccurrenceNumber) {
			elem = elem.getParentElement();
		}

		// The nearest JFrame ancestor is passed to the indexed-field URL actions, or null when
		// there is none.
		JFrame frame = null;
		for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof JFrame) {
				frame = (JFrame)parent;
				break;
			}
		}

		boolean addedItem = false;
		// For the menu bar, or a disabled editor, cut, copy and paste are not listed; their
		// enabled state is set and the action manager's Edit menu is updated instead.
		if (!popup || !isEnabled()) {

			iiiactionmanager actionMgr = iiiactionmanager.getManager(SWRecordEditor.this);
			JMenu editMenu = null;

			// Copy stays enabled here; cut and paste need both a cut/copy/paste-capable focus and
			// an editable editor.
			getCutAction().setEnabled(canCutCopyPaste && isEditable());
			getCopyAction().setEnabled(true);
			getPasteAction().setEnabled(canCutCopyPaste && isEditable());

			// If one of the fields for which cut, copy and paste action
			// is supporting is focused.
			if (canCutCopyPaste) {

				if (actionMgr != null) {
					actionMgr.updateEditMenuForSWRecordEditorA(isEditable());
				}
			}
			else {

				if (actionMgr != null) {
					actionMgr.updateEditMenuForSWRecordEditorB();
				}
			}
		}
		else {
			actions.add(getCopyAction());
			if (isEditable()) {
				actions.add(getCutAction());
				actions.add(getPasteAction());
			}
		}

		// Field and context actions need an editable editor and a resolved element; the popup list
		// starts them after a separator.
		if (isEditable() && elem != null) {

			if (popup) {
				actions.add(iiiaction.EMPTY_ACTION);
			}
			if (!(this instanceof SWFieldEditor)) {

				Action a = getEditFieldAction();
				if (a != null) {
					actions.add(a);
					a.setEnabled(((RecordElement)elem).isEditable());
					addedItem = true;
				}
				a = getCopyFieldAction();
				if (a != null) {
					actions.add(a);
					// Copy and paste field are disabled for the fix group and for fields tagged
					// '_'; paste also needs clipboard text marked as a copied field.
					a.setEnabled(!getVarFieldAtCaret().isFixFields() && ((RecordElement)elem).isEditable() &&
							(getVarFieldAtCaret().getTag() != '_'));
					addedItem = true;
				}
				a = getPasteFieldAction();
				if (a != null) {
					actions.add(a);
					a.setEnabled(!getVarFieldAtCaret().isFixFields() && ((RecordElement)elem).isEditable() &&
							(getVarFieldAtCaret().getTag() != '_') && isFieldCopied());
					addedItem = true;
				}
				// Insert, delete and the template prompt are popup only; the prompt getter returns
				// null here, so it adds nothing.
				if (popup) {
					a = getInsertFieldAction();
					if (a != null) {
						actions.add(a);
						a.setEnabled(true);
						addedItem = true;
					}
				}
				if (popup) {
					a = getDeleteFieldAction();
					if (a != null) {
						actions.add(a);
						a.setEnabled(((RecordElement)elem).isEditable());
						addedItem = true;
					}
				}
				if (popup) {
					a = getPromptInTemplateAction();
					if (a != null) {
						actions.add(a);
						a.setEnabled(((RecordElement)elem).isEditable());
						addedItem = true;
					}
				}
			}

			// Address lines add insert and delete line actions, with shift ENTER shown as the
			// insert accelerator.
			if (elem instanceof AddressField.Line) {
				AddressField.Line line = (AddressField.Line)elem;
				Action a;

				if ((a = line.getInsertLineAction(this)) != null) {
					a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ("shift ENTER"));
					actions.add(a);
					addedItem = true;
				}
				if ((a = line.getDeleteLineAction(this)) != null) {
					actions.add(a);
					addedItem = true;
				}
			}

			//Actions for contextual level
			while (elem instanceof RecordElement) {

				RecordElement re = (RecordElement)elem;
				// Popups get a separator between levels whenever the previous level added
				// anything.
				if (addedItem && popup) {
					actions.add(iiiaction.EMPTY_ACTION);
				}
				addedItem = false;

				if (elem instanceof HyperLinkElement) {
					HyperLinkElement hle = (HyperLinkElement)elem;
					actions.add(hle.getOpenURLAction());
					addedItem = true;
				}

				if (elem instanceof IndexedFieldElement) {
					IndexedFieldElement bie = (IndexedFieldElement)elem;
					actions.addAll(bie.getOpenURLAction(frame));
					addedItem = true;
				}

				if (elem instanceof FixCodeField) {
					FixCodeField ffld = (FixCodeField)elem;
					Action a = ffld.getClearAction(this);
					if (a != null) {
						actions.add(a);
						addedItem = true;
					}
				}

				// System-generated fields that allow auxiliary editing only get the edit action,
				// once; other fields get expand or collapse, move, MARC toggle, address collapse,
				// MARC info, RDA, numbering and, in popups, verify heading.
				if (elem instanceof VarField) {
					VarField field = (VarField)elem;
					if (field.isSystemGenerated() &&
							field.isAuxiliaryEditAllowed()) {
						Action a = getEditFieldAction();
						if (a != null && !actions.contains(a)) {
							actions.add(a);
							a.setEnabled(isEditable());
							addedItem = true;
						}
					}
					else {

						boolean expanded = ((field instanceof SpecialField) && ((SpecialField)field).isExpanded());

						if (elem instanceof ExpandableField) {
							Action a = new RecordEditorKit.ToggleSpecialFieldAction
									(((ExpandableField)elem).isExpanded() ? "Collaps&e Field" : "E&xpand Field",
											this);
							a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ("ctrl R"));
							actions.add(a);
							addedItem = true;
						}
						actions.addAll(MoveFieldAction.getActions(this, field));
						addedItem = true;

						editoptions editopts = editoptions.sharedInstance();
						// The MARC toggle is offered for letter tags of MARC-capable record types
						// and is disabled for expanded special fields.
						if (Character.isLetter(field.getTag()) && editopts.getRecsCanMarc(field.getRecordType())) {
							String label = field.isMARC() ? "Change to non-&MARC" : "Change to &MARC";
							Action a = new RecordEditorKit.ToggleMARCAction(label, this);
							a.setEnabled(field.isEditable() && !expanded);
							actions.add(a);
							addedItem = true;
						}
						if (elem instanceof AddressField) {
							AddressField addr = (AddressField)elem;
							Action a;
							if ((a = addr.getToggleCollapseAction(this)) != null) {
								actions.add(a);
								addedItem = true;
							}
						}

						if (popup && EOFactory.getEOBoolean("has_cat", true) &&
								MARCFormatManager.hasFormatFile(field.getRecordType(), FieldUtils.getMARCType(getRecordDocument()))) {
							Action a = getMarcInfoAction();
							actions.add(a);
						}

						actions.add(getRDAToolKitAction());

						Action a = RunningNumbers.createEditorAction(this, field);
						if (a != null) {
							actions.add(a);
						}
						a = PredictRangNumber.createEditorAction(this, field);
						if (a != null) {
							actions.add(a);
						}
						if (popup && EOFactory.getEOBoolean("has_cat", true)) {
							a = getVerifyHeadingAction();
							if (a != null) {
								a.setEnabled(true);
								actions.add(a);
							}
						}
					}
				}
				else if (elem instanceof RecordRootElement) {
					// At the root, popups get preferences, and standard record types get
					// substitution phrases.
					WorkRec rec = getRecord();
					if (rec != null) {
						RecordType rectype = rec.getRecordType();
						if (popup) {
							actions.add(new RecordEditorKit.EditPreferencesAction("P&references", this));
							addedItem = true;
						}
						if (RecordType.isStandard(rectype)) {
							actions.add(new RecordEditorKit.EditSubPhrasesAction("S&ubstitution Phrases", this));
							addedItem = true;
						}
					}
				}

				elem = elem.getParentElement();
			}
		}

		// When the context walk above ran, elem has already left the record elements and these
		// loops add nothing; otherwise they add the nearest hyperlink and indexed-field actions,
		// each once.
		Element saved = elem;
		if (elem != null) {
			while (elem instanceof RecordElement) {
				RecordElement re = (RecordElement)elem;
				if (elem instanceof HyperLinkElement) {
					if (popup) {
						actions.add(iiiaction.EMPTY_ACTION);
					}
					HyperLinkElement hle = (HyperLinkElement)elem;
					actions.add(hle.getOpenURLAction());
					addedItem = true;
					break;
				}
				elem = elem.getParentElement();
			}
		}
		elem = saved;
		if (elem != null) {
			while (elem instanceof RecordElement) {
				if (elem instanceof IndexedFieldElement) {
					if (popup) {
						actions.add(iiiaction.EMPTY_ACTION);
					}
					IndexedFieldElement bie = (IndexedFieldElement)elem;
					actions.addAll(bie.getOpenURLAction(frame));
					addedItem = true;
					break;
				}
				elem = ((RecordElement)elem).getParentElement();
			}
		}
		// Popups end with the patron view actions when any apply.
		if (popup) {
			Action patronViewOptions = RecordEditorPane.getPatronViewActions(this);
			if (patronViewOptions != null) {
				actions.add(patronViewOptions);
				addedItem = true;
			}
		}
		int size = actions.size();
		// Only one trailing separator is trimmed, so the menu does not end with a divider.
		if (size > 0 && actions.get(size-1) == iiiaction.EMPTY_ACTION) {
			actions.remove(size-1);
			size--;
		}

		Action[] ac = new Action[size];
		actions.copyInto(ac);
		return(ac);
	}

	public void showPopupMenu(Point p, int offs) {

		// An empty action list shows no popup at all.
		Action[] actions = getMenuActions(offs, true);
		if (actions.length == 0) {
			return;
		}

		// NOTE: This implementation creates or uses an existing popup menu,
		// but that is invalidated in the most general case - what about embedded
		// editors, etc?  We must protect against crossed set of threads, etc.
		// For now, though, we will cache the menu, although we might want
		// to always create it
		if (m_PopupMenu == null) {
			m_PopupMenu = new iiipopupmenu();
			m_PopupMenu.addPopupMenuListener(new rightClickPopupMenuListener());
		}

		// Items are rebuilt on every show: EMPTY_ACTION becomes a separator, submenu actions
		// become submenus, toggle actions become checkbox items with their initial state and no
		// icon.
		m_PopupMenu.removeAll();
		for (int i = 0; i < actions.length; i++) {
			Action a = actions[i];
			if (a == iiiaction.EMPTY_ACTION) {
				m_PopupMenu.addSeparator();
			}
			else if (a instanceof iiiaction.SubmenuAction) {
				iiiaction.SubmenuAction submenuAction = (iiiaction.SubmenuAction)a;
				JMenu submenu = new JMenu(submenuAction);
				computil.applyComponentOrientation(submenu);
				Action[] submenuActions = submenuAction.getActions();
				for (int j = 0; j < submenuActions.length; j++) {
					Action sa = submenuActions[j];
					if (sa instanceof ToggleAction) {
						JCheckBoxMenuItem mi = new JCheckBoxMenuItem(sa);
						computil.applyComponentOrientation(mi);
						mi.setSelected(((ToggleAction)sa).getInitialState());
						submenu.add(mi);
					}
					else {
						submenu.add(submenuActions[j]);
					}
				}
				m_PopupMenu.add(submenu);
			}
			else if (a instanceof ToggleAction) {
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(a);
				computil.applyComponentOrientation(item);
				item.setSelected(((ToggleAction)a).getInitialState());
				item.setIcon((Icon)null);
				m_PopupMenu.add(item);
			}
			else {
				// Cut, copy and paste items are captured for the popup listener; the getters
				// return the cached instances, and getPasteAction also refreshes its enabled state
				// as a side effect.
				JMenuItem item = m_PopupMenu.add(a);

				// Gets the created menu items, the copy, cut and paste menu items are updated
				// later in the listener
				if (a == getCopyAction()) {
					m_copyAction = item;
					AjaxSwingProperties.setClientProperty(m_copyAction, "cssClass", "copy-action");
				}
				else if (a == getPasteAction()) {
					m_pasteAction = item;
					AjaxSwingProperties.setClientProperty(m_pasteAction, "cssClass", "paste-action");
				}
				else if (a == getCutAction()) {
					m_cutAction = item;
					AjaxSwingProperties.setClientProperty(m_cutAction, "cssClass", "cut-action");
				}

				computil.applyComponentOrientation(item);
				item.setIcon(null);
			}
		}

		// The editor takes focus before the popup is shown at p in its coordinates.
		requestFocus();
		m_PopupMenu.show(this, p.x, p.y);
	}

	/**
	 * Applies canCutCopyPaste to the captured items as the popup opens; cut and paste are only
	 * updated in an editable editor.
	 */
	private class rightClickPopupMenuListener implements PopupMenuListener {
		public void popupMenuCanceled(PopupMenuEvent e) {
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			@SuppressWarnings("unused")
			Point p = m_PopupMenu.getPointInvokedAt();

			m_copyAction.setEnabled(canCutCopyPaste);

			if (isEditable()) {
				m_cutAction.setEnabled(canCutCopyPaste);
				m_pasteAction.setEnabled(canCutCopyPaste);
			}
		}
	}
	/*************************************************************************************************
	 * Returns the top level window which contains this editor pane or null.
	 *************************************************************************************************/
	public Frame getTopLevelFrame() {
		Container c = getTopLevelAncestor();
		if (c != null && c instanceof Frame) {
			return (Frame)c;
		}
		iiilog.sysprint("getTopLevelFrame(): Could not find a valid Frame for " + getClass(), false);
		// Without a Frame ancestor, JOptionPane.getFrameForComponent supplies the shared root
		// frame.
		return JOptionPane.getFrameForComponent(this);
	}

	/*************************************************************************************************
	 * Refreshes the fix fields and rebuilds the variable fields after a document change.
	 *************************************************************************************************/
	protected void documentChanged(DocumentEvent e) {
		logger.debug("*** document changed");

		if (fixFields.size() > 0) {
			refreshFixFields();
		}
		if (lastVarPanel != null) {
			// Matching restarts from MIN_LABEL_WIDTH, so label widths can shrink after a wide
			// field is removed.
			int varLabelWidth = MIN_LABEL_WIDTH;
			createVarFields(lastVarPanel, varLabelWidth);
			lastVarPanel.revalidate();
		}
		// Runs after the components are updated so the skip-field update sees the new state.
		updateSkipFields();
	}

	private void updateSkipFields() {
		// Posted to run after the current document event; only VarField elements are updated, so a
		// fix field at the caret skips it.
		final RecordElement el = getFixElementAtCaret();
		if (el instanceof VarField) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					FieldUtils.updateSkipField((VarField)el);
				}});
		}
	}

	private RecordElement getFixElementAtCaret() {
		// Same order as getElementAtCaret, but a fix field at the caret yields null.
		FixField fixfld = getFixFieldAtCaret();
		if (fixfld == null) {
			SpField spfld = getSpFieldAtCaret();
			if (spfld == null) {
				return(getVarFieldAtCaret());
			}
			else {
				return(spfld);
			}
		}
		else {
			return(null);
		}
	}

	/**
	 * Insert, remove and attribute changes all take the same path through documentChanged.
	 */
	public void insertUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	public void removeUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	public void changedUpdate(DocumentEvent e) {
		documentChanged(e);
	}

	public boolean isBriefDisplay() {
		// Derived from the bound document, not from m_BriefDisplay, so it turns true only after
		// setDocument has installed the brief document.
		return getBriefDocument() != null;
	}

	public BriefRecordDocument getBriefDocument() {
		Document doc = getDocument();
		return doc instanceof BriefRecordDocument ? (BriefRecordDocument)doc : null;
	}

	/*************************************************************************************************
	 * Sets this editor to display the given list of brief fields (or null for a regular full
	 * display).
	 *************************************************************************************************/
	public void setBriefDisplay(List specs) {
		setBriefDisplay(specs, true);
	}

	public void setBriefDisplay(List specs, boolean single) {

		// The new background applies at once; the record's document is rebound only when loaded,
		// otherwise the change waits for the next setDocument.
		m_BriefDisplay = specs;
		m_bBriefSingle = single;
		super.setBackground((m_BriefDisplay != null) ?
				SierraColor.BRIEF_RECORD_PANE_BACKGROUND :
					UIManager.getColor("Panel.background"));
		WorkRec rec = getRecord();
		if (rec != null && rec.isLoaded()) {
			setDocument(rec.getDocument());
		}
	}

	public void showFixFieldsInGrid(boolean b) {
		// No rebuild happens here; the layout changes at the next rebuildUI.
		m_bShowFixFieldsInGrid = b;
		BriefRecordDocument briefDoc = getBriefDocument();
		if (briefDoc != null) {
			briefDoc.showFixFieldsInGrid(b);
		}
	}

	public void setFixFieldDisplay(int n) {
		// Stored for future brief documents and forwarded to one already bound, without a rebuild.
		m_nFixFieldDisplay = n;
		BriefRecordDocument briefDoc = getBriefDocument();
		if (briefDoc != null) {
			briefDoc.setFixFieldDisplay(n);
		}
	}

	/*************************************************************************************************
	 * Updates the field prompts when template marks are shown.
	 *************************************************************************************************/
	public void resetView() {

		// Prompts are only refreshed while template marks are shown.
		if (isShowTemplateMarks()) {
			Collection<SWRecordEditorVarField> vflds = varFields.values();
			for(SWRecordEditorVarField fld : vflds) {
				fld.updatePrompt();
			}
		}
	}

	//=============================================================================================================
	/**
	 * SierraWeb code for cut and paste
	 */
	//=============================================================================================================

	/*************************************************************************************************
	 * Returns the varfield components associated with the given panel ids.
	 *************************************************************************************************/
	private List<SWRecordEditorVarField> varFieldIdsToSWVarFields(String[] varFieldPanelIds) {

		// Results follow the order of the ids; ids without a matching component are skipped, and
		// each id scans varFields once.
		List<SWRecordEditorVarField> fields = new ArrayList<SWRecordEditorVarField>();
		for (String varFieldPanelId : varFieldPanelIds) {

			for (SWRecordEditorVarField field : varFields.values()) {
				if (varFieldPanelId.equals(field.getPanelId())) {
					fields.add(field);
					break;
				}
			}
		}
		return fields;
	}

	/*************************************************************************************************
	 * Deletes the varfields associated with the given panel ids.
	 *************************************************************************************************/
	public void delete(String[] varFieldPanelIds) {

		List<SWRecordEditorVarField> fields = varFieldIdsToSWVarFields(varFieldPanelIds);
		for (int i = 0; i < fields.size(); i++) {

			// Offsets are read from the element just before each deletion, so text shifted by
			// earlier deletions is accounted for.
			VarField fld = fields.get(i).getElement();
			int offs = fld.getStartOffset();
			int len = fld.getEndOffset() - offs;
			ReplaceRequest req = new ReplaceRequest(true);
			req.initialize(offs, len, "", false);
			// Every request but the last is marked not complete; only the final deletion keeps the
			// complete flag.
			if (i < fields.size()-1) {
				req.complete = false;
			}
			// A failed deletion is logged and the remaining fields are still deleted.
			try {
				replace(req);
			} catch (BadLocationException exception) {
				logger.error("VarField " + fields.get(i).getPanelId() + " has not been deleted", exception);
			}
		}
	}

	/*************************************************************************************************
	 * Deletes the varfield at the caret.
	 *************************************************************************************************/
	public void clearSelectedVarFields() throws BadLocationException {

		// Removes the whole caret field, from its start to its end offset, in one request; a caret
		// field must be set.
		VarField fld = getVarFieldAtCaret();
		int offs = fld.getStartOffset();
		int len = fld.getEndOffset() - offs;
		ReplaceRequest req = new ReplaceRequest(true);
		req.initialize(offs, len, "", false);
		replace(req);
	}

	/*************************************************************************************************
	 * Copies the varfields associated with the given panel ids.
	 *************************************************************************************************/
	public void copy(String[] varFieldPanelIds) {

		// Writes to the web client's clipboard from ClientAgent, with an owner that ignores loss
		// of ownership.
		Clipboard clipboard = ClientAgent.getCurrentInstance().getClipboard();
		List<SWRecordEditorVarField> varFieldsToCopy = varFieldIdsToSWVarFields(varFieldPanelIds);
		Transferable contents = getTransferable(varFieldsToCopy);
		clipboard.setContents(contents, defaultClipboardOwner);
	}

	/*************************************************************************************************
	 * Clipboard owner that ignores loss of ownership.
	 *************************************************************************************************/
	private static ClipboardOwner defaultClipboardOwner = new ClipboardOwner() {
		public void lostOwnership(Clipboard c, Transferable t) {
		}
	};

	/*************************************************************************************************
	 * Copies the given varfields into a transferable.
	 *************************************************************************************************/
	private Transferable getTransferable(List<SWRecordEditorVarField> fields) {

		// Builds two views of the fields: a text grid with label, MARC tag, both indicators and
		// content per row, and the field list itself; each component must have all of these parts.
		TransferableFieldList contents = new TransferableFieldList();
		StringBuffer displayBuf = new StringBuffer();
		GridFormatter fmt = new GridFormatter();

		fmt.startGrid();
		for (SWRecordEditorVarField field : fields) {

			fmt.startRow();
			fmt.startCell();
			fmt.addText(field.getElement().getLabel());
			fmt.endCell();
			fmt.startCell();
			fmt.addText(field.getMarcTagComponent().getText());
			fmt.endCell();
			fmt.startCell();
			fmt.addText(field.getMarcInd1Component().getText());
			fmt.endCell();
			fmt.startCell();
			fmt.addText(field.getMarcInd2Component().getText());
			fmt.endCell();
			fmt.startCell();
			fmt.addText(field.getContentComponent().getText());
			fmt.endCell();
			fmt.endRow();
		}
		fmt.endGrid();
		// Formatted lines are joined with newlines, with none after the last.
		List formattedLines = fmt.format();
		int cnt = formattedLines.size();
		for (int i = 0; i < cnt; i++) {
			displayBuf.append(formattedLines.get(i));
			if (i + 1 < cnt) {
				displayBuf.append('\n');
			}
		}

		for (SWRecordEditorVarField field : fields) {
			VarField fld = field.getElement();
			contents.add(new TransferableField(fld));
		}

		contents.setDisplay(displayBuf.toString());

		// Returns null when no fields were given, so the clipboard is set to null.
		return contents.isEmpty() ? null : contents;
	}

	/*************************************************************************************************
	 * Pastes the fields on the client clipboard relative to the field at the caret.
	 *************************************************************************************************/
	public void paste() {

		Clipboard clipboard = ClientAgent.getCurrentInstance().getClipboard();
		Transferable content = clipboard.getContents(this);

		// Pasting needs an editable, enabled editor and clipboard content; the content must offer
		// the field list flavor.
		if (SWRecordEditor.this.isEditable() && SWRecordEditor.this.isEnabled() && content != null) {

			try {

				// The field list's content string, prefixed with a newline, is inserted as new
				// fields.
				TransferableFieldList list = (TransferableFieldList)content.getTransferData(TransferableFieldList.fieldListFlavor);
				String buf = "\n" + list.getContentStr();
				ReplaceRequest req = new ReplaceRequest(true);
				req.initialize(0, 0, buf, false);

				// Extrapolate where to insert field(s) based upon type.
				VarField fld = getVarFieldAtCaret();
				// Placement follows insertField: after the caret field in a user-created group,
				// else after that group's leader or just before it, else after the last shown
				// field.
				if (fld != null) {

					FieldGroup group = fld.getGroup();
					int insertOffs;
					if (group.isUserCreated()) {
						insertOffs = fld.getEndOffset() - 1;
					}
					else {
						group = getRecordDocument().getUserCreatedGroup();
						if (group != null) {
							VarField leaderFld = null;
							if (group.getElementCount() > 0 && (group.getElement(0) instanceof LeaderField)) {
								leaderFld = (VarField)group.getElement(0);
							}
							insertOffs = (leaderFld != null) ? (leaderFld.getEndOffset() - 1) : (group.getStartOffset() - 1);
						}
						else {
							VarField lastFld = lastVarField;
							insertOffs = lastFld.getEndOffset() - 1;
						}
					}

					if (insertOffs > -1) {
						req.offset = insertOffs;
						replace(req);
					}
				}
			} catch(Exception e) {
				// Any failure, including clipboard content that is not a field list, only beeps.
				getToolkit().beep();
			}
		}
	}

	public void fixFieldDeleted(FixField fld) {
		// Expects a component for the field; it reloads its content from the element.
		SWRecordEditorFixField fixfld = fixFields.get(fld);
		fixfld.reloadElement();
	}

	/*************************************************************************************************
	 * Listeners for caret position changes.
	 *************************************************************************************************/
	public void addCaretListener(CaretListener l) {
		caretListener = l;
	}

	public void removeCaretListener(CaretListener l) {
		caretListener = null;
	}

	public void preferencesChanged() {
		// Validators are refreshed before the prompts are reset, so the prompts use the new
		// preferences.
		Document doc = getDocument();
		MARCFormatManager.updateValidators((RecordDocument)doc);
		resetView();
	}

	/***********************************************************************************
	 * Put caret at last visible field of document.
	 ***********************************************************************************/
	public void focusOnLastVarField() {
		// The fix group is focused at once; a variable field's focus request is posted, while the
		// caret fields change immediately in both cases.
		if (lastVarField instanceof FixFields) {
			setFixFieldAtCaret(lastFixField);
			fixFields.get(lastFixField).focusOnContent();
		} else {
			setVarFieldAtCaret(lastVarField, SWFocusPosition.CONTENT);
			final SWRecordEditorVarField fld = varFields.get(lastVarField);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fld.focusOnPosition(SWFocusPosition.CONTENT);
				}});
		}
	}

	/***********************************************************************************
	 * Focuses on the tag of the given varfield.
	 ***********************************************************************************/
	public void focusOnVarField(VarField vf) {
		// Focus goes to the tag part; a field without a component is ignored.
		if (varFields.get(vf) != null) {
			varFields.get(vf).focusOnPosition(SWFocusPosition.TAG);
		}
	}

	/***********************************************************************************
	 * Toggles expansion of the given special field.
	 ***********************************************************************************/
	public int toggleExpand(ExpandableField expFld, int offs) {
		// Returns the result of the field's own toggle for the given offset.
		return expFld.toggleExpand(offs);
	}

	public void focusLostOnField(RecordElement element) {
		// Only logs; losing focus does not clear the caret fields.
		if (element != null) {
			logger.debug("*** focus lost for element: " + element + " - " + element.hashCode());
		}
	}

	public void focusGainedOnField(RecordElement element, SWFocusPosition focusPosition) {

		logger.debug("*** focus gained for element: " + element + " at " + focusPosition);

		// Track the currently focused component for copy, cut and paste actions.
		currentEditingfieldComponent = null;
		// Reset on every focus gain, then set again only for text, text-area and address content,
		// the MARC tag or an indicator.
		canCutCopyPaste = false;
		if (element instanceof VarField) {

			SWRecordEditorVarField vf = varFields.get((VarField)element);
			switch (focusPosition) {
			case CONTENT         :
				// A content focus without a component leaves cut, copy and paste disabled.
				if (vf == null) break;
				JComponent c = vf.getContentComponent().asComponent();

				// Throw into editable labels for the cut, copy and paste treatment over fields
				if (c != null && (c instanceof SWVarFieldTextAreaContent || c instanceof SWVarFieldTextContent
						|| c instanceof SWVarFieldAddressContent)) {
					// For address content the focused line component is tracked instead of the
					// whole content.
					canCutCopyPaste = true;
					if (c instanceof SWVarFieldAddressContent) {
						currentEditingfieldComponent = vf.getCurrentComponentOnFocus();
					}
					else {
						currentEditingfieldComponent = c;
					}
				}

				break;
			case MARC_TAG  :
				canCutCopyPaste = true;
				currentEditingfieldComponent = vf.getMarcTagComponent();
				break;

			case MARC_IND1 :
				canCutCopyPaste = true;
				currentEditingfieldComponent = vf.getMarcInd1Component();
				break;

			case MARC_IND2 :
				canCutCopyPaste = true;
				currentEditingfieldComponent = vf.getMarcInd2Component();
				break;

			default        : break;
			}
			// The caret moves after the cut/copy/paste state is set, so the caret listener already
			// sees both.
			setVarFieldAtCaret((VarField)element, focusPosition);
		}
		else if (element instanceof FixField) {
			setFixFieldAtCaret((FixField)element);
		}
		else if (element instanceof SpField) {
			setSpFieldAtCaret((SpField)element);
		}

		// Any focus gain, including elements of other types, makes this the static focused editor.
		focusedEditor = this;
	}

	/*************************************************************************************************
	 * Request a popup menu at the given point on the given element.
	 *************************************************************************************************/
	public void menuRequestedAtScreenLoc(Point p, RecordElement element) {
		// Fix and variable fields move the caret first so the menu matches the element; special
		// fields leave the caret as it was.
		if (element instanceof FixField) {
			setFixFieldAtCaret((FixField)element);
		}
		else if (element instanceof VarField) {
			setVarFieldAtCaret((VarField)element, SWFocusPosition.CONTENT);
		}
		// convertPointFromScreen changes p in place into this editor's coordinates.
		SwingUtilities.convertPointFromScreen(p, this);
		showPopupMenu(p, element.getEndOffset()-1);
	}

	/*************************************************************************************************
	 * Edit has been gestured.
	 *************************************************************************************************/
	public void editRequested() {
		// PIN fields run the edit field action; other fields run select word bound to this editor.
		javax.swing.text.TextAction action;
		// Check for PIN fields.
		if (getElementAtCaret() instanceof PINField) {
			action = (TextAction) getEditFieldAction();
		}
		else {
			action = new RecordEditorKit.SelectWordAction();
			((RecordEditorKit.SelectWordAction)action).setEditor(this);
		}
		action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}

	/*************************************************************************************************
	 * Transfer focus gesture has been noted.
	 *************************************************************************************************/
	public void nextRequested() {
	}

	public void deleteVarFieldRequested() {
		// Runs the same delete action the menus use, with this editor as source.
		getDeleteFieldAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}

	public void insertVarFieldRequested() {
		// The caret field is captured before focus moves away, because focus callbacks can change
		// it.
		final VarField insertAtFld = getVarFieldAtCaret();
		transferFocusFromCaret();
		// Insertion is posted so it runs after the focus transfer has been processed; an unbound
		// record skips it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_Record == null) {
					return;
				}
				// A '?' spec is inserted and then toggled to MARC at its start offset when the
				// record type allows it.
				FieldSpec.Var spec = FieldSpecFactory.getVar('?');
				try {
					VarField fld = insertField(spec, insertAtFld);
					int offset = fld.getStartOffset();
					toggleMARCAt(offset);
					// The field is looked up again at the same offset, because the toggle may
					// leave a different element there.
					fld = getVarField(offset);
					final VarField newFld = fld;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							focusOnVarField(newFld);
						}});
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}});
	}

	public void marcChanged(VarField field, String origContent) {
		// Delegates the group tag check to NavigationFilter with the content before the change.
		NavigationFilter.checkFieldGroupTag(field, origContent);
	}

	/*************************************************************************************************
	 * Rebuild record fields upon GUI preferences change (only if needed).
	 *************************************************************************************************/
	public void paint(Graphics g) {
		super.paint(g);

		// The font option is checked on every paint; rebuildUI runs only when it changed since the
		// last paint.
		Font lastFont = optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);
		if (!ObjectUtils.equals(f, lastFont)) {
			f = lastFont;
			rebuildUI();
		}

		Collection<SWRecordEditorFixField> fixFlds = fixFields.values();

		// Full display only: editable fix fields with invalid elements get the invalid background
		// and all others the editor background.
		if (m_BriefDisplay == null) {
			for (SWRecordEditorFixField fixFld : fixFlds) {
				if (fixFld.getContentComponentGUI() != null) {
					if (fixFld.getElement().isEditable() && !fixFld.getElement().isValid()) {
						fixFld.getContentComponentGUI().setBackground(editorInvalidBgColor);
						// Under the web skin with AjaxSwing running, the first fix field's nested
						// divs are also colored by a jQuery script, with the color written as an
						// rgb triple.
						if (fixFld.getElement().getEntry().getNum().equals(firstFixFieldNum) &&
								AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
							String fixFldCompId = NameUtils.getComponentName(fixFld.getContentComponentGUI()); 
							String setInvalidBgColor = "$('#" + fixFldCompId + "').children('div').children('div')"+
									".css('background-color', 'rgb("+editorInvalidBgColor.getRed()+","+
									editorInvalidBgColor.getGreen()+","+editorInvalidBgColor.getBlue()+")');";
							AppContext.jsExec(setInvalidBgColor);
						}
					}
					else {
						fixFld.getContentComponentGUI().setBackground(this.getBackground());
					}
				}
			}
		}

		// With a serif editor font, labels and editable contents get the font through
		// AppContext.setFont; read-only contents get it by component name only under the web skin.
		if (f != null && f.getName().toLowerCase().equals("serif")) {
			for (SWRecordEditorFixField fixFld : fixFlds) {
				if (fixFld.getEditlabel() != null) {
					AppContext.setFont(fixFld.getEditlabel(), f.getName(), Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
							(f.getStyle() == Font.BOLD) || (f.getStyle() == (Font.BOLD | Font.ITALIC))? "Bold":"Plain");
				}
				if (fixFld.getContentComponentGUI() != null) {
					if (fixFld.getElement().isEditable()) {
						AppContext.setFont(fixFld.getContentComponentGUI(), f.getName(), Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
								(f.getStyle() == Font.BOLD) || (f.getStyle() == (Font.BOLD | Font.ITALIC))? "Bold":"Plain");
					}
					else {
						// Bold is reported for both BOLD and BOLD|ITALIC styles; any other style
						// is sent as Plain.
						if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
							AppContext.setFont(NameUtils.getComponentName(fixFld.getContentComponentGUI()), f.getName(), Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
									(f.getStyle() == Font.BOLD) || (f.getStyle() == (Font.BOLD | Font.ITALIC))? "Bold":"Plain");
						}
					}
				}
			}
		}
	}

	/*************************************************************************************************
	 * Indicates whether modal dialog is currently in front of this editor's top level frame or not
	 *************************************************************************************************/
	public void setBehindDialog(boolean flag) {
		// Read by stopEditing, which skips its focus request while a dialog is in front.
		behindDialog = flag;
	}

	private boolean isFieldCopied() {
		// Reads the system clipboard as text and looks for the marker isvarfieldcopied; any
		// failure, including content that is not text, gives false.
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

		try {
			String clipboardData = (String)clipboard.getData(DataFlavor.stringFlavor);
			if (clipboardData != null && clipboardData.contains("isvarfieldcopied")) {
				return true;
			}
			else {
				return false;
			}
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			return false;
		}
	}

	protected void putInVarFields(RecordElement element, SWRecordEditorVarField varField) {
		// Every component registration goes through here, so subclasses can override it to track
		// registrations.
		varFields.put(element, varField);
	}

	private void setupVarFieldBindings(SWRecordEditorVarField varField) {
		// ctrl G on the content, both indicators and the MARC tag runs verify heading; components
		// that are null are skipped.
		if (varField.getContentComponent() != null) {
			addVerifyHeadingBinding(varField.getContentComponent().asComponent());
		}
		addVerifyHeadingBinding(varField.getMarcInd1Component());
		addVerifyHeadingBinding(varField.getMarcInd2Component());
		addVerifyHeadingBinding(varField.getMarcTagComponent());
	}

	private void addVerifyHeadingBinding(JComponent component) {
		if (component != null) {
			component.getInputMap(JComponent.WHEN_FOCUSED).put
			(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK), "verify-heading");
			// For record types without the action null is stored, and ActionMap.put with null
			// removes the key, so ctrl G does nothing there.
			component.getActionMap().put("verify-heading", getVerifyHeadingAction());
		}
	}
}
