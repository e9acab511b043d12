/*
 * Runs the acquire operation for one request. It checks that the request is valid, locks it, takes
 * the patron (from a circulation scan or by loading and busying it), and locks the acquisition
 * payfile if one is configured. Then it may show the modal wizard and finally calls the chosen
 * method's acquire. Every exit after the patron step repeats the same cleanup: unlock the request
 * in batch mode, unload the patron unless it came from a circulation scan, and unlock the payfile.
 * Outcome messages are added through setStatus, and run returns true only when acquire succeeded.
 */
package com.taltalix;

import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

/**
 * Runs the acquire operation on a request through the acquisition wizard.
 */
public class enterreqacquire extends reqacquire
{
   public  enterreqacquire()      { super(false); }

   /**
    * Runs the acquisition wizard and then the selected acquisition method for the specified request.
    * The wizard is modal and blocks until the user is done.
    *
    * @param  request
    */
   public boolean run(milillreq request)
   {
      // Clears the messages and the cancel flag so that nothing from a previous run carries over.
      m_MsgStack.clear();
      m_bCancelled = false;

      if (!reqstatusmanager.getInstance().isValid(request))
      {
         setStatus(m_Mesg.getInvalidModeMessage(request));
         return false;
      }

      // An already locked request is used as it is. A failed lock returns before any patron or
      // payfile work.
      if (!request.isLocked())
      {
         if (!request.lock())
         {
            setStatus(milillmesgutil.getInstance().getReqLockMesg(request));
            return false;
         }
      }

      PatronRecord prec = null;
      if (useCircScannedPatron())
      {
         // A patron from a circulation scan is used without loading or busying it, and the cleanup
         // steps skip it.
         prec = milcircstates.m_Patron;
      }
      // This also covers the case where scanning is in use but no patron was scanned: the patron
      // is then loaded from the request's patron ID.
      if (prec == null)
      {
         RecordID patronID = milillreq.getPatronID(request);
         prec = (PatronRecord)WorkRec.getRecord(this, patronID, WorkRec.Op.READ);
         prec.load();
         // A false result from busyRecord means the patron could not be busied. The request is
         // unlocked only in batch mode.
         if (!RecordUtils.busyRecord(prec))
         {
            if (isBatch())
               request.unlock();
            setStatus(milillmesgutil.getInstance().getPatronBusyMesg(prec, true));
            return false;
         }
      }

      // An empty payfile name means no payfile is used, and every lock and unlock step below is
      // skipped.
      String sPayfile = milillprotocol.getInstance().getIllExpendAcqPayfile();

      // Lock payfile
      if (sPayfile.length() != 0  &&
             milpayprotocol.getInstance().lockSession(sPayfile) == 0)
      {
         if (isBatch())
            request.unlock();
         setStatus(m_Mesg.getPayfileLockFailureMesg());
         // The patron busied above is freed; a circ-scanned patron is left as it is.
         if (!useCircScannedPatron())
         {
            if (!RecordUtils.unloadRecord(prec, null))
            {
               setStatus(m_Mesg.getPatronBusyMesg(prec, false));
            }
         }
         return false;
      }

      // prepare and show the wizard
      if(m_Wizard == null || m_bIsReset || !isBatch())
      {
         // Paying?
         if(milillprotocol.getInstance().getIllExpendAcqPayfile().length() != 0)
         {
            // A failure here is handled as a cancellation: it sets the cancel flag and runs the
            // usual cleanup.
            if(!prepareXYRecordData())
            {
               if (isBatch())
                  request.unlock();
               setStatus(m_Mesg.getOpCancelledMesg());

               m_bCancelled = true;

               if (!useCircScannedPatron() &&
                      !RecordUtils.busyRecord(prec))
               {
                  if (!RecordUtils.unloadRecord(prec, null))
                  {
                     setStatus(m_Mesg.getPatronBusyMesg(prec, false));
                  }
               }

               if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0)
               {
                  setStatus(m_Mesg.getPayfileUnlockFailureMesg());
               }

               return false;
            }
         }
         // Clearing the reset flag lets the next batch run skip the wizard.
         m_bIsReset = false;
         // run the modal wizard
         initializeWizard(request, prec);
         // The listener is attached only while the modal display blocks. m_bCancelled is checked
         // right after, so anything that sets it during the display ends this run.
         m_Wizard.addReqOperationWizardListener(this);
         m_Wizard.display(true);
         m_Wizard.removeReqOperationWizardListener(this);
      }

