/*
 * Base for sub-modes that may run under a different user. enter() asks the current user for
 * authorization on the subclass's permission set and, when the authorized user differs, makes it
 * current; exit() puts the saved user back. With the default null permission set, enter always
 * succeeds and exit changes nothing.
 */
package com.taltalix;

import java.util.HashSet;
import java.util.Set;

public abstract class SubMode
{
  private user savedUser;
  private user currentUser;
  
  public abstract iiipanel getPanel();

  protected HashSet getPermissionsList()
  {
    return null;
  }

  private boolean saveInitials()
  {
    Set functions = getPermissionsList();
    if (functions != null && functions.size() != 0)
    {
      user thisCurrentUser = user.getCurrentUser();
      user validUser = thisCurrentUser.getAuthorization(functions, AppContext.getAppContext().getMainPanel());

      if (validUser != null)
      {
        savedUser = (user) thisCurrentUser.clone();
        currentUser = (user) validUser.clone();

        // Both users are cloned before comparing; the current user is replaced only when
        // authorization returned a different one.
        if (!savedUser.equals(currentUser))
        {
          user.setCurrentUser(validUser);
        }
        return true;
      }
      else // can't work, user authorization failed
      {
        return false;
      }
    }
    else
    {
      return true;
    }
    
  }

  private void restoreInitials()
  {
      Set functions = getPermissionsList();
      if (functions != null && functions.size() != 0)
      {
          // The saved user returns only if the user set on entry is still current, so a user
          // changed elsewhere in between is left alone.
          if (savedUser != null && currentUser != null && currentUser.equals(user.getCurrentUser()))
          {
            user.setCurrentUser(savedUser);
          }
          currentUser = null;
          savedUser = null;
      }
        
  }

  public abstract String getDisplayName();

  public void updateProperty(String propName, Object value)
  {
    // nothing to be done here
  }


  public boolean enter()
  {
    return saveInitials();
  }

  public boolean exit()
  {
    restoreInitials();
    return true;
  }
}
