/*
 * Shows a toolbar of buttons built from NamedAction objects and places each one by looking up the
 * action's ID in an ordered list of IDs. m_ActionList mirrors the toolbar's components index for
 * index: it holds the action for each button and the component itself for anything else, and
 * resetButtons relies on that alignment. A static registry maps each button to the listener
 * copying its action's property changes, and that listener back to its action, so remove can
 * detach it. The toolbar listens to UIManager so a look-and-feel change rebuilds the button font
 * and labels, and it can tile a background image behind the buttons. clear unregisters everything
 * and leaves the instance unusable.
 */
package com.taltalix;

import com.taltalix.resources.IconProxy;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.ToolBarUI;

/**
 * Implements PropertyChangeListener only to receive UIManager events; the constructor registers it
 * and clear unregisters it.
 */
public class iiitoolbar extends JToolBar  implements PropertyChangeListener
{
	public static final int NONE			 = 0;
	public static final int TEXT_ONLY	 	 = 1;
	public static final int IMAGE_ONLY       = 2;
	public static final int IMAGE_AND_TEXT   = 3;

	/**
	 * The position of an ID in this list decides where its button goes. indexOf finds the first
	 * match, so an ID listed twice, like "NewRecord", orders by its first entry.
	 */
	private static List<String> defaultActionOrder = new Vector<String>();
	static	{
		defaultActionOrder.add( "NewRecord" );
		defaultActionOrder.add( "NewRecord" );
		defaultActionOrder.add( "NewERMRecord" );
		defaultActionOrder.add( "NewAuthorityRecord" );
		defaultActionOrder.add( "NewCourseRecord" );
		defaultActionOrder.add( "NewPatron" );
		defaultActionOrder.add( "NewPatronRecord" );
		defaultActionOrder.add( "NewRoutRecord" );
		defaultActionOrder.add( "NewVendRecord" );
		defaultActionOrder.add( "NewContactRecord" );
		defaultActionOrder.add( "NewCommunityRecord" );
		defaultActionOrder.add( "NewCollectionRecord" );
		defaultActionOrder.add( "NewDigitalItemRecord" );
		defaultActionOrder.add( "NewMemberRecord" );
		defaultActionOrder.add( "NewProgramRecord" );

		//notices
		defaultActionOrder.add( "NewNoticesJob" );
		defaultActionOrder.add( "EditNoticesJob" );
		defaultActionOrder.add( "DeleteNoticesJob" );
		//mobile collection
		defaultActionOrder.add( "NewMobileCollection" );

		defaultActionOrder.add( "EditMobileCollection" );
		defaultActionOrder.add( "ReuseMobileCollection" );
		defaultActionOrder.add( "DeleteMobileCollection" );

		defaultActionOrder.add( "PickListMobileCollection" );
		defaultActionOrder.add( "TransferMobilCollection" );
		//SLS Collection
		defaultActionOrder.add( "NewSLSCollection" );
		defaultActionOrder.add( "EditSLSCollection" );
		defaultActionOrder.add( "DeleteSLSCollection" );
		defaultActionOrder.add( "IssueSLSCollection" );
		defaultActionOrder.add( "ReturnSLSCollection" );
		defaultActionOrder.add( "ViewPatronSLSCollection" );
		defaultActionOrder.add( "AllocateUnitsSLSCollection" );
		defaultActionOrder.add( "ShiftUnitsSLSCollection" );
		defaultActionOrder.add( "RemoveItemSLSCollection" );

		defaultActionOrder.add( "NRViewRequestDetails" );
		defaultActionOrder.add( "NREditStaffNote" );
		defaultActionOrder.add( "NREditMediateRequest" );
		defaultActionOrder.add( "NRSaveMediateReq" );
		defaultActionOrder.add( "NRSubmitMediateReq" );
		defaultActionOrder.add( "NRAllowCopyrightOverride" );
		defaultActionOrder.add( "NRSendMediate2ILL" );

		defaultActionOrder.add( "NRCancelMediateRequest" );
		defaultActionOrder.add( "NRClear" );
		defaultActionOrder.add( "NRRestoreDefaults" );
		defaultActionOrder.add( "NRRefresh" );
		defaultActionOrder.add( "NRPrint" );
		defaultActionOrder.add( "NRClose" );

		defaultActionOrder.add( "Limit" );
		defaultActionOrder.add( "InsertField" );
		defaultActionOrder.add( "Save" );
		defaultActionOrder.add( "Save All" );
		defaultActionOrder.add( "ImportMetaData" );
		defaultActionOrder.add( "ExportMetaData" );
		defaultActionOrder.add( "SaveNotciesJob" );
		defaultActionOrder.add( "SaveNoticesJobAs" );
		defaultActionOrder.add( "PrepareNotices" );
		defaultActionOrder.add( "DeleteRecord" );
		defaultActionOrder.add( "UseRecord" );
                defaultActionOrder.add( "Process" );
                defaultActionOrder.add( "ClearAll" );
				defaultActionOrder.add( "Duplicates" );
		
		defaultActionOrder.add( "ViewBibRecord" );
		defaultActionOrder.add( "EditBib" );
		defaultActionOrder.add( "ViewPatron" );
		defaultActionOrder.add( "EditPatron" );
		defaultActionOrder.add( "ViewItemRecord" );
		defaultActionOrder.add( "ViewPatronMessages" );
		defaultActionOrder.add( "ViewASRSPatronLog" );
		defaultActionOrder.add( "ViewTeleformLog" );
		defaultActionOrder.add( "PrintPostalRegister" );
		defaultActionOrder.add( "ViewPageTransferLog" );
		defaultActionOrder.add( "ILSView" );
		defaultActionOrder.add( "ILSEdit" );
		defaultActionOrder.add( "ILSMedia" );
		defaultActionOrder.add( "MetaData" );
		
		defaultActionOrder.add( "WebBridge" );
				
		defaultActionOrder.add( "ILSSummary" );	
		defaultActionOrder.add( "BackToBrowse" );
		defaultActionOrder.add( "BackToPatronBrowse" );
		defaultActionOrder.add( "AddRecord" );
		defaultActionOrder.add( "EditRecord" );
		defaultActionOrder.add( "ViewMode" );
		defaultActionOrder.add( "Move" );
		defaultActionOrder.add( "RemoveRecord" );
		defaultActionOrder.add( "RestoreRecord" );
		defaultActionOrder.add( "Dedupe" );
		defaultActionOrder.add( "verifyHeadings" );
		defaultActionOrder.add( "OverlayFindRec" );
		defaultActionOrder.add( "viewexistingrecord" );
		defaultActionOrder.add( "ExportRecord" );
		defaultActionOrder.add( "DownloadExportedRecords" );
		defaultActionOrder.add( "ViewDeleteRecord");
                defaultActionOrder.add( "ViewVendor" );
                defaultActionOrder.add( "create_items" ); 
				defaultActionOrder.add("ClearReport");
				defaultActionOrder.add("RestoreDeleted"); 
				defaultActionOrder.add("PrintTable");
				defaultActionOrder.add("Export");  
				defaultActionOrder.add("PromptInTemplate");
				defaultActionOrder.add("WB Edit");
				defaultActionOrder.add("Settings");

		defaultActionOrder.add("CloseRecord");
		defaultActionOrder.add("CloseBibRecord");
		defaultActionOrder.add("CloseWindow");
		defaultActionOrder.add("Clear");
	}

