/*
 * Renders one table cell as a vertical stack, between top and bottom glue, of a jacket image
 * label, a hyperlink that starts hidden and a read-only text pane, and picks per entry type
 * whether the jacket or a status text shows. Each render call first sets panel and child colours
 * from the selection state, then branches on the entry's runtime type. Item entries ask
 * milstdprotocol for a hold status and otherwise use fixcode table 88, while resource entries use
 * table 178. Bib, order and program entries take their jacket icon from the table model. Every
 * child shares the panel's mouse listener and receives its key listeners, so input on a child is
 * handled as if it were on the panel.
 */
package com.taltalix.browse2;

import com.taltalix.AppContext;
import com.taltalix.SierraColor;
import com.taltalix.computil;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.resourceutil;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXHyperlink;

public class ProJacketRenderer extends DefaultProBrowseRenderer
{
    
	private resourceutil util=resourceutil.getInstance();
	/**
	 * A label used to display the book jacket.
	 */
	private JLabel bookJacket;
	/**
	 * A label used to display a string next to the book jacket.
	 */
	private JTextPane textLabel;
	/**
	 * A link used to display a link next to the book jacket for urls.
	 */
	private JXHyperlink urlLink;

	/**
	 * used to set the vertical alignment of the text area next to the jacket
	 */
	private int im_nAlignment;

	public static final int INITIAL_WIDTH = 100;

    public ProJacketRenderer(BrowseTableModel bmodel, ProBrowseTable btable)
    {
        super(bmodel, btable);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(true);


        ComponentOrientation orient = computil.getDefaultComponentOrientation();
        // Text alignment follows the default component orientation: left for left-to-right
        // locales, right otherwise.
        im_nAlignment = orient.isLeftToRight() ? JLabel.LEFT : JLabel.RIGHT;

        add(Box.createVerticalGlue());

        // create book jacket label
        bookJacket = new FixedSizeLabel();
        // Opaque so the background set on each render fills the jacket area behind the image.
        bookJacket.setOpaque(true);
        add(bookJacket);
        bookJacket.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        // The panel listens on each child, so a click on any visible child reaches the same
        // handler as a click on the panel.
        bookJacket.addMouseListener(this);

        // create urlLink
        urlLink = new JXHyperlink();
        // Starts hidden, like the text pane, so a new renderer shows only the jacket.
        urlLink.setVisible(false);
        urlLink.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(urlLink);
        urlLink.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        urlLink.addMouseListener(this);

        //create the text label
        textLabel = new JTextPane();
        textLabel.setEditable(false);
        textLabel.setAlignmentY(im_nAlignment);
        textLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        textLabel.setVisible(false);
        add(textLabel);
        textLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);

