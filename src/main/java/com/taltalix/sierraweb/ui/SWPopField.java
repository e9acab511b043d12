/*
 * Wraps an SWPopComboBox as a pop field behind the SierraPopField interface, and most methods just
 * forward to the combo box. Every constructor chains into the (selector, boolean) constructor,
 * which registers this panel as the combo box's action listener and turns on forced pop-model use,
 * empty codes and Enter handling. The model is also kept here, so setSelectedCode can map a code
 * to an index. Event listeners are wrapped so the events they receive name this field as their
 * source.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.core.PopModel;
import com.taltalix.core.PopModelField;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * POP field backed by a {@link SWPopComboBox}.
 */
public class SWPopField extends JPanel implements SierraPopField, ActionListener
{
    /**
     * Set once by the (selector, boolean) constructor, which every other constructor reaches.
     */
    private SWPopComboBox comboBox;
    /**
     * Kept beside the combo box so setSelectedCode can look codes up; null until a model is given.
     */
    private com.taltalix.core.PopModel model;
    /**
     * What asComponent returns: the combo box's own component until makeMeTheComponent replaces it
     * with this panel.
     */
    private JComponent component;
    /**
     * Maps each listener given to addiiieventlistener to the wrapper registered on the combo box,
     * so removal can find that wrapper. Adding the same listener again replaces its entry with the
     * newer wrapper.
     */
    private Map<iiieventlistener,iiieventlistener> listeners;
    /**
     * Action command that actionPerformed reacts to; other commands from the combo box are ignored
     * here.
     */
    public static final String HANDLE_ENTER = "handleenter";
    public static final String COMBO_BOX_CHANGED = "comboBoxChanged";
    

    public SWPopField() {
        this( true );
    }

    public SWPopField( PopModel model ) {
        this( true );
        setModel( model );
    }

    /**
     * @param bEnableEnterOnSelectionChange if true, enable "Enter key on selection change".
     * @see #actionPerformed(ActionEvent)
     */
    public SWPopField( boolean bEnableEnterOnSelectionChange ) {
        // The default combo box is an SWCustomRenderedPopComboBox.
        this( new SWCustomRenderedPopComboBox(), bEnableEnterOnSelectionChange );
    }

    /**
     * Pop fields on the given combo box (e.g. an SWSelectorField, which picks how the browser
     * shows it), otherwise as the constructors above.
     */
    public SWPopField( SWPopComboBox selector ) {
        this( selector, true );
    }

    public SWPopField( SWPopComboBox selector, PopModel model ) {
        this( selector, true );
        setModel( model );
    }

    public SWPopField( SWPopComboBox selector, PopModel model, int dfltIndex ) {
        this( selector, true );
        // Unlike the (selector, model) constructor, this sets the model through setPopModel and
        // setDefaultIndex rather than setModel.
        this.model = model;
        comboBox.setPopModel(model);
        comboBox.setDefaultIndex( dfltIndex );
    }

    public SWPopField( SWPopComboBox selector, boolean bEnableEnterOnSelectionChange ) {
        comboBox = selector;
        // Registered first, so Enter actions from the combo box reach actionPerformed.
        comboBox.addActionListener( this );
        comboBox.setForcePopModel( true );
        comboBox.enableSupportEmptyCode();
        if ( bEnableEnterOnSelectionChange ) {
            comboBox.enableEnterOnSelectionChange();
        }
        comboBox.enableEnter();
        // Captured after the combo box is configured; it is what asComponent returns unless
        // makeMeTheComponent runs.
        component = comboBox.asComponent();
        // Created last, but it must exist before addiiieventlistener is called.
        listeners = new HashMap<iiieventlistener, iiieventlistener>();
    }

    /**
     * Create a combo box item with the specified model
     * and default index.
     *
     * @param model the model for the field.
     * @param dfltIndex the index of the model entry to set
     */
    public SWPopField ( PopModel model, int dfltIndex )
    {
        this();
        this.model = model;
        comboBox.setPopModel(model);
        comboBox.setDefaultIndex( dfltIndex );
    }

    /**
     * Puts the combo component inside this panel, filling it through BorderLayout, and makes
     * asComponent return the panel. Call it at most once: a second call would try to add the panel
     * to itself, which AWT rejects.
     */
    public SWPopField makeMeTheComponent() {
        setLayout(new BorderLayout(0, 0));
        setOpaque( false );
        add( component );
        component = this;
        return this;
    }

    /**
     * Handles the Enter action from the combo box.
     *
     * @param e the event
     */
    public void actionPerformed( ActionEvent e ) {
        // Reacts only to the Enter command coming from its own combo box.
        if ( e.getSource() == comboBox && e.getActionCommand().equals(HANDLE_ENTER)) {
            handleEnter();
        }
    }

