/*
 * Stands in for the card servers: the member's own payment cards (retriveUserCardInfo, checked against
 * the member's id and SHA-512 password; RESULT_VALUE SSS = ok) and the membership card catalogue
 * (getMemberShipCardListJSON2, filtered by type and name).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CardApi {
    private CardApi() {}

    static void register(StubServer s) {
        Store st = s.store;

        s.routes.put("/MPost/cardManager/retriveUserCardInfo.sp", (q, r) -> {
            q.phone();
            String id = q.enc("USER_ID"), pwd = q.enc("USER_PASSWORD");
            Store.Member m = st.active(id);
            if (m == null || m.pwd.isEmpty() || !m.pwd.equalsIgnoreCase(pwd)) {
                r.rc("1002").header("RESULT_VALUE", "EEE");
                return;
            }
            List<Object> cards = new ArrayList<>();
            for (Map<String, Object> c : st.userCards)
                if (id.equals(Wire.str(c, "USER_ID"))) {
                    Map<String, Object> out = new LinkedHashMap<>(c);
                    out.remove("USER_ID");
                    cards.add(out);
                }
            r.header("RESULT_VALUE", "SSS").encBody(q, Wire.json(cards));
        });

        // Read line by line by the app: the body must be one line.
        s.routes.put("/MPost/membership/getMemberShipCardListJSON2.sp", (q, r) -> {
            q.phone();
            String type = q.enc("mTypeCode"), name = AccountApi.urlDecode(q.enc("mCardName"));
            q.enc("mCardLang"); q.enc("mCardRel");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : st.membershipCards)
                if ((type.isEmpty() || type.equals(Wire.str(c, "mTypeCode"))) && (name.isEmpty() || Wire.str(c, "mCardName").contains(name)))
                    out.add(c);
            r.encBody(q, Wire.json(out));
        });
    }
}
