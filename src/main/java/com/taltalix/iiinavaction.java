package com.taltalix;

/**
 * Base class for actions that are to be used on the nav bars.    This extends iiiaction so that
 * the window registry can be queried for its id
 * <p>
 * The identifier of each action instance must distinguish that instantiation
 * of the action from every other instantiation.
 */
public abstract class iiinavaction extends iiiaction {

    /**
     * Key for <code>getValue()</code> to determine what menu this should be 
     * added to.
     */
    public static final String MENU_NAME = "MenuName";
    
    /**
     * Default menu name
     */
    public static final String DFLT_MENU = "Default";

    /**
     * Key for <code>getValue()</code> to determine the name of the icon to use
     * to reference this action on the toolbar
     */
    public static final String ICON_NAME = "IconName";

    /**
     * Action ID for showing Millennium
     */
    public static final String ACTN_MILLENNIUM = "Millennium";
    
    /**
     * A unique id for this instantiation of this action
     */
    private String m_sID;

    /**
     * Optional label to display on button, if different than what is shown on menu/toolbar 
     * (e.g. if on menu it is "System Monitor..." and on button it is "System Monitor" )
     */
    private String m_sNavBarLabel;
    
    /**
     * Constructs a new action in the default menu.
     * @param	id
     * 				The unique identifier of this this particular
     * 				instance of the action, used to match calling
     * 				panel with the particular action instance
     * @param	name
     * 				The menu button name. Please use no ellipsis 
     * 				and only the first letter capitalized.
     * @param	shortName
     * 				The shorter button name. No more than two words with
     * 				the first letter of each word capitalized. 
     * @param	desc
     * 				The default tooltip.
     * @param	sIcon
     * 				Base name of the button icon used for both
     * 				menu and tool bar
     */
    public iiinavaction(String id, String name, String shortName, String desc, String sIcon) {
        // A null menu name is stored as DFLT_MENU by the full constructor.
        this(null,
        		 id,
             name,
             shortName, 
             desc,
             sIcon);
    }

    /**
     * Constructs a new action.
     * @param	sMenu
     *          The menu name to which the action belongs.
     * @param	id
     * 				The unique identifier of this this particular
     * 				instance of the action, used to match calling
     * 				panel with the particular action instance
     * @param	name
     * 				The menu button name. Please use no ellipsis 
     * 				and only the first letter capitalized.
     * @param	shortName
     * 				The shorter button name. No more than two words with
     * 				the first letter of each word capitalized. 
     * @param	desc
     * 				The default tooltip.
     * @param	sIcon
     * 				Base name of the button icon used for both
     * 				menu and tool bar
     */
    public iiinavaction(String sMenu, String id, String name, String shortName, String desc, String sIcon) {
        this(sMenu, id, name, shortName, desc, sIcon, null /* label for button on image navbar */);
            }

    /**
     * Constructs a new action.
     * @param	sMenu
     *          The menu name to which the action belongs.
     * @param	id
     * 				The unique identifier of this this particular
     * 				instance of the action, used to match calling
     * 				panel with the particular action instance
     * @param	name
     * 				The menu button name. Please use no ellipsis 
     * 				and only the first letter capitalized.
     * @param	shortName
     * 				The shorter button name. No more than two words with
     * 				the first letter of each word capitalized. 
     * @param	desc
     * 				The default tooltip.
     * @param	sIcon
     * 				Base name of the button icon used for both
     * 				menu and tool bar
     * @param   sNavBarLabel
     *     		The button label to show if the label is different from
     * 				from the name/menu label.   If it is null, the name
     *      	label will be used for text button labels. ie. "System 
     * 				Monitor..."
     * @throws IllegalArgumentException if id is null
     */    
    public iiinavaction(String sMenu, String id, String name, String shortName, String desc, String sIcon, String sNavBarLabel) 
    {
        // The superclass receives id before the null check below, because Java requires super() to
        // run first.
        super(id, name);

        // The icon name is stored even when it is null.
        putValue( ICON_NAME, sIcon );
            
        // Callers reading MENU_NAME always get a value, which is DFLT_MENU when no menu is given.
        if ( sMenu == null ) {
            putValue( MENU_NAME, DFLT_MENU );
        } else {
            putValue( MENU_NAME, sMenu );
        }
        
        //short name
        if ( shortName != null ) putValue( "ShortName", shortName );
        
        //ToolTip decription
        if ( desc != null ) putValue( javax.swing.Action.SHORT_DESCRIPTION, desc );

        // The values above are already set when this throws, but no object is returned to the
        // caller.
        if ( id == null ) {
            throw new IllegalArgumentException( "iiinavaction cannot have null identifier" );
        }
        
        m_sID = id;
        
        //alternate label on navbar
        if( sNavBarLabel != null )
        {
            // When no label is given, the field stays null and getSpecialButtonLabel returns null.
            // Callers then fall back to the name.
            m_sNavBarLabel = sNavBarLabel;
        }
                
    }

    /**
     * @see com.taltalix.iiiaction#getID
     */
    public String getID() { return m_sID; }
    
    /**
     * @return an alternate label for navigation bars
     */
    public String getSpecialButtonLabel(){ return m_sNavBarLabel; }

}// iiinavaction
