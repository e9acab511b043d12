/*
 * Stand-in for the library's central server: Acquisitions' Change Eprice (process_chgeprice).
 * For each order of a review file it takes the order's payments ([orderpayments]: order|paid
 * date|invoice date|invoice number|amount in cents) dated, by paid or invoice date, within each of
 * the two periods, the price a copy paid in each (copies: the order's fixed field 05, 1 when
 * absent), and gives the order the new estimated price (fixed field 10) that follows the change
 * between the two; processing writes it, and the status 'c' (fixed field 20).
 */
package centralserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChangeEprice extends Part
{
    ChangeEprice(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("process_chgeprice"))
            return null;
        // The client's error codes: 1 invalid review file, 2 invalid date.
        String file = Targets.nz(Targets.str(request, "chgeprice_reviewstr"));
        List<String> orders;
        try
        {
            orders = server.soap.bool.records(Integer.parseInt(file.substring(3)));
        }
        catch (RuntimeException e)
        {
            return Reply.error("1");
        }
        String[][] periods = new String[2][2];
        String[] keys = { "chgeprice_t1s", "chgeprice_t1e", "chgeprice_t2s", "chgeprice_t2e" };
        for (int i = 0; i < 4; i++)
        {
            periods[i / 2][i % 2] = yyyymmdd(Targets.str(request, keys[i]));
            if (periods[i / 2][i % 2] == null)
                return Reply.error("2");
        }
        if (periods[0][0].compareTo(periods[0][1]) >= 0 || periods[1][0].compareTo(periods[1][1]) >= 0)
            return Reply.error("2");
        boolean paid = "1".equals(Targets.str(request, "chgeprice_pdate"));
        boolean statusF = "1".equals(Targets.str(request, "chgeprice_statusf"));
        boolean process = "1".equals(Targets.str(request, "chgeprice_process"));
        List<String> funds = new ArrayList<String>();
        for (String fund : data.values("fbalfile " + session.acctunit, "fund"))
            funds.add(fund.split("\\|", -1)[0]);

        List<String> info = new ArrayList<String>();
        List<String> errors = new ArrayList<String>();
        Map<String, List<String>> byFund = new LinkedHashMap<String, List<String>>();
        Map<String, BigDecimal> fundTotals = new LinkedHashMap<String, BigDecimal>();
        for (String order : orders)
        {
            String id = data.key(order);
            String number = id.substring(1) + AcqAndAdmin.checkDigit(id.substring(1));
            List<String> record = data.records.get(id);
            if (record == null || !id.startsWith("o"))
            {
                errors.add(number + "|10");
                continue;
            }
            if (data.locks.containsKey(id) && data.locks.get(id) != session)
            {
                errors.add(number + "|1");
                continue;
            }
            String status = Targets.nz(Data.field(record, "20:"));
            if (status.equals("f") ? !statusF : !"oqaced".contains(status) || status.length() != 1)
            {
                errors.add(number + "|2");
                continue;
            }
            String fund = Data.field(record, "12:");
            if (fund == null || !funds.contains(fund))
            {
                errors.add(number + "|8");
                continue;
            }
            int copies;
            try
            {
                copies = Data.field(record, "05:") == null ? 1 : Integer.parseInt(Data.field(record, "05:").trim());
            }
            catch (NumberFormatException e)
            {
                copies = 0;
            }
            if (copies < 1)
            {
                errors.add(number + "|7");
                continue;
            }
            // The order's payments in each period: "period|date|amount|copies|voucher".
            List<String> lines = new ArrayList<String>();
            long[] amounts = new long[2];
            int[] copiesPaid = new int[2];
            boolean anyPaid = false;
            for (String[] p : data.orderPayments(id))
            {
                anyPaid = true;
                String date = paid ? p[1] : p[2];
                for (int t = 0; t < 2; t++)
                {
                    if (date.compareTo(periods[t][0]) >= 0 && date.compareTo(periods[t][1]) <= 0)
                    {
                        long amount = Long.parseLong(p[4].trim());
                        amounts[t] += amount;
                        copiesPaid[t] += copies;
                        lines.add((t + 1) + "|" + date.substring(4, 6) + "-" + date.substring(6, 8) + "-" + date.substring(0, 4)
                                  + "|" + money(BigDecimal.valueOf(amount, 2)) + "|" + copies + "|" + p[3]);
                    }
                }
            }
            if (!anyPaid)
            {
                errors.add(number + "|3");
                continue;
            }
            if (copiesPaid[0] == 0 || copiesPaid[1] == 0)
            {
                errors.add(number + "|4");
                continue;
            }
            BigDecimal price1 = BigDecimal.valueOf(amounts[0], 2).divide(BigDecimal.valueOf(copiesPaid[0]), 2, RoundingMode.HALF_UP);
            BigDecimal price2 = BigDecimal.valueOf(amounts[1], 2).divide(BigDecimal.valueOf(copiesPaid[1]), 2, RoundingMode.HALF_UP);
            BigDecimal eprice = new BigDecimal(Targets.nz(Data.field(record, "10:")).trim().isEmpty() ? "0" : Data.field(record, "10:").trim());
            BigDecimal ratio = price1.signum() == 0 ? BigDecimal.ONE : price2.divide(price1, 6, RoundingMode.HALF_UP);
            BigDecimal newEprice = eprice.multiply(ratio).setScale(2, RoundingMode.HALF_UP);
            BigDecimal percent = ratio.subtract(BigDecimal.ONE).movePointRight(2).setScale(2, RoundingMode.HALF_UP);
            info.addAll(lines);
            // The group's analysis line: record|price a copy 1|price a copy 2|copies 1|copies 2|new eprice|% change.
            info.add(number + "|" + money(price1) + "|" + money(price2) + "|" + copiesPaid[0] + "|" + copiesPaid[1]
                     + "|" + money(newEprice) + "|" + percent.toPlainString());
            BigDecimal encumbrance = newEprice.multiply(BigDecimal.valueOf(copies));
            if (!byFund.containsKey(fund))
                byFund.put(fund, new ArrayList<String>());
            byFund.get(fund).add(fund + "|" + number + "|" + money(newEprice) + "|" + copies + "|" + money(encumbrance));
            fundTotals.put(fund, encumbrance.add(fundTotals.containsKey(fund) ? fundTotals.get(fund) : BigDecimal.ZERO));
            if (process)
            {
                Data.set(record, "10:", money(newEprice));
                Data.set(record, "20:", "c");
            }
        }
        List<String> fundLines = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : byFund.entrySet())
        {
            fundLines.addAll(e.getValue());
            fundLines.add(money(fundTotals.get(e.getKey())));
        }
        return Reply.ok().list("eprice_info", info).list("eprice_fundtotals", fundLines).list("eprice_error", errors);
    }

    static String money(BigDecimal amount)
    {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A date as the form sends it (yyyymmddhhmmss, or mm-dd-yy(yy)) as yyyymmdd; null when it is none. */
    private static String yyyymmdd(String date)
    {
        if (Targets.nz(date).trim().matches("\\d{8,}"))
            return date.trim().substring(0, 8).compareTo("19000101") < 0 ? null : date.trim().substring(0, 8);
        String[] p = Targets.nz(date).trim().split("\\D+");
        if (p.length < 3 || p[0].isEmpty())
            return null;
        try
        {
            int month = Integer.parseInt(p[0]);
            int day = Integer.parseInt(p[1]);
            int year = Integer.parseInt(p[2]);
            if (p[2].length() <= 2)
                year += year < 70 ? 2000 : 1900;
            if (month < 1 || month > 12 || day < 1 || day > 31)
                return null;
            return String.format("%04d%02d%02d", year, month, day);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