	// -----------------------------------------------------------------------
	//  data members.
	// -----------------------------------------------------------------------
	private boolean							m_bAllowPainting = true;
	/**
	 * Set by setButtonDimensions and applied to each button as its fixed minimum, maximum and
	 * preferred size.
	 */
	private int								m_nButtonWidth;
	private int								m_nButtonHeight;
	/**
	 * Point size used by getButtonFont when building the font from the CONTROL_FONT preference.
	 */
	private int								m_nButtonFontSize = 9;
	private Font							m_ButtonFont;
	private ArrayList						m_ActionList;
	private ArrayList						m_ActionOrder;
	private loginOptions					m_Preferences = null;
	/**
	 * Static, so setMode changes the mode used by every toolbar later built with the no-argument
	 * constructor.
	 */
	private static 	int						m_nMode;
	/**
	 * Shared by all toolbars and holds two kinds of entry: button to listener, and listener to
	 * action.
	 */
	private static Hashtable<Object, EventListener> listenerRegistry = null;
	private Image backgroundImage = null;
	/**
	 * Region of the background image this toolbar shows; paintComponent uses its x and y as the
	 * source offset and its size as the area to fill.
	 */
	private Rectangle imageBounds = null;
	private int imageWidth = 0;
	private int imageHeight = 0;
	/**
	 * False when the default component orientation is right to left; paintComponent then shifts
	 * the image by the scroll padding.
	 */
	private boolean isLTR = true;
	private HorizontalScrollPane scrollPane = null ;

