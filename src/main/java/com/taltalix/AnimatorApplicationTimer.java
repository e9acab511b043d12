/*
 * Cycles a JLabel through a vector of images on a Swing Timer to show a looping animation. The
 * constructor turns frames per second into a timer delay and shows the first image. Each tick
 * advances a shared frame counter and shows the image at that counter modulo the vector size.
 * Entries may be ImageIcons, or IconProxy objects resolved through the ResourceManager at display
 * time.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class AnimatorApplicationTimer extends JPanel implements ActionListener{
    /**
     * Starts at -1 because actionPerformed increments before indexing, so the first tick shows
     * frame 0.
     */
    int             frameNumber = -1;

    Timer           timer;

    JLabel          label;
    Vector          m_vImages;

    AnimatorApplicationTimer(int fps, Vector vImages){

        // Without a positive frame rate, fall back to 100 ms between frames.
        int delay = (fps > 0) ? 1000 / fps : 100;
        m_vImages = vImages;
        timer = new Timer( delay, this );
        // A zero initial delay fires the first tick as soon as the timer starts, and coalescing
        // merges queued ticks when the event thread falls behind.
        timer.setInitialDelay( 0 );
        timer.setCoalesce( true );

        Icon icon = getIconAt( 0 );
        label = new JLabel( icon );

        add( label, BorderLayout.CENTER );
    }

    public void startAnimation(){
        if( timer.isRunning() == false )
            timer.start();
    }

    public void stopAnimation(){
        if( timer.isRunning() )
            timer.stop();
    }

    public void setIcons( Vector vImages ){
        if( vImages == null )
            return;
        if( vImages.size() == 0 )
            return;
        // Only vectors whose first entry is an IconProxy are accepted; anything else keeps the
        // current images.
        if( ( vImages.elementAt( 0 ) instanceof Icon ) == false )
            return;
        if( ( vImages.elementAt( 0 ) instanceof IconProxy ) == false )
            return;

        m_vImages = vImages;
    }

    @Override
    public void actionPerformed( ActionEvent e ){
        frameNumber++ ;

        /* Display it. */
        if( m_vImages == null || m_vImages.size() == 0 )
            return;
        // For example, counter 7 over three images selects index 1.
        int mod = frameNumber % m_vImages.size();

        Icon icon = getIconAt( mod );
        if( icon == null )
            return;
        label.setIcon( icon );
    }

    private Icon getIconAt( int num ){
        if( m_vImages != null ){
            if( m_vImages.size() > num ){
                Object obj = m_vImages.elementAt( num );
                Icon icon;
                if( obj instanceof IconProxy ){
                    icon = ResourceManager.getInstance().getIcon( (IconProxy)obj );
                } else{
                    icon = (ImageIcon)obj;
                }
                return icon;
            }
        }
        return null;
    }
}
