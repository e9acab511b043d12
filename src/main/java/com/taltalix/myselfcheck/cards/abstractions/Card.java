package com.taltalix.myselfcheck.cards.abstractions;

import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.ClockBorder;
import com.taltalix.myselfcheck.components.CustomCardPanel;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.traversable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Provides implementation of getters, setters, and functionality common to all cards.
 * 
 */
public abstract class Card extends JPanel implements traversable, PreferenceRefreshable
{
    /**
     * The static timer used to trigger a card when a certain amount of time has elapsed.
     */
    private static Timer timer = null;
    
    /**
     * The static clock timer that revisits each card in the system once per second and updates the clock tick mark (denoted by the clock border).
     */
    private static Timer clockTimer = null;

    /**
     * Length of time the card is displayed before triggering a timeout event.
     */
    private int timeout;
    
    /**
     * Current time, incremented by one each second.
     */
    private int tick;
    
    /**
     * Name of the card the Timer action() should jump to after the card's timeout value has elapsed.
     */
    private String timeoutCardName;

    /**
     * Instance of the clock timer action used to update the card's border (it's clock tick) once per second.
     */
    private class ClockTimerAction implements ActionListener
    {
        /**
         * Updates the card instance's border once per second (to support the border's clock tick behavior).
         * @param e ActionEvent object.
         */
        public void actionPerformed(ActionEvent e) 
        {
            // Get the card's border
            Border border = getBorder();

            // If the card has no border there is nothing to do
            if (border == null)
            {
                // This runs once per second for every card ever constructed, shown or not. Each
                // constructor adds one listener to the shared clockTimer, and this class never
                // removes any. A card whose border was set to null is skipped.
                return;
            }
            
            // Get the card's current bounding rectangle
            Rectangle bounds = getBounds();
            
            // Trigger the border to paint itself (causes the clock tick to move)
            Graphics g = getGraphics();
            try
            {
                border.paintBorder(Card.this, g, bounds.x, bounds.y, bounds.width, bounds.height);
            }
            finally
            {
                if (g != null)
                {
                    g.dispose();
                }
            }
        }
    }

    /**
     * Constructor
     * @param timeoutCardName The name of the card that is displayed when a timeout event occurs
     * @param timeout The number of seconds before a timeout event
     */
    public Card(String timeoutCardName, int timeout)
    {
        // Call base class version
        super();
        
        // Save the new timeout card
        setTimeoutCardName(timeoutCardName);
        
        // Save the new timeout value
        setTimeout(timeout);
        
        // Get the full name of the class, which includes package and class name
        String name = getClass().getName();
        
        // Find the location of the final period (next to the class name)
        int index = name.lastIndexOf('.');
        
        // Ensure a valid name was found
        if (index >= 0)
        {
            // Extract the class name only and use it to name the card instance
            name = name.substring(index + 1);
        }        
        
        // Assign the class name to the instance
        setName(name);
        
        // Create a Clock border around the card
        super.setBorder(new ClockBorder(10, 10, 10, 10));
        
        // Ensure card does not accept focus events
        setFocusable(false);

        // Only once per application instance we initialize the clock board timer
        synchronized(Card.class)
        {
            // If the timer doesn't exist...
            if (clockTimer == null)
            {
                // Create it
                clockTimer = new Timer(1000, null);
                
                // Start the timer
                clockTimer.start();
            }
            
            // Link the instace image action to the clock timer (each instance will have its border repainted each time the clock timer ticks).
            clockTimer.addActionListener(new ClockTimerAction());            
        }
        
        // Refresh this card and its components
        refresh();
    }
    
    /**
     * Starts the Timer after an action has been performed.
     */
    public void resetTimer()
    {
        // If the timer does not exist...
        if (timer == null)
        {
            // Create the timer that ticks every second
            timer = new Timer(1000, new TimerAction());
        }
        
        // Start the timer (will stop time if it is already running)
        timer.restart();
        
        // Reset the current tick time with zero
        tick = 0;
    }
    
    /**
     * When currently running, stops the timer.
     */
    public void stopTimer()
    {
        // timer is static and shared by every card, so stopping it halts the countdown for
        // whichever card started it. Dropping the reference matters: resetTimer then builds a new
        // Timer whose TimerAction belongs to the calling card. A kept Timer would go on checking
        // the card that first created it.
        if (timer != null)
        {
            timer.stop();
            timer = null;
        }
    }

    /**
     * Defines the timeout duration in seconds. 
     * @param seconds Number of seconds before timing out.
     */
    public void setTimeout(int seconds) { timeout = seconds; }
    
    /**
     * Returns the timeout amount in seconds.
     * @return Returns the timeout amount in seconds.
     */
    public int getTimeout() { return timeout; }
    
    /**
     * Defines the name of the card shown after a timeout. 
     * @param name Card name assigned to the timeout parameter.
     */
    public void setTimeoutCardName(String name) { timeoutCardName = name; }

