/*
 * Lets an administrator view and edit the location codes attached to each BIB scoping rule,
 * staging edits before they are stored. On enter, a background worker loads the rules and their
 * locations from the ScopeManager, wraps each in a ScopeRuleEntry keyed by rule bit, sorts them by
 * name and fills the combo box while a wait panel is shown. Choosing a rule goes through
 * displayRule, which asks through cancelEditing before discarding the previous rule's pending
 * edits. Add and remove actions stage changes on the selected entry and update the list and
 * pending-change labels, and save writes them through the ScopeManager, notifies the backend and
 * reloads by calling enter.
 */
package com.taltalix;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.core.PopPanel;
import com.taltalix.record2.RecordType;
import com.taltalix.resources.MessageKey;
import com.taltalix.scope.ScopeManager;
import com.taltalix.scope.ScopeRevision;
import com.taltalix.scope.ScopeRule;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Panel to view and modify scoping rules.
 */
public class ScopingRuleAdminPanel extends tabpanel {
    /**
     * Source of rules, locations and revisions, and passed to ScopeRuleEntry.updateUsing when
     * saving.
     */
    private final ScopeManager scopeManager;

    /**
     * rulePanel and waitPanel take turns in the CENTER area: enter shows waitPanel while rules
     * load, and the worker's done method puts rulePanel back.
     */
    private final JPanel rulePanel = new JPanel(new BorderLayout());
    private final JPanel waitPanel = new JPanel(new VerticalLayout());

    private final JLabel ruleLabel = new JLabel();
    /**
     * Combo entries are shown through ScopeRuleEntry.toString, which returns the rule name.
     */
    private final DefaultComboBoxModel<ScopeRuleEntry> ruleComboModel = new DefaultComboBoxModel<>();
    /**
     * Holds the shown locations in sorted order with pending edits applied; displayRule,
     * addLocation and removeLocations keep it in step instead of rebuilding it from the entry
     * after each edit.
     */
    private final DefaultListModel<String> locationListModel = new DefaultListModel<>();
    private final JList<String> locationList = new JList<>(locationListModel);

    /**
     * Shown only when the selected entry has pending additions or removals; refreshChangeDisplay
     * sets the text and the visibility.
     */
    private final SelectableLabel addedLocationsLabel = new SelectableLabel();
    private final SelectableLabel removedLocationsLabel = new SelectableLabel();

    private final JButton removeButton = computil.getJButton("Remove Selected Location(s)");
    private final JButton saveButton = computil.getJButton("Save");

    /**
     * Null before any selection, in which case rulePanel is hidden, add and remove return at once
     * and save reports there is nothing to save.
     */
    private ScopeRuleEntry selectedEntry;
    /**
     * Kept so that a later enter call can cancel a load that is still running.
     */
    private javax.swing.SwingWorker<List<ScopeRuleEntry>,Object> ruleLoader;

    /**
     * Location code/description model for the location picker, filtered to leave out
     * the location code "none ".
     */
    private final Supplier<PopModel> locationsModelSupplier = Suppliers.memoize(() -> {
        // Runs once, on the first Add Location dialog, because of Suppliers.memoize, so every
        // later dialog shares this filtered model.
        PopModel allLocationsModel = fixcodes.getInstance().getModel("26");
        int size = allLocationsModel.size();
        // The full size is used as capacity, and entries are copied in source order; the equals
        // test is exact, so only a code with that trailing space is dropped.
        DefaultPopModel locationsModel = new DefaultPopModel(size);
        for (int i = 0; i < size; i++) {
            PopModel.Entry e = allLocationsModel.getEntry(i);
            if (!e.getCode().equals("none ")) {
                locationsModel.add(e);
            }
        }
        return locationsModel;
    });

    /**
     * Only stores the manager; pack builds the components and enter loads the data.
     */
    public ScopingRuleAdminPanel(ScopeManager scopeManager) {
        this.scopeManager = scopeManager;
    }

    @Override
    public tabpanel.Name getTabName() { return SCOPING_RULES; }

