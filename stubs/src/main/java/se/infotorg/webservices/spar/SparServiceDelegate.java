/* Stand-in for the SPAR population-register web service (se.infotorg.webservices.spar): that service cannot be reached from here, so a lookup fails with a RemoteException and no person data comes back. */
package se.infotorg.webservices.spar;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SparServiceDelegate extends Remote {
    SparPnrFragaSvarTyp1Resultat pnrSokTyp1(String personalIdentityNumber, String customerReference, String encoding,
            Header header) throws RemoteException;
}
