/* Part of the stand-in backend server: wallet, gift mall, bills, prizes and coupons. */
package stubserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WalletApi {

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static int number(Object value) {
        return Integer.parseInt(String.valueOf(value));
    }

    /** The rows of table whose user_id is the request's, newest first. */
    static List<Map<String, Object>> ofUser(StubServer server, String table, StubServer.Request request) {
        List<Map<String, Object>> rows = server.db.where(table, "user_id", request.get("user_id"));
        Collections.reverse(rows);
        return rows;
    }

    static Map<String, Object> reply(String name, Object payload) {
        Map<String, Object> reply = StubServer.ok();
        reply.put(name, payload);
        return reply;
    }

    static void register(StubServer server) {
        // the silver (users.charges) of the user
        server.on("myWalletURL", request -> {
            Map<String, Object> user = server.db.find("users", "id", request.get("user_id"));
            if (user == null) {
                return StubServer.error("014");
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("charges", user.get("charges"));
            return reply("data", data);
        });
        server.on("exchangeGoodListURL", request -> reply("data", StubServer.page(server.db.table("gifts"), request)));
        server.on("exchangeRecordURL", request -> reply("data", ofUser(server, "exchanges", request)));
        // pays gift_number gifts at the gift's price from the user's silver; records the exchange
        // and the bill, lowers the stock, answers the new charges
        server.on("exchangeURL", request -> {
            Map<String, Object> user = server.db.find("users", "id", request.get("user_id"));
            Map<String, Object> gift = server.db.find("gifts", "id", request.get("gift_id"));
            if (user == null || gift == null) {
                return StubServer.error("014");
            }
            if (request.get("address").isEmpty() || request.get("consignee").isEmpty() || request.get("phone").isEmpty()) {
                return StubServer.error("017");
            }
            int count = request.get("gift_number").isEmpty() ? 1 : Integer.parseInt(request.get("gift_number"));
            int cost = number(gift.get("price")) * count;
            if (number(gift.get("gift_number")) < count) {
                return StubServer.error("039");
            }
            if (number(user.get("charges")) < cost) {
                return StubServer.error("033");
            }
            user.put("charges", String.valueOf(number(user.get("charges")) - cost));
            gift.put("gift_number", String.valueOf(number(gift.get("gift_number")) - count));
            Map<String, Object> exchange = new LinkedHashMap<String, Object>();
            for (String field : new String[]{"user_id", "gift_id", "gift_number", "address", "consignee", "phone"}) {
                exchange.put(field, request.get(field));
            }
            exchange.put("gift_title", gift.get("gift_title"));
            exchange.put("image", gift.get("image"));
            exchange.put("price", String.valueOf(cost));
            exchange.put("status", "0");
            exchange.put("exchange_time", now());
            server.db.insert("exchanges", exchange);
            Map<String, Object> bill = new LinkedHashMap<String, Object>();
            bill.put("user_id", user.get("id"));
            bill.put("reason", "兑换礼品：" + gift.get("gift_title"));
            bill.put("type", "2");
            bill.put("charge_change", String.valueOf(cost));
            bill.put("log_time", now());
            server.db.insert("charge_records", bill);
            Map<String, Object> reply = StubServer.ok("success");
            reply.put("charges", user.get("charges"));
            return reply;
        });
        server.on("chargeRecordsURL", request -> reply("data", StubServer.page(ofUser(server, "charge_records", request), request)));
        server.on("myPrizeListURL", request -> reply("data", ofUser(server, "prizes", request)));
        // an unclaimed prize of the user is claimed with the shipping address
        server.on("prizeRealizeURL", request -> {
            Map<String, Object> prize = server.db.find("prizes", "id", request.get("my_prize_id"));
            if (prize == null || !request.get("user_id").equals(prize.get("user_id"))) {
                return StubServer.error("014");
            }
            if (!"0".equals(prize.get("status"))) {
                return StubServer.error("037");
            }
            for (String field : new String[]{"address", "consignee", "phone"}) {
                prize.put(field, request.get(field));
            }
            prize.put("status", "1");
            return StubServer.ok("success");
        });
        server.on("couponMallList", request -> reply("list", server.db.table("coupons")));
        // pays the coupon's value from the user's coins and gives the user an unused coupon
        server.on("exchangeCoupon", request -> {
            Map<String, Object> user = server.db.find("users", "id", request.get("user_id"));
            Map<String, Object> coupon = server.db.find("coupons", "id", request.get("id"));
            if (user == null || coupon == null) {
                return StubServer.error("014");
            }
            if (number(user.get("coins")) < number(coupon.get("value"))) {
                return StubServer.error("035");
            }
            user.put("coins", String.valueOf(number(user.get("coins")) - number(coupon.get("value"))));
            Map<String, Object> mine = new LinkedHashMap<String, Object>(coupon);
            mine.put("coupon_id", coupon.get("id"));
            mine.put("user_id", user.get("id"));
            mine.put("status", "0");
            server.db.insert("user_coupons", mine);
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("status", "0");
            result.put("msg", "兑换成功");
            return reply("result", result);
        });
        server.on("myCouponList", request -> reply("list", ofUser(server, "user_coupons", request)));
    }
}
