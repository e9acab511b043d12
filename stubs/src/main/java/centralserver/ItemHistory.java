/*
 * Stand-in for the library's central server: an item's circulation history, which the server keeps
 * where the system stores it (option circhist_item_store) and the record editor's View circulation
 * history asks (item.getHistoryForItem): each loan of the item in [circhist]
 * loan=item|patron|checked out|checked in (yyyyMMddHHmmss), in the order held.
 */
package centralserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.taltalix.item.ItemCircEvent;
import com.taltalix.item.message.Marshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;

class ItemHistory extends Part
{
    ItemHistory(CentralServer server)
    {
        super(server);
    }

    private static class Loan implements ItemCircEvent
    {
        private final RecordKey patron, item;
        private final Date out, in;
        Loan(RecordKey patron, RecordKey item, Date out, Date in)
        {
            this.patron = patron;
            this.item = item;
            this.out = out;
            this.in = in;
        }
        public RecordKey getPatronKey() { return patron; }
        public RecordKey getItemKey() { return item; }
        public Date getCheckoutDate() { return out; }
        public Date getCheckinDate() { return in; }
    }

    @Override
    boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (!service.equals("item") || !method.equals("getHistoryForItem"))
            return false;
        Marshaller marshaller = new Marshaller();
        MessageBody in = new MessageBodyImpl() { };
        for (Map.Entry<String, Object> e : body.entrySet())
            if (e.getValue() instanceof String)
                in.setString(e.getKey(), (String) e.getValue());
        RecordKey item = marshaller.unmarshal(in, "itemKey", RecordKey.class);
        // A new item (not yet saved: its number is below 0) has no loans.
        if (item == null || item.getRecordNumber() >= 0 && !data.records.containsKey("i" + item.getRecordNumber()))
            throw new IllegalArgumentException("no item " + (item == null ? "given" : "i" + item.getRecordNumber()));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        List<ItemCircEvent> loans = new ArrayList<ItemCircEvent>();
        for (String line : data.values("circhist", "loan"))
        {
            String[] t = line.split("\\|");
            if (t.length < 4 || !t[0].equals("i" + item.getRecordNumber()))
                continue;
            try
            {
                loans.add(new Loan(new RecordKey(RecordType.PATRON, CentralServer.parseInt(t[1].substring(1), 0), ""),
                                   item, format.parse(t[2]), format.parse(t[3])));
            }
            catch (ParseException e)
            {
                throw new IllegalArgumentException("[circhist] date: " + line);
            }
        }
        MessageBody out = new MessageBodyImpl() { };
        marshaller.marshalCollection(out, "events", loans, ItemCircEvent.class);
        for (String key : out.getKeys())
        {
            Object value = out.getValue(key);
            reply.put(key, value instanceof List || value == null ? value : value.toString());
        }
        return true;
    }
}
