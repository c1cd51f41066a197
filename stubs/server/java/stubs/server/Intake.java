// Stand-in for the intake services: the behaviour-log intake (log.example/log-agent/log, POST with a
// "topic" header), the push alias service (push.app.example), the share report
// (https uc.share-report.example) and the avatar upload (ca=User.UploadAvatar, a multipart form).
// They accept, store what they get, and let a run read it back through StubServers.logUploads(),
// StubServers.records() and StubServers.avatars().
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Intake {
    private Intake() {
    }

    static void handle(StubServers.Req r) throws Exception {
        Map<String, Object> st = StubServers.state();
        if (r.host.startsWith("log.") && r.path.equals("/log-agent/log") && r.method.equals("POST")) {
            String topic = r.ex.getRequestHeaders().getFirst("topic");
            StubServers.<Map.Entry<String, byte[]>>list(st, "logs").add(StubServers.entry(topic, r.body));
            r.reply(0, "ok", null);
        } else if (r.host.startsWith("push.") && r.path.equals("/cocoon/alias/gen")) {
            String alias = "alias" + (100000 + StubServers.list(st, "aliases").size());
            StubServers.list(st, "aliases").add(alias);
            record(st, "alias", r).put("alias", alias);
            r.reply(0, "ok", alias);
        } else if (r.host.startsWith("push.") && r.path.equals("/message/advice/addGidBaseInfo")) {
            boolean known = StubServers.list(st, "aliases").contains(r.p("cid"));
            record(st, "alias_bind", r);
            r.json(Json.obj("status", known ? 0 : 1, "msg", known ? "ok" : "unknown alias"));
        } else if (r.p("ca").equals("User.UploadAvatar") && r.method.equals("POST")) {
            avatar(st, r);
        } else if (r.host.startsWith("uc.share-report.") && r.path.equals("/user/scomm/share_report")) {
            record(st, "share_report", r);
            r.reply(0, "ok", null);
        } else {
            StubServers.send(r.ex, 404, "text/plain", new byte[0]);
        }
    }

    /** Keeps the form's "upfile" part when it is a JPEG or PNG picture and answers its new address. */
    private static void avatar(Map<String, Object> st, StubServers.Req r) throws Exception {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String name = null;
        byte[] file = new byte[0];
        if (type != null && type.contains("boundary=")) {
            for (String part : body.split("--" + Pattern.quote(type.substring(type.indexOf("boundary=") + 9)))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"upfile\"; filename=\"([^\"]*)\"").matcher(part);
                if (end >= 0 && m.find() && m.start() < end) {
                    name = m.group(1);
                    file = part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                }
            }
        }
        boolean jpeg = file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
        boolean png = file.length > 8 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        if (name == null || !jpeg && !png) {
            r.reply(1, "图片格式不正确", null);
            return;
        }
        List<Map.Entry<String, byte[]>> avatars = StubServers.list(st, "avatars");
        avatars.add(StubServers.entry(name, file));
        r.reply(0, "ok", Json.obj("avatar", "http://audio.example/img/avatar_" + avatars.size() + (jpeg ? ".jpg" : ".png"),
                "size", file.length));
    }

    private static Map<String, String> record(Map<String, Object> st, String kind, StubServers.Req r) {
        Map<String, String> m = new HashMap<>(r.params);
        m.put("kind", kind);
        StubServers.<Map<String, String>>list(st, "records").add(m);
        return m;
    }
}
