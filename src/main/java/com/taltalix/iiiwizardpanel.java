package com.taltalix;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Wizard that shows its panels one at a time in a CardLayout, with Previous, Next/Finish and
 * Cancel buttons. Cards are named by their index as a string, "0" to m_MaxPanelNum, and
 * m_CurrentPanel holds the shown card in the same form.
 */
public class iiiwizardpanel
    extends iiipanel
    implements ActionListener, KeyListener
{

    static public milstring m_String = milstring.getInstance();

    // The panels that this Wizard runs
    private Vector m_wizardPanels;

    protected iiipanel m_CardPanel;
    protected JButton m_prevButton, m_nextButton;
    protected JButton m_finish_CancelButton;

    // The current panel's number.
    protected String m_CurrentPanel = "0";

    // The last panel's number. Used for fast access for determining if at the last
    // panel
    protected int m_MaxPanelNum;

    protected iiipanel m_buttonPanel;

    // Flag for determining if the wizard was completed. Set when the
    // Finish button is pressed.
    public boolean m_Finished = false;

    protected iiidialog m_DialogFrame;
    
    private JButton    m_defaultButton;

    /**
        Class Constructor
    */
    public iiiwizardpanel()
    {
        setup();
    }

    /**
     * Also called from pack when m_CardPanel is null. The wizard listens to its own buttons.
     */
    public void setup()
    {
        m_CardPanel = new iiipanel(true);
        m_CardPanel.setLayout(new CardLayout());

        m_buttonPanel = new iiipanel(true);

        m_prevButton = computil.getJButton("&Previous");
        m_nextButton = computil.getJButton("N&ext");
        m_finish_CancelButton = computil.getJButton("&Cancel");

        m_prevButton.addActionListener(this);
        m_nextButton.addActionListener(this);
        m_finish_CancelButton.addActionListener(this);

        m_buttonPanel.add(m_prevButton);
        m_buttonPanel.add(m_nextButton);
        m_buttonPanel.add(m_finish_CancelButton);

        m_nextButton.setDefaultCapable(true);
    }



    protected Vector getPanels()
    {
        return m_wizardPanels;
    }



    protected void setPanels(Vector newPanels)
    {
        m_wizardPanels = newPanels;
    }



    protected iiipanel getCardPanel()
    {
        return m_CardPanel;
    }



    /**
        Packs up the sub panels so that it's all neat and pretty and ready to be shown.
    */
    public void pack()
    {
        // Must be called after setPanels and before the wizard is shown. It fixes the last index,
        // lays out the cards and picks the Enter-key button. With no panels the last index is -1
        // and no card is shown.
        if (m_wizardPanels != null)
        {
            m_MaxPanelNum = m_wizardPanels.size() - 1;
        }
        else
        {
            setPanels(new Vector());
            m_MaxPanelNum = -1;
        }

        if (m_CardPanel == null)
            setup();
        // Earlier content is cleared so that calling pack again does not add the card and button
        // panels twice.
        this.removeAll();

        this.setLayout(new BorderLayout(30, 30));

        packPanels();

        this.add(m_CardPanel, BorderLayout.CENTER);
        this.add(m_buttonPanel, BorderLayout.SOUTH);

        m_defaultButton = getDefaultButton();

        // Toggles which panel is shown. Resets the cards back to the start.
        if (m_wizardPanels.size() > 0)
            showPanel("0");
    }

    /**
        Adds the panels to the CardLayout.
    */
    public void packPanels()
    {
        // Card names must match the indexes that showPanel and actionPerformed parse.
        for (int i = 0; i < m_wizardPanels.size(); i++)
        {
            m_CardPanel.add((JPanel) m_wizardPanels.elementAt(i), "" + i);
        }
    }

    /**
        Removes the panels from the CardLayout.
    */
    public void unpackPanels()
    {
        for (int i = 0; i < m_wizardPanels.size(); i++)
        {
            m_CardPanel.remove((JPanel) m_wizardPanels.elementAt(i));
        }
    }

    /**
        Shows the given step of the wizard.
    */
    protected void showPanel(String sPanelName)
    {
        // The name must be a decimal index within the panel list.
        m_CurrentPanel = sPanelName;

        int currPanel = Integer.parseInt(m_CurrentPanel);

        // first panel!
        if (currPanel == 0 && currPanel != m_MaxPanelNum)
        {
            m_prevButton.setEnabled(false);
            m_nextButton.setEnabled(true);
            computil.changeJButton(m_nextButton, "N&ext");
            computil.changeJButton(m_finish_CancelButton, "&Cancel");
        }

        // last panel!
        else if (currPanel == m_MaxPanelNum)
        {
            m_prevButton.setEnabled(currPanel != 0);
            m_finish_CancelButton.setEnabled(true);
            // On the last panel, Next becomes Finish and carries the "FINISH" command that
            // actionPerformed requires before completing. The command is not reset on earlier
            // panels, because actionPerformed checks the index first.
            computil.changeJButton(m_nextButton, "&Finish");
            m_nextButton.setActionCommand("FINISH");
            m_nextButton.setEnabled(true);
        }

        //middle panel?
        else
        {
            m_prevButton.setEnabled(true);
            m_nextButton.setEnabled(true);
            computil.changeJButton(m_nextButton, "N&ext");
            m_finish_CancelButton.setEnabled(true);
        }

        // Button labels may have changed width, so the button row is laid out again.
        m_buttonPanel.invalidate();
        m_buttonPanel.validate();
        m_buttonPanel.repaint();

        /* turns on the panel to show next and holds the temp panel in order to
           run through the panel's components to set focus on the first one.
           It skips the JLabels. */
        CardLayout layout = (CardLayout) m_CardPanel.getLayout();
        JPanel thisPanel = (JPanel) m_wizardPanels.elementAt((new Integer(m_CurrentPanel)).intValue());
        Component[] components = thisPanel.getComponents();
        int i = 0;
        // Focus goes to the first component that is not a JLabel, so each panel must contain at
        // least one such component.
        while (components[i] instanceof JLabel)
        {
            i++;
        }

        // The card is shown before focus is requested, so the request goes to a visible component.
        layout.show(m_CardPanel, m_CurrentPanel);
        components[i].requestFocus();



    }

    /**
        Pass a frame that houses this class.
    */
    public void setFrame(iiidialog myFrame)
    {
        m_DialogFrame = myFrame;
    }

    /**
        Returns whether the user completed the Wizard.
        @return True if the Finish button was pressed, false if the Cancel button was pressed.
    */
    public boolean wasCompleted()
    {
        return m_Finished;
    }

    /**
        Returns whether the user canceled the Wizard.
        @return True if the Cancel button was pressed, false if the Finish button was pressed.
    */
    public boolean wasCanceled()
    {
        return !m_Finished;
    }

    /**
        Resets all the panels to their initial state.
    */
    public void resetPanels()
    {
        // Does nothing for an empty wizard. Otherwise it shows the first card and focuses it the
        // same way showPanel does.
        if (m_wizardPanels.size() > 0)
        {
            showPanel("0");

            /* turns on the panel to show next and holds the temp panel in order to
               run through the panel's components to set focus on the first one.
               It skips the JLabels. */
            CardLayout layout = (CardLayout) m_CardPanel.getLayout();
            JPanel thisPanel = (JPanel) m_wizardPanels.elementAt((new Integer(m_CurrentPanel)).intValue());
            Component[] components = thisPanel.getComponents();
            int i = 0;
            while (components[i] instanceof JLabel)
            {
                i++;
            }

            layout.show(m_CardPanel, m_CurrentPanel);
            components[i].requestFocus();
        }
    }

    /**
        Gets the default button that will be pressed if the Enter key is hit.
    */
    public JButton getDefaultButton()
    {
       return m_nextButton;
    }

    // /////////////// EVENT LISTENERS ///////////////////////////

    public void actionPerformed(ActionEvent e)
    {
        // The current index is parsed back from the card name.
        int currPanel = Integer.parseInt(m_CurrentPanel);

        /* The buttons might be disabled, but we can still get the ActionEvents!  So,
           be sure to test for currPanel number. */
        // Handle Previous Button
        if (e.getSource() == m_prevButton)
        {
            if (currPanel != 0)
            {
                showPanel((new Integer(currPanel - 1)).toString());
            }
        }
        else if (e.getSource() == m_nextButton)
        {
            // go to next panel
            if (currPanel != m_MaxPanelNum)
            {
                showPanel((new Integer(currPanel + 1)).toString());
            }
            // panel is last, close frame
            else
            {
                String command = e.getActionCommand();

                // Only the last panel's Next, which carries "FINISH", completes the wizard.
                if (command != null && command.equals("FINISH"))
                {
                    m_Finished = true;
                    // dispose requires setFrame to have been called first.
                    m_DialogFrame.dispose();
                }
            }
        }
        // Handle Finish/Cancel Button
        else if (e.getSource() == m_finish_CancelButton)
        {
            String str = m_finish_CancelButton.getText();
            // The outcome depends on the button text. If the localized "Finish" starts with it,
            // the wizard counts as completed; otherwise it counts as cancelled. The dialog is
            // closed in both cases.
            if (m_String.getString("Finish").startsWith(str))
            {
                m_Finished = true;
                m_DialogFrame.dispose();
            }
            else
            {
                m_Finished = false;
                m_DialogFrame.dispose();
            }
        }
    }

    /**
     * Typed keys never reach other listeners.
     */
    public void keyTyped(KeyEvent e)
    {
        e.consume();
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
        Component c = (Component)e.getSource();

        // go to next panel
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // m_defaultButton is set by pack, so pack must run before key events arrive.
            m_defaultButton.doClick();
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_Y)
        {
            // Y, N, A and S select the radio button labelled exactly "Yes", "No", "All" or "Some"
            // and then press Next. Only radio buttons inside a JPanel placed directly on the
            // current card are searched, and each match presses Next once.
            Component[] panelComponents = ((JPanel)m_wizardPanels.elementAt(Integer.parseInt(m_CurrentPanel))).getComponents();
            for(int i = 0; i < panelComponents.length; i++)
            {
                if (panelComponents[i] instanceof JPanel)
                {
                    Component[] thisPanelComponents = ((JPanel)panelComponents[i]).getComponents();
                    for (int j = 0; j < thisPanelComponents.length; j++)
                    {
                        if (thisPanelComponents[j] instanceof JRadioButton)
                        {
                            if(((JRadioButton)thisPanelComponents[j]).getText().equals("Yes"))
                            {
                                ((JRadioButton)thisPanelComponents[j]).setSelected(true);
                                m_nextButton.doClick();
                            }
                        }
                    }
                }
            }
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_N)
        {
            Component[] panelComponents = ((JPanel)m_wizardPanels.elementAt(Integer.parseInt(m_CurrentPanel))).getComponents();
            for(int i = 0; i < panelComponents.length; i++)
            {
                if (panelComponents[i] instanceof JPanel)
                {
                    Component[] thisPanelComponents = ((JPanel)panelComponents[i]).getComponents();
                    for (int j = 0; j < thisPanelComponents.length; j++)
                    {
                        if (thisPanelComponents[j] instanceof JRadioButton)
                        {
                            if(((JRadioButton)thisPanelComponents[j]).getText().equals("No"))
                            {
                                ((JRadioButton)thisPanelComponents[j]).setSelected(true);
                                m_nextButton.doClick();
                            }
                        }
                    }
                }
            }
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_A)
        {
            Component[] panelComponents = ((JPanel)m_wizardPanels.elementAt(Integer.parseInt(m_CurrentPanel))).getComponents();
            for(int i = 0; i < panelComponents.length; i++)
            {
                if (panelComponents[i] instanceof JPanel)
                {
                    Component[] thisPanelComponents = ((JPanel)panelComponents[i]).getComponents();
                    for (int j = 0; j < thisPanelComponents.length; j++)
                    {
                        if (thisPanelComponents[j] instanceof JRadioButton)
                        {
                            if(((JRadioButton)thisPanelComponents[j]).getText().equals("All"))
                            {
                                ((JRadioButton)thisPanelComponents[j]).setSelected(true);
                                m_nextButton.doClick();
                            }
                        }
                    }
                }
            }
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_S)
        {
            Component[] panelComponents = ((JPanel)m_wizardPanels.elementAt(Integer.parseInt(m_CurrentPanel))).getComponents();
            for(int i = 0; i < panelComponents.length; i++)
            {
                if (panelComponents[i] instanceof JPanel)
                {
                    Component[] thisPanelComponents = ((JPanel)panelComponents[i]).getComponents();
                    for (int j = 0; j < thisPanelComponents.length; j++)
                    {
                        if (thisPanelComponents[j] instanceof JRadioButton)
                        {
                            if(((JRadioButton)thisPanelComponents[j]).getText().equals("Some"))
                            {
                                ((JRadioButton)thisPanelComponents[j]).setSelected(true);
                                m_nextButton.doClick();
                            }
                        }
                    }
                }
            }
            e.consume();
        }
    }
}
