package com.taltalix;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Hashtable;

import javax.swing.JDialog;

// buttonlayout
// renders the child components centered horizontally, with all of the components sized equally.
public class buttonlayout implements LayoutManager
{
    // constraint constants
    public static final String WEST   = "West",
        EAST   = "East",
        CENTER = "Center";

    // internal data structure
    protected Hashtable constraints = new Hashtable();

    // only store the constraints
    public void addLayoutComponent(String constraint,Component component)
    {
        // Any string is accepted as a constraint; values other than West and East are laid out as
        // Center.
        constraints.put(component,constraint);
    }

    // not hard to do - just remove the entry from the hash list
    public void removeLayoutComponent(Component component)
    {
        constraints.remove(component);
    }

    /**
     * For example, three components whose largest preferred size is 80x25, with no insets, give
     * 240x25.
     */
    public Dimension preferredLayoutSize(Container container)
    {
        // the preferred size of a buttonlayout is the max preferred size of the
        // components in the current container, times the number of components.
        Dimension size = getMaximumComponentSize(container);
        Insets    insets = container.getInsets();

        Dimension preferredSize =
            new Dimension(insets.left + insets.right +
                          size.width * container.getComponentCount(),
                          insets.top  + insets.bottom +
                          size.height);

        return preferredSize;
    }

    // this really gets hairy when mixing fixed and floating components... just use
    // the same size as the preferred layout size.
    public Dimension minimumLayoutSize(Container container)
    {
        return preferredLayoutSize(container);
    }

    // first we need the maximum used size
    // then go through the components, adding the appropriate constraint logic.
    public void layoutContainer(Container container)
    {
        Dimension size = getMaximumComponentSize(container);
        Insets    insets = container.getInsets();
        Dimension containerSize = container.getSize();
        Dimension layoutSize =
            new Dimension(containerSize.width  - insets.left - insets.right,
                          containerSize.height - insets.top  - insets.bottom);
        int compCount = container.getComponentCount();
        // nothing to lay out; also avoids dividing by zero below
        if (compCount == 0) return;
        // Centered vertically. If the container is shorter than the tallest component, this lands
        // above insets.top.
        int posnY = insets.top + (layoutSize.height/2 - size.height/2);
        // Integer division leaves the remainder unused at the right. For example, 250 px across 3
        // components gives 83 px cells and 1 spare pixel.
        int cellWidth = (layoutSize.width / compCount);

        for (int i=0; i<container.getComponentCount(); i++)
        {
            Component comp = container.getComponent(i);
            String    constraint = (String)constraints.get(comp);

            // if constraint was null, just center it.
            if (constraint == null) constraint = CENTER;

            if (constraint.equals(WEST))
            {
                comp.setLocation(insets.left + i*cellWidth, posnY);
                // Every component gets the same largest size. In cells narrower than that,
                // components overlap.
                comp.setSize(size);
            }
            else if (constraint.equals(EAST))
            {
                // cellRight is the last pixel inside the cell. With 83 px cells and an 80 px
                // component, cell 0 gives x = 82 - 80 = 2.
                int cellRight = (insets.left + (i+1)*cellWidth) - 1;
                comp.setLocation(cellRight - size.width, posnY);
                comp.setSize(size);
            }
            else
            {
                // For example, cell 1 of 83 px has its center at 83 + 41 = 124, so an 80 px
                // component starts at x = 84.
                int cellCenter = insets.left + i*cellWidth + cellWidth/2;
                comp.setLocation(cellCenter - size.width/2, posnY);
                comp.setSize(size);
            }
        }
    }

    /**
     * Largest preferred width and height, taken independently. An empty container gives 0x0.
     */
    protected Dimension getMaximumComponentSize(Container container)
    {
        Dimension size  = new Dimension(0,0);

        for (int i=0; i<container.getComponentCount(); i++)
        {
            Component comp = container.getComponent(i);
            Dimension d    = comp.getPreferredSize();
            size.width     = size.width  < d.width ? d.width : size.width;
            size.height    = size.height < d.height? d.height: size.height;
        }

        return size;
    }

    /**
     * Demo. "Expand" is not a known constraint, so that button is laid out as Center.
     */
    public static void main(String[] argv)
    {
        try
        {
            // Modal, so that setVisible waits until the dialog is closed before the demo exits.
            JDialog dialog = new JDialog((java.awt.Frame) null, true);

            dialog.setTitle("Testing buttonlayout");

            // setup the layout manager
            dialog.getContentPane().setLayout(new buttonlayout());

            // add the components
            dialog.getContentPane().add(EAST, new Button("< Prev"));
            dialog.getContentPane().add(WEST, new Button("Next >"));
            dialog.getContentPane().add("Expand", new Button("Close this dialog now"));

            dialog.pack();
            dialog.setVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.exit(0);
    }
}
