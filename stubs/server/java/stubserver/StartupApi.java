/*
 * Stands in for the start-up endpoints (IntroActivity, MainActivity.startSync): the application public
 * keys (MAIN/MPREG html, IMP/ALIME JSON), the force-version / service-down info, common meta, the brand
 * list and its logo zip, the pending contents and receipt date syncs, and the main-screen banner probes.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;

final class StartupApi {
    private StartupApi() {}

    static void register(StubServer s) {
        Store st = s.store;

        // Key endpoints set no cookie (the MPREG/ALIME clients cut any Set-Cookie at "JSESSIONID=...;").
        s.routes.put("/MPost/GetPublicKey.html", (q, r) -> r.body("PUBLIC_KEY=" + s.publicKeyHex(), "text/html; charset=UTF-8"));
        s.routes.put("/imp/device/getPublicKey.mp", (q, r) -> {
            if (q.query("APP_ID").isEmpty()) throw new Fail(400, "-1", "APP_ID missing");
            r.body("{\"PUBLIC_KEY\":\"" + s.publicKeyHex() + "\"}", "application/json");
        });
        s.routes.put("/MPost/GetForceVersion.html", (q, r) -> r.body(Wire.json(st.forceVersion), "text/html; charset=UTF-8"));

        s.routes.put("/MPost/commeta/commonMeta.sp", (q, r) -> {
            String phone = q.phone();
            q.enc("UPDATE_DATE");
            if (!"000".equals(q.enc("VENDOR"))) throw new Fail(200, "1", "unknown VENDOR");
            Map<String, Object> m = new LinkedHashMap<>(st.meta);
            for (String c : new String[] {"P01", "P03", "P04", "P05", "P06", "P07", "P08", "P09", "P10", "P11", "P12", "P14"})
                m.put("MPOSTCM_NC_" + c, String.valueOf(st.pendingBills(phone, c)));
            Map<String, String> dev = st.devices.get(phone);
            if (dev != null && !dev.getOrDefault("DEVICE_ID", "").isEmpty()) m.put("MOBILE_DEVICE_ID", dev.get("DEVICE_ID"));
            r.encBody(q, Wire.json(m));
        });

        s.routes.put("/MPost/clientcom/clientComList3.sp", (q, r) -> {
            q.phone();
            String os = q.enc("OS_CODE");
            if (!os.equals("001") && !os.equals("002")) throw new Fail(200, "1", "unknown OS_CODE");
            r.encBody(q, Wire.json(st.brands));
        });
        // Plain OS_CODE header, no DEVICE_KEY; body is a plain zip of the logos at its root.
        s.routes.put("/MPost/clientcom/getClientComImage.sp", (q, r) -> {
            String os = q.plain("OS_CODE");
            if (!os.equals("001") && !os.equals("002")) throw new Fail(200, "1", "unknown OS_CODE");
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (String n : st.logoNames(os)) files.put(n, Wire.png(n));
            r.bytes(Wire.zip(files), "application/zip");
        });

        // ContentsSyncTask: download/view dates of bills, comma lists aligned by position.
        s.routes.put("/MPost/send/syncAppDate.sp", (q, r) -> {
            String phone = q.phone();
            if (!"002".equals(q.enc("appType")) || !"com.wellevel.mpost".equals(q.enc("appId"))) throw new Fail(200, "1", "bad app");
            List<String> seqs = split(q.enc("contents_seqno")), down = split(q.enc("appDownDate")), view = split(q.enc("appViewDate"));
            for (String seq : seqs) {
                Store.Bill b = st.bills.get(seq);
                if (b == null || !b.phone.equals(phone)) throw new Fail(200, "3", "no such contents " + seq);
            }
            for (int i = 0; i < seqs.size(); i++) {
                Store.Bill b = st.bills.get(seqs.get(i));
                if (i < down.size() && !down.get(i).isEmpty() && !down.get(i).equals("null")) { b.downDate = down.get(i); b.delivered = true; }
                if (i < view.size() && !view.get(i).isEmpty() && !view.get(i).equals("null")) b.viewDate = view.get(i);
            }
        });

        // ReceiptSyncRequest (fixed host server.example): the app reads the body only when RC is "-1".
        s.routes.put("/imp/device/syncAppDate.sp", (q, r) -> {
            q.phone();
            q.enc("appType");
            q.enc("appId");
            List<String> seqs = split(q.enc("iMessageSendSeqno")), down = split(q.enc("appDownDate")), view = split(q.enc("appViewDate"));
            boolean all = !seqs.isEmpty();
            for (int i = 0; i < seqs.size(); i++) {
                Store.Msg m = st.messages.get(seqs.get(i));
                if (m == null) { all = false; continue; }
                if (i < down.size() && !down.get(i).equals("null")) m.downDate = down.get(i);
                if (i < view.size() && !view.get(i).equals("null") && !view.get(i).isEmpty()) m.viewDate = view.get(i);
            }
            r.rc("-1").encBody(q, "{\"successFlag\":\"" + (all ? "Y" : "N") + "\"}");
        });

        StubServer.Handler banner = (q, r) -> r.body("<html><body>banner</body></html>", "text/html; charset=UTF-8");
        for (String n : new String[] {"4", "5", "6", "8"}) s.routes.put("/MPost/mweb/mpostBanner" + n + ".mp", banner);
        // The main screen's banners (1, 7, 10, 13 = its banner 9) and info popup: MainActivity probes a banner with a
        // GET and gives the URL to its WebView only on 200. Each page is laid out for the size and device it names.
        StubServer.Handler mainBanner = (q, r) -> {
            if (!q.query("width").matches("[1-9]\\d*") || !q.query("height").matches("[1-9]\\d*") || !"001".equals(q.query("osType"))
                    || q.query("userid").isEmpty()) throw new Fail(400, "-1", "width, height, osType=001 and userid expected");
            r.body("<html><body>banner " + q.path + " " + q.query("width") + "x" + q.query("height") + "</body></html>", "text/html; charset=UTF-8");
        };
        for (String n : new String[] {"1", "7", "10", "13"}) s.routes.put("/MPost/mweb/mpostBanner" + n + ".mp", mainBanner);
        s.routes.put("/MPost/mweb/infopopup.mp", mainBanner);
    }

    static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (!csv.isEmpty()) for (String p : csv.split(",", -1)) out.add(p.trim());
        return out;
    }
}
