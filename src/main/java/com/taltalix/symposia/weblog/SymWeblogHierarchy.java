/*
 * Shows a checkable tree of hierarchy records of type community, collection or DIGITEM, and lets
 * the user check nodes through key bindings and through actions that also carry menu labels and
 * accelerators. Every bulk check operation is a CheckFilter. walkRecords hands the root, then each
 * descendant depth first through walk, to the filter, which may change the node's checked state
 * and returns false to halt the walk. getRecords and setRecords reuse the same walk to read or
 * apply a set of checked record IDs. Row labels can show direct and total record counts from the
 * database, cached per record ID, and the toggle actions flip the flags that the label code reads.
 */
package com.taltalix.symposia.weblog;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiaction;
import com.taltalix.record.RecordType;
import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;
import com.taltalix.resources.StringsResource;
import com.taltalix.symposia.SymposiaHierarchyModel;
import com.taltalix.symposia.SymposiaHierarchyNode;
import com.taltalix.tree.CheckableTreeNodeRenderer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SymWeblogHierarchy extends JTree {

    /**
     * Database handle used only by the count queries.
     */
    private SymWeblogDatabaseMySQL m_database;
    /**
     * Cache of direct counts keyed by record ID, filled lazily by getCount, so a record is queried
     * once while its entry remains.
     */
    private HashMap m_hCountLookup = new HashMap();
    /**
     * Cache of total counts keyed by record ID, written by both getTotalCount and getTotalCountDB;
     * whichever stores a record first supplies the value the other later returns.
     */
    private HashMap m_hTotalCountLookup = new HashMap();
    /**
     * When true, row text includes the direct count; flipped by ShowCount.
     */
    private boolean m_bShowCount = false;
    private boolean m_bShowCountTotal = false;
    /**
     * Action-map keys that link the keystrokes registered in the constructor to their actions; the
     * strings only need to match between the input map and the action map.
     */
    private static final String CHECK_ALL = "$check_all";
    private static final String UNCHECK_ALL = "$uncheck_all";
    private static final String SHOW_COUNT = "$show_count";
    private static final String SHOW_COUNT_TOTAL = "$show_count_total";
    private static final String EXPAND_ALL = "$expand_all";
    private static final String COLLAPSE_ALL = "$collapse_all";
    private static final String CHECK_NODE = "$check_node";
    private static final String CHECK_TOP = "$check_top";
    private static final String CHECK_COMMUNITY = "$check_community";
    private static final String SELECT_CHILDREN = "$select_children";
    private static final String DESELECT_CHILDREN = "$deselect_children";

    /**
     * The model is expected to be a SymposiaHierarchyModel whose nodes are SymposiaHierarchyNode
     * instances, since walkRecords, walk and SelectChildren cast to those types without checking
     * and would throw ClassCastException otherwise.
     */
    public SymWeblogHierarchy(SymWeblogDatabaseMySQL p_database, TreeModel p_model) {
        super(p_model);

        m_database = p_database;
        setCellRenderer(new HierarchyRenderer());

        // setup user keys.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), CHECK_ALL);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK), UNCHECK_ALL);
        // Ctrl+Alt+T toggles totals while plain Ctrl+T, bound below, checks top-level communities;
        // the modifier sets differ, so both bindings coexist.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), SHOW_COUNT_TOTAL);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), SHOW_COUNT);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), EXPAND_ALL);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), COLLAPSE_ALL);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), CHECK_NODE);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK), CHECK_TOP);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK), CHECK_COMMUNITY);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), SELECT_CHILDREN);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), DESELECT_CHILDREN);

        // Each key name above needs a matching entry here, or pressing its keystroke does nothing.
        // SelectChildren is registered twice, once to check and once to uncheck.
        getActionMap().put(CHECK_ALL, new CheckAll(this));
        getActionMap().put(UNCHECK_ALL, new UncheckAll(this));
        getActionMap().put(SHOW_COUNT_TOTAL, new ShowCountTotal(this));
        getActionMap().put(SHOW_COUNT, new ShowCount(this));
        getActionMap().put(EXPAND_ALL, new ExpandAll(this));
        getActionMap().put(COLLAPSE_ALL, new CollapseAll(this));
        getActionMap().put(CHECK_NODE, new CheckNode(this));
        getActionMap().put(CHECK_TOP, new CheckTopCommunities(this));
        getActionMap().put(CHECK_COMMUNITY, new CheckCommunities(this));
        getActionMap().put(SELECT_CHILDREN, new SelectChildren(this, true));
        getActionMap().put(DESELECT_CHILDREN, new SelectChildren(this, false));

        // Single selection keeps getLastSelectedPathComponent well defined, and CheckNode and
        // SelectChildren act on that one node.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    } // constructor

    /**
     * Runs the same filter walk as Ctrl+T without an event; passing null works because
     * actionPerformed does not read the event.
     */
    public void selectTopLevelCommunities() {
        new CheckTopCommunities(this).actionPerformed(null);
    }

    /**
     * getRowCount grows as each row expands, so the loop also reaches rows revealed by earlier
     * iterations and ends only once every visible row has been expanded, opening the whole
     * hierarchy.
     */
    public void expandAll() {
        for (int nRow = 0; nRow < getRowCount(); nRow ++ ) {
            expandRow(nRow);
        } // for
    } // expandAll

    /**
     * Rows are visited bottom up so that collapsing a row, which removes only rows below it,
     * leaves the indexes still to be visited unchanged; the loop stops at 1, so row 0 stays
     * expanded.
     */
    public void collapseAll() {
        for (int nRow = getRowCount() - 1; nRow >= 1; nRow -- ) {
            collapseRow(nRow);
        } // for
    }

    /**
     * Makes each loaded node reached checked exactly when the list contains its record ID; the
     * walk halts at the first unloaded node at each level, so nodes past it keep their old state.
     */
    public void setRecords(List p_lRecords) {
        walkRecords(new CheckRecords(p_lRecords));
    }

    /**
     * Returns the record IDs of checked nodes in depth-first order, root first, stopping at each
     * level's first unloaded node.
     */
    public List getRecords() {
        return walkRecords(new DefaultCheckFilter());
    }

    /**
     * Returns the IDs of nodes that are checked after the filter has handled them, so a filter
     * that checks a node also puts that node's ID in the result. Returns an empty list when the
     * model is null or the filter rejects the root.
     */
    public List walkRecords(CheckFilter p_filter) {

        // The wait cursor is reset on both return paths below.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        System.out.println("walking");

        List lRecords = new ArrayList();
        SymposiaHierarchyModel model = (SymposiaHierarchyModel) getModel();
        if (null != model) {
            Object objRoot = model.getRoot();
            SymposiaHierarchyNode hnode = (SymposiaHierarchyNode) objRoot;

            // Rejecting the root skips the whole tree.
            if (!p_filter.processNode(hnode)) {
                setCursor(Cursor.getDefaultCursor());
                return lRecords;
            }
            if (hnode.isSelected())
                lRecords.add(hnode.getRecordID());

            walk(model, hnode, lRecords, p_filter);
        }

        setCursor(Cursor.getDefaultCursor());
        return lRecords;
    } // walkRecords

    /**
     * Recursively passes the children of a node to the filter and collects
     * the record IDs of the selected ones. Stops at the first child the
     * filter rejects.
     *
     * @param model - TreeModel
     * @param thisnode - the node that you are currently at processing
     * @param lRecords - current list of records
     * @param p_filter - CheckFilter used to process.
     */
    protected void walk(TreeModel model, Object thisnode, List lRecords, CheckFilter p_filter) {

        // A false return from the filter ends only this level; control goes back to the caller's
        // loop, which carries on with the next sibling of this node.
        int nCount = model.getChildCount(thisnode);
        for (int i = 0; i < nCount; i ++) {
            Object prospect = model.getChild(thisnode, i);
            SymposiaHierarchyNode hchild = (SymposiaHierarchyNode) prospect;
            if (!p_filter.processNode(hchild))
                return;

            if (hchild.isSelected())
                lRecords.add(hchild.getRecordID());

            // Recursion is skipped for leaves reported by the model, so leaf children are never
            // asked for.
            if (!model.isLeaf(hchild))
                walk(model, hchild, lRecords, p_filter);
        }
    } // walk

    /**
     * Direct record count for one node, fetched with the record ID as a string and then cached; a
     * cached zero is also reused, because the test is for a missing entry, not for a zero value.
     */
    private int getCount(SymposiaHierarchyNode p_node) {

        Integer iCount = (Integer) m_hCountLookup.get(p_node.getRecordID());
        int nCount;
        if (null != iCount)
            nCount = iCount.intValue();
        else {
            nCount = SymWeblogDatabaseMySQL.Utils.getCount(
                m_database, p_node.getRecordID().toString());
            m_hCountLookup.put(p_node.getRecordID(), new Integer(nCount));
        }
        return nCount;
    } // getCount

    /**
     * Total count computed in memory as the node's direct count plus, recursively, the totals of
     * each child that is a SymposiaHierarchyNode. For example, direct count 3 and children with
     * totals 2 and 4 give 3 + 2 + 4 = 9. Only children already present in the node are summed, and
     * each node's result is cached.
     */
    private int getTotalCount(SymposiaHierarchyNode p_node) {

        Integer iCount = (Integer) m_hTotalCountLookup.get(p_node.getRecordID());
        int nCount = 0;
        if (null != iCount)
            nCount = iCount.intValue();
        else {
            Enumeration enumChildren = p_node.children();

            // direct count
            nCount += getCount(p_node);

            // recurse through & count the children
            while (enumChildren.hasMoreElements()) {
                Object objChild = enumChildren.nextElement();
                if (objChild instanceof SymposiaHierarchyNode) {
                    SymposiaHierarchyNode hchild = (SymposiaHierarchyNode) objChild;
                    nCount += getTotalCount(hchild);
                } // recursing children
            } // recursing nodes

            m_hTotalCountLookup.put(p_node.getRecordID(), new Integer(nCount));
        } // not cached

        return nCount;
    } // getTotalCount

    /**
     * Total count fetched from the database in one query instead of summing children; this is the
     * version row text uses.
     */
    private int getTotalCountDB(SymposiaHierarchyNode p_node) {

        Integer iCount = (Integer) m_hTotalCountLookup.get(p_node.getRecordID());
        int nCount;
        if (null != iCount)
            nCount = iCount.intValue();
        else {
            nCount = SymWeblogDatabaseMySQL.Utils.getTotalCount(
                m_database, p_node.getRecordID().toString());
            m_hTotalCountLookup.put(p_node.getRecordID(), new Integer(nCount));
        }
        return nCount;
    } // getTotalCountDB

    /**
     * Filter behind setRecords; membership is tested with the list's contains, so record IDs must
     * compare equal by equals.
     */
    public class CheckRecords implements CheckFilter {
        public List im_lRecords;
        public CheckRecords(List p_lRecords) {
            im_lRecords = p_lRecords;
        } // constructor
        public boolean processNode(SymposiaHierarchyNode p_node) {
            // An unloaded node ends the walk at this level and keeps its current state.
            if (!p_node.isLoaded())
                return false;
            p_node.setSelected(im_lRecords.contains(p_node.getRecordID()));
            return true;
        } // processNode
    } // CheckRecords

    /**
     * Checks or unchecks the selected node and every descendant, expanding the tree so each
     * changed node becomes visible. As a filter it always returns true, so the walk reaches every
     * descendant the model reports.
     */
    public static class SelectChildren extends iiiaction implements CheckFilter {
        private boolean im_bSelect;
        private final SymWeblogHierarchy hierarchy;

        public SelectChildren(SymWeblogHierarchy p_hierarchy, boolean p_bSelect) {
            super(
                p_bSelect ? "Select Children" : "Deselect Children",
                p_bSelect ? "Select &Children" : "Deselect C&hildren");
            hierarchy = p_hierarchy;
            im_bSelect = p_bSelect;
            putValue(ACCELERATOR_KEY, p_bSelect
                ? KeyStroke.getKeyStroke("ctrl S")
                : KeyStroke.getKeyStroke("ctrl X"));
        } // constructor
        public void actionPerformed(ActionEvent e) {
            SymposiaHierarchyModel model = (SymposiaHierarchyModel) hierarchy.getModel();
            SymposiaHierarchyNode node = (SymposiaHierarchyNode) hierarchy.getLastSelectedPathComponent();
            if (null == node)
                return;
            List lRecords = new ArrayList();
            // The start node is set here because walk visits only its children.
            node.setSelected(im_bSelect);
            // walk requires a list to collect into; the collected IDs are not returned from this
            // action.
            hierarchy.walk(model, node, lRecords, this);
            hierarchy.updateUI();
        } // actionPerformed
        public boolean processNode(SymposiaHierarchyNode p_node) {
            p_node.setSelected(im_bSelect);
            // makeVisible expands every ancestor of the node.
            TreePath treepath = new TreePath(p_node.getPath());
            hierarchy.makeVisible(treepath);
            return true;
        } // processNode
    } // class SelectChildren

    public static class CheckTopCommunities extends iiiaction implements CheckFilter {

        private final SymWeblogHierarchy hierarchy;

        public CheckTopCommunities(SymWeblogHierarchy p_hierarchy) {
            super("Select Top Communities", "Select &Top Level Communities");
            hierarchy = p_hierarchy;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl T"));
        } // CheckTopCommunities
        public void actionPerformed(ActionEvent e) {
            hierarchy.walkRecords(this);
            hierarchy.updateUI();
        } // actionPerformed
        /**
         * Checks communities whose parent is the root, without clearing other checks. The root has
         * no parent, so it is never checked itself, but it must be a community or nothing is
         * visited.
         */
        public boolean processNode(SymposiaHierarchyNode p_node) {
            // A non-community is not checked, its children are not visited and its later siblings
            // are skipped, so only communities reached through communities are examined.
            if (!p_node.getRecordType().equals(RecordType.COMMUNITY))
                return false;
            TreeNode parent = p_node.getParent();
            if (parent instanceof SymposiaHierarchyNode)
            {
                // A parent without its own parent is the root, so this node is a direct child of
                // the root.
                if (parent.getParent() == null) // top
                {
                    p_node.setSelected(true);
                }
            }
            return true;
        } // processNode
    } // class CheckTopCommunities

    public static class CheckCommunities extends iiiaction implements CheckFilter {

        private final SymWeblogHierarchy hierarchy;

        public CheckCommunities(SymWeblogHierarchy p_hierarchy) {
            super("Select All Communities", "Select All Comm&unities");
            hierarchy = p_hierarchy;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl U"));
        }
        public void actionPerformed(ActionEvent e) {
            hierarchy.walkRecords(this);
            hierarchy.updateUI();
        } // actionPerformed
        /**
         * Checks every community reached; the first non-community at a level stops that level
         * without unchecking anything.
         */
        public boolean processNode(SymposiaHierarchyNode p_node) {
            boolean bRetval = true;
            if (p_node.getRecordType().equals(RecordType.COMMUNITY))
                p_node.setSelected(bRetval);
            else
                bRetval = false;
            return bRetval;
        } // processNode
    } // class CheckCommunities

    public static class CheckCollections extends iiiaction implements CheckFilter {
        private final SymWeblogHierarchy hierarchy;
        public CheckCollections(SymWeblogHierarchy p_hierarchy) {
            super("Select All Collections", "Select All Co&llections");
            hierarchy = p_hierarchy;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl K"));
        }
        public void actionPerformed(ActionEvent p_evt) {
            hierarchy.walkRecords(this);
            hierarchy.updateUI();
        } // actionPerformed
        /**
         * Always returns true, so the whole tree is visited, but only collections gain a check and
         * existing checks stay.
         */
        public boolean processNode(SymposiaHierarchyNode p_node) {
            if (p_node.getRecordType().equals(RecordType.COLLECTION))
                p_node.setSelected(true);
            return true;
        } // processNode
    } // class CheckCollections

    public static class CheckAll extends iiiaction implements CheckFilter {

        private final SymWeblogHierarchy hierarchy;

        public CheckAll(SymWeblogHierarchy p_hierarchy) {
            super("Select All", "Select &All");
            hierarchy = p_hierarchy;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl A"));
        } // CheckAll

        public void actionPerformed(ActionEvent e) {
            hierarchy.walkRecords(this);
            hierarchy.updateUI();
        } // actionPerformed
        /**
         * Checks every node, root included; the list walkRecords returns is not used by the
         * action.
         */
        public boolean processNode(SymposiaHierarchyNode p_node) {
            p_node.setSelected(true);
            return true;
        } // processNode
    } // class CheckAll

    public static class UncheckAll extends iiiaction implements CheckFilter {

        private final SymWeblogHierarchy hierarchy;

        public UncheckAll(SymWeblogHierarchy p_hierarchy) {
            super("Deselect All", "&Deselect All");
            hierarchy = p_hierarchy;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl D"));
        } // UncheckAll

        public void actionPerformed(ActionEvent e) {
            hierarchy.walkRecords(this);
            hierarchy.updateUI();
        } // actionPerformed
        /**
         * Clears every node, so walkRecords returns an empty list.
         */
        public boolean processNode(SymposiaHierarchyNode p_node) {
            p_node.setSelected(false);
            return true;
        } // processNode
    } // class UncheckAll

    public static class ShowCount extends AbstractAction {
        private final SymWeblogHierarchy hierarchy;

        public ShowCount(SymWeblogHierarchy p_hierarchy) {
            hierarchy = p_hierarchy;
        }
        /**
         * Toggling the outer tree's flag and calling updateUI makes rows re-render, so
         * convertValueToText reads the new flag.
         */
        public void actionPerformed(ActionEvent e) {
            hierarchy.m_bShowCount = !hierarchy.m_bShowCount;
            hierarchy.updateUI();
        }
    } // class ShowCount

    public static class ShowCountTotal extends AbstractAction {
        private final SymWeblogHierarchy hierarchy;

        public ShowCountTotal(SymWeblogHierarchy p_hierarchy) {
            hierarchy = p_hierarchy;
        }
        public void actionPerformed(ActionEvent e) {
            // Same toggle as ShowCount, for the total-count flag.
            hierarchy.m_bShowCountTotal = !hierarchy.m_bShowCountTotal;
            hierarchy.updateUI();
        } // actionPerformed
    } // class ShowCountTotal

    public static class ExpandAll extends iiiaction {
        private final SymWeblogHierarchy hierarchy;

        public ExpandAll(SymWeblogHierarchy p_hierarchy) {
            super("Expand All", "&Expand All");
            hierarchy = p_hierarchy;
            // This accelerator repeats the Ctrl+Right binding made in the tree's constructor, so a
            // menu built from this action shows the same shortcut.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK));
        }
        public void actionPerformed(ActionEvent e) {
            hierarchy.expandAll();
        }
    } // class ExpandAll

    public static class CollapseAll extends iiiaction {
        private final SymWeblogHierarchy hierarchy;
        public CollapseAll(SymWeblogHierarchy p_hierarchy) {
            super("Collapse All", "C&ollapse All");
            hierarchy = p_hierarchy;
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK));
        } // constructor
        public void actionPerformed(ActionEvent e) {
            hierarchy.collapseAll();
        }
    } // class CollapseAll

    /**
     * Builds row text for a hierarchy node from its own text plus an optional counts suffix. With
     * both flags on, the suffix appears when either count is positive: direct 0 and total 5 still
     * get one, while 0 and 0 leave the text bare. With one flag on, that count alone must be
     * positive. Counts are queried only for flags that are on; other values use JTree's default
     * text.
     */
    public String convertValueToText(
        Object p_value, boolean p_selected, boolean p_expanded,
        boolean p_leaf, int p_row, boolean p_hasFocus) {

        if (p_value instanceof SymposiaHierarchyNode) {
            SymposiaHierarchyNode hnode = (SymposiaHierarchyNode) p_value;
            String sText = hnode.getText();
            // optionally append the record counts
            int nCount = 0;
            int nTotalCount = 0;
            if (m_bShowCount) {
                nCount = getCount(hnode);
            }
            if (m_bShowCountTotal) {
                // Uses the single-query database total rather than the in-memory sum.
                nTotalCount = getTotalCountDB(hnode);
            }
            if (m_bShowCount && m_bShowCountTotal) {
                if (nCount > 0 || nTotalCount > 0) {
                    // The pattern is formatted through StringsResource with the counts passed as
                    // strings for %0 and %1.
                    sText = new StringBuffer()
                        .append(sText)
                        .append(" ")
                        .append(StringsResource.Utils.format(ApplicationContext.Registry.lookup(),
                        "( direct: %0, total: %1 )", new String [] {
                            nCount+"", nTotalCount+""
                        }))
                        .toString();
                }
            }
            else if (m_bShowCount) {
                if (nCount > 0) {
                    sText = new StringBuffer()
                        .append(sText)
                        .append(" ")
                        .append(StringsResource.Utils.format(ApplicationContext.Registry.lookup(),
                        "( direct: %0 )", new String [] { nCount+"" }))
                        .toString();
                }
            }
            else if (m_bShowCountTotal) {
                if (nTotalCount > 0) {
                    sText = new StringBuffer()
                        .append(sText)
                        .append(" ")
                        .append(StringsResource.Utils.format(ApplicationContext.Registry.lookup(),
                        "( total: %0 )", new String [] { nTotalCount+"" }))
                        .toString();
                }
            }
            // A node with null text is shown as an empty string.
            if (null == sText)
                sText = "";
            return sText;
        } // have symposiahierarchy node

        return super.convertValueToText(p_value, p_selected, p_expanded, p_leaf, p_row, p_hasFocus);
    } // convertValueToText

    /**
     * Only delegates to JTree.
     */
    public void collapsePath(TreePath p_path) {
        super.collapsePath(p_path);
    } // collapsePath

    /**
     * Renderer for the hierarchy
     */
    public static class HierarchyRenderer extends CheckableTreeNodeRenderer {

        /**
         * Each construction replaces the static icon map with new proxies, so icons resolved
         * through an earlier renderer are looked up again. The constructor is private, so
         * renderers are created only inside the enclosing class.
         */
        private HierarchyRenderer() {
            im_icons = new HashMap();
            im_icons.put(
                RecordType.COMMUNITY, IconProxy.getExternalProxy("symcommunity.gif"));
            im_icons.put(
                RecordType.COLLECTION, IconProxy.getExternalProxy("symcollection.gif"));
            im_icons.put(
                RecordType.DIGITEM, IconProxy.getExternalProxy("symdigitem.gif"));
        } // constructor

        /**
         * The first lookup for a type turns its IconProxy into an Icon through ResourceManager and
         * stores the Icon back in the map, so later calls return it directly; types with no entry
         * yield null. A renderer must be constructed first, because only the constructor creates
         * the map.
         */
        public static Icon getIcon(RecordType p_type) {
            Object objLookup = im_icons.get(p_type);
            if (objLookup instanceof IconProxy) {
                Icon icon = ResourceManager.getInstance().getIcon((IconProxy) objLookup);
                im_icons.put(p_type, icon);
                return icon;
            }
            else if (objLookup instanceof Icon)
                return (Icon) objLookup;
            return null;
        } // getIcon

        public Component getTreeCellRendererComponent(
            JTree p_tree, Object p_value, boolean p_bSelected, boolean p_bExpanded,
            boolean p_bLeaf, int p_nRow, boolean p_bHasFocus) {
            // For other values the label's icon is not set here before delegating.
            if (p_value instanceof SymposiaHierarchyNode) {
                SymposiaHierarchyNode hnode = (SymposiaHierarchyNode) p_value;
                RecordType type = hnode.getRecordType();
                Icon icon = getIcon(type);
                getLabel().setIcon(icon);
            } // symposiahierarchynode
            return super.getTreeCellRendererComponent(
                p_tree, p_value, p_bSelected, p_bExpanded, p_bLeaf, p_nRow, p_bHasFocus);
        } // getTreeCellRendererComponent

        /**
         * Static, so every renderer and every getIcon call share one map.
         */
        private static Map im_icons;
    } // class HierarchyRenderer


    public static class CheckNode extends AbstractAction {
        private final SymWeblogHierarchy hierarchy;
        public CheckNode(SymWeblogHierarchy p_hierarchy) {
            hierarchy = p_hierarchy;
        }
        /**
         * Space checks only the selected node, never unchecks it, and does nothing when no
         * hierarchy node is selected.
         */
        public void actionPerformed(ActionEvent e) {
            Object objNode = hierarchy.getLastSelectedPathComponent();
            if (objNode instanceof SymposiaHierarchyNode) {
                SymposiaHierarchyNode hnode = (SymposiaHierarchyNode) objNode;
                hnode.setSelected(true);
                hierarchy.updateUI();
            }
        } // actionPerformed
    } // CheckNode

    /**
     * Default filter: visits only loaded nodes.
     */
    public static class DefaultCheckFilter implements CheckFilter {
        /**
         * Changes no checked state; loaded nodes are visited and the first unloaded node ends its
         * level.
         */
        public boolean processNode(SymposiaHierarchyNode p_node) {
            return p_node.isLoaded();
        }
    } // class DefaultCheckFilter

    /**
     * Called once per visited node in depth-first order, before that node's checked state is read.
     * Returning false skips the node's own children and its remaining siblings.
     */
    public interface CheckFilter {
        public boolean processNode(SymposiaHierarchyNode p_node);
    } // interface CheckFilter

} // class SymWeblogHierarchy
