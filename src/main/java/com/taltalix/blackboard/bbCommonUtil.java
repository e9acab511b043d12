package com.taltalix.blackboard;

import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

public class bbCommonUtil
{

   // BBS WEB-Module Request Parameters
   public final static String BB_REMOTE       = "/remote";
   public final static String BB_SSO          = "?sso=";
   public final static String BB_SAS          = "&sas=";
   public final static String BB_STUDENTID    = "Student ID";
   public final static String BB_EMAIL        = "E-mail";
   public final static String BB_USERNAME     = "User Name";
   public final static String BB_BATCHUID     = "Batch UID";


   /**
    * Encodes reserved ASCII characters.
    * Characters changed: #, ", %, &, ,, /, :, ;, =, @, [, ], ^, {, }
    *
    * @param message Input message to be encoded.
    * @return String Encoded output message.
    */
   public static String encodeReservedChars (String message)
   {
       StringBuffer outBuf = new StringBuffer ();
       StringBuffer msgBuf = new StringBuffer (message);

       for (int i=0; i<msgBuf.length (); i++) {
           if (msgBuf.charAt (i) == '#') {
               outBuf.append ("%23");
           }
           else if (msgBuf.charAt (i) == '\"') {
               outBuf.append ("%22");
           }
           else if (msgBuf.charAt (i) == '%') {
               outBuf.append ("%25");
          }
           else if (msgBuf.charAt (i) == '&') {
               outBuf.append ("%26");
           }
           else if (msgBuf.charAt (i) == ',') {
               outBuf.append ("%2C");
           }
           else if (msgBuf.charAt (i) == '/') {
               outBuf.append ("%2F");
           }
           else if (msgBuf.charAt (i) == ':') {
               outBuf.append ("%3A");
          }
           else if (msgBuf.charAt (i) == ';') {
               outBuf.append ("%3B");
           }
           else if (msgBuf.charAt (i) == '=') {
               outBuf.append ("%3D");
           }
           else if (msgBuf.charAt (i) == '@') {
               outBuf.append ("%40");
          }
           else if (msgBuf.charAt (i) == '[') {
               outBuf.append ("%5B");
           }
           else if (msgBuf.charAt (i) == ']') {
               outBuf.append ("%5D");
           }
           else if (msgBuf.charAt (i) == '^') {
               outBuf.append ("%5E");
          }
           else if (msgBuf.charAt (i) == '{') {
               outBuf.append ("%7B");
           }
           else if (msgBuf.charAt (i) == '}') {
               outBuf.append ("%7D");
           }
           else {
              outBuf.append (msgBuf.charAt (i));
           }
       }
       return(outBuf.toString ());
   }// encodeReservedChars


   /**
    * Obfuscates data by rotating each known character, then encodes reserved characters.
    *
    * @param message Input message to be encoded.
    * @return String Encoded output message.
    */
   public static String obfuscated (String message)
   {
       String  ob = "!\"#$%&'()*+,-.0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_abcdefghijklmnopqrstuvwxyz{|}";
       int     j;
       StringBuffer  sb = new StringBuffer (message);

       for (int i=0; i<sb.length (); i++) {
           if ((j = ob.indexOf (sb.charAt (i))) >= 0) {
               j -= 30;

               if (j < 0) {
                   j += ob.length ();
               }

               sb.setCharAt (i, ob.charAt (j));
           }
       }

       return (encodeReservedChars (sb.toString ()));
   }// obfuscated


