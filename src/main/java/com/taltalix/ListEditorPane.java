/*
 * An editor pane for list documents. When the document is a ListDocument, text that replaces the
 * selection is passed through the document's PopModelValidator, so each list element is completed
 * before it is stored. ENTER and TAB are rebound through a keymap that every instance shares via a
 * static field. The Tools menu and the context menu offer a code-selection action. That action
 * opens a dialog over the validator's PopModel and writes the chosen code at the caret. ENTER
 * fires an "editingStop" action event to the registered ActionListeners.
 */
package com.taltalix;

import com.taltalix.actionmanager.MenuHost;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopPanel;
import com.taltalix.text.ListDocument;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.Validator;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.Position;
import javax.swing.text.TextAction;

public class ListEditorPane extends JEditorPane implements MenuHost
{
	/**
	 * This action name links the ENTER binding below to InsertEnterAction, and both use this
	 * constant.
	 */
	public final static String insertEnterAction = "insert-enter";

    /**
     * The shared keymap for all ListEditorPanes.
     */
    protected static Keymap sharedKeymap = null;

    /**
     * The name of this keymap.
     */
    protected final static String keymapName = "ListEditorMap";
    
    /**
     * The default set of commands we know about.
     */
    protected final static Action[] defaultActions = {
	  new InsertEnterAction(), new InsertTabAction()
    };

    /**
     * The key bindings for this editor.
     */
     protected static JTextComponent.KeyBinding[] bindings = {
	 new JTextComponent.KeyBinding(
		KeyStroke.getKeyStroke("ENTER"),
		insertEnterAction),
	 new JTextComponent.KeyBinding(
		KeyStroke.getKeyStroke("TAB"),
		DefaultEditorKit.insertTabAction)
    };
    static {
		// Registers a UI class name under the ID that getUIClassID returns, so UIManager can
		// resolve it when the pane installs its UI.
		UIManager.put("BasicListUI", "com.taltalix.plaf.basic.BasicListUI");
    }

	public ListEditorPane()
	{
	}


	/**
     * Gets the class ID for the UI.
     *
     * @return the ID ("BasicListUI"), or the default ID with the web skin
     */
    public String getUIClassID() {
		// With the web skin, the standard editor-pane UI is used instead.
		if (AppContext.isWebSkin())
			return super.getUIClassID();
		return "BasicListUI";
    }
    
    /**
     * A null map clears both this pane's keymap and the shared one, so the next non-null call
     * rebuilds the shared keymap. Otherwise, if this pane has no keymap yet, the first such call
     * across all instances creates the shared keymap as a child of the given map. It loads the
     * ENTER and TAB bindings into it against getActions(). Every pane in that state then gets the
     * shared keymap in place of the given map.
     */
    public void setKeymap(Keymap map) {
    	if (map == null)
    	{
    		super.setKeymap(null);
    		sharedKeymap = null;
    	}
    	else
    	{
	    	if (getKeymap() == null)
	    	{
				if (sharedKeymap == null)
				{
					removeKeymap(keymapName);  // remove any local keymap
					sharedKeymap = addKeymap(keymapName, map);
					loadKeymap(sharedKeymap, bindings, getActions());
				}
				map = sharedKeymap;
	    	}
			super.setKeymap(map);
    	}
    }
    
    /**
     * For a ListDocument, offs0 and offs1 are the selection's start and end, whichever way the
     * caret runs. The text normally goes through checkAndDoReplace. It is inserted raw with
     * _insertString instead when the document is empty, or when inserting at the very end where
     * the text starts with the delimiter or the element there is a delimiter.
     */
    public void replaceSelection(String newstr) {
		Document doc = getDocument();
		if (doc instanceof ListDocument)
		{
	    	Caret caret = getCaret();
	    	int offs0 = Math.min(caret.getDot(), caret.getMark());
	    	int offs1 = Math.max(caret.getDot(), caret.getMark());
	    	ListDocument listDoc = (ListDocument) doc;
	    	Element elem = listDoc.getListElement(offs0);
	    	if (listDoc.getLength() != 0 && (offs0 != listDoc.getLength() ||
	    		(newstr.charAt(0) != listDoc.getDelimiter() && !(elem instanceof ListDocument.ListDelimiter))))
			{
				int pos = checkAndDoReplace(listDoc, elem, offs0, offs1, newstr);
	    		// The caret goes where checkAndDoReplace puts it: past the typed text on success,
	    		// or back to the selection start when completion fails.
	    		setCaretPosition(pos);
			}
			else
			{
				try
				{
					listDoc._insertString(offs0, newstr, null);
					setCaretPosition(offs0 + newstr.length());
				}
				catch (BadLocationException ex) {}
			}
		}
		else
			super.replaceSelection(newstr);
    }
    
