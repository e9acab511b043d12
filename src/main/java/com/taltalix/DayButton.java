package com.taltalix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JPanel;

/**
 * Paints itself like a JLabel, but acts a bit like a button.
 * Stores the Calendar date that it represents.
 */
class DayButton extends JPanel
{
    Calendar m_Calendar;
    /**
     * The day of month as text, for example "7", fixed at construction.
     */
    String m_sText;
    boolean m_bSelected = false;
    /**
     * Kept apart from JComponent's own enabled state; setEnabled and isEnabled use only this
     * field.
     */
    boolean m_bEnabled = true;

    /**
     * When true, days outside the valid range can still be picked.
     */
    boolean m_bFireActionEventWhenNotEnabled = false;

    Color m_OldForegroundColor; // not used
    List actionListeners = new ArrayList<>();

    Color m_DisabledForegroundColor;

    public DayButton(Calendar calendar)
    {
        m_Calendar = calendar;
        m_sText = (calendar.get(Calendar.DAY_OF_MONTH)) + "";

        addMouseListener(new MouseAdapter()
        {
            // Selection is set and repainted before the listeners run. The button never clears its
            // own selection.
            public void mousePressed(MouseEvent e)
            {
                if( isEnabled() || getFireActionEventWhenNotEnabled())
                {
                    setSelected(true);
                    fireActionEvent();
                }
            }
        });
    }

    /**
     * @return the calendar sent to the constructor
     */
    public Calendar getAssociatedCalendar()
    {
        return m_Calendar;
    }

    private Color invert (Color color)
    {
        // Channel-wise complement: white becomes black, and (200, 100, 0) becomes (55, 155, 255).
        // Alpha is dropped, so the result is opaque.
        int red = 255 - color.getRed();
        int green =255 - color.getGreen();
        int blue = 255 - color.getBlue();
        return new Color(red, green, blue);
    }

    private Color getActualForegroundColor()
    {
        // A disabled day ignores selection and always uses the disabled color.
        if (!isEnabled())
            return getDisabledForegroundColor();
        else
            return m_bSelected ? invert(getForeground()) : getForeground();
    }

    private Color getActualBackgroundColor()
    {
        return m_bSelected ? invert(getBackground()) : getBackground();
    }

    /**
     * Overrides paint instead of paintComponent, so borders and children are never drawn.
     */
    public void paint (Graphics g)
    {
        Dimension size = getSize();
        g.setColor(getActualBackgroundColor());
        g.fillRect(0, 0, size.width, size.height);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        // Centred horizontally; x goes negative if the text is wider than the button.
        int x = (size.width - fm.stringWidth(m_sText)) / 2;
        // The baseline is the top inset plus the font ascent.
        int y = getInsets().top + fm.getAscent();

        g.setColor(getActualForegroundColor());
        g.drawString(m_sText, x, y);
    }

    public Insets getInsets()
    {
        return new Insets(3,3,3,3);
    }

    public Dimension getPreferredSize()
    {
        Insets insets = getInsets();
        // Toolkit metrics need no Graphics, so this works before the button is displayed.
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

        // For example, text 14 pixels wide plus 3-pixel insets on each side gives a width of 20.
        int width = fm.stringWidth(m_sText) + insets.left + insets.right;
        int height = fm.getHeight() + insets.top + insets.bottom;

        return new Dimension(width, height);
    }

    public Dimension getMinimumSize()
    {
        // Layouts never shrink the button below its text.
        return getPreferredSize();
    }

    public void setSelected(boolean selected)
    {
        m_bSelected = selected;
        repaint();
    }

    public boolean isSelected()
    {
        return m_bSelected;
    }

    public void setEnabled(boolean enabled)
    {
        m_bEnabled = enabled;
        repaint();
    }

    public boolean isEnabled()
    {
        return m_bEnabled;
    }

    /**
    * Sets the color used to paint the foreground in the disabled state.
    *
    * @param disabledForegroundColor the color to paint foreground
    *
    * @see #getDisabledForegroundColor()
    */
    public void setDisabledForegroundColor(Color disabledForegroundColor)
    {
        this.m_DisabledForegroundColor = disabledForegroundColor;
        repaint();
    }

    /**
    * Gets the color used to paint the foreground in the disabled state,
    * falling back to the normal foreground color if none is set.
    *
    * @return the foreground color
    * @see #setDisabledForegroundColor(Color)
    */
    public Color getDisabledForegroundColor() {
        return m_DisabledForegroundColor == null
                ? getForeground()
                : m_DisabledForegroundColor;
    }

   /**
    * Sets whether this button fires an action event when pressed
    * while not enabled, so that dates that are outside the range
    * specified by the minValidDate and maxValidDate may still be selected.
    * @param fireIt
    * @see com.taltalix.DateTimeSpinner#setMinValidDate
    * @see com.taltalix.DateTimeSpinner#setMaxValidDate
    *
    */
    public void setFireActionEventWhenNotEnabled(boolean fireIt)
    {
        this.m_bFireActionEventWhenNotEnabled = fireIt;
    }

   /**
    * Gets whether this button fires an action event when pressed
    * while not enabled.
    * @return
    * @see com.taltalix.DateTimeSpinner#getMinValidDate
    * @see com.taltalix.DateTimeSpinner#getMaxValidDate
    *
    */
    public boolean getFireActionEventWhenNotEnabled()
    {
        return this.m_bFireActionEventWhenNotEnabled;
    }

    /**
     * Adds the specified action listener to receive action events from
     * this button.
     *
     * @param l the action listener to be added to this <code>DayButton</code>.
     */
    public void addActionListener(ActionListener l) {
        if(l == null)
        {
            return;
        }//end if
        actionListeners.add(l);
    }

    public void removeActionListener (ActionListener listener)
    {
        if (listener == null)
        {
            return;
        }
        actionListeners.remove(listener);
    }

    /**
     * Notifies the action listeners that this button was pressed.
     * Referred by the <CODE>mousePressed(MouseEvent)</CODE>.
     *
     */
    private void fireActionEvent()
    {
        ActionEvent evt = new ActionEvent(this, 0, "");
        //Process the listeners last to first, notifying
        //those that are interested in this event
        int size = actionListeners.size();
        ActionListener listener = null;
        // The last-added listener runs first. The event has id 0 and an empty command, so
        // listeners tell buttons apart by source.
        for (int i=size-1; i>=0; i--)
        {
            listener = (ActionListener)actionListeners.get(i);
            listener.actionPerformed(evt);
        }
    }
}