      // did the user cancel out?
      if(m_bCancelled)
      {
         setStatus(milillmesgutil.getInstance().getOpCancelledMesg());
         if (isBatch())
            request.unlock();
         {
            // The patron and payfile cleanup runs after a cancel in both batch and interactive
            // mode.
            if (!useCircScannedPatron() &&
                   !RecordUtils.busyRecord(prec))
            {
               if (!RecordUtils.unloadRecord(prec, null))
               {
                  setStatus(m_Mesg.getPatronBusyMesg(prec, false));
               }
            }
            if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0)
            {
               setStatus(m_Mesg.getPayfileUnlockFailureMesg());
            }
            return false;
         }
      }

      // set the request up on the emailer.
      m_Emailer.setRequest(request);

      // Without a method, or with one whose isInitialized is false (for example an email method
      // with no supplier stored), the run ends with the method-not-set message.
      acqmethod method = m_ConfigPanel.getMethod();
      if(method != null && method.isInitialized())
      {
         // Update the "method" using data in the wizard
         if(!updateMethod(method, request))
         {
            if (isBatch())
               request.unlock();
            if (!useCircScannedPatron() &&
                   !RecordUtils.busyRecord(prec))
            {
               if (!RecordUtils.unloadRecord(prec, null))
               {
                  setStatus(m_Mesg.getPatronBusyMesg(prec, false));
               }
            }
            if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0)
            {
               setStatus(m_Mesg.getPayfileUnlockFailureMesg());
            }
            return false;
         }

         // The rerequest flag must be set before canRerequest is checked against the request type.
         method.setRerequest(m_bIsRerequest);

         // Is this allowed given the reqest type?
         if (method.isRerequest() && !method.canRerequest(request))
         {
            setStatus(milillmesgutil.getInstance().getOperationNotAllowedForTypeMesg());
            if (isBatch())
               request.unlock();
            if (!useCircScannedPatron() &&
                   !RecordUtils.busyRecord(prec))
            {
               if (!RecordUtils.unloadRecord(prec, null))
               {
                  setStatus(m_Mesg.getPatronBusyMesg(prec, false));
               }
            }
            if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0)
            {
               setStatus(m_Mesg.getPayfileUnlockFailureMesg());
            }

            return false;
         }

         // finally, do the acquisition of the request
         boolean bOk = method.acquire(request, prec, getFollowUpDateStr());

         // put the returned status onto our message stack
         m_MsgStack.addAll(method.status());

         // mark the request as changed so it is reloaded on next access
         if(bOk)
         {
            // On success the request is marked invalid and stale, so the next access reloads it.
            reqstatusmanager.getInstance().setInvalid(request);
            request.isStale(true);
         }

         // The request and patron are released before the success message is built, and the
         // payfile is unlocked last.
         if (isBatch())
            request.unlock();

         if (!useCircScannedPatron() &&
                !RecordUtils.busyRecord(prec))
         {
            if (!RecordUtils.unloadRecord(prec, null))
            {
               setStatus(m_Mesg.getPatronBusyMesg(prec, false));
            }
         }

         // set the return result appropriately
         if(bOk)
         {
            // handleSuccess supplies the text that is placed in the completion message.
            String sSuccess = handleSuccess(method, request);

            reqoperationmesg success = m_Mesg.getOpCompleteMesg(sSuccess);
            setStatus(success);
         }

         // unlock payfile
         if (sPayfile.length() != 0 &&
                milpayprotocol.getInstance().unlockSession(sPayfile) == 0)
         {
            setStatus(m_Mesg.getPayfileUnlockFailureMesg());
         }

         // A failed payfile unlock only adds a message. It does not change the returned acquire
         // result.
         return bOk;
      }
      else
      {
         setStatus(m_Mesg.getAcqMethodNotSetMesg());
         if (isBatch())
            request.unlock();
         if (!useCircScannedPatron() &&
                !RecordUtils.busyRecord(prec))
         {
            if (!RecordUtils.unloadRecord(prec, null))
            {
               setStatus(m_Mesg.getPatronBusyMesg(prec, false));
            }
         }
         if (sPayfile.length() != 0 && milpayprotocol.getInstance().unlockSession(sPayfile) == 0)
         {
            setStatus(m_Mesg.getPayfileUnlockFailureMesg());
         }
         return false;
      }
   }
}
