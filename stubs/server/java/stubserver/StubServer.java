/*
 * Stands in for all of the app's servers (www|dev.billing.example, the app-server, push-server, alime
 * and fixed hosts of server.md §1) as one HTTPS listener on 127.0.0.1, routing by path. A tiny HTTP/1.1
 * server over SSLServerSocket is used (not com.sun.net.httpserver) because the JDK server rewrites
 * header names ("GROUP_SEQNO" -> "Group_seqno") and BillDownTask matches that name case-sensitively.
 *
 * Tests:   StubServer s = StubServer.start(443, new File("target/server.p12")); ... s.stop();
 * Admin:   the public methods below (addMember, addBill, addMessage, authCode, ...), or over HTTP on the
 *          same loopback port: POST /__stub/member|bill|message|meta|force (JSON), GET /__stub/authcode?id=,
 *          GET /__stub/state.
 * Main:    java -cp <classes> stubserver.StubServer [port=443] [keystore=target/server.p12] [data=stubs/server/data]
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public interface Handler { void handle(Req q, Resp r) throws Exception; }

    /** A logic or wire error answered with an HTTP status and RESULT_CODE. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status; final String rc;
        Fail(int status, String rc, String msg) { super(msg); this.status = status; this.rc = rc; }
    }

    final KeyPair keyPair = Wire.newRsaKeyPair();
    final Store store;
    final Map<String, Handler> routes = new TreeMap<>();
    private final List<Map<String, Object>> log = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean running = true;

    private StubServer(int port, File keystore, File dataDir) throws Exception {
        store = new Store(dataDir);
        StartupApi.register(this);
        AccountApi.register(this);
        DeviceApi.register(this);
        BillApi.register(this);
        AlimeApi.register(this);
        CardApi.register(this);
        HelpApi.register(this);
        PageApi.register(this);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, "changeit".toCharArray()); }
        // The JDK's own TLS provider, whatever a test sandbox (Robolectric/Conscrypt) has installed first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        warmUpTls(ctx);
        socket = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(System.getProperty("stubserver.bind", "127.0.0.1")));
        Thread t = new Thread(this::acceptLoop, "stubserver-accept");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The JDK's TLS tables (sun.security.ssl.NamedGroup) are built once per JVM, at the first TLS socket,
     * from the EC parameters of the first provider. In a Robolectric sandbox that is Conscrypt, which
     * rejects the JDK's binary-field curves and leaves the JDK's TLS broken for the JVM: build them
     * with Conscrypt set aside for that moment.
     */
    private static synchronized void warmUpTls(SSLContext ctx) {
        Provider[] all = Security.getProviders();
        int at = 0;
        while (at < all.length && !all[at].getName().equals("Conscrypt")) at++;
        if (at < all.length) Security.removeProvider("Conscrypt");
        try {
            ctx.createSSLEngine();
        } finally {
            if (at < all.length) Security.insertProviderAt(all[at], at + 1);
        }
    }

    public static StubServer start(int port, File keystore) throws Exception {
        return start(port, keystore, new File(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public static StubServer start(int port, File keystore, File dataDir) throws Exception {
        return new StubServer(port, keystore, dataDir);
    }

    public void stop() {
        running = false;
        try { socket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    public int port() { return socket.getLocalPort(); }

    public static void main(String[] a) throws Exception {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 443,
                new File(a.length > 1 ? a[1] : "target/server.p12"),
                new File(a.length > 2 ? a[2] : System.getProperty("stubserver.data", "stubs/server/data")));
        System.out.println("stubserver listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    static String now() { return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date()); }

    // ---------------- admin API (tests run in the same JVM) ----------------

    private volatile boolean down;

    /** While down, every connection is dropped without an answer (the server is unreachable). */
    public void setDown(boolean down) { this.down = down; }

    public String publicKeyHex() { return Wire.hex(keyPair.getPublic().getEncoded()); }
    public KeyPair keyPair() { return keyPair; }
    public Store store() { return store; }

    /** password is plain text; returns the member idx. */
    public String addMember(String id, String password, String name, String sex, String birth, String phone) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id); m.put("password", password); m.put("name", name);
        m.put("sex", sex); m.put("birth", birth); m.put("phone", phone);
        return store.addMember(m).idx;
    }

    /** bill = {phone, meta{CLIENT_COM_SEQNO, CONTENTS_TITLE, ...}, html, password?, paid?} (JSON); returns CONTENTS_SEQNO. */
    public String addBill(String billJson) { return store.addBill(Wire.obj(Wire.parseJson(billJson))).seq; }

    /** Bills back to the seed of bills.json (undelivered, unread, unpaid), for the next test of a class. */
    public synchronized void resetBills() throws Exception { store.loadBills(); }

    /** msg = {phone, fields{MessageDao columns}, templateHtml?} (JSON); returns iMessageSendSeqno. */
    public String addMessage(String msgJson) { return store.addMessage(Wire.obj(Wire.parseJson(msgJson))).seq; }

    /** Last auth code issued to a member (find id / find password); null if none. */
    public synchronized String authCode(String memberId) {
        Store.Member m = store.members.get(memberId);
        return m == null ? null : m.authCode;
    }

    /** Temporary password set by a successful find-password check ("sent" to the user). */
    public synchronized String tempPassword(String memberId) {
        Store.Member m = store.members.get(memberId);
        return m == null ? null : m.tempPassword;
    }

    public synchronized Store.Member member(String id) { return store.members.get(id); }
    public synchronized Store.Bill bill(String seq) { return store.bills.get(seq); }
    public synchronized Store.Msg message(String seq) { return store.messages.get(seq); }
    public synchronized Map<String, String> device(String phone) { return store.devices.get(phone); }
    public synchronized Map<String, String> impDevice(String phone) { return store.impDevices.get(phone); }
    public synchronized List<Map<String, String>> userActions() { return new ArrayList<>(store.userActions); }
    public synchronized List<Map<String, String>> pushAcks() { return new ArrayList<>(store.pushAcks); }
    /** FCM data the push sender sends for a bill or message (full: the message record as SMJ). */
    public synchronized Map<String, String> pushData(String seq, boolean full) { return DeviceApi.pushData(store, seq, full); }
    /** A message's record as the message cloud (BCP) app delivers it (MESSAGE extra). */
    public synchronized String messageJson(String seq) { return Wire.json(store.messages.get(seq).fields); }
    public synchronized void setMeta(String key, Object value) { store.meta.put(key, value); }
    public synchronized void setForceVersion(String key, Object value) { store.forceVersion.put(key, value); }
    public synchronized Map<String, Object> meta() { return new LinkedHashMap<>(store.meta); }
    public synchronized Map<String, Object> forceVersion() { return new LinkedHashMap<>(store.forceVersion); }
    public synchronized List<Map<String, Object>> brands() { return new ArrayList<>(store.brands); }
    /** Replaces a member's own cards (retriveUserCardInfo), as the card manager's pages register or delete them; cards = JSON array. */
    public synchronized void setUserCards(String userId, String cardsJson) {
        store.userCards.removeIf(c -> userId.equals(Wire.str(c, "USER_ID")));
        for (Object c : Wire.arr(Wire.parseJson(cardsJson))) {
            Map<String, Object> card = new LinkedHashMap<>(Wire.obj(c));
            card.put("USER_ID", userId);
            store.userCards.add(card);
        }
    }
    /** Bytes of a logo as served in the logo zip. */
    public byte[] logo(String name) { return Wire.png(name); }

    /** One entry per request: host, method, path, status, rc, fields (decrypted values read). */
    public List<Map<String, Object>> requests() { synchronized (log) { return new ArrayList<>(log); } }

    public List<Map<String, Object>> requests(String path) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : requests()) if (path.equals(e.get("path"))) out.add(e);
        return out;
    }

    private void admin(Req q, Resp r) {
        String op = q.path.substring("/__stub/".length());
        String body = new String(q.body, StandardCharsets.UTF_8);
        Object out;
        switch (op) {
            case "member": out = store.addMember(Wire.obj(Wire.parseJson(body))).idx; break;
            case "bill": out = addBill(body); break;
            case "message": out = addMessage(body); break;
            case "meta": store.meta.putAll(Wire.obj(Wire.parseJson(body))); out = "ok"; break;
            case "force": store.forceVersion.putAll(Wire.obj(Wire.parseJson(body))); out = "ok"; break;
            case "authcode": out = authCode(q.query("id")); break;
            case "temppassword": out = tempPassword(q.query("id")); break;
            case "state": {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("members", store.members.keySet());
                s.put("devices", store.devices);
                s.put("impDevices", store.impDevices);
                s.put("bills", store.bills.keySet());
                s.put("messages", store.messages.keySet());
                s.put("userActions", store.userActions);
                s.put("requests", requests());
                out = s;
                break;
            }
            default: throw new Fail(404, "-1", "no admin op " + op);
        }
        r.body(Wire.json(out), "application/json");
    }

    // ---------------- HTTP ----------------

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            if (down) return;   // an outage: the connection is dropped unanswered
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            Req q = readRequest(in);
            if (q == null) return;
            Resp r = new Resp();
            dispatch(q, r);
            write(s.getOutputStream(), r);
        } catch (Exception ignored) {
            // client went away or spoke no TLS
        }
    }

    void dispatch(Req q, Resp r) {
        q.srv = this;
        try {
            Handler h = q.path.startsWith("/__stub/") ? this::admin
                    : q.path.startsWith("/static/") ? (a, b) -> HelpApi.serveStatic(store, a, b) : routes.get(q.path);
            if (h == null) throw new Fail(404, "-1", "no route");
            synchronized (this) { h.handle(q, r); }
        } catch (Fail f) {
            r.status = f.status;
            r.rc = f.rc;
            r.body = ("<html><body>" + f.getMessage() + "</body></html>").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            r.status = 500;
            r.rc = "-1";
            r.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("host", q.host); e.put("method", q.method); e.put("path", q.path);
        e.put("status", r.status); e.put("rc", r.rc); e.put("fields", q.seen);
        if (!q.path.startsWith("/__stub/")) log.add(e);
        if (Boolean.getBoolean("stubserver.verbose")) System.err.println("stubserver " + e);
    }

    private static Req readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c, state = 0;
        while (state < 4 && (c = in.read()) != -1) {
            head.write(c);
            state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
        }
        if (state < 4) return null;
        String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
        String[] first = lines[0].split(" ");
        Req q = new Req();
        q.method = first[0];
        String target = first[1];
        int qm = target.indexOf('?');
        q.path = qm < 0 ? target : target.substring(0, qm);
        if (q.path.startsWith("http")) q.path = q.path.replaceFirst("^https?://[^/]+", "");
        if (qm >= 0) for (String kv : target.substring(qm + 1).split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.query.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) q.headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
        }
        q.host = q.header("Host").replaceFirst(":\\d+$", "");
        int len = q.header("Content-Length").isEmpty() ? 0 : Integer.parseInt(q.header("Content-Length"));
        q.body = in.readNBytes(len);
        return q;
    }

    private static void write(OutputStream out, Resp r) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(r.status).append(r.status == 200 ? " OK" : " Error").append("\r\n");
        sb.append("RESULT_CODE: ").append(r.rc).append("\r\n");
        for (Map.Entry<String, String> h : r.headers.entrySet()) sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        sb.append("Content-Type: ").append(r.contentType).append("\r\n");
        sb.append("Content-Length: ").append(r.body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    // ---------------- request / response ----------------

    public static final class Req {
        StubServer srv;
        String method, path, host;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        private byte[] key;
        final Map<String, String> seen = new LinkedHashMap<>();

        String header(String name) { return headers.getOrDefault(name.toLowerCase(Locale.ROOT), ""); }
        String query(String name) { return query.getOrDefault(name, ""); }

        /** The 20-byte request key from DEVICE_KEY (RSA-OAEP under the server key). */
        byte[] key() {
            if (key == null) {
                String dk = header("DEVICE_KEY");
                if (dk.isEmpty()) throw new Fail(400, "-1", "DEVICE_KEY missing");
                try { key = Wire.rsaDecrypt(srv.keyPair, dk); } catch (Exception e) { throw new Fail(400, "-1", "DEVICE_KEY: " + e); }
            }
            return key;
        }

        /** An encrypted header, decrypted ("" when absent or empty). */
        String enc(String name) {
            String p;
            try { p = Wire.dec(header(name), key()); } catch (Fail f) { throw f; } catch (Exception e) { throw new Fail(400, "-1", name + ": " + e); }
            seen.put(name, p);
            return p;
        }

        String plain(String name) { String v = header(name); seen.put(name, v); return v; }

        String phone() { return enc("PHONE_NO"); }

        /** The POST body: hex ciphertext of a URL-encoded form. */
        String encBody() {
            try {
                String t = Wire.dec(new String(body, StandardCharsets.ISO_8859_1), key());
                seen.put("body", t);
                return t;
            } catch (Fail f) { throw f; } catch (Exception e) { throw new Fail(400, "-1", "body: " + e); }
        }

        String cookie(String name) {
            for (String part : header("Cookie").split(";")) {
                String p = part.trim();
                if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
            }
            return "";
        }
    }

    public static final class Resp {
        int status = 200;
        String rc = "0";
        String contentType = "text/html; charset=UTF-8";
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Resp rc(String code) { rc = code; return this; }
        Resp header(String k, String v) { headers.put(k, v); return this; }
        Resp enc(Req q, String k, String v) { headers.put(k, Wire.enc(v, q.key())); return this; }
        Resp body(String text, String type) { body = text.getBytes(StandardCharsets.UTF_8); contentType = type; return this; }
        /** Body as hex ciphertext of the text under the request key. */
        Resp encBody(Req q, String text) { return body(Wire.enc(text, q.key()), "text/html; charset=UTF-8"); }
        /** Body as raw ciphertext of a file under the request key. */
        Resp fileBody(Req q, byte[] file) { body = Wire.encryptBytes(file, q.key()); contentType = "application/octet-stream"; return this; }
        Resp bytes(byte[] b, String type) { body = b; contentType = type; return this; }
    }
}
