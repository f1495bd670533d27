/* Part of the stand-in backend server: the user's profile, technician certification and the open cities. */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ProfileApi {

    private static final String[] STEP_ONE = {"real_name", "phone", "personal_photo"};
    private static final String[] STEP_TWO = {"company", "position", "title", "employee_card_image", "certificates_image"};

    /** The user's certification details (signed_info), made when missing. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> signedInfo(Map<String, Object> user) {
        Object info = user.get("signed_info");
        if (!(info instanceof Map)) {
            info = new LinkedHashMap<String, Object>();
            ((Map<String, Object>) info).put("user_id", user.get("id"));
            user.put("signed_info", info);
        }
        return (Map<String, Object>) info;
    }

    /** Copies the fields from the request into row; false when one is empty. */
    private static boolean copy(StubServer.Request request, String[] fields, Map<String, Object> row) {
        for (String field : fields) {
            if (request.get(field).isEmpty()) {
                return false;
            }
        }
        for (String field : fields) {
            row.put(field, request.get(field));
        }
        return true;
    }

    static void register(StubServer server) {
        // nickname and gender ("1" male, "2" female)
        server.on("modifyUserInfoURL", request -> {
            Map<String, Object> user = server.db.find("users", "id", request.get("user_id"));
            if (user == null) {
                return StubServer.error("006");
            }
            if (request.get("user_name").trim().isEmpty() || !request.get("gender").matches("[12]")) {
                return StubServer.error("025");
            }
            user.put("user_name", request.get("user_name").trim());
            user.put("gender", request.get("gender"));
            return StubServer.ok("ok");
        });
        // start of work (epoch seconds), place and skills go into the technician's details
        server.on("startTimeURL", request -> setDetails(server, request, "start_time"));
        server.on("setTechManPlaceURL", request -> setDetails(server, request, "province_id", "province", "city_id", "city"));
        server.on("techSkillsModifyURL", request -> setDetails(server, request, "about"));
        // step 1 opens a certification (name, phone, uploaded photo) and answers its id; step 2
        // completes it (company, job, title, uploaded work card and certificate) and puts the user under review
        server.on("techManCertificateInfoSubmitURL", request -> {
            Map<String, Object> user = server.db.find("users", "id", request.get("user_id"));
            if (user == null || !"2".equals(user.get("user_type"))) {
                return StubServer.error("036");
            }
            Map<String, Object> cert;
            if ("1".equals(request.get("step"))) {
                cert = new LinkedHashMap<String, Object>();
                if (!copy(request, STEP_ONE, cert)) {
                    return StubServer.error("017");
                }
                if (!server.images.containsKey(request.get("personal_photo"))) {
                    return StubServer.error("014");
                }
                cert.put("user_id", user.get("id"));
                server.db.insert("certifications", cert);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("id", cert.get("id"));
                Map<String, Object> reply = StubServer.ok("success");
                reply.put("data", data);
                return reply;
            }
            cert = server.db.find("certifications", "id", request.get("id"));
            if (!"2".equals(request.get("step")) || cert == null || !cert.get("user_id").equals(user.get("id"))) {
                return StubServer.error("014");
            }
            Map<String, Object> details = new LinkedHashMap<String, Object>(cert);
            if (!copy(request, STEP_TWO, details)) {
                return StubServer.error("017");
            }
            if (!server.images.containsKey(request.get("employee_card_image"))
                    || !server.images.containsKey(request.get("certificates_image"))) {
                return StubServer.error("014");
            }
            cert.putAll(details);
            signedInfo(user).putAll(details);
            user.put("audit_status", "0");
            return StubServer.ok("success");
        });
        // the open cities grouped by letter
        server.on("openCityURL", request -> {
            Map<String, List<Object>> byLetter = new TreeMap<String, List<Object>>();
            for (Map<String, Object> city : server.db.table("open_cities")) {
                String letter = String.valueOf(city.get("letter"));
                if (!byLetter.containsKey(letter)) {
                    byLetter.put(letter, new ArrayList<Object>());
                }
                byLetter.get(letter).add(city);
            }
            List<Object> groups = new ArrayList<Object>();
            for (Map.Entry<String, List<Object>> entry : byLetter.entrySet()) {
                Map<String, Object> group = new LinkedHashMap<String, Object>();
                group.put("letter", entry.getKey());
                group.put("array", entry.getValue());
                groups.add(group);
            }
            Map<String, Object> reply = StubServer.ok("success");
            reply.put("openedCity", groups);
            return reply;
        });
    }

    /** Sets the fields of a technician's details; every one must be sent. */
    private static Map<String, Object> setDetails(StubServer server, StubServer.Request request, String... fields) {
        Map<String, Object> user = server.db.find("users", "id", request.get("user_id"));
        if (user == null || !"2".equals(user.get("user_type"))) {
            return StubServer.error("036");
        }
        for (String field : fields) {
            if (!request.params.containsKey(field)) {
                return StubServer.error("017");
            }
        }
        for (String field : fields) {
            signedInfo(user).put(field, request.get(field));
        }
        return StubServer.ok("success");
    }
}
