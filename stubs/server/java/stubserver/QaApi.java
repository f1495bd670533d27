/* Part of the stand-in backend server: questions, answers, follow-ups, and other users' profiles. */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class QaApi {

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Newest first by the numeric time field. */
    static void newestFirst(List<Map<String, Object>> rows, String timeField) {
        rows.sort(Comparator.comparing((Map<String, Object> row) -> Long.valueOf(String.valueOf(row.get(timeField))))
                .reversed());
    }

    /** Another user as lists and profiles show him (a technician's photo from his certification), or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> businessUser(StubServer server, Object userId) {
        Map<String, Object> row = server.db.find("users", "id", String.valueOf(userId));
        if (row == null) {
            return null;
        }
        Map<String, Object> user = AccountsApi.publicUser(row);
        user.remove("phone");
        Map<String, Object> signed = (Map<String, Object>) row.get("signed_info");
        if (signed != null && signed.get("personal_photo") != null) {
            user.put("personal_photo", signed.get("personal_photo"));
        }
        return user;
    }

    /** A question with its asker and its number of answers (follow-ups not counted). */
    static Map<String, Object> ask(StubServer server, Map<String, Object> row) {
        Map<String, Object> ask = new LinkedHashMap<String, Object>(row);
        ask.put("user", businessUser(server, row.get("user_id")));
        int answers = 0;
        for (Map<String, Object> answer : server.db.where("answers", "ask_id", String.valueOf(row.get("id")))) {
            answers += "1".equals(answer.get("sub_ask")) ? 0 : 1;
        }
        ask.put("answer_number", String.valueOf(answers));
        return ask;
    }

    static Map<String, Object> list(StubServer server, List<Map<String, Object>> rows, StubServer.Request request) {
        newestFirst(rows, "create_time");
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : StubServer.page(rows, request)) {
            data.add(ask(server, row));
        }
        Map<String, Object> reply = StubServer.ok();
        reply.put("data", data);
        return reply;
    }

    static void register(StubServer server) {
        // ask_type "1": reward questions only; user_id, when sent: that user's questions only (empty: none)
        server.on("askListURl", request -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : server.db.table("asks")) {
                if ((request.get("ask_type").isEmpty() || request.get("ask_type").equals(row.get("ask_type")))
                        && (!request.params.containsKey("user_id") || request.get("user_id").equals(row.get("user_id")))) {
                    rows.add(row);
                }
            }
            return list(server, rows, request);
        });

        // the questions the user answered
        server.on("myAnswerURL", request -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : server.db.table("asks")) {
                for (Map<String, Object> answer : server.db.where("answers", "ask_id", String.valueOf(row.get("id")))) {
                    if (request.get("user_id").equals(answer.get("user_id")) && !"1".equals(answer.get("sub_ask"))) {
                        rows.add(row);
                        break;
                    }
                }
            }
            return list(server, rows, request);
        });

        // the question and its answers, each followed by its follow-ups, latest thread first (the app reverses them)
        server.on("askDetailURl", request -> {
            Map<String, Object> row = server.db.find("asks", "id", request.get("ask_id"));
            if (row == null) {
                return StubServer.error("014");
            }
            List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> answer : server.db.where("answers", "ask_id", request.get("ask_id"))) {
                if (!"1".equals(answer.get("sub_ask"))) {
                    answers.add(answer(server, row, answer));
                    for (Map<String, Object> sub : server.db.where("answers", "relate_answer_id", String.valueOf(answer.get("id")))) {
                        answers.add(answer(server, row, sub));
                    }
                }
            }
            Collections.reverse(answers);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("ask", ask(server, row));
            data.put("answers", answers);
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", data);
            return reply;
        });

        server.on("answerQuestionsURl", request -> {
            if (server.db.find("asks", "id", request.get("ask_id")) == null) {
                return StubServer.error("014");
            }
            if (request.get("content").trim().isEmpty() || businessUser(server, request.get("user_id")) == null) {
                return StubServer.error("017");
            }
            server.db.insert("answers", newAnswer(request, "0", "0"));
            return StubServer.ok("success");
        });

        // only the asker follows up, on an answer of his question
        server.on("continueURl", request -> {
            Map<String, Object> ask = server.db.find("asks", "id", request.get("ask_id"));
            Map<String, Object> answer = server.db.find("answers", "id", request.get("relate_answer_id"));
            if (ask == null || answer == null || !request.get("ask_id").equals(answer.get("ask_id"))) {
                return StubServer.error("014");
            }
            if (!request.get("user_id").equals(ask.get("user_id"))) {
                return StubServer.error("038");
            }
            if (request.get("content").trim().isEmpty()) {
                return StubServer.error("017");
            }
            server.db.insert("answers", newAnswer(request, "1", request.get("relate_answer_id")));
            return StubServer.ok("success");
        });

        // one accepted answer a question; a follow-up is not an answer
        server.on("acceptAnswerURl", request -> {
            Map<String, Object> answer = server.db.find("answers", "id", request.get("answer_id"));
            if (answer == null || "1".equals(answer.get("sub_ask"))) {
                return StubServer.error("014");
            }
            Map<String, Object> ask = server.db.find("asks", "id", String.valueOf(answer.get("ask_id")));
            if (!"0".equals(ask.get("accept_answer"))) {
                return StubServer.error("034");
            }
            answer.put("accepted", "1");
            answer.put("accepted_time", now());
            ask.put("accept_answer", answer.get("id"));
            return StubServer.ok("success");
        });

        server.on("getCarOwnerUserInfoURL", request -> {
            Map<String, Object> user = businessUser(server, request.get("user_id"));
            if (user == null) {
                return StubServer.error("014");
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", user);
            return reply;
        });

        // data.user, and data.engineer when the technician has his certification
        server.on("getTechManUserInfoURL", request -> {
            Map<String, Object> user = businessUser(server, request.get("user_id"));
            if (user == null) {
                return StubServer.error("014");
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("user", user);
            if (user.get("signed_info") != null) {
                data.put("engineer", user.get("signed_info"));
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", data);
            return reply;
        });
    }

    static Map<String, Object> newAnswer(StubServer.Request request, String subAsk, String relateAnswerId) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("ask_id", request.get("ask_id"));
        answer.put("user_id", request.get("user_id"));
        answer.put("content", request.get("content"));
        answer.put("accepted", "0");
        answer.put("answer_time", now());
        answer.put("accepted_time", "0");
        answer.put("relate_answer_id", relateAnswerId);
        answer.put("sub_ask", subAsk);
        return answer;
    }

    /** An answer as the question's page shows it: its user, the quoted answer of a follow-up, the question's state. */
    static Map<String, Object> answer(StubServer server, Map<String, Object> ask, Map<String, Object> row) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>(row);
        answer.put("user", businessUser(server, row.get("user_id")));
        answer.put("ask_user_id", ask.get("user_id"));
        answer.put("accept_answer", ask.get("accept_answer"));
        Map<String, Object> related = server.db.find("answers", "id", String.valueOf(row.get("relate_answer_id")));
        if (related != null) {
            Map<String, Object> relatedUser = businessUser(server, related.get("user_id"));
            answer.put("relate_answer", related.get("content"));
            answer.put("relate_user_id", related.get("user_id"));
            answer.put("relate_user", relatedUser == null ? "" : relatedUser.get("user_name"));
        }
        return answer;
    }
}