	static {
		m_nMode = IMAGE_AND_TEXT;
	}
	
	/**
	 * Constructor
	 */
	public iiitoolbar()
	{
		// Orientation 0 is JToolBar's horizontal orientation.
		this( 0, m_nMode);
	}
	
	/**
	 * Constructor
	 */
	public iiitoolbar( int nButtonMode)
	{
		this( 0, nButtonMode );
	}

	/**
	 * Constructor
	 */
	protected iiitoolbar( int nOrientation, int nButtonMode)
	{
		super( nOrientation );
		setComponentOrientation(computil.getDefaultComponentOrientation()	);
		if(computil.getDefaultComponentOrientation() ==ComponentOrientation.RIGHT_TO_LEFT)
			isLTR = false;
		
		ToolTipManager.sharedInstance().setInitialDelay( 50 );

		UIManager.addPropertyChangeListener( this );

		// Must run before getButtonFont below, which reads m_Preferences.
		initOptions();
		// Sizes are fixed here because setButton copies them onto each button as it is added.
		setButtonMode( nButtonMode );

		m_ButtonFont = getButtonFont();

		setFloatable( false );
		putClientProperty( "JToolBar.isRollover",  Boolean.TRUE );

		// set default order
		setOrder( defaultActionOrder );

		// Created after setOrder, so nothing may be added to the toolbar before this point.
		m_ActionList = new ArrayList<Object>();
		if ( nButtonMode == NONE )
				setVisible( false );
		setFocusable(false);
	}

	public void setHorizontalScrollPane(HorizontalScrollPane hsp) {
		scrollPane  = hsp;
	}
	/*
	 * sets the order that the buttons are to be displayed in.
	 *
	 * @param preferredOrder - the order for the buttons to be displayed in. *
	 * @see getOrder
	 */
	public void setOrder( List preferredOrder )
	{
		// Reuses the existing list so the order can be replaced at any time; the new order only
		// affects buttons added later.
		if ( m_ActionOrder == null )
			m_ActionOrder = new ArrayList<Object>();
		else
			m_ActionOrder.clear();
		
		m_ActionOrder.addAll( preferredOrder );
		// The defaults go after the caller's IDs, so the preferred position wins for an ID in both
		// lists. For example, setOrder([Save, NewRecord]) gives Save order index 0 and NewRecord
		// 1, ahead of every default.
		m_ActionOrder.addAll( defaultActionOrder );
	}

	/*
	 * gets the order that the buttons are displayed in.
	 *
	 * @return List - the order that the buttons are displayed in.
	 * @see setOrder
	 */
	public List getOrder()
	{
		// Returns a copy, so callers cannot change the internal order; it includes the appended
		// defaults and any unknown IDs getActionIndex appended.
		if (m_ActionOrder != null)
			return (List)m_ActionOrder.clone();
		
		return null;
	}

	/**
	 * Initialize the options manager
	 */

	private void initOptions()
	{
		m_Preferences = optionscache.getInstance();
	}

	/**
	 * Add an Action Button to the toolbar
	 *
	 * @param action Action object specifying Name, ShortName, ShortDescription, AcceleratorKey, IconStandard, and IconRollover values
	 * @return Button object that was added to the toolbar
	 */
	 public JButton add( Action action )
	{
		 return add( action, false );
	}

