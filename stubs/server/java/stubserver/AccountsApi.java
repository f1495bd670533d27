/* Part of the stand-in backend server: users, login and passwords. */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountsApi {

    /** The user as the app sees it: every field but the password. */
    static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(user);
        copy.remove("password");
        return copy;
    }

    static void register(StubServer server) {
        // phone and password of a registered user of the given user_type
        server.on("userLogin", request -> {
            Map<String, Object> user = null;
            for (Map<String, Object> row : server.db.where("users", "phone", request.get("phone"))) {
                if (request.get("user_type").equals(row.get("user_type"))) {
                    user = row;
                }
            }
            if (user == null) {
                return StubServer.error("006");
            }
            if (!request.get("password").equals(user.get("password"))) {
                return StubServer.error("007");
            }
            Map<String, Object> reply = StubServer.ok("ok");
            reply.put("data", publicUser(user));
            return reply;
        });
    }
}
