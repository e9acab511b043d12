/*
 * Shows one record in a brief pane: the record display sits inside a rounded box, with a
 * book-jacket display beside it when that is turned on. updateView decides whether to show the
 * jacket. It is always shown when display-all is set; otherwise the SHOW_BOOK_JACKET option
 * decides, for bib records, and for program records when the program mode is "milprog". updateView
 * then calls pack to rebuild the whole component tree and hands the record to the jacket display.
 * pack also applies fixed sizes through portionSize and re-attaches the stored key listener.
 * getPreferredSize reads the outer box that pack last built.
 */
package com.taltalix;

import com.taltalix.common.record.Record;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 *	This is a brief display of a bibliographic record.
 */
public class bibBriefDisplay extends BriefDisplay {

	/**
	 *	Private data
	 */
	private iiipanel m_panel;
        private ResourceModel m_resourceModel;
/**
 *	The resource display shows the book jacket.
 *	It takes a resource model in its constructor and
 *	receives the record to display in updateView.
 */

	private BriefResourceDisplay m_resourceDisplay;
		
	/**
	 * When true, updateView turns the jacket on without looking at the login option.
	 */
	private boolean	m_bDisplayAll = false;
	/**
	 * Set by updateView for each record; pack and getPreferredSize read it together with the allow
	 * flag.
	 */
	private boolean m_bDisplayBookJacket = false;
	/**
	 * A gate on the jacket; updateView clears it for a moment so that other record types pack
	 * without a jacket, then puts its old value back.
	 */
	private boolean m_bAllowDisplayBookJacket = true;
	/**
	 * When true, the fixed 600- and 410-wide sizes are skipped and the layout manager sizes the
	 * pane.
	 */
	private boolean m_bUseMediaDisplaySizes = false;
	/**
	 * Kept so that each pack can attach it again after removeAll, and so that it can be detached
	 * later.
	 */
	private KeyListener m_keyListener;
	
	/**
	 * pack assigns this twice; in the end it holds the outermost horizontal box, which
	 * getPreferredSize and portionSize work on.
	 */
	private Box	hBox;			// last box of the brief pane

	public bibBriefDisplay()	{
		this(ResourceModel.createModel(), false);
	}
	
	public bibBriefDisplay(boolean useMediaDisplaySizes) {
		this(ResourceModel.createModel(), useMediaDisplaySizes);
	}

        public bibBriefDisplay(int height) {
                this(ResourceModel.createModel(), 
                        false, height);
        }
        
        public bibBriefDisplay(ResourceModel model) {
            this(model,false);
        }

        /**
         * Constructor
         * @param model		The resource model for the book jacket display
         */
	public bibBriefDisplay(ResourceModel model, 
            boolean useMediaDisplaySizes) {
            this(model, useMediaDisplaySizes, 0);
        }
        public bibBriefDisplay(ResourceModel model, 
            boolean useMediaDisplaySizes, int height) {
		// The superclass gets the negation of the media-size flag as its second argument.
		super(RecordType.BIB,
                      !useMediaDisplaySizes);
		m_resourceModel = model;
		m_bUseMediaDisplaySizes = useMediaDisplaySizes;
                // When we are using Media sized book jackets, 
                // let the layout manager figure out our height
                if (!m_bUseMediaDisplaySizes) {
                    // A height that is not positive falls back to 100, so height 0 gives 600x100
                    // and height 150 gives 600x150.
                    Dimension d = 
                        new Dimension(
                              600,
                            (height > 0) ? 
                                height : 
                                100 );
                    setSize(d);
                    setPreferredSize(d);
                }
        }
        
        public void setKeyListener(KeyListener kl) {
            m_keyListener = kl;
        }
        
        public void removeKeyListenerFromComponents() {
            if (m_keyListener != null) {
                removeKeyListener(m_keyListener);
                if (m_resourceDisplay != null) {
                    m_resourceDisplay.removeKeyListenerFromComponents(m_keyListener);
                }
            }
            // Cleared even when it was already null, so later packs attach nothing.
            m_keyListener = null;
        }

    	public void	setDisplayAll(boolean b)
	{
            m_bDisplayAll = b;
	}
        
    	public void	setAllowDisplayBookJacket(boolean b)
	{
            m_bAllowDisplayBookJacket = b;
	}

    public ResourceModel getResourceModel() {
		return m_resourceModel;
	}

    // Add the size created from the inserted book jacket
    // and then just max-height the preferred size against
    // the desired preferred size.
    public Dimension getPreferredSize() {
    	// Before the first pack, hBox is null, so the superclass's preferred height is used.
    	int h = (int)((hBox == null) ? super.getPreferredSize().getHeight() : hBox.getPreferredSize().getHeight());
        if (m_bAllowDisplayBookJacket && 
                m_bDisplayBookJacket && 
                m_resourceDisplay != null)
            h = (int)Math.max(h, m_resourceDisplay.getPreferredSize().getHeight() + 26);
        // Adds a margin above and below plus 2 pixels; only the height is replaced, and the width
        // stays the superclass's.
        h += SierraGUIUtils.BRIEF_PANEL_MARGIN * 2 + 2;
        Dimension d = super.getPreferredSize();
        d.height = h;
        return d;
    }

