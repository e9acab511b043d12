package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The main panel of the stand-alone Program Registration application. The panels of its modes
 * are kept as cards; a mode adds its panel as a card the first time it is entered and shows it by
 * name after that. The name of the current mode goes in the frame's mode label.
 */
public class MilProgPanel extends milmainpanel
{
    private CardPanel m_CardPanel;

    public MilProgPanel()
    {
        m_CardPanel = new CardPanel();
        m_CardPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    }

    public String getApplicationName()
    {
        return( m_String.getString("$SYSTEM_TYPE Program Registration") );
    }

    protected boolean beforeVisible()
    {
        if (!super.beforeVisible())
            return false;

        m_Frame.setToolbar( new iiitoolbar() );
        m_Frame.setWorkPanel( this );
        pack();
        m_Frame.pack();
        return true;
    }

    /**
     * The panel itself holds only the card panel, in the centre. The toolbar lives on the frame.
     */
    public void pack()
    {
        removeAll();
        setLayout( new BorderLayout() );
        add( m_CardPanel, BorderLayout.CENTER );
    }

    public JLabel getModeLabel()
    {
        return( m_Frame.getModeLabel() );
    }

    /**
     * Adds a mode panel as a card under the given name.
     */
    public void addCard(Component panel, String name)
    {
        m_CardPanel.add(name, panel);
    }

    /**
     * Shows the card added under the given name.
     */
    public void showCard(String name)
    {
        m_CardPanel.showCard(name);
    }
}