 	private JButton add( Action action, boolean bMnemonic )
	{
		 // Only NamedAction supplies the getID value that getActionIndex orders by.
		 if ( !(action instanceof NamedAction ))
		{
			throw new IllegalArgumentException( "only NamedActions are allowed in an iiitoolbar" );
		}
		 SierraToolbarButton button;
		 // An IconProxy value takes precedence over the standard and rollover icons.
		 if (action.getValue("IconProxy") != null)
		 	button =  new SierraToolbarButton( (String)action.getValue("Name"), (IconProxy)action.getValue("IconProxy") );
		 else
			button = new SierraToolbarButton( (String)action.getValue("Name"), (Icon)action.getValue("IconStandard"), (Icon)action.getValue("IconRollover") );
		 button.setBackground(new Color (255,255,255 ));
		 button.setRequestFocusEnabled(false);
		 button.setEnabled( action.isEnabled() );

		 // The public add always passes false, so the mnemonic is only read through this private
		 // path.
		 if (bMnemonic)
		 {
			Integer mnemonic = (Integer) action.getValue("MnemonicKey");
			button.setMnemonic(mnemonic.intValue());
		 }

		 button.addActionListener(action);
		 // setAction also copies the action's properties onto the button; setButton below then
		 // resets the icon and text from the action's values.
		 button.setAction(action);
		 button.setModel(new iiibuttonmodel(button.getModel()));


		 // reorder
		 int index = getActionIndex( ((NamedAction)action).getID() );

		 // The listener keeps the button's text, enabled state, icon and tooltip in step with
		 // later changes to the action.
		 PropertyChangeListener actionPropertyChangeListener = createActionChangeListener(button);
		 if (listenerRegistry == null)
		 	listenerRegistry = new Hashtable<Object, EventListener>();
		 // Both entries are needed: remove looks up the listener from the button, then the action
		 // from the listener.
		 listenerRegistry.put(button, actionPropertyChangeListener);
		 listenerRegistry.put(actionPropertyChangeListener, action);
		 action.addPropertyChangeListener(actionPropertyChangeListener);

		 // The short name is the preferred label; the full Name is the fallback.
		 String sButtonLabel = (String)action.getValue( "ShortName" );
		 if ( sButtonLabel == null )
			 sButtonLabel = (String)action.getValue( "Name" );

		 IconProxy iconProxy = (IconProxy)action.getValue( "IconProxy" );

		 String sTooltip = getToolTipText(action);
                
		 setButton( button, sButtonLabel, sTooltip, iconProxy );
		if(index <0){
			m_ActionList.add(action);
			add( button );
			return button;
		}
		 // The action and the button go in at the same index so m_ActionList stays aligned with
		 // the components. For example, with NewRecord and CloseWindow already shown, Save orders
		 // between them, so index is 1 and both are inserted second.
		 m_ActionList.add(index, action);
		 add( button, index );
		 return button;
	}

	public Component add( Component comp )
	{
		// Plain components are stored as themselves; getActionIndex and resetButtons skip them
		// because the cast to NamedAction fails.
		m_ActionList.add( comp );
		return super.add( comp );
	}
    
    /**
     * Adds the component and revalidates the enclosing content pane.
     */
    protected void addImpl(Component comp, Object constraints, int index) {
        // Every insertion path, including add(Component) and add(Component, int), passes through
        // here, so the content pane is relaid out after each one.
        super.addImpl(comp, constraints, index);
        revalidateContentPane();
	}
	
