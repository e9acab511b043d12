package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays out 3 components in order of: <b>leading</b>, <b>middle</b> and <b>trailing</b>.
 * Each of the hz cells is long enough to fit each component.
 */
public class SideBySideLayout implements LayoutManager2
{
    // constants

    /**
     ** Indicates the leading component of a panel.
     * @see #addLayoutComponent
     */
    public static final String LEADING = "leading";

    /**
     ** Indicates the middle component of a panel.
     * @see #addLayoutComponent
     */
    public static final String MIDDLE = "middle";

    /**
     ** Indicates the trailing component of a panel.
     * @see #addLayoutComponent
     */
    public static final String TRAILING = "trailing";

    // current Components
    private Component leading, middle, trailing;

    // adds a Component
    private Component addComponent( Component currentComponent, Component newComponent )
    {
        // Replacing a slot removes its previous component from the parent. Re-adding the same
        // component keeps it in place.
        if(( currentComponent != null) && ( currentComponent != newComponent ))
            currentComponent.getParent().remove( currentComponent );
        return newComponent;
    }
    
    // LayoutManager2 methods.

    // adds a Component
    /**
	**
	 * Adds a Component to this layout.<br>
	 * @param constraints the position to place this Component.
     * @param c the Component to be added.
     * @throws IllegalArgumentException if the Component is not a LEADING, MIDDLE or TRAILING Component.
     */
    public void addLayoutComponent(Component c, Object constraints)
    {                           
        // Only null or String constraints are accepted, and they are handled by the String
        // overload.
        synchronized(c.getTreeLock())
        {
	    // reuses the string equaler method to do the heavy lifting
	    if((constraints == null) || ( constraints instanceof String))
	        addLayoutComponent((String)constraints, c);
	    else
	        throw new IllegalArgumentException("cannot add to layout: constraint must be a string (or null)");
        }
    }
    
    // LayoutManager methods.

    // adds a Component
    /**
     ** Adds a Component to this layout.
     * @param name the position to place the component.
     * @param c the Component to be added.
     * @throws IllegalArgumentException if the Component is not a LEADING, MIDDLE or TRAILING Component.
     * @see #addLayoutComponent(Component,Object)
     */
    public void addLayoutComponent(String name, Component c)
    {
        synchronized(c.getTreeLock())
        {
	    // Names are compared by reference, so they must be the constants themselves or equal
	    // literals, which Java interns. A null name throws IllegalArgumentException.
	    if(name == LEADING)
	        leading = addComponent(leading, c);
	    else if(name == MIDDLE)
	        middle = addComponent(middle, c);
	    else if(name == TRAILING)
	        trailing = addComponent(trailing, c);
	    else
	        throw new IllegalArgumentException("cannot add to layout: unknown constraint: " + name);
        }
    }
    
    // removes a Component
    /**
     ** Removes a Component from this layout.
     * @param comp the Component to be removed.
     */
    public void removeLayoutComponent(Component comp)
    {
        synchronized(comp.getTreeLock())
        {
	    // Components that are not in a slot are ignored.
	    if(comp == leading)
	        leading = null;
	    else if (comp == middle)
	        middle = null;
	    else if (comp == trailing)
	        trailing = null;
        }
    }
    
    // gets minimum layout size
    /**
     ** Gets the minimum layout size of a container.
     * @param target the container.
     * @return the minimum size of the container.
     */
    public Dimension minimumLayoutSize(Container target)
    {
        synchronized(target.getTreeLock())
        {
        // sum the horizontal sizes and get the biggest vertical size
	    Dimension dim = new Dimension(0, 0);

	    // Minimum sizes are summed without equalizing the sides. For example, visible widths of
	    // 50, 100 and 80 give 230 plus insets.
	    Component[] ca = { leading, middle, trailing };
	    for(int i=0;i<ca.length;++i)
	    {
	        Component c = ca[i];

	        if((c != null) && c.isVisible())
	        {
		    Dimension d = c.getMinimumSize();
		    dim.width += d.width;
		    dim.height = Math.max(d.height, dim.height);
	        }
	    }
	    
	    Insets insets = target.getInsets();
	    dim.width += insets.left + insets.right;
	    dim.height += insets.top + insets.bottom;
	    return dim;
        }
    }
    
