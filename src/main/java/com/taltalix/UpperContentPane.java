/*
 * Builds the window's top bar: a panel whose children sit in named slots of its own layout
 * manager, one component per slot. The getters for the label, mode label, button, combo, separator
 * and toolbar create and add a default component when they find the slot empty. The setters put a
 * given component in a slot or, given null, empty it. When a background image is shown, painting
 * tiles it across the panel and hands it to the toolbar and search panel, and layout hands those
 * two their bounds, so each can draw its part of the same image. The layout keeps a reference back
 * to the panel to learn whether the drop-shadow border is set, and the constructor links it before
 * any sizing.
 */
package com.taltalix;

import com.taltalix.programreg.MilProgScanBarcodePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * UpperContentPane is a graphical container for a label, a button,(mode label)
 * a combobox, and a toolbar Unlike other component, there is only one single
 * UpperContentPane component is created.
 */
public class UpperContentPane extends JPanel {
	/**
	 * Background image, loaded only when the background is shown; getImageIcon replaces it with a
	 * copy scaled to the pane's size at that moment.
	 */
	private Image image;
	/**
	 * Set once the image has been scaled, so getImageIcon scales at most once and a later resize
	 * does not rescale it.
	 */
	private boolean imageScaled = false;
	/**
	 * Whether paintComponent tiles the image; false under the web skin or when the caller asked
	 * for no background.
	 */
	private boolean m_bShowBackgroundImg = false;
	/**
	 * True once setDropShadow has set the shadow border; while it is set the layout adds 3 pixels
	 * of height and shortens the toolbar. setToolbar(null) clears it.
	 */
	private boolean m_bDropShadow = false;

	/**
	 * Creates an empty UpperContentPane
	 */
	public UpperContentPane(boolean showBackGround) {
		// The flag is computed inline because the super call must come first; the web skin always
		// turns the background image off, even when the caller asks for it.
		super(new UpperContentPaneLayout(!AppContext.isWebSkin() && showBackGround));
		// Same value again for the branch below. The layout is then given a back-reference to this
		// pane; its size methods call hasDropShadow through it, so the link must exist before the
		// first layout pass.
		showBackGround = !AppContext.isWebSkin() && showBackGround;
		((UpperContentPaneLayout) getLayout()).setUpperContentPane(this);
		if (showBackGround) {
			ImageIcon icon = new ImageIcon(
					SierraImage.getInstance().getImage(0, "sierra_upper_background.png"));
			image = icon.getImage();
			m_bShowBackgroundImg = showBackGround;
		} else {
			setBackground(SierraColor.TOP_PANE_BACKGROUND_COLOR);
		}
	}

	/**
	 * Default: background image on, unless the web skin is active.
	 */
	public UpperContentPane() {
		this(true);
	}

	public boolean hasDropShadow() {
		return m_bDropShadow;
	}

	/**
	 * Scales the image on the first call to the pane's current width and height and keeps the
	 * scaled copy; later calls return that copy unchanged, even after a resize. Returns null when
	 * no background image was loaded.
	 */
	public Image getImageIcon() {
		if (image != null) {
			if (!imageScaled) {
				image = image.getScaledInstance(getWidth(), getHeight(), Image.SCALE_AREA_AVERAGING);
				imageScaled = true;
			}
		}
		return image;
	}

	/**
	 * Lets the superclass fill the background only outside the web skin. When a background image
	 * is shown, it then tiles the image from left to right along the top and passes the unscaled
	 * image and its size to the toolbar and search panel.
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		if (!AppContext.isWebSkin())
			super.paintComponent(g2d);
		int width = getWidth();
		int height = getHeight();
		// tile the background image and hand it on to the toolbar and search panel
		if (image != null && m_bShowBackgroundImg) {
			int imgWidth = image.getWidth(this);
			int imgHeight = image.getHeight(this);

			int drawX = 0;
			// Each tile is the image's top-left part, its width capped by what is left of the pane
			// and its height by the pane. Example: a pane 500 wide and an image 200 wide give
			// tiles at x 0, 200 and 400, the last only 100 wide.
			int drawWidth = Math.min(width, imgWidth);
			int drawHeight = Math.min(height, imgHeight);

			while (drawX < width) {
				g2d.drawImage(image, drawX, 0, drawX + drawWidth, drawHeight, 0, 0, drawWidth, drawHeight,
						this);
				drawX += drawWidth;
				drawWidth = Math.min(width - drawX, imgWidth);
			}

			UpperContentPaneLayout layout = (UpperContentPaneLayout) getLayout();
			// getToolbar creates a toolbar if none exists, so painting with a background always
			// leaves a toolbar in place.
			getToolbar().setBackgroundImage(image, imgWidth, imgHeight);
			// The search panel must be one of the three types tested below; any other type reaches
			// the last cast.
			iiipanel searchpanel = getSearchPanel();
			if (searchpanel == null) {
				return;
			} else if (searchpanel instanceof mccheckpanel) {
				((mccheckpanel) searchpanel).setBackgroundImage(image, imgWidth, imgHeight);
			} else if (searchpanel instanceof MilProgScanBarcodePanel) {
				((MilProgScanBarcodePanel) searchpanel).setBackgroundImage(image, imgWidth, imgHeight);
			} else {
				((browse.BrowseSearchPanel) searchpanel).setBackgroundImage(image, imgWidth, imgHeight);
			}
		}
	}

	/**
	 * Rejects any other layout manager because every accessor here casts getLayout() to
	 * UpperContentPaneLayout; null is let through.
	 */
	public void setLayout(LayoutManager layout) {
		if (layout != null && !(layout instanceof UpperContentPaneLayout)) {
			throw new ClassCastException("layout of UpperContentPane must be a UpperContentPaneLayout");
		}
		super.setLayout(layout);
	}

