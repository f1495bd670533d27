/* Part of the stand-in backend server: picture uploads, kept in memory and served under /images/. */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

class ImagesApi {

    static void register(StubServer server) {
        // the file in part "media" is stored as uploads/<n>.jpg; info.media names its folder and file
        server.on("uploadImageURL", request -> {
            byte[] file = request.files.get("media");
            if (file == null || file.length == 0) {
                return StubServer.error("018");
            }
            String name = (server.images.size() + 1) + "_" + System.nanoTime() + ".jpg";
            server.images.put("uploads/" + name, file);
            Map<String, Object> media = new LinkedHashMap<String, Object>();
            media.put("savepath", "uploads/");
            media.put("savename", name);
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("media", media);
            Map<String, Object> reply = StubServer.ok();
            reply.put("info", info);
            return reply;
        });
    }
}
