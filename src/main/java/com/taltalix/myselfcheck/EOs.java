/*
 * Fetches a table of named settings from the server once, on the first lookup, and answers typed
 * reads of it with per-key defaults. The private constructor sends one GET request through
 * milproto under the "/MYSELFCHECK" prefix and copies every key and value, via toString, into a
 * String map. Each public static accessor calls getInstance and then get, getBoolean or getInt
 * with its key and default, so a key absent from the response yields the default. The
 * myselfcheck_dueslip value is decoded once into two static flags.
 */
package com.taltalix.myselfcheck;

import com.taltalix.milproto;

import java.util.HashMap;
import java.util.Map;

/**
 *  Getter for Self Check Service Engine Options
 */
public class EOs {
   /**
    * Created lazily by getInstance, so the server request happens on the first accessor call, not
    * at class load.
    */
   private static EOs instance = null;

   private Map<String, String> map;


   private EOs() {
      final milproto mp = new milproto(1);
      mp.setUrlPrefix("/MYSELFCHECK");
		final milproto.Request req = new milproto.Request("myselfcheck_eos");
      final Map<?, ?> response = mp.sendGet(req);
		// Copy response to a simple <String, String> map
      map = new HashMap<String, String>();
      for (final Object name : response.keySet()) {
         map.put(name.toString(), response.get(name).toString());
      }
   }


   public static EOs getInstance() {
      if (instance == null) {
         instance = new EOs();
      }
      return instance;
   }


	private String get(final String name, final String defaultValue)
				{
		// Returns the stored string as is, with no trimming or case change.
		final String value = map.get(name);
      if (value == null) {
         return defaultValue;
      }
		return value;
   }


	private boolean getBoolean(final String name, final boolean defaultValue)
				{
		final String value = map.get(name);
      if (value == null) {
         return defaultValue;
      }
		// Only the exact lowercase string "true" gives true; "TRUE", "1" or "yes" all give false,
		// not the default.
		return value.equals("true");
   }


	private int getInt(final String name, final int defaultValue)
				{
		final String value = map.get(name);
      if (value == null) {
         return defaultValue;
      }
		// Surrounding spaces are trimmed, so " 15 " gives 15; an unparsable value such as "abc" is
		// printed and gives 0, not defaultValue.
		int val = 0;
		try {
			val = Integer.parseInt(value.trim());
		} catch (final NumberFormatException nfe) {
			System.out.println("NumberFormatException: " + nfe.getMessage());
		}
		return val;
   }


//**********************************************************************


   public static boolean usingUndecoratedFrames() {
      // Inverted: myselfcheck_title set to "true" means decorated frames; when the key is missing
      // this returns true.
      return ! getInstance().getBoolean("myselfcheck_title", false);
   }


   public static boolean isMyselfcheckKeypadOn() {
      return getInstance().getBoolean("myselfcheck_keypad", false);
   }


   public static boolean isHasMyselfcheckOn() {
      return getInstance().getBoolean("has_myselfcheck", false);
   }


   public static boolean isMyselfCheckExitOn() {
      return getInstance().getBoolean("myselfcheck_exit", false);
   }


   public static boolean isPinRequired() {
      return getInstance().getBoolean("patron_pin", false);
   }


   public static boolean isHasRFIDCIRCOn() {
      return getInstance().getBoolean("has_rfidcirc", false);
   }


   public static boolean hasRFIDCircScanPanel() {
      return getInstance().getBoolean("rfidcirc_scanpanel", true);
   }


   public static String getCircDueslipEOValue() {
      return getInstance().get("circ_dueslip", "n");
   }


   public static boolean isDueslipGraphicalOn() {
      return getInstance().getBoolean("dueslip_graphical", false);
   }


   public static String getPrintTemplateReceiptFormat() {
      return getInstance().get("pt_circreceiptfmt", "PNG");
   }


   public static boolean isBarcodeChecksumOn() {
      return getInstance().getBoolean("barcode_checksum", false);
   }


   public static boolean isMySelfcheckDetailOn() {
      return getInstance().getBoolean("myselfcheck_detail", true);
   }


   public static boolean isMyselfcheckReceiptOn() {
      return getInstance().getBoolean("myselfcheck_receipt", false);
   }


   public static boolean isPatronCanRenewOn() {
      // Any value other than "0" counts as on, such as "1" or "y"; a missing key gives "0", so
      // off.
      return ! getInstance().get("patron_can_renew", "0").equals("0");
   }


