/*
 * Stand-in for the library's central server: Acquisitions' Foreign Curr. (forXchg_processrange),
 * the encumbrances of the orders priced in a foreign currency brought to the currency's rate. For
 * each order on order (status o, fixed field 20) of a record range ("o1000020-1000075") or a review
 * file ("bib05") that holds a foreign price (variable field x, the code and the price of a copy:
 * "eur27.60"), its foreign total (the price times its copies, 05, 1 when absent), its encumbrance
 * (estimated price 10 times the copies) and the new one (the foreign total at the rate of
 * [forcur UNIT], foreign units to one local), grouped by fund (12) and currency; with the one
 * percent limit only changes above 1%; the update writes the new estimated price. Orders whose
 * fund or currency rate is unknown, or that another login holds, are reported with the client's
 * error codes (2, 12, 10).
 */
package centralserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ForeignCurrency extends Part
{
    ForeignCurrency(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("forXchg_processrange"))
            return null;
        String range = Targets.nz(Targets.str(request, "forxchg_rangestr"));
        List<String> orders = new ArrayList<String>();
        try
        {
            if ("1".equals(Targets.str(request, "forxchg_rangetype")))
                orders.addAll(server.soap.bool.records(Integer.parseInt(range.substring(3))));
            else
            {
                String[] ends = range.substring(1).split("-", 2);
                for (String id : data.records.keySet())
                {
                    if (id.startsWith("o") && id.substring(1).compareTo(ends[0]) >= 0 && id.substring(1).compareTo(ends[1]) <= 0)
                        orders.add(id);
                }
            }
        }
        catch (RuntimeException e)
        {
            return Reply.error("8");
        }
        Map<String, BigDecimal> rates = new TreeMap<String, BigDecimal>(String.CASE_INSENSITIVE_ORDER);
        for (String currency : data.values("forcur " + session.acctunit, "currency"))
            rates.put(currency.split("\\|")[0], new BigDecimal(currency.split("\\|")[1]));
        List<String> funds = new ArrayList<String>();
        for (String fund : data.values("fbalfile " + session.acctunit, "fund"))
            funds.add(fund.split("\\|", -1)[0]);
        boolean onePercent = "1".equals(Targets.str(request, "forxchg_onepercent"));
        boolean update = "1".equals(Targets.str(request, "forxchg_update"));

        // fund -> currency -> order total, encumbrance, new encumbrance
        Map<String, Map<String, BigDecimal[]>> byFund = new TreeMap<String, Map<String, BigDecimal[]>>();
        List<String> errors = new ArrayList<String>();
        for (String order : orders)
        {
            String id = data.key(order);
            List<String> record = data.records.get(id);
            String foreign = Data.field(record, "x:");
            if (record == null || foreign == null || !"o".equals(Data.field(record, "20:")))
                continue;
            foreign = foreign.substring(foreign.indexOf(':') + 1).trim();
            String code = foreign.replaceAll("[^A-Za-z].*", "");
            String fund = Targets.nz(Data.field(record, "12:"));
            String error = !funds.contains(fund) ? fund + "|2" : !rates.containsKey(code) ? code + "|12"
                         : data.locks.containsKey(id) && data.locks.get(id) != session ? code + "|10" : null;
            if (error != null)
            {
                errors.add(id.substring(1) + AcqAndAdmin.checkDigit(id.substring(1)) + "|" + error);
                continue;
            }
            BigDecimal copies = new BigDecimal(Targets.nz(Data.field(record, "05:")).trim().isEmpty() ? "1" : Data.field(record, "05:").trim());
            BigDecimal total = new BigDecimal(foreign.substring(code.length()).replaceAll("[^0-9.]", "")).multiply(copies);
            BigDecimal encumbrance = new BigDecimal(Targets.nz(Data.field(record, "10:")).trim().isEmpty() ? "0" : Data.field(record, "10:").trim())
                .multiply(copies);
            BigDecimal newEncumbrance = total.divide(rates.get(code), 2, RoundingMode.HALF_UP);
            if (onePercent && newEncumbrance.subtract(encumbrance).abs().multiply(BigDecimal.valueOf(100))
                                  .compareTo(encumbrance.abs()) <= 0)
                continue;
            if (!byFund.containsKey(fund))
                byFund.put(fund, new TreeMap<String, BigDecimal[]>(String.CASE_INSENSITIVE_ORDER));
            BigDecimal[] sums = byFund.get(fund).get(code);
            if (sums == null)
                byFund.get(fund).put(code, sums = new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO });
            sums[0] = sums[0].add(total);
            sums[1] = sums[1].add(encumbrance);
            sums[2] = sums[2].add(newEncumbrance);
            if (update)
                Data.set(record, "10:", newEncumbrance.divide(copies, 2, RoundingMode.HALF_UP).toPlainString());
        }

        // FundInfo "fund|lines|encumbrance|new|adjustment", each followed in FundTotalInfo by its
        // lines "currency|foreign total|encumbrance|new"; CurrInfo "currency|lines|rate|
        // encumbrance|new|adjustment" in currency order; the final totals "encumbrance|new|adjustment".
        List<String> fundInfo = new ArrayList<String>(), fundTotalInfo = new ArrayList<String>(), currInfo = new ArrayList<String>();
        Map<String, BigDecimal[]> byCurrency = new TreeMap<String, BigDecimal[]>(String.CASE_INSENSITIVE_ORDER);
        Map<String, Integer> currencyLines = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        BigDecimal[] all = { BigDecimal.ZERO, BigDecimal.ZERO };
        for (Map.Entry<String, Map<String, BigDecimal[]>> f : byFund.entrySet())
        {
            BigDecimal[] fundSums = { BigDecimal.ZERO, BigDecimal.ZERO };
            for (Map.Entry<String, BigDecimal[]> c : f.getValue().entrySet())
            {
                BigDecimal[] s = c.getValue();
                fundTotalInfo.add(c.getKey() + "|" + ChangeEprice.money(s[0]) + "|" + ChangeEprice.money(s[1]) + "|" + ChangeEprice.money(s[2]));
                fundSums[0] = fundSums[0].add(s[1]);
                fundSums[1] = fundSums[1].add(s[2]);
                BigDecimal[] cs = byCurrency.containsKey(c.getKey()) ? byCurrency.get(c.getKey()) : new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO };
                byCurrency.put(c.getKey(), new BigDecimal[] { cs[0].add(s[1]), cs[1].add(s[2]) });
                currencyLines.put(c.getKey(), (currencyLines.containsKey(c.getKey()) ? currencyLines.get(c.getKey()) : 0) + 1);
            }
            fundInfo.add(f.getKey() + "|" + f.getValue().size() + "|" + totals(fundSums));
            all[0] = all[0].add(fundSums[0]);
            all[1] = all[1].add(fundSums[1]);
        }
        for (Map.Entry<String, BigDecimal[]> c : byCurrency.entrySet())
            currInfo.add(c.getKey() + "|" + currencyLines.get(c.getKey()) + "|" + rates.get(c.getKey()).toPlainString() + "|" + totals(c.getValue()));
        List<String> finals = new ArrayList<String>();
        finals.add(totals(all));
        return Reply.ok().list("FundInfo", fundInfo).list("FundTotalInfo", fundTotalInfo).list("CurrInfo", currInfo)
                         .list("FundFinalTotals", finals).list("CurrFinalTotals", finals).list("ErrorInfo", errors);
    }

    /** "encumbrance|new encumbrance|adjustment" of a pair of sums. */
    private static String totals(BigDecimal[] sums)
    {
        return ChangeEprice.money(sums[0]) + "|" + ChangeEprice.money(sums[1]) + "|" + ChangeEprice.money(sums[1].subtract(sums[0]));
    }
}