    /**
     * Overwrites the element's text from offs0 with replStr, passes the text up to the end of
     * replStr to the validator's complete, and stores the result as the element's text. It returns
     * the offset just past replStr. It returns offs0, with nothing changed, if the validator is
     * not a PopModelValidator or complete returns null.
     */
    protected int checkAndDoReplace(ListDocument doc, Element elem, int offs0, int offs1, String replStr)
    {
    	PopModelValidator validator = null;
    	try
    	{
    		// The cast throws for any other validator implementation; that is reported and treated
    		// as a failed replace.
    		validator = (PopModelValidator) doc.getValidator();
		}
		catch (Exception ex) 
		{
			System.err.println("Unsupported validator implementation");
			return offs0;
		}
    	String startText;
    	String completeText;
    	StringBuffer sb = new StringBuffer(doc.getElementText(offs0));
    	// appendStart is the caret's offset inside the element; elemLenRight counts the element's
    	// characters at or after it.
    	int appendStart = offs0 - elem.getStartOffset();
    	int elemLenRight = sb.length() - appendStart;
    	// If replStr runs past the element's end, the overlapping part overwrites the tail and the
    	// rest is appended. For example, element "AB", appendStart 1 and replStr "XYZ" give
    	// elemLenRight 1: "B" becomes "X" and "YZ" is appended, giving "AXYZ".
    	if (elemLenRight < replStr.length())
    	{
    		String substr = replStr.substring(0, elemLenRight);
    		if (elemLenRight > 0)
    			sb.replace(appendStart, appendStart + elemLenRight, substr);
    		sb.append(replStr.substring(elemLenRight, replStr.length()));
		}
		else
		{
			// Otherwise replStr overwrites exactly its own length, and any text after it stays in
			// sb.
			sb.replace(appendStart, replStr.length() + appendStart, replStr);
		}
		// Only the text up to the end of the typed part is offered for completion. For example,
		// "ABCD" with "X" at 1 gives startText "AX", and the element's text becomes whatever
		// complete returns for that.
		startText = sb.substring(0, appendStart + replStr.length());
    	completeText = validator.complete(startText);
   		if (completeText == null)
    		return offs0;
   		doc.setElementText(offs0, completeText);
   		// The caret lands after the typed text, not after the completion, so the completed
   		// remainder stays ahead of it.
   		return offs0 + replStr.length();
    }
    
    /**
     * Only the "&Tools" menu gets entries, built for the current caret position; any other menu
     * gets null.
     */
    public Action[] getMenuActions(String menuName) {
    	return "&Tools".equals(menuName) ? getMenuActions(getCaretPosition()) : null;
    }
    
    private JPopupMenu m_PopupMenu;
    
    /**
     * Moves the caret to the clicked point first, so the offered actions work on that element. The
     * single popup is reused and refilled on each call, and nothing shows when no actions apply.
     */
    public void showPopupMenu(Point p) {
        int offs = getUI().viewToModel(this, p, new Position.Bias[1]);
        setCaretPosition(offs);
    	Action[] actions = getMenuActions(offs);
    	if (actions.length == 0)
    		return;
    	if (m_PopupMenu == null)
    		m_PopupMenu = new JPopupMenu();
    	m_PopupMenu.removeAll();
    	for (int i = 0; i < actions.length; i++)
    	{
    		Action action = actions[i];
    		m_PopupMenu.add(action);
		}
		m_PopupMenu.show(this, p.x, p.y);
    }
     
    /**
     * Offers "Select Code" when the validator is a PopModelValidator and the offset is either not
     * on a delimiter element or at or past the document end. The action is disabled when the model
     * is null or empty. Otherwise an empty array is returned rather than null.
     */
    public Action[] getMenuActions(int offs) {
    	Vector actions = new Vector();
    	boolean addedItem = false;
    	ListDocument doc = (ListDocument) getDocument();
    	Element elem = doc.getListElement(offs);
    	if (!(elem instanceof ListDocument.ListDelimiter) || offs >= doc.getLength())
    		if (doc.getValidator() instanceof PopModelValidator)
    		{
    			PopModelValidator v = (PopModelValidator) doc.getValidator();
    			PopModel model = v.getModel();
    			Action action = new SelectValidatedCodeAction("Select Code", this);
    			action.setEnabled(model != null && model.size() > 0);
	    		actions.add(action);
	    		addedItem = true;
    		}
	    Action[] ac = new Action[actions.size()];
		actions.copyInto(ac);
		return ac ;
    }

