/*
 * Runs a dialog where the user picks a record type from a combo box and sets, for that type, a
 * preferred retrieval view, a preferred summary view and a "show all others" flag. Each type gets
 * its own PolicyPanel, built the first time it is chosen, cached in m_panels and shown in a
 * CardPanel. Apply copies the on-screen choices into the shared ILSPolicy in memory. Save also
 * writes them to loginOptions keys, calls opts.save() and reports success, then applies again.
 * editPolicy is the entry point: it builds the editor, preselects a type and shows it in a modal
 * dialog.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * The editor registers itself as the listener of its own record-type combo box, so actionPerformed
 * only has to handle selection changes.
 */
public class ILSPolicyEditor extends iiipanel implements ActionListener
{

    private JComboBox m_rectypeSelector;
    private CardPanel m_cardPanel;
    /**
     * Maps RecordType to PolicyPanel and holds only the types the user has actually displayed;
     * Apply and Save touch no other types.
     */
    private Map m_panels;
    private ILSPolicy m_policy;
    /**
     * Login options that the Save path writes into; when this is null, the save helpers return
     * without writing anything.
     */
    private loginOptions opts;
    private NamedAction m_okActn;
    private NamedAction m_cancelActn;
    private NamedAction m_applyActn;
    private NamedAction m_saveActn;
    public static milstring m_String = milstring.getInstance();

    /**
     * Variable is set to true when the "Save" method is successful.
     */
    private boolean b_SaveSuccess = false;

    /**
     * Private; instances are made only through editPolicy, which supplies the policy of the
     * calling ILSPanel.
     */
    private ILSPolicyEditor(ILSPolicy policy)
    {
        super(new BorderLayout());
        m_policy = policy;
	opts = optionscache.getInstance();
        m_panels = new Hashtable(5);
    }

    /**
     * Picks the candidate record types in three cases: the Symposia set of four types; the
     * bibliographic set plus PROGRAM when the has_milprog flag is on (default false); otherwise
     * the bibliographic set of four.
     */
    private static RecordType[] getAllParentTypes()
    {
        if (ApplicationContext.Utils.systemIsSymposia())
            return new RecordType[] {
                    RecordType.COMMUNITY,
                    RecordType.COLLECTION,
                    RecordType.DIGITEM,
                    RecordType.MEMBER };
        if (EOFactory.getEOBoolean("has_milprog", false))
            return new RecordType[] {
                    RecordType.BIB,
                    RecordType.ERM,
                    RecordType.AUTHORITY,
                    RecordType.COURSE,
                    RecordType.PROGRAM };
        return new RecordType[] {
                RecordType.BIB,
                RecordType.ERM,
                RecordType.AUTHORITY,
                RecordType.COURSE };
    }

    /*
     *
     * Generate the list of record types for which the layout policy can be
     * edited
     */
    private JComboBox getRectypeSelector()
    {
        if (m_rectypeSelector == null)
        {
            // Keeps only the candidates that editoptions reports as primary record types, so the
            // combo may hold fewer entries than getAllParentTypes returns, or none.
            Vector types = new Vector();
            RecordType[] allParentTypes = getAllParentTypes();
            editoptions editOpts = editoptions.sharedInstance();
            for (int i = 0; i < allParentTypes.length; ++i)
            {
                if (editOpts.isPrimaryRec(allParentTypes[i]))
                    types.add(new RectypeEntry(allParentTypes[i]));
            }
            m_rectypeSelector = new SierraJComboBox(types);
            // Because the listener is attached here, a programmatic setSelectedItem in displayType
            // goes through actionPerformed just as a user choice does.
            m_rectypeSelector.addActionListener(this);
        }
        return m_rectypeSelector;
    }

    /**
     * Combo entry that keeps the RecordType for actionPerformed; its text is the identifier, a
     * space, then the display name.
     */
    private static class RectypeEntry
    {

        private RecordType type;
        private String display;

        private RectypeEntry(RecordType type)
        {
            this.type = type;
            display = type.getIdentifier() + " " + type.getDisplay();
        }

        public String toString()
        {
            return display;
        }
    }

    /**
     * Builds, starts and caches a panel on first request and registers it with the card panel
     * under the type's identifier. m_cardPanel must already exist, so pack has to run before any
     * selection event arrives.
     */
    private PolicyPanel getPanel(RecordType parentType)
    {
        PolicyPanel panel = (PolicyPanel) m_panels.get(parentType);
        if (panel == null)
        {
            panel = new PolicyPanel(parentType);
            panel.startPanel();
            m_panels.put(parentType, panel);
            m_cardPanel.add(parentType.getIdentifier(), panel);
        }
        return panel;
    }

