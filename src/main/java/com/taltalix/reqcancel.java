package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Cancel a request. */
public class reqcancel implements reqoperation, reqoperationwizardlistener {
   
   /**
    * PRINT_NOW, PRINT_LATER and PRINT_NEVER double as PrintOptionsPanel action commands. They also
    * equal the child index passed to m_Wizard.next, as 0, 1 and 2. The ARTEMAIL_* values are only
    * set in processWizardPanel and are never shown as buttons.
    */
   public static final int PRINT_NOW = 0;
   public static final int PRINT_LATER = 1;
   public static final int PRINT_NEVER = 2;
   public static final int ARTEMAIL_NO_MESG_PRINT_NOW = 3;
   public static final int ARTEMAIL_MESG_PRINT_NOW = 4;
   public static final int ARTEMAIL_NO_MESG_PRINT_LATER = 5;
   public static final int ARTEMAIL_MESG_PRINT_LATER = 6;

   /**
    * These are SendMessagePanel action commands. YES leads to wizard child 0 and NO to child 1, so
    * the values are not the child indices.
    */
   public static final int NO = 0;
   public static final int YES = 1;

   /**
    * selectCancelType returns these numbers as literals, plus 2 for an ARTEmail pending request,
    * which has no constant here.
    */
   public static final int CANCEL_ENTERED_REQ = 0;
   public static final int CANCEL_PENDING_REQ = 1;

   /** Notice selected in the message selector, -1 if none */
   private int m_nNotice = -1;
   /** Specifies the selection for printing ( PRINT_NOW, PRINT_LATER, PRINT_NEVER, etc. ) */
   private int m_nPrintOption = -1;

   /** Stack of messages */
   private Stack m_MsgStack;

   /** Wizard for choosing printing options */
   private reqoperationwizard m_Wizard;

   /** Emailer for notification for entered requests */
   private illmsgselector m_DefaultEmailer;

   /** Emailer for notification and printing now for illreqpend entered requests */
   private illmsgselector m_PrintNowEmailer;

   /** Emailer for notification and printing later for illreqpend entered requests */
   private illmsgselector m_PrintLaterEmailer;
   
   /** Emailer for notification and printing now for illreqpending ARTEmail requests 
       with no message */
   private illmsgselector m_ARTEmailNoMesgPrintNowEmailer;

   /** Emailer for notification and printing later for illreqpending ARTEmail requests 
       with no message */
   private illmsgselector m_ARTEmailNoMesgPrintLaterEmailer;

   /** Emailer for notification and printing now for illreqpending ARTEmail requests 
       with a message */
   private illmsgselector m_ARTEmailMesgPrintNowEmailer;

   /** Emailer for notification and printing later for illreqpending ARTEmail requests 
       with a message */
   private illmsgselector m_ARTEmailMesgPrintLaterEmailer;

   private ARTEmailAcqMethodConfigPanel m_ARTEmailAcqMethodConfigPanel;

   /** Presents ARTEmail form */
   private ARTEmailFormPanel m_ARTEmailFormPanel;

   /** Displays the prepared ARTEmail request */
   private ARTEmailDisplayReqPanel m_ARTEmailDisplayReqPanel;

   /** Send message panel for ARTEmail */
   private SendMessagePanel m_ARTEmailSendMessagePanel;

   /** For assigning a label to the cancel condition for enter requests */
   private JLabel m_ConfirmLabel;

   /** For assigning a label to the cancel condition for pending requests */
   private JLabel m_PendingConfirmLabel;

   /** For assigning a label to the cancel condition for ARTEmail pending requests with 
       no message */
   private JLabel m_ARTEmailNoMesgPendingConfirmLabel;

   /** For assigning a label to the cancel condition for ARTEmail pending requests with
       a message */
   private JLabel m_ARTEmailMesgPendingConfirmLabel;

   /** true if reset() has been called. */
   private boolean m_bIsReset = false;

   /** true if user selects cancel operation. */
   private boolean m_bIsCancelled = false;

   /** true if the user wants to send a message to the requester */
   private boolean m_bSendEnterCanMesg = false;

   /** true if the user wants to send a cancel message to ARTEmail */
   private boolean m_bARTEmailSendCancelMesg = false;

   /** true if use circscannedpatron.
       @see milcircstates#m_Patron
       @see #useCircScannedPatron(boolean) */
   private boolean m_bUseCircScannedPatron = false;

   /** Pointer to a milillmesgutil object */
   private milillmesgutil m_Mesg;

   /** Pointer to a milillacqdatasource object */
   private milillacqdatasource m_DataSource;

   public reqcancel() {
      m_MsgStack = new Stack();
      m_Mesg = milillmesgutil.getInstance();
   }

   /** Cancel a 'being entered' state request.
       The State of the request is 'not_sent'. 
       Send a cancellation message to requester if selected.
       @param req the ill request to change.
       @return true of successful. */
   public boolean cancelEnteredRequest( milillreq req ) {
      // check the request status
      Object o = getCancellationEnum( "not_sent" );
      if ( o == null ) {
         return false;
      }
      // The requester message goes out before any field changes. If sending fails, the request is
      // left uncancelled and false is returned.
      if ( m_bSendEnterCanMesg ) {
         reqoperationmesg msg = null;
         m_DefaultEmailer.setEmailTo( req );
         boolean bSent = m_DefaultEmailer.sendFromServer();
         milstring.getInstance();
         if ( bSent == false ) {
            msg = m_Mesg.getEmailSendErrorMesg();
            setStatus( msg );
            return false;      
         }
         else {
            msg = m_Mesg.getEmailSendSuccessMesg();
            setStatus( msg );
         }   
      }
      // set the cancel date and type after message is sent
      req.setFieldValue( "removed", o.toString() );
      // The cancel date comes from the server clock, not the local one.
      req.setFieldValue( "date_can", new MilDenseTimestamp( 
                         datefield.getDateFromServer() ).toString() );
      // After this write selectCancelType and run match neither "4" nor "1", so a second run finds
      // no cancel path.
      req.setFieldValue( "illtype", "3" );
      req.isStale( true );
      req.save( 0 );
      return true;
   }

