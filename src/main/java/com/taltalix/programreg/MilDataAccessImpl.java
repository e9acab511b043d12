package com.taltalix.programreg;

import com.taltalix.connect.MildataUtils;
import com.taltalix.connect.Request;
import com.taltalix.connect.ServerConnection;
import com.taltalix.programreg.webapp.RegistrationRequest;

import java.util.List;
import java.util.Map;

/**
 * MilDataAccessImpl provides access for the Program Registration module to the server.
 *
 */
public class MilDataAccessImpl
{
    /**
     * Gets details of a program/session from the server.
     * 
     * @param dataConn is the opened ServerConnection object to the Data server.
     * @param sectionId is the database id of the program section.
     * @param patronId is the database id of the patron.
     * @param validate will specify if the data returned should be verified as to its correctness.
     * @param validateCounts specifies whether to verify the total, available and in-use counts.
     * @param language is the desired language in which to view the results.
     * 
     * @return A Map with the program section details and program details or an error if any.
     */
    public static Map getProgramSectionInfo(ServerConnection dataConn, int sectionId, int patronId, boolean validate, boolean validateCounts, String language)
    {
        // The section and patron ids go out as plain ints here, without the record-type prefix
        // that the posting calls below add.
        Request req = new Request("getprogramsectioninfo");
        req.put("sectionId", sectionId);
        req.put("patronId", patronId);
        req.put("validate", validate);
        req.put("validateCounts", validateCounts);
        req.put("lang", language);
        // Lookups go through getDataRequest. Every call that changes registrations or sends mail
        // goes through postData instead.
        return MildataUtils.getDataRequest(dataConn, req);
    }

    /**
     * Gets the section's registration stats.
     * 
     * @param dataConn is the opened ServerConnection object to the Data server.
     * @param sectionId is the database id of the program section.
     * @return A Map with the section's stats or an error if any.
     */
    public static Map getSectionStatus(ServerConnection dataConn, String sectionId)
    {
        // The section id is taken as a String and passed on unchanged, with no record-type prefix.
        Request req = new Request("getsectionregstatus");
        req.put("sectionId", sectionId);
        return MildataUtils.getDataRequest(dataConn, req);
    }
    
    /**
     * Registers a patron for a program section.
     * 
     * @param dataConn is the opened ServerConnection object to the Data server.
     * @param request is the patron registraion request.
     * 
     * @return a Map containing the registration id, the registration date or an error if any.
     * 
     * <b>Note</b>: This method asks the server to send an email notification
     */
    public static Map registerProgramSection(ServerConnection dataConn, RegistrationRequest request)
    {   
        // The email flag travels as the string "true", not a boolean, because registerProgram puts
        // it into the request as given.
        return registerProgram(dataConn, request, "true");
    }  
        
    /**
     * Registers a patron for a program section along with the payment information.
     * 
     * @param dataConn is the opened ServerConnection object to the Data server.
     * @param request is the patron registraion request.
     * 
     * @return a Map containing the registration id, the registration date or an error if any.
     * 
     * <b>Note</b>: This method will not send email to patron
     */
    public static Map preRegisterProgramSection(ServerConnection dataConn, RegistrationRequest request)
    {
        // Same request as registerProgramSection, with send_email set to the string "false".
        return registerProgram(dataConn, request, "false");    
    }
    
      /**
       * Registers a patron for a program section along with the payment information.
       * 
       * @param dataConn is the opened ServerConnection object to the Data server.
       * @param request is the patron registraion request.
       * @param sendEmail is a string value that specifies whether to send or not send email
       * 
       * @return a Map containing the registration id, the registration date or an error if any.
       * 
       */
    private static Map registerProgram(ServerConnection dataConn, RegistrationRequest request, String sendEmail)
    {
        // Ids are sent unprefixed here. Rollback, confirmation email and payment update send them
        // as "s"/"p" prefixed strings instead.
        Request req = new Request("registerprogramsection");
        req.put("sectionId", request.getSectionId());
        req.put("patronId", request.getPatronId());
        req.put("spots", request.getSpots());
        req.put("email", request.getPatronEmail());
        req.put("lang", request.getLanguage());
        req.put("payment_method", request.getPaymentMethod()); 
        req.put("payment_note", request.getPaymentNote()); 
        req.put("notes", request.getNoteList());
        // A string flag, unlike the boolean email flags sent by rollbackRegistration.
        req.put("send_email", sendEmail);
        return postData(dataConn, req);
    }    

