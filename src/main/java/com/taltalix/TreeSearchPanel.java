/*
 * Builds a single shared find dialog for a JTree. The dialog holds a pattern combo box with a
 * ten-entry history, match-word, case and wrap checkboxes, and Up/Down direction radios.
 * showDialog must run before a search, since it stores the tree and builds the modal dialog that
 * the Close button, Escape and window-closing paths hide. A search starts from the Find Next
 * button, the dialog's default button or a history pick. It records the pattern in the history,
 * expands every row, asks a TreeSearchMatcher built from the options for the next path, and
 * collapses the rows again. It then either selects and shows the match, or restores the old
 * selection and reports that nothing was found.
 */
package com.taltalix;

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

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.tree.TreePath;

/**
 * Provides a search panel for a tree.
 */
public class TreeSearchPanel
    extends JPanel
    implements ActionListener
{
    public static final String VERSION = "195%A% %G% %U%";

    /**
     * Holds the search pattern; its document listener enables the Find Next button only while the
     * editor text is non-empty.
     */
    private InputField           m_Find;
    private JButton              m_FindNextBtn;
    private JButton              m_CloseBtn;
    private JCheckBox            m_cbMatchWords;
    private JCheckBox            m_cbCaseSensitive;
    private JCheckBox            m_cbWrapSearch;
    private JRadioButton         m_rbUp;
    private JRadioButton         m_rbDown;

    private JTree                m_Tree;
    private JDialog              m_Dialog;
    /**
     * One instance is shared by every dialog built in showDialog, so it can be removed from an old
     * dialog before that dialog is disposed.
     */
    private WindowListener       m_WindowListener =
        new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cleanup();
            }
        };

    private boolean          m_bSearchWrapped;
    /**
     * True only while performSearch edits the history list, so the action events those edits fire
     * do not start a nested search.
     */
    private boolean          m_bUpdatingHistory;

    /**
     * Created on the first getInstance call; later calls return the same panel, so option state
     * and the pattern history persist between dialogs.
     */
    private static TreeSearchPanel m_Instance;
    public static TreeSearchPanel getInstance() {
	if (m_Instance == null) {
	    m_Instance = new TreeSearchPanel();
	}
	return m_Instance;
    }

    /**
     * Creates the panel.
     */
    protected TreeSearchPanel()
    {
        // Components are created before pack() lays them out. The final setSearchEnabled(false)
        // leaves Find Next disabled until text is typed, whatever InputField set during its own
        // construction.
        super(new GridBagLayout());
    
        // Create all the components
        m_FindNextBtn = computil.getJButton("&Find Next");
        m_FindNextBtn.addActionListener(this);
    
        m_CloseBtn = computil.getJButton("Close");
        m_CloseBtn.addActionListener(this);
    
        m_Find = new InputField();
        m_Find.setEditable(true);
        // Events with the command "comboBoxEdited", and events fired while the search history is
        // being updated, are skipped here. Other action events from the combo, such as picking a
        // history entry, start a search.
        m_Find.im_ComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("comboBoxEdited") || m_bUpdatingHistory)
                        return;
                    performSearch();
                }
            });
    
        m_cbMatchWords = computil.getJCheckbox("Match &whole words");
        m_cbCaseSensitive = computil.getJCheckbox("Match &case");
        m_cbWrapSearch = computil.getJCheckbox("Wrap &search");
    
        m_rbUp = computil.getJRadioButton("&Up");
    
        m_rbDown = computil.getJRadioButton("&Down");
    
        ButtonGroup group = new ButtonGroup();
        group.add(m_rbUp);
        group.add(m_rbDown);
        // Down is the default direction, so isReverseSearch starts out false.
        m_rbDown.setSelected(true);
    
        // Pack all the components into the panel using a GridBagLayout
        pack();
    
        // Disable the Find button (enabled when a pattern is entered)
        setSearchEnabled(false);
    }
    
    /**
     * Clears and rebuilds the layout, so a repeated call adds no duplicate children. The outer
     * grid has four columns: the input row spans columns 0 to 2, and the condition and direction
     * boxes sit in row 1 beside a glue cell that takes all extra width and height. The button
     * panel in column 3 spans both rows.
     */
    private void pack()
    {
        removeAll();
    
        // Do the actual packing of the components
        JPanel targetPanel = new JPanel(new GridBagLayout());
        targetPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));
    
        // Row 1
        targetPanel.add(computil.getJLabelFor("F&ind what:", m_Find),
            new iiigbc(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE));
        targetPanel.add(m_Find,
            new iiigbc(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL));
    
        // Row 2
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
        // A RELATIVE gridy stacks each button under the previous one in a single column, both
        // stretched to the same width.
        GridBagConstraints gbc = new iiigbc(0, GridBagConstraints.RELATIVE, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
        buttonPanel.add(m_FindNextBtn, gbc);
        buttonPanel.add(m_CloseBtn, gbc);
    
        // Stick them all into the panel
        add(targetPanel, new iiigbc(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL));
        add(conditionPanel, new iiigbc(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE));
        add(directionPanel, new iiigbc(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE));
        add(Box.createHorizontalGlue(), new iiigbc(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH));
        add(buttonPanel, new iiigbc(3, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE));
    
        // Fit it all together
        invalidate();
        validate();
        repaint();
    }

    /**
     * Sets the tree that should receive search requests.
     */
    protected void setTree(JTree tree)
    {
        m_Tree = tree;
    }


    /**
     * Displays the panel in a dialog.	If the owning window has changed, a new
     * dialog is built.
     */
    public void showDialog(JTree tree, JComponent component)
    {
        // The tree is replaced on every call, even when the existing dialog is reused.
        m_Tree = tree;

        // The current dialog's owner is compared below, so the dialog is rebuilt only when the
        // component now lives in a different window.
        Window lastWindow = (m_Dialog != null) ? m_Dialog.getOwner() : null;
    
        Window w = SwingUtilities.getWindowAncestor(component);
    
        // A component that is not inside any window falls back to the shared root frame.
        if (w == null)
            w = JOptionPane.getRootFrame();
    
        if (w != lastWindow)
        {
            if (m_Dialog != null)
            {
                // The listener is detached before disposal because the same instance is added to
                // the new dialog.
                m_Dialog.removeWindowListener(m_WindowListener);
                m_Dialog.dispose();
            }
    
            String sTitle = milstring.getInstance().getString("Search");
            // The dialog is modal; an owner that is neither a Frame nor a Dialog ends the call
            // without showing anything.
            if (w instanceof Frame)
                m_Dialog = new JDialog((Frame) w, sTitle, true);
            else if (w instanceof Dialog)
                m_Dialog = new JDialog((Dialog) w, sTitle, true);
            else
                return;
    
            m_Dialog.addWindowListener(m_WindowListener);
            m_Dialog.addComponentListener(new ComponentAdapter()
                {
                    // Keeps the width no smaller than preferred and the height fixed at preferred.
                    // For example, with a preferred size of 400x200, a drag to 350x260 snaps back
                    // to 400x200, while a drag to 500x260 becomes 500x200.
                    public void componentResized(ComponentEvent e)
                    {
                        Component c = e.getComponent();
                        Dimension curSize = c.getSize();
                        Dimension preferred = c.getPreferredSize();
    
                        if (curSize.width < preferred.width)
                            c.setSize(preferred);
                        else if (curSize.height != preferred.height)
                        {
                            curSize.height = preferred.height;
                            c.setSize(curSize);
                        }
                    }
                });
            // The panel itself becomes the content pane, so its Escape binding and the
            // default-button setting apply to the whole dialog.
            m_Dialog.setContentPane(this);
            m_Dialog.setLocationRelativeTo(w);
            // Pressing Enter in the dialog triggers Find Next.
            m_Dialog.getRootPane().setDefaultButton(m_FindNextBtn);
        }
    
        m_Find.requestFocus();
        ComboBox cb = m_Find.im_ComboBox;
        // Selecting the old text lets a newly typed pattern replace it at once.
        if (cb.isVisible())
            cb.getEditor().selectAll();
        // Match whole words is cleared on each opening; the other options keep their last state.
        m_cbMatchWords.setSelected(false);
    
        m_Dialog.pack();
        // For this modal dialog, show blocks until the dialog is hidden by Close, Escape or the
        // window-closing listener.
        m_Dialog.show();
    }

    /**
     * Return the search pattern.
     */
    protected String getSearchPattern()
    {
        return m_Find.getText();
    }

    /**
     * Return true if matching whole words.
     */
    private boolean isMatchWords()
    {
        return m_cbMatchWords.isSelected();
    }

    /**
     * Return true if ignoring case.
     */
    protected boolean isIgnoreCase()
    {
        // Matching ignores case unless Match case is checked.
        return !m_cbCaseSensitive.isSelected();
    }

    /**
     * Return true if wrapping the searching when search string not found
     */
    private boolean isWrapSearch()
    {
        return m_cbWrapSearch.isSelected();
    }

    protected void setSearchWrapped(boolean b)
    {
        m_bSearchWrapped = b;
    }

    /**
     * Return true if reverse searching.
     */
    protected boolean isReverseSearch()
    {
        // Up means reverse search; the button group keeps only one of Up and Down selected.
        return m_rbUp.isSelected();
    }

    private static final String CloseDialogAction = "close-dialog";
    /**
     * Set the UI delegate for the panel.
     */
    public void setUI(ComponentUI ui)
    {
        // Swing calls setUI from updateUI, including during JPanel construction, so this binding
        // is installed before the constructor body runs and again after a look-and-feel change.
        super.setUI(ui);
    
        // Set up the ESCAPE key to hide the dialog
        InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        if (inputMap != null)
        {
            inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), CloseDialogAction);
    
            ActionMap actionMap = getActionMap();
            if (actionMap != null)
            {
                actionMap.put(CloseDialogAction,
                    new AbstractAction()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (m_Dialog != null)
                                m_Dialog.hide();
                        }
                    });
            }
        }
    }

    /**
     * Searches the fully expanded tree and returns the next match, or null if none.
     */
    protected TreePath findNext(TreeSearchMatcher matcher, boolean wrapSearch)
    {
      // Rows are expanded first so the start row and the matcher's scan cover every node, not only
      // those already visible. The tree is collapsed again before returning, and performSearch
      // then re-expands the path of a match.
      expandAll();
      // The highest selected row in the expanded tree, or -1 when nothing is selected.
      int start = m_Tree.getMaxSelectionRow();
      TreePath path = matcher.getNextMatch(m_Tree, start, wrapSearch, isMatchWords());
      collapseAll();
      return path;
    }

    private void expandAll() {
      // getRowCount is read on each pass, so children revealed by expanding row i are reached by
      // later iterations and the whole tree ends up expanded.
      for (int i = 0; i < m_Tree.getRowCount(); i++) {
        m_Tree.expandRow(i);
      }
    }
    
    private void collapseAll() {
      // Collapsing a row hides its descendants and shrinks the row count, so the loop only visits
      // rows still shown after the earlier collapses.
      for (int i = 0; i < m_Tree.getRowCount(); i++) {
        m_Tree.collapseRow(i);
      }
    }

    /**
     * Hide the dialog.
     */
    private void cleanup()
    {
        // Runs when the user closes the dialog window; the dialog is hidden rather than disposed,
        // so showDialog can reuse it.
        m_Dialog.hide();
    }

    /**
     * Return a search matcher for the current search string & options.
     */
    protected TreeSearchMatcher getMatcher()
    {
        // A new matcher is built for every search, so option changes take effect on the next Find
        // Next.
        return new TreeSearchMatcher(getSearchPattern(), isIgnoreCase(),
                                 isReverseSearch());
    }

    /**
     * Displays a message box indicating that no matches were found.
     *
     */
    private void showNoMatchesFound()
    {
        milmsgbox dlg = new milmsgbox("No Match Found");
        dlg.addMessage(milstring.getInstance().getString("Search complete."));
        dlg.addActionListener(new ActionListener() 
            {
                public void actionPerformed(final ActionEvent e) {
                    // reload original displayed page
                    AppContext.reloadPage();
                }
            });
        dlg.showDialog(this);
    }

    /**
     * Enables/disables the Find button.
     */
    private void setSearchEnabled(boolean b)
    {
        // The null check covers calls made before the button exists.
        if (m_FindNextBtn != null)
            m_FindNextBtn.setEnabled(b);
    }

    
    /**
     * Perform the search against the tree.
     *
     */
    private void performSearch()
    {
        ComboBox cb = m_Find.im_ComboBox;
        Object obj = cb.getEditor().getItem();
        int cnt = cb.getItemCount();
        // insertItemAt and setSelectedIndex fire combo action events; the flag, reset in finally
        // even when an exception is thrown, stops them from re-entering performSearch.
        m_bUpdatingHistory = true;
        try {
            // If the editor item already equals an entry, the history is left unchanged. Otherwise
            // the item is inserted at the top and selected, and an eleventh entry is dropped. For
            // example, with ten entries and a new pattern, the count reaches 11 and the entry at
            // index 10, the oldest, is removed.
            for (int i = 0; i <= cnt; i++) {
                if (i == cnt) {
                    cb.insertItemAt(obj, 0);
                    if (cb.getItemCount() > 10)
                        cb.removeItemAt(10);
                    cb.setSelectedIndex(0);
                    break;
                }
                if (cb.getItemAt(i).equals(obj))
                    break;
            }
        } finally {
            m_bUpdatingHistory = false;
        }

        // Saved because findNext expands and collapses every row, which can change the selection;
        // it is restored when nothing matches.
        TreePath saved = m_Tree.getSelectionPath();
        TreePath path = findNext(getMatcher(), isWrapSearch());
        if (path != null) { 
          m_Tree.setSelectionPath(path);
          // findNext has collapsed the tree, so the match is expanded and scrolled into view
          // again.
          m_Tree.expandPath(path);   
          m_Tree.scrollPathToVisible(path);
          
          AppContext.reloadPage();
        } else {
          m_Tree.setSelectionPath(saved);
          showNoMatchesFound();
        }

    }

    /**
     * Handle a button being pressed.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Buttons are told apart by event source; any other source is ignored.
        Object source = e.getSource();
        if (source == m_FindNextBtn)
            performSearch();
        else if (source == m_CloseBtn)
            m_Dialog.hide();
    }


    /**
     * Find text field which automatically enables/disables the Find button
     * when anything is entered.
     */
    private class InputField
    extends JPanel implements DocumentListener
    {
        /**
         * The editable combo box whose editor text is the search pattern; the outer class reads it
         * directly.
         */
        private ComboBox im_ComboBox = null;

        private InputField()
        {
            im_ComboBox = new ComboBox();
            Component comp = im_ComboBox.getEditor().getEditorComponent();
            // The document listener is attached only when the editor component is a JTextField;
            // otherwise typing never enables the button.
            if (comp instanceof JTextField) {
                ((JTextField) comp).getDocument().addDocumentListener(this);
                setSearchEnabled(getText().length() > 0);
            }

            add(im_ComboBox);
        }
    
        public void requestFocus()
        {
            im_ComboBox.requestFocus();
        }
    
        private String getText()
        {
            String text = null;        
            // Reads the editor's current item; null becomes an empty string, so callers can always
            // test its length.
            text = (String) im_ComboBox.getEditor().getItem();
            return (text != null) ? text : "";
        }
    
        private void setEditable(boolean b)
        {
            im_ComboBox.setEditable(b);
        }
    
        private void documentChanged(DocumentEvent e)
        {
            // All three document callbacks come here, so insertions, removals and attribute
            // changes each re-check whether the pattern is empty.
            setSearchEnabled(getText().length() > 0);
        }
    
        public void changedUpdate(DocumentEvent e)
        {
            documentChanged(e);
        }
    
        public void insertUpdate(DocumentEvent e)
        {
            documentChanged(e);
        }
    
        public void removeUpdate(DocumentEvent e)
        {
            documentChanged(e);
        }

    }

    /**
     * A combo box which adds the close behaviour when the escape key is pressed.
     */
    private class ComboBox
    extends SierraJComboBox
    {
        public void setUI(ComboBoxUI ui)
        {
            super.setUI(ui);
            ActionMap am = getActionMap();
            if (am != null)
            {
                // Replace the default hidePopup action so that ESCAPE closes the
                // dialog when the popup is not showing
                ActionMap am2 = new ActionMap();
                // Each time a UI is installed, a new map holding only hidePopup is placed in front
                // of the current map as its child, so lookups of any other action fall through to
                // the parent.
                am2.setParent(am);
                am2.put("hidePopup", new HidePopupAction());
                this.setActionMap(am2);
            }
        }
    
        private class HidePopupAction
            extends AbstractAction
        {
            public void actionPerformed(ActionEvent e)
            {
                // Escape first closes an open popup. Only when the popup is hidden, or the combo
                // is disabled, does it hide the search dialog. The cast requires the combo's UI to
                // be a BasicComboBoxUI.
                JComboBox comboBox = (JComboBox) e.getSource();
                BasicComboBoxUI ui = (BasicComboBoxUI) comboBox.getUI();
                if (comboBox.isEnabled() && ui.isPopupVisible(comboBox))
                    ui.setPopupVisible(comboBox, false);
                else
                    TreeSearchPanel.this.m_Dialog.hide(); // special behaviour...
            }
        }

    }

}
