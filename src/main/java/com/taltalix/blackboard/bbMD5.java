/*
 * Produces the lowercase hex MD5 digest of a string, either one passed in or one held by the
 * object; the no-argument constructor builds that held message with getMessage.
 */
package com.taltalix.blackboard;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class bbMD5
{
   private String mMessage = "default";

   public bbMD5 (String message)
   {
       mMessage = message;
   }


   public bbMD5 ()
   {
       mMessage = getMessage ();
   }


   /**
    * Generates message digest for safe transmission.
    *
    * @param message String to be encoded.
    * @return URI-compatible Hexadecimal encoded output.
    */
   public String digest (String message)
   {
      // If MD5 is not available the exception is swallowed and this initial value is returned.
      String  msgId = "default";
 
      int     a;
      int     b;
      byte[]  res;
      char[]  t = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

      try {
          // Init MD5 digester
          MessageDigest   md5 = MessageDigest.getInstance ("MD5");
          // getBytes() uses the platform default charset, so digests of non-ASCII text can differ
          // between platforms.
          md5.update (message.getBytes ());
          res = md5.digest ();

          // Convert the output string to HEX
          for (msgId="", a=0; a<res.length; a++) {
              // Each byte gives two hex digits, high nibble first; the mask is needed because
              // bytes are signed, e.g. byte -1 shifted right is still -1, and masking gives 15, so
              // the pair is "ff".
              b = (res[a]>>4)&0x0f;
              msgId += t[b]+""+t[res[a]&0x0f];
          }
      }
      catch (NoSuchAlgorithmException e) { }

      return (msgId);
   }


   public String digest ()
   {
        return (digest (mMessage));
   }


   private String getMessage ()
   {
      // The two buffers are interleaved into the 27-space buffer, filling 24 positions, and trim
      // then removes the three unused trailing spaces.
      StringBuffer x0 = new StringBuffer ("BaKoRiAiEnWl");
      StringBuffer x1 = new StringBuffer ("lCbAdSlVaDeL");

      StringBuffer buffer = new StringBuffer ("                           ");

      for (int i=0; i<x0.length (); i++) {
          buffer.setCharAt (i*2, x0.charAt (i));
          buffer.setCharAt (i*2+1, x1.charAt (i));
      }

      return (buffer.toString ().trim ());
  }
}
