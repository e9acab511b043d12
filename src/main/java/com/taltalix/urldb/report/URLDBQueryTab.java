/*
 * Shows one checkbox per non-OK URL response type found in the client manager's response
 * statistics, sorted by type ID. Each checkbox is labelled with the type's ID, name and record
 * count, is disabled when the count is zero, and starts checked otherwise. The checkbox panel is
 * created in pack(), which the base tab's enter() runs on first entry, so updateTypePanel() can
 * only run after it. Toggling any box sets the shared changed flag. On exit a changed tab builds a
 * URLDBQuery from the checked types and passes it to the report panel.
 */
package com.taltalix.urldb.report;

import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.stacklayout;
import com.taltalix.tabpanel;
import com.taltalix.urldb.URLDBQuery;
import com.taltalix.urldb.UrldbResponseType;
import com.taltalix.urldb.UrldbResponseType.Type;
import com.taltalix.urldb.client.ClientUrldbManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class URLDBQueryTab extends URLDBReportPanel.ReportTab
    implements ItemListener {

    @Override
   	public tabpanel.Name getTabName() {
		return URLDBReportPanel.QUERY_TAB;
	}

    @Override
    public String getName() {
        return "Query";
    }

    @Override
    protected void prepareForView() {
        // Fills the panel only when it is empty; enter() rebuilds it afterwards anyway, once the
        // base entry has run this.
        if (m_typePanel.getComponentCount() == 0) {
            updateTypePanel();
        }
    }

    @Override
    public boolean enter() {
        // Measured before super.enter(), which packs the tab and creates the panel on first entry.
        // An absent or empty panel means no query was ever built, so leaving must build one even
        // if the user clicks nothing.
        boolean markChanged = m_typePanel == null
            || m_typePanel.getComponentCount() == 0;

        if (!super.enter()) {
            return false;
        }

        updateTypePanel();

        m_bHasChanged = m_bHasChanged || markChanged;

        return true;
    }

    @Override
    public boolean exit() {
        if (!super.exit()) {
            return false;
        }

        // Only a changed selection replaces the report's query, which also discards any result,
        // preview and summary built from the old one.
        if (m_bHasChanged) {
            URLDBQuery query = createQuery();
            getReportPanel().setQuery(query);
        }

        return true;
    }

    @Override
    protected void clear() {
        if (m_typePanel != null) {
            // Emptying the panel makes the next enter() treat the tab as changed.
            m_typePanel.removeAll();
        }
        super.clear();
    }

    @Override
    public void pack() {
        JPanel p = new JPanel(new stacklayout(5));

        p.add(computil.getJLabel("Select URL response types to include in report:"));
        List<Type> errorTypes = Type.getErrorTypes();
        // Two columns, with half the error-type count plus one rows: for 7 types, 7 / 2 + 1 = 4
        // rows, giving 8 cells.
        int rows = (errorTypes.size() / 2) + 1;
        m_typePanel = new JPanel(new GridLayout(rows, 2));
        p.add(m_typePanel);

        add(p, BorderLayout.CENTER);
    }

    private URLDBQuery createQuery() {
        URLDBQuery query = new URLDBQuery();
        List<UrldbResponseType.Type> types = new ArrayList<Type>();
        // Only TypeSelector children count; with none checked, the query from the default
        // constructor is kept.
        int cnt = m_typePanel.getComponentCount();
        for (int i = 0; i < cnt; i++) {
            Component c = m_typePanel.getComponent(i);
            if (c instanceof TypeSelector) {
                TypeSelector typeSelector = (TypeSelector)c;
                if (typeSelector.isSelected()) {
                    types.add(typeSelector.getType());
                }
            }
        }
        //if the query contains types, use the constructor that sets them
        //in the query, otherwise use the default query constructor.
        if (!types.isEmpty()) {
            query = new URLDBQuery(types);
        }

        return query;
    }

    private void updateTypePanel() {
        List<Type> errorTypes = Type.getErrorTypes();
        List<TypeSelector> typeSelectors = new ArrayList<TypeSelector>(errorTypes.size());
        TypeSelector selector = null;
        // Without a manager or its statistics, no selectors are made and the panel ends up empty.
        ClientUrldbManager manager = getReportPanel().getClientManager();
        if (manager != null) {

            Map<String, String> dbStats = null;
            dbStats = manager.getResponseStats();
            if (dbStats != null) {
                for (Map.Entry<String, String> m : dbStats.entrySet()) {
                	// Each key is parsed as a type ID and each value as a record count; a
                	// non-numeric entry throws NumberFormatException out of this method.
                	Type type = Type.getType(Integer.parseInt(m.getKey()));
                	// skip the OK type
                	if (type == UrldbResponseType.OK) continue;
                	Integer cnt = Integer.parseInt(m.getValue());
                	selector = TypeSelector.create(type, cnt != null ? cnt : 0);
                	// The listener is attached before setSelected, so checking an enabled box
                	// fires an item event that marks the tab changed; boxes with a zero count stay
                	// disabled and unchecked.
                	selector.addItemListener(this);
                    selector.setSelected(selector.isEnabled());
                    typeSelectors.add(selector);            	
                }
            }
            else {
                System.err.println("URLDBQueryTab: No response stats");
            }
        }
        // Sorting uses TypeSelector.compareTo, which gives ascending type IDs.
        Collections.sort(typeSelectors);
        m_typePanel.removeAll();
        int cnt = typeSelectors.size();
        for (int i = 0; i < cnt; i++) {
            m_typePanel.add(typeSelectors.get(i));
        }
        // Revalidate so the layout picks up the replaced checkboxes.
        revalidate();
    }

    /**
     * Checkbox bound to one response type and the record count shown in its label.
     */
    public static class TypeSelector extends JCheckBox implements Comparable {
        private Type im_type;
        private int im_nCnt;

        private TypeSelector(String name, Type type, int cnt) {
            super(name);
            im_type = type;
            im_nCnt = cnt;
        }

        public static TypeSelector create(Type type, int cnt) {
            milstring ms = milstring.getInstance();
            String name = ms.format("%0 - %1 (%2)", //$NON-NLS-1$
                    String.valueOf(type.getID()),
                    ms.getString(type.getName()),
                    String.valueOf(cnt));
            TypeSelector selector = new TypeSelector(name, type, cnt);
            // A type with no records cannot be chosen.
            selector.setEnabled(cnt > 0);
            return selector;
        }

        public Type getType() {
            return im_type;
        }

        public int compareTo(Object obj) {
            if (obj instanceof TypeSelector) {
                int id1 = getType().getID();
                int id2 = ((TypeSelector)obj).getType().getID();
                // Orders by type ID, e.g. 404 against 500 gives -96; any other object ranks before
                // this one.
                return id1 - id2;
            }
            return 1;
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Every toggle, including those fired while updateTypePanel checks boxes, marks the query
        // for rebuilding on exit.
        m_bHasChanged = true;
    }

    private JPanel m_typePanel;
    private boolean m_bHasChanged;

}