   /**
    * If a cancel message was chosen, the prepared ARTEmail text is appended first. A failed append
    * returns false before the request or the patron record is touched. fld_sname is taken from the
    * form panel either way, and then the usual pending cancellation runs.
    */
   public boolean cancelARTEmailPendingRequest( milillreq req ) {
      // send the cancel message to ARTEmail. 
      if ( m_bARTEmailSendCancelMesg ) {
         Map protmap = milillprotocol.getInstance().appendARTEmailFile( m_ARTEmailDisplayReqPanel.getARTEmailText() );
         boolean bSent = true;
         // A null map, a missing "status" key or any status other than "ok" all count as failure.
         if ( protmap == null || !protmap.containsKey( "status" ) ||
              !protmap.get( "status" ).toString().equals( "ok" ) ) {
            bSent = false;
         }
         reqoperationmesg msg = null;
         milstring.getInstance();
         if ( bSent == false ) {
            msg = m_Mesg.getARTEmailAppendErrorMesg();
            setStatus( msg );
            return false;
         }
         else { 
            msg = m_Mesg.getARTEmailAppendSuccessMesg();
            setStatus( msg );
         }
         // notify ArtemailVouchers (send successful and reset bit if necessary)
         ARTEmailVouchers.getInstance().setNonAcquireSent(); 
         if ( ARTEmailLogin.getInstance().fileSentBeforeExit() ) {
            ARTEmailLogin.getInstance().fileSentBeforeExit( false );
         }
      }
      // if we have not logged into ARTEmail, do so now
      if ( !ARTEmailLogin.getInstance().isSet() ) {
         ARTEmailLogin.getInstance().set();
      }
      // set fld_sname from the ARTEmail form
      req.setFieldValue( "fld_sname", m_ARTEmailFormPanel.getTX( false ) );
      // Any status pushed above stays on the stack together with the pending-cancel messages.
      return cancelPendingRequest( req );
   }

   /** Cancel an ill request with status pending. If successful the request
       is removed from the patron record. <p>
       The State of the request is 'not_recvd'. <p>
       Send a cancellation notice.
       @param req The request to modify.
       @return true if successful */
   public boolean cancelPendingRequest( milillreq req ) {
      Object removedVal = getCancellationEnum( "not_recvd" );
      if ( removedVal == null ) {
         return false;
      }
      // protocol fields.
      String sHRecId = milillreq.getHRecId( req );
      String sHCampus = req.getFieldValue( "hcampus" );
      RecordID patronID = milillreq.getPatronID( req );
      // Only the record id and the patron id are required. sHCampus may be null and is passed on
      // as is.
      if ( sHRecId == null || patronID == null  ) {
         setStatus( m_Mesg.getReqNotCompleteMesg( req ) );
         return false;
      }
      // get patron rec for locking.
      PatronRecord prec = null;
      boolean bLocalPatron = false;
      // If the scanned circ patron is null, the patron record is loaded here instead.
      if ( useCircScannedPatron() ) {
         prec = milcircstates.m_Patron;
      }
      if ( prec == null ) {
         prec = ( PatronRecord )WorkRec.getRecord( this, patronID, WorkRec.Op.READ );
         bLocalPatron = true;
         prec.load();
      }
      // The patron must be marked busy before any protocol call. On failure nothing has been sent
      // or deleted.
      if ( !RecordUtils.busyRecord( prec ) ) {
         setStatus( m_Mesg.getPatronBusyMesg( prec, true ) );
         if ( bLocalPatron ) {
            prec.close();
         }
         return false;
      }
      milstring.getInstance();
      // This starts as true, so requests whose method is not "s" skip the ISO step and go straight
      // to the print option.
      boolean bISOEmailSent = true;
      if ( req.getFieldValue( "method" ).equals( "s" ) ) {
         // The ISO data source is fetched once and cached for later runs. It is only stored when
         // the status is "ok", so a failed fetch is retried on the next call.
         if ( m_DataSource == null ) { 
            Map proMap = milillprotocol.getInstance().getISOEmailAcqData( 0 );
     	    if ( proMap == null ||
                 !proMap.containsKey( "status" ) ||
                 !proMap.get( "status" ).toString().equals( "ok" ) ) {
               bISOEmailSent = false;
            }
            else {
               m_DataSource = new milillacqdatasource();
  	       m_DataSource.put( "isoemail_addr", ( String )proMap.get( "isoemail_addr" ) );
               m_DataSource.put( "isoemail_requester", ( String )proMap.get( "isoemail_requester" ) );
               m_DataSource.put( "isoemail_responder", ( String )proMap.get( "isoemail_responder" ) );
               m_DataSource.put( "isoemail_name", ( String )proMap.get( "isoemail_name" ) );
            }
         }
         if ( bISOEmailSent == true ) {
            Map proMap = milillprotocol.getInstance().sendISOEmail( 6, req, m_DataSource );
            if ( proMap == null ||
                 !proMap.containsKey( "status" ) ||
                 !proMap.get( "status" ).toString().equals( "ok" ) ) {
               bISOEmailSent = false;
            }   
            // fld_status is copied from the reply whenever the map is non-null, even when the
            // status is not "ok".
            if ( proMap != null ) {
      	       Object retMsg = proMap.get( "request_status" );
               if ( retMsg != null ) {
            	  req.setFieldValue( "fld_status", retMsg.toString() );
               }
            }
         }
         reqoperationmesg msg = null;
         if ( bISOEmailSent == true ) {
           msg = m_Mesg.getISOSuccesMesg( 1 );
         }
         else {
           msg = m_Mesg.getISOFailureMesg( 1 );
         }
         setStatus( msg );
      }
      boolean bOk = false;
      // On ISO failure, and for an unset print option of -1, nothing is deleted and bOk stays
      // false. The patron record is still unlocked below.
      if ( bISOEmailSent == true ) { 
         // m_nPrintOption is not reset by run, so it holds the last choice made in the wizard.
         switch ( m_nPrintOption ) {
            case PRINT_NOW:
            case ARTEMAIL_NO_MESG_PRINT_NOW:
            case ARTEMAIL_MESG_PRINT_NOW:
               reqoperationmesg msg = null;
               illmsgselector mesgsel = null;
               switch ( m_nPrintOption ) {
                  case PRINT_NOW:
                     mesgsel = m_PrintNowEmailer;
                     break;
                  case ARTEMAIL_NO_MESG_PRINT_NOW:
                     mesgsel = m_ARTEmailNoMesgPrintNowEmailer;
                     break;
                  case ARTEMAIL_MESG_PRINT_NOW:
                     mesgsel = m_ARTEmailMesgPrintNowEmailer;
                     break;
                  default:
               }
               mesgsel.setEmailTo( req );
               boolean bSent = mesgsel.sendFromServer(); 
               if ( bSent == false ) {
                  msg = m_Mesg.getARTEmailSendErrorMesg();
                  setStatus( msg );
                  break;
               }
               else { 
                  msg = m_Mesg.getARTEmailSendSuccessMesg();
                  setStatus( msg );
                  // Print now: the notice is sent first, and the request is deleted from the
                  // patron record only if the send succeeds.
                  if ( deleteRecords( sHRecId, patronID, prec, false ) ) { 
                     updatePendingToCancel( req, removedVal ); 
                     bOk = true;
                  }
               } 
               break;
            case PRINT_LATER:
            case ARTEMAIL_NO_MESG_PRINT_LATER:
            case ARTEMAIL_MESG_PRINT_LATER:
               // Print later: the notice must be queued before the delete, which passes
               // removeLater as true. If queueing fails, nothing is deleted.
               if ( enqueueCancel( sHRecId, sHCampus, patronID ) ) {
                  if ( deleteRecords( sHRecId, patronID, prec, true ) ) { 
                     updatePendingToCancel( req, removedVal );   
                     bOk = true;
                  }
               }
               break;
            case PRINT_NEVER:
               // The request is deleted at once and no notice is sent or queued.
               if ( deleteRecords( sHRecId, patronID, prec, false ) ) { 
                  updatePendingToCancel( req, removedVal );  
                  bOk = true;
               }
               break;
            default:
         } // switch ( m_nPrintOption )
      } // if ( bISOEmailSent == true ) 
      // try to unlock the record, may have to try again later. 
      if ( bLocalPatron ) {
         // A failed unload is only reported and does not change bOk. The cancel can therefore
         // succeed while the patron record stays busy.
         if ( !RecordUtils.unloadRecord( prec, null ) ) {
            setStatus( m_Mesg.getPatronBusyMesg( prec, false ) );
         }
         // close the record
         prec.close();
      }
      return bOk;
   }

