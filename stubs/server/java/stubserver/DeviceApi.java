/*
 * Stands in for device registration and the push side: MPost registration (RegisterClientDevice on the
 * app-server host), IMP registration (registerDeviceId on push-server), the background notification
 * fetch (RetrieveNotificationData, raw-ciphertext body), the bill push acknowledgement (asyncFromPhone)
 * and the GCM "Response" push answer (at /MPost/push/gcmResponse.sp; the push names host/port/URI).
 */
package stubserver;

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