    public void handleEnter() {
        comboBox.hidePopup();
        // Closes the popup first, then fires an action that carries the current selected code.
        comboBox.fireAction(1, getSelectedCode());
    }

    public void requestFocus() {
        comboBox.requestFocus();
    }

    /**
     * Access the real combo box.
     *
     * @return the combo box
     */
    public SWPopComboBox getSWPopComboBox() {
        return comboBox;
    }

    /**
     * Returns the selected code.
     *
     * @return the selected code
     */
    public String getSelectedCode() {
        return comboBox.getSelectedCode();
    }    
    
    public void setModel( PopModel model ) {
        this.model = model;
        // Delegates with index -1.
        setModel(model, -1);
    }

    public void setModel( PopModel model, int index ) {
        this.model = model;
        comboBox.setModel(model, index);
    }
    
    public JComponent asComponent() {
        return component;
    }

    public void setShowAll( boolean bValue ) {
        comboBox.displayCodeDesc();
    }

    public void setSeparator( String s ) {
        // NOT IMPLEMENTED
    }

    public void setUseBorder( boolean b ) {
        // NOT IMPLEMENTED
    }    
    public void addiiieventlistener( final iiieventlistener l ) {
        // The wrapper rebuilds each event with this field as its source and keeps the id, data and
        // inner event.
        listeners.put(l, new iiieventlistener(){
            public void processiiievent(iiievent e) {
                l.processiiievent(new iiievent(SWPopField.this, e.getId(), e.getData(), e.getEvent()));
            }
        });
        comboBox.addiiieventlistener(listeners.get(l));
    }
    
    public void removeiiieventlistener(iiieventlistener l) {
        // The wrapper is unregistered first, because it is looked up through the map entry that is
        // removed next.
        comboBox.removeiiieventlistener( listeners.get(l) );
        listeners.remove( l );
    }

    /**
     * A null code clears the selection. Without a model, the code's string form is passed on. With
     * a model, the code is turned into an index through model.getIndexOf.
     */
    public void setSelectedCode( Object code ) {
        if ( code == null ) {
            comboBox.setSelectedCode( null );
        } else if ( model == null ) {
            comboBox.setSelectedCode(code.toString());
        } else {
            comboBox.setSelectedIndex( model.getIndexOf(code) );
        }
    }

    public int getSelectedIndex() {
        return comboBox.getSelectedIndex();
    }

    public void setSelectedIndex( int index ) {
        comboBox.setSelectedIndex( index );
    }

    public PopModel getModel() {
        return model;
    }

    public SierraPopField setShowDesc() {
        comboBox.setDisplayMode( PopModelField.DESC );
        return this;
    }

    public void clearSelection() {
        // Uses index -1, the same value that setModel(model) passes.
        comboBox.setSelectedIndex( -1 );
    }

    public PopModel.Entry getSelectedEntry() {
        return comboBox.getSelectedEntry();
    }

    public void setManagingFocus( boolean b ) {
        // NOT IMPLEMENTED
    }

    public void setWatermark( String s ) {
        comboBox.setWatermark(s);
    }

    public void setPopFieldBorder( Border b )
    {
        comboBox.asComponent().setBorder(b);
    }

    public void setConsumeTab(boolean bValue) {
        // NOT IMPLEMENTED
    }

    public void hidePopup()
    {
        // Only stops the combo box from firing Enter on select. Unlike handleEnter, it does not
        // call comboBox.hidePopup.
        comboBox.stopFireEnterOnSelect();
    }

    public void setAllowEdit( boolean b ) {
        comboBox.setEditable( b );
    }

    /**
     * Adds a focus listener that fires an action when focus is lost and the selected code differs
     * from the last code fired. For example, select "a" and tab away: "a" is fired. Tab away again
     * with "a" still selected: nothing is fired.
     */
    public SWPopField setFocusProcessing() {
        comboBox.addFocusListener( new FocusListener () {
            private String currentCode = null;

            public void focusLost( FocusEvent e ) {
                final String selectedCode = comboBox.getSelectedCode();
                if ( selectedCode != null && !selectedCode.equals(currentCode) ) {
                    // The action is deferred, and currentCode is updated only after it has been
                    // fired.
                    SwingUtilities.invokeLater( new Runnable () { public void run() {
                        comboBox.fireAction(1, selectedCode);
                        currentCode = selectedCode;
                    }} );
                }
            }
            public void focusGained( FocusEvent e ) {
                // Once the selection is cleared, currentCode is reset, so choosing the earlier
                // code again fires once more.
                if ( comboBox.getSelectedCode() == null ) {
                    currentCode = null;
                }
            }
        } );
        return this;
    }

}
