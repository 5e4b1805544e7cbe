/*
 * Stand-in for the IM server, which cannot be had here: an MQTT broker (Moquette) on
 * 127.0.0.1:18830 with the IM relay, and the IM server's calls (XML over HTTP, server time, file
 * upload and download) under /im on the stand-in's HTTP server. Its users are the OA users (by
 * SequenceId); its groups and rooms come from the "im" section of the data file; what clients
 * send is kept in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.str;

class ImServer {

    /** The broker's port, the one the app's setting moa_mqtt_server_url names. */
    static final int MQTT_PORT = 18830;
    static final String SERVER_TOPIC = "EpointMsgServerTopic", CLIENT_TOPIC = "EpointMsgClientTopic";

    /** A kept message: kind chat/group/room, target the receiver or the group or room id. */
    private static class Msg {
        String kind, target, id, sender, content, sendtime, filesize;
        /** The receivers that have not reported it yet. */
        final Set<String> pending = new HashSet<>();
    }

    private final JsonObject im;
    /** The users: the OA users, whose SequenceId is their IM id. */
    private final JsonArray users;
    private final Server broker = new Server();
    private final List<Msg> messages = new ArrayList<>();
    private final Set<String> online = ConcurrentHashMap.newKeySet();
    /** Uploaded files by download key: "msgid/name" for files, the stored name for photos. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    ImServer(HttpServer http, JsonObject data) throws IOException {
        im = data.getAsJsonObject("im");
        users = data.getAsJsonObject("oa").getAsJsonArray("users");
        http.createContext("/im/", this::http);
        // The OA interface MOAUserSync calls for a user it does not know, answered from the users
        http.createContext("/oa/OAWebService/Address_GetUserDetail_V6", this::userDetail);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(MQTT_PORT));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override public String getID() {
                return "im-relay";
            }

            @Override public void onSessionLoopError(Throwable e) {
            }

            @Override public void onPublish(InterceptPublishMessage m) {
                try {
                    if (SERVER_TOPIC.equals(m.getTopicName())) relay(m.getUsername(), m.getPayload().toString(UTF_8));
                } catch (RuntimeException e) {
                    System.err.println("im relay: dropped " + e);
                } finally {
                    m.getPayload().release();
                }
            }

            @Override public void onDisconnect(InterceptDisconnectMessage m) {
                if (m.getUsername() != null) online.remove(m.getUsername());
            }

            @Override public void onConnectionLost(InterceptConnectionLostMessage m) {
                if (m.getUsername() != null) online.remove(m.getUsername());
            }
        }));
    }

    void stop() {
        broker.stopServer();
    }

    // ---- the relay

    /**
     * Handles what user published on the server topic: a login or logout, a report (marks the
     * message ids delivered for the reporter), a removal by the group's manager, or a message,
     * which is kept for its receivers; removals and messages go on to the client topic.
     */
    private synchronized void relay(String user, String text) {
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        String key = o.keySet().iterator().next();
        String op = o.getAsJsonObject(key).keySet().iterator().next();
        JsonObject b = o.getAsJsonObject(key).getAsJsonObject(op);
        String kind = key.startsWith("group") ? "group" : key.startsWith("room") ? "room" : "chat";
        String type = "group".equals(kind) ? "1" : "2";
        if (op.equals("login") || op.equals("logout")) {
            if (op.equals("login")) online.add(str(b, "userid")); else online.remove(str(b, "userid"));
            return;
        }
        if (op.equals("reportmessage")) {
            // ack 3 is the sender's own copy of a one-to-one message; else the receiver reports
            String who = !"chat".equals(kind) ? str(b, "userid") : "3".equals(str(b, "ack")) ? str(b, "sender") : str(b, "receiver");
            for (String id : str(b, "id").split("\\|"))
                for (Msg m : messages) if (m.id.equals(id) && m.kind.equals(kind)) m.pending.remove(who);
            return;
        }
        if (op.startsWith("remove")) {
            JsonObject g = group(type, str(b, key.equals("rooms") ? "roomid" : "groupid"));
            if (g == null || !str(g, "manager").equals(user)) return;
            if (op.endsWith("member")) g.getAsJsonArray("members").remove(new JsonPrimitive(str(b, "memberid")));
            else im.getAsJsonArray("groups").remove(g);
            publish(text);
            return;
        }
        if (!b.has("id")) return; // a file report
        Msg m = new Msg();
        m.kind = kind;
        m.id = str(b, "id");
        m.sender = str(b, b.has("memberid") ? "memberid" : "sender");
        m.content = str(b, b.has("filename") ? "filename" : b.has("content") ? "content" : "superobjectcode");
        m.sendtime = str(b, b.has("uploadtime") ? "uploadtime" : "sendtime");
        m.filesize = str(b, "filesize");
        m.target = str(b, "chat".equals(kind) ? "receiver" : kind + "id");
        if ("chat".equals(kind)) {
            if (user("SequenceId", m.target) == null) return;
            m.pending.add(m.target);
        } else {
            JsonObject g = group(type, m.target);
            if (g == null || !members(g).contains(m.sender)) return;
            m.pending.addAll(members(g));
            m.pending.remove(m.sender);
        }
        messages.add(m);
        publish(text);
    }

    private void publish(String text) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(CLIENT_TOPIC).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(text, UTF_8)).build(), "standin-im");
    }

    // ---- data

    private JsonObject user(String field, String value) {
        for (JsonElement e : users)
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** The group (type 1) or room (type 2) with the id, or null. */
    private JsonObject group(String type, String id) {
        for (JsonElement e : im.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (str(g, "type").equals(type) && str(g, "id").equals(id)) return g;
        }
        return null;
    }

    private static List<String> members(JsonObject g) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("members")) list.add(e.getAsString());
        return list;
    }

    // ---- HTTP

    private void http(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/im".length());
        if (path.startsWith("/upload/")) {
            StandInServer.send(ex, upload(ex), "text/plain;charset=UTF-8");
        } else if (path.startsWith("/download/")) {
            String[] s = path.split("/");
            byte[] file = files.get(s[2].endsWith("file") ? s[s.length - 2] + "/" + s[s.length - 1] : s[s.length - 1]);
            ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (file != null) os.write(file);
            }
        } else if (path.equals("/admin/getservertime.php")) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            StandInServer.send(ex, f.format(new Date()), "text/plain;charset=UTF-8");
        } else {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                int at = kv.indexOf('=');
                if (at > 0) q.put(kv.substring(0, at), URLDecoder.decode(kv.substring(at + 1), UTF_8));
            }
            String xml;
            try {
                xml = "<errorcode>0</errorcode>" + call(path.replaceFirst("^/admin/(\\w+)\\.php$", "$1"), q);
            } catch (IllegalArgumentException e) {
                xml = "<errorcode>1</errorcode>" + tag("errormsg", e.getMessage());
            }
            StandInServer.send(ex, "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>" + xml + "</root>", "text/xml;charset=UTF-8");
        }
    }

    /** The XML calls at admin/<app>.php?userid=...; a bad input throws IllegalArgumentException. */
    private synchronized String call(String app, Map<String, String> q) {
        String userId = q.getOrDefault("userid", "");
        JsonObject u = user("SequenceId", userId);
        if (u == null) throw new IllegalArgumentException("没有该用户: " + userId);
        String type = q.getOrDefault("type", "");
        switch (app) {
        case "getofflinemessages":
            return offline(userId, "chat", q);
        case "getgroupofflinemessages":
            return offline(userId, "group", q);
        case "getroomofflinemessages":
            return offline(userId, "room", q);
        case "getuser":
            return "<user>" + tag("userguid", str(u, "UserGuid")) + "</user>";
        case "getuserloginstatus":
            return tag("loginstatus", online.contains(userId) ? "1" : "0");
        case "getgroups": { // the user's groups (type 1) or rooms (type 2)
            StringBuilder sb = new StringBuilder("<groups>");
            for (JsonElement e : im.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (str(g, "type").equals(type) && members(g).contains(userId))
                    sb.append("<group>").append(tag("groupid", str(g, "id"))).append(tag("groupname", str(g, "name"))).append("</group>");
            }
            return sb.append("</groups>").toString();
        }
        case "getgroupmembers": {
            JsonObject g = group(type, q.getOrDefault("groupid", ""));
            if (g == null || !members(g).contains(userId)) throw new IllegalArgumentException("没有该群组: " + q.get("groupid"));
            StringBuilder sb = new StringBuilder("<members>");
            for (String id : members(g)) {
                JsonObject m = user("SequenceId", id);
                sb.append("<member>").append(tag("memberid", id)).append(tag("name", m == null ? id : str(m, "DisplayName")))
                        .append(tag("ismanager", id.equals(str(g, "manager")) ? "1" : "0")).append("</member>");
            }
            return sb.append("</members>").toString();
        }
        default:
            throw new IllegalArgumentException("未知接口: " + app);
        }
    }

    /** The user's undelivered messages of a kind, oldest first, at most top (when given), by contact. */
    private String offline(String userId, String kind, Map<String, String> q) {
        int top = Integer.parseInt(q.getOrDefault("top", "0")), n = 0;
        Map<String, StringBuilder> contacts = new LinkedHashMap<>();
        for (Msg m : messages) {
            if (!m.kind.equals(kind) || !m.pending.contains(userId) || (top > 0 && n >= top)) continue;
            n++;
            contacts.computeIfAbsent("chat".equals(kind) ? m.sender : m.target, k -> new StringBuilder())
                    .append("<message>").append(tag("id", m.id)).append(tag("sender", m.sender)).append(tag("content", m.content))
                    .append(tag("sendtime", m.sendtime)).append(tag("filesize", m.filesize)).append("</message>");
        }
        StringBuilder sb = new StringBuilder("<contacts>");
        for (Map.Entry<String, StringBuilder> c : contacts.entrySet()) {
            sb.append("<contact>").append("chat".equals(kind) ? tag("userid", c.getKey()) : tag("userid", userId) + tag(kind + "id", c.getKey()))
                    .append("<messages>").append(c.getValue()).append("</messages></contact>");
        }
        return sb.append("</contacts>").toString();
    }

    /**
     * A multipart upload (sid, uptype, the file as upfile): keeps the file under the name the app
     * downloads it by (a photo, uptype 0, renamed name-msgid.ext) and answers "0".
     */
    private String upload(HttpExchange ex) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        Map<String, String> f = new HashMap<>();
        String fileName = null, file = null;
        for (String part : body.split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9)))) {
            int at = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (at < 0 || !name.find() || name.start() > at) continue;
            String value = part.substring(at + 4, Math.max(at + 4, part.length() - 2));
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, at));
            if (fn.find()) {
                fileName = new String(fn.group(1).getBytes(ISO_8859_1), UTF_8);
                file = value;
            } else {
                f.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
        String sid = f.getOrDefault("sid", "");
        if (sid.isEmpty() || file == null) return "缺少sid或文件";
        int dot = fileName.contains(".") ? fileName.lastIndexOf('.') : fileName.length();
        files.put("1".equals(f.get("uptype")) ? sid + "/" + fileName
                : fileName.substring(0, dot) + "-" + sid.replace("-", "") + fileName.substring(dot), file.getBytes(ISO_8859_1));
        return "0";
    }

    /** Address_GetUserDetail_V6: the IM user with the GUID ViewUserGuid as UserInfo. */
    private void userDetail(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            JsonObject p = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject().getAsJsonObject("paras");
            JsonObject u;
            synchronized (this) {
                u = p == null ? null : user("UserGuid", str(p, "ViewUserGuid"));
            }
            if (u == null) throw new IllegalArgumentException("没有该用户: " + (p == null ? "" : str(p, "ViewUserGuid")));
            JsonObject area = new JsonObject();
            JsonObject info = u.deepCopy();
            info.remove("Password");
            area.add("UserInfo", info);
            answer = StandInServer.envelope("1", "", area);
        } catch (RuntimeException e) {
            answer = StandInServer.envelope("0", String.valueOf(e.getMessage()), new JsonObject());
        }
        StandInServer.send(ex, answer.toString(), "application/json;charset=UTF-8");
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }
}
