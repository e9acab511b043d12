/*
 * Collects the options and two date ranges for an estimated price change over order records, and
 * starts that run. The constructor builds a range panel restricted to orders, the paid/invoice
 * date choice, the status 'f' option and four date fields, choosing web-skin or desktop date
 * fields; pack then lays them out. startProcess reads the selections as 0/1 flags, takes the raw
 * date texts and hands them to milpayprotocol, returning its Hashtable. Listeners keep the range
 * panel limited to order records, and moving off the last date field sends focus to the Go button.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWdatefield;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChgEpriceFormPanel extends iiipanel implements ChangeListener, ActionListener {

    public static final String INVDATE_STR = "Use Invoice Date";
    public static final String PAIDDATE_STR = "Use Paid Date";
    public static final String STATUS_STR = "Process orders with status 'f'.";
    public static final String STATUSBAR_MSG = "Status will be changed to 'c' for all processed records";
    public static final String TIME_STR1 = "Time Period 1";
    public static final String TIME_STR2 = "Time Period 2";
    public static final String TIMEPERIOD1 = "Include";
    public static final String TIMEPERIOD2a = "invoices";
    public static final String TIMEPERIOD2b = "payments";
    public static final String TIMEPERIOD3 = "dated beginning on";
    public static final String TIMEPERIOD4 = "and ending on";

     // milrangepanel

    protected milrangepanel m_Milrangepanel = new milrangepanel(milrangepanel.Filter.CHANGE_ESTIMATED_PRICE);
         // date fields

    protected AnyDatefield   m_Period1DateFielda;
    protected AnyDatefield   m_Period1DateFieldb;
    protected AnyDatefield   m_Period2DateFielda;
    protected AnyDatefield   m_Period2DateFieldb;

    // misc Input

    private JRadioButton m_PaidDateButton;
    private JRadioButton m_InvDateButton;
    private JCheckBox m_Status;


    public ChgEpriceFormPanel()
   {
        m_Milrangepanel.setRecordType(RecordType.ORDER);
        m_Milrangepanel.setFilter(milrangepanel.Filter.CHANGE_ESTIMATED_PRICE);
        // Registered so that any change of filter type lets actionPerformed restore the order-only
        // record type.
        m_Milrangepanel.m_FilterTypes.addActionListener(this);

        m_PaidDateButton = computil.getJRadioButton("Use Paid Date");
        m_InvDateButton = computil.getJRadioButton("Use Invoice Date");
        // Paid date is the default, and the button group keeps the two date choices exclusive.
        m_PaidDateButton.setSelected(true);
        ButtonGroup group1 = new ButtonGroup();
        group1.add(m_InvDateButton);
        group1.add(m_PaidDateButton);

        // m_Status Checkbox.
        m_Status = computil.getJCheckbox(STATUS_STR, false);
        m_Status.setMnemonic(KeyEvent.VK_S);

        // The web skin uses SWdatefield fields and the desktop uses datefield fields seven columns
        // wide; after this both are handled only through AnyDatefield.
        if(AppContext.isWebSkin())
        {
            m_Period1DateFielda = new SWdatefield(3);
            m_Period1DateFieldb = new SWdatefield(3);
            m_Period2DateFielda = new SWdatefield(3);
            m_Period2DateFieldb = new SWdatefield(3);
        } else
        {
            m_Period1DateFielda = new datefield();
            ((datefield) m_Period1DateFielda).setColumns(7);
            m_Period1DateFieldb = new datefield();
            ((datefield) m_Period1DateFieldb).setColumns(7);
            m_Period2DateFielda = new datefield();
            ((datefield) m_Period2DateFielda).setColumns(7);
            m_Period2DateFieldb = new datefield();
            ((datefield) m_Period2DateFieldb).setColumns(7);
        }
            // Only the end date of period 2, the last field on the form, is listened to, so
            // changing it moves focus to the Go button.
            m_Period2DateFieldb.addChangeListener(this);

            pack();
    }

    public void pack()
    {
        String sProcessDate = null;
        setLayout(new GridBagLayout());

        Box base = Box.createVerticalBox();

    m_Milrangepanel.startPanel();

    m_Milrangepanel.updateRecordTypes(Collections.singleton(RecordType.ORDER));

        // start layout
        JPanel RangePanel = new JPanel (new GridBagLayout() );
        RangePanel.add(m_Milrangepanel,  new iiigbc (1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL) );
        base.add(RangePanel);

        // Date Question
        Box dateQuestionBox = Box.createHorizontalBox();
        dateQuestionBox.add(m_PaidDateButton);
        dateQuestionBox.add(Box.createHorizontalStrut(10));
        dateQuestionBox.add(m_InvDateButton);
        dateQuestionBox.add(Box.createHorizontalStrut(10));
        dateQuestionBox.add(m_Status);

        JPanel dateQuestionPanel = new JPanel ( new FlowLayout(FlowLayout.LEFT) );
        dateQuestionPanel.add(dateQuestionBox);
        base.add(dateQuestionPanel);

        // Time Period 1
        if ( m_PaidDateButton.isSelected() )
            sProcessDate = TIMEPERIOD2b;
        else
            sProcessDate = TIMEPERIOD2a;

        Box time1 = Box.createHorizontalBox();
        time1.add(computil.getJLabel(TIME_STR1+" - "+TIMEPERIOD1 + " " + sProcessDate + " "
            + TIMEPERIOD3 + ": "));
        time1.add(Box.createHorizontalStrut(5));
        time1.add(m_Period1DateFielda.asComponent());
        time1.add(Box.createHorizontalStrut(5));
        time1.add(computil.getJLabel(TIMEPERIOD4 + ": "));
        time1.add(Box.createHorizontalStrut(5));
        time1.add(m_Period1DateFieldb.asComponent());

        JPanel time1Panel = new JPanel ( new FlowLayout(FlowLayout.LEFT) );
        time1Panel.add(time1);
        base.add(time1Panel);

        // Time period 2

        Box time2 = Box.createHorizontalBox();
        time2.add(computil.getJLabel(TIME_STR2+ " - " + TIMEPERIOD1 + " " + sProcessDate + " "
            + TIMEPERIOD3 + ": "));
        time2.add(Box.createHorizontalStrut(5));
        time2.add(m_Period2DateFielda.asComponent());
        time2.add(Box.createHorizontalStrut(5));
        time2.add(computil.getJLabel(TIMEPERIOD4 + ": "));
        time2.add(Box.createHorizontalStrut(5));
        time2.add(m_Period2DateFieldb.asComponent());

        JPanel time2Panel = new JPanel ( new FlowLayout(FlowLayout.LEFT) );
        time2Panel.add(time2);
        base.add(time2Panel);

        // add
        add(base, new iiigbc (1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL) );
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // Each change of filter type restricts the range panel to order records again.
        if(source == m_Milrangepanel.m_FilterTypes)
            m_Milrangepanel.updateRecordTypes(Collections.singleton(RecordType.ORDER));
    }

    public void stateChanged(ChangeEvent e)
    {
        m_Milrangepanel.m_ReviewPanel.m_GoButton.requestFocus();
    }

    /**
   * Set the form textfields to empty
     */
    public void clearForm()
    {
        m_Period1DateFielda.setText("");
        m_Period1DateFieldb.setText("");
        m_Period2DateFielda.setText("");
        m_Period2DateFieldb.setText("");
        // Only the date texts and record types are reset; the radio buttons and the status
        // checkbox keep their state.
        m_Milrangepanel.updateRecordTypes(Collections.singleton(RecordType.ORDER));
    }

    public boolean usePayDate()
    {
        return m_PaidDateButton.isSelected();
    }

    /**
     * Asks milpayprotocol to run the estimated price change with the
     * settings and time periods entered in this form.
     */
    public Hashtable startProcess(boolean bPreview, String sRevFile)
    {
        // Booleans become 0/1 ints. For example, a real run (not a preview) with paid date
        // selected and status 'f' unchecked sends 1, 1, 0.
        int nUpdateDatabase = 0;
        int nPaidDate = 0;
        int nStatusF = 0;

        if(bPreview == false)
            nUpdateDatabase         = 1;
        if(m_PaidDateButton.isSelected())
            nPaidDate               = 1;
        if(m_Status.isSelected())
            nStatusF                = 1;

        // Date fields are passed as raw text with no parsing here, in the order period 1 start,
        // period 1 end, period 2 start, period 2 end.
        return ( milpayprotocol.getInstance().getChgEpriceUpdate (  nUpdateDatabase,
                                                                    nPaidDate,
                                                                    nStatusF,
                                                                    sRevFile,
                                                                    m_Period1DateFielda.getText(),
                                                                    m_Period1DateFieldb.getText(),
                                                                    m_Period2DateFielda.getText(),
                                                                    m_Period2DateFieldb.getText() ) );

    }


}
