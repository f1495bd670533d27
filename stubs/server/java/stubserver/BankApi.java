/* Part of the stand-in backend server: the bank card and the area lists (provinces, cities, counties). */
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BankApi {

    private static final String[] CARD_FIELDS = {"realname", "bank_card", "id_card", "circles", "address"};

    private static Map<String, Object> list(List<Map<String, Object>> rows) {
        Map<String, Object> reply = StubServer.ok("success");
        reply.put("data", rows);
        return reply;
    }

    static void register(StubServer server) {
        // the user's bound card
        server.on("getBankCardURL", request -> {
            Map<String, Object> card = server.db.find("bank_cards", "user_id", request.get("user_id"));
            if (card == null) {
                return StubServer.error("014");
            }
            Map<String, Object> reply = StubServer.ok("success");
            reply.put("card", card);
            return reply;
        });
        // binds (or replaces) the user's card once the code sent to the user's phone matches
        server.on("bindBandCardURL", request -> {
            Map<String, Object> user = server.db.find("users", "id", request.get("user_id"));
            if (user == null) {
                return StubServer.error("006");
            }
            for (String field : CARD_FIELDS) {
                if (request.get(field).isEmpty()) {
                    return StubServer.error("017");
                }
            }
            if (!AccountsApi.codeMatches(server, String.valueOf(user.get("phone")), request.get("ver_code"))) {
                return StubServer.error("015");
            }
            Map<String, Object> card = server.db.find("bank_cards", "user_id", request.get("user_id"));
            if (card == null) {
                card = new LinkedHashMap<String, Object>();
                card.put("user_id", request.get("user_id"));
                server.db.insert("bank_cards", card);
            }
            for (String field : CARD_FIELDS) {
                card.put(field, request.get(field));
            }
            user.put("is_bind_card", "1");
            return StubServer.ok("success");
        });
        server.on("provincesInfoURL", request -> list(server.db.table("provinces")));
        server.on("cityInfoURL", request -> list(server.db.where("cities", "province_id", request.get("province_id"))));
        server.on("countyInfoURL", request -> list(server.db.where("counties", "city_id", request.get("city_id"))));
    }
}
