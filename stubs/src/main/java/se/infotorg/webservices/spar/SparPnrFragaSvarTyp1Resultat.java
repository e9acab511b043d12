/* Stand-in for the SPAR population-register web service (se.infotorg.webservices.spar): that service cannot be reached from here, so a lookup fails with a RemoteException and no person data comes back. */
package se.infotorg.webservices.spar;

/** The person data answering a lookup by personal identity number. */
public class SparPnrFragaSvarTyp1Resultat {
}
