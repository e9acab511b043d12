package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.NamedAction;
import com.taltalix.SelectableLabel;
import com.taltalix.computil;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipopupmenu;
import com.taltalix.text.RecordEditorKit;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Utility for making right-click context menu functionality for instances of SWSelectableText and SelectableLabel
 * components.
 */

public class SWBriefDisplayListener extends MouseAdapter
{
  private iiipopupmenu m_PopupMenu;
  private JMenuItem copyAction;

  @Override
  public void mouseClicked (MouseEvent e)
  {
    // This condition is true if the click comes from a context menu.
    if (e.getSource() instanceof iiiactionmanager.OrderedMenu)
    {
      // Rewires every item named "Copy" to the clipboard each time the menu is clicked.
      int count = ((iiiactionmanager.OrderedMenu) e.getSource()).getItemCount();
      for (int i = 0; i < count; i++)
      {
        JMenuItem item = (JMenuItem) ((iiiactionmanager.OrderedMenu) e.getSource()).getItem(i);
        if (item != null && item.getName() != null && item.getName().equals("Copy"))
          AppContext.makeClipboardCopier(item);
      }
    }
    //Or if this is a right click on an SWSelectableText or SelectableLabel that displays the context menu.
    else if (SwingUtilities.isRightMouseButton(e) && (e.getSource() instanceof SWSelectableText || e
        .getSource() instanceof SelectableLabel))
    {
      // Point is relative to the source component, as show() expects.
      Point p = new Point(e.getX(), e.getY());
      showPopupMenu(p, (Component) e.getSource());
    }
  }


  // Popup default menu method. display copy option on right click mouse event.
  public void showPopupMenu (Point p, Component s)
  {
    // The popup and its listener are built once and bound to the first source component; later
    // calls reuse them for other components.
    if (m_PopupMenu == null)
    {
      m_PopupMenu = new iiipopupmenu();
      m_PopupMenu.addPopupMenuListener(new rightClickPopupMenuListener(s));
    }

    // Rebuilt on each call so URL actions match the component clicked now.
    m_PopupMenu.removeAll();
    // copyAction is replaced here every time, which is why the listener rewires it when the menu
    // opens.
    copyAction = m_PopupMenu.add(new RecordEditorKit.CopyAction("Copy"));

    computil.applyComponentOrientation(copyAction);
    copyAction.setIcon(null);

    // Now look at the content element to see if there are any URL actions to offer as well.
    if (s instanceof SWSelectableText && ((SWSelectableText) s).getContentElement() != null)
    {
      List<NamedAction> actions = ((SWSelectableText)s).getContentElement().getOpenURLAction(((SWSelectableText)s).getParentFrame());
      // Separator appears only when there are URL actions to follow it.
      if (!actions.isEmpty())
      {
        m_PopupMenu.addSeparator();
        Iterator i = actions.iterator();
        while (i.hasNext())
        {
          NamedAction a = (NamedAction) i.next();
          JMenuItem item = m_PopupMenu.add(a);
          computil.applyComponentOrientation(item);
          item.setIcon(null);
        }
      }
    }
    m_PopupMenu.show(s, p.x, p.y);
  }

  private class rightClickPopupMenuListener implements PopupMenuListener
  {
    private Component eventSource;

    private rightClickPopupMenuListener (Component source)
    {
      eventSource = source;
    }

    public void popupMenuCanceled (PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeInvisible (PopupMenuEvent e)
    {
    }

    public void popupMenuWillBecomeVisible (PopupMenuEvent e)
    {
      m_PopupMenu.getPointInvokedAt();
      // Hooks the current Copy item to the clipboard just before it shows.
      AppContext.makeClipboardCopier(copyAction);
    }

  }


}