   public static boolean isCanRenewOn() {
      // Same rule as isPatronCanRenewOn, but a missing key defaults to "1", so on.
      return ! getInstance().get("can_renew", "1").equals("0");
   }


   public static boolean isMySelfcheckRenewOn() {
      return getInstance().getBoolean("myselfcheck_renew", false);
   }


   public static boolean isPatronCanCancelHolds() {
      return getInstance().getBoolean("patron_can_canhold", false);
   }


   public static boolean isMySelfcheckSwipeOn() {
      return getInstance().getBoolean("myselfcheck_swipe", false);
   }


   public static boolean isMySelfcheckEcomOn() {
      return getInstance().getBoolean("has_myselfcheckecom", false);
   }


   public static String getEmailPatronEOValue() {
      return getInstance().get("email_patron", "z");
   }


   public static boolean isMyselfcheckRecautoOn() {
      return getInstance().getBoolean("myselfcheck_recauto", false);
   }


   public static String getMyselfcheckLangsEOValue() {
      return getInstance().get("myselfcheck_langs", "eng");
   }


   public static boolean isMyselfcheckAltIDOn() {
      return getInstance().getBoolean("myselfcheck_altid", false);
   }


   public static boolean isMyselfcheckKeybrdOn() {
      return getInstance().getBoolean("myselfcheck_keybrd", false);
   }


   public static boolean isMyselfcheckPatmsgOn() {
      return getInstance().getBoolean("myselfcheck_patmsg", false);
   }


   public static boolean isMyselfcheckEcomZipOn() {
      return getInstance().getBoolean("myselfcheck_ecomzip", false);
   }


   public static boolean isMyselfcheckFastCoOn() {
      return getInstance().getBoolean("dp_myselfcheck_fast", false);
   }


   public static boolean isDueslipPrintOptional() {
      // Both dueslip flags come from one value, decoded on the first call to either accessor.
      if (! dueslipEOInited) {
         parseDueslipEO();
      }
      return dueslipOptional;
   }


   public static boolean isDueslipEmailOn() {
      if (! dueslipEOInited) {
         parseDueslipEO();
      }
      return dueslipEmailOn;
   }


   public static int MyselfcheckTouchPin() {
      return getInstance().getInt("myselfcheck_touch_pin", 0);
   }


   public static int MyselfcheckTouchAltid() {
      return getInstance().getInt("myselfcheck_touch_altid", 0);
   }


   public static int MyselfcheckTouchEcom() {
      return getInstance().getInt("myselfcheck_touch_ecom", 0);
   }


   // Minutes back to look for a payment of the same charges; 0 turns the check off.
   public static int myselfcheckEcomDups() {
      return getInstance().getInt("myselfcheck_ecomdups", 0);
   }


   //**********************************************************************


   private static boolean dueslipEOInited = false;
   /**
    * Set only by parseDueslipEO, which only ever turns them to true.
    */
   private static boolean dueslipOptional = false;
   private static boolean dueslipEmailOn = false;

   // First character: print optional; second character: e-mail on
   private static void parseDueslipEO() {
      // Marked first so the value is decoded at most once, even when the method returns early on
      // an empty value.
      dueslipEOInited = true;
      String myselfcheck_dueslip = getInstance().get("myselfcheck_dueslip", "ff");
      if (myselfcheck_dueslip == null || myselfcheck_dueslip.length() == 0) {
          return;
      }
      // Lowercased so "T" and "t" both count; "tF" gives print optional on and e-mail off, "t"
      // gives print optional only, and the default "ff" leaves both off.
      myselfcheck_dueslip = myselfcheck_dueslip.toLowerCase();

      if (myselfcheck_dueslip.length() > 0) {
         if (myselfcheck_dueslip.charAt(0) == 't') { dueslipOptional = true; }
      }
      if (myselfcheck_dueslip.length() > 1) {
         if (myselfcheck_dueslip.charAt(1) == 't') { dueslipEmailOn = true; }
      }
   }


   public static boolean usingAppFlipper() {
      // Decides both whether MainPanel starts the AppFlipper and whether it builds a JFrame
      // instead of a JDialog.
      return getInstance().getBoolean("myselfcheck_toggle", false);
   }


   public static boolean isTimeoutPrint() {
      return getInstance().getBoolean("myselfcheck_toutprt", false);
   }


   public static boolean usingPCIEcom() {
      return getInstance().getBoolean("myselfcheck_pciecom", false);
   }


   public static boolean usingECompromise() {
      return getInstance().getBoolean("has_my_ecompromise", false);
   }

}
