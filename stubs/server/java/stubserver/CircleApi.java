/* Part of the stand-in backend server: circle posts, replies, praise and publishing. */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CircleApi {

    /** A post (or reply) with its author; a post also with its reply and praise counts and the asking user's praise. */
    static Map<String, Object> post(StubServer server, Map<String, Object> row, String userId) {
        Map<String, Object> post = new LinkedHashMap<String, Object>(row);
        Map<String, Object> user = QaApi.businessUser(server, row.get("user_id"));
        post.put("user_info", user);
        post.put("user_type", user == null ? "" : user.get("user_type"));
        if (!row.containsKey("article_id")) {
            String id = String.valueOf(row.get("id"));
            List<Map<String, Object>> praises = server.db.where("post_praises", "article_id", id);
            post.put("replay_num", String.valueOf(server.db.where("post_replies", "article_id", id).size()));
            post.put("praise", String.valueOf(praises.size()));
            post.put("praise_status", praised(praises, userId) ? "1" : "0");
        }
        return post;
    }

    static boolean praised(List<Map<String, Object>> praises, String userId) {
        for (Map<String, Object> praise : praises) {
            if (userId.equals(praise.get("user_id"))) {
                return true;
            }
        }
        return false;
    }

    static Map<String, Object> list(StubServer server, List<Map<String, Object>> rows, StubServer.Request request) {
        QaApi.newestFirst(rows, "add_time");
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : StubServer.page(rows, request)) {
            data.add(post(server, row, request.get("user_id")));
        }
        Map<String, Object> reply = StubServer.ok();
        reply.put("data", data);
        return reply;
    }

    static Map<String, Object> message() {
        Map<String, Object> reply = StubServer.ok();
        reply.put("message", "OK");
        return reply;
    }

    static void register(StubServer server) {
        server.on("bbsListURL", request -> list(server, new ArrayList<Map<String, Object>>(server.db.table("posts")), request));

        server.on("myPostListURL", request -> list(server, server.db.where("posts", "user_id", request.get("user_id")), request));

        // top-level article and its replies, oldest reply first
        server.on("postDetailURL", request -> {
            Map<String, Object> row = server.db.find("posts", "id", request.get("id"));
            if (row == null) {
                return StubServer.error("014");
            }
            List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> reply : server.db.where("post_replies", "article_id", request.get("id"))) {
                replies.add(post(server, reply, ""));
            }
            Map<String, Object> reply = message();
            reply.put("article", post(server, row, request.get("user_id")));
            reply.put("replies", replies);
            return reply;
        });

        server.on("replyPostURL", request -> {
            if (server.db.find("posts", "id", request.get("article_id")) == null) {
                return StubServer.error("014");
            }
            if (request.get("content").trim().isEmpty() || QaApi.businessUser(server, request.get("user_id")) == null) {
                return StubServer.error("017");
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("article_id", request.get("article_id"));
            reply.put("user_id", request.get("user_id"));
            reply.put("content", request.get("content"));
            reply.put("at_user", request.get("at_user"));
            reply.put("location", request.get("location"));
            reply.put("add_time", QaApi.now());
            server.db.insert("post_replies", reply);
            return message();
        });

        // one praise a user and post: a second one fails
        server.on("postPraiseURL", request -> {
            if (server.db.find("posts", "id", request.get("article_id")) == null
                    || QaApi.businessUser(server, request.get("user_id")) == null) {
                return StubServer.error("014");
            }
            if (praised(server.db.where("post_praises", "article_id", request.get("article_id")), request.get("user_id"))) {
                return StubServer.error("012");
            }
            Map<String, Object> praise = new LinkedHashMap<String, Object>();
            praise.put("article_id", request.get("article_id"));
            praise.put("user_id", request.get("user_id"));
            server.db.insert("post_praises", praise);
            return StubServer.ok("success");
        });

        // a new post of the user; images: the uploaded pictures' paths, comma-separated
        server.on("publishPostURL", request -> {
            Map<String, Object> user = QaApi.businessUser(server, request.get("user_id"));
            if (user == null) {
                return StubServer.error("017");
            }
            if (request.get("content").trim().isEmpty()) {
                return StubServer.error("008");
            }
            for (String image : request.get("images").split(",")) {
                if (!image.isEmpty() && !server.images.containsKey(image)) {
                    return StubServer.error("008");
                }
            }
            Map<String, Object> post = new LinkedHashMap<String, Object>();
            post.put("user_id", request.get("user_id"));
            post.put("content", request.get("content"));
            post.put("images", request.get("images"));
            post.put("location", request.get("location"));
            post.put("add_time", QaApi.now());
            Map<String, Object> reply = StubServer.ok("success");
            reply.put("data", post(server, server.db.insert("posts", post), request.get("user_id")));
            return reply;
        });
    }
}