   /** Update the status of the request. The cancellation date is set and the illtype
       is set to 'cancel request'. The removed field is set to 'removedVal'.
       The request is marked stale and saved.
       @param req the request to update
       @param removedVal the reason for removal. */
   private void updatePendingToCancel( milillreq req, Object removedVal ) {
      // This writes the same fields as cancelEnteredRequest does after its message is sent.
      req.setFieldValue( "removed", removedVal.toString() );
      req.setFieldValue( "date_can", new MilDenseTimestamp( 
                         datefield.getDateFromServer() ).toString() );
      req.setFieldValue( "illtype", "3" );
      req.isStale( true );
      req.save( 0 );
   }

   /**
    * This always returns false, and run never calls it.
    */
   public boolean cancelNewRequest( milillreq req ) {
      return false;
   }

   // **************************************** Private **************************************** //

   /** Get cancellation flag from cancellationenums.
       @param operationType the type of cancellation process. e.g. "not_sent"
       @return the enum value, null if cancellation type not found. */
   private Object getCancellationEnum( String operationType ) {
     // A null lookup pushes a System Error status, so callers can just return false.
     cancellationenums c = cancellationenums.getInstance();
     Object o = c.getValue( operationType );
     if ( o != null ) {
        return o;
     }
     milstring m = milstring.getInstance();
     reqoperationmesg msg = new reqoperationmesg(
            m.getString( "System Error" ),
            m.getString( "Unable to retrieve cancellation enums" ) );
     setStatus( msg );
     return null;
   }

   /** Enqueue a cancelation notice to the protocol.
       @param sHRecId unique request record identifier.
       @param sHCampus the request's record id campus
       @param patronID unique patron NameId.
       @return true of successful. */
   private boolean enqueueCancel( String sHRecId, String sHCampus, RecordID patronID ) {
      // m_nNotice is -1 when no notice was picked. The print-later wizard step refuses to close in
      // that case, so this check is a second guard.
      if ( sHRecId == null || patronID == null || m_nNotice == -1 ) {
         setStatus( m_Mesg.getReqNotCompleteMesg( null ) );
         return false;
      }
      milillprotocol m = milillprotocol.getInstance();
      Map proMap = m.enqueueCancel( patronID, sHRecId, sHCampus, m_nNotice );
      if ( proMap == null ||
           proMap.get( "status" ) == null ||
           !proMap.get( "status" ).toString().equals( "ok" ) ) {
         setStatus( m_Mesg.getSystemErrorMesg() );
         return false;
      }
      else {
        setStatus( m_Mesg.getProtocolMesg( proMap ) );
      }
      return true; 
   }

   /** Delete the request from the patron's record through the protocol.
       @param sHRecId the request record id
       @param patronID the patron record id
       @param prec the patron record, must be open for writing
       @param removeLater passed on to the protocol's delete.
       @return true of successful.
       @see com.taltalix.record.WorkRec */
   private boolean deleteRecords( String sHRecId, RecordID patronID, PatronRecord prec, 
                                  boolean removeLater ) {
      // The patron record must be open with Op.WRITE, otherwise the protocol is never called.
      if ( sHRecId == null || patronID == null || prec == null ||
           prec.getOp() != WorkRec.Op.WRITE ) { 
         setStatus( m_Mesg.getReqNotCompleteMesg( null ) );
         return false;
      }
      milillprotocol m = milillprotocol.getInstance();
      Map proMap = m.deleteRecords( patronID, sHRecId, removeLater );
      if ( proMap == null ||
           proMap.get( "status" ) == null ||
           !proMap.get( "status" ).toString().equals( "ok" ) ) {
         setStatus( m_Mesg.getSystemErrorMesg() );
         return false;
      }
      else {
        setStatus( m_Mesg.getProtocolMesg( proMap ) );
      }
      return true; 
   }

