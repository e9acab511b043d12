/* Stand-in for the SPAR population-register web service (se.infotorg.webservices.spar): that service cannot be reached from here, so a lookup fails with a RemoteException and no person data comes back. */
package se.infotorg.webservices.spar;

import java.rmi.RemoteException;
import javax.xml.rpc.ServiceException;

public class SparServiceR1Locator {
    /** The service's port; every call through it fails, as the service cannot be reached. */
    public SparServiceDelegate getSparServiceR1Port() throws ServiceException {
        return new SparServiceDelegate() {
            public SparPnrFragaSvarTyp1Resultat pnrSokTyp1(String personalIdentityNumber, String customerReference,
                    String encoding, Header header) throws RemoteException {
                throw new RemoteException("The SPAR service cannot be reached");
            }
        };
    }
}
