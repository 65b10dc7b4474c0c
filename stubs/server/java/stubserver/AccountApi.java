/*
 * Stands in for the member server (/MPost/joinmember/*): join, login (sets JSESSIONID), modify and
 * password change, withdrawal, find id / find password with auth codes (the real server sends them by
 * SMS; here a test reads them through StubServer.authCode), SNS check and join, the duplicate e-mail
 * list and its removal, and the user action log.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class AccountApi {
    private AccountApi() {}

    static final String P = "/MPost/joinmember/";

    static void register(StubServer s) {
        Store st = s.store;

        s.routes.put(P + "joinJoinMember2.sp", (q, r) -> {
            String phone = q.phone(), id = q.enc("M_ID"), pwd = q.enc("M_PWD");
            if (id.isEmpty() || !pwd.matches("[0-9A-Fa-f]{128}")) throw new Fail(200, "1", "id and SHA-512 password required");
            if (st.active(id) != null) throw new Fail(200, "100", "already a member");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id); m.put("pwdHash", pwd); m.put("sex", q.enc("M_SEX")); m.put("birth", q.enc("M_BIRTHDAY"));
            m.put("name", urlDecode(q.enc("M_NAME"))); m.put("phone", phone); m.put("email", id);
            st.addMember(m).recommender = q.enc("M_RECOMMENDER");
        });

        s.routes.put(P + "loginJoinMember2.sp", (q, r) -> {
            String phone = q.phone(), id = q.enc("M_ID"), plain = q.enc("M_PWD"), hash = q.enc("M_PWD_SHA512");
            Store.Member m = st.active(id);
            if (m == null || !"mpost".equals(m.authType)) throw new Fail(200, "2001", "no such member");
            boolean ok = !m.pwd.isEmpty() && (m.pwd.equalsIgnoreCase(hash) || (!plain.isEmpty() && m.pwd.equals(Wire.sha512Hex(plain))));
            if (!ok) throw new Fail(200, "1002", "wrong password");
            if (!phone.isEmpty()) m.phone = phone;
            String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            st.sessions.put(sid, m.id);
            r.header("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
            profile(q, r, m);
            r.enc(q, "M_MEM_ID", m.id).enc(q, "M_MEM_IDX", m.idx);
        });

        s.routes.put(P + "modifyJoinMember2.sp", (q, r) -> {
            Store.Member m = authorized(q, st, q.enc("M_ID"));
            String pwd = q.enc("M_PWD");
            if (!pwd.isEmpty()) {
                if (!pwd.matches("[0-9A-Fa-f]{128}")) throw new Fail(200, "1", "password must be a SHA-512 hash");
                m.pwd = pwd.toUpperCase();
                m.tempPassword = null;
            }
            String sex = q.enc("M_SEX"), birth = q.enc("M_BIRTHDAY"), name = urlDecode(q.enc("M_NAME"));
            if (!sex.isEmpty()) m.sex = sex;
            if (!birth.isEmpty()) m.birth = birth;
            if (!name.isEmpty()) m.name = name;
        });

        s.routes.put(P + "withdrawalJoinMember.sp", (q, r) -> {
            Store.Member m = authorized(q, st, q.enc("M_ID"));
            m.active = false;
            st.sessions.values().removeIf(m.id::equals);
        });

        s.routes.put(P + "findIdRequest2.sp", (q, r) -> {
            q.phone();
            Store.Member m = st.memberByNameBirth(urlDecode(q.enc("M_NAME")), q.enc("M_BIRTHDAY"), null);
            if (m == null) throw new Fail(200, "2001", "no member");
            m.authCode = newCode();
        });
        s.routes.put(P + "findIdCheck2.sp", (q, r) -> {
            q.phone();
            Store.Member m = st.memberByNameBirth(urlDecode(q.enc("M_NAME")), q.enc("M_BIRTHDAY"), null);
            if (m == null) throw new Fail(200, "2001", "no member");
            checkCode(m, q.enc("AUTH_CODE"));
            r.enc(q, "RESULT_M_ID", m.id);
        });
        s.routes.put(P + "renewPwdRequest2.sp", (q, r) -> {
            q.phone();
            Store.Member m = st.memberByNameBirth(urlDecode(q.enc("M_NAME")), q.enc("M_BIRTHDAY"), q.enc("M_ID"));
            if (m == null || !"mpost".equals(m.authType)) throw new Fail(200, "2003", "no member");
            m.authCode = newCode();
        });
        s.routes.put(P + "renewPwdCheck2.sp", (q, r) -> {
            q.phone();
            Store.Member m = st.memberByNameBirth(urlDecode(q.enc("M_NAME")), q.enc("M_BIRTHDAY"), q.enc("M_ID"));
            if (m == null || !"mpost".equals(m.authType)) throw new Fail(200, "2003", "no member");
            checkCode(m, q.enc("AUTH_CODE"));
            m.tempPassword = "T" + newCode() + "x";   // "sent" to the member; readable via StubServer.tempPassword
            m.pwd = Wire.sha512Hex(m.tempPassword);
        });

        s.routes.put(P + "snsCheckMember.sp", (q, r) -> {
            q.phone();
            Store.Member m = st.active(q.enc("M_ID"));
            if (m == null || "mpost".equals(m.authType)) { r.header("M_MEMBER", "N"); return; }
            r.header("M_MEMBER", "Y").enc(q, "M_MEM_OAUTH_EMAIL", m.email);
            profile(q, r, m);
        });
        s.routes.put(P + "snsJoinMember.sp", (q, r) -> {
            String phone = q.phone(), id = q.enc("M_ID"), type = q.enc("SNS_TYPE");
            if (id.isEmpty() || type.isEmpty()) throw new Fail(200, "1", "M_ID and SNS_TYPE required");
            Store.Member m = st.active(id);
            if (m != null && "mpost".equals(m.authType)) throw new Fail(200, "100", "id taken by an MPost member");
            if (m == null) {
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("id", id); n.put("authType", type.toLowerCase());
                m = st.addMember(n);
            }
            String email = q.enc("M_EMAIL"), birth = q.enc("M_BIRTHDAY");
            if (!email.isEmpty()) m.email = email;
            if (!birth.isEmpty()) m.birth = birth;
            m.sex = q.enc("M_SEX");
            m.name = urlDecode(q.enc("M_NAME"));
            m.phone = phone;
            r.enc(q, "M_MEM_IDX", m.idx);
        });

        s.routes.put(P + "emailCheckMember.sp", (q, r) -> {
            q.phone();
            String email = q.enc("M_EMAIL");
            List<Object> list = new ArrayList<>();
            if (!email.isEmpty()) for (Store.Member m : st.members.values()) {
                if (!m.active || !(email.equalsIgnoreCase(m.id) || email.equalsIgnoreCase(m.email))) continue;
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("M_MEM_AUTH_TYPE", m.authType); e.put("M_MEM_ID", m.id); e.put("M_MEM_IDX", m.idx);
                e.put("M_MEM_OAUTH_EMAIL", "mpost".equals(m.authType) ? "" : m.email);
                e.put("M_MEM_MOBILE_NO", m.phone); e.put("M_MEM_NAME", m.name);
                e.put("M_MEM_SEX", m.sex); e.put("M_MEM_BIRTH", m.birth);
                list.add(e);
            }
            r.header("M_MEMBER", list.isEmpty() ? "N" : "Y");
            if (!list.isEmpty()) r.encBody(q, Wire.json(list));
        });
        // POST, body = hex ciphertext of [{M_MEM_ID, M_MEM_IDX}]
        s.routes.put(P + "requestDeactivateMember.sp", (q, r) -> {
            q.phone();
            List<Store.Member> found = new ArrayList<>();
            for (Object o : Wire.arr(Wire.parseJson(q.encBody()))) {
                Map<String, Object> e = Wire.obj(o);
                Store.Member m = st.active(Wire.str(e, "M_MEM_ID"));
                if (m == null || !m.idx.equals(Wire.str(e, "M_MEM_IDX"))) throw new Fail(200, "2001", "no member " + e);
                found.add(m);
            }
            for (Store.Member m : found) { m.active = false; st.sessions.values().removeIf(m.id::equals); }
        });

        s.routes.put(P + "insertUserAction.sp", (q, r) -> {
            Map<String, String> a = new LinkedHashMap<>();
            a.put("M_MEM_IDX", q.enc("M_MEM_IDX"));
            a.put("PHONE_NO", q.phone());
            a.put("DEVICE_ID", q.enc("DEVICE_ID"));
            a.put("REQUEST_TIME", q.enc("REQUEST_TIME"));
            a.put("REQUEST_TYPE", q.enc("REQUEST_TYPE"));
            if (!a.get("REQUEST_TYPE").matches("RUN|LOGIN|LOGOUT") || !a.get("REQUEST_TIME").matches("\\d{14}"))
                throw new Fail(200, "1", "bad REQUEST_TYPE / REQUEST_TIME");
            st.userActions.add(a);
        });
    }

    private static void profile(Req q, Resp r, Store.Member m) {
        r.enc(q, "M_MEM_NAME", java.net.URLEncoder.encode(m.name, StandardCharsets.UTF_8))
                .enc(q, "M_MEM_SEX", m.sex).enc(q, "M_MEM_BIRTH", m.birth).enc(q, "M_HAS_CI", m.ci);
    }

    /** The caller must hold this member's login session, or call from the phone the member last used. */
    private static Store.Member authorized(Req q, Store st, String id) {
        String phone = q.phone();
        Store.Member m = st.active(id);
        if (m == null) throw new Fail(200, "2001", "no member");
        boolean session = id.equals(st.sessions.get(q.cookie("JSESSIONID")));
        if (!session && (phone.isEmpty() || !phone.equals(m.phone))) throw new Fail(200, "1003", "not logged in as " + id);
        return m;
    }

    private static void checkCode(Store.Member m, String code) {
        if (m.authCode == null || !m.authCode.equals(code)) throw new Fail(200, "1002", "wrong auth code");
        m.authCode = null;
    }

    /** The app takes codes of 1 to 4 characters (FindIDActivity / FindPWActivity). */
    private static String newCode() { return String.format("%04d", Wire.RANDOM.nextInt(10000)); }

    static String urlDecode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }
}
