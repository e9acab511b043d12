/* Stand-in for the SPAR population-register web service (se.infotorg.webservices.spar): that service cannot be reached from here, so a lookup fails with a RemoteException and no person data comes back. */
package se.infotorg.webservices.spar;

/** The sign-in header sent with each SPAR call. */
public class Header {
    private final String environment;
    private final String organisation;
    private final String password;
    private final String userId;

    public Header(String environment, String organisation, String password, String userId) {
        this.environment = environment;
        this.organisation = organisation;
        this.password = password;
        this.userId = userId;
    }
}
