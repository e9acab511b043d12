/*
 * Edits a messages document in a Swing panel: a tree of the document's elements on the left, and
 * on the right a card panel that shows a blank note, a comment field for a page, or one text area
 * per language for a message. Each tree selection change or tree action first writes the viewers'
 * text back into the elements they hold, then loads the newly selected element and switches cards.
 * Text edits set a shared changed flag that drives whether the Save action is enabled, while a
 * second flag hides the edit events caused by loading text into the viewers. EditAction is the
 * entry point: it loads and locks the document for an application id, shows the editor in a dialog
 * with its menu actions, and after the dialog's setVisible(true) returns it removes the actions
 * and listener and unlocks the document.
 */
package com.taltalix.messages;

import com.taltalix.CardPanel;
import com.taltalix.FormLayout;
import com.taltalix.Language;
import com.taltalix.NamedAction;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class MessagesEditor extends iiipanel 
    implements ActionListener, DocumentListener, TreeSelectionListener, WindowListener
{
    /**
     * Names of the three cards in m_cardPanel; updateView picks one of them by the type of the
     * selected element.
     */
    private static final String BLANK_CARD   = "blank";
    private static final String PAGE_CARD    = "page";
    private static final String MESSAGE_CARD = "message";
    
    private MessagesTree m_tree;
    private CardPanel m_cardPanel;
    private JPanel   m_blankViewer;
    private PageViewer m_pageViewer;
    private MessageViewer m_messageViewer;

    private MessagesDocument m_doc;
    private MessagesTreeModel m_model;
    
    /**
     * True once any viewer text has been edited since the last save; SaveAction is enabled only
     * while this is true.
     */
    private boolean m_bChanged;
    /**
     * Set while updateView loads element text into the viewers, so the document events fired by
     * those setText calls do not count as user edits.
     */
    private boolean m_bIgnoreChanges;
    
    private SaveAction m_saveActn;
    private NamedAction m_closeActn;

    /**
     * Viewers are editable only if the document is already locked, so EditAction locks it before
     * calling this constructor.
     */
    MessagesEditor(MessagesDocument doc)
    {
        super(new BorderLayout());
        
        m_doc = doc;
        m_model = new MessagesTreeModel(m_doc);
        m_tree = new MessagesTree(m_model);
        
        m_tree.addActionListener(this);
        m_tree.addTreeSelectionListener(this);
        
        m_blankViewer = new JPanel();
        m_blankViewer.add(computil.getJLabel("No element selected."));
        
        m_pageViewer = new PageViewer();
        m_pageViewer.setEditable(m_doc.isLocked());
        
        m_messageViewer = new MessageViewer();
        m_messageViewer.setEditable(m_doc.isLocked());
        
        m_cardPanel = new CardPanel();
        m_cardPanel.add(BLANK_CARD, m_blankViewer);
        m_cardPanel.add(PAGE_CARD, m_pageViewer);
        m_cardPanel.add(MESSAGE_CARD, m_messageViewer);
        m_cardPanel.showCard(BLANK_CARD);
    }
    
    private MessagesDocument getDocument()
    {
        return m_doc;
    }
    
    /**
     * Returns null when nothing is selected or when the last node on the path is not an
     * ElementNode wrapping an Elem; updateView then shows the blank card.
     */
    private MessagesDocument.Elem getSelectedElement()
    {
        MessagesDocument.Elem elem = null;
        TreePath path = m_tree.getSelectionPath();
        if (path != null)
        {
            Object obj = path.getLastPathComponent();
            if (obj instanceof MessagesTreeModel.ElementNode)
            {
                Object e = ((MessagesTreeModel.ElementNode)obj).getElement();
                if (e instanceof MessagesDocument.Elem)
                {
                    elem = (MessagesDocument.Elem)e;
                }
            }
        }
        return elem;
    }
    
    /**
     * The null check covers edits made before getSaveAction has created the action; that action
     * reads m_bChanged when it is created.
     */
    private void markChanged()
    {
        m_bChanged = true;
        if (m_saveActn != null) m_saveActn.updateEnabled();
    }
    
    /**
     * Builds the layout only while the panel is still empty, so repeated calls add the split pane
     * once; the tree's root is expanded and both viewers are started before they are placed.
     */
    public void pack()
    {
        if (getComponentCount() == 0)
        {
            m_tree.expandPath(new TreePath(m_model.getRoot()));
            m_pageViewer.startPanel();
            m_messageViewer.startPanel();
            
            iiisplitpane splitPane = 
                new iiisplitpane(JSplitPane.HORIZONTAL_SPLIT, 
                                 new JScrollPane(m_tree), m_cardPanel);
            
            add(splitPane, BorderLayout.CENTER);
        }
    }
    
    /**
     * Creates the save and close actions on first use and registers them with the manager;
     * removeActions must later be given the same manager to take them out again.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        NamedAction actn;
        if ((actn = getSaveAction()) != null)
        {
            actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
        }
        if ((actn = getCloseAction()) != null)
        {
            actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
        }
    }
    
    public void removeActions(iiiactionmanager actionMgr)
    {
        if (m_saveActn != null)
        {
            actionMgr.remove(m_saveActn);
        }
        if (m_closeActn != null)
        {
            actionMgr.remove(m_closeActn);
        }
    }
    
    /**
     * Writes each viewer's text back into the element it last loaded. Both viewers currently
     * always return true, but callers still stop on false so that a viewer can refuse.
     */
    private boolean stopEditing()
    {
        if (!m_pageViewer.stopEditing()) return false;
        if (!m_messageViewer.stopEditing()) return false;
        return true;
    }
    
    /**
     * The old ignore flag is restored in finally, so an exception while loading cannot leave edits
     * ignored for good. Without the flag, just selecting a node would call markChanged and enable
     * Save.
     */
    private void updateView()
    {
        String cardName = BLANK_CARD;
        
        MessagesDocument.Elem elem = getSelectedElement();
        
        boolean oldIgnoreChanges = m_bIgnoreChanges;
        m_bIgnoreChanges = true;
        try
        {
            if (elem instanceof MessagesDocument.Page)
            {
                m_pageViewer.setPage((MessagesDocument.Page)elem);
                cardName = PAGE_CARD;
            }
            else if (elem instanceof MessagesDocument.Message)
            {
                m_messageViewer.setMessage((MessagesDocument.Message)elem);
                cardName = MESSAGE_CARD;
            }
        }
        finally
        {
            m_bIgnoreChanges = oldIgnoreChanges;
        }
        
        m_cardPanel.showCard(cardName);
    }
    
    /**
     * Edits are committed before the view is refreshed, because updateView overwrites the editors'
     * text; in the other order, typed text would be lost.
     */
    public void actionPerformed(ActionEvent e)
    {
        stopEditing();
        updateView();
    }
    
    /**
     * Text edits in every viewer report here, because PageViewer and LanguageEditor register this
     * editor on their text documents.
     */
    public void changedUpdate(DocumentEvent e) { }
    public void insertUpdate(DocumentEvent e) { if (!m_bIgnoreChanges) markChanged(); }
    public void removeUpdate(DocumentEvent e) { if (!m_bIgnoreChanges) markChanged(); }
    
    /**
     * When this fires, the tree already has the new selection, but each viewer still holds its
     * previous element, so stopEditing saves to the element that was being edited.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        stopEditing();
        updateView();
    }
    
    void addTreeSelectionListener(TreeSelectionListener l)
    {
        m_tree.addTreeSelectionListener(l);
    }
    
    void removeTreeSelectionListener(TreeSelectionListener l)
    {
        m_tree.removeTreeSelectionListener(l);
    }
    
    public void windowActivated(WindowEvent e) { }
    public void windowClosed(WindowEvent e) { }
    public void windowDeactivated(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowOpened(WindowEvent e) { }
    
    /**
     * EditAction sets DO_NOTHING_ON_CLOSE, so the window's close button ends up here, and
     * closeWindow may still keep the window open if the user cancels.
     */
    public void windowClosing(WindowEvent e)
    {
        closeWindow();
    }
    
    /**
     * Edits the comment of one page in a single text field.
     */
    private class PageViewer extends iiipanel
    {
        private JTextField im_editor; // comment editor
        
        /**
         * Kept after the card switches away, so every later stopEditing writes the field's text
         * back to this page again; updateView keeps the field equal to the page's comment, so the
         * write changes nothing unless the user typed.
         */
        private MessagesDocument.Page im_page;
        
        private PageViewer()
        {
            super(new BorderLayout());
            
            im_editor = new SierraJTextField(20);
            im_editor.getDocument().addDocumentListener(MessagesEditor.this);
        }
        
        public void setEditable(boolean b)
        {
            im_editor.setEditable(b);
        }
        
        public void pack()
        {
            if (getComponentCount() == 0)
            {
                JPanel p = new JPanel(new BorderLayout());
                p.add(computil.getJLabel("Comment"), BorderLayout.BEFORE_LINE_BEGINS);
                p.add(im_editor, BorderLayout.CENTER);
                p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
                
                add(p, BorderLayout.NORTH);
            }
        }
        
        private MessagesDocument.Page getPage()
        {
            return im_page;
        }
        
        /**
         * Loads the page's comment into the field; MessagesEditor.updateView calls this with the
         * ignore flag set.
         */
        private void setPage(MessagesDocument.Page page)
        {
            im_page = page;
            updateView();
        }
        
        public boolean stopEditing()
        {
            MessagesDocument.Page page = getPage();
            if (page != null)
            {
                page.setComment(im_editor.getText());
            }
            return true;
        }
        
        private void updateView()
        {
            MessagesDocument.Page page = getPage();
            // With no page the field is cleared; otherwise the comment is loaded, with "" passed
            // to getComment.
            im_editor.setText(page != null ? page.getComment("") : "");
        }
    }
    
    /**
     * Edits one message as a column of labelled text areas, one per language returned by
     * Language.getLanguages.
     */
    private class MessageViewer extends iiipanel
    {
        private LanguageEditor[] im_editors;
        private MessagesDocument.Message im_message;
        
        private MessageViewer()
        {
            super(new BorderLayout());
            
            // The editor array follows the order of the language list, and pack lays out the
            // labels and areas in that same order.
            List languages = Language.getLanguages();
            im_editors = new LanguageEditor[languages.size()];
            int cnt = languages.size();
            for (int i=0; i < cnt; i++)
            {
                Language lang = (Language)languages.get(i);
                im_editors[i] = new LanguageEditor(lang);
            }
        }
        
        public void setEditable(boolean b)
        {
            for (int i=0; i < im_editors.length; i++)
            {
                im_editors[i].setEditable(b);
            }
        }
        
        public void pack()
        {
            if (getComponentCount() == 0)
            {
                JPanel p = new JPanel(new FormLayout());
                for (int i=0; i < im_editors.length; i++)
                {
                    LanguageEditor editor = im_editors[i];
                    p.add(editor.getLabel());
                    p.add(new JScrollPane(editor.getEditorComponent()));
                }
                p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

                add(new JScrollPane(p), BorderLayout.CENTER);
            }
        }
        
        private MessagesDocument.Message getMessage()
        {
            return im_message;
        }
        
        private void setMessage(MessagesDocument.Message message)
        {
            im_message = message;
            updateView();
        }
        
        /**
         * Empty or whitespace-only text removes a language's content rather than storing an empty
         * string. For example, "  Hello " is stored as "Hello", and "   " calls
         * removeMessageContent for that language.
         */
        public boolean stopEditing()
        {
            MessagesDocument.Message message = getMessage();
            if (message != null)
            {
                for (int i=0; i < im_editors.length; i++)
                {
                    LanguageEditor editor = im_editors[i];
                    String lang = editor.getLanguageCode();
                    String s = editor.getText().trim();
                    if (s.length() > 0)
                    {
                        message.setMessageContent(lang, s);
                    }
                    else
                    {
                        message.removeMessageContent(lang);
                    }
                }
            }
            return true;
        }
        
        /**
         * Every language editor is reset, so languages without content show an empty area. Content
         * is trimmed to match what stopEditing stores, and with no message all label markers are
         * cleared.
         */
        private void updateView()
        {
            MessagesDocument.Message message = getMessage();

            for (int i=0; i < im_editors.length; i++)
            {
                LanguageEditor editor = im_editors[i];
                
                String lang = editor.getLanguageCode();
                String content = message != null ? message.getMessageContent(lang) : null;
                
                editor.setText(content != null ? content.trim() : "");
                editor.setNew(message != null && message.isMessageContentNew(lang));
            }
        }
    }
    
    /**
     * Pairs one language with its label and a three-row, word-wrapping text area.
     */
    private class LanguageEditor
    {
        private Language im_lang;
        private JLabel   im_label;
        private JTextArea  im_editor;
        
        private LanguageEditor(Language lang)
        {
            im_lang = lang;
            im_label = computil.getJLabel(getLanguageName());
            // Top alignment keeps the label level with the first line of its text area in the
            // form.
            im_label.setVerticalAlignment(JLabel.TOP);
            
            im_editor = new JTextArea();
            im_editor.setLineWrap(true);
            im_editor.setWrapStyleWord(true);
            im_editor.setRows(3);
            
            im_editor.getDocument().addDocumentListener(MessagesEditor.this);
        }
        
        private String getLanguageCode()
        {
            return im_lang.getCode();
        }
        
        private String getLanguageName()
        {
            return im_lang.getName();
        }
        
        private String getText()
        {
            return im_editor.getText();
        }
        
        private void setText(String s)
        {
            im_editor.setText(s);
        }
        
        public void setEditable(boolean b)
        {
            im_editor.setEditable(b);
        }
        
        public JLabel getLabel()
        {
            return im_label;
        }
        
        /**
         * Rebuilds the label from the language name each time, so calling it again with false
         * removes an earlier " *" marker instead of adding one more.
         */
        private void setNew(boolean b)
        {
            String s = getLanguageName();
            if (b)
            {
                s += " *";
            }
            im_label.setText(s);
        }
        
        public Component getEditorComponent()
        {
            return im_editor;
        }
    }
    
    /**
     * Created lazily, and its enabled state is set right away from m_bChanged.
     */
    private NamedAction getSaveAction()
    {
        if (m_saveActn == null)
        {
            m_saveActn = new SaveAction();
            m_saveActn.updateEnabled();
        }
        return m_saveActn;
    }
    
    private class SaveAction extends iiiaction
    {
        private SaveAction()
        {
            super("Save", "&Save", "Save", "Save", "save_changes.png");
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
        }
        
        /**
         * Must be called after each change of m_bChanged; the action does not watch the flag
         * itself.
         */
        public void updateEnabled()
        {
            setEnabled(m_bChanged);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // The viewers' text is committed first, so the saved document includes the edits that
            // are still on screen.
            if (!MessagesEditor.this.stopEditing()) return;

            MessagesEditor.this.saveDocument();
        }
    }
    
    /**
     * Clears the changed flag only after save() returns, so if save throws, the flag and the Save
     * action stay as they were.
     */
    private void saveDocument()
    {
        getDocument().save();
        m_bChanged = false;
        if (m_saveActn != null) m_saveActn.updateEnabled();
    }
    
    private NamedAction getCloseAction()
    {
        if (m_closeActn  == null)
        {
            m_closeActn = new CloseAction();
        }
        return m_closeActn;
    }
    
    private class CloseAction extends iiiaction
    {
        private CloseAction()
        {
            super("CloseRecord", "&Close", "Close", "Close",
            	"close_file.png");
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("alt Q"));
        }

        public void actionPerformed(ActionEvent e)
        {
            MessagesEditor.this.closeWindow();
        }
    }
    
    /**
     * If nothing has changed, the window is hidden without asking. Otherwise Yes saves and then
     * hides, the cancel answer returns and keeps the window open, and any other answer hides the
     * window without saving.
     */
    private void closeWindow()
    {
        if (!stopEditing()) return;
        if (m_saveActn != null && m_saveActn.isEnabled())
        {
            milmsgbox dlg = new milmsgbox("Save Changes", milmsgbox.YESNOCL_DIALOG);
            milstring ms = milstring.getInstance();
            dlg.addMessage(ms.getString("Data has changed."));
            dlg.addMessage(ms.getString("Save changes?"));
            Integer response = (Integer)dlg.showDialog(this);
            if (response.equals(milmsgbox.YES_INT))
            {
                saveDocument();
            }
            else if (response.equals(milmsgbox.YNCANCEL_INT))
            {
                return;
            }
        }

        // The enclosing window is hidden, not disposed; in EditAction the steps after
        // dlg.setVisible(true) then remove the actions and the listener and unlock the document.
        Window win = SwingUtilities.getWindowAncestor(this);
        if (win != null)
        {
            win.setVisible(false);
        }
    }
    
    /**
     * Menu action that opens the editor for the application id given to its constructor, with
     * parent used as the owner of the dialog and of any error box.
     */
    public static class EditAction extends iiiaction
    {
        private String im_sAppID;
        private Component im_parent;
    
        public EditAction(String appID, Component parent)
        {
            super("_editMessages", "Edit &Messages");
            im_sAppID = appID;
            im_parent = parent;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            MessagesDocument doc = null;
            try
            {
                // If loading throws, the exception text is shown in an error box and doc stays
                // null, so the method returns before locking anything.
                doc = MessagesDocument.createDocumentForApp(im_sAppID);
            }
            catch (Exception exc)
            {
                milstring ms = milstring.getInstance();
                milmsgbox dlg = new milmsgbox("Error");
                dlg.addMessage(ms.getString("Error loading messages:"));
                dlg.addMessage(exc.toString());
                dlg.showDialog(im_parent);
            }
            
            if (doc == null) return;
            // Locking before the constructor runs is what makes the viewers editable, since the
            // constructor reads isLocked.
            doc.lock();
            
            MessagesEditor editor = new MessagesEditor(doc);
            editor.startPanel();

            iiidialog dlg = iiidialog.createDialog(editor, im_parent, 
                "Edit Messages", true);
            dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dlg.addWindowListener(editor);
            
            // The actions are registered after the dialog exists, presumably so that getManager
            // finds a manager for the editor; afterwards hasManager guards the removal in case
            // none is found.
            editor.setupActions(iiiactionmanager.getManager(editor));
            computil.registerEscape(editor);
            
            dlg.pack();
            dlg.setVisible(true);
            
            if (iiiactionmanager.hasManager(editor))
            {
                editor.removeActions(iiiactionmanager.getManager(editor));
            }
            dlg.removeWindowListener(editor);
            doc.unlock();
        }
    }
}