   /** Show the user a message box that the send message selection
       is not checked. */
   private void showNotSentMesg() {
      String title = "Message not sent";
      String[] msg = new String[ 1 ]; 
      msg[ 0 ] = "You must send the message before you can continue"; 
      java.awt.Component opwin = windowstack.getInstance().getTopComponent();
      milillmesghandler mh = milillmesghandler.getInstance();
      mh.showMessage( title, msg, opwin );
   }

   /** Show the user a message box that an ILL message selection has not
       been made. */
   private void showNoSelectionMesg() {
      String title = "Select ILL Message";
      String[] msg = new String[ 1 ]; 
      msg[ 0 ] = "You must select an ILL message before you can continue"; 
      java.awt.Component opwin = windowstack.getInstance().getTopComponent();
      milillmesghandler mh = milillmesghandler.getInstance();
      mh.showMessage( title, msg, opwin );
   }

   /** Instantiate the illmsgselectors. */
   private void initializeEmailComponents( milillreq req ) {
      // Each selector is created only once and then reused. The wizard nodes and the identity
      // checks in processWizardPanel refer to these exact objects, so replacing one would detach
      // it from the tree.
      if ( m_PrintNowEmailer == null ) {
         m_PrintNowEmailer = new illmsgselector( true, null );
      }
      m_PrintNowEmailer.setRequest( req );
      m_PrintNowEmailer.getStaticMessageText();
      // The print-later selectors are read-only and are not given the request here.
      if ( m_PrintLaterEmailer == null ) {
         m_PrintLaterEmailer = new illmsgselector( true, null );
         m_PrintLaterEmailer.setEditable( false );
      }
      if ( m_DefaultEmailer == null ) {
         m_DefaultEmailer = new illmsgselector( true, null ); 
      } 
      m_DefaultEmailer.setRequest( req );
      m_DefaultEmailer.getStaticMessageText();
   }

   /** Instantiate ARTEmail components. */
   private void initializeARTEmailComponents( milillreq req ) {
      if ( m_ARTEmailNoMesgPrintNowEmailer == null ) {
         m_ARTEmailNoMesgPrintNowEmailer = new illmsgselector( true, null );
      }
      m_ARTEmailNoMesgPrintNowEmailer.setRequest( req );
      m_ARTEmailNoMesgPrintNowEmailer.getStaticMessageText();
      if ( m_ARTEmailNoMesgPrintLaterEmailer == null ) {
         m_ARTEmailNoMesgPrintLaterEmailer = new illmsgselector( true, null );
         m_ARTEmailNoMesgPrintLaterEmailer.setEditable( false );
      }
      // The config, form and display panels are started once. Only the form and display panels get
      // the new request on each run.
      if ( m_ARTEmailAcqMethodConfigPanel == null ) {
         m_ARTEmailAcqMethodConfigPanel = new ARTEmailAcqMethodConfigPanel( null );
         m_ARTEmailAcqMethodConfigPanel.startPanel();
      }
      if ( m_ARTEmailFormPanel == null ) {
         m_ARTEmailFormPanel = new ARTEmailFormPanel( 1 /*cancelreq*/ );
         m_ARTEmailFormPanel.startPanel();
      }
      m_ARTEmailFormPanel.setTX( req );
      if ( m_ARTEmailDisplayReqPanel == null ) {
         m_ARTEmailDisplayReqPanel = new ARTEmailDisplayReqPanel();
         m_ARTEmailDisplayReqPanel.startPanel();
      }
      m_ARTEmailDisplayReqPanel.setRequest( req );
      if ( m_ARTEmailMesgPrintNowEmailer == null ) {
         m_ARTEmailMesgPrintNowEmailer = new illmsgselector( true, null );
      }
      m_ARTEmailMesgPrintNowEmailer.setRequest( req );
      m_ARTEmailMesgPrintNowEmailer.getStaticMessageText();
      if ( m_ARTEmailMesgPrintLaterEmailer == null ) {
         m_ARTEmailMesgPrintLaterEmailer = new illmsgselector( true, null );
         m_ARTEmailMesgPrintLaterEmailer.setEditable( false );
      }
   }

   /** Select the type of cancel needed.
       @param req the request to use for analysis.
       @return the cancellation type ( i.e. CANCEL_ENTERED_REQ, CANCEL_PENDING_REQ, etc. ) */
   private int selectCancelType( milillreq req ) {
      // The return value is the child index of the wizard root: 0 for illtype "4", 1 for illtype
      // "1", and 2 for illtype "1" when the request is ARTEmail. Any other illtype gives -1. This
      // must match the dispatch in run and the root.add indices in the add*Nodes methods.
      String sIlltype = req.getFieldValue( "illtype" );
      if ( sIlltype.equals( "4" ) ) {
         return 0;
      }
      else { 
         if ( sIlltype.equals( "1" ) ) {
            if ( req.isARTEmail() ) {
               return 2;
            }
            return 1;
         }
         else return -1;
      }
   }

