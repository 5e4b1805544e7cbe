/*
 * Stand-in for the OA server, which cannot be had here: its interfaces (what the app's
 * MoaApiHelper.requestInterface/postRequest send: POST <OA interface URL>/OAWebService/<name>,
 * body {"ValidateData","paras"}), the app-config list at the app-config URL, and the downloads of
 * attachments (ReadAttach_V6, also under the double slash a relative address gets when the app
 * joins it to the interface URL) and user photos (ReadPhoto_V6). The data is the "oa" section of
 * the data file, held in memory: what a client changes stays changed while the server runs. The
 * address-book lists are in OrgApis.
 */
package standin;

import static standin.StandInServer.num;
import static standin.StandInServer.page;
import static standin.StandInServer.send;
import static standin.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class OaApis {

    private final JsonObject oa;

    /** Puts the OA interfaces into {@code apis} (served under /oa/OAWebService/) and adds the file contexts. */
    static void register(JsonObject data, Map<String, StandInServer.Api> apis, HttpServer http) {
        new OaApis(data.getAsJsonObject("oa"), apis, http);
    }

    private OaApis(JsonObject oa, Map<String, StandInServer.Api> apis, HttpServer http) {
        this.oa = oa;
        apis.put("User_CheckLogin_V6", this::checkLogin);
        apis.put("Personal_GetDetail_V6", p -> publicUser(user(p)));
        for (String field : new String[] {"Mobile", "TelephoneOffice", "TelephoneHome", "Email"}) {
            apis.put("Personal" + field + "_Edit_V6", p -> {
                user(p).addProperty(field, str(p, field));
                return new JsonObject();
            });
        }
        apis.put("PersonalPasswod_Edit_V6", this::editPassword);
        apis.put("PersonalPhoto_Edit_V6", this::editPhoto);
        apis.put("Schedule_GetList_V6", this::scheduleList);
        apis.put("Schedule_Add_V6", p -> saveSchedule(p, false));
        apis.put("Schedule_Update_V6", p -> saveSchedule(p, true));
        apis.put("Schedule_Delete_V6", p -> remove("schedules", mine(p, "schedules", "ActivityID", str(p, "ActivityID"), "日程")));
        apis.put("NetHardDisk_GetFolersView_V6", p -> diskList(p, "folders"));
        apis.put("NetHardDisk_GetFilesView_V6", p -> diskList(p, "files"));
        apis.put("NetHardDisk_CreatFolder_V6", p -> create(p, "folders", "FolderGuid", "FolderName"));
        apis.put("NetHardDisk_CreatFile_V6", p -> create(p, "files", "FileGuid", "FileName"));
        apis.put("NetHardDisk_Delete_V6", this::diskDelete);
        apis.put("NetHardDisk_SettingShare_V6", this::share);
        apis.put("OnlineMessage_GetSysAlertMessageList_V6", p -> paged(alerts(p), p));
        apis.put("OnlineMessage_GetSysAlertNum_V6", p -> one("SysAlertNum", String.valueOf(alerts(p).size())));
        apis.put("OnlineMessage_NoRemind_V6", this::noRemind);
        apis.put("Opinion_GetComm_V6", p -> opinions(p, false));
        apis.put("Opinion_GetUserOpinion_V6", p -> opinions(p, true));
        apis.put("Handle_GetUnHandleList_V6", p -> handleList(p, false));
        apis.put("Handle_GetHandleList_YiBan_V6", p -> handleList(p, true));
        apis.put("Handle_GetWaitHandleDetail_V6", p -> handleDetail(p, false));
        apis.put("Handle_GetWaitHandleDetail_Done_V6", p -> handleDetail(p, true));
        apis.put("Handle_DeleteAttach_V6", this::deleteAttach);
        apis.put("WebInfo_GetCateGoryTree_V6", this::categories);
        apis.put("WebInfo_AddFeedBack_V6", p -> feedback(p, oa.getAsJsonObject("webinfo").getAsJsonArray("infos"),
                "InfoGuid", "信息", "DispName", "BackTime"));
        apis.put("Email_AddFeedBack_V6", p -> feedback(p, arr("mails"), "MailGuid", "邮件", "DisplayName", "FeedBackTime"));

        http.createContext("/appconfig/androidphone.xml",
                ex -> send(ex, oa.get("appconfig").toString(), "application/json;charset=UTF-8"));
        for (String path : new String[] {"/oa/OAWebService/ReadAttach_V6", "/oa/OAWebService//ReadAttach_V6"}) {
            http.createContext(path, ex -> bytes(ex, attachContent(query(ex, "AttachGuid")), "application/octet-stream"));
        }
        http.createContext("/oa/OAWebService/ReadPhoto_V6", ex -> {
            JsonObject u = find(arr("users"), "UserGuid", query(ex, "UserGuid"));
            String photo = u == null ? "" : str(u, "PhotoContent");
            bytes(ex, photo.isEmpty() ? null : Base64.getDecoder().decode(photo), u == null ? "" : "image/" + str(u, "PhotoContentType"));
        });
    }

    // ---- helpers

    private JsonArray arr(String key) {
        return oa.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray items, String field, String id) {
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), field).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user named by the parameter UserGuid. */
    private JsonObject user(JsonObject p) {
        JsonObject u = find(arr("users"), "UserGuid", str(p, "UserGuid"));
        if (u == null) throw new IllegalArgumentException("用户不存在: " + str(p, "UserGuid"));
        return u;
    }

    /** The item of {@code key} with {@code field} = id that belongs to the parameter's user. */
    private JsonObject mine(JsonObject p, String key, String field, String id, String what) {
        JsonObject item = find(arr(key), field, id);
        if (item == null || !str(item, "UserGuid").equals(str(user(p), "UserGuid"))) {
            throw new IllegalArgumentException("没有该" + what + ": " + id);
        }
        return item;
    }

    private JsonObject remove(String key, JsonObject item) {
        arr(key).remove(item);
        return new JsonObject();
    }

    private static JsonObject one(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    /** {"InfoList":[{"Info":item}...]} of the items without their owner, as MoaApiHelper.parseInfoList reads it. */
    private static JsonArray infos(List<JsonObject> items, String... hide) {
        JsonArray list = new JsonArray();
        for (JsonObject o : items) {
            JsonObject info = new JsonObject();
            info.add("Info", without(o, hide));
            list.add(info);
        }
        return list;
    }

    private static JsonObject infoList(List<JsonObject> items, String... hide) {
        JsonObject area = new JsonObject();
        area.add("InfoList", infos(items, hide));
        area.addProperty("TotalCount", items.size());
        return area;
    }

    /** The page CurrentPageIndex (1-based) of PageSize items. */
    private static JsonObject paged(List<JsonObject> items, JsonObject p, String... hide) {
        return page(infos(items, hide), num(p, "CurrentPageIndex", 1) - 1, num(p, "PageSize", 20), "InfoList");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return "";
    }

    private static void bytes(HttpExchange ex, byte[] body, String contentType) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- sign-in and personal details

    private JsonObject checkLogin(JsonObject p) {
        String id = str(p, "LoginID");
        if (id.isEmpty()) throw new IllegalArgumentException("用户名不能为空");
        JsonObject u = find(arr("users"), "LoginID", id);
        if (u == null) throw new IllegalArgumentException("用户不存在: " + id);
        if (!str(u, "Password").equals(str(p, "Password"))) throw new IllegalArgumentException("密码错误");
        return publicUser(u);
    }

    private static JsonObject publicUser(JsonObject u) {
        return without(u, "Password", "PhotoContent", "PhotoContentType");
    }

    private JsonObject editPassword(JsonObject p) {
        JsonObject u = user(p);
        if (!str(u, "LoginID").equals(str(p, "LoginID"))) throw new IllegalArgumentException("用户名与用户不符");
        if (!str(u, "Password").equals(str(p, "OldPwd"))) throw new IllegalArgumentException("原密码错误");
        if (str(p, "NewPwd").isEmpty()) throw new IllegalArgumentException("新密码不能为空");
        u.addProperty("Password", str(p, "NewPwd"));
        return new JsonObject();
    }

    private JsonObject editPhoto(JsonObject p) {
        JsonObject u = user(p);
        try {
            if (Base64.getDecoder().decode(str(p, "picContent")).length == 0) throw new IllegalArgumentException();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("图片内容错误");
        }
        u.addProperty("PhotoContent", str(p, "picContent"));
        u.addProperty("PhotoContentType", str(p, "picContentType"));
        return new JsonObject();
    }

    // ---- schedules

    private static final String[] SCHEDULE_FIELDS = {"Subject", "Location", "Importance", "ActivityDescription",
            "FromDateTime", "ToDateTime", "SendTime", "IFNotice"};

    /** The user's schedules whose subject holds KeyWord and whose time overlaps FromDateTime..ToDateTime (either may be empty). */
    private JsonObject scheduleList(JsonObject p) {
        String guid = str(user(p), "UserGuid"), from = str(p, "FromDateTime"), to = str(p, "ToDateTime");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("schedules")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "UserGuid").equals(guid) && str(s, "Subject").contains(str(p, "KeyWord"))
                    && str(s, "ToDateTime").compareTo(from) >= 0
                    && (to.isEmpty() || str(s, "FromDateTime").compareTo(to + "\uffff") <= 0)) {
                found.add(s);
            }
        }
        return infoList(found, "UserGuid");
    }

    private JsonObject saveSchedule(JsonObject p, boolean update) {
        String guid = str(user(p), "UserGuid");
        if (str(p, "Subject").trim().isEmpty()) throw new IllegalArgumentException("日程主题不能为空");
        if (str(p, "FromDateTime").compareTo(str(p, "ToDateTime")) > 0) throw new IllegalArgumentException("开始时间晚于结束时间");
        JsonObject s = update ? mine(p, "schedules", "ActivityID", str(p, "ActivityID"), "日程") : new JsonObject();
        if (!update) {
            s.addProperty("ActivityID", UUID.randomUUID().toString());
            s.addProperty("UserGuid", guid);
            arr("schedules").add(s);
        }
        for (String k : SCHEDULE_FIELDS) s.addProperty(k, str(p, k));
        s.addProperty("TXMobile", str(p, "ReceivePhone"));
        return one("ActivityID", str(s, "ActivityID"));
    }

    // ---- network disk

    /** Checks that ParentFolderGuid is empty (the root) or one of the user's folders. */
    private void checkParent(JsonObject p) {
        String parent = str(p, "ParentFolderGuid");
        if (!parent.isEmpty()) mine(p, "folders", "FolderGuid", parent, "文件夹");
    }

    private JsonObject diskList(JsonObject p, String key) {
        checkParent(p);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr(key)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "UserGuid").equals(str(p, "UserGuid"))
                    && str(o, "ParentFolderGuid").equals(str(p, "ParentFolderGuid"))) found.add(o);
        }
        return infoList(found, "UserGuid");
    }

    private JsonObject create(JsonObject p, String key, String idField, String nameField) {
        user(p);
        if (str(p, nameField).trim().isEmpty()) throw new IllegalArgumentException("名称不能为空");
        checkParent(p);
        JsonObject o = without(p, "FileContent");
        o.addProperty(idField, UUID.randomUUID().toString());
        arr(key).add(o);
        return one(idField, str(o, idField));
    }

    private JsonObject diskDelete(JsonObject p) {
        String id = str(p, "FileGuid");
        JsonObject file = find(arr("files"), "FileGuid", id);
        if (file != null) return remove("files", mine(p, "files", "FileGuid", id, "文件"));
        return remove("folders", mine(p, "folders", "FolderGuid", id, "文件"));
    }

    /** Keeps the share settings on the file, where the file list shows them. */
    private JsonObject share(JsonObject p) {
        JsonObject file = mine(p, "files", "FileGuid", str(p, "FileGuid"), "文件");
        file.add("Share", without(p, "UserGuid", "FileGuid"));
        return new JsonObject();
    }

    // ---- alerts and opinions

    /** The user's alerts of the category OrgItemGuid. */
    private List<JsonObject> alerts(JsonObject p) {
        String guid = str(user(p), "UserGuid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("alerts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "UserGuid").equals(guid) && str(a, "OrgItemGuid").equals(str(p, "OrgItemGuid"))) found.add(a);
        }
        return found;
    }

    /** Takes the listed messages out of the alerts; all must exist. */
    private JsonObject noRemind(JsonObject p) {
        JsonArray list = p.getAsJsonArray("MessageInfoList");
        if (list == null || list.size() == 0) throw new IllegalArgumentException("没有要设置的消息");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list) {
            String guid = str(e.getAsJsonObject().getAsJsonObject("MessageInfo"), "MessageItemGuid");
            JsonObject a = find(arr("alerts"), "MessageItemGuid", guid);
            if (a == null) throw new IllegalArgumentException("没有该消息: " + guid);
            found.add(a);
        }
        for (JsonObject a : found) arr("alerts").remove(a);
        return new JsonObject();
    }

    /** The common opinions (no owner), or the user's own. */
    private JsonObject opinions(JsonObject p, boolean own) {
        String guid = str(user(p), "UserGuid"), owner = own ? guid : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("opinions")) {
            if (str(e.getAsJsonObject(), "UserGuid").equals(owner)) found.add(e.getAsJsonObject());
        }
        return infoList(found, "UserGuid");
    }

    // ---- handle items

    private JsonObject handleList(JsonObject p, boolean done) {
        String guid = str(user(p), "UserGuid"), type = str(p, "MessageType");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("handles")) {
            JsonObject h = e.getAsJsonObject();
            if (str(h, "UserGuid").equals(guid) && h.get("Done").getAsBoolean() == done
                    && (type.isEmpty() || str(h, "MessageType").equals(type))
                    && str(h, "Title").contains(str(p, "KeyWord"))) {
                found.add(h);
            }
        }
        return paged(found, p, "UserGuid", "Done", "AttachList");
    }

    /** The item with its attachments (their size computed from their content, which stays here). */
    private JsonObject handleDetail(JsonObject p, boolean done) {
        String id = str(p, "MessageItemGuid");
        JsonObject h = mine(p, "handles", "MessageItemGuid", id, "事项");
        if (h.get("Done").getAsBoolean() != done) throw new IllegalArgumentException("没有该事项: " + id);
        JsonObject detail = without(h, "UserGuid", "Done");
        for (JsonElement a : detail.getAsJsonArray("AttachList")) {
            JsonObject attach = a.getAsJsonObject();
            attach.addProperty("AttachFileSize",
                    String.valueOf(str(attach, "Content").getBytes(StandardCharsets.UTF_8).length));
            attach.remove("Content");
        }
        return detail;
    }

    private JsonObject deleteAttach(JsonObject p) {
        JsonObject h = mine(p, "handles", "MessageItemGuid", str(p, "MessageItemGuid"), "事项");
        JsonObject attach = find(h.getAsJsonArray("AttachList"), "AttachGuid", str(p, "AttachGuid"));
        if (attach == null) throw new IllegalArgumentException("没有该附件: " + str(p, "AttachGuid"));
        h.getAsJsonArray("AttachList").remove(attach);
        return new JsonObject();
    }

    private byte[] attachContent(String attachGuid) {
        for (JsonElement h : arr("handles")) {
            JsonObject a = find(h.getAsJsonObject().getAsJsonArray("AttachList"), "AttachGuid", attachGuid);
            if (a != null) return str(a, "Content").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    // ---- web info and feedback

    private JsonObject categories(JsonObject p) {
        user(p);
        JsonArray list = new JsonArray();
        for (JsonElement c : oa.getAsJsonObject("webinfo").getAsJsonArray("categories")) {
            JsonObject item = new JsonObject();
            item.add("CateGoryInfo", c.deepCopy());
            list.add(item);
        }
        JsonObject area = new JsonObject();
        area.add("CateGoryList", list);
        return area;
    }

    /** Adds the user's FeedBackContent to the FeedBackList of the item of {@code items} named by {@code idField}. */
    private JsonObject feedback(JsonObject p, JsonArray items, String idField, String what, String nameKey, String timeKey) {
        JsonObject u = user(p);
        JsonObject item = find(items, idField, str(p, idField));
        if (item == null) throw new IllegalArgumentException("没有该" + what + ": " + str(p, idField));
        if (str(p, "FeedBackContent").trim().isEmpty()) throw new IllegalArgumentException("反馈内容不能为空");
        JsonObject fb = without(p, idField);
        fb.addProperty(nameKey, str(u, "DisplayName"));
        fb.addProperty(timeKey, now());
        item.getAsJsonArray("FeedBackList").add(fb);
        return new JsonObject();
    }
}
