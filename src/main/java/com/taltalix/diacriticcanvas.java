/*
 * Shows characters in a line-wrapped text area, one per line with each followed by "\r\n". In
 * LOCAL_MODE the text comes from the current diacriticblock. In SERVER_MAP_MODE it comes from the
 * list a diacriticdata fetches from the server. Changing the block or the mode rebuilds the whole
 * text.
 */
package com.taltalix;

import java.util.Vector;

import javax.swing.JTextArea;

/**
 * A line-wrapped text area listing characters one per line, either from the
 * selected local Unicode block or from the server-side diacritic mapping table.
 */

public class diacriticcanvas
    extends JTextArea
{
    /**
     * Default block, so LOCAL_MODE has characters to show before any setBlock call.
     */
    diacriticblock block = diacriticblock.getBlock("Basic Latin");
    private int charWidth = 20;
    private int charHeight = 15;
    private int hgap = 5;
    private int vgap = 0;
    public final static int LOCAL_MODE = 11;
    public final static int SERVER_MAP_MODE = 12;
    private diacriticdata m_ServerDiacritics = new diacriticdata();
    private int m_nMode;
    private Vector m_ServerCharArray;
    private Vector m_LocalCharArray;


    public diacriticcanvas()
    {
        // Field initializers have already run, so this fills the text from the Basic Latin block.
        setMode(LOCAL_MODE);
        setLineWrap(true);
    }

    public void setBlock(diacriticblock block)
    {
        this.block = block;
        m_LocalCharArray = block.getCharactersInBlock();
        // Reapplies the current mode; in SERVER_MAP_MODE the text keeps showing the server list
        // and the new block only takes effect after switching back to LOCAL_MODE.
        setMode(m_nMode);
        repaint();
    }

    public diacriticblock getBlock() { return block; }

    public void setMode(int newMode)
    {
        m_nMode = newMode;

        if (m_nMode == SERVER_MAP_MODE)
        {
            m_ServerCharArray = m_ServerDiacritics.getDiacMapCharacters();

             setText("");
             // A null list from the server, such as after a failed fetch, gives an empty text
             // area.
             int nSize = (m_ServerCharArray != null) ? m_ServerCharArray.size() : 0;
             String sAll = "";

             for (int i = 0; i < nSize; i++)
             {
                 String s = (String) m_ServerCharArray.elementAt(i);
                 sAll += (s + "\r\n");
             }
             setText(sAll);
         }

         // Any mode value other than the two constants is stored but leaves the text unchanged.
         if (m_nMode == LOCAL_MODE)
         {
             m_LocalCharArray = block.getCharactersInBlock();
             setText("");
             int nSize = m_LocalCharArray.size();
             String sAll = "";

             for (int i = 0; i < nSize; i++)
             {
                 String s = (String) m_LocalCharArray.elementAt(i);
                 sAll += (s + "\r\n");
             }
             setText(sAll);
         }
    }
}