	/**
	 * Clean up memory usage. remove all references of button.
	 */
	public void remove( Component comp)
	{
		// A null component is ignored, so clear can pass whatever getComponentAtIndex returns.
		if (comp == null )
			return;
		
		super.remove(comp);
		// Drops plain components from m_ActionList; for a button the list holds its action
		// instead, which is removed once the registry yields it.
		m_ActionList.remove(comp);
		if (comp instanceof JButton)
		{
			JButton item = (JButton) comp;
			if (listenerRegistry != null)
			{
				// Removing the button entry returns its listener, and removing the listener entry
				// returns its action, which clears both registry entries.
				PropertyChangeListener p = (PropertyChangeListener) listenerRegistry.remove(item);
				if (p != null)
				{
					Action action = (Action) listenerRegistry.remove(p);
					m_ActionList.remove(action);
					if (action != null)
						action.removePropertyChangeListener(p);
				}
			}
			if (item instanceof SierraToolbarButton)
			{
				SierraToolbarButton tmpb = (SierraToolbarButton)item;
				ToolBarUI tb = getUI();
				// JTattoo's toolbar UI keeps each button's original border and margin in the
				// private orgBorders and orgMargins tables. Removing the button from them through
				// reflection drops those references; if the fields are missing or not accessible,
				// the error is printed and removal goes on.
				if (tb instanceof com.jtattoo.plaf.AbstractToolBarUI)
				{
					com.jtattoo.plaf.AbstractToolBarUI uitmp = (com.jtattoo.plaf.AbstractToolBarUI) getUI();
					try {
						Field field1 = com.jtattoo.plaf.AbstractToolBarUI.class.getDeclaredField("orgBorders");
						Field field2 = com.jtattoo.plaf.AbstractToolBarUI.class.getDeclaredField("orgMargins");
						field1.setAccessible(true);
						field2.setAccessible(true);

						try {
							Hashtable t1 = (Hashtable) field1.get(uitmp);
							Hashtable t2 = (Hashtable) field2.get(uitmp);
							t1.remove(tmpb);
							t2.remove(tmpb);
						} catch(IllegalAccessException e) {
							System.out.println("iiitoolbar fix1 fatal1");
							e.printStackTrace();
						}
					} catch(NoSuchFieldException e) {
						System.out.println("iiitoolbar fix1 fatal2");
						e.printStackTrace();
					}
				}
			}
		}
                
        revalidateContentPane();
	}
			
	
	public Dimension getPreferredSize(){
		Dimension d = super.getPreferredSize();
		// Caps the height at TOOL_BAR_MIN_HEIGHT; a shorter preferred height is kept as it is.
		d.height = Math.min(d.height, SierraGUIUtils.TOOL_BAR_MIN_HEIGHT);
		return d;
	}

	public Dimension getMinimumSize(){
		Dimension d = super.getMinimumSize();
		d.height = Math.min(d.height, SierraGUIUtils.TOOL_BAR_MIN_HEIGHT);
		return d;
	}
	
    /**
     * Find ContentPane and revalidate it.
     */
    private void revalidateContentPane() {
        // Walks up the ancestors to the first ContentPane and revalidates it; if there is none,
        // nothing happens.
        Component c = this.getParent();
        while (c != null) {
			if (c instanceof ContentPane) {
				((ContentPane)c).revalidate();
				break;	
			}
            c = c.getParent();
        }
	}
		
	public void setAllowPainting( boolean b )
	{
		// When false, paintComponent draws nothing at all, neither the UI background nor the
		// image.
		m_bAllowPainting = b;
	}
	
	/**
	 * Sets image to be used for the toolbar background
	 * @param image the image to use
	 * @param width full width of toolbar
	 * @param height full height of toolbar
	 */
	public void setBackgroundImage(Image image, int width,int height){
		backgroundImage = image;
		// The tiling size comes from the image itself, not from the width and height arguments.
		imageWidth = backgroundImage.getWidth(null);
		imageHeight = backgroundImage.getHeight(null);
	}
	
	/**
	 * sets the bounds of the toolbars background image
	 * @param toolbarBounds bounds of the toolbar
	 */
	public void setBackgroundBounds(Rectangle toolbarBounds){
		imageBounds = toolbarBounds;
	}
	
