/*
 * A Swing button that turns off the look-and-feel's fill, border and focus painting and draws
 * itself: a vertical gradient between two theme colours, a border chosen by skin number, focus,
 * hover and press state, and its own centred text, mnemonic underline or icon. The constructors,
 * setEnabled and an inner mouse listener swap the shared colour pair and foreground among normal,
 * highlight, pressed and disabled theme colours. paintComponent reads those fields and the mouse
 * flags on every repaint. setMnemonic records the underline position and setText clears it, so a
 * mnemonic must be set after the text it refers to.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.KeyStroke;

public class SierraButton extends JButton{

	private static final long serialVersionUID = 3804288712643273304L;
	/**
	 * Both mouse flags are written only by the mouse listener and read only by paintComponent to
	 * choose the border style.
	 */
	private boolean m_bMouseIn = false; // client area mouse in
	private boolean m_bMousePressed = false; // client area mouse pressed
	/**
	 * When true, the fill and borders use arcs as tall as the button, giving semicircular ends.
	 */
	private boolean m_bUseRoundEge = true;
	/**
	 * Recomputed on every paint from the skin number, so any value set before painting is
	 * overwritten.
	 */
	private boolean m_bUseHightLight = true;
	private boolean m_bUseAltColorTheme = false;
	private boolean m_bSWMnemonic = false;

	/**
	 * Extra default flag set through makeButtonDefault, OR-ed with the Swing default state in
	 * isDefaultButton.
	 */
	private boolean defaultButton;

	/**
	 * Does not pick a colour pair itself, so the gradient colours come from whatever setEnabled or
	 * the mouse listener assigns later.
	 */
	public SierraButton(Action arg0) {
		super(arg0);
		init();
	}

	/**
	 * The mnemonic is set after init so its index is looked up in the text the action has already
	 * supplied.
	 */
	public SierraButton(Action arg0, char mnemonic) {
		super(arg0);
		init();
		this.setMnemonic(mnemonic);
	}

	private Color m_BackGroundColor;
	private Color m_BackGroundColorD;

	public SierraButton() {
		this(true);
	}

	public SierraButton(boolean bUseRoundEge) {
		this(bUseRoundEge, false);
	}

	/**
	 * Chooses the starting colour pair before init, because paintComponent builds its gradient
	 * from these fields and needs them set.
	 */
	public SierraButton(boolean bUseRoundEge, boolean bUseAltColorTheme) {

		if (bUseAltColorTheme) {
			m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR_ALT;
			m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_ALT_D;

		} else {
			m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR;
			m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_D;
		}
		setForeground(SierraColor.BUTTON_NORMAL_TEXT_COLOR);
		m_bUseRoundEge = bUseRoundEge;
		m_bUseAltColorTheme = bUseAltColorTheme;
		init();
	}

	/**
	 * 使用 Bold 字型
	 */
	public void setFont(Font f){
		// Always switches to the bold style while keeping the given font's name and size.
		Font newFont = new Font(f.getFontName(),Font.BOLD,f.getSize());
		super.setFont(newFont);
	}

	public void setText(String text) {
		// A stored index would point into the old text, so it is cleared and the underline
		// disappears until setMnemonic runs again.
		m_mnemonicIndex = -1;
		super.setText(text);
	}

	/**
	 * Each handler updates the mouse flags even when the button is disabled, but recolours only
	 * when it is enabled.
	 */
	private class MouseListenerForColorChanges extends MouseAdapter {

		public void mousePressed(MouseEvent evt) {

			m_bMousePressed = true;
			if (SierraButton.this.isEnabled()) {
				if (m_bUseAltColorTheme) {
					m_BackGroundColor = SierraColor.BUTTON_PRESSED_COLOR_ALT;
					m_BackGroundColorD = SierraColor.BUTTON_PRESSED_COLOR_ALT_D;
				} else {
					m_BackGroundColor = SierraColor.BUTTON_PRESSED_COLOR;
					m_BackGroundColorD = SierraColor.BUTTON_PRESSED_COLOR_D;
				}
				setForeground(SierraColor.BUTTON_PRESSED_TEXT_COLOR);
			}
		}

		/**
		 * A release over the button returns it to the highlight colours. A release outside gives
		 * normal colours, and mouseExited has already cleared the pressed flag.
		 */
		public void mouseReleased(MouseEvent evt) {
			if (SierraButton.this.isEnabled()) {
				if (m_bMouseIn) {
					m_bMousePressed = false;
					if (m_bUseAltColorTheme) {
						m_BackGroundColor = SierraColor.BUTTON_HIGHLIGHT_COLOR_ALT;
						m_BackGroundColorD = SierraColor.BUTTON_HIGHLIGHT_COLOR_ALT_D;
					} else {
						m_BackGroundColor = SierraColor.BUTTON_HIGHLIGHT_COLOR;
						m_BackGroundColorD = SierraColor.BUTTON_HIGHLIGHT_COLOR_D;
					}
					setForeground(SierraColor.BUTTON_HIGHLIGHT_TEXT_COLOR);
				} else {
					if (m_bUseAltColorTheme) {
						m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR_ALT;
						m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_ALT_D;

					} else {
						m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR;
						m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_D;
					}
					setForeground(SierraColor.BUTTON_NORMAL_TEXT_COLOR);
				}
			}
		}

		public void mouseEntered(MouseEvent evt) {
			m_bMouseIn = true;
			if (SierraButton.this.isEnabled()) {
				if (m_bUseAltColorTheme) {
					m_BackGroundColor = SierraColor.BUTTON_HIGHLIGHT_COLOR_ALT;
					m_BackGroundColorD = SierraColor.BUTTON_HIGHLIGHT_COLOR_ALT_D;
				} else {
					m_BackGroundColor = SierraColor.BUTTON_HIGHLIGHT_COLOR;
					m_BackGroundColorD = SierraColor.BUTTON_HIGHLIGHT_COLOR_D;
				}
				setForeground(SierraColor.BUTTON_HIGHLIGHT_TEXT_COLOR);
			}
		}

		public void mouseExited(MouseEvent evt) {
			m_bMouseIn = false;
			m_bMousePressed = false;
			if (SierraButton.this.isEnabled()) {
				if (m_bUseAltColorTheme) {
					m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR_ALT;
					m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_ALT_D;
				} else {
					m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR;
					m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_D;
				}
				setForeground(SierraColor.BUTTON_NORMAL_TEXT_COLOR);
			}
		}

		/**
		 * A completed click resets to the normal colours even though the pointer is still over the
		 * button, until the next enter event.
		 */
		public void mouseClicked(MouseEvent evt) {
			m_bMousePressed = false;
			if (SierraButton.this.isEnabled()) {
				if (m_bUseAltColorTheme) {
					m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR_ALT;
					m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_ALT_D;
				} else {
					m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR;
					m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_D;
				}
				setForeground(SierraColor.BUTTON_NORMAL_TEXT_COLOR);
			}
		}
	}

	/**
	 * With fill, border, focus painting and opacity all off, paintComponent is the only painter,
	 * and the parent shows through the rounded corners.
	 */
	private void init() {
		setFocusPainted(false);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setOpaque(false);
		if (AppContext.isWebSkin()) {
			// Under web skin, empty enter and exit handlers mean m_bMouseIn is never set, so the
			// hover-highlight border branch in paintComponent is never taken.
			addMouseListener(new MouseListenerForColorChanges() {
				@Override
				public void mouseEntered(MouseEvent e) {
					// no hover color change in web skin
				}

				@Override
				public void mouseExited(MouseEvent e) {
					// no hover color change in web skin
				}
			});
		} else {
			addMouseListener(new MouseListenerForColorChanges());
		}
		// The Enter binding is added only when not offline and the DEFAULT_BUTTON_FOLLOWS_FOCUS
		// option is on; it defaults to false.
		if (!AppContext.isOfflineMode()) {
			if (optionscache.getInstance().getBooleanValue(OptionKey.DEFAULT_BUTTON_FOLLOWS_FOCUS, false)) {
				registerEnterKeyIfNecessary();
			}
		}
	}

	/**
	 * Copies whatever action the input map binds to Space onto Enter, for both press and release,
	 * and only where Enter has no binding yet. Both are needed because Swing buttons arm on the
	 * press action and fire on the release action.
	 */
	private void registerEnterKeyIfNecessary() {
		// let Enter trigger the same action as Space
		InputMap inputMap = getInputMap();
		if (inputMap != null) {
			KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			KeyStroke spaceKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
			if (inputMap.get(enterKeyStroke) == null) {
				Object spaceObj = inputMap.get(spaceKeyStroke);
				if (spaceObj != null) {
					// ok, try to fake it, that the button also reacts to enter key
					inputMap.put(enterKeyStroke, spaceObj);
				}
			}
			KeyStroke enterKeyStrokeOnRelease = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true /* on Release */);
			KeyStroke spaceKeyStrokeOnRelease = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true /* on Release */);
			if (inputMap.get(enterKeyStrokeOnRelease) == null) {
				Object spaceObjOnRelease = inputMap.get(spaceKeyStrokeOnRelease);
				if (spaceObjOnRelease != null) {
					// ok, try to fake it, that the button also reacts to enter key
					inputMap.put(enterKeyStrokeOnRelease, spaceObjOnRelease);
				}
			}

		}
	}

	/**
	 * Enabling always restores the normal colours, even if the pointer is over the button.
	 * Disabling picks the disabled pair and text colour.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (b) {
			if (m_bUseAltColorTheme) {
				m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR_ALT;
				m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_ALT_D;
			} else {
				m_BackGroundColor = SierraColor.BUTTON_NORMAL_COLOR;
				m_BackGroundColorD = SierraColor.BUTTON_NORMAL_COLOR_D;
			}
			setForeground(SierraColor.BUTTON_NORMAL_TEXT_COLOR);
		} else {
			if (m_bUseAltColorTheme) {
				m_BackGroundColor = SierraColor.BUTTON_DISABLED_COLOR_ALT;
				m_BackGroundColorD = SierraColor.BUTTON_DISABLED_COLOR_ALT_D;
			} else {
				m_BackGroundColor = SierraColor.BUTTON_DISABLED_COLOR;
				m_BackGroundColorD = SierraColor.BUTTON_DISABLED_COLOR_D;
			}
			setForeground(SierraColor.BUTTON_DISABLED_TEXT_COLOR);
		}
	}

	/**
	 * super.paintComponent is not called, so the look-and-feel never draws the text or icon;
	 * everything below does.
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		int ch, cw;
		ch = getHeight();
		cw = getWidth();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// 陰影效果

		GradientPaint gp = new GradientPaint(cw / 2, 0, m_BackGroundColor,
				cw / 2, ch, m_BackGroundColorD, false);

		// The gradient runs from m_BackGroundColor at the top to m_BackGroundColorD at the bottom.
		// With a height of 24 the round rectangle's arc is 24, giving semicircular ends.
		g2d.setPaint(gp);
		if (m_bUseRoundEge) {
			g2d.fillRoundRect(0, 0, cw, ch, ch, ch);
		} else {
			g2d.fillRect(0, 0, cw - 1, ch - 1);
		}

		m_bUseHightLight = (SierraGUIUtils.getSkin() == 1 ? true
				: false);

		// Only skin 1 gets the hover border, and only while the mouse is over an enabled button
		// that is not pressed.
		if (m_bUseHightLight && isEnabled() && m_bMouseIn && !m_bMousePressed) {
			if (m_bUseAltColorTheme) {
				g2d.setColor(SierraColor.BUTTON_HIGHLIGHT_BORDER_COLOR_ALT);
			} else {
				if (isFocusOwner()) {
					// m_bMouseIn is already true under the enclosing condition, so the darkened
					// default-border colour is the one used.
					g2d.setColor(m_bMouseIn ? SierraGUIUtils.darker(
							SierraColor.BUTTON_HIGHLIGHT_BORDER_IF_DEFAULT, 0.5)
							: SierraColor.BUTTON_HIGHLIGHT_BORDER_IF_DEFAULT);
				} else {
					g2d.setColor(SierraColor.BUTTON_HIGHLIGHT_BORDER_COLOR);
				}
			}
			if (m_bUseRoundEge) {
				// Two nested outlines, one pixel apart, give a two-pixel highlight border.
				g2d.drawRoundRect(0, 0, cw - 1, ch - 1, ch, ch);
				g2d.drawRoundRect(1, 1, cw - 3, ch - 3, ch, ch);
			} else {
				g2d.drawRect(0, 0, cw - 1, ch - 1);
				g2d.drawRect(1, 1, cw - 3, ch - 3);
			}
		} else {

			if (SierraGUIUtils.getSkin() == 1) {
				if (isFocusOwner() && !AppContext.isWebSkin()) {
					if(m_bMousePressed && isEnabled()){

						g2d.setColor(SierraGUIUtils.darker(
								SierraColor.BUTTON_HIGHLIGHT_BORDER_IF_DEFAULT,
								0.5));
					} else {
						g2d.setColor(SierraColor.BUTTON_HIGHLIGHT_BORDER_IF_DEFAULT);
					}
					if (m_bUseRoundEge) {
						g2d.drawRoundRect(0, 0, cw - 1, ch - 1, ch, ch);
					} else {
						g2d.drawRect(0, 0, cw - 1, ch - 1);
					}
				} else {

					// Bevel: top and left edges are lighter and bottom and right edges darker,
					// swapped while pressed for a sunken look.
					if(m_bMousePressed && isEnabled()){
						g2d.setColor(SierraGUIUtils.darker(m_BackGroundColor, 0.2));


					} else {

						g2d.setColor(SierraGUIUtils.lighter(m_BackGroundColor, 0.5));

					}
					if (m_bUseRoundEge) {
						// The left arc starts at 90° and sweeps 80° toward the left, then the top
						// edge runs from ch/2 to cw-ch/2+ch/20. For a height of 24 that is x=12 to
						// cw-11.
						g2d.drawArc(0, 0, ch - 1, ch - 1, 90, 80);
						g2d.drawLine(ch / 2, 0, cw - ch / 2 + ch / 20, 0);
					} else {
						g2d.drawLine(0, 0, cw - 1, 0);
						g2d.drawLine(0, 0, 0, ch - 1);
					}

					if(m_bMousePressed && isEnabled()){
						g2d.setColor(SierraGUIUtils.lighter(m_BackGroundColor, 0.5));
					} else {
						g2d.setColor(SierraGUIUtils.darker(m_BackGroundColor, 0.2));
					}

					if (m_bUseRoundEge) {
						// A negative sweep draws clockwise from 0°, covering the lower right of
						// the right cap to match the bottom edge line.
						g2d.drawArc(cw - ch - 1, 0, ch - 1, ch - 1, 0, -80);
						g2d.drawLine(ch / 2 - ch / 20 - 1, ch - 2, cw - ch / 2
								- 1, ch - 2);
					} else {
						g2d.drawLine(0, ch - 1, cw - 1, ch - 1);
						g2d.drawLine(cw - 1, 0, cw - 1, ch - 1);
					}
				}

			} else if (SierraGUIUtils.getSkin() == 2) {

				// Skin 2 draws a single outline, in the default-border colour when focused and
				// otherwise in the fill colour darkened by 0.2.
				g2d.setColor(isFocusOwner() ? SierraColor.BUTTON_HIGHLIGHT_BORDER_IF_DEFAULT: SierraGUIUtils.darker(m_BackGroundColor, 0.2));
				if (m_bUseRoundEge) {
					g2d.drawRoundRect(0, 0, cw - 1, ch - 1, ch, ch);
				} else {
					g2d.drawRect(0, 0, cw - 1, ch - 1);
				}
				// While pressed, and not under web skin, a second inner outline is added.
				if (m_bMousePressed && isEnabled() && !AppContext.isWebSkin()) {
					g2d.setColor(isFocusOwner() ? SierraColor.BUTTON_HIGHLIGHT_BORDER_IF_DEFAULT: SierraColor.BUTTON_PRESSED_COLOR_HIGHLIGHT);
					if (m_bUseRoundEge) {
						g2d.drawRoundRect(1, 1, cw - 3, ch - 3, ch - 1, ch - 1);
					} else {
						g2d.drawRect(1, 1, cw - 3, ch - 3);
					}
				}

			}

			// Runs on every paint that skips the hover border, registering this button with
			// AppContext whenever it reports itself as default.
			if (isDefaultButton()) {
				AppContext.setSWDefaultButtonClass(this);
			}

		}

		String text;

		// Blank text falls through to icon painting. Text is centred from its string bounds, and
		// the baseline is taken as font size plus the vertical margin. For a width of 100 and a
		// text width of 40, xMargin is 30.
		if ((text = getText()) != null && text.trim().length() != 0) {
			FontRenderContext frc = new FontRenderContext(null,false,false);
			// paint text
			g2d.setFont(this.getFont());
			Rectangle2D r = this.getFont().getStringBounds(text, frc);

			float xMargin = (float) (this.getWidth() - r.getWidth())/ 2;
			float yMargin = (float) (this.getHeight() - r.getHeight())/ 2;
			g2d.setColor(getForeground());
			g2d.drawString(text, xMargin, this.getFont().getSize()	+ yMargin);
			if (m_mnemonicIndex >= 0) {
				// The underline starts after the width of the text before the mnemonic, sits 2
				// pixels below the baseline and spans that one character's width.
				double mXMargin = xMargin + this.getFont().getStringBounds(text.substring(0, m_mnemonicIndex), frc).getWidth();
				double mYMargin = (this.getFont().getSize() + yMargin) + 2;
				double mWidth = this.getFont().getStringBounds(text.charAt(m_mnemonicIndex) + "", frc).getWidth();
				Line2D lin = new Line2D.Double(mXMargin, mYMargin, mXMargin + mWidth, mYMargin);
				g2d.draw(lin);
				if (AppContext.isWebSkin() && m_bSWMnemonic) {
					AppContext.underLineMnemonic(this, text, String.valueOf(m_mnemonicIndex));
				}
			}
			// With text present, only an ArrowIcon is painted, beside the text; other icons are
			// not drawn.
			if (this.getIcon() != null
					&& this.getIcon() instanceof com.taltalix.ftp.ArrowIcon) {
				paintArrowIcon(
						(com.taltalix.ftp.ArrowIcon) this.getIcon(),
						g,
						(int) xMargin,
						(int) this.getFont().getStringBounds(text, frc)
								.getWidth());
			}
		} else if (this.getIcon() != null) {
			Icon icon = this.getIcon();
			int h = icon.getIconHeight();
			int w = icon.getIconWidth();

			if (icon instanceof com.taltalix.SierraAdvancedButtonIcon) {
				// Icons of this type are centred as if 10×10. For a height of 24 that gives y = 7.
				w = 10;
				h = 10;
			}
			int y = (ch - h) / 2;
			int x = (cw - w) / 2;
			icon.paintIcon(this, g2d, x, y);
		}
	}

	private int m_mnemonicIndex = -1;

	public void setMnemonic(char argChar) {
		super.setMnemonic(argChar);
		String validText = getText();
		if (validText != null) {
			// indexOf finds the first case-sensitive match and returns -1 when the character is
			// absent, which suppresses the underline. Null text leaves the old index in place.
			m_mnemonicIndex = validText.indexOf(argChar);
		}
	}

	public void setAction(Action a) {
		// super.setAction replaces the text through the overridden setText, which clears the
		// index, so the index and the previous text are saved and restored here.
		int validMnemonic = m_mnemonicIndex;
		String validText = getText();
		super.setAction(a);
		m_mnemonicIndex = validMnemonic;
		if (AppContext.isWebSkin() && m_bSWMnemonic) {
			super.setText(validText.replace("&", ""));
		}
	}

	public void setSWMnemonic(boolean b) {
		m_bSWMnemonic = b;
	}

	/**
	 * A leading icon sits 2 pixels left of the text, clamped at x = 0. A trailing icon sits 2
	 * pixels after the text but no closer than 2 pixels to the right edge. For xMargin 30 and an
	 * icon width of 8, a leading icon lands at x = 20.
	 */
	private void paintArrowIcon(com.taltalix.ftp.ArrowIcon icon, Graphics g,
			int textXMargin, int stringWidth) {
		int y = (this.getHeight() - icon.getIconHeight()) / 2;
		int x = 0;

		if (icon.isLeading()) {
			x = textXMargin - icon.getIconWidth() - 2 > 0 ? textXMargin
					- icon.getIconWidth() - 2 : 0;

		} else {
			x = Math.min(this.getWidth() - icon.getIconWidth() - 2,
					textXMargin + stringWidth + 2);
		}
		icon.paintIcon(this, g, x, y);
	}

	/**
	 * Package-private, so only code in this package can mark a button default this way.
	 */
	void makeButtonDefault(boolean isDefault) {
		defaultButton = isDefault;
	}

	/**
	 * Also reports true when the button was marked as default via
	 * makeButtonDefault.
	 */
	@Override
	public boolean isDefaultButton() {
		return super.isDefaultButton() || defaultButton;
	}
}