    // gets preferred layout size
    /**
     ** Gets the preferred layout size of a container.
     * @param target the container.
     * @return the preferred size of the container.
     */
    public Dimension preferredLayoutSize(Container target)
    {
        // sum the horizontal sizes and get the biggest vertical size
        synchronized(target.getTreeLock())
        {
        Dimension dim = new Dimension(0, 0);
        Component c = null;
        
        // c is reused as a scratch holder for each slot in turn.
        if((c = middle) != null && c.isVisible())
        {
            Dimension d = c.getPreferredSize();
            dim.width += d.width;
            dim.height = Math.max(d.height, dim.height);
        }
        
        Dimension d1 = ((c = leading) != null) && c.isVisible() ? 
                c.getPreferredSize() : new Dimension( 0, 0 );
        Dimension d2 = ((c = trailing) != null) && c.isVisible() ? 
                c.getPreferredSize() : new Dimension( 0, 0 );
        
        // take max left/right width so that both sides get the same width
        
        int sideW = Math.max( d1.width, d2.width );
        // With both sides visible, each side gets the wider width so the middle stays centered.
        // For example, sides of 40 and 60 with a middle of 100 give 100 + 2×60 = 220. A single
        // side counts once.
        dim.width += d1.width > 0 && d2.width > 0 ? 2*sideW : sideW;
        dim.height = Math.max( dim.height, Math.max( d1.height, d2.height ) );
        
        Insets insets = target.getInsets();
        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;
        return dim;
        }
    }
    
    /* (non-Javadoc)
     * @see java.awt.LayoutManager2#maximumLayoutSize(java.awt.Container)
     */
    public Dimension maximumLayoutSize(Container target)
    {
        // No upper bound. All three components always get the full inner height.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    
    /* (non-Javadoc)
     * @see java.awt.LayoutManager2#getLayoutAlignmentX(java.awt.Container)
     */
    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    /* (non-Javadoc)
     * @see java.awt.LayoutManager2#getLayoutAlignmentY(java.awt.Container)
     */
    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    /* (non-Javadoc)
     * @see java.awt.LayoutManager2#invalidateLayout(java.awt.Container)
     */
    public void invalidateLayout(Container target)
    {
        // do nothing.
    }
    
    // lays out container
    /**
     ** Lays out the container.
     * @param target the container to lay out.
     */
    public void layoutContainer(Container target)
    {
        synchronized(target.getTreeLock())
        {
	    Insets insets = target.getInsets();
	    int top = insets.top;
	    int bottom = target.getHeight() - insets.bottom;
	    int left = insets.left;
	    int right = target.getWidth() - insets.right;
	    
	    // do not confuse TRAILING and LEADING and left/right.
	    Component leftC, rightC;
	    // Leading and trailing map to the left and right according to component orientation, so
	    // right-to-left containers mirror the layout.
	    if(target.getComponentOrientation().isLeftToRight())
	    {
	        leftC = leading;
	        rightC = trailing;
	    }
	    else
	    {
	        leftC = trailing;
	        rightC = leading;
	    }
	    
	    // A width of 0 marks a slot that is absent or hidden, and that component gets no bounds
	    // below.
	    Component c = null;
	    
	    // distribute left/middle/right
	    // minimum left/right space is 10 pixels each when the middle is too wide
	    
	    int leftW = (leftC != null) && (c = leftC).isVisible() ? 
	        c.getPreferredSize().width : 0;
	    int middleW = (middle != null) && (c = middle).isVisible() ? 
	        c.getPreferredSize().width : 0;
	    int rightW = (rightC != null) && (c = rightC).isVisible() ? 
	        c.getPreferredSize().width : 0;
	    
	    // An oversized middle is shrunk to leave 10 pixels for each present side. For example,
	    // with an inner width of 300, a middle of 350 and both sides present, the middle gets 280
	    // and the sides 10 each. With no sides, the middle takes the full width.
	    if(middleW > (right - left - 20))
	    {
	        int mustHave = leftW > 0 ? 10 : 0;
	        if(rightW > 0) mustHave += 10;
	        middleW = (right - left) - mustHave;
	    }
	    
	    // The sides share whatever the middle leaves, and their preferred widths matter only for
	    // being nonzero. For example, an inner width of 400 with a middle of 200 gives each side
	    // 100.
	    int sideW = (right - left) - middleW;
	    if(leftW > 0 && rightW > 0) sideW /= 2;

	    // now lay them out
	    if(leftW > 0)
	    {
	        leftC.setBounds(left, top, sideW, bottom - top);
	        left += sideW;
	    }
	    
	    // Placement runs left to right, and each component's x position starts where the previous
	    // one ended.
	    if(middleW > 0)
	    {
	        middle.setBounds(left, top, middleW, bottom - top);
	        left += middleW;
	    }
	    if(rightW > 0)
	    {
	        rightC.setBounds(left, top, sideW, bottom - top);
	        left += sideW;
	    }
        }
    }
   
}
