/*
 * Stand-in for the account server (test side), answering the app's requests under
 * /p6s/api/mgr/terminal/<op>/<key> on 127.0.0.1:8080 and :8090 (every account host name of the
 * code resolves here through stubs/hosts; any key is accepted). It keeps accounts, the
 * verification codes it "sends" (each is logged, so a user can read it), password-reset tokens
 * and third-party bindings, and answers with the statuses the screens handle:
 * code, vcode, fcode, rcode, register, sendmsg, modifyPwd, login, SendPhoneCode, SendEmailCode,
 * thirdEnroll, thirdLogin, thirdUnbind.
 */
package com.velleno.q_100.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountServer {

    public static final int[] PORTS = {8080, 8090};
    /** A code stays valid this long; a second request within a minute is refused. */
    static final long CODE_LIFE_MS = 180_000, RESEND_MS = 60_000;
    static final int MAX_CODES = 5;
    private static final String PHONE = "\\d{6,15}";
    private static final String EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    static final class Account {
        String name, pwd, country, mid = "1";
        int id;
    }

    static final class Code {
        String value;
        long sent;
        int count;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();      // "<type>:<phone|email>"
    private final Map<String, String> auths = new HashMap<>();    // reset token -> account
    private final Map<String, String> bindings = new HashMap<>(); // third-party uid -> account
    private final Map<String, String> sent = new HashMap<>();     // address -> last text sent
    private final Random random = new Random();
    private int nextId = 1000;

    /** Starts a fresh stand-in (no accounts) on both ports. */
    public static AccountServer start() throws IOException {
        AccountServer s = new AccountServer();
        for (int port : PORTS) {
            LocalHttp.serve(port, "/p6s/api/mgr/terminal/", s::handle);
        }
        return s;
    }

    /** The last code or password sent to a phone number or e-mail address, as logged. */
    public synchronized String lastSent(String address) {
        return sent.get(address);
    }

    public synchronized boolean hasAccount(String name) {
        return accounts.containsKey(name);
    }

    /** An account made as a registration makes it. */
    public synchronized void addAccount(String name, String pwd) {
        create(name, pwd, null);
    }

    /** The account's password now, null for no account. */
    public synchronized String password(String name) {
        Account a = accounts.get(name);
        return a == null ? null : a.pwd;
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        // /p6s/api/mgr/terminal/<op>/<key>
        String op = parts.length > 5 ? parts[5] : "";
        Map<String, String> p = LocalHttp.params(ex);
        JSONObject answer;
        synchronized (this) {
            answer = answer(op, p);
        }
        if (answer == null) {
            LocalHttp.reply(ex, 404, "{}");
        } else {
            LocalHttp.reply(ex, 200, answer.toString());
        }
    }

    private JSONObject answer(String op, Map<String, String> p) {
        switch (op) {
            case "code":
                return codeRequest(p.get("phone"), "2".equals(p.get("type")) ? "2" : "1");
            case "vcode":
                return phoneRegister(p.get("phone"), p.get("password"), p.get("code"));
            case "fcode":
                return phoneResetCheck(p.get("phone"), p.get("code"));
            case "rcode":
                return phoneReset(p.get("auth"), p.get("password"));
            case "register":
                return emailRegister(p.get("email"), p.get("pwd"), p.get("country"));
            case "sendmsg":
                return emailReset(p.get("email"));
            case "modifyPwd":
                return modify(p.get("account"), p.get("pwd"), p.get("npwd"));
            case "login":
                return login(p.get("account"), p.get("pwd"));
            case "SendPhoneCode":
                return sendPhoneCode(p.get("phone"), p.get("type"));
            case "SendEmailCode":
                return sendEmailCode(p.get("email"));
            case "thirdEnroll":
                return thirdEnroll(p.get("account"), p.get("attr2"), p.get("code"), p.get("mid"));
            case "thirdLogin":
                return thirdLogin(p.get("attr2"));
            case "thirdUnbind":
                return thirdUnbind(p.get("attr2"));
            default:
                return null;
        }
    }

    // ---- phone registration and reset (data holds the status) ----

    private JSONObject codeRequest(String phone, String type) {
        if (phone == null || !phone.matches(PHONE)) {
            return status("0", "2");
        }
        if ("1".equals(type) == accounts.containsKey(phone)) {
            return status("0", "3"); // registering a known number, or resetting an unknown one
        }
        int r = send(type, phone);
        return status("0", r == 0 ? "1" : r == 1 ? "4" : "5");
    }

    private JSONObject phoneRegister(String phone, String password, String code) {
        if (phone == null || !phone.matches(PHONE)) {
            return status("0", "2");
        }
        if (accounts.containsKey(phone)) {
            return status("0", "3");
        }
        if (password == null || password.isEmpty() || !use("1", phone, code)) {
            return status("0", "5");
        }
        create(phone, password, null);
        return status("0", "1");
    }

    private JSONObject phoneResetCheck(String phone, String code) {
        if (phone == null || !phone.matches(PHONE)) {
            return status("0", "2");
        }
        if (!accounts.containsKey(phone)) {
            return status("0", "3");
        }
        Code c = codes.get("2:" + phone);
        if (c != null && c.value.equals(code) && expired(c)) {
            return status("0", "4");
        }
        if (!use("2", phone, code)) {
            return status("0", "5");
        }
        String auth = UUID.randomUUID().toString();
        auths.put(auth, phone);
        return status("0", auth);
    }

    private JSONObject phoneReset(String auth, String password) {
        String name = auth == null ? null : auths.remove(auth);
        if (name == null || !accounts.containsKey(name)) {
            return status("0", "5");
        }
        if (password == null || password.isEmpty()) {
            return status("0", "2");
        }
        accounts.get(name).pwd = password;
        return status("0", "1");
    }

    // ---- e-mail registration and reset ----

    private JSONObject emailRegister(String email, String pwd, String country) {
        if (email == null || !email.matches(EMAIL) || pwd == null || pwd.isEmpty()) {
            return status("0", "0");
        }
        if (accounts.containsKey(email)) {
            return status("0", "3");
        }
        create(email, pwd, country);
        return status("0", "1");
    }

    /** Mails a new password to the account's address (logged). */
    private JSONObject emailReset(String email) {
        if (email == null || !email.matches(EMAIL)) {
            return status("0", "2");
        }
        Account a = accounts.get(email);
        if (a == null) {
            return status("0", "3");
        }
        a.pwd = String.valueOf(100000 + random.nextInt(900000));
        log(email, a.pwd, "new password");
        return status("0", "1");
    }

    // ---- password, login ----

    private JSONObject modify(String name, String pwd, String npwd) {
        if (isEmpty(name) || isEmpty(pwd) || isEmpty(npwd)) {
            return status("1", "1");
        }
        Account a = accounts.get(name);
        if (a == null || !a.pwd.equals(pwd)) {
            return status("1", "2");
        }
        a.pwd = npwd;
        return status("0", "1");
    }

    private JSONObject login(String name, String pwd) {
        if (isEmpty(name) || isEmpty(pwd)) {
            return status("1", "");
        }
        Account a = accounts.get(name);
        if (a == null) {
            return status("3", "");
        }
        if (!a.pwd.equals(pwd)) {
            return status("2", "");
        }
        return session(a);
    }

    // ---- third-party binding (code holds the status) ----

    private JSONObject sendPhoneCode(String phone, String type) {
        if (isEmpty(phone) || isEmpty(type)) {
            return status("1", "");
        }
        if (!phone.matches(PHONE)) {
            return status("2", "");
        }
        if ("2".equals(type) && !accounts.containsKey(phone)) {
            return status("3", "");
        }
        int r = send(type, phone);
        return status(r == 0 ? "0" : r == 1 ? "4" : "7", "");
    }

    private JSONObject sendEmailCode(String email) {
        if (isEmpty(email)) {
            return status("4", "");
        }
        if (!email.matches(EMAIL)) {
            return status("2", "");
        }
        int r = send("3", email);
        return r == 0 ? status("0", "0") : status("1", "5");
    }

    private JSONObject thirdEnroll(String name, String uid, String code, String mid) {
        if (isEmpty(name) || isEmpty(uid) || isEmpty(code)) {
            return status("1", "");
        }
        if (!name.matches(PHONE) && !name.matches(EMAIL)) {
            return status("7", "");
        }
        if (bindings.containsKey(uid)) {
            return status("2", "");
        }
        Code c = codes.get("3:" + name);
        boolean email = name.contains("@");
        if (c != null && c.value.equals(code) && expired(c)) {
            return status(email ? "5" : "3", "");
        }
        if (!use("3", name, code)) {
            return status("4", "");
        }
        Account a = accounts.get(name);
        if (a == null) {
            a = create(name, "", null);
        }
        if (!isEmpty(mid)) {
            a.mid = mid;
        }
        bindings.put(uid, name);
        return status("0", "");
    }

    private JSONObject thirdLogin(String uid) {
        if (isEmpty(uid)) {
            return status("1", "");
        }
        String name = bindings.get(uid);
        if (name == null || !accounts.containsKey(name)) {
            return status("2", "");
        }
        return session(accounts.get(name));
    }

    private JSONObject thirdUnbind(String uid) {
        if (isEmpty(uid)) {
            return status("1", "");
        }
        return status(bindings.remove(uid) == null ? "2" : "0", "");
    }

    // ---- helpers ----

    private Account create(String name, String pwd, String country) {
        Account a = new Account();
        a.name = name;
        a.pwd = pwd;
        a.country = isEmpty(country) ? "China_Asia" : country;
        a.id = nextId++;
        accounts.put(name, a);
        return a;
    }

    /** 0 sent, 1 one still fresh (within a minute), 2 too many. */
    private int send(String type, String to) {
        Code c = codes.get(type + ":" + to);
        long now = System.currentTimeMillis();
        if (c != null && now - c.sent < RESEND_MS) {
            return 1;
        }
        if (c != null && c.count >= MAX_CODES) {
            return 2;
        }
        if (c == null) {
            c = new Code();
            codes.put(type + ":" + to, c);
        }
        c.value = String.valueOf(100000 + random.nextInt(900000));
        c.sent = now;
        c.count++;
        log(to, c.value, "verification code");
        return 0;
    }

    /** True and the code is used up when it is the one sent and not expired. */
    private boolean use(String type, String to, String value) {
        Code c = codes.get(type + ":" + to);
        if (c == null || c.value == null || !c.value.equals(value) || expired(c)) {
            return false;
        }
        c.value = null;
        return true;
    }

    private static boolean expired(Code c) {
        return System.currentTimeMillis() - c.sent > CODE_LIFE_MS;
    }

    private void log(String to, String text, String what) {
        sent.put(to, text);
        System.out.println("account stand-in: " + what + " for " + to + ": " + text);
    }

    private static JSONObject session(Account a) {
        JSONObject data = new JSONObject();
        JSONObject o = new JSONObject();
        try {
            data.put("account", a.name).put("country", a.country).put("id", String.valueOf(a.id)).put("mid", a.mid);
            o.put("code", "0").put("data", data);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONObject status(String code, String data) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code).put("data", data);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
