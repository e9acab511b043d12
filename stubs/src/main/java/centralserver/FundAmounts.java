/*
 * Stand-in for the library's central server: one fund's amounts (getonefund), which the order
 * record's finances (View Finances, and the confirmation on saving an order) ask to tell whether
 * the fund an order encumbers is over spent: its appropriation, expenditure and encumbrance from
 * the balance file ([fbalfile UNIT] fund= lines, in cents; answered in dollars) and its warning
 * percent (its warning column; 0: the system option over_spent_percent applies).
 */
package centralserver;

import java.util.Map;

class FundAmounts extends Part
{
    FundAmounts(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (!target.equals("getonefund"))
            return null;
        String code = Targets.nz(Targets.str(request, "fund")).trim();
        int warning = java.util.Arrays.asList(data.setting("fbalfile " + session.acctunit, "coltypes", "").split("\\|")).indexOf("warning");
        for (String line : data.values("fbalfile " + session.acctunit, "fund"))
        {
            String[] fund = line.split("\\|", -1);
            if (fund.length > 5 && fund[0].equals(code))
                return Reply.ok().put("fund", fund[0]).put("description", fund[2])
                                 .put("appropriation", CentralServer.dollars(fund[3])).put("expenditure", CentralServer.dollars(fund[4]))
                                 .put("encumberence", CentralServer.dollars(fund[5])).put("warningpercent", fund[warning]);
        }
        return Reply.error("Fund " + code + " does not exist");
    }
}
