/* Part of the stand-in backend server: the launch screen's ads. */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LaunchApi {

    static void register(StubServer server) {
        // the ads whose type is the screen class asked for, in the order of the data; a page of
        // this server is answered as a full address
        server.on("splashAdURL", request -> {
            List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : server.db.where("ads", "type", request.get("type"))) {
                Map<String, Object> ad = new LinkedHashMap<String, Object>(row);
                ad.put("url", server.absolute((String) row.get("url")));
                ads.add(ad);
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("data", ads);
            return reply;
        });
    }
}
