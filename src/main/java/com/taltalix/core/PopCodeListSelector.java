package com.taltalix.core;

import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;

/**
 * Compact PopModelField equivalent with a JLabel.
 * This is essentially just a JButton which displays the list of selectable populated codes.
 * The actual looks lke this:
 *
 *   [Selected Codes: <<List of Selection>>]
 *   <<Button that displays a list of the selection so far/>>
 *
 * Upon pushing the button, a selection dialog appears to change the list of selections.
 *
 * This is useful when
 * - there are a lot of selectable codes (too many for a select component).
 * - allows simple selection (The more traditional look of holding down control to select multiple
 *   selection is not always intuitive).
 * - or when space is restricted (this component takes very little space to display).
 */
public class PopCodeListSelector extends iiipanel {
    /**
     * Internal model to convert the PopMOdel model into a list model
     * so that it can be properly rendered in the JList.
     */
    private SelectorListModel m_Model;

    /**
     * The label that describes what the tool is trying to select
     */
    private JLabel m_Label;

    /**
     * The main button to initiate the selection.
     * It is also use to display a summary of what is selected so far.
     */
    private JButton m_MainButton;

    /**
     * The actual list object that applies a LookAndFeel and a ListModel.
     * This is the component that actually allows the user to select something.
     * We will assemble this in a dialog which we will show when needed.
     */
    private JList m_List;

    /**
     * The listeners for this component
     */
    private EventListenerList m_listenerList = new EventListenerList();

    /**
     * A default constructor
     * @param model the model to display all the possible selectable codes
     * @param sLabel the label that describes what we want to display
     */
    public PopCodeListSelector(PopModel model, String sLabel) {
        super();
        m_MainButton = new JButton();
        m_MainButton.addActionListener(new ActionHandler());

        m_Model = new SelectorListModel(model);
        m_List = new JList(m_Model);
        m_List.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Items run top to bottom and then wrap into further columns.
        m_List.setLayoutOrientation(JList.VERTICAL_WRAP);

        m_Label = computil.getJLabelFor(sLabel, m_MainButton);
        pack();
        // Any selection is cleared first, so the button starts out labelled NONE.
        refreshModelList();
    }

    /**
     * A constructor with a preset selection list
     * @param model the model to display all the possible selectable codes
     * @param sLabel the label that describes what we want to display
     * @param selections the selected indices
     */
    public PopCodeListSelector(PopModel model, String sLabel, int[] selections) {
        super();
        m_MainButton = new JButton();
        m_MainButton.addActionListener(new ActionHandler());

        m_Model = new SelectorListModel(model);
        m_List = new JList(m_Model);
        // The presets are applied before the selection mode is set. MULTIPLE_INTERVAL_SELECTION is
        // also JList's default, so setting it afterwards keeps them.
        setSelectionList(selections);
        m_List.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_List.setLayoutOrientation(JList.VERTICAL_WRAP);

        m_Label = computil.getJLabelFor(sLabel, m_MainButton);

        pack();

        // Only the button is refreshed here; refreshModelList would clear the preset selection.
        refreshButton();
    }

    /**
     * Pack everything together.
     */
    public void pack() {
        // Existing children are removed first, so calling pack again does not add the label and
        // button twice.
        removeAll();
        add(m_Label);
        add(m_MainButton);
    }

    /**
     * Returns the selected list of codes
     * @return the selected list of codes in a comma separated String
     */
    public String getSelectionList() {
        int[] indices = m_List.getSelectedIndices();
        // An empty selection yields the NONE constant, never an empty string.
        if (indices == null || indices.length < 1) {
            return NONE;
        }
        StringBuffer sBuffer = new StringBuffer();
        // getSelectedIndices is ascending, so the codes come out in list order, joined by ", ",
        // e.g. "A, B".
        sBuffer.append(m_Model.getCodeAt(indices[0]));
        for (int i = 1; i < indices.length; i++) {
            sBuffer.append(", ");
            sBuffer.append(m_Model.getCodeAt(indices[i]));
        }
        return sBuffer.toString();
    }

