/*
 * Builds an OK/Cancel message box that asks for a link URL and, when allowed, a thumbnail URL,
 * then parses what was typed. createDoLinkDialog fills the two text fields and returns the box for
 * the caller to show, while getUrl and getUrlThumb read those same fields afterwards, so both
 * steps must use one instance.
 */
package com.taltalix.media;

import com.taltalix.EOFactory;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.resources.MessageKey;
import com.taltalix.stacklayout;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JTextField;

class DoLinkDialog
{
   private JTextField urlTf;
   private JTextField urlThumbTf;

   DoLinkDialog()
   {
      urlTf = new SierraJTextField(25);
      urlThumbTf = new SierraJTextField(25);
   }

   URL getUrl() throws MalformedURLException
   { return new URL(urlTf.getText()); }

   URL getUrlThumb() throws MalformedURLException
   { return (urlThumbTf.getText().length() > 0 ? new URL(urlThumbTf.getText()) : null); }

   milmsgbox createDoLinkDialog(DigiField digiField, String sDefault)
   {
      milmsgbox msgbox = new milmsgbox(
        new MessageKey("Link URL"),
        milmsgbox.PLAIN_DIALOG);

      msgbox.setDefaultButton(msgbox.addOptButton(milmsgbox.Buttons.OK));
      msgbox.addOptButton(milmsgbox.Buttons.CANCEL);

      JPanel linkPanel = new JPanel(new stacklayout(5));

      linkPanel.add(computil.getJLabel("URL"));
      linkPanel.add(urlTf);

      if (sDefault != null) {
        urlTf.setText(sDefault);
      }

      boolean bAllowThumb = false;

      // The thumbnail row appears only with a field whose thumbnail is absent, empty or has a URL,
      // which is then prefilled.
      if (digiField != null){
         String sThumb = "";
         DigiField.I_Thumbnail thumbObj;

         if ((thumbObj = digiField.getThumbObj()) != null){
            URL fieldURLThumb;
            if ((fieldURLThumb = thumbObj.getURL()) != null){
               sThumb = fieldURLThumb.toString();
               bAllowThumb = true;
        	} else if (thumbObj.isEmpty()){
        		bAllowThumb = true;
        	}
		} else
			bAllowThumb = true;
		// The has_ext_thumb setting, false by default, must also be on.
		bAllowThumb = bAllowThumb && EOFactory.getEOBoolean("has_ext_thumb", false);

		if (bAllowThumb){
			linkPanel.add(computil.getJLabel("Thumbnail URL"));
			linkPanel.add(urlThumbTf);
			urlThumbTf.setText(sThumb);
		}
      }

      msgbox.addObjElement(linkPanel);

      return msgbox;
   }
}
