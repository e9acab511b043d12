/*
 * Builds a settings page where a user picks which search facets are displayed, in what order, and
 * which are expanded, using two pairs of lists, each pairing a chosen list with an available list.
 * The constructor creates the four list models, wires every list and button back to this object,
 * and fills both available lists from the SierraFacetsManager. changeSettings reads the manager's
 * saved state, sets the mode radio buttons and button enablement, and moves saved facets from the
 * available lists into the chosen lists. Buttons and double clicks move entries between the lists
 * of a pair or reorder the displayed list, setting hasDataChanged. updateFacets turns the chosen
 * lists into FacetTypeStub records and saves them through the same manager.
 */
package com.taltalix;

import com.taltalix.facetlookup.FacetTypeDTO;
import com.taltalix.facetlookup.stub.FacetTypeStub;
import com.taltalix.suite.apps.encore.FacetId;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class FacetSettingsPanel extends iiiwizardpanel implements ActionListener, KeyListener, FocusListener, MouseListener, MilSettingsPanel.Facets {

    /**
     * Guards pack so the components are laid out only once, since getSettingsPanel calls pack on
     * every request.
     */
    private boolean m_bPacked = false;

    /**
     * Becomes true on any move, reorder or mode change, and becomes false only through
     * setDataChanged.
     */
    private boolean hasDataChanged = false;

    /**
     * The chosen lists keep the user's order. Their available partners sort by displayed name, and
     * each entry sits in exactly one list of its pair.
     */
    private JList m_ListDisplayed;
    private JList m_AvailableListDisplayed;
    private JList m_ListExpanded;
    private JList m_AvailableListExpanded;

    private JButton m_AddBtnDisp;
    private JButton m_RemoveBtnDisp;
    private JButton m_UpBtnDisp;
    private JButton m_DownBtnDisp;

    private JButton m_AddBtnExp;
    private JButton m_RemoveBtnExp;

    private final ScrollableIIIPanel m_SettingsPanel;
    private JRadioButton m_Default = null;
    private JRadioButton m_Custom = null;

    /**
     * Supplies the full facet set, the saved displayed and expanded facets and the custom flag,
     * and receives the result of updateFacets.
     */
    private SierraFacetsManager m_SierraFacetsManager;


    public FacetSettingsPanel() {

        m_SettingsPanel = new ScrollableIIIPanel();
        m_SettingsPanel.disableVerticalScrollBar(false);
        m_SierraFacetsManager = new SierraFacetsManager();

        // actionPerformed tells these buttons apart by event source, so the action commands set
        // here are not read in this class.
        m_Default = computil.getJRadioButton("Default display", 3.0);
        m_Default.setActionCommand("Default");
        m_Default.addActionListener(this);

        m_Custom = computil.getJRadioButton("Custom display", 3.0);
        m_Custom.setActionCommand("Custom");
        m_Custom.addActionListener(this);

        // Grouping makes the two modes mutually exclusive.
        ButtonGroup patronViewGroup = new ButtonGroup();
        patronViewGroup.add(m_Default);
        patronViewGroup.add(m_Custom);

        // Every list gets its own FacetListModel, and the casts throughout this class depend on
        // that.
        m_ListDisplayed = new JList<>(new FacetListModel());
        m_AvailableListDisplayed = new JList<>(new FacetListModel());
        m_ListExpanded = new JList<>(new FacetListModel());
        m_AvailableListExpanded = new JList<>(new FacetListModel());

        // Available facets are kept in alphabetical order.
        ((FacetListModel)m_AvailableListDisplayed.getModel()).setEnableSort(true);
        ((FacetListModel)m_AvailableListExpanded.getModel()).setEnableSort(true);

        m_ListDisplayed.addKeyListener(this);
        m_AvailableListDisplayed.addKeyListener(this);
        m_ListExpanded.addKeyListener(this);
        m_AvailableListExpanded.addKeyListener(this);

        m_ListDisplayed.addFocusListener(this);
        m_AvailableListDisplayed.addFocusListener(this);
        m_ListExpanded.addFocusListener(this);
        m_AvailableListExpanded.addFocusListener(this);

        m_ListDisplayed.addMouseListener(this);
        m_AvailableListDisplayed.addMouseListener(this);
        m_ListExpanded.addMouseListener(this);
        m_AvailableListExpanded.addMouseListener(this);

        // Must run after the models exist and sorting is enabled, so that both available lists
        // fill in alphabetical order.
        loadAvailableFacets();

        SierraImage sierraImage = SierraImage.getInstance();

        // Add points left and remove points right because pack places each chosen list to the left
        // of its buttons and its available list to the right.
        m_AddBtnDisp = new JButton(computil.getLeftArrow());
        m_RemoveBtnDisp = new JButton(computil.getRightArrow());
        m_UpBtnDisp = new JButton(new ImageIcon(sierraImage.getImage(0, "tbarrowup.png")));
        m_DownBtnDisp = new JButton(new ImageIcon(sierraImage.getImage(0, "tbarrowdown.png")));

        m_AddBtnExp = new JButton(computil.getLeftArrow());
        m_RemoveBtnExp = new JButton(computil.getRightArrow());

        m_AddBtnDisp.addActionListener(this);
        m_RemoveBtnDisp.addActionListener(this);
        m_UpBtnDisp.addActionListener(this);
        m_DownBtnDisp.addActionListener(this);

        m_AddBtnExp.addActionListener(this);
        m_RemoveBtnExp.addActionListener(this);

    }

    @Override
    public void setEnabled(boolean bEnabled) {
        m_AddBtnDisp.setEnabled(bEnabled);
        m_RemoveBtnDisp.setEnabled(bEnabled);
        m_UpBtnDisp.setEnabled(bEnabled);
        m_DownBtnDisp.setEnabled(bEnabled);

        m_AddBtnExp.setEnabled(bEnabled);
        m_RemoveBtnExp.setEnabled(bEnabled);
    }


    @Override
    public void pack() {

        if (m_bPacked)
        {
            return;
        }

        // Stacks the two radio buttons above the displayed group and then the expanded group, in
        // the order they are added.
        m_SettingsPanel.setLayout(new stacklayout(6));

        m_SettingsPanel.add(m_Default);
        m_SettingsPanel.add(m_Custom);


        // Displayed
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());

        JPanel c = new JPanel();
        JPanel bigP = new JPanel(new BorderLayout());
        JScrollPane sp = new JScrollPane(m_ListDisplayed);
        // A fixed preferred size keeps an empty list the same size as a full one.
        sp.setPreferredSize(new Dimension(150, 200));
        bigP.add(computil.getJLabelFor("&Displayed Facets", m_ListDisplayed), BorderLayout.NORTH);
        bigP.add(sp);
        c.add(bigP);

        JPanel p1 = new JPanel(new GridBagLayout());
        p1.add(m_AddBtnDisp, new iiigbc(0,0));
        p1.add(m_RemoveBtnDisp, new iiigbc(0,1));
        c.add(p1);

        bigP = new JPanel(new BorderLayout());
        sp = new JScrollPane(m_AvailableListDisplayed);
        sp.setPreferredSize(new Dimension(150, 200));
        bigP.add(computil.getJLabelFor("&Available Facets", m_AvailableListDisplayed), BorderLayout.NORTH);
        bigP.add(sp);
        c.add(bigP);

        JPanel p2 = new JPanel(new GridLayout());
        JPanel lp2 = new JPanel(new FlowLayout());
        lp2.add(m_UpBtnDisp);
        lp2.add(m_DownBtnDisp);
        p2.add(lp2, new iiigbc(0, 0));
        p2.add(Box.createGlue(), new iiigbc(1, 0));

        p.add(c, BorderLayout.CENTER);
        p.add(p2, BorderLayout.SOUTH);
        p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Facets Custom Display Settings")));

        m_SettingsPanel.add(p);


        // Expanded
        p = new JPanel();
        p.setLayout(new BorderLayout());

        c = new JPanel();
        bigP = new JPanel(new BorderLayout());
        sp = new JScrollPane(m_ListExpanded);
        sp.setPreferredSize(new Dimension(150, 200));
        bigP.add(computil.getJLabelFor("&Expanded Facets", m_ListExpanded), BorderLayout.NORTH);
        bigP.add(sp);
        c.add(bigP);

        p1 = new JPanel(new GridBagLayout());
        p1.add(m_AddBtnExp, new iiigbc(0,0));
        p1.add(m_RemoveBtnExp, new iiigbc(0,1));
        c.add(p1);

        bigP = new JPanel(new BorderLayout());
        sp = new JScrollPane(m_AvailableListExpanded);
        sp.setPreferredSize(new Dimension(150, 200));
        bigP.add(computil.getJLabelFor("&Available Facets", m_AvailableListExpanded), BorderLayout.NORTH);
        bigP.add(sp);
        c.add(bigP);

        p2 = new JPanel(new GridLayout());
        lp2 = new JPanel(new FlowLayout());
        p2.add(lp2, new iiigbc(0, 0));
        p2.add(Box.createGlue(), new iiigbc(1, 0));

        p.add(c, BorderLayout.CENTER);
        p.add(p2, BorderLayout.SOUTH);
        p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Expanded Facets Custom Display Settings")));

        m_SettingsPanel.add(p);

        // Set only after every component is added, so any later call returns at once.
        m_bPacked = true;

    }

    public void setDataChanged(boolean b)
    {
        hasDataChanged = b;
    }

    public boolean isDataChanged()
    {
        return hasDataChanged;
    }

    /**
     * Moves every selected value to toList and removes it from fromList, matching by displayed
     * name. A sorted target inserts each entry in place, and an unsorted one appends it. The
     * source selection then moves to the first moved row's old index, clamped to the new last row.
     * For example, moving rows 3 and 4 out of a five-row list leaves three rows, so index 3 clamps
     * to 2.
     */
    private void moveSelection(JList fromList, final JList toList)
    {
        Object[] objs = fromList.getSelectedValues();
        if (objs.length > 0) {
            final int nIndex = fromList.getSelectedIndices()[0];
            for (int i = 0; i < objs.length; i++) {
                ((FacetListModel) toList.getModel()).addElement(objs[i]);
                ((FacetListModel) fromList.getModel()).removeElement(objs[i]);
            }
            int newIndex = nIndex;
            if (newIndex > fromList.getModel().getSize() - 1) {
                newIndex = fromList.getModel().getSize() - 1;
            }
            // scroll
            if (toList == m_ListDisplayed) {
                // Only the displayed list is scrolled, because entries append at its end, whereas
                // sorted lists insert them mid-list.
                toList.ensureIndexIsVisible(toList.getModel().getSize() - 1);
            }
            fromList.setSelectedIndex(newIndex);
            hasDataChanged = true;
        }
    }

    /**
     * Removes the selected entries and reinserts them as one block, starting one row above the
     * first selected entry, or at row 0 if that entry is already at the top. For example,
     * selecting rows 2 and 4 gives an insert index of 1, so they end up at rows 1 and 2. Only the
     * block's first row stays selected.
     */
    private void moveSelectionUp(JList list)
    {
        Object[] objs = list.getSelectedValues();
        int nInsertIndex = 0;
        if (objs.length > 0) {
            // objs came from this same model, so indexOf finds the first selected entry.
            nInsertIndex = ((FacetListModel) list.getModel()).indexOf(objs[0]);
            if (nInsertIndex > 0) {
                --nInsertIndex;
            }

            for (int i = 0; i < objs.length; i++) {
                ((FacetListModel) list.getModel()).removeElement(objs[i]);
            }
            for (int i = 0; i < objs.length; i++) {
                ((FacetListModel) list.getModel()).insertElementAt(objs[i], nInsertIndex + i);
            }

            list.setSelectedIndex(nInsertIndex);
            hasDataChanged = true;
        }
    }

    /**
     * The target is one row below the first selected entry, computed before the removal. Because
     * removal shortens the list, the index is then clamped to the new size. For example, with five
     * rows and rows 1 and 2 selected, the index is 2, the remaining rows are 0, 3 and 4, and the
     * reinsertion gives 0, 3, 1, 2, 4.
     */
    private void moveSelectionDown(JList list)
    {
        Object[] objs = list.getSelectedValues();
        int nInsertIndex = 0;
        if (objs.length > 0) {
            nInsertIndex = ((FacetListModel) list.getModel()).indexOf(objs[0]);
            if (nInsertIndex < list.getModel().getSize() - 1) {
                ++nInsertIndex;
            }

            for (int i = 0; i < objs.length; i++) {
                ((FacetListModel) list.getModel()).removeElement(objs[i]);
            }

            // Without this clamp, selecting the last rows would point past the end of the
            // shortened list, and insertElementAt would fail.
            if (nInsertIndex > list.getModel().getSize()) {
                nInsertIndex = list.getModel().getSize();
            }
            for (int i = 0; i < objs.length; i++) {
                ((FacetListModel) list.getModel()).insertElementAt(objs[i], nInsertIndex + i);
            }

            list.setSelectedIndex(nInsertIndex);
            hasDataChanged = true;
        }
    }

    /*
     * Button Events
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Displayed
        if (ae.getSource() == m_AddBtnDisp) {
            moveSelection(m_AvailableListDisplayed, m_ListDisplayed);
        } else if (ae.getSource() == m_RemoveBtnDisp) {
            moveSelection(m_ListDisplayed, m_AvailableListDisplayed);
        } else if (ae.getSource() == m_UpBtnDisp) {
            moveSelectionUp(m_ListDisplayed);
        } else if (ae.getSource() == m_DownBtnDisp) {
            moveSelectionDown(m_ListDisplayed);
        }

        // Expanded
        if (ae.getSource() == m_AddBtnExp) {
            // This second chain is independent of the first, and it also handles the radio
            // buttons. Choosing a mode flags a change even when no list was touched.
            moveSelection(m_AvailableListExpanded, m_ListExpanded);
        } else if (ae.getSource() == m_RemoveBtnExp) {
            moveSelection(m_ListExpanded, m_AvailableListExpanded);
        }

        else if (ae.getSource() == m_Custom) {
            setEnabled(true);
            hasDataChanged = true;
        }
        else if (ae.getSource() == m_Default) {
            setEnabled(false);
            hasDataChanged = true;
        }

    }


    /**
     * Key events are registered on all four lists but have no effect.
     */
    @Override
    public void keyPressed(KeyEvent e)
    {
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    /*
     * Focus events
     */
    @Override
    public void focusGained(FocusEvent e)
    {
        // Clears the partner list's selection whenever a list gains focus, so that within a pair
        // only the focused list keeps a selection for the buttons to act on.
        if (e.getSource() == m_ListDisplayed && !m_AvailableListDisplayed.isSelectionEmpty())
            m_AvailableListDisplayed.clearSelection();

        if (e.getSource() == m_AvailableListDisplayed && !m_ListDisplayed.isSelectionEmpty())
            m_ListDisplayed.clearSelection();

        if (e.getSource() == m_ListExpanded && !m_AvailableListExpanded.isSelectionEmpty())
            m_AvailableListExpanded.clearSelection();

        if (e.getSource() == m_AvailableListExpanded && !m_ListExpanded.isSelectionEmpty())
            m_ListExpanded.clearSelection();
    }

    @Override
    public void focusLost(FocusEvent e)
    {
    }

    /*
     * Mouse events
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {

        // A double left click on a list moves its selection to the partner list, as the buttons
        // do, and only while they are enabled.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && m_AddBtnDisp.isEnabled()) {
            // Each pair is checked separately. Because the source is one specific list, at most
            // one move happens per double click.
            if (e.getSource() == m_AvailableListDisplayed) {
                moveSelection(m_AvailableListDisplayed, m_ListDisplayed);
            } else if (e.getSource() == m_ListDisplayed) {
                moveSelection(m_ListDisplayed, m_AvailableListDisplayed);
            }

            if (e.getSource() == m_AvailableListExpanded) {
                moveSelection(m_AvailableListExpanded, m_ListExpanded);
            } else if (e.getSource() == m_ListExpanded) {
                moveSelection(m_ListExpanded, m_AvailableListExpanded);
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    // -- Custom Classes -- //

    /*
     * Simple data model for the list which can optionally be sorted.
     */
    private class FacetListModel extends DefaultListModel {

        /**
         * Off by default, so chosen lists keep insertion order. The constructor enables sorting
         * only for the available lists.
         */
        private boolean bSort = false;

        public FacetListModel() {
            super();
        }

        public void setEnableSort(boolean bEnable) {
            bSort = bEnable;
        }

        @Override
        public void addElement(Object obj) {
            if (bSort) {
                TypedEntry newObj = (TypedEntry) obj;
                TypedEntry listObj;
                for (int i = 0; i < getSize(); i++) {
                    listObj = (TypedEntry) getElementAt(i);
                    if (listObj.compareTo(newObj) > 0) {
                        add(i, newObj);
                        return;
                    }
                }
            }
            super.addElement(obj);
        }

        @Override
        public boolean removeElement(Object obj) {
            TypedEntry newObj = (TypedEntry) obj;
            TypedEntry listObj;
            for (int i = 0; i < getSize(); i++) {
                listObj = (TypedEntry) getElementAt(i);
                if (listObj.compareTo(newObj) == 0) {
                    remove(i);
                    return true;
                }
            }
            return false;
        }
    }


    /*
     * Holds the facet name and its displayed name. Entries compare by
     * displayed name, ignoring case.
     */
    private class TypedEntry implements Comparable {

        /**
         * m_name holds the facet's default name, which updateFacets saves. m_displayed_name is
         * what the list shows and what comparisons use.
         */
        private String m_name;
        private String m_displayed_name;

        public TypedEntry(String name, String displayedName) {
            m_name = name;
            m_displayed_name = displayedName;
        }

        @Override
        public String toString() {
            return m_displayed_name;
        }

        @Override
        public int compareTo(Object obj) {
            TypedEntry typedEntry = (TypedEntry) obj;
            return m_displayed_name.toLowerCase().compareTo(
                    typedEntry.m_displayed_name.toLowerCase());
        }
    }

    /**
     * Empties all four lists and then puts every facet into both available lists, using a single
     * TypedEntry instance for both. Both chosen lists start empty.
     */
    private void loadAvailableFacets() {

        ((FacetListModel)m_ListDisplayed.getModel()).removeAllElements();
        FacetListModel availableDisplayedList = (FacetListModel)m_AvailableListDisplayed.getModel();
        availableDisplayedList.removeAllElements();

        ((FacetListModel)m_ListExpanded.getModel()).removeAllElements();
        FacetListModel availableExpandedList = (FacetListModel)m_AvailableListExpanded.getModel();
        availableExpandedList.removeAllElements();

        for(FacetTypeDTO facet : m_SierraFacetsManager.getFacets()) {
            TypedEntry entry = new TypedEntry(facet.getDefaultName(), getDisplayedName(facet.getDefaultName()));
            availableDisplayedList.addElement(entry);
            availableExpandedList.addElement(entry);
        }
    }

    /**
     * Maps the eight FacetId default names checked here to their getMilStringKey value. Any other
     * name comes back unchanged.
     */
    private String getDisplayedName(final String facetDefaultName) {
        if(facetDefaultName.equals(FacetId.AVAILABILITY.getDefaultName())) {
            return FacetId.AVAILABILITY.getMilStringKey();
        }
        else if(facetDefaultName.equals(FacetId.LOCATION.getDefaultName())) {
            return FacetId.LOCATION.getMilStringKey();
        }
        else if(facetDefaultName.equals(FacetId.PHRASE.getDefaultName())) {
            return FacetId.PHRASE.getMilStringKey();
        }
        else if(facetDefaultName.equals(FacetId.LANGUAGES.getDefaultName())) {
            return FacetId.LANGUAGES.getMilStringKey();
        }
        else if(facetDefaultName.equals(FacetId.MEDIA.getDefaultName())) {
            return FacetId.MEDIA.getMilStringKey();
        }
        else if(facetDefaultName.equals(FacetId.PUBLISHDATE.getDefaultName())) {
            return FacetId.PUBLISHDATE.getMilStringKey();
        }
        else if(facetDefaultName.equals(FacetId.COLLECTIONS.getDefaultName())) {
            return FacetId.COLLECTIONS.getMilStringKey();
        }
        else if(facetDefaultName.equals(FacetId.WORDS_IN.getDefaultName())) {
            return FacetId.WORDS_IN.getMilStringKey();
        }

        return facetDefaultName;
    }

    @Override
    public void changeSettings() {

        // Default mode disables the move buttons; custom mode enables them.
        if (m_SierraFacetsManager.isCustom()) {
            m_Custom.setSelected(true);
            setEnabled(true);
        } else {
            m_Default.setSelected(true);
            setEnabled(false);
        }

        // A user without this authorization gets both radio buttons and all move buttons disabled,
        // whatever the saved mode.
        if(!user.getCurrentUser().hasAuthorization(1255)) {
            m_Custom.setEnabled(false);
            m_Default.setEnabled(false);
            setEnabled(false);
            System.out.println("User does not have permission to to change facets setting");
        }

        loadAvailableFacets();

        FacetListModel availableDisplayedList = (FacetListModel)m_AvailableListDisplayed.getModel();
        FacetListModel currentDisplayedList = (FacetListModel)m_ListDisplayed.getModel();
        FacetListModel availableExpandedList = (FacetListModel)m_AvailableListExpanded.getModel();
        FacetListModel currentExpandedList = (FacetListModel)m_ListExpanded.getModel();
        // Remove items from the available and add to the current facets
        for(FacetTypeDTO facet : m_SierraFacetsManager.getDisplayedFacets()) {
            TypedEntry dispEntry = new TypedEntry(facet.getDefaultName(), getDisplayedName(facet.getDefaultName()));
            // This matches by displayed name, so the freshly built entry removes the equal one
            // that loadAvailableFacets added.
            availableDisplayedList.removeElement(dispEntry);
            currentDisplayedList.addElement(dispEntry);
        }

        for(FacetTypeDTO facet : m_SierraFacetsManager.getExpandedFacets()) {
            TypedEntry expEntry = new TypedEntry(facet.getDefaultName(), getDisplayedName(facet.getDefaultName()));
            availableExpandedList.removeElement(expEntry);
            currentExpandedList.addElement(expEntry);
        }
    }

    @Override
    public ScrollableIIIPanel getSettingsPanel() {
        // Layout is built on first request rather than in the constructor.
        pack();

        return m_SettingsPanel;
    }

    @Override
    public String getSettingsTitle() {
        return m_String.getString("Facet Display");
    }

    @Override
    public void updateFacets() {

        boolean customized = m_Custom.isSelected();
        List<FacetTypeDTO> facets = new ArrayList<FacetTypeDTO>();
        FacetListModel displayedFacetListModel = (FacetListModel)m_ListDisplayed.getModel();
        FacetListModel expandedFacetListModel = (FacetListModel)m_ListExpanded.getModel();
        Enumeration<TypedEntry> displayedEntries = displayedFacetListModel.elements();
        Enumeration<TypedEntry> expandedEntries = expandedFacetListModel.elements();


        // Add all into list for faster searches
        ArrayList<String> displayedFacetNames = new ArrayList<>();
        ArrayList<String> expandedFacetNames = new ArrayList<>();
        while(displayedEntries.hasMoreElements()) {
            TypedEntry entry = displayedEntries.nextElement();
            displayedFacetNames.add(entry.m_name);
        }
        while(expandedEntries.hasMoreElements()) {
            TypedEntry entry = expandedEntries.nextElement();
            expandedFacetNames.add(entry.m_name);
        }

        // find the customized order
        for(FacetTypeDTO facet : m_SierraFacetsManager.getFacets()) {

            boolean displayed = false;
            boolean expanded = false;
            int displayeddOrder = facet.getCustomizedOrder(); // if the new facet is not found in the custom list then user didn't pick it from availables.

            int facetIndex = displayedFacetNames.indexOf(facet.getDefaultName());
            if(facetIndex > -1) { // facet found in list
                displayed = true;
                displayeddOrder = facetIndex + 1; // order index starts from 1, not 0
            }
            if(expandedFacetNames.indexOf(facet.getDefaultName()) > -1) { // facet found in list
                expanded = true;
            }

            facets.add(new FacetTypeStub(facet.getDefaultName(), displayed, expanded,facet.getDefaultOrder() , displayeddOrder, customized ));

        }

        System.out.println("Save facets to database");
        // Saves the full list, so the manager receives the state of every facet in one call.
        m_SierraFacetsManager.save(facets);
    }

}
