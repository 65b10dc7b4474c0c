/*
 * Stands in for the bill server (/MPost/send/*, /MPost/mpay/*): the common resource zip, the bill batch
 * download (GetContent2: per bill X.metadata + X.zip, X.zip plain, key-encrypted (001/002) or MPB1
 * password-protected (003), all inside one file-encrypted zip), the batch result (SyncContentsEnc),
 * response and open-info posts, sharing (with a shared-link page), return, and the pay/store flag.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Fail;

final class BillApi {
    private BillApi() {}

    static void register(StubServer s) {
        Store st = s.store;

        s.routes.put("/MPost/send/RequestCommonResource.sp", (q, r) -> {
            q.phone();
            String have = q.enc("UPDATE_DATE"), version = Wire.str(st.commonResource, "version");
            if (version.isEmpty() || num(have) >= num(version)) { r.rc("100"); return; }
            Map<String, byte[]> files = new LinkedHashMap<>();
            List<Object> items = Wire.arr(st.commonResource.get("items"));
            files.put("common.metadata", Wire.json(items).getBytes(StandardCharsets.UTF_8));
            for (Object o : items) {
                String img = Wire.str(Wire.obj(o), "IMAGE_PATH");
                if (!img.isEmpty() && !"3".equals(Wire.str(Wire.obj(o), "IMAGE_TYPE"))) files.put("logo/" + img, Wire.png(img));
            }
            r.header("Content-Disposition", "attachment;filename=" + version + ".zip").fileBody(q, Wire.zip(files));
        });

        s.routes.put("/MPost/send/GetContent2.sp", (q, r) -> {
            String phone = q.phone();
            if (phone.isEmpty()) throw new Fail(200, "1", "PHONE_NO missing");
            Store.Group g = new Store.Group();
            g.phone = phone;
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (Store.Bill b : st.bills.values()) {
                if (!b.phone.equals(phone) || b.delivered || b.returned) continue;
                g.seqs.add(b.seq);
                files.put(b.seq + ".metadata", Wire.json(b.meta).getBytes(StandardCharsets.UTF_8));
                files.put(b.seq + ".zip", document(b));
            }
            if (g.seqs.isEmpty()) { r.rc("100"); return; }
            String id = String.valueOf(100000 + st.groupSeq.getAndIncrement());
            st.groups.put(id, g);
            for (String seq : g.seqs) st.bills.get(seq).group = id;
            r.header("GROUP_SEQNO", id).header("Content-Disposition", "attachment;filename=" + id + ".zip")
                    .fileBody(q, Wire.zip(files));
        });

        // POST from DataUtil.syncContents (ServerRequests.postGroupResult); all in headers.
        s.routes.put("/MPost/send/SyncContentsEnc.sp", (q, r) -> {
            String phone = q.phone(), id = q.enc("GROUP_SEQNO");
            Store.Group g = st.groups.get(id);
            if (g == null || !g.phone.equals(phone)) throw new Fail(200, "1", "unknown group " + id);
            g.status = q.enc("GROUP_STATUS_FLAG");
            for (String seq : q.enc("DOWNLOAD_RESULT").split(";")) {
                Store.Bill b = st.bills.get(seq.trim());
                if (b != null && g.seqs.contains(b.seq)) { b.delivered = true; b.downDate = StubServer.now(); }
            }
            q.enc("FAIL_RESULT");   // failed ones stay pending and come again in the next batch
        });

        // POST body: hex ciphertext of URLEncoder.encode("CONTENTS_SEQNO=7&<RESPONSE_DEF_SEQNO>=<value>&...")
        s.routes.put("/MPost/send/ResponseResult.sp", (q, r) -> {
            String phone = q.phone();
            Map<String, String> form = form(AccountApi.urlDecode(q.encBody()));
            Store.Bill b = owned(st, phone, form.remove("CONTENTS_SEQNO"));
            b.responses.putAll(form);
        });
        // POST body: hex ciphertext of URLEncoder.encode("<seq>=<yyyyMMddHHmmss>&...")
        s.routes.put("/MPost/send/ProvideContentsOpenInfo.sp", (q, r) -> {
            String phone = q.phone();
            Map<String, String> form = form(AccountApi.urlDecode(q.encBody()));
            List<Store.Bill> list = new ArrayList<>();
            for (String seq : form.keySet()) list.add(owned(st, phone, seq));
            for (Store.Bill b : list) b.openDate = form.get(b.seq);
        });

        s.routes.put("/MPost/send/getSharingContents.sp", (q, r) -> {
            String phone = q.phone();
            q.enc("MODEL_NAME"); q.enc("OS_VERSION"); q.enc("APP_VERSION");
            String seq = q.enc("CONTENTS_SEQNO"), to = q.enc("SHARING_PHONE_NO"), type = q.enc("SHARING_TYPE");
            Store.Bill b = st.bills.get(seq);
            String code;
            if (b == null || !b.phone.equals(phone) || b.returned) code = "003";
            else if (!type.equals("001") && !type.equals("002")) throw new Fail(200, "1", "bad SHARING_TYPE");
            else if (to.isEmpty()) code = "002";
            else if (!to.matches("01\\d{8,9}")) code = "001";
            else if (!st.hasDevice(to)) code = "002";
            else {
                Map<String, Object> copy = new LinkedHashMap<>();
                Map<String, Object> meta = new LinkedHashMap<>(b.meta);
                meta.remove("CONTENTS_SEQNO");
                copy.put("phone", to); copy.put("meta", meta); copy.put("html", b.html); copy.put("password", b.password);
                st.addBill(copy);
                b.sharedTo.add(to);
                code = "004";
            }
            String url = "";
            if (b != null && code.equals("002")) {
                if (b.shareToken == null) b.shareToken = UUID.randomUUID().toString().replace("-", "");
                url = "https://" + (q.host.isEmpty() ? "www.billing.example" : q.host) + "/MPost/share/view.mp?t=" + b.shareToken;
            }
            r.enc(q, "RESULT_MESSAGE_CODE", code).enc(q, "CONTENTS_URL", url);
        });
        s.routes.put("/MPost/share/view.mp", (q, r) -> {
            for (Store.Bill b : st.bills.values())
                if (q.query("t").equals(b.shareToken) && !b.returned) { r.body(b.html, "text/html; charset=UTF-8"); return; }
            throw new Fail(404, "3", "no shared contents");
        });

        s.routes.put("/MPost/send/returnContents.sp", (q, r) -> owned(st, q.phone(), q.enc("CONTENTS_SEQNO")).returned = true);

        s.routes.put("/MPost/mpay/retrieveStoreFlag.sp", (q, r) -> {
            String phone = q.phone();
            for (String h : new String[] {"MODEL_NAME", "OS_VERSION", "APP_VERSION", "SERVICE_SEQNO", "BILL_SEQNO", "SYSTEM_ID", "STORE_FLAG_TYPE"}) q.enc(h);
            Store.Bill b = owned(st, phone, q.enc("CONTENTS_SEQNO"));
            String amount = Wire.str(b.meta, "BILL_RECEIPT_AMOUNT");
            if (amount.isEmpty()) amount = q.enc("BILL_RECEIPT_AMOUNT");
            String until = q.enc("BILL_AVAILABLE_PERIOD").replaceAll("\\D", "");
            if (until.isEmpty()) until = Wire.str(b.meta, "END_VALID_DATE").replaceAll("\\D", "");
            String today = StubServer.now().substring(0, 8);
            if (b.paid) r.enc(q, "RESULT_MESSAGE_CODE", "002");
            else if (until.length() >= 8 && until.substring(0, 8).compareTo(today) < 0) r.enc(q, "RESULT_MESSAGE_CODE", "003");
            else r.enc(q, "RESULT_MESSAGE_CODE", "001").enc(q, "PYM_TRGT_AMT", amount);
        });
    }

    /**
     * The bill's document as stored on the phone: zip with index.html and the page's image, then per
     * ENCRYPTION_TYPE_CODE. The image keeps it above 3 KB, as real bills are: the app drops a document
     * of 3 KB or less as broken (DataUtil.hasValidContents) and reports it failed.
     */
    static byte[] document(Store.Bill b) {
        Map<String, byte[]> doc = new LinkedHashMap<>();
        doc.put("index.html", b.html.getBytes(StandardCharsets.UTF_8));
        byte[] image = new byte[4096];
        new java.util.Random(b.seq.hashCode()).nextBytes(image);
        doc.put("images/background.dat", image);
        byte[] zip = Wire.zip(doc);
        switch (Wire.str(b.meta, "ENCRYPTION_TYPE_CODE")) {
            case "001": case "002": return Wire.encryptBytes(zip, Wire.unhex(b.encKey));
            case "003": return Wire.mpbEncrypt(zip, b.password);
            default: return zip;
        }
    }

    static Store.Bill owned(Store st, String phone, String seq) {
        Store.Bill b = seq == null ? null : st.bills.get(seq);
        if (b == null || !b.phone.equals(phone)) throw new Fail(200, "3", "no such contents " + seq);
        return b;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return m;
    }

    static long num(String digits) {
        try { return Long.parseLong(digits.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }
}
