// Stand-in for the app's cloud server, which commands real air conditioners and so is not rebuilt
// here. This class keeps the server's state in memory (loaded from seed.json) and answers each
// posted "cmd" from it; CloudServer carries the HTTP side.
package cloud;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CloudCommands {
    static final String EXPIRED = "sys:-10000";
    static final long SESSION_IDLE_MS = 30 * 60 * 1000L;
    static final int CODES_PER_DAY = 5;
    /** Commands answered without a logged-in session. */
    private static final Set<Integer> OPEN = new HashSet<>(Arrays.asList(0, 100000, 50002, 50003, 50023,
            90100, 100001, 110019, 110023, 100002, 13006, 13007, 90200, 50005, 90002, 10200, 50001, 90280,
            110016, 12014));
    private static final String DEFAULT_STATUS = "{\"acSwitch\":0,\"workMode\":0,\"acMode\":0,\"acTemperature\":26,"
            + "\"airSpeed\":0,\"indoorTemperature\":27,\"outdoorTemperature\":30,\"humidity\":\"55\",\"insideSwing\":0,"
            + "\"outsideSwing\":0,\"eh\":\"-1\",\"sleepmode\":0,\"cusSleepId\":\"\",\"cusProfileIndex\":0,"
            + "\"cusSleepWorkMode\":0,\"cadapt\":0,\"cloudmode\":\"\"}";
    private static final String[] UNIT_KEYS = {"id", "regcode", "vefcode", "name", "model", "addr", "addr_id",
            "addr_name", "market", "networktype", "gprs_no", "date", "heat_cap2", "refrig_cap2", "energy_eff2"};
    private static final String[] RECORD_KEYS = {"conditionInfoId", "conditionInfoName", "regnum", "mobileno",
            "userName", "addr_name", "addr_id", "location", "address", "s_addr_name", "s_addr_id", "s_address",
            "d_addr_name", "d_addr_id", "d_address", "subs_time", "details", "new_time"};
    private static final String[] MODES = {"automatic", "cooling", "dehumidifying", "fan", "heating"};

    static final class Sess {
        final String id;
        String uid, otherType, otherId, mail, mailCode;
        long last = System.currentTimeMillis();
        Sess(String id) { this.id = id; }
    }

    final JSONObject db;
    private final Map<String, Sess> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> codeCounts = new HashMap<>();
    private final Set<String> confirmedMails = new HashSet<>();
    private final Random random = new Random();
    private int seq = 1000;
    String lastCode;

    // The request being answered; post() is synchronized, so one request at a time.
    private int cmd;
    private JSONObject q, me;
    private Sess s;
    private String base;

    CloudCommands(JSONObject seed) throws JSONException {
        db = seed;
        for (String k : new String[] {"accounts", "units", "groups", "leavewords", "notices", "ads", "addresses",
                "languages", "sleepModes", "sleepParams"})
            if (!db.has(k)) db.put(k, new JSONArray());
        if (!db.has("records")) db.put("records", new JSONObject());
        for (JSONObject u : list(db.getJSONArray("units"))) {
            JSONObject st = new JSONObject(DEFAULT_STATUS), given = u.optJSONObject("status");
            if (given != null) for (Iterator<String> it = given.keys(); it.hasNext();) {
                String k = it.next();
                st.put(k, given.get(k));
            }
            u.put("status", st);
            if (!u.has("shares")) u.put("shares", new JSONArray());
        }
    }

    // ---- sessions -------------------------------------------------------------------------------

    synchronized Sess session(String sid) {
        Sess found = sid == null ? null : sessions.get(sid);
        if (found != null && System.currentTimeMillis() - found.last > SESSION_IDLE_MS) {
            sessions.remove(sid);
            found = null;
        }
        if (found != null) found.last = System.currentTimeMillis();
        return found;
    }

    private Sess newSession() {
        sessions.values().removeIf(x -> System.currentTimeMillis() - x.last > SESSION_IDLE_MS);
        String id;
        do id = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase(Locale.ROOT);
        while (sessions.containsKey(id));
        Sess n = new Sess(id);
        sessions.put(id, n);
        return n;
    }

    synchronized void expireSessions() { sessions.clear(); }

    /**
     * Answers one posted jsonString. sid is the JSESSIONID the client sent (may be null); out[0]
     * gets the session id the answer belongs to, which is new after a login or when sid was
     * unknown or expired.
     */
    synchronized String post(String jsonString, String sid, String baseUrl, String[] out) {
        JSONObject req;
        try {
            req = new JSONObject(jsonString == null ? "" : jsonString);
        } catch (JSONException e) {
            req = null;
        }
        cmd = req == null ? 0 : req.optInt("cmd");
        s = cmd == 100000 || cmd == 50002 ? null : session(sid);
        if (s == null) s = newSession();
        out[0] = s.id;
        q = req;
        base = baseUrl;
        me = s.uid == null ? null : accountBy("userid", s.uid);
        try {
            if (q == null) return fail("Empty or malformed request").toString();
            if (me == null && !OPEN.contains(cmd))
                return reply(-10000, EXPIRED + " Your session has expired, please log in again").toString();
            return dispatch().toString();
        } catch (JSONException | RuntimeException e) {
            System.err.println("cloud stand-in: cmd " + cmd + ": " + e);
            return "{\"result\":{\"cmd\":" + cmd + ",\"code\":1,\"errmsg\":\"Bad request\"}}";
        }
    }

    private JSONObject dispatch() throws JSONException {
        switch (cmd) {
            case 100000: return login();
            case 50002: return otherLogin();
            case 50003: return associate();
            case 50023: return confirmAssociation();
            case 90100: return sendCode();
            case 100001: return register();
            case 110019: return registerByEmail();
            case 110023: return forgotByEmail();
            case 100002: return resetBySms();
            case 13006: return taken("tel", q.optString("phone"), "This phone number is already registered");
            case 13007: return taken("email", q.optString("email"), "This e-mail address is already registered");
            case 12013: return checkUser();
            case 13000: return profile(ok(""));
            case 13004: return setProfile();
            case 13001: return setPassword();
            case 13003: return setPhone();
            case 13005: return setEmail();
            case 10001: case 12000: case 12004: return unitList();
            case 110015: return bind();
            case 110016: return regcodeBound();
            case 12014: return checkRegcode();
            case 12003: case 110014: return editUnit();
            case 12015: return unitAddr();
            case 12002: return unbind();
            case 12010: case 12012: return lock();
            case 110021: return share();
            case 12011: return sharedUsers();
            case 12007: return unshareUsers();
            case 12008: return assigned();
            case 12009: return assign();
            case 10002: case 10003: case 10004: case 10007: case 10008: case 10009: case 10010: case 10011:
            case 10012: case 10013: case 10014: case 10015: case 17201: case 100004: return control();
            case 100003: return recent();
            case 11000: case 11001: case 11002: case 11003: case 11005: return sleep();
            case 11100: case 11101: case 11102: case 11103: case 11104: return diagnosis();
            case 11200: case 11201: return autoUpdate();
            case 30001: case 30002: case 30003: case 30004: case 30006: return timers();
            case 50012: case 50004: return extensions();
            case 50017: case 50018: return pm25();
            case 50019: return hint();
            case 50020: case 50021: return alarms();
            case 50013: case 50014: case 50015: case 50016: case 50007: return groups();
            case 21000: case 21001: case 21002: case 22000: return leaveWords();
            case 110028: case 110029: case 110030: return notices();
            case 50005: return ads();
            case 90200: return copyInto(ok(""), db.optJSONObject("version"));
            case 90280: return weather();
            case 90002: return addresses();
            case 10200: return ok("").put("content", db.getJSONArray("languages"));
            case 50001: return ok("").put("content", new JSONObject().put("priCodes", db.optString("priCodes")));
            default:
                if (cmd >= 23000 && cmd <= 26004 && cmd % 1000 <= 4) return records();
                return fail("Unknown command " + cmd);
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    private JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("cmd", cmd).put("code", code).put("errmsg", msg));
    }

    private JSONObject ok(String msg) throws JSONException { return reply(0, msg); }

    private JSONObject fail(String msg) throws JSONException { return reply(1, msg); }

    private static JSONObject res(JSONObject r) { return r.optJSONObject("result"); }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    private static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    private static JSONObject copyInto(JSONObject to, JSONObject from) throws JSONException {
        if (from != null) for (Iterator<String> it = from.keys(); it.hasNext();) {
            String k = it.next();
            to.put(k, from.get(k));
        }
        return to;
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (v.equals(a.optString(i))) return true;
        return false;
    }

    private static void removeValue(JSONArray a, String v) {
        for (int i = a.length() - 1; i >= 0; i--) if (v.equals(a.optString(i))) a.remove(i);
    }

    private String newId(String prefix) { return prefix + (++seq); }

    private static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date()); }

    private String uid() { return me.optString("userid"); }

    private String p(String key) { return q.optString(key).trim(); }

    /** Integer request value within lo..hi, or null when absent or out of range. */
    private Integer in(String key, int lo, int hi) {
        if (!q.has(key)) return null;
        int v = q.optInt(key, Integer.MIN_VALUE);
        return v < lo || v > hi ? null : v;
    }

    private static String lastSegment(String path) {
        String[] parts = path.split("/");
        return parts.length == 0 ? "" : parts[parts.length - 1];
    }

    // ---- accounts -------------------------------------------------------------------------------

    private JSONObject accountBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject a : list(db.optJSONArray("accounts")))
            if (value.equalsIgnoreCase(a.optString(field))) return a;
        return null;
    }

    /** Finds an account by any login name: phone, e-mail, account name or user id. */
    private JSONObject findAccount(String login) {
        for (String f : new String[] {"tel", "email", "account", "userid"}) {
            JSONObject a = accountBy(f, login);
            if (a != null) return a;
        }
        return null;
    }

    private JSONObject newAccount(String tel, String email, String password, String name) throws JSONException {
        JSONObject a = new JSONObject().put("userid", newId("u")).put("account", "").put("tel", tel)
                .put("email", email).put("password", password).put("name", name).put("birthday", "")
                .put("addr_name", "").put("addr_id", "").put("addr", "").put("others", new JSONObject());
        db.getJSONArray("accounts").put(a);
        return a;
    }

    private String issueCode(String account) {
        lastCode = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(account, lastCode);
        return lastCode;
    }

    /** A code is good once: the one last issued to that account. */
    private boolean checkCode(String account, String code) {
        if (code == null || code.trim().isEmpty() || !code.trim().equals(codes.get(account))) return false;
        codes.remove(account);
        return true;
    }

    synchronized boolean confirmMail(String account, String code) {
        if (code == null || !code.equals(codes.get(account))) return false;
        confirmedMails.add(account + "|" + code);
        return true;
    }

    private JSONObject login() throws JSONException {
        String acc = p("account"), pwd = q.optString("password");
        JSONObject a = findAccount(acc);
        if (acc.isEmpty() || pwd.isEmpty() || a == null || !pwd.equals(a.optString("password"))) {
            JSONObject r = fail(acc.isEmpty() || pwd.isEmpty() ? "Please enter your account and password"
                    : "Wrong account or password");
            res(r).put("uid", "");
            return r;
        }
        s.uid = a.getString("userid");
        JSONObject r = ok("Login succeeded");
        res(r).put("uid", s.uid);
        return r;
    }

    private JSONObject otherLogin() throws JSONException {
        String type = p("loginType"), id = p("otherId");
        if (id.isEmpty()) return fail("Third-party sign-in failed");
        JSONObject r;
        for (JSONObject a : list(db.getJSONArray("accounts"))) {
            JSONObject others = a.optJSONObject("others");
            if (others != null && id.equals(others.optString(type))) {
                s.uid = a.getString("userid");
                r = ok("Login succeeded");
                res(r).put("uid", s.uid);
                return r;
            }
        }
        s.otherType = type;
        s.otherId = id;
        r = reply(2, "Please associate this sign-in with an account");
        res(r).put("uid", "");
        return r;
    }

    private JSONObject link(JSONObject a) throws JSONException {
        JSONObject others = a.optJSONObject("others");
        if (others == null) a.put("others", others = new JSONObject());
        others.put(s.otherType, s.otherId);
        s.uid = a.getString("userid");
        s.mail = null;
        JSONObject r = ok("Account associated");
        res(r).put("uid", s.uid);
        return r;
    }

    private JSONObject associate() throws JSONException {
        if (q.has("otherId")) {
            s.otherType = p("loginType");
            s.otherId = p("otherId");
        }
        if (s.otherId == null || s.otherId.isEmpty()) return fail("Please sign in with the third-party account first");
        String acc = p("account");
        if (q.optInt("accountType") == 0) {
            if (!checkCode(acc, q.optString("vcode"))) return fail("Wrong verification code");
            JSONObject a = accountBy("tel", acc);
            return link(a != null ? a : newAccount(acc, "", "", acc));
        }
        if (!acc.contains("@")) return fail("Please enter a valid e-mail address");
        s.mail = acc;
        s.mailCode = issueCode(acc);
        return ok("A confirmation mail has been sent to " + acc);
    }

    private JSONObject confirmAssociation() throws JSONException {
        if (s.mail == null || s.otherId == null) return fail("No association is waiting for confirmation");
        if (!confirmedMails.contains(s.mail + "|" + s.mailCode))
            return fail("Please open the link in the confirmation mail first");
        JSONObject a = accountBy("email", s.mail);
        return link(a != null ? a : newAccount("", s.mail, "", s.mail));
    }

    private JSONObject sendCode() throws JSONException {
        String acc = p("account");
        if (acc.isEmpty()) return fail("Please enter a phone number");
        boolean exists = findAccount(acc) != null;
        if (q.optInt("check") == 1 && !exists) return fail("This account is not registered");
        if (q.optInt("check") == 2 && exists) return fail("This phone number is already registered");
        String key = acc + "|" + now("yyyy-MM-dd");
        int sent = codeCounts.getOrDefault(key, 0);
        if (sent >= CODES_PER_DAY) return fail("At most " + CODES_PER_DAY + " verification codes can be sent a day");
        codeCounts.put(key, sent + 1);
        issueCode(acc);
        JSONObject r = ok("Verification code sent");
        res(r).put("vefcount", CODES_PER_DAY - sent - 1);
        return r;
    }

    private JSONObject register() throws JSONException {
        String tel = p("tel"), pwd = q.optString("password"), email = p("email");
        if (tel.isEmpty() || pwd.isEmpty()) return fail("Phone number and password are required");
        if (pwd.length() < 6) return fail("The password must have at least 6 characters");
        if (findAccount(tel) != null) return fail("This phone number is already registered");
        if (!email.isEmpty() && findAccount(email) != null) return fail("This e-mail address is already registered");
        if (!checkCode(tel, q.optString("tel_vef_code"))) return fail("Wrong verification code");
        JSONObject a = newAccount(tel, email, pwd, p("name").isEmpty() ? tel : p("name"));
        for (String k : new String[] {"birthday", "addr_name", "addr_id", "addr"}) a.put(k, p(k));
        // a unit scanned at registration ("aircondcode") is bound to the new account when free
        JSONObject unit = p("aircondcode").isEmpty() ? null : unitBy("regcode", p("aircondcode"));
        if (unit != null && unit.optString("owner").isEmpty()) unit.put("owner", a.getString("userid")).put("shares", new JSONArray());
        return ok("Registration succeeded");
    }

    private JSONObject registerByEmail() throws JSONException {
        String email = p("email"), pwd = q.optString("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid e-mail address");
        if (pwd.length() < 6) return fail("The password must have at least 6 characters");
        if (findAccount(email) != null) return fail("This e-mail address is already registered");
        newAccount("", email, pwd, email.substring(0, email.indexOf('@')));
        return ok("Registration succeeded");
    }

    private JSONObject forgotByEmail() throws JSONException {
        if (accountBy("email", p("email")) == null) return fail("This e-mail address is not registered");
        return ok("A mail to reset your password has been sent to " + p("email"));
    }

    private JSONObject resetBySms() throws JSONException {
        String tel = p("tel"), pwd = q.optString("pwd");
        JSONObject a = accountBy("tel", tel);
        if (a == null) return fail("This phone number is not registered");
        if (pwd.length() < 6) return fail("The password must have at least 6 characters");
        if (!checkCode(tel, q.optString("tel_vef_code"))) return fail("Wrong verification code");
        a.put("password", pwd);
        return ok("Your new password is set, please remember it");
    }

    private JSONObject taken(String field, String value, String msg) throws JSONException {
        if (value.trim().isEmpty()) return reply(2, "Nothing to check");
        return accountBy(field, value.trim()) != null ? fail(msg) : ok("Available");
    }

    private JSONObject checkUser() throws JSONException {
        String who = q.has("email") ? p("email") : p("phone");
        JSONObject a = findAccount(who);
        return a == null ? fail("No user is registered with " + who) : ok("User found: " + a.optString("name"));
    }

    private JSONObject profile(JSONObject r) throws JSONException {
        JSONObject c = new JSONObject().put("pwd", "").put("userid", uid());
        for (String k : new String[] {"name", "tel", "email", "addr_name", "addr_id", "addr", "birthday"})
            c.put(k, me.optString(k));
        return r.put("content", c);
    }

    private JSONObject setProfile() throws JSONException {
        if (p("name").isEmpty()) return fail("The name must not be empty");
        String birthday = p("birthday");
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}( 00:00:00)?"))
            return fail("The birthday must be written as yyyy-MM-dd");
        for (String k : new String[] {"name", "addr_name", "addr_id", "addr"}) me.put(k, p(k));
        me.put("birthday", birthday.isEmpty() || birthday.contains(" ") ? birthday : birthday + " 00:00:00");
        return profile(ok("Profile saved"));
    }

    private JSONObject setPassword() throws JSONException {
        if (!q.optString("old_pwd").equals(me.optString("password"))) return fail("The old password is wrong");
        String pwd = q.optString("new_pwd");
        if (pwd.length() < 6 || pwd.length() > 18) return fail("The password must have 6 to 18 characters");
        me.put("password", pwd);
        return ok("Password changed, please log in again");
    }

    private JSONObject setPhone() throws JSONException {
        String tel = p("tel");
        if (tel.isEmpty()) return fail("Please enter the new phone number");
        if (accountBy("tel", tel) != null) return fail("This phone number is already registered");
        if (!checkCode(tel, q.optString("vefcode"))) return fail("Wrong verification code");
        me.put("tel", tel);
        return ok("Phone number changed, please log in again");
    }

    private JSONObject setEmail() throws JSONException {
        if (!q.optString("pwd").equals(me.optString("password"))) return fail("Wrong password");
        String email = p("email");
        if (!email.contains("@")) return fail("Please enter a valid e-mail address");
        if (accountBy("email", email) != null) return fail("This e-mail address is already registered");
        me.put("email", email);
        return ok("E-mail address changed");
    }

    // ---- units ----------------------------------------------------------------------------------

    private JSONObject unitBy(String field, String value) {
        for (JSONObject u : list(db.optJSONArray("units"))) if (value.equals(u.optString(field))) return u;
        return null;
    }

    private boolean mine(JSONObject u) { return uid().equals(u.optString("owner")); }

    private boolean visible(JSONObject u) { return mine(u) || contains(u.optJSONArray("shares"), uid()); }

    private List<JSONObject> myUnits() {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject u : list(db.optJSONArray("units"))) if (!u.optString("owner").isEmpty() && visible(u)) l.add(u);
        return l;
    }

    /** A unit this user sees, by record id ("id") or registration code ("regcode"). */
    private JSONObject myUnit(String field, String value) {
        JSONObject u = unitBy(field, value.trim());
        return u != null && !u.optString("owner").isEmpty() && visible(u) ? u : null;
    }

    private JSONObject unitEntry(JSONObject u) throws JSONException {
        JSONObject e = new JSONObject(), st = u.getJSONObject("status");
        for (String k : UNIT_KEYS) e.put(k, u.opt(k) == null ? "" : u.opt(k));
        JSONObject owner = accountBy("userid", u.optString("owner"));
        e.put("mainUser", mine(u) ? 1 : 0).put("suser", owner == null ? "" : owner.optString("name"))
                .put("tel", owner == null ? "" : owner.optString("tel"))
                .put("email", owner == null ? "" : owner.optString("email"))
                .put("acSwitch", st.optInt("acSwitch")).put("offline", u.optBoolean("offline"))
                .put("eh", st.optString("eh"));
        return addUnitState(e, u);
    }

    /** The fields that both the unit list and the status reply carry. */
    private JSONObject addUnitState(JSONObject c, JSONObject u) throws JSONException {
        c.put("lock", u.optInt("lock")).put("airShield", u.optInt("airShield")).put("tmLock", u.optInt("tmLock"))
                .put("tmLockDes", u.optString("tmLockDes")).put("regionCode", lastSegment(u.optString("addr_id")))
                .put("tempType", u.optInt("tempType"));
        for (int type = 0; type < 2; type++) {
            JSONObject open = null;
            for (JSONObject a : list(u.optJSONArray("alarms")))
                if (a.optInt("type") == type && a.optInt("status") == 0) open = a;
            String f = type == 0 ? "fh" : "fd";
            c.put(type == 0 ? "isFh" : "isFd", open == null ? 0 : 1).put(f + "TipSec", 30)
                    .put(f + "msg", open == null ? "" : open.optString("msg"))
                    .put(type == 0 ? "fid" : "did", open == null ? "" : open.optString("tid"));
        }
        return c;
    }

    private JSONObject unitList() throws JSONException {
        int size = Math.max(1, q.optInt("pageSize", 10)), no = Math.max(1, q.optInt("pageNo", 1));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject u : myUnits())
            if (cmd != 12004 || (u.optString("name").contains(p("name")) && u.optString("regcode").contains(p("code"))))
                all.add(u);
        JSONArray content = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) {
            JSONObject u = all.get(i);
            if (cmd == 10001) {
                content.put(new JSONObject().put("id", u.optString("regcode")).put("name", u.optString("name"))
                        .put("status", u.optBoolean("offline") ? 2 : u.getJSONObject("status").optInt("acSwitch"))
                        .put("airShield", u.optInt("airShield")).put("lock", u.optInt("lock"))
                        .put("tmLock", u.optInt("tmLock")).put("addr", u.optString("addr")).put("model", u.optString("model")));
            } else {
                content.put(unitEntry(u));
            }
        }
        return ok("").put("pageCount", Math.max(1, (all.size() + size - 1) / size)).put("content", content);
    }

    private void setAddress(JSONObject u) throws JSONException {
        for (String k : new String[] {"addr_name", "addr_id", "addr"}) if (q.has(k)) u.put(k, p(k));
    }

    private JSONObject bind() throws JSONException {
        String reg = p("regcode");
        if (reg.isEmpty()) return fail("Please enter the registration code");
        JSONObject u = unitBy("regcode", reg);
        if (u == null) return fail("Unknown registration code " + reg);
        if (!u.optString("vefcode").equals(p("vefcode"))) return fail("Wrong verification code for this unit");
        if (mine(u)) return fail("You have already bound this unit");
        if (!u.optString("owner").isEmpty()) return fail("This unit is already bound to another user");
        u.put("owner", uid()).put("shares", new JSONArray()).put("lock", 0).put("tmLock", 0);
        if (!p("name").isEmpty()) u.put("name", p("name"));
        setAddress(u);
        for (String k : new String[] {"market", "gprs_no", "date"}) if (q.has(k)) u.put(k, p(k));
        if (q.has("networktype")) u.put("networktype", q.optInt("networktype"));
        return ok("Unit bound");
    }

    private JSONObject regcodeBound() throws JSONException {
        JSONObject u = unitBy("regcode", p("regcode"));
        if (u == null) return reply(2, "Unknown registration code").put("bind", 0).put("bindtel", "");
        JSONObject owner = accountBy("userid", u.optString("owner"));
        if (owner == null) return ok("The unit is free").put("bind", 0).put("bindtel", "");
        return fail("This unit is already bound").put("bind", 1).put("bindtel", owner.optString("tel"));
    }

    private JSONObject checkRegcode() throws JSONException {
        JSONObject u = unitBy("regcode", p("regcode"));
        if (u == null) return fail("Unknown registration code");
        return u.optString("vefcode").equals(p("vefcode")) ? ok("") : fail("Wrong verification code for this unit");
    }

    /** 12003 edits name and address by record id; 110014 sets the address by regcode. */
    private JSONObject editUnit() throws JSONException {
        JSONObject u = cmd == 12003 ? myUnit("id", p("aircondid")) : myUnit("regcode", p("aircondregcode"));
        if (u == null) return fail("Unknown unit");
        if (cmd == 12003) {
            if (!mine(u)) return fail("Only the main user can change this unit");
            if (p("name").isEmpty()) return fail("The name must not be empty");
            u.put("name", p("name"));
        }
        setAddress(u);
        return ok("Unit information saved");
    }

    private JSONObject unitAddr() throws JSONException {
        JSONObject u = myUnit("regcode", p("regCode"));
        if (u == null) return fail("Unknown unit");
        return ok("").put("content", new JSONObject().put("location", u.optString("addr"))
                .put("addr_id", u.optString("addr_id")).put("addr_name", u.optString("addr_name")));
    }

    private JSONObject unbind() throws JSONException {
        JSONObject u = myUnit("id", p("aircondid"));
        if (u == null) return fail("Unknown unit");
        if (!mine(u)) { // a shared user is not asked for the unit's code (the app hides the field)
            removeValue(u.getJSONArray("shares"), uid());
            return ok("Unit removed from your list");
        }
        if (!u.optString("vefcode").equals(p("vefcode"))) return fail("Wrong verification code for this unit");
        u.put("owner", "").put("shares", new JSONArray()).put("lock", 0).put("tmLock", 0).remove("timers");
        for (JSONObject g : list(db.getJSONArray("groups"))) removeValue(g.getJSONArray("members"), u.optString("id"));
        return ok("Unit unbound");
    }

    /** 12010 locks a unit against shared users; 12012 locks its mode and temperature. */
    private JSONObject lock() throws JSONException {
        JSONObject u = myUnit("id", p("aircondid"));
        if (u == null) return fail("Unknown unit");
        if (!mine(u)) return fail("Only the main user can lock this unit");
        if (cmd == 12010) {
            int lock = q.optInt("lock") == 1 ? 1 : 0;
            u.put("lock", lock);
            return ok(lock == 1 ? "Unit locked" : "Unit unlocked").put("lock", lock);
        }
        int tm = q.optInt("tmLock") == 1 ? 1 : 0;
        if (tm == 1) {
            Integer mode = in("workMode", 0, 4), temp = in("acTemperature", 16, 32);
            if (mode == null || temp == null) return fail("Choose a mode and a temperature from 16 to 32");
            u.getJSONObject("status").put("workMode", mode).put("acTemperature", temp);
            u.put("tmLockDes", MODES[mode] + " " + temp + "°C");
        } else {
            u.put("tmLockDes", "");
        }
        u.put("tmLock", tm);
        return ok(tm == 1 ? "Status locked" : "Status unlocked").put("tmLock", tm);
    }

    // ---- sharing --------------------------------------------------------------------------------

    private JSONObject share() throws JSONException {
        JSONObject user = q.optJSONObject("user");
        String who = user == null ? "" : user.optString("email").trim();
        if (who.isEmpty()) return fail("Please enter the phone number or e-mail of the user");
        JSONObject a = findAccount(who);
        if (a == null) return fail("No user is registered with " + who);
        if (a.optString("userid").equals(uid())) return fail("You cannot share a unit with yourself");
        List<JSONObject> units = new ArrayList<>();
        for (JSONObject id : list(q.optJSONArray("aircondid"))) {
            JSONObject u = myUnit("id", id.optString("id"));
            if (u == null || !mine(u)) return fail("You can only share your own units");
            units.add(u);
        }
        if (units.isEmpty()) return fail("Please choose the units to share");
        for (JSONObject u : units)
            if (!contains(u.getJSONArray("shares"), a.optString("userid"))) u.getJSONArray("shares").put(a.optString("userid"));
        return ok("Shared with " + a.optString("name"));
    }

    private JSONObject sharedUsers() throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject u : myUnits()) if (mine(u)) for (int i = 0; i < u.getJSONArray("shares").length(); i++)
            ids.add(u.getJSONArray("shares").optString(i));
        JSONArray content = new JSONArray();
        for (String id : ids) {
            JSONObject a = accountBy("userid", id);
            if (a != null) content.put(new JSONObject().put("id", id).put("name", a.optString("name"))
                    .put("tel", a.optString("tel")).put("email", a.optString("email")));
        }
        return ok("").put("content", content);
    }

    private JSONObject unshareUsers() throws JSONException {
        for (JSONObject user : list(q.optJSONArray("user")))
            for (JSONObject u : myUnits()) if (mine(u)) removeValue(u.getJSONArray("shares"), user.optString("id"));
        return ok("Users removed");
    }

    private JSONObject assigned() throws JSONException {
        if (accountBy("userid", p("suerid")) == null) return fail("Unknown user");
        JSONArray content = new JSONArray();
        for (JSONObject u : myUnits())
            if (mine(u) && contains(u.getJSONArray("shares"), p("suerid")))
                content.put(new JSONObject().put("aircondid", u.optString("id")));
        return ok("").put("content", content);
    }

    private JSONObject assign() throws JSONException {
        String user = p("userid");
        if (accountBy("userid", user) == null) return fail("Unknown user");
        Set<String> bind = new HashSet<>();
        for (JSONObject b : list(q.optJSONArray("bind"))) bind.add(b.optString("id"));
        for (JSONObject u : myUnits()) {
            if (!mine(u)) continue;
            removeValue(u.getJSONArray("shares"), user);
            if (bind.contains(u.optString("id"))) u.getJSONArray("shares").put(user);
        }
        return ok("Assignment saved");
    }

    // ---- one unit's control ---------------------------------------------------------------------

    private JSONObject controlled() {
        return myUnit("regcode", q.optString("aircondid"));
    }

    private JSONObject status(JSONObject u) throws JSONException {
        JSONObject c = addUnitState(copy(u.getJSONObject("status")), u);
        JSONObject d = u.optJSONObject("diag");
        c.put("selfCheck", d == null ? 0 : 1).put("selCheckUserId", d == null ? "" : d.optString("by"))
                .put("selCheckUserName", d == null ? "" : d.optString("byName"))
                .put("stopUserId", d == null ? "" : d.optString("stopBy"))
                .put("stopUserName", d == null ? "" : d.optString("stopByName"))
                .put("req_timestamp", q.optLong("req_timestamp", System.currentTimeMillis() / 1000));
        return ok("").put("content", c);
    }

    private JSONObject control() throws JSONException {
        JSONObject u = controlled();
        if (u == null) return fail("Unknown unit");
        if (u.optBoolean("offline")) return fail("The unit is offline");
        JSONObject st = u.getJSONObject("status");
        if (cmd == 10002) return status(u);
        if (u.optInt("lock") == 1 && !mine(u)) return fail("The unit is locked by its main user");
        boolean statusLocked = u.optInt("tmLock") == 1;
        Integer v;
        switch (cmd) {
            case 10003:
                u.put("recent", new JSONObject().put("workMode", st.optInt("workMode"))
                        .put("acTemperature", st.optInt("acTemperature")).put("airSpeed", st.optInt("airSpeed")));
                st.put("acSwitch", 0).put("sleepmode", 0).put("cusSleepId", "").put("cadapt", 0);
                break;
            case 10004: st.put("acSwitch", 1); break;
            case 10007:
                if ((v = in("windspeed", 0, 4)) == null) return fail("Invalid wind speed");
                if (st.optInt("acMode") == 1) return fail("The wind speed cannot be set while boost is on");
                st.put("airSpeed", v);
                return ok("").put("content", new JSONObject().put("windspeed", v));
            case 10008: case 10013:
                String key = cmd == 10008 ? "insideswing" : "outsideswing";
                if ((v = in(key, 0, cmd == 10008 ? 1 : 2)) == null) return fail("Invalid swing setting");
                st.put(cmd == 10008 ? "insideSwing" : "outsideSwing", v);
                return ok("").put("content", new JSONObject().put("insideswing", st.optInt("insideSwing"))
                        .put("outsideswing", st.optInt("outsideSwing")));
            case 10009: case 10010: case 10014:
                if (statusLocked) return fail("The status of this unit is locked");
                if (cmd == 10014) v = in("temp", 16, 32);
                else v = st.optInt("acTemperature") + (cmd == 10009 ? 1 : -1);
                if (v == null || v < 16 || v > 32) return fail("The temperature must be from 16 to 32 °C");
                st.put("acTemperature", v);
                break;
            case 10011:
                if (statusLocked) return fail("The status of this unit is locked");
                if ((v = in("workmode", 0, 4)) == null) return fail("Invalid mode");
                st.put("workMode", v).put("cadapt", 0);
                break;
            case 10012:
                if ((v = in("acmode", 0, 3)) == null) return fail("Invalid air handling mode");
                st.put("acMode", v);
                break;
            case 10015:
                if ("-1".equals(st.optString("eh"))) return fail("This unit has no electric heater");
                st.put("eh", "1".equals(p("eh")) ? "1" : "0");
                break;
            case 17201:
                if ((v = in("workMode", 0, 2)) == null) return fail("Invalid cloud mode");
                st.put("cadapt", 1).put("cloudmode", String.valueOf(v)).put("acSwitch", 1);
                break;
            case 100004:
                JSONObject rec = u.optJSONObject("recent");
                if (rec == null) return fail("No recent usage of this unit");
                copyInto(st, rec).put("acSwitch", 1);
                break;
        }
        return status(u);
    }

    private JSONObject recent() throws JSONException {
        JSONObject u = myUnit("regcode", q.optString("aircondid")), rec = u == null ? null : u.optJSONObject("recent");
        String today = now("yyyy-MM-dd"), reqDate = p("reqDate");
        int count = today.equals(reqDate) ? q.optInt("reqCount") : 0;
        JSONObject r;
        if (rec == null) r = fail("No recent usage of this unit");
        else if (count >= 1) r = fail("The recent settings were already offered today");
        else {
            r = ok("");
            res(r).put("msg", "Last time this unit ran " + MODES[rec.optInt("workMode")] + " at "
                    + rec.optInt("acTemperature") + "°C. Use these settings again?");
            count++;
        }
        if (!res(r).has("msg")) res(r).put("msg", "");
        res(r).put("reqDate", today).put("reqCount", String.valueOf(count));
        return r;
    }

    private JSONObject autoUpdate() throws JSONException {
        JSONObject u = controlled();
        if (u == null) return fail("Unknown unit");
        if (cmd == 11201) u.put("autoupdate", q.optInt("autoupdate") == 1 ? 1 : 0);
        return ok(cmd == 11201 ? "Setting saved" : "").put("autoupdate", u.optInt("autoupdate"))
                .put("addr", u.optString("addr")).put("addr_name", u.optString("addr_name"));
    }

    // ---- sleep programs -------------------------------------------------------------------------

    private JSONArray sleepModes(JSONObject u) throws JSONException {
        JSONArray modes = u.optJSONArray("sleep");
        if (modes == null) {
            modes = new JSONArray();
            for (JSONObject t : list(db.getJSONArray("sleepModes")))
                modes.put(copy(t).put("tempType", 1).put("timeType", 0).put("profilesUserId", u.optString("owner"))
                        .put("params", new JSONArray(db.getJSONArray("sleepParams").toString())));
            u.put("sleep", modes);
        }
        return modes;
    }

    private JSONObject sleepParams(JSONObject m, String msg) throws JSONException {
        return ok(msg).put("sleepmodeid", m.optString("id")).put("tempType", m.optInt("tempType"))
                .put("timeType", m.optInt("timeType")).put("profilesUserId", m.optString("profilesUserId"))
                .put("profilesName", m.optString("name")).put("content", m.getJSONArray("params"));
    }

    private JSONObject sleep() throws JSONException {
        JSONObject u = controlled();
        if (u == null) return fail("Unknown unit");
        JSONObject st = u.getJSONObject("status");
        JSONArray modes = sleepModes(u);
        if (cmd == 11000) {
            JSONArray content = new JSONArray();
            for (JSONObject m : list(modes))
                content.put(new JSONObject().put("id", m.optString("id")).put("modetype", m.optInt("modetype"))
                        .put("name", m.optString("name")).put("profilesUserId", m.optString("profilesUserId")));
            return ok("").put("select", st.optInt("sleepmode") == 1 ? st.optString("cusSleepId") : "").put("content", content);
        }
        if (cmd == 11003) {
            st.put("sleepmode", 0).put("cusSleepId", "");
            return ok("Sleep program stopped");
        }
        String id = cmd == 11001 ? p("select") : p("sleepmodeid");
        JSONObject m = null;
        for (JSONObject x : list(modes)) if (x.optString("id").equals(id)) m = x;
        if (m == null) return fail("Unknown sleep program");
        if (cmd == 11001) {
            if (u.optInt("lock") == 1 && !mine(u)) return fail("The unit is locked by its main user");
            st.put("sleepmode", 1).put("cusSleepId", id).put("cusProfileIndex", 0).put("acSwitch", 1);
            JSONObject r = ok("Sleep program started");
            res(r).put("select", id);
            return r;
        }
        if (cmd == 11005) {
            if (m.optInt("modetype") == 1) return fail("Built-in sleep programs cannot be changed");
            JSONArray rows = q.optJSONArray("content");
            if (rows == null || rows.length() == 0) return fail("A sleep program needs at least one step");
            for (JSONObject row : list(rows))
                for (String k : new String[] {"coolTemp", "heatTemp"}) {
                    String t = row.optString(k);
                    if (!t.isEmpty() && (!t.matches("\\d+") || Integer.parseInt(t) < 16 || Integer.parseInt(t) > 32))
                        return fail("Temperatures must be from 16 to 32 °C");
                }
            if (!p("profilesName").isEmpty()) m.put("name", p("profilesName"));
            m.put("tempType", q.optInt("tempType", m.optInt("tempType"))).put("timeType", q.optInt("timeType", m.optInt("timeType")))
                    .put("params", rows);
            return sleepParams(m, "Sleep program saved");
        }
        return sleepParams(m, "");
    }

    // ---- diagnosis ------------------------------------------------------------------------------

    private JSONObject diagnosis() throws JSONException {
        JSONObject u = controlled();
        if (u == null) return fail("Unknown unit");
        JSONObject d = u.optJSONObject("diag");
        switch (cmd) {
            case 11100:
                if (d != null) return fail("A diagnosis is already running on this unit");
                if (u.optBoolean("offline")) return fail("The unit is offline");
                u.put("diag", new JSONObject().put("step", 0).put("by", uid()).put("byName", me.optString("name"))
                        .put("stopBy", "").put("stopByName", ""));
                return ok("Diagnosis started").put("aircondid", u.optString("regcode"));
            case 11101: {
                // sub-system 0: none runs (the app stops polling); "" would mean "nothing reported yet"
                if (d == null) return ok(u.optString("lastDiag", "No diagnosis is running")).put("sub_sys", 0).put("sub_pro", 0)
                        .put("diagnosi_statu", "0").put("diagnosi_msg", "");
                int step = d.optInt("step") + 1, sys = (step + 1) / 2, pro = step % 2 == 1 ? 50 : 100;
                d.put("step", step);
                JSONObject fault = u.optJSONObject("fault");
                boolean bad = fault != null && fault.optInt("stage") == sys && pro == 100;
                JSONObject r = bad ? fail("Fault " + fault.optString("code") + ": " + fault.optString("msg"))
                        : ok("Diagnosing");
                r.put("sub_sys", sys).put("sub_pro", pro).put("diagnosi_statu", bad ? fault.optString("code") : "0")
                        .put("diagnosi_msg", bad ? fault.optString("msg") : "Normal");
                if (bad || step >= 8) {
                    u.remove("diag");
                    u.put("lastDiag", bad ? res(r).optString("errmsg") : "Diagnosis finished: no fault found");
                }
                return r;
            }
            case 11102:
                u.remove("diag");
                return ok("Diagnosis stopped").put("aircondid", u.optString("regcode"));
            case 11103:
                if (d == null || (d.optString("by").equals(uid()) && d.optString("stopBy").isEmpty())) return ok("");
                if (d.optString("by").equals(uid()))
                    return reply(3, d.optString("stopByName") + " asks to stop the diagnosis you started. Stop it?");
                if (mine(u)) return reply(2, "The diagnosis was started by " + d.optString("byName") + ". Stop it?");
                d.put("stopBy", uid()).put("stopByName", me.optString("name"));
                return reply(1, "A request to stop the diagnosis was sent to " + d.optString("byName"));
            default: // 11104
                if (d == null) return fail("No diagnosis is running");
                if (!d.optString("by").equals(uid())) return fail("Only the user who started the diagnosis can answer");
                if (q.optInt("type") == 1) {
                    u.remove("diag");
                    return ok("Diagnosis stopped");
                }
                d.put("stopBy", "").put("stopByName", "");
                return ok("The diagnosis goes on");
        }
    }

    // ---- timers ---------------------------------------------------------------------------------

    private JSONObject timers() throws JSONException {
        JSONObject u = controlled();
        if (u == null) return fail("Unknown unit");
        JSONArray timers = u.optJSONArray("timers");
        if (timers == null) u.put("timers", timers = new JSONArray());
        if (cmd == 30001) return ok("").put("content", timers);
        JSONObject t = null;
        int index = -1;
        for (int i = 0; i < timers.length(); i++)
            if (timers.getJSONObject(i).optString("timeSettingId").equals(p("timeSettingId"))) t = timers.getJSONObject(index = i);
        if (cmd != 30002 && t == null) return fail("Unknown timer");
        if (cmd == 30004) {
            timers.remove(index);
            return ok("Timer deleted");
        }
        if (cmd == 30006) {
            t.put("status", q.optInt("status") == 1 ? 1 : 0);
            return ok(t.optInt("status") == 1 ? "Timer enabled" : "Timer disabled");
        }
        String on = p("onTimeSetting"), off = p("offTimeSetting");
        String time = "([01]?\\d|2[0-3]):[0-5]\\d";
        boolean hasOn = on.matches(time), hasOff = off.matches(time);
        if (!hasOn && !hasOff) return fail("Set an on time or an off time");
        if (on.equals(off)) return fail("The on time and the off time must differ");
        if (p("weekSetting").isEmpty()) return fail("Choose the days to repeat");
        if (t == null) timers.put(t = new JSONObject().put("timeSettingId", newId("t")));
        t.put("onTimeSetting", hasOn ? on : "--:--").put("offTimeSetting", hasOff ? off : "--:--")
                .put("weekSetting", p("weekSetting")).put("status", q.optInt("status", 1) == 1 ? 1 : 0);
        return ok(cmd == 30002 ? "Timer added" : "Timer changed");
    }

    // ---- extensions, PM2.5, hints, alarms -------------------------------------------------------

    private JSONObject extensions() throws JSONException {
        JSONObject u = controlled();
        if (u == null) return fail("Unknown unit");
        JSONArray ext = u.optJSONArray("ext");
        if (ext == null) ext = new JSONArray();
        if (cmd == 50012) return ok("").put("content", ext);
        for (JSONObject e : list(ext)) {
            if (!e.optString("extCode").equals(p("operType"))) continue;
            if (e.optInt("extStatus") < 0) return reply(2, e.optString("extName") + " is locked").put("content", ext);
            e.put("extStatus", q.optInt("operValue") == 1 ? 1 : 0);
            return ok(e.optString("extName") + (e.optInt("extStatus") == 1 ? " on" : " off")).put("content", ext);
        }
        return fail("Unknown extension").put("content", ext);
    }

    /** The unit's PM2.5 readings as the app reads them; quality and colour follow the density. */
    JSONObject pm25Content(JSONObject u) throws JSONException {
        JSONObject pm = u.optJSONObject("pm25"), st = u.getJSONObject("status");
        int nd = pm.optInt("nd");
        int level = nd <= 35 ? 0 : nd <= 75 ? 1 : nd <= 115 ? 2 : 3;
        return new JSONObject().put("nd", String.valueOf(nd))
                .put("zl", new String[] {"Good", "Moderate", "Unhealthy", "Hazardous"}[level])
                .put("status", pm.optInt("status")).put("itemp", String.valueOf(st.optInt("indoorTemperature")))
                .put("sd", st.optString("humidity")).put("wrw", pm.optString("wrw", "PM2.5"))
                .put("ys", new String[] {"#3CB371", "#E6B800", "#FF8C00", "#C0392B"}[level]);
    }

    private JSONObject pm25() throws JSONException {
        JSONObject u = controlled();
        if (u == null) return fail("Unknown unit");
        JSONObject pm = u.optJSONObject("pm25");
        if (pm == null) return fail("This unit has no PM2.5 sensor");
        if (cmd == 50018) pm.put("status", q.optInt("operValue") == 1 ? 1 : 0);
        else if (pm.optInt("status") == 1) pm.put("nd", Math.max(10, pm.optInt("nd") * 4 / 5)); // the purifier works
        return ok(cmd == 50018 ? (pm.optInt("status") == 1 ? "Purifier on" : "Purifier off") : "")
                .put("content", pm25Content(u));
    }

    private JSONObject hint() throws JSONException {
        JSONObject u = controlled();
        String h = u == null ? "" : u.optString("hint");
        if (h.isEmpty()) return fail("");
        u.remove("hint");
        return ok(h);
    }

    private JSONObject alarms() throws JSONException {
        JSONObject u = controlled();
        if (u == null) return fail("Unknown unit");
        JSONArray alarms = u.optJSONArray("alarms");
        if (alarms == null) u.put("alarms", alarms = new JSONArray());
        if (cmd == 50021) return ok("").put("content", alarms);
        for (JSONObject a : list(alarms)) if (a.optString("tid").equals(p("tid"))) {
            a.put("status", 1);
            return ok("Alarm acknowledged");
        }
        return fail("Unknown alarm");
    }

    // ---- groups ---------------------------------------------------------------------------------

    private JSONObject group(String id) {
        for (JSONObject g : list(db.optJSONArray("groups")))
            if (g.optString("groupId").equals(id) && g.optString("owner").equals(uid())) return g;
        return null;
    }

    private JSONObject groups() throws JSONException {
        if (cmd == 50013) {
            JSONArray content = new JSONArray();
            for (JSONObject g : list(db.getJSONArray("groups"))) if (g.optString("owner").equals(uid()))
                content.put(new JSONObject().put("groupId", g.optString("groupId")).put("groupName", g.optString("groupName")));
            return ok("").put("content", content);
        }
        if (cmd == 50014) {
            if (p("groupName").isEmpty()) return fail("Please enter a group name");
            JSONArray members = new JSONArray();
            for (JSONObject m : list(q.optJSONArray("aircondid"))) {
                if (myUnit("id", m.optString("id")) == null) return fail("Unknown unit " + m.optString("id"));
                members.put(m.optString("id"));
            }
            if (members.length() == 0) return fail("Choose at least one unit");
            JSONObject g = p("groupId").isEmpty() ? null : group(p("groupId"));
            if (g == null && !p("groupId").isEmpty()) return fail("Unknown group");
            if (g == null) db.getJSONArray("groups").put(g = new JSONObject().put("groupId", newId("g")).put("owner", uid()));
            g.put("groupName", p("groupName")).put("members", members);
            return ok(p("groupId").isEmpty() ? "Group created" : "Group saved").put("groupId", g.optString("groupId"));
        }
        JSONObject g = group(p("groupId"));
        if (g == null) return fail("Unknown group");
        if (cmd == 50015) {
            JSONArray all = db.getJSONArray("groups");
            for (int i = all.length() - 1; i >= 0; i--) if (all.optJSONObject(i) == g) all.remove(i);
            return ok("Group deleted");
        }
        List<JSONObject> units = new ArrayList<>();
        for (int i = 0; i < g.getJSONArray("members").length(); i++) {
            JSONObject u = myUnit("id", g.getJSONArray("members").optString(i));
            if (u != null) units.add(u);
        }
        if (cmd == 50016) {
            JSONArray content = new JSONArray();
            for (JSONObject u : units) content.put(new JSONObject().put("id", u.optString("id")));
            return ok("").put("groupId", g.optString("groupId")).put("groupName", g.optString("groupName")).put("content", content);
        }
        // 50007: one operation on every unit of the group that can take it.
        int type = q.optInt("operType", -1), value = q.optInt("operValue");
        String[] keys = {"acSwitch", "airSpeed", "insideSwing", "outsideSwing", "workMode", "acMode", "acTemperature"};
        int[][] ranges = {{0, 1}, {0, 4}, {0, 1}, {0, 2}, {0, 4}, {0, 1}, {16, 32}};
        if (type < 0 || type > 6 || value < ranges[type][0] || value > ranges[type][1])
            return fail("Invalid group operation").put("content", groupState(units));
        int done = 0;
        for (JSONObject u : units) {
            if (u.optBoolean("offline") || (u.optInt("tmLock") == 1 && (type == 4 || type == 6))) continue;
            u.getJSONObject("status").put(keys[type], value);
            done++;
        }
        return reply(done > 0 ? 0 : 1, done > 0 ? "Done on " + done + " of " + units.size() + " units"
                : "No unit of the group could take the operation").put("content", groupState(units));
    }

    /** Button states of the group screen, taken from its first online unit. */
    private JSONObject groupState(List<JSONObject> units) throws JSONException {
        JSONObject st = null;
        for (JSONObject u : units) if (st == null && !u.optBoolean("offline")) st = u.getJSONObject("status");
        if (st == null)
            return new JSONObject().put("kgbt", "0").put("wdbt", "0").put("msbt", "00000").put("qlbt", "0")
                    .put("zybfbt", "00").put("sxbfbt", "000").put("fsbt", "0000").put("wd", "25");
        return new JSONObject().put("kgbt", st.optInt("acSwitch") == 1 ? "2" : "1")
                .put("wdbt", st.optInt("acSwitch") == 1 ? "1" : "0")
                .put("msbt", marks(st.optInt("workMode"), 0, 1, 4, 3, 2))
                .put("qlbt", st.optInt("acMode") == 1 ? "2" : "1")
                .put("zybfbt", marks(st.optInt("insideSwing"), 0, 1))
                .put("sxbfbt", marks(st.optInt("outsideSwing"), 1, 0, 2))
                .put("fsbt", marks(st.optInt("airSpeed"), 1, 2, 3, 0))
                .put("wd", String.valueOf(st.optInt("acTemperature")));
    }

    /** One character per button: '2' for the button whose value is current, '1' for the others. */
    private static String marks(int current, int... values) {
        StringBuilder b = new StringBuilder();
        for (int v : values) b.append(v == current ? '2' : '1');
        return b.toString();
    }

    // ---- service records (23 maintenance, 24 repairs, 25 relocation, 26 complaints) --------------

    private JSONObject recordOut(JSONObject rec) throws JSONException {
        JSONObject o = copy(rec);
        o.remove("owner");
        for (String k : RECORD_KEYS) if (!o.has(k)) o.put(k, "");
        if (!o.has("status")) o.put("status", 0);
        return o;
    }

    private boolean matches(JSONObject rec, JSONObject filter) {
        if (filter == null) return true;
        for (Iterator<String> it = filter.keys(); it.hasNext();) {
            String k = it.next(), v = filter.optString(k).trim();
            if (v.isEmpty()) continue;
            if (k.equals("status")) {
                if (!v.equals(String.valueOf(rec.optInt("status")))) return false;
            } else if (k.equals("location")) {
                boolean any = false;
                for (String f : new String[] {"location", "address", "s_address", "d_address", "addr_name", "s_addr_name", "d_addr_name"})
                    any |= rec.optString(f).contains(v);
                if (!any) return false;
            } else if (!rec.optString(k.equals("aircontype") ? "conditionInfoName" : k).contains(v)) {
                return false;
            }
        }
        return true;
    }

    private JSONObject records() throws JSONException {
        int family = cmd / 1000, op = cmd % 1000;
        JSONObject all = db.getJSONObject("records");
        if (!all.has("" + family)) all.put("" + family, new JSONArray());
        JSONArray recs = all.getJSONArray("" + family);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject r : list(recs)) if (r.optString("owner").equals(uid())) mine.add(r);
        JSONObject param = q.optJSONObject("parameter");
        if (op == 0) {
            JSONArray content = new JSONArray();
            for (int i = mine.size() - 1; i >= 0; i--) if (matches(mine.get(i), param)) content.put(recordOut(mine.get(i)));
            return ok("").put("content", content);
        }
        if (op == 3) {
            int removed = 0;
            for (JSONObject id : list(q.optJSONArray("parameter")))
                for (int i = recs.length() - 1; i >= 0; i--)
                    if (mine.contains(recs.optJSONObject(i)) && recs.getJSONObject(i).optString("id").equals(id.optString("id"))) {
                        recs.remove(i);
                        removed++;
                    }
            return removed > 0 ? ok("Record deleted") : fail("Unknown record");
        }
        if (param == null) return fail("Missing parameter");
        JSONObject rec = null;
        for (JSONObject r : mine) if (r.optString("id").equals(param.optString("id"))) rec = r;
        if (op == 4) return rec == null ? fail("Unknown record") : ok("").put("content", recordOut(rec));
        if (op == 2 && rec == null) return fail("Unknown record");
        if (param.optString("mobileno").trim().isEmpty()) return fail("Please enter a phone number");
        if ((family == 24 || family == 26) && param.optString("details").trim().isEmpty()) return fail("Please describe your request");
        if (family != 26) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.ROOT);
                f.setLenient(false);
                f.parse(param.optString("subs_time"));
            } catch (ParseException e) {
                return fail("Please choose a booking date and time");
            }
        }
        if (rec == null) {
            recs.put(rec = new JSONObject().put("id", newId("s")).put("owner", uid())
                    .put("new_time", now("yyyy-MM-dd HH:mm:ss")).put("status", 0));
        }
        for (Iterator<String> it = param.keys(); it.hasNext();) {
            String k = it.next();
            if (!k.equals("id") && !k.equals("owner") && !k.equals("status") && !k.equals("new_time")) rec.put(k, param.get(k));
        }
        return ok(op == 1 ? "Request submitted" : "Request changed");
    }

    // ---- leave words, notices -------------------------------------------------------------------

    private JSONObject leaveWords() throws JSONException {
        JSONArray all = db.getJSONArray("leavewords");
        if (cmd == 21001) {
            JSONObject lw = q.optJSONObject("leaveword");
            if (lw == null || lw.optString("title").trim().isEmpty()) return fail("Please enter a title");
            if (lw.optString("details").trim().isEmpty()) return fail("Please enter your message");
            all.put(new JSONObject().put("id", newId("w")).put("owner", uid()).put("title", lw.optString("title").trim())
                    .put("details", lw.optString("details")).put("dateTime", now("yyyy-MM-dd HH:mm:ss"))
                    .put("status", 0).put("reply_content", ""));
            return ok("Message sent");
        }
        if (cmd == 21002) {
            for (JSONObject w : list(all)) if (w.optString("id").equals(p("id")) && w.optString("owner").equals(uid()))
                return ok("").put("content", new JSONObject().put("id", w.optString("id"))
                        .put("reply_content", w.optString("reply_content")).put("status", w.optInt("status")));
            return fail("Unknown message").put("content", new JSONObject());
        }
        JSONArray content = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject w = all.getJSONObject(i);
            boolean wanted = cmd == 21000 ? w.optString("owner").equals(uid()) : w.optInt("status") == 1;
            if (!wanted || !w.optString("title").contains(p("title"))) continue;
            JSONObject o = new JSONObject().put("id", w.optString("id")).put("dateTime", w.optString("dateTime"))
                    .put("title", w.optString("title")).put("details", w.optString("details")).put("status", w.optInt("status"));
            if (cmd == 22000) o.put("reContent", w.optString("reply_content"));
            content.put(o);
        }
        return ok("").put("content", content);
    }

    synchronized void publishNotice(String title, String content) throws JSONException {
        db.getJSONArray("notices").put(new JSONObject().put("pid", newId("n")).put("title", title).put("content", content)
                .put("createTime", now("yyyy-MM-dd HH:mm:ss")).put("publish", true).put("readBy", new JSONArray()));
    }

    private JSONObject notices() throws JSONException {
        List<JSONObject> all = list(db.getJSONArray("notices"));
        if (cmd == 110028 || cmd == 110029) {
            int unread = 0;
            for (JSONObject n : all) {
                if (!n.optBoolean("publish") || contains(n.optJSONArray("readBy"), uid())) continue;
                unread++;
                if (cmd == 110029) {
                    if (!n.has("readBy")) n.put("readBy", new JSONArray());
                    n.getJSONArray("readBy").put(uid());
                }
            }
            JSONObject r = cmd == 110029 ? ok("") : unread == 0 ? fail("")
                    : ok(unread == 1 ? "You have 1 new notice, see it in [Care]" : "You have " + unread + " new notices, see them in [Care]");
            res(r).put("msg", res(r).optString("errmsg"));
            return r;
        }
        int size = Math.max(1, q.optInt("pageSize", 50)), no = Math.max(1, q.optInt("pageNo", 1));
        JSONArray content = new JSONArray();
        for (int i = all.size() - 1 - (no - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
            JSONObject x = all.get(i);
            content.put(new JSONObject().put("pid", x.optString("pid")).put("title", x.optString("title"))
                    .put("content", x.optString("content")).put("createTime", x.optString("createTime")));
        }
        int pages = Math.max(1, (all.size() + size - 1) / size);
        JSONObject r = ok("").put("pageCount", pages).put("content", content);
        res(r).put("pageCount", pages).put("pageNo", no);
        return r;
    }

    // ---- ads, weather, addresses ----------------------------------------------------------------

    private JSONObject ads() throws JSONException {
        JSONArray content = new JSONArray();
        for (JSONObject a : list(db.getJSONArray("ads"))) {
            JSONArray adv = a.optJSONArray("adv");
            if (adv != null && !contains(adv, p("adv"))) continue;
            content.put(new JSONObject().put("pic_url", "/icongo.server/ad/" + a.optString("pic"))
                    .put("click_url", base + "/icongo.server/ad-page.action?id=" + a.optString("id"))
                    .put("ad_description", a.optString("ad_description")));
        }
        return ok("").put("content", content);
    }

    synchronized JSONObject ad(String field, String value) {
        for (JSONObject a : list(db.optJSONArray("ads"))) if (a.optString(field).equals(value)) return a;
        return null;
    }

    private JSONObject weather() throws JSONException {
        JSONObject w = db.optJSONObject("weather");
        JSONObject cities = w == null || w.optJSONObject("cities") == null ? new JSONObject() : w.optJSONObject("cities");
        String city = w == null ? "" : w.optString("default");
        String[] addr = me == null ? new String[0] : me.optString("addr_name").split("/");
        if (addr.length > 2 && cities.has(addr[2])) city = addr[2];
        JSONArray days = cities.optJSONArray(city);
        if (days == null) return fail("No weather for this city");
        return ok("").put("city", city).put("content", days);
    }

    private JSONObject addresses() throws JSONException {
        JSONObject param = q.optJSONObject("parameter");
        String parent = param == null ? "-1" : param.optString("id", "-1");
        List<JSONObject> all = list(db.getJSONArray("addresses"));
        JSONArray content = new JSONArray();
        for (JSONObject a : all) {
            if (!a.optString("parent").equals(parent)) continue;
            int end = 1;
            for (JSONObject b : all) if (b.optString("parent").equals(a.optString("id"))) end = 0;
            content.put(new JSONObject().put("id", a.optString("id")).put("name", a.optString("name")).put("isEnd", end));
        }
        return ok("").put("content", content);
    }

    // ---- for the pages and the tests -------------------------------------------------------------

    synchronized JSONObject unit(String regcode) { return unitBy("regcode", regcode); }

    /** The PM2.5 page of a unit, for the session sid; its button calls the app's JS interface. */
    synchronized String pm25Page(String sid, String regcode) throws JSONException {
        Sess ses = session(sid);
        me = ses == null || ses.uid == null ? null : accountBy("userid", ses.uid);
        JSONObject u = me == null || regcode == null ? null : myUnit("regcode", regcode);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>PM2.5</title></head>");
        if (me == null) b.append("<body><p id=\"error\">Please log in first.</p>");
        else if (u == null || u.optJSONObject("pm25") == null) b.append("<body><p id=\"error\">This unit has no PM2.5 sensor.</p>");
        else {
            JSONObject c = pm25Content(u);
            b.append("<body style=\"background:").append(c.optString("ys")).append("\"><h2 id=\"name\">")
                    .append(html(u.optString("name"))).append("</h2><p>PM2.5: <b id=\"nd\">").append(c.optString("nd"))
                    .append("</b> µg/m³ (<span id=\"zl\">").append(c.optString("zl")).append("</span>)</p><p>Indoor temperature: ")
                    .append(c.optString("itemp")).append(" °C</p><p>Humidity: ").append(html(c.optString("sd")))
                    .append(" %</p><p>Pollutant: ").append(html(c.optString("wrw"))).append("</p><p>Purifier: ")
                    .append(c.optInt("status") == 1 ? "on" : "off").append("</p>");
        }
        return b.append("<button id=\"back\" onclick=\"Android_Return.JsCallAndroid()\">Back</button></body></html>").toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
