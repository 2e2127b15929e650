// The replacement of the vendor's server (not the vendor's code): its state, kept in memory, and the
// work of each endpoint the app calls (accounts, SMS and mail codes, sessions, robot devices and their
// members, bind requests, messages, albums and photos, calls and call records, habits, versions, and
// the pushes it queues for the phones whose JPush stand-in holds the alias). VendorServer carries the HTTP side.
package vendorserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Answers each API number through api, which serves 101, 102, 104, 105 and 127 without a session
 * and otherwise maps the session token to an account, replying code 2 when none matches. Endpoints
 * change the shared maps and lists, then reply through env, which wraps code, message and data as
 * JSON built by obj and write. Membership changes end in contactsChanged, which pushes 10001.
 * message stores a Msg and pushes its code, and push logs each JSON per alias and queues it for
 * every phone holding that alias until poll drains it. Endpoint methods take no lock themselves;
 * api, upload and checkin hold it.
 */
public abstract class Backend {
    static final String SALT = "examplesalt";
    static final String FILE_BASE = "http://app.vendor.example/rom/appUpload/";
    static final int SMS_TIMEOUT = 60;

    /** A user's account; a robot's account is a Device. */
    public static class Account {
        public final String customerId;
        public String phone = "", email = "", passwd = "", name = "", logo = "", bindCode;
        Account(String id) { customerId = id; bindCode = id; }
        public String displayName() { return !name.isEmpty() ? name : !phone.isEmpty() ? phone : email; }
    }

    public static class Device extends Account {
        public final String guid;
        public String admin;
        public final List<String> members = new ArrayList<>();
        public String autopickup = "0", autoLocker = "0";
        public final List<Habit> habits = new ArrayList<>();
        public final List<Command> commands = new ArrayList<>();
        final Map<String, String> nicknames = new HashMap<>();
        Device(String id, String guid, String bindCode) { super(id); this.guid = guid; this.bindCode = bindCode; }
    }

    public static class Habit {
        public final int id, action;
        public final String name, logoUrl;
        public final long duration;
        public Habit(int id, String name, String logoUrl, int action, long duration) {
            this.id = id; this.name = name; this.logoUrl = logoUrl; this.action = action; this.duration = duration;
        }
    }

    /** What was sent to a robot: "habit", "autolock", "settings", "control" or "camera", with its params. */
    public static class Command {
        public final String type, from;
        public final Map<String, String> params;
        public final long time = System.currentTimeMillis();
        Command(String type, String from, Map<String, String> params) { this.type = type; this.from = from; this.params = params; }
    }

    public static class Msg {
        public final String msgId, code, to, execUserId, devId;
        public int isAccpet;
        public boolean read;
        String linkTo;   // a device-link request (10011): the receiver's robot to link with devId's
        public final long time = System.currentTimeMillis();
        Msg(String id, String code, String to, String exec, String dev, int accept) {
            msgId = id; this.code = code; this.to = to; execUserId = exec; devId = dev; isAccpet = accept;
        }
    }

    /** A call; status 0 missed, 1 connected, 2 declined, 4 cancelled. */
    public static class Call {
        public final String crId, caller, callee, roomId;
        public final long start = System.currentTimeMillis();
        public long connected, ended;
        public int status;
        boolean calleeRead;
        final Set<String> hiddenFor = new HashSet<>();
        Call(String crId, String caller, String callee, String roomId) {
            this.crId = crId; this.caller = caller; this.callee = callee; this.roomId = roomId;
        }
        String peer(String me) { return caller.equals(me) ? callee : caller; }
    }

    public static class Photo {
        public final int id, pictureId;
        public final String url;
        Photo(int id, int pictureId, String url) { this.id = id; this.pictureId = pictureId; this.url = url; }
    }

    static class Album {
        int albumId; String devId, name; long created, lastmodify;
    }

    static class Post {
        int pictureId, albumId; String devId, picDesc; long created = System.currentTimeMillis();
        final List<Photo> photos = new ArrayList<>();
    }

    /** A request: merged query and form params, uploaded files, the session cookie. */
    public static class Req {
        String host = "", session, setCookie;
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String param(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return params.containsKey(k); }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String[]> sessions = new HashMap<>();   // token -> {customerId, rId}
    final Map<String, String[]> codes = new HashMap<>();      // phone -> {code, type, expiry ms}
    final Map<String, List<String>> mails = new HashMap<>();
    final Map<String, List<String>> queues = new HashMap<>(), pushLog = new HashMap<>();   // queues: by phone
    final Map<String, String> holders = new HashMap<>();      // phone (JPush registration id) -> alias it holds
    final List<Msg> msgs = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    final List<Album> albums = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    String[] version;   // versionName, downloadUrl, forced, hint
    int nextId = 10000, nextNo = 0;
    final Random random = new Random();

    // ---------------------------------------------------------------- accessors for tests

    public synchronized void reset() {
        accounts.clear(); sessions.clear(); codes.clear(); mails.clear(); queues.clear(); pushLog.clear(); holders.clear();
        msgs.clear(); calls.clear(); albums.clear(); posts.clear(); files.clear();
        version = null; nextId = 10000; nextNo = 0;
    }

    /** The SMS code last sent to the phone, or null. */
    public synchronized String smsCode(String phone) { String[] c = codes.get(phone); return c == null ? null : c[0]; }

    public synchronized void expireSmsCode(String phone) { String[] c = codes.get(phone); if (c != null) c[2] = "0"; }

    public synchronized List<String> mailsSentTo(String email) { return new ArrayList<>(list(mails, email)); }

    /** Ends the user's sessions as their expiry does: later session-checked calls answer code 2. */
    public synchronized void expireSessions(String customerId) { sessions.values().removeIf(s -> s[0].equals(customerId)); }

