package com.taltalix;

import com.taltalix.text.IndexedFieldElement;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.Document;

/**
 * The label is a JText field configured as a label.
 * The user can use standard text selection keystrokes to
 * select some text, and the application can retrieve the text.
 */

public class SelectableLabel extends JTextField
{
    private boolean canSetBackGroundColor=false;
    private IndexedFieldElement contentElement = null;
    private JFrame parentFrame;
    /**
     * The static block runs when the class loads, before any instance asks for its UI, so the ID
     * returned by getUIClassID already maps to SelectableLabelUI.
     */
    static
    {
        // Register the SelectableLabelUI
        UIManager.put( "SelectableLabelUI", "com.taltalix.SelectableLabelUI" ) ;
    }

    public SelectableLabel( String sText )
    {
        super( sText ) ;

        // This calls super.setEditable because this class's own setEditable ignores all calls.
        super.setEditable( false ) ;
        setComponentOrientation( computil.getDefaultComponentOrientation() ) ;
    }
    /**
     * Only this constructor can allow background changes; every other constructor leaves
     * canSetBackGroundColor false, so setBackground does nothing.
     */
    public SelectableLabel(String sText, boolean setBackground)
    {
        super( sText ) ;
        super.setEditable( false ) ;
        canSetBackGroundColor = setBackground;
        setComponentOrientation( computil.getDefaultComponentOrientation() ) ;
    }

    public SelectableLabel( String sText, IndexedFieldElement element, JFrame frame )
    {
        super( sText ) ;

        super.setEditable( false ) ;
        setComponentOrientation( computil.getDefaultComponentOrientation() ) ;
        contentElement = element;
        parentFrame = frame;
    }

    /**
     * Construct a new field of default size
     */
    public SelectableLabel()
    {
        this( "" ) ;
    }

    /**
     * Construct a new label with the given text.
     *
     * @param doc  ignored
     * @param text  the inital string to display
     * @param columns  ignored
     */
    public SelectableLabel( Document doc, String text, int columns )
    {
        // Only the text is used; doc and columns are dropped.
        this( text ) ;
    }

    /**
     * Construct a new label with the given text.
     *
     * @param sText  the inital string to display
     * @param columns  ignored
     */
    public SelectableLabel( String sText, int columns )
    {
        this( sText ) ;
    }


    /**
     * Gets the class ID for the UI.
     *
     * @return the ID ("SelectableLabelUI"), or the default ID for the web skin
     * @see UIDefaults#getUI
     */
    public String getUIClassID()
    {
        // The web skin uses the default text field UI
        if( AppContext.isWebSkin() ) {
            return super.getUIClassID() ;
        }

        return "SelectableLabelUI" ;
    }

    public void setBackground(Color color)
    {
        if(canSetBackGroundColor)
        {
            super.setBackground(color);
        }
    }
    /**
     * Labels do not have borders.
     */
    public void setBorder( Border border ) {}

    public IndexedFieldElement getContentElement()
    { return contentElement;}

    public JFrame getParentFrame()
    { return parentFrame;}
    /**
     * Labels are not allowed to be editable. Always return false.
     */
    public boolean isEditable()
    {
        // This returns false whatever state super.setEditable set, so callers always see a
        // read-only field.
        return false ;
    }

    /**
     * Labels are not allowed to be editable. Do not allow call.
     */
    public void setEditable( boolean bEditable )
    {
        // Do Nothing
    }

    /**
     * Labels cannot be modified
     */
    public void replaceSelection( String content ) {}
}
