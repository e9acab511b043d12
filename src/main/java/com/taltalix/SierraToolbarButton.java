/*
 * Toolbar button that paints itself instead of using JButton's painting: an icon drawn into a
 * fixed rectangle, and optionally a label under it. Icons come either from an IconProxy resolved
 * through ResourceManager or from two icons passed in directly; setupIcons loads them, falling
 * back to a lazy load on first paint. A mouse listener swaps the displayed icon on press, release,
 * enter and exit. setPreferredSize works out the icon rectangle and a faded copy of the icon,
 * which paintComponent draws when the button is disabled.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class SierraToolbarButton extends JButton{

	/**
	 * imageIcon is the normal icon, restored on release and exit; imageROIcon is the rollover icon
	 * for directly given icons.
	 */
	ImageIcon imageIcon;
	ImageIcon imageROIcon;	
	iiitoolbar toolbar; 
	/**
	 * bi holds a copy of the icon that is drawn through rop when the button is disabled.
	 */
	BufferedImage bi;
	RescaleOp rop ;	
	IconProxy iconProxy;

	/**
	 * Icon rectangle computed by setPreferredSize; x and y stay -1 until that runs.
	 */
	int x = -1;
	int y = -1;
	int w = 0;
	int h = 0;
	
	public SierraToolbarButton(String name,Icon stdIcon, Icon roIcon)
	{	
		// The icons are cast to ImageIcon in the main constructor, so any other Icon type throws
		// ClassCastException.
		this(name, (IconProxy) null, stdIcon, roIcon);
	}
	
	public SierraToolbarButton(String name, IconProxy iconProxy)
	{
		this(name, iconProxy, (Icon) null, (Icon) null);
	}
	
	public void setText(String text)
	{
		// Only under the web skin with AjaxSwing running are all '&' characters dropped; a null
		// text passes through unchanged.
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
			if (text != null) {
				text = text.replace("&", "");
			}
		}
		super.setText(text);
	}
	
	public SierraToolbarButton(String name, IconProxy iconProxy, Icon stdIcon, Icon roIcon)
	{
		super(name);
		this.iconProxy = iconProxy;
		this.imageIcon = (ImageIcon)stdIcon;	
		// Under that same condition the rollover icon is the standard icon, so hovering shows no
		// change.
		if (AppContext.isWebSkin() && com.creamtec.ajaxswing.AjaxSwingManager.isAjaxSwingRunning()) {
			this.imageROIcon = (ImageIcon)stdIcon;
		} else {
			this.imageROIcon = (ImageIcon)roIcon;
		}
		// Swing's own rollover and content fill are off; the mouse listener swaps icons itself and
		// paintComponent draws whatever getIcon returns.
		setRolloverEnabled(false);		
		setContentAreaFilled(false);
		// Goes through the overridden setPreferredSize to set the icon rectangle; no icon is set
		// yet, so the faded copy is not built here.
		setPreferredSize(new Dimension(50,50));
		this.addMouseListener(new MouseAdapter(){
							
				public void mousePressed(MouseEvent me)
				{			 
					// A press on an enabled button shows the proxy's pressed icon when one
					// resolves; under the web skin the button also takes focus.
					if(SierraToolbarButton.this.isEnabled())
							
					{
						if (AppContext.isWebSkin())
						{
							SierraToolbarButton.this.requestFocusInWindow();
						}
						if(SierraToolbarButton.this.iconProxy != null) {
							IconProxy pressedProxy = SierraToolbarButton.this.iconProxy.getPressedIconProxy();
							if(pressedProxy != null) {
								SierraToolbarButton.this.setIcon((ImageIcon) ResourceManager.getInstance().getIcon(pressedProxy));
							}
						}
					}	
				}
				public void mouseReleased(MouseEvent me)
				{							
					// Release restores the normal icon whether or not the button is enabled.
					SierraToolbarButton.this.setIcon(SierraToolbarButton.this.imageIcon);				
				}
				public void mouseEntered(MouseEvent me)
				{
					// The rollover icon is the one installed by setupIcons.
					if (SierraToolbarButton.this.isEnabled() && SierraToolbarButton.this.getRolloverIcon() != null) {
						SierraToolbarButton.this.setIcon(SierraToolbarButton.this.getRolloverIcon());
					}
				}
				public void mouseExited(MouseEvent me)
				{
					if(SierraToolbarButton.this.isEnabled())
					{
						SierraToolbarButton.this.setIcon(SierraToolbarButton.this.imageIcon);				
					}					
				}
		});		
	}
	
	/**
	 * Empty overrides, so mnemonic calls leave the button unchanged.
	 */
	public void setMnemonic(int mnemonic){
	}
	
	public void setDisplayedMnemonicIndex(int index) throws IllegalArgumentException{
	}
	
	/**
	 * Loads the new proxy's icons immediately instead of waiting for the next paint.
	 */
	public void setIconProxy(IconProxy iconProxy) {
		this.iconProxy = iconProxy;
		setupIcons(iconProxy);
	}
	
	/**
	 * With a proxy, icons come from ResourceManager; without one, both directly given icons must
	 * be present. When neither path applies, only a message is printed.
	 */
	private void setupIcons(IconProxy iconProxy) {
		if(iconProxy != null) {
			imageIcon = (ImageIcon) ResourceManager.getInstance().getIcon(iconProxy);
			setIcon(imageIcon);
			
			if(imageIcon!=null)
			{
			    float offsets[] = new float[4];
			    // For an ARGB image the bands are red, green, blue and alpha, so colour is kept
			    // and opacity drops to 30%, giving the faded disabled look.
			    float scales[] = {1.0f, 1.0f, 1.0f, 0.3f};
			    rop = new RescaleOp(scales, offsets, null);
				bi  = new BufferedImage(SierraGUIUtils.TOOL_BAR_ICON_WIDTH, SierraGUIUtils.TOOL_BAR_ICON_HEIGHT,BufferedImage.TYPE_INT_ARGB);
				Image image = ((ImageIcon)getIcon()).getImage();
				// Rescaling happens only when the image differs from the toolbar icon size.
				if (image.getHeight(this) != bi.getHeight() || image.getWidth(this) != bi.getWidth()){
					image = image.getScaledInstance(bi.getWidth(),bi.getHeight(),Image.SCALE_AREA_AVERAGING);
				}
				Graphics g2 = bi.getGraphics();
				g2.drawImage(image,0,0,bi.getWidth(),bi.getHeight(),null);
				g2.dispose();
			}else {
				System.out.println("Failed to load icon: " + iconProxy.getLogicalName());
			}
			// Pressed and rollover icons are still looked up even when the main icon failed to
			// load.
			Icon icon = null;
			IconProxy pressedProxy = iconProxy.getPressedIconProxy();
			if(pressedProxy != null) {
				icon = ResourceManager.getInstance().getIcon(pressedProxy);
			}
			if(icon != null) {
				setPressedIcon(icon);
			}
			icon = null;
			IconProxy rollOverProxy = iconProxy.getRollOverIconProxy();
			if(rollOverProxy != null) {
				icon = ResourceManager.getInstance().getIcon(rollOverProxy);
			}
			if(icon != null) {
				setRolloverIcon(icon);
			}
		}
		else if (imageIcon !=null && imageROIcon !=null)
		{
			
			// Directly given icons: the standard icon is shown and the rollover icon is
			// registered, then the faded copy is built the same way.
			setIcon(imageIcon);
			setRolloverIcon(imageROIcon);
			
		    float offsets[] = new float[4];
		    float scales[] = {1.0f, 1.0f, 1.0f, 0.3f};
		    rop = new RescaleOp(scales, offsets, null);
			bi  = new BufferedImage(SierraGUIUtils.TOOL_BAR_ICON_WIDTH, SierraGUIUtils.TOOL_BAR_ICON_HEIGHT,BufferedImage.TYPE_INT_ARGB);
			Image image = ((ImageIcon)getIcon()).getImage();
			if (image.getHeight(this) != bi.getHeight() || image.getWidth(this) != bi.getWidth()){
				image = image.getScaledInstance(bi.getWidth(),bi.getHeight(),Image.SCALE_AREA_AVERAGING);
			}
			Graphics g2 = bi.getGraphics();
			g2.drawImage(image,0,0,bi.getWidth(),bi.getHeight(),null);
			g2.dispose();
		}
		else {
			System.out.println("Failed to load icon");
		}
	}
	
	public void paintComponent(Graphics g)
	{
		// Lazy loading: while no icon is set, every paint calls setupIcons again.
		if(getIcon() == null) {
			setupIcons(this.iconProxy);
		}
			
		Graphics2D g2d = (Graphics2D)g;
		
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
		g2d.setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY );
		g2d.setRenderingHint( RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_ENABLE );
				
		// The icon is stretched into the x, y, w, h rectangle. When disabled, the faded bi is
		// drawn through rop instead, at bi's own size.
		if(getIcon()!=null)
			if(isEnabled())
				g2d.drawImage(((ImageIcon)getIcon()).getImage(),  x, y, w,h, this);
			else {
				g2d.drawImage(bi,rop,x,y);
			}
		String label = getText();
		// The label is painted only when toolbar option 1 is active.
		if(SierraGUIUtils.getToolBarOption() == 1 && label!=null)
		{
			FontRenderContext frc = new FontRenderContext(null, false, false);
			g2d.setFont(SierraGUIUtils.TB_LABEL_FONT);		
			if(isEnabled())
				g2d.setColor(SierraColor.TOOLBAR_FOREGROUND);
			else 
				g2d.setColor(SierraColor.TOOLBAR_FOREGROUND_D);
			Rectangle2D r = SierraGUIUtils.TB_LABEL_FONT.getStringBounds(label, frc);
			// Horizontal space left after padding on both sides, halved to centre the label; a
			// negative value means it does not fit.
			float xMargin = (float) (this.getWidth() - r.getWidth() - (2* SierraGUIUtils.TB_PADDING))/2;
			boolean cut = false;
			// Shorten long labels until they fit, then append an ellipsis
			while(xMargin<0 && label.length() > 0)
			{
				// Each pass drops one character and measures the shortened label with "..."
				// appended. The loop stops once it fits or the label is empty.
				label = label.substring(0, label.length()-1);
				r = SierraGUIUtils.TB_LABEL_FONT.getStringBounds(label+"...", frc);
				xMargin = (float) (this.getWidth() - r.getWidth() - (2* SierraGUIUtils.TB_PADDING))/2;
				cut = true;
			}
			// Baseline 4 px above the bottom edge, below the icon.
			float yMargin = this.getHeight() - 4;			
			g2d.drawString(label + ((cut)? "...":""),xMargin + SierraGUIUtils.TB_PADDING, yMargin); 
		}		
	}
	/**
	 * Example: 50x50 with a 32 px icon size gives x = 9 and w = 32. y is centred the same way only
	 * for toolbar option 2; otherwise the icon sits at the top.
	 */
	public void setPreferredSize(Dimension d)
	{
		super.setPreferredSize(d);
		w = (int)d.getWidth();
		h = (int)d.getHeight();
		
		if( w > SierraGUIUtils.TOOL_BAR_ICON_WIDTH)
		{
			x = (w - SierraGUIUtils.TOOL_BAR_ICON_WIDTH) / 2;
			w = SierraGUIUtils.TOOL_BAR_ICON_WIDTH;
		}
		else x = 0;
		if( h > SierraGUIUtils.TOOL_BAR_ICON_HEIGHT)
		{
			if(SierraGUIUtils.getToolBarOption() == 2)
				y = (h - SierraGUIUtils.TOOL_BAR_ICON_HEIGHT) / 2;
			else 
				y = 0;			
			h = SierraGUIUtils.TOOL_BAR_ICON_HEIGHT;
		}
		else y = 0;
		// Rebuilds the faded copy at the icon rectangle's size from whatever icon is currently
		// set.
		if(getIcon()!=null && ((ImageIcon)getIcon()).getImage()!=null)
		{			
		    float offsets[] = new float[4];
		    float scales[] = {1.0f, 1.0f, 1.0f, 0.3f};
		    rop = new RescaleOp(scales, offsets, null);
			bi  = new BufferedImage(w, h,BufferedImage.TYPE_INT_ARGB);
			Graphics g2 = bi.getGraphics();
			g2.drawImage(((ImageIcon)getIcon()).getImage(),0,0,w,h,null);
			g2.dispose();
		}
		else if(iconProxy != null) {
			System.out.println("Failed to load icon: " + iconProxy.getLogicalName());
		}
		
	}
	/**
	 * All three size getters return 50x50 regardless of what setPreferredSize was given.
	 */
	public Dimension getMinimumSize()
	{
		return new Dimension(50,50);
	}
	public Dimension getPreferredSize()
	{
		return new Dimension(50,50);
	}
	public Dimension getMaximumSize()
	{
		return new Dimension(50,50);
	}
	/**
	 * Tooltip appears 5 px in from the left, at the button's bottom edge.
	 */
	public Point getToolTipLocation(MouseEvent me)
	{			
		return new Point(5,this.getHeight());
	}
}