    /** A user by customerId, phone or email. */
    public synchronized Account account(String key) {
        Account a = accounts.get(key);
        return a != null ? a : user(key, key);
    }

    public synchronized Account addUser(String phoneOrEmail, String password, String name) {
        Account a = new Account(newId());
        if (phoneOrEmail.contains("@")) a.email = phoneOrEmail; else a.phone = phoneOrEmail;
        a.passwd = md5(password); a.name = name;
        accounts.put(a.customerId, a);
        return a;
    }

    public synchronized Device addDevice(String guid, String bindCode, String name) {
        Device d = new Device(newId(), guid, bindCode == null ? "" : bindCode);
        d.name = name == null ? "" : name;
        d.habits.add(new Habit(1, "解锁", "", 0, 0));
        accounts.put(d.customerId, d);
        return d;
    }

    /** A device by customerId or dev_guid. */
    public synchronized Device device(String idOrGuid) { return dev(idOrGuid); }

    /** Binds a user to a device as the app's bind does when no approval is needed (first member is admin). */
    public synchronized void addMember(String guid, String customerId) { addTo(dev(guid), customerId); }

    public synchronized List<String> members(String guid) { return new ArrayList<>(dev(guid).members); }

    public synchronized String adminOf(String guid) { return dev(guid).admin; }

    public synchronized void setHabits(String guid, Habit... habits) {
        Device d = dev(guid);
        d.habits.clear();
        d.habits.addAll(Arrays.asList(habits));
    }

    public synchronized List<Command> commands(String guid) { return new ArrayList<>(dev(guid).commands); }

    public synchronized void setVersion(String versionName, String downloadUrl, boolean forced, String hint) {
        version = new String[] {versionName, downloadUrl, forced ? "1" : "0", hint};
    }

    /** Every push sent to the alias (customerId), held by a phone or not, as the JSON the receiver reads. */
    public synchronized List<String> pushesTo(String alias) { return new ArrayList<>(list(pushLog, alias)); }

