/*
 * Base for the panels shown as tabs in the print dialog. Each one registers with the shared Model
 * when it is built, so its serviceChanged runs on every setService, and it reads the service,
 * flavor and request attributes through that model. Attribute lookups take the request set's value
 * first and fall back to the service default. TextSetting and EnumSetting each tie one control to
 * one attribute category: update loads the control from the current value and the service's
 * support, and save adds an attribute to the request set only when the control differs from that
 * value. SettingLayout arranges children as label/control pairs in two columns.
 */
package com.taltalix.print.dialog;

import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.print.PrintServiceProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.TextSyntax;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Subclasses supply getTabName, save and serviceChanged.
 */
abstract class PrintTab extends JPanel
    implements PrintDialog.Model.Listener
{
    abstract String getTabName();

    /**
     * Registering here means every tab built for a model hears each setService call from any tab.
     */
    protected PrintTab(PrintDialog.Model model)
    {
        im_model = model;
        im_model.addListener(this);
    }

    private PrintDialog.Model getModel()
    {
        return im_model;
    }

    protected final PrintService getService()
    {
        return getModel().getService();
    }

    protected final void setService(PrintService service)
    {
        getModel().setService(service);
    }

    /**
     * Reads the model's current service at call time, so the result follows any later setService.
     * A non-null service is assumed.
     */
    protected final PrintServiceAttribute getServiceAttribute(Class category)
    {
        return getModel().getService().getAttribute(category);
    }

    /**
     * The attribute is set only on a PrintServiceProxy; for any other kind of service the call
     * does nothing.
     */
    protected final void setServiceAttribute(PrintServiceAttribute attr)
    {
        PrintService service = getModel().getService();
        if (service instanceof PrintServiceProxy)
        {
            PrintServiceProxy sp = (PrintServiceProxy)service;
            sp.setServiceAttribute(attr);
        }
    }

    protected final PrintService[] getServices()
    {
        return getModel().getServices();
    }

    protected final DocFlavor getDocFlavor()
    {
        return getModel().getDocFlavor();
    }

    protected final boolean isFlavorServerFormatted()
    {
        return getModel().isFlavorServerFormatted();
    }

    protected final PrintRequestAttributeSet getAttributes()
    {
        return getModel().getAttributes();
    }

    protected final boolean isCategorySupported(Class category)
    {
        return getService().isAttributeCategorySupported(category);
    }

    /**
     * Support is checked against the current flavor and request attributes, so the answer can
     * change as other settings are added to the set.
     */
    protected final boolean isAttributeSupported(Attribute attr)
    {
        return getService().isAttributeValueSupported(attr, getDocFlavor(), getAttributes());
    }

    /**
     * Any Throwable from the service query is swallowed and yields null, so callers must treat
     * null as "no values known".
     */
    protected final Object getSupportedValues(Class category)
    {
        Object values = null;
        try
        {
            values = getService().getSupportedAttributeValues(category, getDocFlavor(), getAttributes());
        }
        catch (Throwable t)
        {
        }
        return values;
    }

    /**
     * A value already in the request set wins; otherwise the service default is used, which may be
     * null. The cast assumes the default is an Attribute.
     */
    protected final Attribute getAttribute(Class category)
    {
        Attribute attr = getAttributes().get(category);
        if (attr == null)
            attr = (Attribute)getService().getDefaultAttributeValue(category);
        return attr;
    }

    /**
     * Called by the dialog on OK with the model's attribute set; implementations add only what
     * they want changed.
     */
    protected abstract void save(PrintRequestAttributeSet pras);

    private PrintDialog.Model im_model;

    /**
     * Edits a category whose values have TextSyntax; subclasses turn the field text into an
     * attribute in createAttribute.
     */
    protected abstract class TextSetting
    {
        protected TextSetting(Class category)
        {
            im_category = category;
            im_fld = new SierraJTextField(10);
        }

        protected abstract PrintRequestAttribute createAttribute(String value);

        protected JTextField getControl()
        {
            return im_fld;
        }

        /**
         * Shows the text of the effective attribute, or an empty field when there is none or it is
         * not text. The field is disabled when the service does not support the category.
         */
        protected void update()
        {
            JTextField fld = getControl();

            Attribute attr = getAttribute(im_category);
            if (attr instanceof TextSyntax)
                fld.setText(((TextSyntax)attr).getValue());
            else
                fld.setText("");

            fld.setEnabled(isCategorySupported(im_category));
        }

        /**
         * Saves nothing for unsupported categories. With current value "A", field text "A" adds
         * nothing, while "B" adds createAttribute("B"). With no text attribute, only non-empty
         * text counts as a change.
         */
        protected void save(PrintRequestAttributeSet pras)
        {
            if (isCategorySupported(im_category))
            {
                String s = im_fld.getText();
                boolean changed = false;
                Attribute attr = getAttribute(im_category);
                if (attr instanceof TextSyntax)
                    changed = !s.equals(((TextSyntax)attr).getValue());
                else
                    changed = s.length() > 0;
                if (changed)
                    pras.add(createAttribute(s));
            }
        }
                
        private Class im_category;
        private JTextField im_fld;
    }

    /**
     * One radio button stands for one fixed attribute value; the category is taken from that
     * attribute.
     */
    protected class EnumSetting
    {
        protected EnumSetting(String label, PrintRequestAttribute attr)
        {
            im_attribute = attr;
            im_category = im_attribute.getCategory();
            im_button = computil.getJRadioButton(label);
        }

        protected JRadioButton getControl()
        {
            return im_button;
        }

        /**
         * The button is enabled only when the service supports both the category and this exact
         * value. It is selected when this value equals the effective one (request set, else
         * default). An unsupported category clears and disables it.
         */
        protected void update()
        {
            JRadioButton btn = getControl();
            if (isCategorySupported(im_category))
            {
                btn.setEnabled(isAttributeSupported(im_attribute));
                Attribute attr = getAttribute(im_category);
                btn.setSelected(im_attribute.equals(attr));
            }
            else
            {
                btn.setSelected(false);
                btn.setEnabled(false);
            }
        }

        /**
         * Adds the attribute only when the button is selected and the value differs from the
         * effective one, so choosing the value already in effect adds nothing.
         */
        protected void save(PrintRequestAttributeSet pras)
        {
            JRadioButton btn = getControl();
            if (btn.isSelected() && !im_attribute.equals(getAttribute(im_category)))
                pras.add(im_attribute);
        }
                
        private PrintRequestAttribute im_attribute;
        private Class im_category;
        private JRadioButton im_button;
    }

    /**
     * Children are taken in add order as pairs: even index in the first column, odd index in the
     * second. A trailing odd child is ignored, and a pair is skipped when either member is null or
     * hidden. Gaps are 5 pixels.
     */
    protected static class SettingLayout implements LayoutManager2
    {
        private int hgap = 5;
        private int vgap = 5;

        public void addLayoutComponent(Component comp, Object constraints) {}
        public void addLayoutComponent(String name, Component comp) {}
        public void removeLayoutComponent(Component comp) {}

        /**
         * Width is the widest single row, counting its two minimum widths plus hgap. Height adds
         * the taller minimum height of each counted pair, plus vgap for every counted pair after
         * index 0. For example, row heights 20 and 25 give 20 + 25 + 5 = 50, plus the insets.
         */
        public Dimension minimumLayoutSize(Container target)
        {
            Dimension dim;

            synchronized (target.getTreeLock())
            {
                dim = new Dimension(0, 0);
                int cnt = target.getComponentCount();
                if ((cnt % 2) > 0)
                    cnt--;
                for (int i=0; i < cnt; i += 2)
                {
                    Component c1 = target.getComponent(i);
                    if (c1 == null || !c1.isVisible())
                        continue;
                    Component c2 = target.getComponent(i+1);
                    if (c2 == null || !c2.isVisible())
                        continue;
                    Dimension d1 = c1.getMinimumSize();
                    Dimension d2 = c2.getMinimumSize();
                    dim.width = Math.max(dim.width, d1.width + d2.width + hgap);
                    dim.height += Math.max(d1.height, d2.height);
                    if (i > 0)
                        dim.height += vgap;
                }
                Insets insets = target.getInsets();
                dim.width += insets.left + insets.right;
                dim.height += insets.top + insets.bottom;
            }
            return dim;
        }

        /**
         * Unlike the minimum size, the columns are sized independently: the widest first child
         * plus the widest second child plus hgap. For example, label widths 60 and 80 with field
         * widths 100 and 90 give 80 + 100 + 5 = 185.
         */
        public Dimension preferredLayoutSize(Container target)
        {
            Dimension dim;

            synchronized (target.getTreeLock())
            {
                dim = new Dimension(0, 0);
                int cnt = target.getComponentCount();
                if ((cnt % 2) > 0)
                    cnt--;
                int pref1 = 0;
                int pref2 = 0;
                for (int i=0; i < cnt; i += 2)
                {
                    Component c1 = target.getComponent(i);
                    if (c1 == null || !c1.isVisible())
                        continue;
                    Component c2 = target.getComponent(i+1);
                    if (c2 == null || !c2.isVisible())
                        continue;
                    Dimension d1 = c1.getPreferredSize();
                    Dimension d2 = c2.getPreferredSize();
                    pref1 = Math.max(pref1, d1.width);
                    pref2 = Math.max(pref2, d2.width);
                    dim.height += Math.max(d1.height, d2.height);
                    if (i > 0)
                        dim.height += vgap;
                }
                dim.width = pref1 + pref2 + hgap;
                Insets insets = target.getInsets();
                dim.width += insets.left + insets.right;
                dim.height += insets.top + insets.bottom;
            }
            return dim;
        }

        public Dimension maximumLayoutSize(Container target)
        {
            return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        public float getLayoutAlignmentX(Container target)
        {
            return 0.5f;
        }

        public float getLayoutAlignmentY(Container target)
        {
            return 0.5f;
        }

        /**
         * No sizes are cached, so there is nothing to clear.
         */
        public void invalidateLayout(Container target)
        {
        }

        /**
         * In right-to-left orientation the members of each pair swap columns, putting the second
         * child on the left. Columns start at the widest minimum widths, and the spare width is
         * split evenly between them; integer division drops an odd pixel, and a narrow container
         * makes delta negative and shrinks both columns. For example, width 300 with minimums 80
         * and 100 gives delta (300 - 185) / 2 = 57, so the columns are 137 and 157. Each row takes
         * the taller preferred height, and rows stack downward with vgap between them.
         */
        public void layoutContainer(Container target)
        {
            synchronized (target.getTreeLock())
            {
                Insets insets = target.getInsets();
                int top = insets.top;
                int bottom = target.getHeight() - insets.bottom;
                int left = insets.left;
                int right = target.getWidth() - insets.right;

                boolean ltr = target.getComponentOrientation().isLeftToRight();

                int cnt = target.getComponentCount();
                if ((cnt % 2) > 0)
                    cnt--;
                int pref1 = 0;
                int pref2 = 0;
                for (int i=0; i < cnt; i += 2)
                {
                    Component c1 = target.getComponent(ltr ? i : i+1);
                    if (c1 == null || !c1.isVisible())
                        continue;
                    Component c2 = target.getComponent(ltr ? i+1 : i);
                    if (c2 == null || !c2.isVisible())
                        continue;
                    pref1 = Math.max(pref1, c1.getMinimumSize().width);
                    pref2 = Math.max(pref2, c2.getMinimumSize().width);
                }

                int availW = right - left;
                    
                int delta = (availW - (pref1+pref2+hgap)) / 2;
                pref1 += delta;
                pref2 += delta;

                for (int i=0; i < cnt; i += 2)
                {
                    Component c1 = target.getComponent(ltr ? i : i+1);
                    Component c2 = target.getComponent(ltr ? i+1 : i);
                    if (c1 == null || !c1.isVisible() || c2 == null || !c2.isVisible())
                        continue;
                    int h = Math.max(c1.getPreferredSize().height, c2.getPreferredSize().height);
                    c1.setBounds(left, top, pref1, h);
                    c2.setBounds(left+pref1+hgap, top, pref2, h);
                    top += h + vgap;
                }
            }
        }
    }
}