        add(Box.createVerticalGlue());
        textLabel.addMouseListener(this);
    }

    // ProJacketRenderer should also add the key listener to the components
    @Override
    public void addKeyListenerToComponents(KeyListener kl)
    {
        // Key events go to the focused component, so the listener is added to the panel and to
        // each child to catch keys pressed on whichever of them has focus.
        addKeyListener(kl);
        if (bookJacket != null)
        {
            bookJacket.addKeyListener(kl);
        }
        if (urlLink != null)
        {
            urlLink.addKeyListener(kl);
        }
        if (textLabel != null)
        {
            textLabel.addKeyListener(kl);
        }
    }

    @Override
    public void removeKeyListenerFromComponents(KeyListener kl)
    {
        // Mirrors addKeyListenerToComponents, detaching the listener from the panel and from each
        // child it was added to.
        removeKeyListener(kl);
        if (bookJacket != null)
        {
            bookJacket.removeKeyListener(kl);
        }
        if (urlLink != null)
        {
            urlLink.removeKeyListener(kl);
        }
        if (textLabel != null)
        {
            textLabel.removeKeyListener(kl);
        }
    }

    /**
     * Label that draws an ImageIcon at a fixed 69 by 90 pixels, centred in its bounds whatever the
     * cell size; any other icon, or no icon, uses normal JLabel painting.
     */
    static class FixedSizeLabel extends JLabel
    {
	    @Override
	    public void paintComponent(Graphics g) {
			int height = this.getHeight();
			int width = this.getWidth();
			
			Color background = this.getBackground();
			g.setColor(background);
			
			// fill with background before
			Rectangle rect = this.getBounds();
			// The background is filled by hand because the image branch skips
			// super.paintComponent, which would otherwise paint it.
			g.fillRect(0, 0, rect.width, rect.height);
			
			Icon icon = this.getIcon();
			if (icon instanceof ImageIcon) {
				// calculate in ways so that size still after resize is fixed fit with best quality and width/height locked
				ImageIcon imageIcon = (ImageIcon) icon;				
				// using height to fit into 69x90 window, the the width scale appropriately
				final float DEFAULT_HEIGHT = 90.0f;
				final float scaleVal = DEFAULT_HEIGHT/imageIcon.getIconHeight();
				
				int nHeight = (int) ((float)imageIcon.getIconHeight()*scaleVal);
				int nWidth = (int) ((float)imageIcon.getIconWidth()*scaleVal);
				
				final int X_CENTER = 69;
				final int Y_CENTER = 90;
				// Worked example: in a 100 by 120 label the image is drawn at ((100-69)/2,
				// (120-90)/2) = (15, 15) and stretched to 69 by 90, so the source aspect ratio is
				// not kept.
				g.drawImage(((ImageIcon)icon).getImage(), (width-X_CENTER)/2, (height-Y_CENTER)/2, X_CENTER, Y_CENTER, null);
			} else {
				super.paintComponent(g);
			}
	    }
	}
    
    public JTextPane getTextLabel()
    {
    	return textLabel;
    }

    public JLabel getBookJacket()
    {
    	return bookJacket;
    }
    
    /**
     * One instance renders every cell, so text, icon and visibility carry over from the previous
     * cell unless a branch resets them. The web-skin cssClass is updated before any branch
     * returns.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int rowIndex,
			int vColIndex)
    {

	// Initialize the color
    if (isSelected) {
    	// Only backgrounds change on selection; foregrounds keep the values set by the last
    	// unselected render.
    	setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
    	getTextLabel().setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
    	getBookJacket().setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
    }
    else {
    	setForeground(UIManager.getColor("Table.foreground"));
    	setBackground(UIManager.getColor("Table.background"));
    	getBookJacket().setForeground(UIManager.getColor("Table.foreground"));
    	getBookJacket().setBackground(UIManager.getColor("Table.background"));
    	getTextLabel().setForeground(UIManager.getColor("Table.foreground"));
    	getTextLabel().setBackground(UIManager.getColor("Table.background"));
    }
    setFont(table.getFont()); 

    // The border is cleared on every call, so the cell never shows a focus border, whatever
    // hasFocus is.
    setBorder(new EmptyBorder(0, 0, 0, 0));
    if (AppContext.isWebSkin()) {
        this.putClientProperty("cssClass", isSelected ? "selected" : "");
    }


    //something is wrong it should not be null - nothing to render
    if (value == null)
    {
        return null;
    }

    if (value instanceof indexentryPro)
    {
        indexentryPro e = (indexentryPro)value;

        if (e instanceof ItemEntryPro)
        {
            ItemEntryPro ipe = (ItemEntryPro) e;
            String status = ipe.getItemStatus();
            if (status!=null)
            {
                String statusStr = "";
                try {
                    // The record number's first character is dropped before parsing, so "i1234"
                    // gives 1234; a remainder that is not a number throws and lands in the catch
                    // fallback.
                    Integer itemRecnum = Integer.valueOf(ipe.getRecnum().substring(1));
                    Hashtable ht = milstdprotocol.getHoldStatus(new RecordID(RecordType.ITEM, itemRecnum));
                    statusStr = (String) ht.get("holdstatus");
                    String translateCheckedOutStatus = milstring.getInstance().getString("checked out");
                    // Case-insensitive prefix test against the translated "checked out" text, so a
                    // hold status that starts with it becomes "Not Available".
                    if (statusStr.toLowerCase().startsWith(translateCheckedOutStatus.toLowerCase()))
                    {
                        //record is checked out so it is not availble
                        statusStr = "Not Available";
                    }
                    else
                    {
                        statusStr = getFixcodeStatusStr(status);
                    }
                } catch(Exception ex) {
                    // Any failure in parsing, in the hold lookup or in reading holdstatus,
                    // including a missing entry, falls back to the fixcode description of the
                    // item's own status.
                    statusStr = getFixcodeStatusStr(status);
                }
                getTextLabel().setText(statusStr);
                getTextLabel().setVisible(true);
                getBookJacket().setVisible(false);
            }
            else
            {
                // The text pane stays visible with empty text, and the jacket is hidden.
                getTextLabel().setText("");
                getTextLabel().setVisible(true);
                getBookJacket().setVisible(false);
            }

	    return this;
        }
	else if (e instanceof ResourceEntryPro)
	{
	    ResourceEntryPro resourceItem=(ResourceEntryPro)e;
	    bookJacket.setVisible(false);
	    String status=resourceItem.getResourceStatus();
	    if(status!=null)
		{
		    // Resource status codes are described from fixcode table 178; item codes use table 88.
		    String statusStr=fixcodes.getInstance().getDescription("178",status);
		    textLabel.setText(statusStr);
		}
	    else 
		{
		    textLabel.setText("");
		}
	    textLabel.setVisible(true);
	    return this;
	}
	else if (e instanceof VendWSEntryPro)
	{	
		VendWSEntryPro v = (VendWSEntryPro) e;
		String sAvail =  v.getAvailability();
		textLabel.setText(sAvail);
		textLabel.setVisible(true);
		bookJacket.setVisible(false);
		return this;
	}
	else if (e instanceof SimpleBibEntryPro || e instanceof RoutEntryPro)
	{	
		// Simple bib and routing entries show a blank text pane in place of the jacket.
		String sAvail = "";
		textLabel.setText(sAvail);
		textLabel.setVisible(true);
		bookJacket.setVisible(false);
		return this;
	}
        else if (e instanceof PatronEntryPro)
        {
            PatronEntryPro p = (PatronEntryPro) e;

		String message = p.getPatronMessage();

		// With no message the pane is hidden, so the cell shows neither text nor jacket.
		if (message != null)
		{
			textLabel.setText(message);
			textLabel.setVisible(true);
		}
		else
		{
			textLabel.setText(message);
			textLabel.setVisible(false);
		}
		urlLink.setVisible(false);
		bookJacket.setVisible(false);
 	        return this;
       }
       else if((!(e instanceof BibEntryPro)) && (!(e instanceof OrderEntryPro)) && (!(e instanceof ProgramEntryPro))){    
	   //other entry types show an empty jacket and no text

	       bookJacket.setIcon(null);
		textLabel.setVisible(false);
		urlLink.setVisible(false);
		bookJacket.setVisible(true);

	   return this;
       }

            // Bib, order and program entries show only the jacket, with the icon from a
            // BasicBrowseTableModel or no icon for any other model.
            textLabel.setVisible(false);
            urlLink.setVisible(false);
            bookJacket.setVisible(true);
            TableModel model = table.getModel();
            if (model instanceof BasicBrowseTableModel) {
       		Icon icon = ((BasicBrowseTableModel)model).getIcon(e);
       		bookJacket.setIcon(icon);
            }
	    else {
        		bookJacket.setIcon(null);
	    }
        }
	// A non-null value that is not an indexentryPro returns the panel as the previous cell left
	// it, apart from colours and border.
	return this;
    }

    private String getFixcodeStatusStr(String status)
    {
        // Item status codes are looked up in fixcode table 88.
        String statusStr = fixcodes.getInstance().getDescription("88",status);
        return statusStr;
    }

    private static void open(URI uri)
    {
        // Opens the URI in the system browser only when the desktop API is supported; an
        // IOException from the launch is ignored.
        if (Desktop.isDesktopSupported())
        {
            Desktop desktop = Desktop.getDesktop();
            try
            {
                desktop.browse(uri);
            } catch (IOException e)
            {
            }
        }
    }
}
