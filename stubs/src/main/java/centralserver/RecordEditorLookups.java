/*
 * Stand-in for the library's central server: the lists that the record editor's Tools > Explain
 * Verification Codes shows, the verification codes of [verificationcodes] (code|MARC type|text,
 * the type blank for MARC 21 and * for all), from which the client picks those of the record's
 * MARC type; and the barcodes that follow a first one (incrementbarcode: the next "increment"
 * numbers of a barcode of digits, of its length, each with its check digit where barcodes carry one),
 * which Attach New Item's Multiple Items and Modify Group's barcode increment give the new or edited
 * items; the barcodes whose check digit is wrong (checkbarcode, barcode_checksum) and the patrons'
 * personal identity codes whose check character is wrong (checkidchecksum, id_checksum); and the new-record templates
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
            // Where barcodes carry a check digit (barcode_checksum), the number before it goes
            // up and each barcode takes its own check digit.
            boolean checked = Boolean.parseBoolean(data.eo("barcode_checksum", null));
            String body = checked ? barcode.substring(0, barcode.length() - 1) : barcode;
            List<String> barcodes = new ArrayList<String>();
            BigInteger next = new BigInteger(body.isEmpty() ? "0" : body);
            for (int i = 0; i < increment; i++)
            {
                next = next.add(BigInteger.ONE);
                String text = next.toString();
                while (text.length() < body.length())
                    text = "0" + text;
                barcodes.add(checked ? text + checkDigit(text) : text);
            }
            return Reply.ok().list("increment", barcodes);
        }
        if (target.equals("checkbarcode"))
        {
            // Saving a patron or item, or attaching items (barcode_checksum): the barcodes whose
            // last digit is not the check digit of those before it (mod 10, every other digit from
            // the right doubled).
            List<String> invalid = new ArrayList<String>();
            for (String barcode : Targets.list(request, "barcodes"))
            {
                String b = barcode.trim();
                if (!b.matches("[0-9]{2,}") || checkDigit(b.substring(0, b.length() - 1)) != b.charAt(b.length() - 1) - '0')
                    invalid.add(barcode);
            }
            return Reply.ok().list("invalid", invalid);
        }
        if (target.equals("checkidchecksum"))
        {
            // Saving a patron whose personal identity codes are checked (id_checksum TAG:finnid):
            // those whose check character is not the one of the date and number before it
            // (DDMMYY, century sign, NNN, check: DDMMYYNNN mod 31 in 0-9A-Y without G, I, O, Q, Z).
            List<String> invalid = new ArrayList<String>();
            for (String id : Targets.list(request, "idchecksumflds"))
            {
                String code = id.trim().toUpperCase();
                if (!code.matches("[0-9]{6}[-+A-FU-Y][0-9]{3}[0-9A-Y]")
                    || "0123456789ABCDEFHJKLMNPRSTUVWXY".charAt(Integer.parseInt(code.substring(0, 6) + code.substring(7, 10)) % 31) != code.charAt(10))
                    invalid.add(id);
            }
            return Reply.ok().list("invalid", invalid);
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

    /** The check digit of a number of digits: what brings it, with every other digit from its right doubled (digits summed), to a multiple of 10. */
    static int checkDigit(String digits)
    {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++)
        {
            int d = (digits.charAt(digits.length() - 1 - i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d > 9 ? d - 9 : d;
        }
        return (10 - sum % 10) % 10;
    }
}
