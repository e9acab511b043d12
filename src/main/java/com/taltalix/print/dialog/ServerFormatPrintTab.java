/*
 * Edits the ServerFormatting service attribute: printer brand, diacritic mapping, characters per
 * line and lines per page. The choices for the two combo boxes are fetched from the server with a
 * "server_print_params" request when the tab is built. serviceChanged, which the constructor also
 * calls, loads the current service's ServerFormatting (or a new one) into the controls. save
 * builds a fresh ServerFormatting and sets it on the service rather than in the request set. When
 * the default ServerPrintDoc flavor is SERVICE_FORMATTED.PRINTABLE, the combo boxes are not shown
 * and fixed values are saved.
 */
package com.taltalix.print.dialog;

import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.print.attribute.ServerFormatting;
import com.taltalix.text.FilteredTextField;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

class ServerFormatPrintTab extends PrintTab
{
    ServerFormatPrintTab(PrintDialog.Model model)
    {
        super(model);

        // SettingLayout pairs children in add order, so each label must be added directly before
        // its control.
        setLayout(new SettingLayout());

        // Create printcap model, diacritic model:
        createSelectorModels();

        m_printcap = new SierraJComboBox(m_printcapModel);
        m_diacSuffix = new SierraJComboBox(m_diacSuffixModel);
        m_maxColumnsFld = FilteredTextField.getIntegerField(0, 256);
        m_maxLinesFld = FilteredTextField.getIntegerField(0, 256);

        // In forced-default mode the combo boxes are created but never added, and serviceChanged
        // and save do not read them.
        if (!forceDefaults())
        {
            add(computil.getJLabel("Printer brand:"));
            add(m_printcap);
            add(computil.getJLabel("Diacritic mapping:"));
            add(m_diacSuffix);
        }
        add(computil.getJLabel("Characters per line:"));
        add(m_maxColumnsFld);
        add(computil.getJLabel("Lines per page:"));
        add(m_maxLinesFld);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Init selection values.
        serviceChanged(getService());
    }

    /**
     * Checks the default ServerPrintDoc flavor, not the model's flavor.
     */
    private static boolean forceDefaults()
    {
        return ServerPrintDoc.getDefaultFlavor() == DocFlavor.SERVICE_FORMATTED.PRINTABLE;
    }

    private void createSelectorModels()
    {
        milproto.Request req = new milproto.Request("server_print_params");
        Map response = milstdprotocol.sendRequest(req);

        List printcap = (List)response.get("printcap");
        Vector v;
        if (printcap != null)
            v = ParamEntry.createList("p.", printcap);
        else
            v = new Vector(1);
        Collections.sort(v);
        m_printcapModel = new DefaultComboBoxModel(v);

        List diac = (List)response.get("diac");
        v = new Vector();
        v.add(new ParamEntry("diacmap", "<none>"));
        if (diac != null)
            v.addAll(ParamEntry.createList("diac.", diac));
        Collections.sort(v);
        m_diacSuffixModel = new DefaultComboBoxModel(v);
    }

    /**
     * Equality and hashing use the name, while ordering and display use the description. Combo box
     * lookups therefore match on name, and the lists sort by the text the user sees.
     */
    public static class ParamEntry implements Comparable
    {
        /**
         * With prefix "p.", the string "p.abc:Some printer" yields name "abc" and description
         * "Some printer". Strings with no colon, or a colon at index 0, are dropped, and names
         * without the prefix are kept whole.
         */
        public static Vector createList(String prefix, List l)
        {
            Vector v = new Vector(l.size());
            int cnt = l.size();
            for (int i=0; i < cnt; i++)
            {
                String s = (String)l.get(i);
                int index = s.indexOf(':');
                if (index > 0)
                {
                    String name = s.substring(0, index);
                    String desc = s.substring(index+1);
                    if (name.startsWith(prefix))
                        name = name.substring(prefix.length());
                    v.add(new ParamEntry(name, desc));
                }
            }
            return v;
        }

