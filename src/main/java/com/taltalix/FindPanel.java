/*
 * Provides one shared find-and-replace panel, shown in a modal dialog owned by the window of
 * whichever component it is opened on. getInstance creates the panel once and shows or hides the
 * replace controls. showDialog binds the target text, rebuilds the dialog only when the owner
 * window changes, and preselects a code when both inputs hold code lists. Button clicks go through
 * actionPerformed to findNext, replaceNext or replaceAll, which build a SearchMatcher from the
 * current checkboxes and radio buttons and search the target document's text as a Segment. The
 * target component, the wrap flag and the dialog are shared by all of these calls, and cleanup
 * clears them when the dialog window is closed.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopField;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SWTextField;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixCodeField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.ReplaceRequest;
import com.taltalix.text.SearchMatcher;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.Segment;

public class FindPanel extends JPanel implements ActionListener
{
	public static final String VERSION = "150%A% %G% %U%";

	/**
	 * Key that links the Escape entry in the input map to its action in the action map, both
	 * installed in setUI; the two entries only connect while they use the same string.
	 */
	private final static String CloseDialogAction = "close-dialog";

	// Find components
	private InputField					m_Find;
	/**
	 * Kept as a field so getInstance can hide or show it together with the replace input and the
	 * two replace buttons.
	 */
	private JLabel						m_ReplaceLabel;
	private InputField					m_Replace;

	// Buttons
	private JButton						m_FindNextBtn;
	private JButton						m_ReplaceBtn;
	private JButton						m_ReplaceAllBtn;
	protected JButton					m_CloseBtn;

	// Checkboxes
	private JCheckBox					m_cbMatchWords;
	private JCheckBox					m_cbCaseSensitive;
	private JCheckBox					m_cbWrapSearch;
	private JRadioButton				m_rbUp;
	private JRadioButton				m_rbDown;

	// General variables
	private JTextComponent				m_TextComponent;
	/**
	 * Spec last given to setFieldSpec and passed on to both inputs; cleanup sets it back to null.
	 */
	private FieldSpec					m_FieldSpec;
	/**
	 * Null until the first showDialog, and replaced by a new dialog whenever the owner window
	 * differs from the last one.
	 */
	protected JDialog					m_Dialog;
	private WindowListener				m_WindowListener;
	/**
	 * Set to true by nextMatch once a search restarts from the top of the text; only replaceAll
	 * resets it, and it uses it to tell when its run has come back around.
	 */
	protected boolean					m_bSearchWrapped;
	/**
	 * When false, replaceAll ends at the first later match that lies in the same document as its
	 * first match, so with one unchanging document only a single replacement is made.
	 */
	protected boolean					m_bUseSingleDocument = false;

	/**
	 * Every caller of getInstance gets this same panel, with its options and remembered entries.
	 */
	private static FindPanel			m_Instance;

	//---------------------------------------------------------------------
	public static FindPanel getInstance(boolean canReplace)
	{
		// Built on first use only; later calls reuse it, so checkbox settings and search history
		// carry over between openings.
		if (m_Instance == null)
		{
			m_Instance = new FindPanel();
		}
		// update the visibility of the Replace components.
		m_Instance.m_ReplaceLabel.setVisible(canReplace);
		m_Instance.m_Replace.setVisible(canReplace);
		m_Instance.m_ReplaceBtn.setVisible(canReplace);
		m_Instance.m_ReplaceAllBtn.setVisible(canReplace);
		return m_Instance;
	}

	//---------------------------------------------------------------------
	protected FindPanel()
	{
		// The anonymous listener below ties closing the dialog's window to cleanup.
		super(new GridBagLayout());

		// Held in a field so showDialog can detach it from an old dialog before building a new
		// one.
		m_WindowListener = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cleanup();
			}
		};

		// create the fields for Replace
		m_Replace               = new InputField();
		// m_FieldSpec is still null here, so setSpec takes its plain-text branch. That branch
		// calls setTextSearchEnabled while m_Find and the buttons are still null, which is why
		// those helpers test for null.
		m_Replace.setSpec(m_FieldSpec);
		m_Replace.setEditable(true);
		// Enter in the Replace editor acts as a click on Replace.
		m_Replace.im_ComboBox.getEditor().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_ReplaceBtn.doClick();
			}
		});
		m_Replace.im_PopField.addiiieventlistener(new iiieventlistener()
		{
			public void processiiievent(iiievent e)
			{
				// An event with id 1 from the replace pop field moves focus to Find Next; other
				// ids are ignored.
				if (e.getId() == 1)
				{
					m_FindNextBtn.requestFocus();
				}
			}
		});
		m_ReplaceLabel = computil.getJLabelFor("Re&place with:", m_Replace);

		// Each button reports to actionPerformed, which tells them apart by comparing the event
		// source with these fields.
		m_FindNextBtn           = computil.getJButton("&Find Next", null, true);
		m_FindNextBtn.addActionListener(this);
		m_ReplaceBtn            = computil.getJButton("&Replace", null, true);
		m_ReplaceBtn.addActionListener(this);
		m_ReplaceAllBtn         = computil.getJButton("Replace &All", null, true);
		m_ReplaceAllBtn.addActionListener(this);
		m_CloseBtn                = computil.getJButton("C&lose", null, true);
		m_CloseBtn.addActionListener(this);

		// create the fields
		m_Find = new InputField();
		m_Find.setSpec(m_FieldSpec);
		m_Find.setEditable(true);
		// Enter in the Find editor moves on to the Replace input when it is showing, so both
		// values can be typed in order; otherwise it runs Find Next at once.
		m_Find.im_ComboBox.getEditor().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (m_Replace.isShowing())
				{
					m_Replace.requestFocus();
				}
				else
				{
					m_FindNextBtn.doClick();
				}
			}
		});


		// create the checkboxes
		m_cbMatchWords    = computil.getJCheckbox("Match &whole words");
		m_cbCaseSensitive = computil.getJCheckbox("Match &case");
		m_cbWrapSearch    = computil.getJCheckbox("Wrap &search");

		// direction radio buttons
		m_rbUp = computil.getJRadioButton("&Up");
		m_rbDown = computil.getJRadioButton("&Down");
		ButtonGroup group = new ButtonGroup();
		group.add(m_rbUp);
		group.add(m_rbDown);
		// Down is the default, so isReverseSearch starts out false.
		m_rbDown.setSelected(true);

		// Layout is built last, once every component it places exists.
		pack();
	}

	//---------------------------------------------------------------------
	private void pack()
	{
		// Clearing first means a repeat call rebuilds the layout instead of adding each component
		// a second time.
		removeAll();

		JPanel targetPanel = new JPanel(new GridBagLayout());
		targetPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

		targetPanel.add(computil.getJLabelFor("F&ind what:", m_Find), new iiigbc(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE));
		targetPanel.add(m_Find, new iiigbc(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

		// Replace components
		targetPanel.add(m_ReplaceLabel, new iiigbc(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
		targetPanel.add(m_Replace, new iiigbc(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));

		JPanel conditionPanel = new JPanel(new GridLayout(3, 1));
		conditionPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Conditions")));
		conditionPanel.add(m_cbMatchWords);
		conditionPanel.add(m_cbCaseSensitive);
		conditionPanel.add(m_cbWrapSearch);

		JPanel directionPanel = new JPanel(new GridLayout(2, 1));
		directionPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Direction")));
		directionPanel.add(m_rbUp);
		directionPanel.add(m_rbDown);

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL);
		buttonPanel.add(m_FindNextBtn, gbc);
		buttonPanel.add(m_ReplaceBtn, gbc);
		buttonPanel.add(m_ReplaceAllBtn, gbc);
		buttonPanel.add(m_CloseBtn, gbc);

		add(targetPanel, new iiigbc(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
		add(conditionPanel, new iiigbc(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		add(directionPanel, new iiigbc(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
		add(Box.createHorizontalGlue(), new iiigbc(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH));
		add(buttonPanel, new iiigbc(3, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE));

		// Invalidate, validate and repaint make the rebuilt layout take effect on screen at once.
		invalidate();
		validate();
		repaint();
	}

	//---------------------------------------------------------------------
	protected void setTextComponent(JTextComponent textComponent)
	{
		// Sets the component that later searches and replacements act on; showDialog also
		// overwrites it.
		m_TextComponent = textComponent;
	}

	//---------------------------------------------------------------------
	protected void setFieldSpec(FieldSpec spec)
	{
		// Passed to both inputs, which decide from it whether to show a code list or a text input.
		m_FieldSpec = spec;

		if (m_Find != null)
		{
			m_Find.setSpec(spec);
		}

		if (m_Replace != null)
		{
			m_Replace.setSpec(spec);
		}
	}

	//---------------------------------------------------------------------
	protected void setUseSingleDocument(boolean useSingleDocument)
	{
		m_bUseSingleDocument = useSingleDocument;
	}

	//---------------------------------------------------------------------
	public void showDialog(JTextComponent textComponent)
	{
		// The target is stored before any early return, so it changes even when no dialog can be
		// built.
		m_TextComponent = textComponent;

		// An AWT dialog's owner is fixed when it is created, so a different owner window means
		// building a new dialog.
		Window lastWindow = (m_Dialog != null) ? m_Dialog.getOwner() : null;
		Window w = SwingUtilities.getWindowAncestor(textComponent);
		if (w == null)
		{
			w = JOptionPane.getRootFrame(); // fall back to the shared root frame
		}

		if (w != lastWindow)
		{
			if (m_Dialog != null)
			{
				m_Dialog.removeWindowListener(m_WindowListener);
			}

			String sTitle = milstring.getInstance().getString("Find");
			// The dialog is modal, so show below blocks until it is hidden. An owner that is
			// neither a Frame nor a Dialog gets no new dialog, and the method returns without
			// showing anything.
			if (w instanceof Frame)		    m_Dialog = new JDialog((Frame) w, sTitle, true);
			else if (w instanceof Dialog)   m_Dialog = new JDialog((Dialog) w, sTitle, true);
			else                            return;

			m_Dialog.addWindowListener(m_WindowListener);
			m_Dialog.addComponentListener(new ComponentAdapter()
			{
				// Lets the dialog grow wider but not narrower than its preferred width, and holds
				// its height at the preferred value. With a preferred size of 400 by 200, a resize
				// to 500 by 300 becomes 500 by 200, and a resize to 350 by 300 snaps back to 400
				// by 200.
				public void componentResized(ComponentEvent e)
				{
					Component c = e.getComponent();
					Dimension curSize = c.getSize();
					Dimension preferred = c.getPreferredSize();
					if (curSize.width < preferred.width)
					{
						c.setSize(preferred); // enforce minimum size
					}
					else if (curSize.height != preferred.height)
					{
						curSize.height = preferred.height; // keep the preferred height
						c.setSize(curSize);
					}
				}
			});
			// The panel becomes the content pane, and Find Next is the default button, so Enter
			// outside the input editors runs a search.
			m_Dialog.setContentPane(this);
			m_Dialog.setLocationRelativeTo(w);
			m_Dialog.getRootPane().setDefaultButton(m_FindNextBtn);
		}


		m_Find.requestFocus();

		// Selecting the old pattern lets newly typed text overwrite it.
		JComboBox cb = m_Find.im_ComboBox;
		if (cb.isVisible())
		{
			cb.getEditor().selectAll();
		}

		// When both inputs show code lists, whole-word matching is forced on and the Find list is
		// preselected with the code that setPopFieldSelection takes from the target's text.
		// Otherwise whole-word matching is forced off, so the checkbox never keeps its value from
		// an earlier opening.
		if (m_Find.hasPopField() && m_Replace.hasPopField())
		{
			m_cbMatchWords.setSelected(true);
			String sel = m_Find.setPopFieldSelection(m_TextComponent.getText());
			m_Find.im_PopField.setModel(m_Find.im_PopModel);
			m_Find.im_PopField.setSelectedCode(sel);
		}
		else
		{
			m_cbMatchWords.setSelected(false);
		}

		// Sizes the dialog to the controls visible now, which change when getInstance hides or
		// shows the replace row.
		m_Dialog.pack();
		m_Dialog.show();

	}

	//---------------------------------------------------------------------
	public void showDialog(JComponent textComponent)
	{
		// Same flow as the JTextComponent overload, except that the target is updated only for
		// text components and the preselection text comes from getTextFromSWEditor, which can also
		// read SWFieldEditor documents.
		if (textComponent instanceof JTextComponent) {
			m_TextComponent = (JTextComponent) textComponent;
		}

		Window lastWindow = (m_Dialog != null) ? m_Dialog.getOwner() : null;
		Window w = SwingUtilities.getWindowAncestor(textComponent);
		if (w == null)
		{
			w = JOptionPane.getRootFrame(); // fall back to the shared root frame
		}

		if (w != lastWindow)
		{
			if (m_Dialog != null)
			{
				m_Dialog.removeWindowListener(m_WindowListener);
			}

			String sTitle = milstring.getInstance().getString("Find");
			if (w instanceof Frame)		    m_Dialog = new JDialog((Frame) w, sTitle, true);
			else if (w instanceof Dialog)   m_Dialog = new JDialog((Dialog) w, sTitle, true);
			else                            return;

			m_Dialog.addWindowListener(m_WindowListener);
			m_Dialog.addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
					Component c = e.getComponent();
					Dimension curSize = c.getSize();
					Dimension preferred = c.getPreferredSize();
					if (curSize.width < preferred.width)
					{
						c.setSize(preferred); // enforce minimum size
					}
					else if (curSize.height != preferred.height)
					{
						curSize.height = preferred.height; // keep the preferred height
						c.setSize(curSize);
					}
				}
			});
			m_Dialog.setContentPane(this);
			m_Dialog.setLocationRelativeTo(w);
			m_Dialog.getRootPane().setDefaultButton(m_FindNextBtn);
		}


		m_Find.requestFocus();

		JComboBox cb = m_Find.im_ComboBox;
		if (cb.isVisible())
		{
			cb.getEditor().selectAll();
		}

		if (m_Find.hasPopField() && m_Replace.hasPopField())
		{
			m_cbMatchWords.setSelected(true);
			String sel = m_Find.setPopFieldSelection(getTextFromSWEditor(textComponent));
			m_Find.im_PopField.setModel(m_Find.im_PopModel);
			m_Find.im_PopField.setSelectedCode(sel);
		}
		else
		{
			m_cbMatchWords.setSelected(false);
		}

		m_Dialog.pack();
		m_Dialog.show();

	}

	/**
	 * Returns the whole text of a text component or of an SWFieldEditor's document; any other
	 * component, or a failed read, gives null.
	 */
	private String getTextFromSWEditor(JComponent component){
		try{
			if(component instanceof JTextComponent ) {
				return ((JTextComponent)component).getText();
			}
			else if(component instanceof SWFieldEditor ){
				SWFieldEditor swRecordEditor = (SWFieldEditor)component;
				String text =  swRecordEditor.getDocument().getText(0, swRecordEditor.getDocument().getLength());
				return text;
			}
			return null;
		}
		catch (BadLocationException e) {
			e.printStackTrace();
			return null;
		}

	}
	//---------------------------------------------------------------------
	protected String getSearchPattern()
	{
		// Text of the Find input as InputField.getText resolves it: typed text, or the selected
		// code when a code list is shown; never null.
		return m_Find.getText();
	}

	//---------------------------------------------------------------------
	protected String getReplacementText()
	{
		return m_Replace.getText();
	}

	//---------------------------------------------------------------------
	/**
	 *	@return whether match whole words is selected
	 */
	//---------------------------------------------------------------------
	protected boolean isMatchWords()
	{
		return m_cbMatchWords.isSelected();
	}

	//---------------------------------------------------------------------
	protected boolean isIgnoreCase()
	{
		// Inverted: the checkbox turns case matching on, so this returns true when the box is
		// cleared.
		return !m_cbCaseSensitive.isSelected();
	}

	//---------------------------------------------------------------------
	protected boolean isWrapSearch()
	{
		return m_cbWrapSearch.isSelected();
	}

	//---------------------------------------------------------------------
	protected void setSearchWrapped(boolean searchWrapped)
	{
		m_bSearchWrapped = searchWrapped;
	}

	//---------------------------------------------------------------------
	protected boolean isReverseSearch()
	{
		// Up means reverse; getMatcher hands this value to each new SearchMatcher.
		return m_rbUp.isSelected();
	}

	//---------------------------------------------------------------------
	public void setUI(ComponentUI ui)
	{
		// Binds Escape anywhere in the focused window to hiding the dialog. The action reads
		// m_Dialog only when the key is pressed, because the binding can exist before any dialog
		// has been built.
		super.setUI(ui);

		// get our input map
		InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		if (inputMap != null) {
			inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), CloseDialogAction);

			// get our action map
			ActionMap actionMap = getActionMap();
			if (actionMap != null) {
				actionMap.put(CloseDialogAction, new AbstractAction()
				{
					public void actionPerformed(ActionEvent e)
					{
						if(m_Dialog != null)
						{
							m_Dialog.hide();
						}
					}
				});
			}
		}
	}

	//---------------------------------------------------------------------
	protected int[] nextMatch(Segment text, int offs, SearchMatcher matcher, boolean wrapSearch)
	{
		// Create a new segment so that we don't modify the original one's fields.
		Segment range = new Segment(text.array, text.offset, text.count);

		// Reverse search sees only the text before offs, which it gets by cutting the count; an
		// offs at or past the end leaves the whole text. Forward search moves the range start to
		// offs and shortens it by the same amount. With 50 characters and offs 20, the reverse
		// range is 0..19 and the forward range is 20..49.
		if (matcher.isReverseSearch())
		{
			if (offs < text.count)
			{
				range.count = offs;
			}
		}
		else
		{
			range.offset += offs;
			range.count -= offs;
		}

		// A null result means the range holds no match.
		int result[] = matcher.nextMatch(range);

		if (result != null)
		{
			// Matcher positions are relative to range, so adding its distance from text's start
			// maps them back. With offs 10, a match at 3..7 becomes 13..17.
			result[0] += range.offset - text.offset; // match start
			result[1] += range.offset - text.offset; // match end
		}
		else if (wrapSearch)
		{
			// After a miss with wrapping on, the whole text is searched. Those positions are
			// already relative to text, so no shift is added, and the wrapped flag is raised for
			// replaceAll.
			result = matcher.nextMatch(text);
			setSearchWrapped(true);
		}

		return result;
	}

	//---------------------------------------------------------------------
	/**
	 *	@param text
	 *	@param result
	 *
	 *	@return - true if the result region is not bordered by letters, else false
	 */
	//---------------------------------------------------------------------
	protected static boolean isWholeWord(Segment text, int result[])
	{
		// At this point we know we have a match. Check if it's a whole word.
		char chars[] = text.array;
		// Positions in result are relative to the segment start, so the segment offset is added
		// when indexing the backing array.
		int  offset = text.offset;

		// The end position is exclusive, so the character after a match sits at result[1]. Only
		// letters reject a match: in "cat catalog" the match 0..3 passes because index 3 is a
		// space, while 4..7 fails because index 7 is 'a'. Digits or punctuation beside a match
		// never reject it.
		int before = result[0] - 1;
		if (before >= 0)
		{
			if (Character.isLetter(chars[before + offset]))
			{
				return false;
			}
		}

		int after = result[1];
		if (after < text.count)
		{
			if (Character.isLetter(chars[after + offset]))
			{
				return false;
			}
		}

		return true;
	}

	//---------------------------------------------------------------------
	protected int[] findNext(SearchMatcher matcher, boolean wrapSearch)
	{
		// An offset of -1 makes the search start from the current selection.
		return findNext(matcher, -1, wrapSearch);
	}

	//---------------------------------------------------------------------
	protected int[] findNext(SearchMatcher matcher, int offs, boolean wrapSearch)
	{
		// The whole document is read from 0, so returned positions are document offsets; a failed
		// read gives null, the same as no match.
		Document doc = m_TextComponent.getDocument();
		Segment text = new Segment();
		try
		{
			doc.getText(0, doc.getLength(), text);
		}
		catch (BadLocationException ex) { return null; }

		// Starting at the selection start when searching up and at the selection end when
		// searching down skips the selected match, so repeated Find Next moves on to the following
		// one.
		if (offs < 0)
		{
			int selStart = m_TextComponent.getSelectionStart();
			int selEnd = m_TextComponent.getSelectionEnd();
			offs = matcher.isReverseSearch() ? selStart : selEnd;
		}

		int result[] = nextMatch(text, offs, matcher, wrapSearch);

		// only allow whole words
		if (result != null && isMatchWords())
		{
			// A match that is not a whole word is skipped by searching again from its end, or from
			// its start when searching up. With wrapping, the search can circle back; reaching the
			// first match's start again means no whole-word match exists, and the result is null.
			// Without wrapping, running out of matches also gives null.
			int initialOffs = result[0];
			do
			{
				if (isWholeWord(text, result))
				{
					return result;
				}
				int nextOffs = matcher.isReverseSearch() ? result[0] : result[1];
				result = nextMatch(text, nextOffs, matcher, wrapSearch);
				if (result == null)
				{
					return result;
				}
			}
			while (result[0] != initialOffs);
			result = null;
		}

		return result;
	}

	//---------------------------------------------------------------------
	protected boolean replace(int offs)
	{
		String sReplace = getReplacementText();

		// With offs below zero and a non-empty selection, the selection is replaced as it stands,
		// with no search; with an empty selection the next match is found first. A non-negative
		// offs always searches from that offset, so a match starting exactly there is found and
		// replaced.
		int selStart = m_TextComponent.getSelectionStart();
		int selEnd = m_TextComponent.getSelectionEnd();
		if (offs < 0)
		{
			if (selStart == selEnd)
			{
				int result[] = findNext(getMatcher(), isWrapSearch());
				if (result == null)
				{
					showNoMatchesFound();
					return false;
				}
				selStart = result[0];
				selEnd = result[1];
			}
		}
		else
		{
			int result[] = findNext(getMatcher(), offs, isWrapSearch());
			if (result == null)
			{
				showNoMatchesFound();
				return false;
			}
			selStart = result[0];
			selEnd = result[1];
		}

		Document doc = m_TextComponent.getDocument();
		// RecordDocument edits go through a ReplaceRequest built from the start, the length and
		// the new text. Afterwards the selection covers the inserted text, so replacing "cat" at
		// 12 with "lion" selects 12..16.
		if (doc instanceof RecordDocument)
		{
			RecordDocument rdoc = (RecordDocument) doc;
			ReplaceRequest req = new ReplaceRequest(true);
			req.initialize(selStart, (selEnd - selStart), sReplace, false);

			try
			{
				rdoc.replace(req);
			}
			catch (BadLocationException e)
			{
				// On failure the request's own error message is shown and the selection is left
				// unchanged.
				milmsgbox dlg = new milmsgbox("Couldn't Replace");
				dlg.addMessage(milstring.getInstance().getString("Could not replace:"));
				dlg.addMessage(req.getErrorMessage());
				dlg.showDialog(this);

				return false;
			}
			m_TextComponent.setSelectionStart(selStart);
			m_TextComponent.setSelectionEnd(selStart + sReplace.length());
		}
		else
		{
			// Other documents are edited by selecting the range and calling replaceSelection.
			m_TextComponent.setSelectionStart(selStart);
			m_TextComponent.setSelectionEnd(selEnd);
			m_TextComponent.replaceSelection(sReplace);
		}

		return true;
	}

	//---------------------------------------------------------------------
	protected boolean replaceNext(int offs)
	{
		// The next match is searched for only after a successful replace, starting from the
		// selection that replace left. The selection end is set only while the Find combo box is
		// visible.
		if (replace(offs))
		{
			int result[] = findNext(getMatcher(), isWrapSearch());
			if (result != null)
			{
				m_TextComponent.setSelectionStart(result[0]);
				if (m_Find.im_ComboBox.isVisible())
				{
					m_TextComponent.setSelectionEnd(result[1]);
				}

				return true;
			}
			else
			{
				showNoMatchesFound();
			}
		}
		return false;
	}

	//---------------------------------------------------------------------
	protected void replaceAll(int offs)
	{
		// Uses its own forward matcher, ignoring the Up/Down choice, and always wraps, so a run
		// goes once around the text from offs.
		String sReplace = getReplacementText();
			SearchMatcher matcher = new SearchMatcher(getSearchPattern(), isIgnoreCase(), false);
			ReplaceRequest req = new ReplaceRequest(true);
			int offset, end;
			Document	currentDoc     = m_TextComponent.getDocument();
			Document	initialDoc     = null;
			Position	initialPos     = null;
			try{
				int start = m_TextComponent.getSelectionStart();
				end = m_TextComponent.getSelectionEnd();
				// A Position shifts with edits made before it, so the starting mark stays right as
				// replacements change the text length.
				initialPos = m_TextComponent.getDocument().createPosition( Math.min(start, end) );
			}
			catch (BadLocationException e) { return; }
			Position	invalidPos     = null;
			RecordDocument rdoc = null;
			int result[], num = 0;
			Document	doc;

			// Cleared so the wrap test below reacts only to wraps from this run.
			setSearchWrapped(false);
			while (true)
			{
				// On the first pass an offs of -1 starts at the selection end, since the matcher
				// searches forward.
				result = findNext(matcher, offs, true);
				if (result == null)
				{
					break;
				}
				// Once the search has wrapped, a match at or beyond the starting mark was already
				// covered, so the run is complete.
				if( m_bSearchWrapped ) {
					if( result[0] >= initialPos.getOffset() ) {
						break;
					}
				}
				offset = result[0];
				end = result[1];
				m_TextComponent.setSelectionStart( offset );
				m_TextComponent.setSelectionEnd( end );
				doc = m_TextComponent.getDocument();
				// Remembers the document of the first match; the document is read again on each
				// pass, and a later match back in that first document ends the run unless
				// m_bUseSingleDocument is set.
				if( initialDoc == null ) {
					initialDoc = doc;
				}
				else if( initialDoc == doc ) {
					if( !m_bUseSingleDocument ) {
						break;
					}
				}
				// When the match lies in a different document than the previous one, the starting
				// mark moves to this match in the new document and any failed-replace mark is
				// cleared.
				if( doc != currentDoc ) {
					currentDoc = doc;
					try{
						int start = m_TextComponent.getSelectionStart();
						end = m_TextComponent.getSelectionEnd();
						initialPos = doc.createPosition( Math.min(start, end) );
						invalidPos = null;
					}
					catch (BadLocationException e) { break; }
				}
				// invalidPos marks a match whose replace failed. offs is not advanced after a
				// failure, so the search returns to that match, and meeting it again ends the run
				// instead of retrying it endlessly.
				if( invalidPos != null ) {
					if( invalidPos.getOffset() == offset ) {
						break;
					}
				}
				rdoc = null;
				if( currentDoc instanceof RecordDocument ) {
					rdoc=(RecordDocument) currentDoc;
				}
				if( rdoc != null ) {
					req.initialize(offset, (end - offset), sReplace, false);
					try{
						rdoc.replace(req);
						// The next search starts after the inserted text, so a replacement that
						// contains the pattern is not matched again: replacing "a" with "aa" at 5
						// resumes at 7.
						offs = offset + sReplace.length();
					}
					catch (BadLocationException e) {
						milmsgbox dlg = new milmsgbox("Couldn't Replace");
						dlg.addMessage(milstring.getInstance().getString("Could not replace:"));
						dlg.addMessage(req.getErrorMessage());
						dlg.showDialog(this);
						try{ invalidPos = rdoc.createPosition( offset ); }
						catch (BadLocationException ex) {}
					}
				}
				else {
					m_TextComponent.replaceSelection(sReplace);
					offs = offset + sReplace.length();
				}
				// Counts every pass that reached a replace attempt, failed ones included; zero
				// means nothing matched, and the no-match message is shown.
				++ num;
			}
			if( num == 0 ) {
				showNoMatchesFound();
			}
	}

	//---------------------------------------------------------------------
	protected void cleanup()
	{
		// Runs when the dialog window is closed: the target and spec are dropped, so the next
		// showDialog must supply a target. The Close button and Escape only hide the dialog and
		// keep this state.
		m_Dialog.hide();
		m_TextComponent = null;
		m_FieldSpec		= null;

		// Drop the remembered search entries.
		m_Find.im_ComboBox.setModel(new DefaultComboBoxModel());
		m_Replace.im_ComboBox.setModel(new DefaultComboBoxModel());
	}

	//---------------------------------------------------------------------
	protected SearchMatcher getMatcher()
	{
		// A new matcher on each call picks up the current pattern, case and direction settings.
		return new SearchMatcher(getSearchPattern(), isIgnoreCase(), isReverseSearch());
	}

	//---------------------------------------------------------------------
	protected void showNoMatchesFound()
	{
		milmsgbox dlg = new milmsgbox("No Match Found");
		dlg.addMessage(milstring.getInstance().getString("Search complete."));
		dlg.showDialog(this);
	}

	//---------------------------------------------------------------------
	private void setTextSearchEnabled()
	{
		// m_Find is null only while m_Replace is being constructed, so the replace text decides
		// then; afterwards only the Find text decides whether the three action buttons are
		// enabled.
		if (m_Find == null && m_Replace == null)
		{
			return;
		}

		if (m_Find == null)
		{
			setSearchEnabled(m_Replace.getText().length() > 0);
		}
		else
		{
			setSearchEnabled(m_Find.getText().length() > 0);
		}
	}

	//---------------------------------------------------------------------
	private void setSearchEnabled(boolean enabled)
	{
		// The null checks cover calls made during construction, before the buttons exist.
		if (m_FindNextBtn != null)
		{
			m_FindNextBtn.setEnabled(enabled);
		}

		if (m_ReplaceBtn != null)
		{
			m_ReplaceBtn.setEnabled(enabled);
		}

		if (m_ReplaceAllBtn != null)
		{
			m_ReplaceAllBtn.setEnabled(enabled);
		}
	}

	//---------------------------------------------------------------------
	/**
	 *	Event handlers
	 */
	//---------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
	{
		// Find the clicked button to determine which action handler to call
		Object source = e.getSource();
		// In the web skin no history is kept and the found match is not selected here. Otherwise
		// the Find entry is added to the history and a found match is selected in the target.
		if (source == m_FindNextBtn)
		{
			if (AppContext.isWebSkin())
			{

				int result[] = findNext(getMatcher(), isWrapSearch());
				if (result == null)
				{
					showNoMatchesFound();
				}
			}
			else
			{
				// The cast holds because InputField creates a ComboBox whenever the web skin is
				// off.
				ComboBox cb = (ComboBox) m_Find.im_ComboBox;
				rememberSearch(cb);
				int result[] = findNext(getMatcher(), isWrapSearch());
				if (result != null)
				{

					if (!AppContext.isWebSkin())
					{
						m_TextComponent.setSelectionStart(result[0]);
						m_TextComponent.setSelectionEnd(result[1]);
					}
				}
				else
				{
					showNoMatchesFound();
				}
			}
		}
		else if (source == m_ReplaceBtn || source == m_ReplaceAllBtn)
		{
			// In the web skin, Replace passes 0, so the match to replace is searched from the top
			// of the text; Replace All passes -1 and starts after the selection.
			if (AppContext.isWebSkin())
			{
				int offs;
				if (source == m_ReplaceBtn)
				{
					offs = 0;
					replaceNext(offs);
				}
				else
				{
					offs = -1;
					replaceAll(offs);
				}
			}
			else
			{
				ComboBox cb = (ComboBox) m_Replace.im_ComboBox;
				rememberSearch(cb);
				if (source == m_ReplaceBtn)
				{
					// Searching from the selection start finds a selected match again, so it is
					// replaced instead of skipped; when the combo box is hidden, the search starts
					// at 0.
					int offs = (cb.isVisible()) ? m_TextComponent.getSelectionStart() : 0;
					replaceNext(offs);
				}
				else if (source == m_ReplaceAllBtn)
				{
					// With text selected, Replace All starts at the selection start, so the
					// selected match is included; with no selection, -1 lets findNext start from
					// the caret.
					int offs = (m_TextComponent.getSelectionStart() != m_TextComponent.getSelectionEnd()) ? m_TextComponent
							.getSelectionStart()
							: -1;
					replaceAll(offs);
				}
			}
		}
		else if (source == m_CloseBtn)
		{
			// Only hides the dialog; cleanup does not run, so the target and the history stay.
			m_Dialog.hide();
		}
	}

	private void rememberSearch(ComboBox cb)
	{
		// Adds the editor text to the top of the list unless an equal entry already exists, in
		// which case the list is left unchanged. At most ten entries are kept: with ten entries a
		// new one makes eleven, and the oldest, now at index 10, is dropped. A hidden combo box is
		// left alone.
		if (cb.isVisible())
		{
			Object obj = cb.getEditor().getItem();
			int cnt = cb.getItemCount();
			for (int i = 0; i <= cnt; i++)
			{
				if (i == cnt)
				{
					// add the item
					cb.insertItemAt(obj, 0);

					// Limit the number of items in the drop down to 10.
					if (cb.getItemCount() > 10)
					{
						cb.removeItemAt(10);
					}
					cb.setSelectedIndex(0);
					break;
				}

				if (cb.getItemAt(i).equals(obj))
				{
					break;
				}
			}
		}
	}

	//---------------------------------------------------------------------
	private class ComboBox
	extends SierraJComboBox
	{
		//-----------------------------------------------------------------
		/**
		 *	Sets the UI for this component.
		 *
		 *	Override this to install an action map that will hide the
		 *	drop down list when the ESC key is pressed, and, if it isn't
		 *	visible, close the search dialog.
		 */
		//-----------------------------------------------------------------
		public void setUI(ComboBoxUI ui)
		{
			// A child map whose parent is the UI's map overrides only hidePopup, and every other
			// combo action still comes from the parent. Each newly installed UI gets the override
			// again.
			super.setUI(ui);
			ActionMap am = getActionMap();
			if (am != null)
			{
				ActionMap am2 = new ActionMap();
				am2.setParent(am);
				am2.put("hidePopup", new HidePopupAction());
				setActionMap(am2);
			}
		}

		//-----------------------------------------------------------------
		/**
		 *	Closes the search dialog if the drop down isn't visible.
		 */
		//-----------------------------------------------------------------
		private class HidePopupAction
		extends AbstractAction
		{
			public void actionPerformed(ActionEvent e)
			{
				// The cast assumes the look and feel's combo UI extends BasicComboBoxUI.
				JComboBox comboBox = (JComboBox) e.getSource();
	        	BasicComboBoxUI ui = (BasicComboBoxUI) comboBox.getUI();

				if (comboBox.isEnabled() && ui.isPopupVisible(comboBox))
				{
					ui.setPopupVisible(comboBox, false);
				}
				else
				{
					m_Dialog.hide();
				}
			}
		}
	}

	//---------------------------------------------------------------------
	public class InputField extends JPanel implements DocumentListener
	{
		/**
		 * Text input when no code list applies; in the web skin it is an SWPopComboBox, which also
		 * shows code lists.
		 */
		private JComboBox	im_ComboBox;
		/**
		 * Created only in the web skin and null otherwise, so each use of it first checks the
		 * skin.
		 */
		private SWTextField textField;
		private PopField	im_PopField;
		private PopModel	im_PopModel;
		/**
		 * True while setSpec has a code list installed; showDialog needs it on both inputs before
		 * it preselects a code.
		 */
		private boolean		im_bHasPopFld;

		//-----------------------------------------------------------------
		private InputField()
		{
			// The web skin pairs a code combo box with a plain text field, and setSpec leaves only
			// one of them visible. The desktop uses the local ComboBox for typed text and the
			// PopField for code lists.
			if (AppContext.isWebSkin())
			{
				im_ComboBox = new SWPopComboBox();
				textField = new SWTextField();
				((SWPopComboBox)im_ComboBox).enableDoubleClickForEditable();
				Double cbHeight = textField.getPreferredSize().getHeight();
				textField.setPreferredSize(new Dimension(100,cbHeight.intValue()));
				textField.getDocument().addDocumentListener(this);
				add(textField);
			}
			else
			{
				im_ComboBox = new ComboBox();
			}

			im_PopField = new PopField();
			im_PopModel = null;
			im_bHasPopFld = false;


			// Preferred widths are set to 100 while the natural heights are kept, so switching
			// between the inputs does not change the field's preferred width.
			Dimension d = im_PopField.getPreferredSize();
			Double height = d.getHeight();
			im_PopField.setPreferredSize(new Dimension(100,height.intValue()));
			Double cbHeight = im_ComboBox.getPreferredSize().getHeight();
			im_ComboBox.setPreferredSize(new Dimension(100,cbHeight.intValue()));
			// The PopField display mode changes only when descriptions are visible; otherwise the
			// PopField keeps its default.
			if (FixCodeField.isDescriptionVisible())
			{
				if (FixCodeField.isCodeVisible())
				{
					im_PopField.setDisplayMode(PopField.CODE_DESC);
				}
				else
				{
					im_PopField.setDisplayMode(PopField.DESC);
				}
			}

			add(im_ComboBox);
			add(im_PopField);
		}

		//-----------------------------------------------------------------
		private void setSpec(FieldSpec spec)
		{
			PopModel model = null;
			String sFixnum = "";
			// A code list is used only for a FieldSpec.Fix whose number, as a string from
			// FieldUtils, has a model in fixcodes; any other spec, null included, gets the text
			// input.
			if( spec instanceof FieldSpec.Fix )
			{
				FieldSpec.Fix fixSpec = (FieldSpec.Fix) spec;
				int fixnum = fixSpec.getFixnum();
				sFixnum = FieldUtils.getFixnumStr(fixnum);
				model = fixcodes.getInstance().getModel(sFixnum);
			}

			if (model != null)
			{
				// The buttons are enabled at once, since a code is picked from the list instead of
				// typed.
				im_PopModel = getFixcodesPopModel(sFixnum);
				if (AppContext.isWebSkin())
				{
					im_ComboBox.setVisible(true);
					im_PopField.setVisible(false);
					textField.setVisible(false);
					((SWPopComboBox)im_ComboBox).setModel(im_PopModel);
					setEditable(false);
				}
				else
				{
					im_ComboBox.setVisible(false);
					im_PopField.setModel(im_PopModel, 0);
					im_PopField.setVisible(true);
				}
				im_bHasPopFld	= true;
				setSearchEnabled(true);
			}
			else
			{
				if (AppContext.isWebSkin())
				{
					setEditable(true);
					im_ComboBox.setVisible(false);
					textField.setVisible(true);
					im_PopField.setVisible(false);
				}
				else
				{
					im_ComboBox.setVisible(true);
					im_PopField.setVisible(false);
				}
				// The editor's document listener keeps the buttons in step with typing, and
				// enablement is also refreshed now for the current text.
				Component comp = im_ComboBox.getEditor().getEditorComponent();
				if (comp instanceof JTextField)
				{
					((JTextField) comp).getDocument().addDocumentListener(this);
					setTextSearchEnabled();
				}
				im_bHasPopFld	= false;
			}
		}

		//-----------------------------------------------------------------
		public void requestFocus()
		{
			// Focuses whichever input is visible; if neither is, as when the web skin shows its
			// text field, nothing takes focus.
			if (im_ComboBox.isVisible())
			{
				im_ComboBox.requestFocus();
			}
			else if (im_PopField.isVisible())
			{
				im_PopField.requestFocus();
			}
		}

		//-----------------------------------------------------------------
		private PopModel getFixcodesPopModel(String fixnum)
		{
			PopModel fixcodesModel = fixcodes.getInstance().getModel(fixnum);
			// Builds a separate DefaultPopModel sized to the source and adds each source entry in
			// order, so the input holds a model object distinct from the one fixcodes returns.
			DefaultPopModel model = new DefaultPopModel(fixcodesModel.size());
			for (Iterator iter = fixcodesModel.iterator(); iter.hasNext();)
			{
				model.add((PopModel.Entry) iter.next());
			}
			return model;
		}

		//-----------------------------------------------------------------
		private boolean hasPopField()
		{
			return im_bHasPopFld;
		}

		//-----------------------------------------------------------------
		/**
		 *	Retrieve the text depending on which is visible:
		 *	the combo box, the simple text field, or the popfield.
		 */
		//-----------------------------------------------------------------
		private String getText()
		{
			String text = null;
			if (AppContext.isWebSkin())
			{
				if (textField.isVisible())
				{
					text = textField.getText();
				}
				else
				{
					text = ((SWPopComboBox)im_ComboBox).getSelectedCode();
				}
			}
			else if (im_ComboBox.isVisible())
			{
				text = (String) im_ComboBox.getEditor().getItem();
			}
			else if (im_PopField.isVisible())
			{
				text = im_PopField.getSelectedCode();
			}

			// An unset value becomes an empty string, which setTextSearchEnabled treats as no
			// pattern and so disables the buttons.
			return (text != null) ? text : "";
		}

		//-----------------------------------------------------------------
		/**
		 *	Sets whether the combo box is editable and the popfield enabled.
		 */
		//-----------------------------------------------------------------
		private void setEditable(boolean editable)
		{
			im_ComboBox.setEditable(editable);
			im_PopField.setEnabled(editable);
		}

		//-----------------------------------------------------------------
		/**	extracts the code after the first space, up to a popfield delimiter */
		//-----------------------------------------------------------------
		protected String setPopFieldSelection(String selText)
		{
			// Skips up to and including the first space, then takes characters until either of two
			// delimiter values or the end. "ab cd" gives "cd"; text with no space gives an empty
			// string, because the start lands at the end.
			String	text = new String( selText );
			int i;
			for( i=0 ; i<text.length() ; i++ ) {
				if( text.charAt( i ) == ' ' ) break;
			}
			if( i < text.length() ) i++;
			int startP = i;
			for( i=startP ; i<text.length() ; i++ ) {
				int charValue = text.charAt( i );
				if( charValue == 65280  ||  charValue == 2 ) {
					break;
				}
			}
			text = selText.substring( startP, i );

			return text;
		}

		//-----------------------------------------------------------------
		private void documentChanged(DocumentEvent e)
		{
			// Any insert, removal or attribute change in a watched editor recomputes button
			// enablement from the current text.
			setTextSearchEnabled();
		}


		//-----------------------------------------------------------------
		public void changedUpdate(DocumentEvent e)
		{
			documentChanged(e);
		}

		//-----------------------------------------------------------------
		public void insertUpdate(DocumentEvent e)
		{
			documentChanged(e);
		}

		//-----------------------------------------------------------------
		public void removeUpdate(DocumentEvent e)
		{
			documentChanged(e);
		}
	}
}
