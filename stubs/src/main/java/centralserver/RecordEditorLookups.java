/*
 * Stand-in for the library's central server: the lists that the record editor's Tools > Explain
 * Verification Codes shows, the verification codes of [verificationcodes] (code|MARC type|text,
 * the type blank for MARC 21 and * for all), from which the client picks those of the record's
 * MARC type; and the barcodes that follow a first one (incrementbarcode: the next "increment"
 * numbers of a barcode of digits, of its length), which Attach New Item's Multiple Items and
 * Modify Group's barcode increment give the new or edited items.
 */
package centralserver;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RecordEditorLookups extends Part
{
    RecordEditorLookups(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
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
        return null;
    }
}
