/*
 * Stand-in for the library's central server: the content repository's community and collection
 * records. The server shares its database with the data service, so this stand-in takes them from
 * the data service's content repository service (its repository map, asked through the client's
 * ClientSymposiaManager) once the data service answers, with the members' roles of [roles] as
 * their role fields and a collection's fixed fields of [fixed kNUMBER], and lists a record's child records and
 * the records that soft-link to a record.
 */
package centralserver;

import com.taltalix.record2.symposia.CommunityCollectionNode;
import com.taltalix.record2.symposia.CommunityNode;
import com.taltalix.record2.symposia.client.ClientSymposiaManager;
import com.taltalix.record2.symposia.message.SymposiaMarshallerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ContentRepository extends Part
{
    ContentRepository(CentralServer server)
    {
        super(server);
    }

    @Override
    Reply answer(Session session, String target, Map<String, Object> request)
    {
        if (target.equals("children"))
        {
            // The records of the given types whose first link is the given record (the root
            // community, its own parent, is no child of itself).
            String parent = Targets.nz(Targets.str(request, "record"));
            String types = Targets.nz(Targets.str(request, "rectypes"));
            List<String> links = new ArrayList<String>();
            synchronized (data)
            {
                for (Map.Entry<String, List<String>> record : data.records.entrySet())
                {
                    if (record.getValue() == null || record.getKey().length() == 0 || types.indexOf(record.getKey().charAt(0)) < 0
                        || record.getKey().equals(parent))
                        continue;
                    for (String line : record.getValue())
                    {
                        if (line.startsWith("^:"))
                        {
                            if (line.substring(2).trim().equals(parent))
                                links.add(record.getKey());
                            break;
                        }
                    }
                }
            }
            return Reply.ok().list("links", links);
        }
        if (target.equals("get_softlink_owners"))
        {
            // The records (of the given type) whose soft-link field names the record: the field's
            // tag by record type from the softlink_tag option ("c=l:o=l:d=4" unless set).
            String recid = Targets.nz(Targets.str(request, "recid"));
            String type = Targets.nz(Targets.str(request, "rectype"));
            return Reply.ok().list("owners", softlinkOwners(data, recid, type, session.program));
        }
        return null;
    }

    /**
     * The records (of the given type, any when empty) whose soft-link field names the record: the
     * field's tag by record type from the softlink_tag option ("c=l:o=l:d=4" unless set).
     */
    static List<String> softlinkOwners(Data data, String recid, String type, String program)
    {
        String tags = data.eo("softlink_tag", program);
        List<String> owners = new ArrayList<String>();
        synchronized (data)
        {
            for (Map.Entry<String, List<String>> record : data.records.entrySet())
            {
                String id = record.getKey();
                if (record.getValue() == null || id.length() == 0 || (type.length() > 0 && id.charAt(0) != type.charAt(0)))
                    continue;
                char tag = softlinkTag(tags != null ? tags : "c=l:o=l:d=4", id.charAt(0));
                for (String line : record.getValue())
                {
                    String[] field = line.split(":", 3);
                    if (tag != 0 && field.length == 3 && field[0].equals(String.valueOf(tag))
                        && field[2].contains(recid))
                    {
                        owners.add(id);
                        break;
                    }
                }
            }
        }
        return owners;
    }

    /** The soft-link tag of a record type in a softlink_tag option, or 0. */
    private static char softlinkTag(String option, char rectype)
    {
        for (String token : option.split(":"))
        {
            if (token.length() == 3 && token.charAt(0) == rectype)
                return token.charAt(2);
        }
        return 0;
    }

    /**
     * Adds the content repository's communities (u) and collections (k) of the data service at url
     * to the records: each with its title (t), a link to its parent community (the root's is
     * itself) and its members' roles of [roles] (a collection first with its fixed fields of
     * [fixed kNUMBER]: created, updated, revisions, and after its parent link the links to the
     * digital items that name it as theirs), and the first
     * valid community number, the one before the root community (which the client takes as the
     * record following the first valid one).
     */
    static void addRecords(Data data, String url)
    {
        ClientSymposiaManager symposia = new ClientSymposiaManager();
        symposia.setDefaultUri(url);
        symposia.setMarshaller(new SymposiaMarshallerImpl());
        CommunityNode root = symposia.createRepositoryMap();
        if (root == null)
            return;
        synchronized (data)
        {
            data.records.put("u" + (root.getCommunityNumber() - 1), new ArrayList<String>());
            add(data, root, null);
        }
        System.out.println("Content repository records from the data service, root community u" + root.getCommunityNumber());
    }

    /** A community's or collection's members' roles of [roles], as its role fields (the role's tag, subfield a). */
    private static void addRoles(Data data, String id, List<String> lines)
    {
        for (String line : data.values("roles", "role"))
        {
            String[] role = line.split("\\|");
            if (role.length == 3 && role[1].equals(id))
                lines.add(role[0] + ":-127:999  |a" + role[2]);
        }
    }

    private static void add(Data data, CommunityNode community, CommunityNode parent)
    {
        List<String> lines = new ArrayList<String>();
        lines.add("t:1:" + community.getCommunityTitle());
        lines.add("^:u" + (parent != null ? parent : community).getCommunityNumber());
        addRoles(data, "u" + community.getCommunityNumber(), lines);
        data.records.put("u" + community.getCommunityNumber(), lines);
        for (CommunityCollectionNode collection : community.getCollections())
        {
            List<String> collectionLines = new ArrayList<String>();
            List<String> fixed = data.lines("fixed k" + collection.getCollectionNumber());
            if (fixed != null)
                collectionLines.addAll(fixed);
            collectionLines.add("t:1:" + collection.getCollectionTitle());
            collectionLines.add("^:u" + community.getCommunityNumber());
            for (Map.Entry<String, List<String>> item : data.records.entrySet())
            {
                if (item.getKey().startsWith("d") && item.getValue() != null
                    && item.getValue().contains("^:k" + collection.getCollectionNumber()))
                    collectionLines.add("^:" + item.getKey());
            }
            addRoles(data, "k" + collection.getCollectionNumber(), collectionLines);
            data.records.put("k" + collection.getCollectionNumber(), collectionLines);
        }
        for (CommunityNode sub : community.getSubcommunities())
            add(data, sub, community);
    }
}
