/*
 * Combo box that silently refuses items whose class is exactly the ignore type given to
 * setIgnoreType, and treats reselecting the current item as a navigation request to the main
 * panel. In web skin mode, key selections are printed and a selection is dropped when the web
 * loader says it is not safe to proceed. When the popup closes on a navigation mode item, focus
 * returns to the main panel.
 */
package com.taltalix;

import com.taltalix.sierraweb.IiiWebLoader;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A class that's similar to SierraJComboBox but accepts the notion
 * of an ignorable item. Selecting an item of the ignored type is
 * silently refused.
 * Use setIgnoreType to set the class that will, if attempted, be ignored.
 */
public class unselectableEntryComboBox extends SierraJComboBox implements
    PopupMenuListener
{
  
  private Class clazz;

  private static final int dfltTopBorderInset = 3;
  private static final int dfltLeftBorderInset = 5;
  private static final int dfltBottomBorderInset = 3;
  private static final int dfltRightBorderInset = 5;

  private static int arcWidth = 8;
  private static int arcHeight = 8;
  public unselectableEntryComboBox()
  {
    addPopupMenuListener(this);
    setComponentOrientation(computil.getDefaultComponentOrientation());
  }

	@Override
	public boolean selectWithKeyChar(char keyChar) {
		if (AppContext.isWebSkin()) {
			System.out.println("*** SELECTING FUNCTION USING KEY: " + keyChar);
		}
		return super.selectWithKeyChar(keyChar);
	}

  public void setSelectedItem(Object anObject)
  {
	if (AppContext.isWebSkin()) {
		if (!IiiWebLoader.safeToProceed("Unexpected internal error while selecting item.")) {
			return;
		}
	}
    // Exact class match only, so subclasses of the ignore type can still be selected.
    if (anObject != null
        && clazz != null
        && anObject.getClass().equals(clazz))

    {
      //nothing must be selected for this case
      return;
    }
    else if (anObject != null
        && getSelectedItem() != null
        && anObject.equals(getSelectedItem()))
    {
      // Reselecting the current item passes through only while a milcircmainpanel shows the
      // blank_panel card. Otherwise the item gets focus if it is a navigation mode, and the call
      // stops. With any other main panel, or none, the call does nothing.
      milmainpanel panel = AppContext.getAppContext().getMainPanel();
      if (panel != null && panel instanceof milcircmainpanel)
      {
        if (((milcircmainpanel)panel).isShowingCard
            ("blank_panel"))
        {
          super.setSelectedItem(anObject);
        }
        else
        {
          if (anObject instanceof milmainpanel.NavModeImpl)
          {
            ((milmainpanel.NavModeImpl)anObject).requestFocus();
          }
          return;
        }
      }
    }
    else
    {
      super.setSelectedItem(anObject);
    }
  }
  public void setIgnoreType(Class ignore)
  {
    this.clazz = ignore;
  }

  public Class getIgnore()
  {
    return this.clazz;
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
    if (getSelectedItem() instanceof milmainpanel.NavModeImpl)
    {
      AppContext.getAppContext().getMainPanel().requestFocus();
    }
  }

  public void popupMenuCanceled(PopupMenuEvent e)
  {
  }
}