    public synchronized void addActionListener(ActionListener listener)
    {
	listenerList.add(ActionListener.class, listener);
    }
    public synchronized void removeActionListener(ActionListener listener)
    {
	listenerList.remove(ActionListener.class, listener);
    }
    /**
     * Walks the listener list from the end, where entries are (class, listener) pairs, so the most
     * recently added listener is notified first, and every listener receives one shared event.
     */
    protected void fireActionPerformed(String action)
    {
	Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
	for (int i = listeners.length-2; i>=0; i-=2)
	{
	    if (listeners[i]==ActionListener.class)
	    {
		// Lazily create the event:
		if (e == null)
		    e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                         action);
		((ActionListener)listeners[i+1]).actionPerformed(e);
	    }
	}
    }
    
    /**
     * Bound to ENTER, it ends editing by firing "editingStop" to the pane's listeners instead of
     * inserting a newline.
     */
    public static class InsertEnterAction extends TextAction {
	public InsertEnterAction() {
		super(insertEnterAction) ;
	}
    public void actionPerformed(ActionEvent e) {
    	((ListEditorPane) getTextComponent(e)).fireActionPerformed("editingStop");
    }
    }

    /**
     * Bound to TAB, it moves the caret to the end offset of the list element at the caret instead
     * of inserting a tab, and does nothing when no element is found there.
     */
    public static class InsertTabAction extends TextAction {
    	public InsertTabAction()
    	{
    		super( DefaultEditorKit.insertTabAction );
    	}
    	
    	public void actionPerformed( ActionEvent e ) {
    		JTextComponent	editor = getTextComponent(e);
    		int nPos = editor.getCaretPosition();
	    	ListDocument doc = (ListDocument) editor.getDocument();
			Element elem = doc.getListElement(nPos);
			if (elem != null)
			{
				int end = elem.getEndOffset();
				editor.setCaretPosition(end);
			}
    	}
    }
    
    /**
     * Shows a "Select" dialog over the validator's model and writes the chosen entry's code at the
     * caret position captured when the action starts.
     */
    public static class SelectValidatedCodeAction extends TextAction {
    	private ListEditorPane editor;
    	public SelectValidatedCodeAction( String sName, ListEditorPane editor )
    	{
    		super(sName);
    		this.editor = editor;
    	}
    	
    	public void actionPerformed( ActionEvent e ) {
	    	int nPos = editor.getCaretPosition();
	    	ListDocument doc = (ListDocument) editor.getDocument();
			Element elem = doc.getListElement(nPos);
			Validator val = doc.getValidator();
			if (!(val instanceof PopModelValidator))
				return;
			PopModelValidator pmval = (PopModelValidator) val;
			PopModel model = ((PopModelValidator) val).getModel();
			if (model == null || model.size() == 0)
				return;
    		PopPanel panel = pmval.getPopPanel();
			panel.setModel(model, -1);
			milmsgbox showSearch = new milmsgbox( "Select", milmsgbox.PLAIN_DIALOG);
			showSearch.addObjElement(panel);
			final JButton btn = showSearch.addOptButton("&OK");
			showSearch.addOptButton("&Cancel");
			showSearch.setInitFocusElement(panel);
			// A "SUBMIT" command from the panel clicks OK, so submitting inside the panel acts as
			// pressing OK.
			panel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (e.getActionCommand().equals("SUBMIT"))
						btn.doClick();
				}
			});
	    	Object value = showSearch.showDialog(editor);
	    	int vint = ((Integer) value).intValue();
	    	// Only a result of 0 goes on to write the choice; any other result leaves the document
	    	// unchanged.
	    	if (vint != 0)
	    		return;
	    	PopModel.Entry entry  = panel.getSelectedEntry();
	 		if (entry != null)
	 		{
	 			String choice = entry.getCode();
		 		// At the document end on a delimiter, the code goes through replaceSelection,
		 		// which takes its raw-insert path for that case; otherwise it replaces the text of
		 		// the element at the caret.
		 		if (nPos == doc.getLength() && elem instanceof ListDocument.ListDelimiter)
		 		{
		 			editor.replaceSelection(choice);
				}
				else
					doc.setElementText(nPos, choice);
	 		}	
	    }
    }
 
}