   /**
    * The current node's user object decides the action, matched by type for the option panels and
    * by identity for every other object. Both the entered and the ARTEmail branches use a
    * SendMessagePanel, so identity with m_ARTEmailSendMessagePanel tells them apart.
    */
   private void processWizardPanel() {
      Object o = m_Wizard.getCurrentNode().getUserObject();
      if ( o instanceof SendMessagePanel ) {
         SendMessagePanel p = ( SendMessagePanel )o;
         int nValue = p.sendMessage();
         if ( nValue == reqcancel.YES ) {
            if ( o != m_ARTEmailSendMessagePanel ) {
               m_bSendEnterCanMesg = true;
            }
            else {
               m_ARTEmailAcqMethodConfigPanel.initializeView();
               m_bARTEmailSendCancelMesg = true;
            }
            m_Wizard.next( 0 );
         }
         else if ( nValue == reqcancel.NO ) {
            if ( o != m_ARTEmailSendMessagePanel ) {
               m_bSendEnterCanMesg = false;
            }
            else {
               m_bARTEmailSendCancelMesg = false;
            }
            m_Wizard.next( 1 );
         }
      }
      else if ( o instanceof PrintOptionsPanel ) {
         PrintOptionsPanel p = ( PrintOptionsPanel )o; 
         int nValue = p.getSelection();
         if ( nValue == reqcancel.PRINT_NOW ) {
            m_Wizard.next( 0 );
         }
         else if ( nValue == reqcancel.PRINT_LATER ) {
            m_Wizard.next( 1 );
         }
         else if ( nValue == reqcancel.PRINT_NEVER ) {
            m_Wizard.next( 2 );
         }
      }
      else if ( o == m_DefaultEmailer ) {
         // For entered requests only m_nNotice is set. cancelEnteredRequest sends through
         // m_DefaultEmailer and does not read m_nPrintOption.
         m_nNotice = m_DefaultEmailer.getSelection();  
         m_Wizard.display( false );
      } 
      else if ( o == m_PrintNowEmailer ||
                o == m_ARTEmailNoMesgPrintNowEmailer ||
                o == m_ARTEmailMesgPrintNowEmailer ) {
         if ( o == m_PrintNowEmailer ) {
            m_nPrintOption = PRINT_NOW;
         }
         else if ( o == m_ARTEmailNoMesgPrintNowEmailer ) {
            m_nPrintOption = ARTEMAIL_NO_MESG_PRINT_NOW;
         }
         else {
            m_nPrintOption = ARTEMAIL_MESG_PRINT_NOW;
         }
         m_nNotice = ( ( illmsgselector )o ).getSelection();  
         m_Wizard.display( false );
      }
      else if ( o == m_PrintLaterEmailer ||
                o == m_ARTEmailNoMesgPrintLaterEmailer ||
                o == m_ARTEmailMesgPrintLaterEmailer ) {
         if ( o == m_PrintLaterEmailer ) { 
            m_nPrintOption = PRINT_LATER;   
         }
         else if ( o == m_ARTEmailNoMesgPrintLaterEmailer ) {
            m_nPrintOption = ARTEMAIL_NO_MESG_PRINT_LATER;
         }
         else {
            m_nPrintOption = ARTEMAIL_MESG_PRINT_LATER;
         }
         m_nNotice = ( ( illmsgselector )o ).getSelection();  
         // Print later needs a chosen notice because enqueueCancel rejects -1. Print now has no
         // such check because it sends through the selector itself.
         if ( m_nNotice >= 0 ) {
            m_Wizard.display( false );
         }
         else {
            showNoSelectionMesg();
         } 
      }
      else if ( o == m_ConfirmLabel ) {
         m_Wizard.display( false );
      }
      else if ( o == m_PendingConfirmLabel ||
                o == m_ARTEmailNoMesgPendingConfirmLabel ||
                o == m_ARTEmailMesgPendingConfirmLabel ) {
         // Choosing the no-message node of a pending branch turns into a delete with no notice in
         // cancelPendingRequest.
         m_nPrintOption = PRINT_NEVER;
         m_Wizard.display( false );
      }
      else if ( o == m_ARTEmailAcqMethodConfigPanel ) {         
         // Settings are applied only when the panel is complete. Otherwise the wizard stays on
         // this node.
         if ( m_ARTEmailAcqMethodConfigPanel.isComplete() ) {
            m_ARTEmailAcqMethodConfigPanel.update();
            m_Wizard.next();
         }
         else {
           m_ARTEmailAcqMethodConfigPanel.showNotCompleteMesg();
         }
      }
      else if ( o == m_ARTEmailFormPanel ) {
         if ( m_ARTEmailFormPanel.isComplete() ) {
            // The form's TX and message text are copied into the display panel, whose
            // getARTEmailText is what gets appended when the cancel is sent.
            m_ARTEmailDisplayReqPanel.setRequestData( m_ARTEmailFormPanel.getTX(),
                                                      m_ARTEmailFormPanel.getMesgText() );
            m_Wizard.next();
         }
         else { 
            m_ARTEmailFormPanel.showNotCompleteMesg();
         }
      }
      else if ( o == m_ARTEmailDisplayReqPanel ) {
         m_Wizard.next();
      }
   }

   /**
    * Root child 0: YES on the send panel leads to composing a message (child 0), and NO leads to
    * the no-message confirmation (child 1). The first node cannot go back.
    */
   private void addCancelFromIllEnterNodes( reqoperationwizardnode root ) { 
      // message configuration
      milstring m = milstring.getInstance();
      reqoperationwizardnode sendType = 
             new reqoperationwizardnode( new SendMessagePanel() );
      sendType.setMessage( m.getString( "Send message to requester?" ) );
      sendType.setPrevCapable( false );
      // send with message  
      iiipanel p = new iiipanel( new GridBagLayout() );
      iiigbc gbc = new iiigbc( 0, 0, 1, 1, GridBagConstraints.WEST, 
                    GridBagConstraints.BOTH );
      p.add( m_DefaultEmailer, gbc );
      // select message
      reqoperationwizardnode sendEntWithNoticeNode =
             new reqoperationwizardnode( m_DefaultEmailer );
      sendEntWithNoticeNode.setMessage( m.getString( "Compose message" ) );
      sendEntWithNoticeNode.setDisplay( p );
      // no message sent
      String sMesg = m.getString( "The request will be cancelled.  No message will be sent." );
      m_ConfirmLabel = new JLabel( sMesg, JLabel.CENTER );
      reqoperationwizardnode confirmDeleteNode =
                             new reqoperationwizardnode( m_ConfirmLabel );
      confirmDeleteNode.setMessage( m.getString( "Cancel?" ) );
      // add nodes
      root.add( sendType, 0 );
      sendType.add( sendEntWithNoticeNode, 0 );
      sendType.add( confirmDeleteNode, 1 );
   }