	public UpperContentPaneLayout getUpperContentPaneLayout() {
		return (UpperContentPaneLayout) getLayout();
	}

	/**
	 * Looks up the component held in a named layout slot, not a child found by Swing's name
	 * property; returns null when the slot is empty.
	 */
	public Component getComponent(String name) {
		return getUpperContentPaneLayout().getChild(name);
	}

	/**
	 * Created on the first call: bold, six points larger than the default font, with 5 pixels of
	 * padding on each side. Later calls return whatever holds the label slot, including a label
	 * set with setLabel.
	 */
	public JLabel getLabel() {
		JLabel label = (JLabel) getComponent(UpperContentPaneLayout.LABEL);
		if (label == null) {
			label = new JLabel();
			Font f = label.getFont();
			label.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 6));
			label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			label.setForeground(SierraColor.PRODUCT_LABEL_COLOR);
			add(label, UpperContentPaneLayout.LABEL);
		}
		return label;
	}

	/**
	 * Same lazy creation as getLabel, but with a transparent background and its own colour, in the
	 * mode-label slot.
	 */
	public JLabel getModeLabel() {
		JLabel label = (JLabel) getComponent(UpperContentPaneLayout.MODE_LABEL);
		if (label == null) {
			label = new JLabel();
			Font f = label.getFont();
			label.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 6));
			label.setOpaque(false);
			label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			label.setForeground(SierraColor.MODE_LABEL_COLOR);
			add(label, UpperContentPaneLayout.MODE_LABEL);
		}
		return label;
	}

	/**
	 * Created lazily with no border, in a bold font six points larger than the default.
	 */
	public JButton getButton() {
		JButton button = (JButton) getComponent(UpperContentPaneLayout.BUTTON);
		if (button == null) {
			button = new JButton();
			Font f = button.getFont();
			button.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 6));
			button.setBorder(BorderFactory.createEmptyBorder());
			add(button, UpperContentPaneLayout.BUTTON);
		}
		return button;
	}

	/**
	 * Since we combo is here in the top pane, we do not allow mouse enter to
	 * change the combo's selection until use has clicked it
	 * 
	 */
	public unselectableEntryComboBox getComboBox() {
		// Created on the first call and put in the combo slot; later calls return the stored one.
		unselectableEntryComboBox combo = (unselectableEntryComboBox) getComponent(UpperContentPaneLayout.COMBO_BOX);
		if (combo == null) {
			combo = new unselectableEntryComboBox();
			add(combo, UpperContentPaneLayout.COMBO_BOX);
		}
		return combo;
	}

	/**
	 * The separator is a transparent label whose only visible part is its translucent line border.
	 */
	public JLabel getSeparator() {
		JLabel separator = (JLabel) getComponent(UpperContentPaneLayout.SEPARATOR);
		if (separator == null) {
			separator = new JLabel();
			separator.setOpaque(false);
			separator.setBorder(new TranslucentLineBorder());
			add(separator, UpperContentPaneLayout.SEPARATOR);
		}
		return separator;
	}

	/**
	 * Get the controlled toolbar. If no toolbar has been set, an empty one is
	 * created.
	 * 
	 * 
	 * @see #setToolbar
	 */
	public iiitoolbar getToolbar() {
		// The toolbar slot holds the scroll pane, not the toolbar; the toolbar is read back as the
		// pane's viewport view.
		HorizontalScrollPane hsp = (HorizontalScrollPane) getComponent(UpperContentPaneLayout.TOOLBAR);
		iiitoolbar toolbar = (hsp != null) ? (iiitoolbar) hsp.getViewport().getView() : null;
		// When neither exists, a new toolbar is wrapped in a fresh scroll pane and added.
		if (toolbar == null) {
			toolbar = new iiitoolbar();
			hsp = createScrollPane(toolbar);
			add(hsp, UpperContentPaneLayout.TOOLBAR);
		}
		((UpperContentPaneLayout) getLayout()).setToolBar(toolbar);
		// The layout has just been given this toolbar, which clears its cached toolbar bounds when
		// it is a different one; the drop shadow is then added if it is not yet present.
		setDropShadow();
		return toolbar;
	}

	/**
	 * Adds the shadow border at most once, only with skin 2 outside the web skin, and on the
	 * bottom edge only. The flag it sets makes the layout reserve 3 extra pixels of height.
	 */
	private void setDropShadow() {
		if (hasDropShadow()) {
			return;
		}

		if (SierraGUIUtils.getSkin() == 2 && !AppContext.isWebSkin()) {
			DropShadowBorder shadow = new DropShadowBorder();
			shadow.setShadowColor(SierraColor.FRAME_COLOR);
			shadow.setShowBottomShadow(true);
			shadow.setShowRightShadow(false);
			this.setBorder(shadow);
			m_bDropShadow = true;
		}
	}

	/**
	 * Unlike most getters this one never creates a panel; null means none has been set.
	 */
	public iiipanel getSearchPanel() {
		iiipanel seachPanel = (iiipanel) getComponent(UpperContentPaneLayout.SEARCH_PANEL);
		return seachPanel;
	}

	/**
	 * Wraps the toolbar in a horizontal scroll pane that refuses any border, since setBorder
	 * always passes null, and paints no background of its own, so the pane's tiled image shows
	 * around the toolbar. Each scroll unit moves 10 pixels.
	 */
	protected HorizontalScrollPane createScrollPane(iiitoolbar toolbar) {
		HorizontalScrollPane hsp = new HorizontalScrollPane(toolbar) {
			public void setBorder(Border b) {
				super.setBorder(null);
			}

			// Left empty so no fill is painted and the parent's painting stays visible.
			public void paintComponent(Graphics g) {
			}
		};

		hsp.setBorder(null);
		hsp.getHorizontalScrollBar().setUnitIncrement(10);
		return hsp;
	}

	/**
	 * Returns the slot's component or null; there is no lazy creation here or in the mode-tree
	 * getter.
	 */
	public iiinavbar getNavigationBar() {
		return (iiinavbar) getComponent(UpperContentPaneLayout.NAVIGATION_BAR);
	}

	public iiipanel getModeTree() {
		return (iiipanel) getComponent(UpperContentPaneLayout.MODE_TREE);
	}

	public iiipanel getWorkPanel() {
		return (iiipanel) getComponent(UpperContentPaneLayout.WORK_PANEL);
	}

	public statusbar getStatusBar() {
		statusbar statusBar = (statusbar) getComponent(UpperContentPaneLayout.STATUS_BAR);
		if (statusBar == null) {
			statusBar = new statusbar();
			add(statusBar, UpperContentPaneLayout.STATUS_BAR);
		}

		return statusBar;
	}

	/**
	 * Null removes whatever sits in the slot. Otherwise add puts comp in the slot, and the layout
	 * removes any previous occupant before storing the new one. The new component then takes the
	 * pane's orientation, which the right-to-left branches of layoutContainer depend on.
	 */
	private void setComponent(Component comp, String name) {
		if (comp == null) {
			Component oldComp = getUpperContentPaneLayout().getChild(name);
			if (oldComp != null) {
				remove(oldComp);
			}
		} else {
			add(comp, name);
			computil.applyComponentOrientation(this, comp);
		}
	}

	public void setLabel(JLabel label) {
		setComponent(label, UpperContentPaneLayout.LABEL);
	}

	public void setFunctionLabel(JLabel label) {
		setComponent(label, UpperContentPaneLayout.MODE_LABEL);
	}

	public void setButton(JButton button) {
		setComponent(button, UpperContentPaneLayout.BUTTON);
	}

	public void setComboBox(unselectableEntryComboBox comboBox) {
		setComponent(comboBox, UpperContentPaneLayout.COMBO_BOX);
	}

	public void setSeparator(JLabel separator) {
		setComponent(separator, UpperContentPaneLayout.SEPARATOR);
	}

	/**
	 * Synchronized on the pane object, while the layout's own methods lock the AWT tree lock.
	 */
	public synchronized void setSearchPanel(iiipanel searchPanel) {
		setComponent(searchPanel, UpperContentPaneLayout.SEARCH_PANEL);
	}

	public synchronized void setSearchStringDisplay(JLabel searchStringDisplay) {
		setComponent(searchStringDisplay, UpperContentPaneLayout.SEARCH_STR_DISP);
	}

	/**
	 * Null clears the shadow flag and removes the scroll pane. Otherwise an existing scroll pane
	 * gets the new toolbar as its view, so the pane object and its slot stay the same; a new one
	 * is created only when none exists. In both cases the toolbar is told its scroll pane and
	 * registered with the layout.
	 */
	public void setToolbar(iiitoolbar toolbar) {
		if (toolbar == null) {
			m_bDropShadow = false;
			setComponent(null, UpperContentPaneLayout.TOOLBAR);
			return;
		} else {
			setDropShadow();
		}

		HorizontalScrollPane hsp = (HorizontalScrollPane) getComponent(UpperContentPaneLayout.TOOLBAR);
		if (hsp != null) {
			hsp.setViewportView(toolbar);
			toolbar.setHorizontalScrollPane(hsp);
		} else {
			hsp = createScrollPane(toolbar);
			setComponent(hsp, UpperContentPaneLayout.TOOLBAR);
			toolbar.setHorizontalScrollPane(hsp);
		}
		getUpperContentPaneLayout().setToolBar(toolbar);
	}

	public void setNavigationBar(iiinavbar navigationBar) {
		setComponent(navigationBar, UpperContentPaneLayout.NAVIGATION_BAR);
	}

	public void setModeTree(iiipanel modeTree) {
		setComponent(modeTree, UpperContentPaneLayout.MODE_TREE);
	}

	/**
	 * With true, layoutContainer gives the label, and the left-to-right mode label, their full
	 * preferred width instead of capping it at a third of the free width.
	 */
	public void setUseLongerLabel(boolean b){
		((UpperContentPaneLayout) getLayout()).setUseLongerLabel(b);
	}
	/**
	 * UpperContentPaneLayout is a customized Layout that manages label,
	 * separator and toolbar
	 * <p>
	 * UpperContentPaneLayout is designed to mimic the most common layout
	 * scheme: toolbar placed in the right hand side and other components
	 * placed in the left.
	 * <p>
	 * UpperContentPaneLayout takes the following components into account:
	 * label, button, toolbar, combobox.
	 */
	public static class UpperContentPaneLayout implements LayoutManager2 {
		/**
		 * Slot names double as add constraints. getChild and addLayoutComponent compare them with
		 * ==, so a name matches only when it is the same String object. Equal literals are
		 * interned and match; strings built at run time do not.
		 */
		public final static String LABEL = "label";
		private JLabel label;
		public final static String MODE_LABEL = "label2";
		private JLabel mode_label;
		public final static String BUTTON = "button";
		private JButton button;
		public final static String COMBO_BOX = "combobox";
		private JComboBox comboBox;
		public final static String SEPARATOR = "separator";
		private JLabel separator;
		public final static String TOOLBAR = "toolbar";
		public final static String III_TOOLBAR = "iiitoolbar";
		public final static String NAVIGATION_BAR = "navigation_bar";
		public final static String MODE_TREE = "mode_tree";
		public final static String WORK_PANEL = "work_panel";
		public final static String STATUS_BAR = "status_bar";
		public final static String SEARCH_PANEL = "search_panel";
		public final static String SEARCH_STR_DISP = "search_string_display";

		private JLabel searchStringDisplay;
		// to re-scale, right justify, control height
		private HorizontalScrollPane toolbarPane;
		/**
		 * The toolbar inside toolbarPane; layoutContainer sends it its bounds.
		 */
		private iiitoolbar m_toolbar;

		private iiinavbar navigationBar;
		private iiipanel modeTree;
		private iiipanel searchPanel;
		/**
		 * Last bounds handed to m_toolbar, compared before each update so that setBackgroundBounds
		 * runs only on a change. setToolBar resets it to null when the toolbar changes.
		 */
		private Rectangle toolbarBounds = null;
		/**
		 * Last bounds computed for the search panel; they stay stored after the panel is removed.
		 */
		private Rectangle searchPanelBounds = null;
		/**
		 * Mirrors the pane's flag. It forces the preferred and minimum heights to a fixed value
		 * and fixes the label row height.
		 */
		private boolean m_bShowBackgroundImg = false;
		
		private boolean m_bLongerLabel = false;
		/**
		 * Back-reference set by setUpperContentPane; both size methods and layoutContainer call
		 * hasDropShadow on it, so it must be set before the first layout.
		 */
		private UpperContentPane m_upperPanel;

		public UpperContentPaneLayout(boolean useBackGroundImage) {
			m_bShowBackgroundImg = useBackGroundImage;
		}

		public void setUpperContentPane(UpperContentPane pane) {
			m_upperPanel = pane;
		}

		/**
		 * Null or an unrecognised name gives null.
		 */
		public Component getChild(String name) {
			if (name == null)
				return null;
			Component child = null;
			if (name == LABEL)
				child = label;
			else if (name == MODE_LABEL) {
				child = mode_label;
			}
			else if (name == BUTTON) {
				child = button;
			} else if (name == COMBO_BOX) {
				child = comboBox;
			} else if (name == SEPARATOR) {
				child = separator;
			} else if (name == TOOLBAR) {
				child = toolbarPane;
			} else if (name == NAVIGATION_BAR) {
				child = navigationBar;
			} else if (name == MODE_TREE) {
				child = modeTree;
			} else if (name == SEARCH_PANEL) {
				child = searchPanel;
			} else if (name == SEARCH_STR_DISP) {
				child = searchStringDisplay;
			} else
				;
			return child;
		}

		/**
		 * Replacing a different component removes the old one from its parent. Container.remove
		 * calls removeLayoutComponent, which clears the field, and the caller then stores newComp.
		 * Re-adding the same component keeps it.
		 */
		private Component addComponent(Component oldComp, Component newComp) {
			if (oldComp == null || oldComp == newComp)
				return newComp;
			else {
				oldComp.getParent().remove(oldComp);
				return newComp;
			}
		}

		/**
		 * Container.add with a constraint arrives here; only a String or null is accepted and
		 * passed on to the String version.
		 */
		public void addLayoutComponent(Component c, Object constraints) {
			synchronized (c.getTreeLock()) {
				if (constraints == null || (constraints instanceof String)) {

					addLayoutComponent((String) constraints, c);
				} else {
					throw new IllegalArgumentException(
							"cannot add to layout: constraint must be a string (or null)");
				}
			}
		}

		/**
		 * Stores c in the slot named by name after removing the previous occupant. A name that
		 * fits no slot throws IllegalArgumentException, and a component of the wrong type for its
		 * slot throws ClassCastException naming both.
		 */
		public void addLayoutComponent(String name, Component c) {
			synchronized (c.getTreeLock()) {
				/* Special case: treat null the same as WORK_PANEL */
				if (name == null) {
					name = WORK_PANEL;
				}
				try {
					if (name == LABEL) {

						label = (JLabel) addComponent(this.label, c);

					} else if (name == MODE_LABEL) {
						mode_label = (JLabel) addComponent(this.mode_label,
								c);
					}
				    else if (name == BUTTON) {
						button = (JButton) addComponent(this.button, c);

					} else if (name == COMBO_BOX) {
						comboBox = (JComboBox) addComponent(this.comboBox, c);
					} else if (name == SEPARATOR) {
						separator = (JLabel) addComponent(this.separator, c);
					} else if (name == TOOLBAR) {
						toolbarPane = (HorizontalScrollPane) addComponent(
								this.toolbarPane, c);
					} else if (name == NAVIGATION_BAR) {
						navigationBar = (iiinavbar) addComponent(
								this.navigationBar, c);
					} else if (name == MODE_TREE) {
						modeTree = (iiipanel) addComponent(
								this.modeTree, c);
					}
					else if (name == SEARCH_PANEL) {
						searchPanel = (iiipanel) addComponent(searchPanel, c);

					} else if (name == SEARCH_STR_DISP) {
						searchStringDisplay = (JLabel) addComponent(
								this.searchStringDisplay, c);
					} else {
						throw new IllegalArgumentException(
								"cannot add to layout: unknown constraint: "
										+ name);
					}
				} catch (ClassCastException cce) {
					throw new ClassCastException(c.getClass().getName()+" cannot be added as "+name+" to layout");
				}
			}
		}

		/**
		 * Clears whichever slot holds comp; a component held in no slot is ignored.
		 */
		public void removeLayoutComponent(Component comp) {
			synchronized (comp.getTreeLock()) {
				if (comp == label) {
					label = null;
				} else {
					if (comp == mode_label) {
						mode_label = null;
					} 
					else if (comp == button) {
						button = null;
					} 
					else if (comp == comboBox) {
						comboBox = null;
					} else if (comp == separator) {
						separator = null;
					} else if (comp == toolbarPane) {
						toolbarPane = null;
					} else if (comp == navigationBar) {
						navigationBar = null;
					} else if (comp == modeTree) {
						modeTree = null;
					} else if (comp == searchPanel) {
						searchPanel = null;
					} else if (comp == searchStringDisplay) {
						searchStringDisplay = null;
					} else {
					}
				}
			}
		}

		/**
		 * Width is the navigation bar plus the mode tree, but at least the left item plus the
		 * right item. Height is the taller of the navigation bar and mode tree, plus the scaled
		 * left item and the right item, then the search string display (+3), the separator and the
		 * insets.
		 */
		public Dimension minimumLayoutSize(Container target) {
			synchronized (target.getTreeLock()) {
				Dimension dim = new Dimension(0, 0);
				/* Horizontally, the layout adds up left and right side. */
				Component c;

				if ((c = navigationBar) != null && c.isVisible()) {
					Dimension d = c.getMinimumSize();
					dim.width += d.width;
					dim.height = Math.max(d.height, dim.height);

				}

				if ((c = modeTree) != null && c.isVisible()) {
					Dimension d = c.getMinimumSize();
					dim.width += d.width;
					dim.height = Math.max(d.height, dim.height);
				}
				// The left item is only the first visible one of label, mode label, button, combo
				// box and separator, in that order.
				Dimension d1 = null;
				if (label != null && label.isVisible()) {
					d1 = label.getMinimumSize();
				} 
				else if (mode_label != null && mode_label.isVisible()) {
					d1 = mode_label.getMinimumSize();
				} 
				else if (button != null && button.isVisible()) {
					d1 = button.getMinimumSize();
				} 
				else if (comboBox != null && comboBox.isVisible()) {
					d1 = comboBox.getMinimumSize();
				} 
				else if (separator != null && separator.isVisible()) {
					d1 = separator.getMinimumSize();
				}
				else {
					d1 = new Dimension(0, 0);
				}
				// If the scale were 1.5, a 20-pixel label would count as 30; the cast truncates
				// any fraction.
				d1.height = (int)(d1.height*SierraGUIUtils.TOP_PANE_TOP_SCALE);

				// Right item: the toolbar scroll pane if visible, otherwise the search panel.
				Dimension d2 = null;
				if (toolbarPane != null && toolbarPane.isVisible()) {
					d2 = toolbarPane.getMinimumSize();
				} else if (searchPanel != null && searchPanel.isVisible()) {
					d2 = searchPanel.getMinimumSize();
				} else {

					d2 = new Dimension(0, 0);
				}
				dim.width = Math.max(dim.width, d1.width + d2.width);
				// With non-negative heights this is d1.height + d2.height. Example: a label of 30
				// and a toolbar of 40, with nothing above, give 70.
				dim.height = dim.height + Math.max(d1.height, d1.height + d2.height);

				if (searchStringDisplay != null && searchStringDisplay.isVisible()) {
					Dimension d = searchStringDisplay.getPreferredSize();
					dim.height += d.height + 3; 
				}

				if (separator != null && separator.isVisible()) {
					dim.height = dim.height + separator.getPreferredSize().height;
				}

				Insets insets = target.getInsets();
				dim.width += insets.left + insets.right;
				dim.height += insets.top + insets.bottom;

				// With the background image, the height built from the contents is discarded and
				// replaced by the image height; the shadow's 3 pixels still go on top.
				if (m_bShowBackgroundImg)
					dim.height = SierraGUIUtils.TOP_PANE_IMAGE_HEIGHT;
				if (m_upperPanel.hasDropShadow())
					dim.height += 3; 

				return dim;
			}
		}

		/**
		 * Same sum as minimumLayoutSize, with preferred sizes for the navigation bar, mode tree
		 * and right item, and the combo width added once more at the start. The left item still
		 * uses minimum sizes, except the separator, which uses its maximum size.
		 */
		public Dimension preferredLayoutSize(Container target) {
			synchronized (target.getTreeLock()) {
				Dimension dim = new Dimension(0, 0);
				/* Horizontally, the layout adds up left and right side. */
				Component c = null;

				if ((c = comboBox) != null && c.isVisible()) {
					Dimension d = c.getPreferredSize();
					dim.width += d.width;
				}
				if ((c = navigationBar) != null && c.isVisible()) {
					Dimension d = c.getPreferredSize();
					dim.width += d.width;
					dim.height = Math.max(d.height, dim.height);

				}

				if ((c = modeTree) != null && c.isVisible()) {
					Dimension d = c.getPreferredSize();
					dim.width += d.width;
					dim.height = Math.max(d.height, dim.height);
				}

				Dimension d1 = null;
				if (label != null && label.isVisible()) {
					d1 = label.getMinimumSize();
				} 
				else if (mode_label != null && mode_label.isVisible()) {
					d1 = mode_label.getMinimumSize();
				} 
				else if (button != null && button.isVisible()) {
					d1 = button.getMinimumSize();
				} 
				else if (comboBox != null && comboBox.isVisible()) {
					d1 = comboBox.getMinimumSize();
				} 
				else if (separator != null && separator.isVisible()) {
					d1 = separator.getMaximumSize();
				}
				else {
					d1 = new Dimension(0, 0);
				}
				d1.height = (int)(d1.height*SierraGUIUtils.TOP_PANE_TOP_SCALE);

				Dimension d2 = null;
				if (toolbarPane != null && toolbarPane.isVisible()) {
					d2 = toolbarPane.getPreferredSize();
				} else if (searchPanel != null && searchPanel.isVisible()) {
					d2 = searchPanel.getPreferredSize();
				} else {

					d2 = new Dimension(0, 0);
				}
				dim.width = Math.max(dim.width, d1.width + d2.width);
				dim.height = dim.height + Math.max(d1.height, d1.height + d2.height);

				if (searchStringDisplay != null && searchStringDisplay.isVisible()) {
					Dimension d = searchStringDisplay.getPreferredSize();
					dim.height += d.height + 3;
				}

				if (separator != null && separator.isVisible()) {
					dim.height = dim.height + separator.getPreferredSize().height;

				}

				Insets insets = target.getInsets();
				dim.width += insets.left + insets.right;
				dim.height += insets.top + insets.bottom;

				if (m_bShowBackgroundImg)
					dim.height = SierraGUIUtils.TOP_PANE_IMAGE_HEIGHT;
				if (m_upperPanel.hasDropShadow())
					dim.height += 3; // to makeroom for line

				return dim;
			}
		}

		/**
		 * Unbounded, so the pane can stretch in both directions.
		 */
		public Dimension maximumLayoutSize(Container target) {
			return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

		public float getLayoutAlignmentX(Container target) {
			return 0.5f;
		}

		public float getLayoutAlignmentY(Container target) {
			return 0.5f;
		}

		/**
		 * No per-target size cache is kept, so there is nothing to discard.
		 */
		public void invalidateLayout(Container target) {
		}

		public void setUseLongerLabel(boolean b){
			m_bLongerLabel = b;
		}
		
		/**
		 * Lays out the container argument. After this method executes,
		 * component in the container will have their bounds initialized to
		 * fit. 
		 * 1. component height: label/button/separator/toolbar
		 * 2. component x coordinate: label/button(from left), combobox(from right)
		 * 3. component y coordinate: combobox(same with label), others below them
		 * 
		 * @param target
		 *            the specified component to be laid out
		 * @see Container
		 * 
		 */
		public void layoutContainer(Container target) {
			// Fills the top row first (label, combo, mode label), then the search string display
			// below it, then one row shared by the search panel, button and toolbar; top moves
			// down after each row.
			synchronized (target.getTreeLock()) {
				Insets insets = target.getInsets();
				int top = insets.top;
				int bottom = target.getHeight() - insets.bottom;
				int left = insets.left;
				int right = target.getWidth() - insets.right;
				boolean isLTR = target.getComponentOrientation().isLeftToRight();
				Component c = null;

				int labelW = 0;
				int mode_labelW = 0;
				int comboW = 0;
				// The label row starts at the combo's preferred height.
				Dimension toolbarD = (toolbarPane != null && toolbarPane.isVisible()) ? toolbarPane.getPreferredSize() : new Dimension(0, 0);
				int toolbarH = toolbarD.height;
								
				Dimension comboD = (comboBox != null && comboBox.isVisible()) ? comboBox.getPreferredSize() : new Dimension(0, 0);
				int labelComboH = comboD.height;
				
				// base on left
				if ((c = label) != null && c.isVisible()) {
					Dimension d = c.getPreferredSize();				
					int availW = right - left;
					if(m_bLongerLabel)
						labelW = d.width;
					else
						labelW = Math.min(d.width, availW / 3);
					
					// The row height is the taller of label and combo times TOP_PANE_TOP_SCALE, or
					// a fixed height with a background image. x is the offset that centres the
					// label, e.g. a row of 30 and a label of 20 give 5.
					labelComboH = (int)(Math.max(d.height, labelComboH)*SierraGUIUtils.TOP_PANE_TOP_SCALE);
					if (m_bShowBackgroundImg)
						labelComboH = SierraGUIUtils.TOP_PANE_UPPERPART_HEIGHT;
					int x = (labelComboH - d.height) / 2;
					// With the background image the label keeps its own height; otherwise it fills
					// the row.
					if (isLTR) {
						c.setBounds(left + 5, top + x, labelW, (m_bShowBackgroundImg ) ? d.height : labelComboH);
					} else {
						c.setBounds(right - labelW, top + x, labelW, (m_bShowBackgroundImg) ? d.height : labelComboH);
					}
				}

				// base on right
				if (isLTR) {
					// Left to right, the combo is right-aligned 12 pixels from the edge, its width
					// capped at a third of the inner width minus 12. Example: an inner width of
					// 900 caps it at 288, so a 350-wide combo gets 288 and starts at right - 300.
					int padding = 12;
					
					if ((c = comboBox) != null && c.isVisible()) { 
						Dimension d = c.getPreferredSize();
						int availW = right - left ;
						comboW = d.width;
						if (comboW > (availW / 3 - padding))
							comboW = availW / 3 - padding;
						labelComboH = Math.max(d.height, labelComboH);
					    int x = (labelComboH - d.height) / 2;
						c.setBounds(right - comboW - padding , top + x, comboW, d.height);
					}
					
					// base on right and left
					if ((c = mode_label) != null && c.isVisible()) {
						Dimension d = c.getPreferredSize();												
						// The mode label sits just left of the combo. Its free width excludes the
						// label, the combo and the padding, and it is capped at a third of that
						// unless the longer-label flag is set. It spans the whole row and is not
						// centred.
						int availW = right - left - labelW - comboW - padding ;
						if(m_bLongerLabel)
							mode_labelW = d.width;
						else
							mode_labelW = Math.min(d.width, availW / 3);
						labelComboH = Math.max(d.height, labelComboH);			    
						c.setBounds(right - comboW - mode_labelW - padding , top, mode_labelW, labelComboH);						
					}
				} else {
					// right-to-left: combo and mode label on the left side
					if ((c = comboBox) != null && c.isVisible()) { 
						Dimension d = c.getPreferredSize();
						int availW = right - left ;
						comboW = d.width;
						// Right to left, no padding reduces the cap: the combo takes at most a
						// third of the inner width and sits 10 pixels from the left edge.
						int padding = 0;
						if (comboW > (availW / 3 - padding))
							comboW = availW / 3 - padding;
						labelComboH = Math.max(d.height, labelComboH);
					    int x = (labelComboH - d.height) / 2;
						c.setBounds(left + 10 , top + x, comboW, d.height);
					}
					// The mode label follows the combo on the left; the longer-label flag is not
					// checked here.
					if ((c = mode_label) != null && c.isVisible()) {
						Dimension d = c.getPreferredSize();	
						
					    int availW = right - left  - labelW - comboW;
						mode_labelW = Math.min(d.width, availW / 3);
						
					    labelComboH = Math.max(d.height, labelComboH);			    
						c.setBounds(left + comboW + 10  , top, mode_labelW, labelComboH);
					}
				}

				// Later rows start below the label row.
				top += labelComboH;
			
				int padding = 8;	
				
				// search string display
				if((c = searchStringDisplay)!=null && c.isVisible()){
					// Placed 3 pixels below the label row and indented 11 pixels on the left side
					// (8 padding plus 3); its width is cut so it stays 8 pixels clear of the right
					// edge.
					Dimension d = c.getPreferredSize();
					int stringW = d.width;
					int stringH = d.height;
					int availW = right - padding  - (left + padding + 3);
					
					Rectangle rec = null;
					if(isLTR){
						rec = new Rectangle(left + padding + 3, top + 3, Math.min(stringW, availW), stringH);
					}
					else{
						rec = new Rectangle(right - padding - stringW, top + 3, Math.min(stringW, availW), stringH);						
					}
					c.setBounds(rec);
					
					top += stringH + 3;
				}
				
				// search panel and toolbar
				int searchPanelW = 0;
				int searchPanelH = 0;

				int buttonH = 0;
				int buttonW = 0;

				// The toolbar row is at least TOOL_BAR_MIN_HEIGHT whenever a toolbar pane exists,
				// even a hidden one.
				if (toolbarPane != null) {									
					Dimension d = toolbarPane.getPreferredSize();
					toolbarH = Math.max(d.height, SierraGUIUtils.TOOL_BAR_MIN_HEIGHT);
				}

				if ((c = searchPanel) != null && c.isVisible()) {
					Dimension d = c.getPreferredSize();
					searchPanelW = d.width;
					searchPanelH = d.height;
					// A taller search panel raises the row height; the panel is centred in the
					// row, 8 pixels in from the leading edge.
					toolbarH = Math.max(searchPanelH, toolbarH);
					int x = (toolbarH - searchPanelH) / 2;
					Rectangle rec = null;
					
					// get search panel bounds
					if(isLTR){
						rec = new Rectangle(left + padding, top + x, searchPanelW, searchPanelH);
					}
					else{
						rec = new Rectangle(right - padding - searchPanelW, top + x, searchPanelW, searchPanelH);
					}
					
					// The stored rectangle is replaced only when it differs. It is then passed to
					// the panel, which must be one of the three types tested below.
					if (searchPanelBounds == null || !searchPanelBounds.equals(rec)) {
						searchPanelBounds = rec;
					}
					
					// keep the search panel background in step with its bounds
					if(searchPanel instanceof mccheckpanel){
						((mccheckpanel) searchPanel).setBackgroundBounds(searchPanelBounds);
					}
					else if(searchPanel instanceof MilProgScanBarcodePanel){
						((MilProgScanBarcodePanel)searchPanel).setBackgroundBounds(searchPanelBounds);
					}
					else{
						((browse.BrowseSearchPanel) searchPanel).setBackgroundBounds(searchPanelBounds);
					}
					
					c.setBounds(rec);
				}
				
				// The button shares the toolbar row at the left edge with no padding, is centred
				// vertically and can raise the row height.
				if ((c = button) != null && c.isVisible()) {
					Dimension d = c.getPreferredSize();
					buttonW = d.width;
					buttonH = d.height;
					toolbarH = Math.max(buttonH, toolbarH);
					int x = (toolbarH - buttonH) / 2;
					Rectangle rec = new Rectangle(left , top + x, buttonW, buttonH);
					c.setBounds(rec);
					
				}

				if ((c = toolbarPane) != null && c.isVisible()) {
					// The toolbar gets the width not taken by the search panel and the padding.
					// Example: an inner width of 1000 and a 200-wide search panel give 792; a
					// toolbar preferring 500 leaves an excess of 292, so in left-to-right its x is
					// left + 500.
					int toolbarW = right - left - searchPanelW - padding;
					Dimension d = c.getPreferredSize();
					toolbarH = Math.max(d.height, SierraGUIUtils.TOOL_BAR_MIN_HEIGHT);
					// free width left of the toolbar, used to right-align it
					int excess = Math.max(toolbarW - d.width, 0);
					// With the drop shadow the toolbar moves up one pixel and loses the 3 pixels
					// that the size methods added for the shadow.
					if (m_upperPanel.hasDropShadow()) {
						top -= 1; // no top space
						toolbarH -= 3;
					}
										
					if (isLTR) {
						int toolbarX = left + searchPanelW + excess + padding;
						Rectangle rec = new Rectangle(toolbarX, top, 
								toolbarW, toolbarH);
						// update toolbar background when its bounds change
						if (m_toolbar != null) {
							if(toolbarBounds == null || !toolbarBounds.equals(rec)) {
								toolbarBounds = rec;				
								m_toolbar.setBackgroundBounds(rec);
							}
						}
						c.setBounds(rec);
					} else {
						// Right to left, the toolbar starts 8 pixels from the left and is no wider
						// than its preferred width.
						int toolbarX = left + padding ;
						toolbarW = Math.min(toolbarW, d.width);
						Rectangle rec = new Rectangle(toolbarX, top, 
								toolbarW, toolbarH);
						// update toolbar background when its bounds change
						if (m_toolbar != null) {
                            if (toolbarBounds == null || !toolbarBounds.equals(rec)) {
                                    toolbarBounds = rec;				
                                    m_toolbar.setBackgroundBounds(rec);
                            }
						}
						c.setBounds(rec);
					}
				}
				top += toolbarH;
			}
		}

		/**
		 * A different toolbar clears the cached bounds, so the next layout sends them even if the
		 * rectangle is unchanged.
		 */
		public void setToolBar(iiitoolbar toolbar) {
			if (toolbar != m_toolbar)
				toolbarBounds = null;
			m_toolbar = toolbar;
		}

		/**
		 * Null until a layout with a visible toolbar and a registered m_toolbar, and again after
		 * setToolBar with a different toolbar.
		 */
		public Rectangle getToolbarBounds() {
			return toolbarBounds;
		}

		public Rectangle getSearchPanelBounds() {
			return searchPanelBounds;
		}
	}
}
