/*
 * Edits the format attribute of a task profile's convertPatron element through a combo box of four
 * fixed flags, "1" to "4". updateView rebuilds the list and then selects the stored flag;
 * stopEditing copies the selected flag back, and addToForm places a "Format" label before the box.
 * A stored flag outside the list is shown as a bracketed placeholder so it is written back as it
 * was. Selection changes reach fireStateChanged through the item listener.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.SierraJComboBox;
import com.taltalix.computil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.jdom.Element;

class ConvertPatronEditor
    extends TaskProfileEditor
    implements ItemListener
{
    // DATA
    private JComboBox m_formatSelector = new SierraJComboBox();

    // CREATION
    public ConvertPatronEditor()
    {
        m_formatSelector.setEditable(false);
        m_formatSelector.addItemListener(this);
    }

    // TaskProfileEditor
    protected void updateView()
    {
        // A fresh model each time discards earlier placeholders and starts with flag "1" selected,
        // until setFormat overrides it.
        m_formatSelector.setModel(createFormatModel());
        TaskProfile profile = getProfile();
        if (profile != null)
        {
            Element elem = profile.getElement("convertPatron", true);
            // A missing attribute gives "", which setFormat treats as an unknown flag rather than
            // as a clear.
            setFormat(TaskProfile.Utils.getAttributeValue(elem, "format", ""));
        }
        else
        {
            setFormat("");
        }
    }

    public void setEditable(boolean b)
    {
        m_formatSelector.setEnabled(b);
    }

    public Component getEditorComponent()
    {
        return m_formatSelector;
    }

    /**
     * Adds exactly two components, the label first and then the box.
     */
    public void addToForm(Container form)
    {
        form.add(computil.getJLabel("Format"));
        form.add(getEditorComponent());
    }

    /**
     * Only an existing convertPatron element is updated; the method returns true on every path.
     */
    public boolean stopEditing()
    {
        TaskProfile profile = getProfile();
        if (profile != null)
        {
            Element elem = profile.getElement("convertPatron");
            if (elem != null)
            {
                TaskProfile.Utils.setAttribute(elem, "format", getFormat());
            }
        }
        return true;
    }

    // SELECTOR
    public String getFormat()
    {
        Format.NameProxy proxy = (Format.NameProxy)m_formatSelector.getSelectedItem();
        // With a placeholder selected this returns its raw flag, such as "" or "7", not the
        // bracketed label.
        return proxy != null ? proxy.getFlag() : "";
    }

    public void setFormat(String format)
    {
        // Only null clears the selection; an empty string goes through the search below.
        if (format == null)
        {
            m_formatSelector.setSelectedItem(null);
        }
        else
        {
            int index = -1;
            int cnt = m_formatSelector.getItemCount();
            for (int i = 0; i < cnt; i++)
            {
                Format.NameProxy proxy = (Format.NameProxy)m_formatSelector.getItemAt(i);
                // Flags are compared ignoring case; none of the four built-in flags is empty, so
                // "" never matches here.
                if (format.equalsIgnoreCase(proxy.getFlag()))
                {
                    index = i;
                    break;
                }
            }
            if (index > -1)
            {
                m_formatSelector.setSelectedIndex(index);
            }
            else
            {
                // If we can't find this format, then create a placeholder to represent it.
                Format dummyFormat = new Format(format, "<"+format+">");
                DefaultComboBoxModel model = (DefaultComboBoxModel)m_formatSelector.getModel();
                // Tracing "": nothing matches, so "<>" is inserted at index 0 and selected, and
                // getFormat then returns "" again. Each call with an unmatched flag inserts
                // another placeholder into the current model.
                model.insertElementAt(dummyFormat.createNameProxy(), 0);
                m_formatSelector.setSelectedIndex(0);
            }
        }
    }

    // ITEMLISTENER INTERFACE
    public void itemStateChanged(ItemEvent e)
    {
        // Runs for each item event, so one change in the box may notify twice, once for the
        // deselect and once for the select.
        fireStateChanged();
    }

    // STATICS
    private static ComboBoxModel createFormatModel()
    {
        Vector entries = new Vector();
        // Flag and label are the same text, so the box shows the values exactly as they are
        // stored.
        entries.add(new Format("1", "1").createNameProxy());
        entries.add(new Format("2", "2").createNameProxy());
        entries.add(new Format("3", "3").createNameProxy());
        entries.add(new Format("4", "4").createNameProxy());
        return new DefaultComboBoxModel(entries);
    }

    // FORMAT
    public static class Format
    {
        // DATA
        private String im_sFlag;
        private String im_sLabel;

        // CREATOR
        private Format(String flag, String label)
        {
            im_sFlag = flag;
            im_sLabel = label;
        }

        // PROPERTIES
        public String getFlag()
        {
            return im_sFlag;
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
            private Format im_format;

            // CREATOR
            private NameProxy(Format format)
            {
                im_format = format;
            }

            // PROPERTIES
            public String getFlag()
            {
                return im_format.getFlag();
            }

            // OBJECT
            @Override
            public String toString()
            {
                return im_format.getLabel();
            }
        }
    }
}