   /**
    * Root child 1: the print option selects print now (0), print later (1) or delete without a
    * message (2).
    */
   private void addCancelFromIllPendingNodes( reqoperationwizardnode root ) { 
      // message configuration
      milstring m = milstring.getInstance();
      reqoperationwizardnode printType = 
             new reqoperationwizardnode( new PrintOptionsPanel() );
      printType.setMessage( m.getString( "Select printing option" ) );
      printType.setPrevCapable( false );
      // print now  
      iiipanel p1 = new iiipanel( new GridBagLayout() );
      iiigbc gbc = new iiigbc( 0, 0, 1, 1, GridBagConstraints.WEST, 
                    GridBagConstraints.BOTH );
      p1.add( m_PrintNowEmailer, gbc );
      // select message
      reqoperationwizardnode sendPendPrintNowNoticeNode =
             new reqoperationwizardnode( m_PrintNowEmailer );
      sendPendPrintNowNoticeNode.setMessage( m.getString( "Compose message and print now" ) );
      sendPendPrintNowNoticeNode.setDisplay( p1 );
      // print later
      iiipanel p2 = new iiipanel( new GridBagLayout() );
      p2.add( m_PrintLaterEmailer, gbc );
      // select message
      reqoperationwizardnode sendPendPrintLaterNoticeNode =
             new reqoperationwizardnode( m_PrintLaterEmailer );
      sendPendPrintLaterNoticeNode.setMessage( m.getString( "Choose message and print later" ) );
      sendPendPrintLaterNoticeNode.setDisplay( p2 );
      // no message (just cancelled)
      String sMesg = m.getString( "The request will be cancelled.  No message will be sent." );
      m_PendingConfirmLabel = new JLabel( sMesg, JLabel.CENTER );
      reqoperationwizardnode confirmDeleteNode =
                             new reqoperationwizardnode( m_PendingConfirmLabel );
      confirmDeleteNode.setMessage( m.getString( "Cancel?" ) );
      // add nodes
      root.add( printType, 1 );
      printType.add( sendPendPrintNowNoticeNode, 0 );
      printType.add( sendPendPrintLaterNoticeNode, 1 );
      printType.add( confirmDeleteNode, 2 );
   }

   /**
    * Root child 2: YES leads through login, form, display and then a print choice. NO goes
    * straight to a separate print choice. Each branch has its own selectors, so processWizardPanel
    * can tell which option was taken.
    */
   private void addCancelFromIllPendingARTEmailNodes( reqoperationwizardnode root ) {
      milstring m = milstring.getInstance();
      // send canel message to artemail?
      m_ARTEmailSendMessagePanel = new SendMessagePanel();
      reqoperationwizardnode ARTEmailSendType = new reqoperationwizardnode( m_ARTEmailSendMessagePanel );
      ARTEmailSendType.setMessage( m.getString( "Send CANCEL message to ARTEmail?" ) );
      ARTEmailSendType.setPrevCapable( false );
      // add nodes for printing (artemail request with no message ). 
      reqoperationwizardnode ARTEmailNoMesgPrintType =
                             new reqoperationwizardnode( new PrintOptionsPanel() );
      ARTEmailNoMesgPrintType.setMessage( m.getString( "Select printing option" ) );
      // print now  
      iiipanel p1 = new iiipanel( new GridBagLayout() );
      iiigbc gbc = new iiigbc( 0, 0, 1, 1, GridBagConstraints.WEST, 
                    GridBagConstraints.BOTH );
      p1.add( m_ARTEmailNoMesgPrintNowEmailer, gbc );
      // select message to print now
      reqoperationwizardnode sendARTEmailNoMesgPrintNowNoticeNode =
             new reqoperationwizardnode( m_ARTEmailNoMesgPrintNowEmailer );
      sendARTEmailNoMesgPrintNowNoticeNode.setMessage( m.getString( "Compose message and print now" ) );
      sendARTEmailNoMesgPrintNowNoticeNode.setDisplay( p1 );
      // print later
      iiipanel p2 = new iiipanel( new GridBagLayout() );
      p2.add( m_ARTEmailNoMesgPrintLaterEmailer, gbc );
      // select message for print later
      reqoperationwizardnode sendARTEmailNoMesgPrintLaterNoticeNode =
             new reqoperationwizardnode( m_ARTEmailNoMesgPrintLaterEmailer );
      sendARTEmailNoMesgPrintLaterNoticeNode.setMessage( m.getString( "Choose message and print later" ) );
      sendARTEmailNoMesgPrintLaterNoticeNode.setDisplay( p2 );
      // no message (just cancelled). 
      String sMesg = m.getString( "The request will be cancelled.  No message will be sent." );
      m_ARTEmailNoMesgPendingConfirmLabel = new JLabel( sMesg, JLabel.CENTER );
      reqoperationwizardnode ARTEmailNoMesgConfirmNoMesgNode = 
                             new reqoperationwizardnode( m_ARTEmailNoMesgPendingConfirmLabel );
      ARTEmailNoMesgConfirmNoMesgNode.setMessage( m.getString( "Cancel?" ) );
      // ARTEmail login
      reqoperationwizardnode ARTEmailLoginNode = 
                             new reqoperationwizardnode( m_ARTEmailAcqMethodConfigPanel );
      // ARTEmail display request (form inputs and prepared ARTEmail file)
      reqoperationwizardnode ARTEmailFormNode =
                             new reqoperationwizardnode( m_ARTEmailFormPanel );
      ARTEmailFormNode.setMessage( m.getString( "Complete the following information" ) );
      reqoperationwizardnode ARTEmailDisplayReqNode = 
                             new reqoperationwizardnode( m_ARTEmailDisplayReqPanel );
      ARTEmailDisplayReqNode.setMessage( m.getString( "The following will be sent:" ) );
      // add nodes for printing ( artemail request with message )
      reqoperationwizardnode ARTEmailMesgPrintType =
                             new reqoperationwizardnode( new PrintOptionsPanel() );
      ARTEmailMesgPrintType.setMessage( m.getString( "Select printing option" ) );
      // print now  
      iiipanel p3 = new iiipanel( new GridBagLayout() );
      iiigbc gbc2 = new iiigbc( 0, 0, 1, 1, GridBagConstraints.WEST, 
                    GridBagConstraints.BOTH );
      p3.add( m_ARTEmailMesgPrintNowEmailer, gbc2 );
      // select message to print now
      reqoperationwizardnode sendARTEmailMesgPrintNowNoticeNode =
             new reqoperationwizardnode( m_ARTEmailMesgPrintNowEmailer );
      sendARTEmailMesgPrintNowNoticeNode.setMessage( m.getString( "Compose message and print now" ) );
      sendARTEmailMesgPrintNowNoticeNode.setDisplay( p3 );
      // print later
      iiipanel p4 = new iiipanel( new GridBagLayout() );
      p4.add( m_ARTEmailMesgPrintLaterEmailer, gbc );
      // select message for print later
      reqoperationwizardnode sendARTEmailMesgPrintLaterNoticeNode =
             new reqoperationwizardnode( m_ARTEmailMesgPrintLaterEmailer );
      sendARTEmailMesgPrintLaterNoticeNode.setMessage( m.getString( "Choose message and print later" ) );
      sendARTEmailMesgPrintLaterNoticeNode.setDisplay( p4 );
      // no message (just cancelled). 
      String sMesg2 = m.getString( "The request will be cancelled.  No message will be sent." );
      m_ARTEmailMesgPendingConfirmLabel = new JLabel( sMesg2, JLabel.CENTER );
      reqoperationwizardnode ARTEmailMesgConfirmNoMesgNode =
                             new reqoperationwizardnode( m_ARTEmailMesgPendingConfirmLabel );
      ARTEmailMesgConfirmNoMesgNode.setMessage( m.getString( "Cancel?" ) );
      // add all nodes
      root.add( ARTEmailSendType, 2 );
      ARTEmailSendType.add( ARTEmailLoginNode, 0 );
      ARTEmailLoginNode.add( ARTEmailFormNode, 0 );
      ARTEmailFormNode.add( ARTEmailDisplayReqNode, 0 );
      ARTEmailDisplayReqNode.add( ARTEmailMesgPrintType, 0 );
      ARTEmailMesgPrintType.add( sendARTEmailMesgPrintNowNoticeNode, 0 );
      ARTEmailMesgPrintType.add( sendARTEmailMesgPrintLaterNoticeNode, 1 );
      ARTEmailMesgPrintType.add( ARTEmailMesgConfirmNoMesgNode, 2 );
      ARTEmailSendType.add( ARTEmailNoMesgPrintType, 1 );
      ARTEmailNoMesgPrintType.add( sendARTEmailNoMesgPrintNowNoticeNode, 0 );
      ARTEmailNoMesgPrintType.add( sendARTEmailNoMesgPrintLaterNoticeNode, 1 );
      ARTEmailNoMesgPrintType.add( ARTEmailNoMesgConfirmNoMesgNode, 2 );
   }

