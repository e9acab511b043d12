/*
 * Lets the user choose the default JLoad process for one type and saves that choice into login
 * options. The constructor stores the type and runs pack at once, so the combo box built by
 * JLoadChoosePanel exists before updateOptions reads its selected code. changeSettings only reads
 * the stored value and prints it to standard output.
 */
package com.taltalix.jload;

import com.taltalix.MilSettingsPanel;
import com.taltalix.ScrollableIIIPanel;
import com.taltalix.computil;
import com.taltalix.loginOptions;
import com.taltalix.milstring;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Settings page for picking the default JLoad process of one JLoadType. The selected code is
 * stored under the type's own default key (getFileDefault).
 */
public class JLoadSettingsPanel extends ScrollableIIIPanel implements MilSettingsPanel.Settings
{
    /**
     * Built by pack; updateOptions reads its selected code, so pack must have run first.
     */
    private SierraPopComboBox popComboBox;
	public static final milstring m_String = milstring.getInstance();
	/**
	 * Chooses the list shown, the title text and the option key that the choice is stored under.
	 */
	private JLoadType m_JLoadType;

    public JLoadSettingsPanel(JLoadType jloadtype)
    {
        disableVerticalScrollBar(false);
        this.m_JLoadType = jloadtype;
        pack();
    }

    @Override
    public String getSettingsTitle()
    {
       return milstring.getInstance().getString(m_JLoadType.getBorderTitle());
    }

    @Override
    public void pack()
    {
        setLayout(new BorderLayout());
        popComboBox = JLoadChoosePanel.getJLoadListComponent(m_JLoadType);

        // For right-to-left layouts the combo box gets a fixed preferred size of 175 by 20 pixels.
        if(!computil.getDefaultComponentOrientation().isLeftToRight()){
            Dimension dim = new Dimension(175,20);
            popComboBox.getComponent().setPreferredSize(dim);
        }

        GridBagLayout gridBag = new GridBagLayout();
        JPanel panel = new JPanel(gridBag);

        panel.setBorder(new TitledBorder(m_String.format("Options for %0", getSettingsTitle())));

        JLabel label = computil.getJLabel("Select default process");
        // The label sits in column 0 and the combo box in column 1 of the same row, both spanning
        // two rows with equal horizontal weight; only the combo box stretches horizontally.
        gridBag.setConstraints(label,
                               new GridBagConstraints(0, 0, 1, 2, .5, .2, GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE,
                                                      new Insets(5, 5, 2, 10), 0, 0));
        panel.add(label);

        gridBag.setConstraints((Component)popComboBox,
                               new GridBagConstraints(1, 0, 1, 2, .5, .2, GridBagConstraints.WEST,
                                                      GridBagConstraints.HORIZONTAL,
                                                      new Insets(5, 5, 2, 10), 0, 0));
        panel.add((Component)popComboBox);

        add(panel, BorderLayout.NORTH);
        
    }

    @Override
    public void changeSettings(loginOptions options)
    {
        String sValue = options.getValue(m_JLoadType.getFileDefault());
        System.out.println("change settings Value = "+sValue);

    }

    @Override
    public void updateOptions(loginOptions options)
    {

        String currentCode = popComboBox.getSelectedCode();
        // A null code means nothing is selected, and the stored default is then left as it was.
        if (currentCode != null)
        {
            options.putValue(m_JLoadType.getFileDefault(),currentCode);
        }

    }

    @Override
    public ScrollableIIIPanel getSettingsPanel()
    {
        return this;
    }
}
