package com.taltalix;
import com.taltalix.print.LocalPrinter;
import com.taltalix.print.ServerPrintDoc;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.print.DocFlavor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NoticesPanel extends iiipanel implements ActionListener {
	NoticesSendTablePanel 	m_NoticesSendTablePanel;

	private milmsgbox m_Dialog;
	private String m_ErrorMessage;
	public static milstring      m_String = milstring.getInstance();  // String resources
	private String m_sKey = null;


	private class CompileOrSendNoticesTask extends ProgressDialog.Task {

		private Hashtable im_Hash;
		private boolean   im_bIsCompileThread;

		private int im_nCount;
		private int im_nTotal;
		private int im_nSentCount = 0;

		private static final int DEFAULT_MAX_ENTRIES = 10000;


		public CompileOrSendNoticesTask(boolean bIsCompileThread)
		{
			im_bIsCompileThread = bIsCompileThread;
		}


	    public Component getComponent() {
			if( im_bIsCompileThread )
		    	return( computil.getJLabel( m_String.getString("Preparing Notices") ));
			else
		    	return( computil.getJLabel( m_String.getString("Sending Notices") ));
	    }


	    /**
	     * With no total yet, one poll is made without sleeping to learn it. If the server still
	     * reports 0, a range of 10000 keeps the progress bar from having an empty range.
	     */
	    public int getMaximumValue() {
			if( im_nTotal == 0 )
				callServer( false );
			if( im_nTotal == 0 )
				im_nTotal = DEFAULT_MAX_ENTRIES;
		    return( im_nTotal );
	    }


		public int getSentNotices() { return( im_nSentCount ); }


		public String callServer( boolean bSleep ) {
			String sStatus;

			if( im_bIsCompileThread )
				im_Hash = milnoticesprotocol.doCompilePoll();
			else
				im_Hash = milnoticesprotocol.doPrintPoll();

			// On "error" the counts are not parsed. The message goes into the outer panel's
			// m_ErrorMessage and the task is marked complete.
			sStatus = (String) im_Hash.get( "status" );
			if( sStatus.compareTo("error") == 0 ) {
				m_ErrorMessage = (String) im_Hash.get( "message" );
				complete = true;
				return(sStatus);
			}
			// Both "count" and "total" must be numeric strings whenever the status is not "error",
			// or parseInt throws.
			im_nCount = Integer.parseInt( (String) im_Hash.get("count") );
			im_nTotal = Integer.parseInt( (String) im_Hash.get("total") );
			if( bSleep ) {
				// Polls that are still running wait 500 ms before the next poll. The final "ok"
				// poll does not wait and picks up sent_count if the server sent it.
				if( sStatus.compareTo("ok") != 0 ) {
					try {
						Thread.sleep( 500 );
					} catch (Exception e) { }
				} else {
					String sSentCount = (String) im_Hash.get( "sent_count" );
					if( sSentCount != null )
						im_nSentCount = Integer.parseInt( sSentCount );
				}
				incrementValue( im_nCount );
			}
			return(sStatus);
		}


		/**
		 * Sets the bar to an absolute position, so callers pass the running count from the server
		 * and not a step.
		 */
		public void incrementValue( int inc ) {
		    setValue( inc );
		}


		public void doTask() {
			String sStatus = "";

			// sStatus starts as "", so the server is always polled at least once. Polling stops on
			// "ok", on "error" or when the task is interrupted.
			while( ( sStatus == null ||
					 ( sStatus.compareTo("ok") != 0 && sStatus.compareTo("error") != 0 )) &&
				   ! isInterrupted() ) {
				sStatus = callServer( true );
			}
		}


		/**
		 * m_ErrorMessage must be non-null here. Compilation is finished only for a compile task
		 * that ended without an error message.
		 */
		public void finishTask() {
			if( im_bIsCompileThread &&
				m_ErrorMessage.equals( "" ) )
				m_NoticesSendTablePanel.finishCompilation();
		}
	}


	/**
	 * Combo item whose label is looked up through m_String and whose protostring names the method
	 * ("sms", "email", "tns", "print").
	 */
	private class GenericElement {
		public String fullname;
		public String protostring;


		public GenericElement( String fullname, String protostring ) {
			this.fullname = m_String.getString( fullname );
			this.protostring = protostring;
		}


		public String getProtoString() {
			return( protostring );
		}

		public String toString() { // Allows the fullname to show up in the drop down box
			return( fullname );
		}

	}


	class NoticesSendPanel extends JPanel implements ActionListener {
		private JButton       im_Send;
		private JButton       im_ChangeSendMethod;
		private JComboBox     im_SendMethod;

		private int im_nAvailableMethods;

		private int im_nPrintCnt;
		private int im_nEmailCnt;
		private int im_nTelephoneCnt;
		private int im_nSMSCnt;
		private int im_nStartEntry;

		      iiinumberfield im_StartNumber;
			  JButton im_OkayButton;
		private boolean im_bOfferTNS;
		private boolean im_bOfferEmail;
		private boolean im_bOfferSMS;
		private boolean im_bPrintCleared;
		private boolean im_bEmailCleared;
		private boolean im_bTNSCleared;
		private boolean im_bSMSCleared;



		/**
		 * Negative counts become 0, and the count of any method that is not offered is forced to
		 * 0.
		 */
		synchronized public void setFileCounts( int nPrintCnt, int nEmailCnt, int nTelephoneCnt, int nSMSCnt ) {
			if( nPrintCnt > 0 )
				im_nPrintCnt = nPrintCnt;
			else
				im_nPrintCnt = 0;
			if( im_bOfferEmail && nEmailCnt > 0 )
				im_nEmailCnt = nEmailCnt;
			else
				im_nEmailCnt = 0;
			if( im_bOfferTNS && nTelephoneCnt > 0 )
				im_nTelephoneCnt = nTelephoneCnt;
			else
				im_nTelephoneCnt = 0;
			if( im_bOfferSMS && nSMSCnt > 0 )
				im_nSMSCnt = nSMSCnt;
			else
				im_nSMSCnt = 0;
		}


		/**
		 * Moves the count of the selected non-print method onto print. Example: 5 email and 3
		 * print give 0 email and 8 print. Print selected leaves all counts as they are.
		 */
		synchronized public void updateFileCounts() {
			if( getProtoString().equals( "email" ) ) {
				im_nPrintCnt += im_nEmailCnt;
				im_nEmailCnt = 0;
			}
			else if( getProtoString().equals( "tns" ) ) {
				im_nPrintCnt += im_nTelephoneCnt;
				im_nTelephoneCnt = 0;
			}
			else if( getProtoString().equals( "sms" ) ) {
				im_nPrintCnt += im_nSMSCnt;
				im_nSMSCnt = 0;
			}
		}


        public void setAvailableSendMethods( int nAvailableMethods ) {
			im_nAvailableMethods = nAvailableMethods;
		}


		private void updateSendMethodIndex() {
			im_ChangeSendMethod.setEnabled( false );
			im_Send.setEnabled( true );

			if( im_nAvailableMethods == 0 ) {
				if( im_bOfferSMS && im_nSMSCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( 0 );
				} else if( im_bOfferEmail && im_nEmailCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( ( im_bOfferSMS ) ? 1 : 0 );
	            } else if( im_bOfferTNS && im_nTelephoneCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					// The index counts the offered methods ahead of TNS in the list built by
					// setSendMethods (SMS, email, TNS, print). With SMS and email both offered,
					// TNS sits at 2.
					im_SendMethod.setSelectedIndex( ( im_bOfferEmail ) ? ((im_bOfferSMS ) ? 2 : 1 ) : ( ( im_bOfferSMS ) ? 1 : 0 ) );
				} else {
					// Example: SMS and TNS offered, email not, gives index 2, the print item. Any
					// change to the item order in setSendMethods must be mirrored in these
					// indices.
					int index = 0;		// print follows every offered method
					if( im_bOfferSMS )
						index++;
					if( im_bOfferEmail )
						index++;
					if( im_bOfferTNS )
						index++;
					im_SendMethod.setSelectedIndex( index );
					if( im_nPrintCnt == 0 )
						im_Send.setEnabled( false );
				}
			} else if( im_nAvailableMethods == 1 ) {
				if( im_bOfferSMS && im_nSMSCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( 0 );
				} else if( im_bOfferEmail && im_nEmailCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( ( im_bOfferSMS ) ? 1 : 0 );
	            } else {
					im_SendMethod.setSelectedIndex( ( im_bOfferEmail ) ? ((im_bOfferSMS ) ? 2 : 1 ) : ( ( im_bOfferSMS ) ? 1 : 0 ) );
					if( im_nPrintCnt == 0 )
						im_Send.setEnabled( false );
				}
			} else if( im_nAvailableMethods == 2 ) {
				if( im_bOfferEmail && im_nEmailCnt > 0 ) {
					im_ChangeSendMethod.setEnabled( true );
					im_SendMethod.setSelectedIndex( 0 );
	            } else {
					im_SendMethod.setSelectedIndex( ( im_bOfferEmail ) ? 1 : 0 );
					if( im_nPrintCnt == 0 )
						im_Send.setEnabled( false );
				}
			} else {
				if( im_nPrintCnt == 0 ) {
					im_Send.setEnabled( false );
					im_SendMethod.setSelectedIndex( 0 );
				}
			}
		}


        /**
         * Both listeners are detached while the list is rebuilt so that removing and adding items
         * fires no send-method events. They are attached again before updateSendMethodIndex so
         * that the final selection does notify this panel and the parent.
         */
        public void setSendMethods( final ActionListener parent ) {
			im_SendMethod.removeActionListener( this );
			im_SendMethod.removeActionListener( parent );
			im_SendMethod.removeAllItems();
			im_SendMethod.setEnabled( true );

			// The value of im_nAvailableMethods limits the list: 0 allows SMS, email, TNS and
			// print; 1 allows SMS, email and print; 2 allows email and print; any other value
			// allows print only. Print is always the last item.
			if( im_nAvailableMethods == 0 ) {
				if( im_bOfferSMS )
					im_SendMethod.addItem( new GenericElement( im_nSMSCnt + " to SMS", "sms" ) );
				if( im_bOfferEmail )
					im_SendMethod.addItem( new GenericElement( im_nEmailCnt + " to E-mail", "email" ) );
				if( im_bOfferTNS )
					im_SendMethod.addItem( new GenericElement( im_nTelephoneCnt + " to TNS", "tns" ) );
				im_SendMethod.addItem( new GenericElement( im_nPrintCnt + " to Print", "print" ) );
			} else if( im_nAvailableMethods == 1 ) {
				if( im_bOfferSMS )
					im_SendMethod.addItem( new GenericElement( im_nSMSCnt + " to SMS", "sms" ) );
				if( im_bOfferEmail )
					im_SendMethod.addItem( new GenericElement( im_nEmailCnt + " to E-mail", "email" ) );
				im_SendMethod.addItem( new GenericElement( im_nPrintCnt + " to Print", "print" ) );
			} else if( im_nAvailableMethods == 2 ) {
				if( im_bOfferEmail )
					im_SendMethod.addItem( new GenericElement( im_nEmailCnt + " to E-mail", "email" ) );
				im_SendMethod.addItem( new GenericElement( im_nPrintCnt + " to Print", "print" ) );
			} else {
				im_SendMethod.addItem( new GenericElement( im_nPrintCnt + " to Print", "print" ) );
			}
			im_SendMethod.addActionListener( this );
			im_SendMethod.addActionListener( parent );
			updateSendMethodIndex();
		}


		public void resetSendMethodCleared() {
			im_bPrintCleared = false;
			im_bEmailCleared = false;
			im_bTNSCleared = false;
			im_bSMSCleared = false;
		}


		/**
		 * Cases fall through on purpose: 0 checks TNS, SMS, email and print; 1 checks SMS, email
		 * and print; 2 checks email and print; 3 checks print only. Flags are only ever set true
		 * here, except print, which goes back to false when print notices remain.
		 */
		synchronized public void setClearedStateForZeroCounts() {
			switch( im_nAvailableMethods ) {
			case 0:
				if( im_nTelephoneCnt == 0 )
					im_bTNSCleared = true;
			case 1:
				if( im_nSMSCnt == 0 )
					im_bSMSCleared = true;
			case 2:
				if( im_nEmailCnt == 0 )
					im_bEmailCleared = true;
			case 3:
				if( im_nPrintCnt == 0 )
					im_bPrintCleared = true;
				else if( im_nPrintCnt  > 0 )
					im_bPrintCleared = false;
				break;
			default:
				break;
			}
		}


		/**
		 * Values above 2 fall to the last case and only the print flag is checked.
		 */
		public boolean areAllSendMethodsCleared() {
			if( im_nAvailableMethods == 0 )
				return( im_bPrintCleared &&
						im_bEmailCleared &&
						im_bTNSCleared &&
						im_bSMSCleared );
			if( im_nAvailableMethods == 1 )
				return( im_bPrintCleared &&
						im_bEmailCleared &&
						im_bSMSCleared );
			if( im_nAvailableMethods == 2 )
				return( im_bEmailCleared && im_bPrintCleared );
			return( im_bPrintCleared );
		}


		/**
		 * Leaves the list empty and every control disabled, with both listeners attached again for
		 * the next setSendMethods.
		 */
		public void clearSendMethods(final ActionListener parent ) {
			im_SendMethod.removeActionListener( this );
			im_SendMethod.removeActionListener( parent );
			im_SendMethod.removeAllItems();
			im_SendMethod.setEnabled( false );
			im_ChangeSendMethod.setEnabled( false );
			im_Send.setEnabled( false );
			im_SendMethod.addActionListener( this );
			im_SendMethod.addActionListener( parent );
		}


		public void setEnabled( boolean bEnable ) {
			im_Send.setEnabled( bEnable );
			im_ChangeSendMethod.setEnabled( bEnable );
			im_SendMethod.setEnabled( bEnable );
		}


		private int showPrintProgressBar() {
			int nRetVal = 0;

			// Cleared before the task runs so that only an error from this run is shown, and so
			// that finishTask sees a non-null string.
			m_ErrorMessage = "";
			ProgressDialog d = null;

			if ( milnoticesprotocol.getVersion() >= 1 ) {
				d = new ProgressDialog( getTopLevelJDialog(), m_String.getString("$SYSTEM_TYPE Notices"));
			}
			else {
				d = new ProgressDialog( getTopLevelFrame(), m_String.getString("$SYSTEM_TYPE Notices"));
			}

			CompileOrSendNoticesTask task = new CompileOrSendNoticesTask( false );
			d.setTask(task);
			AppContext.getAppContext().getMainPanel().suspendTimeout(true);
			d.pack();
			d.getValue(); // The progress dialog will show itself
			if( m_ErrorMessage.compareTo("") != 0 ) {
				m_Dialog = new milmsgbox( m_String.getString("$SYSTEM_TYPE Notices"), 0 );
				m_Dialog.addMessage( m_ErrorMessage );
				m_Dialog.showDialog( this );
				m_Dialog = null;
				m_ErrorMessage = "";
				nRetVal = -1;
			} else if( task.isInterrupted() ) {
				nRetVal = -1;
			}
			AppContext.getAppContext().getMainPanel().suspendTimeout(false);
			// The sent count from the last "ok" poll is returned, or 0 if none arrived.
			return( task.getSentNotices() );
		}


		/**
		 * Returns true only when the server supplied a message and the file counts were fetched
		 * again. Each count key must hold a numeric string.
		 */
		private boolean showEmailSMSNotSent() {
			// true = a not-sent message was shown and the file counts were refreshed
			Hashtable  h = milnoticesprotocol.doGetEmailNotSent( getProtoString() == "sms" );
			String sMessage = (String)h.get("message");

			if( sMessage != null ) {
				milmsgbox msgBox = new milmsgbox( m_String.getString("$SYSTEM_TYPE Notices"), 0 );
				msgBox.addMessage( sMessage );
				msgBox.showDialog( this );

				h = milnoticesprotocol.doGetFileCounts();
				if( h != null ) {
					int nPrintNoticesCnt = Integer.parseInt( (String) h.get("prt_notices_count") );
					int nEmailNoticesCnt = Integer.parseInt( (String) h.get("eml_notices_count") );
					int nTNSNoticesCnt   = Integer.parseInt( (String) h.get("tel_notices_count") );
					int nSMSNoticesCnt   = Integer.parseInt( (String) h.get("sms_notices_count") );
					setFileCounts( nPrintNoticesCnt, nEmailNoticesCnt, nTNSNoticesCnt, nSMSNoticesCnt );
					return( true );
				}
			}
			return( false );
		}


		private boolean showPrintOk( int nSentCount ) {
			String sStatus;
			String sMessage;
			int    result;
			milmsgbox msgBox = new milmsgbox( m_String.getString("Send Notices"), 1 );

			if( getProtoString().equals( "email" ) ) {
				if( nSentCount > 0 )
					msgBox.addMessage( m_String.format( "%0 notices emailed.", new Object[] { nSentCount + "" } ) );
				msgBox.addMessage( m_String.getString("Clear all email notices?") );
			}
			else if( getProtoString().equals( "tns" ) ) {
				if( nSentCount > 0 )
					msgBox.addMessage( m_String.format( "%0 items queued for tns delivery.", new Object[] { nSentCount + "" } ) );
				msgBox.addMessage( m_String.getString("Clear all tns notices?") );
			}
			else if( getProtoString().equals( "sms" ) ) {
				if( nSentCount > 0 )
					msgBox.addMessage( m_String.format( "%0 SMS notices delivered.", new Object[] { nSentCount + "" } ) );
				msgBox.addMessage( m_String.getString("Clear all SMS notices?") );
			}
			else {
				if( nSentCount > 0 )
					msgBox.addMessage( m_String.format( "%0 notices printed.", new Object[] { nSentCount + "" } ) );
				msgBox.addMessage( m_String.getString("Clear all print notices?") );
			}

			// Result 0 is the first option, which confirms the clear. Any other choice returns
			// false and leaves the counts unchanged.
			result = ((Integer)msgBox.showDialog(this)).intValue();
			if( result == 0 ) {
				busyCursor();
				Hashtable h = milnoticesprotocol.doPrintOkInit( m_sKey );
				unbusyCursor();
				sStatus = (String) h.get( "status" );

				if( sStatus == null ||
				    sStatus.compareTo( "ok" ) != 0 ) {
				    String m_sErrMsg = m_String.getString( "Failed to update records" );
					milmsgbox msgbox = new milmsgbox( m_String.getString("$SYSTEM_TYPE Notices"), 0 );
					msgbox.addMessage( m_sErrMsg );
					sMessage = (String) h.get( "message" );
					if ( sMessage != null )
						msgbox.addMessage( sMessage );
					msgbox.showDialog( this );
					return( false );
				} else {
					// After the server confirms, only the selected method's count is zeroed and
					// its cleared flag set.
					String s = getProtoString();
					if( s.equals( "email" ) ) {
						im_nEmailCnt = 0;
						im_bEmailCleared = true;
					}
					else if( s.equals( "tns" ) ) {
						im_nTelephoneCnt = 0;
						im_bTNSCleared = true;
					}
					else if( s.equals( "sms" ) ) {
						im_nSMSCnt = 0;
						im_bSMSCleared = true;
					}
					else {
						im_nPrintCnt = 0;
						im_bPrintCleared = true;
					}


				}
			} else {
				return( false );
			}
			return( true );
		}


		private boolean showStartEntryDialog() {
			int    result;
			milmsgbox msgBox = new milmsgbox( m_String.getString("Send notices"), 5 );
			JPanel startNumberPanel = new JPanel( new FlowLayout() );
			JLabel leftText = new JLabel( m_String.getString("Send entries ") );
			JLabel rightText;

			if( getProtoString().equals( "email" ) ) {
				// The entry field is bounded by the selected method's count and starts at "1".
				im_StartNumber = new iiinumberfield( false, im_nEmailCnt, "1", 5 );
				rightText = new JLabel( "- " + im_nEmailCnt + " " + m_String.getString("to email") );
			}
			else if( getProtoString().equals( "tns" ) ) {
				im_StartNumber = new iiinumberfield( false, im_nTelephoneCnt, "1", 5 );
				rightText = new JLabel( "- " + im_nTelephoneCnt + " " + m_String.getString("to tns") );
			}
			else if( getProtoString().equals( "sms" ) ) {
				im_StartNumber = new iiinumberfield( false, im_nSMSCnt, "1", 5 );
				rightText = new JLabel( "- " + im_nSMSCnt + " " + m_String.getString("to SMS") );
			}
			else {
				im_StartNumber = new iiinumberfield( false, im_nPrintCnt, "1", 5 );
				rightText = new JLabel( "- " + im_nPrintCnt + " " + m_String.getString("to print") );
			}
			// 4 is SwingConstants.RIGHT.
			im_StartNumber.setHorizontalAlignment( 4 );
			startNumberPanel.add( leftText );
			startNumberPanel.add( im_StartNumber );
			startNumberPanel.add( rightText );
			msgBox.addObjElement( startNumberPanel );

			// Support for deactivating of OK Button
			im_OkayButton = computil.getJButton("&OK");
			msgBox.addOptButton( im_OkayButton );
			im_StartNumber.getDocument().addDocumentListener( new DocumentListener()
			{
				public void insertUpdate( DocumentEvent e )
				{
					handle();
				}

				public void removeUpdate( DocumentEvent e )
				{
					handle();
				}

				public void changedUpdate( DocumentEvent e )
				{
					handle();
				}

				private void handle()
				{
					int ta = Integer.parseInt( im_StartNumber.getText() );
					// OK is disabled for entry 0 or an entry above the selected method's count.
					// The last test compares against the print count whatever the method.
					if ( ( ta == 0 ) ||
						 ( ( getProtoString().equals( "email" ) ) &&
							( ta > im_nEmailCnt ) ) ||
						 ( ( getProtoString().equals( "tns" ) ) &&
						 	( ta > im_nTelephoneCnt ) ) ||
						 ( ( getProtoString().equals( "sms" ) ) &&
						 	( ta > im_nSMSCnt ) ) ||
						 ( ta > im_nPrintCnt ) ) {
						if ( im_OkayButton.isEnabled() )
							im_OkayButton.setEnabled(false);
					}
					else {
						if ( ! im_OkayButton.isEnabled() )
							im_OkayButton.setEnabled(true);
					}
				}
			});
			msgBox.addOptButton("&Cancel");

			result = ((Integer)msgBox.showDialog(this)).intValue();
			if( result == 0 ) {
				im_nStartEntry = Integer.parseInt( im_StartNumber.getText() );
				return( true );
			}
			return( false );
		}


		/**
		* Returns kind of send.
		* bit 0 (2^0) = Send errors on email send
		* bit 1 (2^1) = Send succeeded on print/graphic notice
		* 	0 = Cancel or other failure
		* 	1 = email send with errors
		* 	2 = print/graphic success
		* 	3 = print success but email send with errors
		*/
		public int send() {
			int    nSentCount;
			String sStatus;
			String sMessage;
			// Decided before any dialog, from the selected method and the form printer as they are
			// at this point.
			boolean bLocalPrinting = getProtoString().equals( "print" ) && milprinter.getFormPrinter().isLocalPrinter();

			if( showStartEntryDialog() ) {
				// reset printer
				milprinter.getFormPrinter().setPrinter( milprinter.getFormPrinter().getPrinter() );

				/* Only use the local printer flavor if we're doing a print operation. */
				boolean bGraphicPrint = bLocalPrinting && (ServerPrintDoc.getDefaultFlavor() == DocFlavor.SERVICE_FORMATTED.PRINTABLE);
				Hashtable  h = milnoticesprotocol.doPrintInit( im_nStartEntry, bGraphicPrint );
				sStatus = (String) h.get( "status" );

				if( sStatus == null ||
					sStatus.compareTo( "ok" ) != 0 ) {
					String m_sErrMsg = m_String.getString( "Failed to print notices." );
					milmsgbox msgbox = new milmsgbox( m_String.getString("$SYSTEM_TYPE Notices"), 0 );
					msgbox.addMessage( m_sErrMsg );
					sMessage = (String) h.get( "message" );
					if ( sMessage != null )
						msgbox.addMessage( sMessage );
					msgbox.showDialog( this );
					return 0;
				} else {
					nSentCount = showPrintProgressBar();
					// Bit 0 of the result is set when a not-sent message was shown, and bit 1 when
					// the clear was confirmed.
					int retval = showEmailSMSNotSent() ? 1 : 0;

					boolean bPrintOk = false;
					if( nSentCount > 0 ) {
						ServerPrintDoc doc = null;
						if (bLocalPrinting) {
							doc = new ServerPrintDoc();
							LocalPrinter lp = (LocalPrinter)milprinter.getFormPrinter().getPrinter();
							// The unset flag is held false only for the duration of this print
							// call and is set true again afterwards.
							lp.setServerPrintDocUnset(false);
							milprinter.getFormPrinter().print(doc);
							lp.setServerPrintDocUnset(true);
						}
						retval += showPrintOk( nSentCount ) ? 2 : 0;
						return( retval );
					} else if( nSentCount == 0 ) {
						retval += showPrintOk( nSentCount ) ? 2 : 0;
						return( retval );
					}
					else {
						milnoticesprotocol.doPrintKill();
					}
				}
			}

			return( 0 );
		}


		public void actionPerformed( ActionEvent e ) {
			Object source = e.getSource();

			// The change-method button is enabled only for a non-print method that has notices.
			// Send is enabled whenever the selected method has notices.
			if( source == im_SendMethod ) {
				if( ( getProtoString().equals( "email" ) && im_nEmailCnt > 0 ) ||
					( getProtoString().equals( "tns" ) && im_nTelephoneCnt > 0 ) ||
					( getProtoString().equals( "sms" ) && im_nSMSCnt > 0 ) )
					im_ChangeSendMethod.setEnabled( true );
				else
					im_ChangeSendMethod.setEnabled( false );

				if( ( getProtoString().equals( "email" ) && im_nEmailCnt > 0 ) ||
					( getProtoString().equals( "print" ) && im_nPrintCnt > 0 ) ||
					( getProtoString().equals( "tns" ) && im_nTelephoneCnt > 0 ) ||
					( getProtoString().equals( "sms" ) && im_nSMSCnt > 0 ) )
					im_Send.setEnabled( true );
				else
					im_Send.setEnabled( false );
			}
		}
	}
}
