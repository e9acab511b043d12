package com.taltalix.applet;

import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;

/**
 * Two-field prompt. Return in the initials field moves focus to the password field. Return in the
 * password field encrypts "initials password" and passes the result to puturl.
 */
public class pass_get_ip extends awtapplet {
   awtfilterfield 	initials;
   awtfilterfield 	password;
   Label   		i_prompt;
   Label			p_prompt;
   boolean		got_magic=false;
   String			magic;

   public void start() {
      super .start(); // make sure start() gets called as it ought to
      initials.requestFocus ();
   }

   public boolean action (Event evt, Object ob) {
       /*
        * on hitting return in the "initials" textfield
        * move to the password textfield
        * on hitting return in password field, the applet
        * is done: encrypt and report the info back with puturl.
        * If was magic, use magic instead of initials.
        */
        if (evt.target == initials)
        {
          password.requestFocus();
          return true;
        }
        if (evt.target == password) // time to go
        {
          String inits;
          // Text typed after '#' replaces the initials. It includes the leading '#'.
          if(magic.length()!=0)
             inits=magic;
          else inits= initials.getText();
          String s = inits + " " + password.getText();
          puturl(encrypt(s));
          return true;
        }
        return false; // doesn't handle anything else
   }

   public boolean keyDown(java.awt.Event e, int nKey)
   {
     if(got_magic)
     {
       // Key 35 ('#') starts collecting. Every later key is appended until newline (10) ends the
       // collection.
       if(nKey==10) //got newline, stop collecting magic
       {
         got_magic=false;
         return false;
       }
       else
       {
         magic += (char) nKey;
         return true;
       }
     }
     else if(nKey==35) //got magic, just gobble all until return
     {
       magic += (char) nKey;
       got_magic=true;
       // While collecting, the initials field is told to ignore every printable character.
       initials.setIgnore(" -~");
       return true;
     }
     else
       return false;
   }

   public void init() {
      super .init(); // make sure to do initialization before <return>
      // now may create & setup our components,
      // defining layout etc
      setLayout (new GridLayout (2, 2)); // place prompt and field side by side
      i_prompt = new Label (parseParameter("i_prompt"));    
      add (i_prompt);
      initials = new awtfilterfield (10);
      initials.setAccept ("!-~\b\n");  // allow only non-space visible chars
      // Escape and '#' are ignored, so '#' never enters the initials text.
      initials.setIgnore ("\u001b#");
      add (initials);
      p_prompt = new Label (parseParameter("p_prompt")); 
      add (p_prompt);
      password = new awtfilterfield (10);
      password.setAccept ("!-~\b\n"); // allow only non-space visible chars
      password.setIgnore ("\u001b");
      password.setEchoCharacter ('*');
      add (password);
      // Starts empty, so action() uses the initials unless '#' was typed.
      magic="";
   }

   protected boolean handleLostFocus (Event evt, Object what) {
      return true; // don't want to lose focus
   }
}
