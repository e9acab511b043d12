/*
 * Stand-in for the library's central server: the SOAP data-service calls the client makes on its
 * way to the first screen (darc, EO, user and suite operations, the server's time), answered from
 * the same data.
 */
package centralserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.taltalix.circ.BookingCountImpl;
import com.taltalix.circ.CheckoutCountImpl;
import com.taltalix.circ.FineCountImpl;
import com.taltalix.circ.HoldCountImpl;
import com.taltalix.circ.PatronCircInfo;
import com.taltalix.circ.PatronCircInfoImpl;
import com.taltalix.circ.message.CircMarshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageBodyImpl;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationGroup;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.FieldImpl;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.recordprofile.message.RecordProfileMarshaller;
import com.taltalix.summit.TimeInfo;
import com.taltalix.summit.message.SummitMarshaller;
import com.taltalix.vendor.VendorCodeSearch;
import com.taltalix.vendor.VendorDescSearch;
import com.taltalix.vendor.VendorInfo;
import com.taltalix.vendor.message.VendorMarshaller;

/**
 * A request is a SOAP envelope whose body holds
 * {@code <m:messageRequest xmlns:m="http://www.taltalix.com/iii/message"><m:header service=".." method=".."/>
 * <m:body><m:entry key=".."><m:value>..</m:value></m:entry>...</m:body></m:messageRequest>}; the reply is a
 * messageResponse of the same form. Beans travel as entries "name.property", collections as
 * "name.count" and "name.0", "name.1"... A call this server cannot answer gets a fault element
 * (the service's own fault, read by the client as a failed call) naming the operation.
 * A blob entry ({@code <m:blob contentId="blob-KEY"/>}) travels as a MIME attachment: the reply
 * is then multipart/related, the envelope first and each blob after it under its Content-Id.
 */
public class Soap
{
    private static final String NS = "http://www.taltalix.com/iii/message";

    private final CentralServer server;
    private final Data data;
    final Bool bool;

    Soap(CentralServer server)
    {
        this.server = server;
        this.data = server.data;
        this.bool = new Bool(server.data, new PhraseIndex(server));
    }

    void answer(byte[] request, OutputStream out) throws IOException
    {
        String service = "";
        String method = "";
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String fault = null;
        int faultCode = 0;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(request));
            Element message = first(doc.getDocumentElement(), "messageRequest");
            if (message == null)
                throw new IllegalArgumentException("no messageRequest in the SOAP body");
            Element header = first(message, "header");
            if (header != null)
            {
                service = header.getAttribute("service");
                method = header.getAttribute("method");
            }
            Element bodyElem = first(message, "body");
            if (bodyElem != null)
                readBody(bodyElem, body);

