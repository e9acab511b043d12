package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The title bar above a tab's content (or a result list): the title label on the left and a row
 * of buttons on the right. A component added with setColor true takes the bar's colours.
 */
public class SierraTabTitlePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	JLabel m_titleLabel;
	private final JPanel m_buttonPanel;

	public SierraTabTitlePanel(JLabel label) {
		this(label, null);
	}

	/**
	 * The title bar of the given tab panel.
	 */
	public SierraTabTitlePanel(JLabel label, SierraTabPanel tabPanel) {
		super(new BorderLayout());
		m_titleLabel = label;
		setOpaque(true);
		setBackground(SierraColor.BUTTON_PANEL_BACKGROUND);
		setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 4));

		m_titleLabel.setForeground(SierraColor.BUTTON_PANEL_TITLE_COLOR);
		m_titleLabel.setFont(m_titleLabel.getFont().deriveFont(java.awt.Font.BOLD));
		add(m_titleLabel, BorderLayout.WEST);

		m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		m_buttonPanel.setOpaque(false);
		add(m_buttonPanel, BorderLayout.EAST);
	}

	public void addToButtonPanel(Component comp) {
		addToButtonPanel(comp, false);
	}

	public void addToButtonPanel(Component comp, boolean setColor) {
		if (setColor) {
			comp.setBackground(SierraColor.BUTTON_PANEL_BACKGROUND);
			comp.setForeground(SierraColor.BUTTON_PANEL_TITLE_COLOR);
		}
		m_buttonPanel.add(comp);
		m_buttonPanel.revalidate();
	}

	public void removeAll() {
		m_buttonPanel.removeAll();
		super.removeAll();
	}
}
