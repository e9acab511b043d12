/*
 * Adds a Financial tab to a record view that requests aggregate order and payment totals for the
 * parent record from the server and prints them as a text report. The inner Panel is built on the
 * first enter. It holds the date-type choice, a start and an end date, Create Report and Clear
 * Options buttons, and a read-only monospaced report area. updateView, reached from the tab and
 * from the panel's constructor, enables the buttons only when the parent record is an ERMRecord
 * and empties the report. Create Report sends one request with the record number, date type and
 * date range, and updateReport formats the returned counts and amount under right-justified
 * labels.
 */
package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.record.ERMRecord;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ERMFinancialPanel extends RecordTabPanel
{

    private Panel m_panel;


    public ERMFinancialPanel( ILSModel model )
    {
        setLayout( new BorderLayout() );
        setSierraTabTitle( milstring.getInstance().getString( "Financial" ) );
        setModel( model );
    }


    public tabpanel.Name getTabName()
    {
        return tabpanel.ERM_FINANCIAL;
    }


    /**
     * Builds the inner panel only on the first visit to the tab, so updateView does nothing before
     * then.
     */
    public boolean enter()
    {
        if ( m_panel == null )
        {
            m_panel = new Panel();
            add( m_panel, BorderLayout.CENTER );
        }

        return super.enter();
    }


    /**
     * Leaving the tab is never refused.
     */
    public boolean exit()
    {
        return true;
    }


    public void updateTitle( Object obj )
    {
    }


    public void updateView()
    {
        // Covers the case where the tab has not been entered yet.
        if ( m_panel != null )
            m_panel.updateView();
    } // updateView()


    private class Panel extends iiipanel implements ActionListener
    {

        /**
         * Neither radio button starts selected; the request sends "p" only when this one is
         * selected and "i" otherwise.
         */
        private JRadioButton im_paidDateBtn;
        private JRadioButton im_invoiceDateBtn;
        private AnyDatefield im_startDateFld;
        private AnyDatefield im_endDateFld;
        private JButton im_createBtn;
        private JButton im_clearBtn;
        private JTextArea im_report;

        // the following Strings should contain the same number of characters and they
        // should all be right-justified within that number of characters
        private String im_sTotalOrdersExamined;
        private String im_sTotalPaymentsExamined;
        private String im_sTotalOrders;
        private String im_sTotalPayments;
        private String im_sTotalAmount;


        /**
         * The labels must exist before updateReport uses them, and the components before the
         * layout methods add them; updateView then sets the buttons' initial enabled state.
         */
        private Panel()
        {
            super( new BorderLayout() );

            initializeReportLabels();
            initializeComponents();

            add( createReportOptionsChooser(), BorderLayout.NORTH );
            add( createReportPanel(), BorderLayout.CENTER );

            updateView();
        }


        /**
         * Pads each label on the left with spaces up to the length of the longest of the first
         * three labels, so the colons line up in the monospaced report. Example: with lengths 21,
         * 23 and 12 the width is 23, so a 12-character label gets 11 spaces.
         */
        private void initializeReportLabels()
        {
            milstring ms = milstring.getInstance();
            String[] s = new String [5];
                     s[ 0] = ms.getString( "Total orders examined" );
                     s[ 1] = ms.getString( "Total payments examined" );
                     s[ 2] = ms.getString( "Total orders" );
                     s[ 3] = ms.getString( "Total payments" );
                     s[ 4] = ms.getString( "Total amount" );

            int len = Math.max(
                Math.max(
                    s[ 0].length(),
                    s[ 1].length() ),
                s[ 2].length() );

            for ( int i = 0; i < s.length; i++ )
            {
                // right-justify
                int n = s[ i].length();
                StringBuffer buf = new StringBuffer();
                // Runs zero times when a label is already at or beyond the width, leaving that
                // label unpadded.
                for ( int j = n; j < len; j++  )
                {
                    buf.append( ' ' );
                }
                buf.append( s[ i] );
                s[ i] = buf.toString();
            }

            im_sTotalOrdersExamined = s[ 0];
            im_sTotalPaymentsExamined = s[ 1];
            im_sTotalOrders = s[ 2];
            im_sTotalPayments = s[ 3];
            im_sTotalAmount = s[ 4];
        }


        private void initializeComponents()
        {

            im_paidDateBtn = computil.getJRadioButton( "&Paid date" );
            im_invoiceDateBtn = computil.getJRadioButton( "&Invoice date" );
            ButtonGroup group = new ButtonGroup();
            group.add( im_paidDateBtn );
            group.add( im_invoiceDateBtn );

            im_startDateFld = datefield.getInstance();
            im_endDateFld = datefield.getInstance();
            // The end date is today; Calendar field 1 is YEAR, so the start date is the same day
            // one year earlier.
            GregorianCalendar tempDate = new GregorianCalendar();
            im_endDateFld.setDate( tempDate );
            tempDate.add( 1, -1 );
            im_startDateFld.setDate( tempDate );

            im_createBtn = computil.getJButton( "Create &Report" );
            im_createBtn.addActionListener( this );

            im_clearBtn = computil.getJButton( "&Clear Options" );
            im_clearBtn.addActionListener( this );

            im_report = new JTextArea();
            // The monospaced font keeps the padded labels aligned.
            im_report.setFont( new Font( "monospaced", Font.PLAIN, 12 ) );
            im_report.setEditable( false );
        }


        /**
         * Builds a grid of labels and inputs under a Report options title, with the two buttons
         * centered below it.
         */
        private Component createReportOptionsChooser()
        {
            SierraJPanel p = new SierraJPanel( new BorderLayout() );

            SierraJPanel optionsPanel = new SierraJPanel( new GridBagLayout() );
            iiigbc labelC;
            iiigbc optionC;
            // Anchors both columns to the leading edge for the current orientation: WEST for
            // left-to-right, EAST otherwise.
            if ( computil.getDefaultComponentOrientation().isLeftToRight() )
            {
                labelC = new iiigbc( GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE );
                optionC = new iiigbc( GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE );
            }
            else
            {
                labelC = new iiigbc( GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE );
                optionC = new iiigbc( GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE );
            }

            optionsPanel.add( computil.getJLabel( "Use date:" ), labelC );
            SierraJPanel datePanel = new SierraJPanel();
            datePanel.add( im_paidDateBtn );
            datePanel.add( im_invoiceDateBtn );
            optionsPanel.add( datePanel, optionC );
            // Both constraint objects are reused; bumping gridy puts the next label and field on a
            // new row, while RELATIVE gridx places each field after its label.
            labelC.gridy++;
            optionC.gridy++;

            JLabel label = computil.getJLabelFor( "&Start date:", im_startDateFld.asComponent() );
            label.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 5 ) );
            optionsPanel.add(  label, labelC );
            optionsPanel.add( im_startDateFld.asComponent(), optionC );
            labelC.gridy++;
            optionC.gridy++;

            label = computil.getJLabelFor( "&End date:", im_endDateFld.asComponent() );
            label.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 5 ) );
            optionsPanel.add(  label, labelC );
            optionsPanel.add( im_endDateFld.asComponent(), optionC );

            milstring ms = milstring.getInstance();
            optionsPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( ms.getString( "Report options" ) ), BorderFactory.createEmptyBorder( 0, 10, 0, 0 ) ) );

            p.add( optionsPanel, BorderLayout.NORTH );

            SierraJPanel buttonPanel = new SierraJPanel(
                new BorderLayout() );
            SierraJPanel p2 = new SierraJPanel();
            p2.add( im_createBtn );
            p2.add( im_clearBtn );
            buttonPanel.add( p2, BorderLayout.CENTER );
            p.add( buttonPanel, BorderLayout.SOUTH );

            return p;
        }


        private Component createReportPanel()
        {
            return new JScrollPane( im_report );
        }


        /**
         * Create and Clear are usable only with an ERMRecord parent; any other parent, or none,
         * disables them. The report is emptied on every refresh, so results for an earlier record
         * are not left on screen.
         */
        private void updateView()
        {
            WorkRec.Parent parent = ERMFinancialPanel.this.getParentRecord();
            boolean enable = parent instanceof ERMRecord;
            im_createBtn.setEnabled( enable );
            im_clearBtn.setEnabled( enable );
            im_report.setText( "" );
        }


        /**
         * Writes five "label: value" lines; a null count leaves its value blank, and a null amount
         * is shown as a zero money value. The amount string is parsed by MoneyFormatter into a
         * long and re-formatted by money. The last line has no trailing newline.
         */
        private void updateReport(
            String sTotalOrdersExamined,
            String sTotalPaymentsExamined,
            String sTotalOrders,
            String sTotalPayments,
            String sTotalAmount )
        {
            StringBuffer buf = new StringBuffer();
            buf.append( im_sTotalOrdersExamined );
            buf.append( ": " );
            if ( sTotalOrdersExamined != null )
            {
                buf.append( sTotalOrdersExamined );
            }
            buf.append( "\n" );

            buf.append( im_sTotalPaymentsExamined );
            buf.append( ": " );
            if ( sTotalPaymentsExamined != null )
            {
                buf.append( sTotalPaymentsExamined );
            }
            buf.append( "\n" );

            buf.append( im_sTotalOrders );
            buf.append( ": " );
            if ( sTotalOrders != null )
            {
                buf.append( sTotalOrders );
            }
            buf.append( "\n" );

            buf.append( im_sTotalPayments );
            buf.append( ": " );
            if ( sTotalPayments != null )
            {
                buf.append( sTotalPayments );
            }
            buf.append( "\n" );

            buf.append( im_sTotalAmount );
            buf.append( ": " );
            money m =
                new money(
                    sTotalAmount != null ?
                        MoneyFormatter.parse( sTotalAmount ) :
                        0L );
            buf.append( m.toString() );
            im_report.setText( buf.toString() );
        }


        public void actionPerformed( ActionEvent e )
        {
            Object source = e.getSource();
            if ( source == im_createBtn )
            {
                milproto.Request req = new milproto.Request( "erm_getaggregateorderinfo" );
                // Create is enabled only after updateView has found an ERMRecord parent.
                WorkRec rec = ERMFinancialPanel.this.getParentRecord();
                req.put( "recnum", rec.getRecordID().toString() );
                // Sends "p" for paid date and "i" otherwise, including when neither radio button
                // is selected.
                req.put( "whichdate", im_paidDateBtn.isSelected() ? "p" : "i" );
                // Dates are sent as the fields' displayed text; after Clear Options they are empty
                // strings.
                req.put( "startdate", im_startDateFld.getText() );
                req.put( "enddate", im_endDateFld.getText() );
                // Each response value is cast to String and may be absent; updateReport shows a
                // missing value as blank, or as zero for the amount.
                Map response = milstdprotocol.sendRequest( req );
                updateReport(
                    (String)response.get( "ordersexamined" ),
                    (String)response.get( "paymentsexamined" ),
                    (String)response.get( "orders" ),
                    (String)response.get( "payments" ),
                    (String)response.get( "totalamount" ) );
            }
            else if ( source == im_clearBtn )
            {
                // Only the dates are cleared; the date-type choice and the report text are left as
                // they are.
                im_startDateFld.setText( "" );
                im_endDateFld.setText( "" );
            }
        }

    } // class ERMFinancialPanel.Panel

} // ERMFinancialPanel
