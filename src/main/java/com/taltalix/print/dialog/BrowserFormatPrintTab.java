/*
 * Builds the "Format" tab, which picks how browser output is printed: as an html table, plain text
 * or narrow plain text, with numeric options for each. The three radio buttons share a group and
 * report to itemStateChanged, which enables only the fields that apply to the chosen format and
 * adjusts characters per line when switching between normal and narrow text. serviceChanged loads
 * a BrowserFormatting attribute from the service into the controls, and save reads the controls
 * back into a new BrowserFormatting and stores it. Numeric fields show an empty string for a null
 * value and return null when empty.
 */
package com.taltalix.print.dialog;

import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.print.attribute.BrowserFormatting;
import com.taltalix.stacklayout;
import com.taltalix.text.FilteredTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class BrowserFormatPrintTab extends PrintTab implements ItemListener
{
    private JRadioButton m_graphic;
    private JRadioButton m_text;
    private JRadioButton m_textNarrow;
    private JTextField m_charsPerLineFld;
    private JTextField m_linesPerPageFld;
    private JTextField m_linesToEjectFld;
    private JTextField m_fontSizeFld;
    
    BrowserFormatPrintTab(PrintDialog.Model model)
    {   
        super(model);

        setLayout(new BorderLayout());

        milstring ms = milstring.getInstance();
        
        // Create the graphic and text format boxes

        JPanel formatPanel = new JPanel(new stacklayout(5));

        // Each button reports to this tab, so any format change reruns the enable and width logic
        // in itemStateChanged.
        m_graphic = computil.getJRadioButton("Html Table");
        m_graphic.addItemListener(this);
        m_text = computil.getJRadioButton("Plain Text");
        m_text.addItemListener(this);
        m_textNarrow = computil.getJRadioButton("Plain Text (narrow)");
        m_textNarrow.addItemListener(this);
 
        ButtonGroup group = new ButtonGroup();
        group.add(m_graphic);
        group.add(m_text);
        group.add(m_textNarrow);

        formatPanel.add(m_graphic);
        formatPanel.add(m_text);
        formatPanel.add(m_textNarrow);

        formatPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(ms.getString("Format")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        add(formatPanel, BorderLayout.NORTH);

        // Create the text ("plain text" and "plain text narrow") options box
        
        JPanel textPanel = new JPanel();
        // Five rows though only three are filled; graphicPanel also uses five rows, so both
        // columns get equal row heights.
        textPanel.setLayout(new GridLayout(5, 1, 0, 3));

        m_charsPerLineFld = FilteredTextField.getIntegerField(0, 256);
        m_charsPerLineFld.setColumns(5);
        m_linesPerPageFld = FilteredTextField.getIntegerField(0, 256);
        m_linesPerPageFld.setColumns(5);
        m_linesToEjectFld = FilteredTextField.getIntegerField(0, 10);
        m_linesToEjectFld.setColumns(5);

        JPanel p = new JPanel(new BorderLayout(3, 0));
        p.add(computil.getJLabel("Characters per line:"), BorderLayout.BEFORE_LINE_BEGINS);
        p.add(m_charsPerLineFld, BorderLayout.AFTER_LINE_ENDS);
        p.setAlignmentX(0);
        textPanel.add(p);

        p = new JPanel(new BorderLayout(3, 0));
        p.add(computil.getJLabel("Lines per page:"), BorderLayout.BEFORE_LINE_BEGINS);
        p.add(m_linesPerPageFld, BorderLayout.AFTER_LINE_ENDS);
        p.setAlignmentX(0);
        textPanel.add(p);
        
        p = new JPanel(new BorderLayout(3, 0));
        p.add(computil.getJLabel("Lines to eject:"), BorderLayout.BEFORE_LINE_BEGINS);
        p.add(m_linesToEjectFld, BorderLayout.AFTER_LINE_ENDS);
        p.setAlignmentX(0);
        textPanel.add(p);

        textPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(ms.getString("Text Printing")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            
        // Create the html table options box

        JPanel graphicPanel = new JPanel();
        graphicPanel.setLayout(new GridLayout(5, 1, 0, 3));
        
        m_fontSizeFld = FilteredTextField.getIntegerField(0, 24);
        m_fontSizeFld.setColumns(5);

        p = new JPanel(new BorderLayout(3, 0));
        p.add(computil.getJLabel("Font size (6-24):"), BorderLayout.BEFORE_LINE_BEGINS);
        p.add(m_fontSizeFld, BorderLayout.AFTER_LINE_ENDS);
        p.setAlignmentX(0);
        graphicPanel.add(p);

        graphicPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(ms.getString("Html Table Printing")),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // Add the text box and graphic box into the layout
        
        p = new JPanel(new GridLayout(1, 2));
        p.add(textPanel);
        p.add(graphicPanel);
        add(p, BorderLayout.CENTER);

        // The button starts unselected, so this fires itemStateChanged and sets the initial
        // enabled states; the fields are still empty, so parsing fails and no text is rewritten.
        m_graphic.setSelected(true);
        
        // Loads stored values last, after the default selection, so they replace it.
        serviceChanged(getService());
    }
    
    /**
     * Delegates with no model.
     */
    BrowserFormatPrintTab()
    {
        this(null);
    }
    
    // Retrieve the tab name
    
    public String getTabName()
    {
        return "Format";
    }
    
    /**
     * Selecting true also clears the other two buttons through their shared ButtonGroup.
     */
    public void setGraphic(boolean graphic)
    {
        m_graphic.setSelected(graphic);
    }
    
    public boolean isGraphic()
    {
        return m_graphic.isSelected();
    }
    
    public void setTextNarrow(boolean textNarrow)
    {
        m_textNarrow.setSelected(textNarrow);
    }
    
    public boolean isTextNarrow()
    {
        return m_textNarrow.isSelected();
    }
    
    public void setPlainText(boolean plainText)
    {
        m_text.setSelected(plainText);
    }
    
    public boolean isPlainText()
    {
        return m_text.isSelected();
    }
    
    /**
     * Null clears the field; any other value is shown in decimal.
     */
    public void setCharsPerLine(Integer charsPerLine)
    {
        if (charsPerLine == null)
        {
            m_charsPerLineFld.setText("");
        }
        else
        {
            String numColumns = String.valueOf(charsPerLine);
            m_charsPerLineFld.setText(numColumns);
        }
    }
    
    /**
     * Empty text yields null; other text goes to Integer.valueOf, which throws
     * NumberFormatException if it is not a number.
     */
    public Integer getCharsPerLine()
    {
        String charsPerLine = m_charsPerLineFld.getText();
        if(charsPerLine != null && !charsPerLine.isEmpty())
        {
            return Integer.valueOf(charsPerLine);
        }
        return null; 
    }
            
    public void setLinesPerPage(Integer linesPerPage)
    {
        if(linesPerPage == null)
           
        {
            m_linesPerPageFld.setText("");
        }
        else
        {
            String linesPerPageStr = String.valueOf(linesPerPage);
            m_linesPerPageFld.setText(linesPerPageStr);
        }        
    }
    
    public Integer getLinesPerPage()
    {
        String linesPerPage = m_linesPerPageFld.getText();
        if(linesPerPage != null && !linesPerPage.isEmpty())
        {
            return Integer.valueOf(linesPerPage);
        }
        return null;        
    }
                
    public void setLinesToEject(Integer linesToEject)
    {
        if(linesToEject == null)
           
        {
            m_linesToEjectFld.setText("");
        }
        else
        {
            String linesToEjectStr = String.valueOf(linesToEject);
            m_linesToEjectFld.setText(linesToEjectStr);
        }
    }
    
    public Integer getLinesToEject()
    {
        String linesToEject = m_linesToEjectFld.getText();
        if(linesToEject != null && !linesToEject.isEmpty())
        {
            return Integer.valueOf(linesToEject);
        }
        return null;
    }
    
    public void setFontSize(Integer fontSize)
    {
        if(fontSize == null)
           
        {
            m_fontSizeFld.setText("");
        }
        else
        {
            String fontSizeStr = String.valueOf(fontSize);
            m_fontSizeFld.setText(fontSizeStr);
        }
    }
    
    public Integer getFontSize()
    {
        String fontSize = m_fontSizeFld.getText();
        if(fontSize != null && !fontSize.isEmpty())
        {
            return Integer.valueOf(fontSize);
        }
        return null;
    }
    
    // Listen to button clicks to enable and disable the relevant text boxes

    @Override
    public void itemStateChanged(ItemEvent event)
    {
        // Reads the buttons' current states rather than the event, so the outcome is the same
        // whichever button raised it.
        boolean graphic = m_graphic.isSelected();
        boolean narrow  = m_textNarrow.isSelected();

        if (!graphic)
        {
            try
            {
                // For example, switching to narrow with "80" gives "40"; switching to plain text
                // with "40" or "25" gives "80"; plain text with "60" stays. Empty or non-numeric
                // text throws and is skipped, leaving the field as it is.
                int n = Integer.parseInt(m_charsPerLineFld.getText());
                if (narrow && n > 40)
                {
                    m_charsPerLineFld.setText("40");
                }
                else if (!narrow && n <= 40)
                {
                    m_charsPerLineFld.setText("80");
                }
            }
            catch (NumberFormatException exc)
            {
            }
        }
    
        m_charsPerLineFld.setEnabled(!graphic);
        m_linesPerPageFld.setEnabled(!graphic);
        // Lines to eject apply to narrow text only, not to normal plain text.
        m_linesToEjectFld.setEnabled(narrow);
        m_fontSizeFld.setEnabled(graphic);
    }
    
    @Override
    public void serviceChanged(PrintService s)
    {
        // With no stored attribute, a default BrowserFormatting supplies the values.
        BrowserFormatting bf = (BrowserFormatting)getServiceAttribute(BrowserFormatting.class);
        
        if(bf == null)
        {
           bf = new BrowserFormatting();
        }
        
        // The graphic flag wins if both flags are set; with neither set, plain text is chosen.
        if(bf.getGraphic())
        {
            setGraphic(true);
        }
        else if(bf.getTextNarrow())
        {
            setTextNarrow(true);
        }
        else
        {
           setPlainText(true); 
        }
        
        // Runs after the radio selection, whose itemStateChanged may rewrite characters per line,
        // so the stored value overrides that adjustment.
        setCharsPerLine(bf.getCharsPerLine());
        setLinesPerPage(bf.getLinesPerPage());
        setLinesToEject(bf.getLinesToEject());
        
        setFontSize(bf.getFontSize());
    }
    
    /**
     * Plain text is not stored as such; it follows from both the graphic and narrow flags being
     * false.
     */
    protected void save(PrintRequestAttributeSet pras)
    {   
        BrowserFormatting bf = new BrowserFormatting();
             
        try
        {
            bf.setGraphic(isGraphic());
            bf.setTextNarrow(isTextNarrow());
        
            bf.setCharsPerLine(getCharsPerLine());
            bf.setLinesPerPage(getLinesPerPage());
            bf.setLinesToEject(getLinesToEject());
        
            bf.setFontSize(getFontSize());

            // Any exception from a getter or setter above, such as NumberFormatException, jumps
            // past this, so nothing is stored for that save.
            setServiceAttribute(bf);
         }
         catch(Exception exception) { }
    }
}
