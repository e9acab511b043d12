package com.taltalix.actionmanager;

import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.taltalix.NamedAction;
import com.taltalix.SelectableLabel;
import com.taltalix.computil;
import com.taltalix.iiipopupmenu;
import com.taltalix.sierraweb.ui.SWSelectableText;
import com.taltalix.text.RecordEditorKit;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Listener which intercepts right mouse clicks on selectable text and labels
 * and provides a customized popup menu
 *
 */
public class SWBriefDisplayListener extends MouseAdapter {

	private iiipopupmenu m_PopupMenu;

	private JMenuItem copyAction;

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only right clicks on selectable text or labels open the menu; every other click is
		// ignored.
		if (SwingUtilities.isRightMouseButton(e) && (
				(e.getSource() instanceof SWSelectableText) ||
				(e.getSource() instanceof SelectableLabel))) {
			// The point is in the source's coordinates, and the menu is shown relative to that
			// same component.
			Point p =new Point( e.getX(), e.getY() );
			showPopupMenu(p, (Component)e.getSource());
		}
	}
	/**
	 * Shows the copy and link actions as a popup menu.
	 *
	 * @param p The point over which to show the menu.
	 * @param s The component on which the popup should be shown.
	 */
	public void showPopupMenu(Point p, Component s) {
		// The popup is created once and reused; removeAll stops items from earlier clicks from
		// piling up.
		if(m_PopupMenu == null)
			m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.removeAll();
		copyAction = m_PopupMenu.add(new RecordEditorKit.CopyAction("Copy"));
		// The "cssClass" client property is used by AjaxSwing when it renders this item.
		AjaxSwingProperties.setClientProperty(copyAction, "cssClass", "copy-action");
		computil.applyComponentOrientation(copyAction);
		copyAction.setIcon(null); // menu icons are not used

		// Add all hyperlink actions to the menu
		if((s instanceof SWSelectableText) && ((SWSelectableText)s).getContentElement() != null){
    		List<NamedAction> actions = ((SWSelectableText)s).getContentElement()
                .getOpenURLAction(((SWSelectableText)s).getParentFrame());
    		// The separator is added only when there are links, so the menu never ends with one.
    		if(!actions.isEmpty()){
				m_PopupMenu.addSeparator();
    		    for (NamedAction a : actions)
    		    {
    		        JMenuItem item = m_PopupMenu.add(a);
					computil.applyComponentOrientation(item);
					item.setIcon(null); // menu icons are not used
    		    }
    		}
		}
		m_PopupMenu.show(s, p.x, p.y);
	}
}
