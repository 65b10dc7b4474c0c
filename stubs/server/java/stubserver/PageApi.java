/*
 * Stands in for the pages the app's WebViews load from the main server (/MPost/mweb/*, the card
 * manager's *.mp): each checks what its caller sends and answers a plain page saying what it is. The
 * terms page shows the terms of the current terms version (force-version MPOSTCM_TERMS_VERSION, which
 * the app compares with the one agreed) and agrees through the app's bridge; the notice pages list the
 * notices of common.json and show one.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer.Fail;

final class PageApi {
    private PageApi() {}

    static void register(StubServer s) {
        Store st = s.store;

        // IntroActivity's first launch: its WebView's width and height (dp); the bridge "android" takes the agreement.
        s.routes.put("/MPost/mweb/mpostTermsAndPrivacy.mp", (q, r) -> {
            if (!q.query("width").matches("[1-9]\\d*") || !q.query("height").matches("[1-9]\\d*"))
                throw new Fail(400, "-1", "width and height expected");
            String version = Wire.str(st.forceVersion, "MPOSTCM_TERMS_VERSION");
            StringBuilder terms = new StringBuilder("<p>약관 버전 " + version + "</p>");
            for (byte[] f : st.pages.get("terms").values()) terms.append(new String(f, StandardCharsets.UTF_8).replaceAll("</?(html|body)>", ""));
            page(r, "이용약관 및 개인정보 처리방침", terms
                    + "<p><label><input type=\"checkbox\" id=\"push\"> 마케팅 정보 푸시 수신에 동의합니다 (선택)</label></p>"
                    + "<button onclick=\"agree()\">동의합니다</button>"
                    + "<script>function agree() { var d = new Date(), p = function (n) { return (n < 10 ? '0' : '') + n; };"
                    + " android.agreeTermsAndPrivacy('" + version + "', '' + d.getFullYear() + p(d.getMonth() + 1) + p(d.getDate())"
                    + " + p(d.getHours()) + p(d.getMinutes()) + p(d.getSeconds()), document.getElementById('push').checked); }</script>");
        });
        s.routes.put("/MPost/mweb/marketPushReAgreement.mp", (q, r) -> page(r, "마케팅 정보 푸시 수신 재동의", ""));

        // SetNoticeActivity opens a notice from its link (the id after the first '=') with the detail page.
        s.routes.put("/MPost/mweb/retrieveNoticeListForMWeb20.mp", (q, r) -> {
            StringBuilder list = new StringBuilder();
            for (Map<String, Object> n : st.notices)
                list.append("<p><a href=\"mpost://noticeDetail?noticeSeq=").append(Wire.str(n, "seq")).append("\">")
                        .append(Wire.str(n, "title")).append("</a> ").append(Wire.str(n, "date")).append("</p>");
            page(r, "공지사항", list.toString());
        });
        s.routes.put("/MPost/mweb/retrieveNoticeDetailForMWeb20.mp", (q, r) -> {
            for (Map<String, Object> n : st.notices)
                if (Wire.str(n, "seq").equals(q.query("articleSeqno"))) {
                    page(r, Wire.str(n, "title"), "<p>" + Wire.str(n, "date") + "</p><p>" + Wire.str(n, "body") + "</p>");
                    return;
                }
            throw new Fail(404, "-1", "no notice " + q.query("articleSeqno"));
        });

        // BillCloudActivity: the device's query and headers (DataUtil.buildDeviceParams).
        s.routes.put("/MPost/mweb/retrieveAccountWEB.mp", (q, r) -> {
            if (!"001".equals(q.query("osType")) || q.query("userid").isEmpty()) throw new Fail(400, "-1", "osType=001 and userid expected");
            q.phone();
            page(r, "청구서 클라우드", "");
        });

        // RequestBillServiceActivity and GasMainActivity: language, country and the phone in Base64.
        for (String[] p : new String[][] {{"install20", "청구서 서비스 신청"}, {"gasAddServiceList", "도시가스 서비스 신청"}})
            s.routes.put("/MPost/mweb/" + p[0] + ".mp", (q, r) -> {
                if (q.query("languageCode").isEmpty() || q.query("locationCode").isEmpty() || q.query("encPhoneNo").isEmpty())
                    throw new Fail(400, "-1", "languageCode, locationCode and encPhoneNo expected");
                page(r, p[1], "");
            });

        // CardMainActivity: the member's id and password hash in headers.
        for (String[] p : new String[][] {{"cardMain", "카드 관리"}, {"registerUserCard", "카드 등록"},
                {"retrieveUserCardList", "내 카드 목록"}, {"searchBestCard", "나에게 맞는 카드 찾기"}})
            s.routes.put("/MPost/cardManager/" + p[0] + ".mp", (q, r) -> {
                if (q.enc("USER_ID").isEmpty()) throw new Fail(400, "-1", "USER_ID expected");
                q.enc("USER_PASSWORD");
                page(r, p[1], "");
            });
    }

    static void page(StubServer.Resp r, String title, String body) {
        r.body("<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>", "text/html; charset=UTF-8");
    }
}
