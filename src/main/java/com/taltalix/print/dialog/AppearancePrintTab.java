/*
 * Builds the dialog's appearance tab: a job name and user name entry, one exclusive choice of
 * chromaticity and one exclusive choice of sides. Each of the seven controls is wrapped in a
 * setting object tied to one print attribute. serviceChanged asks every setting to update itself,
 * and save has every setting write into the request attribute set. The constructor lays out all
 * panels first and syncs with the current service only at its end, once every field is assigned.
 */
package com.taltalix.print.dialog;

import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.RequestingUserName;
import javax.print.attribute.standard.Sides;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

class AppearancePrintTab extends PrintTab
{
    /**
     * Free-text settings; each one turns its text into an attribute through its createAttribute
     * override.
     */
    private TextSetting m_jobName;
    private TextSetting m_userName;

    /**
     * Chromaticity choices; their controls share one ButtonGroup, so at most one is selected.
     */
    private EnumSetting m_monochrome;
    private EnumSetting m_color;

    /**
     * Sides choices, grouped the same way so only one of one-sided, tumble and duplex stays
     * selected.
     */
    private EnumSetting m_oneSided;
    private EnumSetting m_tumble;
    private EnumSetting m_duplex;

    AppearancePrintTab(PrintDialog.Model model)
    {   
        super(model);
        
        setLayout(new BorderLayout());

        milstring ms = milstring.getInstance();
        
        // Create the job name and user name boxes
        
        JPanel jobPanel = new JPanel(new stacklayout(5));

        // The anonymous subclass supplies how the typed name becomes a JobName, tagged with the
        // JVM's default locale.
        m_jobName = new TextSetting(JobName.class)
        {
            protected PrintRequestAttribute createAttribute(String name)
            {
                return new JobName(name, Locale.getDefault());
            }
        };
        
        m_userName = new TextSetting(RequestingUserName.class)
        {
            protected PrintRequestAttribute createAttribute(String name)
            {
                return new RequestingUserName(name, Locale.getDefault());
            }
        };

        Box box = new Box(BoxLayout.LINE_AXIS);
        box.add(computil.getJLabel("Name:"));
        box.add(Box.createHorizontalStrut(5));
        box.add(m_jobName.getControl());
        jobPanel.add(box);
       
        box = new Box(BoxLayout.LINE_AXIS);
        box.add(computil.getJLabel("User name:"));
        box.add(Box.createHorizontalStrut(5));
        box.add(m_userName.getControl());
        jobPanel.add(box);

        jobPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(ms.getString("Job Attributes")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        add(jobPanel, BorderLayout.CENTER);

        // Create the color and sides boxes

        JPanel colorPanel = new JPanel(new stacklayout(5));
        // Each EnumSetting pairs a label with the attribute value it stands for when its control
        // is selected.
        m_monochrome = new EnumSetting("Monochrome", Chromaticity.MONOCHROME);
        m_color = new EnumSetting("Color", Chromaticity.COLOR);
        // ButtonGroup.add takes an AbstractButton, so getControl here must return a button; the
        // group makes the pair mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(m_monochrome.getControl());
        group.add(m_color.getControl());
        colorPanel.add(m_monochrome.getControl());
        colorPanel.add(m_color.getControl());
        colorPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(ms.getString("Color Appearance")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JPanel sidesPanel = new JPanel(new stacklayout(5));
        m_oneSided = new EnumSetting("One-sided", Sides.ONE_SIDED);
        m_tumble = new EnumSetting("Tumble", Sides.TUMBLE);
        m_duplex = new EnumSetting("Duplex", Sides.DUPLEX);
        group = new ButtonGroup();
        group.add(m_oneSided.getControl());
        group.add(m_tumble.getControl());
        group.add(m_duplex.getControl());
        sidesPanel.add(m_oneSided.getControl());
        sidesPanel.add(m_tumble.getControl());
        sidesPanel.add(m_duplex.getControl());
        sidesPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(ms.getString("Sides")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // One row of two equal columns: color choices on the left, sides on the right, below the
        // job fields.
        JPanel p = new JPanel(new GridLayout(1, 2));
        p.add(colorPanel);
        p.add(sidesPanel);
        add(p, BorderLayout.SOUTH);

        // Must come last because serviceChanged dereferences all seven setting fields; called any
        // earlier it would hit nulls.
        serviceChanged(getService());
    }
    
    public String getTabName()
    {
        return "Appearance";
    }
    
    /**
     * The service argument is not read here; each setting does its own refresh in update.
     */
    public void serviceChanged(PrintService s)
    {
        m_jobName.update();
        m_userName.update();

        m_monochrome.update();
        m_color.update();

        m_oneSided.update();
        m_tumble.update();
        m_duplex.update(); 
    }
    
    /**
     * Each setting contributes its own attribute to pras; the order matches serviceChanged but
     * nothing here depends on it.
     */
    public void save(PrintRequestAttributeSet pras)
    {   
        m_jobName.save(pras);
        m_userName.save(pras);

        m_monochrome.save(pras);
        m_color.save(pras);

        m_oneSided.save(pras);
        m_tumble.save(pras);
        m_duplex.save(pras);
    }
}
