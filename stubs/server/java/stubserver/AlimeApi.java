/*
 * Stands in for the IMP/alime message server (push.server.example, qa.server.example and the popups'
 * fixed hosts): message download (sendMessage2), download/view date sync (NewSyncAppDate), template and
 * MMS image downloads (file-encrypted zips), new-badge counts, and the popups' media download dates.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;

final class AlimeApi {
    private AlimeApi() {}

    static void register(StubServer s) {
        Store st = s.store;

        s.routes.put("/imp/bcp/sendMessage2.sp", (q, r) -> {
            String phone = q.enc("mobileNo");
            q.enc("mobileDeviceId"); q.enc("mobileDeviceBCPId");
            if (q.enc("appId").isEmpty()) throw new Fail(200, "1", "appId missing");
            List<Object> out = new ArrayList<>();
            for (Store.Msg m : st.messages.values())
                if (!phone.isEmpty() && m.phone.equals(phone) && !m.sent) { m.sent = true; out.add(m.fields); }
            r.encBody(q, Wire.json(out));
        });

        s.routes.put("/imp/device/NewSyncAppDate.sp", (q, r) -> {
            List<Object> items = Wire.arr(Wire.parseJson(q.enc("syncData")));
            boolean all = !items.isEmpty();
            for (Object o : items) {
                Map<String, Object> e = Wire.obj(o);
                Store.Msg m = st.messages.get(Wire.str(e, "iMessageSendSeqno"));
                if (m == null || !m.serverContext.equals(Wire.str(e, "serverContext"))) { all = false; continue; }
                if (!Wire.str(e, "appDownDate").isEmpty()) m.downDate = Wire.str(e, "appDownDate");
                if (!Wire.str(e, "appViewDate").isEmpty()) m.viewDate = Wire.str(e, "appViewDate");
            }
            r.encBody(q, "{\"successFlag\":\"" + (all ? "Y" : "N") + "\"}");
        });

        // RC S00 = ok, S100/E100 = fail (checkResponse accepts only S00 or no RC).
        s.routes.put("/imp/device/templateDownload.sp", (q, r) -> {
            Store.Msg m = message(st, q.enc("iMessageSendSeqno"), q.enc("serverContext"), "E100");
            q.enc("serviceSeqno");
            Map<String, byte[]> files = st.templates.get(q.enc("TEMPLATE_NO") + "/" + q.enc("TEMPLATE_VERSION"));
            if (files == null || m == null) throw new Fail(200, "S100", "no such template");
            r.rc("S00").fileBody(q, Wire.zip(files));
        });

        // The app's save step needs RC "0" (its checkResponse then reports -1, which the caller ignores).
        s.routes.put("/imp/device/mmsMappingImage.sp", (q, r) -> {
            Store.Msg m = message(st, q.enc("iMessageSendSeqno"), q.enc("serverContext"), "E100");
            q.enc("serviceSeqno");
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (String k : new String[] {"mmsImg1", "mmsImg2", "mmsImg3"}) {
                String n = Wire.str(m.fields, k);
                if (n.length() > 2) files.put(n.substring(2), Wire.png(n));
            }
            if (files.isEmpty()) throw new Fail(200, "100", "message has no images");
            r.fileBody(q, Wire.zip(files));
        });

        s.routes.put("/imp/device/retrieveNewBadgeCount3.sp", (q, r) -> {
            String phone = q.enc("mobileNo");
            q.enc("mobileDeviceId"); q.enc("mobileDeviceBCPId"); q.enc("appId");
            List<Object> counts = new ArrayList<>();
            for (String sub : new String[] {"S10", "S50", "S51", "S40", "S52"}) {
                int n = 0;
                for (Store.Msg m : st.messages.values())
                    if (m.phone.equals(phone) && !m.sent && sub.equals(Wire.str(m.fields, "phoneSubCategory"))) n++;
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("phoneSubCategory", sub);
                e.put("newCnt", String.valueOf(n));
                counts.add(e);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("resultMessage", Wire.json(counts));
            r.encBody(q, Wire.json(body));
        });

        s.routes.put("/imp/device/mediaDownSyncDate.sp", (q, r) -> {
            String seq = q.enc("iMessageSendSeqno");
            boolean all = st.messages.containsKey(seq);
            for (Object o : Wire.arr(Wire.parseJson(q.enc("mediaDownDate")))) {
                Map<String, Object> e = Wire.obj(o);
                Store.Msg m = st.messages.get(Wire.str(e, "iMessageSendSeqno"));
                if (m == null) { all = false; continue; }
                m.inforDownDate = Wire.str(e, "inforDownDate");
                m.popupDownDate = Wire.str(e, "popupDownDate");
            }
            r.encBody(q, "{\"successFlag\":\"" + (all ? "Y" : "N") + "\"}");
        });
    }

    static Store.Msg message(Store st, String seq, String ctx, String rc) {
        Store.Msg m = st.messages.get(seq);
        if (m == null || !m.serverContext.equals(ctx)) throw new Fail(200, rc, "no such message " + seq);
        return m;
    }
}
