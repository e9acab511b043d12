package com.taltalix;

import java.awt.event.KeyEvent;

/**
 * Text field holding a start and an end enumeration separated by a dash.
 */
class enumrangefield extends iiitextfield
{
   private int    m_nDashPos;
   private String m_sDelimiter = "-";

   public enumrangefield()
   {
      super(21);
      setAutoSelectAll(false);
      // With 21 columns the dash sits at index 10 (21 / 2). The start enumeration occupies indexes
      // 0–9 and the end enumeration follows the dash.
      m_nDashPos = getColumns() /2;
   }

   public void setStartEnumText(String str)
   {
      String sOrig = getText();
      StringBuffer sb = new StringBuffer(sOrig);

      // Without a dash at that index the whole text is replaced, dropping any end enumeration.
      if ((sOrig.length() <= m_nDashPos) || // invalid case, doesn't really make sense if setting stuff
            !(sOrig.charAt(m_nDashPos) == m_sDelimiter.charAt(0))
         ) // doesn't have a dash
      {
         setText(str);
         return;
      }

      // The start text is padded with spaces or cut to exactly the dash position, so the dash
      // stays in place.
      for (int i = 0; i < m_nDashPos; ++i)
      {
         char c = ' ';
         if (str.length() > i)
            c = str.charAt(i);
         sb.setCharAt(i, c);
      }

      setText(sb.toString());
   }

   public void setEndEnumText(String str)
   {
      String sOrig = getText();
      StringBuffer sb = new StringBuffer(sOrig);

      if ((sOrig.length() <= m_nDashPos) || // invalid case, doesn't really make sense if setting stuff
            !(sOrig.charAt(m_nDashPos) == m_sDelimiter.charAt(0))) // doesn't have a dash
      {
         StringBuffer sb2 = new StringBuffer(getColumns());
         sb2.insert(0, sb.toString());
         for (int i = sb.toString().length(); i < m_nDashPos; ++i)
            sb2.append(' ');
         sb2.append(m_sDelimiter + str);
         setText(sb2.toString());
         return;
      }

      for (int i = m_nDashPos + 1; i < sOrig.length(); ++i)
      {
         char c = ' ';
         if (str.length() > (i - m_nDashPos - 1))
            c = str.charAt(i - m_nDashPos - 1);
         sb.setCharAt(i, c);
      }

      setText(sb.toString());
   }

   // the cursor skips over the dash when a key is hit
   public void processKeyEvent( KeyEvent evt) {
      int n = getCaretPosition();
      // The caret moves past the dash before the key is processed, so typing never lands on the
      // dash.
      if(n == m_nDashPos) {
         setCaretPosition( n + 1 );
      }
      super.processKeyEvent(evt);
   }

   public String getStartEnumText()
   {
      String sOrig = getText();

      // Text shorter than the dash position is returned whole, as both the start and the end
      // value.
      if (sOrig.length() < m_nDashPos)
         return sOrig.trim();

      return sOrig.substring(0, m_nDashPos).trim();
   }

   public String getEndEnumText()
   {
      String sOrig = getText();
      if (sOrig.length() <= m_nDashPos)
         return sOrig.trim();

      // The end enumeration begins just after the dash, at index 11 with the default width.
      return sOrig.substring(m_nDashPos+1).trim();
   }
}