	public void pack()
	{
		// Everything is rebuilt on each call, so repeated packs don't pile up children.
		removeAll();
		if (m_bAllowDisplayBookJacket && m_bDisplayBookJacket) {
			// The jacket display and its panel are made once, the first time a jacket is needed,
			// and reused after that.
			if (m_resourceDisplay == null) {
				m_resourceDisplay = new BriefResourceDisplay(m_resourceModel);
				m_resourceDisplay.setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
			}
			if (m_panel == null) {
				m_panel = new iiipanel(new BorderLayout()) {
					public Color getBackground() { return SierraColor.BRIEF_RECORD_PANE_BACKGROUND; }
				};
				m_panel.add(getDisplayRec(), BorderLayout.CENTER);
				// The jacket goes on the trailing side: EAST for left-to-right orientation, WEST
				// otherwise.
				m_panel.add(m_resourceDisplay,	computil.getDefaultComponentOrientation().isLeftToRight() ? BorderLayout.EAST : BorderLayout.WEST);
			}
			else {
				// Adding again puts the record display back in the panel, because a pack without a
				// jacket may have moved it straight into the box.
				m_panel.add(getDisplayRec(), BorderLayout.CENTER);
			}
			
			m_resourceDisplay.setShow(m_bDisplayBookJacket);
		}

		Box vBox = Box.createVerticalBox();
		
		// The inner box paints a filled rounded background and a rounded border behind its
		// children.
		hBox = new Box(BoxLayout.X_AXIS) {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);

				Graphics2D g2d = (Graphics2D) g;
				int height = getHeight();
				int width = getWidth();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2d.setColor(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
				g2d.fillRoundRect(0, 0, width, height, SierraGUIUtils.BRIEF_PATRON_PANE_ARC, SierraGUIUtils.BRIEF_PATRON_PANE_ARC);
				g2d.setColor(SierraColor.BRIEF_RECORD_PANE_BORDER);
				// One pixel less on each side keeps the border line inside the component's bounds.
				g2d.drawRoundRect(0, 0, width-1, height-1, SierraGUIUtils.BRIEF_PATRON_PANE_ARC, SierraGUIUtils.BRIEF_PATRON_PANE_ARC);
			}
		};
		vBox.add(Box.createVerticalStrut(SierraGUIUtils.BRIEF_PANEL_MARGIN));
		if (m_bAllowDisplayBookJacket && m_bDisplayBookJacket) 
			vBox.add(m_panel);
		else 
			vBox.add( getDisplayRec() );
		vBox.add(Box.createVerticalStrut(SierraGUIUtils.BRIEF_PANEL_MARGIN));
		// Struts as wide as the corner arc keep the content clear of the rounded corners.
		hBox.add(Box.createHorizontalStrut(SierraGUIUtils.BRIEF_PATRON_PANE_ARC));
		hBox.add(vBox);
		hBox.add(Box.createHorizontalStrut(SierraGUIUtils.BRIEF_PATRON_PANE_ARC));
		
		// A second wrapping adds outer margins above and below and 5 pixels at each side; hBox is
		// then pointed at the outermost box.
		vBox = Box.createVerticalBox();
		vBox.add(Box.createVerticalStrut(SierraGUIUtils.BRIEF_PANEL_MARGIN));
		vBox.add(hBox);
		vBox.add(Box.createVerticalStrut(SierraGUIUtils.BRIEF_PANEL_MARGIN));
		
		hBox = Box.createHorizontalBox();
		hBox.add(Box.createHorizontalStrut(5));
		hBox.add(vBox);
		hBox.add(Box.createHorizontalStrut(5));
		
		add(hBox, BorderLayout.CENTER);
		revalidate();
		// Fixes the sizes once the new tree is in place.
		portionSize();

    	if (m_keyListener != null) {
            addKeyListener(m_keyListener);
            if (m_resourceDisplay != null) {
                m_resourceDisplay.addKeyListenerToComponents(m_keyListener);  
            }
    	}
	}

	/**
	 * Without media sizes, the record display is fixed at 410x100; the outer box is always held at
	 * 410 wide and BRIEF_PANEL_PREFERRED_H tall once pack has built it.
	 */
	public void portionSize() {
            if (!m_bUseMediaDisplaySizes)
		getDisplayRec().setPreferredSize(
                    new Dimension(410,
				100));
		if (hBox != null) {
			hBox.setPreferredSize(
                            new Dimension(410,
				SierraGUIUtils.BRIEF_PANEL_PREFERRED_H));
			hBox.setMaximumSize(
                            new Dimension(410,
				SierraGUIUtils.BRIEF_PANEL_PREFERRED_H));
		}
	}

	
	protected void updateView(Record rec)
	{
		// Only bib records, and program records in "milprog" mode, can carry a jacket.
		if ((rec instanceof BibRecord
			|| (rec instanceof ProgramRecord && AppContext.getAppContext().getProgramMode().equals("milprog") ) )) {
			if (m_bDisplayAll) 
				m_bDisplayBookJacket = true;
			else {
				loginOptions opts = optionscache.getInstance();
				m_bDisplayBookJacket = opts.getBooleanValue(OptionKey.SHOW_BOOK_JACKET);
			}
			// pack must run before the record is handed over, since pack creates the jacket
			// display the first time.
			pack();

			if (m_bDisplayBookJacket && m_bAllowDisplayBookJacket) {
				if (rec instanceof ProgramRecord)
                                        m_resourceDisplay.setProgramRecord((ProgramRecord)rec);
				else m_resourceDisplay.setRecord((BibRecord) rec);
			}
                    
		} else {		// other records are shown without a book jacket
			// The allow flag is saved and restored, so a caller's setting survives a record type
			// that never gets a jacket.
			boolean b = m_bAllowDisplayBookJacket;
			
			m_bAllowDisplayBookJacket = false;
			pack();
			m_bAllowDisplayBookJacket = b;
		}
	}

	
}