    /**
     * Returns the name of the card shown after a timeout. 
     * @return Returns the timeout card name saved in this card.
     */
    public String getTimeoutCardName() { return timeoutCardName; }

    /**
     * Returns the seconds elapsed since the last time the timer was started. 
     * @return Returns the seconds elapsed since the last time the timer was started.
     */
    public int getTimerTick() { return tick; }
    
    /**
     * This method is triggered each time the card is being re-displayed and starts the count down timer by calling ResetTimer().  This
     * enables seconds elapsed since the timer was started to be maintained.  This method returns true, which is interpreted as allowing 
     * the display driver to continue driving UI events. 
     * @return Always returns true, generic traversable method.
     */
    public boolean enter() { resetTimer(); return true; }

    /**
     * This method is triggered each time the card is exited and stops the count down timer by calling StopTimer().  This
     * enables seconds elapsed since the timer was started to be reset until the next time the card enters.  This method returns true, which is
     * interpreted as allowing the display driver to continue driving UI events. 
     * @return Always returns true, generic traversable method.
     */
     public boolean exit() { stopTimer(); return true; }

     /**
      * Iterates over each component in the container's hierarchy and if PreferenceRefreshable causes it to perform a refresh operation.
      * @param container Components to be checked for a PreferenceRefreshable interface support.
      */
      private void refreshContainer(Container container)
      {
          // Iterate over each component in the container
          for (Component c: container.getComponents())
          {
              // If the component is PreferenceRefreshable interface capable...
              if (c instanceof PreferenceRefreshable)
              {
                  // Cause the object to reload its contents from the preference manager
                  ((PreferenceRefreshable)c).refresh();
              }

              // If the component is a container...
              if (c instanceof Container)
              {
                  // Recurse down this particular containing object
                  refreshContainer((Container)c);
              }
          }
      }

      /**
       * Updates the contents of this card (triggered the refresh of all components in the heirarchy).
       */
      public void refresh()
      {
          // Set default foreground
          setForeground(Utils.getDefaultForeground());

          // Set default background
          setBackground(Utils.getDefaultBackground());
          
          // Refresh all sub components
          refreshContainer(this);
      }

    /**
     * Gets the CardPanel object that contains the current card instance as its parent.
     * @return Returns the CardPanel object that contains the current card instance as its parent.
     */
    public CustomCardPanel getCardPanel()
    {
        // Assumes the card's parent is the CardPanel
        return (CustomCardPanel)getParent();
    }
    
    /**
     * Virtual method implemented by subclass to perform additional tasks before displaying a new card.
     * @param timeout Indicates exit due to a timeout expiring.
     */
    public abstract void clear(boolean timeout);
    
    /**
     * Timer action inner class.
     * The task timer, an instance of the javax Timer class, runs every second if not otherwise stopped.
     * It performs this ActionListener inner class's actionPerformed() method. 
     */
    private class TimerAction implements ActionListener
    {
        /**
         * Handles calling the current card's clear() method when the timer expires.
         * @param e Action that triggered the timer event.
         */
        public void actionPerformed(ActionEvent e)
        {
            //If the card has no timeout value, there is nothing to do
            if (getTimeout() == 0)
            {
                // A timeout of 0 never expires, and tick stays at 0 because the increment below is
                // skipped. Otherwise the timer fires every second after resetTimer and tick counts
                // up from 0. With timeout 30, the 31st firing (about 31 seconds in) stops the
                // timer, calls clear(true) and switches cards.
                return;
            }

            //If the current tick is greater than the timeout value
            if (tick >= getTimeout())
            {
                //Stop the timer
                timer.stop();

                //Call the clear() method
                clear(true);

                // QueryDueslipOptionCard as the timeout target, compared ignoring case, is shown
                // only when the due slip option is on and due slip dates exist. Otherwise the
                // patron is logged out with the timeout flag and LoggedOutCard is shown. With a
                // null timeoutCardName the card only stops and calls clear(true), and stays on
                // screen.
                if ((getTimeoutCardName() != null) && (getTimeoutCardName().equalsIgnoreCase("QueryDueslipOptionCard")))
                {
                    // Cache a reference to the session state variables
                    Session session = Session.getInstance();
                    
                    // The due slip check matches the one made by the Logout button, so a timeout
                    // and a logout tap lead to the same card.
                    if (Utils.needQueryDueslipOption() && session.getDueSlip().getDueslipDateSize() > 0) {
                        // Handle the QueryDueslipOption card
                        getCardPanel().showCard("QueryDueslipOptionCard");
                    }
                    else {
                        // Log out the current patron due to the timeout
                        session.logoutCurrentPatron(true);
                        
                        // Handle the LoggedOut card
                        getCardPanel().showCard("LoggedOutCard");
                    }
                }
                else if (getTimeoutCardName() != null)
                {
                    //If there is a name for the timeout card, show that card
                    getCardPanel().showCard(getTimeoutCardName());
                }
            }
            else
            {
                //Increment the tick value by one
                tick++;
            }
        }
    }    
}
