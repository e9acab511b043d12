package com.taltalix.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders a tree node as a check box (checked when a CheckableTreeNode is selected) followed by
 * the node's label. Nodes that are not checkable show the label alone.
 */
public class CheckableTreeNodeRenderer extends JPanel implements TreeCellRenderer {

    private final JCheckBox m_check = new JCheckBox();
    private final JLabel m_label = new JLabel();

    public CheckableTreeNodeRenderer() {
        super(new BorderLayout(2, 0));
        setOpaque(false);
        m_check.setOpaque(false);
        m_label.setOpaque(true);
        add(m_check, BorderLayout.WEST);
        add(m_label, BorderLayout.CENTER);
    }

    /**
     * The label part, e.g. to give it an icon before it is rendered.
     */
    public JLabel getLabel() {
        return m_label;
    }

    public JCheckBox getCheckBox() {
        return m_check;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        boolean checkable = value instanceof CheckableTreeNode;
        m_check.setVisible(checkable);
        if (checkable) {
            m_check.setSelected(((CheckableTreeNode) value).isSelected());
        }
        m_check.setEnabled(tree.isEnabled());

        m_label.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
        m_label.setFont(tree.getFont());
        m_label.setEnabled(tree.isEnabled());
        Color fg = UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground");
        Color bg = UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground");
        m_label.setForeground(fg != null ? fg : tree.getForeground());
        m_label.setBackground(bg != null ? bg : tree.getBackground());
        m_label.setOpaque(selected);
        return this;
    }
}