    /**
     * Rolls back the registration by removing the patron from the registration.
     * 
     * @param dataConn is the opened ServerConnection object to the Data server.
     * @param request is the patron registration request.
     * @return a success or error message if any.
     */
    public static Map rollbackRegistration(ServerConnection dataConn, RegistrationRequest request)
    {
        Request req = new Request("rollbackregistration");
        // Section and patron go out as prefixed strings, e.g. section 1234 becomes "s1234" and
        // patron 56 becomes "p56".
        req.put("section", prefixWithRecordType(request.getSectionId(), "s"));
        req.put("patron", prefixWithRecordType(request.getPatronId(), "p"));
        // The waitlist key is added only when the registration is on the wait list. Otherwise it
        // is left out entirely rather than sent as false.
        if(request.isOnWaitlist())
        {
            req.put("waitlist", request.isOnWaitlist());
        }
        req.put("registered_date", request.getRegisteredDate());
        // Both email flags are always sent, as booleans set to false.
        req.put("not_to_email", false);
        req.put("send_email_to_patron", false); 
        
        req.put("rollback", true);
        
        return postData(dataConn, req);
    }
    
    /**
     * Sends a registration confirmation email to the representative entity and the enrollee(s) of the program section.
     * @param dataConn is the opened ServerConnection object to the Data server.
     * @param request is the registration request originally made.
     * @param regCount is the number of spots actually registered.
     * @param waitlistCount is the number of spots registered on the wait list.
     * @param notes is a list of a waive note or space note, if any.
     * @param programCost is the program cost, sent only if not null.
     * @param paymentDate is the payment date, sent only if not null.
     * @param refNum is the payment reference number, sent only if not null.
     * @param lang is the language of the email.
     * @return a success or error message if any.
     */
    public static Map sendRegistrationConfirmEmail(ServerConnection dataConn, RegistrationRequest request, int regCount, 
                                                         int waitlistCount, List notes, String programCost, String paymentDate,
                                                         String refNum, String lang)
    {
        Request req = new Request("sendconfirmemail");
        req.put("section", prefixWithRecordType(request.getSectionId(), "s"));
        req.put("patron", prefixWithRecordType(request.getPatronId(), "p"));
        req.put("reg_cnt", regCount);
        req.put("waitlist_cnt", waitlistCount);
        req.put("reg_notes", notes);
        req.put("lang", lang);
        
        // Each of these three optional values is left out of the request when null, rather than
        // sent as an empty entry.
        if(programCost != null)
        {
            req.put("program_cost", programCost);
        }
        
        if(paymentDate != null)
        {
            req.put("payment_date", paymentDate);
        }

        if(refNum != null)
        {
            req.put("ref_num", refNum);
        }
        
        return postData(dataConn, req);
    }
    
    /**
     * Updates payment information of registrations made for the section and patron
     * @param dataConn is the opened ServerConnection object to the Data server.
     * @param patronId is the database id of the patron.
     * @param sectionId is the database id of the program section.
     * @param cost is the amount paid.
     * @param registeredDates are the registration dates to update.
     * @param notes are the registration notes.
     * @return a success or error message if any.
     */
    public static Map<String, String> updateRegistrations(ServerConnection dataConn, Integer patronId, 
                                                          Integer sectionId, String cost, 
                                                          List<String> registeredDates, List<String> notes)
    {
        Request req = new Request("updateregistrationpaymentinfo");
        req.put("section", prefixWithRecordType(sectionId, "s"));
        req.put("patron", prefixWithRecordType(patronId, "p"));
        // Dates and notes go out as whole lists in one request. An empty list still sends the key.
        req.put("registered_date", registeredDates);
        req.put("reg_note", notes);
        req.put("amount_paid", cost);
        // Payment method and note are fixed, so every update records the same method code and note
        // whatever the caller passes.
        req.put("payment_method", "e");
        req.put("payment_note", "Paid by ECommerce");
        return postData(dataConn, req);
    }
    
    /**
     * The double cast only satisfies the compiler and converts nothing. A non-String value in the
     * reply fails with ClassCastException where the caller reads it, not here.
     */
    private static Map<String, String> postData(ServerConnection dataConn, Request req)
    {
        return (Map<String, String>) MildataUtils.postDataRequest(dataConn, req);
    }
    
    /**
     * Record-type letter followed by the decimal id: (1234, "s") gives "s1234", and (-5, "p")
     * gives "p-5".
     */
    private static String prefixWithRecordType(int recId, String recType)
    {
        return new StringBuilder(recType).append(recId).toString();
    }
}
