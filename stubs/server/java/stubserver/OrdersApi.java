/* Part of the stand-in backend server: a technician's orders, ratings, services, balance and withdrawals. */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrdersApi {

    /** An order as the screens read it: the order with its service's title, type and image. */
    static Map<String, Object> view(StubServer server, Map<String, Object> order) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(order);
        Map<String, Object> service = server.db.find("services", "id", String.valueOf(order.get("service_id")));
        if (service != null) {
            copy.put("title", service.get("title"));
            copy.put("service_name", service.get("title"));
            copy.put("service_type", service.get("service_type"));
            copy.put("image_1", service.get("image_1"));
        }
        return copy;
    }

    /** The sum of the prices of rows whose status is in statuses (of all rows when none is given). */
    static BigDecimal sum(List<Map<String, Object>> rows, String... statuses) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> row : rows) {
            if (statuses.length == 0 || Arrays.asList(statuses).contains(String.valueOf(row.get("status")))) {
                sum = sum.add(new BigDecimal(String.valueOf(row.get("price"))));
            }
        }
        return sum;
    }

    /** Money earned by finished orders less what was withdrawn. */
    static BigDecimal balance(StubServer server, String userId) {
        return sum(server.db.where("orders", "engineer_id", userId), "1", "3")
                .subtract(sum(server.db.where("withdrawals", "user_id", userId)));
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The order "order_id" if it is one of the technician "user_id"'s orders, else null. */
    static Map<String, Object> own(StubServer server, StubServer.Request request) {
        Map<String, Object> order = server.db.find("orders", "id", request.get("order_id"));
        return order != null && request.get("user_id").equals(order.get("engineer_id")) ? order : null;
    }

    /** Moves the technician's order from status "from" to "to". */
    static Map<String, Object> change(StubServer server, StubServer.Request request, String from, String to) {
        Map<String, Object> order = own(server, request);
        if (order == null) {
            return StubServer.error("014");
        }
        if (!from.equals(order.get("status"))) {
            return StubServer.error("013");
        }
        order.put("status", to);
        return StubServer.ok("success");
    }

    static void register(StubServer server) {
        // the technician's orders whose status is in the comma list "status", newest first
        server.on("techManOrdersURL", request -> {
            List<String> statuses = Arrays.asList(request.get("status").split(","));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> order : server.db.where("orders", "engineer_id", request.get("engineer_id"))) {
                if (request.get("status").isEmpty() || statuses.contains(String.valueOf(order.get("status")))) {
                    rows.add(view(server, order));
                }
            }
            QaApi.newestFirst(rows, "order_time");
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", StubServer.page(rows, request));
            return reply;
        });
        server.on("orderDetailURL", request -> {
            Map<String, Object> order = server.db.find("orders", "id", request.get("id"));
            if (order == null) {
                return StubServer.error("014");
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("detail", view(server, order));
            return reply;
        });
        // a paid order being served is finished; an unpaid one can be cancelled
        server.on("orderFinishURL", request -> change(server, request, "0", "1"));
        server.on("cancleOrderURL", request -> change(server, request, "2", "-1"));
        // the ratings of the technician whose certification id is "engineer_id"
        server.on("getTechManCommInfoURL", request -> {
            String userId = null;
            for (Map<String, Object> user : server.db.table("users")) {
                Object info = user.get("signed_info");
                if (info instanceof Map && request.get("engineer_id").equals(((Map<?, ?>) info).get("id"))) {
                    userId = String.valueOf(user.get("id"));
                }
            }
            int[] counts = new int[4];
            for (Map<String, Object> order : server.db.where("orders", "engineer_id", userId)) {
                String appraise = String.valueOf(order.get("appraise"));
                if (appraise.matches("[123]")) {
                    counts[Integer.parseInt(appraise)]++;
                }
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("good_num", counts[1]);
            data.put("general_num", counts[2]);
            data.put("bad_num", counts[3]);
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", data);
            return reply;
        });
        server.on("serviceDetailURL", request -> {
            Map<String, Object> service = server.db.find("services", "id", request.get("service_id"));
            if (service == null) {
                return StubServer.error("014");
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("detail", service);
            return reply;
        });
        // balance, money of paid orders not yet served, and both with finished orders
        server.on("getAllowBalanceURL", request -> {
            List<Map<String, Object>> orders = server.db.where("orders", "engineer_id", request.get("user_id"));
            Map<String, Object> reply = StubServer.ok();
            reply.put("blance_price", money(balance(server, request.get("user_id"))));
            reply.put("service_price", money(sum(orders, "0")));
            reply.put("total_price", money(sum(orders, "0", "1", "3")));
            return reply;
        });
        server.on("getBalanceRecordURL", request -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(
                    server.db.where("withdrawals", "user_id", request.get("user_id")));
            QaApi.newestFirst(rows, "b_time");
            Map<String, Object> reply = StubServer.ok();
            reply.put("list", rows);
            return reply;
        });
        // a withdrawal of "price" (more than 0, at most the balance), waiting to be settled
        server.on("withdrawURL", request -> {
            BigDecimal price;
            try {
                price = new BigDecimal(request.get("price"));
            } catch (NumberFormatException e) {
                return StubServer.error("001");
            }
            BigDecimal balance = balance(server, request.get("user_id"));
            if (price.signum() <= 0 || price.scale() > 2 || price.compareTo(balance) > 0) {
                return StubServer.error("001");
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("user_id", request.get("user_id"));
            row.put("price", money(price));
            row.put("status", "0");
            row.put("b_time", String.valueOf(System.currentTimeMillis() / 1000));
            server.db.insert("withdrawals", row);
            Map<String, Object> reply = StubServer.ok("success");
            reply.put("blance_price", money(balance.subtract(price)));
            return reply;
        });
    }
}
