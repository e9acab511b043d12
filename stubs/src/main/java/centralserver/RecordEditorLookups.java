/*
 * Stand-in for the library's central server: the lists that the record editor's Tools > Explain
 * Verification Codes shows, the verification codes of [verificationcodes] (code|MARC type|text,
 * the type blank for MARC 21 and * for all), from which the client picks those of the record's
 * MARC type; and the barcodes that follow a first one (incrementbarcode: the next "increment"
 * numbers of a barcode of digits, of its length), which Attach New Item's Multiple Items and
 * Modify Group's barcode increment give the new or edited items; and the new-record templates
 * that Save as Template and Admin > Settings > Record Templates make, lock, rename and delete
 * (milrec_template_check_code, _lock, _unlock, _update, _delete on [template TYPE CODE] and its
 * description in [templatelabels]); and the patron editor's Edit PIN (encryptpin: the PIN typed,
 * returned in Unix crypt form with a salt of its own, as the record's PIN field keeps it).
 */
package centralserver;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RecordEditorLookups extends Part
{
    /** The session that holds each template ("TYPE CODE") locked for editing. */
    private final Map<String, Session> templateLocks = new HashMap<String, Session>();

    RecordEditorLookups(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("encryptpin"))
        {
            String pin = Targets.str(request, "value");
            if (pin == null || pin.isEmpty())
                return Reply.error("No PIN to encrypt");
            String salts = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./";
            java.util.Random random = new java.util.Random();
            String salt = "" + salts.charAt(random.nextInt(64)) + salts.charAt(random.nextInt(64));
            return Reply.ok().put("value", jcrypt.Jcrypt.crypt(salt, pin));
        }
        if (target.equals("verificationcodes"))
        {
            List<String> lines = data.lines("verificationcodes");
            if (lines == null)
                return Reply.error("No verification codes on the central-server stand-in");
            return Reply.ok().list("file", lines);
        }
        if (target.equals("incrementbarcode"))
        {
            String barcode = Targets.nz(Targets.str(request, "barcode")).trim();
            int increment;
            try
            {
                increment = Integer.parseInt(Targets.nz(Targets.str(request, "increment")).trim());
            }
            catch (NumberFormatException e)
            {
                return Reply.error("No increment given");
            }
            if (!barcode.matches("[0-9]+"))
                return Reply.error("Barcode " + barcode + " is not a number");
            List<String> barcodes = new ArrayList<String>();
            BigInteger next = new BigInteger(barcode);
            for (int i = 0; i < increment; i++)
            {
                next = next.add(BigInteger.ONE);
                String text = next.toString();
                while (text.length() < barcode.length())
                    text = "0" + text;
                barcodes.add(text);
            }
            return Reply.ok().list("increment", barcodes);
        }
        if (target.startsWith("milrec_template_"))
            return template(session, target.substring("milrec_template_".length()), request);
        return null;
    }

    private Reply template(Session session, String action, Map<String, Object> request)
    {
        String rectype = Targets.nz(Targets.str(request, "rectype"));
        String code = Targets.nz(Targets.str(request, "code")).trim();
        String name = rectype + " " + code;
        boolean exists = data.lines("template " + name) != null;
        if (code.length() == 0)
            return Reply.error("No template code given");
        Session holder = templateLocks.get(name);
        if (action.equals("check_code"))
            return exists ? Reply.error("Template " + code + " already exists") : Reply.ok();
        if (action.equals("unlock"))
        {
            if (holder == session)
                templateLocks.remove(name);
            return Reply.ok();
        }
        if (holder != null && holder != session)
            return Reply.error("Template " + code + " is in use by " + holder.username);
        if (action.equals("lock"))
        {
            // A new template's code is locked before it is saved, an existing one before it is edited.
            templateLocks.put(name, session);
            return Reply.ok();
        }
        if (action.equals("delete"))
        {
            if (!exists)
                return Reply.error("No template " + code + " for record type " + rectype);
            data.remove("template " + name);
            List<String> labels = new ArrayList<String>();
            for (String line : data.settings("templatelabels").keySet().isEmpty() ? new ArrayList<String>() : data.lines("templatelabels"))
                if (!line.startsWith(name + "="))
                    labels.add(line);
            data.replace("templatelabels", labels);
            templateLocks.remove(name);
            return Reply.ok();
        }
        if (action.equals("update"))
        {
            // The description goes to [templatelabels]; the prompts and the fields are the template.
            String saved = Targets.nz(Targets.str(request, "savedcode")).trim();
            List<String> fields = new ArrayList<String>();
            String description = code;
            for (String line : Targets.list(request, "milrec_fldlist"))
            {
                if (line.startsWith("@description="))
                    description = line.substring("@description=".length());
                else
                    fields.add(line);
            }
            if (saved.length() > 0 && !saved.equals(code) && data.lines("template " + rectype + " " + saved) != null)
            {
                if (exists)
                    return Reply.error("Template " + code + " already exists");
                data.remove("template " + rectype + " " + saved);
            }
            data.replace("template " + name, fields);
            data.put("templatelabels", name, description);
            if (Targets.nz(Targets.str(request, "busystate")).startsWith("unbusy"))
                templateLocks.remove(name);
            else
                templateLocks.put(name, session);
            return Reply.ok().list("milrec_fldlist", fields);
        }
        return null;
    }
}