    /**
     * Lays out the record-type row and the card panel in the center, with Apply, Save and Quit
     * below.
     */
    public void pack()
    {
        JPanel center = new JPanel(new stacklayout(5));
        JPanel p = new JPanel();
        // getRectypeSelector returns the cached combo, so the label and the added component refer
        // to the same instance.
        p.add(computil.getJLabelFor("Record &type:", getRectypeSelector()));
        p.add(getRectypeSelector());
        center.add(p);
        m_cardPanel = new CardPanel();
        center.add(m_cardPanel);
        add(center, BorderLayout.CENTER);
        p = new JPanel();
        p.add(new JButton(getApplyAction()));
        p.add(new JButton(getSaveAction()));
        p.add(new JButton(getCancelAction()));
        add(p, BorderLayout.SOUTH);
    }

    /**
     * Shows the card for the selected type, creating its panel on first use; a selection that is
     * not a RectypeEntry, such as null, is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object item = getRectypeSelector().getSelectedItem();

        if (item instanceof RectypeEntry)
        {
            RecordType parentType = ((RectypeEntry) item).type;
            m_cardPanel.showCard(getPanel(parentType));
        }
    }

    /**
     * Selects the combo entry whose type matches parentType; if no entry matches, the selection
     * and the shown card stay as they were.
     */
    private void displayType(RecordType parentType)
    {
        JComboBox cb = getRectypeSelector();
        int cnt = cb.getItemCount();

        for (int i = 0; i < cnt; ++i)
            {
            Object item = cb.getItemAt(i);
            if (item instanceof RectypeEntry)
                if (((RectypeEntry) item).type == parentType)
                    {
                    cb.setSelectedItem(item);
                    break;
                }
        }
    }

    private void updateView()
    {
        Iterator i = m_panels.values().iterator();
        while (i.hasNext())
        {
            PolicyPanel panel = (PolicyPanel) i.next();
            panel.updateView();
        }
    }

    /**
     * Passes the flags to every panel built so far. Hashtable iteration order is unspecified, so
     * no panel can rely on running before another.
     */
    private void updatePolicy(boolean save, boolean checkPreferences)
    {
        Iterator i = m_panels.values().iterator();

        while (i.hasNext())
        {
            PolicyPanel panel = (PolicyPanel) i.next();
            panel.updatePolicy(save, checkPreferences);
        }
    }

    /**
     * Disposes the enclosing window only when it is an iiidialog; in any other container the call
     * does nothing.
     */
    private void close()
    {
        Window window = SwingUtilities.getWindowAncestor(this);

        if (window instanceof iiidialog)
            ((iiidialog) window).dispose();
    }

    private NamedAction getCancelAction()
    {
        if (m_cancelActn == null)
        {
            m_cancelActn = new iiiaction("Quit", "&Quit")
            {
                public void actionPerformed(ActionEvent e)
                {
                    ILSPolicyEditor.this.close();
                }
            };
        }
        return m_cancelActn;
    }

    /**
     * Apply passes save=false and checkPreferences=false, so it changes only the in-memory policy
     * and writes no login options.
     */
    private NamedAction getApplyAction()
    {
        if (m_applyActn == null)
        {
            m_applyActn = new iiiaction("Apply", "&Apply")
            {
                public void actionPerformed(ActionEvent e)
                {
                    ILSPolicyEditor.this.updatePolicy(false, false);
                }
            };
        }
        return m_applyActn;
    }

    /**
     * The %0 placeholder in the message is filled with the user name from opts.
     */
    public void showLockError()
    {
        milmsgbox errDlg = new milmsgbox("Error");
        errDlg.addMessage(m_String
                .format("Another user is modifying the preferences for the %0 login.",
                        opts.getUserName()));
        errDlg.showDialog(this);
    }

    public void showUnlockError()
    {
        // Logs the failure before showing the dialog, so a record survives even if the dialog is
        // dismissed.
        iiilog.sysprint("cannot unlock preferences for " + opts.getUserName(),
                true);
        milmsgbox errDlg = new milmsgbox("Error");
        errDlg.addMessage(m_String
                .format("Cannot unlock the preferences for the %0 login.",
                        opts.getUserName()));
        errDlg.showDialog(this);
    }

