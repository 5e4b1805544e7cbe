/*
 * Stand-in for the OA server's address-book interfaces (part of the stand-in server): the org
 * units, the part-time postings, the users page by page, and the users' own address groups, all
 * computed from the "org" section of the data file and the users of its "oa" section.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class OrgApis {

    private final JsonObject data;
    /** Users made at start from org.generatedUsers (a count), after the users of oa.users. */
    private final JsonArray generated = new JsonArray();

    private OrgApis(JsonObject data) {
        this.data = data;
        JsonObject org = org();
        int count = org.has("generatedUsers") ? org.get("generatedUsers").getAsInt() : 0;
        for (int i = 1; i <= count; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("UserGuid", String.format("gen-user-%05d", i));
            u.addProperty("LoginID", "gen" + i);
            u.addProperty("DisplayName", "通讯员" + i);
            u.addProperty("OUGuid", StandInServer.str(org, "generatedUsersOU"));
            u.addProperty("OrderNumber", String.valueOf(i));
            u.addProperty("Mobile", String.format("139%08d", i));
            u.addProperty("SequenceId", String.valueOf(100000 + i));
            generated.add(u);
        }
    }

    /** Puts the address-book interfaces into the OA interface map. */
    static void register(JsonObject data, Map<String, StandInServer.Api> oa) {
        OrgApis o = new OrgApis(data);
        oa.put("Address_GetOuList_V6", o::ouList);
        oa.put("Address_GetSecondOuList_V6", o::secondOuList);
        oa.put("Address_GetUserList_V6", o::userList);
        oa.put("Frame_MyAddressGroupList_V6", o::groupList);
        oa.put("Frame_MyAddressBookList_V6", o::groupMembers);
    }

    private JsonObject org() {
        JsonObject org = data.getAsJsonObject("org");
        if (org == null) throw new IllegalArgumentException("没有组织机构数据");
        return org;
    }

    private JsonArray array(JsonObject o, String key) {
        JsonArray a = o == null ? null : o.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    /** Every user: oa.users (without passwords), then the generated ones. */
    private JsonArray users() {
        JsonArray all = new JsonArray();
        for (JsonElement e : array(data.getAsJsonObject("oa"), "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.remove("Password");
            all.add(u);
        }
        all.addAll(generated);
        return all;
    }

    /** Each element of list as {key: element}. */
    private static JsonArray wrap(Iterable<JsonElement> list, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = new JsonObject();
            o.add(key, e);
            out.add(o);
        }
        return out;
    }

    /** UserArea.OuList of OuInfo: every unit, with HasChildOu/HasChildUser computed. */
    private JsonObject ouList(JsonObject p) {
        JsonArray units = array(org(), "units"), users = users(), out = new JsonArray();
        for (JsonElement e : units) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String guid = StandInServer.str(u, "OUGuid");
            u.addProperty("ParentOUGuid", StandInServer.str(u, "ParentOUGuid"));
            u.addProperty("HasChildOu", String.valueOf(count(units, "ParentOUGuid", guid) > 0 ? 1 : 0));
            u.addProperty("HasChildUser", String.valueOf(count(users, "OUGuid", guid) > 0 ? 1 : 0));
            out.add(u);
        }
        JsonObject area = new JsonObject();
        area.add("OuList", wrap(out, "OuInfo"));
        return area;
    }

    private static int count(JsonArray list, String key, String value) {
        int n = 0;
        for (JsonElement e : list) if (value.equals(StandInServer.str(e.getAsJsonObject(), key))) n++;
        return n;
    }

    /** UserArea.InfoList of Info: the part-time postings. */
    private JsonObject secondOuList(JsonObject p) {
        JsonObject area = new JsonObject();
        area.add("InfoList", wrap(array(org(), "partTime"), "Info"));
        return area;
    }

    /** UserArea.UserList of UserInfo with UserCount: page PageIndex (1-based) of PageSize users. */
    private JsonObject userList(JsonObject p) {
        org();
        int index = StandInServer.num(p, "PageIndex", 1), size = StandInServer.num(p, "PageSize", 1000);
        JsonObject page = StandInServer.page(users(), index - 1, size, "UserList");
        JsonObject area = new JsonObject();
        area.addProperty("UserCount", page.get("TotalCount").getAsString());
        area.add("UserList", wrap(page.getAsJsonArray("UserList"), "UserInfo"));
        return area;
    }

    /** The owner's address groups: UserArea.GroupList of GroupInfo (GroupGuid, GroupName). */
    private JsonObject groupList(JsonObject p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ownerGroups(p)) {
            JsonObject g = new JsonObject();
            g.add("GroupGuid", e.getAsJsonObject().get("GroupGuid"));
            g.add("GroupName", e.getAsJsonObject().get("GroupName"));
            out.add(g);
        }
        JsonObject area = new JsonObject();
        area.add("GroupList", wrap(out, "GroupInfo"));
        return area;
    }

    /** The members of one of the owner's groups: UserArea.UserList of UserInfo (ObjectGuid, ObjectName). */
    private JsonObject groupMembers(JsonObject p) {
        String guid = StandInServer.str(p, "GroupGuid");
        for (JsonElement e : ownerGroups(p)) {
            JsonObject g = e.getAsJsonObject();
            if (!guid.equals(StandInServer.str(g, "GroupGuid"))) continue;
            JsonArray users = users(), out = new JsonArray();
            for (JsonElement m : array(g, "Members")) {
                for (JsonElement u : users) {
                    if (!m.getAsString().equals(StandInServer.str(u.getAsJsonObject(), "UserGuid"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("ObjectGuid", m.getAsString());
                    o.add("ObjectName", u.getAsJsonObject().get("DisplayName"));
                    out.add(o);
                }
            }
            JsonObject area = new JsonObject();
            area.add("UserList", wrap(out, "UserInfo"));
            return area;
        }
        throw new IllegalArgumentException("没有该分组: " + guid);
    }

    private JsonArray ownerGroups(JsonObject p) {
        String owner = StandInServer.str(p, "OwnerUserGuid");
        if (count(users(), "UserGuid", owner) == 0) throw new IllegalArgumentException("未知用户: " + owner);
        JsonArray out = new JsonArray();
        for (JsonElement e : array(org(), "groups")) {
            if (owner.equals(StandInServer.str(e.getAsJsonObject(), "OwnerUserGuid"))) out.add(e);
        }
        return out;
    }
}