    @Override
    public void pack() {
        // Builds the component tree and ends with displayRule(null), so rulePanel starts hidden
        // and both change labels are empty.
        setLayout(new BorderLayout());

        // Scoping rule selector panel
        JPanel selectorPanel = new JPanel(new FlowLayout());
        JComboBox ruleSelector = new JComboBox<>(ruleComboModel);
        // The prototype makes the combo take its preferred width from this one value instead of
        // measuring every entry.
        ruleSelector.setPrototypeDisplayValue(new ScopeRule.Builder()
                .withName("MAX_TITLE in scoperule.c is ... wait for it ... 50").build());
        ruleSelector.addActionListener(e -> {
            ScopeRuleEntry entry = (ScopeRuleEntry)ruleSelector.getSelectedItem();
            // When displayRule refuses because the user kept unsaved edits, the combo is reset to
            // the previous entry; if that fires this listener again, displayRule sees the same
            // entry and returns true without asking.
            if (!displayRule(entry)) ruleSelector.setSelectedItem(selectedEntry); // revert
        });
        selectorPanel.add(computil.getJLabel("Scoping Rule:"));
        selectorPanel.add(ruleSelector);

        // Scoping rule panel: components change based on selected scoping rule
        rulePanel.add(ruleLabel, BorderLayout.NORTH);
        rulePanel.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));

        locationList.setPrototypeCellValue("12345");
        locationList.addListSelectionListener(e -> { // check enabled state of button used to remove locations
            if (!e.getValueIsAdjusting()) {
                // Enabled only while at least one location is selected; waiting for the adjusting
                // flag to clear avoids toggling during a drag selection.
                removeButton.setEnabled(locationList.getSelectedIndex() > -1);
            }
        });

        JPanel listPanel = new JPanel(new VerticalLayout());
        listPanel.add(new JScrollPane(locationList));
        listPanel.add(addedLocationsLabel);
        listPanel.add(removedLocationsLabel);

        waitPanel.add(computil.getJLabel("Loading rules ..."));
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        waitPanel.add(progressBar);

        rulePanel.add(listPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new VerticalLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        JButton addButton = computil.getJButton("Add Location");

        addButton.addActionListener(e -> addLocation());
        removeButton.addActionListener(e -> removeLocations());
        saveButton.addActionListener(e -> saveChanges());

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(Box.createVerticalStrut(40));
        buttonPanel.add(saveButton);
        rulePanel.add(buttonPanel,BorderLayout.LINE_END);

        add(selectorPanel,BorderLayout.NORTH);
        add(rulePanel,BorderLayout.CENTER);

        displayRule(null); // set everything to initial state without selected rule
    }

    @Override
    public boolean enter() {
        // A cancelled worker's get throws in done, so its results are never added to the combo
        // model that is cleared below.
        if (ruleLoader != null) ruleLoader.cancel(true);

        ruleLoader = new javax.swing.SwingWorker<List<ScopeRuleEntry>,Object>(){
            @Override
            protected List<ScopeRuleEntry> doInBackground() {
                // Keyed by rule bit because locationsForRules reports locations by that key; if
                // two rules share a bit, the later one replaces the earlier.
                Map<Integer,ScopeRuleEntry> entriesByBit = new HashMap<>();
                for (ScopeRule scopeRule : scopeManager.rulesForRecordType(RecordType.BIB)) {
                    entriesByBit.put(scopeRule.getBit(), new ScopeRuleEntry(scopeRule));
                }

                scopeManager.locationsForRules().entrySet().stream().forEach(e -> {
                    ScopeRuleEntry entry = entriesByBit.get(e.getKey());
                    // Locations for bits with no BIB rule are ignored, and each code is trimmed so
                    // it matches the trimmed codes that addLocation stages.
                    if (entry != null) {
                        entry.setLocations(e.getValue().stream().map(String::trim).collect(Collectors.toList()));
                    }
                });

                List<ScopeRuleEntry> entries = new ArrayList<>(entriesByBit.values());
                Collections.sort(entries, Comparator.comparing(entry -> entry.name()));
                return entries;
            }

            @Override
            protected void done() {
                try {
                    // get rethrows a failure from doInBackground or a cancellation, which skips
                    // the combo fill and panel swap below.
                    List<ScopeRuleEntry> entries = get();
                    for (ScopeRuleEntry entry : entries) {
                        ruleComboModel.addElement(entry);
                    }

                    remove(waitPanel);
                    add(rulePanel,BorderLayout.CENTER);
                    revalidate();
                    repaint();

                    if (AppContext.isWebSkin()) {
                        // Sets back to false the update interval that enter set to true for the
                        // web skin, then refreshes the browser.
                        AppContext.changeUpdateInterval(false);
                        AppContext.refreshBrowser();
                    }
                } catch (Exception e) {
                    System.err.println("Failed to retrieve scoping rules: " + e);
                }
            }
        };

        // Cleared before the worker starts, because done runs later on the event thread and only
        // appends entries.
        ruleComboModel.removeAllElements();
        remove(rulePanel);
        add(waitPanel,BorderLayout.CENTER);
        revalidate();
        repaint();

        if (AppContext.isWebSkin()) {
            // For the web skin the worker runs on the application's executor; otherwise execute
            // hands it to SwingWorker's own thread pool.
            AppContext.changeUpdateInterval(true);
            AppContext.getExecutor().submit(ruleLoader);
        } else {
            ruleLoader.execute();
        }
        return true;
    }

    @Override
    public boolean exit() {
        // Leaving the tab is blocked when the user declines to discard unsaved edits.
        return cancelEditing();
    }

    /**
     * Sets component states for the given scoping rule.
     * @param newSelectedEntry rule to display
     * @return false if there were unsaved changes and the change in rules was not confirmed
     */
    private boolean displayRule(ScopeRuleEntry newSelectedEntry) {
        // Reselecting the same entry skips the prompt; switching away from an entry with edits
        // needs confirmation, and a refusal returns before any state changes.
        if (selectedEntry != null && selectedEntry != newSelectedEntry && !cancelEditing()) return false;

        selectedEntry = newSelectedEntry;
        if (selectedEntry != null) {
            ruleLabel.setText(milstring.getInstance().getMessage(
                    new MessageKey("Locations for %0 rule:")).format(selectedEntry.name()));

            // Rebuilt from locationsIncludingChanges, so staged edits made before a switch stay
            // visible when the rule is shown again.
            locationListModel.clear();
            for (String location : selectedEntry.locationsIncludingChanges()) {
                locationListModel.addElement(location);
            }
        }

        // With null the list keeps its old contents, but rulePanel is hidden.
        boolean displayRule = selectedEntry != null;
        refreshChangeDisplay();
        rulePanel.setVisible(displayRule);
        return true;
    }

    /**
     * @return true iff no unsaved changes or the changes were ignored
     */
    private boolean cancelEditing() {
        if (selectedEntry != null && selectedEntry.hasChanges()) {
            milmsgbox dlg = new milmsgbox(new MessageKey("Unsaved Changes"), 1);
            dlg.addMessage(new MessageKey("The current rule has unsaved changes. Ignore changes?"));
            // Any dialog result other than 0 keeps the edits and vetoes the change.
            if ((Integer)dlg.showDialog(rulePanel) != 0) return false;

            // Drops the staged edits so the entry matches what was loaded again.
            selectedEntry.clearChanges();
        }
        return true;
    }

    /**
     * Opens a picker over the filtered location model; after OK, the trimmed, non-empty code is
     * staged on the entry and placed in the list at its sorted position.
     */
    private void addLocation() {
        if (selectedEntry == null) return;

        PopPanel locationPanel = new PopPanel();
        locationPanel.setModel(locationsModelSupplier.get());
        milmsgbox dlg = new milmsgbox(new MessageKey("Add Location"), 5);
        dlg.addObjElement(locationPanel);
        JButton btn = dlg.addOptButton(milmsgbox.Buttons.OK);
        dlg.addOptButton(milmsgbox.Buttons.CANCEL);
        dlg.setInitFocusElement(locationPanel);
        // A SUBMIT action from the picker clicks OK on the event queue, which closes the dialog
        // the same way as pressing OK.
        locationPanel.addActionListener(e -> {
            if (e.getActionCommand().equals("SUBMIT")) {
                AppContext.routeToEventQueue(() -> {
                    btn.doClick();
                });

            }
        });
        if ((Integer)dlg.showDialog(rulePanel) == 0) {
            // No selection or a blank code leaves everything unchanged.
            Optional.ofNullable(locationPanel.getSelectedEntry())
                    .map(PopModel.Entry::getCode).map(String::trim).filter(x -> !x.isEmpty())
                    .ifPresent(x -> {
                        selectedEntry.addLocation(x);
                        // Skipped when the code is already shown, for example one of the rule's
                        // current locations, so the list never holds duplicates.
                        if (!locationListModel.contains(x)) { // update location list display
                            boolean added = false;
                            // find sorted position in list to insert item
                            int cnt = locationListModel.size();
                            // Inserts before the first element that sorts after x: for [A1, C3]
                            // and x = B2 the loop stops at i = 1 and gives [A1, B2, C3]; for x =
                            // D4 no element is greater, so the code is appended.
                            for (int i = 0; i < cnt; i++) {
                                if (locationListModel.get(i).compareTo(x) > 0) {
                                    locationListModel.add(i,x);
                                    added = true;
                                    break;
                                }
                            }
                            if (!added) { // append to list if sorted position not found
                                locationListModel.addElement(x);
                            }
                        }
                        refreshChangeDisplay();
                    });
        }
    }

    private void removeLocations() {
        if (selectedEntry == null) return;

        // Read before the dialog, so the removal applies to exactly the codes listed in the
        // confirmation, which are joined with ", ".
        List<String> selectedLocations = locationList.getSelectedValuesList();
        milmsgbox dlg = new milmsgbox(new MessageKey("Remove Location(s)"), 1);
        dlg.addMessage(new MessageKey("Remove the selected location(s)?"));
        dlg.addObjElement(new SelectableLabel(String.join(", ",selectedLocations)));
        if ((Integer)dlg.showDialog(rulePanel) == 0) {
            for (String location : selectedLocations) {
                // The entry stages a removal only for codes among its loaded locations; a code
                // that was only pending addition just leaves the added set.
                selectedEntry.removeLocation(location);
                locationListModel.removeElement(location); // update location list display
            }

            refreshChangeDisplay();
        }
    }

    /**
     * Update the display for pending changes to locations that will be applied if changes
     * are saved.
     */
    private void refreshChangeDisplay() {
        // Empty strings when no rule is selected, so both labels get hidden.
        String added = "";
        String removed = "";
        if (selectedEntry != null) {
            added = selectedEntry.addedLocations();
            removed = selectedEntry.removedLocations();
        }

        milstring ms = milstring.getInstance();
        addedLocationsLabel.setText(ms.getMessage(
                new MessageKey("Location(s) to add: %0")).format(added));
        addedLocationsLabel.setVisible(added.length() > 0);
        removedLocationsLabel.setText(ms.getMessage(
                new MessageKey("Location(s) to remove: %0")).format(removed));
        removedLocationsLabel.setVisible(removed.length() > 0);
        // Revalidated because changing label visibility changes the panel's layout.
        rulePanel.revalidate();
    }

    private void saveChanges() {
        // Nothing is stored when no rule is selected or the selected rule has no staged edits; the
        // user is told instead.
        if (selectedEntry == null || !selectedEntry.hasChanges()) {
            milmsgbox dlg = new milmsgbox(new MessageKey("Save Changes"));
            dlg.addMessage(new MessageKey("There are no changes to save."));
            dlg.showDialog(rulePanel);
            return;
        }

        milmsgbox dlg = new milmsgbox(new MessageKey("Save Changes"), 1);
        dlg.addMessage(new MessageKey("Save changes?"));
        dlg.addMessage(new MessageKey("This will initiate a background process to re-scope"
                + " the affected records."));

        if ((Integer)dlg.showDialog(rulePanel) == 0) {
            selectedEntry.updateUsing(scopeManager);
            // The reload replaces every entry with new ones built from the manager, so the list
            // shows the stored locations.
            enter(); // reload rules to display updated locations
        }
    }

    /**
     * Rule and location admin data.
     */
    private static class ScopeRuleEntry {
        /**
         * addLocation and removeLocation keep these sets so that addedLocations holds only codes
         * missing from locations, removedLocations only codes present in it, and no code is in
         * both.
         */
        private final ScopeRule scopeRule;

        /**
         * The locations as loaded; edits never touch this list, and only setLocations replaces it.
         */
        private final List<String> locations = new ArrayList<>();
        private Set<String> addedLocations = new HashSet<>();
        private Set<String> removedLocations = new HashSet<>();

        private ScopeRuleEntry(ScopeRule scopeRule) {
            this.scopeRule = scopeRule;
        }

        /**
         * @return rule display name
         */
        private String name() {
            return scopeRule.getName();
        }

        /**
         * @return list of locations with admin edits applied
         */
        private List<String> locationsIncludingChanges() {
            // Example: locations [A, B], added {C} and removed {A} give [B, C]; the set also
            // collapses duplicates from the loaded list.
            Set<String> includingChanges = new HashSet<>(locations);
            includingChanges.addAll(addedLocations);
            includingChanges.removeAll(removedLocations);
            List<String> l = new ArrayList<>(includingChanges);
            Collections.sort(l);
            return l;
        }

        /**
         * Initialize locations for the rule.
         * @param l list of locations
         */
        private void setLocations(List<String> l) {
            locations.clear();
            locations.addAll(l);
        }

        /**
         * Add a location to the rule (not saved to backend until update).
         * @param location location to add
         */
        private void addLocation(String location) {
            if (!locations.contains(location)) addedLocations.add(location);
            // Re-adding a code that is pending removal cancels that removal.
            if (removedLocations.contains(location)) removedLocations.remove(location);
        }

        private String addedLocations() { return asSortedList(addedLocations); }

        /**
         * Remove a location from the rule (not saved to backend until update).
         * @param location location to remove
         */
        private void removeLocation(String location) {
            if (locations.contains(location)) removedLocations.add(location);
            // Removing a code that is pending addition cancels that addition.
            if (addedLocations.contains(location)) addedLocations.remove(location);
        }

        private String removedLocations() { return asSortedList(removedLocations); }

        private static String asSortedList(Set<String> s) {
            // Natural String order, joined with ", "; an empty set yields "", which hides the
            // labels and leaves lines out of describeChange.
            List<String> l = new ArrayList<>(s);
            Collections.sort(l);
            return String.join(", ", l);
        }

        /**
         * True when either set is non-empty; this drives the unsaved-changes prompt and the save
         * check.
         */
        private boolean hasChanges() { return !addedLocations.isEmpty() || !removedLocations.isEmpty(); }

        /**
         * Remove pending admin edits.
         */
        private void clearChanges() {
            addedLocations.clear();
            removedLocations.clear();
        }

        /**
         * Save pending location changes.
         * @param scopeManager manager used to store the changes
         */
        private void updateUsing(ScopeManager scopeManager) {
            // stamp the change with user initials and process name
            ScopeRevision revision = scopeManager.newRevision(ScopeRevision.Event.builder()
                    .from(String.format("%s:%s", user.getCurrentUser().getInitials(),
                            ManagementFactory.getRuntimeMXBean().getName())) // process name
                    .describedAs(describeChange())
                    .build());

            // The revision is created first so that the locations are stored under it and its id
            // can then go to the backend.
            scopeManager.updateLocations(revision, scopeRule.getBit(), addedLocations, removedLocations);

            // notify backend about the change
            milproto.Request req = new milproto.Request("cat_scoping_rule_changed");
            req.put("revision.id", revision.id());
            milstdprotocol.sendRequest(req);

            // Reached only if the update and the request return normally; if either throws, the
            // edits stay staged.
            clearChanges();
        }

        /**
         * @return description of location changes and rule for backend log
         */
        private String describeChange() {
            // The user and rule line always comes first, followed by the added and removed lines
            // only when they are non-empty, joined with newlines.
            milstring ms = milstring.getInstance();
            List<String> description = new ArrayList<>();
            description.add(ms.getMessage(new MessageKey("User %0 changed %1 rule"))
                    .format(user.getCurrentUser().getInitials(), name()));

            String added = addedLocations();
            if (!added.isEmpty()) description.add(ms.getMessage(new MessageKey("Added location(s): %0"))
                    .format(added));

            String removed = removedLocations();
            if (!removed.isEmpty()) description.add(ms.getMessage(new MessageKey("Removed location(s): %0"))
                    .format(removed));

            return String.join("\n",description);
        }

        /**
         * The combo box shows entries through this method.
         */
        @Override
        public String toString() { return name(); }
    }
}