	/**
	 * Paints the toolbar, tiling the background image across it when one is set.
	 */
	public void paintComponent(Graphics g)
	{
		if ( m_bAllowPainting )
		{
			// With the web skin the UI background is not painted first, so only the image, if any,
			// fills the toolbar.
			if (!AppContext.isWebSkin())
			super.paintComponent(g);
			// Tiling needs both the image and its bounds; until setBackgroundBounds is called,
			// only the normal background is painted.
			if(backgroundImage != null && imageBounds != null){
				Graphics2D g2d = (Graphics2D) g;
				int width = (int)imageBounds.getWidth();
				int height = (int)imageBounds.getHeight();
				int w = getWidth();
				int drawX = 0;
				int sourceX = (int) imageBounds.getX();
				// If the toolbar is wider than the toolbar pane width add the scrollbar width 
				if(!isLTR && w > width)
					sourceX +=SierraGUIUtils.TB_SCROLL_PADDING;
				

				// When the toolbar is wider than its bounds and is scrolled, the view offset is
				// subtracted from the source so the image stays in step with the visible area, and
				// the fill width grows by the same offset.
				if(w > width && scrollPane != null){
					Point p = scrollPane.getViewport().getViewPosition();
					sourceX -= p.x;
					width +=p.x;
				}
				// Wraps the start column back into the image by whole image widths.
				while(sourceX > imageWidth)
					sourceX -=imageWidth;
				int sourceY = (int) imageBounds.getY();
				int drawWidth = Math.min(imageWidth-sourceX, width);
				int drawHeight = Math.min(imageHeight-sourceY, height);
				// Example: imageWidth 100, bounds x 30 and width 150. The first pass copies source
				// 30..100 to 0..70. The next starts at source 0 with width min(100, 80) = 80 and
				// fills 70..150, and the loop ends.
				while(drawX < width){
					g2d.drawImage(backgroundImage,drawX,0,drawX+drawWidth,drawHeight,sourceX,sourceY,sourceX+drawWidth,sourceY+drawHeight,this);
					drawX +=drawWidth;
					// After the first draw, we want to draw the beginning of the image
					sourceX=0;
					drawWidth = Math.min(imageWidth, width-drawX);
				}
			}
		}
	}


	// -----------------------------------------------------------------------
	//   Private Methods
	// -----------------------------------------------------------------------
	private int getActionIndex( String actionID )
	{
		// Returns the m_ActionList position where the given action should be inserted: before the
		// first listed action whose order index is higher, or at the end if there is none.
		int index;
		int actionIndex;
		int j=0;

		if ( m_ActionOrder == null)
			m_ActionOrder = new ArrayList<Object>();

		actionIndex = m_ActionOrder.indexOf( actionID );

		if ( actionIndex < 0 )
		{   // add to key order list if not in list
			// An unknown ID is appended to the order, so it sorts after all known IDs and after
			// earlier unknown IDs, in the order they arrived.
			m_ActionOrder.add( actionID );
			actionIndex = m_ActionOrder.size() - 1;
		}

		// find the first listed action that is ordered after this one
		for ( j=0; j < m_ActionList.size(); j++ )
		{
			String id = "";
			try { id = ((NamedAction)m_ActionList.get( j )).getID(); }
			catch (ClassCastException e) 
			{ 
				continue; 
			}
			// An ID missing from the order gives -1, which never exceeds actionIndex, so such
			// entries never stop the search.
			index = m_ActionOrder.indexOf( id );

			// Strict comparison places a repeated ID after its existing copies.
			if ( actionIndex < index )
				return j;
		}
		// When the loop finds no later action, j equals the list size, so the action is appended;
		// the result is never negative.
		return j;
	}

	/**
	 * Set the style of the buttons
	 *
	 * @param nMode the style of buttons
	 */
	public void setButtonMode( int nMode )
	{
		setButtonDimensions( nMode );
	}

	private void setButtonDimensions( int nMode )
	{
		// Every mode, including NONE and unknown values, gives width 50; only TEXT_ONLY lowers the
		// height, to 20.
		switch ( nMode )
		{
			case TEXT_ONLY:
				m_nButtonWidth       = 50;
				m_nButtonHeight      = 20;
				break;
				
			case IMAGE_ONLY:
				m_nButtonWidth       = 50;
				m_nButtonHeight      = 50;
				break;
				
			case IMAGE_AND_TEXT:
			default:
				m_nButtonWidth       = 50;
				m_nButtonHeight      = 50;
				break;
		}
	}