    /**
     * Sets the selected list at the indices
     * @param indices the indices in ths ListModel that should be selected
     */
    public void setSelectionList(int[] indices) {
        m_List.setSelectedIndices(indices);
    }

    /**
     * Clears the list selection and refreshes the main button.
     */
    private void refreshModelList() {
        m_List.clearSelection();
        refreshButton();
    }

    /**
     * Refreshes the main button with the current selection list
     */
    private void refreshButton() {
        m_MainButton.setLabel(getSelectionList());
    }

    /**
     * Shows a new dialog to select the codes that should be used.
     * There is an Ok button that ties up all the loose ends.
     */
    private void showCodeSelector() {
        // A new scroll pane is built on every call. Adding m_List to it moves the same list
        // instance across, so its selection carries over from one opening to the next.
        JScrollPane scrollPane = new JScrollPane(m_List);
        m_List.setPreferredSize(new Dimension(150, 200));
        scrollPane.setPreferredSize(new Dimension(150, 200));
        final iiidialog dialog = iiidialog.getRecycledDialog(this);
        dialog.setTitle("Code Selector");
        JButton OKButton = computil.getJButton("&OK");
        JButton clearButton = computil.getJButton("&Clear Selection");

        OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                dialog.setVisible(false);
                // The event's source is the selector itself.
                notifyListeners(new ActionEvent(PopCodeListSelector.this, 0, "OK"));
            }
        });

        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent act) {
                // Clearing neither closes the dialog nor notifies listeners.
                m_List.setSelectedIndices(new int[0]);
            }
        });

        iiipanel panel = new iiipanel();
        panel.setLayout(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        JPanel bottom = new JPanel();
        bottom.add(OKButton);
        bottom.add(clearButton);

        panel.add(bottom, BorderLayout.SOUTH);
        dialog.setWorkPanel(panel);
        dialog.setSize(300, 150);
        dialog.show();

        // The label reflects whatever is selected once show() returns.
        refreshButton();
    }

    //
    // Action Listener
    //

    public void addListener(ActionListener l) {
        m_listenerList.add(ActionListener.class, l);
    }

    public void removeListener(ActionListener l) {
        m_listenerList.remove(ActionListener.class, l);
    }

    /**
     * Passes the given event to all registered listeners
     * @param e the Action Event
     */
    public void notifyListeners(ActionEvent e) {
        Object[] listeners = m_listenerList.getListeners(ActionListener.class);
        // Listeners run in reverse order of registration, so the last one added is called first.
        for (int i = listeners.length - 1; i >= 0; i--) {
            ((ActionListener) listeners[i]).actionPerformed(e);
        }
    }

    public final static String NONE = "NONE";

    //
    // Inner Classes Here
    //

    protected class ActionHandler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            showCodeSelector();
        }
    }

    /**
     * The PopModel is read live, but this model fires no change events of its own. Entries added
     * to the PopModel afterwards are not announced to the JList.
     */
    protected class SelectorListModel extends AbstractListModel {
        private PopModel mi_PopModel;

        protected SelectorListModel(PopModel popField) {
            mi_PopModel = popField;
        }

        public int getSize() {
            return mi_PopModel.size();
        }

        public Object getElementAt(int index) {
            // An out-of-range index yields null rather than an exception.
            if (index < 0 || index >= getSize()) {
                return null;
            }
            PopModel.Entry entry = mi_PopModel.getEntry(index);
            // Each entry is rendered as "code-description".
            return entry.getCode() + "-" + entry.getDescription();
        }

        protected String getCodeAt(int index) {
            if (index < 0 || index >= getSize()) {
                return null;
            }
            PopModel.Entry entry = mi_PopModel.getEntry(index);
            return entry.getCode();
        }
    }
}
