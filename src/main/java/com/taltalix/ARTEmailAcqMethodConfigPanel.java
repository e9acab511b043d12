/*
 * Swing panel for entering the ARTEmail customer code and password, backed by the ARTEmailLogin
 * singleton. The constructor creates length-limited fields, and pack lays them out once.
 * initializeView copies the stored values in and locks the fields once a login is set. isComplete
 * checks the input, and update writes the field contents back to the singleton.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class ARTEmailAcqMethodConfigPanel
    extends iiipanel
    implements enableable
{
    /**
     * These are the maximum characters each field's document accepts; the password must also reach
     * MIN_ARTPSWD_LEN before isComplete passes.
     */
    public static final int MAX_ARTCODE_LEN = 15;
    public static final int MIN_ARTPSWD_LEN = 4;
    public static final int MAX_ARTPSWD_LEN = 8;
    // Fields
    private JTextField m_LoginFld;
    private JPasswordField m_PasswordFld;
    private boolean m_bIsPacked = false;
    private acqmethod m_Method;
    
    public ARTEmailAcqMethodConfigPanel(acqmethod method)
    {
        // Initialize components.
        m_Method = method;
        m_LoginFld = new SierraJTextField();
        // The custom document must be installed before applySizing runs, because the maximum
        // length is applied only to that document type.
        m_LoginFld.setDocument(new iiidefaultstyleddocument());
        
        m_PasswordFld = new JPasswordField();
        m_PasswordFld.setDocument(new iiidefaultstyleddocument());
        
        applySizing(m_LoginFld, 100, MAX_ARTCODE_LEN);
        applySizing(m_PasswordFld, 50, MAX_ARTPSWD_LEN);
    }
    
    public void update()
    {
        // Copies the raw field contents without validation; isComplete is where the input is
        // checked.
        ARTEmailLogin.getInstance().setCustCode(m_LoginFld.getText());
        ARTEmailLogin.getInstance().setPassword(
            new String(m_PasswordFld.getPassword()));
    }
    
    public void initializeView()
    {
        m_LoginFld.setText(ARTEmailLogin.getInstance().getCustCode());
        
        m_PasswordFld.setText(ARTEmailLogin.getInstance().getPassword());
        
        // Once the login is set, the fields are no longer editable.
        if (ARTEmailLogin.getInstance().isSet())
        {
            disableObject();
        }
    }
    
    /**
     * Returns true at once for a login already set; otherwise it needs a non-empty code and a
     * password of at least four characters, so "abc" fails.
     */
    public boolean isComplete()
    {
        // Allow the user to continue if they are already Acquiring via ARTEMail
        // and the isSet flag has been toggled.
        if (ARTEmailLogin.getInstance().isSet())
            return true;
        
        // must contain at least one chararcter for customer code.
        if (m_LoginFld.getText().length() == 0)
            return false;
        
        // Password must be at least 4 chars long.
        if (m_PasswordFld.getPassword().length < MIN_ARTPSWD_LEN)
            return false;
        
        return true;
    }
    
    public void showNotCompleteMesg()
    {
        String sTitle = "ARTEmail Login";
        String[] msg = { "You must enter a valid login before you can "
            + "continue" };
        java.awt.Component comp = windowstack.getInstance().getTopComponent();
        
        // Pop up a message indicating the problem.
        milillmesghandler mh = milillmesghandler.getInstance();
        mh.showMessage(sTitle, msg, comp);
    }
    
    @Override
    public void pack()
    {
        // Guards against repeated pack calls adding the labels and fields a second time.
        if (m_bIsPacked)
            return;
        m_bIsPacked = true;
        setPreferredSize(new Dimension(400, 400));
        
        JLabel loginLbl = computil.getJLabel("ARTEmail C&ustomer Code:");
        JLabel passwordLbl = computil.getJLabel("ARTEmail &Password:");
        
        loginLbl.setLabelFor(m_LoginFld);
        passwordLbl.setLabelFor(m_PasswordFld);
        
        setLayout(new BorderLayout());
        
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        GridBagLayout layout = (GridBagLayout)p.getLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        int x = 0;
        int y = 0;
        
        // Components keep their natural size and sit at the top-left of their cells; one
        // constraints object is reused for every cell.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        addToPanel(p, loginLbl, m_LoginFld, x, y, layout, c);
        // Pre-increment puts the password row at y = 1, directly below the login row at y = 0.
        addToPanel(p, passwordLbl, m_PasswordFld, x, ++y, layout, c);
        
        // Placing the grid at WEST keeps it at its preferred width on the left instead of
        // stretching it across the panel.
        add(p, BorderLayout.WEST);
    }
    
    private void addToPanel(JPanel p, Component label, Component field, int x,
        int y, GridBagLayout layout, GridBagConstraints c)
    {
        // Post-increment places the label in column x and its field in column x + 1.
        // setConstraints stores a copy, so later changes to c do not affect the label.
        c.gridx = x++;
        c.gridy = y;
        c.weightx = 0.0;
        // Labels get 30 pixels of left indent and 5 before the field, and every row has 10 pixels
        // below it.
        c.insets = new Insets(0, 30, 10, 5);
        layout.setConstraints(label, c);
        p.add(label);
        
        c.gridx = x;
        c.gridy = y;
        c.weightx = 1.0;
        c.insets = new Insets(0, 0, 10, 0);
        layout.setConstraints(field, c);
        p.add(field);
    }
    
    private void applySizing(JTextComponent field, int nSize, int nMaxLen)
    {
        // The preferred height is kept while preferred, minimum and maximum width are all forced
        // to nSize, so the layout cannot stretch or shrink the field.
        Dimension d = field.getPreferredSize();
        d.width = nSize;
        field.setPreferredSize(d);
        field.setMinimumSize(d);
        field.setMaximumSize(d);
        if (field.getDocument() instanceof iiidefaultstyleddocument)
        {
            iiidefaultstyleddocument doc = (iiidefaultstyleddocument)field.getDocument();
            doc.setMaxLength(nMaxLen);
        }
    }
    
    @Override
    public void enableObject()
    {
        m_LoginFld.setEditable(true);
        m_PasswordFld.setEditable(true);
    }
    
    @Override
    public void disableObject()
    {
        // Editability, not enabled state, is toggled, so stored values stay readable but cannot be
        // changed.
        m_LoginFld.setEditable(false);
        m_PasswordFld.setEditable(false);
    }
}
