package com.taltalix.scheduler.task.profile;

import com.taltalix.SierraJComboBox;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.resources.StringsResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.jdom.Element;

class BoolFileSelector extends TaskProfileEditor
    implements ItemListener
{
    // DATA
    private JComboBox m_selector = new SierraJComboBox();

    // CREATION
    public BoolFileSelector()
    {
        m_selector.setRenderer(new BoolFileRenderer());
        m_selector.setEditable(false);
        m_selector.addItemListener(this);
    }

    // TaskProfileEditor
    protected void updateView()
    {
        m_selector.setModel(createModel(getApplicationContext()));
        TaskProfile profile = getProfile();
        if (profile != null)
        {
            Element elem = profile.getElement("reviewFile", true);
            setBoolFile(TaskProfile.Utils.getAttributeValue(elem, "name", ""));
        }
        else
        {
            setBoolFile("");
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

    public boolean stopEditing()
    {
        TaskProfile profile = getProfile();
        if (profile != null)
        {
            Element elem = profile.getElement("reviewFile");
            if (elem != null)
            {
                TaskProfile.Utils.setAttribute(elem, "name", getBoolFile());
            }
        }
        return true;
    }

    // SELECTOR
    public String getBoolFile()
    {
        BoolFile.NameProxy proxy = (BoolFile.NameProxy)m_selector.getSelectedItem();
        return proxy != null ? proxy.getName() : "";
    }

    public void setBoolFile(String file)
    {
        if ((file == null) || (file.length() == 0))
        {
            m_selector.setSelectedItem(null);
        }
        else
        {
            int index = -1;
            int cnt = m_selector.getItemCount();
            for (int i = 0; i < cnt; i++)
            {
                BoolFile.NameProxy proxy = (BoolFile.NameProxy)m_selector.getItemAt(i);
                if (file.equalsIgnoreCase(proxy.getName()))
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
                // If we can't find this file, then create a placeholder to represent it.
                BoolFile dummyFile = new BoolFile(file, "<"+file+">", 0, 0);
                DefaultComboBoxModel model = (DefaultComboBoxModel)m_selector.getModel();
                model.insertElementAt(dummyFile.createNameProxy(ApplicationContext.Registry.lookup()), 0);
                m_selector.setSelectedIndex(0);
            }
        }
    }

    // ITEMLISTENER INTERFACE
    public void itemStateChanged(ItemEvent e)
    {
        fireStateChanged();
    }

    // STATICS
    private static ComboBoxModel createModel(ApplicationContext ctx)
    {
        if (ctx == null)
        {
            return new DefaultComboBoxModel();
        }

        Request req = new Request("bool_revfile_list");

        Response response = ctx.sendRequest(req);

        // Build list of files.
        Vector entries = new Vector();
        List files = response.getList("reviewfiles");
        if (files != null)
        {
            int cnt = files.size();
            for (int i = 0; i < cnt; i++)
            {
                // indexnum\x02name\x02label\x02status\x02count\x02max\x02...
                String entry = (String)files.get(i);
                String[] parts = entry.split("\u0002");
                if (parts.length < 6)
                {
                    System.err.println("bool_revfile_list: bad entry ("+i+") in bool_revfile_list");
                    continue;
                }

                BoolFile file;

                try
                {
                    file = new BoolFile(parts[1], parts[2], Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
                }
                catch (NumberFormatException e)
                {
                    System.err.println("bool_revfile_list: bad number at entry "+i+" in bool_revfile_list");
                    continue;
                }

                entries.add(file.createNameProxy(ctx));
            }
        }

        return new DefaultComboBoxModel(entries);
    }

    // BOOLFILE
    public static class BoolFile
    {
        // DATA
        private String im_sName;
        private String im_sLabel;
        private int im_nCount;
        private int im_nMax;

        // CREATOR
        private BoolFile(String sName, String sLabel, int nCount, int nMax)
        {
            im_sName = sName;
            im_sLabel = sLabel;
            im_nCount = nCount;
            im_nMax = nMax;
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

        public int getCount()
        {
            return im_nCount;
        }

        public int getMax()
        {
            return im_nMax;
        }

        private NameProxy createNameProxy(ApplicationContext ctx)
        {
            String label = StringsResource.Utils.format(ctx, "%0 (%1/%2 Records)", new Object[] { getLabel(), String.valueOf(getCount()), String.valueOf(getMax())});
            return new NameProxy(this, label);
        }

        // NAMEPROXY
        public static class NameProxy
        {
            // DATA
            private BoolFile im_file;
            private String im_sName;

            // CREATOR
            private NameProxy(BoolFile file, String sName)
            {
                im_file = file;
                im_sName = sName;
            }

            // PROPERTIES
            public String getName()
            {
                return im_file.getName();
            }

            // OBJECT
            @Override
            public String toString()
            {
                return im_sName;
            }
        }
    }

    // BOOLFILERENDERER
    private static class BoolFileRenderer
        extends JPanel
        implements ListCellRenderer
    {
        // DATA
        private JLabel im_numLbl = new JLabel();
        private JLabel im_nameLbl;

        // CREATION
        private BoolFileRenderer()
        {
            super(new FlowLayout(FlowLayout.LEFT, 5, 1));
            im_numLbl.setHorizontalAlignment(JLabel.RIGHT);
            im_numLbl.setText("999");
            im_numLbl.setPreferredSize(im_numLbl.getPreferredSize());
            im_numLbl.setMaximumSize(im_numLbl.getPreferredSize());
            im_numLbl.setText("");

            im_nameLbl = new JLabel();

            add(im_numLbl);
            add(im_nameLbl);
        }

        // COMPONENT
        public void setForeground(Color c)
        {
            super.setForeground(c);
            if (im_numLbl != null)
            {
                im_numLbl.setForeground(c);
            }
            if (im_nameLbl != null)
            {
                im_nameLbl.setForeground(c);
            }
        }

        public void setBackground(Color c)
        {
            super.setBackground(c);
            if (im_numLbl != null)
            {
                im_numLbl.setBackground(c);
            }
            if (im_nameLbl != null)
            {
                im_nameLbl.setBackground(c);
            }
        }

        // LISTCELLRENDERER
        public Component getListCellRendererComponent(JList list,
                                                        Object value,
                                                        int index,
                                                        boolean isSelected,
                                                        boolean cellHasFocus)
        {
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setFont(list.getFont());

            if (value instanceof BoolFile.NameProxy)
            {
                BoolFile.NameProxy proxy = (BoolFile.NameProxy)value;
                String bibNum = proxy.getName();
                if (bibNum.startsWith("bib"))
                {
                    try
                    {
                        int number = Integer.parseInt(bibNum.substring(3));
                        bibNum = String.valueOf(number);
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
                im_numLbl.setText(bibNum);
                im_nameLbl.setText(value.toString());
            }
            else
            {
                im_numLbl.setText("");
                im_nameLbl.setText(value != null ? value.toString() : "");
            }

            return this;
        }
    }
}
