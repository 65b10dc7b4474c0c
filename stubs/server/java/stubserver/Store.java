/*
 * Stands in for the servers' databases and back office: members, sessions and auth codes, registered
 * devices, bills (with their download batches and responses), alime/ticket messages and templates,
 * brands, common meta and notices, cards and the help/FAQ/terms pages. Held in memory and seeded at start from the
 * small plain files in stubs/server/data/ (JSON and html); zips and logo images are built from them.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubserver.Wire.arr;
import static stubserver.Wire.obj;
import static stubserver.Wire.str;

public final class Store {

    public static final class Member {
        public String id, pwd = "", name = "", sex = "", birth = "", idx, authType = "mpost", email = "",
                phone = "", ci = "N", recommender = "";
        public boolean active = true;
        public String authCode, tempPassword;
    }

    public static final class Bill {
        public String seq, phone, html = "", password = "", encKey = "", group;
        public Map<String, Object> meta = new LinkedHashMap<>();
        public boolean delivered, returned, paid;
        public String downDate = "", viewDate = "", openDate = "", shareToken;
        public final Map<String, String> responses = new LinkedHashMap<>();
        public final List<String> sharedTo = new ArrayList<>();
    }

    public static final class Msg {
        public String seq, phone, serverContext;
        public Map<String, Object> fields = new LinkedHashMap<>();
        public boolean sent;
        public String downDate = "", viewDate = "", inforDownDate = "", popupDownDate = "";
    }

    static final class Group {
        String phone;
        final List<String> seqs = new ArrayList<>();
        String status;
    }

    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    final Map<String, Map<String, String>> devices = new LinkedHashMap<>();     // MPost, by phone (or token)
    final Map<String, Map<String, String>> impDevices = new LinkedHashMap<>();  // IMP, by phone (or token)
    final List<Map<String, String>> userActions = new ArrayList<>();
    final List<Map<String, String>> pushAcks = new ArrayList<>();
    final Map<String, Bill> bills = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Msg> messages = new LinkedHashMap<>();
    final Map<String, Map<String, byte[]>> templates = new LinkedHashMap<>(); // "templateNo/version" -> files
    final List<Map<String, Object>> brands = new ArrayList<>();
    final List<Map<String, Object>> userCards = new ArrayList<>();
    final List<Map<String, Object>> membershipCards = new ArrayList<>();
    final List<Map<String, Object>> notices = new ArrayList<>();
    Map<String, Object> forceVersion = new LinkedHashMap<>();
    Map<String, Object> meta = new LinkedHashMap<>();
    Map<String, Object> commonResource = new LinkedHashMap<>();
    final Map<String, Map<String, byte[]>> pages = new LinkedHashMap<>(); // help, faq, terms -> files

    // CONTENTS_SEQNO fits an int: the app parses it with Integer.parseInt (DataUtil.hasValidContents, cancelContents).
    final AtomicLong billSeq = new AtomicLong(900000001L), msgSeq = new AtomicLong(8000000001L),
            memberIdx = new AtomicLong(100001), groupSeq = new AtomicLong(1);
    final File dataDir;

    Store(File dataDir) throws Exception {
        this.dataDir = dataDir;
        Map<String, Object> common = load("common.json");
        forceVersion = obj(common.getOrDefault("forceVersion", new LinkedHashMap<>()));
        meta = obj(common.getOrDefault("meta", new LinkedHashMap<>()));
        commonResource = obj(common.getOrDefault("commonResource", new LinkedHashMap<>()));
        for (Object n : arr(common.get("notices"))) notices.add(obj(n));
        for (Object b : arr(load("brands.json").get("brands"))) brands.add(obj(b));
        for (Object m : arr(load("members.json").get("members"))) addMember(obj(m));
        loadBills();
        Map<String, Object> msgs = load("messages.json");
        for (Object t : arr(msgs.get("templates"))) {
            Map<String, Object> tm = obj(t);
            Map<String, byte[]> files = new TreeMap<>();
            obj(tm.get("files")).forEach((k, v) -> files.put(k, v.toString().getBytes(StandardCharsets.UTF_8)));
            templates.put(str(tm, "templateNo") + "/" + str(tm, "templateVersion"), files);
        }
        for (Object m : arr(msgs.get("messages"))) addMessage(obj(m));
        Map<String, Object> cards = load("cards.json");
        for (Object c : arr(cards.get("userCards"))) userCards.add(obj(c));
        for (Object c : arr(cards.get("membershipCards"))) membershipCards.add(obj(c));
        for (String p : new String[] {"help", "faq", "terms"}) pages.put(p, readFolder(new File(dataDir, p)));
    }

    private Map<String, Object> load(String name) throws Exception {
        File f = new File(dataDir, name);
        if (!f.isFile()) return new LinkedHashMap<>();
        return obj(Wire.parseJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
    }

    private static Map<String, byte[]> readFolder(File dir) throws Exception {
        Map<String, byte[]> out = new TreeMap<>();
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) if (f.isFile()) out.put(f.getName(), Files.readAllBytes(f.toPath()));
        return out;
    }

    // ---- adding data (seed files, admin API) ----

    /** {id, password (plain) or pwdHash, name, sex, birth, phone, authType, email, ci} */
    public synchronized Member addMember(Map<String, Object> m) {
        Member x = new Member();
        x.id = str(m, "id");
        x.pwd = m.containsKey("pwdHash") ? str(m, "pwdHash").toUpperCase()
                : m.containsKey("password") ? Wire.sha512Hex(str(m, "password")) : "";
        x.name = str(m, "name");
        x.sex = str(m, "sex");
        x.birth = str(m, "birth");
        x.phone = str(m, "phone");
        x.email = str(m, "email");
        x.ci = m.containsKey("ci") ? str(m, "ci") : "N";
        if (m.containsKey("authType")) x.authType = str(m, "authType");
        x.idx = String.valueOf(memberIdx.getAndIncrement());
        members.put(x.id, x);
        return x;
    }

    /** The bills of bills.json, afresh: every other bill, batch and bill state is dropped. */
    synchronized void loadBills() throws Exception {
        bills.clear();
        groups.clear();
        for (Object b : arr(load("bills.json").get("bills"))) addBill(obj(b));
    }

    /** {phone, meta{...}, html, password (type 003), encKey (type 001/002, hex; made if absent)} */
    public synchronized Bill addBill(Map<String, Object> b) {
        Bill x = new Bill();
        x.phone = str(b, "phone");
        x.meta.putAll(obj(b.getOrDefault("meta", new LinkedHashMap<>())));
        x.seq = x.meta.containsKey("CONTENTS_SEQNO") ? str(x.meta, "CONTENTS_SEQNO") : String.valueOf(billSeq.getAndIncrement());
        x.meta.put("CONTENTS_SEQNO", x.seq);
        bump(billSeq, x.seq);
        x.meta.putIfAbsent("PHONE_MAIN_CATEGORY_CODE", "P01");
        x.meta.putIfAbsent("ENCRYPTION_TYPE_CODE", "000");
        x.meta.putIfAbsent("SEND_DATE", StubServer.now());
        x.html = b.containsKey("html") ? str(b, "html") : "<html><body>" + str(x.meta, "CONTENTS_TITLE") + "</body></html>";
        x.password = str(b, "password");
        String type = str(x.meta, "ENCRYPTION_TYPE_CODE");
        if (type.equals("001") || type.equals("002")) {
            byte[] k = new byte[20];
            Wire.RANDOM.nextBytes(k);
            x.encKey = b.containsKey("encKey") ? str(b, "encKey") : Wire.hex(k);
            x.meta.put("ENCRYPTION_KEY", x.encKey);
        }
        x.paid = Boolean.TRUE.equals(b.get("paid"));
        bills.put(x.seq, x);
        return x;
    }

    /** {phone, fields{MessageDao columns}, templateHtml?} ; templateNo/templateVersion taken from fields. */
    public synchronized Msg addMessage(Map<String, Object> m) {
        Msg x = new Msg();
        x.phone = str(m, "phone");
        x.fields.putAll(obj(m.getOrDefault("fields", new LinkedHashMap<>())));
        x.seq = x.fields.containsKey("iMessageSendSeqno") ? str(x.fields, "iMessageSendSeqno") : String.valueOf(msgSeq.getAndIncrement());
        x.fields.put("iMessageSendSeqno", x.seq);
        bump(msgSeq, x.seq);
        x.fields.putIfAbsent("iMessageSeqno", x.seq);
        x.fields.putIfAbsent("serverContext", "IMP");
        x.fields.putIfAbsent("phoneMainCategory", "P05");
        x.fields.putIfAbsent("phoneSubCategory", "S51");
        // The IMP server sends the send date as "yyyy/MM/dd HH:mm" (the lists show only that 16-character form).
        x.fields.putIfAbsent("appTransactionDate", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm", java.util.Locale.KOREA).format(new java.util.Date()));
        x.serverContext = str(x.fields, "serverContext");
        if (m.containsKey("templateHtml")) {
            Map<String, byte[]> files = new TreeMap<>();
            files.put("index.html", str(m, "templateHtml").getBytes(StandardCharsets.UTF_8));
            templates.put(str(x.fields, "templateNo") + "/" + str(x.fields, "templateVersion"), files);
        }
        messages.put(x.seq, x);
        return x;
    }

    private static void bump(AtomicLong counter, String seq) {
        if (seq.matches("\\d{1,18}")) counter.accumulateAndGet(Long.parseLong(seq) + 1, Math::max);
    }

    // ---- queries ----
    Member memberByNameBirth(String name, String birth, String id) {
        for (Member m : members.values())
            if (m.active && m.name.equals(name) && m.birth.equals(birth) && (id == null || m.id.equals(id))) return m;
        return null;
    }

    Member active(String id) {
        Member m = members.get(id);
        return m != null && m.active ? m : null;
    }

    boolean hasDevice(String phone) {
        return devices.containsKey(phone) || impDevices.containsKey(phone);
    }

    int pendingBills(String phone, String mainCategory) {
        int n = 0;
        for (Bill b : bills.values())
            if (b.phone.equals(phone) && !b.delivered && !b.returned
                    && (mainCategory == null || mainCategory.equals(str(b.meta, "PHONE_MAIN_CATEGORY_CODE")))) n++;
        return n;
    }

    /** Logo names of the brands for an OS ("001" android: A0..A3, else I0..I3). */
    List<String> logoNames(String os) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> b : brands)
            for (int i = 0; i < 4; i++) {
                String n = str(b, ("001".equals(os) ? "clientComImageA" : "clientComImageI") + i);
                if (!n.isEmpty() && !out.contains(n)) out.add(n);
            }
        return out;
    }
}
