/*
 * Stand-in for the library's central server: a group of targets and SOAP operations that one part
 * of the client sends, kept in a file of its own. CentralServer lists the parts; Targets and Soap
 * ask them, in that order, for what they do not answer themselves.
 */
package centralserver;

import java.util.Map;

abstract class Part
{
    final CentralServer server;
    final Data data;

    Part(CentralServer server)
    {
        this.server = server;
        this.data = server.data;
    }

    /** The reply to a target, or null when this part does not know it. */
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        return null;
    }

    /** Fills the reply of a SOAP operation; false when this part does not know it. */
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        return false;
    }
}
