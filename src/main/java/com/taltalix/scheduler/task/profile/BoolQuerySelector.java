/*
 * Lets a task profile editor pick a saved search by name from a combo box and keeps that choice in
 * the profile's createReviewFile/savedSearch element. updateView fills the box from the server's
 * boolquerylist reply, makes sure the savedSearch child exists and selects the stored name;
 * stopEditing later writes the selected name back into the same attribute. A name the server does
 * not offer is kept as a bracketed placeholder entry, so a stored value survives the round trip.
 * Selection changes, including ones made by updateView itself, reach fireStateChanged through the
 * item listener.
 */
package com.taltalix.scheduler.task.profile;

import com.google.common.annotations.VisibleForTesting;
import com.taltalix.SierraJComboBox;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.jdom.Element;

class BoolQuerySelector extends TaskProfileEditor
    implements ItemListener
{
    // DATA
    private JComboBox m_selector = new SierraJComboBox();

    // CREATION
    public BoolQuerySelector()
    {
        m_selector.setEditable(false);
        m_selector.addItemListener(this);
    }

    // TaskProfileEditor
    protected void updateView()
    {
        // Replaces the whole model on each refresh, which drops any placeholder left from an
        // earlier call. A DefaultComboBoxModel built from a non-empty Vector starts with its first
        // entry selected, so the setBoolQuery call below decides the final selection.
        m_selector.setModel(createModel(getApplicationContext()));
        TaskProfile profile = getProfile();
        if (profile != null)
        {
            // The next line uses the result without a null check, so this call must return an
            // element here.
            Element createElem = profile.getElement("createReviewFile", true);
            Element elem = createElem.getChild("savedSearch");
            // Creating the savedSearch child now lets stopEditing record the choice later, since
            // it only writes into an existing child.
            if (elem == null)
            {
                elem = new Element("savedSearch");
                createElem.addContent(elem);
            }

            // A missing name attribute yields "", which clears the selection instead of adding a
            // placeholder.
            setBoolQuery(TaskProfile.Utils.getAttributeValue(elem, "name", ""));
        }
        else
        {
            setBoolQuery("");
        }
    }

    public void setEditable(boolean b)
    {
        m_selector.setEnabled(b);
    }

    public Component getEditorComponent()
    {
        return m_selector;
    }

    /**
     * Writes nothing when the profile, createReviewFile or savedSearch is absent, and returns true
     * in every case.
     */
    public boolean stopEditing()
    {
        TaskProfile profile = getProfile();
        if (profile != null)
        {
            Element createElem = profile.getElement("createReviewFile");
            if (createElem != null)
            {
                Element elem = createElem.getChild("savedSearch");
                if (elem != null)
                {
                    TaskProfile.Utils.setAttribute(elem, "name", getBoolQuery());
                }
            }
        }
        return true;
    }

    // SELECTOR
    public String getBoolQuery()
    {
        // The cast holds because every item this class puts in the model is a BoolQuery.NameProxy;
        // a cleared selection gives "".
        BoolQuery.NameProxy proxy = (BoolQuery.NameProxy)m_selector.getSelectedItem();
        return proxy != null ? proxy.getName() : "";
    }

    /**
     * Set a bool query into the combo box; if the query name is null or empty, select nothing.
     */
    public void setBoolQuery(String query)
    {
        if ((query == null) || (query.length() == 0))
        {
            m_selector.setSelectedItem(null);
        }
        else
        {
            int index = -1;
            int cnt = m_selector.getItemCount();
            for (int i = 0; i < cnt; i++)
            {
                BoolQuery.NameProxy proxy = (BoolQuery.NameProxy)m_selector.getItemAt(i);
                // The match ignores case: a stored "abc" selects a listed "ABC", and the next
                // stopEditing then writes "ABC".
                if (query.equalsIgnoreCase(proxy.getName()))
                {
                    index = i;
                    break;
                }
            }
            if (index > -1)
            {
                m_selector.setSelectedIndex(index);
            }
            else
            {
                // If we can't find this query, then create a placeholder to represent it.
                BoolQuery dummyQuery = new BoolQuery(query, "<"+query+">");
                // The cast holds for models built by createModel, which returns a
                // DefaultComboBoxModel on every path.
                DefaultComboBoxModel model = (DefaultComboBoxModel)m_selector.getModel();
                // The placeholder's getName returns the raw query while the box shows "<query>",
                // so stopEditing writes the original name back unchanged.
                model.insertElementAt(dummyQuery.createNameProxy(), 0);
                m_selector.setSelectedIndex(0);
            }
        }
    }

    // ITEMLISTENER INTERFACE
    public void itemStateChanged(ItemEvent e)
    {
        // Forwards every item event to the inherited fireStateChanged, so one change in the box
        // can notify once for the deselect and once for the select.
        fireStateChanged();
    }

    // STATICS
    @VisibleForTesting
    static ComboBoxModel createModel(ApplicationContext ctx)
    {
        // With no context the model is empty, so any non-empty stored name ends up as the only,
        // placeholder, entry.
        if (ctx == null)
        {
            return new DefaultComboBoxModel();
        }

        // Build list of queries.
        Vector entries = new Vector();

        Request req = new Request("boolquerylist");
        // The same fixed start and stop bounds, 0 and 100000, are sent with every request.
        req.put("start", 0);
        req.put("stop", 100000);

        Response response = ctx.sendRequest(req);

        List queries = response.getList("Query Names");

        if (queries != null)
        {
            int cnt = queries.size();
            for (int i = 0; i < cnt; i++)
            {
                String name = (String)queries.get(i);
                // Each server name serves as both name and label, so the list shows exactly the
                // text that gets stored.
                BoolQuery query = new BoolQuery(name, name);
                entries.add(query.createNameProxy());
            }
        }

        return new DefaultComboBoxModel(entries);
    }

    // BOOLQUERY
    public static class BoolQuery
    {
        // DATA
        private String im_sName;
        private String im_sLabel;

        // CREATOR
        private BoolQuery(String sName, String sLabel)
        {
            im_sName = sName;
            im_sLabel = sLabel;
        }

        // PROPERTIES
        public String getName()
        {
            return im_sName;
        }

        public String getLabel()
        {
            return im_sLabel;
        }

        private NameProxy createNameProxy()
        {
            return new NameProxy(this);
        }

        // NAMEPROXY
        public static class NameProxy
        {
            // DATA
            private BoolQuery im_query;

            // CREATOR
            private NameProxy(BoolQuery query)
            {
                im_query = query;
            }

            // PROPERTIES
            public String getName()
            {
                return im_query.getName();
            }

            // OBJECT
            @Override
            public String toString()
            {
                return im_query.getLabel();
            }
        }
    }
}