	/**
	 * Configure a toolbar button
	 *
	 * @param button the toolbar button
	 * @param sButtonLabel String Label to define button (string value)
	 * @param sTooltip String Tooltip to describe button
	 * @param image icon proxy for the button, may be null
	 */
	private void setButton( SierraToolbarButton button, String sButtonLabel, String sTooltip, IconProxy image)
	{
		// Clears what setAction copied from the action, so only the label and icon proxy passed
		// here are shown.
		button.setIcon(null);
		button.setText(null);
		if (image != null)
			button.setIconProxy(image);

		if ( sButtonLabel != null )
		{
			button.setText( sButtonLabel );
		}

		if ( sTooltip != null )
		{
			button.setToolTipText( sTooltip );
		}

		button.setFont( m_ButtonFont );

		button.setMargin( new Insets( 2, 2, 2, 2 ) );
		// Limit toolbar button growth along main axis
		button.setMinimumSize(new Dimension( m_nButtonWidth, m_nButtonHeight)) ;
		button.setMaximumSize(new Dimension( m_nButtonWidth, m_nButtonHeight)) ;
		button.setPreferredSize(new Dimension( m_nButtonWidth, m_nButtonHeight)) ;
			
		// Centers the label horizontally under the icon.
		button.setHorizontalTextPosition( button.CENTER );
		button.setVerticalTextPosition( button.BOTTOM );

	}
	
	public void setButtonFontSize(int nFontSize)
	{
		// Only fonts built later use this size; that happens in the constructor and on a
		// look-and-feel change, which is when resetButtons reapplies the font.
		m_nButtonFontSize = nFontSize;
	}
	
	public int getButtonFontSize()
	{
		return m_nButtonFontSize;
	}
	
	public int getButtonWidth()
	{
		return m_nButtonWidth;
	}
		
	public int getButtonHeight()
	{
		return m_nButtonHeight;
	}
	
	private Font getButtonFont()
	{
		// The toolbar's own font is the fallback when no CONTROL_FONT preference is set.
		Font font = getFont();

		Font controlFont  = m_Preferences.getFont( OptionKey.CONTROL_FONT );

		if ( controlFont != null )
		{
			try {
				// Keeps the preference's font name and style but replaces its size with
				// m_nButtonFontSize.
				font = new Font( controlFont.getName(), controlFont.getStyle(), getButtonFontSize() );
				}
				catch (NumberFormatException nfe) {};
		}

		return font;
	}
	
	public void resetButtons()
	{
		Component c;
		int index = 0;
		// getComponentAtIndex returns null past the last component, which ends the loop.
		while ( (c = getComponentAtIndex( index )) != null )
		{
			if (c instanceof SierraToolbarButton )
			{
				SierraToolbarButton	button = (SierraToolbarButton)c;
				NamedAction action = null;
				// skip entries that are not NamedActions
				try {
					// Uses the same index into m_ActionList, relying on the two lists staying
					// aligned.
					action = (NamedAction)m_ActionList.get( index );
				} catch (ClassCastException e) 
				{ 
					index++;
					continue; 
				}

				String sButtonLabel = (String)action.getValue( "ShortName" );
				if ( sButtonLabel == null )
					sButtonLabel = (String)action.getValue( "Name" );
				String sTooltip = getToolTipText(action);
				IconProxy iconProxy = (IconProxy)action.getValue( "IconProxy" );

				setButton( button, sButtonLabel, sTooltip, iconProxy );
			}
			index++;
		}
	}

	private void scaleIcon( ImageIcon icon )
	{
		// A null icon, or one whose size is still unknown (negative), is left unchanged.
		if ( icon == null )
			return;

		int width = icon.getIconWidth();
		int height = icon.getIconHeight();

		if (width < 0 || height < 0)
			return;

		// Any icon not already 50 by 50 is rescaled to that size, matching the button dimensions.
		if (width != 50 || height != 50)
		{
                        resourceutil util  = resourceutil.getInstance();
			icon.setImage( util.scaleImage(icon.getImage(), 50, 50 ) );
		}
	}
	