    /**
     * If the loginoptions object is null, or the username is set to null, none
     * of the changes will be stored other than in memory.
     */
    private NamedAction getSaveAction()
    {
        // The action is created once, but the permission check below runs on every call. It can
        // only disable the action and never re-enables it.
        if (m_saveActn == null)
        {
            m_saveActn = new iiiaction("Save", "&Save")
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (opts == null)
                        return;

                    // The first pass (save=true, checkPreferences=true) writes option keys and
                    // calls opts.save() per panel, which sets b_SaveSuccess. It must come before
                    // showSaveSuccessful, which reads that flag.
                    ILSPolicyEditor.this.updatePolicy(true, true);
                    ILSPolicyEditor.this.showSaveSuccessful();
                    /*
                     * Apply the changes to the current display
                     */
                    ILSPolicyEditor.this.updatePolicy(false, false);
                }
            };
        }
        // A fresh options instance is read here instead of the opts field; if the CAN_EDIT_PREFS
        // value is false, the Save button is disabled.
        loginOptions m_ManagerOpts = optionscache.getInstance();
        // Users without the CAN_EDIT_PREFS flag cannot save
        // 'Record View Properties'.
        boolean allowed = m_ManagerOpts
                .getBooleanValue(OptionKey.CAN_EDIT_PREFS);
        if (!allowed)
            m_saveActn.setEnabled(false);

        return m_saveActn;
    }

    /**
     * Report that the "Save" operation was successful.
     */
    public void showSaveSuccessful()
    {
        // The dialog appears only if at least one panel's opts.save() returned true during this
        // save. The flag is always cleared afterwards, so each later save must set it again.
        if (b_SaveSuccess)
        {
            milmsgbox m = new milmsgbox(m_String.getString("Save Successful"), milmsgbox.PLAIN_DIALOG);
            m.addMessage(m_String
                    .getString("The system has updated your record view properties."));
            m.addOptButton("&OK");
            m.showDialog(this);
        }
        b_SaveSuccess = false;
    }

    public static String getTitle()
    {
        return milstring.getInstance().getString("Record &View Properties");
    }

    public static void editPolicy(ILSPanel panel)
    {
        // startPanel comes before displayType so the card panel exists when the selection event
        // reaches getPanel.
        ILSPolicyEditor editor = new ILSPolicyEditor(panel.getILSPolicy());
        editor.startPanel();
        computil.registerEscape(editor);
        WorkRec rec = panel.getILSModel().getParentRecord();
        // The default first type is COMMUNITY on Symposia and BIB otherwise. It is selected first
        // so some card is always showing.
        RecordType firstType = (ApplicationContext.Utils.systemIsSymposia()
                        ? RecordType.COMMUNITY
                        : RecordType.BIB);
        editor.displayType(firstType);
        // Example: a non-Symposia system with an ERM record open selects BIB, then ERM. Both
        // panels are then built and both take part in Apply and Save. If ERM is not in the combo,
        // displayType leaves BIB showing.
        if (rec != null && rec.getRecordType() != firstType)
            editor.displayType(rec.getRecordType());
        // The dialog is modal, so show() blocks until it closes; clear() then runs on the closed
        // dialog.
        iiidialog dlg = iiidialog.createDialog(editor, panel, getTitle(), true);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.pack();
        dlg.show();
        dlg.clear();
    }

    /**
     * Radio button that keeps the ParentView it stands for, so the update methods can map a
     * selected button back to a view.
     */
    private static class ParentViewButton extends JRadioButton
    {

        private ILSModel.ParentView im_view;

        private ParentViewButton(ILSModel.ParentView view)
        {
            super(view.getDisplay());
            im_view = view;
        }
    }

    /**
     * Radio button that keeps its SummaryType; its label can differ from the type's own display
     * text.
     */
    private static class SummaryTypeButton extends JRadioButton
    {

        private SummaryType im_summary;
        private static milstring ms = milstring.getInstance();

        private SummaryTypeButton(SummaryType summary, RecordType parentType)
        {
            super(getSummaryDescription(summary, parentType));
            im_summary = summary;
        }

        private static String getSummaryDescription(SummaryType summary,
                RecordType parentType)
        {
            // Two pairs get a special label: ERM with ERM_HOLDING shows "Related Holdings", BIB
            // with RESOURCE shows "Related Resources"; every other pair uses summary.getDisplay().
            if (parentType == RecordType.ERM
                    && summary == SummaryType.ERM_HOLDING)
                return milstring.getInstance().getString("Related Holdings");
            else if (parentType == RecordType.BIB
                    && summary == SummaryType.RESOURCE)
                return milstring.getInstance().getString("Related Resources");
            else
                return summary.getDisplay();
        }
    }

    /**
     * One panel per record type. Its controls are built lazily and start from the values in
     * m_policy at that moment.
     */
    private class PolicyPanel extends iiipanel
    {

        private JCheckBox m_showAll;
        private ButtonGroup m_parentViews;
        private ButtonGroup m_summaryTypes;
        private RecordType m_parentType;

        private PolicyPanel(RecordType parentType)
        {
            super(new stacklayout(5));
            m_parentType = parentType;
        }

        private JCheckBox getShowAll()
        {
            if (m_showAll == null)
            {
                m_showAll = computil
                        .getJCheckbox("If no records to display, show all others");
                // The initial checkbox state comes from the policy when the box is first created;
                // later policy changes do not update it here.
                m_showAll.setSelected(m_policy
                        .isShowAllForNoChildren(m_parentType));
            }
            return m_showAll;
        }

        private Enumeration getParentViews()
        {
            if (m_parentViews == null)
            {
                m_parentViews = new ButtonGroup();
                // Fixed order of six candidate views, filtered by isAvailable for this type. The
                // ButtonGroup makes the buttons mutually exclusive.
                ILSModel.ParentView views[] =
                    { ILSModel.VIEW_VIEW, ILSModel.EDIT_VIEW,
                            ILSModel.SUMMARY_VIEW, ILSModel.MEDIA_VIEW,
                            ILSModel.RESOURCE_VIEW, ILSModel.METADATA_VIEW };
                ILSModel.ParentView preferred = m_policy
                        .getPreferredParentView(m_parentType);
                for (int i = 0; i < views.length; ++i)
                {
                    if (views[i].isAvailable(m_parentType))
                    {
                        ParentViewButton btn = new ParentViewButton(views[i]);
                        m_parentViews.add(btn);
                        // Selects only the button equal to the preferred view. If the preferred
                        // view is not available for this type, no button starts selected.
                        btn.setSelected(views[i] == preferred);
                    }
                }
            }
            // Each call returns a new enumeration over the same cached buttons, so callers may
            // iterate it repeatedly.
            return m_parentViews.getElements();
        }

        private Enumeration getSummaryTypes()
        {
            if (m_summaryTypes == null)
            {
                m_summaryTypes = new ButtonGroup();
                // Unlike the parent views, every available summary type gets a button with no
                // further filtering; the list may be empty.
                List types = SummaryType.getAvailableTypes(m_parentType);
                SummaryType preferred = m_policy
                        .getPreferredSummaryType(m_parentType);
                for (int i = 0, cnt = types.size(); i < cnt; ++i)
                {
                    SummaryType type = (SummaryType) types.get(i);
                    SummaryTypeButton btn = new SummaryTypeButton(type,
                            m_parentType);
                    m_summaryTypes.add(btn);
                    btn.setSelected(type == preferred);
                }
            }
            return m_summaryTypes.getElements();
        }

        public void pack()
        {
            milstring ms = milstring.getInstance();
            JPanel p = new JPanel(new BorderLayout());
            p.setBorder(BorderFactory.createTitledBorder(ms
                    .getString("Retrieval View")));
            JPanel p2 = new JPanel();
            p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
            // The loop body is empty: each button is added in the update clause as the enumeration
            // advances.
            for (Enumeration btns = getParentViews(); btns.hasMoreElements(); p2
                    .add((AbstractButton) btns.nextElement()));
            p.add(p2, BorderLayout.WEST);
            add(p);
            Enumeration btns = getSummaryTypes();

            // The Summary View box, and the show-all checkbox inside it, appear only when the type
            // has at least one summary type. For other types the checkbox is not shown.
            if (btns.hasMoreElements())
            {
                p = new JPanel(new BorderLayout());
                p.setBorder(BorderFactory.createTitledBorder(ms
                        .getString("Summary View")));
                p2 = new JPanel();
                p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
                while (btns.hasMoreElements())
                    p2.add((AbstractButton) btns.nextElement());
                p2.add(getShowAll());
                p.add(p2, BorderLayout.WEST);
                add(p);
            }
        }

        private void updateView()
        {
            updateViewForParentView();
            updateViewForSummaryType();
            getShowAll().setSelected(
                    m_policy.isShowAllForNoChildren(m_parentType));
        }

        private void updateViewForParentView()
        {
            Object o;

            ParentViewButton btn;
            ILSModel.ParentView preferred = m_policy
                    .getPreferredParentView(m_parentType);
            for (Enumeration btns = getParentViews(); btns.hasMoreElements();)
            {
                o = btns.nextElement();
                if (o instanceof ParentViewButton)
                {
                    btn = (ParentViewButton) o;
                    if (btn.im_view == preferred)
                    {
                        btn.setSelected(true);
                        break;
                    }
                    btn.setSelected(false);
                }
            }
        }

        private void updateViewForSummaryType()
        {
            Object o;

            SummaryTypeButton btn;
            SummaryType preferred = m_policy
                    .getPreferredSummaryType(m_parentType);
            for (Enumeration btns = getSummaryTypes(); btns.hasMoreElements();)
            {
                o = btns.nextElement();
                if (o instanceof SummaryTypeButton)
                {
                    btn = (SummaryTypeButton) o;
                    if (btn.im_summary == preferred)
                    {
                        btn.setSelected(true);
                        break;
                    }
                    btn.setSelected(false);
                }
            }
        }

        /**
         * The three updates run before savePreferencesChanges so that all option keys for this
         * panel are written before opts.save() persists them.
         */
        private void updatePolicy(boolean save, boolean checkPreferences)
        {
            updatePolicyForParentView(save, checkPreferences);
            updatePolicyForSummaryType(save, checkPreferences);
            updatePolicyForShowAllView(save, checkPreferences);
            if (save)
                savePreferencesChanges();
            boolean b = getShowAll().isSelected();
            if (m_policy.isShowAllForNoChildren(m_parentType) != b)
                m_policy.setShowAllForNoChildren(b);
        }

        /**
         * Save changes to preferences according to the user's current login
         */
        private void savePreferencesChanges()
        {
            // Saving needs both a loginOptions object and a logged-in user name; if either is
            // null, this returns without saving or setting b_SaveSuccess.
            String current_login = login.instance().getUsername();
            if (opts == null || current_login == null)
            {
                //
                // We can't save any changes if we don't have a login
                // or a loginOptions object.
                return;
            }

            // A failed save is only logged; because b_SaveSuccess is not set, no success dialog
            // appears unless another panel's save succeeds.
            if (!opts.save())
                iiilog.sysprint("Could not save preferences for "
                        + current_login, true);
            else
                b_SaveSuccess = true;
        }

        private void updatePolicyForParentView(boolean save,
                boolean checkPreferences)
        {
            Object o;

            ParentViewButton btn;
            // Reads the old view before the loop so the policy setter is called only when the
            // selection differs from it.
            ILSModel.ParentView oldView = m_policy
                    .getPreferredParentView(m_parentType);
            for (Enumeration btns = getParentViews(); btns.hasMoreElements();)
            {
                o = btns.nextElement();
                if (o instanceof ParentViewButton)
                {
                    btn = (ParentViewButton) o;
                    // Acts on the first selected button and stops. If no button is selected,
                    // nothing is written and the policy keeps its view.
                    if (btn.isSelected())
                    {
                        // With save=true the option is written even when the view has not changed,
                        // so the stored preference always matches the current selection.
                        if (save)
                            savePolicyForParentView(m_parentType, btn.im_view);

                        if (btn.im_view != oldView)
                            m_policy.setPreferredParentView(m_parentType,
                                    btn.im_view, checkPreferences);
                        break;
                    }
                }
            }
        }

        private void savePolicyForParentView(RecordType type,
                ILSModel.ParentView view)
        {
            if (opts == null)
                return;

            OptionKey key = null;
            // Maps each record type to its retrieval-view option key. A type with no mapping
            // returns without writing, so its choice lives only in the policy.
            if (type.equals(RecordType.BIB))
                key = OptionKey.BIB_PREF_RETRIEVAL_VIEW;
            else if (type.equals(RecordType.ERM))
                key = OptionKey.ERM_PREF_RETRIEVAL_VIEW;
            // For AUTHORITY
            else if (type.equals(RecordType.AUTHORITY))
                key = OptionKey.AUTHORITY_PREF_RETRIEVAL_VIEW;
            else if (type.equals(RecordType.COURSE))
                key = OptionKey.COURSE_PREF_RETRIEVAL_VIEW;
            else if (type.equals(RecordType.PROGRAM))
                key = OptionKey.PROGRAM_PREF_RETRIEVAL_VIEW;
            else if (type.equals(RecordType.COMMUNITY))
                key = OptionKey.COMMUNITY_PREF_RETRIEVAL_VIEW;
            else if (type.equals(RecordType.COLLECTION))
                key = OptionKey.COLLECTION_PREF_RETRIEVAL_VIEW;
            else if (type.equals(RecordType.DIGITEM))
                key = OptionKey.DIGITEM_PREF_RETRIEVAL_VIEW;
            else if (type.equals(RecordType.MEMBER))
                key = OptionKey.MEMBER_PREF_RETRIEVAL_VIEW;
            // The rectype does not support preferred parent view.
            else
                return;

            // The view is stored by its getID() value, not by display text.
            opts.putValue(key, view.getID());
        }

        private void updatePolicyForSummaryType(boolean save,
                boolean checkPreferences)
        {
            Object o;

            SummaryTypeButton btn;
            SummaryType oldType = m_policy
                    .getPreferredSummaryType(m_parentType);
            for (Enumeration btns = getSummaryTypes(); btns.hasMoreElements();)
            {
                o = btns.nextElement();
                if (o instanceof SummaryTypeButton)
                {
                    btn = (SummaryTypeButton) o;
                    if (btn.isSelected())
                    {
                        if (save)
                            savePolicyForSummaryType(m_parentType,
                                    btn.im_summary);

                        // checkPreferences is passed through, so Apply and Save differ only in the
                        // flags given to the policy setter.
                        if (btn.im_summary != oldType)
                            m_policy.setPreferredSummaryType(m_parentType,
                                    btn.im_summary, checkPreferences);
                        break;
                    }
                }
            }
        }

        private void savePolicyForSummaryType(RecordType rec_type,
                SummaryType sum_type)
        {
            if (opts == null)
                return;

            OptionKey key = null;
            // Only BIB and ERM have a summary-view key; for any other type the summary choice is
            // never written to options.
            if (rec_type.equals(RecordType.BIB))
                key = OptionKey.BIB_PREF_SUMMARY_VIEW;
            else if (rec_type.equals(RecordType.ERM))
                key = OptionKey.ERM_PREF_SUMMARY_VIEW;
            // If the rectype does not support SummaryType
            else
                return;

            // The name is written only when it matches one of the types available for this record
            // type; with no match, nothing is stored.
            List types = SummaryType.getAvailableTypes(rec_type);
            for (Iterator iter = types.iterator(); iter.hasNext();)
            {
                SummaryType sum = (SummaryType) iter.next();
                // We want to check names, not the objects themselves.
                if (sum_type.getName() == sum.getName())
                {
                    opts.putValue(key, sum_type.getName());
                    break;
                }
            }
        }

        private void updatePolicyForShowAllView(boolean save,
                boolean checkPreferences)
        {
            // Returns early when the checkbox has never been created, as for types with no summary
            // types, so no show-all value is written for them.
            if (m_showAll == null)
                return;
            boolean old_value = m_policy
                    .isShowAllForNoChildren(m_parentType);
            boolean current_value = m_showAll.isSelected();

            if (save)
                savePolicyForShowAllView(m_parentType, current_value);

            // Unlike the ERM and BIB summary keys, the policy update here happens for any type;
            // only the stored option is limited to certain types.
            if (old_value != current_value)
                m_policy.setShowAllForNoChildren(m_parentType, current_value,
                        checkPreferences);
        }

        private void savePolicyForShowAllView(RecordType type, boolean enable)
        {
            if (opts == null)
                return;

            OptionKey key = null;
            // Only BIB, ERM and PROGRAM have a show-all key; any other type returns without
            // writing.
            if (type.equals(RecordType.BIB))
                key = OptionKey.BIB_SHOW_ALL_IF_NO_CHILDREN;
            else if (type.equals(RecordType.ERM))
                key = OptionKey.ERM_SHOW_ALL_IF_NO_CHILDREN;
            else if (type.equals(RecordType.PROGRAM))
                key = OptionKey.PROGRAM_SHOW_ALL_IF_NO_CHILDREN;
            // The rectype does not support showing all.
            else
                return;

            // Stored as the text "true" or "false" from Boolean.toString.
            opts.putValue(key, Boolean.toString(enable));
        }
    }
}