        public ParamEntry(String name, String desc)
        {
            im_sName = name;
            im_sDesc = desc;
        }

        public String getName()
        {
            return im_sName;
        }

        public String getDesc()
        {
            return im_sDesc;
        }

        public int hashCode()
        {
            return im_sName.hashCode();
        }

        public boolean equals(Object o)
        {
            return o instanceof ParamEntry && ((ParamEntry)o).im_sName.equals(im_sName);
        }

        /**
         * Compares against the other object's toString, so it works for any object.
         */
        public int compareTo(Object o)
        {
            return im_sDesc.compareTo(o.toString());
        }

        public String toString()
        {
            return im_sDesc;
        }

        private String im_sName;
        private String im_sDesc;
    }

    public String getTabName()
    {
        return "Format";
    }

    public void serviceChanged(PrintService service)
    {
        ServerFormatting sf = (ServerFormatting)getServiceAttribute(ServerFormatting.class);
        if (sf == null)
            sf = new ServerFormatting();

        // Add required values to models if needed.
        if (!forceDefaults())
        {
            String printcap = sf.getPrintcap();
            ParamEntry entry = new ParamEntry(printcap, printcap);
            if (m_printcapModel.getIndexOf(entry) < 0)
                m_printcapModel.addElement(entry);
            m_printcap.setSelectedItem(entry);

            String diacSuffix = sf.getDiacSuffix();
            entry = (diacSuffix.length() == 0) ?
                new ParamEntry("diacmap", "<none>") :
                new ParamEntry(diacSuffix, diacSuffix);
            if (m_diacSuffixModel.getIndexOf(entry) < 0)
                m_diacSuffixModel.addElement(entry);
            m_diacSuffix.setSelectedItem(entry);
        }

        m_maxColumnsFld.setText(String.valueOf(sf.getMaxColumns()));
        m_maxLinesFld.setText(String.valueOf(sf.getMaxLines()));
    }

    /**
     * Forced mode saves "generic" and "utf8". Otherwise the selected names are saved: "hpii" when
     * no entry is selected, and an empty suffix for "diacmap". Empty or unparseable numbers fall
     * back to 80 columns and 60 lines. Nothing is added to pras; the result goes to
     * setServiceAttribute, which applies only to a PrintServiceProxy.
     */
    protected void save(PrintRequestAttributeSet pras)
    {
        ServerFormatting sf = new ServerFormatting();

        if (forceDefaults())
        {
            sf.setPrintcap("generic");
            sf.setDiacSuffix("utf8");
        }
        else
        {
            Object printcap = m_printcap.getSelectedItem();
            String sPrintcap = "hpii";
            if (printcap instanceof ParamEntry)
                sPrintcap = ((ParamEntry)printcap).getName();
            sf.setPrintcap(sPrintcap);

            Object diacSuffix = m_diacSuffix.getSelectedItem();
            String sDiacSuffix = "";
            if (diacSuffix instanceof ParamEntry)
            {
                sDiacSuffix = ((ParamEntry)diacSuffix).getName();
                if (sDiacSuffix.equals("diacmap"))
                    sDiacSuffix = "";
            }
            sf.setDiacSuffix(sDiacSuffix);
        }

        int maxColumns = 0;
        try
        {
            maxColumns = Integer.parseInt(m_maxColumnsFld.getText());
        }
        catch (NumberFormatException e)
        {
            maxColumns = 80;
        }
        sf.setMaxColumns(maxColumns);

        int maxLines = 0;
        try
        {
            maxLines = Integer.parseInt(m_maxLinesFld.getText());
        }
        catch (NumberFormatException e)
        {
            maxLines = 60;
        }
        sf.setMaxLines(maxLines);

        setServiceAttribute(sf);
    }

    private JComboBox m_printcap;
    private DefaultComboBoxModel m_printcapModel;
    private JComboBox m_diacSuffix;
    private DefaultComboBoxModel m_diacSuffixModel;
    private JTextField m_maxColumnsFld;
    private JTextField m_maxLinesFld;
}
