// Stand-in for the sign-in services (https uc.account.example, uc.bookapp.example): auto register,
// fill in a missing zyeid, profile, phone code send, login by phone code, by password or by auth
// code, third-party binding, password reset, auth code generation. It keeps the accounts it
// registers and the codes it "sends" in memory. It issues no session token: the app's token is
// sealed with the vendor's keys, which this stand-in does not have, so the account stays token-less.
package stubs.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SignIn {
    private static final SecureRandom RANDOM = new SecureRandom();

    private SignIn() {
    }

    static Map<String, String> codes(Map<String, Object> st) {
        return StubServers.map(st, "codes");
    }

    static void handle(StubServers.Req r) throws Exception {
        Map<String, Object> st = StubServers.state();
        Map<String, Map<String, String>> accounts = StubServers.map(st, "accounts");
        Map<String, String> sids = StubServers.map(st, "pcode_sids");
        Map<String, String> authCodes = StubServers.map(st, "auth_codes");
        Map<String, String> a = accounts.get(r.p("user_name"));
        synchronized (accounts) {
            switch (r.path) {
                case "/user/slogin/auto": {
                    Map<String, String> found = null;
                    for (Map<String, String> x : accounts.values()) {
                        if ("auto".equals(x.get("reg_type")) && x.get("imei").equals(r.p("imei"))) found = x;
                    }
                    if (found == null) found = create(accounts, "auto", r.p("imei"), "");
                    if ("1".equals(r.p("is_create_zyeid")) && found.get("zyeid").isEmpty()) found.put("zyeid", zyeid());
                    Map<String, Object> body = account(found);
                    body.put("usertoken", body.remove("token"));
                    r.reply(0, "OK", body);
                    return;
                }
                case "/user/szyeid/get_on_empty_set":
                    if (a == null) break;
                    if (a.get("zyeid").isEmpty()) a.put("zyeid", zyeid());
                    r.reply(0, "ok", Json.obj("zyeid", a.get("zyeid")));
                    return;
                case "/user/scomm/user_info":
                    if (a == null) break;
                    r.reply(0, "ok", Json.obj("nick", a.get("nick"), "avatar", a.get("avatar"), "phone", a.get("phone")));
                    return;
                case "/user/spcode/send": {
                    String phone = r.p("phone");
                    if (!phone.matches("1\\d{10}")) {
                        r.reply(30003, "手机号码格式不正确", Json.obj());
                    } else if ("1".equals(r.p("flag")) && byPhone(accounts, phone) == null) {
                        r.reply(30005, "该手机号未注册", Json.obj());
                    } else {
                        codes(st).put(phone, String.valueOf(100000 + RANDOM.nextInt(900000)));
                        r.reply(0, "ok", Json.obj("interval", 60, "remains", 60));
                    }
                    return;
                }
                case "/user/slogin/phone": {
                    String phone = r.p("phone");
                    String code = codes(st).get(phone);
                    if (code == null || !code.equals(r.p("pcode"))) {
                        r.reply(30001, "验证码错误", null);
                        return;
                    }
                    codes(st).remove(phone);
                    Map<String, String> x = byPhone(accounts, phone);
                    boolean newlyBound = false;
                    if (x == null && a != null && a.get("phone").isEmpty() && "1".equals(r.p("is_bindme"))) {
                        x = a;
                        x.put("phone", phone);
                        newlyBound = true;
                    } else if (x == null) {
                        x = create(accounts, "phone", r.p("imei"), phone);
                        newlyBound = true;
                    }
                    String sid = Long.toHexString(RANDOM.nextLong());
                    sids.put(sid, x.get("name"));
                    Map<String, Object> body = account(x);
                    body.put("pcode_sid", sid);
                    body.put("is_newly_bind", newlyBound);
                    r.reply(0, "ok", body);
                    return;
                }
                case "/user/slogin": {
                    Map<String, String> x = a != null ? a : byPhone(accounts, r.p("user_name"));
                    if (x == null || x.get("password").isEmpty() || !x.get("password").equals(r.p("password"))) {
                        r.reply(30006, "用户名或密码错误", null);
                    } else {
                        r.reply(0, "ok", account(x));
                    }
                    return;
                }
                case "/user/spassword/ssreset": {
                    Map<String, String> x = accounts.get(String.valueOf(sids.remove(r.p("pcode_sid"))));
                    if (x == null || r.p("password").length() < 6) {
                        r.reply(x == null ? 30002 : 30023, x == null ? "验证已过期，请重新获取验证码" : "密码至少6位", null);
                    } else {
                        x.put("password", r.p("password"));
                        r.reply(0, "ok", null);
                    }
                    return;
                }
                case "/user/slogin/binding":
                    // The third-party details are sealed for the vendor; the binding is kept as sent.
                    if (a == null) break;
                    a.put("binding", r.p("bindinfo"));
                    r.reply(0, "ok", account(a));
                    return;
                case "/open/authcode/generate": {
                    if (a == null) break;
                    String code = Long.toHexString(RANDOM.nextLong());
                    authCodes.put(code, a.get("name"));
                    r.reply(0, "ok", Json.obj("authorization_code", code));
                    return;
                }
                case "/user/slogin/authcode": {
                    String name = authCodes.remove(r.p("auth_code"));
                    if (name == null || !name.equals(r.p("user_name"))) {
                        r.reply(6, "授权码无效", null);
                    } else {
                        r.reply(0, "ok", account(accounts.get(name)));
                    }
                    return;
                }
                default:
                    StubServers.send(r.ex, 404, "text/plain", new byte[0]);
                    return;
            }
        }
        r.reply(7, "用户不存在", null);
    }

    private static Map<String, String> create(Map<String, Map<String, String>> accounts, String type, String imei, String phone) {
        Map<String, String> x = new ConcurrentHashMap<>();
        String name = "u" + (10000001 + accounts.size());
        x.put("name", name);
        x.put("reg_type", type);
        x.put("nick", "听友" + name.substring(1));
        x.put("imei", imei);
        x.put("phone", phone);
        x.put("password", "");
        x.put("zyeid", "");
        x.put("avatar", "http://audio.example/img/avatar.png");
        accounts.put(name, x);
        return x;
    }

    private static Map<String, String> byPhone(Map<String, Map<String, String>> accounts, String phone) {
        for (Map<String, String> x : accounts.values()) {
            if (!phone.isEmpty() && phone.equals(x.get("phone"))) return x;
        }
        return null;
    }

    private static String zyeid() {
        return "z" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static Map<String, Object> account(Map<String, String> x) {
        return Json.obj("name", x.get("name"), "reg_type", x.get("reg_type"), "token", "", "nick", x.get("nick"),
                "avatar", x.get("avatar"), "phone", x.get("phone"), "zyeid", x.get("zyeid"));
    }
}
