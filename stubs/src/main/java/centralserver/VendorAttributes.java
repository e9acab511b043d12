/*
 * Stand-in for the library's central server: the vendor attributes of Parameters > Serials >
 * Vendor Administration (the logins that vendors' electronic check-in files come in with). Each
 * line of [vendorattrib] is user|password|account unit|vendor codes (comma between)|copy id field.
 * Loading them (milstd_load_vendorattrib, lock=true) makes them writable by that connection until
 * it unlocks them (milstd_unlock_vendorattrib); another connection meanwhile reads them only.
 * Saving (milstd_save_vendorattrib) replaces all the lines by those sent, from the holder alone.
 */
package centralserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class VendorAttributes extends Part
{
    private static final String LOCK = "vendorattrib";

    VendorAttributes(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.startsWith("milstd_") || !target.endsWith("_vendorattrib"))
            return null;
        synchronized (data.fileLocks)
        {
            Session holder = data.fileLocks.get(LOCK);
            if (target.equals("milstd_load_vendorattrib"))
            {
                if (holder == null && "true".equals(Targets.str(request, "lock")))
                    data.fileLocks.put(LOCK, holder = session);
                List<String> lines = data.lines("vendorattrib");
                return Reply.ok().put("locked", holder == session ? "true" : "false")
                                 .list("vendorattrib", lines != null ? lines : new ArrayList<String>());
            }
            if (target.equals("milstd_unlock_vendorattrib"))
            {
                if (holder == session)
                    data.fileLocks.remove(LOCK);
                return Reply.ok();
            }
            if (!target.equals("milstd_save_vendorattrib"))
                return null;
            if (holder != session)
                return Reply.error("The vendor attributes are being edited in another session");
            List<String> lines = Targets.list(request, "vendorattrib");
            data.replace("vendorattrib", lines != null ? lines : new ArrayList<String>());
            return Reply.ok();
        }
    }
}