    public synchronized List<Msg> messagesTo(String customerId) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : msgs) if (m.to.equals(customerId)) out.add(m);
        return out;
    }

    public synchronized List<Call> calls(String customerId) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls) if (c.caller.equals(customerId) || c.callee.equals(customerId)) out.add(c);
        return out;
    }

    public synchronized List<Photo> photos(String guid) {
        List<Photo> out = new ArrayList<>();
        for (Post p : posts) if (p.devId.equals(dev(guid).customerId)) out.addAll(p.photos);
        return out;
    }

    /** The names of the device's albums, oldest first. */
    public synchronized List<String> albumNames(String guid) {
        List<String> out = new ArrayList<>();
        for (Album a : albums) if (a.devId.equals(dev(guid).customerId)) out.add(a.name);
        return out;
    }

    /** Creates an album as 134 does; returns its id. */
    public synchronized int addAlbum(String guid, String name) {
        Album a = new Album();
        a.albumId = ++nextNo; a.devId = dev(guid).customerId; a.name = name;
        a.created = a.lastmodify = System.currentTimeMillis();
        albums.add(a);
        return a.albumId;
    }

    /** Posts photos (URLs this server gave out) to an album as 130 does. */
    public synchronized void addPost(String guid, int albumId, String picDesc, String... urls) {
        Post p = new Post();
        p.pictureId = ++nextNo; p.albumId = albumId; p.devId = dev(guid).customerId; p.picDesc = picDesc;
        for (String url : urls) p.photos.add(new Photo(++nextNo, p.pictureId, url));
        posts.add(p);
    }

    /** The stored bytes behind a URL this server gave out, or null. */
    public synchronized byte[] file(String url) {
        return url.startsWith(FILE_BASE) ? files.get(url.substring(FILE_BASE.length())) : null;
    }

    /** Stores a file as an upload does; returns the URL it is served at. */
    public synchronized String storeFile(String name, byte[] data) {
        String stored = "u" + (++nextNo) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, data);
        return FILE_BASE + stored;
    }

    // ---------------------------------------------------------------- non-API paths

    /** The pushes queued for a phone since it last asked, as the JPush stand-in polls them. */
    public synchronized String poll(String rid) {
        List<String> q = queues.remove(rid);
        return q == null ? "[]" : "[" + String.join(",", q) + "]";
    }

    /** A phone's push client takes the alias ("" gives it up); from then on it receives what is pushed to it. */
    public synchronized String alias(String rid, String alias) {
        if (!alias.equals(holders.get(rid))) queues.remove(rid);
        if (alias.isEmpty()) holders.remove(rid); else holders.put(rid, alias);
        return poll(rid);
    }

    synchronized String upload(Req r) {
        byte[] data = r.files.get("file");
        if (data == null) return json(obj("error", "1", "message", "没有文件"));
        return json(obj("error", "0", "data", storeFile(r.fileNames.get("file"), data)));
    }

    synchronized String checkin(Req r) {
        String guid = r.param("dev_guid"), check = r.param("check");
        if (guid.isEmpty() || !(check.equalsIgnoreCase(md5(guid + SALT)) || check.equalsIgnoreCase(md5(guid.toLowerCase() + SALT))))
            return env(-1, "校验失败", null);
        Device d = dev(guid);
        if (d == null) d = addDevice(guid, String.format("%06d", random.nextInt(1000000)), "");
        return env(0, "设备已登记", obj("dev_guid", d.guid, "customerId", d.customerId, "bindCode", d.bindCode));
    }

    // ---------------------------------------------------------------- API

    synchronized String api(String n, Req r) {
        switch (n) {
            case "101": return register(r);
            case "102": return sendCode(r);
            case "104": return login(r);
            case "105": return resetPassword(r);
            case "127": return checkVersion(r);
        }
        String[] s = r.session == null ? null : sessions.get(r.session);
        Account me = s == null ? null : accounts.get(s[0]);
        if (me == null) {
            boolean list = Arrays.asList("109", "113", "116", "137", "138", "139", "140", "143", "147", "150").contains(n);
            return env(2, "登录已失效，请重新登录", list ? null : ok(n.equals("118") ? 2 : 0));
        }
        switch (n) {
            case "106": return renameDevice(r, me);
            case "107": return env(0, "成功", info(me, "0"));
            case "108": return update(r, me);
            case "109": return search(r);
            case "111": return bind(r, me);
            case "112": return unbind(r, me);
            case "113": return members(r, me);
            case "114": return ask(r, me);
            case "115": return answer(r, me);
            case "116": return devices(r, me);
            case "118": return handOver(r, me);
            case "121": return forward(r, me, "camera", 10009, obj("cameraType", r.param("cameraType")));
            case "122": return forward(r, me, "control", 10002, obj("control", r.param("control")));
            case "123": return callState(r, me);
            case "124": return invite(r, me);
            case "125": return inviteResponse(r, me);
            case "126": return autoLock(r, me);
            case "130": return addPhotos(r, me);
            case "132": return deletePhoto(r, me);
            case "134": return createAlbum(r, me);
            case "136": return deleteAlbum(r, me);
            case "137": return listAlbums(r, me);
            case "138": case "139": return photoGroups(n, r, me);
            case "140": return messages(me);
            case "141": return readMessage(r, me);
            case "142": return deleteMessages(r, me);
            case "143": return habits(r, me);
            case "144": return sendHabit(r, me);
            case "147": return callHistory(r, me);
            case "148": case "149": return hideOrReadCalls(n, r, me);
            case "150": return callRecords(me);
            case "151": return counters(me);
            case "Device.userinfo.php": return renameContact(r, me);
            default: return env(-1, "接口不存在", null);
        }
    }

    // accounts

    String register(Req r) {
        String phone = r.param("phone"), email = r.param("email"), passwd = r.param("passwd");
        if (user(phone, email) != null) return env(-2, "该账号已注册", null);
        if (passwd.isEmpty() || (phone.isEmpty() && !email.contains("@"))) return env(-40, "注册信息不完整", null);
        if (!phone.isEmpty()) {
            String bad = badCode(phone, "register", r.param("checknum"));
            if (bad != null) return bad;
        }
        Account a = new Account(newId());
        a.phone = phone; a.email = phone.isEmpty() ? email : ""; a.passwd = passwd;
        accounts.put(a.customerId, a);
        if (!phone.isEmpty()) return env(0, "注册成功", info(a, "0"));
        list(mails, email).add("欢迎注册！您的账号 " + email + " 已开通，请使用注册时的密码登录。");
        return env(1, "注册邮件已发送", info(a, "0"));
    }

    String sendCode(Req r) {
        String phone = r.param("phone"), type = r.param("type");
        if (phone.isEmpty()) return env(-5, "手机号为空", null);
        boolean exists = user(phone, "") != null;
        if (type.equals("register") && exists) return env(-2, "该手机号已注册", null);
        if (!type.equals("register") && !exists) return env(-1, "账号不存在", null);
        String[] c = codes.get(phone);
        long now = System.currentTimeMillis();
        if (c != null && c[1].equals(type) && Long.parseLong(c[2]) > now) return env(-31, "验证码获取过于频繁，请稍后再试", null);
        codes.put(phone, new String[] {String.format("%06d", random.nextInt(1000000)), type, "" + (now + SMS_TIMEOUT * 1000L)});
        return env(0, "验证码已发送", obj("timeout", SMS_TIMEOUT));
    }

    String badCode(String phone, String type, String num) {
        if (num.isEmpty()) return env(-7, "请输入验证码", null);
        String[] c = codes.get(phone);
        if (c == null || !c[1].equals(type) || !c[0].equals(num)) return env(-6, "验证码错误", null);
        if (Long.parseLong(c[2]) < System.currentTimeMillis()) return env(-6, "验证码已过期，请重新获取", null);
        codes.remove(phone);
        return null;
    }

    String login(Req r) {
        String phone = r.param("phone"), email = r.param("email"), rId = r.param("rId");
        Account a = phone.isEmpty() && email.isEmpty() ? null : user(phone, email);
        if (a == null) return env(-1, "账号不存在", null);
        if (!a.passwd.equalsIgnoreCase(r.param("passwd"))) return env(-10, "密码错误", null);
        String token = null;
        boolean elsewhere = false;
        for (Iterator<Map.Entry<String, String[]>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String[]> e = it.next();
            if (!e.getValue()[0].equals(a.customerId)) continue;
            if (e.getValue()[1].equals(rId)) token = e.getKey();
            else { it.remove(); elsewhere = true; }
        }
        if (elsewhere) push(a.customerId, 10003, obj());
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, new String[] {a.customerId, rId});
        }
        r.setCookie = "PHPSESSID=" + token + "; path=/";
        Map<String, Object> data = info(a, "0");
        data.put("qavsd_sig", "sig-" + a.customerId);
        return env(0, "登录成功", data);
    }

    String resetPassword(Req r) {
        String phone = r.param("phone"), email = r.param("email");
        Account a = user(phone, phone.isEmpty() ? email : "");
        if (a == null) return env(-1, "账号不存在", null);
        if (phone.isEmpty()) {
            String pass = String.format("%08d", random.nextInt(100000000));
            a.passwd = md5(pass);
            list(mails, email).add("您的密码已重置，新密码：" + pass + "，请登录后修改。");
            return env(1, "重置邮件已发送", null);
        }
        String bad = badCode(phone, "password", r.param("checknum"));
        if (bad != null) return bad;
        if (r.param("passwd").isEmpty()) return env(-40, "密码为空", null);
        a.passwd = r.param("passwd");
        return env(0, "密码已重置", null);
    }

    String update(Req r, Account me) {
        Account t = r.param("devId").isEmpty() ? me : accounts.get(r.param("devId"));
        if (t == null) return env(-1, "账号不存在", null);
        Device d = t instanceof Device ? (Device) t : null;
        if (d != null ? !me.customerId.equals(d.admin) : t != me) return env(-5, "没有修改权限", null);
        if (d == null && r.has("newPasswd")) {
            if (!t.passwd.equalsIgnoreCase(r.param("oldPasswd"))) return env(-10, "原密码错误", null);
            if (r.param("newPasswd").isEmpty()) return env(-40, "新密码为空", null);
            t.passwd = r.param("newPasswd");
        }
        if (!r.param("name").isEmpty()) t.name = r.param("name");
        if (r.has("logo")) t.logo = r.param("logo");
        if (d != null && (r.has("autoClock") || r.has("autopickup"))) {
            if (r.has("autoClock")) d.autoLocker = r.param("autoClock");
            if (r.has("autopickup")) d.autopickup = r.param("autopickup");
            d.commands.add(new Command("settings", me.customerId, pick(r, "autoClock", "autopickup")));
        }
        Map<String, Object> data = info(t, d != null ? "1" : "0");
        data.putAll(ok(1));
        return env(0, "修改成功", data);
    }

    String search(Req r) {
        String phone = r.param("phone"), email = r.param("email");
        Account a = phone.isEmpty() && email.isEmpty() ? null : user(phone, phone.isEmpty() ? email : "");
        List<Object> rows = new ArrayList<>();
        if (r.host.startsWith("app.robotcam.")) {
            if (a != null) rows.add(obj("user_id", a.customerId, "name", a.name, "logo", a.logo, "phone", a.phone.isEmpty() ? null : a.phone, "email", a.email));
            return env(0, "成功", obj("list", rows));
        }
        if (a != null) rows.add(info(a, "0"));
        return env(0, "成功", rows);
    }

    // devices, members, requests

    String bind(Req r, Account me) {
        String guid = r.param("dev_guid");
        if (guid.isEmpty()) return env(-13, "设备ID为空", ok(0));
        Device d = dev(guid);
        if (d == null) return env(-17, "设备不存在", ok(-1));
        if (r.has("ass_id")) {
            if (!me.customerId.equals(d.admin)) return env(-5, "只有管理员可以添加", ok(0));
            Account other = r.param("ca_type").equals("1") ? dev(r.param("ass_id")) : accounts.get(r.param("ass_id"));
            if (other == null || other == d) return env(-17, "对方不存在", ok(0));
            if (d.members.contains(other.customerId)) return env(4, "已经绑定", ok(0));
            String otherAdmin = other instanceof Device ? ((Device) other).admin : null;
            if (otherAdmin != null && !otherAdmin.equals(me.customerId)) {
                message("10011", otherAdmin, me.customerId, d, -1).linkTo = other.customerId;
                return env(1, "已发送互联申请，等待对方管理员同意", ok(2));
            }
            addTo(d, other.customerId);
            return env(0, "添加成功", ok(1));
        }
        // The robot's QR code (d.php?devguid=...) is enough; a bind code sent with it must be the robot's.
        if (!r.param("bindCode").isEmpty() && !d.bindCode.equals(r.param("bindCode"))) return env(-6, "绑定码错误", ok(0));
        if (d.members.contains(me.customerId)) return env(4, "您已绑定该设备", ok(0));
        if (d.admin == null) {
            addTo(d, me.customerId);
            return env(0, "绑定成功", ok(1));
        }
        for (Msg m : msgs)
            if (m.code.equals("10006") && m.isAccpet == -1 && m.execUserId.equals(me.customerId) && m.devId.equals(d.customerId))
                return env(0, "已提交申请，等待管理员审核", ok(2));
        message("10006", d.admin, me.customerId, d, -1);
        return env(0, "已提交申请，等待管理员审核", ok(2));
    }

    String unbind(Req r, Account me) {
        Device d = dev(r.param("devId"));
        if (d == null) return env(-1, "设备不存在", ok(0));
        String admin = d.admin;
        List<String> removed = new ArrayList<>();
        if (r.param("type").equals("1")) {
            if (!me.customerId.equals(admin)) return env(-5, "只有管理员可以解绑全部成员", ok(0));
            removed.addAll(d.members);
        } else {
            String who = r.param("operantionId").isEmpty() ? me.customerId : r.param("operantionId");
            if (!d.members.contains(who)) return env(-1, "不是该设备的成员", ok(0));
            if (!who.equals(me.customerId) && !me.customerId.equals(admin)) return env(-5, "只有管理员可以移除成员", ok(0));
            removed.add(who);
        }
        d.members.removeAll(removed);
        if (removed.contains(admin)) {
            d.admin = null;
            for (String m : d.members) if (!(accounts.get(m) instanceof Device)) { d.admin = m; break; }
        }
        for (String x : removed)
            for (String to : new LinkedHashSet<>(Arrays.asList(admin, x, d.admin)))
                if (to != null && !to.equals(me.customerId) && accounts.get(to) != null && !(accounts.get(to) instanceof Device))
                    message("10007", to, x, d, -1);
        contactsChanged(d, removed);
        return env(0, "解绑成功", ok(1));
    }

    String members(Req r, Account me) {
        Device d = dev(r.param("devId")) != null ? dev(r.param("devId")) : dev(r.param("dev_guid"));
        if (d == null) return env(-1, "设备不存在", null);
        if (!d.members.contains(me.customerId)) return env(-5, "不是该设备的成员", null);
        List<Object> rows = new ArrayList<>();
        for (String id : d.members) {
            Account a = accounts.get(id);
            Map<String, Object> row = info(a, id.equals(d.admin) ? "1" : "0");
            if (d.nicknames.containsKey(id)) row.put("name", d.nicknames.get(id));
            rows.add(row);
        }
        return env(0, "成功", rows);
    }

    String ask(Req r, Account me) {
        Device d = dev(r.param("devId"));
        Account join = accounts.get(r.param("joinCustomerId"));
        if (d == null || join == null || join instanceof Device) return env(-1, "账号不存在", ok(0));
        if (d.members.contains(join.customerId)) return env(4, "对方已是您的好友", ok(0));
        if (!d.members.contains(me.customerId)) return env(-5, "添加失败，请联系管理员", ok(0));
        message("10008", join.customerId, me.customerId, d, -1);
        return env(0, "已发送申请，请等待对方同意", ok(1));
    }

    String answer(Req r, Account me) {
        String id = r.has("msgId") ? r.param("msgId") : r.param("messageId");
        Msg m = null;
        for (Msg x : msgs) if (x.msgId.equals(id) && x.to.equals(me.customerId)) m = x;
        if (m == null || m.isAccpet != -1 && !m.code.equals("10007")) return env(0, "消息不存在或已处理", ok(0));
        m.read = true;
        Device d = dev(m.devId);
        if (m.code.equals("10007")) return env(0, "成功", ok(1));
        if (!r.param("actionType").equals("1")) { m.isAccpet = 0; return env(0, "已拒绝", ok(1)); }
        if (d == null) return env(0, "设备不存在", ok(0));
        if (m.code.equals("10008")) {
            if (d.admin != null && !d.admin.equals(m.execUserId)) {
                m.isAccpet = 1;
                message("10006", d.admin, me.customerId, d, -1);
                return env(0, "已提交，等待管理员同意", ok(2));
            }
            addTo(d, me.customerId);
        } else if (m.code.equals("10011")) {
            Device mine = dev(m.linkTo);
            if (mine == null || !me.customerId.equals(mine.admin)) return env(0, "只有管理员可以同意", ok(0));
            addTo(d, mine.customerId);
        } else {
            if (!me.customerId.equals(d.admin)) return env(0, "只有管理员可以同意", ok(0));
            addTo(d, m.execUserId);
        }
        m.isAccpet = 1;
        return env(0, "已同意", ok(1));
    }

    String devices(Req r, Account me) {
        String uid = r.param("uid");
        Account u = uid.isEmpty() ? me : accounts.get(uid);
        if (u == null) return env(-1, "账号不存在", null);
        List<Object> rows = new ArrayList<>();
        for (Account a : accounts.values())
            if (a instanceof Device && ((Device) a).members.contains(u.customerId))
                rows.add(info(a, u.customerId.equals(((Device) a).admin) ? "1" : "0"));
        return env(0, "成功", uid.isEmpty() ? rows : obj("list", rows));
    }

    String handOver(Req r, Account me) {
        Device d = dev(r.param("devId"));
        String join = r.param("joinCustomerId");
        if (d == null || !me.customerId.equals(d.admin) || !d.members.contains(join) || accounts.get(join) instanceof Device)
            return env(-5, "更换管理员失败", ok(0));
        d.admin = join;
        contactsChanged(d, Collections.<String>emptyList());
        return env(0, "更换管理员成功", ok(1));
    }

    String renameDevice(Req r, Account me) {
        Device d = dev(r.param("dev_guid"));
        if (d == null || !d.members.contains(me.customerId)) return env(-1, "设备不存在", null);
        if (!me.customerId.equals(d.admin)) return env(-5, "没有修改权限", null);
        if (!r.param("name").isEmpty()) d.name = r.param("name");
        // 106 is the user-info call: its data is the caller's own profile, which the app keeps as its own.
        return env(0, "修改成功", info(me, "0"));
    }

    String renameContact(Req r, Account me) {
        Device d = dev(r.param("dev_guid"));
        Account a = r.param("ca_type").equals("1") ? dev(r.param("ass_id")) : accounts.get(r.param("ass_id"));
        if (d == null || a == null || !d.members.contains(me.customerId) || !d.members.contains(a.customerId))
            return env(-1, "账号不存在", null);
        d.nicknames.put(a.customerId, r.param("name"));
        return env(0, "修改成功", info(a, a.customerId.equals(d.admin) ? "1" : "0"));
    }

    // commands to a robot

    String forward(Req r, Account me, String type, int pushCode, Map<String, Object> data) {
        Device d = dev(r.param("devId"));
        if (d == null || !d.members.contains(me.customerId)) return env(-17, "设备不存在", null);
        d.commands.add(new Command(type, me.customerId, pick(r, data.keySet().toArray(new String[0]))));
        push(d.customerId, pushCode, data);
        return env(0, "成功", null);
    }

    String autoLock(Req r, Account me) {
        Device d = dev(r.param("devId"));
        if (d == null || !d.members.contains(me.customerId)) return env(-1, "设备不存在", ok(0));
        d.commands.add(new Command("autolock", me.customerId, pick(r, "autoClock", "duration")));
        return env(0, "设置已发送", ok(1));
    }

    String habits(Req r, Account me) {
        Device d = dev(r.param("customerId"));
        if (d == null || !d.members.contains(me.customerId)) return env(-1, "设备不存在", null);
        List<Object> rows = new ArrayList<>();
        for (Habit h : d.habits)
            rows.add(obj("id", h.id, "name", h.name, "logoUrl", h.logoUrl, "action", h.action, "duration", h.duration, "msg", ""));
        return env(0, "成功", rows);
    }

    String sendHabit(Req r, Account me) {
        Device d = dev(r.param("devId"));
        if (d == null || !d.members.contains(me.customerId)) return env(-1, "设备不存在", ok(0));
        if (!me.customerId.equals(d.admin)) return env(-5, "只有管理员可以设置", ok(0));
        d.commands.add(new Command("habit", me.customerId, pick(r, "agreementId", "action", "duration", "msg", "clientTime")));
        return env(0, "已发送", ok(1));
    }

    // albums and photos

    String listAlbums(Req r, Account me) {
        Device d = dev(r.param("devId"));
        List<Object> rows = new ArrayList<>();
        if (d == null || !d.members.contains(me.customerId)) return env(-1, "设备不存在", rows);
        for (Album a : albums) if (a.devId.equals(d.customerId)) rows.add(albumRow(a, d));
        return env(0, "成功", rows);
    }

    String createAlbum(Req r, Account me) {
        Device d = dev(r.param("devId"));
        if (d == null || !d.members.contains(me.customerId)) return env(-1, "设备不存在", null);
        if (r.param("albumName").isEmpty()) return env(-5, "相册名不能为空", null);
        Album a = new Album();
        a.albumId = ++nextNo; a.devId = d.customerId; a.name = r.param("albumName");
        a.created = a.lastmodify = System.currentTimeMillis();
        albums.add(a);
        return env(0, "相册创建成功", albumRow(a, d));
    }

    String deleteAlbum(Req r, Account me) {
        Device d = dev(r.param("devId"));
        if (d == null || !d.members.contains(me.customerId)) return env(-1, "设备不存在", ok(0));
        for (Iterator<Album> it = albums.iterator(); it.hasNext(); ) {
            Album a = it.next();
            if (!a.devId.equals(d.customerId) || !r.param("albumId").equals("" + a.albumId)) continue;
            it.remove();
            for (Iterator<Post> ps = posts.iterator(); ps.hasNext(); ) if (ps.next().albumId == a.albumId) ps.remove();
        }
        return env(0, "删除成功", ok(1));
    }

    String addPhotos(Req r, Account me) {
        Device d = dev(r.param("customerId"));
        Album a = null;
        for (Album x : albums) if (d != null && x.devId.equals(d.customerId) && r.param("albumId").equals("" + x.albumId)) a = x;
        if (a == null || !d.members.contains(me.customerId)) return env(-1, "相册不存在", ok(0));
        Post p = new Post();
        p.pictureId = ++nextNo; p.albumId = a.albumId; p.devId = d.customerId; p.picDesc = r.param("picDesc");
        for (String url : r.param("url").split(","))
            if (!url.trim().isEmpty()) p.photos.add(new Photo(++nextNo, p.pictureId, url.trim()));
        if (p.photos.isEmpty()) return env(-5, "没有照片", ok(0));
        posts.add(p);
        a.lastmodify = p.created;
        return env(0, "上传成功", ok(1));
    }

    String deletePhoto(Req r, Account me) {
        Device d = dev(r.param("devId"));
        String id = r.param("pictureId");
        boolean whole = r.param("type").equals("1"), found = false;
        for (Iterator<Post> it = posts.iterator(); it.hasNext(); ) {
            Post p = it.next();
            if (d == null || !p.devId.equals(d.customerId) || !d.members.contains(me.customerId)) continue;
            if (whole && id.equals("" + p.pictureId)) { it.remove(); found = true; continue; }
            for (Iterator<Photo> ph = p.photos.iterator(); !whole && ph.hasNext(); )
                if (id.equals("" + ph.next().id)) { ph.remove(); found = true; }
            if (p.photos.isEmpty()) it.remove();
        }
        return found ? env(0, "删除成功", ok(1)) : env(-1, "照片不存在", ok(0));
    }

    String photoGroups(String n, Req r, Account me) {
        Device d = dev(r.param("devId"));
        if (d == null || !d.members.contains(me.customerId)) return env(-1, "设备不存在", null);
        String albumId = r.param("albumId").matches("\\d+") ? r.param("albumId") : "0", key = r.param("keyword");
        SimpleDateFormat group = new SimpleDateFormat(r.param("type").equals("0") ? "yyyy-MM" : "yyyy-MM-dd");
        Map<String, List<Photo>> days = new LinkedHashMap<>();
        List<Object> rows = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            String day = group.format(new Date(p.created));
            if (!p.devId.equals(d.customerId) || !(albumId.equals("0") || albumId.equals("" + p.albumId)) || !day.startsWith(key)) continue;
            if (n.equals("139"))
                rows.add(obj("pictureId", p.pictureId, "albumId", p.albumId, "customerId", p.devId, "picDesc", p.picDesc,
                        "created", time(p.created), "date", day, "albumSource", photoRows(p.photos)));
            else {
                if (!days.containsKey(day)) days.put(day, new ArrayList<Photo>());
                days.get(day).addAll(p.photos);
            }
        }
        for (Map.Entry<String, List<Photo>> e : days.entrySet())
            rows.add(obj("date", e.getKey(), "albumId", Integer.valueOf(albumId), "customerId", d.customerId,
                    "albumCount", "" + e.getValue().size(), "albumSource", photoRows(e.getValue())));
        return env(0, "成功", rows);
    }

    Map<String, Object> albumRow(Album a, Device d) {
        int count = 0;
        String cover = "";
        for (Post p : posts) if (p.albumId == a.albumId) { count += p.photos.size(); cover = p.photos.get(p.photos.size() - 1).url; }
        return obj("albumId", a.albumId, "albumName", a.name, "albumCount", "" + count, "albumCover", cover,
                "customerId", d.customerId, "deviceId", d.guid, "created", time(a.created), "lastmodify", time(a.lastmodify));
    }

    static List<Object> photoRows(List<Photo> photos) {
        List<Object> rows = new ArrayList<>();
        for (Photo p : photos) rows.add(obj("id", p.id, "pictureId", p.pictureId, "url", p.url));
        return rows;
    }

    // messages

    Msg message(String code, String to, String exec, Device d, int accept) {
        Msg m = new Msg("" + (++nextNo), code, to, exec, d.customerId, accept);
        msgs.add(m);
        push(to, Integer.parseInt(code), msgRow(m));
        return m;
    }

    Map<String, Object> msgRow(Msg m) {
        Account e = accounts.get(m.execUserId);
        Device d = dev(m.devId);
        return obj("msgId", m.msgId, "_id", m.msgId, "code", m.code, "isAccpet", m.isAccpet, "execTime", "" + m.time,
                "execUserId", m.execUserId, "execNickname", e == null ? "" : e.displayName(), "devId", m.devId,
                "dev_guid", d == null ? "" : d.guid, "devNickname", d == null ? "" : d.name,
                "avatorUrl", e == null ? "" : e.logo, "isRead", m.read ? "1" : "0", "crId", "");
    }

    String messages(Account me) {
        List<Object> rows = new ArrayList<>();
        for (int i = msgs.size() - 1; i >= 0; i--) if (msgs.get(i).to.equals(me.customerId)) rows.add(msgRow(msgs.get(i)));
        return env(0, "成功", rows);
    }

    String readMessage(Req r, Account me) {
        for (Msg m : msgs)
            if (m.msgId.equals(r.param("msgId")) && m.to.equals(me.customerId)) {
                m.read = true;
                if (m.code.equals("10007")) m.isAccpet = 1;   // a notice's isAccpet tells the list read (1) from unread (-1)
                return env(0, "成功", ok(1));
            }
        return env(-1, "消息不存在", null);
    }

    String deleteMessages(Req r, Account me) {
        List<String> ids = Arrays.asList(r.param("msgId").split(","));
        for (Iterator<Msg> it = msgs.iterator(); it.hasNext(); ) {
            Msg m = it.next();
            if (m.to.equals(me.customerId) && ids.contains(m.msgId)) it.remove();
        }
        return env(0, "删除成功", ok(1));
    }

    String counters(Account me) {
        int unreadMsgs = 0, missed = 0;
        for (Msg m : msgs) if (m.to.equals(me.customerId) && !m.read) unreadMsgs++;
        for (Call c : calls) if (missedBy(c, me.customerId) && !c.calleeRead) missed++;
        return env(0, "成功", obj("messageCount", unreadMsgs, "callCount", missed, "count", unreadMsgs + missed));
    }

    // calls

    String invite(Req r, Account me) {
        Account callee = accounts.get(r.param("invitorId"));
        if (callee == null || callee == me) return env(-17, "对方不存在", null);
        String crId = r.param("crId").isEmpty() ? UUID.randomUUID().toString() : r.param("crId");
        Call call = new Call(crId, me.customerId, callee.customerId, r.param("roomId"));
        calls.add(call);
        for (Call c : calls)
            if (c != call && c.status == 1 && c.ended == 0 && (c.caller.equals(callee.customerId) || c.callee.equals(callee.customerId))) {
                call.ended = System.currentTimeMillis();
                push(me.customerId, 10013, obj("state", 4));
                return env(0, "对方正在通话中", null);
            }
        Map<String, Object> data = obj("customerId", me.customerId, "nickName", me.displayName(), "avatorUrl", me.logo,
                "roomId", call.roomId, "crId", crId, "single", r.param("single").equals("2") ? 2 : 1);
        if (r.param("single").equals("2")) data.put("members", r.param("members"));
        push(callee.customerId, 10010, data);
        return env(0, "成功", null);
    }

    String callState(Req r, Account me) {
        int state = r.param("state").matches("\\d+") ? Integer.parseInt(r.param("state")) : 0;
        Call c = call(r.param("crId"));
        if (state >= 2 && state <= 4) {
            if (c != null && c.ended == 0) c.ended = System.currentTimeMillis();
            push(r.param("invitorId"), 10013, obj("state", state));
        }
        return env(0, "成功", null);
    }

    String inviteResponse(Req r, Account me) {
        Call c = call(r.param("crId"));
        if (c == null || !(c.caller.equals(me.customerId) || c.callee.equals(me.customerId))) return env(-5, "通话不存在", null);
        if (c.ended != 0) return env(0, "成功", null);
        String action = r.param("action");
        long now = System.currentTimeMillis();
        if (action.equals("1")) { c.status = 1; c.connected = now; }
        else {
            c.ended = now;
            if (c.connected == 0) c.status = action.equals("0") ? 2 : action.equals("4") ? 4 : 0;
        }
        push(r.param("invitorId"), 10012, obj("customerId", me.customerId, "roomId", r.param("roomId"),
                "action", action.matches("-?\\d+") ? Integer.parseInt(action) : 0, "crId", c.crId));
        return env(0, "成功", null);
    }

    String callRecords(Account me) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call c = calls.get(i);
            String peer = c.peer(me.customerId);
            Account p = accounts.get(peer);
            if (!visible(c, me.customerId) || p == null) continue;
            if (!rows.containsKey(peer))
                rows.put(peer, obj("customerId", peer, "name", p.displayName(), "logo", p.logo, "lastCallTime", c.start,
                        "status", c.status, "inOut", c.caller.equals(me.customerId) ? 1 : 2,
                        "caType", p instanceof Device ? 1 : 0, "notCalls", 0));
            if (missedBy(c, me.customerId) && !c.calleeRead) rows.get(peer).put("notCalls", (Integer) rows.get(peer).get("notCalls") + 1);
        }
        return env(0, "成功", new ArrayList<Object>(rows.values()));
    }

    String callHistory(Req r, Account me) {
        Map<String, List<Object>> days = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), hm = new SimpleDateFormat("HH:mm");
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call c = calls.get(i);
            if (!visible(c, me.customerId) || !c.peer(me.customerId).equals(r.param("accpetId"))) continue;
            String key = day.format(new Date(c.start));
            if (!days.containsKey(key)) days.put(key, new ArrayList<Object>());
            boolean out = c.caller.equals(me.customerId);
            long diff = c.connected == 0 ? 0 : ((c.ended == 0 ? System.currentTimeMillis() : c.ended) - c.connected) / 1000;
            days.get(key).add(obj("times", hm.format(new Date(c.start)), "inOut", out ? 1 : 2, "status", c.status,
                    "diff", diff, "isRead", out || c.calleeRead ? 1 : 0));
            if (!out) c.calleeRead = true;
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : days.entrySet()) rows.add(obj("cDate", e.getKey(), "timeList", e.getValue()));
        return env(0, "成功", rows);
    }

    String hideOrReadCalls(String n, Req r, Account me) {
        for (Call c : calls) {
            if (!visible(c, me.customerId)) continue;
            if (n.equals("148") && c.peer(me.customerId).equals(r.param("accpetId"))) c.hiddenFor.add(me.customerId);
            if (n.equals("149") && c.crId.equals(r.param("id")) && c.callee.equals(me.customerId)) c.calleeRead = true;
        }
        return env(0, "成功", ok(1));
    }

    boolean visible(Call c, String me) {
        return (c.caller.equals(me) || c.callee.equals(me)) && !c.hiddenFor.contains(me);
    }

    boolean missedBy(Call c, String me) { return c.callee.equals(me) && c.status == 0 && c.ended != 0 && !c.hiddenFor.contains(me); }

    Call call(String crId) {
        for (Call c : calls) if (c.crId.equals(crId)) return c;
        return null;
    }

    // version

    String checkVersion(Req r) {
        if (version == null || compareVersions(version[0], r.param("versionCode")) <= 0) return json(obj("error", "1", "message", "已是最新版本"));
        return json(obj("error", "0", "data", obj("downloadUrl", version[1], "is_forced", version[2], "update_hint", version[3],
                "versionCode", version[0], "versionName", version[0])));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    // ---------------------------------------------------------------- helpers

    String newId() { return "" + (++nextId); }

    Account user(String phone, String email) {
        for (Account a : accounts.values())
            if (!(a instanceof Device) && (!phone.isEmpty() && phone.equals(a.phone) || !email.isEmpty() && email.equalsIgnoreCase(a.email))) return a;
        return null;
    }

    Device dev(String idOrGuid) {
        if (idOrGuid == null || idOrGuid.isEmpty()) return null;
        Account a = accounts.get(idOrGuid);
        if (a instanceof Device) return (Device) a;
        for (Account x : accounts.values()) if (x instanceof Device && ((Device) x).guid.equalsIgnoreCase(idOrGuid)) return (Device) x;
        return null;
    }

    void addTo(Device d, String id) {
        if (d.members.contains(id)) return;
        d.members.add(id);
        if (d.admin == null && !(accounts.get(id) instanceof Device)) d.admin = id;
        contactsChanged(d, Collections.<String>emptyList());
    }

    /** Pushes 10001 to the device, its members and those just removed. */
    void contactsChanged(Device d, List<String> removed) {
        Set<String> to = new LinkedHashSet<>(d.members);
        to.addAll(removed);
        to.add(d.customerId);
        for (String id : to) push(id, 10001, obj());
    }

    void push(String alias, int code, Map<String, Object> data) {
        if (alias == null || alias.isEmpty()) return;
        String text = json(obj("code", code, "time", "" + System.currentTimeMillis(), "data", data));
        for (Map.Entry<String, String> h : holders.entrySet()) if (h.getValue().equals(alias)) list(queues, h.getKey()).add(text);
        list(pushLog, alias).add(text);
    }

    static Map<String, Object> info(Account a, String isAdmin) {
        Device d = a instanceof Device ? (Device) a : null;
        return obj("customerId", a.customerId, "ca_type", d != null ? "1" : "0", "name", a.name, "logo", a.logo,
                "phone", a.phone, "email", a.email, "bindCode", a.bindCode, "dev_guid", d != null ? d.guid : "",
                "isAdmin", isAdmin, "autopickup", d != null ? d.autopickup : "0", "autoLocker", d != null ? d.autoLocker : "0");
    }

    static Map<String, String> pick(Req r, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) if (r.has(k)) m.put(k, r.param(k));
        return m;
    }

    static Map<String, Object> ok(int r) { return obj("reposne", r, "response", r); }

    static String env(int code, String message, Object data) { return json(obj("code", code, "message", message, "data", data)); }

    static <V> List<V> list(Map<String, List<V>> m, String k) {
        if (!m.containsKey(k)) m.put(k, new ArrayList<V>());
        return m.get(k);
    }

    static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) { StringBuilder sb = new StringBuilder(); write(sb, o); return sb.toString(); }

    static void write(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            for (Object x : (Collection<?>) o) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, x);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
