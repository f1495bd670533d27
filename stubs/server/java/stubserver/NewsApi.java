/* Part of the stand-in backend server: the news articles and their pages. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NewsApi {

    public static void register(StubServer server) {
        // a page of the articles, newest first
        server.on("newsListURL", request -> {
            List<Map<String, Object>> news = new ArrayList<Map<String, Object>>(server.db.table("news"));
            QaApi.newestFirst(news, "add_time");
            Map<String, Object> reply = StubServer.ok();
            reply.put("news", StubServer.page(news, request));
            return reply;
        });
        // the page of the article named by news_id
        server.on("newsDetail", request -> {
            Map<String, Object> article = server.db.find("news", "id", request.get("news_id"));
            if (article == null) {
                return "<html><body><p>文章不存在</p></body></html>";
            }
            String date = new SimpleDateFormat("yyyy-MM-dd")
                    .format(new Date(Long.parseLong((String) article.get("add_time")) * 1000));
            return "<html><head><meta charset=\"utf-8\"><title>" + article.get("title") + "</title></head><body><h3>"
                    + article.get("title") + "</h3><p>" + date + "</p><p>" + article.get("content") + "</p></body></html>";
        });
    }
}
