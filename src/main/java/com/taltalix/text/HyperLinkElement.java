/*
 * A record content element drawn as an underlined link whose text, with directional marks removed,
 * can be opened through BrowserLauncher. The Email subtype swaps the open action for one that adds
 * a "mailto:" prefix and runs only when the user holds the required function.
 */
package com.taltalix.text;

import com.taltalix.BrowserLauncher;
import com.taltalix.NamedAction;
import com.taltalix.authorizedaction;
import com.taltalix.iiiaction;
import com.taltalix.security.authfunc;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javax.swing.text.StyleConstants;

public class HyperLinkElement extends RecordContentElement {


  public HyperLinkElement(RecordElement parent, int offs0, int offs1) {
    super(parent, offs0, offs1);
  }

  public static HyperLinkElement createEmail(RecordElement parent,
                                             int offs0, int offs1) {
    return new Email(parent, offs0, offs1);
  }

  public NamedAction getOpenURLAction() {
    return new OpenURLAction();
  }

  public String getUrl() {
    // Removes the directional marks U+200E and U+200F, which would otherwise become part of the
    // launched address.
    return getText().replaceAll("[\\u200E-\\u200F]", "");
  }

  public String toString() {
    return "HyperLinkElement(" + getName() + ") "
      + getStartOffset() + "," + getEndOffset();
  }

  protected Object getTextAttributes() {
    return RecordConstants.HyperLinkAttributes;
  }

  public Object getAttribute(Object name) {
    // Underline is always reported as on, whatever the style attributes say.
    if (name == StyleConstants.Underline) {
      return Boolean.TRUE;
    }
    return super.getAttribute(name);
  }

  private class OpenURLAction extends iiiaction {
    private OpenURLAction() {
      super("openurl", "Open UR&L");
    }

    public void actionPerformed(ActionEvent e) {
      String url = getUrl();
      try {
        BrowserLauncher.openURL(url);
      } catch (IOException ioe) {
        // A launch failure is only printed to standard error, and the user sees nothing.
        System.err.println
          ("Couldn't launch " + url + ":" + ioe);
      }
    }
  }


  private static class Email extends HyperLinkElement {
    private Email(RecordElement parent, int offs0, int offs1) {
      super(parent, offs0, offs1);
    }

    public NamedAction getOpenURLAction() {
      return new SendEmailAction();
    }

    private class SendEmailAction extends authorizedaction {
      private SendEmailAction() {
        super("sendemail", "Send Emai&l");
      }

      protected Set getAuthorizedFunctions() {
        // The action is allowed only for the single function returned for code 291.
        return Collections.singleton(authfunc.getFunction(291));
      }

      public void doAction(ActionEvent e) {
        StringBuffer buf = new StringBuffer();
        String emailAddr = getUrl();
        // Adds "mailto:" unless the text already starts with it.
        if (emailAddr != null && !(emailAddr.startsWith("mailto:"))) {
          buf.append("mailto:");
        }
        buf.append(emailAddr);
        try {
          BrowserLauncher.openURL(buf.toString());
        } catch (IOException ioe) {
          System.err.println
            ("Couldn't launch " + buf + ":" + ioe);
        }
      }
    }
  }

}
