package com.taltalix;

import java.awt.Dimension;

import javax.swing.JProgressBar;

/**
 * WideProgressBar always displays itself at a constant width.
 */
class WideProgressBar extends JProgressBar
{

    private final milmainpanel panel;


    WideProgressBar(final milmainpanel panel)
    {
        this.panel = panel;
    }


    /**
     * Width is fixed at 300 pixels, while the height still follows the inherited preferred size.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(300,
                             super.getPreferredSize().height);  // always display at wide width
    }
}
