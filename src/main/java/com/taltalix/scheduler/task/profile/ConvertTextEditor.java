/*
 * Edits the suffix attribute of a task profile's convertText element by choosing a conversion
 * table in a combo box. updateView asks the server for t2m_getfilenames, turns each returned file
 * name into a table entry keyed by the text after its first dot, and then selects the stored
 * suffix; stopEditing writes the selected suffix back. The file named t2mtab stands for an empty
 * suffix, and an unmatched stored suffix appears as a bracketed placeholder so it survives. Item
 * events from the box are passed on through fireStateChanged.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.resources.StringsResource;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.jdom.Element;

class ConvertTextEditor
    extends TaskProfileEditor
    implements ItemListener
{
    // DATA
    private JComboBox m_tableSelector = new SierraJComboBox();

    // CREATION
    public ConvertTextEditor()
    {
        m_tableSelector.setEditable(false);
        m_tableSelector.addItemListener(this);
    }

    // TaskProfileEditor
    protected void updateView()
    {
        // Rebuilding the model on every refresh drops older placeholders; a non-empty list starts
        // with its first table selected until setSuffix picks one.
        m_tableSelector.setModel(createTableModel(getApplicationContext()));
        TaskProfile profile = getProfile();
        if (profile != null)
        {
            Element elem = profile.getElement("convertText", true);
            // An absent attribute gives "", which matches the t2mtab entry because that entry's
            // suffix is empty.
            setSuffix(TaskProfile.Utils.getAttributeValue(elem, "suffix", ""));
        }
        else
        {
            setSuffix("");
        }
    }

    public void setEditable(boolean b)
    {
        m_tableSelector.setEnabled(b);
    }

    public Component getEditorComponent()
    {
        return m_tableSelector;
    }

    /**
     * Adds a "Conversion Table" label and then the box, in that order.
     */
    public void addToForm(Container form)
    {
        form.add(computil.getJLabel("Conversion Table"));
        form.add(getEditorComponent());
    }

    /**
     * Skips the write when the profile or its convertText element is missing, and returns true
     * either way.
     */
    public boolean stopEditing()
    {
        TaskProfile profile = getProfile();
        if (profile != null)
        {
            Element elem = profile.getElement("convertText");
            if (elem != null)
            {
                TaskProfile.Utils.setAttribute(elem, "suffix", getSuffix());
            }
        }
        return true;
    }

    // SELECTOR
    public String getSuffix()
    {
        ConvertTable.NameProxy proxy = (ConvertTable.NameProxy)m_tableSelector.getSelectedItem();
        // A selected t2mtab entry yields "", the same value as no selection.
        return proxy != null ? proxy.getSuffix() : "";
    }

    public void setSuffix(String sSuffix)
    {
        // Only null clears; "" is searched for like any other suffix.
        if (sSuffix == null)
        {
            m_tableSelector.setSelectedItem(null);
        }
        else
        {
            int nIndex = -1;
            int nCnt = m_tableSelector.getItemCount();
            for (int i = 0; i < nCnt; i++)
            {
                ConvertTable.NameProxy proxy;
                proxy = (ConvertTable.NameProxy)m_tableSelector.getItemAt(i);
                // The match ignores case, so a stored "ABC" selects the table with suffix "abc",
                // and stopEditing then writes "abc".
                if (sSuffix.equalsIgnoreCase(proxy.getSuffix()))
                {
                    nIndex = i;
                    break;
                }
            }
            if (nIndex > -1)
            {
                m_tableSelector.setSelectedIndex(nIndex);
            }
            else
            {
                // If we can't find this table, then create a placeholder to represent it.
                ConvertTable table = new ConvertTable(sSuffix, "<"+sSuffix+">");
                DefaultComboBoxModel model = (DefaultComboBoxModel)m_tableSelector.getModel();
                // The cast relies on the model coming from createTableModel. For "" with no t2mtab
                // entry listed, this adds "<>", and getSuffix still returns "".
                model.insertElementAt(table.createNameProxy(), 0);
                m_tableSelector.setSelectedIndex(0);
            }
        }
    }

    // ITEMLISTENER INTERFACE
    public void itemStateChanged(ItemEvent e)
    {
        fireStateChanged();
    }

    // STATICS
    private static ComboBoxModel createTableModel(ApplicationContext ctx)
    {
        // Without a context the list is empty and every stored suffix becomes a placeholder, ""
        // included.
        if (ctx == null)
        {
            return new DefaultComboBoxModel();
        }

        Request req = new Request("t2m_getfilenames");

        // The response carries parallel "filenames" and "names" lists.
        Response response = ctx.sendRequest(req);

        // Build list of tables.
        Vector entries = new Vector();
        List filenames = response.getList("filenames");
        List names = response.getList("names");
        if (filenames != null)
        {
            int nCount = filenames.size();
            for (int i = 0; i < nCount; i++)
            {
                String sSuffix = "";
                String sFilename = (String)filenames.get(i);
                // The names list may be absent or shorter than filenames; a missing name counts as
                // "" and the label is then derived below.
                String sName = ((names != null) && (i < names.size())) ? (String)names.get(i) : "";

                // Only the exact name "t2mtab" is the default table: its suffix stays "" and an
                // empty name is replaced by the translated "<default>".
                if (sFilename.equals("t2mtab"))
                {
                    if (sName.length() == 0)
                    {
                        sName = StringsResource.Utils.translate(ctx, "<default>");
                    }
                }
                else
                {
                    // Any other file name without a dot is skipped and gets no entry.
                    int nIndex = sFilename.indexOf(".");
                    if (nIndex < 0)
                    {
                        continue;
                    }

                    // Everything after the first dot becomes the suffix: "t2mtab.abc" gives "abc",
                    // and "x.y.z" gives "y.z".
                    sSuffix = sFilename.substring(nIndex+1);
                    if (sName.length() > 0)
                    {
                        // A named table is labelled through the "%0 (%1)" pattern with its name
                        // and suffix; an unnamed one shows just the suffix.
                        sName = StringsResource.Utils.format(ctx, "%0 (%1)", new Object[] { sName, sSuffix });
                    }
                    else
                    {
                        sName = sSuffix;
                    }
                }
                // The suffix is the value that gets stored, while the label is only what the box
                // displays.
                ConvertTable table = new ConvertTable(sSuffix, sName);
                entries.add(table.createNameProxy());
            }
        }

        return new DefaultComboBoxModel(entries);
    }

    // CONVERTTABLE
    public static class ConvertTable
    {
        // DATA
        private String im_sSuffix;
        private String im_sLabel;

        // CREATOR
        private ConvertTable(String sSuffix, String sLabel)
        {
            im_sSuffix = sSuffix;
            im_sLabel = sLabel;
        }

        // PROPERTIES
        public String getSuffix()
        {
            return im_sSuffix;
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
            private ConvertTable im_table;

            // CREATOR
            private NameProxy(ConvertTable table)
            {
                im_table = table;
            }

            // PROPERTIES
            public String getSuffix()
            {
                return im_table.getSuffix();
            }

            // OBJECT
            @Override
            public String toString()
            {
                return im_table.getLabel();
            }
        }
    }
}
