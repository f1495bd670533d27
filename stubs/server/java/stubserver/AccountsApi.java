/* Part of the stand-in backend server: users, login and passwords. */
package stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountsApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The user as the app sees it: every field but the password. */
    static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(user);
        copy.remove("password");
        return copy;
    }

    /** Whether code is the last verification code made for phone (codes live in table ver_codes). */
    static boolean codeMatches(StubServer server, String phone, String code) {
        Map<String, Object> row = server.db.find("ver_codes", "phone", phone);
        return row != null && row.get("code").equals(code);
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
        // a new 6-digit code for the phone, printed in place of a text message
        server.on("getVerCodeURL", request -> {
            String phone = request.get("phone");
            if (phone.isEmpty()) {
                return StubServer.error("003");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            Map<String, Object> row = server.db.find("ver_codes", "phone", phone);
            if (row == null) {
                row = server.db.insert("ver_codes", new LinkedHashMap<String, Object>());
                row.put("phone", phone);
            }
            row.put("code", code);
            System.out.println("verification code for " + phone + ": " + code);
            return StubServer.ok("success");
        });
        server.on("userRegister", request -> {
            String phone = request.get("phone");
            if (!codeMatches(server, phone, request.get("ver_code"))) {
                return StubServer.error("015");
            }
            for (Map<String, Object> row : server.db.where("users", "phone", phone)) {
                if (request.get("user_type").equals(row.get("user_type"))) {
                    return StubServer.error("005");
                }
            }
            Map<String, Object> user = new LinkedHashMap<String, Object>();
            user.put("phone", phone);
            user.put("password", request.get("password"));
            user.put("user_type", request.get("user_type"));
            user.put("user_name", phone);
            user.put("city_id", request.get("city_id"));
            for (String field : new String[] {"avatar", "user_diff", "slogan"}) {
                user.put(field, "");
            }
            for (String field : new String[] {"charges", "coins", "is_bind_card"}) {
                user.put(field, "0");
            }
            // not yet certified; men by default until the profile says otherwise
            user.put("audit_status", "-1");
            user.put("gender", "1");
            user.put("level", "1");
            user.put("reg_time", String.valueOf(System.currentTimeMillis() / 1000));
            server.db.insert("users", user);
            return StubServer.ok("ok");
        });
        // every account of the phone takes the new password
        server.on("resetPasswordByVerifyCodeURL", request -> {
            String phone = request.get("phone");
            if (!codeMatches(server, phone, request.get("ver_code"))) {
                return StubServer.error("015");
            }
            List<Map<String, Object>> users = server.db.where("users", "phone", phone);
            if (users.isEmpty()) {
                return StubServer.error("006");
            }
            for (Map<String, Object> user : users) {
                user.put("password", request.get("password"));
            }
            return StubServer.ok("ok");
        });
        server.on("modifyPasswordURL", request -> {
            Map<String, Object> user = server.db.find("users", "id", request.get("user_id"));
            if (user == null) {
                return StubServer.error("014");
            }
            if (!request.get("password").equals(user.get("password"))) {
                return StubServer.error("007");
            }
            user.put("password", request.get("new_password"));
            return StubServer.ok("ok");
        });
        // the newest version of the app for the platform ("plate")
        server.on("getUpdateVersionInfoURL", request -> {
            Map<String, Object> version = server.db.find("versions", "plate", request.get("plate"));
            if (version == null) {
                return StubServer.error("014");
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("version", version.get("version"));
            data.put("url", server.absolute(String.valueOf(version.get("url"))));
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", data);
            return reply;
        });
    }
}