   /**
    * Compresses a string into a hexadecimal string.
    *
    * @param sIn Input to be compressed.
    * @return String Compressed/encoded data.
    */
   public static String compress (String sIn)
   {
        byte[]     rawBuf; // The Raw data.
        byte[]     comprBuf;
        int        cnt;
        int        n;
        char[]     hexBuf;
        int        i;
        int        j;
        int        len;
        String     s;

        try {
            rawBuf = sIn.getBytes ("UTF8");
        }
        catch (UnsupportedEncodingException e) {
            return ("");
        }


        // Compress the bytes
        Deflater    myDeflator = new Deflater ();
        myDeflator.setInput (rawBuf, 0, rawBuf.length);
        myDeflator.finish ();

        // Compression should be smaller that rawBuf.length.  If not, a
        // bigger array size is wasteful, but safe.
        comprBuf = new byte[Math.max (2*rawBuf.length, 1)];

        cnt = 0; // Next available byte in buffer;

        while (!myDeflator.finished ()) {
            n = myDeflator.deflate (comprBuf, cnt, comprBuf.length-cnt);

            if (n > 0) {
                cnt += n;

                // If there isn't sufficient room in comprBuf for another
                // iteration, grow it.
                if (cnt+1 >= comprBuf.length) {
                    byte[]      tmp = new byte[Math.max (comprBuf.length<<1, cnt+1)];
                    System.arraycopy (comprBuf, 0, tmp, 0, cnt);
                    comprBuf = tmp;
                }
            }
        }
        myDeflator.end ();

        // Convert the compressed bytes to a hex string representation.
        hexBuf = new char[2*cnt+8];
        s = Integer.toHexString (rawBuf.length).toUpperCase ();

        for (j=0, len=s.length (); j<8; j++) {
            hexBuf[7-j] = len > j ? s.charAt (len-j-1) : '0';
        }

        for (j=8, i=0; i<cnt; i++) {
            int      value = (int)comprBuf[i];
            s = Integer.toHexString (value).toUpperCase ();

            if (s.length () == 1) {
                hexBuf[j++] = '0';
                hexBuf[j++] = s.charAt (s.length ()-1);
            }
            else {
                hexBuf[j++] = s.charAt (s.length ()-2);
                hexBuf[j++] = s.charAt (s.length ()-1);
            }
        }

        return (new String (hexBuf));
    }// compress


   /**
    * Encrypts a string by prefixing each character with a random shift character.
    *
    * @param s String to be encrypted.
    * @return String Encrypted string.
    */
   public static String encrypt (String s)
   {
       String  t = "";

       if (s ==null) {
           return ("");
       }

       for (int i=0; i<s.length (); i++) {
           int shift;
           int c;
           do {
               Double f = new Double (94*Math.random ());
               shift = f.intValue ();
               c = shift;
               c += s.charAt (i)-32;
               c += 94;
               c %= 94;
               c += 32;
           } while (shift+32 == '#' || c == '#');
           t = t+String.valueOf ((char)(shift+32));
           t = t+String.valueOf ((char)c);
       }

       return (t);
   }// encrypt


   /**
    * Decrypts an encrypted string.
    *
    * @param s String to be decrypted.
    * @return String Decrypted string.
    */
   public static String decrypt (String s)
   {
       String  t = "";

       if (s==null) {
           return ("");
       }

       for (int i=0; i<s.length (); i++) {
           int shift = s.charAt (i++)-32;
           int c = s.charAt (i)-32;
           c -= shift;
           c += 94;
           c %= 94;
           c += 32;
           t = t + String.valueOf ((char)c);
       }

       return (t);
   }// decrypt


   /**
    * Produces a string to access web application.
    *
    * @param webpacHost URL prefix.
    * @return String Resulting string.
    */
   public static String getWebpacRemoteURL (String webpacHost)
   {
       String newURL = new StringBuffer ().append (webpacHost).append (BB_REMOTE).toString ();
       return (newURL);
   }// getWebpacRemoteURL


   /**
    * Produces a string to access web application.
    *
    * @param webpacHost URL prefix.
    * @param dataInfo Datainfo tag string.
    * @return String Resulting string.
    */
   public static String getWebpacAuthenticationURL (String webpacHost, String dataInfo)
   {
       bbMD5    message = new bbMD5 ();
       String   newURL = new StringBuffer ().append (getWebpacRemoteURL (webpacHost)).append (BB_SSO).append (bbCommonUtil.obfuscated (dataInfo)).append (BB_SAS).append (message.digest ()).toString ();
       return (newURL);
   }// getWebpacAuthenticationURL


   /**
    * Produces a string to access web application.
    *
    * @param metafindHost URL prefix.
    * @return String Resulting string.
    */
   public static String getMetafindAuthenticationURL (String metafindHost)
   {
       int      index = metafindHost.indexOf ("0-", 0);

       if (index > -1) {
           int index2 = metafindHost.indexOf ("/", index);
           if (index2 > -1) {
               String  host = metafindHost.substring (0, index2).trim();
               String  muse = metafindHost.substring (index2).trim();
               return (new StringBuffer ().append (host).append ("/remote").append (muse).toString ());
           }
       }

       return (metafindHost);
   }
}
