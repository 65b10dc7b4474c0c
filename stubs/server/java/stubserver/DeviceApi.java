/*
 * Stands in for device registration and the push side: MPost registration (RegisterClientDevice on the
 * app-server host), IMP registration (registerDeviceId on push-server), the background notification
 * fetch (RetrieveNotificationData, raw-ciphertext body), the bill push acknowledgement (asyncFromPhone)
 * and the GCM "Response" push answer (at /MPost/push/gcmResponse.sp; the push names host/port/URI);
 * the alime/ticket push receipt (asyncFromC2dm) and the FCM data / BCP body the push sender sends.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

final class DeviceApi {
    private DeviceApi() {}

    static void register(StubServer s) {
        Store st = s.store;

        s.routes.put("/MPost/push/RegisterClientDevice.sp", (q, r) -> {
            Map<String, String> d = new LinkedHashMap<>();
            for (String h : new String[] {"PHONE_NO", "DEVICE_ID", "osType", "MODEL_NAME", "OS_VERSION", "APP_VERSION", "VENDOR",
                    "TELECOM_CODE", "AD_ID", "UPDATE_LIST", "MARKET_PUSH_YN", "PUSH_UPDATE_DATE", "TERMS_VERSION", "TERMS_AGREETIME"})
                d.put(h, q.enc(h));
            String key = deviceKey(d.get("PHONE_NO"), d.get("DEVICE_ID"));
            if (!"001".equals(d.get("osType"))) throw new Fail(200, "1", "osType must be 001");
            Map<String, String> old = st.devices.get(key);
            if (old != null) {   // keep what this call does not carry (terms are sent once)
                for (Map.Entry<String, String> e : old.entrySet()) if (d.getOrDefault(e.getKey(), "").isEmpty()) d.put(e.getKey(), e.getValue());
            }
            d.put("REGISTERED_AT", StubServer.now());
            st.devices.put(key, d);
        });

        s.routes.put("/imp/device/registerDeviceId.sp", (q, r) -> {
            Map<String, String> d = new LinkedHashMap<>();
            for (String h : new String[] {"mobileNo", "mobileDeviceGCMId", "mobileDeviceBCPId", "package_name", "osType", "appId",
                    "modelName", "telecomCode", "osVersion", "app_version", "VENDOR"})
                d.put(h, q.enc(h));
            boolean ok = !(d.get("mobileNo").isEmpty() && d.get("mobileDeviceGCMId").isEmpty() && d.get("mobileDeviceBCPId").isEmpty())
                    && !d.get("appId").isEmpty();
            if (ok) st.impDevices.put(deviceKey(d.get("mobileNo"), d.get("mobileDeviceGCMId")), d);
            r.encBody(q, "{\"registerFlag\":\"" + (ok ? "Y" : "N") + "\"}");
        });

        // JobForAlarm / PushAlarmReceiver: new bills waiting for this phone.
        s.routes.put("/MPost/push/RetrieveNotificationData.sp", (q, r) -> {
            String phone = q.phone();
            int n = st.pendingBills(phone, "P01");
            if (n == 0) { r.rc("100"); return; }
            String title = "";
            for (Store.Bill b : st.bills.values())
                if (b.phone.equals(phone) && !b.delivered && !b.returned) { title = Wire.str(b.meta, "CONTENTS_TITLE"); break; }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("notificationCount", n);
            m.put("notificationMessage", n == 1 ? title : title + " (+" + (n - 1) + ")");
            r.header("PHONE_MAIN_CATEGORY", "P01").header("Content-Charset", "UTF-8")
                    .fileBody(q, Wire.json(m).getBytes(StandardCharsets.UTF_8));
        });

        // BillGCMReceiver -> GcmResponseTask type 1: the push's iMessageSendSeqno.
        s.routes.put("/MPost/send/asyncFromPhone.sp", (q, r) -> ack(st, q, "asyncFromPhone", q.enc("messageId"), q.enc("result")));
        s.routes.put("/MPost/push/gcmResponse.sp", (q, r) -> {
            ack(st, q, "gcmResponse", q.enc("GCM_RESPONSE_SEQ_NO"), q.enc("MODEL_NAME"));
        });

        // alime PushReceiver -> AsyncFromPushRequest: receipt of an alime/ticket push (no PHONE_NO; the message names it).
        s.routes.put("/imp/c2dm/asyncFromC2dm.sp", (q, r) -> {
            String seq = q.enc("messageId"), result = q.enc("result");
            Store.Msg m = st.messages.get(seq);
            if (m == null) throw new Fail(200, "1", "no such message " + seq);
            Map<String, String> a = new LinkedHashMap<>();
            a.put("kind", "asyncFromC2dm"); a.put("seq", seq); a.put("result", result); a.put("phone", m.phone); a.put("at", StubServer.now());
            st.pushAcks.add(a);
        });
    }

    /** The key the app's ResponseAsyncReceiver decrypts a push's SMJ (full message) with. */
    static final byte[] PUSH_KEY = "PUSH_DECRYPT_KEY_PLACEHOLDER".getBytes(StandardCharsets.US_ASCII);

    /**
     * The FCM data payload the push sender sends for a bill (P01) or an alime/ticket message (P05/P04);
     * a message's full record goes along as SMJ (deflated, AES under PUSH_KEY, hex) when full is set.
     */
    static Map<String, String> pushData(Store st, String seq, boolean full) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("iMessageSendSeqno", seq);
        Store.Bill b = st.bills.get(seq);
        if (b != null) {
            d.put("phoneMainCategory", Wire.str(b.meta, "PHONE_MAIN_CATEGORY_CODE"));
            d.put("callbackNo", "");
            d.put("smartPhoneMessage", Wire.str(b.meta, "CONTENTS_TITLE"));
            return d;
        }
        Store.Msg m = st.messages.get(seq);
        if (m == null) throw new IllegalArgumentException("no bill or message " + seq);
        d.put("phoneMainCategory", Wire.str(m.fields, "phoneMainCategory"));
        d.put("ctx", m.serverContext);
        for (String k : new String[] {"clientComSeqno", "callbackNo", "smartPhoneMessage", "phoneSubCategory", "messageType",
                "inforMediaUrl", "popupMediaUrl"})
            if (m.fields.containsKey(k)) d.put(k, Wire.str(m.fields, k));
        if (full) d.put("SMJ", Wire.hex(Wire.encryptBytes(deflate(Wire.json(m.fields).getBytes(StandardCharsets.UTF_8)), PUSH_KEY)));
        return d;
    }

    private static byte[] deflate(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(out)) {
            z.write(in);
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    private static void ack(Store st, Req q, String kind, String seq, String result) {
        if (seq.isEmpty()) throw new Fail(200, "1", "no sequence number");
        Map<String, String> a = new LinkedHashMap<>();
        a.put("kind", kind); a.put("seq", seq); a.put("result", result); a.put("phone", q.phone()); a.put("at", StubServer.now());
        st.pushAcks.add(a);
    }

    static String deviceKey(String phone, String token) {
        if (!phone.isEmpty()) return phone;
        if (!token.isEmpty()) return "token:" + token;
        throw new Fail(200, "1", "no phone number and no device id");
    }
}