	/*
	 * helper method to create a more detailed tooltip based on the accelerator key.
	 * 
	 * @param a Action
	 * @return String tooltip text
	 */
	 public static String getToolTipText(Action a)
	{
		String sDesc = (String)a.getValue( "ShortDescription" );

		// A null or empty description is returned unchanged, so no accelerator text is added to
		// it.
		if ( sDesc == null || sDesc.length() == 0 )
		{
			return sDesc;
		}

		KeyStroke accel = (KeyStroke)a.getValue( "AcceleratorKey" );
		if ( accel == null )
		{
			return sDesc;
		}

		StringBuilder buf = new StringBuilder();

		buf.append( sDesc );
		buf.append( ' ' );

		// Example: description "Save record" with accelerator Ctrl+S gives "Save record Ctrl-S";
		// without modifiers the hyphen is dropped.
		int modifiers = accel.getModifiers();
		if (modifiers > 0)
		{
			buf.append( KeyEvent.getKeyModifiersText(modifiers) );
			buf.append( '-' );
		}

		buf.append( KeyEvent.getKeyText(accel.getKeyCode()) );

		return buf.toString();
	}
	
	public Insets getInsets()
	{
		// Fixed padding of 4 at the top and bottom and 10 at each side, regardless of the border.
		return new Insets( 4, 10, 4, 10 );
	}
	
	// callback from UIManager on property changes, e.g. when LAF has changed.
	public void propertyChange( PropertyChangeEvent e )
	{
		String name = e.getPropertyName();
		
		// Only a look-and-feel change rebuilds the UI tree, the font and the button labels; every
		// UIManager property change still causes a relayout and repaint.
		if ( name.equals( "lookAndFeel" ) )
		{
			SwingUtilities.updateComponentTreeUI(this);
			m_ButtonFont = getButtonFont();
			resetButtons();
		}

        revalidateContentPane();
		repaint();
	}

	public void clear()
	{
		// Stops the UIManager from keeping a reference to this toolbar.
		UIManager.removePropertyChangeListener( this );

		// Goes from the last index down so removing a component does not shift the positions still
		// to be visited.
		for (int i = m_ActionList.size()-1; i>=0; i--)
			remove(getComponentAtIndex(i));

		m_ActionList.clear();
		// add, remove and resetButtons dereference these lists, so the toolbar cannot be used
		// after clear.
		m_ActionList = null;
		
		m_ActionOrder.clear();
		m_ActionOrder = null;
		
	}
		// static method to set mode
	public static void setMode( int nMode )
	{
		// Does not change toolbars that already exist; only later no-argument constructions read
		// it.
		m_nMode = nMode;
	}

    /**
	  * Creates a listener that forwards action property changes,
	  * including the tooltip text, to the button.
	  */
	protected PropertyChangeListener createActionChangeListener(JButton b) {
		// Protected so a subclass can supply a different listener for each button.
		PropertyChangeListener pcl = new ActionChangedListener(b);
        
		return pcl;
	}

	/**
	 * Keeps a toolbar button in sync with the properties of its action.
	 */
	private class ActionChangedListener implements PropertyChangeListener {
        
		
		final JButton button;
        
		ActionChangedListener(JButton b) {
			this.button = b;
		}
        
		/**
		 * The Name property sets the button's full text, even when ShortName supplied the label.
		 * An accelerator change rebuilds the tooltip, and any other property is ignored.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			if (e.getPropertyName().equals(Action.NAME)) {
				String text = (String) e.getNewValue();
				button.setText(text);
				button.repaint();
			} else if (propertyName.equals("enabled")) {
				// The enabled value is unboxed directly from the event's new value.
				Boolean enabledState = (Boolean) e.getNewValue();
				button.setEnabled(enabledState.booleanValue());
				button.repaint();
		    } else if (e.getPropertyName().equals(Action.SMALL_ICON)) {
				Icon icon = (Icon) e.getNewValue();
				button.setIcon(icon);
				button.invalidate();
				button.repaint();
		    } else if (e.getPropertyName().equals(Action.ACCELERATOR_KEY)) {
				Action a = (Action)e.getSource();
				button.setToolTipText(iiitoolbar.getToolTipText(a));
		    }
		}
	}
	
}
