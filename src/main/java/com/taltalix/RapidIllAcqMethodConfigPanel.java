package com.taltalix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Panel that handles user interface elements for the Rapid ILL system configuration
 * of the Rapid ILL Acquisition Method.
 */
public class RapidIllAcqMethodConfigPanel extends iiipanel implements enableable {
    private final acqmethod m_Method;
    private final JTextField m_BranchFld;
    private final JTextField m_PasswordFld;
    private final JTextField m_UserFld;
    private boolean m_bIsPacked = false;
    /**
     * Maximum character counts, enforced through the field documents by applySizing.
     */
    private static final int RAPIDILL_BRANCH_MAX = 100;
    private static final int RAPIDILL_PASSWRD_MAX = 20;
    private static final int RAPIDILL_USER_MAX = 10;
    

    public RapidIllAcqMethodConfigPanel( acqmethod rapidIllMethod ) {
        m_Method = rapidIllMethod;
        m_BranchFld = new SierraJTextField();
        m_PasswordFld = new JPasswordField();
        m_UserFld = new SierraJTextField();
        // The documents must be replaced before applySizing, which sets a maximum length only on
        // iiidefaultstyleddocument.
        m_BranchFld.setDocument(new iiidefaultstyleddocument());
        m_PasswordFld.setDocument( new iiidefaultstyleddocument());
        m_UserFld.setDocument(new iiidefaultstyleddocument()); 
        // Widths are in pixels: 700 for branch, 200 for user and password.
        applySizing( m_BranchFld, 700, RAPIDILL_BRANCH_MAX);
        applySizing( m_UserFld, 200, RAPIDILL_USER_MAX);
        applySizing( m_PasswordFld, 200, RAPIDILL_PASSWRD_MAX);
    }
    
    /** Transfer the values from the textfields of this panel to the acquisition method
     * object contained by this panel.
     */
    public void update() {
        if( m_Method != null ) {
            milillacqdatasource dataSource = m_Method.getDataSource();
            // Writes the raw field text, even when empty. initializeView performs the reverse.
            dataSource.put("rapidill_branch", m_BranchFld.getText());
            dataSource.put("rapidill_password", m_PasswordFld.getText());
            dataSource.put("rapidill_user", m_UserFld.getText());
        }
    }

    @Override
    public void initializeView() {
        if( m_Method != null ) {
            milillacqdatasource dataSource = m_Method.getDataSource();
            String sBranch = (String) dataSource.get("rapidill_branch");
            String sPassword = (String) dataSource.get("rapidill_password");
            String sUser = (String) dataSource.get("rapidill_user");
            m_BranchFld.setText(sBranch); 
            m_PasswordFld.setText(sPassword); 
            m_UserFld.setText(sUser);

        }
    }

    @Override
    public void pack() {
        // Builds the layout only once. Later calls do nothing.
        if( !m_bIsPacked) {
            JLabel branchLbl = computil.getJLabel("Branch");
            JLabel passwordLbl = computil.getJLabel("Password");
            JLabel userLbl = computil.getJLabel("User");
            m_bIsPacked = true;
            setPreferredSize( new Dimension(600, 600));
            branchLbl.setLabelFor(m_BranchFld);
            passwordLbl.setLabelFor(m_PasswordFld);
            userLbl.setLabelFor(m_UserFld);
            setLayout(new GridBagLayout());
            GridBagLayout layout = (GridBagLayout)getLayout();
            GridBagConstraints c = new GridBagConstraints();
            int x = 0;
            int y = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.NONE;
            // ++y places the rows at 1, 2 and 3 in the order user, branch, password.
            addToPanel(this, userLbl, m_UserFld, 0, ++y, layout, c);
            addToPanel(this, branchLbl, m_BranchFld, 0, ++y, layout, c);
            addToPanel(this, passwordLbl, m_PasswordFld, 0, ++y, layout, c);
        }
    }
    
    /** Add the two components to the incoming panel using the given GridBagLayout.
     * @param panel Panel to which the components will be added.
     * @param label Label component
     * @param field Non-label component
     * @param x Grid column at which the label component will be added; the field goes
     * in the next column.
     * @param y Grid row at which both components will be added.
     * @param layout Grid bag layout used to manage the components added to to the panel.
     * @param c Grid bag constraint object defining the layout contraint values for the components
     * added to the parent container.
     */
    private void addToPanel(iiipanel panel, Component label, Component field, int x, int y, GridBagLayout layout,
            GridBagConstraints c) {
        // The shared constraints object is reset on every call, so settings from the previous row
        // cannot carry over.
        c.gridx = x;
        c.gridy = y;
        // The label column has weight 0, so the field column takes all extra width. The 30-pixel
        // left inset indents the labels.
        c.weightx = 0.0;
        c.insets = new Insets(0,30,10,5);
        layout.setConstraints(label, c);
        panel.add(label);
        c.gridx = x + 1;
        c.gridy = y;
        c.weightx = 1;
        c.insets = new Insets(0,0,10,0);
        layout.setConstraints(field, c);
        panel.add(field);
    }
    
    /**  Adjust the physical and maximum field text length of the given field.
     * @param field Text field to which the length adjustments are to be applied.
     * @param nSize Width in pixels to set for the field.
     * @param nMaxLen Maximum length to set for the field.
     */
    private void applySizing( JTextComponent field, int nSize, int nMaxLen) {
        // Preferred, minimum and maximum are set to the same size, fixing the width. The height
        // keeps its preferred value.
        Dimension d = field.getPreferredSize();
        d.width = nSize;
        field.setPreferredSize(d);
        field.setMinimumSize(d);
        field.setMaximumSize(d);
        Document doc = field.getDocument();
        if( doc instanceof iiidefaultstyleddocument)
            ((iiidefaultstyleddocument)doc).setMaxLength(nMaxLen);
    }
    
    /** Enable the configuration textfields.
     */
    @Override
    public void enableObject() {
        // Toggles editability, not enablement.
        m_BranchFld.setEditable(true);
        m_PasswordFld.setEditable(true);
        m_UserFld.setEditable(true);
    }

    /** Disable the configuration textfields.
     */
    @Override
    public void disableObject() {
        m_BranchFld.setEditable(false);
        m_PasswordFld.setEditable(false);
        m_UserFld.setEditable(false);
    }

}
