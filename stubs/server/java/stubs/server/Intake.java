// Stand-in for the intake services: the behaviour-log intake (log.example/log-agent/log, POST with a
// "topic" header), the push alias service (push.app.example) and the share report
// (https uc.share-report.example). They accept, store what they get, and let a run read it back
// through StubServers.logUploads() and StubServers.records().
package stubs.server;

import java.util.HashMap;
import java.util.Map;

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
        } else if (r.host.startsWith("uc.share-report.") && r.path.equals("/user/scomm/share_report")) {
            record(st, "share_report", r);
            r.reply(0, "ok", null);
        } else {
            StubServers.send(r.ex, 404, "text/plain", new byte[0]);
        }
    }

    private static Map<String, String> record(Map<String, Object> st, String kind, StubServers.Req r) {
        Map<String, String> m = new HashMap<>(r.params);
        m.put("kind", kind);
        StubServers.<Map<String, String>>list(st, "records").add(m);
        return m;
    }
}