            synchronized (data)
            {
                if (!call(service, method, body, reply))
                {
                    faultCode = 501;
                    fault = "The central-server stand-in has no answer for operation " + service + "." + method;
                }
            }
        }
        catch (NoSuchEntry e)
        {
            faultCode = 404;
            fault = e.getMessage();
        }
        catch (Exception e)
        {
            faultCode = 500;
            fault = "Bad request to " + service + "." + method + ": " + e;
        }
        if (fault != null)
            System.out.println("SOAP fault: " + fault);
        Map<String, byte[]> blobs = new LinkedHashMap<String, byte[]>();
        byte[] xml = envelope(service, method, version(service), reply, fault, faultCode, blobs).getBytes(StandardCharsets.UTF_8);
        if (blobs.isEmpty())
        {
            CentralServer.writeHttp(out, 200, "text/xml; charset=utf-8", xml);
            return;
        }
        String boundary = "----=_Part_" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(("--" + boundary + "\r\nContent-Type: text/xml; charset=utf-8\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        buf.write(xml);
        for (Map.Entry<String, byte[]> e : blobs.entrySet())
        {
            buf.write(("\r\n--" + boundary + "\r\nContent-Type: application/octet-stream\r\n"
                       + "Content-Transfer-Encoding: binary\r\nContent-Id: " + e.getKey() + "\r\n\r\n")
                      .getBytes(StandardCharsets.ISO_8859_1));
            buf.write(e.getValue());
        }
        buf.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        CentralServer.writeHttp(out, 200, "multipart/related; type=\"text/xml\"; boundary=\"" + boundary + "\"",
                                buf.toByteArray());
    }

    private static class NoSuchEntry extends RuntimeException
    {
        NoSuchEntry(String message) { super(message); }
    }

    /** Fills the reply of one operation; false when the operation is not known here. */
    @SuppressWarnings("unchecked")
    private boolean call(String service, String method, Map<String, Object> body, Map<String, Object> reply)
    {
        if (service.equals("summit") && method.equals("time.getTimeInfo"))
        {
            // The server's clock, in the zone of [envvars] server_tz (the zone the client takes
            // for the server's), else this JVM's; the return value goes as the summit blob "rv".
            TimeZone zone = TimeZone.getTimeZone(data.setting("envvars", "server_tz", TimeZone.getDefault().getID()));
            Date now = new Date();
            TimeInfo info = new TimeInfo(now, now, zone.getDisplayName(zone.inDaylightTime(now), TimeZone.SHORT),
                                         zone.getDisplayName()).setJavaTimeZoneId(zone.getID());
            MessageBody rv = new MessageBodyImpl() { };
            new SummitMarshaller().marshalReturnValue(rv, info);
            reply.put("rv", rv.getBlob("rv").getByteArray());
            return true;
        }
        if (method.equals("getParamsByServiceType"))
        {
            Map<String, String> params = data.settings("darc " + body.get("service_type"));
            int i = 0;
            for (Map.Entry<String, String> e : params.entrySet())
            {
                reply.put("params." + i + ".id", String.valueOf(i + 1));
                reply.put("params." + i + ".paramname", e.getKey());
                reply.put("params." + i + ".paramvalue", e.getValue());
                i++;
            }
            reply.put("params.count", String.valueOf(i));
            return true;
        }
        if (service.equals("ego") && method.equals("listEndpoints"))
        {
            // endpoint=service type|major version|minor version|endpoint class
            int i = 0;
            for (String endpoint : data.values("ego", "endpoint"))
            {
                String[] tokens = endpoint.split("\\|", 4);
                reply.put("serviceType" + i, tokens[0]);
                reply.put("majorVersion" + i, tokens.length > 1 ? tokens[1] : "0");
                reply.put("minorVersion" + i, tokens.length > 2 ? tokens[2] : "0");
                reply.put("enabled" + i, "true");
                reply.put("endpointClass" + i, tokens.length > 3 ? tokens[3] : "");
                i++;
            }
            reply.put("count", String.valueOf(i));
            return true;
        }
        if (service.equals("branch") && method.equals("getAllLocationGroups"))
        {
            // locationgroup=port number|location codes|name
            int i = 0;
            for (String group : data.values("branch", "locationgroup"))
            {
                String[] tokens = group.split("\\|", 3);
                String prefix = "locationGroups." + i;
                reply.put(prefix + ".portNumber", tokens[0]);
                reply.put(prefix + ".valid", "true");
                reply.put(prefix + ".displayOrder", String.valueOf(i));
                reply.put(prefix + ".parentLocationCode", "");
                List<String> languages = new ArrayList<String>();
                languages.add("eng");
                reply.put(prefix + ".names", languages);
                reply.put(prefix + ".names.eng", tokens.length > 2 ? tokens[2] : tokens[0]);
                collection(reply, prefix + ".locationCodes", CentralServer.split(tokens.length > 1 ? tokens[1] : ""));
                i++;
            }
            reply.put("locationGroups.count", String.valueOf(i));
            return true;
        }
        if (service.equals("branch") && method.equals("findLocationByCode"))
        {
            // Locations are the codes of the location fixed field (fixnum 26) in [fixcodes].
            String code = (String) body.get("code");
            List<String> lines = data.lines("fixcodes");
            int id = 0;
            for (String line : lines != null ? lines : new ArrayList<String>())
            {
                String[] tokens = line.split("\\|", 3);
                if (tokens.length < 3 || !tokens[0].equals("26"))
                    continue;
                id++;
                if (!tokens[1].equals(code))
                    continue;
                reply.put("location.id", String.valueOf(id));
                reply.put("location.code", code);
                List<String> languages = new ArrayList<String>();
                languages.add("eng");
                reply.put("location.names", languages);
                reply.put("location.names.eng", tokens[2]);
                reply.put("location.public", "true");
                return true;
            }
            throw new NoSuchEntry("No location " + code);
        }
        if (method.equals("getAllEos"))
        {
            List<String> eos = data.lines("eo");
            reply.put("eos", eos != null ? eos : new ArrayList<String>());
            return true;
        }
        if (method.equals("getString") || method.equals("getBoolean") || method.equals("getInt"))
        {
            String value = data.eo((String) body.get("eoname"), (String) body.get("program"));
            reply.put("eovalue", value != null ? value : body.get("defaultvalue"));
            return true;
        }
        if (method.equals("getEnv"))
        {
            String value = data.settings("env").get(body.get("var"));
            if (value != null)
                reply.put("value", value);
            return true;
        }
        if (method.equals("getIIIUserNoOption") || method.equals("getIIIUserByName"))
        {
            String name = (String) body.get("name");
            Map<String, String> login = login(name);
            reply.put("IIIUser.id", login.get("id"));
            reply.put("IIIUser.name", name);
            reply.put("IIIUser.fullName", login.get("fullname"));
            reply.put("IIIUser.accountingUnitCode", login.containsKey("acctunit") ? login.get("acctunit") : "0");
            reply.put("IIIUser.iIILanguageCode", login.get("language"));
            reply.put("IIIUser.statisticGroupCodeNum", login.get("statgroup"));
            reply.put("IIIUser.locationGroupPortNumber", "0");
            // a shared desk login (contextonly=true): its staff sign in with their initials
            reply.put("IIIUser.contextOnly", String.valueOf("true".equals(login.get("contextonly"))));
            reply.put("IIIUser.isSuspended", "false");
            String timeout = login.get("kbdtimeout");
            if (timeout != null && timeout.indexOf(',') > 0)
            {
                reply.put("IIIUser.timeoutWarningSeconds", timeout.substring(0, timeout.indexOf(',')));
                reply.put("IIIUser.timeoutLogoutSeconds", timeout.substring(timeout.indexOf(',') + 1));
            }
            List<String> roles = CentralServer.split(login.get("programs"));
            collection(reply, "IIIUser.roles", roles);
            collection(reply, "IIIUser.roleSet", CentralServer.split(login.get("roles")));
            collection(reply, "IIIUser.locationCodes", CentralServer.split(login.get("locations")));
            collection(reply, "IIIUser.fundCodes", CentralServer.split(login.get("funds")));
            collection(reply, "IIIUser.printerCodeNums", CentralServer.split(login.get("printers")));
            return true;
        }
        if (method.equals("verifyPassword"))
        {
            Map<String, String> login = data.login((String) body.get("usrName"));
            reply.put("result", String.valueOf(login != null && Objects.equals(login.get("password"), body.get("userPwd"))));
            return true;
        }
        if (method.equals("getUserOptions"))
        {
            String name = (String) body.get("name");
            login(name);
            int i = 0;
            for (String option : data.values("login " + name, "option"))
            {
                int index = option.indexOf('|');
                reply.put("options." + i + ".code", index > 0 ? option.substring(0, index) : option);
                reply.put("options." + i + ".value", index > 0 ? option.substring(index + 1) : "");
                i++;
            }
            reply.put("options.count", String.valueOf(i));
            return true;
        }
        if (method.equals("getUserWorkflowSummaries"))
        {
            String name = (String) body.get("usrName");
            login(name);
            int i = 0;
            // workflow=id|name|menu name|function code,function code...
            for (String workflow : data.values("login " + name, "workflow"))
            {
                String[] tokens = workflow.split("\\|", 4);
                String prefix = "userWorkflowSummaries." + i;
                reply.put(prefix + ".id", tokens[0]);
                reply.put(prefix + ".name", tokens.length > 1 ? tokens[1] : "");
                reply.put(prefix + ".menuName", tokens.length > 2 ? tokens[2] : "");
                collection(reply, prefix + ".functionCodes", CentralServer.split(tokens.length > 3 ? tokens[3] : ""));
                i++;
            }
            reply.put("userWorkflowSummaries.count", String.valueOf(i));
            return true;
        }
        if (service.equals("suite2") && method.equals("getSuites"))
        {
            // suite=application code|suite code|description; "def" is the system default suite.
            int i = 0;
            for (String suite : data.values("suite2", "suite"))
            {
                String[] tokens = suite.split("\\|", 3);
                if (tokens.length < 3 || !tokens[0].equals(body.get("appCode")))
                    continue;
                boolean isDefault = tokens[1].equals("def");
                Object code = body.get("suiteCode");
                if (isDefault ? !"true".equals(body.get("incSystemDefault"))
                              : code != null && ((String) code).length() > 0 && !tokens[1].equals(code))
                    continue;
                reply.put("result." + i + ".applicationCode", tokens[0]);
                reply.put("result." + i + ".code", tokens[1]);
                reply.put("result." + i + ".description", tokens[2]);
                i++;
            }
            reply.put("result.count", String.valueOf(i));
            return true;
        }
        if (service.equals("codedproperty") && method.equals("getAllProperties"))
        {
            // [codedproperty] maps a property type to the fixed field whose codes ([fixcodes]) it
            // holds; a type the data maps to no field has no codes.
            String fixnum = data.settings("codedproperty").get((String) body.get("type"));
            int i = 0;
            int id = 0;
            List<String> lines = data.lines("fixcodes");
            for (String line : fixnum != null && lines != null ? lines : new ArrayList<String>())
            {
                String[] tokens = line.split("\\|", 3);
                if (tokens.length < 3 || !tokens[0].equals(fixnum))
                    continue;
                id++;
                String prefix = "codes." + i;
                reply.put(prefix + ".id", String.valueOf(id));
                reply.put(prefix + ".code", tokens[1]);
                reply.put(prefix + ".displayOrder", String.valueOf(i));
                reply.put(prefix + ".public", "true");
                List<String> languages = new ArrayList<String>();
                languages.add("eng");
                reply.put(prefix + ".descriptions", languages);
                reply.put(prefix + ".descriptions.eng", tokens[2]);
                i++;
            }
            reply.put("codes.count", String.valueOf(i));
            return true;
        }
        if (service.equals("bool"))
        {
            // The review files and saved searches; bodies go through the client's bool marshaller.
            MessageBody out = new MessageBodyImpl() { };
            if (!bool.call(method, messageBody(body), out))
                return false;
            copy(out, reply);
            return true;
        }
        if (service.equals("vendor") && (method.equals("searchCodeExtended") || method.equals("searchDescriptionExtended")))
        {
            // The index (NDX) records of the search's record type, [ndx TYPE] lines
            // "code|record number|accounting unit|description", of its accounting unit, whose code
            // (or description) starts with the term ("s*" and "s" alike; "" matches all), sorted by
            // it, at most limit of them (a negative limit: all). The offset is the record's place in
            // its file, from 1.
            VendorMarshaller marshaller = new VendorMarshaller();
            boolean byCode = method.equals("searchCodeExtended");
            RecordType recordType;
            int acctUnit;
            int limit;
            String term;
            if (byCode)
            {
                VendorCodeSearch search = marshaller.unmarshal(messageBody(body), "search", VendorCodeSearch.class);
                recordType = search.getRecordType();
                acctUnit = search.getAcctUnit();
                limit = search.getLimit();
                term = search.getSearchTerm();
            }
            else
            {
                VendorDescSearch search = marshaller.unmarshal(messageBody(body), "search", VendorDescSearch.class);
                recordType = search.getRecordType();
                acctUnit = search.getAcctUnit();
                limit = search.getLimit();
                term = search.getSearchTerm();
            }
            if (recordType == null)
                throw new IllegalArgumentException("the search names no record type");
            term = nz(term).toLowerCase(Locale.ENGLISH);
            if (term.endsWith("*"))
                term = term.substring(0, term.length() - 1);
            List<String> lines = data.lines("ndx " + recordType.getCodeStr());
            List<NdxInfo> found = new ArrayList<NdxInfo>();
            int offset = 0;
            for (String line : lines != null ? lines : new ArrayList<String>())
            {
                String[] tokens = line.split("\\|", 4);
                offset++;
                if (tokens.length < 4 || CentralServer.parseInt(tokens[2], 0) != acctUnit)
                    continue;
                NdxInfo info = new NdxInfo(tokens[0], tokens[3],
                    new RecordKey(recordType, CentralServer.parseInt(tokens[1], 0), ""), offset);
                if ((byCode ? info.getCode() : info.getDescription()).toLowerCase(Locale.ENGLISH).startsWith(term))
                    found.add(info);
            }
            found.sort((a, b) -> byCode ? a.getCode().compareToIgnoreCase(b.getCode())
                                        : a.getDescription().compareToIgnoreCase(b.getDescription()));
            if (limit >= 0 && found.size() > limit)
                found = new ArrayList<NdxInfo>(found.subList(0, limit));
            MessageBody out = new MessageBodyImpl() { };
            marshaller.marshalCollection(out, "rv", found, VendorInfo.class);
            copy(out, reply);
            return true;
        }
        if (service.equals("recordprofile") && method.equals("getCitations"))
        {
            // One citation for each record asked for, its fields those of the profile named for
            // its record type ("+" for every type), [profile NAME] code=field: a fixed-field number,
            // a variable-field tag, "tag/delimiter/n" for the nth part of the field (from 0), or
            // "^x"/"^x-" its links (see links). A record the data does not hold has no fields. The records it links to ("^:" lines,
            // e.g. an order's bib) come as its groups, one citation each.
            RecordProfileMarshaller marshaller = new RecordProfileMarshaller();
            Collection<RecordKey> keys = marshaller.unmarshalCollection(messageBody(body), "recordKeys", RecordKey.class);
            Map<RecordType, String> profiles = ProfileUtil.getProfileMap((String) body.get("profile"));
            List<Citation> citations = new ArrayList<Citation>();
            for (RecordKey key : keys != null ? keys : new ArrayList<RecordKey>())
            {
                List<CitationGroup> groups = new ArrayList<CitationGroup>();
                List<String> record = data.records.get(key.getRecordType().getCode() + "" + key.getRecordNumber());
                for (String line : record != null ? record : new ArrayList<String>())
                {
                    RecordType type = line.startsWith("^:") && line.length() > 3 ? RecordType.getByCode(line.charAt(2)) : null;
                    if (type == null)
                        continue;
                    RecordKey linked = new RecordKey(type, CentralServer.parseInt(line.substring(3), 0), "");
                    Citation citation = new ProfileCitation(linked, profileFields(linked, profiles), new ArrayList<CitationGroup>());
                    groups.add(new CitationGroup() {
                        public RecordType getRecordType() { return type; }
                        public Collection<Citation> getCitations() { return Collections.singletonList(citation); }
                    });
                }
                citations.add(new ProfileCitation(key, profileFields(key, profiles), groups));
            }
            MessageBody out = new MessageBodyImpl() { };
            marshaller.marshal(out, "cit", new ProfileCitations(citations), CitationResponse.class);
            copy(out, reply);
            return true;
        }
        if (service.equals("circ") && method.equals("getPatronCircInfo"))
        {
            // The patron's circulation counts: the items linked to the patron with a due date
            // (DUE DATE, fixnum 64), those of them past due, and the money owed (fixnum 96) as
            // one fine when it is not zero.
            CircMarshaller marshaller = new CircMarshaller();
            RecordKey key = marshaller.unmarshal(messageBody(body), "patronKey", RecordKey.class);
            String patron = key != null ? key.getRecordType().getCode() + "" + key.getRecordNumber() : "";
            String now = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            int total = 0;
            int overdue = 0;
            for (String id : data.itemsOf(patron))
            {
                String due = profileField(data.records.get(id), "64");
                if (due == null || due.length() < 8)
                    continue;
                total++;
                if (due.compareTo(now) < 0)
                    overdue++;
            }
            // Its holds ([holds] hold=patron|record|...|status), those ready for pickup (b, j, i).
            int holds = 0;
            int pickup = 0;
            for (String hold : data.values("holds", "hold"))
            {
                String[] tokens = hold.split("\\|", -1);
                holds += tokens[0].equals(patron) ? 1 : 0;
                pickup += tokens[0].equals(patron) && tokens.length > 5 && "bji".contains(tokens[5]) && tokens[5].length() == 1 ? 1 : 0;
            }
            List<String> record = data.records.get(patron);
            String owed = record != null ? profileField(record, "96") : null;
            java.math.BigDecimal amount = owed != null && owed.matches("-?[0-9]+(\\.[0-9]+)?")
                                          ? new java.math.BigDecimal(owed) : java.math.BigDecimal.ZERO;
            PatronCircInfo info = new PatronCircInfoImpl.Builder()
                .recordKey(key)
                .checkoutCount(new CheckoutCountImpl.Builder().totalCount(total).overdueCount(overdue).build())
                .holdCount(new HoldCountImpl.Builder().totalCount(holds).pickupCount(pickup).build())
                .fineCount(new FineCountImpl.Builder().count(amount.signum() != 0 ? 1 : 0).amount(amount).build())
                .bookingCount(new BookingCountImpl.Builder().build())
                .build();
            MessageBody out = new MessageBodyImpl() { };
            marshaller.marshal(out, "patronCircInfo", info, PatronCircInfo.class);
            copy(out, reply);
            return true;
        }
        if (method.equals("getBehaviorString"))
        {
            // A behaviour the data does not set has no result.
            String value = data.settings("behavior").get((String) body.get("key.code"));
            if (value != null)
                reply.put("result", value);
            return true;
        }
        if (method.equals("getBehaviorStrings"))
        {
            Map<String, String> behaviors = data.settings("behavior");
            int count = CentralServer.parseInt((String) body.get("keys.count"), 0);
            for (int i = 0; i < count; i++)
            {
                String value = behaviors.get((String) body.get("keys." + i + ".code"));
                reply.put("result." + i, value != null ? value : "");
            }
            reply.put("result.count", String.valueOf(count));
            return true;
        }
        for (Part part : server.parts)
        {
            if (part.call(service, method, body, reply))
                return true;
        }
        return false;
    }

    /**
     * The version of a service as the [ego] endpoints give it (0.0 for one not listed): the
     * client takes the version of each reply as the version of the service from then on.
     */
    private String[] version(String service)
    {
        for (String endpoint : data.values("ego", "endpoint"))
        {
            String[] tokens = endpoint.split("\\|", 4);
            if (tokens[0].equalsIgnoreCase(service) && tokens.length > 2)
                return new String[] { tokens[1], tokens[2] };
        }
        return new String[] { "0", "0" };
    }

    private Map<String, String> login(String name)
    {
        Map<String, String> login = data.login(name);
        if (login == null)
            throw new NoSuchEntry("No login " + name);
        return login;
    }

    /** An index record found by the vendor service: code, description, record and place in its file. */
    public static class NdxInfo implements VendorInfo
    {
        private final String code;
        private final String description;
        private final RecordKey recordKey;
        private final int offset;

        NdxInfo(String code, String description, RecordKey recordKey, int offset)
        {
            this.code = code;
            this.description = description;
            this.recordKey = recordKey;
            this.offset = offset;
        }

        public String getCode() { return code; }
        public String getDescription() { return description; }
        public RecordKey getRecordKey() { return recordKey; }
        public int getOffset() { return offset; }
    }

    /** The citations of a getCitations reply. */
    public static class ProfileCitations implements CitationResponse
    {
        private final Collection<Citation> entries;

        ProfileCitations(Collection<Citation> entries) { this.entries = entries; }

        public Collection<Citation> getEntries() { return entries; }
    }

    /** One record's citation: its key, the fields of the profile and the linked records' groups. */
    public static class ProfileCitation implements Citation
    {
        private final RecordKey recordKey;
        private final Collection<Field> fields;
        private final Collection<CitationGroup> groups;

        ProfileCitation(RecordKey recordKey, Collection<Field> fields, Collection<CitationGroup> groups)
        {
            this.recordKey = recordKey;
            this.fields = fields;
            this.groups = groups;
        }

        public RecordKey getRecordKey() { return recordKey; }
        public Collection<Field> getFields() { return fields; }
        public Collection<CitationGroup> getGroups() { return groups; }
    }

    /**
     * A record's links as a profile field: "^x" the number of records of type x it links to, "^x-"
     * "true" when one of them is available (status "-" and no due date); null when there is none.
     */
    private String links(List<String> record, String spec)
    {
        int count = 0;
        for (String line : record)
        {
            List<String> linked = line.startsWith("^:" + spec.charAt(1)) ? data.records.get(line.substring(2)) : null;
            if (linked != null && (spec.length() == 2 || "-".equals(profileField(linked, "88")) && profileField(linked, "64") == null))
                count++;
        }
        return count == 0 ? null : spec.length() == 2 ? String.valueOf(count) : "true";
    }

    /**
     * A record's fields of the profile named for its type ([profile NAME] code=field; [profile NAME x],
     * where there is one, for the records of type x).
     */
    private List<Field> profileFields(RecordKey key, Map<RecordType, String> profiles)
    {
        List<Field> fields = new ArrayList<Field>();
        List<String> record = data.records.get(key.getRecordType().getCode() + "" + key.getRecordNumber());
        String profile = profiles.get(key.getRecordType());
        if (record != null && profile != null)
        {
            Map<String, String> spec = data.settings("profile " + profile + " " + key.getRecordType().getCode());
            for (Map.Entry<String, String> e : (spec.isEmpty() ? data.settings("profile " + profile) : spec).entrySet())
            {
                String value = e.getValue().startsWith("^") ? links(record, e.getValue()) : profileField(record, e.getValue());
                // A date fixed field (type d in [table fixfld]) goes as a database timestamp,
                // yyyy-MM-dd HH:mm:ss.
                if (value != null && value.matches("[0-9]{8,14}") && isDateField(e.getValue()))
                {
                    String time = (value + "000000").substring(8, 14);
                    value = value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8) + " "
                            + time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
                }
                if (value != null)
                    fields.add(new FieldImpl(e.getKey(), value));
            }
        }
        return fields;
    }

    /**
     * The value of a profile field in a record's milrec_fldlist lines: "NN" the fixed field,
     * "t" the first variable field of the tag (MARC tag and subfield codes left out), "t/d/n" the
     * nth part of it split at the delimiter d; null when the record has no such field.
     */
    static String profileField(List<String> record, String spec)
    {
        String[] tokens = spec.split("/", 3);
        boolean fixed = tokens[0].matches("[0-9]+");
        for (String line : record)
        {
            String[] parts = line.split(":", fixed ? 2 : 3);
            if (!parts[0].equals(tokens[0]) || parts.length < (fixed ? 2 : 3))
                continue;
            String text = fixed ? parts[1] : parts[2];
            if (!fixed && parts[1].startsWith("-") && text.length() > 5)
                text = text.substring(5).replaceAll("\\|[a-z0-9]", " ").trim();
            if (tokens.length < 3)
                return text;
            String[] pieces = text.split(java.util.regex.Pattern.quote(tokens[1]));
            int n = CentralServer.parseInt(tokens[2], 0);
            return n < pieces.length ? pieces[n].trim() : null;
        }
        return null;
    }

    /** Whether a profile field is a fixed field of the date type in [table fixfld]. */
    private boolean isDateField(String spec)
    {
        List<String> fixfld = data.lines("table fixfld");
        for (String line : fixfld != null ? fixfld : new ArrayList<String>())
        {
            String[] tokens = line.split("\\|");
            if (tokens.length > 5 && tokens[0].equals(spec) && tokens[5].equals("d"))
                return true;
        }
        return false;
    }

    /** The request's entries as a message body, for the client's own marshallers. */
    @SuppressWarnings("unchecked")
    static MessageBody messageBody(Map<String, Object> body)
    {
        MessageBody in = new MessageBodyImpl() { };
        for (Map.Entry<String, Object> e : body.entrySet())
        {
            if (e.getValue() instanceof List)
                in.setStrings(e.getKey(), (List<String>) e.getValue());
            else
                in.setString(e.getKey(), (String) e.getValue());
        }
        return in;
    }

    /** A marshalled message body's entries into the reply. */
    static void copy(MessageBody out, Map<String, Object> reply)
    {
        for (String key : out.getKeys())
        {
            Object value = out.getValue(key);
            reply.put(key, value instanceof List || value == null ? value : value.toString());
        }
    }

    private static String nz(String s)
    {
        return s != null ? s : "";
    }

    private static void collection(Map<String, Object> reply, String name, List<String> items)
    {
        for (int i = 0; i < items.size(); i++)
            reply.put(name + "." + i, items.get(i));
        reply.put(name + ".count", String.valueOf(items.size()));
    }

    private static Element first(Element parent, String localName)
    {
        if (localName.equals(parent.getLocalName()))
            return parent;
        NodeList nodes = parent.getElementsByTagNameNS(NS, localName);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    /** Entries: value and boolean/int as strings, list as a List of strings. */
    private static void readBody(Element bodyElem, Map<String, Object> body)
    {
        for (Node n = bodyElem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element))
                continue;
            Element entry = (Element) n;
            String key = entry.getAttribute("key");
            for (Node c = entry.getFirstChild(); c != null; c = c.getNextSibling())
            {
                if (!(c instanceof Element))
                    continue;
                Element valueElem = (Element) c;
                String kind = valueElem.getLocalName();
                if (kind.equals("value"))
                    body.put(key, valueElem.getTextContent());
                else if (kind.equals("boolean") || kind.equals("int"))
                    body.put(key, valueElem.getAttribute("value"));
                else if (kind.equals("list"))
                {
                    List<String> list = new ArrayList<String>();
                    NodeList values = valueElem.getElementsByTagNameNS(NS, "value");
                    for (int i = 0; i < values.getLength(); i++)
                        list.add(values.item(i).getTextContent());
                    body.put(key, list);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static String envelope(String service, String method, String[] version, Map<String, Object> reply,
                                   String fault, int faultCode, Map<String, byte[]> blobs)
    {
        StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buf.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        buf.append("<SOAP-ENV:Header/><SOAP-ENV:Body>");
        buf.append("<m:messageResponse xmlns:m=\"").append(NS).append("\">");
        buf.append("<m:header service=\"").append(xml(service)).append("\" method=\"").append(xml(method))
           .append("\" callerId=\"\" majorVersion=\"").append(version[0]).append("\" minorVersion=\"")
           .append(version[1]).append("\"/>");
        if (fault != null)
            buf.append("<m:fault errorCode=\"").append(faultCode).append("\">").append(xml(fault)).append("</m:fault>");
        buf.append("<m:body>");
        for (Map.Entry<String, Object> e : reply.entrySet())
        {
            if (e.getValue() == null)
                continue;
            buf.append("<m:entry key=\"").append(xml(e.getKey())).append("\">");
            if (e.getValue() instanceof byte[])
            {
                String contentId = "blob-" + e.getKey();
                buf.append("<m:blob contentId=\"").append(xml(contentId)).append("\"/>");
                blobs.put(contentId, (byte[]) e.getValue());
            }
            else if (e.getValue() instanceof List)
            {
                buf.append("<m:list>");
                for (String item : (List<String>) e.getValue())
                    buf.append("<m:value>").append(xml(item)).append("</m:value>");
                buf.append("</m:list>");
            }
            else
            {
                buf.append("<m:value>").append(xml(e.getValue().toString())).append("</m:value>");
            }
            buf.append("</m:entry>");
        }
        buf.append("</m:body></m:messageResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        return buf.toString();
    }

    static String xml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
