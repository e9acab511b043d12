/*
 * Frame that keeps its panel and can reset itself to 800 by 600 pixels and then center itself on
 * the screen.
 */
package com.taltalix;

class StandardSizeFrame extends iiiframe
{

    private final milmainpanel panel;


    StandardSizeFrame(final milmainpanel panel,
                      final String title)
    {
        super(title);
        this.panel = panel;
    }


    public void standardSize()
    {
        this.setSize(800,
                     600);
        centerDisplay();  // moves window to middle of the screen
    }
}