   /**
    * The node tree is built only on the first call while m_Wizard is null. Later calls only move
    * to the branch for this request. A result of -1 leaves the wizard at the root.
    */
   private void initializeWizard( milillreq req ) {
      if ( m_Wizard == null ) { 
         reqoperationwizardnode root =
                                new reqoperationwizardnode( new JPanel() );
         addCancelFromIllEnterNodes( root );
         addCancelFromIllPendingNodes( root );
         addCancelFromIllPendingARTEmailNodes( root );
         m_Wizard = new reqoperationwizard();
         m_Wizard.setPreferredSize( new Dimension( 550, 300 ) );
         m_Wizard.setRoot( root );
      }
      int firstNode = selectCancelType( req );
      if ( firstNode >= 0 ) {
         m_Wizard.next( firstNode );
      }
   }

   /** Push a status message onto the message stack.
       @param msg the message to add to the message stack. */
   private void setStatus( reqoperationmesg msg ) {
      m_MsgStack.push( msg );
   }

   // **************************************** Public **************************************** //

   public boolean run( milillreq req ) {
      // Cancellation state and messages are cleared per run. The stack object itself is reused and
      // returned by status().
      m_bIsCancelled = false;
      m_MsgStack.clear();
      // check status.
      if ( !reqstatusmanager.getInstance().isValid( req ) ) {
         setStatus( m_Mesg.getInvalidModeMessage( req ) );
         return false;
      }
      // lock the request
      if ( !req.isLocked() && !req.lock() ) {
         setStatus( m_Mesg.getReqLockMesg( req ) );
         return false;
      }
      // set up the print/email option
      initializeEmailComponents( req );
      initializeARTEmailComponents( req );
      // isBatch() is always false, so the wizard is shown on every run.
      if ( m_Wizard == null || m_bIsReset || !isBatch() ) {
         m_bIsReset = false;
         initializeWizard( req );
         // The listener is registered only for the duration of the display call, so progress
         // events reach this object only then.
         m_Wizard.addReqOperationWizardListener( this );
         m_Wizard.display( true );
         m_Wizard.removeReqOperationWizardListener( this );
      }
      // check for cancellation
      if ( m_bIsCancelled ) {
         setStatus( m_Mesg.getOpCancelledMesg() );
         // isBatch() is always false, so the request lock taken above is kept on return.
         if ( isBatch() ) {
            req.unlock();
         }   
         return false;
      }
      // get the cancellation and send type.
      boolean bOk = false;
      String sIlltype = req.getFieldValue( "illtype" );
      // An illtype other than "4" or "1" leaves bOk false and only the wizard's status messages on
      // the stack.
      if ( sIlltype.equals( "4" ) ) {
         bOk = cancelEnteredRequest( req );
      }
      else {
         if ( sIlltype.equals( "1" ) ) {
            if ( req.isARTEmail() ) {
               bOk = cancelARTEmailPendingRequest( req );
            }
            else {
               bOk = cancelPendingRequest( req );
            }
         }
      }
      // check result of the cancellation process
      if ( bOk ) {
         milstring m = milstring.getInstance();
         reqoperationmesg msg = new reqoperationmesg(
               m.getString( "Completed" ),
                m.getString( "The request was successfully cancelled" ) );
         setStatus( msg );
         // mark status as invalid so we don't try to process this request
         // again.
         reqstatusmanager.getInstance().setInvalid( req );
         // mark for update
         req.isStale( true );
      }
      // unlock the record
      if ( isBatch() ) {
         req.unlock();
      }
      return bOk;
   }

