/*
 * Draws the background of row-number header cells with a rounded, Mint-themed toggle-button look.
 * The constructor gives the renderer a header-cell border, then replaces its UI delegate with the
 * nested UI class. That class's paintBackground paints nothing when the content area is unfilled
 * or the parent is a menu bar. A pressed-and-armed cell gets a flat selection fill with a frame
 * outline. Any other cell gets a layered gradient from the theme colors matching its state. Cells
 * whose border is not a UIResource fall back to the standard Mint painting.
 */
package com.taltalix.circ;

import com.taltalix.NumberRenderer;
import com.taltalix.computil;
import com.jtattoo.plaf.ColorHelper;
import com.jtattoo.plaf.mint.MintLookAndFeel;
import com.jtattoo.plaf.mint.MintToggleButtonUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JMenuBar;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.UIResource;

public class RowNumberRenderer extends NumberRenderer
{
    public RowNumberRenderer()
    {
        super();
        computil.installHeaderCellBorder(this);

        // Runs after the border is installed, so background painting goes through the nested UI
        // class below instead of the default delegate.
        setUI(new SierraJToggleButtonUI());
    }

    /**
     *  ToggleButtonUI that paints a rounded Mint-style background for the row number cells.
     */
    public static class SierraJToggleButtonUI extends MintToggleButtonUI
    {
        @Override
        protected void paintBackground(Graphics g, AbstractButton target)
        {

            // When this test fails the method returns without calling super, so unfilled buttons
            // and buttons inside a JMenuBar get no background at all.
            if(target.isContentAreaFilled() && !(target.getParent() instanceof JMenuBar))
            {
                // Only buttons keeping a look-and-feel border get the custom painting; a border
                // set by application code sends painting to the Mint implementation in the else
                // branch.
                if(target.isBorderPainted() && (target.getBorder() instanceof UIResource))
                {
                    Graphics2D g2 = (Graphics2D)g;
                    // Width and height are reduced by 2 so the later outlines drawn at offsets 1
                    // and 2 stay inside the component.
                    int w = target.getWidth() - 2;
                    int h = target.getHeight() - 2;
                    ButtonModel buttonModel = target.getModel();

                    if((buttonModel.isPressed() && buttonModel.isArmed()))
                    {
                        Color b1 = MintLookAndFeel.getTheme().getSelectionBackgroundColor();
                        g2.setColor(b1);
                        // An arc equal to the height makes both ends fully round; for example, h =
                        // 20 gives 20-pixel arcs, so the cell looks like a pill.
                        g2.fillRoundRect(0, 0, w, h, h, h);
                        g2.setColor(MintLookAndFeel.getTheme().getFrameColor());
                        // The current antialiasing hint is saved and restored around the outline,
                        // so later painting on the same Graphics is not affected.
                        Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g2.drawRoundRect(0, 0, w-1, h-1, h/2, h/2);
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
                }
                    else
  {
                        // The plain button colors are the default; the branches below replace them
                        // for disabled, rollover or selected states.
                        Color[] bColors = MintLookAndFeel.getTheme().getButtonColors();
                        if(!buttonModel.isEnabled())
                        {
                            bColors = MintLookAndFeel.getTheme().getDisabledColors();
                        }
                        else if(buttonModel.isRollover() || buttonModel.isSelected())
                        {
                            Color[] rColors = MintLookAndFeel.getTheme().getRolloverColors();
                            if(buttonModel.isSelected())
                            {
                                ColorUIResource sbColor = MintLookAndFeel.getTheme().getSelectionBackgroundColor();
                                // A selected cell uses an array built from the selection
                                // background as both end colors, with 20 as the step argument.
                                rColors = ColorHelper.createColorArr(sbColor, sbColor, 20);
                        }
                          // The colors are copied before one entry is changed, so darkening the
                          // next-to-last color does not alter the theme's own rollover array; the
                          // array needs at least two entries.
                          bColors = new Color[rColors.length];
                          System.arraycopy(rColors, 0, bColors, 0, bColors.length);
                          bColors[bColors.length - 2] = ColorHelper.darker(bColors[bColors.length - 2], 15);
                        }
                        Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                        // Two outlines, darkened from the parent's background by 6 and 18 and
                        // drawn at offsets 2 and 1, give the cell a soft shadow matched to its
                        // container.
                        Color bgCol = target.getParent().getBackground();
                        g2.setColor(ColorHelper.darker(bgCol, 6));
                        g2.drawRoundRect(2, 2, w - 1, h - 1, h / 2, h / 2);
                        g2.setColor(ColorHelper.darker(bgCol, 18));
                        g2.drawRoundRect(1, 1, w - 1, h - 1, h / 2, h / 2);

                        int dx = 0;
                        int dy = 0;

                        int cw = w;
                        int ch = h;

                        // gradient code
                        for(int i = bColors.length-1; i >= 0; i--)
                        {
                            // Colors are filled from last to first, and each fill is one pixel
                            // narrower and shorter. For example, with 20 colors and h = 18, the
                            // loop breaks after 18 fills, so indices 1 and 0 are never drawn.
                            g2.setColor(bColors[i]);
                            g2.fillRoundRect(dx, dy, cw, ch, ch, ch);
                            ch--;
                            cw--;
                            // The origin moves inward by one pixel only on every fourth color;
                            // with 20 colors that happens at i = 19, 15, 11, 7 and 3.
                            if((i + 1) % 4 == 0)
                            {
                                dx++;
                                dy++;
                            }
                            if(ch == 0)
                            {
                                break;
                            }
                        }

                        // draw border
                        g2.setColor(Color.white);
                        // A white highlight is drawn one pixel inside the gradient, with its
                        // corner arc computed from the reduced height h - 2.
                        g2.drawRoundRect(1, 1, w - 3, h - 3, (h - 2) / 2, (h - 2) / 2);
                        g2.drawRoundRect(1, 1, w - 3, h - 3, (h - 2) / 2, (h - 2) / 2);
                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
                    }
                }
                else
                {
                    // Non-UIResource borders keep the standard Mint rendering for this state.
                    super.paintBackground(g, target);
                }
            }
        }
    }
}
