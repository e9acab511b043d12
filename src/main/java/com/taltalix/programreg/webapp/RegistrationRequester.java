package com.taltalix.programreg.webapp;

import com.taltalix.connect.ServerConnection;
import com.taltalix.connect.ServerInfo;
import com.taltalix.logging.LoggerFactory;
import com.taltalix.programreg.MilDataAccessImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * Callable that performs a registration, an update of registrations or a rollback for a registration.
 * 
 */
public class RegistrationRequester implements Callable<RegistrationRequest> {

	private ServerInfo serverInfo;
	private RegistrationRequest registrationRequest;
	private static Logger log = LoggerFactory.getInstance().getAppLogger();

	/**
	 * Constructs the requester with the connection and the request.
	 * 
	 * @param serverInfo the connection information object for the request
	 * @param request the task's request
	 */
	public RegistrationRequester(ServerInfo serverInfo, RegistrationRequest request) {
		this.serverInfo = serverInfo;
		this.registrationRequest = request;
	}

	/**
	 * Task when this callable is called. This will perform a registration unless the request has asked to rollback or update.
	 * 
	 * @return the result of the task
	 * @throws Exception General Exceptions encountered during task
	 */
	public RegistrationRequest call() throws Exception {
		
		try {
			// Rollback is checked first, then update, so a request flagged for both is only rolled
			// back. The reserve flag is consulted only when neither is set.
			if(registrationRequest.isRollback()) {
				return rollbackRegistration();
			} else if(registrationRequest.isUpdate()){
				return updateRegistration();
			} else {
				Map response = null;
				if(registrationRequest.isReserve()) {
					// A reserve request goes through pre-registration; any other request is a full
					// registration of the section.
					response = MilDataAccessImpl.preRegisterProgramSection(getServerConnection(), registrationRequest);					
				} else {
					response = MilDataAccessImpl.registerProgramSection(getServerConnection(), registrationRequest);				
				}
				String status = ((String) response.get("status"));
				registrationRequest.setStatus(status);
				registrationRequest.setMessage((String)response.get("message"));
				registrationRequest.setResponse(response);
				// Only the first element of the registered_date vector is kept. If that entry is
				// missing or empty, an exception is raised and the catch below records it as an
				// error.
				registrationRequest.setRegisteredDate(((Vector<String>)response.get("registered_date")).get(0));
				
				//throw a retry exception if the registration did not go through
				if(status != null && registrationRequest.getStatus().equals("recordnotavail") && registrationRequest.getMessage().contains("Your registration did not go through")) {
					throw new RegistrationRetryException(new Exception("RequestID: " + registrationRequest.getRequestID() + "-" + registrationRequest.getMessage()));
				}
				
			}
		} catch(RegistrationRetryException ex) {
			throw ex;
		} catch(Exception ex) {
			// Other failures are not thrown from call(). They are reported through the request's status
			// "error" and the exception message, and the request is returned as usual.
			log.warn("Exception for RequestID " + registrationRequest.getRequestID() + "-" + ex.getMessage());
			registrationRequest.setStatus("error");
			registrationRequest.setMessage(ex.getMessage());
		}
		return registrationRequest;
	}
	
	

	/**
	 * Rolls back the request that this callable encapsulates.
	 * @return the request with its status and message set
	 */
	public RegistrationRequest rollbackRegistration() {
		try {
			log.info("Pending Registration will be rolled back. Session ID [" + registrationRequest.getSessionId() + "]");
			log.info("PatronID " + registrationRequest.getPatronId());
			log.info("SectionID " + registrationRequest.getSectionId());
			log.info("Date " + registrationRequest.getRegisteredDate());
			log.info("waitlist " + registrationRequest.isOnWaitlist());
			// The rollback is sent for the whole request as it stands: patron, section, registered
			// date and waitlist state.
			Map<String,String> response = MilDataAccessImpl.rollbackRegistration(getServerConnection(), registrationRequest);
			String status = response.get("status");
			log.info("Rollback Result "+ response.get("status"));
			registrationRequest.setStatus(status);
			registrationRequest.setMessage(response.get("message"));
			registrationRequest.setResponse(response);
		} catch(Exception ex) {
			log.error("Exception thrown when rolling back request.");
			log.error("Message: " + ex.getMessage());
			registrationRequest.setStatus("error");
			registrationRequest.setMessage(ex.getMessage());
		}
		return registrationRequest;
	}
	
	

	/**
	 * Update the request that this callable encapsulates.
	 * @return the request with its status and message set
	 */
	public RegistrationRequest updateRegistration() {
		// A null seat list fails here, outside this method's try. That exception propagates to
		// call(), which records it as an error.
		List<RegistrationBean> registeredSeats = registrationRequest.getRegisteredSeats();

		// The dates and notes are parallel lists: the same index belongs to the same seat.
		// Waitlisted seats are left out of both. An empty result is still sent.
		List<String> registrationDates= new ArrayList<String>();
		List<String> registrationNotes = new ArrayList<String>();
		for(RegistrationBean registrationBean: registeredSeats) {
			if(!registrationBean.getIsWaitlist()) {
				registrationDates.add(registrationBean.getRegisteredDate());
				registrationNotes.add(registrationBean.getDesc());
			}
		}
		try {
			log.debug("Update registration. [" + registrationRequest.getSessionId() + "]");
			log.debug("PatronID " + registrationRequest.getPatronId());
			log.debug("SectionID " + registrationRequest.getSectionId());
			log.debug("Date " + registrationRequest.getRegisteredDate());
			log.debug("waitlist " + registrationRequest.isOnWaitlist());
			Map<String,String> response = MilDataAccessImpl.updateRegistrations(getServerConnection(), registrationRequest.getPatronId(), registrationRequest.getSectionId(), registrationRequest.getCost(), registrationDates, registrationNotes);
			String status = response.get("status");
			registrationRequest.setStatus(status);
			registrationRequest.setMessage(response.get("message"));
			registrationRequest.setResponse(response);
		} catch(Exception ex) {
			log.error("Exception thrown when update registrations.");
			log.error("Message: " + ex.getMessage());
			registrationRequest.setStatus("error");
			registrationRequest.setMessage(ex.getMessage());
		}
		return registrationRequest;
	}
	

	/**
	 * Every call opens a new connection; none is shared or reused between requests.
	 */
	private ServerConnection getServerConnection() {
		return ServerConnection.createConnection(this.serverInfo);
	}

}