   public void addBatchDialog( iiidialog dlg ) {
   }

   public java.util.Stack status() {
     return m_MsgStack;
   }

   /**
    * The tree is not rebuilt because m_Wizard stays non-null. The flag only forces the next run to
    * show the wizard.
    */
   public void reset() {
      m_bIsReset = true;
      if ( m_Wizard != null )
         m_Wizard.reset();
   }

   public boolean isBatch() {
      return false;
   }

   /** Batch mode is not supported; the setting is ignored.
       @param bIsBatch true if a batch run.
       @see #isBatch */
   public void isBatch( boolean bIsBatch ) {
   }

   /** Indicate that circ patron has been scanned. If true, run will use
       milcircstates.m_Patron instead of instantiating a new PatronRecord. Make
       sure the circ patron has been correctly set before using this method.
       @param bUseCircScannedPatron true if using circscannedpatron. */
   public void useCircScannedPatron( boolean bUseCircScannedPatron ) {
      m_bUseCircScannedPatron = bUseCircScannedPatron; 
   }

   /** Indicates whether to use the circscannedpatron.
       @return true if using circscannedpatron, default is false.
       @see #useCircScannedPatron(boolean) */
   public boolean useCircScannedPatron() {
      return m_bUseCircScannedPatron;
   }

   /** Is the operation cancelled. */
   public boolean isCancelled() {
      return m_bIsCancelled;
   }

   /**
    * Event 0 goes back and event 2 aborts the whole operation. Events 1 and 3 are handled the same
    * way, by processing the current panel.
    */
   public void progress( reqoperationwizardevent e ) {
      switch ( e.getID() ) {
         case 0:
            m_Wizard.prev();
            break;
         case 1:
            processWizardPanel();
            break;
         case 2:
            m_bIsCancelled = true;
            m_Wizard.display( false );
            break;
         case 3:
            processWizardPanel();
            break;
         default:
      }
   } 
   
   /**
    * The radio buttons carry YES and NO as string action commands, and sendMessage parses them
    * back. Yes is preselected.
    */
   class SendMessagePanel extends iiipanel {
   
      private ButtonGroup im_ButtonGroup;

      public SendMessagePanel() {
         JRadioButton yesRBtn = computil.getJRadioButton( "yes" ); 
         JRadioButton noRBtn = computil.getJRadioButton( "no" ); 
         yesRBtn.setActionCommand( String.valueOf( reqcancel.YES ) );
         noRBtn.setActionCommand( String.valueOf( reqcancel.NO ) );
         im_ButtonGroup = new ButtonGroup();
         im_ButtonGroup.add( yesRBtn );
         im_ButtonGroup.add( noRBtn );
         im_ButtonGroup.setSelected( yesRBtn.getModel(), true );
         Box b = Box.createHorizontalBox(); 
         b.add( yesRBtn );
         b.add( Box.createHorizontalStrut( 5 ) );
         b.add( noRBtn );
         iiipanel cp = new iiipanel( new FlowLayout( FlowLayout.CENTER ) ); 
         cp.add( b );
         iiigbc gbc = new iiigbc( 0, 
                                  0, 1, 1, 0.00, 1.00,
                                  GridBagConstraints.CENTER,
                                  GridBagConstraints.BOTH,
                                  new Insets( 75, 0, 0, 0 ), 0, 0 ); 
         this.setLayout( new GridBagLayout() );
         add( cp, gbc );
      }

      public int sendMessage() {
         ButtonModel m = im_ButtonGroup.getSelection(); 
         if ( m != null ) {
            String choice = m.getActionCommand(); 
            // parseInt only ever sees the action commands set in the constructor.
            return Integer.parseInt( choice );
         } 
         return -1; 
      }

   } // SendMessagePanel

   /**
    * Each button's action command is the matching PRINT_* value. Print now is preselected, so
    * getSelection returns -1 only if the selection is cleared.
    */
   class PrintOptionsPanel extends iiipanel {

      private ButtonGroup im_ButtonGroup;     

      public PrintOptionsPanel() {
         JRadioButton nowRBtn = 
                      computil.getJRadioButton( "Print now and delete request in borrower's record now?" ); 
         JRadioButton laterRBtn = 
                      computil.getJRadioButton( "Print later and delete request in borrower's record later?" ); 
         JRadioButton neverRBtn = 
                      computil.getJRadioButton( "Delete request in borrower's record now, without a message?" ); 
         nowRBtn.setActionCommand( String.valueOf( reqcancel.PRINT_NOW ) );
         laterRBtn.setActionCommand( String.valueOf( reqcancel.PRINT_LATER ) );
         neverRBtn.setActionCommand( String.valueOf( reqcancel.PRINT_NEVER ) );
         im_ButtonGroup = new ButtonGroup();
         im_ButtonGroup.add( nowRBtn );
         im_ButtonGroup.add( laterRBtn );
         im_ButtonGroup.add( neverRBtn );
         im_ButtonGroup.setSelected( nowRBtn.getModel(), true );
         Box b = Box.createVerticalBox(); 
         b.add( nowRBtn );
         b.add( laterRBtn );
         b.add( neverRBtn );
         iiipanel cp = new iiipanel( new FlowLayout( FlowLayout.CENTER ) ); 
         cp.add( b );
         iiigbc gbc = new iiigbc( 0, 
                                  0, 1, 1, 0.00, 1.00,
                                  GridBagConstraints.CENTER,
                                  GridBagConstraints.BOTH,
                                  new Insets( 75, 0, 0, 0 ), 0, 0 ); 
         this.setLayout( new GridBagLayout() );
         add( cp, gbc );
      }

      public int getSelection() {
         ButtonModel m = im_ButtonGroup.getSelection(); 
         if ( m != null ) {
            String choice = m.getActionCommand(); 
            return Integer.parseInt( choice );
         } 
         return -1; 
      }

   } // PrintOptionsPanel

}
